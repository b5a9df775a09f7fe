/*
 * Keeps a registry of file data-set processors keyed by a type id, each declaring the file
 * extensions it handles, and routes work to them. `getTypeByExtension` maps an extension to a type
 * id, and `deserialize` hands the JSON to the processor named by its "fileType". An upload is
 * validated by `checkFile`, spooled to a temp file under the env home by `createTempFile`, copied
 * into `reportlets/<type>/<name>`, and then optionally content-checked. `getFileList` walks
 * `reportlets` recursively into flat tree nodes, then prunes, filters and sorts them.
 * `testFilePath` checks that a parameterised path forms a URL and can be opened.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.core.IgnoreBytesInputStream;
import com.fr.base.core.ParseResult;
import com.fr.base.core.PostParseUtils;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.data.impl.FileTableData;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.webservice.bean.dataset.FileDataSetBean;
import com.fr.decision.webservice.bean.entry.FileNodeBean;
import com.fr.decision.webservice.exception.connection.ConnectionFailException;
import com.fr.decision.webservice.exception.general.UrlFormatException;
import com.fr.decision.webservice.utils.CharLimitType;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.general.CommonIOUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.security.WebSecurityConfig;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base processor: its own extension list is empty, so the shared `KEY` instance matches no
 * extension and only dispatches to registered processors.
 */
public class FileDataSetProcessor<T extends FileTableData> extends EmbedDataSetProvider<T> {
    /**
     * Source kinds returned by `toSource`: a parsable URL gives `SOURCE_URL`, anything else gives
     * `SOURCE_FILE`.
     */
    protected final static int SOURCE_FILE = 1;
    protected final static int SOURCE_URL = 2;
    public final static FileDataSetProcessor KEY = new FileDataSetProcessor();
    public  final  static String TYPE = "file";

    private final static String FILE_TYPE = "fileType";
    /**
     * CRLF + boundary + `BOUNDARY_END` form the closing multipart delimiter that `upload` strips
     * from the body stream.
     */
    private final static byte[] NEW_LINE_BYTES = new byte[]{'\r', '\n'};
    private final static byte[] BOUNDARY_END = new byte[]{'-', '-'};
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, compared against the whole request's content length.
     */
    private final static int MAX_FILE_SIZE = 20 * 1024 * 1024;

    /**
     * Type id to processor; `getTypeByExtension` scans it in map iteration order, so an extension
     * claimed by two ids resolves to whichever key comes first.
     */
    private final static Map<String, FileDataSetProcessor> processors = PluginSandboxCollections.newSandboxMap();

    @Override
    public Class<T> classForTableData() {
        return null;
    }

    @Override
    public String nameForTableData() {
        return TYPE;
    }

    @Override
    public JSONObject serialize(T data) {
        return null;
    }

    @Override
    public T deserialize(T data, JSONObject json) {
        String fileType = json.getString(FILE_TYPE);
        if (processors.containsKey(fileType)){
            // Existing data is passed on only if its file's extension maps to the requested type;
            // otherwise the delegate gets null and must build fresh data.
            if (data != null && StringUtils.equals(getTypeByExtension(FilenameUtils.getExtension(data.getFilePath())), fileType)){
                return (T) processors.get(fileType).deserialize(data, json);
            } else {
                return (T) processors.get(fileType).deserialize(null, json);
            }
        } else {
            return null;
        }
    }

    /**
     * Subclasses override this; the base list is empty.
     */
    public List<String> getExtensionList(){
        return new ArrayList<String>();
    }

    /**
     * The first registration for an id wins, and later ones with the same id are silently ignored;
     * an empty id also raises the null-processor message.
     */
    public static void registry(String id, FileDataSetProcessor processor){
        if (processor == null || StringUtils.isEmpty(id)){
            throw new IllegalArgumentException("processor should not be null");
        }
        if (!processors.containsKey(id)){
            processors.put(id, processor);
        }
    }

    /**
     * Returns true or throws, never false; the opened stream is closed immediately and only proves
     * the source can be reached.
     */
    public boolean testFilePath(FileDataSetBean dataSetBean) throws Exception {
        // 获得所有参数数组
        Parameter[] parameters = new Parameter[dataSetBean.getParameters().size()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = dataSetBean.getParameters().get(i).createParameter();
        }

        // The URL check uses the path with parameters substituted, while the data source below
        // receives the raw template path plus the parameters.
        if (!checkUrl(ParameterHelper.analyze4Templatee(dataSetBean.getFilePath(), parameters))) {
            throw new UrlFormatException();
        }

        URLDataSource dataSource = new URLDataSource(dataSetBean.getFilePath(), parameters);
        InputStream in = null;
        try {
            in = dataSource.getSourceStream(parameters);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Any failure to open is logged and reported as a connection failure.
            throw new ConnectionFailException();
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return true;
    }

    public List<FileNodeBean> getFileList(String fileType, String filterText) {
        List<FileNodeBean> list = new ArrayList<FileNodeBean>();

        // The walk starts at the `reportlets` root with an empty parent id.
        searchAllFiles("reportlets", StringUtils.EMPTY, fileType, list);
        // Aliases `list`, so without filtering the pruned list itself is sorted and returned.
        List<FileNodeBean> result = list;

        // 去除空父节点
        list.removeIf(node -> node.getIsParent() && getChildList(node.getId(), list).size() == 0);

        // 如果有过滤文字，仅仅保留过滤文字的文件以及父节点
        if (!(StringUtils.isEmpty(filterText) || list.isEmpty())) {
            List<FileNodeBean> containedList = list.stream()
                    .filter(node -> node.getText().contains(filterText))
                    .collect(Collectors.toList());
            // Keyed by id so folders and ancestors added below are not duplicated.
            Map<String, FileNodeBean> fileMap = CollectionUtil.convertToMap(containedList, FileNodeBean::getId);
            for (FileNodeBean fileNodeBean : containedList) {
                // 保留文件夹的二级目录
                if (fileNodeBean.getIsParent()) {
                    // Keeps only the direct children of a matching folder, one level, even if they
                    // don't match.
                    list.stream()
                            .filter(node -> StringUtils.equals(node.getpId(), fileNodeBean.getId()) && !fileMap.containsKey(node.getId()))
                            .forEach(node -> fileMap.put(node.getId(), node));
                }
                // 保留父目录
                findParentFile(fileNodeBean, fileMap, list);
            }
            // Map value order is not relied on; `sortFile` restores a stable order.
            result = new ArrayList<>(fileMap.values());
        }

        sortFile(result);
        return result;
    }

    /**
     * 上传本地文件
     */
    public String upload(HttpServletRequest req, HttpServletResponse res, String fileTpath) throws Exception {
        // `parse` reads the multipart part header and boundary from `reqIn`; the rest of the
        // stream is the file body, wrapped so the trailing delimiter bytes in `bn` are dropped.
        InputStream reqIn = req.getInputStream();
        ParseResult result = PostParseUtils.parse(reqIn, req.getCharacterEncoding());
        byte[] target = ArrayUtils.addAll(NEW_LINE_BYTES, result.getBoundary().getBytes());
        byte[] bn = ArrayUtils.addAll(target, BOUNDARY_END);
        InputStream in = new IgnoreBytesInputStream(reqIn, bn);
        String systemPath = null;
        try {
            // Validation runs before any bytes are written; `getContentLength` returns -1 when
            // unknown, which passes the size check.
            checkFile(fileTpath, req.getContentLength());
            systemPath = createTempFile(in, fileTpath);
        } catch (Exception e) {
            if (StringUtils.isNotEmpty(systemPath)) {
                CommonIOUtils.deleteFile(new File(systemPath));
            }
            throw e;
        } finally {
            in.close();
            reqIn.close();
        }
        // Non-empty here because `checkFile` rejected unknown extensions; the target is the same
        // directory `checkFile` scanned for duplicates.
        String fileType = getTypeByExtension(FilenameUtils.getExtension(fileTpath));
        String filePath = StableUtils.pathJoin("reportlets", fileType, fileTpath);
        // The temp copy is deleted in `finally` whether or not the store write succeeds; failures
        // are rethrown with the message only.
        InputStream fileIs = new FileInputStream(systemPath);
        try {
            ResourceIOUtils.write(filePath, fileIs);
            FineLoggerFactory.getLogger().info("upload file success " + fileTpath);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("create file error " + e.getMessage(), e);
            throw new Exception(e.getMessage());
        } finally {
            fileIs.close();
            CommonIOUtils.deleteFile(new File(systemPath));
        }

        // When verification is on, the stored file's content must match its extension, or it is
        // deleted and an error is thrown, so a path is only returned for accepted files.
        if(WebSecurityConfig.getInstance().isFileVerificationEnabled()) {
            try {
                fileIs = ResourceIOUtils.read(filePath);
                if (!WebSecurityConfig.getInstance().getFileInspector().checkFileType(fileIs, FilenameUtils.getExtension(fileTpath))) {
                    ResourceIOUtils.delete(filePath);
                    throw new Exception("Dec-Data_Set_File_Type_Support_Error");
                }
            } finally {
                fileIs.close();
            }
        }
        return filePath;
    }

    /**
     * The UUID prefix keeps temp names unique. Canonical paths reject names that resolve outside
     * the env home or onto it: "a/../../b.csv" becomes home/<uuid>-a/../../b.csv, which resolves
     * to home's parent.
     */
    private String createTempFile(InputStream in, String fileTpath) throws Exception {
        String home = ProductConstants.getEnvHome();
        if (!home.endsWith(File.separator)) {
            home = home + File.separator;
        }
        String systemPath = StableUtils.pathJoin(home, UUIDUtil.generate() + "-" + fileTpath);
        File baseDir = new File(home).getCanonicalFile();
        File targetFile = new File(systemPath).getCanonicalFile();
        if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
            throw new Exception("Dec-Data_Set_File_Name_Error");
        }
        // Clears any leftover file at that path before writing.
        CommonIOUtils.deleteFile(new File(systemPath));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(systemPath);
            // `in` is not closed here; `upload` closes it.
            CommonIOUtils.copyBinaryTo(in, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return systemPath;
    }

    /**
     * A pre-order walk: id and path are the full joined path, and pId is the parent's full path.
     * For "reportlets/a/b.csv" under "reportlets/a", startIndex is 12 + 1 = 13, giving the text
     * "b.csv".
     */
    private void searchAllFiles(String path, String parentPath, String fileType, List<FileNodeBean> list) {
        FileNodeBean bean = new FileNodeBean();
        // 去掉父路径前缀，得到显示名称的起始位置
        int startIndex = StringUtils.isEmpty(parentPath) ? 0 : parentPath.length() + 1;
        bean.setId(path);
        bean.setpId(parentPath);
        bean.setPath(path);
        bean.setText(path.substring(startIndex));
        // Folders are always added, whatever their content type; empty ones are pruned later in
        // `getFileList`.
        if (ResourceIOUtils.isDirectory(path)){//是文件夹
            String[] files = ResourceIOUtils.list(path);
            bean.setIsParent(true);
            list.add(bean);
            for (String file: files){
                searchAllFiles(StableUtils.pathJoin(path, file),path, fileType, list);
            }
        }else {
            // Files are kept only when their extension maps to exactly the requested type.
            String fileTpye = getTypeByExtension(FilenameUtils.getExtension(bean.getId()));
            if (StringUtils.isNotEmpty(fileTpye) && StringUtils.equals(fileTpye, fileType)){
                bean.setIsParent(false);
                list.add(bean);
            }
        }
    }

    /**
     * A linear scan, called once per node during pruning, so the cost is quadratic in the node
     * count.
     */
    private List<FileNodeBean> getChildList(String parentId, List<FileNodeBean> list) {
        List<FileNodeBean> child = new ArrayList<>();
            for (FileNodeBean nodeBean : list) {
                if (StringUtils.equals(parentId, nodeBean.getpId())) {
                    child.add(nodeBean);
                }
            }
        return child;
    }

    /**
     * Recursion ends at an ancestor already in the map, or at the root, whose empty pId matches no
     * node id.
     */
    private void findParentFile(FileNodeBean currentNode, Map<String, FileNodeBean> havePutFile, List<FileNodeBean> allFile) {
        String parentId = currentNode.getpId();
        if (parentId != null && !havePutFile.containsKey(parentId)) {
            for (FileNodeBean nodeBean : allFile) {
                if (StringUtils.equals(nodeBean.getId(), parentId)) {
                    havePutFile.put(parentId, nodeBean);
                    findParentFile(nodeBean, havePutFile, allFile);
                }
            }
        }
    }

    /**
     * Folders sort before files; within each group, names sort by case-sensitive
     * `String.compareTo`.
     */
    private void sortFile(List<FileNodeBean> list){
        Collections.sort(list, new Comparator<FileNodeBean>() {
            @Override
            public int compare(FileNodeBean o1, FileNodeBean o2) {
                if (o1.getIsParent() && !o2.getIsParent()){
                    return -1;
                }
                if (!o1.getIsParent() && o2.getIsParent()){
                    return 1;
                }
                return o1.getText().compareTo(o2.getText());
            }
        });
    }

    /**
     * 上传文件时，检查文件类型、大小、是否重名
     *
     */
    private void checkFile(String fileName, long contentLength) throws Exception {
        // Checks run in order: supported type, request size, name, then duplicate in the target
        // folder.
        String fileType = getTypeByExtension(FilenameUtils.getExtension(fileName));
        if (StringUtils.isEmpty(fileType)){
            throw new Exception("Dec-Data_Set_File_Type_Support_Error");
        }

        if (contentLength > MAX_FILE_SIZE) {
            throw new Exception("Dec-Data_Set_File_Too_Large_Error");
        }

        // Rejects names with a leading space as well as characters forbidden for upload names.
        if (fileName.startsWith(" ") || WebServiceUtils.containIllegalChars(CharLimitType.UPLOAD_FILE_NAME_LIMIT, fileName)) {
            throw new Exception("Dec-Data_Set_File_Name_Error");
        }

        String filePath = StableUtils.pathJoin("reportlets", fileType);
        if (ResourceIOUtils.exist(filePath) && ResourceIOUtils.isDirectory(filePath)){
            String[] files = ResourceIOUtils.list(filePath);
            for (String file : files) {
                // An exact, case-sensitive name match against the existing `reportlets/<type>`
                // listing.
                if (file.equals(fileName)) {
                    throw new Exception("Dec-File_Exists_Error");
                }
            }
        }
    }

    /**
     * Returns the first type id whose list contains the extension exactly, or the empty string,
     * which callers treat as unsupported; "CSV" and "csv" are distinct.
     */
    public static String getTypeByExtension(String extension){
        for (String key : processors.keySet()){
            for (Object ext : processors.get(key).getExtensionList()){
                if (StringUtils.equals((String) ext, extension)){
                    return key;
                }
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * 检测是否是url
     * @param url 路径
     * @return boolean 是否是url
     */
    public static boolean checkUrl(String url){
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static int toSource(String url){
        return checkUrl(url) ? SOURCE_URL : SOURCE_FILE;
    }
}

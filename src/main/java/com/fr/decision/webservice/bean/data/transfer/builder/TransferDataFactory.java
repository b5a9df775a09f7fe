/*
 * Keeps a registry of TransferDataBuilder instances and routes each export or import step to a
 * builder that accepts the entity's integer type. Export builds a TransferExportDataBean from one
 * builder's entity data, extra properties and dependencies, plus authorities when requested.
 * Import first asks a builder for display data, then groups the chosen display beans by type and
 * hands each group to the accepting builders. Attachment helpers list attachment dependencies for
 * export, and on import copy files from the workspace's import temp directory back to their
 * original resource paths, after checking that both paths stay inside their directories. An
 * unmatched type yields null or no results.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.decision.webservice.bean.data.transfer.TransferAttachmentDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构建资源数据工厂,用来获取筛选资源对应的builder
 */
public class TransferDataFactory {

    public static final String TRANSFER_DATA_ENTITY_JSON = "entity.json";
    public static final String TRANSFER_DATA_FILE_ZIP = "resource.zip";
    public static final String TRANSFER_DATA_FILE_SAFE_ZIP = "resource-safe.zip";

    public static String EXPORT_TEMP_DIR = "export_temp_dir";
    public static String IMPORT_TEMP_DIR = "import_temp_dir";

    /**
     * Shared by every static method; register appends, so earlier registrations win in the
     * first-match lookups.
     */
    private static final List<TransferDataBuilder> builders = ActivatorToolBox.sandbox(new ArrayList<TransferDataBuilder>(), new TransferDataBuilder[0]);

    /**
     * Null builders are ignored, but duplicates are not checked. A builder registered twice is
     * called twice by importWholeData.
     */
    public static void register(TransferDataBuilder builder) {
        if (null != builder) {
            builders.add(builder);
        }
    }

    public static void reset() {
        builders.clear();
    }

    /**
     * Returns the first accepting builder's result, or null when no registered builder accepts the
     * type.
     */
    public static List<ExportEntityRelatedResourceBean> getEntityRelatedResources(String entityId, int type) throws Exception {
        for (TransferDataBuilder builder : builders) {
            if (builder.acceptEntityType(type)) {
                return builder.getRelatedResources(entityId);
            }
        }
        return null;
    }

    /**
     * Tries accepting builders in registration order. One whose exportEntityData returns null is
     * skipped so a later accepting builder can answer, and null is returned if none does.
     * Spreadsheet dependencies are appended only when requested and only when the builder returned
     * a non-null dependency list, which they are added into.
     */
    public static TransferExportDataBean buildExportData(String entityId, int type, boolean needAuthority, boolean needExcelResource) throws Exception {
        for (TransferDataBuilder builder : builders) {
            if (builder.acceptEntityType(type)) {
                TransferExportEntityDataBean entityDataBean = builder.exportEntityData(entityId);
                if (null == entityDataBean) {
                    continue;
                }
                TransferExportDataBean exportDataBean = new TransferExportDataBean();
                exportDataBean.setEntityType(type);
                TransferExportEntityDataExtraPropsBean entityExtraProps = builder.exportDataExtraProps(entityId);
                List<TransferEntityDependencyBean> entityDependencyBeans = builder.exportEntityDependencies(entityId);
                exportDataBean.setData(entityDataBean);
                exportDataBean.setExtraProperties(entityExtraProps);
                exportDataBean.setDependencies(entityDependencyBeans);
                if (needAuthority) {
                    exportDataBean.setAuthorities(builder.exportEntityAuthorities(entityId));
                }
                List<TransferEntityDependencyBean> dependencies = exportDataBean.getDependencies();
                if (needExcelResource && null != dependencies) {
                    List<TransferEntityDependencyBean> excelList = builder.exportExcelDependencies(entityId);
                    dependencies.addAll(excelList);
                }
                return exportDataBean;
            }
        }
        return null;
    }

    /**
     * Converts through the first accepting builder; returns null when no builder accepts the type.
     */
    public static TransferImportDisplayDataBean buildImportData(TransferExportDataBean exportDataBean) throws Exception {
        for (TransferDataBuilder builder : builders) {
            if (builder.acceptEntityType(exportDataBean.getEntityType())) {
                return builder.buildImportData(exportDataBean);
            }
        }
        return null;
    }

    /**
     * Groups the display beans by entity type and passes each group to every accepting builder,
     * not just the first, concatenating their results. Groups are processed in HashMap order, so
     * the order between types is unspecified.
     */
    public static List<TransferImportResultBean> importWholeData(TransferImportDisplayDataBean[] importDisplayDataBeans) {
        Map<Integer, List<TransferImportEntityBean>> importEntityBeanMap = getImportWholeEntityMap(importDisplayDataBeans);
        List<TransferImportResultBean> importResultBeans = new ArrayList<TransferImportResultBean>();
        for (Map.Entry<Integer, List<TransferImportEntityBean>> entry : importEntityBeanMap.entrySet()) {
            for (TransferDataBuilder builder : builders) {
                int entityType = entry.getKey();
                List<TransferImportEntityBean> importEntityBeans = entry.getValue();
                if (builder.acceptEntityType(entityType)) {
                    importResultBeans.addAll(builder.importData(importEntityBeans));
                }
            }
        }
        return importResultBeans;
    }

    /**
     * Copies the extracted file's bytes to originPath through ResourceIOUtils. IO failures are
     * logged rather than thrown, so a missing file leaves that dependency unwritten without
     * stopping the caller. The stream is closed in finally even when the write fails.
     */
    static void importDependencyFile(String originPath, File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ResourceIOUtils.write(originPath, inputStream);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Appends one dependency bean per attachment id that still resolves: the origin path is the
     * attachment's path, and the export path is that same path placed under
     * EXPORT_TEMP_DIR/attachment. Ids with no attachment are skipped.
     */
    public static void importAttachmentFile(List<TransferEntityDependencyBean> attachmentBeans, List<String> attachmentIdList) {
        for (String attachmentId : attachmentIdList) {
            Attachment attachment = AttachmentSource.getAttachment(attachmentId);
            if (null == attachment) {
                continue;
            }
            String originFilePath = attachment.getPath();
            String exportFilePath = StableUtils.pathJoin(new String[]{EXPORT_TEMP_DIR, "attachment", attachment.getPath()});
            attachmentBeans.add(new TransferAttachmentDependencyBean(originFilePath, exportFilePath, attachmentId));
        }
    }

    /**
     * Null input does nothing; only beans flagged as containing an attachment are copied.
     */
    public static void transferAttachmentFile(List<TransferEntityDependencyBean> dependencyBeans) {
        if (null == dependencyBeans) {
            return;
        }
        for (TransferEntityDependencyBean dependencyBean : dependencyBeans) {
            if (dependencyBean.isContainsAttach()) {
                String originPath = dependencyBean.getOriginPath();
                String exportPath = dependencyBean.getExportPath();
                String workspacePath = WorkContext.getCurrent().getPath();
                File importDir = new File(StableUtils.pathJoin(new String[]{workspacePath, IMPORT_TEMP_DIR}));
                File file = new File(StableUtils.pathJoin(new String[]{workspacePath, IMPORT_TEMP_DIR, exportPath}));
                // Both paths are checked before writing: the extracted file must resolve inside
                // workspace/IMPORT_TEMP_DIR, and originPath, resolved against the workspace, must
                // stay inside the workspace. Example: an exportPath of ../../x canonicalises
                // outside the import directory, so that bean is logged and skipped while the loop
                // continues.
                if (!isInsideDir(importDir, file)
                        || null == originPath
                        || !isInsideDir(new File(workspacePath), new File(new File(workspacePath), originPath))) {
                    FineLoggerFactory.getLogger().error("invalid dependency path: " + originPath + ", " + exportPath);
                    continue;
                }
                importDependencyFile(originPath, file);
            }
        }
    }

    /**
     * Compares canonical paths, which resolves ".." segments and symbolic links. The target counts
     * as inside when it equals the base or starts with the base plus a separator. Example: base
     * /w/import accepts /w/import/a but rejects /w/import2/a, which a bare prefix test would
     * accept. A canonicalisation failure counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
            return false;
        }
    }

    /**
     * Null input gives an empty map, and within a type the beans keep their input order. The
     * entity id comes from the full-path bean's import data id rather than from the exported data.
     * The export bean's data, authorities, extra properties and dependencies are carried over as
     * they are.
     */
    private static Map<Integer, List<TransferImportEntityBean>> getImportWholeEntityMap(TransferImportDisplayDataBean[] importDisplayDataBeans) {
        Map<Integer, List<TransferImportEntityBean>> map = new HashMap<Integer, List<TransferImportEntityBean>>();
        if (null == importDisplayDataBeans) {
            return map;
        }
        for (TransferImportDisplayDataBean importDisplayDataBean : importDisplayDataBeans) {
            TransferExportDataBean exportDataBean = importDisplayDataBean.getExportData();
            TransferImportDataValidBean fullPathBean = importDisplayDataBean.getEntityFullPath();
            List<TransferImportEntityBean> importEntityBeans = map.get(importDisplayDataBean.getEntityType());
            if (null == importEntityBeans) {
                importEntityBeans = new ArrayList<TransferImportEntityBean>();
            }
            TransferImportEntityBean importEntityBean = new TransferImportEntityBean();
            importEntityBean.setImportId(importDisplayDataBean.getId());
            importEntityBean.setEntityId(fullPathBean.getImportDataId());
            importEntityBean.setEntityType(importDisplayDataBean.getEntityType());
            importEntityBean.setEntityDataBean(exportDataBean.getData());
            importEntityBean.setEntityAuthorityBeans(exportDataBean.getAuthorities());
            importEntityBean.setEntityDataExtraPropsBean(exportDataBean.getExtraProperties());
            importEntityBean.setEntityDependencyBeans(exportDataBean.getDependencies());
            importEntityBean.setDependencyOriginPath(importDisplayDataBean.getDependencyOriginPath());
            importEntityBean.setEntityFullPath(importDisplayDataBean.getEntityFullPath());
            importEntityBeans.add(importEntityBean);
            map.put(importDisplayDataBean.getEntityType(), importEntityBeans);
        }
        return map;
    }

}

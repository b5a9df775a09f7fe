/*
 * Runs the server data set service against an in-process server and an in-memory H2 database that
 * is filled once per class. The database holds a three-row `staff` table and is registered as the
 * connection "setsdb", which the data set JSON refers to. Tests add, preview, rename, upload and
 * break data sets. The `@After` hook deletes every saved data set, so each test starts with an
 * empty list and can reuse names such as "staff". Helpers build request beans, flatten preview
 * rows into comma-joined strings and fake a multipart upload with a dynamic proxy.
 */
package com.fr.decision.webservice.v10.datasource.dataset;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.decision.RunningServer;
import com.fr.decision.webservice.bean.dataset.DataSetBean;
import com.fr.decision.webservice.bean.dataset.DataSetColumnBean;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.decision.webservice.bean.dataset.PreviewBean;
import com.fr.decision.webservice.bean.dataset.PreviewResultBean;
import com.fr.decision.webservice.bean.dataset.ServerDataSetBean;
import com.fr.decision.webservice.exception.dataset.DataSetNotExistException;
import com.fr.decision.webservice.exception.dataset.DatasetConnectTimeOutException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.v10.datasource.dataset.processor.impl.FileDataSetProcessor;
import com.fr.file.ConnectionConfig;
import com.fr.general.data.TableDataException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Server data sets kept, previewed and uploaded through the service after the program's start.
 */
public class ServerDataSetServiceTest {

    /**
     * `DB_CLOSE_DELAY=-1` keeps the named in-memory H2 database alive even when no connection is
     * open, so the connections the service opens see the same table.
     */
    private static final String URL = "jdbc:h2:mem:server-data-sets;DB_CLOSE_DELAY=-1";
    /**
     * The `${dept}` placeholder is reported as parameter "dept", and its stored value "Sales" is
     * used when a preview gives none, which selects rows 1 and 2.
     */
    private static final String STAFF = "{\"database\":\"setsdb\",\"query\":\"select * from staff where dept = '${dept}' order by id\","
            + "\"parameters\":[{\"name\":\"dept\",\"value\":\"Sales\"}]}";

    /**
     * As a class rule, the server is already running when `start()` registers the connection and
     * fetches the service.
     */
    @ClassRule
    public static RunningServer server = new RunningServer();

    /**
     * Opened in `start()` and closed in `stop()`.
     */
    private static Connection db;
    private static ServerDataSetService service;

    @BeforeClass
    public static void start() throws Exception {
        // Opening the first connection to the URL creates the in-memory database.
        db = DriverManager.getConnection(URL, "sa", "");
        try (Statement s = db.createStatement()) {
            s.execute("create table staff(id int, name varchar(20), dept varchar(20), boss int)");
            s.execute("insert into staff values (1, 'Ann', 'Sales', null), (2, 'Bob', 'Sales', 1), (3, 'Cy', 'HR', 2)");
        }
        // The name "setsdb" must match the "database" field of the data set JSON used below.
        ConnectionConfig.getInstance().addConnection("setsdb", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
        service = ServerDataSetService.getInstance();
    }

    @AfterClass
    public static void stop() throws Exception {
        db.close();
    }

    @After
    public void deleteDataSets() throws Exception {
        // Each listed data set is deleted by name, so a test that leaves saved data sets does not
        // make the next `addServerDataSet` fail with a duplicate name.
        for (DataSetBean bean : service.getServerDataSetList()) {
            service.deleteServerDataSet(bean.getDataSetName());
        }
    }

    @Test
    public void sqlDataSetAddedPreviewedRenamedAndDeleted() throws Exception {
        // A null id marks a data set that is not saved yet, and it can still be previewed directly
        // from its bean.
        ServerDataSetBean staff = bean(null, "staff", "sql", STAFF);
        assertEquals(Collections.singletonList("dept"), service.getParameterNames(staff));
        // With the default dept "Sales" only Ann and Bob are returned, and Ann's null boss shows
        // up as an empty last cell.
        assertEquals(Arrays.asList("1,Ann,Sales,", "2,Bob,Sales,1"), rows(service.preview(10, staff)));
        service.addServerDataSet(staff);
        assertEquals(Arrays.asList("ID", "NAME", "DEPT", "BOSS"), columns(service.getDataSetColumns("staff")));
        // Previewing by name uses the saved query, with dept overridden to "HR", so only Cy's row
        // comes back.
        assertEquals(Collections.singletonList("3,Cy,HR,2"), rows(service.preview(10, saved("staff", "HR"))));

        // The id "staff" picks the saved data set and "people" becomes its new name, while the
        // query is replaced at the same time.
        service.updateServerDataSet(bean("staff", "people", "sql", "{\"database\":\"setsdb\",\"query\":\"select name from staff order by id\"}"));
        List<ServerDataSetBean> all = service.getAllDataSets();
        assertEquals(1, all.size());
        assertEquals("people", all.get(0).getDatasetName());
        assertEquals("sql", all.get(0).getDatasetType());
        // The row limit of 2 cuts the three-row result down to Ann and Bob.
        assertEquals(Arrays.asList("Ann", "Bob"), rows(service.preview(2, saved("people", null))));

        service.deleteServerDataSet("people");
        assertTrue(service.getServerDataSetList().isEmpty());
        // Previewing a name that no longer exists yields no rows instead of throwing.
        assertTrue(rows(service.preview(2, saved("people", null))).isEmpty());
    }

    @Test
    public void uploadedTextFileExcelFileAndTreePreviewed() throws Exception {
        // The stored path comes from the name passed as the third argument and sorts the file
        // under `reportlets/txt/` by its extension; that path is then used as "filePath".
        String stored = FileDataSetProcessor.KEY.upload(upload("name;age\r\nAnn;30\r\nBob;41"), null, "ages.txt");
        assertEquals("reportlets/txt/ages.txt", stored);
        ServerDataSetBean text = bean(null, "ages", "file", "{\"fileType\":\"txt\",\"filePath\":\"" + stored + "\",\"delimiter\":\";\"}");
        // With ";" as the delimiter, the first line "name;age" serves as the header, leaving two
        // data rows.
        assertEquals(Arrays.asList("Ann,30", "Bob,41"), rows(service.preview(10, text)));

        // The workbook is written straight into the server home, because the "filePath" below
        // gives only the file name.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(new File(server.home(), "cities.xlsx"))) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("city");
            header.createCell(1).setCellValue("people");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("Oslo");
            row.createCell(1).setCellValue(700000);
            workbook.write(out);
        }
        PreviewResultBean excel = service.preview(10, bean(null, "cities", "file", "{\"fileType\":\"excel\",\"filePath\":\"cities.xlsx\"}"));
        assertEquals(Collections.singletonList("Oslo,700000"), rows(excel));
        // The whole-number cell 700000 is typed as "Long" and printed without a decimal part.
        assertEquals("Long", excel.getColumns().get(1).getColumnType());

        // The source query lists ids in descending order (3, 2, 1), so the tree preview has to
        // reorder the rows.
        service.addServerDataSet(bean(null, "staff", "sql", "{\"database\":\"setsdb\",\"query\":\"select id, name, boss from staff order by id desc\"}"));
        // `markField` 0 and `parentmarkField` 2 are the positions of ID and BOSS in the
        // three-column select "id, name, boss".
        ServerDataSetBean tree = bean(null, "tree", "tree", "{\"originalTableDataName\":\"staff\",\"markFieldName\":\"ID\",\"markField\":0,"
                + "\"parentmarkFieldName\":\"BOSS\",\"parentmarkField\":2}");
        // Although the source rows come as Cy, Bob, Ann, each parent is listed before its child:
        // Ann (no boss), then Bob (boss 1), then Cy (boss 2).
        assertEquals("parents come first", Arrays.asList("1,Ann,", "2,Bob,1", "3,Cy,2"), rows(service.preview(10, tree)));
    }

    @Test
    public void uploadRefusesAFileThatExistsOrLeavesTheHomeFolder() throws Exception {
        // This first upload must succeed, so the next one with the same name hits the exists
        // check.
        FileDataSetProcessor.KEY.upload(upload("a"), null, "twice.txt");
        assertEquals("Dec-File_Exists_Error", uploadError("twice.txt"));
        // A name that climbs out of the home folder is refused; the assertion below confirms
        // nothing was written beside the home folder.
        assertEquals("Dec-Data_Set_File_Name_Error", uploadError("../outside.txt"));
        assertEquals("Dec-Data_Set_File_Type_Support_Error", uploadError("script.sh"));
        assertTrue(!new File(server.home().getParentFile(), "outside.txt").exists());
        // A file of each name is first written into the home root by hand; the outcome of each
        // upload is ignored, and only that file's content must stay unchanged.
        for (String name : Arrays.asList("notes.md", "notes.txt")) {
            File kept = new File(server.home(), name);
            Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
            uploadError(name);
            assertEquals("a file of that name in the home folder stays", "kept", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        }
        // After the loop, another "notes.txt" upload is refused as already existing.
        assertEquals("Dec-File_Exists_Error", uploadError("notes.txt"));
    }

    @Test
    public void badSqlIsReported() throws Exception {
        // The misspelled keywords make H2 fail, and the preview passes its "Syntax error" message
        // on inside a `TableDataException`.
        ServerDataSetBean bad = bean(null, "bad", "sql", "{\"database\":\"setsdb\",\"query\":\"selec * fro staff\"}");
        try {
            service.preview(5, bad);
            fail();
        } catch (TableDataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Syntax error"));
        }
        // Saving does not run the query, so the broken data set is stored and the failure shows up
        // only when its columns are read.
        service.addServerDataSet(bad);
        try {
            service.getDataSetColumns("bad");
            fail();
        } catch (DatasetConnectTimeOutException expected) {
            // the columns of a failing data set are reported as a connection failure
        }
    }

    @Test
    public void namesMustBeFreeAndUpdatesNeedAnExistingDataSet() throws Exception {
        service.addServerDataSet(bean(null, "staff", "sql", STAFF));
        service.addServerDataSet(bean(null, "other", "sql", STAFF));
        try {
            // Adding under a name that is already taken is refused.
            service.addServerDataSet(bean(null, "staff", "sql", STAFF));
            fail();
        } catch (DuplicatedNameException expected) {
        }
        try {
            // Renaming "other" to the taken name "staff" is refused as well.
            service.updateServerDataSet(bean("other", "staff", "sql", STAFF));
            fail();
        } catch (DuplicatedNameException expected) {
        }
        try {
            // An update whose id names no saved data set fails with `DataSetNotExistException`.
            service.updateServerDataSet(bean("missing", "missing", "sql", STAFF));
            fail();
        } catch (DataSetNotExistException expected) {
        }
        // Keeping a data set's own name is not a clash, and the count stays at two.
        service.updateServerDataSet(bean("staff", "staff", "sql", "{\"database\":\"setsdb\",\"query\":\"select 1\"}"));
        assertEquals(2, service.getServerDataSetList().size());
    }

    /**
     * As used here, `id` holds the current name of a saved data set for updates and is null for
     * new ones, while `name` is the name to store.
     */
    private static ServerDataSetBean bean(String id, String name, String type, String data) {
        ServerDataSetBean bean = new ServerDataSetBean(name);
        bean.setDatasetId(id);
        bean.setDatasetType(type);
        bean.setDatasetData(data);
        return bean;
    }

    /**
     * Refers to a saved data set by name; a dept parameter is added only when given, otherwise the
     * stored default applies.
     */
    private static PreviewBean saved(String name, String dept) {
        PreviewBean bean = new PreviewBean();
        bean.setDatasetName(name);
        if (dept != null) {
            bean.getParameters().add(new ParameterBean("dept", dept));
        }
        return bean;
    }

    private static List<String> rows(PreviewResultBean result) {
        List<String> rows = new ArrayList<String>();
        // Each cell goes through `StringBuilder.append(Object)`, so it appears in its `toString`
        // form, for example the Long 700000 as "700000".
        for (Object[] row : result.getRows()) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                line.append(i == 0 ? "" : ",").append(row[i]);
            }
            rows.add(line.toString());
        }
        return rows;
    }

    private static List<String> columns(List<DataSetColumnBean> beans) {
        List<String> names = new ArrayList<String>();
        for (DataSetColumnBean bean : beans) {
            names.add(bean.getColumnName());
        }
        return names;
    }

    /**
     * Returns the message of any exception, which the callers compare with error keys such as
     * "Dec-File_Exists_Error", or null when the upload succeeded.
     */
    private static String uploadError(String name) {
        try {
            FileDataSetProcessor.KEY.upload(upload("b"), null, name);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * A multipart request holding one file with the content.
     */
    private static HttpServletRequest upload(String content) {
        // The part is named "file" with the placeholder filename "f"; the stored name comes from
        // the third argument of `upload` instead.
        final byte[] body = ("------b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n" + content
                + "\r\n------b1--\r\n").getBytes(StandardCharsets.UTF_8);
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        // `isFinished` turns true once every byte has been read, and `isReady` returns true, so a
        // reader never has to wait for data.
        final ServletInputStream stream = new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
            }
        };
        // Only `getInputStream` and `getContentLength` are answered; every other method returns
        // null, which for a method with a primitive return type ends in a `NullPointerException`
        // when the proxy unboxes it.
        return (HttpServletRequest) Proxy.newProxyInstance(ServerDataSetServiceTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> "getInputStream".equals(method.getName()) ? stream
                        : "getContentLength".equals(method.getName()) ? (Object) body.length : null);
    }
}

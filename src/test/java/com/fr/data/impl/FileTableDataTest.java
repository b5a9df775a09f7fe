package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ProductConstants;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * File data sets read from the home folder: delimited text and Excel.
 */
public class FileTableDataTest {

    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("file-data").toFile();
        System.setProperty(ProductConstants.HOME_PROPERTY, home.getAbsolutePath());
        new File(home, "reportlets").mkdirs();
        Files.write(new File(home, "reportlets/staff.txt").toPath(), "name;;age\nann;;30\n\nbob;41\n".getBytes(StandardCharsets.UTF_8));
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(new File(home, "reportlets/staff.xlsx"))) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("id");
            header.createCell(1).setCellValue("score");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue(1001);
            row.createCell(1).setCellValue(2.5);
            workbook.write(out);
        }
        Files.copy(new File(home, "reportlets/staff.xlsx").toPath(), outside().toPath());
    }

    private static File outside() {
        return new File(home.getParentFile(), home.getName() + "-outside.xlsx");
    }

    @AfterClass
    public static void stop() {
        System.clearProperty(ProductConstants.HOME_PROPERTY);
        outside().delete();
    }

    @Test
    public void textSplitsOnRunsOfTheDelimiter() throws Exception {
        TextTableData text = new TextTableData();
        text.setFilePath("reportlets/${file}.txt");
        text.setParams(new com.fr.base.Parameter[]{new com.fr.base.Parameter("file", "staff")});
        text.setDelimiter(";");
        text.setIgnoreOneMoreDelimiter(true);
        DataModel model = text.createDataModel(Calculator.createCalculator());
        assertEquals("age", model.getColumnName(1));
        assertEquals(2, model.getRowCount());
        assertEquals("41", model.getValueAt(1, 1));
        text.setIgnoreOneMoreDelimiter(false);
        model = text.createDataModel(Calculator.createCalculator());
        assertEquals("", model.getValueAt(0, 1));
        assertNull(model.getValueAt(1, 2));
    }

    @Test
    public void excelKeepsWholeNumbersWhole() throws Exception {
        ExcelTableData excel = new ExcelTableData();
        excel.setFilePath("reportlets/staff.xlsx");
        DataModel model = excel.createDataModel(Calculator.createCalculator());
        assertEquals("score", model.getColumnName(1));
        assertEquals(1001L, model.getValueAt(0, 0));
        assertEquals(2.5, model.getValueAt(0, 1));
    }

    @Test(expected = TableDataException.class)
    public void refusesFilesOutsideTheHomeFolder() throws Exception {
        ExcelTableData excel = new ExcelTableData();
        excel.setFilePath("../" + outside().getName());
        excel.createDataModel(Calculator.createCalculator());
    }
}

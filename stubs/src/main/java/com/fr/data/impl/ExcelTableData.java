// Replacement for the framework's Excel data set: the first sheet of an xls or xlsx file, read with POI.
package com.fr.data.impl;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExcelTableData extends FileTableData {

    /**
     * Empty rows are skipped. Whole numbers come back as Long, other numbers as Double, dated
     * cells as Date, formulas as their cached value.
     */
    @Override
    protected List<List> read(InputStream in) throws Exception {
        List<List> rows = new ArrayList<List>();
        try (Workbook workbook = WorkbookFactory.create(in)) {
            if (workbook.getNumberOfSheets() == 0) {
                return rows;
            }
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<Object> values = new ArrayList<Object>();
                boolean empty = true;
                for (int c = 0; c < Math.max(row.getLastCellNum(), 0); c++) {
                    Object value = valueOf(row.getCell(c));
                    empty &= value == null || "".equals(value);
                    values.add(value);
                }
                if (!empty) {
                    rows.add(values);
                }
            }
        }
        return rows;
    }

    private static Object valueOf(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double number = cell.getNumericCellValue();
                if (number == Math.rint(number) && Math.abs(number) < Long.MAX_VALUE) {
                    return (long) number;
                }
                return number;
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case STRING:
                return cell.getStringCellValue();
            default:
                return null;
        }
    }
}

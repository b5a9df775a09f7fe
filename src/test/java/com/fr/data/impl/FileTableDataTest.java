/*
 * Sets up a temporary home folder and makes it the product home through a system property. It
 * writes one delimited text file under reportlets and a copy beside the home folder. The tests
 * read the file through TextTableData, with and without collapsing repeated delimiters, and check
 * that a path leading out of the home folder is refused with TableDataException.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ProductConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * File data sets read from the home folder.
 */
public class FileTableDataTest {

    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("file-data").toFile();
        System.setProperty(ProductConstants.HOME_PROPERTY, home.getAbsolutePath());
        new File(home, "reportlets").mkdirs();
        // Header "name;;age" has a doubled delimiter, then a blank line, and "bob;41" has a single
        // one, so the two delimiter modes give different columns.
        Files.write(new File(home, "reportlets/staff.txt").toPath(), "name;;age\nann;;30\n\nbob;41\n".getBytes(StandardCharsets.UTF_8));
        // The copy sits in the home folder's parent, the target of the refused path below.
        Files.copy(new File(home, "reportlets/staff.txt").toPath(), outside().toPath());
    }

    private static File outside() {
        return new File(home.getParentFile(), home.getName() + "-outside.txt");
    }

    @AfterClass
    public static void stop() {
        // The property is cleared so later test classes do not see this temporary home.
        System.clearProperty(ProductConstants.HOME_PROPERTY);
        outside().delete();
    }

    @Test
    public void textSplitsOnRunsOfTheDelimiter() throws Exception {
        TextTableData text = new TextTableData();
        // ${file} is filled from the parameter "file", giving reportlets/staff.txt.
        text.setFilePath("reportlets/${file}.txt");
        text.setParams(new com.fr.base.Parameter[]{new com.fr.base.Parameter("file", "staff")});
        text.setDelimiter(";");
        // With repeats collapsed, the header gives columns name and age, and the blank line is
        // dropped, so there are 2 rows and row 1 is bob, 41.
        text.setIgnoreOneMoreDelimiter(true);
        DataModel model = text.createDataModel(Calculator.createCalculator());
        assertEquals("age", model.getColumnName(1));
        assertEquals(2, model.getRowCount());
        assertEquals("41", model.getValueAt(1, 1));
        // Without collapsing, the header gives name, "", age. Ann's row has "" in column 1, and
        // bob's shorter row has null in column 2.
        text.setIgnoreOneMoreDelimiter(false);
        model = text.createDataModel(Calculator.createCalculator());
        assertEquals("", model.getValueAt(0, 1));
        assertNull(model.getValueAt(1, 2));
    }

    @Test(expected = TableDataException.class)
    public void refusesFilesOutsideTheHomeFolder() throws Exception {
        TextTableData text = new TextTableData();
        // "../" leads from the file path base toward the copy beside the home folder.
        text.setFilePath("../" + outside().getName());
        text.createDataModel(Calculator.createCalculator());
    }
}

/*
 * Exercises SQLDataSetProcessor by turning a JSON definition into a DBTableData and back, against
 * an in-memory H2 staff table registered as "staffdb". dataSet gives a query with three
 * placeholders, of which only min carries a typed default. The tests read the found parameters
 * through a Calculator and preview through DataOperator with maps of values that override the
 * defaults.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.operator.DataOperator;
import com.fr.file.ConnectionConfig;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.script.Calculator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * SQL data sets built by the first commit's processor: parameters found in the query, values
 * bound, never spliced into the SQL.
 */
public class SQLDataSetProcessorTest {

    private static final String URL = "jdbc:h2:mem:sql-data-set;DB_CLOSE_DELAY=-1";
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception {
        db = DriverManager.getConnection(URL, "sa", "");
        try (Statement s = db.createStatement()) {
            s.execute("create table staff(name varchar(20), age int)");
            s.execute("insert into staff values ('ann', 30), ('bob', 40), ('cy', 50)");
        }
        // The name must match the "database" field of the definition in dataSet.
        ConnectionConfig.getInstance().addConnection("staffdb", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
    }

    @AfterClass
    public static void stop() throws Exception {
        db.close();
    }

    private static DBTableData dataSet() {
        // ${unused} stands after "--", inside an SQL line comment; min is given the Integer type,
        // so its value "35" becomes a number.
        return SQLDataSetProcessor.KEY.deserialize(null, new JSONObject("{\"database\":\"staffdb\","
                + "\"query\":\"select name from staff where name like '${who}%' and age > ${min} -- ${unused}\","
                + "\"parameters\":[{\"type\":\"Integer\",\"name\":\"min\",\"value\":\"35\"}]}"));
    }

    @Test
    public void findsParametersAndBindsTheirValues() throws Exception {
        DBTableData data = dataSet();
        ParameterProvider[] parameters = data.getParameters(Calculator.createCalculator());
        // Only who and min count; the placeholder in the comment is not taken as a parameter.
        assertEquals(2, parameters.length);
        assertEquals("who", parameters[0].getName());
        // 35 compares equal as an Integer, so the string "35" was converted by its declared type.
        assertEquals(35, parameters[1].getValue());
        // With no value for who every name matches, and age > 35 leaves bob and cy.
        assertEquals(2, preview(data, Collections.<String, Object>emptyMap()).getRowData().size());
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("who", "b");
        // who = "b" turns the pattern into names starting with b, which leaves only bob.
        assertEquals(Collections.singletonList(Collections.singletonList("bob")), preview(data, values).getRowData());
        values.put("who", "x' or '1'='1");
        // The value is bound as data, so its quotes are compared as text and no name starts with
        // it.
        assertEquals(0, preview(data, values).getRowData().size());
    }

    @Test
    public void serializesBackToItsDefinition() {
        JSONObject json = SQLDataSetProcessor.KEY.serialize(dataSet());
        assertEquals("staffdb", json.getString("database"));
        // Both found parameters are written back, not only the one the definition listed.
        assertEquals(2, json.getJSONArray("parameters").length());
    }

    private static EmbeddedTableData preview(DBTableData data, Map<String, Object> values) throws Exception {
        return DataOperator.getInstance().previewTableData(data, values, 10);
    }
}

// Replacement for the framework's SQL data set: runs its query on a connection, binding parameter values.
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class DBTableData extends TableData {

    private Connection database;
    private String query;
    private Parameter[] parameters = new Parameter[0];
    private int maxMemRowCount = -1;
    private String pageQuerySql;
    private boolean share;
    private Object dataQueryProcessor;

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    @Override
    public Parameter[] getParameters(Calculator cal) {
        return parameters.clone();
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    public String getPageQuerySql() {
        return pageQuerySql;
    }

    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql = pageQuerySql;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public Object getDataQueryProcessor() {
        return dataQueryProcessor;
    }

    public void setDataQueryProcessor(Object dataQueryProcessor) {
        this.dataQueryProcessor = dataQueryProcessor;
    }

    @Override
    public DataModel createDataModel(Calculator cal) throws TableDataException {
        return createDataModel(cal, -1);
    }

    /**
     * At most maxMemRowCount rows when it is positive, and at most rowLimit when that is not
     * negative.
     */
    @Override
    public DataModel createDataModel(Calculator cal, int rowLimit) throws TableDataException {
        if (database == null || query == null) {
            throw new TableDataException("SQL data set without connection or query");
        }
        List<Object> bound = new ArrayList<Object>();
        String sql = bind(query, resolve(parameters, cal), bound);
        int max = maxMemRowCount > 0 ? maxMemRowCount : 0;
        if (rowLimit >= 0) {
            max = max > 0 ? Math.min(max, Math.max(rowLimit, 1)) : Math.max(rowLimit, 1);
        }
        try (java.sql.Connection connection = database.createConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setMaxRows(max);
            for (int i = 0; i < bound.size(); i++) {
                statement.setObject(i + 1, bound.get(i));
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<String> names = new ArrayList<String>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    names.add(meta.getColumnLabel(i));
                }
                List<List> rows = new ArrayList<List>();
                while (rs.next() && (rowLimit < 0 || rows.size() < rowLimit)) {
                    List<Object> row = new ArrayList<Object>();
                    for (int i = 1; i <= names.size(); i++) {
                        row.add(rs.getObject(i));
                    }
                    rows.add(row);
                }
                return new MemoryDataModel(names, rows);
            }
        } catch (TableDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * Each ${name} becomes a "?" bound to its value; a quoted literal holding a ${name} becomes
     * one "?" bound to the literal's text with the values filled in. Comments stay as they are.
     */
    static String bind(String sql, Parameter[] parameters, List<Object> bound) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Parameter parameter : parameters) {
            values.put(parameter.getName(), parameter.getValue());
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int end = i + 1;
                while (end < sql.length() && (sql.charAt(end) != '\'' || (end + 1 < sql.length() && sql.charAt(end + 1) == '\''))) {
                    end += sql.charAt(end) == '\'' ? 2 : 1;
                }
                String literal = sql.substring(i, Math.min(end + 1, sql.length()));
                if (ParameterHelper.PARAMETER.matcher(literal).find()) {
                    String text = literal.substring(1, literal.length() - (literal.endsWith("'") && literal.length() > 1 ? 1 : 0));
                    bound.add(ParameterHelper.analyze4Templatee(text.replace("''", "'"), parameters));
                    out.append('?');
                } else {
                    out.append(literal);
                }
                i = end + 1;
            } else if (sql.startsWith("--", i) || sql.startsWith("/*", i)) {
                int end = sql.startsWith("--", i) ? sql.indexOf('\n', i) : sql.indexOf("*/", i + 2);
                end = end < 0 ? sql.length() : sql.startsWith("--", i) ? end : end + 2;
                out.append(sql, i, end);
                i = end;
            } else if (c == '$' && sql.startsWith("${", i)) {
                Matcher matcher = ParameterHelper.PARAMETER.matcher(sql);
                if (matcher.find(i) && matcher.start() == i) {
                    bound.add(values.get(matcher.group(1)));
                    out.append('?');
                    i = matcher.end();
                } else {
                    out.append(c);
                    i++;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}

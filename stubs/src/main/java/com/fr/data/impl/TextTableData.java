// Replacement for the framework's text data set: delimited lines of a text file.
package com.fr.data.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class TextTableData extends FileTableData {

    private String charset = "UTF-8";
    private String delimiter = ",";
    private boolean ignoreOneMoreDelimiter;

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean isIgnoreOneMoreDelimiter() {
        return ignoreOneMoreDelimiter;
    }

    public void setIgnoreOneMoreDelimiter(boolean ignoreOneMoreDelimiter) {
        this.ignoreOneMoreDelimiter = ignoreOneMoreDelimiter;
    }

    /**
     * Blank lines are skipped; with ignoreOneMoreDelimiter a run of delimiters splits once.
     */
    @Override
    protected List<List> read(InputStream in) throws Exception {
        String sign = delimiter == null || delimiter.isEmpty() ? "," : delimiter;
        Pattern split = Pattern.compile("(" + Pattern.quote(sign) + ")" + (ignoreOneMoreDelimiter ? "+" : ""));
        String encoding = charset == null || charset.isEmpty() ? "UTF-8" : charset;
        List<List> rows = new ArrayList<List>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
        String line;
        while ((line = reader.readLine()) != null) {
            if (rows.isEmpty() && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            if (!line.trim().isEmpty()) {
                rows.add(new ArrayList<Object>(Arrays.asList((Object[]) split.split(line, -1))));
            }
        }
        return rows;
    }
}

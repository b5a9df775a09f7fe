/*
 * Adds to FileDataSetBean the settings for reading a text file: the character set, the delimiter
 * and whether one more delimiter is ignored. These default to UTF-8, a comma and false.
 */
package com.fr.decision.webservice.bean.dataset;

public class TextDataSetBean extends FileDataSetBean {
    /**
     * These defaults hold until the setters run, so a bean with no setter calls describes UTF-8
     * text split on commas.
     */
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

}

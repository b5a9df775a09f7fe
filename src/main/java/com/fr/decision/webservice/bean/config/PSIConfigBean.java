/*
 * Holds two parallel filter settings, each a boolean switch and three string arrays: forbidden
 * words and escaped special characters, each split into selected, custom and unselected entries.
 * All arrays start null, and setters keep the caller's array reference, so later changes to that
 * array show through the getters. The bean does not check that a value appears in only one of its
 * three arrays.
 */
package com.fr.decision.webservice.bean.config;

/**
 * SQL injection prevention: the switches and the selected, custom and unselected keywords and
 * special characters.
 */
public class PSIConfigBean {

    /**
     * The switch is stored apart from the word arrays, which keep their contents when it is false.
     */
    private boolean useForbidWord;
    private String[] selectedForbidWord;
    private String[] customForbidWord;
    private String[] unselectedForbidWord;
    /**
     * As with the word switch, turning this off leaves the three character arrays untouched.
     */
    private boolean useEscapeSpecialChar;
    private String[] selectedSpecialChar;
    private String[] customSpecialChar;
    /**
     * Null until set; a reader iterating these arrays must check each of the six for null first.
     */
    private String[] unselectedSpecialChar;

    public boolean isUseForbidWord() {
        return useForbidWord;
    }

    public void setUseForbidWord(boolean useForbidWord) {
        this.useForbidWord = useForbidWord;
    }

    public String[] getSelectedForbidWord() {
        return selectedForbidWord;
    }

    public void setSelectedForbidWord(String[] selectedForbidWord) {
        this.selectedForbidWord = selectedForbidWord;
    }

    public String[] getCustomForbidWord() {
        return customForbidWord;
    }

    public void setCustomForbidWord(String[] customForbidWord) {
        this.customForbidWord = customForbidWord;
    }

    public String[] getUnselectedForbidWord() {
        return unselectedForbidWord;
    }

    public void setUnselectedForbidWord(String[] unselectedForbidWord) {
        this.unselectedForbidWord = unselectedForbidWord;
    }

    public boolean isUseEscapeSpecialChar() {
        return useEscapeSpecialChar;
    }

    public void setUseEscapeSpecialChar(boolean useEscapeSpecialChar) {
        this.useEscapeSpecialChar = useEscapeSpecialChar;
    }

    public String[] getSelectedSpecialChar() {
        return selectedSpecialChar;
    }

    public void setSelectedSpecialChar(String[] selectedSpecialChar) {
        this.selectedSpecialChar = selectedSpecialChar;
    }

    public String[] getCustomSpecialChar() {
        return customSpecialChar;
    }

    public void setCustomSpecialChar(String[] customSpecialChar) {
        this.customSpecialChar = customSpecialChar;
    }

    public String[] getUnselectedSpecialChar() {
        return unselectedSpecialChar;
    }

    public void setUnselectedSpecialChar(String[] unselectedSpecialChar) {
        this.unselectedSpecialChar = unselectedSpecialChar;
    }
}

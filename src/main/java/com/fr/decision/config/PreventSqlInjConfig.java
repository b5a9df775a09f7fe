/*
 * Eagerly created singleton of SQL-injection settings: two lists, each built from a fixed built-in
 * set, an administrator's custom additions and the subset selected for use, from which the
 * unselected remainder is derived on demand.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SQL injection prevention: the forbidden keywords and the escaped special characters in use,
 * each a selection from the built-in ones plus the custom ones an administrator added.
 */
public class PreventSqlInjConfig extends Configuration {

    private static final PreventSqlInjConfig INSTANCE = new PreventSqlInjConfig();

    /**
     * Fixed candidate sets; the selected arrays below start as subsets of them.
     */
    private static final String[] DEFAULT_FORBID_WORDS = {"select", "insert", "update", "delete", "drop", "truncate",
            "alter", "create", "exec", "execute", "union", "grant", "declare"};
    private static final String[] DEFAULT_SPECIAL_CHARS = {"'", "\"", ";", "--", "/*", "*/", "#", "\\"};

    private volatile boolean useForbidWord = true;
    /**
     * By default 9 of the 13 built-in keywords are selected.
     */
    private volatile String[] forbidWords = {"select", "insert", "update", "delete", "drop", "truncate", "alter", "exec", "union"};
    private volatile String[] customForbidWords = new String[0];
    private volatile boolean useEscapeSpecialChar = true;
    /**
     * By default 4 of the 8 built-in characters are selected.
     */
    private volatile String[] specialChars = {"'", ";", "--", "/*"};
    private volatile String[] customSpecialChars = new String[0];

    private PreventSqlInjConfig() {
    }

    public static PreventSqlInjConfig getInstance() {
        return INSTANCE;
    }

    public boolean isUseForbidWord() {
        return useForbidWord;
    }

    public void setUseForbidWord(boolean useForbidWord) {
        this.useForbidWord = useForbidWord;
    }

    public String[] getForbidWords() {
        return forbidWords;
    }

    /**
     * The setters keep the caller's array as given; a null is accepted, and the unselected
     * computation treats it as empty.
     */
    public void setForbidWords(String[] forbidWords) {
        this.forbidWords = forbidWords;
    }

    public String[] getCustomForbidWords() {
        return customForbidWords;
    }

    public void setCustomForbidWords(String[] customForbidWords) {
        this.customForbidWords = customForbidWords;
    }

    /**
     * The built-in and custom keywords that are not selected.
     */
    public String[] getUnselectedForbidWords() {
        // With the defaults this returns create, execute, grant and declare, in built-in order.
        return unselected(DEFAULT_FORBID_WORDS, customForbidWords, forbidWords);
    }

    public boolean isUseEscapeSpecialChar() {
        return useEscapeSpecialChar;
    }

    public void setUseEscapeSpecialChar(boolean useEscapeSpecialChar) {
        this.useEscapeSpecialChar = useEscapeSpecialChar;
    }

    public String[] getSpecialChars() {
        return specialChars;
    }

    public void setSpecialChars(String[] specialChars) {
        this.specialChars = specialChars;
    }

    public String[] getCustomSpecialChars() {
        return customSpecialChars;
    }

    public void setCustomSpecialChars(String[] customSpecialChars) {
        this.customSpecialChars = customSpecialChars;
    }

    /**
     * The built-in and custom characters that are not selected.
     */
    public String[] getUnselectedSpecialChars() {
        return unselected(DEFAULT_SPECIAL_CHARS, customSpecialChars, specialChars);
    }

    private static String[] unselected(String[] builtIn, String[] custom, String[] selected) {
        // A LinkedHashSet keeps first-seen order and drops a custom entry that equals a built-in
        // one.
        Set<String> result = new LinkedHashSet<String>();
        for (String s : builtIn) {
            result.add(s);
        }
        if (custom != null) {
            for (String s : custom) {
                result.add(s);
            }
        }
        if (selected != null) {
            for (String s : selected) {
                // Removal uses exact, case-sensitive string equality, so "SELECT" would not remove
                // "select"; selected entries that are absent from the set are ignored.
                result.remove(s);
            }
        }
        // Returns a new array on each call, so callers may change it freely.
        return result.toArray(new String[0]);
    }
}

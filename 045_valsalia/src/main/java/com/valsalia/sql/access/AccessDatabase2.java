package com.valsalia.sql.access;

/**
 * The open Access database files, shared by the connections on one file and kept by name.
 */
class AccessDatabase2 {
    private static final java.util.HashMap<String, Object> databaseCache = new java.util.HashMap<>();

    /**
     * A word of an Access expression as SQL: yes and no become true and false, and fix directly
     * before '(' becomes int. A word flagged by hasWord is wrapped in double quotes, unless the
     * next character is '"' or ']'.
     */
    static String convertLiteral(String word, char nextChar, boolean hasWord) {
        if (word.equalsIgnoreCase("yes")) {
            return "true";
        }
        if (word.equalsIgnoreCase("no")) {
            return "false";
        }
        if (word.equalsIgnoreCase("fix") && nextChar == '(') {
            return "int";
        }
        if (hasWord && nextChar != '"' && nextChar != ']') {
            word = '"' + word + '"';
        }
        return word;
    }

    /**
     * Forgets every cached database, so their data can be collected.
     */
    static void clearDatabaseCache() {
        synchronized (databaseCache) {
            databaseCache.clear();
        }
    }
}

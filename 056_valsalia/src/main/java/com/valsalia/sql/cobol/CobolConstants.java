package com.valsalia.sql.cobol;

/**
 * Names as Cobol source writes them.
 */
final class CobolConstants {

    private CobolConstants() {
    }

    /** name without blanks around it or the quotes of a literal. */
    static String normalizeName(String name) {
        String s = name.trim();
        if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0))
            s = s.substring(1, s.length() - 1);
        return s;
    }
}

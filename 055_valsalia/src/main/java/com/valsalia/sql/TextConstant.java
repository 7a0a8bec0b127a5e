package com.valsalia.sql;

/**
 * Clause holding a string value
 */
class TextConstant extends Clause {

    /**
     * String value of this clause
     */
    String text;

    /**
     * To construct a clause holding a string value
     * 
     * @param t
     *            String value of the clause
     */
    protected TextConstant(String t) {
        // Kind code that marks this clause as holding a string value.
        kind = 171; // clause kind code
        text = t;
    }
}

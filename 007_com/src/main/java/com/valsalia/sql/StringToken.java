/*
 * Holds a String as a SqlCommand token of a given type, and getTarget returns that text.
 */
package com.valsalia.sql;

/**
 * Token treated as string directly.
 */

class StringToken extends SqlCommand {
    protected final String text;

    protected final Object getTarget() {
        return text;
    }

    public StringToken(int type, String text){
        this.type = type;
        this.text = text;
    }
}

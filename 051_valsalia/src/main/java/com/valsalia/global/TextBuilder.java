package com.valsalia.global;

/**
 * Text built up by appending, such as an SQL statement or a header line.
 */
public class TextBuilder {

    private final StringBuilder text = new StringBuilder();

    public TextBuilder append(String s) {
        text.append(s);
        return this;
    }

    public TextBuilder append(char c) {
        text.append(c);
        return this;
    }

    public String toString() {
        return text.toString();
    }
}

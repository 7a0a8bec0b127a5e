package com.valsalia.global;

/**
 * Text that is built up piece by piece, such as a copybook that the driver writes; lines end
 * with "\r\n". It is a CharBuilder, so a picture renders into it and lines are wrapped in place.
 */
public class TextBuffer extends CharBuilder {

    public TextBuffer append(Object o) {
        append(String.valueOf(o));
        return this;
    }

    public TextBuffer append(char c) {
        super.append(c);
        return this;
    }

    public TextBuffer append(int i) {
        append(String.valueOf(i));
        return this;
    }

    public TextBuffer appendText(String s) {
        append(s);
        return this;
    }

    public TextBuffer appendChar(char c) {
        return append(c);
    }

    /** Appends c count times. */
    public TextBuffer appendRepeated(char c, int count) {
        insertRepeated(length(), c, count);
        return this;
    }

    public TextBuffer appendChars(char c, int count) {
        return appendRepeated(c, count);
    }

    /** Appends s and ends the line. */
    public TextBuffer appendLine(String s) {
        append(s).append("\r\n");
        return this;
    }

    public void insertChar(int pos, char c) {
        insert(pos, c);
    }

    /** Inserts c count times at pos. */
    public void insertChars(int pos, char c, int count) {
        insertRepeated(pos, c, count);
    }

    public TextBuffer appendString(String s) {
        return appendText(s);
    }
}

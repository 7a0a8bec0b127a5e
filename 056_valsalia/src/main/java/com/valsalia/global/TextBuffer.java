package com.valsalia.global;

/**
 * Text that is built up piece by piece, such as a copybook that the driver writes; lines end
 * with "\r\n".
 */
public class TextBuffer {

    private final StringBuilder text = new StringBuilder();

    public TextBuffer append(Object o) {
        text.append(o);
        return this;
    }

    public TextBuffer append(char c) {
        text.append(c);
        return this;
    }

    public TextBuffer append(int i) {
        text.append(i);
        return this;
    }

    public TextBuffer appendText(String s) {
        text.append(s);
        return this;
    }

    public TextBuffer appendChar(char c) {
        text.append(c);
        return this;
    }

    /** Appends c count times. */
    public TextBuffer appendRepeated(char c, int count) {
        for (int i = 0; i < count; i++)
            text.append(c);
        return this;
    }

    public TextBuffer appendChars(char c, int count) {
        return appendRepeated(c, count);
    }

    /** Appends s and ends the line. */
    public TextBuffer appendLine(String s) {
        text.append(s).append("\r\n");
        return this;
    }

    public void insertChar(int pos, char c) {
        text.insert(pos, c);
    }

    /** Inserts c count times at pos. */
    public void insertChars(int pos, char c, int count) {
        for (int i = 0; i < count; i++)
            text.insert(pos, c);
    }

    public char charAt(int i) {
        return text.charAt(i);
    }

    public int length() {
        return text.length();
    }

    public String toString() {
        return text.toString();
    }
}

package com.valsalia.global;

/**
 * Collects text a character or a string at a time and can be emptied for reuse.
 */
public class TextBuilder {
    private final StringBuilder text = new StringBuilder();

    public TextBuilder append(char c) {
        text.append(c);
        return this;
    }

    public TextBuilder appendText(String s) {
        text.append(s);
        return this;
    }

    public int length() {
        return text.length();
    }

    public void clear() {
        text.setLength(0);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}

package com.dorlafen.global;

/**
 * The text buffer that values, names and parameters are written into.
 */
public class CharBuilder implements CharSequence {
    private final StringBuilder chars;

    public CharBuilder() {
        chars = new StringBuilder();
    }

    public CharBuilder(int capacity) {
        chars = new StringBuilder(capacity);
    }

    /** Writes the name through the parameter setter, or as it is where there is none. */
    public static void write(ParamSetter setter, CharBuilder builder, String name) throws java.sql.SQLException {
        if (name == null)
            return;
        if (setter != null)
            setter.setParameter(builder, name);
        else
            builder.append(name);
    }

    public CharBuilder append(char c) {
        chars.append(c);
        return this;
    }

    public CharBuilder append(CharSequence s) {
        chars.append(s);
        return this;
    }

    public CharBuilder append(Object o) {
        chars.append(o);
        return this;
    }

    @Override
    public int length() {
        return chars.length();
    }

    public void setLength(int length) {
        chars.setLength(length);
    }

    @Override
    public char charAt(int index) {
        return chars.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return chars.subSequence(start, end);
    }

    @Override
    public String toString() {
        return chars.toString();
    }
}

package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Text being built: SQL tokens, XML and CSV output. Finished text goes to a {@link CharSink};
 * without one it stays in the buffer for the caller.
 */
public class TextBuffer implements java.io.Serializable {
    private final StringBuilder text;

    public TextBuffer() {
        text = new StringBuilder();
    }

    public TextBuffer(int capacity) {
        text = new StringBuilder(capacity);
    }

    public TextBuffer append(String s) {
        text.append(s);
        return this;
    }

    public TextBuffer append(char c) {
        text.append(c);
        return this;
    }

    public TextBuffer append(Object o) {
        text.append(o);
        return this;
    }

    public TextBuffer print(String s) {
        return append(s);
    }

    public TextBuffer printChar(char c) {
        return append(c);
    }

    public TextBuffer appendChar(char c) {
        return append(c);
    }

    public TextBuffer appendText(String s) {
        return append(s);
    }

    public TextBuffer appendChars(char[] c, int off, int len) {
        text.append(c, off, len);
        return this;
    }

    public TextBuffer insert(int pos, String s) {
        text.insert(pos, s);
        return this;
    }

    public TextBuffer insert(int pos, char c) {
        text.insert(pos, c);
        return this;
    }

    public int length() {
        return text.length();
    }

    public void setLength(int length) {
        text.setLength(length);
    }

    public void clear() {
        text.setLength(0);
    }

    public void reset() {
        text.setLength(0);
    }

    public char charAt(int i) {
        return text.charAt(i);
    }

    /** The text in the character set. */
    public byte[] encode(String charset) throws SQLException {
        return StringUtil.getBytes(text.toString(), charset);
    }

    public String toString() {
        return text.toString();
    }

    /** Ends a line of output: the sink's line break and indent, when the sink indents. */
    public static void newLine(CharSink sink, TextBuffer out, String indent) {
        if (sink != null && sink.isIndenting()) {
            out.append(sink.getLineSeparator());
            if (indent != null) {
                out.append(indent);
            }
        }
    }

    public static void writeLineEnd(CharSink sink, TextBuffer out, String indent) {
        newLine(sink, out, indent);
    }

    /** Hands the buffered text to the sink (it stays in the buffer when there is none). */
    public static void emit(CharSink sink, TextBuffer out, String charset) throws SQLException {
        if (sink != null) {
            sink.write(out.toString());
            out.clear();
        }
    }

    public static void writeTo(CharSink sink, TextBuffer out, String charset) throws SQLException {
        emit(sink, out, charset);
    }

    /** Ends a document: the header (an XML declaration) before it, then hands it on. */
    public static void complete(CharSink sink, TextBuffer out, String header) throws SQLException {
        if (header != null && header.length() > 0) {
            out.insert(0, header);
        }
        emit(sink, out, null);
    }
}

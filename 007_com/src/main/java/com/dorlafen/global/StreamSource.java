package com.dorlafen.global;

/** A value that is read from a stream and written out as text. */
public interface StreamSource {
    void writeTo(CharSink sink, TextBuffer out, String charset) throws java.sql.SQLException;
}

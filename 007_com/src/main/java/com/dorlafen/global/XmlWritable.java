package com.dorlafen.global;

import java.sql.SQLException;

/** Part of an XML document that writes itself. */
public interface XmlWritable {
    void write(CharSink context, TextBuffer out, String indent) throws SQLException;
}

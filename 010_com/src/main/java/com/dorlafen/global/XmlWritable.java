package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that writes itself as XML text, ending with LINEEND when one is given.
 */
public interface XmlWritable {
    void writeXml(OutputContext context, TextBuffer out, String lineEnd) throws SQLException;
}

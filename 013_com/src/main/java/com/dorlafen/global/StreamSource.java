package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that writes itself out as text, such as an XML document read from a stream.
 */
public interface StreamSource {
    void writeTo(Object context, ValueSink sink, String encoding) throws SQLException;
}

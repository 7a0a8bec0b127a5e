package com.valsalia.xml;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;

import java.sql.SQLException;

/** A node that writes itself as XML text: through the buffer out, flushed to context in the encoding or indent control given. */
interface QueryPrintable {
    void writeTo(WriteContext context, CharWriter out, String control) throws SQLException;
}

package com.valsalia.xml;

import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.global.XmlTextSink;
import com.valsalia.global.StatementHandler;
import com.valsalia.global.TextBuffer;

/**
 * The XML declaration of a document, written as &lt;?xml version="…" encoding="…"
 * standalone="yes|no"?&gt; with only the parts that are set. Written from the document nodes that
 * hold it and the parser and aggregate that fill it.
 */
public class XmlDeclaration implements StatementHandler, Serializable {

    public String version = "1.0";

    public String encoding;

    /** Null when the declaration doesn't say. */
    public Boolean standalone;

    public String toString() {
        TextBuffer sb = new TextBuffer();
        try {
            handle(null, sb, null);
        } catch (SQLException e) {
            throw new Error(e.getMessage());
        }
        return sb.toString();
    }

    public void handle(XmlTextSink out, TextBuffer sb, String charset) throws SQLException {
        sb.appendString("<?xml");
        if (version != null) {
            sb.appendString(" version=\"");
            sb.appendString(version);
            sb.appendChar('"');
        }
        if (encoding != null) {
            sb.appendString(" encoding=\"");
            sb.appendString(encoding);
            sb.appendChar('"');
        }
        if (standalone != null) {
            sb.appendString(" standalone=\"");
            sb.appendString(standalone.booleanValue() ? "yes" : "no");
            sb.appendChar('"');
        }
        sb.appendString("?>");
        XmlUtils.writeChildren(out, sb, charset);
    }
}

package com.valsalia.xml;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.CharWriter;
import java.sql.SQLException;

/**
 * XML declaration, e.g.
 * 
 * <pre>
 * &lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot; standalone=&quot;yes&quot;?&gt;
 * </pre>
 */
public class XmlDeclaration implements QueryPrintable {
    /**
     * The version written in the declaration, omitted when null.
     */
    String version = "1.0";

    /**
     * The encoding written in the declaration, omitted when null.
     */
    public String encoding = null;

    /**
     * The standalone flag written as yes or no, omitted when null.
     */
    public Boolean standalone = null;

    /**
     * Writes the declaration to the buffer and flushes it to the destination.
     */
    @Override
    public void writeTo(WriteContext dest,
                     CharWriter buffer, String encoding) throws SQLException {
        // Written in the order version, encoding, standalone, and each null field is omitted. The
        // encoding parameter sets the bytes of the flush, separate from the encoding field written
        // in the text.
        buffer.appendText("<?xml");
        if (version != null) {
            buffer.appendText(" version=\"");
            buffer.appendText(version);
            buffer.appendText("\"");
        }
        if (this.encoding != null) {
            buffer.appendText(" encoding=\"");
            buffer.appendText(this.encoding);
            buffer.appendText("\"");
        }
        if (standalone != null) {
            buffer.appendText(" standalone=\"");
            buffer.appendText(standalone.booleanValue() ? "yes" : "no");
            buffer.appendText("\"");
        }
        buffer.appendText("?>");

        // The flush writes the declaration together with any text already buffered ahead of it.
        XmlUtils.writeBuffer(dest, buffer, encoding);
    }
}

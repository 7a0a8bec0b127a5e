package com.valsalia.global;

import java.sql.SQLException;

/**
 * Where written XML text goes: after each complete node, the text gathered in the buffer is handed
 * on with the charset to encode it in, and the receiver empties the buffer. A null receiver keeps
 * the text in the buffer (toString writes that way). Written from XmlUtils.writeChildren, the
 * node writers' one call on it.
 */
public interface XmlTextSink {
    void handle(TextBuffer text, String charset) throws SQLException;
}

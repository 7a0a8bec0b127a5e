/*
 * Receives a block id, an XmlElement and a value through accept, which may throw SQLException.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public interface ValueCallback {

    public void accept(int blockId, XmlElement element, Object value) throws SQLException;
}

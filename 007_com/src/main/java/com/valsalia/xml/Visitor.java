/*
 * Callback taking an event code, a node and a context; returns a boolean result.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public interface Visitor {
   boolean handle(int event, XmlNode node, Object context) throws SQLException;
}

package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Takes the elements an XmlSearch visits; false stops the visit.
 */
public interface ElementListener {
    boolean onElement(int type, XmlElement e, Object context) throws SQLException;
}

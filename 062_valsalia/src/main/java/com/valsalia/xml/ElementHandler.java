package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Receives the child elements that XmlElement.collectMatches picks by name, with the caller's
 * state code and data (XlsxWorkbook reads shared string text this way).
 */
public interface ElementHandler {
    void readTextPart(int state, XmlElement elem, Object data) throws SQLException;
}

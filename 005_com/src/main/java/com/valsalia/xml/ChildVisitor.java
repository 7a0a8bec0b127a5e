package com.valsalia.xml;

import java.sql.SQLException;

/** What XmlElement.forEachChild calls for each child element whose name matches. */
public interface ChildVisitor {
    void visit(int index, XmlElement child, Object arg) throws SQLException;
}

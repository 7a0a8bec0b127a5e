package com.valsalia.xml;

import java.sql.SQLException;

/**
 * What a caller of XmlNodeHelper.setValue hands in to be shown each direct child of an element
 * whose local name matches (Element.traverseChildren), with the level and object it was given.
 */
public interface NodeVisitor {
    void visit(int level, Element node, Object userObj) throws SQLException;
}

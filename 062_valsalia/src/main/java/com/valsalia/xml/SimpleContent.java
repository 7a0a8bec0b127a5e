package com.valsalia.xml;

/**
 * The schema node of kind 14: the simple content of complex and simple type nodes. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class SimpleContent extends ParseNode {

    protected SimpleContent(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 14);
    }
}

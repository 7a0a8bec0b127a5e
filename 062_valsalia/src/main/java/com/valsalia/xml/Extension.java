package com.valsalia.xml;

/**
 * The schema node of kind 7: the extension child of a simple type node. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class Extension extends ParseNode {

    protected Extension(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 7);
    }
}

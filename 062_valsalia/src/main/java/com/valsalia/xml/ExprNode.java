package com.valsalia.xml;

/**
 * The schema node of kind 26: the restriction or body child of attribute, simple type and program nodes. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class ExprNode extends ParseNode {

    protected ExprNode(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 26);
    }
}

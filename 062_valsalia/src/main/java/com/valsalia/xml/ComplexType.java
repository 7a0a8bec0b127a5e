package com.valsalia.xml;

/**
 * The schema node of kind 10: the complex type child of an element declaration. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class ComplexType extends ParseNode {

    protected ComplexType(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 10);
    }
}

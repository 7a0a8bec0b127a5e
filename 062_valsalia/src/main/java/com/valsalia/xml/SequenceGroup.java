package com.valsalia.xml;

/**
 * The schema node of kind 29: the identity constraint child of an element declaration. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class SequenceGroup extends ParseNode {

    protected SequenceGroup(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 29);
    }
}

package com.valsalia.xml;

/**
 * The schema node of kind 18: the model group that attribute group, element and model group declarations hold. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class ModelGroup extends ParseNode {

    protected ModelGroup(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 18);
    }
}

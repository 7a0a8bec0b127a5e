package com.valsalia.xml;

/**
 * The schema node of kind 13: the choice particle of a content model. Written from the nodes that
 * take it as a child; it holds what every node holds.
 */
class ContentParticle extends ParseNode {

    protected ContentParticle(AttributeGroupDecl parent) throws SchemaException {
        super(parent, 13);
    }
}

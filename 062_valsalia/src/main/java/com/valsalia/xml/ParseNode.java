package com.valsalia.xml;

/**
 * A node of the parsed schema tree: its kind code and the declaration it belongs to. Written
 * from its subclasses, which check their children by kind and name them in their errors.
 */
abstract class ParseNode implements java.io.Serializable {

    protected final int kind;

    protected transient AttributeGroupDecl parentGroup;

    protected ParseNode(AttributeGroupDecl parentGroup, int kind) throws SchemaException {
        this.parentGroup = parentGroup;
        this.kind = kind;
    }

    /** The node as schema errors name it: its kind code. */
    protected String getNodeName() {
        return "node " + kind;
    }
}

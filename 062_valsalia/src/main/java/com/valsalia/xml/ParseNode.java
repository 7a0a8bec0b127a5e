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

    /** A name or value as the schema keeps it: one shared instance per text, null stays null. */
    protected String resolveName(String value) {
        return value == null ? null : value.intern();
    }

    /** An attribute value normalized as XML does: each tab, carriage return and line feed becomes a space. */
    protected String normalizeValue(String value) {
        return value == null ? null : value.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    /** A location as XML Schema reads an anyURI: outer white space dropped, inner runs made one space. */
    protected String normalizeLocation(String value) {
        return value == null ? null : value.trim().replaceAll("\\s+", " ");
    }
}

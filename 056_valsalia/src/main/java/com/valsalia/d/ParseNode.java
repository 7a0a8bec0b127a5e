package com.valsalia.d;

/**
 * A node of a parsed copybook that an item keeps (such as the identifier its count comes from).
 */
public class ParseNode {

    /** What the node names: for an OCCURS DEPENDING ON, the data name of the counter. */
    public Object operand;

    /** The kind of node, as the parser's reduction names it. */
    public int kind;

    /** A second operand, where the node has one. */
    public Object argument;

    public ParseNode() {
    }

    public ParseNode(int kind, Object operand, Object argument) {
        this.kind = kind;
        this.operand = operand;
        this.argument = argument;
    }
}

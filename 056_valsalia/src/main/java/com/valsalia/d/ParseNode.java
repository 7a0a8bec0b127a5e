package com.valsalia.d;

/**
 * A node of a parsed copybook that an item keeps (such as the identifier its count comes from).
 */
public class ParseNode {

    /** What the node names: for an OCCURS DEPENDING ON, the data name of the counter. */
    public Object operand;
}

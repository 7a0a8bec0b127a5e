package com.valsalia.d;

/**
 * A node of a parsed copybook that an item keeps (such as the identifier its value comes from).
 */
public class ParseNode {
}

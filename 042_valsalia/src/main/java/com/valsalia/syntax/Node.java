package com.valsalia.syntax;

/**
 * A node of the parsed statement: its kind (a SymbolID code) and its option value. Written from
 * its callers (ParamDescriptor reads both).
 */
public class Node {
	public int kind;
	public int option;
}

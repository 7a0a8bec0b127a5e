package com.valsalia.expr;

/**
 * A function call in a select list, known by its function's code (functionId), as
 * AbstractConnection looks at a trial SELECT's projection. Written from AbstractConnection.
 */
public class FunctionNode {
	public int functionId;
}

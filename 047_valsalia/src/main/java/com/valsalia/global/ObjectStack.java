package com.valsalia.global;

/**
 * A stack of objects (push, pop, isEmpty, get by index from the bottom), as SharedAccessDatabase walks
 * an index's column tree with it and the JSON parser actions read their symbols from it. The JDK's
 * Stack does the work. Written from those callers.
 */
public class ObjectStack extends java.util.Stack<Object> {
	private static final long serialVersionUID = 1L;
}

package com.valsalia.global;

/**
 * A value with named members that a variable may hold (a JSON object): the connection reads a
 * member of a variable's value by a dotted name (AbstractConnection's variables, through
 * Expressions.getAttribute) and sets one (StructFields.setField). Written from AbstractConnection.
 */
public interface ObjectValue {
	/** The member's value, or null; with ignoreCase the name's case is not compared. */
	Object lookup(String name, boolean ignoreCase);
}

package com.dorlafen.expr;

import com.dorlafen.access.ValueSource;

/**
 * A node of a statement's expressions: it gives its value by SQL type and charset and writes its
 * text; two nodes of the same text are equal.
 */
public interface Expression extends ValueSource {

	public StringBuffer appendTo(StringBuffer text);
}

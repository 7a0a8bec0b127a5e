package com.dorlafen.expr;

/**
 * A term of an SQL expression that can write itself back as SQL text.
 */
public interface Term {
    /** Appends the term's SQL text to buff and returns buff. */
    StringBuffer appendTo(StringBuffer buff);
}

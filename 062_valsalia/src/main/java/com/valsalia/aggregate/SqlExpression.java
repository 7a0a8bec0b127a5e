package com.valsalia.aggregate;

/**
 * A term of a statement that is told apart by its text (missing from the first commit, written
 * from BoundValue, which is one and compares two by it, and Converter.appendKey, which writes one
 * so): its key text.
 */
public interface SqlExpression {
    StringBuffer appendTo(StringBuffer buffer);
}

package com.valsalia.global;

/**
 * A part of a statement that writes itself back as SQL text, written from its implementations
 * (the expression operands and the cursor key values): appendTo appends the text and returns the
 * buffer.
 */
public interface SqlNode {

    StringBuffer appendTo(StringBuffer buffer);
}

package com.valsalia.global;

/**
 * Something that can say what it is, for a message or a statement's text.
 */
public interface Describable {
    String describe(String charset);
}

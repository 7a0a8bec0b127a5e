package com.valsalia.global;

/**
 * Marker of a text value whose toString is its text, as ValueConverter.toStr tests it, and which
 * PreparedStatementImpl (which named it TextValue) keeps as it is for a long text parameter.
 */
public interface TextBuffer {
}

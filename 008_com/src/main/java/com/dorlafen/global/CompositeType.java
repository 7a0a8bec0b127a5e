package com.dorlafen.global;

/**
 * A node of a document value (JSON or XML): its type code (nextByte), its content, and how it
 * matches another value.
 */
public interface CompositeType extends NextByteSource {
    Object getContent();

    boolean matches(Object other, boolean caseSensitive);
}

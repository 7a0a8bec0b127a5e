package com.dorlafen.global;

/**
 * A named node of a document value: a JSON member or an XML element or attribute.
 */
public interface TypeUtil {
    String getName();
}

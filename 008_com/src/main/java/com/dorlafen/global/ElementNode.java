package com.dorlafen.global;

/**
 * A document element: a named node whose attributes are written inside its start tag.
 */
public interface ElementNode extends TypeUtil {
    Object getAttributes();
}

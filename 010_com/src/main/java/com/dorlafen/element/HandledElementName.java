package com.dorlafen.element;

/**
 * Marks a column that stands only for a name handed on to another column, so that it equals no
 * other column and no name.
 */
public interface HandledElementName {
}

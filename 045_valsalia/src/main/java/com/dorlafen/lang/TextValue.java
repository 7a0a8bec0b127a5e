package com.dorlafen.lang;

/**
 * Marks a value that stands for text; writers store its toString().
 */
public interface TextValue {
}

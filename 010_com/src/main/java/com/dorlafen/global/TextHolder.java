package com.dorlafen.global;

/**
 * A value that stands for text and is stored as it is.
 */
public interface TextHolder {
}

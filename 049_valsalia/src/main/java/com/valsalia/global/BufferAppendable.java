package com.valsalia.global;

/**
 * Type of the records held as column numbers and values.
 */
public interface BufferAppendable {
}

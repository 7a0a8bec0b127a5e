package com.dorlafen.global;

/**
 * Writes its own text form into a buffer and hands the buffer back.
 */
public interface StringAppender {
    StringBuffer appendTo(StringBuffer buffer);
}

/*
 * Contract for writing content into a StringBuffer and returning a buffer.
 */
package com.dorlafen.global;

public interface BufferAppender {
    StringBuffer appendTo(StringBuffer buffer);
}

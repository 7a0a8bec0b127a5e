package com.dorlafen.global;

/**
 * An object that writes its text, which its hash is made of, into a buffer.
 */
public interface TextAppendable {
    StringBuffer appendTo(StringBuffer sb);
}

package com.valsalia.global;

/**
 * A value that writes its own SQL text.
 */
public interface SqlAppendable {
    StringBuffer appendTo(StringBuffer buffer);
}

package com.valsalia.global;

/**
 * An object that writes its name, as SQL text or as a cache key, into a buffer.
 */
public interface NameBuilder {
    StringBuffer appendTo(StringBuffer buffer);
}

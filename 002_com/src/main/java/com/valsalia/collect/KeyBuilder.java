package com.valsalia.collect;

/** A value that names its own cache key: it appends the key's text to a buffer. */
public interface KeyBuilder {
    StringBuffer appendTo(StringBuffer buffer);
}

package com.dorlafen.global;

/** Something that writes itself as SQL text. */
public interface SqlAppendable {
    StringBuffer appendTo(StringBuffer sql);
}

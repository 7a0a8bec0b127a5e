package com.valsalia.collect;

/** A value that stands for its text as it is: its toString is the text. */
public interface RawText {
}

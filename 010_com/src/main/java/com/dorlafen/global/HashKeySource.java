package com.dorlafen.global;

/**
 * An object that hashes by the text of its key, as appendKey writes it.
 */
public interface HashKeySource {
    StringBuffer appendKey(StringBuffer buffer);
}

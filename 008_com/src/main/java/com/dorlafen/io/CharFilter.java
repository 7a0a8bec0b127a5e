package com.dorlafen.io;

import java.sql.SQLException;

/**
 * Turns the bytes of a ParseBuffer into its chars: decodeChars decodes up to byteCount bytes from
 * byteOffset into at most charCapacity chars from charOffset, decodeUntilTag does the same without
 * an error and stops after the first '>'; the counts of chars per byte let the reader size its
 * buffers.
 */
public interface CharFilter {
    int getMinCharsPerByte();

    int getMaxCharsPerByte();

    void decodeChars(ParseBuffer buffer, int byteOffset, int byteCount, int charOffset, int charCapacity)
            throws SQLException;

    void decodeUntilTag(ParseBuffer buffer, int byteOffset, int byteCount, int charOffset, int charCapacity);
}

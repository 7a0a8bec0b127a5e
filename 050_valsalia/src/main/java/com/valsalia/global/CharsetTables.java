package com.valsalia.global;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * The byte-to-char and char-to-byte tables of the single-byte encodings of EncodingTable, built
 * from the Java runtime's charsets. A byte the encoding doesn't map gives U+FFFD; a char below 256
 * it can't write gives '?'.
 */
public final class CharsetTables {
    private CharsetTables() {
    }

    /** The char of each byte 0 to 255 in the encoding of row index. */
    public static char[] charTable(int index) {
        CharsetDecoder decoder = Charset.forName(EncodingTable.encodingName(index)).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        char[] table = new char[256];
        for (int b = 0; b < 256; b++) {
            try {
                CharBuffer out = decoder.reset().decode(ByteBuffer.wrap(new byte[]{(byte) b}));
                table[b] = out.length() > 0 ? out.charAt(0) : '\uFFFD';
            } catch (java.nio.charset.CharacterCodingException e) {
                table[b] = '\uFFFD';
            }
        }
        return table;
    }

    /** The byte of each char 0 to 255 in the encoding of row index. */
    public static byte[] byteTable(int index) {
        CharsetEncoder encoder = Charset.forName(EncodingTable.encodingName(index)).newEncoder();
        byte[] table = new byte[256];
        for (int c = 0; c < 256; c++) {
            try {
                ByteBuffer out = encoder.reset().encode(CharBuffer.wrap(new char[]{(char) c}));
                table[c] = out.remaining() > 0 ? out.get(0) : (byte) '?';
            } catch (java.nio.charset.CharacterCodingException e) {
                table[c] = (byte) '?';
            }
        }
        return table;
    }
}

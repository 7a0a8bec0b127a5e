package com.valsalia.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Byte remapping tables between the OEM (850) and ANSI (1252) code pages, 256 entries each: the
 * entry for a byte is the byte of the same character in the other code page, '?' where it has
 * none.
 */
final class ByteTables {
    /**
     * OEM 850 bytes to ANSI 1252 bytes.
     */
    static final byte[] ansiMap = table("IBM850", "windows-1252");

    /**
     * ANSI 1252 bytes to OEM 850 bytes.
     */
    static final byte[] oemMap = table("windows-1252", "IBM850");

    private ByteTables() {
    }

    private static byte[] table(String from, String to) {
        Charset source = Charset.forName(from);
        CharsetEncoder target = Charset.forName(to).newEncoder()
                .onUnmappableCharacter(CodingErrorAction.REPORT).onMalformedInput(CodingErrorAction.REPORT);
        byte[] map = new byte[256];
        for (int b = 0; b < 256; b++) {
            map[b] = (byte) '?';
            char c = new String(new byte[] {(byte) b}, source).charAt(0);
            try {
                ByteBuffer out = target.encode(CharBuffer.wrap(new char[] {c}));
                if (out.remaining() == 1)
                    map[b] = out.get();
            } catch (java.nio.charset.CharacterCodingException e) {
                // stays '?'
            }
        }
        return map;
    }
}

package com.dorlafen.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import org.junit.jupiter.api.Test;

class CharsetReaderTest {
    /** A strict XML reader in a charset that no table of the part knows decodes through the charset's own decoder. */
    @Test
    void strictReaderTakesCharactersAboveTheBasicPlane() throws Exception {
        String text = "<a>\uD83D\uDE00</a>";
        char[] got = new char[32];
        int n = new CharsetReader(store(text.getBytes(Charset.forName("GB18030"))), true, true, "GB18030").read(got, 0, got.length);
        assertEquals(text, new String(got, 0, n));
    }

    /** Strict UTF-16 readers, low byte first and high byte first, take a surrogate pair. */
    @Test
    void strictUtf16ReadersTakeCharactersAboveTheBasicPlane() throws Exception {
        String text = "<a>\uD83D\uDE00</a>";
        for (String charset : new String[] {"UTF-16LE", "UTF-16BE"}) {
            char[] got = new char[32];
            int n = new CharsetReader(store(text.getBytes(Charset.forName(charset))), true, true, charset).read(got, 0, got.length);
            assertEquals(text, new String(got, 0, n), charset);
        }
    }

    /** An EBCDIC document without a named charset is detected by its declaration, which stays in the text. */
    @Test
    void ebcdicDocumentKeepsItsDeclaration() throws Exception {
        String text = "<?xml version=\"1.0\"?><a/>";
        char[] got = new char[64];
        int n = new CharsetReader(store(text.getBytes(Charset.forName("Cp037"))), false, true, null).read(got, 0, got.length);
        assertEquals(text, new String(got, 0, n));
    }

    private static ByteStore store(byte[] bytes) {
        return new ByteStore() {
            public int readAt(long position, byte[] buffer) {
                return writeAt(position, buffer, 0, buffer.length);
            }

            public int writeAt(long position, byte[] buffer, int offset, int capacity) {
                if (position >= bytes.length) {
                    return -1;
                }
                int n = Math.min(capacity, bytes.length - (int) position);
                System.arraycopy(bytes, (int) position, buffer, offset, n);
                return n;
            }

            public void close() {
            }
        };
    }
}

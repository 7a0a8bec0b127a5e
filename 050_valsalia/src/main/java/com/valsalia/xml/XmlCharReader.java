package com.valsalia.xml;

import com.valsalia.global.CharsetTables;

/**
 * Decodes single-byte input through a character table; control characters other than
 * tab, line feed and carriage return are treated as illegal XML characters.
 */
public final class XmlCharReader implements CharDecoder {

    private char[] charTable;
    private byte[] byteTable;

    public XmlCharReader(int bufferSize) {

        this.charTable = CharsetTables.charTable(bufferSize);

        this.byteTable = CharsetTables.byteTable(bufferSize);
    }

    /**
     * Reads character stream with illegal character checking.
     *
     * @throws XmlException
     *         Throws immediately when met an illegal character.
     */
    @Override
    public void decodeStrict(byte[] byteBuffer, int offset, int length, char[] charBuffer, int start, int end, int[] counts) throws XmlException {

        // Stops when length bytes are read or end chars are written from start. counts[0] receives
        // the bytes consumed and counts[1] the chars written, so counts needs two slots.
        int L = length, C = end;

        char c;

        int i, j, x;

        x = ' ';

        byte b;

        for (i = 0, j = 0; i < L && j < C; i++) {

            b = byteBuffer[offset + i];

            c = charTable[b & 0xff];

            // Any table result at or above space passes unchecked; only those below it are
            // examined.
            if (c >= x) {

                charBuffer[start + j++] = c;

                continue;
            }

            switch (c) {

                case '\t':
                case '\n':
                case '\r':

                    charBuffer[start + j++] = c;

                    break;

                default:

                    // counts is not updated when this throws.
                    throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x" + Integer.toHexString(c));

            }
        }

        counts[0] = i;

        counts[1] = j;
    }

    /**
     * Reads character stream, but stops after a '&gt;' or immediately when met an illegal character.
     */
    @Override
    public void decodeLenient(byte[] b, int offset, int length, char[] cbuf, int start, int end, int[] counts) {

        int L = length, C = end;

        char c;

        int i, j, x;

        x = ' ';

        byte b0;

        for (i = 0, j = 0; i < L && j < C; i++) {

            b0 = b[offset + i];

            c = charTable[b0 & 0xff];

            if (c >= x) {

                cbuf[start + j++] = c;

                // The '>' is kept in the output. The extra i++ counts its byte as consumed,
                // because break skips the loop increment.
                if (c == '>') {
                    i++;
                    break;
                } else {
                    continue;
                }
            }

            switch (c) {

                case '\t':
                case '\n':
                case '\r':

                    cbuf[start + j++] = c;

                    break;

                default:
                    // i is not advanced, so the offending byte is left unconsumed.
                    counts[0] = i;
                    counts[1] = j;
                    return;
            }
        }

        counts[0] = i;
        counts[1] = j;

    }

    @Override
    public int getMaxBytesPerChar() {
        // One byte always maps to one char through the table.
        return 1;
    }

    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }

}

/*
 * Parses and rewrites an external sheet record whose layout is picked by the write context. In
 * BIFF8 it is a two-byte count followed by six-byte triples; otherwise it is a length byte, an
 * optional marker byte 3 and encoded text. insertShift and removeShift keep the tab indexes inside
 * the triples in step when a tab is added or dropped. serialize picks the layout again from its
 * own context, so it should match the one used when parsing.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

/**
 * External sheet references: in BIFF8 a list of (sheet, first tab, last tab) index triples,
 * otherwise an encoded name.
 */

class ExternSheetRecord extends StringRecordBase {
    /**
     * Set when the second byte is 3; it moves the text offset from 1 to 2 and is written back as
     * that byte.
     */
    private boolean wideFlag;
    private String text;
    /**
     * One row per reference holding sheet, first tab and last tab; left null outside BIFF8 or when
     * the data is too short.
     */
    private int[][] refs;

    /**
     * Shifts the tab indexes at or after the given one up by one.
     */
    protected void insertShift(int shift) {
        // Example: with shift 2, tabs 1..3 become 1..4 and tabs 2..2 become 3..3.
        for (int i = 0; i < refs.length; i++) {
            if (refs[i][1] >= shift)
                refs[i][1]++;
            if (refs[i][2] >= shift)
                refs[i][2]++;
        }
    }

    /**
     * Clears references to the removed tab and shifts later tab indexes down by one.
     */
    protected void removeShift(int shift) {
        // Example: removing tab 2 turns 1..3 into 1..2; a bound equal to the removed tab is set to
        // 0 and is not shifted further.
        for (int i = 0; i < refs.length; i++) {
            if (refs[i][1] == shift)
                refs[i][1] = 0;
            if (refs[i][2] == shift)
                refs[i][2] = 0;
            if (refs[i][1] > shift)
                refs[i][1]--;
            if (refs[i][2] > shift)
                refs[i][2]--;
        }
    }

    protected ExternSheetRecord(int type, SerialBuffer data, WriteContext context) {
        super(type);

        if (context.isBiff8()) {
            int refCount = data.getUnsignedLittleEndian(0, 2);
            // When the count claims more triples than the bytes hold, refs stays null, getCount
            // returns 0 and serialize writes only a zero count.
            if (data.size() < 2 + refCount * 6)
                return;
            refs = new int[refCount][3];
            int p = 2;
            for (int refIndex = 0; refIndex < refCount; refIndex++) {
                refs[refIndex][0] = data.getUnsignedLittleEndian(p, 2);
                p += 2;
                refs[refIndex][1] = data.getUnsignedLittleEndian(p, 2);
                p += 2;
                refs[refIndex][2] = data.getUnsignedLittleEndian(p, 2);
                p += 2;
            }
        } else {
            // The first byte gives the text length handed to the decoder.
            int length = data.byteAt(0);
            wideFlag = (data.byteAt(1) == 3);
            int offset = wideFlag ? 2 : 1;
            text = ByteEncoder.decodeString(data.getBuffer(), offset, length, context.getCharset());
        }

    }

    protected int getCount() {
        return refs != null ? refs.length : 0;
    }

    protected int getSheet(int index) {
        return refs[index][0];
    }

    protected int getFirstTab(int index) {
        return refs[index][1];
    }

    protected int getLastTab(int index) {
        return refs[index][2];
    }

    protected byte[] serialize(WriteContext context) {
        SerialBuffer data = new SerialBuffer(100);
        if (context.isBiff8()) {
            int count = getCount();
            data.appendShortLittleEndian(count);
            for (int i = 0; i < count; i++) {
                data.appendShortLittleEndian(refs[i][0]);
                data.appendShortLittleEndian(refs[i][1]);
                data.appendShortLittleEndian(refs[i][2]);
            }
        } else {
            data.setPosition(1);
            if (wideFlag) {
                data.writeRawByte((byte) 3);
            }
            data.write(ByteEncoder.encodeString(text, context.getCharset()));
            // The length byte is patched last, once the encoded size is known: the bytes written
            // minus the one or two header bytes.
            data.putByte(0, (byte) (data.size() - (wideFlag ? 2 : 1)));
        }
        return data.toByteArray();
    }
}

/*
 * Keeps a table of unique strings plus a count of all uses. It parses the table from a record body
 * and its continuation arrays, or writes it out split into continuation records followed by an
 * ExtSst index. Parsing walks data with a shared position cursor. ensureData and readString
 * replace data with continuation arrays as bytes run out, so the cursor and the array must always
 * change together.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.util.ByteArrayList;

import java.sql.SQLException;

class SharedStringTable extends AbstractDataRecord {
    private int stringCount;
    private RecordList table;
    byte[] data;
    int position;
    ByteArrayList continuation;

    private static int maxRecordSize = 8216;

    protected String getString(int index) {
        return (String) table.getItem(index);
    }
    protected int findString(String string) {
        return table.indexOfItem(string);
    }
    /**
     * Returns the existing index for a duplicate but still increments stringCount, so stringCount
     * counts uses and the table counts unique strings. Adding "a", "b", "a" returns 0, 1, 0, with
     * stringCount 3 and 2 items.
     */
    protected int addString(String string) {
        int index = table.indexOfItem(string);
        if (index < 0) {
            index = table.itemCount();
            table.addItem((Object) string);
        }
        stringCount++;
        return index;
    }

    protected SharedStringTable() {
        super(252);
        table = new RecordList();
        stringCount = 0;
    }
    private static final int HEADER_SIZE = 8;
    protected SharedStringTable(int recordType, byte[] data, ByteArrayList continuation) throws SQLException {
        super(recordType);
        // The total use count sits at offset 0 and the unique count at offset 4; only the unique
        // count drives parsing.
        stringCount = ByteUtil.getInt(data, 0, 4);
        int actualCount = ByteUtil.getInt(data, 4, 4);
        table = new RecordList(actualCount);
        this.data = data;
        position = HEADER_SIZE;
        this.continuation = continuation;
        readStrings(actualCount);
    }

    /**
     * If fewer than more bytes remain, leftover bytes move into a new array, whole continuation
     * arrays are appended and removed until enough are present, and position resets to 0. Throws
     * SQLException 139264 if the bytes are still short.
     */
    private void ensureData(int more) throws SQLException {
        if (position + more > data.length) {
            ByteArrayBuilder builder = new ByteArrayBuilder(1024);
            builder.write(data, position, data.length - position);
            position = 0;
            while (more > builder.length() && continuation.count() > 0) {
                builder.write(continuation.getArray(0));
                continuation.removeArray(0);
            }
            data = builder.getBytes();
        }
        if (position + more > data.length) {
            throw SQLState.SQLException("Failed to find enough data for SST record.", 139264);
        }
    }
    /**
     * Reads until the buffer holds totalCharacters, so it must not be called with 0. Option bit 0
     * selects 2-byte characters; otherwise each byte is one Latin-1 character. When data ends
     * mid-string, the next continuation array is taken and its first byte is a fresh options byte,
     * so the width can change between parts.
     */
    private void readString(StringBuffer buffer, byte options, int totalCharacters) throws SQLException {
        while (position < data.length) {
            if ((options & 1) != 0) {
                try {
                    buffer.append((char)(ByteUtil.getInt(data, position, 2)));
                    position += 2;
                } catch (ArrayIndexOutOfBoundsException e)
                {
                    throw SQLState.SQLException("Failed to read enough data for string value in SST record.", 139264);
                }
            } else {
                buffer.append((char)(data[position] & 0xff));
                position++;
            }
            if (buffer.length() == totalCharacters) {
                return;
            }
        }
        if (continuation.count() > 0) {
            data = continuation.getArray(0);
            byte newOptions = data[0];
            position = 1;
            continuation.removeArray(0);
            readString(buffer, newOptions, totalCharacters);
            return;
        }
        throw SQLState.SQLException("Failed to read enough data for string value in SST record.", 139264);
    }
    private void readStrings(int actualCount) throws SQLException {
        StringBuffer buffer = new StringBuffer(128);
        // Each entry is a 2-byte character count and an options byte, then a 2-byte run count if
        // bit 8 is set and a 4-byte extra size if bit 4 is set. The characters follow, then 4
        // bytes per run and the extra data, which are skipped; e.g. 3 runs skip 12 bytes.
        for (int i = 0; i < actualCount; i++) {
            ensureData(3);
            int totalCharacters = ByteUtil.getInt(data, position, 2);
            position += 2;
            byte options = data[position];
            position++;
            int richStringCount = 0;
            if ((options & 8) != 0) {
                ensureData(2);
                richStringCount = ByteUtil.getInt(data, position, 2);
                position += 2;
            }

            int extendedDataBytes = 0;
            if ((options & 4) != 0) {
                ensureData(4);
                extendedDataBytes = ByteUtil.getInt(data, position, 4);
                position += 4;
            }

            if (totalCharacters > 0) {
                buffer.setLength(0);
                readString(buffer, options, totalCharacters);
                table.addItem((Object) buffer.toString());
            } else {
                table.addItem((Object) "");
            }

            if (richStringCount > 0) {
                ensureData(richStringCount * 4);
                position += richStringCount * 4;
            }

            if (extendedDataBytes > 0) {
                ensureData(extendedDataBytes);
                position += extendedDataBytes;
            }
        }
    }

    /**
     * Each record starts with a header of type then length 8224, and body length is capped at 8224
     * (8228 with the header). Lengths are patched once known; each string's offsets go to
     * extSst.
     */
    protected final void writeBody(ByteArrayBuilder builder, BiffContext context) {
        int recordStart = 0;
        builder.length();
        // recordStart is an absolute offset into builder, which may already hold data; every
        // record length below is measured from it.
        recordStart = builder.length();
        builder.appendShort(252);
        builder.appendShort(8224);

        builder.appendInt(stringCount);
        builder.appendInt(table.itemCount());

        ExtSstRecord extSst = new ExtSstRecord();
        for (int index = 0; index < table.itemCount(); index++) {
            extSst.addEntry(index, builder.length(), builder.length() - recordStart);
            int position = builder.length();
            String string = (String) table.getItem(index);
            builder.appendShort(string.length());
            BiffStrings.writeString(builder, string);
            // record too long: close it and carry the rest over in CONTINUE records
            if (builder.length() - recordStart > 8228) {
                // Counts the 2-byte length and the options byte plus one character: 4 for 1-byte
                // text, 5 otherwise.
                int optionsSize = 1 + 2;
                byte options = builder.getByte(position+2);
                if (options == 0) {
                    optionsSize++;
                }
                else {
                    optionsSize += 2;
                }
                int position2 = 0;
                // If even the length, options and first character don't fit, position2 stays 0 and
                // the whole string moves to the next record. Otherwise the record is filled,
                // trimmed by one byte for 16-bit text so no character is split. For example, 8200
                // bytes used gives position2 28, trimmed to 27, carrying 12 characters.
                if (position - recordStart + optionsSize > 8228) {
                    position2 = 0;
                }
                else {
                    position2 = 8228 - (position - recordStart);
                    if (options == 1) {
                        if ( (position2 - optionsSize) % 2 != 0) {
                            position2--;
                        }
                    }
                }
                builder.setShort(recordStart+2, position + position2 - recordStart - 4);
                recordStart = position + position2 ;
                if (position2 != 0) {
                    builder.insertByte(recordStart, options);
                }
                else { //右边的内容全部在下一行
                    extSst.addEntry(index, recordStart + 4, 4);
                }
                // Both shorts go in at the same offset, so 60 ends up first: type 60, then
                // placeholder length 8224.
                builder.insertShort(recordStart, 8224);
                builder.insertShort(recordStart, 60);
                // Remaining overflow is cut into full 8228-byte records, each repeating the
                // options byte. For 16-bit text 8228 becomes 8227, leaving 8222 character bytes
                // after the header and options.
                while (builder.length() - recordStart > 8228) {
                    position2 = 8228;
                    if (options == 1) {
                        if ( (position2 - optionsSize) % 2 != 0) {
                            position2--;
                        }
                    }
                    builder.setShort(recordStart + 2, position2 - 4);
                    recordStart += position2;
                    builder.insertByte(recordStart, options);
                    builder.insertShort(recordStart, 8224);
                    builder.insertShort(recordStart, 60);
                }
            }
        }
        // Patches the real length of the last open record.
        if (builder.length() > recordStart) {
            builder.setShort(recordStart + 2, builder.length() - recordStart - 4);
        }

        extSst.writeRecord(builder, context);
    }
}

/*
 * Keeps a list of distinct strings and a reference count, read from a string-table body and the
 * continuation records after it, and writes them back as one record split into CONTINUE records.
 * Reading moves a cursor (data, position) through the body and then through the continuation list,
 * removing each continuation as it is taken, so the list passed in is consumed. Writing appends
 * records to a shared buffer, followed by an offsets record built alongside.
 */
package com.valsalia.sql.excel;

import java.util.List;
import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SharedStringTable extends RecordBody {

    private int refCount;
    private ObjectList strings;
    byte[] data;
    int position;
    List<byte[]> continuation;
    private static int sstLimit = 8216;

    protected String getString(int idx) {
        return (String)strings.get(idx);
    }

    protected int indexOf(String string) {
        return strings.indexOf(string);
    }

    /**
     * A string already present keeps its index, but refCount grows on every call: adding "a", "b",
     * "a" returns 0, 1, 0 and leaves two strings with refCount 3.
     */
    protected int addString(String string) {
        int idx = strings.indexOf(string);
        if (idx < 0) {
            idx = strings.size();
            strings.add(string);
        }
        ++refCount;
        return idx;
    }

    protected SharedStringTable() {
        super(252);
        this.strings = new ObjectList();
        refCount = 0;
    }

    protected SharedStringTable(int type, byte[] data, List<byte[]> continuation) throws SQLException {
        super(type);
        // The body starts with the 4-byte reference count and the 4-byte string count, so the
        // strings begin at offset 8.
        this.refCount = LittleEndian.read(data, 0, 4);
        int count = LittleEndian.read(data, 4, 4);
        this.strings = new ObjectList(initialCapacity(count, data, continuation));
        this.data = data;
        this.position = 8;
        this.continuation = continuation;
        this.readStrings(count);
    }

    // every string takes at least a 3-byte header, so the record bytes bound the number of strings
    private static int initialCapacity(int count, byte[] data, List<byte[]> continuation) {
        if (count <= 0) {
            return 0;
        }
        // For example, a count of 1,000,000 with a 20-byte body and no continuations gives 12 / 3
        // = 4 slots.
        long available = data.length - 8;
        if (continuation != null) {
            for (int i = 0; i < continuation.size(); ++i) {
                available += continuation.get(i).length;
            }
        }
        long max = Math.max(0L, available / 3);
        return (int) Math.min((long) count, max);
    }

    /**
     * When fewer than the needed bytes remain, the unread tail is copied into a fresh array and
     * whole continuation records are appended, front first, until there are enough; position
     * restarts at 0. With 1 byte left, 3 needed and a 50-byte continuation, data becomes 51 bytes.
     */
    private void ensureData(int needed) throws SQLException {
        if (this.position + needed > this.data.length) {
            ByteArrayBuffer merged = new ByteArrayBuffer(1024);
            merged.write(this.data, this.position, this.data.length - this.position);
            this.position = 0;

            while (needed > merged.size() && this.continuation.size() > 0) {
                merged.write(this.continuation.get(0));
                this.continuation.remove(0);
            }

            this.data = merged.toByteArray();
        }

        if (this.position + needed > this.data.length) {
            throw SQLState.SQLException("Failed to find enough data for SST record.", 139264);
        }
    }

    /**
     * Flag bit 0 selects 2-byte little-endian characters; otherwise each byte is widened without
     * sign. Reading stops as soon as the builder holds length characters, so the caller must clear
     * the builder first.
     */
    private void readChars(StringBuilder builder, byte flags, int length) throws SQLException {
        while (this.position < this.data.length) {
            if ((flags & 1) != 0) {
                try {
                    builder.append((char)LittleEndian.read(this.data, this.position, 2));
                    this.position += 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw SQLState.SQLException("Failed to read enough data for string value in SST record.", 139264);
                }
            } else {
                builder.append((char)(this.data[this.position] & 255));
                this.position += 1;
            }

            if (builder.length() == length) {
                return;
            }
        }

        // the string goes on in the next continuation record, which starts with its own flag byte
        if (this.continuation.size() > 0) {
            this.data = this.continuation.get(0);
            flags = this.data[0];
            this.position = 1;
            this.continuation.remove(0);
            this.readChars(builder, flags, length);
        } else {
            throw SQLState.SQLException("Failed to read enough data for string value in SST record.", 139264);
        }
    }

    /**
     * After the characters, any formatting runs and extension bytes are skipped; 3 runs, for
     * example, skip 12 bytes. A zero character count still adds an empty string, so the indexes
     * stay aligned.
     */
    private void readStrings(int count) throws SQLException {
        StringBuilder builder = new StringBuilder(128);

        for (int index = 0; index < count; ++index) {
            this.ensureData(3);
            int charCount = LittleEndian.read(this.data, this.position, 2);
            this.position += 2;
            byte flags = this.data[this.position];
            this.position += 1;
            // flag bit 3: a count of 4-byte formatting runs follows
            int runCount = 0;
            if ((flags & 8) != 0) {
                this.ensureData(2);
                runCount = LittleEndian.read(this.data, this.position, 2);
                this.position += 2;
            }

            // flag bit 2: the size of an extension block follows
            int extSize = 0;
            if ((flags & 4) != 0) {
                this.ensureData(4);
                extSize = LittleEndian.read(this.data, this.position, 4);
                this.position += 4;
            }

            if (charCount > 0) {
                builder.setLength(0);
                this.readChars(builder, flags, charCount);
                this.strings.add(builder.toString());
            } else {
                this.strings.add("");
            }

            if (runCount > 0) {
                this.ensureData(4 * runCount);
                this.position += 4 * runCount;
            }

            if (extSize > 0) {
                this.ensureData(extSize);
                this.position += extSize;
            }
        }

    }

    /**
     * The header is written with a placeholder length of 8224 and patched once the record's real
     * end is known; 8228 is that length plus the 4-byte header. Each string's offsets entry holds
     * its absolute position and its offset inside the current record.
     */
    protected final void fillBody(ByteArrayBuffer buffer, BiffWorkbook workbook) {
        buffer.size();
        int recordStart = buffer.size();
        buffer.writeShort(252);
        buffer.writeShort(8224);
        buffer.writeInt(this.refCount);
        buffer.writeInt(this.strings.size());
        RowOffsetRecord offsets = new RowOffsetRecord();

        for (int index = 0; index < this.strings.size(); ++index) {
            offsets.addEntry(index, buffer.size(), buffer.size() - recordStart);
            int stringStart = buffer.size();
            String text = (String)this.strings.get(index);
            buffer.writeShort(text.length());
            ExcelStrings.writeString(buffer, text);
            // a record larger than 8228 bytes is split into CONTINUE records (type 60)
            if (buffer.size() - recordStart > 8228) {
                // headerSize ends at 4 when the flag byte is 0 and 5 otherwise, and is used to
                // keep splits on a 2-byte character boundary when the flag is 1.
                int headerSize = 3;
                byte unicodeFlag = buffer.getByte(stringStart + 2);
                if (unicodeFlag == 0) {
                    ++headerSize;
                } else {
                    headerSize += 2;
                }

                int splitOffset;
                // If the string's header would not fit, the whole string moves to the next
                // CONTINUE record and its offset entry is recorded again, after that record's
                // 4-byte header.
                if (stringStart - recordStart + headerSize > 8228) {
                    splitOffset = 0;
                } else {
                    // With flag 1 and a string starting 8200 bytes into the record, splitOffset is
                    // 28; since 28 - 5 is odd, it drops to 27.
                    splitOffset = 8228 - (stringStart - recordStart);
                    if (unicodeFlag == 1 && (splitOffset - headerSize) % 2 != 0) {
                        --splitOffset;
                    }
                }

                // The closing record's length excludes its 4-byte header; in that example it
                // becomes 8200 + 27 - 4 = 8223.
                buffer.setShort(recordStart + 2, stringStart + splitOffset - recordStart - 4);
                recordStart = stringStart + splitOffset;
                if (splitOffset != 0) {
                    // A string that is split goes on with its flag byte repeated, which readChars
                    // expects at the start of each continuation.
                    buffer.insertByte(recordStart, unicodeFlag);
                } else {
                    offsets.addEntry(index, recordStart + 4, 4);
                }

                // Both shorts are inserted at the same spot, so inserting 8224 first and 60 second
                // leaves the type ahead of the length.
                buffer.insertShort(recordStart, 8224);
                buffer.insertShort(recordStart, 60);

                // Each further chunk of 8228 bytes, one less when needed for 2-byte alignment,
                // closes a CONTINUE record and starts the next one with the flag byte and a
                // header.
                while (buffer.size() - recordStart > 8228) {
                    int chunk = 8228;
                    if (unicodeFlag == 1 && (chunk - headerSize) % 2 != 0) {
                        --chunk;
                    }

                    buffer.setShort(recordStart + 2, chunk - 4);
                    recordStart += chunk;
                    buffer.insertByte(recordStart, unicodeFlag);
                    buffer.insertShort(recordStart, 8224);
                    buffer.insertShort(recordStart, 60);
                }
            }
        }

        // Patches the last record's length, which is the first record's if no split happened.
        if (buffer.size() > recordStart) {
            buffer.setShort(recordStart + 2, buffer.size() - recordStart - 4);
        }

        offsets.writeTo(buffer, workbook);
    }
}

/*
 * Holds a list of ObjectRecord entries that lie back to back in one payload. Each entry's
 * startOffset is 4 plus the sizes of the entries before it. findEntry and findEntryByKey look up
 * container entries by a BlankKey's position or id. serialize recomputes every startOffset from
 * where the entry actually lands.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

class EntryListRecord extends WritableRecord {

    /**
     * Added to an entry's offset in findEntry when comparing against a key's position.
     */
    protected int baseOffset;
    private ObjectList entries = new ObjectList();

    protected int getEntryCount() {
        return this.entries.size();
    }

    protected ObjectRecord getEntry(int index) {
        return (ObjectRecord) this.entries.get(index);
    }

    protected void addEntry(ObjectRecord entry) {
        if (this.entries == null) {
            this.entries = new ObjectList();
        }
        int offset;
        if (this.entries.size() == 0) {
            // The first entry starts at 4, past the 2-byte type and 2-byte length that writeTo
            // puts in front. With sizes 10 and 6, the offsets are 4 and 14.
            offset = 4;
        } else {
            ObjectRecord last = this.getEntry(this.entries.size() - 1);
            offset = last.startOffset + last.getSize();
        }
        entry.startOffset = offset;
        this.entries.add(entry);
    }

    protected EntryListRecord(int recordType, ByteArrayBuffer arr) throws SQLException {
        super(recordType);
        // Each parsed entry advances the offset by its own size, so the entries must tile the
        // payload exactly.
        for (int offset = 0; offset < arr.size(); ) {
            ObjectRecord entry = new ObjectRecord(arr, offset);
            this.addEntry(entry);
            offset += entry.getSize();
        }
    }

    protected EntryListRecord() {
        super(0xec);
    }

    protected ObjectRecord findEntry(BlankKey key) throws SQLException {
        if (key != null) {
            for (int i = 0; i < this.getEntryCount(); i++) {
                ObjectRecord entry = this.getEntry(i);
                if (entry.isContainer()) {
                    // A container matches when the key's position equals the end of its data
                    // (baseOffset + startOffset + dataLength), or when its first value is a
                    // BlankKey with the same id.
                    if (key.position == this.baseOffset + entry.startOffset + entry.dataLength || (entry.values != null && key.id == ((BlankKey) entry.values[0]).id)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    protected ObjectRecord findEntryByKey(int id) throws SQLException {
        for (int i = 0; i < this.getEntryCount(); i++) {
            ObjectRecord entry = this.getEntry(i);
            if (entry.isContainer()) {
                if (entry.values != null) {
                    if (id == ((BlankKey) entry.values[0]).id) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    protected byte[] serialize(BiffWorkbook ctx) {
        ByteArrayBuffer arr = new ByteArrayBuffer(256);
        for (int i = 0; i < this.getEntryCount(); i++) {
            ObjectRecord entry = this.getEntry(i);
            // The offsets are reset from the real write position, so they stay correct after any
            // entry changed size.
            entry.startOffset = 4 + arr.size();
            entry.write(arr);
        }
        return arr.toByteArray();
    }

}

/*
 * Decodes and encodes six-byte entries, each made of a type byte, a 3-byte offset in 256-byte
 * units and a length whose unit depends on the type, and keeps them in an ObjectList. readEntries
 * walks consecutive six-byte slots of a buffer. writeEntries writes part of a list back into the
 * same layout, starting at a given list position.
 */
package com.valsalia.sql.paradox;

import com.valsalia.data.ByteCodec;
import com.valsalia.global.ObjectList;

class BlobEntry {

    final static byte TYPE_03 = 3;

    final static byte TYPE_02 = 2;

    byte type;

    long offset;

    long length;

    private static void readEntry(ObjectList list, byte[] buffer,
            int offset) {
        if (buffer[offset] == TYPE_03 || buffer[offset] == TYPE_02) {
            BlobEntry entry = new BlobEntry();
            entry.type = buffer[offset];
            // The offset is stored in 256-byte units, so a stored 16 becomes 16 * 256 = 4096.
            entry.offset = ByteCodec.readInt(buffer, offset + 1, 3) * 256;
            // Type 3 lengths use two bytes in 4096-byte units. Type 2 lengths use one byte in
            // 16-byte units, so a stored 3 means 48.
            if (buffer[offset] == TYPE_03)
                entry.length = ByteCodec.readInt(
                        buffer, offset + 4, 2) * 4096;
            else
                entry.length = ByteCodec.readInt(
                        buffer, offset + 4, 1) * 16;

            // Entries of other types and zero-length entries are skipped, so the list may gain
            // fewer than count entries.
            if (entry.length > 0)
                list.add(entry);
        }
    }

    static void readEntries(int count, ObjectList list,
            byte[] buffer, int offset) {
        for (int i = 0; i < count; i++) {
            readEntry(list, buffer, offset);
            offset += 6;
        }
    }

    static int writeEntries(int count, byte[] buffer, int offset,
            ObjectList entries, int listOffset) {
        // Clamps count to the entries left after listOffset, and the return value reports how many
        // were written.
        if (entries.size() - listOffset < count)
            count = entries.size() - listOffset;

        for (int i = listOffset; i < listOffset + count; i++) {
            BlobEntry entry = (BlobEntry) entries.get(i);
            buffer[offset] = entry.type;
            ByteCodec.write(entry.offset / 256, buffer, offset + 1, 3);
            if (buffer[offset] == TYPE_03)
                ByteCodec.write(entry.length / 4096, buffer, offset + 4, 2);
            else
                ByteCodec.write(entry.length / 16, buffer, offset + 4, 1);

            offset += 6;
        }
        return count;
    }
}

/*
 * Converts between BlobRef objects and 6-byte block-header entries. Each entry holds a type byte
 * (3 or 2) and a 3-byte offset in 256-byte units. The size is stored in 4096-byte units (2 bytes)
 * for type 3, or in 16-byte units (1 byte) for type 2.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.Bytes;
import com.valsalia.global.ObjectVector;

class BlobRef {
    static final byte TYPE_3 = 3;
    static final byte TYPE_2 = 2;
    byte type;
    long offset;
    long size;

    private static void readEntry(ObjectVector refs, byte[] blockHeader, int p) {
        // Entries of any other type, and entries whose size is zero, are skipped, so the list may
        // gain fewer than nEntry refs.
        if (blockHeader[p] == 3 || blockHeader[p] == 2) {
            BlobRef r = new BlobRef();
            r.type = blockHeader[p];
            r.offset = Bytes.toInt(blockHeader, p + 1, 3) * 256;
            if (blockHeader[p] == 3) {
                r.size = 4096L * (long)Bytes.toInt(blockHeader, p + 4, 2);
            } else {
                r.size = 16L * (long)Bytes.toInt(blockHeader, p + 4, 1);
            }
            if (r.size > 0L) {
                refs.add(r);
            }
        }
    }

    static void readEntries(int nEntry, ObjectVector refs, byte[] blockHeader, int p) {
        for (int i = 0; i < nEntry; ++i) {
            BlobRef.readEntry(refs, blockHeader, p);
            p += 6;
        }
    }

    static int writeEntries(int nEntry, byte[] blockHeader, int p, ObjectVector refs, int i) {
        // At most the refs left from index i are written, and the count actually written is
        // returned: 4 refs with i = 2 and nEntry 5 write 2.
        if (refs.size() - i < nEntry) {
            nEntry = refs.size() - i;
        }
        int j = i;
        while (j < i + nEntry) {
            BlobRef r = (BlobRef)refs.get(j);
            blockHeader[p] = r.type;
            Bytes.store(r.offset / 256L, blockHeader, p + 1, 3);
            if (blockHeader[p] == 3) {
                Bytes.store(r.size / 4096L, blockHeader, p + 4, 2);
            } else {
                Bytes.store(r.size / 16L, blockHeader, p + 4, 1);
            }
            p += 6;
            ++j;
        }
        return nEntry;
    }
}

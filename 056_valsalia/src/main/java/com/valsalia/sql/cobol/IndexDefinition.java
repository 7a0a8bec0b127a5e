package com.valsalia.sql.cobol;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;

import java.sql.SQLException;

/**
 * A physical structure of index definition in file.
 */
class IndexDefinition {
    int offset;
    int length;

    byte keyFlag;
    byte extraFlag;
    byte flags;

    boolean compressed, unique, flag4, sorted, hasKeys, hasDuplicates;
    FieldEntry[] entries;
    int totalLength;

    /**
     * length counts from the start of its own 2-byte field. For example, length 20 at offset 100
     * ends the definition at 120.
     */
    IndexDefinition(FreeSpaceManager owner, byte[] b, int offset) throws SQLException {
        length = ByteUtil.readInt(b, offset, 2);
        int end = offset + length;
        offset += 2;
        // Mode 8 has a key-flag byte and 13 skipped bytes. Other modes have a 4-byte value stored
        // in the offset field, while the offset parameter stays the read cursor.
        if (owner.mode == 8) {
            keyFlag = b[offset];
            offset += 1;
            offset += 13;
        } else {
            this.offset = ByteUtil.readInt(b, offset, 4);
            offset += 4;
        }
        flags = b[offset];
        compressed = (flags & 1) != 0;
        unique = (flags & 2) != 0;
        flag4 = (flags & 0x04) != 0;
        sorted = (flags & 0x08) != 0;
        // hasKeys is set when either bit 0x04 or bit 0x08 is set.
        hasKeys = flag4 || sorted;

        offset++;
        if (owner.mode == 8) {
            extraFlag = b[offset];
            offset++;
        }
        hasDuplicates |= compressed;

        ParseList entrys = new ParseList();
        totalLength = 0;
        FieldEntry last;
        // Field entries are 6 bytes apart in mode 8 and 5 otherwise. Each adds its length to
        // totalLength and can set hasDuplicates.
        while (offset < end) {
            last = new FieldEntry(owner, b, offset);
            hasDuplicates |= last.hasFlag;
            totalLength += last.length;
            entrys.add(last);
            if (owner.mode == 8) {
                offset += 6;
                continue;
            }
            offset += 5;
        }
        entries = new FieldEntry[entrys.size()];
        entrys.toArray(entries);

        // A compressed definition throws only after all of its entries are parsed.
        if (compressed) {
            throw ErrorFactory.create("Compress duplicate index doesn't supported now. " +
                    "Please email support@vendor.example .",
                    40960);
        }
    }

}

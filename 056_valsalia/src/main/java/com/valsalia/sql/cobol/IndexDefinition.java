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

    /**
     * The key compression the flags byte gives: bit 1 duplicates, bit 2 a leading count byte
     * (hasPrefix), bits 4 and 8 trailing padding left out behind a count byte (hasSuffix; the
     * padding is blanks with bit 8, suffixSpace, and zeros with bit 4).
     */
    boolean compressed, hasPrefix, flag4, suffixSpace, hasSuffix, hasDuplicates;
    FieldEntry[] entries;
    /**
     * Each entry carries a tag after its key (1 marks it active), as wide as the data layer's
     * header gives (keyOffsetSize); the header gives 0 where entries carry none.
     */
    boolean hasTag;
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
        hasPrefix = (flags & 2) != 0;
        flag4 = (flags & 0x04) != 0;
        suffixSpace = (flags & 0x08) != 0;
        // hasSuffix is set when either bit 0x04 or bit 0x08 is set.
        hasSuffix = flag4 || suffixSpace;

        offset++;
        if (owner.mode == 8) {
            extraFlag = b[offset];
            offset++;
        }
        hasDuplicates |= compressed;
        hasTag = owner.keyOffsetSize > 0;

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

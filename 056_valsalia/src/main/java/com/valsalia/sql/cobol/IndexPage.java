/*
 * Reads, searches, walks and changes one page of a multi-level index tree stored in fixed-size
 * blocks. The constructor loads the page bytes from the page cache and parses the header, and each
 * operation then scans entries in order from offset 2 up to the used size. An entry holds optional
 * prefix and suffix count bytes, the stored key bytes, an optional tag, and one record pointer, or
 * with duplicates a chain of pointers. Level 0 pages hand their pointers to the caller, while
 * higher levels recurse into child pages fetched through the index's fetchNode. Insert descends to
 * a leaf and calls insertAt, which splits a full page with splitPage and then retries, and remove
 * deletes on a leaf through removeAt, which also releases pages that become empty. Each changed
 * page is marked dirty and flushed at once.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Sink;
import com.valsalia.sql.KeyCompare;
import com.valsalia.sql.Filter;
import com.valsalia.sql.WholeKeyCondition;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.SortContext;
import com.valsalia.global.ByteArrays;
import com.valsalia.base.RecordWriter;

import java.sql.SQLException;

class IndexPage extends BasePage {

    // Page layout:
    // bytes 0-1: used size (low 15 bits), the highest bit of byte 0 is the flag
    // from byte 2 up to the used size: entries of key + optional tag + record pointer(s)
    // byte blockSize - 4: checksum
    // byte blockSize - 3: level (low 7 bits), the highest bit repeats the flag

    boolean flagged; // verification for security
    /**
     * End offset of the entry data, measured from the page start. A value of 2 means the page has
     * no entries, because entries begin right after the two header bytes, and every scan loop
     * stops when it reaches this value.
     */
    int usedSize;
    /**
     * Byte read from blockSize - 4. buildPage and splitPage copy it into the pages they create,
     * and a root split raises it by one.
     */
    byte checksum;
    /**
     * Kept to the low 7 bits of the trailer byte, so it ranges from 0 to 127. A root split raises
     * it by one, and the loops test level 0 to decide whether a pointer is a record or a child
     * page.
     */
    int level; // leaf = 0

    /**
     * Loads the page at the given position and reads its header.
     *
     * @param i      the index this page belongs to
     * @param p      parent
     * @param s      position of this page
     * @param cache  source of the page bytes
     */
    IndexPage(CobolIndex i, IndexPage p, long s, PageCache cache) throws SQLException {
        super(i, p, s);
        // The buffer must be exactly one page long, since the trailer is read at blockSize - 4 and
        // blockSize - 3.
        this.buffer = new byte[i.file.dataLayer.blockSize];
        // Fills the buffer from the cached block at this page's offset. readHeader must run after
        // this, because it parses these bytes.
        cache.read(this.pageOffset, this.buffer);
        readHeader();
    }

    /**
     * Reads the flag, used size, checksum and level from the page bytes.
     */
    private void readHeader() throws SQLException {
        this.flagged = (this.buffer[0] & 0x80) != 0;
        // Keeps the low 15 bits of the first two bytes, so a set flag bit does not inflate the
        // size.
        this.usedSize = ByteUtil.readInt(this.buffer, 0, 2) & 0x00007fff;
        this.checksum = this.buffer[((CobolIndex) this.index).file.dataLayer.blockSize - 4];
        // The high bit of the level byte must equal the flag bit of byte 0, and a mismatch is
        // rejected before the level is read. Every write path that rewrites the size byte
        // therefore has to set the flag bit again.
        if (this.flagged != ((this.buffer[((CobolIndex) this.index).file.dataLayer.blockSize - 3] & 0x80) != 0)) {
            throw ErrorFactory.create("An invalid security flag verification", 786692);
        }
        // Masks off the repeated flag bit, so a trailer byte with both the flag and level 1 still
        // yields level 1.
        this.level = this.buffer[((CobolIndex) this.index).file.dataLayer.blockSize - 3] & 0x7F;
    }

    /**
     * Builds a page that holds one entry for the given key and link, stamps it with this page's
     * checksum, and writes it at the position returned by getRecordPointer. It returns that
     * position so the caller can store it as a child pointer. triggerType is passed on as the new
     * page's level, and insert passes 0 to create a leaf.
     */
    private long writeNewPage(int triggerType, byte[] key, long link) throws SQLException {
        byte[] buffer = buildPage((CobolIndex) this.index, this.checksum, triggerType,
                key, link);
        long pos0 = ((CobolIndex) this.index).getRecordPointer();
        ((CobolIndex) this.index).getCurrentIndex().write(pos0, buffer);
        return pos0;
    }

    /**
     * Counts the trailing bytes equal to ch by walking back from the end. An array made only of ch
     * returns its full length, and an empty array returns 0. For example, {65, 66, 32, 32} with ch
     * 32 stops at i = 1 and returns 4 - 1 - 1 = 2.
     */
    private static final int countTrailing(byte[] data, byte ch) {
        int i = data.length - 1;
        while (i >= 0 && data[i] == ch) {
            i--;
        }
        return data.length - 1 - i;
    }

    /**
     * Builds a new page holding a single entry.
     *
     * @param iCB        the index
     * @param signFlags  checksum byte of the new page
     * @param level      level of the new page
     * @param data       the key
     * @param pageAddr   the pointer stored with the key
     */
    private static byte[] buildPage(CobolIndex iCB, byte signFlags, int level,
                                           byte[] data, long pageAddr) throws SQLException {
        // The block starts zero-filled, so every byte not written below stays 0, including all the
        // space between the entry and the trailer.
        byte[] res = new byte[iCB.file.dataLayer.blockSize];
        int offset = 2;
        int prefixCnt = 0;
        int suffixCnt = 0;

        // Only a zero count byte is reserved here. prefixCnt stays 0, so the key is copied from
        // its first byte.
        if (iCB.indexDef.hasPrefix) {
            offset++;
        }
        if (iCB.indexDef.hasSuffix) {
            // Trailing padding, either spaces or zeros depending on suffixSpace, is not stored.
            // Its count goes into the count byte and is subtracted from the number of bytes
            // copied.
            suffixCnt = countTrailing(data, iCB.indexDef.suffixSpace ? (byte) 32 : (byte) 0);
            res[offset] = (byte) suffixCnt;
            offset++;
        }

        // Copy the key:
        int keySize = iCB.keyLength - prefixCnt - suffixCnt;
        // With keyLength 10 and two trailing padding bytes, 8 bytes are copied.
        ByteArrays.copy(data, prefixCnt, res, offset, keySize);
        offset += keySize;

        if (iCB.indexDef.hasTag) {
            // Writes the tag as the value 1 in keyOffsetSize bytes, the same value that insertAt
            // and splitPage write.
            ByteUtil.putInt(1, res, offset, iCB.file.dataLayer.keyOffsetSize);
            offset += iCB.file.dataLayer.keyOffsetSize;
        }

        // Copy the record file pointer:
        ByteUtil.writeLong(pageAddr, res, offset,
                iCB.file.dataLayer.pointerSize);
        // Update usedSize
        offset += iCB.file.dataLayer.pointerSize;
        // The used size is the end offset of the single entry. With keyLength 10, no prefix, suffix
        // or tag, and pointerSize 4, it is 2 + 10 + 4 = 16.
        ByteUtil.putInt(offset, res, 0, 2);
        // Puts the trailer at the offsets readHeader reads, with the checksum at blockSize - 4 and
        // the level at blockSize - 3.
        res[iCB.file.dataLayer.blockSize - 4] = signFlags;
        res[iCB.file.dataLayer.blockSize - 3] = (byte) level;
        return res;
    }

    /**
     * Depth-first walk that passes every record pointer under this page to the handler, in page
     * order. Leaf pointers go to handler.add, and inner pointers are followed with fetchNode and
     * traversed recursively. The key bytes are skipped without being decoded.
     */
    protected final void traverse(Sink handler) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        int offset = 2;
        while (offset < this.usedSize) {
            // Reset for each entry, because each entry's count bytes shrink its own stored key
            // length.
            int keyLength = ci.indexDef.totalLength;
            if (ci.indexDef.hasPrefix) {
                // prefix, reduce length:
                keyLength -= this.buffer[offset] & 0xff;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                // suffix, reduce length:
                keyLength -= this.buffer[offset] & 0xff;
                offset++;
            }
            offset += keyLength;
            if (ci.indexDef.hasTag) {
                offset += ci.file.dataLayer.keyOffsetSize;
            }
            long pos;
            // In duplicate mode, a set high bit in the first byte of a pointer means another
            // pointer for the same key follows. The loop keeps reading until it reaches a pointer
            // without that bit.
            if (ci.indexDef.hasDuplicates) {
                boolean more;
                do {
                    more = (this.buffer[offset] & 128) != 0;
                    pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                    if (more) {
                        // Clears the continuation bit, which is the top bit of a pointerSize-byte
                        // value. With pointerSize 4 this flips bit 31, so a read value of
                        // 0x80000010 becomes 0x10.
                        pos ^= 1L << (8 * ci.file.dataLayer.pointerSize - 1);
                    }
                    if (this.level == 0) {
                        handler.add(pos);
                    } else {
                        ci.fetchNode(this, pos).traverse(handler);
                    }
                    offset += ci.file.dataLayer.pointerSize;
                } while (more);
            } else {
                pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                if (this.level == 0) {
                    handler.add(pos);
                } else {
                    ci.fetchNode(this, pos).traverse(handler);
                }
                offset += ci.file.dataLayer.pointerSize;
            }
        }
    }

    /**
     * Finds the entry holding the given pointer.
     * @param pointer the pointer searched for
     * @return the offset of that pointer in this page
     */
    private final int findPosition(long pointer) throws SQLException {
        // Uses the same entry walk as traverse but compares the pointers instead of following
        // them. splitPage and removeAt use it to locate a child's entry in its parent.
        CobolIndex ci = (CobolIndex) this.index;
        int offset = 2;
        while (offset < this.usedSize) {
            int dataLength = ci.indexDef.totalLength;
            if (ci.indexDef.hasPrefix) {
                // prefix, reduce length:
                dataLength -= this.buffer[offset] & 0xff;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                // suffix, reduce length:
                dataLength -= this.buffer[offset] & 0xff;
                offset++;
            }
            offset += dataLength;
            if (ci.indexDef.hasTag) {
                offset += ci.file.dataLayer.keyOffsetSize;
            }
            long pos;
            if (ci.indexDef.hasDuplicates) {
                boolean more;
                do {
                    more = (this.buffer[offset] & 128) != 0;
                    pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                    if (more) {
                        pos ^= 1L << (8 * ci.file.dataLayer.pointerSize - 1);
                    }
                    // Returns the offset of the matching pointer itself, not the start of the
                    // entry. Callers add pointerSize and subtract the entry length to reach the
                    // key.
                    if (pointer == pos) {
                        return offset;
                    }
                    offset += ci.file.dataLayer.pointerSize;
                } while (more);
            } else {
                pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                if (pointer == pos) {
                    return offset;
                }
                offset += ci.file.dataLayer.pointerSize;
            }
        }
        // Reached when no entry on this page holds the pointer. The error asks for the index to be
        // rebuilt.
        throw ErrorFactory.create(
                "Please reindex index expression " + ((CobolIndex) this.index).getKeyName() + ": Failed to find a file point of :" + pointer + " at " + this.pageOffset,
                143360);
    }

    /**
     * Collects the records whose keys match the condition.
     * @param writer receives the matching records
     * @param context query settings
     * @param condition the condition on the first key part
     */
    protected void readFields(RecordWriter writer, WholeKeyCondition context, Filter condition) throws SQLException {
        // Collects record pointers from leaves whose keys KeyCompare accepts, descending into child
        // pages unless told to skip them.
        CobolIndex ci = (CobolIndex) this.index;
        // Key buffer reused across entries. Bytes before prefixCnt are not overwritten, so they
        // keep the previous entry's leading bytes, and a prefix count of 3 therefore reuses the
        // first 3 bytes of the key read before.
        byte[] key = new byte[ci.indexDef.totalLength];
        int offset = 2;
        int prefixCnt = 0;
        int suffixCnt = 0;
        int dataLength, shift;

        while (offset < this.usedSize) {
            dataLength = ci.indexDef.totalLength;
            if (ci.indexDef.hasPrefix) {
                // prefix, reduce length:
                prefixCnt = this.buffer[offset] & 0xff;
                dataLength -= prefixCnt;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                suffixCnt = this.buffer[offset] & 0xff;
                dataLength -= suffixCnt;
                offset++;
            }
            System.arraycopy(this.buffer, offset, key, prefixCnt, dataLength);
            // restore the trimmed trailing padding:
            if (ci.indexDef.hasSuffix) {
                // Puts back the trimmed padding so the key reaches its full totalLength before it
                // is compared.
                ByteArrays.fill(key, prefixCnt + dataLength, suffixCnt, ci.indexDef.suffixSpace ? (byte) 32 : 0);
            }

            offset += dataLength;
            if (ci.indexDef.hasTag) {
                offset += ci.file.dataLayer.keyOffsetSize;
            }

            // The result is a set of bit flags that steer the walk below. Bit 1 writes the entry's
            // records, bit 2 stops, and bit 4 skips descending into the entry's child.
            shift = KeyCompare.compare(ci.indexDef.entries[0].descending, key,
                    condition, context.lowerBound, context.upperBound, context.matchFlags);

            long pos;
            if (ci.indexDef.hasDuplicates) {
                boolean more;
                do {
                    more = (this.buffer[offset] & 128) != 0;
                    pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                    if (more) {
                        pos ^= 1L << (8 * ci.file.dataLayer.pointerSize - 1);
                    }
                    if (this.level == 0) {
                        // On a leaf, the stop bit is checked before anything is written. In
                        // duplicate mode break leaves only the pointer loop, while the
                        // single-pointer branch returns from the page.
                        if ((shift & 2) != 0) {
                            break;
                        }
                        if ((shift & 1) != 0) {
                            // Record pointers are converted with CobolTable.encodePointer before
                            // they reach the writer.
                            writer.write(CobolTable.encodePointer(pos));
                        }
                    } else if ((shift & 4) == 0) {
                        // The child is searched before the stop bit is checked, so the subtree
                        // under the separator that triggers the stop is still visited.
                        ci.fetchNode(this, pos).readFields(writer, context, condition);
                        if ((shift & 2) != 0) {
                            break;
                        }
                    }
                    offset += ci.file.dataLayer.pointerSize;
                } while (more);
            } else {
                pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                if (this.level == 0) {
                    if ((shift & 2) != 0) {
                        return;
                    }
                    if ((shift & 1) != 0) {
                        writer.write(CobolTable.encodePointer(pos));
                    }
                } else if ((shift & 4) == 0) {
                    ci.fetchNode(this, pos).readFields(writer, context, condition);
                    if ((shift & 2) != 0) {
                        return;
                    }
                }
                offset += ci.file.dataLayer.pointerSize;
            }
        }
    }


    /**
     * Same walk as queryRecords, but each key is judged by KeyCompare.compare against the whole
     * index and scan context.
     */
    protected void writeFields(RecordWriter writer, SortContext context, Cursor condition) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        // Same key rebuild as in readFields: the buffer keeps the shared leading bytes, and the
        // suffix padding is refilled.
        byte[] key = new byte[ci.indexDef.totalLength];
        int offset = 2;
        int prefixCnt = 0;
        int suffixCnt = 0;
        int shift;

        while (offset < this.usedSize) {
            int dataLength = ci.indexDef.totalLength;
            if (ci.indexDef.hasPrefix) {
                prefixCnt = this.buffer[offset] & 0xff;
                dataLength -= prefixCnt;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                suffixCnt = this.buffer[offset] & 0xff;
                dataLength -= suffixCnt;
                offset++;
            }
            System.arraycopy(this.buffer, offset, key, prefixCnt, dataLength);
            if (ci.indexDef.hasSuffix) {
                ByteArrays.fill(key, prefixCnt + dataLength, suffixCnt, ci.indexDef.suffixSpace ? (byte) 32 : 0);
            }
            offset += dataLength;
            if (ci.indexDef.hasTag) {
                offset += ci.file.dataLayer.keyOffsetSize;
            }

            // Uses the four-argument compare. Its result bits are tested below exactly as in
            // readFields.
            shift = KeyCompare.compare(key, ci, context, condition);

            long pos;
            if (ci.indexDef.hasDuplicates) {
                boolean more;
                do {
                    more = (this.buffer[offset] & 128) != 0;
                    pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                    if (more) {
                        pos ^= 1L << (8 * ci.file.dataLayer.pointerSize - 1);
                    }
                    if (this.level == 0) {
                        if ((shift & 2) != 0) {
                            break;
                        }
                        if ((shift & 1) != 0) {
                            writer.write(CobolTable.encodePointer(pos));
                        }
                    } else if ((shift & 4) == 0) {
                        // Recursion keeps the same writer, context and cursor, so matches from
                        // every level reach one writer in key order.
                        ci.fetchNode(this, pos).writeFields(writer, context, condition);
                        if ((shift & 2) != 0) {
                            break;
                        }
                    }
                    offset += ci.file.dataLayer.pointerSize;
                } while (more);
            } else {
                pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                if (this.level == 0) {
                    if ((shift & 2) != 0) {
                        return;
                    }
                    if ((shift & 1) != 0) {
                        writer.write(CobolTable.encodePointer(pos));
                    }
                } else if ((shift & 4) == 0) {
                    ci.fetchNode(this, pos).writeFields(writer, context, condition);
                    if ((shift & 2) != 0) {
                        return;
                    }
                }
                offset += ci.file.dataLayer.pointerSize;
            }
        }
    }


    /**
     * Returns the record pointer of the first leaf entry equal to the key, or 0 when none is
     * found. On a leaf, smaller entries are passed, and the first greater entry ends the search
     * with 0. On an inner page, each entry whose separator is at least the key is descended. A
     * positive result is returned, and a greater separator ends the search because later children
     * hold larger keys.
     */
    protected long find(byte[] key) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        byte[] dataKey = new byte[ci.indexDef.totalLength];
        int offset = 2;
        int prefixCnt = 0;
        int suffixCnt = 0;
        int cmp;

        while (offset < this.usedSize) {
            int dataLength = ci.indexDef.totalLength;
            if (ci.indexDef.hasPrefix) {
                prefixCnt = this.buffer[offset] & 0xff;
                dataLength -= prefixCnt;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                suffixCnt = this.buffer[offset] & 0xff;
                dataLength -= suffixCnt;
                offset++;
            }
            System.arraycopy(this.buffer, offset, dataKey, prefixCnt, dataLength);
            if (ci.indexDef.hasSuffix) {
                ByteArrays.fill(dataKey, prefixCnt + dataLength, suffixCnt, ci.indexDef.suffixSpace ? (byte) 32 : 0);
            }
            // The sign of this comparison picks the action below. A negative value means the entry
            // sorts before the key and is passed without a descent.
            cmp = ByteArrays.compare(dataKey, 0, dataKey.length, key);

            offset += dataLength;
            if (ci.indexDef.hasTag) {
                offset += ci.file.dataLayer.keyOffsetSize;
            }

            long pos;
            if (ci.indexDef.hasDuplicates) {
                boolean more;
                do {
                    more = (this.buffer[offset] & 128) != 0;
                    pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                    if (more) {
                        pos ^= 1L << (8 * ci.file.dataLayer.pointerSize - 1);
                    }
                    if (this.level == 0) {
                        if (cmp > 0) {
                            return 0L;
                        } else if (cmp == 0) {
                            return pos;
                        }
                    } else if (cmp >= 0) {
                        long result = ci.fetchNode(this, pos).find(key);
                        if (result > 0L) {
                            return result;
                        }
                        // An equal separator can have equal keys continuing in the next child, so
                        // only a strictly greater separator stops the search.
                        if (cmp > 0) {
                            return 0L;
                        }
                    }
                    offset += ci.file.dataLayer.pointerSize;
                } while (more);
            } else {
                pos = ByteUtil.readLong(this.buffer, offset, ci.file.dataLayer.pointerSize);
                if (this.level == 0) {
                    if (cmp > 0) {
                        return 0L;
                    } else if (cmp == 0) {
                        return pos;
                    }
                } else if (cmp >= 0) {
                    long result = ci.fetchNode(this, pos).find(key);
                    if (result > 0L) {
                        return result;
                    }
                    if (cmp > 0) {
                        return 0L;
                    }
                }
                offset += ci.file.dataLayer.pointerSize;
            }
        }
        return 0L;
    }

    /**
     * Walks the entries until compareFlags no longer lets the scan pass one, then inserts on a
     * leaf or continues in a child page. It returns true once the key is placed. In duplicate mode
     * it returns false after the uniqueness check, without inserting anything.
     */
    protected boolean insert(byte[] key, long pos) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        byte[] dataKey = new byte[ci.indexDef.totalLength];
        int offset = 2;
        int prefixCnt = 0;
        int suffixCnt = 0;
        // The mask differs for unique indexes and decides, through KeyCompare.compareFlags, which
        // comparisons let the walk pass an entry.
        int mask = ((CobolIndex) this.index).isUnique() ? 1033
                : 1031;
        // cmp holds the latest comparison and oldCmp the one before it, with -1 meaning none yet.
        // Both decide which child is chosen further down.
        int cmp = -1;
        int oldCmp = -1;
        int dataLength = ci.indexDef.totalLength;

        while (offset < this.usedSize) {
            dataLength = ci.indexDef.totalLength;
            if (ci.indexDef.hasPrefix) {
                prefixCnt = this.buffer[offset] & 0xff;
                dataLength -= prefixCnt;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                suffixCnt = this.buffer[offset] & 0xff;
                dataLength -= suffixCnt;
                offset++;
            }
            System.arraycopy(this.buffer, offset, dataKey, prefixCnt, dataLength);
            if (ci.indexDef.hasSuffix) {
                ByteArrays.fill(dataKey, prefixCnt + dataLength, suffixCnt, ci.indexDef.suffixSpace ? (byte) 32 : 0);
            }

            cmp = ByteArrays.compare(dataKey, 0, dataKey.length, key);
            // Bit 1 of compareFlags stops the scan at this entry. Otherwise the whole entry is
            // skipped, including every pointer in a duplicate chain.
            if ((KeyCompare.compareFlags(cmp, mask) & 1) == 0) {
                offset += dataLength;
                if (ci.indexDef.hasTag) {
                    offset += ci.file.dataLayer.keyOffsetSize;
                }
                if (ci.indexDef.hasDuplicates) {
                    boolean more;
                    do {
                        more = (this.buffer[offset] & 128) != 0;
                        offset += ci.file.dataLayer.pointerSize;
                    } while (more);
                } else {
                    offset += ci.file.dataLayer.pointerSize;
                }
                oldCmp = cmp;
                continue;
            }
            // step back to the prefix/suffix count bytes:
            if (ci.indexDef.hasPrefix) {
                offset--;
            }
            if (ci.indexDef.hasSuffix) {
                offset--;
            }
            // offset now points at the start of the stopping entry, so a leaf insert places the
            // new entry in front of it.
            break;
        }

        // a unique index rejects an equal key on a leaf:
        if ((cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE)
                && ((CobolIndex) this.index).isUnique() && this.level == 0) {
            throw ErrorFactory.create(
                    "Failed to insert a duplicate key of Record " + pos,
                    143360);
        }

        if (ci.indexDef.hasDuplicates) {
            return false;
        } else if (this.level == 0) {
            // leaf: insert here
            insertAt(offset, key, pos);
            return true;
        } else if (this.usedSize == 2) {
            // empty inner page: create a leaf for the key
            long pos0 = writeNewPage(0, key, pos);
            insertAt(offset, key, pos0);
            return true;
        }

        // The full length of one entry: keyLength 10, keyOffsetSize 2 and pointerSize 4 give 16. The
        // arithmetic below assumes every entry on this page has exactly this length, with no count
        // bytes.
        int keyOffset = ci.keyLength
                + (ci.indexDef.hasTag ? ci.file.dataLayer.keyOffsetSize : 0)
                + ci.file.dataLayer.pointerSize;

        // find appropriate page to continue:
        if (offset == this.usedSize && cmp == 0) {
            // When the scan ran past every entry and the last comparison was equal, step back one
            // entry so that the last child is used.
            offset -= keyOffset;
        }
        // used to traverse
        IndexPage currentPage;
        // The child pointer occupies the last pointerSize bytes of the entry starting at offset,
        // which ends at offset + keyOffset.
        if (offset < this.usedSize) {
            // go in between pages:
            currentPage = ci.fetchNode(
                    this,
                    ByteUtil.readLong(this.buffer, offset + keyOffset - ci.file.dataLayer.pointerSize,
                            ci.file.dataLayer.pointerSize));
            // re-calculate if transfer to other pages:
            if (cmp > 0 && oldCmp == 0
                    && ByteArrays.compare(currentPage.buffer, 2,
                    ((CobolIndex) this.index).keyLength, key) > 0) {
                // Chosen when the previous separator equalled the key and the first key of the
                // current child, at its offset 2, is greater. The expression offset - keyOffset +
                // keyOffset - pointerSize reduces to offset - pointerSize, which is the previous
                // entry's pointer.
                currentPage = ci.fetchNode(
                        this,
                        ByteUtil.readLong(this.buffer, offset - keyOffset
                                + keyOffset - ci.file.dataLayer.pointerSize,
                                ci.file.dataLayer.pointerSize));
            }

        } else {
            // append at the end of page:
            currentPage = this;
            // The key is larger than every separator. Along the right edge, each page's last
            // separator is overwritten with the key and flushed, and the walk moves into that
            // page's last child until it reaches a leaf.
            do {
                // Set the KEY:
                offset = currentPage.usedSize - keyOffset;
                ByteArrays.copy(key, currentPage.buffer, offset,
                        ((CobolIndex) currentPage.index).keyLength);
                // mark as dirty
                currentPage.dirty = true;
                currentPage.flush();

                currentPage = ci.fetchNode(currentPage,
                        ByteUtil.readLong(currentPage.buffer, offset + keyOffset
                                - ci.file.dataLayer.pointerSize,
                                ci.file.dataLayer.pointerSize));
            } while (currentPage.level > 0);
        }
        // The chosen page repeats this walk until a level 0 page inserts the key.
        return currentPage.insert(key, pos);
    }

    private void insertAt(int offset, byte[] key, long pos) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        // Fixed entry length, for example 10 + 2 + 4 = 16 with keyLength 10, keyOffsetSize 2 and
        // pointerSize 4.
        int keyOffset = ci.keyLength
                + (ci.indexDef.hasTag ? ci.file.dataLayer.keyOffsetSize : 0)
                + ci.file.dataLayer.pointerSize;

        // The last 4 bytes hold the trailer and are never used for entries. With blockSize 512,
        // usedSize 500 and a 16-byte entry, 512 - 4 - 500 = 8 leaves no room, so the page splits.
        if (ci.file.dataLayer.blockSize - 4 - this.usedSize >= keyOffset) {
            // room for one more entry: shift the tail right
            ByteArrays.move(this.buffer, offset, offset + keyOffset, this.usedSize
                    - offset);
        } else {
            // else, split page:
            splitPage(offset);
            // retry from the parent after the split
            IndexPage pt = this;
            if (this.parent != null) {
                pt = (IndexPage) this.parent;
            }
            // After the split the key may belong in either half, so insert walks down again from
            // the parent. For a root it starts from this page, which is now the new upper level.
            pt.insert(key, pos);
            return;
        }

        // append and update array:
        ByteArrays.copy(key, this.buffer, offset, ci.keyLength);
        offset += ci.keyLength;
        if (ci.indexDef.hasTag) {
            // write the tag/mark as active:
            ByteUtil.putInt(1, this.buffer, offset, ci.file.dataLayer.keyOffsetSize);
            offset += ci.file.dataLayer.keyOffsetSize;
        }
        // append the link at the end:
        ByteUtil.writeLong(pos, this.buffer, offset, ci.file.dataLayer.pointerSize);
        // Update usedSize:
        int len = keyOffset;
        this.usedSize += len;
        // The two-byte size write overwrites byte 0, including its flag bit, so the flag is set
        // again to keep it equal to the copy in the level byte that readHeader checks.
        ByteUtil.putInt(this.usedSize, this.buffer, 0, 2);
        if (this.flagged) {
            this.buffer[0] |= 0x80;
        }
        // mark as dirty:
        this.dirty = true;
        // Flushed at once, so each insert writes this page out before returning.
        flush();
    }


    /**
     * Moves the entries from a chosen position into a new page, keeps the lower part here, and
     * adds an entry for the new page to the parent. A root moves its lower part to another new
     * page as well and becomes a two-entry inner page one level higher.
     */
    private void splitPage(int offset) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        int keyLen = ci.keyLength
                + (ci.indexDef.hasTag ? ci.file.dataLayer.keyOffsetSize : 0)
                + ci.file.dataLayer.pointerSize;
        // set split position
        int position = offset;
        // offset is the insertion point passed in from insertAt. For example, with usedSize 482
        // (thirty 16-byte entries) and offset 400, 1200 > 964, so position = 2 + 480 / 16 * 2 / 3
        // * 16 = 2 + 20 * 16 = 322.
        if (position == 0) {
            // split after the first entry:
            position += keyLen;
        } else if (position == this.usedSize) {
            // split before the last entry:
            position -= keyLen;
        } else if (position * 3 > this.usedSize * 2) {
            // split at about two thirds:
            position = 2 + (this.usedSize - 2) / keyLen * 2 / 3 * keyLen;
        } else if (position > this.usedSize / 3) {
            // split at about half:
            position = 2 + (this.usedSize - 2) / keyLen / 2 * keyLen;
        } else {
            // split at about one third:
            position = 2 + (this.usedSize - 2) / keyLen / 3 * keyLen;
        }

        // Block buffer for the upper part, which is copied in at offset 2 as in any page.
        byte[] backup = new byte[this.buffer.length];
        // move the upper part into the new page buffer
        ByteArrays.copy(this.buffer, position, backup, 2, this.usedSize - position);
        // Clears the moved bytes so they no longer appear in this page.
        ByteArrays.fillZero(this.buffer, position, this.usedSize - position);

        // Position of the new page that receives the upper part.
        long split = ci.getRecordPointer();
        long pos0;
        // A root keeps its own position, so it needs a second new page for its lower part. Any
        // other page keeps its lower part in place.
        if (this.parent == null) {
            pos0 = ci.getRecordPointer();
        } else {
            pos0 = this.pageOffset;
        }

        // Store other split page with the backup:
        int usedBak = 2 + this.usedSize - position;
        ByteUtil.putInt(usedBak, backup, 0, 2);
        backup[ci.file.dataLayer.blockSize - 4] = this.checksum;
        backup[ci.file.dataLayer.blockSize - 3] = (byte) this.level;
        ((CobolIndex) this.index).getCurrentIndex().write(split, backup);

        // Set current page usedSize:
        this.usedSize = position;
        ByteUtil.putInt(this.usedSize, this.buffer, 0, 2);

        // Uses the same room test as insertAt. A parent with less than one entry of free space is
        // split before this page's new entry is added to it.
        if (this.parent != null
                && ((IndexPage) this.parent).usedSize >= ci.file.dataLayer.blockSize - 4
                - keyLen) {
            // the parent has no room for another entry: split it first
            int offset0 = ((IndexPage) this.parent).findPosition(this.pageOffset)
                    + ci.file.dataLayer.pointerSize;
            ((IndexPage) this.parent).splitPage(offset0);
        }

        if (this.parent == null) {
            // root page: move its left half to a new page
            ((CobolIndex) this.index).getCurrentIndex().write(pos0, this.buffer);

            // entry for the left page:
            int offNew = 2;
            // The left entry uses the last key of the lower part as its separator.
            ByteArrays.copy(this.buffer, this.usedSize - keyLen, this.buffer, offNew,
                    ci.keyLength);
            if (ci.indexDef.hasTag) {
                ByteUtil.putInt(1, this.buffer, offNew + ci.keyLength,
                        ci.file.dataLayer.keyOffsetSize);
            }
            ByteUtil.writeLong(pos0, this.buffer, offNew + keyLen
                            - ci.file.dataLayer.pointerSize,
                    ci.file.dataLayer.pointerSize);
            int offNew1 = offNew + keyLen;

            // Now add the right side to the end:
            ByteArrays.copy(backup, usedBak - keyLen, this.buffer, offNew1,
                    ci.keyLength);
            if (ci.indexDef.hasTag) {
                ByteUtil.putInt(1, this.buffer, offNew1 + ci.keyLength,
                        ci.file.dataLayer.keyOffsetSize);
            }
            ByteUtil.writeLong(split, this.buffer, offNew1 + keyLen
                            - ci.file.dataLayer.pointerSize,
                    ci.file.dataLayer.pointerSize);
            // The root now holds exactly two entries. With 16-byte entries usedSize becomes 2 + 32
            // = 34.
            this.usedSize = offNew1 + keyLen;
            ByteUtil.putInt(this.usedSize, this.buffer, 0, 2);
            this.checksum++;
            this.buffer[ci.file.dataLayer.blockSize - 4] = this.checksum;
            this.level++;
            // Keeps the flag bit of the trailer byte while writing the new level.
            this.buffer[ci.file.dataLayer.blockSize - 3] = (byte) ((this.buffer[ci.file.dataLayer.blockSize - 3] & 0x80) | this.level);
        }
        this.dirty = true;
        flush();

        // Also add the right side to the parent:
        if (this.parent != null) {
            // Locates this page's entry in the parent. The parent then also receives an entry
            // for the split page.
            int offDest = ((IndexPage) this.parent).findPosition(this.pageOffset)
                    + ci.file.dataLayer.pointerSize - keyLen;
            // position the key to the new position:
            ByteArrays.copy(this.buffer, this.usedSize - keyLen, ((BasePage) this.parent).buffer,
                    offDest, ((CobolIndex) this.index).keyLength);
            // The upper part's last key becomes the separator for the new page.
            byte[] key = ByteArrays.copyRange(backup, usedBak - keyLen,
                    ((CobolIndex) this.index).keyLength);
            ((IndexPage) this.parent).insertAt(offDest + keyLen, key,
                    split);
        }
    }


    /**
     * Removes the entry whose key and record pointer both match. It returns true once an equal key
     * is found on a leaf or a child reports success, and false when the key is absent or the index
     * allows duplicates.
     */
    protected boolean remove(byte[] key, long pos) throws SQLException {
        CobolIndex ci = (CobolIndex) this.index;
        byte[] dataKey = new byte[ci.indexDef.totalLength];
        int offset = 2;
        int prefixCnt = 0;
        int suffixCnt = 0;
        int cmp = -1;
        int dataLength = ci.indexDef.totalLength;

        while (offset < this.usedSize) {
            dataLength = ci.indexDef.totalLength;

            if (ci.indexDef.hasPrefix) {
                // prefix, reduce length:
                prefixCnt = this.buffer[offset] & 0xff;
                dataLength -= prefixCnt;
                offset++;
            }
            if (ci.indexDef.hasSuffix) {
                // suffix, reduce length:
                suffixCnt = this.buffer[offset] & 0xff;
                dataLength -= suffixCnt;
                offset++;
            }

            System.arraycopy(this.buffer, offset, dataKey, prefixCnt, dataLength);
            // restore the trimmed trailing padding:
            if (ci.indexDef.hasSuffix) {
                ByteArrays.fill(dataKey, prefixCnt + dataLength, suffixCnt, ci.indexDef.suffixSpace ? (byte) 32 : 0);
            }

            cmp = ByteArrays.compare(dataKey, 0, dataKey.length, key);
            offset += dataLength;
            if (ci.indexDef.hasTag) {
                offset += ci.file.dataLayer.keyOffsetSize;
            }
            if (this.level == 0) {
                // stop once past the key:
                if (cmp > 0) {
                    // Entries are in key order, so a greater key on a leaf means the key is
                    // absent.
                    break;
                } else if (cmp == 0) {
                    if (ci.indexDef.hasDuplicates) {
                        return false;
                    }
                    // Compares the stored single pointer with the requested record pointer.
                    if (ByteUtil.readLong(this.buffer, offset,
                            ci.file.dataLayer.pointerSize) == pos) {
                        // Steps back over the key and tag bytes to the entry start that removeAt
                        // expects.
                        offset -= dataLength + (ci.indexDef.hasTag ? ci.file.dataLayer.keyOffsetSize : 0);
                        // step back to the prefix/suffix count bytes:
                        if (ci.indexDef.hasPrefix) {
                            offset--;
                        }
                        if (ci.indexDef.hasSuffix) {
                            offset--;
                        }
                        removeAt(offset);
                    }
                    // Reached for any equal key on a leaf, whether or not its pointer matched and
                    // was removed.
                    return true;
                }
            } else {
                // Entries whose separator is at least the key are searched. A greater separator is
                // the last child that can hold the key.
                if (cmp >= 0) {
                    boolean more;
                    if (ci.indexDef.hasDuplicates) {
                        do {
                            more = (this.buffer[offset] & 128) != 0;
                            long pos0 = ByteUtil.readLong(this.buffer, offset,
                                    ci.file.dataLayer.pointerSize);
                            if (more) {
                                pos0 ^= 1L << (8 * ci.file.dataLayer.pointerSize - 1);
                            }
                            if (ci.fetchNode(this, pos0).remove(
                                    key, pos)) {
                                return true;
                            }
                            if (cmp > 0) {
                                return false;
                            }
                            offset += ci.file.dataLayer.pointerSize;
                        } while (more);
                    } else {
                        if (ci.fetchNode(
                                this,
                                ByteUtil.readLong(this.buffer, offset,
                                        ci.file.dataLayer.pointerSize))
                                .remove(key, pos)) {
                            return true;
                        }
                        if (cmp > 0) {
                            break;
                        }
                    }
                }
            }

            // skip the record pointers:
            if (ci.indexDef.hasDuplicates) {
                boolean more;
                do {
                    more = (this.buffer[offset] & 128) != 0;
                    offset += ci.file.dataLayer.pointerSize;
                } while (more);
            } else {
                offset += ci.file.dataLayer.pointerSize;
            }
        }
        return false;
    }

    /**
     * Remove from offset with link
     *
     * @param offset Position to be removed
     */
    private void removeAt(int offset) throws SQLException {
        // remove a key+link at this offset:
        CobolIndex ci = (CobolIndex) this.index;
        // Fixed entry length, the same sum used by insertAt and splitPage.
        int keyLength = ci.keyLength
                + (ci.indexDef.hasTag ? ci.file.dataLayer.keyOffsetSize : 0)
                + ci.file.dataLayer.pointerSize;
        // Shifts the rest of the page left over the removed entry. For example, with usedSize 50,
        // entry length 16 and offset 18, it moves 50 - 16 - 18 = 16 bytes from offset 34 to 18,
        // and usedSize becomes 34.
        ByteArrays.move(this.buffer, offset + keyLength, offset,
                this.usedSize - keyLength - offset);
        this.usedSize -= keyLength;
        ByteUtil.putInt(this.usedSize, this.buffer, 0, 2);
        // Set to flagged:
        if (this.flagged) {
            // Restores the flag bit that the two-byte size write cleared.
            this.buffer[0] |= 0x80;
        }

        // set the page as dirty:
        this.dirty = true;
        flush();

        if (this.parent != null && this.usedSize == 2) {
            // page became empty: release it and remove its entry from the parent
            int offNew = ((IndexPage) this.parent).findPosition(this.pageOffset);
            ((CobolIndex) this.index).setRecordPointer(this.pageOffset);
            ((AbstractIndex) this.index).removeNode(this);
            ((IndexPage) this.parent).removeAt(offNew - keyLength
                    + ci.file.dataLayer.pointerSize);
            ((BasePage) this.parent).flush();
        }
    }
}

/*
 * Reads one block-sized page of an index tree through the page cache and walks its entries. Each
 * entry is decoded by the same header skip, then its unshared key bytes are copied onto the tail
 * of a scratch key that still holds the previous key's leading bytes. The read paths
 * (visitEntries, readFields, writeFields and find) recurse into children through index.loadNode.
 * insert descends to the page that takes the key, and insertEntry re-encodes that page through
 * rebuildNode and writeEntry, splitting it and updating the parent when it overflows; remove and
 * removeEntry drop an entry the same way and free emptied pages upward. A change edits buffer and
 * size, adjusts the file's keyOffset, then marks the page dirty and flushes.
 */
package com.valsalia.sql.cobol;

import com.valsalia.base.RecordWriter;
import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Sink;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.Filter;
import com.valsalia.sql.KeyCompare;
import com.valsalia.sql.WholeKeyCondition;
import com.valsalia.sql.SortContext;

import java.sql.SQLException;

/**
 * A node page of an AcuCobol index tree. Each entry starts with a 4-byte
 * pointer: a positive one links a child node, a negative one holds a record
 * number. The key that follows is stored without the prefix it shares with
 * the previous key.
 */
class IndexNode extends BasePage {
    /**
     * Builds the node for the page at pointer. The block-sized buffer is read from the cache at
     * pageOffset before its tag is read, and any tag other than 1 or 3 throws.
     */
    IndexNode(AbstractIndex index, IndexNode parent, long pointer, PageCache cache)
            throws SQLException {
        super(index, parent, pointer);
        // The buffer is one file block long, the same size buildNode and the split in insertEntry
        // give a page.
        buffer = new byte[((IndexCursor) index).file.blockSize];
        cache.read(pageOffset, buffer);
        readTag((IndexCursor) index);
    }

    private void readTag(IndexCursor index) throws SQLException {
        tag = buffer[0];
        if (tag == (byte) 1) {
            // Bytes 1 and 2 hold the length of the entry area; adding the 3 header bytes gives
            // size, the end every scan stops at. A freed page (tag 3) leaves size at its default
            // of 0, so entry scans of it run no entries.
            size = ByteUtil.readInt(buffer, 1, 2);
            size += 3;
        } else if (tag != (byte) 3) {
            throw ErrorFactory.create("An invalid AcuCobol tag information in index node", 147456);
        }
    }

    /**
     * Writes a new node holding a single entry and returns its position.
     */
    private long writeNode(boolean cascadeAssist, byte[] cascadeKey, long pointKey)
            throws SQLException {

        byte[] buff = buildNode(((IndexCursor) index), cascadeAssist, cascadeKey, pointKey);

        // The new page goes to the position getRecordPointer returns, written through the index's
        // current file; the caller stores that position as a child pointer in a new entry.
        long newPos = ((AbstractIndex) index).getRecordPointer();
        ((AbstractIndex) index).getCurrentIndex().write(newPos, buff);
        return newPos;
    }

    /**
     * Builds the content of a node with one entry for pointKey, negated when
     * cascadeAssist is set.
     */
    protected static byte[] buildNode(IndexCursor index, boolean cascadeAssist,
            byte[] cascadeKey, long pointKey)
            throws SQLException {
        // Example with fileType not 3, no duplicates and keyLength 8: pointer at 3..6, two zero
        // bytes, length byte 10 at 9, zero duplicate-length and index-number bytes at 10 and 11,
        // key at 12..19, zeros at 20..21, byte 2 at 22, 0 at 23, 127 at 24, and the stored length
        // is 25 - 3 = 22.
        byte[] buff = new byte[index.file.blockSize];
        int offset = 0;
        // tag:
        buff[offset] = (byte) 1;
        offset++;
        offset += 2; // length

        // With a null cascadeKey only the tag and a zero length are written, an empty page whose
        // size reads back as 3.
        if (cascadeKey != null) {
            // pointKey
            ByteUtil.writeInt_unsigned(
                    (cascadeAssist ? -pointKey : pointKey), buff, offset, 4);
            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }
            // The 4-byte duplicate field is skipped and so stays 0 in the new page.
            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }
            // key
            ByteUtil.writeInt_unsigned(index.keyLength + 2, buff, offset, 1);
            offset += 1; // "len"
            offset += 1; // "duplicate-length"
            offset += 1; // "index number"
            ByteArrays.copy(cascadeKey, 0, buff, offset, index.keyLength);
            offset += index.keyLength;
            // The trailer matches the one rebuildNode appends: 2 zero bytes (4 when fileType is
            // 3), 4 more with allowDuplicates, then the bytes 2, 0 and 127.
            if (index.file.fileType != 3) {
                offset += 2;
            } else {
                offset += 4;
            }
            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            // END-CODE
            buff[offset] = (byte) 2;
            offset += 2;
            // END-CODE
            buff[offset] = (byte) 127;
            offset++;
        }
        // length
        ByteUtil.writeInt_unsigned(offset - 3, buff, 1, 2);
        return buff;
    }

    /**
     * Passes every record number below this node to the sink.
     */
    protected final void visitEntries(Sink sink)
            throws SQLException {

        IndexCursor index = (IndexCursor) this.index;

        // Every scan here reads the same entry layout. It is a 4-byte pointer, 2 more bytes unless
        // fileType is 3, and 4 more with allowDuplicates. Then come a length byte and a duplicate-length
        // byte, plus an index-number byte only when duplicate-length is 0. Last are the key bytes
        // not shared with the previous key.
        int ptr_offset = 3;
        // Positive pointers are visited depth first, so the sink gets record numbers in the page's
        // entry order; a zero pointer marks the trailer and ends the scan.
        while (ptr_offset < size) {
            int num = ByteUtil.readInt(buffer, ptr_offset, 4);
            if (num > 0) {
                IndexNode node = index.loadNode(this, num);
                node.visitEntries(sink);
            } else if (num < 0) {
                sink.add(-num);
            } else if (num == 0) {
                break;
            }
            ptr_offset += 4;
            if (index.file.fileType != 3) {
                ptr_offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                ptr_offset += 4;
            }

            // Example: a length byte 4 with duplicate-length 6 leaves 4 - 1 = 3 key bytes; a first
            // entry with length byte 10 and duplicate-length 0 also skips the index-number byte
            // and leaves 10 - 2 = 8.
            int c_len = buffer[ptr_offset] & 255;
            ptr_offset++;
            int crt_key_idx = buffer[ptr_offset] & 255;
            ptr_offset++;
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                ptr_offset++;
            }
            ptr_offset += c_len;

        }
    }

    byte tag; // 1: index node, 3: freed node
    /**
     * Bytes in use in buffer: the stored length plus the 3 header bytes. Every scan stops here,
     * and insertEntry and removeEntry reset it after rewriting the page.
     */
    int size;

    /**
     * Returns the position of the entry pointing to recordNo.
     */
    private final int indexOfRecord(int recordNo) throws SQLException {
        IndexCursor index = (IndexCursor) this.index;

        // Counts entries rather than bytes; insertEntry and removeEntry pass this count on as a
        // position.
        int offset = 3;
        int count = 0;
        while (offset < size) {
            int pointKey = ByteUtil.readInt(buffer, offset, 4);
            if (pointKey == 0) {
                break;
            }
            // The pointer matches whether it is stored positive as a child page or negated as a
            // record number, so callers can look up the parent entry of a page by its offset.
            if (pointKey == recordNo || -pointKey == recordNo) {
                return count;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            int c_len = buffer[offset] & 255;
            offset++;
            int crt_key_idx = buffer[offset] & 255;
            offset++;
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }
            offset += c_len;
            count++;
        }
        // Reaching the end means this page holds no entry for the page or record asked for, so the
        // caller's tree update cannot go on.
        throw ErrorFactory.create("Please reindex index expression "
                + index.getKeyName() + ": Failed to find a file point of :" + recordNo
                + " at " + pageOffset,
                143360);
    }

    /**
     * Returns the byte offset of the entry pointing to recordNo.
     */
    private final int offsetOfRecord(int recordNo) throws SQLException {

        IndexCursor index = (IndexCursor) this.index;

        // Same walk as indexOfRecord, but it returns the byte offset of the entry's pointer;
        // insert writes a key into the entry found this way.
        int offset = 3;
        int count = 0;
        while (offset < size) {
            int num = ByteUtil.readInt(buffer, offset, 4);
            if (num == 0) {
                break;
            }
            if (num == recordNo || -num == recordNo) {
                return offset;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            int c_len = buffer[offset] & 255;
            offset++;
            int crt_key_idx = buffer[offset] & 255;
            offset++;
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }
            offset += c_len;
            count++;

        }
        throw ErrorFactory.create("Please reindex index expression "
                + index.getKeyName() + ": Failed to find a file point of :" + recordNo
                + " at " + pageOffset,
                143360);
    }

    /**
     * Writes the records whose keys match the filter and the command's bounds.
     */
    protected void readFields(
            RecordWriter recordWriter,
            WholeKeyCondition command,
            Filter simpleFilter)
            throws SQLException {

        IndexCursor index = (IndexCursor) this.index;

        // nodeKey is reused across entries: each entry's unshared bytes overwrite its tail, so its
        // leading bytes still hold the prefix shared with the previous key.
        byte[] nodeKey = new byte[index.indexDef.keyLength];
        int offset = 3;
        while (offset < size) {
            int pointKey = ByteUtil.readInt(buffer, offset, 4);
            if (pointKey == 0) {
                break;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            // compare key
            int c_len = buffer[offset] & 255;
            offset++; // len
            int crt_key_idx = buffer[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }

            // Example with keyLength 8: after a full key, an entry carrying 3 bytes overwrites
            // nodeKey[5..7] and keeps the previous key's first 5 bytes.
            System.arraycopy(buffer, offset, nodeKey, nodeKey.length - c_len,
                    c_len);
            offset += c_len;
            // Of the returned flags, bit 2 ends the scan at a record entry and bit 1 writes that
            // record, while bit 4 keeps a child from being searched unless its entry is the page's
            // last.
            int compareResult = KeyCompare.compare(
                    index.indexDef.fields[0].signed, nodeKey, simpleFilter,
                    command.lowerBound, command.upperBound, command.matchFlags);

            if (pointKey < 0) {
                if ((compareResult & 2) == 0) {
                    if ((compareResult & 1) != 0) {
                        recordWriter.write(
                                CobolTable.encodePointer(-pointKey));
                    }
                } else {
                    break;
                }
            } else {
                if (pointKey > 0) {
                    // offset == size marks the page's last entry, whose child is searched even
                    // when bit 4 is set.
                    if ((compareResult & 4) == 0
                            || offset == size)
                    {
                        IndexNode indexNode = index.loadNode(this, pointKey);
                        indexNode.readFields(recordWriter, command,
                                simpleFilter);
                        // Once a child has been searched with bit 2 set, the rest of this page is
                        // skipped.
                        if ((compareResult & 2) != 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the records whose keys match the cursor.
     */
    protected void writeFields(
            RecordWriter recordWriter,
            SortContext cmd,
            Cursor cursor) throws SQLException {

        IndexCursor index = (IndexCursor) this.index;

        byte[] nodeKey = new byte[index.indexDef.keyLength];

        int offset = 3;
        while (offset < size) {
            int pointKey = ByteUtil.readInt(buffer, offset, 4);
            if (pointKey == 0) {
                break;
            }

            offset += 4;

            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            // compare key
            int c_len = buffer[offset] & 255;
            offset++; // len
            int crt_key_idx = buffer[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }

            System.arraycopy(buffer, offset, nodeKey, nodeKey.length - c_len,
                    c_len);
            offset += c_len;
            // Walk, key decoding and flag handling are those of readFields; only the flags come
            // from the sort context and cursor instead of the filter and bounds.
            int compareResult = KeyCompare.compare(nodeKey, index, cmd, cursor);

            if (pointKey < 0) {
                if ((compareResult & 2) == 0) {
                    if ((compareResult & 1) != 0) {
                        recordWriter.write(
                                CobolTable.encodePointer(-pointKey));
                    }
                } else {
                    break;
                }
            } else {
                if (pointKey > 0) {
                    if ((compareResult & 4) == 0
                            || offset == size)
                    {
                        IndexNode indexNode = index.loadNode(this, pointKey);
                        indexNode.writeFields(recordWriter, cmd, cursor);
                        if ((compareResult & 2) != 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the record number stored under key, or 0 if none.
     */
    protected long find(byte[] key)
            throws SQLException {
        IndexCursor index = (IndexCursor) this.index;
        // Decodes keys the same way as readFields, but compares them whole with ByteArrays.compare
        // instead of taking flags.
        byte[] nodeKey = new byte[index.indexDef.keyLength];

        int offset = 3;
        while (offset < size) {
            int pointKey = ByteUtil.readInt(buffer, offset, 4);

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            // compare key
            int c_len = buffer[offset] & 255;
            offset++; // len
            int crt_key_idx = buffer[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }

            System.arraycopy(buffer, offset, nodeKey, nodeKey.length - c_len,
                    c_len);
            offset += c_len;

            int compareResult = ByteArrays.compare(nodeKey, 0, nodeKey.length, key);

            // For a signed first field the sign of the byte comparison is flipped before use.
            if (index.indexDef.fields[0].signed) {
                compareResult = -compareResult;
            }

            // A record entry with a greater key ends the search, and an equal one returns its
            // record number, negated back to positive.
            if (pointKey < 0) {
                if (compareResult > 0) {
                    break;
                } else if (compareResult == 0) {
                    return -pointKey;
                }
            } else {
                if (pointKey > 0) {
                    // A child whose key is below key is skipped. Otherwise it is searched, and
                    // when that finds nothing a greater key here ends the search while an equal
                    // one moves on to the next entry.
                    if ((compareResult < 0)) {
                        continue;
                    }
                    // The child's long result is narrowed to int before the test for a hit.
                    int pos = (int) index.loadNode(this, pointKey).find(
                            key);

                    if (pos > 0) {
                        return pos;
                    }

                    if (compareResult > 0) {
                        break;
                    }
                }
            }
        }
        // 0 also comes back when the scan runs off the page, meets a zero pointer's trailer or the
        // page is empty.
        return 0;
    }

    /**
     * Inserts key for recordNo into the tree below this node.
     */
    protected boolean insert(byte[] key, long recordNo) throws SQLException {
        IndexCursor index = (IndexCursor) this.index;

        byte[] nodeKey = new byte[index.indexDef.keyLength];
        // lastKeyStart and lastNr keep the start and comparison of the last entry passed; they
        // pick between two children below.
        int lastKeyStart = -1;

        int offset = 3;

        // Passed unchanged to KeyCompare.compareFlags; it depends only on the index's attributes.
        int old_filepos = ((IndexCursor) this.index).attributes != 1 ? 1033
                : 1031;
        // nr keeps the comparison of the last entry read, which the duplicate check uses; it stays
        // -1 on an empty page.
        int nr = -1;

        int lastNr = -1;

        // entries counts the entries passed, which is the position a leaf insertion takes.
        int entries = 0;
        int duplicateLen = 0;
        int c_len = index.indexDef.keyLength;

        outer:
        while (offset < size) {
            int entryStart = offset;
            int pointKey = ByteUtil.readInt(buffer, offset, 4);
            if (pointKey == 0) {
                break;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            // compare key
            c_len = buffer[offset] & 255;
            offset++; // len
            duplicateLen = buffer[offset] & 255;
            offset++; // index
            c_len--;
            if (duplicateLen == 0) {
                c_len--;
                offset++;
            }

            System.arraycopy(buffer, offset, nodeKey,
                    nodeKey.length - c_len, c_len);
            // As in find, a signed first field flips the comparison's sign.
            nr = ByteArrays.compare(nodeKey, 0, nodeKey.length, key);

            if (index.indexDef.fields[0].signed) {
                nr = -nr;
            }

            // When compareFlags sets bit 1, offset is stepped back over the header bytes just
            // read, so it points at this entry's pointer, the place the new key goes in front of.
            int rc = KeyCompare.compareFlags(nr, old_filepos);
            if ((rc & 1) != 0) {
                // step back to the start of this entry
                if (duplicateLen == 0) {
                    offset--;
                }
                offset -= 2;
                if (index.indexDef.allowDuplicates) {
                    offset -= 4;
                }

                if (index.file.fileType != 3) {
                    offset -= 2;
                }
                offset -= 4;
                break outer;
            }

            // A child is entered when bit 4 is clear or its entry is the page's last; the
            // insertion then goes on entirely inside that child.
            if (pointKey > 0) {
                if ((rc & 4) == 0 || offset + c_len == size) {
                    IndexNode node = index.loadNode(this, pointKey);
                    return node.insert(key, recordNo);
                }
            }
            offset += c_len;
            lastNr = nr;
            lastKeyStart = entryStart;
            entries++;
        }

        // Unless attributes is 1, an equal key (nr 0, or either int extreme) that stops on a record
        // pointer throws instead of adding a second entry.
        if (((IndexCursor) this.index).attributes != 1) {
            if (nr == 0
                    || nr == Integer.MAX_VALUE
                    || nr == Integer.MIN_VALUE) {
                int ptr = ByteUtil.readInt(buffer, offset, 4);
                if (ptr < 0) {
                    throw ErrorFactory.create(
                            "Failed to insert a duplicate key of Record "
                                    + recordNo,
                            143360);

                }
            }
        }

        // A positive pointer at offset means the stopping entry is a child, so the key goes into a
        // child page instead of this one.
        if ((offset != size)
                && ByteUtil.readInt(buffer, offset, 4) > 0) {
            if (size == 3) {
                insertEntry(entries, key,
                        (int) writeNode(false, key, recordNo), 0);
                return true;
            }

            if ((offset == size)
                    && (nr == 0)) {
                offset -= c_len;
                if (duplicateLen == 0) {
                    offset--;
                }
                offset -= 2;
                if (index.indexDef.allowDuplicates) {
                    offset -= 4;
                }
                if (index.file.fileType != 3) {
                    offset -= 2;
                }
                offset -= 4;
            }

            IndexNode indexNode;
            if (offset < size) {
                indexNode = index.loadNode(
                        this, ByteUtil.readInt(buffer, offset, 4));
                // Right after an equal key, if the chosen child's keyLength bytes from offset 10
                // (14 with allowDuplicates) compare greater than key, the previous entry's child
                // is used instead.
                if ((nr > 0) && (lastNr == 0)
                        && ByteArrays.compare(indexNode.buffer,
                                10 + (index.indexDef.allowDuplicates ? 4 : 0),
                                index.keyLength, key) > 0) {
                    indexNode = index.loadNode(this,
                            ByteUtil.readInt(buffer, lastKeyStart, 4));
                }
            } else {
                // Otherwise key is written 7 bytes past an entry's pointer (11 with
                // allowDuplicates) in this page and each page reached, each flushed, following
                // that pointer negated for as long as it is negative.
                indexNode = this;
                int pointer;
                do {
                    int off = indexNode.offsetOfRecord((int) indexNode.pageOffset);
                    ByteArrays.copy(key, indexNode.buffer,
                            off + 7
                            + (index.indexDef.allowDuplicates ? 4 : 0),
                            ((IndexCursor) indexNode.index).keyLength);
                    indexNode.dirty = true;
                    indexNode.flush();

                    pointer = ByteUtil.readInt(indexNode.buffer, off, 4);
                    indexNode = index.loadNode(indexNode, -pointer);
                } while (pointer < 0);
            }
            return indexNode.insert(key, recordNo);
        } else {
            // On a leaf, the negated record number goes in at position entries, right after every
            // entry passed. dataLayer + 1 fills the flag field when allowDuplicates is set.
            insertEntry(entries, key, (int) -recordNo,
                    index.file.writeCount + 1);
        }
        return true;
    }

    /**
     * Copies the entries of node whose positions lie in [iBegin, iEnd) into a
     * new buffer, inserting a key at keyInsertPos and dropping the entry at
     * dupVarWish.
     */
    private static ByteWriter rebuildNode(
            IndexCursor index,
            byte[] node,
            int keyInsertPos,
            byte[] keyToInsert,
            int pointKeyToInsert,
            int dupKeyToInsert,
            int dupVarWish,
            int iBegin,
            int iEnd)
            throws SQLException {

        byte[] nodeKey = new byte[index.indexDef.keyLength];

        // The 3 header bytes are copied as they stand; the length field is rewritten at the end
        // from the writer's size.
        int offset = 3;
        ByteWriter writer = new ByteWriter();
        writer.write(node, 0, offset);

        int length = ByteUtil.readInt(node, 1, 2);
        length += 3;

        byte[] tmp = null;

        // prev holds the last key written, so each entry is prefix-coded against its predecessor
        // in the output, not in node.
        byte[] prev = null;
        int iTellsw = 0;

        int i = 0;
        outer:
        while (offset < length) {
            int pointKey = ByteUtil.readInt(node, offset, 4);
            if (pointKey == 0) {
                break;
            }

            offset += 4;

            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                // iTellsw carries the entry's 4-byte duplicate field into the rewritten entry;
                // without allowDuplicates it stays 0 and writeEntry writes none.
                iTellsw = ByteUtil.readInt(node, offset, 4);
                offset += 4;
            }

            int c_len = node[offset] & 255;
            offset++; // len
            int crt_key_idx = node[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }

            System.arraycopy(node, offset, nodeKey,
                    nodeKey.length - c_len, c_len);

            offset += c_len;
            // Entries outside [iBegin, iEnd) are decoded only to keep nodeKey current and are not
            // written.
            if (i < iBegin || i >= iEnd) {
            } else {
                // The inserted key goes in front of entry keyInsertPos and then becomes prev, so
                // that entry is re-encoded against it.
                if (keyInsertPos == i) {
                    writeEntry(writer, index, prev,
                            keyToInsert, pointKeyToInsert, dupKeyToInsert,
                            prev == null);
                    prev = ByteArrays.duplicate(keyToInsert);
                }

                // The dropped entry is not written; tmp keeps the key before it, and the next
                // entry gets that back as prev, so it is encoded against its new predecessor.
                // Dropping the first entry leaves tmp null, so the next one is written in full
                // with an index-number byte.
                if (dupVarWish == i) {
                    tmp = ByteArrays.duplicate(prev);
                } else {
                    if (dupVarWish + 1 == i) {
                        prev = tmp;
                    }
                    writeEntry(writer, index, prev,
                            nodeKey, pointKey, iTellsw, prev == null);
                }

                if (prev == null) {
                    prev = ByteArrays.duplicate(nodeKey);
                } else {
                    ByteArrays.copy(nodeKey, prev, 0, nodeKey.length);
                }
            }
            i++;

        }
        // keyInsertPos equal to the entry count appends the key after every entry.
        if (keyInsertPos == i) {
            writeEntry(writer, index, prev,
                    keyToInsert, pointKeyToInsert,
                    dupKeyToInsert, prev == null);
            prev = ByteArrays.duplicate(keyToInsert);
        }

        // The trailer is added only when the scan stopped at a zero pointer or found no entries,
        // and only while one more key width still fits in the block.
        if (((offset != length) || (i == 0))
                && (writer.size() + index.keyWidth < index.file.blockSize)) {
            if (index.file.fileType != 3) {
                writer.writeFill(2, (byte) 0);
            } else {
                writer.writeFill(4, (byte) 0);
            }
            if (index.indexDef.allowDuplicates) {
                writer.writeFill(4, (byte) 0);
            }

            // END-CODE
            writer.writeByte((byte) 2);
            // END-CODE
            writer.writeByte((byte) 0);
            // END-CODE
            writer.writeByte((byte) 127);
        }
        // The length field leaves out the 3 header bytes, matching how readTag rebuilds size.
        ByteUtil.writeInt_unsigned(writer.size() - 3,
                writer.getBuffer(), 1, 2);

        return writer;
    }

    private static void writeEntry(ByteWriter writer, IndexCursor index,
            byte[] cur, byte[] keyToWrite, int pointKey, int iTellsw,
            boolean forceIndexY) {
        // num
        writer.writeInt_unsigned(pointKey);
        // Two zero bytes follow the pointer unless fileType is 3.
        if (index.file.fileType != 3) {
            writer.writeByte((byte) 0);

            writer.writeByte((byte) 0);
        }
        if (index.indexDef.allowDuplicates) {
            writer.writeInt_unsigned(iTellsw);
        }
        // length of the prefix shared with the previous key
        int index_measure = commonPrefixLength(cur, keyToWrite,
                keyToWrite.length);

        // Example with keyLength 8: a first entry (forceIndexY) writes length 8 - 0 + 1 + 1 = 10,
        // duplicate-length 0 and the index number, then 8 key bytes; a later key sharing 5 bytes
        // writes length 4, duplicate-length 6 and 3 key bytes. The reader's decrements undo these
        // offsets.
        writer.writeByte(
                (byte) (keyToWrite.length - index_measure + 1
                + (forceIndexY ? 1 : 0)));
        writer.writeByte((byte) (index_measure + (forceIndexY ? 0 : 1)));
        if (forceIndexY) {
            writer.writeByte(
                    (byte) (index.indexNumber));
        }

        writer.write(keyToWrite, index_measure,
                keyToWrite.length - index_measure);

    }

    /**
     * Inserts an entry at keyInsertPos, splitting this node when it overflows.
     */
    private void insertEntry(int keyInsertPos, byte[] keyToInsert,
            int pointKeyToInsert, int dupKeyToInsert)
            throws SQLException {

        IndexCursor index = (IndexCursor) this.index;
        // The whole page is re-encoded, since an insertion changes the prefix coding of the entry
        // after it.
        ByteWriter writer = rebuildNode(index, this.buffer,
                keyInsertPos, keyToInsert, pointKeyToInsert,
                dupKeyToInsert, -1, 0, Integer.MAX_VALUE);
        // When it fits, the new content replaces the buffer and keyOffset grows by the bytes
        // gained.
        if (writer.size() <= this.buffer.length) {
            ByteArrays.copy(
                    writer.toByteArray(), this.buffer, 0, writer.size());

            index.file.keyOffset += (writer.size() - size);

            size = writer.size();
            this.dirty = true;
            this.flush();

        } else {
            // On overflow the split position moves off the ends: 0 becomes 1, and a position whose
            // entry ends at size steps back one.
            if (keyInsertPos == 0) {
                keyInsertPos++;
            } else if (this.offsetOfEntry(keyInsertPos) == size) {
                keyInsertPos--;
            }
            // writer0 takes the entries from keyInsertPos on and writer1 those before it; both
            // re-encode their first entry in full.
            ByteWriter writer0 = rebuildNode(index, writer.toByteArray(), -1,
                    null, -1, -1, -1, keyInsertPos, Integer.MAX_VALUE);
            ByteWriter writer1 = rebuildNode(index, writer.toByteArray(), -1,
                    null, -1, -1, -1, 0, keyInsertPos);

            // key0 and key1 are the last keys of the upper and lower halves, the keys their parent
            // entries get.
            byte[] key0 = decodeKeys(index, writer0.toByteArray());
            byte[] key1 = decodeKeys(index, writer1.toByteArray());

            byte[] thisBuff = new byte[this.buffer.length];
            ByteArrays.copy(writer0.toByteArray(),
                    thisBuff, 0, writer0.size());

            // The upper half always goes to a fresh position from getRecordPointer.
            long oldPos = index.getRecordPointer();
            long newPos;
            // A root takes a second fresh position for its lower half so the root page can become
            // the new parent; otherwise the lower half stays on this page.
            if (parent == null) {
                newPos = index.getRecordPointer();
            } else {
                newPos = this.pageOffset;
                ((AbstractIndex) this.index).addNode(this);
            }

            index.getCurrentIndex().write(oldPos, thisBuff);

            ByteArrays.copy(writer1.toByteArray(), this.buffer, 0,
                    writer1.size());
            // Zeros the bytes the lower half no longer uses, up to the old size.
            ByteArrays.fillZero(this.buffer, writer1.size(), size
                    - writer1.size());
            index.file.keyOffset += (writer.size() - size);
            size = writer1.size();

            if (parent == null) {
                index.getCurrentIndex().write(newPos, this.buffer);

                // The root is emptied and refilled with two child entries; inserting both at
                // position 0 puts key1 (lower half, newPos) ahead of key0 (upper half, oldPos).
                size = 3;
                ByteUtil.writeInt_unsigned(size - 3, this.buffer,
                        1, 2);
                this.insertEntry(0, key0, (int) oldPos, 0);
                this.insertEntry(0, key1, (int) newPos, 0);
            }

            this.dirty = true;
            this.flush();

            if (this.parent != null) {
                IndexNode parentNode = (IndexNode) this.parent;

                // The parent's entry for this page is replaced by key0 pointing at oldPos, then
                // key1 pointing at this page goes in ahead of it. Whether insert or remove comes
                // first depends on parentIndex and on the parent being at most half a block full;
                // either step can split the parent in turn.
                int parentIndex = parentNode.indexOfRecord((int) pageOffset);
                if (parentIndex <= 0
                        && parentNode.size <= index.file.blockSize / 2) {
                    parentNode.insertEntry(parentIndex, key0, (int) oldPos, 0);
                    parentNode.removeEntry(parentIndex + 1);
                } else {
                    parentNode.removeEntry(parentIndex);
                    parentNode.insertEntry(parentIndex, key0, (int) oldPos, 0);
                }

                parentNode.insertEntry(parentIndex,
                        key1, (int) newPos, 0);
            }
        }
    }

    /**
     * Removes the entry of recordNo stored under key; returns whether it was found.
     */
    protected boolean remove(byte[] key, long recordNo) throws SQLException {
        IndexCursor index = (IndexCursor) this.index;

        byte[] nodeKey = new byte[index.indexDef.keyLength];
        // offset2 counts entries so a match can be removed by position.
        int offset2 = 0;

        int offset = 3;
        while (offset < size) {
            int pointKey = ByteUtil.readInt(buffer, offset, 4);
            if (pointKey == 0) {
                break;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            // compare key
            int c_len = buffer[offset] & 255;
            offset++; // len
            int crt_key_idx = buffer[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }

            System.arraycopy(buffer, offset, nodeKey,
                    nodeKey.length - c_len, c_len);
            offset += c_len;
            int nr = ByteArrays.compare(
                    nodeKey, 0, nodeKey.length, key);

            if (index.indexDef.fields[0].signed) {
                nr = -nr;
            }

            if (pointKey < 0) {
                if (nr > 0) {
                    break;
                }
                // On an equal key for another record, the scan stops unless allowDuplicates is set.
                if (nr == 0) {
                    if (-pointKey == recordNo) {
                        // Removal by position re-encodes the page and can free it along with
                        // emptied parents.
                        removeEntry(offset2);

                        return true;
                    }
                    if (!index.indexDef.allowDuplicates) {
                        break;
                    }
                }
            } else {
                // A child is searched when its key is not below key or its entry is the page's
                // last; a hit below ends the walk with true.
                if (pointKey > 0) {
                    if (nr < 0 && offset != size) {
                        if (nr > 0) {
                            break;
                        }
                    } else if (index.loadNode(this, pointKey).remove(key, recordNo)) {
                        return true;
                    }
                }
            }

            offset2++;
        }
        // false when no entry reached under key holds recordNo.
        return false;
    }

    /**
     * Returns the last key stored in a node section.
     */
    private static byte[] decodeKeys(IndexCursor index, byte[] section)
            throws SQLException {

        int length = ByteUtil.readInt(section, 1, 2);

        byte[] key = new byte[index.indexDef.keyLength];

        // Each entry is decoded into key in turn, so what remains is the last entry before a zero
        // pointer or the end of the section.
        int offset = 3;
        while (offset < length) {
            int num = ByteUtil.readInt(section, offset, 4);
            if (num == 0) {
                break;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            int c_len = section[offset] & 255;
            offset++; // len
            int crt_key_idx = section[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }

            System.arraycopy(section, offset, key,
                    key.length - c_len, c_len);
            offset += c_len;
        }
        return key;
    }

    /**
     * Returns the byte offset just past the entry at position keyInsertPos (position 0 gives the
     * end of the first entry), or where a zero pointer or size stopped the walk; insertEntry
     * compares it with size to spot the last entry.
     */
    private int offsetOfEntry(int keyInsertPos) throws SQLException {
        IndexCursor index = (IndexCursor) this.index;

        int offset = 3;
        int count = 0;
        while (offset < size) {
            if (count > keyInsertPos) {
                break;
            }

            count++;

            int num = ByteUtil.readInt(buffer, offset, 4);
            if (num == 0) {
                break;
            }

            offset += 4;
            if (index.file.fileType != 3) {
                offset += 2;
            }

            if (index.indexDef.allowDuplicates) {
                offset += 4;
            }

            int c_len = buffer[offset] & 255;
            offset++; // len
            int crt_key_idx = buffer[offset] & 255;
            offset++; // index
            c_len--;
            if (crt_key_idx == 0) {
                c_len--;
                offset++;
            }
            offset += c_len;
        }

        return offset;
    }

    /**
     * Returns how many leading bytes of b1 and b2 are equal, up to len;
     * 0 when b1 is null.
     */
    private static final int commonPrefixLength(byte[] b1, byte[] b2, int len) {
        // Example: keys ABCDX and ABCDY give 4; identical keys give len, so writeEntry then writes
        // no key bytes.
        if (b1 != null) {
            int i;
            for (i = 0; i < len; i++) {
                if (b1[i] != b2[i]) {
                    break;
                }
            }
            return i;
        }

        return 0;
    }

    /**
     * Removes the entry at keyInsertPos and frees this node when it becomes empty.
     */
    private void removeEntry(int keyInsertPos) throws SQLException {
        IndexCursor index = (IndexCursor) this.index;
        // use full scale rebuild to ensure find related entries.
        ByteWriter writer = rebuildNode(index, this.buffer, -1, null,
                -1, -1, keyInsertPos, 0, Integer.MAX_VALUE);

        ByteArrays.copy(writer.toByteArray(),
                this.buffer, 0, writer.size());
        // Zeros the bytes the shrink freed.
        ByteArrays.fillZero(this.buffer, writer.size(), size - writer.size());

        index.file.keyOffset += (writer.size() - size);

        // reset buffer
        this.size = writer.size();

        // The page counts as empty at size 3, or when at most one key width is left and the first
        // pointer is zero, so only the trailer remains.
        if (size == 3 ||
                (size <= 3 + index.keyWidth)
                && ByteUtil.readInt(this.buffer, 3, 4) == 0) {

            // Together with the earlier adjustment, keyOffset drops by the page's whole old size
            // minus 3.
            index.file.keyOffset += 3 - size;
            // Marks the page freed: tag 3, and bytes 1 to 4 take the file's freeListOffset.
            this.buffer[0] = (byte) 3;
            ByteUtil.writeInt_unsigned(
                    index.file.freeListOffset, this.buffer, 1, 4);

            size = 3;
            // setRecordPointer gets this page's offset before removeNode drops the node.
            index.setRecordPointer(pageOffset);
            ((AbstractIndex) this.index).removeNode(this);

            // The parent's entry for this page is removed in turn, which can free the parent as
            // well. A freed root leaves rootPosition 0, written into the file's header.
            if (parent != null) {
                IndexNode parentNode = (IndexNode) parent;
                int parentIndex = parentNode.indexOfRecord((int) pageOffset);
                parentNode.removeEntry(parentIndex);
                parentNode.flush();
            } else {
                index.indexDef.rootPosition = 0;
                ByteUtil.writeInt_unsigned(index.indexDef.rootPosition,
                        index.file.header, index.indexDef.offset, 4);
            }
        }

        this.dirty = true;
        this.flush();
    }
}

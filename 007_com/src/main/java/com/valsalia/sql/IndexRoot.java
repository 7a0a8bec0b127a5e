/*
 * Reads and writes the header of an index file or of one tag inside a compound index file, and
 * turns column values into byte keys whose unsigned byte order matches value order. prepare reads
 * the header at dataOffset. From it, it derives the page size, the root node position, the
 * free-block head, the key length, the flags and the expression text, then picks a BTreeIndexPage
 * or ListIndexPage engine. A header with no parent is the file root and alone touches the
 * free-block head at offset 4 and the change counter at offset 8; tags delegate those calls to it.
 * createIndex lays out a new file with writeNode and then registers each tag's name in the root's
 * engine. computeKey, toKeyBytes and translateKey build keys, and compareRange and compareBytes
 * order them for one layout.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.BlockSet;
import com.dorlafen.global.EmptyArrays;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.EntryList;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueUtil;
import com.valsalia.country.ExternalSorter;
import com.valsalia.graph.KeyTypes;
import com.valsalia.graph.DecimalCodec;

import java.sql.SQLException;
import java.util.Date;

/**
 * A header whose parent is null owns the shared state of the file; every other instance reads its
 * own header but routes free-block and counter work through the parent.
 */
public class IndexRoot extends ColumnMeta {
    static final int NO_VALUE = -1;
    /**
     * Bytes in one node page: copied from the parent for a tag, otherwise 512, 4096, or the value
     * stored at header offset 36, as chosen in prepare.
     */
    protected int blockSize;
    /**
     * Units per page, so getUnitSize returns blockSize / blockFactor; it is 4 only in the
     * 4096-byte layout.
     */
    private int blockFactor = 1;
    /**
     * prepare sets this to blockSize - 12 and the next field to blockSize - 24, e.g. 500 and 488
     * for 512-byte pages.
     */
    protected int leafCapacity;
    protected int branchCapacity;
    protected static final short FLAG_TYPE_128 = 128;
    protected static final short FLAG_TYPE_64 = 64;
    protected static final short FLAG_TYPE_32 = 32;
    /**
     * Non-null for a tag loaded from a compound file; length, position, counter and refresh calls
     * then go to this header.
     */
    protected ColumnMeta parent = null;
    protected ColumnMeta[] children;
    /**
     * Taken from header byte 14, keeping only the highest of bits 128, 64 and 32; left at 0 when
     * none is set.
     */
    protected short kindFlags;
    public short keyType = 0;
    /**
     * Boolean.TRUE for key type 2, otherwise whatever KeyTypes.keyInfoFor gives: a byte[] table, a
     * byte[][] table or another object, each handled differently in translateKey.
     */
    protected Object keyInfo;
    /**
     * Read from bit 2 of header byte 14; when set, every non-null key gets a leading
     * Byte.MIN_VALUE marker and a null key keeps a leading zero, so nulls sort first.
     */
    private boolean unique;
    /**
     * Holds the signed header byte, so 0xE0 is stored as -32; bit tests on 1 to 128 still give the
     * same answers.
     */
    protected int headerFlags = 0;
    protected int headerType = 0;
    protected static final int MAX_PAGE_SIZE = 1024;
    /**
     * Sentinel meaning the type has not been computed; getDataType replaces it on first call, and
     * prepare sets 12 directly for kind-128 headers.
     */
    private int cachedType = -80298029;
    private int[] cachedIndexes = null;
    protected byte minPadByte;
    private byte maxPadByte;
    /**
     * Set when this.bytes holds header changes not yet written; seekBoolean writes the whole
     * header and clears it.
     */
    private boolean dirty = false;
    /**
     * Byte position read from header offset 4; -1 means no reusable block, and a stored 0 is
     * turned into -1 for a root.
     */
    private int freeHead = 0;

    /**
     * Maps a type flag to a fixed limit; any flag not listed returns 0.
     */
    public long getKeyPosition(int type) {
        switch (type) {
            case 1:
            case 2:
            case 32:
            case 64:
            case 128:
            case 2048:
                return 2147483646L;
            case 4:
            case 1024:
                return 1073741824L;
            case 8:
            case 16:
            case 256:
                return 999999999L;
            case 512:
                return 1073741822L;
            case 16384:
                return 4611686016279904254L;
            default:
                return 0L;
        }
    }

    /**
     * Like getKeyPosition, but an unlisted flag falls back to MAX_PAGE_SIZE (1024) rather than 0.
     */
    public int getKeyWidth(int type) {
        switch (type) {
            case 1:
            case 2:
            case 32:
            case 64:
            case 128:
            case 512:
            case 2048:
            case 16384:
                return 1;
            case 4:
            case 1024:
                return 1073741823;
            case 8:
            case 16:
            case 256:
                return 2;
            default:
                return MAX_PAGE_SIZE;
        }
    }

    public final int getRowWidth() {
        return this.blockSize;
    }

    /**
     * E.g. the 4096-byte layout with factor 4 gives 1024-byte units, and the default 512-byte
     * pages give 512.
     */
    public int getUnitSize() {
        return this.blockSize / this.blockFactor;
    }

    /**
     * The type is computed once from the expression value; a RECNO() expression typed 4 becomes 8
     * unless bit 1 is set.
     */
    public int getDataType() {
        if (this.cachedType == -80298029) {
            this.cachedType = com.dorlafen.sql.TypeUtil.getSqlType(getExpressionValue());
            if (this.cachedType == 4 && !isBit1Set() && "RECNO()".equalsIgnoreCase(this.expression)) {
                this.cachedType = 8;
            }
        }
        return this.cachedType;
    }

    /**
     * Filled on first use from collectTypes(this) and reused afterwards; computeKey needs it only
     * when bit 1 is set.
     */
    protected int[] getCachedIndexes() {
        if (this.cachedIndexes == null) {
            this.cachedIndexes = collectTypes(this);
        }
        return this.cachedIndexes;
    }

    protected byte getFillByte() {
        return this.minPadByte;
    }

    protected byte getPadByte() {
        return this.maxPadByte;
    }

    /**
     * Sets the fill and pad bytes from KeyTypes (true gives the fill byte, false the pad byte);
     * for expression type 2048 both become 0, and a table entry 32 equal to 17 is cleared.
     */
    public void clearNullFlags(int expressionType) {
        this.minPadByte = KeyTypes.padByteFor(this.keyType, getDataType(), true);
        this.maxPadByte = KeyTypes.padByteFor(this.keyType, getDataType(), false);
        if (expressionType == 2048) {
            byte b = 0;
            this.maxPadByte = b;
            this.minPadByte = b;
            // The table is changed on a copy that then replaces keyInfo, so the array held before
            // is not written to.
            if (this.keyInfo instanceof byte[]) {
                byte[] srcTable = (byte[]) this.keyInfo;
                if (srcTable[32] == 17) {
                    byte[] temp = ArgumentUtil.copyBytes(srcTable);
                    temp[32] = 0;
                    this.keyInfo = temp;
                }
            } else if (this.keyInfo instanceof byte[][]) {
                // Only the outer array and row 32 are copied; the other rows stay shared with the
                // previous table.
                byte[][] srcTable16 = (byte[][]) this.keyInfo;
                if (srcTable16[32][0] == 17) {
                    byte[][] newTable = new byte[srcTable16.length][];
                    for (int i = 0; i < newTable.length; i++) {
                        newTable[i] = srcTable16[i];
                    }
                    newTable[32] = ArgumentUtil.copyBytes(newTable[32]);
                    newTable[32][0] = 0;
                    this.keyInfo = newTable;
                }
            }
        }
    }

    /**
     * Returns the byte position for a new block. A root reuses the free-block head when one exists
     * and no shared lock is used, otherwise it allocates a page of getRowWidth bytes; tags ask the
     * root.
     */
    public synchronized long getLength() throws SQLException {
        if (this.parent == null) {
            int seek;
            // Only one freed block is held: after reuse the head becomes -1 (written at offset 4
            // and marked dirty), so the next call allocates.
            if (this.freeHead != -1 && !this.usesSharedLock) {
                seek = this.freeHead;
                this.freeHead = -1;
                ByteCodec.writeInt(this.freeHead, this.bytes, 4, 4);
                this.dirty = true;
            } else {
                seek = allocateIndexBlock(getRowWidth());
            }
            return (long) seek;
        }
        return this.parent.getLength();
    }

    /**
     * Records n as the reusable block; only the in-memory head changes here, for a root or,
     * through delegation, for the parent.
     */
    public synchronized void setPosition(int n) throws SQLException {
        if (this.parent == null) {
            if (this.freeHead != n) {
                this.freeHead = n;
            }
        } else {
            this.parent.setPosition(n);
        }
    }

    /**
     * Returns true when any header was written, including the parent's. With p true under a shared
     * lock, the root's change counter at offset 8 is raised and written at once so other users see
     * the change through requiresRefresh.
     */
    public synchronized boolean seekBoolean(boolean p) throws SQLException {
        boolean f = false;
        if (this.parent != null) {
            f = this.parent.seekBoolean(p);
        } else if (this.usesSharedLock && p) {
            ByteCodec.writeIntAt(ByteCodec.readInt(this.bytes, 8, 4) + 1, this.bytes, 8, 4);
            getIndex().writeRange(this.dataOffset + 8L, this.bytes, 8, 4);
        }
        // Runs after delegation, so a tag also writes its own dirty header at its own dataOffset.
        if (this.dirty) {
            getIndex().write(this.dataOffset, this.bytes);
            this.dirty = false;
            return true;
        }
        return f;
    }

    /**
     * Compares the change counter held in memory with the one on disk; a difference means another
     * writer bumped it through seekBoolean(true).
     */
    protected boolean requiresRefresh() throws SQLException {
        if (this.parent != null) {
            return this.parent.requiresRefresh();
        }
        int changeCount = ByteCodec.readInt(this.bytes, 8, 4);
        // Re-reading the first 16 bytes also replaces the free-block head and root position in the
        // buffer, but the fields parsed from them in prepare are not updated here.
        getIndex().readRange(this.dataOffset, this.bytes, 0, 16);
        return changeCount != ByteCodec.readInt(this.bytes, 8, 4);
    }

    /**
     * Only valid when prepare chose a ListIndexPage; a B-tree engine makes the cast fail.
     */
    public void bindKey(ExternalSorter es) throws SQLException {
        ((ListIndexPage) this.indexEngine).bindKey(es);
    }

    /**
     * A tag must have its page size and unit factor copied from the parent before prepare, since
     * prepare derives them only for a root.
     */
    protected IndexRoot(FileHandle[] handles, int index, long offset, ColumnMeta parent, byte[] bytes, int alias, com.dorlafen.concurrent.ConnectOptions converter, String encoding) throws SQLException {
        super(handles, index, offset, bytes, alias, converter, encoding);
        this.parent = parent;
        if (parent != null) {
            setFlags2(parent.getFlags2());
            this.blockSize = parent.getRowWidth();
            this.blockFactor = parent.getRowWidth() / parent.getUnitSize();
        }
        prepare();
        // No name bytes were passed, as for a root or a single-tag file, so the expression read by
        // prepare becomes the name.
        if (bytes == null) {
            setName((Object) this.expression);
        }
    }

    /**
     * Reads the 512-byte header at dataOffset, derives sizes and flags, and for non-directory
     * headers reads the second 512 bytes to get the expressions; it ends by creating the page
     * engine, so it must run before any key work.
     */
    public void prepare() throws SQLException {
        // A fresh buffer replaces whatever bytes the constructor received, such as a tag's name
        // entry.
        this.bytes = new byte[512];
        getIndex().readBlock(this.dataOffset, this.bytes);
        if (this.parent == null) {
            // A root position at offset 0 that is not a multiple of 512 marks the 4096-byte layout
            // (four 1024-byte units).
            setBit2(ByteCodec.readUnsignedShort(this.bytes, 0, 4) % 512 != 0);
            if (isBit2Set()) {
                this.blockFactor = 4;
                this.blockSize = MAX_PAGE_SIZE * this.blockFactor;
            } else {
                // Offset 36 is written only for kind-128 files; 0 or a value that is not a
                // multiple of 512 falls back to 512, and a valid value such as 2048 also sets bit
                // 1, which switches computeKey to buildKey.
                this.blockSize = ByteCodec.readUnsignedShort(this.bytes, 36, 2);
                if (this.blockSize == 0 || this.blockSize % 512 != 0) {
                    this.blockSize = 512;
                } else {
                    setBit1(true);
                }
            }
        }
        // Both positions pass through readScaledInt, so they are stored in the file's scaled form.
        this.lastPosition = readScaledInt(this.bytes, 0);
        this.freeHead = readScaledInt(this.bytes, 4);
        this.keyLength = ByteCodec.readUnsignedShort(this.bytes, 12, 2);
        this.headerFlags = this.bytes[14];
        // Bit 4 takes precedence over bit 1; a header with neither gets plain flag 1.
        if ((this.headerFlags & 4) != 0) {
            setFlags(4);
        } else if ((this.headerFlags & 1) != 0) {
            setFlags(2);
        } else {
            setFlags(1);
        }
        this.unique = (this.headerFlags & 2) != 0;
        if ((this.headerFlags & 128) != 0) {
            this.kindFlags = (short) 128;
        } else if ((this.headerFlags & 64) != 0) {
            this.kindFlags = (short) 64;
        } else if ((this.headerFlags & 32) != 0) {
            this.kindFlags = (short) 32;
        }
        // Tags keep the value as read, because free blocks are tracked only by the root.
        if (this.parent == null && this.freeHead == 0) {
            this.freeHead = -1;
        }
        this.headerType = this.bytes[15];
        // Type 5 with plain flags adds flag 8, which makes the engine a BTreeIndexPage; writeNode
        // writes 5 for definitions carrying flag 8.
        if (this.headerType == 5 && getFlags() == 1) {
            setFlags(getFlags() | 8);
        }
        // The root node must start at or after the first unit and on a unit boundary: with
        // 512-byte units, 1536 passes while 0 and 1000 throw.
        if (this.lastPosition < ((long) getUnitSize()) || this.lastPosition % ((long) getUnitSize()) != 0) {
            throw ExceptionFactory.create(new StringBuffer().append(this.lastPosition).append(" is an invalid file point for root node").toString(), 139264);
        }
        this.leafCapacity = this.blockSize - 12;
        this.branchCapacity = this.blockSize - 24;
        // A root written by writeNode has byte 14 = 0xE0, so kindFlags is 128 and it takes the
        // else branch: a directory of tag names with no expression.
        if ((this.kindFlags & 128) == 0) {
            // The key type is read when kindFlags is 64 or 0; a bare 32 leaves keyType 0 and
            // keyInfo null.
            if ((this.kindFlags & 32) == 0 || (this.kindFlags & 64) != 0) {
                this.keyType = KeyTypes.readKeyType(this.bytes, 494, this.filter);
                switch (this.keyType) {
                    case 2:
                        this.keyInfo = Boolean.TRUE;
                        break;
                    default:
                        this.keyInfo = KeyTypes.keyInfoFor(this.keyType);
                        break;
                }
            }
            // Bit 0 of byte 502 is the one writeNode sets from definition.ascending[0].
            this.ascending = new boolean[]{(this.bytes[502] & 1) != 0};
            this.columnIndexes = new int[]{this.keyLength};
            // The header grows to 1024 bytes so the expressions stored from offset 512 can be
            // read, and the lengths below checked against them.
            this.bytes = ArgumentUtil.resizeBytes(this.bytes, 0, 512, MAX_PAGE_SIZE);
            getIndex().readRange(this.dataOffset + 512L, this.bytes, 512, 512);
            // Each length counts a terminating zero: an expression of 4 bytes is stored as 5 at
            // 504 and 510 in bytes 512 to 516, and the second expression starts at 512 + 5.
            int k = ByteCodec.readUnsignedShort(this.bytes, 504, 2);
            int v = ByteCodec.readUnsignedShort(this.bytes, 506, 2);
            int n = ByteCodec.readUnsignedShort(this.bytes, 510, 2);
            // Prefer the length at 504 when the one at 510 doesn't end on a terminated expression
            if (k != n && k > 0
                    && (n >= 512 || n <= 0 || this.bytes[512 + n - 1] != 0 || this.bytes[512 + n - 2] == 0)
                    && (k < 512 && this.bytes[512 + k - 1] == 0 && this.bytes[512 + k - 2] != 0 || n == 0)) {
                n = k;
            }
            // A length of 1 means an empty expression, so decoding starts only above 1 and drops
            // the terminator.
            if (n > 1) {
                this.expression = StringUtil.decodeString(this.bytes, 512, n - 1, this.filter);
                if (v > 1) {
                    this.secondExpression = StringUtil.decodeString(this.bytes, 512 + n, v - 1, this.filter);
                }
            }
            parseExpressions(this.filter, true);
        } else {
            // Directory headers hold tag names, read as type 12 in a single descending column.
            this.cachedType = 12;
            this.ascending = new boolean[]{false};
            this.columnIndexes = new int[]{this.keyLength};
        }
        // Flag 8 comes from bit 4 of byte 14 or from header type 5.
        if ((getFlags() & 8) != 0) {
            this.indexEngine = new BTreeIndexPage(this);
        } else {
            this.indexEngine = new ListIndexPage(this);
        }
    }

    /**
     * Rewrites the expression area from the current values under the same length rules as
     * writeNode, then writes the header through seekBoolean(false), which does not raise the
     * change counter.
     */
    public void flush() throws SQLException {
        CursorUtil.checkCondition(getExpressionValue(), 1, null, this.filter);
        if (getSecondValue() != null) {
            CursorUtil.checkCondition(getSecondValue(), 1, null, this.filter);
        }
        byte[] exprBytes = StringUtil.encodeString(getExpressionValue().toString(), this.filter);
        byte[] vBytes = getSecondValue() != null ? StringUtil.encodeString(getSecondValue().toString(), this.filter) : null;
        if (exprBytes.length > 511) {
            throw ExceptionFactory.create(new StringBuffer().append("the length of ").append(getExpressionValue()).append(" expression is over 511 bytes limitation.").toString(), 139264);
        }
        // val includes the terminator: a 100-byte expression gives 101, so the second one may be
        // at most 410 bytes and with its terminator ends at 1024.
        int val = exprBytes.length + 1;
        ByteCodec.writeInt(val, this.bytes, 510, 2);
        ByteCodec.writeInt(val, this.bytes, 504, 2);
        ArgumentUtil.copyInto(exprBytes, this.bytes, 512);
        if (vBytes != null) {
            if (vBytes.length > 511 - val) {
                throw ExceptionFactory.create(new StringBuffer().append("the length of ").append(getExpressionValue()).append(" for ").append(getSecondValue()).append(" expression is over 510 bytes limitation.").toString(), 139264);
            }
            ArgumentUtil.copyInto(vBytes, this.bytes, 512 + val);
            ByteCodec.writeInt(vBytes.length + 1, this.bytes, 506, 2);
        } else {
            ByteCodec.writeInt(1, this.bytes, 506, 2);
        }
        this.dirty = true;
        seekBoolean(false);
    }

    /**
     * Opens every index held in one file. A file with bit 128 set at offset 14 is a compound file
     * whose root lists one entry per tag; otherwise the file holds one IndexRoot or, without bits
     * 64 and 32, a TableFile.
     */
    public static ColumnMeta[] loadChildren(FileHandle[] handles, int index, short kindFlags, com.dorlafen.concurrent.ConnectOptions converter, String outputCharset) throws SQLException {
        int flags2 = handles[index].readIntAt(14L);
        if ((flags2 & 128) != 0) {
            IndexRoot root = new IndexRoot(handles, index, 0L, null, null, 0, converter, outputCharset);
            if ((flags2 & 128) != 0) {
                BlockSet blockSet = root.indexEngine.getBlockSet();
                if (blockSet != null && blockSet.getCount() > 0L) {
                    root.children = new ColumnMeta[(int) blockSet.getCount()];
                    // For a root laid out by writeNode, byte 15 is 1 and flag 8 is absent, so its
                    // engine is the ListIndexPage this cast needs.
                    EntryList blockList = ((ListIndexPage) root.indexEngine).getBlockList();
                    for (int i = 0; i < root.children.length; i++) {
                        byte[] tokens = (byte[]) blockList.getEntry(i);
                        byte[] tokens2 = ArgumentUtil.padTo(tokens, 0, tokens.length, (byte) 0);
                        // Each tag header lives at the position stored in the root entry, scaled
                        // by the root; aliases count from 1.
                        root.children[i] = new IndexRoot(handles, index, root.scaleLong(blockSet.getItem(i)), root, tokens2, i + 1, converter, outputCharset);
                    }
                }
            }
            // Stays null when the root's block set is null or empty.
            return root.children;
        }
        ColumnMeta[] result = new ColumnMeta[1];
        if ((flags2 & 64) != 0 || (flags2 & 32) != 0) {
            result[0] = new IndexRoot(handles, index, 0L, null, null, 1, converter, outputCharset);
        } else {
            result[0] = new TableFile(handles, index, 0, null, 1, kindFlags, converter, outputCharset);
        }
        return result;
    }

    /**
     * E.g. a key of 40 bytes gives 1024-byte pages and one of 200 bytes gives 4096.
     */
    protected static int sizeForKeyLength(int keyLength) {
        if (keyLength <= 32) {
            return 512;
        }
        if (keyLength <= 64) {
            return MAX_PAGE_SIZE;
        }
        if (keyLength <= 128) {
            return 2048;
        }
        return 4096;
    }

    /** Index kind bit 128 (as in the header flags): key sizes pick the page size. */
    private static boolean isType128(int flags) {
        return (flags & 128) != 0;
    }

    /** Index kind bit 64: pages of four blocks, one header block per index. */
    private static boolean isType64(int flags) {
        return (flags & 64) != 0;
    }

    /**
     * Builds a new index file. It writes the root header and first node, opens the root, writes
     * one header and empty first node per definition, then inserts each tag name into the root
     * with its header offset and finishes the root engine.
     */
    public static final void createIndex(int flags, FileHandle index, boolean useSharedLock, IndexDefinition[] definitions, com.dorlafen.concurrent.ConnectOptions converter, String outputCharset) throws SQLException {
        int blockSize;
        int headerLength;
        IndexDefinition root = new IndexDefinition();
        // Tag names in the root are keys of 10 bytes: longer names are cut and shorter ones are
        // zero-padded below.
        root.keyLength = 10;
        int blockFactor = 1;
        // For kind 128 the largest key, counting the root's 10, sets the page size: keys of 20 and
        // 50 bytes give 1024.
        if (isType128(flags)) {
            int maxKeyLength = root.keyLength;
            for (IndexDefinition child : definitions) {
                if (maxKeyLength < child.keyLength) {
                    maxKeyLength = child.keyLength;
                }
            }
            blockSize = sizeForKeyLength(maxKeyLength);
        } else if (isType64(flags)) {
            blockFactor = 4;
            blockSize = MAX_PAGE_SIZE * blockFactor;
        } else {
            blockSize = 512;
        }
        int dataBlockSize = blockSize / blockFactor;
        int headerBlockSize = MAX_PAGE_SIZE;
        // Headers fill whole data blocks: with 2048-byte blocks 1024 does not divide, so the
        // header becomes 0 + 2048 = 2048.
        if (headerBlockSize % dataBlockSize != 0) {
            headerBlockSize = (headerBlockSize / dataBlockSize) + dataBlockSize;
        }
        // Kind 64 places the root header and every tag header one after another at the start, so
        // the root node starts after all of them.
        if (isType64(flags)) {
            headerLength = headerBlockSize * (1 + definitions.length);
        } else {
            headerLength = headerBlockSize;
        }
        writeNode(flags, 0L, index, (long) headerLength, useSharedLock, root, true, dataBlockSize, blockFactor, outputCharset);
        // Opened only after the root header is on disk, because the constructor runs prepare on
        // it.
        IndexRoot rootIndex = new IndexRoot(new FileHandle[]{index}, 0, 0L, null, null, 0, converter, outputCharset);
        byte[][] keys = new byte[definitions.length][root.keyLength];
        int[] offsets = new int[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            byte[] indexPath = ValueUtil.toBytes(definitions[i].getText(outputCharset), outputCharset);
            int pathLength = indexPath.length > root.keyLength ? root.keyLength : indexPath.length;
            for (int j = 0; j < pathLength; j++) {
                keys[i][j] = indexPath[j];
            }
            for (int j2 = pathLength; j2 < root.keyLength; j2++) {
                keys[i][j2] = 0;
            }
            int nodeBlockSize = blockSize;
            int nextOffset;
            // With 1024-byte headers, 4096-byte pages and two tags: the headers sit at 1024 and
            // 2048, the root node at 3072, and the tag nodes at 7168 and 11264.
            if (isType64(flags)) {
                offsets[i] = headerBlockSize * (1 + i);
                nextOffset = headerBlockSize * (1 + definitions.length) + nodeBlockSize * (i + 1);
            } else {
                // Otherwise each header is followed by its node: with 1024-byte headers and
                // 512-byte pages, the root node is at 1024, tag 0 at 1536 with its node at 2560,
                // and tag 1 at 3072 with its node at 4096.
                offsets[i] = (headerBlockSize + nodeBlockSize) * (i + 1);
                nextOffset = offsets[i] + headerBlockSize;
            }
            writeNode(flags, (long) offsets[i], index, (long) nextOffset, useSharedLock, definitions[i], false, dataBlockSize, blockFactor, outputCharset);
        }
        // Names are inserted only after every tag header exists; offsets are first converted to
        // the root's stored form with unscaleInt.
        for (int i2 = 0; i2 < definitions.length; i2++) {
            rootIndex.indexEngine.insertRow(keys[i2], rootIndex.unscaleInt(offsets[i2]));
        }
        rootIndex.indexEngine.finish();
    }

    /**
     * True only when the definition has a column object that reports nullable.
     */
    private static boolean hasFilter(IndexDefinition definition) {
        com.dorlafen.sql.Column index = IndexDefinition.getIndexObject(definition);
        return index != null ? index.isNullable() : false;
    }

    /**
     * Writes one header at dest and an empty first node at src. The header stores src as the root
     * position, the key length, the flag and type bytes, and for tags the key type, order and
     * expression texts.
     */
    public static final void writeNode(int flags, long dest, FileHandle index, long src, boolean useSharedLock, IndexDefinition definition, boolean isRoot, int dataBlockSize, int blockFactor, String outputCharset) throws SQLException {
        int headerBlockSize = 1024;
        if (headerBlockSize % dataBlockSize != 0) {
            headerBlockSize = (headerBlockSize / dataBlockSize) + dataBlockSize;
        }
        byte[] bytes = new byte[headerBlockSize];
        // Kind-128 files never add the null marker byte.
        boolean supportFilter = isType128(flags) ? false : hasFilter(definition);
        int blockSize = dataBlockSize * blockFactor;
        // Offset 0 receives the first node position in the scaled form, matching readScaledInt in
        // prepare.
        writeUnscaledLong(src, bytes, 0, flags, dataBlockSize);
        // A tag on a column that takes nulls counts one more key byte, the marker toKeyBytes puts first.
        if (supportFilter && !(definition instanceof IndexRoot)) {
            ByteCodec.writeInt(definition.keyLength + (supportFilter ? 1 : 0), bytes, 12, 2);
        } else {
            ByteCodec.writeInt(definition.keyLength, bytes, 12, 2);
        }
        if (isRoot) {
            // 0xE0 sets kind bits 128, 64 and 32, so prepare sees a directory; type 1 keeps it a
            // list engine.
            bytes[14] = -32;
            bytes[15] = 1;
            if (isType64(flags)) {
                // Kind-64 roots also record the page size at 20 and the unit size at 24.
                ByteCodec.writeInt(43981, bytes, 16, 2);
                ByteCodec.writeInt(blockSize, bytes, 20, 2);
                ByteCodec.writeInt(dataBlockSize, bytes, 24, 2);
            }
            if (isType128(flags)) {
                ByteCodec.writeInt(blockSize, bytes, 36, 2);
            }
            // Lengths of 1 mark empty expressions for the directory.
            bytes[504] = 1;
            bytes[506] = 1;
            bytes[510] = 1;
        } else {
            // Bit 2, set for a tag on a column that takes nulls, is read back by prepare as unique.
            bytes[14] = 32;
            // A tag not at the file start gets bit 64, so prepare reads its key type.
            if (dest != 0L) {
                bytes[14] = (byte) (bytes[14] | 0x40);
            }
            // Under a shared lock bit 1 is always set, and the definition's own flags 2 and 4 are
            // ignored.
            if (!useSharedLock) {
                if ((definition.getFlags() & 2) != 0) {
                    bytes[14] = (byte) (bytes[14] | 1);
                } else if ((definition.getFlags() & 4) != 0) {
                    bytes[14] = (byte) (bytes[14] | 4);
                }
            } else {
                bytes[14] = (byte) (bytes[14] | 1);
            }
            if (supportFilter) {
                bytes[14] = (byte) (bytes[14] | 2);
            }
            if (definition.getSecondValue() != null) {
                bytes[14] = (byte) (bytes[14] | 8);
            }
            // Type 5 is what prepare turns into flag 8 and a B-tree engine.
            bytes[15] = 2;
            if ((definition.getFlags() & 8) != 0) {
                bytes[15] = 5;
            }
            if (isType128(flags)) {
                ByteCodec.writeInt(blockSize, bytes, 36, 2);
            }
            // The key type is stored only when some bit besides 32 is set in byte 14; otherwise it
            // is left zero.
            if (bytes[14] != 32) {
                ArgumentUtil.copyInto(KeyTypes.keyTypeBytes((definition instanceof IndexRoot) ? ((IndexRoot) definition).keyType : (short) 0), bytes, 494, 7);
            }
            if (definition.ascending[0]) {
                bytes[502] = (byte) (bytes[502] | 1);
            }
            byte[] exprBytes = StringUtil.encodeString(definition.expression, outputCharset);
            if (exprBytes.length > 511) {
                throw ExceptionFactory.create(new StringBuffer().append("the length of ").append(definition.expression).append(" expression is over 511 bytes limitation.").toString(), 139264);
            }
            int val = exprBytes.length + 1;
            ByteCodec.writeInt(val, bytes, 510, 2);
            ByteCodec.writeInt(val, bytes, 504, 2);
            ArgumentUtil.copyInto(exprBytes, bytes, 512);
            if (definition.getSecondValue() != null) {
                byte[] vBytes = StringUtil.encodeString(definition.secondExpression, outputCharset);
                if (vBytes.length > 511 - val) {
                    throw ExceptionFactory.create(new StringBuffer().append("the length of ").append(definition.expression).append(" for ").append(definition.secondExpression).append(" expression is over 510 bytes limitation.").toString(), 139264);
                }
                ArgumentUtil.copyInto(vBytes, bytes, 512 + val);
                ByteCodec.writeInt(vBytes.length + 1, bytes, 506, 2);
            } else {
                ByteCodec.writeInt(1, bytes, 506, 2);
            }
        }
        // The node buffer is a full page, while the header buffer is only the header block size.
        byte[] data = new byte[blockSize];
        if ((definition.getFlags() & 8) != 0) {
            BTreeIndexPage.initNode(data, 3, null, 0L, -1L, -1L);
        } else {
            ListIndexPage.initNode(data, 3, 0, blockSize - 24, -1L, -1L, ListIndexPage.sizeFor(definition.keyLength), 3);
        }
        // Header and first node are adjacent: write them in one go
        if (src == dest + bytes.length) {
            index.writeAt(dest, bytes, data);
            return;
        }
        // Kind-64 tags, whose headers sit apart from their nodes, take this path and are written
        // in two calls.
        index.write(dest, bytes);
        index.write(src, data);
    }

    /**
     * Empties the target file and rewrites it: a whole compound layout through createIndex when
     * the first cursor has a name for the alias, otherwise a single header and node at that
     * cursor's own offsets and sizes.
     */
    protected void openCursor(com.dorlafen.concurrent.FileObject access, FileHandle handle, IndexScan[] cursors, String outputCharset, AbstractTable alias) throws SQLException {
        ColumnMeta index = (ColumnMeta) cursors[0];
        handle.setLength(0L);
        if (index.getText(alias.getTableAlias()) != null) {
            createIndex(index.getFlags2(), handle, false, cursors, access.getOptions(), alias.getTableAlias());
        } else {
            writeNode(index.getFlags2(), index.dataOffset, handle, index.lastPosition, false, index, false, index.getUnitSize(), index.getRowWidth() / index.getUnitSize(), alias.getTableAlias());
        }
    }

    protected byte[] computeKey(int keyType, Object value, String outputCharset) throws SQLException {
        // Bit 1 marks the kind-128 page layout, whose keys come from buildKey and the cached type
        // list instead of toKeyBytes.
        if (isBit1Set()) {
            return buildKey(getDataType(), getCachedIndexes(), value, outputCharset);
        }
        byte[] bytes = toKeyBytes(getFlags(), getDataType(), value, keyType, this.keyLength, outputCharset, this.unique, this.keyInfo, getFillByte());
        switch (getDataType()) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                // A unique null key starts with 0 and keeps its zeros; any other string key loses
                // trailing zero bytes before padding.
                if (!this.unique || bytes[0] != 0) {
                    bytes = ArgumentUtil.trimTrailing(bytes, (byte) 0);
                }
                // Function expressions are padded on the left with spaces, other string keys on
                // the right with the fill byte, in both cases using keyType.
                if (ColumnMeta.isFunctionExpr(getExpressionValue())) {
                    bytes = padLeft(bytes, keyType, (byte) 32);
                    break;
                }
                bytes = padRight(bytes, keyType, getFillByte());
                break;
            default:
                break;
        }
        return bytes;
    }

    /**
     * For a negative search key on string types, trailing fill bytes become the pad byte, so the
     * key sorts after entries that only share its prefix; nothing changes when the two bytes are
     * equal.
     */
    protected byte[] padKey(byte[] bytes, boolean isNegative) throws SQLException {
        if (isNegative && getFillByte() != getPadByte() && bytes != null) {
            switch (getDataType()) {
                case -4:
                case -3:
                case -2:
                case -1:
                case 1:
                case 12:
                    if (ColumnMeta.isFunctionExpr(getExpressionValue())) {
                        return padLeft(bytes, bytes.length, (byte) 32);
                    }
                    return padBytes(bytes, bytes.length, getFillByte(), getPadByte());
                default:
                    break;
            }
        }
        return bytes;
    }

    /**
     * Copies at most length bytes, fills the rest with dest and turns the trailing run of src into
     * dest. E.g. {65,0,0}, length 5, src 0, dest -1 gives {65,-1,-1,-1,-1}.
     */
    protected static final byte[] padBytes(byte[] bytes, int length, byte src, byte dest) {
        byte[] data = new byte[length];
        int srcLength = bytes.length <= length ? bytes.length : length;
        System.arraycopy(bytes, 0, data, 0, srcLength);
        // A new array is already zero, so a dest of 0 needs no fill.
        if (!(dest == 0 || length <= srcLength)) {
            ArgumentUtil.fillRange(data, srcLength, length - srcLength, dest);
        }
        int i = srcLength - 1;
        if (!(src == dest)) {
            while (i >= 0 && data[i] == src) {
                data[i] = dest;
                i--;
            }
        }
        return data;
    }

    private static final byte[] toKeyBytes(int flags, int dataType, Object value, int keyType, int keyLength, String outputCharset, boolean unique, Object keyInfo, byte fillByte) throws SQLException {
        // A null value gives keyType zero bytes. When the key is not unique, string types use the
        // fill byte or a fixed six-byte form, and dates set the first byte to Byte.MIN_VALUE.
        if (value == null) {
            byte[] data = new byte[keyType];
            if (!unique) {
                switch (dataType) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                    case 12:
                        if (keyInfo == Boolean.TRUE) {
                            return new byte[]{7, 2, 1, 1, 1, 1};
                        }
                        ArgumentUtil.fillBytes(data, fillByte);
                        break;
                    case 91:
                    case 92:
                    case 93:
                        data[0] = Byte.MIN_VALUE;
                        break;
                    default:
                        break;
                }
            }
            return data;
        }
        // Keys flip the sign bit so that unsigned byte order matches numeric order
        switch (dataType) {
            case -7:
            case 16: {
                byte[] result = new byte[keyType];
                int pos = 0;
                // The marker makes non-null keys start with 0x80, above the zero that starts a
                // unique null key.
                if (unique) {
                    result[pos++] = Byte.MIN_VALUE;
                }
                // Flag 8 gives 1 or 0; other flags use two fixed bytes, with true the higher, so
                // true sorts after false either way.
                switch (flags) {
                    case 8:
                        if (ValueUtil.toBoolean(value, outputCharset)) {
                            result[pos] = 1;
                        }
                        break;
                    default:
                        if (ValueUtil.toBoolean(value, outputCharset)) {
                            result[pos] = 84;
                            break;
                        }
                        result[pos] = 70;
                        break;
                }
                return result;
            }
            case -6:
            case -5:
            case 4:
            case 5: {
                // E.g. 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts before 5 byte
                // by byte.
                int val = ValueUtil.toInt(value, outputCharset);
                int i;
                if (val >= 0) {
                    i = val | 0x80000000;
                } else {
                    i = val & Integer.MAX_VALUE;
                }
                if (unique) {
                    byte[] bytes = new byte[5];
                    bytes[0] = Byte.MIN_VALUE;
                    ByteCodec.writeIntAt(i, bytes, 1, 4);
                    return bytes;
                }
                return ByteCodec.toIntBytes(i);
            }
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12: {
                byte[] data = ValueUtil.toBytes(value, outputCharset);
                // A unique null converts to one zero byte; otherwise a missing byte form is
                // treated as empty.
                if (data == null) {
                    if (unique) {
                        return new byte[1];
                    }
                    data = EmptyArrays.EMPTY;
                }
                // The marker takes one byte, so translation gets keyType - 1 and the result is cut
                // to keyType below.
                byte[] keyTarget = translateKey(data, keyInfo, unique ? keyType - 1 : keyType, keyLength);
                if (unique) {
                    byte[] newData = new byte[keyTarget.length + 1];
                    newData[0] = Byte.MIN_VALUE;
                    ArgumentUtil.copyInto(keyTarget, newData, 1);
                    keyTarget = newData;
                }
                if (keyTarget.length > keyType) {
                    keyTarget = ArgumentUtil.copyOfRange(keyTarget, 0, keyType);
                }
                return keyTarget;
            }
            case 2:
            case 3:
            case 6:
            case 7:
            case 8: {
                byte[] bigBytes = DecimalCodec.toBytes(ValueUtil.toNumber(value, outputCharset, null));
                // Non-negative encodings only get the high bit set, while negative ones are fully
                // inverted so that larger magnitudes sort lower.
                if ((bigBytes[0] & 128) == 0) {
                    bigBytes[0] = (byte) (bigBytes[0] | Byte.MIN_VALUE);
                } else {
                    for (int i3 = 0; i3 < bigBytes.length; i3++) {
                        bigBytes[i3] = (byte) (bigBytes[i3] ^ -1);
                    }
                }
                if (unique) {
                    byte[] bytes2 = new byte[9];
                    bytes2[0] = Byte.MIN_VALUE;
                    ArgumentUtil.copyInto(bigBytes, bytes2, 1);
                    return bytes2;
                }
                return bigBytes;
            }
            case 91:
            case 92:
            case 93: {
                // A zero serial is left as 0 and ends up as 0x8000000000000000, the same 8 bytes
                // as a non-unique null date.
                long lv = DateUtil.toSerial((Date) ValueUtil.toDate(value, outputCharset));
                if (lv != 0L) {
                    if (dataType == 93) {
                        long sec = (lv % 86400000L) / 1000L;
                        long bds = (sec * 116480L) / 86399L;
                        if (bds % 10L > 7L) {
                            bds = (bds / 10L) + 1L;
                        } else {
                            bds /= 10L;
                        }
                        // The day count goes above bit 31 and the time-of-day part is added below
                        // it. bds scales the seconds and rounds up when its last digit is above 7:
                        // 86399 seconds gives 116480, stored as 11648.
                        lv = ((lv / 86400000L) << 31) + (4702495534168932352L + ((sec * 24855L) + bds));
                    } else {
                        lv = ((lv / 86400000L) << 31) + 4702495534168932352L;
                    }
                }
                if (lv >= 0L) {
                    lv |= Long.MIN_VALUE;
                } else {
                    lv = ~lv;
                }
                if (unique) {
                    byte[] bytes3 = new byte[9];
                    bytes3[0] = Byte.MIN_VALUE;
                    ByteCodec.writeLongAt(lv, bytes3, 1, 8);
                    return bytes3;
                }
                return ByteCodec.toLongBytes(lv);
            }
            case 1112: {
                // Number values are read directly; anything else goes through ValueUtil.toLong
                // before the same sign flip as integers.
                long lv2 = value instanceof Number ? ((Number) value).longValue() : ValueUtil.toLong(value, outputCharset);
                long lv3;
                if (lv2 >= 0L) {
                    lv3 = lv2 | Long.MIN_VALUE;
                } else {
                    lv3 = lv2 & 0x7fffffffffffffffL;
                }
                if (unique) {
                    byte[] bytes4 = new byte[9];
                    bytes4[0] = Byte.MIN_VALUE;
                    ByteCodec.writeLongAt(lv3, bytes4, 1, 8);
                    return bytes4;
                }
                return ByteCodec.toLongBytes(lv3);
            }
            // Any type code not listed, such as an unknown expression type, fails here with the
            // value's class and the code.
            default:
                throw ExceptionFactory.create(new StringBuffer().append("Failed to transfer class ").append(value.getClass().getName()).append(": ").append(value).append(" to byte[] because data type is ").append(dataType).append(".").toString(), 139264);
        }
    }

    /**
     * Applies the collation in keyInfo. A byte[] table maps each byte in place, a byte[][] table
     * yields a key twice as long with all first weights followed by all second weights, and any
     * other object goes to KeyEncoder with keyLength.
     */
    private static byte[] translateKey(byte[] key, Object keyInfo, int length, int columnCount) {
        if (keyInfo == null) {
            return key;
        }
        // Trailing spaces are found first so the single-table branch leaves them untranslated.
        int i = key.length - 1;
        while (i >= 0 && key[i] == 32) {
            i--;
        }
        if (keyInfo instanceof byte[]) {
            byte[] table = (byte[]) keyInfo;
            for (int i2 = i; i2 >= 0; i2--) {
                key[i2] = table[key[i2] & 255];
            }
            return key;
        } else if (!(keyInfo instanceof byte[][])) {
            return KeyEncoder.encodeByType(key, columnCount);
        } else {
            byte[][] table2 = (byte[][]) keyInfo;
            byte[] newKey = new byte[(key.length << 1)];
            int n = 0;
            for (int i22 = 0; i22 < key.length; i22++) {
                newKey[n] = table2[key[i22] & 255][0];
                n++;
            }
            for (int i23 = 0; i23 < key.length; i23++) {
                newKey[n] = table2[key[i23] & 255][1];
                n++;
            }
            return newKey;
        }
    }

    /**
     * Reverses a single-byte table by finding each byte's first position in it; bytes not in the
     * table become 0, and trailing zeros are trimmed in every branch except the KeyEncoder one.
     */
    protected static byte[] mapKeyOrder(byte[] key, Object keyInfo) {
        byte[] key2;
        if (keyInfo == null) {
            return ArgumentUtil.trimTrailing(key, (byte) 0);
        }
        if (keyInfo instanceof byte[]) {
            byte[] table = (byte[]) keyInfo;
            key2 = new byte[key.length];
            for (int i = 0; i < key.length; i++) {
                for (int i2 = 0; i2 < table.length; i2++) {
                    if (key[i] == table[i2]) {
                        key2[i] = (byte) i2;
                        break;
                    }
                }
            }
            return ArgumentUtil.trimTrailing(key2, (byte) 0);
        } else if (!(keyInfo instanceof byte[][])) {
            return KeyEncoder.encodeRaw(key);
        } else {
            byte[][] table2 = (byte[][]) keyInfo;
            byte[] newKey = new byte[(key.length << 1)];
            int n = 0;
            for (int i3 = 0; i3 < key.length; i3++) {
                newKey[n] = table2[key[i3] & 255][0];
                n++;
            }
            for (int i4 = 0; i4 < key.length; i4++) {
                newKey[n] = table2[key[i4] & 255][1];
                n++;
            }
            return ArgumentUtil.trimTrailing(newKey, (byte) 0);
        }
    }

    /**
     * Only the 4096-byte layout with type 12 keys uses compareBytes, where a null search key
     * equals a null entry and sorts before any other; all other cases use ColumnMeta's comparison.
     */
    public int compareRange(byte[] oleData, int begin, int length, byte[] newKey) {
        if (isBit2Set()) {
            switch (getDataType()) {
                case 12:
                    if (newKey == null) {
                        return oleData == null ? 0 : Integer.MAX_VALUE;
                    } else {
                        return compareBytes(oleData, begin, length, newKey, 0, newKey.length);
                    }
                default:
                    break;
            }
        }
        return super.compareRange(oleData, begin, length, newKey);
    }

    // Compares unsigned bytes with 0 sorting after every other value
    private static final int compareBytes(byte[] b1, int begin1, int length1, byte[] b2, int begin2, int length2) {
        // E.g. 65 against 0 gives 65 - 256 < 0. With equal prefixes the longer range wins: "AB"
        // against "ABC" gives Integer.MIN_VALUE.
        int i = length1 < length2 ? length1 : length2;
        while (true) {
            if (i-- <= 0) {
                if (length1 == length2) {
                    return 0;
                }
                return length1 > length2 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            } else if (b1[begin1] != b2[begin2]) {
                int lv1 = b1[begin1] & 255;
                int lv2 = b2[begin2] & 255;
                if (lv1 == 0) {
                    lv1 = 256;
                }
                if (lv2 == 0) {
                    lv2 = 256;
                }
                return lv1 - lv2;
            } else {
                begin1++;
                begin2++;
            }
        }
    }
}

package com.valsalia.sql.dbf;

import com.valsalia.d.LittleEndian;
import com.valsalia.data.DateCodec;
import com.valsalia.file.DataFile;
import com.valsalia.global.BigEndianFormat;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.query.KeySource;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A tag of an MDX file, or (without a header of its own) the file header that its tags share. The
 * file header gives the block size and the next free block; the tags are listed 32 bytes each
 * from 544. A tag header gives its root block, flags (0x40 unique, 0x08 descending), key type
 * (C, N or D), key length, entries per node and entry size, the key expression at 24, the FOR
 * expression at 762 and the first page of the tag's page list at 248.
 */
class DbfLinkedIndex extends IndexTag implements TypedIndex
{
    private static final int BLOCK_SIZE = 512;
    private static final int TAG_LIST = 544;
    private static final int TAG_ENTRY = 32;

    /**
     * The file header a tag shares; null for the file header itself.
     */
    protected IndexTag linkedIndex;
    protected int slotSize;
    protected int maxEntries;
    protected int firstPage;
    protected int rootPage;
    private int blockBytes = BLOCK_SIZE;
    private int pageBlocks = 2;
    private byte keyType;
    private boolean headerDirty = false;

    protected DbfLinkedIndex(DataFile[] files, int index, int page, IndexTag header, byte[] name, int tagNumber,
                             String charset, short flags) throws SQLException
    {
        super(files, index, page, name, tagNumber, charset, flags);
        linkedIndex = header;
        reloadHeader();
    }

    /**
     * The tags of the MDX file files[index].
     */
    protected static IndexTag[] openIndexes(DataFile[] files, int index, String charset, short flags)
            throws SQLException
    {
        DbfLinkedIndex header = new DbfLinkedIndex(files, index, 0, null, null, 0, charset, flags);
        int count = LittleEndian.readInt(header.headerBytes, 28, 2);
        IndexTag[] tags = new IndexTag[count];
        byte[] entry = new byte[TAG_ENTRY];
        for (int i = 0; i < count; i++)
        {
            files[index].readFully(TAG_LIST + i * TAG_ENTRY, entry, 0, TAG_ENTRY);
            int block = LittleEndian.readInt(entry, 0, 4);
            int end = 4;
            while (end < 15 && entry[end] != 0)
                end++;
            byte[] name = new byte[end - 4];
            System.arraycopy(entry, 4, name, 0, name.length);
            tags[i] = new DbfLinkedIndex(files, index, block * header.blockBytes, header, name, i + 1, charset, flags);
        }
        return tags;
    }

    protected void reloadHeader() throws SQLException
    {
        if (linkedIndex == null)
        {
            headerBytes = new byte[BLOCK_SIZE];
            getFile().read(pageNumber, headerBytes);
            blockBytes = LittleEndian.readInt(headerBytes, 20, 2);
            if (blockBytes <= 0)
                blockBytes = BLOCK_SIZE;
            pageBlocks = Math.max(1, LittleEndian.readInt(headerBytes, 22, 2) / blockBytes);
            return;
        }
        DbfLinkedIndex file = (DbfLinkedIndex) linkedIndex;
        blockBytes = file.blockBytes;
        pageBlocks = file.pageBlocks;
        headerBytes = new byte[2 * BLOCK_SIZE];
        getFile().read(pageNumber, headerBytes);
        rootPage = LittleEndian.readInt(headerBytes, 0, 4);
        pointerWidth = rootPage * blockBytes;
        type = (headerBytes[8] & 0x40) != 0 ? 2 : 1;
        descending = (headerBytes[8] & 0x08) != 0;
        keyType = headerBytes[9];
        keyLength = LittleEndian.readInt(headerBytes, 12, 2);
        maxEntries = LittleEndian.readInt(headerBytes, 14, 2);
        slotSize = LittleEndian.readInt(headerBytes, 18, 2);
        expressionText = text(24, 220);
        filterText = headerBytes[245] != 0 ? text(762, 262) : null;
        firstPage = LittleEndian.readInt(headerBytes, 248, 4);
        parseIndexExpressions(charset, false);
        rootNode = new MdxNode(this, pageBlocks, blockBytes);
    }

    private String text(int offset, int max)
    {
        int end = offset;
        while (end < offset + max && headerBytes[end] != 0)
            end++;
        return end > offset ? TextCodec.decode(headerBytes, offset, end - offset, charset) : null;
    }

    protected void setRootPage(int page)
    {
        rootPage = page;
        pointerWidth = page * blockBytes;
        LittleEndian.writeInt(page, headerBytes, 0, 4);
        headerDirty = true;
    }

    protected void setRootOffset(int offset)
    {
        setRootPage(offset / blockBytes);
    }

    protected void setFirstPage(int page)
    {
        firstPage = page;
        LittleEndian.writeInt(page, headerBytes, 248, 4);
        headerDirty = true;
    }

    /**
     * The key type as a java.sql.Types code.
     */
    protected int countNodes()
    {
        switch (keyType)
        {
            case 'N':
                return Types.NUMERIC;
            case 'D':
                return Types.DATE;
            default:
                return Types.VARCHAR;
        }
    }

    /**
     * A new node of pageBlocks blocks at the file's next free block.
     */
    protected synchronized int allocatePage() throws SQLException
    {
        if (linkedIndex != null)
            return linkedIndex.allocatePage();
        int block = LittleEndian.readInt(headerBytes, 32, 4);
        LittleEndian.writeInt(block + pageBlocks, headerBytes, 32, 4);
        headerDirty = true;
        seekIndex(true);
        getFile().writeByteAt((long) (block + pageBlocks) * blockBytes - 1, 0);
        return block * blockBytes;
    }

    /**
     * Freed nodes stay in the file; their pages leave the tag's page list through the nodes.
     */
    protected synchronized void setRecordCount(int page) throws SQLException
    {
    }

    protected synchronized boolean seekIndex(boolean changed) throws SQLException
    {
        boolean written = linkedIndex != null && linkedIndex.seekIndex(changed);
        if (headerDirty)
        {
            getFile().write(pageNumber, headerBytes);
            headerDirty = false;
            written = true;
        }
        return written;
    }

    /**
     * Adds the keys one by one, in their order.
     */
    protected void applyFilter(KeySource keys) throws SQLException
    {
        byte[] key = new byte[keyLength], record = new byte[4];
        for (int i = 0; i < keys.size(); i++)
        {
            keys.getKey(i, key);
            keys.getRecordNumber(i, record, 0);
            KeyNode root = refreshRoot();
            root.removeKey(new byte[][] {key.clone(), key.clone()}, LittleEndian.readInt(record, 0, 4));
            root.flushPending();
        }
    }

    /**
     * Character keys are padded with blanks; numbers are 12-byte BCD (exponent byte, sign byte,
     * ten bytes of digits); dates are the Julian day as a double.
     */
    protected byte[] evaluateKey(int length, Object key, String encoding) throws SQLException
    {
        switch (countNodes())
        {
            case Types.NUMERIC:
                return toBcd(key == null ? BigDecimal.ZERO : ValueConverter.toDecimal(key, 10, encoding));
            case Types.DATE:
                double day = key == null ? 0 : DateCodec.toDateNumber(ValueConverter.toDate(key, encoding));
                return BigEndianFormat.longToBytes(Double.doubleToLongBits(day));
            default:
                byte[] bytes = key == null ? new byte[0] : ValueConverter.toBytes(key, encoding);
                return rightPad(bytes, length, (byte) ' ');
        }
    }

    private static byte[] toBcd(BigDecimal value)
    {
        byte[] bcd = new byte[12];
        BigDecimal magnitude = value.abs().stripTrailingZeros();
        String digits = magnitude.unscaledValue().toString();
        int exponent = digits.length() - magnitude.scale();
        if (magnitude.signum() == 0)
        {
            digits = "";
            exponent = 0;
        }
        bcd[0] = (byte) (0x34 + exponent);
        bcd[1] = (byte) (value.signum() < 0 ? -3 : 1);
        for (int i = 0; i < digits.length() && i < 20; i++)
            bcd[2 + i / 2] |= (byte) ((digits.charAt(i) - '0') << (i % 2 == 0 ? 4 : 0));
        return bcd;
    }
}

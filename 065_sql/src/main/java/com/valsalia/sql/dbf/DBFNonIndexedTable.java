package com.valsalia.sql.dbf;

import com.valsalia.d.LittleEndian;
import com.valsalia.expression.ExpressionTypes;
import com.valsalia.file.DataFile;
import com.valsalia.global.TextCodec;
import com.valsalia.query.KeySource;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The tag of a plain (not compact) IDX file. Its 512-byte header holds the root node, the free
 * node list, the key length, the options (1 unique, 4 candidate, 8 filtered) and the key and FOR
 * expressions at 16 and 236; its nodes keep whole keys, each followed by a 4-byte pointer.
 */
class DBFNonIndexedTable extends IndexTag
{
    protected static final int BLOCK_SIZE = 512;
    private static final int NO_PAGE = -1;
    /**
     * A key and its pointer.
     */
    protected int entrySize;
    /**
     * The entries a node holds.
     */
    protected int capacity;
    private int freePage = NO_PAGE;
    private boolean headerDirty = false;
    private int cachedFieldType = -80298029;

    protected DBFNonIndexedTable(DataFile[] files, int index, int page, IndexTag parentIndex, byte[] key,
                                 int tagNumber, String charset, short codepage) throws SQLException
    {
        super(files, index, page, key, tagNumber, charset, codepage);
        reloadHeader();
    }

    protected void reloadHeader() throws SQLException
    {
        headerBytes = new byte[BLOCK_SIZE];
        getFile().read(pageNumber, headerBytes);
        pointerWidth = LittleEndian.readInt(headerBytes, 0, 4);
        freePage = LittleEndian.readInt(headerBytes, 4, 4);
        if (freePage == 0)
            freePage = NO_PAGE;
        keyLength = LittleEndian.readInt(headerBytes, 12, 2);
        int options = headerBytes[14];
        type = (options & 4) != 0 ? 3 : ((options & 1) != 0 ? 2 : 1);
        expressionText = text(16);
        filterText = (options & 8) != 0 ? text(236) : null;
        entrySize = keyLength + 4;
        capacity = 500 / entrySize;
        parseIndexExpressions(charset, false);
        rootNode = new IdxNode(this);
    }

    private String text(int offset)
    {
        int end = offset;
        while (end < offset + 220 && headerBytes[end] != 0)
            end++;
        return end > offset ? TextCodec.decode(headerBytes, offset, end - offset, charset) : null;
    }

    protected int countNodes()
    {
        if (cachedFieldType == -80298029)
            cachedFieldType = ExpressionTypes.typeOf(expression);
        return cachedFieldType;
    }

    /**
     * Hands out the freed node once, else a new node at the end of the file.
     */
    protected synchronized int allocatePage() throws SQLException
    {
        if (freePage == NO_PAGE || autoRefresh)
            return allocateAligned(BLOCK_SIZE);
        int page = freePage;
        freePage = NO_PAGE;
        LittleEndian.writeInt(NO_PAGE, headerBytes, 4, 4);
        headerDirty = true;
        return page;
    }

    protected synchronized void setRecordCount(int page) throws SQLException
    {
        freePage = page;
        LittleEndian.writeInt(page, headerBytes, 4, 4);
        headerDirty = true;
    }

    protected synchronized boolean seekIndex(boolean changed) throws SQLException
    {
        if (!headerDirty)
            return false;
        getFile().write(pageNumber, headerBytes);
        headerDirty = false;
        return true;
    }

    protected void applyFilter(KeySource keys) throws SQLException
    {
        ((IdxNode) refreshRoot()).rebuild(keys);
    }

    /**
     * Keys are made as the compact tags make them; character keys are padded with blanks.
     */
    protected byte[] evaluateKey(int length, Object key, String encoding) throws SQLException
    {
        byte[] encoded = DBFTable.encodeField(type, countNodes(), key, length, encoding, (short) 0);
        switch (countNodes())
        {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                encoded = rightPad(encoded, length, (byte) ' ');
                break;
        }
        return encoded;
    }
}

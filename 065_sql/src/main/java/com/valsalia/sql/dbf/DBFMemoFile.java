/*
 * Holds one index tag whose header block sits at pageNumber of the file. reloadHeader parses that
 * header into block size, entry layout, key type and expression text, then builds an IndexNode
 * root sized to the derived block size. Page handling works through shared fields. allocatePage
 * either returns a block remembered by setRecordCount, or grows the file and stores a new
 * free-block number in headerBytes, marking it dirty. seekIndex writes the header back only when
 * it is dirty. evaluateKey turns a search value into the byte form this tag compares, and the key
 * type read from the header picks the encoding.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.BinaryFormat;
import com.valsalia.data.DateCodec;
import com.valsalia.file.DataFile;
import com.valsalia.global.BigEndianFormat;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.query.KeySource;
import com.valsalia.sql.common.Money;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

class DBFMemoFile extends IndexTag
{
    protected int entryCount = 0;
    protected int entrySize = 0;
    /**
     * Holds a java.sql.Types code, NUMERIC or VARCHAR, chosen from header byte 16; countNodes
     * returns it, so it selects the branch taken in encodeValue.
     */
    private int entryType;
    /**
     * Starts at 512 for reading the header, then reloadHeader replaces it with the node size
     * derived from entryCount and entrySize.
     */
    protected int blockSize;

    /**
     * Set when allocatePage changes the free-block number in headerBytes, and cleared by seekIndex
     * after writing it.
     */
    private boolean dirty = false;
    private int freeBlock;
    static final int NO_VALUE = 0;
    /**
     * One block offered for reuse by setRecordCount; 0 means none.
     */
    private int pendingBlock = 0;
    
    protected long getBaseOffset()
    {
        return 0;
    }

    protected int getDefaultBlockSize()
    {
        return 512;
    }

    protected DBFMemoFile(DataFile[] mdx, int mdxSize, String tableName, short codepage) throws SQLException 
    {
        super(mdx, mdxSize, 0, null, 1, tableName, codepage);
        reloadHeader();
    }

    protected void reloadHeader() throws SQLException
    {
        // A fixed 512 is used for the first read because the real node size is known only after
        // entryCount and entrySize are parsed.
        blockSize = 512;  //size of block in bytes      
        headerBytes = new byte[blockSize];
        DataFile mdx = getFile();
        mdx.read(pageNumber, headerBytes);

        // The first header int counts blocks, and multiplying by 512 gives bytes, e.g. 3 gives
        // 1536.
        pointerWidth = BinaryFormat.readInt(headerBytes, 0, 4) * blockSize;

        freeBlock = BinaryFormat.readInt(headerBytes, 4, 4);

        keyLength = BinaryFormat.readInt(headerBytes, 12, 2);

        entrySize = BinaryFormat.readInt(headerBytes, 14, 2);

        switch(headerBytes[16])
        {   
            case 1:
                entryType = 2;  // NUMERIC
                break;
            default:
                entryType = 12; // VARCHAR
                break;
        }

        entryCount = BinaryFormat.readInt(headerBytes, 18, 4);        

        // Header byte 23 equal to 64 selects tag type 2; any other value selects type 1.
        if(headerBytes[23] == 64)
            type = 2;
        else
            type = 1;

        // The expression runs from offset 24 up to the first zero byte or the end of the header;
        // if byte 24 is zero, expressionText keeps its earlier value.
        int foff = 24;
        while(foff < 512)
        {
            if(headerBytes[foff]==0) break;
            foff++;
        }
        if(foff > 24) 
            expressionText = new String(headerBytes, 24, foff-24);
        parseIndexExpressions(charset,false);

        // Example: 100 entries of 12 bytes give 8 + 1200 = 1208, which rounds to (1208 + 512) /
        // 512 * 512 = 1536; an exact multiple such as 1024 is kept.
        blockSize = 8 + (entryCount * entrySize);
        // round up to a whole number of 512-byte blocks
        if(blockSize%512 != 0)
            blockSize = (blockSize + 512)/512*512;
        // Arrays.copyOf pads with zero bytes, so the 512 header bytes already read are kept at the
        // front of the larger buffer.
        if(blockSize != 512) 
            headerBytes = Arrays.copyOf(headerBytes, blockSize);
        rootNode = new IndexNode(this, blockSize);
    }

    protected int countNodes()
    {
        return entryType;
    }

    protected synchronized int allocatePage() throws SQLException
    {
        int mdxOutSize;
        // autoRefresh skips the remembered block, so every allocation then grows the file.
        if(pendingBlock == 0 || autoRefresh) {
            mdxOutSize = allocateAligned(blockSize);            
            // The stored number is the block just past the new one: offset 1536 with 512-byte
            // blocks gives 4. It reaches disk only when seekIndex runs.
            freeBlock = mdxOutSize/blockSize + 1;
            BinaryFormat.writeInt(freeBlock, headerBytes, 4, 4);
            dirty = true;
        } else {
            // The pending block is handed out once; clearing it makes the next call allocate fresh
            // space.
            mdxOutSize = pendingBlock;
            pendingBlock = 0;
        }
        return mdxOutSize;
    }

    /**
     * Only one block is remembered, so a second call before allocatePage replaces the first.
     */
    protected synchronized void setRecordCount(int block) throws SQLException
    {
        // remember the block that is to be reused.
        if(pendingBlock != block) {
            pendingBlock = block;
        }
    }

    /**
     * The argument is not used here; the result reports whether the header was written.
     */
    protected synchronized boolean seekIndex(boolean c) throws SQLException 
    {
        boolean changed = false;
        if(dirty) {
            getFile().write(pageNumber, headerBytes);
            dirty = false;
            changed = true;
        }
        return changed;
    }

    protected void applyFilter(KeySource filter) throws SQLException
    {
        IndexNode r = (IndexNode)refreshRoot();
        r.buildIndex(filter);
    }

    protected byte[] evaluateKey(int detectedType, Object key, String encoding) throws SQLException
    {
        // countNodes supplies the key type, and detectedType becomes the output width.
        return encodeValue(countNodes(), key, detectedType, encoding);
    }

    // key TO ROW INDEX
    private static final byte[] encodeValue(int index, Object key, int resultSize, String encoding) throws SQLException
    {
        // A null key becomes resultSize bytes, all zero except a type-specific marker; the marker
        // writes need resultSize of at least 1, or at least 2 for numeric types.
        if(key == null) {
            byte[] nullBytes = new byte[resultSize];
            switch(index)
            {
                case Types.BIT:
                    nullBytes[0] = 70;
                    break;
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case 1112:
                    nullBytes[0] = -128;
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    for(int i = 0; i < resultSize; i++)
                        nullBytes[i] = 32;
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    nullBytes[0] = 52;
                    nullBytes[1] = 1;
                    break;
                default:
                    break;
            }
            return nullBytes;
        }
        switch(index)
        {
            case Types.BIT:
            {
                byte[] booles = new byte[1];
                booles[0] = (ValueConverter.toBoolean(key)) ? (byte)84 : (byte)70;
                return booles;
            }
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            {
                int ivalue = ValueConverter.toInt(key, encoding);
                // Flipping the sign bit makes unsigned byte order follow signed order: 5 becomes
                // 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 still sorts first.
                if(ivalue >= 0) 
                    ivalue = ivalue | 0x80000000;
                else
                    ivalue = ivalue & 0x7FFFFFFF;
                return BigEndianFormat.intToBytes(ivalue);
            }
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            {
                byte[] char_bytes = ValueConverter.toBytes(key, encoding);
                // A conversion of the exact width is returned as produced; otherwise it is cut or
                // space-padded, so "AB" at width 4 gives 'A','B',' ',' '.
                if(char_bytes.length == resultSize)
                    return char_bytes;
                byte[] cbytes = new byte[resultSize];
                int bcopy = (char_bytes.length <= resultSize) ? char_bytes.length : resultSize;
                int i = 0;
                while(i < bcopy)
                {
                    cbytes[i] = char_bytes[i];
                    i++;
                }
                while(i < resultSize)
                {
                    cbytes[i] = 32;
                    i++;
                }
                return cbytes;
            }
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            {
                byte[] fd = BinaryFormat.doubleToBytes(((Number)key).doubleValue());
                // Positive doubles get the sign bit set, and negative ones have every byte
                // inverted, so 1.0 starts with 0xBF and -1.0 with 0x40, and -1.0 sorts first.
                if((fd[0]&0x80) == 0)
                    fd[0] |= 0x80;
                else
                {
                    for(int i = 0; i < fd.length; i++)
                    {
                        fd[i] = (byte)(0xFF ^ fd[i]);
                    }
                }
                return fd;
            }
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            {
                // Dates become a DateCodec day number as a double; its bytes are written in
                // reverse order with no sign adjustment.
                byte[] cursor_bytes = BinaryFormat.doubleToBytes((double)DateCodec.toDateNumber(ValueConverter.toDate(key, encoding)));
                byte[] trb = new byte[cursor_bytes.length];
                int i = 0;
                while(i < cursor_bytes.length) 
                {
                    trb[i] = cursor_bytes[cursor_bytes.length - 1 - i];
                    i++;
                }
                return trb;
            }
            // 1112: currency
            case 1112:
            {
                // Currency is scaled by 10000, so 1.25 gives 12500. The double product is
                // rounded, and the sign is then flipped as for integers.
                long cur_value = (key instanceof Money)
                    ? ((Money)key).getValue()
                    : Math.round(ValueConverter.toDouble(key, encoding) * 10000);
                if(cur_value >= 0)
                    cur_value = cur_value | 0x8000000000000000L;
                else
                    cur_value = cur_value & 0x7FFFFFFFFFFFFFFFL;
                return BigEndianFormat.longToBytes(cur_value);
            }
            default:
                throw SQLState.SQLException("Failed to transfer class "+key.getClass().getName()+": "+key+" to byte[] because data type is "+index+".", 139264);
        }
    }
}

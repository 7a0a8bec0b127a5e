/*
 * Reads and appends memo records in a file kept beside a DBF table. openMemoFile finds that file
 * by extension and tags it with a type hint. The constructor opens it, reads a 22-byte header and
 * derives blockCount, blockSize and recordSize from the file type and, outside types 1, 3 and 4,
 * from memoType. A record lives at block index times recordSize: readBlock returns its bytes or
 * null, appendMemo writes one at blockCount and stores the new count in the header, and initBlocks
 * and createMemoFile write fresh headers. close, setMode and appendMemo are synchronized;
 * readBlock is not.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;

import java.sql.SQLException;


class DbfMemoFile
{

    protected static final int BYTE_TYPE = 0;
    protected static final int CHAR_TYPE = 1;
    protected static final int MEMO_TYPE = 2;
    protected static final int ENCODING_TYPE = 3;
    protected static final int NONE_TYPE = 4;
    /**
     * Holds the constructor's type argument; readBlock, appendMemo and initBlocks treat 1, 3 and 4
     * as one big-endian family and go by memoType for any other value.
     */
    private int fileType;
    private int memoType;
    protected FileAccess file;
    protected DatabaseFile fileOpener;
    protected int blockSize;
    protected int blockCount;
    protected int recordSize;

    protected int getFileType()
    {
        return fileType;
    }

    protected void finalize()
        throws SQLException
    {
        close();
    }

    protected synchronized void close()
        throws SQLException
    {
        if(file != null)
        {
            file.flush();
            file = null;
            fileOpener = null;
        }
    }

    /**
     * Table flags of 2 force hint 3. Hint 2 looks for a DBT file, 3 for DCT and any other value
     * for FPT. If the file is found, hint 0 becomes 1. If it is missing and the hint is not 2, the
     * search falls back to DBT: hint becomes 2 if DBT exists, otherwise 0, which throws. Example:
     * hint 0 with only a DBT present ends as hint 2.
     */
    protected static final DatabaseFile openMemoFile(DbfTableFile table, int hint)
        throws SQLException
    {
        if(table.getTableFlags() == 2)
            hint = 3;
        DatabaseFile mf;
        switch(hint)
        {
        case 2:
            mf = table.getTableFile().deriveExtension("DBT", true);
            break;

        case 3:
            mf = table.getTableFile().deriveExtension("DCT", true);
            break;

        default:
            mf = table.getTableFile().deriveExtension("FPT", true);
            break;
        }
        if(DatabaseFile.isFile(mf, table.getOpenMode()))
        {
            if(hint == 0)
                hint = 1;
        } else
        if(hint != 2)
        {
            mf = table.getTableFile().deriveExtension("DBT", true);
            if(DatabaseFile.isFile(mf, table.getOpenMode()))
                hint = 2;
            else
                hint = 0;
        }
        if(hint == 0)
        {
            throw SQLState.SQLException("Failed to find or open the relative memo file for " + table.getTableFile() + " .", 212992);
        } else
        {
            mf.setFlags(hint);
            return mf;
        }
    }

    protected DbfMemoFile(int memoType, DatabaseFile fileOpener, int type, int openMode, int accessFlags, int shareMode)
        throws SQLException
    {
        fileType = 0;
        file = null;
        this.fileOpener = null;
        this.memoType = memoType;
        this.fileOpener = fileOpener;
        fileType = type;
        file = DatabaseFile.openAccess(fileOpener, openMode, accessFlags, shareMode, 8192);
        byte buf[] = new byte[22];
        // Only a type-1 file of at least 1024 bytes is checked for the signature; a match switches
        // the local type to 4 for the header parsing below, and a version byte at offset 520 other
        // than the accepted one throws.
        if(type == 1 && file.size() >= 1024L)
        {
            // a "FlexFile" signature at offset 512 selects type 4
            file.readAt(512L, buf, 0, 9);
            if(buf[0] == 70 && buf[1] == 108 && buf[2] == 101 && buf[3] == 120 && buf[4] == 70 && buf[5] == 105 && buf[6] == 108 && buf[7] == 101)
            {
                if(buf[8] != 51)
                    throw SQLState.SQLException("DBF driver doesn't support FlexFile" + buf[8] + ". Please email webmaster@vendor.example a dbf sample file with your memo file.", 786689);
                type = 4;
            }
        }
        file.readAt(0L, buf, 0, 22);
        // The first four header bytes hold the block count, big-endian for types 1, 3 and 4 and
        // little-endian for type 2; other types leave it at zero.
        switch(type)
        {
        case 1:
        case 3:
        case 4:
            blockCount = ByteCodec.readIntBE(buf, 0, 4);
            break;

        case 2:
            blockCount = ByteCodec.readIntLE(buf, 0, 4);
            break;
        }
        // Types 1 and 3 use 512-byte blocks with recordSize from two bytes at offset 6; type 4
        // uses 1024 with four bytes at offset 4. For other types, a zero recordSize means 512 and
        // blockSize is the larger of recordSize and 512, so 64 gives 512 and 1024 gives 1024.
        if(type == 1 || type == 3)
        {
            blockSize = 512;
            recordSize = ByteCodec.readIntBE(buf, 6, 2);
        } else
        if(type == 4)
        {
            blockSize = 1024;
            recordSize = ByteCodec.readIntBE(buf, 4, 4);
        } else
        {
            switch(memoType)
            {
            case 131:
                recordSize = 512;
                blockSize = recordSize;
                break;

            case 139:
                recordSize = ByteCodec.readIntLE(buf, 20, 2);
                if(recordSize == 0)
                    recordSize = 512;
                if(recordSize > 512)
                    blockSize = recordSize;
                else
                    blockSize = 512;
                break;

            default:
                recordSize = ByteCodec.readIntBE(buf, 4, 4);
                if(recordSize == 0)
                    recordSize = 512;
                if(recordSize > 512)
                    blockSize = recordSize;
                else
                    blockSize = 512;
                break;
            }
        }
        return;
    }

    protected synchronized void setMode(int mode)
        throws SQLException
    {
        file.allocate(mode);
    }

    /**
     * Writes a fresh header to dbf and always returns 1. Without a template memo, the header size
     * comes from memoType, and outside 48 and 245 a block size that is zero or not a multiple of
     * 512 becomes 512. With a template, its first blockSize bytes are reused and its recordSize
     * serves as the block size.
     */
    protected static final int createMemoFile(DbfMemoFile memo, DatabaseFile dbf, short memoType, int defaultBlockSize, int accessFlags, int shareMode)
        throws SQLException
    {
        FileAccess fa = DatabaseFile.openAccess(dbf, 0, accessFlags, shareMode, 0);
        byte header[] = null;
        if(memo == null)
        {
            int headerSize;
            switch(memoType)
            {
            case 48:
            case 245:
                headerSize = 512;
                break;

            case 131:
                defaultBlockSize = 512;
                headerSize = defaultBlockSize;
                break;

            case 139:
                if(defaultBlockSize == 0 || defaultBlockSize % 512 != 0)
                    defaultBlockSize = 512;
                headerSize = defaultBlockSize;
                break;

            default:
                headerSize = 512;
                if(defaultBlockSize == 0 || defaultBlockSize % 512 != 0)
                    defaultBlockSize = 512;
                break;
            }
            header = new byte[headerSize];
        } else
        {
            header = new byte[memo.blockSize];
            memo.file.readFully(0L, header);
            defaultBlockSize = memo.recordSize;
        }
        switch(memoType)
        {
        case 48:
        case 245:
            // Types 48 and 245 store how many blocks cover the 512-byte header, rounded up,
            // followed by the block size: 64 gives 8 and 100 gives 6. Other types store 1
            // little-endian.
            int cnt = 512 / defaultBlockSize;
            if(512 % defaultBlockSize != 0)
                cnt++;
            ByteCodec.writeIntBE(cnt, header, 0, 4);
            ByteCodec.writeIntBE(defaultBlockSize, header, 4, 4);
            break;

        default:
            ByteCodec.writeIntLE(1, header, 0, 4);
            break;
        }
        fa.writeFully(0L, header);
        fa.flush();
        header = null;
        return 1;
    }

    protected byte[] readBlock(int index)
        throws SQLException
    {
        long addr = index * recordSize;
        if(index < 1 || addr < 0L)
            return null;
        if(fileType != 1 && fileType != 3 && fileType != 4)
        {
            int idx = 0;
            switch(memoType)
            {
            // For 123 and 139, the little-endian length at offset 4 counts the 8-byte prefix that
            // appendMemo writes for 139, so 8 is taken off; a negative length or one that runs
            // past the file gives null.
            case 123:
            case 139:
            {
                byte header[] = new byte[4];
                file.readAt(addr + 4L, header, 0, 4);
                int len = ByteCodec.readIntLE(header, 0, 4) - 8;
                if(len < 0 || (long)len > file.size() - addr - 8L)
                    return null;
                byte memo[] = new byte[len];
                file.readAt(addr + 8L, memo, 0, len);
                return memo;
            }

            case 131:
            {
                byte memo[] = new byte[recordSize];
                // lastByte starts at a value other than 0x1A, so the first byte alone cannot end
                // the text; memo is refilled from addr + idx until readFully returns a negative
                // count.
                byte lastByte = 90;
                boolean mybreak = false;
                int readBytes;
                int x;
                // the memo text ends at two consecutive 0x1A bytes
                for(; (readBytes = file.readFully(addr + idx, memo)) >= 0; idx += x)
                {
                    for(x = 0; x < readBytes; x++)
                    {
                        if(memo[x] == 26 && lastByte == 26)
                        {
                            mybreak = true;
                            break;
                        }
                        lastByte = memo[x];
                    }

                    if(mybreak)
                    {
                        // x is the position of the second 0x1A in this chunk, so idx becomes the
                        // text length: "ab" followed by two 0x1A bytes gives x=3 and idx=2; a pair
                        // split across chunks gives x=0, which steps idx back one.
                        idx += x - 1;
                        break;
                    }
                }
                // If no pair turns up before the end of the file, a single trailing 0x1A is
                // dropped; an empty result gives null.
                if(!mybreak && lastByte == 26)
                    idx--;
                if(idx <= 0)
                    return null;
                // A terminator found in the first chunk means the text is still in memo. Longer
                // text, or a pair that ends in the second chunk, is read again from addr.
                if(idx < recordSize - 1)
                    return ArrayUtil.copyOf(memo, idx);
                byte memo2[] = new byte[idx];
                file.readFully(addr, memo2);
                return memo2;
            }

            default:
            {
                byte header[] = new byte[4];
                file.readAt(addr + 4L, header, 0, 4);
                int len = ByteCodec.readIntLE(header, 0, 4);
                if(len < 0 || (long)len > file.size() - addr - 8L)
                    return null;
                byte memo[] = new byte[len];
                file.readAt(addr + 8L, memo, 0, len);
                return memo;
            }
            }
        }
        // Records of types 1, 3 and 4 start with an 8-byte big-endian header holding a type from 0
        // to 2 and a positive length that must fit in the file; otherwise the result is null.
        byte header[] = new byte[8];
        file.readAt(addr, header, 0, 8);
        int type = ByteCodec.readIntBE(header, 0, 4);
        if(type < 0 || type > 2)
            return null;
        int len = ByteCodec.readIntBE(header, 4, 4);
        if(len <= 0)
            return null;
        if((long)len > file.size() - addr - 8L)
            return null;
        byte memo[] = new byte[len];
        file.readAt(addr + 8L, memo, 0, len);
        switch(type)
        {
        // Type 1 text has its trailing spaces trimmed, so "ab  " gives "ab" and text of only
        // spaces gives an empty array.
        case 1:
            int start = memo.length - 1;
            for(; start >= 0; start--)
                if(memo[start] != 32)
                    break;

            if(start == memo.length - 1)
                return memo;
            return ArrayUtil.copyOf(memo, start + 1);

        default:
            return memo;
        }
    }

    /**
     * Writes data as a new record starting at block blockCount, moves blockCount past it and
     * returns the starting index, which readBlock accepts.
     */
    protected synchronized int appendMemo(char fieldType, byte data[])
        throws SQLException
    {
        int index = blockCount;
        long addr = index * recordSize;
        if(fileType == 1 || fileType == 3 || fileType == 4)
        {
            // The blocks needed are the data plus its 8-byte header, rounded up to whole records:
            // 100 bytes with recordSize 64 take 2 blocks.
            blockCount = index + (data.length + 8) / recordSize;
            if((data.length + 8) % recordSize != 0)
                blockCount++;
            file.writeIntAt(0L, blockCount);
            int ml;
            // The stored type is 1 for 'M' (77), 0 for 'P' (80) and 2 otherwise; readBlock trims
            // trailing spaces only for type 1.
            switch(fieldType)
            {
            case 77:
                ml = 1;
                break;

            case 80:
                ml = 0;
                break;

            default:
                ml = 2;
                break;
            }
            file.writeRecord(addr, ml, data.length, data);
        } else
        {
            switch(memoType)
            {
            case 131:
            {
                // When earlier records exist, a second 0x1A is written after the previous block's
                // first 0x1A; if that byte is the block's last, the 0x1A goes into this block
                // instead and the new record moves to the next block.
                if(blockCount > 1)
                {
                    byte tby[] = new byte[recordSize];
                    int rl = file.readFully((addr - (long)recordSize) + 0L, tby);
                    boolean tb = false;
                    int x = 0;
                    do
                    {
                        if(x >= rl)
                            break;
                        if(tby[x] == 26)
                        {
                            if(x < recordSize - 1)
                            {
                                if(tby[x + 1] != 26)
                                    file.writeByteAt((addr - (long)recordSize) + (long)x + 1L, 26);
                            } else
                            {
                                blockCount++;
                                index++;
                                file.writeByteAt(addr, 26);
                                addr += recordSize;
                            }
                            break;
                        }
                        x++;
                    } while(true);
                }
                // One extra byte is counted for the 0x1A end mark: 511 bytes with recordSize 512
                // take 1 block, while 512 bytes take 2.
                blockCount += (data.length + 1) / recordSize;
                if((data.length + 1) % recordSize != 0)
                    blockCount++;
                file.writeFully(0L, ByteCodec.intToBytesLE(blockCount));
                file.writeFill(addr, data, (byte)26);
                break;
            }

            case 139:
                blockCount = index + (data.length + 8) / recordSize;
                if((data.length + 8) % recordSize != 0)
                    blockCount++;
                file.writeFully(0L, ByteCodec.intToBytesLE(blockCount));
                // The 8-byte prefix holds, little-endian at offset 4, a length that includes the
                // prefix itself; readBlock subtracts that 8 for 139.
                byte dat[] = {
                    -1, -1, 8, 0, 0, 0, 0, 0
                };
                ByteCodec.writeIntLE(data.length + 8, dat, 4, 4);
                file.writeEntry(addr, dat, data);
                break;

            default:
                throw SQLState.SQLException("Now can't support Memo field type: " + memoType, 139264);
            }
        }
        return index;
    }

    protected int initBlocks()
        throws SQLException
    {
        // Types 1, 3 and 4 start past the 512-byte header, rounded up to whole records (recordSize
        // 64 gives 8); other types start at block 1. In both cases the file is then cut to
        // blockSize bytes.
        if(fileType == 1 || fileType == 3 || fileType == 4)
        {
            blockCount = 512 / recordSize;
            if(512 % recordSize != 0)
                blockCount++;
            file.writeIntAt(0L, blockCount);
        } else
        {
            switch(memoType)
            {
            case 131:
                blockCount = 1;
                file.writeFully(0L, ByteCodec.intToBytesLE(blockCount));
                break;

            default:
                blockCount = 1;
                file.writeFully(0L, ByteCodec.intToBytesLE(blockCount));
                break;
            }
        }
        file.truncate(blockSize);
        return 1;
    }

    /**
     * Creates a TMPM file with this memo's extension under fileOpener's parent and writes a header
     * copied from this memo's first block, using this memo's recordSize.
     */
    protected DatabaseFile createTempFile(int openMode, int accessMode)
        throws SQLException
    {
        DatabaseFile df = DatabaseFile.create("TMPM", fileOpener.getExtension(), fileOpener.getParent());
        createMemoFile(this, df, (short)memoType, (short)recordSize, openMode, accessMode);
        return df;
    }

}

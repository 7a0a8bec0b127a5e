/*
 * Opens a PST file through a SharedFile by checking its 512-byte header. open releases any earlier
 * reader, rejects a short read or a wrong 4-byte signature, then branches on the version byte at
 * offset 10. Only version 0x0e is accepted: it loads the encryption byte and four 4-byte index
 * fields before readIndex runs, while 0x17 and any other value throw SqlException.
 */
package com.valsalia.sql.pst;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.SharedFile;

import java.sql.SQLException;

class PstFile
{
    private SharedFile reader;
    private static final byte ANSI_VERSION = (byte) 0x0e;
    private static final byte UNICODE_VERSION = (byte) 0x17;
    private byte encryptionType;
    private long indexOffset;
    private int nbtRoot;
    private int bbtRoot;
    private int nbtCount;
    private int bbtCount;

    protected void finalize() throws SQLException
    {
        close();
    }

    protected void close() throws SQLException
    {
        // reader is cleared in finally, so a failing close still detaches it and a repeated close
        // does nothing.
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            finally
            {
                reader = null;
            }
        }

    }

    protected void open(SharedFile reader, String password) throws SQLException
    {
        // Reopening first releases any reader left from an earlier open.
        close();

        this.reader = reader;

        // 读取 512 字节的头信息
        byte[] headerData = new byte[512];
        // A file shorter than 512 bytes, say 100 bytes, gives a short read and is rejected.
        if (this.reader.read(0, headerData) != headerData.length)
        {
            throw SqlException.create("An invalid Outlook PST file", 786689);
        }

        // 校验文件签名
        int signature = ByteUtil.toInt(headerData, 0, 4);
        if (signature != 0x4e444221)
        {
            throw SqlException.create("An invalid Outlook PST file", 786689);
        }

        byte version = headerData[10];
        if (version == ANSI_VERSION) // ANSI format
        {
            // The encryption byte sits at offset 461, and four consecutive 4-byte fields occupy
            // offsets 184 to 199.
            this.encryptionType = headerData[461];

            // 读取各字段
            this.nbtRoot = ByteUtil.toInt(headerData, 184, 4);
            this.bbtRoot = ByteUtil.toInt(headerData, 188, 4);
            this.nbtCount = ByteUtil.toInt(headerData, 192, 4);
            this.bbtCount = ByteUtil.toInt(headerData, 196, 4);
            
            this.indexOffset = ByteUtil.toInt(headerData, 188, 4);
 
            this.readIndex(reader, password);
        }
        else if (version == UNICODE_VERSION)
        {
            throw SqlException.create("Now it doesn't support Outlook 2003 PST file", 40960);
        }
        else
        {
            throw SqlException.create("An unkown Outlook PST file", 786689);
        }

    }

    private void readIndex(SharedFile reader, String password) throws SQLException
    {
    }

}

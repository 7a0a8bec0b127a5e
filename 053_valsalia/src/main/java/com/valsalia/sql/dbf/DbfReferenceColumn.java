/*
 * Reads and updates the 1024-byte header of an index file in one of two layouts, chosen by the
 * version byte 0x52 or 0x81. It also turns column values into byte keys whose unsigned byte order
 * follows the order of the values. reload fills the key type, lengths, block size, page pointers
 * and expression texts from that header, then puts a ChildIndexNode cursor over this object.
 * getFieldCount and seekRecord hand out and return pages by editing the shared buffer and setting
 * dirty, and findNext writes the buffer back. Those three methods are synchronized on the instance
 * because they share buffer, freePage and dirty. computeIndexValue sends values to encodeByType,
 * which uses the key type returned by getRecordCount.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.engine.JoinBlock;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueChecker;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.SqlTypes;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

class DbfReferenceColumn extends DbfIndexBase
{
    static final byte SIGNATURE_MAJOR = 0x52;
    static final byte SIGNATURE_MINOR = (byte) 0x81;

    /**
     * Copied from header byte 0 by reload and checked against byte 512; it selects the layout.
     */
    protected byte version;
    static final int NO_VALUE = -1;

    /**
     * Starts at 1024 and is overwritten from the 2-byte header value at offset 8 in both layouts.
     */
    protected int blockSize = 1024;

    protected int recordCount = 0;
    protected int rootPage = 0;
    // bytes of one entry in the non-82 layout: page pointer, record number, key
    protected int entrySize;

    /**
     * Bytes 768 to 1023 of the header, copied only when the key type is VARCHAR.
     */
    private byte[] keyBuffer;
    /**
     * SQL type of the key; reload sets it only for the type bytes C, D, I, L and N, otherwise it
     * keeps this marker.
     */
    private int typeCode = -80298029;
    /**
     * True while buffer holds changes not yet written; findNext clears it after writing.
     */
    private boolean dirty = false;
    /**
     * Byte offset of a reusable page, or -1 when none is known.
     */
    private int freePage = 0;
    /**
     * Byte offset of the end of the allocated pages, kept within one block of the file length by
     * reload.
     */
    private int lastPage = 0;

    /**
     * Maps a version value to a limit; values not listed return 0.
     */
    protected long getMaxSize(int version)
    {
        switch ( version )
        {
        case 1:
        case 2:
        case 32:
        case 128:
        case 2048:
            return 2147483646;
        case 4:
        case 64:
        case 512:
        case 1024:
            return 1073741824;
        case 8:
        case 16:
        case 256:
            return 999999999;
        }
        return 0;
    }

    /**
     * Same grouping of version values as getMaxSize; values not listed return 1024.
     */
    protected int getNodeSize(int version)
    {
        switch ( version )
        {
        case 1:
        case 2:
        case 32:
        case 128:
        case 2048:
            return 1;
        case 4:
        case 64:
        case 512:
        case 1024:
            return 1073741823;
        case 8:
        case 16:
        case 256:
            return 2;
        }
        return 1024;
    }

    protected int getRecordCount()
    {
        // -80298029 marks "not resolved yet", so the type is resolved from the key expression on
        // first use.
        // If the resolved type is that same value, it is resolved again on every call.
        if ( this.typeCode == -80298029 )
            this.typeCode = SqlTypes.typeOf(expression);
        return this.typeCode;
    }

    /**
     * Returns a page offset: when no free page is known (-1) or the file is locked, it takes
     * alignFileLength(blockSize) and moves lastPage one block past it. Otherwise it takes freePage
     * and sets it back to -1. Either way only buffer changes, so findNext must follow to persist
     * it.
     */
    protected synchronized int getFieldCount() throws SQLException
    {
        int ret;
        if ( this.freePage == -1 || super.fileLocked )
        {
            ret = alignFileLength( this.blockSize );
            this.lastPage = ret + this.blockSize;
            ByteUtil.writeInt( this.lastPage, this.buffer, 8, 4 );
            this.dirty = true;
        }
        else
        {
            ret = this.freePage;
            this.freePage = -1;
            ByteUtil.writeInt( this.freePage, this.buffer, 4, 4 );
            this.dirty = true;
        }
        return ret;
    }

    /**
     * Stores num as the free page, with the header holding it as a page number (num / blockSize,
     * e.g. 8192 / 1024 = 8). An unchanged value leaves dirty alone, so repeated calls cost no
     * write.
     */
    protected synchronized void seekRecord( int num )
    {
        if ( this.freePage != num )
        {
            this.freePage = num;
            ByteUtil.writeInt( this.freePage / this.blockSize, this.buffer, 4, 4 );
            this.dirty = true;
        }
    }

    /**
     * Under a lock, with b set and the 0x52 layout, the 2-byte counter at offset 10 is raised by
     * one and written at once. The full header is written only when dirty, and true is returned
     * only in that case.
     */
    protected synchronized boolean findNext( boolean b ) throws SQLException
    {
        if ( fileLocked && b && ( version == SIGNATURE_MAJOR ) )
        {
            int c = ByteUtil.readInt( buffer, 10, 2 ) + 1;
            ByteUtil.writeInt( c, buffer, 10, 2 );
            getFile().writeRangeAt( this.headerSize + 10, buffer, 10, 2 );
        }
        if ( this.dirty )
        {
            getFile().writeAt( this.headerSize, this.buffer );
            this.dirty = false;
            return true;
        }
        return false;
    }

    /**
     * The cast relies on the cursor being the ChildIndexNode that reload installs.
     */
    protected void writeKey( JoinBlock joinblock ) throws SQLException
    {
        ( (ChildIndexNode) syncCursor() ).bulkLoad( joinblock );
    }

    protected DbfReferenceColumn( AbstractFileAccess[] r, int whichRef, int flag, DbfIndexBase oldOne,
            byte[] signature, int crashFlags, String tableName, short orderNum ) throws SQLException
    {
        // reload must follow the base constructor, since it reads through getFile() and the header
        // offset set there.
        super( r, whichRef, flag, signature, crashFlags, tableName, orderNum );
        reload();
    }

    protected void reload() throws SQLException
    {
        int length;
        // A fresh buffer on every call drops any unwritten changes from before.
        buffer = new byte[ 1024 ];

        getFile().readAt( this.headerSize, buffer );
        this.version = buffer[ 0 ];

        // The version byte must repeat at offset 512; a mismatch rejects the file before any field
        // is parsed.
        if ( buffer[ 512 ] != version )
            throw SQLState.SQLException( "Unknown index file version", 786691 );

        switch ( version )
        {
        default:
            throw SQLState.SQLException( "Unknown index file version", 786691 );

        case SIGNATURE_MINOR:
        case SIGNATURE_MAJOR:
            // Bit 0 of byte 1 selects keyType 2 (unique, set) or 1 (clear). Bit 1 becomes the single
            // descending flag.
            if ( ( buffer[ 1 ] & 1 ) != 0 )
            {
                super.keyType = 2;
            }
            else
            {
                super.keyType = 1;
            }
            super.descending = new boolean[] { ( buffer[ 1 ] & 2 ) != 0 };

            if ( version == SIGNATURE_MAJOR )
            {
                length = 4;
            }
            else
            {
                length = 20;
            }

            // The key type byte sits at offset 4 in the 0x52 layout and at 20 in the other. An
            // unlisted byte keeps the earlier typeCode, so a fresh object resolves the type from
            // the expression through getRecordCount.
            switch ( buffer[ length ] )
            {
            case 'C':
                typeCode = Types.VARCHAR;
                break;

            case 'D':
                typeCode = Types.DATE;
                break;

            case 'I':
                typeCode = Types.INTEGER;
                break;

            case 'L':
                typeCode = Types.BIT;
                break;

            case 'N':
                typeCode = Types.NUMERIC;
                break;
            }

            if ( version == SIGNATURE_MAJOR )
            {
                super.keyCount = ByteUtil.readInt( buffer, 2, 1 );
                if ( typeCode == Types.NUMERIC )
                {
                    // The one-byte key length is read only for NUMERIC keys in this layout; other
                    // key types keep the value set elsewhere.
                    keyLength = ByteUtil.readInt( buffer, 3, 1 );
                }
                blockSize = ByteUtil.readInt( buffer, 8, 2 );
                position = ByteUtil.readInt( buffer, 16, 4 ) * blockSize;
                // The header holds page numbers; multiplying by blockSize gives byte offsets, and
                // page 0 means no free page (-1).
                freePage = ByteUtil.readInt( buffer, 4, 4 ) * blockSize;
                if ( freePage == 0 )
                {
                    freePage = -1;
                }
                rootPage = ByteUtil.readInt( buffer, 24, 4 );
                lastPage = ByteUtil.readInt( buffer, 4, 4 ) * blockSize;
                int fileLen = (int) getFile().getLength();
                // A lastPage of 0, or one more than a block away from the file length, is rebuilt
                // from the file length rounded down to whole blocks: with length 5000 and blocks
                // of 1024, a stored 8192 becomes 4096.
                if ( ( lastPage == 0 ) || ( lastPage > ( fileLen + blockSize ) )
                        || ( lastPage < ( fileLen - blockSize ) ) )
                {
                    lastPage = ( fileLen / blockSize ) * blockSize;
                }

                // The key expression is zero-terminated and runs from 0x52 to at most byte 511. An
                // empty field leaves expressionText unchanged.
                int i1 = 0x52;
                for ( ; ( i1 < 512 ) && ( buffer[ i1 ] != 0 ); i1++ )
                {}
                if ( i1 > 0x52 )
                {
                    this.expressionText = TextCodec.decode( buffer, 0x52, i1 - 0x52, super.tableName );
                }

                // The second expression starts at 0x21a and may run up to 0x2e1; when empty,
                // expressionText2 keeps its previous value.
                for ( i1 = 0x21a; ( i1 < 0x2e2 ) && ( buffer[ i1 ] != 0 ); i1++ )
                {}
                if ( i1 > 0x21a )
                {
                    this.expressionText2 = TextCodec.decode( buffer, 0x21a, i1 - 0x21a, super.tableName );
                }
            }
            else
            {
                super.keyCount = ByteUtil.readInt( buffer, 2, 1 );
                keyLength = ByteUtil.readInt( buffer, 3, 1 );
                entrySize = keyLength + 8;
                blockSize = ByteUtil.readInt( buffer, 8, 2 );
                lastPage = ByteUtil.readInt( buffer, 4, 4 ) * blockSize;
                int fileLen = (int) getFile().getLength();
                // Same lastPage repair as in the 0x52 layout.
                if ( ( lastPage == 0 ) || ( lastPage > ( fileLen + blockSize ) )
                        || ( lastPage < ( fileLen - blockSize ) ) )
                {
                    lastPage = ( fileLen / blockSize ) * blockSize;
                }
                keyCount = ByteUtil.readInt( buffer, 24, 4 );
                rootPage = ByteUtil.readInt( buffer, 0x1c, 4 );

                // In this layout the first expression starts at offset 32 and is cut at the first
                // zero byte or at 0x1c4.
                int i1 = 32;
                for ( ; ( i1 < 0x1c4 ) && ( buffer[ i1 ] != 0 ); i1++ )
                {}
                if ( i1 > 32 )
                {
                    expressionText = TextCodec.decode( buffer, 32, i1 - 32, super.tableName );
                }
                for ( i1 = 0x21a; ( i1 < 0x300 ) && ( buffer[ i1 ] != 0 ); i1++ )
                {}
                if ( i1 > 0x21a )
                {
                    expressionText2 = TextCodec.decode( buffer, 0x21a, i1 - 0x21a, super.tableName );
                }
            }
            if ( typeCode == Types.VARCHAR )
            {
                keyBuffer = ArrayUtil.subArray( buffer, 768, 256 );
            }
            // Expression parsing and the cursor come last because both read the fields set above.
            super.parseIndexExpressions( super.tableName, true );
            super.cursor = new ChildIndexNode( this );
            return;
        }
    }

    /**
     * fieldCount is passed on as the key length and pageSize as the character encoding.
     */
    protected byte[] computeIndexValue( int fieldCount, Object value, String pageSize ) throws SQLException
    {
        return encodeByType( getRecordCount(), value, fieldCount, pageSize );
    }

    private final static byte[] encodeByType( int type, Object value, int fieldLength, String encoding )
            throws SQLException
    {
        if ( value == null )
        {
            // A null key is all zero bytes of the key length, except DATE, whose first byte is
            // 0x80. That matches how a date with zero milliseconds encodes, when the length is 8.
            byte[] key = new byte[ fieldLength ];
            switch ( type )
            {
            case Types.DATE:
                key[ 0 ] = (byte) 0x80;
                break;
            }
            return key;
        }

        switch ( type )
        {
        default:
            // Reached for any type not listed here, including the marker left by an unrecognised
            // key type byte.
            throw SQLState.SQLException( "Failed to transfer class " + value.getClass().getName() + ": " + value
                    + " to byte[] because data type is " + type + ".", 139264 );
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            // The bytes are cut or padded with spaces to the key length: "AB" with length 5 gives
            // A, B and three 0x20 bytes.
            byte[] old = ValueChecker.toBytes( value, encoding );
            if ( old.length == fieldLength )
                return old;
            byte[] strKey = new byte[ fieldLength ];

            int bytes = old.length <= fieldLength ? old.length : fieldLength;
            for ( int i = 0; i < bytes; i++ )
            {
                strKey[ i ] = old[ i ];
            }

            // Fill with empty space
            for ( int i = bytes; i < fieldLength; i++ )
            {
                strKey[ i ] = 0x20;
            }
            return strKey;

        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            // IEEE 754 bits are made order-preserving: a positive value gets its sign bit set, so
            // 1.0 (3F F0 ...) becomes BF F0 .... A negative value has every byte inverted, so -1.0
            // (BF F0 00 ...) becomes 40 0F FF ..., sorting below all positives.
            byte[] intKey = ByteConverter.doubleToBytes( ValueChecker.toDouble( value, encoding, null ) );
            if ( ( intKey[ 0 ] & (byte) 0x80 ) == 0 )
            {
                intKey[ 0 ] |= (byte) 0x80;
            }
            else
            {
                for ( int i = 0; i < intKey.length; i++ )
                {
                    intKey[ i ] = (byte) ~intKey[ i ];
                }
            }
            return intKey;

        case Types.BIT:
            byte[] bKey = new byte[ 1 ];
            if ( ValueChecker.toBoolean( value ) )
                bKey[ 0 ] = 1;
            else
                bKey[ 0 ] = 0;
            return bKey;

        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            // Example: 5 becomes 0x80000005 and -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, so negatives
            // sort first. BIGINT values also go through toInt and keep only four bytes.
            int currentValue = ValueChecker.toInt( value, encoding );
            int key = currentValue;
            // toggle the sign bit so that keys compare correctly as unsigned bytes
            if ( currentValue >= 0 )
                key = key | ( 1 << 31 );
            else
                key = key & 0x7FFFFFFF;
            return ByteUtil.intToBytes( key );

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            long ldValue = StringUtil.toMillis( (Date) ValueChecker.toDate( value, encoding ) );
            if ( ldValue != 0 )
            {
                if ( type == Types.TIMESTAMP )
                {
                    // The remainder after dividing by 0x5265c00 is turned into seconds, then
                    // scaled and rounded on its last digit. For 3600 seconds: 3600 * 116480 /
                    // 86399 = 4853, whose last digit 3 is not above 7, so time is 485. A last
                    // digit of 8 or 9 rounds up instead.
                    long seconds = ( ldValue % 0x5265c00L ) / 1000L;
                    long time = ( seconds * 116480L / 86399L );
                    if ( ( time % 10L ) > 7L )
                    {
                        time = ( time / 10L ) + 1L;
                    }
                    else
                    {
                        time = ( time / 10L );
                    }
                    // The quotient is shifted left by 31 bits and added to the constant plus
                    // seconds * 24855 + time.
                    ldValue = ( ( ldValue / 0x5265c00L ) << 0x1f )
                            + ( 4702495534168932352L + ( seconds * 24855L + time ) );
                }
                else
                {
                    ldValue = ( ( ldValue / 0x5265c00L ) << 0x1f ) + 4702495534168932352L;
                }
            }

            // The same sign-bit trick as for integers, on 64 bits: non-negative values get the top
            // bit set, negative values are inverted in full.
            if ( ldValue >= 0 )
                ldValue = ldValue | ( 1L << 63 );
            else
                ldValue = ~ldValue;
            return ByteConverter.longToBytes( ldValue );

        case 1112:
            // A Money value is taken as stored; any other value goes through a double and is
            // shifted four decimal places, so 12.34 becomes 123400.
            long money = ( value instanceof Money ) ? ( (Money) value ).getValue() : BigDecimal.valueOf( ValueChecker
                    .toDouble( value, encoding, null ) ).movePointRight( 4 ).longValue();
            if ( money >= 0 )
                money = money | ( 1L << 63 );
            else
                money = money & Long.MAX_VALUE;
            return ByteConverter.longToBytes( money );

        }
    }
}

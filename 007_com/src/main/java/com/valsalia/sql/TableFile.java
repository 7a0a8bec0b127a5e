/*
 * Manages an index file whose first 512 bytes are a header page. prepare reads the header into
 * fields and builds the BTreeNode engine. getLength and setPosition hand out and take back pages
 * by editing the in-memory header copy, and seekBoolean writes that copy back when the shared
 * dirty flag is set. createHeader lays out the header of a new file, and flush rewrites the
 * expression fields. computeKey turns a key value into bytes, flipping sign bits so that numbers
 * and dates compare as unsigned bytes.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.LongValue;
import com.dorlafen.global.StringUtil;
import com.valsalia.country.ExternalSorter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class TableFile extends ColumnMeta {

    /**
     * Marks an empty free-page slot; prepare also maps a stored 0 to this value.
     */
    static final int NO_PAGE = -1;

    protected int pageSize;
    protected int rowSize = 0;

    protected int rowsPerPage = 0;
    protected int flags3 = 0;
    protected int mode = 0;

    /**
     * Sentinel meaning the type has not been looked up yet, so getDataType asks TypeUtil only on
     * first use.
     */
    private int cachedTypeCode = -80298029;
    private int[] cachedIndexes = null;
    private boolean dirty = false;
    /**
     * Offset of the one page waiting for reuse, or NO_PAGE; mirrored at header bytes 4 to 7.
     */
    private long freeHead = 0;
    /**
     * Offset where the next new page begins, mirrored at header bytes 8 to 11.
     */
    private long nextPage = 0;

    protected static final int PAGE_SIZE = 512;
    protected short pageFormat;

    /**
     * Maps a data type code to a fixed number; unlisted codes give 0.
     */
    public long getKeyPosition( int dataType ) {

        switch ( dataType ) {
            case 1:    case 2:    case 32:    case 128:    case 2048:
                return 2147483646L;

            case 4:    case 64:    case 1024:
                return 1073741824L;

            case 8:    case 16:    case 256:
                return 999999999L;

            case 512:
                return 1073741822L;

            default:
                return 0;
        }
    }

    /**
     * Unlisted data type codes give 1024.
     */
    public int getKeyWidth( int dataType ) {

        switch ( dataType ) {
            case 1:    case 2:    case 32:    case 128:
            case 512:    case 2048:
                return 1;

            case 4:    case 64:    case 1024:
                return 1073741823;

            case 8:    case 16:    case 256:
                return 2;

            default:
                return 1024;
        }
    }

    public final int getRowWidth() {
        return pageSize;
    }

    public int getDataType() {

        if ( cachedTypeCode == -80298029 ) {
            cachedTypeCode = com.dorlafen.sql.TypeUtil.getSqlType( getExpressionValue() );
        }
        return cachedTypeCode;
    }

    protected int[] getIndexes() {

        if ( cachedIndexes == null ) {
            // Computed on the first call and kept for the life of the object.
            cachedIndexes = collectTypes( this );
        }
        return cachedIndexes;
    }

    public synchronized long getLength() throws SQLException {

        long pageAddr;

        // With no free page, or when usesSharedLock is set, a new block is appended and nextPage
        // moves one page past it; for example, a block at 4608 with pageSize 1024 sets nextPage to
        // 5632.
        if ( freeHead == NO_PAGE || usesSharedLock ) {
            pageAddr = allocateIndexBlock( pageSize );
            nextPage = pageAddr + pageSize;
            ByteCodec.writeLong( nextPage, bytes, 8, 4 );
            dirty = true;
        } else {

            // Reuses the single free page and empties the slot, so a second call before another
            // setPosition appends a new block.
            pageAddr = freeHead;
            freeHead = NO_PAGE;

            ByteCodec.writeLong( freeHead, bytes, 4, 4 );
            dirty = true;
        }

        return pageAddr;
    }

    public synchronized void setPosition( int off ) {

        // Writes only on a change, so handing back the current free offset again does not mark the
        // header dirty.
        if ( freeHead != off ) {
            freeHead = off;
            ByteCodec.writeLong( freeHead, bytes, 4, 4 );
            dirty = true;
        }
    }

    public synchronized boolean seekBoolean( boolean force )
            throws SQLException {

        if ( dirty ) {
            // Writes the whole header copy at dataOffset and clears dirty; the return value tells
            // whether anything was written.
            getIndex().write( dataOffset, bytes );
            dirty = false;
            return true;
        } else {
            return false;
        }
    }

    public void bindKey( ExternalSorter data ) throws SQLException {
        ( ( BTreeNode ) indexEngine ).bulkLoad( data );
    }

    protected TableFile( FileHandle[] files, int len, int r,
            byte[] desc, int version, short pageFormat,
            ConnectOptions o, String charSet )
            throws SQLException {

        super( files, len, r, desc, version, o, charSet );
        // Set before prepare, because prepare checks pageFormat when decoding the flags byte.
        this.pageFormat = pageFormat;

        prepare();

        // Without a descriptor, the index is named after the key expression read from the header.
        if ( desc == null ) {
            setName( expression );
        }
    }

    public void prepare() throws SQLException {

        // header page: key length at 12, flags at 14, key expressions at 16 and 236, page size at 457
        bytes = new byte[ PAGE_SIZE ];
        getIndex().read( dataOffset, bytes );

        // Offsets 0, 4 and 8 each hold a 4-byte integer, and keyLength is 2 bytes.
        lastPosition = ByteCodec.readInt( bytes, 0, 4 );
        freeHead = ByteCodec.readInt( bytes, 4, 4 );
        nextPage = ByteCodec.readInt( bytes, 8, 4 );
        keyLength = ByteCodec.readInt( bytes, 12, 2 );
        pageSize = ByteCodec.readInt( bytes, 457, 2 );

        // Only a non-zero multiple of 512 counts as a stored page size and sets bit 1; a 0, as
        // createHeader writes for a table, or a value such as 700 falls back to 512.
        if ( pageSize != 0 && pageSize % PAGE_SIZE == 0 ) {
            setBit1( true );
        } else {
            pageSize = PAGE_SIZE;
        }

        rowSize = keyLength + getPointerSize();
        // Provisional value, recomputed below once 12 bytes per page are set aside.
        rowsPerPage = getRowWidth() / rowSize;

        flags3 = bytes[ 14 ];

        // Header bit 4 gives flags 4 only with page format 48, 49 or 50 or a stored page size;
        // otherwise bit 1 gives flags 2, and neither bit gives flags 1. createHeader sets bit 1
        // for UNIQUE or shared and bit 4 for DESCENDING.
        if ( ( flags3 & 4 ) != 0
                && ( pageFormat == 48
                || pageFormat == 49 || pageFormat == 50 || isBit1Set() ) ) {

            setFlags( 4 );

        } else if ( ( flags3 & 1 ) != 0 ) {
            setFlags( 2 );
        } else {
            setFlags( 1 );
        }

        if ( freeHead == 0 ) {
            freeHead = NO_PAGE;
        }

        mode = bytes[ 15 ];
        ascending = new boolean[] { false };
        columnIndexes = new int[] { keyLength };

        int w = 16;

        // Scans for the zero terminator but stops at 236, so a full 220-byte expression without a
        // terminator is still read; an empty field leaves expression unchanged.
        while ( w < 236 && bytes[ w ] != 0 ) {
            w++;
        }

        if ( w > 16 ) {
            expression = StringUtil.decode( bytes, 16, w - 16, filter );
        }

        // Bit 8, which createHeader sets when a second value exists, marks a second expression in
        // bytes 236 to 455.
        if ( ( flags3 & 8 ) != 0 ) {

            w = 236;

            while ( w < 456 && bytes[ w ] != 0 ) {
                w++;
            }

            if ( w > 236 ) {
                secondExpression = StringUtil.decode( bytes, 236, w - 236, filter );
            }
        }

        // For example, a 1024-byte page with a 12-byte row holds (1024 - 12) / 12 = 84 rows.
        rowsPerPage = ( pageSize - 12 ) / rowSize;

        int leng = ( int ) getIndex().length();

        // A missing next-page offset, or one more than a page away from the file end, is
        // recomputed as the start of the page that holds the end, with pages counted from 512; a
        // 5000-byte file with 1024-byte pages gives (4488 / 1024) * 1024 + 512 = 4608.
        if ( nextPage == 0 || nextPage > leng + pageSize || nextPage < leng - pageSize ) {
            nextPage = ( leng - PAGE_SIZE ) / pageSize * pageSize + PAGE_SIZE;
        }

        parseExpressions( filter, true );

        indexEngine = new BTreeNode( this );
    }

    public void flush() throws SQLException {

        byte[] exprBytes = StringUtil.encode( getExpressionValue().toString(), filter );

        byte[] expr3Bytes =
                getSecondValue() != null ? StringUtil.encode( getSecondValue().toString(), filter ) : null;

        // 220 is the room from offset 16 to 236; longer text would run into the second expression
        // field.
        if ( exprBytes.length > 220 ) {
            throw ExceptionFactory.create( "the length of "
                    + getExpressionValue() + " expression is over 220 bytes limitation.", 139264 );
        }

        // Zero-fills the field first, so a shorter expression leaves no bytes of an older, longer
        // one.
        java.util.Arrays.fill( bytes, 16, 236, ( byte ) 0 );
        ArgumentUtil.copy( exprBytes, bytes, 16, exprBytes.length );

        if ( expr3Bytes != null ) {
            java.util.Arrays.fill( bytes, 236, 456, ( byte ) 0 );
            ArgumentUtil.copy( expr3Bytes, bytes, 236, expr3Bytes.length );
        }

        // Forces the write even when nothing else changed the header.
        dirty = true;
        seekBoolean( false );
    }

    protected static int pageSizeFor( int keyWidth ) {

        // For example, a key width of 40 gets 2048-byte pages.
        if ( keyWidth <= 32 ) {
            return 1024;
        } else if ( keyWidth <= 64 ) {
            return 2048;
        } else {
            return 4096;
        }
    }

    public static final void createHeader( boolean forCreateTable,
            FileHandle file, boolean shared, IndexDefinition idef, String encoding ) throws SQLException {

        // A table header uses 512-byte pages; an index picks its page size from the key length
        // through pageSizeFor.
        int pageSize = forCreateTable ? PAGE_SIZE : pageSizeFor( idef.keyLength );
        int headerSize = PAGE_SIZE;

        // Rounds the header up to one full page: with 1024-byte pages, 512 / 1024 + 1024 = 1024,
        // and with 512-byte pages it stays 512.
        if ( headerSize % pageSize != 0 ) {
            headerSize = headerSize / pageSize + pageSize;
        }

        byte[] buf = new byte[ headerSize ];

        // Offset 0 holds where the first page after the header starts and offset 8 the page after
        // that, for example 1024 and 2048 with 1024-byte pages; offset 4 starts as NO_PAGE.
        ByteCodec.writeInt( headerSize, buf, 0, 4 );
        ByteCodec.writeInt( NO_PAGE, buf, 4, 4 );
        ByteCodec.writeInt( headerSize + pageSize, buf, 8, 4 );
        ByteCodec.writeInt( idef.keyLength, buf, 12, 2 );

        // shared takes precedence over DESCENDING: a shared or UNIQUE index gets only bit 1.
        if ( shared || ( idef.getFlags() & IndexDefinition.UNIQUE ) != 0 ) {
            buf[ 14 ] |= 1;

        } else if ( ( idef.getFlags() & IndexDefinition.DESCENDING ) != 0 ) {
            buf[ 14 ] |= 4;
        }

        if ( idef.getSecondValue() != null ) {
            buf[ 14 ] |= 8;
        }

        buf[ 15 ] = 1;
        byte[] exprBytes = StringUtil.encode( idef.expression, encoding );

        if ( exprBytes.length > 220 ) {
            throw ExceptionFactory.create( "the length of "
                    + idef.expression + " expression is over 220 bytes limitation.", 139264 );
        }

        ArgumentUtil.copy( exprBytes, buf, 16 );

        if ( idef.getSecondValue() != null ) {

            byte[] expr3Bytes = StringUtil.encode( idef.secondExpression, encoding );

            if ( expr3Bytes.length > 220 ) {
                throw ExceptionFactory.create( "the length of "
                        + idef.secondExpression + " expression is over 220 bytes limitation.", 139264 );
            }

            ArgumentUtil.copy( expr3Bytes, buf, 236 );
        }

        // A table header leaves the page size at 0, so prepare falls back to 512.
        if ( !forCreateTable ) {
            ByteCodec.writeInt( pageSize, buf, 457, 2 );
        }

        byte[] page1Buf = new byte[ PAGE_SIZE ];
        // An empty node header with NO_PAGE in both link slots is passed with the header to
        // writeAt at position 0.
        BTreeNode.writeHeader( page1Buf, 3, 0, NO_PAGE, NO_PAGE );

        file.writeAt( 0, buf, page1Buf );
    }

    /**
     * Whether keys of this index are text or binary, which computeKey pads to the key length, so a
     * sorted key is cut or padded when it is written to a node.
     */
    boolean hasPaddedKeys() {
        switch ( getDataType() ) {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                return true;
            default:
                return false;
        }
    }

    protected byte[] computeKey( int size, Object keyValue, String encoding ) throws SQLException {

        int type = getDataType();

        // A null key becomes size zero bytes; only DATE sets the first byte to Byte.MIN_VALUE,
        // 0x80.
        if ( keyValue == null ) {

            byte[] keyBytes = new byte[ size ];

            switch ( type ) {
                case Types.DATE:
                    keyBytes[ 0 ] = Byte.MIN_VALUE;
                    break;

                default:
                    break;
            }

            return keyBytes;
        }

        switch ( type ) {

            case Types.BIT:
            case Types.BOOLEAN:
                byte[] result = new byte[ 1 ];

                if ( ValueUtil.toBoolean( keyValue, encoding ) ) {
                    result[ 0 ] = 84;
                } else {
                    result[ 0 ] = 70;
                }

                return result;

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT: {

                int intVal = ValueUtil.toInt( keyValue, encoding );
                int val;

                // flip the sign bit so that the bytes sort in numeric order
                if ( intVal >= 0 ) {
                    // For example, 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts
                    // first as unsigned bytes.
                    val = intVal | 0x80000000;
                } else {
                    val = intVal & 0x7FFFFFFF;
                }

                return ByteCodec.toBytes( val );
            }

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                byte[] bytes = com.valsalia.graph.DecimalCodec.toBytes( ValueUtil.toNumber( keyValue, encoding, null ) );

                // A first byte with its top bit clear gets that bit set; otherwise every byte is
                // inverted, so among those values a larger pattern sorts lower.
                if ( ( bytes[ 0 ] & 0x80 ) == 0 ) {
                    bytes[ 0 ] |= 0x80;
                } else {

                    for ( int i = 0; i < bytes.length; i++ ) {
                        bytes[ i ] = ( byte ) ( bytes[ i ] ^ 0xff );
                    }
                }
                return bytes;

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                byte[] ud = ValueUtil.toBytes( keyValue, encoding );

                // A value of exactly size bytes is used as is; any other is padded with spaces, on
                // the left for a function expression and on the right otherwise.
                if ( ud.length == size ) {
                    return ud;
                }

                if ( ColumnMeta.isFunctionExpr( getExpressionValue() ) ) {
                    return padLeft( ud, size, ( byte )
                            ' ' );
                } else {
                    return padRight( ud, size, ( byte )
                            ' ' );
                }

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {

                long kl = DateUtil.toMillis(
                        ( Date ) ValueUtil.toDate( keyValue, encoding ) );

                // A zero time skips the rescaling and only gets its top bit set.
                if ( kl != 0 ) {

                    if ( type == Types.TIMESTAMP ) {

                        // time is the millisecond within the day and millis holds the whole
                        // seconds of that day. num scales those seconds by 116480 / 86399, and
                        // next keeps its tens, rounding up when the last digit is 8 or 9. For
                        // example, 6 seconds give num 8 and next 1, while 1 second gives num 1 and
                        // next 0.
                        long time = kl % 86400000L;
                        long millis = time / 1000;

                        long num = ( millis * 116480 ) / 86399;
                        long next = num % 10 > 7 ? num / 10 + 1 : num / 10;
                        long dayMillis = kl / 86400000L;

                        // Days are shifted above bit 31 on top of a fixed offset; millis * 24855
                        // plus next stays below 2^31 even at 86399 seconds.
                        kl = ( dayMillis << 31 ) + 4702495534168932352L + ( millis * 24855 ) + next;

                    } else {
                        kl = ( kl / 86400000L << 31 ) + 4702495534168932352L;
                    }
                }

                // Non-negative results get the top bit set, and negative ones are bitwise
                // inverted; for example, -1 becomes 0.
                if ( kl >= 0 ) {
                    kl |= 0x8000000000000000L;
                } else {
                    kl = ~kl;
                }

                return ByteCodec.toBytes( kl );
            }

            case 1112: {

                long l = 0;

                // A LongValue is read directly and other values go through ValueUtil.toLong; the
                // sign bit is then flipped as in the integer case.
                if ( keyValue instanceof LongValue ) {
                    l = ( ( LongValue ) keyValue ).getLong();
                } else {
                    l = ValueUtil.toLong( keyValue, encoding );
                }

                if ( l >= 0 ) {
                    l = ( l | 0x8000000000000000L );
                } else {
                    l = ( l & 0x7FFFFFFFFFFFFFFFL );
                }

                return ByteCodec.toBytes( l );
            }

            default:
                throw ExceptionFactory.create( "Failed to transfer class " + keyValue.getClass().getName() + ": " + keyValue
                        + " to byte[] because data type is " + type + ".", 139264 );
        }
    }

    protected void openCursor( FileObject fo, FileHandle f, IndexScan[] indexes, String charSet, AbstractTable table )
            throws SQLException {

        // Truncates the file and writes a fresh table header from the first index's definition.
        f.setLength( 0 );
        TableFile.createHeader( true, f, false, indexes[ 0 ], table.getTableAlias() );
    }
}

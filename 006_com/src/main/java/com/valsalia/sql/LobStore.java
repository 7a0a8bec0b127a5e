/*
 * Stores large values (streams, readers, blobs, clobs and serialized lob columns) in a file of
 * their own as chains of variable-size blocks, and hands back the position of a chain's first and
 * last block. readHeader loads a 512-byte header with the block size and, per size class, a free
 * list kept as a head, a tail and a pair of change counters; close writes changed lists back.
 * writeBlocksAt picks a size class, pops a free block of that class or appends one at nextFreePos,
 * and recurses for the rest, linking blocks through 8-byte next pointers. writeChain can first
 * fill the spare room of an existing last block. As an ObjectCodec, writeValue replaces a lob with
 * its {first, last} pair and readValue turns such a pair back into a stream, reader, Blob or Clob;
 * other values go to fallbackHandler.
 */
package com.valsalia.sql;

import com.dorlafen.global.BlockFlags;
import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.TextCodec;
import com.dorlafen.global.ObjectCodec;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.BlobStream;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.LobChunkList;
import com.valsalia.concurrent.LobReader;
import com.valsalia.concurrent.StoreFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Codec for lob values: content lives in the chain file and the encoded value is only the pair of
 * block positions; readHeader has to run before any chain is written or read.
 */
public class LobStore implements com.dorlafen.global.ObjectCodec
{
    /**
     * Used as the number 0 throughout: array index, bit index, buffer offset and the result for
     * "not a lob".
     */
    private static final int FLAG_NONE = 0;
    /**
     * Used as the number 1 as an index and offset, for example where a block's 8-byte next pointer
     * starts after its flag byte.
     */
    protected static final int FLAG_ONE = 1;
    protected static final byte[] HEADER_BYTES = "Large Object File\r\nAcme\r\n".getBytes();
    /**
     * Offset of the file type byte in the header.
     */
    protected static final byte TYPE_MARK = 30;
    /**
     * Length of the header block read at position 0; readHeader rejects a file whose field at byte
     * 31 differs from it.
     */
    protected static final int BLOCK_SIZE = 512;
    /**
     * Bytes read from a block's start, enough for its flag byte, next pointer, size field and
     * spare-length field.
     */
    protected static final int HEADER_SIZE = 24;
    protected static final int MAX_BLOCK_SIZE = 256;
    /**
     * Payloads up to this size are never compressed.
     */
    protected static final int SMALL_LIMIT = 64;
    /**
     * Block size.
     */
    protected int blockSize;

    /**
     * Largest allocation in bytes (block size times slot count).
     */
    protected int maxChainSize;
    /**
     * Number of free-list slots.
     */
    protected int slotCount;
    /**
     * Pair of change counters for each slot.
     */
    protected byte[][] slotFlags;
    /**
     * Head and tail positions of each slot's free list.
     */
    protected long[][] slotOffsets;
    /**
     * Bytes needed to store the block size of each slot.
     */
    protected int[] slotSizes;
    /**
     * Column indexes: in slotFlags the first and second counter, in slotOffsets the list head and
     * tail, and in the two-element position arrays the first and last block.
     */
    protected static final int SLOT_FIRST = 0;
    protected static final int SLOT_SECOND = 1;
    /**
     * Header block of the file.
     */
    protected byte[] header = new byte[BLOCK_SIZE];
    /**
     * Opened by the constructor; close sets it to null, so a second close does nothing.
     */
    protected AbstractStore store = null;
    protected DatabaseFile connection = null;
    /**
     * End of the file, where new blocks are appended.
     */
    protected long nextFreePos;
    /**
     * Supplies scratch ByteBuffers that the methods acquire and release around their reads and
     * writes.
     */
    protected BufferPool bufferPool = new BufferPool();
    /**
     * Scratch buffer for reading a block's flag byte and next pointer.
     */
    private byte[] pointerBuf = new byte[9];
    /**
     * Codec for non-lob values in writeValue and readValue and for serializing values in
     * writeColumns; may be null.
     */
    protected ObjectCodec fallbackHandler;

    /**
     * @return the file type byte of the header
     */
    protected byte readTypeByte()
    {
        return header[TYPE_MARK];
    }

    public DatabaseFile getConnection()
    {
        return connection;
    }

    /**
     * Closes the store, writing back the free lists, then drops the file; returns 1.
     */
    protected int flushAndRelease() throws SQLException
    {
        close();

        connection.drop();
        return 1;
    }

    /**
     * Closes the store, then renames the file to a sibling named by the given string with the same
     * extension; returns 1.
     */
    protected int executeSql( String sql ) throws SQLException
    {
        close();
        connection.renameTo( connection.resolveSibling( sql, connection.getExtension() ) );
        return 1;
    }

    /**
     * Opens the store only; blockSize, slotCount and the slot tables used by every chain operation
     * are set by readHeader.
     */
    public LobStore( DatabaseFile file, int mode, int accept ) throws SQLException
    {
        this.connection = file;
        this.store = StoreFactory.openStore( file, mode, accept, file.getConfig() );
    }

    /**
     * Reads and validates the header block and loads the free-list slots.
     *
     * @throws SQLException
     */
    protected void readHeader()
            throws SQLException
    {
        // Fields are read at fixed offsets: block length at 31, block size at 33 (two bytes each),
        // slot count at 90, and 18-byte slot records from 91.
        store.readAt( 0L, header );

        int block = ByteUtils.getIntSwapped( header, 31, 2 );
        blockSize = ByteUtils.getIntSwapped( header, 33, 2 );
        slotCount = header[90];
        // Largest block any slot holds; blockSize 64 with 8 slots gives 512, so longer data is
        // split over several blocks.
        maxChainSize = blockSize * slotCount;

        // Requires a block length of 512, a block size of 24 to 256, and from 2 slots up to as
        // many 18-byte records as fit after byte 91, that is at most 23.
        if( (header[TYPE_MARK] != readTypeByte()) || (block != BLOCK_SIZE) ||
            (blockSize < 24) || (blockSize > 256) ||
            (slotCount < 2) || (91 + slotCount * 18 > block) )
        {
            throw ErrorFactory.create(
                    "Doesn't know that kind large object file.", 786689 );
        }

        // New blocks are appended at the current end of the file.
        nextFreePos = connection.getSize();

        int r = 0;
        slotFlags = new byte[slotCount][2];
        slotOffsets = new long[slotCount][2];
        slotSizes = new int[slotCount];
        for( int i = 0; i < slotCount; i++ )
        {
            slotFlags[i][SLOT_FIRST] = header[( 91 + r++ )];
            slotFlags[i][SLOT_SECOND] = header[( 91 + r++ )];
            // Offsets load only when both counters agree; writeBlocksAt leaves them different on
            // disk while a list changes, until close rewrites the record, so such a slot starts
            // empty.
            if( slotFlags[i][SLOT_FIRST] == slotFlags[i][SLOT_SECOND] )
            {
                slotOffsets[i][SLOT_FIRST] = ByteUtils.readLong( header, 91 + r, 8 );
                r += 8;
                slotOffsets[i][SLOT_SECOND] = ByteUtils.readLong( header, 91 + r, 8 );
                r += 8;
            }
            else
            {
                // Skips both offsets so r stays on the 18-byte record grid.
                r += 16;
            }
            // Slot i holds blocks of (i + 1) * blockSize bytes; this is the width of their size
            // field.
            slotSizes[i] = BlockFlags.byteCount( ( i + 1 ) * blockSize );
        }
    }

    /**
     * Closes the store when the object is collected; no effect if close already ran.
     */
    protected void finalize()
            throws SQLException
    {
        close();
    }

    /**
     * Writes back the changed slots and closes the underlying store.
     *
     * @throws SQLException
     */
    public synchronized void close()
            throws SQLException
    {
        if( store != null )
        {
            int i = 0;
            for( int j = 0; j < slotCount; j++ )
            {
                // Only records whose counters differ changed; both on-disk counters get the second
                // value so the record reads as valid again, followed by the head and tail.
                if( slotFlags[j][SLOT_FIRST] != slotFlags[j][SLOT_SECOND] )
                {
                    store.writeByteAt( 91 + i++, slotFlags[j][SLOT_SECOND] );
                    store.writeByteAt( 91 + i++, slotFlags[j][SLOT_SECOND] );
                    store.writeLongAt( 91 + i, slotOffsets[j][SLOT_FIRST] );
                    i += 8;
                    store.writeLongAt( 91 + i, slotOffsets[j][SLOT_SECOND] );
                    i += 8;
                }
                else
                {
                    i += 18;
                }
            }
            store.close();
            store = null;
        }
    }

    /**
     * With append, adds the data after the block at pos, a chain's last block, and returns {0, new
     * last block}; otherwise writes a new chain and returns {first block, last block}.
     */
    public long[] storeBytes( long pos, byte[] data, int offset, int len, boolean append, boolean fillSpare, boolean compress, int lobType )
            throws SQLException
    {
        long[] arr;
        if( append )
        {
            arr = new long[2];
            arr[SLOT_SECOND] = writeChain( pos, fillSpare, data, offset, len, compress, lobType );
            return arr;
        }
        return storeSmall( data, offset, len, compress, lobType );
    }

    /**
     * Block layout as parsed here: flag byte, 8-byte next pointer, size field of sizeLen bytes
     * and, when the flag gives a spare length, a headerLen-byte count of unused bytes at the
     * block's end after the payload.
     */
    private long writeChain( long pos, boolean fillSpare, byte[] data, int offset, int len, boolean compress, int lobType )
            throws SQLException
    {
        com.dorlafen.global.ByteBuffer outBuf = bufferPool.acquire();

        store.readBufferAt( pos, outBuf, FLAG_NONE, HEADER_SIZE );

        byte[] bytes = outBuf.getBuffer();
        // Spare room is used only when asked and when BlockFlags.isCompressed is false for the
        // last block's flag byte.
        if( fillSpare && !BlockFlags.isCompressed( bytes[FLAG_NONE] ) )
        {
            int index = FLAG_NONE;
            byte typeFlag = bytes[index++];
            int sizeLen = BlockFlags.getSizeCode( typeFlag ) + 1;
            int headerLen = BlockFlags.getSpareLength( typeFlag );

            index += 8;
            int blockSize = ByteUtils.getIntSwapped( bytes, index, sizeLen );
            index += sizeLen;
            // Payload length before the spare-length field and the spare bytes are subtracted.
            int remaining = blockSize - 9 - sizeLen;

            if( headerLen > 0 )
            {
                int oldnext = ByteUtils.getIntSwapped( bytes, index, headerLen );
                remaining -= headerLen + oldnext;

                // Fill the spare room left at the end of the last block first
                if( oldnext > FLAG_NONE )
                {
                    // Example: blockSize 128, 1-byte size and spare fields, 40 spare bytes leave
                    // 77 payload bytes from offset 11; 30 new bytes go to offset 88 and the spare
                    // count becomes 10.
                    int chunk = ( oldnext > len ? len : oldnext );
                    store.writeIntBytesAt( pos + index, oldnext - chunk, headerLen );
                    store.writeBytesAt( pos + index + headerLen + remaining, data, offset,
                            chunk );
                    offset += chunk;
                    len -= chunk;
                }
            }
        }

        // The rest becomes a new chain linked after the old last block: flag index 0 is set, the
        // new first block goes into the next pointer, those 9 bytes are rewritten, and the new
        // chain's last block becomes the result.
        if( len > FLAG_NONE )
        {
            long[] arr = new long[2];
            writeBlocks( arr, data, offset, len, compress, lobType );
            bytes[FLAG_NONE] = BlockFlags.setBit( bytes[FLAG_NONE], FLAG_NONE );
            ByteUtils.writeInt( arr[FLAG_NONE], bytes, FLAG_ONE, 8 );
            store.writeBytesAt( pos, bytes, FLAG_NONE, 9 );
            pos = arr[FLAG_ONE];
        }

        bufferPool.release( outBuf );

        // pos comes back unchanged when no bytes were left for new blocks.
        return pos;
    }

    /**
     * Writes a new chain at depth 0; result receives {first block, last block}.
     */
    private void writeBlocks( long[] result, byte[] data, int offset, int len, boolean compress, int lobType )
            throws SQLException
    {
        writeBlocksAt( result, data, offset, len, compress, lobType, FLAG_NONE );
    }

    /**
     * Writes one block with as much data as fits and recurses for the rest; depth counts blocks
     * already written, and only depth 0 gets the first-block and compression flags.
     */
    private void writeBlocksAt( long[] result, byte[] data, int offset, int len, boolean compress, int lobType, int depth )
            throws SQLException
    {
        int zipped = FLAG_NONE;
        // Compression is tried only above SMALL_LIMIT bytes and kept only when it saves more than
        // a sixth: 600 bytes are replaced only by fewer than 500.
        if( ( compress ) && ( len > SMALL_LIMIT ) )
        {
            com.dorlafen.global.ByteBuffer zipBuf = bufferPool.acquire();
            com.dorlafen.global.ByteBuffer z1Buf = bufferPool.acquire();
            ByteUtils.compress( data, offset, len, z1Buf, zipBuf );
            if( zipBuf.size() < len * 5 / 6 )
            {
                zipped = FLAG_ONE;
                data = zipBuf.toByteArray();
                offset = FLAG_NONE;
                len = data.length;
            }
            bufferPool.release( zipBuf );
            bufferPool.release( z1Buf );
        }

        // Header room reserved: flag byte and pointer (9), the widest size field (last slot) and a
        // spare-length field of slotSizes[SLOT_SECOND] bytes.
        int i = 9 + slotSizes[( slotSizes.length - 1 )] + slotSizes[SLOT_SECOND];
        // Rounds up to whole blocks, capped at the largest slot; with blockSize 64 and 12 header
        // bytes, 100 data bytes give (12 + 100 + 63) / 64 * 64 = 128, slot index 1.
        int newLen = ( i + len + blockSize - 1 ) / blockSize * blockSize;
        if( newLen > maxChainSize )
        {
            newLen = maxChainSize;
        }

        int slotIdx = newLen / blockSize - 1;
        long[] slot = slotOffsets[slotIdx];

        // Reuse a free block of this size if there is one
        long nextBlockPos;
        synchronized( slot )
        {
            nextBlockPos = slot[SLOT_FIRST];
            if( nextBlockPos > 0L )
            {
                // The second on-disk counter is bumped before the list changes, so readHeader
                // ignores this record's stored head and tail until close rewrites it.
                if( slotFlags[slotIdx][SLOT_FIRST] == slotFlags[slotIdx][SLOT_SECOND] )
                {
                    slotFlags[slotIdx][SLOT_SECOND] += 1;
                    store.writeByteAt( 91 + slotIdx * 18 + 1, slotFlags[slotIdx][SLOT_SECOND] );
                }
                // Head equal to tail means one block, so the list empties; otherwise the head
                // moves to the popped block's next pointer.
                if( slot[SLOT_FIRST] == slot[SLOT_SECOND] )
                {
                    slot[SLOT_SECOND] = ( slot[SLOT_FIRST] = 0L );
                }
                else
                {
                    slot[SLOT_FIRST] = readNextPointer( nextBlockPos );
                }
            }
        }

        // Otherwise append a new block at the end of the file
        int firstBlockLen;
        if( nextBlockPos <= 0L )
        {
            // Reserving under the object lock gives concurrent writers separate ranges; writing
            // the last reserved byte extends the file over the whole block.
            synchronized( this )
            {
                nextBlockPos = nextFreePos;
                nextFreePos += newLen;
                store.writeByteAt( nextFreePos - 1L, 0 );
            }
        }

        // Payload room when the block has no spare-length field.
        firstBlockLen = newLen - 9 - slotSizes[slotIdx];

        int capacity;
        int nextBlockLen;
        // Full room leaves no spare field (-1); shorter data leaves room minus data minus the
        // spare field's width: newLen 128 with 1-byte fields gives room 118, and 100 bytes leave
        // 17 spare.
        if( len >= firstBlockLen )
        {
            capacity = firstBlockLen;
            nextBlockLen = -1;
        }
        else
        {
            capacity = len;
            nextBlockLen = firstBlockLen - ( capacity + slotSizes[SLOT_SECOND] );
        }

        com.dorlafen.global.ByteBuffer tmpBuf = bufferPool.acquire();

        // Block header: flag byte, 8-byte next pointer, block size, spare length
        byte[] bytes = tmpBuf.ensureBuffer( HEADER_SIZE );
        int index = FLAG_NONE;
        // Size-field width minus 1 goes in from bit 1 and spare-field width from bit 4; the setBit
        // calls add index 0 for a following block, 6 for a chain's first block and 7 for
        // compressed data.
        byte typeFlag = (byte) ( FLAG_NONE | ( slotSizes[slotIdx] - 1 ) << 1 );

        // A following block and a spare field exclude each other, so only a chain's last block
        // carries spare room.
        if( len > capacity )
        {
            typeFlag = BlockFlags.setBit( typeFlag, FLAG_NONE );
        }
        else if( nextBlockLen >= 0 )
        {
            typeFlag |= ( slotSizes[SLOT_SECOND] << 4 );
        }

        if( depth == FLAG_NONE )
        {
            typeFlag = BlockFlags.setBit( typeFlag, 6 );
            if( zipped != 0 )
            {
                typeFlag = BlockFlags.setBit( typeFlag, 7 );
            }
        }

        bytes[index++] = typeFlag;

        index += 8;
        ByteUtils.writeInt( newLen, bytes, index, slotSizes[slotIdx] );
        index += slotSizes[slotIdx];

        if( nextBlockLen >= 0 )
        {
            ByteUtils.writeInt( nextBlockLen, bytes, index, slotSizes[SLOT_SECOND] );
            index += slotSizes[SLOT_SECOND];
        }

        // Payload goes in first; the header is written after the recursion, once the next block's
        // position is known.
        store.writeBytesAt( nextBlockPos + index, data, offset, capacity );

        if( len > capacity )
        {
            // The remainder is not compressed again: it is plain data or the rest of data
            // compressed as a whole.
            writeBlocksAt( result, data, offset + capacity, len - capacity, false, lobType, depth + 1 );
            // result[0] holds the next block's position, set last by the recursive call.
            ByteUtils.writeInt( result[SLOT_FIRST], bytes, FLAG_ONE, 8 );
        }
        else
        {
            result[SLOT_SECOND] = nextBlockPos;
            ByteUtils.writeInt( 0L, bytes, FLAG_ONE, 8 );
        }
        store.writeBytesAt( nextBlockPos, bytes, FLAG_NONE, index );

        // Set last, so after the outermost call result[0] is the chain's first block.
        result[FLAG_NONE] = nextBlockPos;

        bufferPool.release( tmpBuf );
    }

    /**
     * Reads the next pointer of the block at the given position.
     *
     * @param offset block position
     * @return the next block's position, or 0 if there is none
     * @throws SQLException
     */
    private long readNextPointer( long offset )
            throws SQLException
    {
        long id;
        // pointerBuf is shared, so the read and decode happen under its lock.
        synchronized( pointerBuf )
        {
            store.readBytesAt( offset, pointerBuf, FLAG_NONE, 9 );
            id = ( BlockFlags.hasNext( pointerBuf[FLAG_NONE] ) ? ByteUtils.readLong( pointerBuf, 1, 8 ) : 0L );
        }

        return id;
    }

    /**
     * Writes the data as a new chain and returns {first block, last block}.
     */
    private long[] storeSmall( byte[] data, int offset, int len, boolean compress, int lobType )
            throws SQLException
    {
        long[] positions = new long[2];
        writeBlocks( positions, data, offset, len, compress, FLAG_NONE );
        return positions;
    }

    /**
     * Serializes the values of the lob columns and writes them to the chain at the given position.
     *
     * @param offset    chain position
     * @param fillSpare whether the spare room of the last block may be used
     * @param columns   column metadata
     * @param values    column values
     * @param compress  whether the data may be compressed
     * @param lobType   lob type
     * @return long
     * @throws SQLException
     */
    public long writeColumns( long offset, boolean fillSpare, Column[] columns, Object[] values, boolean compress, int lobType )
            throws SQLException
    {
        com.dorlafen.global.ByteBuffer buf = bufferPool.acquire();

        for( int col = 0; col < columns.length; col++ )
        {
            if( columns[col].isLob() )
            {
                // Each lob column adds its column index as an int, then its value serialized with
                // the fallback codec; other columns are skipped.
                buf.writeInt( ( (LobColumn) columns[col] ).getColumnIndex() );

                buf.writeObject( values[col], fallbackHandler );
            }
        }
        // The record is appended after the chain's block at offset, possibly into its spare room;
        // the result is the chain's new last block.
        long id = writeChain( offset, fillSpare, buf.getBuffer(), FLAG_NONE, buf.size(), compress, FLAG_NONE );

        bufferPool.release( buf );

        return id;
    }

    /**
     * Reads the chain from offset through blockOffset, its last block, appending payloads to
     * outBuffer; offsets[0] is where the current record's compressed bytes start (-1 if none) and
     * offsets[1] counts records. A block flagged as a record start first expands the previous
     * record in place; the returned offsets[0] belongs to the last record, whose bytes stay as
     * read.
     */
    protected int scanChain( long offset, long blockOffset, com.dorlafen.global.ByteBuffer outBuffer, int[] offsets )
            throws SQLException
    {
        com.dorlafen.global.ByteBuffer tmpBuf = bufferPool.acquire();
        store.readBufferAt( offset, tmpBuf, FLAG_NONE, HEADER_SIZE );

        byte[] bytes = tmpBuf.getBuffer();
        int index = FLAG_NONE;
        byte typeFlag = bytes[index++];
        // Follows the next pointer only while the block has one and is not the given last block.
        boolean isFirst = ( offset != blockOffset ) && ( BlockFlags.hasNext( typeFlag ) );
        int sizeLen = BlockFlags.getSizeCode( typeFlag ) + 1;
        int headerLen = BlockFlags.getSpareLength( typeFlag );
        boolean hasSlot = BlockFlags.isChainStart( typeFlag );
        boolean hasNull = BlockFlags.isCompressed( typeFlag );

        if( hasSlot )
        {
            truncateBuffer( outBuffer, offsets[FLAG_NONE] );
            offsets[FLAG_NONE] = ( hasNull ? outBuffer.size() : -1 );
            offsets[FLAG_ONE] += 1;
        }

        long nextBlockPos = isFirst ? ByteUtils.readLong( bytes, index, 8 ) : FLAG_NONE;

        index += 8;
        int blockSize = ByteUtils.getIntSwapped( bytes, index, sizeLen );
        index += sizeLen;
        int remaining = blockSize - 9 - sizeLen;

        if( headerLen > FLAG_NONE )
        {
            remaining -= headerLen + ByteUtils.getIntSwapped( bytes, index, headerLen );
            index += headerLen;
        }

        // Reads the payload after the buffer's current content; only a positive count grows the
        // buffer.
        int len = store.readBufferAt( offset + index, outBuffer, outBuffer.size(), remaining );

        if( len > FLAG_NONE )
        {
            outBuffer.setSize( outBuffer.size() + len );
        }

        bufferPool.release( tmpBuf );

        return isFirst ? scanChain( nextBlockPos, blockOffset, outBuffer, offsets ) : offsets[FLAG_NONE];
    }

    /**
     * Replaces the bytes from start to the end with their decompressed form; a negative start,
     * scanChain's mark for an uncompressed record, or nothing past start leaves the buffer
     * unchanged.
     */
    protected void truncateBuffer( com.dorlafen.global.ByteBuffer buffer, int start )
            throws SQLException
    {
        if( ( start >= 0 ) && ( buffer.size() > start ) )
        {
            com.dorlafen.global.ByteBuffer tmpBuf = bufferPool.acquire();
            ByteUtils.decompress( buffer.getBuffer(), start, buffer.size() - start, tmpBuf );
            buffer.setSize( start );
            buffer.write( tmpBuf );
            bufferPool.release( tmpBuf );
        }
    }

    public void setFallbackHandler( ObjectCodec handler )
    {
        fallbackHandler = handler;
    }

    /**
     * Codes checked in this order: 63 InputStream, 64 Reader, 61 Blob, 62 Clob; 0 means not a lob.
     */
    public static byte lobTypeOf( Object value )
    {
        if( value instanceof InputStream )
        {
            return 63;
        }
        if( value instanceof Reader )
        {
            return 64;
        }
        if( value instanceof Blob )
        {
            return 61;
        }
        if( value instanceof Clob )
        {
            return 62;
        }
        return FLAG_NONE;
    }

    /**
     * A Number already in values[0] is the lob type, else it comes from the value's class. A lob
     * is written as a new chain, chunk by chunk, and values[0] becomes {first block, last block},
     * or null when nothing was written; other values go to fallbackHandler, or false without one.
     */
    public boolean writeValue( com.dorlafen.global.ByteBuffer buffer, Object[] values, Object value )
            throws SQLException
    {
        byte lobType;
        if( values[FLAG_NONE] instanceof Number )
        {
            lobType = ( (Number) values[FLAG_NONE] ).byteValue();
        }
        else
        {
            lobType = lobTypeOf( value );
        }

        if( lobType > FLAG_NONE )
        {
            // Chunk size for Blob and Clob reads: 1024 rounded down to a multiple of blockSize and
            // capped at maxChainSize; blockSize 100 gives 1000, or 800 with 8 slots.
            int i = 1024;
            i = i / blockSize * blockSize;
            if( i > maxChainSize )
            {
                i = maxChainSize;
            }

            long[] arr = new long[2];
            switch( lobType )
            {
                case 61:
                    Blob blob = (Blob) value;
                    boolean hasData = false;
                    byte[] bytes;
                    // Blob positions start at 1. The first chunk starts a chain and arr takes its
                    // {first, last}; later chunks are appended after arr[1], uncompressed and
                    // without spare room, updating only the last position.
                    for( long pos = 1L; pos <= blob.length(); pos += bytes.length )
                    {
                        bytes = blob.getBytes( pos, i );
                        long[] arr2 = storeBytes( arr[SLOT_SECOND], bytes, FLAG_NONE, bytes.length, hasData, false, false, connection.getConfig().writeOption );
                        if( hasData )
                        {
                            arr[SLOT_SECOND] = arr2[SLOT_SECOND];
                        }
                        else
                        {
                            arr = arr2;
                            hasData = true;
                        }
                    }
                    break;
                case 62:
                    Clob clob = (Clob) value;
                    values[FLAG_NONE] = null;
                    hasData = false;
                    String str;
                    // Positions count characters; each chunk is encoded as UTF-8, so its byte
                    // length can exceed its character count.
                    for( long pos = 1L; pos <= clob.length(); pos += str.length() )
                    {
                        str = clob.getSubString( pos, i );
                        byte[] encoded = TextCodec.encode( str, "UTF-8" );
                        long[] arr2 = storeBytes( arr[SLOT_SECOND], encoded, FLAG_NONE, encoded.length, hasData, false, false, connection.getConfig().writeOption );
                        if( hasData )
                        {
                            arr[SLOT_SECOND] = arr2[SLOT_SECOND];
                        }
                        else
                        {
                            arr = arr2;
                            hasData = true;
                        }
                    }
                    break;
                case 64:
                    Reader reader = (Reader) value;
                    values[FLAG_NONE] = null;
                    hasData = false;
                    char[] charArr = new char[1024];
                    try
                    {
                        while( true )
                        {
                            // Reads at most 1023 characters per batch; a read of zero stores
                            // nothing and the loop ends only at end of stream. A high surrogate at
                            // the end takes its low half along, so the pair is encoded whole.
                            int cnt = reader.read( charArr, 0, charArr.length - 1 );
                            if( cnt < 0 )
                            {
                                break;
                            }
                            if( cnt > FLAG_NONE && Character.isHighSurrogate( charArr[cnt - 1] ) )
                            {
                                int low = reader.read();
                                if( low >= 0 )
                                {
                                    charArr[cnt++] = (char) low;
                                }
                            }

                            if( cnt > FLAG_NONE )
                            {
                                String s = new String( charArr, 0, cnt );
                                byte[] encoded = TextCodec.encode( s, "UTF-8" );
                                long[] arr2 = storeBytes( arr[SLOT_SECOND], encoded, FLAG_NONE, encoded.length, hasData, false, false, connection.getConfig().writeOption );
                                if( hasData )
                                {
                                    arr[SLOT_SECOND] = arr2[SLOT_SECOND];
                                }
                                else
                                {
                                    hasData = true;
                                    arr = arr2;
                                }
                            }
                        }
                        break;
                    }
                    catch( IOException e )
                    {
                        throw ErrorFactory.create( "Failed to read reader value " + e.getMessage(), 139264 );
                    }
                case 63:
                    InputStream stream = (InputStream) value;
                    hasData = false;
                    // Reads of up to 1024 bytes; a read of 0 stores nothing and only end of stream
                    // (-1) stops the loop.
                    byte[] readBuf = bufferPool.acquire().ensureBuffer( 1024 );
                    try
                    {
                        while( true )
                        {
                            int cnt = stream.read( readBuf, FLAG_NONE, 1024 );
                            if( cnt < 0 )
                            {
                                break;
                            }

                            if( cnt > FLAG_NONE )
                            {
                                long[] arr2 = storeBytes( arr[SLOT_SECOND], readBuf, FLAG_NONE, cnt, hasData, false, false, connection.getConfig().writeOption );
                                if( hasData )
                                {
                                    arr[SLOT_SECOND] = arr2[SLOT_SECOND];
                                }
                                else
                                {
                                    hasData = true;
                                    arr = arr2;
                                }
                            }
                        }
                    }
                    catch( IOException e )
                    {
                        throw ErrorFactory.create( "Failed to read lob value " + e.getMessage(), 139264 );
                    }
            }

            // A first position of 0 means no chunk was stored, so an empty value is recorded as
            // null.
            values[FLAG_NONE] = ( arr[FLAG_NONE] == 0L ? null : arr );

            return true;
        }
        return fallbackHandler != null ? fallbackHandler.writeValue( buffer, values, value ) : false;
    }

    public Object readValue( byte[] bytes, int[] position )
            throws SQLException
    {
        // The type byte is consumed. For a non-lob type, position is moved back so the fallback
        // reads from the same byte; without a fallback UNHANDLED is returned.
        byte type = bytes[( position[FLAG_NONE]++ )];
        switch( type )
        {
            case 61:
            case 62:
            case 63:
            case 64:
                // A lob is stored as a serialized {first, last} pair; null stays null.
                long[] positions = (long[]) com.dorlafen.global.ByteBuffer.readObject( bytes, position );
                return positions == null ? null : createLob( type, positions );
        }
        position[FLAG_NONE] -= 1;
        if( fallbackHandler != null )
        {
            return fallbackHandler.readValue( bytes, position );
        }
        return com.dorlafen.global.ByteBuffer.UNHANDLED;
    }

    /**
     * Collects the payload ranges from positions[0] to positions[1] and wraps them by type: a
     * stream for 63, a UTF-8 reader for 64, a read-only Blob for 61, a read-only Clob for 62; any
     * other type raises an error.
     */
    protected Object createLob( byte type, long[] positions )
            throws SQLException
    {
        LobChunkList chunks = new LobChunkList();
        readLobChunks( type, positions[FLAG_NONE], positions[FLAG_ONE], chunks );
        switch( type )
        {
            case 63:
                return new BlobStream( store, chunks );
            case 64:
                return new LobReader( store, chunks, "UTF-8" );
            case 61:
                return new ReadOnlyBlob( store, chunks );
            case 62:
                return new ReadOnlyClob( store, chunks, "UTF-8" );
        }
        throw ErrorFactory.create( "Dirty lob data type " + type, 139264 );
    }

    /**
     * Parses blocks as scanChain does but records each block's payload position, length and
     * record-start flag instead of reading bytes; a block for which BlockFlags.isCompressed is
     * true is refused.
     */
    private void readLobChunks( byte type, long start, long end, LobChunkList chunks )
            throws SQLException
    {
        com.dorlafen.global.ByteBuffer tmpBuf = bufferPool.acquire();

        store.readBufferAt( start, tmpBuf, FLAG_NONE, HEADER_SIZE );

        byte[] bytes = tmpBuf.getBuffer();
        int index = FLAG_NONE;
        byte typeFlag = bytes[index++];
        boolean isFirst = ( start != end ) && ( BlockFlags.hasNext( typeFlag ) );
        int keySize = BlockFlags.getSizeCode( typeFlag ) + 1;
        int headerLen = BlockFlags.getSpareLength( typeFlag );
        boolean isBlock = BlockFlags.isChainStart( typeFlag );

        if( BlockFlags.isCompressed( typeFlag ) )
        {
            throw ErrorFactory.create( "Dirty lob data", 139264 );
        }

        long nextPos = isFirst ? ByteUtils.readLong( bytes, index, 8 ) : FLAG_NONE;

        index += 8;
        int blockSize = ByteUtils.getIntSwapped( bytes, index, keySize );
        index += keySize;
        int remaining = blockSize - 9 - keySize;

        if( headerLen > FLAG_NONE )
        {
            remaining -= headerLen + ByteUtils.getIntSwapped( bytes, index, headerLen );
            index += headerLen;
        }

        // start + index is the payload's position in the file.
        chunks.add( type, start + index, remaining, isBlock );

        bufferPool.release( tmpBuf );

        if( isFirst )
        {
            readLobChunks( type, nextPos, end, chunks );
        }
    }
}

/*
 * Stores a file behind a RandomAccessFile and serves positional reads through a memory-mapped
 * window of at most mapChunk bytes. Writes go through the same window when the mapped buffer
 * covers their bytes, and straight to the file otherwise. readBytes and writeBytes advance one
 * shared position cursor, and seek moves it. Region locks are delegated to a KeyedLockManager
 * keyed by offset, and the lock methods check under the inherited lock whether sync has already
 * closed the file. sync closes the file and clears every reference, after which lockRegion,
 * releaseLock and tryLock report the file as closed.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFileStorage extends LockedFile {

    /**
     * Modes 0 through 3 open the file read-write with synchronous content and metadata updates
     * ("rws"); every other mode opens it read-only.
     */
    private static String openMode( int mode ) {

        switch ( mode ) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rws";
        default:
        }
        return "r";
    }

    /**
     * Chooses the map mode from the same mode values as openMode, so a read-write mapping is
     * requested only when the file was opened for writing.
     */
    private static FileChannel.MapMode mapMode( int mode ) {
        switch ( mode ) {
        case 0:
        case 1:
        case 2:
        case 3:
            return FileChannel.MapMode.READ_WRITE;
        default:
        }
        return FileChannel.MapMode.READ_ONLY;
    }

    private File                 file         = null;
    private RandomAccessFile     raFile       = null;
    private MappedByteBuffer     mappedBuffer = null;
    /**
     * mapStart and mapSize describe the mapped window; a size of 0 means nothing is mapped yet.
     */
    private long                 mapStart     = 0;
    private int                  mapSize      = 0;
    /**
     * The cursor used by readBytes and writeBytes; seek only sets it and does no I/O.
     */
    private long                 position     = 0;
    private int                  mapChunk;
    private KeyedLockManager     lockTable = null;

    public File getFile() {
        return file;
    }

    /**
     * pattern selects the open mode. An IOException from opening the file is wrapped into an
     * SQLException.
     */
    public MappedFileStorage( File file, int pattern, int mapChunk, int id ) throws SQLException {
        super( file.getName(), pattern, id );
        this.file = file;
        this.mapChunk = mapChunk;
        try {
            this.raFile = new RandomAccessFile( file, openMode( pattern ) );
            this.lockTable = new KeyedLockManager();
        }
        catch ( IOException IOErr ) {
            throw wrapIOException( IOErr );
        }
    }

    protected void sync() throws SQLException {
        try {
            // Closing under the lock keeps the lock methods, which test raFile under the same
            // lock, from seeing a half-closed state.
            synchronized ( lock ) {
                if ( null != raFile ) {
                    try {
                        raFile.close();
                    }
                    finally {
                        raFile = null;
                    }
                }
            }
        }
        catch ( IOException IOErr ) {
            throw wrapIOException( IOErr );
        }
        finally {
            // These references are cleared even when close fails, so the object cannot be used
            // after sync.
            file = null;
            accessLock = null;
            lockTable = null;
            mappedBuffer = null;
        }
    }

    /**
     * Nothing happens when available() already equals newSize. Otherwise the file is reopened in
     * the new mode between acquire(0) and release(), and release runs even on failure. The old
     * mapping is dropped because it was tied to the previous file handle.
     */
    public void setSize( int newSize ) throws SQLException {
        if ( available() != newSize ) {
            acquire( 0 );

            try {
                synchronized ( lock ) {
                    raFile.close();
                    raFile = null;
                    raFile = new RandomAccessFile( file, openMode( newSize ) );
                    mappedBuffer = null;
                    mapStart = 0;
                    mapSize = 0;
                }
                setMode( newSize );
            }
            catch ( IOException IOErr ) {
                throw wrapIOException( IOErr );
            }
            finally {
                release();
            }
        }
    }

    public void seek( long newPos ) throws SQLException {
        position = newPos;
    }

    /**
     * A result of -1 or 0 leaves the position unchanged.
     */
    public int readBytes( byte[] bytes, int off, int len ) throws SQLException {
        int bytesRead = readAt( position, bytes, off, len );
        if ( bytesRead > 0 ) {
            position += bytesRead;
        }
        return bytesRead;
    }

    /**
     * The position always advances by len, whichever write path writeAt takes.
     */
    public void writeBytes( byte[] bytes, int off, int len ) throws SQLException {
        writeAt( position, bytes, off, len );
        position += len;
    }

    protected void truncateAt( long len ) throws SQLException {
        // A map that reaches past the new length is dropped, so the next read remaps
        // instead of serving bytes beyond the end.
        if ( mapStart + mapSize > len ) {
            mappedBuffer = null;
            mapStart = 0;
            mapSize = 0;
        }
        try {
            RandomAccessStore.setFileLength( raFile, len );
        }
        catch ( IOException ioex ) {
            throw wrapIOException( ioex );
        }
    }

    protected long getLength() throws SQLException {
        try {
            return raFile.length();
        }
        catch ( IOException ioex ){
            throw wrapIOException( ioex );
        }
    }

    /**
     * Reads longer than mapChunk go straight to the file, as does a read at offset 0 when the
     * window starts later. Otherwise the chunk holding pos is mapped: with mapChunk 65536, pos
     * 70000 maps the window at 65536 and reads from offset 4464 in it.
     */
    private int readAt( long pos, byte[] bytes, int off, int len ) throws SQLException {
        int thisPos = (int) ( pos - mapStart );
        if ( pos == 0 && thisPos < 0 || len > mapChunk ) {
            // Don't use map
            try {
                raFile.seek( pos );
                return raFile.read( bytes, off, len );
            }
            catch ( IOException IOErr ) {
                throw wrapIOException( IOErr );
            }
        }

        boolean hasLeft = true;
        if ( thisPos < 0 || thisPos >= mapSize ) {
            // Remap
            long newStart = ( pos / mapChunk ) * mapChunk;
            remapAt( newStart );
            mapStart = newStart;
            thisPos = (int) ( pos - mapStart );
            // A window that is empty or ends before pos means end of file, so -1 is returned.
            if ( mapSize < 0 || thisPos >= mapSize ) {
                // EOF
                return -1;
            }
            else if ( mapSize < mapChunk ) {
                hasLeft = false;
            }
        }
        // Bytes left in the window from thisPos, capped at the requested length.
        int bytesRead = mapSize - thisPos;
        if ( bytesRead >= len ) {
            // All read from this buffer
            bytesRead = len;
        }
        // Get data from mappedBuffer
        mappedBuffer.position( thisPos );
        mappedBuffer.get( bytes, off, bytesRead );
        // When the request runs past this window, reading continues at the start of the next
        // chunk. Its bytes are added only if that read returns a positive count.
        if ( bytesRead < len && hasLeft ) {
            // ReadRecursively
            int size = readAt( mapStart + mapSize, bytes, off + bytesRead, len - bytesRead );
            if ( size > 0 ) {
                bytesRead += size;
            }
        }
        return bytesRead;
    }

    private void writeAt( long pos, byte[] bytes, int off, int len ) throws SQLException {
        // The mapped buffer is written only when it exists and its capacity covers every byte;
        // mapSize grows if the write ends past it. Any other write seeks and writes the file
        // directly.
        int thisPos = (int) ( pos - mapStart );
        if ( thisPos >= 0 && thisPos <= mapSize && mappedBuffer != null
                && mappedBuffer.capacity() >= thisPos + len ) {
            mappedBuffer.position( thisPos );
            mappedBuffer.put( bytes, off, len );
            if ( thisPos + len > mapSize ) {
                mapSize = thisPos + len;
            }
        }
        else {
            try {
                raFile.seek( pos );
                raFile.write( bytes, off, len );
            }
            catch ( IOException IOErr ) {
                throw wrapIOException( IOErr );
            }
        }
    }

    /**
     * The window spans the smaller of mapChunk and the bytes left in the file. For a 100000-byte
     * file, chunk 65536 and pos 65536, it maps 34464 bytes. A pos past the end gives a negative
     * size, and no buffer is kept.
     */
    private void remapAt( long pos ) throws SQLException {
        try {
            FileChannel fc = raFile.getChannel();
            FileChannel.MapMode mode = mapMode( available() );
            mapStart = pos;
            long left = fc.size() - mapStart;
            mapSize = left > mapChunk ? mapChunk : (int) left;
            if ( mapSize < 0 ) {
                mappedBuffer = null;
                return;
            }
            mappedBuffer = fc.map( mode, mapStart, mapSize );
        }
        catch ( IOException IOErr ) {
            throw wrapIOException( IOErr );
        }
    }

    /**
     * The closed check runs under the lock, but tryAcquire runs outside it. A NullPointerException
     * there means sync cleared lockTable in between, and it is reported as a closed file. When
     * tryAcquire returns false, the region-lock failure below is thrown.
     */
    public LockHandle lockRegion( Object watcher, long offset,
            long length, boolean shared, int maxSpin )
                throws SQLException {
        synchronized ( lock ) {
            if ( null == raFile ) {
                throw SqlErrors.createSqlException( "Failed to access file " + fileName +
                        " for it has been closed.",
                        393216 );
            }
        }
        try {
            if ( lockTable.tryAcquire( offset, maxSpin ) ) {
                return new ByteRange( watcher, this, offset, length, shared );
            }
        }
        catch ( NullPointerException npe ){
            throw SqlErrors.createSqlException( "Failed to access file " + fileName +
                    " for it has been closed.",
                    393216 );
        }
        throw SqlErrors.createSqlException( "Failed to lock the data region[" + offset
                + "," + ( offset + length ) + "] of " + fileName,
                721152 );
    }

    /**
     * Throws if the file is closed; otherwise it releases the entry for this offset under the same
     * lock.
     */
    protected void releaseLock( long offset, long length ) throws SQLException {
        synchronized ( lock ) {
            if ( null == raFile ) {
                throw SqlErrors.createSqlException( "Failed to access file " + fileName +
                        " for it has been closed.",
                        393216 );
            }
            lockTable.release( offset );
        }
    }

    /**
     * Under the same closed check, returns what lockTable.forget reports for this offset.
     */
    public boolean tryLock( long offset, long length, boolean wait ) throws SQLException {
        synchronized ( lock ) {
            if ( null == raFile ) {
                throw SqlErrors.createSqlException( "Failed to access file " + fileName +
                        " for it has been closed.",
                        393216 );
            }
            return lockTable.forget( offset );
        }
    }
}

/*
 * Base for an index kept in an array of positioned storage segments, one of which, chosen by
 * currentIndex, is current. Subclasses supply reading, building, loading, lookup and insertion.
 * This class turns values into fixed-size key bytes in encodeKey and locks a region of the current
 * segment in openCursor, using the overridable getDataOffset and getKeyLength.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An index stored in one or more storage segments.
 */
public abstract class SegmentedIndex extends NodeCache {
	
    /**
     * Uses currentIndex, which starts as the constructor's startIndex and is public, so callers
     * can move to another segment.
     */
    public com.valsalia.storage.PositionedStorage currentSegment() {
        return segments[currentIndex];
    }
    
    /**
     * cacheCapacity_ is stored as keyOffset, and the other two trailing arguments go to NodeCache.
     * Field initializers run before this body, so the values assigned here replace their null and
     * 0 defaults.
     */
    public SegmentedIndex(com.valsalia.storage.PositionedStorage[] segments2, int startIndex, int cacheCapacity_, boolean loreUsufruct, com.valsalia.storage.StorageConfig config) {
        super(loreUsufruct, config);
        this.segments = segments2;
        this.currentIndex = startIndex;
        this.keyOffset = cacheCapacity_;
    }
    

    /** 
     * The storage segments of the index.
     */
    protected com.valsalia.storage.PositionedStorage[] segments = null;
    
    /**
     * Position of the current segment in {@link #segments}.
     */
    public int currentIndex;

    public int keyOffset = 0;
    
    /**
     * Default offset 0 and key length getBlockSize() for every segment; these define the region
     * openCursor locks.
     */
    public long getDataOffset(int indexCount) {
        return 0;
    }
    
    public int getKeyLength(int segmentIndex) {
        return getBlockSize();
    }
    
    /**
     * Used when caching index key to pad the end.
     */
    protected byte getPadChar() {
        // encodeKey uses this byte to fill each column slot to its full width.
        return (byte)' ';
    }

    protected byte getNullChar() {
        return (byte)' ';
    }

    @Override
    public abstract byte[] readBytes(Object value, int length, String locale) throws SQLException;
    
    /**
     * Allocates a key of size bytes. For type 2003 with an Object[] bookmark, column j is written
     * into its own slot of positions[j] bytes, placed one after another. Example: positions {4,6}
     * put column 0 at bytes 0–3 and column 1 at bytes 4–9. A null bookmark writes null into every
     * slot. For type 2003 with any other bookmark, the buffer is returned as allocated.
     */
    protected byte[] encodeKey(int sqlType, int[] columnTypes, Object bookmark, String collateType) throws SQLException {
        byte[] key = new byte[size];
        // 2003 is java.sql.Types.ARRAY: one value per key column
        if (sqlType == 2003) {
            if (bookmark instanceof Object[]) {
                Object[] os = (Object[])bookmark;
                int start = 0;
                for (int j = 0; j < columnTypes.length; ++j) {
                    com.valsalia.aggregate.ValueCodec.objectToBytesPadded(columnTypes[j], os[j], 
                            key, start, this.positions[j], this.getPadChar(), collateType);
                    start += this.positions[j];
                }
            } else if (bookmark == null) {
                int start = 0;
                for (int j = 0; j < columnTypes.length; ++j) {
                    com.valsalia.aggregate.ValueCodec.objectToBytesPadded(columnTypes[j], null, 
                            key, start, this.positions[j], this.getPadChar(), collateType);
                    start += this.positions[j];
                }
            }
        } else {
            // Any other type fills the whole key from offset 0 for size bytes.
            com.valsalia.aggregate.ValueCodec.objectToBytesPadded(sqlType, bookmark, 
                    key, 0, this.size, this.getPadChar(), collateType);
        }
        return key;
    }
    
    protected abstract void buildIndex(com.valsalia.storage.VfsEntry file, com.valsalia.storage.PositionedStorage destParent, SegmentedIndex columns[], String locale, BaseTable table) throws SQLException;
    
    public abstract void load(com.valsalia.aggregate.IndexKeyWriter source) throws SQLException;

    public abstract long bytesToRecord(byte[] key) throws SQLException;
    /** The SQL type of the index key. */
    public abstract int getKeyType();

    
    /**
     * @return boolean inserted successfully.
     */
    public abstract boolean insertUnique(Object key, long position, int errorCode, String cc) throws SQLException;

    /**
     * Insert an index key to the index.
     */
    public abstract boolean insert(Object bookmark, long rid, int componentCount, String locale) throws SQLException;
    
    /**
     * Locks the current segment from getDataOffset(indexCount) for getKeyLength(indexCount) bytes,
     * passing both lock arguments through. Any SQLException from locking becomes error 721152
     * naming the segment.
     */
    protected com.valsalia.storage.RangeLock openCursor(int indexCount, boolean oldSegmentLock, int newSegmentLock) throws SQLException {
        try {
            return currentSegment().lockRegion(null,
                    getDataOffset(indexCount), getKeyLength(indexCount), oldSegmentLock, newSegmentLock);
        } catch (SQLException e) {
            throw com.dorlafen.global.ErrorFactory.create("Index file " + currentSegment() + " has been locked by another process", 721152);
        }
    }
    


    /**
     * Does nothing here; subclasses may override it.
     */
    public void flush() throws SQLException {
    }

}

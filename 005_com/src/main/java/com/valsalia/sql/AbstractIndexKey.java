/*
 * Base for index key handlers that keep an array of byte stores and work on the one chosen by
 * currentIndex. Subclasses supply building, loading, key decoding, seeking and inserting. This
 * class supplies shared helpers: reading the duplicate-key flag bits, encoding a key value into a
 * fixed-width byte array, and locking a region of the current store. The lock region comes from
 * getOffset and getKeyLength, which subclasses may override for each index number.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ByteConverter;
import com.valsalia.value.ExternalSorter;

public abstract class AbstractIndexKey extends BlockCachedStream {
    /**
     * Stores for all indexes. getCurrentIndex reads indexes[currentIndex] without a range check,
     * so currentIndex must point inside this array.
     */
    protected AbstractByteStore[] indexes = null;

    public int currentIndex;

    public int indexCount = 0;

    public AbstractByteStore getCurrentIndex() {
	return indexes[currentIndex];
    }

    public AbstractIndexKey(AbstractByteStore[] indexes, int currentIndex,
	    int indexCount, boolean writable, StorageConfig config) {
	super(writable, config);
	this.indexes = indexes;
	this.currentIndex = currentIndex;
	this.indexCount = indexCount;
    }

    /** Whether the index holds each key once: flag 2 (unique) or flag 4 (candidate). */
    public boolean isDistinctKey() {
	return (getFlags() & 6) != 0;
    }

    /** 2 when a duplicate key is skipped quietly (unique), 4 when it is an error (candidate). */
    public int getDuplicateMode() {
	// Masking with 6 keeps both bits, so flags holding both 2 and 4 return 6, not either single
	// mode.
	return getFlags() & 6;
    }

    /**
     * By default every index number is locked from offset 0 for one block, so all indexes share
     * one region.
     */
    public long getOffset(int indexNo) {
	return 0;
    }

    public int getKeyLength(int indexNo) {
	return getBlockSize();
    }

    protected byte getPadByte() {
	return (byte) ' ';
    }

    protected byte getFillByte() {
	return (byte) ' ';
    }

    protected byte[] encodeKey(int sqlType, int[] fieldIndices, Object keyValue,
	    String charsetName) throws SQLException {
	// The key width is the inherited position field, and every slice written below must fit inside
	// it.
	byte[] key = new byte[position];
	// composite key: each field is encoded into its own slice
	if (sqlType == 2003) {
	    if (keyValue instanceof Object[]) {
		Object[] values = (Object[]) keyValue;
		// Field i takes intArray[i] bytes starting at the running shift. With widths 4 and 10,
		// field 0 fills bytes 0 to 3 and field 1 fills bytes 4 to 13. values needs at least
		// fieldIndices.length entries.
		int shift = 0;
		for (int i = 0; i < fieldIndices.length; i++) {
		    ByteConverter.encodeValue(fieldIndices[i], values[i], key,
			    shift, intArray[i], getPadByte(), charsetName);
		    shift += intArray[i];
		}
	    } else if (keyValue == null) {
		int shift = 0;
		for (int i = 0; i < fieldIndices.length; i++) {
		    ByteConverter.encodeValue(fieldIndices[i], null, key, shift,
			    intArray[i], getPadByte(), charsetName);
		    shift += intArray[i];
		}
	    }
	} else {
	    // A single-typed key is encoded across the whole width from offset 0.
	    ByteConverter.encodeValue(sqlType, keyValue, key, 0, position,
		    getPadByte(), charsetName);
	}
	return key;
    }

    protected abstract void build(ResourcePath ctxPath,
	    AbstractByteStore indexCtx, AbstractIndexKey[] table, String encoding,
	    AbstractTable owner) throws SQLException;

    public abstract void load(ExternalSorter externalSorter) throws SQLException;

    public abstract long decodeKey(byte[] indexBuffer) throws SQLException;

    public abstract boolean seek(Object key, long serial, String encoding)
	    throws SQLException;

    public abstract boolean insert(Object key, long serial, String encoding)
	    throws SQLException;

    /**
     * Default does nothing, so subclasses without reset state need not override it.
     */
    public void reset() throws SQLException {
    }

    protected LockHandle openIndex(int indexNo, boolean shared, int intent)
	    throws SQLException {
	try {
	    // Any SQLException from lockRegion is replaced by a new one with code 721152 that names
	    // the store. The original exception is not chained.
	    return getCurrentIndex().lockRegion(null, getOffset(indexNo),
		    getKeyLength(indexNo), shared, intent);
	} catch (SQLException ex) {
	    throw SqlErrors
		    .createSqlException(
			    new StringBuffer().append("Index file ").append(
				    getCurrentIndex()).append(
				    " has been locked by another process")
				    .toString(), 721152);
	}
    }
}

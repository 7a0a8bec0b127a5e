/*
 * Exposes a list of byte arrays as a column. Size, cursor reads and copies go straight to the
 * wrapped buffer. A lookup table is built from that buffer on first request and then reused.
 * Concatenation builds a new column over the joined buffers and keeps the left column's type.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryColumn extends ValueSource {

    com.valsalia.collection.ByteArrayList buffer;
    transient volatile com.valsalia.global.LookupTable cachedData;

    /**
     * Double-checked locking: once the volatile field is set, readers skip the lock, and the
     * second null test stops two threads from both building the table.
     */
    protected com.valsalia.global.LookupTable getCachedData() {
        if (cachedData == null) {
            synchronized (this) {
                if (cachedData == null) {
                    cachedData = buffer.createLookupTable();
                }
            }
        }
        return cachedData;
    }

    public BinaryColumn(String label, com.valsalia.collection.ByteArrayList dataStructure, int type) {
        super( label, type, dataStructure.size () );
        buffer = dataStructure;
    }

    @Override
    public int size() {
        return buffer.size();
    }

    @Override
    public int capacity() {
        // Assumes every entry has the first entry's width, so three entries whose first is 8 bytes
        // give 24. An empty buffer gives 0, and a null first entry leaves just the entry count.
        int ret = buffer.size();
        if ( ret > 0 ) {
            byte[] b = buffer.get ( 0 );
            if ( b != null ) {
                ret = b.length * ret;
            }
        }
        return ret;
    }

    @Override
    protected byte[] currentBytes() {
        return buffer.get ( position );
    }

    @Override
    protected int currentSize() {
        return com.valsalia.global.ByteConverter.toInt( currentBytes() );
    }

    @Override
    public DataSet item(int index) {
        return new BinaryValue( buffer, true , typeOf(this, index) );
    }

    public static final BinaryColumn concat(String label, BinaryColumn left, BinaryColumn right) throws SQLException {
        return new BinaryColumn( label, com.valsalia.collection.ByteArrayList.concat( left.buffer, right.buffer ), left.type);
    }

    @Override
    protected void writeTo(com.valsalia.collection.ByteArrayList dataStructure) {
        dataStructure.insert ( 0 , buffer );
    }
    
}

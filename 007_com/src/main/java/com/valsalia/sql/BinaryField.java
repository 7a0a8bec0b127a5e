/*
 * Holds a row key as a byte array together with the value stored under it. setRow and
 * setRecordValue turn a numeric key into bytes through RowKeyUtil before storing both, and
 * getRowKey and getBytes return that same array.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryField extends RowBase {

    public transient byte[] bytes;
    /** The value stored with the key bytes. */
    private transient Object payload;

    public Object getRowKey() {
        return bytes;
    }

    public void setRow( long key, Object value ) throws SQLException {
        setRecordValue( key, value );
    }

    public Object getBytes() {

        return bytes;
    }

    public BinaryField( IndexCursorHandle cursor ) {
        super( cursor );
    }

    public void setRecordValue( long key, Object IFldObj )
            throws SQLException {

        Object bytes = RowKeyUtil.encode( key );
        setBytesAndValue( bytes, IFldObj );
    }

    public void setBytesAndValue( Object bytes, Object value ) {

        this.bytes = RowKeyUtil.toBytes( bytes );
        payload = value;
    }
}

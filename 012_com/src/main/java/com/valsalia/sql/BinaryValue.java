/*
 * Keeps a binary column value as a byte array: setData converts the buffer's current value,
 * clearData sets it back to null, and isNull reports that null state.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtil;

import java.sql.SQLException;

/**
 * SQL <code>BINARY,VARBINARY</code> .
 */
class BinaryValue extends BaseBinaryValue {
    /** 数据. */
    private byte[] data;

    @Override
    protected Object getObject() {
        return data;
    }

    @Override
    protected long getLength() {
        return ByteUtil.toLong(data);
    }
    
    @Override
	protected byte[] getBytes() {
    	// Returns the length re-encoded by ValueConverter.longToBytes, not the stored array
    	// itself.
    	return ValueConverter.longToBytes(getLength());
	}
    
    @Override
    protected void setData(AbstractTable2 buffer) throws SQLException {
        data=ValueConverter.objectToBytes(buffer.getCurrentValue());
    }

    /**
     * 数据置空. <br><br>*/
    @Override
    protected void clearData() {
        data = null;
    }


    @Override
    protected boolean isNull() {
		return data==null;
	}
}

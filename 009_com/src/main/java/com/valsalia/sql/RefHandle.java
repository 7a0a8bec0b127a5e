/*
 * Stores a handle as a long in which 0 means null, turns it into bytes and back with HandleCodec,
 * and boxes it with Equality.toObject when a generic value is asked for.
 */
package com.valsalia.sql;

import com.dorlafen.global.Equality;
import java.sql.SQLException;

class RefHandle extends HandleBase {
	
	private long handle;

	@Override
	protected Object getHandleValue() {
		return Equality.toObject(handle);
	}

	@Override
	protected long getHandle() {
		return handle;
	}
	
	@Override
	protected byte[] getHandleBytes() {
		return HandleCodec.encode(getHandle());
	}
	
	@Override
	protected void setHandleFrom(DataSource source) throws SQLException {
		handle = HandleCodec.decode(source.readHandle());
	}	
	
	@Override
	protected void clearHandle() {
		handle = (long)0;
	}
	
	@Override
	protected boolean isHandleNull() {
		return (handle == (long)0);
	}
}

/*
 * Base for result holders that own a data handle and a closed flag; subclasses supply open and
 * release, and release also runs when the object is finalized.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.DataHandle;
import com.valsalia.sql.ParserPool;

import java.sql.SQLException;

public abstract class ResultHolder {
	protected DataHandle handle = null;
	protected boolean closed = false;
	
	public final DataHandle getHandle() {
		return handle;
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	protected void finalize() throws SQLException {
		release();
	}	
	
	public abstract void open(boolean b, ParserPool cn) throws SQLException;
	public abstract void release() throws SQLException;
	public boolean canReuse() {
		return true;
	}
}

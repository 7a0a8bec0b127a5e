/*
 * Declares a handle with a level, a range, begin, commit and reset, an open and read-only state
 * and an owner; no behaviour is defined here.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public interface LockableStream extends com.valsalia.global.Handle
{


		
public abstract void setLevel(int level) throws SQLException;

public abstract void setRange(int start, int end)
	throws SQLException;

public abstract boolean isOpen();

public abstract void begin()
	throws SQLException;

public abstract void commit()
	throws SQLException;

public abstract void reset();

public abstract boolean isReadOnly();

public abstract Object getOwner();

}

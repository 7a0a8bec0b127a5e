package com.valsalia.global;

import java.sql.SQLException;

/**
 * An open file handle that a cache keeps for reuse: it can be closed once nobody uses it, or
 * forced closed when the cache is emptied.
 */
public interface Handle
{
	/** Whether nobody uses the handle now, so that it may be closed. */
	public boolean isIdle();

	public boolean isClosed();

	public void close() throws SQLException;

	/** Closes the handle even while it is in use. */
	public void forceClose() throws SQLException;
}

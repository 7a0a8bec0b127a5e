/*
 * Base for a held lock on a byte range. It keeps an opaque handle object, and subclasses report
 * offset and length and release the lock in close(). The static helpers close handles and skip
 * nulls.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public abstract class LockHandle
{

	private Object handle = null;

	// --------------------------------------------------------------------------
	// 定义
	// --------------------------------------------------------------------------

	public Object getHandle()
	{
		return handle;
	}

	protected LockHandle(Object handle)
	{
		this.handle = handle;
	}

	// --------------------------------------------------------------------------
	// 方法
	// --------------------------------------------------------------------------

	public abstract long getOffset();

	public abstract long getLength();

	protected abstract void close() throws SQLException;

	// --------------------------------------------------------------------------
	// 帮助函数
	// --------------------------------------------------------------------------

	public static final void closeHandle(LockHandle handle) throws SQLException
	{
		if (handle != null)
		{
			handle.close();
		}
	}

	public static final void closeHandles(LockHandle[] m) throws SQLException
	{
		if (m != null)
		{
			for (int i = 0; i < m.length; i++)
			{
				if (m[i] != null)
				{
					m[i].close();
					// Nulling the slot makes a second closeHandles call on the same array skip it.
					// If a close throws, the later entries stay unclosed.
					m[i] = null;
				}
			}
		}
	}
}

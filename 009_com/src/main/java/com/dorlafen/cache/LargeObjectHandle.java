/*
 * Wraps an opaque handle object and leaves length, position and closing to subclasses. The static
 * helpers tolerate null; closeAll also clears each array slot it closes.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public abstract class LargeObjectHandle {

	private Object handle;

	public Object getHandle() {
		return handle;
	}

	protected LargeObjectHandle(Object handle) {
		this.handle = handle;
	}

	abstract public long length();

	abstract public long position();

	abstract protected void doClose() throws SQLException;

	public final static void close(LargeObjectHandle handle)
			throws SQLException {
		if (handle != null)
			handle.doClose();
	}

	public final static void closeAll(LargeObjectHandle[] handles)
			throws SQLException {
		if (handles != null) {
			for (int i = 0; i < handles.length; i++) {
				if (handles[i] != null) {
					handles[i].doClose();
					handles[i] = null;
				}
			}
		}
	}
}

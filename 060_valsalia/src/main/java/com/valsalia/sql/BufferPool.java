/*
 * A per-connection pool that tracks pending cursor requests, reusable RowEvent buffers and stored
 * key byte arrays, each list guarded by its own monitor. Buffers come back through returnBuffer
 * and are looked up by key through BufferLookup. Removing the last pending request hands the pool
 * back to the connection.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.RecordList;

import java.sql.SQLException;

public class BufferPool {
	private AbstractTable2 connection;
	private ObjectList pendingQueue = new ObjectList();
	protected RecordList freeBuffers = new RecordList();
	private RecordList tempBuffer = new RecordList();
	protected int timeout;
	private RowEvent defaultBuffer = new RowEvent(null,null,null);
	public BufferPool(AbstractTable2 connection) throws SQLException {
		this.connection = connection;
		// The timeout is resolved by the connection when the pool is built and is not re-read
		// afterwards.
		timeout = connection.resolveTimeout(true, 3000);
	}
	protected int getTimeout(){
		return this.timeout;
	}
	protected void addRequest(LockableCursor h) {
		synchronized(pendingQueue) {
			pendingQueue.add(h);
		}
	}

	protected void removeRequest(LockableCursor h) {
		synchronized(pendingQueue) {
			pendingQueue.remove(h);
			if (pendingQueue.size() == 0) {
				// This runs while the queue lock is held, so a concurrent addRequest waits until
				// the release returns.
				connection.releaseBufferPool(this);
			}
		}
	}

	protected boolean isIdle() {
		boolean result = true;
		synchronized(freeBuffers) {
			// True when no free buffers are held.
			result = freeBuffers.size() == 0;
		}
		return result;
	}
	protected void returnBuffer(RowEvent b) {
		synchronized(freeBuffers) {
			// A buffer is kept only if its key has a positive record length, the key isn't among
			// the stored bytes, and the same buffer isn't already listed.
			if ( connection.getRecordLength(b.key) > 0
					 && !(containsBytes(b.key))) {
				int idx = freeBuffers.indexOf(b);
				if (idx < 0) {
					freeBuffers.add(b);
				}
			}
		}
	}
	protected void storeBytes(byte[] keyBytes){
		synchronized(tempBuffer) {
			tempBuffer.add(keyBytes);
		}
	}
	protected boolean containsBytes(byte[] keyBytes){
		synchronized(tempBuffer) {
			return tempBuffer.contains(keyBytes);
		}
	}
	protected RowEvent findBuffer(byte[] keyBytes) {
		RowEvent result = null;
		synchronized(freeBuffers) {
			result = BufferLookup.find(freeBuffers, defaultBuffer,
					 keyBytes);
		}
		return result;
	}
}

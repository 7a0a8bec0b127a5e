package com.valsalia.concurrent;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.Named;
import com.valsalia.global.SyncHashTable;

import java.sql.SQLException;

/**
 * Maps each key to lockToken while it is claimed or loading, or to the stored resource or value.
 */
public final class KeyedLockManager {
	private SyncHashTable table = new SyncHashTable(200, true);
	/**
	 * Compared by identity (==), so no stored value can be mistaken for the claim marker.
	 */
	public final Object lockToken = new Object();
	
	private RemoteCall owner;
	
	public SyncHashTable getTable() {
		return table;
	}

	public KeyedLockManager(RemoteCall owner) {
		this.owner=owner;
	}

	public boolean acquire(String key, int timeout) {
		// do-while: a timeout of zero or less still gets one attempt.
		do {
			Object lock = null;
			synchronized(table) {
				lock = table.get(key);

				if (lock == null || (lock != lockToken && !(lock instanceof Lockable))) {
					table.put(key, lockToken);
					return true;
				}
			}

			// wait the existing lock to be released
			try {
				Thread.sleep(5);
				timeout -= 5;
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return false;
			}
		} while (timeout > 0);

		// 时间到了
		return false;
	}

	public boolean release(String key) {
		synchronized(table) {
			// Only removes the manager's own claim. An entry already replaced by a resource or
			// value is left in place.
			if (lockToken==table.get(key)) {
				table.remove(key);

				return true;
			}
		}

		return false;
	}

	public boolean replaceIfOwned(String key, Object newLock) {
		synchronized(table) {
			if (lockToken==table.get(key)) {
				table.put(key, newLock);

				return true;
			}
		}

		return false;
	}

	/**
	 * True for any entry, whether the claim marker or a stored value.
	 */
	public boolean isHeld(String key) {
		synchronized(table) {
			Object le = table.get(key);

			// the lock has already been in table and locked
			return (le != null);
		}
	}

	public void finishLoad(String key,Lockable rb)throws SQLException {
		boolean registed=false;
		
		if (rb.isFree()) {
			synchronized(table) {
				// Checked again under the table lock because the resource may change between the
				// two tests. unregister runs outside the lock.
				if (rb.isFree()) {
					table.put(key, lockToken);
					
					registed=true;
				}
			}
		}
		
		if(registed) {
			rb.unregister();
		}
	}
	
	/**
	 * 中断所有的服务, 并且强制解开所有的已有锁.
	 * */
	public final void clear() {
		Object o = null;
		synchronized (table) {
			final Object[] values = table.values();
			table.clear();
			// The values are copied before the table is cleared. Unregister errors are ignored so
			// every Lockable gets its turn.
			int i = 0;
			for (i=0; i<values.length; i++) {
				if ((o = values[i]) instanceof Lockable) {
					try {
						((Lockable) o).unregister();
					} catch(SQLException ex) {
						//ignore the exception
					}
				}
				values[i] = null;
			}

			// dispose objects
			o = null;
		}
	}

	/**
	 * release the resource and unlock the resource
	 * 
	 * @throws SQLException
	 *             If failed to release the DB resource.
	 */
	public void finishAndStore(Lockable rb)throws SQLException {
		String key = rb.getKey();

		// release the resource
		try {
			rb.recycle();
		} finally {
			synchronized(rb) {
				// markClosed under rb's monitor makes a second call a no-op for the table. A null
				// value drops the entry, anything else replaces it.
				if (!rb.isClosed()) { // rb is not yet closed
					rb.markClosed();

					// release the lock
					if (rb.getValue() == null) {
						table.remove(key);
					} else {
						table.put(key, rb.getValue());
					}
				}
			}
		}
	}
	
	public final Object acquireOrLoad(final String file, int action, Object o, int tran, ConnectionConfig dinfo)throws SQLException{
		// the timeout is at least 1000 milliseconds
		int timeout = dinfo.lockTimeout;
		if (timeout <= 1000) {
			timeout = 1000;
		}

		do {
			// A null result means this call has just claimed the key with lockToken. lockToken
			// itself means another caller is loading.
			Object rb = table.putIfAbsent(file, lockToken);

			//in-memory resource found and not closed...just acquire the resource directly
			if (rb instanceof Lockable) {
				Lockable t=(Lockable) rb;
				if (!t.isClosed()) {
					try {
						t.acquire(tran);
						
						//check if the resource is closed when getting the lock
						if (!t.isClosed()&& table.get(file)==t) {
							return t;
						}
					}
					catch (SQLException ie) {//resource is closed when getting the lock
						// The error is passed on only if the same resource is still registered.
						// Otherwise the loop retries.
						if (table.get(file) == rb) {
							throw ie;
						}
					}
				}
			} 
			//no one is loading the resource...load it through the owner
			else if (rb != lockToken) {
				if (rb != null) {
					synchronized (table) {
						if (table.get(file) != rb) {
							// Restarts without sleeping or using up timeout.
							continue;
						}
						table.put(file, lockToken);
					}
				}

				try {
					//ask the owner for the resource
					Object c = owner.invoke(file, action, o, tran, dinfo,rb);

					if (c != null) {
						//the resource may report a different name
						String name=file;
						if(c instanceof Named) {
							name=((Named)c).getKeyName();
						}
						
						//check if c's key is changed
						if(name==file) {
							table.put(name, c);
						}
						else {
							synchronized (table) {
								table.remove(file);
								table.put(name, c);
							}					
						}
						
						return c;
					} else {
						// The previous value is put back so the key is not left marked as loading.
						table.put(file, rb);
					}
				} catch (SQLException ie) {
					table.put(file, rb);

					throw ie;
				}
			}

			// wait item to be recycled
			if (timeout > 0) {
				try {
					Thread.sleep(5);

					timeout -= 5;
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		} while (timeout > 0);

		// null means the timeout ran out without getting or loading the resource.
		return null;
	}
}

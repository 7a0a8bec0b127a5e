/*
 * Keeps one shared object per name in a hash table and coordinates threads that create, reuse or
 * drop these objects. A shared placeholder value reserves a name while one thread works on it, and
 * other threads poll every 5 ms until the name is freed or their wait runs out. getOrCreate reuses
 * a live Lockable by acquiring it in the requested mode; otherwise it reserves the name and asks
 * the EntryFactory to build a value, which it stores under the name that value reports.
 * closeIfIdle, finishEntry and clearAll take entries back out.
 */
package com.valsalia.concurrent;

import com.valsalia.global.KeyedObject;
import com.valsalia.global.ObjectHashTable;

import java.sql.SQLException;

/**
 * Map file names to files.
 */
public final class EntryCache {
	private ObjectHashTable cache=new ObjectHashTable(200, true);
	/**
	 * Identity marker: only this exact object counts as a reservation.
	 */
	public final Object placeholder = new Object();

	public ObjectHashTable getCache() {
		return cache;
	}

	private EntryFactory factory;

	public EntryCache(EntryFactory factory) {
		this.factory = factory;
	}

	/**
	 * @return true if the placeholder successully put into the cache, or false
	 *         if the entry is exists.
	 */
	public boolean putPlaceholder(String name, int wait) {
		// Claims the name when it is free, when it holds a non-Lockable value other than the
		// placeholder, or when it holds a
		// Lockable that reports isLocked; that Lockable is closed first and close errors are
		// ignored. Otherwise it polls. Each pass sleeps 5 ms but subtracts 10 from wait, so a wait
		// of 1000 gives about 100 passes.
		do {
			Object ph = null;
			synchronized (cache) {
				ph = cache.get(name);
				if (ph == null || (ph != this.placeholder && !(ph instanceof Lockable))){
					cache.put(name, this.placeholder);
					return true;
				}else if(ph instanceof Lockable && ((Lockable)ph).isLocked()){
					try {
						((Lockable) ph).close();
					} catch (SQLException e) {
					}
					cache.put(name, this.placeholder);
					return true;
				}
			}
			try {
				Thread.sleep(5);
				wait -= 10;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		} while (wait > 0);
		return false;
	}

	/**
	 * Removes the name only while it still holds this cache's placeholder, so a real value stored
	 * in the meantime is kept.
	 */
	public boolean removePlaceholder(String name) {
		synchronized (cache) {
			if (this.placeholder == cache.get(name)) {
				cache.remove(name);
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean hasEntry(String name) {
		synchronized (cache) {
			return cache.get(name) != null;
		}
	}

	public void closeIfIdle(String name, Lockable file) throws SQLException {
		boolean put = false;
		if (file.isLocked()) {
			synchronized (cache) {
				// isLocked is checked again under the cache lock, so the placeholder is stored
				// only if the state held between the two checks.
				if (file.isLocked()) {
					cache.put(name, this.placeholder);
					put = true;
				}
			}
		}
		if (put) {
			try {
				file.deregister();
			} finally {
				// The name is free again once deregister finishes.
				removePlaceholder(name);
			}
		}
	}

	public final void clearAll() {
		Object[] entries = null;
		synchronized (cache) {
			entries = this.cache.values();
			cache.clear();
			// Every Lockable is deregistered while the cache lock is still held, and their errors
			// are ignored.
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof Lockable) {
					try {
						((Lockable) entries[i]).deregister();
					} catch (SQLException e) {
					}
				}
				entries[i] = null;
			}
			entries = null;
		}
	}

	/**
	 * Closes pf; if it is still open afterwards, its lock is reset and the name is either dropped
	 * or mapped to the current lock holder. The finally makes this run even when close throws.
	 */
	public void finishEntry(LockableObject pf) throws SQLException {
		String name = pf.name;
		try {
			pf.close();
		} finally {
			synchronized (pf) {
				if (!pf.isClosed()) {
					pf.resetLock();
					if(pf.getLockHolder() == null){
						this.cache.remove(name);
					}else{
						this.cache.put(name,pf.getLockHolder());
					}
				}
			}
		}
	}

	public final Object getOrCreate(String name, int type, Object source,
			int mode, FileOptions options) throws SQLException {
		// The wait is at least 1000 ms; each pass sleeps 5 ms and subtracts 5, so 1000 gives about
		// 200 passes before null is returned.
		int wait = options.timeout;
		if (wait < 1000)
			wait = 1000;
		do {
			Object ent = this.cache.putIfAbsent(name, this.placeholder);
			if (ent instanceof Lockable) {
				Lockable file = (Lockable) ent;
				if (!file.isClosed())
					try {
						file.acquire(mode);
						// Rechecks the table after acquiring: if the entry was closed or replaced
						// meanwhile, the loop tries again instead of returning a stale object.
						if (!file.isClosed() && this.cache.get(name) == file) {
							if (file instanceof BaseFile) {
								((BaseFile) file)
										.applyMode(mode);
							}
							return file;
						}
					} catch (SQLException e) {
						// An acquire failure is rethrown only while the entry is still the cached
						// one; otherwise the loop retries.
						if (this.cache.get(name) == ent)
							throw e;
					}
			} else if (ent != this.placeholder) {
				if (ent != null) {
					synchronized (this.cache) {
						// In a do-while, continue jumps straight to the wait test without
						// sleeping, so a changed entry is retried at once.
						if (this.cache.get(name) != ent) 
							continue;
						this.cache.put(name, this.placeholder);
					}
				}
				try {
					Object obj = factory.create(name, type, source, mode,
							options, ent);
					if (obj != null) {
						String oldName = name;
						if (obj instanceof LockableObject) {
							name = ((LockableObject) obj).name;
						} else if (obj instanceof KeyedObject) {
							name = ((KeyedObject) obj).appendKey(new StringBuffer())
									.toString();
						}
						// Identity comparison: if the created object reports a different name, the
						// reservation under the old name is removed and the object is stored under
						// its own name.
						if (name == oldName)
							this.cache.put(name, obj);
						else {
							synchronized (this.cache) {
								this.cache.remove(oldName);
								this.cache.put(name, obj);
							}
						}
						return obj;
					} else {
						// On a null result or a failure the previous value is put back, which ends
						// the reservation.
						this.cache.put(name, ent);
					}
				} catch (SQLException e) {
					this.cache.put(name, ent);
					throw e;
				}
			}
			if (wait > 0) {
				try {
					Thread.sleep(5);
					wait -= 5;
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		} while (wait > 0);
		return null;
	}
}

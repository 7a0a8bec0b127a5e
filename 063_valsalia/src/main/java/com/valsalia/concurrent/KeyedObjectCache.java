/*
 * Caches loaded objects by string key and uses a shared sentinel value to mark a key that is
 * reserved or being loaded. load claims a key by storing the sentinel, calls the ObjectLoader
 * outside the cache monitor, then stores the result under either the same key or a key taken from
 * the result. Other callers poll every few milliseconds until the key holds a usable LobSession or
 * their timeout runs out. finishLoad and closeEntry later replace or reset an entry.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.StringAppender;

import java.sql.SQLException;

public final class KeyedObjectCache {
	private ObjectHashTable cache = new ObjectHashTable (200, true);
	/**
	 * Identity marker: entries are compared to it with ==, so no loaded value can be mistaken for
	 * it.
	 */
	public final Object sentinel = new Object();
	private ObjectLoader loader;

	public ObjectHashTable getCache () {
		return cache;
	}
	public KeyedObjectCache (ObjectLoader loader) {
		this.loader = loader;
	}
	
	//false: timeout
	public boolean reserveKey (String key, int timeout) {
		do {
			synchronized (cache) {
				Object trans = cache.get(key);
				if (trans == null || !(trans instanceof LobSession)) {
					cache.put (key, sentinel);
					return true;
				}
			}
			try {
				Thread.sleep (5);
				timeout -= 10;
			} catch (InterruptedException ex) {
			}
		} while (timeout > 0);
		return false;
	}

	/**
	 * Removes the entry only while it still holds the sentinel, so a late release never drops a
	 * filled value.
	 */
	public boolean releaseKey (String key) {
		synchronized (cache) {
			if (sentinel == cache.get(key)) {
				cache.remove(key);
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills only a key that still holds the sentinel; returns false if the key was released or
	 * already filled.
	 */
	public boolean fillKey (String key, Object lob) {
		synchronized (cache) {
			if (sentinel == cache.get(key)) {
				cache.put(key, lob);
				return true;
			}
		}
		return false;
	}

	public boolean containsKey (String key) {
		synchronized (cache) {
			return cache.get(key) != null;
		}
	}


	/**
	 * The closed state is checked again inside the monitor before the entry is reset to the
	 * sentinel, and commit runs after the monitor is released.
	 */
	public void closeEntry (String key, LobSession session) throws SQLException {
		boolean notify = false;
		if (session.isSessionClosed ()) {
			synchronized (cache) {
				if (session.isSessionClosed ()) {
					cache.put (key, sentinel);
					notify = true;
				}
			}
		}
		if (notify) {
			session.commit ();
		}
	}

	/**
	 * The entries are copied out and the table cleared first. Each LobSession is then committed,
	 * and a failing commit is ignored so the remaining ones still run.
	 */
	public final void clear () {
		synchronized (cache) {
			Object[] entries = cache.values();
			cache.clear();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof LobSession) {
					try { ((LobSession)entries[i]).commit(); } catch (SQLException ex) {}
				}
				entries [i] = null;
			}
		}
	}
	/**
	 * location is read before finishLoading. If the object ends up clean, its entry is removed
	 * when getValue is null or replaced by that value, even when finishLoading threw.
	 */
	public void finishLoad (Loadable nioString) throws SQLException {
		String oldKey = nioString.location;
		try {
			nioString.finishLoading();
		} finally {
			synchronized (nioString) {
				if (!nioString.isDirty()) {
					nioString.release ();
					if (nioString.getValue() == null)
						cache.remove(oldKey);
					else
						cache.put (oldKey, nioString.getValue());
				}
			}
		}
	}
	//null: timeout
	public final Object load (String key, int type, Object binding, int openMode, OpenOptions options)
			throws SQLException {

		// Waits at least 1000 ms in total, polling every 5 ms.
		int timeout = options.timeout;
		if (timeout < 1000)
			timeout = 1000;

		
		do {
			 Object value = cache.putIfAbsent (key, sentinel);
			 // A clean LobSession is switched to openMode and returned only if it is still clean
			 // and still mapped to key. A setMode failure is rethrown only while that session is
			 // still the entry.
			 if (value instanceof LobSession) {
				LobSession ls = (LobSession) value;
				if (!ls.isDirty ()) {
					try {
						ls.setMode (openMode);
						if (!ls.isDirty() && cache.get (key) == ls)
							return ls;
					} catch (SQLException ex) {
						if (cache.get (key) == value)
							throw ex;
					}
				}
			} else if (value == sentinel) {
				// keep waiting
			} else {
				// Another value is claimed by swapping in the sentinel under the monitor, and only
				// if it is still the entry. Otherwise continue goes straight to the timeout check
				// without sleeping, and the loop retries.
				if (value != null) {
					synchronized (cache) {
						if (cache.get (key) != value)
							continue;
						cache.put (key, sentinel);
					}
				}
				// The previous value, possibly null, is passed to the loader and put back if the
				// loader returns null or throws.
				try {
					Object newValue = loader.load(key, type, binding, openMode, options, value);
					if (newValue != null) {
						String extra = key;
						if (newValue instanceof Loadable)
							key = ((Loadable) newValue).location;
						else if (newValue instanceof StringAppender) {
							StringBuffer sb = new StringBuffer ();
							key = ((StringAppender)newValue).appendTo(sb).toString();
						}
						// Reference comparison: a Loadable or StringAppender result is re-keyed
						// under its location or appended text, and the old key is removed, unless
						// that key is the very same String object.
						if (key == extra)
							cache.put (key, newValue);
						else {
							synchronized (cache) {
								cache.remove (extra);
								cache.put(key, newValue);
							}
						}
						return newValue;
					} else {
						cache.put (key, value);
					}
				} catch (SQLException ex) {
					cache.put (key, value);
					throw ex;
				}

			}

			//wait..
			if (timeout > 0) {
				try {
					int t = 5;
					Thread.sleep(t);
					timeout -= t;
				} catch (InterruptedException ex) {}
			}
		} while (timeout > 0);

		// null means the timeout ran out.
		return null;
	}
}

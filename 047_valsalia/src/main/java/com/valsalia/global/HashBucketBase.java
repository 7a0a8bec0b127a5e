package com.valsalia.global;

/**
 * Hash table of bucket chains: keys are matched by hashCode and equals. Subclasses may also look
 * up and add their own nodes; count is the number of nodes held, and the table doubles (resize)
 * once count reaches threshold.
 */
public class HashBucketBase {
	protected HashNode[] buckets;
	protected int count;
	protected int threshold;
	private final float loadFactor;
	/** String keys are matched ignoring case (SQL and JSON names). */
	private final boolean ignoreCase;

	public HashBucketBase() {
		this(11);
	}

	public HashBucketBase(int initialCapacity) {
		this(initialCapacity, false);
	}

	public HashBucketBase(int initialCapacity, boolean ignoreCase) {
		this(initialCapacity, 0.75f, ignoreCase);
	}

	/** The table doubles once it holds loadFactor times its size (AccessTable's key groups). */
	public HashBucketBase(int initialCapacity, float loadFactor, boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
		this.loadFactor = loadFactor;
		this.buckets = new HashNode[Math.max(1, initialCapacity)];
		this.threshold = (int) (this.buckets.length * loadFactor);
	}

	/** Doubles the table and moves every node to its new bucket. */
	protected void resize() {
		HashNode[] old = buckets;
		HashNode[] table = new HashNode[old.length * 2 + 1];
		for (HashNode head : old) {
			for (HashNode e = head; e != null;) {
				HashNode next = e.next;
				int h = (e.hash & 0x7FFFFFFF) % table.length;
				e.next = table[h];
				table[h] = e;
				e = next;
			}
		}
		buckets = table;
		threshold = (int) (table.length * loadFactor);
	}

	private int hashOf(Object key) {
		return ignoreCase && key instanceof String ? foldedHash((String) key) : key.hashCode();
	}

	/** Folds each character as equalsIgnoreCase compares it, so keys it finds equal hash alike. */
	private static int foldedHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	private boolean sameKey(Object key, Object other) {
		return ignoreCase && key instanceof String && other instanceof String ? ((String) key).equalsIgnoreCase((String) other) : key.equals(other);
	}

	private HashNode find(Object key) {
		int hash = hashOf(key);
		for (HashNode e = buckets[(hash & 0x7FFFFFFF) % buckets.length]; e != null; e = e.next)
			if (e.hash == hash && sameKey(key, e.key))
				return e;
		return null;
	}

	public synchronized Object get(Object key) {
		HashNode e = find(key);
		return e == null ? null : e.value;
	}

	/**
	 * The value under the key, as get gives it; null also once the value is a PendingEntry put
	 * more than timeout msecs ago, so a caller that polls a pending entry stops waiting
	 * (AbstractRowCursor.lookupRecord).
	 */
	public synchronized Object getWaiting(Object key, int timeout) {
		Object value = get(key);
		if (value instanceof PendingEntry && System.currentTimeMillis() - ((PendingEntry) value).since > timeout)
			return null;
		return value;
	}

	public synchronized boolean containsKey(Object key) {
		return find(key) != null;
	}

	/** Sets the key's value; returns the value it replaced, or null. */
	public synchronized Object put(Object key, Object value) {
		HashNode e = find(key);
		if (e != null) {
			Object old = e.value;
			e.value = value;
			return old;
		}
		if (count >= threshold)
			resize();
		int hash = hashOf(key);
		int h = (hash & 0x7FFFFFFF) % buckets.length;
		buckets[h] = new HashNode(hash, key, value, buckets[h]);
		count++;
		return null;
	}

	/** Removes the key; returns its value, or null. */
	public synchronized Object remove(Object key) {
		int hash = hashOf(key);
		int h = (hash & 0x7FFFFFFF) % buckets.length;
		for (HashNode e = buckets[h], prev = null; e != null; prev = e, e = e.next) {
			if (e.hash == hash && sameKey(key, e.key)) {
				if (prev == null)
					buckets[h] = e.next;
				else
					prev.next = e.next;
				count--;
				return e.value;
			}
		}
		return null;
	}

	/** The keys held, in no set order. */
	public synchronized Object[] keys() {
		Object[] keys = new Object[count];
		int n = 0;
		for (HashNode head : buckets)
			for (HashNode e = head; e != null; e = e.next)
				keys[n++] = e.key;
		return keys;
	}

	/** The values held, in no set order, as the connection's and cursors' caches list them. */
	public synchronized Object[] values() {
		Object[] values = new Object[count];
		int n = 0;
		for (HashNode head : buckets)
			for (HashNode e = head; e != null; e = e.next)
				values[n++] = e.value;
		return values;
	}

	public synchronized int size() {
		return count;
	}

	public synchronized void clear() {
		java.util.Arrays.fill(buckets, null);
		count = 0;
	}
}

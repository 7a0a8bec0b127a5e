/*
 * Keeps a growable list whose elements are mostly wrapped in cache entries, so that entries not
 * used for a while can be evicted. Values enter through wrapValue, which leaves numbers, short
 * strings and small int arrays as they are and wraps other Serializable values in a CachedValue
 * bound to the backing ObjectStore. get, replace and takeAt stamp each cache entry they touch
 * through track, which queues the entry in pending and calls sweep. sweep now and then halves
 * capacity, and trimPending evicts queued entries whose stamp lags the access counter by more than
 * capacity.
 */
package com.dorlafen.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CodecExceptions;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.Equality;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.Sized;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueHook;

public class CachedObjectList extends AbstractObjectList implements Copyable, Serializable {

	private static final long STREAM_VERSION = 2L;

	/**
	 * Slots hold either raw values or CacheEntry wrappers, and only the first size slots are in
	 * use.
	 */
	protected transient Object[] items;

	private transient CacheConfig config;
	/**
	 * Used as the eviction window in trimPending; set to Integer.MAX_VALUE when the config is
	 * unlimited and no store is created.
	 */
	private transient int capacity;

	/**
	 * Lower bound for capacity after shrinkCapacity or updateGrowth.
	 */
	private final static int MIN_CAPACITY = 500;
	/**
	 * sweep's counter test uses this divisor when access is false and SWEEP_INTERVAL when it is
	 * true, so reads trigger work more often.
	 */
	private final static int GC_INTERVAL = 2000;
	private final static int SWEEP_INTERVAL = 300;

	private transient ThreadPool source;
	private transient ObjectStore backing;
	private transient boolean ownsBacking;
	/**
	 * Counter that supplies stamps; nextAccessStamp rebases it together with the entry stamps.
	 */
	private int accessCount;
	/**
	 * FIFO of tracked entries; the same entry is appended again on each access, so it can appear
	 * more than once.
	 */
	private LinkedObjectList pending = new LinkedObjectList();
	/**
	 * updateGrowth keeps capacity * growthFactor roughly constant while raising the factor.
	 */
	private int growthFactor = 1;

	@Override
	protected void finalize() {
		release();
	}

	/**
	 * Closes the backing store only when this list created it, so a store shared by a list built
	 * with the copy constructor stays open.
	 */
	public void release() {
		config = null;
		if (items != null)
			items = null;
		if (ownsBacking && backing != null)
			backing.close();
		backing = null;
		source = null;
	}

	public CachedObjectList(int capacity, ThreadPool source, CacheConfig config,
			ValueHook hook) {
		this(capacity, source, config, null, hook);
	}

	public CachedObjectList(ThreadPool source, CacheConfig config, ValueHook hook) {
		this(config.capacity, source, config, null, hook);
	}

	/**
	 * Shares source, config and backing with the original but copies no elements; ownsBacking
	 * stays false, and the hook argument goes unused because backing is non-null.
	 */
	public CachedObjectList(CachedObjectList to_clone) {
		this(to_clone.config.capacity,
				to_clone.source,
				to_clone.config,
				to_clone.backing,
				to_clone.backing == null ? null : to_clone.backing.config);
	}

	/**
	 * Starts with three slots. When no store is passed, an unlimited config gets no store and
	 * unbounded capacity; otherwise the list creates its own store and owns it.
	 */
	private CachedObjectList(int capacity, ThreadPool source,
			CacheConfig config, ObjectStore backing, ValueHook hook) {
		this.capacity = capacity;
		this.items = new Object[3];
		this.source = source;
		this.config = config;
		this.backing = backing;
		if (this.backing == null) {
			if (config.isUnlimited()) {
				this.capacity = Integer.MAX_VALUE;
			} else {
				this.backing = new ObjectStore(source, config, false, hook);
				ownsBacking = true;
			}
		}
	}

	/**
	 * Each probe calls get, which stamps cache entries, so a search counts as an access to every
	 * element it passes. WeakReference values are dereferenced before comparing.
	 */
	@Override
	public int indexOf(Object search_for) {
		for (int i = 0; i < size; i++)
			if (Equality.matches(
					(get(i) instanceof WeakReference) ? ((WeakReference) get(i))
							.get()
							: get(i), search_for, false))
				return i;
		return -1;
	}

	@Override
	public int lastIndexOf(Object search_for) {
		for (int i = size - 1; i >= 0; i--)
			if (Equality.matches(search_for,
					(get(i) instanceof WeakReference) ? ((WeakReference) get(i))
							.get()
							: get(i), false))
				return i;
		return -1;
	}

	/**
	 * The public constructor passes a null store, so the copy gets a store of its own, and each
	 * value is read unwrapped through get and wrapped again by add.
	 */
	@Override
	public Object clone() {
		ValueHook hook = backing == null ? null : backing.config;
		CachedObjectList result = new CachedObjectList(capacity, source,
				config, hook);
		for (int i = 0; i < size; i++) {
			result.add(get(i));
		}
		return result;
	}

	@Override
	public Object[] toArray() {
		Object result[] = new Object[size];
		fillArray(result);
		return result;
	}

	@Override
	public void fillArray(Object[] target) {
		for (int i = 0; i < size; i++)
			target[i] = get(i);
	}

	/**
	 * A CachedValue yields its stored value; other CacheEntry kinds are returned as the entry
	 * itself.
	 */
	@Override
	public Object get(int i) {
		checkIndex(i);
		Object value = items[i];
		if (value instanceof CacheEntry) {
			track((CacheEntry) value, true);
			if (value instanceof CachedValue)
				value = ((CacheEntry) value).getValue();
		}
		return value;
	}

	// Stamps are rebased when the counter grows too large
	private int nextAccessStamp() {
		accessCount++;
		// Shifting every stamp and the counter by the same amount keeps their order. For example,
		// a counter of 123456790 becomes 111156790.
		if (accessCount > 123456789) {
			for (int i = 0; i < size; i++) {
				Object value = items[i];
				if (value instanceof CacheEntry) {
					CacheEntry ce = (CacheEntry) value;
					ce.setStamp(ce.getStamp() - 12300000);
				}
			}
			accessCount -= 12300000;
		}
		return accessCount;
	}

	/**
	 * A stamp only ever moves forward. The null start makes sweep take only its counter-based
	 * branch.
	 */
	private void track(CacheEntry entry, boolean sweep) {
		int new_stamp = nextAccessStamp();
		if (new_stamp > entry.getStamp())
			entry.setStamp(new_stamp);
		synchronized (pending) {
			pending.addLast(entry);
		}
		sweep((StreamUtil) null, sweep);
	}

	/**
	 * Only acts once the queue exceeds 4/3 of capacity: with capacity 600 it starts above 800 and
	 * drains back down to 600. Dequeued entries stamped within the last capacity accesses are only
	 * dropped from the queue, not evicted.
	 */
	public void trimPending() {
		if (pending.size() > capacity * 4 / 3) {
			synchronized (pending) {
				while (pending.size() > capacity) {
					Object o = pending.removeFirst();
					if (o instanceof CacheEntry) {
						CacheEntry entry = (CacheEntry) o;
						if (entry.getStamp() < accessCount - capacity)
							entry.evict();
					}
				}
			}
		}
	}

	/**
	 * Values that are not Serializable are also returned unwrapped. value_retrieved is passed on
	 * as sweep's access flag.
	 */
	public Object wrapValue(Object o, boolean value_retrieved) {
		if (o instanceof CacheEntry) {
			track((CacheEntry) o, value_retrieved);
		} else if ((o instanceof Number)
				|| ((o instanceof String) && (((String) o).length() < 32))
				|| ((o instanceof int[]) && (((int[]) o).length < 10)))
			;
		else if (o instanceof Serializable) {
			CachedValue value = new CachedValue(o, backing);
			track(value, value_retrieved);
			o = value;
		}
		return o;
	}

	/**
	 * The new value is wrapped before the old entry is stamped. The old value is returned
	 * unwrapped when it was a CachedValue.
	 */
	@Override
	public Object replace(int i, Object o) {
		checkIndex(i);
		Object old = items[i];
		items[i] = wrapValue(o, false);
		if (old instanceof CacheEntry) {
			track((CacheEntry) old, false);
			if (old instanceof CachedValue)
				old = ((CacheEntry) old).getValue();
		}
		return old;
	}

	@Override
	public void set(int i, Object o) {
		checkIndex(i);
		items[i] = wrapValue(o, false);
	}

	/**
	 * Looks only at positions 1 to 9, taking the previous element's size divided by 30 as its
	 * width. For example, with capacity 600, factor 1 and a previous size of 90, the width is 3,
	 * giving 600 / 3 = 200. That is below 500, so capacity becomes 500 and the factor becomes 600
	 * / 500 = 1.
	 */
	private void updateGrowth(int i) {
		if (i < 10 && i > 0 && items[i - 1] instanceof Sized) {
			int avg_width = ((Sized) items[i - 1]).size() / 30;
			if (avg_width > growthFactor) {
				int total = capacity * growthFactor;
				growthFactor = avg_width;
				capacity = total / growthFactor;
				if (capacity < MIN_CAPACITY) {
					capacity = MIN_CAPACITY;
					growthFactor = total / capacity;
				}
			}
		}
	}

	/**
	 * sweep passes capacity itself, so the test holds and capacity halves down to the floor: 1000
	 * becomes 500, and 700 becomes 500.
	 */
	public boolean shrinkCapacity(int new_capacity) {
		if (capacity >= new_capacity) {
			capacity /= 2;
			if (capacity < MIN_CAPACITY)
				capacity = MIN_CAPACITY;
			return true;
		}
		return false;
	}

	/**
	 * With a null start, sweep runs only when the counter is a multiple of the interval and used
	 * memory is under 1 GiB. It links the last item to the next one or two StreamUtil items and
	 * asks for a collection. With a start given, it trims every StreamUtil item to capacity
	 * instead. trimPending runs in either case.
	 */
	public void sweep(StreamUtil start, boolean access) {
		boolean gc = false;
		if (start != null
				|| (accessCount
						% (access ? SWEEP_INTERVAL : GC_INTERVAL) == 0 && CodecExceptions
						.usedMemory() < 1024L * 1024 * 1024)) {
			shrinkCapacity(capacity);
			if (start == null) {
				gc = true;
				if (size > 0 && items[size - 1] instanceof StreamUtil) {
					StreamUtil prev = (StreamUtil) items[size - 1];
					Object next = prev.getNext();
					if (next instanceof StreamUtil) {
						((StreamUtil) next).link(prev);
						prev = (StreamUtil) next;
						next = prev.getNext();
						if (next instanceof StreamUtil)
							((StreamUtil) next).link(prev);
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					Object item = items[i];
					if (item instanceof StreamUtil)
						((StreamUtil) item).trim(capacity);
				}
			}
		}
		trimPending();
		if (gc)
			System.gc();
	}

	@Override
	public void add(Object o) {
		ensureCapacity(size + 1);
		// updateGrowth inspects the element just before the new slot.
		updateGrowth(size);
		items[size] = wrapValue(o, false);
		size++;
	}

	/**
	 * Grows the array to 1.5 times plus one, or to newsize if that is larger: 3 becomes 5, then 8,
	 * then 13.
	 */
	protected void ensureCapacity(int newsize) {
		int length = items.length;
		if (newsize > length) {
			length = length * 3 / 2 + 1;
			if (length < newsize)
				length = newsize;
			items = ArrayUtil.copyOf(items, 0, size, length);
		}
	}

	@Override
	public void insert(int i, Object o) {
		// i == size is allowed and appends.
		if (i > size || i < 0) {
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: "
					+ size);
		}
		ensureCapacity(size + 1);
		System.arraycopy(items, i, items, i + 1, size - i);
		updateGrowth(i);
		items[i] = wrapValue(o, false);
		size++;
	}

	@Override
	public Object takeAt(int i) {
		checkIndex(i);
		Object result = items[i];
		int numMoved = size - i - 1;
		if (numMoved > 0)
			System.arraycopy(items, i + 1, items, i, numMoved);
		items[--size] = null; // Let gc do its work
		if (result instanceof CacheEntry) {
			track((CacheEntry) result, false);
			if (result instanceof CachedValue)
				result = ((CacheEntry) result).getValue();
		}
		return result;
	}

	/**
	 * Unlike takeAt, removeAt does not stamp the removed entry.
	 */
	@Override
	public void removeAt(int i) {
		checkIndex(i);
		int numMoved = size - i - 1;
		if (numMoved > 0)
			System.arraycopy(items, i + 1, items, i, numMoved);
		items[--size] = null; // Let gc do its work
	}

	/**
	 * Returns the index the object was found at, or -1 when nothing was removed.
	 */
	@Override
	public int removeObject(Object o) {
		int i = indexOf(o);
		if (i >= 0) {
			int numMoved = size - i - 1;
			if (numMoved > 0)
				System
						.arraycopy(items, i + 1, items, i, numMoved);
			items[--size] = null; // Let gc do its work
		}
		return i;
	}

	private void checkIndex(int i) {
		if (i >= size || i < 0)
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: "
					+ size);
	}

	/**
	 * Only capacity is written, since items and the store are transient.
	 */
	private synchronized void writeState(ObjectOutputStream stream)
			throws IOException {
		stream.writeInt(capacity);
	}

	/**
	 * config is replaced with a fresh CacheConfig; if its constructor throws, config is left null.
	 */
	private synchronized void readState(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		this.capacity = s.readInt();
		try {
			this.config = new CacheConfig(0, null, null, null);
		} catch (SQLException sqle) {
		}
	}

	/**
	 * For each original element, findIndex searches the region appended after old_size using
	 * column_name. A negative result is decoded as -1 - result and the element is inserted there.
	 * match_handler.next() runs once per original element, and finally the originals at
	 * 0..old_size are removed.
	 */
	public void removeMatches(Batch match_handler, String column_name) throws SQLException {
		int i, old_size = size;
		for (i = 0; i < old_size; i++) {
			int match_idx = ArrayUtil.findIndex(this, old_size, size - old_size,
					this.get(i), column_name);
			if (match_idx < 0)
				this.insert(-1 - match_idx, this.get(i));
			match_handler.next();
		}
		this.removeRange(0, old_size);
	}

	/**
	 * The array keeps its length; only references are cleared.
	 */
	@Override
	public void clear() {
		int old_size = size;
		size = 0;
		for (int i = 0; i < old_size; i++)
			items[i] = null; // let GC do its work
	}

	/**
	 * end is exclusive, and neither bound is checked against size.
	 */
	public void removeRange(int start, int end) {
		int len = size - end;
		System.arraycopy(items, end, items, start, len);
		int new_size = size - (end - start);
		while (size != new_size)
			items[--size] = null; // let the gc do its work
	}

}

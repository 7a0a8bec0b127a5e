/*
 * A growable list that, once its size passes a capacity, stores Serializable elements as
 * CachedValue entries backed by an ObjectStore session. A separate ring of wrapper slots, indexed
 * by position modulo capacity, records the entry last stored or read at each slot and releases the
 * entry it displaces. get, toArray and the searches always see unwrapped values. Unless a session
 * is passed in, the list creates and owns one, or skips it for an unbounded config. updateGrowth
 * can rescale capacity from the size of the first elements, and serialization keeps only the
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
import com.dorlafen.global.Copyable;
import com.dorlafen.global.Equality;
import com.dorlafen.global.Sized;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueHook;

public class ObjectCacheList extends AbstractObjectList implements Copyable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The array buffer into which the components of the list are stored.
     */
    protected transient Object[] elements;
    /**
     * Ring of wrapper slots, grown with the list but never past capacity; slot i holds the entry
     * last seen at a position congruent to i.
     */
    protected transient CacheEntry[] wrappers;
    
    private transient CacheConfig cacheConfig;
    
    /**
     * Number of wrapper slots; serializable elements are wrapped once the list grows beyond it.
     */
    private transient int capacity;
    private transient ThreadPool connection;
    private transient ObjectStore session;
    /**
     * True only when the constructor created the session; clearReferences closes the session only
     * in that case.
     */
    private transient boolean ownsSession;
    /**
     * Per-element scale that updateGrowth uses; capacity times growthFactor is the product it
     * tries to keep when rescaling.
     */
    private int growthFactor = 1;

    public int getCapacity() {
        return capacity;
    }

    /**
     * Only ever lowers capacity; the arrays keep their length, and later wrapping uses the smaller
     * modulus.
     */
    public void adjustCapacity() {
        // Acts only when size is under two thirds of capacity. With capacity 300, the threshold is
        // 200: size 140 halves it to 150, and size 170 cuts it to 200.
        if (size < capacity / 3 * 2) {
            if (size < capacity / 2) {
                capacity /= 2;
            } else {
                capacity = capacity / 3 * 2;
            }
        }
    }

    /**
     * Runs clearReferences when the list is collected, which closes an owned session.
     */
    @Override
    protected void finalize() {
        clearReferences();
    }

    public void clearReferences() {
        cacheConfig = null;
        if (elements != null) {
            elements = null;
        }
        wrappers = null;
        // A session borrowed through the copy constructor is left open for the list that owns it.
        if (ownsSession && session != null) {
            session.close();
        }
        session = null;
        connection = null;
    }

    public ObjectCacheList(int capacity, ThreadPool connection, CacheConfig cacheConfig, ValueHook stringProvider) {
        this(capacity, connection, cacheConfig, null, stringProvider);
    }
    /**
     * Takes the starting capacity from the config.
     */
    public ObjectCacheList(ThreadPool connection, CacheConfig cacheConfig, ValueHook stringProvider) {
        this(cacheConfig.initialCapacity, connection, cacheConfig, null, stringProvider);
    }
    
    /**
     * Copies settings, not elements: the new list shares the source's session without owning it
     * and gets its own capacity.
     */
    public ObjectCacheList(ObjectCacheList value, int capacity) {
        this(capacity, value.connection, value.cacheConfig, value.session, value.session == null ? null : value.session.config);
    }
    
    /**
     * Both arrays start with five slots; capacity only governs wrapping and the ring size.
     */
    private ObjectCacheList(int capacity, ThreadPool connection, CacheConfig cacheConfig, ObjectStore session, ValueHook stringProvider) {
        this.capacity = capacity;
        this.elements = new Object[5];
        this.wrappers = new CacheEntry[5];
        this.connection = connection;
        this.cacheConfig = cacheConfig;
        this.session = session;
        if (this.session == null) {
            // An unbounded config gets no store, and capacity is raised to Integer.MAX_VALUE
            // instead.
            if (cacheConfig.isUnbounded()) {
                this.capacity = Integer.MAX_VALUE;
            } else {
                this.session = new ObjectStore(connection, cacheConfig, false, stringProvider);
                this.ownsSession = true;
            }
        }
    }

    /**
     * Compares through get, so cached entries are unwrapped and claim their ring slot, and a
     * WeakReference element is compared by its referent; returns the first match or -1.
     */
    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < size; i++)
            if (Equality.isEqual(get(i) instanceof WeakReference ? ((WeakReference)get(i)).get() : get(i), o, false))
                return i;
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        // Same comparison as indexOf, but scans from the end and passes the two values to
        // Equality.isEqual in the other order.
        for (int i = size - 1; i >= 0; i--)
            if (Equality.isEqual(o, get(i) instanceof WeakReference ? ((WeakReference)get(i)).get() : get(i), false))
                return i;
        return -1;
    }

    /**
     * The copy builds its own session when the config is bounded and re-adds every unwrapped
     * value, so wrapping in the copy follows its own size, not this list's.
     */
    @Override
    public Object clone() {
        ValueHook stringProvider = session == null ? null : session.config;
        ObjectCacheList copy = new ObjectCacheList(capacity, connection, cacheConfig, stringProvider);
        for (int i = 0; i < size; i++) {
            Object value = this.get(i);
            copy.add(value);
        }
        return copy;
    }

    @Override
    public Object[] toArray() {
        // Holds unwrapped values, never the CacheEntry wrappers.
        Object[] copy = new Object[size];
        fillArray(copy);
        return copy;
    }

    @Override
    public void fillArray(Object[] copy) {
        for (int i = 0; i < size; i++)
            copy[i] = get(i);
    }

    /**
     * Returns the stored value, or the value inside a CacheEntry, after checking the index against
     * size.
     */
    @Override
    public Object get(int index) {
        checkIndex(index);
        Object value = elements[index];
        if (value instanceof CacheEntry) {
            // Reading an entry claims its ring slot: with capacity 1000, reading index 2500 puts
            // that entry in slot 500 and releases any other entry that sat there.
            int i = index % capacity;
            if (wrappers[i] != value) {
                if (wrappers[i] != null) {
                    wrappers[i].release();
                }
                wrappers[i] = (CacheEntry)value;
            }
            value = ((CacheEntry)value).getValue();
        }
        return value;
    }

    /**
     * Decides by the list's current size, not by the index: with capacity 1000, add leaves indices
     * 0 to 1000 plain and wraps from index 1001. Non-Serializable values are never wrapped.
     */
    private boolean shouldCache(Object element) {
        return size > capacity && element instanceof Serializable;
    }

    /**
     * Returns the previous value, unwrapped if it was cached, and applies the same wrapping rule
     * as add to the new element.
     */
    @Override
    public Object replace(int index, Object element) {
        checkIndex(index);
        Object oldValue = elements[index];
        if (shouldCache(element)) {
            CacheEntry wrapper;
            if (element instanceof CacheEntry) {
                wrapper = (CacheEntry)element;
            } else {
                wrapper = new CachedValue(element, session);
                element = wrapper;
            }
            int i = index % capacity;
            // The entry being overwritten and the incoming wrapper are both exempt from release
            // here.
            if (wrappers[i] != null && wrappers[i] != oldValue && wrappers[i] != wrapper) {
                wrappers[i].release();
            }
            wrappers[i] = wrapper;
        }
        elements[index] = element;
        if (oldValue instanceof CacheEntry)
            oldValue = ((CacheEntry)oldValue).getValue();
        return oldValue;
    }

    /**
     * Same wrapping and slot rules as replace, without returning the old value.
     */
    @Override
    public void set(int index, Object element) {
        checkIndex(index);
        Object oldValue = elements[index];
        if (shouldCache(element)) {
            CacheEntry wrapper;
            if (element instanceof CacheEntry) {
                wrapper = (CacheEntry)element;
            } else {
                wrapper = new CachedValue(element, session);
                element = wrapper;
            }
            int i = index % capacity;
            if (wrappers[i] != null && wrappers[i] != oldValue && wrappers[i] != wrapper) {
                wrappers[i].release();
            }
            wrappers[i] = wrapper;
        }
        elements[index] = element;
    }

    private final void updateGrowth(int minCapacity) {
        // For one of the first elements, derive the growth factor from its size (one step per 30)
        // and rescale the capacity so that capacity * growthFactor stays the same, with at least 1000 slots.
        if (minCapacity < 10 && minCapacity > 0 && elements[minCapacity - 1] instanceof Sized) {
            // Called with the size or insert index, so this inspects the element just before it,
            // and only for positions 1 to 9.
            Sized sized = (Sized)elements[minCapacity - 1];

            // Integer division: sizes under 60 give 0 or 1 and never raise the factor above its
            // starting value of 1.
            int newGrowth = sized.size() / 30;
            if (newGrowth > growthFactor) {
                int capacity2 = (capacity * growthFactor);
                growthFactor = newGrowth;
                capacity = (capacity2 / growthFactor);
                // Example: capacity 2000, factor 1 and an element of size 90 give factor 3 and
                // capacity 666; that is raised to 1000, and the factor becomes 2000 / 1000 = 2.
                if (capacity < 1000) {
                    capacity = 1000;
                    growthFactor = (capacity2 / capacity);
                }
            }
        }
    }

    /**
     * Arrays grow first; wrapping is then decided with the size before this element, and the
     * wrapper claims slot size % capacity, releasing a different entry already there.
     */
    @Override
    public void add(Object element) {
        updateGrowth(size);
        ensureCapacity(size + 1);
        if (shouldCache(element)) {
            CacheEntry wrapper;
            if (element instanceof CacheEntry) {
                wrapper = (CacheEntry)element;
            } else {
                wrapper = new CachedValue(element, session);
                element = wrapper;
            }
            int i = size % capacity;
            if (wrappers[i] != null && wrappers[i] != wrapper)
                wrappers[i].release();
            wrappers[i] = wrapper;
        }
        elements[size] = element;
        size++;
    }

    /**
     * Grows the element array to hold at least <code>minCapacity</code> elements, and the wrapper array up to the
     * capacity.
     * 
     * @param minCapacity
     *            the desired minimum capacity.
     */
    protected void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            int newCapacity;

            // Past 8000 slots, one-step growth adds a fixed 1000 instead of half again: 8001
            // becomes 9001, while 100 becomes 151.
            if (minCapacity == (oldCapacity + 1) && oldCapacity > 8000) {
                newCapacity = oldCapacity + 1000;
            } else {
                newCapacity = ((oldCapacity * 3) / 2) + 1;
                if (newCapacity < minCapacity) {
                    newCapacity = minCapacity;
                }
            }
            elements = ArrayUtil.resize(elements, 0, size, newCapacity);
        }
        // The ring uses the same half-again rule but is capped at capacity and stops once it
        // reaches it: with capacity 7, five slots become 7, not 8.
        if (minCapacity > wrappers.length && wrappers.length < capacity) {
            int newCapacity = ((wrappers.length * 3) / 2) + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            if (newCapacity > capacity) {
                newCapacity = capacity;
            }
            wrappers = (CacheEntry[])ArrayUtil.resize((Object)wrappers, 0, wrappers.length, newCapacity);
        }
    }

    /**
     * Accepts index equal to size, which appends; the tail shifts right before the new element is
     * stored, and only the inserted position's ring slot is touched.
     */
    @Override
    public void insert(int index, Object element) {
        if (index > size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        // Passes the insertion index, so updateGrowth looks at the element just before the
        // insertion point.
        updateGrowth(index);
        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        if (shouldCache(element)) {
            CacheEntry wrapper;
            if (element instanceof CacheEntry) {
                wrapper = (CacheEntry)element;
            } else {
                wrapper = new CachedValue(element, session);
                element = wrapper;
            }
            int i = index % capacity;
            if (wrappers[i] != null && wrappers[i] != wrapper)
                wrappers[i].release();
            wrappers[i] = wrapper;
        }
        elements[index] = element;
        size++;
    }

    /**
     * Returns the removed value, unwrapped if it was cached.
     */
    @Override
    public Object takeAt(int index) {
        checkIndex(index);
        Object oldValue = elements[index];
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elements, index + 1, this.elements, index, numMoved);
        }
        // Clears the vacated last slot so the array holds nothing past size.
        elements[--size] = null; 
        if (oldValue instanceof CacheEntry)
            oldValue = ((CacheEntry)oldValue).getValue();
        return oldValue;
    }

    /**
     * Same shift as takeAt, without unwrapping or returning the value.
     */
    @Override
    public void removeAt(int index) {
        checkIndex(index);
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elements, index + 1, this.elements, index, numMoved);
        }
        elements[--size] = null; 
    }

    /**
     * Removes the first value equal under indexOf and releases its entry if it was cached; returns
     * its former index, or -1 with the list unchanged.
     */
    @Override
    public int removeObject(Object o) {
        int index = indexOf(o);
        if (index >= 0) {
            Object oldValue = elements[index];
            int numMoved = size - index - 1;
            if (numMoved > 0) {
                System.arraycopy(elements, index + 1, this.elements, index, numMoved);
            }
            elements[--size] = null;
            if (oldValue instanceof CacheEntry)
                ((CacheEntry)oldValue).release();
        }
        return index;
    }

    // ========================================================================
    // Private Implementation
    // ========================================================================

    /**
     * Checks if the given index is in range. If not, throws an appropriate runtime exception.
     */
    private void checkIndex(int index) {
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }

    /**
     * Serializes the list.
     * 
     * @serialData The capacity (int).
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // Elements, wrappers, session and config are transient, so only the capacity goes into the
        // stream.
        s.writeInt(capacity);
    }

    /**
     * Deserializes the list.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Restores capacity and builds a fresh CacheConfig, which stays null if that fails; the
        // arrays and session stay null after reading.
        capacity = s.readInt();
        try {
            cacheConfig = new CacheConfig(0,null, null,null);
        } catch (SQLException e) {
        }
    }

    /**
     * Works on the list in place: each of the first size elements is looked up among the positions
     * after them, inserted if absent, and batch.flush runs after each one. The first size
     * positions are then removed.
     */
    public void addAllUnique(Batch batch, String partialSql) throws SQLException {
        int size = this.size;
        for (int i = 0; i < size; i++) {
            // A negative result gives the insertion point as -1 - n: for example, -7 inserts at 6.
            int n = ArrayUtil.binarySearch(this, size, this.size - size, get(i), partialSql);
            if (n < 0)
                insert(-1 - n, get(i)); // insert(-1-result, object)
            batch.flush();
        }
        removeRange(0, size);
    }

    /**
     * Resets size first, then nulls element slots and the matching ring slots up to the old size,
     * staying within the ring's length.
     */
    @Override
    public void clear() {
        int size = this.size;
        this.size = 0;
        for (int i = 0; i < size; i++) {
            elements[i] = null;
            if (i < wrappers.length)
                wrappers[i] = null;
        }
    }

    /**
     * Releases each cached entry in [fromIndex, toIndex), then shifts the tail down over them.
     * Example: removing [2, 5) from size 10 copies indices 5..9 to 2..6, nulls 7..9 and leaves
     * size 7.
     */
    public void removeRange(int fromIndex, int toIndex) {
        int move = (size - toIndex);
        for (int i = 0; i < toIndex - fromIndex; i++) {
            if (elements[fromIndex + i] instanceof CacheEntry)
                ((CacheEntry)elements[fromIndex + i]).release();
        }
        System.arraycopy(elements, toIndex, elements, fromIndex, move);
        int newSize = size - (toIndex - fromIndex);
        while (size != newSize)
            elements[--size] = null;
    }
}

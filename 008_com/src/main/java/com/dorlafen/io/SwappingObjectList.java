/*
 * A growable object list that keeps small values inline and wraps larger serializable ones in
 * LazyValue entries tied to a RecordStore. Every touch of an Indexed entry stamps it with a rising
 * access counter and appends it to recentEntries. evictOldEntries trims that queue towards
 * memoryCapacity and calls isValid on entries stamped before the last memoryCapacity accesses.
 * collectGarbage runs after each touch and halves memoryCapacity at fixed access intervals while
 * free memory is low. When the settings keep temporary data in memory, no store is created and the
 * capacity is unbounded.
 */
package com.dorlafen.io;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.DataSource;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Platform;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class SwappingObjectList extends AbstractObjectList implements Serializable, DataSource {
    private static final long STREAM_VERSION = 2L;

    /**
     * Backing array whose Indexed entries stand in for values; the removal methods null the slots
     * they free.
     */
    protected transient Object[] elements;
    private transient ConnectionSettings storage;
    private transient int memoryCapacity;
    private static final int MIN_CAPACITY = 500,
            MAX_ACCESS_COUNT = 2000,
            WRITE_CHECK_INTERVAL = 300;
    private transient ThreadPool context;
    private transient RecordStore swapHandle;
    /**
     * True only when this list created the store itself, and only then does release close it.
     */
    private transient boolean ownsSwapHandle;


    /**
     * Access stamp, increased on every touch and rebased by nextAccessStamp.
     */
    private int accessCounter;
    /**
     * Touched entries in access order; an entry appears once per touch, so it can appear many
     * times.
     */
    private LinkedObjectList recentEntries = new LinkedObjectList();
    /**
     * Divisor applied to memoryCapacity when elements are themselves large lists; see
     * adjustCapacity.
     */
    private int growthFactor = 1;

    @Override
    protected void finalize() {
        release();
    }

    public void release() {
        storage = null;
        if (this.elements != null) {
            this.elements = null;
        }

        // A second call finds swapHandle null and closes nothing.
        if (ownsSwapHandle && swapHandle != null)
            swapHandle.close();
        swapHandle = null;
        context = null;
    }

    public SwappingObjectList(int memCapacity, ThreadPool towner, ConnectionSettings storage, CustomCodec ser) {
        this(memCapacity, towner, storage, null, ser);
    }

    public SwappingObjectList(ThreadPool towner, ConnectionSettings storage, CustomCodec ser) {
        // The capacity comes from storage.cacheCapacity, so storage must not be null.
        this(storage.cacheCapacity, towner, storage, null, ser);
    }

    public SwappingObjectList(SwappingObjectList other) {
        // When other has a store, it is shared and not owned, so releasing this list leaves it
        // open. No elements are copied.
        this(other.storage.cacheCapacity, other.context, other.storage, other.swapHandle,
                other.swapHandle == null ? null : other.swapHandle.serializer);
    }

    private SwappingObjectList(int memCapacity, ThreadPool towner, ConnectionSettings storage, RecordStore store, CustomCodec ser) {
        this.memoryCapacity = memCapacity;
        this.elements = new Object[3];
        this.context = towner;
        this.storage = storage;
        this.swapHandle = store;
        // Without a given store, in-memory settings lift the capacity limit; otherwise a new
        // RecordStore is created and owned.
        if (swapHandle == null) {
            if (storage.isTempInMemory())
                memoryCapacity = Integer.MAX_VALUE;
            else {
                swapHandle = new RecordStore(towner, storage, false, ser);
                ownsSwapHandle = true;
            }
        }
    }

    @Override
    public int indexOf2(Object obj) {
        for (int i = 0; i < count; i++) {
            // Compares with the referent when an element is a WeakReference. get runs up to three
            // times per element, and each run on an Indexed entry stamps it again.
            if (ValueConverter.valueEquals(get(i) instanceof WeakReference ? ((WeakReference) get(i)).get() : get(i),
                    obj, false))
                return i;
        }
        return -1;
    }


    @Override
    public int lastIndexOf(Object obj) {
        for (int i = count - 1; i >= 0; i--) {
            // Unlike indexOf2, this does not unwrap WeakReference elements, and it passes the
            // arguments in the opposite order.
            if (ValueConverter.valueEquals(obj, get(i), false)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object clone() {
        CustomCodec ser = (swapHandle == null) ? null : swapHandle.serializer;
        // The clone gets its own store through the public constructor, and append wraps each value
        // again.
        SwappingObjectList hl = new SwappingObjectList(memoryCapacity, context, storage, ser);
        for (int i = 0; i < count; i++)
            hl.append(get(i));
        return hl;
    }


    @Override
    public Object[] toArray() {
        Object[] objs = new Object[count];
        fillArray(objs);
        return objs;
    }


    @Override
    public void fillArray(Object[] objs) {
        for (int i = 0; i < count; i++)
            objs[i] = get(i);
    }

    @Override
    public Object get(int index) {
        checkIndex(index);
        Object o = elements[index];
        // Reading an Indexed entry counts as an access. A LazyValue gives back its wrapped value;
        // other Indexed entries are returned as they are.
        if (o instanceof Indexed) {
            touchEntry((Indexed) o, true);
            if (o instanceof LazyValue)
                return ((Indexed) o).getValue();
        }
        return o;
    }

    private int nextAccessStamp() {
        accessCounter++;
        // Past 123,456,789, the counter and the stamp of every element in the list drop by
        // 12,300,000, which keeps their differences for touchEntry and evictOldEntries.
        if (accessCounter > 123456789) {
            for (int i = 0; i < count; i++) {
                Object o = elements[i];
                if (o instanceof Indexed) {
                    Indexed attr = (Indexed) o;
                    attr.setIndex(attr.getIndex() - 12300000);
                }
            }
            accessCounter -= 12300000;
        }
        return accessCounter;
    }

    private void touchEntry(Indexed attr, boolean readMostly) {
        int sequenceNo = nextAccessStamp();
        // Stamps only move forward; an entry already stamped later keeps its stamp.
        if (sequenceNo > attr.getIndex())
            attr.setIndex(sequenceNo);

        synchronized (recentEntries) {
            recentEntries.append(attr);
        }
        // readMostly becomes collectGarbage's writeMostly, so reads use the 300-access interval
        // and writes use the 2000-access one.
        collectGarbage(null, readMostly);
    }

    public void evictOldEntries() {
        // Acts only once the queue exceeds four thirds of memoryCapacity (667 entries for a
        // capacity of 500) and then trims it back to memoryCapacity in one pass.
        if (recentEntries.size() > 4 * memoryCapacity / 3) {
            Object o;
            Indexed attr;
            synchronized (recentEntries) {
                while (recentEntries.size() > memoryCapacity) {
                    o = recentEntries.removeFirst();
                    if (o instanceof Indexed) {
                        attr = (Indexed) o;
                        // Only entries stamped before the last memoryCapacity accesses are
                        // checked; an entry touched again later still has a newer copy in the
                        // queue.
                        if (attr.getIndex() < accessCounter - memoryCapacity)
                            attr.isValid();
                    }
                }
            }
        }
    }

    // Small values stay inline; larger serializable ones are wrapped so they can be swapped out.
    public Object wrapValue(Object value, boolean readMostly) {
        Object intVal;
        if (value instanceof Indexed)
            touchEntry((Indexed) value, readMostly);
        else if (value instanceof Number || (value instanceof String && ((String) value).length() < 32)
                || (value instanceof int[] && ((int[]) value).length < 10))
            intVal = value;
        else if (value instanceof Serializable) {
            intVal = new LazyValue(value, swapHandle);
            touchEntry((LazyValue) intVal, readMostly);
            value = intVal;
        }
        return value;
    }

    @Override
    public Object replace(int index, Object value) {
        checkIndex(index);
        Object intVal = elements[index];
        elements[index] = wrapValue(value, false);
        if (intVal instanceof Indexed) {
            touchEntry((Indexed) intVal, false);
            if (intVal instanceof LazyValue)
                return ((Indexed) intVal).getValue();
        }
        return intVal;
    }


    @Override
    public void set(int index, Object value) {
        checkIndex(index);
        elements[index] = wrapValue(value, false);
    }

    private void adjustCapacity(int addend) {
        // Acts only when the new position is 1 to 9 and the element just before it is an
        // ObjectList. If that list's size / 30 is larger than growthFactor, it becomes the factor
        // and memoryCapacity is scaled to keep the product. With capacity 3000, factor 1 and a
        // list of 150 elements, this gives factor 5 and capacity 600. A later list of 600 elements
        // gives factor 20 and capacity 150, which is raised to 500 with factor 3000 / 500 = 6.
        if (addend < 10 && addend > 0 && elements[addend - 1] instanceof ObjectList) {
            int nextGrowth = ((ObjectList) elements[addend - 1]).size() / 30;
            if (nextGrowth > this.growthFactor) {
                int average = this.memoryCapacity * this.growthFactor;
                this.growthFactor = nextGrowth;
                this.memoryCapacity = average / this.growthFactor;
                if (memoryCapacity < MIN_CAPACITY) {
                    memoryCapacity = MIN_CAPACITY;
                    growthFactor = average / memoryCapacity;
                }
            }
        }
    }

    public boolean shrinkCapacity(int limit) {
        // Halves memoryCapacity when it is at least limit and raises the result to 500 if it falls
        // below. collectGarbage passes the current capacity, so its call always halves.
        if (memoryCapacity >= limit) {
            memoryCapacity /= 2;
            if (memoryCapacity < MIN_CAPACITY) {
                memoryCapacity = MIN_CAPACITY;
            }
            return true;
        }
        return false;
    }

    public void collectGarbage(Poolable lru_v, boolean writeMostly) {
        boolean lastresort = false;
        // Runs when a Poolable is passed, or when the stamp is a multiple of 300 or 2000 and
        // Platform.freeMemory reports under 1,073,741,824.
        if (lru_v != null
                || (accessCounter % (writeMostly ? WRITE_CHECK_INTERVAL : MAX_ACCESS_COUNT) == 0 && Platform.freeMemory() < 1024 * 1024 * 1024L)) {
            shrinkCapacity(memoryCapacity);
            if (lru_v != null) {
                // With a Poolable argument, every Poolable element gets the new capacity as its
                // priority; lru_v itself is not used otherwise.
                for (int i = 0; i < count; i++) {
                    Object o = elements[i];
                    if (o instanceof Poolable)
                        ((Poolable) o).setPriority(memoryCapacity);
                }
            } else {
                lastresort = true;
                // Without one, the last element and up to two levels of Poolable content are
                // linked back to their containers, and System.gc is called after eviction.
                if (this.count > 0 && elements[this.count - 1] instanceof Poolable) {
                    Poolable last2 = (Poolable) elements[this.count - 1];
                    Object last = last2.getContent();
                    if (last instanceof Poolable) {
                        ((Poolable) last).link(last2);
                        Poolable last1 = (Poolable) last;
                        last = last1.getContent();
                        if (last instanceof Poolable) {
                            ((Poolable) last).link(last1);
                        }
                    }
                }
            }
        }
        evictOldEntries();
        if (lastresort)
            System.gc();
    }


    @Override
    public void append(Object value) {
        ensureCapacity(count + 1);
        // Checks the element before the append position, which is the current last element.
        adjustCapacity(count);
        elements[count] = wrapValue(value, false);
        count++;

    }


    protected void ensureCapacity(int minCapacity) {
        int mc = elements.length;
        if (minCapacity > mc) {
            int newCapacity = (mc * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            // Grows by half plus one (3 to 5 to 8) and copies only the first count slots.
            elements = ArrayUtil.copyObjectsRange(this.elements, 0, this.count, newCapacity);
        }
    }


    @Override
    public void insert(int index, Object val) {
        if (index > count || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        ensureCapacity(count + 1);
        // The tail is shifted before the check, so adjustCapacity(index) sees the element that was
        // at index - 1.
        System.arraycopy(elements, index, elements, index + 1, count - index);
        adjustCapacity(index);
        elements[index] = wrapValue(val, false);
        count++;
    }


    @Override
    public Object removeAndGet(int index) {
        checkIndex(index);
        Object val = elements[index];
        int numMoved = count - index - 1;
        if (numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved);
        elements[--count] = null;
        if (val instanceof Indexed) {
            touchEntry((Indexed) val, false);
            if (val instanceof LazyValue)
                val = ((Indexed) val).getValue();
        }
        return val;
    }



    @Override
    public void removeAt(int index) {
        checkIndex(index);
        // Unlike removeAndGet, this neither touches the removed entry nor unwraps a LazyValue.
        int numMoved = count - index - 1;

        if (numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved);

        elements[--count] = null;
    }


    @Override
    public int indexOf(Object obj) {
        int index = indexOf2(obj);
        // Besides returning the first match, this removes it from the list and shifts the later
        // elements left.
        if (index >= 0) {
            int numMoved = count - index - 1;

            if (numMoved > 0)
                System.arraycopy(elements, index + 1, elements, index, numMoved);

            elements[--count] = null;
        }
        return index;
    }

    private void checkIndex(int index) {
        if (index >= count || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        // Only memoryCapacity is written; the elements, the store and the settings are transient.
        s.writeInt(memoryCapacity);
    }

    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        this.memoryCapacity = s.readInt();
        try {
            // storage stays null if this constructor throws.
            this.storage = new ConnectionSettings(0, null, null, null);
        } catch (SQLException e) {

        }
    }

    public void replaceAll(CancelState cancelState, String collationName) throws SQLException {

        // For each of the first count2 elements, this searches the elements from count2 onward.
        // When searchListRange returns a negative result r, the element is inserted at -1 - r;
        // elements already found are skipped. The original count2 elements are then removed, and
        // cancelState is checked after each element.
        int count2 = count;
        for (int i = 0; i < count2; i++) {
            int matchIndex = ArrayUtil.searchListRange(this, count2, count - count2, get(i), collationName);
            if (matchIndex < 0)
                insert(-1 - matchIndex, get(i));
            cancelState.checkState();
        }
        removeRange(0, count2);

    }

    @Override
    public void clear() {
        int size = count;
        // count is reset before the slots are nulled; the array keeps its length.
        count = 0;
        for (int i = 0; i < size; i++)
            elements[i] = null;
    }

    public void removeRange(int fromIndex, int toIndex) {
        // Moves the elements from toIndex down to fromIndex and nulls the vacated tail. With count
        // 10, removeRange(0, 4) copies 6 elements and nulls slots 6 to 9, which leaves count at 6.
        int size2 = count - toIndex;
        System.arraycopy(elements, toIndex, elements, fromIndex, size2);

        int q = count - (toIndex - fromIndex);
        while (count != q)
            elements[--count] = null;
    }
}

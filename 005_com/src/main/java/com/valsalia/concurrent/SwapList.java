/*
 * Keeps list values in an array. Once the list already holds more than threshold entries, each new
 * Serializable value is wrapped in a LazyValue backed by the ObjectFile swapper. refs is a ring of
 * at most threshold slots, indexed by position modulo threshold, holding the wrappers most
 * recently stored or read. Putting a wrapper into a slot disposes the one it displaces, so only a
 * bounded number of wrappers stay current at once. get3 unwraps values and re-registers their
 * wrappers. With an in-memory config no swapper is made and nothing is ever wrapped.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CopyableObject;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class SwapList extends ValueList implements CopyableObject, Serializable {
    private static final long VERSION = 1L;
    /**
     * Holds plain values or Releasable wrappers; only positions below size are in use.
     */
    protected transient Object[] elements;
    protected transient Releasable[] refs;
    private transient StorageConfig config;
    /**
     * Size above which new values get wrapped; set to Integer.MAX_VALUE when the config is in
     * memory.
     */
    private transient int threshold;
    private transient ThreadPool manager;
    private transient ObjectFile swapper;
    /**
     * True only when this list created swapper itself; release() closes it then, while a shared
     * swapper is left open for the lists that share it.
     */
    private transient boolean ownsSwapper;

    protected void finalize() {
        release();
    }

    public void release() {
        this.config = null;
        if (this.elements != null) {
            this.elements = null;
        }
        this.refs = null;
        if (this.ownsSwapper) {
            if (this.swapper != null) {
                this.swapper.close();
            }
        }
        this.swapper = null;
        this.manager = null;
    }

    public SwapList(int threshold, ThreadPool manager, StorageConfig config, CustomTypeHandler codec) {
        this(threshold, manager, config, null, codec);
    }

    public SwapList(ThreadPool manager, StorageConfig config, CustomTypeHandler codec) {
        this(config.maxCacheEntries, manager, config, null, codec);
    }

    /**
     * The copy starts empty and shares source's swapper without owning it. Its threshold comes
     * from the config's maxCacheEntries, not from source.
     */
    public SwapList(SwapList source) {
        this(source.config.maxCacheEntries, source.manager, source.config, source.swapper
                , source.swapper == null ? null : source.swapper.codec);
    }

    private SwapList(int threshold, ThreadPool manager, StorageConfig config, ObjectFile swapper, CustomTypeHandler codec) {
        this.threshold = threshold;
        this.elements = new Object[5];
        this.refs = new Releasable[5];
        this.manager = manager;
        this.config = config;
        this.swapper = swapper;
        if (this.swapper == null) {
            // Size can never exceed Integer.MAX_VALUE, so shouldSwap is always false here and
            // swapper stays null.
            if (config.isInMemory()) {
                this.threshold = Integer.MAX_VALUE;
            } else {
                this.swapper = new ObjectFile(this.manager, config
                        , false, codec);
                this.ownsSwapper = true;
            }
        }
    }

    public int indexOf(Object obj) {
        for (int a = 0; a < this.size; a++) {
            // A WeakReference entry is compared by its referent.
            if (ValueConverter.valuesEqual(this.get3(a) instanceof WeakReference ? ((WeakReference) this.get3(a)).get() : this.get3(a), obj, false)) {
                return a;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object obj) {
        for (int a = this.size - 1; a >= 0; a--) {
            if (ValueConverter.valuesEqual(obj, this.get3(a), false)) {
                return a;
            }
        }
        return -1;
    }

    /**
     * The clone builds its own swapper from the same codec. It adds each value unwrapped, so
     * wrappers are recreated, not shared.
     */
    public Object clone() {
        CustomTypeHandler codec = this.swapper == null ? null : this.swapper.codec;
        SwapList list = new SwapList(this.threshold, this.manager, this.config, codec);
        for (int a = 0; a < this.size; a++) {
            list.add(this.get3(a));
        }
        return list;
    }

    public Object[] toArray() {
        Object[] out = new Object[this.size];
        this.setElements(out);
        return out;
    }

    public void setElements(Object[] out) {
        for (int a = 0; a < this.size; a++) {
            out[a] = this.get3(a);
        }
    }

    /**
     * Unwraps a Releasable and makes it the occupant of slot index % threshold, disposing the
     * previous occupant. For example, with threshold 100, reading index 250 uses slot 50 and
     * disposes the wrapper of index 150 if that was there. Re-reading the same index leaves the
     * slot as it is.
     */
    public Object get3(int index) {
        checkIndex(index);

        Object obj = this.elements[index];
        if (obj instanceof Releasable) {
            int limit = index % this.threshold;
            if (this.refs[limit] != obj) {
                if (this.refs[limit] != null) {
                    this.refs[limit].dispose();
                }
                this.refs[limit] = (Releasable) obj;
            }
            obj = ((Releasable) obj).getValue();
        }
        return obj;
    }

    /**
     * Returns true if the object in question should be serialized to disk
     */
    private boolean shouldSwap(Object obj) {
        // Looks at the size before the new value is stored. With threshold 100, adding the 101st
        // value sees size 100 and stores it plainly, while the 102nd sees 101 and is wrapped.
        return this.size > this.threshold && obj instanceof Serializable;
    }


    /**
     * The new value is wrapped if needed and takes the slot. The previous occupant is disposed
     * unless it is this index's old value or the new wrapper itself. Returns the replaced value,
     * unwrapped.
     */
    public Object replaceAt(int index, Object element) {
        checkIndex(index);
        Object obj = this.elements[index];

        boolean swap = shouldSwap(element);
        if (swap) {
            Releasable refObj = null;
            if (element instanceof Releasable) {
                refObj = (Releasable) element;
            } else {
                refObj = new LazyValue(element, this.swapper);
                element = refObj;
            }
            int limit = index % this.threshold;
            if (this.refs[limit] != null) {
                if (this.refs[limit] != obj && this.refs[limit] != refObj) {
                    this.refs[limit].dispose();
                }
            }
            this.refs[limit] = refObj;
        }

        this.elements[index] = element;

        if (obj instanceof Releasable) {
            obj = ((Releasable) obj).getValue();
        }

        return obj;
    }

    /**
     * Overwrites the value at an existing index the way replaceAt does, but returns nothing and
     * does not shift later entries.
     */
    public void insert(int index, Object element) {
        checkIndex(index);
        Object obj = this.elements[index];

        boolean swap = shouldSwap(element);
        if (swap) {
            Releasable refObj = null;
            if (element instanceof Releasable) {
                refObj = (Releasable) element;
            } else {
                refObj = new LazyValue(element, this.swapper);
                element = refObj;
            }
            int limit = index % this.threshold;
            if (this.refs[limit] != null) {
                if (this.refs[limit] != obj && this.refs[limit] != refObj) {
                    this.refs[limit].dispose();
                }
            }
            this.refs[limit] = refObj;
        }

        this.elements[index] = element;
    }

    public void add(Object element) {
        ensureCapacity(this.size + 1);
        boolean swap = shouldSwap(element);
        if (swap) {
            Releasable ref;
            if (element instanceof Releasable) {
                ref = (Releasable) element;
            } else {
                ref = new LazyValue(element, this.swapper);
                element = ref;
            }
            // A wrapped value takes slot size % threshold, where size is still its future
            // position.
            int limit = this.size % this.threshold;
            if (refs[limit] != null) {
                if (this.refs[limit] != ref) {
                    this.refs[limit].dispose();
                }
            }
            this.refs[limit] = ref;
        }
        this.elements[this.size++] = element;
    }

    /**
     * Grows the arrays so that at least the given number of elements fit.
     */
    protected void ensureCapacity(int min) {
        int capacity = this.elements.length;
        if (min > capacity) {
            // Growth is about one and a half times: a length of 5 becomes 8, then 13.
            capacity = capacity * 3 / 2 + 1;
            if (capacity < min) {
                capacity = min;
            }
            this.elements = ArrayUtil.copyRange(this.elements, 0, this.size, capacity);
        }

        // refs only grows while it is shorter than threshold and is capped there, since slot
        // numbers always stay below threshold.
        if (min > this.refs.length && this.refs.length < this.threshold) {
            capacity = this.refs.length * 3 / 2 + 1;
            if (capacity < min) {
                capacity = min;
            }
            if (capacity > this.threshold) {
                capacity = this.threshold;
            }
            this.refs = (Releasable[]) ArrayUtil.copyRange((Object) this.refs, 0, this.refs.length, capacity);
        }
    }

    /**
     * Shifts later values one place right before storing at index; an index equal to size appends.
     */
    public void add(int index, Object element) {
        if (index > this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }

        ensureCapacity(this.size + 1);
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        boolean swap = shouldSwap(element);
        if (swap) {
            Releasable ref;
            if (element instanceof Releasable) {
                ref = (Releasable) element;
            } else {
                ref = new LazyValue(element, this.swapper);
                element = ref;
            }
            int limit = index % this.threshold;
            if (this.refs[limit] != null) {
                if (this.refs[limit] != ref) {
                    this.refs[limit].dispose();
                }
            }
            this.refs[limit] = ref;
        }
        this.elements[index] = element;
        this.size++;
    }

    /**
     * Removes the value at index and returns it unwrapped; its wrapper is not disposed here.
     */
    public Object getOrNull(int index) {
        checkIndex(index);
        Object obj = this.elements[index];
        int moved = this.size - index - 1;
        if (moved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, moved);
        }
        this.elements[--this.size] = null;
        return obj instanceof Releasable ? ((Releasable) obj).getValue() : obj;
    }

    /**
     * Removes the value without returning it and without disposing a wrapper.
     */
    public void removeIndex(int index) {
        checkIndex(index);
        int moved = this.size - index - 1;
        if (moved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, moved);
        }
        this.elements[--this.size] = null;
    }

    /**
     * Removes the first value equal to element and disposes its wrapper, if it has one.
     */
    public boolean remove(Object element) {
        int index = indexOf(element);
        if (index < 0) {
            return false;
        }

        Object obj = this.elements[index];

        int moved = this.size - index - 1;
        if (moved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, moved);
        }
        this.elements[--this.size] = null;
        if (obj instanceof Releasable) {
            ((Releasable) obj).dispose();
        }
        return true;
    }

    private void checkIndex(int index) {
        if (index >= this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }
    }

    /**
     * Writes only threshold, since values, refs and swapper are all transient.
     */
    private synchronized void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeInt(this.threshold);
    }

    private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.threshold = stream.readInt();
        try {
            // If the StorageConfig constructor throws, the exception is ignored and config stays
            // null.
            this.config = new StorageConfig(0, null, null, null);
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Each of the first min values is looked up in the region appended after them and, if the
     * search returns a negative result, inserted at the position that result encodes as -1 - i.
     * That region thus builds up without repeats in the order binarySearch applies for lang.
     * removeRange(0, min) then drops the originals, and state.checkState() runs once per original
     * value.
     */
    public void removeDuplicates(QueryState state, String lang) throws SQLException {
        int min = this.size;
        for (int a = 0; a < min; a++) {
            int i = ArrayUtil.binarySearch(this, min, this.size - min, get3(a), lang);
            if (i < 0) add(-1 - i, get3(a));
            state.checkState();
        }
        removeRange(0, min);
    }

    /**
     * Nulls refs only up to refs.length; values and wrappers are dropped without dispose.
     */
    public void clear() {
        int len = this.size;
        this.size = 0;
        for (int a = 0; a < len; a++) {
            this.elements[a] = null;
            if (a < this.refs.length) this.refs[a] = null;
        }
    }

    /**
     * Disposes wrappers in [from, to), shifts the tail down and nulls the freed positions. For
     * example, with size 10, removeRange(2, 5) moves positions 5..9 to 2..6 and nulls 7..9.
     */
    public void removeRange(int from, int to) {
        int remaining = this.size - to;
        for (int a = 0; a < to - from; a++) {
            if (this.elements[from + a] instanceof Releasable)
                ((Releasable) this.elements[from + a]).dispose();
        }
        System.arraycopy(this.elements, to, this.elements, from, remaining);
        int end = this.size - (to - from);
        while (this.size != end) {
            this.elements[--this.size] = null;
        }
    }
}

package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Abstract List class.
 */
public abstract class ObjectListBase {

    /**
     * MARK is a cursor: -1 means before the first element, SIZE means after the last.
     */
    protected transient int size;
    private transient int mark = -1;

    /**
     * Positions are narrowed to int, so callers must keep them within int range.
     */
    public Object getAt(long pos) {
        return getElement((int)pos);
    }

    public void deleteAt(long pos) {
        deleteIndex((int)pos);
    }

    public void setAt(long pos, Object x) {
        set((int)pos, x);
    }

    public void insertAt(long pos, Object x) {
        insert((int)pos, x);
    }

    public void replaceAt(long pos, Object x) {
        replace((int)pos, x);
    }

    public Object removeAt(long pos) {
        return removeIndex((int)pos);
    }

    public final int getSize() {
        return size;
    }

    /** The length of the list, as getSize gives it. */
    public final int size() {
        return size;
    }

    /** The element at POS, as getElement gives it. */
    public final Object get(int pos) {
        return getElement(pos);
    }

    public final Object itemAt(int pos) {
        return getElement(pos);
    }

    public final Object elementAt(int pos) {
        return getElement(pos);
    }

    public final Object elementAt(long pos) {
        return getElement((int) pos);
    }

    /** Removes the element at IDX, as removeIndex does. */
    public final Object remove(int idx) {
        return removeIndex(idx);
    }

    /** Removes the first occurrence of X, as removeObject does. */
    public final boolean remove(Object x) {
        return removeObject(x);
    }

    /**
     * Goes through indexOf, so it uses the subclass's equality rules.
     */
    public final boolean contains(Object x) {
        return (indexOf(x) >= 0);
    }

    /**
     * Copies OAL to O[].
     */
    public abstract Object[] toArray();

    public abstract void copyInto(Object[] a);
    /**
     * Appends ITEM to end of list.<br/>
     * After this operation SIZE'==SIZE+1, OAL[SIZE-1]==ITEM<br/>
     */
    public abstract void add(Object x);

    /**
     * Clear.
     */
    public abstract void clear();

    /**
     * Get at INDEX.  If out of range throws exception.<br/>
     * Throws: IndexOutOfBoundsException<br/>
     */
    public abstract Object getElement(int pos);

    /**
     * Replaces the element at INDEX with the given one and returns the previous element.<br/>
     * Throws: IndexOutOfBoundsException<br/>
     */
    public abstract Object replace(int idx, Object a);

    /**
     * Sets the element at INDEX.<br/>
     * Throws: IndexOutOfBoundsException<br/>
     */
    public abstract void set(int idx, Object obj);

    /**
     * Inserts ITEM at position INDEX, shifting the following elements to the right.<br/>
     * After this operation OAL[index]==item<br/>
     * Throws: IndexOutOfBoundsException<br/>
     */
    public abstract void insert(int idx, Object arg);

    /**
     * Removes the element at INDEX and returns it.<br/>
     * Throws: IndexOutOfBoundException<br/>
     */
    public abstract Object removeIndex(int idx);

    /**
     * Removes the element at INDEX without returning it.<br/>
     * Throws: IndexOutOfBoundException<br/>
     */
    public abstract void deleteIndex(int idx);

    /**
     * Removes the first occurrence of the specified obj in this list,
     * if it is present.  If the list does not contain the obj, it is
     * unchanged.  Returns <code>true</code> if the list
     * contained the specified obj (or equivalently, if the list changed
     * as a result of the call).
     *
     * @param x element to be removed from this list, if present.
     *
     * @return <tt>true</tt> if the list contained the specified element.
     */
    public abstract boolean removeObject(Object x);

    //Search
    public abstract int indexOf(Object x);

    /**
     * Returns the index of the last occurrence of the specified
     * item in this list, or -1 if this list does not contain the item.
     */
    public abstract int lastIndexOf(Object x);

    /**
     * Puts the cursor before the first element.
     */
    public void unmark() {
        mark = -1;
    }

    /**
     * Puts the cursor after the last element.
     */
    public void mark() {
        mark = getSize();
    }

    /**
     * Moves the cursor by NUM; returns false once it leaves the list.
     */
    public boolean move(int num) {
        // Leaving the list pins MARK at -1 or SIZE, so a move back re-enters at the edge. For
        // example, with size 3 and mark 2, move(1) gives 3 and false, and then move(-1) gives 2
        // and true.
        mark += num;
        if (mark < 0 || mark >= getSize()) {
            if (mark < 0) {
                mark = -1;
            } else {
                mark = getSize();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the element at the cursor.
     */
    public Object current() {
        // Throws IndexOutOfBoundsException while the cursor is at -1 or SIZE.
        return getElement(mark);
    }

    /**
     * Adds specified X to this ObjectListBase on the position determined by binary search.
     * <p/>
     * After a call to this method the ObjectListBase stays sorted.
     *
     * @throws SQLException
     */
    public void addSorted(Object x, String order) throws SQLException{
        // The list must already be sorted by ORDER. An equal element already present means nothing
        // is inserted. A negative result encodes the insertion point as -(pos+1).
        int pos = ArrayUtil.binarySearch(this,0,getSize(),x,order);
        if (pos < 0) {
            insert(-(pos + 1),x);
        }
    }
}

package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Sorted map as a red-black tree of LinkedEntry nodes. In each node, next is the parent, before
 * the left child, after the right child, and alive the color.
 */
public class RedBlackTreeMap implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * alive == FLAG_TRUE means black and FLAG_FALSE means red. Null children count as black.
     */
    private static final boolean FLAG_FALSE = false;
    protected static final boolean FLAG_TRUE = true;
    /**
     * The root of the binary tree
     */
    private transient LinkedEntry root = null;

    /**
     * The number of entries in the tree
     */
    private transient int size = 0;

    /**
     * Constructs a new, empty tree.
     */
    public RedBlackTreeMap() {
    }

    /**
     * Returns the number of key-value mappings in this map.
     *
     * @return the number of key-value mappings in this map
     */
    public int size() {
        return size;
    }

    /**
     * Writes the size, then each key and value in ascending key order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(size);
        LinkedEntry p = root;
        if (p != null) {
            while (p.before != null) {
                p = p.before;
            }
        }
        while (p != null) {
            out.writeObject(p.key);
            out.writeObject(p.value);
            p = successor(p);
        }
    }

    /**
     * Rebuilds the tree from the entries written by writeObject.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            Object key = in.readObject();
            put(key, in.readObject());
        }
    }

    /**
     * Compares two keys using ArrayUtil.compareValues.
     * <p/>
     * Return negative integer, zero, or positive integer as key1 is less than,
     * equal to, or greater than key2; throws IllegalArgumentException if the comparison fails.
     *
     * @param key1
     * @param key2
     * @return negative integer, zero, or positive integer as key1 is less than,
     *         equal to, or greater than key2.
     */
    private int compare(Object key1, Object key2) {
        try {
            return ArrayUtil.compareValues(key1, key2, null);
        } catch (SQLException e) {
            // A key that cannot be compared fails put and lookup instead of going to the wrong side.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Associates the specified value with the specified key in this map. If the
     * map previously contained a mapping for the key, the old value is
     * replaced.
     *
     * @param key   key with which the specified value is to be associated
     * @param value value to be associated with the specified key
     * @return the previous value associated with <tt>key</tt>, or
     *         <tt>null</tt> if there was no mapping for <tt>key</tt>. (A
     *         <tt>null</tt> return can also indicate that the map previously
     *         associated <tt>null</tt> with <tt>key</tt>.)
     */
    public Object put(Object key, Object value) {
        LinkedEntry t = root;
        if (t == null) {
            // A single-node tree needs no rebalancing.
            root = new LinkedEntry(key, value, null);
            size = 1;
            return null;
        }
        int cmp;
        LinkedEntry parent;

        do {
            parent = t;
            // An equal key replaces the value in place, leaving size and the shape unchanged.
            cmp = compare(key, t.key);
            if (cmp < 0)
                t = t.before;
            else if (cmp > 0)
                t = t.after;
            else
                return t.setValue(value);
        }
        while (t != null);
        LinkedEntry e = new LinkedEntry(key, value, parent);
        if (cmp < 0)
            parent.before = e;
        else
            parent.after = e;
        // The new leaf is linked under parent before rebalancing, and rebalancing may rotate it
        // upward.
        fixAfterInsertion(e);
        size++;
        return null;

    }

    /**
     * Restores the red-black properties after inserting x.
     */
    private void fixAfterInsertion(LinkedEntry x) {
        // New nodes start red so that black heights stay equal. Only a red parent needs fixing.
        x.alive = FLAG_FALSE;
        // x is not root here, so x.next is non-null. The loop runs while the parent is red.
        while (x != null && x != root && !x.next.alive) {
            if (parentOf(x) == leftOf(parentOf(parentOf(x)))) {
                LinkedEntry y = rightOf(parentOf(parentOf(x)));
                // If the uncle is red, recoloring pushes the problem two levels up.
                if (!isBlack(y)) {
                    setColor(parentOf(x), FLAG_TRUE);
                    setColor(y, FLAG_TRUE);
                    setColor(parentOf(parentOf(x)), FLAG_FALSE);
                    x = parentOf(parentOf(x));
                } else {
                    // An inner child is first rotated into the outer position so that one rotation
                    // at the grandparent finishes the fix.
                    if (x == rightOf(parentOf(x))) {
                        x = parentOf(x);
                        rotateLeft(x);
                    }
                    setColor(parentOf(x), FLAG_TRUE);
                    setColor(parentOf(parentOf(x)), FLAG_FALSE);
                    rotateRight(parentOf(parentOf(x)));
                }
            } else {
                LinkedEntry y = leftOf(parentOf(parentOf(x)));
                if (!isBlack(y)) {
                    setColor(parentOf(x), FLAG_TRUE);
                    setColor(y, FLAG_TRUE);
                    setColor(parentOf(parentOf(x)), FLAG_FALSE);
                    x = parentOf(parentOf(x));
                } else {
                    if (x == leftOf(parentOf(x))) {
                        x = parentOf(x);
                        rotateRight(x);
                    }
                    setColor(parentOf(x), FLAG_TRUE);
                    setColor(parentOf(parentOf(x)), FLAG_FALSE);
                    rotateLeft(parentOf(parentOf(x)));
                }
            }
        }
        // The root is always made black, which also covers a red root produced by recoloring.
        root.alive = FLAG_TRUE;
    }

    /**
     * Color of a node; null nodes count as black.
     */
    private static boolean isBlack(LinkedEntry p) {
        return (p == null ? FLAG_TRUE : p.alive);
    }

    /**
     * Parent of a position. Position is a node, whether root or branch.
     */
    private static LinkedEntry parentOf(LinkedEntry p) {
        return (p == null ? null : p.next);
    }

    /**
     * Left child of a position.
     */
    private static LinkedEntry leftOf(LinkedEntry p) {
        return (p == null) ? null : p.before;
    }

    /**
     * Right child of a position.
     */
    private static LinkedEntry rightOf(LinkedEntry p) {
        return (p == null) ? null : p.after;
    }

    /**
     * Rotates the subtree at p to the left.
     */
    private void rotateLeft(LinkedEntry p) {
        if (p != null) {
            // The caller must ensure p has a right child; r is dereferenced without a check.
            LinkedEntry r = p.after;
            p.after = r.before;
            if (r.before != null)
                r.before.next = p;
            r.next = p.next;
            // If p was the root, r becomes the new root.
            if (p.next == null)
                root = r;
            else if (p.next.before == p)
                p.next.before = r;
            else
                p.next.after = r;
            r.before = p;
            p.next = r;
        }
    }

    /**
     * Rotates the subtree at p to the right.
     */
    private void rotateRight(LinkedEntry p) {
        if (p != null) {
            LinkedEntry l = p.before;
            p.before = l.after;
            if (l.after != null) l.after.next = p;
            l.next = p.next;
            if (p.next == null)
                root = l;
            else if (p.next.after == p)
                p.next.after = l;
            else
                p.next.before = l;
            l.after = p;
            p.next = l;
        }
    }

    /**
     * Sets the color of p if it is not null.
     */
    private static void setColor(LinkedEntry p, boolean c) {
        if (p != null)
            p.alive = c;
    }

    /**
     * Return the successor of the input position, or null if no such.
     */
    private static LinkedEntry successor(LinkedEntry t) {
        if (t == null)
            return null;
        else if (t.after != null) {
            // With a right subtree, the successor is its leftmost node.
            LinkedEntry p = t.after;
            while (p.before != null)
                p = p.before;
            return p;
        } else {
            // Otherwise climb until coming up from a left child. Running off the top means t was
            // the largest.
            LinkedEntry p = t.next;
            LinkedEntry ch = t;
            while (p != null && ch == p.after) {
                ch = p;
                p = p.next;
            }
            return p;
        }
    }

    /**
     * @return an array of Object containing all of the keys in this map,
     *         in ascending order.
     */
    public Object[] values() {
        Object[] valuesArray = new Object[size];
        LinkedEntry p = root;

        // The in-order walk starts at the leftmost, smallest node.
        if (p != null) {
            while (p.before != null) {
                p = p.before;
            }
        }

        int i = 0;

        while (p != null) {
            // The array is sized from size, so size must match the node count.
            valuesArray[i++] = p.key;
            p = successor(p);
        }
        return valuesArray;
    }

    /**
     * @return an array of Object containing all of the values in this map,
     *         in ascending key order.
     */
    public Object[] keys() {
        Object[] keysArray = new Object[size];
        LinkedEntry p = root;

        // The in-order walk starts at the leftmost, smallest node.
        if (p != null) {
            while (p.before != null) {
                p = p.before;
            }
        }

        int i = 0;

        while (p != null) {
            keysArray[i++] = p.value;
            p = successor(p);
        }
        return keysArray;
    }

    /**
     * Returns <tt>true</tt> if this map contains a mapping for the specified
     * key.
     *
     * @param key key whose presence in this map is to be tested
     * @return <tt>true</tt> if this map contains a mapping for the specified
     *         key.
     */
    public boolean containsKey(Object key) {
        return getEntry(key) != null;
    }


    /**
     * Returns the value to which this map maps the specified key. Returns
     * <tt>null</tt> if the map contains no mapping for this key. A return
     * value of <tt>null</tt> does not <i>necessarily</i> indicate that the map
     * contains no mapping for the key; it's also possible that the map
     * explicitly maps the key to <tt>null</tt>. The containsKey operation may
     * be used to distinguish these two cases.
     *
     * @param key key whose associated value is to be returned
     * @return the value to which this map maps the specified key, or
     *         <tt>null</tt> if the map contains no mapping for the key
     * @see #containsKey(Object)
     */
    public Object get(Object key) {
        LinkedEntry p = getEntry(key);
        return (p == null ? null : p.value);
    }

    /**
     * Returns this map's entry for the given key, or <tt>null</tt> if the map
     * does not contain an entry for the key.
     *
     * @param key Key object referencing the entry.
     * @return this map's entry for the given key, or <tt>null</tt> if the map
     *         does not contain an entry for the key.
     */
    private final LinkedEntry getEntry(Object key) {
        LinkedEntry p = root;
        while (p != null) {
            int cmp = compare(key, p.key);
            if (cmp < 0)
                p = p.before;
            else if (cmp > 0)
                p = p.after;
            else
                return p;
        }
        return null;
    }

    /**
     * Removes the mapping for this key from this map if present.
     *
     * @param key key for which mapping should be removed
     * @return the previous value associated with <tt>key</tt>, or
     *         <tt>null</tt> if there was no mapping for <tt>key</tt>. (A
     *         <tt>null</tt> return can also indicate that the map previously
     *         associated <tt>null</tt> with <tt>key</tt>.)
     */
    public Object remove(Object key) {
        LinkedEntry p = getEntry(key);
        if (p == null)
            return null;

        Object oldValue = p.value;
        deleteEntry(p);
        return oldValue;
    }

    /**
     * Delete node p, and then rebalance the tree.
     */
    private void deleteEntry(LinkedEntry p) {
        // size is decremented first; every path below removes exactly one node.
        size--;

        // If strictly internal, copy successor's element to p and then make p
        // point to successor.
        if (p.before != null && p.after != null) {
            // The successor of a node with two children has no left child, so the node actually
            // unlinked has at most one child.
            LinkedEntry s = successor(p);
            p.key = s.key;
            p.value = s.value;
            p = s;
        } // p has 2 children

        // Start fixup at replacement node, if it exists.
        LinkedEntry replacement = (p.before != null ? p.before : p.after);

        // Removing a black node leaves its path one black short, so only then does the replacement
        // need fixing.
        if (replacement != null) {
            // Link replacement to parent
            replacement.next = p.next;
            if (p.next == null)
                root = replacement;
            else if (p == p.next.before)
                p.next.before = replacement;
            else
                p.next.after = replacement;

            // Null out links so they are OK to use by fixAfterDeletion.
            p.next = p.before = p.after = null;

            // Fix replacement
            if (p.alive)
                fixAfterDeletion(replacement);
        } else if (p.next == null) { // return if we are the only node.
            root = null;
        } else { //  No children. Use self as phantom replacement and unlink.
            // The node is fixed while still linked, so parentOf works during the fixup, and only
            // afterwards is it detached.
            if (p.alive)
                fixAfterDeletion(p);

            if (p.next != null) {
                if (p == p.next.before)
                    p.next.before = null;
                else if (p == p.next.after)
                    p.next.after = null;
                p.next = null;
            }
        }
    }

    /**
     * Restores the red-black properties after removing a black node.
     */
    private void fixAfterDeletion(LinkedEntry x) {
        // x carries an extra black. The loop ends at the root or at a red node, which the final
        // setColor makes black.
        while (x != root && isBlack(x)) {
            if (x == leftOf(parentOf(x))) {
                LinkedEntry sb = rightOf(parentOf(x));
                if (!isBlack(sb)) {
                    setColor(sb, FLAG_TRUE);
                    setColor(parentOf(x), FLAG_FALSE);
                    rotateLeft(parentOf(x));
                    sb = rightOf(parentOf(x));
                }
                if (isBlack(leftOf(sb)) && isBlack(rightOf(sb))) {
                    setColor(sb, FLAG_FALSE);
                    x = parentOf(x);
                } else {
                    if (isBlack(rightOf(sb))) {
                        setColor(leftOf(sb), FLAG_TRUE);
                        setColor(sb, FLAG_FALSE);
                        rotateRight(sb);
                        sb = rightOf(parentOf(x));
                    }
                    // The sibling takes the parent's color, and the parent and far nephew turn
                    // black. After the rotation the missing black is restored, so the loop ends.
                    setColor(sb, isBlack(parentOf(x)));
                    setColor(parentOf(x), FLAG_TRUE);
                    setColor(rightOf(sb), FLAG_TRUE);
                    rotateLeft(parentOf(x));
                    x = root;
                }
            } else { // symmetric
                LinkedEntry sb = leftOf(parentOf(x));
                if (!isBlack(sb)) {
                    setColor(sb, FLAG_TRUE);
                    setColor(parentOf(x), FLAG_FALSE);
                    rotateRight(parentOf(x));
                    sb = leftOf(parentOf(x));
                }
                if (isBlack(rightOf(sb)) && isBlack(leftOf(sb))) {
                    setColor(sb, FLAG_FALSE);
                    x = parentOf(x);
                } else {
                    if (isBlack(leftOf(sb))) {
                        setColor(rightOf(sb), FLAG_TRUE);
                        setColor(sb, FLAG_FALSE);
                        rotateLeft(sb);
                        sb = leftOf(parentOf(x));
                    }
                    setColor(sb, isBlack(parentOf(x)));
                    setColor(parentOf(x), FLAG_TRUE);
                    setColor(leftOf(sb), FLAG_TRUE);
                    rotateRight(parentOf(x));
                    x = root;
                }
            }
        }
        setColor(x, FLAG_TRUE);
    }


}

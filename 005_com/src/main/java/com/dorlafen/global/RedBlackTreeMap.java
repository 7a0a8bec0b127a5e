package com.dorlafen.global;

import java.sql.SQLException;

/**
 * 该类为插入、删除、查找操作提供保证的常用时间性能的模式。
 * 
 */
public class RedBlackTreeMap  implements Cloneable, java.io.Serializable{
	private static final long serialVersionUID = 1L;

	private static final boolean STRICT_MODE = false;

	// Tree attributes
	/**
	 * The root node
	 */
	private transient LinkEntry root = null;

	// this size has the same semantics as size() for SortedSet.
	private transient int size = 0;

	protected static final boolean ENABLE_CACHE = true;

	/**
	 * Number of mappings
	 */
	public int getSize() {
		return this.size;
	}

	/**
	 * Compares two keys; throws IllegalArgumentException if the comparison fails.
	 */
	private int compare(Object k1, Object k2) {
		// A comparison that throws SQLException is rethrown unchecked, so put and getEntry fail
		// instead of placing or looking up the key on the wrong side.
		try {
			return ( ArrayUtil.compareValues(k1,k2,null));
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * put/change an entry
	 * @param ky the key
	 * @param vl the value
	 * @return the previous value of the key, or null if it was not mapped
	 */
	public Object put(Object ky, Object vl) 
	{
		LinkEntry t = root;
		// Empty tree: the first entry becomes the root and no rebalancing is run.
		if (t == null) {
			root = new LinkEntry(ky, vl, null);
			size = 1;
			return null;
		}
		int cmp;
		LinkEntry parent;
			do {
				parent = t;
				// An equal key replaces the value in place and returns the old one. The size is
				// unchanged.
				cmp = compare(ky,t.key);
				if (cmp < 0)
					t = t.before;
				else if (cmp > 0)
					t = t.after;
				else
					return t.setValue(vl);
			} while (t != null);
		LinkEntry e = new LinkEntry(ky, vl, parent);
		// cmp still holds the result against parent, which decides the side of the new leaf.
		if (cmp < 0)
			parent.before = e;
		else
			parent.after = e;
		fixAfterInsertion(e);
		size++;
		return null;
	}

	/** Restores the red-black properties after an insertion. */
	private void fixAfterInsertion(LinkEntry x) {
		// The linked flag is the colour: true is black, false is red. A new node starts red, so
		// only the no-red-parent rule can break.
		x.linked = false; // RED
		while (x != null && x != root && !x.parent.linked) {
			if (parentOf(x) == leftOf(parentOf(parentOf(x)))) {
				LinkEntry y = rightOf(parentOf(parentOf(x)));
				// Red uncle: make parent and uncle black and the grandparent red, then continue
				// two levels up, where the grandparent may now have a red parent.
				if (!isBlack(y)) {
					setColor(parentOf(x), true);
					setColor(y, true);
					setColor(parentOf(parentOf(x)), false);
					x = parentOf(parentOf(x));
				} else {
					// Black uncle and x an inner child: rotate it into an outer child first, so
					// the single rotation at the grandparent below finishes the repair.
					if (x == rightOf(parentOf(x))) {
						x = parentOf(x);
						rotateLeft(x);
					}
					setColor(parentOf(x), true);
					setColor(parentOf(parentOf(x)), false);
					rotateRight(parentOf(parentOf(x)));
				}
			} else {
				LinkEntry y = leftOf(parentOf(parentOf(x)));
				if (!isBlack(y)) {
					setColor(parentOf(x), true);
					setColor(y, true);
					setColor(parentOf(parentOf(x)), false);
					x = parentOf(parentOf(x));
				} else {
					if (x == leftOf(parentOf(x))) {
						x = parentOf(x);
						rotateRight(x);
					}
					setColor(parentOf(x), true);
					setColor(parentOf(parentOf(x)), false);
					rotateLeft(parentOf(parentOf(x)));
				}
			}
		}
		// The root is always black. This also undoes the case where recolouring turned it red.
		root.linked = true;
	}

	/**
	 * Null children count as black leaves.
	 */
	private static boolean isBlack(LinkEntry x) {
		return ((x == null) ? true : x.linked);
	}

	private static LinkEntry parentOf(LinkEntry x) {
		return ((x == null) ? null : x.parent);
	}

	private static LinkEntry leftOf(LinkEntry x) {
		return ((x == null) ? null : x.before);
	}

	private static LinkEntry rightOf(LinkEntry x) {
		return ((x == null) ? null : x.after);
	}

	/** Rotates the subtree rooted at p to the left. */
	private void rotateLeft(LinkEntry p) {
		// Requires p.after to be non-null. r takes p's place under p's parent, or becomes the
		// root.
		if (p != null) {
			LinkEntry r = p.after;
			p.after = r.before;
			if (r.before != null)
				r.before.parent = p;
			r.parent = p.parent;
			if (p.parent == null) {
				root = r;
			} else if (p.parent.before == p) {
				p.parent.before = r;
			} else {
				p.parent.after = r;
			}
			r.before = p;
			p.parent = r;
		}
	}

	/** Rotates the subtree rooted at p to the right. */
	private void rotateRight(LinkEntry p) {
		if (p != null) {
			LinkEntry l = p.before;
			p.before = l.after;
			if (l.after != null)
				l.after.parent = p;
			l.parent = p.parent;
			if (p.parent == null) {
				root = l;
			} else if (p.parent.after == p) {
				p.parent.after = l;
			} else {
				p.parent.before = l;
			}
			l.after = p;
			p.parent = l;
		}
	}

	private static void setColor(LinkEntry x, boolean c) {
		if (x != null)
			x.linked = c;
	}

	/**
	 * Returns the in-order successor of t, or null if none.
	 */
	private static LinkEntry successor(LinkEntry t) {
		if (t == null)
			return null;
		// With a right subtree, the successor is that subtree's leftmost node. Otherwise climb
		// until coming up from a left child. Null means t holds the largest key.
		if (t.after != null) {
			LinkEntry p = t.after;
			while (p.before != null)
				p = p.before;
			return p;
		} else {
			LinkEntry p = t.parent;
			LinkEntry ch = t;
			while (p != null && ch == p.after) {
				ch = p;
				p = p.parent;
			}
			return p;
		}
	}

	/**
	 * Returns the keys in ascending order.
	 */
	public Object[] keys() {
		// The array length equals size. Starting at the leftmost node, the in-order walk fills it
		// in ascending key order. An empty map gives an empty array.
		Object[] KT=new Object[size];
		LinkEntry e = root;
		if (e != null) {
			while (e.before != null)
				e = e.before;
		}
		int i=0;
		for (; e != null; e = successor(e)) 
			KT[i++]=e.key;
		return KT;

	}


	/**
	 * Values come in the same ascending key order as keys(), so index i of both arrays belongs to
	 * one mapping.
	 */
	public Object[] values() {
		Object[] KT=new Object[size];
		LinkEntry e = root;
		if (e != null) {
			while (e.before != null)
				e = e.before;
		}
		int i=0;
		for (; e != null; e = successor(e)) 
			KT[i++]=e.value;
		return KT;
	}


	/**
	 * Return true if key is contained.
	 * 
	 * @param key
	 *            The Key of the property to test for.
	 * @return true if key is contained
	 */
	public boolean containsKey(Object key) {
		return getEntry(key)!=null;
	}

	/**
	 * Get the mapping associated to a key.
	 * 
	 * @param key
	 *            The Property Key.
	 * @return The valued object mapped.
	 */
	public Object get(Object key) {
		LinkEntry e=getEntry(key);
		return (e==null ? null : e.value);
	}

	final private  LinkEntry getEntry(Object key) {
		LinkEntry t = root;
		while (t != null) {
			int cmp =compare(key,t.key);
			if (cmp < 0)
				t = t.before;
			else if (cmp > 0)
				t = t.after;
			else
				return t;
		}
		return null;
	}

	/**
	 * Remove an object. @param k The key of the object to remove.
	 * 
	 * @return the removed object or null if none.
	 */
	public Object remove(Object k) {
		LinkEntry p = getEntry(k);
		if (p == null)
			return null;
		Object oQldValue = p.value;
		deleteEntry(p);
		return oQldValue;
	}


	// Unlinks p from the tree and rebalances it.
	private void deleteEntry(LinkEntry p) {
		size--;
		// If strictly internal, copy successor's element to p and then make p
		// point to successor.
		if (p.before != null && p.after != null) {
			// With two children, the successor is leftmost in the right subtree and has no left
			// child. After its key and value move into p, the node actually unlinked has at most
			// one child. An entry object can therefore change its key during a removal.
			LinkEntry s = successor(p);
			p.key = s.key;
			p.value = s.value;

			p = s;
		} // p has 2 children

		// Start fixup at replacement node, if it exists.
		LinkEntry replacement = (p.before != null ? p.before : p.after);

		if (replacement != null) {
			// Link replacement to parent
			replacement.parent = p.parent;
			if (p.parent == null)
				root = replacement;
			else if (p == p.parent.before)
				p.parent.before = replacement;
			else
				p.parent.after = replacement;

			// Null out links so they are OK to use by fixAfterDeletion.
			p.parent = null;
			p.after = null;
			p.before = null;

			// Fix replacement
			if (p.linked) 
				fixAfterDeletion(replacement);
		} else if (p.parent == null) { // return if we are the only node.
			root = null;
		} else { // No children. Use self as phantom replacement and unlink.
			// Only removing a black node shortens a path. The fixup runs while p is still linked,
			// so it can reach p's parent and sibling; the unlink follows.
			if (p.linked)
				fixAfterDeletion(p);

			if (p.parent != null) {
				if (p == p.parent.before)
					p.parent.before = null;
				else if (p == p.parent.after)
					p.parent.after = null;
				p.parent = null;
			}
		}
	}

	/** Restores the red-black properties after a deletion. */
	private void fixAfterDeletion(LinkEntry x) {
		// x carries an extra black. Loop until it reaches a red node or the root, where the final
		// setColor absorbs it.
		while (x != root && isBlack(x)) {
			if (x == leftOf(parentOf(x))) {
				LinkEntry sib = rightOf(parentOf(x));

				// Red sibling: rotate so the sibling is black, which reduces to the cases below.
				if (!isBlack(sib)) {
					setColor(sib, true);
					setColor(parentOf(x), false);
					rotateLeft(parentOf(x));
					sib = rightOf(parentOf(x));
				}

				// Both nephews black: make the sibling red and push the extra black up to the
				// parent.
				if (isBlack(leftOf(sib)) && isBlack(rightOf(sib))) {
					setColor(sib, false);
					x = parentOf(x);
				} else {
					if (isBlack(rightOf(sib))) {
						setColor(leftOf(sib), true);
						setColor(sib, false);
						rotateRight(sib);
						sib = rightOf(parentOf(x));
					}
					// Far nephew red: the rotation at the parent removes the extra black, so
					// setting x to root ends the loop.
					setColor(sib, isBlack(parentOf(x)));
					setColor(parentOf(x), true);
					setColor(rightOf(sib), true);
					rotateLeft(parentOf(x));
					x = root;
				}
			} else { // symmetric
				LinkEntry sib = leftOf(parentOf(x));

				if (!isBlack(sib)) {
					setColor(sib, true);
					setColor(parentOf(x), false);
					rotateRight(parentOf(x));
					sib = leftOf(parentOf(x));
				}

				if (isBlack(rightOf(sib)) && isBlack(leftOf(sib))) {
					setColor(sib, false);
					x = parentOf(x);
				} else {
					if (isBlack(leftOf(sib))) {
						setColor(rightOf(sib), true);
						setColor(sib, false);
						rotateLeft(sib);
						sib = leftOf(parentOf(x));
					}
					setColor(sib, isBlack(parentOf(x)));
					setColor(parentOf(x), true);
					setColor(leftOf(sib), true);
					rotateRight(parentOf(x));
					x = root;
				}
			}
		}
		setColor(x, true);
	}

}

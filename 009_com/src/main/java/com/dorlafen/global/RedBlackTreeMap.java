/*
 * put, get, containsKey and remove descend from root using compare, taking the right child on a
 * negative result. After put links in a new entry, or after deleteEntry unlinks one,
 * fixAfterInsertion or fixAfterDeletion recolors and rotates to restore red-black balance. keys
 * and values both start at the rightmost, smallest entry and follow successor, so the two arrays
 * come out in ascending key order and line up by index. root and size are transient: writeObject
 * stores a count followed by key and value pairs, and readObject rebuilds the tree by putting each
 * pair back.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Red-black tree map ordered by ArrayUtil.compare. The layout is mirrored: smaller keys go to
 * the right child and larger keys to the left. It has no synchronization.
 */
public class RedBlackTreeMap  implements Cloneable, Serializable{
	private static final long VERSION = 1L;
	/**
	 * Colors are booleans with RED as false, so !colorOf(x) reads as "x is red".
	 */
	private static final boolean RED   = false;
	protected static final boolean BLACK = true;
	private transient TreeEntry root = null;
	private transient int size = 0;
	public int size(){return size;}
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		Object[] ks = keys();
		Object[] vs = values();
		s.writeInt(ks.length);
		for (int i = 0; i < ks.length; i++) {
			s.writeObject(ks[i]);
			s.writeObject(vs[i]);
		}
	}
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		int n = s.readInt();
		for (int i = 0; i < n; i++) {
			Object k = s.readObject();
			put(k, s.readObject());
		}
	}
	/**
	 * ArrayUtil.compare may throw SQLException; wrapping it unchecked keeps that out of the map
	 * methods' signatures.
	 */
	private int compare(Object k1,Object k2){
		try {
			return ArrayUtil.compare(k1, k2, null);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}}
	/**
	 * A key that compares equal to an existing one has its value replaced through setValue and
	 * that call's result is returned; a new key returns null.
	 */
	public Object put(Object key, Object value){
		TreeEntry t = root;
		if (t == null) {
		    root = new TreeEntry(key, value, null);
		    size = 1;
		    return null;
		}
		int cmp;
		TreeEntry parent;
		do {
		    parent = t;
		    cmp = compare(key, t.key);
		    if (cmp < 0){
			t = t.right;
		    }
		    else if (cmp > 0) {
			t = t.left;
		    }
		    else
			return t.setValue(value);
		} while (t != null);
		// The new entry goes on the side chosen by the last comparison.
		TreeEntry e = new TreeEntry(key, value, parent);
		if (cmp < 0){
		    parent.right = e;
		}
		else{
		    parent.left = e;
		}
		fixAfterInsertion(e);
		size ++;
		return null;
    }
	/**
	 * The new entry starts red; while its parent is red, a red uncle means recolor and move up two
	 * levels, otherwise rotate. Inserting 1, 2, 3 into an empty map: 2 goes left of 1 and 3 left
	 * of 2, the missing uncle counts black, so 2 turns black, 1 red, and rotateLeft(1) makes 2 the
	 * root with 1 on its right and 3 on its left.
	 */
	private void fixAfterInsertion(TreeEntry x) {
		x.color = RED;
		while (x != null && x != root && x.parent.color == RED) {
			if(parentOf(x) == rightOf(parentOf(parentOf(x)))){
				TreeEntry y = leftOf(parentOf(parentOf(x)));
				if (!colorOf(y)) {
					setColor(parentOf(x), BLACK);
					setColor(y, BLACK);
					setColor(parentOf(parentOf(x)), RED);
					x = parentOf(parentOf(x));
				} else {
					// A child on the inner side is first rotated to the outer side so the single
					// rotation below fixes it.
					if (x == leftOf(parentOf(x))) {
						x = parentOf(x);
						rotateLeft(x);
					}
					setColor(parentOf(x), BLACK);
					setColor(parentOf(parentOf(x)), RED);
					rotateRight(parentOf(parentOf(x)));
				}
			}
			else{
				TreeEntry y = rightOf(parentOf(parentOf(x)));
				if (!colorOf(y)) {
					setColor(parentOf(x), BLACK);
					setColor(y, BLACK);
					setColor(parentOf(parentOf(x)), RED);
					x = parentOf(parentOf(x));
				} else {
					if (x == rightOf(parentOf(x))) {
						x = parentOf(x);
						rotateRight(x);
					}
					setColor(parentOf(x), BLACK);
					setColor(parentOf(parentOf(x)), RED);
					rotateLeft(parentOf(parentOf(x)));
				}
			}
		}
	    // Rotations can change root and recoloring can make it red, so it is repainted black at
	    // the end.
	    root.color = BLACK;
	}
	/**
	 * Missing children count as black.
	 */
	private static boolean colorOf(TreeEntry p) {
		return (p == null ? BLACK : p.color);
	}
	private static TreeEntry parentOf(TreeEntry p) {
		return (p == null ? null : p.parent);
	}
	private static TreeEntry rightOf(TreeEntry p) {
		return (p == null) ? null : p.right;
	}
	private static TreeEntry leftOf(TreeEntry p) {
		return (p == null) ? null : p.left;
	}
	/**
	 * Lifts p's left child into p's place and makes p its right child; p.left must be non-null
	 * whenever p is.
	 */
	private void rotateLeft(TreeEntry p) {
		if (p != null) {
			TreeEntry r = p.left;
			p.left = r.right;
			if (r.right != null) r.right.parent = p;
			r.parent = p.parent;
			if (p.parent == null)
			    root = r;
			else if (p.parent.right == p)
			    p.parent.right = r;
			else
			    p.parent.left = r;
			r.right = p;
			p.parent = r;
		}
	}
	/**
	 * Mirror of rotateLeft: lifts p's right child and makes p its left child; p.right must be
	 * non-null whenever p is.
	 */
	private void rotateRight(TreeEntry p) {
		if (p != null) {
			TreeEntry r = p.right;
			p.right= r.left;
			if (r.left != null) r.left.parent = p;
			r.parent = p.parent;
			if (p.parent == null)
				root = r;
			else if (p.parent.left == p)
		    p.parent.left = r;
			else
				p.parent.right = r;
			r.left = p;
			p.parent = r;
		}
	}
	private static void setColor(TreeEntry p, boolean c) {
		if (p != null)
			p.color = c;
	}
	/**
	 * Next larger key, which in this layout lies leftward: the rightmost entry of the left
	 * subtree, or else the first ancestor reached from its right side; null after the largest key.
	 */
	private static TreeEntry successor(TreeEntry t) {
		if (t == null)
			return null;
		else if (t.left != null) {
		    TreeEntry p = t.left;
            while (p.right != null)
				p = p.right;
		    return p;
		} else {
            TreeEntry p = t.parent;
            TreeEntry ch = t;
            while (p != null && ch == p.left) {
				ch = p;
				p = p.parent;
            }
            return p;
		}
    }
	public Object[] keys(){
		Object[] os = new Object[size];
		TreeEntry e = root;
		// The rightmost entry holds the smallest key.
		if(e != null)while(e.right != null)e = e.right;
		int i = 0;
		while(e !=null){
			os[i++] = e.key;
			e= successor(e);
		}
		return os;
	}
	public Object[] values(){
		Object[] os = new Object[size];
		TreeEntry e = root;
		if(e != null)while(e.right != null)e = e.right;
		int i = 0;
		while(e !=null){
			os[i++] = e.value;
			e= successor(e);
		}
		return os;
	}
	public boolean containsKey(Object key){
		return getEntry(key) != null;
    }
	public Object get(Object key){
		TreeEntry e = getEntry(key);
		return (e == null ? null : e.value);
    }
	/**
	 * Same descent as put; returns null when no key compares equal.
	 */
	private final TreeEntry getEntry(Object key){
		TreeEntry t = root;
		while (t != null) {
			int cmp = compare(key, t.key);
			if (cmp < 0){
				t = t.right;
			}
			else if (cmp > 0){
				t = t.left;
			}
			else
				return t;
		}
	    return null;
	}
	/**
	 * Returns null both when the key is absent and when its stored value was null.
	 */
	public Object remove(Object key) {
		TreeEntry p = getEntry(key);
		if (p == null)
			return null;
		Object oldValue = p.value;
		deleteEntry(p);
		return oldValue;
    }
	/**
	 * With two children, p takes its successor's key and value and the successor is removed
	 * instead; that entry has no right child, so at most one child remains to splice in.
	 */
	private void deleteEntry(TreeEntry p) {
		size--;
		if (p.right != null && p.left != null) {
			TreeEntry s = successor(p);
			p.key = s.key;
			p.value = s.value;
			p = s;
		} // p has 2 children
		TreeEntry replacement = (p.right != null ? p.right : p.left);
		if (replacement != null) {
			replacement.parent = p.parent;
			if (p.parent == null)
				root = replacement;
			else if (p == p.parent.right)
				p.parent.right = replacement;
			else
				p.parent.left = replacement;
			// Cut the removed entry's links so nothing reaches the tree through it.
			p.left = p.right = p.parent = null;
			if (p.color	== BLACK) fixAfterDeletion(replacement);
		} else if (p.parent == null) {
		    root = null;
		} else {
			// A black leaf is rebalanced while still attached, because fixAfterDeletion navigates
			// from its parent and sibling; it is unlinked afterwards.
			if (p.color	== BLACK) fixAfterDeletion(p);

			if (p.parent != null) {
				if (p == p.parent.right)
					p.parent.right = null;
				else if (p == p.parent.left)
					p.parent.left = null;
				p.parent = null;
			}
		}
	}
	/**
	 * x carries one missing black; a red sibling is first rotated into a black one, a black
	 * sibling with two black children turns red and moves the problem up, otherwise a rotation
	 * absorbs the deficit and the loop ends at root. The final black paint settles a red x or the
	 * root.
	 */
	private void fixAfterDeletion(TreeEntry x) {
		while (x != root && colorOf(x)) {
			if (x == rightOf(parentOf(x))) {
				TreeEntry sib = leftOf(parentOf(x));
				if (!colorOf(sib)) {
					setColor(sib, BLACK);
					setColor(parentOf(x), RED);
					rotateLeft(parentOf(x));
					sib = leftOf(parentOf(x));
				}
				if (colorOf(rightOf(sib)) && colorOf(leftOf(sib))) {
					setColor(sib, RED);
					x = parentOf(x);
				} else {
					if (colorOf(leftOf(sib))) {
						setColor(rightOf(sib), BLACK);
						setColor(sib, RED);
						rotateRight(sib);
						sib = leftOf(parentOf(x));
					}
					setColor(sib, colorOf(parentOf(x)));
					setColor(parentOf(x), BLACK);
					setColor(leftOf(sib), BLACK);
					rotateLeft(parentOf(x));
					x = root;
				}
			} else { // symmetric
				TreeEntry sib = rightOf(parentOf(x));
				if (!colorOf(sib)) {
					setColor(sib, BLACK);
					setColor(parentOf(x), RED);
					rotateRight(parentOf(x));
					sib = rightOf(parentOf(x));
				}
				if (colorOf(leftOf(sib)) && colorOf(rightOf(sib))) {
					setColor(sib, RED);
					x = parentOf(x);
				} else {
					if (colorOf(rightOf(sib))) {
						setColor(leftOf(sib), BLACK);
						setColor(sib, RED);
						rotateLeft(sib);
						sib = rightOf(parentOf(x));
					}
					setColor(sib, colorOf(parentOf(x)));
					setColor(parentOf(x), BLACK);
					setColor(rightOf(sib), BLACK);
					rotateRight(parentOf(x));
					x = root;
				}
			}
		}
		setColor(x, BLACK);
	}
}

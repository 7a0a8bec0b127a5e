/*
 * Pools ValueWrapper objects by key, and several wrappers can share one key by being grouped into
 * a list held in a single slot of entries. Lookups go through keyIndex, a key-to-slot map that
 * indexOf rebuilds lazily whenever indexed is false. add registers new slots directly, while take
 * and remove clear indexed when deleting a slot shifts the positions of later slots. When the map
 * is stale, take and remove scan the slots and compare each slot's last wrapper with the key.
 * Every method that changes the pool is synchronized on it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;

import java.sql.SQLException;

//提供包级访问权限
class KeyedEntryPool {
	//每项为ValueWrapper，或同一key下多个ValueWrapper组成的列表
	private ObjectArrayList entries = new ObjectArrayList();
	/**
	 * Maps the value of each slot's first wrapper to that slot's position, and matches entries
	 * only while indexed is true.
	 */
	private ObjectIntHashMap keyIndex = new ObjectIntHashMap(16);
	//keyIndex是否与entries同步
	private boolean indexed;

	protected int size() {
		return this.entries.size();
	}

	protected synchronized void clear() {
		this.entries.clear();
		this.keyIndex.clear();
	}

	/**
	 * When the map is stale, it is rebuilt from scratch: each slot is keyed by its single
	 * wrapper's value, or by the first wrapper's value in its list, and then the key is looked up.
	 * Callers treat a negative result as absent.
	 */
	protected synchronized int indexOf(Object key) {
		if (!indexed) {
			indexed = true;
			keyIndex.clear();
			for (int i = 0; i < entries.size(); i++) {
				Object obj = entries.getElement(i);
				Object keyw;
				if (obj instanceof ValueWrapper) {
					keyw = ( (ValueWrapper) obj).getValue();
				}
				else {
					keyw = ( (ValueWrapper) ( (ObjectArrayList) obj).getElement(0)).getValue();
				}
				keyIndex.put(keyw, i);
			}
		}
		return this.keyIndex.get(key);
	}

	protected synchronized void add(ValueWrapper obj, Object key) throws SQLException {
		// Calling indexOf first brings the map up to date. A key already present turns its slot
		// into a list (only once) and appends to it, so the wrappers for one key stay together in
		// arrival order.
		int index = this.indexOf(key);
		if (index >= 0) {
			Object obj2 = entries.getElement(index);
			ObjectArrayList obj3;
			if (obj2 instanceof ObjectArrayList) {
				obj3 = (ObjectArrayList) obj2;
			}
			else {
				obj3 = new ObjectArrayList();
				obj3.add(obj2);
				entries.replace(index, obj3);
			}
			obj3.add(obj);
		}
		else {
			// After indexOf the map is current, so the new slot is registered at the position it
			// is about to take instead of forcing a rebuild.
			if (this.indexed) {
				this.keyIndex.put(obj.getValue(), this.entries.size());
			}
			this.entries.add(obj);
		}
	}

	protected synchronized ValueWrapper take(Object key) throws SQLException {
		if (this.indexed) {
			long index = this.keyIndex.get(key);
			if (index >= 0l) {
				Object obj = this.entries.elementAt(index);
				ValueWrapper oo;
				if (obj instanceof ValueWrapper) {
					oo = (ValueWrapper) obj;
					this.entries.deleteAt(index);
					// Deleting the last slot leaves every other position as it was, so only this
					// key leaves the map. Deleting an earlier slot shifts later ones down, so the
					// map is marked stale. Example: with 3 slots, deleting slot 2 leaves size 2,
					// which equals the index, but deleting slot 0 leaves size 2, which does not
					// equal 0.
					if (this.entries.size() == index) {
						this.keyIndex.remove(key);
					}
					else {
						this.indexed = false;
					}
				}
				else {
					ObjectArrayList obj2 = (ObjectArrayList) obj;
					// Grouped wrappers are handed out from the end of the list, so the one added
					// most recently goes first. The slot is deleted only when its list becomes
					// empty.
					oo = (ValueWrapper) obj2.removeIndex(obj2.size() - 1);
					if (obj2.size() == 0) {
						this.entries.deleteAt(index);
						if (this.entries.size() == index) {
							this.keyIndex.remove(key);
						}
						else {
							this.indexed = false;
						}
					}
				}
				return oo;
			}
		}
		else {
			// With a stale map, slots are scanned in order and each slot's last wrapper is
			// compared with the key through equals. A group with more than one wrapper loses only
			// its last one.
			for (int i = 0; i < this.entries.size(); i++) {
				ObjectArrayList obj2 = null;
				Object obj = this.entries.getElement(i);
				ValueWrapper oo;
				if (obj instanceof ValueWrapper) {
					oo = (ValueWrapper) obj;
				}
				else {
					obj2 = (ObjectArrayList) obj;
					oo = (ValueWrapper) obj2.getElement(obj2.size() - 1);
				}
				if (oo.equals(key)) {
					if (obj2 != null && obj2.size() > 1) {
						obj2.removeIndex(obj2.size() - 1);
					}
					else {
						this.entries.removeIndex(i);
					}
					return oo;
				}
			}
		}
		return null;
	}

	protected synchronized ValueWrapper remove(Object key) throws SQLException {
		if (this.indexed) {
			long index = this.keyIndex.get(key);
			if (index >= 0l) {
				Object obj = this.entries.elementAt(index);
				ValueWrapper oo;
				if (obj instanceof ValueWrapper) {
					oo = (ValueWrapper) obj;
					this.entries.deleteAt(index);
					if (this.entries.size() == index) {
						this.keyIndex.remove(key);
					}
					else {
						this.indexed = false;
					}
				}
				else {
					ObjectArrayList obj2 = (ObjectArrayList) obj;
					oo = (ValueWrapper) obj2.removeIndex(obj2.size() - 1);
					// Unlike take, this deletes the whole grouped slot after its last wrapper is
					// taken out, so the other wrappers stored under the key go with it.
					this.entries.deleteAt(index);
					if (this.entries.size() == index) {
						this.keyIndex.remove(key);
					}
					else {
						this.indexed = false;
					}
				}
				return oo;
			}
		}
		else {
			for (int i = 0; i < this.entries.size(); i++) {
				ObjectArrayList obj2 = null;
				Object obj = this.entries.getElement(i);
				ValueWrapper oo;
				if (obj instanceof ValueWrapper) {
					oo = (ValueWrapper) obj;
				}
				else {
					obj2 = (ObjectArrayList) obj;
					oo = (ValueWrapper) obj2.getElement(obj2.size() - 1);
				}
				if (oo.equals(key)) {
					this.entries.removeIndex(i);
					return oo;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the slot's single wrapper, or the last one of a group, without removing it. A
	 * negative index gives null.
	 */
	protected synchronized ValueWrapper getAt(long index) {
		if (index >= 0l) {
			Object obj = this.entries.elementAt(index);
			ValueWrapper oo;
			if (obj instanceof ValueWrapper) {
				oo = (ValueWrapper) obj;
			}
			else {
				ObjectArrayList obj2 = (ObjectArrayList) obj;
				oo = (ValueWrapper) obj2.getElement(obj2.size() - 1);
			}
			return oo;
		}
		return null;
	}

	protected synchronized ValueWrapper get(Object key) {
		return this.getAt( (long) this.indexOf(key));
	}
}

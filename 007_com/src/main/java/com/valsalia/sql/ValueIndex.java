/*
 * Groups value holders by value, so holders that share a value sit in one slot and can be found
 * without a scan. A slot starts as a single KeyedValue and becomes an ExprList when a second
 * holder with the same value arrives. Removing any slot but the last shifts the indexes after it,
 * so the map is marked stale instead of patched. While it is stale, removals fall back to a linear
 * scan that compares against each slot's last holder.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Holds value holders by value. Each slot is either one KeyedValue or an ExprList of holders
 * that share a value. positions maps a value to its slot and is rebuilt lazily whenever indexed is
 * false.
 */
class ValueIndex {
	private com.dorlafen.global.ExprList entries = new com.dorlafen.global.ExprList();
	private com.dorlafen.global.NameIndex positions = new com.dorlafen.global.NameIndex(16);
	/**
	 * Starts false, so the first indexOf builds the map; clear leaves it unchanged.
	 */
	private boolean indexed;

	protected int size() {
		return entries.size();
	}

	protected synchronized void clear() {
		entries.clear();
		positions.clear();
	}

	/**
	 * Each slot is keyed by its first holder's value; callers treat a negative result as absent.
	 */
	protected synchronized int indexOf(Object key) {
		if (!indexed) {
			indexed = true;
			positions.clear();
			for (int i = 0; i < entries.size(); ++i) {
				Object item = entries.get(i);
				Object holder;
				
				if (item instanceof KeyedValue) {
					holder = ((KeyedValue) item).getValue();
				} else {
					com.dorlafen.global.ExprList list = (com.dorlafen.global.ExprList) item;
					holder = ((KeyedValue) list.get(0)).getValue();
				}
				positions.put(holder, i);
			}
		}
		return positions.get(key);
	}

	protected synchronized void add(KeyedValue holder, Object key) throws
			SQLException {
		// A value already present turns a single-holder slot into a list and appends the holder. A
		// new value opens a slot at the end, which is mapped at once only while the map is
		// current; otherwise the next rebuild picks it up.
		int pos = indexOf(key);
		if (pos >= 0) {
			Object res = entries.get(pos);
			com.dorlafen.global.ExprList list;
			if (res instanceof com.dorlafen.global.ExprList) {
				list = (com.dorlafen.global.ExprList) res;
			} else {
				list = new com.dorlafen.global.ExprList();
				list.add(res);
				entries.set(pos, list);
			}
			list.add(holder);
		} else {
			if (indexed) {
				positions.put(holder.getValue(), entries.size());
			}
			entries.add(holder);
		}
	}

	protected synchronized KeyedValue removeFirst(
			Object item) throws SQLException {
		com.dorlafen.global.ExprList list;
		if (indexed) {
			long pos = positions.get(item);
			if (pos >= 0) {
				Object res = entries.elementAt(pos);
				KeyedValue holder;
				if (res instanceof KeyedValue) {
					holder = (KeyedValue) res;
					entries.removeElementAt(pos);
					// Removing the last slot shifts nothing, so only its mapping goes; removing an
					// earlier slot shifts the rest, so the map is marked stale. Example: with 3
					// slots, removing slot 2 leaves size 2 == pos and keeps the map, while
					// removing slot 0 marks it stale.
					if (entries.size() == pos) {
						positions.remove(item);
					} else {
						indexed = false;
					}
				} else {
					list = (com.dorlafen.global.ExprList) res;
					// From a list, the last holder is taken, and the slot disappears only when the
					// list is empty.
					holder = (KeyedValue) list.take(list.size() - 1);
					if (list.size() == 0) {
						entries.removeElementAt(pos);
						if (entries.size() == pos) {
							positions.remove(item);
						} else {
							indexed = false;
						}
					}
				}
				return holder;
			}
		} else {
			// A list with more than one holder loses only its last holder.
			for (int i = 0; i < entries.size(); ++i) {
				Object res = entries.get(i);
				KeyedValue holder;
				if (res instanceof KeyedValue) {
					list = null;
					holder = (KeyedValue) res;
				} else {
					list = (com.dorlafen.global.ExprList) res;
					holder = (KeyedValue) list.get(list.
							size() - 1);
				}
				if (holder.equals(item)) {
					if (list != null && list.size() > 1){
						list.removeAt(list.size() - 1);
					} else {
						entries.removeAt(i);
					}
					return holder;
				}
			}
		}
		return null;
	}

	protected synchronized KeyedValue removeByKey(
			Object key) throws SQLException {
		KeyedValue holder = null;
		Object res;
		if (indexed) {
			long pos = positions.get(key);
			if (pos >= 0) {
				res = entries.elementAt(pos);
				if (res instanceof KeyedValue) {
					holder = (KeyedValue) res;
					entries.removeElementAt(pos);
					if (entries.size() == pos) {
						positions.remove(key);
					} else {
						indexed = false;
					}
				} else {
					com.dorlafen.global.ExprList list = (com.dorlafen.global.ExprList) res;
					// Unlike removeFirst, this drops the whole slot even when other holders of the
					// value remain in the list.
					holder = (KeyedValue) list.take(list.
							size() - 1);
					entries.removeElementAt(pos);
					if (entries.size() == pos) {
						positions.remove(key);
					} else {
						indexed = false;
					}
				}
				return holder;
			}
		} else {
			for (int i = 0; i < entries.size(); ++i) {
				res = entries.get(i);
				if (res instanceof KeyedValue) {
					holder = (KeyedValue) res;
				} else {
					com.dorlafen.global.ExprList list = (com.dorlafen.global.ExprList) res;
					holder = (KeyedValue) list.get(list.
							size() - 1);
				}
				if (holder.equals(key)) {
					entries.removeAt(i);
					return holder;
				}
			}
		}
		return null;
	}

	protected synchronized KeyedValue getAt(
			long pos) {
		// A negative position returns null; for a list slot, the last holder added is returned.
		if (pos >= 0) {
			Object res = entries.elementAt(pos);
			KeyedValue holder;
			if (res instanceof KeyedValue) {
				holder = (KeyedValue) res;
			} else {
				com.dorlafen.global.ExprList list = (com.dorlafen.global.ExprList) res;
				holder = (KeyedValue) list.get(list.
						size() - 1);
			}
			return holder;
		}
		return null;
	}

	protected synchronized KeyedValue getByKey(Object key) {
		return getAt(indexOf(key));
	}

}

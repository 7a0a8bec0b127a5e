/*
 * Holds the row-level state of a result under a parent CacheHolder: column map, values, null
 * flags, an index list, a row cache and a circular sequence. The parent-taking constructor joins
 * the parent's lock tree when the parent has a lock, and release drops all of these references.
 */
package com.valsalia.sql;

class RowState extends CacheHolder {
	protected com.dorlafen.global.ColumnMap columnInfo;
	protected Object[] values;
	protected transient boolean[] nullFlags;
	protected CacheHolder parent; // 结果集合
	protected com.dorlafen.global.ObjectList indexer; // 行记集
	protected transient Object[] rowCache = null;
	protected com.dorlafen.global.ValueList sequence = new com.dorlafen.global.CircularLinkedList();

	protected TableBase getOwner() {
		// This returns null unless the parent is a TableBase.
		return parent instanceof TableBase ? (TableBase) parent : null;
	}

	protected RowState(CacheHolder parent) {
		this(parent.owner);
		this.parent = parent;

		// Only when the parent has a lock does this state get its own IndexInfo2, registered as a
		// child of the parent's lock.
		if (parent.lock != null) {
			lock = new IndexInfo2(this);
			parent.lock.addChild(lock);
		}
	}

	protected RowState(BaseStatement ownerRef) {
		super(ownerRef);
	}

	protected void release(int flag) {
		super.release(flag);
		columnInfo = null;
		values = null;
		nullFlags = null;
		indexer = null;
		rowCache = null;
		sequence = null;
	}

}

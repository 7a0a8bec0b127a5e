/*
 * Row keys kept in an ExprList that starts out shared with the caller's list. Each mutator checks
 * the forward flag inherited from RowSource. While the flag is set, it copies the list and clears
 * the flag before writing, so later writes go only to the copy. fetchRow and readRows form a
 * lookup pair: the first builds a sorted view, and the second searches it.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A list of values that copies its backing list before the first write while forward.
 */
public class ValueList extends RowSource {
    private transient com.dorlafen.global.ExprList values;
    
	public ValueList(final com.dorlafen.global.ExprList values, final boolean clone, final int level) {
		super(clone, level);
		this.values = values;
	}
	public long getRowCount() {
		return this.values.size();
	}

	/**
	 * Boxes the value and appends it through setValue, including its copy step.
	 */
	public void setLong(final long value) {
		this.setValue(com.dorlafen.global.ValueUtil.valueOf(value));
	}
	public synchronized void setValue(final Object value) {
		// While forward, copy the backing list first; after that, writes go to the private copy
		// only.
		if (this.forward) {
			this.values = new com.dorlafen.global.ExprList(this.values);
			this.forward = false;
		}
		this.values.add(value);
	}
	/**
	 * Removes the element at index flags; the parameter is used as a position.
	 */
	public synchronized void setFlags(final int flags) {
		if (this.forward) {
			this.values = new com.dorlafen.global.ExprList(this.values);
			this.forward = false;
		}
		this.values.removeAt(flags);
	}
	/**
	 * Inserts at position i, shifting later elements, rather than replacing one.
	 */
	public synchronized void setObject(final int i, final Object object) {
		if (this.forward) {
			this.values = new com.dorlafen.global.ExprList(this.values);
			this.forward = false;
		}
		this.values.insert(i, object);
	}

	protected byte[] toBytes(final long rowid) {
		return RowKeyUtil.toBytes(this.values.getAt(rowid));
	}
	protected long getValueAt(final long index) {
		return RowKeyUtil.toLong(this.values.getAt(index));
	}
	
	public static final ValueList merge(final ValueList l1, final ValueList l2) throws SQLException {
		// Builds a new list from both lists' values, with clone false and l1's mode.
		return new ValueList(com.dorlafen.global.ExprList.concat(l1.values, l2.values), false, l1.mode);
	}
    protected synchronized void bind(final RowCollector rowKey) {
    	if (this.forward) {
    		this.values = new com.dorlafen.global.ExprList(this.values);
    		this.forward = false;
    	}
    	this.values.add(rowKey.getKey());
    }
	
	protected synchronized void copyFrom(final AbstractMetadataResult table) throws SQLException {
		if (this.forward) {
			this.values = new com.dorlafen.global.ExprList(this.values);
			this.forward = false;
		}
		this.values.add(table.getValueObject());
	}	
	protected Object[] fetchRow() throws SQLException {
		// Sorts a copy of the values together with is, which starts as 0 to n-1, and returns both
		// as {vs, is}.
		final Object[] vs = this.values.toArray();
		final int[] is = new int[vs.length];
		for (int i = 0; i < is.length; ++i)		is[i] = i;
		com.dorlafen.global.ArgumentUtil.sort(vs, is, 0, vs.length, null);
		return new Object[]{ vs, is };
	}
	protected int readRows(final Object[] data, final AbstractMetadataResult table) throws SQLException {
		final Object[] vs = (Object[]) data[0];
		final int[] is = (int[]) data[1];
		// A found position r is mapped through is back to a place in values. With values [30, 10,
		// 20], vs is [10, 20, 30] and is is [1, 2, 0], so searching 20 gives r = 1 and the result
		// 2. A negative r is returned unchanged.
		final int         r = com.dorlafen.global.ArgumentUtil.search(vs, 0, vs.length, table.getValueObject(), null);
		return r < 0 ? r : is[r]; 
	}
}

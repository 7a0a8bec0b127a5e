/*
 * A query state nested under a parent query. It keeps the parent, per-row buffers and expression
 * lists, and when the parent records a plan it attaches its own PlanRecorder as a child of the
 * parent's recorder. release clears these buffers after the superclass release.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.RefSet;

class ChildStatement extends QueryState {

	protected QueryState parent;

	protected RefSet columnTypes;

	protected Object[] rowValues;

	protected transient boolean[] nulls;

	protected ExprList dirty;

	protected transient Object[] row = null;

	protected ExprList cache3 = new ExprList();

	protected SubTable getFrame() {
	  // Null when the parent is not a SubTable, including when the connection-only constructor
	  // left parent unset.
	  return this.parent instanceof SubTable ? (SubTable) this.parent : null;
	}

	protected ChildStatement(QueryState parent) {
		// The connection comes from the parent, so parent must not be null.
		this(parent.connection);
		this.parent = parent;
		if (parent.handle != null) {

			this.handle = new PlanRecorder(this);
			parent.handle.addChild(handle);
		}
	}

	protected ChildStatement(PreparedStatementState connection) {
		super(connection);
	}

	protected void release(int index) {
		super.release(index);
		this.columnTypes = null;
		this.rowValues = null;
		this.nulls = null;
		this.dirty = null;
		this.row = null;
		this.cache3 = null;
	}
}

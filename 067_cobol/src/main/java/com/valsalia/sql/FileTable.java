package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A table opened on a file for one user. Its state, the shared table of the file, sits in the
 * state holder; closing gives it back to the cache.
 */
public abstract class FileTable implements TableCursor {
	/** The shared table that a table handle reads, and the descriptor of its rows. */
	public static class StateHolder {
		private AbstractTable state;
		private Object descriptor;

		public AbstractTable getState() {
			return state;
		}

		public void setState(AbstractTable state) {
			this.state = state;
		}

		public Object getDescriptor() {
			return descriptor;
		}

		public void setDescriptor(Object descriptor) {
			this.descriptor = descriptor;
		}
	}

	protected final FileSheet context;
	protected final String tableName;
	protected final StateHolder stateHolder = new StateHolder();
	/** The current row's values, one per column. */
	protected Object[] values;
	protected AbstractTable.RowCursor cursor;
	/** Whether closing this table ends its context too. */
	protected boolean ownsContext = true;

	protected FileTable(FileSheet context, String tableName) {
		this.context = context;
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/** Whether the table's rows vary in length. */
	protected abstract boolean isRelative() throws SQLException;

	public abstract boolean hasNext() throws SQLException;

	/** The index keys of the table. */
	protected abstract ObjectList fetchRows(int opcode, boolean needGroups, String propertyArray) throws SQLException;

	public void close(int mode) throws SQLException {
		AbstractTable state = stateHolder.getState();
		stateHolder.setState(null);
		if (state != null)
			state.release(context.getType(), mode);
	}
}

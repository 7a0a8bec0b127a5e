package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.RemoteResultSet;
import com.valsalia.sql.common.AbstractResultSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Two result sets read one after the other, as in UNION ALL. */
public class UnionResultSet extends AbstractResultSet {

	protected RemoteResultSet first;

	protected RemoteResultSet second;

	public String getCharacterSet() {
		return first.getCharacterSet();
	}

	public UnionResultSet(RemoteResultSet file, RemoteResultSet second) {
		this.first = file;
		this.second = second;
		// Both parts are forced scroll-insensitive, because moveRelative positions them with
		// absolute().
		first.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		this.second.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		// Columns and columnDefs come from the first set only, so the second must share its layout.
		columns = first.getColumns();
		columnDefs = file.getColumnDefs();
		position = -1;
		columnMap = ColumnDef.buildIndex(columnDefs);
	}

	/**
	 * {@inheritDoc}
	 */
	public void close() throws SQLException {
		closed = true;
		try {
			if (first != null) {
				first.close();
				first = null;
			}
		} finally {
			if (second != null) {
				second.close();
				second = null;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount(boolean force) throws SQLException {
		// For example, 3 rows plus 4 rows report 7.
		return first.getRowCount(force) + second.getRowCount(force);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setPositionAfterLast() throws SQLException {
		// position equal to the count means after the last row.
		position = getRowCount(true);
		currentRow = null;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void resetPosition() throws SQLException {
		position = -1;
		currentRow = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		int val = 0, t = 0;
		try {
			switch (getType()) {
			// TYPE_SCROLL_SENSITIVE (1005) is written out as scroll-insensitive.
			case 1005:
				out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				out.writeInt(getType());
				break;
			}
			val = columnDefs.length;
			out.writeInt(val);
			for (t = 0; t < val; t++) {
				out.writeObject(columnDefs[t]);
			}
			out.writeObject(first);
			out.writeObject(second);
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The stored type must still be read to keep the stream aligned, even though it is
		// overridden next.
		setType(in.readInt());
		setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		int c = in.readInt();
		columnDefs = new ColumnDef[c];
		// After deserialization, columns and columnDefs share one array.
		columns = columnDefs;
		for (int t = 0; t < c; t++) {
			columnDefs[t] = (ColumnDef) in.readObject();
		}
		first = (RemoteResultSet) in.readObject();
		second = (RemoteResultSet) in.readObject();
		// 1000 is FETCH_FORWARD.
		fetchDirection = 1000;
		position = -1;
		columnMap = ColumnDef.buildIndex(columnDefs);
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean moveRelative(int val) throws SQLException {
		checkOpen();
		position += val;
		if (position >= 0 && position < getRowCount(true)) {
			// The union index maps onto each part's 1-based position. For example, if the first
			// part has 3 rows, position 4 reads second.absolute(2).
			if (position < first.getRowCount(true)) {
				first.absolute(position + 1);
				currentRow = first.getCurrentRow();
			} else {
				second.absolute(position + 1 - first.getRowCount(true));
				currentRow = second.getCurrentRow();
			}
			return true;
		} else {
			// Out-of-range moves clamp to before-first (-1) or after-last (count).
			if (position < 0)
				resetPosition();
			else
				setPositionAfterLast();
			return false;
		}
	}
}

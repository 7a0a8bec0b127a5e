/*
 * Presents two result sets as one, with all rows of the first followed by all rows of the second,
 * using the first set's column descriptors. A single 0-based absoluteRow tracks the position over
 * both, where -1 means before the first row and the total count means after the last. moveBy maps
 * that position onto absolute() calls on the underlying set that holds the row. Serialization
 * writes the descriptors and both nested sets, and reading rebuilds the index map and resets the
 * position.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ResultSetBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 *  Merged resultset on two resultsets
 */

public class CombinedResultSet extends ResultSetBase {

	public String getName() {
		return first.getName();
	}

	/**
	 * 合并的两个结果集
	 */
	protected com.valsalia.sql.common.AbstractResultSet first;
	protected com.valsalia.sql.common.AbstractResultSet second;

	
	/**
	 * 合并这两个结果集
	 * @param res1 第一个结果集
	 * @param res2 第二个结果集
	 */
	public CombinedResultSet(com.valsalia.sql.common.AbstractResultSet res1, com.valsalia.sql.common.AbstractResultSet res2) {
		first = res1;
		second = res2;
		// Both sets are switched to scroll-insensitive because moveBy positions them with
		// absolute().
		first.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		second.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		// Only the first set supplies column metadata, and the second set's columns are not
		// consulted.
		displayColumns = res1.getDisplayColumns();
		descriptors = res1.getColumns();
		absoluteRow = -1;
		columnIndexMap = ColumnDescriptor.buildIndexMap(descriptors);
	}

	public void close() throws SQLException {
		// Fields are nulled after closing, so a repeated close does not close the nested sets
		// again.
		closed = true;
		if (first != null) {
			first.close();
			first = null;
		}
		if (second != null) {
			second.close();
			second = null;
		}
	}

	public int countRows(boolean accurate) throws SQLException {
		// The total is the sum of both parts, so first 3 and second 2 give 5, with valid positions
		// 0..4.
		return first.countRows(accurate) + second.countRows(accurate);
	}

	protected void moveToEnd() throws SQLException {
		// Setting absoluteRow to the full count places it one past the last row.
		absoluteRow = countRows(true);
		currentValues = null;
	}

	protected void moveToBeforeFirst() throws SQLException {
		absoluteRow = -1;
		currentValues = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			// A scroll-sensitive type is stored as scroll-insensitive, and readObject forces that
			// type anyway.
			switch (getType()) {
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				out.writeInt(getType());
			}

			int _length = descriptors.length;
			out.writeInt(_length);
			for (int i = 0; i < _length; ++i) {
				out.writeObject(descriptors[i]);
			}

			out.writeObject(first);
			out.writeObject(second);

		} catch (SQLException _ex) {
			throw new IOException(_ex.getMessage());
		}

	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		setResultSetType(in.readInt());
		// Overrides the type just read, so a restored set is always scroll-insensitive.
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		int _length = in.readInt();
		descriptors = new ColumnDescriptor[_length];
		// The display columns share the same array as the descriptors.
		displayColumns = descriptors;
		for (int i = 0; i < _length; ++i) {
			descriptors[i] = (ColumnDescriptor) in.readObject();
		}

		first = (com.valsalia.sql.common.AbstractResultSet) in.readObject();
		second = (com.valsalia.sql.common.AbstractResultSet) in.readObject();
		fetchDirection = ResultSet.FETCH_FORWARD;
		absoluteRow = -1;
		columnIndexMap = ColumnDescriptor.buildIndexMap(descriptors);
	}

	protected boolean moveBy(int offset) throws SQLException {
		checkOpen();

		// absoluteRow is 0-based across both sets, while absolute() is 1-based. With 3 rows in first,
		// absoluteRow 4 maps to second.absolute(2).
		absoluteRow = absoluteRow + offset;

		// With 3 rows in first and 2 in second, positions 0..4 are valid, and -1 or 5 fall to the
		// before-first or after-end state.
		if ((absoluteRow >= 0) && (absoluteRow < countRows(true))) {
			// rows of the first result set come before those of the second
			if (absoluteRow < first.countRows(true)) {
				first.absolute(absoluteRow + 1);
				currentValues = first.getCurrentRow();
			} else {
				second.absolute(absoluteRow + 1 - first.countRows(true));
				currentValues = second.getCurrentRow();
			}

			return true;

		} else {
			// A negative position lands before the first row, and any other out-of-range position
			// lands after the end.
			if (absoluteRow < 0) {
				moveToBeforeFirst();
			} else {
				moveToEnd();
			}

			return false;
		}
	}
}

/*
 * Keeps row keys in an ObjectList and copies the list once, before the first synchronized write,
 * while readOnly is set. nextRow turns the list into a sorted array paired with each entry's
 * original position. writeRow binary-searches that array for a cursor's snapshot to recover the
 * position. merge builds a new writer from the intersection of two lists.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;

/**
 * Row writer backed by an ObjectList that may be readOnly. The synchronized mutators copy the list
 * once before their first write.
 */
public class ListRowWriter extends RowWriter {
	/**
	 * May be shared with other holders while readOnly is true, which is why the synchronized
	 * mutators replace it with their own copy first.
	 */
	private transient ObjectList list;

	public ListRowWriter(ObjectList list, boolean primaryIndex, int fetchFlags) {
		super(primaryIndex, fetchFlags);
		this.list = list;
	}

	public long getCount() {
		return list.size();
	}

	public void setKey(long information) {
		setKeyObject(ValueConverter.newLong(information));
	}

	/*----------------------OBJECT-LIST OPERATION INTERFACE------------------------*/
	public synchronized void setKeyObject(Object result) {
		if (readOnly) {// 复制出来专用,因为有可能其它地方也在使用
			list = new ObjectList(list);
			readOnly = false;
		}
		list.add(result);
	}

	public synchronized void setFetchDirection(int dir) {
		if (readOnly) {// 复制出来专用,因为有可能其它地方也在使用
			list = new ObjectList(list);
			readOnly = false;
		}
		// The argument is used as a capacity for the list, not as a direction.
		list.ensureCapacity(dir);
	}

	public synchronized void updateAt(int ranking, Object result) {
		if (readOnly) {// 复制出来专用,因为有可能其它地方也在使用
			list = new ObjectList(list);
			readOnly = false;
		}
		list.setAt(ranking, result);
	}

	/*----------------------OBJECT-LIST OPERATION INTERFACE------------------------*/
	protected byte[] getBytesAt(long pre_idx) {
		return NumericBytes.objectToBytes(list.getAt(pre_idx));
	}

	protected long getLongAt(long rowno) {
		return NumericBytes.toLong(list.getAt(rowno));
	}

	/**
	 * The merged writer never starts readOnly and takes Caller.direction as its fetch flags.
	 */
	public final static ListRowWriter merge(ListRowWriter Caller, ListRowWriter arrayJLong) throws SQLException {
		// The merged writer never starts readOnly and takes Caller.direction as its fetch flags.
		return new ListRowWriter(ObjectList.intersection(Caller.list, arrayJLong.list), false, Caller.direction);
	}

	/*---------------------------------BYTE RECORD OPERATION INTERFACE-----------------------------------*/
	protected void bind(AbstractDataSource value) {
		list.add(value.getBytes());
	}

	protected void setFrom(AbstractMetaDataSet key) throws SQLException {
		list.add(key.getSnapshot());
	}

	/*---------------------------------BYTE RECORD OPERATION INTERFACE-----------------------------------*/
	protected Object[] nextRow() throws SQLException {
		// Each entry's original position is recorded before sorting. The index array is passed to
		// the sort along with the values, and writeRow reads it by sorted position. For example, a
		// list [c, a, b] would pair sorted [a, b, c] with positions [1, 2, 0].
		Object dataTypes[] = list.toArray();
		int stripesContainingRecordsIndicators[] = new int[dataTypes.length];
		for (int i = 0; i < stripesContainingRecordsIndicators.length; i++) {
			stripesContainingRecordsIndicators[i] = i;
		}
		ArrayUtil.sort(dataTypes, stripesContainingRecordsIndicators, 0, dataTypes.length, null);
		return new Object[] { dataTypes, stripesContainingRecordsIndicators };
	}

	protected int writeRow(Object context[], AbstractMetaDataSet cursor) throws SQLException {
		Object recordBytes[] = (Object[]) context[0];
		int stripesContainingRecordsIndicators[] = (int[]) context[1];

		int position = ArrayUtil.binarySearch(recordBytes, 0, recordBytes.length, cursor.getSnapshot(), null);
		// A hit returns the entry's original list position. A miss returns binarySearch's negative
		// result unchanged, so callers can tell a missing row by its sign.
		return (position >= 0 ? stripesContainingRecordsIndicators[position] : position);
	}

}

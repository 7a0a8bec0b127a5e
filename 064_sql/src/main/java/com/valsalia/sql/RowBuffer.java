package com.valsalia.sql;

/**
 * Rows read from a table: as record bytes (records, or buffer with lengths), as values (rows), and
 * the values of their columns decoded so far. cursor is the current row among count rows.
 */
public class RowBuffer extends Callback {
	public int cursor;
	public int count;
	/** 1 when rows are read forward, -1 backward. */
	public int direction = 1;
	/** Record bytes, one array a row. */
	public byte[][] records;
	/** Keys of the rows (record pointers). */
	public byte[][] rowKeys;
	/** Record bytes of every row back to back, recordLength apart, and each one's length. */
	public byte[] buffer;
	public int recordLength;
	public int[] lengths;
	/** Rows as their column values. */
	public Object[][] rows;
	/** Column values decoded so far, and which ones. */
	public Object[][] values;
	public boolean[][] decoded;
	/** State of each row: 0 unread, 1 read. */
	public int[] states;
	/** Rows are read without taking locks. */
	public boolean noLock;

	public RowBuffer(int capacity, int columnCount, int recordLength) {
		super(capacity, columnCount);
		this.recordLength = recordLength;
		records = new byte[capacity][recordLength];
		rowKeys = new byte[capacity][];
		buffer = new byte[capacity * recordLength];
		lengths = new int[capacity];
		rows = new Object[capacity][];
		values = new Object[capacity][columnCount];
		decoded = new boolean[capacity][columnCount];
		states = new int[capacity];
	}

	public RowBuffer(int capacity, int columnCount) {
		this(capacity, columnCount, 0);
	}

	/** Gets ready to read rows into slots from first on. */
	public void prepare(int first, int flags) {
		for (int i = first; i < capacity; i++) {
			states[i] = 0;
			java.util.Arrays.fill(decoded[i], false);
			java.util.Arrays.fill(values[i], null);
		}
	}

	public void setState(int row, int state) {
		states[row] = state;
		java.util.Arrays.fill(decoded[row], false);
	}

	public void clear() {
		cursor = 0;
		count = 0;
		prepare(0, 0);
	}

	/** Number of the row in slot i; 0 when the buffer doesn't number its rows. */
	public int recordNumberAt(int i) {
		return 0;
	}

	/** Takes the rows of another buffer of the same size. */
	public void copyFrom(RowBuffer other) {
		cursor = other.cursor;
		count = other.count;
		direction = other.direction;
		for (int i = 0; i < capacity && i < other.capacity; i++) {
			if (records[i].length == other.records[i].length) {
				System.arraycopy(other.records[i], 0, records[i], 0, records[i].length);
			}
			rowKeys[i] = other.rowKeys[i];
			rows[i] = other.rows[i];
			lengths[i] = other.lengths[i];
			states[i] = other.states[i];
			System.arraycopy(other.values[i], 0, values[i], 0, Math.min(values[i].length, other.values[i].length));
			System.arraycopy(other.decoded[i], 0, decoded[i], 0, Math.min(decoded[i].length, other.decoded[i].length));
		}
		System.arraycopy(other.buffer, 0, buffer, 0, Math.min(buffer.length, other.buffer.length));
	}
}

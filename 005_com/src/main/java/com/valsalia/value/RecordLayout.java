package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;

/**
 * Lays out a group of columns, with an optional null bitmap, in one byte[]
 * record.
 */
public class RecordLayout {

	// references to real members
	private Aggregate[] columns;
	/**
	 * Parallel arrays indexed like columns: SQL type, byte offset within the record, and byte
	 * length.
	 */
	private int[] types = null;
	private int[] offsets = null;
	private int[] lengths = null;

	public int totalLength;

	public Aggregate nullBitmap = null;

	public int[][] masks;

	// //
	// ** constructor
	// //

	public RecordLayout(ObjectList input, Object[] nullColumns, Object[] colNames, int indexMode)
			throws SQLException {
		// Only members that occupy bytes go into columns. Type-10 members share bits of the null
		// bitmap instead.
		super();

		// columns that occupy space in the record
		ObjectList reals = new ObjectList(5);

		// null bitmap
		if (nullColumns != null) {
			// The bitmap is placed first, one bit per nullable column rounded up to whole bytes.
			// For example, 10 nullable columns give (10 + 7) / 8 = 2 bytes.
			nullBitmap = new Aggregate(-1, false, new Integer((nullColumns.length + 7) / 8));
			reals.add(nullBitmap);
			
			// bit mask of every column
			ObjectList list = new ObjectList(colNames.length);
			for (int i = 0; i < colNames.length; i++) {

				int d = ArrayUtil.indexOf(nullColumns, colNames[i]);
				// not NULL column
				if (d < 0)
					d = 0;
				else {
					// The first nullable column gets the highest bit. With 3 nullable columns,
					// entry 0 gets mask 4 and entry 2 gets mask 1.
					d = nullColumns.length - 1 - d;
					d = 1 << d;
				}

				// Each masks entry is {column index, bit mask}. A mask of 0 marks a column that
				// cannot be NULL.
				list.add(new int[] { i, d });
			}

			// translate
			masks = new int[list.size()][];
			for (int i = 0; i < masks.length; i++) {
				masks[i] = (int[]) list.get(i);
			}
		}
		
		for (int i = 0; i < input.size(); i++) {
			Aggregate m2 = (Aggregate) input.get(i);

			switch (m2.getType()) {
			// these take a bit of the null bitmap instead of their own space
			case 10:
				
				// Without nullColumns, type-10 members receive no state and take no space.
				if (nullColumns != null) {
					Object tag = m2.getArgument();
					int pos = ArrayUtil.indexOf(nullColumns, tag);
					
					// NULL column: its bit in the bitmap
					if (pos >= 0) {
						pos = nullColumns.length - 1 - pos;
						m2.setState(new Object[] { new Integer(1 << pos),
								nullBitmap });
					} else {
						// no bit
						m2.setState(new Object[] { new Integer(0), nullBitmap });
					}
				}
				break;

			default:
				reals.add(m2);
				break;
			}
		}

		// convert
		columns = new Aggregate[reals.size()];
		reals.setElements(columns);
		
		types = new int[columns.length];
		offsets = new int[columns.length];
		lengths = new int[columns.length];

		// determine address everyone in the cache
		// record's group may contain some null columns.
		for (int i = 0; i < columns.length; i++) {
			// Columns are packed back to back in list order, with the bitmap (if any) at offset 0.
			// Lengths 2, 4, 8 give offsets 0, 2, 6 and totalLength 14.
			types[i] = columns[i].count();

			// save initial address
			offsets[i] = totalLength;

			// record new address.
			lengths[i] = columns[i].resolve(types[i],
					indexMode);
			totalLength += lengths[i];
		}
	}

	/**
	 * The buffer must hold at least off + totalLength bytes.
	 */
	public void writeTo(byte[] buffer, int off, StorageConfig parser)
			throws SQLException {
		for (int i = 0, n = columns.length; i < n; i++) {
			Aggregate.writePartial(columns[i], types[i], buffer, off + offsets[i],
					lengths[i], parser);
		}
	}

	public void clear() {
		for (int i = 0; i < columns.length; i++)
			columns[i].reset();
	}

	/**
	 * set data
	 */
	protected void decodeCharset(byte[] buffer, int row, int index, String acqID)
			throws SQLException {
		// row is the record's starting byte offset in buffer, not a row number.
		for (int n = 0; n < columns.length; n++)
			columns[n].mergeFrom(types[n], buffer, row + offsets[n], lengths[n],
					index, acqID);
	}

	/**
	 * get data without encoding
	 */
	protected void decode(byte[] buffer, int row, int index)
			throws SQLException {
		for (int n = 0; n < columns.length; n++)
			columns[n].checkpoint(types[n], buffer, row + offsets[n],
					lengths[n], index);
	}

	protected void decodeToSink(byte[] buffer, int row, int index, String acqID,
			StorageConfig table) throws SQLException {
		for (int n = 0; n < columns.length; n++)
			columns[n].flush(types[n], buffer,
					row + offsets[n], lengths[n], index, acqID, table);
	}

	/**
	 * set data
	 */
	protected void decodeWithEncoding(byte[] buffer, int row, int index,
			String acqID) throws SQLException {
		for (int n = 0; n < columns.length; n++)
			columns[n].restore(types[n], buffer, row + offsets[n],
					lengths[n], acqID);
	}


}

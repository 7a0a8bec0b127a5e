/*
 * Computes the fixed byte layout of one aggregated group record from a list of AggregateFunction
 * parts, giving each stored part a type, a start offset and a length, with totalLength as their
 * sum. When flag columns are given, a leading null-mask part with one bit per flag column is
 * reserved, every grouping column gets a bit mask, and type-10 functions take no bytes but receive
 * a state pointing at their bit and at the mask part. writeTo, reset and the decodeAll variants
 * then walk the stored parts in the same order, each one reading or writing its own slot at the
 * record offset plus its start.
 */
package com.valsalia.aggregate;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

public class RecordLayout {

	/**
	 * Stored parts in record order; types, starts and lengths are parallel arrays indexed the same
	 * way.
	 */
	private AggregateFunction[] parts;
	private int[] types = null;
	private int[] starts = null;
	private int[] lengths = null;
	public int totalLength;
    /**
     * Stays null when no flag columns are given; otherwise it is the first stored part and so sits
     * at offset 0.
     */
    public AggregateFunction nullMask=null;
	/**
	 * One {columnIndex, mask} pair per grouping column, set only when flag columns are given.
	 */
	public int[][] bitMasks;

	public RecordLayout(ObjectArrayList functions, Object[] flagColumns, Object[] columns, int rowID) throws SQLException {

        ObjectArrayList list = new ObjectArrayList(5);
        if (flagColumns != null) {
        	//预留位图
            nullMask = new AggregateFunction(-1, false,
                                       new Integer((flagColumns.length + 7) / 8));
            // The size argument is (n + 7) / 8 bytes, one bit per flag column rounded up to whole
            // bytes; for example 10 flag columns need 2 bytes.
            list.add(nullMask);

            ObjectArrayList grouping2 = new ObjectArrayList(columns.length);

            // bit of each column in the flag bitmap, highest bit first
            for (int i = 0; i < columns.length; i++) {
                // Example with flagColumns {a, b, c}: column a gets 1 << 2 = 4, b gets 1 << 1 = 2,
                // c gets 1, and a column that is not a flag column gets 0.
                int indexOf = ArrayUtil.indexOf(flagColumns, columns[i]);
                grouping2.add(new int[] {i
                                      , (indexOf < 0)
                                      ? 0 : 1 << (flagColumns.length - 1 - indexOf)
                                      });
            }

            this.bitMasks = new int[grouping2.getSize()][];

            for (int i = 0; i < this.bitMasks.length; i++) {
                this.bitMasks[i] = (int[]) grouping2.getElement(i);
            }
        }

        for (int i = 0; i < functions.getSize(); i++) {
            AggregateFunction func = (AggregateFunction) functions.getElement(i);

            // Type-10 functions are never added to the stored list, so they occupy no bytes in the
            // record whether or not flag columns exist.
            switch (func.getType()) {

                case 10 :

                    if (flagColumns != null) {
                        int indexOf = ArrayUtil.indexOf(flagColumns, func.getValue());

                        // The state pairs the function's bit in the mask with the null-mask part
                        // that holds that bit.
                        func.setState(new Object[] {new Integer((indexOf < 0)
                                ? 0
                                : 1 << (flagColumns.length - 1 - indexOf)), nullMask});
                    }
                    break;
                default: {
                    list.add(func);
                }
            }
        }

        this.parts = new AggregateFunction[list.getSize()];

        list.copyInto(this.parts);

        this.types = new int[this.parts.length];
        this.starts = new int[this.parts.length];
        this.lengths = new int[this.parts.length];
        // Offsets accumulate in list order; example lengths 2, 8 and 4 give starts 0, 2 and 10 and
        // a totalLength of 14.
        for (int i = 0; i < this.parts.length; i++) {
            this.types[i] = this.parts[i].getSqlType();
            this.starts[i] = this.totalLength;
            // The byte length of each slot is the part's own size estimate for the given row, so
            // the layout is fixed once constructed.
            this.lengths[i] = this.parts[i].evaluateCode(rowID);
            this.totalLength += this.lengths[i];
        }
    }

    /**
     * dest must have room for totalLength bytes from offset; each part writes only inside its own
     * slot.
     */
    public void writeTo(byte[] dest, int offset, StorageConfig destAttribute) throws
            SQLException {

        for (int i = 0; i < this.parts.length; i++) {
            AggregateFunction.writeState(this.parts[i], this.types[i], dest,
                                           offset + this.starts[i],
                                           this.lengths[i],destAttribute);
        }
    }

    public void reset() {

        for (int i = 0; i < this.parts.length; i++) {
            parts[i].reset();
        }
    }

    /**
     * The decode variants differ only in the AggregateFunction method they call per slot:
     * readState takes a group number and time zone, rollState has no time zone, storeState adds a
     * destination dialect, and loadState has no group number.
     */
    protected void decodeAll(byte[] src, int srcOffset, int groupNo, String timeZone) throws
            SQLException {
        for (int i = 0; i < parts.length; i++) {

            parts[i].readState(types[i], src, srcOffset + starts[i],
                                         lengths[i], groupNo, timeZone);
        }
    }
    
    protected void decodeAllFixed(byte[] src, int srcOffset, int groupNo) throws
            SQLException {
        for (int i = 0; i < parts.length; i++) {

            parts[i].rollState(types[i], src, srcOffset + starts[i],
                                         lengths[i], groupNo);
        }
    }
    
	protected void decodeAllTo(byte[] src, int srcOffset, int groupNo, String timeZone, StorageConfig destDialect) throws
	        SQLException {
	    for (int i = 0; i < parts.length; i++) {
	        parts[i].storeState(types[i], src, srcOffset + starts[i],
	                                     lengths[i], groupNo, timeZone, destDialect);
	    }
	}

    protected void decodeAllSimple(byte[] src, int srcOffset, int groupNo, String timeZone) throws
	        SQLException {
	        for (int i = 0; i < parts.length; i++) {
	            parts[i].loadState(types[i], src, srcOffset + starts[i],
	                                         lengths[i], timeZone);
	        }
	}
}

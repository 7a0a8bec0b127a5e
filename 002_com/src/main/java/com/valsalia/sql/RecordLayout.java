/*
 * Computes a key record layout from sample values: a type, fixed slot length and offset per chosen
 * column, groupings of columns by value index, and one buffer sized for data, extra reference
 * bytes and an optional projection width. The constructor does all the work; the value and
 * null-flag arrays are held by reference, not copied, and clear drops the references.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.ProjectionHandler;
import com.valsalia.collect.IntList;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Record buffer layout: an optional leading byte, one slot per column,
 * optional bit flags for all values, then the extra and projection bytes.
 */
class RecordLayout {
  protected Object[] values = null;
  protected boolean[] nullFlags = null;
  protected int[] columnIndex = null;
  protected int[][] groups = (int[][]) null;
  protected int[] types = null;
  protected boolean[] truncated = null;
  protected int[] offsets = null;
  protected int[] lengths = null;
  protected byte[] buffer = null;
  protected int dataLength;
  protected int extraLength;
  protected ProjectionHandler format;

  protected RecordLayout(int[] valueIndex,
                         Object[] values,
                         boolean[] nullFlags,
                         int[] columnHint,
                         int[] columns,
                         int refCount,
                         ProjectionHandler format,
                         Boolean isDeleted,
                         boolean align,
                         int padder) throws SQLException {
    this.values = values;
    this.nullFlags = nullFlags;
    this.extraLength = refCount;
    this.format = format;
    this.columnIndex = columns;
    // groups[j] lists positions in columns whose hint equals valueIndex[j]; each column joins only
    // its first match and unmatched columns join none, e.g. valueIndex {5,7} and hints 7,5,7 give
    // {{1},{0,2}}.
    IntList[] lists = IntList.
        createArray(
        valueIndex.length, columns.length);
    int i, j;
    for (i = 0; i < columns.length; i++) {
      for (j = 0; j < valueIndex.length; j++) {
        if (columnHint[columns[i]] == valueIndex[j]) {
          lists[j].add(i);
          break;
        }
      }
    }
    groups = IntList.toArrays(lists);
    types = new int[columns.length];
    this.truncated = new boolean[this.types.length];
    offsets = new int[columns.length];
    lengths = new int[columns.length];

    this.dataLength = 0;
    if (align) {
      // The optional leading byte shifts every slot, so the first column then starts at offset 1.
      dataLength++;
    }
    for (i = 0; i < columns.length; i++) {
      types[i] = SqlTypes.getSqlType(values[columns[i]]);
      lengths[i] = ExprUtil.keyLength(types[i],
          values[columns[i]],
          padder);
      // ARRAY slots may exceed 64 bytes; any other slot over 64 bytes, or of negative length, is
      // marked truncated and given 20 bytes, e.g. lengths 8 and 100 give offsets 0 and 8 and a
      // data length of 28.
      if (lengths[i] > 64 && types[i] != Types.ARRAY ||
          lengths[i] < 0) {
        truncated[i] = true;
        // oversized or unknown length: use a fixed slot size
        lengths[i] = 20;
      }
      offsets[i] = this.dataLength;
      this.dataLength += lengths[i];
    }
    if (isDeleted != null) {
      // One flag bit per value, counting all values, not only the chosen columns: e.g. 10 values
      // add 2 bytes.
      this.dataLength += (values.length + 7) / 8;
    }

    this.buffer = new byte[this.dataLength + this.extraLength +
        (format == null ? 0 : format.width)];
  }

  protected void finalize() {
    clear();
  }

  protected void clear() {
    // Nulls the held arrays and buffer, so the layout cannot be used afterwards; finalize calls it
    // as well.
    this.values = null;
    this.nullFlags = null;
    this.columnIndex = null;
    this.groups = (int[][]) null;
    this.types = null;
    this.offsets = null;
    this.lengths = null;
    this.buffer = null;
  }

}

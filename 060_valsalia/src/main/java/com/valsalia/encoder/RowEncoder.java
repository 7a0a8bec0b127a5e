/*
 * Lays out a fixed-width byte row for a set of aggregate columns and moves their states between
 * those columns and byte buffers. The constructor sorts the incoming columns: plain ones get a
 * slot in the row, types 2, 5 and 6 become look-up columns computed from type 4 helper columns,
 * and type 10 columns are bound to a bit of the null-mask column instead of getting a slot.
 * Offsets and lengths are fixed once, so every read and write method walks the same columns array
 * at offset plus each column's own offset.
 */
package com.valsalia.encoder;

import com.valsalia.global.ValueConverter;
import com.valsalia.global.RecordList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.Column;

import java.sql.SQLException;

public class RowEncoder {
  /**
   * Only columns that own bytes in the row; index-aligned with columnIds, offsets and lengths.
   */
  private AggregateFunction[] columns; //aggregate functions
  private int[] columnIds = null; //column ids
  private int[] offsets = null; //offset of each column within the row
  private int[] lengths = null; //length of each column
  private AggregateFunction[] lookupColumns; //temporary aggregate columns for look-up column
  private BinaryOperation[] lookupOperations; //temporary operations to compute look-up columns
  public int totalLength; //length of the encoded row
  public AggregateFunction nullMask = null; //mask column
  /**
   * One pair per groupsless entry: its position and its bit in the null mask, or 0 when its name
   * is not in columnNames.
   */
  public int[][] bitmasks; //mask numbers

  public RowEncoder(RecordList t,
                   Object[] columnNames, Object[] groupsless,
                   int precision) throws SQLException {
    RecordList columns = new RecordList(5);
    RecordList temp = new RecordList(5);
    if (columnNames != null) {
      // One bit per column name, rounded up to whole bytes: 10 names give (10 + 7) / 8 = 2. Added
      // first, the mask always gets offset 0.
      this.nullMask = new AggregateFunction(-1,
                                            false, new Integer( (columnNames.length + 7) / 8));
      columns.add(this.nullMask);
      // groupsless is read whenever columnNames is given, so it must then be non-null.
      RecordList bitmasks0 = new RecordList(groupsless.length);
      for (int i = 0; i < groupsless.length; i++) {
        int index = ArrayUtil.indexOf(columnNames, groupsless[i]);
        // Bits count from the high end: with 3 names, index 0 gets 1 << 2 = 4 and index 2 gets 1.
        bitmasks0.add(new int[] {
                    i, index < 0 ? 0 :
                    1 << (columnNames.length - 1 - index)});
      }
      this.bitmasks = new int[bitmasks0.size()][];
      for (int i = 0; i < this.bitmasks.length; i++) {
        this.bitmasks[i] = (int[]) bitmasks0.get(i);
      }
    }
    for (int i = 0; i < t.size(); i++) {
      AggregateFunction col = (AggregateFunction) t.get(i);
      switch (col.getType()) {
        // Look-up columns get no slot; their results are computed later from helper columns.
        case 2:
        case 5:
        case 6:
          temp.add(col);
          break;
        case 10:
          // A type 10 column gets no slot either; it is handed its mask bit and the mask column,
          // and left unchanged when there are no column names.
          if (columnNames != null) {
            int index = ArrayUtil.indexOf(columnNames, col.getValue());
            col.setValues(new Object[] {
                          new Integer(index < 0 ? 0 :
                                      1 << (columnNames.length - 1 -
                                            index)), this.nullMask});
          }
          break;
        default:
          columns.add(col);
      }
    }
    //compute the look-up columns
    if (temp.size() > 0) {
      this.lookupColumns = new AggregateFunction[temp.size()];
      this.lookupOperations = new BinaryOperation[this.lookupColumns.length];
      for (int i = 0; i < temp.size(); i++) {
        this.lookupColumns[i] = (AggregateFunction) temp.get(i);
        boolean distinct = this.lookupColumns[i].isDistinct(); //retrieve distinct
        Object value = this.lookupColumns[i].getValue(); //get the value
        switch (this.lookupColumns[i].getType()) {
          case 2: {
            // Helpers go through getOrCreateColumn, so a helper already present, such as the
            // shared one over value 1, occupies a single slot.
            AggregateFunction nn = getOrCreateColumn(columns, 4, distinct, value);
            AggregateFunction nx = getOrCreateColumn(columns, 4, distinct,
                ValueConverter.valueOf(1));
            this.lookupOperations[i] = new BinaryOperation(19, nn, nx);
          }
          break;
          case 5:
          case 6: {
            AggregateFunction nn = getOrCreateColumn(columns, 4, distinct, value);
            AggregateFunction nx = getOrCreateColumn(columns, 4, distinct,
                ValueConverter.valueOf(1));
            // Cases 5 and 6 also need a helper over value combined with itself by operation 15.
            AggregateFunction hh = getOrCreateColumn(columns, 4, distinct,
                new BinaryOperation(15, value, value));
            this.lookupOperations[i] = new BinaryOperation(19,
                new Function(23,
                             new Object[] {new BinaryOperation(18, hh, nn)}),
                nx);
          }
          break;
        }
      }
    }
    // Built only after all helpers were appended, so the layout includes them.
    this.columns = new AggregateFunction[columns.size()];
    columns.copyInto(this.columns);
    this.columnIds = new int[this.columns.length];
    this.offsets = new int[this.columns.length];
    this.lengths = new int[this.columns.length];
    // Slots are packed back to back in list order: lengths 1, 8 and 4 give offsets 0, 1 and 9 and
    // a totalLength of 13.
    for (int i = 0; i < this.columns.length; i++) {
      this.columnIds[i] = this.columns[i].getSqlType();
      this.offsets[i] = this.totalLength;
      this.lengths[i] = this.columns[i].getPrecision(precision);
      this.totalLength += this.lengths[i];
    }
  }

  /**
   * Returns the column in t that indexOf matches to a new one with this type, flag and value, or
   * appends the new one; callers must keep the returned object, since it may be the existing
   * column.
   */
  private static final AggregateFunction getOrCreateColumn
      (RecordList t, int type, boolean bool, Object value) {
    AggregateFunction column = new AggregateFunction(type, bool, value);
    int index = t.indexOf(column);
    if (index >= 0) {
      column = (AggregateFunction) t.get(index);
    }
    else {
      t.add(column);
    }
    return column;
  }

  /**
   * convert the group results and write to a byte buffer
   * @param buf byte[]
   * @param offset int
   * @param columnType int
   * @param encoding String
   */
  public void writeRow(byte[] buf, int offset, int columnType, String encoding) throws SQLException {
    // Each column writes its result into its own slot, starting at offset plus its fixed offset.
    for (int i = 0; i < this.columns.length; i++) {
      AggregateFunction.writeResult(this.columns[i],
                                   this.columnIds[i],
                                   buf, offset + this.offsets[i],
                                   this.lengths[i], columnType, encoding);
    }
  }

  /**
   * reset the group results
   */
  public void resetColumns() {
    // Clears every slotted column, helpers included; look-up columns are not in this array.
    for (int i = 0; i < this.columns.length; i++) {
      this.columns[i].reset();
    }
  }

  /**
   * read aggregate states from a byte buffer
   * @param buf byte[]
   * @param offset int
   * @param columnType int
   */
  protected void encodeRow(byte[] buf, int offset, int columnType, String encoding) throws SQLException {
    for (int i = 0; i < this.columns.length; i++) {
      AggregateFunction column = this.columns[i];
      // Each column reads its state back from its own slot, the inverse of the layout used by the
      // writers.
      column.readState(columnIds[i], buf, this.offsets[i] + offset, this.lengths[i], columnType, encoding);
    }
  }

  /**
   * compute column values and write them to a byte buffer
   * @param buf byte[]
   * @param offset int
   * @param columnType int
   */
  protected void writeConverted(byte[] buf, int offset, int columnType, String encoding) throws SQLException {
    for (int i = 0; i < this.columns.length; i++) {
      // Columns that need a group are saved whole; the others are evaluated to a single value and
      // written.
      if ( (this.columns[i]).needsGroup()) {
        AggregateFunction.saveGroup(this.columns[i],
                                    buf, this.offsets[i] + offset,
                                    this.lengths[i], columnType, encoding);
      }
      else {
        Object key = this.columns[i].evaluate(columnType, encoding);
        //doubles of a column with type 3 or 2 are converted with the column's scale
        if (this.columns[i].getType() == 4 &&
            key instanceof Double &&
            this.columns[i].getValue() instanceof ColumnRef) {
          ColumnRef column = (ColumnRef) this.columns[i].getValue();
          if (column.getTarget() instanceof Column) {
            Column col = (Column) column.getTarget();
            if (col.getType() == 3 || col.getType() == 2) {
              key = ValueConverter.convert(key, col.getScale(), encoding);
            }
          }
        }
        ValueConverter.write(
            this.columnIds[i], key, buf, this.offsets[i] + offset,
            this.lengths[i], encoding);
      }
    }
  }

  /**
   * restore aggregate states from a byte buffer and compute the look-up columns
   * @param buf byte[]
   * @param offset int
   * @param columnType int
   */
  protected void writeAggregates(byte[] buf, int offset, int columnType, String encoding) throws SQLException {
    // States must be restored first, since the look-up operations read these columns.
    for (int i = 0; i < this.columns.length; i++) {
      this.columns[i].restoreState(this.columnIds[i],
                                  buf, offset + this.offsets[i],
                                  this.lengths[i], columnType, encoding);
    }
    // lookupColumns stays null when the constructor found no type 2, 5 or 6 column, so nothing is
    // computed then.
    if (this.lookupColumns != null) { //convert look-up columns
      for (int i = 0; i < this.lookupColumns.length; i++) {
        this.lookupColumns[i].setResult(
            this.lookupOperations[i].evaluate(columnType, encoding));
      }
    }
  }

}

/*
 * An int column backed by an IntList with copy-on-write: while `shared` is set, the first mutation
 * copies the list and clears the flag, so other holders of the old list never see the change. The
 * static helpers build new columns from set-style combinations, always with oldBehavior false and
 * the first argument's fixedLength. Rows arrive singly through addValue, addFromBytes or
 * applyEvent, or in bulk from a RowSource stream.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntList;

import java.sql.SQLException;

public class IntListColumn extends ColumnVector {
  protected transient IntList intList;

  public IntListColumn(IntList intList, boolean oldBehavior, int fixedLength) {
    super(oldBehavior,fixedLength);
    this.intList = intList;
  }

  public IntListColumn(BytesColumn v) {
    super(false, v.fixedLength);
    // Holds v's monitor across the whole copy so the size and the values are read under one lock.
    synchronized(v) {
      intList = new IntList(v.size());
      for (int i=0;i<v.size();i++)
        intList.add(v.valueAt(i));
    }
  }

  @Override
  public int size() {
    return intList.size();
  }

  @Override
  public void addFromBytes(byte[] obj) {
    addValue(ByteCodec.toInt(obj));
  }

  @Override
  public synchronized void addValue(int obj) {
    // Copy-on-write step: replace the shared list with a private copy before the first write.
    if (shared) {
      intList = new IntList(intList);
      shared = false;
    }
    intList.add(obj);
  }

  @Override
  public synchronized void removeValue(int obj) {
    if (shared) {
      intList = new IntList(intList);
      shared = false;
    }
    intList.remove(obj);
  }

  @Override
  public synchronized void setValueBytes(int position, byte[] newValue) {
    if (shared) {
      intList = new IntList(intList);
      shared = false;
    }
    intList.set(position, ByteCodec.toInt(newValue));
  }

  @Override
  protected int valueAt(int position) {
    return intList.get(position);
  }

  protected final static ValueAccessor union(IntListColumn a, IntListColumn b) {
    return new IntListColumn(IntList.merge(a.intList,b.intList), false, a.fixedLength);
  }

  protected final static ValueAccessor intersect(IntListColumn a, IntSetColumn b) {
    return new IntListColumn(intersectLists(a.intList,b.intSet.toList()), false, a.fixedLength);
  }

  /**
   * Nested scan costing a.size() times b.size(); keeps a's order and its duplicates, so a=[3,1,3]
   * and b=[3] give [3,3].
   */
  private static IntList intersectLists(IntList a, IntList b) {
    IntList result = new IntList(a.size());
    for (int i=0;i<a.size();i++) {
      int v = a.get(i);
      for (int j=0;j<b.size();j++) {
        if (b.get(j) == v) {
          result.add(v);
          break;
        }
      }
    }
    return result;
  }

  protected final static ValueAccessor combine(IntListColumn a, BitmapColumn b) {
    return new IntListColumn(BitmapOps.combine(a.intList, b.bitmap), false, a.fixedLength);
  }

  protected final static ValueAccessor combineReversed(BitmapColumn a, IntListColumn b) {
    return new IntListColumn(BitmapOps.combineReverse(a.bitmap, b.intList), false, a.fixedLength);
  }

  @Override
  protected void applyEvent(OperationBase event) {
    // An event is tried as an IntOperation first; if the cast or the add throws, it is handled as
    // a BytesOperation holding encoded bytes.
    try {
      addValue(((IntOperation)event).value);
    } catch (Exception ex) {
      addFromBytes(((BytesOperation)event).data);
    }
  }

  @Override
  protected void loadFromSource(RowSource data) throws SQLException {
    intList.readFrom(data.getStream());
  }

  @Override
  protected void clearAll() {
    intList.clear();
  }

  @Override
  protected int loadRange(int numRows, RowSource data) throws SQLException {
    // Reads at most numRows values into the list from offset 0 and returns whatever count readFrom
    // reports.
    return intList.readFrom(data.getStream(),0,numRows);
  }
}

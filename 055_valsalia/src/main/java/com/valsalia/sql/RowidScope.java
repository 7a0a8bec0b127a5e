/*
 * Builds rowid sources from integer range pairs, each row of an IntRowList being a low and high
 * bound. Lists with fewer than 5 rowids become a RecordNumberCursor of explicit values; larger
 * ones are wrapped as ranges in a RowidScope. calculateScope and calculateRange turn a comparison
 * type and its operands into ranges, and the intersect helpers combine a scope with another scope
 * or a bitmap.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Rowid list stored as integer ranges.
 */
public class RowidScope extends ChunkedSource {
/**
 * Shared scratch arrays; each caller holds the array's lock while filling it and while
 * calculateScopeArray reads it, so concurrent calls cannot overwrite each other's operands.
 */
private static final int[] singleArg = new int[1];
private static final int[] pairArgs = new int[2];
protected RowIdSet rangeList;
public static final ChunkedSource createRowidList(String name, com.valsalia.bytes.IntRowList rowids) {
  rowids.filterRows(new int[]{0}, new boolean[]{false});
  int count = 0;
  // Pairs whose low exceeds their high add nothing; pairs [3,5] and [9,9] give count 3+1=4.
  for (int i = 0; i < rowids.getPosition(); i++) {
    if(rowids.getRow(i)[0]<=rowids.getRow(i)[1])
    count+= rowids.getRow(i)[1] - rowids.getRow(i)[0]+1;
  }
  // With the example count of 4, the pairs are expanded to the explicit list 3, 4, 5, 9; an
  // inverted pair makes the inner loop run zero times.
  if (count < 5) {
    com.valsalia.global.IntList list = new com.valsalia.global.IntList(count);
    if (count > 0) {
      for (int i = 0; i < rowids.getPosition(); i++) {
        for (int j = rowids.getRow(i)[0]; j <= rowids.getRow(i)[1]; j++) {
          list.add(j);
        }
      }
    }
    return new RecordNumberCursor(name, list, 0);
  }
  return new RowidScope(name, new RowIdSet(rowids,count), 80);
}
public static final com.valsalia.bytes.IntRowList calculateScope(int low, int high, int type, int value) throws SQLException {
  synchronized (singleArg) {
    singleArg[0] = value;
    return calculateScopeArray(low, high, type, singleArg);
  }
}
public static final com.valsalia.bytes.IntRowList calculateRange(int low, int high, int type, int first, int second) throws SQLException {
  synchronized (pairArgs) {
    pairArgs[0] = first;
    pairArgs[1] = second;
    return calculateScopeArray(low, high, type, pairArgs);
  }
}
/**
 * Narrows the range [low, high] by the given comparison type and returns the resulting ranges.
 */
private static final com.valsalia.bytes.IntRowList calculateScopeArray(int low, int high, int type, int[] params) throws SQLException {
  com.valsalia.bytes.IntRowList r1 = new com.valsalia.bytes.IntRowList(5);
  // Type 35 returns each operand as a one-value range and ignores low and high; the other cases
  // narrow [low,high], and none of them checks that low stays at or below high.
  switch (type) {
    case 35:
      for (int i = 0; i < params.length; i++) {
        r1.addPair(params[i], params[i]);
      }
      return r1;

    // Clips the range to [params[0], params[1]], so [1,10] with operands 3 and 20 gives [3,10].
    case 36: {
      if (params[0] > low) {
        low = params[0];
      }
      if (params[1] < high) {
        high = params[1];
      }
      break;
    }
    // Excludes one value: for [1,10], 5 gives [1,4] and [6,10], 1 gives [2,10], and 20 leaves
    // [1,10] unchanged.
    case 31: {
      int below = params[0] - 1;
      int above = params[0] + 1;
      if (above <= low || below >= high) {
        //out of range
      } else if (below < low) {
        if (above > low) {
          low = above;
        }
      } else if (above > high) {
        if (high > below) {
          high = below;
        }
      } else {
        r1.addPair(low, below);
        r1.addPair(above, high);
        return r1;
      }
      break;
    }
    case 25:
    case 32:
      low = high = params[0];
      break;
    case 30:
      high = params[0];
      break;
    // Types 28 and 27 use the operand minus or plus one as the new high or low bound; 30 and 29
    // use the operand itself.
    case 28:
      high = params[0] - 1;
      break;
    case 29:
      low = params[0];
      break;
    case 27:
      low = params[0] + 1;
      break;
    default:
      // Any other comparison type is rejected with an SQLException.
      throw SQLState.SQLException("IntScopeRowidList can't support calculate type "+type, 270337);
  }
  r1.addPair(low, high);
  return r1;
}
public RowidScope(String fileName, RowIdSet list, int sel) {
  super(fileName, sel, list.getMemorySize());
  rangeList = list;
}
public int chunkCount() {
  return rangeList.size();
}
public int totalLength() {
  return rangeList.getMemorySize();
}
protected int chunkLength() {
  // Returns the entry of rangeList at the position held in the inherited index field.
  return rangeList.get(index);
}
public RowListCursor openStream(int lookaheadDepth) {
  return new IntValueList(rangeList, true, typeCode(this, lookaheadDepth));
}

protected static final ChunkedSource intersect(String name, RowidScope x, RowidScope y) {
  // RowIdSet.intersect may return an IntList or a RowIdSet, and the type of the result decides
  // which source is built; the mode comes from x.
  Object or = RowIdSet.intersect(x.rangeList, y.rangeList);
  if (or instanceof com.valsalia.global.IntList) {
    return new RecordNumberCursor(name, (com.valsalia.global.IntList) or, x.mode);
  } else {
    return new RowidScope(name, (RowIdSet) or,x.mode);
  }
}

protected static final ChunkedSource intersectWith(String name, RowidScope rowids, BitmapCursor rowids1) {
  // Keeps the values of the bitmap that the ranges select, and the result is always an explicit
  // RecordNumberCursor.
  return new RecordNumberCursor(name, com.valsalia.global.IntList.select(rowids.rangeList, rowids1.bitmap.toArray()), rowids.mode);
}
}

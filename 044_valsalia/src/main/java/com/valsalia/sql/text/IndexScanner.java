package com.valsalia.sql.text;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Container;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.OptimizedExpr;

import java.sql.SQLException;

/**
 * Base cursor over an index tag's tree. Child scanners share the tag and add one to their parent's
 * depth, so a chain deeper than MAX_DEPTH is reported as a damaged index. Subclasses write row
 * positions into a buffer, seek and advance by key limits, match rows and visit results. search
 * and binarySearch rate one key against an array of bound pairs for the operator of a WHERE
 * expression.
 */
abstract class IndexScanner {

  protected IndexDefinition index;
  protected IndexScanner parent = null;
  protected byte[] keyBytes;
  protected boolean done = false;
  protected byte[] value;
  protected boolean found = false;
  protected int position = 0;
  protected int matchCount = 0;
  protected int keyLength = 4;
  protected final static int MAX_DEPTH = 200;
  private int depth = 0;

  protected IndexScanner(IndexDefinition index) {
    this.index = index;
    position = index.rowCount;
  }

  protected IndexScanner(IndexScanner parent, int position) throws SQLException {
    this.parent = parent;
    this.index = parent.index;
    this.position = position;
    this.depth = parent.depth + 1;
    // Depth 201 is the first value rejected, which allows 200 levels below the root.
    if (depth > MAX_DEPTH) {
      throw SQLState.SQLException("Please reindex index expression " + index.expression + ": Found some recursive information at:" + parent.position, 143360);
    }
  }

  protected abstract void writeTo(IntList buffer) throws SQLException;

  protected final IntList buildBuffer() throws SQLException {
    IntList buffer = new IntList(1000);
    writeTo(buffer);
    // Positions come out in the order writeTo gives them, and are sorted only when the tag's
    // needsSort is set.
    if (index.needsSort) buffer.sort();
    return buffer;
  }

  protected static final int search(IndexDefinition index, byte[] key, int offset, int len, byte[][] limits, int pos, BinaryExpr where) throws SQLException {
    // limits holds pairs, so limits.length / 2 is the pair count. Example: 8 entries make 4 pairs,
    // and the search starts at pair 1 over range 0 to 3.
    return binarySearch(index, key, offset, len, limits, pos, where, (limits.length / 2 - 1) / 2, 0, limits.length / 2 - 1);
  }

  // Tests the key against the bound pairs in limits for the operator of where.
  private final static int binarySearch(IndexDefinition index, byte[] key, int offset, int len, byte[][] limits, int pos, BinaryExpr where, int middle, int min, int max) throws SQLException {
    if (where.operator == 76) return 1;
    // For operator 82, odd pos returns 1. For even pos the key is stored as the bound the first
    // time; after that an equal key returns 0 and a different one overwrites the bound and returns
    // 1.
    if (where.operator == 82) {
      if (pos % 2 == 1) return 1;
      else {
        if (limits[middle * 2 + pos] == null) {
          limits[middle * 2 + pos] = ArrayUtil.copyOfRange(key, offset, len);
        } else if (ArrayUtil.compareBytes(key, offset, len, limits[middle * 2 + pos]) == 0)
           return 0;
        else {
          ArrayUtil.copyInto(key, offset, limits[middle * 2 + pos], 0, len);
        }
        return 1;
      }
    }
    // pos picks the entry inside pair middle, at index middle * 2 + pos.
    int c = ArrayUtil.compareBytes(key, offset, len, limits[middle * 2 + pos]);
    switch (where.operator) {
      case 33:
        if (c == 0) return 1;
        // A compareBytes result of Integer.MAX_VALUE sends the key to evaluateLike against
        // where.right; a null or false result gives 0.
        if (c == Integer.MAX_VALUE) {
          byte[] slice = ArrayUtil.copyOfRange(key, offset, len);
          Boolean b = BinaryExpr.evaluateLike(ArrayUtil.toValue(slice, (byte)0), (Object[])where.right, 0, null);
          return ((b instanceof Boolean) && b.booleanValue()) ? 1 : 0;
        }
        return c > 0 ? 2 : 4;
      case 36:
        if (c == 0) return 1;
        // Steps up one pair at a time while the key is not below the bound; it stops with 4 when
        // the key is below, or at the last pair compares once more.
        if (middle < max) return c >= 0 ? binarySearch(index, key, offset, len, limits, pos, where, middle + 1, min, max) : 4;
        else return c <= 0 ? 1 : 2;
      case 35: {
        if (c == 0) return 1;
        // Halves the range toward the key. When the range is used up, 2 means past the last pair,
        // 4 below the first and 0 in between.
        if (c > 0) min = middle + 1;
        else max = middle - 1;
        int next = (min + max) / 2;
        if (min <= max && next != middle) return binarySearch(index, key, offset, len, limits, pos, where, next, min, max);
        else return c > 0 ? (middle >= limits.length / 2 - 1 ? 2 : 0) : (middle <= 0 ? 4 : 0);
      }
      default:
        return OptimizedExpr.costOf(c, where.operator);
    }
  }

  protected abstract void matchRow(Container o, BinaryExpr where, byte[][] limits) throws SQLException;

  protected abstract boolean seek(byte[][] limits, int matchLength) throws SQLException;

  protected abstract boolean advance(byte[][] limits, int matchLength) throws SQLException;

  protected abstract void accept(ResultBuilder visitor) throws SQLException;

  protected abstract boolean moveNext() throws SQLException;

}

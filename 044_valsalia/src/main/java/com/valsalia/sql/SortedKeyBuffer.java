/*
 * Holds an ObjectList of ByteArrayValue entries that is searched as a sorted list. It copies
 * ranges of those entries into a BitArray or IntList target, chosen by a BinaryExpr's operator
 * code. The write methods change the list's counts only while enabled is true, and they share this
 * object's monitor with evaluateCondition. evaluateCondition finds a key with indexOf, turns a
 * miss into its insertion point, and hands a start and a count to setRangeMarks, or to
 * clearRangeMarks for one code.
 */
package com.valsalia.sql;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.global.BitArray;
import com.valsalia.global.BlobStream;
import com.valsalia.global.ByteArrayValue;
import com.valsalia.global.ByteSequence;
import com.valsalia.global.Container;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class SortedKeyBuffer {
  public ObjectList buffer;
  /**
   * Starts false, so every write method does nothing until a caller sets it.
   */
  public boolean enabled = false;

  protected SortedKeyBuffer() {
    buffer = new ObjectList();
  }

  /**
   * writeBytes, writeSlice and writeByte forward to the list's addCount methods; writeArray,
   * writeBlock and writeByteAt forward to its subtractCount methods.
   */
  public synchronized void writeBytes(byte[] data, int offset) {
    if (enabled)
      buffer.addCount(data, offset);
  }

  public synchronized void writeSlice(byte[] data, int start, int end, int offset) {
    if (enabled)
      buffer.addCountRange(data, start, end, offset);
  }

  public synchronized void writeByte(byte data, int start, int offset) {
    if (enabled)
      buffer.addCountByte(data, start, offset);
  }

  public synchronized void writeArray(byte[] data, int offset) {
    if (enabled)
      buffer.subtractCount(data, offset);
  }

  public synchronized void writeBlock(byte[] data, int start, int end, int offset) {
    if (enabled)
      buffer.subtractCountRange(data, start, end, offset);
  }

  public synchronized void writeByteAt(byte data, int index) {
    if (enabled)
      buffer.subtractCountByte(data, index);
  }

  /**
   * Walks entries start through start+count-1. A BitArray target receives each entry through
   * ByteSequence.appendBlock; any other target is cast to IntList and receives it through
   * BlobStream.copyInto. For example, start 2 with count 3 covers entries 2, 3 and 4.
   */
  private void setRangeMarks(Container target, int start, int count) {
    int end = count + start;
    if (target instanceof BitArray) {
      BitArray bsw = (BitArray) target;
      for (int i = start; i < end; i++)
        ByteSequence.appendBlock(bsw, (ByteArrayValue)buffer.elementAt(i));
    } else {
      IntList intw = (IntList) target;
      for (int i = start; i < end; i++)
        BlobStream.copyInto(intw, (ByteArrayValue)buffer.elementAt(i));
    }
  }

  /**
   * Walks the same range as setRangeMarks, but uses appendBlockCopy for a BitArray and
   * BlobStream.appendTo for an IntList.
   */
  private void clearRangeMarks(Container target, int start, int count) {
    int end = count + start;
    if (target instanceof BitArray) {
      BitArray bsw = (BitArray) target;
      for (int i = start; i < end; i++)
        ByteSequence.appendBlockCopy(bsw, (ByteArrayValue)buffer.elementAt(i));
    } else {
      IntList intw = (IntList) target;
      for (int i = start; i < end; i++)
        BlobStream.appendTo(intw,(ByteArrayValue)buffer.elementAt(i));
    }
  }

  public synchronized void evaluateCondition(Container target, BinaryExpr expr, byte[][] keys) throws SQLException {
    ByteArrayValue row;
    int index = 0;
    int end;
    int cmp;
    // a negative result of indexOf encodes the insertion point as -(point + 1)
    switch (expr.operator) {
      // A hit starts the scan one past the hit; a miss steps back one from the insertion point.
      // end then advances while compareKey returns 0 or Integer.MIN_VALUE. For a hit at 4 where
      // entries 5 and 6 also compare 0 and entry 7 does not, entries 4 through 6 are marked, a
      // count of 3.
      case 25:
        index = buffer.indexOf(keys[0]);
        if (index >= 0)
          end = index + 1;
        else {
          index = -(1 + index);
          if (index > 0)
            index--;
          end = index;
        }
        for (; end < buffer.size(); end++) {
          cmp = ( (ByteArrayValue)buffer.elementAt(end)).compareKey(keys[0]);
          if (cmp != 0 && cmp != Integer.MIN_VALUE)
            break;
        }
        setRangeMarks(target, index, end - index);
        break;

      // Marks from one past a hit, or from the insertion point on a miss, to the end of the list;
      // nothing is marked when that start is at or past the size.
      case 27:
        index = buffer.indexOf(keys[0]);
        if (index < 0)
          index = -(1 + index);
        else
          index++;
        if (index >= buffer.size())
          break;
        setRangeMarks(target, index, buffer.size() - index);
        break;

      // Marks the entries before the hit or the insertion point; a start of 0 marks nothing.
      case 28:
        index = buffer.indexOf(keys[0]);
        if (index < 0)
          index = -(1 + index);
        if (index > 0)
          setRangeMarks(target, 0, index);
        break;

      // Same as case 27, except that a hit's own entry is included.
      case 29:
        index = buffer.indexOf(keys[0]);
        if (index < 0)
          index = -(1 + index);
        if (index >= buffer.size())
          break;
        setRangeMarks(target, index, buffer.size() - index);
        break;

      // Same as case 28, except that a hit's own entry is included: a hit at 3 moves index to 4
      // and marks entries 0 through 3.
      case 30:
        index = buffer.indexOf(keys[0]);
        if (index < 0)
          index = -(1 + index);
        else
          index++;
        if (index > 0)
          setRangeMarks(target, 0, index);
        break;

      // Marks every entry except the hit, as two ranges around it; a miss marks the whole list.
      case 31:
        index = buffer.indexOf(keys[0]);
        if (index >= 0) {
          if (index > 0)
            setRangeMarks(target, 0, index);
          if (index + 1 < buffer.size())
            setRangeMarks(target, index + 1, buffer.size() - index - 1);
        }
        else
          setRangeMarks(target, 0, buffer.size());
        break;

      // Marks only an exact hit; a miss marks nothing.
      case 32:
        index = buffer.indexOf(keys[0]);
        if (index >= 0)
          setRangeMarks(target, index, 1);
        break;

      // Scans forward from the hit or the insertion point while compareKey gives 0 or
      // Integer.MAX_VALUE. It marks each entry whose data BinaryExpr.evaluateLike reports as
      // Boolean true against expr.right.
      case 33:
        index = buffer.indexOf(keys[0]);
        if (index < 0)
          index = -(1 + index);
        for (; index < buffer.size(); index++) {
          row = (ByteArrayValue)buffer.elementAt(index);
          cmp = row.compareKey(keys[0]);
          if (cmp != 0 && cmp != Integer.MAX_VALUE)
            return;
          Object result = BinaryExpr.evaluateLike(row.data, (Object[]) expr.right, 0, null);
          if (result instanceof Boolean && ( (Boolean) result).booleanValue())
            setRangeMarks(target, index, 1);
        }
        return;

      // Searches keys[0], keys[2] and every other even-indexed key, each search starting where the
      // previous one left off. Each hit is marked on its own; after a miss the search resumes from
      // the insertion point, and the loop stops once that point reaches the end.
      case 35:
        index = 0;
        for (int i = 0; i < keys.length; i += 2) {
          index = buffer.indexOf(index, keys[i]);
          if (index >= 0) {
            setRangeMarks(target, index, 1);
            index++;
          }
          else {
            index = -(1 + index);
            if (index >= buffer.size())
              break;
          }
        }
        break;

      // The start is the hit or the insertion point for keys[0]. The end is one past a hit on
      // keys[2], or its insertion point, searched from that start. A start of 2 with a hit on
      // keys[2] at 5 gives end 6 and marks entries 2 through 5.
      case 36:
        index = buffer.indexOf(keys[0]);
        if (index < 0)
          index = -(1 + index);
        if (index >= buffer.size()) {
          break;
        }
        end = buffer.indexOf(index, keys[2]);
        if (end < 0)
          end = -(1 + end);
        else
          end++;
        if (end >= index)
          setRangeMarks(target, index, end - index);
        break;

      // Marks the whole list.
      case 76:
        setRangeMarks(target, 0, buffer.size());
        break;

      // Hands the whole list to clearRangeMarks.
      case 82:
        clearRangeMarks(target, 0, buffer.size());
        break;

      // Backward counterpart of case 25. A hit starts end at index minus 1; a miss steps back one
      // from the insertion point. end then moves down while compareKey gives 0 or
      // Integer.MAX_VALUE. For a hit at 5 where entries 4 and 3 match and entry 2 does not, end
      // stops at 2 and entries 3 through 5 are marked.
      case 201:
        index = buffer.indexOf(keys[0]);
        if (index >= 0)
          end = index - 1;
        else {
          index = -(1 + index);
          if (index > 0)
            index--;
          end = index;
        }
        for (; end >= 0; end--) {
          cmp = ( (ByteArrayValue)buffer.elementAt(end)).compareKey(keys[0]);
          if (cmp != 0 && cmp != Integer.MAX_VALUE)
            break;
        }
        setRangeMarks(target, end + 1, index - end);
        break;

      // Any other operator code marks nothing.
      default:
        break;
    }
  }
}

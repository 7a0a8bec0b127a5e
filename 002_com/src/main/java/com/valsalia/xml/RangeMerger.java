/*
 * Keeps a sorted list of ranges over a position space, held in three parallel lists that share
 * each index: start offset, length and an integer state. addRange places each new range after the
 * one that covers its start. A touching range with the same state is merged, and any gap is filled
 * with a state 1 range, so the first range always starts at 0.
 */
package com.valsalia.xml;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.IntList;
import com.valsalia.collect.LongList;

public class RangeMerger
{
  private LongList startOffsets = new LongList(16);
  private LongList lengths = new LongList(16);
  private IntList states = new IntList(1);

  /**
   * Index of the range last added or extended, used as a search shortcut for ranges added in
   * order.
   */
  private int lastIndex;

  // Records a range with the given state; gaps before it are filled with state 1 ranges.
  protected void addRange(long startOffset, long length, int state)
  {
    // Zero or negative lengths change nothing.
    if(length <= 0) return;

    int index = 0;
    if(lengths.getSize() > 0)
    {
      // When the new start falls inside the cached range's span up to the next start, the binary
      // search is skipped.
      if(startOffset >= startOffsets.get(lastIndex)
         && (lastIndex + 1 == startOffsets.getSize()
             || startOffset < startOffsets.get(lastIndex + 1)))
        index = lastIndex;
      else
      {
        index = ArrayOps.binarySearch(startOffsets.getData(), 0, startOffsets.getSize(), startOffset);
        // A miss encoded as -(p)-1 becomes p-1, the last range that starts before startOffset.
        if(index < 0) index = -index - 2;
      }

      // A gap is closed either by stretching a state 1 range or by inserting a state 1 filler. A
      // range that reaches past startOffset is cut back to end there.
      if(lengths.get(index) < startOffset - startOffsets.get(index))
      {
        if(states.get(index) == 1)
          lengths.set(index, startOffset - startOffsets.get(index));
        else
        {
          startOffsets.insert(index + 1, startOffsets.get(index) + lengths.get(index));
          lengths.insert(index + 1, startOffset - startOffsets.get(index + 1));
          states.insert(index + 1, 1);
          ++index;
        }
      }
      else if(lengths.get(index) > startOffset - startOffsets.get(index))
        lengths.set(index, startOffset - startOffsets.get(index));

      if(states.get(index) == state) // same states
      {
        lengths.set(index, lengths.get(index) + length);
        // The stretched range may now run into the next one. In that case the next range's start
        // moves forward to the new end and its length shrinks by the same amount.
        if(index + 1 < startOffsets.getSize()
           && startOffset + length > startOffsets.get(index + 1))
        {
          lengths.set(index + 1, lengths.get(index + 1) + startOffsets.get(index + 1) - startOffset - length);
          startOffsets.set(index + 1, startOffset + length);
        }
        lastIndex = index;
        return;
      }

      ++index; // different states
    }
    else if(startOffset > 0)
    {
      if(state == 1) // same states
      {
        // Example: on an empty list, addRange(5, 3, 2) first adds the state 1 range [0,5) and then
        // [5,8) in state 2. A later addRange(8, 4, 2) extends that second range to length 7.
        length += startOffset;
        startOffset = 0;
      }
      else // different states
      {
        startOffsets.insert(index, 0);
        lengths.insert(index, startOffset);
        states.insert(index, 1);
        ++index;
      }
    }

    // Different states, or the first range: inserted right after the covering range, and it
    // becomes the new cache index.
    startOffsets.insert(index, startOffset);
    lengths.insert(index, length);
    states.insert(index, state);
    lastIndex = index;
  }
}

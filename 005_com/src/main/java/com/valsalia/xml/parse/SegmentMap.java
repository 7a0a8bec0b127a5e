/*
 * Keeps sorted segments in three parallel lists of offsets, lengths and kinds, and addRange paints
 * a range with a kind. Gaps are filled with kind 1. A range of the same kind as the segment it
 * lands in is merged into that segment, and a range of a different kind splits it.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;

public class SegmentMap {
  public SegmentMap() {
  }
  protected void addRange(long s, long l, int mark) {
    /**@todo 为相应的段落增加mark，可以类似色表合并存储*/
    if (l <= 0) {
      return;
    }
    int i = 0;
    if (lengths.getPosition() > 0) {
      if (s >= offsets.advance(lastIndex) &&
          (lastIndex + 1 == offsets.getPosition() ||
           s < offsets.advance(lastIndex + 1))) {
        i = lastIndex;
      }
      else {
        // binarySearch's insertion point becomes the index of the segment that starts at or before
        // s.
        i = ArrayUtil.binarySearch(offsets.getData(), 0, offsets.getPosition(), s);
        if (i < 0) {
          i = -i - 2;
        }
      }

      if (lengths.advance(i) < s - offsets.advance(i)) {
        if (kinds.get(i) == 1) {
          lengths.set(i, s - offsets.advance(i));
        }
        else {
          // The gap is filled with a kind 1 segment. Example: with [0,5) of kind 2,
          // addRange(8,2,3) inserts [5,8) of kind 1 and then [8,10) of kind 3.
          offsets.insert(i + 1, offsets.advance(i) + lengths.advance(i));
          lengths.insert(i + 1, s - offsets.advance(i + 1));
          kinds.insert(i + 1, 1);
          i++;
        }
      }
      else if (lengths.advance(i) > s - offsets.advance(i) &&
               (s > offsets.advance(i) || kinds.get(i) == mark)) {
        // Example: with [0,10) of kind 1, addRange(3,2,2) cuts it to [0,3), splits off [5,10) of
        // kind 1, and inserts [3,5) of kind 2 between them.
        long end = offsets.advance(i) + lengths.advance(i);
        lengths.set(i, s - offsets.advance(i));
        if (end > s + l) {
          offsets.insert(i + 1, s + l);
          lengths.insert(i + 1, end - s - l);
          kinds.insert(i + 1, kinds.get(i));
        }
      }
      if (kinds.get(i) == mark) {
        lengths.set(i, lengths.advance(i) + l);

        if (i + 1 < offsets.getPosition() &&
            s + l > offsets.advance(i + 1)) {
          lengths.set(i + 1,
                      lengths.advance(i + 1) +
                      offsets.advance(i + 1) - s - l);
          offsets.set(i + 1, s + l);
        }
        lastIndex = i;
        return;
      }
      else if (s > offsets.advance(i)) {
        // A range of another kind starting at the same offset goes before the segment found.
        i++;
      }

    }
    else if (s > 0) {

      // On an empty map, a kind 1 range is stretched back to 0, while any other kind gets a kind 1
      // filler [0,s) in front of it.
      if (mark == 1) {
        l += s;
        s = 0;
      }
      else {
        offsets.insert(i, 0);
        lengths.insert(i, s);
        kinds.insert(i, 1);
        i++;
      }
    }

    offsets.insert(i, s);
    lengths.insert(i, l);
    kinds.insert(i, mark);
    // An overlapped following segment is moved to start at s+l while keeping its old end.
    if (i + 1 < offsets.getPosition() && s + l > offsets.advance(i + 1)) {
      lengths.set(i + 1, lengths.advance(i + 1) + offsets.advance(i + 1) - s - l);
      offsets.set(i + 1, s + l);
    }
    lastIndex = i; //避免从全部空段中按序添加时花费线性时间
  }
  private LongList offsets = new LongList(16L);
  private LongList lengths = new LongList(16L);
  private IntList kinds = new IntList(1);
  private int lastIndex;
}

/*
 * Keeps ranges over a character sequence, each with a start, a length and an int kind, in three
 * parallel lists sorted by start. markRange finds the range a new span starts in, trims or splits
 * it, fills a gap before the span with kind 1 and extends a neighbour of the same kind instead of
 * adding a range. current caches the last range touched so nearby marks skip the binary search.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongArrayList;

/**
 * 段落记录，负责记录段落的起始、长度以及类型
 */
public class RangeTracker {

    private LongArrayList starts = new LongArrayList(16L); // 段落起始列表
    private LongArrayList lengths = new LongArrayList(16L); // 段落长度
    private IntList kinds = new IntList(1); // 段落类型
    private int current;

    /**
     * 记录一段字符的属性
     */
    protected void markRange(long start, long length, final int kind) {
        // Zero or negative lengths change nothing.
        if( length <= 0 ) {
            return;
        }

        int index = 0;
        if( lengths.size() > 0 ) {
            // Reuses the cached index when start lies inside that range or past the last one.
            if( start >= starts.get(current) && ((current + 1) == starts.size() || start < starts.get(current + 1)) ) {
                index = current;
            } else {
                index = ArrayUtil.binarySearchLong(starts.backingArray(), 0, starts.size(), start);
                if( index < 0 ) {
                    // A negative result is mapped with -index-2 to the range just before where
                    // start would be inserted.
                    index = -index - 2;
                }
            }

            // Gap after this range: a kind-1 range is stretched to start, otherwise a kind-1
            // filler is inserted.
            if( lengths.get(index) < start - starts.get(index) ) {
                if( kinds.at(index) == 1 ) {
                    lengths.set(index, start - starts.get(index));
                } else {
                    starts.insert(index + 1, starts.get(index) + lengths.get(index));
                    lengths.insert(index + 1, start - starts.get(index + 1));
                    kinds.insertInt(index + 1, 1);
                    ++index;
                }
            } else if( lengths.get(index) > start - starts.get(index) ) {
                long end = starts.get(index) + lengths.get(index);
                lengths.set(index, start - starts.get(index));
                if( kinds.at(index) != kind && end > start + length ) {
                    starts.insert(index + 1, start + length);
                    lengths.insert(index + 1, end - (start + length));
                    kinds.insertInt(index + 1, kinds.at(index));
                }
            }

            // Same kind extends the range. Example: [5,8)k2 then markRange(8,2,2) gives [5,10)k2;
            // a following range it now overlaps is shifted to begin after it.
            if( kinds.at(index) == kind ) {
                lengths.set(index, lengths.get(index) + length);
                if( index + 1 < starts.size() && start + length > starts.get(index + 1) ) {
                    lengths.set(index + 1, lengths.get(index + 1) + starts.get(index + 1) - start - length);
                    starts.set(index + 1, start + length);
                }

                current = index;
                return;
            }

            ++index;
        } else if( start > 0 ) {
            // First mark not at 0: kind 1 is widened back to 0, other kinds get a kind-1 range
            // [0,start) before them.
            if( kind == 1 ) {
                length += start;
                start = 0;
            } else {
                starts.insert(index, 0L);
                lengths.insert(index, start);
                kinds.insertInt(index, 1);
                ++index;
            }
        }

        starts.insert(index, start);
        lengths.insert(index, length);
        kinds.insertInt(index, kind);
        current = index;
    }
}

package com.valsalia.xml.parse;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;

/**
 * Keeps ordered ranges of a stream, each given by an offset, a length and a kind.
 */
public class SegmentMap {

    /**
     * offsets, lengths and kinds are parallel: entry i of each describes one segment, and offsets
     * stay ascending so they can be binary searched.
     */
    private LongList offsets = new LongList(16L);
    private LongList lengths = new LongList(16L);

    private IntList kinds = new IntList(1);

    /**
     * Index of the segment last written, used to skip the search when ranges arrive in order.
     */
    private int lastIndex;

    /**
     * Records [start, start+length) with kind state. A gap before start is filled with kind 1, and
     * a range of the same kind as the segment it starts in extends that segment. Example: on an
     * empty map, addRange(10, 5, 2) stores [0,10) kind 1 and [10,15) kind 2.
     */
    protected void addRange(long start, long length, int state) {
        // Zero or negative lengths are ignored, so every stored segment has a positive length.
        if (length <= 0) return;

        int startIndex = 0;
        if (lengths.size() > 0L) {
            
            // Reuse the last touched segment if start falls inside it, otherwise search
            if (start >= offsets.get(lastIndex) && 
                (lastIndex + 1 == offsets.size() || start < offsets.get(lastIndex + 1))) {
                startIndex = lastIndex;
            } else {
                int index = ArgumentUtil.binarySearch(offsets.elements(), 0, offsets.size(), start);
                if (index < 0) {
                    // A negative search result is turned into the segment before the insertion point, so -3 becomes 1.
                    index = (-index) - 2;
                }
                startIndex = index;
            }

            // Check if the start is beyond the previous one's end
            if (lengths.get(startIndex) < (start - offsets.get(startIndex))) {
                // Do we need another segment?
                if (kinds.get(startIndex) == 1) {
                    // Just extend
                    lengths.set(startIndex, start - offsets.get(startIndex));
                } else {
                    // We need a new slot for the gap
                    offsets.insert(startIndex + 1, offsets.get(startIndex) + lengths.get(startIndex));
                    // The gap segment runs from the previous segment's end up to start.
                    lengths.insert(startIndex + 1, start - offsets.get(startIndex + 1));
                    kinds.insert(startIndex + 1, 1);
                    // The gap now sits at startIndex+1, and the new range goes after it.
                    startIndex++;
                }
            } else if (lengths.get(startIndex) > (start - offsets.get(startIndex))
                    && (start > offsets.get(startIndex) || kinds.get(startIndex) == state)) {
                // Cut the segment back to the new start, keeping its tail after the new range
                long end = offsets.get(startIndex) + lengths.get(startIndex);
                lengths.set(startIndex, start - offsets.get(startIndex));
                if (end > start + length) {
                    offsets.insert(startIndex + 1, start + length);
                    lengths.insert(startIndex + 1, end - start - length);
                    kinds.insert(startIndex + 1, kinds.get(startIndex));
                }
            }

            // Write the range
            if (kinds.get(startIndex) == state) {
                // Merge with previous
                lengths.set(startIndex, lengths.get(startIndex) + length);
                // Move the start of an overlapped following segment behind the new range
                if (startIndex + 1 < offsets.size() && (start + length) > offsets.get(startIndex + 1)) {
                     lengths.set(startIndex + 1, lengths.get(startIndex + 1) + offsets.get(startIndex + 1) - start - length);
                     offsets.set(startIndex + 1, start + length);
                }
                // Remember this segment so a following call can skip the search.
                lastIndex = startIndex;
                return;
            }
            // The kind differs, so the new segment is inserted after the one found, or before it
            // when both start at the same offset.
            if (start > offsets.get(startIndex)) startIndex++;

        } else {
            if (start > 0L) {
                if (state == 1) {
                     // Kind 1 simply starts at zero
                     length += start;
                     // For kind 1 the leading gap is folded in: addRange(10, 5, 1) on an empty map
                     // stores one segment [0,15).
                     start = 0;
                } else {
                     // Add a segment of kind 1 at the beginning
                     offsets.insert(startIndex, 0L);
                     lengths.insert(startIndex, start);
                     kinds.insert(startIndex, 1);
                     startIndex++;
                }
            }
        }
        
        // Final write at startIndex
        offsets.insert(startIndex, start);
        lengths.insert(startIndex, length);
        kinds.insert(startIndex, state);
        // Move the start of an overlapped following segment behind the new range
        if (startIndex + 1 < offsets.size() && (start + length) > offsets.get(startIndex + 1)) {
            lengths.set(startIndex + 1, lengths.get(startIndex + 1) + offsets.get(startIndex + 1) - (start + length));
            offsets.set(startIndex + 1, start + length);
        }
        
        lastIndex = startIndex;
    }

}

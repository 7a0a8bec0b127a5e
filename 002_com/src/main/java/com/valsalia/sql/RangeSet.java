/*
 * Represents a set of ints as a RangeList of inclusive [low, high] pairs plus a member count, and
 * gives position-based access over it. add either widens a range the value touches or starts a
 * one-value range. remove(at) shrinks or splits the range that holds the at-th value. Static
 * helpers intersect two sets, filter int lists against a set, and turn ranges into a small IntList
 * or a RangeSet. Only the copy constructor takes a lock, so shared use needs outside
 * synchronization.
 */
package com.valsalia.sql;

import com.valsalia.data.RangeList;
import com.valsalia.collect.IntCollection;
import com.valsalia.collect.IntList;

public class RangeSet implements IntCollection {
    private transient RangeList ranges;
    /**
     * Total of members across all ranges; add and remove keep it in step, and get and remove rely
     * on at being below it.
     */
    private transient int count;

    public int getSize() {
        return count;
    }

    public int getByteSize() { // unit: byte
        // Counts four bytes per element of the range list's array form.
        return (ranges.toArray().length << 2);
    }

    public RangeSet(RangeList ranges, int count) {
        this.ranges = ranges;
        this.count = count;
    }

    public RangeSet(RangeSet other) {
        synchronized (other) {
            this.count = other.count;
            ranges = new RangeList(other.ranges);
        }
    }

    public void add(int num) {
        if (!contains(num)) {
            ++count;
            for (int i = 0; i < ranges.size(); ++i) {
                // Touching ranges are never merged: adding 5 to [1,4],[6,9] widens only the first
                // to [1,5], which leaves two adjacent ranges.
                if (num == ranges.get(i)[0] - 1 || num == ranges.get(i)[1] + 1) {
                    if (num == ranges.get(i)[0] - 1) {
                        --ranges.get(i)[0];
                    } else {
                        ++ranges.get(i)[1];
                    }
                    return;
                }
            }

            ranges.addRange(num, num);
        }
    }

    private boolean contains(int num) {
        for (int i = 0; i < ranges.size(); ++i) {
            if (num >= ranges.get(i)[0] && num <= ranges.get(i)[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the ranges in list order and sums their sizes until the zero-based at falls inside
     * one, skipping empty ranges; for [3,5],[10,12] and at=4, the first range gives cursor 3 and
     * the result is 10+4-3=11. at must be below the count.
     */
    public int get(int at) {
        int i = 0, cursor = 0;
        for (; i < ranges.size(); ++i) {
            int si = ranges.get(i)[1] - ranges.get(i)[0] + 1;
            if (si > 0) {
                if (cursor + si > at) break;
                else cursor += si;
            }
        }
        // i is now the range holding position at
        return (ranges.get(i)[0] + at - cursor);
    }

    /**
     * @return the removed value
     */
    public int remove(int at) {
        int i = 0, cursor = 0;
        for (; i < ranges.size(); ++i) {
            int si = ranges.get(i)[1] - ranges.get(i)[0] + 1;
            if (si > 0) {
                if (cursor + si > at) break;
                else cursor += si;
            }
        }
        // i is now the range holding position at
        int[] r = ranges.get(i);
        int pos = r[0] + at - cursor;
        // An end value shrinks its range, and the range is dropped once low passes high; e.g.
        // removing 3 from [3,3] empties it.
        if (pos == r[0] || pos == r[1]) {
            if (pos == r[0]) {
                ++r[0];
            } else {
                --r[1];
            }
            if (r[0] > r[1]) {
                ranges.remove(i);
            }
        } else { // in the middle, cut range
            // A middle value splits the range: for [3,7] and pos 5, [6,7] is added and the
            // original becomes [3,4].
            ranges.addRange(pos + 1, r[1]);
            r[1] = pos - 1;
        }
        --count;
        return pos;
    }

    /**
     * Overlaps every range of the first set with every range of the second, so the cost is sizes
     * multiplied; e.g. [1,10] with [5,20] gives [5,10]. A null argument or no overlap gives an
     * empty IntList, and any other result goes through optimize.
     */
    protected final static Object intersect(RangeSet node1, RangeSet childNode2) {
        int lo, hi;
        if (node1 == null || childNode2 == null) {
            return new IntList(new IntList(0));
        }

        RangeList range = new RangeList(node1.ranges.size());
        for (int i = 0; i < node1.ranges.size(); ++i) {
            for (int j = 0; j < childNode2.ranges.size(); ++j) {
                lo = node1.ranges.get(i)[0] >= childNode2.ranges.get(j)[0] ? node1.ranges.get(i)[0] : childNode2.ranges.get(j)[0];
                hi = node1.ranges.get(i)[1] <= childNode2.ranges.get(j)[1] ? node1.ranges.get(i)[1] : childNode2.ranges.get(j)[1];
                if (lo <= hi) range.addRange(lo, hi);
            }
        }
        if (range.size() == 0) { // no such rowids
            return new IntList(0);
        } else {
            return optimize(range);
        }
    }
    /**
     * 
     * @param range ranges of values
     * @return an IntList for fewer than five values, else a RangeSet
     */
    public final static Object optimize(RangeList range) {
        // Sorts on column 0, the range starts, and then counts members over non-empty ranges only.
        range.sort(new int[] {0}, new boolean[] {false});

        int count = 0;
        for (int i = 0; i < range.size(); ++i) {
            if (range.get(i)[0] <= range.get(i)[1])
                count += range.get(i)[1] - range.get(i)[0] + 1;
        }
        // Fewer than five members are listed value by value; e.g. [2,3],[7,7] has count 3 and
        // becomes the IntList 2,3,7. Five or more keep the ranges as a RangeSet.
        if (count < 5) {
            IntList ids = new IntList(count);
            if (count > 0) {
                for (int i = 0; i < range.size(); ++i) {
                    for (int j = range.get(i)[0]; j <= range.get(i)[1]; ++j) {
                        ids.add(j);
                    }
                }
            }
            return new IntList(ids);
        } else {
            return new RangeSet(range, count);
        }
    }

    // values of node2 that fall inside childNode1
    protected final static IntList filterContained(IntList node2, RangeSet childNode1) {
        IntList child1 = new IntList(node2.getSize());
        for (int i = 0; i < node2.getSize(); ++i) {
            // contains is a linear scan over the ranges, so the cost is list size times range
            // count.
            if (childNode1.contains(node2.get(i))) {
                child1.add(node2.get(i));
            }
        }
        return child1;
    }

    // values of node1 that are also in childNode2
    protected final static IntList filterMembers(RangeSet node1, IntList childNode2) {
        IntList child1 = new IntList(childNode2.getSize());
        for (int i = 0; i < node1.getSize(); ++i) {
            // get rescans the ranges for each position, so the cost grows with count times the
            // range count.
            if (childNode2.contains(node1.get(i))) {
                child1.add(node1.get(i));
            }
        }
        return child1;
    }

}

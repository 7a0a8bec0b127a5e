/*
 * Stores a set of row ids as a RangeList of inclusive start and end pairs plus a kept count, and
 * exposes it as an IntSequence by zero-based position. add and removeAt change ranges and count
 * together, and position lookups walk the ranges summing their sizes. The static helpers intersect
 * sets, build either a RowRangeSet or, under five rows, an IntArrayList from ranges, and filter
 * lists against sets.
 */
package com.valsalia.sql;

import com.valsalia.collection.RangeList;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntSequence;

/**
 *
 * 
 * 行范围集，利用RangeList数据结构来表达含有大量有序行号
 * 的集合，以最大限度提高计算和存储效率
 * 
 */
public class RowRangeSet implements IntSequence{
private transient RangeList ranges;
private transient int count;


public int size() {
	return count;
}

/**
 * size and getRowId under the names an IntSequence is read by.
 */
public int getSize() {
	return count;
}

public int get(int position) {
	return getRowId(position);
}

public int byteLength(){
	// Four bytes per int in the array ranges.toArray() returns.
	return ranges.toArray().length <<2;
}

public RowRangeSet(RangeList ranges, int count) {
	this.ranges = ranges;
	this.count = count;
}

/**
 * Copies while holding the source's monitor, so count and ranges are read together.
 */
public RowRangeSet(RowRangeSet source){
	synchronized(source){
		
		count = source.count;
		ranges = new RangeList(source.ranges);
		
	}
}

/**
 * A new row extends the first range it touches at either end, otherwise starts its own range;
 * adding 4 to [1,3],[5,7] gives [1,4],[5,7], and the two ranges stay separate.
 */
public void add(int rowid) {
	if (!contains(rowid)) {
		++count;
		for (int i = 0; i < ranges.size(); ++i) {
			if (rowid == ranges.get(i)[0] - 1
					|| rowid == ranges.get(i)[1] + 1) {
				if (rowid == ranges.get(i)[0] - 1) {
					--ranges.get(i)[0];
				} else {
					++ranges.get(i)[1];
				}
				
				return;
			}
		}
		
		ranges.add(rowid, rowid);
	}
}

private boolean contains(int rowid) {
	for (int i = 0; i < ranges.size(); ++i) {
		if (rowid >= ranges.get(i)[0] &&
				rowid <= ranges.get(i)[1]) {
			return true;
		}
	}
	
	return false;
}

/**
 * position is zero-based and must be below count; with ranges [1,3],[10,12] and position 4, the
 * first range holds 3 rows and the result is 10 + 4 - 3 = 11.
 */
public int getRowId(int position) {
	int j = 0;
	int preTotal = 0;
	for (; j < ranges.size(); ++j) {
		int size = ranges.get(j)[1] - ranges.get(j)[0] + 1;
		if (size > 0) {
			if (preTotal + size > position) {
				break;
			} else {
				preTotal += size;
			}
		}
	}
	
	return ranges.get(j)[0] + position - preTotal;
}

public int removeAt(int position) {
	int j = 0;
	int preTotal = 0;
	for (; j < ranges.size(); ++j) {
		int size = ranges.get(j)[1] - ranges.get(j)[0] + 1;
		if (size > 0) {
			if (preTotal + size > position) {
				break;
			} else {
				preTotal += size;
			}
		}
	}
	
	int[] range = ranges.get(j);
	int rowId = range[0] + position - preTotal;
	// An end row just trims its range, dropping it once empty; an inner row splits it, so removing
	// 12 from [10,14] leaves [10,11] and adds [13,14].
	if (rowId == range[0] || rowId == range[1]) {
		if (rowId == range[0]) {
			++range[0];
		} else {
			--range[1];
		}
		
		if (range[0] > range[1]) {
			ranges.removeAt(j);
		}
	} else {
		/* split one range into two */
		ranges.add(rowId + 1, range[1]);
		range[1] = rowId - 1;	
	}
	
	--count;
	return rowId;
}



protected final static Object intersect(
		RowRangeSet rs1, RowRangeSet rs2) {
	// A null side gives an empty list; otherwise every pair of ranges contributes its overlap,
	// [1,5] and [3,8] giving [3,5].
	if (rs1 == null || rs2 == null) {
		return new IntArrayList(new IntArrayList(0));
	}
	
	RangeList newRanges = new RangeList(rs1.ranges.size());
	for (int i = 0; i < rs1.ranges.size(); ++i) {
		for (int j = 0; j < rs2.ranges.size(); ++j) {
			int min = rs1.ranges.get(i)[0] >= rs2.ranges.get(j)[0] ? rs1.ranges.get(i)[0] : rs2.ranges.get(j)[0];
			int max = rs1.ranges.get(i)[1] <= rs2.ranges.get(j)[1] ? rs1.ranges.get(i)[1] : rs2.ranges.get(j)[1];
			if (min <= max) {
				newRanges.add(min, max);
			}
		}
	}
	
	if (newRanges.size() == 0) {
		return new IntArrayList(0);
	} else {
		return fromRanges(newRanges);
	}
}

public final static Object fromRanges(RangeList ranges) {
	int[] rewind = new int[] {0};
	boolean[] remove = new boolean[] {false};
	// normalize changes the given RangeList, which a RowRangeSet result then keeps as its own.
	ranges.normalize(rewind, remove);
	
	int total = 0;
	for (int i = 0; i < ranges.size(); ++i) {
		if (ranges.get(i)[0] <= ranges.get(i)[1]) {
			total += ranges.get(i)[1] - ranges.get(i)[0] + 1;
		}
	}
	
	/* optimize: 少数直接使用IntArrayList, 省空间 */
	if (total < 5) {
		// Under five rows the ids are listed one by one, so [3,5] comes back as an IntArrayList of
		// 3, 4 and 5.
		IntArrayList list = new IntArrayList(total);
		if (total > 0) {
			for (int i = 0; i < ranges.size(); ++i) {
				for (int j = ranges.get(i)[0]; j <= ranges.get(i)[1]; ++j) {
					list.add(j);
				}
				
			}
		}
		return new IntArrayList(list);
	}
	
	return new RowRangeSet(ranges, total);
}

protected final static IntArrayList filterByRangeSet(
		IntArrayList list, RowRangeSet set) {
	IntArrayList result = new IntArrayList(list.getSize());
	
	// Keeps the list's order and any duplicates.
	for (int i = 0; i < list.getSize(); ++i) {
		if (set.contains(list.get(i))) {
			result.add(list.get(i));
		}
	}
	
	return result;
	
}

protected final static IntArrayList filterByList(
		RowRangeSet set, IntArrayList list) {
	IntArrayList result = new IntArrayList(set.size());
	
	// Each step calls getRowId, which walks the ranges from the start.
	for (int i = 0; i < set.size(); ++i) {
		if (list.contains(set.getRowId(i))) {
			result.add(set.getRowId(i));
		}
	}
	
	return result;
	
}

}

/*
 * Stores a set of ints as [start, end] pairs in an IntScope, with modCount holding how many
 * numbers the pairs cover, which is what size() reports. add grows a neighbouring range or opens a
 * one-number range, and removeAt shrinks, drops or splits a range. get maps a position to a number
 * by walking the ranges in stored order. The static helpers intersect two sets, turn a range list
 * into an IntList or a RangeSet depending on its count, and filter lists against a set.
 */
package com.valsalia.sql;

import com.valsalia.rowset.IntScope;
import com.valsalia.global.IndexedCollection;
import com.valsalia.global.IntList;

/**
 * 以区间形式存放整数集合，适合连续或者几乎连续的行号。
 */
public
class RangeSet implements IndexedCollection {
	/**
	 * 集合中存放的区间
	 */
	private transient IntScope ranges;

	public int size() {
		return modCount;
	}

	public int getByteSize() {
		return (ranges.toArray().length << 2);
	}

	private transient int modCount;

	public
	RangeSet(IntScope ranges, int modCount) {
		this.ranges = ranges;
		this.modCount = modCount;
	}

	/**
	 * 拷贝一个RangeSet
	 */
	public
	RangeSet(RangeSet another) {
		synchronized (another) {
			this.modCount = another.modCount;
			this.ranges = new IntScope(another.ranges);
		}
	}

	/**
	 * With range [3,5], adding 6 gives [3,6], adding 2 gives [2,6] and adding 9 opens [9,9].
	 * Adjacent ranges are not merged, so with [3,5] and [7,9] adding 6 only extends [3,5]. A
	 * number already present returns before the count changes.
	 */
	public void add(int k) {
		if (contains(k))
			return;

		modCount++;

		for (int i = 0; i < this.ranges.size(); i++) {
			// 如果k能被第i个区间吸收，只有两种情况：
			// k紧挨着这个区间的最小值或最大值。
			if (k == this.ranges.get(i)[0] - 1
			|| k == this.ranges.get(i)[1] + 1) {
				if (k == this.ranges.get(i)[0] - 1)
					this.ranges.get(i)[0]--;
				else
					this.ranges.get(i)[1]++;
				return;
			}
		}
		this.ranges.add(k, k); // 把数据放到新的区间
	}

	private
	boolean contains(int k) {
		for (int i = 0; i < this.ranges.size(); i++) {
			if (k >= this.ranges.get(i)[0]
			&& k <= this.ranges.get(i)[1]) {
				return true;
			}
		}
		return false;
	}

	// 实现IndexedCollection接口
	/** 获得集合中第i个数 */
	public int get(final int i) {
		// For ranges [3,5] and [9,10] with i = 3, the first range holds 3 numbers so q becomes 3.
		// The second holds 2, and 3 + 2 > 3 stops at p = 1, returning 9 + 3 - 3 = 9. i must be
		// below size(), or p runs past the last range.
		int p = 0; // 区间下标
		int q = 0; // 前面的区间中已有的数的个数
		for (; p < this.ranges.size(); p++) {
			final int count = this.ranges.get(p)[1]
			- this.ranges.get(p)[0] + 1;
			if (count > 0) { // 跳过空区间
				if (q + count > i)
					break; // i在第p个区间
				q += count;
			}
		}
		return this.ranges.get(p)[0] + i - q;
	}

	public int removeAt(int i) {
		int p = 0; // 区间下标
		int q = 0; // 前面的区间中已有的数的个数
		for (; p < this.ranges.size(); p++) {
			final int count = this.ranges.get(p)[1]
			- this.ranges.get(p)[0] + 1;
			if (count > 0) { // 跳过空区间
				if (q + count > i)
					break; // i在第p个区间
				q += count;
			}
		}
		// With range [3,7] and j = 5, the range becomes [3,4] and [6,7] is appended. Removing an
		// end such as 3 just moves that end to 4, and a range emptied this way is deleted.
		final int[] ts = this.ranges.get(p);
		final int j = ts[0] + i - q;
		if (j == ts[0] || j == ts[1]) {
			// 更改区间端点
			if (j == ts[0])
				ts[0]++;
			else
				ts[1]--;
			if (ts[0] > ts[1])
				this.ranges.removeRange(p); // 删除该区间，区间中没有数据
		} else { // 拆分出一个新区间
			this.ranges.add(j + 1, ts[1]);
			ts[1] = j - 1;
		}
		modCount--;
		return j;
	}

	protected
	static
	final
	Object intersect(RangeSet first, RangeSet second) {
		if (first == null || second == null)
			return new IntList(new IntList(0));

		// Each pair of ranges is overlapped by taking the larger start and the smaller end; a pair
		// whose start ends up above its end does not overlap and adds nothing.
		final IntScope scope = new IntScope(first.ranges.size());
		for (int i = 0; i < first.ranges.size(); i++)
			for (int j = 0; j < second.ranges.size(); j++) {
				final int start = (first.ranges.get(i)[0]
				>= second.ranges.get(j)[0]
				? first.ranges.get(i)[0]
				: second.ranges.get(j)[0]);
				final int end = (first.ranges.get(i)[1]
				<= second.ranges.get(j)[1]
				? first.ranges.get(i)[1]
				: second.ranges.get(j)[1]);
				if (start <= end)
					scope.add(start, end);
			}

		if (scope.size() == 0)
			return new IntList(0);
		else
			return simplify(scope);
	}

	/**
	 * 少于5个数时返回IntList，否则返回RangeSet
	 */
	public
	static
	final
	Object simplify(IntScope scope) {
		scope.sort(new int[] { 0 }, new boolean[] { false });

		// The count sums only ranges whose start is not above their end. For [3,5] and [9,9] it is
		// 4, below 5, so the result is the IntList 3, 4, 5, 9; for [1,10] it is 10, giving a
		// RangeSet.
		int size = 0;
		for (int i = 0; i < scope.size(); i++)
			if (scope.get(i)[0] <= scope.get(i)[1])
				size += scope.get(i)[1] - scope.get(i)[0] + 1;

		if (size < 5) {
			final IntList rst = new IntList(size);

			if (size > 0)
				for (int i = 0; i < scope.size(); i++)
					for (int j = scope.get(i)[0]; j <= scope.get(i)[1]; j++)
						rst.add(j);

			return new IntList(rst);
		}

		return new RangeSet(scope, size);
	}

	protected
	final
	static
	IntList filterByRanges(IntList rowIds, RangeSet rs) {
		final IntList fr = new IntList(rowIds.size());

		for (int i = 0; i < rowIds.size(); i++)
			if (rs.contains(rowIds.get(i)))
				fr.add(rowIds.get(i));

		return fr;
	}

	protected
	final
	static
	IntList filterByIndexes(RangeSet rs, IntList indexes) {
		// Each rs.get walks the ranges from the start, so this loop costs the number of ranges
		// times the number of values.
		final IntList fr = new IntList(rs.size());

		for (int i = 0; i < rs.size(); i++)
			if (indexes.contains(rs.get(i)))
				fr.add(rs.get(i));

		return fr;
	}

}

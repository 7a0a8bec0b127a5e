/*
 * Keeps a SortedKeyArray of encoded keys for one value. bind fills it once through a RecordUpdater
 * scan, and putValue, insertRange and putValueFallback keep it current only while loaded is set.
 * writeRow answers a Condition by locating the encoded operands in keys, treating a negative
 * indexOf result as minus the insertion point minus one. It then feeds the matching key range into
 * an IntBitmap or an IntList. clearState drops everything, so the next bind rescans. Methods that
 * read or change keys are synchronized on the instance, so a scan and updates do not interleave.
 */
package com.valsalia.sql;

import com.valsalia.expr.Condition;
import com.valsalia.global.Charsets;
import com.valsalia.global.IntBitmap;
import com.valsalia.global.IntList;
import com.valsalia.global.RowIterable;

import java.sql.SQLException;

/**
 * <p>
 * Description: 此类在内存中维护排序的索引键，查询条件中的“=”、“<”、“>”、“LIKE”、“IN”和“BETWEEN”等比较由此类在这些键上处理
 * </p>
 */
class RowEntryWithRow extends RowEntry {
	protected Object getValue() {
		return value;
	}

	private byte[] buildKey(Object rhs, String tzId) throws SQLException {
		return Charsets.encode(getSqlType(), rhs, tzId);
	}

	/**
	 * The same key is returned twice as a low/high pair. writeRow only reads even indexes: 0, 2
	 * for BETWEEN's upper bound, and every second entry for IN.
	 */
	public byte[][] encodeValue(Object rhs, String tzId) throws SQLException {
		byte[] key = buildKey(rhs, tzId);
		return new byte[][] { key, key };
	}

	protected synchronized void clearState() {
		if (loaded) {
			loaded = false;
			keys.clear();
		}
	}

	/**
	 * The flag is set before the scan so that putValue, insertRange and putValueFallback calls
	 * made during the scan are kept, not ignored. This method is synchronized, like the
	 * methods that change keys.
	 */
	protected synchronized void bind(RecordUpdater t, int columnIndex) throws SQLException {
		// If scanUpdates throws, the finally block clears keys and resets loaded, so a partial
		// scan never counts as loaded and the next bind retries.
		if (!loaded) {
			loaded = true;
			boolean done = false;
			try {
				t.scanUpdates(this, columnIndex);
				done = true;
			} finally {
				if (!done) {
					loaded = false;
					keys.clear();
				}
			}
		}
	}

	protected synchronized void putValue(Object k, int rowId, String tzId) throws SQLException {
		// Ignored while not loaded; after clearState, keys are rebuilt only by the next bind.
		if (loaded) {
			keys.addOrUpdate(buildKey(k, tzId), rowId);
		}
	}

	protected synchronized void insertRange(Object k, int fromRow, String tzId, int count) throws SQLException {
		if (loaded) {
			keys.addRange(buildKey(k, tzId), fromRow, count);
		}
	}

	protected synchronized void putValueFallback(Object k, int rowId, String tzId) throws SQLException {
		if (loaded) {
			keys.setCount(buildKey(k, tzId), rowId);
		}
	}

	protected RowEntryWithRow(AbstractTable table, Object val) {
		value = val;
		keys = new SortedKeyArray();
	}

	// 收集键值
	private void applyToRange(RowIterable set, int startIndex, int count) {
		// stopIndex is exclusive. Any RowIterable that is not an IntBitmap is cast to IntList, so
		// a third type fails with ClassCastException.
		int stopIndex = startIndex + count;
		if (set instanceof IntBitmap) {
			IntBitmap rhs = (IntBitmap) set;
			for (int i = startIndex; i < stopIndex; ++i) {
				BufferedBytes.appendFrom(rhs, (BytesBase) keys.get(i));
			}
		} else {
			IntList rhs = (IntList) set;
			for (int i = startIndex; i < stopIndex; ++i) {
				BytesValue.writeTo(rhs, (BytesBase) keys.get(i));
			}
		}
	}

	// applyToRange的反向操作
	private void revertRange(RowIterable set, int startIndex, int count) {
		// Within this class, only opcode 82 calls this, over every key.
		int stopIndex = startIndex + count;
		if (set instanceof IntBitmap) {
			IntBitmap rhs = (IntBitmap) set;
			for (int i = startIndex; i < stopIndex; ++i) {
				BufferedBytes.readInto(rhs, (BytesBase) keys.get(i));
			}
		} else {
			IntList rhs = (IntList) set;
			for (int i = startIndex; i < stopIndex; ++i) {
				BytesValue.copyFrom(rhs, (BytesBase) keys.get(i));
			}
		}
	}

	protected synchronized void writeRow(RowIterable set, final Condition expr, byte[][] encoded) throws SQLException {
		int i0;
		switch (expr.opcode) {
		// Adds only the slot holding the key; a missing key adds nothing.
		case 25: // =
		case 32:
			i0 = keys.indexOf(encoded[0]);
			if (i0 >= 0) {
				applyToRange(set, i0, 1);
			}
			break;
		case 27: // >
			i0 = keys.indexOf(encoded[0]);
			// With keys [10,20,30], searching 20 finds index 1, so the range starts at 2 and adds
			// 30. Searching 25 gives -3, insertion point 2, with the same result.
			if (i0 < 0) {
				i0 = -(i0 + 1);
			} else {
				++i0;
			}
			if (i0 < keys.size()) {
				applyToRange(set, i0, keys.size() - i0);
			}
			break;
		case 28: // <
			i0 = keys.indexOf(encoded[0]);
			// A found index and an insertion point both equal the count of smaller keys. With
			// [10,20,30] and 20, i0 = 1 adds only 10.
			if (i0 < 0) {
				i0 = -(i0 + 1);
			}
			if (i0 > 0) {
				applyToRange(set, 0, i0);
			}
			break;
		case 29: // >=
			i0 = keys.indexOf(encoded[0]);
			if (i0 < 0) {
				i0 = -(i0 + 1);
			}
			if (i0 < keys.size()) {
				applyToRange(set, i0, keys.size() - i0);
			}
			break;
		case 30: // <=
			i0 = keys.indexOf(encoded[0]);
			// Stepping past a found key includes it. With [10,20,30], 20 gives i0 = 2 and adds 10
			// and 20.
			if (i0 < 0) {
				i0 = -(i0 + 1);
			} else {
				++i0;
			}
			if (i0 > 0) {
				applyToRange(set, 0, i0);
			}
			break;
		case 31: // <>
			i0 = keys.indexOf(encoded[0]);
			// Adds every key except the matching slot, as two ranges around it.
			if (i0 >= 0) {
				if (i0 > 0) {
					applyToRange(set, 0, i0);
				}
				if (i0 + 1 < keys.size()) {
					applyToRange(set, i0 + 1, keys.size() - i0 - 1);
				}
			} else {
				// 未找到该键，所有键都不相等
				applyToRange(set, 0, keys.size());
			}
			break;
		case 33: // LIKE
			// 得到相等的key的区间
			i0 = keys.indexOf(encoded[0]);
			// Starts at the first key not below encoded[0] and walks forward while compare returns
			// 0 or Integer.MAX_VALUE. Only entries whose matchLike result is Boolean true are
			// added.
			if (i0 < 0) {
				i0 = -(i0 + 1);
			}
			// 枚举所有相等的key, 检查Like
			for (; i0 < keys.size(); ++i0) {
				BytesBase entry = (BytesBase) keys.get(i0);
				int cmp = entry.compare(encoded[0]);
				if (cmp != 0 && cmp != Integer.MAX_VALUE) {
					break;
				}
				Object match = Condition.matchLike(entry.value, (Object[]) expr.right, 0, null);
				if (match instanceof Boolean && ((Boolean) match).booleanValue()) {
					applyToRange(set, i0, 1);
				}
			}
			break;
		case 35: // IN
			// Each indexOfFrom call starts at i0, just past the previous hit or at the previous
			// insertion point. An insertion point at the end stops the loop, since no later slot
			// remains.
			i0 = 0;
			for (int i = 0; i < encoded.length; i += 2) {
				i0 = keys.indexOfFrom(i0, encoded[i]);
				if (i0 >= 0) {
					applyToRange(set, i0, 1);
					++i0;
				} else {
					i0 = -(i0 + 1);
					if (i0 >= keys.size()) {
						break;
					}
				}
			}
			break;
		case 36: // BETWEEN
			i0 = keys.indexOf(encoded[0]); // 查找下限
			if (i0 < 0) {
				i0 = -(i0 + 1);
			}
			if (i0 >= keys.size()) {
				break;
			}
			// The upper bound is inclusive. With [10,20,30] and BETWEEN 15 AND 20, i0 = 1 and i1 =
			// 2, adding only 20. The i1 >= i0 check keeps the count from going negative.
			int i1 = keys.indexOfFrom(i0, encoded[2]); // 从i0开始, 查找上限.
			if (i1 < 0) {
				i1 = -(i1 + 1);
			} else {
				++i1;
			}
			if (i1 >= i0) {
				applyToRange(set, i0, i1 - i0);
			}
			break;
		case 76:
			applyToRange(set, 0, keys.size());
			break;
		case 82:
			revertRange(set, 0, keys.size());
			break;
		}
	}

	/**
	 * loaded stays true from the start of a bind until clearState or a failed scan.
	 */
	private boolean loaded = false;
	private Object value;
	private SortedKeyArray keys;
}

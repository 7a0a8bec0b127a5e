/*
 * Keeps a sorted collection of encoded column keys, each with the record numbers registered under
 * it, and answers comparison lookups as lists of record numbers. The synchronized update methods
 * add, change and remove keys, and they do nothing once deactivate has cleared the entries.
 * findMatchingRows turns table.operator into a start index and a count, found with entries.locate,
 * and collects every entry in that range.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.IntList;
import com.valsalia.data.RowSource;

public class IndexScan extends BaseStream {
	private Object owner;
	private SortedCounter entries;

	
	/**
	 * Bit 1 is always set, plus 256 while active or 128 once deactivated.
	 */
	public int getFlags() {
		int rather=	1;
		if (active) {
			rather|=256;
		} else {
			rather|=128;
		}
		return rather;
	}
	protected Object getOwner() {
		return owner;
	}
	
	public byte[] encodeKey(Object obj, int fieldPosition,String null_) throws SQLException{
		return toKeyBytes(this, obj, fieldPosition,null_);
	}

	protected synchronized void deactivate() {
		if (active) {
			active=false;
			entries.clear();
		}
	}

	protected synchronized void checkDuplicate(Object row, int recordNo,
			int fieldPosition, String nullChar) throws SQLException {
		if (active) {
			entries.increment(encodeKey(row, fieldPosition, nullChar), recordNo);
		}
	}

	protected synchronized void updateRow(Object row, int recordNo,
			int fieldPosition, String nullChar, int offset) throws SQLException {
		if (active) {
			entries. put(encodeKey(row, fieldPosition, nullChar), recordNo, offset);
		}
	}

	protected synchronized void updateKey(Object row, int recordNo,
			int fieldPosition, String nullChar) throws SQLException {
		if (active) {
			entries.decrement(encodeKey(row, fieldPosition, nullChar), recordNo);
		}
	}

	protected IndexScan(Object owner) {
		this.owner = owner;
		entries = new SortedCounter();
	}

	/**
	 * Covers entries i through i+stopAt-1, so stopAt is a count, not an end index.
	 */
	private void addRange(IntList tempSet, int i, int stopAt) {
		int stop = i + stopAt;
		for (; i < stop; i++) {
			ValueWrapper.appendValues(tempSet, (CountedKey) entries.get(i));
		}
	}

	/**
	 * Same as addRange, but collects through fetchValues instead of appendValues.
	 */
	private void addRangeOrdered(IntList tempSet, int i, int stopAt) {
		int stop = i + stopAt;
		for (; i < stop; i++) {
			ValueWrapper.fetchValues (tempSet, (CountedKey) entries.get(i));
		}
	}

	/**
	 * Result is never null here.
	 */
	protected synchronized IntList findMatchingRows(RowSource table, Object[] params, int method) throws SQLException {
		int i;
		IntList result = new IntList(5);
		// locate returns a match index, or -(insertion point)-1 when there is no match, and each
		// case decodes this. Example: keys 10, 20, 30 with params[0] 20 give 1, so 1031 starts at
		// 2 and returns the entries for 30. params[0] 25 gives -3, which decodes to the same
		// start, 2.
		switch (table.operator) {
		// Entries sorting after params[0], excluding an exact match.
		case 1031:
			i = entries.locate(params[0]);
			if (i < 0) {
				i = -(i + 1);
			} else {
				i++;
			}
			if (i < entries.size()) {
				addRange(result, i, entries.size() - i);
			}
			break;
		// Entries sorting before params[0].
		case 1032:
			i = entries.locate(params[0]);
			if (i < 0) {
				i = -(i + 1);
			}
			if (i > 0) {
				addRange(result, 0, i);
			}
			break;
		// Entries from params[0] onward, including an exact match.
		case 1033:
			i = entries.locate(params[0]);
			if (i < 0) {
				i = -(i + 1);
			}
			if (i < entries.size()) {
				addRange(result, i, entries.size() - i);
			}
			break;
		// Entries up to and including params[0].
		case 1034:
			i = entries.locate(params[0]);
			if (i < 0) {
				i = -(i + 1);
			} else {
				i++;
			}
			if (i > 0) {
				addRange(result, 0, i);
			}
			break;
		// Everything except an exact match; with no match, all entries.
		case 1035:
			i = entries.locate(params[0]);
			if (i >= 0) {
				if (i > 0) {
					addRange(result, 0, i);
				}
				if (i + 1 < entries.size()) {
					addRange(result, i + 1, entries.size() - i - 1);
				}
			} else {
				addRange(result, 0, entries.size());
			}
			break;
		case 1036:
		case 1037:
			if ((i = entries.locate(params[0])) >= 0) {
				addRange(result, i, 1);
			}
			break;
		// Walks forward from params[0] while compareTo returns 0 or Integer.MAX_VALUE. It keeps
		// entries whose key RowSource.evaluate accepts against table.operand and table.escape, and
		// the instanceof test also rejects a null result.
		case 1071:
			i = entries.locate(params[0]);
			if (i < 0) {
				i = -(i + 1);
			}
			while (i < entries.size()) {
				CountedKey value = (CountedKey) entries.get(i);
				int compare = value.compareTo(params[0]);
				if (compare == 0 || compare == Integer.MAX_VALUE ) {
					Boolean result1 = RowSource.evaluate(value.key, new Object[]{table.operand, table.escape}, method, null);
					if ((result1 instanceof Boolean) && result1.booleanValue()) {
						addRange(result, i, 1);
					}
					i++;
				} else
					break;
			}
			break;
		// Inclusive range from params[0] to params[1]. The end is searched starting from i, and a
		// stopAt below i adds nothing.
		case 1078:
			i = entries.locate(params[0]);
			if (i < 0) {
				i = -(i + 1);
			}
			if (i < entries.size()) {
				int stopAt = entries.locateFrom(i, params[1]);
				if (stopAt < 0) {
					stopAt = -(stopAt + 1);
				} else {
					stopAt++;
				}
				if (stopAt >= i) {
					addRange(result, i, stopAt - i);
				}
			}
			break;
		// Each value is looked up from the offset left by the previous one. The loop stops once an
		// insertion point reaches the end.
		case 1081:
			int offset = 0;
			for (i = 0; i < params.length; i++) {
				offset = entries.locateFrom(offset, params[i]);
				if (offset >= 0) {
					addRange(result, offset, 1);
					offset++;
				} else {
					offset = -(offset + 1);
					if (offset >= entries.size()) {
						break;
					}
				}
			}
			break;
		case 1082:
			i = entries.locate(params[0]);
			if (i >= 0) {
				addRangeOrdered(result, i, 1);
			}
			break;
		case 1091:
			addRangeOrdered(result, 0, entries.size());
			break;
		case 1093:
			addRange(result, 0, entries.size());
			break;
		default:
			break;
		}
		return result;
	}

	protected synchronized int findRow(Object owner, int fieldCount, String nullChar)
			throws SQLException {
		// Returns the first record number stored under the encoded key, or 0 when the key is
		// absent or holds no record numbers.
		int idx = entries.locate(encodeKey(owner, fieldCount, nullChar));
		if (idx < 0) {
			return 0;
		}
		CountedKey value = (CountedKey) entries.get(idx);
		if (value instanceof ValueWrapper) {
			return (((ValueWrapper) value).values.size() > 0) ? ((ValueWrapper) value).values
					.get(0)
					: 0;
		} else {
			int i = ((RowIndexCursor) value).indexSet.firstIndex();
			return (i >= 0) ? i : 0;
		}
	}
}

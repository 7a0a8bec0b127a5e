/*
 * Keeps a sorted list of converted key values with counts, filled once by an IndexLoader and
 * updated while open, and answers predicates by copying matching entries into a BitmapSet or
 * BatchResult. execute opens it at most once until reset clears it; writeValue, putValues and
 * writeRaw change counts only while open; bindParams turns the predicate operator and its values
 * into index ranges over the list. All mutators and bindParams are synchronized on the instance.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Predicate;
import com.valsalia.global.BatchResult;
import com.valsalia.global.BitmapSet;
import com.valsalia.global.IntCallback;

import java.sql.SQLException;

class IndexedRowSet extends AbstractCommand {
	protected Object buildKey() {
		return target;
	}  // end method

	private Object convertValue(Object obj, String str) throws SQLException {
		return com.valsalia.expression.Evaluator.convert(getHash(), obj, 0, str);
	}  // end method

	/**
	 * Both ends of the returned pair are the same converted value, giving a single-point range.
	 */
	public Object[] splitValues(Object obj, String str) throws SQLException {
		obj = convertValue(obj, str);
		return new Object[] { obj, obj };
	}  // end method

	protected synchronized void reset() {
		if (opened) {
			opened = false;
			rows.clear();
		}  // end if
	}  // end method

	protected void execute(IndexLoader indexloader, FileOptions fileoptions,
		String str, boolean flag) throws SQLException {
		// Checked again inside the lock so two threads cannot both load; opened is set before
		// loading so writes issued during the load are applied, and a failed load closes and
		// clears the list again before rethrowing.
		if (!opened) {
			synchronized (this) {
				if (!opened) {
					opened = true;
					try {
						indexloader.loadIndex(this, fileoptions, str, flag);
					} catch (SQLException e) {
						opened = false;
						rows.clear();
						throw e;
					}
				}
			}
		}
	}

	protected synchronized void writeValue(Object obj, int i, String str)
		throws SQLException {
		if (opened) {
			rows.addOrIncrement(convertValue(obj, str), i);
		}
	}  // end method

	protected synchronized void putValues(Object obj, int i, String str, int j)
		throws SQLException {
		if (opened) {
			rows.addOrIncrementRange(convertValue(obj, str), i, j);
		}
	}  // end method

	protected synchronized void writeRaw(Object obj, int i, String str)
		throws SQLException {
		if (opened) {
			rows.decrementCount(convertValue(obj, str), i);
		}
	}  // end method

	protected IndexedRowSet(Object obj) {
		opened = false;
		target = obj;
		rows = new SortedKeyList();
	}  // end constructor

	/**
	 * Pushes entries i through i+j-1; the callback must be a BitmapSet or a BatchResult, since any
	 * other type fails the cast with ClassCastException.
	 */
	private void updateRange(IntCallback intcallback, int i, int j) {
		int k = i + j;
		if (intcallback instanceof BitmapSet) {
			for (BitmapSet bitmapset = ((BitmapSet) intcallback);
				i < k;
				BitmapWriter.pushTo(bitmapset, (BatchEntry) rows.get(i++)))
				;
			return;
		}  // end if

		for (BatchResult batchresult = ((BatchResult) intcallback); i < k;
			SizedBuffer.pushTo(batchresult, (BatchEntry) rows.get(i++)))
			;
	}  // end method

	/**
	 * Same range walk as updateRange, but pulls each entry instead of pushing it.
	 */
	private void restoreRange(IntCallback intcallback, int i, int j) {
		int k = i + j;
		if (intcallback instanceof BitmapSet) {
			for (BitmapSet bitmapset = ((BitmapSet) intcallback);
				i < k;
				BitmapWriter.pullFrom(bitmapset, (BatchEntry) rows.get(i++)))
				;
			return;
		}  // end if

		for (BatchResult batchresult = ((BatchResult) intcallback); i < k;
			SizedBuffer.pullFrom(batchresult, (BatchEntry) rows.get(i++)))
			;
	}  // end method

	protected synchronized void bindParams(IntCallback intcallback,
		Predicate predicate, Object aobj[])
		throws SQLException {
		switch (predicate.operator) {
			case 92: // '\\'
				// Both whole-list cases cover every entry; this one pulls, the next one pushes.
				restoreRange(intcallback, 0, rows.size());
				break;

			case 84: // 'T'
				updateRange(intcallback, 0, rows.size());
				break;

			case 26: // '\032'
			case 33: // '!'
				// indexOfKey gives the entry index or, when absent, -(insertion point)-1, so later
				// cases recover the insertion point with -j-1.
				int j = rows.indexOfKey(aobj[0]);
				if (j >= 0) {
					updateRange(intcallback, j, 1);
				}
				break;

			case 31: // '\037'
				// Takes every entry up to and including the key: with keys 10, 20, 30 and key 20,
				// j becomes 1 then 2, and key 25 gives -3, also 2, so entries 0 and 1 are taken.
				j = rows.indexOfKey(aobj[0]);
				if (j < 0) {
					j = (-j) - 1;
				} else {
					j++;
				}
				if (j > 0) {
					updateRange(intcallback, 0, j);
				}
				break;

			case 29: // '\035'
				// Like the case above but excludes an equal key, so key 20 takes only entry 0.
				j = rows.indexOfKey(aobj[0]);
				if (j < 0) {
					j = (-j) - 1;
				}
				if (j > 0) {
					updateRange(intcallback, 0, j);
				}
				break;

			case 30: // '\036'
				j = rows.indexOfKey(aobj[0]);
				if (j < 0) {
					j = (-j) - 1;
				}
				if (j < rows.size()) {
					updateRange(intcallback, j, rows.size() - j);
				}
				break;

			case 28: // '\034'
				// Takes entries strictly after the key, whereas the case above starts at the key
				// itself.
				j = rows.indexOfKey(aobj[0]);
				if (j < 0) {
					j = (-j) - 1;
				} else {
					j++;
				}
				if (j < rows.size()) {
					updateRange(intcallback, j, rows.size() - j);
				}
				break;

			case 32: // ' '
				// Takes every entry except one equal to the key; an absent key takes them all.
				j = rows.indexOfKey(aobj[0]);
				if (j >= 0) {
					if (j > 0) {
						updateRange(intcallback, 0, j);
					}
					if (j + 1 < rows.size()) {
						updateRange(intcallback, j + 1, (rows.size() - j) - 1);
					}
				} else {
					updateRange(intcallback, 0, rows.size());
				}
				break;

			case 37: // '%'
				// Takes the inclusive span from aobj[0] through aobj[2], searching for the upper
				// key only from the lower key's position onward.
				j = rows.indexOfKey(aobj[0]);
				if (j < 0) {
					j = (-j) - 1;
				}
				if (j < rows.size()) {
					int k = rows.indexOfKeyFrom(j, aobj[2]);
					if (k < 0) {
						k = (-k) - 1;
					} else {
						k++;
					}
					if (k >= j) {
						updateRange(intcallback, j, k - j);
					}
				}
				break;

			case 34: // '"'
				j = rows.indexOfKey(aobj[0]);
				if (j < 0) {
					j = (-j) - 1;
				}
				do {
					if (j >= rows.size()) {
						break;
					}
					BatchEntry entry = (BatchEntry) rows.get(j);
					// Walks entries from the key's position while compareTo returns 0 or
					// Integer.MAX_VALUE, taking each one for which Predicate.evalLike with
					// predicate.right returns Boolean.TRUE.
					int l = entry.compareTo(aobj[0]);
					if (l != 0 && l != 0x7fffffff) {
						break;
					}
					Object obj = Predicate.evalLike(entry.value,
						(Object[]) predicate.right, 0, null);
					if (((obj instanceof Boolean)) && ((Boolean) obj).booleanValue()) {
						updateRange(intcallback, j, 1);
					}
					j++;
				} while (true);
				break;

			case 36: // '$'
				int i1 = 0;
				// Keys sit at even positions of aobj and each search resumes where the last one
				// ended; the loop stops early once an insertion point passes the last entry.
				int i
					= 0;
				int k1
					= aobj.length;
				do {
					if (i >= k1) {
						break;
					}
					i1 = rows.indexOfKeyFrom(i1, aobj[i]);
					if (i1 >= 0) {
						updateRange(intcallback, i1, 1);
						i1++;
					} else {
						i1 = (-i1) - 1;
						if (i1 >= rows.size()) {
							break;
						}
					}
					i += 2;
				} while (true);
				break;
		}  // end switch
	}  // end method

	private boolean opened;
	private Object target;
	private SortedKeyList rows;
}  // end class IndexedRowSet

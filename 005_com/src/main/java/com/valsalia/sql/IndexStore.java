/*
 * Keeps an in-memory index from encoded keys to row numbers in one of three stores chosen by kind:
 * a sorted list of per-key row sets, a hash map of per-key row sets, or a map from each key to a
 * single long. Every key passes through toIndexKey first, so insert, update, lookup and execute
 * all compare the same byte form. execute asks the owner to prepare the index when isUnique is not
 * set, then picks rows for the filter's operation code and returns them as a BitmapResult.
 * insertValue, updateValue and flushState act only while isUnique is set.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class IndexStore extends AbstractIndexCursor {
	protected static final int KIND_LIST = 1;
	protected static final int KIND_HASH = 2;
	protected static final int KIND_TREE = 3;
	private final int kind;
	private Object store;

	/**
	 * When the temp key is an array of columns, each part of an array key is encoded with its
	 * column's SQL type and the parts are concatenated; a non-array key then gives an empty array.
	 * A null key under the hash, flag and column-ref test gives the shared empty bytes. Any other
	 * key is encoded with getKeyHash() as its type.
	 */
	public Object toIndexKey(Object key, String zone) throws SQLException {
		Object tempKey = getTempKey();
		if (tempKey instanceof Object[]) {
			Object[] columns = (Object[]) (tempKey);
			// Compound key: the encoded column values are concatenated
			com.dorlafen.global.ByteBuilder out = new com.dorlafen.global.ByteBuilder();
			if (key instanceof Object[]) {
				Object[] objs = (Object[]) key;
				for (int j = 0; j < columns.length; j++) {
					out.write(com.valsalia.value.ByteConverter.encodeToBytes(com.dorlafen.sql.SqlValues
							.getSqlType(columns[j]), objs[j], zone));
				}
			}
			return out.toByteArray();
		} else if (key == null && getKeyHash() == 12
				&& (getParamCount() & 0x20) != 0
				&& tempKey instanceof com.valsalia.value.ColumnRef2) {
			return com.dorlafen.global.SqlTypes.EMPTY_BYTES;
		} else {
			return com.valsalia.value.ByteConverter.encodeToBytes(getKeyHash(), key, zone);
		}
	}

	/**
	 * Any kind other than KIND_LIST or KIND_HASH, including KIND_TREE, gets the key-to-long map
	 * with an initial capacity of 32.
	 */
	protected IndexStore(int kind, ScanCursor table, int type, String name,
			Object operand) throws SQLException {
		super(table, type, name, operand);
		this.kind = kind;
		switch (kind) {
		case KIND_LIST:
			store = new com.dorlafen.global.ObjectList();
			break;

		case KIND_HASH:
			store = new com.dorlafen.global.ObjectHashMap();
			break;

		default:
			store = new com.valsalia.cache.ObjectLongHashMap(32);
			break;
		}
	}

	protected synchronized void flushState() {
		// The flag is cleared before the store is emptied, so a second call does nothing until the
		// flag is set again.
		if (isUnique) {
			isUnique = false;
			switch (kind) {
			case KIND_LIST:
				((com.dorlafen.global.ObjectList) store).clear();
				break;

			case KIND_HASH:
				((com.dorlafen.global.ObjectHashMap) store).clear();
				break;

			default:
				((com.valsalia.cache.ObjectLongHashMap) store).clear();
				break;
			}
		}
	}

	protected synchronized void insertValue(Object key, long rowNumber, String zone)
			throws SQLException {
		if (isUnique) {
			key = toIndexKey(key, zone);
			switch (kind) {
			case KIND_LIST:
				com.dorlafen.global.ObjectList store = (com.dorlafen.global.ObjectList) this.store;
				// findIndex returns the slot on a hit, or -(insertion point)-1 on a miss. On a
				// miss, -(i+1) therefore inserts the new row set where the list stays sorted: i =
				// -3 inserts at 2.
				int i = store.findIndex(key, zone);
				if (i >= 0) {
					((SortableValue) (store.get3(i))).add(rowNumber);
				} else {
					store.insert(-(i + 1), new BitmapRowidScope(key, rowNumber));
				}
				break;

			case KIND_HASH:
				Object o = ((com.dorlafen.global.ObjectHashMap) this.store).get(key);
				if (o != null) {
					((SortableValue) o).add(rowNumber);
				} else {
					((com.dorlafen.global.ObjectHashMap) this.store).put(key, new BitmapRowidScope(key, rowNumber));
				}
				break;

			default:
				// put returns the previous value, with Long.MIN_VALUE meaning there was none. If a
				// previous value existed and flag bit 4 is set, the old value is put back before
				// the exception, so the map is left unchanged. With the bit clear, the new row
				// number replaces the old one.
				long value = ((com.valsalia.cache.ObjectLongHashMap) this.store).put(key, rowNumber);
				if (value != Long.MIN_VALUE
						&& (getIndexFlags() & 4) != 0) {
					((com.valsalia.cache.ObjectLongHashMap) this.store).put(key, value);
					throw com.dorlafen.global.SqlErrors.createSqlException("Failed to insert duplicate key", 0x23000);
				}
				break;
			}
		}
	}

	protected synchronized void updateValue(Object key, long num, String zone)
			throws SQLException {
		if (isUnique) {
			Object indexKey = toIndexKey(key, zone);
			// The list and hash stores move the position of the key's existing row set to num; a
			// missing key is ignored.
			switch (kind) {
			case KIND_LIST:
				com.dorlafen.global.ObjectList store = (com.dorlafen.global.ObjectList) this.store;
				int i = store.findIndex(indexKey, zone);
				if (i >= 0) {
					((SortableValue) (store.get3(i))).setPosition(num);
				}
				break;

			case KIND_HASH:
				Object v = ((com.dorlafen.global.ObjectHashMap) this.store).get(indexKey);
				if (v != null) {
					((SortableValue) v).setPosition(num);
				}
				break;

			default:
				// The map store removes the key and puts the removed value back unless it equals
				// num. The entry is therefore dropped only when it points at row num.
				Object oldKey = toIndexKey(key, zone);
				long value = ((com.valsalia.cache.ObjectLongHashMap) this.store).remove(oldKey);
				if (value != num && value != Long.MIN_VALUE) {
					((com.valsalia.cache.ObjectLongHashMap) this.store).put(oldKey, value);
				}
				break;
			}
		}
	}

	/**
	 * Returns the first row number stored under the key: the first value of a BitmapRowidScope, or
	 * the first set bit of a RowIdSet. Returns 0 when the key is missing or its row set is empty.
	 */
	protected long lookup(Object key, String zone) throws SQLException {
		key = toIndexKey(key, zone);
		switch (kind) {
		case KIND_LIST:
			int index = ((com.dorlafen.global.ObjectList) this.store).findIndex(key, zone);
			if (index >= 0) {
				SortableValue e = (SortableValue) ((com.dorlafen.global.ObjectList) this.store).get3(index);
				if (e instanceof BitmapRowidScope) {
					if (((BitmapRowidScope) e).values.getPosition() > 0) {
						return ((BitmapRowidScope) e).values.advance(0);
					}
				} else {
					final int it = ((RowIdSet) e).rowIds.firstSetBit();
					if (it >= 0) {
						return it;
					}
				}
			}
			break;

		case KIND_HASH:
			Object v = ((com.dorlafen.global.ObjectHashMap) this.store).get(key);
			if (v != null) {
				if (v instanceof BitmapRowidScope) {
					if (((BitmapRowidScope) v).values.getPosition() > 0) {
						return ((BitmapRowidScope) v).values.advance(0);
					}
				} else {
					final int it = ((RowIdSet) v).rowIds.firstSetBit();
					if (it >= 0) {
						return it;
					}
				}
			}
			break;

		default:
			long value = ((com.valsalia.cache.ObjectLongHashMap) this.store).get(key);
			if (value != Long.MIN_VALUE) {
				return value;
			}
			break;
		}
		return 0;
	}

	/**
	 * Merges the row sets of the `length` consecutive list entries starting at index; callers keep
	 * index + length within the list.
	 */
	private void collectRange(com.dorlafen.global.LongList list, int index, int length) {
		final int end = length + index;
		for (int i = index; i < end; i++) {
			BitmapRowidScope.mergeInto(list, ((SortableValue) (((com.dorlafen.global.ObjectList) this.store).get3(i))));
		}
	}

	/**
	 * Same walk as collectRange, but each entry is combined with intersectInto instead of
	 * mergeInto.
	 */
	private void collectRangeRaw(com.dorlafen.global.LongList list, int index, int length) {
		final int end = length + index;
		for (int i = index; i < end; i++) {
			BitmapRowidScope.intersectInto(list, ((SortableValue) (((com.dorlafen.global.ObjectList) this.store).get3(i))));
		}
	}

	/**
	 * Fills a fresh list with row numbers chosen by filter.opCode and wraps it as a BitmapResult.
	 * Codes that the current store does not handle give an empty result.
	 */
	public AbstractCursor execute(RowSource cursor, Condition filter,
			Object operand, String opKey, com.valsalia.concurrent.StorageConfig tque,
			String zone) throws SQLException {
		if (!isUnique) {
			// The owner prepares this index under this object's lock, before any store is read.
			synchronized (this) {
				owner.prepareElement(this, tque, zone);
			}
		}
		com.dorlafen.global.LongList list = new com.dorlafen.global.LongList(5);
		switch (kind) {
		case KIND_LIST:
			com.dorlafen.global.ObjectList local = (com.dorlafen.global.ObjectList) this.store;
			switch (filter.opCode) {
			case 1093:
				// Collects every entry in the list.
				collectRange(list, 0, local.length());
				break;
			case 1091:
				collectRangeRaw(list, 0, local.length());
				break;
			case 1071:
				// Starts at the key's slot or insertion point and walks forward while compareTo
				// returns 0 or Integer.MAX_VALUE. Each entry along the way is added when matchLike
				// returns TRUE against filter.right.
				operand = toIndexKey(operand, zone);
				int index = local.findIndex(operand, zone);
				if (index < 0) {
					index = -(index + 1);
				}
				while (index < local.length()) {
					SortableValue o = (SortableValue) (local.get3(index));
					int v = o.compareTo(operand);
					if (v != 0 && v != Integer.MAX_VALUE) {
						break;
					}
					Object val = com.valsalia.value.ExprNode.matchLike(o.value, (Object[]) (filter.right),
							getParamCount(), null);
					if (val instanceof Boolean && ((Boolean) val).booleanValue()) {
						collectRange(list, index, 1);
					}
					index++;
				}
				break;
			case 1031:
				// Takes entries strictly after the key: a hit skips the key's own slot, and a miss
				// starts at the insertion point. With keys [a,c,e] and key c the index becomes 2,
				// so only e is collected.
				operand = toIndexKey(operand, zone);
				index = local.findIndex(operand, zone);
				if (index < 0) {
					index = -(index + 1);
				} else {
					index++;
				}
				if (index < local.length()) {
					collectRange(list, index, local.length() - index);
				}
				break;
			case 1032:
				// Takes entries strictly before the key, since both a hit and a miss stop at the
				// key's slot or insertion point.
				operand = toIndexKey(operand, zone);
				index = local.findIndex(operand, zone);
				if (index < 0) {
					index = -(index + 1);
				}
				if (index > 0) {
					collectRange(list, 0, index);
				}
				break;
			case 1035:
				// Takes every entry except an exact match; a miss collects the whole list.
				operand = toIndexKey(operand, zone);
				index = local.findIndex(operand, zone);
				if (index >= 0) {
					if (index > 0) {
						collectRange(list, 0, index);
					}
					if ((index + 1) < local.length()) {
						collectRange(list, index + 1, local.length() - index - 1);
					}
				} else {
					collectRange(list, 0, local.length());
				}
				break;
			case 1033:
				// Takes entries from the key onward, including an exact match.
				operand = toIndexKey(operand, zone);
				index = local.findIndex(operand, zone);
				if (index < 0) {
					index = -(index + 1);
				}
				if (index < local.length()) {
					collectRange(list, index, local.length() - index);
				}
				break;
			case 1034:
				// Takes entries up to and including an exact match, or those before the insertion
				// point on a miss. With [a,c,e] and key c the index becomes 2, so a and c are
				// collected.
				operand = toIndexKey(operand, zone);
				index = local.findIndex(operand, zone);
				if (index < 0) {
					index = -(index + 1);
				} else {
					index++;
				}
				if (index > 0) {
					collectRange(list, 0, index);
				}
				break;
			case 1078: {
				// Both range bounds are inclusive. The start is the lower key's slot or insertion
				// point, and the end is one past the upper key's slot or its insertion point.
				// Nothing is added when the end falls below the start.
				Object[] range = (Object[]) operand;
				index = local.findIndex(toIndexKey(range[0], zone), zone);
				if (index < 0) {
					index = -(index + 1);
				}
				if (index < local.length()) {
					int end = local.findIndex(toIndexKey(range[1], zone), zone);
					if (end < 0) {
						end = -(end + 1);
					} else {
						end++;
					}
					if (end >= index) {
						collectRange(list, index, end - index);
					}
				}
				break;
			}
			case 1081:
				// Collects each listed key that has an exact match. The loop stops early once a
				// missing key's insertion point lies past the end of the list.
				Object[] key = (Object[]) operand;
				for (int i = 0; i < key.length; i++) {
					index = local.findIndex(toIndexKey(key[i], zone), zone);
					if (index >= 0) {
						collectRange(list, index, 1);
						index++;
					} else if (-(index + 1) >= local.length()) {
						break;
					}
				}
				break;
			case 1036:
			case 1037:
				// A single exact match is merged; code 1082 below intersects it instead.
				index = local.findIndex(toIndexKey(operand, zone), zone);
				if (index >= 0) {
					collectRange(list, index, 1);
				}
				break;
			case 1082:
				index = local.findIndex(toIndexKey(operand, zone), zone);
				if (index >= 0) {
					collectRangeRaw(list, index, 1);
				}
				break;
			default:
				break;
			}
			break;

		case KIND_HASH: {
			com.dorlafen.global.ObjectHashMap set = (com.dorlafen.global.ObjectHashMap) this.store;
			switch (filter.opCode) {
			case 1035:
				// Merges every row set except the one stored under the key, compared by identity;
				// a missing key merges them all.
				operand = toIndexKey(operand, zone);
				SortableValue val = (SortableValue) set.get(operand);
				Object[] array = set.values();
				if (val != null) {
					for (int i = 0; i < array.length; i++) {
						if (array[i] != val) {
							BitmapRowidScope.mergeInto(list, (SortableValue) array[i]);
						}
					}
				} else {
					for (int i = 0; i < array.length; i++) {
						BitmapRowidScope.mergeInto(list, (SortableValue) array[i]);
					}
				}
				break;
			case 1036:
			case 1037:
			case 1082:
				val = (SortableValue) set.get(toIndexKey(operand, zone));
				if (val != null) {
					BitmapRowidScope.mergeInto(list, val);
				}
				break;
			case 1081:
				Object[] key = (Object[]) operand;
				for (int i = 0; i < key.length; i++) {
					val = (SortableValue) set.get(toIndexKey(key[i], zone));
					if (val != null) {
						BitmapRowidScope.mergeInto(list, val);
					}
				}
				break;
			case 1091:
				Object[] o = ((com.dorlafen.global.ObjectHashMap) this.store).values();
				for (int i = 0; i < o.length; i++) {
					BitmapRowidScope.intersectInto(list, (SortableValue) o[i]);
				}
				break;
			default:
				break;
			}
			break;
		}

		default:
			// This store holds one long per key, so matches add that value directly;
			// Long.MIN_VALUE from get means the key is absent.
			com.valsalia.cache.ObjectLongHashMap set = (com.valsalia.cache.ObjectLongHashMap) this.store;
			switch (filter.opCode) {
			case 1035:
				operand = toIndexKey(operand, zone);
				// Compares stored values rather than keys when skipping the match.
				long value = set.get(operand);
				long[] array = set.values();
				if (value != Long.MIN_VALUE) {
					for (int i = 0; i < array.length; i++) {
						if (array[i] != value) {
							list.add(array[i]);
						}
					}
				} else {
					for (int i = 0; i < array.length; i++) {
						list.add(array[i]);
					}
				}
				break;
			case 1036:
			case 1037:
			case 1082:
			case 1091:
				value = set.get(toIndexKey(operand, zone));
				if (value != Long.MIN_VALUE) {
					list.add(value);
				}
				break;
			case 1081:
				Object[] key = (Object[]) operand;
				for (int i = 0; i < key.length; i++) {
					value = set.get(toIndexKey(key[i], zone));
					if (value != Long.MIN_VALUE) {
						list.add(value);
					}
				}
				break;
			default:
				break;
			}
			break;
		}
		return new BitmapResult(opKey, list, 84);
	}
}

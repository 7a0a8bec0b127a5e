/*
 * Keeps an in-memory index from encoded column values to row ids in one of three stores chosen at
 * construction. The stores are an ordered list of rowid holders found by binary search, a hash map
 * of holders, or a map from each key to a single long rowid. Every operation first turns the raw
 * value into an index key through toIndexKey, so inserts, removals, lookups and queries all
 * compare the same encoded form. Inserts and removals are ignored until the entry is initialized.
 * createResult asks the owner to activate the entry, then gathers matching rowids per operator
 * into a LongList wrapped in the returned result.
 */
package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Constants;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.storage.StorageConfig;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.ValueCodec;
import com.valsalia.global.ObjectLongMap;
import com.valsalia.sql.common.ValueConverter;

public class MemoryIndex extends KeyedItem
{
	/**
	 * Flag bits reported through getSize; bit 4 makes the long-map kind reject a key that is
	 * already present.
	 */
	private int flags;
	/**
	 * Key description handed back by getKey: either an Object[] of per-column keys for a composite
	 * index or a single key object.
	 */
	private Object data;

	@Override
	public int getSize() {
		// Adds 256 when initialized and 128 otherwise. For example, flags 4 on an initialized
		// entry gives 260, so bit 4 still reads through for the duplicate check in doInsert.
		return flags | (initialized ? 256 : 128);
	}

	@Override
	protected Object getKey() {
		return data;
	}

	public Object toIndexKey(Object value,int caseinsensitivity,String timeZone)
		throws java.sql.SQLException {
		Object key = getKey();
		// Composite key: each column's value is encoded with that column's own type code and the
		// bytes are appended in column order. A value that is not an array yields the bytes of the
		// empty buffer.
		if (key instanceof Object[]) {
			Object[] columnKeys = (Object[]) key;
			SerialBuffer sb = new SerialBuffer();
			if (value instanceof Object[]) {
				Object[] values = (Object[]) value;
				for (int i = 0; i < columnKeys.length; i ++) {
					byte[] buf = ValueCodec.objectToNewBytes(
						ValueConverter.getTypeCode(columnKeys[i]), values[i],timeZone);
					sb.write(buf);
				}
			}
			return sb.toByteArray();
		}
		else if (value == null && getKeyType() == 12
				 && (caseinsensitivity & 0x20) != 0
				 && key instanceof NamedValue) {
			// Reached only for a null value when the key type is 12, bit 0x20 of caseinsensitivity
			// is set (e.g. 0x21) and the key is a NamedValue; every such null maps to one shared
			// constant key.
			return Constants.NULL_STRING_KEY;
		}
		// All other single-column values are encoded with the index's key type, null included.
		return ValueCodec.objectToNewBytes(getKeyType(), value,timeZone);
	}

	protected static final int KIND_LIST = 1;
	protected static final int KIND_HASH = 2;
	protected static final int KIND_LONG_MAP = 3;
	/**
	 * Fixed at construction and picks both the store shape and the branch every method takes. Any
	 * value other than KIND_LIST or KIND_HASH behaves as KIND_LONG_MAP.
	 */
	private final int kind;
	/**
	 * Holds the ObjectArrayList, EncodingMap or ObjectLongMap that matches kind; each method casts
	 * it by kind, so the two must always agree.
	 */
	private Object store;

	protected MemoryIndex(int kind, TempIndexBuilder owner, int flags, Object key) {
		super(owner);
		this.kind = kind;
		this.flags = flags;
		this.data = key;

		switch (kind) {
			case KIND_LIST:
				this.store = new ObjectArrayList();
				break;
			case KIND_HASH:
				this.store = new EncodingMap();
				break;
			default:
				this.store = new ObjectLongMap(32);
		}
	}

	@Override
	protected synchronized void release() {
		// Clearing resets initialized, after which doInsert and doRemove ignore changes until the
		// entry is activated again.
		if (initialized) {
			initialized = false;

			switch (kind) {
				case KIND_LIST:
					((ObjectArrayList) store).clear();
					break;
				case KIND_HASH:
					((EncodingMap) store).clear();
					break;
				default:
					((ObjectLongMap) store).clear();
			}
		}
	}

	@Override
	protected synchronized void doInsert(Object key, long rowid,int caseinsensitivity,String timeZone)
		throws java.sql.SQLException {
		if (initialized) {
			// Converts the raw value to the same encoded form that lookups and queries search for.
			key = toIndexKey(key,caseinsensitivity,timeZone);
			switch (kind) {
				case KIND_LIST: {
					ObjectArrayList store = (ObjectArrayList) this.store;
					// The list stays ordered because new holders go in at the insertion point. A
					// miss returns -(point+1), so -3 means insert at position 2.
					int index = store.binarySearch(key,timeZone);
					if (index >= 0) { // 存在相同值则直接合并
						((ComparableValue)store.getElement(index)).append(rowid);
					}
					else { // 不存在则插入新区间
						store.insert(-(index + 1), new RowidRangeHolder(key, rowid));
					}
					break;
				}
				case KIND_HASH: {
					ComparableValue rowids = (ComparableValue) ( (EncodingMap) store).get(key);
					if (rowids != null) {
						rowids.append(rowid);
					}
					else {
						((EncodingMap) store).put(key, new RowidRangeHolder(key, rowid));
					}
					break;
				}
				default: {
					// Long.MIN_VALUE is treated as the put result for an absent key. Any other
					// result means the key was already present, which throws only when bit 4 of
					// the flags is set.
					if ( ( (ObjectLongMap) store).put(key, rowid) !=
						Long.MIN_VALUE &&
						(getSize() & 4) != 0) {
						throw ErrorFactory.createException("Failed to insert duplicate key", 143360);
					}
				}
			}
		}
	}

	@Override
	protected synchronized void doRemove(Object key, long rowid,int caseinsensitivity,String timeZone)
		throws java.sql.SQLException {
		if (initialized) {
			Object indexKey = toIndexKey(key,caseinsensitivity,timeZone);
			switch (kind) {
				case KIND_LIST: {
					ObjectArrayList list = (ObjectArrayList) store;
					int index = list.binarySearch(indexKey,timeZone);
					// A matching holder receives the rowid through setLongValue; a key not in the
					// list leaves the list unchanged.
					if (index >= 0) {
						((ComparableValue) list.getElement(index)).setLongValue(rowid);
					}
					break;
				}
				case KIND_HASH: {
					ComparableValue rowids = (ComparableValue) ( (EncodingMap) store).get(indexKey);
					if (rowids != null) {
						rowids.setLongValue(rowid);
					}
					break;
				}
				default: {
					Object mapKey = toIndexKey(key,caseinsensitivity,timeZone);
					// Removes whatever rowid the key maps to; a result of Long.MIN_VALUE means the
					// key was absent, so nothing is restored.
					long oldRowid = ( (ObjectLongMap) store).remove(mapKey);
					// 移除的不是该行号时放回原值
					if (oldRowid != rowid &&
						oldRowid != Long.MIN_VALUE) {
						( (ObjectLongMap) store).put(mapKey, oldRowid);
					}
					break;
				}
			}
		}
	}

	@Override
	public long lookup(Object value,int caseinsensitivity,String timeZone)
		throws java.sql.SQLException {

		// Returns the first rowid stored for the value; in every kind, 0 means no match.
		Object key = toIndexKey(value,caseinsensitivity,timeZone);
		switch (kind) {
			case KIND_LIST: {
				int index = ((ObjectArrayList) store).binarySearch(key,timeZone);
				if (index >= 0) {
					ComparableValue rowids = (ComparableValue) ( (ObjectArrayList) store).getElement(index);
					if (rowids instanceof RowidRangeHolder) {
						// A range holder yields its first scoped rowid; an empty scope falls
						// through to 0.
						if (((RowidRangeHolder)rowids).scope.size() > 0L) {
							return ((RowidRangeHolder)rowids).scope.get(0L);
						}
					}
					else {
						// Any other holder is read as a BinaryBlob, and its lowest set bit is
						// returned as the rowid.
						index = ( (BinaryBlob) rowids).bits.firstSetBit();
						if (index >= 0) {
							return index;
						}
					}
				}

				return 0;
			}
			case KIND_HASH: {
				ComparableValue rowids = (ComparableValue) ( (EncodingMap) store).get(key);
				if (rowids != null) {
					if (rowids instanceof RowidRangeHolder) {
						if (((RowidRangeHolder)rowids).scope.size() > 0L) {
							return ((RowidRangeHolder)rowids).scope.get(0L);
						}
					}
					else {
						int index = ( (BinaryBlob) rowids).bits.firstSetBit();
						if (index >= 0) {
							return index;
						}
					}
				}

				return 0;
			}
		}

		long rowid = ( (ObjectLongMap) store).get(key);
		// Long.MIN_VALUE marks an absent key and is turned into 0.
		return rowid == Long.MIN_VALUE ? 0 : rowid;
	}

	/**
	 * Merges the holders at list positions offset to offset+length-1 into result through
	 * mergeScope; a length of 0 adds nothing.
	 */
	private void collectRange(LongList result,int offset, int length) {
		for (int i = offset, endIndex = offset + length; i < endIndex; i ++) {
			RowidRangeHolder.mergeScope(result,(ComparableValue) ((ObjectArrayList) store).getElement(i));
		}
	}

	/**
	 * Same walk as collectRange but through applyScope; used for operators 1082 and 1091.
	 */
	private void collectRangeCopy(LongList result,int offset, int length) {
		for (int i = offset, endIndex = offset + length; i < endIndex; i ++) {
			RowidRangeHolder.applyScope(result,(ComparableValue) ((ObjectArrayList) store).getElement(i));
		}
	}

	@Override
	public BaseResult createResult(BaseTable table, ComparisonNode node,
								   Object value,String string,int caseinsensitivity,StorageConfig config,String timeZone) throws java.sql.SQLException {

		// An entry not yet built is activated by its owner under this entry's lock before any
		// store is read.
		if (!initialized) {
			synchronized(this) {
				owner.activateEntry(this, config,timeZone);
			}
		}

		LongList result = new LongList(5L);
		switch (kind) {
			case KIND_LIST: {
				ObjectArrayList store = (ObjectArrayList) this.store;
				switch (node.opType) {
					case 1031: { // 大于
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						// With keys 10, 20, 30, the value 20 is found at 1 and the scan starts at
						// 2. The value 25 returns -3 and also starts at 2.
						int index = store.binarySearch(key,timeZone);
						if (index < 0) {
							index = -(index+1); // 求插入点
						}
						else {
							index++; //大于不包括等于
						}
						if (index < store.getSize()) {
							collectRange(result, index, store.getSize() - index);
						}
						break;
					}
					case 1033: { // 大于等于
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						int index = store.binarySearch(key,timeZone);
						if (index < 0) {
							index = -(index+1); // 求插入点
						}
						if (index < store.getSize()) {
							collectRange(result, index, store.getSize() - index);
						}
						break;
					}
					case 1034: { // 小于等于
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						// With keys 10, 20, 30, the value 20 found at 1 becomes 2, so positions 0
						// and 1 are gathered. The value 15 gives insertion point 1 and gathers
						// only position 0.
						int index = store.binarySearch(key,timeZone);
						if (index < 0) {
							index = -(index+1); // 求插入点
						}
						else {
							index++; // 包括等于
						}
						if (index > 0) {
							collectRange(result, 0, index);
						}
						break;
					}
					case 1032: { // 小于
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						int index = store.binarySearch(key,timeZone);
						if (index < 0) {
							index = -(index+1); // 求插入点
						}
						if (index > 0) {
							collectRange(result, 0, index);
						}
						break;
					}
					case 1035: { // 不等于
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						int index = store.binarySearch(key,timeZone);
						// A found key splits the list into the part before it and the part after
						// it; a key not in the list keeps every entry.
						if (index >= 0) {
							if (index > 0) {
								collectRange(result, 0, index);
							}
							if (index + 1 < store.getSize()) {
								collectRange(result, index + 1, store.getSize() - index - 1);
							}
						}
						else {
							collectRange(result, 0, store.getSize());
						}
						break;
					}
					case 1036:
					case 1037: { // 等于
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						int index = store.binarySearch(key,timeZone);
						if (index >= 0) {
							collectRange(result, index, 1);
						}
						break;
					}
					case 1081: { // 值列表
						int count = 0;
						Object[] values = (Object[]) value;
						// Each listed value is searched on its own and its single holder merged.
						// Once a value's insertion point lies past the last entry, the loop stops
						// and later values are not searched.
						for(int i = 0; i < values.length; i ++) {
							Object key = toIndexKey(values[i],caseinsensitivity,timeZone);
							int index = store.binarySearch(key,timeZone);
							if (index >= 0) {
								collectRange(result, index, 1);
								index ++;
							}
							else {
								index = -(index+1); // 求插入点
								if (index >= store.getSize()) { // 大于最大
									break;
								}
							}
						}
						break;
					}
					case 1071: { // 对键值相符的项逐一过滤
						Object userFilter = toIndexKey(value,caseinsensitivity,timeZone);
						// Scanning starts at the key's position and continues while compareTo
						// reports 0 or Integer.MAX_VALUE; the first other result ends it.
						int start = store.binarySearch(userFilter,timeZone);
						if (start < 0) {
							start = -(start+1); // 求插入点
						}
						for (int i = start; i < store.getSize(); i ++) {
							ComparableValue rs = (ComparableValue)
								store.getElement(i);
							int c = rs.compareTo(userFilter);
							if (c != 0 && c != Integer.MAX_VALUE) {
								break;
							}
							// Each candidate's value is checked against the filter in node.value,
							// and only a Boolean true adds its rowids.
							Object filterResult = ColumnSet.evaluate(
								rs.value, (Object[]) node.value, caseinsensitivity,null);
							if (filterResult instanceof Boolean &&
								( (Boolean) filterResult).booleanValue()) {
								collectRange(result, i, 1);
							}
						}
						break;
					}
					case 1078: { // 区间
						Object[] keys = (Object[]) value;
						Object key = toIndexKey(keys[0],caseinsensitivity,timeZone);
						// Both ends are inclusive. Keys 10, 20, 30 with bounds 15 and 20 give
						// start 1 and end 2, gathering only 20. An end below the start gathers
						// nothing.
						int index1 = store.binarySearch(key,timeZone);
						if (index1 < 0) {
							index1 = -(index1+1); // 求插入点
						}
						if (index1 < store.getSize()) { // 起点小于最大
							key = toIndexKey(keys[1],caseinsensitivity,timeZone);
							int index2 = store.binarySearch(key,timeZone);
							if (index2 < 0) {
								index2 = -(index2+1); // 求插入点
							}
							else {
								index2++; // 终点包括等于
							}
							if (index2 >= index1) { // 终点大于等于起点
								collectRange(result, index1, index2 - index1);
							}
						}
						break;
					}
					case 1082: {
						Object key = toIndexKey(value,caseinsensitivity,timeZone);
						int index = store.binarySearch(key,timeZone);
						if (index >= 0) {
							collectRangeCopy(result, index, 1);
						}
						break;
					}
					case 1091:
						collectRangeCopy(result, 0, store.getSize());
						break;
					case 1093:
						collectRange(result, 0, store.getSize());
						break;
				}
				break;
			}
			// Only operators 1035, 1036, 1037, 1081, 1082 and 1091 are handled for the hash store;
			// any other operator returns an empty result.
			case KIND_HASH: {
				EncodingMap store = (EncodingMap) this.store;
				switch (node.opType) {
					case 1035: {
						ComparableValue rowids = (ComparableValue) store.get(toIndexKey(value,caseinsensitivity,timeZone));
						Object[] rowidss = store.toValueArray();
						if (rowids != null) {
							for (int i = 0; i < rowidss.length; i ++) {
								// Holders are compared by identity, which skips exactly the one
								// stored under the key.
								if (rowidss[i] != rowids) {
									RowidRangeHolder.mergeScope(result,(ComparableValue) rowidss[i]);
								}
							}
						}
						else {
							for (int i = 0; i < rowidss.length; i ++) {
								RowidRangeHolder.mergeScope(result,(ComparableValue) rowidss[i]);
							}
						}
						break;
					}
					case 1036:
					case 1037:
					case 1082: {
						ComparableValue rowids = (ComparableValue) store.get(toIndexKey(value,caseinsensitivity,timeZone));
						if (rowids != null) {
							RowidRangeHolder.mergeScope(result,rowids);
						}
						break;
					}
					case 1081: {
						Object[] values = (Object[]) value;
						for(int i = 0; i < values.length; i ++) {
							ComparableValue rowids = (ComparableValue) store.get(toIndexKey(values[i],caseinsensitivity,timeZone));
							if (rowids != null) {
								RowidRangeHolder.mergeScope(result,rowids);
							}
						}
						break;
					}
					case 1091: {
						Object[] rowidss = store.toValueArray();
						for (int i = 0; i < rowidss.length; i ++) {
							RowidRangeHolder.applyScope(result,(ComparableValue) rowidss[i]);
						}
						break;
					}
				}
				break;
			}
			// Each key maps to one rowid here. 1091 is answered as a single-key lookup like
			// equality, and operators not listed leave the result empty.
			default: {
				ObjectLongMap store = (ObjectLongMap) this.store;
				switch (node.opType) {
					case 1035: {
						long rowid = store.get(toIndexKey(value,caseinsensitivity,timeZone));
						long[] rowids = store.values();
						if (rowid != Long.MIN_VALUE) {
							for (int i = 0; i < rowids.length; i ++) {
								// Every rowid equal to the matched one is skipped, not only the
								// entry stored under the key.
								if (rowids[i] != rowid) {
									result.add(rowids[i]);
								}
							}
						}
						else {
							for (int i = 0; i < rowids.length; i ++) {
								result.add(rowids[i]);
							}
						}
						break;
					}
					case 1036:
					case 1037:
					case 1082:
					case 1091: {
						long rowid = store.get(toIndexKey(value,caseinsensitivity,timeZone));
						if (rowid != Long.MIN_VALUE) {
							result.add(rowid);
						}
						break;
					}
					case 1081: {
						Object[] values = (Object[]) value;
						for(int i = 0; i < values.length; i ++) {
							long rowid = store.get(toIndexKey(values[i],caseinsensitivity,timeZone));
							if (rowid != Long.MIN_VALUE) {
								result.add(rowid);
							}
						}
						break;
					}
				}
			}
		}

		return new BitStringValue(string,
			result, 80);
	}
}

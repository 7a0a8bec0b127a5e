/*
 * Keeps uncommitted table changes in memory and merges them into reads, counts, scans and cursor
 * movement. New records get negative keys from allocateKey (-1, -2, ...) and sit in pendingRecords
 * in insertion order. Changes to existing records are keyed by their non-negative record number in
 * cachedRecords, and recordIndex looks them up directly. applyUpdate and writeRecord fill these
 * structures and mirror them to store when it is non-null, while readRecord, fetchRecord and
 * filterRows consult the buffered copies before the table. Cursors see table rows 1..countCached
 * first and then the pending records, with key 0 meaning before the start and nextKey meaning past
 * the end.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockMonitor;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Expression;
import com.valsalia.global.ByteMatcher;
import com.valsalia.global.IntIntMap;
import com.valsalia.global.IntList;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.RecordSetContext;

import java.sql.SQLException;

/**
 * 带内存补区的表：新建记录使用负数键保存在 pendingRecords 中，
 * 已有记录的改动保存在 cachedRecords / recordIndex 中，读取和遍历时与表记录合并。
 */
public class BufferedTable extends ScrollableResult {

	/**
	 * 新建记录（负数键）
	 */
	private PendingRecords pendingRecords;

	/**
	 * 已有记录的改动
	 */
	private ObjectList cachedRecords;

	/**
	 * 已有记录改动按键的索引
	 */
	private IntHashtable recordIndex;

	/**
	 * 新建记录键到表记录号的映射
	 */
	private IntIntMap keyMap;

	/* 下一个新建记录的负数键 */
	private int nextKey;

	BufferedTable(TransactionContext transaction,
			String pathname, RecordSetContext context, int mode,
			LockMonitor monitor) {
		super(transaction, pathname, context, mode, monitor);

		pendingRecords = new PendingRecords();
		cachedRecords = new ObjectList();
		recordIndex = new IntHashtable();
		keyMap = new IntIntMap(0x10);
		// Starting at -1 makes the first allocated key -1, so key 0 stays free as the before-start
		// marker used by resetRow.
		nextKey = -1;
	}

	/**
	 * The key's sign picks the buffer, and an existing entry for the same key only has its data
	 * replaced. Afterwards the store, if any, gets the matching operation, and codes other than
	 * -77, 73, 76 and 77 change only the buffer.
	 */
	public void applyUpdate(int operation, IntArrays rec) throws SQLException {
		if (rec.key < 0) { /* 新建记录 */
			IntArrays chn = pendingRecords.find(rec.key);
			if (chn != null) {
				chn.data = rec.data;
			} else {
				pendingRecords.add(rec);
			}
		} else { /* 已有记录 */
			IntArrays cached = (IntArrays) recordIndex.get(rec.key);
			if (cached != null) {
				cached.data = rec.data;
			} else {
				cachedRecords.add(rec);
				recordIndex.put(rec.key, rec);
			}
		}

		if (store != null) {
			switch (operation) {
			// Codes -77 and 73 both insert, while update and delete pass rec.original as the prior
			// image.
			case -77:
			case 73:
				store.insert(rec.key, rec.data, 0,
						rec.data.length, context.lockMode,
						context.lockTimeout);
				break;

			case 76:
				store.update(rec.key, rec.original, 0,
						rec.original.length, rec.data, 0,
						rec.data.length, context.lockMode,
						context.lockTimeout);
				break;

			case 77:
				store.delete(rec.key, rec.original, 0,
						rec.original.length, context.lockMode,
						context.lockTimeout);
				break;

			default:
				break;
			}
		}
	}

	/* 用新数据替换补区中的记录 */
	public void writeRecord(ResultRow params) throws SQLException {
		// Only a record already in the buffer is replaced; a row index with no buffered entry is
		// silently ignored.
		if (params.rowIndex < 0) { /* 新建记录 */
			IntArrays chn = pendingRecords.getAt(params.rowIndex);
			if (chn != null) {
				// The store update must run before chn.data is overwritten, because it takes the
				// old bytes as the prior image.
				if (store != null) {
					store.update(chn.key, chn.data, 0, chn.data.length,
							params.data, 0, params.data.length,
							context.lockMode, context.lockTimeout);
				}

				chn.data = params.data;
			}
		} else { /* 已有记录 */
			IntArrays cached = (IntArrays) recordIndex.get(params.rowIndex);
			if (cached != null) {
				if (store != null) {
					store.update(cached.key, cached.data, 0, cached.data.length,
							params.data, 0, params.data.length,
							context.lockMode, context.lockTimeout);
				}

				cached.data = params.data;
			}
		}
	}

	/**
	 * 读取补区中的记录，新建记录的键可经 keyMap 转到表记录号
	 */
	public int readRecord(int rowIndex, byte[] b, int length)
			throws SQLException {
		IntArrays chn = (rowIndex < 0) ? pendingRecords.find(rowIndex)
				: (IntArrays) recordIndex.get(rowIndex);
		// For a non-negative row with nothing buffered, b is untouched and the caller's length
		// comes back unchanged. A negative key with no pending entry either follows keyMap in mode
		// 1 or raises an error.
		if (chn == null) {
			if (rowIndex < 0) {
				if (meta.mode == 1) {
					// keyMap yields Integer.MIN_VALUE for an unmapped key, and a mapped value is a
					// table record number, so the recursion reads that record.
					int mapped = keyMap.get(rowIndex);
					if (mapped != Integer.MIN_VALUE) {
						return readRecord(mapped, b, length);
					}
				}

				if (chn == null) {
					throw SQLState.SQLException("Failed to go Record "
							+ rowIndex + " of table " + tableName(),
							393216);
				}
			}
		} else {
			length = chn.data.length;
			// b must hold at least chn.data.length bytes, or System.arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(chn.data, 0, b, 0, length);
		}

		return length;
	}

	/* 表记录数加上新建记录数 */
	@Override
	public int countRows(boolean estimated) throws SQLException {
		// Example: 10 table rows plus 3 pending records gives 13.
		return countCached(estimated) + pendingRecords.items.size();
	}

	protected void removeRecord(int rowIndex, ResultRow params)
			throws SQLException {
		// This acts only on a pending new record: it deletes the record's data from the store. In
		// mode 1 it also maps its negative key to params.rowIndex, which readRecord, moveRow and
		// moveTo then follow.
		IntArrays chn = pendingRecords.getAt(rowIndex);
		if (chn != null) {
			if (store != null) {
				store.delete(chn.key, chn.data, 0, chn.data.length,
						context.lockMode, context.lockTimeout);
			}

			if (meta.mode == 1) {
				keyMap.put(rowIndex, params.rowIndex);
			}
		}
	}

	@Override
	public void clear() {
		super.clear();

		clearCaches();
	}

	@Override
	public void clearAll() {
		super.clear();

		clearCaches();
	}

	/* 清除补区中的全部记录 */
	private void clearCaches() {
		// removeCached gets each key before the lists are emptied, because the keys are read from
		// the lists. keyMap and nextKey are not reset, so new keys keep counting down after a
		// clear.
		for (int i = 0; i < pendingRecords.items.size(); i++) {
			removeCached(((IntArrays) pendingRecords.items.get(i)).key);
		}
		pendingRecords.clear();

		for (int i = 0; i < cachedRecords.size(); i++) {
			removeCached(((IntArrays) cachedRecords.get(i)).key);
		}
		cachedRecords.clear();

		recordIndex.clear();

		if (store != null) {
			store.clear();
		}
	}

	/**
	 * 把补区中未删除的记录交给 component 处理
	 */
	protected void visitRecords(DeletedMarker component)
			throws SQLException {
		// Pending records are visited before cached changes, and the index passed to apply is the
		// position within each list, so both loops start at 0. store.read loads each non-deleted
		// record before its key is evaluated.
		for (int i = 0; i < pendingRecords.items.size(); i++) {
			IntArrays ia = (IntArrays) pendingRecords.items.get(i);
			if (!getTable().isDeleted(ia.data, 0, ia.data.length)) {
				store.read(ia.key, ia.data, 0, ia.data.length);
				// A TempIndexTable with a non-null index.key acts as a filter whose condition must
				// be true; any other component gets every non-deleted record.
				if (!(component instanceof TempIndexTable)
						|| ((TempIndexTable) component).index.key == null
						|| Evaluator.isTrue(
								((TempIndexTable) component).index.key,
								context.lockMode, context.lockTimeout)) {
					component.apply(
							Evaluator.evaluate(
									component.keyOf(), context.lockMode, context.lockTimeout),
							i, context.lockTimeout);
				}
			}
		}

		for (int i = 0; i < cachedRecords.size(); i++) {
			IntArrays ia = (IntArrays) cachedRecords.get(i);

			if (!getTable().isDeleted(ia.data, 0, ia.data.length)) {
				store.read(ia.key, ia.data, 0, ia.data.length);

				if (!(component instanceof TempIndexTable)
						|| ((TempIndexTable) component).index.key == null
						|| Evaluator.isTrue(
								((TempIndexTable) component).index.key,
								context.lockMode, context.lockTimeout)) {
					component.apply(
							Evaluator.evaluate(
									component.keyOf(), context.lockMode, context.lockTimeout),
							i, context.lockTimeout);
				}
			}
		}
	}

	public int fetchRecord(int key, byte[] bytes, Object searchKey, RecordLoader loader,
			ColumnFilter column, int node, String collate)
			throws SQLException {
		Object value = null;

		// A negative key, or one with no cached change, is returned as given. A cached change that
		// is marked deleted, fails column.filter or fails the byte comparison sets key to 0, which
		// falls back to store.scan.
		if (key > 0) { /* 已有记录 */
			IntArrays battery = (IntArrays) recordIndex.get(key);
			if (battery != null) {
				if (getTable().isDeleted(battery.data, 0,
						battery.data.length)) {
					key = 0;
				} else {
					// Holding the loader's lock means other code synchronized on it cannot reload
					// between load and the two evaluations.
					synchronized (loader) {
						loader.load(battery.key, battery.data, 0, battery.data.length);

						if (column.filter == null ? false
								: !Evaluator.isTrue(column.filter, node, collate)) {
							key = 0;
						} else {
							value = Evaluator.evaluate(column.filterValue, node, collate);
						}
					}

					// The key > 0 test skips the comparison when the filter already failed, in
					// which case value is still null.
					if (key > 0 ? !ByteMatcher.matches(
							column.convert(value, collate), bytes) : false) {
						key = 0;
					}
				}
			}
		}

		if (key == 0) { /* 补区中没有匹配，从表中查找 */
			DeletedMarker locker = createLocker(column);
			key = store.scan(locker, searchKey, context, context.lockTimeout);
		}

		return key;
	}

	/**
	 * Places one record in slot 0 and narrows the range to it, so later evaluations read this
	 * record; c.data must be at least record.data.length long.
	 */
	protected static void fillBuffer(RecordBuffer c, IntArrays record) {
		c.keys[0] = record.key;
		System.arraycopy(record.data, 0, c.data, 0, record.data.length);

		c.lengths[0] = record.data.length;
		c.setRange(0, 1);
	}

	protected int countCached(boolean estimated)
			throws SQLException {
		// This calls the base count, because the overridden countRows would add the pending
		// records.
		return super.countRows(estimated);
	}

	protected boolean isEmpty() {
		return cachedRecords.size() == 0 && pendingRecords.items.size() == 0;
	}

	/**
	 * 补区不为空时，逐列合并各列的结果集
	 */
	@Override
	protected ValueAccessor buildScan(Locker qc, Object[] acceptable, int[] reject, int balance) throws SQLException {
		if (isEmpty()) { /* 补区为空，使用原函数 */
			return super.buildScan(qc, acceptable, reject, balance);
		}

		// The first column's rows already reflect the buffer through the overridden
		// createIterator, and each later column narrows them. The loop stops once the set is
		// empty, and the first column's window is applied at the end.
		ColumnRef cu = (ColumnRef) acceptable[reject[0]];
		SequenceBase r = createIterator(qc, cu, balance, true);

		int node = cu.columnIndex;
		for (int i = 1; i < reject.length && r.size() != 0; i++) {
			ColumnRef next = (ColumnRef) acceptable[reject[i]];
			r = mergeStep(node, (Cursor) qc, r, next, balance);
		}

		return r.window(cu.window);
	}

	private final SequenceBase mergeStep(int node, Cursor c, SequenceBase t5, ColumnRef cu, int balance)
			throws SQLException {
		String k = null;
		SequenceBase t6;

		if (t5.size() <= 8) {
			// 结果较少时逐条检验
			IntList vg = collectMatches(c, t5, cu, balance);

			t6 = new IndexedRowSet(k, vg, t5.type);
		} else {
			// Example: 5 rows are checked one by one with collectMatches, while 9 rows are
			// intersected with a fresh buffered row set for cu.
			t6 = KeyUtils.intersect(k, node, t5, createIterator(c, cu, balance, true));
		}

		return t6;
	}

	private IntList collectMatches(Cursor cursor, SequenceBase source, Expression expr, int encoding)
			throws SQLException {
		int size = source.size();
		IntList result = new IntList(size);

		source.reset();
		while (source.hasNext()) {
			int rowIndex = source.currentIntValue();

			// Each row is loaded alone (count 1), and rows that cannot be positioned or are marked
			// deleted are dropped.
			if (moveTo(rowIndex, cursor, 1)) {
				if (!(getTable().isDeletedAt(cursor, 0))) {
					if (Evaluator.isTrue(expr, encoding, this.encoding)) {
						result.add(source.currentIntValue());
					}
				}
			}
		}

		return result;
	}

	@Override
	protected SequenceBase createIterator(Locker itr, ColumnRef cu, int encoding, boolean indexed)
			throws SQLException {
		// itr must be a RecordBuffer, since filterRows writes buffered records into it for
		// evaluation.
		return filterRows(super.createIterator(itr, cu, encoding, indexed),
				(RecordBuffer) itr, cu, encoding, this.encoding);
	}

	/* 按补区中的记录修正结果集 */
	protected SequenceBase filterRows(SequenceBase source, RecordBuffer p,
			ColumnRef cu, int encoding, String collate)
			throws SQLException {
		if (cachedRecords.size() == 0) {
			if (pendingRecords.items.size() == 0) {
				return source; /* 无需修正 */
			}
		}

		// One slot suffices because fillBuffer puts each buffered record into slot 0 before its
		// condition is evaluated.
		p.position = 0;
		p.count = 1;

		IntList result = new IntList(); /* 修正后的结果集 */
		IntList removed = new IntList(); /* 要从原结果集删除的位置 */
		IntList added = new IntList(); /* 要加入的已有记录 */

		SequenceBase o;

		if (cachedRecords.size() > 0) { /* 有已改动的记录 */
			IntIntMap keys;

			// keys maps a record key to its position in source, and a negative result means the
			// key is absent. On the IndexedRowSet path result stays empty until the copy below.
			if (source instanceof IndexedRowSet) {
				keys = ((IndexedRowSet) source).rowIndexMap();
			} else {
				source.copyIntsTo(result);
				keys = result.indexMap();
			}

			for (int i = 0; i < cachedRecords.size(); i++) {
				IntArrays record = (IntArrays) cachedRecords.get(i);
				int row = keys.get(record.key);

				// Example: a cached record at position 4 that is now deleted, or no longer matches
				// cu, adds 4 to removed; a matching record missing from source adds its key to
				// added.
				if (getTable().isDeleted(record.data, 0, record.data.length)) {
					if (row >= 0) {
						removed.add(row); // 已删除的记录在原结果集中
					}
				} else {
					fillBuffer(p, record);
					if (Evaluator.isTrue(cu, encoding, collate)) {
						if (row < 0) { /* 符合条件但原结果集中没有 */
							added.add(record.key);
						}
					} else {
						if (row >= 0) { /* 不再符合条件 */
							removed.add(row);
						}
					}
				}
			}

			if (removed.size() == 0 && added.size() == 0) {
				if (pendingRecords.items.size() == 0) {
					return source;
				}
			}

			if (result.size() == 0) {
				source.copyIntsTo(result);
			}

			if (removed.size() > 0) {
				// 排序后从后向前删除，位置不会错乱
				removed.sort();
				// Example: removed {2, 5} deletes position 5 first, because deleting 2 first would
				// shift the original 5 to 4.
				for (int i = removed.size() - 1; i >= 0; i--) {
					result.removeAt(removed.get(i));
				}
			}
			if (added.size() > 0) {
				// Added keys go to the end, out of source order.
				result.addAll(added);
			}
		} else {
			source.copyIntsTo(result);
		}

		// Matching pending records are appended last, in buffer order.
		if (pendingRecords.items.size() > 0) { // 加入符合条件的新建记录
			for (int i = 0; i < pendingRecords.items.size(); i++) {
				IntArrays record = (IntArrays) pendingRecords.items.get(i);
				if (!getTable().isDeleted(record.data, 0, record.data.length)) {
					fillBuffer(p, record);
					if (Evaluator.isTrue(cu, encoding, collate)) {
						result.add(record.key);
					}
				}
			}

			o = new IndexedRowSet(source.name, result, source.type);
		} else {
			o = new IndexedRowSet(source.name, result, source.type);
		}

		return o;
	}

	/* ------------------------------------------ cursor & row ------------------------------------- */

	public int allocateKey() {
		// Post-decrement returns -1, then -2, and so on, leaving nextKey one below the last key
		// handed out; moveAfterEnd stores that unallocated value as the past-end marker.
		return nextKey--;
	}

	@Override
	protected int getRowCount(Cursor itr) throws SQLException {
		RecordBuffer c = (RecordBuffer) itr;
		// This returns the key in the cursor's current slot, not a count.
		return c.keys[c.position];
	}

	@Override
	protected void resetRow(Cursor itr) {
		RecordBuffer c = (RecordBuffer) itr;

		c.keys[0] = 0;
		c.position = 0;
		c.count = 0;
	}

	/* 游标移到末尾之后 */
	@Override
	protected void moveAfterEnd(Cursor itr) throws SQLException {
		RecordBuffer c = (RecordBuffer) itr;

		c.keys[0] = nextKey;
		c.position = 0;
		c.count = 0;
	}

	@Override
	protected boolean moveRow(Cursor itr, int offset) throws SQLException {
		RecordBuffer c = (RecordBuffer) itr;

		// A single forward step from the second-to-last table row makes one extra countCached call
		// with estimated true, and its result is discarded.
		if (offset == 1 && getRowCount(c) >= 0 && getRowCount(c) + 1 == countCached(false)) {
			countCached(true);
		}

		int rowIndex = offset + c.position;
		if (rowIndex >= 0 && rowIndex < c.count) { /* inside buffer */
			c.position = rowIndex;
			int current = c.keys[c.position];
			return true;
		}

		int key;
		if (rowIndex > 0) {
			// Counting restarts from the last loaded key: with 4 loaded rows, position 3 and
			// offset 1, rowIndex 4 becomes 1 step past keys[3].
			if (c.count > 0) {
				key = c.keys[c.count - 1];
				rowIndex -= c.count - 1;
			} else {
				key = c.keys[0];
			}

			if (key == nextKey) { /* 已在末尾之后 */
				moveAfterEnd(c);
				return false;
			}

			if (key >= 0) {
				key += rowIndex;
				if (key > countRows(false)) {
					moveAfterEnd(c);
					return false;
				}
				// Keys past the table count index the pending list: with 10 table rows, key 12
				// selects pending index 1.
				if (key > countCached(false)) { /* new records */
					key = ((IntArrays) pendingRecords.items.get(key
							- countCached(false) - 1)).key;
				}
			} else {
				int i = pendingRecords.indexOf(key); /* after another new record */
				if (i >= 0) {
					i += rowIndex;
					if (i >= pendingRecords.items.size()) {
						moveAfterEnd(c);
						return false;
					}
					key = ((IntArrays) pendingRecords.items.get(i)).key;
				} else {
					// A negative key no longer pending can continue only through keyMap in mode 1;
					// otherwise the cursor moves past the end.
					boolean b = true;
					if (meta.mode == 1) {
						key = keyMap.get(key - rowIndex);
						if (key != Integer.MIN_VALUE) {
							b = false;
						}
					}

					if (b) {
						moveAfterEnd(c);
						return false;
					}
				}
			}
		} else {
			key = c.keys[0];
			if (key < 0) { /* first new record */
				int i = pendingRecords.indexOf(key);
				if (i >= 0) {
					rowIndex += i;
					if (rowIndex >= 0) {
						key = ((IntArrays) pendingRecords.items.get(rowIndex)).key;
					} else {
						// 转到表记录上
						key = countCached(false) + 1;
					}
				} else {
					boolean b = true;
					if (meta.mode == 1) {
						key = keyMap.get(key + rowIndex);
						if (key != Integer.MIN_VALUE) {
							b = false;
						}
					}

					if (b) {
						key = countCached(false) + 1;
					}
				}
			}

			// Example: 10 table rows, pending index 1, offset -3 gives rowIndex -2 and key 11,
			// which becomes table row 9. A result of 0 or less is before the first row.
			if (key > 0) { /* 在表记录上 */
				key += rowIndex;
				if (key <= 0) { /* start of chain */
					resetRow(c);
					return false;
				}
			}
		}

		return moveTo(key, c, c.blockSize);
	}

	/**
	 * 用补区中已改动的记录覆盖缓冲中的表记录
	 */
	protected void loadBlock(int key, RecordBuffer c) throws SQLException {
		// Runs before pending records are appended and copies cached changes for keys
		// key..key+c.count-1 into slot i at offset i * c.stride.
		if (cachedRecords.size() > 0) {
			for (int i = 0; i < c.count; i++) {
				IntArrays record = (IntArrays) recordIndex.get(key + i);
				if (record != null) {
					System.arraycopy(record.data, 0, c.data, i * c.stride, record.data.length);
					c.lengths[i] = record.data.length;
				}
			}
		}
	}

	/**
	 * 从 key 开始向缓冲读入至多 count 条记录：表记录之后接新建记录
	 *
	 * @param key
	 *            表记录号或新建记录的负数键
	 * @param itr
	 * @param count
	 *            要读入的记录数
	 * @return 是否读到记录
	 * @throws SQLException
	 */
	@Override
	protected boolean moveTo(int key, Cursor itr, int count) throws SQLException {
		if (key == 0) {
			resetRow(itr);
			return false;
		}

		// Keys must be above nextKey and no larger than countRows; anything else moves the cursor
		// past the end.
		if (key <= countRows(false) && key > nextKey) {
			RecordBuffer c = (RecordBuffer) itr;
			if (key > 0) { /* real table */
				// The table read is clipped at the last table row: with 10 rows, key 9 and count 5
				// it reads rows 9 and 10, leaving 3 slots.
				super.moveTo(key, c, key + count > countCached(false) + 1
						? countCached(false) + 1 - key
						: count);

				/* merge what's in buffer */
				if (c.count > 0) {
					loadBlock(key, c);
				}

				/* not ending with table rows, merge new records */
				if (count > c.count) {
					// Leftover slots are filled from the start of the pending list, at most its
					// size.
					int more = count - c.count;
					if (more > pendingRecords.items.size()) {
						more = pendingRecords.items.size();
					}

					for (int i = 0; i < more; i++) {
						IntArrays record = (IntArrays) pendingRecords.items.get(i);
						c.keys[c.count] = record.key;
						c.setData(c.count, record.data);

						c.count++;
					}
				}
			} else { /* new record */
				// A key no longer pending is redirected through keyMap in mode 1, where it names a
				// table record.
				int i = pendingRecords.indexOf(key);
				if (i < 0) {
					if (meta.mode == 1) {
						int k = keyMap.get(key);
						if (k != Integer.MIN_VALUE) {
							/* so key is the database record index */
							return moveTo(k, c, count);
						}
					}

					moveAfterEnd(c);
					return false;
				}

				c.position = 0;
				c.count = 0;
				c.setRange(0, count);

				// The count is clipped to the records from position i to the end of the pending
				// list.
				int avail = pendingRecords.items.size() - i;
				if (count > avail) {
					count = avail;
				}

				for (int j = 0; j < count; j++) {
					IntArrays record = (IntArrays) pendingRecords.items.get(i + j);
					c.keys[c.count] = record.key;
					c.setData(c.count, record.data);

					c.count++;
				}
			}

			return (c.count > 0);
		}

		moveAfterEnd(itr);
		return false;
	}

}

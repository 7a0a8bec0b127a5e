/*
 * Keeps temporary indexes and other cached entries over one row source in step with that source,
 * and builds those entries when asked. The constructor classifies the source and picks a matching
 * row fetcher. executeOn then fills an entry by scanning the source: it either sorts encoded keys
 * through ExternalSorter into a DerivedIndexTable or stores keys one at a time. Once activate has
 * run, fireBefore, fireAfter and fireAll move the shared fetcher to a changed row and add or
 * remove that row's key in each pending entry whose condition holds. openTempIndex attaches one
 * cursor per handle and registers at most one new entry per encoding in the handle's buffer.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.valsalia.country.ExternalSorter;

/**
 * Keeps the entries built over a row source (for example temporary
 * indexes) in step with that source.  The source is one of
 * {@link ResultSetBase}, {@link IndexCursorHandle}, {@link ReadOnlyTable},
 * {@link RowCacheTable} or {@link DataTable}.
 */
public class ResultCursor extends ColumnBindingBase {
	/**
	 * Source kinds chosen by the constructor. executeOn switches on them, and for the row-cache
	 * and data-table kinds it hands the filling to the source itself.
	 */
	private final static int KIND_READ_ONLY = 10;
	private final static int KIND_RESULT_SET = 20;
	private final static int KIND_ROW_CACHE = 21;
	private final static int KIND_INDEX_CURSOR = 30;
	private final static int KIND_DATA_TABLE = 31;

	private int              kind;
	private Object           source;
	/**
	 * Number of leading source rows executeOn skips. The read-only scan steps past this many rows
	 * and numbers the rest from offset + 1, and the other scans start counting at offset + 1.
	 * openTempIndex sets it to the fetch size.
	 */
	private long                 offset=1;
	/**
	 * Row fetcher that matches the source kind. Every fire method and scan calls setRow on it
	 * before it evaluates an entry's condition or key. It is null after close.
	 */
	protected RowBase fetcher = null;

	/**
	 * Entries kept in step with the source. close sets this to null, so a second close does
	 * nothing.
	 */
	protected com.dorlafen.global.ExprList    pending = new com.dorlafen.global.ExprList();

	/**
	 * While this is false, the fire methods return without touching any entry. activate sets it
	 * and reset clears it.
	 */
	protected boolean                active = false;
	
	public void setOffset(long offset) {
		this.offset=offset;
	}

	/**
	 * The type checks run in this order, so a source that matches more than one type gets the
	 * first kind. Any source that is none of the first four types is cast to DataTable, which
	 * throws ClassCastException if it is not one.
	 */
	protected ResultCursor(Object source) throws SQLException {
		this.source = source;
		if (source instanceof ResultSetBase) {
			kind = KIND_RESULT_SET;
			fetcher = new RowHandle( (ResultSetBase) source);
		} else if (source instanceof IndexCursorHandle) {
			kind = KIND_INDEX_CURSOR;
			fetcher = new BinaryField( (IndexCursorHandle) source);
		} else if (source instanceof ReadOnlyTable) {
			kind = KIND_READ_ONLY;
			fetcher = new NamedCell(((ReadOnlyTable) source).getName());
		} else if (source instanceof RowCacheTable) {
			kind = KIND_ROW_CACHE;
			fetcher = new RowHandle( ( (RowCacheTable) source).getHandle());
		} else {
			kind = KIND_DATA_TABLE;
			fetcher = new BinaryField( ( (DataTable) source).getHandle());
		}
	}

	/**
	 * Clears the pending entries and releases this cursor.
	 */
	public synchronized void close() {
		// reset runs before pending is nulled because reset walks the list. reset also clears
		// active, so later fire calls return early instead of reaching the null list.
		if (pending != null) {
			reset();
			pending = null;
			fetcher = null;
		}
	}

	/**
	 * Clears every pending entry and deactivates the cursor.
	 */
	public synchronized void reset() {
		// Releases each entry but leaves it in the list; only close drops the list.
		for (int i = 0; i < pending.size(); ++i) {
			CacheableEntry entry = (CacheableEntry) pending.get(i);
			entry.release();
		}
		active = false;
	}

	/**
	 * Moves to the given row and adds its key to every scheduled entry
	 * whose condition the row meets.
	 */
	public synchronized void fireBefore(long keyid, Object key, String enc) throws
			SQLException {
		if (active) {
			// Caches are flushed and the fetcher is moved to this row before any condition or key
			// is resolved, so every entry is evaluated against this row.
			AbstractQuery.flushCaches(pending);
			fetcher.setRow(keyid, key);
			for (int i = 0; i < pending.size(); ++i) {
				CacheableEntry entry = (CacheableEntry) pending.get(i);
				// Only scheduled entries take part. An entry with no condition (a null value)
				// always takes the key; otherwise its condition must evaluate true under the
				// entry's type code.
				if (entry.scheduled &&
				    (entry.getValue() == null ||
				     com.valsalia.country.Operators.asBoolean(entry.getValue(),
				                                       entry.getTypeCode(), enc))) {
					entry.store(com.valsalia.country.Operators.resolve(entry.getKey(),
												  entry.getTypeCode(), enc),
											   keyid, enc);
				}
			}
		}
	}

	/**
	 * Moves to the given row and removes its key from every scheduled
	 * entry whose condition the row meets.
	 */
	public synchronized void fireAfter(long keyid, Object key, String enc) throws
			SQLException {
		// Applies the same filter as fireBefore, but removes the resolved key for keyid instead of
		// storing it.
		if (active) {
			AbstractQuery.flushCaches(pending);
			fetcher.setRow(keyid, key);
			for (int i = 0; i < pending.size(); ++i) {
				CacheableEntry entry = (CacheableEntry) pending.get(i);
				if (entry.scheduled &&
				    (entry.getValue() == null ||
				     com.valsalia.country.Operators.asBoolean(entry.getValue(),
				                                       entry.getTypeCode(), enc))) {
					entry.remove(com.valsalia.country.Operators.resolve(entry.getKey(),
												 entry.getTypeCode(), enc),
											  keyid, enc);
				}
			}
		}
	}

	/**
	 * Removes the keys of the old row and adds the keys of the new row.
	 *
	 * @param currentRowId the identifier of the current row.
	 * @param oldRow the row prior to the update.
	 * @param newRow the row after the update.
	 * @param enc the encoding.
	 */
	/**
	 * The pending entries an update of the given columns must re-key: those that read one of them
	 * or no single column, or every one when all is set.
	 */
	public com.dorlafen.global.ExprList collectIndexes(AbstractTable table,
			com.dorlafen.sql.Column[] columns, boolean all) {
		// With all set, the live pending field itself is returned, so changes made through the
		// result change this cursor's entries.
		return all ? pending : readersOf(pending, columns);
	}

	public void fireAll(long currentRowId, Object oldRow,
				    Object newRow, String enc) throws SQLException {
		// Not synchronized itself; the active check and all the work happen inside the
		// synchronized fireAllFor, run over the full pending list.
		fireAllFor(pending, currentRowId, oldRow, newRow, enc);
	}

	/**
	 * Variant of {@link #fireAll} in which only the entries of the supplied
	 * list are visited.
	 */
	public synchronized void fireAllFor(com.dorlafen.global.ExprList pending,
							   long currentRowId,
						 Object oldRow, Object newRow,
						 String enc) throws SQLException {
		// Unlike fireBefore and fireAfter, this method skips the scheduled check and calls no
		// flushCaches, so every entry in the given list is re-keyed.
		if (active) {
			// The old row is applied first, and all removals finish before the fetcher moves to
			// the new row, because both passes share one fetcher. Each pass evaluates the
			// condition on its own row. A row whose condition was true before the update and false
			// after only has its key removed.
			fetcher.setRow(currentRowId, oldRow);
			for (int i = 0; i < pending.size(); ++i) {
				CacheableEntry entry = (CacheableEntry) pending.get(i);
				if (entry.getValue() == null ||
				    com.valsalia.country.Operators.asBoolean(entry.getValue(),
				                                      entry.getTypeCode(), enc)) {
					entry.remove(com.valsalia.country.Operators.resolve(entry.getKey(),
												 entry.getTypeCode(), enc),
											  currentRowId, enc);
				}
			}
			// Second pass: conditions and keys are now evaluated on the new row.
			fetcher.setRow(currentRowId, newRow);
			for (int i = 0; i < pending.size(); ++i) {
				CacheableEntry entry = (CacheableEntry) pending.get(i);
				if (entry.getValue() == null ||
				    com.valsalia.country.Operators.asBoolean(entry.getValue(),
				                                      entry.getTypeCode(), enc)) {
					entry.store(com.valsalia.country.Operators.resolve(entry.getKey(),
												  entry.getTypeCode(), enc),
											   currentRowId, enc);
				}
			}
		}
	}

	/**
	 * Marks this cursor as active so that row changes reach its entries.
	 */
	protected void activate() {
		this.active = true;
	}

	/**
	 * Positions the row source on the given row.
	 *
	 * @param keyid the identifier of the target row.
	 * @param key the row values.
	 */
	protected void prepareRow(long keyid, Object key) throws
			SQLException {
		// Unlike the fire methods, this does not check active.
		fetcher.setRow(keyid, key);
	}

	/**
	 * Encodes one key into the sort buffer; a composite key is packed
	 * part by part into the scratch buffer first.
	 */
	private static void writeBatch(ExternalSorter sorter, Object key, byte[] buf,
						int keyLen, ColumnMeta layout, int type,
						int[] keyTypes, int fullKeyLen, byte[] scratch,
						String enc) throws SQLException {
		// Each part of a composite key is encoded at its fixed width, back to back. For part
		// lengths 4 and 8, the parts start at 0 and 4 and fill 12 bytes. keyTypes, values and
		// layout.keyLengths must line up index for index.
		if (keyTypes != null) {
			Object[] values = (Object[]) key;
			int pos = 0;
			for (int i = 0; i < values.length; ++i) {
				com.valsalia.country.KeyFieldCodec.encodeValueInto(keyTypes[i], values[i], scratch, pos,
						layout.keyLengths[i], layout.getFillByte(), enc);
				pos += layout.keyLengths[i];
			}
			// When fullKeyLen is -1, executeOn passes buf itself as scratch, so the parts already
			// sit in the record and no writeField call is needed.
			if (fullKeyLen >= 0) {
				// Otherwise the packed parts in scratch are written into buf as one field of
				// fullKeyLen bytes, under type -2 instead of the column type.
				sorter.writeField(fullKeyLen, -2, false, scratch, buf, 0, keyLen,
						layout.getFillByte());
			}
		} else {
			// A single-column key is written straight into buf, using the type that executeOn
			// passes in as the target's hash.
			sorter.writeField(fullKeyLen, type, false, key, buf, 0, keyLen,
					layout.getFillByte());
		}
	}

	/**
	 * Fills the given entry from the rows of the source.
	 */
	protected synchronized void executeOn(CacheableEntry target,
							    ConnectOptions options,
							    String enc) throws SQLException {
		// A DerivedIndexTable is initialised before the scan, and again after a non-empty sort
		// result has been bound.
		target.setPriority(options.flags);
		if (target instanceof DerivedIndexTable) {
			( (DerivedIndexTable) target).initialize(enc);
		}
		// Row-cache and data-table sources fill the entry themselves through ParamBinder.bind, so
		// none of the buffer setup below runs for them.
		switch (kind) {
			case KIND_ROW_CACHE:
			case KIND_DATA_TABLE:
				( (ParamBinder)source).bind(target);
				return;
		}

		// This hash acts as the key's type code: 2003 selects composite keys, and the value is
		// passed to writeBatch as the single-column type.
		int targetHash = target.computeHash();

		// buf stays null for plain entries; those are filled with store and never touch it.
		int keyTypes[] = null;
		int keyLen = 0;
		byte[] buf = null;
		byte[] achieveBuf = null;
		int achieveKeyLen = -1;

		if (target instanceof DerivedIndexTable) {
			ColumnMeta indexTable = ( (DerivedIndexTable) target).delegate;
			if (targetHash == 2003) {
				if ( ( (DerivedIndexTable) target).wide) {
					keyTypes = ColumnMeta.collectTypes(indexTable);
				} else {
					keyTypes = ColumnMeta.collectTypes(indexTable);
				}
			}

			// A long key is written as a 20-byte field in the record, while the full key is packed
			// in a separate buffer. Example: keyLength 100 gives achieveKeyLen 100, keyLen 20, a
			// buf of 20 plus pointer-size bytes, and a 100-byte achieveBuf. keyLength 16 gives
			// keyLen 16, achieveKeyLen -1, and an achieveBuf that is buf itself.
			if (indexTable.keyLength > 64 &&
			    indexTable.getDataType() != 2003) {
				achieveKeyLen = indexTable.keyLength;
				keyLen = 20;
			} else {
				keyLen = indexTable.keyLength;
			}
			// Sort record layout: keyLen key bytes, then getPointerSize bytes for the row id.
			buf = new byte[keyLen + indexTable.getPointerSize()];
			if (achieveKeyLen > 0) {
				achieveBuf = new byte[indexTable.keyLength];
			} else {
				achieveBuf = buf;
			}
		}

		switch (kind) {
			case KIND_READ_ONLY:
				ReadOnlyTable briefTable = (ReadOnlyTable) source;
				ResultValue[] resultvalue;
				// Column handles are looked up once, and the same row array is reused for every
				// row.
				Object[] row = new Object[ (resultvalue = new ResultValue[briefTable.getColumnCount()]).length];
				for (int i = 0; i < resultvalue.length; ++i) {
					resultvalue[i] = briefTable.getColumnAt(i);
				}

				ResultValue handle = null;
				// Shortcut: when an entry has no condition and its key refers to one column, that
				// column is read directly, skipping the full row fetch and fetcher.setRow.
				if (target.getValue() == null &&
				    target.getKey() instanceof com.valsalia.country.ValueRef &&
				    ( (com.valsalia.country.ValueRef) target.getKey()).getValue() instanceof
				    ResultValue) {
					handle = (ResultValue) ( (com.valsalia.country.ValueRef) target.getKey()).
							getValue();
				}

				// The row count is read here and re-read on the last counted row, so rows added
				// during the scan are still visited.
				long numberOfRows = briefTable.getMaxBytes(true);
				briefTable.beforeFirst();
				// Skips the first offset rows; kid then starts at offset + 1, which matches the
				// cursor's position after beforeFirst.
				for (int i = 0; i < offset; ++i) {
					briefTable.moveRelative(1);
				}
				if (target instanceof DerivedIndexTable) {
					ColumnMeta indexTable = ( (DerivedIndexTable) target).delegate;

					int perms[] = com.dorlafen.global.KeyOrders.DEFAULT;
					short l = indexTable.getPointerSize();
					ExternalSorter sorter = new ExternalSorter(indexTable.
							getIndex(),
						buf.length,
						keyLen,
						new int[] {achieveKeyLen},
						new int[] {0},
						new int[] {keyLen},
						l,
						perms,
						null,
						new com.dorlafen.concurrent.ExecutionContext(""),
						options,
						enc);

					try {
					for (long kid = offset + 1; kid <= numberOfRows; ++kid) {
						// Example: with 5 rows counted, at kid 5 the test 6 > 5 re-reads the
						// count; if it is now 7, the loop goes on to kid 7. A failed moveRelative
						// ends the scan in any case.
						if ( (kid + 1) > numberOfRows) {
							numberOfRows = briefTable.getMaxBytes(true);
						}
						if (!briefTable.moveRelative(1)) {
							break;
						}
						Object key;
						if (handle == null) {
							for (int i = 0; i < row.length; ++i) {
								row[i] = briefTable.fetchValue(resultvalue[i],
									options.flags, enc);
							}
							fetcher.setRow(kid, row);
							if ( (target.getValue() == null) ||
								com.valsalia.country.Operators.
								asBoolean(target.getValue(),
										   options.flags,
										   options.encoding)) {
								key = com.valsalia.country.Operators.resolve(target.getKey(),
											  options.flags, enc);
							} else {
								continue;
							}
						} else {
							key = briefTable.fetchValue(handle, options.flags, enc);
						}
						writeBatch(sorter, key, buf, keyLen,
								   indexTable, targetHash,
								   keyTypes, achieveKeyLen, achieveBuf, enc);
						// The row id is written right after the key, so each sorted record carries
						// the row it came from.
						com.dorlafen.global.ByteCodec.putLong(kid, buf, keyLen, l);
						sorter.appendRow(buf, options.flags);
					}
					// The index is replaced only when the sort produced rows; with none, the old
					// index content stays. release runs in finally, so the sorter is freed even
					// when a row throws.
					sorter.finish(options.flags);
					if (sorter.getRowCount() > 0) {
						indexTable.clear();
						indexTable.bindKey(sorter);
						( (DerivedIndexTable) target).initialize(enc);
					}
					} finally {
						sorter.release();
					}
				} else {
					for (long kid = offset + 1; kid <= numberOfRows; ++kid) {
						if ( (kid + 1) > numberOfRows) {
							numberOfRows = briefTable.getMaxBytes(true);
						}
						if (!briefTable.moveRelative(1)) {
							break;
						}
						Object key;

						if (handle == null) {
							for (int i = 0; i < row.length; ++i) {
								row[i] = briefTable.fetchValue(resultvalue[i],
									options.flags, enc);
							}
							fetcher.setRow(kid, row);
							if ( (target.getValue() == null) ||
								com.valsalia.country.Operators.
								asBoolean(target.getValue(),
										   options.flags,
										   options.encoding)) {
								key = com.valsalia.country.Operators.resolve(target.getKey(),
											  options.flags, enc);
							} else {
								continue;
							}
						} else {
							key = briefTable.fetchValue(handle, options.flags, enc);
						}
						// Without a DerivedIndexTable, each matching key is stored directly with
						// its row id.
						target.store(key, kid, enc);
					}
				}
				return;
			case KIND_RESULT_SET:
				ResultSetBase resultset = (ResultSetBase) source;
				// Slot 0 of the store carries the scan position. It is seeded from countRows
				// starting at offset + 1 and passed back to checkRow on each turn.
				ResultStore ro = resultset.getFetcher(null, 1);
				ro.setLong(0, resultset.countRows(null, resultset.getFetchSize(), offset + 1));
				if (target instanceof DerivedIndexTable) {
					ColumnMeta indexTable = ( (DerivedIndexTable) target).delegate;

					int perms[] = com.dorlafen.global.KeyOrders.DEFAULT;
					short l = indexTable.getPointerSize();
					ExternalSorter sorter = new ExternalSorter(indexTable.
							getIndex(),
						buf.length,
						keyLen,
						new int[] {achieveKeyLen},
						new int[] {0},
						new int[] {keyLen},
						l,
						perms,
						null,
						new com.dorlafen.concurrent.ExecutionContext(""),
						options,
						enc);

					try {
					while (resultset.checkRow(null, ro.getSlot(0), ro, 1, options)) {
						final long kid = ro.getRowId();
						fetcher.setRow(kid, ro.getCurrent());

						if (target.getValue() == null ||
						    com.valsalia.country.Operators.asBoolean(target.getValue(),
										      options.flags,
										      options.encoding)) {

							Object key = com.valsalia.country.Operators.resolve(target.getKey(),
										  options.flags, enc);
							writeBatch(sorter, key, buf, keyLen,
									   indexTable, targetHash,
									   keyTypes, achieveKeyLen, achieveBuf, enc);
							com.dorlafen.global.ByteCodec.putLong(kid, buf, keyLen, l);
							sorter.appendRow(buf, options.flags);
						}
						// After each row, slot 0 is recomputed from the key of the row just read,
						// before checkRow runs again.
						ro.setLong(0, resultset.countRows(null, ro.getKeyAt(0), 1));
					}
					sorter.finish(options.flags);
					if (sorter.getRowCount() > 0) {
						indexTable.clear();
						indexTable.bindKey(sorter);
						( (DerivedIndexTable) target).initialize(enc);
					}
					} finally {
						sorter.release();
					}
				} else {
					while (resultset.checkRow(null, ro.getSlot(0), ro, 1, options)) {
						final long kid = ro.getRowId();
						fetcher.setRow(kid, ro.getCurrent());
						if (target.getValue() == null ||
						    com.valsalia.country.Operators.asBoolean(target.getValue(),
										      options.flags,
										      options.encoding)) {

							Object key = com.valsalia.country.Operators.resolve(target.getKey(),
										  options.flags, enc);
							target.store(key, kid, enc);
						}
						ro.setLong(0, resultset.countRows(null, ro.getKeyAt(0), 1));
					}
				}
				return;
			case KIND_INDEX_CURSOR:
				IndexCursorHandle cursor = (IndexCursorHandle) source;
				// Same scan as the result-set case, but rows come through readRow, and the
				// position is advanced from ro.getSlot(0) instead of getKeyAt(0).
				ro = cursor.getFetcher(null, 1);
				ro.setLong(0, cursor.countRows(null, cursor.getFetchSize(), offset + 1));
				if (target instanceof DerivedIndexTable) {
					ColumnMeta indexTable = ( (DerivedIndexTable) target).delegate;

					int perms[] = com.dorlafen.global.KeyOrders.DEFAULT;
					short l = indexTable.getPointerSize();

					ExternalSorter sorter = new ExternalSorter(indexTable.
							getIndex(),
							buf.length,
							keyLen,
							new int[] {achieveKeyLen},
							new int[] {0},
							new int[] {keyLen},
							l,
							perms,
							null,
							new com.dorlafen.concurrent.ExecutionContext(""),
							options,
							enc);

					try {
					while (cursor.readRow(null, ro.getSlot(0), ro, 1, options)) {
						final long kid = ro.getRowId();
						fetcher.setRow(kid, ro.getCurrent());
						if (target.getValue() == null ||
						    com.valsalia.country.Operators.asBoolean(target.getValue(),
										      options.flags,
										      options.encoding)) {
							final Object key = com.valsalia.country.Operators.resolve(target.getKey(),
									  options.flags, enc);
							writeBatch(sorter, key, buf, keyLen,
									   indexTable, targetHash,
									   keyTypes, achieveKeyLen, achieveBuf, enc);
							com.dorlafen.global.ByteCodec.putLong(kid, buf, keyLen, l);
							sorter.appendRow(buf, options.flags);
						}
						ro.setLong(0, cursor.countRows(null, ro.getSlot(0), 1));
					}
					sorter.finish(options.flags);
					if (sorter.getRowCount() > 0) {
						indexTable.clear();
						indexTable.bindKey(sorter);
						( (DerivedIndexTable) target).initialize(enc);
					}
					} finally {
						sorter.release();
					}
				}

				else {
					while (cursor.readRow(null,
								ro.getSlot(0),
								ro, 1, options)) {
						final long kid = ro.getRowId();
						fetcher.setRow(kid, ro.getCurrent());
						if (target.getValue() == null ||
						    com.valsalia.country.Operators.asBoolean(target.getValue(),
										      options.flags,
										      options.encoding)) {
							Object key = com.valsalia.country.Operators.resolve(target.getKey(),
										  options.flags, enc);
							target.store(key, kid, enc);
						}
						ro.setLong(0, cursor.countRows(null, ro.getSlot(0), 1));
					}
				}
				return;
		}
	}

	/**
	 * True only for a scalar with type code 1041 that holds an IndexPlan of kind 74; any other
	 * value gives false.
	 */
	private static boolean isPlanScalar(com.valsalia.country.ScalarValue value) {
		if (value.typeCode == 1041) {
			if (value.value instanceof com.valsalia.country.IndexPlan) {
				return ( (com.valsalia.country.IndexPlan) value.value).getKind() ==
						74;
			}
		}
		return false;
	}

	/**
	 * Creates a temporary index over the given row source when the key
	 * supports one and none exists yet for the encoding.
	 *
	 * @return the flags of the created index, or 0 if none was created.
	 */
	protected static int openTempIndex(CursorState handle, int type, String enc,
							  Object []arg, int fetchSize)throws
			SQLException {
		// nodeFlags is 2 for type 1082 and 1 otherwise. Types 1091 to 1093 never get an index and
		// return 0 at once.
		int nodeFlags= 1;
		switch(type) {
			case 1082: nodeFlags=2; break;
			case 1091:
			case 1092:
			case 1093:
			  return 0;
		}
		// arg must hold the key at index 0 and the ConnectOptions at index 1.
		Object key = arg[0];
		ConnectOptions options = (ConnectOptions) arg[1];
		CacheableEntry result = null;

		// Four key shapes are tried in order, and only the first match is handled: a plan scalar
		// in mode 2 with skipIndex off, a reference to a result column, an IndexPlan, and a 1051
		// expression or composite for types 1082 and 1036.
		if (options.mode == 2 &&
			(!options.skipIndex) &&
			key instanceof com.valsalia.country.ScalarValue &&
			isPlanScalar((com.valsalia.country.ScalarValue)key)) {
			// Locking the handle makes the create-if-absent steps, for both its cursor and the
			// encoding's entry, atomic for callers that lock the same handle.
			synchronized (handle) {
			// The first call for a handle attaches a cursor whose offset is fetchSize; later calls
			// reuse that cursor.
			if (handle.getCursor() == null) {
				ResultCursor traveler = new ResultCursor(handle);
				traveler.setOffset(fetchSize);
				handle.setCursor(traveler);
			}
			// An entry is built only when the handle's buffer has none for this encoding;
			// otherwise result stays null and 0 is returned.
			if (handle.getBuffer().indexOf(enc) < 0) {
				String name = "";
				key = com.dorlafen.global.ValueUtil.copy(key);
				result = createNode(handle.
					getCursor(), nodeFlags, name, key, options);
				// Only this branch sets the index's expression value from the key.
				result.index.setExpressionValue(key);
			}
			}
		} else if (key instanceof com.valsalia.country.ValueRef &&
			( (com.valsalia.country.ValueRef) key).getValue() instanceof ResultValue) {
			ResultValue variable = (ResultValue) ( (com.valsalia.country.ValueRef) key).
					getValue();
			boolean doOpenIndex = false;
			// The listed type codes allow an index, and 2000 does so only for ResultSetBase
			// handles. Any unlisted code leaves doOpenIndex false, so nothing is created.
			switch (variable.getSqlType()) {
				case -7:
				case -6:
				case -5:
				case -3:
				case -2:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 12:
				case 16:
				case 91:
				case 92:
				case 93:
				case 1112:
				case 1116:
					doOpenIndex = true;
					break;
				case -4:
				case -1:
					doOpenIndex = true;
					break;
				case 2000:
					doOpenIndex = handle instanceof ResultSetBase;
					break;
			}

			if (doOpenIndex) {
				synchronized (handle) {
					if (handle.getCursor() == null) {
						ResultCursor traveler = new ResultCursor(handle);
						traveler.setOffset(fetchSize);
						handle.setCursor(traveler);
					}
					if (handle.getBuffer().indexOf(enc) < 0) {
						String name = variable.getName();
						key = new com.valsalia.country.ValueRef(name);
						((com.valsalia.country.ValueRef) key).setValue(variable.clone());
						// The ValueRef and IndexPlan branches call computeOffset before creating
						// the entry; the other two branches do not.
						handle.computeOffset(false,options.lockTimeout);
						result = createNode(handle.getCursor(),
							nodeFlags, name, key, options);
					}
				}
			}
		} else if (key instanceof com.valsalia.country.IndexPlan) {
			com.valsalia.country.IndexPlan plan = (com.valsalia.country.IndexPlan) key;
			synchronized (handle) {
				if (handle.getCursor() == null) {
					ResultCursor traveler = new ResultCursor(handle);
					traveler.setOffset(fetchSize);
					handle.setCursor(traveler);
				}
				if (handle.getBuffer().indexOf(enc) < 0) {
					String name=plan.toString();
					key = com.dorlafen.global.ValueUtil.copy(plan);
					handle.computeOffset(false,options.lockTimeout);
					result = createNode(handle.getCursor(),
								nodeFlags, name, key, options);
				}
			}
		} else if ((type == 1082 ||
			type == 1036) &&
			(key instanceof Object[] ||
			(options.mode == 2 &&
			 (options.flags & 1) != 0)) &&
			((key instanceof com.valsalia.country.SqlExpr &&
			 ((com.valsalia.country.SqlExpr) key).op == 1051) ||
			(key instanceof com.valsalia.country.CompositeValue &&
			 ( (com.valsalia.country.CompositeValue) key).typeCode == 1051))
			) {
			synchronized (handle) {
				if (handle.getCursor() == null) {
					ResultCursor traveler = new ResultCursor(handle);
					traveler.setOffset(fetchSize);
					handle.setCursor(traveler);
				}
				if (handle.getBuffer().indexOf(enc) < 0) {
					String name = "";
					key = com.dorlafen.global.ValueUtil.copy(key);
					result = createNode(handle.getCursor(),
								nodeFlags, name, key, options);
				}
			}
		}

		// A new entry is bound to the cursor's fetcher and added to the pending list, so fire
		// calls maintain it. It is also recorded in the handle's buffer under the encoding, so the
		// next call for that encoding skips creation.
		if (result != null) {
			CursorUtil.bindIndexExpressions(handle.getCursor().fetcher,
				handle,
				"temporary index",
				handle.getCursor(),
				result,
				result.getKey(),
				null,
				options);
			handle.getCursor().pending.add(result);
			handle.setBuffer(ValueMap.putInto(handle.getBuffer(), enc,
				result));
			return result.getFlags();
		}
		return 0;
	}

	protected static DerivedIndexTable createEntry(ResultCursor cursor,
		int flags,
		String enc,
		Object arguments,
		ConnectOptions options) throws
			SQLException {
		// Bit 2 set in flags gives DerivedIndexTable(false, ...); clear, it gives true. Example:
		// flags 3 gives false, flags 1 gives true.
		if ((flags & 2) != 0) {
			return new DerivedIndexTable(false,
								cursor,
								flags,
								enc,
								arguments, options);
		} else {
			return new DerivedIndexTable(true,
								cursor,
								flags,
								enc,
								arguments, options);
		}
	}

	protected static CacheableEntry createNode(ResultCursor fetcher,
		int flags,
		String enc,
		Object key,
		ConnectOptions options) throws
			SQLException {
		// Order is 3 when the flags are ascending and 1 otherwise; the entry is always an
		// IndexTable.
		int order = IndexDefinition.isAscendingFlags(flags) ? 3 : 1;
		return new IndexTable(order, fetcher, flags, enc, key);

	}
}

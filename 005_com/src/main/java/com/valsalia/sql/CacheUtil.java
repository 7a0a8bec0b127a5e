/*
 * Resolves and runs SQL statements over a statement's table sources. FROM items are opened into a
 * CacheHolder's entries array and registered in its cache by alias and qualified name. Expression
 * trees are then bound to those entries, and WHERE conditions are planned into a ConstraintState
 * that maps pairs of table positions to condition indexes. Rows come from a level-by-level walk
 * with backtracking, narrowed through row cursors built by fillCell and joinRelations, either
 * straight into result rows or into ExternalSorter stages. The same helpers back compound queries,
 * UPDATE and INSERT batches, CREATE TABLE AS, views, clone and rename, variable declarations and
 * CSV export; registration must precede binding and planning.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ValueList;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ColumnRef;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.FunctionCall;
import com.valsalia.value.UnaryOperation;
import com.valsalia.value.Aggregate;
import com.valsalia.value.NaryOperation;
import com.valsalia.value.FunctionCall;
import com.valsalia.value.ExprNode;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntIntHashMap;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.LongList;
import com.valsalia.concurrent.QueryState;
import com.valsalia.value.ExpressionOps;
import com.valsalia.paradox.BinaryCursor;
import com.valsalia.value.ExternalSorter;
import com.valsalia.value.RecordLayout;
import java.sql.Types;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.SwapList;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonArray;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.paradox.TextUtil;

/**
 * Holds only static helpers and no state of its own; every shared value lives in the CacheHolder,
 * ConstraintState and cursor arrays passed in.
 */
public final class CacheUtil {

	/**
	 * Hint bit that collectTableRefs returns when it meets a special function call;
	 * resolveIndexExpr then also registers a null column for the table.
	 */
	private static final int DEFAULT_FLAG = 1;

	/**
	 * Hint bit that collectTableRefs sets when a resolved column value reports isSpecial().
	 */
	private static final int FLAG_COMPLEX = 2;

	private static final int MODE_READ = 1;

	private static final int FLAG_NEW = 2;

	private static final int BATCH_LIMIT = 4;

	private static final int MODE_DELETE = 8;

	private static final int BATCH_FLAG = 16;

	/**
	 * Reference mode passed to ExpressionResolver.collectRefIndexes when a function table's value
	 * expression is bound in resolveSource.
	 */
	protected static final int MODE_FORWARD = 32;

	private CacheUtil() {
	}

	// Rejects a table or alias that is already registered in the statement
	private static final void checkDuplicateAlias(QualifiedName name,
			ColumnMap cache) throws SQLException {
		// An alias alone decides a clash. Without one, the bare label is checked first, and the
		// qualified keys only matter when that label is already taken. With neither catalog
		// (getMessageText) nor schema, the repeat is an error; otherwise the matching two- or
		// three-part key must also be registered. Example: after T, the item db.T finds T, then
		// looks up db.T, which was never stored, so it passes as another table.
		if (name.getUser() != null) {
			if (cache.get(name.getUser()) >= 0) {
				throw SqlErrors
						.createSqlException(
								"Alias name " + name.getUser()
										+ " has been declared more than one time in a same statement.",
								212992);
			}
		} else if (cache.get(name.getLabel()) >= 0) {
			if (name.getMessageText() == null && name.getSchema() == null) {
				throw SqlErrors
						.createSqlException(
								"Table name "
										+ name.getLabel()
										+ " has been declared more than one time in a same statement.",
								212992);
			} else if (name.getSchema() == null) {
				// schema is null
				if (cache.get(name.getMessageText() + "." + name.getLabel()) >= 0) {
					throw SqlErrors
							.createSqlException(
									"Table  "
											+ name.getMessageText()
											+ "."
											+ name.getLabel()
											+ " has been declared more than one time in a same statement.",
									212992);
				}
			} else if (name.getMessageText() == null) {
				// catalog is null
				if (cache.get(name.getSchema() + "." + name.getLabel()) >= 0) {
					throw SqlErrors
							.createSqlException(
									"Table "
											+ name.getSchema()
											+ "."
											+ name.getLabel()
											+ " has been declared more than one time in a same statement.",
									212992);
				}
			} else {
				if (cache.get(name.getMessageText() + "." + name.getSchema()
						+ "." + name.getLabel()) >= 0) {
					throw SqlErrors
							.createSqlException(
									"Table "
											+ name.getMessageText()
											+ "."
											+ name.getSchema()
											+ "."
											+ name.getLabel()
											+ " has been declared more than one time in a same statement.",
									212992);
				}
			}
		}
	}

	/**
	 * Registers entry position i under the keys that checkDuplicateAlias and findSourceIndex
	 * build. The alias is used alone when it is set; otherwise the bare label is registered, plus
	 * its dotted two- or three-part form when a catalog or schema is present. Example: label T
	 * with catalog db at position 2 stores T->2, unless T is taken, and db.T->2. An entry with
	 * neither alias nor label is not registered.
	 */
	protected static void registerNames(ColumnMap cache, AbstractMetaDataSet value,
			int i) {
		if (value.getUser() != null) {
			cache.put(value.getUser(), i);
		} else if (value.getLabel() != null) {
			// getOrPut keeps a position already stored under the bare label, so an unqualified
			// name keeps resolving to the first table that used it; the qualified keys below use
			// put and always take this position.
			cache.getOrPut(value.getLabel(), i);
			if ((value.getMessageText() != null)
					|| (value.getSchema() != null)) {
				if (value.getSchema() == null) { // two names
					cache.put(
							value.getMessageText() + "."
									+ value.getLabel(), i);
				} else if (value.getMessageText() == null) { // two names
					cache.put(
							value.getSchema() + "."
									+ value.getLabel(), i);
				} else { // three names
					cache.put(value.getMessageText() + "."
							+ value.getSchema() + "." + value.getLabel(), i);
				}
			}
		}
	}

	/**
	 * Returns the entry position that a column descriptor's table qualifier names. The lookup key
	 * is built from user name, catalog name, alternate label and table label, in the same dotted
	 * forms registerNames stores. A negative result means no entry matched, not even inside joins.
	 */
	static int findSourceIndex(CacheHolder holderHolder,
			ColumnDescriptor descriptor) {
		int pos;
		if (descriptor.getUserName() != null){
			pos = holderHolder.cache.get(descriptor.getUserName());
		}else if (descriptor.getCatalogName() == null
				&& descriptor.getAlternateLabel() == null) {
			pos = holderHolder.cache.get(descriptor.getTableLabel());
		} else if (descriptor.getAlternateLabel() == null) {
			pos = holderHolder.cache.get(descriptor.getCatalogName() + "."
					+ descriptor.getTableLabel());
		} else if (descriptor.getCatalogName() == null) {
			pos = holderHolder.cache.get(descriptor.getAlternateLabel() + "."
					+ descriptor.getTableLabel());
		} else {
			pos = holderHolder.cache.get(descriptor.getCatalogName() + "."
					+ descriptor.getAlternateLabel() + "." + descriptor.getTableLabel());
		}
		// not found directly: look inside joined tables
		if (pos < 0) {
			for (int i = 0; i < holderHolder.entries.length; i++) {
				if (holderHolder.entries[i] instanceof JoinTable) {
					JoinTable join = (JoinTable) holderHolder.entries[i];
					// A hit inside a join's own joinGroup yields the join's position i in this
					// holder, not the inner position, so callers address the whole join entry.
					if (findSourceIndex(join.joinGroup, descriptor) >= 0) {
						return i;
					}
				}
			}
		}
		return pos;
	}

	/**
	 * Reads ahead up to limit rows of entries[index], the plan's single table, so their blocks are
	 * cached before the query runs; the table is left before its first row.
	 */
	protected static void preloadRows(Object[] columns, AbstractMetaDataSet[] entries, int index, int limit) throws SQLException {
		AbstractMetaDataSet table = entries[index];
		table.beforeFirst();
		// The loop body is empty: move(1) does the work, and the loop ends after limit rows or at
		// the table's end, whichever comes first.
		for (int n = 0; n < limit && table.move(1); n++) {
		}
		table.beforeFirst();
	}

	/**
	 * Opens FROM item src into entries[i] according to its runtime type, then registers it at
	 * position i. The duplicate check runs first, so it sees only names registered by earlier
	 * items. The cast comes before any type test, so src must be a QualifiedName in every branch.
	 * Indexed, values, aggregate and lazy result sets are stored as they are; other items are
	 * opened through the connection.
	 */
	protected static void resolveSource(int position, AbstractMetaDataSet[] entries,
			int i, Object src, CacheHolder holderHolder, int type,
			int cacheMode, StorageConfig manager) throws SQLException {
		QualifiedName name = (QualifiedName)src;
		checkDuplicateAlias(name, holderHolder.cache);
		if (src instanceof IndexedResultSet) {
			IndexedResultSet rs = (IndexedResultSet) src;
			entries[i] = rs;
		} else if (src instanceof ValueHolder) {
			ValueHolder holder = (ValueHolder) src;
			// A table-valued function is opened by the connection. When its value is an expression
			// tree, that tree's references are bound against this holder with MODE_FORWARD before
			// the function's own names are registered.
			entries[i] = holderHolder.owner.connection.openFunctionTable(holder);
			Object value = holder.getValue();
			if (value instanceof TableSource) {
				ExpressionResolver.collectRefIndexes(new Object[] { value }, 0, holderHolder,
						CacheUtil.MODE_FORWARD);
			}
		} else if (src instanceof ValuesResult) {
			entries[i] = ((ValuesResult) src);
		} else if (src instanceof JoinTable) {
			JoinTable view = (JoinTable) src;
			entries[i] = view;
			// The join opens its own joinGroup holder first, so the keys read below are those of
			// its inner tables.
			view.open(holderHolder, type, cacheMode, manager);

			// an outer join whose names are all new to this statement is
			// treated as inner
			if (view.outer) {
				boolean inner = true;
				Object[] keys = view.joinGroup.cache.keys();
				for (int ix = 0; ix < keys.length; ix++) {
					// A single inner name already registered in this statement keeps the join
					// outer.
					if (holderHolder.cache.get(keys[ix]) >= 0) {
						inner = false;
						break;
					}
				}
				if (inner) {
					view.outer = false;
				}
			}

			// register the joined names in this statement
			if (!view.outer || view.getLabel() == null) {
				Object[] keys = view.joinGroup.cache.keys();
				for (int ix = 0; ix < keys.length; ix++) {
					// Every inner name maps to the join's position i, and getOrPut keeps any
					// position already stored for that name. The keys are added only when the join
					// is inner or has no label of its own.
					holderHolder.cache.getOrPut(keys[ix], i);
				}
			}
		} else if (src instanceof AggregateFunction) {
			entries[i] = ((AggregateFunction) src);
		} else if (src instanceof LazyResultSet) {
			entries[i] = (LazyResultSet) src;
		} else {
			try {
				// A plain name opens as a table. Only a failure with error code 212992 falls back
				// to a view of that name; any other error propagates.
				entries[i] = holderHolder.owner.connection.openTable(
					position, name, type, cacheMode, true);
			} catch (SQLException ex) {
				if (ex.getErrorCode() != 212992) {
					throw ex;
				}

				try {
					String origin = holderHolder.owner.connection
							.getViewSql((QualifiedName) src);
					if (origin != null) {
						entries[i] = CachedTable.openTableByName(holderHolder.owner.connection, name,
								origin);
					} else {
						throw ex;
					}
				} catch (Exception ign) {
					throw ex;
				}
			}
		}
		// Runs for every branch, so entries[i] must be set by now; a JoinTable is also registered
		// under its own label here, besides its inner names.
		registerNames(holderHolder.cache, entries[i], i);
	}

	/**
	 * Closes every entry with the given hint and clears its slot, so the array no longer holds the
	 * sources; a null array is ignored.
	 */
	protected static final void closeAll(AbstractMetaDataSet[] entry, int hint) {
		if (entry != null) {
			for (int i = 0; i < entry.length; i++) {
				closeQuietly(entry[i], hint);
				entry[i] = null;
			}
		}
	}

	public static final void closeQuietly(AbstractMetaDataSet entry, int hint) {
		if (entry != null) {
			try {
				// SQLExceptions are swallowed, so one failed close does not stop closeAll from
				// closing the rest; a null entry is skipped.
				entry.closeCursor(hint);
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Binds a special function call to the work area, connection or value it
	 * refers to. Returns false for an invalid work area when silent is set.
	 */
	static boolean handleFunction(IntList intList, FunctionCall call,
			CacheHolder holder, boolean silent) throws SQLException {
		// Starts at the marker -2147483545. That value reaches intList for calls not tied to a
		// work area, and a work-area call without an argument keeps it when there are several
		// entries, so the range check below fails.
		int i = -2147483545;
		switch (call.getCode()) {
		case 66:
		case 74:
		case 90:
		case 91:
			// The work area comes from the first argument. None means the only entry when there is
			// exactly one, a Number is 1-based, and anything else is looked up as a name in the
			// cache. Example: argument 2 gives i = 1, the second entry.
			Object obj = call.getArguments() == null ? null : call.getArgAt(0);
			if (obj == null) {
				// use the first table/query (if only one)
				if (holder.entries.length == 1) {
					i = 0;
				}
			} else if (obj instanceof Number) {
				i = ((Number) obj).intValue() - 1; // Recall that arg value
				// begin with 1.
			} else {
				i = holder.cache.get(obj);
			}
			// This also catches a name the cache does not know (a negative position) and a missing
			// argument with several entries. Silent callers get false instead of an exception.
			if ((i < 0) || (i >= holder.entries.length)) {
				if (silent) {
					return false;
				}
				throw SqlErrors
						.createSqlException(
								"Invalid nWorkArea or cTableAlias in " + call
										+ ".", 212992);
			}

			// Find out the real table inside inner joins
			AbstractMetaDataSet target = holder.entries[i];
			// The loop follows the name through the joinGroup caches of non-outer joins down to
			// the table it names. An outer join stops the descent and is bound itself, as is any
			// entry chosen by number.
			if ((target instanceof JoinTable) && (obj != null)
					&& !(obj instanceof Number)) {
				while (target instanceof JoinTable) {
					JoinTable deputy = (JoinTable) target;
					if (deputy.outer)
						break;
					int id = deputy.joinGroup.cache.get(obj);
					target = ((JoinTable) target).joinGroup.entries[id];
				}
			}
			call.bindTarget(target);
			// Code 91 binds its target but reports the marker instead of i, so intList records no
			// dependency on that table. Code 90 on a query result marks that result's row state
			// closed.
			if (call.getCode() == 91) {
				i = -2147483545;
			} else if ((call.getCode() == 90)
					&& (target instanceof AbstractQueryResult)) {
				((AbstractQueryResult) target).getRowState().setClosed(true);
			}
			break;
		case 67:
			call.setText(holder.owner.connectionInfo.charset);
			break;
		case 107:
			call.setText(holder.owner.connection.getCatalog());
			break;
		case 149:
			call.bindTarget(new SequenceValue(holder.owner.connection,
					call.getCode(), call.getArgAt(0)));
			break;
		case 150:
			// The sequence lookup is tried first. When it fails and the call has exactly two
			// arguments, both must be strings and the call is bound to the connection instead;
			// otherwise the original error is rethrown.
			try {
				call.bindTarget(new SequenceValue(holder.owner.connection,
						call.getCode(), call.getArgAt(0)));
			} catch (SQLException se) {
				if (call.getArguments().length == 2) { // table name, column name
					if (!(call.getArgAt(0) instanceof String)) {
						throw SqlErrors.createSqlException("Invalid cTableName in "
								+ call + ".", 212992);
					}
					if (!(call.getArgAt(1) instanceof String)) {
						throw SqlErrors.createSqlException("Invalid cColumnName in "
								+ call + ".", 212992);
					}
					call.bindTarget(holder.owner.connection);
				} else {
					throw se;
				}
			}
			break;
		// Code 186 only needs a string first argument and binds the connection; codes 238 and 259
		// bind the catalog name string instead.
		case 186:
			if (!(call.getArgAt(0) instanceof String)) {
				throw SqlErrors.createSqlException("Invalid cTableName in "
						+ call + ".", 212992);
			}
			call.bindTarget(holder.owner.connection);
			break;
		case 238:
		case 259:
			call.bindTarget(holder.owner.connection.getCatalog());
			break;
		}

		// addToSet keeps intList free of duplicates, so an index is recorded once however many
		// calls refer to it.
		if (intList != null) {
			CacheUtil.addToSet(intList, i);
		}
		return true;
	}

	/**
	 * Binds an index's key expression row, and the optional second expression compound, to the
	 * table behind cache; that table's label or base name names the values created. Returns the OR
	 * of collectTableRefs hint bits. When im is given, every resolved DbValue is registered with
	 * it under hint, plus a null registration when DEFAULT_FLAG is set and cache is not a view.
	 * Errors keep their code but name the index.
	 */
	public static int resolveIndexExpr(RowReader newRow, Object cache,
			String index, ItemCollector im, Object hint, Object row,
			Object compound, StorageConfig manager) throws SQLException {

		// A table query is replaced by its handle, so the lookups below run against the underlying
		// table; view is kept to skip the null registration later.
		boolean view = cache instanceof AbstractTableQuery;

		if (view) {
			cache = ((AbstractTableQuery) cache).getHandle();
		}

		String newTable;
		if (cache instanceof AbstractMetaDataSet) {
			newTable = ((AbstractMetaDataSet) cache).getLabel();
		} else {
			newTable = ((AbstractTable) cache).getBaseName();
		}

		QualifiedName name = new QualifiedName(newTable);

		// References are collected only when im will use them; collectTableRefs accepts a null
		// list.
		ObjectList refs = (im == null) ? null : new ObjectList();

		int hints = 0;
		try {
			hints = collectTableRefs(refs, row, cache, newRow, name, manager);
		} catch (SQLException ex) {
			throw SqlErrors.createSqlException(new StringBuffer()
					.append("Index ").append(index).append(
							" should have an invalid index expression ")
					.append(row).append(" : ").append(ex.getMessage())
					.toString(), ex.getErrorCode());
		}
		// Both passes OR into hints, so a special call in either expression sets DEFAULT_FLAG.
		if (compound != null) {
			try {
				hints |= collectTableRefs(refs, compound, cache, newRow, name,
						manager);
			} catch (SQLException ex) {
				throw SqlErrors
						.createSqlException("Index " + index
								+ " should have an invalid index expression "
								+ row + " for " + compound + " : "
								+ ex.getMessage(), ex.getErrorCode());
			}
		}

		if (im != null) {
			for (int i = 0; i < refs.length(); i++) {
				Object field = refs.get(i);
				if (field instanceof DbValue) {
					im.addToCache(cache, (DbValue) field, hint);
				}
			}
		}
		if ((hints & CacheUtil.DEFAULT_FLAG) != 0) {
			if (!view && (im != null)) {
				im.addToCache(cache, null, hint);
			}
		}
		return hints;
	}

	/**
	 * Walks an expression tree, or an array of them, binding every ColumnRef2 against
	 * sourceEntries and returning the OR of the hint bits found. A column is resolved through
	 * findColumnBy for a query, requireColumn and createSelect for a table, or resolve for a
	 * Resolver. When none yields a value, the walk stops with error 213249. referenced, when not
	 * null, receives each bound value in walk order.
	 */
	public static int collectTableRefs(ObjectList referenced, Object source,
			Object sourceEntries, RowReader newRow, QualifiedName name,
			StorageConfig manager) throws SQLException {
		int hints = 0;
		if (source instanceof TableSource) {
			while (source instanceof LazyCell) {
				// Real cell
				source = ((LazyCell) source).getTarget();
			}

			if (source instanceof ColumnRef2) {
				// Collecting references
				ColumnRef2 ref = (ColumnRef2) source;
				TableSource value = null;
				if (sourceEntries instanceof AbstractQuery) {
					value = ((AbstractQuery) sourceEntries)
							.findColumnBy(ref.getText());
				} else if (sourceEntries instanceof AbstractTable) {
					AbstractTable entries = (AbstractTable) sourceEntries;
					DbValue column;
					// A wrapper already carries its column; otherwise the name comes from a
					// descriptor's string or from the reference's own text.
					if (ref.getValue() instanceof ColumnWrapper) {
						column = ((DbValue) ref.getValue()).getDbValue();
					} else {
						CompoundName sysfield;
						if (ref.getValue() instanceof ColumnDescriptor) {
							sysfield = new CompoundName(
									((ColumnDescriptor) ref.getValue())
											.getString());
						} else {
							sysfield = ref.getText();
						}
						column = entries.requireColumn(sysfield);
						// We can have such a scenario joining table
						// b1,b2
						// SELECT B2.City FROM b1,b2 WHERE B1.Last=B2.Last;
						// If we can't find the "B2.City" directly,
						// we try the "City" again.
						if ((column == null) && (sysfield.getPartCount() > 1)) {
							if (entries.getBaseName().equalsIgnoreCase(
									sysfield.getRawPartString(0))) {
								// The tail is stored in the reference itself, so later passes see
								// the unqualified name, not the one the statement wrote.
								ref.setText(sysfield.tail());
								column = entries.requireColumn(ref.getText());
							}
						}
					}
					if (column != null) {
						// createSelect builds a value that reads that column position from newRow,
						// using the table's charset.
						value = entries.createSelect(newRow, name, entries
								.indexOfColumn(column), column,
								entries.getCharset(), manager);
					}
				} else if (sourceEntries instanceof Resolver) {
					value = ((Resolver) sourceEntries).resolve(ref.getText());
				}
				if (value == null) {
					throw SqlErrors.createSqlException("failed to find " + ref.getName() + " !",
							213249);
				}
				ref.setValue(value);
				// A special column value sets FLAG_COMPLEX; the reference keeps its new value
				// either way.
				if (value instanceof DbValue) {
					if (((DbValue) value).isSpecial()) {
						hints |= CacheUtil.FLAG_COMPLEX;
					}
				}

				if (referenced != null) {
					referenced.add(value);
				}
			} else if (source instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) source;
				// Special calls are not descended into: codes 66 and 74 get newRow as their
				// target, and any special call sets DEFAULT_FLAG.
				if (FunctionCall.isSpecialCall(call)) {
					switch (call.getCode()) {
					case 66:
					case 74:
						call.bindTarget(newRow);
						break;
					default:
						break;
					}
					hints |= CacheUtil.DEFAULT_FLAG;
				} else {
					try {
						hints |= collectTableRefs(referenced, call.getArguments(),
								sourceEntries, newRow, name, manager);
					} catch (SQLException e) {
						// Only codes 222 and 224 tolerate an argument that cannot be resolved; for
						// 222 the call's text is also replaced, and every other call passes the
						// failure up.
						if ((call.getCode() == 222)
								|| (call.getCode() == 224)) {
							// unresolved arguments are tolerated for these functions
							if (call.getCode() == 222) {
								call.setText("U");
							}
						} else {
							throw e;
						}
					}
				}
			} else if (source instanceof Aggregate) {
				hints = collectTableRefs(referenced,
						((Aggregate) source).getArgument(), sourceEntries,
						newRow, name, manager);
			} else if (source instanceof ExprNode) {
				// Both operands are walked, left first, so the left side is already bound when the
				// right side fails.
				ExprNode node = (ExprNode) source;
				hints = collectTableRefs(referenced, node.left, sourceEntries,
						newRow, name, manager)
						| collectTableRefs(referenced, node.right,
								sourceEntries, newRow, name, manager);
			} else if (source instanceof UnaryOperation) {
				hints = collectTableRefs(referenced,
						((UnaryOperation) source).operand, sourceEntries,
						newRow, name, manager);
			} else if (source instanceof NaryOperation) {
				hints = collectTableRefs(referenced,
						((NaryOperation) source).operands, sourceEntries,
						newRow, name, manager);
			} else if (source instanceof FunctionCall) {
				hints = collectTableRefs(referenced,
						((FunctionCall) source).getArguments(), sourceEntries,
						newRow, name, manager);
			} 
		} else if (source instanceof Object[]) {
			// Elements are combined with OR; anything that is neither an expression nor an array
			// contributes no bits.
			Object[] items = (Object[]) source;
			for (int i = 0; i < items.length; i++) {
				hints |= collectTableRefs(referenced, items[i], sourceEntries,
						newRow, name, manager);
			}
		}

		return hints;
	}

	/**
	 * Walks an expression tree like collectTableRefs. For every ColumnRef2 bound to a
	 * ColumnWrapper, it copies the wrapped column's asString(columns) text into the wrapper when
	 * the two texts differ, ignoring case. Special function calls are not descended into.
	 */
	public static boolean containsColumn(Object row, String columns) throws SQLException {
		boolean retval = false;
		if (row instanceof TableSource) {
			while (row instanceof LazyCell) {
				row = ((LazyCell) row).getTarget();
			}
			if (row instanceof ColumnRef2) {
				Object resolved = ((ColumnRef2) row).getValue();
				if (resolved instanceof ColumnWrapper) {
					// keep the wrapper's display name in step with its column
					ColumnWrapper wrapper = (ColumnWrapper) resolved;
					DbValue col = wrapper.unwrap();
					if (!wrapper.asString(columns).equalsIgnoreCase(col.asString(columns))) {
						wrapper.setValue(col.asString(columns));
					}
				}
			} else if (row instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) row;
				if (!FunctionCall.isSpecialCall(call)) {
					retval |= containsColumn(call.getArguments(), columns);
				}
			} else if (row instanceof Aggregate) {
				retval = containsColumn(((Aggregate) row)
						.getArgument(), columns);
			} else if (row instanceof ExprNode) {
				ExprNode node = (ExprNode) row;
				retval = (containsColumn(node.left, columns))
						| (containsColumn(node.right, columns));
			} else if (row instanceof UnaryOperation) {
				retval = containsColumn(((UnaryOperation) row).operand,
						columns);
			} else if (row instanceof NaryOperation) {
				retval = containsColumn(((NaryOperation) row).operands,
						columns);
			} else if (row instanceof FunctionCall) {
				retval = containsColumn(((FunctionCall) row)
						.getArguments(), columns);
			} 
		} else if (row instanceof Object[]) {
			Object[] items = (Object[]) row;
			for (int i = 0; i < items.length; i++) {
				retval |= containsColumn(items[i], columns);
			}
		}
		return retval;
	}

	/**
	 * Finds a column descriptor by compound name. A qualified name first tries the entry
	 * registered under its first part. A join gets the full name, since its inner tables are still
	 * qualified; any other entry gets the name without that first part. When there is no such
	 * entry or no match, every entry is searched with the full name.
	 */
	protected static ColumnDescriptor findColumn(
			CompoundName name, CacheHolder cHolder) throws SQLException {
		ColumnDescriptor column = null;

		if (name.getPartCount() > 1) {
			int id = cHolder.cache.get(name.getRawPart(0));
			if (id >= 0) {
				AbstractMetaDataSet entry = cHolder.entries[id]; 
				if (entry instanceof JoinTable) {
					column = entry.findColumnBy(name);
				} else {
					column = entry.findColumnBy(name.tail());
				}
			}
		} 
		
		if (column == null){
			// search every source
			for (int position = 0; position < cHolder.entries.length; position++) {
				column = cHolder.entries[position].findColumnBy(name);
				if (column != null){
					return column;
				}
			}
		}
		
		return column;
		
	}

	/**
	 * && binds tighter than ||: a TableBase always qualifies, and a RowState qualifies only when
	 * it has an owner.
	 */
	static boolean isSubquerySource(CacheHolder holder) {
		return holder instanceof TableBase || holder instanceof RowState
				&& ((RowState) holder).getOwner() != null;
	}

	/**
	 * Meant to be called after isSubquerySource returned true; the RowState branch casts without
	 * checking.
	 */
	static TableBase getSubquerySource(CacheHolder holder) {
		if (holder instanceof TableBase) {
			return (TableBase) holder;
		}
		return ((RowState) holder).getOwner();
	}

	/**
	 * Resolves column, variable and function references of an expression
	 * against the sources of the statement.
	 */
	static final void resolveReferences(Object cache,
			CacheHolder cHolder) throws SQLException {

		// Only expression nodes, arrays and value lists are walked; other objects are left as they
		// are.
		if (cache instanceof TableSource) {
			if (cache instanceof ColumnRef) {
				ColumnRef ref = (ColumnRef) cache;
				// A ColumnRef reads from the owner's resultCache.
				ref.setSource(cHolder.owner.resultCache);
			} else if (cache instanceof ColumnDescriptor) {
				ColumnDescriptor ref = (ColumnDescriptor) cache;
				// A table-qualified descriptor must name an entry. Inside a subquery, an unknown
				// qualifier is instead added to the enclosing statement's RowState sequence, once
				// per object, rather than failing.
				int i = findSourceIndex(cHolder, ref);
				if (i < 0) {
					if (isSubquerySource(cHolder)) {
						addUniqueObject(ref, (RowState) getSubquerySource(cHolder).parent);
					} else {
						throw SqlErrors.createSqlException("Invalid cursor name: "
								+ ref.getColumnLabel() + ".", 212992);
					}
				} else {
					// The named column of that entry is copied into the descriptor, so the
					// descriptor then reads that column's value.
					ColumnDescriptor column = cHolder.entries[i].getColumnByName(ref
							.getString());
					if (column == null) {
						throw SqlErrors.createSqlException("Invalid column: " + ref,
							213249);
					}
					ref.copyFrom((DbValue) column);
				}
			} else if (cache instanceof ColumnRef2) {
				ColumnRef2 ref = (ColumnRef2) cache;
				Object value = ref.getValue();
				// An unbound reference is tried in order as a connection variable, a column of any
				// entry, a named select column of this RowState, and a dynamic parameter. Only
				// when all of these leave it null does it fail with 213249. An already bound
				// reference is resolved through its value instead.
				if (value == null) {
					value = cHolder.owner.connection.lookupVariableValue(ref
							.getText());
					if (value != null) {
						ref.setValue(value);
					} else {
						ColumnDescriptor field = findColumn(ref.getText(), cHolder);
						if (field == null) {
							// look the name up among the row's columns
							if ((cHolder instanceof RowState)
									&& (((RowState) cHolder).columnInfo != null)) {
								RowState row = (RowState) cHolder;
								int index = row.columnInfo.get(ref.getText());
								if (index >= 0) {
									ref.setValue(row.values[index]);
								}
							}

							// Try to add it as a dynamic column
							if ((ref.getAlias() == null)
									&& (cHolder.owner.resultCache != null)) {
								ColumnRef column = cHolder.owner
										.getOrCreateParam(ref.getText());
								ref.setValue(column);
								resolveReferences(column, cHolder);
							}

							if (ref.isNull()) {
								throw SqlErrors.createSqlException(
									"Invalid column or variable: " + ref + ".",
									213249);
							}
						} else {
							ref.setValue(field);
						}
					}
				} else {
					resolveReferences(value, cHolder);
				}
			} else if (cache instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) cache;

				// Special calls bind through handleFunction with silent off, so a bad work area
				// throws here. Ordinary calls resolve their arguments first and then bind codes
				// 257, 258 and 260 to the connection.
				if (FunctionCall.isSpecialCall(call)) {
					handleFunction(null, call, cHolder, false);
				} else {
					resolveReferences(call.getArguments(), cHolder);

					switch (call.getCode()) {
					case 257:
					case 258:
					case 260:
						call.bindTarget(cHolder.owner.connection);
						break;
					default:
						break;
					}
				}
			} else if (cache instanceof ExprNode) {
				ExprNode node = (ExprNode) cache;
				resolveReferences(node.left, cHolder);
				resolveReferences(node.right, cHolder);
			} else if (cache instanceof UnaryOperation) {
				resolveReferences(((UnaryOperation) cache).operand, cHolder);
			} else if (cache instanceof NaryOperation) {
				resolveReferences(((NaryOperation) cache).operands,
						cHolder);
			} else if (cache instanceof Aggregate) {
				throw SqlErrors
						.createSqlException(
								"The aggregate function " + cache
										+ " can only be used in SELECT statement.",
								270336);
			}
		} else if (cache instanceof Object[]) {
			Object[] items = (Object[]) cache;
			for (int i = 0; i < items.length; i++) {
				resolveReferences(items[i], cHolder);
			}
		} else if (cache instanceof ValueList) {
			ValueList list = (ValueList) cache;
			for (int i = 0; i < list.length(); i++) {
				resolveReferences(list.get(i), cHolder);
			}
		}
	}

	/**
	 * Compares by identity and scans from the end, so recent additions are checked first; equal
	 * but distinct objects are both kept.
	 */
	static final void addUniqueObject(Object field, RowState row) {
		for (int i = row.sequence.length() - 1; i >= 0; i--) {
			if (row.sequence.get(i) == field) {
				return;
			}
		}
		row.sequence.add(field);

	}

	/**
	 * Classifies each condition by the table positions it refers to and
	 * records its index in {@code firstMaps[lowest][table]} or, when a table
	 * can evaluate it by itself, rewrites it into a table-bound expression and
	 * records it in {@code secondMaps[lowest][table]}. Constant conditions go
	 * to {@code unresolved}. Returns whether any condition is marked as outer.
	 */
	private static boolean planConditions( CacheHolder holder, ObjectList conditions, ObjectList targets, IntList unresolved, IntRowList rowList, IntList[][] firstMaps, IntList[][] secondMaps, boolean reorder, int flags) throws SQLException
	{
		// Reordering, when requested, happens before any entry is read, so the targets classified
		// below follow the new condition order.
		if( reorder )
		{
			QueryOptimizer.reorderPredicates( holder, conditions, targets, flags );
		}
		int count = holder.entries.length;
		// Each entry is called with its position and both lists before any classification below
		// reads them.
		for( int i1 = 0 ; i1 < count ; i1++ )
		{
			holder.entries[i1].collectRows( i1, conditions, targets, flags );
		}
		for( int i1 = 0 ; i1 < count ; i1++ )
		{
			// Both maps get a row for every lower position, each row holding one list per table
			// position.
			firstMaps[i1] = IntList.createArray( count, targets.size() );
			secondMaps[i1] = IntList.createArray( count, targets.size() );
		}
		boolean hasOuter = false;
		for( int i1 = 0 ; i1 < targets.size() ; i1++ )
		{
			int resolved = 0;
			// lengths lists the table positions a condition uses. A leading -2147483546 marks the
			// condition as outer and moves start to index 1. The marker -2147483544 becomes
			// position 0, and -2147483543 becomes the last position, or the last two when there
			// are several tables. Example: with 3 tables, -2147483543 turns lengths into {1, 2}.
			ColumnArrays entry = (ColumnArrays) targets.get( i1 );
			int start = 0;
			if( entry.lengths[0] == -2147483546 )
			{
				hasOuter = true;
				start = 1;
			}
			if( entry.lengths[start] == -2147483544 )
			{
				entry.lengths[start] = 0;
			}
			else if( entry.lengths[start] == -2147483543 )
			{
				if( count == 1 )
					entry.lengths[start] = count - 1;
				else
					entry.lengths = new int[]{count - 2, count - 1};
			}
			// A condition still carrying -2147483545 uses no table; it goes to unresolved and into
			// neither map.
			if( entry.lengths[start] == -2147483545 )
				unresolved.add( i1 );
			else
			{
				// table is the last position listed and lowest is one past the position before it,
				// so the condition lands in the cell where its last table is reached. Example:
				// lengths {0, 2} give table 2 and lowest 1; a single position gives lowest 0.
				int table = entry.lengths[entry.lengths.length - 1];
				int lowest = 0;
				// A single-position condition on a MetaDataResultSet that compares values whose
				// indexes end in different tables is left out of every map once acceptMetaRow
				// returns true.
				if( entry.lengths.length - 1 > start )
					lowest = entry.lengths[entry.lengths.length - 2] + 1;
				else if( holder.entries[table] instanceof MetaDataResultSet && entry.indexes != null && entry.values.length == 2 && entry.indexes[0][entry.indexes[0].length - 1] != entry.indexes[1][entry.indexes[1].length - 1] && ( (MetaDataResultSet) holder.entries[table] ).acceptMetaRow( (ExprNode) conditions.get( i1 ) ) )
					continue;
				if( entry.indexes != null )
				{
					// A single-value condition is bound to its table when types[0] is positive
					// without bit 0x80. It is also bound when types[0] has bit 0x80 and the
					// statement is a subquery, the table is not the first, or delayedCloseMillis
					// is at least 2500 with no bound Condition on this table yet. The bound form
					// is put into conditions at i1; QueryOptimizer.createExpression builds it
					// unless the value already is a Condition.
					if( entry.types.length == 1 )
					{
						if( entry.types[0] > 0 && ( entry.types[0] & 0x80 ) == 0 || ( entry.types[0] & 0x80 ) != 0 && ( isSubquerySource( holder ) || table > 0 || ( holder.owner.connectionInfo.delayedCloseMillis >= 2500 && !hasConstantAt( conditions, targets, table ) ) ) )
						{
							resolved = 1;
							if( entry.values[0] instanceof Condition )
								conditions.insert( i1, entry.values[0] );
							else
								conditions.insert( i1, QueryOptimizer.createExpression( holder.entries[entry.indexes[0][entry.indexes[0].length - 1]], 1036, entry.values[0], Boolean.TRUE, entry.names[0], ExpressionOps.toLiteralString( entry.values[0] ), flags ) );
						}
					}
					else
					{
						// A two-sided condition is bound only when its two sides end in different
						// tables; the side that belongs to this condition's table and passes the
						// same eligibility test is used.
						ExprNode expr = (ExprNode) conditions.get( i1 );
						if( entry.indexes[0][entry.indexes[0].length - 1] != entry.indexes[1][entry.indexes[1].length - 1] )
						{
							if( ( ( entry.types[0] > 0 && ( entry.types[0] & 0x80 ) == 0 ) || ( entry.types[0] & 0x80 ) != 0 && ( isSubquerySource( holder ) || table > 0 || ( holder.owner.connectionInfo.delayedCloseMillis >= 2500 && !hasConstantAt( conditions, targets, table ) ) ) ) && entry.indexes[0][entry.indexes[0].length - 1] == table )
							{
								resolved = 1;
								if( expr instanceof Condition )
									conditions.insert( i1, expr );
								else
								{
									Object left = expr.left;
									if( left instanceof LazyCell )
										left = ( (LazyCell) left ).getTarget();
									Object right = expr.right;
									if( right instanceof LazyCell )
										right = ( (LazyCell) right ).getTarget();
									conditions.insert( i1, QueryOptimizer.createExpression( holder.entries[entry.indexes[0][entry.indexes[0].length - 1]], expr.opCode, left, right, entry.names[0], ExpressionOps.toLiteralString( entry.values[0] ), flags ) );
								}
							}
							else if( ( ( entry.types[1] > 0 && ( entry.types[1] & 0x80 ) == 0 ) || ( entry.types[1] & 0x80 ) != 0 && ( isSubquerySource( holder ) || table > 0 || ( holder.owner.connectionInfo.delayedCloseMillis >= 2500 && !hasConstantAt( conditions, targets, table ) ) ) ) && entry.indexes[1][entry.indexes[1].length - 1] == table )
							{
								// Only the second side qualifies, so reverse() swaps the operands
								// to put the table's column first before the bound form is built
								// from names[1] and values[1].
								resolved = 1;
								expr.reverse();
								Object left = expr.left;
								if( left instanceof LazyCell )
									left = ( (LazyCell) left ).getTarget();
								Object right = expr.right;
								if( right instanceof LazyCell )
									right = ( (LazyCell) right ).getTarget();
								conditions.insert( i1, QueryOptimizer.createExpression( holder.entries[entry.indexes[1][entry.indexes[1].length - 1]], expr.opCode, left, right, entry.names[1], ExpressionOps.toLiteralString( entry.values[1] ), flags ) );
							}
							else if( hasOuter && table == lowest && entry.indexes[0][entry.indexes[0].length - 1] == table && entry.indexes[0][0] == -2147483546 )
							{
								// An outer condition whose first side starts with the outer marker
								// and belongs to the lowest table is kept as a (table, condition)
								// pair in rowList and placed in no map.
								rowList.addPair( table, i1 );
								continue;
							}
						}
					}
				}
				// Bound conditions go to secondMaps, which buildPlan copies into primaryMap for
				// index lookups. The rest go to firstMaps, which become secondaryMap and are
				// checked row by row.
				if( resolved != 0 )
					secondMaps[lowest][table].add( i1 );
				else
					firstMaps[lowest][table].add( i1 );
			}
		}
		return hasOuter;
	}

	/**
	 * True when a condition already rewritten into a Condition ends at table. planConditions
	 * rewrites as it goes, so the answer depends on how many conditions have been handled earlier
	 * in the same pass.
	 */
	private static final boolean hasConstantAt( ObjectList conditions, ObjectList targets, int table )
	{
		for( int i1 = 0 ; i1 < targets.size() ; i1++ )
		{
			if( conditions.get( i1 ) instanceof Condition )
			{
				ColumnArrays entry = (ColumnArrays) targets.get( i1 );
				if( entry.lengths[entry.lengths.length - 1] == table )
					return true;
			}
		}
		return false;
	}

	/**
	 * Builds a function condition over a derived table and, when the table
	 * accepts it, appends the condition and its entry to the given lists.
	 */
	private static void addDerivedEntry( ObjectList conditions, ObjectList targets, AbstractQueryResult result, int table, StorageConfig config ) throws SQLException
	{
		// A special call 74 over the derived table, wrapped in unary operation 1041, serves as the
		// condition; the table's doUpdate returns the count that decides whether it is kept.
		com.valsalia.value.FunctionCall call = new com.valsalia.value.FunctionCall( 74, null );
		call.setSubquery( result );
		UnaryOperation op = new UnaryOperation( 1041, call );
		String name = AbstractTable.getValueText( result, op );
		int count = result.doUpdate( op.opCode, name, new Object[]{op, config} );
		// A positive count is stored in types[0], which lets planConditions bind the entry as a
		// single-value condition of this table.
		if( count > 0 )
		{
			ColumnArrays entry = new ColumnArrays();
			entry.lengths = new int[]{table};
			entry.values = new Object[]{op};
			entry.indexes = new int[][]{{table}};
			entry.names = new String[]{name};
			entry.types = new int[]{count};
			conditions.add( op );
			targets.add( entry );
		}
	}

	/**
	 * Builds the {@code ConstraintState} for a statement: derives an entry for
	 * each condition, adds conditions for derived tables that no condition
	 * refers to, and stores for each pair of table positions the indexes of
	 * the conditions to evaluate there.
	 */
	protected static ConstraintState buildPlan( ObjectList conditions, CacheHolder holder, boolean reorder, int flags ) throws SQLException
	{
		// Table positions index every map, so count fixes the plan's dimensions.
		int count = holder.entries.length;
		StorageConfig config = holder.owner.connectionInfo;
		int[] counts = null;
		// Reference counts are tracked only for config kind 2, writable, with delayedCloseMillis
		// of at least 2500; only then do unreferenced derived tables get a condition.
		if( config.kind == 2 && !config.readOnly && config.delayedCloseMillis >= 2500 )
			counts = new int[count];
		// Bit 1 of flags tells the optimizer calls that the statement has several sources.
		if( holder.entries.length > 1 )
			flags |= 1;
		ObjectList targets = null;
		if( conditions != null )
		{
			targets = new ObjectList( conditions.size() );
			for( int i1 = 0 ; i1 < conditions.size() ; i1++ )
			{
				// Each condition's entry is built from the table positions that collectRefIndexes
				// reports in mode 16.
				ColumnArrays entry = QueryOptimizer.buildNodeInfo( holder, conditions.get( i1 ), ExpressionResolver.collectRefIndexes( conditions, i1, holder, 16 ), flags );
				targets.add( entry );
				if( counts != null && entry.types != null )
				{
					for( int i2 = 0 ; i2 < entry.types.length ; i2++ )
					{
						// Only sides with a positive type count toward a table, and indexes
						// outside 0..count-1, such as the markers, are skipped.
						if( entry.types[i2] > 0 )
						{
							for( int i3 = 0 ; i3 < entry.indexes[i2].length ; i3++ )
							{
								int i4 = entry.indexes[i2][i3];
								if( i4 >= 0 && i4 < count )
									counts[i4]++;
							}
						}
					}
				}
			}
		}
		if( counts != null )
		{
			for( int i1 = 0 ; i1 < holder.entries.length ; i1++ )
			{
				// A derived table that no condition touches gets the condition built by
				// addDerivedEntry; both lists are created here if the statement had none.
				if( counts[i1] == 0 && holder.entries[i1] instanceof AbstractQueryResult )
				{
					if( conditions == null )
					{
						conditions = new ObjectList();
						targets = new ObjectList();
					}
					addDerivedEntry( conditions, targets, (AbstractQueryResult) holder.entries[i1], i1, config );
				}
			}
		}
		ConstraintState state = new ConstraintState();
		state.secondaryMap = new int[count][count][];
		state.primaryMap = new int[count][count][];
		// Without conditions every map cell stays null, so fillCell adds neither a lookup nor a
		// scan filter.
		if( conditions == null || conditions.size() == 0 )
		{
		}
		else if( conditions.size() == 1 && conditions.get( 0 ) instanceof Boolean )
		{
			state.resolved = !( (Boolean) conditions.get( 0 ) ).booleanValue();
		}
		else
		{
			IntList first = new IntList( conditions.size() );
			IntRowList rowList = new IntRowList( count );
			IntList[][] firstMaps = new IntList[count][];
			IntList[][] secondMaps = new IntList[count][];
			state.pending = planConditions( holder, conditions, targets, first, rowList, firstMaps, secondMaps, reorder, flags );
			// Conditions placed at [0][t] for a later table t move to the diagonal cell [t][t],
			// unless needsPreCheck keeps them where they are. The walk runs backwards so that
			// removeAt does not shift entries still to be visited.
			for( int i1 = 1 ; i1 < count ; i1++ )
			{
				if( firstMaps[0][i1] != null )
				{
					IntList list = firstMaps[0][i1];
					for( int i2 = list.getSize() - 1 ; i2 >= 0 ; i2-- )
					{
						int index = list.get( i2 );
						Object cond = conditions.get( index );
						if( !( cond instanceof ExprNode ) || !ExpressionResolver.needsPreCheck( (ExprNode) cond, holder ) )
						{
							list.removeAt( i2 );
							if( firstMaps[i1][i1] == null )
								firstMaps[i1][i1] = new IntList( 5 );
							firstMaps[i1][i1].add( index );
						}
					}
				}
			}
			// values is taken after planning, so it holds the rewritten, table-bound forms at
			// their indexes.
			state.values = conditions.toArray();
			if( first.getSize() > 0 )
				state.keyIndexes = first.toArray();
			for( int i1 = 0 ; i1 < count ; i1++ )
			{
				// The names cross over: firstMaps becomes secondaryMap and secondMaps becomes
				// primaryMap.
				state.secondaryMap[i1] = IntList.toIntArrays( firstMaps[i1] );
				state.primaryMap[i1] = IntList.toIntArrays( secondMaps[i1] );
			}
			if( rowList.getSize() > 0 )
				state.pairs = rowList.copyRows();
		}
		return state;
	}

	/**
	 * Fills the cursors for walk level row, where cols lists table positions in walk order. Each
	 * table from cols[row] on gets the cells after the previous level's position, up to this
	 * level's position. Example: cols {0, 2, 1} with row 1 fill cells 1..2 of table 2, then of
	 * table 1. An empty cursor stops the fill; for a table other than col it also empties col's
	 * own cursor.
	 */
	private static void fillColumnRange( AbstractRowCursor[][] cursors, int row, ConstraintState state, AbstractMetaDataSet[] tables, QueryState queryState, int[] cols, int flags, StorageConfig config ) throws SQLException
	{
		int prev = row <= 0 ? -1 : cols[row - 1];
		int col = cols[row];
		for( int k = row ; k < cols.length ; k++ )
		{
			int r = cols[k];
			fillRowRange( cursors, r, state, tables, queryState, prev, col, flags, config );
			// No row of table r can match at this level, so the level is emptied and the remaining
			// tables are not filled.
			if( cursors[r][col] != null && cursors[r][col].getRowCount() == 0 )
			{
				if( r != col )
					cursors[col][col] = new BitmapCursor( new LongList( 0L ), false, 0 );
				return;
			}
		}
	}

	/**
	 * Fills cells from+1 through to of table row in order, since each cell starts from the one
	 * before it, and checks for cancellation after each cell.
	 */
	private static void fillRowRange( AbstractRowCursor[][] cursors, int row, ConstraintState state, AbstractMetaDataSet[] tables, QueryState queryState, int from, int to, int flags, StorageConfig config ) throws SQLException
	{
		for( int k = from + 1 ; k <= to ; k++ )
		{
			fillCell( cursors[row], k, row, tables[row], state, flags, config );
			queryState.checkState();
		}
	}

	/**
	 * Fills the cursors of the tables from {@code start} on for column
	 * {@code start}. An empty cursor stops the walk in mode 1003 or 1001; in
	 * mode 1003 it also empties the cursor of the starting table.
	 */
	protected static void fillFromRow( AbstractRowCursor[][] cursors, int start, ConstraintState state, AbstractMetaDataSet[] tables, QueryState queryState, int mode, int flags, StorageConfig config ) throws SQLException
	{
		for( int r = start ; r < tables.length ; r++ )
		{
			// Cell start of each table from start onward is refilled, each one beginning from that
			// table's cell start-1.
			fillCell( cursors[r], start, r, tables[r], state, flags, config );
			queryState.checkState();
			if( cursors[r][start] != null && cursors[r][start].getRowCount() == 0 )
			{
				if( r != start && mode == 1003 )
					cursors[start][start] = new BitmapCursor( new LongList( 0L ), false, 0 );
				if( mode == 1003 || mode == 1001 )
					return;
			}
		}
	}

	/**
	 * Computes cursors[col] for table row. It starts from the previous cell, narrows it by the
	 * bound lookups in primaryMap[col][row], and, when secondaryMap[col][row] has conditions,
	 * scans the candidates into a new cursor of matching rows. limit caps that scan; callers pass
	 * their row limit as the flags argument.
	 */
	private static void fillCell( AbstractRowCursor[] cursors, int col, int row, AbstractMetaDataSet target, ConstraintState state, int limit, StorageConfig config ) throws SQLException
	{
		// Limits below 214748 are scaled by 10000, which keeps the product within the int range.
		// Example: 100 becomes 1,000,000 rows, while 300000 is used as is.
		if( limit < 214748 )
			limit *= 10000;
		// Narrowing accumulates across cells: cell col starts with whatever cell col-1 selected,
		// and cell 0 starts unrestricted (null).
		if( col > 0 )
			cursors[col] = cursors[col - 1];
		else
			cursors[col] = null;
		int[] ids = state.primaryMap[col][row];
		if( ids != null )
		{
			// Several lookups with no inherited cursor on a query result go through locateRowByKey
			// in one call. Otherwise each Condition's lookup is intersected with the running
			// cursor, stopping once it is empty.
			if( ids.length > 1 && cursors[col] == null && target instanceof AbstractQueryResult )
				cursors[col] = ( (AbstractQueryResult) target ).locateRowByKey( state.values, ids );
			else
			{
				for( int i3 = 0 ; i3 < ids.length && ( cursors[col] == null || cursors[col].getRowCount() != 0 ) ; i3++ )
				{
					AbstractRowCursor prev = cursors[col];
					cursors[col] = target.lookupColumn( (Condition) state.values[ids[i3]] );
					if( prev != null )
						cursors[col] = joinRelations( prev, cursors[col] );
				}
			}
		}
		// The scan is skipped for the last table's own diagonal cell, because shouldEmitSingle
		// checks those conditions while emitting rows.
		if( state.secondaryMap[col][row] != null && ( col != row || col < state.secondaryMap.length - 1 ) )
		{
			AbstractRowCursor prev = cursors[col];
			// Row id type -5 collects ids into a bitmap cursor; any other type collects into a
			// list writer.
			if( target.getRowIdType() == -5 )
				cursors[col] = new BitmapCursor( new LongList( 1000L ), false, 0 );
			else
				cursors[col] = new ListRowWriter( new ObjectList( 1000 ), false, 0 );
			// Rewinds the table, or the inherited cursor, so the scan below starts from the first
			// candidate.
			closeCursor( target, prev );
			while( canAdvance( target, prev, 1 ) && cursors[col].getRowCount() < limit )
			{
				// Rows for which isExhausted is true are skipped unless the connection is
				// read-only; each matching row is copied from the table's current position.
				if( config.readOnly || !target.isExhausted() )
				{
					if( state.matchesAt( col, row, config.prefetchCount, config.charset ) )
						cursors[col].setFrom( target );
				}
			}
		}
	}

	/**
	 * Returns the lookup cursor for a single table. One bound condition uses its own lookup,
	 * several go through locateRowByKey, and null means the caller scans the whole table.
	 */
	private static AbstractRowCursor getSingleResult( AbstractQueryResult result, ConstraintState state ) throws SQLException
	{
		int[] ids = state.primaryMap[0][0];
		if( ids != null )
		{
			if( ids.length == 1 )
				return result.lookupColumn( (Condition) state.values[ids[0]] );
			else if( ids.length > 1 )
				return result.locateRowByKey( state.values, ids );
		}
		return null;
	}

	/**
	 * force bypasses the isExhausted test. Conditions are evaluated here only for the diagonal
	 * cell of the last table, which is the cell fillCell leaves unscanned.
	 */
	private static boolean shouldEmitPair( int row, int col, AbstractMetaDataSet[] tables, ConstraintState state, AbstractRowCursor value, boolean force, StorageConfig config ) throws SQLException
	{
		return ( force || !tables[col].isExhausted() ) && ( row != col || col < tables.length - 1 || state.matchesAt( row, col, config.prefetchCount, config.charset ) );
	}

	/**
	 * The same test for table i's own cell: only the last table evaluates its diagonal conditions
	 * here, while earlier tables rely on the cursor fillCell built.
	 */
	private static boolean shouldEmitSingle( int i, AbstractMetaDataSet[] tables, ConstraintState state, AbstractRowCursor value, boolean force, StorageConfig config ) throws SQLException
	{
		return ( force || !tables[i].isExhausted() ) && ( i < tables.length - 1 || state.matchesAt( i, i, config.prefetchCount, config.charset ) );
	}

	/**
	 * Expands the SELECT list of a query into a flat array. A {@code String[]}
	 * item with one name stands for the columns of that table (for a join
	 * table that is not outer, only the columns named like it); any other
	 * {@code String[]} item stands for the columns of all tables. Other items
	 * are kept, and the alias of a column reference is registered with its
	 * position.
	 */
	static Object[] expandSelectItems( ValueList items, RowState state ) throws SQLException
	{
		// Capacity assumes three columns per item; the list grows as needed.
		ObjectList result = new ObjectList( items.length() * 3 );
		for( int i = 0 ; i < items.length() ; i++ )
		{
			Object item = items.get3( i );
			if( item instanceof String[] )
			{
				// A single-name star needs the table to be declared already in state.sequence, and
				// its index there is used as the entry position.
				if( ( (String[]) item ).length == 1 )
				{
					String name = ( (String[]) item )[0];
					int index = state.sequence.indexOf( name );
					if( index < 0 )
						throw com.dorlafen.global.SqlErrors.createSqlException( new StringBuffer().append( "Can't call the table " ).append( name ).append( " before it is declared." ).toString(), 212992 );
					AbstractMetaDataSet table = state.entries[index];
					// From an inner join, only the columns whose name or label equals the
					// requested name, ignoring case, are taken.
					if( table instanceof JoinTable && !( (JoinTable) table ).outer )
					{
						for( int i1 = 0 ; i1 < table.getColumnCount() ; i1++ )
						{
							ColumnDescriptor column = table.getColumnAt( i1 );
							if( name.equalsIgnoreCase( column.getString() ) || name.equalsIgnoreCase( column.getColumnLabel() ) )
								result.add( column );
						}
					}
					else
					{
						for( int i1 = 0 ; i1 < table.getColumnCount() ; i1++ )
							result.add( table.getColumnAt( i1 ) );
					}
				}
				else
				{
					// Any other star form expands to every column of every entry, in entry order.
					for( int i1 = 0 ; i1 < state.entries.length ; i1++ )
					{
						for( int i2 = 0 ; i2 < state.entries[i1].getColumnCount() ; i2++ )
							result.add( state.entries[i1].getColumnAt( i2 ) );
					}
				}
			}
			else
			{
				if( item instanceof ColumnRef2 )
				{
					ColumnRef2 ref = (ColumnRef2) item;
					// The alias is stored with the item's index i in items, not its index in the
					// expanded result. Example: for items {*, a AS x} over 4 columns, x maps to 1
					// although it lands at index 4.
					if( ref.getAlias() != null )
						state.columnInfo.put( ref.getAlias(), i );
				}
				result.add( item );
			}
		}
		return result.toArray();
	}

	/**
	 * Returns the first of the first count sets that holds any of values[from..to), or null when
	 * none does.
	 */
	private static IntList findSetContaining( ValueList sets, int count, int[] values, int from, int to )
	{
		for( int i3 = 0 ; i3 < count ; i3++ )
		{
			IntList set = (IntList) sets.get3( i3 );
			for( int i4 = from ; i4 < to ; i4++ )
			{
				if( set.contains( values[i4] ) )
					return set;
			}
		}
		return null;
	}

	static void addToSet( IntList set, int value )
	{
		if( !set.contains( value ) )
			set.add( value );
	}

	/**
	 * Groups of table positions: a value already in some set is left alone; otherwise it starts a
	 * new singleton set.
	 */
	static void addToSets( ValueList sets, int value )
	{
		for( int i1 = 0 ; i1 < sets.length() ; i1++ )
		{
			if( ( (IntList) sets.get3( i1 ) ).contains( value ) )
				return;
		}
		IntList set = new IntList( 5 );
		sets.add( set );
		set.add( value );
	}

	/**
	 * Adds the positions values[from..to) to the first set that shares any of them, or to a new
	 * set, so positions used together end up in one group. Example: sets {0}, {2} and range {2, 3}
	 * give {0}, {2, 3}.
	 */
	static void addRangeToSets( ValueList sets, int[] values, int from, int to )
	{
		IntList set = findSetContaining( sets, sets.length(), values, from, to );
		if( set == null )
		{
			set = new IntList( to - from + 1 );
			sets.add( set );
		}
		for( int i2 = from ; i2 < to ; i2++ )
		{
			if( !set.contains( values[i2] ) )
				set.add( values[i2] );
		}
	}

	/**
	 * Unites overlapping groups and returns all positions, each group sorted and the groups in
	 * list order. Going backwards, a set that shares a value with an earlier set is folded into it
	 * and removed. Example: {0,1}, {2}, {1,3} fold {1,3} into the first set and return [0, 1, 3,
	 * 2].
	 */
	static int[] mergeSets( ValueList sets )
	{
		for( int i = sets.length() - 1 ; i > 0 ; i-- )
		{
			int[] values = ( (IntList) sets.get3( i ) ).toArray();
			IntList set = findSetContaining( sets, i, values, 0, values.length );
			if( set != null )
			{
				for( int i1 = 0 ; i1 < values.length ; i1++ )
				{
					if( !set.contains( values[i1] ) )
						set.add( values[i1] );
				}
				sets.removeIndex( i );
			}
		}
		IntList merged = new IntList();
		for( int i = 0 ; i < sets.length() ; i++ )
		{
			IntList set = (IntList) sets.get3( i );
			set.sortInPlace();
			merged.addAll( set );
		}
		return merged.toArray();
	}

	/**
	 * Returns the keys of map whose value is one of values, in the order map.keys() gives them.
	 */
	static int[] filterIndexes( IntIntHashMap map, int[] values )
	{
		IntList result = new IntList( map.getCount() );
		int[] keys = map.keys();
		for( int i = 0 ; i < keys.length ; i++ )
		{
			if( ArrayUtil.contains( values, map.get( keys[i] ) ) )
				result.add( keys[i] );
		}
		return result.toArray();
	}

	/**
	 * For each select item, finds the table positions it refers to, groups
	 * them into sets and maps the item's kept position to its first table;
	 * constant items and row id references are skipped. Stores the kept
	 * items, their last table positions and a flag array in the cache.
	 */
	static void buildSelectColumns( Object[] items, RowState state, RowCache cache, ValueList sets, IntIntHashMap map ) throws SQLException
	{
		ObjectList values = new ObjectList( items.length );
		IntList ranks = new IntList( items.length );
		for( int i = 0 ; i < items.length ; i++ )
		{
			int i1 = 0;
			int[] ids;
			// Only when items is state.values itself (identity) does a flagged item depend on
			// every table position.
			if( items == state.values && state.nullFlags != null && state.nullFlags[i] )
			{
				ids = new int[state.entries.length];
				for( int i2 = 0 ; i2 < ids.length ; i2++ )
					ids[i2] = i2;
			}
			else
			{
				// Otherwise the positions come from collectRefIndexes in mode 1, with the same
				// marker handling as planConditions.
				ids = ExpressionResolver.collectRefIndexes( items, i, state, 1 );
				if( ids[0] == -2147483546 )
					i1 = 1;
				if( ids[i1] == -2147483544 )
					ids[i1] = 0;
				else if( ids[i1] == -2147483543 )
				{
					int length = state.entries.length;
					if( length == 1 )
						ids[i1] = length - 1;
					else
						ids = new int[]{length - 2, length - 1};
				}
				// Constant items and row id references are not stored, so map keys and the cache
				// arrays count only kept items.
				if( ids[i1] == -2147483545 || ( items[i] instanceof ColumnRef2 && ( (ColumnRef2) items[i] ).getValue() instanceof RowIdColumn ) )
					continue;
			}
			addRangeToSets( sets, ids, i1, ids.length );
			// The key is the item's index among kept items, values.size() before adding, mapped to
			// its first table position; ranks holds the last position.
			map.put( values.size(), ids[i1] );
			values.add( items[i] );
			ranks.add( ids[ids.length - 1] );
		}
		cache.values = values.toArray();
		cache.ranks = ranks.toArray();
		// nullFlags starts all false, one entry per kept item.
		cache.nullFlags = new boolean[cache.values.length];
	}

	/**
	 * Like {@code buildSelectColumns}, but for the GROUP BY expressions; a
	 * constant expression is rejected.
	 */
	static void buildGroupByColumns( ObjectList groups, RowState state, RowCache cache, ValueList sets, IntIntHashMap map ) throws SQLException
	{
		// All three arrays are sized by the GROUP BY list, and no item is skipped, so index i
		// means the same item in each of them.
		cache.pendingValues = groups.toArray();
		cache.pendingFlags = new boolean[cache.pendingValues.length];
		cache.orders = new int[cache.pendingValues.length];
		for( int i = 0 ; i < cache.pendingValues.length ; i++ )
		{
			// Positions come from collectRefIndexes in mode 0 here.
			int[] ids = ExpressionResolver.collectRefIndexes( cache.pendingValues, i, state, 0 );
			int i1 = 0;
			if( ids[0] == -2147483546 )
				i1 = 1;
			if( ids[i1] == -2147483544 )
				ids[i1] = 0;
			else if( ids[i1] == -2147483543 )
			{
				int length = state.entries.length;
				if( length == 1 )
					ids[i1] = length - 1;
				else
					ids = new int[]{length - 2, length - 1};
			}
			// orders is written before the constant check; a constant item then aborts the whole
			// statement with 270337.
			cache.orders[i] = ids[ids.length - 1];
			if( ids[i1] == -2147483545 )
				throw com.dorlafen.global.SqlErrors.createSqlException( new StringBuffer().append( "Please don't use " ).append( cache.pendingValues[i] ).append( ", one constant value, as Group By condition." ).toString(), 270337 );
			addRangeToSets( sets, ids, i1, ids.length );
			map.put( i, ids[i1] );
		}
	}



    /**
     * Fills the ORDER BY arrays of cache (sortedValues, sortedFlags and positions), one slot per
     * item. Each item's table positions are grouped into records and props the same way the SELECT
     * and GROUP BY builders group theirs.
     */
    static final void prepareOrderBy(final ValueList args, final RowState rowState, final RowCache cache, final ValueList records, final IntIntHashMap props)
            throws SQLException {
        cache.sortedValues = new Object[args.length()];
        cache.sortedFlags = new boolean[cache.sortedValues.length];
        cache.positions = new int[cache.sortedValues.length];
        for (int i = 0; i < args.length(); ++i) {
            boolean asd;
            Object value = args.get3(i);
            // An item wrapped in an Object[] is unwrapped and its flag set; a bare item keeps
            // false.
            if (value instanceof Object[]) {
                value = ((Object[]) value)[0];
                asd = true;
            } else {
                asd = false;
            }
            // A column number refers to a select item.
            if (value instanceof Integer) {
                int column = (Integer) value;
                // Only numbers from 1 to the select list size are replaced; any other number stays
                // as the Integer itself. Example: 2 refers to the second select item.
                if (column >= 1 && column <= rowState.values.length) {
                    value = rowState.values[column - 1];
                }
            }
            cache.sortedValues[i] = value;
            cache.sortedFlags[i] = asd;

            // Parse the actual sort target; the large negative values are special markers.
            int[] actualRecordsNumber = ExpressionResolver.collectRefIndexes(cache.sortedValues, i, rowState, 1);
            int index = 0;
            if (actualRecordsNumber[0] == -2147483546) {
                index = 1;
            }
            if (actualRecordsNumber[index] == -2147483544) {
                actualRecordsNumber[index] = 0;
            } else if (actualRecordsNumber[index] == -2147483543) {
                // With 5 tables this marker becomes {3, 4}; with a single table it becomes 0.
                int length = rowState.entries.length;
                if (length == 1) {
                    actualRecordsNumber[index] = length - 1;
                } else {
                    actualRecordsNumber = new int[]{length - 2, length - 1};
                }
            }
            // positions holds the last table position the item uses.
            cache.positions[i] = actualRecordsNumber[actualRecordsNumber.length - 1];
            if (actualRecordsNumber[index] == -2147483545) {
                throw SqlErrors.createSqlException(new StringBuffer().append("Please don't use ").append(value)
                        .append(", one constant value, as Order By condition.").toString(), 270337);
            }
            addRangeToSets(records, actualRecordsNumber, index, actualRecordsNumber.length);
            // props maps the item's index to its first table position.
            props.put(i, actualRecordsNumber[index]);
        }
    }

    /**
     * Builds one row from the flagged columns of original, converted with the given settings. The
     * row is added to resultList only when every column is flagged, non-null and converts without
     * error. Example: three flagged non-null columns add a row; one unflagged or null column adds
     * nothing. Conversion errors are dropped.
     */
    private static void resolveColumns(final ValueList resultList, Object[] original, boolean[] asChars,
                                       int targetEncoding, String targetEncoding1) {
        Object[] array = new Object[original.length];
        int count = 0;
        for (int i = 0; i < original.length; i++) {
            if (asChars[i]) {
                try {
                    array[i] = ExpressionOps.convertValue(original[i], targetEncoding, targetEncoding1);
                    if (original[i] != null)
                        ++count;
                } catch (SQLException ignore) {
                }
            }
        }
        if (count == original.length) {
            resultList.add(array);
        }
    }

    /**
     * Rewinds rather than closes. Without a row cursor the table goes before its first row; with
     * one, the cursor is rewound, and cursor tables and joins are rewound as well.
     */
    protected static final void closeCursor(final AbstractMetaDataSet cursor, AbstractRowCursor binaryCursor) throws SQLException {
        if (binaryCursor == null) {
            cursor.beforeFirst();
        } else {
            if (cursor instanceof AbstractCursorTable || cursor instanceof JoinTable) {
                cursor.beforeFirst();
            }

            binaryCursor.beforeFirst();
        }
    }

    /**
     * Mirror of closeCursor for backward walks: it positions after the last row instead.
     */
    protected static final void closeCursorStep(final AbstractMetaDataSet cursor, AbstractRowCursor binaryCursor) throws SQLException {
        if (binaryCursor == null) {
            cursor.afterLast();
        } else {
            if (cursor instanceof AbstractCursorTable || cursor instanceof JoinTable) {
                cursor.afterLast();
            }

            binaryCursor.afterLast();
        }
    }


    protected static final void closeSource(com.valsalia.paradox.Cursor cursor) throws SQLException {
        cursor.beforeFirst();
    }

    protected static final void releaseSource(com.valsalia.paradox.Cursor cursor) throws SQLException {
        cursor.afterLast();
    }


    /**
     * Moves one step in direction. Without a row cursor the table moves itself; with one, the
     * cursor moves and applyFilter positions the table on the row it names, and both must succeed.
     */
    protected static boolean canAdvance(AbstractMetaDataSet cursor, AbstractRowCursor source, int direction) throws SQLException {
        if (source == null) {
            return cursor.move(direction);
        } else {
            return source.relative(direction) && cursor.applyFilter(source);
        }
    }

    /**
     * Skips |stepSize| matching row combinations, backwards when stepSize is negative, using the
     * same level-by-level walk as fetchBatch. The walk resumes from instruction.rowCount and
     * stores the level reached there, so a later fetch continues from the same place. Level 0
     * running out ends the skip early.
     */
    protected static final void fetchRows(final int stepSize, final AbstractMetaDataSet[] filteredCursorMatrix, final Object[] shortRow, final QueryState reader,
                                          final StatementState instruction, final int MaxQueryColumnSize, StorageConfig config) throws SQLException {

        int rowCount = instruction.rowCount;
        int direction = 1;
        int needStepSizes = stepSize;

        if (needStepSizes < 0) {
            direction = -direction;
            needStepSizes = -needStepSizes;
        }

        while (needStepSizes > 0) {
            // Only the current level's cursor is advanced; deeper levels were refilled when this
            // level was entered.
            if (canAdvance(filteredCursorMatrix[rowCount], instruction.blocks[rowCount][rowCount], direction)) {
                if (shouldEmitSingle(rowCount, filteredCursorMatrix, instruction.cursor, instruction.blocks[rowCount][rowCount], config.reserved, config)) {
                    if (instruction.indexes[rowCount] != null) {
                        for (int j = 0; j < instruction.indexes[rowCount].length; j++) {
                            final int queryColumnIndex = instruction.indexes[rowCount][j];
                            // The columns owned by this level are computed now, while its table is
                            // positioned, unless nullMask excludes them.
                            if (instruction.nullMask == null || !instruction.nullMask[queryColumnIndex]) {
                                instruction.sharedValues[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex], config.prefetchCount, config.charset);
                            }
                        }
                    }
                    // A complete combination counts only when the remaining WHERE conditions in
                    // columnValues hold.
                    if (rowCount == filteredCursorMatrix.length - 1) {
                        if (checkConditions(instruction.columnValues, config)) {
                            needStepSizes--;
                        }
                    } else {
                        // Entering the next level refills its cursors for the rows just chosen and
                        // rewinds it to the end that matches the direction.
                        final int MaxQueryColumnIndex = ++rowCount;
                        fillFromRow(instruction.blocks, MaxQueryColumnIndex, instruction.cursor, filteredCursorMatrix, reader, 1003, MaxQueryColumnSize, config);
                        if (direction > 0) {
                            closeCursor(filteredCursorMatrix[MaxQueryColumnIndex], instruction.blocks[MaxQueryColumnIndex][MaxQueryColumnIndex]);
                        } else {
                            closeCursorStep(filteredCursorMatrix[MaxQueryColumnIndex], instruction.blocks[MaxQueryColumnIndex][MaxQueryColumnIndex]);
                        }
                    }
                }
            } else {
                // An exhausted level returns to the one above; with nothing above, the skip ends.
                if (rowCount == 0) {
                    break;
                }
                rowCount--;
            }
            reader.checkState();
        }
        instruction.rowCount = rowCount;

    }

    /**
     * For a sorted cursor the value goes to its ExternalSorter through deleteRow. For a plain walk
     * it goes to the first table's cursor through setFetchDirection, when that cursor exists.
     */
    protected static final void setMaxRows(final RowBuffer instruction, final int maxRows) throws SQLException {
        if (instruction instanceof ResultCursor2) {
            final ResultCursor2 cursor2 = (ResultCursor2) instruction;
            if (cursor2.resultCache instanceof ExternalSorter) {
                cursor2.resultCache.deleteRow(maxRows);
            }
        } else {
            final StatementState instruction2 = (StatementState) instruction;
            if (instruction2.blocks != null && instruction2.blocks[0][0] != null) {
                instruction2.blocks[0][0].setFetchDirection(maxRows);
            }
        }
    }


    /**
     * Writes one field to the sorted result as NumericBytes bytes, or updates the first table's
     * cursor in place; with no such target nothing happens.
     */
    protected static final void setParameterValue(final RowBuffer records, final int fieldNumber, final Object object) throws SQLException {
        if (records instanceof ResultCursor2) {
            final ResultCursor2 cursor2 = (ResultCursor2) records;
            if (cursor2.resultCache instanceof ExternalSorter) {
                cursor2.resultCache.writeField(fieldNumber, NumericBytes.objectToBytes(object));
            }
        } else {
            final StatementState statementState = (StatementState) records;
            if (statementState.blocks != null && statementState.blocks[0][0] != null) {
                statementState.blocks[0][0].updateAt(fieldNumber, object);
            }
        }
    }


    /**
     * Sets a key on the sorted result, or on the first table's cursor when one exists.
     */
    protected static final void setColumnValue(final RowBuffer records, final Object object, final int fieldNumber) throws SQLException {
        if (records instanceof ResultCursor2) {
            ((ResultCursor2) records).resultCache.setKeyAt(NumericBytes.objectToBytes(object), fieldNumber);
        } else {
            final StatementState statementState = (StatementState) records;
            if (statementState.blocks != null && statementState.blocks[0][0] != null) {
                statementState.blocks[0][0].setKeyObject(object);
            }
        }
    }


    /**
     * Skips |stepSize| rows of the sorted result, backwards for a negative step, counting only
     * rows for which the conditions in queries hold; it stops early when the result runs out.
     */
    protected static final void fetchRowsStep(final int stepSize, final AbstractMetaDataSet[] filteredCursorMatrix, int[] sizes,
                                              final ExternalSorter annotations, final Object[] queries,
                                              StorageConfig config) throws SQLException {
        int direction = 1;
        int needStepSizes = stepSize;
        if (needStepSizes < 0) {
            direction = -direction;
            needStepSizes = -needStepSizes;
        }

        while (needStepSizes > 0 && annotations.move(direction)) {
            if (checkConditions(queries, config)) {
                needStepSizes--;
            }
        }
    }


    /**
     * Estimates the rows a query yields. When state.rows is set the estimate is 1. With withFilter
     * and conditions, the join is actually walked and its matches counted, with every table
     * rewound before and after. A statement without tables gives the longest array among its
     * columns, or 1. Otherwise cursor sizes or table limits are multiplied. A sorted cursor
     * reports its stored row count.
     */
    protected static final int estimateRowCount(final boolean withFilter,
                                                final AbstractMetaDataSet[] filteredCursorMatrix, final Object[] shortRow, final QueryState reader,
                                                final RowBuffer materializedRows, StorageConfig config) throws SQLException {
        if (materializedRows instanceof StatementState) {
            final StatementState state = (StatementState) materializedRows;
            int size;
            if (state.rows != null) {
                size = 1;
            } else if (withFilter && state.cursor.values != null) {
                if (filteredCursorMatrix.length != 0) {
                    size = 0;
                    int rowCount = 0;
                    // The walk counts at most columnCount matches, so that field caps the
                    // estimate.
                    int maxQueryColumnSize = materializedRows.columnCount;
                    for (int linePos = 0; linePos < filteredCursorMatrix.length; ++linePos) {
                        closeCursor(filteredCursorMatrix[linePos], state.blocks[linePos][linePos]);
                    }
                    while (size < maxQueryColumnSize) {
                        if (canAdvance(filteredCursorMatrix[rowCount], state.blocks[rowCount][rowCount], 1)) {
                            if (shouldEmitSingle(rowCount, filteredCursorMatrix, state.cursor, state.blocks[rowCount][rowCount], config.reserved, config)) {
                                if (rowCount == filteredCursorMatrix.length - 1) {
                                    size++;
                                } else {
                                    ++rowCount;
                                    fillFromRow(state.blocks, rowCount, state.cursor, filteredCursorMatrix, reader, 1003, maxQueryColumnSize, config);
                                    closeCursor(filteredCursorMatrix[rowCount], state.blocks[rowCount][rowCount]);
                                }
                            }
                        } else {
                            if (rowCount == 0) {
                                break;
                            }
                            rowCount--;
                        }
                        reader.checkState();
                    }

                    for (int linePos = 0; linePos < filteredCursorMatrix.length; ++linePos) {
                        closeCursor(filteredCursorMatrix[linePos], state.blocks[linePos][linePos]);
                    }
                } else {
                    size = 1;
                    int linePos = 0;
                    if (state.indexes[linePos] != null) {
                        for (int j = 0; j < state.indexes[linePos].length; j++) {
                            final int queryColumnIndex = state.indexes[linePos][j];
                            if (state.nullMask == null || !state.nullMask[queryColumnIndex]) {
                                state.sharedValues[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex],
                                        config.prefetchCount, config.charset);
                                if (state.sharedValues[queryColumnIndex] instanceof Object[] &&
                                        size < ((Object[]) state.sharedValues[queryColumnIndex]).length) {
                                    size = ((Object[]) state.sharedValues[queryColumnIndex]).length;
                                }
                            }
                        }
                    }
                }
            } else {
                size = 1;
                for (int i = 0; i < filteredCursorMatrix.length; i++) {
                    // Only the first level has a cursor built before fetching, so the later levels
                    // use getLimit.
                    if (i <= 0 && state.blocks[i][i] != null) {
                        size = (int) (size * state.blocks[i][i].getRowCount());
                    } else {
                        size = (int) (size * filteredCursorMatrix[i].getLimit(withFilter));
                    }
                }
            }
            // Overflow made the product negative; clearing the sign bit and setting bit 0x10000000
            // keeps it positive and large. Example: -2147483648 becomes 268435456.
            if (size < 0) {
                size = size & 0x7fffffff | 0x10000000;
            }
            return size;
        }
        return (int) ((ResultCursor2) materializedRows).resultCache.getRowCount();
    }


    // Fetches rows of a join into resultList until recordCount rows are collected.
    protected static void fetchBatch(
            final AbstractMetaDataSet[] filteredCursorMatrix,
            final Object[] shortRow, final ValueList resultList,
            final QueryState queryState,
            final StatementState statementState, int recordCount,
            boolean obtain,
            StorageConfig config
    ) throws SQLException {

        // The walk resumes from the level saved by the previous call.
        int linePos = statementState.rowCount;
        // With accumulators in rows, at most one row is added below, so a target of 2 keeps the
        // loop running until every combination has been fed.
        if (recordCount <= 1 && statementState.rows != null) {
            recordCount = 2;
        }

        // A statement with tables walks them; the code after this block handles a statement with
        // no tables, which yields one row.
        if (filteredCursorMatrix.length != 0) {
            while (resultList.length() < recordCount) {
                if (canAdvance(filteredCursorMatrix[linePos], statementState.blocks[linePos][linePos], 1)) {
                    if (shouldEmitSingle(linePos, filteredCursorMatrix, statementState.cursor,
                            statementState.blocks[linePos][linePos],
                            config.reserved, config)) {
                        if (statementState.indexes[linePos] != null) {
                            for (int j = 0; j < statementState.indexes[linePos].length; j++) {
                                final int queryColumnIndex = statementState.indexes[linePos][j];
                                if (statementState.nullMask == null ||
                                        !statementState.nullMask[queryColumnIndex]) {
                                    statementState.sharedValues[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex],
                                            config.prefetchCount, config.charset);
                                }
                            }
                        }

                        if (linePos == filteredCursorMatrix.length - 1) {
                            // With accumulators, each match only feeds them, and the first match's
                            // values are kept as the single output row.
                            if (statementState.rows != null) {
                                for (int i = 0; i < statementState.rows.length; i++) {
                                    (statementState.rows[i]).feed(config.prefetchCount, config.charset);
                                }
                                if (resultList.length() == 0) {
                                    resultList.add(ArrayUtil.copyOf(statementState.sharedValues));
                                }
                            } else if (checkConditions(statementState.columnValues, config)) {
                                // The extra slot, present when the buffer is one longer than the
                                // select list, keeps the last table's snapshot and isExhausted
                                // flag. The CONNECT BY pass in buildQuery repositions the root
                                // table from it.
                                if (statementState.sharedValues.length > shortRow.length) {
                                    statementState.sharedValues[shortRow.length] = new FlaggedValue(filteredCursorMatrix[linePos].getSnapshot(),
                                            filteredCursorMatrix[linePos].isExhausted());
                                }
                                // Each output row is a copy, since sharedValues is overwritten by
                                // the next match.
                                resultList.add(ArrayUtil.copyOf(statementState.sharedValues));
                            }
                        } else {
                            // Move to next row.
                            linePos++;
                            fillFromRow(statementState.blocks, linePos, statementState.cursor, filteredCursorMatrix, queryState,
                                    1003, recordCount, config);
                            closeCursor(filteredCursorMatrix[linePos], statementState.blocks[linePos][linePos]);
                        }
                    }
                } else {
                    // Backing out of level 0 means the whole join has been walked.
                    if (linePos == 0)
                        break;
                    linePos--;
                }
                queryState.checkState();
            }


            // After an accumulating scan with no row collected, a caller that asks for one gets a
            // row built from the flagged columns. Otherwise applyNewColumns refreshes those
            // columns in the kept row, or drops the row when the conditions fail.
            if (statementState.rows != null && statementState.nullMask != null) {
                if (resultList.length() == 0) {
                    if (obtain) {
                        resolveColumns(resultList, shortRow, statementState.nullMask,
                                config.prefetchCount, config.charset);
                    }
                } else {
                    applyNewColumns(resultList, shortRow, statementState, config);
                }

            }
            // The level is saved so the next batch continues the walk.
            statementState.rowCount = linePos;
            return;
        }

        // With no tables, a single row is evaluated, and the longest array value among its columns
        // decides how many expanded rows follow.
        int ASTERISK_SIZE = 0;
        if (statementState.indexes[linePos] != null) {
            for (int j = 0; j < statementState.indexes[linePos].length; j++) {
                final int queryColumnIndex = statementState.indexes[linePos][j];
                if (statementState.nullMask == null || !statementState.nullMask[queryColumnIndex]) {
                    statementState.sharedValues[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex],
                            config.prefetchCount, config.charset);
                    if (statementState.sharedValues[queryColumnIndex] instanceof Object[] &&
                            ASTERISK_SIZE < ((Object[]) statementState.sharedValues[queryColumnIndex]).length) {
                        ASTERISK_SIZE = ((Object[]) statementState.sharedValues[queryColumnIndex]).length;
                    }
                }
            }
        }

        if (statementState.rows != null) {
            for (int i = 0; i < statementState.rows.length; i++) {
                (statementState.rows[i]).feed(config.prefetchCount, config.charset);
            }
            if (resultList.length() == 0) {
                resultList.add(ArrayUtil.copyOf(statementState.sharedValues));
            }
        } else if (checkConditions(statementState.columnValues, config)) {
            if (statementState.sharedValues.length > shortRow.length) {
                statementState.sharedValues[shortRow.length] = new FlaggedValue(filteredCursorMatrix[linePos].getSnapshot(),
                        filteredCursorMatrix[linePos].isExhausted());
            }
            resultList.add(ArrayUtil.copyOf(statementState.sharedValues));
        }

        if (statementState.rows != null && statementState.nullMask != null) {
            if (resultList.length() == 0) {
                if (obtain) {
                    resolveColumns(resultList, shortRow, statementState.nullMask,
                            config.prefetchCount, config.charset);
                }
            } else {
                applyNewColumns(resultList, shortRow, statementState, config);
            }
            // The accumulators are reset after this one-shot row.
            for (int i = 0; i < statementState.rows.length; i++) {
                statementState.rows[i].reset();
            }
        }

        // Expand array column values into one row per element.
        if (ASTERISK_SIZE > 0) {
            // The expansion reads the last row added, copies it once per element and replaces each
            // array column with its i-th element, or null past its end. Example: a = {1,2,3} and b
            // = {9} give rows (1,9), (2,null) and (3,null).
            Object[] actualRow = (Object[]) resultList.getOrNull(resultList.length() - 1);
            for (int i = 0; i < ASTERISK_SIZE; i++) {
                Object[] queryRow = ArrayUtil.copyOf(actualRow);
                for (int j = 0; j < statementState.indexes[linePos].length; j++) {
                    int actualColumnIndex = statementState.indexes[linePos][j];
                    if (actualRow[actualColumnIndex] instanceof Object[]
                            && (statementState.nullMask == null || !statementState.nullMask[actualColumnIndex])) {
                        Object[] actualColumnValues = (Object[]) actualRow[actualColumnIndex];
                        if (actualColumnValues.length > i) {
                            queryRow[actualColumnIndex] = actualColumnValues[i];
                        } else {
                            queryRow[actualColumnIndex] = null;
                        }
                    }
                }
                resultList.add(queryRow);
            }
        }
    }


    /**
     * Create the records that a connect-by targets at.
     *
     * @param level               recursion level
     * @param defaultColumnValues values with null to fill in
     */
    private static void connectByRecurse(final ValueCell pattern, final ObjectHashMap cache, final int level,
                                         final Object key, final AbstractMetaDataSet table,
                                         final Object[] defaultColumnValues, final ValueList list, final QueryState reader,
                                         final int rowLimit, StorageConfig config
    ) throws SQLException {
        // The level column shows the depth of the rows emitted by this call.
        if (pattern.levelColumn != null)
            pattern.levelColumn.setValue(com.dorlafen.global.ValueConverter.integerObject(level));
        // One slot more than the columns holds the row's FlaggedValue snapshot.
        Object[] resultRecord = new Object[defaultColumnValues.length + 1];
        // Without a lookup expression, the whole table is scanned and each row's pattern.column is
        // compared with key by operator 1036.
        if (pattern.expression == null) {
            table.beforeFirst();
            while (list.length() < rowLimit && table.move(1L)) {
                if ((config.reserved || !table.isExhausted()) && ExpressionOps.applyOperator(1036,
                        ExpressionOps.convertValue(pattern.column, config.prefetchCount, config.charset),
                        key, config.prefetchCount, config.charset) == Boolean.TRUE) {

                    for (int i = 0; i < defaultColumnValues.length; i++)
                        resultRecord[i] = ExpressionOps.convertValue(defaultColumnValues[i], config.prefetchCount, config.charset);

                    Object recId = table.getSnapshot();
                    // cache holds snapshots already emitted. Meeting one again is an error unless
                    // pattern.ascending is set, in which case the row is skipped.
                    if (cache.containsKey(recId)) {
                        if (!pattern.ascending)
                            throw SqlErrors.createSqlException("CONNECT BY loop in user data", 5174);
                    } else {
                        resultRecord[defaultColumnValues.length] = new FlaggedValue(recId, table.isExhausted());
                        list.add(resultRecord);
                        // A fresh array is needed because list keeps a reference to the one just
                        // added.
                        resultRecord = new Object[defaultColumnValues.length + 1];
                        // Recursive
                        cache.add(recId);
                        // The recursive call rewinds this same table with beforeFirst, so the
                        // position is saved here and restored after it returns.
                        Object position = table.getSnapshot();
                        // The child key is pattern.distinct evaluated on the current row, and the
                        // child looks one level deeper for rows whose column equals it.
                        connectByRecurse(pattern, cache, level + 1, ExpressionOps.convertValue(pattern.distinct, config.prefetchCount, config.charset),
                                table, defaultColumnValues, list, reader, rowLimit, config);
                        table.acceptValue(position);
                        // The child changed the level column, so it is set back before the next
                        // sibling is emitted.
                        if (pattern.levelColumn != null)
                            pattern.levelColumn.setValue(com.dorlafen.global.ValueConverter.integerObject(level));
                    }
                }
                reader.checkState();
            }
        } else {
            // With an expression, its right operand is set to key and the table's lookup cursor
            // yields the candidates. applyFilter repositions the table from m on every step, so
            // this branch restores no snapshot after a child call.
            pattern.expression.right = key;
            final AbstractRowCursor m = table.lookupColumn(pattern.expression);
            closeCursor(table, m);
            // rowLimit counts every row in list, including rows from earlier roots, so deep trees
            // stop at the overall limit.
            while (list.length() < rowLimit && m.relative(1L) && table.applyFilter(m)) {
                if (config.reserved || !table.isExhausted()) {
                    for (int i = 0; i < defaultColumnValues.length; i++)
                        resultRecord[i] = ExpressionOps.convertValue(defaultColumnValues[i], config.prefetchCount, config.charset);
                    Object recId = table.getSnapshot();
                    if (cache.containsKey(recId)) {
                        if (!pattern.ascending)
                            throw SqlErrors.createSqlException("CONNECT BY loop in user data", 5174);
                    } else {
                        resultRecord[defaultColumnValues.length] = new FlaggedValue(recId, table.isExhausted());
                        list.add(resultRecord);
                        resultRecord = new Object[defaultColumnValues.length + 1];
                        // Recursive
                        cache.add(recId);
                        connectByRecurse(pattern, cache, level + 1, ExpressionOps.convertValue(pattern.distinct, config.prefetchCount, config.charset),
                                table, defaultColumnValues, list, reader, rowLimit, config);
                        if (pattern.levelColumn != null)
                            pattern.levelColumn.setValue(com.dorlafen.global.ValueConverter.integerObject(level));
                    }
                }
                reader.checkState();
            }
        }
    }

    /**
     * Filter processing : conditions in WHERE must be true.
     */
    private static final boolean checkConditions(Object[] records,
                                                 StorageConfig config) throws SQLException {
        // A null array means no conditions; each entry is evaluated as a boolean, and the first
        // false ends the check.
        if (records != null)
            for (int i = 0; i < records.length; i++)
                if (!ExpressionOps.asBoolean(records[i], config.prefetchCount, config.charset))
                    return false;
        return true;
    }

    /**
     * Used after an accumulating scan: if the conditions hold, the masked columns of the last row
     * are recomputed from rows; otherwise that row is removed.
     */
    private static final void applyNewColumns(final ValueList records, Object[] rows,
                                              StatementState materialized, StorageConfig config) throws SQLException {
        if (checkConditions(materialized.columnValues, config)) {
            Object[] resultArray = (Object[]) records.get3(records.length() - 1);
            for (int x = 0; x < materialized.nullMask.length; x++) {
                if (materialized.nullMask[x]) {
                    resultArray[x] = ExpressionOps.convertValue(rows[x], config.prefetchCount, config.charset);
                }
            }
        } else {
            records.removeIndex(records.length() - 1);
        }
    }


    /**
     * Reads rows from a sorted cursor's stored result until recordCount rows are collected. Each
     * stored row repositions the selected tables by their saved row ids, the select values are
     * recomputed, and the row is kept when columnValues holds. An empty result with obtain set and
     * a nullMask yields the flagged-column row built by resolveColumns.
     */
    protected static void fetchSimple(AbstractMetaDataSet[] filteredCursorMatrix, Object[] shortRow, ValueList records, QueryState reader, ResultCursor2 materialized,
                                      int recordCount, boolean obtain, StorageConfig config) throws SQLException {
        while (records.length() < recordCount && materialized.resultCache.move(1L)) {
            // With nullMap2, the stored row is loaded through fetchRow when hasKeys is set, or
            // through fetchCurrentRow otherwise.
            if (materialized.nullMap2 != null) {
                if (materialized.hasKeys) {
                    materialized.resultCache.fetchRow(null, 0, config.prefetchCount);
                } else {
                    materialized.resultCache.fetchCurrentRow(null, 0, config.prefetchCount);
                }
            }

            for (int i = 0; i < materialized.selectedColumns.length; i++) {
                // Column i of the stored row holds the row id for table selectedColumns[i].
                filteredCursorMatrix[materialized.selectedColumns[i]].acceptValue(materialized.resultCache.readBytes(i));
            }
            for (int i = 0; i < shortRow.length; i++) {
                materialized.sharedValues[i] = ExpressionOps.convertValue(shortRow[i],
                        config.prefetchCount, config.charset);
            }

            if (checkConditions(materialized.columnValues, config)) {
                if (materialized.sharedValues.length > shortRow.length) {
                    materialized.sharedValues[shortRow.length] = new FlaggedValue(filteredCursorMatrix[materialized.selectedColumns[0]].getSnapshot(),
                            filteredCursorMatrix[materialized.selectedColumns[0]].isExhausted());
                }
                // With nullMap2 and no keys, once one row is held the next one is placed in front
                // of it.
                if (materialized.nullMap2 != null && !materialized.hasKeys && records.length() == 1) {
                    records.insert(0, ArrayUtil.copyOf(materialized.sharedValues));
                } else {
                    if (materialized.nullMap2 != null
                            && materialized.nullMap2.nullBitmap != null) {
                        // A non-Number result counts as 0 and clears nothing. Each masks entry
                        // is {column, bit}, so value 5 with pairs {2,1}, {4,2}, {7,4} clears
                        // columns 2 and 7.
                        int value = 0;
                        Object object = materialized.nullMap2.nullBitmap.getValue(config.prefetchCount, config.charset);
                        if (object instanceof Number) {
                            value = ((Number) object).intValue();
                        }
                        // Clear the columns whose mask bit is set.
                        if (value != 0) {
                            final int[][] sources = materialized.nullMap2.masks;
                            for (int j = 0; j < sources.length; j++) {
                                if ((value & sources[j][1]) != 0) {
                                    materialized.sharedValues[sources[j][0]] = null;
                                }
                            }
                        }
                    }
                    records.add(ArrayUtil.copyOf(materialized.sharedValues));
                }

            }
            reader.checkState();
        }
        if (records.length() == 0 && obtain && materialized.nullMask != null) {
            resolveColumns(records, shortRow, materialized.nullMask, config.prefetchCount, config.charset);
        }
    }

    /**
     * Flushes the cursor's previous sorted result and builds a new one with an empty cursor
     * matrix, so no narrowing from an earlier walk is reused.
     */
    protected static void rebuildCursor(ResultCursor2 cursor, ConstraintState constraintState, AbstractMetaDataSet[] filteredCursorMatrix, RowCache cache, RecordLayout layout, QueryState reader, int maxQueryColumnSize, StorageConfig config) throws SQLException {
        AbstractRowCursor[][] blocks = new AbstractRowCursor[filteredCursorMatrix.length][filteredCursorMatrix.length];
        if (cursor.resultCache != null) {
            cursor.resultCache.flush();
        }
        cursor.resultCache = buildResult(filteredCursorMatrix, constraintState, blocks, cache, layout, reader, maxQueryColumnSize, config);
    }





    /**
     * Writes a stage of sorter kind 1091 that holds each row's table row ids plus the SELECT
     * values stored by buildSelectColumns. With src null the join is walked directly. Otherwise
     * each row of the previous stage src is replayed: its tables are repositioned from the saved
     * row ids and all values recomputed. The result is finished and then cut to limit rows.
     */
    private static com.valsalia.value.ExternalSorter buildJoinResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                                 AbstractRowCursor[][] cursors, RowCache mode,
                                                                 com.valsalia.value.RecordLayout usi, com.valsalia.value.ExternalSorter src,
                                                                 com.valsalia.concurrent.QueryState state,
                                                                 int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        // Each table contributes its row id size to the record, in walk order.
        int[] sizes = new int[mode.indexes.length];
        int recordSize = 0;
        for (int len = 0; len < mode.indexes.length; len++) {
            sizes[len] = headers[mode.indexes[len]].getRowIdSize();
            recordSize += sizes[len];
        }
        RowBuffer2 buffer = new RowBuffer2(mode.indexes, mode.values,
                mode.nullFlags, mode.ranks, mode.pendingPositions, recordSize, usi, null, false, cfg.prefetchCount);
        com.valsalia.value.ExternalSorter dest = new com.valsalia.value.ExternalSorter(
                1091,
                buffer.buffer.length, buffer.size, buffer.truncated, buffer.offsets,
                buffer.lengths, buffer.trailerSize, sizes,
                usi, state, cfg, cfg.charset != null ? cfg.charset : "ISO8859_1");
        if (src == null) {
            // Enumerate the row combinations level by level, backtracking when a level is exhausted
            int level = 0;
            fillColumnRange(cursors, level, cs, headers, state, mode.indexes, limit, cfg);
            int index = mode.indexes[level];
            closeCursor(headers[index], cursors[index][index]);
            do {
                if (canAdvance(headers[index], cursors[index][index], 1)) {
                    if (shouldEmitSingle(index, headers, cs, cursors[index][index], cfg.reserved, cfg)) {
                        // indexGroups[level] lists the values that can be computed once this
                        // level's table is positioned; they are written now and stay in the buffer
                        // while deeper levels change.
                        int[] ns = buffer.indexGroups[level];
                        if (ns != null) {
                            for (int j = 0; j < ns.length; j++) {
                                int ss = ns[j];
                                Object v = buffer.values[buffer.columnMap[ss]];
                                v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                                dest.writeValue(buffer.truncated[ss], buffer.types[buffer.columnMap[ss]], buffer.nullable[ss],
                                        v, buffer.buffer, buffer.offsets[ss], buffer.lengths[ss], (byte) 0);
                            }
                        }
                        // The table writes its current row id into slot level of the record.
                        headers[index].writeBytes(dest, buffer.buffer, level);
                        if (level == mode.indexes.length - 1) {
                            if (usi != null) {
                                // The RecordLayout writes its trailer right after the record's
                                // data.
                                usi.writeTo(buffer.buffer, buffer.size + buffer.trailerSize, cfg);
                            }
                            dest.appendRow(buffer.buffer, cfg.prefetchCount);
                        } else {
                            level++;
                            fillColumnRange(cursors, level, cs, headers, state,
                                    mode.indexes, limit, cfg);
                            index = mode.indexes[level];
                            closeCursor(headers[index], cursors[index][index]);
                        }
                    }
                } else {
                    if (level == 0) {
                        break;
                    } else {
                        level--;
                        index = mode.indexes[level];
                    }
                }
            } while (true);
        } else {
            src.beforeFirst();
            while (src.move(1L)) {
                src.fetchRow(buffer.buffer, buffer.size + buffer.trailerSize, cfg.prefetchCount);
                for (int j = 0; j < mode.indexes.length; j++) {
                    int index = mode.indexes[j];
                    // Slot j of the stored record is the row id for table indexes[j];
                    // repositioning comes first so the values below read the right rows.
                    headers[index].acceptValue(src.readBytes(j));
                    headers[index].writeBytes(dest, buffer.buffer, j);
                }
                for (int j = 0; j < buffer.columnMap.length; j++) {
                    Object v = buffer.values[buffer.columnMap[j]];
                    v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                    dest.writeValue(buffer.truncated[j], buffer.types[buffer.columnMap[j]], buffer.nullable[j],
                            v, buffer.buffer, buffer.offsets[j], buffer.lengths[j], (byte) 0);
                }
                if (usi != null) {
                    usi.writeTo(buffer.buffer, buffer.size + buffer.trailerSize, cfg);
                }
                dest.appendRow(buffer.buffer, cfg.prefetchCount);
            }
        }
        // finish comes before truncate, so the limit applies to the finished result.
        dest.finish(cfg.prefetchCount);
        dest.truncate(limit);
        return dest;
    }

    /**
     * Builds the stage driven by the GROUP BY arrays that buildGroupByColumns fills
     * (pendingValues, pendingFlags, orders). The sorter kind is 1092 with a RecordLayout and 1091
     * without one.
     */
    private static com.valsalia.value.ExternalSorter buildFilteredResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                                     AbstractRowCursor[][] cursors, RowCache mode,
                                                                     com.valsalia.value.RecordLayout usi, com.valsalia.concurrent.QueryState state,
                                                                     int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        int[] sizes = new int[mode.indexes.length];
        int recordSize = 0;
        for (int len = 0; len < mode.indexes.length; len++) {
            sizes[len] = headers[mode.indexes[len]].getRowIdSize();
            recordSize += sizes[len];
        }
        RowBuffer2 buffer = new RowBuffer2(mode.indexes, mode.pendingValues,
                mode.pendingFlags, mode.orders, mode.sortedPositions, recordSize, usi, mode.cachedResult, mode.sortedValues == null, cfg.prefetchCount);
        com.valsalia.value.ExternalSorter dest = new com.valsalia.value.ExternalSorter(
                usi == null ? 1091 : 1092,
                buffer.buffer.length, buffer.size, buffer.truncated, buffer.offsets,
                buffer.lengths, buffer.trailerSize, sizes,
                usi, state, cfg, cfg.charset != null ? cfg.charset : "ISO8859_1");
        int[] indexes = mode.indexes;
        int level = 0;
        // The walk passes Integer.MAX_VALUE to the cursor fills, so every row reaches this stage;
        // limit is applied only after finish.
        fillColumnRange(cursors, level, cs, headers, state, indexes, Integer.MAX_VALUE, cfg);
        int index = indexes[level];
        closeCursor(headers[index], cursors[index][index]);
        outer:
        do {
            if (canAdvance(headers[index], cursors[index][index], 1)) {
                if (shouldEmitSingle(index, headers, cs, cursors[index][index], cfg.reserved, cfg)) {
                    int[] ns = buffer.indexGroups[level];
                    if (ns != null) {
                        for (int j = 0; j < ns.length; j++) {
                            int ss = ns[j];
                            Object v = buffer.values[buffer.columnMap[ss]];
                            v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                            dest.writeValue(buffer.truncated[ss], buffer.types[buffer.columnMap[ss]], buffer.nullable[ss],
                                    v, buffer.buffer, buffer.offsets[ss], buffer.lengths[ss], (byte) 0);
                        }
                    }
                    headers[index].writeBytes(dest, buffer.buffer, level);
                    if (level == indexes.length - 1) {
                        if (usi != null) {
                            usi.writeTo(buffer.buffer, buffer.size + buffer.trailerSize, cfg);
                        }
                        dest.appendRow(buffer.buffer, cfg.prefetchCount);
                    } else {
                        level++;
                        fillColumnRange(cursors, level, cs, headers, state, indexes,
                                Integer.MAX_VALUE, cfg);
                        index = indexes[level];
                        closeCursor(headers[index], cursors[index][index]);
                    }
                }
            } else {
                if (level == 0) {
                    break outer;
                } else {
                    level--;
                    index = indexes[level];
                    state.checkState();
                }
            }
        } while (true);
        dest.finish(cfg.prefetchCount);
        dest.truncate(limit);
        // expandFlags then runs with cachedResult and a flag telling whether ORDER BY values are
        // absent.
        dest.expandFlags(mode.cachedResult, mode.sortedValues == null, buffer.buffer,
                cfg.prefetchCount);
        return dest;
    }

    /**
     * Builds the last stage from the ORDER BY arrays that prepareOrderBy fills, with slots as
     * extra positions, under sorter kind 1093; no RecordLayout trailer is written here.
     */
    private static com.valsalia.value.ExternalSorter buildSideResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                                 AbstractRowCursor[][] cursors, RowCache mode,
                                                                 com.valsalia.value.RecordLayout usi, com.valsalia.value.ExternalSorter src,
                                                                 com.valsalia.concurrent.QueryState state,
                                                                 int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        int[] sizes = new int[mode.indexes.length];
        int recordSize = 0;
        for (int len = 0; len < mode.indexes.length; len++) {
            sizes[len] = headers[mode.indexes[len]].getRowIdSize();
            recordSize += sizes[len];
        }
        RowBuffer2 buffer = new RowBuffer2(mode.indexes, mode.sortedValues,
                mode.sortedFlags, mode.positions, mode.slots, recordSize, usi, null, false, cfg.prefetchCount);
        com.valsalia.value.ExternalSorter dest = new com.valsalia.value.ExternalSorter(
                1093,
                buffer.buffer.length, buffer.size, buffer.truncated, buffer.offsets,
                buffer.lengths, buffer.trailerSize, sizes,
                usi, state, cfg, cfg.charset != null ? cfg.charset : "ISO8859_1");
        if (src == null) {
            int level = 0;
            fillColumnRange(cursors, level, cs, headers, state, mode.indexes, limit, cfg);
            int index = mode.indexes[level];
            closeCursor(headers[index], cursors[index][index]);
            do {
                if (canAdvance(headers[index], cursors[index][index], 1)) {
                    if (shouldEmitSingle(index, headers, cs, cursors[index][index], cfg.reserved, cfg)) {
                        int[] ns = buffer.indexGroups[level];
                        if (ns != null) {
                            for (int j = 0; j < ns.length; j++) {
                                int ss = ns[j];
                                Object v = buffer.values[buffer.columnMap[ss]];
                                v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                                dest.writeValue(buffer.truncated[ss], buffer.types[buffer.columnMap[ss]], buffer.nullable[ss],
                                        v, buffer.buffer, buffer.offsets[ss], buffer.lengths[ss], (byte) 0);
                            }
                        }
                        headers[index].writeBytes(dest, buffer.buffer, level);
                        if (level == mode.indexes.length - 1) {
                            dest.appendRow(buffer.buffer, cfg.prefetchCount);
                        } else {
                            level++;
                            fillColumnRange(cursors, level, cs, headers, state,
                                    mode.indexes, limit, cfg);
                            index = mode.indexes[level];
                            closeCursor(headers[index], cursors[index][index]);
                        }
                    }
                } else {
                    if (level == 0) {
                        break;
                    } else {
                        level--;
                        index = mode.indexes[level];
                        state.checkState();
                    }
                }
            } while (true);
        } else {
            src.beforeFirst();
            while (src.move(1L)) {
                src.fetchRow(buffer.buffer, buffer.size + buffer.trailerSize, cfg.prefetchCount);
                for (int j = 0; j < mode.indexes.length; j++) {
                    int index = mode.indexes[j];
                    headers[index].acceptValue(src.readBytes(j));
                    headers[index].writeBytes(dest, buffer.buffer, j);
                }
                for (int j = 0; j < buffer.columnMap.length; j++) {
                    Object v = buffer.values[buffer.columnMap[j]];
                    v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                    dest.writeValue(buffer.truncated[j], buffer.types[buffer.columnMap[j]], buffer.nullable[j],
                            v, buffer.buffer, buffer.offsets[j], buffer.lengths[j], (byte) 0);
                }
                dest.appendRow(buffer.buffer, cfg.prefetchCount);
            }
        }
        dest.finish(cfg.prefetchCount);
        dest.truncate(limit);
        return dest;
    }

    private static com.valsalia.value.ExternalSorter buildResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                             AbstractRowCursor[][] cursors, RowCache mode,
                                                             com.valsalia.value.RecordLayout usi, com.valsalia.concurrent.QueryState state,
                                                             int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        // Each stage reads the previous stage's result and releases it once consumed
        com.valsalia.value.ExternalSorter result = null;
        // Stages run as GROUP BY, then the pending-values stage, then ORDER BY, each only when its
        // array is set. The first stage writes the RecordLayout only when no pending stage
        // follows.
        if (mode.sortedPositions != null) {
            result = buildFilteredResult(headers, cs, cursors, mode, mode.pendingPositions == null ? usi : null, state, limit, cfg);
        }
        if (mode.pendingPositions != null) {
            com.valsalia.value.ExternalSorter joined = buildJoinResult(headers, cs, cursors, mode, usi, result, state, limit, cfg);
            // Once the next stage has read it, the earlier result is flushed.
            if (result != null) {
                result.flush();
            }
            result = joined;
        }
        Object object = null;
        if (mode.slots != null) {
            com.valsalia.value.ExternalSorter sided = buildSideResult(headers, cs, cursors, mode, usi, result, state, limit, cfg);
            if (result != null) {
                result.flush();
            }
            result = sided;
        }
        // Returns null when none of the three arrays is set.
        return result;
    }

    /**
     * Builds a plan for each subquery of statement whose slot in result.children has none yet,
     * adopting statement.conditions as result.children on first use. Each plan is compiled in mode
     * 2 against a TableBase for its slot, after one of two opType-specific adjustments to the
     * subquery node.
     */
    static void resolveColumns(AbstractDataOperation dm, SqlCommand statement,
                                       CacheHolder result, int flag, com.valsalia.concurrent.StorageConfig cfg)
            throws SQLException {
        if (statement.children != null) {
            if (result.children == null) {
                result.children = statement.conditions;
            }
            for (int i = 0; i < statement.children.length; i++) {
                if (result.children[i].parent == null) {
                    TableBase table = new TableBase(result, i);
                    QueryNode node = (QueryNode) statement.children[i].target;
                    switch (result.children[i].opType) {
                        // For opType -80298029, the outer statement's key predicates move into the
                        // subquery when the subquery is the only child, its table is the only
                        // source and a cursor table, and it has no nested subquery.
                        case -80298029:
                            // Push the outer predicates down into the single subquery when every one of them is usable there
                            if (statement instanceof QueryNode &&
                                    statement.children.length == 1 &&
                                    result.entries.length == 1 &&
                                    result.entries[i] instanceof AbstractCursorTable &&
                                    node.subquery == null) {
                                boolean ok = true;
                                QueryNode query = (QueryNode) statement;
                                if (query.keyArgs != null) {
                                    // Any aliased ColumnRef2 among the outer select keys stops the
                                    // move.
                                    for (int j = 0; j < query.keys.length(); j++) {
                                        Object item = query.keys.get3(j);
                                        if (item instanceof com.valsalia.value.ColumnRef2 &&
                                                ((com.valsalia.value.ColumnRef2) item).getAlias() != null) {
                                            ok = false;
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        if (query.keyArgs != null) {
                                            int valid = 1;
                                            // Each predicate must be a comparison that has a
                                            // direct, non-lazy column reference on one side and
                                            // passes the containsUnresolved tests shown, a direct
                                            // column reference, or a non-expression item; any
                                            // other item stops the move.
                                            for (int j = 0; j < query.keyArgs.length() && valid == 1; j++) {
                                                Object item = query.keyArgs.get3(j);
                                                if (item instanceof com.valsalia.value.ExprNode) {
                                                    com.valsalia.value.ExprNode expr = (com.valsalia.value.ExprNode) item;
                                                    if ((expr.left instanceof com.valsalia.value.ColumnRef2 && !(expr.left instanceof LazyCell) && com.valsalia.value.ExpressionOps.containsUnresolved(expr.right)) ||
                                                            (expr.right instanceof com.valsalia.value.ColumnRef2 && !(expr.right instanceof LazyCell) && !com.valsalia.value.ExpressionOps.containsUnresolved(expr.left))) {
                                                        continue;
                                                    } else {
                                                        valid = 0;
                                                    }
                                                } else {
                                                    if ((item instanceof com.valsalia.value.ColumnRef2 && !(item instanceof LazyCell)) ||
                                                            !(item instanceof com.dorlafen.resultset.TableSource)) {
                                                        continue;
                                                    } else {
                                                        valid = 0;
                                                    }
                                                }
                                            }
                                            if (valid == 1) {
                                                // Strip the table qualifier from the referenced columns
                                                for (int j = 0; j < query.keyArgs.length() && valid == 1; j++) {
                                                    com.valsalia.value.ColumnRef2 column = null;
                                                    Object item = query.keyArgs.get3(j);
                                                    if (item instanceof com.valsalia.value.ExprNode) {
                                                        com.valsalia.value.ExprNode expr = (com.valsalia.value.ExprNode) item;
                                                        if (expr.left instanceof com.valsalia.value.ColumnRef2 && !(expr.left instanceof LazyCell)) {
                                                            column = (com.valsalia.value.ColumnRef2) expr.left;
                                                        } else {
                                                            if (expr.right instanceof com.valsalia.value.ColumnRef2 && !(expr.right instanceof LazyCell)) {
                                                                column = (com.valsalia.value.ColumnRef2) expr.right;
                                                            }
                                                        }
                                                    } else {
                                                        if (item instanceof com.valsalia.value.ColumnRef2 && !(item instanceof LazyCell)) {
                                                            column = (com.valsalia.value.ColumnRef2) item;
                                                        }
                                                    }
                                                    if (column != null) {
                                                        com.dorlafen.global.CompoundName name = column.getText();
                                                        // A two-part name whose first part equals this
                                                        // entry's label, ignoring case, loses that part.
                                                        // Example: t.a against table T becomes a.
                                                        if (name.getPartCount() == 2 &&
                                                                name.getRawPartString(0).equalsIgnoreCase(result.entries[i].getLabel())) {
                                                            name.removePart(0);
                                                        }
                                                    }
                                                }
                                            }
                                            ok = valid == 1;
                                        }
                                        if (ok) {
                                            // The predicates go to extraArgs when the node has
                                            // extras, or to keyArgs otherwise; the outer list is
                                            // then cleared, so they are evaluated only inside the
                                            // subquery.
                                            if (node.extras != null) {
                                                if (node.extraArgs == null) {
                                                    node.extraArgs = new com.dorlafen.global.ObjectList();
                                                }
                                                node.extraArgs.addAll(query.keyArgs);
                                                query.keyArgs = null;
                                            } else {
                                                if (node.keyArgs == null) {
                                                    node.keyArgs = new com.dorlafen.global.ObjectList();
                                                }
                                                node.keyArgs.addAll(query.keyArgs);
                                                query.keyArgs = null;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // For opType 1082, the subquery's key is set to the shared integer one.
                        case 1082:
                            node.key = com.dorlafen.global.SqlTypes.ONE_INTEGER;
                            break;
                        default:
                            break;
                    }
                    result.children[i].parent = SelectCompiler.build(2, dm, node, table, flag, true, cfg);
                }
            }
        }
    }

    /**
     * Opens every subquery plan with the same arguments before a statement reads rows.
     */
    private static void applyToAll(boolean mode, CacheHolder result, com.valsalia.concurrent.QueryState state, SqlStatement mustCondition, int first, int last, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        if (result.children != null) {
            for (int i = 0; i < result.children.length; i++) {
                result.children[i].open(mode, state, mustCondition, first, last, cfg);
            }
        }
    }

    /**
     * The set operators after which executeCompound leaves marked false on the step that follows
     * the next one.
     */
    private static final boolean isSupportedType(int type) {
        return type == 1011 || type == 1013 || type == 1015;
    }

    /**
     * Builds a StatementPlan tree for a set operation. Each operand, possibly nested, becomes a
     * child compiled by SelectCompiler, and canceler, the root plan, is shared by all of them. The
     * root's RowState takes the union's columns from the first leaf, checks later leaves against
     * them and widens their precision.
     */
    static StatementPlan buildTableUnion(int mode, AbstractDataOperation dm, Object parentTable,
                                                 com.dorlafen.global.ObjectList order, StatementPlan canceler, RowState table,
                                                 int flag, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        StatementPlan rc = null;
        // The outermost call uses table; nested calls work on their own copy.
        RowState table2 = canceler == null ? table : new RowState(table);
        if (parentTable instanceof SetOperation) {
            SetOperation operation = (SetOperation) parentTable;
            // Slot 0 holds the left operand and slots 1 onwards hold the remaining operands.
            rc = new StatementPlan(table2, new StatementPlan[1 + operation.operands.length()], operation.operators.toArray());
            if (canceler == null) {
                canceler = rc;
            }
            rc.children[0] = buildTableUnion(mode, dm, operation.parent, order, canceler, table2, flag, cfg);
            for (int i = 0; i < operation.operands.length(); i++) {
                rc.children[1 + i] = buildTableUnion(mode, dm, operation.operands.get3(i), order, canceler, table2, flag, cfg);
            }
        } else {
            rc = SelectCompiler.build(mode, dm, (QueryNode) parentTable, table2, flag, true, cfg);
            RowState table3 = (RowState) canceler.resource;
            if (table3.values == null) {
                // The first branch defines the union's columns and order
                table3.values = ColumnDescriptor.buildColumnArray(table2.values, cfg.charset);
                if (order != null) {
                    com.dorlafen.global.ObjectList values = new com.dorlafen.global.ObjectList(1);
                    // All ORDER BY items are grouped starting from the single set {0}.
                    addToSets(values, 0);
                    com.dorlafen.global.IntIntHashMap map = new com.dorlafen.global.IntIntHashMap(order.length());
                    RowCache mode2 = new RowCache();
                    prepareOrderBy((com.dorlafen.global.ValueList) order, table2, mode2,
                            (com.dorlafen.global.ValueList) values, map);
                    mode2.slots = new int[mode2.sortedValues.length];
                    for (int i = 0; i < mode2.sortedValues.length; i++) {
                        // Each ORDER BY item must be one of this leaf's select items by identity,
                        // and its index becomes the slot the final sort reads.
                        mode2.slots[i] = com.dorlafen.global.ArrayUtil.indexOf(table2.values, mode2.sortedValues[i]);
                        if (mode2.slots[i] < 0) {
                            throw com.dorlafen.global.SqlErrors.createSqlException("unmatched order list for table union.",
                                    270337);
                        }
                    }
                    canceler.options = mode2;
                }
            } else {
                // Later branches must match the column count and types; precision and scale are widened
                if (table3.values.length != table2.values.length) {
                    throw com.dorlafen.global.SqlErrors.createSqlException("unmatched column list for table union.",
                            270337);
                }
                com.dorlafen.sql.ColumnInfo[] ss = (com.dorlafen.sql.ColumnInfo[]) table3.values;
                com.dorlafen.sql.ColumnInfo[] newss = ColumnDescriptor.buildColumnArray(table2.values, cfg.charset);
                for (int i = 0; i < table3.values.length; i++) {
                    // Types must agree exactly; only precision and scale may differ.
                    if (ss[i].count() != newss[i].count()) {
                        throw com.dorlafen.global.SqlErrors.createSqlException("unmatched column type for table union.",
                                270337);
                    }
                    int oldSSS = ss[i].getPrecision();
                    int newSSS = newss[i].getPrecision();
                    // When the new leaf is wider, the stored column is widened: a smaller new
                    // scale adds the difference to the precision, and a larger one raises the
                    // stored scale. Example: stored 5,2 and new 8,0 give precision 10 with scale
                    // 2.
                    if (oldSSS < newSSS) {
                        int bit = newss[i].getScale() - ss[i].getScale();
                        if (bit < 0) {
                            newSSS -= bit;
                        } else {
                            if (bit > 0) {
                                ss[i].setScale(newss[i].getScale());
                            }
                        }
                        if (ss[i].getPrecision() > 0) {
                            ss[i].setPrecision(newSSS);
                        }
                        ss[i].setPrecision(newSSS);
                    }
                }
            }
        }
        return rc;
    }

    /**
     * With rs, reports whether cg is among cols by setting rs[0] at the first match. Without rs,
     * adds addSortColumn's condition for every position that holds cg.
     */
    protected static void markMatchingColumn(boolean[] rs, ConstraintState cc, AbstractMetaDataSet[] cols,
                                             AbstractDataOperation cg) throws SQLException {
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].equals(cg)) {
                if (rs != null) {
                    rs[0] = true;
                    return;
                } else {
                    addSortColumn(cc, cols, i);
                }
            }
        }
    }

    private static void addSortColumn(ConstraintState cs, AbstractMetaDataSet[] cells, int level) throws SQLException {
        addSortColumnAt(cs, cells, level, cells[level].getLimit(true));
    }

    /**
     * Appends condition 1032 comparing special call 66 on the table at level with max+1, and
     * records its index in secondaryMap[0][level] so fillCell scans that table with it. Example:
     * max 100 gives the literal 101.
     */
    protected static void addSortColumnAt(ConstraintState cs, AbstractMetaDataSet[] cells, int level, long max) throws SQLException {
        com.valsalia.value.FunctionCall function = new com.valsalia.value.FunctionCall(66, null);
        function.addArgument(cells[level]);
        cs.values = com.dorlafen.global.ArrayUtil.append(cs.values,
                new com.valsalia.value.ExprNode(1032, function, com.dorlafen.global.ValueConverter.longObject(max + 1L)));
        cs.secondaryMap[0][level] = com.dorlafen.global.ArrayUtil.append(cs.secondaryMap[0][level], cs.values.length - 1);
    }

    /**
     * Binds each entry of source that depends on other plans. Indexed result sets take their
     * subquery's result, joins recurse into their group, and aggregate and lazy result sets get
     * both holders and totalParam. Must run after the subquery plans exist.
     */
    static void propagateRefs(CacheHolder target, CacheHolder source, int totalParam, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        for (int i = 0; i < source.entries.length; i++) {
            AbstractMetaDataSet entry = source.entries[i];
            if (entry instanceof IndexedResultSet) {
                IndexedResultSet indexed = (IndexedResultSet) entry;
                // Needs target.children[indexed.index].parent to be built already, and its resource is
                // cast to TableBase. Join groups are walked recursively with the same target.
                indexed.initialize((TableBase) target.children[indexed.index].parent.resource, cfg.charset);
            } else {
                if (entry instanceof JoinTable) {
                    propagateRefs(target, ((JoinTable) entry).joinGroup, totalParam, cfg);
                } else {
                    if (entry instanceof AggregateFunction) {
                        ((AggregateFunction) entry).setupCache(target, source, totalParam);
                    } else {
                        if (entry instanceof LazyResultSet) {
                            ((LazyResultSet) entry).bindResults(target, source, totalParam);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds entries and the name cache: each join flattens itself into entries through
     * fetchRows, and plain entries are registered at their new positions. The cache is cleared
     * first because positions may shift. The array is replaced only when the entry count changed.
     * Returns whether any join reported a change.
     */
    protected static final boolean rewriteItems(CacheHolder holder, JoinTable joins, com.dorlafen.global.ObjectList list) throws SQLException {
        boolean changed = false;
        com.dorlafen.global.ObjectList entries = new com.dorlafen.global.ObjectList(holder.entries.length + 5);
        holder.cache.clear();
        for (int i = 0; i < holder.entries.length; i++) {
            AbstractMetaDataSet entry = holder.entries[i];
            if (entry instanceof JoinTable) {
                JoinTable g = (JoinTable) entry;
                changed |= g.fetchRows(entries, holder.cache, joins, list);
            } else {
                registerNames(holder.cache, entry, entries.length());
                entries.add(entry);
            }
        }
        if (entries.length() != holder.entries.length) {
            holder.entries = new AbstractMetaDataSet[entries.length()];
            entries.setElements(holder.entries);
        }
        return changed;
    }



	/**
	 * Runs a set-operation plan. When there is no ORDER BY and every operator is 1012, the
	 * children are chained lazily through UnionResultSet. Otherwise the rows are copied into a
	 * SwapList, and each later child is combined with the rows so far by its operator's routine.
	 * The list is then optionally sorted and wrapped as a SerializableRowSet with the first
	 * child's columns, statement and warnings.
	 */
	protected static AbstractResultSet executeCompound(boolean holdResources, StatementPlan arg, QueryState state, SqlStatement context, int maxRows, int fetchSize, boolean forUpdate, StorageConfig config) throws SQLException {
		//first execute the first sub SELECT
		AbstractResultSet rs1 = buildQuery(holdResources, arg.children[0], state, context ,maxRows ,fetchSize, forUpdate, false ,config );
		if (arg.options == null) {
			int j = 0;
			// operator 1012 throughout: the sub results are simply chained
			for ( ; j < arg.childIndexes.length && arg.childIndexes[j] == 1012; j++);
			if (j == arg.childIndexes.length) {
			//executed the following SELECTs
			int i = 1;
			for ( ; i < arg.children.length; i++) {
				AbstractResultSet rs2 = buildQuery(holdResources, arg.children[i], state, context, maxRows, fetchSize, forUpdate, false, config);
				rs1 = new UnionResultSet(rs1, rs2);
			}
			return rs1;
			}
		}

		//the temporary result list
		SwapList rows = collectResultRows(rs1, config);

		//continue with the following sub SELECTs
		for (int i = 1; i < arg.children.length; i++) {
			AbstractResultSet rs2 = buildQuery(holdResources, arg.children[i], state, context, maxRows, fetchSize, forUpdate, false, config );

			// marked is set for the second child, and afterwards only when the operator two steps
			// back is not 1011, 1013 or 1015.
			boolean marked = i == 1 || i > 1 && !isSupportedType(arg.childIndexes[i-2]);

			// childIndexes[i-1] is the operator between the rows so far and child i.
			switch (arg.childIndexes[i-1]) {
				case 1011:
					OutfileWriter.appendRows(marked, rows, rs2, state, config.charset);
					break;
				case 1012:
					fillRows(rows, rs2);
					break;
				case 1013:
					OutfileWriter.appendDistinctRows(marked, rows, rs2, state, config.charset);
					break;
				case 1014:
					OutfileWriter.appendGroupedRows(rows, rs2, state, config.charset);
					break;
				case 1015:
					OutfileWriter.appendMarkedRows(marked, rows, rs2, state, config.charset);
					break;
				case 1016:
					OutfileWriter.selectNeighbours(rows, rs2, state, config.charset);
					break;
				default:
					break;
			}
			// Each child's result is closed once combined; the first stays open until its columns
			// and warnings are copied.
			rs2.close();
		}
		//sort, if needed
		if (arg.options != null) {
			// Sorting uses the ORDER BY indexes and flags that buildTableUnion stored in options.
			ArrayUtil.sort(rows, 0, rows.size(), arg.options.indexes, arg.options.nullFlags, config.charset);
			state.checkState();
		}
		//return the final result set
		ColumnInfo[] ds = rs1.getColumns();
		SerializableRowSet rowSet = new SerializableRowSet(ds, rows, config.charset);
		rowSet.setStatement(rs1.getStatement());
		if (rs1.getWarnings() != null) {
			rowSet.addWarning(rs1.getWarnings());
		}
		rs1.close();
		return rowSet;
	}
	
	private static SwapList collectResultRows(AbstractResultSet arg, StorageConfig config) throws SQLException {
		final SwapList rows = new SwapList(null, config, null);
		fillRows(rows, arg);
		return rows;
	}

	/** Copies every remaining row of the result set into the list. */
	private static void fillRows(final SwapList rows, final AbstractResultSet res) throws SQLException {
		while (res.next()) {
			// A copy is stored for each row, so the list does not share the result set's row
			// array.
			rows.add(ArrayUtil.copyOf(res.getRows()));
		}
	}
	
	/** build a result-set for one query */
	protected static AbstractResultSet buildQuery(
		final boolean holdResources,
		final StatementPlan ex,
		final QueryState state,
		final SqlStatement context,
		final int maxRows,
		final int fetchSize,
		final boolean forUpdate,
		final boolean prepareOnly,
		final StorageConfig config) throws SQLException {
		// i is the row cap: maxRows, or 0 for updates. Zero then means Integer.MAX_VALUE, unless
		// the plan's fetchSize or timeout field is 0, which forces both the cap and timeout to 0.
		int i = forUpdate ? 0 : maxRows;
		if (forUpdate)
			i = 0;
		if (ex.fetchSize == 0 || ex.timeout == 0) {
			ex.fetchSize = 0;
			i = ex.timeout = 0;
		} else if (i == 0) {
			i = Integer.MAX_VALUE;
		}
		// offset and limit start from the plan's maxRows and timeout fields; args can raise the
		// offset and lower the limit.
		int offset = ex.maxRows;
		int limit = ex.timeout;

		if (ex.args != null) {
			// maximum row offset
			if (ex.args[0] != null) {
				Object result = com.valsalia.value.ValueConverter.convert(Types.INTEGER, ex.args[0], config.prefetchCount, config.charset);
				if (result instanceof Number) {
					int value = ((Number)result).intValue();
					if (value > offset)
						offset = value;
				}
			}
			// minimum row limit
			if (ex.args[1] != null) {
				Object result = com.valsalia.value.ValueConverter.convert(Types.INTEGER, ex.args[1], config.prefetchCount, config.charset);
				if (result instanceof Number) {
					int value = ((Number)result).intValue();
					if (value < limit)
						limit = value;
				}
			}
		}
		// The limit caps i only when no sorting options exist. Example: an unlimited i and a limit
		// of 10 give i = 10.
		if (limit < i && ex.options == null)
			i = limit;

		// Common Compound Query
		if (ex.children != null) {
			// Compound plans get the caller's original maxRows, not the cap computed here.
			return executeCompound(holdResources, ex, state, context, maxRows, fetchSize, forUpdate, config);
		}

		RowState rstates = (RowState) ex.resource;
		// Subquery plans are opened before anything reads from them.
		applyToAll(holdResources, rstates, state, context, maxRows, fetchSize, config);

		// simply return the constant expressions
		if (rstates.entries.length == 0 && ! prepareOnly) {
			ColumnInfo[] cols = ColumnDescriptor.buildColumnArray(rstates.values, config.charset);
			// The label and the type description are compared by identity; a lone column whose
			// label is that same object is renamed Expression.
			if (cols.length == 1 && cols[0].getColumnLabel() == cols[0].getTypeDescription()) {
				cols[0].setColumnLabel("Expression");
			}

			// Aggregates over no table are fed exactly once.
			if (rstates.parent != null) {
				for (i = 0; i < rstates.indexer.size(); i++) {
					((Aggregate) rstates.indexer.get(i)).feed(config.prefetchCount, config.charset);
				}
			}

			Object[] tmp = new Object[cols.length];
			for (i = 0; i < cols.length; i++) {
				tmp[i] = ExpressionOps.convertValue(rstates.values[i], config.prefetchCount, config.charset);
			}
			ObjectList rowList = new ObjectList(1);
			rowList.add(tmp);
			SerializableRowSet rowSet = new SerializableRowSet(cols, rowList, config.charset);
			rowSet.setStatement(context);
			// INTO targets receive the constant row, converted to each target's type.
			if (ex.columns != null)
				for (i = 0; i < tmp.length; i++) {
					ex.columns[i].setValue(com.valsalia.value.ValueConverter.convert(ex.columns[i].count(), tmp[i], config.prefetchCount, config.charset));
				}
			return rowSet;
		}

		for (int j = 0; j < rstates.entries.length; j++) {
			if (rstates.entries[j] instanceof JoinTable) {
				JoinTable joinTable = (JoinTable) rstates.entries[j];
				// Joins are opened with the row cap only when the plan has no condition values;
				// otherwise they are unbounded.
				int openLimit = ex.resultKey.values == null ? i : Integer.MAX_VALUE;
				joinTable.prepare(openLimit, state, config);
			}
		}
		
		final ObjectList rowList;
		final int groupCapacity = 50;
		RowBuffer rowBuffer = null;
		boolean holdFlag = ex.parentFlag;
		try {
			// resolve reports whether rows can exist at all; when it returns false, no walk is set
			// up.
			final boolean hasRows = ex.resultKey.resolve(ex.resource, config);
			if (hasRows) {
				// List sizes: with rstates.parent set, 1 row, or 50 when ex.options has non-null
				// values; with a cap, i, or 500 above 2000; otherwise 300. Example: i = 40 gives
				// 40, and i = 5000 gives 500.
				if (rstates.parent != null) {
					rowList = ex.options == null ||
						ExpressionOps.isAllNull(ex.options.values) ? new ObjectList(1)
						: new ObjectList(groupCapacity);
				} else if (i != Integer.MAX_VALUE) {
					rowList = new ObjectList(i > 2000 ? 500 : i);
				} else {
					rowList = new ObjectList(300);
				}
			} else if (ex.executeOnce) {
				// A plan marked executeOnce without rows gets a one-slot list, drops the hold and
				// caps at 0.
				rowList = new ObjectList(1);
				holdFlag = false;
				i = 0;
			} else {
				rowList = new ObjectList(10);
			}

			// one extra slot per row when the result is held or built by CONNECT BY
			final Object[] principal = new Object[rstates.values.length + (holdFlag && !ex.executeOnce || ex.transaction != null ? 1 : 0)];
			
			// Values listed in paramIndexes are computed once here, before any row is read.
			if (ex.paramIndexes != null) {
				for (int j = 0; j < ex.paramIndexes.length; j++) {
					principal[ex.paramIndexes[j]] = ExpressionOps.convertValue(rstates.values[ex.paramIndexes[j]], config.prefetchCount, config.charset);
				}
			}

			if (hasRows) {
				// fetchLimit is the fetch size, the row cap for CONNECT BY, and unlimited for a
				// statement without tables.
				int fetchLimit = fetchSize;
				if (ex.transaction != null)
					fetchLimit = i;
				if (rstates.entries.length == 0)
					fetchLimit = Integer.MAX_VALUE;

				// Without sorting options the plain nested walk feeds rows. Otherwise a sorted
				// cursor is built at once, unless prepareOnly defers it to a Handle.
				if (ex.options == null) {
					StatementState plainState = new StatementState(ex, rstates, principal, i, fetchLimit);
					rowBuffer = plainState;
					plainState.indexes = ex.flags;
					plainState.blocks = new AbstractRowCursor[rstates.entries.length][rstates.entries.length];
				} else {
					ResultCursor2 sortCursor = new ResultCursor2(ex, rstates, principal, i, fetchLimit, config.prefetchCount);
					rowBuffer = sortCursor;
					if (prepareOnly) {
						sortCursor.rowSource = new Handle(ex.resultKey, ex.options);
					} else {
						rebuildCursor(sortCursor, ex.resultKey, rstates.entries, ex.options, sortCursor.nullMap2, state, i, config);
					}
				}
				rowBuffer.startIndex = offset;
				rowBuffer.pageSize = limit;
				rowBuffer.extraFlags = ex.fetchSize;
				// The capacity never exceeds the page size.
				if (rowBuffer.capacity > rowBuffer.pageSize)
					rowBuffer.capacity = rowBuffer.pageSize;
			}

			CursorResultSet2 resultSet = new CursorResultSet2(state, context, rstates.entries, rstates.children,
				rstates.values, rowList, ex.cached, config);
			final boolean negated = ex.transaction == null;
			resultSet.attachSource(rowBuffer, negated);
			if (!prepareOnly) {
				// Unless only preparing, the result set prefetches at once.
				resultSet.prefetchRows();
			}
			// Rows are fetched eagerly when the result is not held, or when CONNECT BY needs the
			// whole base set.
			if (!holdFlag || ex.transaction != null) {
				if (hasRows) {
					if (rowBuffer instanceof StatementState) {
						final StatementState statementState = (StatementState) rowBuffer;

						// count(*) special case
						if (ex.scrollable && (config.reserved ||
							ex.resource.owner.connectionInfo.kind != 2)) {
							// The row count is the product over levels of each level's cursor
							// size, or the table's limit when it has no cursor; each level's
							// cursors are filled from the one before, and a zero ends it. Example:
							// 3 rows then 4 rows give a single row holding 12.
							int tailLimit = 1;
							for (int j = 0; tailLimit > 0; j++) {
								final double dblRowCount;
								if (statementState.blocks[j][j] == null) {
									dblRowCount = rstates.entries[j].getLimit(true);
								} else {
									dblRowCount = statementState.blocks[j][j].getRowCount();
								}
								tailLimit *= dblRowCount;
								if (j == rstates.entries.length - 1)
									break;
								fillFromRow(statementState.blocks, j + 1, statementState.cursor, rstates.entries, state, 1003, i, config);
							}
							final Integer rowCount = new Integer(tailLimit);
							rowList.add(new Object[]{rowCount});
						} else {
							// skip the leading offset rows first
							if (rowBuffer.startIndex != 0 && ex.transaction == null)
								fetchRows(rowBuffer.startIndex, rstates.entries, rstates.values, state, statementState, rowBuffer.capacity, config);
							// obtain asks for the flagged-column row when nothing matches, if
							// there are shared values and no WHERE values.
							fetchBatch(rstates.entries, rstates.values, rowList, state, statementState, rowBuffer.capacity, rowBuffer.sharedValues != null
								&& rowBuffer.columnValues == null, config);
						}
					} else {
						final ResultCursor2 sortCursor = (ResultCursor2) rowBuffer;
						if (rowBuffer.startIndex != 0 && ex.transaction == null)
							fetchRowsStep(rowBuffer.startIndex, rstates.entries, sortCursor.selectedColumns, sortCursor.resultCache, rowBuffer.columnValues, config);
						fetchSimple(rstates.entries, rstates.values, rowList, state, sortCursor, rowBuffer.capacity, rowBuffer.sharedValues != null
								&& rowBuffer.columnValues == null, config);
					}
				}
				//for connect by
				if (ex.transaction != null) {
					final ObjectList pending = new ObjectList();
					pending.addAll(rowList);
					rowList.clear();
					final AbstractMetaDataSet rootTable = rstates.entries[0];
					for (int j = 0; j < pending.size(); j++) {
						final Object[] row = (Object[])pending.get(j);
						// A base row is kept only if the root table can be repositioned to the
						// snapshot in its extra slot. Its descendants are then appended right
						// after it, starting at level 2, with a new visited map for each root.
						if (rootTable.acceptValue(((FlaggedValue)row[rstates.values.length]).value)) {
							rowList.add(row);
							ObjectHashMap seen = new ObjectHashMap();
							connectByRecurse(ex.transaction, seen, 2, ExpressionOps
								.convertValue(ex.transaction.distinct, config.prefetchCount, config.charset), rootTable, rstates.values, rowList, state, i, config);
						}
					}

					// drop the rows before the offset and after the limit
					if (rowBuffer.startIndex > 0) {
						// Offset and page size apply to the expanded list. Example: 10 rows with
						// offset 2 and page 5 keep the original rows 2 to 6.
						rowList.removeRange(0, rowBuffer.startIndex);
					}
					if (rowBuffer.pageSize < rowList.size()) {
						rowList.removeRange(rowBuffer.pageSize, rowList.size());
					}
				}

				// assign INTO variables
				if (ex.columns != null) {
					// INTO takes its values from principal, the buffer of the last row read; no
					// row leaves the targets unchanged.
					if (rowList.size() == 1) {
						for (int j = 0; j < principal.length; j++) {
							ex.columns[j].setValue(com.valsalia.value.ValueConverter.convert(ex.columns[j].count(), principal[j], config.prefetchCount, config.charset));
						}
					} else if (rowList.size() > 1) {
						throw SqlErrors.createSqlException("single-row query returns more than one row for INTO variable[,...]", 5159);
					}
				}
			}
			// A held result keeps its sources open when the caller holds resources; otherwise its
			// entries and children are detached from rstates. A result that is not held is reset.
			if (holdFlag) {
				if (holdResources) {
					resultSet.holdResources = holdResources;
				} else {
					rstates.entries = null;
					rstates.children = null;
				}
			} else {
				resultSet.reset();
			}
			resultSet.lockRows();
			return resultSet;
		} finally {
			// Runs on success and failure alike, releasing the row buffer's references whenever
			// the result is not held.
			if (!holdFlag) {
				if (rowBuffer != null)
					rowBuffer.clearReferences();
			}
		}
	}
	
	/** Loads batches of joined rows into one writer per table using nested loops. */
	protected static AbstractRowCursor[] loadBatches(
		final int joinMode, 
		final AbstractMetaDataSet[] tables, 
		final ConstraintState constraints,
		final QueryState state, 
		final int limit, 
		final StorageConfig config ) throws SQLException {
		// Each table gets a writer for its row ids, a bitmap for row id type -5 and a list
		// otherwise, plus a matching source that captures its current row.
		final int cnt = tables.length;
		final AbstractRowCursor[][] cursorStack = new AbstractRowCursor[cnt][cnt];
		final RowWriter[] writers = new RowWriter[cnt];
		final AbstractDataSource[] sources = new AbstractDataSource[cnt];
		for (int i = 0; i < cnt; i++) {
			int defaultSize = 200;
			if (tables[i].getRowIdType() == -5 ) {
				writers[i] = new BitmapCursor(new LongList(defaultSize), false, 0);
				sources[i] = new NativeHandleValue();
			} else {
				writers[i] = new ListRowWriter(new ObjectList(defaultSize), false, 0);
				sources[i] = new BinaryValue();
			}
		}

		int tableIdx = 0;
		fillFromRow(cursorStack, tableIdx, constraints, tables, state, joinMode, limit, config );
		closeCursor(tables[tableIdx], cursorStack[tableIdx][tableIdx]);

		// Modes 1001 and 1004 also keep partial combinations when a deeper level runs out; modes
		// 1002 and 1004 add a second pass over table 1.
		final boolean subPart = ( joinMode == 1001 || joinMode == 1004 ) ? true : false;
		final boolean marking = ( joinMode == 1002 || joinMode == 1004 ) ? true : false;

		// The walk stops once the first writer holds limit rows or table 0 is exhausted.
		while ( writers[0].getRowCount() < limit ) {
			if ( canAdvance (tables[tableIdx], cursorStack[tableIdx][tableIdx], 1) ) {
				// Passes all conditions so create a new row.
				if ( shouldEmitSingle (tableIdx, tables, constraints, cursorStack[tableIdx][tableIdx], config.reserved, config ) ) {
					sources[tableIdx].process(tables[tableIdx]);
					// A full combination binds every table's current source to its writer, so the
					// writers stay aligned row for row.
					if (tableIdx == tables.length - 1) {
						for (int ii = 0; ii < tables.length; ii++) {
							writers[ii].bind(sources[ii]);
						}
					} else {
						tableIdx += 1;
						// The deeper source is cleared before its level is entered, so isReady
						// reports only rows captured since.
						sources[tableIdx].reset();
						fillFromRow(cursorStack, tableIdx, constraints, tables, state, joinMode, limit, config );
						closeCursor(tables[tableIdx], cursorStack[tableIdx][tableIdx]);
					}
				}
			} else {
				if (tableIdx == 0)
					break;
				// When backing out of a level whose source captured a row, that partial
				// combination is written too.
				if (subPart && tableIdx > 0) {
					if (sources[tableIdx].isReady()) {
						for (int ii = 0; ii < tables.length; ii++) {
							writers[ii].bind(sources[ii]);
						}
					}
				}
				tableIdx -= 1;
			}
			state.checkState();
		}

		if (marking) {
			sources[0].reset();
			// The extra pass scans table 1 through cursor [1][0] and binds, as further rows, those
			// that shouldEmitPair accepts and for which writeRow returns a negative value.
			Object[] src = writers[1].nextRow();
			closeCursor(tables[1], cursorStack[1][0]);
			while (writers[0].getRowCount() < limit && canAdvance(tables[1], cursorStack[1][0], 1)) {
				if (shouldEmitPair(0, 1, tables, constraints, cursorStack[1][0], config.reserved, config) && writers[1].writeRow(src, tables[1]) < 0) {
					sources[1].process(tables[1]);
					for (int ii = 0; ii < tables.length; ii++) {
						writers[ii].bind(sources[ii]);
					}
				}
				state.checkState();
			}
		}
		return writers;
	}
	
	/**
	 * Prepares a write on one updatable table: it becomes entry 0, its names and subqueries are
	 * resolved, and the conditions are planned without reordering. Every bound condition on that
	 * table is flagged negated before the session is returned.
	 */
	protected static WriteSession prepareSelect(final ObjectColumnTable arg, final CacheHolder holder, final int readLevel, final StorageConfig config) throws SQLException {
		holder.entries = new AbstractDataOperation[]{holder.owner.connection.getUpdatableTable(arg.commandType, arg.node, 3, readLevel, true )};
		registerNames(holder.cache, holder.entries[0], 0);
		resolveColumns(null, arg, holder, readLevel, config);
		final ConstraintState constraints = buildPlan(arg.convertedValue, holder, false, 0);

		final int[] indexes = constraints.primaryMap[0][0];
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				((Condition)constraints.values[indexes[i]]).negated = true;
			}
		}
		return new WriteSession(holder, constraints);
	}
	
	/** Walks the target table and counts the rows that match the constraints and that the table accepts. */
	protected static int countMatchingRows(final boolean delete, final WriteSession writeSession, final QueryState qs,
		final SqlStatement context, final StorageConfig config) throws SQLException {
		// The statement's only entry is the target table, and it must be a query result.
		final AbstractQueryResult qr = (AbstractQueryResult)writeSession.resource.entries[0];

		applyToAll(delete, writeSession.resource, qs, context, context.getMaxRows(), context.getFetchSize(), config);
		int count = 0;

		if (writeSession.writer.resolve(writeSession.resource, config)) {
			final AbstractRowCursor cursor = getSingleResult(qr, writeSession.writer);
			// simple means no lookup cursor and config kind 8; after each counted row the table
			// moves back one row, so the next advance revisits that position.
			final boolean simple = cursor == null && config.kind == 8;
			closeCursor(qr, cursor);

			while (canAdvance(qr, cursor, 1)) {
				// A row counts when it passes the plan and the table's advance(true) returns true.
				if (shouldEmitSingle(0, writeSession.resource.entries, writeSession.writer, cursor, false, config) && qr.advance(true) == true) {
					count++;
					if (simple) {
						// step back by one row
						canAdvance(qr, cursor, -1);
					}
				}
				qs.checkState();
			}
		}
		return count;
	}

	/** Resolves the tables and the SET clauses of an UPDATE statement and bundles them with its constraints. */
	protected static CursorState prepareUpdateBatch(final UpdateStatement statement,
													 final CacheHolder holder, final int readLevel, final StorageConfig config) throws SQLException {
		final AbstractDataOperation targetTable;
		// The first FROM item is opened as the updatable target and kept at position 0; the others
		// are opened as ordinary sources with type 6.
		targetTable = holder.owner.connection.getUpdatableTable(statement.commandType, (QualifiedName) statement.buffer.get(0), 3, readLevel, true );
		holder.entries = new AbstractMetaDataSet[statement.buffer.size()];
		holder.entries[0] = targetTable; // mark the update table first
		registerNames(holder.cache, targetTable, 0);

		for (int i = 1; i < holder.entries.length; i++) {
			resolveSource(statement.commandType, holder.entries, i, statement.buffer.get(i), holder, 6, readLevel, config);
		}

		final AbstractQueryResult table;
		// Only a query result with an index is passed on as table, and it gets addSortColumn's
		// condition at level 0 after planning.
		if (targetTable instanceof AbstractQueryResult)
			table = ((AbstractQueryResult)targetTable).hasIndex() ? (AbstractQueryResult)targetTable : null;
		else
			table = null;
		resolveColumns(table, statement, holder, readLevel, config );
		propagateRefs(holder, holder, readLevel, config );
		boolean hasJoinTable = false;
		for (int j = 0; j < holder.entries.length; j++) {
			final AbstractMetaDataSet target = holder.entries[j];
			if (target instanceof JoinTable) {
				final JoinTable joinTable = (JoinTable) target;
				if (statement.condition == null) {
					statement.condition = new ObjectList(5);
				}
				// Join types are narrowed using the WHERE list, which is created if needed, and
				// the joins are then flattened; an emptied list goes back to null so buildPlan
				// sees no conditions.
				joinTable.reduceJoinType(statement.condition);
				hasJoinTable = true;
			}
		}
		if (hasJoinTable) {
			rewriteItems(holder, null, statement.condition);
			if (statement.condition.size() == 0) {
				statement.condition = null;
			}
		}
		final ConstraintState cs = buildPlan(statement.condition, holder, false, 0);
		if (table != null)
			addSortColumn(cs, holder.entries, 0);

		final ObjectList colsList = statement.setClauses;
		Object[] updList;

		boolean multiColumn = false;
		Object rowIdVal = null;
		boolean deleteFlag = false; // unmark deleted record

		final ObjectList allProcessedColSet = new ObjectList(colsList.size());	// all cols that have been processed
		final ObjectList bindingSet = new ObjectList(colsList.size());
		final IntList nativeIdx = new IntList(colsList.size());
		final IntList regularIdx = new IntList(colsList.size());

		// Each SET item is {list of names, value}.
		for (int i = 0; i < colsList.size(); i++) {
			final Object[] current = (Object[])colsList.get(i);
			final ObjectList names = (ObjectList) current[0];
			final Object value = current[1];

			final ObjectList supportedColSet = new ObjectList(names.size());
			for (int j = 0; j < names.size(); j++) {

				final CompoundName ident = (CompoundName)names.get(j);
				// A name that is not a column is accepted only alone. _DeletedFlag with value
				// false sets deleteFlag, row id names are skipped, and anything else is an error.
				final ColumnDescriptor col = findColumn(ident, holder);
				if (col == null) {
					if (names.size() > 1) {
						throw SqlErrors.createSqlException(ident + " can not be used in update batch column list", 139264);
					}
					if (ident.getPartCount() == 1 && "_DeletedFlag".equals(ident.getRawPartString(0))) {
						if (!(value instanceof Boolean) || ((Boolean) value).booleanValue()) {
							throw SqlErrors.createSqlException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
						} else {
							deleteFlag = true;
						}
					} else if (!DbValue.isRowIdColumn(ident )) {
						throw SqlErrors.createSqlException("Can't find column: " + ident + " in table " + targetTable.getLabel(), 213249);
					}
				} else {
					// A column of another source cannot be updated.
					if (col.getConnection() != targetTable) {
						throw SqlErrors.createSqlException(ident + " doesn't belong to " + targetTable, 139264);
					}
					// A column of negative kind is accepted only alone. Kind -16777218 supplies
					// rowIdVal, with null becoming FALSE and references collected in mode 32;
					// other negative kinds are skipped.
					if (col.getKind() < 0) {
						if (names.size() > 1) {
							throw SqlErrors.createSqlException(ident + " can not be used in update batch column list", 139264);
						}

						switch (col.getKind()) {
							case -16777218:
								rowIdVal = value;
								if (rowIdVal == null) {
									rowIdVal = Boolean.FALSE;
								} else {
									Object[] params = { rowIdVal };
									ExpressionResolver.collectRefIndexes(params, 0, holder, 32);
								}
								break;
							default:
								break;
						}

					} else {
						if (col.isReadOnly()) {
							throw SqlErrors.createSqlException(ident + " is readonly, and can not be used in update batch column list", 139264);
						} else {
							supportedColSet.add(col);// column
						}
					}
				}
			}
			// process normal columns
			if (supportedColSet.size() > 0) {
				// Several columns with an array of the same length are split into one entry per
				// column, each with its own value. Otherwise the whole group shares one value and
				// multiColumn is set.
				if (supportedColSet.size() > 1) {
					if (value instanceof Object[] && ((Object[]) value).length == supportedColSet.size()) {
						final Object[] values = (Object[]) value;
						for (int j = 0; j < supportedColSet.size(); j++) {
							allProcessedColSet.add(new DbValue[]{(DbValue) supportedColSet.get(j)});
							bindingSet.add(values[j]);
							final int[] bindingType = ExpressionResolver.collectRefIndexes(values, j, holder, 32);
							// A value whose positions start with -2147483545, after the optional
							// -2147483546 marker, goes to nativeIdx; any other value goes to
							// regularIdx.
							final int bindingIndex = bindingType[bindingType[0] == -2147483546 ? 1 : 0];
							if (bindingIndex == -2147483545) {
								nativeIdx.add(bindingSet.size() - 1);
							} else {
								regularIdx.add(bindingSet.size() - 1);
							}
						}
					} else {
						multiColumn |= supportedColSet.size() > 1;
						final DbValue[] columns = new DbValue[supportedColSet.size()];
						supportedColSet.setElements(columns);
						allProcessedColSet.add(columns);
						bindingSet.add(value);
						final int[] bindingType = ExpressionResolver.collectRefIndexes(bindingSet, bindingSet.size() - 1, holder, 32);
						final int bindingIndex = bindingType[bindingType[0] == -2147483546 ? 1 : 0];
						if (bindingIndex == -2147483545) {
							nativeIdx.add(bindingSet.size() - 1);
						} else {
							regularIdx.add(bindingSet.size() - 1);
						}
					}
				} else {
					multiColumn |= supportedColSet.size() > 1;
					final DbValue[] columns = new DbValue[supportedColSet.size()];
					supportedColSet.setElements(columns);
					allProcessedColSet.add(columns);
					bindingSet.add(value);
					final int[] bindingType = ExpressionResolver.collectRefIndexes(bindingSet, bindingSet.size() - 1, holder, 32);
					final int bindingIndex = bindingType[bindingType[0] == -2147483546 ? 1 : 0];
					if (bindingIndex == -2147483545) {
						nativeIdx.add(bindingSet.size() - 1);
					} else {
						regularIdx.add(bindingSet.size() - 1);
					}
				}
			}
		}
		// With any shared-value group, each entry stays a DbValue[]; otherwise the single-column
		// arrays are flattened. Example: SET (a, b) = (1, 2) yields two plain columns, while a
		// single non-array value for (a, b) yields one two-column group.
		if (multiColumn) {
			updList = allProcessedColSet.toArray();
		} else if (allProcessedColSet.size() == 0) {
			updList = DbValue.EMPTY_ARRAY;
		} else {
			DbValue[] array = new DbValue[allProcessedColSet.size()];
			for (int ii = 0; ii < allProcessedColSet.size(); ii++) {
				array[ii] = ((DbValue[])allProcessedColSet.get(ii))[0];
			}
			updList = array;
		}

		final Object[] bindings = bindingSet.toArray();

		// As in prepareSelect, the bound conditions on the target are flagged negated.
		final int[] indexes = cs.primaryMap[0][0];
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				((Condition)cs.values[indexes[i]]).negated = true;
			}
		}
		return new CursorState(holder, cs, rowIdVal, updList, bindings, nativeIdx.getSize() == 0 ? null : nativeIdx.toArray(), regularIdx.getSize() == 0 ? null : regularIdx.toArray(), deleteFlag);
	}



	/**
	 * Walks the matching row combinations level by level, as fetchBatch does, and on each full
	 * combination applies the update and any lock to the target at position 0. Returns the number
	 * of rows updated or locked.
	 */
	protected static int runStatementBatch(final boolean updatable, final CursorState state, final com.valsalia.concurrent.QueryState stopCallback, final SqlStatement stmt, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {

		int rowCount = 0;
		final CacheHolder ch = state.resource;
		final AbstractMetaDataSet[] tables = ch.entries;
		final AbstractQueryResult firstTableHandle = (AbstractQueryResult) tables[0];

		final int maxRows = stmt.getMaxRows();

		applyToAll(updatable, ch, stopCallback, stmt, stmt.getMaxRows(), stmt.getFetchSize(), config2);

		// prepare join table:
		for (int i = 1; i < tables.length; i++) {
			final AbstractMetaDataSet tableHandle = tables[i];
			// With no conditions, a join table needs at most maxRows rows. Once conditions are
			// present it is prepared without a bound.
			if (tableHandle instanceof JoinTable) {
				((JoinTable) tableHandle).prepare(state.plan.values == null ? maxRows : Integer.MAX_VALUE, stopCallback, config2);
			}
		}
		// resolve returning false means no row can match, and the walk is skipped.
		if (state.plan.resolve(ch, config2)) {// Check expression:

			final Object[] values = new Object[state.values.length];
			// The values at offsets are computed once, before the walk.
			if (state.offsets != null) {// fill the values at the given offsets:
				for (int m = 0; m < state.offsets.length; m++) {
					values[state.offsets[m]] = com.valsalia.value.ExpressionOps.convertValue(state.values[state.offsets[m]], config2.prefetchCount, config2.charset);
				}
			}

			final AbstractRowCursor[][] cursors = new AbstractRowCursor[tables.length][tables.length];
			// set first table iterator to starting point:
			int level = 0; // current level

			fillFromRow(cursors, level, state.plan, tables, stopCallback, ResultSet.TYPE_FORWARD_ONLY, maxRows, config2);

			// state reset:
			closeCursor(tables[level], cursors[level][level]);

			outerloop: while (true) {

				// The emit test below bypasses isExhausted when reserved is set, or at level 0
				// when state.ascending is set.
				if (canAdvance(tables[level], cursors[level][level], 1)) {

					// Eval match condition:
					if (shouldEmitSingle(level, tables, state.plan, cursors[level][level], (config2.reserved || level == 0 && state.ascending), config2)) {// find
						// value:
						if (level == tables.length - 1) {// select lead table:

						// Current row are matched,add current row into table:
						if (state.value != com.dorlafen.sql.DbValue.EMPTY_ARRAY || state.ascending) {
							// evaluateWith applies the SET values, and a true result counts the
							// row.
							if (firstTableHandle.evaluateWith(state.value, values, state.values,state.lengths, state.ascending)) {
								rowCount++;
								level = 0;// restart from the first table
							}
							}

							// Process lock:
							if (state.key != null) {
								boolean result;
								// The lock kind follows state.key: true takes newLock and false
								// takes acquire. A lock-only statement, with EMPTY_ARRAY values,
								// counts each row locked.
								if (com.valsalia.value.ExpressionOps.asBoolean(state.key, config2.prefetchCount, config2.charset)) {
									result = firstTableHandle.newLock(stmt.connection.txState, firstTableHandle.getSnapshot()) != null;
								} else {
									result = firstTableHandle.acquire(stmt.connection.txState, firstTableHandle.getSnapshot());
								}
								if (result && state.value == com.dorlafen.sql.DbValue.EMPTY_ARRAY) {
									rowCount++;
								}
							}
						} else {// Descend into now level:
							level++;
							// Scan current table:
							fillFromRow(cursors, level, state.plan, tables, stopCallback, ResultSet.TYPE_FORWARD_ONLY, maxRows, config2);

							// Reset first record:
							closeCursor(tables[level], cursors[level][level]);
						}
					}
				} else {// No more value in current level,ascent to previous level
					if (level == 0) {
						break outerloop;
					} else {
						level--;
					}
				}

				// check stop request:
				stopCallback.checkState();

			}
		}

		return rowCount;
	}

	/**
	 * Opens the named table for writing and tries newLock or acquire on the SENTINEL key,
	 * depending on allowable. The table is closed with the connection's delay even on failure.
	 * Returns 1 when the lock call succeeds and 0 otherwise.
	 */
	protected static int evaluateRowCondition(final QualifiedName qn, final boolean allowable, final JdbcConnection stmt) throws SQLException {
		boolean found = false;
		final AbstractQueryResult tableHandle = stmt.getUpdatableTable(71, qn, 3, 0, true/* readlock */);

		try {
			found = allowable ? tableHandle.newLock(stmt.txState, com.dorlafen.global.SqlTypes.SENTINEL) != null : tableHandle.acquire(stmt.txState, com.dorlafen.global.SqlTypes.SENTINEL);
		} finally {
			closeQuietly(tableHandle, stmt.getStorageConfig().delayedCloseMillis);
		}

		return found ? 1 : 0;
	}

	// TABLE | SELECT
	protected static CachedRows prepareInsert(final boolean updatable, final ColumnsInfoTable insertSpec, final CacheHolder ch, final int fetchSize, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {

		// The target is opened for update as entry 0 and its subqueries are resolved before
		// columns and values are matched.
		final AbstractDataOperation updateTableHandle = ch.owner.connection.getUpdatableTable(insertSpec.commandType, insertSpec.node, 3, 1, true);
		ch.entries = new AbstractDataOperation[] { updateTableHandle };
		registerNames(ch.cache, updateTableHandle, 0);
		resolveColumns(null, insertSpec, ch, fetchSize, config2);

		// BEG: get the columns of table.
		com.dorlafen.sql.DbValue[] columns;
		final ValueList columnNames = insertSpec.columns;

		// No column list means every table column, in table order.
		if (columnNames == null) {
			// all columns:
			columns = new com.dorlafen.sql.DbValue[updateTableHandle.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = updateTableHandle.getColumnAt(i);
			}
		} else {
			// reorder columns:
			columns = new com.dorlafen.sql.DbValue[columnNames.length()];
			int hashCount = 0;

			for (int i = 0; i < columns.length; i++) {

				try {
					// An unknown name makes getColumnByName return null, and the
					// NullPointerException from the next call is turned into the Can't find column
					// error.
					columns[i] = updateTableHandle.getColumnByName((String) columnNames.get(i));
					// Columns whose cached hash is at most -16777217 are counted here and removed,
					// together with their values, below.
					if (columns[i].getCachedHash() <= -16777217) {
						hashCount++;
					}
				} catch (NullPointerException e) {
					throw com.dorlafen.global.SqlErrors.createSqlException("Can't find column: " + columnNames.get(i) + " in table " + updateTableHandle.getLabel(), 213249);
				}
			}

			// drop these columns and their values:
			if (hashCount > 0) {
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].getCachedHash() <= -16777217 && insertSpec.owner instanceof ObjectList) {
						final ObjectList list = (ObjectList) insertSpec.owner;
						// A single row of matching width loses the value at i, and a flat value
						// list loses its i-th entry. i is then decremented so that the element
						// shifted into i is checked too.
						if (list.size() == 1 && (list.get(0) instanceof Object[]) && ((Object[]) list.get(0)).length == columns.length) {
							list.setAt(0, com.dorlafen.global.ArrayUtil.removeAt((Object[]) list.get(0), i));
						} else if (list.size() > i) {
							list.removeAt(i);
						}
						columns = (DbValue[]) com.dorlafen.global.ArrayUtil.removeAt(columns, i);
						hashCount--;
						if (hashCount <= 0) {
							break;
						}
						i--;// Scan again
					}
				}
			}
		}

		// END: get the column.

		// BEG: get the values for insert.
		Object[][] appendValues = null;
		StatementPlan appendQuery = null;
		ColumnRef tableHandle2 = null;
		int valueCount;

		if (insertSpec.owner instanceof ObjectList) {
			ObjectList objectList = (ObjectList) insertSpec.owner;

			// Check special case: one column with several single values.
			if (columns.length == 1 && objectList.size() > 1) {
				// With one column and several plain values, each value becomes its own one-value
				// row.
				Object aHashItem = objectList.get(0);
				if (!(aHashItem instanceof Object[])) {// Multi values
					final ObjectList temp = new ObjectList(objectList.size());
					for (int i = 0; i < objectList.size(); i++) {
						temp.add(new Object[] { objectList.get(i) });
					}
					objectList = temp;
				}
			}

			// Row form: every row must have the first row's width, which must equal the column
			// count. A row of another width ends the copy and fails the count check below, while a
			// non-row entry fails at once.
			if (objectList.size() > 0 && objectList.get(0) instanceof Object[]) {// Multi values

				valueCount = ((Object[]) objectList.get(0)).length;

				if (valueCount == columns.length) {
					appendValues = new Object[objectList.size()][];

					for (int i = 0; i < objectList.size(); i++) {

						if (objectList.get(i) instanceof Object[]) {
							final Object[] temp = (Object[]) objectList.get(i);
							if (temp.length == valueCount) {
								appendValues[i] = temp;
								continue;
							}

							// Inconsistant values
							valueCount = temp.length;
							// The changed valueCount makes the final count check report the
							// mismatch.
							break;
						}

						// Miss value
						throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.", 135169);
					}
				}

			} else {// Single values.
				// Flat form: the values make up a single row.
				valueCount = objectList.size();

				if (valueCount == columns.length) {
					appendValues = new Object[1][valueCount];
					objectList.setElements(appendValues[0]);
				}
			}

			// Values are bound against the target only when the count matched; otherwise the check
			// below reports the mismatch.
			if (valueCount == columns.length) {
				for (int i = 0; i < appendValues.length; i++) {
					for (int j = 0; j < valueCount; j++) {
						resolveReferences(appendValues[i][j], ch);
					}
				}
			}

		} else if (insertSpec.owner instanceof QueryNode) {
			final RowState state = new RowState(ch);

			// INSERT from a query compiles it in mode 0 against a new RowState, and its select
			// width is the value count.
			appendQuery = SelectCompiler.build(0, updateTableHandle, (QueryNode) insertSpec.owner, state, fetchSize, true, config2);

			valueCount = state.values.length;
		} else { // Fetch from ColumnRef
			// A ColumnRef supplies its rows at execution time, and its width is taken as equal to
			// the column count.
			tableHandle2 = (ColumnRef) insertSpec.owner;
			tableHandle2.setSource(ch.owner.resultCache);// Set start pos:

			valueCount = columns.length; // equal.
		}

		// Example: three columns with two values report one missed insert-value.
		if (columns.length != valueCount) {
			if (columns.length > valueCount) {
				throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - valueCount) + " insert-value.", 135169);
			}
			throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueCount - columns.length) + " column-identifier.", 135169);
		}
		// END: get the values for insert.

		return new CachedRows(ch, columns, appendValues, appendQuery, tableHandle2);
	}

	/**
	 * Points every cursor result set inside a chain of unions at the target table before rows are
	 * copied.
	 */
	private static void attachResultSource(final ResultSet valueTableHandle, final AbstractDataOperation targetTableHandle) throws SQLException {
		if (valueTableHandle instanceof CursorResultSet2) {
			((CursorResultSet2) valueTableHandle).applyUpdateTarget(targetTableHandle);
		} else if (valueTableHandle instanceof UnionResultSet) {
			attachResultSource(((UnionResultSet) valueTableHandle).firstPart, targetTableHandle);
			attachResultSource(((UnionResultSet) valueTableHandle).secondPart, targetTableHandle);
		}
	}

	// INSERT <TABLE_IDENTIFIER> [NOLOCK] <QUERY>
	protected static int executeInsert(final boolean updatable, final CachedRows insertedRows, final com.valsalia.concurrent.QueryState stopCallback, final SqlStatement stmt, final ResultHolder ecg, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {
		// Inserts rows from one of the three sources prepared by prepareInsert: literal rows, a
		// compiled query, or a value that must be a ResultSet.
		final AbstractDataOperation updateTableHandle = (AbstractDataOperation) insertedRows.resource.entries[0];
		applyToAll(updatable, insertedRows.resource, stopCallback, stmt, stmt.getMaxRows(), stmt.getFetchSize(), config2);

		if (insertedRows.rows != null) {// Matched columns:
			// Convert the interesting column into string array
			if (ResultHolder.hasValue(ecg)) {
				// The key request becomes column objects: TRUE means all columns (EMPTY_ARRAY),
				// names are looked up, and 1-based indexes must lie within the insert columns.
				com.dorlafen.sql.DbValue[] gennedvalues = null;

				if (ecg.value == Boolean.TRUE) {// ALL_RESULT
					gennedvalues = com.dorlafen.sql.DbValue.EMPTY_ARRAY;
				} else if (ecg.value instanceof String[]) { // column names
					final String[] assigns = (String[]) ecg.value;
					gennedvalues = new com.dorlafen.sql.DbValue[assigns.length];
					for (int i = 0; i < gennedvalues.length; i++) {
						gennedvalues[i] = updateTableHandle.getColumnByName(assigns[i]);
					}
				} else if (ecg.value instanceof int[]) {// integer
					final int[] assigns = (int[]) ecg.value;
					gennedvalues = new com.dorlafen.sql.DbValue[assigns.length];
					for (int i = 0; i < gennedvalues.length; i++) {
						if (assigns[i] < 1 || assigns[i] > insertedRows.types.length) {
							throw com.dorlafen.global.SqlErrors.createSqlException("Invalid column index: " + assigns[i], 217346);
						}
						gennedvalues[i] = insertedRows.types[assigns[i] - 1];
					}
				}
				ecg.value = gennedvalues;
			}

			int row = 0;
			// One conversion buffer serves every row, so each row overwrites the previous row's
			// values.
			final Object[] convertedRowBuffer = new Object[insertedRows.rows[row].length]; // reused

			// All rows but the last are inserted without ecg; only the last passes ecg to
			// runOperation.
			if (insertedRows.rows.length > 1) {// Multi row
				for (; row < insertedRows.rows.length - 1; row++) {
					// Do convert:
					com.valsalia.value.ExpressionOps.convertInto(insertedRows.rows[row], convertedRowBuffer, config2.prefetchCount, config2.charset);
					updateTableHandle.runOperation(insertedRows.types, convertedRowBuffer, null);
				}
			} // endif

			com.valsalia.value.ExpressionOps.convertInto(insertedRows.rows[row], convertedRowBuffer, config2.prefetchCount, config2.charset);

			updateTableHandle.runOperation(insertedRows.types, convertedRowBuffer, ecg);
			row++;

			// row now equals the number of rows inserted.
			return row;
		} else if (insertedRows.context != null) {// Select insert:
			int rowCount = 0;
			AbstractResultSet selectTableHandle = null;
			try {
				selectTableHandle = buildQuery(updatable, insertedRows.context, stopCallback, stmt, stmt.getMaxRows(), stmt.getFetchSize(), false, false, config2);
				// fetchRowCount copies the query's rows and returns their count; the query result
				// is closed afterwards whatever happens.
				rowCount = updateTableHandle.fetchRowCount(insertedRows.types, selectTableHandle);

			} finally {
				if (selectTableHandle != null) {
					try {
						selectTableHandle.close();
					} catch (SQLException e) {
						// ignored
					}
					selectTableHandle = null;
				}
			}
			return rowCount;
		} else {// Computed value: INSERT VALUES(0.46, GENERATE_VALUE)

			final Object objectTableHandle = insertedRows.lookup.getValue(config2.prefetchCount, config2.charset);

			if (objectTableHandle instanceof ResultSet) {// insert rows from the result set:
				int rowCount = 0;
				final ResultSet valueCheckTableHandleHandle = (ResultSet) objectTableHandle;
				int nolockTimes = valueCheckTableHandleHandle.getMetaData().getColumnCount();
				// The result set must have exactly as many columns as the insert list.
				if (insertedRows.types.length != nolockTimes) {// columns is not match;
					if (insertedRows.types.length > nolockTimes) {
						throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (insertedRows.types.length - nolockTimes) + " insert-value.", 135169);
					}
					throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (nolockTimes - insertedRows.types.length) + " column-identifier.", 135169);
				}

				// INSERT UNION Support

				attachResultSource(valueCheckTableHandleHandle, updateTableHandle);

				// Scrollable results are rewound so that every row is copied; forward-only results
				// are read from where they stand.
				if (valueCheckTableHandleHandle.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					valueCheckTableHandleHandle.beforeFirst();
				}
				rowCount = updateTableHandle.fetchRowCount(insertedRows.types, valueCheckTableHandleHandle);

				return rowCount;
			}

			throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
		} // endif

	}

	/**
	 * Inserts rowCount rows from the statement's resultCache, starting at its rowIndex, or
	 * rowCount copies of appendBuf when no column mapping is given. ecg.offsets ends with one
	 * entry per row inserted, even when an insert fails.
	 */
	protected static int insertRows(final CachedRows updateFlow, final BaseStatement stmt, final ResultHolder ecg, final int rowCount, final Object[] appendBuf, final int[] targetColumns, final int[] sourceColumns, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {
		final AbstractDataOperation updateTableHandle = (AbstractDataOperation) updateFlow.resource.entries[0];
		int i = 0;

		try {
			final DbValue[] types = updateFlow.types;

			if (targetColumns != null) {
				final com.valsalia.value.ValueBuffer cb = stmt.resultCache;
				// When the mapping is the identity over all columns, the cached rows are passed
				// straight through.
				boolean fixCID = (types.length == targetColumns.length);

				if (fixCID) {// Check CID:
					for (int k = 0; k < sourceColumns.length; k++) {
						if (k != sourceColumns[k]) {
							fixCID = false;
							break;
						}
					}
				}
				if (fixCID) {
					for (; i < rowCount; i++) {
						updateTableHandle.runOperation(types, cb.objectRows[cb.rowIndex], null);
						cb.rowIndex++;
					}
				} else {
					for (; i < rowCount; i++) {
						// Copy column:
						for (int j = 0; j < targetColumns.length; j++) {
							// Otherwise source column sourceColumns[j] is copied into slot
							// targetColumns[j] of appendBuf, whose other slots keep their values.
							appendBuf[targetColumns[j]] = cb.objectRows[cb.rowIndex][sourceColumns[j]];
						}

						updateTableHandle.runOperation(types, appendBuf, null);
						cb.rowIndex++;
					}
				}
			} else {
				for (; i < rowCount; i++) {
					updateTableHandle.runOperation(types, appendBuf, null);
				}
			}
		} finally {
			// i counts only completed inserts, so after a failure offsets matches what was
			// written.
			final int[] genKeys = new int[i];
			for (int j = 0; j < genKeys.length; j++) {
				genKeys[j] = 1;
			}
			ecg.offsets = genKeys;
		}

		return i;
	}

	// create table
	protected static int createTableAsSelect(final CreateTableCommand spec, final BaseStatement stmt, final com.valsalia.concurrent.QueryState stopCallback, final SqlStatement asatement, final com.valsalia.concurrent.StorageConfig config2)
			throws SQLException {
		// CREATE [TEMP] TABLE :tableName ( <COLUMN_DEFINES> ) [AS <QUERY> | <COLUMN_REF>]

		final boolean isTemp = spec.flagged;
		// Creates a table from a column list and/or a source, which is either a query or a column
		// reference that yields a ResultSet or an InputStream. Without a list, the source supplies
		// the columns; with one, the list must match the source width. The source rows are then
		// copied into the new table.
		final QualifiedName qn = spec.node;
		ObjectList columns = spec.columns;

		StatementPlan prepareQuery = null;
		ColumnRef ref = null;
		ResultSet specialSelectQuery = null;
		int rowCount = 0;
		try {

			// table values assigned:
			if (spec.defaultValue != null) {
				final Object defaultValue = spec.defaultValue;

				int columnCount = 0;
				if (defaultValue instanceof QueryNode) {
					final QueryNode query = (QueryNode) defaultValue;

					final RowState state = new RowState(stmt);
					try {
						// A failed compile releases the RowState before the error propagates.
						prepareQuery = SelectCompiler.build(0, null, query, state, asatement.getFetchSize(), true, config2);
					} catch (SQLException e) {
						state.release(-1);
						throw e;
					}
					columnCount = state.values.length;

					// Auto saved select columns:
					if (columns == null) {
						// Without a column list, the query's select columns become the
						// definitions.
						final ColumnInfo[] cis = ColumnDescriptor.buildColumnArray(state.values, config2.charset);
						columns = new ObjectList(cis.length);
						for (int i = 0; i < cis.length; i++) {
							columns.add(DataType.wrap(cis[i]));
						}
					} // endif
				} else {// ColumnRef
					ref = (ColumnRef) defaultValue;
					ref.setSource(stmt.resultCache);// Set start pos:

					final Object temp = ref.getValue(config2.prefetchCount, config2.charset);
					// An InputStream creates the table straight from the stream and returns; any
					// other value that is not a ResultSet is an error.
					if (!(temp instanceof ResultSet)) {
						if (temp instanceof InputStream) {
							// create the table from a stream
							return asatement.connection.createTableFromStream(isTemp, qn, (InputStream) temp);
						}
						throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
					} // endif

					specialSelectQuery = (ResultSet) temp;
					// check value columns:
					final ResultSetMetaData rsmd = specialSelectQuery.getMetaData();
					columnCount = rsmd.getColumnCount();
					if (columns == null) {
						final ColumnInfo[] cis = ColumnDescriptor.buildColumns(qn, rsmd, config2.charset);
						columns = new ObjectList(cis.length);

						boolean oracleStyle = false;

						// Does the result set come from a statement in mode 6, or in mode 0 with subprotocol 5?
						if (specialSelectQuery instanceof AbstractResultSet) {
							final Statement auxStmt = ((AbstractResultSet) specialSelectQuery).getStatement();

							if (auxStmt instanceof SqlStatement) {
								final com.valsalia.concurrent.StorageConfig stmtConfig2 = ((SqlStatement) auxStmt).connection.getStorageConfig();
								// For a result set from another connection of kind 6, or of kind 0
								// with driver index 5, text types are adjusted below.
								if (stmtConfig2.kind == 6 || stmtConfig2.kind == 0 && com.dorlafen.sql.JdbcDrivers
										.findDriverIndex(stmtConfig2.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) {
									oracleStyle = true;
								}
							}
						}

						for (int i = 0; i < cis.length; i++) {
							final DataType dt = DataType.wrap(cis[i]);

							if (oracleStyle) {

								// Long text (Types.LONGVARCHAR) shorter than 128 becomes VARCHAR;
								// when its precision is unknown, the length is resolved through
								// the column itself and errors are ignored. Example: length 50
								// gives VARCHAR.
								if (dt.count() == -1) {
									int len = dt.getPrecision();
									if (len <= 0 && (cis[i] instanceof com.dorlafen.resultset.TableSource)) {
										try {
											final com.dorlafen.resultset.TableSource b = (com.dorlafen.resultset.TableSource) cis[i];
											len = b.resolve(b.count(), 96);
										} catch (SQLException e) {
											// Ignore this as error
										}
									}

									// short long text becomes VARCHAR
									if (len > 0 && len < 128) {
										dt.setType(12);
									}

								} else if (dt.count() == 12) {
									// VARCHAR without a usable length becomes long text
									if (dt.getPrecision() <= 0 || dt.getPrecision() > 255) {
										dt.setType(-1);
									}
								}

							} // endif

							columns.add(dt);
						} // end for
					} // endif
				} // endif defaultValue

				// Example: three definitions and two select columns report one missed SELECT
				// column.
				if (columnCount != columns.size()) {// mistake
					if (columnCount < columns.size()) {
						throw com.dorlafen.global.SqlErrors.createSqlException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (columns.size() - columnCount) + " SELECT column.", 135169);
					}
					throw com.dorlafen.global.SqlErrors.createSqlException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (columnCount - columns.size()) + " column-definition.", 135169);
				} // endif
			} // endif table:=select ..
				// CREATE TABLE xx ( <COLUMN LIST>)

			rowCount = asatement.connection.createTable(isTemp, qn, columns, KeyDefinition.buildKeyDefinitions(columns, spec.keyColumns));

			// Without a source, the count returned by createTable is the result.
			if (spec.defaultValue == null) {
				return rowCount;// Create table without values
			}

			AbstractDataOperation updateTableHandle = null;
			try {
				updateTableHandle = asatement.connection.getUpdatableTable(68, qn, 3, 1, true);
				if (prepareQuery != null) {
					// The compiled query runs only now, after the table exists.
					specialSelectQuery = buildQuery(false, prepareQuery, stopCallback, asatement, asatement.getMaxRows(), asatement.getFetchSize(), false, false, config2);
				}

				attachResultSource(specialSelectQuery, updateTableHandle);
				final DbValue[] appendedValues;
				if (columns != null) {
					appendedValues = new com.dorlafen.sql.DbValue[columns.size()];
					// BEGIN: Get column names case-sensitive
					for (int i = 0; i < columns.size(); i++) {
						final Object o = columns.get(i);
						String columnLabel;
						if (o instanceof DataType) {
							columnLabel = ((DataType) o).getColumnLabel();
						} else {
							columnLabel = ((com.dorlafen.sql.DbValue) o).getString();
						}

						// Each defined column is looked up in the new table, and a name that
						// cannot be found there is an error.
						final ColumnDescriptor column = updateTableHandle.getColumnByName(columnLabel);
						if (column == null) {
							throw com.dorlafen.global.SqlErrors.createSqlException("Invalid column: " + columnLabel, 213249);
						}
						appendedValues[i] = column;
					}
					// END: Get column names case-sensitive
				} else {// Source columns
					// Without definitions, the source's column labels name the target columns.
					final ResultSetMetaData md = specialSelectQuery.getMetaData();
					appendedValues = new com.dorlafen.sql.DbValue[md.getColumnCount()];
					for (int i = 0; i < appendedValues.length; i++) {
						final ColumnDescriptor column = updateTableHandle.getColumnByName(md.getColumnLabel(i + 1));
						if (column == null) {
							throw com.dorlafen.global.SqlErrors.createSqlException("Invalid column: " + md.getColumnLabel(i + 1), 213249);
						}
						appendedValues[i] = column;
					}
				}

				if (specialSelectQuery.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					specialSelectQuery.beforeFirst();
				}
				rowCount = updateTableHandle.fetchRowCount(appendedValues, specialSelectQuery);
			} finally {
				closeQuietly(updateTableHandle, -1);
				// Only a result set opened here is closed; one supplied through the column
				// reference is left open.
				if (prepareQuery != null && specialSelectQuery != null) {
					try {
						specialSelectQuery.close();
					} catch (SQLException e) {
						// ignored
					}
				}
			} // end try

		} finally {
			// The compiled plan is released however the statement ends.
			if (prepareQuery != null) {
				prepareQuery.release(-1);
			}
		}

		return rowCount;
	}

	protected static int cloneTable(NodeValue patch, BaseStatement fromStmt, com.valsalia.concurrent.QueryState stopCallback, SqlStatement stmt, com.valsalia.concurrent.StorageConfig config2) throws SQLException {

		// Only storage kinds 2, 4, 6 and 8 support this; any other kind fails.
		final int mode = config2.kind;
		switch (mode) {

		case 2:
		case 4:
		case 6:
		case 8: {
			final QualifiedName src, dest;
			com.valsalia.concurrent.ResourcePath d, s;
			// With SourcedRow, the destination must pass checkCreate before the source is
			// resolved; with RecordDestination, the source must pass checkExists first. Either
			// check returning false ends the command with 0.
			if (patch instanceof SourcedRow) {
				final SourcedRow rq = (SourcedRow) patch;
				src = rq.sourceName;
				dest = rq.node;

				fromStmt.connection.qualifyWithCatalog(dest);
				// check file schema:
				d = fromStmt.connection.resolvePath(true, dest, false);

				if (!AbstractTable.checkCreate(patch.commandType, rq.flag != null, d, false)) {
					return 0;
				}

				fromStmt.connection.qualifyWithCatalog(src);
				s = fromStmt.connection.resolvePath(true, src, false);

			} else {
				final RecordDestination rd = (RecordDestination) patch;
				final QualifiedName cn = src = rd.node;
				fromStmt.connection.qualifyWithCatalog(cn);
				// check file schema:
				s = fromStmt.connection.resolvePath(true, cn, false);
				if (!AbstractTable.checkExists(patch.commandType, rd.value != null, s)) {
					return 0;
				}

				dest = rd.destination;
				fromStmt.connection.qualifyWithCatalog(dest);
				d = fromStmt.connection.resolvePath(true, dest, false);
			}

			// Resolved paths are compared, so two spellings of the same table are caught.
			if (s.equals(d)) {// source and destination are the same
				throw com.dorlafen.global.SqlErrors.createSqlException(SqlCommand.keywordFor(patch.commandType) + " can not clone self for " + src, 270336);
			}

			AbstractMetaDataSet tableHandle = null;
			try {
				tableHandle = stmt.connection.openTable(69, src, 6, 0, true);
				// The source must be a query result, and its session copies it to the destination
				// path.
				if (!(tableHandle instanceof AbstractQueryResult)) {
					throw com.dorlafen.global.SqlErrors.createSqlException("Can not do " + patch.commandName() + " for read-only table.", 40960);
				}
				return ((AbstractQueryResult) tableHandle).getSession().copyTable(patch.commandType, dest, d, 1, fromStmt.connection);

			} finally {
				closeQuietly(tableHandle, -1);
			}
		}
		default:
			throw com.dorlafen.global.SqlErrors.createSqlException("Please contact support@vendor.example to support " + patch.commandName(), 40960);
		} // end switch
	}


	/**
	 * Clones a table onto another one; refuses to clone a table onto itself.
	 */
	protected static int cloneRow(NodeValue udf, BaseStatement statement,
			QueryState cmdState, SqlStatement rowCount,
			StorageConfig  conn2)
			throws SQLException {

		// Resolves two paths and renames the table at d to s through the connection; d must pass
		// checkExists, and for SourcedRow s must also pass checkCreate.
		ResourcePath d, s;
		QualifiedName destination, destinationSchema;
		if (udf instanceof SourcedRow) {
			SourcedRow sc = (SourcedRow) udf;

			destination = sc.sourceName;
			destinationSchema = sc.node;

			statement.connection.qualifyWithCatalog(destinationSchema);
			s = statement.connection.resolvePath(true, destinationSchema, false);
			if (!AbstractTable.checkCreate(sc.commandType, sc.alias != null, s,
					false))
				return 0;

			statement.connection.qualifyWithCatalog(destination);
			d = statement.connection.resolvePath(true, destination, false);

			if (!AbstractTable.checkExists(sc.commandType, false, d))
				return 0;
		} else {
			RecordDestination ar = (RecordDestination) udf;
			destination = ar.node;

			statement.connection.qualifyWithCatalog(destination);
			d = statement.connection.resolvePath(true, destination, false);
			if (!AbstractTable.checkExists(ar.commandType, ar.value != null, d))
				return 0;

			destinationSchema = ar.destination;
			statement.connection.qualifyWithCatalog(destinationSchema);
			s = statement.connection.resolvePath(true, destinationSchema, false);
		}

		// When the two extensions differ, ignoring case, s is rebuilt with withParentPrefix using
		// d's extension before the paths are compared.
		if (!ValueConverter.valuesEqual(s.getExtension(), d.getExtension(), true))
			s = s.withParentPrefix(d.getExtension());

		if (d.equals(s))
			throw SqlErrors.createSqlException(SqlCommand.keywordFor(udf.commandType)
					+ " can not clone self for " + destination,
					270336);

		// Returns 1 after the rename; the checks above return 0 instead of failing.
		statement.connection.renameTable(udf.commandType, d, s);

		return 1;
	}

	/**
	 * Intersects two row cursors, choosing the routine by their concrete types; a null or empty
	 * operand gives an empty bitmap. A list writer on the left is converted to a bitmap and the
	 * call retried. An unsupported pair fails with an internal error.
	 */
	protected static final AbstractRowCursor joinRelations(
			AbstractRowCursor c1, AbstractRowCursor c2)
			throws SQLException {

		if (c1 == null || c2 == null || c1.getRowCount() == 0
				|| c2.getRowCount() == 0)
			return new BitmapCursor(new LongList(0), false, 0);

		if (c1 instanceof BitmapCursor) {
			if (c2 instanceof BitmapCursor)
				return BitmapCursor.intersectRows(
						(BitmapCursor) c1, (BitmapCursor) c2);
			else if (c2 instanceof BitmapRowidCursor)
				return BitmapCursor.filterRows(
						(BitmapCursor) c1, (BitmapRowidCursor) c2);
			else if (c2 instanceof ScopeRowidCursor)
				return BitmapCursor.intersectRows(
						(BitmapCursor) c1, (ScopeRowidCursor) c2);
		} else if (c1 instanceof ListRowWriter) {
			if (c2 instanceof ListRowWriter)

				return ListRowWriter.merge((ListRowWriter) c1, (ListRowWriter) c2);
			else
				return joinRelations(new BitmapCursor((ListRowWriter) c1), c2);
		} else if (c1 instanceof BitmapRowidCursor) {
			if (c2 instanceof BitmapRowidCursor)
				return BitmapRowidCursor.intersectBitmaps((BitmapRowidCursor) c1,
						(BitmapRowidCursor) c2);
			else if (c2 instanceof BitmapCursor)
				return BitmapRowidCursor.intersectWith(((BitmapRowidCursor) c1),
						((BitmapCursor) c2).rowIndex);
			else if (c2 instanceof ScopeRowidCursor)
				return BitmapRowidCursor.intersectWith(
						(BitmapRowidCursor) c1, ((ScopeRowidCursor) c2).scope);
		} else if (c1 instanceof ScopeRowidCursor) {
			if (c2 instanceof ScopeRowidCursor)
				return ScopeRowidCursor.intersectScopes(
						(ScopeRowidCursor) c1, (ScopeRowidCursor) c2);
			else if (c2 instanceof BitmapRowidCursor)
				return ScopeRowidCursor.intersectWithBitmap(
						(ScopeRowidCursor) c1, (BitmapRowidCursor) c2);
			else if (c2 instanceof BitmapCursor)
				return BitmapCursor.intersectRows(
						(ScopeRowidCursor) c1, (BitmapCursor) c2);
		}

		// An ListRowWriter on the right is converted only after the left operand failed to match, so
		// each side is converted at most once.
		if (c2 instanceof ListRowWriter)
			return joinRelations(c1, new BitmapCursor((ListRowWriter) c2));

		throw SqlErrors.createSqlException("Inner Error: failed to join "
				+ c1 + " and " + c2 + ".",
				139264);
	}

	/**
	 * Combines two AbstractCursors under name in the same way. Empty operands give an empty
	 * result, and a ValueColumn is converted to a BitmapResult unless both operands are
	 * ValueColumns, which concat.
	 */
	protected static final AbstractCursor joinTables(String name,
			int kind, AbstractCursor c1, AbstractCursor c2)
			throws SQLException {

		if (c1.getSize() == 0 || c2.getSize() == 0)
			return BitmapResult.empty(name);

		if (c1 instanceof BitmapResult) {
			if (c2 instanceof BitmapResult)
				return BitmapResult.intersect(
						name, (BitmapResult) c1, (BitmapResult) c2);
			else if (c2 instanceof BitmapScope)
				return BitmapResult
						.intersectWith(name, (BitmapResult) c1, (BitmapScope) c2);
			else if (c2 instanceof IntScopeRowidList)
				return BitmapResult.intersectIndexed(name,
						(BitmapResult) c1, (IntScopeRowidList) c2);
		} else if (c1 instanceof ValueColumn) {
			if (c2 instanceof ValueColumn)
				return ValueColumn.concat(name,
						(ValueColumn) c1, (ValueColumn) c2);

			return joinTables(name, kind, new BitmapResult((ValueColumn) c1), c2);
		} else if (c1 instanceof BitmapScope) {
			if (c2 instanceof BitmapScope)
				return BitmapScope.intersect(name, (BitmapScope) c1, (BitmapScope) c2);
			else if (c2 instanceof BitmapResult)
				return BitmapResult.intersectWith(name,
						(BitmapResult) c2, (BitmapScope) c1);
			else if (c2 instanceof IntScopeRowidList)
				return IntScopeRowidList.combineWithBitmap(name,
						(IntScopeRowidList) c2, (BitmapScope) c1);
		} else if (c1 instanceof IntScopeRowidList) {
			if (c2 instanceof IntScopeRowidList)
				return IntScopeRowidList.combine(name,
						(IntScopeRowidList) c1, (IntScopeRowidList) c2);
			else if (c2 instanceof BitmapScope)
				return IntScopeRowidList.combineWithBitmap(name,
						(IntScopeRowidList) c1, (BitmapScope) c2);
			else if (c2 instanceof BitmapResult) {
				// For kind 0, an indexed list against a bitmap is handled with the operands
				// swapped.
				if (kind == 0)
					return joinTables(name, kind, c2, c1);

				return BitmapResult.intersectIndexedRev(name,
						(IntScopeRowidList) c1, (BitmapResult) c2);
			}
		}

		if (c2 instanceof ValueColumn)
			return joinTables(name, kind, c1, new BitmapResult((ValueColumn) c2));
		else
			throw SqlErrors.createSqlException("Inner Error: failed to join "
					+ c1 + " and " + c2 + ".",
					139264);
	}

	/**
	 * Builds the StorageConfig for a connection URL. Drivers 3 and 4 move to 5 and 6 when that
	 * driver accepts the URL, the properties are copied with info as defaults, and the URL path is
	 * parsed with them.
	 */
	public static StorageConfig createConnection(
			int driver, String url, Properties info)
			throws SQLException {
		switch (driver) {
			case 3:
			case 4:
				if (JdbcDrivers.acceptsUrl(driver + 2, url))
					driver += 2;
				break;
		}

		// java.util.Properties(info) reads unset keys through info, so values set on aInfo do not
		// reach the caller's object.
		Properties aInfo = new Properties(info);
		String user = JdbcDrivers.getPropertyValue(aInfo, url);

		url = JdbcDrivers.parseUrlPath(driver, url, aInfo, user);

		return new StorageConfig(driver, user, aInfo, url);
	}

	/**
	 * Answers through evaluateRowCondition on the named table. If newLock succeeds, acquire is
	 * called as well and FALSE is returned; otherwise TRUE, also when the lock attempt fails with
	 * error 393216. Returns null without a connection.
	 */
	public static Boolean checkDatabaseExists(FunctionCall call)
			throws SQLException {
		String db = (String) call.getArgAt(0);
		JdbcConnection _conn = (JdbcConnection) call.connection();
		if (_conn == null) return null;

		QualifiedName p = new QualifiedName(db);
		try {
			if (evaluateRowCondition(p, true, _conn) > 0) {
				evaluateRowCondition(p, false, _conn);
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (SQLException e) {
			if (e.getErrorCode() == 393216)
				return Boolean.TRUE;
			throw e;
		}
	}

	/**
	 * Opens the named table, reads the property named by the second argument, and closes the table
	 * with the connection's delay even when the read fails.
	 */
	public static Object getFieldValue(FunctionCall call)
			throws SQLException {
		String aName = (String) call.getArgAt(0);
		String fName = (String) call.getArgAt(1);

		JdbcConnection _conn = (JdbcConnection) call.connection();
		if (_conn == null) return null;

		AbstractMetaDataSet cur = _conn.openTable(69,
				new QualifiedName(aName), 6, 0, true);
		try {
			return cur.getProperty(fName);
		} finally {
			closeQuietly(cur, _conn.getStorageConfig().delayedCloseMillis);
		}
	}

	/**
	 * Resolves references in o against a holder with no table entries, so column lookups find
	 * nothing and only variables, parameters and functions bind.
	 */
	private static void initStatement(Object o,
			BaseStatement st) throws SQLException {
		CacheHolder record = new CacheHolder(st);
		record.entries = new AbstractMetaDataSet[0];
		resolveReferences(o, record);
	}

	protected static int declareVariable(LiteralValue declare,
			BaseStatement statement, int timezone, String encoding)
			throws SQLException {
		// A declaration without a DataType keeps sqlType 1132 and uses the declared object itself
		// as the value.
		int sqlType = 1132;
		Object v = declare.context;

		if (declare.context instanceof DataType) {
			DataType dt = (DataType) declare.context;
			sqlType = dt.count();

			switch (sqlType) {
				case -80298029: { // type of another declared variable
					TypedValue value = statement.connection
							.findVariable(new CompoundName(dt.getRawTypeName()));
					if (value == null)
						throw SqlErrors.createSqlException("Can't find variable: "
								+ dt.getRawTypeName() + " in connection "
								+ statement.connection.toString(),
								213250);

					// Takes that variable's type and a copy of its current value made by
					// deepCopyCopyable.
					sqlType = value.count();
					v = ValueConverter.deepCopyCopyable(
							value.getValue(timezone, encoding));
					break;
				}
				case Types.OTHER:
					throw SqlErrors
							.createSqlException("DECLARE variable don't know "
									+ "the SQL type "
									+ dt.getRawTypeName() + " of "
									+ dt.getColumnLabel(),
									139264);
				default: {
					v = dt.getDefaultValue();
					// Without a default, only ARRAY gets a value, built from the type declaration;
					// other types stay null.
					if (v == null) {
						switch (sqlType) {
							case 2003: /* Types.ARRAY: */
								v = ExpressionOps
										.convertNullable(dt.getTypeDeclaration(), v, true, encoding);
								break;
						}
						break;
					}

					// A default is resolved like a statement expression and converted to the
					// declared type.
					initStatement(v, statement);
					v = com.valsalia.value.ValueConverter.convert(sqlType, v, timezone, encoding);
					break;
				}
			}
		}

		// Every declared name receives the same value object.
		for (int i = 0; i < declare.source.size(); i++) {
			TypedValue var = new TypedValue(new CompoundName((String) declare.source
					.get(i)), sqlType, v);
			statement.connection.applyVariable(var);
		}

		return declare.source.size();
	}

	protected static int declareVariableList(RowCollector list,
													BaseStatement statement, int timezone, String encoding)
													throws SQLException {
		// All expressions are resolved before the first variable is set; each row is {name,
		// value}.
		initStatement(list.rows, statement);

		for (int i = 0; i < list.rows.size(); i++) {
			Object[] chain = (Object[]) list.rows.get(i);
			statement.connection.setVariable((CompoundName) chain[0],
					chain[1], timezone, encoding);
		}
		return list.rows.size();
	}

	public static Object fetchValue(Object expr,
											  int timezone, String encoding)
			throws SQLException {
		Object result = ExpressionOps.convertValue(expr, timezone, encoding);
		// The backward walk happens only when the value is null. Example: values 5, null, null
		// with the table on the third row give 5.
		if (result == null) {

			try { // walk back over earlier rows until a value is found
				// Anything other than a reference bound to a column descriptor raises a
				// ClassCastException, caught below, and the null is returned unchanged.
				ColumnDescriptor column = (ColumnDescriptor) ((ColumnRef2) expr).getValue();
				if (column.getConnection() instanceof AbstractMetaDataSet) {
					AbstractMetaDataSet cursor = (AbstractMetaDataSet) column.getConnection();
					Object rowState = cursor.getSnapshot();
					try {
						while (cursor.move(-1) == true) {
							result = column.getValue(timezone, encoding);
							if (result != null) break;
						}
					} finally {
						// The saved position is restored even if a step fails.
						cursor.acceptValue(rowState);
					}
				}
			} catch (ClassCastException e) { // not a column reference
			}
		}

		return result;
	}

	public static Object fetchNonEmptyValue(Object expr, int timezone,
															  String encoding) throws SQLException {
		Object result = ExpressionOps.convertValue(expr, timezone, encoding);
		// Runs only when isZeroOrBlank treats the value as empty; the walk is the same as in
		// fetchValue.
		if (ValueConverter.isZeroOrBlank(result, encoding)) {

			try { // walk back over earlier rows until a non-empty value is found
				ColumnDescriptor column = (ColumnDescriptor) ((ColumnRef2) expr).getValue();
				if (column.getConnection() instanceof AbstractMetaDataSet) {
					AbstractMetaDataSet cursor = (AbstractMetaDataSet) column.getConnection();
					Object rowState = cursor.getSnapshot();
					try {
						while (cursor.move(-1) == true) {
							result = column.getValue(timezone, encoding);
							if (!ValueConverter.isZeroOrBlank(result, encoding))
								break;
						}
					} finally {
						cursor.acceptValue(rowState);
					}
				}
			} catch (ClassCastException e) { // not a column reference
			}
		}

		return result;
	}

	protected static int createViewFromSelect(CreateViewCommand source,
			BaseStatement statement, SqlStatement rowCount,
			StorageConfig properties) throws SQLException {
		ObjectList columns = source.columns;
		StatementPlan plan = null;
		try {
			// The query is compiled only to check its column count against the declared names. The
			// view is then created from the command, and the plan is released in every case.
			RowState record = new RowState(statement);

			QueryNode cinnamon = source.table;
			try {
				plan = SelectCompiler.build(0, null, cinnamon, record,
						rowCount.getFetchSize(), true, properties);
			} catch (SQLException e) {
				record.release(-1);
				throw e;
			}

			int oCount = record.values.length;
			if (columns == null) {
				ColumnInfo[] info = ColumnDescriptor.buildColumnArray(
						record.values, properties.charset);

				columns = new ObjectList(info.length);
				for (int i = 0; i < info.length; i++)
					columns.add(info[i].getColumnLabel());
			} else if (oCount != columns.size()) {
				if (oCount < columns.size())
					throw SqlErrors
							.createSqlException("Create VIEW Grammar Error: "
									+ "SELECT column list must correspond to column-name list, but you had missed "
									+ (columns.size() - oCount)
									+ " SELECT column.",
									135169);
				else
					throw SqlErrors
							.createSqlException("Create VIEW Grammar Error: "
									+ "SELECT column list must correspond to column-name list, but you had missed "
									+ (oCount - columns.size())
									+ " column-definition.",
									135169);
			}

			return rowCount.connection.createView(source);
		} finally {
			if (plan != null)
				plan.release(-1);
		}
	}

	/**
	 * Prepares the comment lines written at the head of a CSV file and
	 * stores their line count in nOut[0]. A numeric comment yields that many
	 * empty lines.
	 * <code>@return: NULL|String, NULL when no comment is given.</code>
	 **/
	public static final String prepareCsvComment(int[] nOut, String EOLs,
														   String comments, String encoding) throws SQLException {

		// nOut[0] starts at 0, so a missing or empty comment reports no lines.
		nOut[0] = 0;
		String comments_s = null;
		if (comments != null) {
			comments = ValueConverter.stringFromChars(ByteCodec
					.unescape(comments.toCharArray()));
			if (comments.length() > 0) {
				// A comment that parses as a number from 1 to 2999 becomes that many line ends.
				// Example: 3 gives three EOLs and nOut[0] = 3. Other numbers, and text that fails
				// to parse, are kept as text.
				if (Character.isDigit(comments.charAt(0))) {
					try {
						int rownum = Integer.parseInt(comments);
						if (rownum > 0
								&& rownum < 3000) {
							comments_s = "";
							nOut[0] = rownum;
							for (int i = 0; i < rownum; i++) {
								comments_s += ValueConverter.toString2(EOLs,
										encoding);
							}

							return comments_s;
						}
					} catch (NumberFormatException e) {
					}
				}

				comments_s = comments;
				String EOL = EOLs;
				// For a newline line end, every line break in the comment becomes a carriage
				// return, so the count below sees one separator per break.
				if (PlatformInfo
						.isNewlineString(EOL)) {
					EOL = "\r";
					comments = StringUtil.replace(comments, "\r\n", "\r");
					comments = StringUtil.replace(comments, "\n", "\r");
				}

				// nOut[0] counts the line ends in the comment. Example: a, line end, b, line end
				// counts 2; a last line without a line end is not counted.
				for (int iter = 0, c; (c = comments.indexOf(EOL, iter)) >= 0; iter = c
						+ EOL.length()) {
					nOut[0]++;
				}
			}
		}

		return comments_s;
	}

	/**
	 * Export the contents of a ResultSet into a file using CSV format.<br>
	 * The {@link ResultSet} object can be of any implementation from a
	 * compliant driver.
	 * 
	 * @param results
	 *            a ResultSet with the data to be exported.
	 * @param destFile
	 *            the file where to export the ResultSet.
	 * @param formatSettings
	 *            the number and date formats used for the columns.
	 * @param config 
	 *            the connection properties.
	 * @throws SQLException
	 *             if something goes wrong.
	 */
	protected static void exportCsv(ResultSet results,
			ResourcePath destFile, FormatSettings formatSettings,
			StorageConfig  config)
			throws SQLException {
		// The header row is written unless _CSV_Header is false.
		boolean printHeader = StorageConfig.findBooleanProperty(config.properties,
				"_CSV_Header", true);

		String encoding = config.charset;
		
		String EOL = PlatformInfo.lineSeparator();
		String eol = config.properties
				.getProperty("_CSV_EOL");
		// A non-empty _CSV_EOL is unescaped and replaces the platform line separator.
		if (eol != null) {
			if (eol.length() > 0)
				EOL = ValueConverter.toString2(com.dorlafen.global.ByteCodec.unescape(ValueConverter
						.toBytes(eol, encoding)), encoding);
		}

		String coms = config.properties.getProperty(
				"_CSV_Comment", null);
		int[] nOut = new int[1];
		String comments = null;
		// A non-empty _CSV_Comment becomes the text written before the header, with its line count
		// in nOut[0].
		if (coms != null) {
			coms = ValueConverter.stringFromChars(ByteCodec
					.unescape(coms.toCharArray()));
			if (coms.length() > 0)
				comments = prepareCsvComment(nOut, EOL, coms,
						encoding);
		}

		byte[] seps = new byte[] { ',' };
		String sep = config.properties.getProperty(
				"_CSV_Separator", null);
		// Of several separators joined by __or__, only the first is used, encoded in the
		// connection charset.
		if (sep != null && sep.length() > 0) {
			String[] seps_s = TextUtil.split(ValueConverter.stringFromChars(ByteCodec
					.unescape(sep.toCharArray())), "__or__");
			if (seps_s.length > 0)
				seps = ValueConverter.toBytes(seps_s[0], encoding);
		}

		Byte quota = new Byte((byte) '\"');
		String quota_s = config.properties.getProperty(
				"_CSV_Quoter", null);
		// An empty _CSV_Quoter, or the text null, turns quoting off; otherwise the first character
		// of its unescaped value is the quote.
		if (quota_s != null) {
			if (quota_s.length() == 0 || quota_s.equals("null"))
				quota = null; // no quote character
			else {
				quota_s = ValueConverter.stringFromChars(ByteCodec
						.unescape(quota_s.toCharArray()));
				quota = new Byte((byte) quota_s.charAt(0));
			}
		} else
		// no quoting by default for separators other than ',' and ';'
		if (seps.length == 1 && seps[0] != ',' && seps[0] != ';') {
			quota = null;
		}

		// The file is prepared with writeAll and then opened; truncate(0) below drops any earlier
		// content before writing.
		FileFactory.writeAll(destFile, null, 4096,
				config);
		AbstractByteStore ram = FileFactory.open(destFile,
				1,
				4096, config);

		try {
			ram.truncate(0);

			writeCsvRows(results, ram, nOut[0], comments,
					printHeader, quota, seps,
					ValueConverter.toBytes(EOL, encoding), encoding,
					formatSettings, config);
		} finally {
			// The store is closed even when writing fails.
			ram.close();
			ram = null;
		}
	}

	private static void writeCsvRows(ResultSet results,
									 AbstractByteStore ram, int nComments, String comments,
									 boolean printHeader, Byte quota, byte[] seps, byte[] EOL,
									 String encoding, FormatSettings df,
									 StorageConfig  config) throws SQLException {
		// write offset
		long rram = 0;

		// rram is the write offset, and the comment lines go first when there are any.
		if (nComments > 0) { // comment lines at head of file
			byte[] b = ValueConverter.toBytes(comments, encoding);
			ram.writeFully(rram, b);
			rram += b.length;
		}

		ResultSetMetaData meta = results.getMetaData();
		int n = meta.getColumnCount();
		int types[] = new int[n];
		final Object[] formats = new Object[n];

		// Each column gets one format, taken from the first entry of the matching FormatSettings
		// array. Decimal columns get a DecimalFormat; date, time and timestamp columns get a
		// localized date format, falling back to the patterns shown.
		for (int col = 1; col <= n; col++) {
			types[col - 1] = meta.getColumnType(col);
			String format = null;
			switch (types[col - 1]) {

				case Types.NUMERIC:
				case Types.DECIMAL:
					format = df.decimalFormats[0];
					break;
				case Types.DATE:
					format = df.dateFormats[0];
					if (format == null) {
						format = "yyyy-MM-dd";
					}

					break;
				case Types.TIME:
					format = df.timeFormats[0];
					if (format == null) {
						format = "HH:mm:ss";
					}

					break;
				case Types.TIMESTAMP:
					format = df.timestampFormats[0];
					if (format == null) {
						format = "yyyy-MM-dd HH:mm:ss";
					}

					break;
				default:
					break;
			}

			switch (types[col - 1]) {

				case Types.NUMERIC:

				case Types.DECIMAL: {
					DecimalFormat nf = null;
					// The decimal symbols, when set, apply even without a pattern; with neither,
					// the column has no format and its value is written as plain bytes.
					if (df.decimalFormatSymbols != null
							&& df.decimalFormatSymbols[0] != null) {
						if (format == null) {
							// use default format
							nf = new DecimalFormat();
							nf.setDecimalFormatSymbols(df.decimalFormatSymbols[0]);
						} else {
							nf = new DecimalFormat(format,
									df.decimalFormatSymbols[0]);
						}
					} else if (format != null) {
						nf = new DecimalFormat(format);
					}

					formats[col - 1] = nf;
					break;
				}

				case Types.DATE:

				case Types.TIME:

				case Types.TIMESTAMP:
					formats[col - 1] = DateUtils
							.createLocalizedFormat(format, df.locale);
					break;
				default:
					break;
			}
		} // creates per-column number and date formats

		ByteBuilder buf = new ByteBuilder(512);

		// Header names are separated like fields but are never quoted.
		if (printHeader) {
			for (int col = 1; col <= n; col++) {
				buf
						.write(ValueConverter
								.toBytes(meta.getColumnName(col), encoding));
				if (seps != null && col < n) {
					buf.write(seps);
				}
			}

			buf.write(EOL);
			ram.writeBytesAt(rram, buf.toByteArray(), 0, buf.size());
			rram += buf.size();
		}

		// Date values are shifted into config.timeZone before formatting, with gmt false.
		boolean gmt = false;
		Calendar tc = config.timeZone;
		ByteBuilder cus = new ByteBuilder(256);

		while (results.next()) {
			buf.clear();

			for (int col = 1; col <= n; col++) {
				Object o1 = results.getObject(col);
				// shift date values into the configured calendar
				if (o1 instanceof java.util.Date && tc != null) {
					if (o1 instanceof java.sql.Date)
						o1 = DateUtils
								.toSqlDate((java.sql.Date) o1, tc, gmt);
					else if (o1 instanceof Time)
						o1 = DateUtils.toSqlTime((Time) o1, tc, gmt);
					else
						o1 = DateUtils.toSqlTimestamp(
								(java.util.Date) o1, tc, gmt);
				}

				// A null value writes nothing, so the field stays empty between separators.
				// Example: 1, null, x gives 1,,x before any quoting applies.
				if (o1 != null) {
					byte[] tbuf = null;
					switch (types[col - 1]) {

						case Types.BIT:

						case Types.BOOLEAN:
							// Booleans are written as T or F.
							tbuf = new byte[1];

							if (ValueConverter.toBoolean(o1,
									encoding)) {
								tbuf[0] = 'T';
							} else {
								tbuf[0] = 'F';
							}

							break;
						case Types.TINYINT:
						case Types.BIGINT:
						case Types.LONGVARBINARY:
						case Types.VARBINARY:
						case Types.BINARY:
						case Types.LONGVARCHAR:
						case Types.CHAR:
						case Types.INTEGER:
						case Types.SMALLINT:
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
						case Types.VARCHAR:
							tbuf = ValueConverter.toBytes(o1, encoding);
							break;
						case Types.NUMERIC:

						case Types.DECIMAL: {
							DecimalFormat nf = (DecimalFormat) formats[col - 1];
							if (nf == null) {
								tbuf = ValueConverter.toBytes(o1, encoding);
							} else {
								// Formatted numbers and dates use String.getBytes(), which encodes
								// with the platform default charset rather than the configured
								// encoding.
								tbuf = nf.format(o1).getBytes();
							}

							break;
						}

						case Types.DATE: {
							java.sql.Date sd = ValueConverter
									.toDate(o1, encoding, formats[col - 1]);
							SimpleDateFormat sdf = (SimpleDateFormat) formats[col - 1];
							if (sdf == null) {
								sdf = DateUtils.createLocalizedFormat(
										"yyyy-MM-dd", Locale.US);
							}
							tbuf = sdf.format(sd).getBytes();

							break;
						}

						case Types.TIME: {
							Time st = ValueConverter.toTime(o1, encoding,
									formats[col - 1]);
							SimpleDateFormat sdf = (SimpleDateFormat) formats[col - 1];
							if (sdf == null) {
								sdf = DateUtils.createLocalizedFormat(
										"HH:mm:ss", Locale.US);
							}
							tbuf = sdf.format(st).getBytes();

							break;
						}

						case Types.TIMESTAMP: {
							Timestamp st = ValueConverter.toTimestamp(
									o1, encoding, formats[col - 1]);
							SimpleDateFormat sdf = (SimpleDateFormat) formats[col - 1];
							if (sdf == null) {
								sdf = DateUtils.createLocalizedFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.US);
							}
							tbuf = sdf.format(st).getBytes();

							break;
						}

						// Value lists are written as JSON arrays; any other unrecognised object
						// stops the export with an error.
						default:
							if (o1 instanceof ValueList)
								o1 = new JsonArray((ValueList) o1).toString();

							if (o1 instanceof java.util.Date
									|| o1 instanceof Number
									|| o1 instanceof String
									|| o1 instanceof StringBuffer
									|| o1 instanceof Boolean
									|| o1 instanceof byte[]
									|| o1 instanceof char[]) {
								tbuf = ValueConverter.toBytes(o1, encoding);
							} else {
								throw SqlErrors.createSqlException(
										meta.getColumnName(col)
												+ " has an unsupported SQL type "
												+ types[col - 1]
												+ " for OUTFILE.",
										139264);
							}

							break;
					}

					// writes quoted
					OutfileWriter.writeEnclosedField(buf, cus, quota, seps, EOL, tbuf);
				}

				// No separator follows the last column.
				if (seps != null && col < n) {
					buf.write(seps);
				}
			}

			// finish a csv-record
			buf.write(EOL);

			// Each record is written at once, and the offset advances by its length.
			ram.writeBytesAt(rram, buf.toByteArray(), 0, buf.size());
			rram += buf.size();
		}

		// A forward-only engine result is switched to scroll-insensitive, so previous() below is
		// allowed and moves back from the after-last position the loop left.
		if (results.getType() == ResultSet.TYPE_FORWARD_ONLY
				&& results instanceof AbstractResultSet) {
			// makes a forward-only result set scrollable
			((AbstractResultSet) results)
					.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		} // change ResultSet mode

		if (results.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			results.previous();
		}
	}
}

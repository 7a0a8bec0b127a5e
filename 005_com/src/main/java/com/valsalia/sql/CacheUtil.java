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
import com.valsalia.value.ExtendedCall;
import com.valsalia.value.ExprNode;

/**
 * Static helpers that register a statement's sources by name and bind expression references to
 * them. A source is keyed by alias, or by bare table name plus catalog.table, schema.table or
 * catalog.schema.table.
 */
public final class CacheUtil {

	/**
	 * Hint bits returned by collectTableRefs and resolveIndexExpr. DEFAULT_FLAG marks a special
	 * function call, FLAG_COMPLEX a special resolved value.
	 */
	private static final int DEFAULT_FLAG = 1;

	private static final int FLAG_COMPLEX = 2;

	private static final int MODE_READ = 1;

	private static final int FLAG_NEW = 2;

	private static final int BATCH_LIMIT = 4;

	private static final int MODE_DELETE = 8;

	private static final int BATCH_FLAG = 16;

	protected static final int MODE_FORWARD = 32;

	private CacheUtil() {
	}

	// Rejects a table or alias that is already registered in the statement
	private static final void checkDuplicateAlias(QualifiedName name,
			ColumnMap cache) throws SQLException {
		if (name.getAlias() != null) {
			if (cache.get(name.getAlias()) >= 0) {
				throw SqlErrors
						.createSqlException(
								"Alias name " + name.getAlias()
										+ " has been declared more than one time in a same statement.",
								212992);
			}
		} else if (cache.get(name.getTableName()) >= 0) {
			if (name.getCatalogName() == null && name.getSchemaName() == null) {
				throw SqlErrors
						.createSqlException(
								"Table name "
										+ name.getTableName()
										+ " has been declared more than one time in a same statement.",
								212992);
			} else if (name.getSchemaName() == null) {
				// schema is null
				if (cache.get(name.getCatalogName() + "." + name.getTableName()) >= 0) {
					throw SqlErrors
							.createSqlException(
									"Table  "
											+ name.getCatalogName()
											+ "."
											+ name.getTableName()
											+ " has been declared more than one time in a same statement.",
									212992);
				}
			} else if (name.getCatalogName() == null) {
				// catalog is null
				if (cache.get(name.getSchemaName() + "." + name.getTableName()) >= 0) {
					throw SqlErrors
							.createSqlException(
									"Table "
											+ name.getSchemaName()
											+ "."
											+ name.getTableName()
											+ " has been declared more than one time in a same statement.",
									212992);
				}
			} else {
				if (cache.get(name.getCatalogName() + "." + name.getSchemaName()
						+ "." + name.getTableName()) >= 0) {
					throw SqlErrors
							.createSqlException(
									"Table "
											+ name.getCatalogName()
											+ "."
											+ name.getSchemaName()
											+ "."
											+ name.getTableName()
											+ " has been declared more than one time in a same statement.",
									212992);
				}
			}
		}
	}

	protected static void registerNames(ColumnMap cache, NamedTarget value,
			int i) {
		if (value.getAlias() != null) {
			cache.put(value.getAlias(), i);
		} else if (value.getTableName() != null) {
			// getOrPut keeps the first position for a bare table name. Two tables of that name
			// from different catalogs or schemas then stay reachable by their qualified keys,
			// while the bare name points at the first. When an alias is given, the table name is
			// not registered.
			cache.getOrPut(value.getTableName(), i);
			if ((value.getCatalogName() != null)
					|| (value.getSchemaName() != null)) {
				if (value.getSchemaName() == null) { // two names
					cache.put(
							value.getCatalogName() + "."
									+ value.getTableName(), i);
				} else if (value.getCatalogName() == null) { // two names
					cache.put(
							value.getSchemaName() + "."
									+ value.getTableName(), i);
				} else { // three names
					cache.put(value.getCatalogName() + "."
							+ value.getSchemaName() + "." + value.getTableName(), i);
				}
			}
		}
	}

	private static int findSourceIndex(CacheHolder holderHolder,
			ColumnDescriptor descriptor) {
		int pos;
		if (descriptor.getAlias() != null){
			pos = holderHolder.cache.get(descriptor.getAlias());
		}else if (descriptor.getCatalogName() == null
				&& descriptor.getSchemaName() == null) {
			pos = holderHolder.cache.get(descriptor.getColumnName());
		} else if (descriptor.getSchemaName() == null) {
			pos = holderHolder.cache.get(descriptor.getCatalogName() + "."
					+ descriptor.getColumnName());
		} else if (descriptor.getCatalogName() == null) {
			pos = holderHolder.cache.get(descriptor.getSchemaName() + "."
					+ descriptor.getColumnName());
		} else {
			pos = holderHolder.cache.get(descriptor.getCatalogName() + "."
					+ descriptor.getSchemaName() + "." + descriptor.getColumnName());
		}
		// not found directly: look inside joined tables
		if (pos < 0) {
			for (int i = 0; i < holderHolder.entries.length; i++) {
				if (holderHolder.entries[i] instanceof JoinTable) {
					JoinTable join = (JoinTable) holderHolder.entries[i];
					if (findSourceIndex(join.joinGroup, descriptor) >= 0) {
						return i;
					}
				}
			}
		}
		return pos;
	}

	protected static void resolveSource(int position, NamedTarget[] entries,
			int i, Object src, CacheHolder holderHolder, int type,
			int cacheMode, StorageConfig manager) throws SQLException {
		// Every source must be a QualifiedName, because this cast runs before the type tests
		// below. The duplicate check also runs before the slot is filled, so a clash leaves
		// entries[i] unchanged.
		QualifiedName name = (QualifiedName)src;
		checkDuplicateAlias(name, holderHolder.cache);
		if (src instanceof BinaryExpr) {
			BinaryExpr rs = (BinaryExpr) src;
			entries[i] = rs;
		} else if (src instanceof ValueHolder) {
			ValueHolder holder = (ValueHolder) src;
			entries[i] = holderHolder.owner.connection.wrapValue(holder);
			Object value = holder.getValue();
			if (value instanceof TableSource) {
				collectRefIndexes(new Object[] { value }, 0, holderHolder,
						CacheUtil.MODE_FORWARD);
			}
		} else if (src instanceof ValuesResult) {
			entries[i] = ((ValuesResult) src);
		} else if (src instanceof JoinTable) {
			JoinTable view = (JoinTable) src;
			entries[i] = view;
			view.open(holderHolder, type, cacheMode, manager);

			// an outer join whose names are all new to this statement is
			// treated as inner
			if (view.outer) {
				boolean inner = true;
				// The outer flag is cleared when none of the join's names is already registered in
				// this statement.
				Object[] keys = view.joinGroup.cache.keys();
				for (int ix = 0; ix < keys.length; ix++) {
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
			if (!view.outer || view.getTableName() == null) {
				Object[] keys = view.joinGroup.cache.keys();
				for (int ix = 0; ix < keys.length; ix++) {
					holderHolder.cache.getOrPut(keys[ix], i);
				}
			}
		} else if (src instanceof AggregateFunction) {
			entries[i] = ((AggregateFunction) src);
		} else if (src instanceof LazyResultSet) {
			entries[i] = (LazyResultSet) src;
		} else {
			try {
				entries[i] = holderHolder.owner.connection.resolveTable(
					position, name, type, cacheMode, true);
			} catch (SQLException ex) {
				// Only error 212992 gets the second lookup by name. Any failure there, including a
				// null name, rethrows the first exception, so the caller sees the original cause.
				if (ex.getErrorCode() != 212992) {
					throw ex;
				}

				try {
					String origin = holderHolder.owner.connection
							.lookupTableName((QualifiedName) src);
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
		registerNames(holderHolder.cache, entries[i], i);
	}

	protected static final void closeAll(NamedTarget[] entry, int hint) {
		if (entry != null) {
			for (int i = 0; i < entry.length; i++) {
				closeQuietly(entry[i], hint);
				// Slots are cleared so a second call does not close an entry twice. closeQuietly
				// ignores SQLException, so one failed close does not stop the rest.
				entry[i] = null;
			}
		}
	}

	public static final void closeQuietly(NamedTarget entry, int hint) {
		if (entry != null) {
			try {
				entry.closeInternal(hint);
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Binds a special function call to the work area, connection or value it
	 * refers to. Returns false for an invalid work area when silent is set.
	 */
	private static boolean handleFunction(IntList intList, FunctionCall call,
			CacheHolder holder, boolean silent) throws SQLException {
		// This value lies outside any valid entry index. It is what applyIndex receives when no
		// work area was bound.
		int i = -2147483545;
		switch (call.getCode()) {
		case 66:
		case 74:
		case 90:
		case 91:
			Object obj = call.getArguments() == null ? null : call.getArgAt(0);
			if (obj == null) {
				// use the first table/query (if only one)
				if (holder.entries.length == 1) {
					i = 0;
				}
			} else if (obj instanceof Number) {
				// Numeric work areas are 1-based: an argument of 1 selects entries[0].
				i = ((Number) obj).intValue() - 1; // Recall that arg value
				// begin with 1.
			} else {
				i = holder.cache.get(obj);
			}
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
			NamedTarget target = holder.entries[i];
			// Descent into joins happens only for a name argument and stops at the first outer
			// join, which is bound as a whole.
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
			if (call.getCode() == 91) {
				// After binding, code 91 resets i, so no work-area index is passed to applyIndex.
				i = -2147483545;
			} else if ((call.getCode() == 90)
					&& (target instanceof AbstractQueryResult)) {
				((AbstractQueryResult) target).getRowState().setAutoRelease(true);
			}
			break;
		case 67:
			call.setText(holder.owner.environment.charsetName);
			break;
		case 107:
			call.setText(holder.owner.connection.getCatalog());
			break;
		case 149:
			call.bindTarget(new SequenceValue(holder.owner.connection,
					call.getCode(), call.getArgAt(0)));
			break;
		case 150:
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
		case 186:
			if (!(call.getArgAt(0) instanceof String)) {
				throw SqlErrors.createSqlException("Invalid cTableName in "
						+ call + ".", 212992);
			}
			call.bindTarget(holder.owner.connection);
			break;
		case 238:
		case 259:
			call.bindTarget(holder.owner.connection.getDefaultCatalog());
			break;
		}

		if (intList != null) {
			CacheUtil.applyIndex(intList, i);
		}
		return true;
	}

	public static int resolveIndexExpr(RowReader newRow, Object cache,
			String index, ItemCollector im, Object row, Object hint,
			Object compound, StorageConfig manager) throws SQLException {

		// An AbstractTableQuery is replaced by its handle before the name lookup. view remembers
		// this, so the null cache entry for DEFAULT_FLAG is skipped.
		boolean view = cache instanceof AbstractTableQuery;

		if (view) {
			cache = ((AbstractTableQuery) cache).getHandle();
		}

		String newTable;
		if (cache instanceof NamedTarget) {
			newTable = ((NamedTarget) cache).getTableName();
		} else {
			newTable = ((AbstractTable) cache).getTableName();
		}

		QualifiedName name = new QualifiedName(newTable);

		// References are gathered only when a collector is given. With im null, collectTableRefs
		// only resolves and returns hint bits.
		ObjectList refs = (im == null) ? null : new ObjectList();

		int hints = 0;
		try {
			hints = collectTableRefs(refs, row, cache, newRow, name, manager);
		} catch (SQLException ex) {
			// The message names the index and expression and keeps the original error code.
			throw SqlErrors.createSqlException(new StringBuffer()
					.append("Index ").append(index).append(
							" should have an invalid index expression ")
					.append(row).append(" : ").append(ex.getMessage())
					.toString(), ex.getErrorCode());
		}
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

	public static int collectTableRefs(ObjectList referenced, Object source,
			Object sourceEntries, RowReader newRow, QualifiedName name,
			StorageConfig manager) throws SQLException {
		int hints = 0;
		if (source instanceof TableSource) {
			// Lazy cells are followed to the object they stand for before the type tests.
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
					if (ref.getValue() instanceof ColumnWrapper) {
						column = ((DbValue) ref.getValue()).unwrap();
					} else {
						CompoundName sysfield;
						if (ref.getValue() instanceof ColumnDescriptor) {
							sysfield = new CompoundName(
									((ColumnDescriptor) ref.getValue())
											.getName());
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
							if (entries.getTableName().equalsIgnoreCase(
									sysfield.getRawPartString(0))) {
								ref.setText(sysfield.tail());
								column = entries.requireColumn(ref.getText());
							}
						}
					}
					if (column != null) {
						value = entries.createSelect(newRow, name, entries
								.indexOfColumn(column), column,
								entries.selectMode, manager);
					}
				} else if (sourceEntries instanceof Resolver) {
					value = ((Resolver) sourceEntries).resolve(ref.getText());
				}
				if (value == null) {
					throw SqlErrors.createSqlException("failed to find " + ref.getName() + " !",
							213249);
				}
				ref.setValue(value);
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
				if (FunctionCall.isSpecialCall(call)) {
					switch (call.getCode()) {
					case 66:
					case 74:
						call.bindTarget(newRow);
						break;
					default:
						break;
					}
					// A special function call marks the expression with DEFAULT_FLAG.
					// resolveIndexExpr then adds a null entry to the collector for non-view
					// sources.
					hints |= CacheUtil.DEFAULT_FLAG;
				} else {
					try {
						hints |= collectTableRefs(referenced, call.getArguments(),
								sourceEntries, newRow, name, manager);
					} catch (SQLException e) {
						// For codes 222 and 224 an unresolvable argument is not an error. For 222
						// the call's text becomes "U".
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
			} else if (source instanceof ExtendedCall) {
				hints = collectTableRefs(referenced,
						((ExtendedCall) source).getArguments(), sourceEntries,
						newRow, name, manager);
			} 
		} else if (source instanceof Object[]) {
			Object[] items = (Object[]) source;
			for (int i = 0; i < items.length; i++) {
				hints |= collectTableRefs(referenced, items[i], sourceEntries,
						newRow, name, manager);
			}
		}

		return hints;
	}

	public static boolean containsColumn(Object row, String columns) throws SQLException {
		boolean retval = false;
		if (row instanceof TableSource) {
			while (row instanceof LazyCell) {
				row = ((LazyCell) row).getTarget();
			}
			if (row instanceof ColumnRef2) {
				Object resolved = ((ColumnRef2) row).getValue();
				// Keeps a wrapper's display name in step with the column it wraps, compared
				// ignoring case.
				if (resolved instanceof ColumnWrapper) {
					// keep the wrapper's display name in step with its column
					ColumnWrapper wrapper = (ColumnWrapper) resolved;
					DbValue col = wrapper.unwrap();
					if (!wrapper.getDisplayName(columns).equalsIgnoreCase(col.getDisplayName(columns))) {
						wrapper.setDisplayName(col.getDisplayName(columns));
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
			} else if (row instanceof ExtendedCall) {
				retval = containsColumn(((ExtendedCall) row)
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

	protected static ColumnDescriptor findColumn(
			CompoundName name, CacheHolder cHolder) throws SQLException {
		ColumnDescriptor column = null;

		if (name.getPartCount() > 1) {
			int id = cHolder.cache.get(name.getRawPart(0));
			if (id >= 0) {
				NamedTarget entry = cHolder.entries[id]; 
				// A join resolves the qualifier itself, so it gets the full name. A plain source
				// gets the name without its first part.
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

	private static boolean isSubquerySource(CacheHolder holder) {
		// && binds tighter than ||, so a row state counts only when it has a subquery source.
		return holder instanceof SubquerySource || holder instanceof RowState
				&& ((RowState) holder).getSubquerySource() != null;
	}

	private static SubquerySource getSubquerySource(CacheHolder holder) {
		if (holder instanceof SubquerySource) {
			return (SubquerySource) holder;
		}
		// Callers check isSubquerySource first; a holder of neither type fails this cast.
		return ((RowState) holder).getSubquerySource();
	}

	/**
	 * Resolves column, variable and function references of an expression
	 * against the sources of the statement.
	 */
	private static final void resolveReferences(Object cache,
			CacheHolder cHolder) throws SQLException {

		if (cache instanceof TableSource) {
			if (cache instanceof ColumnRef) {
				ColumnRef ref = (ColumnRef) cache;
				ref.setSource(cHolder.owner.source);
			} else if (cache instanceof ColumnDescriptor) {
				ColumnDescriptor ref = (ColumnDescriptor) cache;
				int i = findSourceIndex(cHolder, ref);
				if (i < 0) {
					if (isSubquerySource(cHolder)) {
						// In a subquery an unknown source does not fail. The ref is recorded once
						// on the outer row state.
						addUniqueObject(ref, getSubquerySource(cHolder).parent);
					} else {
						throw SqlErrors.createSqlException("Invalid cursor name: "
								+ ref.getLabel() + ".", 212992);
					}
				} else {
					ColumnDescriptor column = cHolder.entries[i].getColumnByName(ref
							.getName());
					if (column == null) {
						throw SqlErrors.createSqlException("Invalid column: " + ref,
							213249);
					}
					ref.copyFrom((DbValue) column);
				}
			} else if (cache instanceof ColumnRef2) {
				ColumnRef2 ref = (ColumnRef2) cache;
				Object value = ref.getValue();
				if (value == null) {
					// Resolution order: a value known to the connection wins, then a column of the
					// statement's sources, then a column of the current row, then a dynamic column
					// when the ref has no alias and a temp store exists. Only a ref still null
					// after all these is an error.
					value = cHolder.owner.connection.lookupValue(ref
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
									&& (cHolder.owner.tempStore != null)) {
								ColumnRef column = cHolder.owner
										.createColumnRef(ref.getText());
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
					// A value already set is resolved in turn, so nested references are bound too.
					resolveReferences(value, cHolder);
				}
			} else if (cache instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) cache;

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
				// Aggregates are refused here with 270336.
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

	private static final void addUniqueObject(Object field, RowState row) {
		// Comparison is by identity, so an equal but distinct object is still added. Scanning from
		// the end meets recent additions first.
		for (int i = row.sequence.length() - 1; i >= 0; i--) {
			if (row.sequence.get(i) == field) {
				return;
			}
		}
		row.sequence.add(field);

	}

}

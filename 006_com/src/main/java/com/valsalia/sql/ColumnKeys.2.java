package com.valsalia.sql;

import com.dorlafen.expr.Reference;
import com.dorlafen.global.BaseList;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TextUtil;
import com.valsalia.data.Aggregate;
import com.valsalia.data.Alias;
import com.valsalia.data.Context;
import com.valsalia.data.DbValue;
import com.valsalia.data.Indirection;
import com.valsalia.data.Parameter;
import com.valsalia.data.RowSource;
import com.valsalia.data.Wrapper;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public final class ColumnKeys {
	private static final int FLAG_SINGLE = 1;

	private static final int FLAG_AGG = 2;

	private static final int FLAG_NESTED = 4;

	private static final int FLAG_WRITE = 0x10;

	private static final int FLAG_DERIVED = 0x20;

	/**
	 * The high bit makes every status code negative, so after sorting they always come before
	 * table slots (zero or more). They sort in this order: AGGREGATED, PARAMETER, RENAME,
	 * CONSTANT, NULLABLE, then slots. reduceStatus depends on that order.
	 */
	private static final int STATUS_AGGREGATED = 0x80000000 | 0x64;

	private static final int STATUS_PARAMETER = 0x80000000 | 0x66;

	private static final int STATUS_RENAME = 0x80000000 | 0x67;

	private static final int STATUS_CONSTANT = 0x80000000 | 0x68;

	private static final int STATUS_NULLABLE = 0x80000000 | 0x69;

	private static final int STATUS_VOID = 0x80000000 | 0x6a;

	private static final int STATUS_PLACEHOLDER = 0x80000000 | 0x6b;

	// Replaces the reference to oldRow held by rowHandle with newRow.
	private static final boolean replaceReference(Object rowHandle, Object oldRow,
			Reference newRow) {
		if (rowHandle instanceof Reference) {
			// Proxy chains are followed down to their source before matching.
			while (rowHandle instanceof Proxy) {
				rowHandle = ((Proxy) rowHandle).getSource();
			}
			if (rowHandle instanceof DbValue) {
				DbValue cv = (DbValue) rowHandle;
				if (cv.getValue() == oldRow) {
					cv.setValue(newRow);
					return true;
				}
			} else if (rowHandle instanceof RowSource) {
				RowSource mo = (RowSource) rowHandle;
				if (mo.first == oldRow) {
					mo.first = newRow;
					return true;
				} else if (mo.second == oldRow) {
					mo.second = newRow;
					return true;
				}
			} else if (rowHandle instanceof Context) {
				Context co = (Context) rowHandle;
				Object[] os = co.getOperands();
				for (int i = 0; i < os.length; i++) {
					if (os[i] == oldRow) {
						co.setOperand(i, newRow);
						return true;
					}
				}
			} else if (rowHandle instanceof Alias) {
				Alias al = (Alias) rowHandle;
				if (al.ref == oldRow) {
					al.ref = newRow;
					return true;
				}
			} else if (rowHandle instanceof Wrapper) {
				return replaceReference(((Wrapper) rowHandle).inner, oldRow,
						newRow);
			}
		} else if (rowHandle instanceof Object[]) {
			Object[] row = (Object[]) rowHandle;
			for (int i = row.length - 1; i >= 0; i--) {
				if (row[i] == oldRow) {
					row[i] = newRow;
					return true;
				}
			}
		} else if (rowHandle instanceof BaseList) {
			BaseList lw = (BaseList) rowHandle;
			for (int i = lw.size() - 1; i >= 0; i--) {
				if (lw.get(i) == oldRow) {
					lw.set(i, newRow);
					return true;
				}
			}
		}
		return false;
	}

	private static final void registerEntry(int flags, Object key,
			Object rowHandle, ResourceHolder state) throws SQLException {
		if ((flags & ColumnKeys.FLAG_DERIVED) == 0) {
			Proxy existing = null;
			// Setting FLAG_DERIVED stops the nested resolveOperand from reaching registerEntry
			// again, so this lookup cannot recurse. The write bit is subtracted only after it is
			// checked to be set.
			int lookupFlags = flags | ColumnKeys.FLAG_DERIVED;
			if ((lookupFlags & ColumnKeys.FLAG_WRITE) != 0) {
				lookupFlags -= ColumnKeys.FLAG_WRITE;
			}
			int slot = reduceStatus(resolveSlot(new Object[] { key }, 0, state,
					lookupFlags));
			if (slot >= 0 && state.columnDefs[slot] instanceof Placeholder) {
				AbstractGrid grid = ((Placeholder) state.columnDefs[slot]).getGrid();
				if (grid.listeners != null) {
					for (int i = 0; i < grid.listeners.length; i++) {
						if (key.equals(grid.listeners[i])) {
							existing = grid.listeners[i];
							break;
						}
					}
				}
				// When rowHandle already is the shared proxy, nothing is swapped. A new proxy is
				// created and appended to the grid only for writes.
				if (existing != rowHandle) {
					if (existing == null
							&& (flags & ColumnKeys.FLAG_WRITE) != 0) {
						existing = new Proxy(key, grid);
						if (grid.listeners == null) {
							grid.listeners = new Proxy[] { existing };
						} else {
							grid.listeners = (Proxy[]) ByteArrayUtil
									.append(grid.listeners, existing);
						}
					}
					if (existing != null) {
						ColumnKeys.replaceReference(rowHandle, key, existing);
					}
				}
			}
		}
	}

	/**
	 * Returns false only when holderHole is set and a name cannot be resolved. Otherwise an
	 * unresolvable name throws. Each level of recursion passes depth + 1.
	 */
	protected static final boolean resolveOperand(IntList labels, BaseList seen,
			int flags, Object key, Object rowHandle, ResourceHolder state,
			boolean holderHole, int depth) throws SQLException {
		if (key instanceof Reference) {
			if (key instanceof Parameter) {
				if (state.handle.parameters == null) {
					throw ErrorFactory
							.create("A sql with ? can not run directly.",
									213250);
				}
				((Parameter) key).bind(state.handle.parameters);
				ColumnKeys.markIndex(labels, ColumnKeys.STATUS_PARAMETER);
			} else if (key instanceof Operator) {
				Operator operator = (Operator) key;
				int slot = findTableIndex(state, operator);
				if (slot < 0) {
					if (!ColumnKeys.hasSelectBody(state)) {
						if (holderHole) {
							return false;
						}
						throw ErrorFactory.create("Invalid cursor name: "
								+ operator.getName() + ".", 212992);
					}
					slot = ColumnKeys.STATUS_NULLABLE;
				}
				ColumnKeys.markIndex(labels, slot);
			} else if (key instanceof DbValue) {
				DbValue cv = (DbValue) key;
				if (cv.isUnbound()) {
					// A session variable shadows any column or cursor of the same name. It returns
					// at once without marking any slot.
					Object variable = state.handle.connection
							.getVariable(cv.getIdentifier());
					if (variable != null) {
						cv.setValue(variable);
						return true;
					}
					Operator target = resolveReferences(cv.getIdentifier(), state);
					if (target == null) {
						if (state instanceof QueryState
								&& ((QueryState) state).table != null) {
							QueryState qo = (QueryState) state;
							int column = qo.table.indexOf(cv.getIdentifier());
							if (column >= 0) {
								BaseList results = seen == null ? new ObjectArrayList(5)
										: seen;
								results.add(qo.cells[column]);
								// A column alias must not refer back to an expression already on the chain.
								for (int i = 0; i < results.size(); i++) {
									Object obj = results.get(i);
									// Skips entries that do not point back at key, either
									// directly, through a DbValue, or through an aliased DbValue.
									// Past a depth of 65, any DbValue counts as a loop.
									if (key != obj
											&& (!(obj instanceof DbValue) || key != ((DbValue) obj)
													.getValue())
											&& (!(obj instanceof DbValue)
													|| !(((DbValue) obj)
															.getValue() instanceof Alias) || key != ((Alias) ((DbValue) obj)
													.getValue()).ref)
											&& (!(obj instanceof DbValue) || depth <= 65)) {
										continue;
									}
									Object left = key;
									// Names the neighbour on the chain: the previous entry, or the
									// next one when i is 0. With a single entry this falls back to
									// index 0.
									int other = i > 0 ? i - 1 : i + 1;
									if (other == results.size()) {
										other--;
									}
									Object right = results.get(other);
									if (left == right && left instanceof DbValue) {
										right = ((DbValue) left).getLabel();
									} else {
										if (left instanceof DbValue
												&& ((DbValue) left).getLabel() != null) {
											left = ((DbValue) left).getLabel();
										}
										if (right instanceof DbValue
												&& ((DbValue) right).getLabel() != null) {
											right = ((DbValue) right).getLabel();
										}
									}
									throw ErrorFactory.create(
											"Across reference: " + left
													+ " and " + right,
											213249);
								}
								if (key instanceof DbValue
										&& ((DbValue) key).getLabel() != null) {
									results.add(key);
								}
								cv.setValue(qo.cells[column]);
								if (!resolveOperand(labels, results, flags,
										qo.cells[column], qo.cells, state,
										holderHole, depth + 1)) {
									return false;
								}
							}
						}
						if (cv.isUnbound()) {
							// The outer query resolves the name, and the node is flagged. NULLABLE
							// later collapses this column's slots in collectResult.
							if (ColumnKeys.hasSelectBody(state)) {
								IndexedTable2 sel = ColumnKeys
										.getSelectBody(state);
								if (!resolveOperand(new IntList(1), null, 0,
										key, rowHandle, sel.source,
										holderHole, depth + 1)) {
									return false;
								}
								sel.source.nodes[sel.index].flagged = true;
								ColumnKeys.markIndex(labels,
										ColumnKeys.STATUS_NULLABLE);
							} else if (cv.getIdentifier().equalsIgnoreCase("level")
									&& state instanceof QueryState
									&& ((QueryState) state).hierarchy != null) {
								// All references to level in a hierarchy query share one DbValue
								// fixed at 1. It is created on first use.
								if (((QueryState) state).hierarchy.levelRef == null) {
									((QueryState) state).hierarchy.levelRef = new DbValue(
											"level");
									((QueryState) state).hierarchy.levelRef
											.setFixedValue(Equality.valueOf(1));
								}
								if (((QueryState) state).hierarchy.levelRef != cv) {
									cv.setValue(((QueryState) state).hierarchy.levelRef);
								}
							} else {
								if (holderHole) {
									return false;
								} else if (cv.getLabel() == null
										&& state.handle.resolver != null) {
									Parameter pr = state.handle
											.createParameter(cv.getIdentifier());
									cv.setValue(pr);
									resolveOperand(labels, seen, flags,
											pr, cv, state, holderHole, depth + 1);
								} else {
									// A '(' after the first character means the name was written
									// like a function call.
									if (cv.getIdentifier().getText().indexOf('(') > 0) {
										throw ErrorFactory
												.create("Invalid function or variable:"
														+ cv.getIdentifier() + ".",
														213251);
									} else {
										throw ErrorFactory.create(
												"Invalid column or variable: "
														+ cv,
												213249);
									}
								}
							}
						}
					} else {
						cv.setValue(target);
						int slot = findTableIndex(state, target);
						if (slot < 0) {
							if (holderHole) {
								return false;
							}
							throw ErrorFactory.create("Invalid cursor name: "
									+ target.getName() + ".",
									212992);
						}
						ColumnKeys.markIndex(labels, slot);
					}
				} else {
					if (!resolveOperand(labels, seen, flags,
							cv.getValue(), cv, state, holderHole, depth + 1)) {
						return false;
					}
				}
				// Only an outermost reference in an aggregate pass is attached to the select.
				if ((flags & ColumnKeys.FLAG_AGG) != 0
						&& (flags & ColumnKeys.FLAG_NESTED) == 0
						&& cv.getValue() instanceof Operator) {
					attachSelectRef(cv, (QueryState) state);
				}
			} else if (key instanceof Proxy) {
				Proxy ro = (Proxy) key;
				if (!resolveOperand(labels, seen, flags, ro.getSource(),
						ro, state, holderHole, depth + 1)) {
					return false;
				}
			} else if (key instanceof Context) {
				Context co = (Context) key;
				if (Context.isGrouped(co)) {
					if (!processSpecialFunction(labels, co, state, holderHole)) {
						return false;
					}
					if ((flags & ColumnKeys.FLAG_AGG) != 0
							&& (flags & ColumnKeys.FLAG_NESTED) == 0
							&& co.getOpCode() != 67 && co.getOpCode() != 107) {
						attachSelectRef(co, (QueryState) state);
					}
				} else {
					switch (co.getOpCode()) {
					case 95:
					case 97:
						// Opcodes 95 and 97 get the session context only when they have operands.
						if (co.getOperands() == null) {
							break;
						}
						// falls through when operands are present
					case 78:
					case 132:
					case 134:
						co.setResult(state.handle.connection.getSessionContext());
						break;
					default:
						break;
					}
					if (!resolveOperand(labels, seen, flags, co
							.getOperands(), co, state, holderHole, depth + 1)) {
						return false;
					}
					if (Context.isConstant(co)) {
						ColumnKeys.markIndex(labels,
								ColumnKeys.STATUS_CONSTANT);
					} else {
						registerEntry(flags, co, rowHandle, state);
					}
				}
			} else if (key instanceof RowSource) {
				RowSource mo = (RowSource) key;
				if (!resolveOperand(labels, seen, flags, mo.first, mo,
						state, holderHole, depth + 1)) {
					return false;
				}
				if (!resolveOperand(labels, seen, flags, mo.second, mo,
						state, holderHole, depth + 1)) {
					return false;
				}
				// A non-empty string compared with a DATE, TIME or TIMESTAMP column is parsed to a
				// date-time once, here, instead of on every row.
				if (mo.first instanceof DbValue
						&& !(mo.first instanceof Proxy)
						&& mo.second instanceof String
						&& ((String) mo.second).length() > 0) {
					switch (((DbValue) mo.first).getTypeCode()) {
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						mo.second = TextUtil.parseDateTime((String) mo.second);
						break;
					default:
						break;
					}
				}
			} else if (key instanceof Alias) {
				Alias al = (Alias) key;
				if (!resolveOperand(labels, seen, flags, al.ref, al, state,
						holderHole, depth + 1)) {
					return false;
				}
			} else if (key instanceof Wrapper) {
				Wrapper wp = (Wrapper) key;
				if (!resolveOperand(labels, seen, flags, wp.inner, wp,
						state, holderHole, depth + 1)) {
					return false;
				}
			} else if (key instanceof Aggregate) {
				Aggregate ag = (Aggregate) key;
				if (state instanceof QueryState) {
					// The argument is resolved with FLAG_NESTED set, so an aggregate inside it
					// throws here. Aggregates are allowed only under FLAG_SINGLE.
					if ((flags & ColumnKeys.FLAG_NESTED) != 0) {
						throw ErrorFactory.create("The aggregate function " + ag
								+ " is contained in other aggregate function.",
								270336);
					} else if ((flags & ColumnKeys.FLAG_SINGLE) != 0) {
						if (!resolveOperand(labels, seen, flags
								| ColumnKeys.FLAG_NESTED, ag.getArgument(),
								ag, state, holderHole, depth + 1)) {
							return false;
						}
						if (ag.getKind() == 3) {
							ColumnKeys.markIndex(labels,
									ColumnKeys.STATUS_NULLABLE);
						}
						ColumnKeys.markIndex(labels,
								ColumnKeys.STATUS_AGGREGATED);
						QueryState qo = (QueryState) state;
						if (qo.cursor == null) {
							qo.cursor = new ObjectArrayList();
						}
						// Reuse an equal aggregate already collected for this query.
						int index = qo.cursor.indexOf(ag);
						if (index < 0
								|| !ColumnKeys.replaceReference(rowHandle, ag,
										(Aggregate) qo.cursor.get(index))) {
							qo.cursor.add(ag);
						}
					} else {
						throw ErrorFactory.create("The aggregate function "
								+ key + " can only be used "
								+ "in select-list, HAVING clause, "
								+ "and ORDER BY clause of SELECT " + "statement.", 270336);
					}
				} else {
					throw ErrorFactory
							.create("The aggregate function " + key
									+ " can only be used in SELECT statement.",
									270336);
				}
			} else if (key instanceof FlaggedNode) {
				FlaggedNode fn = (FlaggedNode) key;
				if (fn.flagged) {
					ColumnKeys.markIndex(labels, ColumnKeys.STATUS_NULLABLE);
				}
			} else if (key instanceof Indirection) {
				Indirection refItem = (Indirection) key;
				if (!resolveOperand(labels, seen, flags, refItem
						.getTarget(), refItem, state, holderHole, depth + 1)) {
					return false;
				}
			}
		} else if (key instanceof Object[]) {
			Object[] row = (Object[]) key;
			for (int i = 0; i < row.length; i++) {
				if (!resolveOperand(labels, seen, flags, row[i],
						rowHandle, state, holderHole, depth + 1)) {
					return false;
				}
			}
		}
		return true;
	}

	private static int[] resolveSlot(Object row, int slot, ResourceHolder state,
			int flags) throws SQLException {
		Object rowHandle = null;
		// row must be an Object[] or an ObjectArrayList.
		if (row instanceof Object[]) {
			rowHandle = ((Object[]) row)[slot];
		} else {
			rowHandle = ((ObjectArrayList) row).get(slot);
		}
		IntList holder = new IntList(state.columnDefs.length);
		resolveOperand(holder, null, flags, rowHandle, row, state, false, 0);
		// A column that contains an aggregate is marked in nullMask and resolved a second time
		// with FLAG_AGG into the same holder. This happens only for the query's own select cells.
		if ((flags & ColumnKeys.FLAG_SINGLE) != 0
				&& holder.remove(ColumnKeys.STATUS_AGGREGATED)) {
			QueryState qo = (QueryState) state;
			if (qo.cells == row) {
				qo.nullMask[slot] = true;
				resolveOperand(holder, null, flags | ColumnKeys.FLAG_AGG,
						rowHandle, row, state, false, 0);
			}
		}
		return collectResult(holder);
	}

	/**
	 * A NULLABLE mark wipes out every table slot. A CONSTANT mark is kept only when nothing else
	 * is marked. An empty result becomes RENAME. PARAMETER is added back last, so {2, CONSTANT,
	 * PARAMETER} becomes [PARAMETER, 2].
	 */
	public static final int[] collectResult(IntList cx) {
		boolean executable = cx.remove(ColumnKeys.STATUS_PARAMETER);
		cx.remove(ColumnKeys.STATUS_RENAME);
		if (cx.size() > 1) {
			cx.remove(ColumnKeys.STATUS_CONSTANT);
		}
		boolean aggregated = cx.remove(ColumnKeys.STATUS_NULLABLE);
		if (aggregated) {
			cx.clear();
		}
		if (aggregated) {
			ColumnKeys.markIndex(cx, ColumnKeys.STATUS_NULLABLE);
		}
		if (cx.size() == 0) {
			ColumnKeys.markIndex(cx, ColumnKeys.STATUS_RENAME);
		}
		if (executable) {
			ColumnKeys.markIndex(cx, ColumnKeys.STATUS_PARAMETER);
		}
		int[] r = cx.toArray();
		ByteArrayUtil.sort(r);
		return r;
	}

	/**
	 * Expects a sorted, non-empty array from collectResult. [PARAMETER, 2] gives PLACEHOLDER, [2]
	 * gives 2, [0, 3] gives VOID, and [PARAMETER, RENAME] gives RENAME.
	 */
	public static final int reduceStatus(int[] status) {
		int i = 0;
		boolean parm = false;
		if (status[i] == ColumnKeys.STATUS_PARAMETER) {
			parm = true;
			if (++i >= status.length) {
				return ColumnKeys.STATUS_RENAME;
			}
		}
		if (status[i] == ColumnKeys.STATUS_CONSTANT) {
			if (++i >= status.length) {
				return ColumnKeys.STATUS_CONSTANT;
			}
		} else if (status[i] == ColumnKeys.STATUS_NULLABLE) {
			return ColumnKeys.STATUS_NULLABLE;
		}
		if (status[i] == ColumnKeys.STATUS_RENAME) {
			return ColumnKeys.STATUS_RENAME;
		}
		if (status.length - 1 > i) {
			return ColumnKeys.STATUS_VOID;
		} else if (parm) {
			return ColumnKeys.STATUS_PLACEHOLDER;
		} else {
			return status[i];
		}
	}

	private static boolean isExecutable(RowSource rs, ResourceHolder state)
			throws SQLException {
		if ((rs.opCode == 1036)
				|| (rs.opCode == 1082 && rs.first instanceof Object[])
				|| (rs.opCode == 1037)
				|| (rs.opCode == 1031)
				|| (rs.opCode == 1032)
				|| (rs.opCode == 1033)
				|| (rs.opCode == 1034)
				|| (rs.opCode == 1078
						&& ((Object[]) rs.second)[0] == null)
				|| (rs.opCode == 1081
						&& ((Object[]) rs.second)[0] == null)
				|| (rs.opCode == 1071
						&& ((Object[]) rs.second)[2] == null
						&& ((((Object[]) rs.second).length == 5 && ((Number) ((Object[]) rs.second)[4])
								.intValue() >= 0) || (((Object[]) rs.second).length == 7 && ((Object[]) rs.second)[5] instanceof Parameter)))) {
			return true;
		} else if (rs.opCode == 1093 && state.handle.dialect.kind == 8) {
			return false;
		} else if ((rs.opCode == 1093 || rs.opCode == 1091)
				&& (state.handle.connection.getTransactionIsolation() == Connection.TRANSACTION_NONE
						|| state.handle.connection.getTransactionIsolation() == Connection.TRANSACTION_READ_UNCOMMITTED
						|| state.handle.connection.getAutoCommit())
				&& (rs.opCode == 1093 || state.handle.dialect.supportsDirect || state.handle.dialect.kind != 2)) {
			return true;
		} else {
			return false;
		}
	}

}

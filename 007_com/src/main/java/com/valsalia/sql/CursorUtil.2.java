package com.valsalia.sql;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import com.dorlafen.core.Cell;
import com.valsalia.country.AggregateFunction;
import com.valsalia.country.ColumnRef;
import com.valsalia.country.CompositeValue;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;
import com.valsalia.country.ScalarValue;
import com.valsalia.country.SqlExpr;
import com.valsalia.expr.UserFunction;
import com.valsalia.country.ValueRef;

// Helpers that resolve references in a query tree, bind them to columns or cursors,
// and compute result flags.
public final class CursorUtil {

	/**
	 * Adds cell to cache3 at most once, comparing by identity, so equal but distinct objects are
	 * both kept.
	 */
	private final static void addUniqueReference(Object cell,
			ChildStatement csql) {
		for (int i = csql.cache3.size() - 1; i >= 0; i--) {
			if (csql.cache3.get(i) == cell)
				return;
		}
		csql.cache3.add(cell);
		return;
	}// addUniqueReference

	/**
	 * Replaces the first identity match of oldCell inside parent. Returns false and changes
	 * nothing when parent holds no direct reference.
	 */
	private final static boolean replaceReference(Object parent, Object oldCell,
			Cell newCell) {
		if (parent instanceof Cell) {
			// A LazyValue is unwrapped down to its source, so the swap edits the wrapped node.
			for (; parent instanceof LazyValue; parent = ((LazyValue) parent)
					.getSource());
			if (parent instanceof ValueRef) {
				ValueRef v = (ValueRef) parent;
				if (v.getTarget() == oldCell) {
					v.setTarget(newCell);
					return true;
				}
			} else if (parent instanceof SqlExpr) {
				SqlExpr t = (SqlExpr) parent;
				if (t.left == oldCell) {
					t.left = newCell;
					return true;
				}
				if (t.right == oldCell) {
					t.right = newCell;
					return true;
				}
			} else if (parent instanceof IndexPlan) {
				IndexPlan f = (IndexPlan) parent;
				Object[] x = f.getArguments();
				for (int i = 0; i < x.length; i++) {
					if (x[i] == oldCell) {
						f.setArgument(i, newCell);
						return true;
					}
				}
			} else if (parent instanceof ScalarValue) {
				ScalarValue a = (ScalarValue) parent;
				if (a.operand == oldCell) {
					a.operand = newCell;
					return true;
				}
			} else if (parent instanceof CompositeValue) {
				return replaceReference(((CompositeValue) parent).elements, oldCell,
						newCell);
			}
		} else if (parent instanceof Object[]) {
			Object[] c = (Object[]) parent;
			for (int j = c.length - 1; j >= 0; j--) {
				if (c[j] == oldCell) {
					c[j] = newCell;
					return true;
				}
			}
		} else if (parent instanceof com.dorlafen.global.ObjectList) {
			com.dorlafen.global.ObjectList ecs = (com.dorlafen.global.ObjectList) parent;
			for (int k = ecs.size() - 1; k >= 0; k--) {
				if (ecs.get(k) == oldCell) {
					ecs.set(k, newCell);
					return true;
				}
			}
		}
		return false;
	}// replaceReference

	/**
	 * Wraps current in a LazyValue kept by the one result store it depends on, then points parent
	 * at that wrapper. Bit 0x20 marks the nested resolveFlags call made here, so that call does
	 * not come back into this method.
	 */
	private final static void linkReferenceFlags(int level, Object current,
			Object parent, QueryState state) throws SQLException {
		if ((level & 0x20) == 0) {
			int bsFlag = level;
			// Bit 0x10 only allows creating a new wrapper below, so it is cleared for the nested
			// pass.
			if ((bsFlag & 0x10) != 0)
				bsFlag -= 16;
			int idx = reduceStatusCode(resolveFlags(new Object[] { current }, 0,
					state, bsFlag | 0x20));
			// A non-negative code means exactly one cursor and no parameter marker.
			if (idx >= 0 && state.sources[idx] instanceof AbstractResultSet) {
				ResultStore bs = ((AbstractResultSet) state.sources[idx]).getStore();

				LazyValue bv = null;
				if (bs.getLazyValues() != null) {
					LazyValue[] bvs = bs.getLazyValues();
					for (int k = 0; k < bvs.length; k++) {
						// Wrappers are matched with equals, so equal expressions share one
						// LazyValue in the store.
						if (current.equals(bvs[k])) {
							bv = bvs[k];
							break;
						}
					}
				}

				if (bv != parent) {
					if ((bv == null) && (level & 0x10) != 0) {
						LazyValue[] bvs2 = null;
						bv = new LazyValue(current, bs);
						bvs2 = bs.getLazyValues();
						if (bvs2 == null) {
							bvs2 = new LazyValue[] { bv };
						} else {
							bvs2 = (LazyValue[]) com.dorlafen.global.ArrayUtil.append(bvs2, bv);
						}
						bs.setLazyValues(bvs2);
					}
					if (bv != null) {
						replaceReference(parent, current, bv);
					}
				}
			}
		}
	}// link lazy value to result store.

	/**
	 * Walks the query tree depth-first, binding references and adding to intList every cursor
	 * index or marker code the node depends on. parent holds current, so references can be swapped
	 * in place. With ignoreError set, failures return false instead of throwing.
	 */
	protected final static boolean resolveNode(com.dorlafen.global.IntList intList,
			com.dorlafen.global.ObjectList resolvedLinks, int level, Object current,
			Object parent, QueryState state, boolean ignoreError,
			int nestedCycleTest)
			throws SQLException {
		ValueRef v = null;
		Object t = null;
		if (current instanceof Cell) {
			if (current instanceof ColumnRef) {// '?' parameter marker
				if (state.context.parameters == null) {
					throw com.dorlafen.global.ErrorFactory.create(
							"A sql with ? can not run directly.", 213250);
				}
				((ColumnRef) current).bind(state.context.parameters);
				// -2147483546 marks a '?' parameter.
				addIfAbsent(intList, -2147483546);
			} else if (current instanceof ResultValue) {
				ResultValue rv = (ResultValue) current;
				int cursor = findSourceIndex(state, rv);
				if (cursor < 0) {
					// An unknown cursor inside a subquery table is left to the enclosing query and
					// recorded as -2147483543.
					if (hasSubqueryTable(state)) {
						cursor = -2147483543;
					} else {
						if (!ignoreError) {
							throw com.dorlafen.global.ErrorFactory.create("Invalid cursor name: "
									+ rv.getCursorName() + ".", 0x34000);
						} else {
							return false;
						}
					}
				}
				addIfAbsent(intList, cursor);
			} else if (current instanceof ValueRef) {
				v = (ValueRef) current;
				// The body runs once; each break jumps to the cache3 check after the loop.
				do {
					if (v.isUnresolved()) {
						// Connection variables win over columns and aliases, and this return adds
						// nothing to intList.
						Object var = state.context.connection.getVariable(v.getName());
						if (var != null) {
							v.setTarget(var);
							return true;
						}
						Object rs = null;
						ResultValue x = findCursorColumn(v.getName(), state);
						if (x != null) {
							v.setTarget(x);
							int cursor = findSourceIndex(state, x);
							if (cursor < 0) {
								if (!ignoreError) {
									throw com.dorlafen.global.ErrorFactory.create(
											"Invalid cursor name: "
													+ x.getCursorName() + ".",
											0x34000);
								} else {
									return false;
								}
							}
							addIfAbsent(intList, cursor);
							break;
						}
						if (state instanceof ChildStatement
								&& ((ChildStatement) state).aliases != null) {
							ChildStatement csql = (ChildStatement) state;
							int ck = csql.aliases.indexOf(v.getName());
							if (ck >= 0) {
								com.dorlafen.global.ObjectList links = resolvedLinks;
								if (links == null) {
									links = new com.dorlafen.global.ExprList(5);
								}
								links.add(csql.selectItems[ck]);

								int l = 0;
								for (; l < links.size(); l++) {
									t = links.get(l);
									// A match means current is reached again through an item
									// already in the chain: directly, as a target, as a target's
									// operand, or as a function argument. Past 45 nested calls,
									// any ValueRef counts as a match, which bounds the recursion.
									if (current == t || (t instanceof ValueRef)
											&& current == ((ValueRef) t).getTarget()
											|| (t instanceof ValueRef
											&& ((ValueRef) t)
											.getTarget() instanceof ScalarValue && current == ((ScalarValue) ((ValueRef) t)
											.getTarget()).operand)
											|| (t instanceof ValueRef
											&& ((ValueRef) t).getTarget() instanceof IndexPlan
											&& ((IndexPlan) ((ValueRef) t).getTarget()).getArguments() != null && com.dorlafen.global.ArrayUtil
											.indexOf(((IndexPlan) ((ValueRef) t)
													.getTarget()).getArguments(),
													current, true) >= 0)
											|| t instanceof ValueRef
											&& nestedCycleTest > 45
											) {
										break;
									}
								}
								if (l < links.size()) {// reference cycle
									Object vt1 = current;
									// The other item named in the message is the neighbour at l-1,
									// or l+1 when l is 0, clamped to the last index. For example,
									// l=0 in a one-item list gives 1, then 0.
									int cursor = l > 0 ? l - 1 : l + 1;
									if (cursor == links.size()) {
										cursor--;
									}
									Object vt2 = links.get(cursor);
									if (vt1 == vt2 && vt1 instanceof ValueRef) {
										vt2 = ((ValueRef) vt1).getQualifier();
									} else {
										if (vt1 instanceof ValueRef) {
											if (((ValueRef) vt1).getQualifier() != null) {
												vt1 = ((ValueRef) vt1).getQualifier();
											}
										}
										if (vt2 instanceof ValueRef) {
											if (((ValueRef) vt2).getQualifier() != null) {
												vt2 = ((ValueRef) vt2).getQualifier();
											}
										}
									}
									if (vt1.equals(vt2)) {
										throw com.dorlafen.global.ErrorFactory
												.create(
														"non-existent column: "
																+ vt1,
														213249);
									} else {
										throw com.dorlafen.global.ErrorFactory
												.create(
														"Across reference: "
																+ vt1
																+ " and "
																+ vt2,
														213249);
									}
								}

								if ((current instanceof ValueRef)
										&& ((ValueRef) current).getQualifier() != null) {
									links.add(current);
								}
								v.setTarget(csql.selectItems[ck]);

								if (!resolveNode(intList, links, level,
										csql.selectItems[ck],
										csql.selectItems, state, ignoreError,
										nestedCycleTest + 1)) {
									return false;
								}
							} // if found in the select list
						} // alias of the select list

						if (v.isUnresolved()) {
							if (v.getName().matches("level", true)
									&& state instanceof ChildStatement
									&& ((ChildStatement) state).connectBy != null) { // LEVEL of CONNECT BY
								// One LEVEL column, starting at 1, is created lazily and shared by
								// every LEVEL reference of the statement.
								if (((ChildStatement) state).connectBy.levelColumn == null) {
									((ChildStatement) state).connectBy.levelColumn = new ValueRef(
											"level");
									((ChildStatement) state).connectBy.levelColumn
											.setValue(com.dorlafen.global.IntegerCache.valueOf(1));
								}
								if (((ChildStatement) state).connectBy.levelColumn != v) {
									v.setTarget(((ChildStatement) state).connectBy.levelColumn);
								}
								addIfAbsent(intList, -2147483543);
							} else if (hasSubqueryTable(state)) {
								// resolve in the enclosing query
								SubTable pvt = getFromTable(state);
								// Resolved against the enclosing statement with a fresh list.
								// Those flags are dropped, and this query records only
								// -2147483543.
								if (!resolveNode(new com.dorlafen.global.IntList(1),
										null, 0, current, parent,
										pvt.parent, ignoreError,
										nestedCycleTest + 1)) {
									return false;
								}
								pvt.parent.blobs[pvt.offset].streaming = true;
								addIfAbsent(intList, -2147483543);
							} else if (!ignoreError && v.getQualifier() == null
									&& state.context.namedParameters != null) {
								ColumnRef param = state.context
										.namedParameter(v
												.getName());
								v.setTarget(param);
								// Resolving the ColumnRef binds it and adds -2147483546; its
								// result is not checked.
								resolveNode(intList, resolvedLinks, level,
										param, v,
										state, ignoreError,
										nestedCycleTest + 1);
							} else {
								if (!ignoreError) {
									// Text with '(' after its first character is reported as an
									// unknown function.
									if (v.getText().indexOf('(') > 0) {
										throw com.dorlafen.global.ErrorFactory.create(
												"Invalid function or variable:"
														+ v.getText() + ".", 213251);
									} else {
										com.dorlafen.concurrent.ConnectOptions sh = state.context.connection
												.getOptions();
										// Only option type 22, with nonexistentColumnAsValue set
										// and not "false", turns the unknown name into a value.
										// Otherwise control falls through to the default error.
										switch (sh.type) {
											case 22: {
												String v0 = sh
														.getProperty("nonexistentColumnAsValue");
												if (v0 != null
														&& !v0.equalsIgnoreCase("false")) {
													Object value = v0;
													try {
														// A plain name becomes its text and a computed
														// expression is resolved to a value. Any parse error
														// keeps the raw property string.
														value = QueryParser
																.parseSelect(
																		1,
																		v0,
																		sh.syntax,
																		sh.environment);
														if (value instanceof ValueRef) {
															value = ((ValueRef) value)
																	.getText();
														}
														if (value instanceof Cell) {
															value = Operators
																	.resolve(
																			value,
																			sh.syntax,
																			sh.environment);
														}
													} catch (Exception err) {
														value = v0;
													}
													v.setValue(value);
													break;
												}
											}
											default:
												throw com.dorlafen.global.ErrorFactory
														.create("Invalid column or variable: "
																+ v, 213249);
										}
									}
								} else {
									return false;
								}
							}
						} // if unknown

					} else { // already resolved
						if (!resolveNode(intList, resolvedLinks, level,
								v.getTarget(), v, state,
								ignoreError, nestedCycleTest + 1)) {
							return false;
						}
					}
					break;
				} while (true);

				// Bit 2 set with bit 4 clear collects references outside aggregates into cache3.
				// The cast requires bit 2 to be set only for a ChildStatement, as resolveFlags
				// does.
				if ((level & 2) != 0
						&& (level & 4) == 0
						&& v.getTarget() instanceof ResultValue) {
					addUniqueReference(v, (ChildStatement) state);
				}
			} else if (current instanceof LazyValue) {
				LazyValue a = (LazyValue) current;
				if (!resolveNode(intList, resolvedLinks, level, a.getSource(), a,
						state, ignoreError, nestedCycleTest + 1)) {
					return false;
				}
			} else if (current instanceof IndexPlan) {
				IndexPlan f = (IndexPlan) current;
				if (IndexPlan.isSpecial(f)) {
					if (!resolveFunctionCall(intList, f, state, ignoreError)) {
						return false;
					}
					if ((level & 2) != 0
							&& (level & 4) == 0
							&& f.getFunctionId() != 67
							&& f.getFunctionId() != 107) {
						addUniqueReference(f, (ChildStatement) state);
					}
				} else {
					switch (f.getFunctionId()) {
						// 95 and 97 get the session context only when they have arguments, by
						// falling through to the shared case.
						case 95:
						case 97:
							if (f.getArguments() == null) {
								break;
							}
						case 78:
						case 132:
						case 134:
							f.setContext(state.context.connection
									.getSessionContext());
							break;
					} // switch
					if (!resolveNode(intList, resolvedLinks,
							level, f.getArguments(), f, state,
							ignoreError, nestedCycleTest + 1)) {
						return false;
					}
					// Correlated functions get -2147483544 and are never wrapped in a LazyValue.
					if (IndexPlan.isCorrelated(f)) {
						addIfAbsent(intList, -2147483544);
					} else {
						linkReferenceFlags(level, f, parent, state);
						switch (f.getFunctionId()) {
							case 257:
							case 258:
							case 259:
							case 260:
								f.setContext(state.context.connection);
								// This reflects only the markers gathered in intList so far, and
								// it overwrites any earlier value.
								state.parameterized = intList.contains(-2147483546);
								if (state.parameterized) {
									f.markParameterized();
								}
								break;
						}
					}
				}
			} else if (current instanceof SqlExpr) {
				SqlExpr e = (SqlExpr) current;
				if (!resolveNode(intList, resolvedLinks, level,
						e.left, e, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
				if (!resolveNode(intList, resolvedLinks, level,
						e.right, e, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
				if (e.left instanceof ValueRef) {
					if (!(e.left instanceof LazyValue)) {
						if (e.right instanceof String) {
							if (((String) e.right).length() > 0) {
								// date, time and timestamp columns compare with a parsed date
								if (91 == ((ValueRef) e.left).getSqlType()
										|| 92 == ((ValueRef) e.left)
										.getSqlType()
										|| 93 == ((ValueRef) e.left)
										.getSqlType()) {
									try {
										Date x = com.dorlafen.global.DateParser
												.parse((String) e.right);
										if (x != null) {
											e.right = x;
										}
									} catch (SQLException err) {
										// not a date, keep the string
									}
								}
							}
						}
					}
				}
			} else if (current instanceof ScalarValue) {
				ScalarValue a = (ScalarValue) current;
				if (!resolveNode(intList, resolvedLinks, level,
						a.operand, a, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
			} else if (current instanceof CompositeValue) {
				CompositeValue cva = (CompositeValue) current;
				if (!resolveNode(intList, resolvedLinks, level,
						cva.elements, cva, state, ignoreError,
						nestedCycleTest + 1)) { // composite
					// value
					return false;
				}
			}
			else if (current instanceof AggregateFunction) {
				AggregateFunction af = (AggregateFunction) current;
				// Bit 4 set means the aggregate sits inside another aggregate's argument. Bit 1
				// clear means a clause where aggregates are not allowed.
				if (!(state instanceof ChildStatement)) {
					throw com.dorlafen.global.ErrorFactory.create(
							"The aggregate function " + current
									+ " can only be used in SELECT statement.",
							0x42000);
				} else if ((level & 4) != 0) {
					throw com.dorlafen.global.ErrorFactory
							.create("The aggregate function "
											+ af
											+ " is contained in other aggregate function.",
									0x42000);
				} else if ((level & 1) == 0) {
					throw com.dorlafen.global.ErrorFactory.create("The aggregate function "
									+ current
									+ " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.",
							0x42000);
				}
				if (!resolveNode(intList,
						resolvedLinks,
						level | 4, af.getArgument(), af,
						state, ignoreError, nestedCycleTest + 1)) {
					return false;
				}
				if (af.getKind() == 3) {
					addIfAbsent(intList, -2147483543);
				}
				// resolveFlags removes this code again; bit 1 is always set when this line is
				// reached.
				addIfAbsent(intList, -2147483548);

				// register aggregation
				ChildStatement csql = (ChildStatement) state;
				if (csql.dirty == null) {
					csql.dirty = new com.dorlafen.global.ExprList();
				}
				// An equal registered aggregate is reused by swapping it into parent. If parent
				// does not hold af directly, af is registered too, so dirty can hold equal
				// entries.
				int index = csql.dirty.indexOf(af);
				if (index >= 0) {
					AggregateFunction taf = (AggregateFunction) csql.dirty
							.get(index);
					if (!replaceReference(parent, af, taf)) {
						csql.dirty.add(current);
					}
				} else {
					csql.dirty.add(current);
				}
			} else if (current instanceof SubqueryValue) {
				SubqueryValue sva = (SubqueryValue) current;
				if (sva.streaming) {
					addIfAbsent(intList, -2147483543);
				}
			} else if (current instanceof UserFunction) {
				UserFunction obj = (UserFunction) current;
				if (!resolveNode(intList, resolvedLinks, level,
						obj.getArguments(), obj, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
			}
		} else if (current instanceof Object[]) {
			Object[] obj = (Object[]) current;
			for (int i = 0; i < obj.length; i++) {
				// Elements keep the array's own parent, so a swap edits the node that owns the
				// array.
				if (!resolveNode(intList, resolvedLinks, level, obj[i],
						parent, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
			}
		}

		return true;
	}// resolveNode.

	protected static int[] resolveFlags(Object cells, int index, QueryState state,
			int level) throws SQLException {
		Object t;
		if (cells instanceof Object[]) {
			t = ((Object[]) cells)[index];
		} else {
			t = ((com.dorlafen.global.ExprList) cells).get(index);
		}
		com.dorlafen.global.IntList intList = new com.dorlafen.global.IntList(state.sources.length);
		resolveNode(intList, null, level, t, cells, state, false, 0);
		// An item whose intList shows an aggregate (bit 1 set) is marked aggregated when cells is
		// the select list. It is then resolved again with bit 2 to fill cache3.
		if ((level & 1) != 0) {
			if (intList.remove(-2147483548) >= 0) {
				ChildStatement csql = (ChildStatement) state;
				if (csql.selectItems == cells) {
					csql.aggregated[index] = true;
					resolveNode(intList, null, level
							| 2, t, cells, state,
							false, 0);
				}
			}
		}
		return buildResultFlags(intList);
	}

	/**
	 * Normalizes the flag list in place and returns it sorted. All marker codes lie near
	 * Integer.MIN_VALUE, so after sorting they come before cursor indices, in the order
	 * -2147483546, -2147483545, -2147483544, -2147483543.
	 */
	public final static int[] buildResultFlags(com.dorlafen.global.IntList resolveFlags) {
		boolean hasParameter = resolveFlags.remove(-2147483546) >= 0;
		resolveFlags.remove(-2147483545);
		if (resolveFlags.size() > 1) {
			// -2147483544 is kept only when it is the sole remaining code.
			resolveFlags.remove(-2147483544);
		}
		boolean agg = resolveFlags.remove(-2147483543) >= 0;
		// -2147483543 overrides every cursor index, so only it and the parameter marker can
		// remain.
		if (agg) {
			resolveFlags.clear();
		}
		if (agg) {
			addIfAbsent(resolveFlags, -2147483543);
		}
		// The result is never empty: when no code is left, -2147483545 is added.
		if (resolveFlags.size() == 0) {
			addIfAbsent(resolveFlags, -2147483545);
		}
		if (hasParameter) {
			addIfAbsent(resolveFlags, -2147483546);
		}
		int[] f = resolveFlags.toArray();
		com.dorlafen.global.ArrayUtil.sort(f);
		return f;
	}// buildResultFlags.

	/**
	 * Reduces sorted flags to one code and needs at least one entry. For example, {2} gives 2,
	 * {-2147483546, 2} gives -2147483541, {1, 3} gives -2147483542, and {-2147483546, -2147483543}
	 * gives -2147483543.
	 */
	public final static int reduceStatusCode(int[] flags) {
		int v = 0;
		boolean err = false;
		if (flags[v] == -2147483546) {
			err = true;
			if (++v >= flags.length) {
				return -2147483545;
			}
		}
		if (flags[v] == -2147483544) {
			if (++v >= flags.length) {
				return -2147483544;
			}
		} else if (flags[v] == -2147483543) {
			return -2147483543;
		}
		if (flags[v] == -2147483545) {
			return -2147483545;
		}
		if (flags.length - 1 > v) {
			return -2147483542;
		}
		if (err) {
			return -2147483541;
		}
		return flags[v];
	}

	@SuppressWarnings("unused")
	private static boolean isOperatorSupported(SqlExpr se, QueryState state)
			throws SQLException {
		if ((se.operator == 1036) || se.operator == 1082
				&& se.left instanceof Object[] || se.operator == 1037
				|| se.operator == 1031
				|| se.operator == 1032
				|| se.operator == 1033
				|| se.operator == 1034
				|| se.operator == 1078
				&& ((Object[]) se.right)[0] == null || se.operator == 1081
				&& ((Object[]) se.right)[0] == null || se.operator == 1071
				&& ((Object[]) se.right)[2] == null
				&& (((Object[]) se.right).length == 5
				&& ((Number) ((Object[]) se.right)[4]).intValue() >= 0
				|| ((Object[]) se.right).length == 7
				&& ((Object[]) se.right)[5] instanceof ColumnRef)) {
			return true;
		}
		if (se.operator == 1093
				&& state.context.options.type == 8) {
			return false;
		} else if ((se.operator == 1093 || se.operator == 1091)
				&& (state.context.connection.getTransactionIsolation() == Connection.TRANSACTION_NONE || state.context.connection
						.getTransactionIsolation() == Connection.TRANSACTION_READ_UNCOMMITTED
				|| state.context.connection.getAutoCommit())) {
			if (se.operator == 1093 || state.context.options.quantifiedSupported) {
				return true;
			} else if (state.context.options.type == 2) {
				return false;
			}
			return true;
		}

		return false;
	}// isOperatorSupported
}

/*
 * Walks a parsed SQL expression tree, binding column names, parameters, function calls and
 * aggregates to the sources they read from, and collecting into an IntList the source indexes and
 * marker codes the expression depends on. resolveExpression recurses through the node kinds and
 * Object[] arrays, passing each child its parent. That lets replaceOperand swap a node in place,
 * for example an aggregate for an equal one already recorded, or a function call for a LazyCell
 * that linkFunctionReference attaches to a result's row state. collectRefIndexes resolves one
 * element of a parent array, buildResultCodes normalises the collected codes into a sorted array,
 * and reduceResultCode folds that array into a single code. needsPreCheck separately classifies
 * nodes by opcode and connection settings.
 */
package com.valsalia.sql;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.resultset.TableSource;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.Aggregate;
import com.valsalia.value.ColumnRef;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExtendedCall;
import com.valsalia.value.FunctionCall;
import com.valsalia.value.NaryOperation;
import com.valsalia.value.UnaryOperation;

public final class ExpressionResolver {

	private final static int DEFAULT_FLAG = 1;

	/**
	 * replace one child object of a parent by another one
	 * 
	 * @param orig
	 * @param repl
	 */
	private static final boolean replaceOperand(Object parentObj, Object orig,
			TableSource repl) {

		// Only TableSource parents, Object[] arrays and ValueList parents are searched; any other
		// parent leaves the tree unchanged and yields false.
		if (parentObj instanceof TableSource) {
			// A LazyCell parent is unwrapped to its target first, so the swap happens inside the
			// wrapped node rather than in the cell.
			while (parentObj instanceof LazyCell) {
				parentObj = ((LazyCell) parentObj).getTarget();
			}
			if (parentObj instanceof ColumnRef2) {
				ColumnRef2 colref = (ColumnRef2) parentObj;
				if (colref.getValue() == orig) {
					colref.setValue(repl);
					return true;
				}
			} else if (parentObj instanceof ExprNode) {
				ExprNode bNode = (ExprNode) parentObj;
				// Left is checked before right, so if both sides hold the same object only the
				// left one is replaced.
				if (bNode.left == orig) {
					bNode.left = repl;
					return true;
				} else if (bNode.right == orig) {
					bNode.right = repl;
					return true;
				}
			} else if (parentObj instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) parentObj;
				Object[] children = call.getArguments();

				// Only the first argument matching by identity is replaced, through setOperand.
				for (int i = 0; i < children.length; i++) {
					if (children[i] == orig) {
						call.setOperand(i, repl);
						return true;
					}
				}

			} else if (parentObj instanceof UnaryOperation) {
				UnaryOperation unary = (UnaryOperation) parentObj;
				if (unary.operand == orig) {
					unary.operand = repl;
					return true;
				}
			} else if (parentObj instanceof NaryOperation) {

				// The operand holder of an n-ary node is searched by recursion, so it takes the
				// Object[] or ValueList branch below; any other holder type gives false.
				return replaceOperand(((NaryOperation) parentObj).operands,
						orig, repl);

			}
		} else if (parentObj instanceof Object[]) {

			Object[] array = (Object[]) parentObj;
			// Arrays are scanned from the end, so with duplicate references the last occurrence is
			// the one replaced.
			for (int i = array.length - 1; i >= 0; i--) {

				if (array[i] == orig) {
					array[i] = repl;
					return true;
				}

			}

		} else if (parentObj instanceof ValueList) {

			ValueList array = (ValueList) parentObj;
			// Scanned from the end like the array branch, so the last matching entry is the one
			// replaced.
			for (int i = array.length() - 1; i >= 0; i--) {

				if (array.get3(i) == orig) {

					array.setAt(i, repl);
					return true;
				}
			}
		}

		// False tells callers such as the aggregate branch of resolveExpression that no
		// replacement was made.
		return false;
	}

	/**
	 * Finds the single result the function node depends on. When that is an AbstractQueryResult,
	 * the parent is made to refer to a LazyCell of that result's row state that equals the node;
	 * the cell is created and appended when bit 16 of mode is set.
	 */
	private static final void linkFunctionReference(int mode, Object node,
			Object parent, CacheHolder state) throws SQLException {
		// Bit 32 is set for the nested resolve below, so when that resolve reaches this call again
		// it returns here instead of linking recursively.
		if ((mode & 32) != 0) {
			return;
		}

		// The inner pass runs with bit 32 set and bit 16 cleared; e.g. mode 18 (16|2) becomes 34
		// (32|2), and mode 3 becomes 35.
		int refMode = mode | 32;
		if ((refMode & 16) != 0) {
			refMode -= 16;
		}
		// must links the function node to the right table.
		int pos = reduceResultCode(collectRefIndexes(new Object[] { node }, 0,
				state, refMode));

		// Negative results are marker codes from reduceResultCode, not entry positions, so only a
		// real index that points at an AbstractQueryResult gets a link.
		if (pos < 0 || !(state.entries[pos] instanceof AbstractQueryResult)) {
			return;
		}

		ResultCursor row = ((AbstractQueryResult) state.entries[pos])
				.getRowState();
		LazyCell dCol = null;

		if (row.getColumns() != null) {
			LazyCell[] lazy = row.getColumns();
			// Matching uses equals, so an equal function node already cached on the row is reused
			// rather than added twice.
			for (int j = 0; j < lazy.length; j++) {
				if (node.equals(lazy[j])) {
					dCol = lazy[j];
					break;
				}
			}
		}

		// If the parent already is that cell, there is nothing to replace.
		if (dCol == parent) {
			return;
		}

		// create a new LazyCell to link the function node to the table
		if (dCol == null && (mode & 16) != 0) {
			// Without bit 16 no cell is created, and the node stays where it is when no equal cell
			// exists.
			dCol = new LazyCell(node, row);

			LazyCell[] refs = row.getColumns();
			if (refs == null) {
				refs = new LazyCell[] { dCol };
			} else {
				refs = (LazyCell[]) ArrayUtil.append(refs, dCol);
			}
			// The grown array is stored back on the row so later lookups see the new cell.
			row.setColumns(refs);
		}

		if (dCol != null) {
			// let the parent refer to the linked cell instead of the node
			replaceOperand(parent, node, dCol);
		}
	}

	/**
	 * check the input expression
	 * 
	 * @param flag
	 *            output: flags that are set
	 * @throws SQLException
	 */
	protected static final boolean resolveExpression(IntList flag,
			ValueList uniqueList, int mode, Object expr, Object parent,
			CacheHolder state, boolean returnIfNotFound, int level)
			throws SQLException {

		// Branches on the node kind. Each recursing branch passes the node itself as parent and
		// level + 1, and a false from any nested call is returned at once without resolving the
		// remaining children.
		if (expr instanceof TableSource) {
			if (expr instanceof ColumnRef) {
				// A parameter placeholder needs the owner's result cache; without one the
				// statement is rejected.
				if (state.owner.resultCache == null) {
					throw SqlErrors.createSqlException(
							"A sql with ? can not run directly.",
							213250);
				}
				((ColumnRef) expr).setSource(state.owner.resultCache);
				// Code -2147483546 survives buildResultCodes and is what the 257 to 260 function
				// case reads into state.dirty.
				CacheUtil.addToSet(flag, -2147483546);
			} else if (expr instanceof ColumnDescriptor) {
				ColumnDescriptor cRef = (ColumnDescriptor) expr;
				int cursorIndex = CacheUtil.findSourceIndex(state, cRef);
				// When no cursor matches but the state is a subquery source, code -2147483543 is
				// recorded in place of an index; otherwise the name is an error unless
				// returnIfNotFound is set.
				if (cursorIndex < 0) {
					if (CacheUtil.isSubquerySource(state)) {
						cursorIndex = -2147483543;
					} else {
						if (returnIfNotFound)
							return false;
						throw SqlErrors.createSqlException("Invalid cursor name: "
								+ cRef.getTableLabel() + ".",
								212992);
					}
				}
				CacheUtil.addToSet(flag, cursorIndex);
			} else if (expr instanceof ColumnRef2) {

				ColumnRef2 column = (ColumnRef2) expr;

				// An unbound name is tried in order as a connection variable, a column of a
				// source, a named value of this RowState, a name for the enclosing state, the
				// level column, and finally the configured fallback or a new parameter.
				if (column.isNull()) {

					// check if it is a variable
					{
						// A connection variable wins over any column of the same text and finishes
						// this node without adding codes.
						Object variable = state.owner.connection
								.lookupVariableValue(column.getText());
						if (variable != null) {
							column.setValue(variable);
							return true;
						}
					}

					ColumnDescriptor cRef = CacheUtil.findColumn(column.getText(), state);

					if (cRef == null) {

						if (state instanceof RowState
								&& ((RowState) state).columnInfo != null) {

							RowState row = (RowState) state;
							// columnInfo maps the name to an index into values, the expression
							// this name stands for.
							int index = row.columnInfo.get(column.getText());

							if (index >= 0) {

								// uniqueList collects the values followed through such named
								// references during one descent, so a chain that leads back to
								// this column can be detected.
								if (uniqueList == null) {
									uniqueList = new ObjectList(5);
								}

								Object value = row.values[index];
								uniqueList.add(value);

								int i;
								for (i = 0; i < uniqueList.length(); i++) {

									Object obj = uniqueList.get3(i);

									// now check if it is refer to itself
									if (expr != obj
											&& (!(obj instanceof ColumnRef2) || expr != ((ColumnRef2) obj)
													.getValue())
											&& (!(obj instanceof ColumnRef2)
													|| !(((ColumnRef2) obj).getValue() instanceof UnaryOperation)
													|| expr != ((UnaryOperation) ((ColumnRef2) obj)
															.getValue()).operand)
											&& (!(obj instanceof ColumnRef2)
													|| !(((ColumnRef2) obj).getValue() instanceof FunctionCall)
													|| ((FunctionCall) ((ColumnRef2) obj)
															.getValue()).getArguments() == null
													|| ArrayUtil.indexOf(
															((FunctionCall) ((ColumnRef2) obj)
																	.getValue())
																	.getArguments(),
															expr) < 0)
											&& (!(obj instanceof ColumnRef2) || level <= 45)) {
										continue;
									} else {

										Object obj1 = expr;
										// The message uses a neighbouring entry, the previous one
										// or for index 0 the next; with one entry, pos 1 equals
										// the length and falls back to 0, e.g. i 0 and length 1
										// give pos 0.
										int pos = i > 0 ? i - 1 : i + 1;
										if (pos == uniqueList.length()) {
											pos--;
										}

										Object obj2 = uniqueList.get3(pos);

										// When both sides are this same column its alias is
										// compared with it; otherwise each side is replaced by its
										// alias if it has one.
										if (obj1 == obj2
												&& (obj1 instanceof ColumnRef2)) {
											obj2 = ((ColumnRef2) obj1)
													.getAlias();
										} else {
											if ((obj1 instanceof ColumnRef2)
													&& (((ColumnRef2) obj1)
															.getAlias() != null)) {
												obj1 = ((ColumnRef2) obj1)
														.getAlias();
											}
											if ((obj2 instanceof ColumnRef2)
													&& (((ColumnRef2) obj2)
															.getAlias() != null)) {
												obj2 = ((ColumnRef2) obj2)
														.getAlias();
											}
										}

										// Equal sides mean the name only leads back to itself;
										// different sides mean two names refer to each other.
										if (obj1.equals(obj2)) {
											// append a message to tell user
											// that he's wrong
											throw SqlErrors.createSqlException(
													"non-existent column: "
															+ obj1,
													213249);
										} else {
											throw SqlErrors.createSqlException(
													"Across reference: "
															+ obj1
															+ " and "
															+ obj2,
													213249);
										}
									}
								}

								// Only an aliased column adds itself to the chain, so deeper
								// levels compare against it as well.
								if (expr instanceof ColumnRef2
										&& ((ColumnRef2) expr).getAlias() != null) {
									uniqueList.add(expr);
								}

								// The column is bound to the referenced expression, which is then
								// resolved with values as parent so any replacement lands in that
								// array.
								column.setValue(row.values[index]);
								if (!resolveExpression(flag, uniqueList, mode,
										row.values[index], row.values, state,
										returnIfNotFound, level + 1)) {
									return false;
								}

							}
						}

						// Still unbound here means neither a source column nor a named row value
						// matched.
						if (column.isNull()) {
							if (CacheUtil.isSubquerySource(state)) {
								TableBase bt = CacheUtil.getSubquerySource(state);

								// The enclosing state is searched with a fresh flag list and mode
								// 0; its codes are not merged, so this list only gains -2147483543
								// while the child entry is marked streaming.
								IntList flagPP = new IntList(1);
								if (!resolveExpression(flagPP, null, 0, expr,
										parent, bt.parent, returnIfNotFound,
										level + 1)) {
									return false;
								}
								bt.parent.children[bt.index].streaming = true;
								CacheUtil.addToSet(flag, -2147483543);
							} else {

								// A name matching "level", when the state has a listener, is bound
								// to one shared ColumnRef2 created on first use with override 1.
								if (column.getText().matches("level",
										true)
										&& state instanceof RowState
										&& ((RowState) state).listener != null) {

									if (((RowState) state).listener.levelColumn == null) {
										((RowState) state).listener.levelColumn = new ColumnRef2(
												"level");
										((RowState) state).listener.levelColumn
												.setOverride(ValueConverter
														.integerObject(1));
									}

									// The shared column itself is not bound, so it never points at
									// itself.
									if (((RowState) state).listener.levelColumn != column) {
										column
												.setValue(((RowState) state).listener.levelColumn);
									}

								} else if (returnIfNotFound) {
									return false;
								} else {
									// An aliased column, or a state without a result cache, cannot
									// become a parameter, so it ends as an error or the configured
									// fallback; otherwise the name becomes a parameter of the
									// owner.
									if (column.getAlias() != null
											|| state.owner.resultCache == null) {

										// Text containing '(' after its first character is
										// reported as an invalid function instead of a column.
										if (column.getName().indexOf('(') > 0) {
											throw SqlErrors.createSqlException(
													"Invalid function or variable:"
															+ column.getName()
															+ ".",
													213251);
										}

										StorageConfig info = state.owner.connection
												.getStorageConfig();
										// Only storage kind 22 offers the nonexistentColumnAsValue
										// fallback; every other kind rejects the name.
										switch (info.kind) {
										default:
											throw SqlErrors.createSqlException(
													"Invalid column or variable: "
															+ column,
													213249);

										case 22:
											String value = info
													.getProperty("nonexistentColumnAsValue");
											// Any property value other than "false", compared
											// ignoring case, becomes the column's override.
											if (value != null
													&& !value
															.equalsIgnoreCase("false")) {
												Object obj;
												try {
													obj = ParserContext
															.parseExpression(
																	1,
																	value,
																	info.prefetchCount,
																	info.charset);
													// A bare name parsed from the property is reduced to
													// its name, and a remaining TableSource is converted
													// with the configured prefetchCount and charset; if
													// parsing or conversion throws, the raw property
													// text is used.
													if (obj instanceof ColumnRef2) {
														obj = ((ColumnRef2) obj)
																.getName();
													}

													if (obj instanceof TableSource) {
														obj = com.valsalia.value.ExpressionOps.convertValue(obj,
																info.prefetchCount,
																info.charset);
													}
												} catch (Exception ignored) {
													obj = value;
												}
												column.setOverride(obj);

												break;

											} else {
												throw SqlErrors.createSqlException(
														"Invalid column or variable: "
																+ column,
														213249);
											}
										}
									} else {
										// The new parameter is bound and resolved, which records
										// its parameter code; the result of that call is not
										// checked.
										ColumnRef col = state.owner
												.getOrCreateParam(column
														.getText());
										column.setValue(col);
										resolveExpression(flag, uniqueList,
												mode, col, column, state,
												returnIfNotFound, level + 1);
									}
								}
							}
						}
					} else {
						// A column found in a source is bound to its descriptor and adds that
						// source's index.
						column.setValue(cRef);
						int cursorIndex = CacheUtil.findSourceIndex(state, cRef);
						if (cursorIndex < 0) {
							if (returnIfNotFound)
								return false;
							throw SqlErrors.createSqlException("Invalid cursor name: "
									+ cRef.getTableLabel() + ".",
									212992);
						}
						CacheUtil.addToSet(flag, cursorIndex);
					}

				} else {

					// An already bound column resolves its value, with the column as parent.
					if (!resolveExpression(flag, uniqueList, mode, column
							.getValue(), column, state, returnIfNotFound,
							level + 1)) {
						return false;
					}
				}

				// With bit 2 set outside an aggregate (bit 4 clear), a column bound to a
				// descriptor is registered as a unique object; the cast requires the state to be a
				// RowState in that mode.
				if (((mode & 2) != 0)
						&& ((mode & 4) == 0)
						&& (column.getValue() instanceof ColumnDescriptor)) {

					RowState rs = (RowState) state;
					CacheUtil.addUniqueObject(column, rs);
				}
			} else if (expr instanceof LazyCell) {

				LazyCell col = (LazyCell) expr;

				if (!resolveExpression(flag, uniqueList, mode, col.getTarget(),
						col, state, returnIfNotFound, level + 1)) {
					return false;
				}
			} else if (expr instanceof FunctionCall) {
				FunctionCall call = (FunctionCall) expr;
				if (FunctionCall.isDeferred(call)) {

					// Deferred calls go to CacheUtil.handleFunction instead of having their
					// arguments resolved here.
					if (!CacheUtil.handleFunction(flag, call, state, returnIfNotFound)) {
						return false;
					}
					if ((mode & 2) != 0
							&& (mode & 4) == 0) {
						int opcode = call.getCode();
						// Opcodes 67 and 107 are left out of the unique object registration.
						if (opcode != 67
								&& opcode != 107) {
							RowState rs = (RowState) state;
							CacheUtil.addUniqueObject(call, rs);
						}
					}
				} else {

					// 95 and 97 bind only when they have arguments, falling through to the cases
					// that always bind.
					switch (call.getCode()) {
					case 95:
					case 97:
						if (call.getArguments() == null) {
							break;
						}
					case 78:
					case 132:
					case 134:
						call.bindTarget(state.owner.connection);
						break;
					default:
						break;
					}

					// preprocess the operands
					if (!resolveExpression(flag, uniqueList, mode, call
							.getArguments(), call, state, returnIfNotFound,
							level + 1)) {
						return false;
					}

					// A foldable call records -2147483544, which buildResultCodes drops whenever
					// other codes are present; any other call may be relinked to a result row.
					if (FunctionCall.isFoldable(call)) {
						CacheUtil.addToSet(flag, -2147483544);
					} else {

						linkFunctionReference(mode, call, parent, state);

						switch (call.getCode()) {
						case 257:
						case 258:
						case 259:
						case 260:
							call.bindTarget(state.owner.connection);
							// For 257 to 260, state.dirty reflects whether a parameter code has
							// been collected so far, and the call's state is reset when one has.
							state.dirty = flag.contains(-2147483546);
							if (state.dirty) {
								call.resetState();
							}
							break;
						default:
							break;
						}
					}
				}
			} else if (expr instanceof ExprNode) {

				ExprNode bNode = (ExprNode) expr;

				if (!resolveExpression(flag, uniqueList, mode, bNode.left,
						bNode, state, returnIfNotFound, level + 1)) {
					return false;
				}

				if (!resolveExpression(flag, uniqueList, mode, bNode.right,
						bNode, state, returnIfNotFound, level + 1)) {
					return false;
				}

				// After resolving, a plain ColumnRef2 compared with a non-empty string is tried as
				// a date when count() gives a JDBC date, time or timestamp type; a string that
				// fails to parse is kept unchanged.
				if (bNode.left instanceof ColumnRef2
						&& !(bNode.left instanceof LazyCell)
						&& bNode.right instanceof String
						&& ((String) bNode.right).length() > 0) {
					switch (((ColumnRef2) bNode.left).count()) {
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						try {
							bNode.right = DateUtils.parseDate((String) bNode.right);
						} catch (SQLException ignored) {
						}
						break;
					default:
						break;
					}
				}

			} else if (expr instanceof UnaryOperation) {

				UnaryOperation uNode = (UnaryOperation) expr;
				if (!resolveExpression(flag, uniqueList, mode, uNode.operand,
						uNode, state, returnIfNotFound, level + 1)) {
					return false;
				}

			} else if (expr instanceof NaryOperation) {

				NaryOperation naryNode = (NaryOperation) expr;

				if (!resolveExpression(flag, uniqueList, mode,
						naryNode.operands, naryNode, state, returnIfNotFound,
						level + 1)) {
					return false;
				}
			} else if (expr instanceof Aggregate) {

				Aggregate aggr = (Aggregate) expr;
				// Aggregates need a RowState, must not be nested (bit 4 marks being inside one),
				// and need bit 1 of mode.
				if (!(state instanceof RowState)) {
					throw SqlErrors.createSqlException("The aggregate function " + expr
							+ " can only be used in SELECT statement.",
							270336);
				} else if ((mode & 4) != 0) {
					throw SqlErrors.createSqlException("The aggregate function " + aggr
							+ " is contained in other aggregate function.",
							270336);
				} else if ((mode & 1) == 0) {
					throw SqlErrors.createSqlException("The aggregate function " + expr
							+ " can only be used in select-list, HAVING "
							+ "clause, and ORDER BY clause of SELECT statement.",
							270336);
				}

				// The argument is resolved with bit 4 set, so an aggregate inside it is rejected.
				if (!resolveExpression(flag, uniqueList, (mode | 4),
						aggr.getArgument(), aggr, state, returnIfNotFound,
						level + 1)) {
					return false;
				}

				// Type 3 also records -2147483543, the same code used for subquery references.
				if (aggr.getType() == 3) {
					CacheUtil.addToSet(flag, -2147483543);
				}

				// -2147483548 marks that an aggregate was seen; collectRefIndexes removes it when
				// mode bit 1 is set.
				CacheUtil.addToSet(flag, -2147483548);
				RowState rs = (RowState) state;

				if (rs.indexer == null) {
					rs.indexer = new ObjectList();
				}

				// An equal aggregate already recorded replaces this one in the parent, so both
				// places share one instance; if there is none or the parent can't be patched, this
				// one is recorded.
				int pos = rs.indexer.indexOf(aggr);
				if (pos < 0
						|| !replaceOperand(parent, aggr, (Aggregate) rs.indexer
								.get3(pos))) {
					rs.indexer.add(aggr);
				}

			} else if (expr instanceof SubqueryCache) {

				SubqueryCache qc = (SubqueryCache) expr;
				// Only streaming subquery caches add a code.
				if (qc.streaming) {
					CacheUtil.addToSet(flag, -2147483543);
				}

			} else if (expr instanceof ExtendedCall) {

				ExtendedCall extend = (ExtendedCall) expr;
				if (!resolveExpression(flag, uniqueList, mode, extend
						.getArguments(), extend, state, returnIfNotFound,
						level + 1)) {
					return false;
				}

			}
		} else if (expr instanceof Object[]) {

			Object[] objs = (Object[]) expr;
			for (int i = 0; i < objs.length; i++) {
				// Elements are resolved with the array's own parent, not the array, so a
				// replacement goes through that parent, e.g. a FunctionCall's setOperand.
				if (!resolveExpression(flag, uniqueList, mode, objs[i], parent,
						state, returnIfNotFound, level + 1)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * resolves the element at index of parent and returns the sorted result
	 * codes
	 * 
	 * @return int[];
	 * 
	 * @throws SQLException
	 */
	protected static final int[] collectRefIndexes(Object parent, int index,
			CacheHolder state, int returnIfNotFound) throws SQLException {
		Object target = null;
		// Any parent that is not an Object[] is cast to ObjectList.
		if (parent instanceof Object[]) {
			target = ((Object[]) parent)[index];
		} else {
			target = ((ObjectList) parent).get3(index);
		}

		IntList iList = new IntList(state.entries.length);

		// Resolution runs with returnIfNotFound false, so unresolved names raise exceptions; the
		// int argument of that name is used as the mode.
		resolveExpression(iList, null, returnIfNotFound, target, parent,
				state, false, 0);

		// With mode bit 1 and an aggregate found in this RowState's values array, that entry's
		// null flag is set and it is resolved again with bit 2, which registers its columns and
		// calls as unique objects.
		if (((returnIfNotFound & 1) != 0)
				&& iList.removeValue(-2147483548)) {
			RowState rs = (RowState) state;
			if (rs.values == parent) {
				rs.nullFlags[index] = true;
				resolveExpression(iList, null, (returnIfNotFound | 2), target,
						parent, state, false, 0);
			}
		}

		return buildResultCodes(iList);
	}

	/**
	 * @param positions
	 *            collected flags and indexes
	 * @return int[]; sorted contents
	 */
	public static final int[] buildResultCodes(IntList positions) {
		// Marker codes are stripped first: e.g. {3, -2147483544} drops the foldable code and
		// yields {3}, while {-2147483543, 2, 5} collapses to {-2147483543}.
		boolean hasDirty = positions.removeValue(-2147483546);
		positions.removeValue(-2147483545);
		if (positions.getSize() > 1) {
			positions.removeValue(-2147483544);
		}
		boolean hasSubquery = positions.removeValue(-2147483543);

		if (hasSubquery) {
			positions.clear();
		}

		if (hasSubquery) {
			CacheUtil.addToSet(positions, -2147483543);
		}

		// An expression with no references, such as a literal, ends as {-2147483545}.
		if (positions.getSize() == 0) {
			CacheUtil.addToSet(positions, -2147483545);
		}

		// The parameter code survives any collapse and sorts ahead of -2147483545 through
		// -2147483543 and all indexes.
		if (hasDirty) {
			CacheUtil.addToSet(positions, -2147483546);
		}

		int[] buffer = (positions).toArray();
		ArrayUtil.sort(buffer);
		return buffer;
	}

	/**
	 * Folds a sorted array from buildResultCodes into one code. A leading parameter code is
	 * skipped and remembered, the subquery code returns as is, and -2147483545 stays. More than
	 * one remaining entry gives -2147483542, and a single index gives itself, or -2147483541 when
	 * a parameter code preceded it.
	 */
	public static final int reduceResultCode(int values[]) {
		boolean hasDirty = false;
		int pos = 0;

		// {-2147483546} alone gives -2147483545, as an empty set would.
		if (values[0] == -2147483546) {
			hasDirty = true;
			if (++pos >= values.length) {
				return -2147483545;
			}
		}

		// A foldable code with nothing after it is returned; with entries after it, it is skipped.
		if (values[pos] == -2147483544) {
			if (++pos >= values.length) {
				return -2147483544;
			}
		} else if (values[pos] == -2147483543) {
			return -2147483543;
		}

		if (values[pos] == -2147483545) {
			return -2147483545;
		} else if (values.length - 1 > pos) {
			return -2147483542;
		} else if (hasDirty) {
			return -2147483541;
		}

		return values[pos];
	}

	/**
	 * Returns true for a fixed set of node opcodes, some only when their operand arrays have a
	 * given shape, and decides opcodes 1093 and 1091 by connection kind, transaction isolation,
	 * auto-commit and read-only settings.
	 */
	static boolean needsPreCheck(ExprNode dNode, CacheHolder owner)
			throws SQLException {

		// The casts require the right operand of 1078, 1081 and 1071 to be an Object[]; 1071 also
		// needs element 2 null and either five elements with a non-negative element 4, or seven
		// with element 5 a ColumnRef.
		if ((dNode.opCode == 1036)
				|| ((dNode.opCode == 1082) && (dNode.left instanceof Object[]))
				|| (dNode.opCode == 1037)
				|| (dNode.opCode == 1031)
				|| (dNode.opCode == 1032)
				|| (dNode.opCode == 1033)
				|| (dNode.opCode == 1034)
				|| ((dNode.opCode == 1078) && (((Object[]) dNode.right)[0] == null))
				|| ((dNode.opCode == 1081) && (((Object[]) dNode.right)[0] == null))
				|| ((dNode.opCode == 1071) && (((Object[]) dNode.right)[2] == null)
						&& ((((Object[]) dNode.right).length == 5 && ((Number) ((Object[]) dNode.right)[4])
								.intValue() >= 0)
								|| (((Object[]) dNode.right).length == 7 && ((Object[]) dNode.right)[5] instanceof ColumnRef)))) {
			return true;
		}

		// Opcode 1093 is always false for connection kind 8.
		if ((dNode.opCode == 1093) && (owner.owner.connectionInfo.kind == 8)) {
			return false;
		}

		// Past the first list, only 1093 and 1091 can give true, and only when isolation is 0 or 1
		// or auto-commit is on; 1091 also needs a read-only connection or a kind other than 2.
		if (((dNode.opCode != 1093) && (dNode.opCode != 1091))
				|| ((owner.owner.connection.getTransactionIsolation() != 0)
						&& (owner.owner.connection.getTransactionIsolation() != 1)
						&& !owner.owner.connection.getAutoCommit())
				|| ((dNode.opCode != 1093) && !owner.owner.connectionInfo.readOnly && (owner.owner.connectionInfo.kind == 2))) {
			return false;
		}
		return true;
	}
}

package com.valsalia.sql;

import com.valsalia.data.Operand;
import java.sql.SQLException;

public final class ColumnKeys
{
    private static final int OPTION_FIRST = 1;
    private static final int OPTION_SECOND = 2;

	protected static PlanExecutor buildSelectPlan(int index,
			ParamEncoder parent,
			SelectBuilder builder, QueryState state,
			int Level, boolean Distinct,
			final com.valsalia.concurrent.ConnectionConfig config)
		throws SQLException
	{
		if (builder.options != null) {
			return buildTableUnion(index, parent, builder.options, builder.groupBy,
					null, state, Level, config);
		}

		// For kind 66 the Distinct argument is dropped here; kind 66 is passed to the executor as
		// its own flag.
		if (builder.kind == 66 && Distinct) {
			Distinct = false;
		}

		// cols is 6 for a distinct query, for no FROM items or several, or for a single expression
		// item; otherwise 3. A value of 6 later turns Distinct on for the executor.
		int cols = Distinct ||
					builder.tables == null ||
					builder.tables.size() > 1 ||
					builder.tables.get(0) instanceof AbstractExpression ?
					6 : 3;

		// FROM items are bound only once; a state that already has columnDefs keeps them. For
		// connection kind 7 each item goes to the mirrored slot, so item 0 lands last.
		if (state.columnDefs == null) {
			state.columnDefs = new AbstractExpression[builder.tables == null ? 0 : builder.tables.size()];
			for (int I = 0; I < state.columnDefs.length; I++) {
				bindFromItem(builder.kind, state.columnDefs,
					state.handle.conn.kind != 7 ? I : state.columnDefs.length - 1 - I,
					builder.tables.get(I),
					state, cols, Level, config);
			}
		}

		resolveColumns(parent, builder, state, Level, config);
		bindColumns(state, state, Level, config);
		int joinCount = 0;
        // Each join adds its terms to the shared condition list, which is created on demand.
        // joinCount only records that some join was seen.
        for (int I = 0; I < state.columnDefs.length; I++) {
			AbstractExpression expr = state.columnDefs[I];
			if (expr instanceof JoinTable) {
				JoinTable join = (JoinTable) expr;
                if (builder.conditions == null) {
                    builder.conditions = new com.dorlafen.global.ObjectArrayList(5);
				}
                join.resolveJoin(builder.conditions);
                joinCount = 1;
			}
		}
        // An empty condition list is reset to null, so later code tests for null rather than size.
        if (joinCount != 0) {
            attachConditions(state, null, builder.conditions);
            if (builder.conditions.size() == 0) {
                builder.conditions = null;
            }
		}

		// The table is filled while columns are expanded; an empty one is dropped to null.
		state.table = new com.dorlafen.global.ObjectIntHashtable(builder.columns.size(), true);
		state.cells = expandColumns(builder.columns, state);
		if (state.table.size() == 0) {
			state.table = null;
		}
		state.nullMask = new boolean[state.cells.length];
		VariableRef cacheVars[] = null;
		// orderColumns acts as the into-variable list. Its size must equal the number of expanded
		// columns, and the error reports how many entries the shorter side lacks. Each name must
		// resolve to a connection variable.
		if (builder.orderColumns != null) {
			if (builder.orderColumns.size() != state.cells.length) {
				if (builder.orderColumns.size() > state.cells.length) {
					throw com.dorlafen.global.ErrorFactory.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed " +
						(builder.orderColumns.size() - state.cells.length) + " insert-value.", 135169);
				} else {
					throw com.dorlafen.global.ErrorFactory.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed " +
						(state.cells.length - builder.orderColumns.size()) + " column-identifier.", 135169);
				}
			}
			cacheVars = new VariableRef[builder.orderColumns.size()];
			for (int I = 0; I < cacheVars.length; I++) {
				cacheVars[I] = state.handle.vars.lookupVariable(new com.dorlafen.global.KeyWrapper((String) builder.orderColumns.get(I)));
				if (cacheVars[I] == null) {
                    throw com.dorlafen.global.ErrorFactory.create("Can't find variable: " + builder.orderColumns.get(I) +
						" in connection " + state.handle.vars.getConnectionName(), 213250);
				}
			}
		}

		RecurseSpec hLink = null;
		// START WITH / CONNECT BY needs a single FROM item, and neither condition may resolve to
		// more than one entry. Slot 0 is an extra filter and slot 1 the nocycle flag. Slot 2 picks
		// which of slots 3 and 4 is the initial condition and which the recurse condition.
		if (builder.limitArgs != null) {
			if (state.columnDefs.length > 1) {
				throw com.dorlafen.global.ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition " +
					" can not assign filter condition or join filter condition in multi table.", 270337);
			} else if (resolveSlot(builder.limitArgs, 3, state, 32).length > 1 ||
				resolveSlot(builder.limitArgs, 4, state, 32).length > 1) {
				throw com.dorlafen.global.ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition " +
					" can not assign filter condition or join filter condition in multi table.", 270337);
			}
            if (builder.limitArgs[0] != null) {
                if (builder.conditions == null) {
                    builder.conditions = new com.dorlafen.global.ObjectArrayList(5);
				}
                builder.conditions.add(builder.limitArgs[0]);
			}
			hLink = new RecurseSpec(); // hierarchical-linked
			hLink.noCycle = builder.limitArgs[1] == Boolean.TRUE;
			if (builder.limitArgs[2] == Boolean.TRUE) {
				hLink.initial = builder.limitArgs[3];
                hLink.recurse = builder.limitArgs[4];
			} else if (builder.limitArgs[2] == Boolean.FALSE) {
				hLink.initial = builder.limitArgs[4];
                hLink.recurse = builder.limitArgs[3];
			} else {
				hLink = null;
			}
			String columnName = buildColumnName(state.columnDefs[0], hLink.recurse);
			if (state.columnDefs[0].evaluate(1082, columnName,
				new Object[] {hLink.recurse, config}) != 0) {
                hLink.condition = new ColumnCondition(0, 1036, hLink.recurse, null, columnName, 1);
			}
			state.resultHandle = hLink;
		}

		// Without GROUP BY columns, all orderBy terms join the conditions and orderBy becomes
		// null. With them, non-empty terms are copied in reverse order. orderBy is kept only while
		// it still has entries.
		if (builder.orderBy != null) {
			for (int I = 0; I < builder.orderBy.size(); I++) {
				resolveListSlot(builder.orderBy, I, state, 11);
			}

			if (builder.groupColumns == null) {
                if (builder.conditions == null) {
                    builder.conditions = builder.orderBy;
				} else {
                    builder.conditions.addAll(builder.orderBy);
				}
				builder.orderBy = null;
			} else {
                if (builder.conditions == null) {
                    builder.conditions = new com.dorlafen.global.ObjectArrayList(5);
                }
				for (int I = builder.orderBy.size() - 1; I >= 0; I--) {
                    if (!com.valsalia.data.RowUtil.isEmptyValue(builder.orderBy.get(I))) {
                        builder.conditions.add(builder.orderBy.getItem(I));
					}
				}
				if (builder.orderBy.size() == 0) {
					builder.orderBy = null;
				}
			}
			if (builder.orderBy != null) {
				state.rowCache = builder.orderBy.toArray();
			}
		}

		// opt is built from the final condition list. Every step above that adds conditions must
		// run before this call.
		ParamBinding opt = createPlan(builder.conditions, state, true, index);

		boolean cacheable = false;
		// Only a CursorBase parent gets a result slot. cacheable is true only when
		// markIfReferenced sets it, and it later forces lazyFetch off.
		if (parent != null) {
			boolean ends[] = null;
			if (parent instanceof CursorBase) {
				ends = new boolean[1];
			}
			markIfReferenced(ends, opt, state.columnDefs, parent);
			if (ends != null) {
				cacheable = ends[0];
			}
		}

		com.dorlafen.global.IntList nullIndexes = new com.dorlafen.global.IntList(state.cells.length);
		// At least one list is created, so a query with no tables still has list 0.
		com.dorlafen.global.IntList[] shiftList = com.dorlafen.global.IntList.createArray(
			state.columnDefs.length == 0 ? 1 : state.columnDefs.length, state.cells.length);
		// Each expanded column goes either to nullIndexes or to the list of the last table index
		// it resolves to. A leading -2147483546 entry moves the checked position to 1. -2147483543
		// maps to the last table, or to the last two when there are several: with 3 tables it
		// becomes {1, 2} and the column is filed under list 2.
		for (int I = 0; I < state.cells.length; I++) {
			int[] tmp = resolveSlot(state.cells, I, state, 17);
			int lastIdx = 0;
			if (tmp[0] == -2147483546) {
				lastIdx = 1;
			}
			if (tmp[lastIdx] == -2147483544) {
				tmp[lastIdx] = 0;
			} else if (tmp[lastIdx] == -2147483543) {
				int width = state.columnDefs.length;
				switch (width) {
					case 0:
						tmp[lastIdx] = 0;
						break;
					case 1:
						tmp[lastIdx] = width - 1;
						break;
					default:
						tmp = new int[] {
							width - 2,
							width - 1
						};
						break;
				}
			}
			if (tmp[lastIdx] == -2147483545 ||
				tmp[lastIdx] == -2147483548 && tmp.length == 1 ||
				state.columnDefs.length == 0 && tmp[lastIdx] < 0) {

            	nullIndexes.add(I);
			} else {
            	shiftList[tmp[tmp.length - 1]].add(I);
			}
		}
		int[] readOrder = null;
		if (nullIndexes.size() > 0) {
			readOrder = nullIndexes.toArray();
		}
		int[][] shiftIdx = com.dorlafen.global.IntList.toArrays(shiftList);
		// Without a cursor list nullMask is dropped. With one, the hierarchical form is rejected,
		// and groupBy is cleared when there are no GROUP BY columns.
		if (state.cursor == null) {
			state.nullMask = null;
		} else {
			if (state.resultHandle != null) {
				throw com.dorlafen.global.ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition " +
					" can not allow aggregate functions.", 270337);
			}
			if (builder.groupColumns == null) {
				builder.groupBy = null;
			}
		}
		int offset = 0, limit = Integer.MAX_VALUE;

		GroupSpec sorter;
        // A sorter is built only for hints, GROUP BY columns or a groupBy list. sets starts with
        // one entry per table and takes the table indexes of each multi-table condition before
        // mergeSets combines them.
        boolean hasCalculation = builder.hints != null;
        if (!hasCalculation &&
			builder.groupColumns == null &&
			builder.groupBy == null) {
			sorter = null;
		} else {
            com.dorlafen.global.ObjectArrayList sets = new com.dorlafen.global.ObjectArrayList(state.columnDefs.length);
			for (int I = 0; I < state.columnDefs.length; I++) {
				addToAnySet(sets, I);
			}
			if (opt.params != null) {
				for (int I = 0; I < opt.params.length; I++) {
					int[] tmp = resolveSlot(opt.params, I, state, 32);
					int lastIdx = 0;
					if (tmp[0] == -2147483546) {
						lastIdx = 1;
					}
					if (lastIdx < tmp.length - 1) {
						addIndexes(sets, tmp, lastIdx, tmp.length);
					}
				}
			}
			sorter = new GroupSpec();
			com.dorlafen.global.GroupResult sort1 = null;
			if (hasCalculation) {
				Object[] keys = null;
				// hints may be a key list, Boolean.TRUE or another value. Boolean.TRUE means
				// distinct over the expanded columns not flagged in nullMask, each once. Any other
				// value takes keys from the non-LOB columns of the tables the select list uses.
				if (builder.hints instanceof com.dorlafen.global.ObjectArrayList) {
					keys = ((com.dorlafen.global.ObjectArrayList) builder.hints).toArray();
				} else if (builder.hints != Boolean.TRUE) {
					com.dorlafen.global.ObjectArrayList distinctColumns = new com.dorlafen.global.ObjectArrayList(20);
                    com.dorlafen.global.IntList usedIdx = new com.dorlafen.global.IntList(state.columnDefs.length);
                    for (int I = 0; I < state.cells.length; I++) {
						int[] tmp = resolveSlot(state.cells, I, state, 33);
						int lastIdx = 0;
						if (tmp[0] == -2147483548) {
							lastIdx = 1;
						}
						if (tmp[0] == -2147483546) {
							lastIdx = 1;
						}
						if (tmp[lastIdx] == -2147483544) {
							tmp[lastIdx] = 0;
						} else if (tmp[lastIdx] == -2147483543) {
							int width = state.columnDefs.length;
							if (width == 1) {
								tmp[lastIdx] = width - 1;
							} else {
								tmp = new int[] {width - 2, width - 1};
							}
						}
						if (tmp[lastIdx] == -2147483545) {
                    		nullIndexes.add(I);
						} else {
							for (int J = lastIdx; J < tmp.length; J++) {
								if (!usedIdx.contains(tmp[J])) {
                        			usedIdx.add(tmp[J]);
								}
							}
                			// Scanning stops once every table has been used.
                			if (usedIdx.size() == state.columnDefs.length) {
								break;
							}
						}
					}
					for (int I = 0; I < usedIdx.size(); I++) {
						AbstractExpression expr = state.columnDefs[usedIdx.get(I)];
                        int columnBase = distinctColumns.size();
    					for (int J = 0; J < expr.getColumnCount(); J++) {
    						ColumnFactory sel = expr.getColumnAt(J);
    						if (!com.valsalia.sql.common.LobConverter.isLobType(sel.getTypeCode())) {
                                com.valsalia.data.DbValue ref = new com.valsalia.data.DbValue(sel.getWidth());
    							ref.setValue(sel);
                                distinctColumns.add(ref);
                                // At a terminal or group-end column the entries collected before
                                // it for this table are removed and the scan stops. That column
                                // then stands for the table.
                                if (sel.isTerminal() || sel.isGroupEnd()) {
                                    if (J > 0) {
                                        distinctColumns.removeRange(columnBase, columnBase + J);
                                    }
                                    break;
                                }
    						}
    					}
    				}
					for (int I = state.cells.length - 1; I >= 0; I--) {
                        int tmp = distinctColumns.indexOf(state.cells[I]);
    					if (tmp >= 0) {
							distinctColumns.set(0, distinctColumns.getItem(tmp));
						}
					}
                    keys = distinctColumns.toArray();
				} else {
                    com.dorlafen.global.ObjectArrayList distinctColumns = new com.dorlafen.global.ObjectArrayList(20);
					for (int I = 0; I < state.cells.length; I++) {
						if (state.nullMask == null || !state.nullMask[I]) {
                            if (distinctColumns.indexOf(state.cells[I]) < 0) {
                                distinctColumns.add(state.cells[I]);
                            }
						}
					}
    				if (distinctColumns.size() > 0) {
						keys = distinctColumns.toArray();
					}
				}
				if (keys != null) {
					sort1 = new com.dorlafen.global.GroupResult(keys.length);
					collectSelectItems(keys, state, sorter, sets, sort1);
				}
			}
			com.dorlafen.global.GroupResult sort2 = null;
			if (builder.groupColumns != null) {
				sort2 = new com.dorlafen.global.GroupResult(builder.groupColumns.size());
				collectGroupBy(builder.groupColumns, state, sorter, sets, sort2);
			}
			com.dorlafen.global.GroupResult sort3 = null;
			if (builder.groupBy != null) {
				sort3 = new com.dorlafen.global.GroupResult(builder.groupBy.size());
				collectOrderBy((com.dorlafen.global.ObjectSequence) builder.groupBy, state, sorter,
					(com.dorlafen.global.ObjectSequence) sets, sort3);
			}
			sorter.keySets = mergeSets(sets);
			// A key list with no entries gives a single-row result, so limit becomes 1.
			if (sort1 != null) {
				if (sort1.size() == 0) {
					limit = 1;
				} else {
					sorter.orderKeys = resolveGroupRefs(sort1, sorter.keySets);
				}
			}
			if (sort2 != null) {
				sorter.havingKeys = resolveGroupRefs(sort2, sorter.keySets);
			}
			if (sort3 != null) {
				sorter.sortKeys = resolveGroupRefs(sort3, sorter.keySets);
			}
		}
		// values is dropped when it is empty, or when there is no aggregate and no distinct or
		// group keys. Otherwise every entry must equal a distinct or group key, and the first one
		// that does not is named in the error.
		if (state.values.size() == 0 ||
			state.nullMask == null && (sorter == null ||
				sorter.distinctKeys == null && sorter.groupKeys == null)) {
			state.values = null;
		} else {
			int I = 0;
			if (sorter != null && (sorter.distinctKeys != null || sorter.groupKeys != null)) {
				for (I = 0; I < state.values.size(); I++) {
					if (!containsGroupKey(state.values.get(I), sorter)) {
						break;
					}
				}
			}
			if (I < state.values.size()) {
				throw com.dorlafen.global.ErrorFactory.create("The column " + state.values.get(I) + " can't calculate since it's not a distinct or group by column.",
					270336);
			}
		}

		if (sorter != null) {
			// ROLLUP or CUBE applies only with a cursor list and having keys, and allows at most
			// 30 group keys.
			if (builder.ascending != null && state.nullMask != null && sorter.havingKeys != null) {
				sorter.rollup = builder.ascending;
				if (sorter.rollup != null && sorter.groupKeys.length > 30) {
					throw com.dorlafen.global.ErrorFactory.create("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
				}
			}
			sorter.prepare();
			// With one key set and a single sort key, if the first table evaluates kind 1093 as
			// positive, the ordering is moved into a condition. With no conditions a new plan is
			// built; otherwise an existing condition on the same column is reused and swapped to
			// the front of primaryCache[0][0]. The sort keys are then cleared. defaultWidth is 81
			// for descending and 80 otherwise.
			if (sorter.keySets.length <= 1) {
				if (sorter.singleKeys != null && sorter.singleKeys.length == 1 &&
					sorter.groupKeys == null && sorter.distinctKeys == null) {
					String columnName = buildColumnName(state.columnDefs[0], sorter.singleKeys[0]);
					if (state.columnDefs[0].evaluate(1093, columnName,
						new Object[] {sorter.singleKeys[0], state.handle.conn}) > 0) {
						ParamBinding fb;
						if (opt.params == null) {
							com.valsalia.data.RowSource help1 = new com.valsalia.data.RowSource(1093, sorter.singleKeys[0],
								sorter.desc[0] ? Boolean.TRUE : Boolean.FALSE);
                            com.dorlafen.global.ObjectArrayList tmp = new com.dorlafen.global.ObjectArrayList(1);
                            tmp.add(help1);
							fb = createPlan(tmp, state, false, index);
							if (fb.primaryCache == null || fb.primaryCache[0] == null) {
								fb = null;
							}
							if (fb != null && fb.primaryCache[0][0] != null) {
								opt = fb;
								ColumnCondition discardd = (ColumnCondition) opt.params[0];
								sorter.singleKeys = null;
								sorter.sortKeys = null;
								discardd.defaultWidth = sorter.desc[0] ? 81 : 80;
								discardd.prefixChar = 1093;
							}
						} else if (opt.primaryCache != null && opt.primaryCache[0] != null && opt.primaryCache[0][0] != null) {
							int idx = -1;
							// idx ends at -1 when no condition, or more than one, matches the
							// column, so an ambiguous match leaves the plan unchanged.
							for (int J = 0; J < opt.primaryCache[0][0].length; J++) {
								if (((ColumnCondition) opt.params[opt.primaryCache[0][0][J]]).columnName.equals(columnName)) {
									if (idx >= 0) {
										idx = -1;
										break;
									}
									idx = J;
								}
							}
							if (idx >= 0) {
								sorter.singleKeys = null;
								sorter.sortKeys = null;
								ColumnCondition discardd = (ColumnCondition) opt.params[opt.primaryCache[0][0][idx]];
								discardd.defaultWidth = sorter.desc[0] ? 81 : 80;
								discardd.prefixChar = 1093;
								if (idx != 0) {
									int tmp = opt.primaryCache[0][0][idx];
									opt.primaryCache[0][0][idx] = opt.primaryCache[0][0][0];
									opt.primaryCache[0][0][0] = tmp;
								}
							}
						}
					}
				} else if (sorter.distinctKeys != null && sorter.distinctKeys.length == 1 &&
					sorter.groupKeys == null && sorter.singleKeys == null && state.cursor == null &&
					state.columnDefs[0] instanceof CursorResultSet) {
					com.valsalia.data.RowSource help1;
					ParamBinding fb;
					String columnName = buildColumnName(state.columnDefs[0], sorter.distinctKeys[0]);
					Object[] parameters = new Object[] {sorter.distinctKeys[0], state.handle.conn};
					if (state.columnDefs[0].evaluate(1091, columnName,
						parameters) > 0) {
						int tmp = KeyDescriptor.typeCodeOf(state.columnDefs[0].evaluate(1091, columnName, parameters));
						if (opt.params == null) {
							help1 = new com.valsalia.data.RowSource(tmp, sorter.distinctKeys[0],
								sorter.asc[0] ? Boolean.TRUE : Boolean.FALSE);
                            com.dorlafen.global.ObjectArrayList tmp1 = new com.dorlafen.global.ObjectArrayList(1);
                            tmp1.add(help1);
							fb = createPlan(tmp1, state, false, index);
							if (fb.primaryCache == null || fb.primaryCache[0] == null) {
								fb = null;
							}
							if (fb != null && fb.primaryCache[0][0] != null) {
								opt = fb;
								ColumnCondition discardd = (ColumnCondition) opt.params[0];
								sorter.distinctKeys = null;
								sorter.orderKeys = null;
								discardd.defaultWidth = sorter.asc[0] ? 81 : 80;
								discardd.prefixChar = tmp;
							}
                        } else if (opt.primaryCache != null && opt.primaryCache[0] != null && opt.primaryCache[0][0] != null &&
							tmp == 1093) {
							int idx = -1;
							for (int J = 0; J < opt.primaryCache[0][0].length; J++) {
								if (((ColumnCondition) opt.params[opt.primaryCache[0][0][J]]).columnName.equals(columnName)) {
									if (idx >= 0) {
										idx = -1;
										break;
									}
									idx = J;
								}
							}
							if (idx >= 0) {
								sorter.distinctKeys = null;
								sorter.orderKeys = null;
								ColumnCondition discardd = (ColumnCondition) opt.params[opt.primaryCache[0][0][idx]];
								discardd.defaultWidth = sorter.asc[0] ? 81 : 80;
								discardd.prefixChar = tmp;
								if (idx != 0) {
									int swap = opt.primaryCache[0][0][idx];
									opt.primaryCache[0][0][idx] = opt.primaryCache[0][0][0];
									opt.primaryCache[0][0][0] = swap;
								}
							}
						}
					}
				}
			}
			// A sorter with no distinct, group or single keys left is discarded.
			if (com.valsalia.data.RowUtil.isEmpty(sorter.distinctKeys) && com.valsalia.data.RowUtil.isEmpty(sorter.groupKeys) &&
				com.valsalia.data.RowUtil.isEmpty(sorter.singleKeys)) {
				sorter = null;
			}
		}

		// cols of 6, a cursor list or group keys make the executor run as distinct.
		if (!Distinct && (cols == 6 || state.nullMask != null || sorter != null && sorter.groupKeys != null)) {
			Distinct = true;
		}
		short fetchMode = 100;
		// A numeric rightOperand caps limit. An Object[] supplies the fetch mode in its first
		// element.
		if (builder.rightOperand != null) {
			if (builder.rightOperand instanceof Number) {
				int rowCount = ((Number) builder.rightOperand).intValue();
				if (limit > rowCount) {
					limit = rowCount;
				}
			} else if (builder.rightOperand instanceof Object[]) {
				fetchMode = ((Number) ((Object[]) builder.rightOperand)[0]).shortValue();
			}
		}
		Object[] range = null;
		// Numeric offset and limit entries are folded into offset and limit and cleared from
		// range. range survives only with non-numeric entries, which are resolved against the
		// state. For {10, 5}, offset becomes 10, limit becomes 5 or less if already capped, and
		// range becomes null.
		if (builder.offsetLimit != null) {
			range =
				new Object[] {
					builder.offsetLimit[0], builder.offsetLimit[1]};
			if (range[0] instanceof Number) {
				if (offset < ((Number) range[0]).intValue()) {
					offset = ((Number) range[0]).intValue();
				}
				range[0] = null;
			}
			if (range[1] instanceof Number) {
				if (limit > ((Number) range[1]).intValue()) {
					limit = ((Number) range[1]).intValue();
				}
				range[1] = null;
			}
			if (range[0] == null && range[1] == null) {
				range = null;
			} else {
				resolveReferences((Object) range, (ResourceHolder) state);
			}
		}

		boolean lazyFetch = false;
		if (state.columnDefs.length == 0) {
			if (hasSelectBody(state)) {
				SelectBody body = getSelectBody(state);
				lazyFetch = body.variables.flags[body.index].lazyFetch;
			}
		} else if (cacheVars != null) {
			// With into-variables, limit is capped at 2.
			if (limit > 2) {
				limit = 2;
			}
		} else if (state.nullMask == null) {
			lazyFetch = true;
		} else if (hasSelectBody(state)) {
			SelectBody body = getSelectBody(state);
			lazyFetch = body.variables.flags[body.index].lazyFetch;
		}

		if (cacheable) {
			lazyFetch = false;
		}

		// Unless the connection flags equal 4096, every condition indexed by primaryCache is
		// marked resolved.
		if (opt.primaryCache != null && state.handle.conn.flags != 4096) {
			for (int I = 0; I < opt.primaryCache.length; I++) {
				if (opt.primaryCache[I] != null) {
					for (int J = 0; J < opt.primaryCache[I].length; J++) {
						if (opt.primaryCache[I][J] != null) {
							for (int K = 0; K < opt.primaryCache[I][J].length; K++) {
                                ((ColumnCondition) opt.params[opt.primaryCache[I][J][K]]).resolved = true;
							}
						}
					}
				}
			}
		}
		PlanExecutor result =
			new PlanExecutor(
				state,
				cacheVars,
				builder.outFile,
				opt,
				hLink,
				readOrder,
				shiftIdx,
				sorter,
				Distinct,
				builder.kind == 66,
				offset,
				limit,
				range,
				fetchMode,
				lazyFetch);
		// singleRow is considered only for one cursor entry with no distinct or group keys. The
		// operand must be of kind 3, unqualified and the first column, or the value it wraps.
		if (state.nullMask != null && state.nullMask.length == 1 &&
			(sorter == null || sorter.distinctKeys == null && sorter.groupKeys == null)) {
            Operand tmp = (Operand) state.cursor.get(0);
			boolean okay = tmp.getKind() == 3 &&
				tmp.getQualifier() == null && (tmp == state.cells[0] ||
				state.cells[0] instanceof com.valsalia.data.DbValue && tmp == ((com.valsalia.data.DbValue) state.cells[0]).getValue());
			if (okay) {
				for (int I = 0; I < state.columnDefs.length; I++) {
					for (int J = 0; J < state.columnDefs.length; J++) {
						if (opt.secondaryCache[I][I] != null) {
							okay = false;
							break;
						}
					}
				}
			}
			if (okay) {
				for (int I = 1; I < state.columnDefs.length; I++) {
					for (int J = 0; J < state.columnDefs.length; J++) {
						if (opt.primaryCache[I][I] != null) {
							okay = false;
							break;
						}
					}
				}
				result.singleRow = okay;
			}
		}
		return result;
	}

	/**
	 * True when o equals a distinct key or a group key. Null key arrays are skipped, and o must
	 * not be null.
	 */
	private static final boolean containsGroupKey(Object o, GroupSpec sorter)
	{
		if (sorter.distinctKeys != null) {
			for (int I = 0; I < sorter.distinctKeys.length; I++) {
				if (o.equals(sorter.distinctKeys[I])) {
					return true;
				}
			}
		}
		if (sorter.groupKeys != null) {
			for (int I = 0; I < sorter.groupKeys.length; I++) {
				if (o.equals(sorter.groupKeys[I])) {
					return true;
				}
			}
		}
		return false;
	}
}

package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectMap;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;
import com.valsalia.graph.Graph;
import java.sql.SQLException;

public final class CursorUtil {
	protected static final int DEFAULT_FLAGS = 32;

	/**
	 * Reorders the cursors of a child statement by the estimated cost of its predicates.
	 */
	private static void reorderJoins(QueryState state, ExprList exprs, ExprList preds, int flags) throws SQLException {
		if (state.cursors.length > 1 && state instanceof ChildStatement)
		{
			PlanItem[] cursors = state.cursors;
			int count = cursors.length;
			int[] costs = new int[count];
			for (int idx = 0; idx < count; idx++) {
				// Each cursor starts at a large base plus 400 per position, so index 2 begins at
				// 600000800. The base keeps every cost positive after the 200000000 steps below.
				costs[idx] = 600000000 + idx * 400;
				if (cursors[idx] instanceof TableScan) {
					costs[idx] -= 80000; // Lower cost for table scans
				} else if (cursors[idx] instanceof FilterItem) {
					FilterItem filter = (FilterItem) cursors[idx];
					if (!filter.currentResult.filled) {
						costs[idx] -= 200000000; // Lower cost for result sets not yet filled
					}
					// Lower cost when ordered
					if (filter.currentResult.query.select.orderBy != null) {
						costs[idx] -= 200;
						costs[idx] -= 100;
					}
				} else if (cursors[idx] instanceof AbstractResultSet) {
				}
			}
			int anyCase = 0;
			ObjectMap caseMap = null;
			for (int j = 0; j < preds.size(); j++) {
				Predicate pred = (Predicate) preds.get(j);
				if (pred.operandKeys == null) {
					continue;
				}
				int pos = 0;
				// Skip the leading marker
				if (pred.keys[pos] == -2147483546) {
					pos = 1;
				}
				if (pred.keys[pos] < 0 || pos == pred.keys.length - 1) {
					continue;
				}
				// Set for any predicate naming more than one cursor, even one rejected below. It
				// turns on placed and groups.
				anyCase = 1;
				// Simple case
				if (pred.keys.length - pos != 2 || pred.operands.length != 2 || //
				pred.operandKeys[0].length != 1 || pred.operandKeys[1].length != 1 || //
				!(exprs.get(j) instanceof SqlExpr) || ((SqlExpr) exprs.get(j)).op != 1036 || (//
				exprs.get(j) instanceof FilterCondition && ((FilterCondition) exprs.get(j)).right instanceof Subquery)) {
					continue;
				}
				if (caseMap == null) {
					caseMap = new ObjectMap(10, true);
				}
				IntList leftList = (IntList) caseMap.get(pred.fieldNames[0]);
				IntList rightList = (IntList) caseMap.get(pred.fieldNames[1]);
				IntList merged;
				// Every field name linked through these predicates must map to the same IntList
				// instance. The lookups here and the repointing loop compare lists by identity.
				if (leftList == rightList) {
					merged = leftList;
					if (leftList == null) {
						merged = new IntList();
						caseMap.put(pred.fieldNames[0], merged);
						caseMap.put(pred.fieldNames[1], merged);
					}
				} else if (rightList == null) {
					merged = leftList;
					caseMap.put(pred.fieldNames[1], merged);
				} else {
					merged = rightList;
					caseMap.put(pred.fieldNames[0], merged);
					// Both names already had different groups, so the left group is folded into
					// the right one. Every key still pointing at the old left list is then moved
					// to the merged list.
					if (leftList != null) {
						merged.addAll(leftList);
						Object[] keys = caseMap.keys();
						for (int q = 0; q < keys.length; q++) {
							if (caseMap.get(keys[q]) == leftList) {
								caseMap.put(keys[q], merged);
							}
						}
					}
				}
				merged.add(j);
			}
			if (caseMap != null) {
				for (int j = 0; j < preds.size(); j++) {
					Predicate pred = (Predicate) preds.get(j);
					if (pred.operandKeys == null) {
						continue;
					}
					int pos = 0;
					// Skip the leading marker
					if (pred.keys[pos] == -2147483546) {
						pos = 1;
					}
					// This pass takes only predicates on a single cursor where exactly one operand
					// has a cursor key. The other operand is carried into the group of predicates
					// sharing that field.
					if (pred.keys[pos] < 0 || pos != pred.keys.length - 1) {
						continue;
					}
					// Simple case
					if (pred.operands.length != 2 || //
					pred.operandKeys[0].length != 1 || pred.operandKeys[1].length != 1 || //
					!((pred.operandKeys[0][0] >= 0 && pred.operandKeys[1][0] < 0) //
					|| (pred.operandKeys[0][0] < 0 && pred.operandKeys[1][0] >= 0)) //
					|| !(exprs.get(j) instanceof SqlExpr) || ((SqlExpr) exprs.get(j)).op != 1036 || (//
					exprs.get(j) instanceof FilterCondition && ((FilterCondition) exprs.get(j)).right instanceof Subquery)) {
						continue;
					}
					Object shared = null;
					ObjectMap rebuilt = new ObjectMap(10, true);
					Object sharedOperand = null;
					IntList pending;
					if (pred.operandKeys[0][0] >= 0) {
						pending = (IntList) caseMap.remove(pred.fieldNames[0]);
						if (pending != null) {
							SqlExpr expr = (SqlExpr) exprs.get(j);
							sharedOperand = expr.right;
							rebuilt.put(pred.fieldNames[0], expr);
						}
					} else {
						pending = (IntList) caseMap.remove(pred.fieldNames[1]);
						if (pending != null) {
							SqlExpr expr = (SqlExpr) exprs.get(j);
							sharedOperand = expr.left;
							rebuilt.put(pred.fieldNames[1], expr);
						}
					}
					if (pending == null) {
						continue;
					}
					for (int m = 0; m < pending.size(); m++) {
						int exprIdx = pending.get(m);
						SqlExpr expr = (SqlExpr) exprs.get(exprIdx);
						Predicate other = (Predicate) preds.get(exprIdx);
						if (rebuilt.get(other.fieldNames[0]) != null) {
							rebuilt.put(other.fieldNames[1], expr);
							expr.left = sharedOperand;
						} else {
							if (rebuilt.get(other.fieldNames[1]) == null) {
								continue;
							}
							rebuilt.put(other.fieldNames[0], expr);
							expr.right = sharedOperand;
						}
						// The operands of this expression were just replaced, so its predicate is
						// rebuilt from it.
						preds.set(exprIdx, buildPredicate(state, exprs.get(exprIdx), resolveFlags(exprs, exprIdx, state, DEFAULT_FLAGS), flags));
						pending.removeAt(m);
						// A rewrite adds names to rebuilt, which can unlock entries skipped
						// earlier, so the scan restarts from the front. Entries whose names are
						// never reached stay pending.
						m = -1;
					}
					// Drop the emptied group from the map
					if (pending.size() == 0) {
						Object[] keys = caseMap.keys();
						for (int m = 0; m < keys.length; m++) {
							if (caseMap.get(keys[m]) == pending) {
								caseMap.remove(keys[m]);
							}
						}
					}
				}
			}
			boolean[] referenced = new boolean[count];
			IntList placed = anyCase != 0 ? new IntList() : null;
			IntList[] groups = anyCase != 0 ? new IntList[count] : null;
			ExprList components = caseMap == null ? null : new ExprList();
			IntList[] compGroups = null;
			if (caseMap != null) {
				if (caseMap.size() > 0) {
					Object[] keys = caseMap.keys();
					for (int j = 0; j < keys.length; j++) {
						IntList comp = (IntList) caseMap.get(keys[j]);
						// Several keys share one list, so each distinct group is collected once.
						if (components.indexOf(comp) < 0) {
							components.add(comp);
						}
					}
				}
				compGroups = new IntList[components.size()];
				for (int j = 0; j < compGroups.length; j++) {
					compGroups[j] = new IntList();
					IntList comp = (IntList) components.get(j);
					// localRef is per component, so a cursor gets a predicate's reduction only
					// once within that component.
					boolean[] localRef = new boolean[count];
					for (int e = 0; e < comp.size(); e++) {
						int idx = comp.get(e);
						assignCosts(costs, referenced, localRef, groups, exprs, preds, idx);
						// Predicates costed here are recorded in placed so the loop below does not
						// cost them a second time.
						placed.add(idx);
						Predicate pred = (Predicate) preds.get(idx);
						for (int m = 0; m < pred.keys.length; m++) {
							if (pred.keys[m] >= 0 && compGroups[j].indexOf(pred.keys[m]) < 0) {
								compGroups[j].add(pred.keys[m]);
							}
						}
					}
					for (int e = 0; e < compGroups[j].size(); e++) {
						int idx = compGroups[j].get(e);
						if (groups[idx] == null) {
							groups[idx] = new IntList();
						}
						groups[idx].addAll(compGroups[j]);
					}
				}
			}
			for (int j = 0; j < preds.size(); j++) {
				if (placed == null || placed.indexOf(j) < 0) {
					assignCosts(costs, referenced, null, groups, exprs, preds, j);
				}
			}
			if (groups != null) {
				for (int j = 0; j < count - 1; j++) {
					applyCostPenalty(j, costs, groups);
				}
			}
			Graph graph = new Graph(count);
			for (int j = 0; j < count; j++) {
				graph.add(costs[j], j);
			}
			// When graph.size() differs from count, costs is replaced by graph.toArray() so no
			// cost value is visited twice. Cursors with equal cost come back together from
			// graph.group.
			if (graph.size() != count) {
				costs = graph.toArray();
			}
			ArgumentUtil.sort(costs);
			int[] rank = new int[count];
			int changed = 0;
			int next = 0;
			for (int m = 0; m < costs.length; m++) {
				IntList bucket = graph.group(costs[m]);
				for (int e = 0; e < bucket.size(); e++) {
					if (bucket.get(e) != next) {
						changed = 1;
					}
					// rank maps an old cursor index to its new position. changed stays 0 when
					// every cursor keeps its place.
					rank[bucket.get(e)] = next;
					next++;
				}
			}
			ChildStatement child = (ChildStatement) state;
			if (changed != 0) {
				if (caseMap != null) {
					for (int m = 0; m < compGroups.length; m++) {
						// Within each component, the cursor with the lowest new rank becomes the
						// one the remaining predicates are rewritten to compare against.
						int best = -1;
						for (int n = 0; n < compGroups[m].size(); n++) {
							int idx = compGroups[m].get(n);
							if (best < 0 || rank[best] > rank[idx]) {
								best = idx;
							}
						}
						IntList comp = (IntList) components.get(m);
						Object shared = null;
						for (int n = 0; n < comp.size(); n++) {
							int idx = comp.get(n);
							Predicate pred = (Predicate) preds.get(idx);
							if (ArgumentUtil.indexOf(pred.keys, best) > 0) {
								SqlExpr expr = (SqlExpr) exprs.get(idx);
								if (pred.operandKeys[0][0] == best) {
									shared = expr.left;
								} else {
									shared = expr.right;
								}
								for (int p = 0; p < pred.keys.length; p++) {
									if (pred.keys[p] >= 0) {
										compGroups[m].removeValue(pred.keys[p]);
									}
								}
								comp.removeAt(n);
								n--;
							}
						}
						if (shared != null) {
							for (int n = 0; n < comp.size(); n++) {
								int idx = comp.get(n);
								Predicate pred = (Predicate) preds.get(idx);
								SqlExpr expr = (SqlExpr) exprs.get(idx);
								if (compGroups[m].contains(pred.operandKeys[0][0]) && compGroups[m].contains(pred.operandKeys[1][0])) {
									continue;
								}
								if (compGroups[m].contains(pred.operandKeys[1][0])) {
									expr.left = shared;
									compGroups[m].removeValue(pred.operandKeys[1][0]);
								} else {
									expr.right = shared;
									compGroups[m].removeValue(pred.operandKeys[0][0]);
								}
								preds.set(idx, buildPredicate(state, exprs.get(idx), resolveFlags(exprs, idx, state, DEFAULT_FLAGS), flags));
								comp.removeAt(n);
								// Removing an entry shifts the indices, so the scan starts again.
								n = -1;
							}
						}
					}
				}
				for (int m = 0; m < preds.size(); m++) {
					Predicate pred = (Predicate) preds.get(m);
					// Keys are remapped through rank and re-sorted so that predicates, cache and
					// cursors all use the new positions.
					ArgumentUtil.remap(pred.keys, rank);
					ArgumentUtil.sort(pred.keys);
					ArgumentUtil.remapRows(pred.operandKeys, rank);
					ArgumentUtil.sortRows(pred.operandKeys);
				}
				child.cache.reorder(rank);
				// A temporary array is needed because permuting child.cursors in place would
				// overwrite entries not yet moved.
				PlanItem[] ordered = new PlanItem[count];
				for (int m = 0; m < count; m++) {
					ordered[rank[m]] = child.cursors[m];
				}
				for (int m = 0; m < count; m++) {
					child.cursors[m] = ordered[m];
				}
			}
		}
	}

	private static void assignCosts(int[] costs, boolean[] referenced, boolean[] localRef, IntList[] groups, ExprList exprs, ExprList preds, int index) {
		Predicate pred = (Predicate) preds.get(index);
		if (pred.operandKeys == null) {
			return;
		}
		int pos = 0;
		// Skip the leading marker
		if (pred.keys[pos] == -2147483546) {
			pos = 1;
		}
		if (pred.keys[pos] < 0) {
			// Return quickly if no cursor is referenced
			return;
		}
		if (pos == pred.keys.length - 1) {
			int col = pred.keys[pos];
			// If the predicate's one cursor appears in both operands, the cursor only loses 100.
			// Otherwise it loses 200, plus a reduction for its first flagged field; for example,
			// op 1071 with flag bit 4 gives 9000+3000, so costs[col] -= 12000.
			if (pred.operandKeys.length != 2 || //
			ArgumentUtil.indexOf(pred.operandKeys[0], col) < 0 || //
			ArgumentUtil.indexOf(pred.operandKeys[1], col) < 0) {
				costs[col] -= 200;
				for (int j = 0; j < pred.fieldNames.length; j++) {
					// Fields with bit 0x80 set, or a flag of zero or below, give no reduction. The
					// break means only the first qualifying field counts.
					if (pred.flags[j] > 0 && (pred.flags[j] & 0x80) == 0) {
						int cost = 10000;
						if (exprs.get(index) instanceof SqlExpr) {
							switch (((SqlExpr) exprs.get(index)).op) {
							case 1036:
							case 1037:
								break;
							case 1071:
								cost = 9000;
								break;
							case 1081:
								cost = 8000;
								break;
							default:
								cost = 5000;
								break;
							}
						}
						if ((pred.flags[j] & 4) != 0) {
							cost += 3000;
						} else if ((pred.flags[j] & 2) != 0) {
							cost += 4000;
						} else if ((pred.flags[j] & 8) != 0) {
							cost += 100;
						}
						costs[col] -= cost;
						if (!referenced[col]) {
							// The referenced flags make this 200000000 add-back happen only the
							// first time a predicate touches the cursor.
							costs[col] += 200000000;
							referenced[col] = true;
						}
						break;
					}
				}
			} else {
				costs[col] -= 100;
			}
		} else {
			for (int j = pos; j < pred.keys.length; j++) {
				int key = pred.keys[j];
				if (localRef == null) {
					if (groups[key] == null) {
						groups[key] = new IntList();
					}
					// Groups are filled only for predicates outside a component; component groups
					// are filled by the caller.
					groups[key].insert(0, pred.keys, pos, pred.keys.length - pos);
				}
			}
			for (int j = 0; j < pred.flags.length; j++) {
				int k = 0;
				if (pred.operandKeys[j][k] == -2147483546) {
					k = 1;
				}
				if (pred.flags[j] > 0 && (pred.flags[j] & 0x80) == 0) {
					int target = pred.operandKeys[j][k];
					if (localRef == null || !localRef[target]) {
						int cost = 10000;
						if (exprs.get(index) instanceof SqlExpr) {
							switch (((SqlExpr) exprs.get(index)).op) {
							case 1036:
							case 1037:
								break;
							case 1071:
								cost = 9000;
								break;
							case 1081:
								cost = 8000;
								break;
							default:
								cost = 5000;
								break;
							}
						}
						if ((pred.flags[j] & 4) != 0) {
							cost += 3000;
						} else if ((pred.flags[j] & 2) != 0) {
							cost += 4000;
						} else if ((pred.flags[j] & 8) != 0) {
							cost += 100;
						}
						if (pred.operandKeys.length == 2) {
							int other = j == 0 ? 1 : 0;
							if (pred.flags[other] > 0 && (pred.flags[other] & 0x80) == 0) {
								// When both sides are flagged the cost is divided by 5 twice. For
								// example, 10000+4000 becomes 2800 and then 560.
								cost /= 5;
							}
						}
						costs[target] -= cost / 5;
						if (localRef != null) {
							localRef[target] = true;
						}
					}
					if (!referenced[target]) {
						costs[target] += 200000000;
						referenced[target] = true;
					}
				}
			}
		}
	}

	/**
	 * Walks the cursors in the order ArgumentUtil.sort gives their costs, taking 300 from each one
	 * up to and including position index. Then it takes 30 from the other members of that cursor's
	 * group. The order is rebuilt on every call, so the calls for 0..count-2 take the most from
	 * cursors that stay in front.
	 */
	private static final void applyCostPenalty(int index, int[] costs, IntList[] groups) {
		Graph graph = new Graph(costs.length);
		for (int j = 0; j < costs.length; j++) {
			graph.add(costs[j], j);
		}
		int[] order = graph.toArray();
		ArgumentUtil.sort(order);
		int pos = 0;
		for (int g = 0; g < order.length; g++) {
			IntList bucket = graph.group(order[g]);
			for (int e = 0; e < bucket.size(); e++) {
				costs[bucket.get(e)] -= 300;
				if (pos == index) {
					IntList members = groups[bucket.get(e)];
					// Lower the cost of the other members of the same group
					if (members != null) {
						for (int m = 0; m < members.size(); m++) {
							if (bucket.get(e) != members.get(m)) {
								costs[members.get(m)] -= 30;
							}
						}
					}
					return;
				}
				pos++;
			}
		}
	}

	private static Predicate buildPredicate(QueryState state, Object condition, int[] keys, int flags) throws SQLException {
		Predicate pred = new Predicate();
		pred.keys = keys;
		int start = 0;
		if (condition instanceof LazyValue) {
			condition = ((LazyValue) condition).getSource();
		}
		int op;
		if (condition instanceof SqlExpr) {
			SqlExpr expr = (SqlExpr) condition;
			if (!isOperatorSupported(expr, state)) {
				// Returned with operandKeys null, which callers treat as a predicate to skip.
				return pred;
			}
			Object left = expr.left;
			if (left instanceof LazyValue) {
				left = ((LazyValue) left).getSource();
			}
			Object right = expr.right;
			if (right instanceof LazyValue) {
				right = ((LazyValue) right).getSource();
			}
			pred.operands = new Object[] { left, right };
			op = expr.op;
			start = pred.keys[0] == -2147483546 ? 1 : 0;
		} else {
			pred.operands = new Object[] { condition };
			op = 1036;
		}
		pred.operandKeys = new int[pred.operands.length][];
		pred.fieldNames = new String[pred.operands.length];
		pred.flags = new int[pred.operands.length];
		for (int n = 0; n < pred.operands.length; n++) {
			pred.operandKeys[n] = resolveOperandFlags(pred.operands, n, state, DEFAULT_FLAGS);
		}
		if (pred.operandKeys.length == 2 && //
		pred.operandKeys[0][pred.operandKeys[0].length - 1] == pred.operandKeys[1][pred.operandKeys[1].length - 1]) {
			// Returned with fieldNames and flags unset when both operands end in the same cursor.
			return pred; // Both operands end in the same cursor
		}
		for (int n = 0; n < pred.operands.length; n++) {
			int idx = reduceStatusCode(pred.operandKeys[n]);
			if (idx < 0 || idx >= state.cursors.length) {
				continue;
			}
			ConnectOptions options = state.connection.options;
			if ((options.flags & 8) != 0 && //
					options.type != 10 && pred.operands[n] instanceof ValueRef && ((ValueRef) pred.operands[n]).typeHash() == 12) {
				continue;
			}
			pred.fieldNames[n] = AbstractTable.formatExpression(state.cursors[idx], pred.operands[n]);
			pred.flags[n] = state.cursors[idx].doUpdate(op, pred.fieldNames[n], //
					flags == 0 && start == 0 && options.limit <= 60000 && !(state.cursors[idx] instanceof FilterItem) ? null //
							: new Object[] { pred.operands[n], options });
		}
		return pred;
	}

	/**
	 * Creates a filter condition on a column of the given cursor.
	 */
	public static FilterCondition createExpression(PlanItem cu, int op, Object left, Object right, String logicType, String metadata1, int metadata2) throws SQLException {
		int type = AbstractTable.findColumnIndex(cu, logicType);
		switch (type) {
		// For types 1 and 2 the left side is wrapped as a one-element array holding the full
		// expression.
		case 1:
		case 2:
			left = new Object[] { new SqlExpr(op, left, right) };
			break;
		default:
			break;
		}
		return new FilterCondition(type, op, left, right, logicType, metadata1, metadata2);
	}
}

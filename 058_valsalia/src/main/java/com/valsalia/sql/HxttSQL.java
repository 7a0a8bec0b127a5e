/*
 * Executes parsed SELECT, INSERT, UPDATE and DELETE commands against tables opened through the
 * statement's connection; each command is read from an IntObjectMap with numeric keys. Each
 * command first opens its tables with openTable and openCursor, which register names and aliases
 * in a VariableMap. collectReferences and expressionIndexes then bind columns, parameters and
 * aliases and report which table positions each expression needs, and buildWhere sorts the WHERE
 * conditions by table and may reorder the tables. Rows come from nested-loop scans whose per-level
 * row sets are built by chainTableRowSets or, when DISTINCT, GROUP BY or ORDER BY apply, from
 * sorted DataTable navigators built per row group and walked by scanSortedRecords. Prepared
 * statements keep the analysis and opened tables in numbered parameter slots and rebind them on
 * later runs, and a select can hand its tables and scan state to the result set, which resumes
 * through fetchUnsorted and fetchSorted.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ArgumentRef;
import com.valsalia.aggregate.BinaryExpression;
import com.valsalia.aggregate.ColumnReference;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.FunctionExpression;
import com.valsalia.aggregate.IndexedValues;
import com.valsalia.aggregate.NaryExpression;
import com.valsalia.aggregate.UnaryExpression;
import com.valsalia.aggregate.ValueOperations;
import com.valsalia.concurrent.DataTable;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.IntArrayMap;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.IntIntMap;
import com.valsalia.util.IntList;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.IntSequence;
import com.valsalia.util.ObjectList;
import com.valsalia.util.RecordNavigator;
import com.valsalia.util.SeekableNavigator;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
* Implementation of the SQL statement
*/
final class HxttSQL {
	
	//markers placed in the table index lists built by expressionIndexes
	private static final int NEGATE_MARK = -2147483548;
	/**
	 * The four markers rise by one from NEGATE_MARK to LAST_TABLE_MARK and all lie below zero, so
	 * after expressionIndexes sorts a list, NEGATE_MARK comes first when present and any other
	 * marker comes before every table position; callers therefore test entry 0 for NEGATE_MARK and
	 * read the table or marker at the next offset.
	 */
	private static final int CONSTANT_MARK = -2147483547;
	private static final int FIRST_TABLE_MARK = -2147483546;
	private static final int LAST_TABLE_MARK = -2147483545;

	private HxttSQL() {
	}
	
	/**
	 * Builds one row from the expressions in o, evaluating only positions flagged in u; an
	 * evaluation that throws SQLException leaves that position null. The row is appended only when
	 * the count of flagged positions whose expression is non-null equals u.length, so every
	 * position must be flagged and non-null. It runs when an aggregate query matched no record.
	 */
	private static void bindValues(ObjectList d, Object[] o, boolean[] u, int x, String s) {
		Object[] ss = new Object[o.length];
		int b = 0;
		for (int i = 0; i < o.length; i++) {
			if (u[i]) {
				try {
					ss[i] = ValueOperations.getValueAt(o[i], x, s);
					if (o[i] != null) b++;
				} catch (SQLException ee) {
					ss[i] = null;
				}
			}
		}
		if (b == u.length) {
			d.append(ss);
		}
	}
	
	/**
	 * Adds table position r as a one-member set unless some set in d already holds it;
	 * executeSelect calls it once per table so every table starts in its own row group before
	 * addIndexRange merges them.
	 */
	private static void addRecordToSet(ObjectList d, int r) {
		for (int i = 0; i < d.size(); i++) {
			IntList ii = (IntList)d.get(i);
			if (ii.contains(r)) return;
		}
		IntList ii = new IntList(5);
		d.append(ii);
		ii.append(r);
	}

	/**
	 * Merges the positions is[off..bou) into the first set of d that shares any of them, or into a
	 * new set when none does, skipping positions already present. Other sets that share a position
	 * are left alone until removeDuplicateSets folds them. For example, with sets {0},{1},{2} and
	 * the range [1,2], {1} grows to {1,2} while {2} stays until that later pass.
	 */
	private static void addIndexRange(ObjectList d, int[] is, int off, int bou) {
		IntList sharedSet = findSharedSet(d, d.size(), is, off, bou);
		if (sharedSet == null) {
			sharedSet = new IntList(bou - off + 1);
			d.append(sharedSet);
		}
		for (int i = off; i < bou; i++) {
			if (!sharedSet.contains(is[i])) {
				sharedSet.append(is[i]);
			}
		}
	}

	/**
	 * Opens the single table named in entry 102 of the command map, passes the map in entry 116 to
	 * insertRecord and returns its result. The finally block runs closeTables on the one-slot
	 * array even when opening or inserting throws; a slot still null at that point is skipped.
	 */
	protected static int locateRecord(final IntObjectMap s, final HxttStatement stm, final int b) throws SQLException {
		Table[] t = new Table[1];
		IntHashMap m = new IntHashMap(5, true);
		try {
			TableMetaData data = openTable(stm, m, (String[])s.lookup(102));
			openCursor(stm, m, t, 0, data, 3, b, true, true);
			return t[0].insertRecord((IntObjectMap)s.lookup(116));
		} finally {
			closeTables(t, 0);
		}
	}

	/**
	 * Clear the array of data tables
	 */
	protected static final void closeTables(Table[] ts, int f) {
		if (ts != null) {
			for (int i = 0; i < ts.length; i++) {
				if (ts[i] != null) {
					try {
						// A failure from deleteRecord is swallowed so the remaining tables are
						// still processed; each non-null slot is nulled either way, so a second
						// call on the same array finds nothing to do.
						ts[i].deleteRecord(f);
					} catch (SQLException ee) {
					}
					ts[i] = null;
				}
			}
		}
	}
	
	
	/**
	 * Runs DELETE on one table and returns a count. For a prepared statement the VariableMap,
	 * WhereInfo and mode are cached in parameter slot 4, so later runs reuse the opened table; for
	 * a plain statement nothing is cached and the finally block passes the table to closeTables
	 * with f. Each matching record that is not already deleted is passed to markDeleted with its
	 * RECNO.
	 */
	protected static int deleteRows(final IntObjectMap g, final HxttStatement a, final Object[] h, final int b, final int f, final int x, final String s) throws SQLException {
		DeleteParameters dp = (DeleteParameters)a.getParameters(4);
		VariableMap t = new VariableMap(h);
		boolean cached = (dp != null);
		try {
			WhereInfo i;
			int c = 0;
			int m = 0;
			if (cached) {
				t = dp.variables;
				i = dp.whereInfo;
				m = dp.bindState;
			} else {
				t = new VariableMap(h);
				TableMetaData data = openTable(a, t.lookup, (String[])g.lookup(102));
				openCursor(a, t.lookup, t.tables, 0, data, 3, b, true, true);
				Object o = g.lookup(104);
				// The WHERE entry is compared as text: exactly "true" selects mode 2 and
				// "DELETED()" selects mode 1. In both modes the switch below returns getModCount()
				// or getLockStatus() without visiting any record.
				if (o != null) {
					String s2 = o.toString();
					if ("true".equals(s2)) {
						m = 2;
					} else if ("DELETED()".equals(s2)) {
						m = 1;
					}
				}
				i = buildWhere(o, t);
				if (a instanceof PreparedStatement) {
					dp = new DeleteParameters();
					dp.variables = t;
					dp.whereInfo = i;
					dp.bindState = m;
					a.setParameters(dp, 4);
				}
			}
			
			switch(m) {
			case 1: c = t.tables[0].getLockStatus(); break;
			case 2: c = t.tables[0].getModCount(); break;
			default:
				// The default path first checks matchesRow, then walks table 0 through the row set
				// chained for level 0 (null means the whole table). Because seekEdge with 1000
				// calls goTop and the step is 1, the walk runs from the top forward.
				if (i.matchesRow(x, s)) {
					IntSequence[][] cs = new IntSequence[t.tables.length][t.tables.length];
					int lev = 0;
					int ti = 0;
					chainTableRowSets(cs, lev, i, t.tables);
					IntSequence rss = cs[ti][lev];
					Table t2 = t.tables[ti];
					seekEdge(1000, t2, rss);
					while (moveTableCursor(t2, rss, 1)) {
						// Records already deleted are skipped, so each record is counted at most
						// once per call.
						if (!t2.deleted() && i.matchesGroup(ti, x, s)) {
							t2.markDeleted(t2.RECNO(), true);
							c++;
						}
					}
				}
				break;
			}
			return c;
		} finally {
			// dp is non-null both when the cache was found and when it was just stored, so the
			// table of a prepared statement is not passed to closeTables and stays in the cached
			// VariableMap.
			if (dp == null) closeTables(t.tables, f);
		}

	}

	/**
	 * Resolves a column name to its metadata. A name with a dot that is neither its first nor its
	 * last character is split into table and column, and an unknown table part gives null. Any
	 * other name, for example ".b" or "a.", is looked up whole in each table in order, and the
	 * first match wins. Callers decide whether null is an error.
	 */
	private static ColumnMetaData findColumnByName(String cn, IntHashMap m, Table[] ts) throws SQLException {
		ColumnMetaData cd = null;
		int p = cn.indexOf('.');
		if (p > 0 && p < cn.length() - 1) {//table.column
			int t = m.get(cn.substring(0, p));
			if (t >= 0) cd = ts[t].getColumnMetaByName(cn.substring(p + 1));
		} else {
			for (int i = 0; i < ts.length; i++) {
				cd = ts[i].getColumnMetaByName(cn);
				if (cd != null) return cd;
			}
		}
		return cd;
	}
	
	/**
	 * Expands the select list into a flat array. A String[] of length one expands to every column
	 * of the named table and throws when openCursor never registered that name. A String[] of any
	 * other length expands to every column of every table in table order. Other entries keep their
	 * place, aliases are recorded in a, and plain names or ColumnReferences bound to a name get
	 * column metadata when findColumnByName finds one. An unknown name is left for
	 * collectReferences to try as an alias.
	 */
	private static Object[] resolveColumnRefs(ObjectList d, IntHashMap a, IntHashMap m, Table[] ts) throws SQLException {
		ObjectList r = ObjectList.createList(d.size() * 3);
		for (int i = 0; i < d.size(); i++) {
			Object o = d.get(i);
			if (o instanceof String[]) {
				if (((String[])o).length == 1) {
					String tn = ((String[])o)[0];
					int ti = m.get(tn);
					if (ti < 0) {
						throw new SQLException(new StringBuffer("Can't call the table ").append(tn).append(" before it is declared.").toString(), "Invalid cursor name", 212992);
					}
					for (int k = 0; k < ts[ti].getFieldCount(); k++) r.append(ts[ti].getColumnMeta(k));
				} else {
					for (int t = 0; t < ts.length; t++) {
						for (int k = 0; k < ts[t].getFieldCount(); k++) r.append(ts[t].getColumnMeta(k));
					}
				}
			} else {
				if (o instanceof Expression) {
					Expression e = (Expression)o;
					if (e.getAlias() != null) a.put(e.getAlias(), i);
				}
				if (o instanceof String || (o instanceof ColumnReference && ((ColumnReference)o).getBoundValue() instanceof String)) {
					String cn = null;
					if (o instanceof String) cn = (String)o;
					else cn = (String)((ColumnReference)o).getBoundValue();
					ColumnMetaData cd = findColumnByName(cn, m, ts);
					if (cd != null) {
						if (o instanceof String) o = cd;
						else ((ColumnReference)o).setValue(cd);
					}
				}
				r.append(o);
			}
		}
		return r.toArray();
	}
	
	/**
	 * Assigns each select item to the row group at which the sorted scan evaluates it. Groups are
	 * searched from the last down to the second, and the item goes to the first group holding any
	 * table it references, falling back to group 0; constant items go to no group. For example,
	 * with groups {0,1} and {2}, an item over tables 1 and 2 lands in group 1 and an item over
	 * table 0 lands in group 0.
	 */
	private static int[][] partitionIndexes(Object[] on, int[][] a, VariableMap m) throws SQLException {
		IntList[] g = IntList.createArray(a.length, on.length);
		for (int i = 0; i < on.length; i++) {
			int[] s = expressionIndexes(on[i], m, false);
			int off = 0;
			if (s[0] == NEGATE_MARK) {
				off = 1;
			}
			// FIRST_TABLE_MARK and LAST_TABLE_MARK are replaced with the first table of the first
			// group and the first table of the last group, so the search below has a real position
			// to look for.
			if (s[off] == FIRST_TABLE_MARK) {
				s[off] = a[0][0];//first table id
			} else if (s[off] == LAST_TABLE_MARK) {
				s[off] = a[a.length - 1][0];//last table id
			}
			if (s[off] != CONSTANT_MARK) {
				int gi = a.length - 1;
				for (; gi > 0; gi--) {
					int gj = 0;
					for (; gj < a[gi].length; gj++) {
						if (IntList.containsInRange(s, off, s.length, a[gi][gj])) {
							break;
						}
					}
					if (gj < a[gi].length) break;
				}
				g[gi].append(i);
			}
		}
		return IntList.toIntArrays(g);
	}

	/**
	 * Builds the DataTable sorted on the DISTINCT keys for row group gid. Each record holds the
	 * key bytes in [0, totalSize) followed by a 4-byte big-endian RECNO per table of the group.
	 * With totalSize 12 and group {0,2}, for example, the record numbers sit at bytes 12 to 15 and
	 * 16 to 19. Without dt the records come from a nested-loop join over the group's tables; with
	 * dt they are read from that cursor in its order.
	 */
	private static DataTable buildSortedCursor(int gid, Table[] ts, WhereInfo i, IntSequence[][] cs, SortInfo s, DataTable dt, boolean cua, int f, final String cwl, File t, int q0, int q4) throws SQLException {
		SortData data = new SortData(
			s.rowGroups, gid, s.sortKeys, s.keyFlags, 4 * s.rowGroups[gid].length, s.keyOrder, f);
		DataTable s4 = new DataTable(55, data.buffer.length, data.totalSize, t, q0, q4);
		if (dt == null) {
			int lev = 0;
			int ti = 0;

			// lev is the position within the group and ti the table at that position. On a match
			// the loop writes the keys completed at this level and stores the RECNO, then either
			// appends the buffer at the last position or descends, rechaining row sets and
			// restarting the deeper table from the top. An exhausted cursor backs up one position,
			// and the loop ends when the first is exhausted.
			chainIndexRowSets(cs, lev, i, ts, s.rowGroups[gid]);
			ti = s.rowGroups[gid][lev];
			seekEdge(1000, ts[ti], cs[ti][ti]);
			while (true) {
				if (moveTableCursor(ts[ti], cs[ti][ti], 1)) {
					// With cua true, deleted records stay in the join.
					if (cua || !ts[ti].deleted()) {
						if (i.matchesGroup(ti, f, cwl)) {
							// A null groupOrder entry means no key bytes are written at this
							// level.
							if (data.groupOrder[lev] != null) {
								for (int k = 0; k < data.groupOrder[lev].length; k++) {
									int tn = data.groupOrder[lev][k];
									int en = data.sortedIndexes[tn];
									Object v = ValueOperations.getValueAt(data.values[en], f, cwl);
									ValueOperations.writeValueMaybeInverted(data.keyTypes[tn], data.nullFlags[en], v, data.buffer, data.offsets[tn], data.lengths[tn], cwl);
								}
							}
							// Bytes written at outer levels stay in the buffer, so the record
							// appended at the last level holds every key and record number of the
							// current combination.
							ByteUtils.writeIntBE(ts[ti].RECNO(), data.buffer, data.totalSize + lev * 4, 4);
							if (lev == s.rowGroups[gid].length - 1) {
								s4.append(data.buffer);
							} else {
								lev++;
								chainIndexRowSets(cs, lev, i, ts, s.rowGroups[gid]);
								ti = s.rowGroups[gid][lev];
								seekEdge(1000, ts[ti], cs[ti][ti]);
								continue;
							}
						}
					}
				} else {
					if (lev == 0) break;
					lev--;
					ti = s.rowGroups[gid][lev];
				}
			}
		} else {
			dt.goTop();
			while (dt.skip(1)) {
				// buildIndex runs whenever the input reports a group end, before the current
				// record is written and appended.
				if (dt.isGroupEnd()) {
					s4.buildIndex();
				}
				for (int i2 = 0; i2 < s.rowGroups[gid].length; i2++) {
					int ti = s.rowGroups[gid][i2];
					// Each table of the group is moved to the record number stored at position i2
					// of the input record, so the key expressions below read that combination's
					// values.
					ts[ti].go(dt.locate(i2));
					ByteUtils.writeIntBE(ts[ti].RECNO(), data.buffer, data.totalSize + i2 * 4, 4);
				}
				for (int i2 = 0; i2 < data.sortedIndexes.length; i2++) {
					int tn = data.sortedIndexes[i2];
					Object v = ValueOperations.getValueAt(data.values[tn], f, cwl);
					ValueOperations.writeValueMaybeInverted(data.keyTypes[i2], data.nullFlags[tn], v, data.buffer, data.offsets[i2], data.lengths[i2], cwl);
				}
				s4.append(data.buffer);
			}
		}
		s4.buildIndex();
		return s4;
	}

	/**
	 * Chains up to three sorted DataTables for row group gid: a GROUP BY cursor (left), a DISTINCT
	 * cursor fed by left (mid), and an ORDER BY cursor fed by mid and left (right). With none of
	 * them the group gets a plain record-number cursor. The last one built is returned and
	 * unreturned ones are reset. When right is built from left without mid, left is not reset,
	 * because buildCombinedSort then returns left itself with the order table as its parent.
	 */
	private static SeekableNavigator buildSortResult(int gid, Table[] ts, WhereInfo i, IntSequence[][] cs, SortInfo s, boolean cua, int f, final String cwl, File t2, int q0, int q4) throws SQLException {
		DataTable left = null;
		if (s.pendingGroups != null && s.pendingGroups[gid] != null) {
			left = buildGroupCursor(gid, ts, i, cs, s, cua, f, cwl, t2, q0, q4);
		}
		
		DataTable mid = null;
		if (s.sortGroups != null && s.sortGroups[gid] != null) {
			mid = buildSortedCursor(gid, ts, i, cs, s, left, cua, f, cwl, t2, q0, q4);
		}
		
		DataTable right = null;
		if (s.pendingValueGroups != null && s.pendingValueGroups[gid] != null) {
			right = buildCombinedSort(gid, ts, i, cs, s, mid, left, cua, f, cwl, t2, q0, q4);
		}

		if (right == null) {
			if (mid == null) {
				if (left == null) {//normal process
					return buildIndexCursor(s.rowGroups, gid, ts, i, cs, cua, f, cwl, t2, q0, q4);
				} else {
					return left;
				}
			} else {
				if (left != null) {
					left.reset();
					left = null;
				}
				return mid;
			}
		} else {
			if (mid != null) {
				if (left != null) {
					left.reset();
					left = null;
				}
				mid.reset();
				mid = null;
			}
			return right;
		}
	}

	/**
	 * Same record layout and join walk as buildSortedCursor, but for a SortData and DataTable type
	 * code oc chosen by the caller, and the dt branch never builds the index at group ends. Here f
	 * is the flag that keeps deleted records and g is the value passed to getValueAt.
	 */
	private static DataTable buildSortCursor(SortData data, int[][] r, int gi, Table[] ts, WhereInfo i, IntSequence[][] cs, DataTable dt, boolean f, int g, String s, int oc, File t, int q0, int q4) throws SQLException {
		DataTable s4 = new DataTable(oc, data.buffer.length, data.totalSize, t, q0, q4);
		if (dt == null) {
			int lev = 0;
			int ti = 0;

			chainIndexRowSets(cs, lev, i, ts, r[gi]);
			ti = r[gi][lev];
			seekEdge(1000, ts[ti], cs[ti][ti]);
			while (true) {
				if (moveTableCursor(ts[ti], cs[ti][ti], 1)) {
					if (f || !ts[ti].deleted()) {
						if (i.matchesGroup(ti, g, s)) {
							if (data.groupOrder[lev] != null) {
								for (int k = 0; k < data.groupOrder[lev].length; k++) {
									int tn = data.groupOrder[lev][k];
									int en = data.sortedIndexes[tn];
									Object v = ValueOperations.getValueAt(data.values[en], g, s);
									ValueOperations.writeValueMaybeInverted(data.keyTypes[tn], data.nullFlags[en], v, data.buffer, data.offsets[tn], data.lengths[tn], s);
								}
							}
							ByteUtils.writeIntBE(ts[ti].RECNO(), data.buffer, data.totalSize + lev * 4, 4);
							if (lev == r[gi].length - 1) {
								s4.append(data.buffer);
							} else {
								lev++;
								chainIndexRowSets(cs, lev, i, ts, r[gi]);
								ti = r[gi][lev];
								seekEdge(1000, ts[ti], cs[ti][ti]);
								continue;
							}
						}
					}
				} else {
					if (lev == 0) break;
					lev--;
					ti = r[gi][lev];
				}
			}
		} else {
			dt.goTop();
			while (dt.skip(1)) {
				for (int i2 = 0; i2 < r[gi].length; i2++) {
					int ti = r[gi][i2];
					ts[ti].go(dt.locate(i2));
					ByteUtils.writeIntBE(ts[ti].RECNO(), data.buffer, data.totalSize + i2 * 4, 4);
				}
				for (int i2 = 0; i2 < data.sortedIndexes.length; i2++) {
					int tn = data.sortedIndexes[i2];
					Object v = ValueOperations.getValueAt(data.values[tn], g, s);
					ValueOperations.writeValueMaybeInverted(data.keyTypes[i2], data.nullFlags[tn], v, data.buffer, data.offsets[i2], data.lengths[i2], s);
				}
				s4.append(data.buffer);
			}
		}
		s4.buildIndex();
		return s4;
	}
	
	/**
	 * Turns a key-to-table map into per-group key lists: key i, whose table is m.lookup(i), goes
	 * to the first row group of r containing that table. For example, with r = {{0,1},{2}} and
	 * keys 0 mapped to table 2 and 1 mapped to table 0, the result is {{1},{0}}.
	 */
	private static int[][] mapIndexes(IntIntMap m, int[][] r) {
		IntList[] gs = IntList.createArray(r.length, m.size());
		for (int i = 0; i < m.size(); i++) {
			int tn = m.lookup(i);
			for (int j = 0; j < r.length; j++) {
				if (IntList.contains(r[j], tn)) {
					gs[j].append(i);
					break;
				}
			}
		}
		return IntList.toIntArrays(gs);
	}
	
	/**
	 * Sorts row group gid on the GROUP BY keys by scanning its tables directly, with room after
	 * the keys for one 4-byte record number per table of the group.
	 */
	private static DataTable buildGroupCursor(int gid, Table[] ts, WhereInfo i, IntSequence[][] cs, SortInfo s, boolean cua, int f, final String cwl, File t, int q0, int q4) throws SQLException {
		SortData data = new SortData(
			s.rowGroups, gid, s.columnKeys, s.keyAscending, 4 * s.rowGroups[gid].length, s.keyIndexes, f);
		return buildSortCursor(data, s.rowGroups, gid, ts, i, cs, null, cua, f, cwl, 50, t, q0, q4);
	}

	/**
	 * Builds the ORDER BY cursor for row group gid. When a GROUP BY cursor exists and no DISTINCT
	 * cursor was built, one record is sorted per group. At each group end the tables are
	 * positioned, the order keys are written and a running group number 0, 1, 2 and so on fills
	 * the single 4-byte slot after the keys. That table becomes the parent of the group cursor,
	 * which is returned. Otherwise the keys are sorted over dt, or over a direct scan when dt is
	 * null, with a record number per table.
	 */
	private static DataTable buildCombinedSort(int gid, Table[] ts, WhereInfo i, IntSequence[][] cs, SortInfo s, DataTable dt, DataTable group, boolean cua, int f, final String cwl, File t, int q0, int q4) throws SQLException {
		if (group != null && dt == null) {//order process
			SortData data = new SortData(
				s.rowGroups, gid, s.valueKeys, s.keyDescending, 4, s.groupIds, f);
			DataTable s4 = new DataTable(49, data.buffer.length, data.totalSize, t, q0, q4);
			group.goTop();
			int recId = 0;
			while (group.skip(1)) {
				if (group.isGroupEnd()) {
					for (int i2 = 0; i2 < s.rowGroups[gid].length; i2++) {
						int ti = s.rowGroups[gid][i2];
						ts[ti].go(group.locate(i2));
					}
					for (int i2 = 0; i2 < data.sortedIndexes.length; i2++) {
						int tn = data.sortedIndexes[i2];
						Object v = ValueOperations.getValueAt(data.values[tn], f, cwl);
						ValueOperations.writeValueMaybeInverted(data.keyTypes[i2], data.nullFlags[tn], v, data.buffer, data.offsets[i2], data.lengths[i2], cwl);
						
					}
					ByteUtils.writeIntBE(recId++, data.buffer, data.totalSize, 4);
					s4.append(data.buffer);
				}
			}
			s4.buildIndex();
			group.setParent(s4);
			return group;
		} else {//back-end process
			SortData data = new SortData(
				s.rowGroups, gid, s.valueKeys, s.keyDescending, 4 * s.rowGroups[gid].length, s.groupIds, f);
			return buildSortCursor(data, s.rowGroups, gid, ts, i, cs, dt, cua, f, cwl, 49, t, q0, q4);
		}
	}
	
	/**
	 * Returns the first of the first en sets of d that contains any of a[off..bou), or null;
	 * removeDuplicateSets limits en to the sets before the one being checked.
	 */
	private static IntList findSharedSet(ObjectList d, int en, final int[] a, final int off, final int bou) {
		for (int i = 0; i < en; i++) {
			IntList gs = (IntList)d.get(i);
			for (int j = off; j < bou; j++) {
				if (gs.contains(a[j])) return gs;
			}
		}
		return null;
	}
	
	/**
	 * Builds one navigator per row group in order and stops at the first empty one, leaving later
	 * slots null; executeSelect checks the last slot for null or emptiness to see that the
	 * combination has no rows.
	 */
	private static SeekableNavigator[] buildAllSorts(Table[] ts, WhereInfo i, IntSequence[][] cs, SortInfo sortInfo, boolean cua, int f, final String cwl, File t, int q0, int q4) throws SQLException {
		SeekableNavigator[] rs = new SeekableNavigator[sortInfo.rowGroups.length];
		for (int gid = 0; gid < rs.length; gid++) {
			rs[gid] = buildSortResult(gid, ts, i, cs, sortInfo, cua, f, cwl, t, q0, q4);
			if (rs[gid].size() == 0) break;
		}
		return rs;
	}
	
	/**
	 * Finds the position of a column's table through the describe() text of its TableMetaData,
	 * using the empty string when there is none, and throws when openCursor never registered that
	 * key.
	 */
	private static int getTableIndex(ColumnMetaData cd, IntHashMap m) throws SQLException {
		TableMetaData tmd = cd.getTableMetaData();
		String tn = "";
		if (tmd != null) tn = tmd.describe();

		int ti = m.get(tn);
		if (ti < 0) {
			throw new SQLException(new StringBuffer("Invalid cursor name: ").append(tn).append(".").toString(), "Invalid cursor name", 212992);
		}
		return ti;
	}
	
	/**
	 * Rejects a table whose alias (a[3]) or, when there is no alias, whose name (a[2]) is already
	 * in m, then asks the connection for its metadata. Only names that openCursor has already put
	 * in m are seen by this check.
	 */
	private static TableMetaData openTable(HxttStatement s, IntHashMap m, String[] a) throws SQLException {
		if (a[3] != null) {
			if (m.get(a[3]) >= 0) {
				throw new SQLException(new StringBuffer("Alias name ").append(a[3]).append(" has been declared more than one time in a same statement.").toString(), "Invalid cursor name", 212992);
			}
		} else {
			if (m.get(a[2]) >= 0) {
				throw new SQLException(new StringBuffer("Table name ").append(a[2]).append(" has been declared more than one time in a same statement.").toString(), "Invalid cursor name", 212992);
			}
		}
		return s.connection.toTableMetaData(a);
	}

	/**
	 * Enumerates the join of the group's tables with no sort keys, storing only a 4-byte RECNO per
	 * table, which is why the key length given to DataTable is 0.
	 */
	private static SeekableNavigator buildIndexCursor(int[][] rowGroups, int gid, Table[] ts, WhereInfo i, IntSequence[][] cs, boolean cua, int f, final String cwl, File t, int q0, int q4) throws SQLException {
		byte[] buf = new byte[4 * rowGroups[gid].length];
		DataTable s4 = new DataTable(49, buf.length, 0, t, q0, q4);
		int lev = 0;
		int ti = 0;
		chainIndexRowSets(cs, lev, i, ts, rowGroups[gid]);
		ti = rowGroups[gid][lev];
		seekEdge(1000, ts[ti], cs[ti][ti]);
		while (true) {
			if (moveTableCursor(ts[ti], cs[ti][ti], 1)) {
				if (cua || !ts[ti].deleted()) {
					if (i.matchesGroup(ti, f, cwl)) {
						ByteUtils.writeIntBE(ts[ti].RECNO(), buf, lev * 4, 4);
						if (lev == rowGroups[gid].length - 1) {
							s4.append(buf);
						} else {
							lev++;
							chainIndexRowSets(cs, lev, i, ts, rowGroups[gid]);
							ti = rowGroups[gid][lev];
							seekEdge(1000, ts[ti], cs[ti][ti]);
							continue;
						}
					}
				}
			} else {
				if (lev == 0) break;
				lev--;
				ti = rowGroups[gid][lev];
			}
		}
		s4.buildIndex();
		return s4;
	}

	/**
	 * With settings 1000 this moves to the bottom and otherwise to the top, the reverse of
	 * seekEdge; a null cursors falls back to the table itself.
	 */
	protected static final void moveToEdge(int settings, Table ts, RecordNavigator cursors) {
		if (cursors == null) cursors = ts;
		if (settings == 1000) {
			cursors.goBottom();
		} else {
			cursors.goTop();
		}
	}

	/**
	 * Same choice as moveToEdge, for a result navigator.
	 */
	protected static final void moveResultToEdge(int settings, SeekableNavigator cursors) {
		if (settings == 1000) {
			cursors.goBottom();
		} else {
			cursors.goTop();
		}
	}
	
	/**
	 * Positions where a scan begins: 1000 goes to the top and any other value to the bottom, and a
	 * null row set moves the table itself. scanRecords pairs 1001 with step -1, so a scan started
	 * at the bottom moves backward.
	 */
	protected static final void seekEdge(int settings, Table ts, RecordNavigator cursors) {
		if (cursors == null) cursors = ts;
		if (settings == 1000) {
			cursors.goTop();
		} else {
			cursors.goBottom();
		}
	}

	/**
	 * Same choice as seekEdge, for a sorted navigator.
	 */
	protected static final void seekResultEdge(int settings, SeekableNavigator cursors) {
		if (settings == 1000) {
			cursors.goTop();
		} else {
			cursors.goBottom();
		}
	}
	
	/**
	 * Sets up the DISTINCT keys from the select items. An item whose flag in v is set (v holds
	 * what collectAggregates returned in executeSelect) is skipped and leaves a null key. For each
	 * other key, keyOrder records its highest table position, and a non-constant key merges its
	 * tables into d and maps key i to its lowest position in m.
	 */
	private static void prepareSortKeys(Object[] orderConditions, boolean[] v, VariableMap a, SortInfo sortInfo, ObjectList d, IntIntMap m) throws SQLException {
		sortInfo.sortKeys = new Object[orderConditions.length];
		sortInfo.keyFlags = new boolean[sortInfo.sortKeys.length];
		sortInfo.keyOrder = new int[sortInfo.sortKeys.length];
		for (int i = 0; i < orderConditions.length; i++) {
			if (v != null && v[i]) continue;
			sortInfo.sortKeys[i] = orderConditions[i];
			int[] s = expressionIndexes(sortInfo.sortKeys[i], a, true);
			int off = 0;
			if (s[off] == NEGATE_MARK) off = 1;
			
			if (s[off] == FIRST_TABLE_MARK) {
				s[off] = 0;
			} else if (s[off] == LAST_TABLE_MARK) {
				s[off] = a.tables.length - 1;
			}
			
			// For a constant key this stores CONSTANT_MARK, since that marker is then the last
			// entry.
			sortInfo.keyOrder[i] = s[s.length - 1];
			
			if (s[off] != CONSTANT_MARK) {
				addIndexRange(d, s, off, s.length);
				m.put(i, s[off]);
			}
		}
	}
	
	/**
	 * Walks an expression tree, binding references and appending to indexes the table position of
	 * every column reached, or a marker: NEGATE_MARK for an ArgumentRef, or what
	 * resolveFunctionTable returns for a list function. Non-expressions add nothing. With c set, a
	 * ColumnMetaData takes the state of the open table's column of the same name. An unresolved
	 * ColumnReference is tried as a column, then, when ch holds aliases, as another select item
	 * whose tree is walked in turn. refs collects the items met on the way so an alias loop
	 * throws.
	 */
	private static void collectReferences(IntList indexes, ObjectList refs, boolean c, Object a, Table[] ts, IntHashMap m, Object[] ps, Object[] vs, IntHashMap ch) throws SQLException {
		if (!(a instanceof Expression)) return;
		if (a instanceof ArgumentRef) {
			ArgumentRef ag = (ArgumentRef)a;
			ag.setArguments(ps);
			indexes.append(NEGATE_MARK);
		} else if (a instanceof ColumnMetaData) {
			ColumnMetaData cd = (ColumnMetaData)a;
			int ti = getTableIndex(cd, m);
			if (c) {
				ColumnMetaData c2 = ts[ti].getColumnMetaByName(cd.getName());
				if (c2 == null) {
					throw new SQLException(new StringBuffer("Invalid column: ").append(cd).toString(), "Invalid column name", 213249);
				}
				cd.copyFrom(c2);
			}
			indexes.append(ti);
		} else if (a instanceof ColumnReference) {
			Object bv = ((ColumnReference)a).getBoundValue();
			if (bv == null) {
				ColumnReference cr = (ColumnReference)a;
				ColumnMetaData cd = findColumnByName(cr.getName(), m, ts);
				if (cd == null) {
					if (ch != null) {
						boolean o = false;
						int rv = ch.get(cr.getName());
						if (rv >= 0) {
							if (refs == null) {
								o = true;
								refs = ObjectList.createList(5);
							}
							refs.append(vs[rv]);
							// A select item that is a bare reference to its own alias, with no
							// column of that name, fails here: refs holds only that item, it
							// equals a at index 0, tt goes to 1 and back to 0, r1 and r2 are the
							// same object, and the message shows the item and its alias.
							for (int i = 0; i < refs.size(); i++) {
								if (a == refs.get(i)) {
									Object r1 = a;
									int tt = i > 0 ? i - 1 : i + 1;
									if (tt == refs.size()) tt--;
									Object r2 = refs.get(tt);
									if (r1 == r2) {
										r2 = ((Expression)r1).getAlias();
									} else {
										if (((Expression)r1).getAlias() != null) r1 = ((Expression)r1).getAlias();
										if (((Expression)r2).getAlias() != null) r2 = ((Expression)r2).getAlias();
									}
									throw new SQLException(new StringBuffer("Across reference: ").append(r1).append(" and ").append(r2).toString(), "Invalid column name", 213249);
								}
							}
							if (a instanceof Expression) {
								Expression ac = (Expression)a;
								if (ac.getAlias() != null) {
									refs.append(a);
								}
							}
							cr.setValue(vs[rv]);
							collectReferences(indexes, refs, c, vs[rv], ts, m, ps, vs, ch);
							if (o) refs = null;
							return;
						}
					}
					throw new SQLException(new StringBuffer("Invalid column: ").append(cr).toString(), "Invalid column name", 213249);
				}
				cr.setValue(cd);
				indexes.append(getTableIndex(cd, m));
			} else {
				collectReferences(indexes, refs, c, bv, ts, m, ps, vs, ch);
			}
		} else if (a instanceof IndexedValues) {
			// A list function adds one position or marker from resolveFunctionTable and its
			// arguments are not walked; a FunctionExpression walks its first getTypeCode()
			// arguments, and an AggregateFunction walks only argument 0.
			if (ValueOperations.isListFunction((IndexedValues)a)) {
				indexes.append(resolveFunctionTable((IndexedValues)a, m, ts));
			} else if (a instanceof FunctionExpression) {
				FunctionExpression fe = (FunctionExpression)a;
				if (fe.getTypeCode() > 0) {
					for (int i = 0; i < fe.getTypeCode(); i++) {
						collectReferences(indexes, refs, c, fe.get(i), ts, m, ps, vs, ch);
					}
					return;
				}
			} else if (a instanceof AggregateFunction) {
				AggregateFunction af = (AggregateFunction)a;
				collectReferences(indexes, refs, c, af.get(0), ts, m, ps, vs, ch);
			}
		} else if (a instanceof BinaryExpression) {
			BinaryExpression bin = (BinaryExpression)a;
			collectReferences(indexes, refs, c, bin.left, ts, m, ps, vs, ch);
			collectReferences(indexes, refs, c, bin.right, ts, m, ps, vs, ch);
		} else if (a instanceof UnaryExpression) {
			collectReferences(indexes, refs, c, ((UnaryExpression)a).operand, ts, m, ps, vs, ch);
		} else if (a instanceof NaryExpression) {
			NaryExpression ne = (NaryExpression)a;
			for (int i = 0; i < ne.operands.length; i++) {
				collectReferences(indexes, refs, c, ne.operands[i], ts, m, ps, vs, ch);
			}
			return;
		}
	}
	
	/**
	 * Returns the sorted table positions an expression depends on, normalised. A NEGATE_MARK is
	 * removed and appended again when found, CONSTANT_MARK is removed, FIRST_TABLE_MARK is removed
	 * when other entries remain, LAST_TABLE_MARK replaces the whole list, and an empty list
	 * becomes CONSTANT_MARK. For example, a column of the table at position 1 combined with an
	 * ArgumentRef collects [1, NEGATE_MARK] and returns [NEGATE_MARK, 1].
	 */
	private static int[] expressionIndexes(Object o, VariableMap a, boolean c/* ompute */) throws SQLException {
		IntList indexes = new IntList(a.tables.length);
		collectReferences(indexes, null, c, o, a.tables, a.lookup, a.parameters, a.values, a.cache);
		boolean containsNegate = indexes.remove(NEGATE_MARK);
		indexes.remove(CONSTANT_MARK);
		if (indexes.size() > 1) {
			indexes.remove(FIRST_TABLE_MARK);
		}
		boolean containsStar = indexes.remove(LAST_TABLE_MARK);
		if (containsStar) indexes.clear();
		if (containsStar) indexes.append(LAST_TABLE_MARK);
		if (indexes.size() == 0) indexes.append(CONSTANT_MARK);
		if (containsNegate) indexes.append(NEGATE_MARK);
		int[] is = indexes.toArray();
		ValueOperations.sort(is);
		return is;
	}
	
	/**
	 * Sets up the GROUP BY keys like prepareSortKeys, but no key is skipped and a constant key
	 * throws an SQLException; keyIndexes records each key's highest table position.
	 */
	private static void prepareGroupKeys(Object[] groupConditions, VariableMap a, SortInfo sortInfo, ObjectList sets, IntIntMap m) throws SQLException {
		sortInfo.columnKeys = groupConditions;
		sortInfo.keyAscending = new boolean[sortInfo.columnKeys.length];
		sortInfo.keyIndexes = new int[sortInfo.columnKeys.length];
		for (int i = 0; i < groupConditions.length; i++) {
			int[] is = expressionIndexes(sortInfo.columnKeys[i], a, true);
			int off = 0;
			if (is[off] == NEGATE_MARK) off = 1;
			
			if (is[off] == FIRST_TABLE_MARK) {
				is[off] = 0;
			} else if (is[off] == LAST_TABLE_MARK) {
				is[off] = a.tables.length - 1;
			}
			
			sortInfo.keyIndexes[i] = is[is.length - 1];
			
			if (is[off] == CONSTANT_MARK) {
				throw new SQLException(new StringBuffer("Please don't use ").append(groupConditions[i]).append(", one constant value, as Group By condition.").toString(), "Syntax error or access violation", 270337);
			}
			addIndexRange(sets, is, off, is.length);
			m.put(i, is[off]);
		}
	}
	
	/**
	 * Sets up the ORDER BY keys. An entry wrapped in an Object[] gives its element 0 as the key
	 * and sets keyDescending[i]; a bare entry leaves it false. Constant keys throw, groupIds takes
	 * the highest table position, and the key's tables are merged into sets.
	 */
	private static void prepareOrderKeys(ObjectList orderConditions, VariableMap a, SortInfo sortInfo, ObjectList sets, IntIntMap m) throws SQLException {
		sortInfo.valueKeys = new Object[orderConditions.size()];
		sortInfo.keyDescending = new boolean[sortInfo.valueKeys.length];
		sortInfo.groupIds = new int[sortInfo.valueKeys.length];
		for (int i = 0; i < orderConditions.size(); i++) {
			Object o = orderConditions.get(i);
			boolean flag = false;
			Object o2 = null;
			if (o instanceof Object[]) {
				o2 = ((Object[])o)[0];
				flag = true;
			} else {
				o2 = o;
				flag = false;
			}
			sortInfo.valueKeys[i] = o2;
			sortInfo.keyDescending[i] = flag;
			int[] is = expressionIndexes(sortInfo.valueKeys[i], a, true);
			int off = 0;
			if (is[off] == NEGATE_MARK) off = 1;
			
			if (is[off] == FIRST_TABLE_MARK) {
				is[off] = 0;
			} else if (is[off] == LAST_TABLE_MARK) {
				is[off] = a.tables.length - 1;
			}
			
			sortInfo.groupIds[i] = is[is.length - 1];
			
			if (is[off] == CONSTANT_MARK) {
				throw new SQLException(new StringBuffer("Please don't use ").append(o2).append(", one constant value, as Order By condition.").toString(), "Syntax error or access violation", 270337);
			}
			addIndexRange(sets, is, off, is.length);
			m.put(i, is[off]);
		}
	}
	
	/**
	 * Rebinds one cached expression to the tables, parameters and aliases of the current
	 * VariableMap.
	 */
	private static void resolveCell(Object o, VariableMap a) throws SQLException {
		resolveCellRefs(o, a.tables, a.lookup, a.parameters, a.values, a.cache);
	}

	/**
	 * Walks the same node kinds as collectReferences but collects no positions. Parameters are
	 * bound, and every ColumnMetaData takes the state of the open table's column, failing if that
	 * column is gone. An unresolved reference is bound to a column or, through ch, to the aliased
	 * select item, without walking that item.
	 */
	private static final void resolveCellRefs(Object a, Table[] ts, IntHashMap m, Object[] ps, Object[] vs, IntHashMap ch) throws SQLException {
		if (!(a instanceof Expression)) return;
		if (a instanceof ArgumentRef) {
			ArgumentRef ag = (ArgumentRef)a;
			ag.setArguments(ps);
		} else if (a instanceof ColumnMetaData) {
			ColumnMetaData cd = (ColumnMetaData)a;
			int ti = getTableIndex(cd, m);
			ColumnMetaData c2 = ts[ti].getColumnMetaByName(cd.getName());
			if (c2 == null) {
				throw new SQLException(new StringBuffer("Invalid column: ").append(cd).toString(), "Invalid column name", 213249);
			}
			cd.copyFrom(c2);
		} else if (a instanceof ColumnReference) {
			Object bv = ((ColumnReference)a).getBoundValue();
			if (bv == null) {
				ColumnReference cr = (ColumnReference)a;
				ColumnMetaData cd = findColumnByName(cr.getName(), m, ts);
				if (cd == null) {
					if (ch != null) {
						int rv = ch.get(cr.getName());
						if (rv >= 0) {
							cr.setValue(vs[rv]);
							return;
						}
					}
					throw new SQLException(new StringBuffer("Invalid column: ").append(cr).toString(), "Invalid column name", 213249);
				}
				cr.setValue(cd);
			} else {
				resolveCellRefs(bv, ts, m, ps, vs, ch);
			}
		} else if (a instanceof IndexedValues) {
			if (ValueOperations.isListFunction((IndexedValues)a)) {
				resolveFunctionTable((IndexedValues)a, m, ts);
			} else if (a instanceof FunctionExpression) {
				FunctionExpression fe = (FunctionExpression)a;
				if (fe.getTypeCode() > 0) {
					for (int i = 0; i < fe.getTypeCode(); i++) {
						resolveCellRefs(fe.get(i), ts, m, ps, vs, ch);
					}
					return;
				}
			} else if (a instanceof AggregateFunction) {
				AggregateFunction af = (AggregateFunction)a;
				resolveCellRefs(af.get(0), ts, m, ps, vs, ch);
			}
		} else if (a instanceof BinaryExpression) {
			BinaryExpression bin = (BinaryExpression)a;
			resolveCellRefs(bin.left, ts, m, ps, vs, ch);
			resolveCellRefs(bin.right, ts, m, ps, vs, ch);
		} else if (a instanceof UnaryExpression) {
			resolveCellRefs(((UnaryExpression)a).operand, ts, m, ps, vs, ch);
		} else if (a instanceof NaryExpression) {
			NaryExpression ne = (NaryExpression)a;
			for (int i = 0; i < ne.operands.length; i++) {
				resolveCellRefs(ne.operands[i], ts, m, ps, vs, ch);
			}
			return;
		}
	}
	
	/**
	 * Runs resolveCell on each element; a null array does nothing.
	 */
	private static void resolveAll(Object[] r, VariableMap a) throws SQLException {
		if (r != null) {
			for (int i = 0; i < r.length; i++) {
				resolveCell(r[i], a);
			}
		}
	}

	/**
	 * Used for the select items on the cached select path; same loop as resolveAll.
	 */
	private static void resolveAllRefs(Object[] r, VariableMap a) throws SQLException {
		if (r != null) {
			for (int i = 0; i < r.length; i++) {
				resolveCell(r[i], a);
			}
		}
	}

	/**
	 * Used for WHERE conditions and sort keys on the cached path, where any of these arrays may be
	 * null.
	 */
	private static void resolveEachRef(Object[] w, VariableMap a) throws SQLException {
		if (w != null) {
			for (int i = 0; i < w.length; i++) {
				resolveCell(w[i], a);
			}
		}
	}
	
	/**
	 * Decides which table a list function depends on and binds that table as argument 1. Code 3
	 * always reports LAST_TABLE_MARK. For codes 66, 74, 90 and 91 a position out of range throws;
	 * work area 0, an alias not in m, and a missing argument with more than one table open all end
	 * that way, since each leaves tid negative. Code 91 binds its table but reports CONSTANT_MARK,
	 * so callers do not tie it to that table, and any other code reports CONSTANT_MARK.
	 */
	private static int resolveFunctionTable(IndexedValues g, IntHashMap m, Table[] ts) throws SQLException {
		int tid = CONSTANT_MARK;
		switch(g.getFunctionCode()) {
			case 3:
				if (g.get(0) == null) {
					tid = LAST_TABLE_MARK;
				} else {
					tid = LAST_TABLE_MARK;
				}
				break;
			case 66:
			case 74:
			case 90:
			case 91:
				if (g.get(0) == null) {
					if (ts.length == 1) tid = 0;
				} else if (g.get(0) instanceof Number) {
					tid = ((Number)g.get(0)).intValue() - 1;//work area numbers start at 1
				} else {
					tid = m.get(g.get(0));
				}
				if (tid < 0 || tid >= ts.length) {
					throw new SQLException(new StringBuffer("Invalid nWorkArea or cTableAlias in ").append(g).append(".").toString(), "Invalid cursor name", 212992);
				}
				g.set(1, ts[tid]);
				if (g.getFunctionCode() == 91) { tid = CONSTANT_MARK; }
				break;
			default:
				break;
		}
		return tid;
	}
	
	/**
	 * Opens the table for tbl into slot i and registers its name and, when present, its alias in m
	 * under i; openTable, findColumnByName and getTableIndex rely on these entries.
	 */
	private static void openCursor(HxttStatement s, IntHashMap m, Table[] ts, int i, TableMetaData tbl, int numLevels, int recordType, boolean validate, boolean c)
		throws SQLException {
		ts[i] = s.connection.getTable(tbl, numLevels, recordType, validate, c);
		m.put(ts[i].getName(), i);
		if (ts[i].getAlias() != null) m.put(ts[i].getAlias(), i);
	}
	
	/**
	 * Splits the WHERE expression with ValueOperations.unpackArgs and sorts each condition into
	 * the WhereInfo; a Boolean WHERE only sets negated. With several tables, the tables are first
	 * reordered by weight and every position already computed is rewritten. Each condition then
	 * goes to columnIndexes when it uses no table, to conditionGroups[ti2][ti] when createCursor
	 * can narrow table ti once table ti2 is positioned, or to groupIndexes[ti] for matchesGroup to
	 * test when table ti is current.
	 */
	private static WhereInfo buildWhere(Object o, VariableMap a) throws SQLException {
		// getFunctionCode() selects the function kind. Codes 66, 74, 90 and 91 take a work area number
		// starting at 1, a table alias, or nothing. Nothing is accepted only when exactly one
		// table is open. For example, work area 2 resolves to table index 1. Code 66 is the same
		// code executeSelect uses for its record-number expression.
		WhereInfo i = new WhereInfo();
		i.groupIndexes = new int[a.tables.length][];
		// The arrays are allocated even for a null or Boolean WHERE, so every table pair can be
		// indexed, and a null entry means no narrowing for that pair.
		i.conditionGroups = new int[a.tables.length][a.tables.length][];
		if (o instanceof Boolean) {
			i.negated = ((Boolean)o).booleanValue() == false;
		} else if (o != null) {
			i.values = ValueOperations.unpackArgs(o, 33);
			int[][] ks = new int[i.values.length][];
			int[][][] ls = new int[i.values.length][][];
			boolean[][] hi = new boolean[i.values.length][];
			for (int k = 0; k < i.values.length; k++) {
				// ks holds the positions of the whole condition, computed with column refresh. ls
				// holds the positions of each side of a binary condition, or of the whole
				// condition otherwise. hi marks a side that uses exactly one open table and whose
				// hashKey names a column of that table.
				ks[k] = expressionIndexes(i.values[k], a, true);
				Object[] aa = null;
				if (i.values[k] instanceof BinaryExpression) {
					aa = new Object[2];
					aa[0] = ((BinaryExpression)i.values[k]).left;
					aa[1] = ((BinaryExpression)i.values[k]).right;
				} else {
					aa = new Object[1];
					aa[0] = i.values[k];
				}
				ls[k] = new int[aa.length][];
				hi[k] = new boolean[aa.length];
				for (int h = 0; h < aa.length; h++) {
					ls[k][h] = expressionIndexes(aa[h], a, false);
					int ti = ls[k][h][0];
					if (ls[k][h].length == 1 && ti >= 0 && ti < a.tables.length) {
						String hk = ValueOperations.hashKey(aa[h]);
						if (hk != null) hi[k][h] = a.tables[ti].hasColumn(hk);
					}
				}
			}
			if (a.tables.length > 1) {
				//weigh the tables and reorder them so that the most restricted ones come first
				int[] t = new int[a.tables.length];
				// Lower weights sort first. A condition joining tables subtracts 1000000 from each
				// of them and adds 1 per qualifying side. A single-table condition subtracts 100
				// when both sides use that table, otherwise 10000 when a side qualifies. For
				// example, with B.x = 5 and A.id = B.id and every column side qualifying, A at
				// position 0 gets -999999 and B at position 1 gets -1009999, so B moves to 0 and A
				// to 1.
				for (int i2 = 0; i2 < ks.length; i2++) {
					int[] ki = ks[i2];
					int off = 0;
					if (ki[0] == NEGATE_MARK) off = 1;
					
					// Conditions whose first entry is a marker are left out of the weighing;
					// FIRST_TABLE_MARK and LAST_TABLE_MARK are replaced only during the
					// classification below.
					if (ki[off] < 0) continue;
					int[][] li = ls[i2];
					if (off != ki.length - 1) {//condition joins several tables
						for (int k2 = off; k2 < ki.length; k2++) {
							int k3 = ki[k2];
							t[k3] -= 1000000;
						}
						for (int k2 = 0; k2 < hi[i2].length; k2++) {
							if (hi[i2][k2]) {
								int off2 = 0;
								if (li[k2][off2] == NEGATE_MARK) off2 = 1;
								int ti = li[k2][off2];
								t[ti]++;
							}
						}
					} else if (li.length == 2 && IntList.indexOf(li[0], ki[off]) >= 0 && IntList.indexOf(li[1], ki[off]) >= 0) {
						t[ki[off]] -= 100;
					} else {
						for (int k2 = 0; k2 < hi[i2].length; k2++) {
							if (hi[i2][k2]) {
								t[ki[off]] -= 10000;
								break;
							}
						}
					}
				}
				
				// n maps each weight to the positions carrying it; when weights collide, t becomes
				// the distinct weights so each is visited once below.
				IntArrayMap n = new IntArrayMap(a.tables.length);
				for (int k = 0; k < a.tables.length; k++) {
					n.put(t[k], k);
				}
				if (n.size() != a.tables.length) {
					t = n.keyArray();
				}
				ValueOperations.sort(t);
				int[] tt = new int[a.tables.length];
				boolean exchanged = false;
				// tt[old] receives the new position in order of rising weight, and exchanged
				// records whether any table actually moves.
				for (int k = 0, ti2 = 0; k < t.length; k++) {
					int[] ti = n.lookup(t[k]);
					for (int j = 0; j < ti.length; j++, ti2++) {
						if (ti[j] != ti2) exchanged = true;
						tt[ti[j]] = ti2;
					}
				}
				// Every computed position list, the name and alias map and the table array are
				// permuted together, so later lookups by name or position agree with the new
				// order; the lists are sorted again because remapping can break their order.
				if (exchanged) {
					for (int i2 = 0; i2 < ks.length; i2++) {
						IntIntMap.remapRange(ks[i2], 0, ks[i2].length, tt);
						IntIntMap.remapAll(ls[i2], tt);
						ValueOperations.sort(ks[i2]);
						ValueOperations.sortAll(ls[i2]);
					}
					a.lookup.remapValues(tt);
					Table[] tbs2 = new Table[a.tables.length];
					for (int k = 0; k < a.tables.length; k++) {
						tbs2[tt[k]] = a.tables[k];
					}
					for (int k = 0; k < a.tables.length; k++) {
						a.tables[k] = tbs2[k];
					}
				}
			}
			IntList ks2 = new IntList(ks.length);
			IntList[] gs = IntList.createArray(a.tables.length, ks.length);
			IntList[][] gs2 = new IntList[a.tables.length][];
			for (int i2 = 0; i2 < a.tables.length; i2++) {
				gs2[i2] = IntList.createArray(a.tables.length, ks.length);
			}
			for (int k = 0; k < ks.length; k++) {
				int[] ki = ks[k];
				int off = 0;
				if (ki[off] == NEGATE_MARK) off = 1;
				// The table markers become real positions only here, after any reordering.
				if (ki[off] == FIRST_TABLE_MARK) {
					ki[off] = 0;
				} else if (ki[off] == LAST_TABLE_MARK) {
					ki[off] = a.tables.length - 1;
				}
				if (ki[off] == CONSTANT_MARK) {
					ks2.append(k);
				} else {
					// ti is the highest position the condition uses, so it can be checked once
					// that table is current; ti2 is the next lower entry, or 0 when there is none.
					int ti = ki[ki.length - 1];
					int ti2 = 0;
					if (ki.length - 1 > off) {
						ti2 = ki[ki.length - 2];
					}
					int[][] li = ls[k];
					boolean single = false;
					// chainRowSets casts every condition it applies to BinaryExpression, so a lone
					// qualifying condition is rewritten as BinaryExpression(23, hashKey, true)
					// before it goes to conditionGroups.
					if (hi[k].length == 1) {
						if (hi[k][0]) {
							single = true;
							String hi2 = ValueOperations.hashKey(i.values[k]);
							i.values[k] = new BinaryExpression(23, hi2, new Boolean(true));
						}
					} else {
						BinaryExpression bin = (BinaryExpression)i.values[k];
						// A binary condition qualifies only when its sides reach different highest
						// positions, its operator is one of the listed codes, and the side on ti
						// is a qualifying column; when that side is the right one, negate() runs
						// before the left operand is replaced by its hash key.
						if (li[0][li[0].length - 1] != li[1][li[1].length - 1]) {
							if ((bin.operator == 16 || bin.operator == 201 || bin.operator == 23 || bin.operator == 22 || bin.operator == 18 || bin.operator == 19 || bin.operator == 20 || bin.operator == 21 )) {
								if (hi[k][0] && li[0][li[0].length - 1] == ti) {
									single = true;
									bin.left = ValueOperations.hashKey(bin.left);
								} else if (hi[k][1] && li[1][li[1].length - 1] == ti) {
									single = true;
									bin.negate();
									bin.left = ValueOperations.hashKey(bin.left);
								}
							}
						}
					}
					// For example, with B at 0 and A at 1, A.id = B.id has ti 1 and ti2 0; if its
					// operator is listed, it goes to conditionGroups[0][1] and narrows A once B is
					// positioned.
					if (single) {
						gs2[ti2][ti].append(k);
					} else {
						gs[ti].append(k);
					}
				}
			}
			// columnIndexes stays null when no condition is constant.
			if (ks2.size() > 0) i.columnIndexes = ks2.toArray();
			i.groupIndexes = IntList.toIntArrays(gs);
			for (int i2 = 0; i2 < a.tables.length; i2++) {
				i.conditionGroups[i2] = IntList.toIntArrays(gs2[i2]);
			}
			return i;	
		}

		return i;
	}
	
	
	/**
	 * Runs INSERT with a VALUES list or with a SELECT on one table. The VALUES form returns 1, and
	 * the SELECT form returns what fetchIntoResultSet reports. For a prepared statement, slot 2
	 * caches the opened table and field numbers, plus either the value expressions with the
	 * table's record bytes or the select's SelectParameters; the table is then not passed to
	 * closeTables. A result set opened for the select is always closed, ignoring close errors.
	 */
	protected static int executeInsert(final IntObjectMap c, final HxttStatement A, final Object[] a, final int b, boolean cua, int f, final int x, final String s) throws SQLException {
		InsertParameters ip = (InsertParameters)A.getParameters(2);
		VariableMap t = null;
		boolean cached = (ip != null);
		HxttResultSet rs = null;
		try {
			int[] gs = null;
			Object[] on = null;
			byte[] termsByTable = null;
			SelectParameters sp = null;
			if (cached) {
				t = ip.variables;
				gs = ip.columnNumbers;
				termsByTable = ip.recordBytes;
				on = ip.values;
				sp = ip.selectParameters;
			} else {
				t = new VariableMap(a);
				TableMetaData tbl = openTable(A, t.lookup, (String[])c.lookup(102));
				openCursor(A, t.lookup, t.tables, 0, tbl, 3, b, true, true);
				ObjectList po = (ObjectList)c.lookup(115);//columns
				// Without a column list every field of the table is targeted in field order.
				if (po == null) {
					gs = new int[t.tables[0].getFieldCount()];
					for (int i = 0; i < gs.length; i++) {
						gs[i] = t.tables[0].getColumnMeta(i).getFieldNumber();
					}
				} else {
					gs = new int[po.size()];
					for (int i = 0; i < gs.length; i++) {
						try {
							// An unknown column name surfaces here as a NullPointerException,
							// which is rethrown as an SQLException naming the column and the
							// table.
							gs[i] = t.tables[0].getColumnMetaByName((String)po.get(i)).getFieldNumber();
						} catch (NullPointerException y) {
							throw new SQLException(new StringBuffer("Can't find column: ").append(po.get(i)).append(" in table ").append(t.tables[0].getName()).toString(), "Invalid column name", 213249);
						}
					}
				}
				ObjectList o = (ObjectList)c.lookup(106);//values
				int numOfFields;
				if (o != null) {
					on = new Object[o.size()];
					boolean isStatement = !(A instanceof PreparedStatement);
					for (int i = 0; i < on.length; i++) {
						on[i] = o.get(i);
						// A plain statement evaluates every value now; a prepared statement keeps
						// the expressions for later evaluation.
						if (isStatement) {
							on[i] = ValueOperations.getValueAt(on[i], x, s);
						}
					}
					numOfFields = on.length;
					resolveAll(on, t);
				} else {
					// The select runs with the target table as dt, so executeSelect limits that
					// table to records present before the insert. For a prepared statement it also
					// caches its SelectParameters in slot 1, and they are copied into the insert
					// cache below.
					rs = executeSelect(null, t.tables[0], c, A, a, b, cua, f, x, s);
					if (A instanceof PreparedStatement) {
						sp = (SelectParameters)A.getParameters(1);
					}
					numOfFields = rs.getColumnCount();
				}
				// The counts must match exactly. For example, 3 columns with 2 values reports 1
				// missing insert-value, and 2 columns with 3 values reports 1 missing
				// column-identifier.
				if (gs.length != numOfFields) {
					if (gs.length > numOfFields) {
						throw new SQLException(new StringBuffer("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed ").append(gs.length - numOfFields).append(" insert-value.").toString(), "Using clause does not match parameter specs", 28673);						
					} else {
						throw new SQLException(new StringBuffer("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed ").append(numOfFields - gs.length).append(" column-identifier.").toString(), "Using clause does not match parameter specs", 28673);						
					}
				}
				if (A instanceof PreparedStatement) {
					ip = new InsertParameters();
					ip.variables = t;
					ip.columnNumbers = gs;
					if (on == null) {
						ip.selectParameters = sp;
					} else {
						termsByTable = t.tables[0].getRecordBytes();
						ip.recordBytes = termsByTable;
						ip.values = on;
					}
					A.setParameters(ip, 2);
				}
			}
			// A cached insert-select runs the select again with its stored SelectParameters,
			// because the result set of an earlier run is closed in the finally block.
			if (on == null) {
				if (rs == null) {
					rs = executeSelect(sp, t.tables[0], c, A, a, b, cua, f, x, s);
				}
				return t.tables[0].fetchIntoResultSet(gs, rs, s);//insert-select

			}
			// termsByTable is set only from the prepared-statement cache, which goes through
			// updateRowValues with the record bytes captured when the cache was built.
			if (termsByTable == null) {
				t.tables[0].fetchIntoValues(gs, on, s);//insert-values
			} else {
				t.tables[0].updateRowValues(termsByTable, gs, on, x, s);//prepared insert-values

			}
			return 1;
		} finally {
			if (ip == null) closeTables(t.tables, f);
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ee) {
				}
			}
		}
	}

	/**
	 * Resumable nested-loop scan over all tables in order that adds rows to e until it holds s
	 * rows or the outermost table runs out. It returns the level reached, so fetchUnsorted can
	 * continue from there; row sets in cs, cursor positions and vl carry the state between calls.
	 * In aggregate mode (upd) matches feed their level's accumulators and at most one row is kept.
	 * Otherwise each complete combination appends a copy of vl, plus a RowInfo with record number
	 * and deleted flag when vl has the extra slot.
	 */
	private static int scanRecords(int depth, ObjectList e/*ntry*/, Table[] ts, WhereInfo i, Object[] co/*lumnValues*/, Object[] vl/*alue*/, int[][] rr, boolean upd, boolean[] v, AggregateFunction[][] aa, IntSequence[][] cs, boolean deleted, 
		int c/*ommand*/, int s, int f, final String cwl) throws SQLException {

		// Only c equal to 1001 scans backward, matching seekEdge, which starts at the bottom for
		// any value other than 1000.
		int step = c == 1001 ? -1 : 1;
		int i2 = depth;
		while (e.size() < s) {
			if (moveTableCursor(ts[i2], cs[i2][i2], step)) {
				if (!deleted && ts[i2].deleted()) continue;
				if (!i.matchesGroup(i2, f, cwl)) continue;
				if (upd && aa[i2] != null) {
					for (int k = 0; k < aa[i2].length; k++) {
						aa[i2][k].accumulate(f, cwl);
					}
				}
				if (rr[i2] != null) {
					for (int j = 0; j < rr[i2].length; j++) {
						int tn = rr[i2][j];
						// Columns owned by this level are evaluated as soon as its table is
						// positioned; in aggregate mode flagged columns are skipped here and
						// filled in after the loop.
						if (!upd || !v[tn]) {
							vl[tn] = ValueOperations.getValueAt(co[tn], f, cwl);
						}
					}
				}
				if (i2 == ts.length - 1) {
					if (upd) {
						if (e.size() == 0) {
							e.append(ObjectList.copyOf(vl));
						}
					} else {
						if (vl.length > co.length) {
							vl[co.length] = new RowInfo(ts[i2].RECNO(), ts[i2].deleted());
						}
						e.append(ObjectList.copyOf(vl));
					}
				} else {
					// Descending rechains the row sets from this level on, because conditions in
					// conditionGroups depend on the rows now positioned above.
					i2++;
					chainTableRowSets(cs, i2, i, ts);
					seekEdge(c, ts[i2], cs[i2][i2]);
					continue;
				}
			} else {
				if (i2 == 0) break;
				i2--;
			}
		}
		// An aggregate query with no match goes through bindValues; otherwise the kept row
		// receives the final aggregate values through getValueAt.
		if (upd) {
			if (e.size() == 0) {
				bindValues(e, co, v, f, cwl);
			} else {
				bindUpdateValues(e, co, v, false, f, cwl);
			}
		}
		return i2;
	}

	/**
	 * Resumable nested loop over the sorted navigators, one per row group. Each step on navigator
	 * i2 moves every table of group i2 to the record numbers it stores and evaluates the columns
	 * owned by that group; at the last group a row is emitted. The row limit and aggregate
	 * completion work as in scanRecords, except that with grouped set one row is produced per
	 * group of dt.
	 */
	private static int scanSortedRecords(int depth, ObjectList e, Table[] ts, int[][] aa/*llTables*/, Object[] co, Object[] vl, int[][] rr, boolean upd, boolean[] v, AggregateFunction[][] aa2, SeekableNavigator[] qs, boolean grouped, int aIndex, 
		DataTable dt, int c/*ommand*/, int s, int f, final String cwl) throws SQLException {

		int step = c == 1001 ? -1 : 1;
		int i2 = depth;
		
		int gi = aIndex;
		boolean half = i2 > gi ? false : true;
		
		while (e.size() < s) {
			if (qs[i2].skip(step)) {
				for (int j = 0; j < aa[i2].length; j++) {
					ts[aa[i2][j]].go(qs[i2].locate(j));
				}
				if (upd && aa2[i2] != null) {
					for (int k = 0; k < aa2[i2].length; k++) {
						aa2[i2][k].accumulate(f, cwl);
					}
				}
				if (rr[i2] != null) {
					for (int j = 0; j < rr[i2].length; j++) {
						int tn = rr[i2][j];
						if (!upd || !v[tn]) {
							vl[tn] = ValueOperations.getValueAt(co[tn], f, cwl);
						}
					}
				}
				if (i2 == aa.length - 1) {
					if (upd) {
						// In grouped mode, a record for which dt.isGroupEnd() is true starts a new
						// row: the previous row's aggregates are read through priorValue (the
						// current record was already passed to accumulate above) and a copy of vl
						// is appended. With more than one navigator, only the first such record
						// since the scan last backed up to a group at or before gi starts a row.
						// Other records continue the current row and set half.
						if (grouped) {
							int r = -1;
							if (dt.isGroupEnd()) {
								if (qs.length > 1) {
									if (half) {
										half = false;
									} else {
										r = e.size() - 1;
									}
								}
							} else {
								r = e.size() - 1;
								half = true;
							}
							if (r < 0) {
								if (e.size() > 0) {
									bindUpdateValues(e, co, v, true, f, cwl);
								}
								e.append(ObjectList.copyOf(vl));
							}
						} else {
							if (e.size() == 0) {
								// Non-grouped aggregates keep a single row, completed after the
								// loop.
								e.append(vl);
							}
						}
					} else {
						if (vl.length > co.length) {
							// The RowInfo takes the record of the first table of the last group.
							vl[co.length] = new RowInfo(ts[aa[i2][0]].RECNO(), ts[aa[i2][0]].deleted());
						}
						e.append(ObjectList.copyOf(vl));
					}
				} else {
					i2++;
					seekResultEdge(c, qs[i2]);
					continue;
				}
			} else {
				if (i2 == 0) break;
				i2--;
				half = i2 > gi ? false : true;
			}
		}
		if (upd) {
			if (e.size() == 0) {
				bindValues(e, co, v, f, cwl);
			} else {
				bindUpdateValues(e, co, v, false, f, cwl);
			}
		}
		return i2;
	}
	
	/**
	 * Runs a SELECT and returns its HxttResultSet. Tables are opened and the statement analysed,
	 * or the analysis comes from SelectParameters, either passed in or cached in slot 1, when
	 * every table's getRecordTotal still matches. Without sorting, rows come from scanRecords over
	 * the tables in the order buildWhere left them. With DISTINCT, GROUP BY or ORDER BY, tables
	 * are split into row groups and read through sorted navigators. When the result set fetches on
	 * demand, tables and scan state are handed to it instead of being read here.
	 */
	protected static HxttResultSet executeSelect(final SelectParameters sp, Table dt/*est*/, final IntObjectMap s, final HxttStatement c, Object[] p, int b, boolean cua, int f, int x, final String cwl) throws SQLException { 
		VariableMap t = new VariableMap(p);
		boolean keepOpen = false;//the result set keeps the tables and fetches rows itself
		boolean handedOver = false;
		UnsortedSelectData data = null;
		SortedSelectData data1 = null;
		try {
			SelectParameters sp1;
			if (sp == null) {
				sp1 = (SelectParameters)c.getParameters(1);
			} else {
				sp1 = sp;
			}
			boolean cached = (sp1 != null);
			TableMetaData[] tbls;
			int level;
			if (!cached) {
				String[][] names = (String[][])s.lookup(103);
				tbls = new TableMetaData[names.length];
				for (int k = 0; k < tbls.length; k++) {
					tbls[k] = openTable(c, t.lookup, names[k]);
				}
				if (tbls.length == 1) {
					// The level passed to getTable is 3 only for one table with concurrency 1008;
					// every other case uses 6.
					level = c.getResultSetConcurrency() == 1008 ? 3 : 6;
				} else {
					level = 6;
				}
			} else {
				tbls = sp1.tableMetaData;
				level = sp1.cacheLevel;
			}
			// For one table the array the VariableMap already holds is used.
			if (tbls.length != 1) {
				t.tables = new Table[tbls.length];
			}
			for (int k = 0; k < t.tables.length; k++) {
				openCursor(c, t.lookup, t.tables, k, tbls[k], level, b, true, true);
			}
			if (cached) {
				for (int k = 0; k < t.tables.length; k++) {
					// A changed record total drops the cached analysis, which is rebuilt below and
					// stored again.
					if (sp1.tableIds[k] != t.tables[k].getRecordTotal()) {
						cached = false;
						break;
					}
				}
			}
			int[] constants;
			int[][] columnGroups;
			WhereInfo i;
			SortInfo si;
			boolean[] flags;
			AggregateFunction[][] aggregates;
			if (!cached) {
				ObjectList columns = (ObjectList)s.lookup(114);
				t.cache = new IntHashMap(columns.size(), true);
				t.values = resolveColumnRefs(columns, t.cache, t.lookup, t.tables);
				// An empty alias map becomes null so collectReferences skips alias lookups.
				if (t.cache.size() == 0) {
					t.cache = null;
				}
				// buildWhere may reorder t.tables, so it runs before any positions are computed
				// for the select items.
				i = buildWhere(s.lookup(104), t);
				if (dt != null) {
					//limit the insert source to the records existing before the insert
					for (int k = 0; k < t.tables.length; k++) {
						if (t.tables[k].equals(dt)) {
							if (i.values == null) {
								i.values = new Object[1];
							} else {
								i.values = ObjectList.copyArray(i.values, i.values.length, i.values.length + 1);
							}
							// The extra condition compares the record-number function bound to
							// this table with size(true) + 1 and is added to groupIndexes[k], so
							// matchesGroup tests it whenever this table is current.
							FunctionExpression recno = new FunctionExpression(66, null);
							recno.set(1, t.tables[k]);
							i.values[i.values.length - 1] = new BinaryExpression(19, recno,
									new Long(t.tables[k].size(true) + 1));
							if (i.groupIndexes[k] == null) {
								i.groupIndexes[k] = new int[1];
							} else {
								i.groupIndexes[k] = IntList.resize(i.groupIndexes[k], i.groupIndexes[k].length,
										i.groupIndexes[k].length + 1);
							}
							i.groupIndexes[k][i.groupIndexes[k].length - 1] = i.values.length - 1;
						}
					}
				}
				IntList constantList = new IntList(t.values.length);
				IntList[] groups = IntList.createArray(t.tables.length, t.values.length);
				// Select items are grouped by the highest position they use, so scanRecords
				// evaluates each one as soon as every table it needs is positioned; constants are
				// evaluated once before the scan.
				for (int k = 0; k < t.values.length; k++) {
					int[] ks = expressionIndexes(t.values[k], t, true);
					int off = 0;
					if (ks[0] == NEGATE_MARK) {
						off = 1;
					}
					if (ks[off] == FIRST_TABLE_MARK) {
						ks[off] = 0;
					} else if (ks[off] == LAST_TABLE_MARK) {
						ks[off] = t.tables.length - 1;
					}
					if (ks[off] == CONSTANT_MARK) {
						constantList.append(k);
					} else {
						groups[ks[ks.length - 1]].append(k);
					}
				}
				if (constantList.size() > 0) {
					constants = constantList.toArray();
				} else {
					constants = null;
				}
				columnGroups = IntList.toIntArrays(groups);
				flags = new boolean[t.values.length];
				ObjectList aggregateList = ObjectList.createList(t.values.length);
				// flags[k] is what collectAggregates returns for item k, which also adds the
				// item's aggregate functions to aggregateList.
				for (int k = 0; k < t.values.length; k++) {
					flags[k] = ValueOperations.collectAggregates(aggregateList, t.values[k]);
				}
				boolean distinct = s.lookup(111) != null;
				ObjectList groupBy = (ObjectList)s.lookup(112);
				ObjectList orderBy = (ObjectList)s.lookup(108);
				if (distinct || groupBy != null || orderBy != null) {
					// Row groups: every table starts alone, and tables used together by one WHERE
					// condition or by one DISTINCT, GROUP BY or ORDER BY key are merged. For
					// example, with three tables, a condition over positions 0 and 1 and an ORDER
					// BY key on position 2 give the groups {0,1} and {2}.
					ObjectList sets = ObjectList.createList(t.tables.length);
					for (int k = 0; k < t.tables.length; k++) {
						addRecordToSet(sets, k);
					}
					if (i.values != null) {
						for (int k = 0; k < i.values.length; k++) {
							int[] ks = expressionIndexes(i.values[k], t, false);
							int off = 0;
							if (ks[0] == NEGATE_MARK) {
								off = 1;
							}
							if (off < ks.length - 1) {
								addIndexRange(sets, ks, off, ks.length);
							}
						}
					}
					si = new SortInfo();
					IntIntMap distinctMap = null;
					if (distinct) {
						distinctMap = new IntIntMap(t.values.length, true);
						prepareSortKeys(t.values, flags, t, si, sets, distinctMap);
					}
					IntIntMap groupMap = null;
					if (groupBy != null) {
						groupMap = new IntIntMap(groupBy.size(), true);
						prepareGroupKeys(groupBy.toArray(), t, si, sets, groupMap);
					}
					IntIntMap orderMap = null;
					if (orderBy != null) {
						orderMap = new IntIntMap(orderBy.size(), true);
						prepareOrderKeys(orderBy, t, si, sets, orderMap);
					}
					removeDuplicateSets(sets);
					si.rowGroups = new int[sets.size()][];
					for (int k = 0; k < sets.size(); k++) {
						si.rowGroups[k] = ((IntList)sets.get(k)).toArray();
						IntList.quickSortRange(si.rowGroups[k], 0, si.rowGroups[k].length);
					}
					if (distinctMap != null) {
						si.sortGroups = mapIndexes(distinctMap, si.rowGroups);
					}
					if (groupMap != null) {
						si.pendingGroups = mapIndexes(groupMap, si.rowGroups);
					}
					if (orderMap != null) {
						si.pendingValueGroups = mapIndexes(orderMap, si.rowGroups);
					}
					si.applySorts();
					// When every key array holds only nulls, the sort path is dropped.
					if (ValueOperations.isAllNull(si.sortKeys) && ValueOperations.isAllNull(si.columnKeys) && ValueOperations.isAllNull(si.valueKeys)) {
						si = null;
					}
				} else {
					si = null;
				}
				if (aggregateList.size() != 0) {
					IntList[] owners;
					if (si == null) {
						owners = IntList.createArray(t.tables.length, aggregateList.size());
					} else {
						owners = IntList.createArray(si.rowGroups.length, aggregateList.size());
					}
					// Each aggregate belongs to the table, or with sorting to the row group, of
					// its highest position. One with FIRST_TABLE_MARK or no table at all goes to
					// position 0, and LAST_TABLE_MARK maps to the last table.
					for (int k = 0; k < aggregateList.size(); k++) {
						int[] ks = expressionIndexes(aggregateList.get(k), t, false);
						int off = 0;
						if (ks[0] == NEGATE_MARK) {
							off = 1;
						}
						if (ks[off] != FIRST_TABLE_MARK && ks[off] != CONSTANT_MARK) {
							if (ks[off] == LAST_TABLE_MARK) {
								ks[off] = t.tables.length - 1;
							}
						} else {
							ks[off] = 0;
						}
						int ti = ks[ks.length - 1];
						if (si != null) {
							for (int g = 0; g < si.rowGroups.length; g++) {
								if (IntList.indexOf(si.rowGroups[g], ti) >= 0) {
									owners[g].append(k);
									break;
								}
							}
						} else {
							owners[ti].append(k);
						}
					}
					aggregates = new AggregateFunction[owners.length][];
					for (int g = 0; g < owners.length; g++) {
						if (owners[g].size() > 0) {
							aggregates[g] = new AggregateFunction[owners[g].size()];
							for (int h = 0; h < owners[g].size(); h++) {
								aggregates[g][h] = (AggregateFunction)aggregateList.get(owners[g].get(h));
								aggregates[g][h].prepare();
							}
						}
					}
				} else {
					// With no aggregates flags becomes null, and later code reads a null flags as
					// a query without aggregates.
					flags = null;
					aggregates = null;
				}
				if (c instanceof PreparedStatement) {
					if (sp == null) {
						sp1 = new SelectParameters();
					}
					sp1.cacheLevel = level;
					sp1.tableMetaData = tbls;
					sp1.tableIds = new int[t.tables.length];
					sp1.tableRevisions = new int[t.tables.length];
					for (int k = 0; k < t.tables.length; k++) {
						sp1.tableIds[k] = t.tables[k].getRecordTotal();
						sp1.tableRevisions[k] = t.tables[k].getColumnCount();
					}
					sp1.whereInfo = i;
					sp1.values = t.values;
					sp1.aliases = t.cache;
					sp1.constantIndexes = constants;
					sp1.columnGroups = columnGroups;
					sp1.sortInfo = si;
					sp1.aggregateFlags = flags;
					sp1.aggregates = aggregates;
					if (sp == null) {
						c.setParameters(sp1, 1);
					}
				}
			} else {
				t.cache = sp1.aliases;
				// On the cached path the select items go through ValueOperations.copyArray, the
				// WHERE and sort info through clone and the aggregates through copyValue, and each
				// is rebound to the tables opened for this call.
				t.values = ValueOperations.copyArray(sp1.values);
				constants = sp1.constantIndexes;
				columnGroups = sp1.columnGroups;
				i = (WhereInfo)sp1.whereInfo.clone();
				resolveAllRefs(t.values, t);
				resolveEachRef(i.values, t);
				if (sp1.sortInfo == null) {
					si = null;
				} else {
					si = (SortInfo)sp1.sortInfo.clone();
					resolveEachRef(si.sortKeys, t);
					resolveEachRef(si.columnKeys, t);
					resolveEachRef(si.valueKeys, t);
				}
				flags = sp1.aggregateFlags;
				if (sp1.aggregates != null) {
					aggregates = new AggregateFunction[sp1.aggregates.length][];
					for (int k = 0; k < aggregates.length; k++) {
						if (sp1.aggregates[k] != null) {
							aggregates[k] = new AggregateFunction[sp1.aggregates[k].length];
							for (int h = 0; h < aggregates[k].length; h++) {
								aggregates[k][h] = (AggregateFunction)ValueOperations.copyValue(sp1.aggregates[k][h]);
							}
						}
					}
				} else {
					aggregates = null;
				}
			}
			// A maxRows of 0 means no limit.
			int limit = c.getMaxRows() == 0 ? Integer.MAX_VALUE : c.getMaxRows();
			// A non-aggregate query is left for the result set to fetch when b is positive and
			// below the limit, or when b and maxRows are both 0. limit then becomes
			// t.tables[0].getPosition(), and no rows are read here.
			if ((b > 0 && limit > b || b == 0 && c.getMaxRows() == 0) && flags == null) {
				limit = t.tables[0].getPosition();
				keepOpen = true;
			}
			ObjectList rows;
			if (i.matchesRow(x, cwl)) {
				if (flags != null) {
					// Aggregates with GROUP BY keys may give many rows; other aggregates give one.
					if (si != null && !ValueOperations.isAllNull(si.columnKeys)) {
						rows = ObjectList.createList(50);
					} else {
						rows = ObjectList.createList(1);
					}
				} else if (limit != Integer.MAX_VALUE) {
					rows = ObjectList.createList(limit);
				} else {
					rows = ObjectList.createList();
				}
				IntSequence[][] cs = new IntSequence[t.tables.length][t.tables.length];
				// vl gets an extra slot for a RowInfo only for a single-table query without
				// aggregates.
				Object[] vl = new Object[t.values.length + (flags == null && t.tables.length == 1 ? 1 : 0)];
				if (constants != null) {
					for (int k = 0; k < constants.length; k++) {
						vl[constants[k]] = ValueOperations.getValueAt(t.values[constants[k]], x, cwl);
					}
				}
				if (si == null) {
					data = new UnsortedSelectData();
					data.depth = 0;
					data.where = i;
					data.columnGroups = columnGroups;
					data.aggregate = flags != null;
					data.aggregateFlags = flags;
					data.aggregates = aggregates;
					data.rowValues = vl;
					data.rowSets = cs;
					chainTableRowSets(cs, 0, i, t.tables);
					seekEdge(c.getFetchDirection(), t.tables[0], cs[0][0]);
					if (!keepOpen) {
						fetchUnsorted(t.tables, t.values, rows, data, cua, c.getFetchDirection(), limit, x, cwl);
					}
				} else {
					data1 = new SortedSelectData();
					data1.depth = 0;
					data1.rowGroups = si.rowGroups;
					data1.columnGroups = partitionIndexes(t.values, data1.rowGroups, t);
					data1.aggregate = flags != null;
					data1.aggregateFlags = flags;
					data1.aggregates = aggregates;
					data1.rowValues = vl;
					data1.navigators = buildAllSorts(t.tables, i, cs, si, cua, x, cwl, c.connection.getFile(), 1000, 1000);
					// A missing or empty last navigator means the combination has no rows, so
					// nothing is fetched and the tables are not handed over.
					if (data1.navigators[data1.navigators.length - 1] != null
							&& data1.navigators[data1.navigators.length - 1].size() != 0) {
						// For aggregates the grouping navigator is the last row group with GROUP
						// BY keys, or failing that with DISTINCT keys; its DataTable supplies the
						// group ends that scanSortedRecords reads.
						if (data1.aggregate) {
							if (si.pendingGroups != null) {
								data1.grouped = true;
								for (int k = si.pendingGroups.length - 1; k >= 0; k--) {
									if (si.pendingGroups[k] != null) {
										data1.groupIndex = k;
										data1.groupTable = (DataTable)data1.navigators[k];
										break;
									}
								}
							} else if (si.sortGroups != null) {
								data1.grouped = true;
								for (int k = si.sortGroups.length - 1; k >= 0; k--) {
									if (si.sortGroups[k] != null) {
										data1.groupIndex = k;
										data1.groupTable = (DataTable)data1.navigators[k];
										break;
									}
								}
							}
						}
						seekResultEdge(c.getFetchDirection(), data1.navigators[0]);
						if (!keepOpen) {
							fetchSorted(t.tables, t.values, rows, data1, cua, c.getFetchDirection(), limit, x, cwl);
						}
					} else {
						keepOpen = false;
					}
				}
			} else if (flags == null && c.getResultSetConcurrency() != 1007 && tbls.length <= 1) {
				rows = ObjectList.createList(10);
			} else {
				rows = ObjectList.createList(1);
				keepOpen = false;
			}
			// With concurrency 1008, a join, aggregate or sorted result adds a warning rather than
			// failing.
			if (c.getResultSetConcurrency() == 1008 && (tbls.length > 1 || flags != null || si != null)) {
				c.addWarning(new SQLWarning(new StringBuffer("Failed to get one updatabale resultSet: ")
						.append(c.toString()).toString(), "Syntax error or access violation", 270337));
			}
			HxttResultSet rs;
			if (keepOpen) {
				rs = new HxttResultSet(c, t.tables, t.values, rows, cua, i.values != null, x, cwl);
				if (data1 == null) {
					rs.setUnsortedData(data);
				} else {
					rs.setSortedData(data1);
				}
			} else {
				// An aggregate query without rows still yields one row when bindValues can build
				// it.
				if (rows.size() == 0 && flags != null) {
					bindValues(rows, t.values, flags, x, cwl);
				}
				rs = new HxttResultSet(c, null, t.values, rows, cua, i.values != null, x, cwl);
			}
			// handedOver makes the finally block leave the tables and scan data to the result set;
			// otherwise they are passed to closeTables and released here, and the VariableMap
			// drops its table reference before t.close().
			handedOver = keepOpen;
			return rs;
		} finally {
			if (!handedOver) {
				closeTables(t.tables, f);
				if (data1 != null) {
					data1.release();
				}
				if (data != null) {
					data.reset();
				}
			} else {
				t.tables = null;
			}
			t.close();
		}
	}

	/**
	 * Continues the sorted scan kept in data until e holds s rows, storing the level reached back
	 * into data.depth.
	 */
	protected static final void fetchSorted(Table[] ts, Object[] os, ObjectList e, SortedSelectData data, boolean cua, int c, int s, int f, final String cwl) throws SQLException {
		data.depth = scanSortedRecords(data.depth, e, ts, data.rowGroups, os, data.rowValues, data.columnGroups, data.aggregate, data.aggregateFlags, data.aggregates,
				data.navigators, data.grouped, data.groupIndex, data.groupTable, c, s, f, cwl);
	}

	/**
	 * Unsorted counterpart of fetchSorted; cua decides whether deleted records are included.
	 */
	protected static final void fetchUnsorted(Table[] ts, Object[] os, ObjectList e, UnsortedSelectData data, boolean cua, int c, int s, int f, final String cwl) throws SQLException {
		data.depth = scanRecords(data.depth, e, ts, data.where, os, data.rowValues, data.columnGroups, data.aggregate, data.aggregateFlags, data.aggregates,
				data.rowSets, cua, c, s, f, cwl);
	}
	
	/**
	 * Rewrites the flagged positions of the last row in d, which must exist: with sq set through
	 * ValueOperations.priorValue, otherwise through getValueAt.
	 */
	private static void bindUpdateValues(ObjectList d, Object[] o, boolean[] u, boolean sq, int x, String s) throws SQLException {
		Object[] ss = (Object[])d.get(d.size() - 1);
		for (int i = 0; i < u.length; i++) {
			if (u[i]) {
				if (sq) {
					ss[i] = ValueOperations.priorValue(o[i], x, s);
				} else {
					ss[i] = ValueOperations.getValueAt(o[i], x, s);
				}
			}
		}
	}
	
	/**
	 * Sets table right's row set for level ti. It starts from the set of level ti-1, or from null
	 * (the whole table) at level 0, and is intersected with createCursor for each condition in ai.
	 * Once the set is empty the remaining conditions are skipped, because the intersection cannot
	 * grow again. Every index in ai must point to a BinaryExpression in vs.
	 */
	private static void chainRowSets(IntSequence[] rowSets, int ti, Object[] vs, int[] ai, Table right) throws SQLException {
		if (ti > 0) {
			rowSets[ti] = rowSets[ti - 1];
		} else {
			rowSets[ti] = null;
		}
		if (ai != null) {
			for (int i = 0; i < ai.length; i++) {
				if (rowSets[ti] == null || rowSets[ti].size() != 0) {
					IntSequence v = rowSets[ti];
					rowSets[ti] = right.createCursor((BinaryExpression)vs[ai[i]]);
					if (v != null) rowSets[ti] = IntList.intersection(rowSets[ti], v);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Recomputes level ti for every table from ti on, using conditionGroups[ti][b]; scans call it
	 * on entering level ti so that conditions tied to the rows just positioned take effect.
	 */
	private static void chainTableRowSets(IntSequence[][] cs, int ti, WhereInfo i, Table[] ts) throws SQLException {
		for (int b = ti; b < ts.length; b++) {
			chainRowSets(cs[b], ti, i.values, i.conditionGroups[ti][b], ts[b]);
		}
	}

	/**
	 * Recomputes table j's row sets for levels off+1 through bou in turn, each one built on the
	 * level before.
	 */
	private static void chainRangeRowSets(IntSequence[][] cs, int j, WhereInfo i, Table[] ts, int off, int bou) throws SQLException {
		for (int k = off + 1; k <= bou; k++) {
			chainRowSets(cs[j], k, i.values, i.conditionGroups[k][j], ts[j]);
		}
	}

	/**
	 * Within row group ai, position ti brings in the levels between the group's previous table and
	 * this one. For example, with ai = {0,2,3} and ti = 1, off is 0 and bou is 2, so tables 2 and
	 * 3 get levels 1 and 2 rebuilt; this covers conditions tied to table 1 in another group as
	 * well as to table 2.
	 */
	private static void chainIndexRowSets(IntSequence[][] cs, int ti, WhereInfo i, Table[] ts, int[] ai) throws SQLException {
		int off = ti <= 0 ? -1 : ai[ti - 1];
		int bou = ai[ti];
		for (int j = ti; j < ai.length; j++) {
			chainRangeRowSets(cs, ai[j], i, ts, off, bou);
		}
	}
	
	/**
	 * Moves the unsorted scan past c matching rows without building them, backward when c is
	 * negative, and returns the level reached. With ck set, matches at the last table are not
	 * counted, so the loop stops only when the outermost table is exhausted.
	 */
	protected static final int advanceRecord(final int c, int i2, Table[] ts, WhereInfo i, boolean ck, IntSequence[][] cs, boolean deleted, int s, int f, final String cwl) throws SQLException {
		int step = s == 1001 ? -1 : 1;
		int c2 = c < 0 ? -c : c;
		if (c < 0) step = -step;
		while (c2 > 0) {
			if (moveTableCursor(ts[i2], cs[i2][i2], step)) {
				if (!deleted && ts[i2].deleted()) continue;
				if (!i.matchesGroup(i2, f, cwl)) continue;
				if (i2 == ts.length - 1) {
					if (!ck) {
						c2--;
					}
				} else {
					i2++;
					chainTableRowSets(cs, i2, i, ts);
					seekEdge(s, ts[i2], cs[i2][i2]);
					continue;
				}
			} else {
				if (i2 == 0) break;
				i2--;
			}
		}
		return i2;
	}

	/**
	 * Sorted counterpart of advanceRecord. With ck set, once one row has been counted, a later
	 * record is counted only when it starts a new row under the same isGroupEnd and half rules as
	 * scanSortedRecords. Without grouping no further record is counted, so the loop runs until the
	 * navigators are exhausted.
	 */
	protected static final int advanceSortedRecord(final int c, int i2, Table[] ts, int[][] aa, boolean ck, SeekableNavigator[] qs, boolean grouped, int aIndex, DataTable dt, int s, int f, final String cwl) throws SQLException {
		int step = s == 1001 ? -1 : 1;
		int c2 = c < 0 ? -c : c;
		if (c < 0) step = -step;
		
		int c3 = c2;
		
		int gi = aIndex;
		boolean half = i2 > gi ? false : true;
		
		while (c2 > 0) {
			if (qs[i2].skip(step)) {
				if (i2 == aa.length - 1) {
					int r = -1;
					if (ck && c3 > c2) {
						if (grouped) {
							if (dt.isGroupEnd()) {
								if (qs.length > 1) {
									if (half) {
										half = false;
									} else {
										r = 0;
									}
								}
							} else {
								r = 0;
								half = true;
							}
						} else {
							r = 0;
						}
					}
					if (r < 0) c2--;
				} else {
					i2++;
					seekResultEdge(s, qs[i2]);
					continue;
				}
			} else {
				if (i2 == 0) break;
				i2--;
				half = i2 > gi ? false : true;
			}
		}
		return i2;
	}
	
	/**
	 * Steps a table by dir. Without a row set the table skips itself; with one, the set advances
	 * and the table goes to its current record number, and a false from go ends the step just as
	 * an exhausted set does.
	 */
	protected static boolean moveTableCursor(Table table, IntSequence cursors, int dir) throws SQLException {
		if (cursors == null) {
			return table.skip(dir);
		} else {
			if (cursors.skip(dir)) return table.go(cursors.current());
			return false;
		}
	}

	/**
	 * Folds each set, from the last down to the second, into the first earlier set that shares a
	 * member and removes it, so the surviving sets are disjoint. For example, {0},{1,2},{2}
	 * becomes {0},{1,2}.
	 */
	private static void removeDuplicateSets(ObjectList d) {
		for (int i = d.size() - 1; i > 0; i--) {
			int[] gs = ((IntList)d.get(i)).toArray();
			IntList dup = findSharedSet(d, i, gs, 0, gs.length);
			if (dup != null) {
				for (int j = 0; j < gs.length; j++) {
					if (!dup.contains(gs[j])) {
						dup.append(gs[j]);
					}
				}
				d.removeAt(i);
			}
		}
	}

	/**
	 * Runs UPDATE on one table and returns how many records updateRows reported. The SET list is
	 * split into constant values, evaluated once per execution, and row-dependent values,
	 * evaluated for each matching record; SET a = 1, b = a + 1 evaluates the first once and the
	 * second per record. A prepared statement caches the opened table, WHERE analysis and these
	 * lists in slot 3, and its table is then not passed to closeTables.
	 */
	protected static int executeUpdate(final IntObjectMap cmd, final HxttStatement st, final Object[] ags, final int workarea, final int f, final int gid, final String cwl) throws SQLException {
		UpdateParameters up = (UpdateParameters)st.getParameters(3);
		VariableMap t = null;
		try {
			boolean cached = (up != null);
			WhereInfo i;
			int[] gs;
			Object[] vs;
			int[] gs3;
			int[] gs4;
			boolean deleted = false;
			if (!cached) {
				t = new VariableMap(ags);
				TableMetaData tbl = openTable(st, t.lookup, (String[])cmd.lookup(102));
				openCursor(st, t.lookup, t.tables, 0, tbl, 3, workarea, true, true);
				Object o = cmd.lookup(104);
				i = buildWhere(o, t);
				ObjectList po = (ObjectList)cmd.lookup(110);
				gs = new int[po.size()];
				vs = new Object[gs.length];
				IntList gs2 = new IntList(vs.length);
				IntList gs5 = new IntList(vs.length);
				int b = 0;
				for (int i2 = 0; i2 < gs.length; i2++) {
					Object[] a = (Object[])po.get(i2);
					ColumnMetaData cd = t.tables[0].getColumnMetaByName((String)a[0]);
					if (cd == null) {
						// _DeletedFlag is accepted only with the value false. It is left out of
						// the column lists; instead it lets deleted records into the scan and
						// passes true as the deleted argument of updateRows.
						if (!"_DeletedFlag".equals(a[0])) {
							throw new SQLException(new StringBuffer("Can't find column: ").append(a[0]).append(" in table ").append(t.tables[0].getName()).toString(), "Invalid column name", 213249);
						} else {
							if (a[1] instanceof Boolean && ((Boolean)a[1]).booleanValue() == false) {
								deleted = true;
							} else {
								throw new SQLException("_DeletedFlag can only use false as value to unmark records marked for deletion!", "Data exception", 139264);
							}
						}
					} else {
						gs[b] = cd.getFieldNumber();
						vs[b] = a[1];
						int[] ks = expressionIndexes(vs[b], t, true);
						int off = 0;
						if (ks[off] == NEGATE_MARK) {
							off = 1;
						}
						if (ks[off] == CONSTANT_MARK) {
							gs2.append(b);
						} else {
							gs5.append(b);
						}
						b++;
					}
				}
				gs3 = gs2.toArray();
				gs4 = gs5.toArray();
				// When _DeletedFlag was left out, the arrays are trimmed to the b real columns;
				// the indexes in gs2 and gs5 already count only those.
				if (b != gs.length) {
					int[] nd = new int[b];
					System.arraycopy(gs, 0, nd, 0, b);
					gs = nd;
					vs = ObjectList.copyPrefix(vs, b);
				}
				if (st instanceof PreparedStatement) {
					up = new UpdateParameters();
					up.variables = t;
					up.where = i;
					up.columnIndexes = gs;
					up.values = vs;
					up.sortOrder = gs3;
					up.positions = gs4;
					up.closed = deleted;
					st.setParameters(up, 3);
				}
			} else {
				t = up.variables;
				i = up.where;
				gs = up.columnIndexes;
				vs = up.values;
				gs3 = up.sortOrder;
				gs4 = up.positions;
				deleted = up.closed;
			}

			int c = 0;
			if (i.matchesRow(gid, cwl)) {
				IntSequence[][] cs = new IntSequence[t.tables.length][t.tables.length];
				int i2 = 0;
				int ti = 0;
				chainTableRowSets(cs, i2, i, t.tables);

				IntSequence rss = cs[ti][i2];
				
				Object[] ss = new Object[vs.length];
				for (int i3 = 0; i3 < gs3.length; i3++) {
					int ti2 = gs3[i3];
					ss[ti2] = ValueOperations.getValueAt(vs[ti2], gid, cwl);
				}
				Table t2 = t.tables[ti];
				seekEdge(1000, t2, rss);
				while (moveTableCursor(t2, rss, 1)) {
					// Without _DeletedFlag, deleted records are skipped.
					if (deleted || !t2.deleted()) {
						if (i.matchesGroup(ti, gid, cwl)) {
							for (int i3 = 0; i3 < gs4.length; i3++) {
								int ti2 = gs4[i3];
								ss[ti2] = ValueOperations.getValueAt(vs[ti2], gid, cwl);
							}
							if (t2.updateRows(gs, ss, deleted, t2.RECNO(), gid)) c++;
						}
					}
				}
			}
			
			return c;
		} finally {
			if (up == null) closeTables(t.tables, f);
		}
	}
	
}

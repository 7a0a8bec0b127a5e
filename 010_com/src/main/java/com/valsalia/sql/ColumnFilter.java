/*
 * Filters a row set by checking that every value selected by `indexes` matches, using the
 * context's `maxPages` and `identifierQuote` as the model and pattern passed to
 * `Operators.matches`. When `remap` is set, a passing call rebuilds the per-table slot lists in
 * `savedIndexes[0]` and `savedAux[0]` for the tables in the current row set. `apply` must run
 * before `matches`, since `matches` reads the lists that `apply` fills. The `values` array is
 * shared state: `apply` overwrites some of its entries in place.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.Operators;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

class ColumnFilter
{

  protected boolean refresh;
  protected boolean skipChecks = false;
  protected Object[] values = null;
  protected int[] indexes = null;
  protected int[][][] savedIndexes = null;
  protected int[][][] savedAux = null;
  protected int[][] remap = null;
  protected int[][][] backup;
  protected ComputedColumn[][] lookups;

  /**
   * A null `indices` array means there is no condition, so the result is true. Otherwise the loop
   * stops at the first value that fails.
   */
  private final static boolean matchesAll(Object[] values, int[] indices, int leftModel,
                                          String like) throws SQLException
  {
    if (indices != null) {
      for (int i = 0; i < indices.length; i += 1) {
        if (!Operators.
            matches(values[indices[i]], leftModel, like)) {
          return false;
        }
      }
    }
    return true;
  }

  boolean apply(ResourceHolder rowSet,
                StorageConfig context) throws SQLException {
    // When `skipChecks` is true, `apply` returns false without touching any state.
    if (!skipChecks && matchesAll(values, indexes, context.maxPages, context.identifierQuote)) {
      if (remap != null) { // some field path may be different for each table, so check and assign here
        // The first call saves a backup, and every later call rebuilds both lists from it, so
        // slots appended by the previous call do not pile up. Example: `savedIndexes[0][t]` starts
        // as {1} and a call appends 3; the next call restores {1} before appending again.
        if (backup == null) {
          backup = new int[][][] {
              ArrayUtil.copy(savedIndexes[0]), ArrayUtil.copy(savedAux[0])};
        }
        else {
          savedIndexes[0] = ArrayUtil.copy(backup[0]);
          savedAux[0] = ArrayUtil.copy(backup[1]);
        }

        for (int i = 0; i < remap.length; i++) {
          // Each `remap` row is a pair: [0] is the table's position in `rowSet.cells`, and [1] is
          // the slot in `values` that holds a `ColumnSet`.
          int tblOrder = remap[i][0];
          AbstractTable table = rowSet.cells[tblOrder];
          int orderInfo = remap[i][1];
          ColumnSet info = (ColumnSet) values[orderInfo];
          String newPath = BaseTable.toDisplayString(table, info.operand);
          int resultCode = table.resolveIndex(info.opType, newPath,
                                              new Object[] {
                                              info.operand, context});

          int[][][] clause;
          // A positive code with bit 0x80 clear sends the slot to `savedIndexes` and resolves its
          // value. Any other code sends it to `savedAux`: zero, a negative value, or a code with
          // 0x80 set. Example: 0x05 goes to `savedIndexes`, 0x85 to `savedAux`.
          if (resultCode > 0 && (resultCode & 0x80) == 0) {
            clause = savedIndexes;
            // This replaces the `ColumnSet` in `values` with the value resolved against this
            // table's path.
            values[orderInfo] = ConnectionUtil.resolveColumnValue(table, info.opType, info.
                operand, info.value, newPath, Operators.typeOf(info.operand), 0);
          }
          else {
            clause = savedAux;
          }
          clause[0][tblOrder] = ArrayUtil.appendValue(clause[0][tblOrder], orderInfo);
        }
      }
      return true;
    }

    return false;
  }

  /**
   * The index list checked here is `savedAux[startIndex][endIndex]`, as filled by `apply`.
   */
  protected boolean matches(int startIndex, int endIndex, int value2,
                            String like) throws SQLException {
    return matchesAll(values, savedAux[startIndex][endIndex], value2, like);
  }

}

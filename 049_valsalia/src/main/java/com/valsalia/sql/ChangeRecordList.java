/*
 * Applies a cell change: the cell is queued as a prepared row, its table updates the record, and
 * pending cells for the same result at the old column index are retargeted.
 */
package com.valsalia.sql;

public class ChangeRecordList extends RecordList {
  public ChangeRecordList(final com.valsalia.sql.common.AbstractConnection source) {
    super(source);
  }

  public void applyChange(final int columnIndex, final Cell cell) {
    addPrepared((BinaryRow) cell);
    ((Table) cell.result).updateRecord(columnIndex, cell);
    // redirect pending cells that still point to the old column index
    for (int j = 0; j < pendingCommands.size(); j++) {
      final Cell cmd = (Cell) pendingCommands.get(j);
      if (cmd.columnIndex == columnIndex && cmd.result == cell.result)
        cmd.columnIndex = cell.columnIndex;
    }
  }

}

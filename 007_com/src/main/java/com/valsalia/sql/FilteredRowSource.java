/*
 * Wraps the cached rowset so that reads see an attached SessionContext filter while it is not
 * idle. Row numbers above the filter's session id are dropped, rows in the filter's keyed map
 * override stored values, and the filter's pending rows are written and merged into pending
 * results. refresh and invalidate detach the filter and deregister this cursor from it and from
 * the table.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.Expression;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ReadPosition;
import java.sql.SQLException;

/**
 * A cached rowset which supports row filter.
 */
public class FilteredRowSource
    extends CachedRowSet implements Cursor {
  private SessionContext filter;

  public FilteredRowSource(TransactionManager ds, String cursorName,
                           Expression condition, int fetchSize,
                           ConnectOptions connectOptions) {
    super(ds, cursorName, condition, fetchSize, connectOptions);
  }

  public void setTable(AbstractTable table) {
    super.setTable(table);
    table.removeCursor(this);
  }

  public void setFilter(SessionContext filter) {
    this.filter = filter;
  }

  protected long countRows(boolean b) throws SQLException {
    if (filter == null) {
      return super.countRows(b);
    }
    // With a filter, its session id is the count. Row numbers above it are left out in applyPending
    // and fillNewRows.
    return filter.getSessionId();
  }

  protected boolean hasNoChanges() {
    // Reports no changes only when the parent has none and the filter is absent or idle, so a busy
    // filter always takes the change path.
    return super.hasNoChanges() && (filter == null || filter.isIdle());
  }

  protected AbstractColumn applyPending(AbstractColumn c1, ResultStore rs, FilterCondition condition,
                          String intoCol)
      throws SQLException {
    // Keeps each row number from c1 unless it exceeds the session id or has a keyed entry. Each
    // pending row with a non-null value is then written to disk and added if checkAccess passes.
    // Example: c1 = 3, 7, 12, session id 10, keyed holds 7 gives [3], and a passing pending row 7
    // gives [3, 7].
    if (filter != null && !filter.isIdle()) {
      boolean ok=true;
      LongList rows = new LongList(c1.getLength());
      ReadPosition poi = new ReadPosition();
      c1.rewind(poi);
      while (c1.hasMore(poi)) {
        long rowNo = c1.readLong(poi);
        if(rowNo>filter.getSessionId()){
          ok=false;
          continue;
        }
        RowRef r=(RowRef)filter.keyed.lookup(com.dorlafen.global.ValueUtil.toKey(rowNo));
        if(r!=null){
          ok=false;
          continue;
        }
        rows.add(rowNo);
      }
      for (int i = 0; i < filter.pending.size(); i++) {
        RowRef row = (RowRef) filter.pending.get(i);
        if (getTable().isNull(row.value)) {
          continue;
        }
        getTable().updateRecordOnDisk(row.rowId, row.value);
        if (AbstractTable.checkAccess(condition, getSettings(), intoCol)) {
          ok=false;
          rows.add(row.rowId);
        }
      }
      // c1 is replaced only when a row was dropped or added; otherwise the original column goes to
      // the parent and the collected list is discarded.
      if(!ok){
      c1=new RecordSet(c1.name,rows,c1.type);
      }
    }
    return super.applyPending(c1, rs, condition, intoCol);
  }

  protected void fillNewRows(ResultStore rs) throws SQLException {
    if (filter != null && !filter.isIdle()) {
      boolean[] skip=null;
      // Swaps in keyed values and marks slots whose key exceeds the session id; skip is allocated
      // only when the first such slot appears.
      for (int i = 0; i < rs.getMode(); i++) {
        RowRef row = (RowRef) filter.keyed.lookup(rs.getSlot(i));
        if (row != null) {
          rs.setSlot(i, row.value);
        }
        // eliminate the rows after filter's session id
        if (rs.getKeyAt(i) > filter.getSessionId()) {
          if (skip == null) {
            skip = new boolean[rs.getMode()];
          }
          skip[i] = true;
        }
      }
      if (skip != null) {
        // Moves kept slots forward in order and shrinks the count. Example: keys 5, 11, 8, 12 with
        // session id 10 keep slots 0 and 2, slot 2 moves to 1, and the mode becomes 2.
        int toRow = 0;
        for (int i = 0; i < rs.getMode(); i++) {
          if (skip[i]) {
            continue;
          }
          if (toRow != i) {
            rs.setSlot(toRow, rs.getItem(i));
          }
          ++toRow;
        }
        rs.setMode(toRow);
      }
    }
    super.fillNewRows(rs);
  }

  public Object getRowValue(long rowIndex, Object buffer) throws SQLException {
    if (filter != null && !filter.isIdle()) {
      RowRef row = (RowRef) filter.keyed.lookup(com.dorlafen.global.ValueUtil.toKey(rowIndex));
      if (row != null) {
        // The filter's value for this row is resolved into the buffer before the parent read
        // receives it.
        buffer = resolveValue(buffer, row.value);
      }
    }
    return super.getRowValue(rowIndex, buffer);
  }

  public void refresh() {
    super.refresh();
    if (filter != null) {
      filter.removeWaiter(this);
      filter=null;
      try {
        getTable().removeCursor(this);
      }
      catch (SQLException ex) {
      }
    }
  }

  public void invalidate() {
    super.invalidate();
    if (filter != null) {
      filter.removeWaiter(this);
      filter=null;
      try {
        getTable().removeCursor(this);
      }
      catch (SQLException ex) {
      }
    }
  }
}

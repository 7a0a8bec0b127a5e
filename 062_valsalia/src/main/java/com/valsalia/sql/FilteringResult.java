/*
 * Presents a paged table result whose rows are reshaped by an attached ScanSession. The session is
 * used only while isReadyEmpty reports false. During that time, row ids above the session's
 * maximum are dropped, ids it holds in readyById are swapped for its stored keys, and its pending
 * keys that pass the table's filter and the column check are added. setCursor passes this result
 * to the FilterableTable's refreshFilter. refreshData and reloadData submit the current session
 * back, clear it and call refreshFilter again. With no session, every method defers to
 * PagedTableResultSet.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.aggregate.Converter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntArrayList;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

/**
 * A result table whose rows are adjusted by an attached scan session
 */
public class FilteringResult extends PagedTableResultSet {
  private ScanSession filter;

  public FilteringResult(TableHandle connectionHandle, String logName, ObjectName originalName, int originalPosition, ConnectionInfo connectionInfo) {
    super(connectionHandle, logName, originalName, originalPosition, connectionInfo);
  }

  /**
   * The cursor must be a FilterableTable, since the cast is unchecked. It is stored by the
   * superclass before refreshFilter receives this result.
   */
  public void setCursor(AbstractTable2 filterable) {
    super.setCursor(filterable);
    ((FilterableTable)filterable).refreshFilter(this);
  }
  
  protected void setFilter(ScanSession filter) {
    this.filter = filter;
  }
  
  /**
   * With a session, the length is the session's maximum row id rather than the superclass's count,
   * and fast is ignored.
   */
  public int getLength(boolean fast) throws SQLException {
    if (filter == null) {
      return super.getLength(fast);
    } else {
      return filter.getMaxRowId();
    }
  }
  
  /**
   * Ready only once the superclass is ready and the session is either absent or reports
   * isReadyEmpty as true.
   */
  protected boolean isReady() {
    return super.isReady() && (filter==null || filter.isReadyEmpty());
  }

  /**
   * Rebuilds the list of row ids before the superclass fetches them. Ids above the session
   * maximum, and ids with an entry in readyById, are left out. Then each pending key that the
   * table does not filter, and for which Converter.isTrue holds after loadKey, has its kind
   * appended. Example: ids 1, 2 and 5 with maximum 4 and an entry for 2 give [1] plus any passing
   * keys.
   */
  protected ColumnValue fetchRows(ColumnValue value, FetchState metaInfo, ColumnDef columnDef, int startRow, String characterSet) throws SQLException {
    if (filter != null && !filter.isReadyEmpty()) {
      IntArrayList tmpVector = new IntArrayList(value.getSize());
      
      // Stays true while the list matches the input, so the original value object is passed on
      // untouched.
      boolean equality = true;
      
      // Rewinds so the scan covers every id from the first one.
      value.rewind();
      while (value.hasNext()) {
        int rowId = value.getDataLength();
        if (rowId > filter.getMaxRowId()) {
          equality = false;
          continue;
        }
        if (filter.readyById.get(rowId) != null) {
          equality = false;
          continue;
        }
        tmpVector.add(rowId);
      }
      
      for (int i=0;i<filter.ready.size();i++) {
        IndexKey currentKey = (IndexKey)filter.ready.get(i);
        if (!getFilterable().isFiltered(currentKey.keys)) {
          loadKey(metaInfo, currentKey);
          if (Converter.isTrue(columnDef, 32, characterSet)) {
            equality = false;
            tmpVector.add(currentKey.kind);
          }
        }
      }

      // A new KeyedArray is built only when an id was dropped or a key was added.
      if (!equality) {
        value = new KeyedArray(value.name, tmpVector, value.type);
      }
    }
    return super.fetchRows(value, metaInfo, columnDef, startRow, characterSet);
  }

  /**
   * Overwrites each fetched row that the session holds with that entry's keys. It then compacts
   * away rows whose id exceeds the session maximum before the superclass removes its own hidden
   * rows.
   */
  protected void removeHidden(FetchState metaInfo) throws SQLException {
    if (filter != null && !filter.isReadyEmpty()) {
      // Allocated lazily, only once a row to drop is seen, so the common case makes no array.
      boolean[] toBeRemoved = null;
      for (int i=0;i<metaInfo.count;i++) {
        IndexKey tKey = (IndexKey)filter.readyById.get(metaInfo.rowIds[i]);
        if(tKey!=null) {
          metaInfo.setRow(i, tKey.keys);
        }
        if (metaInfo.rowIds[i] > filter.getMaxRowId()) {
          if (toBeRemoved == null) {
            toBeRemoved = new boolean[metaInfo.count];
          }
          toBeRemoved[i] = true;
        }
      }
      if (toBeRemoved != null) {
        // Kept rows slide down in order. Example: count 4 with row 1 marked moves rows 2 and 3 to
        // slots 1 and 2, and the count becomes 3.
        int newCount = 0;
        for (int i=0;i<metaInfo.count;i++) {
          if (!toBeRemoved[i]) {
            if (newCount != i) {
              metaInfo.setRow(newCount, metaInfo.rows[i]);
            }
            newCount ++;
          }
        }
        metaInfo.count = newCount;
      }
    }
    super.removeHidden(metaInfo);
  }

  /**
   * For a row the session holds, ArrayUtil.copyOf of the entry's keys replaces the caller's keys
   * before the superclass builds the values.
   */
  public Object[] getRowValues(int rowId, Object[] keys) throws SQLException {
    if (filter != null && !filter.isReadyEmpty()) {
      IndexKey currentKey = (IndexKey)filter.readyById.get(rowId);
      if (currentKey != null) {
        keys = ArrayUtil.copyOf(currentKey.keys);
      }
    }
    return super.getRowValues(rowId, keys);
  }
  
  /**
   * The old session is submitted with this result and dropped before refreshFilter is asked for a
   * new one. An SQLException there is swallowed and leaves filter null.
   */
  public void refreshData() {
    super.refreshData();
    if (filter != null) {
      filter.submit(this);
      filter = null;
      try {
        getFilterable().refreshFilter(this);
      } catch (SQLException e) {}
    }
  }
  
  /**
   * Follows the same submit, clear and refresh sequence as refreshData, after the superclass
   * reload.
   */
  public void reloadData() {
    super.reloadData();
    if (filter != null) {
      filter.submit(this);
      filter = null;
      try {
        getFilterable().refreshFilter(this);
      } catch (SQLException e) {}
    }
  }

  /** The table, which filters the rows this result set sees. */
  protected FilterableTable getFilterable() throws SQLException {
    return (FilterableTable) getCursor();
  }
}

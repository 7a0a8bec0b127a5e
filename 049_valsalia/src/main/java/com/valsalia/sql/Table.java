/*
 * Overlays pending row changes on a scrollable table result. Records with negative ids, as handed
 * out by nextTempId, are appended rows; records with non-negative ids replace base rows, and in
 * cache mode 1 appended records that leave appendedRows are also copied to savedRows so navigation
 * can still reach them. Row-set queries (openCursor, applyCache) re-evaluate clauses against
 * updated and appended records. The navigation methods (moveRelative, moveTo) treat ids 1 to the
 * base count as base rows with appended records after them, 0 as before-first and the unissued
 * tempIdCounter as after-last. Id lookups go through findRecordIndex and the one shared lookup
 * key.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Predicate;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

public class Table extends ScrollableResult
{
  /**
   * appendedRows holds records with negative ids and updatedRows those with non-negative ids (see
   * putRecord); savedRows is only ever added to, and only in cache mode 1.
   */
  private ObjectList appendedRows, updatedRows, savedRows;
  // Shared lookup key; its type is set under its lock before each search
  private TypedKey displayColCachePath;
  /**
   * Next temp id to hand out; it starts at -1 and only decreases, so its current value has not yet
   * been issued by nextTempId and setEndState uses it as the after-last marker.
   */
  private int tempIdCounter = -1;

  Table(RecordList master, String columnName,
        ColumnMeta columnCount, int columnType, FileOptions sqlTypes)
  {
    super(master, columnName, columnCount, columnType, sqlTypes);
    appendedRows = new ObjectList();
    updatedRows = new ObjectList();
    savedRows = new ObjectList();
    displayColCachePath = new TypedKey(0, ProtocolConstants.EMPTY_BYTES,
                                       ProtocolConstants.EMPTY_BYTES);
  }

  /**
   * Routes by the sign of the key's type: negative goes to appendedRows, otherwise to updatedRows.
   * If indexOf finds an existing entry, only its valueBytes are replaced, so the stored object is
   * kept and no duplicate is added.
   */
  public void putRecord(TypedKey displayColCachePath)
  {
    if (displayColCachePath.type < 0)
    {
      int columnCount = appendedRows.indexOf(displayColCachePath);
      if (columnCount >= 0)
        ( (TypedKey) appendedRows.get(columnCount)).valueBytes =
            displayColCachePath.valueBytes;
      else
        appendedRows.add(displayColCachePath);
    }
    else
    {
      int columnCount = updatedRows.indexOf(displayColCachePath);
      if (columnCount >= 0)
        ( (TypedKey) updatedRows.get(columnCount)).valueBytes =
            displayColCachePath.valueBytes;
      else
        updatedRows.add(displayColCachePath);
    }
  }

  /**
   * For a negative columnIndex the appended record with that id is removed; otherwise the updated
   * record with that id takes rowKey as its new bytes, and nothing changes if there is none.
   */
  public void applyUpdate(Cell fieldDefs)
  {
    if (fieldDefs.columnIndex < 0)
    {
      int columnCount = findRecordIndex(appendedRows, displayColCachePath,
                                        fieldDefs.columnIndex);
      appendedRows.remove(columnCount);
    }
    else
    {
      int columnCount = findRecordIndex(updatedRows, displayColCachePath,
                                        fieldDefs.columnIndex);
      if (columnCount >= 0)
        ( (TypedKey) updatedRows.get(columnCount)).valueBytes =
            fieldDefs.rowKey;
    }
  }

  /**
   * Returns the index indexOf gives for the shared key once its type is set to headedBlockSize,
   * negative when absent; the lock spans both steps so concurrent searches cannot overwrite the
   * type mid-search.
   */
  protected static int findRecordIndex(ObjectList set,
                                       TypedKey sqlTypes, int headedBlockSize)
  {
    synchronized (sqlTypes)
    {
      sqlTypes.type = headedBlockSize;
      return set.indexOf(sqlTypes);
    }
  }

  /**
   * Same lookup as findRecordIndex, returning the entry itself or null.
   */
  protected static TypedKey fetchRecord(ObjectList set,
                                        TypedKey sqlTypes, int headedBlockSize)
  {
    int columnCount = findRecordIndex(set, sqlTypes, headedBlockSize);
    return columnCount >= 0 ? (TypedKey) set.get(columnCount) : null;
  }

  /**
   * Copies data.length bytes of the cached record for row i into data. A non-negative id with no
   * updated record returns with data untouched; a negative id missing from appendedRows is sought
   * in savedRows and, failing that, raises an SQLException with code 393216.
   */
  public void getRecordData(int i, byte[] data) throws SQLException
  {
    Object row = fetchRecord(i < 0 ? appendedRows : updatedRows,
                             displayColCachePath, i);
    if (row == null)
    {
      if (i >= 0)
        return;
      row = fetchRecord(savedRows, displayColCachePath, i);
      if (row == null)
        throw SQLState.SQLException(
            "Failed to go Record " + i + " of table " +
            getName() + "! For more information, please use " +
            "SQLException.getNextException().", 393216);
    }
    System.arraycopy( ( (TypedKey) row).valueBytes, 0, data, 0, data.length);
  }

  /**
   * Base rows plus one per appended record, e.g. 10 base and 2 appended give 12; updated records
   * replace rows and add none.
   */
  public int countRows(boolean reload) throws SQLException
  {
    return countBaseRows(reload) + appendedRows.size();
  }

  /**
   * Moves the appended record with id row into updatedRows under the new id fieldDefs.columnIndex.
   * In cache mode 1 a copy taken before the id change, still holding the old negative id, goes to
   * savedRows first, since moveTo and moveRelative search savedRows when an id is missing from
   * appendedRows. Does nothing if no appended record has that id.
   */
  protected void updateRecord(int row, Cell fieldDefs)
  {
    TypedKey record;
    int columnCount = findRecordIndex(appendedRows, displayColCachePath, row);
    if (columnCount >= 0)
    {
      record = (TypedKey) appendedRows.remove(columnCount);
      if (settings.cacheMode == 1)
      {
        savedRows.add(new TypedKey(record.type, record.keyBytes, record.valueBytes));
      }

      record.type = fieldDefs.columnIndex;
      updatedRows.add(record);
    }
  }

  /**
   * Drops all pending appended and updated records; in cache mode 1 the appended ones are first
   * kept in savedRows so their ids stay reachable by navigation.
   */
  public void clearChanges()
  {
    if (settings.cacheMode == 1)
    {
      savedRows.addAll(appendedRows);
    }
    appendedRows.clear();
    updatedRows.clear();
  }

  /**
   * Same steps as clearChanges.
   */
  public void discardChanges()
  {
    if (settings.cacheMode == 1)
    {
      savedRows.addAll(appendedRows);
    }
    appendedRows.clear();
    updatedRows.clear();
  }

  /**
   * Returns the id of a cached record whose encoded key equals matchBytes, or 0 when none does. A
   * positive i is tried first as a hint: if updatedRows holds it and it passes every check, i is
   * returned; if it fails, updated records and then appended records are scanned and the first
   * match wins. A positive i with no updated record, or a negative i, is returned unchanged
   * without any search.
   */
  public int findMatchingRecord(int i, byte[] matchBytes,
                                TableCursor rowData, IndexFile delColumnDefs,
                                int arrayParamValues, String errcode) throws
      SQLException
  {
    Object rowCount = null;
    if (i > 0)
    {
      final TypedKey column = fetchRecord(updatedRows,
                                          displayColCachePath, i);
      if (column != null)
      {
        // Records for which applyBytes returns true are treated as not matching, here and in both
        // scans.
        if (getStatement().applyBytes(column.valueBytes, 0))
        {
          i = 0;
        }
        else
        {
          // rowData stays locked from setRow through the filter and key evaluation so another
          // thread cannot load a different row in between.
          synchronized (rowData)
          {
            rowData.setRow(column.type, column.valueBytes, 0);
            if (delColumnDefs.indexFilter != null &&
                !Evaluator.toBoolean(delColumnDefs.indexFilter,
                                     arrayParamValues, errcode))
            {
              i = 0;
            }
            else
            {
              rowCount = Evaluator.convertValue(delColumnDefs.keyData,
                  arrayParamValues, errcode);
            }
          }
          // i still positive means the filter passed; the key value is encoded outside the lock
          // and compared byte by byte.
          if (i > 0 &&
              !ArrayUtil.bytesEqual(delColumnDefs.encodeValue(rowCount, errcode),
                                    matchBytes))
          {
            i = 0;
          }
        }
      }
    }

    if (i == 0) // Don't find
    {
      for (int j = 0; j < updatedRows.size(); j++)
      {
        TypedKey entry = (TypedKey) updatedRows.get(j);
        if (getStatement().applyBytes(entry.valueBytes, 0))
          continue;

        synchronized (rowData)
        {
          rowData.setRow(entry.type, entry.valueBytes, 0);
          if (delColumnDefs.indexFilter != null &&
              !Evaluator.toBoolean(delColumnDefs.indexFilter,
                                   arrayParamValues, errcode))
            continue;
          rowCount = Evaluator.convertValue(delColumnDefs.keyData,
                                            arrayParamValues, errcode);
        }
        if (ArrayUtil.bytesEqual(delColumnDefs.encodeValue(rowCount, errcode),
                                 matchBytes))
        {
          i = entry.type;
          break;
        }
      }
      // Appended records are scanned only when no updated record matched.
      if (i == 0) // Don't find
        for (int j = 0; j < appendedRows.size(); j++)
        {
          TypedKey entry = (TypedKey) appendedRows.get(j);
          if (getStatement().applyBytes(entry.valueBytes, 0))
            continue;

          synchronized (rowData)
          {
            rowData.setRow(entry.type, entry.valueBytes, 0);
            if (delColumnDefs.indexFilter != null &&
                !Evaluator.toBoolean(delColumnDefs.indexFilter,
                                     arrayParamValues, errcode))
              continue;
            rowCount = Evaluator.convertValue(delColumnDefs.keyData,
                                              arrayParamValues, errcode);
          }
          if (ArrayUtil.bytesEqual(delColumnDefs.encodeValue( 
              rowCount, errcode), matchBytes))
          {
            i = entry.type;
            break;
          }
        }
    }
    return i;
  }

  /**
   * Loads one record into a single-row view: its id into rowIds[0] and the first capacity bytes of
   * its values into data, so valueBytes must be at least capacity long, then calls clearRange(0,
   * 1).
   */
  protected static void copyRecordTo(TypedKey record, RowDescriptor saver)
  {
    saver.rowIds[0] = record.type;
    System.arraycopy(record.valueBytes, 0, saver.data, 0,
                     saver.capacity);
    saver.clearRange(0, 1);
  }

  /**
   * Base row count from the superclass, without the appended rows that countRows adds.
   */
  protected int countBaseRows(boolean reload) throws SQLException
  {
    return super.countRows(reload);
  }

  protected boolean isCacheEmpty()
  {
    return updatedRows.size() == 0 && appendedRows.size() == 0;
  }

  /**
   * With no pending changes the superclass cursor is used as is. Otherwise columnWidths holds
   * indexes into params: the first clause gives the starting row set and each later clause narrows
   * it through mergeRowSet, stopping once the set is empty; the cursor is then opened with the
   * first clause's type.
   */
  protected RecordCursor openCursor(DataGrid rowView,
                                 Object[] params, int[] columnWidths,
                                 int flags) throws SQLException
  {
    if (isCacheEmpty())
      return super.openCursor(rowView, params, columnWidths, flags);
    QueryClause by1 = (QueryClause) params[columnWidths[0]];
    Column o2 = openCursor(rowView, by1, flags, true);

    // The first clause's prefix is passed as the master count to every merge.
    int cartesianSize = by1.prefix;
    for (int i = 1; i < columnWidths.length; i++)
    {
      if (o2.getRowCount() == 0)
        break;
      o2 = mergeRowSet(cartesianSize, (ByteBlock) rowView, o2,
                       (QueryClause) params[columnWidths[i]], flags);
    }
    return o2.openCursor(by1.type);
  }

  private final Column mergeRowSet(int masterCount,
                                   ByteBlock rowView, Column o1,
                                   QueryClause by2,
                                   int operator) throws SQLException
  {
    String schemaName = null;
    Column result;
    // Small row sets are filtered row by row instead of joined
    if (o1.getRowCount() <= 8)
    {
      BatchResult rowIds = filterRows(rowView, o1, by2, operator);
      result = new BitIndex(schemaName, rowIds, o1.sqlType);
    }
    else
    {
      // The join side is opened through this class's openCursor, so by2's row set also has pending
      // changes applied before joinSetResults combines the two sets.
      result = StatementSupport.joinSetResults(schemaName,
          masterCount, o1, openCursor(rowView, by2, operator, true));
    }
    return result;
  }

  /**
   * Keeps, in rowset order, each id for which moveTo can load that single row into o1, checkFilter
   * returns false and by2 evaluates true.
   */
  private BatchResult filterRows(ByteBlock o1,
                                 Column rowset,
                                 Predicate by2,
                                 int operator) throws
      SQLException
  {
    BatchResult result = new BatchResult(rowset.getRowCount());
    rowset.reset();
    while (rowset.advance())
    {
      if (moveTo(rowset.computeValueSize(), o1, 1) &&
          !getStatement().checkFilter(o1, 0) &&
          Evaluator.toBoolean(by2, operator, resultContext))
        result.add(rowset.computeValueSize());
    }
    return result;
  }

  /**
   * Every clause's base row set passes through applyCache, with resultContext as its string
   * argument, so pending records are re-evaluated.
   */
  protected Column openCursor(DataGrid rowView,
                              QueryClause by,
                              int operator, boolean cache) throws
      SQLException
  {
    return applyCache(super.openCursor(rowView, by, operator, cache),
                      (RowDescriptor) rowView, by, resultContext);
  }

  /**
   * Rebuilds the row set to reflect pending records. Base ids with an updated record stay only if
   * that record still satisfies by; updated records not yet listed are added when they now satisfy
   * by; appended records that satisfy by are added with their negative ids. E.g. base {1,2,3},
   * with updated 2 no longer matching, updated 5 now matching and appended -1 matching, gives
   * {1,3,5,-1}. Records for which applyBytes is true are left out throughout.
   */
  protected Column applyCache(Column rowset,
                              RowDescriptor saver,
                              QueryClause by, String errcode) throws
      SQLException
  {
    if (updatedRows.size() != 0 || appendedRows.size() != 0)
    {
      // The saver becomes a one-row view at position 0 so copyRecordTo can load each record for
      // evaluation.
      saver.position = 0;
      saver.count = 1;
      BatchResult result = new BatchResult(rowset.getRowCount());
      if (updatedRows.size() > 0)
      {
        // test stays true only while no base id has been dropped and no updated id added; then,
        // with no appended rows, the original row set is returned untouched.
        boolean test = true;
        rowset.reset();
        while (rowset.advance())
        {
          int row = rowset.computeValueSize();
          TypedKey record = fetchRecord(updatedRows, displayColCachePath, row);
          if (record != null)
          {
            if (getStatement().applyBytes(record.valueBytes, 0))
            {
              test = false;
              continue;
            }
            copyRecordTo(record, saver);
            if (!Evaluator.toBoolean(by, 0, errcode))
            {
              test = false;
              continue;
            }
          }
          result.add(row);
        }

        for (int i = 0; i < updatedRows.size(); i++)
        {
          TypedKey record = (TypedKey) updatedRows.get(i);

          // Ids already kept from the base set are skipped so none is listed twice.
          if (result.indexOf(record.type) >= 0)
            continue;

          if (getStatement().applyBytes(record.valueBytes, 0))
            continue;

          copyRecordTo(record, saver);
          if (!Evaluator.toBoolean(by, 0, errcode))
            continue;
          test = false;
          result.add(record.type);
        }
        if (test && appendedRows.size() == 0)
          return rowset;
      }
      else
      {
        // With only appended changes every base id is kept unchanged.
        rowset.reset();
        while (rowset.advance())
        {
          result.add(rowset.computeValueSize());
        }
      }
      if (appendedRows.size() > 0)
      {
        for (int i = 0; i < appendedRows.size(); i++)
        {
          TypedKey record = (TypedKey) appendedRows.get(i);
          if (getStatement().applyBytes(record.valueBytes, 0))
          {
            continue;
          }
          else
          {
            copyRecordTo(record, saver);
            if (!Evaluator.toBoolean(by, 0, errcode))
              continue;
            result.add(record.type);
          }
        }
      }
      return new BitIndex(rowset.name, result, rowset.sqlType);
    }
    else
    {
      return rowset;
    }
  }

  /**
   * Returns the current counter and then decrements it: -1 first, then -2, and so on.
   */
  public int nextTempId()
  {
    return tempIdCounter--;
  }

  /**
   * Returns the id of the row at the view's current position.
   */
  protected int getRowCount(ByteBlock saver)
      throws SQLException
  {
    return ( (RowDescriptor) saver).rowIds[saver.position];
  }

  /**
   * Marks the view as before-first: id 0 and an empty window.
   */
  protected void resetState(ByteBlock saver)
  {
    ( (RowDescriptor) saver).rowIds[0] = 0;
    saver.position = 0;
    saver.count = 0;
  }

  /**
   * Marks the view as after-last by storing tempIdCounter, which moveRelative recognises as the
   * end.
   */
  protected void setEndState(ByteBlock saver) throws SQLException
  {
    ( (RowDescriptor) saver).rowIds[0] = tempIdCounter;
    saver.position = 0;
    saver.count = 0;
  }

  /**
   * Moves the view by columnCount rows. A target inside the buffered window only changes position;
   * otherwise the target id is worked out from the first or last buffered id and the window is
   * refilled through moveTo with saver.rows rows.
   */
  protected boolean moveRelative(ByteBlock o,
                                 int columnCount) throws SQLException
  {
    final RowDescriptor saver = (RowDescriptor) o;

    // A single forward step from the row whose id is one below the base count refreshes the base
    // row count before moving.
    if (columnCount == 1 &&
        getRowCount(saver) >= 0 &&
        getRowCount(saver) + 1 == countBaseRows(false))
    {
      countBaseRows(true);
    }

    // columnCount becomes the target offset from the window start, e.g. position 2 and step 1 give
    // 3, which lies inside a window of 5 rows.
    columnCount += saver.position;
    if (columnCount >= 0 &&
        columnCount < saver.count)
    {
      saver.position = columnCount;
      int rowNum = saver.rowIds[saver.position];
      return true;
    }

    int rowNum;
    if (columnCount <= 0)
    {
      rowNum = saver.rowIds[0];
      if (rowNum < 0)
      {
        // For a cached record the target is its list index plus the offset; stepping before the
        // first entry falls back to base rows counted back from base count + 1. E.g. base 10,
        // appendedRows [-1,-2,-3], first id -2 at index 1 and offset -3: -3 + 1 = -2 < 0, so
        // rowNum = 11, then 11 - 2 = 9.
        ObjectList set = appendedRows;
        int columnCount2 = findRecordIndex(set,
            displayColCachePath, rowNum);
        if (columnCount2 < 0)
        {
          set = savedRows;
          columnCount2 = findRecordIndex(set, displayColCachePath, rowNum);
        }
        if (columnCount2 >= 0)
        {
          columnCount += columnCount2;
          if (columnCount >= 0)
            rowNum = ( (TypedKey) set.get(columnCount)).type;
          else
            rowNum = countBaseRows(false) + 1;
        }
        else
          rowNum = countBaseRows(false) + 1;
      }
      if (rowNum > 0)
      {
        rowNum = rowNum + columnCount;
        // Stepping before row 1 leaves the view before-first.
        if (rowNum <= 0)
        {
          resetState(saver);
          return false; // Don't move
        }
      }
    }
    else
    {
      int statementRowNum;
      if (saver.count > 0)
      {
        // The offset is rebased onto the last buffered id, e.g. position 0, count 5 and step 6
        // give offset 2 from rowIds[4].
        columnCount -= saver.count - 1;
        statementRowNum = saver.rowIds[saver.count - 1];
      }
      else
      {
        statementRowNum = saver.rowIds[0];
      }

      // A view already after-last stays after-last.
      if (statementRowNum == tempIdCounter)
      {
        setEndState(saver);
        return false;
      }
      else if (statementRowNum >= 0)
      {
        // From a base row, ids beyond the total are after-last and ids beyond the base count map
        // into appendedRows, e.g. base 10 and rowNum 12 pick appendedRows.get(1).
        rowNum = statementRowNum + columnCount;
        if (rowNum > countRows(false))
        {
          setEndState(saver);
          return false;
        }
        if (rowNum > countBaseRows(false))
          rowNum =
              ( (TypedKey) appendedRows.get(rowNum -
                countBaseRows(false) - 1)).type;
      }
      else
      {
        // From a cached record, step along whichever list holds it; running past its end is
        // after-last.
        ObjectList set = appendedRows;
        int columnCount2 = findRecordIndex(set,
            displayColCachePath, statementRowNum);

        if (columnCount2 < 0)
        {
          set = savedRows;
          columnCount2 = findRecordIndex(set, displayColCachePath,
                                         statementRowNum);
        }
        if (columnCount2 < 0)
        {
          setEndState(saver);
          return false;
        }
        columnCount2 = columnCount2 + columnCount;
        if (columnCount2 >= set.size())
        {
          setEndState(saver);
          return false;
        }
        rowNum = ( (TypedKey) set.get(columnCount2)).type;
      }
    }
    return moveTo(rowNum, saver, saver.rows);
  }

  /**
   * Overwrites window slot i with the bytes of the updated record whose id is rowNum + i, if any,
   * at offset i * capacity.
   */
  protected void loadRowData(int rowNum, RowDescriptor saver) throws
      SQLException
  {
    if (updatedRows.size() > 0)
    {
      int rowSize = saver.capacity;
      for (int i = 0; i < saver.count; i++)
      {
        TypedKey record = fetchRecord(updatedRows,
                                      displayColCachePath, rowNum + i);
        if (record != null)
        {
          System.arraycopy(record.valueBytes, 0, saver.data, i *
                           rowSize, rowSize);
        }
      }
    }
  }

  /**
   * Fills the view with up to columnWidth rows starting at id rowNum and returns whether any row
   * was loaded. Id 0 gives before-first; ids above countRows or not above tempIdCounter give
   * after-last.
   */
  protected boolean moveTo(int rowNum, ByteBlock o,
                           int columnWidth) throws SQLException
  {
    if (rowNum == 0)
    {
      resetState(o);
      return false;
    }
    else if (rowNum <= countRows(false) &&
             rowNum > tempIdCounter)
    {
      final RowDescriptor saver = (RowDescriptor) o;
      if (rowNum > 0)
      {
        // Base rows are requested only up to the base count, e.g. base 10, rowNum 8 and width 5
        // ask for 3 rows (8 to 10).
        super.moveTo(rowNum, saver,
                     rowNum + columnWidth >
                     countBaseRows(false) + 1 ?
                     countBaseRows(false) + 1 -
                     rowNum :
                     columnWidth);

        if (saver.count > 0)
          loadRowData(rowNum, saver);
        // Remaining slots are filled from the start of appendedRows, at most all of them, e.g. 3
        // base rows and width 5 add up to 2 appended records.
        if (columnWidth > saver.count)
        {
          int count = columnWidth - saver.count;
          if (count > appendedRows.size())
          {
            count = appendedRows.size();
          }
          for (int i = 0; i < count; i++)
          {
            TypedKey record = (TypedKey) appendedRows.get(i);
            saver.rowIds[saver.count] = record.type;
            saver.writeBytes(saver.count, record.valueBytes);
            saver.count++;
          }
        }
      }
      else
      {
        // A negative id is read from appendedRows or, failing that, savedRows, starting at its
        // index and capped at the entries left in that list.
        saver.position = 0;
        saver.count = 0;
        saver.clearRange(0, columnWidth);
        ObjectList set = appendedRows;
        int columnCount = findRecordIndex(set, displayColCachePath,
                                          rowNum);
        if (columnCount < 0)
        {
          set = savedRows;
          columnCount = findRecordIndex(set,
              displayColCachePath, rowNum);
          if (columnCount < 0)
          {
            setEndState(o);
            return false;
          }
        }
        if (columnWidth > set.size() - columnCount)
          columnWidth = set.size() - columnCount;
        for (int i = 0, max = columnWidth; i < max; i++)
        {
          TypedKey record = (TypedKey) set.get(columnCount + i);
          saver.rowIds[saver.count] = record.type;
          saver.writeBytes(saver.count, record.valueBytes);
          saver.count++;
        }
      }
      return saver.count > 0;
    }
    else
    {
      setEndState(o);
      return false;
    }
  }
}

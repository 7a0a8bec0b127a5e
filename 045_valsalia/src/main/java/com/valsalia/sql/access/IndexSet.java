package com.valsalia.sql.access;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ByteWriter;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import com.valsalia.expr.Operand;
import com.valsalia.c.ColumnExpression;
import com.valsalia.c.SqlUtil;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.sql.ByteRow;
import com.valsalia.sql.CachedRowSetImpl;
import com.valsalia.sql.SearchSpec;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.RecordRef;

import java.sql.SQLException;
import java.sql.Types;

///
/// Holds a group of indexes for a table.
///
class IndexSet {

  /// The indexes being accessed.
  Index[] indexes = null;

  /// Positions of the primary and unique indexes, the primary index first.
  protected int[] uniqueIndexes = null;

  /// The primary index (flag 4), or null when the table has none.
  Index primaryKey = null;

  /// Record writer of this IndexSet.
  private RecordRef rowWriter = null;

  /**
   * Builds the keys and data for the indexes.
   *
   * @param cursor The row cursor to build from
   * @exception SQLException Thrown if an error occurs.
   */
  protected void buildKeys(AccessTableHandle cursor, String encoding) throws SQLException {

    // Every key column expression built below reads its value through this one writer, so
    // checkDuplicateKey locks it while it stages a row to decode.
    rowWriter = new RecordRef(cursor);
    Operand opl = new Operand(cursor.getDatabase()); // Operand listener

    ColumnExpression[] keyValues = null;

    for (int i = 0; i < indexes.length; i++) {

      Index index = indexes[i];

      keyValues = new ColumnExpression[index.columnIndexes.length];
      for (int j = 0; j < keyValues.length; j++) {

        Column column = cursor.getState().columns[index.columnIndexes[j]];

        keyValues[j] = new ColumnExpression(column.getColumnRefName(encoding));

        keyValues[j].setSource(cursor.resolveValue(
          rowWriter, opl, cursor.getColumnType(column), column, cursor.getSession()));
      }

      // A single-column index gets the bare expression rather than a one-element array.
      if (keyValues.length == 1) {
        index.setColumns(keyValues[0]);
      } else {
        index.setColumns(keyValues);
      }

      // Must follow setColumns so that the index prepares against the expressions just set.
      index.prepareColumns();
    }
  }

  /**
   * Creates a set of indexes based on the specified keys.
   *
   * @param indexes The keys which the indexes are based on
   * @param cursor The table the indexes belong to
   * @exception SQLException Thrown if an error occurs.
   */
  protected IndexSet(Index[] indexes, AccessTable cursor, SharedFile ioh) throws SQLException {

    this.indexes = indexes;

    IntList uniqueIndexes = new IntList();
    for (int i = 0; i < indexes.length; i++) {

      Index index = indexes[i];

      // Flag 4 marks the primary index and is placed at the front; flag 2 marks a unique index and
      // is appended. A flag-4 index is never also appended as unique.
      if ((index.getFlags() & 4) != 0) {
        uniqueIndexes.insert(0, i);
        primaryKey = index;
      } else if ((index.getFlags() & 2) != 0) {
        uniqueIndexes.add(i);
      }

      // The key column count is the run of leading columns before the first descending column, or
      // before a VARCHAR or LONGVARCHAR column that is not the last one. For example, (INTEGER,
      // VARCHAR, INTEGER) gives 1, (INTEGER, VARCHAR) gives 2, and a descending first column gives
      // 0.
      int j = 0;

      for (; j < index.columnIndexes.length; j++) {
        if (index.descending[j]) {
          break;
        }
        if (j < index.columnIndexes.length - 1) {
          Column column = cursor.columns[index.columnIndexes[j]];
          int type = column.getType();
          if (type == Types.VARCHAR || type == Types.LONGVARCHAR) {
            break;
          }
        }
      }
      index.setKeyColumnCount(j);
    }

    // uniqueIndexes stays null when there are no primary or unique indexes; hasUniqueKeys and
    // checkUniqueKeys rely on that.
    if (uniqueIndexes.size() > 0) {
      // A unique index that holds all the primary key columns as a contiguous run in the same
      // order needs no separate duplicate check. For example, primary (3,5) inside unique (1,3,5)
      // at colNo 1 is dropped. This only applies when the first entry is the primary index.
      if (uniqueIndexes.size() > 1 && (indexes[uniqueIndexes.get(0)].getFlags() & 4) != 0) {

        Index primaryIndex = indexes[uniqueIndexes.get(0)];

        for (int i = 1; i < uniqueIndexes.size(); i++) {

          Index index = indexes[uniqueIndexes.get(i)];

          int colNo = PrimitiveArrays.indexOf(index.columnIndexes, primaryIndex.columnIndexes[0]);

          // The length test keeps colNo + j inside the unique index's columns during the
          // comparison.
          if (colNo >= 0 && index.columnIndexes.length >= primaryIndex.columnIndexes.length + colNo) {
            int j = 1;

            while (j < primaryIndex.columnIndexes.length && primaryIndex.columnIndexes[j] == index.columnIndexes[colNo + j]) {
              j++;
            }

            if (j == primaryIndex.columnIndexes.length) {
              uniqueIndexes.removeAt(i);
              // Steps back so the entry that now occupies slot i is examined next.
              i--;
            }
          }
        }

      }

      this.uniqueIndexes = uniqueIndexes.toArray();
    }

    for (int i = 0; i < indexes.length; i++) {
      // Every index gets its root page loaded here, with its recursion depth starting at 0.
      indexes[i].rootPage = AccessDatabaseFile.loadIndexPage(indexes[i].rootPageNumber, cursor, cursor, ioh);
      indexes[i].rootPage.recursionDepth = 0;
    }
  }

  /**
   * Writes the value of a column.
   *
   * @param column The column to write
   * @param direction The writer receiving the key bytes
   * @param descending Whether the key part is stored in descending order
   * @param value The value to write
   */
  protected static void writeKeyValue(
    AccessTable cursor, Column column, ByteWriter direction, boolean descending, byte[] value) {
    // Descending parts start with 0x80 and complement each byte, and null is 0xFF. Under unsigned
    // byte order this reverses the value order and puts nulls last. For example, {0x01} becomes
    // 0x80 0xFE.
    if (descending) {
      if (value == null) {
        direction.writeByte((byte) -1);
      } else {

        direction.writeByte((byte) 0x80);

        for (int i = 0; i < value.length; i++) {
          direction.writeByte((byte) ~value[i]);
        }

        // Descending text parts get a trailing zero byte unless fileFlags is zero.
        switch (column.getType()) {
          case Types.CHAR:
          case Types.VARCHAR:
          case Types.LONGVARCHAR:
            if (!AccessPage.isZero(cursor.fileFlags)) {
              direction.writeByte((byte) 0);
            }
        }

      }
    } else {
      // Ascending parts start with 0x7F and keep the bytes as they are, and null is 0x00, so nulls
      // come first. For example, {0x01} becomes 0x7F 0x01.
      if (value == null) {
        direction.writeByte((byte) 0);
      } else {
        direction.writeByte((byte) 0x7F);
        direction.write(value);
      }
    }
  }

  /**
   * Rebuilds one of the indexes.
   *
   * @param indexNo The index to rebuild
   * @exception SQLException Thrown if an error occurs.
   */
  protected void rebuildIndex(int indexNo, AccessTable cursor, SharedFile ioh, String encoding) throws SQLException {

    DataPage page = cursor.getNextDataPage(0, ioh);

    int records = 0;
    // Scans every data page from the start; slots whose row bytes are null are skipped and not
    // counted.
    for (; page != null; page = cursor.getNextDataPage(page.pageNumber, ioh)) {
      for (int i = 0; i < page.recordCount; i++) {
        byte[] row = page.getRowBytes(i, cursor.database, ioh);
        if (row != null) {
          records++;
          long rowId = AccessTable.packRowId(page.pageNumber, i);
          Index index = indexes[indexNo];
          SearchSpec key = AccessIndexPage.loadIndexRow(
            index, row, cursor, ioh, encoding);
          RecordBuffer buffers = new RecordBuffer(index.columnIndexes.length);
          indexes[indexNo].rootPage.insertEntry(new byte[][] {index.encodeEntry(key, rowId)},
            buffers, index, cursor, ioh);
        }
      }
    }

    Index index = indexes[indexNo];
    // The counters are zeroed before the adjustment, so they end up equal to the rows found rather
    // than added to the old totals.
    indexes[indexNo].rowCount = 0;
    index.ownCount = 0;
    adjustCounters(records, indexes[indexNo], cursor, ioh);
  }

  /**
   * Inserts a row into the indexes.
   *
   * @param rowId The rowId to insert
   * @param row The row to insert
   * @exception SQLException Thrown if an error occurs.
   */
  protected void insertRow(long rowId, byte[] row, AccessTable cursor, SharedFile ioh, String encoding) throws SQLException {

    for (int i = 0; i < indexes.length; i++) {
      Index index = indexes[i];
      SearchSpec key = AccessIndexPage.loadIndexRow(index, row, cursor, ioh, encoding);

      RecordBuffer buffers = new RecordBuffer(index.columnIndexes.length);
      index.prepareColumns();
      index.rootPage.insertEntry(new byte[][] {index.encodeEntry(key, rowId)},
        buffers, indexes[i], cursor, ioh);
      // Each index gains exactly one entry per row, so every index counter moves by one.
      adjustCounters(1, index, cursor, ioh);
    }
  }

  /**
   * Deletes a row from the indexes.
   *
   * @param rowId The rowId to delete
   * @param row   The row to delete
   * @exception SQLException Thrown if an error occurs.
   */
  protected void deleteRow(long rowId, byte[] row, AccessTable cursor, SharedFile ioh, String encoding) throws SQLException {

    for (int i = 0; i < indexes.length; i++) {
      Index index = indexes[i];
      SearchSpec key = AccessIndexPage.encodeIndexKey(
        1036, index, row, cursor, ioh, encoding);
      RecordBuffer buffers = new RecordBuffer(index.columnIndexes.length);
      index.prepareColumns();
      // The counter is decremented only when an entry was actually removed, so deleting a row with
      // no entry leaves the count intact.
      if (index.rootPage.deleteEntry(key, rowId, buffers, index, cursor, ioh)) {
        adjustCounters(-1, index, cursor, ioh);
      }
    }
  }

  /**
   * Adjusts the counters for an index.
   *
   * @param adjust The amount to adjust the counters by
   * @param index  The index to adjust the counters for
   * @exception SQLException Thrown if an error occurs.
   */
  private static final void adjustCounters(int adjust, Index index, AccessTable cursor, SharedFile ioh) throws SQLException {

    // Flagged tables move both counters; otherwise only rowCount changes.
    if (cursor.flagged) {
      index.ownCount += adjust;
      index.rowCount += adjust;
    } else {
      index.rowCount += adjust;
    }

    // Both counters are clamped at zero; for example, rowCount 0 with adjust -1 stays 0.
    if (index.ownCount < 0) {
      index.ownCount = 0;
    }
    if (index.rowCount < 0) {
      index.rowCount = 0;
    }

    // Header layout: ownCount in 4 bytes at headerOffset, then rowCount in the next 4. Only those
    // 8 bytes are written back.
    ByteUtil.writeInt(index.ownCount,
      cursor.pageData, index.headerOffset, 4);
    ByteUtil.writeInt(index.rowCount,
      cursor.pageData, index.headerOffset + 4, 4);
    cursor.database.writePageRange(cursor, index.headerOffset, 8, ioh);
  }

  /**
   * Allocates a new page for an index.
   *
   * @param index The index to allocate a page for
   * @exception SQLException Thrown if an error occurs.
   */
  protected static int allocateRow(Index index, AccessTable cursor, SharedFile ioh) throws SQLException {

    int allocated = cursor.database.allocatePage(ioh);
    // The page is marked in this index's usage map, so the map and the allocation stay in step.
    UsageMap.setBit(allocated, true, index.usageMap, cursor.database, ioh);
    return allocated;
  }

  /**
   * Frees a page of an index.
   *
   * @param indexPage The index page to free
   * @param index     The index the page belongs to
   * @exception SQLException Thrown if an error occurs.
   */
  protected static void releaseRow(AccessIndexPage indexPage, Index index, AccessTable cursor, SharedFile ioh) throws SQLException {

    // The usage bit is cleared before the page itself is freed.
    UsageMap.setBit(indexPage.pageNumber, false, index.usageMap, cursor.database, ioh);
    cursor.database.freePage(indexPage, ioh);
  }

  /**
   * Updates a row in the indexes.
   *
   * @param rowId The rowId to update
   * @param from The value of the key before the update
   * @param to The value of the key after the update
   * @exception SQLException Thrown if an error occurs.
   */
  protected void updateRow(long rowId, byte[] from, byte[] to, AccessTable cursor, SharedFile ioh, String encoding) throws SQLException {

    for (int i = 0; i < indexes.length; i++) {

      Index index = indexes[i];

      SearchSpec oldKey = AccessIndexPage.encodeIndexKey(
        1036, index, from, cursor, ioh, encoding);

      SearchSpec newKey = AccessIndexPage.loadIndexRow(index, to, cursor, ioh, encoding);

      boolean same = true;

      int j = 0;
      // Old and new keys are compared part by part over the old key's length. An unchanged key
      // leaves the index untouched, and because the entry count does not change, the counters are
      // not adjusted.
      for (; j < oldKey.values.length; j++) {
        if (!PrimitiveArrays.elementEquals(oldKey.values[j], newKey.values[j])) {
          break;
        }
      }
      same = (j == oldKey.values.length);

      if (!same) {
        RecordBuffer buffers = new RecordBuffer(index.columnIndexes.length);
        index.prepareColumns();
        index.rootPage.deleteEntry(oldKey, rowId, buffers, index, cursor, ioh);
        index.rootPage.insertEntry(new byte[][] {index.encodeEntry(newKey, rowId)},
          buffers, indexes[i], cursor, ioh);
      }
    }
  }

  /**
   * Checks if one of the indexes has the specified name.
   *
   * @param accessName The index name to look for
   * @param encoding Encoding to make the index names
   */
  protected boolean hasIndexOn(String accessName, String encoding) {

    for (int i = 0; i < indexes.length; i++) {
      // Names match case-insensitively, in the given encoding.
      if (indexes[i].nameFor(encoding).equalsIgnoreCase(accessName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if there are primary or unique indexes.
   */
  protected boolean hasUniqueKeys() {
    return uniqueIndexes != null;
  }

  /**
   * Gets the index information for the indexes.
   *
   * @param owner The table name placed in the index rows
   * @param cursor The table the indexes belong to
   * @param unique Whether only primary and unique indexes are listed
   * @param purpose 52 for primary key rows, 51 for index info rows
   * @param encoding Encoding to make string values
   * @exception SQLException Thrown if an error occurs.
   */
  protected ObjectList getIndexInfo(String owner, AccessTable cursor, boolean unique,
    int purpose, String encoding) throws SQLException {

    ObjectList rows = new ObjectList(10);

    for (int i = 0; i < indexes.length; i++) {

      Index index = indexes[i];

      // With unique set, only indexes with flag 2 or flag 4 are listed.
      if (!unique || (index.getFlags() & 2) != 0 || (index.getFlags() & 4) != 0) {
        if (purpose == 52) {
          // Primary key rows come only from the flag-4 index: one row per column name, with row[4]
          // as the 1-based column sequence.
          if ((index.getFlags() & 4) != 0) {
            Object[] row = new Object[6];
            String[] accessNames = cursor.getIndexColumnNames(index, encoding);

            row[5] = index.nameFor(encoding);

            for (int j = 0; j < accessNames.length; j++) {
              row[3] = accessNames[j];
              row[4] = new Short((short) (j + 1));

              rows.add(row);

              if (j < accessNames.length - 1) {
                // A fresh copy is made before the next column, so each listed row is a distinct
                // array; the last one needs no copy.
                row = PrimitiveArrays.copyArray(row);
              }
            }
          }
        } else if (purpose == 51) {
          // Index info rows list every index, the primary one too. row[3] is TRUE for a
          // non-unique index, and row[7], row[8] and row[9] hold each column's 1-based place,
          // name and order in turn.
          Object[] row = new Object[]{null, null, null,
              (index.isUnique() ? Boolean.FALSE : Boolean.TRUE),
              owner, index.nameFor((String) null), new Short((short) 3),
              null, null, null, null,
              null, null};
          String[] indexNames =
            cursor.getIndexColumnNames(index, encoding);
          for (int j = 0; j < indexNames.length; j++) {
            row[7] = new Short((short) (j + 1));
            row[8] = indexNames[j];
            row[9] = index.descending[j] ? "D" : "A";
            rows.add(row);
            if (j < indexNames.length - 1) {
              row = PrimitiveArrays.copyArray(row);
            }
          }
        } else {
          throw SqlException.create(
            "Internal Error in getIndexInfo: " + purpose, 393216);
        }
      }
    }

    return rows;
  }

  /**
   * Checks that no duplicate key exists for the specified row.
   *
   * @param dbc The connection that is doing the updating
   * @param rowId The rowId of the row that is being updated
   * @param from The old key value
   * @param to The new key value
   * @param rsImpl The table being updated
   * @param connector Passed on when converting the key value
   * @param encoding Encoding to convert the value
   * @exception SQLException Thrown if a duplicate key is detected.
   */
  protected void checkUniqueKeys(DbConnection dbc, long rowId, byte[] from, byte[] to,
    AccessTableHandle rsImpl,
    int connector, String encoding) throws SQLException {

    if (uniqueIndexes != null) {
      AccessTable cursor = rsImpl.getState();
      SharedFile ioh = rsImpl.getIoContext();
      // Indexes are checked in uniqueIndexes order, so the primary index comes first and the first
      // conflict throws.
      for (int i = 0; i < uniqueIndexes.length; i++) {
        checkDuplicateKey(dbc, uniqueIndexes[i], rowId, from, to, cursor, ioh, connector, encoding);
      }
    }
  }

  private void checkDuplicateKey(DbConnection dbc, int indexNo, long rowId, byte[] from, byte[] to,
    AccessTable cursor, SharedFile ioh,
    int connector, String encoding) throws SQLException {
    Index index = indexes[indexNo];

    long oldRowId = 0;

    SearchSpec newKey = AccessIndexPage.encodeIndexKey(
      1036, index, to, cursor, ioh, encoding);

    int j = 0;

    // A key whose values are all null is never checked for duplicates.
    while (j < newKey.values.length && newKey.values[j] == null) {
      j++;
    }
    if (j == newKey.values.length) {
      return;
    }

    if (from != null) {
      SearchSpec oldKey = AccessIndexPage.encodeIndexKey(
        1036, index, from, cursor, ioh, encoding);

      j = 0;

      // When an update leaves the key unchanged, no duplicate check is needed.
      for (; j < oldKey.values.length; j++) {
        if (!PrimitiveArrays.elementEquals(
          oldKey.values[j], newKey.values[j])) {
          break;
        }
      }
      if (j == oldKey.values.length) {
        return;
      }
    }

    // Only the first matching row is collected; a rowId of 0 means nothing matched.
    LongList longList = new LongList(1L);
    RecordBuffer buffers = new RecordBuffer(index.columnIndexes.length);
    index.rootPage.searchRows(longList, newKey, buffers, index, cursor, ioh);
    if (longList.size() > 0L) {
      oldRowId = longList.get(0L);
    }

    if (dbc instanceof CachedRowSetImpl) {
      Object decoded;
      // The new row is staged in rowWriter under its lock so that the decode reads this row and
      // not one staged by another caller.
      synchronized (this.rowWriter) {
        this.rowWriter.setRecord(rowId, new ByteRow(to));
        decoded = SqlUtil.evaluate(index.getValueIndex(), connector, encoding);
      }
      byte[] encoded = index.getBytes(decoded, connector, encoding);
      oldRowId = ((CachedRowSetImpl) dbc).seekRow(index, oldRowId, encoded,
        decoded, 7, encoding);
    }

    // A match on the row itself is not a conflict.
    if (oldRowId == 0 || oldRowId == rowId) {
      return;
    }

    String description;
    try {
      description = ": " + ValueParser.toText(newKey.values, encoding);
    } catch (Exception e) {
      description = "";
    }

    throw SqlException.create(
      "Failed to insert a duplicate key for conflict with row " + oldRowId + description,
      143360);
  }

}

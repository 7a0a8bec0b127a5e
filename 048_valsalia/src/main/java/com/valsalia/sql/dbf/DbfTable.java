/*
 * Presents a DbfTableFile as a cursor-driven table. hasIndex moves a 1-based position and reads
 * that row's record into one slot of a byte buffer that holds bufferPages records. readValue
 * decodes columns from that slot and caches each value until the slot is read again. Writes go
 * through writeValues into the buffer or into a fresh record, then to the file through
 * writeRecord, appendRecord or writeDeletedFlag. The static helpers open table files directly to
 * alter, drop, index and describe tables, and gather the memo, DCX, CGP and catalog-listed files
 * that belong with a table so they can be renamed or deleted together. openTable must run before
 * any row access, since it sizes the columns, buffer and caches that every instance method relies
 * on.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.CachedResultSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.FieldDefinition;
import com.valsalia.sql.QueryState;
import com.valsalia.sql.FileInfo;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.ValueOps;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteBuilder;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.Countable;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.ObjectList;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ValueConverter;

import java.io.File;
import java.sql.SQLException;

/**
 * A table view over a DbfTableFile that keeps a record buffer and a per-slot value cache. Static
 * helpers alter, drop and index tables and collect their memo and index files.
 */
class DbfTable extends AbstractTable
{
  /**
   * Derives catalog, schema and alias from the file's base name alone, then delegates to the full
   * constructor.
   */
  protected DbfTable(final DatabaseFile file, final int accessMode, final int openMode, final int flags,
      final String charsetName, final int bufferPages, final boolean register,
      final String[] indexWhitelist, final boolean validateHeaders) throws SQLException
  {
    this(file, new FileInfo(file.getBaseName()), accessMode, openMode, flags, charsetName,
        bufferPages, register, indexWhitelist, validateHeaders);
  }

  protected DbfTable(final DatabaseFile file, final FileInfo fileName, final int accessMode,
      final int openMode, final int flags, final String charsetName, final int bufferPages,
      final boolean register, final String[] indexWhitelist, final boolean validateHeaders)
      throws SQLException
  {
    // The table takes the catalog, schema and alias of the reference it is opened for.
    super(file.getBaseName());
    catalog = fileName.getCatalog();
    schema = fileName.getSchema();
    setAlias(fileName.getAlias());
    setExtension(file.getExtension());
    // accessMode and flags are kept because reindex and pack hand them back to the file around
    // their lock changes.
    this.accessMode = accessMode;
    this.flags = flags;
    // Besides returning the file handle, openTable fills this object's charset, bufferPages,
    // columns, columnIndex, caches and buffer, so nothing here may read rows before it returns.
    this.table = openTable(this, file, charsetName, bufferPages, accessMode, openMode, flags,
        register, indexWhitelist, validateHeaders);
  }

  public boolean isDeleted()
  {
    // The deleted mark is the first byte of the record at currentRow() in the buffer; seekRow
    // writes '*' or a blank into that byte.
    return DbfTableFile.isDeletedFlag(buffer[currentRow()]);
  }

  /** The flag a fetched row keeps beside its position: whether its record is marked deleted. */
  public boolean wasNull() throws SQLException
  {
    // True only while positioned on a real row, from 1 to capacity(), whose record is marked
    // deleted; before the first or past the last row it is false.
    return size() > 0 && size() <= capacity() && isDeleted();
  }

  /** Past the last row. */
  public boolean isAtEnd() throws SQLException
  {
    // position reaches capacity()+1 through compact or through hasIndex being given a row beyond
    // the record count.
    return size() > capacity();
  }

  /** Rows follow the current one. */
  protected boolean hasMore()
  {
    // On an empty table at position 0 this is false, since capacity() is 0.
    return size() < capacity();
  }

  /** Whether key is the name that qualifies this table's columns: its alias or its name. */
  protected boolean isValidName(final String key) throws SQLException
  {
    // Both comparisons ignore case, so "ORDERS" and "orders" qualify the same columns; a null key
    // never matches.
    return key != null && (key.equalsIgnoreCase(getIdentifier()) || key.equalsIgnoreCase(getTableName()));
  }

  /**
   * The rows an index of the table narrows condition to; none is opened for the view, so every
   * row is read and the condition tested on it (null).
   */
  protected Countable filter(final Predicate condition) throws SQLException
  {
    return null;
  }

  /** A copy of the current record, as fetchBlock checks the record against before it writes. */
  protected byte[] snapshot()
  {
    // Each slot holds one record, so the record length is the buffer length divided by
    // bufferPages; e.g. a 400-byte buffer with 4 pages gives 100-byte records.
    final int length = buffer.length / bufferPages;
    final byte[] record = new byte[length];
    // Copies from the current slot's offset, so the result reflects the last record hasIndex read,
    // not necessarily the file.
    System.arraycopy(buffer, currentRow(), record, 0, length);
    return record;
  }

  /** Writes values into the given column slots of the record at offset of record. */
  private void writeValues(final byte[] record, final int offset, final int[] columnIndexes,
      final Object[] values) throws SQLException
  {
    // columnIndexes[i] picks the column slot and values[i] its value, so both arrays must have the
    // same length; each column writes through its source field with the view's charset.
    for (int i = 0; i < columnIndexes.length; i++)
      ((DbfTableFile) table).writeColumnValue(record, offset,
          ((DbfIndexView) columns[columnIndexes[i]]).source, values[i], charset);
  }

  /**
   * Appends a new record with values in the given column slots (the others blank) and moves to
   * it; returns its row number.
   */
  protected int updateRows(final int[] columnIndexes, final Object[] values, final String name)
      throws SQLException
  {
    final int length = buffer.length / bufferPages;
    final byte[] record = new byte[length];
    // Starts from an all-blank record, which leaves the deleted flag blank, then lets every column
    // write its null form, so columns missing from columnIndexes still get their empty encoding.
    java.util.Arrays.fill(record, (byte) ' ');
    for (int i = 0; i < columns.length; i++)
      ((DbfTableFile) table).writeColumnValue(record, 0, ((DbfIndexView) columns[i]).source, null, charset);
    // The given values then overwrite the null forms only in the listed slots.
    writeValues(record, 0, columnIndexes, values);
    // The record is built outside the buffer, so the current slot is untouched until appendRecord
    // returns the new row number.
    final int row = ((DbfTableFile) table).appendRecord(record, 0);
    // Moving to the new row makes it current and reads it back into its slot, so later reads
    // decode the stored bytes.
    hasIndex(row);
    return row;
  }

  /** Appends a record for each row of rows, its values in order in the given column slots. */
  protected int insertRows(final int[] columnIndexes, final CachedResultSet rows, final String name)
      throws SQLException
  {
    int count = 0;
    // One values array is reused for every row; column i+1 of rows, read 1-based, feeds
    // columnIndexes[i].
    final Object[] values = new Object[columnIndexes.length];
    while (rows.next())
    {
      for (int i = 0; i < values.length; i++)
        values[i] = rows.getObject(i + 1);
      updateRows(columnIndexes, values, name);
      count++;
    }
    // Returns how many rows were appended, zero when rows is empty.
    return count;
  }

  /** Writes values into the given column slots of row and reads the row again. */
  protected boolean seekRows(final int[] columnIndexes, final Object[] values,
      final boolean ignoreConnection, final int row, final int mode) throws SQLException
  {
    // Loading row first puts its current bytes into its slot, so the values overwrite that record
    // rather than whatever the slot held before.
    if (!hasIndex(row)) return false;
    writeValues(buffer, currentRow(), columnIndexes, values);
    ((DbfTableFile) table).writeRecord(row, buffer, currentRow());
    // Reading the row again refreshes the slot and clears its cached values, so later readValue
    // calls decode what was written.
    return hasIndex(row);
  }

  /**
   * Writes values into the given column slots of the current row, which must still hold the
   * record of snapshot: a record another writer changed since is not overwritten.
   */
  protected void fetchBlock(final byte[] snapshot, final int[] columnIndexes, final Object[] values,
      final int readMode, final String name) throws SQLException
  {
    // size() is the current position, so the check and update target the row the caller last moved
    // to.
    final int row = size();
    // hasIndex reads the row from the file again before snapshot() copies it, so the comparison
    // sees another writer's change; an out-of-range position also fails here.
    if (!hasIndex(row) || !java.util.Arrays.equals(snapshot(), snapshot))
      throw SQLState.SQLException("Failed to update row " + row + " of " + getTableName()
          + " because it has been changed since it was read.", 393216);
    // seekRows reads the same row once more before writing the values into it.
    seekRows(columnIndexes, values, false, row, readMode);
  }

  public Object readValue(final ColumnInfo column, final int operation) throws SQLException
  {
    // Before the first row no record is loaded, so null is returned without decoding.
    return size() <= 0 ? null : readValue((DbfIndexView) column, operation);
  }

  private Object readValue(final DbfIndexView column, final int operation) throws SQLException
  {
    try
    {
      // Operation 602 on a column of size 12 is decoded on every call and never stored in the
      // cache.
      if (operation == 602 && column.size() == 12)
        return ((DbfTableFile) table).readColumnValue(buffer, currentRow(), column.source, operation, charset);
      // The cache is indexed by column position and buffer slot; hasIndex clears a slot's flags
      // whenever it reads a record into it, so a cached value never outlives its record.
      if (!loaded[column.position][currentSlot])
      {
        values[column.position][currentSlot] = ((DbfTableFile) table).readColumnValue(buffer, currentRow(),
            column.source, operation, charset);
        loaded[column.position][currentSlot] = true;
      }
      return values[column.position][currentSlot];
    }
    catch (final NullPointerException e)
    {
      // After closeRows has cleared table, the call through the null handle throws, and this turns
      // it into an SQLException.
      throw SQLState.SQLException(
          "Maybe you are trying to access a closed table.",
          393216);
    }
  }

  /** Whether the table file is still open; closeRows drops it. */
  protected boolean isOpen()
  {
    return table != null;
  }

  /**
   * Closes the table file once; afterwards a value read fails as on a closed table, as readValue
   * reports it.
   */
  protected void closeRows(final int mode) throws SQLException
  {
    // table is cleared before close, so a second call finds null and closes nothing; isOpen
    // reports false from then on.
    final DbfTableFile file = (DbfTableFile) table;
    table = null;
    if (file != null) file.close();
  }

  public int size()
  {
    // position is the 1-based current row, 0 before the first and capacity()+1 past the last.
    return position;
  }

  /**
   * Moves to row and marks it deleted ('*') or not (a blank) in the table file and in its buffer
   * slot, as CachedResultSet.deleteRow and the INDEXFILES catalog paths call it; false when there
   * is no such row.
   */
  protected boolean seekRow(final int row, final boolean deleted) throws SQLException
  {
    if (!hasIndex(row)) return false;
    // The flag is changed in the buffer first and then only that byte is passed to the file, so
    // the slot and the file agree.
    buffer[currentRow()] = (byte) (deleted ? '*' : ' ');
    ((DbfTableFile) table).writeDeletedFlag(row, buffer[currentRow()]);
    return true;
  }

  /** Before the first row. */
  public void clear()
  {
    // The next hasIndex(size() + 1) then reads row 1, which the scan loops in this class depend
    // on.
    position = 0;
  }

  /** Past the last row. */
  public void compact()
  {
    // With 10 records position becomes 11, making isAtEnd true and hasMore false.
    position = capacity() + 1;
  }

  public int capacity()
  {
    // The count comes from the table file, not from the buffer, whose slots hold at most
    // bufferPages records.
    return ((DbfTableFile) table).getRecordCount();
  }

  /** The row count, read again from the table header when exact. */
  public int getSize(final boolean exact) throws SQLException
  {
    // With exact false this is simply capacity().
    return exact ? ((DbfTableFile) table).refreshRecordCount(true) : capacity();
  }

  /**
   * Moves to row (1-based) and reads its record into its buffer slot, whose cached values are
   * dropped; a row out of range leaves the position before the first or past the last row.
   */
  public boolean hasIndex(final int row) throws SQLException
  {
    final int count = capacity();
    // Row 0 or less parks the position before the first row and a row beyond the count past the
    // last; e.g. with 10 records hasIndex(11) sets position 11 and returns false, which ends the
    // scan loops.
    if (row < 1 || row > count)
    {
      position = row < 1 ? 0 : count + 1;
      return false;
    }
    // Rows map round-robin onto slots: with bufferPages 4, rows 1 and 5 share slot 0 and row 6
    // uses slot 1.
    currentSlot = (row - 1) % bufferPages;
    // Every column's cache flag for this slot is cleared because the slot is about to hold another
    // record.
    for (int i = 0; i < loaded.length; i++)
      loaded[i][currentSlot] = false;
    position = row;
    // The result is what readRecord reports for reading the record into the slot at currentRow().
    return ((DbfTableFile) table).readRecord(row, buffer, currentRow());
  }

  protected int reindex(final String[] indexNames) throws SQLException
  {
    ((DbfTableFile) table).acquireLockRange(this.accessMode, 0);
    final int result = ((DbfTableFile) table).rebuildTable(getTableName(), this.getFilePath(),
        indexNames, buffer, bufferPages, this.flags, charset);
    ((DbfTableFile) table).acquireLockRange(0, this.accessMode);
    return result;
  }

  protected int pack() throws SQLException
  {
    ((DbfTableFile) table).acquireLockRange(this.accessMode, 0);
    ((DbfTableFile) table).setAccessMode(0);
    final int result = ((DbfTableFile) table).rewriteTable(getTableName(), charset);
    ((DbfTableFile) table).acquireLockRange(0, this.accessMode);
    return result;
  }

  protected static int alterTable(final DatabaseFile file, final String[] indexWhitelist,
      final IntObjectMap alterInfo, final short autoIncrement, final int timeoutMs,
      final int openMode, final String defaultCharset) throws SQLException
  {
    // Existence and directory checks come first, so a missing path or a directory fails before any
    // file is opened.
    if (!DatabaseFile.exists(file, timeoutMs))
      throw SQLState.SQLException("Failed to alter table " + file
          + " because it doesn't exist.", 212992);
    if (!DatabaseFile.isFile(file, timeoutMs))
      throw SQLState.SQLException("Failed to alter table " + file
          + " because it is a directory, not a file.", 212992);
    DbfTableFile inf = null;
    ObjectList files = null;
    final int result;
    try
    {
      // Opened with access 1 and initialized; the finally block releases that lock with
      // releaseLock(1, 0) whether alterTable returns or throws.
      inf = DbfTableFile.openTable(timeoutMs, file, 1, openMode);
      inf.initialize(true, openMode);
      // A negative result marks a failed alteration, handled only after the lock has been
      // released.
      result = inf.alterTable(alterInfo, autoIncrement, timeoutMs, openMode,
          defaultCharset);
      // a new table name was given: the table's files have to follow it
      if (alterInfo.get(63) != null && result >= 0)
      {
        // Files are collected while the table is still open, since collectIndexFiles reads the
        // header and index catalogs through inf.
        files = ObjectList.newArrayList(5);
        files.add(file);
        collectIndexFiles(files, inf, indexWhitelist, timeoutMs, openMode);
      }
    }
    finally
    {
      if (inf != null)
      {
        inf.releaseLock(1, 0);
        inf = null;
      }
    }
    // On a negative result dropTable collects the table and its companion files again, deletes
    // them and returns their count.
    if (result < 0) return dropTable(false, file, indexWhitelist, timeoutMs,
        openMode);
    if (files != null)
    {
      final ObjectList add = (ObjectList) alterInfo.get(63);
      // The value under key 63 is a list whose last element is the new short name; e.g. with
      // "SALES", ORDERS.DBF becomes SALES.DBF and ORDERS.CDX becomes SALES.CDX.
      final String shortName = (String) add.get(add.size() - 1);
      int successCount = 0;
      for (int r = 0; r < files.size(); r++)
      {
        final DatabaseFile currentFile = (DatabaseFile) files.get(r);
        // Only files sharing the table's base name, ignoring case, are renamed; an index file
        // listed under another name keeps it.
        if (currentFile.getBaseName().equalsIgnoreCase(
            file.getBaseName()))
        {
          String newName = shortName;
          // A file without an extension takes just the new name.
          if (currentFile.getExtension() != null)
            newName = newName + '.' + currentFile.getExtension();
          currentFile.renameTo(currentFile.deriveName(newName));
          successCount++;
        }
      }
      // Returns the number of renamed files instead of the alter result.
      return successCount;
    }
    return result;
  }

  protected final static int buildIndex(final boolean register,
      final DbfTable dbfTable, final boolean unique, final short primary,
      final String indexFileName, final String[] indexWhitelist,
      final String constraintName, final boolean forceOrder,
      final QueryState[] columns, final int openMode, final int timeoutMs,
      final String defaultTextCharset) throws SQLException
  {
    // Delegates to DBFIndex.createIndex with the view's open file handle and table name, so the
    // view must still be open.
    return DBFIndex.createIndex(register, (DbfTableFile) dbfTable.getHandle(),
        dbfTable.getTableName(), unique, primary, indexFileName,
        indexWhitelist, constraintName, forceOrder, columns, openMode,
        timeoutMs, defaultTextCharset);
  }

  protected final static int buildIndexFile(final boolean register,
      final DbfTable dbfTable, final String type, final ObjectList indexes,
      final String[] indexWhitelist, final int openMode,
      final int timeoutMs) throws SQLException
  {
    // Delegates to DBFIndex.dropIndex, passing the open table file, its name, the index type and
    // the index list.
    return DBFIndex.dropIndex(register, (DbfTableFile) dbfTable.getHandle(),
        dbfTable.getTableName(), type, indexes, indexWhitelist, openMode, timeoutMs);
  }

  protected final static int buildIndexes(final DbfTable dbfTable,
      final ObjectList indexes, final String[] indexWhitelist, final int timeoutMs,
      final int openMode, final int pageSize, final String charsetName) throws SQLException
  {
    // Delegates to DBFIndex.reindex with the open table file and the given page size and charset.
    return DBFIndex.reindex((DbfTableFile) dbfTable.getHandle(), dbfTable.getTableName(), indexes,
        indexWhitelist, timeoutMs, openMode, pageSize, charsetName);
  }

  private final static DbfTableFile openTable(final DbfTable wrapper,
      final DatabaseFile file, final String charsetName, final int bufferPages,
      final int accessMode, final int openMode, final int flags, final boolean register,
      final String[] indexWhitelist, final boolean validateHeaders)
      throws SQLException
  {
    // With a null wrapper the handle is returned as opened, without initialize.
    final DbfTableFile inf = DbfTableFile.openTable(openMode, file,
        accessMode, flags);
    if (wrapper != null)
    {
      // Without register only initialize runs, and the wrapper's columns, buffer and caches stay
      // unset.
      inf.initialize(register, flags);
      if (register)
      {
        inf.setAccessMode(accessMode);
        inf.ensureIndex(indexWhitelist, validateHeaders, flags);
        // A charset recorded in the table file takes precedence over the charsetName argument.
        if (inf.charsetName != null)
          wrapper.charset = inf.charsetName;
        else
          wrapper.charset = charsetName;
        // A positive bufferPages is used as given; zero or less lets the file compute it, as
        // addColumnInfo and getTableInfo request with 0.
        wrapper.bufferPages = bufferPages > 0 ? bufferPages : inf
            .computeBufferPages();
        wrapper.columns = new DbfIndexView[inf
            .getFieldCount()];
        wrapper.columnIndex = new ObjectIntHashtable(
            wrapper.columns.length, true);
        // fields flagged in the header are skipped, so slot and field numbers may differ
        for (int slot = 0, field = 0; slot < wrapper.columns.length; field++)
        {
          // field advances on every pass and slot only for kept columns; e.g. with fields 0 to 3
          // and field 1 flagged, slots 0, 1 and 2 hold fields 0, 2 and 3.
          final DbfIndexView column = inf
              .createColumnView(wrapper, field, wrapper, slot,
                  charsetName);
          if (column.source.headerDirty) continue;
          wrapper.columns[slot] = column;
          // Original and current names both map to the slot so either finds it; the second put is
          // skipped when both are the same String object.
          wrapper.columnIndex.put(column.getOriginalName(), slot);
          if (column.getName() != column.getOriginalName()) wrapper.columnIndex.put(column.getName(),
              slot);
          slot++;
        }
        // Caches and buffer are sized as column count by bufferPages, matching the slot arithmetic
        // in hasIndex.
        wrapper.loaded = new boolean[wrapper.columns.length][wrapper.bufferPages];
        wrapper.values = new Object[wrapper.columns.length][wrapper.bufferPages];
        wrapper.buffer = new byte[inf
            .getRecordLength()
            * wrapper.bufferPages];
        // The exact record count is refreshed before any row is read.
        inf.refreshRecordCount(true);
      }
    }
    return inf;
  }

  protected final static int dropTable(final boolean allowMissing, final DatabaseFile file,
      final String[] indexWhitelist, final int timeoutMs, final int openMode)
      throws SQLException
  {
    // With allowMissing, a missing file means nothing was deleted and 0 is returned instead of an
    // exception.
    if (!DatabaseFile.exists(file, timeoutMs))
    {
      if (allowMissing) return 0;
      throw SQLState.SQLException("Failed to drop table " + file
          + " because it doesn't exist.", 212992);
    }
    if (!DatabaseFile.isFile(file, timeoutMs))
      throw SQLState.SQLException("Failed to drop table " + file
          + " because it is a directory, not a file.", 212992);
    DbfTableFile inf = null;
    final ObjectList files = ObjectList.newArrayList(5);
    try
    {
      // The table is opened only to list its companion files; the lock is released in finally
      // before anything is deleted.
      inf = DbfTableFile.openTable(timeoutMs, file, 1, openMode);
      inf.initialize(true, openMode);
      files.add(file);
      collectIndexFiles(files, inf, indexWhitelist, timeoutMs, openMode);
    }
    finally
    {
      if (inf != null)
      {
        inf.releaseLock(1, 0);
        inf = null;
      }
    }
    // Deletion starts after the lock is released; the count returned is the number of listed
    // files, table included, so at least 1.
    for (int s = 0; s < files.size(); s++)
      DatabaseFile.delete((DatabaseFile) files.get(s));
    return files.size();
  }

  protected final static void fillFieldInfo(final NtxNodeState[] fs,
      final DatabaseFile file, final String tableName, final int timeoutMs,
      final int openMode, final String locale) throws SQLException
  {
    if (!DatabaseFile.isFile(file, timeoutMs)) return;
    // Opened with one buffer page and register true, so columns are built and rows can be read.
    final DbfTable table = new DbfTable(file, 6, timeoutMs,
        openMode, null, 1, true, null, false);
    final DbfIndexView idColumn = (DbfIndexView) table.getColumnByName("OBJECTID");
    final DbfIndexView parentIdColumn = (DbfIndexView) table.getColumnByName("PARENTID");
    final DbfIndexView typeColumn = (DbfIndexView) table.getColumnByName("OBJECTTYPE");
    final DbfIndexView name = (DbfIndexView) table.getColumnByName("OBJECTNAME");
    // Without all four catalog columns nothing is filled and the table is only closed.
    if (idColumn != null && parentIdColumn != null && typeColumn != null && name != null)
    {
      final String lowerTableName = tableName.toLowerCase();
      int parentId = -1;
      int currentFsIndex = 0;
      // Each pass seeks one past the row that size() reports, stepping to the next record
      // until seekRow returns false.
      while (table.hasIndex(table.size() + 1))
      {
        if (table.isDeleted()) continue;
        final String objectType = ValueConverter.getString(table.readValue(typeColumn, 601),
            table.charset);
        // Until the table's own entry is found, parentId stays -1 and rows are checked only for a
        // Table entry; after that only Field rows count.
        if (parentId < 0)
        {
          if ("Table".equals(objectType))
          {
            // The stored name must equal the lower-cased tableName exactly, since equals is case
            // sensitive.
            if (lowerTableName.equals(ValueConverter.getString(
                table.readValue(name, 601), table.charset)))
              parentId = ValueConverter.getInt(table.readValue(idColumn, 601), locale);
          }
          continue;
        }
        else
          if ("Field".equals(objectType))
          {
            // Only fields whose PARENTID equals the table's OBJECTID are taken, in file order,
            // each filling the next fs element.
            if (parentId == ValueConverter.getInt(table.readValue(parentIdColumn, 601),
                locale))
            {
              fs[currentFsIndex].entries = ValueConverter.getBytes(
                  table.readValue(name, 601), table.charset);
              // A long name that begins with the field's short name adds nothing and is cleared.
              if (ArrayUtil.compareRange(fs[currentFsIndex].entries, 0,
                  fs[currentFsIndex].nodeBuffer) == 0)
                fs[currentFsIndex].entries = null;
              currentFsIndex++;
              // Stops once every fs element has been filled; fewer matching fields leave the
              // remaining elements untouched.
              if (currentFsIndex >= fs.length) break;
            }
          }
      }
    }
    // Closed on both paths, whether or not the catalog columns were found.
    table.closeRows(0);
  }

  private static void collectIndexFiles(final ObjectList files, final DbfTableFile inf,
      final String[] indexWhitelist, final int timeoutMs, final int openMode)
      throws SQLException
  {
    // Raw access reads header bytes directly, apart from the opened DbfTableFile.
    final FileAccess raf = DatabaseFile.openAccess(inf.getFile(), 4,
        timeoutMs, openMode, 0);
    // header byte 0 holds the table type, byte 28 the table flags
    short tableType = ByteCodec.unsignedByte(raf.readByteAt(0));
    final byte tableFlags = raf.readByteAt(28);
    // Bit 0x1 of the flags byte sets lockFlag, which collectIndexes passes to the fallback index
    // lookup.
    boolean lockFlag = (tableFlags & 0x1) != 0;
    boolean hasMemo = false;
    int memoType = 0;
    // Type 0x30 has a memo only when flag bit 0x2 is set, as memo type 1; other types have one
    // when the high bit is set, 0xf5 as type 1 with lockFlag forced on and any other as type 2;
    // e.g. 0x83 gives type 2 and 0x03 none.
    switch (tableType)
    {
    case 0x30:
      if ((tableFlags & 0x2) != 0)
      {
        hasMemo = true;
        memoType = 1;
      }
      break;
    default:
      if ((tableType & 0x80) != 0)
      {
        hasMemo = true;
        if (tableType == 0xf5)
        {
          memoType = 1;
          lockFlag = true;
        }
        else
        {
          memoType = 2;
        }
      }
      break;
    }
    // The memo file, if any, is listed before every index file.
    raf.flush();
    if (hasMemo) files.add(DbfMemoFile.openMemoFile(inf, memoType));
    collectIndexes(files, inf, lockFlag, indexWhitelist, timeoutMs, openMode,
        true);
  }

  protected final static void collectIndexes(final ObjectList files, final DbfTableFile inf,
      final boolean lockFlag, final String[] indexWhitelist, final int timeoutMs,
      final int openMode, final boolean fromDbf) throws SQLException
  {
    // A table flag of 2 lists only the DCX file beside the table, if it exists; the catalog, CGP
    // and fallback lookups are skipped.
    if (inf.getTableFlags() == 2)
    {
      final DatabaseFile dcx = inf.getFile().deriveExtension("DCX", true);
      if (DatabaseFile.isFile(dcx, timeoutMs))
      {
        // contains keeps a file from being listed twice when the list already holds it.
        if (!files.contains(dcx)) files.add(dcx);
      }
    }
    else
    {
      int copiedFileCount = 0;
      // The located file is itself a table whose INDEXFILES column names index files relative to
      // it.
      final DatabaseFile indexFile = DBFIndex.locateIndexFile(inf.getFile());
      if (DatabaseFile.isFile(indexFile, timeoutMs))
      {
        // fromDbf decides whether the catalog file itself joins the list; the files it names are
        // added either way.
        if (fromDbf) files.add(indexFile);
        final DbfTable table = new DbfTable(indexFile, 3, timeoutMs,
            openMode, null, 1, true, indexWhitelist, false);
        final DbfIndexView column = (DbfIndexView) table.getColumnByName("INDEXFILES");
        // The column must exist with a char or binary type, otherwise no entries are read while
        // the catalog file stays listed.
        if (column != null && ValueOps.isCharOrBinaryType(column.size()))
        {
          while (table.hasIndex(table.size() + 1))
          {
            if (table.isDeleted()) continue;
            final String fileName = ValueConverter.getString(table.readValue(column, 601),
                table.charset);
            if (fileName == null || fileName.length() == 0) continue;
            // Names are resolved beside the catalog file.
            final DatabaseFile mdx = indexFile.deriveName(fileName);
            if (DatabaseFile.isFile(mdx, timeoutMs) && !files.contains(mdx))
            {
              files.add(mdx);
              // Only files newly added here count toward copiedFileCount, which decides whether
              // the fallback lookup runs.
              copiedFileCount++;
              continue;
            }
            // entry for a missing or already listed file
            table.seekRow(table.size(), true);
          }
        }
        table.closeRows(0);
      }
      else
      {
        // Without a catalog table, a CGP file beside the table is read line by line as a list of
        // index names.
        final DatabaseFile infoFile = inf.getFile().deriveExtension("CGP", true);
        if (DatabaseFile.isFile(infoFile, timeoutMs))
        {
          if (fromDbf) files.add(infoFile);
          FileAccess info = DatabaseFile.openAccess(infoFile, 6,
              timeoutMs, openMode, 1024);
          int offset = 0;
          final ByteBuilder sb = new ByteBuilder(100);
          int n;
          // Each call fills sb with one line from offset and returns the bytes consumed; offset
          // advances by that amount and a result of 0 ends the loop.
          while ((n = info.countLines(offset, sb)) > 0)
          {
            offset += n;
            // Decoded with the table file's charset; sb is reset so consecutive lines do not run
            // together.
            final String indexName = sb.decode(inf.charsetName);
            sb.reset();
            if (indexName == null || indexName.length() == 0) continue;
            DatabaseFile mdx;
            // A name with a dot after its first character is taken as a full file name; any other
            // name is given the NTX extension beside the index file, e.g. "CUSTNO" becomes
            // CUSTNO.NTX.
            if (indexName.indexOf('.') > 0) mdx = indexFile.deriveName(indexName);
            else mdx = indexFile.derive(indexName, "NTX", true);
            if (DatabaseFile.isFile(mdx, timeoutMs))
            {
              if (!files.contains(mdx))
              {
                files.add(mdx);
                copiedFileCount++;
              }
            }
          }
          info.flush();
          info = null;
        }
      }
      // When no file was added from a catalog or CGP list, DBFIndex.findIndexFile supplies one
      // candidate, added unless null or already listed.
      if (copiedFileCount == 0)
      {
        final DatabaseFile indexFile2 = DBFIndex.findIndexFile(indexFile, lockFlag,
            indexWhitelist, timeoutMs);
        if (indexFile2 != null && !files.contains(indexFile2)) files.add(indexFile2);
      }
    }
  }

  protected final static int dropIndexFile(final DatabaseFile file, final String xdxName,
      final String[] indexWhitelist, final int timeoutMs, final int openMode)
      throws SQLException
  {
    // count becomes 1 only when the catalog file has to be created, and stays 0 otherwise.
    int count = 0;
    DbfTable table = null;
    DbfIndexView column = null;
    if (DatabaseFile.isFile(file, timeoutMs))
    {
      table = new DbfTable(file, 3, timeoutMs,
          openMode, null, 1, true, indexWhitelist, false);
      column = (DbfIndexView) table.getColumnByName("INDEXFILES");
      // The table is closed before either exception is thrown, so the handle is not left open.
      if (column == null || !ValueOps.isCharOrBinaryType(column.size())) table.closeRows(0);
      if (column == null) throw SQLState.SQLException(
            "Failed to find a INDEXFILES column in " + file
                + ".", 139264);
      if (!ValueOps.isCharOrBinaryType(column.size())) throw SQLState.SQLException(
            "INDEXFILES column of " + file + " had a error data type.",
            139264);
      while (table.hasIndex(table.size() + 1))
      {
        if (table.isDeleted()) continue;
        final String fileName = ValueConverter.getString(table.readValue(column, 601),
            table.charset);
        // Every live entry equal to xdxName, compared case-sensitively, is marked deleted, so the
        // append below leaves one live entry for that name.
        if (!xdxName.equals(fileName)) continue;
        table.seekRow(table.size(), true);
      }
    }
    else
    {
      // A missing catalog is created with a single INDEXFILES column of width 50, field type 12,
      // table type 0x30 and 64 passed to createTable, then opened like an existing one.
      final FieldDefinition definition = new FieldDefinition("INDEXFILES", 12, 50, 0, null);
      final ObjectList columns = ObjectList.newArrayList(1);
      columns.add(definition);
      DbfTableFile.createTable(false, file, columns, (short) 0x30,
          (short) 64, false, timeoutMs, openMode, null);
      count++;
      table = new DbfTable(file, 3, timeoutMs,
          openMode, null, 1, true, indexWhitelist, false);
      column = (DbfIndexView) table.getColumnByName("INDEXFILES");
    }
    final int[] columnIndexes = new int[1];
    final String[] strs = new String[1];
    // getIndex gives the column slot that writeValues resolves through columns.
    columnIndexes[0] = column.getIndex();
    strs[0] = xdxName;
    // Both paths end by writing xdxName into the INDEXFILES column through updateRows.
    table.updateRows(columnIndexes, strs, null);
    // Closing after the append releases the catalog on both the existing and the created path.
    table.closeRows(0);
    return count;
  }

  /**
   * Marks the INDEXFILES entries of the given file as deleted whose index files no longer exist.
   * @param file the file to be checked
   *
   * @return the number of entries marked as deleted
   */
  protected final static int purgeIndexFiles(final DatabaseFile file, final String[] indexWhitelist)
      throws SQLException
  {
    // Timeout and open mode are fixed here rather than taken from a caller.
    final int timeoutMs = 256;
    final int openMode = 500;
    int count = 0;
    DbfTable table = null;
    DbfIndexView column = null;
    if (DatabaseFile.isFile(file, timeoutMs))
    {
      table = new DbfTable(file, 3, timeoutMs,
          openMode, null, 1, true, indexWhitelist, false);
      column = (DbfIndexView) table.getColumnByName("INDEXFILES");
      // As in dropIndexFile, the table is closed before either exception is thrown.
      if (column == null || !ValueOps.isCharOrBinaryType(column.size())) table.closeRows(0);
      if (column == null)
        throw SQLState.SQLException("Failed to find a INDEXFILES column in "
            + file + ".", 139264);
      if (!ValueOps.isCharOrBinaryType(column.size())) throw SQLState.SQLException(
            "INDEXFILES column of " + file + " had a error data type.",
            139264);
      while (table.hasIndex(table.size() + 1))
      {
        if (table.isDeleted()) continue;
        final String fileName = ValueConverter.getString(table.readValue(column, 601),
            table.charset);
        final DatabaseFile mdx = file.deriveName(fileName);
        // Entries whose file still exists are kept; each missing one is marked deleted and
        // counted.
        if (DatabaseFile.isFile(mdx, timeoutMs)) continue;
        table.seekRow(table.size(), true);
        count++;
      }
      table.closeRows(0);
    }
    // A missing catalog file returns 0 and is not created.
    return count;
  }

  protected final static void addColumnInfo(final DBFConnection conn, final ObjectList result,
      String catalog, final String schemaPattern, final File dir,
      final String tablePattern, final int timeoutMs, final int openMode,
      final String defaultTextCharset, final int infoType) throws SQLException
  {
    final DatabaseFile dbFile = new DatabaseFile(dir, conn.getDefaultExtension());
    dbFile.setProbe(conn.getSocket());
    // Opened with bufferPages 0, so the file computes the page count, and with the connection's
    // index names.
    final DbfTable table = new DbfTable(dbFile, 6, timeoutMs,
        openMode, defaultTextCharset, 0, true, conn.getIndexNames(), false);
    final String tableName = table.getTableName();
    for (int i = 0; i < table.getColumnCount(); i++)
    {
      final DbfIndexView column = (DbfIndexView) table.getColumn(i);
      // Columns are filtered by their original name against tablePattern.
      if (!DBFConnection.matchesName(column.getOriginalName(), tablePattern)) continue;
      final Object[] row;
      switch (infoType)
      {
      // infoType 1 builds an 18-value row: element 16 is the 1-based ordinal getIndex()+1, element
      // 12 the field's entryCount as text, and element 17 is YES only when getSize() is 1.
      case 1:
        row = new Object[18];
        row[0] = catalog;
        row[1] = schemaPattern;
        row[2] = tableName;
        row[3] = column.getOriginalName();
        row[4] = new Integer(column.size());
        row[5] = column.getSqlTypeName();
        row[6] = new Integer(column.getScale());
        row[7] = null;
        row[8] = new Integer(column.getRadix());
        row[9] = new Integer(10);
        row[10] = new Integer(
            1);
        row[11] = null;
        row[12] = "" + column.source.entryCount;
        row[13] = null;
        row[14] = null;
        row[15] = new Integer(
            254);
        row[16] = new Integer(column.getIndex() + 1);
        row[17] = column.getSize() == 1 ? "YES" : "NO";
        break;
      // infoType 2 builds an 8-value row with a fixed privilege text and YES in the last element.
      case 2:
        row = new Object[8];
        row[0] = catalog;
        row[1] = schemaPattern;
        row[2] = tableName;
        row[3] = column.getOriginalName();
        row[4] = null;
        row[5] = "";
        row[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
        row[7] = "YES";
        break;
      // Any other infoType throws before a row is added, leaving the table open.
      default:
        throw SQLState
            .SQLException(
                "Pleae report this bug in addColumnInfo",
                393216);
      }
      result.add((Object) row);
    }
    // Closed after every column has been considered.
    table.closeRows(0);
  }

  protected static final ArrayObjectList getTableInfo(
      final DBFConnection conn, final int infoType, final String catalog, String baseDir,
      final String fileName, File dir, final int timeoutMs,
      final int openMode, final String defaultCharset) throws SQLException
  {
    // A non-empty baseDir is resolved under dir; if that directory fails the check, an empty list
    // is returned without opening any file.
    if (baseDir != null && baseDir.length() > 0)
    {
      dir = new File(dir, baseDir);
      if (!DatabaseFile.checkDirectory(dir, timeoutMs, conn
          .getSocket())) return new ArrayObjectList(0);
    }
    DbfTable wrapper = null;
    ArrayObjectList result;
    try
    {
      final DatabaseFile dbFile = new DatabaseFile(dir, fileName, conn.getDefaultExtension(), true);
      dbFile.setProbe(conn.getSocket());
      // Opened with validateHeaders true and a computed buffer page count.
      wrapper = new DbfTable(dbFile, 6, timeoutMs,
          openMode, defaultCharset, 0, true, conn.getIndexNames(), true);
      switch (infoType)
      {
      // Types 3 and 4 both reach fetchIndexRows with the type passed on; any other throws.
      case 3:
      // fall through
      case 4:
        result = ((DbfTableFile) wrapper.getHandle()).fetchIndexRows(infoType);
        break;
      default:
        throw SQLState.SQLException(
            "Internal Error in getTableInfo: " + infoType,
            270337);
      }
    }
    finally
    {
      // Closed in finally, so a failing fetch or an unknown type does not leave the file open.
      if (wrapper != null)
      {
        wrapper.closeRows(0);
        wrapper = null;
      }
    }
    return result;
  }

}

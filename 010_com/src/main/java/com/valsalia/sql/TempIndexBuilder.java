/*
 * Builds and keeps up to date temporary indexes over a table-like source. The constructor sorts
 * the source into one of five kinds and picks a TableRow handler. Each row is loaded into that
 * handler before a key expression is evaluated. openTempIndex gives a cursor one builder, stored
 * as its header, creates one entry per path and registers it. An entry is filled lazily: readEntry
 * calls activateEntry, which runs executeFetch once to scan the source (or, for two kinds, hands
 * the entry to the source) and sets active. While active, applyInsert, applyUpdate and
 * applyChangeAll carry row changes into every initialized entry.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 临时索引。
 */
public class TempIndexBuilder
extends FileSetResource {

  /**
   * Source kinds set by the constructor and switched on in executeFetch; the values only need to
   * differ from each other.
   */
  private static final int TYPE_BI = 10;

  private static final int TYPE_I = 20;

  /**
   * DL and BY sources are never scanned here; executeFetch passes the entry to them instead.
   */
  private static final int TYPE_DL = 21;

  private static final int TYPE_P = 30;

  private static final int TYPE_BY = 31;

  /**
   * One of the TYPE_ codes, fixed by the constructor from the source's class.
   */
  private int sourceType;

  /**
   * The object being indexed, cast back to its concrete type in executeFetch according to
   * sourceType.
   */
  private Object source;

  /**
   * Rows up to this number are skipped when an index is built; the first record number given to an
   * entry is offset+1. It is read only by executeFetch.
   */
  private long offset = 1L;

  /**
   * Only has an effect on entries activated after the call, since executeFetch reads offset at
   * scan time; openTempIndex calls it right after construction.
   */
  public void setOffset(long offset) {
    this.offset = offset;
  }

  /**
   * The first matching instanceof check wins, so a source extending more than one of these types
   * gets the earliest branch. RowHandle wraps the block-based sources, BlobValue the cached and
   * query sources, and NamedRecord a table by its name; a source matching none of the first four
   * is cast to QueryTable.
   */
  protected TempIndexBuilder(Object source)
  throws SQLException
  {
    super();
    this.source = source;
    if (source instanceof AbstractBlockCache) {
      sourceType = TYPE_I;
      handler = new RowHandle((AbstractBlockCache)source);
    } else if (source instanceof AbstractCachedTable) {
      sourceType = TYPE_P;
      handler = new BlobValue((AbstractCachedTable)source);
    } else if (source instanceof AbstractTable) {
      sourceType = TYPE_BI;
      handler = new NamedRecord(((AbstractTable)source).getTableName());
    } else if (source instanceof BlockTableAccess) {
      sourceType = TYPE_DL;
      handler = new RowHandle(((BlockTableAccess)source).getHandler());
    } else {
      sourceType = TYPE_BY;
      handler = new BlobValue(((QueryTable)source).getEngine());
    }
  }

  /**
   * Holds the current row: every scan and every change method calls setValue on it before
   * evaluating an entry's key or aux key.
   */
  protected TableRow handler = null;

  /**
   * Every entry attached by openTempIndex. release sets it to null, which is what makes a second
   * release call do nothing.
   */
  protected com.dorlafen.global.ObjectArrayList entries = new com.dorlafen.global.ObjectArrayList();

  /**
   * Set by activateEntry and cleared by deactivate; while false, the change methods return at once
   * and no entry is updated.
   */
  protected boolean active = false;

  /**
   * Deactivates before dropping the list so each entry is released first.
   */
  @Override
  public synchronized void release() {
    if (entries != null) {
      deactivate();
      entries = null;
      cache = null;
    }
  }

  /**
   * Releases each entry but leaves it in the list and does not reset its initialized flag; the
   * change methods then ignore rows until activateEntry sets active again.
   */
  public synchronized void deactivate() {
    for (int i = 0; i < entries.getSize(); i++) {
      KeyedItem entry = (KeyedItem)entries.getElement(i);
      entry.release();
    }
    active = false;
  }

  /**
   * Adds RECORDNUMBER to each initialized entry under the key evaluated from RECORD. An entry with
   * an aux key takes the row only when that aux key matches the loaded row, so the aux key acts as
   * a row filter. maxEntries and methodName are passed through unchanged.
   */
  public synchronized void applyInsert(long recordNumber, Object record, 
      int maxEntries, String methodName) throws SQLException {
    if (!active) {
      return;
    }
    // Runs before the new row is loaded and before any key is evaluated below.
    ResolvedColumn.clearCaches(entries);
    // Loads the row so that the aux-key match and key evaluation in the loop read it.
    handler.setValue(recordNumber, record);
    for (int i = 0; i < entries.getSize(); i++) {
      KeyedItem entry = (KeyedItem)entries.getElement(i);
      // Entries not yet built are skipped; executeFetch fills them from the source when they are
      // first read.
      if (!entry.initialized) {
        continue;
      }
      if (entry.getAuxKey() != null 
          && !com.valsalia.aggregate.Operators.matches(entry.getAuxKey(), maxEntries, methodName)) {
        continue;
      }
      entry.doInsert(com.valsalia.aggregate.Operators.evaluate(entry.getKey(), maxEntries, methodName), 
          recordNumber, maxEntries, methodName);
    }
  }

  /**
   * Uses the same lock, active check, cache clearing and aux-key filter as applyInsert, but each
   * matching entry has RECORDNUMBER removed under the key evaluated from RECORD. Removing and
   * re-adding is done by applyChangeAll.
   */
  public synchronized void applyUpdate(long recordNumber, Object record, 
      int maxEntries, String methodName) throws SQLException {
    if (!active) {
      return;
    }
    ResolvedColumn.clearCaches(entries);
    handler.setValue(recordNumber, record);
    for (int i = 0; i < entries.getSize(); i++) {
      KeyedItem entry = (KeyedItem)entries.getElement(i);
      if (!entry.initialized) {
        continue;
      }
      if (entry.getAuxKey() != null 
          && !com.valsalia.aggregate.Operators.matches(entry.getAuxKey(), maxEntries, methodName)) {
        continue;
      }
      entry.doRemove(com.valsalia.aggregate.Operators.evaluate(entry.getKey(), maxEntries, methodName), 
          recordNumber, maxEntries, methodName);
    }
  }

  /**
   * The temporary indexes an update of COLUMNS must re-key: every entry (re-keying one whose key
   * does not change removes and adds the same key).
   */
  public com.dorlafen.global.ObjectArrayList findAffected(BaseTable table, Column[] columns, boolean persistent) {
    return entries;
  }

  /**
   * Passes all entries, following findAffected, so every index is re-keyed.
   */
  public void applyChange(long recordNumber, Object oldRecord, Object newRecord, int maxEntries, String methodName)
  throws SQLException {
    applyChangeAll(entries, recordNumber, oldRecord, newRecord, maxEntries, methodName);
  }

  /**
   * Two passes over ENTRIES2: the old row is loaded and its keys removed, then the new row is
   * loaded and its keys inserted. handler holds one row, so all old keys must be evaluated before
   * it is overwritten. Example: a key changing from 5 to 7 is removed under 5 in each entry, then
   * inserted under 7; an unchanged key is removed and added back.
   */
  public synchronized void applyChangeAll(com.dorlafen.global.ObjectArrayList entries2, 
      long recordNumber, Object oldRecord, Object newRecord, int maxEntries, String methodName)
  throws SQLException {
    if (!active) {
      return;
    }
    // delete entries of old data.
    handler.setValue(recordNumber, oldRecord);
    for (int i = 0; i < entries2.getSize(); i++) {
      KeyedItem entry = (KeyedItem)entries2.getElement(i);
      if (!entry.initialized) {
        continue;
      }
      // The filter is checked against the old row here and against the new row below, so a row
      // leaving the filter is only removed and a row entering it is only inserted.
      if (entry.getAuxKey() != null 
          && !com.valsalia.aggregate.Operators.matches(entry.getAuxKey(), maxEntries, methodName)) {
        continue;
      }
      entry.doRemove(com.valsalia.aggregate.Operators.evaluate(entry.getKey(), maxEntries, methodName), 
          recordNumber, maxEntries, methodName);
    }
    // write new data to cache
    handler.setValue(recordNumber, newRecord);
    // insert enries of new data.
    for (int i = 0; i < entries2.getSize(); i++) {
      KeyedItem entry = (KeyedItem)entries2.getElement(i);
      if (!entry.initialized) {
        continue;
      }
      if (entry.getAuxKey() != null 
          && !com.valsalia.aggregate.Operators.matches(entry.getAuxKey(), maxEntries, methodName)) {
        continue;
      }
      entry.doInsert(com.valsalia.aggregate.Operators.evaluate(entry.getKey(), maxEntries, methodName),
          recordNumber, maxEntries, methodName);
    }
  }

  /**
   * initialized is set under the entry's lock before the scan, so concurrent callers scan only
   * once; if executeFetch throws, the flag stays true and the exception propagates. active is set
   * even when the entry was built before.
   */
  protected void activateEntry(KeyedItem entry, com.valsalia.storage.StorageConfig cfg, String methodName)
  throws SQLException {
    synchronized (entry) {
      if (!entry.initialized) {
        entry.initialized = true;
        executeFetch(entry, cfg, cfg.maxPages, methodName);
      }
    }
    active = true;
  }

  /**
   * Builds the entry on first use, then returns what the entry's lookup gives for KEY.
   */
  protected synchronized long readEntry(KeyedItem entry, Object key, 
      com.valsalia.storage.StorageConfig cfg, String methodName) throws SQLException {
    if (!entry.initialized) {
      activateEntry(entry, cfg, methodName);
    }
    return entry.lookup(key, cfg.maxPages, methodName);
  }

  /**
   * The row id that the rows this builder keeps give KEY in its temporary index INDEX (see
   * AbstractTableAccess.toRowId), as TransactionTable.writeRowImpl checks a unique key against a
   * transaction's changed rows: 0 when INDEX holds no row for KEY. It is asked of the builder
   * INDEX belongs to, which the index's transaction makes with it.
   */
  protected static long insertRow(Object index, Object key, com.valsalia.storage.StorageConfig cfg, String charset) throws SQLException {
    return ((KeyedItem) index).owner.readEntry((KeyedItem) index, key, cfg, charset);
  }

  /**
   * Loads a row into handler without changing any entry.
   */
  protected void writeValue(long recordNumber, Object value) throws SQLException {
    handler.setValue(recordNumber, value);
  }

  /**
   * Encodes KEY into keyBuf through KEYS. With ctypes set (a compound key), each part is padded to
   * its width from delegate.positions and packed back to back in tmpKeyBuf; widths 4 and 8 put
   * part 0 at bytes 0 to 3 and part 1 at 4 to 11. Without bigKey, tmpKeyBuf is keyBuf itself, so
   * nothing more is written; with it, the packed bytes go through KEYS with type -2 into keyLen
   * bytes.
   */
  private static void fillBuffer(com.valsalia.aggregate.IndexKeyWriter keys, Object key, byte[] keyBuf, int keyLen, 
      SegmentedIndex delegate, int targetType, int[] ctypes, boolean bigKey, byte[] tmpKeyBuf, String methodName)
  throws SQLException {
    if (ctypes != null) { // compound
      Object[] array = (Object[])key;
      int offset = 0;
      for (int i = 0; i < array.length; i++) {
        com.valsalia.aggregate.ValueCodec.objectToBytesPadded(ctypes[i], array[i], tmpKeyBuf, offset, 
            delegate.positions[i], delegate.getPadChar(), methodName);
        offset += delegate.positions[i];
      }
      if (bigKey) {
        keys.write(bigKey, -2, false, tmpKeyBuf, keyBuf, 0, keyLen, delegate.getPadChar());
      }
    }
    else { // single column
      keys.write(bigKey, targetType, false, key, keyBuf, 0, keyLen, delegate.getPadChar());
    }
  }

  private void executeFetch(KeyedItem entry, com.valsalia.storage.StorageConfig cfg, int maxEntries, 
      String methodName) throws SQLException { 

    // Sources of type DL and BY receive the entry through onIndexReady and must implement
    // PendingRowSource. Nothing is scanned here for them.
    switch (sourceType) {
      case TYPE_DL:
      case TYPE_BY:
        // 把索引描述交给数据源处理。
        ((PendingRowSource)this.source).onIndexReady(entry);
        return;
    }

    // 以下代码处理 TYPE_BI, TYPE_I, TYPE_P
    int targetType = entry.getKeyType();

    SegmentedIndex delegate = null;
    int[] ctypes = null;
    byte[] keyBuf = null;
    int keyLen = 0;
    byte[] tmpKeyBuf = null;
    boolean bigKey = false;
    if (entry instanceof TempIndexResult) {
      ((TempIndexResult)entry).prepareIndex(methodName);
      delegate = ((TempIndexResult)entry).delegate;
      // For key type 2003, which fillBuffer handles as compound once ctypes is set, the part types
      // come from the DbfTable cache when useBTree is true and from the PageFile column indexes
      // otherwise.
      if (targetType == 2003) {
        if (((TempIndexResult)entry).useBTree) {
          ctypes = ((DbfTable)delegate).getIndexCache();
        } else {
          ctypes = ((PageFile)delegate).getColumnIndexes();
        }
      }
      // Keys wider than 64 bytes, except type 2003, are written as 20-byte big keys. A delegate
      // size of 100 gives keyLen 20 and a separate 100-byte tmpKeyBuf for the full key; size 40
      // gives keyLen 40 and tmpKeyBuf is keyBuf itself.
      bigKey = (delegate.size > 64 && delegate.getKeyType() != 2003);
      keyLen = bigKey ? 20 : delegate.size;
      keyBuf = new byte[keyLen + delegate.getShift()];
      if (bigKey) {
        tmpKeyBuf = new byte[delegate.size];
      } else {
        tmpKeyBuf = keyBuf;
      }
    }

    Object key;
    // Run query and build index from source.
    switch (sourceType) {
      case TYPE_BI:
        {
          AbstractTable s = (AbstractTable)source;
          ColumnValue[] relatedColumns;
          Object[] record;

          // get related columns.
          relatedColumns = new ColumnValue[s.getColumnCount()];
          record = new Object[relatedColumns.length];
          // All columns are collected so a full row can be loaded into handler when the key is not
          // a plain column.
          for (int i = 0; i < relatedColumns.length; i++) {
            relatedColumns[i] = s.columnAt(i);
          }
          // get value
          ColumnValue keyValue = null;
          // A key that is a NamedValue wrapping a ColumnValue is read straight from that column,
          // and the full row is then never loaded into handler.
          if (entry.getKey() instanceof com.valsalia.aggregate.NamedValue) {
            if (((com.valsalia.aggregate.NamedValue)entry.getKey()).getValue() instanceof ColumnValue) {
              keyValue = (ColumnValue)
                  ((com.valsalia.aggregate.NamedValue)entry.getKey()).getValue();
            }
          }
          // scan table.
          long allCount = s.getRowCount(true);
          s.rewind();
          // Skips the first offset rows after rewinding.
          for (int i = 0; i < offset; i++) {
            s.moveRelative(1);
          }
          if (entry instanceof TempIndexResult) {
            int[] keyStorage = com.dorlafen.global.Constants.INT_EMPTY;
            short keyLengthWithPadChars = delegate.getShift();
            com.valsalia.aggregate.IndexKeyWriter writer = new com.valsalia.aggregate.IndexKeyWriter(ExpressionIndex.collectTypes((ExpressionIndex) delegate),
                keyBuf.length, keyLen, new boolean[]{bigKey}, new int[]{0}, new int[]{keyLen},
                keyLengthWithPadChars, keyStorage, null, new com.valsalia.storage.CancelToken(""), 
                cfg, methodName);
            try {
            for (long recNo = offset+1; recNo <= allCount; recNo++) {
              // When recNo reaches the last known row the count is refreshed; the loop also stops
              // as soon as moveRelative reports no further row.
              if (recNo + 1 > allCount) {
                allCount = s.getRowCount(true);
              }
              if (!s.moveRelative(1)) {
                break;
              }
              if (keyValue == null) {
                for (int i = 0; i < record.length; i++) {
                  record[i] = s.fetch(relatedColumns[i], cfg.maxPages, methodName);
                }
                // fetch value
                handler.setValue(recNo, record);
                key = com.valsalia.aggregate.Operators.evaluate(entry.getKey(), cfg.maxPages, methodName);
              } else {
                key = s.fetch(keyValue, cfg.maxPages, methodName);
              }
              // write to IndexWriter
              fillBuffer(writer, key, keyBuf, keyLen, delegate, targetType, ctypes, bigKey, tmpKeyBuf, methodName);
              // The row number is written after the key bytes, which is why keyBuf is sized to
              // keyLen plus the row-number size (getShift).
              com.dorlafen.global.ByteUtil.putRowId(recNo, keyBuf, keyLen, keyLengthWithPadChars);
              writer.writeRow(keyBuf, cfg.maxPages);
            }
            // The delegate is reloaded only when at least one row was written; an empty scan
            // leaves it as prepareIndex set it up. prepareIndex runs again after the load.
            writer.finishWrite(cfg.maxPages);
            if (writer.getRowCount()>0) {
              delegate.clearNodeCache();
              delegate.load(writer);
              ((TempIndexResult)entry).prepareIndex(methodName);			
            }
            } finally {
              // Closes the writer whether the scan finished or threw.
              writer.close();
            }
            return;
          }
          // Entries that are not a TempIndexResult get each row through doInsert with the
          // maxEntries passed to executeFetch.
          for (long recNo = offset+1; recNo <= allCount; recNo++) {
            if (recNo + 1 > allCount) {
              allCount = s.getRowCount(true);
            }
            if (!s.moveRelative(1)) {
              break;
            }
            if (keyValue == null) {
              for (int i = 0; i < record.length; i++) {
                record[i] = s.fetch(relatedColumns[i], cfg.maxPages, methodName);
              }
              // fetch value
              handler.setValue(recNo, record);
              key = com.valsalia.aggregate.Operators.evaluate(entry.getKey(), cfg.maxPages, methodName);
            } else {
              key = s.fetch(keyValue, cfg.maxPages, methodName);
            }
            // add to index
            entry.doInsert(key, recNo, maxEntries, methodName);
          }
        }
        break;

      case TYPE_I:
        {
          AbstractBlockCache table = (AbstractBlockCache)source;
          // A one-slot block whose keys[0] holds the position of the next record, starting at
          // record offset+1 from the table's base offset.
          LongColumn keyBlock = new LongColumn(1, 
              table.getColumnCount((AbstractTableAccess)null), table.getRecordSize());
          keyBlock.keys[0] = table.locateBlock(null, table.getBaseOffset(), offset+1);

          if (entry instanceof TempIndexResult) {
            int[] keyStorage = com.dorlafen.global.Constants.INT_EMPTY;
            short keyLengthWithPadChars = delegate.getShift();
            com.valsalia.aggregate.IndexKeyWriter writer = new com.valsalia.aggregate.IndexKeyWriter(ExpressionIndex.collectTypes((ExpressionIndex) delegate),
                keyBuf.length, keyLen, new boolean[]{bigKey}, new int[]{0}, new int[]{keyLen},
                keyLengthWithPadChars, keyStorage, null, new com.valsalia.storage.CancelToken(""), 
                cfg, methodName);
            try {
            // fetchRow fills keyBlock with the record at keys[0], and the loop ends when it
            // returns false; locateBlock then moves the position on by one record.
            while (table.fetchRow(null, keyBlock.valueAt(0), keyBlock, 1, cfg)) {
              long recordNo = keyBlock.currentLong();
              handler.setValue(recordNo, keyBlock.currentValue());
              fillBuffer(writer, com.valsalia.aggregate.Operators.evaluate(entry.getKey(), cfg.maxPages, methodName), 
                  keyBuf, keyLen, delegate, targetType, ctypes, bigKey, tmpKeyBuf, methodName);
              com.dorlafen.global.ByteUtil.putRowId(recordNo, keyBuf, keyLen, keyLengthWithPadChars);
              writer.writeRow(keyBuf, cfg.maxPages);
              keyBlock.keys[0] = table.locateBlock(null, keyBlock.keys[0], 1);
            }
            writer.finishWrite(cfg.maxPages);
            if (writer.getRowCount()>0) {
              delegate.clearNodeCache();
              delegate.load(writer);
              ((TempIndexResult)entry).prepareIndex(methodName);			
            }
            } finally {
              writer.close();
            }
            return;
          }

          while (table.fetchRow(null, keyBlock.valueAt(0), keyBlock, 1, cfg)) {
            long recordNo = keyBlock.currentLong();
            handler.setValue(recordNo, keyBlock.currentValue());
            entry.doInsert(com.valsalia.aggregate.Operators.evaluate(entry.getKey(), cfg.maxPages, methodName), 
                recordNo, maxEntries, methodName);
            keyBlock.keys[0] = table.locateBlock(null, keyBlock.keys[0], 1);
          }
        }
        break;

      case TYPE_P:
        {
          AbstractCachedTable table = (AbstractCachedTable)source;
          // Same scheme as TYPE_I, with rowBytes[0] as the position and readBlock to step it.
          BytesResultTable keyColumn = (BytesResultTable)table.getCursor((AbstractTableAccess)null, 1);
          keyColumn.rowBytes[0] = table.readBlock(null, table.firstRowKey(), offset+1);
          if (entry instanceof TempIndexResult) {
            int[] keyStorage = com.dorlafen.global.Constants.INT_EMPTY;
            short keyLengthWithPadChars = delegate.getShift();
            com.valsalia.aggregate.IndexKeyWriter writer = new com.valsalia.aggregate.IndexKeyWriter(ExpressionIndex.collectTypes((ExpressionIndex) delegate),
                keyBuf.length, keyLen, new boolean[]{bigKey}, new int[]{0}, new int[]{keyLen},
                keyLengthWithPadChars, keyStorage, null, new com.valsalia.storage.CancelToken(""),
                cfg, methodName);
            try {
            while (table.fetchRow((AbstractTableAccess)null, keyColumn.valueAt(0), keyColumn, 1, cfg)) {
              long recordNo = keyColumn.currentLong();
              handler.setValue(recordNo, keyColumn.currentValue());
              fillBuffer(writer, com.valsalia.aggregate.Operators.evaluate(entry.getKey(), cfg.maxPages, methodName), 
                  keyBuf, keyLen, delegate, targetType, ctypes, bigKey, tmpKeyBuf, methodName);
              com.dorlafen.global.ByteUtil.putRowId(recordNo, keyBuf, keyLen, keyLengthWithPadChars);
              writer.writeRow(keyBuf, cfg.maxPages);
              keyColumn.rowBytes[0] = table.readBlock(null, keyColumn.rowBytes[0], 1);
            }
            writer.finishWrite(cfg.maxPages);
            if (writer.getRowCount()>0) {
              delegate.clearNodeCache();
              delegate.load(writer);
              ((TempIndexResult)entry).prepareIndex(methodName);			
            }
            } finally {
              writer.close();
            }
            return;
          }
          while (table.fetchRow((AbstractTableAccess)null, keyColumn.valueAt(0), keyColumn, 1, cfg)) {
            long recordNo = keyColumn.currentLong();
            handler.setValue(recordNo, keyColumn.currentValue());
            entry.doInsert(com.valsalia.aggregate.Operators.evaluate(entry.getKey(), cfg.maxPages, methodName), 
                recordNo, maxEntries, methodName);
            keyColumn.rowBytes[0] = table.readBlock(null, keyColumn.rowBytes[0], 1);
          }
        }
        break;
    }
  }

  /**
   * Creates a temporary index on CURSOR for PATH and returns its size, or 0 when none is created.
   * args[0] is the key and args[1] the StorageConfig. Method 1082 sets targetType 2 and is the
   * only one accepting an Object[] key; 1091 to 1093 create nothing. The builder is created once
   * per cursor, and a PATH already in the cursor's trailer is not indexed again.
   */
  protected static int openTempIndex(BaseTable cursor, int methodId, String path, 
      Object[] args, int offset) throws SQLException {
    int targetType = 1;
    switch (methodId) {
      case 1082:
        targetType = 2;
        break;
      case 1091:
      case 1092:
      case 1093:
        return 0;
      default:
        break;
    }
    Object key = args[0];
    com.valsalia.storage.StorageConfig cfg = (com.valsalia.storage.StorageConfig)args[1];
    KeyedItem entry = null;
    if (key instanceof com.valsalia.aggregate.NamedValue 
        && ((com.valsalia.aggregate.NamedValue)key).getValue() instanceof ColumnValue) {
      ColumnValue c = (ColumnValue)
          ((com.valsalia.aggregate.NamedValue)key).getValue();
      // 检查字段类型
      boolean valid = false;
      // Only the column types listed here get an index, JAVA_OBJECT only on a ReadOnlyTable; any
      // other type leaves entry null, so 0 is returned.
      switch (c.getSqlType()) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case 1112:
        case 1116:
          valid = true;
          break;
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
          valid = true;
          break;
        case Types.JAVA_OBJECT:
          valid = cursor instanceof ReadOnlyTable;
          break;
        default:
          break;
      }
      // END OF 检查字段类型
      if (valid) {
        synchronized (cursor) {
          if (cursor.getHeader() == null) {
            TempIndexBuilder r1 = new TempIndexBuilder(cursor);
            r1.setOffset(offset);
            cursor.setHeader(r1);
          }
          if (cursor.getTrailer().indexOf(path) < 0) {
            String name = c.getText();
            com.valsalia.aggregate.NamedValue v = new com.valsalia.aggregate.NamedValue(name);
            v.setValue(c.clone());
            // The count from allocateId picks the entry kind: at or above cfg.maxCacheEntries a
            // TempIndexResult, below it a MemoryIndex. A count of exactly 1073741823 on a table
            // whose file is shorter than 0x40000 bytes still gets a MemoryIndex.
            long count = cursor.allocateId(false, cfg.bufferSize);
            if (count >= cfg.maxCacheEntries
                && (count != 1073741823L
                    || !(cursor instanceof BaseTable)
                    || cursor.getVfsEntry().length() >= 0x40000L)) {
              entry = createTempIndexEntry(cursor.getHeader(), targetType, 
                  name, v, cfg);
            } else {
              entry = createIndexEntry(cursor.getHeader(), targetType, v, cfg);
            }
          }
        }
      }
    } else if (key instanceof com.valsalia.aggregate.FunctionExpression) {
      com.valsalia.aggregate.FunctionExpression v = 
        (com.valsalia.aggregate.FunctionExpression)key;
      synchronized (cursor) {
        if (cursor.getHeader() == null) {
          TempIndexBuilder r1 = new TempIndexBuilder(cursor);
          r1.setOffset(offset);
          cursor.setHeader(r1);
        }
        if (cursor.getTrailer().indexOf(path) < 0) {
          String name = v.toString();
          Object key2 = com.dorlafen.global.ObjectUtil.toKeyValue(v);
          // Function and array keys use the same threshold without the special count case; the
          // array key's entry gets an empty name.
          if (cursor.allocateId(false, cfg.bufferSize) < cfg.maxCacheEntries) {
            entry = createIndexEntry(cursor.getHeader(), targetType, 
                key2, cfg);
          } else {
            entry = createTempIndexEntry(cursor.getHeader(), targetType, 
                name, key2, cfg);
          }
        }
      }
    } else if (key instanceof Object[] && methodId == 1082) {
      synchronized (cursor) {
        if (cursor.getHeader() == null) {
          TempIndexBuilder r1 = new TempIndexBuilder(cursor);
          r1.setOffset(offset);
          cursor.setHeader(r1);
        }
        if (cursor.getTrailer().indexOf(path) < 0) {
          String name = "";
          Object key2 = com.dorlafen.global.ObjectUtil.toKeyValue(key);
          if (cursor.allocateId(false, cfg.bufferSize) < cfg.maxCacheEntries) {
            entry = createIndexEntry(cursor.getHeader(), targetType, 
                key2, cfg);
          } else {
            entry = createTempIndexEntry(cursor.getHeader(), targetType, 
                name, key2, cfg);
          }
        }
      }
    }
    // The entry is registered, then added to the builder's entries so later row changes reach it,
    // then recorded under PATH in the trailer so a repeat call skips it.
    if (entry != null) {
      ConnectionUtil.register(cursor.getHeader().handler, cursor, "temporary index", 
          cursor.getHeader(), entry, entry.getKey(), null);
      cursor.getHeader().entries.add(entry);
      cursor.setTrailer(IndexHandlers.withValue(cursor.getTrailer(), path, entry));
      return entry.getSize();
    }
    return 0;
  }

  /**
   * Passes false as the second argument when bit 2 of targetType is set (targetType 2 from method
   * 1082) and true otherwise (targetType 1).
   */
  protected static TempIndexResult createTempIndexEntry(TempIndexBuilder header, int targetType, 
      String name, Object key, com.valsalia.storage.StorageConfig cfg) throws SQLException {
    TempIndexResult rdfi = null;
    if ((targetType&2) != 0) {
      rdfi = new TempIndexResult(header, false, targetType, name, key, cfg);		 
    } else {
      rdfi = new TempIndexResult(header, true, targetType, name, key, cfg);
    }
    return rdfi;
  }

  /**
   * Text target types get type code 3 and all others 1; the code is passed to a new MemoryIndex
   * together with the builder and the key.
   */
  protected static KeyedItem createIndexEntry(TempIndexBuilder header, int targetType, 
      Object key, com.valsalia.storage.StorageConfig cfg) throws SQLException {
    int type = ColumnInfo.isTextType(targetType) 
      ? 3
          : 1;
    return new MemoryIndex(type, header, targetType, key);
  }

}

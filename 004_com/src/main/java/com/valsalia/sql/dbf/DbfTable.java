/*
 * Wraps a DbfTable2 handle, kept in tableInfo, as a RecordTable and forwards record reads, writes,
 * deleted checks and property lookups to it. It also adds static helpers that work on a table's
 * files. The constructors open the handle, or reuse the one getHandle returns, and then run init,
 * which sets the lock policy and mode, loads indexes and builds the record buffer; on an
 * SQLException they close the partly built table and rethrow. alterTable and dropTable open the
 * file, gather the table plus its memo and index files through collectIndexes and
 * collectIndexFiles, close the handle, and then rename or delete what was gathered. loadFieldInfo
 * and getTableProperty scan a system table through a private DbfTable opened on it.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.TransientFile;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.ObjectList;
import com.valsalia.global.PropertyMap;
import com.valsalia.global.ObjectVector;
import com.valsalia.sql.BaseIndex;
import com.valsalia.sql.SqlTable;
import com.valsalia.sql.SqlUtil;
import com.valsalia.sql.SqlContext;
import com.valsalia.sql.RecordTable;

import java.io.File;
import java.sql.SQLException;

/**
 * 数据库表
 */
class DbfTable extends RecordTable {

  /**
   * Extension tried first by getIndexDirectory when it looks for the table that lists index files.
   */
  private static final String INDICES_TABLE = "INDICES";
  /**
   * Fallback extension; getIndexDirectory returns it without checking that the file exists, so
   * callers must test isFile.
   */
  private static final String IDS_TABLE = "ids";

  /**
   * Column of the index-directory table whose values are index file names, resolved relative to
   * that table's file.
   */
  private static final String INDEXFILES_FIELD = "INDEXFILES";

  /**
   * Opens a standalone table with no SqlContext and a TableInfo named after the file. The static
   * helpers use it to read system and index-directory tables.
   */
  private DbfTable(VirtualFile f, int mode, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy, int locale
    , String indexDirectory[], short enabledIndexLevel, boolean ignoreFilesInIDSTable)
    throws SQLException {
    this(null, f, new com.valsalia.sql.common.TableInfo(f.getName()), mode, utf16LE, lockPolicy, locale, indexDirectory, enabledIndexLevel, ignoreFilesInIDSTable);
  }

  protected DbfTable(SqlContext c, VirtualFile f, com.valsalia.sql.common.TableInfo tableInfo
    , int mode, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy, int locale
    , String indexDirectory[], short enabledIndexLevel, boolean ignoreFilesInIDSTable)
    throws SQLException {
    // The source must be opened before the handle, because the handle is then stored in
    // this.tableInfo, which the superclass constructor sets up.
    super(DbfConnection.openSource(c, f.getName(), tableInfo, mode, lockPolicy),
          tableInfo.getName());
    cacheEnabled = false; // cache always disabled.
    try {
      DbfTable2 t = DbfTable2.openTable(utf16LE, f, mode, lockPolicy);
      this.tableInfo.setHandle(t);
      // If init throws, the handle is already set on tableInfo, so the catch below closes this
      // whole table to release it.
      init(this, t, locale, mode, utf16LE, lockPolicy, indexDirectory, enabledIndexLevel, ignoreFilesInIDSTable);
    } catch (SQLException e) {
      // Closes this partly built table before rethrowing, so a failed open leaves nothing held.
      SqlUtil.close(this, -1);
      throw e;
    }
  }

  protected DbfTable(SqlTable par, String alias
      , int mode, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy, int locale
      , String indexDirectory[], short enabledIndexLevel, boolean ignoreFilesInIDSTable)
      throws SQLException {
    super(par, alias);
    try {
      // Builds an aliased view by reusing the DbfTable2 that getHandle reads from the tableInfo
      // left by super(par, alias), rather than opening the file again.
      init(this, getHandle(), locale, mode, utf16LE, lockPolicy, indexDirectory, enabledIndexLevel, ignoreFilesInIDSTable);
    } catch (SQLException e) {
      SqlUtil.close(this, -1);
      throw e;
    }
  }

  /**
   * Lock policy and mode are set on the handle first, so loadIndexes runs under them.
   */
  private final static void init(DbfTable r, DbfTable2  t, int loc, int mode, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy,
      String indexDirectory[], short enabledIndexLevel, boolean ignoreFilesInIDSTable)
      throws SQLException {
    t.setLockPolicy(lockPolicy);
    t.setMode(mode);

    t.loadIndexes(indexDirectory, enabledIndexLevel, ignoreFilesInIDSTable, lockPolicy);
    // A charset already on tableInfo wins; the handle's charset only fills the gap.
    if (r.tableInfo.getCharsetInfo() == null && t.getCharsetInfo() != null) {
      r.tableInfo.setCharsetInfo(t.getCharsetInfo());
    }

    // Sized from the handle's column count but left unfilled here.
    r.columns = new DbfColumn[t.getColumnCount()];
    // Runs after the charset copy, so the buffer is built from a tableInfo that already carries
    // it.
    r.recordBuffer = t.createRecordBuffer(r.tableInfo, loc);
  }

  protected DbfTable2  getHandle() throws SQLException {
    return (DbfTable2 ) tableInfo.getHandle();
  }

  @Override
  public boolean isDeleted() throws SQLException {
    DbfTable2  t = getHandle();
    // Asks the handle about the record at the buffer's current position, so the answer follows the
    // cursor.
    return t.isDeleted(recordBuffer, recordBuffer.position);
  }

  @Override
  protected void writeRecord(int I, ObjectVector nRecord, ObjectVector record
      , int ch, boolean notScrollable)
      throws SQLException {
    getHandle().writeRecord(I, nRecord, record, ch, notScrollable);
  }

  @Override
  protected ObjectVector readRecord(int index, boolean read, String errPrompt)
      throws SQLException {
    DbfTable2  t = getHandle();
    // errPrompt is not used; the handle is only told whether to read.
    return t.readRecord(index, read);
  }

  protected static int alterTable(VirtualFile dbf, String indexDirectory[], short enabledIndexLevel, PropertyMap cols
          , short ident, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy)
          throws SQLException
  {
    // A missing path and a directory both fail with the same SQLState code, and the messages tell
    // them apart.
    if (!dbf.exists()) {
      throw SQLState.SQLException("Failed to alter table " + dbf + " because it doesn't exist."
          , 212992);
    } else if (!dbf.isFile()) {
      throw SQLState.SQLException("Failed to alter table " + dbf + " because it is a directory, not a file."
        , 212992);
    }
    DbfTable2 t = null;
    ObjectList v = null;
    int ret = -1;
    try {
      // Opened with mode 1, as dropTable does, and closed in the finally block whether alter
      // succeeds or throws.
      t = DbfTable2.openTable(utf16LE, dbf, 1, lockPolicy);
      t.setLockPolicy(lockPolicy);
      ret = t.alter(cols, ident, utf16LE, lockPolicy);
      // Files are collected only when cols holds key 81, the rename list, and alter returned a
      // non-negative result. The dbf itself goes first in the list.
      if (cols.get(81) != null && ret >= 0) {
        v = new ObjectVector(5);
        v.add(dbf);
        collectIndexes(v, t, indexDirectory, enabledIndexLevel, utf16LE, lockPolicy); // 收集与之相关的表或目录
      } // end if
    } finally {
      if (t != null) {
        t.close(1, -1);
        t = null;
      }
    }
    if (ret < 0) {
      // A negative alter result drops the table, its memo and its index files, and returns the
      // number of files dropTable collected.
      return dropTable(false, dbf, indexDirectory, enabledIndexLevel, utf16LE, lockPolicy);
    } else {
      if (v != null) {
        ObjectVector nameList = (ObjectVector) cols.get(81);
        // The last entry of the key-81 list is the new base name. For example, a list ending in
        // "ORD2" turns a matching file with extension "dbf" into "ORD2.dbf" in the same folder.
        String newNameWithoutExt = (String) nameList.get(nameList.size() - 1);
        String s = dbf.getName();
        // When a rename list was given, the result becomes the count of renamed files instead of
        // alter's return value.
        ret = 0;
        for (int i = 0; i < v.size(); i++) {
          VirtualFile t2 = (VirtualFile) v.get(i);
          // Only collected files whose getName equals the dbf's getName, ignoring case, are
          // renamed; the others keep their names.
          if (t2.getName().equalsIgnoreCase(s)) {
            String newName = newNameWithoutExt;
            if (t2.getExtension() != null) {
              newName += "." + t2.getExtension();
            }
            t2.renameTo(t2.resolve(newName)); // rename table
            ret++;
          }
        }
      }
    }
    return ret;
  }

  protected final static int dropTable(boolean ignoreError, VirtualFile dbf, String indexDirectory[], short enabledIndexLevel
    , int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy) throws SQLException
  {
    // With ignoreError a missing table counts as dropped and returns 0, but a directory still
    // throws.
    if (!dbf.exists()) {
      if (ignoreError) {
        return 0; // always success
      } else {
        throw SQLState.SQLException("Failed to drop table " + dbf + " because it doesn't exist."
            , 212992);
      }
    } else if (!dbf.isFile()) {
      throw SQLState.SQLException("Failed to drop table " + dbf + " because it is a directory, not a file."
        , 212992);
    }
    DbfTable2 t = null;
    ObjectList v = new ObjectVector(5);
    try {
      t = DbfTable2.openTable(utf16LE, dbf, 1, lockPolicy);
      t.setLockPolicy(lockPolicy);
      v.add(dbf);
      // The handle is closed in the finally block before any delete runs, so none of the files is
      // still held open by it.
      collectIndexes(v, t, indexDirectory, enabledIndexLevel, utf16LE, lockPolicy); // 收集与之相关的表或目录
    } finally {
      if (t != null) {
        t.close(1, -1);
        t = null;
      }
    }

    for (int i = 0; i < v.size(); i++) {
      VirtualFile f = (VirtualFile) v.get(i);
      // The delete result is ignored, so the returned value is the number of files collected,
      // including the dbf itself, not the number actually removed.
      f.delete();
    }
    return v.size();
  }

  /* 从系统表读取本表各字段的名称.
   */
  protected final static  void  loadFieldInfo(DbfField[] fields, VirtualFile theTable
      , VirtualFile gdbDatabase, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy) throws SQLException {
    // Mode 6, locale 1 and index level 5 with no index directories open the system table for
    // reading only its records. Level 5 also makes collectIndexFiles skip its probe of numbered
    // index files, which is why a null array is allowed here.
    if (theTable.isFile()) {
      DbfTable subTable = new DbfTable(theTable, 6, utf16LE, lockPolicy, 1, null, (short) 5, false);
      try {
        DbfColumn f_objectID = (DbfColumn) subTable.findColumn("OBJECTID");
        DbfColumn f_parentID = (DbfColumn) subTable.findColumn("PARENTID");
        DbfColumn f_objectType = (DbfColumn) subTable.findColumn( "OBJECTTYPE");
        DbfColumn f_objectName = (DbfColumn) subTable.findColumn( "OBJECTNAME");
        DbfColumn f_property = (DbfColumn) subTable.findColumn("PROPERTY");
        // If any of the five columns is absent, the fields are left untouched.
        if (f_objectID == null
          || f_parentID == null
          || f_objectType == null
          || f_objectName == null
          || f_property == null
          ) {
          return;
        }
        // The first pass finds the object ID of the "Table" row that points at gdbDatabase; a
        // result of zero or less means no match.
        int thiTableID = -1;
        subTable.beforeFirst();
        while (subTable.next(1)) {
          if (subTable.isDeleted()) {
            continue;
          }

          // 找到本表的记录.
          String objectType = ValueConverter.asString(subTable.getValue(f_objectType, 32, lockPolicy.encoding), lockPolicy.encoding);
          if ("Table".equals(objectType)) {
            byte[] property = ValueConverter.asBytes(subTable.getValue(f_property, 32, lockPolicy.encoding), lockPolicy.encoding);
            // PROPERTY values of 15 bytes or fewer carry no path and are skipped.
            if (property == null || property.length <= 15) {
            } else {
              // Passes offset 15, length property.length - 15 and terminator byte 0 to copyUntil;
              // a 20-byte property gives length 5 from offset 15.
              String utf16le = ValueConverter.asString(com.valsalia.global.ByteUtil.copyUntil(property, 15, property.length - 15, (byte) 0), lockPolicy.encoding);
              if (File.separatorChar == '/') {
                // On systems whose separator is '/', backslashes in the stored path are converted
                // before comparing.
                utf16le = com.valsalia.global.StringUtil.replace(utf16le, "\\", "/");
              }
              // && binds tighter than ||. The row matches if the path equals the file name
              // ignoring case, or if it ends with that name and also resolves, as a sibling of
              // theTable, to the same canonical path as gdbDatabase.
              if (gdbDatabase.getFileName().equalsIgnoreCase(utf16le)
                  || utf16le.toLowerCase().endsWith(gdbDatabase.getFileName().toLowerCase())
                  && gdbDatabase.getCanonicalPath().equals(theTable.sibling(utf16le, gdbDatabase.getExtension()).getCanonicalPath())) {
                thiTableID = ValueConverter.asInt(subTable.getValue(f_objectID, 32, lockPolicy.encoding), lockPolicy.encoding);
                break; // 找到,可退出.
              }
            }
          }
        } // end while

        if (thiTableID <= 0) {
          return; // 找不到本表, 直接退出.
        }

        // The second pass takes "Field" rows whose PARENTID is the table's ID and assigns them to
        // fields in record order. The first such row goes to fields[0], the next to fields[1], and
        // so on.
        int fieldIndex = 0;
        subTable.beforeFirst();
        gotoNextField:
        while (subTable.next(1)) {
          if (subTable.isDeleted()) {
            continue;
          }

          // 找到本字段
          String objectType = ValueConverter.asString(subTable.getValue(f_objectType, 32, lockPolicy.encoding), lockPolicy.encoding);
          if ("Field".equals( objectType)) {
            int parentID = ValueConverter.asInt(subTable.getValue(f_parentID, 32, lockPolicy.encoding), lockPolicy.encoding);
            if (thiTableID == parentID) {
              byte[] rawName = ValueConverter.asBytes(subTable.getValue(f_objectName, 32, lockPolicy.encoding), lockPolicy.encoding);
              // Leaves aliasBytes null when the stored name matches the field's own name bytes,
              // and keeps the stored bytes as the alias only when they differ.
              if (com.valsalia.global.ByteUtil.sameBytes(rawName, fields[fieldIndex].nameBytes)) {
                fields[fieldIndex].aliasBytes = null;
              } else {
                fields[fieldIndex].aliasBytes = rawName;
              }
              fieldIndex++;
              // Stops when every field has been assigned, so extra rows are ignored; fewer rows
              // leave the later fields as they were.
              if (fieldIndex >= fields.length) {
                break gotoNextField;
              }
              continue;
            }
          }

        } // end-while
      } finally {
        SqlUtil.close(subTable, -1);
      } // end finally
    } // end if theTable is a file
  }

  /**
   * 得到gdb文件的属性.
   */
  protected final static String getTableProperty(VirtualFile gdbDatabase, String propertyName
      , int encoding, com.valsalia.concurrent.LockPolicy lockPolicy) throws SQLException
  {
    // Returns the PROPERTY text of the first non-deleted "Table" row whose OBJECTNAME equals
    // propertyName ignoring case. It returns null when the file, the columns or such a row is
    // missing.
    if (gdbDatabase.isFile()) {
      DbfTable subTable = new DbfTable(gdbDatabase, 6, encoding, lockPolicy, 1, null, (short) 5, false);
      try {
        DbfColumn f_objectType = (DbfColumn) subTable.findColumn( "OBJECTTYPE");
        DbfColumn f_objectName = (DbfColumn) subTable.findColumn( "OBJECTNAME");
        DbfColumn f_property = (DbfColumn) subTable.findColumn("PROPERTY");
        if (f_objectType == null
          || f_objectName == null
          || f_property == null
          ) {
          return null;
        }

        subTable.beforeFirst();
        while (subTable.next(1)) {
          if (subTable.isDeleted()) {
            continue;
          }

          // 找到表级别的属性信息
          String objectType = ValueConverter.asString(subTable.getValue(f_objectType, 32, lockPolicy.encoding), lockPolicy.encoding);
          if (!"Table".equals(objectType)) {
            continue;
          }
          String name = ValueConverter.asString(subTable.getValue(f_objectName, 32, lockPolicy.encoding), lockPolicy.encoding);
          if (!propertyName.equalsIgnoreCase(name)) {
            continue;
          }

          byte[] property = ValueConverter.asBytes(subTable.getValue(f_property, 32, lockPolicy.encoding), lockPolicy.encoding);
          // The cutoff here is 16 bytes, not 15, so a 16-byte property is skipped and the search
          // goes on to later rows.
          if (property == null || property.length <= 16) { // 无有效属性值，继续查找
            continue;
          }
          String propertyValue = ValueConverter.asString(com.valsalia.global.ByteUtil.copyUntil(property, 15, property.length - 15, (byte) 0), lockPolicy.encoding);
          return propertyValue;
        } // end-while
      } finally {
        SqlUtil.close(subTable, -1);
      } // end finally
    } // end if theTable is a file
    return null;
  }

  private static void collectIndexes(ObjectList vector, DbfTable2  t
      , String indexDirectory[], short enabledIndexLevel, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy) throws SQLException {

    // 加备注表.
    if (t.hasMemo()) {
      VirtualFile memoTable = DbfMemoFile.openMemoTable(t, t.getMemoType());
      if (memoTable.length() != 0) {
        vector.add(memoTable);
      }
    }

    // 加索引文件.
    collectIndexFiles(vector, t, indexDirectory, enabledIndexLevel, utf16LE, lockPolicy, true);
  }

  private final static VirtualFile getIndexDirectory(VirtualFile dbf) throws SQLException {
    VirtualFile indexDirectory = dbf.withExtension(INDICES_TABLE);
    if (indexDirectory.isFile()) {
      return indexDirectory;
    } else {
      return dbf.withExtension(IDS_TABLE);
    }
  }


  protected final static void collectIndexFiles(ObjectList v, DbfTable2  t, String indexDirectory[]
      , short enabledIndexLevel, int utf16LE, com.valsalia.concurrent.LockPolicy lockPolicy, boolean closeIndex)
      throws SQLException {
    // Version 2 tables use only a sibling with extension "dcx" and skip every other kind of index
    // lookup.
    if (t.getVersion() == 2) {
      VirtualFile dcx = t.getFile().withExtension("dcx");

      if (dcx.isFile() && !v.contains(dcx)) {
        v.add(dcx);
      }
    } else {

      VirtualFile indexList = DBFIndex.getIndexListFile(t.getFile());
      VirtualFile indexDir = getIndexDirectory(t.getFile());
      if (indexDir.isFile()) {
        DbfTable subTable = new DbfTable(indexDir, 6, utf16LE, lockPolicy, 1, indexDirectory, enabledIndexLevel, false);
        try {
        DbfColumn f_indexfiles = (DbfColumn) subTable.findColumn( INDEXFILES_FIELD);
        // Entries are read only when INDEXFILES exists and has a character type; otherwise the
        // directory table adds nothing.
        if (f_indexfiles != null && com.valsalia.types.DataTypes.isCharacter(f_indexfiles.getType())) {
          subTable.beforeFirst();
          while (subTable.next(1)) {
            if (subTable.isDeleted()) {
              continue;
            }
            String indexFileName = ValueConverter.asString(subTable.getValue(f_indexfiles, 32, lockPolicy.encoding), lockPolicy.encoding);
            // Empty and null names are skipped, and names that do not resolve to an existing file
            // are dropped without error.
            if (indexFileName == null || indexFileName.length() == 0) {
            } else {
              VirtualFile idx = indexDir.resolve(indexFileName);
              if (idx.isFile()) {
                if (!v.contains(idx)) {
                  v.add(idx);
                }
              }
            } // end if 不是空串
          } // end while
        } // end if 索引格式正确
        } finally {
          SqlUtil.close(subTable, -1); // 关闭。
        }

        // A transient directory table is turned into the index list. The names gathered so far are
        // written to indexList, and the directory file is then deleted.
        if (indexDir instanceof TransientFile && indexDir.isFile() && indexDir.isTransient()) {
          BaseIndex.writeIndexList(v, indexList, utf16LE, t.getCharsetInfo());
          indexDir.delete();
        }
      }

      // Adds the entries from the index list to v and returns how many of them are primary; zero
      // means that the fallback below may run.
      int primaryIndexCount = BaseIndex.readIndexList(v, indexList, utf16LE, t.getCharsetInfo());
      // The list file itself is added only when the caller asks and it exists; alterTable and
      // dropTable both pass true through collectIndexes.
      if (closeIndex && indexList.isFile()) {
        v.add(indexList);
      }

      // 读取其它索引文件.
      if (enabledIndexLevel != 5) {
        // Probes baseName1 to baseName9 with the extension chosen by enabledIndexLevel and stops
        // at the first gap. If files 1 and 2 exist but 3 does not, file 4 is never checked.
        for (int i = 1; i < 10; i++) {
          VirtualFile idx = t.getFile().sibling(t.getBaseName() + i, indexDirectory[enabledIndexLevel]);
          if (!idx.isFile()) {
            break;
          }
          if (!v.contains(idx)) {
            v.add(idx);
          }
        }
      }

      // 可能会有新建索引，补上一个临时索引.
      if (primaryIndexCount == 0 || t.hasTemporaryIndex()) {
        VirtualFile lastestindex = DBFIndex.findExistingIndex(indexList, t.hasTemporaryIndex(), indexDirectory, utf16LE);
        if (lastestindex != null) {
          String lastestName = lastestindex.getFileName();
          gotoV: for (int i = 0; i < v.size(); i++) {
            VirtualFile idxFile = (VirtualFile) v.get(i);
            // A match needs the same file name, ignoring case, and the same canonical path; only
            // the first such entry is removed.
            if (lastestName.equalsIgnoreCase( idxFile.getFileName() )) {
              if (lastestindex.getCanonicalPath().equals(idxFile.getCanonicalPath())) {
                v.remove(i);
                // A transient index list is rewritten from the remaining entries, or just deleted
                // when none remain, so it no longer names the file being moved.
                if (indexList instanceof TransientFile) {
                  if (indexList.isFile() && indexList.isTransient()) {
                    indexList.delete();
                    if (v.size() > 0) { // 还有索引时
                      BaseIndex.writeIndexList(v, indexList, utf16LE, t.getCharsetInfo());
                    }
                  }
                }
                break gotoV;
              }
            }
          } // end for
          // Appended after any earlier copy is removed, so the newest index ends up last in v and
          // appears only once.
          v.add(lastestindex);
        }
      } // end 可能有新建索引
    } // end else
  }

  @Override
  protected Object getProperty(String property) throws SQLException {
    DbfTable2  t = getHandle();
    // Property lookups go straight to the handle; the aliased view and its parent both reach the
    // handle through getHandle.
    return t.getProperty(property);
  }
}

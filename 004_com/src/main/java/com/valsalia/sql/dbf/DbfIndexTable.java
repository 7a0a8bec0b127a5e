/*
 * Opens table files through DbfFile as readable tables, and offers static helpers that alter, drop
 * or inspect a table together with its companion files. Each constructor attaches the file to the
 * store and runs populate, which opens the file, reads its structure, sets up its indexes and
 * creates the row buffer. If any step throws, the half-built table is closed before the exception
 * is rethrown. alterTable and dropTable open the target in mode 1, gather the memo, catalog and
 * index files through collectIndexes, close the file in a finally block, and only then rename or
 * delete what they gathered. loadFieldData and readTableProperty scan a catalog table row by row
 * for matching "Table" and "Field" rows.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.BaseList;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.TransientFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.msg.Request;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.BaseIndex;
import com.valsalia.sql.SqlCloser;
import com.valsalia.sql.common.SqlTypes;

import java.io.File;
import java.sql.SQLException;

/**
 * Table view over one file: the store holds the open DbfFile, and getFile casts it back, so every
 * read and lookup goes through that store.
 */
class DbfIndexTable
  extends AbstractTable
{
  private static final String INDICES_FOLDER_NAME = "INDICES";
  private static final String IDS_FOLDER_NAME = "ids";
  private static final String INDEX_FILES_NAME = "INDEXFILES";
  
  protected DbfIndexTable(BaseConnection parentConnection, VirtualFile fileInfo, Request message, int charset,
                            int flags, ConnectionSpec convertFormat,
                            int idKey, String[] indexFilterExpressions, short indexType, boolean fail)
    throws SQLException
  {
    // The store is built before any file is opened, and the request name becomes the table name.
    super(DbfStoreFactory.create(parentConnection, fileInfo.getBaseName(), message, charset, convertFormat), message
      .getName());
    this.opened = false;
    try
    {
      DbfFile file = DbfFile.openTable(flags, fileInfo, charset, convertFormat);
      // The file is attached to the store before populate runs, so getFile and later reads find it
      // there.
      this.store.setTable(file);
      populate(this, file, idKey, charset, flags, convertFormat, indexFilterExpressions, indexType, fail);
    }
    catch (SQLException ex)
    {
      // Closing with -1 releases whatever the partly built table opened before the SQLException
      // propagates to the caller.
      SqlCloser.close(this, -1);
      throw ex;
    }
  }
  
  /**
   * Standalone open with a null connection and a Request named after the file's base name; the
   * static helpers use it to read catalog and index-list tables.
   */
  private DbfIndexTable(VirtualFile fileInfo, int charset, int flags, ConnectionSpec convertFormat, int idKey, String[] indexFilterExpressions, short indexType, boolean fail)
    throws SQLException
  {
    this(null, fileInfo, new Request(fileInfo.getBaseName()), charset, flags, convertFormat, idKey, indexFilterExpressions, indexType, fail);
  }
  
  protected DbfIndexTable(AbstractTable parentConnection, String tableName, int flags, int idKey, ConnectionSpec convertFormat, int charset, String[] indexFilterExpressions, short indexType, boolean fail)
    throws SQLException
  {
    // The store comes from the parent table, so getFile returns the file already attached there.
    super(parentConnection, tableName);
    this.opened = false;
    try
    {
      populate(this, getFile(), charset, flags, idKey, convertFormat, indexFilterExpressions, indexType, fail);
    }
    catch (SQLException ex)
    {
      SqlCloser.close(this, -1);
      throw ex;
    }
  }
  
  /**
   * Steps run in a fixed order: open, read structure, set up indexes, copy encoding, then size the
   * columns from the field count and create the row buffer.
   */
  private static final void populate(DbfIndexTable tab, DbfFile file, int lockMode, int mode, int charset, ConnectionSpec convertFormat, String[] indexFilterExpressions, short indexType, boolean fail)
    throws SQLException
  {
    file.open(mode, convertFormat);
    file.readStructure(mode);
    

    file.initIndexes(indexFilterExpressions, indexType, fail, mode, convertFormat);
    
    // The file's encoding is copied only when the store has none, so an encoding already set on
    // the store is kept.
    if ((tab.store.getEncoding() == null) && (file.getEncoding() != null))
    {
      tab.store.setEncoding(file.getEncoding());
    }
    

    // The array is only allocated here; its slots start out null.
    tab.columns = new DbfColumnMeta[file.getFieldCount()];
    

    // The row buffer is bound to the store, and isAtEnd later hands it and its data back to the
    // file.
    tab.rowBuffer = file.createRecordBuffer(tab.store, lockMode);
  }
  
  protected DbfFile getFile()
    throws SQLException
  {
    // The cast assumes the store's table is a DbfFile, as the first constructor sets it.
    return (DbfFile)this.store.getTable();
  }
  
  @Override
  public boolean isAtEnd() throws SQLException
  {
    return getFile().isAtEnd(this.rowBuffer, this.rowBuffer.data);
  }
  
  @Override
  protected ObjectList fetchRow(int columnLookupMode, boolean columnChecking, String where) throws SQLException
  {
    return getFile().lookupRecords(columnLookupMode, columnChecking);
  }
  

  /**
   * If ii is true, a missing or non-file target returns 0 instead of throwing. Otherwise it
   * returns the drop count when the file's alter reports a negative count, the number of renamed
   * files when key 11 is set, or else the file's own count.
   */
  protected static int alterTable(boolean ii, VirtualFile target, String[] indexFilterExpressions, short indexType, IntKeyMap alterSpec, short cursorType, boolean parentIsClone, int charset, ConnectionSpec convertFormat)
    throws SQLException
  {
    if (!target.exists())
    {
      if (ii) {
        return 0;
      }
      throw ExceptionFactory.create("Failed to alter table " + target + " because it doesn't exist.", 212992);
    }
    if (!target.isFile())
    {
      if (ii) {
        return 0;
      }
      throw ExceptionFactory.create("Failed to alter table " + target + " because it is a directory, not a file.", 212992);
    }
    

    BaseList othersToRename = null;
    
    int mode = 1;
    DbfFile file = null;
    int count;
    try
    {
      file = DbfFile.openTable(charset, target, mode, convertFormat);
      file.open(mode, convertFormat);
      
      // Key 11 of alterSpec holds the new-name list; companion files are gathered while the file
      // is still open, because collectIndexes reads memo and index details from it.
      count = file.alterTable(alterSpec, cursorType, parentIsClone, mode, charset, convertFormat);
      if ((alterSpec.get(11) != null) && (count >= 0))
      {

        othersToRename = new ObjectList(5);
        othersToRename.add(target);
        collectIndexes(othersToRename, file, indexFilterExpressions, indexType, charset, convertFormat);
      }
    }
    finally
    {
      if (file != null)
      {
        // The finally block closes the file even when alterTable throws, so count is only used
        // after a normal return.
        file.close(mode, -1);
        file = null;
      }
    }
    
    if (count < 0)
    {
      // A negative count drops the table and all its gathered companions instead of renaming.
      return dropTable(false, target, indexFilterExpressions, indexType, charset, convertFormat);
    }
    
    if (othersToRename != null)
    {
      ObjectList newName = (ObjectList)alterSpec.get(11);
      // The last element of the list is the new base name; for example, a list ending in "orders"
      // gives av = "orders".
      String av = (String)newName.get(newName.size() - 1);
      
      String fullOldName = target.getBaseName();
      int count0 = 0;
      for (int i = 0; i < othersToRename.size(); i++)
      {
        VirtualFile ho = (VirtualFile)othersToRename.get(i);
        // Only files whose base name matches the old one, ignoring case, are renamed and counted;
        // other gathered files keep their names.
        if (ho.getBaseName().equalsIgnoreCase(fullOldName))
        {


          String newPath = av;
          if (ho.getExtension() != null)
          {


            // The extension is kept, so with av = "orders", "sales.dbf" becomes "orders.dbf" and
            // "sales.fpt" becomes "orders.fpt".
            newPath = newPath + "." + ho.getExtension();
          }
          
          ho.renameTo(ho.sibling(newPath));
          count0++;
        }
      }
      return count0;
    }
    return count;
  }
  

  /**
   * The ii flag only excuses a missing target; a directory always throws. The return value is the
   * number of files gathered for deletion, the table itself included.
   */
  protected static final int dropTable(boolean ii, VirtualFile target, String[] indexFilterExpressions, short indexType, int charset, ConnectionSpec convertFormat)
    throws SQLException
  {
    if (!target.exists())
    {
      if (ii) {
        return 0;
      }
      throw ExceptionFactory.create("Failed to drop table " + target + " because it doesn't exist.", 212992);
    }
    if (!target.isFile())
    {


      throw ExceptionFactory.create("Failed to drop table " + target + " because it is a directory, not a file.", 212992);
    }
    

    DbfFile file = null;
    
    BaseList fileList = new ObjectList(5);
    
    int mode = 1;
    try
    {
      file = DbfFile.openTable(charset, target, mode, convertFormat);
      file.open(mode, convertFormat);
      
      // The table goes first in the list, followed by its memo, index and catalog files.
      fileList.add(target);
      collectIndexes(fileList, file, indexFilterExpressions, indexType, charset, convertFormat);
    }
    finally
    {
      if (file != null)
      {
        file.close(mode, -1);
        file = null;
      }
    }
    
    // Deletion starts only after the finally block has closed the table file.
    for (int i = 0; i < fileList.size(); i++)
    {
      VirtualFile f = (VirtualFile)fileList.get(i);
      
      f.delete();
    }
    

    return fileList.size();
  }
  
  /**
   * Makes two passes over the catalog prj. The first finds the "Table" row whose stored path
   * matches the table and takes its OBJECTID. The second walks the "Field" rows with that PARENTID
   * in file order, matching them to fields by position: defaultBytes becomes the OBJECTNAME bytes,
   * or null when they equal the field's nameBytes.
   */
  protected static final void loadFieldData(DbfField[] fields, VirtualFile prj, VirtualFile table, int db, ConnectionSpec convertFormat)
    throws SQLException
  {
    if (prj.isFile())
    {
      DbfIndexTable dfp = new DbfIndexTable(prj, 6, db, convertFormat, 1, null, (short)5, false);
      try
      {
        DbfColumnMeta dfc1 = (DbfColumnMeta)dfp.findColumn("OBJECTID");
        DbfColumnMeta dfc2 = (DbfColumnMeta)dfp.findColumn("PARENTID");
        DbfColumnMeta dfc3 = (DbfColumnMeta)dfp.findColumn("OBJECTTYPE");
        DbfColumnMeta dfc4 = (DbfColumnMeta)dfp.findColumn("OBJECTNAME");
        DbfColumnMeta dfc5 = (DbfColumnMeta)dfp.findColumn("PROPERTY");
        // If any required column is missing, the method returns without touching fields.
        if ((dfc1 == null) || (dfc2 == null) || (dfc3 == null) || (dfc4 == null) || (dfc5 == null)) {
          return;
        }
        int tableId = -1;
        dfp.rewind();
        while (dfp.next(1)) {
          if ((dfp.isAtEnd()) || (!"Table".equals(Coerce.asString(dfp.readColumn(dfc3, 96, convertFormat.charset), convertFormat.charset)))) {
            continue;
          }
          // PROPERTY must be longer than 15 bytes; the path is taken from the bytes after offset
          // 15, passed to copyUntil with a zero terminator.
          byte[] prop = Coerce.asBytes(dfp.readColumn(dfc5, 96, convertFormat.charset), convertFormat.charset);
          
          if (prop == null) continue; if (prop.length <= 15) {
            continue;
          }
          String ta = Coerce.asString(ArrayOps.copyUntil(prop, 15, prop.length - 15, (byte)0), convertFormat.charset);
          // On systems using '/' as separator, backslashes in the stored path are converted so it
          // compares with local names.
          if (File.separatorChar == '/') {
            ta = StringCodec.replace(ta, "\\", "/");
          }
          
          // A row matches if its whole path equals the table's file name, ignoring case. It also
          // matches if the path ends with that name and resolves against the catalog to the
          // table's parent folder; for example, "data/sales.dbf" matches "sales.dbf" only when
          // data resolves to the table's folder.
          if ((table.getFileName().equalsIgnoreCase(ta)) || ((ta.toLowerCase().endsWith(table.getFileName().toLowerCase())) && (table.getParentPath().equals(prj.resolve(ta, table.getExtension()).getParentPath()))))
          {
            tableId = Coerce.asInt(dfp.readColumn(dfc1, 96, convertFormat.charset), convertFormat.charset);
            break; }
        }
        // Only a positive OBJECTID starts the second pass; otherwise fields are left unchanged.
        if (tableId > 0) {
          int index = 0;
          dfp.rewind();
          while (dfp.next(1)) {
            if ((!dfp.isAtEnd()) && ("Field".equals(Coerce.asString(dfp.readColumn(dfc3, 96, convertFormat.charset), convertFormat.charset))) && (tableId == Coerce.asInt(dfp.readColumn(dfc2, 96, convertFormat.charset), convertFormat.charset)))
            {



              byte[] name = Coerce.asBytes(dfp.readColumn(dfc4, 96, convertFormat.charset), convertFormat.charset);
              if (ArrayOps.sameBytes(name, fields[index].nameBytes)) {
                fields[index].defaultBytes = null;
              } else {
                fields[index].defaultBytes = name;
              }
              // The loop stops once every field has a value; extra "Field" rows are ignored, and
              // if there are too few rows the later fields keep their old defaultBytes.
              if (++index >= fields.length) break;
            }
          }
        }
      }
      finally {
        SqlCloser.close(dfp, -1);
      }
    }
  }
  
  /**
   * Returns the property text after offset 15 from the first "Table" row whose OBJECTNAME equals
   * table, ignoring case, and whose PROPERTY is longer than 16 bytes. Rows with a shorter property
   * are skipped. It returns null when the catalog is absent, a column is missing or no row
   * qualifies.
   */
  protected static final String readTableProperty(VirtualFile prj, String table, int flags, ConnectionSpec convertFormat)
    throws SQLException
  {
    if (prj.isFile())
    {
      DbfIndexTable dfp = new DbfIndexTable(prj, 6, flags, convertFormat, 1, null, (short)5, false);
      try
      {
        DbfColumnMeta dfc3 = (DbfColumnMeta)dfp.findColumn("OBJECTTYPE");
        DbfColumnMeta dfc4 = (DbfColumnMeta)dfp.findColumn("OBJECTNAME");
        DbfColumnMeta dfc5 = (DbfColumnMeta)dfp.findColumn("PROPERTY");
        if ((dfc3 == null) || (dfc4 == null) || (dfc5 == null)) {
          return null;
        }
        dfp.rewind();
        while (dfp.next(1)) {
          if ((dfp.isAtEnd()) || (!"Table".equals(Coerce.asString(dfp.readColumn(dfc3, 96, convertFormat.charset), convertFormat.charset)))
            || (!table.equalsIgnoreCase(Coerce.asString(dfp.readColumn(dfc4, 96, convertFormat.charset), convertFormat.charset)))) {
            continue;
          }
          byte[] prop = Coerce.asBytes(dfp.readColumn(dfc5, 96, convertFormat.charset), convertFormat.charset);
          if (prop != null) {
            if (prop.length > 16)
              return Coerce.asString(ArrayOps.copyUntil(prop, 15, prop.length - 15, (byte)0), convertFormat.charset);
          }
        }
      } finally {
        SqlCloser.close(dfp, -1);
      }
    }
    return null;
  }
  
  private static void collectIndexes(BaseList fileList, DbfFile file, String[] indexFilterExpressions, short indexType, int charset, ConnectionSpec convertFormat)
    throws SQLException
  {
    // The memo file is added only when it is non-empty; index files are then gathered with fail
    // true, so the catalog itself is also listed.
    if (file.hasMemo()) {
      VirtualFile memo = DbfMemoFile.openTable(file, file.getMemoType());
      if (memo.length() != 0)
        fileList.add(memo);
    }
    collectIndexFiles(fileList, file, indexFilterExpressions, indexType, charset, convertFormat, true);
  }
  
  /**
   * The "INDICES" extension is preferred when that file exists; otherwise the "ids" name is
   * returned whether or not it exists, and callers check isFile.
   */
  private static final VirtualFile getIndexFolder(VirtualFile parent)
    throws SQLException
  {
    VirtualFile folder = parent.withExtension("INDICES");
    if (folder.isFile()) {
      return folder;
    }
    folder = parent.withExtension("ids");
    return folder;
  }
  
  protected static final void collectIndexFiles(BaseList fileList, DbfFile file, String[] indexFilterExpressions, short indexType, int charset, ConnectionSpec convertFormat, boolean fail)
    throws SQLException
  {
    // In memo mode 2 only a dcx companion is considered, and the catalog, index-list and probing
    // steps are skipped.
    if (file.getMemoMode() == 2) {
      VirtualFile dcx = file.getFolder().withExtension("dcx");
      if (dcx.isFile())
        if (!fileList.contains(dcx))
          fileList.add(dcx);
    } else {
      VirtualFile prj = DBFIndex.findMemoFile(file.getFolder());
      VirtualFile folder = getIndexFolder(file.getFolder());
      if (folder.isFile())
      {

        // Each non-blank INDEXFILES value names a sibling of the list file; it is added only if it
        // exists and is not already listed.
        DbfIndexTable idx = new DbfIndexTable(folder, 6, charset, convertFormat, 1, indexFilterExpressions, indexType, false);
        try {
        
        DbfColumnMeta fd1 = (DbfColumnMeta)idx.findColumn("INDEXFILES");
        // Values are read only when the column exists and has a character type; the list table is
        // closed either way.
        if ((fd1 != null) && (SqlTypes.isCharacterType(fd1.getType()))) {
          idx.rewind();
          while (idx.next(1)) {
            if (!idx.isAtEnd())
            {

              String name = Coerce.asString(idx.readColumn(fd1, 96, convertFormat.charset), convertFormat.charset);
              if ((name != null) && (name.length() != 0)) {
                VirtualFile indexFile = folder.sibling(name);
                if ((indexFile.isFile()) && (!fileList.contains(indexFile)))
                  fileList.add(indexFile);
              }
            }
          }
        }
        } finally {
          SqlCloser.close(idx, -1);
        }
        // A transient list file that exists but is empty is replaced: the gathered list is written
        // into prj and the list file is deleted.
        if ((folder instanceof TransientFile))
        {

          if ((folder.isFile()) && (folder.isEmpty())) {
            BaseIndex.writeIndexFiles(fileList, prj, charset, file.getEncoding());
            folder.delete();
          }
        }
      }
      

      int indexCount = 0;
      if (prj.isFile()) {
        // The catalog adds its own entries and returns their count; fail decides whether the
        // catalog file itself is listed.
        indexCount = BaseIndex.readIndexFiles(fileList, prj, charset, convertFormat.charset);
        if (fail) {
          fileList.add(prj);
        }
      }
      // Index type 5 skips name probing; for other types, indexFilterExpressions[indexType] serves
      // as the probe extension.
      if (indexType != 5)
      {

        // probe numbered index files such as name1, name01, name001
        int currentCount = fileList.size();
        for (int i = 1; i < 10; i++) {
          VirtualFile prd1 = file.getFolder().resolve(file.getBaseName() + i, indexFilterExpressions[indexType]);
          if (prd1.isFile()) {
            if (!fileList.contains(prd1))
              fileList.add(prd1);
          } else {
            if (currentCount == fileList.size())
              break;
          }
        }
        // The two-digit form is tried only when the single-digit form found nothing, and 11 to 19
        // are probed only after a "0i" hit; for example, finding sales01 leads to checking sales11
        // through sales19.
        if (currentCount == fileList.size()) {
          for (int i = 1; i < 10; i++) {
            VirtualFile prd1 = file.getFolder().resolve(file.getBaseName() + "0" + i, indexFilterExpressions[indexType]);
            if (prd1.isFile()) {
              if (!fileList.contains(prd1))
                fileList.add(prd1);
            } else {
              if (currentCount == fileList.size()) {
                break;
              }
            }
          }
          if (currentCount != fileList.size()) {
            for (int i = 11; i < 20; i++) {
              VirtualFile prd1 = file.getFolder().resolve(file.getBaseName() + i, indexFilterExpressions[indexType]);
              if (prd1.isFile()) {
                if (!fileList.contains(prd1))
                  fileList.add(prd1);
              } else {
                if (currentCount == fileList.size())
                  break;
              }
            }
          }
        }
        // The "00i" form and then "011" to "019" are tried only when neither earlier form added
        // anything.
        if (currentCount == fileList.size()) {
          for (int i = 1; i < 10; i++) {
            VirtualFile prd1 = file.getFolder().resolve(file.getBaseName() + "00" + i, indexFilterExpressions[indexType]);
            if (prd1.isFile()) {
              if (!fileList.contains(prd1))
                fileList.add(prd1);
            } else {
              if (currentCount == fileList.size())
                break;
            }
          }
          if (currentCount != fileList.size()) {
            for (int i = 11; i < 20; i++) {
              VirtualFile prd1 = file.getFolder().resolve(file.getBaseName() + "0" + i, indexFilterExpressions[indexType]);
              if (prd1.isFile()) {
                if (!fileList.contains(prd1))
                  fileList.add(prd1);
              } else {
                if (currentCount == fileList.size()) {
                  break;
                }
              }
            }
          }
        }
      }
      // Looks for an existing index when no catalog exists and none was read, or when the file has
      // its mdx flag.
      if (((indexCount == 0) && (!prj.isFile())) || (file.hasMdxFlag()))
      {

        VirtualFile mdx = DBFIndex.findExistingIndex(prj, file.hasMdxFlag(), indexFilterExpressions, charset);
        if (mdx != null) {
          String path = mdx.getFileName();
          for (int i = 0; i < fileList.size(); i++) {
            VirtualFile current = (VirtualFile)fileList.get(i);
            // A listed entry with the same file name and parent is removed, so the found index
            // ends up listed once, at the end.
            if ((path.equalsIgnoreCase(current.getFileName())) && (mdx.getParentPath().equals(current.getParentPath())))
            {


              fileList.remove(i);
              if ((prj instanceof TransientFile)) {
                // A transient, empty catalog is deleted and then rewritten from the remaining
                // list, but only if that list is non-empty.
                if ((prj.isFile()) && (prj.isEmpty())) {
                  prj.delete();
                  if (fileList.size() > 0)
                    BaseIndex.writeIndexFiles(fileList, prj, charset, file.getEncoding());
                }
              }
              break;
            }
          }
          // The found index is appended whether or not an earlier entry was removed.
          fileList.add(mdx);
        }
      }
    }
  }
  
  @Override
  protected Object getValue(String columnLabel) throws SQLException
  {
    // Values are looked up by label in the file, not in this table's row buffer.
    return getFile().getValue(columnLabel);
  }
}

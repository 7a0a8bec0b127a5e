/*
 * Exposes a DBF table as a cursor built on ResultSetBase, and provides static helpers that alter,
 * drop, truncate and pack a table together with its companion files. The constructors open a
 * DbfTableFile or take one over, then initialize loads its indexes, names the cursor and allocates
 * the column cache and record buffer. If any of that fails, the cursor is closed before the
 * exception is rethrown. Each static helper first checks that the file exists and is a plain file.
 * It then opens the table with flag 1, calls ensureInitialized, does its work and releases the
 * handle with setRange(1, -1) in a finally block. addIndexFiles and collectIndexes gather the
 * companion files from several sources: the memo file, the DCX member, the INDICES or IDS catalog,
 * the list file, numbered siblings and the production index.
 */
package com.valsalia.sql.dbf;

import com.valsalia.cache.ExprOperators;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.StorageFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.QueryResultSet;
import com.valsalia.sql.ResultSetBase;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.TypedValue;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

/** Cursor over a DBF table, with static helpers to alter, drop, truncate and pack tables.
 *
 **/

class DbfCursor extends ResultSetBase
   {
   /**
    * Names of the two catalog members searched under a table, INDICES before IDS, and of the
    * character column in them that holds index file names.
    */
   private static final String
      indicesName="INDICES", idsName="IDS", indexFilesName="INDEXFILES";
   // ----- Constructor -----
   /**
    *
    * Opens the given table file as a cursor
    */
   private DbfCursor(VirtualFile tableDir, int tableFlags, int usageFlags, CacheConfig cacheConfig
     , int bufferMode, String[] indexExtensions, short defaultType, boolean forUpdate) throws SQLException
      {
      // Builds a TableInfo named after the file's base name and opens the table with no
      // transaction context; the static helpers use this constructor to read catalog tables.
      this(null, tableDir, new TableInfo(tableDir.getBaseName()), tableFlags,
         usageFlags, cacheConfig, bufferMode, indexExtensions, defaultType, forUpdate);
      }

   /**
    * Opens the table file within a transaction context
    */
   protected DbfCursor(TransactionContext txContext, VirtualFile tableDir, TableInfo format,
      int tableFlags, int usageFlags, CacheConfig cacheConfig, int bufferMode
      , String[] indexExtensions, short defaultType, boolean forUpdate) throws SQLException
      {
      // The session cursor is created first; the opened table handle is then attached to its
      // source, which is where getIndexHandle later reads it from.
      super(DBFConnection.newCursorForSession(txContext, tableDir.getBaseName(), format
         , tableFlags, cacheConfig), format.getColumn());
      try {
         DbfTableFile handle=DbfTableFile.openTable(usageFlags, tableDir, tableFlags, cacheConfig);
         source.setTableHandle(handle);
         initialize(this, handle, bufferMode, tableFlags, usageFlags, cacheConfig
            , indexExtensions, defaultType, forUpdate);
         }
      catch(SQLException e) {
         // A partly built cursor is closed before the exception propagates, so a failed open or
         // initialize leaves no handle attached to the session.
         close(-1);
         throw e;
         }
      }

   /**
    * Constructor from query resultset
    *
    */
   protected DbfCursor(QueryResultSet rawTable, String alias, int tableFlags, int usageFlags
      , CacheConfig cacheConfig, int bufferMode, String[] indexExtensions, short defaultType
      , boolean forUpdate) throws SQLException
      {
      // The result set's source already carries a table handle, so initialize works on that handle
      // instead of opening the file a second time.
      super(rawTable, alias);
      try {
         initialize(this, getIndexHandle(), bufferMode, tableFlags, usageFlags, cacheConfig
            , indexExtensions, defaultType, forUpdate);
         }
      catch(SQLException e) {
         close(-1);
         throw e;
         }
      }

   /**
    * The steps run in a fixed order: initialize the handle, unlock it with the table flags, load
    * the indexes, set a cursor name if none exists, size the column cache to the column count, and
    * create the record buffer last from the source.
    */
   private static final void initialize(DbfCursor t, DbfTableFile index, int bufferMode
      , int tableFlags, int usageFlags, CacheConfig cacheConfig, String[] indexExtensions
      , short defaultType, boolean forUpdate) throws SQLException
      {
      index.ensureInitialized(cacheConfig);
      index.unlock(tableFlags);
      index.loadIndexes(indexExtensions, defaultType, forUpdate, cacheConfig);
      // A name already set on the source, such as an alias, is kept; the table's own name is used
      // only when no cursor name exists yet.
      if(t.source.getCursorName()==null
         && index.getTableName()!=null) t.source.setCursorName(index.getTableName());
      // ----- Allocate column cache and record buffer -----
      t.cachedColumns=new DbfIndexField[index.getColumnCount()];
      t.handle=index.newRecord(t.source, bufferMode);
      }

   /**
    * The cast relies on the source holding a DbfTableFile, which both constructors ensure before
    * initialize runs.
    */
   protected DbfTableFile getIndexHandle() throws SQLException
      { return (DbfTableFile)source.getTableHandle(); }

   /**
    * Reads the deleted-flag byte of the current record, found at record index handle.count times
    * elemSize bytes; for example, count 3 and elemSize 50 give byte 150. The scan loops below use
    * this to skip records marked deleted.
    */
   public boolean isBeforeFirst() throws SQLException
      { return DbfTableFile.isDeletedFlag(handle.buffer[handle.count*handle.elemSize]); }

   // ----- Static utility functions -----
   /// pack the underlying table, clearing the cache around it
   protected int locate(String[] indexExtensions, short defaultExtension, CacheConfig cacheConfig) throws SQLException
      {
      // The cache is cleared before the pack and refreshed after it, so cached values never
      // describe records the pack has moved; if packTable throws, the refresh does not run.
      clearCache();
      int result=getIndexHandle().packTable(getTable(), indexExtensions, defaultExtension
         , handle.rows, handle, cacheConfig);
      refreshCache();
      return result;
      }

   /**
    * Returns the record ids that the table handle finds for the given fields and in-use setting.
    */
   protected ObjectArrayList getMetadata(int fields, boolean inUse, String lineDelimited) throws SQLException
      { return getIndexHandle().findRecordIds(fields, inUse); }

   /**
    * Modify structure of DBF table in one SQL statement
    *
    *
    * @param tableDir   table file
    * @param flags   open mode
    * @return the number of renamed files when the table is renamed, otherwise
    *    the result of the alteration; a failed alteration drops the table
    */
   protected static int alterTable(VirtualFile tableDir, String[] indexExtensions
      , short defaultExtension, IntHashMap spec, short modifyFlag, int flags
      , CacheConfig cacheConfig) throws SQLException
      {
      // ----- Check validity -----
      if(!tableDir.exists()) throw SQLState.SQLException(
         "Failed to alter table "+tableDir+" because it doesn't exist.", 212992);
      // Both checks run before any file is opened, so a missing file or a directory fails without
      // touching the table.
      if(!tableDir.isPlainFile()) throw SQLState.SQLException(
         "Failed to alter table "+tableDir+" because it is a directory, not a file."
         , 212992);

      // ----- Alter the table -----
      DbfTableFile t=null;
      ArrayBase allTables=null;
      int result;
      try {
         // The table stays open while the files are collected because addIndexFiles reads memo and
         // index details from it. Files are gathered only when the spec holds a new name under key
         // 70 and the alteration did not fail.
         t=DbfTableFile.openTable(flags, tableDir, 1, cacheConfig);
         t.ensureInitialized(cacheConfig);
         result=t.alterTable(spec, modifyFlag, flags, cacheConfig);
         if(spec.get(70/*new name*/)!=null && result>=0) {
            allTables=new ObjectArrayList(5);
            allTables.add(tableDir);
            addIndexFiles(allTables, t, indexExtensions, defaultExtension, flags, cacheConfig);
            }
         }
      finally {
         // This runs whenever the open succeeded, including after an exception, so the handle is
         // released before any file is renamed or deleted.
         if(t!=null) { t.setRange(1, -1); t=null; }
         }

      // ----- Alteration failed: drop the table -----
      if(result<0) {
         // A negative result from alterTable makes this method drop the table and all of its
         // files, and it then returns the number of files that dropTable collected.
         return dropTable(false, tableDir, indexExtensions, defaultExtension, flags, cacheConfig);
         }

      // ----- Rename every collected file that shares the table's base name -----
      if(allTables!=null) {
         // The new-name entry is a list, and only its last element is used as the new base name.
         ObjectArrayList l=(ObjectArrayList)spec.get(70/*new name*/);
         String newBaseName=(String)l.get(l.size()-1);
         VirtualFile v;
         result=0;
         for(int i=0; i<allTables.size(); i++) {
            v=(VirtualFile)allTables.get(i);
            // A file is renamed only if its base name matches the table's, ignoring case, and
            // result counts only the renamed files. For example, with table ORDERS and new name
            // SALES, ORDERS.X becomes SALES.X, while an index file named IDX1.X stays as it is.
            if(v.getBaseName().equalsIgnoreCase(tableDir.getBaseName())) {
               String fileName=newBaseName;
               if(v.getExtension()!=null) fileName=fileName+"."+v.getExtension();
               v.renameTo(v.getSibling(fileName));
               result++;
               }
            }
         }
      return result;
      }

   /// delete data, memo and index files of the table
   protected static final int dropTable(boolean dbExists, VirtualFile tableDir, String[] indexExtensions
      , short defaultExtension, int flags, CacheConfig cacheConfig) throws SQLException
      {
      // ----- Check validity -----
      if(!tableDir.exists()) {
         // With dbExists set, a missing table is not an error and zero files are reported.
         if(dbExists) return 0;
         throw SQLState.SQLException("Failed to drop table "+tableDir
            +" because it doesn't exist.", 212992);
         }
      if(!tableDir.isPlainFile()) throw SQLState.SQLException("Failed to drop table "+tableDir
         +" because it is a directory, not a file.", 212992);

      // ----- Find all associated files -----
      DbfTableFile t=null;
      // The table file is added first, so it is the first to be deleted, followed by the memo and
      // index files.
      ArrayBase allTables=new ObjectArrayList(5);
      try {
         t=DbfTableFile.openTable(flags, tableDir, 1, cacheConfig);
         t.ensureInitialized(cacheConfig);
         allTables.add(tableDir);
         addIndexFiles(allTables, t, indexExtensions, defaultExtension, flags, cacheConfig);
         }
      finally {
         // The handle is released before deletion, so the table file is no longer held open when
         // it is removed.
         if(t!=null) { t.setRange(1, -1); t=null; }
         }

      // ----- Physically delete all files -----
      for(int i=0; i<allTables.size(); i++)
         ((VirtualFile)allTables.get(i)).delete();
      // The count is the number of files collected for deletion; the results of the individual
      // delete calls are not checked.
      return allTables.size();
      }

   /// -- truncate the table with its indexes loaded
   protected static final int truncateTable(boolean dbExists, VirtualFile tableDir, String[] indexExtensions
      , short defaultExtension, int flags, CacheConfig cacheConfig) throws SQLException
      {
      // ----- Check validity -----
      if(!tableDir.exists()) {
         // As with drop, when dbExists is set a missing table returns 0 instead of throwing.
         if(dbExists) return 0;
         throw SQLState.SQLException("Failed to truncate table "+tableDir
            +" because it doesn't exist.", 212992);
         }
      if(!tableDir.isPlainFile()) throw SQLState.SQLException("Failed to truncate table "+tableDir
         +" because it is a directory, not a file.", 212992);

      // ----- Physically truncate all files -----
      DbfTableFile t=null;
      // The indexes are loaded for update before countEntries runs, and its result is returned
      // directly; the finally block still releases the table after that value is computed.
      try {
         // -- open and init
         t=DbfTableFile.openTable(flags, tableDir, 1, cacheConfig);
         t.ensureInitialized(cacheConfig);
         // -- reload index for further processing
         t.loadIndexes(indexExtensions, defaultExtension, true, cacheConfig);
         // -- execute command
         return t.countEntries(tableDir.getBaseName(), cacheConfig.charSet);
         }
      finally {
         if(t!=null) { t.setRange(1, -1); t=null; }
         }
      }

   /// pack the table with its indexes loaded
   protected static final int packTable(boolean dbExists, VirtualFile tableDir, String[] indexExtensions
      , short defaultExtension, int flags, CacheConfig cacheConfig) throws SQLException
      {
      // ----- Check validity -----
      if(!tableDir.exists()) {
         if(dbExists) return 0;
         throw SQLState.SQLException("Failed to pack table "+tableDir
            +" because it doesn't exist.", 212992);
         }
      if(!tableDir.isPlainFile()) throw SQLState.SQLException("Failed to pack table "+tableDir
         +" because it is a directory, not a file.", 212992);

      // ----- Physically pack the table -----
      DbfTableFile t=null;
      try {
         t=DbfTableFile.openTable(flags, tableDir, 1, cacheConfig);
         t.ensureInitialized(cacheConfig);
         t.loadIndexes(indexExtensions, defaultExtension, true, cacheConfig);
         // Unlike the instance method locate, which passes the cursor's own row count and buffer,
         // this static path builds a TypedValue for 10 rows, sized from the table's column count
         // and record size, and passes the same row count to packTable.
         int rows=10;
         TypedValue javaTypes=new TypedValue(rows, t.getColumnCount(), t.getRecordSize());
         return t.packTable(tableDir.getBaseName(), indexExtensions, defaultExtension, rows, javaTypes, cacheConfig);
         }
      finally {
         if(t!=null) { t.setRange(1, -1); t=null; }
         }
      }

   // ----- Utility functions -----
   /// read the field names of a table from a catalog table into the array

   protected static final void loadFieldNames(DbfField[] fields, VirtualFile tableDir, String mainTable
      , int flags, CacheConfig cacheConfig) throws SQLException
      {
      // Only a plain file is read; in any other case the fields array is left unchanged.
      if(tableDir.isPlainFile()) {
         DbfCursor t;
         DbfIndexField c1, c2, c3, c4;
         // ----- Open table -----
         t=new DbfCursor(tableDir, 6, flags, cacheConfig, 1, null, (short)5, false);
         try {
         // ----- Get columns -----
         c1=(DbfIndexField)t.getColumnByName("OBJECTID");
         c2=(DbfIndexField)t.getColumnByName("PARENTID");
         c3=(DbfIndexField)t.getColumnByName("OBJECTTYPE");
         c4=(DbfIndexField)t.getColumnByName("OBJECTNAME");
         // All four catalog columns must exist; if any is missing nothing is read, and the cursor
         // is still closed by the finally block.
         if(!(c1==null||c2==null||c3==null||c4==null)) {
            // ----- Search the resultset -----
            mainTable=mainTable.toLowerCase();
            int mainTableID=-1, count=0;
            String tableType;
            t.open();
            // A single pass works in two phases. Until a "Table" row whose name matches mainTable
            // is found, the loop looks for that row and records its OBJECTID. After that, only
            // "Field" rows whose PARENTID equals that id fill the fields array in order. For
            // example, rows (1,0,Table,ORDERS) and (2,1,Field,CUSTNO) with mainTable "orders" give
            // id 1, and fields[0].rawBytes holds the bytes of CUSTNO.
            while(t.seek(1)) {
               if(t.isBeforeFirst()) continue; // A record marked deleted
               tableType=ValueConverter.asString(t.readValue(c3, 0, cacheConfig.charSet), cacheConfig.charSet);
               if(mainTableID<0) { // first phase : find master table
                  // only "Table" entries are matched
                  if("Table".equals(tableType) && mainTable.equalsIgnoreCase(ValueConverter.asString(
                     t.readValue(c4, 0, cacheConfig.charSet), cacheConfig.charSet)))
                     mainTableID=ValueConverter.toInt(t.readValue(c1, 0, cacheConfig.charSet), cacheConfig.charSet);
                  }
               else { // second phase : obtain field names
                  if("Field".equals(tableType) && mainTableID==ValueConverter.toInt(
                     t.readValue(c2, 0, cacheConfig.charSet), cacheConfig.charSet)) {
                     fields[count].rawBytes=ValueConverter.toBytes(
                        t.readValue(c4, 0, cacheConfig.charSet), cacheConfig.charSet);
                     // When the catalog name equals the field's own name bytes, rawBytes is set
                     // back to null, so it stays set only when the two names differ.
                     if(ArrayUtil.compareBytes(fields[count].rawBytes, 0, fields[count].nameBytes)==0)
                        fields[count].rawBytes=null;
                     // Scanning stops as soon as every slot in the fields array is filled.
                     if(++count>=fields.length)
                        break; // enough
                     }
                  }
               }
            }
         } finally { t.close(-1); }
         t=null;
         }
      }

   ////////////////////////////////////////////////////////////////////////
   // Private functions
   ////////////////////////////////////////////////////////////////////////

   /// Add the memo file and all index files to a specified list
   private static void addIndexFiles(ArrayBase allFiles, DbfTableFile t, String[] indexExtensions
      , short defaultExtension, int flags, CacheConfig cacheConfig) throws SQLException
      {
      // The memo file is added only when the table reports a memo and the opened memo file's kind
      // is nonzero.
      if(t.getHasMemo()) {
         VirtualFile memoFile=MemoFile.openMemoFile(t, t.getMemoType());
         if(memoFile.getKind()!=0)
            allFiles.add(memoFile);
         }
      // includeThis is true here, so the list file itself is also collected for renaming or
      // deletion.
      collectIndexes(allFiles, t, indexExtensions, defaultExtension, flags, cacheConfig, true);
      }

   /// find the INDICES table, falling back to IDS
   private static final VirtualFile findIndexDir(VirtualFile tableDir) throws SQLException
      {
      // INDICES is used when it is a plain file; otherwise the IDS member is returned whether or
      // not it exists, and the caller checks it with isPlainFile.
      VirtualFile f=tableDir.getMember(indicesName);
      if(f.isPlainFile()) return f;
      else return tableDir.getMember(idsName);
      }

   /**
    * Locate physical index files to a given list
    *
    */
   protected static final void collectIndexes(ArrayBase allFiles, DbfTableFile t, String[] indexExtensions
      , short defaultExtension, int flags, CacheConfig cacheConfig, boolean includeThis) throws SQLException
      {
      int i;
      VirtualFile f;
      // With table flags 2, only the DCX member is collected and every other source is skipped.
      if(t.getTableFlags()==2) {
         f=t.getVirtualFile().getMember("DCX");
         if(f.isPlainFile() && !allFiles.contains(f))
            allFiles.add(f);
         }
      else {
         // thisTableFile is the list file; it is read for index names and is also where
         // writeIndexList appends entries.
         VirtualFile thisTableFile=DBFIndex.getCgpFile(t.getVirtualFile());
         // ----- Get index files listed in the INDEXFILES column -----
         f=findIndexDir(t.getVirtualFile());
         if(f.isPlainFile()) {
            // Every non-deleted catalog row with a non-empty INDEXFILES value names a sibling of
            // the catalog, which is added if it is a plain file not already in the list. The
            // column must hold character data, or no rows are read.
            DbfCursor indexFiles=new DbfCursor(f, 6, flags, cacheConfig, 1, indexExtensions
               , defaultExtension, false);
            try {
            DbfIndexField c=(DbfIndexField)indexFiles.getColumnByName(indexFilesName);
            if(c!=null && ExprOperators.isCharacterData(c.getType())) {
               String indexFileName;
               indexFiles.open();
               while(indexFiles.seek(1)) {
                  if(indexFiles.isBeforeFirst()) continue; // A record marked deleted
                  indexFileName=ValueConverter.asString(indexFiles.readValue(c
                     , 0, cacheConfig.charSet), cacheConfig.charSet);
                  if(indexFileName!=null && indexFileName.length()!=0) {
                     VirtualFile indexFile=f.getSibling(indexFileName);
                     if(indexFile.isPlainFile() && !allFiles.contains(indexFile))
                        allFiles.add(indexFile);
                     }
                  }
               }
            } finally { indexFiles.close(-1); }
            indexFiles=null;
            // ----- Save the list to disk file and remove the index table -----
            if(f instanceof DiskFile && f.isPlainFile() && f.getFile().canWrite()) {
               writeIndexList(allFiles, thisTableFile, flags, t.getTableName());
               f.delete();
               }
            }
         // ----- Scan for NTX files -----
         int ntxCount=collectNtxIndexes(allFiles, thisTableFile, flags, t.getTableName());
         if(includeThis) {
            if(thisTableFile.isPlainFile())
               allFiles.add(thisTableFile);
            }
         // ----- Get index files from prefix -----
         if(defaultExtension!=5) for(i=1; i<10; i++) {
            f=t.getVirtualFile().getSibling(t.getName()+i, indexExtensions[defaultExtension]);
            if(f.isPlainFile()) {
               if(!allFiles.contains(f)) allFiles.add(f);
                  } else break;
            }
         // ----- Add production file as index -----
         if(ntxCount==0) {
            f=DBFIndex.findIndexFile(thisTableFile, t.getProductionIndex(), indexExtensions, flags);
            if(f!=null && !allFiles.contains(f)) allFiles.add(f);
            }
         }
      }

   /**
    * Add the index files named line by line in the list file, NTX by default
    *
    * @return the number of index files added
    *
    */
   protected static final int collectNtxIndexes(ArrayBase allFiles, VirtualFile thisTableFile, int flags, String charSet) throws SQLException
      {
      int count=0, off2, n;
      AbstractStorage ntx;
      // A missing list file adds nothing and returns 0.
      if(thisTableFile.isPlainFile()) {
         // ----- Open configuration file -----
         ntx=StorageFactory.open(thisTableFile, 6, flags, new CacheConfig(0, null, null, null));
         try {
         VirtualFile v;
         off2=0;
         ByteArrayBuilder ba=new ByteArrayBuilder(100); // will be expanded automatically
         // readLineTo returns the number of bytes it consumed, and the offset advances by that
         // amount; the loop ends when it returns zero or less. The builder is reset after each
         // line so the lines do not run together.
         while((n=ntx.readLineTo(off2, ba))>0) {
            off2+=n;
            String indexFileName=ba.decode(charSet);
            ba.reset();
            if(indexFileName!=null && indexFileName.length()!=0) {
               // A name with a dot after its first character is used as given; any other name gets
               // the NTX extension, so "CUST" becomes CUST.NTX and "CUST.IDX" is kept as it is.
               // Only plain files not already listed are added and counted.
               if(indexFileName.indexOf('.')>0) v=thisTableFile.getSibling(indexFileName);
               else v=thisTableFile.getSibling(indexFileName, "NTX");
               if(v.isPlainFile() && !allFiles.contains(v))
                  { allFiles.add(v); ++count; }
               }
            }
         } finally { ntx.close(); ntx=null; }
         }
      return count;
      }

   /**
    * Append the disk files of the list to the index list file, one per line
    *
    */
   protected static final int writeIndexList(ArrayBase allFiles
      , VirtualFile productionIndexFile, int flags, String charSet) throws SQLException
      {
      int i;
      VirtualFile f;
      // ----- Generate file names or relative paths -----
      ByteArrayBuilder ndxFiles=new ByteArrayBuilder(100); // will be expanded automatically
      for(i=0; i<allFiles.size(); i++) {
         f=(VirtualFile)allFiles.get(i);
         // Only plain files that are disk files are written; any other entry is skipped.
         if(f instanceof DiskFile && f.isPlainFile()) {
            String pathThisFile;
            // A file in the same folder as the list file is written as its bare name. Otherwise
            // the list folder's canonical prefix is stripped, or failing that the plain parent
            // path plus one separator character, and if neither prefix matches the full canonical
            // path is kept.
            if(ValueConverter.valueEquals(productionIndexFile.getParent(), f.getParent())) {
               // Same folder: the name alone
               pathThisFile=f.getName();
               }
            else {
               // Relative to the list file's folder where possible
               pathThisFile=f.getCanonicalPath();
               String parentCanonicalPath=productionIndexFile.getParentCanonicalPath();
               if(parentCanonicalPath!=null && pathThisFile.startsWith(parentCanonicalPath))
                  pathThisFile=pathThisFile.substring(parentCanonicalPath.length());
               else {
                  String mdxparent=productionIndexFile.getParent().getFile().getPath();
                  String absolutePath=f.getFile().getPath();
                  if(absolutePath.startsWith(mdxparent))
                     pathThisFile=absolutePath.substring(mdxparent.length()+1);
                  }
               }
            // Each entry is encoded with the given character set and ends with CR LF, the form
            // that readLineTo splits on.
            ndxFiles.write(StringCodec.encode(pathThisFile, charSet));
            ndxFiles.writeByte((byte)13/*CR*/);
            ndxFiles.writeByte((byte)10/*LF*/);
            }
         }
      // ----- Save to disk -----
      int result=0;
      // With no entries, the list file is neither opened nor created.
      if(ndxFiles.getCount()>0) {
         AbstractStorage ntx=StorageFactory.open(productionIndexFile, 3, flags, new CacheConfig(0, null, null, null));
         try {
         // New entries are appended after the existing contents. The result is 1 only when the
         // file already held data before the append, and 0 otherwise.
         long off=ntx.getLength();
         // Only the first getCount bytes of the array returned by ensureCapacity are written.
         ntx.writeRangeAt(off, ndxFiles.ensureCapacity(ndxFiles.getCount()), 0, ndxFiles.getCount());
         if(off>0) result=1;
         } finally { ntx.close(); ntx=null; }
         }
      return result;
      }

   }// end class DbfCursor

/*
 * Manages tables stored as CSV text or as binary data files with a fixed header, covering opening,
 * creating, dropping, packing and the companion file lists. Opening goes through
 * SharedTextTable.openTable: a MappedTextTable result is served as a TextResultSet, otherwise a
 * TextTable is built and initTable waits for the storage to load, sets the access mode, builds
 * indexes and takes a buffer. The create methods reserve the file key in the shared opener before
 * writing and release that placeholder in a finally block. Drop and pack open the shared storage
 * in mode 1 and release it in finally. buildBinaryImage writes the binary layout that
 * loadBinaryTable reads back.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueUtils;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.CursorResultSet;
import com.valsalia.sql.Buffer;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.PropertySettings;
import com.valsalia.sql.ResultFactory;
import com.valsalia.sql.StorageTable;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.StorageFactory;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Table stored in a text (CSV) file, or in a binary data file when no CSV settings are given.
 * Large column values are kept in a companion .LOB file.
 */


class TextTable extends StorageTable {
  /**
   * Marker at offset 0 of every binary data file; loadBinaryTable compares the file's leading
   * bytes with it to recognise the binary format.
   */
  private final static byte[] BINARY_HEADER = "Acme's Binary Data File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();
  /**
   * Format byte stored at offset 128; loadBinaryTable rejects a file whose byte there differs.
   */
  private final static byte FORMAT_ID = 15;

  protected  boolean isEmpty() throws SQLException {
    return this.getStorage().hasLobFile();
  }

  /**
   * Shared storage that turns out to be a MappedTextTable is served through a TextResultSet instead of
   * a TextTable.
   */
  protected static AbstractTable2 openTable(ConnectionHandle con, final FileEntry src, CsvSettings settings, final TextDatabase db, final ConnectionInfo info, int i, final int type, final DatabaseConfig config, int retrieveMode, boolean alwaysUseNewOpener) throws SQLException {

          // The shared storage is opened before the TextTable exists, so each failure below gives
          // it back: before setHandle by releasing the storage directly, afterwards by releasing
          // the table's cursor.
          Object storage = SharedTextTable.openTable(type, src, settings, db, i, config);
          if (storage instanceof MappedTextTable){
               return new TextResultSet(info, (MappedTextTable)storage, i, config);
          }
          TextTable table =  null;
          try{
                table =  new TextTable(con, src, settings, info, i, type, config, retrieveMode, alwaysUseNewOpener);
          }catch(SQLException e){
              ((SharedTextTable)storage).release(i, -1);
              throw e;
          }
          try {
            // The handle must be set before initTable, because initTable takes its buffer through
            // table.id.
            table.id.setHandle((SharedTextTable)storage);
            initTable(table, (SharedTextTable)storage, retrieveMode, i, type, config, alwaysUseNewOpener);
            return table;
          }catch(SQLException e){
              ResultFactory.releaseCursor(table, -1);
              throw e;
          }
  }

  // used by openTable()
  private TextTable(ConnectionHandle con, final FileEntry src, CsvSettings settings, final ConnectionInfo info, int i, int type, final DatabaseConfig config, int retrieveMode, boolean alwaysUseNewOpener) throws SQLException {
    // Only builds the base from a fresh result set; openTable attaches the shared storage
    // afterwards.
    super(TextDatabase.createResultSet(con, src.getTableName(), info, i, config), info.getTableName());
  }

   protected  TextTable(CursorResultSet rs, final String table, final int i, int type, final DatabaseConfig config, int retrieveMode, boolean alwaysUseNewOpener) throws SQLException {
        super(rs, table);
        this.open = false;
        try {
          // Unlike openTable, this constructor uses storage already reachable through the given
          // result set's id.
          initTable(this, this.getStorage(), retrieveMode, i, type, config, alwaysUseNewOpener);
        }catch (SQLException e){
          ResultFactory.releaseCursor(this, -1);
          throw e;
        }
  }

    private final static void initTable(TextTable table, SharedTextTable storage, int retrieveMode, int i, int type, DatabaseConfig config, boolean toBuildLocationIndex) throws SQLException {
        // Loading must finish before indexes are built and before getRowCount sizes the cursor
        // array, so both reflect the loaded file.
        storage.waitForLoad(config);
        storage.setAccessMode(i);
        storage.initIndexes(toBuildLocationIndex, config);
        // One IndexCursor slot per row present at initialisation.
        table.cursors = new IndexCursor[storage.getRowCount()];
        table.position = storage.getBuffer(table.id, retrieveMode);
    }


    protected SharedTextTable getStorage() throws SQLException {
        return (SharedTextTable)this.id.getHandle();
    }

    public boolean isIndexValid() throws SQLException {
        return this.getStorage().checkRow(this.position, this.position.start);
    }


  /**
   * Column offsets are cumulative widths: if recordLength starts at 0, columns of widths 10, 4 and
   * 8 get offsets 0, 10 and 14 and a recordLength of 22.
   */
  protected static TableInfo buildColumns(PropertySettings dbName, CsvSettings settings, RowCache cols, final DatabaseConfig config) throws SQLException {

    TableInfo tbl = new TableInfo(dbName, settings);
    tbl.columns = new TextColumn[cols.size()];
    for(int i=0; i<cols.size(); i++) {
      ColumnInfo column = (ColumnInfo)cols.get(i);
      tbl.columns[i] = new TextColumn(column, tbl, config.charset);
      tbl.columns[i].index = i;
      tbl.columns[i].offset = tbl.recordLength;
      tbl.recordLength += tbl.columns[i].getWidth();
      // Any computed column sets hasComputedColumns, while only non-computed columns can set
      // hasLob.
      tbl.hasComputedColumns |= tbl.columns[i].computed;
      if(tbl.columns[i].computed == false) {
        tbl.hasLob |= tbl.columns[i].isLob;
      }
    }
    
     // A CSV table with no column definitions gets null columns and hasLob true; a binary table
     // (null settings) keeps the empty array.
     if(settings!=null && tbl.columns.length==0) {
        tbl.columns = null;
        tbl.hasLob = true;
     }
     
     return tbl;
  }




    /**@param cols column definitions
     * */
    protected final static int createTable(boolean ifNotExist, final FileEntry src, CsvSettings settings, final RowCache cols, final int type, final DatabaseConfig config, final TextDatabase db) throws SQLException {
        // An existing file or memory entry is reused rather than rewritten; a directory with the
        // same name is an error.
        final boolean builtNewTable;
        if (src.exists()) {
            if (src.isFile() || src instanceof com.valsalia.storage.MemoryEntry) {
              builtNewTable = false;
            } else {
              throw SQLState.SQLException("Failed to create table "+src+" because there is a directory with the same name.", 245760);
            }
        }else {
            builtNewTable = true;
        }

        TableInfo tbl = buildColumns(db.getSettings(), settings, cols, config);
        // A wildcard path is handed to the index registry and no file is written here.
        if (TableRegistry.hasWildcard(src.getPath())) {
            return db.indexRegistry.createTable(ifNotExist, src.getPath(), tbl);
        }
        final String filePath = SharedTextTable.buildKey(src, type);


        // With ifNotExist, a key already registered or held by the shared opener returns 0 without
        // touching any file.
        if (ifNotExist && (db.indexRegistry.getObject(filePath)!=null || SharedTextTable.getSharedOpener().contains(filePath))) {
          return 0;
        }
        
        int rc=0;
        try {
            // If the key cannot be reserved within lockTimeout this throws, and the outer finally
            // still runs.
            if (!SharedTextTable.getSharedOpener().reserve(filePath, config.lockTimeout)) {
                throw SQLState.SQLException("Failed to define a table view "+src+" because its relative table is open.", 245760);
            }
            
    if (builtNewTable) {
      byte[] binary = null;
      // Only binary tables get the header image, and its length becomes headerLength; CSV tables
      // start from an empty file.
      if(settings==null) {
         binary = buildBinaryImage(cols, config);
         tbl.headerLength = binary.length;
      }
      StorageFactory.writeStorage(src, binary, type, config);
      // The file just written is reopened in mode 1 so the CSV comment and column header text can
      // be written into it.
      FileWriter l = StorageFactory.open(src, 1, type, config);
      try{
      if(settings!=null) {
         int headerLen = 0;
         byte[] header=null;
         // Comment text goes first at offset 0, and the column header follows at headerLen.
         if(tbl.format.commentCount > 0) {
            header = ValueUtils.toBytes(tbl.format.commentText, config.charset);
            l.writeAt(0, header);
            headerLen += header.length;          
         }
         if(tbl.format.header && tbl.columns!=null) {
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<tbl.columns.length; i++) {
               sb.append(tbl.columns[i].getName());
               // Names are joined by the separator, and the end-of-line follows the last name;
               // separator bytes are appended as chars of their unsigned value, so columns A and B
               // with separator ',' give "A,B" then the eol.
               if(i != cols.size()-1) {
                   if(tbl.format.separator!=null) {
                       for(int k=0; k<tbl.format.separator.length; k++) {
                           sb.append((char)(tbl.format.separator[k]&0xFF));
                       }
                   }
               }else{
                   byte[] colEnd = tbl.format.eol;
                   sb.append(StringUtil.decode(colEnd, config.charset));
               }
            }
            header = ValueUtils.toBytes(sb.toString(), config.charset);
            l.writeAt(headerLen, header);
         }
         
      }
      }finally{
      l.dispose();
      l = null;
      }
      // rc counts the files created: 1 for the table, plus 1 for the LOB file when a binary table
      // has LOB columns.
      rc = 1;
      if(tbl.hasLob&&settings==null) {
         StorageFactory.writeStorage(src.withExtension("LOB"), com.valsalia.storage.LobFile.emptyHeader(0), type, config);
         rc+=1;
      }
    } 
  } finally {
      try {
        // an existing text file is reopened so that its header gets checked against the new columns
        if(builtNewTable == false && settings!=null && settings.header && tbl.columns!=null) {
           FileWriter l=null;
           try{
            l = StorageFactory.open(src, 3, type, config);
            l = new TextFileTable(l, src, tbl, null, 3, type, config);
            // Mismatch warnings from the header check are passed to the database instead of
            // failing the create.
            SQLWarning warning = ((TextFileTable)l).getWarnings();
            if (warning != null) {
                db.addWarning(warning);
                ((TextFileTable)l).clearWarnings();
            }
           }finally {
            if(l!=null) {
            	l.dispose();
            	l=null;
            }
           }
        }
      }finally {
        // Runs on every path, including a failed reserve or write, so the placeholder for the key
        // is always freed.
        SharedTextTable.getSharedOpener().releasePlaceholder(filePath);
        db.indexRegistry.putObject(ifNotExist, filePath, tbl);
      }
  }
      
      return rc;

    }
    
    
    
    
     /**
      * Copies the stream into a newly created file; an existing file is left untouched and rc
      * stays 0. No column definitions are built or registered here.
      */
     protected final static int createTableFromStream(boolean ifNotExist, final FileEntry src,  java.io.InputStream in, final int type, final DatabaseConfig config, final TextDatabase db) throws SQLException {
        final boolean builtNewTable;
        if (src.exists()) {
            if (src.isFile() || src instanceof com.valsalia.storage.MemoryEntry) {
              builtNewTable = false;
            } else {
              throw SQLState.SQLException("Failed to create table "+src+" because there is a directory with the same name.", 245760);
            }
        }else {
            builtNewTable = true;
        }

        final String filePath = SharedTextTable.buildKey(src, type);
        if (ifNotExist && (db.indexRegistry.getObject(filePath)!=null || SharedTextTable.getSharedOpener().contains(filePath))) {
          return 0;
        }
        
        int rc=0;
        try {
            if (!SharedTextTable.getSharedOpener().reserve(filePath, config.lockTimeout)) {
                throw SQLState.SQLException("Failed to define a table view "+src+" because its relative table is open.", 245760);
            }
            
    if (builtNewTable) {
      StorageFactory.writeStorage(src, null, type, config);
      FileWriter l = StorageFactory.open(src, 1, type, config);
      try{
             l.writeAt(0, in);
      }finally{
         l.dispose();
         l = null;
      }
      rc = 1;
    } 
  } finally {
        SharedTextTable.getSharedOpener().releasePlaceholder(filePath);
      }
      return rc; 

    }

    /**
     * Collects the data file, its companion (.CSL for CSV, .LOB for binary), the .CSI file for
     * CSV, and the files from addTableFiles, then deletes them after the shared table is released.
     */
    protected static final int dropTable(boolean ifExist, FileEntry src, CsvSettings settings, TextDatabase db, final int type, final DatabaseConfig config) throws SQLException {
        if (!src.exists()) {
            if (ifExist) {
                return 0;
            }else{
                throw SQLState.SQLException("Failed to drop table "+src+" because it doesn't exist.", 212992);
            }
        }
        if (!src.isFile()) {
            throw SQLState.SQLException("Failed to drop table "+src+" because it is a directory, not a file.", 212992);
        }
            SharedTextTable l = null;
            RowCache fs = new ObjectArrayList(5);
            try {
                l = (SharedTextTable)SharedTextTable.openTable(type, src, settings, db, 1, config);
                boolean ret1 = settings!=null;
                fs.add(src);
                // ret1 is true for CSV tables and selects their companion extensions.
                FileEntry lob = src.withExtension(ret1?"CSL":"LOB");
                if(lob.isFile()) {
                  fs.add(lob);
                }
                if(ret1) {
                    FileEntry li = src.withExtension("CSI");
                    if(li.isFile()){
                       fs.add(li); 
                    }
                }

                addTableFiles(fs, src, ret1, type, config, true);

            }finally {
                if(l!=null){
                  l.release(1, -1);
                  l = null;
                }
            }
            for (int i = 0; i < fs.size(); i++) {
                ((FileEntry)fs.get(i)).delete();
            }
            // Returns how many files were collected; the results of delete are not checked.
            return fs.size();
    }


  protected final static int packTable(boolean ifExist, FileEntry src, CsvSettings settings, TextDatabase db, final int type, final DatabaseConfig config, String method) throws SQLException {
      if (!src.exists()) {
        if (ifExist) {
          return 0;
        }else{
                throw SQLState.SQLException("Failed to pack table "+src+" because it doesn't exist.", 212992);
        }
      }
      if (!src.isFile()) {
        throw SQLState.SQLException("Failed to pack table "+src+" because it is a directory, not a file.", 212992);
      }
            SharedTextTable l = null;
                 
      try {
                SharedTextTable.buildKey(src, type);
                l = (SharedTextTable)SharedTextTable.openTable(type, src, settings, db, 1, config);
                // The load must finish and indexes must exist before the buffer is sized from
                // getRowCount and getRecordSize.
                l.waitForLoad(config);
                l.initIndexes(true, config);
                
                int fixedLoc = 10;
                Buffer buf = new Buffer(fixedLoc, l.getRowCount(),l.getRecordSize());
                
                return l.packTable(src.getTableName(), fixedLoc, buf, config);
                

            }finally {
                if(l!=null){
                  l.release(1, -1);
                  l = null;
                }
            }

    }


    
    protected final static void addTableFiles(RowCache fs, FileEntry src, boolean ret1, final int type, final DatabaseConfig config, boolean addSrc) throws SQLException {
        // Files listed in the data file are added first; when it lists none, the index file is
        // added unless already present.
        FileEntry dcsv = TextIndexSet.findDataFile(src, ret1);

        // The charset is passed as the table argument, which collectChildFiles uses to decode each
        // line.
        int ci = collectChildFiles(fs, dcsv, type, config.charset);
        if(addSrc && dcsv.isFile()) {
           fs.add(dcsv);
        }
        if(ci == 0) {
           FileEntry csi = TextIndexSet.findIndexFile(src, ret1, type);
           if(csi != null && fs.contains(csi)==false) {
                   fs.add(csi);
           }
        }
    }    

    /** Adds the existing files listed line by line in the given file; returns how many were added. */
    protected final static int collectChildFiles(RowCache fs, FileEntry dcsv, int type, String table) throws SQLException{
       // Each readLine reads from position row, and row then advances by the n it returns; the
       // loop ends once n is zero or less.
       int m = 0;
       if(dcsv.isFile()){
          FileWriter l = StorageFactory.open(dcsv, 6, type, new DatabaseConfig(0, null, null, null));
          try{
          int row = 0;
          ByteBuilder b = new ByteBuilder(100);
          byte[] buf = new byte[512];
          int n = -1;
          while((n=l.readLine((long)row, b, buf))>0){
             row += n;
             String val = b.decode(table);
             b.reset();
             // Blank lines are skipped, and each path is resolved against dcsv; only existing
             // files not already in fs are added and counted.
             if(val!=null && val.length()!=0){
                  FileEntry at = dcsv.resolve(val);
                  if(at.isFile()){
                     if(fs.contains(at)==false){
                        fs.add(at);
                        m++;
                     }
                  }
             }
          }
          }finally{
          l.dispose();
          l = null;
          }
       }
       return m;
    }

    
    
    /** Appends the names of the existing files, one per line, to the given file. */
    protected final static int writeFileNames(RowCache fs, FileEntry dhbt, int type, String table) throws SQLException{
       // Each existing file's path is encoded and followed by CR LF, so collectChildFiles can read
       // it back line by line.
       ByteBuilder b = new ByteBuilder(100);
       {
       for(int i=0; i<fs.size(); i++){
                FileEntry at = (FileEntry)fs.get(i);
                if(at.isFile()){
                    b.write(ValueUtils.toBytes(at.getPath(), table));
                    b.append((byte)0x0D);
                    b.append((byte)0x0A);                                         
                }
       }
       }
       int m = 0;
       if(b.size()>0){
           // The names are appended at the current end of the file.
           FileWriter l = StorageFactory.open(dhbt, 3, type, new DatabaseConfig(0, null, null, null));
           long pos;
           try{
           pos = l.length();
           l.writeAt(pos, b.toByteArray());           
           }finally{
           l.dispose();
           }
           // Returns 1 only when the file already had content before the append, and 0 when it was
           // empty, even though the names were written.
           if(pos>0){
              m=1;
           }
       }
       return m;
    }



    protected  com.valsalia.global.ObjectArrayList getIndexInfo(int onlyColumn, boolean toInit, String locateRow) throws SQLException {
       return this.getStorage().getIndexRows(onlyColumn, toInit);
    }


    
    // binary layout: marker text, format id at 128, total header length at 129, column block length at 133, column block from 137
    protected  static TableInfo loadBinaryTable(PropertySettings dbName, FileEntry src, int type, int i, DatabaseConfig config) throws SQLException {
         FileWriter l = StorageFactory.open(src, type, i, config);
         try{
            byte[] h = new byte[BINARY_HEADER.length];
            l.readAt(0, h, 0, h.length);
            // A file whose leading bytes differ from the marker yields null rather than an error.
            if(!ArrayUtil.equalBytes(BINARY_HEADER, h)) return null;
            // The same buffer is reused at offset 128: h[0] is the format id, h[1..4] the total
            // header length and h[5..8] the column block length.
            l.readAt(128, h, 0, h.length);
            final int headerLen = ByteUtil.readInt(h, 1, 4);
            final int columnsLen = ByteUtil.readInt(h, 5, 4);
            // The header must reach at least offset 137, where the column block starts, must not
            // be shorter than the block, and must fit in the file.
            if(h[0]!=FORMAT_ID || headerLen<137 || headerLen<columnsLen || l.length()<headerLen){
                 throw SQLState.SQLException("Acme doesn't know that kind binary data file.", 786689);
            }
            // The buffer grows only when the column block is longer than it; fromBytes reads just
            // columnsLen bytes.
            if(h.length<columnsLen) {
               h = new byte[columnsLen];
            }
            l.readAt(137, h, 0, columnsLen);
            RowCache cols = com.valsalia.sql.ColumnInfo.fromBytes(h, 0, columnsLen);
            TableInfo tbl =  buildColumns(dbName, null, cols, config);
            tbl.headerLength = headerLen;
            return tbl;
         }finally{
            l.dispose();
         }
    }

    
    /**
     * For a 40-byte column block the image is 177 bytes, with 177 written at 129 and 40 at 133;
     * createTable stores this length as headerLength.
     */
    private final static byte[] buildBinaryImage(RowCache cols, DatabaseConfig config) throws SQLException {
      byte[] cneColumns = com.valsalia.sql.ColumnInfo.toBytes(cols);
      byte[] r = new byte[137+cneColumns.length];                
      ArrayUtil.copyBytes(BINARY_HEADER, 0, r, 0, BINARY_HEADER.length);
      r[128] = FORMAT_ID;
      ByteUtil.writeInt(r.length, r, 129, 4);
      ByteUtil.writeInt(cneColumns.length, r, 133, 4);                                           
      ArrayUtil.copyBytes(cneColumns, 0, r, 137, cneColumns.length);                                        
      return r;      
    }
    
}

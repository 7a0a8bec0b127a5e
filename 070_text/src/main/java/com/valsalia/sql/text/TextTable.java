/*
 * Creates, fills, drops and packs table files, and reads the layout of binary data files. Open
 * tables keep their file state in a pooled TextSharedTable, which each TextTable reaches through
 * handleHolder. openTable either returns a mapped result set or builds a TextTable, attaches the
 * shared table and initializes it. The create paths check the pool and schema cache and hold the
 * pool lock on the table key, releasing it in a finally block. A binary file starts with a fixed
 * header; at offset 128 come a kind byte, the total length and the metadata length, followed by
 * the serialized column definitions.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.Cursors;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.SchemaCache;
import com.valsalia.sql.SqlConnection;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.SessionHandle;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.TableInfo;
import com.valsalia.sql.IndexFiles;
import com.valsalia.sql.common.TableName;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * One session's view of a table whose file state lives in a shared TextSharedTable held by
 * handleHolder.
 */
class TextTable extends BaseTable {
  /**
   * readBinaryLayout compares this byte for byte against the start of a file, and buildBinaryImage
   * copies it to offset 0. Its length also sizes the first read buffer.
   */
  private static final byte[]binaryHeader="Quillsoft's Binary Data File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();
  /**
   * These are the kind bytes accepted at offset 128. Only extendedKind is written here, and on
   * reading it adds one unit to currentRow.
   */
  private static final byte plainKind=15;
  protected static final byte extendedKind=16;

  @Override
  protected boolean checkValid() throws SQLException {
    return getHandle().isValid();
  }

  /**
   * Opens a table; a mapped table is returned through its own result set.
   */
  protected static TableCursor openTable(SessionHandle conn,VirtualFile file, CsvSettings settings,TextDatabaseMetaData metaData,TableName source,int openMode,int storageMode,ConnectionInfo config,int nLockTimeout,boolean booDDL) throws SQLException {
    // The shared open may return a MappedTextTable instead of a TextSharedTable, and that case
    // skips TextTable entirely.
    Object table=TextSharedTable.openTable(storageMode, file,settings,metaData,openMode,config);
    if(table instanceof MappedTextTable) {
      return new MappedTextResultSet(source, (MappedTextTable)table, openMode,config);
    }
    TextTable t=null;
    // If construction fails, the shared table was never attached, so it is released directly with
    // the open mode before the exception is rethrown.
    try{
      t=new TextTable(conn,file,settings,source,openMode,storageMode,config, nLockTimeout,booDDL);
    }catch(SQLException ex){
      ((TextSharedTable)table).release(openMode, -1);
      throw ex;
    }
    // Once the shared table is attached, a failure is cleaned up through Cursors.release on the
    // new table instead of the direct release above.
    try{
      t.handleHolder.attach((TextSharedTable)table);
      TextTable.initTable(t,(TextSharedTable)table,nLockTimeout, openMode,storageMode,config, booDDL);
    }catch(SQLException ex){
      Cursors.release(t,-1);
      throw ex;
    }
    return t;
  }

  private TextTable(SessionHandle conn, VirtualFile file, CsvSettings settings,
                    TableName source, int openMode, int storageMode, ConnectionInfo config,
                    int bBulk, boolean booDDL) throws SQLException {
    // Builds the per-session connection from the file path, table name, open mode and config.
    // openTable initializes the table only after the attach.
    super(
      TextDatabaseMetaData.createTableConnection(conn,file.getPath(),source,openMode,config),
      source.getLocation()
      );
  }

  protected TextTable(SqlConnection conn, String url,int openMode,int storageMode,ConnectionInfo config, int nLockTimeout,boolean booDDL) throws SQLException {
    super(conn, url );
    pendingOpen=false;
    try{
      // Here the shared table is the one already held through the base class, not a new pool open.
      TextTable.initTable(this, getHandle(), nLockTimeout, openMode,storageMode,config, booDDL);
    }catch(SQLException ex){
      Cursors.release(this,-1);
      throw ex;
    }
  }
  /**
   * Runs in a fixed order: load the shared table, apply the open mode, ensure the indexes, give
   * one accessor slot per column, then open this session's cursor with the lock timeout.
   */
  private final static void initTable(TextTable t,TextSharedTable table, int nLockTimeout,int openMode,int storageMode,ConnectionInfo config, boolean booDDL) throws SQLException {
    table.ensureLoaded(config);
    table.setMode(openMode);
    table.ensureIndexes(booDDL, config);
    t.fieldBuffers=new ColumnAccessor[table.getColumnCount()];
    t.cursor=table.openCursor(t.handleHolder, nLockTimeout);
  }
  protected TextSharedTable getHandle()throws SQLException {
    // Every access goes through handleHolder, so callers see whichever shared table it currently
    // holds.
    return (TextSharedTable)handleHolder.current();
  }
  @Override
  public boolean atEnd()throws SQLException {
    // The shared table decides end of data from this session's cursor and its position.
    return getHandle().isAfterLast(cursor, cursor.position);
  }

  /**
   * Builds the record layout from the column definitions.
   */
  protected static CsvTableInfo buildRecordLayout(TableInfo parser,
    CsvSettings settings, ObjectList columns, ConnectionInfo config) throws SQLException {
    CsvTableInfo info=new CsvTableInfo(parser, settings);
    info.columns=new ColumnValue[columns.size()];
    for (int i = 0; i < columns.size(); i++) {
      ColumnDefinition column = (ColumnDefinition) columns.get(i);
      info.columns[i] = new ColumnValue(column, info, config.charset);
      // digits holds the column index and scale holds the column's offset, taken from currentRow
      // before this column's length is added. Lengths 10 and 4 give offsets 0 and 10 and a running
      // total of 14.
      info.columns[i].digits = i;
      info.columns[i].scale = info.currentRow;
      ColumnValue col = info.columns[i];
      info.currentRow += col.getLength();
      // Any LOB column sets headerPresent, and quotedRecord is set only by non-LOB columns flagged
      // large.
      info.headerPresent |= col.lobFlag;
      if (!info.columns[i].lobFlag) {
        info.quotedRecord |= info.columns[i].large;
      }
    }
    // A text table with no columns keeps columns null and forces quotedRecord. The check depends
    // on settings, so a binary layout with no columns keeps an empty array.
    if (settings != null && info.columns.length == 0) {
      info.columns = null;
      info.quotedRecord = true;
    }
    else if (settings != null || info.headerPresent) {
      info.eolSeen = true;
      info.currentRow++;
    }
    return info;
  }

  /**
   * Creates a table file from column definitions. Without settings the
   * binary data format is written, otherwise a text file with optional header.
   */
  protected static final int createTableFromRecords(boolean booCheckExistence,VirtualFile file, CsvSettings settings, ObjectList fields,int storageMode,ConnectionInfo config,TextDatabaseMetaData metaData) throws SQLException {
    // preCreated stays true only when no file exists yet. For an existing regular file it becomes
    // false, so nothing is written and the count stays 0.
    boolean preCreated=true;
    if (file.exists()) {
      if (file.isFile() == false)throw SQLState.SQLException("Failed to create table " + file + " because there is a directory with the same name.", 245760);
      preCreated=false;
    }
    CsvTableInfo csvtable=TextTable.buildRecordLayout(metaData.getPropertyParser(),settings,fields, config);
    // A name already in SchemaCache is registered there and returned with no file work or locking.
    if (SchemaCache.isCached(file.getName())) return metaData.schemaCache.register(booCheckExistence,file.getName(), csvtable);

    String url2=TextSharedTable.tableKey(file,storageMode);
    // With existence checking, a table already in the schema cache or open in the pool counts as
    // present and yields 0.
    if(booCheckExistence){
      if (metaData.schemaCache.lookup(url2) != null || TextSharedTable.getSharedPool().isOpen(url2)) {
          return 0;
      }
    }
    try {
      // The pool lock on the table key covers creation and the header check. The outer finally
      // releases it even on failure.
      if((TextSharedTable.getSharedPool().tryLock(url2, config.lockTimeout)==false))
        throw SQLState.SQLException("Failed to define a table view " + file + " because its relative table is open.", 245760);
      int add=0;
     if (preCreated) {
      byte[] buffer = null;
      // A binary table writes its whole image at creation, and the image length becomes
      // currentColumn, the same value stamped into the file.
      if (settings == null) {
        buffer = TextTable.buildBinaryImage(fields, config);
        csvtable.currentColumn = buffer.length;
      }
      FileAccess.createFile(file, buffer,storageMode,config);
      RandomFile handle = FileAccess.open(file, 1, storageMode, config);
      try {
      if (settings != null) {
        int offset = 0;
        // An optional table name goes at offset 0, and the header follows directly after its
        // encoded bytes.
        if (csvtable.settings.nameLength > 0) {
          byte[] nameBytes = StringUtil.encode(csvtable.settings.tableName, config.charset);
          handle.write(0L, nameBytes);
          offset += nameBytes.length;
        }
        if (csvtable.settings.hasHeader) {
          StringBuffer tmp = new StringBuffer();
          for (int i = 0; i < csvtable.columns.length; i++) {
            tmp.append(csvtable.columns[i].getName());
            // Each separator byte is widened to a char through & 0xff and placed between names.
            // After the last name the decoded quoteChars are appended instead, so names a and b
            // with separator ',' give a,b followed by quoteChars.
            if ( (i != fields.size() - 1)) {
              if (csvtable.settings.separator != null) {
                for(int j=0; j<csvtable.settings.separator.length;j++)
                  tmp.append((char) (csvtable.settings.separator[j] & 0xff));
              }
            }
            else {
              tmp.append(StringUtil.decode(csvtable.settings.quoteChars, config.charset));
            }
          }
          handle.write(offset, StringUtil.encode(tmp.toString(), config.charset));
        }
      }
      } finally {
        handle.close();
        handle = null;
      }
      // 1 counts the data file. A binary table with a large non-LOB column also gets a companion
      // lob file, making 2.
      add = 1;
      if(csvtable.quotedRecord&&(settings==null)){
        FileAccess.createFile(file.withExtension("lob"), LobFile.header(0), storageMode,config);
        ++add;
      }
     }
      return add;
    }finally{
      try {
          // an existing file with a header gets its header checked
          if(preCreated==false&&settings!=null&&settings.hasHeader&&csvtable.columns!=null){
            RandomFile handle = null;
            try {
              handle = FileAccess.open(file, 3, storageMode,config);
              handle=new TextDataFile( handle, file, csvtable, null, 3,storageMode, config);
              SQLWarning objWarning=((TextDataFile)handle).peekWarning();
              if(objWarning!=null){
                metaData.addWarning(objWarning);
                ((TextDataFile)handle).resetWarning();
              }
            }finally{
              if(handle!=null)handle.close();
            }
          }
      }
      finally{
        TextSharedTable.getSharedPool().unlock(url2);
        // The schema cache gets the new layout after the unlock, whether creation succeeded or
        // failed.
        metaData.schemaCache.update(booCheckExistence,url2, csvtable);
      }
    }
  }

  /** Creates a new table whose file content is read from an input stream. */
  protected static final int createTableFromStream(boolean booCheckExistence, VirtualFile file,InputStream inputStream,int storageMode,ConnectionInfo config,TextDatabaseMetaData metaData) throws SQLException {

    // Follows the same existence and lock rules as createTableFromRecords. An existing file is
    // left untouched and 0 is returned; otherwise the stream is written from offset 0 into a new
    // file and 1 is returned.
    boolean preCreated=true;
    if(file.exists()){
      if (file.isFile()==false) throw SQLState.SQLException("Failed to create table " + file +" because there is a directory with the same name.", 245760);
      preCreated=false;
    }

    String url2=TextSharedTable.tableKey(file,storageMode);
    if(booCheckExistence){
      if (metaData.schemaCache.lookup(url2)!= null || TextSharedTable.getSharedPool().isOpen(url2)){
          return 0;
      }
    }
      try{
        if((TextSharedTable.getSharedPool().tryLock(url2, config.lockTimeout)==false))
          throw SQLState.SQLException("Failed to define a table view "+file+" because its relative table is open.",
           245760);
        int freeze=0;
       if (preCreated) {
        ++freeze;
        FileAccess.createFile(file, null,storageMode,config);
        RandomFile t=FileAccess.open(file,1,storageMode,config);
        try {
          t.writeStream(0L,inputStream);
        }
        finally {
          t.close();
          t=null;
        }
       }
        return freeze;
      }finally{
        TextSharedTable.getSharedPool().unlock(url2);
      }
  }

  /**
   * Returns 0 for a missing file when booChecks is set, and throws otherwise. The shared table
   * stays open in mode 1 while the path list is built and is released before any file is deleted.
   * The result is the number of listed paths.
   */
  protected static final int dropTable(boolean booChecks,VirtualFile file,CsvSettings settings,
   TextDatabaseMetaData metaData,int storageMode,ConnectionInfo config
  ) throws SQLException{
    if (file.exists() == false) {
      if(booChecks)return 0;
      throw SQLState.SQLException("Failed to drop table " + file + " because it doesn't exist.", 212992);
    }
    if (file.isFile() == false) throw SQLState.SQLException("Failed to drop table " + file + " because it is a directory, not a file.", 212992);

    TextSharedTable t=null;

    ObjectList pathList=new ObjectList(5);
    try {
        t=(TextSharedTable)TextSharedTable.openTable(storageMode,file,settings,metaData,1,config);

        // When settings are present the table is text, and its companion files use csl and csi. A
        // binary table uses lob.
        boolean CSLMode=settings!=null;
        pathList.add(file);
        VirtualFile lobFile=file.withExtension(CSLMode?"csl":"lob");
        if (lobFile.isFile() ) {
          pathList.add(lobFile);
        }

        if(CSLMode){
          lobFile=file.withExtension("csi");
          if (lobFile.isFile() ) {
            pathList.add(lobFile);
          }
        }

          // Adds the index files or the fallback file; booAddMainFile true also lists the primary
          // data file when it exists.
          TextTable.collectTableFiles(pathList, file, CSLMode,storageMode,config,true);

      } finally {
        if (t != null){
          t.release(1, -1);
          t=null;
        }
      }
    int nSize=pathList.size();
  for(int i=0;i<nSize;i++)((VirtualFile)pathList.get(i)).delete();

    return nSize;
  }
  /**
   * Follows the same missing-file rule as dropTable. The shared table is opened in mode 1 and
   * loaded along with its indexes, then released in finally whether packing succeeds or fails.
   */
  protected static final int packTable(boolean booChecks,VirtualFile file,CsvSettings settings,
    TextDatabaseMetaData metaData,int storageMode,ConnectionInfo config,String charset
  ) throws SQLException{
    if (file.exists() == false) {

      if(booChecks)return 0;
      throw SQLState.SQLException("Failed to pack table " + file + " because it doesn't exist.", 212992);
    }
    if (file.isFile() == false) throw SQLState.SQLException("Failed to pack table " + file + " because it is a directory, not a file.", 212992);
    TextSharedTable t=null;
    try {
        TextSharedTable.tableKey(file,storageMode);
        t=(TextSharedTable)TextSharedTable.openTable(storageMode,file,settings,metaData,1,config);
        t.ensureLoaded(config);
        t.ensureIndexes(true,config);

        // The same block count sizes the RecordBuffer and is passed to packTable, together with
        // the column count and record length.
        int maxBlocks=10;
        RecordBuffer O=new RecordBuffer(maxBlocks, t.getColumnCount(),t.getRecordLength());
        return t.packTable(file.getPath(), maxBlocks, O,config
        );
    } finally {
      if (t != null){
        t.release(1, -1);
        t=null;
      }
    }
  }

  /**
   * Adds the data file and, if no index files were found, the fallback file to the list.
   */
  protected static final void collectTableFiles(ObjectList pathList,VirtualFile file,boolean CslMode,int storageMode,ConnectionInfo config,boolean booAddMainFile ) throws SQLException {
    // IndexFiles.collect returns how many index files it added. The fallback file is added only
    // when that count is 0 and the file isn't already in the list.
    VirtualFile tmpFile=TableFileLocator.primaryFile(file, CslMode);
    int i = IndexFiles.collect(pathList, tmpFile, storageMode,config.charset);
    if(booAddMainFile==true&&tmpFile.isFile())pathList.add(tmpFile);
    if(i==0) {
      VirtualFile fallbackFile=TableFileLocator.fallbackFile(file, CslMode,storageMode);
      if(fallbackFile!=null&&pathList.contains(fallbackFile)==false)pathList.add(fallbackFile);
    }
  }

  @Override
  protected ObjectList getRecordSet(int storageMode,boolean CslMode,String postFixName) throws SQLException {
    return getHandle().listIndexes(storageMode,CslMode);
  }

  /**
   * Reads the layout of a binary data file; returns null if the file lacks the binary header.
   */
  protected static CsvTableInfo readBinaryLayout(TableInfo parser,
    VirtualFile file,int nMode,int bBulk, ConnectionInfo config ) throws SQLException{

    // The file is opened with the caller's mode and closed in finally on every path, including the
    // null return.
    RandomFile t=FileAccess.open(file, nMode,bBulk,config);
    try{
        byte[]lbuf=new byte[binaryHeader.length];
        t.readAt(0L,lbuf);
        // A file that doesn't start with the binary header isn't a binary table, so null is
        // returned instead of an error.
        if(ArrayUtil.compare(binaryHeader,0,lbuf)!=0){
           return null;
        }
        // at offset 128: kind byte, data length and metadata length
        t.readAt(128L,lbuf);
        byte kind=lbuf[0];
        int stamp_dataLen=ByteCodec.getInt(lbuf, 1, 4);
        int stamp_matLen=ByteCodec.getInt(lbuf, 5, 4);
        // Rejects the file when the kind is unknown, or the data length is below 137 (128 plus the
        // 9 stamp bytes). It also rejects a metadata length larger than the data length, or a file
        // shorter than the stamped data length.
        if(((kind != plainKind
               && kind != extendedKind)
              || stamp_dataLen <128
                                 +9
              || stamp_dataLen < stamp_matLen
              || t.length() < stamp_dataLen
              )){
          throw SQLState.SQLException(
          "Quillsoft doesn't know that kind binary data file.", 786689);
        }

        // The buffer only grows. When it is larger than needed, fromBytes still reads only the
        // first stamp_matLen bytes.
        if(lbuf.length<stamp_matLen){
          lbuf=new byte[stamp_matLen];
        }
        // metadata starts after the kind byte and both lengths
        t.read(128+9, lbuf, 0, stamp_matLen);
        CsvTableInfo csvtable = TextTable.buildRecordLayout(parser, null,ColumnDefinition.fromBytes(lbuf,0,stamp_matLen), config);
        // The stamped length becomes currentColumn, as in createTableFromRecords. extendedKind
        // adds one to currentRow on top of any LOB increment from buildRecordLayout.
        csvtable.currentColumn = stamp_dataLen;
        if (kind==extendedKind){
           csvtable.eolSeen = true;
           ++csvtable.currentRow;
        }
        return csvtable;
    }
    finally{
        t.close();
    }

  }

  /**
   * Builds the header of a binary data file followed by the serialized column definitions.
   */
  private final static byte[] buildBinaryImage(ObjectList valuesS,ConnectionInfo config )throws SQLException{
          // The image holds the header at 0, the kind at 128, the total image length at 129, the
          // metadata length at 133 and the column bytes from 137. With 40 column bytes the image
          // is 177 bytes and stamps 177 and 40, which readBinaryLayout accepts.
          byte[] binary = ColumnDefinition.toBytes(valuesS);
            byte[] buffer = new byte[128+9+binary.length];
                   ArrayUtil.copy(binaryHeader, 0, buffer,
               0, binaryHeader.length);
            int offset=128;

        buffer[offset] = extendedKind;
        ++offset;

      ByteCodec.putInt(buffer.length, buffer, offset, 4);
        offset += 4;
      ByteCodec.putInt(binary.length, buffer, offset, 4);
            offset += 4;
          ArrayUtil.copy(binary, 0, buffer,
               offset, binary.length);
            return buffer;
  }

}

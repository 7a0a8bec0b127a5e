/*
 * Manages the index files attached to a text table: it opens them and loads their entries,
 * creates, rebuilds, reindexes and drops files, and keeps every entry in step as records are
 * inserted, deleted or updated. The parallel arrays indexFiles, fileHandles and entries share one
 * slot per file, while allEntries flattens all entries for the runtime methods. Static helpers lay
 * out a new file as a master header page at offset 0, then one header page per index at 1536-byte
 * strides, plus a master record table that maps each index name to its header offset. Runtime
 * methods take a region lock per entry, load the row into the shared Table under its monitor, test
 * the entry's expression filter and convert the key, then change the entry under its own monitor
 * and flush it. close releases the handles and nulls the arrays, so the methods that read them
 * only work before it.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ByteConverter;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileRegionLock;
import com.valsalia.d.ValueUtil;
import com.valsalia.global.ByteArrayCopier;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.CountedList;
import com.valsalia.global.FileList;
import com.valsalia.global.Listener;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.sql.IndexInfo;
import com.valsalia.sql.RecordWriter;
import com.valsalia.sql.Table;
import com.valsalia.sql.UniqueChecker;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The index files of a text table together with their index entries.<br>
 * Structural files use the TNS/CNS suffix, index files use TNX/CNX.
 */
public class TextIndexes {
  /**
   * TNS and CNS tag the structural file chosen by openPrefixedFile's primary flag; TNX and CNX tag
   * index files chosen by prefixFor, the C form whenever the boolean passed in is true.
   */
  private static final String TNS_PREFIX = "TNS";
  private static final String CNS_PREFIX = "CNS";
  private static final String TNX_PREFIX = "TNX";
  private static final String CNX_PREFIX = "CNX";


  /**
   * Parallel to indexFiles: slot i holds the opened handle for indexFiles[i], and entries[i] holds
   * the entries loaded from that file; close nulls all three.
   */
  protected FileAccess[] fileHandles = null;
  protected DbFile[] indexFiles = null;
  protected transient IndexEntry[][] entries = null;


  private Table table = null;
  /**
   * Flat list of every entry from every file, filled by initIndexes in file order; insert,
   * insertAll, update and insertChecked walk it, so each change reaches each index of each file.
   */
  private CountedList allEntries = new FileList(20);

  /**
   * Tags the file with CNS when primary is true, otherwise TNS; createIndex passes the table's
   * hasLobs flag as primary.
   */
  protected static DbFile  openPrefixedFile(DbFile file, boolean primary) {
    return file.withTag(primary? CNS_PREFIX: TNS_PREFIX, true);
  }
  private static final String prefixFor(boolean unique) {
    return unique? CNX_PREFIX: TNX_PREFIX;
  }

  /**
   * Tags the file with CNX or TNX according to unique, and returns it only when it already exists
   * on disk, otherwise null.
   */
  protected static final DbFile findExistingFile(DbFile file, boolean unique, int mode) {
    file = file.withTag(prefixFor(unique), true);
    return file.getFile().exists() ? file : null;
  }

  /**
   * Builds metadata rows from the loaded entries. With expect false every entry is considered,
   * with expect true only types 2 and 3. ret 3 yields a 13-slot row per entry whose type is not 3;
   * ret 4 yields a 6-slot row per type-3 entry. Any other ret throws, but only once an entry
   * passes the filter, so with no entries any ret returns an empty list.
   */
  protected FileList getIndexInfo(int ret, boolean expect) throws SQLException  {
    FileList indexes = new FileList(entries.length * 4);
    for(int i = 0; i < entries.length; i++)
      for (int j = 0; j < entries[i].length; j++) {
        if (!expect || entries[i][j].indexType == 2
          || entries[i][j].indexType == 3)
          switch(ret) {
            case 3:
              if (entries[i][j].indexType != 3)
                indexes.add((Object) indexInfoRow(entries[i][j]));
              break;
            case 4:
              if (entries[i][j].indexType == 3) {
                // Only slots 3 to 5 are filled: column reference, key length as a short, and name;
                // slots 0 to 2 stay null.
                Object[] row = new Object[6];
                row[3] = entries[i][j].columnRef.toString();
                row[4] = new Short((short)entries[i][j].length);
                row[5] =  entries[i][j].getNameString(null);
                indexes.add((Object) row);
              }
              break;
            default:
              throw SQLState.SQLException("Internal Error in getIndexInfo: " +
                ret, 393216);
          }
      }
    return indexes;
  }

  /**
   * Slots 0 to 2, 10 and 11 stay null. Slot 3 is false for entry types 2 and 3 and true otherwise;
   * slot 6 is always 3; slot 9 is D for descending and A otherwise.
   */
  private static final Object[] indexInfoRow(IndexEntry entry) throws SQLException {
    Object[] row = new Object[13];
    row[3] = ValueUtil.toBoolean(entry.indexType != 2 && entry.indexType != 3);
    row[4] = entry.table.columns[entry.columnIndex].toString();
    row[5] =  entry.getNameString(null);
    row[6] = new Short((short)3);
    row[7] = new Short((short)entry.length);
    row[8] = entry.columnRef.toString();
    row[9] = entry.descending? "D": "A";
    row[12]= entry.schemaName;
    return row;
  }

  /**
   * Releases any handles still open when the object is collected; calling close again is harmless
   * because it checks for null.
   */
  protected void finalize() throws SQLException {
      close();
  }

  /**
   * Drops the entries and releases each non-null handle, nulling its slot so that a second call
   * releases nothing twice; the allEntries list is left as it is.
   */
  protected synchronized void close() throws SQLException {
    entries = null;
    if (fileHandles != null) {
      for (int i = 0; i < fileHandles.length; i++) {
      if (fileHandles[i] != null) {
          fileHandles[i].release();
          fileHandles[i] = null;
      }
      }
      fileHandles = null;
      indexFiles = null;
    }
  }

  /**
   * Returns the key length associated with the SQL type.
   */
  private static final int getKeyLength(int type) throws SQLException {
    // Fixed key sizes in bytes: 1 for BIT, 4 for the small integer types, 8 for the wide numeric
    // and date-time types, and 2 for type code 1115. Binary and character types return 0, which
    // createIndex replaces with the column's actual length; any other type throws.
    switch(type) {
      case Types.BIT:
        return 1;
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        return 4;
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return 8;
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        return 0; // depends on actual string length
      case 1115:
        return 2;
      default:
        throw SQLState.SQLException("Failed to get key length for data type: " + type + ".", 139264);
    }
  }

  /**
   * Applies the new mode to every open handle; this must run before close, since close nulls
   * fileHandles and indexFiles.
   */
  protected synchronized void refresh(int mode) throws SQLException {
    for (int i = 0; i < indexFiles.length; i++)
      fileHandles[i].setMode(mode);
  }

  /**
   * Wraps a single opened index file.
   * @param file the index file.
   * @param handle the opened handle of the index file.
   */
  private TextIndexes(DbFile file, FileAccess handle) {
    // Single-file set used by writeIndexHeader so that an EntryFactory can reach the new file's
    // handle; entries and table stay null and allEntries stays empty.
    indexFiles = new DbFile[1];
    fileHandles = new FileAccess[indexFiles.length];
    indexFiles[0] = file;
    fileHandles[0] = handle;
  }

  /**
   * Opens the indexes associated with the specified table.
   * @param table the table associated with the indexes.
   * @param files the index files to open.
   * @param mode the access mode of the indexes.
   */
  protected TextIndexes(TextTable2 tableInfo, Table table, CountedList allEntries,
      Listener listener,
      DbFile[] files, int access, int mode, OpenOptions options) throws SQLException {
    this.table = table;
    indexFiles = files;
    fileHandles = new FileAccess[indexFiles.length];
    // Only the outer array is sized here; initIndexes fills each row with the entries of its file.
    entries = new IndexEntry[indexFiles.length][];
    try {
      initIndexes(tableInfo, allEntries, listener, access, mode, options);
    } catch (SQLException e) {
         // close indexes
    this.close();
        throw e;
    }
  }


  private void initIndexes(TextTable2 tableInfo, CountedList allEntries,
      Listener listener,
      int access, int mode, OpenOptions options) throws SQLException {
    for (int i = 0; i < indexFiles.length; i++) {
      // The handle is opened before loadEntries, which is passed this set and index i, so slot i
      // is already populated when that file's entries are loaded.
      fileHandles[i] = DbFile.openWithBlockSize(indexFiles[i], access, mode, options, 512);
      // get index entries
      entries[i] =  EntryFactory.loadEntries(this, i, options.encoding);
      for (int j = 0; j < entries[i].length; j++) {
        // The field list always gets the entry; the caller's allEntries list gets it below only
        // when a listener is present.
        this.allEntries.add(entries[i][j]);
        tableInfo.updateIndexes(indexFiles[i].toString(), entries[i][j],
          entries[i][j].columnRef, entries[i][j].expression);
        if (listener != null) {
          // The size passed is the index the entry will take in the caller's list, since the add
          // follows; with 3 entries already listed, the listener sees 3 and the entry lands at 3.
          listener.onEntry(ValueUtil.keyOf(entries[i][j].columnRef), allEntries.size());
          allEntries.add(entries[i][j]);
        }
      }
    }
  }

  /**
   * Gets the associated file set, or <CODE>null</CODE> if there's no any
   * index file.
   * @param access the access mode of opened text file.
   */
  protected static final TextIndexes openIndexes(TextTable2 tableInfo,
    Table table, CountedList allEntries, Listener listener,
    int access, int mode, OpenOptions options) throws SQLException {
     // Gathers the index files recorded for the table; with none, no set is created and the caller
     // gets null.
     CountedList files = new FileList();
    // add all index files to list
    TextTable.collectTables(files, tableInfo.getDbFile(),
      tableInfo.hasLobs(), mode, options, false);
    if (files.size() == 0) return null;
    // create index files set
    DbFile[] indexFiles = new DbFile[files.size()];
    files.copyInto(indexFiles);
    return new TextIndexes(tableInfo, table, allEntries, listener, indexFiles, access, mode, options);
  }

  private static final void writeIndexHeader(DbFile file,
    FileAccess handle, boolean shared, IndexInfo[] infos, String charset) throws SQLException {
    // write master in first page
    IndexInfo info = new IndexInfo();
    // Master key length of 10 bytes; it also sizes nameBuf, so index names are stored as 10-byte
    // keys.
    info.position = 0xa;
    writeHeaderPage(0, handle, shared, info, true,
      1024, charset);
    // write indexes
    RecordTable master = new RecordTable(new EntryFactory(
      new TextIndexes(file, handle), 0, 0, null, null, 0, charset));
    byte[] nameBuf =  new byte[info.position];
    // Stride between header positions; writeHeaderPage writes a 1024-byte page plus a 512-byte
    // free page, which add up to 1536.
    int bufSize = 1536;
    byte[][] data = new byte[2][];
    // Both data rows point at the same buffer, which is refilled on each pass of the loop.
    data[0] = data[1] = nameBuf;
    for (int i = 0; i < infos.length; i++) {
      byte[] temp = ByteDecoder.encode(infos[i].getNameString(charset), charset);
      // Names are cut or zero-padded to the key length: a 4-byte name fills bytes 0 to 3 and zeros
      // bytes 4 to 9, while a 14-byte name keeps only its first 10 bytes.
      int len = temp.length <= info.position ? temp.length : info.position;
      int pos;
      for (pos = 0; pos < len; pos++)
        nameBuf[pos] = temp[pos];
      for (; pos < info.position; pos++)
        nameBuf[pos] = 0;
      // Header i sits at 1536*(i+1), so the first is at 1536 and the second at 3072, leaving 0 to
      // 1535 for the master header.
      int iPage = bufSize * (i + 1);
      // maxPos is the offset just past this 1024-byte page.
      writeHeaderPage(iPage, handle, shared, infos[i], false,
        iPage + 1024, charset);
      // save record
      master.insertRow(data, iPage);
    }
    // Writes out the master rows inserted in the loop, each mapping a name to its header offset.
    master.flush();
  }

  /**
   * @param bAll write header for leading entry.
   * @param pos file position of the header page.
   */
  private static final void writeHeaderPage(int pos, FileAccess handle, boolean shared,
      IndexInfo info, boolean bAll, int maxPos, String charset)  throws SQLException {
    // Page layout: bytes 0-3 hold maxPos, 4-11 are zero, 12-13 hold the key length, 14 holds flag
    // bits and 15 a type code. A descending bit sits at 0x1f6, 2-byte string lengths sit at 0x1f8,
    // 0x1fa and 0x1fe, and the names run from 0x200 to the page end.
    byte[] page = new byte[1024];
    // write file header
    ByteConverter.write(maxPos, page, 0, 4);
    ByteConverter.write(0, page, 4, 4);
    ByteConverter.write(0, page, 8, 4);
    ByteConverter.write(info.position, page, 12, 2);
    // write custom header
    if (bAll) {
      // Master page: fixed flag byte 0xE0 and type 1, with each length field set to 1.
      page[14] = -32;
      page[15] = 0x1;
      page[0x1f8] = 1;
      page[0x1fa] = 1;
      page[0x1fe] = 1;
    } else {
      // Index page flags start at 0x20. 0x40 marks a page not at offset 0, 0x1 is set when shared
      // or for type 2, 0x4 for type 3 when neither of those applies, and 0x8 when the entry has an
      // expression.
      page[14] = 32;
      if (pos != 0)
        page[14] |= 0x40;
      if (!shared && info.indexType != 2) {
        if(info.indexType == 3)
          page[14] |= 4;
      } else
        page[14] |= 1;
      if (info.expression != null)
        page[14] |= 8;
      // Type code 2, or 5 for index type 4.
      page[15] = 2;
      if (info.indexType == 4){
        page[15] = 5;
      }
      if (info.descending)
          page[0x1f6] |= 1;
      byte[] temp;
      // write name of table
      temp =  ByteDecoder.encode(info.tableName, charset);
      // A 511-byte name plus its zero terminator ends exactly at byte 1023, the last byte of the
      // page.
      if (temp.length > 511)
        throw SQLState.SQLException("the length of " + info.tableName +
          " expression is over 511 bytes limitation.", 139264);
      // The stored length counts a trailing zero byte, which the zero-filled page already
      // provides; for a 5-byte name nameLen is 6, the name occupies 0x200 to 0x204, and 0x205
      // stays zero.
      int nameLen = temp.length + 1;
      ByteConverter.write(nameLen, page,  0x1fe, 2);
      ByteConverter.write(nameLen, page,  0x1f8, 2);
      ByteArrayCopier.copy(temp, page,  0x200);
      // write name of expression
      if (info.expression != null) {
        // The schema name follows the table name's terminator, at 0x206 after a 5-byte table name;
        // the limit 511 - nameLen keeps it and its terminator inside the page.
        temp =  ByteDecoder.encode(info.schemaName, charset);
        if (temp.length > 511 - nameLen)
          throw SQLState.SQLException("the length of " + info.tableName +
            " for " + info.schemaName + " expression is over 510" +
            " bytes limitation.", 139264);
        ByteArrayCopier.copy(temp, page, 0x200 + nameLen);
        ByteConverter.write(temp.length + 1, page,  0x1fa, 2);
      } else
        ByteConverter.write(1, page,  0x1fa, 2);
    }
    // A 512-byte free page, formatted by RecordTable for keys of this entry's encoded length, is
    // written together with the header.
    byte[] free = new byte[512];
    RecordTable.formatPage(free, 3, 0, 488,
      -1, -1,  RecordTable.encodedLength(info.position), 3);
    // save position & custom header
    handle.writeBlocksAt(pos, page, free);
  }

  /**
   * Rebuilds the specified index files, or all index files of the table.
   * @return count of index files rebuilt.
   */
  protected static final int reindex(TextTable2 tableInfo, String tableName, CountedList names, int access,
      int mode, OpenOptions options) throws SQLException {
    DbFile[] files;
    int[] pos;
    // With no index set or an empty one, rebuilding everything returns 0, but naming specific
    // files is an error.
    TextIndexes indexes = tableInfo.getIndexSet(options);
    if (indexes == null || indexes.indexFiles.length == 0) {
      if (names == null)
        return 0;
      else
        throw SQLState.SQLException("Failed to reindex " + tableName +
          " because it hasn't any index files.", 393216);
    }
    if (names == null) {
      pos = new int[indexes.indexFiles.length];
      files = new DbFile[pos.length];
        for (int i = 0; i < pos.length; i++) {
        pos[i] = i;
        files[i] = indexes.indexFiles[i];
      }
    } else {
      pos = new int[names.size()];
      files = new DbFile[pos.length];
        for (int i = 0; i < names.size(); i++) {
          int j = 0;
        // Each name is resolved against the index file's directory and compared by full path,
        // ignoring case; a name that matches no file throws.
        for ( ; j < indexes.indexFiles.length; j++) {
          if (indexes.indexFiles[j].toString().equalsIgnoreCase(
              new File(indexes.indexFiles[j].getParentFile(), (String)names.get(i)).toString())) {
            pos[i] = j;
            files[i] = indexes.indexFiles[j];
            break;
          }
        }
        if (j >= indexes.indexFiles.length)
          throw SQLState.SQLException("Failed to reindex " + names.get(i) +
            " because it isn't an index file of " + tableName + ".", 393216);
      }
    }

    // Flags are switched from access to 1 for the rebuild and switched back in finally, even if
    // locking or reindexing fails.
    tableInfo.setFlags(access, 1);
    try {
      tableInfo.lockTable(1);
      tableInfo.reindexTable(files, mode, options);
    } finally {
      tableInfo.setFlags(1, access);
    }
    // Count of files rebuilt; pos records their positions, but only its length is returned.
    return pos.length;
  }

  /**
   * Truncates the specified index files and writes their headers again.
   */
  protected final void rebuildIndexes(String tableName, int[] pos, int access, String charset)
      throws SQLException {
    // pos holds slots into indexFiles and entries. Files with no entries are left untouched, and
    // files whose first entry is not an EntryFactory are truncated but not rewritten.
    for (int i = 0; i < pos.length; i++) {
      int iFile = pos[i];
      if (entries[iFile].length > 0) {
      fileHandles[iFile].setLengthSyncTo(0);
      if (entries[iFile][0] instanceof EntryFactory ) {
        fileHandles[iFile].setLengthSyncTo(0);
        // With a name on the first entry, the full layout is written: master page plus one header
        // per entry. Without one, only a single header page goes back at the entry's headerPage
        // offset, with headerSize as maxPos.
        if (entries[iFile][0].getNameString(charset) != null)
          writeIndexHeader(indexFiles[iFile], fileHandles[iFile], false, entries[iFile], charset);
        else
            writeHeaderPage(entries[iFile][0].headerPage, fileHandles[iFile], false,
                entries[iFile][0], false, entries[iFile][0].headerSize, charset);
      }
      }
    }
  }

  /**
   * Creates an index file for the specified indexes and builds it.
   * @param bOld returns 0 instead of failing if the index file exists.
   * @param nameRef index file name, or <CODE>null</CODE> to use the table name.
   * @return count of files created.
   * @throws SQLException if failed to create the index file.
   */
  protected static final int createIndex(boolean bOld, TextTable owner, String nameRef,
      boolean shared, IndexInfo[] infos, int access, OpenOptions options) throws SQLException {
    TextTable2 tableInfo = owner.getTableInfo();
    // The name defaults to the table's base name. A name without a three-letter extension gets
    // one, so idx becomes idx.TNX when hasLobs is false while idx.ndx is kept; names shorter than
    // 5 characters always get the suffix.
    if (nameRef == null)
      nameRef = owner.getBaseName() + "." + prefixFor(tableInfo.hasLobs());
    else if (nameRef.lastIndexOf('.') != nameRef.length() - 4 || nameRef.length() < 5)
      nameRef = nameRef + "." + prefixFor(tableInfo.hasLobs());
    DbFile file = tableInfo.getDbFile().child(nameRef);
    // An existing file returns 0 when bOld is set and is rejected otherwise.
    if (DbFile.exists(file, access)) {
      if (bOld)
        return 0;
      throw SQLState.SQLException("Failed to create index " + file +
        " because it exists.", 274193);
    }
    for (int i = 0; i < infos.length; i++) {
      // Only infos without a key length are registered and sized here; those that arrive with one
      // keep it but still face the 100-byte limit. An INTEGER column gets 4, while a VARCHAR
      // column gets 0 from getKeyLength and then its column length.
      if (infos[i].position == 0) {
        tableInfo.updateIndexes(nameRef, null, infos[i].columnRef, infos[i].expression);
        int type = ValueUtil.getType(infos[i].columnRef);
        infos[i].position = getKeyLength(type);
        // variable length keys take the length of the expression
        if (infos[i].position == 0)
          infos[i].position = ValueUtil.getLength(infos[i].columnRef, 1);
      }
      if (infos[i].position > 100)
        throw SQLState.SQLException("Failed to create index " + file +
          " because the length of " + infos[i].columnRef + " expression is " +
          infos[i].position + " and beyond 100 bytes limitation.", 139264);
    }
    // Creates the file empty before opening it for the header write; the handle is released in
    // finally even if the write fails.
    DbFile.writeAll(file, null, access, options);
    FileAccess handle = DbFile.open(file, 1, access, options);
    try {
      writeIndexHeader(file, handle, shared, infos, options.encoding);
    } finally {
      handle.release();
    }
    int count = 1;
    CountedList files = new FileList(10);
    files.add(file);
    // The total counts the new file plus the value registerIndexes returns for the list holding it
    // and the structural file tagged by hasLobs.
    int total = count + TextTable.registerIndexes(files,
      openPrefixedFile(tableInfo.getDbFile(), tableInfo.hasLobs()), access, null);
    DbFile[] newFiles = new DbFile[1];
    newFiles[0] = file;
    try {
      // Builds the keys of the new file only; a failure is rethrown as a create-index error that
      // chains the original.
      tableInfo.reindexTable(newFiles, access, options);
      return total;
    } catch (SQLException e) {
      SQLException error = SQLState.SQLException("Failed to create index " + file +
        " because " + e.getMessage(), 393216);
      error.setNextException(e);
      throw error;
    }
  }

  /**
   * Drops the specified index or all indexes.
   * @param nameRef logical index name to drop, or <CODE>null</CODE> if all
   * indexes will be dropped.
   * @param names index names to drop
   * @param record selects CNX names if <CODE>true</CODE>, else TNX names
   * @return index files dropped.
   * @throws SQLException if failed to drop any index file.
   */
  protected static final int dropIndex(boolean bOld, DbFile file,
      boolean record, String nameRef, CountedList names, int access,
      OpenOptions options, String charset) throws SQLException {
    CountedList files = new FileList(5);
    // Three cases: with no name and no names, every index file collected for the table is dropped;
    // a names list picks the file from its first name; a given name gets the suffix when it has no
    // dot four characters from the end.
    if (nameRef == null) {
      if (names == null)
        TextTable.collectTables(files, file, record,
          access, options, true);
      else
        nameRef = (String)names.get(0)+"."+prefixFor(record);
    } else {
      if (nameRef.length() < 5 || (nameRef.charAt(nameRef.length() -  4) != '.'))
        nameRef = nameRef + "."+prefixFor(record);
    }
    if (nameRef != null) {
      file = file.child(nameRef);
      if (!DbFile.exists(file, access))
        if (bOld)
          return 0;
        else
        throw SQLState.SQLException("Failed to drop index from "+ file +
          " because it doesn't exist.", 393216);
      // A names list only locates the file, and the call then fails, because single names are not
      // removed from an index file.
      if (names != null)
        throw SQLState.SQLException("Now Text can't remove one index name from an index file", 393216);
      files.add(file);
    }
    // Every collected or named file is deleted, and their count is returned.
    for (int i = 0; i < files.size(); i++)
      DbFile.deleteFile((DbFile) files.get(i));
    return files.size();
  }

  //--------------------------------- Runtime ---------------------------------

  /**
   * Removes one record from all indexes. On failure the record is put back
   * into the indexes already processed.
   */
  protected void insert(int iRecord, byte[] in, int pos, int size, String charset)  throws SQLException {
    // Removes the record's keys from each entry in allEntries through deleteRecord.
    insertInto(iRecord, allEntries, in, pos, size, charset);
  }
  private synchronized void insertInto(int iRecord, CountedList allEntries,  byte[] in, int pos, int size, String charset)
      throws SQLException {
    // count tracks how many entries were done before a failure, and only those are restored by
    // re-inserting. Each secondary failure is appended to the chain's tail, and the first
    // exception is rethrown with the chain attached.
    SQLException error = null;
    int count = 0;
    try {
      for ( ; count < allEntries.size(); count++)
        deleteRecord((IndexEntry)allEntries.get(count), iRecord, in, pos, size, charset);
    } catch (SQLException e) {
      error = e;
      for (int i = 0; i < count; i++)
        try {
          insertRecord((IndexEntry)allEntries.get(i), iRecord, in, pos, size, charset);
        } catch (SQLException e1) {
          // chain secondary exceptions
          error.setNextException(e1);
          error = e1;
        }
      throw e;
    }
  }

  /**
   * Inserts one record into all indexes. On failure the record is removed
   * from the indexes already processed.
   */
  protected void insertAll(int iRecord, byte[] in, int pos, int size, String charset)  throws SQLException {
    insertEntries(allEntries, iRecord, in, pos, size, charset);
  }

  private synchronized void insertEntries(CountedList allEntries, int iRecord, byte[] in, int pos, int size, String charset)
      throws SQLException {
    // Mirror of insertInto: count tracks the entries already inserted, and those are undone by
    // deleting, with failures chained the same way.
    SQLException error = null;
    int count = 0;
    try {
      for ( ; count < allEntries.size(); count++)
        insertRecord((IndexEntry)allEntries.get(count), iRecord, in, pos, size, charset);
    } catch (SQLException e) {
      error = e;
      for (int i = 0; i < count; i++)
        try {
          deleteRecord((IndexEntry)allEntries.get(i), iRecord, in, pos, size, charset);
        } catch (SQLException e1) {
          // chain secondary exceptions
          error.setNextException(e1);
          error = e1;
        }
      throw e;
    }
  }

  /**
   * Inserts a record for one index.
   * @return this method returns <CODE>false</CODE> if one expression is not
   * satisfied at the specified index.
   */
  private boolean insertRecord(IndexEntry entry, int iRecord, byte[] in, int pos, int size, String charset)
      throws SQLException {
    // The region lock is held across the whole change and released in finally, also on a false
    // return or an exception.
    FileRegionLock lock = entry.lock(false, size);
    try {
    return insertRecordLocked(entry, iRecord, in, pos, charset);
    } finally {
      FileRegionLock.releaseLock(lock);
    }
  }
  private boolean insertRecordLocked(IndexEntry entry, int iRecord, byte[] in, int pos, String charset)
      throws SQLException {
    Object checked = entry.expression;
    Object data;
    // Loading the record into the shared table, testing the filter and converting the key all
    // happen under one table monitor, so the row cannot be replaced by another thread between
    // these steps.
    synchronized(table) {
      // With in null, the row already loaded into the table is used.
      if (in != null)
      table.writeRecord(iRecord, in,  pos);
        // Entries with an expression index only rows that satisfy it; other rows return false and
        // leave the entry untouched.
        if (checked != null && !ValueUtil.checkValue(checked, 1, charset))
        return false;
      data = ValueUtil.convert(
        entry.columnRef, 1, charset);
    }

    // Each change is flushed at once, under the entry's own monitor.
    synchronized (entry) {
      boolean ok = entry.insertValue(data, iRecord, charset);
      entry.recordTable.flush();
      return ok;
    }
  }

  /**
   * Deletes one record from one index.
   */
  private boolean deleteRecord(IndexEntry entry, int iRecord, byte[] in, int pos, int size,  String charset)
        throws SQLException {
    FileRegionLock lock = entry.lock(false, size);
    try {
      return deleteRecordLocked(entry, iRecord, in, pos, charset);
    } finally {
      FileRegionLock.releaseLock(lock);
    }
  }

  /**
   * Mirrors insertRecordLocked, removing the key instead of adding it.
   */
  private boolean deleteRecordLocked(IndexEntry entry, int iRecord, byte[] in, int pos, String charset)
        throws SQLException {
    Object checked = entry.expression;
    Object data;
    synchronized(table) {
      if (in != null)
      table.writeRecord(iRecord,  in,  pos);
        if (checked != null && !ValueUtil.checkValue(checked, 1, charset))
        return false;
      data = ValueUtil.convert(
        entry.columnRef, 1, charset);
    }

    synchronized (entry) {
        boolean ok = entry.deleteValue(data, iRecord, charset);
        entry.recordTable.flush();
        return ok;
    }
  }

  /**
   * Updates one record in all indexes.
   */
  protected void update(int iRecord, byte[] oldrecord, int oldpos,
      byte[] in, int pos, int size, String charset) throws SQLException {
    updateEntries(allEntries, iRecord, oldrecord, oldpos, in, pos, size, charset);
  }
  /**
   * No rollback here: a failure on one entry leaves the entries before it already updated.
   */
  protected synchronized void updateEntries(CountedList allEntries, int iRecord, byte[] oldrecord, int oldpos,
      byte[] in, int pos, int size, String charset) throws SQLException {
    for (int i = 0; i < allEntries.size(); i++) {
      updateRecord((IndexEntry)allEntries.get(i), iRecord, oldrecord, oldpos, in, pos, size, charset);
    }
  }

  private void updateRecord(IndexEntry entry, int iRecord,
    byte[] oldrecord, int oldpos, byte[] in, int pos, int size, String charset)
      throws SQLException {
    // One lock covers both steps: the old record is loaded for the delete, then the new one for
    // the insert.
    FileRegionLock lock = entry.lock(false, size);
    try {
      // remove the old key, then add the new one
      deleteRecordLocked(entry, iRecord, oldrecord, oldpos, charset);
      insertRecordLocked(entry, iRecord, in, pos, charset);
    } catch (SQLException e) {
    // A failure in either step is reported as a corrupted index, with the original exception
    // chained.
    SQLException cause = SQLState.SQLException("Failed to update Record " +
      iRecord +
      " because of corrupted index file. For more information, please use " +
          "SQLException.getNextException().", 143360);
    cause.setNextException(e);
    throw cause;
    } finally {
      FileRegionLock.releaseLock(lock);
    }
  }

  /**
   * Performs duplicate check of the specified record on this set of indexes.
   */
  protected void insertChecked(RecordWriter writer, int iRecord, byte[] in, int pos, int size, String charset)
    throws SQLException {
    // Runs before the record is indexed and throws on the first conflict found.
    for (int i = 0; i < allEntries.size(); i++) {
      checkDuplicate(writer, (IndexEntry)allEntries.get(i), iRecord, in, pos, size, charset);
    }
  }

  /**
   * Performs duplicate check on the specified index.
   */
  private void checkDuplicate(RecordWriter writer, IndexEntry entry, int iRecord, byte[] in, int pos, int size, String charset)
    throws SQLException {
    // Only type-3 entries are checked for duplicates.
    if (entry.indexType != 3)
      return;
    FileRegionLock lock = entry.lock(false, size);
    try {
    Object checked = entry.expression;
    Object data;
    synchronized(table) {
        if (in != null)
      table.writeRecord(iRecord, in,  pos);
        if (checked != null && !ValueUtil.checkValue(checked, 1, charset))
        return; // this record doesn't belong to this index
      data = ValueUtil.convert(entry.columnRef, 1, charset);
    }

      // The result of locate is compared with record numbers, 0 meaning no match; a UniqueChecker
      // writer may adjust it first.
      byte[][] keys = entry.encodeKeys(data, charset);
      int count = ((RecordTable)entry.recordTable).locate(keys);
      if(writer instanceof UniqueChecker){
          count = ((UniqueChecker)writer).check(count,keys[0],table,entry,1,charset);
      }
      // A match on the record being written is allowed, so rewriting record 7 whose key is found
      // at 7 passes; a match at any other record throws.
      if (count != 0 && count != iRecord)
      throw SQLState.SQLException("Failed to insert a duplicate key for conflict " +
        "with record " + count,  143360);
    } finally {
      FileRegionLock.releaseLock(lock);
    }
  }

}

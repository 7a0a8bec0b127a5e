/*
 * Exposes a DBF table file as an SQL table and provides static helpers that alter, drop, truncate
 * and pack such files. The constructors open or receive a DbfTableFile as the record source.
 * initTable then configures it, copies its encoding to the handle, and sizes the index array and
 * record buffer. Each static helper checks the path, opens the file in mode 1, acts on it and
 * closes it in a finally block. Drop, and rename on alter, first gather companion files through
 * collectTableFiles and collectIndexFiles, which read listing tables and tag files through
 * addIndexFiles and may rewrite tag files with writeIndexList.
 */
package com.valsalia.sql.dbf;

import com.valsalia.file.Context;
import com.valsalia.file.DataFile;
import com.valsalia.file.FileFactory;
import com.valsalia.file.FileTablePath;
import com.valsalia.file.TablePath;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.ByteBuf;
import com.valsalia.global.ByteStrings;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ItemList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.h.NameUtil;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.PackRange;
import com.valsalia.sql.TableSource;
import com.valsalia.sql.TableUtil;
import com.valsalia.sql.common.Table;

import java.sql.SQLException;

class DbfTable extends AbstractTable {
  /**
   * Used when getIndexer already resolves to a record source. If initialisation fails, the partly
   * built table is closed with -1 before the exception is rethrown.
   */
  protected DbfTable(TableSource source, String sourceName, int tableType, int openMode, Context context, int maxRows, String[] records, short tagType, boolean subItem) throws SQLException {
    super(source, sourceName);
    try {
      initTable(this, getIndexer(), maxRows, tableType, openMode, context, records, tagType, subItem);
    }
    catch (SQLException e) {
      TableUtil.closeTable(this, -1);
      throw e;
    }
  }

  /**
   * Used by the static helpers to open a metadata or listing file directly: there is no connection
   * handle, and the Table is named after the file.
   */
  private DbfTable(TablePath file, int tableType, int openMode, Context context, int maxRows, String[] records, short tagType, boolean subItem) throws SQLException {
    this(null, file, new Table(file.getTableName()), tableType, openMode, context, maxRows, records, tagType, subItem);
  }

  protected DbfTable(ConnectionHandle handle, TablePath file, Table table, int tableType, int openMode, Context context, int maxRows, String[] records, short tagType, boolean subItem) throws SQLException {
    // The indexer is attached to the handle before initTable, because getIndexer and every later
    // row operation read it back through handle.getRecordSource().
    super(DBFDatabaseMetaData.createHandle(handle, file.getTableName(), table, tableType, context), table.getName());
    opened = false;
    try {
      DbfTableFile indexer = DbfTableFile.openTable(openMode, file, tableType, context);
      this.handle.attach(indexer);
      initTable(this, indexer, maxRows, tableType, openMode, context, records, tagType, subItem);
    }
    catch (SQLException e) {
      TableUtil.closeTable(this, -1);
      throw e;
    }
  }

  /**
   * Context and mode are set on the indexer before updateRows runs. An encoding already on the
   * handle is kept, and the indexer's encoding is copied only when the handle has none. The
   * indexes array gets one slot per field, and the record buffer is sized by maxRows.
   */
  private static final void initTable(DbfTable table, DbfTableFile indexer, int maxRows, int tableType, int openMode, Context context, String[] records, short tagType, boolean subItem) throws
      SQLException {
    indexer.setContext(context);
    indexer.setMode(tableType);
    indexer.updateRows(records, tagType, subItem, context);
    if (table.handle.getFileEncoding() == null && indexer.getFileEncoding() != null) {
      table.handle.setFileEncoding(indexer.getFileEncoding());
    }
    table.indexes = new DbfIndex[indexer.getFieldCount()];
    table.recordBuffer = indexer.createBuffer(table.handle, maxRows);
  }

  protected DbfTableFile getIndexer() throws SQLException {
    return (DbfTableFile) handle.getRecordSource();
  }

  public boolean isDeleted() throws SQLException {
    // The current row starts at offset * length in the buffer, and its first byte carries the
    // deleted flag. For example, offset 2 and length 50 test byte 100.
    return DbfTableFile.isDeletedFlag(recordBuffer.data[recordBuffer.offset * recordBuffer.length]);
  }

  protected int updateRows(String[] records, short tagType, Context context) throws SQLException {
    beginOp();
    // Rewrites tag data for the row at getPosition, using the buffer's field count, and returns
    // the count reported by the indexer.
    int count = getIndexer().updateRows(getPosition(), records, tagType, recordBuffer.fieldCount, recordBuffer, context);
    endOp();
    return count;
  }

  protected ObjectList openRows(int mode, boolean isUpdate, String virtualFolder) throws SQLException {
    return getIndexer().openRows(mode, isUpdate);
  }

  /**
   * Folder-level names: findIndexFolder prefers INDICES over IDS, and INDEXFILES is the column
   * that lists index file names.
   */
  private static final String indicesTableName = "INDICES";
  private static final String idsTableName = "IDS";
  private static final String indexFilesFieldName = "INDEXFILES";

  /**
   * Fills fields in order with names taken from a metadata table. First it finds the "Table" row
   * whose OBJECTNAME equals tableName and remembers its OBJECTID. It then takes each later "Field"
   * row whose PARENTID equals that id. If any of the four columns is missing, it returns and
   * leaves fields unchanged.
   */
  protected static final void readFieldNames(DbfField[] fields, TablePath file, String tableName, int openMode, Context context) throws SQLException {
    if (file.isFile()) {
      // The metadata file is opened in mode 6 with one buffered row, no records and tag type 5.
      DbfTable meta = new DbfTable(file, 6, openMode, context, 1, null, (short) 5, false);
      DbfIndex objectId = (DbfIndex)meta.findColumn("OBJECTID");
      DbfIndex objectParentId = (DbfIndex)meta.findColumn("PARENTID");
      DbfIndex objectType = (DbfIndex)meta.findColumn("OBJECTTYPE");
      DbfIndex objectName = (DbfIndex)meta.findColumn("OBJECTNAME");
      if (objectId == null || objectParentId == null || objectType == null || objectName == null) {
        TableUtil.closeTable(meta, -1);
        return;
      }
      try {
      // The stored name is compared case-sensitively with the lowercased argument, so only names
      // stored in lowercase can match.
      tableName = tableName.toLowerCase();
      int parent = -1;
      int field = 0;
      meta.rewind();
      while (meta.advance(1)) {
        if (meta.isDeleted()) {
          continue;
        }
        String type = ByteStrings.toText(meta.readBytes(objectType, 0, context.charset), context.charset);
        // parent stays -1 until the table row is seen, so Field rows before it are ignored even
        // when their parent id would match.
        if (parent < 0) { // find table
          if ("Table".equals(type)) {
            if (tableName.equals(ByteStrings.toText(meta.readBytes(objectName, 0, context.charset), context.charset))) { // name match
              parent = ByteStrings.toInt(meta.readBytes(objectId, 0, context.charset), context.charset);
            }
          }
        }
        else { // find fields
          if ("Field".equals(type)) {
            if (parent == ByteStrings.toInt(meta.readBytes(objectParentId, 0, context.charset), context.charset)) { // parent match
              fields[field].textBytes = ByteStrings.toTextValue(meta.readBytes(objectName, 0, context.charset), context.charset);
              // When ByteUtil.compare over the field's size returns 0, textBytes is reset to null.
              // The slot is still consumed.
              if (ByteUtil.compare(fields[field].textBytes, 0, fields[field].size) == 0) {
                fields[field].textBytes = null;
              }
              field++;
              // With three fields, the scan stops right after the third matching Field row; any
              // further rows are left unread.
              if (field >= fields.length) {
                break;
              }
            }
          }
        }
      }
      }
      finally {
        // The metadata table is closed whether the scan finishes, breaks early or throws.
        TableUtil.closeTable(meta, -1);
      }
    }
  }

  /**
   * Lets the indexer apply spec, then closes the file before acting on the files. A negative count
   * drops the table and returns the drop result. When attribute 70 is set, every collected file
   * whose base name equals the old table name, ignoring case, is renamed to the last entry of that
   * list, keeping its extension. The method then returns how many were renamed. Example:
   * orders.dbf and orders.fpt renamed to sales give sales.dbf, sales.fpt and a count of 2.
   */
  protected static final int alterTable(TablePath file, String[] records, short tagType, AlterSpec spec, short fieldCount, int openMode, Context context) throws SQLException {
    if (!file.exists()) {
      throw SQLState.SQLException("Failed to alter table " + file + " because it doesn't exist.", 212992);
    }
    if (!file.isFile()) {
      throw SQLState.SQLException("Failed to alter table " + file + " because it is a directory, not a file.", 212992);
    }
    DbfTableFile indexer = null;
    int count = -1;
    ItemList filesToRename = null;
    try {
      indexer = DbfTableFile.openTable(openMode, file, 1, context);
      indexer.setContext(context);
      count = indexer.alterTable(spec, fieldCount, openMode, context);
      if (spec.getAttribute(70) != null && count >= 0) {
        filesToRename = new ObjectList(5);
        filesToRename.add(file);
        collectTableFiles(filesToRename, indexer, records, tagType, openMode, context);
      }
    }
    finally {
      // The file is closed here, before any rename or drop below touches the collected paths.
      if (indexer != null) {
        indexer.close(1, -1);
        indexer = null;
      }
    }
    if (count < 0) {
      return dropTable(false, file, records, tagType, openMode, context);
    }
    if (filesToRename != null) {
      ObjectList newName = (ObjectList) spec.getAttribute(70);
      String newTableName = (String) newName.get(newName.size() - 1);
      count = 0;
      for (int i = 0; i < filesToRename.size(); i++) {
        TablePath f = (TablePath) filesToRename.get(i);
        if (f.getTableName().equalsIgnoreCase(file.getTableName())) { // table file name match
          String n = newTableName;
          if (f.getExtension() != null) {
            n = n + "." + f.getExtension();
          }
          f.rename(f.withName(n));
          count++;
        }
      }
    }
    return count;
  }

  /**
   * A missing file returns 0 when ifExists is set and throws otherwise. A directory always throws.
   * The returned value is the number of paths collected, including the table itself, and it does
   * not depend on the outcome of each delete.
   */
  protected static final int dropTable(boolean ifExists, TablePath file, String[] records, short tagType, int openMode, Context context) throws SQLException {
    if (!file.exists()) {
      if (ifExists) {
        return 0;
      }
      throw SQLState.SQLException("Failed to drop table " + file + " because it doesn't exist.", 212992);
    }
    if (!file.isFile()) {
      throw SQLState.SQLException("Failed to drop table " + file + " because it is a directory, not a file.", 212992);
    }
    DbfTableFile indexer = null;
    ItemList allFiles = new ObjectList(5);
    try {
      indexer = DbfTableFile.openTable(openMode, file, 1, context);
      indexer.setContext(context);
      allFiles.add(file);
      collectTableFiles(allFiles, indexer, records, tagType, openMode, context);
    }
    finally {
      if (indexer != null) {
        indexer.close(1, -1);
        indexer = null;
      }
    }
    for (int i = 0; i < allFiles.size(); i++) {
      ( (TablePath) allFiles.get(i)).delete();
    }
    return allFiles.size();
  }

  protected static final int truncateTable(boolean ifExists, TablePath file, String[] records, short tagType, int openMode, Context context) throws SQLException {
    if (!file.exists()) {
      if (ifExists) {
        return 0;
      }
      throw SQLState.SQLException("Failed to truncate table " + file + " because it doesn't exist.", 212992);
    }
    if (!file.isFile()) {
      throw SQLState.SQLException("Failed to truncate table " + file + " because it is a directory, not a file.", 212992);
    }
    DbfTableFile indexer = null;
    try {
      indexer = DbfTableFile.openTable(openMode, file, 1, context);
      indexer.setContext(context);
      // The flag true is passed as subItem. The result is the indexer's record count for the table
      // name, taken after this call.
      indexer.updateRows(records, tagType, true, context);
      return indexer.countRecords(file.getTableName(), context.charset);
    }
    finally {
      if (indexer != null) {
        indexer.close(1, -1);
        indexer = null;
      }
    }
  }

  protected static final int packTable(boolean ifExists, TablePath file, String[] records, short tagType, int openMode, Context context) throws SQLException {
    if (!file.exists()) {
      if (ifExists) {
        return 0;
      }
      throw SQLState.SQLException("Failed to pack table " + file + " because it doesn't exist.", 212992);
    }
    if (!file.isFile()) {
      throw SQLState.SQLException("Failed to pack table " + file + " because it is a directory, not a file.", 212992);
    }
    DbfTableFile indexer = null;
    try {
      indexer = DbfTableFile.openTable(openMode, file, 1, context);
      indexer.setContext(context);
      indexer.updateRows(records, tagType, true, context);
      // The same page size of 10 goes to both PackRange and packRecords, so the range and the pack
      // step use matching pages.
      int pageSize = 10;
      PackRange range = new PackRange(pageSize, indexer.getRecordCount(), indexer.getHeaderSize());
      return indexer.packRecords(file.getTableName(), records, tagType, pageSize, range, context);
    }
    finally {
      if (indexer != null) {
        indexer.close(1, -1);
        indexer = null;
      }
    }
  }

  /**
   * The memo file is added only when its length is non-zero. Index files follow, with the tag file
   * itself included.
   */
  private static void collectTableFiles(ItemList allFiles, DbfTableFile indexer, String[] records, short tagType, int openMode, Context context) throws SQLException {
    if (indexer.hasMemo()) {
      TablePath f = MemoFile.openMemoFile(indexer, indexer.getMemoType());
      if (f.length() != 0) {
        allFiles.add(f);
      }
    }
    collectIndexFiles(allFiles, indexer, records, tagType, openMode, context, true);
  }

  /**
   * INDICES wins if it exists as a file. Otherwise the IDS path is returned unchecked, so callers
   * must test isFile.
   */
  private static final TablePath findIndexFolder(TablePath folder) throws SQLException {
    TablePath ids = folder.child(indicesTableName);
    if (ids.isFile()) {
      return ids;
    }
    ids = folder.child(idsTableName);
    return ids;
  }

  /**
   * With access flags 2, only the folder's DCX file is added. Otherwise sources are used in this
   * order: INDEXFILES entries from the listing table, resolved beside it; entries of the tag file;
   * the tag file itself; numbered index files; and, when the tag file yielded nothing, a fallback
   * search. Every add is guarded by contains, so paths are not duplicated.
   */
  protected static final void collectIndexFiles(ItemList allFiles, DbfTableFile indexer, String[] records, short tagType, int openMode, Context context, boolean includeTagFile) throws SQLException {
    if (indexer.getAccessFlags() == 2) {
      TablePath dcxFile = indexer.getFolder().child("DCX");
      if (dcxFile.isFile() && !allFiles.contains(dcxFile)) { // add .dcx index file
        allFiles.add(dcxFile);
      }
    }
    else {
      // tagFile is resolved before the listing is read, because the listing's contents may be
      // written into it below.
      TablePath tagFile = DBFIndex.getDefaultIndexFile(indexer.getFolder());
      TablePath ids = findIndexFolder(indexer.getFolder());
      if (ids.isFile()) {
        DbfTable indexFiles = new DbfTable(ids, 6, openMode, context, 1, records, tagType, false);
        try {
        DbfIndex index = (DbfIndex) indexFiles.findColumn(indexFilesFieldName);
        if (index != null && NameUtil.isValidName(index.getName())) { // has "INDEXFILES" field
          for (indexFiles.rewind(); indexFiles.advance(1); ) {
            if (indexFiles.isDeleted()) {
              continue;
            }
            String file = ByteStrings.toText(indexFiles.readBytes(index, 0, context.charset), context.charset);
            if (file != null && file.length() != 0) { // add index files
              TablePath f = ids.withName(file);
              if (f.isFile() && !allFiles.contains(f)) { // file exists and not yet collected
                allFiles.add(f);
              }
            }
          }
        }
        }
        finally {
          TableUtil.closeTable(indexFiles, -1);
        }
        // For a writable local listing file, every collected name is appended to the tag file and
        // the listing is deleted. addIndexFiles below then reads those names from the tag file.
        if (ids instanceof FileTablePath && ids.isFile() && ids.getFile().canWrite()) { // can modify file
          writeIndexList(allFiles, tagFile, openMode, indexer.getFileEncoding()); // write index usage
          ids.delete(); // remove old file
        }
      }
      int tags = addIndexFiles(allFiles, tagFile, openMode, indexer.getFileEncoding());
      if (includeTagFile && tagFile.isFile()) {
        allFiles.add(tagFile);
      }
      if (tagType != 5) {
        // Probes prefix + 1 through prefix + 9 with extension records[tagType] and stops at the
        // first missing file. If 1 and 2 exist but 3 does not, only 1 and 2 are added. records
        // must have an entry at tagType here.
        for (int i = 1; i < 10; i++) {
          TablePath index = indexer.getFolder().findIndexFile(indexer.getIndexPrefix() + i, records[tagType]);
          if (!index.isFile()) {
            break;
          }
          if (!allFiles.contains(index)) { // add separate index file
            allFiles.add(index);
          }
        }
      }
      // tags counts only files that addIndexFiles newly added, so a tag file that names only
      // already-collected files also leads to the fallback search.
      if (tags == 0) { // nothing listed in the tag file
        tagFile = DBFIndex.findIndexFile(tagFile, indexer.isLocked(), records, openMode);
        if (tagFile != null && !allFiles.contains(tagFile)) {
          allFiles.add(tagFile);
        }
      }
    }
  }

  /**
   * Reads the tag file from offset 0. After each read, one line is decoded with fileEncoding, the
   * buffer is reset and the offset advances by the bytes read, until a read returns 0 or less.
   * Blank lines are skipped. The method returns how many new existing files were added.
   */
  protected static final int addIndexFiles(ItemList allFiles, TablePath indexFile, int openMode, String fileEncoding) throws
      SQLException {
    int tags = 0;
    if (indexFile.isFile()) {
      DataFile in = FileFactory.open(indexFile, 6, openMode, new Context(0, null, null, null) );
      try {
      ByteBuf buffer = new ByteBuf(100);
      for (int start = 0, read; (read = in.read(start, buffer)) > 0; start += read) {
        String value = buffer.readLine(fileEncoding);
        buffer.reset();
        if (value == null || value.length() == 0) {
          continue;
        }
        TablePath f;
        // A dot after the first character marks a full file name. For example, "cust.ntx" is
        // resolved beside the tag file, while "cust" or ".ntx" is looked up with findIndexFile and
        // the extension NTX.
        if (value.indexOf('.') > 0) {
          f = indexFile.withName(value);
        }
        else {
          f = indexFile.findIndexFile(value, "NTX");
        }
        if (f.isFile() && !allFiles.contains(f)) { // index file exists and not yet collected
          allFiles.add(f);
          tags++; // index file collected
        }
      }
      }
      finally {
        in.close();
      }
    }
    return tags;
  }

  /**
   * Writes one name per existing local file, each followed by CR LF and appended at the end of
   * indexFile. It returns 1 only when the file already held data before the append, and 0 when
   * nothing was written or the file was empty.
   */
  protected static final int writeIndexList(ItemList allFiles, TablePath indexFile, int openMode, String fileEncoding) throws
      SQLException {
    ByteBuf buffer = new ByteBuf(100);
    for (int i = 0; i < allFiles.size(); i++) {
      TablePath file = (TablePath) allFiles.get(i);
      if (file instanceof FileTablePath && file.isFile()) {
        String name;
        if (ByteStrings.sameFolder(indexFile.getFolder(), file.getFolder())) { // same parent
          name = file.getName();
        }
        else { // not same parent
          // For a file in another folder, the tag file's prefix is stripped when the relative path
          // starts with it. Otherwise the tag folder's path is stripped from the file's path.
          name = file.getRelativePath();
          String prefix = indexFile.getPrefix();
          if (prefix != null && name.startsWith(prefix)) {
            name = name.substring(prefix.length());
          }
          else {
            String f1 = indexFile.getFolder().getFile().getPath();
            String f2 = file.getFile().getPath();
            if (f2.startsWith(f1)) {
              // The +1 drops the separator. For example, /data and /data/idx/a.ntx give idx/a.ntx.
              name = f2.substring(f1.length() + 1);
            }
          }
        }
        buffer.write(TextCodec.encode(name, fileEncoding));
        buffer.writeByte( (byte) '\r');
        buffer.writeByte( (byte) '\n');
      }
    }
    if (buffer.size() > 0) {
      DataFile out = FileFactory.open(indexFile, 3, openMode, new Context(0, null, null, null) );
      long end;
      try {
      end = out.length();
      out.write(end, buffer.toArray(buffer.size()), 0, buffer.size());
      }
      finally {
        out.close();
      }
      // end is the length measured before the write, so it tells whether the file held data before
      // the append.
      if (end > 0) {
        return 1;
      }
    }
    return 0;
  }

}

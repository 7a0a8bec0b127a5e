/*
 * Statement-level view over one text table, plus the static operations that create, import, drop,
 * pack and alter table files. openTable obtains a FixedWidthTextTable, or a MappedTextTable
 * snapshot served as a TextResultSet, attaches it to the view's context as its session, and
 * initialize then loads it, raises its access mode, builds indexes and creates the row cursor.
 * defineTableView and importTableStream take the table's key in FixedWidthTextTable's resource
 * cache with tryAcquire before touching files and settle it with fulfill or cancel in finally;
 * drop, pack and alter instead open the table with mode 1 and release it in finally. Binary table
 * files start with a fixed text header, a kind byte at 128, total and descriptor lengths at 129
 * and 133, and serialized column info from 137.
 */
package com.valsalia.sql.text;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileContent;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.MemoryStorage;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.FormatSettings;
import com.valsalia.sql.BaseRecordSet;
import com.valsalia.sql.BinaryLocatorStatement;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.IndexMaintainer;
import com.valsalia.sql.PackBuffer;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.common.ColumnDef;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * A table view over a FixedWidthTextTable, which its record set keeps as its session.
 */
class TextTable
    extends BinaryLocatorStatement {
  /** The view's entries of its table's indexes, one per index handle. */
  protected TextIndexEntry[] indexEntries;

  /**
   * Fixed text with CRLF line ends that a binary table file begins with; readBinaryDescriptor
   * compares the file's first bytes against it and buildBinaryHeader copies it to offset 0.
   */
  private final static byte[] binaryHeader = new StringBuffer().append("Veltrax's Binary Data File").append("\r\n").append(
      "Please don't modify manually any byte, otherwise it's possible to lose data!").append(
          "\r\n").toString().getBytes();

  /**
   * Kind byte at offset 128 that readBinaryDescriptor accepts without adding the extra record byte
   * it adds for kindStuffed.
   */
  private final static byte kindPlain = 0x0F;

  /**
   * Kind byte written by buildBinaryHeader; on read it sets lightStructure and lengthens each
   * record by one byte.
   */
  protected final static byte kindStuffed = 0x10;

  protected boolean isEmpty() throws SQLException {
    return getTable().isEmpty();
  }

  protected static SqlStatement openTable(ConnectionHandle connection,
      FileNode file, Session session,
      TextDatabaseMetaData metaData,
      ColumnDef descriptor,
      int fileMode,
      int encoding,
      OpenOptions options,
      int rowlistLimit,
      boolean useIndexScroller) throws SQLException {
    // The result is either a snapshot, served as a read-only result set, or a FixedWidthTextTable that
    // the table must attach and later release.
    Object repositoryObject = FixedWidthTextTable.openTable(encoding, file, session, metaData, fileMode, options);
    // A snapshot needs no session or cursor, so it is wrapped as a result set and returned at
    // once.
    if (repositoryObject instanceof MappedTextTable) {
      return new TextResultSet(descriptor, (MappedTextTable) repositoryObject, fileMode, options);
    }
    TextTable table = null;
    try {
      // If the view can't be built, the repository object is released here, since nothing else
      // holds it yet.
      table = new TextTable(connection, file, descriptor, fileMode, options);
    }
    catch (SQLException x) {
      ( (FixedWidthTextTable) repositoryObject).release(fileMode, -1);
      throw x;
    }
    try {
      // getTable reads the session back from the context, so it is attached first; once attached,
      // failures are cleaned up through IndexMaintainer.release on the view rather than by
      // releasing the table directly.
      table.context.setSession( (FixedWidthTextTable) repositoryObject);
      initialize(table, (FixedWidthTextTable) repositoryObject, rowlistLimit, fileMode, encoding, options,
                 useIndexScroller);
    }
    catch (SQLException x) {
      IndexMaintainer.release(table, -1);
      throw x;
    }
    return table;
  }

  private TextTable(ConnectionHandle connection, FileNode file, ColumnDef descriptor,
                    int fileMode,
                    OpenOptions options) throws SQLException {
    // The record source is looked up under the file's base name, and the descriptor's alias names
    // the view.
    super(TextDatabaseMetaData.createRecordSource(connection,
                                file.getBaseName(), descriptor,
                                fileMode, options), descriptor.getAlias());
    // never allow union
    allowUnion = false;
  }

  /**
   * Builds a view on a record set whose context already carries a FixedWidthTextTable session,
   * since initialize reads it through getTable; any failure releases the view before rethrowing.
   */
  protected TextTable(BaseRecordSet result, String escapedTableName,
                                            int traverseStart,
                                            int encoding,
                                            OpenOptions options,
                                            int rowlistLimit,
                                            boolean useIndexScroller) throws SQLException {
    super(result, escapedTableName);
    allowUnion = false;
    try {
      initialize(this, getTable(), rowlistLimit, traverseStart, encoding, options, useIndexScroller);
    }
    catch (SQLException x) {
      IndexMaintainer.release(this, -1);
      throw x;
    }
  }

  private static final void initialize(TextTable table, FixedWidthTextTable ld, int rowlistLimit,
                                       int modeExt, int modebit,
                                       OpenOptions options, boolean useIndexScroller) throws SQLException {
    // Configure, mode and prepare run before getColumnCount and createCursor read the file's state.
    ld.ensureLoaded(options);
    ld.upgradeAccessMode(modeExt);
    ld.ensureIndexes(useIndexScroller, options);

    // Sized by the loaded table's column count, so this must follow ensureLoaded.
    table.indexEntries = new TextIndexEntry[ld.getColumnCount()];
    // The cursor is created last, after indexes exist, with its row limit taken from rowlistLimit.
    table.locator = ld.createCursor(table.context, rowlistLimit);
  }

  protected FixedWidthTextTable getTable() throws SQLException {
    return (FixedWidthTextTable) context.getSessionHandle();
  }

  public boolean isOnRow() throws SQLException {
    // Validity of the cursor's current row is decided by the table, not by the cursor itself.
    return getTable().isValidPosition(locator, locator.currentRow);
  }

  /** Whether the current row is empty (deleted or missing): the view is not on a row (isOnRow). */
  public boolean hasMore() throws SQLException {
    return !isOnRow();
  }

  /**
   * Builds a layout from column info: each column's scale holds its index and its precision its
   * byte offset in the record, the running sum of earlier sizes. For sizes 4, 10 and 2 the offsets
   * are 0, 4 and 14 and recordLength is 16.
   */
  protected static ColumnMeta buildDescriptor(FormatSettings securityManager,
                                                    Session session,
                                                    com.valsalia.collect.AbstractObjectList columnList,
                                                    OpenOptions options) throws
      SQLException {
    ColumnMeta res = new ColumnMeta(securityManager, session);
    res.columnCount = columnList.getCount();
    res.columns = new DbColumn[res.columnCount];
    DbColumn col;
    for (int i = 0; i < columnList.getCount(); i++) {
      ColumnInfo col2 = (ColumnInfo) columnList.get(i);
      col = res.columns[i] = new DbColumn(col2, res, options.charset);
      col.scale = i;
      col.precision = res.recordLength;
      res.recordLength += col.getSize();
      // hasLobValue is set when any column has lobValueSet; hasLob collects lobType only from
      // columns without it.
      res.hasLobValue |= col.lobValueSet;
      if (col.lobValueSet == false) {
        res.hasLob |= col.lobType;
      }
    }
    // With CSV settings but no columns, columns becomes null and hasLob is forced true.
    if (session != null && res.columns.length == 0) {
      res.columns = null;
      res.hasLob = true;
    } else if (session != null || res.hasLobValue) {
      res.lightStructure = true;
      res.recordLength++; // 1 byte for light structure.
    }

    return res;
  }

  /**
   * Creates or refreshes a table definition and returns how many files it created: 0 when an equal
   * definition is already cached or the file is kept, 1 for the table file, 2 when a .lob file is
   * added too.
   */
  protected static final int defineTableView(boolean tableUnion, boolean createDir,
                                             FileNode physFile,
                                             Session session,
                                             TextDatabaseMetaData metaData,
                                             com.valsalia.collect.AbstractObjectList columnList,
                                             int fileMode, OpenOptions options) throws
      SQLException {
    int nFiles = 0;
    ColumnMeta newTableMeta = buildDescriptor(metaData.getAccessGuard(), session,
                                                     columnList, options);
    // A wildcard path (TableCache.hasWildcard) defines a view over several files: it is only kept in the cache, and no file is touched.
    if (TableCache.hasWildcard(physFile.getCanonicalPath())) {
      return metaData.tableCache.defineView(tableUnion, physFile.getCanonicalPath(), newTableMeta);
    }
    // Key built from the file and file mode, used for both tableCache and the resource cache.
    String key = AbstractTable.buildPrefixKey(physFile, fileMode);
    ColumnMeta oldTableMeta = (ColumnMeta) metaData.tableCache.
        get(key);
    // A union definition accepts any existing entry; otherwise the cached layout must equal the
    // new one.
    if (oldTableMeta != null && (tableUnion || newTableMeta.equals(oldTableMeta))) {
      // table exists and up-to-date
      return 0;
    }

    {
      // A key already in the resource cache holds a table or layout: its layout, unwrapped from
      // either table form, is compared and, if equal, only tableCache is refreshed.
      if (FixedWidthTextTable.getResourceCache().isPresent(key)) {
        if (tableUnion) {
          return 0;
        } else {
          Object cached = FixedWidthTextTable.getResourceCache().peek(key);
          if (cached instanceof FixedWidthTextTable) {
            cached = ( (FixedWidthTextTable) cached).record;
          }
          else if (cached instanceof MappedTextTable) {
            cached = ( (MappedTextTable) cached).tableInfo;
          }

          if (cached instanceof ColumnMeta && newTableMeta.equals(cached)) {
            // update metadata cache
            metaData.tableCache.put(tableUnion, key, newTableMeta);
            return 0;
          }
        }
      }
    }
    // true when the table file has to be (re)created
    boolean nonLobFileSameName = true;
    try {
      FileNode ioHandle = physFile;
      int timeout = options.timeout;
      // The wait for the key is at least 120000; a timeout of 5000 is raised to 120000 while
      // 300000 is kept.
      if (timeout < 120000) {
        timeout = 120000;
      }
      // tryAcquire waits up to the timeout for the key; if it fails, the error below is thrown.
      if (!FixedWidthTextTable.getResourceCache().tryAcquire(key,
                                                timeout)) {
        throw ErrorFactory.create(
            "Failed to define a table view " +
            physFile + " because its relative table is open.", 245760);
      }

      // A missing file is always created. An existing regular file is kept unless createDir is
      // set; a directory is an error unless it is a FileFactory, and then only kind 5 is
      // recreated, when createDir is set or its length is negative.
      if (physFile.exists()) {
        if (physFile.isFile() == true) {
          if (!createDir) {
            nonLobFileSameName = false;
          }
        }
        else {
          if (!(physFile instanceof FileFactory)) {
            throw ErrorFactory.create(
                "Failed to create table " + physFile +
                " because there is a directory with the same name.", 245760);
          }
          if ( ( (FileFactory) physFile).getKind() == 5) {
            nonLobFileSameName = !(!createDir && (ioHandle.length() >= 0));
          }
          else {
            nonLobFileSameName = false;
          }
        }
      }
      if (nonLobFileSameName) {
        // The file is created empty, then reopened with open mode 0 to write the optional comment
        // and header at its start.
        FileOpener.create(physFile, null,
                                          fileMode, options);
        ChunkBuffer raFile = FileOpener.open(physFile, 0, fileMode, options);
        try {
        if (session != null) {
          int bytes = 0;
          // Comment text goes first at offset 0 in the table's charset, and bytes advances past it
          // so the header follows.
          if (session.commentLines > 0) {
            byte[] header = TypeConverter.toBytes(session.comment, options.charset);
            raFile.writeAt(bytes, header);
            bytes += header.length;
          }
          if (session.header) {
            // The header line joins column names with the separator bytes, each widened to a char
            // through & 255, and ends with the decoded line separator; columns A and B with
            // separator ',' give "A,B" plus the line end.
            StringBuffer head = new StringBuffer();
            for (int i = 0; i < newTableMeta.columns.length; i++) {
              head.append(newTableMeta.columns[i].getName());
              if (i != columnList.getCount() - 1) {
                if (session.separator != null) {
                  for (int j = 0; j < session.separator.length; j++) {
                    head.append( (char) (session.separator[j] & 255));
                  }
                }
              }
              else {
                head.append(com.valsalia.collect.CharsetUtil.decode(session.lineSeparator,
                    options.charset));
              }
            }
            raFile.writeAt(bytes, TypeConverter.toBytes(head.toString(), options.charset));
          }
        }
        }
        finally {
          raFile.close();
          raFile = null;
        }
        nFiles++;
        // An empty .lob file is made only for tables with LOB columns, no CSV settings and storage
        // that isn't a MemoryStorage.
        if (newTableMeta.hasLob && session == null &&
            !(physFile instanceof MemoryStorage)) {
          FileOpener.create(physFile.withExtension(
              "lob"), FileContent.ofLength(0),
                                            fileMode, options);
          nFiles++;
        }
      }
      return nFiles; // 0/1/2
    }
    finally {
      // A layout without CSV settings, or with shareable ones, is handed to the registry on unlock, as FixedWidthTextTable.getCachedStructure hands it out.
      if (newTableMeta != null &&
          (newTableMeta.session == null ||
           newTableMeta.session.shareable)) {
        FixedWidthTextTable.getResourceCache().fulfill(key, newTableMeta);
      } else {
        FixedWidthTextTable.getResourceCache().cancel(key);
      }

      boolean needStuff;
      try {
        // Stuffing is rechecked only for a file that was kept rather than created: a CSV file with
        // a header line and columns, or a file without CSV settings whose data starts at 0 and
        // whose last column is a two-byte _StuffedColumn holding CR LF.
        needStuff = !nonLobFileSameName &&
            ( (session != null && session.header == true &&
               newTableMeta.columns != null) ||
             (session == null && newTableMeta.dataOffset == 0
              &&
              newTableMeta.columns[newTableMeta.columns.length - 1].getName().equals(
                  "_StuffedColumn") &&
              newTableMeta.columns[newTableMeta.columns.length - 1].getSize() == 2
              &&
              newTableMeta.columns[newTableMeta.columns.length - 1].value != null &&
              newTableMeta.columns[newTableMeta.columns.length - 1].value[0] == (byte) 13 &&
              newTableMeta.columns[newTableMeta.columns.length - 1].value[1] == (byte) 10)
              );
        if (needStuff) {
          // stuffer column lost. add it now
          ChunkBuffer raFile = null;

          try {
            // The kept file is reopened with open mode 3 for the check.
            raFile = FileOpener.open(physFile, 3,
                fileMode, options);
            if (session != null) {
              // For CSV, the file is wrapped in a TextRecordFile; warnings it collects are passed
              // on to metaData and then cleared from the wrapper.
              raFile = new TextRecordFile(raFile,
                                             physFile, newTableMeta, null, 3,
                                             fileMode,
                                             options, true);
              SQLWarning w = ( (TextRecordFile) raFile).getWarnings();
              if (w != null) {
                metaData.addWarning(w);
                ( (TextRecordFile) raFile).
                    clearWarnings();
              }
            }
            else if (raFile.length() - 1l > newTableMeta.recordLength
                     ) {
              // Without CSV settings the check runs only when the file is longer than one record
              // plus a byte; it reads the first record's last two bytes, for recordLength 16 bytes
              // 14 and 15.
              byte[] verify = new byte[2];
              raFile.readAt(newTableMeta.dataOffset +  newTableMeta.recordLength - 2,
                         verify);
              // When the record's last byte is not LF, the trailing column is cut to one byte
              // holding the other byte read, and recordLength drops by one.
              if (verify[1] != 10) {
                if (verify[0] != 13 || verify[0] != 10) {
                  newTableMeta.columns[
                      newTableMeta.columns.length - 1].setSize(1);
                  newTableMeta.columns[
                      newTableMeta.columns.length - 1].value = new byte[] {
                      verify[0]};
                  newTableMeta.recordLength--;
                }
              }
            }
          }
          finally {
            if (raFile != null) {
              raFile.close();
            }
          }
        }
      } finally {
        // The new layout reaches tableCache even when the stuffing check throws, since this runs
        // in a finally.
        metaData.tableCache.put(tableUnion, key, newTableMeta);
      }
    }
  }

  /**
   * Creates a table file filled from source and returns 1, or 0 when the file is kept or, with
   * createDir, the key is already known to either cache.
   */
  protected final static int importTableStream(boolean createDir,
                                               FileNode physFile,
                                               TextDatabaseMetaData metaData,
                                               InputStream source,
                                               int fileMode,
                                               OpenOptions options) throws
      SQLException {
    int nFiles = 0;
    String key = AbstractTable.buildPrefixKey(physFile, fileMode);

    if (createDir && (metaData.tableCache.get(key) != null ||
               FixedWidthTextTable.getResourceCache().isPresent(key))) {
      return 0;
    }

    {
      try {
        int timeout = options.timeout;
        if (timeout < 120000) {
          timeout = 120000;
        }
        if (!FixedWidthTextTable.getResourceCache().tryAcquire(key,
                                                  timeout)) {
          throw ErrorFactory.create(
              "Failed to define a table view " +
              physFile + " because its relative table is open.", 245760);
        }
        // true when the table file has to be (re)created
        boolean nonLobFileSameName = true;
        // An existing regular file, or a FileFactory directory of a kind other than 5, is kept; a
        // directory of any other type is an error.
        if (physFile.exists()) {
          if (physFile.isFile() == true) {
            nonLobFileSameName = false;
          }
          else {
            if (!(physFile instanceof FileFactory)) {
              throw ErrorFactory.create(
                  "Failed to create table " + physFile +
                  " because there is a directory with the same name.", 245760);
            }
            if ( ( (FileFactory) physFile).getKind() != 5) {
              nonLobFileSameName = false;
            }
          }
        }
        if (nonLobFileSameName) {
          FileOpener.create(physFile, null,
                                            fileMode, options);
          ChunkBuffer raFile = FileOpener.open(physFile, 0, fileMode, options);
          try {
            // The whole stream is copied starting at offset 0 of the new file.
            raFile.copyFrom(0L, source);
          }
          finally {
            raFile.close();
            raFile = null;
          }
          nFiles++;
        }
        return nFiles; // 0/1
      }
      finally {
        // No layout is registered here, so the key is cancelled whether the copy worked or failed.
        FixedWidthTextTable.getResourceCache().cancel(key);
      }
    }
  }

  /**
   * Deletes a table file with its companions and returns how many files were listed: the table
   * file, a .lob file it owns, and, for tables without CSV settings that have indexes, the files
   * from collectCompanionFiles.
   */
  protected final static int dropTable(boolean dropIfExists, FileNode physFile,
                                       Session session,
                                       TextDatabaseMetaData metaData, int fileMode,
                                       OpenOptions options) throws
      SQLException {
    if (!physFile.exists()) {
      if (dropIfExists) {
        return 0;
      } else {
        throw ErrorFactory.create(
            "Failed to drop table " + physFile +
            " because it doesn't exist.", 212992);
      }
    } else if (!physFile.isFile()) {
      throw ErrorFactory.create(
          "Failed to drop table " + physFile +
          " because it is a directory, not a file.", 212992);
    }

    FixedWidthTextTable ld = null;
    com.valsalia.collect.AbstractObjectList al = new com.valsalia.collect.ObjectList(5);
    try {
      boolean lightStructure;
      // The table is opened with mode 1 only to learn its companion files, and released in finally
      // before anything is deleted.
      ld = (FixedWidthTextTable) FixedWidthTextTable.openTable(fileMode, physFile,
                                                    session, metaData,
                                                    1,
                                                    options);
      lightStructure = session != null;
      al.add(physFile);

      // Only a .lob file of its own is dropped with the table; a memory LOB store goes with it.
      if (ld.lobStore != null
          && ld.needsLobFile()
          ) {
        al.add(ld.lobStore.getHandle());
      }
      if (lightStructure == false) {
        if (ld.indexSet != null) {
          collectCompanionFiles(al, physFile, fileMode, options, true);
        }
      }
    }
    finally {
      if (ld != null) {
        ld.release(1, -1);
        ld = null;
      }
    }

    // delete the table file and its companion files
    for (int i = 0; i < al.getCount(); i++) {
      ( (FileNode) al.get(i)).delete();
    }
    return al.getCount();
  }

  /**
   * Compacts a table's records after loading it with its indexes; returns what packRecords
   * reports, or 0 for a missing file when dropIfExists is set.
   */
  protected final static int packTable(boolean dropIfExists, FileNode physFile,
                                       Session session,
                                       TextDatabaseMetaData metaData, int fileMode,
                                       OpenOptions options, String packOption) throws
      SQLException {
    if (!physFile.exists()) {
      if (dropIfExists) {
        return 0;
      } else {
        throw ErrorFactory.create(
            "Failed to pack table " + physFile +
            " because it doesn't exist.", 212992);
      }
    }
    else if (!physFile.isFile()) {
      throw ErrorFactory.create(
          "Failed to pack table " + physFile +
          " because it is a directory, not a file.",
          212992);
    }

    FixedWidthTextTable ld = null;
    try {
      String cacheKey = AbstractTable.buildPrefixKey(physFile, fileMode);

      ld = (FixedWidthTextTable) FixedWidthTextTable.openTable(fileMode,
                                                    physFile, session,
                                                    metaData,
                                                    1,
                                                    options);
      ld.ensureLoaded(options);
      ld.ensureIndexes(true, options);

      final int blockSize = 10;
      PackBuffer packBuffer;
      // The pack buffer is sized from blockSize 10 with the table's column count and record
      // length, and the same block size goes to packRecords.
      packBuffer = new PackBuffer(blockSize,
                                ld.getColumnCount(),
                                ld.getRecordLength());
      return ld.packRecords(physFile.getBaseName(),
                                                   blockSize, packBuffer,
                                                   options);
    }
    finally {
      if (ld != null) {
        ld.release(1, -1);
        ld = null;
      }
    }
  }

  /**
   * Adds a table's index files to files. When a .tns catalog exists, collectEntries adds its
   * entries and the catalog itself is added if includeTns is set; with no catalog or no entries
   * from it, a .tnx file is added when present and not already listed.
   */
  protected final static void collectCompanionFiles(AbstractObjectList files,
      FileNode physFile,
      int fileMode,
      OpenOptions options,
      boolean includeTns) throws SQLException {
    FileNode ta = physFile.withExtension("tns");
    int collected = 0;

    if (ta.isFile()) {
      collected = IndexCatalog.collectEntries(files, ta, fileMode,
                                           options.charset);
      if (includeTns) {
        files.add(ta);
      }
    }

    if (collected == 0) {
      ta = physFile.withExtension("tnx");
      if (ta.isFile() && !files.contains(ta)) {
        files.add(ta);
      }
    }
  }

  protected ObjectList openCursor(int rowOffset, boolean forward,
      String producer) throws SQLException {
    return getTable().
        getIndexInfo(rowOffset, forward);
  }

  /**
   * Reads a layout from a binary table file, or returns null when the file doesn't start with
   * binaryHeader.
   */
  protected static ColumnMeta readBinaryDescriptor(FormatSettings securityManager,
      FileNode physFile, int fileMode,
      int openMode, OpenOptions options) throws
      SQLException {
    ChunkBuffer raFile = FileOpener.open(physFile, fileMode, openMode, options);

    try {
      byte[] buffer = new byte[binaryHeader.length];
      raFile.readAt(0, buffer);
      int equalLength = ArrayOps.compare(binaryHeader, 0, buffer);
      if (equalLength != 0) { // not binary
        return null;
      }

      // The buffer, still binaryHeader's length, receives the kind byte and both lengths from
      // offset 128; each 4-byte int is read at buffer offsets 1 and 5.
      raFile.readAt(128, buffer);
      byte kind = buffer[0];
      int totalLength = ByteCodec.readInt(buffer, 1, 4);
      int size = ByteCodec.readInt(buffer, 5, 4);
      // Accepted only for a known kind, a totalLength of at least 137 and at least size, and a
      // file at least totalLength long; size 200 with totalLength 337, as buildBinaryHeader
      // writes, passes.
      if ( (kind == kindPlain || kind == kindStuffed) &&
          totalLength >= 137 && totalLength >= size &&
          raFile.length() >= totalLength) {
        ;
      }
      else {
        throw ErrorFactory.
            create("Veltrax doesn't know that kind binary data file.", 786689);
      }

      // The buffer grows only when the serialized column info is longer than it.
      if (buffer.length < size) {
        buffer = new byte[size];
      }
      raFile.readRange(137, buffer, 0, size);
      AbstractObjectList columns = ColumnInfo.deserialize(buffer, 0, size);
      ColumnMeta neuTableDescriptor = buildDescriptor(
          securityManager, null, columns, options);
      // Records start right after the header, at totalLength.
      neuTableDescriptor.dataOffset = totalLength;

      if (kind == kindStuffed) {
        neuTableDescriptor.lightStructure = true;
        neuTableDescriptor.recordLength++;
      }

      return neuTableDescriptor;
    }
    finally {
      if (raFile != null) {
        raFile.close();
        raFile = null;
      }
    }
  }

  /**
   * Builds a binary header: binaryHeader at 0, kindStuffed at 128, total length at 129, descriptor
   * length at 133 and serialized columns from 137. A 200-byte descriptor gives a 337-byte header
   * holding 337 and 200 in those fields.
   */
  private final static byte[] buildBinaryHeader(
      com.valsalia.collect.AbstractObjectList columnDescriptor, OpenOptions options) throws
      SQLException {
    byte[] encoded = ColumnInfo.serialize(columnDescriptor);
    byte[] header = new byte[137 + encoded.length];
    ArrayOps.copyInto(binaryHeader, header, 0);
    header[128] = kindStuffed;
    ByteCodec.writeInt(header.length, header,
                                     129, 4);
    ByteCodec.writeInt(encoded.length, header,
                                     133, 4);
    ArrayOps.copy(encoded, 0, header, 137, encoded.length);
    return header;
  }

  /**
   * Changes a table's structure through FixedWidthTextTable.alterTable and returns its result; a
   * negative result drops the table instead, and a rename under property 83 returns how many files
   * were renamed.
   */
  protected static int alterTable(FileNode physFile, Session session,
                                  TextDatabaseMetaData metaData,
                                  IntObjectMap properties, int fileMode, OpenOptions options) throws
      SQLException {
    if (!physFile.exists()) {
      throw ErrorFactory.create(
          "Failed to alter table " + physFile +
          " because it doesn't exist.", 212992);
    } else if (!physFile.isFile()) {
      throw ErrorFactory.create(
          "Failed to alter table " + physFile +
          " because it is a directory, not a file.", 212992);
    }

    FixedWidthTextTable ld = null;
    com.valsalia.collect.AbstractObjectList companionFiles = null;
    int neuUniqueKeyLen;
    try {
      ld = (FixedWidthTextTable) FixedWidthTextTable.openTable(fileMode, physFile,
                                                    session, metaData,
                                                    1,
                                                    options);
      ld.ensureLoaded(options);
      neuUniqueKeyLen = ld.alterTable(session, metaData, properties, fileMode, options);

      // Property 83 holds the new name list; only the table file itself is queued for renaming,
      // and only when the alter did not call for a drop.
      if (properties.get(83) != null &&
          neuUniqueKeyLen >= 0) {
        companionFiles = new com.valsalia.collect.ObjectList(5);
        companionFiles.add(physFile);
      }
    }
    finally {
      if (ld != null) {
        ld.release(1, -1);
        ld = null;
      }
    }

    if (neuUniqueKeyLen < 0) {
      return dropTable(false, physFile, session, metaData,
                       fileMode, options);
    } else if (companionFiles != null) {
      com.valsalia.collect.ObjectList newTableNames = (com.valsalia.collect.ObjectList)
          properties.
          get(83);
      // The last entry of the name list is the new simple name.
      String newSimpleTableName = (String) newTableNames.get(
          newTableNames.getCount() - 1);
      String oldTableName = physFile.getBaseName();
      neuUniqueKeyLen = 0;
      for (int i = 0; i < companionFiles.getCount(); i++) {
        FileNode af = (FileNode) companionFiles.get(i);
        // Files are matched on base name ignoring case and keep their extension, so orders.csv
        // renamed to sales becomes sales.csv.
        if (af.getBaseName().equalsIgnoreCase(oldTableName)) {
          String newName = newSimpleTableName;
          if (af.getExtension() != null) {
            newName += "." + af.getExtension();
          }
          af.renameTo(af.getSibling(newName, null));
          neuUniqueKeyLen++;
        } // if is a companion file
      }
    }

    return neuUniqueKeyLen;
  }

}

/*
 * Manages one table stored as a data file wrapped by ParadoxIndex, with an optional memo file for
 * long blob values and optional secondary index files. Instances are shared through a static
 * ObjectPool keyed by file and access mode: openTable hands them out, and ensureInitialized must
 * run before use so that loadTable reads the header, picks the charset and builds the record
 * buffers. Every insert, update and delete locks the record and changes the data file. When the
 * transaction has level 0 and mode 1, it also logs a RowChange, and then it rebuilds the keys of
 * every open index file; rollback undoes those logged changes by kind. For queries, openIndexes
 * builds allIndexFiles, with the data file at slot 0 and the secondary indexes after it.
 * updateIndexes and findBestIndex then turn WHERE conditions into KeyRangeQuery lookups on those
 * slots.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.SessionContext;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.Converter;
import com.valsalia.global.IndexRegistry;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntList;
import com.valsalia.global.LockKeys;
import com.valsalia.global.NameCodec;
import com.valsalia.global.ObjectArray;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BlockSource;
import com.valsalia.sql.ColumnExpression;
import com.valsalia.sql.ColumnReader;
import com.valsalia.sql.IndexHint;
import com.valsalia.sql.IndexRange;
import com.valsalia.sql.KeyQuery;
import com.valsalia.sql.KeyRangeQuery;
import com.valsalia.sql.RecordPointer;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RowChange;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.TablePath;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.Undoable;
import com.valsalia.sql.common.ColumnContext;
import com.valsalia.sql.common.ColumnDef;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * It's the Paradox table.
 * 
 * <p>
 * You should <font color='red'><b>not call the methods of this class directly</b></font>, but if you do, please also call {@linkplain #ensureInitialized(SessionContext) the <b>ensureInitialized()
 * </b></a>.
 * </p>
 * 
 */
class ParadoxTable extends AbstractTable {

  /** Global table cache */
  private static transient com.valsalia.concurrent.ObjectPool tableCache = new com.valsalia.concurrent.ObjectPool(new TableFactory());

  /** Data file object. */
  private ParadoxIndex dataFile = null;

  /**
   * A temporary record used for other reading methods to avoid frequently creating objects
   */
  private byte[] oldRecord;
  /**
   * A temporary record used for other reading methods to avoid frequently creating objects
   */
  private byte[] newRecord;

  /** 1: not open, 2: loading, 3: opened, 4: closing */
  private int loadState = 1;

  /** A default record, all be set zero */
  protected byte[] defaultRecord = null;

  /**
   * Holds blob values too long to fit in the record; loadTable creates it only when the header
   * reports blob fields, so null means the table has none.
   */
  private MemoFile memoFile = null;

  /**
   * Every index used for query planning: slot 0 is the data file itself and slots 1.. are
   * indexFiles in order; it stays null until openIndexes runs with force and indexStatus 0, and
   * closeIndexes resets it to null.
   */
  private ParadoxIndex[] allIndexFiles = null;
  /**
   * Secondary index files loaded by ParadoxIndexManager.loadIndexes; insertRecord, applyUpdate and
   * removeRecord build and write keys for every entry, and null means there are no keys to
   * maintain.
   */
  private ParadoxIndex[] indexFiles = null;

  /** Get the Paradox file connected by this table. */
  public VirtualFile getDataFileName() {
    // close sets dataFile to null, so this returns null once the table is closed.
    return (dataFile != null) ? dataFile.file : null;
  }

  /**
   * Exposes the static pool, so every instance returns the same shared cache.
   */
  protected com.valsalia.concurrent.ObjectPool getTableCache() {
    return tableCache;
  }

  /** Clear all the cached table instances */
  static protected final void clearTableCache() {
    // The pool is static, so this drops cached instances of every table, not only this one.
    tableCache.clear();
  }

  /**
   * Open a table.
   * 
   * @return <code>ParadoxTable</code> object;
   * @exception SQLException
   *              if an error occurs.
   */
  static protected final ParadoxTable openTable(final int accessMode,
      VirtualFile tableFile,
      final int lockTimeout,
      SessionContext context)
      throws SQLException {
    // The key is built from both the file and the access mode, so one file opened in two modes
    // gets two pooled instances.
    String key = tableKey(tableFile, accessMode);
    // The pool creates missing instances through TableFactory and waits up to lockTimeout; a null
    // result is reported as a timeout that names context.timeout.
    Object l = tableCache.acquire(key, accessMode, tableFile, lockTimeout, context);
    if (l == null) {
      throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + context.timeout
          + " msecs to open a table of " + tableFile.getName() + ".",
          721152);
    }
    // The returned instance may not be loaded yet; callers still need ensureInitialized before
    // reading records.
    return (ParadoxTable)l;
  }

  /**
   * Clean up cache table object.
   */
  public void close() throws SQLException {
    try {
      // The superclass close runs before the files are closed; if either step throws, the finally
      // block still drops dataFile and the index registry.
      super.close();

      this.closeFiles();
    } finally {
      this.dataFile = null;
      // Clearing the registry forces openIndexes to create a fresh one if the instance is loaded
      // again.
      this.indexRegistry = null;
    }
  }

  /**
   * Maps the code page number in the header to a Java charset name. Most listed IDs become "Cp"
   * plus the number, for example 1252 gives "Cp1252"; a few get explicit names. An ID of 0 gives
   * null, which loadTable replaces with the session charset, and any unlisted ID throws.
   */
  static protected final String codePageIdToCharset(int codePageID) throws SQLException {
    String charset = null;
    switch (codePageID) {
      case 277:
      case 278:
      case 280:
      case 284:
      case 285:
      case 297:
      case 437:
      case 420:
      case 424:
      case 500:
      case 737:
      case 775:
      case 838:
      case 850:
      case 852:
      case 855:
      case 856:
      case 857:
      case 858:
      case 860:
      case 861:
      case 862:
      case 863:
      case 864:
      case 865:
      case 866:
      case 868:
      case 869:
      case 870:
      case 871:
      case 875:
      case 921:
      case 922:
      case 930:
      case 1006:
      case 1026:
      case 1046:
      case 1097:
      case 1098:
      case 1112:
      case 1122:
      case 1123:
      case 1124:
      case 1140:
      case 1141:
      case 1142:
      case 1143:
      case 1144:
      case 1145:
      case 1146:
      case 1147:
      case 1148:
      case 1149:
      case 1250:
      case 1251:
      case 1252:
      case 1253:
      case 1254:
      case 1255:
      case 1256:
      case 1257:
      case 1258:
      case 33722:
      case 933:
      case 935:
      case 937:
      case 939:
      case 949:
        charset = "Cp" + codePageID;
        break;
      case 37:
        // Written with a leading zero because "Cp" + 37 would give "Cp37" rather than "Cp037".
        charset = "Cp037";
        break;
      case 10000: //MAC Symbol
        charset = "MacSymbol";
        break;
      case 10006: //MAC Greek
        charset = "MacGreek";
        break;
      case 10007: //MAC Cyrillic
        charset = "KOI8_R";
        break;
      case 10029: // MAC Central Europe
        charset = "MacCentralEurope";
        break;
      case 895:
        charset = "Cp" + codePageID;
        break;
      case 936:
        charset = "GBK";
        break;
      case 950:
        charset = "Big5_HKSCS";
        break;
      case 932://日语编码
        // Here the prefix is "MS", so 932 gives "MS932".
        charset = "MS" + codePageID;
        break;
      case 942:
      case 943:
      case 948:
      case 1025:
      case 1381:
      case 1383:
        charset = "Cp" + codePageID;
        break;
      case 964:
      case 970:
        charset = "Cp" + codePageID;
        break;
      case 874:  // Thai 泰式文字
        charset = "Cp" + codePageID;
        break;
      case 918:
        charset = "Cp" + codePageID;
        break;
      case 592:
        charset = "ISO8859-2";
        break;
      case 620:
        charset = "Cp" + codePageID;
        break;
      // Zero leaves charset null so that the caller can fall back to its own default.
      case 0:
        break;
      // Any code page not listed above is rejected with an SQLException instead of being guessed.
      default:
        throw SQLState.SQLException("Paradox driver doesn't know what's the meaning of codePageID "
            + codePageID
            + ". Please email webmaster@acme.example a paradox sample file and tell him what's your local charset for support.",
            786688);
    }

    return charset;
  }

  /**
   * Reverse of codePageIdToCharset: known names are matched first, for example "GB18030" and
   * "MS936" both give 936; null gives 0.
   */
  static protected final int charsetToCodePageId(String charset) throws SQLException {
    if (charset == null)
      return 0;

    if (charset.equals("GBK") || charset.equals("MS936") || charset.equals("GB18030"))
      return 936;
    else if (charset.equals("Cp950") || charset.equals("BIG5") || charset.equals("Big5_HKSCS"))
      return 950;
    else if (charset.equals("MS932"))
      return 932;

    else if (charset.equals("MacSymbol"))
      return 10000;
    else if (charset.equals("MacGreek"))
      return 10006;
    else if (charset.equals("KOI8_R"))
      return 10007;
    else if (charset.equals("MacCentralEurope"))
      return 10029;

    else if (charset.equals("ISO8859-2"))
      return 592;

    // Any other name needs a two-letter "Cp" or "MS" prefix; names without one, such as "UTF-8",
    // give 0.
    if (!charset.startsWith("Cp")
        && !charset.startsWith("MS"))
      return 0;

    // Drops the two-letter prefix, so "Cp1252" leaves "1252" and "MS874" leaves "874".
    String id = charset.substring(2);
    // A trailing "C" is removed before parsing, so "Cp1140C" gives 1140.
    if (id.endsWith("C"))
      id = id.substring(0, id.length() - 1);// 后缀某些字符集带有C字符
    return Converter.parseInt(id, charset);
  }

  /**
   * Close the data file, the memo file and the index files.
   */
  private synchronized void closeFiles() throws SQLException {
    try {
      // State 4 marks closing for ensureInitialized, and the finally block puts the state back to
      // 1 so that a later ensureInitialized reloads the files.
      this.loadState = 4;
      if (dataFile != null) {
        try {
          dataFile.close();
        } finally {
          dataFile = null;
        }
      }
      if (memoFile != null) {
        try {
          // Errors from closing the memo file are swallowed; the reference is still cleared in
          // finally.
          memoFile.close();
        } catch (Exception ext) {
        } finally {
          memoFile = null;
        }
      }

      // Also clears allIndexFiles and the registry, so openIndexes will load the indexes again
      // after a reload.
      this.closeIndexes();
    } finally {
      this.loadState = 1;
    }
  }

  /**
   * Closes each secondary index and ignores its close errors, nulling each slot and finally the
   * array, so a failure on one file still lets the others close.
   */
  private void closeIndexFiles() {
    if (this.indexFiles != null) {
      try {
        for (int ii = 0; ii < this.indexFiles.length; ii++)
          if (this.indexFiles[ii] != null) {
            try {
              this.indexFiles[ii].close();
            } catch (Exception ext) {
            } finally {
              this.indexFiles[ii] = null;
            }
          }
      } finally {
        this.indexFiles = null;
      }
    }
  }

  /**
   * Return primary Paradox data file.
   */
  protected ParadoxIndex getDataFile() {
    return dataFile;
  }

  /**
   * Get the Paradox file header.
   */
  protected ParadoxHeader getHeader() {
    // Reads the header through dataFile, so this is valid only between loadTable and close; after
    // close dataFile is null.
    return this.dataFile.header;
  }

  /**
   * Creates the files of a new table while holding the pool key, so no instance can be opened on
   * the file meanwhile. It returns the number of files created: 1 for the data file, plus 1 if a
   * memo file is made, plus each file in every entry from createIndexFiles. For example, data plus
   * memo plus one index entry of two files gives 4. It returns 0 without creating anything when
   * the file exists and doCreateDatabase is set.
   */
  protected static final int lockTable(boolean doCreateDatabase,
      VirtualFile tableFile0,
      ObjectArray fieldDefs,
      int[][] indexDefs,
      byte compatibleVersion,
      int blockSize,
      int accessMode,
      SessionContext context)
      throws SQLException {
    if (tableFile0.exists()) {
      // A directory with the table's name can never be replaced, even when doCreateDatabase is
      // set.
      if (!tableFile0.isFile()) { throw SQLState.SQLException("Failed to create table " + tableFile0 + " because there is a directory with the same name.",
          245760); }
      if (doCreateDatabase) {
        return 0;
      }

      // An existing file is reused only when its name starts with "TMP" and it is empty; any other
      // existing file is an error.
      if (!tableFile0.getName().startsWith("TMP")
          || tableFile0.length() > 0) { throw SQLState.SQLException("Failed to create table " + tableFile0 + " because it exists.",
          786694); }
    }

    String key = tableKey(tableFile0, accessMode);
    com.valsalia.concurrent.FileHandle lb0 = null;
    try {
      // If the key cannot be locked within context.timeout, the table is taken to be open
      // elsewhere.
      if (!tableCache.lockKey(key, context.timeout)) { throw SQLState.SQLException("Failed to create table " + tableFile0 + " because it's open.",
          4097); }

      byte valFlags = 0x0;
      // When a file with the VAL extension exists, its first byte becomes the flags passed to
      // makeVersionBytes; the handle is closed and nulled at once so that the finally block does
      // not close it again.
      if (tableFile0.withExtension("VAL").isFile()) {
        lb0 = com.valsalia.concurrent.FileHandles.open(tableFile0, 6, accessMode, context);
        valFlags = (byte)lb0.readByte(0L);
        lb0.close();
        lb0 = null;
      }

      // The fields must be reordered before the header is built, because the code below treats the
      // first indexDefs[0].length entries of fieldDefs as the key fields.
      ParadoxHeader.reorderFields(fieldDefs, indexDefs);

      // The number of key fields is 0 when indexDefs or its first row is null; it fixes both the
      // header's indexed-field count and the name list passed to createIndexFiles.
      int indexedFields = (indexDefs == null || indexDefs[0] == null) ? 0 : indexDefs[0].length;
      ParadoxHeader header0 = new ParadoxHeader();
      // The table's base name is encoded with the session charset before it is stored in the
      // header.
      header0.init(fieldDefs, indexedFields, (byte)2, compatibleVersion, blockSize, ParadoxHeader.makeVersionBytes(valFlags),
          NameCodec.encode(tableFile0.getBaseName(), context.charset), null, context.charset);

      // An empty file is created first and then reopened to write the initial header through
      // ParadoxIndex.initHeader.
      com.valsalia.concurrent.FileHandles.create(tableFile0, null, accessMode, context);
      lb0 = com.valsalia.concurrent.FileHandles.open(tableFile0, 1, accessMode, context);
      ParadoxIndex.initHeader(lb0, header0);
      lb0.close();
      lb0 = null;

      int count = 1;

      // A memo file with the MB extension is made only when the new header has blob fields, and it
      // starts as MemoFormat.emptyFile.
      if (header0.hasBlobs) {
        com.valsalia.concurrent.FileHandles.create(tableFile0.withExtension("MB"), MemoFormat.emptyFile(),
            accessMode, context);
        count++;
      }

      ObjectArray names = null;
      if (indexedFields > 0) {
        names = new ObjectArray(indexedFields);
        // The key field definitions are the leading indexedFields entries of the reordered
        // fieldDefs.
        names.addAll(fieldDefs, 0, indexedFields);
      }
      ObjectArray suffixes = null;
      // Each entry of indexDefs[1] names one field position that becomes a one-field secondary
      // index; the ParadoxField copy carries a 1-based number, so position 2 becomes fieldNumber
      // 3.
      if (indexDefs != null && indexDefs[1] != null) {
        suffixes = new ObjectArray(indexDefs[1].length);
        for (int i = 0; i < indexDefs[1].length; i++) {
          int at = indexDefs[1][i];
          ObjectArray suffix0 = new ObjectArray(1);
          ParadoxField f = new ParadoxField(header0.fields[at]);
          f.fieldNumber = at + 1;
          suffix0.add(f);
          suffixes.add((Object)suffix0);
        }
      }
      ObjectList newIndexFiles = ParadoxIndexManager.createIndexFiles(doCreateDatabase, tableFile0, header0, names, suffixes, null, blockSize, accessMode, context);
      // Each list entry is an array of created files, and every element counts toward the return
      // value.
      for (int i = 0; i < newIndexFiles.size(); i++)
        count += ((Object[]) newIndexFiles.get(i)).length;

      return count;
    } finally {
      try {
        // The handle is closed before the key is released, and the nested finally releases the key
        // even if that close throws.
        if (lb0 != null)
          lb0.close();
      } finally {
        tableCache.releaseKey(key);
      }
    }
  }

  /**
   * Return the connection sensitive column value.
   * 
   * @exception SQLException if any error occurs.
   */
  protected Object readValue(byte[] r, ColumnDef c, int accessMode, String charset) throws SQLException {
    // Cursor readers wrap a field, so the wrapped ParadoxField is unwrapped before decoding.
    if (c instanceof ParadoxFieldReader)
      c = ((ParadoxFieldReader)c).field;
    return readFieldValue(r, (ParadoxField)c, accessMode, charset);
  }

  /**
   * Return the record field value.
   * 
   * @exception SQLException if any error occurs.
   */
  private Object readFieldValue(byte[] r, ParadoxField field,
      int accessMode,
      String charset) throws SQLException {
    // Blob fields go through readFieldValueChecked, which may read the memo file and deserialize
    // objects; other fields are decoded from the record bytes by ParadoxIndex.decodeField.
    this.checkOpen();
    if (field.isBlob) {
      return readFieldValueChecked(r, 0, field, true, charset);
    }
    return ParadoxIndex.decodeField(r, 0, field, accessMode, charset);
  }

  /**
   * Return the column value.
   * 
   * @exception SQLException if any error occurs.
   */
  private final Object readFieldValueChecked(byte[] r, int rowPos,
      ParadoxField field, boolean decodeObject, String charset) throws SQLException {
    // Only byte values of LONGVARBINARY or BLOB columns are deserialized, which mirrors
    // toFieldBytes serializing non-String objects for those types; other values pass through
    // unchanged.
    Object value = this.readRawValue(r, rowPos, field, charset);
    if (decodeObject && (value instanceof byte[])) {
      switch (field.getType()) {
        case Types.LONGVARBINARY:
        case Types.BLOB:
          return Converter.deserialize((byte[])value);
      }
    }
    return value;
  }

  /**
   * Reads a blob column's bytes. Fields shorter than 10 bytes are read as a plain value. In longer
   * fields 10 bytes form the header that BlobHeader.parse reads, and the rest, maxl - 10 bytes,
   * holds inline data. For example, a 20-byte field keeps values of up to 10 bytes inline and
   * reads longer ones from the memo file.
   */
  private final Object readRawValue(byte[] r, int rowPos,
      ParadoxField field,
      String charset) throws SQLException {
    int foffset = rowPos + field.offset;
    int maxl = field.getLength();
    int type = field.getType();

    if (maxl < 10) {
      return com.valsalia.b.Bytes.readValue(r, foffset, maxl, (byte)0);
    }
    BlobHeader bi = new BlobHeader();
    bi.parse(r, foffset, maxl);
    if (bi.length <= (maxl - 10)) // Blob in data file
    {
      // A stored length of zero is returned as null, which is how writeBlobField records a null
      // value.
      if (bi.length == 0)
        return null;
      // Type 1113 values carry the 8-byte prefix added in toFieldBytes, which is skipped here; a
      // 13-byte stored value yields its last 5 bytes.
      if (type == 1113) {
        foffset += 8;
        bi.length -= 8;
      }
      return com.valsalia.global.ByteUtil.copyOf(r, foffset, (int)bi.length);
    } else {
      // Values longer than the inline area are read from the memo file at the block and offset
      // held in the blob header.
      return this.memoFile.read(field, bi.block, bi.offset, bi.length, charset);
    }
  }

  protected ParadoxTable(String name0,
      VirtualFile tableFile0,
      int accessMode0,
      int accessMode,
      int timeout0,
      int maxStrLen0) throws SQLException {
    // Only the data file wrapper is created here; nothing is opened on disk until
    // ensureInitialized calls loadTable.
    super(name0, tableFile0.getName(), accessMode0, accessMode, timeout0, maxStrLen0);

    this.dataFile = new ParadoxIndex(tableFile0);
  }

  /**
   * 初始化该表实例
   * 
   */
  protected synchronized void ensureInitialized(SessionContext context) throws SQLException {
    // Loads the table once, moving loadState from 1 through 2 to 3. A failed load returns the
    // state to 1 so that the next call retries. In states 2 or 4 the call polls every 20 ms and
    // throws once the wait exceeds context.timeout; with a timeout of 100 it throws after the
    // sixth sleep, at 120 ms.
    this.checkOpen();

    int wait = 0;
    while (this.loadState != 3) {
      if (this.loadState == 1) {
        this.loadState = 2;
        try {
          this.loadTable(context);
          this.loadState = 3;
        } finally {
          // Still at 2 here means loadTable threw, so the state is reset rather than left stuck at
          // loading.
          if (this.loadState == 2)
            this.loadState = 1;
        }
        break;
      }
      try {
        Thread.sleep(20);
        // An interrupted sleep is ignored but still counts toward the timeout.
        wait += 20;
      } catch (InterruptedException iex) {
      }
      if (wait > context.timeout)
        throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + context.timeout
            + " msecs to initialize a table of " + this.getName() + ".",
            721152);
    }
  }

  protected int getBlockSize() {
    // Half of blockFactor, with 8 used when that is zero or less; blockFactor 4 gives 2 and
    // blockFactor 1 gives 8.
    int bs = getHeader().blockFactor / 2;
    return bs > 0 ? bs : 8;
  }

  /** Upgrade the access mode of the table. */
  public synchronized void upgradeAccessMode(int accessMode) throws SQLException {
    try {
      // Nothing happens when the mode is already the requested one. Otherwise the data file is
      // asked through deleteRecord(accessMode), and only when that returns true are the field, the
      // memo file and every index switched.
      if (this.accessMode != accessMode) {
        this.checkOpen();

        if (this.dataFile.deleteRecord(accessMode)) {
          this.accessMode = accessMode;

          if (this.memoFile != null)
            this.memoFile.setAccessMode(accessMode);

          if (this.indexFiles != null) {
            for (int ii = 0; ii < this.indexFiles.length; ii++)
              this.indexFiles[ii].setAccessMode(accessMode);
          }
        }
      }
    } catch (SQLException sex0) {
      // Any failure, including a closed table, is wrapped with the original exception chained as
      // the next exception.
      SQLException sex = SQLState.SQLException("Failed to upgrade the access mode of " + this.getName() + " table from \"r\" to \"rw\"",
          393216);
      sex.setNextException(sex0);
      throw sex;
    }
  }

  /**
   * Return the total count of columns this table has.
   * 
   * @return count of columns.
   */
  public int getFieldCount() {
    // This and the next two getters read the header loaded by loadTable, so they need an
    // initialized table; the record total is the cached value that countRows(true, ...) refreshes.
    return getHeader().fieldCount;
  }

  /**
   * Return the length of a record in bytes.
   * 
   * @return record length.
   */
  public int getRecordLength() {
    return getHeader().recordLength;
  }

  /**
   * Return the total count of rows this table has.
   * 
   * @return total count int this table.
   */
  public int getRecordTotal() {
    return getHeader().recordTotal;
  }

  private void loadTable(SessionContext context) throws SQLException {
    try {
      // The data file must be opened first, because the header it loads supplies the code page,
      // the record length, the fields and the blob settings used below.
      this.dataFile.open(null, this.accessMode, this.lockType, context);
      // If the manager finds a primary key index file for the data file, that file is opened with
      // the data file as its parent.
      VirtualFile rbName = ParadoxIndexManager.openPrimaryKeyFile(this.dataFile, this.lockType, context);
      if (rbName != null) {
        new ParadoxIndex(rbName).open(this.dataFile, this.accessMode, this.lockType, context);
      }

      // A header code page of 0 gives a null charset, and the session charset is used instead; an
      // unknown code page throws and fails the whole load.
      this.charset = codePageIdToCharset(getHeader().codePage);
      if (this.charset == null)
        this.charset = context.charset;

      // Scratch buffers of one record's length, reused by updateRecord when the transaction mode
      // is 0.
      this.oldRecord = new byte[getHeader().recordLength];
      this.newRecord = new byte[getHeader().recordLength];

      // 初始化clear字段值
      this.defaultRecord = new byte[getHeader().recordLength];
      // The template record gets every field cleared by ParadoxIndex.clearField; getDefaultRecord
      // hands out copies of it for inserts.
      for (int i = 0; i < getHeader().fields.length; i++)
        ParadoxIndex.clearField(this.defaultRecord, 0, getHeader().fields[i]); // 所有字段被设为0

      if (getHeader().hasBlobs) {
        // The memo file's location comes from MemoFile.blobFileOf, and its block size comes from
        // the header.
        VirtualFile blobFile = MemoFile.blobFileOf(this);
        this.memoFile = new MemoFile(getHeader().blobBlockSize, blobFile, this.accessMode, this.lockType, context);
      }
    } catch (SQLException sex0) {
      // The wrapped exception keeps the cause as its next exception; ensureInitialized then resets
      // loadState to 1.
      SQLException sex = SQLState.SQLException("Failed to load table " + this.getName() + "! For more information, please use SQLException.getNextException().",
          393216);
      sex.setNextException(sex0);
      throw sex;
    }
  }

  protected int truncate(String acore, String indexedFieldName) throws SQLException {
    // Both arguments are ignored; every call behaves like the no-argument truncate.
    return this.truncate();
  }

  /** Truncate a table. It will delete all the records in the table. */
  protected int truncate() throws SQLException {
    this.checkOpen();

    try {
      // The count comes from the cached header (refresh is false) and is taken before the files
      // are flushed and the memo file is cleared, so the caller receives the row count from before
      // the call.
      int recordCount = this.countRows(false, 0);
      this.dataFile.flush();
      if (this.memoFile != null)
        this.memoFile.clear();
      if (this.indexFiles != null) {
        for (int ii = 0; ii < this.indexFiles.length; ii++)
          this.indexFiles[ii].flush();
      }
      return recordCount;
    } catch (SQLException sex0) {
      SQLException sex = SQLState.SQLException("Failed to truncate table " + this.getName() + "! For more information, please use SQLException.getNextException().",
          393216);
      sex.setNextException(sex0);
      throw sex;
    }
  }

  /** Insert value into file. */
  protected int insertRecords(String accHifValues, Object[] fieldNames, int mode, byte[][] valueList, SessionContext context0) throws SQLException {
    return 0;
  }

  /**
   * Alter table structure. Not supported.
   */
  protected int alterTable(IntHashMap ops, int tmode, int smode, SessionContext context) throws SQLException {
    // Always throws, so a table's structure cannot be changed through this class.
    throw SQLState.SQLException("Acme Paradox doesn't support ALTER TABLE statement now. If you need that function, please let us know.", 393216);
  }

  protected final int reindex(String tableName0, ObjectList indexRbNames, int mode, int lr, SessionContext context0, String localCharset) throws SQLException {
    // Indexes are loaded on demand. If there are still none, a request for all indexes (a null
    // name list) returns 0, while a request for named indexes throws.
    if ((this.allIndexFiles == null) || (this.allIndexFiles.length == 0)) {
      this.openIndexes(true, context0);

      if ((this.allIndexFiles == null) || this.allIndexFiles.length == 0) {
        if (indexRbNames == null)
          return 0;
        throw SQLState.SQLException("Failed to reindex " + tableName0 + " because it hasn't any index files.",
            393216);
      }
    }

    int[] indexIds;
    VirtualFile[][] allFiles;

    // With no names, every slot of allIndexFiles is rebuilt, the data file included; each entry
    // pairs the index's own file with its secondary index file.
    if (indexRbNames == null) {
      indexIds = new int[this.allIndexFiles.length];
      allFiles = new VirtualFile[indexIds.length][];
      for (int i = 0; i < indexIds.length; i++) {
        indexIds[i] = i;
        allFiles[i] = new VirtualFile[] { this.allIndexFiles[i].file, this.allIndexFiles[i].secondaryIndex.file };
      }
    } else {
      indexIds = new int[indexRbNames.size()];
      allFiles = new VirtualFile[indexIds.length][];

      for (int i = 0; i < indexRbNames.size(); i++) {
        int ii;
        for (ii = 0; ii < this.allIndexFiles.length; ii++) {
          // Each requested name is resolved through the index file's resolve and may match either
          // the primary or the secondary file of that slot; a name that matches no slot aborts
          // before any file is changed.
          VirtualFile file = this.allIndexFiles[ii].file.resolve((String)indexRbNames.get(i));
          if (this.allIndexFiles[ii].file.equals(file)
              || this.allIndexFiles[ii].secondaryIndex.file.equals(file)) {
            indexIds[i] = ii;
            allFiles[i] = new VirtualFile[] { this.allIndexFiles[ii].file, this.allIndexFiles[ii].secondaryIndex.file };
            break;
          }
        }
        if (ii >= this.allIndexFiles.length)
          throw SQLState.SQLException("Failed to reindex " + indexRbNames.get(i) + " because it isn't an index file of " + tableName0 + ".",
              393216);
      }
    }

    // Lock mode and access mode are raised before anything is flushed, and the lock mode is set
    // back afterwards; the return value is the number of indexes rebuilt.
    this.changeLockMode(mode, 1);
    this.upgradeAccessMode(1);

    for (int i = 0; i < indexIds.length; i++) {
      ParadoxIndex index = this.allIndexFiles[indexIds[i]];
      // For slot 0 the data file itself is not flushed, only its secondary index.
      if (index == this.dataFile) {
        index.secondaryIndex.flush();
      } else {
        index.flush();
      }
    }
    this.rebuildIndexes(allFiles, lr, context0);

    this.changeLockMode(1, mode);

    return indexIds.length;
  }

  /**
   * Re-build all the indexes. WARNING: You must flush all the indexes before calling
   * this method. And the indexes on the fly will be closed.
   */
  protected void rebuildIndexes(VirtualFile[][] names, int localSeq, SessionContext context) throws SQLException {
    // Closes the open indexes first, so allIndexFiles is null until the final openIndexes call. A
    // pair is loaded as a separate index unless it has a single file or its first file is the data
    // file; that is the case for the entry reindex builds for slot 0, which is {dataFile.file,
    // secondaryIndex.file}. Such entries rebuild the data file's own secondary index.
    this.checkOpen();

    try {
      this.closeIndexes();

      for (int i = 0; i < names.length; i++) {
        ParadoxIndex index2;
        // This compares object identity, so the data file entry is recognised only when it holds
        // the same VirtualFile instance as dataFile.file.
        if ((names[i].length != 1) && (names[i][0] != this.dataFile.file)) {
          index2 = ParadoxIndexManager.loadIndexPair(names[i],
              this.dataFile,
              1,
              localSeq,
              context);
        } else  // The primary key 't.db'
        {
          if (this.dataFile.secondaryIndex == null) {
            // When the data file has no secondary index yet, the single file or the second file of
            // the pair is opened with the data file as parent.
            new ParadoxIndex(names[i].length == 1 ? names[i][0] : names[i][1])
                .open(this.dataFile, 1, localSeq, context);
          }
          index2 = this.dataFile.secondaryIndex;
        }

        this.dataFile.rebuildIndex(index2, context);
        // Separately loaded indexes are closed after their rebuild; the data file's secondary
        // index stays open.
        if (index2 != this.dataFile.secondaryIndex)
          index2.close();
      }

      this.openIndexes(true, context);
    } catch (SQLException sex0) {
      SQLException sex = SQLState.SQLException("Failed to reindex table" + this.getName() + "! For more information, please use SQLException.getNextException().",
          393216);
      sex.setNextException(sex0);
      throw sex;
    }
  }

  /**
   * 检查表是否关联该字段
   * 
   * @param fname 字段名
   */
  static protected ParadoxField lookupField(com.valsalia.d.FieldName fname, // 检索属性
      ParadoxTable table, // 表
      ColumnContext cursor) throws SQLException {
    // Tries the name as given first. If nothing matches and the name starts with the table name
    // and a dot, compared without case, the prefix is stripped, written back into fname and looked
    // up again. For table "ORDERS", "orders.ID" becomes "ID".
    String fieldName = fname.getName();
    String tableName = table.getName();
    ParadoxField field1 = table.dataFile.getField(fieldName, table.charset);
    if ((field1 == null) && (fieldName.length() > tableName.length() + 1)
        && (fieldName.charAt(tableName.length()) == '.') && tableName.equalsIgnoreCase(fieldName.substring(0,
            tableName.length()))) {
      fname.setName(fieldName.substring(tableName.length() + 1));
      field1 = table.dataFile.getField(fname.getName(), table.charset);
    }

    return field1;
  }

  /**
   * Get a default record for inserting.
   */
  public byte[] getDefaultRecord() {
    // Returns a fresh copy so that callers can fill in values without changing the shared
    // template; defaultRecord exists only after loadTable.
    byte[] newR = new byte[this.defaultRecord.length];
    System.arraycopy(this.defaultRecord, 0, newR, 0, this.defaultRecord.length);

    return newR;
  }

  /**
   * Set values into a default record and insert it into storage, return the inserted record.
   */
  protected byte[] insertValues(SqlStatement statement,
      int[] columns,
      Object[] values,
      int accMode,
      String inquirer,
      Object[] swap) throws SQLException {
    // columns[i] is a physical field index and values[i] its value; fields not listed keep the
    // cleared defaults.
    byte[] newRecord = this.getDefaultRecord();

    for (int i = 0; i < columns.length; i++) {
      this.writeField(newRecord, columns[i], values[i], accMode, this.charset);
    }
    return insertRecord(statement, newRecord, accMode, inquirer);
  }

  /**
   * Insert a new record with some arguments into file.
   * 
   * @exception SQLException if any error occurs, such as a wrong column count of result
   * statement.
   */
  protected synchronized byte[] insertRecord(SqlStatement statement,
      byte[] record,
      int accMode,
      String inquirer) throws SQLException {
    // Stores the record through dataFile.readRecord, which receives the index files. The result is
    // either the row key as byte[] or an array with the key at index 0. If the transaction has
    // level 0 and mode 1, a type-61 change is logged so that rollback can remove the row. Then a
    // key is built for every secondary index from the record number and inserted.
    this.checkOpen();
    this.attachStatement(statement);
    Transaction history = statement.getTransaction();

    Object result = null;
    try {
      result = this.dataFile.readRecord(record, this.indexFiles);
    } catch (SQLException sex0) {
      SQLException sex = SQLState.SQLException("Failed to insert a new record into table " + this.getName() + "! For more information, please use SQLException.getNextException().",
          393216);
      sex.setNextException(sex0);
      throw sex;
    }
    // Accepts both result shapes; when index files exist, the code below requires the Object[]
    // form.
    byte[] r = (byte[])((result instanceof byte[]) ? result : ((Object[])result)[0]);

    if ((history.level == 0) && (history.mode == 1)) {
      history.record((Undoable)new RowChange(statement,
          61,
          r,
          null,
          record,
          accMode,
          inquirer));
    }

    if (this.indexFiles != null) {
      try {
        BlockRef link = (BlockRef)((Object[])result)[1];
        BlockRef info = (BlockRef)((Object[])result)[2];
        // The record number comes from the stored key, so every index entry points at the new row.
        int rbNo = getRecordNumber(r);
        for (int i = 0; i < this.indexFiles.length; i++) {
          byte[] key = this.indexFiles[i].buildKey(rbNo, record, 0);
          this.indexFiles[i].insertKey(key, null);
        }
      } catch (SQLException sex0) {
        SQLException sex = SQLState.SQLException("Failed to build index for a new inserted record because of duplicate key or corrupted index file. "
            + "For more information, please use SQLException.getNextException().", 143360);
        sex.setNextException(sex0);
        throw sex;
      }
    }

    return r;
  }

  protected com.valsalia.concurrent.FileHandle getDataFileHandle() throws SQLException {
    // A closed session, a closed table or an unopened data file all give the same error.
    if (this.session.isClosed() || (this.dataFile == null) || (this.dataFile.pageFile == null))
      throw SQLState.SQLException("Failed to access table " + this.getName() + " for it has been closed.",
          393216);
    return this.dataFile.pageFile;
  }

  public synchronized boolean canUndo(RowChange history) throws SQLException {
    // Always reports that a change can be undone.
    return true;
  }

  public synchronized void applyChange(RowChange apply) throws SQLException {
  }

  public synchronized void rollback(RowChange rollback, boolean success) throws SQLException {
    try {
      // Undoes a logged change by its type: 61 removes the inserted row, 63 writes the previous
      // image back over the current one, and 64 inserts the previous image again. Other types are
      // ignored.
      switch (rollback.type) {
        case 61: // inserted record
        {
          // False means the row is no longer there, which is reported as a change made by another
          // transaction or process.
          if (!this.removeRecord(rollback.statement,
              rollback.key,
              rollback.accessMode,
              rollback.charset)) {
            throw SQLState.SQLException("Failed to rollback inserted row " + this.getRowNumber(rollback.key) + " of table " + this.getName() + " for that row has been modified by other transaction or process.",
                262144);
          }
          break;
        }
        case 63: // updated record
        {
          // The current and previous images swap roles here, so applyUpdate writes previousRecord
          // and rebuilds the index keys from it.
          if (this.applyUpdate(rollback.statement,
              rollback.key,
              rollback.currentRecord,
              rollback.previousRecord,
              rollback.accessMode,
              rollback.charset) == null) {
            throw SQLState.SQLException("Failed to rollback updated row " + this.getRowNumber(rollback.key) + " of table " + this.getName() + " for that row has been modified by other transaction or process.",
                262144);
          }
          break;
        }
        case 64: // deleted record
        {
          this.insertRecord(rollback.statement,
              rollback.previousRecord,
              rollback.accessMode,
              rollback.charset);
          break;
        }
      }
    } catch (SQLException sex0) {
      SQLException sex = SQLState.SQLException("Failed to rollback Record " + rollback.key + " of table " + this.getName() + "! For more information, please use SQLException.getNextException().",
          262144);
      sex.setNextException(sex0);
      throw sex;
    }
  }

  /**
   * Update a record with the value of some given filed in file.
   */
  protected synchronized byte[] updateRecord(SqlStatement statement,
      byte[] key,
      RowBuffer result,
      int[] filteredColumns,
      Object[] filteredValues,
      Object[] filteredSrcValues,
      int[] paramColumns,
      boolean delFirst,
      int valueType,
      int accMode,
      String inquirer) throws SQLException {
    // Reads the row, applies the new field values and writes the result back. If the key bytes
    // change while a secondary index exists, the row is deleted and inserted again instead.
    // Returns the row's key, or null when the row is gone. deleteRecord is called here with
    // updating false, which returns false, so any call with delFirst set returns null.
    if (delFirst
        && (!deleteRecord(statement,
            key, /* old record */
            false,
            accMode, inquirer) || (filteredValues.length == 0)))
      return null;

    this.checkOpen();

    byte[] mapArray = null;
    byte[] mapArrayNew = null;
    // In mode 0 the shared scratch buffers are reused. Otherwise fresh arrays are needed, because
    // applyUpdate may keep both arrays in a logged RowChange, and reuse would overwrite that
    // logged image.
    if (statement.getTransaction().mode == 0) {
      mapArray = this.oldRecord;
      mapArrayNew = this.newRecord;

    } else {
      mapArray = new byte[this.oldRecord.length];
      mapArrayNew = new byte[this.newRecord.length];
    }

    // 1 read old record
    this.attachStatement(statement);
    // Fewer than one record fetched means the row is missing, so there is nothing to update.
    if (this.dataFile.fetchRecords(key,
        (byte[][])null,
        1,
        new byte[][] { mapArrayNew },
        accMode) < 1) {
      return null;
    }
    // The old image is kept for comparison and for the undo entry, and the caller's result buffer
    // gets the current row with its version bumped.
    System.arraycopy(mapArrayNew, 0, mapArray, 0, mapArray.length);// 用于日记
    System.arraycopy(mapArrayNew, 0, result.records[result.position], 0, result.recordLength);// 用于连接结果集
    result.updateVersion(result.position, 1);// 刷新版本号

    // 2 modify fields values
    if (paramColumns != null) {
      // Only positions listed in paramColumns are converted from their source values by valueType
      // before being written.
      for (int i = 0; i < paramColumns.length; i++)
        filteredValues[paramColumns[i]] = com.valsalia.d.ValueConverter.convert(filteredSrcValues[paramColumns[i]],
            valueType,
            inquirer);
    }
    for (int i = 0; i < filteredColumns.length; i++) {
      this.writeField(mapArrayNew,
          filteredColumns[i],
          filteredValues[i],
          accMode,
          inquirer);
    }

    // Nothing changed
    if (com.valsalia.global.ByteUtil.compare(mapArray, mapArrayNew) == 0) {
      return key;
    }

    // 3 update index files
    boolean updateIndexFirst = com.valsalia.global.ByteUtil.compare(mapArray, 0, this.dataFile.header.keyLength, mapArrayNew, 0, this.dataFile.header.keyLength) != 0;
    // When that key part is unchanged, or there is no secondary index, the row is rewritten in
    // place; the result buffer's version is bumped again even if applyUpdate throws.
    if (!updateIndexFirst
        || (this.dataFile.secondaryIndex == null)) {
      try {
        return applyUpdate(statement, key, mapArray, mapArrayNew, accMode, inquirer);
      } finally {
        result.updateVersion(result.position, 1);// 刷新版本号
      }
    }

    // 3. delete the old record
    if (this.deleteRecord(statement,
        key, /* old record */
        true, accMode, inquirer)) // delete it from the storage
    {
      byte[] newKey = this.insertRecord(statement, mapArrayNew, accMode, inquirer);
      // The result buffer is pointed at the new key only if it still holds this exact key array.
      if (result.rowKeys[result.position] == key) {
        result.rowKeys[result.position] = newKey;
      }
      return newKey;
    } else {
      return null;
    }
  }

  /**
   * Writes updateValues over the row while holding the record lock; the lock is released in
   * finally on every path. dataFile.lookupRecord returns the row's key after the write, or null
   * when the row has already been deleted. A type-63 change keeps rollbackValues as the image to
   * restore.
   */
  private synchronized byte[] applyUpdate(SqlStatement statement,
      byte[] key,
      byte[]rollbackValues,
      byte[] updateValues,
      int accMode,
      String inquirer) throws SQLException {
    Transaction history = statement.getTransaction();
    // 2. Write back
    com.valsalia.concurrent.RecordLock lock = this.lockRecord(history, key, false, accMode);
    byte[] newKey = null;
    try {
      newKey = this.dataFile.lookupRecord(key, updateValues);
      if (newKey == null) // Already really delete
        return null;

      if ((history.level == 0) && (history.mode == 1)) {
        history.record((Undoable)new RowChange(statement,
            63,
            newKey,
            rollbackValues,
            updateValues,
            accMode, inquirer));
      }

      if (this.indexFiles == null) {
        return newKey;
      }

      // Update index files
      int rbNo = getRecordNumber(key);
      for (int i = 0; i < this.indexFiles.length; i++) {
        byte[] oldKey = this.indexFiles[i].buildKey(rbNo, rollbackValues, 0);
        byte[] newKey0 = this.indexFiles[i].buildKey(rbNo, updateValues, 0);
        // Index files whose key bytes are equal are left untouched. Otherwise the old key is
        // passed to getRecordViaIndex and the new key is inserted.
        if (com.valsalia.global.ByteUtil.compare(oldKey, 0, this.indexFiles[i].header.keyLength, newKey0, 0, this.indexFiles[i].header.keyLength) != 0) {
          this.indexFiles[i].getRecordViaIndex(oldKey);
          this.indexFiles[i].insertKey(newKey0, null);
        }
      }

      return newKey;
    } finally {
      this.unlockRecord(key, lock);
    }
  }

  /**
   * @param key record id.
   * @return true if it has been really deleted, all the indexes have been updated too.
   */
  protected boolean deleteRecord(SqlStatement updater,
      byte[] key,
      boolean updating,
      int accMode,
      String inquirer) throws SQLException {
    // With updating false nothing is touched and false is returned; only updating calls reach
    // removeRecord.
    if (!updating)
      return false; // It's a virtual deleting, just skip it

    return this.removeRecord(updater, key, accMode, inquirer);
  }

  /**
   * Runs under the record lock, which is released in finally. dataFile.getRecord returns the row's
   * image, or null when there is none. A found row logs a type-64 change holding that image, so
   * that rollback can insert it again, and the image is used to build each secondary index key
   * passed to getRecordViaIndex. Returns true only when a row was found.
   */
  private synchronized boolean removeRecord(SqlStatement deleter,
      byte[] key,
      int accMode,
      String inquirer) throws SQLException {
    this.checkOpen();
    this.attachStatement(deleter);

    byte[] oldMapArray = null;
    Transaction history = deleter.getTransaction();

    com.valsalia.concurrent.RecordLock lock = this.lockRecord(history, key, false, accMode);
    try {
      oldMapArray = this.dataFile.getRecord(key);
      if (oldMapArray != null) {
        if ((history.level == 0) && (history.mode == 1)) {
          history.record((Undoable)new RowChange(deleter,
              64,
              key,
              oldMapArray,
              null,
              accMode,
              inquirer));
        }

        if (this.indexFiles != null) {
          int rbNo = getRecordNumber(key);
          for (int i = 0; i < this.indexFiles.length; i++) {
            byte[] kkey = this.indexFiles[i].buildKey(rbNo, oldMapArray, 0);
            this.indexFiles[i].getRecordViaIndex(kkey);
          }
        }
      }
    } catch (SQLException sex0) {
      // The message gives the row number counted by countRecordsBefore, not the raw key.
      SQLException sex = SQLState.SQLException("Failed to delete Record " + this.getRowNumber(key) + " of table  " + this.getName() + "! For more information, please use SQLException.getNextException().",
          393216);
      sex.setNextException(sex0);
      throw sex;
    } finally {
      this.unlockRecord(key, lock);
    }

    return oldMapArray != null;
  }

  /**
   * Stores a blob column. The blob header is parsed from the current bytes, its modCount is
   * increased, and its length is set to the new value's length. Values longer than the inline
   * area, which is the field length minus 10, are written to the memo file, and the first part is
   * also kept inline. For a 20-byte field, a 4-byte value is stored inline with 6 zero bytes after
   * it. A 25-byte value goes to the memo file, with its first 10 bytes inline.
   */
  private static void writeBlobField(byte[] record, MemoFile indexer, ParadoxField field,
      byte[] newValue, int accessMode, String inquirer) throws SQLException {
    BlobHeader bi = new BlobHeader();
    bi.parse(record, field.offset, field.getLength());
    bi.modCount++;

    // A null value gets length 0, so the whole inline area is zeroed, and readRawValue then
    // returns null.
    int maxValueLen = (newValue == null) ? 0 : newValue.length;

    bi.length = maxValueLen;
    if (maxValueLen > field.getLength() - 10) {
      indexer.write(bi, newValue, accessMode);

      maxValueLen = field.getLength() - 10;
    }
    if (maxValueLen > 0)
      System.arraycopy(newValue, 0, record, field.offset, maxValueLen);

    com.valsalia.global.ByteUtil.fillZero(record, field.offset + maxValueLen, (field.getLength() - 10) - maxValueLen);

    bi.store(record, field.offset, field.getLength());
  }

  private void writeField(byte[] record, int column, Object value, int accessMode,
      String inquirer) throws SQLException {
    // Blob columns are converted to bytes and may use the memo file; all other columns are encoded
    // directly into the record.
    if (this.getHeader().fields[column].isBlob)// it's binary, Memo, BLOB
    {
      writeBlobField(record,
          this.memoFile,
          this.dataFile.header.fields[column],
          toFieldBytes(value, this.dataFile.header.fields[column], inquirer),
          accessMode,
          inquirer);
    } else {
      ParadoxIndex.encodeField(record, 0, this.getHeader().fields[column], value, inquirer);
    }
  }

  /**
   * @throws SQLException if data is illegal or not compatible with the field.
   */
  private final static byte[] toFieldBytes(Object value, ParadoxField field, String inquirer) throws SQLException {
    // byte[] values are used as they are. For LONGVARBINARY and BLOB columns, a non-String
    // Serializable value is serialized, and anything else is converted by Converter.toBytes, where
    // failures end in the same "can't accept" error. Other column types go through
    // Converter.toBytes. A null value stays null.
    byte[] bytesVal = null;
    if (value != null) {
      if (value instanceof byte[]) {
        bytesVal = (byte[])value;
      } else {
        switch (field.getType()) {
          case Types.LONGVARBINARY:
          case Types.BLOB:
            // String is itself Serializable, so it is excluded here to keep text stored as bytes
            // rather than as a serialized object.
            if ((value instanceof Serializable) && !(value instanceof String))
            {
              bytesVal = Converter.serialize((Serializable)value, 1024);
            } else {
              try {
                bytesVal = Converter.toBytes(value, inquirer);
              } catch (SQLException sex0) {
              }
            }
            if (bytesVal == null)
              throw SQLState.SQLException(field.getName() + " can't accept " + value.getClass().getName() + ": " + value + " as value.",
                  139264);
            break;
          default:
            try {
              bytesVal = Converter.toBytes(value, inquirer);
            } catch (SQLException sex0) {
              throw SQLState.SQLException(field.getName() + " can't accept " + value.getClass().getName() + ": " + value + " as value.",
                  139264);
            }

        }
      }
    }

    // Type 1113 values get an 8-byte prefix: bytes 0 and 3 set to 1, and the value length written
    // as 4 bytes at offset 4. A 5-byte value thus becomes 13 bytes, and readRawValue strips the
    // prefix again.
    if ((field.getType() == 1113) && (bytesVal != null) && (bytesVal.length > 0)) {
      // 8-byte prefix: flags and value length
      byte[] newMbBytes = new byte[bytesVal.length + 8];
      newMbBytes[3] = (byte)1;
      newMbBytes[0] = (byte)1;
      com.valsalia.b.Bytes.writeInt(bytesVal.length, newMbBytes, 4, 4);
      System.arraycopy(bytesVal, 0, newMbBytes, 8, bytesVal.length);
      bytesVal = newMbBytes;
    }

    return bytesVal;
  }

  /**
   * Load all the index files.
   */
  protected synchronized void openIndexes(boolean force, SessionContext context) throws SQLException {
    // Calls with force false return at once.
    if (!force)
      return;

    // The registry and the record cache are created on the first forced call, even if the header's
    // indexStatus later prevents loading.
    if (this.indexRegistry == null) {
      this.indexRegistry = new IndexRegistry(5);
      this.recordCache = new ObjectCache(200);
    }

    // Loads only when indexStatus is 0 and the indexes are not loaded yet, so repeated calls do
    // nothing until closeIndexes clears allIndexFiles.
    if (force && (this.getHeader().indexStatus == 0)
        && (this.allIndexFiles == null)) {
      this.checkOpen();

      synchronized (this.indexRegistry) {
        this.indexRegistry.clear();

        this.indexFiles = ParadoxIndexManager.loadIndexes(this.dataFile, this.accessMode, this.lockType, context);
        this.allIndexFiles = new ParadoxIndex[1 + ((this.indexFiles == null) ? 0
            : this.indexFiles.length)];
        for (int i = 0; i < this.allIndexFiles.length; i++) {
          this.allIndexFiles[i] = (i == 0) ? this.dataFile : this.indexFiles[i - 1];
          // Each index registers its slot number, so registry lookups return the slot, with 0
          // meaning the data file.
          this.allIndexFiles[i].registerIndex(this.indexRegistry, i, this.charset);
        }
      }
    }
  }

  /**
   * Closes the secondary index files and forgets the slot array and the registry; openIndexes must
   * run again before any index query.
   */
  private void closeIndexes() {
    this.closeIndexFiles();
    this.allIndexFiles = null;

    this.indexRegistry = null;
  }

  // return 0 (not indexed), 1 (indexed) or 3 (virtual primary key)
  protected int checkIndex(int rID, String accFieldName, Object[] value) throws SQLException {
    this.checkOpen();

    // Needs a registry from openIndexes. An exact registry hit on slot 0 reports 3 and any other
    // slot 1. A miss still reports 1 when some index has the field at any key position according
    // to findBestIndex.
    int idx = this.indexRegistry.indexOf(accFieldName);
    if (idx < 0) {
      if ((this.allIndexFiles != null) && (this.findBestIndex(accFieldName) >= 0))
        return 1;

      return 0;
    } else {
      if (idx == 0)// virtual primary key
        return 3;

      return 1;
    }
  }

  /**
   * Moves conditions on this table from acores and suffix into IndexSelector pre-queries. Claimed
   * conditions go into fac under a code: -slot - 1 for an exact registry match, or slot * 1000 +
   * key position from findBestIndex. Codes that end up unused are returned to the lists with flag
   * 0, which means a sequential search.
   */
  protected void updateIndexes(int rID, ObjectArray acores, ObjectArray suffix, int orderType) throws SQLException {
    if (this.allIndexFiles == null)
      return;

    IntHashMap fac = new IntHashMap(acores.size());
    for (int a = 0; a < acores.size(); a++) {
      IndexHint info = (IndexHint)suffix.get(a);
      if (info.tablePaths == null)
        continue;
      // A negative table id means the condition spans several tables; then only the flags of this
      // table's fields that are not exact index keys are cleared.
      int ai = TablePath.tableIdOf(info.tablePath);
      if (ai < 0) {
        for (int i = 0; i < info.tablePaths.length; i++) {
          if ((info.flags[i] > 0) && (TablePath.tableIdOf(info.tablePaths[i]) == rID)
              && (indexRegistry.indexOf(info.fieldNames[i]) < 0)) {

            // this field is not indexed, use sequential search
            info.flags[i] = 0;
          }
        }
      } else if (ai == rID) {
        // Two paths that end in the same element are dropped from index planning by nulling
        // tablePaths.
        if ((info.tablePaths.length == 2) && (info.tablePaths[0][info.tablePaths[0].length - 1] == info.tablePaths[1][info.tablePaths[1].length - 1])) {
          info.tablePaths = null;
          continue;
        }
        for (int i = 0; i < info.tablePaths.length; i++) {
          if ((info.flags[i] > 0)
              && (TablePath.tableIdOf(info.tablePaths[i]) == rID)) {
            int indexTable = Integer.MIN_VALUE;
            int ii = this.indexRegistry.indexOf(info.fieldNames[i]);
            if (ii >= 0)
              indexTable = -ii - 1;
            else
              indexTable = this.findBestIndex(info.fieldNames[i]);

            if (indexTable != Integer.MIN_VALUE) {
              // Only the first condition per index code is kept; a later one on the same code
              // keeps flag 0 and stays a normal condition.
              if (fac.get(indexTable) != null) {
                info.flags[i] = 0;
                break;
              }
              // When the second alias is flagged, its field name and flag move into slot 0 and
              // slot 1 is cleared after the condition's alias is shifted.
              if ((info.flags.length == 2) && (info.flags[1] > 0)) {
                ((com.valsalia.d.Condition)acores.get(a)).shiftAlias();
                info.fieldNames[0] = info.fieldNames[1];
                info.fieldNames[1] = null;
                info.flags[0] = info.flags[1];
                info.flags[1] = 0;
              }

              // The condition and its hint are removed from both lists together, and a is
              // decremented so the element that moved into this position is visited next.
              fac.put(indexTable, new Object[] { acores.remove(a), suffix.remove(a) });
              a--;
              break;
            }
          }// end of same index
        }// end of all possible alias
      }// end of specified index
    }// end of all fields

    if (fac.size() == 0)
      return;

    IndexSelector vio1 = null;
    ObjectArray vios = new ObjectArray(fac.size());
    // Start optimization
    for (int rlist = 0; rlist < this.allIndexFiles.length; rlist++) {
      Object[] single = (Object[])fac.remove(-rlist - 1);
      // Conditions on later key positions are usable only when the first key position (slot *
      // 1000) is constrained and no exact match exists; otherwise they go back to acores with flag
      // 0. For example, code 2001 without 2000 is returned.
      if ((single != null) || (fac.get(rlist * 1000) == null)) {
        // No single or merge for it, so resume the non-indexed search
        for (int i = 0; i < this.allIndexFiles[rlist].keyFieldCount; i++) {
          Object pair = fac.remove(rlist * 1000 + i);
          if (pair != null) {
            IndexHint info = (IndexHint)((Object[])pair)[1];
            info.flags[0] = 0;
            acores.add(((Object[])pair)[0]);
            suffix.add(info);
          }
        }
      }

      // An exact match gives a selector with one condition; otherwise every constrained key
      // position from 0 to keyFieldCount - 1 is added to one selector.
      IndexSelector vio2 = null;
      if (single != null) {
        vio2 = new IndexSelector(this.allIndexFiles[rlist]);
        vio2.addCondition(0, single[0], (IndexHint)single[1]);
      } else if (fac.get(rlist * 1000) != null) {
        vio2 = new IndexSelector(this.allIndexFiles[rlist]);
        // Merge index range
        for (int i = 0; i < this.allIndexFiles[rlist].keyFieldCount; i++) {
          Object pair = fac.remove(rlist * 1000 + i);
          if (pair != null) {
            vio2.addCondition(i, ((Object[])pair)[0], (IndexHint)((Object[])pair)[1]);
          }
        }
      }
      if (vio2 != null) {
        // The selector on the index without a parent is held aside in vio1 and is merged into the
        // other selectors, or used alone if no other selector exists.
        if ((this.allIndexFiles[rlist].parent == null)) // Primary index
        {
          vio1 = vio2;// lowest priority now
        } else {
          vios.add(vio2);
        }
      }
    } // End of optimization

    if (fac.size() > 0) {
      throw SQLState.SQLException("Inner error on optimize expression " + fac.values()[0],
          393216);
    }
    if (vio1 != null) {
      if (vios.size() > 0) {
        for (int i = 0; i < vios.size(); i++) {
          ((IndexSelector)vios.get(i)).merge(vio1);
        }
      } else {
        vios.add(vio1);
      }
      vio1 = null;
    }

    for (int i = 0; i < vios.size(); i++) {
      IndexSelector vio = (IndexSelector)vios.get(i);

      // Only the positions the selector marked as selected are kept; their columns, compare types
      // and values line up by position in the three arrays built below.
      IntList keepList0 = new IntList(vio.selected.length);
      IntList keepList = new IntList(vio.selected.length);
      for (int ii = 0; ii < vio.selected.length; ii++) {
        if (vio.selected[ii]) {
          keepList0.add(ii);
          keepList.add(vio.columnAt(ii));
        }
      }

      // Fill up query conditions
      int[] mapArray = keepList.toArray();
      int[] mapArrayNew = new int[mapArray.length];
      Object[] inArray = new Object[mapArray.length];
      for (int ii = 0; ii < mapArray.length; ii++) {
        int field = keepList0.get(ii);
        mapArrayNew[ii] = vio.compareTypes[field];
        inArray[ii] = vio.values[field];
      }

      // Pre-query with ranges
      vio.apply(new KeyRangeQuery(mapArrayNew, mapArray, inArray), rID, acores, suffix, orderType);
    }
  }

  protected KeyQuery createIndexQuery(int tableId, // Which table
      IndexRange range, String localCharset) throws SQLException {
    // Builds a query on the leading key columns of the index at slot tableId. An array value
    // compares one column per element, in key order, and all of them use the range's single
    // operator; any other value compares only the first key column. More values than key columns
    // is an error.
    ParadoxIndex index = this.allIndexFiles[tableId];
    int totalCompareColumns = (range.value instanceof Object[]) ? ((Object[])range.value).length
        : 1;
    if (totalCompareColumns > index.keyColumns.length)
      throw SQLState.SQLException("Inner error on query optimization with index expression", 393216);
    int[] cc = new int[totalCompareColumns];
    int[] resultColumns = new int[cc.length];
    Object[] cr = new Object[cc.length];
    for (int i = 0; i < cc.length; i++) {
      cc[i] = index.keyColumns[i];// 物理字段号
      resultColumns[i] = range.operator;
      if (range.value instanceof Object[])
        cr[i] = com.valsalia.d.ValueConverter.convert(((Object[])range.value)[i], 1, localCharset);
      else if (cc.length == 1)
        cr[i] = com.valsalia.d.ValueConverter.convert(range.value, 1, localCharset);
    }

    return new KeyRangeQuery(resultColumns, cc, cr);
  }

  protected boolean matchIndex(int tableId, KeyQuery range2, String localCharset) throws SQLException {
    // The cast needs a KeyRangeQuery, such as one built by createIndexQuery or updateIndexes.
    KeyRangeQuery range = (KeyRangeQuery)range2;

    return this.allIndexFiles[tableId].matches(range, localCharset);
  }

  /**
   * Return the record pointer for read.
   */
  protected RecordPointer queryIndex(int tableId, IndexRange range, KeyQuery range2, String localCharset) throws SQLException {
    // The cast requires the KeyRangeQuery form built by createIndexQuery.
    return this.allIndexFiles[tableId].query(range, (KeyRangeQuery)range2);
  }

  /**
   * @return index number * 1000 + field position in that index, or a negative value if
   *         no index has the field.
   */
  private int findBestIndex(String accFieldName) {
    // Chooses the index where the field sits earliest in the key; a tie goes to the index with
    // more key fields, and a full tie keeps the earlier slot. With the field at position 0 in slot
    // 1 (2 key fields) and in slot 3 (3 key fields), the result is 3000. Integer.MIN_VALUE means
    // no index has the field.
    int v1 = Integer.MIN_VALUE;
    int v2 = Integer.MIN_VALUE;
    int v3 = Integer.MIN_VALUE;
    for (int i = 0; i < this.allIndexFiles.length; i++) {
      int v2_tmp = this.allIndexFiles[i].fieldPosition(accFieldName);

      if (v2_tmp >= 0) {
        int v3_tmp = this.allIndexFiles[i].keyFieldCount;

        if ((v1 < 0) || (v2_tmp < v1) || (v2_tmp == v1) && (v3_tmp > v2)) {
          v1 = v2_tmp;
          v2 = v3_tmp;
          v3 = i;
        }
      }
    }

    return (v1 < 0) ? v1 : (v3 * 1000 + v1);
  }

  /**
   * Read the records via the virtual logical primary key.
   */
  protected ObjectArray readRecords(int pkID, boolean indexIsUnique, String inquirer) throws SQLException {
    // Delegates to ParadoxIndexManager with the data file's secondary index and every secondary
    // index file.
    return ParadoxIndexManager.buildIndexInfo(this.dataFile.secondaryIndex,
        this.indexFiles,
        pkID, indexIsUnique, inquirer);
  }

  public synchronized int countRows(boolean refresh, int lockTimeOut) throws SQLException {
    // With refresh, the header is reloaded under the TABLE_HEADER lock, which is taken only if
    // this table does not hold it already; otherwise the cached header total is returned.
    if (refresh) {
      this.checkOpen();
      com.valsalia.concurrent.RecordLock lock = null;
      if (!this.isLocked(LockKeys.TABLE_HEADER)) {
        lock = lockRecord(null, LockKeys.TABLE_HEADER, true, lockTimeOut);
      }
      try {
        this.dataFile.loadHeader();
      } finally {
        com.valsalia.concurrent.RecordLock.release(lock);
      }
    }
    return getRecordTotal();
  }

  protected ColumnDef getFieldDef(int fileId) {
    return getHeader().fields[fileId];
  }

  /**
   * Get the physical column index of some specific column name.
   * 
   * @param column column name.
   * @return Physical index of that column, zero based.
   */
  protected int getFieldIndex(String column) throws SQLException {
    // Looks the name up with the table's charset, because the field names in the header are
    // compared in that encoding.
    return this.dataFile.findFieldIndex(column, this.charset);
  }

  protected ColumnReader createCursor(ColumnExpression expression, int mode, String inquirer) throws SQLException {
    // The same expression serves as both column context and block source, and mode serves as both
    // the header field index and the fileId.
    return this.createRecordCursor(expression, mode, expression, mode, inquirer);
  }

  protected ParadoxFieldReader createRecordCursor(ColumnContext column, int opt, BlockSource blocks, int fileId, String inquirer) throws SQLException {
    this.checkOpen();

    return new ParadoxFieldReader(blocks, column, getHeader().fields[opt], fileId, inquirer);
  }

  protected long getLockId(byte[] rowId) throws SQLException {
    int rbNo = getRecordNumber(rowId);

    // Lock ids count down from Integer.MAX_VALUE - 1 by record number, so record 5 gets
    // 2147483641. Only lock type 1024 is handled; any other type throws.
    switch (this.lockType)
    {
      case 1024:
        return Integer.MAX_VALUE - 1 - rbNo;
      default:
        throw SQLState.SQLException("An unknown lock type:" + this.lockType, 393216);
    }
  }

  protected long getDefaultLockId() throws SQLException {
    // Lock type 1024 uses 1 as the default id; any other type throws like getLockId.
    switch (this.lockType) {
      case 1024:
        return 1;
      default:
        throw SQLState.SQLException("An unknown lock type:" + this.lockType, 393216);
    }
  }

  protected boolean isLocked(byte[] key) throws SQLException {
    this.checkOpen();

    // Locks held through the superclass are checked first, before asking the data file's page file
    // about this record's lock id.
    if (super.isLocked(key))
      return true;

    return this.dataFile.pageFile.isLocked(getLockId(key),
        getDefaultLockId(),
        true);
  }

  protected int getDeletedCount() {
    return this.dataFile.headerSize();
  }

  /** Get the record number (virtual primary key) of record. */
  protected int getRecordNumber(byte[] key) {
    return this.dataFile.getBlockNumber(key);
  }

  /**
   * @return record offset in the block.
   */
  protected int getRecordOffset(byte[] key) {
    return this.dataFile.getEntryCount(key);
  }

  protected byte[] readBytes(int position, int length) {
    return this.dataFile.readBytes(position, length);
  }

  /** Get row no from a record logical pointer. */
  protected int getRowNumber(byte[] key) throws SQLException {
    // The row number is the count of records before the key in the data file.
    return this.dataFile.countRecordsBefore(key);
  }

  /**
   * Read the record at the specified record id.
   */
  protected byte[] fetchRecord(byte[] key, int module) throws SQLException {
    return this.dataFile.seekRecord(key, module);
  }

  /**
   * Read records to the <code>rs</code> via specified record id, taking a write lock
   * first when the transaction writes and <code>rs</code> holds no write lock.
   */
  protected int goToRow(Transaction history,
      byte[] logic,
      int offset,
      byte[][] result,
      RowBuffer rs,
      int accessMode) throws SQLException {
    this.checkOpen();

    // A transaction that writes (mode other than 0) takes a write lock on the row first, unless
    // the buffer already holds one; reads take no lock.
    if ((history != null)
        && (history.mode != 0)
        && !rs.writeLocked) {
      this.lockRecordForWrite(history, logic, 100);
    }

    try {
      // Fetched records are copied into rs.records starting at offset; the return value is the
      // count that dataFile.fetchRecords reports.
      return this.dataFile.fetchRecords(logic,
          result,
          offset,
          rs.records,
          accessMode);
    } catch (SQLException sex0) {
      // The error names the key as hex, because a row number might not be computable for a bad
      // key.
      SQLException sex = SQLState.SQLException("Failed to go Rowid " + com.valsalia.global.ByteUtil.toHexString(logic) + " of table " + this.getName() + "! For more information, please use SQLException.getNextException().",
          393216);
      sex.setNextException(sex0);
      throw sex;
    }
  }

  protected boolean isDeleted(byte[] key) {
    // A row counts as deleted when the data file reports a null block for its key.
    return this.dataFile.isNullBlock(key);
  }

  protected boolean isRecordPresent(byte[] recno) {
    return this.dataFile.containsRecord(recno);
  }

  protected byte[] getEmptyBlockBytes() {
    return ParadoxIndex.zeroValue;
  }

  protected byte[] getBlankBytes() {
    return ParadoxIndex.nullMarker;
  }

  public boolean supportsLocking() {
    // Always true; row locks go through getLockId and getDefaultLockId.
    return true;
  }
}

/*
 * Reads and changes Paradox-format table and index files block by block. Each ParadoxTable owns
 * one file: a data table (primary null) keeps rows in a doubly linked chain of fixed-size blocks,
 * while an index object (primary set) is checked against the data table's fields and mapped onto
 * them, with validateIndex making primary and incremental indexes the data table's secondary.
 * Inserts, deletes, updates and queries on a table with a secondary are routed into that
 * secondary's tree, whose root block and depth sit in header.numSecondaryIndexes and
 * header.indexCount. Positions travel as pointers (key bytes, then a 4-byte block and record
 * number), with EMPTY_KEY and MAX_KEY marking before-first and after-last. readField and
 * writeField convert between Java values and the stored byte forms, and open must run before any
 * method that touches the file.
 */
package com.valsalia.sql.paradox;

import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.Convert;
import com.valsalia.util.IntList;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.TimeUtil;
import com.valsalia.util.StringCodec;
import com.valsalia.util.StringIntMap;
import com.valsalia.util.SortDefaults;
import com.valsalia.data.CharsetCodec;
import com.valsalia.data.RowList;
import com.valsalia.data.BinaryCodec;
import com.valsalia.data.JulianDate;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.SortSpace;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.engine.ExternalSorter;
import com.valsalia.engine.Functions;
import com.valsalia.engine.ParameterConverter;
import com.valsalia.sql.IndexRegistry;
import com.valsalia.sql.QueryParams;
import com.valsalia.sql.IndexFields;
import com.valsalia.sql.ScanCondition;
import com.valsalia.sql.FilteredRows;
import com.valsalia.sql.QueryResult;
import com.valsalia.sql.KeyIndex;
import com.valsalia.sql.EmptyRows;
import com.valsalia.sql.KeyTypes;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * One open Paradox file with its parsed header, optional block cache and field maps; as a KeyIndex
 * it reports the key columns and index id computed by validateIndex and initIndex.
 */
class ParadoxTable implements KeyIndex {
  /**
   * The file this object was built on; its name feeds index ids and error messages, and close
   * drops it.
   */
  protected VirtualFile store = null;

  /**
   * Random-access handle opened by open and closed by close; null outside that span.
   */
  protected RandomFile dataFile = null;

  /**
   * Parsed header whose counters change in memory on block allocation and record changes, then are
   * persisted by writeHeader or updateHeader.
   */
  protected ParadoxHeader header = new ParadoxHeader();

  /**
   * Exists only when the session's cacheSize is positive, which is why every cache call checks for
   * null.
   */
  protected PageCache pageCache;

  /**
   * Index object that inserts, deletes, updates and scans are handed to; a primary or incremental
   * index sets itself here on its data table during validateIndex.
   */
  protected ParadoxTable secondary = null;

  /**
   * For an index, the data table whose fields it is checked and mapped against; null for a data
   * file.
   */
  protected ParadoxTable primary = null;

  /**
   * Number of leading key fields: the header's primary key count for a data file, fieldCount for a
   * primary or incremental index, and fieldCount minus 1 minus the data table's key count for a
   * secondary index.
   */
  int keyCount;

  /**
   * Joined cross names built by initIndex; for a secondary index it ends as the join of the key
   * fields only.
   */
  private String indexId;

  /**
   * 4 for primary and incremental indexes, and copied onto the data table for a primary index
   * file; 1 or 2 for a secondary index, chosen by bit 32 of auxFlags.
   */
  int keyType;

  /**
   * Maps the cross names of key fields to their key position; built only by initIndex, so
   * indexOfKey answers -1 until then.
   */
  private transient StringIntMap fieldIndexMap = null;

  /**
   * From a data-table field number to this file's field position; for a data file it is the
   * identity and shares its array with reverseFieldMap.
   */
  protected int[] fieldMap = null;

  /**
   * From this file's field position to the data-table field number, the inverse of fieldMap for
   * the fields the index holds.
   */
  protected int[] reverseFieldMap = null;

  /**
   * Lazily built name-to-index map; open resets it so a reopened header is indexed afresh.
   */
  private volatile StringIntMap nameIndex = null;

  /**
   * Before-first sentinel with block 0 in its first two bytes; isEmptyPointer matches it by
   * identity or by block 0.
   */
  protected static final byte[] EMPTY_KEY = { 0, 0, 0, 0 };

  /**
   * After-last sentinel with all-ones block bytes; isMaxPointer matches it by identity or by block
   * 65535.
   */
  protected static final byte[] MAX_KEY = { -1, -1, 0, 0 };

  /**
   * Only remembers the file; nothing is read until open.
   */
  protected ParadoxTable(VirtualFile store) {
    this.store = store;
  }

  /**
   * Closes on collection so a table that was never closed still lets go of its file.
   */
  protected void finalize() throws SQLException {
    close();
  }

  /**
   * Can run more than once, since each resource is checked for null first. A failure closing the
   * file is swallowed and the handle dropped anyway, and the finally clears secondary even if its
   * own close throws.
   */
  protected void close() {
    store = null;
    primary = null;

    if (dataFile != null)
      try {
        dataFile.close();
      } catch (SQLException e) {
      } finally {
        dataFile = null;
      }
    try {
      if (secondary != null)
        secondary.close();
    } finally {
      secondary = null;
    }
  }

  /**
   * Asks the file to set the block's access mode and, only when that reports true, repeats the
   * step down the secondary chain through releaseRecord; the flag goes back to the caller.
   */
  protected synchronized boolean deleteRecord(int blockNo) throws SQLException {
    boolean mod = dataFile.setAccessMode(blockNo);
    if (mod && secondary != null)
      secondary.releaseRecord(blockNo);

    return mod;
  }

  /**
   * Unlike deleteRecord, passes the step down the secondary chain whatever the file returns.
   */
  protected synchronized void releaseRecord(int blockNo) throws SQLException {
    dataFile.setAccessMode(blockNo);
    if (secondary != null)
      secondary.releaseRecord(blockNo);
  }

  /**
   * Returns the cached block when there is one. On a miss it builds a block sized from the header,
   * which must carry its number before validate is called with this table, and caches it. A cached
   * block is shared, so edits to it are seen by later calls until it is uncached.
   */
  protected DataBlock getRecord(int blockNo) throws SQLException {
    DataBlock data = null;
    if (pageCache != null)
      data = pageCache.get(blockNo);

    if (data == null) {
      data = new DataBlock(header.blockSize, header.recordSize);
      data.blockNumber = blockNo;
      data.validate(this);
      if (pageCache != null)
        pageCache.put(data);
    }
    return data;
  }

  /**
   * Removes by block object; used when a cached block is about to be renumbered.
   */
  private void uncacheRecord(DataBlock record) {
    if (pageCache != null)
      pageCache.remove(record);
  }

  /**
   * Removes by block number; called after a block's link bytes are written straight to the file
   * with writeBlockPart, so the cache can't hand back a copy with the old links.
   */
  private void uncacheBlock(int blockNo) {
    if (pageCache != null)
      pageCache.removeBlock(blockNo);
  }

  /**
   * The buffer is 1024 bytes when sp.bufferMode is negative, else 16384. A data file (primary
   * null) takes its key count from the header. An index file is checked against primary and links
   * to it before the field maps are built.
   */
  protected synchronized void open(ParadoxTable primary, int mode, int permission, Session sp)
      throws SQLException {
    dataFile = FileAccess.open(store, mode, permission, sp, sp.bufferMode < 0 ? 1024
        : 16384);
    // The header is read first because the file-type checks, the key count and the field maps all
    // depend on it.
    header.readHeader(dataFile);
    if (sp.cacheSize > 0)
      pageCache = new PageCache();

    nameIndex = null;
    // Set before validateIndex, which reads primary's header and may register this object as
    // primary.secondary.
    this.primary = primary;

    if (primary == null) {
      // Both the type in the header and the type the store reports must be data-file types.
      if (!ParadoxHeader.isDataFile(header.fileType)
          || !ParadoxHeader.isDataFile((byte) store.getFileType()))
        throw SqlErrors.create(
            "An invalid Paradox file type in" + store, 786692);

      keyCount = header.primaryKeyFieldCount;
    }
    else{
      validateIndex(sp.encoding);
    }
    
    // Runs after validateIndex because a secondary index needs keyCount to tell key fields from
    // the others.
    initKeyMapping(sp.encoding);
  }

  /**
   * Builds fieldMap and reverseFieldMap for the open file type, then hands the same arrays to
   * secondary.
   */
  private void initKeyMapping(String charsetName) throws SQLException{
    if (ParadoxHeader.isDataFile(header.fileType)) {
      fieldMap = reverseFieldMap = new int[header.fieldCount];
      for (int i = 0; i < header.fieldCount; i++) {
        fieldMap[i] = i;
      }
    }
    else if (ParadoxHeader.isSecondaryFile(header.fileType)) {
      // The last field of a secondary index holds the data block number, so it is left out of the
      // mapping.
      int additionalFields = header.fieldCount - 1;
      int targetFieldMax = primary.header.fields.length;
      fieldMap = new int[targetFieldMax];
      reverseFieldMap = new int[additionalFields];

          for (int i = 0; i < additionalFields; i++) {
            int targetField;
            // Key fields carry their 1-based data field number; the others are found by name in
            // the data table. Example: with fields (key on data field 3, Id, block number) and a
            // one-field data key, keyCount is 1, so field 0 maps to data field 2 and field 1 to
            // wherever Id sits.
            if (i < keyCount)
              targetField = header.fields[i].fieldNumber - 1;
            else {
              ParadoxField fld = ParadoxHeader.findField(primary.header,
                  header.fields[i].name, charsetName);
                  targetField = fld.index;
            }
            fieldMap[targetField] = i;
            reverseFieldMap[i] = targetField;
          }
        }
        else {
          // Primary and incremental indexes are compared field by field in position with the data
          // table, so they share its arrays.
          if (primary != null) {
            fieldMap = primary.fieldMap;
            reverseFieldMap = primary.reverseFieldMap;
          }
        }
        // The object's own secondary gets the same arrays, so lookups through either object agree.
        if(secondary!=null){
          secondary.fieldMap=fieldMap;
          secondary.reverseFieldMap=reverseFieldMap;
        }
      }

  /**
   * Accepts the file only when the header and the store agree on one of the three index kinds. It
   * then checks each field against the data table in primary and copies the data table's field
   * names over, so later name lookups use those names. Any mismatch throws with code 786692.
   */
  protected void validateIndex(String charsetName) throws SQLException {
    if ((ParadoxHeader.isPrimaryIndexFile(header.fileType) && ParadoxHeader
        .isPrimaryIndexFile((byte) store.getFileType()))
        || (ParadoxHeader.isSecondaryFile(header.fileType) && ParadoxHeader
            .isSecondaryFile((byte) store.getFileType()))
        || (ParadoxHeader.isIncrementalIndexFile(header.fileType) && ParadoxHeader
            .isIncrementalIndexFile((byte) store.getFileType()))) {
      // Primary and incremental indexes become the data table's secondary, so its writes go
      // through them.
      if (ParadoxHeader.isPrimaryIndexFile(header.fileType)
          || ParadoxHeader.isIncrementalIndexFile(header.fileType)) {
        primary.secondary = this;

      }
      if (ParadoxHeader.isSecondaryFile(header.fileType)) {
        // Example: a secondary with 4 fields over a data table with a 1-field key gets keyCount 4
        // - 1 - 1 = 2; zero or less is rejected.
        keyCount = header.fieldCount - 1 - primary.header.primaryKeyFieldCount;
        if (keyCount <= 0)
          throw SqlErrors.create("The primary key number of " + store
              + " doesn't equal to the primary key number fields in "
              + primary.store + ".", 786692);

        // Bit 32 of auxFlags clear gives keyType 1, set gives 2.
        keyType = (header.auxFlags & 32) == 0 ? 1 : 2;

        for (int i = 0; i < header.fields.length - 1; i++) {
          ParadoxField pCol;
          if (i < keyCount) {
            // A field number past the data table's field count is retried with its low byte, which
            // is stored back when it fits; e.g. 259 over 5 fields becomes 3, data field index 2.
            if (header.fields[i].fieldNumber > primary.header.fields.length) {
              if ((header.fields[i].fieldNumber & 255) > primary.header.fields.length)
                throw SqlErrors.create(
                    "Failed to find a column have a field number "
                        + header.fields[i].fieldNumber + " in " + primary.store, 786692);
              else
                header.fields[i].fieldNumber &= 255;
            }
            pCol = primary.header.fields[header.fields[i].fieldNumber - 1];
          }
          else {
            // Non-key fields are matched by position against the first data fields, then by name
            // once the position runs past the data field count.
            if (i - keyCount < primary.header.fields.length)
              pCol = primary.header.fields[i - keyCount];
            else
              pCol = ParadoxHeader.findField(primary.header,
                  header.fields[i].name, charsetName);
          }

          // Type and size must both equal the data field's; the last index field, the block
          // number, is not checked here.
          if (header.fields[i].getSqlType() != pCol.getSqlType())
            throw SqlErrors.create(
                "The type of secondary index field in " + primary.store
                    + " doesn't equal to its type  in " + store + ".",
                786692);
          if (header.fields[i].getSize() != pCol.getSize())
            throw SqlErrors.create(
                "The length of secondary index field in " + primary.store
                    + " doesn't equal to its type in " + store + ".",
                786692);
          header.fields[i].name = pCol.name;
        }
      }
      else {
        // A primary or incremental index holds exactly the data key fields, so its field count
        // must equal the data table's key count.
        keyCount = header.fieldCount;
        if (keyCount != primary.header.primaryKeyFieldCount)
          throw SqlErrors.create("The primary key number of " + primary.store
              + " doesn't equal to the number fields in " + store + ".",
              786692);

        keyType = 4;

        // Only a primary index file passes its keyType to the data table.
        if (ParadoxHeader.isPrimaryIndexFile(header.fileType)) {
          primary.keyType = keyType;
        }

        // Here every field, the last included, is compared position by position with the data
        // table's fields.
        for (int i = 0; i < header.fields.length; i++) {
          ParadoxField pCol = primary.header.fields[i];

          if (header.fields[i].getSqlType() != pCol.getSqlType())
            throw SqlErrors.create(
                "The type of primay index field in " + primary.store
                    + "  doesn't equal to its type  in " + store + ".",
                786692);
          if (header.fields[i].getSize() != pCol.getSize())
            throw SqlErrors.create(
                "The length of primay index field in " + primary.store
                    + " doesn't equal to its type in " + store + ".",
                786692);
          header.fields[i].name = pCol.name;
        }
      }
    }
    else
      throw SqlErrors.create(
          "An invalid Paradox index type in" + store, 786692);
  }

  /**
   * Builds a fresh index entry for the data record at offset in recordBuffer, stamped with
   * blockNo.
   */
  protected byte[] extractRecord(int blockNo, byte[] recordBuffer, int offset) {
    byte[] srcRec = new byte[header.recordSize];
    copyRecordFields(srcRec, blockNo, recordBuffer, offset);
    return srcRec;
  }

  /**
   * For each index field but the last, copies the data record's bytes found through
   * reverseFieldMap into the index layout. Text fields are normalized with the data table's code
   * page when the index is case insensitive. Runs on the index object, so primary is the data
   * table.
   */
  private void copyRecordFields(byte[] dest, int blockNo, byte[] src, int offset) {
    for (int i = 0; i < header.fields.length - 1; i++) {
      ParadoxField srcField = header.fields[i];
      System.arraycopy(src, offset + primary.header.fields[reverseFieldMap[i]].offset,
          dest, srcField.offset, srcField.getSize());
      switch (srcField.getSqlType()) {
      case 1:
      case 12:
        if (header.caseInsensitive)
          CharsetCodec.normalize(primary.header.codePageId, dest, srcField.offset,
              srcField.getSize());
        break;
      }
    }
    // The last field receives blockNo, tying the entry to the data block that holds the row.
    DataBlock.writeFlaggedShort(blockNo, dest,
        header.fields[header.fields.length - 1].offset);
  }

  /**
   * Output is the key followed by three 2-byte fields: block number, count and zero. Example:
   * keyLength 8 gives a 14-byte array with the block at 8, the count at 10 and zeros at 12.
   */
  protected static final byte[] buildKey(KeyBuffer key, int keyLength) {
    byte[] buffer = new byte[keyLength + 6];
    writeKeyBytes(buffer, key.blockNumber, key.count, key.keyBytes, 0, keyLength);
    return buffer;
  }

  /**
   * Shared by buildKey and the rebuild code; buffer must have room for keyLength + 6 bytes.
   */
  private static void writeKeyBytes(byte[] buffer, int blockNo1, int blockNo2,
      byte[] src, int srcOffset, int keyLength) {
    System.arraycopy(src, srcOffset, buffer, 0, keyLength);
    DataBlock.writeFlaggedShort(blockNo1, buffer, keyLength);
    DataBlock.writeFlaggedShort(blockNo2, buffer, keyLength + 2);
    DataBlock.writeFlaggedShort(0, buffer, keyLength + 4);
  }

  /**
   * Builds the same field maps as initKeyMapping but also gives each key field a cross name and
   * registers the index ids with stat. A cross name is the lowercased table name, a dot, and the
   * char whose code is the data field number. Only data and secondary files get maps here; other
   * types just pass the current maps to secondary.
   */
  protected void initIndex(IndexRegistry stat, int mode, String charsetName)
      throws SQLException {
    if (ParadoxHeader.isDataFile(header.fileType)) {
      fieldMap = reverseFieldMap = new int[header.fieldCount];
      // Capacity is four times the key count.
      fieldIndexMap = new StringIntMap(keyCount << 2, true);
      String[] crossNames = new String[keyCount];
      String tbName = new StringBuffer().append(
          store.getName().toLowerCase()).append(".").toString();
      for (int i = 0; i < header.fieldCount; i++) {
        fieldMap[i] = i;
        if (i < keyCount) {
          // Only key fields get cross names, so a data file's indexId covers the key alone.
          crossNames[i] = new StringBuffer().append(tbName).append((char) i)
              .toString();
          fieldIndexMap.put(crossNames[i], i);
        }

      }
      indexId = Functions.join(crossNames);
      stat.register(getIndexId(), mode);
    }
    else if (ParadoxHeader.isSecondaryFile(header.fileType)) {
      int additionalFields = header.fieldCount - 1;
      fieldMap = new int[primary.header.fields.length];
      reverseFieldMap = new int[additionalFields];
      String[] crossNames = new String[additionalFields];
      fieldIndexMap = new StringIntMap(keyCount << 2, true);
      String tbName = new StringBuffer().append(
          primary.store.getName().toLowerCase()).append(".").toString();
      for (int i = 0; i < additionalFields; i++) {
        int targetField;
        if (i < keyCount)
          targetField = header.fields[i].fieldNumber - 1;
        else {
          ParadoxField fld = ParadoxHeader.findField(primary.header,
              header.fields[i].name, charsetName);
              targetField = fld.index;
        }
        fieldMap[targetField] = i;
        reverseFieldMap[i] = targetField;
        // Cross names use the data table's name and field numbers, so a secondary index's ids line
        // up with ids built from the data table.
        crossNames[i] = new StringBuffer().append(tbName).append((char) targetField)
            .toString();
        // Only key positions become searchable in fieldIndexMap.
        if (i < keyCount)
          fieldIndexMap.put(crossNames[i], i);
      }
      // The id of all mapped fields is registered first, then the key-only prefix; indexId keeps
      // the latter.
      indexId = Functions.join(crossNames);
      stat.register(getIndexId(), mode);
      String[] combinedNames = ArrayUtil.truncate(crossNames, keyCount);
      indexId = Functions.join(combinedNames);
      stat.register(getIndexId(), mode);
    }
    if (secondary != null) {
      secondary.fieldMap = fieldMap;
      secondary.reverseFieldMap = reverseFieldMap;
    }
  }

  /**
   * Decodes the data table's names of the fields behind the first keyCount positions, reading
   * primary's header, so it applies to an object opened with a primary.
   */
  protected String[] getKeyNames(String charsetName) {
    String[] colNames = new String[keyCount];
    for (int i = 0; i < keyCount; i++) {
       colNames[i] =StringCodec.decode(primary.header.fields[reverseFieldMap[i]].name, 
               charsetName);      }
    
    return colNames;
  }

  /**
   * Empties the table: the file is cut to zero length and rebuilt by resetHeader with one blank
   * block, cached blocks are dropped, and secondary is emptied the same way.
   */
  protected synchronized void flush() throws SQLException {
    dataFile.setLength(0l);

    resetHeader(dataFile, header);
    if (pageCache != null)
      pageCache.clear();
    if (secondary != null)
      secondary.flush();
  }

  /**
   * Builds the map on first use with that call's charset and keeps it, so later calls reuse the
   * first decoding; getField treats a negative answer as no such column.
   */
  protected synchronized int findFieldIndex(String columnName, String charsetName) {
    if (nameIndex == null) {
      nameIndex = new StringIntMap(header.fields.length, true);
      for (int i = 0; i < header.fields.length; i++) {
        nameIndex.put(
            StringCodec.decode(
                header.fields[i].name, charsetName),
            header.fields[i].index);
      }
    }

    return nameIndex.get(columnName);
  }

  protected synchronized ParadoxField getField(String columnName, String charsetName)
      throws SQLException {
    int m = findFieldIndex(columnName, charsetName);
    if (m >= 0)
      return header.fields[m];
    else
      return null;
  }

  /**
   * Names cross over: readHeader calls header.reloadHeader, writeHeader calls header.updateHeader
   * and updateHeader calls header.writeHeader; record-changing code persists counters through
   * writeHeader.
   */
  protected void readHeader() throws SQLException {
    header.reloadHeader(dataFile);
  }

  protected void writeHeader() throws SQLException {
    header.updateHeader(dataFile);
  }

  protected void updateHeader() throws SQLException {
    header.writeHeader(dataFile);
  }

  /**
   * Adds recordData to the table. A file with no blocks yet (lastBlock 0) is reset first. Without
   * secondary the record is appended to the chain's last block, header.usedBlocks; otherwise it
   * goes into the index tree. The header is written afterwards in both cases.
   */
  protected synchronized Object fetchRecord(byte[] recordData,
      ParadoxTable[] refTables) throws SQLException {
    if (header.lastBlock == 0)
      resetHeader(dataFile, header);

    Object blocks;
    if (secondary == null)
      blocks = fetchFromBlock(header.usedBlocks, recordData);
    else
      blocks = secondary.updateFirstRecord(recordData, refTables);

    writeHeader();

    return blocks;
  }

  /**
   * A full block passes its own count as both split point and insert position to
   * insertIntoNewBlock; otherwise the record is appended and the block header written.
   */
  private byte[] fetchFromBlock(int blockNo, byte[] recordData)
      throws SQLException {
    DataBlock block = getRecord(blockNo);
    if (block.count == header.recordsPerBlock)
      return (byte[]) insertIntoNewBlock(block.count, block, block.count, recordData,
          null, false);

    block.appendRecord(recordData);

    block.writeHeader(dataFile, header);

    header.numRecords++;

    // Pointer to the record just appended, the block's last.
    return buildPointer(block, block.count - 1, header.keyLength);
  }

  /**
   * Hands findRec to the block's insertIntoLeaf with this table, the mode and the tables whose
   * entries must follow; the block comes through getRecord, so cached edits are shared.
   */
  protected synchronized Object[] readRecord(int blockNo, byte[] findRec, int mode,
      ParadoxTable[] refTables) throws SQLException {
    DataBlock block = getRecord(blockNo);
    return block.insertIntoLeaf(this, findRec, mode, refTables);
  }

  /**
   * Inserts recordData at recordNo and returns its pointer, splitting a full block through
   * insertIntoNewBlock instead. With extend the answer is an array: slot 0 holds the pointer and
   * slot 1 the block's bound, refreshed by fillBlock after the insert. Slot 2 stays null because
   * no split happened, which is how updateFirstRecord tells the cases apart.
   */
  protected Object readRecordAt(DataBlock block, int recordNo, byte[] recordData,
      ParadoxTable[] refTables, boolean extend) throws SQLException {
    if (block.count == header.recordsPerBlock) {
      return insertIntoNewBlock(recordNo, block, recordNo, recordData, refTables, extend);
    }
    else {
      KeyBuffer bound = null;
      if (extend)
        bound = DataBlock.toBlock(block);

      block.insertRecord(recordNo, recordData);
      byte[] result = buildPointer(block, recordNo, header.keyLength);

      block.writeHeader(dataFile, header);
      if (extend)
        DataBlock.fillBlock(bound, block, ParadoxHeader.hasFieldNamePointers(header.fileType));

      header.numRecords++;
      if (extend) {
        // Data files get 5 slots, with slot 3 mirroring slot 1; other files get 3.
        Object[] data = new Object[ParadoxHeader.isDataFile(header.fileType) ? 5
            : 3];
        data[0] = result;
        data[1] = bound;
        if (data.length > 3) {
          data[3] = data[1];
        }
        return data;
      }
      else
        return result;
    }
  }

  /**
   * Splits block at position blockSize via moveTail into a newly allocated block linked right
   * after it, then inserts recordData into whichever half holds recordNo. On disk, offset 0 of a
   * block is its next link and offset 2 its prev link, the same layout releaseIfUnused writes.
   */
  protected Object insertIntoNewBlock(int blockSize, DataBlock block,
      int recordNo, byte[] recordData, ParadoxTable[] refTables,
      boolean reads) throws SQLException {
    int blockNo = nextRecordNumber();

    DataBlock newBlock = new DataBlock(header.blockSize, header.recordSize);
    newBlock.blockNumber = blockNo;
    if (pageCache != null)
      pageCache.put(newBlock);

    newBlock.prevBlock = block.blockNumber;
    newBlock.nextBlock = block.nextBlock;

    // The old successor's prev link is rewritten on disk and uncached; with no successor, a block
    // that was the chain's last hands header.usedBlocks to the new block.
    if (block.nextBlock != 0) {
      header.writeBlockPart(block.nextBlock, 2, Bytes.shortBytes(blockNo),
          0, 2, dataFile);
      uncacheBlock(block.nextBlock);
    }
    else if (header.usedBlocks == block.blockNumber)
      header.usedBlocks = blockNo;

    block.nextBlock = newBlock.blockNumber;
    
    KeyBuffer bound = null;
    KeyBuffer oldSpan = null;
    if (reads)
      bound = DataBlock.toBlock(block);

    // bound is taken before the split, so it still describes the block as it was.
    block.moveTail(blockSize, newBlock);
    byte[] result;

    // Example: if the split leaves 5 records in block, recordNo 3 is inserted there while recordNo
    // 7 goes to position 2 of newBlock; an empty block with recordNo 0 keeps the record.
    if (recordNo < block.count || recordNo == 0 && block.count == 0) {
      block.insertRecord(recordNo, recordData);
      result = buildPointer(block, recordNo, header.keyLength);
    }
    else {
      newBlock.insertRecord(recordNo - block.count, recordData);
      result = buildPointer(newBlock, recordNo - block.count,
          header.keyLength);
    }

    // Both halves are written; the new block entered the cache before any record was placed, so
    // the cached copy is this same object.
    block.writeHeader(dataFile, header);
    newBlock.writeHeader(dataFile, header);
    // oldSpan is the new block's bound with its count, returned in slot 2.
    if (reads) {
      DataBlock.fillBlock(bound, block, ParadoxHeader.hasFieldNamePointers(header.fileType));
      oldSpan = DataBlock.toBlockWithCount(newBlock, ParadoxHeader.hasFieldNamePointers(
          header.fileType));
    }
    header.numRecords++;

    if (reads) {
      Object[] blocks = new Object[ParadoxHeader.isDataFile(header.fileType) ? 5
          : 3];
      blocks[0] = result;
      blocks[1] = bound;
      blocks[2] = oldSpan;
      // For data files each table in refTables rewrites, through updateSecondaryRecord, the index
      // entries of every record now in newBlock, since those records live under a new block
      // number. Records start after the 6-byte block header.
      if (blocks.length > 3) {
        blocks[3] = blocks[1];
        blocks[4] = blocks[2];
        if (refTables != null) {
          for (int i = 0; i < refTables.length; i++) {
            int offset = 6;
            for (int j = 0; j < newBlock.count; j++) {
              byte[] dataRec = refTables[i].extractRecord(newBlock.blockNumber,
                  newBlock.data, offset);
              refTables[i].updateSecondaryRecord(dataRec);
              offset += newBlock.recordSize;
            }
          }
        }
      }
      return blocks;
    }
    else
      return result;
  }

  /**
   * Pops the free list when it isn't empty, making the head's offset-0 link the new head.
   * Otherwise the file grows by one block, failing once its number would reach 65535, the end
   * marker, since block numbers are stored in 2 bytes.
   */
  private int nextRecordNumber() throws SQLException {
    if (header.lastUpdatedFlag != 0) {
      int num = header.lastUpdatedFlag;
      byte[] temp = new byte[2];
      // The first two bytes of a free block hold the next free block, which becomes the new head.
      header.readBlockPart(num, 0, temp, dataFile);
      header.lastUpdatedFlag = Bytes.readInt(temp,
          0, 2);
      // numBlocks counts blocks in use, so a reused block raises it just as a new one does.
      header.numBlocks++;
      return num;

    }
    else if (header.firstBlock + 1 >= 0xffff)
      throw SqlErrors.create("Paradox file " + dataFile
          + " can't beyond a maximum file size of "
          + (65536 * header.blockSize) + ".", 786950);

    // The return value is computed before the finally raises the counters, so the caller gets old
    // firstBlock + 1. firstBlock and headerFieldCount are both set to headerFieldCount + 1, so
    // they must stay equal, as resetHeader leaves them. Example: firstBlock 7 returns 8 and leaves
    // both at 8.
    try {
      return header.firstBlock + 1;
    } finally {
      header.firstBlock = header.headerFieldCount = header.headerFieldCount + 1;
      header.numBlocks++;
    }
  }

  /**
   * Inserts an entry into the tree rooted at block header.numSecondaryIndexes with
   * header.indexCount levels, resetting an empty tree first. insertRecursive returns the new
   * pointer in slot 0 and, in slots 1 and 2, the two separators when the root split.
   */
  private synchronized Object updateFirstRecord(byte[] recordData,
      ParadoxTable[] refTables) throws SQLException {
    if (header.lastBlock == 0 || header.numSecondaryIndexes == 0
        || header.indexCount == 0)
      resetHeader(dataFile, header);

    DataBlock[] secondaryBlocks = new DataBlock[] { getRecord(header.numSecondaryIndexes) };

    Object[] data = secondaryBlocks[0].insertRecursive(this, header.indexCount,
        recordData, header.keyLength, refTables);
    secondaryBlocks[0].writeHeader(dataFile, header);

    // the root block was split: move it away and build a new root above both halves
    if (data[2] != null) {
      // The root content at header.lastBlock moves to a fresh block number so lastBlock can keep
      // hosting the root the header points to.
      int newBlockNo = nextRecordNumber();
      DataBlock splittedBlock = getRecord(header.lastBlock);
      uncacheRecord(splittedBlock);

      splittedBlock.blockNumber = newBlockNo;
      if (pageCache != null)
        pageCache.put(splittedBlock);

      // The moved block records lastBlock as its prev link, and its successor's prev link on disk
      // is redirected to the new number.
      splittedBlock.prevBlock = header.lastBlock;
      splittedBlock.writeHeader(dataFile, header);

    
      if (splittedBlock.nextBlock != 0) {
        header.writeBlockPart(splittedBlock.nextBlock, 2, Bytes
            .shortBytes(newBlockNo), 0, 2, dataFile);
        uncacheBlock(splittedBlock.nextBlock);
      }

      // Whichever separator named the old number must follow the move.
      if (((KeyBuffer) data[1]).blockNumber == header.lastBlock)
        ((KeyBuffer) data[1]).blockNumber = newBlockNo;
      else if (((KeyBuffer) data[2]).blockNumber == header.lastBlock)
        ((KeyBuffer) data[2]).blockNumber = newBlockNo;

      // The new root holds just the two separators, in order, and links to the moved block; the
      // second insert runs with extend so its bounds can be returned.
      DataBlock spliterBlock = new DataBlock(header.blockSize,
          header.recordSize);
      spliterBlock.blockNumber = header.lastBlock;
      if (pageCache != null)
        pageCache.put(spliterBlock);

      spliterBlock.nextBlock = newBlockNo;
      readRecordAt(spliterBlock, 0, buildKey((KeyBuffer) data[1],
          header.keyLength), refTables, false);

      Object spliters = readRecordAt(spliterBlock, 1, buildKey((KeyBuffer) data[2],
          header.keyLength), refTables, true);
      data[1] = ((Object[]) spliters)[1];
      data[2] = ((Object[]) spliters)[2];

      // The root stays at lastBlock and the tree gains one level.
      header.numSecondaryIndexes = header.lastBlock;
      header.indexCount++;
    }
    writeHeader();
    // A primary index file returns the pointer together with slots 3 and 4; other files return the
    // pointer alone.
    if (ParadoxHeader.isPrimaryIndexFile(header.fileType))
      return new Object[] { data[0], data[3], data[4] };
    else
      return data[0];
  }

  /**
   * The block comes through getRecord, so a cached copy is scanned when present.
   */
  protected synchronized void scanBlock(int blockNo, Object result, ScanCondition qp)
      throws SQLException {
    DataBlock block = getRecord(blockNo);

    block.scan(result, this, qp);
  }

  /**
   * Runs a scan condition and wraps the matches. On a data-table object (no primary), secondary
   * fills a RowList directly. On an index object, condition values are first rewritten into the
   * index's stored form, the tree yields candidate block numbers, and each block is then scanned
   * in the data table in ascending order.
   */
  protected QueryResult queryRows(QueryParams selectSQL, ScanCondition sp, String charsetName)
      throws SQLException {
    byte[][][] oldParameters = (byte[][][]) null;
    Object rows;

    if (primary == null)
      rows = new RowList(5);
    else {
      rows = new IntList(5);

      // The caller's values are kept aside and put back after the tree scan, so sp leaves as it
      // came.
      oldParameters = sp.encodedValues;

      sp.encodedValues = new byte[sp.columns.length][][];
      for (int i = 0; i < sp.columns.length; i++) {
        // Columns below this file's field count resolve through this header, others through the
        // data table's header, both via fieldMap.
        ParadoxField field = sp.columns[i] < header.fields.length ? header.fields[fieldMap[sp
            .columns[i]]]
            : primary.header.fields[fieldMap[sp.columns[i]]];
        sp.encodedValues[i] = new byte[oldParameters[i].length][];
        for (int j = 0; j < oldParameters[i].length; j++) {
          switch (field.getSqlType()) {
          case 1:
          case 12:
            // Text values are copied before normalizing and turning into sort keys with the data
            // table's code page, so the caller's arrays are not changed.
            sp.encodedValues[i][j] = ByteArrays.slice(oldParameters[i][j], 0, oldParameters[i][j].length);
            if (header.caseInsensitive)
              CharsetCodec.normalize(primary.header.codePageId, sp.encodedValues[i][j], 0,
                  sp.encodedValues[i][j].length);
            CharsetCodec.toSortKey(primary.header.codePageId, sp.encodedValues[i][j], 0,
                sp.encodedValues[i][j].length);
            break;
          default:
            sp.encodedValues[i][j] = oldParameters[i][j];
            break;
          }
        }
      }
    }

    secondary.scanSecondary(rows, sp);

    if (primary != null) {
      if (oldParameters != null)
        sp.encodedValues = oldParameters;

      IntList blocks = (IntList) rows;

      // The data chain's last block, header.usedBlocks, is scanned too when set.
      if (primary.header.usedBlocks > 0)
        blocks.add(primary.header.usedBlocks);

      // Sorting lets the data blocks be read in ascending block order.
      blocks.sort();
      rows = new RowList(blocks.size());
      for (int i = 0; i < blocks.size(); i++) {
        primary.scanBlock(blocks.get(i), rows, sp);
      }
    }
    // 95 is passed when the header marks the order descending, 94 otherwise.
    if (rows instanceof RowList)
      return new FilteredRows(charsetName, (RowList) rows, 
          header.descending ? 95 : 94);
    else
      return new EmptyRows(charsetName, (IntList) rows, 
          header.descending ? 95 : 94);
  }

  /**
   * Starts at the root with the tree's depth and does nothing while either is zero.
   */
  private synchronized void scanSecondary(Object result, ScanCondition qp)
      throws SQLException {
    if (header.numSecondaryIndexes > 0 && header.indexCount > 0) {
      DataBlock block = getRecord(header.numSecondaryIndexes);

      block.scanFiltered(result, this, header.indexCount, qp);
    }
  }

  // Numbers are stored with an inverted sign bit; an all-zero value is null.
  protected final static Object readField(byte[] dta, int offset,
          ParadoxField col,  int options, String charsetName) throws SQLException {
    // Options bit 1 matters only to text fields; every other type ignores options.
    int fieldOffset = offset + col.offset;
    int fieldLength = col.getSize();
    int fieldType = col.getSqlType();
    switch (fieldType) {
      case 2:
      case 3:
        // Decimals go through BinaryCodec with the column's scale.
        return Convert.toDecimal(BinaryCodec.readDecimal(dta, fieldOffset, fieldLength,
            col.getScale()), col.getScale(), charsetName);
      case 1:
      case 12:
        // With options bit 1 the raw field bytes come back; otherwise a leading zero byte means
        // null and the rest goes to BinaryCodec.trim with 0 and 32.
        if ((options & 1) != 0)
          return ByteArrays.slice(dta, fieldOffset, fieldLength);
        else
          return dta[fieldOffset] == 0 ? null : BinaryCodec.trim(dta,
              fieldOffset, fieldLength, (byte) 0, 32);

      case 5:
        // Example: -5 is stored as 7F FB; the high bit is clear, so it is set again giving FF FB,
        // -5 as a short, while stored 80 05 clears to 5.
        int b = Bytes.readShortBigEndian(dta, fieldOffset, fieldLength);
        if (b < 0)
          b = (b & 32767);
        else if (b == 0)
          return null;
        else
          b = (b | 32768);

        return new Short((short) b);

      case 8:
      case 1112:
        long bits = Bytes.readLongBigEndian(dta, fieldOffset, fieldLength);

        // Raw bits with the sign set belong to non-negative values and only lose the sign; the
        // others were fully complemented by writeField and are complemented back. Example: 1.0 is
        // stored as BF F0 00… and clears to 3F F0 00…
        if (bits < 0)
          bits = (bits & 9223372036854775807L);
        else if (bits == 0)
          return null;
        else
          bits = (~bits);


        // Type 1112 becomes a BigDecimal rounded half-even to 6 places, except positive infinity,
        // which falls through to a double.
        if (fieldType == 1112) {
          double d = Double.longBitsToDouble(bits);
          if (d != Double.POSITIVE_INFINITY)
            return new BigDecimal(d).setScale(6, BigDecimal.ROUND_HALF_EVEN);
        }
        return Convert.doubleFromBits(bits);

      case -3:
        // Same null and trimming rule as text read without options.
        if (dta[fieldOffset] == 0)
          return null;
        else
          return
              BinaryCodec.trim(dta,
                  fieldOffset, fieldLength, (byte) 0, 32);
      case -7:
        // 0 is null, -128 false and any other byte true; writeField stores -127 for true.
        return dta[fieldOffset] == 0 ? null : dta[fieldOffset] == -128 ? Boolean.FALSE
            : Boolean.TRUE;

      case 4:
      case 91:
        // For dates the day count i maps to Julian day 1721425 + i, mirroring writeField's +1 -
        // 1721426.
        int i = Bytes.readBigEndian(dta, fieldOffset, fieldLength);
        if (i < 0)
          i = (i & 2147483647);
        else if (i == 0)
          return null;
        else
          i = (i | -2147483648);
        if (fieldType == 91)
          return JulianDate.fromJulianDay(1721426L + i - 1L);
        else
          return Convert.toInteger(i);

      case 92:
        int t4 = Bytes.readBigEndian(dta, fieldOffset, fieldLength);

        // Time of day gets the same sign handling before TimeUtil.timeOf.
        if (t4 < 0)
          t4 = (t4 & 2147483647);
        else if (t4 == 0)
          return null;
        else
          t4 = (t4 | -2147483648);
        return TimeUtil.timeOf(t4);

      case 93:
        long millis = Bytes.readLongBigEndian(dta, fieldOffset, fieldLength);

        if (millis < 0)
          millis = (millis & 9223372036854775807L);
        else if (millis == 0)
          return null;
        else
          millis = (millis | -9223372036854775808L);

        // The stored value is shifted right 8 bits and doubled, then the offset is subtracted,
        // inverting writeField's (millis + offset) >> 1 << 8.
        return
            Convert.toTimestampObject(
                TimeUtil.timestampOf((millis >> 8 << 1) - 37603860701983744L));
      default:
        return
            new String(
                "Unknow");
    }
  }

  /**
   * Zero-fills the field for every listed type and returns true; any other type returns false,
   * which writeField turns into an error for a null value.
   */
  protected final static boolean clearField(byte[] dta, int offset, ParadoxField col) {
    int fieldOffset = offset + col.offset;
    int fieldLength = col.getSize();
    byte b;
    switch (col.getSqlType()) {
    case 4:
      if (col.isAutoIncrement()) {
      }
      b = 0;
      break;
    case 2:
    case 3:
    case 91:
    case 92:
    case 93:
    case 5:
    case 8:
    case 1113:
    case 1114:
    case 1112:
      b = 0;
      break;
    case -7:
    case 1:
    case 12:
    case -3:
    case -1:
    case -4:
      b = 0;
      break;
    default:
      return false;
    }

    for (int i = fieldOffset; i < fieldOffset + fieldLength; i++) {
      dta[i] = b;
    }
    return true;
  }

  /**
   * Stores value into the field at offset + col.offset. Null clears the field, a byte[] is copied
   * as given, and anything else is converted by column type, with integer, date and time types
   * getting their top bit flipped. The result is cut to the field size or padded with zeros.
   */
  protected final static void writeField(byte[] dta, int offset, ParadoxField col, Object value, String charsetName)
      throws SQLException {
    byte[] buffer = null;
    if (value == null) {
      if (!clearField(dta, offset, col))
        throw SqlErrors.create(
            "You can't use "
                + (value == null ? "null" : value.getClass().getName()) + " for "
                + StringCodec.decode(col.name, charsetName) + ".", 139264);
      else
        return;
    }
    else if (value instanceof byte[])
      buffer = (byte[]) value;
    else {
      switch (col.getSqlType()) {

      case 2:
      case 3:
        // Decimals pass through their string form at the column's scale.
        String s = Convert.toDecimal(value, col.getScale(), charsetName).toString();
        buffer = BinaryCodec.encodeDecimal(s, col.getScale());
        break;
      case 1:
      case 12:
        buffer = Convert.toBytes(value, charsetName);
        break;
      case 4:
        buffer = Bytes.intToBytes(Convert
            .toInt(value, charsetName));
        break;
      case 5:
        buffer = Bytes.shortToBytes(Convert
            .toShort(value, charsetName));
        break;
      case 8:
      case 1112:
        // Doubles get their sign handling here, which is why types 8 and 1112 are absent from the
        // second switch: a non-negative value gains the sign bit, a negative one is complemented.
        buffer = BinaryCodec.encodeDouble(Convert.toDouble(value, charsetName, null));

        if (buffer[0] >= 0)
          buffer[0] = (byte) (buffer[0] | 128);
        else {
          for (int j = 0; j < buffer.length; j++)
            buffer[j] = (byte) (buffer[j] ^ 255);
        }
        break;
      case 92:
        // The stored count is milliseconds of the day.
        buffer = Bytes.intToBytes(TimeUtil.millisOfDay(Convert
            .toTime(value, charsetName, null)));
        break;
      case 91:
        // Julian day minus 1721425, the inverse of readField.
        buffer = Bytes.intToBytes((int) (JulianDate.toJulianDay(
            Convert
                .toDate(value, charsetName, null)) + 1L - 1721426L));
        break;
      case 93:
        // The sum millis + offset is halved and then shifted left 8 bits, since + binds tighter
        // than the shifts.
        buffer = Bytes
            .longToBytes(TimeUtil.toMillis(Convert.toTimestamp(value,
                charsetName, null)) + 37603860701983744L >> 1 << 8);

        break;
      case -7:
        buffer = new byte[1];
        // -127 for true and -128 for false, both with the top bit set, so neither reads back as
        // the all-zero null.
        buffer[0] = (Convert.toBoolean(value) ? (byte) -127 : (byte) -128);
        break;
      default:
        throw SqlErrors.create(
            "Error: column "
                + Convert.columnName(col.name, charsetName)
                + " can't accept " + value
                + " as value because it has an unkown type '" + col.type + "'."
                , 139264);
      }

      switch (col.getSqlType()) {
      case 4:
      case 5:
      case 91:
      case 92:
      case 93:
        // Example: 5 as an int is 00 00 00 05 and becomes 80 00 00 05; -5 is FF FF FF FB and
        // becomes 7F FF FF FB, and readField restores both.
        if (buffer[0] >= 0) {
          buffer[0] = (byte) (buffer[0] | 128);
        }
        else
          buffer[0] = (byte) (buffer[0] & 127);
        break;
      default:
        break;
      }
    }

    int writeOffset = offset + col.offset;
    int total = buffer.length;
    int fieldLength = col.getSize();

    // Example: a 3-byte text in a 10-byte field copies 3 bytes and zeroes 7; a longer buffer is
    // cut at the field size.
    if (total >= fieldLength)
      System.arraycopy(buffer, 0, dta, writeOffset, fieldLength);
    else {
      System.arraycopy(buffer, 0, dta, writeOffset, total);

      for (int i = total; i < fieldLength; i++)
        dta[writeOffset + i] = 0;
    }

  }

  /**
   * Puts the header in the one-empty-block state: block 1 is both first and last of the chain, the
   * free list is empty and no records exist; key files also get root block 1 and depth 1. The
   * header is written before blank block 1.
   */
  protected static void resetHeader(RandomFile dataFile,
      ParadoxHeader header) throws SQLException {
    header.usedBlocks = 1;
    header.lastBlock = 1;
    header.numBlocks = 1;
    header.headerFieldCount = 1;
    header.firstBlock = 1;
    header.numRecords = 0;
    header.lastUpdatedFlag = 0;
    header.nextAutoIncrement = 0;

    if (ParadoxHeader.isPrimaryKeyFile(header.fileType)) {
      header.numSecondaryIndexes = 1;
      header.indexCount = 1;
    }

    header.writeHeader(dataFile);

    header.writeBlock(1, DataBlock.createBlankBlock(header), dataFile);
  }

  /**
   * A null or very short buffer also counts as empty, since pointerBlock answers 0 for it.
   */
  protected boolean isEmptyPointer(byte[] buffer) {
    return (buffer == EMPTY_KEY) || (pointerBlock(buffer) == 0);
  }

  protected boolean isMaxPointer(byte[] buffer) {
    return (buffer == MAX_KEY) || (pointerBlock(buffer) == 65535);
  }

  /**
   * Key bytes plus the 4-byte block and record position.
   */
  protected int pointerLength() {
    return header.keyLength + 4;
  }

  /**
   * Buffers shorter than keyLength + 4 are taken as bare positions with the block in bytes 0-1;
   * full pointers carry it right after the key. Example: keyLength 8 puts the block at bytes 8-9
   * and the record number at 10-11.
   */
  protected int pointerBlock(byte[] buffer) {
    if (buffer == null || buffer.length < 2)
      return 0;

    if (buffer.length < header.keyLength + 4)
      return Bytes.readBigEndian(buffer, 0, 2);
    else
      return Bytes.readBigEndian(buffer, header.keyLength, 2);
  }

  /**
   * Same layout rule as pointerBlock, reading two bytes later; null or under 4 bytes gives 0.
   */
  protected int pointerOffset(byte[] buffer) {
    if (buffer == null || buffer.length < 4)
      return 0;

    if (buffer.length < header.keyLength + 4)
      return Bytes.readBigEndian(buffer, 2, 2);
    else
      return Bytes.readBigEndian(buffer, header.keyLength + 2, 2);
  }

  /**
   * Copies the first recordLength bytes of the record, found past the 6-byte block header at
   * recordNo * recordSize, then packs (block << 16) + recordNo into 4 bytes. Example: block 3,
   * record 2 writes 00 03 00 02.
   */
  protected final static byte[] buildPointer(DataBlock block, int recordNo,
      int recordLength) {
    byte[] buffer = new byte[recordLength + 4];
    int offset = 6 + recordNo * block.recordSize;

    System.arraycopy(block.data, offset, buffer, 0, recordLength);
    Bytes.writeBigEndian((block.blockNumber << 16)
        + recordNo, buffer, recordLength, 4);

    return buffer;
  }

  /**
   * dataFile is not used; the pointer comes from the block already in hand.
   */
  private synchronized byte[] readPointer(RandomFile dataFile,
      DataBlock block, int recordNo) throws SQLException {
    return buildPointer(block, recordNo, header.keyLength);
  }

  /**
   * Returns the 1-based position of the pointer's record in the chain: 0 for an empty pointer,
   * numRecords + 1 for a max pointer or a block never reached. Counts of earlier blocks are added
   * while walking from header.lastBlock. Example: blocks of 4 and 5 records, pointer at record 1
   * of the second gives 4 + 1 + 1 = 6.
   */
  protected int countRecordsBefore(byte[] pointer) throws SQLException {
    int blockNo = pointerBlock(pointer);
    if (blockNo <= 0)
      return 0;

    if (blockNo >= 65535)
      return header.numRecords + 1;
    else {

      int rn = pointerOffset(pointer);
      int blockCounter = header.lastBlock;
      DataBlock block;
      for (; blockCounter > 0; blockCounter = block.nextBlock) {
        block = getRecord(blockCounter);
        if (blockCounter == blockNo)
          return rn + 1;
        rn += block.count;
      }
      return header.numRecords + 1;
    }
  }

  /**
   * Moves m records from the pointer. From empty, m of 0 or less stays empty and a positive m
   * reads record m - 1 from the chain's start. From max, m of 0 or more stays max and a negative m
   * counts back from the last block, so -1 gives the last record. Otherwise the record number plus
   * m is resolved forward or backward from the pointer's block.
   */
  protected byte[] recordAt(byte[] pointer, int m) throws SQLException {
    int blockNo = pointerBlock(pointer);
    if (blockNo <= 0)
      if (m <= 0) {
        return EMPTY_KEY;
      }
      else
        return seekRecord(dataFile, header.lastBlock, m - 1);
    else if (blockNo >= 65535)
      if (m >= 0)
        return MAX_KEY;
      else
        return seekRecordBackward(dataFile, header.usedBlocks, m, true);
    else {
      int recordNo = (pointerOffset(pointer) + m);
      return recordNo >= 0 ? seekRecord(dataFile, blockNo, recordNo)
          : seekRecordBackward(dataFile, blockNo, recordNo, false);
    }
  }

  /**
   * Walks next links from blockNo, subtracting each block's count until recordNo falls inside one;
   * running off the chain gives MAX_KEY. Example: counts 4 then 5 and recordNo 6 give record 2 of
   * the second block.
   */
  private byte[] seekRecord(RandomFile dataFile, int blockNo, int recordNo)
      throws SQLException {
    DataBlock targetBlock = null;

    if (blockNo > 0) {
      targetBlock = getRecord(blockNo);
      for (int blockCount = 0;;) {
        if (recordNo < targetBlock.count)
          break;

        recordNo -= targetBlock.count;

        int next = targetBlock.nextBlock;
        if (next == 0) {
          targetBlock = null;
          break;
        }
        targetBlock = getRecord(next);
        // guards against a cyclic block chain
        if (++blockCount > header.firstBlock) {
          targetBlock = null;
          break;
        }
      }
    }

    if (targetBlock == null)
      return MAX_KEY;
    else
      return readPointer(dataFile, targetBlock, recordNo);
  }

  /**
   * First confirms blockNo lies on the chain by walking prev links from header.usedBlocks, the
   * last block, then steps back through prev links while recordNo is negative, adding each earlier
   * block's count. Running off the start gives EMPTY_KEY, and the steps are capped at
   * header.firstBlock.
   */
  private byte[] seekRecordBackward(RandomFile dataFile, int blockNo, int recordNo, boolean eof)
      throws SQLException {
    DataBlock targetBlock = null;
    int i = 0;
    if (blockNo > 0) {
      int firstBlock = header.usedBlocks;
      while (firstBlock > 0 && i <= header.firstBlock) {
        targetBlock = getRecord(firstBlock);
        i++;
        if (firstBlock == blockNo)
          break;

        firstBlock = targetBlock.prevBlock;
        targetBlock = null;
      }
    }

    if (targetBlock != null && targetBlock.blockNumber == blockNo) {
      // With eof, recordNo counts back from the block's end, so -1 becomes count - 1.
      if (eof) {
        recordNo += targetBlock.count;
      }

      // Example: an earlier block of 4 with recordNo -2 here lands on record 2 of that block.
      for (; recordNo < 0; recordNo += targetBlock.count) {
        int prev = targetBlock.prevBlock;
        if (prev == 0) {
          targetBlock = null;
          break;
        }

        targetBlock = getRecord(prev);
        i++;
        if (i > header.firstBlock) {
          targetBlock = null;
          break;
        }
      }
    }

    if (targetBlock == null)
      return EMPTY_KEY;
    else
      return readPointer(dataFile, targetBlock, recordNo);
  }

  /**
   * Copies records starting at the pointer into params, up to pointerStart of them, and when
   * pointerBuffer is given also a pointer for each. An empty or max start puts that sentinel in
   * pointerBuffer[0] and reads nothing. Returns how many records were copied.
   */
  protected synchronized int fetchRows(byte[] from, byte[][] pointerBuffer,
      int pointerStart, byte[][] params, int paramOffset) throws SQLException {
    int fromBlock = pointerBlock(from);
    if (fromBlock <= 0) {
      if (pointerBuffer != null)
        pointerBuffer[0] = EMPTY_KEY;
      return 0;
    }
    if (fromBlock >= 65535) {
      if (pointerBuffer != null)
        pointerBuffer[0] = MAX_KEY;
      return 0;
    }
    int offset = pointerOffset(from);
    DataBlock block = getRecord(fromBlock);
    // A start offset past the block's end carries into the following blocks.
    while (offset >= block.count) {
      if (block.nextBlock == 0) {
        if (pointerBuffer != null)
          pointerBuffer[0] = MAX_KEY;
        return 0;
      }
      offset -= block.count;
      block = getRecord(block.nextBlock);
    }
    int blockPos = 0;
    int movedRows = 0;

    for (;;) {
      int copyed = block.readRecords(offset, params, blockPos,
          pointerStart);
      if (pointerBuffer != null) {
        for (int i = 0; i < copyed; i++) {
          pointerBuffer[movedRows + i] = buildPointer(block, offset + i,
              header.keyLength);
        }
      }
      movedRows += copyed;
      // pointerStart counts what is still wanted; reading stops when it reaches 0 or the chain
      // ends, and blockPos carries the running total to readRecords.
      pointerStart -= copyed;
      if (pointerStart <= 0)
        break;
      if (block.nextBlock == 0)
        break;

      blockPos += copyed;
      offset = 0;
      block = getRecord(block.nextBlock);
    }

    return movedRows;
  }

  /**
   * Encodes each condition value into this file's stored field form in sp.encodedValues; operators
   * 99 and 96 bind no values. Returns false when a condition can match nothing: a range whose
   * evaluation with opcode 35 is not Boolean true, an empty list, or a type-38 value longer than
   * its encoded field.
   */
  protected boolean bindParams(ScanCondition sp, String charsetName) throws SQLException {
    for (int i = 0; i < sp.columns.length; i++) {
      int paramType = sp.operators[i];
      Object parameter = ParameterConverter.convert(paramType, sp.values[i], 1, charsetName);
      // Operators 41 and 40 take lists: 41 a from and to pair, 40 any number of values, sorted
      // when there are several.
      if (paramType == 41 || paramType == 40) {
        Object[] parameterList = (Object[]) parameter;
        if (paramType == 41) {
          Object fromValue = parameterList[0];
          Object toValue = parameterList[1];
          Object result = Functions.evaluate(35, fromValue, toValue,
              32, charsetName);
          if (!(result instanceof Boolean) || !((Boolean) result).booleanValue())
            return false;
        }
        else if (parameterList.length == 0)
          return false;

        sp.encodedValues[i] = new byte[parameterList.length][];
        for (int j = 0; j < parameterList.length; j++)
          sp.encodedValues[i][j] = encodeParam(sp.columns[i], parameterList[j], charsetName);

        if (paramType == 40 && sp.encodedValues[i].length > 1)
          ArrayUtil.sort(sp.encodedValues[i]);
      }
      else if (paramType == 38) {
        // Type 38 keeps only as many encoded bytes as the converted value has; a 3-byte value in a
        // 10-byte field keeps the first 3.
        byte[] blobBuf = (byte[]) parameter;
        sp.encodedValues[i] = new byte[][] { encodeParam(sp.columns[i], parameter, charsetName) };
        if (blobBuf.length != sp.encodedValues[i][0].length)
          if (blobBuf.length < sp.encodedValues[i][0].length)
            sp.encodedValues[i][0] = ByteArrays.slice(sp.encodedValues[i][0], 0, blobBuf.length);
          else
            return false;

      }
      else if (paramType == 99 || paramType == 96)
        sp.encodedValues[i] = new byte[0][];
      else
        sp.encodedValues[i] = new byte[][] { encodeParam(sp.columns[i], parameter, charsetName) };

    }

    return true;
  }

  /**
   * Encodes through writeField into a buffer the size of the field; the offset -iField.offset
   * cancels the field offset so writing starts at byte 0. Column numbers go through fieldMap to
   * this file's field.
   */
  private byte[] encodeParam(int columnIndex, Object parameter, String charsetName) throws SQLException {
    ParadoxField iField =
        header.fields[fieldMap[columnIndex]];
    byte[] buffer = new byte[iField.getSize()];
    writeField(buffer, -iField.offset, iField, parameter, charsetName);
    return buffer;
  }

  /**
   * Removes the record the pointer names and returns its bytes, from the data chain directly or
   * through secondary's tree when one is linked.
   */
  protected synchronized byte[] getRecordBytes(byte[] pointer) throws SQLException {
    byte[] data;
    if (secondary == null)
      data = (byte[]) getRecordValue(pointerBlock(pointer), pointer,
          false);
    else
      data = getSecondaryBytes(pointer);
    return data;
  }

  protected synchronized byte[] getSecondaryBytes(byte[] pointer) throws SQLException {
    return secondary.lookupRecordBytes(pointer);
  }

  /**
   * Searches block blockNo at the pointer's record number and, for a table without secondary,
   * keeps searching later blocks with -1 as the position. Once found, the block may be released,
   * the record count drops by one and the header is written.
   */
  protected Object getRecordValue(int blockNo, byte[] keyPtr, boolean first)
      throws SQLException {
    DataBlock block = getRecord(blockNo);

    Object bytes = block.findRecord(this, pointerOffset(keyPtr),
        keyPtr, header.keyLength, first);
    if (secondary == null) {
      while (bytes == null && block.nextBlock != 0) {
        block = getRecord(block.nextBlock);
        bytes = block.findRecord(this, -1, keyPtr, header.keyLength,
            first);
      }
    }

    if (bytes != null) {
      releaseIfUnused(block);

      header.numRecords--;
      writeHeader();
    }

    return bytes;
  }

  /**
   * Same removal on one block only, returning the objects findRecordObjects gives.
   */
  protected Object[] getRecordValues(int blockNo, byte[] keyPtr) throws SQLException {
    DataBlock block = getRecord(blockNo);
    Object[] bytes = block.findRecordObjects(this, keyPtr, header.keyLength);
    if (bytes != null) {
      releaseIfUnused(block);

      header.numRecords--;
      writeHeader();

    }

    return bytes;
  }

  // An emptied block is unlinked from the chain and put on the free list.
  protected void releaseIfUnused(DataBlock block) throws SQLException {
    // Example: an emptied block 1 stays in place in files with field-name pointers, as does the
    // root of a primary key file; any other empty block is freed.
    if (block.count <= 0
        && (!ParadoxHeader.hasFieldNamePointers(header.fileType) || block.blockNumber != 1)
        && (!ParadoxHeader.isPrimaryKeyFile(header.fileType) 
            || block.blockNumber != header.numSecondaryIndexes))
    {
      uncacheBlock(block.blockNumber);
      if (block.prevBlock != 0) {
        // The prev block's next link at offset 0 skips this block, and the next block's prev link
        // at offset 2 points back past it.
        header.writeBlockPart(block.prevBlock, 0, Bytes
            .shortBytes(block.nextBlock), 0, 2, dataFile);
        uncacheBlock(block.prevBlock);
      }

      if (block.nextBlock != 0) {
        header.writeBlockPart(block.nextBlock, 2, Bytes
            .shortBytes(block.prevBlock), 0, 2, dataFile);
        uncacheBlock(block.nextBlock);
      }
      
    // The chain's ends move when this block was one of them.
    if (header.usedBlocks == block.blockNumber)
        header.usedBlocks = block.prevBlock;
      if (header.lastBlock == block.blockNumber)
        header.lastBlock = block.nextBlock;

      // The freed block becomes the free-list head, linking to the old head, whose prev link is
      // pointed back at it; nextRecordNumber pops from here.
      block.nextBlock = header.lastUpdatedFlag;
      block.prevBlock = 0;

      if (header.lastUpdatedFlag != 0)
        header.writeBlockPart(block.nextBlock, 2, Bytes
            .shortBytes(block.blockNumber), 0, 2, dataFile);

      block.writeHeader(dataFile, header);

      header.lastUpdatedFlag = block.blockNumber;
      header.numBlocks--;
    }
    else
      block.writeHeader(dataFile, header);
  }

  /**
   * Deletes through deleteRecursive from the root with the tree's depth; the header is written
   * only when something was removed.
   */
  private synchronized byte[] lookupRecordBytes(byte[] keyPtr) throws SQLException {
    Object[] result = getRecord(header.numSecondaryIndexes).deleteRecursive(this, header.indexCount,
        keyPtr, header.keyLength);

    if (result == null)
      return null;

    writeHeader();
    return (byte[]) result[0];
  }

  /**
   * Replaces the record the pointer names with data and returns the old bytes, or null when not
   * found.
   */
  protected synchronized byte[] updateRecordBytes(byte[] keyPtr, byte[] data)
      throws SQLException {
    if (secondary == null)
      return updateRecordAt(pointerBlock(keyPtr), keyPtr, data);
    else
      return secondary.updateFirstBytes(keyPtr, data);
  }

  /**
   * Uses the same search as getRecordValue and writes the block header only on a hit.
   */
  protected byte[] updateRecordAt(int blockNo, byte[] keyPtr, byte[] data)
      throws SQLException {
    DataBlock block = getRecord(blockNo);
    byte[] oldBytes = block.updateRecord(this, pointerOffset(keyPtr),
        keyPtr, header.keyLength, data);
    if (secondary == null) {
      while (oldBytes == null && block.nextBlock != 0) {
        block = getRecord(block.nextBlock);
        oldBytes = block.updateRecord(this, -1, keyPtr, header.keyLength,
            data);
      }
    }

    if (oldBytes != null)
      block.writeHeader(dataFile, header);

    return oldBytes;
  }

  /**
   * Passes keyPtr as both key and data, so the entry is rewritten from itself; insertIntoNewBlock
   * calls it for records whose block number changed.
   */
  protected synchronized byte[] updateSecondaryRecord(byte[] keyPtr) throws SQLException {
    return secondary.updateFirstBytes(keyPtr, keyPtr);
  }

  /**
   * Looks up through DataBlock.findRecordData in this block only and writes the block header on a
   * hit.
   */
  protected byte[] readRecordBytes(int blockNo, byte[] keyPtr) throws SQLException {
    DataBlock block = getRecord(blockNo);
    byte[] oldBytes = DataBlock.findRecordData(block, keyPtr,
        header.keyLength);

    if (oldBytes != null)
      block.writeHeader(dataFile, header);

    return oldBytes;
  }

  /**
   * Runs updateRecursive from the root with the tree's depth.
   */
  private synchronized byte[] updateFirstBytes(byte[] keyPtr, byte[] data)
      throws SQLException {
    return getRecord(header.numSecondaryIndexes).updateRecursive(this, header.indexCount,
        keyPtr, header.keyLength, data);
  }

  /**
   * Rebuilds originTable's index from this object's block chain, walked from header.lastBlock. For
   * a secondary index every record becomes an entry; for other indexes each block gives one entry,
   * its first key with block number and count. Entries are sorted externally and written as new
   * blocks, and nothing is written when the chain yields none.
   */
  protected void rebuildFrom(ParadoxTable originTable, Session sp)
      throws SQLException {
    int[] ro = SortDefaults.DEFAULT_ORDER;

    byte[] row = new byte[originTable.header.recordSize];
    // Each sort entry is keyLength bytes longer than a row, room for the sort key ahead of the
    // row.
    byte[] key = new byte[originTable.header.recordSize + originTable.header.keyLength];

    ExternalSorter sorter = new ExternalSorter(KeyTypes.forKeyType(
        originTable.keyType), key.length, originTable.header.keyLength, null,
        null, null, originTable.header.recordSize, ro, null, new SortSpace(""), sp, sp.encoding);

    int block = header.lastBlock;
    int tries = 0;
    while (block != 0) {
      DataBlock source = getRecord(block);
      int offset = 6;

      // copyRecordFields stamps each entry with the data block it came from.
      if (ParadoxHeader.isSecondaryFile(originTable.header.fileType)) {
        for (int i = 0; i < source.count; i++) {
          originTable.copyRecordFields(row, block, source.data, offset);
          originTable.fillKeyBuffer(key, row);
          sorter.add(key, 1);
          offset += source.recordSize;
        }
      }
      else {
        writeKeyBytes(row, block, source.count, source.data, offset,
            originTable.header.keyLength);
        originTable.fillKeyBuffer(key, row);
        sorter.add(key, 1);
      }
      block = source.nextBlock;
      // More steps than header.numBlocks means the links loop, and the rebuild fails with code
      // 143360.
      if (++tries > header.numBlocks)
        throw SqlErrors.create(
            " Found some recursive block information in " + store, 143360);
    }

    if (sorter.size() == 0)
      return;

    sorter.sort(1);
    if (ParadoxHeader.isSecondaryFile(originTable.header.fileType))
      originTable.writeSortedRecords(sorter, row);
    else
      originTable.writeSortedRecordsWithBlocks(sorter, row);

    originTable.writeHeader();
    sorter.close();

    // A secondary index then rebuilds its own secondary from the leaf chain just written, this
    // time one entry per block.
    if (ParadoxHeader.isSecondaryFile(originTable.header.fileType))
      originTable.rebuildFrom(originTable.secondary, sp);
  }

  /**
   * The key buffer is the first keyLength bytes turned into a sort key, followed by the full
   * row unchanged.
   */
  private void fillKeyBuffer(byte[] keyBuffer, byte[] dataBuffer) {
    ByteArrays.copy(dataBuffer, 0, keyBuffer, 0,
        header.keyLength);
    ByteArrays.copy(dataBuffer, 0, keyBuffer, header.keyLength,
        dataBuffer.length);

    // Only text fields change, to sort keys in the data table's code page; the last field, the
    // block number, is left as is.
    for (int i = 0; i < header.fields.length - 1; i++) {
      ParadoxField iField =
          header.fields[i];
      switch (iField.getSqlType()) {
      case 1:
      case 12:
        CharsetCodec.toSortKey(primary.header.codePageId, keyBuffer, iField.offset,
            iField.getSize());
        break;
      }
    }
  }

  /**
   * Writes the sorted entries as a chain from header.lastBlock, allocating a block only while
   * entries remain; the last block written becomes header.usedBlocks. With
   * header.descending set, entries are read in reverse.
   */
  private void writeSortedRecords(ExternalSorter qk, byte[] pk)
      throws SQLException {
    header.numRecords = qk.size();

    DataBlock block = new DataBlock(header.blockSize, header.recordSize);
    block.prevBlock = 0;
    block.blockNumber = header.lastBlock;
    block.count = 0;

    for (int i = 0; i < qk.size(); i++) {
      if (header.descending)
        qk.get(qk.size() - 1 - i, pk);
      else
        qk.get(i, pk);
      block.appendRecord(pk);

      // A block is written when it fills or the entries run out; a next block is allocated only
      // while entries remain, so the last block ends the chain with next link 0.
      if ((block.count == header.recordsPerBlock) || (i == qk.size() - 1)) {
        if (i < qk.size() - 1)
          block.nextBlock = nextRecordNumber();
        else
          block.nextBlock = 0;

        block.writeHeader(dataFile, header);

        // The same DataBlock object moves on to the next number, cleared past its 6-byte header.
        if (block.nextBlock > 0) {
          block.prevBlock = block.blockNumber;
          block.blockNumber = block.nextBlock;
          block.count = 0;
          ByteArrays.clear(block.data, 6,
              header.blockSize - 6);
        }
      }
    }

    header.usedBlocks = block.blockNumber;
  }

  /**
   * Writes the sorted entries as leaf blocks, keeps one separator per leaf (its first key, block
   * number and DataBlock.sumRecordSizes), and builds upper levels from them with
   * writeSecondaryBlocks when there is more than one leaf. Entries that fit one block go at
   * header.lastBlock; otherwise the leaves start at a newly allocated block, leaving lastBlock for
   * the top level.
   */
  private void writeSortedRecordsWithBlocks(ExternalSorter qk, byte[] pk)
      throws SQLException {
    header.numRecords = qk.size();
    RecordBuffer spliters = new RecordBuffer(pk.length,
        qk.storage(), 500);

    DataBlock block = new DataBlock(header.blockSize, header.recordSize);
    if (qk.size() <= header.recordsPerBlock) {
      block.prevBlock = 0;
      block.blockNumber = header.lastBlock;
    }
    else {
      block.prevBlock = header.lastBlock;
      block.blockNumber = nextRecordNumber();
    }

    block.count = 0;
    for (int i = 0; i < qk.size(); i++) {
      if (header.descending)
        qk.get(qk.size() - 1 - i, pk);
      else
        qk.get(i, pk);
      block.appendRecord(pk);

      // if we reach the max count of a page or there is no more records
      // left,then formats the key and reset up some informations
      if ((block.count == header.recordsPerBlock) || (i == qk.size() - 1)) {
        // The last leaf still allocates a next block when the separators already fill a block, so
        // the next level can start there.
        if (i < qk.size() - 1 || spliters.size() >= header.recordsPerBlock)
          block.nextBlock = nextRecordNumber();
        else
          block.nextBlock = 0;

        block.writeHeader(dataFile, header);
        // pk is reused: once the block is written, its first key and position overwrite pk to form
        // the separator.
        writeKeyBytes(pk, block.blockNumber, DataBlock.sumRecordSizes(block), block.data, 6,
            header.keyLength);

        spliters.add(pk);

        if (block.nextBlock > 0) {
          block.prevBlock = block.blockNumber;
          block.blockNumber = block.nextBlock;
          block.nextBlock = 0;
          block.count = 0;
          ByteArrays.clear(block.data, 6,
              header.blockSize - 6);
        }
      }
    }
    // A single leaf needs no upper level and is also the chain's last block; otherwise indexCount
    // gets the depth returned, counting from 2 for the first level above the leaves.
    if (spliters.size() > 1)
      header.indexCount = writeSecondaryBlocks(spliters, pk, (short) 2,
          block);
    else
      header.usedBlocks = block.blockNumber;

    spliters.release();
  }

  /**
   * Writes one level of separators and recurses while that level yields more than one block,
   * returning the depth reached. A level that fits in one block is the top and goes at
   * header.lastBlock.
   */
  private short writeSecondaryBlocks(RecordBuffer spliters, byte[] pk,
      short indexCount, DataBlock block) throws SQLException {
    RecordBuffer nextSpliters = new RecordBuffer(spliters);

    if (spliters.size() <= header.recordsPerBlock) {
      header.usedBlocks = block.blockNumber;
      block.prevBlock = 0;
      block.blockNumber = header.lastBlock;
      block.nextBlock = header.lastBlock + 1;
      block.count = 0;
    }
    for (int i = 0; i < spliters.size(); i++) {
      spliters.get(i, pk);
      block.appendRecord(pk);

    
      if ((block.count == header.recordsPerBlock)
          || (i == spliters.size() - 1)) {
        if (i < spliters.size() - 1 || nextSpliters.size() > 0)
          block.nextBlock = nextRecordNumber();
        block.writeHeader(dataFile, header);
        // numRecords grows with these index entries too, not only with leaf records.
        header.numRecords+=block.count;
        writeKeyBytes(pk, block.blockNumber, DataBlock.sumRecordSizes(block), block.data, 6,
            header.keyLength);

        nextSpliters.add(pk);
        if (block.nextBlock > 0) {
          block.prevBlock = block.blockNumber;
          block.blockNumber = block.nextBlock;
          block.nextBlock = 0;
          block.count = 0;
        }
      }
    }

    // Each deeper call gets indexCount + 1, and header.indexCount ends as the depth of the top
    // level.
    if (nextSpliters.size() > 1) {
      indexCount = header.indexCount = writeSecondaryBlocks(nextSpliters, pk,
          (short) (indexCount + 1), block);
    }

    spliters.release();
    return indexCount;
  }

  public int getKeyCount() {
    return keyCount;
  }

  /**
   * Column numbers are passed back unchanged.
   */
  public int getColumnIndex(int x) {
    return x;
  }

  public int findKey(String fieldName) {
    return indexOfKey(fieldName);
  }

  /**
   * Before initIndex builds fieldIndexMap the lookup throws NullPointerException, which is
   * answered with -1.
   */
  public int indexOfKey(String column) {
    try {
      return fieldIndexMap.get(column);
    } catch (NullPointerException ex) {
      return -1;
    }
  }

  public int getKeyType() {
    return keyType;
  }

  /**
   * Null until initIndex runs.
   */
  public String getIndexId() {
    return indexId;
  }

  public int getOptions() {
    return 0;
  }

  public int getKeyColumn(int columnKeyIndex) {
    return columnKeyIndex;
  }

  /**
   * Data field number behind index position x.
   */
  public int getFieldIndex(int x) {
    return reverseFieldMap[x];
  }

  /**
   * Covers all fieldCount fields of this header, the last one included.
   */
  public IndexFields getFields() throws SQLException {
    return new IndexFields(this, header.fieldCount);
  }
}

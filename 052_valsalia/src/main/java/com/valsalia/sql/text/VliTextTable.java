/*
 * Presents a text file of variable-length rows as a stream of fixed-width records of rowWidth
 * bytes each, so callers can seek to a logical position and read or write whole rows. A temporary
 * index in indexFile maps each 1-based record number to the row's byte position, length and a
 * status byte, and scanRecords fills it lazily, only as far as a request needs. Reads look up the
 * entry, split the raw row into field ranges and pack each field into its fixed slot. Writes turn
 * the slots back into raw text and either rewrite the row in place or append it and mark the old
 * entry deleted. read and write start at the record chosen by seek and move recordNumber forward.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.BlockBuffer;
import com.valsalia.storage.DelegatingLobStream;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LargeObjectFile;
import com.valsalia.storage.LocalFile;
import com.valsalia.util.RangeList;

import java.io.File;
import java.sql.SQLException;

class VliTextTable extends DelegatingLobStream {
  protected static final String VLI_SUFFIX = "VLI";
  /**
   * Status byte of an index entry whose row is deleted; 1 to 254 count bytes of the raw row not
   * carried into rowBuffer (such as trimmed fill), and 0 means none.
   */
  protected static final int DELETED_MARK;
  /**
   * Directory that holds the temporary index file.
   */
  private File dataFile;
  private BlockBuffer indexFile = null;
  /**
   * File offset just past the last indexed row; scanning resumes here.
   */
  private long dataEnd;
  private int parsedRecords;
  /**
   * First record whose index entry takes 12 bytes; Integer.MAX_VALUE (0x7fffffff) while no entry
   * has needed that.
   */
  private int longIndexStart;
  /**
   * Scratch space for one index entry, sized for the 12-byte form.
   */
  private byte[] indexEntry;
  private ReaderOptions tableInfo;
  private LargeObjectFile lobHandler;
  /**
   * Default fixed-width row: read copies it under every row, and write treats being passed this
   * exact array (by identity) as a delete.
   */
  private byte[] template;
  /**
   * Raw text of the current row, rebuilt by each scan, read and write.
   */
  private ByteBuffer rowBuffer;
  private RangeList fieldRanges;
  private int bufferSize;
  /**
   * 1-based record that the next read or write uses.
   */
  private int recordNumber;
  /**
   * rowPosition, rowLength and rowStatus hold the entry last loaded by loadIndexEntry.
   */
  private long rowPosition;
  private int rowLength;
  private int rowStatus;
  
  protected void setTemplate(byte[] bs){
    template = bs;
  }
  
  protected VliTextTable(AbstractStorage fds, FilePath path, ReaderOptions model, LargeObjectFile blobFile, int mode, int lockMode, DriverConfig options) throws SQLException{
    super(fds);
    indexEntry = new byte[12];
    tableInfo = null;
    lobHandler = null;
    template = null;
    // Index cache gets a quarter of maxCacheSize, but at least 131072 bytes; for example, 262144
    // gives 65536, which is raised to 131072.
    bufferSize = options.maxCacheSize/4;
    if(bufferSize<131072){
      bufferSize = 131072;
    }
    dataFile = options.getTempDir();
    tableInfo = model;
    lobHandler = blobFile;
    rowBuffer = new ByteBuffer(1024);
    // Initial capacity is one range per column, or 25 when no columns are defined.
    fieldRanges = new RangeList(model.columns==null?25:model.columns.length);
    // Remove a stale index file left beside the table
    FilePath vliPath = path.resolveSibling(VLI_SUFFIX);
    // Only a plain local file is removed, since the index is rebuilt from scratch in a temporary
    // file.
    if((vliPath instanceof LocalFile)&&vliPath.isPlainFile()){
      if(vliPath.exists()){
        vliPath.delete();
      }
    }
    // Creates the empty index; every lookup depends on it existing.
    reset();
  }
  
  /**
   * Indexes rows from dataEnd until minRecord rows are known or the data ends. The loop advances
   * only because writeIndexEntry, called with parsedRecords+1, increments parsedRecords and moves
   * dataEnd past the row.
   */
  private void scanRecords(int minRecord) throws SQLException{
    long fileSize = length();
    if(dataEnd>=fileSize){
      return;
    }
    while((dataEnd<fileSize)&&(parsedRecords<minRecord)){
      int recordLength = readRecordLength(dataEnd);
      // A zero length means no further complete row, so scanning stops without indexing it.
      if(recordLength<=0){
        return;
      }
      int skippedBytes = recordLength-rowBuffer.size();
      // Capped at 254 so a large slack can never read back as the deleted mark.
      if(skippedBytes>(DELETED_MARK-1)){
        skippedBytes = DELETED_MARK-1;
      }
      writeIndexEntry(parsedRecords+1, dataEnd, recordLength, skippedBytes);
    }
  }
  
  /**
   * Sums the raw lengths of every field of the row starting at recordPosition, leaving the parsed
   * field text in rowBuffer and its ranges in fieldRanges. It returns 0 both when the first field
   * is empty (end of data) and when a later field is incomplete.
   */
  private int readRecordLength(long recordPosition) throws SQLException{
    rowBuffer.reset();
    fieldRanges.clear();
    int totalLength = 0;
    for(int i = 0;i<tableInfo.columns.length;i++){
      int displacement = rowBuffer.size();
      delegate.seek(recordPosition);
      int fieldLength = readRecord(delegate, recordPosition, rowBuffer, fieldRanges, tableInfo.columns, i);
      recordPosition += fieldLength;
      totalLength += fieldLength;
      if(fieldLength!=0){
        continue;
      }
      if(i==0){
        break;
      }
      return 0;
    }
    return totalLength;
  }
  
  /**
   * Reads one field at fieldPos, appends its text to byteBuffer and records its range, returning
   * the raw bytes the field occupies in the file. Fixed columns take getWidth bytes. Long columns
   * are either length-prefixed (valueBytes is emptyBytes, one length byte and at most 255 data
   * bytes, so 256 are read) or ended by the valueBytes terminator, read in chunks of 250 plus the
   * terminator length.
   */
  private static int readRecord(AbstractStorage m, long fieldPos, ByteBuffer byteBuffer, RangeList fieldRanges, ColumnValue[] cols, int index) throws SQLException{
    int recordLength;
    ColumnValue col = cols[index];
    int beginOffset = byteBuffer.size();
    if(col.longType){
      if(col.valueBytes==ColumnValue.emptyBytes){
        recordLength = 256;
      }
      else{
        recordLength = 250+col.valueBytes.length;
      }
    }
    else{
      recordLength = col.getWidth();
    }
    byte[] recordBuffer = byteBuffer.ensureBuffer(beginOffset+recordLength);
    m.seek(fieldPos);
    int readLength = m.read(recordBuffer, beginOffset, recordLength);
    if(readLength<0){
      return 0;
    }
    if(!col.longType){
      // A short read of a fixed column counts as no field.
      if(readLength==recordLength){
        byteBuffer.write(recordBuffer, beginOffset, readLength);
        fieldRanges.setRange(beginOffset, (beginOffset+readLength)-1);
        return readLength;
      }
      return 0;
    }
    int beginInRow = beginOffset;
    if(col.valueBytes==ColumnValue.emptyBytes){
      if(readLength<1){
        throw SQLState.SQLException("Failed to read a full data row.", 28678);
      }
    }
    else if((readLength<col.valueBytes.length)&&(index+1<cols.length)){
      throw SQLState.SQLException("Failed to read a full data row.", 28678);
    }
    int endInRow;
    int previousStart;
    int newLength;
    if(col.valueBytes!=ColumnValue.emptyBytes){
      // Read on until the field terminator shows up
      do{
        if((endInRow = ArrayUtils.indexOfBytes(recordBuffer, beginOffset, beginOffset + readLength, col.valueBytes))>=0){
          break;
        }
        // The next chunk overlaps the last terminator-length minus one bytes, so a terminator
        // split across two chunks is still found.
        previousStart = readLength-(col.valueBytes.length-1);
        beginOffset += previousStart;
        recordBuffer = byteBuffer.ensureBuffer(beginOffset+recordLength);
        fieldPos += previousStart;
        m.seek(fieldPos);
        readLength = m.read(recordBuffer, beginOffset, recordLength);
        // The data ended without a terminator: an error unless this is the last column. For the
        // last column, the terminator bytes are written to the storage and the field ends at the
        // data read so far.
        if(readLength<col.valueBytes.length){
          if(index+1<cols.length){
            throw SQLState.SQLException("Failed to read a full data row.", 28678);
          }
          m.canAccess(3);
          m.write(col.valueBytes, 0, col.valueBytes.length);
          endInRow = beginOffset+readLength;
          break;
        }
      }while(true);
    }
    else{
      // Length-prefixed field: for example, a length byte of 5 ends the field 6 bytes after its
      // start, and the row must hold all of it.
      newLength = recordBuffer[beginOffset]&255;
      endInRow = beginOffset+newLength+1;
      if(endInRow-beginOffset>readLength){
        throw SQLState.SQLException("Failed to read a full data row.", 28678);
      }
    }
    if(col.valueBytes==ColumnValue.emptyBytes){
      // The returned length includes the length byte, while the stored range skips it.
      newLength = endInRow-beginInRow;
      beginInRow++;
    }
    else{
      // The returned length counts the terminator and any fill before it. Trailing fill (0 for SQL
      // type -4, otherwise a space) is trimmed from the stored text only.
      newLength = (endInRow-beginInRow)+col.valueBytes.length;
      int fillType = col.getSqlType()==-4?0:32;
      while((endInRow>1)&&(recordBuffer[endInRow-1]==fillType)&&(--endInRow>beginInRow)){
        ;
      }      
    }
    if(endInRow>beginInRow){
      byteBuffer.write(recordBuffer, beginInRow, endInRow-beginInRow);
    }
    if(col.valueBytes!=ColumnValue.emptyBytes){
      byteBuffer.write(col.valueBytes);
    }
    fieldRanges.setRange(beginInRow, endInRow-1);
    return newLength;
  }
  
  // Index entries take 8 bytes until a row position needs more than 4 bytes, 12 bytes from then on
  private void writeIndexEntry(int rowIndex, long rowPosition, int recordLength, int val) throws SQLException{
    // Writing the entry right after the last known one also extends the indexed region.
    if(parsedRecords+1==rowIndex){
      parsedRecords++;
      dataEnd += recordLength;
    }
    int entrySize = 8;
    long rowOffset = (long)(rowIndex-1)*entrySize;
    // From the first row whose position needs more than 4 bytes, entries grow to 12 bytes. For
    // example, with longIndexStart 5, entry 7 sits at 6*8 + 2*4 = 56, after entries at 32 and 44.
    if((rowPosition>=0x7fffffff)&&(rowIndex<longIndexStart)){
      longIndexStart = rowIndex;
    }
    if(rowIndex>=longIndexStart){
      rowOffset += ((rowIndex-longIndexStart)*4);
      entrySize = 12;
    }
    // Layout: position in entrySize-4 bytes, then a 3-byte length, then the status byte.
    ByteUtil.writeLong(rowPosition, indexEntry, 0, entrySize-4);
    ByteUtil.writeInt(recordLength, indexEntry, entrySize-4, 3);
    ByteUtil.writeInt(val, indexEntry, entrySize-1, 1);
    indexFile.write(rowOffset, indexEntry, 0, entrySize);
  }
  
  /**
   * Restarts indexing at the first data byte with a new empty index, releasing the old one.
   */
  private void reset() throws SQLException{
    dataEnd = tableInfo.dataStart;
    parsedRecords = 0;
    longIndexStart = 0x7fffffff;
    if(indexFile!=null){
      indexFile.release();
    }
    indexFile = new BlockBuffer(dataFile, bufferSize);
  }
  
  /**
   * Indexes the whole file. Logical length is dataStart plus one rowWidth per row, deleted rows
   * included; with dataStart 100, rowWidth 40 and 3 rows it is 220.
   */
  public long getLength() throws SQLException{
    scanRecords(Integer.MAX_VALUE);
    return tableInfo.dataStart+((long)parsedRecords*tableInfo.rowWidth);
  }
  
  protected void doClose() throws SQLException{
    // The index is released even when closing the delegate fails, then that failure is rethrown;
    // clearing indexFile makes a second close do nothing.
    if(indexFile!=null){
      SQLException closeError = null;
      try{
        super.doClose();
      }
      catch(SQLException e){
        closeError = e;
      }
      indexFile.release();
      indexFile = null;
      if(closeError!=null){
        throw closeError;
      }
    }
  }
  
  protected void setLength(long newLength) throws SQLException{
    // Only truncation to an empty table is acted on: the file is cut to dataStart and the index is
    // rebuilt. Any other length is ignored.
    if(newLength==tableInfo.dataStart){
      super.setLength(newLength);
      reset();
    }
  }
  
  public void seek(long pos) throws SQLException{
    // Maps the position to a record; with dataStart 100 and rowWidth 40, position 180 gives record
    // 3. The lookup result is ignored and only scans ahead.
    recordNumber = (int)((pos-tableInfo.dataStart)/tableInfo.rowWidth+1);
    loadIndexEntry(recordNumber);
  }
  
  private boolean loadIndexEntry(int recordIndex) throws SQLException{
    int lengthBytes=8;
    long offset;
    int readLength;
    if(recordIndex<1){
      throw SQLState.SQLException("Record number is less than 1.",786693); 
    }
    // Scans just far enough to reach the wanted record.
    if(recordIndex>parsedRecords){
      scanRecords(recordIndex);
    }
    if(recordIndex>=(parsedRecords+1)){
      // Past the last row: the entry points at the end of the file with length 0, which write uses
      // as the append case.
      rowPosition = length();
      rowLength = 0;
      rowStatus = 0;
      return false;
    }
    offset = (long)(recordIndex-1)*lengthBytes;
    if(recordIndex>=longIndexStart){
      offset += (recordIndex-longIndexStart)*4;
      lengthBytes = 12;
    }
    readLength = indexFile.read(offset, indexEntry, 0, lengthBytes);
    if(readLength!=lengthBytes){
      throw SQLState.SQLException("Please delete corrupt Variable Length Index File.",786692); 
    }
    rowPosition = ByteUtil.readLong(indexEntry, 0, lengthBytes-4);
    rowLength = ByteUtil.readInt(indexEntry, lengthBytes-4, 3);
    rowStatus = ByteUtil.readInt(indexEntry, lengthBytes-1, 1);
    return true;
  }
  
  /**
   * Fills whole records only; any remainder of size below rowWidth is ignored. The result is the
   * number of bytes filled, shorter when the rows run out.
   */
  public int read(byte[] bytes, int offset, int size) throws SQLException{
    int recordCount = size/tableInfo.rowWidth;
    for(int i = 0;i<recordCount;i++){
      if(loadIndexEntry(recordNumber)){
        System.arraycopy(template, 0, bytes, offset+(i*tableInfo.rowWidth), tableInfo.rowWidth);
        // Deleted rows yield the template unchanged but still use their slot.
        if(rowStatus==DELETED_MARK){
          ++recordNumber;          
          continue;
        }
        delegate.seek(rowPosition);
        int readLength = delegate.read(rowBuffer.ensureBuffer(rowLength), 0, rowLength);
        fieldRanges.clear();
        // The raw row is re-split with the column rules, and it must use exactly rowLength bytes,
        // or the index and the file disagree.
        if(splitFields(fieldRanges, tableInfo, rowBuffer.ensureBuffer(rowLength), 0, rowLength)){
          unpackRow(bytes, offset+(i*tableInfo.rowWidth));
          ++recordNumber;
          continue;
        }
        throw SQLState.SQLException((new StringBuffer()).append("Inner error when read data from ").append(rowPosition).append(" to ").append(rowPosition+rowLength).toString(),393216);
      }
      return i*tableInfo.rowWidth;
    }
    return recordCount*tableInfo.rowWidth;
  }
  
  /**
   * Rebuilds field ranges inside an already read raw row, using the same length rules as
   * readRecord. It returns false when a terminator is missing or the fields do not add up to
   * rowWidth bytes.
   */
  private static boolean splitFields(RangeList fieldRanges, ReaderOptions tableInfo, byte[] rowBuffer, int beginInRow, int rowWidth) throws SQLException{
    int offset = beginInRow;
    int fieldLength;
    for(int i = 0;i<tableInfo.columns.length;i++){
      ColumnValue col = tableInfo.columns[i];
      if(!col.longType){
        fieldLength = col.getWidth();
        fieldRanges.setRange(beginInRow, beginInRow+fieldLength-1);
      }
      else{
        int endIn;
        if(col.valueBytes==ColumnValue.emptyBytes){
          endIn = beginInRow+(rowBuffer[beginInRow]&255)+1;
          beginInRow++;
          fieldLength = endIn-beginInRow;
        }
        else{
          endIn = ArrayUtils.indexOfBytes(rowBuffer, beginInRow, rowWidth, col.valueBytes);
          if(endIn<0){
            return false;
          }
          fieldLength = (endIn-beginInRow)+col.valueBytes.length;
          int fillChar = col.getSqlType()==-4?0:32;
          while((endIn>1)&&(rowBuffer[endIn-1]==fillChar)&&(--endIn>beginInRow)){
            ;
          }
        }
        fieldRanges.setRange(beginInRow, endIn-1);
      }
      beginInRow += fieldLength;
    }
    return (beginInRow-offset)==rowWidth;
  }
  
  private void unpackRow(byte[] buffer, int offset) throws SQLException{
    for(int i = 0;i<tableInfo.columns.length;i++){
      int[] range = fieldRanges.getRange(i);
      // An empty range leaves that slot as the template set it.
      if(range[0]<=range[1]){
        packField(buffer, offset, tableInfo.columns[i], rowBuffer.ensureBuffer(0), range[0], (range[1]-range[0])+1);
      }
    }
  }
  
  private void packField(byte[] buf, int offset, ColumnValue model, byte[] data, int dataOffset, int len) throws SQLException{
    // byteLength is the column's offset inside the fixed row.
    offset += model.byteLength;
    if (model.longType) {
      // Long slots: the first byte is 0 for empty, or the length for fewer than 20 bytes with the
      // data inline. Otherwise it is 20, followed by a 4-byte large-object id from lobHandler.
      if (len == 0) {
        buf[offset] = (byte) 0;
      } else if (len < 20) {
        buf[offset] = (byte) len;
        ArrayUtils.copy(data, dataOffset, buf, offset + 1, len);
      } else {
        int lobID = this.lobHandler.writeAt(model.getSqlType(), data, dataOffset, len, false, 10000);
        buf[offset] = (byte) 20;
        ByteUtil.writeInt(lobID, buf, offset + 1, 4);
      }
    } else {
      ColumnValue.copyPadded(buf, offset, model.getWidth(), model, data, dataOffset, len);
    }
  }
  
  private void unpackField(byte[] fieldData, int offset, int fieldLen, ColumnValue model) throws SQLException{
    if(model.longType){
      byte[] longData;
      // A first byte from 1 to 19 means inline data; otherwise the next 4 bytes are a large-object
      // id.
      if((fieldData[offset]<20)&&(fieldData[offset]>0)){
        longData = ArrayUtils.slice(fieldData, offset+1, fieldData[offset]);
      }
      else{
        int lobID = ByteUtil.readInt(fieldData, offset+1, 4);
        longData = lobHandler.read(lobID);
      }
      // Rebuilt in the file's form: a length byte plus data, limited to 255 bytes, or the data
      // followed by the terminator.
      if(model.valueBytes==ColumnValue.emptyBytes){
        if(longData==null){
          rowBuffer.write(ColumnValue.emptyBytes);
        }
        else{
          if(longData.length>=256){
            throw SQLState.SQLException("Pascal style strings are limited to 255 bytes",139264); 
          }
          rowBuffer.writeByte((byte)longData.length);
          rowBuffer.write(longData);
        }
      }
      else{
        if(longData!=null){
          rowBuffer.write(longData);
        }
        rowBuffer.write(model.valueBytes);
      }
    }
    else{
      rowBuffer.write(fieldData, offset, fieldLen);
    }
  }
  
  public void write(byte[] bytes, int offset, int size)throws SQLException{
    int rowCount = size/tableInfo.rowWidth;
    for(int i = 0;i<rowCount;i++){
      boolean writeInPlace = false;
      boolean appendRow = false;
      // Passing the template itself deletes the current row: only its index entry is rewritten,
      // with the deleted mark.
      if(bytes==template){
        writeInPlace = true;
        rowStatus = DELETED_MARK;
      }
      else{
        int rowOffset = offset+(i*tableInfo.rowWidth);
        rowBuffer.reset();
        int fillType = -1;
        int padOffset = -1;
        for(int j = 0;j<tableInfo.columns.length;j++){
          ColumnValue fieldModel = tableInfo.columns[j];
          unpackField(bytes, rowOffset+fieldModel.byteLength, fieldModel.getWidth(), fieldModel);
          // padOffset is where the first terminated long column's terminator starts in the new
          // row, the one place padding can go.
          if(fieldModel.longType&&padOffset<0){
            fillType = fieldModel.getSqlType();
            if(fieldModel.valueBytes!=ColumnValue.emptyBytes){
              padOffset = rowBuffer.size()-fieldModel.valueBytes.length;
            }
          }
        }
        if(loadIndexEntry(recordNumber)){
          writeInPlace = true;
          appendRow = false;
          // rowStatus is the old length minus the new length; for example, old 30 and new 26 give
          // 4 bytes to pad.
          rowStatus = rowLength-rowBuffer.size();
          if((rowStatus<0)||((rowStatus>0)&&(padOffset<0))){
            // The row no longer fits its old slot
            if((recordNumber==parsedRecords)&&(dataEnd==length())){
              dataEnd += (-rowStatus);
              rowLength = rowBuffer.size();
              if(rowStatus>0){
                super.setLength(dataEnd);
              }
              rowStatus = 0;
            }
            else{
              // The old entry is marked deleted here and the row is appended below.
              rowStatus = DELETED_MARK;
              appendRow = true;
            }
          }
          else if(rowStatus>0){
            int padChar = fillType==-4?0:32;
            // Pads the row back to its old length at padOffset; the index keeps the pad count,
            // capped at 254.
            rowBuffer.fill(padOffset, (byte)padChar, rowStatus);
            if(rowStatus>(DELETED_MARK-1)){
              rowStatus = DELETED_MARK-1;
            }
          }
        }
        else{
          appendRow = true;
        }
      }
      if(writeInPlace){
        delegate.seek(rowPosition);
        if(rowStatus!=DELETED_MARK){
          delegate.write(rowBuffer.ensureBuffer(rowLength), 0, rowLength);
        }
        writeIndexEntry(recordNumber, rowPosition, rowLength, rowStatus);
      }
      if(appendRow){
        // Rows not yet indexed are indexed before the append. Scanning reuses rowBuffer, so the
        // row is kept aside.
        byte[] row = rowBuffer.toByteArray();
        // Every row must be indexed first so the new entry is numbered parsedRecords+1 and starts
        // at the end of the file.
        scanRecords(Integer.MAX_VALUE);
        rowBuffer.reset();
        rowBuffer.write(row);
        rowPosition = length();
        rowLength = rowBuffer.size();
        rowStatus = 0;
        delegate.seek(rowPosition);
        delegate.write(rowBuffer.ensureBuffer(rowLength), 0, rowLength);
        writeIndexEntry(parsedRecords+1, rowPosition, rowLength, rowStatus);
      }
      recordNumber++;
    }
  }
  
  static{
    DELETED_MARK = 255;
  }
}

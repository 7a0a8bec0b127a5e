package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.TableCache;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.expression.Expressions;
import com.valsalia.engine.IndexBuilder;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.IndexDefaults;
import com.valsalia.global.IntBitSet;
import com.valsalia.global.IntCollector;
import com.valsalia.global.IntIntMap;
import com.valsalia.global.IntList;
import com.valsalia.global.LruCache;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BitRowIdSet;
import com.valsalia.sql.ColumnReader;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.ExpressionBinder;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.IndexKey;
import com.valsalia.sql.IntRowIdSet;
import com.valsalia.sql.KeyCondition;
import com.valsalia.sql.LockingTransaction;
import com.valsalia.sql.MemoryIndex;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.RecordImage;
import com.valsalia.sql.RowChange;
import com.valsalia.sql.CursorOwner;
import com.valsalia.sql.RowIdSet;
import com.valsalia.sql.SelectContext;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.TransactionEntry;
import com.valsalia.sql.TransactionalCursor;
import com.valsalia.sql.common.ColumnContext;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.util.ByteMover;
import com.valsalia.util.IntArrayList;
import com.valsalia.util.StringSplitter;

import java.io.File;
import java.sql.SQLException;

/**
 * Cobol文件接口的实现
 */
class CobolSharedTable extends AbstractTable
{
  private static transient TableCache sharedCache = new TableCache(new CobolRecordFactory());
  private RandomFile dataFile = null;
  protected CobolTableMeta layout = null;
  private RecordBuffer recordWriter = null;
  private byte[] oldRecord;
  private byte[] recordBuffer;
  private int[] fillIndexes = null; // 需要动态更新的字段
  private boolean[] fillDone = null; // 需要动态更新的字段是否得到更新
  private volatile NameIndexMap fieldNames = null; // 字段名 --> 字段索引
  private IntIntMap fieldSlots = null; // 跳过FILLER字段 --> 字段索引
  private ObjectList extraFields = null;
  private final static int FORMAT_0 = 0;
  private final static int FORMAT_1 = 1;
  private final static int FORMAT_2 = 2;
  private final static int FORMAT_3 = 3;
  private final static int FORMAT_4 = 4;
  private final static int FORMAT_5 = 5;
  private final static int FORMAT_6 = 6;
  private final static int FORMAT_7 = 7;
  private final static int FORMAT_8 = 8;
  private final static int FORMAT_9 = 9;
  private final static int FORMAT_10 = 10;
  private final static int FORMAT_11 = 11;
  private final static int FORMAT_12 = 12;
  private final static int FORMAT_13 = 13;
  private final static int FORMAT_14 = 14;
  private final static int FORMAT_15 = 15;
  private final static int FORMAT_16 = 16;
  private final static int FORMAT_17 = 17; // Acucobol
  private int format = FORMAT_0;
  private int headerSize = 0;
  private int prefixSize = 0;
  private int suffixSize = 0; // format 7 uses this also
  private byte[] descriptorBuf = new byte[4];
  private IntList blockIndex;
  private int cursorRecord = -1;
  private long cursorOffset = -1L;
  private byte[] blockDescBuf = new byte[4];
  private IntArrayList blockTable;
  private int blockFirstRecord = -1;
  private int blockOffset = -1; // 文件Header部分的长度将会记入blockOffset
  private int blockNumber = -1;
  private int blockRecordIdx = -1;
  private byte[] lineBuf;
  private byte[] padLine;
  private FileHeader fileHeader;
  private byte[] recordHeaderBuf;
  private byte[] recordTrailerBuf;
  private AcuCobolHeader extendedHeader;
  private byte[] descriptorBuf2;
  private static final int MAX_RECORD_COUNT = 1073741823;
  private int accessLimit = 0; //maxRecord等参数将会读取该值
  private int fieldCount;
  // 1: 未加载, 2: 加载中, 3: 已加载, 4: 关闭中
  private int loadState = 1;

  @Override
  protected TableCache getTableCache()
  {
    return sharedCache;
  }

  protected static TableCache getSharedCache()
  {
    return sharedCache;
  }

  protected static final void clearSharedCache()
  {
    sharedCache.clear();
  }

  /**
   * The key of a table file in the shared cache and in the connection's definitions: its
   * canonical path. The open type doesn't change it, so one shared state serves each file.
   */
  protected static final String getCacheKey(StorageFile file, int type)
  {
    return file.getCanonicalKey();
  }

  protected static final CobolSharedTable openTable(int charset,
                                               StorageFile file,
                                               CobolConnection connection,
                                               int retryMax,
                                               ConnectionInfo options) throws SQLException
  {
    String key = getCacheKey(file, charset);
    Object tmp = sharedCache.open(key,
                                  charset,
                                  new Object[] {file, connection},
                                  retryMax,
                                  options);
    if (tmp instanceof CobolSharedTable) {
      return (CobolSharedTable) tmp;
    }
    if (tmp != null) {
      throw SQLState.SQLException(
          "Timeout Interrupted Exception: beyond " +
          options.timeout + " msecs to open a table of " +
          file.getName() + ".",
          721152);
    }
    throw SQLState.SQLException(
        "Need Cobol source code, Copybook, FD file, SEL file, " +
        "or CREATE TABLE sql to define the table structure of " +
        file,
        212992);
  }

  @Override
  public void close() throws SQLException
  {
    try {
      super.close();
      closeFile();
    }
    finally {
      tableFile = null;
      fieldNames = null;
      indexNames = null;
    }
  }

  private synchronized void closeFile() throws SQLException
  {
    try {
      loadState = 4;
      if (dataFile != null) {
        try {
          dataFile.close();
        }
        finally {
          dataFile = null;
        }
      }
      releaseIndexes();
    }
    finally {
      loadState = 1;
    }
  }

  private void fillRecordFields(int recNo, byte[] buf, int offset, int length, String charset) throws SQLException
  {
    if (fillIndexes != null) {
      synchronized (recordWriter) {
        recordWriter.load(recNo, buf, offset, length);
        for (int i = 0; i < fillIndexes.length; i++) {
          int index = fillIndexes[i];
          if (fillDone[index]) {
            fillDone[index] = false;
          }
          else {
            CobolField field = layout.fields[index];
            if (field.getValue() != null && field.getValue() == field.data) {
              writeFieldValue(buf, offset, length, field,
                              Expressions.evaluate(field.getValue(), 32, charset), charset);
            }
            else {
              int start = fieldOffset(buf, offset, length, field, 0, charset);
              int size = fieldLength(buf, offset, length, field, 0, charset);
              System.arraycopy(field.data, 0, buf, start, size);
            }
          }
        }
      }
    }
  }

  @Override
  protected int findColumnOrdinal(SelectContext context, String name) throws SQLException
  {
    int index = findFieldIndex(name);
    if (index >= 0) {
      return fieldSlots.get(index);
    }
    return index;
  }

  @Override
  protected ColumnReader getColumnReader(SelectContext context, int column, String charset) throws SQLException
  {
    return createColumnReader(context, column, context, fieldSlots.keyOf(column), charset);
  }

  @Override
  protected int findFieldIndex(String name)
  {
    int index = fieldNames.get(name);
    if (index < 0) {
      try {
        int bracket = name.indexOf('(');
        if (bracket > 0) {
          String baseName = name.substring(0, bracket);
          index = fieldNames.get(baseName);
          if (index >= 0) {
            ObjectList parts = StringSplitter.split(name.substring(bracket + 1, name.length() - 1), ',');
            int[] subscripts = new int[parts.size()];
            for (int i = 0; i < parts.size(); i++) {
              subscripts[i] = ValueConverter.toInt(parts.get(i), null);
            }
            CobolField field = getField(index);
            if (field.subscripts != null) {
              IntList merged = new IntList();
              merged.addAll(field.subscripts);
              for (int i = 0; i < subscripts.length; i++) {
                int free = merged.indexOf(-1);
                if (free < 0) {
                  merged.insert(merged.size(), subscripts, i, subscripts.length - i);
                  break;
                }
                merged.set(free, subscripts[i]);
              }
              subscripts = merged.toArray();
            }
            CobolField element = new CobolField(field, name, subscripts);
            int length = layout.fields.length;
            if (layout.renames != null) {
              length += layout.renames.length;
            }
            if (layout.groups != null) {
              length += layout.groups.length;
            }
            index = length + extraFields.size();
            fieldNames.put(element.name, index);
            fieldSlots.put(index, index);
            extraFields.add(element);
          }
        }
      }
      catch (Exception e) {
        index = -1;
      }
    }
    return index;
  }

  @Override
  protected Object readColumnValue(byte[] buf, int offset, int length, ColumnMeta column, int depth,
                                   String charset) throws SQLException
  {
    String currentCharset = this.charsetName;
    checkOpen();
    CobolField field = column instanceof CobolField
        ? (CobolField) column
        : ((CobolIndexCursor) column).indexDef;
    int dataLength;
    switch (format) {
      case FORMAT_14:
        if (layout.keyLength != layout.columnCount) {
          dataLength = decodeLength(buf, offset, prefixSize);
          break;
        }
      default:
        dataLength = length - headerSize;
        break;
    }
    return readFieldValueTree(buf, offset + prefixSize, dataLength, field, 0, currentCharset);
  }

  private Object readFieldValue(byte[] buf, int offset, int length, CobolField field, int depth,
                                String charset) throws SQLException
  {
    int start = fieldOffset(buf, offset, length, field, depth, charset);
    int size = fieldLength(buf, offset, length, field, depth, charset);
    switch (format) {
      case FORMAT_1:
      case FORMAT_2:
      case FORMAT_3:
      case FORMAT_4:
      case FORMAT_5:
      case FORMAT_6:
      case FORMAT_7:
      case FORMAT_8:
      case FORMAT_9:
      case FORMAT_10:
        // 最后一条记录可能不完整
        if (start + size > offset + length) {
          size = offset + length - start;
          if (size <= 0) {
            return null;
          }
        }
        break;
      default:
        break;
    }
    return CobolField.decodeValue(buf, offset + start, size, field, charset);
  }

  private Object readFieldValueTree(byte[] buf, int offset, int length, CobolField field, int depth,
                                    String charset) throws SQLException
  {
    switch (field.offset) {
      case 1:
      case 5:
      case 9:
      case 13:
        break;
      case 2:
      case 6:
      case 10:
      case 14:
      {
        if (field.subscripts != null
            && (depth + 1 != field.subscripts.length || field.subscripts[depth] != -1)) {
          if (depth < field.subscripts.length) {
            int occurrence = field.subscripts[depth];
            if (occurrence < 0) {
              if (depth + 1 < field.subscripts.length) {
                int child = field.subscripts[depth + 1];
                if (child >= 0 && child < field.children.length) {
                  Object[] values = new Object[field.occursTimes];
                  for (int i = 0; i < field.occursTimes; i++) {
                    values[i] = readFieldValueTree(buf,
                        offset + i * field.getByteLength() / field.occursTimes,
                        length, field.children[child], depth + 2, charset);
                    if (field.children[child].children == null && values[i] instanceof byte[]) {
                      values[i] = ValueConverter.asString(values[i], charset);
                    }
                  }
                  return values;
                }
              }
            }
            else if (occurrence < field.occursTimes) {
              if (depth + 1 >= field.subscripts.length) {
                Object[] values = new Object[field.children.length];
                for (int i = 0; i < field.children.length; i++) {
                  values[i] = readFieldValueTree(buf,
                      offset + occurrence * field.getByteLength() / field.occursTimes,
                      length, field.children[i], depth + 1, charset);
                  if (field.children[i].children == null && values[i] instanceof byte[]) {
                    values[i] = ValueConverter.asString(values[i], charset);
                  }
                }
                return values;
              }
              int child = field.subscripts[depth + 1];
              if (child >= 0 && child < field.children.length) {
                Object value = readFieldValueTree(buf,
                    offset + occurrence * field.getByteLength() / field.occursTimes,
                    length, field.children[child], depth + 2, charset);
                if (field.children[child].children == null && value instanceof byte[]) {
                  value = ValueConverter.asString(value, charset);
                }
                return value;
              }
            }
          }
          return null;
        }
        Object[][] table = new Object[field.occursTimes][field.children.length];
        for (int i = 0; i < field.occursTimes; i++) {
          for (int j = 0; j < field.children.length; j++) {
            table[i][j] = readFieldValueTree(buf,
                offset + i * field.getByteLength() / field.occursTimes,
                length, field.children[j], depth, charset);
            if (field.children[j].children == null && table[i][j] instanceof byte[]) {
              table[i][j] = ValueConverter.asString(table[i][j], charset);
            }
          }
        }
        return table;
      }
      case 3:
      case 7:
      case 11:
      case 15:
      {
        // OCCURS DEPENDING ON: 实际个数由引用字段决定
        int count = ValueConverter.toInt(readFieldValueTree(buf, offset, length,
            layout.conditions[field.extent], depth, charset), charset);
        if (field.subscripts != null
            && (depth + 1 != field.subscripts.length || field.subscripts[depth] != -1)) {
          if (depth < field.subscripts.length) {
            int occurrence = field.subscripts[depth];
            if (occurrence < 0) {
              if (depth + 1 < field.subscripts.length) {
                int child = field.subscripts[depth + 1];
                if (child >= 0 && child < field.children.length) {
                  Object[] values = new Object[count];
                  for (int i = 0; i < count; i++) {
                    values[i] = readFieldValueTree(buf,
                        offset + i * field.getByteLength() / field.occursTimes,
                        length, field.children[child], depth + 2, charset);
                    if (field.children[child].children == null && values[i] instanceof byte[]) {
                      values[i] = ValueConverter.asString(values[i], charset);
                    }
                  }
                  return values;
                }
              }
            }
            else if (occurrence < count) {
              if (depth + 1 >= field.subscripts.length) {
                Object[] values = new Object[field.children.length];
                for (int i = 0; i < field.children.length; i++) {
                  values[i] = readFieldValueTree(buf,
                      offset + occurrence * field.getByteLength() / field.occursTimes,
                      length, field.children[i], depth + 1, charset);
                  if (field.children[i].children == null && values[i] instanceof byte[]) {
                    values[i] = ValueConverter.asString(values[i], charset);
                  }
                }
                return values;
              }
              int child = field.subscripts[depth + 1];
              if (child >= 0 && child < field.children.length) {
                Object value = readFieldValueTree(buf,
                    offset + occurrence * field.getByteLength() / field.occursTimes,
                    length, field.children[child], depth + 2, charset);
                if (field.children[child].children == null && value instanceof byte[]) {
                  value = ValueConverter.asString(value, charset);
                }
                return value;
              }
            }
          }
          return null;
        }
        Object[][] table = new Object[count][field.children.length];
        for (int i = 0; i < count; i++) {
          for (int j = 0; j < field.children.length; j++) {
            table[i][j] = readFieldValueTree(buf,
                offset + i * field.getByteLength() / field.occursTimes,
                length, field.children[j], depth, charset);
            if (field.children[j].children == null && table[i][j] instanceof byte[]) {
              table[i][j] = ValueConverter.asString(table[i][j], charset);
            }
          }
        }
        return table;
      }
      case 16:
        if (field.children == null) {
          if (field.picture != null && field.getSqlType() != 2000) {
            return readFieldValue(buf, offset, length, field, depth, charset);
          }
          return readFieldValueTree(buf, offset, length, field.parent, depth, charset);
        }
        break;
      default:
        return readFieldValue(buf, offset, length, field, depth, charset);
    }
    if (field.subscripts != null && depth < field.subscripts.length && field.subscripts[depth] >= 0) {
      int index = field.subscripts[depth];
      if (index < field.children.length) {
        return readFieldValueTree(buf, offset, length, field.children[index], depth + 1, charset);
      }
      return null;
    }
    if (field.getSqlType() == 12) {
      return ValueConverter.asString(readFieldValue(buf, offset, length, field, depth, charset), charset);
    }
    if (field.children == null) {
      return readFieldValue(buf, offset, length, field, depth, charset);
    }
    Object[] values = new Object[field.children.length];
    for (int i = 0; i < field.children.length; i++) {
      values[i] = readFieldValueTree(buf, offset, length, field.children[i], depth + 1, charset);
      if (field.children[i].children == null && values[i] instanceof byte[]) {
        values[i] = ValueConverter.asString(values[i], charset);
      }
    }
    return values;
  }

  private long seekRecordOffset(long base, int recordNo, boolean tolerant) throws SQLException
  {
    synchronized (blockIndex) {
      if (cursorRecord >= 1) {
        if (cursorRecord == recordNo) {
          return cursorOffset;
        }
        if (cursorRecord + 1 == recordNo && blockIndex.size() >= cursorRecord) {
          switch (format) {
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
              return cursorOffset + blockIndex.get(cursorRecord - 1) + headerSize
                  + padding(blockIndex.get(cursorRecord - 1) + headerSize);
            default:
              return cursorOffset + blockIndex.get(cursorRecord - 1) + headerSize;
          }
        }
      }
      else {
        cursorRecord = 1;
        cursorOffset = 0L;
      }
      for (int i = cursorRecord; i < recordNo; i++) {
        int size;
        if (i <= blockIndex.size()) {
          size = blockIndex.get(i - 1);
        }
        else {
          switch (format) {
            case FORMAT_1:
            case FORMAT_3:
              size = readDescriptorWord(dataFile, base + cursorOffset, descriptorBuf) - headerSize;
              break;
            case FORMAT_7:
              size = readIntAt(dataFile, base + cursorOffset, descriptorBuf);
              break;
            case FORMAT_8:
              size = dataFile.read(base + cursorOffset, lineBuf);
              if (size > 0) {
                size = ByteArrays.indexOf(lineBuf, 0, size, (byte) '\n');
              }
              break;
            case FORMAT_9:
              size = dataFile.read(base + cursorOffset, lineBuf);
              if (size > 0) {
                size = ByteArrays.indexOf(lineBuf, 0, size, (byte) '\r');
              }
              break;
            case FORMAT_10:
              size = dataFile.read(base + cursorOffset, lineBuf);
              if (size > 0) {
                size = ByteArrays.indexOf(lineBuf, 0, size, (byte) '\n') - 1;
              }
              break;
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
              size = readRecordLength(dataFile, base + cursorOffset, recordHeaderBuf);
              break;
            case FORMAT_17:
              size = readRecordHeader(dataFile, base + cursorOffset, descriptorBuf2);
              break;
            default:
              size = readDescriptorWord(dataFile, base + cursorOffset, descriptorBuf);
              break;
          }
          check:
          {
            if (size < layout.keyLength || size > layout.columnCount) {
              if (size < 0) {
                if (tolerant) {
                  return blockIndex.size();
                }
                throw SQLState.SQLException("Failed to find record " + recordNo, 139264);
              }
              switch (format) {
                case FORMAT_8:
                case FORMAT_9:
                case FORMAT_10:
                  // 行顺序文件允许短行
                  if (size < layout.keyLength) {
                    break check;
                  }
                  break;
                default:
                  break;
              }
              throw SQLState.SQLException("Found invalid record descriptor word "
                  + ByteArrays.toHex(descriptorBuf), 139264);
            }
          }
          blockIndex.add(size);
        }
        cursorRecord++;
        switch (format) {
          case FORMAT_13:
          case FORMAT_15:
          case FORMAT_16:
            cursorOffset += (long) (headerSize + size + padding(size + headerSize));
            break;
          default:
            cursorOffset += (long) (headerSize + size);
            break;
        }
      }
      if (cursorRecord < 1 || cursorRecord > recordNo) {
        cursorRecord = 1;
        cursorOffset = 0L;
      }
      for (int i = cursorRecord; i < recordNo; i++) {
        cursorRecord++;
        switch (format) {
          case FORMAT_13:
          case FORMAT_15:
          case FORMAT_16:
            cursorOffset += (long) (headerSize + blockIndex.get(i - 1)
                + padding(blockIndex.get(i - 1) + headerSize));
            break;
          default:
            cursorOffset += (long) (headerSize + blockIndex.get(i - 1));
            break;
        }
      }
      return cursorOffset;
    }
  }

  private long findRecordOffset(int recordNo, boolean tolerant) throws SQLException
  {
    synchronized (blockTable) {
      if (blockFirstRecord >= 0 && blockNumber < blockTable.size()) {
        if (this.blockIndex == null) {
          int count = blockTable.get(blockNumber)[0] / getRecordLength();
          if (blockFirstRecord <= recordNo && recordNo < blockFirstRecord + count) {
            return blockOffset + (recordNo - blockFirstRecord) * getRecordLength() + headerSize;
          }
        }
        else {
          if (blockFirstRecord + blockRecordIdx < recordNo
              && recordNo < blockFirstRecord + blockTable.get(blockNumber).length - 1) {
            int[] sizes = blockTable.get(blockNumber);
            while (blockFirstRecord + blockRecordIdx < recordNo) {
              cursorOffset += (long) sizes[blockRecordIdx];
              blockRecordIdx++;
            }
          }
          else if (blockFirstRecord + blockRecordIdx > recordNo && blockFirstRecord <= recordNo) {
            int[] sizes = blockTable.get(blockNumber);
            while (blockFirstRecord + blockRecordIdx > recordNo) {
              blockRecordIdx--;
              cursorOffset -= (long) sizes[blockRecordIdx];
            }
          }
          if (blockFirstRecord + blockRecordIdx == recordNo) {
            return blockOffset + cursorOffset + headerSize;
          }
        }
      }

      // then, search from the first block
      if (blockFirstRecord <= 0 || blockFirstRecord > recordNo) {
        blockNumber = 0;
        blockFirstRecord = 1;
        blockOffset = layout.offset;
      }
      blockRecordIdx = 0;
      cursorOffset = 0L;
      boolean notFound = true;
      if (this.blockIndex == null) {
        while (blockNumber < blockTable.size()) {
          int[] sizes = blockTable.get(blockNumber);
          int count = sizes[0] / getRecordLength();
          if (blockFirstRecord <= recordNo && recordNo < blockFirstRecord + count) {
            notFound = false;
            break;
          }
          blockFirstRecord += count;
          blockOffset += sizes[0] + 4;
          blockNumber++;
        }
      }
      else {
        while (blockNumber < blockTable.size()) {
          int[] sizes = blockTable.get(blockNumber);
          int count = sizes.length - 1;
          if (blockFirstRecord <= recordNo && recordNo <= blockFirstRecord + count) {
            notFound = false;
            break;
          }
          blockFirstRecord += count;
          blockOffset += sizes[sizes.length - 1] + 4;
          blockNumber++;
        }
      }
      if (notFound) {
        // 开始读取块描述字
        while (true) {
          int blockSize = readDescriptorWord(dataFile, blockOffset, blockDescBuf) - 4;
          if (blockSize < 0) {
            if (tolerant) {
              return blockFirstRecord - 1;
            }
            if (blockFirstRecord > recordNo) {
              break;
            }
            throw SQLState.SQLException("Failed to find record " + recordNo, 139264);
          }
          if (this.blockIndex == null) {
            blockTable.add(new int[] {blockSize});
            if (blockFirstRecord + blockTable.size() - 1 > recordNo) {
              break;
            }
            blockFirstRecord += blockSize / getRecordLength();
            blockOffset += blockSize + 4;
            blockNumber++;
          }
          else {
            IntList sizes = this.blockIndex;
            sizes.clear();
            int size;
            for (int pos = 0; pos < blockSize; pos += size + headerSize) {
              size = readDescriptorWord(dataFile, blockOffset + 4 + pos, descriptorBuf) - headerSize;
              if (size < 0) {
                throw SQLState.SQLException("Found invalid block descriptor word "
                    + ByteArrays.toHex(blockDescBuf), 139264);
              }
              sizes.add(size);
            }
            // 最后一项保存整个块的长度
            sizes.add(blockSize);
            blockTable.add(sizes.toArray());
            if (blockFirstRecord + sizes.size() - 1 > recordNo) {
              break;
            }
            blockFirstRecord += sizes.size() - 1;
            blockOffset += blockSize + 4;
            blockNumber++;
          }
        }
      }
      return findRecordOffset(recordNo, tolerant);
    }
  }

  /**
   * 根据文件头或记录内容判断数据文件的记录格式
   */
  private void detectFileFormat() throws SQLException
  {
    try {
      if (layout.connection != null) {
        if (dataFile.length() >= 512L) {
          extendedHeader = new AcuCobolHeader();
          if (extendedHeader.readHeader(dataFile)) {
            if (extendedHeader.maxRecordSize != layout.columnCount) {
              throw SQLState.SQLException(dataFile + " has a different maximum record length", 147456);
            }
            if (extendedHeader.minRecordSize != layout.keyLength) {
              throw SQLState.SQLException(dataFile + " has a different minimum  record length", 147456);
            }
            format = FORMAT_17;
            layout.offset = 512;
            return;
          }
        }
        switch (layout.connection.level) {
          case 1:
            if (dataFile.length() >= 128L) {
              fileHeader = new FileHeader();
              if (fileHeader.readHeader(dataFile)) {
                if (fileHeader.recordLength != layout.columnCount) {
                  throw SQLState.SQLException(dataFile + " has a different maximum record length", 147456);
                }
                if (fileHeader.recordCount != layout.keyLength) {
                  throw SQLState.SQLException(dataFile + " has a different minimum  record length", 147456);
                }
                if (fileHeader.fileOrganization != 1) {
                  throw SQLState.SQLException(dataFile + " has a different organization", 147456);
                }
                format = fileHeader.dataSize == 1476408219 ? FORMAT_16 : FORMAT_15;
                layout.offset = 128;
                return;
              }
            }
            return;
          case 2:
            if (dataFile.length() >= 128L) {
              fileHeader = new FileHeader();
              if (fileHeader.readHeader(dataFile)) {
                if (fileHeader.recordLength != layout.columnCount) {
                  throw SQLState.SQLException(dataFile + " has a different maximum record length", 147456);
                }
                if (fileHeader.recordCount != layout.keyLength) {
                  throw SQLState.SQLException(dataFile + " has a different minimum  record length", 147456);
                }
                if (fileHeader.fileOrganization != 2) {
                  throw SQLState.SQLException(dataFile + " has a different organization", 147456);
                }
                format = FORMAT_13;
                layout.offset = 128;
                return;
              }
            }
            format = FORMAT_11;
            return;
          case 3:
            if (dataFile.length() >= 128L) {
              fileHeader = new FileHeader();
              if (fileHeader.readHeader(dataFile)) {
                if (fileHeader.recordLength != layout.columnCount) {
                  throw SQLState.SQLException(dataFile + " has a different maximum record length", 147456);
                }
                if (fileHeader.recordCount != layout.keyLength) {
                  throw SQLState.SQLException(dataFile + " has a different minimum  record length", 147456);
                }
                if (fileHeader.fileOrganization != 3) {
                  throw SQLState.SQLException(dataFile + " has a different organization", 147456);
                }
                format = FORMAT_14;
                layout.offset = 128;
                return;
              }
            }
            format = FORMAT_12;
            return;
          case 4:
          {
            if (dataFile.length() == 0L) {
              format = File.separatorChar == '\\' ? FORMAT_10 : FORMAT_8;
            }
            else {
              byte[] probe = new byte[layout.columnCount + 2];
              int read = dataFile.read(layout.offset, probe);
              int lf = ByteArrays.indexOf(probe, 0, read, (byte) '\n');
              int cr = ByteArrays.indexOf(probe, 0, read, (byte) '\r');
              if (lf == cr + 1 && cr >= 0) {
                format = FORMAT_10;
              }
              else if (lf >= 0) {
                format = FORMAT_8;
              }
              else {
                if (cr < 0) {
                  throw SQLState.SQLException(dataFile
                      + " has not line delimiter as a line sequential file.", 139264);
                }
                format = FORMAT_9;
              }
            }
            lineBuf = new byte[layout.columnCount + 2];
            int space = charsetName == "EBCDIC" ? '@' : ' ';
            padLine = new byte[layout.columnCount];
            for (int i = 0; i < padLine.length; i++) {
              padLine[i] = (byte) space;
            }
            return;
          }
          default:
            return;
        }
      }
      if (dataFile.length() >= 512L) {
        extendedHeader = new AcuCobolHeader();
        if (extendedHeader.readHeader(dataFile)) {
          format = FORMAT_17;
          layout.offset = 512;
          return;
        }
      }
      if (dataFile.length() >= 128L) {
        fileHeader = new FileHeader();
        if (fileHeader.readHeader(dataFile)) {
          switch (fileHeader.fileOrganization) {
            case 1:
              format = fileHeader.dataSize == 1476408219 ? FORMAT_16 : FORMAT_15;
              break;
            case 2:
              format = FORMAT_13;
              break;
            case 3:
              format = FORMAT_14;
              break;
            default:
              break;
          }
          layout.offset = 128;
          return;
        }
      }
      if (dataFile.length() >= layout.columnCount + 4) {
        int pos;
        int size;
        boolean valid;

        // 记录前后各有一个长度DWORD
        pos = 0;
        valid = dataFile.length() >= layout.columnCount + 8;
        while (valid && pos + 1 < dataFile.length()) {
          size = readIntAt(dataFile, pos, descriptorBuf);
          valid = size >= layout.keyLength && size <= layout.columnCount;
          if (valid) {
            valid = size == readIntAt(dataFile, pos + size + 4, descriptorBuf);
          }
          pos += size + 8;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_7;
          return;
        }

        // per block, length DWORD then records
        pos = 0;
        valid = true;
        while (valid && pos + 1 < dataFile.length()) {
          int blockSize = readDescriptorWord(dataFile, pos, blockDescBuf) - 4;
          valid = blockSize > layout.keyLength + 4 && pos + blockSize + 4 <= dataFile.length();
          int inner = 0;
          while (valid && inner < blockSize) {
            size = readDescriptorWord(dataFile, pos + inner + 4, descriptorBuf) - 4;
            valid = size >= layout.keyLength && size <= layout.columnCount
                && inner + size + 4 <= blockSize;
            inner += size + 4;
          }
          pos += blockSize + 4;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_3;
          return;
        }

        // per record, length DWORD
        pos = 0;
        valid = true;
        while (valid && pos + 1 < dataFile.length()) {
          size = readDescriptorWord(dataFile, pos, descriptorBuf) - 4;
          valid = size >= layout.keyLength
              && (size == layout.columnCount || layout.hasOccurs && size < layout.columnCount);
          pos += size + 4;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_1;
          return;
        }

        // per record, length WORD
        pos = 0;
        valid = true;
        while (valid && pos + 1 < dataFile.length()) {
          size = readDescriptorWord(dataFile, pos, descriptorBuf);
          valid = size >= layout.keyLength
              && (size == layout.columnCount || layout.hasOccurs && size < layout.columnCount);
          pos += size + 4;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_2;
          return;
        }

        // with carriage return/line feed
        pos = 0;
        valid = true;
        while (valid && pos + 1 < dataFile.length()) {
          size = readDescriptorWord(dataFile, pos, descriptorBuf) - 4;
          valid = size >= layout.keyLength
              && (size == layout.columnCount || layout.hasOccurs && size < layout.columnCount);
          if (valid) {
            valid = dataFile.read(pos + size + 4, blockDescBuf) >= 2
                && blockDescBuf[0] == 13 && blockDescBuf[1] == 10;
          }
          pos += size + 4 + 2;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_6;
          return;
        }

        pos = 0;
        valid = true;
        while (valid && pos + 1 < dataFile.length()) {
          size = readDescriptorWord(dataFile, pos, descriptorBuf) - 4;
          valid = size >= layout.keyLength
              && (size == layout.columnCount || layout.hasOccurs && size < layout.columnCount);
          if (valid) {
            valid = dataFile.read(pos + size + 4, blockDescBuf) >= 1 && blockDescBuf[0] == 10;
          }
          pos += size + 4 + 1;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_4;
          return;
        }

        pos = 0;
        valid = true;
        while (valid && pos + 1 < dataFile.length()) {
          size = readDescriptorWord(dataFile, pos, descriptorBuf) - 4;
          valid = size >= layout.keyLength
              && (size == layout.columnCount || layout.hasOccurs && size < layout.columnCount);
          if (valid) {
            valid = dataFile.read(pos + size + 4, blockDescBuf) >= 1 && blockDescBuf[0] == 13;
          }
          pos += size + 4 + 1;
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_5;
          return;
        }
        if (layout.hasOccurs) {
          throw SQLState.SQLException("Failed to detect file type of " + dataFile, 139264);
        }
      }

      if (dataFile.length() >= layout.columnCount + 1) {
        byte[] record = new byte[layout.columnCount + 1];
        boolean valid = true;
        int pos = layout.offset;
        while (valid && pos + layout.columnCount < dataFile.length()) {
          dataFile.read(pos, record);
          if (record[layout.columnCount] != 10 && record[layout.columnCount] != 0) {
            valid = false;
          }
          else {
            pos += record.length;
          }
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = FORMAT_12;
          return;
        }
      }

      // line sequential format
      if (dataFile.length() >= layout.columnCount + 1) {
        byte[] line = new byte[layout.columnCount + 2];
        boolean valid = true;
        int pos = layout.offset;
        int lineFormat = 0;
        while (valid && pos + layout.columnCount < dataFile.length()) {
          int read = dataFile.read(pos, line);
          int lf = ByteArrays.indexOf(line, 0, read, (byte) '\n');
          int cr = ByteArrays.indexOf(line, 0, read, (byte) '\r');
          pos += layout.columnCount;
          if (lf == cr + 1 && cr >= 0) {
            pos += 2;
            if (lineFormat == 0) {
              lineFormat = FORMAT_10;
            }
            else {
              valid = lineFormat == FORMAT_10;
            }
          }
          else if (lf >= 0) {
            pos++;
            if (lineFormat == 0) {
              lineFormat = FORMAT_8;
            }
            else {
              valid = lineFormat == FORMAT_8;
            }
          }
          else if (cr >= 0) {
            pos++;
            if (lineFormat == 0) {
              lineFormat = FORMAT_9;
            }
            else {
              valid = lineFormat == FORMAT_9;
            }
          }
          else {
            valid = false;
          }
          if (pos > 65536) {
            break;
          }
        }
        if (valid) {
          format = lineFormat;
          lineBuf = new byte[layout.columnCount + 2];
          int space = charsetName == "EBCDIC" ? '@' : ' ';
          padLine = new byte[layout.columnCount];
          for (int i = 0; i < padLine.length; i++) {
            padLine[i] = (byte) space;
          }
          return;
        }
      }
      if (format == FORMAT_0 && dataFile.length() == 0L && layout.connection == null) {
        format = FORMAT_12;
      }
      return;
    }
    finally {
      prefixSize = 0;
      suffixSize = 0;
      blockIndex = null;
      blockTable = null;
      switch (format) {
        case FORMAT_1:
        case FORMAT_2:
          prefixSize = 4;
          break;
        case FORMAT_3:
          prefixSize = 4;
          blockTable = new IntArrayList(256);
          break;
        case FORMAT_4:
        case FORMAT_5:
          prefixSize = 4;
          suffixSize = 1;
          break;
        case FORMAT_6:
          prefixSize = 4;
          suffixSize = 2;
          break;
        case FORMAT_7:
          prefixSize = 4;
          suffixSize = 4;
          break;
        case FORMAT_8:
        case FORMAT_9:
          suffixSize = 1;
          break;
        case FORMAT_10:
          suffixSize = 2;
          break;
        case FORMAT_12:
          suffixSize = 1;
          break;
        case FORMAT_13:
        case FORMAT_15:
        case FORMAT_16:
        {
          prefixSize = layout.columnCount < 4095 ? 2 : 4;
          recordHeaderBuf = new byte[prefixSize];
          int extra = 0;
          if (format == FORMAT_16) {
            extra = 8;
          }
          if (layout.keyLength == layout.columnCount) {
            suffixSize = padding(layout.columnCount + prefixSize);
            recordTrailerBuf = new byte[extra + suffixSize];
          }
          else {
            suffixSize = 0;
            recordTrailerBuf = new byte[extra + 4];
          }
          suffixSize += extra;
          if (format == FORMAT_16) {
            recordTrailerBuf[2] = (byte) '\u0010';
            recordTrailerBuf[3] = (byte) '\u0004';
            recordTrailerBuf[7] = 0x01;
          }
          int space = charsetName == "EBCDIC" ? '@' : ' ';
          for (int i = extra; i < recordTrailerBuf.length; i++) {
            recordTrailerBuf[i] = (byte) space;
          }
          break;
        }
        case FORMAT_14:
          suffixSize = 2;
          break;
        case FORMAT_17:
          prefixSize = 15;
          break;
        default:
          break;
      }
      switch (format) {
        case FORMAT_0:
        case FORMAT_11:
        case FORMAT_12:
        case FORMAT_14:
          break;
        case FORMAT_8:
        case FORMAT_9:
        case FORMAT_10:
          blockIndex = new IntList();
          break;
        default:
          if (layout.keyLength != layout.columnCount) {
            blockIndex = new IntList();
          }
          break;
      }
      headerSize = prefixSize + suffixSize;
    }
  }

  private static final byte[] encodeRecordLength(int length)
  {
    if (length > 32767) {
      return ByteCodec.toBytes(-length);
    }
    byte[] retval = new byte[4];
    retval[0] = (byte) (length >> 8);
    retval[1] = (byte) (length & 0x00FF);
    return retval;
  }

  private static final int readDescriptorWord(RandomFile file, long offset, byte[] buf) throws SQLException
  {
    if (file.readAt(offset, buf, 0, 4) == 4) {
      if (buf[0] >= 0 && buf[2] == 0 && buf[3] == 0) {
        return ByteCodec.toInt(buf, 0, 2);
      }
      if (buf[0] < 0) {
        return -ByteCodec.toInt(buf, 0, 4);
      }
    }
    return -1;
  }

  private static final int readIntAt(RandomFile file, long offset, byte[] buf) throws SQLException
  {
    if (file.read(offset, buf) == 4) {
      return ByteCodec.toIntSwapped(buf, 0, 4);
    }
    return -1;
  }

  private static final byte[] encodeDescriptor(int value)
  {
    return ByteCodec.toBytesSwapped(value);
  }

  private static final int readRecordLength(RandomFile file, long offset, byte[] buf) throws SQLException
  {
    if (file.read(offset, buf) == buf.length) {
      return decodeLength(buf, 0, buf.length);
    }
    return -1;
  }

  private static final int decodeLength(byte[] buf, int offset, int length)
  {
    if (length == 2) {
      return ByteCodec.toInt(buf, offset, length) & 0x00000FFF;
    }
    return ByteCodec.toInt(buf, offset, length) & 0x0FFFFFFF;
  }

  private static final int readRecordHeader(RandomFile file, long offset, byte[] buf) throws SQLException
  {
    if (file.read(offset, buf) == buf.length) {
      return checkRecordHeader(buf, 0, buf.length);
    }
    return -1;
  }

  private static final int checkRecordHeader(byte[] buf, int offset, int length) throws SQLException
  {
    int size = ByteCodec.toInt(buf, offset, 4);
    if (size != ByteCodec.toInt(buf, offset + 4, 4)) {
      throw SQLState.SQLException("An invalid AcuCobol record header information", 147456);
    }
    return size;
  }

  // 对齐到4字节所需的填充长度
  private static final int padding(int size)
  {
    return (4 - size % 4) % 4;
  }

  private void detectEncoding(byte[] buf, int offset, int length)
  {
    for (int i = 0; i < layout.fields.length; i++) {
      CobolField field = layout.fields[i];
      if (field.picture != null) {
        switch (field.usage) {
          case 11:
          case 12:
          case 13:
            switch (field.getSqlType()) {
              case -5:
              case 2:
              case 3:
              case 4:
              case 12:
                try {
                  charsetName = field.picture.detectCharset(buf,
                      offset + fieldOffset(buf, offset, length, field, 0, charsetName), field);
                  if (charsetName == null) {
                    continue;
                  }
                  return;
                }
                catch (SQLException ex) {
                  continue;
                }
              default:
                continue;
            }
          default:
            break;
        }
      }
    }
  }

  private void markSignedFields(byte[] buf, int offset, int length)
  {
    for (int i = 0; i < layout.fields.length; i++) {
      CobolField field = layout.fields[i];
      if (field.picture != null && field.picture.kind == 5) {
        switch (field.usage) {
          case 11:
          case 12:
          case 13:
            if ((field.signFlags & 3) == 0) {
              try {
                int start = fieldOffset(buf, offset, length, field, 0, charsetName);
                int size = fieldLength(buf, offset, length, field, 0, charsetName);
                if (PictureSign.isSignChar(CharDecoder.decode(buf[offset + start], charsetName), field.picture)) {
                  field.signFlags |= 1;
                  break;
                }
                if (PictureSign.isSignChar(CharDecoder.decode(buf[offset + start + size - 1], charsetName),
                                           field.picture)) {
                  field.signFlags |= 2;
                }
              }
              catch (SQLException ex) {
              }
            }
            break;
          default:
            break;
        }
      }
    }
  }

  protected CobolSharedTable(String tableName,
                        StorageFile file,
                        CobolTableMeta layout,
                        int charset, int cursorMode,
                        int database, int open, int tm) throws SQLException
  {
    super(tableName, file, charset, cursorMode, database, open, tm);
    this.layout = layout;
  }

  protected synchronized void ensureLoaded(ConnectionInfo options) throws SQLException
  {
    checkOpen();
    int waited = 0;
    while (loadState != 3) {
      if (loadState == 1) {
        loadState = 2;
        try {
          loadTable(options);
          loadState = 3;
        }
        finally {
          if (loadState != 3) {
            loadState = 1;
          }
        }
        break;
      }
      try {
        Thread.sleep(20L);
        waited += 20;
      }
      catch (InterruptedException ex) {
      }
      if (waited > options.timeout) {
        throw SQLState.SQLException(
            "Timeout Interrupted Exception: beyond " + options.timeout +
            " msecs to initialize a table of " +
            getTableName() +
            ".",
            721152);
      }
    }
  }

  @Override
  public synchronized boolean upgradeMode(int mode) throws SQLException
  {
    try {
      if (this.accessMode == mode) {
        return true;
      }
      if (dataFile.upgrade(mode)) {
        checkOpen();
        this.accessMode = mode;
        if (indexTable != null) {
          ((CobolIndexTable) indexTable).setHandleMode(mode);
        }
        return true;
      }
      return false;
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to upgrade the access mode of " +
          getTableName() +
          " table from \"r\" to \"rw\"",
          393216);
      er.setNextException(ex);
      throw er;
    }
  }

  private void setAccessLimit(int recNo)
  {
    this.accessLimit = recNo;
  }

  @Override
  protected int getRecordLength()
  {
    return headerSize + layout.columnCount;
  }

  @Override
  public int getColumnCount()
  {
    return fieldCount;
  }

  private void loadTable(ConnectionInfo options) throws SQLException
  {
    try {
      dataFile = FileFactory.open(tableFile, accessMode, lockType, options);
      detectFileFormat();
      if (dataFile.length() > 0L) {
        byte[] tmp = new byte[getRecordLength()];
        if (dataFile.read(recordOffset(1), tmp) == tmp.length) {
          detectEncoding(tmp, 0, tmp.length);
          markSignedFields(tmp, 0, tmp.length);
        }
      }
      else if ("EBCDIC".equalsIgnoreCase(options.charSet)) {
        charsetName = "EBCDIC";
      }
      else {
        charsetName = "ISO8859_1";
      }

      switch (format) {
        default:
          if (!layout.hasOccurs) {
            getRecordCount(true, options.timeout);
            break;
          }
        case FORMAT_8:
        case FORMAT_9:
        case FORMAT_10:
          setAccessLimit(MAX_RECORD_COUNT);
          break;
      }
      emptyRecord = new byte[getRecordLength()];
      if (recordWriter == null) {
        recordWriter = new RecordBuffer(this);
      }
      IntList fillList = new IntList(layout.fields.length);
      ColumnContext context = new ColumnContext(getTableName());
      for (int i = 0; i < layout.fields.length; i++) {
        CobolField field = layout.fields[i];
        if (field.getValue() != null && field.getValue() == field.data) {
          fillList.add(i);
          ExpressionBinder.bind(field.getValue(), recordWriter, this, context);
        }
        else {
          int start = fieldOffset(emptyRecord, 0, emptyRecord.length, layout.fields[i], 0, charsetName);
          if (field.data == null) {
            int size = fieldLength(emptyRecord, 0, emptyRecord.length, layout.fields[i], 0, charsetName);
            CobolField.encodeEmpty(emptyRecord, start, size, field, charsetName);
          }
          else {
            System.arraycopy(field.data, 0, emptyRecord, start, field.data.length);
          }
        }
      }
      switch (format) {
        case FORMAT_12:
          emptyRecord[layout.columnCount] = (byte) '\n';
          break;
        case FORMAT_13:
        case FORMAT_15:
        case FORMAT_16:
          emptyRecord[0] |= 0x40;
          break;
        case FORMAT_14:
          emptyRecord[layout.columnCount] = (byte) '\r';
          emptyRecord[layout.columnCount + 1] = (byte) '\n';
          break;
        default:
          break;
      }
      if (fillList.size() > 0) {
        fillIndexes = fillList.toArray();
      }
      fillDone = new boolean[layout.fields.length];
      fieldNames = new NameIndexMap(layout.fields.length << 2, true);
      fieldSlots = new IntIntMap(layout.fields.length);
      fieldCount = 0;
      for (int i = 0; i < layout.fields.length; i++) {
        CobolField field = layout.fields[i];
        if (!"FILLER".equalsIgnoreCase(field.name)) {
          fieldNames.put(field.name, i);
          fieldSlots.put(i, fieldCount++);
        }
      }
      int length = layout.fields.length;
      if (layout.renames != null) {
        for (int i = 0; i < layout.renames.length; i++) {
          CobolField field = layout.renames[i];
          if (!"FILLER".equalsIgnoreCase(field.name)) {
            fieldNames.put(field.name, length + i);
            fieldSlots.put(length + i, length + i);
          }
        }
        length += layout.renames.length;
      }

      extraFields = new ObjectList();
      if (layout.groups != null) {
        for (int i = 0; i < layout.groups.length; i++) {
          CobolField field = layout.groups[i];
          if (!"FILLER".equalsIgnoreCase(field.name)) {
            fieldNames.put(field.name, length + i);
            fieldSlots.put(length + i, length + i);
          }
          if (field.offset == 16 && field.children != null) {
            registerSubfields(field, field, new IntList(), length + layout.groups.length); //向fieldNames注册
          }
        }
        length += layout.groups.length;
      }
      for (int i = 0; i < layout.fields.length; i++) {
        CobolField field = layout.fields[i];
        if (!"FILLER".equalsIgnoreCase(field.name) && field.children != null) {
          registerSubfields(field, field, new IntList(), length);
        }
      }
      oldRecord = new byte[getRecordLength()];
      recordBuffer = new byte[getRecordLength()];
      return;
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to load table " +
          getTableName() + ":" +
          ex.getMessage(),
          393216);
      er.setNextException(ex);
      throw er;
    }
  }

  private void registerSubfields(CobolField root, CobolField group, IntList path, int base) throws SQLException
  {
    if (group.occursTimes != 1 || group.occursFrom != 1) {
      path.add(-1);
    }
    for (int i = 0; i < group.children.length; i++) {
      CobolField child = group.children[i];
      switch (child.offset) {
        case 0:
          child.offset = 9;
          break;
        case 1:
          child.offset = 9;
          break;
        case 2:
          child.offset = 10;
          break;
        case 3:
          child.offset = 11;
          break;
        case 4:
          child.offset = 13;
          break;
        case 5:
          child.offset = 13;
          break;
        case 6:
          child.offset = 14;
          break;
        case 7:
          child.offset = 15;
          break;
        default:
          break;
      }
      path.add(i);
      if (!"FILLER".equalsIgnoreCase(child.name)) {
        fieldNames.put(child.name, base + extraFields.size());
        fieldSlots.put(base + extraFields.size(), base + extraFields.size());
        CobolField entry;
        if (root.offset == 16) {
          entry = child;
        }
        else {
          entry = new CobolField(root, child.name, path.toArray());
        }
        extraFields.add(entry);
      }
      if (child.children != null) {
        registerSubfields(root, child, path, base);
      }
      path.removeAt(path.size() - 1);
    }
  }

  protected int zapTable(String charsetN) throws SQLException
  {
    checkOpen();
    try {
      int oldLimit = this.accessLimit;
      dataFile.setLength(layout.offset);
      setAccessLimit(0);
      if (indexTable != null) {
        int[] all = new int[((CobolIndexTable) indexTable).indexFiles.length];
        for (int i = 0; i < all.length; i++) {
          all[i] = i;
        }
        ((CobolIndexTable) indexTable).resetIndexes(all, lockType, charsetN);
      }
      if (memoryIndexes != null) {
        memoryIndexes.clear();
      }
      return oldLimit;
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to zap table " +
          getTableName() + ":" +
          ex.getMessage(),
          393216);
      er.setNextException(ex);
      throw er;
    }
  }

  protected static final int truncateTable(boolean zap, StorageFile file, CobolConnection connection, int charset,
                                           ConnectionInfo options, String charsetN) throws SQLException
  {
    if (!file.exists()) {
      if (zap) {
        return 0;
      }
      throw SQLState.SQLException("Failed to truncate table " + file + " because it doesn't exist.", 212992);
    }
    if (!file.isFile()) {
      throw SQLState.SQLException("Failed to truncate table " + file + " because it is a directory, not a file.",
                                  212992);
    }
    CobolSharedTable table = null;
    try {
      String tableId = getCacheKey(file, charset);
      if (connection.dataFiles.findByName(tableId) == null) {
        return 0;
      }
      table = openTable(charset, file, connection, 1, options);
      table.ensureLoaded(options);
      table.ensureIndexes(true, options);
      return table.zapTable(charsetN);
    }
    finally {
      if (table != null) {
        table.release(1, -1);
        table = null;
      }
    }
  }

  protected int packTable(String name, int batchSize, RecordBuffer records, ConnectionInfo options) throws SQLException
  {
    checkOpen();
    StorageFile tempFile = null;
    RandomFile newFile = null;
    try {
      long offset = 0L;
      tempFile = tableFile.createTempSibling("TMPP", "dat");
      newFile = FileFactory.open(tempFile, accessMode, lockType, options);
      if (layout.offset > 0) {
        byte[] tempHead = new byte[layout.offset];
        dataFile.readAt(0L, tempHead, 0, layout.offset);
        offset = newFile.writeNext(offset, tempHead);
      }
      int deletedItems = 0;
      int counter = 0;
      int total = getRecordCount(true, options.timeout);
      for (int recNo = 1; recNo <= total; recNo += batchSize) {
        if (recNo + batchSize > total) {
          total = getRecordCount(true, options.timeout);
        }
        int read = readRecords(null, recNo, batchSize, records, 0);
        int writeOffset = 0;
        int kept = 0;
        int readOffset = 0;
        for (int i = 0; i < read; i++) {
          if (isDeletedAt(records, i)) {
            deletedItems++;
          }
          else {
            // 把保留的记录移到前面
            ByteMover.move(records.data, readOffset, writeOffset, records.lengths[i]);
            records.lengths[kept] = records.lengths[i];
            kept++;
            counter++;
            writeOffset += getRecordLength();
          }
          readOffset += getRecordLength();
        }
        if (kept > 0 && format == FORMAT_3) {
          int blockSize = 0;
          for (int i = 0; i < kept; i++) {
            blockSize += records.lengths[i];
          }
          offset = newFile.writeNext(offset, encodeRecordLength(blockSize + 4));
        }
        for (int i = 0; i < kept; i++) {
          int start = i * getRecordLength();
          int size = records.lengths[i];
          switch (format) {
            case FORMAT_8:
            case FORMAT_9:
            case FORMAT_10:
            {
              // cut down the padding whitespaces
              int dataEnd = size - suffixSize;
              int space = charsetName == "EBCDIC" ? '@' : ' ';
              while (dataEnd > 0 && records.data[start + dataEnd - 1] == space) {
                dataEnd--;
              }
              if (size != dataEnd + suffixSize) {
                size = dataEnd + suffixSize;
                writeRecordHeader(records.data, start, size - headerSize);
              }
              break;
            }
            default:
              break;
          }
          newFile.write(offset, records.data, start, size);
          offset += (long) size;
          switch (format) {
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
              if (blockIndex != null) {
                int pad = padding(size);
                if (pad > 0) {
                  newFile.write(offset, recordTrailerBuf, 0, pad);
                  offset += (long) pad;
                }
              }
              break;
            default:
              break;
          }
        }
      }
      newFile.close();
      newFile = null;
      dataFile.close();
      dataFile = null;
      if (deletedItems == 0 && layout.hasOccurs) {
        deletedItems = 1;
      }
      if (deletedItems > 0) {
        StorageFile packedFile = tempFile;
        tempFile = null;
        tableFile.delete();
        packedFile.renameTo(tableFile);
      }
      else {
        tempFile.delete();
      }
      tempFile = null;
      loadTable(options);

      if (deletedItems > 0) {
        if (indexTable != null) {
          int[] all = new int[((CobolIndexTable) indexTable).indexFiles.length];
          for (int i = 0; i < all.length; i++) {
            all[i] = i;
          }
          ((CobolIndexTable) indexTable).resetIndexes(all, lockType, options.charSet);
          reindexTable(((CobolIndexTable) indexTable).indexFiles, lockType, options);
        }
        if (memoryIndexes != null) {
          memoryIndexes.clear();
        }
      }
      return deletedItems;
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to pack table " +
          getTableName() + ":" +
          ex.getMessage(),
          393216);
      er.setNextException(ex);
      throw er;
    }
    finally {
      if (newFile != null) {
        try {
          newFile.close();
        }
        catch (Exception ignored) {
        }
      }
      if (tempFile != null) {
        tempFile.delete();
      }
    }
  }

  protected void reindexTable(StorageFile[] newIndexes, int lockMode, ConnectionInfo options) throws SQLException
  {
    checkOpen();
    releaseIndexes();
    CobolIndexTable indexSet = null;
    try {
      indexSet = new CobolIndexTable(this, null, null, newIndexes, 1, lockMode, options);
      int recordNumber = getRecordCount(true, options.timeout);
      byte[] cache = new byte[getRecordLength()];
      for (int i = 0; i < indexSet.keyColumns.length; i++) {
        for (int j = 0; j < indexSet.keyColumns[i].length; j++) {
          IndexKey tag = indexSet.keyColumns[i][j];
          dataFile.seek(layout.offset);
          int[] order = IndexDefaults.keyOrder;
          int entryLength = tag.keyLength + 4;
          byte[] entry = new byte[entryLength];
          IndexBuilder builder = new IndexBuilder(tag.keyType == 1 ? 96 : 93, entryLength, tag.keyLength, 4, order,
                                                  null, options);
          for (int recNo = 1; recNo <= recordNumber; recNo++) {
            int recordLen = recordLength(recNo);
            if (dataFile.readAt(recordOffset(recNo), cache, 0, recordLen) < recordLen) {
              setAccessLimit(recNo - 1);
              break;
            }
            indexSet.recordBuffer.load(recNo, cache, 0, recordLen);
            if (!isDeleted(cache, 0, recordLen)
                && (tag.condition == null
                    || Expressions.evaluateCondition(tag.condition, options.evalMode, options.charSet))) {
              byte[] key = tag.encodeKey(Expressions.evaluate(tag.expression, options.evalMode, options.charSet),
                                      options.charSet)[0];
              System.arraycopy(key, 0, entry, 0, key.length);
              // 键值后面跟记录号
              ByteCodec.putInt(recNo, entry, key.length, 4);
              builder.add(entry, options.evalMode, options.charSet);
            }
          }
          builder.finish(options.evalMode, options.charSet);
          if (builder.size() > 0) {
            tag.reset();
            tag.getTree().load(builder);
          }
          builder.close();
          builder = null;
        }
      }
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to reindex table " +
          getTableName() + ":" +
          ex.getMessage(),
          393216);
      er.setNextException(ex);
      throw er;
    }
    finally {
      if (indexSet != null) {
        indexSet.close();
      }
    }
    ensureIndexes(true, options);
  }

  private void writeRecordHeader(byte[] buf, int offset, int length) throws SQLException
  {
    switch (format) {
      case FORMAT_1:
      case FORMAT_3:
        ByteArrays.copyInto(encodeRecordLength(length + headerSize), buf, offset);
        break;
      case FORMAT_2:
      case FORMAT_4:
      case FORMAT_5:
      case FORMAT_6:
        ByteArrays.copyInto(encodeRecordLength(length), buf, offset);
        break;
      case FORMAT_7:
        ByteArrays.copyInto(encodeDescriptor(length), buf, offset);
        break;
      case FORMAT_12:
        buf[offset + layout.columnCount] = (byte) '\n';
        break;
      case FORMAT_13:
      case FORMAT_15:
      case FORMAT_16:
        if (prefixSize == 2) {
          ByteArrays.copyInto(ByteCodec.shortToBytes((short) length), buf, offset);
        }
        else {
          ByteArrays.copyInto(ByteCodec.toBytes(length), buf, offset);
        }
        buf[offset] |= 0x40;
        break;
      case FORMAT_14:
        buf[layout.columnCount] = (byte) '\r';
        buf[layout.columnCount + 1] = (byte) '\n';
        break;
      case FORMAT_17:
        ByteArrays.copyInto(ByteCodec.toBytes(length), buf, offset);
        ByteArrays.copyInto(ByteCodec.toBytes(length), buf, offset + 4);
        break;
      default:
        break;
    }
    switch (format) {
      case FORMAT_4:
      case FORMAT_8:
        buf[offset + prefixSize + length] = (byte) '\n';
        break;
      case FORMAT_5:
      case FORMAT_9:
        buf[offset + prefixSize + length] = (byte) '\r';
        break;
      case FORMAT_6:
      case FORMAT_10:
        buf[offset + prefixSize + length] = (byte) '\r';
        buf[offset + prefixSize + length + 1] = (byte) '\n';
        break;
      case FORMAT_7:
        ByteArrays.copyInto(encodeDescriptor(length), buf, offset + prefixSize + length);
        break;
      default:
        break;
    }
  }

  @Override
  protected synchronized int insertRecord(Cursor resultset, int[] columns, Object[] values, Object[] rawValues,
                                          ConnectionInfo options, String charsetN) throws SQLException
  {
    checkOpen();
    int timeout = options.timeout;
    Transaction transaction = resultset.getTransaction();
    byte[] recordBuf;
    if (transaction.isolation == 0) {
      recordBuf = this.recordBuffer;
    }
    else {
      recordBuf = new byte[this.recordBuffer.length];
    }
    initRecord(recordBuf);
    int recordLen = recordBuf.length - headerSize;
    for (int i = 0; i < columns.length; i++) {
      writeFieldValue(recordBuf, prefixSize, recordLen, getField(columns[i]), values[i], charsetN);
    }
    writeRecordHeader(recordBuf, 0, recordLen);
    FileLock lock = null;
    int recNo;
    switch (transaction.isolation) {
      case 2:
      case 4:
      case 8:
        if (transaction.mode == 0) {
          recNo = ((TransactionalCursor) resultset).nextPseudoRecordNo();
          break;
        }
      default:
        refreshCursor(resultset);
        recNo = getRecordCount(true, timeout) + 1;
        setAccessLimit(recNo);
        lock = lockRecord(transaction, recNo, false, timeout);
        break;
    }
    try {
      try {
        switch (format) {
          case FORMAT_8:
          case FORMAT_9:
          case FORMAT_10:
          {
            int space = charsetName == "EBCDIC" ? '@' : ' ';
            while (recordLen > prefixSize && recordBuf[prefixSize + recordLen - 1] == space) {
              recordLen--;
            }
            break;
          }
          default:
            break;
        }
        fillRecordFields(recNo, recordBuf, 0, recordBuf.length, charsetN);
        if (indexTable != null) {
          ((CobolIndexTable) indexTable).validateKeys(resultset, recNo, null, 0, 0, recordBuf, 0, recordBuf.length,
                                                      timeout, options.evalMode, charsetN);
        }
        if (recNo > 0) {
          if (indexTable != null) {
            try {
              ((CobolIndexTable) indexTable).addKeys(recNo, recordBuf, 0, recordBuf.length, timeout,
                                                     options.evalMode, charsetN);
            }
            catch (SQLException ex) {
              SQLException er = SQLState.SQLException(
                  "Failed to insert new record into table " +
                  getTableName() +
                  " because of duplicate key or corrupted index file:" + ex.getMessage(),
                  143360);
              er.setNextException(ex);
              throw er;
            }
          }
          long offset = recordOffset(recNo - 1) + recordLength(recNo - 1);
          switch (format) {
            case FORMAT_1:
            case FORMAT_2:
            case FORMAT_4:
            case FORMAT_5:
            case FORMAT_6:
            case FORMAT_7:
            case FORMAT_8:
            case FORMAT_9:
            case FORMAT_10:
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
            case FORMAT_17:
              if (blockIndex == null) {
                break;
              }
              blockIndex.add(recordLen);
              break;
            case FORMAT_3:
            {
              int fullLength = recordLen + headerSize;
              offset = dataFile.writeNext(offset, encodeRecordLength(fullLength + 4));
              blockTable.add(new int[] {recordLen, fullLength});
              break;
            }
            default:
              break;
          }
          dataFile.write(offset, recordBuf, 0, recordLen + headerSize);
          switch (format) {
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
              if (blockIndex != null) {
                int pad = padding(recordLen + headerSize);
                if (pad > 0) {
                  dataFile.write(offset + recordLen + headerSize, recordTrailerBuf, 0, pad);
                }
              }
              break;
            case FORMAT_17:
              extendedHeader.dataPosition += getRecordLength();
              extendedHeader.recordCount++;
              extendedHeader.lastRecordId++;
              extendedHeader.nextRecordId++;
              if (extendedHeader.dataPosition > extendedHeader.dataSize) {
                extendedHeader.dataSize += AcuCobolHeader.HEADER_SIZE;
                dataFile.setLength(extendedHeader.dataSize);
              }
              extendedHeader.writeHeaderTo(dataFile);
              break;
            default:
              break;
          }
          if (memoryIndexes != null) {
            memoryIndexes.addRecord(recNo, recordBuf, 0, recordBuf.length, options.evalMode, charsetN);
          }
        }
        if (transaction.mode == 0) {
          switch (transaction.isolation) {
            case 1:
              break;
            case 2:
            case 4:
            case 8:
              ((TransactionalCursor) resultset).addChange(71, new RecordImage(recNo, emptyRecord, recordBuf));
              break;
            default:
              return recNo;
          }
          transaction.add((TransactionEntry) new RowChange(resultset, 71, recNo, null, recordBuf, options.evalMode,
                                                           options.timeout, charsetN));
        }
        return recNo;
      }
      catch (SQLException ex) {
        SQLException er = SQLState.SQLException(
            "Failed to insert a new record into  table " +
            getTableName() + ":" + ex.getMessage(),
            393216);
        er.setNextException(ex);
        throw er;
      }
    }
    finally {
      unlockRecord(recNo, lock);
    }
  }

  private int recordLength(int recordNo) throws SQLException
  {
    switch (format) {
      case FORMAT_1:
      case FORMAT_2:
      case FORMAT_4:
      case FORMAT_5:
      case FORMAT_6:
      case FORMAT_7:
      case FORMAT_13:
      case FORMAT_15:
      case FORMAT_16:
      case FORMAT_17:
        if (blockIndex != null) {
          seekRecordOffset(layout.offset, recordNo + 1, true);
          if (recordNo <= blockIndex.size()) {
            return headerSize + blockIndex.get(recordNo - 1);
          }
        }
        break;
      case FORMAT_3:
        if (blockIndex != null) {
          int size;
          synchronized (blockTable) {
            findRecordOffset(recordNo, false);
            size = headerSize + blockTable.get(blockNumber)[blockRecordIdx];
          }
          return size;
        }
        break;
      case FORMAT_8:
      case FORMAT_9:
      case FORMAT_10:
      {
        seekRecordOffset(layout.offset, recordNo + 1, true);
        if (recordNo <= blockIndex.size()) {
          return headerSize + blockIndex.get(recordNo - 1);
        }
        break;
      }
      default:
        return getRecordLength();
    }
    return getRecordLength();
  }

  private long recordOffset(int recordNumber) throws SQLException
  {
    switch (format) {
      case FORMAT_1:
      case FORMAT_2:
      case FORMAT_4:
      case FORMAT_5:
      case FORMAT_6:
      case FORMAT_7:
      case FORMAT_13:
      case FORMAT_15:
      case FORMAT_16:
      case FORMAT_17:
        if (blockIndex == null) {
          return layout.offset + (long) (recordNumber - 1) * getRecordLength();
        }
        return layout.offset + seekRecordOffset(layout.offset, recordNumber, false);
      case FORMAT_3:
        return findRecordOffset(recordNumber, false);
      case FORMAT_8:
      case FORMAT_9:
      case FORMAT_10:
        return layout.offset + seekRecordOffset(layout.offset, recordNumber, false);
      default:
        return layout.offset + (long) (recordNumber - 1) * getRecordLength();
    }
  }

  private int fieldOffset(byte[] buf, int offset, int length, CobolField field, int depth,
                          String charset) throws SQLException
  {
    switch (field.offset) {
      case 4:
      case 5:
      case 6:
      case 7:
      case 12:
      case 13:
      case 14:
      case 15:
      {
        // 紧跟在前一个字段之后
        if (field.parent == null) {
          CobolField previous = layout.fields[field.precision - 1];
          return fieldOffset(buf, offset, length, previous, depth, charset)
              + fieldLength(buf, offset, length, previous, depth, charset);
        }
        CobolField previous = field.parent.children[field.precision - 1];
        return fieldOffset(buf, offset, length, previous, depth, charset)
            + fieldLength(buf, offset, length, previous, depth, charset);
      }
      case 16:
        return fieldOffset(buf, offset, length, field.parent, depth, charset);
      default:
        if (field.parent == null) {
          return field.scale;
        }
        return field.scale + fieldOffset(buf, offset, length, field.parent, depth, charset);
    }
  }

  private int fieldLength(byte[] buf, int offset, int length, CobolField field, int depth,
                          String charset) throws SQLException
  {
    switch (field.offset) {
      case 1:
      case 5:
      case 9:
      case 13:
        if (layout.hasOccurs && field.hasVariableOccurs()) {
          int recordSize = 0;
          for (int i = 0; i < field.children.length; i++) {
            recordSize += fieldLength(buf, offset, length, field.children[i], depth + 1, charset);
          }
          return recordSize;
        }
        return field.getByteLength();
      case 2:
      case 6:
      case 10:
      case 14:
        if (layout.hasOccurs && field.hasVariableOccurs()) {
          int recordSize = 0;
          for (int i = 0; i < field.children.length; i++) {
            recordSize += fieldLength(buf, offset, length, field.children[i], depth + 1, charset);
          }
          return recordSize * field.occursTimes;
        }
        return field.getByteLength();
      case 3:
      case 7:
      case 11:
      case 15:
      {
        int count = ValueConverter.toInt(readFieldValueTree(buf, offset, length,
            layout.conditions[field.extent], depth, charset), charset);
        if (field.hasVariableOccurs()) {
          int recordSize = 0;
          for (int i = 0; i < count; i++) {
            for (int j = 0; j < field.children.length; j++) {
              recordSize += fieldLength(buf, offset, length, field.children[j], depth + 1, charset);
            }
          }
          return recordSize;
        }
        return field.getByteLength() / field.occursTimes * count;
      }
      case 16:
        return fieldLength(buf, offset, length, field.parent, depth, charset);
      default:
        return field.getByteLength();
    }
  }

  @Override
  protected int readRecords(Transaction transaction, int recordNo, int count, RecordBuffer records,
                            int lockMode) throws SQLException
  {
    checkOpen();
    if (transaction != null) {
      switch (transaction.isolation) {
        case 2:
        case 4:
        case 8:
          if (records.skipLockCheck) {
            break;
          }
          for (int i = 0; i < count; i++) {
            if (isRecordLocked(transaction, recordNo + i, lockMode)) {
              throw SQLState.SQLException("Failed to read Record of " + (recordNo + i) + " in " + getTableName()
                  + " since it has been locked by another process", 721152);
            }
          }
          break;
        default:
          break;
      }
    }
    try {
      int recordNumber;
      switch (format) {
        case FORMAT_1:
        case FORMAT_2:
        case FORMAT_7:
        case FORMAT_13:
        case FORMAT_15:
        case FORMAT_16:
        case FORMAT_17:
          if (blockIndex == null) {
            recordNumber = dataFile.readAt(recordOffset(recordNo), records.data, 0, count * records.recordSize)
                / records.recordSize;
            break;
          }
        case FORMAT_3:
        case FORMAT_4:
        case FORMAT_5:
        case FORMAT_6:
          recordNumber = 0;
          for (int i = 0; i < count; i++) {
            int recordLen = recordLength(recordNo + i);
            if (dataFile.readAt(recordOffset(recordNo + i), records.data, i * getRecordLength(),
                                recordLen) < recordLen) {
              break;
            }
            records.lengths[i] = recordLen;
            recordNumber++;
          }
          break;
        case FORMAT_8:
        case FORMAT_9:
        case FORMAT_10:
        {
          recordNumber = 0;
          for (int i = 0; i < count; i++) {
            int recordLen = recordLength(recordNo + i);
            if (dataFile.readAt(recordOffset(recordNo + i), records.data, i * getRecordLength(),
                                recordLen) < recordLen) {
              break;
            }
            records.lengths[i] = recordLen;
            recordNumber++;
          }
          break;
        }
        default:
          recordNumber = dataFile.readAt(recordOffset(recordNo), records.data, 0, count * records.recordSize)
              / records.recordSize;
          break;
      }
      if (recordNumber < 1) {
        setAccessLimit(recordNo - 1);
      }
      else if (layout.isVariable) {
      }
      return recordNumber;
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to go Record " + recordNo + " of table " +
          getTableName() + ":" + ex.getMessage(),
          393216);
      er.setNextException(ex);
      throw er;
    }
  }

  @Override
  public boolean prepareCommit(RowChange change) throws SQLException
  {
    Transaction transaction = change.cursor.getTransaction();
    switch (transaction.isolation) {
      case 2:
      case 4:
      case 8:
      {
        checkOpen();
        int recordNo = change.recordNo;
        if (change.operation == 71) {
          return true;
        }
        if (lockRecord(change.cursor.getTransaction(), change.recordNo, false, change.timeout) != null) {
          transaction.add(change);
        }
        return true;
      }
      default:
        return true;
    }
  }

  @Override
  public synchronized void commit(RowChange change) throws SQLException
  {
    Transaction transaction = change.cursor.getTransaction();
    switch (transaction.isolation) {
      case 2:
      case 4:
      case 8:
      {
        checkOpen();
        refreshCursor(change.cursor);
        int oldRowId = change.recordNo;
        if (change.operation == 71) {
          change.recordNo = getRecordCount(true, change.timeout) + 1;
          setAccessLimit(change.recordNo);
        }
        FileLock lock = lockRecord(change.cursor.getTransaction(), change.recordNo, false, change.timeout);
        try {
          if (oldRowId > 0 && (readRecord(change.cursor, change.recordNo, recordBuffer, true) != change.oldData.length
                               || !ByteArrays.equal(recordBuffer, change.oldData))) {
            throw SQLState.SQLException("Failed to commit Record " + change.recordNo + " of table " +
                                  getTableName() +
                                  " for that row has been modified by other transaction or process.",
                                  262144);
          }
          if (indexTable != null) {
            try {
              if (change.operation != 75) {
                ((CobolIndexTable) indexTable).validateKeys(change.cursor, oldRowId, change.oldData, 0,
                    change.oldData == null ? 0 : change.oldData.length, change.newData, 0, change.newData.length,
                    change.timeout, change.evalMode, change.charset);
              }
              switch (change.operation) {
                case -75:
                case 71:
                  ((CobolIndexTable) indexTable).addKeys(change.recordNo, change.newData, 0, change.newData.length,
                      change.timeout, change.evalMode, change.charset);
                  break;
                case 74:
                  ((CobolIndexTable) indexTable).replaceKeys(change.recordNo, change.oldData, 0,
                      change.oldData.length, change.newData, 0, change.newData.length, change.timeout,
                      change.evalMode, change.charset);
                  break;
                case 75:
                  ((CobolIndexTable) indexTable).removeKeys(change.recordNo, change.oldData, 0,
                      change.oldData.length, change.timeout, change.evalMode, change.charset);
                  break;
                default:
                  break;
              }
            }
            catch (SQLException ex) {
              SQLException er = SQLState.SQLException(
                  "Failed to commit Record " + change.recordNo + " of table " +
                  getTableName() + " because of index issues:" + ex.getMessage(),
                  262144);
              er.setNextException(ex);
              throw er;
            }
          }
          write:
          {
            switch (change.operation) {
              case -75:
              case 75:
                dataFile.write(recordOffset(change.recordNo), change.newData, 0, change.newData.length);
                break write;
              case 71:
                break;
              case 74:
                if (change.newData.length > change.oldData.length) {
                  // 新记录更长, 原位置作废, 追加到文件末尾
                  dataFile.write(recordOffset(change.recordNo), emptyRecord, 0, change.oldData.length);
                  if (memoryIndexes != null) {
                    memoryIndexes.removeRecord(change.recordNo, change.oldData, 0, change.oldData.length,
                                               change.evalMode, change.charset);
                  }
                  unlockRecord(oldRowId, lock);
                  change.recordNo = getRecordCount(true, change.timeout) + 1;
                  setAccessLimit(change.recordNo);
                  lock = lockRecord(transaction, change.recordNo, false, change.timeout);
                  change.operation = 71;
                  break;
                }
                dataFile.write(recordOffset(change.recordNo), change.newData, 0, change.newData.length);
                break write;
              default:
                break write;
            }
            long offset = recordOffset(change.recordNo - 1) + recordLength(change.recordNo - 1);
            switch (format) {
              case FORMAT_1:
              case FORMAT_2:
              case FORMAT_4:
              case FORMAT_5:
              case FORMAT_6:
              case FORMAT_7:
              case FORMAT_13:
              case FORMAT_15:
              case FORMAT_16:
              case FORMAT_17:
                if (blockIndex == null) {
                  break;
                }
              case FORMAT_8:
              case FORMAT_9:
              case FORMAT_10:
                blockIndex.add(change.newData.length - headerSize);
                break;
              case FORMAT_3:
                offset = dataFile.writeNext(offset, encodeRecordLength(change.newData.length + 4));
                blockTable.add(new int[] {change.newData.length - headerSize, change.newData.length});
                break;
              default:
                break;
            }
            dataFile.write(offset, change.newData, 0, change.newData.length);
          }
          if (memoryIndexes != null) {
            switch (change.operation) {
              case -75:
              case 71:
                memoryIndexes.addRecord(change.recordNo, change.newData, 0, change.newData.length,
                                        change.evalMode, change.charset);
                break;
              case 74:
                memoryIndexes.replaceRecord(change.recordNo, change.oldData, 0, change.oldData.length,
                                            change.newData, 0, change.newData.length,
                                            change.evalMode, change.charset);
                break;
              case 75:
                memoryIndexes.removeRecord(change.recordNo, change.oldData, 0, change.oldData.length,
                                           change.evalMode, change.charset);
                break;
              default:
                break;
            }
          }
        }
        catch (SQLException ex) {
          if (change.operation == 71) {
            change.recordNo = oldRowId;
          }
          SQLException er = SQLState.SQLException(
              "Failed to commit Record " + change.recordNo + " of table " +
              getTableName() + ":" + ex.getMessage(),
              262144);
          er.setNextException(ex);
          throw er;
        }
        finally {
          if (change.operation == 71 && change.recordNo >= 0) {
            ((LockingTransaction) transaction).registerInsert(oldRowId, change);
          }
          else {
            unlockRecord(oldRowId, lock);
          }
        }
        return;
      }
      default:
        return;
    }
  }

  @Override
  public synchronized void rollback(RowChange op, boolean bookmark) throws SQLException
  {
    switch (op.cursor.getTransaction().isolation) {
      case 2:
      case 4:
      case 8:
        if (bookmark) {
          break;
        }
        ((TransactionalCursor) op.cursor).undo(op);
        return;
      default:
        break;
    }
    checkOpen();
    refreshCursor(op.cursor);
    FileLock lock = lockRecord(op.cursor.getTransaction(), op.recordNo, false, op.timeout);
    try {
      int recordLen = recordLength(op.recordNo);
      dataFile.readAt(recordOffset(op.recordNo), recordBuffer, 0, recordLen);
      if (recordLen != op.newData.length || !ByteArrays.equal(recordBuffer, op.newData)) {
        throw SQLState.SQLException("Failed to rollback Record " + op.recordNo + " of table " +
                              getTableName() +
                              " for that row has been modified by other transaction or process.",
                              262144);
      }
      if (indexTable != null) {
        try {
          if (op.operation != 71 && op.operation != -75) {
            ((CobolIndexTable) indexTable).validateKeys(op.cursor, op.recordNo, op.newData, 0, op.newData.length,
                op.oldData, 0, op.oldData.length, op.timeout, op.evalMode, op.charset);
          }
          switch (op.operation) {
            case -75:
            case 71:
              ((CobolIndexTable) indexTable).removeKeys(op.recordNo, op.newData, 0, op.newData.length,
                  op.timeout, op.evalMode, op.charset);
              break;
            case 74:
              ((CobolIndexTable) indexTable).replaceKeys(op.recordNo, op.newData, 0, op.newData.length,
                  op.oldData, 0, op.oldData.length, op.timeout, op.evalMode, op.charset);
              break;
            case 75:
              ((CobolIndexTable) indexTable).addKeys(op.recordNo, op.oldData, 0, op.oldData.length,
                  op.timeout, op.evalMode, op.charset);
              break;
            default:
              break;
          }
        }
        catch (SQLException ex) {
          SQLException er = SQLState.SQLException(
              "Failed to rollback Record " + op.recordNo + " of table " +
              getTableName() + " because of index issues:" + ex.getMessage(),
              262144);
          er.setNextException(ex);
          throw er;
        }
      }
      switch (op.operation) {
        case -75:
        case 71:
          switch (format) {
            case FORMAT_12:
              dataFile.writeByte(recordOffset(op.recordNo) + layout.columnCount, 0);
              break;
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
              op.newData[0] |= 0x20;
              dataFile.write(recordOffset(op.recordNo), op.newData, 0, 1);
              break;
            case FORMAT_14:
              dataFile.writeByte(recordOffset(op.recordNo) + layout.columnCount + 1L, 0);
              break;
            default:
              dataFile.write(recordOffset(op.recordNo), emptyRecord, 0, op.newData.length);
              break;
          }
          break;
        case 74:
        case 75:
          dataFile.write(recordOffset(op.recordNo), op.oldData, 0, op.oldData.length);
          break;
        default:
          break;
      }
      if (memoryIndexes != null) {
        switch (op.operation) {
          case -75:
          case 71:
            memoryIndexes.removeRecord(op.recordNo, op.newData, 0, op.newData.length, op.evalMode, op.charset);
            break;
          case 74:
            memoryIndexes.replaceRecord(op.recordNo, op.newData, 0, op.newData.length,
                                        op.oldData, 0, op.oldData.length, op.evalMode, op.charset);
            break;
          case 75:
            memoryIndexes.addRecord(op.recordNo, op.oldData, 0, op.oldData.length, op.evalMode, op.charset);
            break;
          default:
            break;
        }
      }
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException(
          "Failed to rollback Record " + op.recordNo + " of table " +
          getTableName() + ":" + ex.getMessage(),
          262144);
      er.setNextException(ex);
      throw er;
    }
    finally {
      unlockRecord(op.recordNo, lock);
    }
  }

  @Override
  protected synchronized boolean updateRecord(Cursor resultSet, int recordNo, RecordBuffer records, int[] columns,
                                              Object[] values, Object[] rawValues, int[] evaluated, boolean recall,
                                              ConnectionInfo options, String charsetN) throws SQLException
  {
    if (recall) {
      boolean recalled = deleteRecord(resultSet, recordNo, false, options, charsetN);
      if (values.length == 0) {
        return recalled;
      }
    }
    checkOpen();
    FileLock lock = null;
    Transaction transaction = resultSet.getTransaction();
    byte[] oldRecord;
    byte[] recordBuf;
    if (transaction.isolation == 0) {
      oldRecord = this.oldRecord;
      recordBuf = this.recordBuffer;
    }
    else {
      oldRecord = new byte[this.oldRecord.length];
      recordBuf = new byte[this.recordBuffer.length];
    }
    boolean direct;
    switch (transaction.isolation) {
      case 2:
      case 4:
      case 8:
        if (transaction.mode == 0) {
          direct = false;
          break;
        }
      default:
        direct = true;
        refreshCursor(resultSet);
        break;
    }
    if (direct) {
      if (recordNo < 1 || recordNo > getRecordCount(false, options.timeout)) {
        throw SQLState.SQLException("Failed to update data because of an invalid record number: " + recordNo + "!",
                                    393216);
      }
      lock = lockRecord(transaction, recordNo, false, options.timeout);
    }
    try {
      int readLen = readRecord(resultSet, recordNo, recordBuf, direct);
      if (readLen == oldRecord.length) {
        System.arraycopy(recordBuf, 0, oldRecord, 0, readLen);
      }
      else {
        oldRecord = ByteArrays.copyOf(recordBuf, 0, readLen);
      }
      System.arraycopy(recordBuf, 0, records.data, records.position * records.recordSize, records.recordSize);
      records.markUpdated(records.position, 1);
      if (evaluated != null) {
        for (int i = 0; i < evaluated.length; i++) {
          values[evaluated[i]] = Expressions.evaluate(rawValues[evaluated[i]], options.evalMode, charsetN);
        }
      }
      int recordLen = recordBuf.length - headerSize;
      for (int i = 0; i < columns.length; i++) {
        writeFieldValue(recordBuf, prefixSize, recordLen, getField(columns[i]), values[i], charsetN);
      }
      writeRecordHeader(recordBuf, 0, recordLen);

      if (ByteArrays.equal(oldRecord, recordBuf)) {
        return true;
      }
      if (indexTable != null) {
        ((CobolIndexTable) indexTable).validateKeys(resultSet, recordNo, oldRecord, 0, oldRecord.length,
                                                    recordBuf, 0, recordBuf.length,
                                                    options.timeout, options.evalMode, charsetN);
      }
      if (direct) {
        if (indexTable != null) {
          ((CobolIndexTable) indexTable).updateSelectedKeys(indexTable.select(this, columns, true), recordNo,
              records.data, records.position * records.recordSize, records.lengths[records.position],
              recordBuf, 0, recordBuf.length, options.timeout, options.evalMode, charsetN);
        }
        long offset = recordOffset(recordNo);
        dataFile.writeAll(offset, recordBuf);
        switch (format) {
          case FORMAT_13:
          case FORMAT_15:
          case FORMAT_16:
            if (blockIndex != null) {
              int pad = padding(recordBuf.length);
              if (pad > 0) {
                dataFile.write(offset + recordBuf.length, recordTrailerBuf, 0, pad);
              }
            }
            break;
          default:
            break;
        }
        if (memoryIndexes != null) {
          memoryIndexes.updateSelected(memoryIndexes.select(this, columns, false), recordNo,
              records.data, records.position * records.recordSize, records.lengths[records.position],
              recordBuf, 0, recordBuf.length, options.evalMode, charsetN);
        }
      }
      if (transaction.mode == 0) {
        switch (transaction.isolation) {
          case 1:
            break;
          case 2:
          case 4:
          case 8:
            ((TransactionalCursor) resultSet).addChange(74, new RecordImage(recordNo, oldRecord, recordBuf));
            break;
          default:
            return true;
        }
        transaction.add((TransactionEntry) new RowChange(resultSet, 74, recordNo, oldRecord, recordBuf,
                                                         options.evalMode, options.timeout, charsetN));
      }
      return true;
    }
    finally {
      unlockRecord(recordNo, lock);
    }
  }

  @Override
  protected synchronized boolean deleteRecord(Cursor resultSet, int recordNo, boolean delete,
                                              ConnectionInfo options, String charsetN) throws SQLException
  {
    checkOpen();
    FileLock lock = null;
    Transaction transaction = resultSet.getTransaction();
    byte[] oldRecord;
    byte[] recordBuf;
    if (transaction.isolation == 0) {
      oldRecord = this.oldRecord;
      recordBuf = this.recordBuffer;
    }
    else {
      oldRecord = new byte[getRecordLength()];
      recordBuf = new byte[getRecordLength()];
    }
    boolean direct;
    switch (transaction.isolation) {
      case 2:
      case 4:
      case 8:
        if (transaction.mode == 0) {
          direct = false;
          break;
        }
      default:
        direct = true;
        refreshCursor(resultSet);
        break;
    }
    if (direct) {
      if (recordNo < 1 || recordNo > getRecordCount(false, options.timeout)) {
        throw SQLState.SQLException("Failed to " + (delete ? "delete" : "recall")
            + " because of an invalid record number: " + recordNo + "!", 393216);
      }
      lock = lockRecord(transaction, recordNo, false, options.timeout);
    }
    try {
      try {
        int readLen = readRecord(resultSet, recordNo, recordBuf, direct);
        if (!delete || isDeleted(recordBuf, 0, readLen)) {
          return delete;
        }
        System.arraycopy(recordBuf, 0, oldRecord, 0, oldRecord.length);
        switch (format) {
          case FORMAT_12:
            recordBuf[layout.columnCount] = 0;
            break;
          case FORMAT_13:
          case FORMAT_15:
          case FORMAT_16:
            recordBuf[0] |= 0x20;
            break;
          case FORMAT_14:
            recordBuf[layout.columnCount + 1] = 0;
            break;
          default:
            System.arraycopy(emptyRecord, 0, recordBuf, 0, recordBuf.length);
            break;
        }
        if (direct) {
          if (indexTable != null) {
            try {
              ((CobolIndexTable) indexTable).removeKeys(recordNo, oldRecord, 0, oldRecord.length,
                                                        options.timeout, options.evalMode, charsetN);
            }
            catch (SQLException ex) {
              SQLException er = SQLState.SQLException(
                  "Failed to " + (delete ? "delete" : "recall") + " Record " +
                  recordNo + " of table " +
                  getTableName() + " because of index issues:" + ex.getMessage(),
                  143360);
              er.setNextException(ex);
              throw er;
            }
          }
          switch (format) {
            case FORMAT_12:
              dataFile.writeByte(recordOffset(recordNo) + layout.columnCount, 0);
              break;
            case FORMAT_13:
            case FORMAT_15:
            case FORMAT_16:
              dataFile.writeByte(recordOffset(recordNo), recordBuf[0]);
              break;
            case FORMAT_14:
              dataFile.writeByte(recordOffset(recordNo) + layout.columnCount + 1L, 0);
              break;
            default:
              dataFile.writeAll(recordOffset(recordNo), recordBuf);
              break;
          }
          if (memoryIndexes != null) {
            memoryIndexes.removeRecord(recordNo, oldRecord, 0, oldRecord.length, options.evalMode, charsetN);
          }
        }
        if (transaction.mode == 0) {
          switch (transaction.isolation) {
            case 1:
              break;
            case 2:
            case 4:
            case 8:
              ((TransactionalCursor) resultSet).addChange(delete ? 75 : -75,
                  new RecordImage(recordNo, oldRecord, recordBuf));
              break;
            default:
              return true;
          }
          transaction.add((TransactionEntry) new RowChange(resultSet, delete ? 75 : -75, recordNo,
                                                           oldRecord, recordBuf, options.evalMode,
                                                           options.timeout, charsetN));
        }
        return true;
      }
      catch (SQLException ex) {
        SQLException er = SQLState.SQLException(
            "Failed to " + (delete ? "delete" : "recall") + " Record " +
            recordNo + " of table " +
            getTableName() + ":" + ex.getMessage(),
            393216);
        er.setNextException(ex);
        throw er;
      }
    }
    finally {
      unlockRecord(recordNo, lock);
    }
  }

  private void writeFieldValue(byte[] buf, int offset, int length, CobolField field, Object value,
                               String charset) throws SQLException
  {
    CobolField.encodeValue(buf,
                           offset + fieldOffset(buf, offset, length, field, 0, charset),
                           fieldLength(buf, offset, length, field, 0, charset),
                           field,
                           value, charset);
  }

  protected CobolIndexTable getIndexSet(ConnectionInfo options) throws SQLException
  {
    ensureIndexes(true, options);
    return (CobolIndexTable) indexTable;
  }

  protected synchronized void ensureIndexes(boolean create, ConnectionInfo options) throws SQLException
  {
    if (!create) {
      return;
    }
    if (indexNames == null) {
      indexNames = new NameIndexMap(5);
      indexKeyCache = new LruCache(200);
    }
    if (create && indexes == null) {
      checkOpen();
      synchronized (indexNames) {
        indexNames.clear();
        indexNames.put("RECNO()", -2);
        indexNames.put("_rowid_", -1);
        ObjectList found = new ObjectList(5);
        if (getDatabase().hasIndexes()) {
          indexTable = CobolIndexTable.openIndexTable(this, found, indexNames, accessMode, lockType, options);
        }
        indexes = found.toArray();
      }
    }
  }

  protected ObjectList findIndexes(int charset, boolean ignored) throws SQLException
  {
    return indexTable == null ? new ObjectList(0) : ((CobolIndexTable) indexTable).listIndexes(charset, ignored);
  }

  @Override
  public int getRecordCount(boolean reload, int retryMax) throws SQLException
  {
    if (reload || accessLimit == MAX_RECORD_COUNT) {
      int returnedRowId;
      switch (format) {
        case FORMAT_1:
        case FORMAT_2:
        case FORMAT_4:
        case FORMAT_5:
        case FORMAT_6:
        case FORMAT_7:
        case FORMAT_13:
        case FORMAT_15:
        case FORMAT_16:
          if (blockIndex == null) {
            returnedRowId = (int) ((dataFile.length() - layout.offset) / getRecordLength());
            break;
          }
          if (accessLimit == MAX_RECORD_COUNT) {
            returnedRowId = (int) seekRecordOffset(layout.offset, MAX_RECORD_COUNT, true);
            break;
          }
          returnedRowId = blockIndex.size();
          break;
        case FORMAT_3:
          returnedRowId = (int) findRecordOffset(MAX_RECORD_COUNT, true);
          break;
        case FORMAT_8:
        case FORMAT_9:
        case FORMAT_10:
          if (accessLimit == MAX_RECORD_COUNT) {
            returnedRowId = (int) seekRecordOffset(layout.offset, MAX_RECORD_COUNT, true);
            break;
          }
          returnedRowId = blockIndex.size();
          break;
        case FORMAT_17:
          returnedRowId = extendedHeader.recordCount;
          break;
        default:
          returnedRowId = (int) ((dataFile.length() - layout.offset) / getRecordLength());
          break;
      }
      if (returnedRowId < 0) {
        returnedRowId = 0;
      }
      setAccessLimit(returnedRowId);
    }
    return accessLimit;
  }

  @Override
  protected final boolean isDeletedAt(RecordBuffer records, int recordNumber) throws SQLException
  {
    byte[] data = records.data;
    int start = recordNumber * getRecordLength();
    switch (format) {
      case FORMAT_12:
        return data[start + layout.columnCount] == 0;
      case FORMAT_13:
      case FORMAT_15:
      case FORMAT_16:
        return (data[start] & 0x20) != 0 && (data[start] & 0x10) == 0;
      case FORMAT_14:
        return data[start + layout.columnCount + 1] == 0;
      default:
        // 所有字段都与空记录相同时视为已删除
        for (int i = 0; i < layout.fields.length; i++) {
          if (records.assigned[recordNumber][i] && records.values[recordNumber][i] != null) {
            return false;
          }
          int fieldStart = fieldOffset(emptyRecord, 0, emptyRecord.length, layout.fields[i], 0, charsetName);
          int fieldSize = fieldLength(emptyRecord, 0, emptyRecord.length, layout.fields[i], 0, charsetName);
          if (ByteArrays.compare(data, start + fieldStart, fieldSize, emptyRecord, fieldStart, fieldSize) != 0) {
            return false;
          }
        }
        return true;
    }
  }

  @Override
  protected boolean isDeleted(byte[] buf, int offset, int length) throws SQLException
  {
    if (buf == null) {
      return true;
    }
    switch (format) {
      case FORMAT_12:
        return buf[offset + layout.columnCount] == 0;
      case FORMAT_13:
      case FORMAT_15:
      case FORMAT_16:
        return (buf[offset] & 0x20) != 0 && (buf[offset] & 0x10) == 0;
      case FORMAT_14:
        return buf[offset + layout.columnCount + 1] == 0;
      default:
        for (int i = 0; i < layout.fields.length; i++) {
          CobolField field = layout.fields[i];
          if (field.getValue() != null && field.getValue() == field.data) {
            continue;
          }
          int fieldStart = fieldOffset(emptyRecord, 0, emptyRecord.length, layout.fields[i], 0, charsetName);
          int fieldSize = fieldLength(emptyRecord, 0, emptyRecord.length, layout.fields[i], 0, charsetName);
          if (ByteArrays.compare(buf, offset + fieldStart, fieldSize, emptyRecord, fieldStart, fieldSize) != 0) {
            return false;
          }
        }
        return true;
    }
  }

  @Override
  protected ColumnMeta getColumnMeta(int columnIndex)
  {
    return getField(columnIndex);
  }

  protected CobolField getField(int index)
  {
    if (index < layout.fields.length) {
      return layout.fields[index];
    }
    index = index - layout.fields.length;
    if (layout.renames != null) {
      if (index < layout.renames.length) {
        return layout.renames[index];
      }
      index = index - layout.renames.length;
    }
    if (layout.groups != null) {
      if (index < layout.groups.length) {
        return layout.groups[index];
      }
      index = index - layout.groups.length;
    }
    return (CobolField) extraFields.get(index);
  }

  @Override
  protected ColumnReader createColumnReader(CursorOwner resultSet, int column, ColumnContext context, int fieldIndex,
                                            String charsetN) throws SQLException
  {
    checkOpen();
    String charset = this.charsetName;
    CobolField field = getField(fieldIndex);
    if (fieldIndex >= layout.fields.length && layout.renames != null
        && fieldIndex < layout.fields.length + layout.renames.length) {
      CobolIndexCursor reader = new CobolIndexCursor(resultSet, column, context, fieldIndex, field.children[0],
                                                     charset);
      reader.setName(field.name);
      return reader;
    }
    return new CobolIndexCursor(resultSet, column, context, fieldIndex, field, charset);
  }

  @Override
  protected FileLock lockRange(Object identity, int lockLevel, boolean shared, int retryMax) throws SQLException
  {
    return getDataFile().lock(identity, lockId(lockLevel), lockLength(lockLevel), shared, retryMax);
  }

  private long lockId(int lockLevel) throws SQLException
  {
    switch (lockType) {
      case 4096:
        return lockLevel == 0 ? 1000000001L : 1000000000L + lockLevel;
      default:
        throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
    }
  }

  private long lockLength(int lockLevel) throws SQLException
  {
    switch (lockType) {
      case 4096:
        return lockLevel == 0 ? 1000000000L : 1L;
      default:
        throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
    }
  }

  private RandomFile getDataFile() throws SQLException
  {
    if (lifecycle.isClosed() || dataFile == null) {
      throw SQLState.SQLException("Failed to access table " + getTableName() + " for it has been closed.",
                                  393216);
    }
    return dataFile;
  }

  @Override
  protected boolean isLocked(int lockLevel) throws SQLException
  {
    checkOpen();
    if (super.isLocked(lockLevel)) {
      return true;
    }
    return dataFile.isLocked(lockId(lockLevel), lockLength(lockLevel), true);
  }

  @Override
  protected byte[][] encodeIndexKey(int indexId, Object key, String charset) throws SQLException
  {
    if (indexes[indexId] instanceof MemoryIndex) {
      return ((MemoryIndex) indexes[indexId]).encodeKey(key, charset);
    }
    return ((IndexKey) indexes[indexId]).encodeKey(key, charset);
  }

  @Override
  protected RowIdSet searchIndex(int relationIndex, KeyCondition referenced, Object[] rowId, String name,
                                 ConnectionInfo options, String charset, boolean forUpdate) throws SQLException
  {
    IntCollector arrays;
    if (forUpdate) {
      arrays = new IntBitSet(getRecordCount(false, options.timeout));
    }
    else {
      arrays = new IntList(5);
    }
    int type = 91;
    if (indexes[relationIndex] instanceof MemoryIndex) {
      MemoryIndex index = (MemoryIndex) indexes[relationIndex];
      if (memoryIndexes != null) {
        memoryIndexes.search(index, arrays, referenced, rowId, options, charset, forUpdate);
      }
    }
    else {
      IndexKey tag = (IndexKey) indexes[relationIndex];
      if (tag.isUnique()) {
        type = 92;
      }
      FileLock lock = tag.lock(true, options.timeout);
      try {
        tag.getTree().search(arrays, referenced, (byte[][]) rowId);
      }
      finally {
        FileLock.release(lock);
      }
    }
    if (forUpdate) {
      return new BitRowIdSet(name, (IntBitSet) arrays);
    }
    return new IntRowIdSet(name, (IntList) arrays, type);
  }

  @Override
  protected int getIndexType(int identity, String indexName, Object[] records) throws SQLException
  {
    checkOpen();
    if (indexNames == null) {
      return 0;
    }
    int index = indexNames.get(indexName);
    if (index < 0 && records != null) {
      loadIndex(indexName, records);
      index = indexNames.get(indexName);
    }
    if (index < 0) {
      // RECNO() 和 _rowid_
      if (index != -2 && index != -1) {
        return 0;
      }
      return 2;
    }
    if (indexes[index] instanceof IndexKey) {
      return ((IndexKey) indexes[index]).keyType;
    }
    return 1;
  }

  private int readRecord(Cursor resultSet, int recordNo, byte[] buf, boolean direct) throws SQLException
  {
    int recordLen = recordLength(recordNo);
    if (direct) {
      if (dataFile.readAt(recordOffset(recordNo), buf, 0, recordLen) == recordLen) {
        afterRecordRead(recordNo, buf, recordLen);
      }
    }
    else {
      if (recordNo > 0) {
        dataFile.readAt(recordOffset(recordNo), buf, 0, recordLen);
      }
      ((TransactionalCursor) resultSet).loadRecord(recordNo, buf, recordLen);
    }
    return recordLen;
  }

  protected static final int dropIndex(StorageFile file, CobolConnection connection, boolean ignoreNull,
                                       String indexName, ObjectList indexes, int charset,
                                       ConnectionInfo options, String charsetN) throws SQLException
  {
    CobolSharedTable table = null;
    try {
      table = openTable(charset, file, connection, 1, options);
      table.ensureLoaded(options);
      table.releaseIndexes();
      ObjectList tmp = new ObjectList(5);
      String idxName = indexName;
      if (idxName == null) {
        if (indexes == null) {
          CobolTableHandle.removeTableFiles(tmp, file, charset, options, true);
        }
        else {
          idxName = (String) indexes.get(0) + "." + CobolIndexTable.getIndexExtension();
        }
      }
      else if (idxName.length() < 5 || idxName.charAt(idxName.length() - 4) != '.') {
        idxName = idxName + "." + CobolIndexTable.getIndexExtension();
      }
      if (idxName != null) {
        StorageFile idxFile = file.resolve(idxName);
        if (!idxFile.exists()) {
          if (ignoreNull) {
            return 0;
          }
          throw SQLState.SQLException("Failed to drop index from " + idxFile + " because it doesn't exist.",
                                      393216);
        }
        if (indexes != null && (indexName != null || indexes.size() != 1)) {
          throw SQLState.SQLException("Now Cobol can't remove one index name from an index file", 393216);
        }
        tmp.add(idxFile);
        IndexCatalog.removeIndex(CobolIndexTable.findMetaFile(file), idxFile, charset, options.charSet);
      }
      for (int i = 0; i < tmp.size(); i++) {
        ((StorageFile) tmp.get(i)).delete();
      }
      return tmp.size();
    }
    catch (SQLException ex) {
      SQLException er = SQLState.SQLException("Failed to drop index file for " + ex.getMessage(), 393216);
      er.setNextException(ex);
      throw er;
    }
    finally {
      if (table != null) {
        table.release(1, -1);
        table = null;
      }
    }
  }
}

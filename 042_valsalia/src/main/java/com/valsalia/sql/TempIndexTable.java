/*
 * Builds a single-file temporary index. Key lengths are computed from sample values, a header page
 * is written into a fresh "TIDX" storage file, and an IndexHandle is opened over that file with
 * the descriptor fields copied in. Afterwards add and remove only reach the index while active is
 * set, and close shuts the file once. tempIndexBuf is the descriptor that both the header write
 * and initIndex read.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.StorageFiles;
import com.valsalia.engine.KeySizes;
import com.valsalia.engine.Task;
import com.valsalia.global.Defaults;
import com.valsalia.global.SQLState;
import com.valsalia.global.TaskContext;
import com.valsalia.sql.common.DataTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Temporary index over keys built from sample values.
 */
class TempIndexTable extends DeletedMarker {
  private IndexInfo tempIndexBuf = new IndexInfo();
  protected IndexHandle index;

  @Override
  protected Object getConnection() {
    return index.owner;
  }

  @Override
  public byte[][] fetchKeys(Object values, String localeName) throws SQLException {
    return index.buildKeys(values, localeName);
  }

  /**
   * Integer types give 4 bytes, the 8-byte group gives 8, BIT gives 1, and binary, character and
   * object samples are sized by KeySizes with the sentinel. An Object[] array sums its elements,
   * so an INTEGER and a BIGINT element give 4+8=12.
   */
  private static final int keyLength(Object sample, int sentinel) throws SQLException {
    int keyLength;
    int dataType = DataTypes.typeOf(sample);
    switch(dataType) {
      case Types.TINYINT: case Types.INTEGER: case Types.SMALLINT:
        keyLength = 4; break;
      case Types.LONGVARBINARY: case Types.VARBINARY: case Types.BINARY:
      case Types.LONGVARCHAR: case Types.CHAR: case Types.VARCHAR:
      case Types.JAVA_OBJECT:
        keyLength = KeySizes.lengthOf(sample,sentinel); break;
      case Types.BIGINT: case 1112:
      case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT:
      case Types.REAL: case Types.DOUBLE:
      case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
        keyLength = 8; break;
      case Types.BIT:
        keyLength = 1; break;
      case Types.ARRAY:
        if (sample instanceof Object[]) {
          Object[] array = (Object[])sample;
          keyLength = 0;
          for (int i=0; i<array.length; i++)
            keyLength += TempIndexTable.keyLength(array[i], sentinel);
          break;
        }
        // not an array: fall through to default
      default:
        throw SQLState.SQLException("Failed to get key length for data type: "+dataType+".", 139264);
    }
    return keyLength;
  }

  /**
   * Create a temporary index by making it named "1" and
   * invoke IndexFile.writeHeaderPage.
   */
  protected TempIndexTable(String caption, Object creator,
                           Object sampleValues, ExecutionContext context, String localeName) throws SQLException {
    tempIndexBuf.setName((Object)"TEMP_INDEX");
    tempIndexBuf.mode = 1;
    tempIndexBuf.name = caption;
    tempIndexBuf.owner = creator;
    // An array sample gives one key part per element, each nullable flag left false by array
    // initialization; any other sample gives a single part.
    if (sampleValues instanceof Object[]) {
      Object[] array = (Object[])sampleValues;
      tempIndexBuf.nullable = new boolean[array.length];
      tempIndexBuf.lengths = new int[array.length];
      tempIndexBuf.totalLength = 0;
      for (int i=0; i<array.length; i++) {
        tempIndexBuf.lengths[i] = keyLength(array[i], context.keyOption);
        tempIndexBuf.totalLength += tempIndexBuf.lengths[i];
      }
    } else {
      tempIndexBuf.nullable = new boolean[] {false};
      tempIndexBuf.lengths = new int[] {keyLength(sampleValues, context.keyOption)};
      tempIndexBuf.totalLength = tempIndexBuf.lengths[0];
    }

    StorageFile[] ff = new StorageFile[1];
    ff[0] = StorageFiles.open("TIDX", context);
    // The header is written under the name "1", and the finally block restores the caption even if
    // the write throws, so initIndex later copies the caption into index.name.
    tempIndexBuf.name = "1";
    try {
      IndexFile.writeHeaderPage(0, ff[0],false,tempIndexBuf,false,0x400, localeName);
    } finally {
      tempIndexBuf.name = caption;
    }
    index = new IndexHandle(ff, 0, 0, null, Defaults.INDEX_SETTING, 0x400, localeName);
    // The key type comes from the whole sample, while the lengths come from its elements.
    index.setKeyType(DataTypes.typeOf(sampleValues));
    initIndex(localeName);
  }

  /**
   * Close this object.
   */
  @Override
  protected synchronized void close() {
    // Clearing active first turns later addKey and removeKey calls into no-ops; nulling the file
    // slot keeps a second close from closing the file again, and close errors are ignored.
    if (active) {
      active = false;
      if (index.files[0]!=null) {
        try { index.files[0].close();} catch(SQLException e) {}
        index.files[0] = null;
      }
    }
  }

  /**
   * Must run after index is constructed; prepare is called only once the name, owner, nullable
   * flags and lengths are copied from tempIndexBuf, and the sink is attached last.
   */
  protected void initIndex(String localeName) throws SQLException {
    index.init(localeName);
    index.name = tempIndexBuf.name;
    index.owner = tempIndexBuf.owner;
    index.nullable = tempIndexBuf.nullable;
    index.lengths = tempIndexBuf.lengths;
    index.totalLength = tempIndexBuf.totalLength;
    index.prepare();
    index.sink = new ResultSink(index);
  }

  @Override
  protected synchronized void addKey(Object obj, int recno, String localeName) throws SQLException {
    if(active) {
      index.addKey(obj, recno, localeName);
    }
  }

  @Override
  protected synchronized void removeKey(Object obj, int recno, String localeName) throws SQLException {
    if(active) {
      index.removeKey(obj, recno, localeName);
    }
  }

  @Override
  protected synchronized void bulkLoad(TaskContext context, Task task, Object[] keys, int i) throws SQLException {
    // Ignores active and i; keys must be a byte[][] at run time, or the cast throws
    // ClassCastException.
    index.getKeyStore().load(context, task, (byte[][])keys);
  }

  @Override
  protected int locate(Object values, String localeName) throws SQLException {
      // Builds the keys the same way fetchKeys does and looks them up in the key store.
      return index.getKeyStore().find(index.buildKeys(values, localeName));
  }
}

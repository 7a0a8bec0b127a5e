/*
 * Reads and keeps up to date a single-key index whose 512-byte header holds a block number, the
 * next free block, key and entry sizes, a key type byte, the entry count and the zero-terminated
 * key expression. refreshState parses that header into fields and sizes every node block from the
 * entry count and entry size. readRecordNumber hands out block offsets and records the next block
 * in the header, which advance writes back only when it changed. seekTo queues an offset that the
 * next readRecordNumber reuses instead of appending. toFieldBytes turns keys into bytes according
 * to the SQL type that countRecords picks from the header type.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.expression.Expressions;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.common.Money;
import com.valsalia.time.Dates;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

class NdxIndex
extends DbfIndex {

  protected int recordCount = 0;
  protected int recordSize = 0;
  /**
   * Set when the in-memory header bytes differ from the file; cleared once advance writes them.
   */
  private boolean headerDirty = false;
  private int nextBlock; // value to be stored in offset 4
  static final int zeroFlag = 0;
  private byte headerType;

  protected int blockSize;

  /**
   * Offset queued by seekTo for the next readRecordNumber; zero means nothing is queued, so offset
   * zero cannot be queued.
   */
  private int pendingOffset = 0;

  protected int getHeaderLength() {
    return 512;
  }

  protected long getDataOffset() {
    return 0L;
  }

  protected NdxIndex(ConcurrentFile[] file, int fCreationMode, String dbfField,
                     short baseLength) throws SQLException {
    super(file, fCreationMode, 0, null, 1, dbfField,
          baseLength);
    refreshState();
  }

  @Override
  protected void refreshState() throws SQLException {
    blockSize = 512;
    data = new byte[blockSize];
    getFile().read(this.offset, data);
    // The header stores block numbers, so multiplying by the 512-byte block size gives a byte
    // offset.
    status = ByteCodec.readInt(data, 0, 4) * blockSize;
    nextBlock = ByteCodec.readInt(data, 4, 4);
    keyLength = ByteCodec.readInt(data, 12, 2);
    recordSize = ByteCodec.readInt(data, 14, 2);
    headerType = data[16];
    recordCount = ByteCodec.readInt(data, 18, 4);

    if (data[23] == '@') {
      kind = 2;
    }
    else {
      kind = 1;
    }
    descending = new boolean[] {
        false};

    // the key expression is a zero-terminated string starting at offset 24
    int index;
    for (index = 24; index < 512; index++) {
      if (data[index] == 0) {
        break;
      }
    }
    if (index > 24) {
      expression = new String(data, 24, index - 24);
    }
    parseIndexExpression(fieldName, false);

    // Node blocks hold an 8-byte prefix plus recordCount entries of recordSize bytes, rounded up
    // to a multiple of 512: 30 entries of 24 bytes give 728, which rounds to 1024, while 20
    // entries give 488, which becomes 512.
    blockSize = 8 + recordCount * recordSize;
    if (blockSize % 512 != 0) {
      blockSize = (blockSize + 512) / 512 * 512;
    }
    if (blockSize != 512) {
      // copyOf keeps the header bytes already read and zero-fills the added space.
      data = Arrays.copyOf(data, blockSize);
    }
    key = new IndexNode(this, blockSize);
  }

  @Override
  protected int countRecords() {
    int result;
    // Picks the key's SQL type code: header type 0 keeps NUMERIC (2) from the expression and
    // otherwise uses VARCHAR (12); type 1 keeps DATE (91) and otherwise uses NUMERIC; any other
    // header type gives VARCHAR.
    switch (headerType) {
      case 0: {
        result = Expressions.getDataType(parsedExpression);
        if (result != 2) {
          result = 12;
        }
        break;
      }
      case 1: {
        result = Expressions.getDataType(parsedExpression);
        if (result != 91) {
          result = 2;
        }
        break;
      }
      default: {
        result = 12;
      }
    }
    return result;
  }

  @Override
  protected synchronized int readRecordNumber() throws SQLException {

    int nextBlockNumber;
    // With no queued offset, or under directIo, a new block is appended; for example, an aligned
    // offset of 1024 with 512-byte blocks stores 3 as the next block and marks the header for
    // writing.
    if (pendingOffset == 0 || directIo) {
      nextBlockNumber = appendAlignedOffset(blockSize);
      nextBlock = nextBlockNumber / blockSize + 1;
      ByteCodec.writeInt(nextBlock, data, 4, 4);
      headerDirty = true;
    }
    else {
      // A queued offset is used once and then cleared, so the following call appends again.
      nextBlockNumber = pendingOffset;
      pendingOffset = 0;
    }
    return nextBlockNumber;
  }

  @Override
  protected synchronized void seekTo(int index) throws SQLException {
    if (pendingOffset != index) {
      pendingOffset = index;
    }
  }

  @Override
  protected synchronized boolean advance(boolean forward) throws SQLException {
    boolean result = false;
    // Writes the header back only when readRecordNumber changed it, and returns true only in that
    // case.
    if (headerDirty) {
      getFile().write(this.offset, data);
      headerDirty = false;
      return true;
    }
    return result;
  }

  @Override
  protected void bindParameter(SortedKeys attr) throws SQLException {
    ((IndexNode) fetchRow()).writeEntries(attr);
  }

  @Override
  protected byte[] computeIndexBytes(int length, Object key, String para)
      throws SQLException {
    // The encoding follows the type chosen from the header, not the runtime class of key.
    return toFieldBytes(countRecords(), key, length, para);
  }

  /**
   * Converts a value to the key bytes of the given SQL type.
   *
   * @param dataType
   *            int
   * @param value
   *            Object
   * @param fieldLength
   *            int
   * @param format
   *            String
   * @throws SQLException
   * @return byte[]
   */
  private final static byte[] toFieldBytes
      (int dataType, Object value, int fieldLength, String format)
      throws SQLException {

    // Null keys get a fixed placeholder of fieldLength bytes; date types and any type code not
    // listed stay all zero.
    if (value == null) {
      byte[] data = new byte[fieldLength];
      switch (dataType) {

        case -7: {
          data[0] = 'F';
          break;
        }
        case -6:
        case -5:
        case 4:
        case 5:
        case 1112: {
          data[0] = (byte) 0x80;
          break;
        }
        case -4:
        case -3:
        case -2:
        case -1:
        case 1:
        case 12: {
          for (int i = 0; i < fieldLength; i++) {
            data[i] = ' ';
          }
          break;
        }
        case 2:
        case 3:
        case 6:
        case 7:
        case 8: {
          data[0] = ('4');
          data[1] = (1);
          break;
        }
      }
      return data;
    }

    switch (dataType) {

      case -7: {
        byte[] b = new byte[1];
        if (Coerce.toBoolean(value)) {
          b[0] = 'T';
        }
        else {
          b[0] = 'F';
        }
        return b;
      }
      case -6:
      case -5:
      case 4:
      case 5: {
        // The sign bit is flipped, so 5 becomes 0x80000005 and -1 becomes 0x7fffffff, which orders
        // negatives below positives when compared as unsigned.
        int v = Coerce.toInt(value, format);
        int tmp;
        // sign bit flipped
        if (v >= 0) {
          tmp = v | 0x80000000;
        }
        else {
          tmp = v & 0x7fffffff;
        }
        return ByteCodec.intToBytes(tmp);
      }
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:

      {
        // Text and binary keys are cut or space-padded to fieldLength, so "AB" with length 4
        // becomes "AB" followed by two spaces.
        byte[] src = Coerce.toBytes(value, format);
        if (src.length == fieldLength) {
          return src;
        }
        byte[] dest = new byte[fieldLength];
        int len = (src.length > fieldLength) ? fieldLength : src.length;
        int i;
        for (i = 0; i < len; i++) {
          dest[i] = src[i];
        }
        for (; i < fieldLength; i++) {
          dest[i] = ' ';
        }
        return dest;
      }

      case 2:
      case 3:
      case 6:
      case 7:
      case 8: {

        double d;
        // The value must be a Number here, otherwise the cast throws ClassCastException.
        d = ( (Number) value).doubleValue();
        byte[] bytes;
        bytes = ByteCodec.doubleToBytes(d);

        // Non-negative doubles get the top bit of the first byte set, and negative ones have every
        // byte inverted, so more negative values end up with smaller patterns.
        if ( (bytes[0] & 0x80) == 0) {
          bytes[0] |= 0x80;
        }
        else { // judge negative
          for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 0xff);
          }
        }
        return bytes;
      }
      case 91:
      case 92:
      case 93: {
        byte[] bytes;
        // Dates become a Julian day number stored as a double, with its byte order reversed.
        bytes = ByteCodec.doubleToBytes(Dates.toJulian(Coerce.toDate(value, format, null)));
        byte[] desc = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
          desc[i] = bytes[bytes.length - 1 - i];
        }
        return desc;
      }
      case 1112: {
        long l;
        if (value instanceof Money) {
          l = ( (Money) value).getValue();
        }
        else {
          // Non-Money values are scaled by four decimal places, so 1.5 becomes 15000, and then the
          // sign bit is flipped as for ints.
          l = BigDecimal.valueOf(Coerce.toDouble(value, format, null)).movePointRight(4).longValue();
        }
        long tmp;
        if (l >= 0) {
          tmp = ( (long) 1 << 63) | l;
        }
        else {
          tmp = ( (long) 1 << 63) - 1 & l;
        }
        return ByteCodec.longToBytes(tmp); // it is a LONG data type
      }
    }
    // Any type code not handled above ends here with error code 139264.
    throw ExceptionFactory.create("Failed to transfer class " +
                                value.getClass().getName() + ": " + value +
                                " to byte[] because data type is " +
                                dataType + ".", 139264);
  }
}

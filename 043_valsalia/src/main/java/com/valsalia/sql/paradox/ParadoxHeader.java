/*
 * Reads, builds and writes the fixed header of a Paradox table file, and maps block numbers to
 * file offsets for block reads and writes through a RandomFile. readHeader parses the 88- or
 * 120-byte fixed part, then the column descriptors, names, field ids and sort name that follow it,
 * and checks that they agree. setup derives the same fields from a column list for a new table,
 * and buildHeader serialises them for writeHeader. Both readHeader and setup finish in
 * computeLayout, which derives per-block and key sizes. updateHeader and loadHeader patch or
 * reread only the changing counters in headerBytes, which only readHeader fills.
 */
package com.valsalia.sql.paradox;

import com.valsalia.binary.ByteCodec;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.storage.RandomFile;

import java.sql.SQLException;

/**
 * Holds one table's header fields; integer fields keep the raw header values at the offsets
 * readHeader and buildHeader use, and the derived fields are filled in by computeLayout.
 */
class ParadoxHeader {
  static final byte TYPE_0 = 0;
  static final byte TYPE_2 = 2;
  static final byte TYPE_1 = 1;
  static final byte TYPE_4 = 4;
  static final byte TYPE_7 = 7;
  static final byte TYPE_3 = 3;
  static final byte TYPE_5 = 5;
  static final byte TYPE_6 = 6;
  static final byte TYPE_8 = 8;
  /**
   * The fixed part as read from disk (88 or 120 bytes, from headerSizeFor); updateHeader,
   * loadHeader and writeBlockWithHeader patch and rewrite this array in place.
   */
  byte[] headerBytes;
  /**
   * Bytes per record from header offset 0; for types 1, 4 and 7 it is six bytes more than the sum
   * of the column sizes.
   */
  int recordSize;
  /**
   * Total header bytes before block 1; blockOffset adds block positions to it.
   */
  int headerSize;
  byte fileType;
  /**
   * In bytes: header byte 5 times 1024, accepted only from 1024 to 32768.
   */
  int blockSize;
  int recordCount;
  int blockCount;
  int firstBlock;
  int auxWordA;
  int auxWordB;
  /**
   * Header byte 20, incremented before each header or block write, so it wraps within a byte.
   */
  private byte writeCounter;
  short firstFieldFlags;
  int signature;
  int secondaryCount;
  short auxByte;
  int fieldCount;
  int keyFieldCount;
  int encryptionKey;
  short codePageByte;
  byte sortTypeExt;
  /**
   * Four bytes from header offset 44; typeBlock reads its second byte.
   */
  byte[] sortData;
  int auxPointer;
  int basePointer;
  byte writeMode;
  byte fileVersion;
  int headerBlocks;
  byte tableFlags;
  int fileOffset64;
  int autoIncValue;
  int flagsInt;
  int extraFlags;
  byte encryptFlag;
  int headerLength;
  byte indexFlags;
  short sortFlagA;
  short sortFlagB;
  int encryptionSeed;
  int modifiedTime;
  int nextFieldId;
  int fieldPropsOffset;
  int extraOffset;
  int codePageId;
  int nameOffset;
  int modCounterA;
  int modCounterB;
  /**
   * One entry per field, in header order; its length is fieldCount.
   */
  ParadoxColumn[] columns = null;
  byte[] sortName;
  byte[] auxText;
  int titlePointer;
  byte[] titleBytes;
  /**
   * Records that fit in one block, set by computeLayout.
   */
  int recordsPerBlock;
  int capacity;
  /**
   * Bytes of the key part of a record, set by computeLayout per file type.
   */
  int keyRecordSize;
  boolean nullableKeys = false;
  boolean bit4;
  boolean caseInsensitive;
  /**
   * Key taken from offset 37 of an 88-byte header or offset 92 of a 120-byte header; a nonzero
   * value routes block I/O through ParadoxCipher.
   */
  int encryptionKeyValue;
  /**
   * Scratch block shared by the encrypted block paths; it is only touched inside synchronized
   * (this).
   */
  byte[] encryptBuffer;
  /**
   * Head of the chain of freed blocks (0: none) and the changes since the file was set up, as
   * ParadoxIndex keeps them; no header byte is known to hold them, so they last while the file is
   * open.
   */
  int freeBlock;
  int changeCount;

  /**
   * The predicates below split the nine type bytes: group B is 3, 5, 6 and 8, group A adds 0 and
   * 2, and isTypeOneOrVariant covers 1, 4 and 7.
   */
  protected static boolean isTypeZeroOrTwo(final byte b) {
    return b == ParadoxHeader.TYPE_0 || b == ParadoxHeader.TYPE_2;
  }

  protected static boolean isTypeOne(final byte b) {
    return b == ParadoxHeader.TYPE_1;
  }

  protected static boolean isTypeGroupA(final byte b) {
    return ParadoxHeader.isTypeZeroOrTwo(b) || ParadoxHeader.isTypeGroupB(b);
  }

  protected static boolean isTypeOneOrVariant(final byte b) {
    return ParadoxHeader.isTypeOne(b) || ParadoxHeader.isTypeFourOrSeven(b);
  }

  protected static boolean isTypeFourOrSeven(final byte b) {
    return b == ParadoxHeader.TYPE_4 || b == ParadoxHeader.TYPE_7;
  }

  protected static boolean isTypeGroupB(final byte b) {
    return ParadoxHeader.isTypeThreeOrFive(b) || ParadoxHeader.isTypeSixOrEight(b);
  }

  private static boolean isTypeThreeOrFive(final byte b) {
    return b == ParadoxHeader.TYPE_3 || b == ParadoxHeader.TYPE_5;
  }

  private static boolean isTypeSixOrEight(final byte b) {
    return b == ParadoxHeader.TYPE_6 || b == ParadoxHeader.TYPE_8;
  }

  /**
   * Four bytes with the type byte in the third position, for example type 2 gives {0, 0, 2, 0}.
   */
  protected static byte[] typeBytes(final byte fileType) {
    return new byte[] { 0, 0, fileType, 0 };
  }

  /**
   * For types 1, 4 and 7 the second sort byte goes first; for group B it goes last; any other type
   * gets four zeros. sortData must be set for the first two cases.
   */
  protected static byte[] typeBlock(final ParadoxHeader header, final byte fileType) {
    if (ParadoxHeader.isTypeOneOrVariant(fileType))
      return new byte[] { header.sortData[1], 0, 0, 0 };
    else if (ParadoxHeader.isTypeGroupB(fileType))
      return new byte[] { 0, 0, 0, header.sortData[1] };
    else
      return new byte[4];
  }

  /**
   * Parses and validates the full header, throwing SQLException on the first inconsistency, then
   * fills columns and calls computeLayout. The 256-byte buffer first holds the fixed part and is
   * then reused, or replaced, for the variable part.
   */
  protected void readHeader(final RandomFile file) throws SQLException {
    byte[] buffer = new byte[256];
    // A read shorter than 120 bytes is rejected even for 88-byte headers, so a table file needs at
    // least 120 bytes.
    int count = file.read(0L, buffer, 0, 120);
    if (count < 120)
      throw SQLState.SQLException("An invalid Paradox file header: inner code 0x001", 147456);
    recordSize = ByteCodec.getInt(buffer, 0, 2);
    this.headerSize = ByteCodec.getInt(buffer, 2, 2);
    fileType = buffer[4];
    // The block size byte is read unsigned and scaled, so 4 gives 4096 bytes.
    blockSize = com.valsalia.bytes.ByteUtils.toUnsigned(buffer[5]) * 1024;
    recordCount = ByteCodec.getInt(buffer, 6, 4);
    blockCount = ByteCodec.getInt(buffer, 10, 2);
    firstBlock = ByteCodec.getInt(buffer, 12, 2);
    auxWordA = ByteCodec.getInt(buffer, 14, 2);
    auxWordB = ByteCodec.getInt(buffer, 16, 2);
    writeCounter = buffer[20];
    firstFieldFlags = (short) ByteCodec.getInt(buffer, 21, 1);
    signature = ByteCodec.getInt(buffer, 22, 4);
    secondaryCount = ByteCodec.getInt(buffer, 30, 2);
    auxByte = (short) ByteCodec.getInt(buffer, 32, 1);
    fieldCount = ByteCodec.getInt(buffer, 33, 2);
    keyFieldCount = ByteCodec.getInt(buffer, 35, 2);
    encryptionKey = ByteCodec.getInt(buffer, 37, 4);
    codePageByte = com.valsalia.bytes.ByteUtils.toUnsigned(buffer[41]);
    sortTypeExt = buffer[42];
    sortData = ArrayUtil.subarray(buffer, 44, 4);
    basePointer = ByteCodec.getInt(buffer, 52, 4);
    writeMode = buffer[56];
    fileVersion = buffer[57];
    headerBlocks = ByteCodec.getInt(buffer, 58, 2);
    tableFlags = buffer[61];
    fileOffset64 = ByteCodec.getInt(buffer, 64, 4);
    autoIncValue = ByteCodec.getInt(buffer, 68, 4);
    flagsInt = ByteCodec.getInt(buffer, 73, 4);
    extraFlags = ByteCodec.getInt(buffer, 77, 2);
    encryptFlag = buffer[79];
    headerLength = ByteCodec.getInt(buffer, 81, 2);
    indexFlags = buffer[85];

    // Range checks come before any further parsing, so an unknown type, block size or version
    // stops here.
    if (fileType > TYPE_8 || fileType < 0)
      throw SQLState.SQLException("An unkown Paradox file type. Please email support@paradox-driver.example a sample file for support.", 786690);
    if (blockSize < 1024 || blockSize > 32 * 1024)
      throw SQLState.SQLException("An unkown Paradox block size. Please email support@paradox-driver.example a sample file for support.", 786690);
    if (fileVersion < 3 || fileVersion > 12)
      throw SQLState.SQLException("An unkown Paradox file version. Please email support@paradox-driver.example a sample file for support.", 786690);
    // firstBlock must equal headerBlocks, and keyFieldCount may not exceed fieldCount.
    if (recordSize == 0 || headerSize == 0 || fieldCount <= 0 || fieldCount >= 256 || firstBlock != headerBlocks || keyFieldCount > fieldCount)
      throw SQLState.SQLException("An invalid Paradox file header: inner code 0x002", 147456);
    // Keeps only the fixed part: 120 bytes for version 5 and up, except types 1, 4 and 7, which
    // use 88. For example, version 7 type 0 keeps 120 and version 7 type 1 keeps 88.
    this.headerBytes = ArrayUtil.subarray(buffer, 0, ParadoxHeader.headerSizeFor(fileType, fileVersion));
    // Only 120-byte headers carry offsets 88 to 119.
    if (this.headerBytes.length == 120) {
      sortFlagA = (short) ByteCodec.getInt(buffer, 88, 2);
      sortFlagB = (short) ByteCodec.getInt(buffer, 90, 2);
      encryptionSeed = ByteCodec.getInt(buffer, 92, 4);
      modifiedTime = ByteCodec.getInt(buffer, 96, 4);
      nextFieldId = ByteCodec.getInt(buffer, 100, 2);
      fieldPropsOffset = ByteCodec.getInt(buffer, 102, 2);
      extraOffset = ByteCodec.getInt(buffer, 104, 2);
      codePageId = ByteCodec.getInt(buffer, 106, 2);
      nameOffset = ByteCodec.getInt(buffer, 110, 2);
      modCounterA = ByteCodec.getInt(buffer, 112, 4);
      modCounterB = ByteCodec.getInt(buffer, 116, 4);
      // nextFieldId must exceed every field count; the field id check below relies on it.
      if (nextFieldId <= fieldCount)
        throw SQLState.SQLException("An invalid Paradox file header: inner code 0x003", 147456);
    } else
      codePageId = ParadoxHeader.codePageForSortOrder(codePageByte);
    // Picks the key location that exists in this header size, and any nonzero key is rejected just
    // below.
    encryptionKeyValue = this.headerBytes.length == 88 ? encryptionKey : encryptionSeed;
    if (encryptionKeyValue != 0)
      throw SQLState.SQLException("You're using an evaluation package. Only commercial package supports encrypted Paradox table.", 40960);
    // The variable part is headerSize minus the fixed part; for example 2048 minus 120 gives 1928,
    // more than 256, so a new buffer is made.
    if (buffer.length < this.headerSize - this.headerBytes.length)
      buffer = new byte[this.headerSize - this.headerBytes.length];
    // From here pos counts from the end of the fixed part, so an absolute header offset is
    // headerBytes.length plus pos.
    if (file.read(this.headerBytes.length, buffer, 0, this.headerSize - this.headerBytes.length) < this.headerSize - this.headerBytes.length)
      throw SQLState.SQLException("An invalid Paradox file header: inner code 0x004", 147456);
    int pos = 0;

    columns = new ParadoxColumn[fieldCount];
    int offset = 0;
    // Each field has a two-byte descriptor, a kind and a size, and positions accumulate so column
    // i starts after columns 0 to i-1.
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new ParadoxColumn(i, offset);
      ParadoxField.initColumn(columns[i], buffer[pos], buffer[pos + 1] & 0xff, offset);
      pos += 2;
      offset += columns[i].getSize();
    }

    // The summed sizes must match recordSize, or recordSize minus 6 for types 1, 4 and 7. For
    // example, sizes 4, 10 and 8 give 22, so recordSize 28 passes only for those types.
    if (offset != recordSize && (offset != recordSize - 6 || !(ParadoxHeader.isTypeOne(fileType) || ParadoxHeader.isTypeFourOrSeven(fileType))))
      throw SQLState.SQLException("The record size is inconsistent with column information.", 147456);
    // A four-byte pointer follows the descriptors; setup computes the value buildHeader writes
    // here.
    titlePointer = ByteCodec.getInt(buffer, pos, 4);
    pos += 4;

    // Group A headers hold a four-byte pointer per field here.
    if (ParadoxHeader.isTypeGroupA(fileType)) {
      // skip column caption offsets
      pos += fieldCount * 4;
    }

    // extract the table name.
    titleBytes = ByteArrays.readTerminated(buffer, pos, fieldEntrySize(fileVersion), (byte) 0x00);
    // The table name sits in a fixed slot of 79 bytes (261 from version 12), so pos skips the
    // whole slot whatever the name length.
    pos += fieldEntrySize(fileVersion);

    // extract the other definition parts.
    if (fileVersion >= 0x04 && !ParadoxHeader.isTypeOne(fileType) && !ParadoxHeader.isTypeFourOrSeven(fileType)) {
      // extract column names.
      for (int i = 0; i < columns.length; i++) {
        // Names are zero-terminated and read one after another; each must be 1 to 261 bytes long,
        // and pos skips the terminator too.
        columns[i].data = ByteArrays.readTerminated(buffer, pos, buffer.length - pos, (byte) 0);
        if (columns[i].data.length > 261 || columns[i].data.length == 0)
          throw SQLState.SQLException("An invalid Paradox column name length", 213249);
        pos += columns[i].data.length + 1;
      }
      // skip the encryption data
      if (encryptionKeyValue != 0 && tableFlags != 0) {
        // Skipped in whole 256-byte units plus one byte per field. For example, tableFlags 1 and
        // fieldCount 10 give (34 - 1) / 256 + 1 = 1 unit, so pos advances 256 + 10 = 266.
        pos += 256 * ((tableFlags * (24 + fieldCount) - 1) / 256 + 1) + fieldCount;
      }
      // extract column field ids
      if (fileVersion > 0x04) {
        // fieldPropsOffset, nameOffset and extraOffset count from header offset 88, so each
        // section must begin exactly there.
        if (this.headerBytes.length + pos != 88 + fieldPropsOffset)
          throw SQLState.SQLException("An invalid Paradox file header: inner code 0x005", 147456);
        for (int i = 0; i < fieldCount; i++) {
          columns[i].fieldId = ByteCodec.getInt(buffer, pos, 2);
          // Ids below nextFieldId are accepted, and any id in group B; an id equal to nextFieldId
          // also passes and raises it by one, while a larger id throws.
          if (columns[i].fieldId < nextFieldId || ParadoxHeader.isTypeGroupB(fileType)) { // ("proper field id")
          } else if (columns[i].fieldId == nextFieldId) // ("auxilliary field id")
            nextFieldId = columns[i].fieldId + 1;
          else
            throw SQLState.SQLException("An invalid Paradox file header: inner code 0x006", 147456);
          pos += 2;
        }
      }
      // extract sort name
      if (ParadoxHeader.headerSizeFor(fileType, fileVersion) != 88) {
        // The sort name must be non-empty: an end equal to pos throws.
        if (this.headerBytes.length + pos != 88 + nameOffset)
          throw SQLState.SQLException("An invalid Paradox file heade: inner code 0x007r", 147456);
        int end = ArrayUtil.indexOfByte(buffer, pos, buffer.length - pos, (byte) 0);
        if (end > pos) {
          sortName = ByteArrays.readTerminated(buffer, pos, end - pos, (byte) 0);
          pos += sortName.length + 1;
        } else
          throw SQLState.SQLException("An invalid Paradox file header: inner code 0x007", 147456);
      }
      // extract aux text
      if (ParadoxHeader.isTypeSixOrEight(fileType)) {
        // Only types 6 and 8 carry this extra zero-terminated text, again placed by an offset
        // counted from 88.
        if (this.headerBytes.length + pos != 88 + extraOffset)
          throw SQLState.SQLException("An invalid Paradox file header: inner code 0x008", 147456);
        int end = ArrayUtil.indexOfByte(buffer, pos, buffer.length - pos, (byte) 0);
        if (end > pos) {
          auxText = ByteArrays.readTerminated(buffer, pos, end - pos, (byte) 0);
          pos += auxText.length + 1;
        } else
          throw SQLState.SQLException("An invalid Paradox file header: inner code 0x009", 147456);
      }
      // Everything consumed must fit within the headerLength recorded at offset 81.
      if (this.headerBytes.length + pos > headerLength)
        throw SQLState.SQLException("An invalid Paradox file header: inner code 0x00A", 147456);
    }
    this.computeLayout();

  }

  /**
   * 120 for version 5 and up unless the type is 1, 4 or 7; otherwise 88.
   */
  private static int headerSizeFor(final byte fileType, final int fileVersion) {
    return fileVersion >= 5 && !ParadoxHeader.isTypeOne(fileType) && !ParadoxHeader.isTypeFourOrSeven(fileType) ? 120 : 88;
  }

  /**
   * Width of the fixed table-name slot: 79 bytes below version 12, 261 from version 12.
   */
  private static int fieldEntrySize(final int fileVersion) {
    return fileVersion < 12 ? 79 : 261;
  }

  /**
   * Maps a sort order byte to a code page number; many bytes share one page, for example 0, 20 and
   * 22 all give 437, and any byte not listed throws.
   */
  private static int codePageForSortOrder(final short sortOrder) throws SQLException {
    switch (sortOrder) {
        case 0:
        case 20:
        case 22:
        case 40:
        case 107:
        case 183:
        case 209:
        case 221:
        case 227:
        case 236:
        case 237:
        case 238:
        case 240:
        case 241:
        case 244:
        case 253:
            return 437;
        case 3:
        case 233:
            return 936;
        case 5:
        case 17:
        case 19:
        case 24:
        case 30:
        case 41:
        case 43:
        case 44:
        case 47:
        case 51:
        case 55:
        case 56:
        case 58:
        case 60:
        case 64:
        case 78:
        case 93:
        case 98:
        case 100:
        case 105:
        case 120:
        case 161:
        case 220:
            return 1252;
        case 10:
        case 49:
        case 239:
            return 932;
        case 13:
        case 116:
        case 143:
        case 148:
        case 177:
        case 242:
        case 252:
            return 852;
        case 14:
        case 53:
        case 122:
            return 1253;
        case 18:
        case 246:
            return 949;
        case 27:
        case 39:
        case 84:
        case 131:
        case 235:
        case 243:
        case 247:
        case 251:
            return 850;
        case 35:
        case 125:
            return 862;
        case 42:
        case 83:
        case 94:
        case 111:
        case 225:
            return 1250;
        case 48:
            return 895;
        case 63:
            return 1256;
        case 71:
        case 181:
            return 868;
        case 74:
        case 109:
            return 737;
        case 76:
            return 1255;
        case 91:
            return 592;
        case 117:
        case 166:
            return 874;
        case 129:
        case 192:
            return 866;
        case 130:
        case 222:
        case 230:
            return 865;
        case 132:
        case 255:
            return 950;
        case 198:
            return 857;
        case 208:
            return 861;
        case 213:
            return 1254;
        case 226:
            return 867;
        case 248:
            return 860;
        default:
            throw SQLState.SQLException("Paradox has an unsupported sortOrder:" + sortOrder, 139264);
    }
  }

  /**
   * Fills the header for a new table from columnList, whose entries are ParadoxColumn copies or
   * ColumnDefinitions; the first kfc columns form the key. A blockSize under 1024 is replaced by
   * 2048, 4096, 16384 or 32768 as recordSize reaches 32, 64 and 256. headerBlocks and firstBlock
   * are left as they are, so capacity comes from their current values.
   */
  protected void setup(final ObjectList columnList, final int kfc, byte fileType, final byte fileVersion, int blockSize, final byte[] sortData, final byte[] titleBytes, final byte[] auxText, final String encoding) throws SQLException {
    // A keyed table of type 2 is stored as type 0.
    if (fileType == TYPE_2 && kfc > 0)
      fileType = ParadoxHeader.TYPE_0;
    this.fileType = fileType;
    this.fileVersion = fileVersion;
    this.blockSize = blockSize;
    this.sortData = sortData;
    this.titleBytes = titleBytes;
    this.auxText = auxText;

    // set code page
    codePageId = ParadoxTableFile.codePageId(encoding);
    switch (codePageId) {
        case 437:
            codePageByte = 0;
            sortName = ("ascii").getBytes();
            break;
        case 737:
            codePageByte = 74;
            sortName = ("grcp437").getBytes();
            break;
        case 850:
            codePageByte = 84;
            sortName = ("intl850").getBytes();
            break;
        case 852:
            codePageByte = 13;
            sortName = ("czech").getBytes();
            break;
        case 857:
            codePageByte = 198;
            sortName = ("turk").getBytes();
            break;
        case 860:
            codePageByte = 248;
            sortName = ("DB860PT0").getBytes();
            break;
        case 861:
            codePageByte = 208;
            sortName = ("iceland").getBytes();
            break;
        case 862:
            codePageByte = 125;
            sortName = ("hebrew").getBytes();
            break;
        case 863:
            codePageByte = 225;
            sortName = ("DB863CF1").getBytes();
            break;
        case 865:
            // Code page 865 has two entries, chosen by file version.
            if (fileVersion <= 4) {
                codePageByte = 130;
                sortName = ("nordan").getBytes();
            } else {
                codePageByte = 230;
                sortName = ("nordan40").getBytes();
            }
            break;
        case 866:
            codePageByte = 192;
            sortName = ("cyrr").getBytes();
            break;
        case 867:
            codePageByte = 226;
            sortName = ("cskamen").getBytes();
            break;
        case 868:
            codePageByte = 71;
            sortName = ("Bulgaria").getBytes();
            break;
        case 874:
            codePageByte = 166;
            sortName = ("thai").getBytes();
            break;
        case 895:
            codePageByte = 48;
            sortName = ("czechw").getBytes();
            break;
        case 932:
            codePageByte = 10;
            sortName = ("japan").getBytes();
            break;
        case 936:
            codePageByte = 3;
            sortName = ("china").getBytes();
            break;
        case 949:
            codePageByte = 18;
            sortName = ("korea").getBytes();
            break;
        case 950:
            codePageByte = 132;
            sortName = ("taiwan").getBytes();
            break;
        case 1250:
            codePageByte = 94;
            sortName = ("anpolish").getBytes();
            break;
        case 1251:
            codePageByte = 143;
            sortName = ("ancyrr").getBytes();
            break;
        case 1252:
            codePageByte = 98;
            sortName = ("ANSIINTL").getBytes();
            break;
        case 1253:
            codePageByte = 14;
            sortName = ("angreek1").getBytes();
            break;
        case 1254:
            codePageByte = 213;
            sortName = ("ANTURK").getBytes();
            break;
        case 1255:
            codePageByte = 76;
            sortName = ("ANHEBREW").getBytes();
            break;
        case 1256:
            codePageByte = 63;
            sortName = ("BLWINAR0").getBytes();
            break;
        case 620:
            codePageByte = 143;
            sortName = ("polish").getBytes();
            break;
        case 0:
            codePageByte = 0;
            sortName = ("ascii").getBytes();
            break;
        case 592:
            codePageByte = 91;
            sortName = ("il2czw").getBytes();
            break;
        default:
            throw SQLState.SQLException("Paradox doesn't support codePageID " + codePageId + ". Please email support@paradox-driver.example a paradox sample file and tell him what's your local charset for support.", 786688);
    }

    // ==========================================================
    // fill fields
    this.fieldCount = columnList.size();
    // headerLength sums the section sizes in the order buildHeader writes them. For example,
    // version 7 type 0 with three fields gives 120 + 6 + 4 = 130, plus 12 for the pointers and 79
    // for the name slot, so 221.
    this.headerLength = ParadoxHeader.headerSizeFor(this.fileType, fileVersion) + this.fieldCount * 2 + 4;
    if (ParadoxHeader.isTypeGroupA(this.fileType))
      this.headerLength += this.fieldCount * 4;
    this.headerLength += ParadoxHeader.fieldEntrySize(this.fileVersion);

    // convert field defs
    // check and adjust field size etc.
    int offset = 0;
    columns = new ParadoxColumn[fieldCount];
    for (int i = 0; i < fieldCount; i++) {
      Object o = columnList.get(i);
      ParadoxColumn paradoxColumn = new ParadoxColumn(i, offset);
      if (o instanceof ParadoxColumn)
        paradoxColumn.copyFrom((ParadoxColumn) o);
      else
        ParadoxField.setupColumn(paradoxColumn, (ColumnDefinition) o, encoding);
      // Types 0, 2, 4 and 7, and columns without an id, get ids 1 to fieldCount in list order.
      if (ParadoxHeader.isTypeZeroOrTwo(this.fileType) || ParadoxHeader.isTypeFourOrSeven(this.fileType) || paradoxColumn.fieldId == 0)
        paradoxColumn.fieldId = i + 1;
      paradoxColumn.position = offset;
      offset = offset + paradoxColumn.getSize();
      // Name bytes plus a terminator are counted only where buildHeader writes names; in the
      // example, names of 2, 3 and 4 bytes raise 221 to 233.
      if (fileVersion >= 4 && !ParadoxHeader.isTypeOne(fileType) && !ParadoxHeader.isTypeFourOrSeven(fileType))
        this.headerLength += paradoxColumn.data.length + 1;
      columns[i] = paradoxColumn;
    }
    // recordSize is the plain sum of column sizes before the type-specific extra below.
    this.recordSize = offset;
    // Types 1, 4 and 7 get six extra record bytes, matching the recordSize - 6 check in
    // readHeader.
    if (ParadoxHeader.isTypeOneOrVariant(this.fileType)) {
      this.recordSize += 6;
      this.flagsInt = 1;
    } else if (ParadoxHeader.isTypeGroupB(this.fileType)) {
      // Only the first kfc columns are examined, so kfc must not exceed fieldCount. Any descending
      // key sets bit 32, and any character key sets bit 1 (caseInsensitive: ParadoxIndex upper-cases such keys).
      for (int i = 0; i < kfc; ++i) {
        // indexFlags is only OR-ed, so bits already set stay set.
        if (columns[i].isDescending())
          this.indexFlags |= 32;
        if (ParadoxField.isCharacterType(columns[i].getSqlType()))
          this.indexFlags |= 1;
      }
    }
    // Only the low byte of the first column's id is kept.
    if (ParadoxHeader.isTypeGroupB(this.fileType))
      this.firstFieldFlags = (short) (byte) columns[0].fieldId;

    // In the example 233 - 88 gives fieldPropsOffset 145; two bytes per field id raise
    // headerLength to 239, nameOffset becomes 151, and the sort name "ascii" with its terminator
    // makes 245.
    this.fieldPropsOffset = this.headerLength - 88;
    if (fileVersion > 4)
      this.headerLength += fieldCount * 2;
    if (ParadoxHeader.headerSizeFor(fileType, fileVersion) != 88) {
      this.nameOffset = this.headerLength - 88;
      this.headerLength += sortName.length + 1;
    }
    if (ParadoxHeader.isTypeSixOrEight(fileType)) {
      this.extraOffset = this.headerLength - 88;
      this.headerLength += this.auxText.length + 1;
    }

    // determine block size
    if (this.blockSize < 1024)
      if (this.recordSize < 32)
        this.blockSize = 2048;
      else if (this.recordSize < 64)
        this.blockSize = 4096;
      else if (this.recordSize < 256)
        this.blockSize = 16 * 1024;
      else
        this.blockSize = 32 * 1024;

    // Rounds up to the next multiple of 2048, and an exact multiple gains a full 2048 more, so 245
    // gives 2048 and 2048 gives 4096.
    this.headerSize = (this.headerLength / 2048 + 1) * 2048;

    if (kfc > 0) {
      this.keyFieldCount = kfc;
      // The signature is set only for keyed tables; keyless tables keep whatever value the field
      // held.
      this.signature = 0x83361E94;
    } else
      this.keyFieldCount = 0;
    this.basePointer = 0x8336525A;
    // Derived from basePointer plus 4 and six bytes per field; buildHeader builds the name
    // pointers from it.
    this.titlePointer = this.basePointer + 4 + 6 * this.fieldCount;
    // Only 120-byte headers store these fields.
    if (ParadoxHeader.headerSizeFor(this.fileType, fileVersion) == 120) {
      this.encryptionKey = 0xff00ff00;
      this.sortFlagA = this.sortFlagB = (short) (0x100 + this.fileVersion);
      this.nextFieldId = this.fieldCount + 1;
    }
    this.computeLayout();
  }

  /**
   * Derives sizes from fields set by readHeader or setup; recordSize must be nonzero. For example,
   * blockSize 4096 and recordSize 40 give (4096 - 6) / 40 = 102 records per block, and capacity is
   * that count times firstBlock.
   */
  private void computeLayout() {
    this.recordsPerBlock = (this.blockSize - 6) / this.recordSize;
    this.capacity = this.firstBlock * this.recordsPerBlock;
    // For types 0 and 2, nullableKeys only ever turns true here, and the key part is the first
    // keyFieldCount columns or, without keys, the whole record.
    if (ParadoxHeader.isTypeZeroOrTwo(this.fileType)) {
      // Any LOB column (initColumn marks exactly the LOB kinds nullable) means the table has an MB file.
      for (int i = 0; i < this.columns.length; ++i)
        if (this.columns[i].nullable)
          this.nullableKeys = true;
      if (this.keyFieldCount > 0) {
        this.keyRecordSize = 0;
        for (int i = 0; i < this.keyFieldCount; ++i)
          this.keyRecordSize += this.columns[i].getSize();
      } else
        this.keyRecordSize = this.recordSize;
    } else {
      // Types 1, 4 and 7 drop the six extra bytes; group B drops two bytes and takes two flags
      // from indexFlags.
      this.nullableKeys = false;
      if (ParadoxHeader.isTypeOneOrVariant(this.fileType))
        this.keyRecordSize = this.recordSize - 6;
      else {
        this.keyRecordSize = this.recordSize - 2;
        this.bit4 = ((this.indexFlags & 0x10) != 0);
        this.caseInsensitive = ((this.indexFlags & 0x1) != 0);
      }
    }
  }

  /**
   * Block 1 starts right after the header. For example, headerSize 2048 and blockSize 4096 put
   * block 3 at 2048 + 2 * 4096 = 10240; the long cast keeps large block numbers from overflowing
   * int.
   */
  protected long blockOffset(final int block) {
    return this.headerSize + (long) (block - 1) * this.blockSize;
  }

  /**
   * Serialises every field into a zero-filled buffer of headerSize bytes, at the same offsets
   * readHeader reads. Zero-filling also supplies each name terminator, since pos skips one byte
   * after every string.
   */
  private final byte[] buildHeader() throws SQLException {
    byte[] buffer = new byte[this.headerSize];
    ByteCodec.putInt(recordSize, buffer, 0, 2);
    ByteCodec.putInt(headerSize, buffer, 2, 2);
    buffer[4] = fileType;
    ByteCodec.putInt(blockSize / 1024, buffer, 5, 1);
    ByteCodec.putInt(recordCount, buffer, 6, 4);
    ByteCodec.putInt(blockCount, buffer, 10, 2);
    ByteCodec.putInt(firstBlock, buffer, 12, 2);
    ByteCodec.putInt(auxWordA, buffer, 14, 2);
    ByteCodec.putInt(auxWordB, buffer, 16, 2);
    // Building the header counts as a write, so the counter goes up here.
    buffer[20] = ++writeCounter;
    // Some fields are written only for the types that carry them and otherwise stay zero: byte 21
    // for group B, 30 to 32 for types 1, 4 and 7, and 35 to 36 for group B or type 0.
    if (ParadoxHeader.isTypeGroupB(fileType))
      ByteCodec.putInt(firstFieldFlags, buffer, 21, 1);
    ByteCodec.putInt(signature, buffer, 22, 4);
    if (ParadoxHeader.isTypeOneOrVariant(fileType)) {
      ByteCodec.putInt(secondaryCount, buffer, 30, 2);
      ByteCodec.putInt(auxByte, buffer, 32, 1);
    }
    ByteCodec.putInt(fieldCount, buffer, 33, 2);
    if (ParadoxHeader.isTypeGroupB(fileType) || fileType == 0)
      ByteCodec.putInt(keyFieldCount, buffer, 35, 2);
    ByteCodec.putInt(encryptionKey, buffer, 37, 4);
    ByteCodec.putInt(codePageByte, buffer, 41, 1);
    ByteArrays.copyInto(sortData, buffer, 44);
    // Offset 48 holds basePointer advanced by two bytes per field.
    ByteCodec.putInt(basePointer + fieldCount * 2, buffer, 48, 4);
    ByteCodec.putInt(basePointer, buffer, 52, 4);
    buffer[56] = writeMode;
    buffer[57] = fileVersion;
    ByteCodec.putInt(headerBlocks, buffer, 58, 2);
    buffer[61] = tableFlags;
    if (ParadoxHeader.isTypeGroupA(fileType))
      ByteCodec.putInt(3871, buffer, 62, 2);
    ByteCodec.putInt(fileOffset64, buffer, 64, 4);
    ByteCodec.putInt(autoIncValue, buffer, 68, 4);
    ByteCodec.putInt(flagsInt, buffer, 73, 4);
    ByteCodec.putInt(extraFlags, buffer, 77, 2);
    buffer[79] = encryptFlag;
    ByteCodec.putInt(headerLength, buffer, 81, 2);
    buffer[85] = indexFlags;
    if (ParadoxHeader.isTypeGroupB(fileType)) {
    }
    // Byte 86 is set for types 0 and 2 from version 5, and for group B.
    if ((ParadoxHeader.isTypeZeroOrTwo(fileType) && fileVersion >= 5) || ParadoxHeader.isTypeGroupB(fileType))
      buffer[86] = 0x20;
    int pos = 88;
    if (ParadoxHeader.headerSizeFor(fileType, fileVersion) == 120) {
      ByteCodec.putInt(sortFlagA, buffer, 88, 2);
      ByteCodec.putInt(sortFlagB, buffer, 90, 2);
      ByteCodec.putInt(encryptionSeed, buffer, 92, 4);
      // The stored time is whole seconds since the epoch, truncated to an int.
      modifiedTime = (int) (System.currentTimeMillis() / 1000L);
      ByteCodec.putInt(modifiedTime, buffer, 96, 4);
      ByteCodec.putInt(nextFieldId, buffer, 100, 2);
      ByteCodec.putInt(fieldPropsOffset, buffer, 102, 2);
      ByteCodec.putInt(extraOffset, buffer, 104, 2);
      ByteCodec.putInt(codePageId, buffer, 106, 2);
      ByteCodec.putInt(0x101, buffer, 108, 2);
      ByteCodec.putInt(nameOffset, buffer, 110, 2);
      ByteCodec.putInt(modCounterA, buffer, 112, 4);
      ByteCodec.putInt(modCounterB, buffer, 116, 4);
      pos = 120;
    }
    // column type and size pairs
    for (int i = 0; i < columns.length; i++) {
      buffer[pos++] = columns[i].kind;
      // Kind 0x17 stores its scale in the size byte; every other kind stores its size.
      buffer[pos++] = (byte) (columns[i].kind == 0x17 ? columns[i].getScale() : columns[i].getSize());
    }
    ByteCodec.putInt(titlePointer, buffer, pos, 4);
    pos += 4;
    // Each name pointer starts after the title slot and moves on by the previous name length plus
    // its terminator, so it matches where the names are written below.
    if (ParadoxHeader.isTypeGroupA(fileType)) {
      // column name pointers
      int pointer = titlePointer + fieldEntrySize(fileVersion);
      for (int i = 0; i < columns.length; i++) {
        ByteCodec.putInt(pointer, buffer, pos, 4);
        pointer += columns[i].data.length + 1;
        pos += 4;
      }
    }
    // The title is copied into its slot and pos then skips the full slot width, as readHeader
    // expects.
    ByteArrays.copyInto(titleBytes, buffer, pos);
    pos += fieldEntrySize(fileVersion);
    // Same condition as readHeader, so names, field ids, sort name and extra text appear only
    // where readHeader looks for them.
    if (fileVersion >= 4 && !ParadoxHeader.isTypeOne(fileType) && !ParadoxHeader.isTypeFourOrSeven(fileType)) {
      for (int i = 0; i < columns.length; i++) {
        ByteArrays.copyInto(columns[i].data, buffer, pos);
        pos += columns[i].data.length + 1;
      }
      if (fileVersion > 4) {
        for (int i = 0; i < columns.length; i++) {
          ByteCodec.putInt(columns[i].fieldId, buffer, pos, 2);
          pos += 2;
        }
      }
      if (ParadoxHeader.headerSizeFor(fileType, fileVersion) != 88) {
        ByteArrays.copyInto(sortName, buffer, pos);
        pos += sortName.length + 1;
      }
      if (ParadoxHeader.isTypeSixOrEight(fileType)) {
        ByteArrays.copyInto(auxText, buffer, pos);
        pos += auxText.length + 1;
      }
    }
    return buffer;
  }

  // reorders the column list to follow the given mapping
  protected static void remapColumns(ObjectList columnList, int[][] columnRemap) {
    if (columnRemap == null || columnRemap[0] == null)
      return;
    boolean reordered = false;
    // A mapping that only repeats 0, 1, 2 and so on leaves the list untouched.
    for (int i = 0; i < columnRemap[0].length; i++) {
      if (columnRemap[0][i] != i) {
        reordered = true;
        break;
      }
    }
    if (reordered) {
      int length = columnRemap[0].length;
      int[] remap = new int[columnList.size()];
      for (int i = 0; i < columnList.size(); i++) {
        // remap[i] is the new position of old column i; unlisted columns take positions from
        // length upward.
        int index = ArrayUtil.indexOf(columnRemap[0], i);
        if (index < 0) {
          remap[i] = length;
          length++;
        } else
          remap[i] = index;
      }
      ObjectList copy = new ObjectList(columnList.size());
      copy.addAll(columnList);
      columnList.clear();
      for (int i = 0; i < remap.length; i++)
        columnList.add(copy.get(ArrayUtil.indexOf(remap, i)));
      if (columnRemap[1] != null) {
        for (int i = 0; i < columnRemap[1].length; ++i)
          columnRemap[1][i] = remap[columnRemap[1][i]];
      }
    }
  }

  /**
   * Compares name bytes with each column's stored name and returns the first match; with no match
   * it throws, naming the column decoded through TextCodec.
   */
  protected static ParadoxColumn findColumn(final ParadoxHeader header, final byte[] name_bytes, final String columnName) throws SQLException {
    ParadoxColumn[] columns = header.columns;
    // find in original order
    for (int i = 0; i < columns.length; i++)
      if (ArrayUtil.compare(name_bytes, columns[i].data) == 0)
        return columns[i];
    throw SQLState.SQLException("Failed to find column " + TextCodec.decode(name_bytes, columnName), 786692);
  }

  protected void writeHeader(final RandomFile file) throws SQLException {
    // Writes the whole header, including the variable part, from offset 0 and bumps writeCounter.
    file.write(0L, buildHeader());
  }

  /**
   * Patches only the counters and sizes that change while the table is in use, then rewrites the
   * fixed part; headerBytes must already have been read by readHeader.
   */
  protected void updateHeader(final RandomFile file) throws SQLException {
    ByteCodec.putInt(recordCount, headerBytes, 6, 4);
    ByteCodec.putInt(blockCount, headerBytes, 10, 2);
    ByteCodec.putInt(firstBlock, headerBytes, 12, 2);
    ByteCodec.putInt(auxWordA, headerBytes, 14, 2);
    ByteCodec.putInt(auxWordB, headerBytes, 16, 2);
    headerBytes[20] = ++writeCounter;

    if (ParadoxHeader.isTypeOneOrVariant(fileType)) {
      ByteCodec.putInt(secondaryCount, headerBytes, 30, 2);
      ByteCodec.putInt(auxByte, headerBytes, 32, 1);
    }

    ByteCodec.putInt(headerBlocks, headerBytes, 58, 2);
    ByteCodec.putInt(flagsInt, headerBytes, 73, 4);
    ByteCodec.putInt(extraFlags, headerBytes, 77, 2);
    // Only 120-byte headers carry the time and the two modification counters, which go up on each
    // call.
    if (headerBytes.length > 88) {
      modifiedTime = (int) (System.currentTimeMillis() / 1000L);
      ByteCodec.putInt(modifiedTime, headerBytes, 96, 4);
      ByteCodec.putInt(++modCounterA, headerBytes, 112, 4);
      ByteCodec.putInt(++modCounterB, headerBytes, 116, 4);
    }
    file.write(0L, headerBytes);
  }

  /**
   * Rereads the fixed part into headerBytes, using its current length, so counters changed by
   * other writers replace the cached values; secondaryCount and auxByte are read for every type.
   */
  protected void loadHeader(final RandomFile file) throws SQLException {
    file.read(0L, headerBytes);
    recordCount = ByteCodec.getInt(headerBytes, 6, 4);
    blockCount = ByteCodec.getInt(headerBytes, 10, 2);
    firstBlock = ByteCodec.getInt(headerBytes, 12, 2);
    auxWordA = ByteCodec.getInt(headerBytes, 14, 2);
    auxWordB = ByteCodec.getInt(headerBytes, 16, 2);
    writeCounter = headerBytes[20];
    secondaryCount = ByteCodec.getInt(headerBytes, 30, 2);
    auxByte = (short) ByteCodec.getInt(headerBytes, 32, 1);
    sortData = ArrayUtil.subarray(headerBytes, 44, 4);
    writeMode = headerBytes[56];
    headerBlocks = ByteCodec.getInt(headerBytes, 58, 2);
    flagsInt = ByteCodec.getInt(headerBytes, 73, 4);
    extraFlags = ByteCodec.getInt(headerBytes, 77, 2);
    if (headerBytes.length > 88) {
      modifiedTime = ByteCodec.getInt(headerBytes, 96, 4);
      modCounterA = ByteCodec.getInt(headerBytes, 112, 4);
      modCounterB = ByteCodec.getInt(headerBytes, 116, 4);
    }
  }

  /**
   * Reads bs.length bytes from the block start; when a key is set, the buffer is decrypted in
   * place with the block number passed as a short.
   */
  protected int readBlock(final int block, final byte[] bs, final RandomFile file) throws SQLException {
    long offset = blockOffset(block);
    if (encryptionKeyValue == 0)
      return file.read(offset, bs);
    else {
      int count = file.read(offset, bs);
      ParadoxCipher.decrypt(bs, bs, encryptionKeyValue, blockSize, (short) block);
      return count;
    }
  }

  /**
   * Reads data.length bytes starting off bytes into the block; when a key is set, the whole block
   * is decrypted into the shared buffer under the lock and the slice copied out.
   */
  protected void readBlockData(int block, int off, byte[] data, RandomFile file) throws SQLException {
    long offset = blockOffset(block);
    if (encryptionKeyValue == 0)
      file.read(offset + off, data);
    else
      synchronized (this) {
        readBlock(block, encryptBuffer, file);
        ArrayUtil.copy(encryptBuffer, off, data, 0, data.length);
      }
  }

  /**
   * Writes a whole block, encrypting into the shared buffer when a key is set. Then, if
   * headerBytes is set, it bumps the write counter on disk at byte 20 and, for 120-byte headers,
   * both modification counters at bytes 112 to 119.
   */
  protected void writeBlockWithHeader(int block, byte dataWithHeaderInit[], RandomFile file) throws SQLException {
    long offset = blockOffset(block);
    if (encryptionKeyValue == 0)
      file.write(offset, dataWithHeaderInit);
    else
      synchronized (this) {
        ParadoxCipher.encrypt(dataWithHeaderInit, encryptBuffer, encryptionKeyValue, blockSize, (short) block);
        file.write(offset, encryptBuffer);
      }

    if (headerBytes != null) {
      // update the write counter and the modification counters in the header.
      headerBytes[20] = ++writeCounter;
      file.writeByte(20L, headerBytes[20]);
      if (ParadoxHeader.headerSizeFor(fileType, fileVersion) == 120) {
        ByteCodec.putInt(++modCounterA, headerBytes, 112, 4);
        ByteCodec.putInt(++modCounterB, headerBytes, 116, 4);
        file.write(112L, headerBytes, 112, 8);
      }
    }
  }

  /**
   * Writes len bytes of data from index from at off within the block. When a key is set it reads,
   * patches and rewrites the whole block; the nested lock in writeBlockWithHeader re-enters the
   * same monitor. Only that path also bumps the header counters.
   */
  protected void writeBlockRange(int block, int off, byte[] data, int from, int len, RandomFile file) throws SQLException {
    long offset = blockOffset(block);
    if (encryptionKeyValue == 0)
      file.write(offset + off, data, from, len);
    else
      synchronized (this) {
        readBlock(block, encryptBuffer, file);
        ArrayUtil.copy(data, from, encryptBuffer, off, len);
        writeBlockWithHeader(block, encryptBuffer, file);
      }
  }

}

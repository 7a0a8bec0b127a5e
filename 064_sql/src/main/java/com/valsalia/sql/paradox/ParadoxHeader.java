/*
 * Parses, validates, builds and rewrites the fixed header at the start of a table file, and maps
 * block numbers to file offsets for block I/O. readHeader fills the fields from an existing file,
 * while create fills them from a column schema for a new file. Both end in computeDerived, which
 * sets records per block, key length and the index flags. buildHeader serializes the fields for
 * writeHeader. updateHeader and reloadHeader only patch or refresh the mutable counters in the
 * cached headerBytes prefix, so they need readHeader to have run first. Block reads and writes go
 * through blockOffset, and a block write also touches the cached header bytes.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.RandomFile;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.CodePages;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.StringCodec;

import java.sql.SQLException;

/**
 * Holds one table file's header as plain fields shared with the rest of the package; several
 * methods here switch behaviour on fileType through the static isXxx predicates.
 */
class ParadoxHeader
{
  /**
   * File type codes fall into groups: 0 and 2 are data files, 1 is the primary index, 4 and 7 are
   * incremental index files, 3 and 5 are secondary files, and 6 and 8 are secondary inc files.
   */
  static final byte TYPE_FIXED_ZERO = 0;
  static final byte TYPE_KEYED_ONE = 1;
  static final byte TYPE_FIXED_TWO = 2;
  static final byte TYPE_BLOB_THREE = 3;
  static final byte TYPE_MEMO_FOUR = 4;
  static final byte TYPE_BLOB_FIVE = 5;
  static final byte TYPE_EXT_SIX = 6;
  static final byte TYPE_MEMO_SEVEN = 7;
  static final byte TYPE_EXT_EIGHT = 8;
  /**
   * Cached copy of the fixed header prefix, 88 or 120 bytes, taken in readHeader; updateHeader,
   * reloadHeader and writeBlock patch and rewrite it in place, and create does not set it.
   */
  byte[] headerBytes;
  int recordSize;
  int headerSize;
  byte fileType;
  int blockSize;
  int numRecords;
  int numBlocks;
  int firstBlock;
  int lastBlock;
  int usedBlocks;
  private byte fileFlags;
  short autoIncrementStart;
  int headerSignature;
  int numSecondaryIndexes;
  short indexCount;
  int fieldCount;
  int primaryKeyFieldCount;
  int encryptionCheck;
  short sortOrderId;
  byte fileVersion;
  byte[] passwordHash;
  int ignoredField;
  int fileMarker;
  byte tableFlags;
  byte fileVersionNumber;
  int headerFieldCount;
  byte numIndexFields;
  int firstFreeBlock;
  int dataBlockCount;
  int nextAutoIncrement;
  int lastUpdatedFlag;
  byte tableLevel;
  int headerLength;
  byte auxFlags;
  short fileSizeInBlocks;
  short numRecordsInBlock;
  int lookupOffset;
  int lastModifiedTime;
  int firstFieldOffset;
  int secondaryHeaderOffset;
  int memoOffset;
  int codePageId;
  int validityCheckOffset;
  int changeCounter1;
  int changeCounter2;
  /**
   * One entry per column in record order; each entry carries its byte offset inside the record.
   */
  ParadoxField[] fields = null;
  byte[] sortOrderName;
  byte[] secondaryName;
  int fieldNamesPointer;
  byte[] tableName;
  /**
   * Derived by computeDerived and never stored in the file.
   */
  int recordsPerBlock;
  int recordCapacity;
  int keyLength;
  /**
   * Set only for data files that have at least one blob column; computeDerived forces it back to
   * false for any index file.
   */
  boolean hasBlobFields = false;
  /**
   * These three are decoded from auxFlags bits 0x10, 0x01 and 0x20, and only for secondary files.
   */
  boolean uniqueKeys;
  boolean caseInsensitive;
  boolean descending;
  /**
   * Chosen in readHeader from encryptionCheck or lookupOffset; any nonzero value sends block I/O
   * through BlockCipher and the shared blockBuffer.
   */
  int encryptionKey;
  /**
   * Scratch block shared by the encrypted block paths; every use is inside synchronized(this).
   */
  byte[] blockBuffer;

  protected static boolean isDataFile(byte type)
  {
    return type == 0 || type == 2;
  }

  protected static boolean isPrimaryIndexFile(byte type)
  {
    return type == 1;
  }

  /**
   * True for data files and both secondary kinds, which store one 4-byte name pointer per field
   * after the field-type table.
   */
  protected static boolean hasFieldNamePointers(byte type)
  {
    return isDataFile(type) || isSecondaryFile(type);
  }

  /**
   * True for type 1, 4 or 7; these files carry 6 extra bytes per record beyond the column sizes.
   */
  protected static boolean isPrimaryKeyFile(byte type)
  {
    return isPrimaryIndexFile(type) || isIncrementalIndexFile(type);
  }

  protected static boolean isIncrementalIndexFile(byte type)
  {
    return type == 4 || type == 7;
  }

  protected static boolean isSecondaryFile(byte type)
  {
    return isSecondaryIndexFile(type) || isSecondaryIncFile(type);
  }

  private static boolean isSecondaryIndexFile(byte type)
  {
    return type == 3 || type == 5;
  }

  private static boolean isSecondaryIncFile(byte type)
  {
    return type == 6 || type == 8;
  }

  /**
   * Returns a 4-byte value with the given byte at index 2 and zeros elsewhere.
   */
  protected static byte[] makeFlagBytes(byte value)
  {
    return new byte[] { 0, 0, value, 0 };
  }

  /**
   * Places passwordHash[1] at index 0 for primary-key files and at index 3 for secondary files,
   * and returns zeros for data files; passwordHash must hold at least 2 bytes.
   */
  protected static byte[] makeIndexBytes(ParadoxHeader table, byte type)
  {
    if (isPrimaryKeyFile(type))
    {
      return new byte[] { table.passwordHash[1], 0, 0, 0 };
    }
    if (isSecondaryFile(type))
    {
      return new byte[] { 0, 0, 0, table.passwordHash[1] };
    }
    return new byte[] { 0, 0, 0, 0 };
  }

  /**
   * Validates outer to inner: type 0 to 8, block size 1 to 32 KB, version 3 to 12, then field and
   * record consistency. After that it reads the rest of the header, builds the field array and
   * walks the variable-length name area, checking each stored offset against the actual position.
   * Any mismatch throws an SQLException.
   */
  protected void readHeader(RandomFile file)
    throws SQLException
  {
    // Only 120 bytes are read at first. The 256-byte array is reused for the remainder of the
    // header if it is big enough.
    byte[] buffer = new byte[256];
    if (file.read(0L, buffer, 0, 120) < 120)
    {
      throw SqlErrors.create("An invalid Paradox file header: inner code 0x001", 147456);
    }
    this.recordSize = Bytes.readInt(buffer, 0, 2);
    this.headerSize = Bytes.readInt(buffer, 2, 2);
    this.fileType = buffer[4];
    // The stored byte counts kilobytes, so a stored 4 gives a blockSize of 4096.
    this.blockSize = Bytes.toUnsigned(buffer[5]) * 1024;
    this.numRecords = Bytes.readInt(buffer, 6, 4);
    this.numBlocks = Bytes.readInt(buffer, 10, 2);
    this.firstBlock = Bytes.readInt(buffer, 12, 2);
    this.lastBlock = Bytes.readInt(buffer, 14, 2);
    this.usedBlocks = Bytes.readInt(buffer, 16, 2);
    this.fileFlags = buffer[20];
    this.autoIncrementStart = Bytes.toUnsigned(buffer[21]);
    this.headerSignature = Bytes.readInt(buffer, 22, 4);
    this.numSecondaryIndexes = Bytes.readInt(buffer, 30, 2);
    this.indexCount = Bytes.toUnsigned(buffer[32]);
    this.fieldCount = Bytes.readInt(buffer, 33, 2);
    this.primaryKeyFieldCount = Bytes.readInt(buffer, 35, 2);
    this.encryptionCheck = Bytes.readInt(buffer, 37, 4);
    this.sortOrderId = Bytes.toUnsigned(buffer[41]);
    this.fileVersion = buffer[42];
    this.passwordHash = ByteArrays.slice(buffer, 44, 4);
    this.fileMarker = Bytes.readInt(buffer, 52, 4);
    this.tableFlags = buffer[56];
    this.fileVersionNumber = buffer[57];
    this.headerFieldCount = Bytes.readInt(buffer, 58, 2);
    this.numIndexFields = buffer[61];
    this.firstFreeBlock = Bytes.readInt(buffer, 64, 4);
    this.dataBlockCount = Bytes.readInt(buffer, 68, 4);
    this.nextAutoIncrement = Bytes.readInt(buffer, 73, 4);
    this.lastUpdatedFlag = Bytes.readInt(buffer, 77, 2);
    this.tableLevel = buffer[79];
    this.headerLength = Bytes.readInt(buffer, 81, 2);
    this.auxFlags = buffer[85];
    // Each failed range check falls through to the matching throw after its closing brace, so the
    // throws at the bottom appear in reverse order of the checks.
    if (this.fileType <= 8 && this.fileType >= 0)
    {
      if (this.blockSize >= 1024 && this.blockSize <= 32768)
      {
        if (this.fileVersionNumber >= 3 && this.fileVersionNumber <= 12)
        {
          // Requires between 1 and 255 fields, no more key fields than fields, and firstBlock
          // equal to headerFieldCount.
          if (this.recordSize != 0 && this.headerSize != 0 && this.fieldCount > 0 && this.fieldCount < 256
              && this.firstBlock == this.headerFieldCount && this.primaryKeyFieldCount <= this.fieldCount)
          {
            // Keeps 120 bytes for version 5+ files other than primary or incremental indexes, and
            // 88 otherwise; the size of this slice later decides which header layout the file has.
            this.headerBytes = ByteArrays.slice(buffer, 0, headerBaseSize(this.fileType, this.fileVersionNumber));
            // Only the 120-byte layout carries an explicit code page and the offsets used to check
            // the name area. Shorter headers derive the code page from sortOrderId.
            if (this.headerBytes.length == 120)
            {
              this.fileSizeInBlocks = (short) Bytes.readInt(buffer, 88, 2);
              this.numRecordsInBlock = (short) Bytes.readInt(buffer, 90, 2);
              this.lookupOffset = Bytes.readInt(buffer, 92, 4);
              this.lastModifiedTime = Bytes.readInt(buffer, 96, 4);
              this.firstFieldOffset = Bytes.readInt(buffer, 100, 2);
              this.secondaryHeaderOffset = Bytes.readInt(buffer, 102, 2);
              this.memoOffset = Bytes.readInt(buffer, 104, 2);
              this.codePageId = Bytes.readInt(buffer, 106, 2);
              this.validityCheckOffset = Bytes.readInt(buffer, 110, 2);
              this.changeCounter1 = Bytes.readInt(buffer, 112, 4);
              this.changeCounter2 = Bytes.readInt(buffer, 116, 4);
              // firstFieldOffset must exceed fieldCount. For example, with 3 fields it must be at
              // least 4.
              if (this.firstFieldOffset <= this.fieldCount)
              {
                throw SqlErrors.create("An invalid Paradox file header: inner code 0x003", 147456);
              }
            }
            else
            {
              this.codePageId = codePageForSortOrder(this.sortOrderId);
            }
            // 88-byte headers hold the key at bytes 37 to 40, and 120-byte headers hold it at 92
            // to 95. A nonzero key is rejected right below.
            this.encryptionKey = this.headerBytes.length == 88 ? this.encryptionCheck : this.lookupOffset;
            if (this.encryptionKey != 0)
            {
              throw SqlErrors.create("You're using an evaluation package. Only commercial package supports encrypted Paradox table.",
                  40960);
            }
            // The remainder is read into position 0 of the buffer, so every pos and next below is
            // relative to file offset headerBytes.length.
            if (buffer.length < this.headerSize - this.headerBytes.length)
            {
              buffer = new byte[this.headerSize - this.headerBytes.length];
            }
            if (file.read(this.headerBytes.length, buffer, 0, this.headerSize - this.headerBytes.length) < this.headerSize - this.headerBytes.length)
            {
              throw SqlErrors.create("An invalid Paradox file header: inner code 0x004", 147456);
            }
            int pos = 0;
            this.fields = new ParadoxField[this.fieldCount];
            int offset = 0;
            // Each field descriptor is 2 bytes, type then size. Offsets accumulate the field
            // sizes, so for sizes 4, 10 and 8 the fields start at offsets 0, 4 and 14.
            for (int n = 0; n < this.fields.length; n++)
            {
              this.fields[n] = new ParadoxField(n, offset);
              ParadoxColumn.setColumnType(this.fields[n], buffer[pos], buffer[pos + 1] & 0xff, offset);
              pos += 2;
              offset += this.fields[n].getSize();
            }
            // The column sizes must sum to recordSize. Primary and incremental index files may
            // instead sum to recordSize minus 6; for example, recordSize 46 accepts a sum of 40 in
            // a type 1 file.
            if (offset != this.recordSize && (offset != this.recordSize - 6 || !isPrimaryIndexFile(this.fileType) && !isIncrementalIndexFile(this.fileType)))
            {
              throw SqlErrors.create("The record size is inconsistent with column information.", 147456);
            }
            this.fieldNamesPointer = Bytes.readInt(buffer, pos, 4);
            pos += 4;
            // Skips the per-field name pointers, which are not parsed; names are read sequentially
            // further on.
            if (hasFieldNamePointers(this.fileType))
            {
              pos += this.fieldCount * 4;
            }
            // The table name field has a fixed width of 79 bytes, or 261 from version 12. Its
            // bytes are taken up to the first zero, but next advances by the full width.
            this.tableName = ByteArrays.readUntil(buffer, pos, tableNameLength(this.fileVersionNumber), (byte) 0);
            int next = pos + tableNameLength(this.fileVersionNumber);
            // Only version 4+ files other than primary and incremental indexes have the name area.
            // Primary and incremental index files of any version skip straight to computeDerived.
            if (this.fileVersionNumber >= 4 && !isPrimaryIndexFile(this.fileType) && !isIncrementalIndexFile(this.fileType))
            {
              for (int n = 0; n < this.fields.length; n++)
              {
                this.fields[n].name = ByteArrays.readUntil(buffer, next, buffer.length - next, (byte) 0);
                // Each column name is zero-terminated and must be 1 to 261 bytes long; next moves
                // past the terminator.
                if (this.fields[n].name.length > 261 || this.fields[n].name.length == 0)
                {
                  throw SqlErrors.create("An invalid Paradox column name length", 213249);
                }
                next += this.fields[n].name.length + 1;
              }
              if (this.encryptionKey != 0)
              {
                if (this.numIndexFields != 0)
                {
                  next += 256 * ((this.numIndexFields * (24 + this.fieldCount) - 1) / 256 + 1) + this.fieldCount;
                }
                else if (this.fileVersionNumber <= 4 || this.headerBytes.length + next != 88 + this.secondaryHeaderOffset)
                {
                  next += this.fieldCount;
                }
              }
              // For versions above 4 the name area must end exactly at 88 + secondaryHeaderOffset.
              // For example, a 120-byte header with next = 108 needs secondaryHeaderOffset = 140.
              if (this.fileVersionNumber > 4)
              {
                if (this.headerBytes.length + next != 88 + this.secondaryHeaderOffset)
                {
                  throw SqlErrors.create("An invalid Paradox file header: inner code 0x005", 147456);
                }
                for (int n = 0; n < this.fieldCount; n++)
                {
                  this.fields[n].fieldNumber = Bytes.readInt(buffer, next, 2);
                  // Outside secondary files, any stored field number at or above firstFieldOffset
                  // must equal it, and the offset then moves up by one. With firstFieldOffset 4,
                  // numbers 4 then 5 pass, while 4 then 6 throws.
                  if (this.fields[n].fieldNumber >= this.firstFieldOffset && !isSecondaryFile(this.fileType))
                  {
                    if (this.fields[n].fieldNumber != this.firstFieldOffset)
                    {
                      throw SqlErrors.create("An invalid Paradox file header: inner code 0x006", 147456);
                    }
                    this.firstFieldOffset = this.fields[n].fieldNumber + 1;
                  }
                  next += 2;
                }
              }
              // 120-byte headers store a zero-terminated sort order name at 88 +
              // validityCheckOffset; an empty name throws.
              if (headerBaseSize(this.fileType, this.fileVersionNumber) != 88)
              {
                if (this.headerBytes.length + next != 88 + this.validityCheckOffset)
                {
                  throw SqlErrors.create("An invalid Paradox file heade: inner code 0x007r", 147456);
                }
                int end = ByteArrays.indexOf(buffer, next, buffer.length - next, (byte) 0);
                if (end <= next)
                {
                  throw SqlErrors.create("An invalid Paradox file header: inner code 0x007", 147456);
                }
                this.sortOrderName = ByteArrays.readUntil(buffer, next, end - next, (byte) 0);
                next += this.sortOrderName.length + 1;
              }
              // Secondary inc files also store a non-empty secondary name at 88 + memoOffset.
              if (isSecondaryIncFile(this.fileType))
              {
                if (this.headerBytes.length + next != 88 + this.memoOffset)
                {
                  throw SqlErrors.create("An invalid Paradox file header: inner code 0x008", 147456);
                }
                int end = ByteArrays.indexOf(buffer, next, buffer.length - next, (byte) 0);
                if (end <= next)
                {
                  throw SqlErrors.create("An invalid Paradox file header: inner code 0x009", 147456);
                }
                this.secondaryName = ByteArrays.readUntil(buffer, next, end - next, (byte) 0);
                next += this.secondaryName.length + 1;
              }
              // Everything parsed must fit inside the stored headerLength.
              if (this.headerBytes.length + next > this.headerLength)
              {
                throw SqlErrors.create("An invalid Paradox file header: inner code 0x00A", 147456);
              }
            }
            computeDerived();
            return;
          }
          throw SqlErrors.create("An invalid Paradox file header: inner code 0x002", 147456);
        }
        throw SqlErrors.create("An unkown Paradox file version. Please email support@vendor.example a sample file for support.",
            786690);
      }
      throw SqlErrors.create("An unkown Paradox block size. Please email support@vendor.example a sample file for support.", 786690);
    }
    throw SqlErrors.create("An unkown Paradox file type. Please email support@vendor.example a sample file for support.", 786690);
  }

  // Size of the fixed header part: 120 bytes for version 5+ non-primary-index files, else 88.
  private static int headerBaseSize(byte type, int version)
  {
    return version >= 5 && !isPrimaryIndexFile(type) && !isIncrementalIndexFile(type) ? 120 : 88;
  }

  /**
   * Width of the fixed table name slot, both when parsing and when building.
   */
  private static int tableNameLength(int version)
  {
    return version < 12 ? 79 : 261;
  }

  /**
   * Used only for 88-byte headers, which store no code page. An unknown sortOrderId throws rather
   * than falling back to a default.
   */
  private static int codePageForSortOrder(short sortOrder)
    throws SQLException
  {
    switch (sortOrder)
    {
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
        throw SqlErrors.create(new StringBuffer().append("Paradox has an unsupported sortOrder:").append(sortOrder).toString(),
            139264);
    }
  }

  /**
   * Builds a new header from a schema whose entries are either ParadoxField (copied) or
   * ColumnDefinition (mapped using the charset). It grows headerLength piece by piece in the same
   * order buildHeader writes them, and records section offsets relative to 88 for readHeader's
   * checks. It ends in computeDerived and leaves headerBytes unset.
   */
  protected void create(ObjectList schema, int keyFieldCount, byte fileType, byte fileVersionNumber, int blockSize,
      byte[] passwordHash, byte[] tableName, byte[] secondaryName, String charset)
    throws SQLException
  {
    // A type 2 data file with key fields is stored as type 0.
    if (fileType == 2 && keyFieldCount > 0)
    {
      fileType = 0;
    }
    this.fileType = fileType;
    this.fileVersionNumber = fileVersionNumber;
    this.blockSize = blockSize;
    this.passwordHash = passwordHash;
    this.tableName = tableName;
    this.secondaryName = secondaryName;
    // The code page from the charset selects a sortOrderId and sort order name; for 865 the choice
    // also depends on the version.
    this.codePageId = CodePages.codePageOf(charset);
    switch (this.codePageId)
    {
      case 0:
      case 437:
        this.sortOrderId = 0;
        this.sortOrderName = "ascii".getBytes();
        break;
      case 592:
        this.sortOrderId = 91;
        this.sortOrderName = "il2czw".getBytes();
        break;
      case 620:
        this.sortOrderId = 143;
        this.sortOrderName = "polish".getBytes();
        break;
      case 737:
        this.sortOrderId = 74;
        this.sortOrderName = "grcp437".getBytes();
        break;
      case 850:
        this.sortOrderId = 84;
        this.sortOrderName = "intl850".getBytes();
        break;
      case 852:
        this.sortOrderId = 13;
        this.sortOrderName = "czech".getBytes();
        break;
      case 857:
        this.sortOrderId = 198;
        this.sortOrderName = "turk".getBytes();
        break;
      case 860:
        this.sortOrderId = 248;
        this.sortOrderName = "DB860PT0".getBytes();
        break;
      case 861:
        this.sortOrderId = 208;
        this.sortOrderName = "iceland".getBytes();
        break;
      case 862:
        this.sortOrderId = 125;
        this.sortOrderName = "hebrew".getBytes();
        break;
      case 863:
        this.sortOrderId = 225;
        this.sortOrderName = "DB863CF1".getBytes();
        break;
      case 865:
        if (fileVersionNumber <= 4)
        {
          this.sortOrderId = 130;
          this.sortOrderName = "nordan".getBytes();
          break;
        }
        this.sortOrderId = 230;
        this.sortOrderName = "nordan40".getBytes();
        break;
      case 866:
        this.sortOrderId = 192;
        this.sortOrderName = "cyrr".getBytes();
        break;
      case 867:
        this.sortOrderId = 226;
        this.sortOrderName = "cskamen".getBytes();
        break;
      case 868:
        this.sortOrderId = 71;
        this.sortOrderName = "Bulgaria".getBytes();
        break;
      case 874:
        this.sortOrderId = 166;
        this.sortOrderName = "thai".getBytes();
        break;
      case 895:
        this.sortOrderId = 48;
        this.sortOrderName = "czechw".getBytes();
        break;
      case 932:
        this.sortOrderId = 10;
        this.sortOrderName = "japan".getBytes();
        break;
      case 936:
        this.sortOrderId = 3;
        this.sortOrderName = "china".getBytes();
        break;
      case 949:
        this.sortOrderId = 18;
        this.sortOrderName = "korea".getBytes();
        break;
      case 950:
        this.sortOrderId = 132;
        this.sortOrderName = "taiwan".getBytes();
        break;
      case 1250:
        this.sortOrderId = 94;
        this.sortOrderName = "anpolish".getBytes();
        break;
      case 1251:
        this.sortOrderId = 143;
        this.sortOrderName = "ancyrr".getBytes();
        break;
      case 1252:
        this.sortOrderId = 98;
        this.sortOrderName = "ANSIINTL".getBytes();
        break;
      case 1253:
        this.sortOrderId = 14;
        this.sortOrderName = "angreek1".getBytes();
        break;
      case 1254:
        this.sortOrderId = 213;
        this.sortOrderName = "ANTURK".getBytes();
        break;
      case 1255:
        this.sortOrderId = 76;
        this.sortOrderName = "ANHEBREW".getBytes();
        break;
      case 1256:
        this.sortOrderId = 63;
        this.sortOrderName = "BLWINAR0".getBytes();
        break;
      // Any code page not listed above throws before the fields are built.
      default:
        throw SqlErrors.create(new StringBuffer().append("Paradox doesn't support codePageID ").append(this.codePageId)
            .append(". Please email support@vendor.example a paradox sample file and tell him what's your local charset for support.")
            .toString(), 786688);
    }
    // Starts from the base size plus 2 bytes per field descriptor and the 4-byte
    // fieldNamesPointer, then adds name pointers and the table name slot.
    this.fieldCount = schema.size();
    this.headerLength = headerBaseSize(this.fileType, fileVersionNumber) + this.fieldCount * 2 + 4;
    if (hasFieldNamePointers(this.fileType))
    {
      this.headerLength += this.fieldCount * 4;
    }
    this.headerLength += tableNameLength(this.fileVersionNumber);
    this.fields = new ParadoxField[this.fieldCount];
    int offset = 0;
    for (int n = 0; n < this.fieldCount; n++)
    {
      Object column = schema.get(n);
      ParadoxField field = new ParadoxField(n, offset);
      if (column instanceof ParadoxField)
      {
        field.copyFrom((ParadoxField) column);
      }
      else
      {
        ParadoxColumn.mapSqlColumn(field, (ColumnDefinition) column, charset);
      }
      // Data and incremental index files always renumber fields 1..n; other types keep a copied
      // nonzero fieldNumber.
      if (isDataFile(this.fileType) || isIncrementalIndexFile(this.fileType) || field.fieldNumber == 0)
      {
        field.fieldNumber = n + 1;
      }
      field.offset = offset;
      offset += field.getSize();
      // Column names are counted with their zero terminator only where readHeader expects a name
      // area.
      if (this.fileVersionNumber >= 4 && !isPrimaryIndexFile(this.fileType) && !isIncrementalIndexFile(this.fileType))
      {
        this.headerLength += field.name.length + 1;
      }
      this.fields[n] = field;
    }
    this.recordSize = offset;
    // Primary-key files get the 6 extra record bytes that readHeader's size check allows;
    // nextAutoIncrement starts at 1.
    if (isPrimaryKeyFile(this.fileType))
    {
      this.recordSize += 6;
      this.nextAutoIncrement = 1;
    }
    else if (isSecondaryFile(this.fileType))
    {
      // For secondary files, any descending key field sets bit 0x20 and any character-typed key
      // field sets bit 1; computeDerived turns these into descending and caseInsensitive.
      for (int n = 0; n < keyFieldCount; n++)
      {
        if (this.fields[n].isDescending())
        {
          this.auxFlags |= 0x20;
        }
        if (ParadoxColumn.isCharacterType(this.fields[n].getSqlType()))
        {
          this.auxFlags |= 1;
        }
      }
    }
    // buildHeader writes this only for secondary files, as a single byte at offset 21.
    if (isSecondaryFile(this.fileType))
    {
      this.autoIncrementStart = (short) (byte) this.fields[0].fieldNumber;
    }
    // Marks where the field-number list starts, which is what readHeader compares against. For
    // example, with headerLength 228 here, the offset is 140.
    this.secondaryHeaderOffset = this.headerLength - 88;
    if (this.fileVersionNumber > 4)
    {
      this.headerLength += this.fieldCount * 2;
    }
    // The sort order name and its terminator come next, preceded by validityCheckOffset.
    // Continuing the example, 6 field-number bytes give an offset of 146, and the 5-byte name plus
    // terminator bring headerLength to 240.
    if (headerBaseSize(this.fileType, fileVersionNumber) != 88)
    {
      this.validityCheckOffset = this.headerLength - 88;
      this.headerLength += this.sortOrderName.length + 1;
    }
    if (isSecondaryIncFile(this.fileType))
    {
      this.memoOffset = this.headerLength - 88;
      this.headerLength += this.secondaryName.length + 1;
    }
    // Pick a block size from the record size when none was given.
    if (this.blockSize < 1024)
    {
      // For example, recordSize 40 picks 4096 and recordSize 300 picks 32768; any blockSize of
      // 1024 or more that was passed in is kept.
      if (this.recordSize < 32)
      {
        this.blockSize = 2048;
      }
      else if (this.recordSize < 64)
      {
        this.blockSize = 4096;
      }
      else if (this.recordSize < 256)
      {
        this.blockSize = 16384;
      }
      else
      {
        this.blockSize = 32768;
      }
    }
    // Rounds up to the next whole 2048 bytes and always adds at least one step. For example, 240
    // gives 2048, and exactly 2048 gives 4096.
    this.headerSize = (this.headerLength / 2048 + 1) * 2048;
    if (keyFieldCount > 0)
    {
      this.primaryKeyFieldCount = keyFieldCount;
      this.headerSignature = -2093605228;
    }
    else
    {
      this.primaryKeyFieldCount = 0;
    }
    this.fileMarker = -2093591974;
    // buildHeader writes per-field name pointers starting at this value plus the table name width.
    this.fieldNamesPointer = this.fileMarker + 4 + 6 * this.fieldCount;
    // These three are filled only for the 120-byte layout; firstFieldOffset = fieldCount + 1
    // satisfies readHeader's check at offset 207.
    if (headerBaseSize(this.fileType, fileVersionNumber) == 120)
    {
      this.encryptionCheck = -16711936;
      this.fileSizeInBlocks = this.numRecordsInBlock = (short) (256 + this.fileVersionNumber);
      this.firstFieldOffset = this.fieldCount + 1;
    }
    computeDerived();
  }

  /**
   * Depends on blockSize, recordSize, fileType, fields, primaryKeyFieldCount and auxFlags already
   * being set; recordSize must be nonzero.
   */
  private void computeDerived()
  {
    // Each block reserves 6 bytes. For example, blockSize 4096 with recordSize 40 gives (4096 - 6)
    // / 40 = 102 records.
    this.recordsPerBlock = (this.blockSize - 6) / this.recordSize;
    // firstBlock is copied from the file, or left at 0 by create, so the capacity is 0 for a newly
    // created header.
    this.recordCapacity = this.firstBlock * this.recordsPerBlock;
    if (isDataFile(this.fileType))
    {
      for (int n = 0; n < this.fields.length; n++)
      {
        if (this.fields[n].blob)
        {
          this.hasBlobFields = true;
        }
      }
      // A data file's key is its leading primaryKeyFieldCount columns; with no key the whole
      // record acts as the key.
      if (this.primaryKeyFieldCount > 0)
      {
        this.keyLength = 0;
        for (int n = 0; n < this.primaryKeyFieldCount; n++)
        {
          this.keyLength += this.fields[n].getSize();
        }
      }
      else
      {
        this.keyLength = this.recordSize;
      }
    }
    else
    {
      // Index records hold the key plus a 6-byte trailer in primary-key files and a 2-byte trailer
      // in secondary files.
      this.hasBlobFields = false;
      if (isPrimaryKeyFile(this.fileType))
      {
        this.keyLength = this.recordSize - 6;
      }
      else
      {
        this.keyLength = this.recordSize - 2;
        this.uniqueKeys = (this.auxFlags & 0x10) != 0;
        this.caseInsensitive = (this.auxFlags & 1) != 0;
        this.descending = (this.auxFlags & 0x20) != 0;
      }
    }
  }

  // Blocks are numbered from 1 and start right after the header.
  protected long blockOffset(int block)
  {
    // For example, headerSize 2048 and blockSize 4096 put block 3 at 2048 + 2 × 4096 = 10240. The
    // long cast keeps large block numbers from overflowing int.
    return this.headerSize + (long) (block - 1) * this.blockSize;
  }

  /**
   * Serializes every field into a zero-filled array of headerSize bytes at the same offsets
   * readHeader parses. Some fields are written only for the file types that use them, so other
   * types leave zeros there.
   */
  private final byte[] buildHeader()
    throws SQLException
  {
    byte[] buffer = new byte[this.headerSize];
    Bytes.writeInt(this.recordSize, buffer, 0, 2);
    Bytes.writeInt(this.headerSize, buffer, 2, 2);
    buffer[4] = this.fileType;
    // Stores kilobytes, the inverse of readHeader: 4096 becomes 4.
    Bytes.writeInt(this.blockSize / 1024, buffer, 5, 1);
    Bytes.writeInt(this.numRecords, buffer, 6, 4);
    Bytes.writeInt(this.numBlocks, buffer, 10, 2);
    Bytes.writeInt(this.firstBlock, buffer, 12, 2);
    Bytes.writeInt(this.lastBlock, buffer, 14, 2);
    Bytes.writeInt(this.usedBlocks, buffer, 16, 2);
    buffer[20] = this.fileFlags;
    if (isSecondaryFile(this.fileType))
    {
      Bytes.writeInt(this.autoIncrementStart, buffer, 21, 1);
    }
    Bytes.writeInt(this.headerSignature, buffer, 22, 4);
    if (isPrimaryKeyFile(this.fileType))
    {
      Bytes.writeInt(this.numSecondaryIndexes, buffer, 30, 2);
      Bytes.writeInt(this.indexCount, buffer, 32, 1);
    }
    Bytes.writeInt(this.fieldCount, buffer, 33, 2);
    if (isSecondaryFile(this.fileType) || this.fileType == 0)
    {
      Bytes.writeInt(this.primaryKeyFieldCount, buffer, 35, 2);
    }
    Bytes.writeInt(this.encryptionCheck, buffer, 37, 4);
    Bytes.writeInt(this.sortOrderId, buffer, 41, 1);
    ByteArrays.copyInto(this.passwordHash, buffer, 44);
    // Bytes 48 to 51 hold fileMarker plus 2 bytes per field.
    Bytes.writeInt(this.fileMarker + this.fieldCount * 2, buffer, 48, 4);
    Bytes.writeInt(this.fileMarker, buffer, 52, 4);
    buffer[56] = this.tableFlags;
    buffer[57] = this.fileVersionNumber;
    Bytes.writeInt(this.headerFieldCount, buffer, 58, 2);
    buffer[61] = this.numIndexFields;
    if (hasFieldNamePointers(this.fileType))
    {
      Bytes.writeInt(3871, buffer, 62, 2);
    }
    Bytes.writeInt(this.firstFreeBlock, buffer, 64, 4);
    Bytes.writeInt(this.dataBlockCount, buffer, 68, 4);
    Bytes.writeInt(this.nextAutoIncrement, buffer, 73, 4);
    Bytes.writeInt(this.lastUpdatedFlag, buffer, 77, 2);
    buffer[79] = this.tableLevel;
    Bytes.writeInt(this.headerLength, buffer, 81, 2);
    buffer[85] = this.auxFlags;
    if (isSecondaryFile(this.fileType)) {}
    if (isDataFile(this.fileType) && this.fileVersionNumber >= 5 || isSecondaryFile(this.fileType))
    {
      buffer[86] = 32;
    }
    int pos = 88;
    // The 120-byte extension is written only when headerBaseSize says so, and the stamp set just
    // below updates lastModifiedTime in memory as seconds since the epoch.
    if (headerBaseSize(this.fileType, this.fileVersionNumber) == 120)
    {
      Bytes.writeInt(this.fileSizeInBlocks, buffer, 88, 2);
      Bytes.writeInt(this.numRecordsInBlock, buffer, 90, 2);
      Bytes.writeInt(this.lookupOffset, buffer, 92, 4);
      this.lastModifiedTime = (int) (System.currentTimeMillis() / 1000L);
      Bytes.writeInt(this.lastModifiedTime, buffer, 96, 4);
      Bytes.writeInt(this.firstFieldOffset, buffer, 100, 2);
      Bytes.writeInt(this.secondaryHeaderOffset, buffer, 102, 2);
      Bytes.writeInt(this.memoOffset, buffer, 104, 2);
      Bytes.writeInt(this.codePageId, buffer, 106, 2);
      Bytes.writeInt(257, buffer, 108, 2);
      Bytes.writeInt(this.validityCheckOffset, buffer, 110, 2);
      Bytes.writeInt(this.changeCounter1, buffer, 112, 4);
      Bytes.writeInt(this.changeCounter2, buffer, 116, 4);
      pos = 120;
    }
    // Type 23 stores its defined size in the descriptor; other types store the actual byte size.
    // The cast keeps only the low byte.
    for (int n = 0; n < this.fields.length; n++)
    {
      buffer[pos++] = this.fields[n].type;
      buffer[pos++] = (byte) (this.fields[n].type == 23 ? this.fields[n].getDefinedSize() : this.fields[n].getSize());
    }
    Bytes.writeInt(this.fieldNamesPointer, buffer, pos, 4);
    pos += 4;
    // Each pointer is the previous one plus that field's name length plus one, starting after the
    // table name slot.
    if (hasFieldNamePointers(this.fileType))
    {
      int namePointer = this.fieldNamesPointer + tableNameLength(this.fileVersionNumber);
      for (int n = 0; n < this.fields.length; n++)
      {
        Bytes.writeInt(namePointer, buffer, pos, 4);
        namePointer += this.fields[n].name.length + 1;
        pos += 4;
      }
    }
    // The table name slot always advances by its full fixed width, whatever the name length.
    ByteArrays.copyInto(this.tableName, buffer, pos);
    int next = pos + tableNameLength(this.fileVersionNumber);
    if (this.fileVersionNumber >= 4 && !isPrimaryIndexFile(this.fileType) && !isIncrementalIndexFile(this.fileType))
    {
      for (int n = 0; n < this.fields.length; n++)
      {
        ByteArrays.copyInto(this.fields[n].name, buffer, next);
        next += this.fields[n].name.length + 1;
      }
      if (this.fileVersionNumber > 4)
      {
        for (int n = 0; n < this.fields.length; n++)
        {
          Bytes.writeInt(this.fields[n].fieldNumber, buffer, next, 2);
          next += 2;
        }
      }
      if (headerBaseSize(this.fileType, this.fileVersionNumber) != 88)
      {
        ByteArrays.copyInto(this.sortOrderName, buffer, next);
        next += this.sortOrderName.length + 1;
      }
      if (isSecondaryIncFile(this.fileType))
      {
        ByteArrays.copyInto(this.secondaryName, buffer, next);
        int end = next + (this.secondaryName.length + 1);
      }
    }
    return buffer;
  }

  /**
   * Compares raw name bytes exactly, with no case folding. Only the error message decodes the name
   * with the charset.
   */
  protected static ParadoxField findField(ParadoxHeader table, byte[] name, String charset)
    throws SQLException
  {
    ParadoxField[] fields = table.fields;
    for (int n = 0; n < fields.length; n++)
    {
      if (ByteArrays.sameBytes(name, fields[n].name))
      {
        return fields[n];
      }
    }
    throw SqlErrors.create(new StringBuffer().append("Failed to find column ").append(StringCodec.decode(name, charset)).toString(), 786692);
  }

  /**
   * Writes the full header produced by buildHeader at offset 0.
   */
  protected void writeHeader(RandomFile file)
    throws SQLException
  {
    file.writeAll(0L, buildHeader());
  }

  /**
   * Patches only the counters and flags that change at run time into headerBytes, then writes just
   * that 88- or 120-byte prefix. The name area already on disk is left untouched. For 120-byte
   * headers both change counters are incremented.
   */
  protected void updateHeader(RandomFile file)
    throws SQLException
  {
    Bytes.writeInt(this.numRecords, this.headerBytes, 6, 4);
    Bytes.writeInt(this.numBlocks, this.headerBytes, 10, 2);
    Bytes.writeInt(this.firstBlock, this.headerBytes, 12, 2);
    Bytes.writeInt(this.lastBlock, this.headerBytes, 14, 2);
    Bytes.writeInt(this.usedBlocks, this.headerBytes, 16, 2);
    this.headerBytes[20] = this.fileFlags;
    if (isPrimaryKeyFile(this.fileType))
    {
      Bytes.writeInt(this.numSecondaryIndexes, this.headerBytes, 30, 2);
      Bytes.writeInt(this.indexCount, this.headerBytes, 32, 1);
    }
    Bytes.writeInt(this.headerFieldCount, this.headerBytes, 58, 2);
    Bytes.writeInt(this.nextAutoIncrement, this.headerBytes, 73, 4);
    Bytes.writeInt(this.lastUpdatedFlag, this.headerBytes, 77, 2);
    if (this.headerBytes.length > 88)
    {
      this.lastModifiedTime = (int) (System.currentTimeMillis() / 1000L);
      Bytes.writeInt(this.lastModifiedTime, this.headerBytes, 96, 4);
      Bytes.writeInt(++this.changeCounter1, this.headerBytes, 112, 4);
      Bytes.writeInt(++this.changeCounter2, this.headerBytes, 116, 4);
    }
    file.writeAll(0L, this.headerBytes);
  }

  /**
   * Reads headerBytes.length bytes back from offset 0 and refreshes the mutable fields. Structural
   * fields such as fields, recordSize and blockSize are not re-read.
   */
  protected void reloadHeader(RandomFile file)
    throws SQLException
  {
    file.readAll(0L, this.headerBytes);
    this.numRecords = Bytes.readInt(this.headerBytes, 6, 4);
    this.numBlocks = Bytes.readInt(this.headerBytes, 10, 2);
    this.firstBlock = Bytes.readInt(this.headerBytes, 12, 2);
    this.lastBlock = Bytes.readInt(this.headerBytes, 14, 2);
    this.usedBlocks = Bytes.readInt(this.headerBytes, 16, 2);
    this.fileFlags = this.headerBytes[20];
    this.numSecondaryIndexes = Bytes.readInt(this.headerBytes, 30, 2);
    this.indexCount = Bytes.toUnsigned(this.headerBytes[32]);
    this.passwordHash = ByteArrays.slice(this.headerBytes, 44, 4);
    this.tableFlags = this.headerBytes[56];
    this.headerFieldCount = Bytes.readInt(this.headerBytes, 58, 2);
    this.nextAutoIncrement = Bytes.readInt(this.headerBytes, 73, 4);
    this.lastUpdatedFlag = Bytes.readInt(this.headerBytes, 77, 2);
    if (this.headerBytes.length > 88)
    {
      this.lastModifiedTime = Bytes.readInt(this.headerBytes, 96, 4);
      this.changeCounter1 = Bytes.readInt(this.headerBytes, 112, 4);
      this.changeCounter2 = Bytes.readInt(this.headerBytes, 116, 4);
    }
  }

  /**
   * Reads one whole block into buffer and returns the count from readAll. With a key set, the
   * buffer is decrypted in place using the key, block size and block number.
   */
  protected int readBlock(int block, byte[] buffer, RandomFile file)
    throws SQLException
  {
    long offset = blockOffset(block);
    if (this.encryptionKey == 0)
    {
      return file.readAll(offset, buffer);
    }
    // With a key set, the bytes are read first and then decrypted in place in the caller's buffer.
    int read = file.readAll(offset, buffer);
    BlockCipher.decrypt(buffer, buffer, this.encryptionKey, this.blockSize, (short) block);
    return read;
  }

  /**
   * Fills buffer with buffer.length bytes starting at byte start inside the block. Without a key
   * it reads directly at offset + start. With a key it must decrypt the whole block into
   * blockBuffer and copy the slice.
   */
  protected void readBlockPart(int block, int start, byte[] buffer, RandomFile file)
    throws SQLException
  {
    long offset = blockOffset(block);
    if (this.encryptionKey == 0)
    {
      file.readAll(offset + start, buffer);
    }
    else
    {
      synchronized (this)
      {
        readBlock(block, this.blockBuffer, file);
        ByteArrays.copy(this.blockBuffer, start, buffer, 0, buffer.length);
      }
    }
  }

  /**
   * After writing the block, the cached fileFlags byte is rewritten at offset 20. For 120-byte
   * headers both change counters are also bumped and their 8 bytes are written at 112, keeping the
   * on-disk header in step with each block write.
   */
  protected void writeBlock(int block, byte[] buffer, RandomFile file)
    throws SQLException
  {
    long offset = blockOffset(block);
    if (this.encryptionKey == 0)
    {
      file.writeAll(offset, buffer);
    }
    else
    {
      synchronized (this)
      {
        BlockCipher.encrypt(buffer, this.blockBuffer, this.encryptionKey, this.blockSize, (short) block);
        file.writeAll(offset, this.blockBuffer);
      }
    }
    // Skipped when headerBytes is null, as it is after create with no readHeader.
    if (this.headerBytes != null)
    {
      this.headerBytes[20] = this.fileFlags;
      file.writeByte(20L, this.headerBytes[20]);
      if (headerBaseSize(this.fileType, this.fileVersionNumber) == 120)
      {
        Bytes.writeInt(++this.changeCounter1, this.headerBytes, 112, 4);
        Bytes.writeInt(++this.changeCounter2, this.headerBytes, 116, 4);
        file.write(112L, this.headerBytes, 112, 8);
      }
    }
  }

  /**
   * Without a key it writes only the given range. With a key it reads, decrypts, patches and
   * re-encrypts the whole block; writeBlock then takes the same monitor again, which Java permits
   * because locks are reentrant.
   */
  protected void writeBlockPart(int block, int start, byte[] data, int dataOffset, int length, RandomFile file)
    throws SQLException
  {
    long offset = blockOffset(block);
    if (this.encryptionKey == 0)
    {
      file.write(offset + start, data, dataOffset, length);
    }
    else
    {
      synchronized (this)
      {
        readBlock(block, this.blockBuffer, file);
        ByteArrays.copy(data, dataOffset, this.blockBuffer, start, length);
        writeBlock(block, this.blockBuffer, file);
      }
    }
  }
}

/*
 * Opens the index headers stored in a WriteContext block, turns values into fixed-length keys
 * whose unsigned byte order follows value order, and hands out 2048-byte pages. openIndexes is the
 * entry point. For a compound file it builds an index at offset 0 and one child per tag, each
 * child having the root cursor's file as parent; otherwise it returns a single index. Children
 * pass free-page, tail and header-flush work up to their parent, where it is kept in the header
 * array until flushHeader writes it. Keys flow from computeIndexKey through encodeKey and
 * encodeValue to the IndexCursor.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.Lockable;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.expr.Operand;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.Converter;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;
import java.util.Date;

public class IndexFile extends KeyEncoder {
   /**
    * Returns null both when there is no cache and when pageNo has no cached cursor.
    */
   protected IndexCursor getCursor(int pageNo) {
      return this.cache != null ? (IndexCursor)this.cache.get(pageNo) : null;
   }

   protected void cacheCursor(IndexCursor cursor) {
      if (this.cache != null) {
         // Once 400 entries are held, trim runs before the put, which holds the map near that
         // size; which entries trim drops is decided by IntHashMap.
         if (this.cache.size() >= 400) {
            this.cache.trim();
         }
         this.cache.put(cursor.pageNo, cursor);
      }
   }

   /**
    * Only the cache entry for the cursor's page number is dropped; the cursor object itself is
    * left as it is.
    */
   protected void releaseCursor(IndexCursor cursor) {
      this.removeFromCache(cursor.pageNo);
   }

   protected void removeFromCache(int pageNo) {
      if (this.cache != null) {
         this.cache.remove(pageNo);
      }
   }

   public void flushCache() {
      if (this.cache != null) {
         this.cache.clear();
      }
   }

   /**
    * blockIndex selects this index's block from the blocks array, which openIndexes hands to every
    * index it opens.
    */
   public WriteContext getBlock() {
      return this.blocks[this.blockIndex];
   }

   public IndexFile getRoot() {
      return this.parent == null ? this : this.parent;
   }

   public IndexCursor getCurrentCursor() {
      return this.cursor;
   }

   public Lockable openLocked(boolean exclusive, int timeout) throws SQLException {
      try {
         // Locks the first 2048 bytes of the block, shared or exclusive, waiting up to timeout;
         // any SQLException from the lock is replaced by a lock-conflict error naming the block.
         return this.getBlock().lock(null, 0L, 2048L, exclusive, timeout);
      } catch (SQLException e) {
         throw SQLState.SQLException("Index file " + this.getBlock() + " has been locked by another process", 721152);
      }
   }

   protected void parseIndexExpression(String encoding) throws SQLException {
      // Each expression is parsed only when its text is present, so a null text leaves the
      // matching field as it was.
      int parseOptions = 32;

      try {
         if (this.name != null) {
            this.expression = SelectParser.parseColumn(1, this.name, parseOptions, encoding);
         }

         if (this.expressionText2 != null) {
            this.filterExpression = SelectParser.parseColumn(1, this.expressionText2, parseOptions, encoding);
         }

      } catch (SQLException e) {
         // When the key expression is still null, the message names the key text; otherwise it
         // names the filter text. The parser's own exception is chained behind it.
         SQLException wrapped = SQLState.SQLException("Can't parse index expression " + (this.expression == null ? this.name : this.expressionText2), 270336);
         wrapped.setNextException(e);
         throw wrapped;
      }
   }

   /**
    * Right-aligns source in a new array of length bytes. For source {1,2,3}, length 5 and fill 32
    * the result is {32,32,1,2,3}; a longer source keeps only its first length bytes.
    */
   protected static final byte[] padLeft(byte[] source, int length, byte fill) {
      byte[] result = new byte[length];
      int copyLength = source.length <= length ? source.length : length;
      int padLength = length - copyLength;
      System.arraycopy(source, 0, result, padLength, copyLength);

      for(int i = 0; i < padLength; ++i) {
         result[i] = fill;
      }

      return result;
   }

   /**
    * Left-aligns instead: {1,2,3} with length 5 and fill 17 gives {1,2,3,17,17}. A fresh array is
    * always returned, never source itself.
    */
   protected static final byte[] padRight(byte[] source, int length, byte fill) {
      byte[] result = new byte[length];
      int copyLength = source.length <= length ? source.length : length;
      System.arraycopy(source, 0, result, 0, copyLength);

      for(int i = copyLength; i < length; ++i) {
         result[i] = fill;
      }

      return result;
   }

   /**
    * Both slots of the pair hold the same array, so a change to the bytes of one slot shows in the
    * other. Encoding failures are rewrapped with the expression text, keeping the cause chained.
    */
   public byte[][] computeIndexKey(Object value, String encoding) throws SQLException {
      try {
         byte[][] keys = new byte[2][];
         keys[0] = this.encodeKey(value, encoding);
         keys[1] = keys[0];
         return keys;
      } catch (SQLException e) {
         SQLException wrapped = SQLState.SQLException("Failed to calculate index value for index expression " + this.name + ":" + e.getMessage(), 393216);
         wrapped.setNextException(e);
         throw wrapped;
      }
   }

   /**
    * Hands the encoded key pair and recordNo to the cursor's removeKey and returns its result;
    * cursor must already be assigned, as openIndexes does after construction.
    */
   protected boolean containsKey(Object value, int recordNo, String encoding) throws SQLException {
      return this.cursor.removeKey(this.computeIndexKey(value, encoding), recordNo);
   }

   /**
    * Same as above but through the cursor's putKey.
    */
   protected boolean lookupKey(Object value, int recordNo, String encoding) throws SQLException {
      return this.cursor.putKey(this.computeIndexKey(value, encoding), recordNo);
   }

   protected void setTypeCode(int typeCode) {
      this.cachedTypeCode = typeCode;
   }

   protected int getTypeCode() {
      // -80298029 marks the type code as not yet derived; the first call takes it from the parsed
      // expression and later calls reuse it. readHeader fixes it at 12 when keyType is 128.
      if (this.cachedTypeCode == -80298029) {
         this.cachedTypeCode = TypeUtil.typeCode(this.expression);
      }

      return this.cachedTypeCode;
   }

   /**
    * Must run once the type code can be derived; nullFill is the pad byte padRight uses in
    * encodeKey.
    */
   protected void initNullFill() {
      this.nullFill = nullFillFor(this.getTypeCode());
   }

   /**
    * The character and binary codes pad with 17, the same byte encodeValue fills null keys of
    * those types with; every other code pads with 0.
    */
   private static final byte nullFillFor(int typeCode) {
      switch(typeCode) {
         case -4:
         case -3:
         case -2:
         case -1:
         case 1:
         case 12:
            return 17;
         default:
            return 0;
      }
   }

   /**
    * Rounds the block size up to a multiple of pageSize and writes the page's last byte so the
    * block grows to cover it. With size 5000 and pageSize 2048: 5000 % 2048 = 904, offset becomes
    * 6144 and the byte goes at 8191. Offsets are ints, so the block must stay within int range.
    */
   protected synchronized int allocateAlignedPage(int pageSize) throws SQLException {
      int offset = (int)this.getBlock().size();
      if (offset % pageSize != 0) {
         offset += pageSize - offset % pageSize;
      }

      // touch the last byte of the page to extend the file
      this.getBlock().writeByteAt(offset + pageSize - 1, 0);
      return offset;
   }

   protected synchronized int allocateFreePage() throws SQLException {
      // A child forwards the call; a parentless index keeps the free-page and tail state. With no
      // free page (-1) a new page is appended and the tail in header bytes 8-11 moves past it;
      // otherwise the recorded page is returned and header bytes 4-7 are set to -1. Either way the
      // header is only marked dirty.
      if (this.parent == null) {
         int page = this.freePage;
         if (this.freePage == -1) {
            page = this.allocateAlignedPage(2048);
            this.tailPosition = page + 2048;
            ArrayUtil.putInt(this.tailPosition, this.header, 8, 4);
            this.dirty = true;
         } else {
            this.freePage = -1;
            ArrayUtil.putInt(this.freePage, this.header, 4, 4);
            this.dirty = true;
         }

         return page;
      } else {
         return this.parent.allocateFreePage();
      }
   }

   /**
    * Keeps a single free page in the header (bytes 4-7), so a new page replaces any earlier one;
    * passing the current page leaves dirty as it is.
    */
   protected synchronized void setFreePage(int page) throws SQLException {
      if (this.parent == null) {
         if (this.freePage != page) {
            this.freePage = page;
            ArrayUtil.putInt(this.freePage, this.header, 4, 4);
            this.dirty = true;
         }
      } else {
         this.parent.setFreePage(page);
      }

   }

   /**
    * The parent is flushed first, then this header if dirty; the result is true when either write
    * happened.
    */
   protected synchronized boolean flushHeader() throws SQLException {
      boolean parentFlushed = false;
      if (this.parent != null) {
         parentFlushed = this.parent.flushHeader();
      }

      if (this.dirty) {
         this.getBlock().writeAt(this.headerOffset, this.header);
         this.dirty = false;
         return true;
      } else {
         return parentFlushed;
      }
   }

   /**
    * Fields that readHeader depends on (blocks, blockIndex, headerOffset, parent) are set before
    * it runs, since it reads through getBlock and checks parent. The cursor is not created here.
    */
   public IndexFile(WriteContext[] blocks, int blockIndex, int headerOffset, IndexFile parent, byte[] tagBytes, int position, String encoding) throws SQLException {
      this.blocks = blocks;
      this.blockIndex = blockIndex;
      this.headerOffset = headerOffset;
      this.parent = parent;
      this.setValue(tagBytes);
      this.position = position;
      this.cache = new IntHashMap(553);
      this.readHeader(encoding);
   }

   /**
    * The header is read as: bytes 0-3 root page, 4-7 free page, 8-11 tail, 12-13 key size, 14
    * flags, 15 mode. Byte 502 holds the null flag and bytes 506 and 510 hold the expression
    * lengths. The expression text is in the next 512 bytes.
    */
   protected void readHeader(String encoding) throws SQLException {
      this.header = new byte[512];
      this.getBlock().readAt(this.headerOffset, this.header);
      this.rootPage = ArrayUtil.getInt(this.header, 0, 4);
      this.freePage = ArrayUtil.getInt(this.header, 4, 4);
      this.tailPosition = ArrayUtil.getInt(this.header, 8, 4);
      this.keyLength = ArrayUtil.getInt(this.header, 12, 2);
      this.flags = this.header[14];
      // Flag bit 4 takes precedence over bit 1; with neither, kind is 1, which mode 5 later turns
      // into 4.
      if ((this.flags & 4) != 0) {
         this.kind = 3;
      } else if ((this.flags & 1) != 0) {
         this.kind = 2;
      } else {
         this.kind = 1;
      }

      // The highest of bits 128, 64 and 32 sets keyType; with none set, keyType keeps its earlier
      // value, 0 on a new object.
      if ((this.flags & 128) != 0) {
         this.keyType = 128;
      } else if ((this.flags & 64) != 0) {
         this.keyType = 64;
      } else if ((this.flags & 32) != 0) {
         this.keyType = 32;
      }

      // Only an index without a parent repairs allocation state: a stored free page of 0 becomes
      // -1, and a tail of 0 or more than one page past the block end is reset to the block size.
      if (this.parent == null) {
         if (this.freePage == 0) {
            this.freePage = -1;
         }

         int fileLength = (int)this.getBlock().size();
         if (this.tailPosition == 0 || this.tailPosition > fileLength + 2048) {
            this.tailPosition = fileLength;
         }
      }

      this.mode = this.header[15];
      if (this.mode == 5 && this.kind == 1) {
         this.kind = 4;
      }

      if (this.keyType != 128) {
         this.nullFlags = new boolean[]{(this.header[502] & 1) != 0};
         int secondLength = ArrayUtil.getInt(this.header, 506, 2);
         int firstLength = ArrayUtil.getInt(this.header, 510, 2);
         byte[] expressionBytes = new byte[512];
         this.getBlock().readAt(this.headerOffset + 512, expressionBytes);
         // The stored lengths are one more than the decoded byte count, and the filter text starts
         // at the first stored length: firstLength 6 decodes bytes 0-4 and the filter starts at
         // byte 6. The filter is read only when a key text exists.
         if (firstLength > 1) {
            this.name = CharsetUtil.decode(expressionBytes, 0, firstLength - 1, encoding);
            if (secondLength > 1) {
               this.expressionText2 = CharsetUtil.decode(expressionBytes, firstLength, secondLength - 1, encoding);
            }
         }

         this.parseIndexExpression(encoding);
      } else {
         // Nothing is parsed for keyType 128, so the type code is fixed here and getTypeCode never
         // derives it.
         this.cachedTypeCode = 12;
         this.nullFlags = new boolean[]{false};
      }

   }

   public static IndexFile[] openIndexes(WriteContext[] blocks, int blockIndex, String encoding) throws SQLException {
      // Byte 14 of the block is the flag byte that chooses between compound and single-index
      // layouts.
      int fileFlags = blocks[blockIndex].readByteAt(14L);
      if ((fileFlags & 128) != 0) {
         // a compound file: the root index lists the tags and their header offsets
         IndexCursor rootCursor = new IndexCursor(new IndexFile(blocks, blockIndex, 0, null, null, 0, encoding));
         // The offsets and tags are collected separately and paired by list position, so tags must
         // have at least as many entries as offsets.
         IntList offsets = rootCursor.collectValues();
         if (offsets != null && offsets.size() > 0) {
            IndexFile[] indexes = new IndexFile[offsets.size()];
            ResultQueue tags = rootCursor.collectAll();

            for(int i = 0; i < indexes.length; ++i) {
               byte[] tag = (byte[])tags.get(i);
               byte[] tagBytes = BinarySearch.truncateAt(tag, 0, tag.length, (byte)0);
               // Each child gets a 1-based position and is read from its own header offset, with
               // tag bytes cut at the first zero byte.
               indexes[i] = new IndexFile(blocks, blockIndex, offsets.get(i), rootCursor.file, tagBytes, i + 1, encoding);
               indexes[i].cursor = new IndexCursor(indexes[i]);
            }

            return indexes;
         }
      }

      // Reached when the file is not compound or lists no offsets; the one element stays null
      // unless flag bit 64 or 32 is set.
      IndexFile[] single = new IndexFile[1];
      if ((fileFlags & 64) != 0 || (fileFlags & 32) != 0) {
         single[0] = new IndexFile(blocks, blockIndex, 0, null, null, 1, encoding);
         single[0].cursor = new IndexCursor(single[0]);
      }

      return single;
   }

   @Override
   public byte[] encodeKey(Object value, String encoding) throws SQLException {
      // Character and binary keys lose their trailing zero bytes and are re-padded to keyLength.
      // They are left-padded with spaces when the expression is an Operand with operator 61, and
      // right-padded with nullFill otherwise. Control then falls through to the return.
      byte[] key = encodeValue(this.getTypeCode(), value, this.keyLength, encoding);
      switch(this.getTypeCode()) {
         case -4:
         case -3:
         case -2:
         case -1:
         case 1:
         case 12:
         case 2000:
            boolean alignRight = false;
            if (this.expression instanceof Operand) {
               alignRight = ((Operand)this.expression).getFunctionCode() == 61;
            }

            // Trailing zero bytes are dropped before padding, so keys from both shorter and longer
            // encodings come out exactly keyLength bytes long.
            byte[] trimmed = BinarySearch.trimTrailingBytes(key, (byte)0);
            if (alignRight) {
               key = padLeft(trimmed, this.keyLength, (byte)32);
            } else {
               key = padRight(trimmed, this.keyLength, this.nullFill);
            }
         case -7:
         case -6:
         case -5:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 91:
         case 92:
         case 93:
         case 1111:
         default:
            return key;
      }
   }//encodeKey

   /**
    * Builds keys whose unsigned byte order follows value order. A null key is keyLength bytes: all
    * 17 for character types, a first byte of 0x80 for date types, and zeros for the rest.
    */
   private static final byte[] encodeValue(int sqlType, Object value, int length, String encoding) throws SQLException {
      byte[] bytes;
      if (value == null) {
         bytes = new byte[length];
         switch(sqlType) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
            case 2000:
               for(int i = 0; i < bytes.length; ++i) {
                  bytes[i] = 17;
               }

               return bytes;
            case 91:
            case 92:
            case 93:
               bytes[0] = -128;
               return bytes;
            default:
               return bytes;
         }
      } else {
         switch(sqlType) {
            case -7:
               // False encodes as 70 and true as 84, so false sorts first.
               bytes = new byte[1];
               if (Converter.toBoolean(value)) {
                  bytes[0] = 84;
               } else {
                  bytes[0] = 70;
               }

               return bytes;
            case -6:
            case -5:
            case 4:
            case 5:
               int intValue = Converter.toInteger(value, encoding);
               // flip the sign bit so that unsigned byte order follows numeric order
               if (intValue >= 0) {
                  // For example 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts just
                  // below 0, which becomes 0x80000000.
                  intValue |= Integer.MIN_VALUE;
               } else {
                  intValue &= Integer.MAX_VALUE;
               }

               return ArrayUtil.intToBytes(intValue);
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
            case 2000:
               bytes = Converter.toBytes(value, encoding);
               // A null conversion breaks out of the switch and ends in the type error below.
               if (bytes != null) {
                  return bytes;
               }
               break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
               bytes = ArrayUtil.longToBytes(Double.doubleToLongBits(Converter.toDouble(value, encoding, null)));
               // Positive doubles get the sign bit; negatives have every byte inverted, so larger
               // magnitudes sort lower. 1.0 (0x3FF0...) becomes 0xBFF0..., and -1.0 (0xBFF0...)
               // becomes 0x400F..., which sorts below it.
               if ((bytes[0] & 128) == 0) {
                  bytes[0] |= 128;
               } else {
                  for(int i = 0; i < bytes.length; ++i) {
                     bytes[i] = (byte)(bytes[i] ^ 255);
                  }
               }

               return bytes;
            case 91:
            case 92:
            case 93:
               long millis = ((Date)Converter.toDate(value, encoding, null)).getTime();
               // A value of exactly 0 skips the day packing and only goes through the sign step
               // below.
               if (millis != 0L) {
                  // day number in the high bits, scaled time of day in the low bits
                  if (sqlType == 93) {
                     // The seconds into the day are scaled by 116480/86399 and rounded on the last
                     // decimal digit, upward only above 7: at 86399 seconds scaled is 116480 and
                     // becomes 11648; at 0 seconds it stays 0.
                     long seconds = millis % 86400000L / 1000L;
                     long scaled = 116480L * seconds / 86399L;
                     if (scaled % 10L > 7L) {
                        scaled = scaled / 10L + 1L;
                     } else {
                        scaled /= 10L;
                     }

                     millis = millis / 86400000L << 31;
                     millis += 4702495534168932352L + (seconds * 24855L + scaled);
                  } else {
                     millis = millis / 86400000L << 31;
                     millis += 4702495534168932352L;
                  }
               }

               // Non-negative results get the sign bit and negative ones are bit-inverted, so
               // unsigned byte order matches signed order.
               if (millis >= 0L) {
                  millis |= Long.MIN_VALUE;
               } else {
                  millis = ~millis;
               }

               return ArrayUtil.longToBytes(millis);
            case 1112:
               long amount;
               if (value instanceof Money) {
                  amount = ((Money)value).getValue();
               } else {
                  // Non-Money values are scaled by 10^4 and truncated toward zero: 1.23456 gives
                  // 12345.
                  amount = (long)(Converter.toDouble(value, encoding, null) * 1.0E4D);
               }

               // Same sign flip as for integers, on a long: 0 becomes 0x8000000000000000 and -1
               // becomes 0x7FFFFFFFFFFFFFFF.
               if (amount >= 0L) {
                  amount |= Long.MIN_VALUE;
               } else {
                  amount &= Long.MAX_VALUE;
               }

               return ArrayUtil.longToBytes(amount);
            default:
               break;
         }
         // Reached for type codes with no case and for character values whose conversion returned
         // null.
         throw SQLState.SQLException("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is "
               + sqlType + ".", 139264);
      }
   }//encodeValue

   /**
    * The 512-byte header read from headerOffset; allocation methods patch it in place and
    * flushHeader writes it back.
    */
   public byte[] header;
   public int headerOffset = 0;
   public int rootPage = 0;
   /**
    * 1-based tag order in a compound file, 1 for a single index, 0 for the index at offset 0 that
    * lists the tags.
    */
   public int position = 0;
   private static final int CACHE_LIMIT = 400;
   /**
    * Page-number to IndexCursor map, created with 553 initial slots and trimmed when 400 entries
    * are reached.
    */
   private IntHashMap cache;
   protected WriteContext[] blocks = null;
   private int blockIndex;
   /**
    * Null when the index has no parent; children route page allocation and header flushes through
    * it.
    */
   private IndexFile parent = null;
   /**
    * Assigned by openIndexes after construction; null until then.
    */
   protected IndexCursor cursor = null;
   static final int NO_VALUE = -1;
   protected static final int LOCK_SIZE = 2048;
   protected static final int MAX_OFFSET = 2036;
   protected static final int KEY_SIZE_LIMIT = 2024;
   private static final short FLAG_HIGH = 128;
   private static final short FLAG_MID = 64;
   private static final short FLAG_LOW = 32;
   private short keyType;
   /** Length in bytes of every key (header bytes 12-13). */
   protected int keyLength;
   /** Header byte 502, bit 0. */
   protected boolean[] nullFlags;
   /** Text of the second (filter) expression; name holds the key expression's. */
   protected String expressionText2;
   protected int flags = 0;
   protected int mode = 0;
   private int cachedTypeCode = -80298029;
   protected byte nullFill;
   /**
    * Set whenever the header array is changed by allocation; cleared once flushHeader writes it.
    */
   private boolean dirty = false;
   /**
    * -1 means no free page; a stored 0 is read as -1 on an index without a parent.
    */
   private int freePage = 0;
   /**
    * End of allocated space; each page appended by allocateFreePage moves it forward.
    */
   private int tailPosition = 0;
}

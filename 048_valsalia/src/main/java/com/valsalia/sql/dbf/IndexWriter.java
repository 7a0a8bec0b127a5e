/*
 * Maintains a multi-level index tree stored in 512-byte pages. Leaf pages (flag 0x2) hold keys
 * compressed by shared prefix and dropped trailing zeros, with record numbers packed into
 * fixed-width slots. Interior pages hold uncompressed key, record and child-page triples. Each
 * IndexWriter wraps one page; child objects are built on demand with a link to their parent, so
 * splits and deletions can rewrite the parent entry found by findChildOffset. Inserts run
 * insertKey → tryInsert → insertEntry, and full pages push new separator entries upward through
 * insertRecordAt; deletes run deleteKey → searchNode → deleteLeafKey and removeEntryAt. buildFrom
 * writes a whole tree bottom-up from sorted input, toKeyBytes turns column values into comparable
 * byte keys, and edits stay in the header and entries arrays until flush or an explicit page
 * write.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.PageBuffer;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.sql.Money;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.DateConverter;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;
import com.valsalia.util.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Wraps one index page: its parsed header fields, its entry bytes and a decode cache for leaf
 * keys. A leaf entry's key is rebuilt from the previous key's first prefix-count bytes, then its
 * own stored bytes, then trailing-count zero bytes.
 */
class IndexWriter extends IndexNodeBase {
  /**
   * MODE_NONE2 and MODE_ALT double as indexes into the two-form key arrays. Slot 0 is the form
   * compared against decompressed leaf keys and slot 1 the form compared against and stored in
   * interior entries, matching rawKeys[0] and rawKeys[1] in splitKeyRange.
   */
  protected static final int MODE_NONE2 = 0;
  protected static final int MODE_ALT = 1;
  protected static final int MODE_MIXED = 2;
  private static final int MODE_SKIP = 4;

  /**
   * findChildOffset checks this hint first and overwrites it while it scans the parent.
   */
  private int offset; // offset of this node's entry within the parent node
  /**
   * Bit 0x2 marks the leaf layout (24-byte header, 488 entry bytes). Bit 0x1 marks the root and is
   * cleared whenever the page is split.
   */
  private int flags = 0;
  /**
   * Sibling page numbers at header bytes 4 and 8; writePointer treats -1 as no sibling and writes
   * nothing.
   */
  private int prevPage = 0;
  private int nextPage = 0;
  private IndexWriter parent3 = null;
  /**
   * Leaf only: the size of the gap between the slot array at the front of entries and the key
   * bytes packed at the back (header bytes 12-13).
   */
  private int freeSpace = 0;
  /**
   * Leaf only: the low bitLength bits set, used to cut the record number out of a slot read
   * little-endian.
   */
  private int keyMask = 0;
  /**
   * Masks selecting the prefix-count and trailing-count bit fields inside the byte(s) at
   * leftByteOffset and rightByteOffset of each slot; they take two bytes when a field crosses a
   * byte boundary.
   */
  private byte leftBitMask[] = null;
  private byte rightBitMask[] = null;
  private int leftByteOffset;
  private int leftBitShift;
  private int rightByteOffset;
  private int rightBitShift;
  /**
   * Widths in bits of the record number, the prefix count and the trailing count within a slot;
   * loadHeader reads them from header bytes 20, 21 and 22.
   */
  private int bitLength = 0;
  private int valueBits = 0;
  private int extraBits = 0;

  /**
   * Decode cursor for leaf keys: cachedKey is the key of entry number cachedIndex (counting from
   * 1), cachedOffset is where that entry's stored bytes begin, and scanOffset is its slot offset.
   */
  private transient byte cachedKey[] = null;
  /**
   * Larger than any entry count a page can hold, so loadKeyAt treats it as no position and decodes
   * from the first entry.
   */
  private transient int cachedIndex = 88888;
  private transient int cachedOffset;
  private transient int scanOffset;

  /**
   * Byte-translation tables picked by collation number in translateKey; each byte of a string key
   * is replaced by the entry at its unsigned value.
   */
  private static byte[] collateTable3 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 97, 98, 100, 102, 103, 104, 105, 106,
      107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44, 45,
      96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122,
      123, 124, 125, 126, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
      16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 106, 17, 59, 60, 61, 62, 63, 64, 65, 66, 67,
      68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 96, 96, 96, 96,
      96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 112, 114, 114, 114, 114, 114, 84, -127, 120, 120,
      120, 120, 125, 119, 118, 96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 112,
      114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 106};
  private static byte[] collateTable4 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 97, 98, 100, 102, 103, 104, 105, 106,
      107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44, 45,
      96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122,
      123, 124, 125, 126, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
      16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 125, 32, 59, 60, 61, 62, 63, 64, 65, 66, 67,
      68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 96, 96, 96, 96,
      96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 112, 114, 114, 114, 114, 114, 84, -127, 120, 120,
      120, 120, 125, 119, 118, 96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 112,
      114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 125};
  private static byte[] collateTable5 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 97, 98, 100, 102, 103, 104, 105, 106,
      107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44, 45,
      96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122,
      123, 124, 125, 126, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
      16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 125, 32, 59, 60, 61, 62, 63, 64, 65, 66, 67,
      68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 96, 96, 96, 96,
      96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 112, 114, 114, 114, 114, 114, 84, -127, 120, 120,
      120, 120, 125, 119, 118, 96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 112,
      114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 125};
  private static byte[] collateTable6 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 98, 99, 101, 103, 105, 106, 107, 108,
      110, 111, 112, 114, 115, 117, 119, 120, 121, 122, 123, 124, 126, 126, -127, -126, -124, 40, 41, 42, 43, 44,
      45, 96, 98, 99, 101, 103, 105, 106, 107, 108, 110, 111, 112, 114, 115, 117, 119, 120, 121, 122, 123, 124,
      126, 126, -127, -126, -124, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 122, 24, 117, 16,
      16, 16, 16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 122, 24, 117, 16, 16, -126, 17, 59, 60, 61, 62, 63, 64, 65,
      66, 67, 68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 97, 96,
      96, 96, 96, -122, 99, 103, 104, 103, 103, 108, 109, 108, 108, 102, 115, 117, 118, 117, 117, -121, 84, 117,
      124, 125, 124, 124, -125, -123, 122, 96, 97, 96, 96, 96, 96, -122, 99, 103, 104, 103, 103, 108, 109, 108,
      108, 102, 115, 117, 118, 117, 117, -121, 85, 117, 124, 125, 124, 124, -125, -123, -126};
  private static byte[] collateTable7 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 97, 98, 99, 101, 102, 103, 104, 105,
      106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 40, 41, 42, 43, 44, 45,
      96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
      119, 120, 121, 122, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 115, 24, 111, 16, 16, 16,
      16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 115, 24, 111, 16, 16, 121, 17, 59, 60, 61, 62, 63, 64, 65, 66, 67,
      68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 96, 96, 96, 124,
      126, 124, 98, 101, 101, 101, 101, 105, 105, 105, 105, 100, 110, 111, 111, 111, 111, 125, 84, 125, 117, 117,
      117, 117, 121, 123, 115, 96, 96, 96, 96, 124, 126, 124, 98, 101, 101, 101, 101, 105, 105, 105, 105, 100,
      110, 111, 111, 111, 111, 125, 85, 125, 117, 117, 117, 117, 121, 123, 121};
  private static byte[] collateTable8 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 97, 98, 100, 102, 103, 104, 105, 106,
      107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44, 45,
      96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114, 115, 116, 117, 118, 119, 120, 122,
      123, 124, 125, 126, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
      16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 125, 17, 59, 60, 61, 62, 63, 64, 65, 66, 67,
      68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 96, 96, 96, 96,
      96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 113, 114, 114, 114, 114, 114, 84, -127, 120, 120,
      120, 120, 125, 119, 118, 96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106, 101, 113,
      114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 125};
  private static byte[] collateTable9 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 86,
      87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38, 39, 96, 97, 98, 99, 101, 102, 103, 104, 105,
      106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 118, 120, 121, 122, 40, 41, 42, 43, 44, 45,
      96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
      118, 120, 121, 122, 46, 47, 48, 49, 16, 16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 115, 24, 111, 16, 16, 16,
      16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 115, 24, 111, 16, 16, 121, 17, 59, 60, 61, 62, 63, 64, 65, 66, 67,
      68, 19, 69, 30, 70, 71, 72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83, 96, 96, 96, 96, 125,
      124, 96, 98, 101, 101, 101, 101, 105, 105, 105, 105, 100, 110, 111, 111, 111, 111, 126, 84, 126, 117, 117,
      117, 121, 121, 116, 115, 96, 96, 96, 96, 125, 124, 96, 98, 101, 101, 101, 101, 105, 105, 105, 105, 100, 110,
      111, 111, 111, 111, 126, 85, 126, 117, 117, 117, 121, 121, 116, 121};
  private static byte[] collateTable10 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 19, 39, 40, 42, 44, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 49, 51, 53, 54, 55, 56, 17, 57, 58, 59, 60, 61, 18, 62, 63, 106,
      107, 108, 109, 110, 111, 112, 113, 114, 115, 64, 65, 66, 67, 68, 69, 70, 117, -124, -122, -118, -114, -104,
      -102, -100, -98, -88, -86, -84, -82, -80, -76, -61, -59, -57, -55, -51, -47, -37, -35, -33, -31, -25, 71,
      72, 73, 74, 75, 76, 116, -125, -123, -119, -115, -105, -103, -101, -99, -89, -87, -85, -83, -81, -77, -62,
      -60, -58, -56, -52, -48, -38, -36, -34, -32, -26, 77, 78, 79, 80, 16, 16, 16, 20, 21, 22, 23, 24, 25, 26,
      27, -53, 28, -76, 16, 16, 16, 16, 29, 30, 31, 32, 33, 34, 35, 36, 37, -54, 38, -77, 16, 16, -27, 48, 81, 82,
      83, 84, 85, 86, 87, 88, 89, 118, 90, 91, 92, 93, 94, 95, 96, 50, 52, 97, 98, 99, 100, 101, 47, -75, 102, 41,
      43, 45, 103, 122, 120, 124, -128, 126, -126, 117, -120, -110, -112, -108, -106, -94, -96, -92, -90, -116,
      -78, -71, -73, -69, -65, -67, 104, -63, -43, -45, -41, -39, -29, -52, -56, 121, 119, 123, 127, 125, -127,
      116, -121, -111, -113, -109, -107, -95, -97, -93, -91, -117, -79, -72, -74, -70, -66, -68, 105, -64, -44,
      -46, -42, -40, -30, -51, -28};
  private static byte[] collateTable11 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 21, 22, 23, 24, 25, 26, 17, 27, 28, 29, 47, 30, 18, 31, 32, 105,
      106, 107, 108, 109, 110, 111, 112, 113, 114, 33, 34, 49, 50, 51, 35, 36, 116, 117, 118, 119, 120, 121, 122,
      123, 124, 125, 126, 127, -128, -127, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114,
      37, 38, 39, 40, 41, 42, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, -128, -127, -125, -124,
      -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, 43, 44, 45, 46, 16, -113, -112, -111, -110,
      -109, -108, -105, -104, -103, -101, -100, -99, -98, -97, -96, -95, -94, -93, -92, -91, -89, -88, -87, -86,
      -85, -84, -83, -82, -81, -80, -79, -78, -113, -112, -111, -110, -109, -108, -105, -104, -103, -101, -100,
      -99, -98, -97, -96, -95, 99, 100, 101, 56, 78, 79, 80, 64, 63, 81, 57, 65, 73, 72, 71, 62, 66, 86, 82, 74,
      54, 90, 75, 76, 69, 61, 89, 85, 77, 55, 93, 87, 88, 83, 84, 68, 67, 59, 60, 92, 91, 70, 58, 98, 95, 96, 97,
      94, -94, -93, -92, -91, -89, -88, -87, -86, -85, -84, -83, -82, -81, -80, -79, -78, -106, -106, -107, -107,
      -102, -102, -90, -90, 103, 48, 104, 52, -126, 102, 53, 20};
  private static byte[] collateTable12 = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 21, 22, 23, 24, 25, 26, 17, 27, 28, 29, 47, 30, 18, 31, 32, 115,
      117, 118, 120, 121, 122, 123, 124, 125, 126, 33, 34, 49, 50, 51, 35, 36, -127, -126, -125, -123, -122, -121,
      -120, -119, -117, -116, -115, -114, -113, -112, -111, -110, -109, -108, -106, -104, -103, -102, -101, -100,
      -99, -98, 37, 38, 39, 40, 41, 42, -127, -126, -125, -123, -122, -121, -120, -119, -117, -116, -115, -114,
      -113, -112, -111, -110, -109, -108, -106, -104, -103, -102, -101, -100, -99, -98, 43, 44, 45, 46, 16, -124,
      -103, -122, -123, -127, -123, -104, -124, -122, -122, -114, -117, -114, -114, -127, -127, -122, -97, -97,
      -111, -111, -111, -103, -103, -99, -111, -103, -105, -114, -99, -107, -104, -127, -117, -111, -103, -112,
      -112, -103, -111, -105, -107, -108, -108, 116, 111, 53, 54, 108, 109, 110, 67, 89, 90, -127, 75, 74, 91, 68,
      76, 84, 83, 82, 73, 77, 96, 92, 85, 65, 100, 86, 87, 80, 72, 99, 95, 88, 66, 103, 97, 98, 93, 94, 79, 78,
      70, 71, 102, 101, 81, 69, 107, 105, -104, 106, 104, -96, -106, -95, -91, -90, -90, 113, -89, -88, -92, -87,
      -94, 127, -88, -93, 57, 59, 52, 61, 60, 62, 63, 55, 58, 112, 48, 114, 56, -112, 119, 64, 20};

  /**
   * Returns the offset of this page's entry inside the parent's entries by matching the child-page
   * field of each parent entry against pageOffset. The stride is table.length + 4 + the parent's
   * pointerSize. A root node has no parent and throws, as does a parent with no matching entry.
   */
  private final synchronized int findChildOffset() throws SQLException {
    if (parent == null) {
      throw SQLState.SQLException("Please reindex index expression " + table.sqlText
          + ": Failed to find his parent node for a child index node at:" + pageOffset,
          143360);
    }
    // Big-endian, the same byte order that insertRecordAt, initEmptyNode and buildPages use when
    // they store child pages.
    byte[] loc = ByteCodec.intToBytesBE(pageOffset);
    // try the remembered position first
    if (ArrayUtil.compareRange(parent.entries, offset + table.length + 4,
        ((IndexWriter) parent).pointerSize, loc) == 0) {
      return offset;
    }
    // The hint was stale, so the scan restarts at the parent's first entry and leaves offset on
    // the match.
    offset = 0;
    for (int i = 0; i < parent.count; i++) {
      if (ArrayUtil.compareRange(parent.entries, offset + table.length + 4,
          ((IndexWriter) parent).pointerSize, loc) == 0)
        return offset;
      offset += table.length + 4 + ((IndexWriter) parent).pointerSize;
    }
    throw SQLState.SQLException("Please reindex index expression " + table.sqlText
        + ": Failed to find a child node at:" + pageOffset + " in his parent node.",
        143360);
  }

  /**
   * Wraps the root page of the given tag and parses its header at once.
   */
  protected IndexWriter(CdxTag cdxtag) throws SQLException {
    super(cdxtag);
    loadHeader();
  }

  /**
   * Wraps a child page: offset is its page number and par3 is the position of its entry in the
   * parent, kept as the findChildOffset hint.
   */
  private IndexWriter(IndexWriter parent, int offset, int par3) throws SQLException {
    super(parent, offset);
    this.offset = par3;
    loadHeader();
  }

  /**
   * Reads the page's first two bytes to learn its layout, sizes header and entries to match (24 +
   * 488 or 12 + 500, 512 bytes either way), then loads both and parses the fields. For a leaf it
   * derives bit positions: with bitLength 8 and valueBits 4, the prefix field sits in byte 1 at
   * shift 0 under mask 0x0F, and the trailing field in byte 1 at shift 4 under mask 0xF0.
   */
  private synchronized void loadHeader() throws SQLException {
    byte buf[] = new byte[2];
    table.getFile().readFully(pageOffset, buf);
    flags = ByteCodec.readIntLE(buf, 0, 2);
    boolean flag = (flags & 0x2) != 0;
    if (flag) {
      header = new byte[24];
      entries = new byte[488];
    } else {
      header = new byte[12];
      entries = new byte[500];
    }
    table.getFile().readEntry(pageOffset, header, entries);
    count = ByteCodec.readIntLE(header, 2, 2);
    prevPage = ByteCodec.readIntLE(header, 4, 4);
    nextPage = ByteCodec.readIntLE(header, 8, 4);

    if (flag) {
      freeSpace = ByteCodec.readIntLE(header, 12, 2);
      keyMask = ByteCodec.readIntLE(header, 14, 4);
      int i = ByteCodec.readIntBE(header, 18, 1);
      int j = ByteCodec.readIntBE(header, 19, 1);
      bitLength = ByteCodec.readIntLE(header, 20, 1);
      valueBits = ByteCodec.readIntLE(header, 21, 1);
      extraBits = ByteCodec.readIntLE(header, 22, 1);
      pointerSize = ByteCodec.readIntLE(header, 23, 1);
      leftByteOffset = bitLength / 8;
      leftBitShift = bitLength % 8;
      // A field starting at bit 6 with width 4 spills into the next byte, so a second mask byte
      // holds its high bits.
      if (leftBitShift + valueBits > 8) {
        leftBitMask = new byte[2];
      } else {
        leftBitMask = new byte[1];
      }
      leftBitMask[0] = (byte) (i << leftBitShift);
      if (leftBitMask.length == 2) {
        leftBitMask[1] = (byte) (i >>> 8 - leftBitShift);
      }

      rightByteOffset = (bitLength + valueBits) / 8;
      rightBitShift = (bitLength + valueBits) % 8;
      if (rightBitShift + extraBits > 8) {
        rightBitMask = new byte[2];
      } else {
        rightBitMask = new byte[1];
      }
      rightBitMask[0] = (byte) (j << rightBitShift);
      if (rightBitMask.length == 2) {
        rightBitMask[1] = (byte) (j >>> 8 - rightBitShift);
      }
    }
  }

  /**
   * When neither header nor entries changed, nothing is written and the result of table.isValid()
   * is returned. Otherwise the dirty parts are written (the header at pageOffset and the entries
   * right after it), their flags are cleared and true is returned.
   */
  protected synchronized boolean flush() throws SQLException {
    boolean result = table.isValid();
    if (!headerDirty && !entriesDirty)
      return result;
    if (headerDirty) {
      table.getFile().writeFully(pageOffset, header);
      headerDirty = false;
    }
    if (entriesDirty) {
      table.getFile().writeFully(pageOffset + header.length, entries);
      entriesDirty = false;
    }
    return true;
  }

  /**
   * ANDs the mask with the same number of data bytes, reads them little-endian and shifts the
   * field down to bit 0. With mask {0xF0} and data byte 0x35 the result is 0x30 >>> 4 = 3.
   */
  private static final int extractBits(byte mask[], byte data[], int offset, int bitShift) {
    byte buf[] = new byte[mask.length];
    for (int i = 0; i < mask.length; i++) {
      buf[i] = (byte) (mask[i] & data[offset + i]);
    }
    return ByteCodec.readIntLE(buf, 0, buf.length) >>> bitShift;
  }

  /**
   * Feeds the record number of every leaf entry under this node, in key order, to
   * rowlist.setCount, recursing through interior entries by their child pages.
   */
  protected final synchronized void writeRows(IntList rowlist) throws SQLException {
    int offset = 0;
    if ((flags & 0x2) != 0) {
      // Bytes to read for the record number: bitLength rounded up to whole bytes, capped at four,
      // so 12 bits read two bytes and keyMask cuts off the count bits above them.
      int bytes = bitLength / 8 + (bitLength % 8 == 0 ? 0 : 1);
      if (bytes > 4)
        bytes = 4;
      for (int i = 0; i < count; i++) {
        rowlist.setCount(ByteCodec.readIntLE(entries, offset, bytes) & keyMask);
        offset += pointerSize;
      }
    } else {
      for (int i = 0; i < count; i++) {
        int page = ByteCodec.readIntBE(entries, offset + table.length + 4, pointerSize);
        IndexWriter node = new IndexWriter(this, page, offset);
        node.writeRows(rowlist);
        offset += table.length + 4 + pointerSize;
      }
    }
  }

  /**
   * Returns a linked list holding a copy of every decompressed leaf key under this node, in order.
   */
  protected ObjectList readAllRecords() throws SQLException {
    ObjectList list = ObjectList.newLinkedList();
    readRecordsInto(list);
    return list;
  }

  private final synchronized void readRecordsInto(ObjectList klist) throws SQLException {
    int offset = 0;
    if ((flags & 0x2) != 0) {
      byte key[] = new byte[table.length];
      // The slot cursor starts one slot before 0 so the first step lands on slot 0. The key-data
      // cursor starts at the end because stored key bytes are packed from the back of entries
      // towards the front.
      int prevOffset = -pointerSize;
      int currOffset = entries.length;
      int prevBytes = 0;
      int currBytes = 0;
      int bytes = bitLength / 8 + (bitLength % 8 == 0 ? 0 : 1);
      if (bytes > 4)
        bytes = 4;
      for (int i = 0; i < count; i++) {
        prevOffset += pointerSize;
        prevBytes = extractBits(leftBitMask, entries, prevOffset + leftByteOffset, leftBitShift);
        currBytes = extractBits(rightBitMask, entries, prevOffset + rightByteOffset, rightBitShift);
        // Stored bytes = key length - prefix - trailing; for length 10, prefix 3 and trailing 4
        // this entry stores 3 bytes. A negative result means the counts cannot fit the key, so the
        // page is reported as needing a reindex.
        currBytes = table.length - prevBytes - currBytes;
        if (currBytes < 0) {
          throw SQLState.SQLException("Please reindex index expression " + table.sqlText
              + ": Found some corrupted information at:" + pageOffset, 143360);
        }
        currOffset -= currBytes;
        // Positions below prevBytes still hold the previous key, which supplies the shared prefix.
        for (int j = 0; j < currBytes; j++) {
          key[prevBytes + j] = entries[currOffset + j];
        }
        for (int j = prevBytes + currBytes; j < key.length; j++) {
          key[j] = 0;
        }
        // A copy is added because key is reused for the next entry.
        klist.add(ArrayUtil.copyOf(key));
      }
    } else {
      // Interior entries are decoded by visiting each child page in turn; only leaves hold the
      // keys themselves.
      for (int i = 0; i < count; i++) {
        int page = ByteCodec.readIntBE(entries, offset + table.length + 4, pointerSize);
        IndexWriter node = new IndexWriter(this, page, offset);
        node.readRecordsInto(klist);
        offset += table.length + 4 + pointerSize;
      }
    }
  }

  /**
   * Walks the keys under this node and hands the record number of each key whose searchPosition
   * result has bit 1 set to rowlist.setCount. Bit 2 ends the walk. In interior nodes, bit 4 skips
   * a child, and bit 2 stops the loop after that child has been searched.
   */
  protected synchronized void collectRows(IntList rowlist, Predicate expr, byte mixed[][])
      throws SQLException {
    int offset = 0;
    byte key[];
    if ((flags & 0x2) != 0) {
      key = new byte[table.length];
      int oldOffset = -pointerSize;
      int bornOffset = entries.length;
      int prevBytes = 0;
      int currBytes = 0;
      int bytes = bitLength / 8 + (bitLength % 8 == 0 ? 0 : 1);
      if (bytes > 4)
        bytes = 4;
      for (int i = 0; i < count; i++) {
        oldOffset += pointerSize;
        prevBytes = extractBits(leftBitMask, entries, oldOffset + leftByteOffset, leftBitShift);
        currBytes = extractBits(rightBitMask, entries, oldOffset + rightByteOffset, rightBitShift);
        currBytes = table.length - prevBytes - currBytes;
        bornOffset -= currBytes;
        for (int j = 0; j < currBytes; j++) {
          key[prevBytes + j] = entries[bornOffset + j];
        }
        for (int j = prevBytes + currBytes; j < key.length; j++) {
          key[j] = 0;
        }
        // The decompressed leaf key is tested with the leaf-side mode; the interior loop below
        // passes MODE_ALT and the raw entry bytes instead.
        int res = searchPosition(key, 0, table.length, mixed, MODE_NONE2, expr);
        if ((res & 2) != 0)
          return;
        if ((res & 1) != 0)
          rowlist.setCount(ByteCodec.readIntLE(entries, oldOffset, bytes) & keyMask);
      }
      return;
    }
    for (int i = 0; i < count; i++) {
      int res = searchPosition(entries, offset, table.length, mixed, MODE_ALT, expr);
      if ((res & 4) == 0) {
        int page = ByteCodec.readIntBE(entries, offset + table.length + 4, pointerSize);
        IndexWriter node = new IndexWriter(this, page, offset);
        node.collectRows(rowlist, expr, mixed);
        if ((res & 2) != 0)
          break;
      }
      offset += table.length + 4 + pointerSize;
    }
  }

  /**
   * Counts zero bytes at the end of src: {5,0,0} stops at index 0 and returns 3 - 1 - 0 = 2, and
   * an all-zero array returns its full length.
   */
  private static final int trailingZeroBytes(byte src[]) {
    int i;
    for (i = src.length - 1; i >= 0; i--) {
      if (src[i] != 0)
        break;
    }
    return src.length - 1 - i;
  }

  /**
   * Counts equal leading bytes, up to maxlen; callers pass the key length minus its trailing zeros
   * so the prefix never reaches into the dropped tail.
   */
  private static final int commonPrefixLength(byte src1[], byte src2[], int maxlen) {
    int i = 0;
    while (i < maxlen) {
      if (src1[i] != src2[i])
        break;
      i++;
    }
    return i;
  }

  /**
   * Builds a leaf slot from scratch: the record number little-endian from the slot's first byte,
   * zero bytes up to pointerSize, then the prefix and trailing counts ORed in at their bit
   * positions. The OR only works because the slot was zeroed first.
   */
  private static void packEntry(byte page[], int offset, int record, int leftBytes, int rightBytes,
      int pointerSize, byte leftBitMask[], int leftByteOffset, int leftBitShift, byte rightBitMask[],
      int rightByteOffset, int rightBitShift) {
    int i = 0;
    while (record > 0) {
      page[offset + i] = (byte) (record & 0xFF);
      record >>>= 8;
      i++;
    }
    while (i < pointerSize) {
      page[offset + i] = 0;
      i++;
    }
    page[offset + leftByteOffset] |= (byte) ((leftBytes << leftBitShift) & 0xFF);
    if (leftBitMask.length == 2) {
      page[offset + leftByteOffset + 1] |= (byte) (leftBytes >>> 8 - leftBitShift);
    }
    page[offset + rightByteOffset] |= (byte) ((rightBytes << rightBitShift) & 0xFF);
    if (rightBitMask.length == 2) {
      page[offset + rightByteOffset + 1] |= (byte) (rightBytes >>> 8 - rightBitShift);
    }
  }

  /**
   * Rewrites the two count fields of an existing slot while keeping the record bits below
   * leftByteOffset. It clears the prefix mask bits in that byte and zeroes every later byte of the
   * slot, which also drops the old trailing count, before ORing in both new values.
   */
  private synchronized void writeKeyBits(byte page[], int offset, int leftBytes, int rightBytes) {
    page[offset + leftByteOffset] &= 0xFF ^ leftBitMask[0];
    for (int i = leftByteOffset + 1; i < pointerSize; i++) {
      page[offset + i] = 0;
    }
    page[offset + leftByteOffset] |= (byte) ((leftBytes << leftBitShift) & 0xFF);
    if (leftBitMask.length == 2) {
      page[offset + leftByteOffset + 1] |= (byte) (leftBytes >>> 8 - leftBitShift);
    }
    page[offset + rightByteOffset] |= (byte) ((rightBytes << rightBitShift) & 0xFF);
    if (rightBitMask.length == 2) {
      page[offset + rightByteOffset + 1] |= (byte) (rightBytes >>> 8 - rightBitShift);
    }
  }

  // widens the record number part of every leaf entry by the given number of bytes
  private synchronized void makeRoom(int bytes) {
    // Widens every slot of the leaf by bytes, moving slots from the last to the first. New
    // positions are never below old ones, so copying from the top down never overwrites a byte
    // still to be read. The key data at the back stays in place; callers first check that
    // freeSpace covers count * bytes.
    int offset = (pointerSize + bytes) * count - 1;
    int rowOffset;
    // Byte-aligned case: copy the count bytes, insert bytes zero bytes for the wider record field,
    // then copy the record bytes below them.
    if (leftBitShift == 0) {
      rowOffset = (count - 1) * pointerSize;
      while (rowOffset >= 0) {
        int i = pointerSize - 1;
        while (i >= leftByteOffset) {
          entries[offset--] = entries[rowOffset + i];
          i--;
        }
        for (i = 0; i < bytes; i++) {
          entries[offset--] = 0;
        }
        for (i = leftByteOffset - 1; i >= 0; i--) {
          entries[offset--] = entries[rowOffset + i];
        }
        rowOffset -= pointerSize;
      }
    } else {
      // The byte at leftByteOffset holds record bits and count bits together. With leftBitShift 4,
      // fmask 0x0F keeps its record part and smask 0xF0 its count part, which moves up by bytes
      // positions with bytes - 1 zero bytes in between.
      byte fmask = (byte) ((1 << leftBitShift) - 1);
      byte smask = (byte) (~fmask);
      rowOffset = (count - 1) * pointerSize;

      while (rowOffset >= 0) {
        for (int i = pointerSize - 1; i > leftByteOffset; i--) {
          entries[offset--] = entries[rowOffset + i];
        }
        entries[offset--] = (byte) (entries[rowOffset + leftByteOffset] & smask);
        for (int i = 0; i < bytes - 1; i++) {
          entries[offset--] = 0;
        }
        entries[offset--] = (byte) (entries[rowOffset + leftByteOffset] & fmask);
        for (int i = leftByteOffset - 1; i >= 0; i--) {
          entries[offset--] = entries[rowOffset + i];
        }
        rowOffset -= pointerSize;
      }
    }
    // Header bytes 12, 14, 20 and 23 are updated so the page stays readable by loadHeader after
    // the next flush.
    freeSpace -= count * bytes;
    ByteCodec.writeIntLE(freeSpace, header, 12, 2);
    bitLength += bytes * 8;
    header[20] = (byte) bitLength;
    // bitLength 12 gives -1 >>> 20 = 0xFFF; 32 or more bits keeps all ones.
    keyMask = -1 >>> (bitLength >= 32 ? 0 : 32 - bitLength);
    ByteCodec.writeIntLE(keyMask, header, 14, 4);
    pointerSize += bytes;
    header[23] = (byte) pointerSize;

    // Masks and positions are recomputed from the new bitLength with the same rules loadHeader
    // uses.
    int i = ByteCodec.readIntBE(header, 18, 1);
    int j = ByteCodec.readIntBE(header, 19, 1);
    leftByteOffset = bitLength / 8;
    leftBitShift = bitLength % 8;
    if (leftBitShift + valueBits > 8) {
      leftBitMask = new byte[2];
    } else {
      leftBitMask = new byte[1];
    }
    leftBitMask[0] = (byte) (i << leftBitShift);
    if (leftBitMask.length == 2) {
      leftBitMask[1] = (byte) (i >>> 8 - leftBitShift);
    }

    rightByteOffset = (bitLength + valueBits) / 8;
    rightBitShift = (bitLength + valueBits) % 8;
    if (rightBitShift + extraBits > 8) {
      rightBitMask = new byte[2];
    } else {
      rightBitMask = new byte[1];
    }
    rightBitMask[0] = (byte) (j << rightBitShift);
    if (rightBitMask.length == 2) {
      rightBitMask[1] = (byte) (j >>> 8 - rightBitShift);
    }
  }

  /**
   * Forces the next loadKeyAt to decode from the first entry; needed whenever entries or count
   * change under the cache.
   */
  private synchronized void invalidateCache() {
    cachedIndex = 88888;
  }

  /**
   * Returns where the stored bytes of entry number idx begin, decoding up to it first if needed.
   */
  private synchronized int getCachedOffset(int idx) {
    if (cachedIndex != idx) {
      loadKeyAt(idx);
    }
    return cachedOffset;
  }

  private synchronized byte[] cacheKey(int idx, byte key[], int prevIdx, int prevOffset) {
    if (prevIdx <= count && idx >= prevIdx && (cachedIndex > idx || cachedIndex < prevIdx)) {
      cachedIndex = prevIdx;
      cachedOffset = prevOffset;
      if (cachedKey == null) {
        cachedKey = new byte[table.length];
      }
      for (int i = 0; i < cachedKey.length; i++) {
        cachedKey[i] = key[i];
      }
    }
    return loadKeyAt(idx);
  }

  /**
   * Returns a copy of the key of entry number idx (counting from 1), decoding forward from the
   * cached entry when idx is past it and from the first entry otherwise. It leaves the cursor
   * fields on entry idx, which readKeyBits and getCachedOffset rely on.
   */
  private synchronized byte[] loadKeyAt(int idx) {
    if (cachedIndex != idx) {
      int offset;
      // Restart: idx steps from slot -pointerSize and the end of entries reach entry idx.
      if (idx < cachedIndex) {
        offset = idx;
        // restart the scan from the first entry
        scanOffset = -pointerSize;
        cachedOffset = entries.length;
        if (cachedKey == null) {
          cachedKey = new byte[table.length];
        }
      } else {
        // Resume: only the entries between the cached one and idx are decoded.
        offset = idx - cachedIndex;
        scanOffset = (cachedIndex - 1) * pointerSize;
      }
      int prevBytes;
      int currBytes;
      for (int i = 0; i < offset; i++) {
        scanOffset += pointerSize;
        prevBytes = extractBits(leftBitMask, entries, scanOffset + leftByteOffset, leftBitShift);
        currBytes = extractBits(rightBitMask, entries, scanOffset + rightByteOffset, rightBitShift);
        currBytes = table.length - prevBytes - currBytes;
        cachedOffset -= currBytes;
        for (int j = 0; j < currBytes; j++) {
          cachedKey[prevBytes + j] = entries[cachedOffset + j];
        }
        for (int j = prevBytes + currBytes; j < cachedKey.length; j++) {
          cachedKey[j] = 0;
        }
      }
      cachedIndex = idx;
    }
    // A copy is returned so callers can keep the key while the cache moves on.
    byte key[] = new byte[cachedKey.length];
    for (int i = 0; i < cachedKey.length; i++) {
      key[i] = cachedKey[i];
    }
    return key;
  }

  /**
   * Returns the record number in the slot of entry number idx, using the slot offset loadKeyAt
   * left in scanOffset.
   */
  private synchronized int readKeyBits(int idx) {
    if (cachedIndex != idx) {
      loadKeyAt(idx);
    }
    int bytes = bitLength / 8 + (bitLength % 8 == 0 ? 0 : 1);
    if (bytes > 4)
      bytes = 4;
    return ByteCodec.readIntLE(entries, scanOffset, bytes) & keyMask;
  }

  /**
   * Inserts a key into this leaf. It decodes entries in order, keeping the previous key for prefix
   * compression, until matchFlags on the comparison with mixed[MODE_NONE2] sets bit 1. It then
   * hands off to insertEntry. It returns false without inserting when a duplicate is found and
   * table.sqlType is 1, and throws for a duplicate under any other nonzero sqlType.
   */
  private synchronized boolean tryInsert(byte mixed[][], int record) throws SQLException {
    // A key longer than table.length cannot be stored in the page's key width, so it is rejected.
    if (mixed[MODE_NONE2].length > table.length) {
      throw SQLState.SQLException("An unknown error when insert: keyLength is "
          + table.length + " but the value length is " + mixed[MODE_NONE2].length,
          139264);
    }
    // The stop condition handed to matchFlags depends on whether table.sqlType is zero.
    int condition = table.sqlType != 0 ? 0x19 : 0x17;
    int res = -1;
    byte prevKey[] = new byte[table.length];
    int lastRightBytes = 0;
    byte currKey[] = new byte[table.length];
    int prevOffset = -pointerSize;
    int currOffset = entries.length;
    int currBytes = 0;
    int leftBytes = 0;
    int rightBytes = 0;
    int i = 0;
    while (i < count) {
      prevOffset += pointerSize;
      leftBytes = extractBits(leftBitMask, entries, prevOffset + leftByteOffset, leftBitShift);
      rightBytes = extractBits(rightBitMask, entries, prevOffset + rightByteOffset, rightBitShift);
      currBytes = table.length - leftBytes - rightBytes;
      if (currBytes < 0) {
        throw SQLState.SQLException("Please reindex index expression " + table.sqlText
            + ": Found some corrupted information at:" + pageOffset, 143360);
      }
      currOffset -= currBytes;
      for (int j = 0; j < currBytes; j++) {
        currKey[leftBytes + j] = entries[currOffset + j];
      }
      for (int j = leftBytes + currBytes; j < currKey.length; j++) {
        currKey[j] = 0;
      }
      res = ArrayUtil.compare(currKey, mixed[MODE_NONE2]);
      // Not yet at the insert position: currKey becomes prevKey.
      if ((matchFlags(res, condition) & 1) == 0) {
        for (int j = 0; j < currBytes; j++) {
          prevKey[leftBytes + j] = currKey[leftBytes + j];
        }
        // Positions the previous key held nonzero but this key drops as trailing zeros are
        // cleared; positions past lastRightBytes are already zero.
        for (int j = 0; j < rightBytes - lastRightBytes; j++) {
          prevKey[leftBytes + currBytes + j] = 0;
        }
        lastRightBytes = rightBytes;
        i++;
        continue;
      }
      // An equal comparison (0, or either extreme value) under a nonzero sqlType counts as a
      // duplicate.
      if (table.sqlType != 0
          && (res == 0 || res == Integer.MAX_VALUE || res == Integer.MIN_VALUE)) {
        if (table.sqlType == 1) {
          return false;
        }
        throw SQLState.SQLException("Failed to insert a duplicate key of Record " + record, 143360);
      }
      break;
    }
    // Ran past the last entry: append after it. No following key needs re-compression, so its
    // counts are zero.
    if (i == count) {
      prevOffset += pointerSize;
      currBytes = 0;
      leftBytes = 0;
      rightBytes = 0;
    }
    insertEntry(i, mixed, record, prevKey, currKey, currOffset, prevOffset, currBytes, leftBytes,
        rightBytes);
    headerDirty = true;
    entriesDirty = true;
    return true;
  }

  /**
   * Places the new key at position idx, between prevKey and currKey, or splits the page when it
   * does not fit. Its stored bytes drop the prefix shared with prevKey and its trailing zeros. The
   * record field is widened when the record number needs more bits. The following key may now
   * share a longer prefix with the new key, and its stored bytes shrink to match.
   */
  private synchronized void insertEntry(int idx, byte mixed[][], int record, byte prevKey[],
      byte currKey[], int currOffset, int prevOffset, int currBytes, int leftBytes, int rightBytes)
      throws SQLException {
    int maxMinor = trailingZeroBytes(mixed[MODE_NONE2]);
    // Key 10 bytes, last 4 zero, 3 leading bytes equal to prevKey: maxMinor 4, minorBytes 3,
    // recordBytes 3; the first entry keeps a prefix of 0.
    int minorBytes = idx == 0 ? 0 : commonPrefixLength(prevKey, mixed[MODE_NONE2],
        mixed[MODE_NONE2].length - maxMinor);
    int recordBytes = mixed[MODE_NONE2].length - minorBytes - maxMinor;
    if (recordBytes < 0) {
      throw SQLState.SQLException("Please reindex index expression " + table.sqlText
          + ": Found some corrupted information at:" + pageOffset, 143360);
    }
    // Space needed: one slot plus the stored bytes, plus one byte per slot (existing and new) for
    // every extra record byte. bitLength 8 and record 300 (9 bits) give varBits 1 and add count +
    // 1 bytes.
    int plusLen = pointerSize + recordBytes;
    int newBits = bitsNeeded(record);
    int varBits = 0;
    while (newBits > bitLength) {
      newBits -= 8;
      varBits++;
      plusLen += count + 1;
    }
    // How many more leading bytes currKey shares with the new key than with prevKey; those bytes
    // leave currKey's stored data and reduce the space needed.
    int extraPrefix = 0;
    if (idx < count) {
      extraPrefix = commonPrefixLength(mixed[MODE_NONE2], currKey, currKey.length - rightBytes)
          - leftBytes;
      if (extraPrefix != 0) {
        leftBytes += extraPrefix;
        currBytes -= extraPrefix;
        plusLen -= extraPrefix;
      }
    }
    if (freeSpace >= plusLen) {
      // makeRoom has already charged count * varBits to freeSpace and moved slot idx by idx *
      // varBits; only the new slot's extra bytes remain in plusLen.
      if (varBits > 0) {
        makeRoom(varBits);
        prevOffset += idx * varBits;
        plusLen -= count * varBits;
      }
      if (idx < count) {
        if (extraPrefix != 0) {
          // The following entry's prefix count must grow by extraPrefix before its slot is shifted
          // up.
          writeKeyBits(entries, prevOffset, leftBytes, rightBytes);
        }
        // Slots from idx onward move up one slot to free the slot for the new entry.
        ByteCodec.moveBytes(entries, prevOffset, prevOffset + pointerSize, count * pointerSize
            - prevOffset);
        // First byte of the packed key data. Keys after the insert point sit between base and
        // currOffset and move down by recordBytes - extraPrefix. currKey's remaining bytes are
        // then rewritten just below where the new key's bytes go.
        int base = freeSpace + count * pointerSize;
        ByteCodec.moveBytes(entries, base, base + extraPrefix - recordBytes, currOffset - base);
        ByteCodec.copyBytes(currKey, leftBytes, entries, currOffset + extraPrefix - recordBytes,
            currBytes);
      }
      packEntry(entries, prevOffset, record, minorBytes, maxMinor, pointerSize, leftBitMask,
          leftByteOffset, leftBitShift, rightBitMask, rightByteOffset, rightBitShift);
      // The new key's stored bytes end where the previous key's bytes begin, at currOffset + the
      // original length of currKey's stored bytes.
      ByteCodec.copyBytes(mixed[MODE_NONE2], minorBytes, entries, currOffset + extraPrefix
          - recordBytes + currBytes, recordBytes);
      count++;
      ByteCodec.writeIntLE(count, header, 2, 2);
      freeSpace -= plusLen;
      ByteCodec.writeIntLE(freeSpace, header, 12, 2);
    } else {
      // Picks how many entries stay on the left page. For count 30 and idx 25, idx > 20 gives
      // leftNum 20 and rightNum 10. The ends stay at 1 and count - 1 so neither half is empty.
      int leftNum = idx;
      if (leftNum == 0) {
        leftNum += 1;
      } else if (leftNum == count) {
        leftNum -= 1;
      } else if (leftNum > count * 2 / 3) {
        leftNum = count * 2 / 3;
      } else if (leftNum > count / 3) {
        leftNum = count / 2;
      } else {
        leftNum = count / 3;
      }
      int rightNum = count - leftNum;

      // After the split, tryInsert runs again on whichever half this object now holds, so
      // insertLeft decides which half stays in memory.
      boolean insertLeft = idx <= leftNum;
      byte buf[] = new byte[entries.length];
      // Entry leftNum (counting from 1) is the left half's last key, and entry leftNum + 1 is the
      // right half's first. Offsets are read before the next loadKeyAt moves the cursor. The cache
      // is invalidated afterwards because entries and count are about to change.
      byte leftKeys[][] = splitKeyRange(loadKeyAt(leftNum));
      int leftRecord = readKeyBits(leftNum);
      int leftOffset = getCachedOffset(leftNum);
      byte nextKey[] = loadKeyAt(leftNum + 1);
      int nextOffset = getCachedOffset(leftNum + 1);
      int nextTrailing = trailingZeroBytes(nextKey);
      byte rightKeys[][] = splitKeyRange(loadKeyAt(count));
      int bottomOffset = getCachedOffset(count);
      int rightRecord = readKeyBits(count);
      invalidateCache();

      // the first key of the right part is stored uncompressed
      int nextLen = nextKey.length - nextTrailing;
      // It goes at the very end of the new page, minus its trailing zeros.
      ByteCodec.copyBytes(nextKey, 0, buf, buf.length - nextLen, nextLen);
      // Slot leftNum * pointerSize is the slot of the right half's first entry; the right half's
      // slots are copied to the front of buf.
      ByteCodec.copyBytes(entries, leftNum * pointerSize, buf, 0, rightNum * pointerSize);
      // The first right entry now stores its whole key, so its prefix count becomes 0.
      writeKeyBits(buf, 0, 0, nextTrailing);
      // The stored bytes of the remaining right entries are already compressed against their
      // predecessors and are copied unchanged below the first key.
      ByteCodec.copyBytes(entries, bottomOffset, buf, buf.length - nextLen
          - (nextOffset - bottomOffset), nextOffset - bottomOffset);
      int rightFree = buf.length - rightNum * pointerSize - nextLen - (nextOffset - bottomOffset);
      int leftFree = leftOffset - leftNum * pointerSize;

      // A new page comes from table.readValue(). A root leaf also takes a second page, because the
      // root page itself becomes the interior node over both halves.
      int newPage = table.readValue();
      int leftPage = this.parent == null ? table.readValue() : pageOffset;
      // remove the old root flag
      if ((flags & 1) != 0) {
        flags &= 0xFFFE;
        ByteCodec.writeIntLE(flags, header, 0, 2);
      }
      // Left half stays here and the right half goes to newPage. The next sibling's back link and
      // this page's forward link now point at newPage.
      if (insertLeft) {
        writePointer(nextPage, newPage, true);
        ByteCodec.writeIntLE(rightNum, header, 2, 2);
        ByteCodec.writeIntLE(leftPage, header, 4, 4);
        ByteCodec.writeIntLE(rightFree, header, 12, 2);
        table.getFile().writeEntry(newPage, header, buf);
        count = leftNum;
        ByteCodec.writeIntLE(count, header, 2, 2);
        ByteCodec.writeIntLE(prevPage, header, 4, 4);
        nextPage = newPage;
        ByteCodec.writeIntLE(nextPage, header, 8, 4);
        freeSpace = leftFree;
        ByteCodec.writeIntLE(freeSpace, header, 12, 2);
      } else {
        // Right half stays here in buf and the left half goes to newPage, linked ahead of
        // leftPage. The previous sibling's forward link is moved to newPage.
        writePointer(prevPage, newPage, false);
        ByteCodec.writeIntLE(leftNum, header, 2, 2);
        ByteCodec.writeIntLE(leftPage, header, 8, 4);
        ByteCodec.writeIntLE(leftFree, header, 12, 2);
        table.getFile().writeEntry(newPage, header, entries);
        count = rightNum;
        ByteCodec.writeIntLE(count, header, 2, 2);
        prevPage = newPage;
        ByteCodec.writeIntLE(prevPage, header, 4, 4);
        ByteCodec.writeIntLE(nextPage, header, 8, 4);
        freeSpace = rightFree;
        ByteCodec.writeIntLE(freeSpace, header, 12, 2);
        entries = buf;
      }
      // Root split: finish the insert in the half held here, write that half to leftPage, then
      // swap the numbers so leftPage names the left half. initEmptyNode then turns this object
      // into a two-entry interior root.
      if (this.parent == null) {
        tryInsert(mixed, record);
        table.getFile().writeEntry(leftPage, header, entries);
        if (!insertLeft) {
          int tmp = newPage;
          newPage = leftPage;
          leftPage = tmp;
        }
        // A new key that lands last in a half becomes that half's last key, so the root entry uses
        // it.
        if (idx == leftNum) {
          leftKeys = mixed;
          leftRecord = record;
        } else if (idx == leftNum + rightNum) {
          rightKeys = mixed;
          rightRecord = record;
        }
        initEmptyNode(this, leftKeys[MODE_ALT], 0, leftRecord, leftPage, rightKeys[MODE_ALT], 0,
            rightRecord, newPage);
      } else {
        // Non-root split: update or add parent entries (which may split the parent in turn), flush
        // the parent, then retry the insert in this half.
        int parentOffset = findChildOffset();
        if (insertLeft) {
          if (idx == leftNum) {
            leftKeys = mixed;
            leftRecord = record;
          }
          // This page's parent entry now describes only the left half, and the right half gets a
          // new entry just after it, keyed by the old last key.
          ByteCodec.copyBytesLimited(leftKeys[MODE_ALT], parent.entries, parentOffset,
              table.length);
          ByteCodec.writeIntBE(leftRecord, parent.entries, parentOffset + table.length, 4);
          ((IndexWriter) parent).insertRecordAt(parentOffset + table.length + 4
              + ((IndexWriter) parent).pointerSize, rightKeys[MODE_ALT], rightRecord, newPage);
        } else {
          ((IndexWriter) parent).insertRecordAt(parentOffset, leftKeys[MODE_ALT], leftRecord,
              newPage);
        }
        parent.flush();
        tryInsert(mixed, record);
      }
    }
  }

  /**
   * Inserts a key, record and child-page triple at rowOffset in an interior node, splitting the
   * page when no slot is free. After a split it updates the parent, or turns a root into a new
   * two-entry root.
   */
  private synchronized void insertRecordAt(int rowOffset, byte key[], int record, int childPage)
      throws SQLException {
    int plusLen = table.length + 4 + pointerSize;
    // Fits when a whole slot remains: table.length 10 and pointerSize 4 give 18-byte entries and
    // room for 27 in 500 bytes.
    if (entries.length / plusLen > count) {
      ByteCodec.moveBytes(entries, rowOffset, rowOffset + plusLen, count * plusLen - rowOffset);
      ByteCodec.copyBytesLimited(key, entries, rowOffset, table.length);
      ByteCodec.writeIntBE(record, entries, rowOffset + table.length, 4);
      ByteCodec.writeIntBE(childPage, entries, rowOffset + table.length + 4, pointerSize);
      count++;
      ByteCodec.writeIntLE(count, header, 2, 2);
    } else {
      byte buf[] = new byte[entries.length];
      // Split point among count + 1 entries: count 27 with the insert at entry 10 falls between
      // count / 3 = 9 and 18, so leftNum 13 and rightNum 15.
      int leftNum = rowOffset / plusLen;
      if (leftNum == 0) {
        leftNum += 1;
      } else if (leftNum == count + 1) {
        leftNum -= 1;
      } else if (leftNum > count * 2 / 3) {
        leftNum = count * 2 / 3;
      } else if (leftNum > count / 3) {
        leftNum = count / 2;
      } else {
        leftNum = count / 3;
      }
      int rightNum = count + 1 - leftNum;
      // Inserting on the left pushes old entry leftNum - 1 to the right, so the copy to buf starts
      // there before the left entries shift up.
      if (rowOffset < leftNum * plusLen) {
        int offset = (leftNum - 1) * plusLen;
        ByteCodec.copyBytes(entries, offset, buf, 0, rightNum * plusLen);
        ByteCodec.moveBytes(entries, rowOffset, rowOffset + plusLen, offset - rowOffset);
        ByteCodec.copyBytesLimited(key, entries, rowOffset, table.length);
        ByteCodec.writeIntBE(record, entries, rowOffset + table.length, 4);
        ByteCodec.writeIntBE(childPage, entries, rowOffset + table.length + 4, pointerSize);
      } else {
        // Inserting on the right: the new triple is written into buf between the entries before
        // and after rowOffset.
        int offset = leftNum * plusLen;
        ByteCodec.copyBytes(entries, offset, buf, 0, rowOffset - offset);
        ByteCodec.copyBytesLimited(key, buf, rowOffset - offset, table.length);
        ByteCodec.writeIntBE(record, buf, rowOffset - offset + table.length, 4);
        ByteCodec.writeIntBE(childPage, buf, rowOffset - offset + table.length + 4, pointerSize);
        ByteCodec.copyBytes(entries, rowOffset, buf, rowOffset - offset + plusLen, count * plusLen
            - rowOffset);
      }
      // remove the old root flag
      if ((flags & 1) != 0) {
        flags &= 0xFFFE;
        ByteCodec.writeIntLE(flags, header, 0, 2);
      }
      int newPage = table.readValue();
      int leftPage = this.parent == null ? table.readValue() : pageOffset;
      ByteCodec.writeIntLE(rightNum, header, 2, 2);
      ByteCodec.writeIntLE(leftPage, header, 4, 4);
      // The right half is written at once with header count rightNum and a back link to leftPage;
      // this object keeps the left half.
      table.getFile().writeEntry(newPage, header, buf);
      writePointer(nextPage, newPage, true);
      count = leftNum;
      ByteCodec.writeIntLE(count, header, 2, 2);
      ByteCodec.writeIntLE(prevPage, header, 4, 4);
      nextPage = newPage;
      ByteCodec.writeIntLE(nextPage, header, 8, 4);
      // The previous sibling's forward link is set to leftPage, which differs from this page only
      // when the root was split.
      writePointer(prevPage, leftPage, false);
      // Root: the left half moves to leftPage and this object becomes a root over the two halves'
      // last entries.
      if (this.parent == null) {
        table.getFile().writeEntry(leftPage, header, entries);
        int leftOffset = (leftNum - 1) * plusLen;
        int leftRecord = ByteCodec.readIntBE(entries, leftOffset + table.length, 4);
        int rightOffset = (rightNum - 1) * plusLen;
        int rightRecord = ByteCodec.readIntBE(buf, rightOffset + table.length, 4);
        initEmptyNode(this, entries, leftOffset, leftRecord, leftPage, buf, rightOffset,
            rightRecord, newPage);
      } else {
        // Non-root: the parent entry takes the left half's last key and record, and a new parent
        // entry for newPage follows it with the right half's last key.
        int offset = (leftNum - 1) * plusLen;
        int value = ByteCodec.readIntBE(entries, offset + table.length, 4);
        int bottom = findChildOffset();
        ByteCodec.copyBytes(entries, offset, parent.entries, bottom, table.length);
        ByteCodec.writeIntBE(value, parent.entries, bottom + table.length, 4);
        offset = (rightNum - 1) * plusLen;
        value = ByteCodec.readIntBE(buf, offset + table.length, 4);
        ((IndexWriter) parent).insertRecordAt(bottom + table.length + 4
            + ((IndexWriter) parent).pointerSize, ByteCodec.subBytes(buf, offset,
            table.length), value, newPage);
        parent.flush();
      }
    }
    headerDirty = true;
    entriesDirty = true;
  }

  /**
   * Writes val into the prev field (offset 4) or next field (offset 8) of page; returns false and
   * writes nothing when page is -1.
   */
  private synchronized boolean writePointer(int page, int val, boolean isPrev) throws SQLException {
    if (page == -1)
      return false;
    table.getFile().writeFully(page + (isPrev ? 4 : 8), ByteCodec.intToBytesLE(val));
    return true;
  }

  private synchronized byte[] readPointer(int page) throws SQLException {
    byte buf[] = new byte[4];
    table.getFile().readFully(page, buf);
    return buf;
  }

  /**
   * Number of significant bits: 300 → 9 and 1 → 1; zero or negative input gives 0.
   */
  protected static final int bitsNeeded(int maxdw) {
    int bitLen = 0;
    while (maxdw > 0) {
      bitLen++;
      maxdw /= 2;
    }
    return bitLen;
  }

  /**
   * Integer with the low bits bits set: bitMask(4) = 15.
   */
  private static final int bitMask(int bits) {
    int maxdw = 0;
    for (int i = 0; i < bits; i++) {
      maxdw <<= 1;
      maxdw++;
    }
    return maxdw;
  }

  /**
   * Fills a leaf page buffer holding a single entry: header, the key's bytes from minorBytes on,
   * placed at the end of the 512-byte page, and the record number little-endian in the first slot
   * at byte 24. The free space left is 488 minus the slot and the stored key bytes.
   */
  private static final void writeNodeHeader(byte dst[], int prevPage, int nextPage, byte lastKey[],
      int record, int minorBytes, int bitLen, int pointerLen) {
    writeIndexHeader(dst, 2, 1, 488 - pointerLen - lastKey.length + minorBytes, prevPage,
        nextPage, bitLen, pointerLen);
    ByteCodec.copyBytes(lastKey, 0, dst, 512 - lastKey.length + minorBytes, lastKey.length
        - minorBytes);
    int i = 0;
    while (record > 0) {
      dst[24 + i] = (byte) (record & 0xFF);
      record >>>= 8;
      i++;
    }
    int leftByteOffset = (pointerLen * 8 - bitLen) / 8;
    int leftBitShift = (pointerLen * 8 - bitLen) % 8;
    dst[24 + leftByteOffset] |= (byte) ((minorBytes << leftBitShift) & 0xFF);
    if (leftBitShift + bitLen > 8) {
      dst[24 + leftByteOffset + 1] |= (byte) (minorBytes >>> 8 - leftBitShift);
    }
  }

  /**
   * Writes a leaf header whose slot layout follows from pointerLen and bitLen. Record bits =
   * pointerLen * 8 - 2 * bitLen, and both count fields are bitLen wide. With pointerLen 3 and
   * bitLen 4: 16 record bits, keyMask 0xFFFF, count masks 15.
   */
  protected static final void writeIndexHeader(byte dst[], int flags, int count, int freeSpace,
      int prevPage, int nextPage, int bitLen, int pointerLen) {
    writeFieldSizes(dst, flags, count, prevPage, nextPage);
    ByteCodec.writeIntLE(freeSpace, dst, 12, 2);
    dst[20] = (byte) (pointerLen * 8 - bitLen * 2);
    dst[21] = (byte) bitLen;
    dst[22] = dst[21];
    dst[23] = (byte) pointerLen;
    ByteCodec.writeIntLE(-1 >>> (dst[20] >= 32 ? 0 : 32 - dst[20]), dst, 14, 4);
    dst[18] = (byte) bitMask(bitLen);
    dst[19] = dst[18];
  }

  /**
   * Turns writer into an interior root with two entries: key, 4-byte record and child page for the
   * left and then the right half. A leaf object is reset to interior sizes with 4-byte child
   * pointers first. Both sibling links become -1.
   */
  private static final void initEmptyNode(IndexWriter writer, byte leftKeys[], int leftOffset,
      int leftRecord, int leftPage, byte rightKeys[], int rightOffset, int rightRecord,
      int rightPage) {
    if (writer.header.length == 24) {
      writer.header = new byte[12];
      writer.entries = new byte[500];
      writer.freeSpace = 0;
      writer.keyMask = 0;
      writer.bitLength = 0;
      writer.valueBits = 0;
      writer.extraBits = 0;
      writer.leftByteOffset = 0;
      writer.leftBitShift = 0;
      writer.rightByteOffset = 0;
      writer.rightBitShift = 0;
      writer.leftBitMask = null;
      writer.rightBitMask = null;
      writer.pointerSize = 4;
    }
    writer.flags = 0x1;
    ByteCodec.writeIntLE(writer.flags, writer.header, 0, 2);
    writer.count = 2;
    ByteCodec.writeIntLE(writer.count, writer.header, 2, 2);
    writer.prevPage = -1;
    ByteCodec.writeIntLE(writer.prevPage, writer.header, 4, 4);
    writer.nextPage = -1;
    ByteCodec.writeIntLE(writer.nextPage, writer.header, 8, 4);
    int offset = 0;
    // left
    ByteCodec.copyBytes(leftKeys, leftOffset, writer.entries, offset, writer.table.length);
    offset += writer.table.length;
    ByteCodec.writeIntBE(leftRecord, writer.entries, offset, 4);
    offset += 4;
    ByteCodec.writeIntBE(leftPage, writer.entries, offset, writer.pointerSize);
    offset += writer.pointerSize;
    // right
    ByteCodec.copyBytes(rightKeys, rightOffset, writer.entries, offset, writer.table.length);
    offset += writer.table.length;
    ByteCodec.writeIntBE(rightRecord, writer.entries, offset, 4);
    ByteCodec.writeIntBE(rightPage, writer.entries, offset + 4, writer.pointerSize);
  }

  /**
   * Writes the four fields shared by both page layouts: flags, count, previous and next page.
   */
  protected static final void writeFieldSizes(byte header[], int flags, int count,
      int prevPage, int nextPage) {
    ByteCodec.writeIntLE(flags, header, 0, 2);
    ByteCodec.writeIntLE(count, header, 2, 2);
    ByteCodec.writeIntLE(prevPage, header, 4, 4);
    ByteCodec.writeIntLE(nextPage, header, 8, 4);
  }

  /**
   * Writes a new 512-byte page with flags and either no entry or one entry for lastKey and record,
   * at a page number from table.readValue(). Returns that number.
   */
  private synchronized int writeNewPage(int flags, byte lastKey[], int record, int prevPage,
      int nextPage) throws SQLException {
    byte buf[] = new byte[512];
    writeFieldSizes(buf, flags, (lastKey == null ? 0 : 1), prevPage, nextPage);
    if (lastKey != null) {
      if ((flags & 0x2) != 0) {
        int bitLen = bitsNeeded(table.length);
        int pointerLen = 2;
        // Widens the slot until the record field holds at least six bits and the record number.
        // Key length 10 gives bitLen 4; record 1000 (10 bits) needs pointerLen 3, since 2 bytes
        // leave only 8 bits.
        while (pointerLen * 8 - bitLen * 2 < Math.max(6, bitsNeeded(record)))
          pointerLen++;
        writeNodeHeader(buf, prevPage, nextPage, lastKey, record, 0, bitLen, pointerLen);
      } else {
        // Interior layout: the key right after the 12-byte header, then the record.
        ByteCodec.copyBytesLimited(lastKey, buf, 12, table.length);
        ByteCodec.writeIntBE(record, buf, 12 + table.length, pointerSize);
      }
    }
    int page = table.readValue();
    table.getFile().writeFully(page, buf);
    return page;
  }

  /**
   * Rebuilds the whole tree under this node from the sorted buffer.
   */
  protected void buildFrom(SortBuffer buf) throws SQLException {
    buildPages(this, buf, table.length);
    table.isValid();
  }

  /**
   * Writes the sorted keys in buf as a chain of packed leaf pages. Each full page's last key,
   * record and page number are collected in a PageBuffer. Those triples are then packed into
   * interior pages level by level until one page holds the rest. The final page of each level is
   * written at writer.pageOffset with the root flag only when that level fits on one page.
   */
  private static final void buildPages(IndexWriter writer, SortBuffer buf, int valueLength)
      throws SQLException {
    // Layout of one upper-level entry: key, 4-byte record and 4-byte page, also used as scratch
    // space for reading buf's payload.
    byte keyBuffer[] = new byte[valueLength + 8];
    PageBuffer pbuf = new PageBuffer(keyBuffer.length, buf.getFile(), 500);
    int dbmode = 2;
    // Key length 10 gives bitLen 4. The smallest slot is 2 bytes (16 - 8 = 8 record bits, at least
    // 6). Reaching the 31 bits of Integer.MAX_VALUE takes 5 bytes, so four layouts are prepared.
    int bitLen = bitsNeeded(valueLength);
    int startLevel = 2;
    while (startLevel * 8 - bitLen * 2 < 6)
      startLevel++;
    // one leaf page layout for each possible record number width
    int endLevel = startLevel;
    while (endLevel * 8 - bitLen * 2 < bitsNeeded(Integer.MAX_VALUE))
      endLevel++;
    byte metaData[][] = new byte[endLevel + 1 - startLevel][];
    byte valueMask[][] = new byte[metaData.length][];
    byte viceMask[][] = new byte[metaData.length][];
    int pointerSizes[] = new int[metaData.length];
    int bitLengths[] = new int[metaData.length];
    int leftByteOffsets[] = new int[metaData.length];
    int leftBitShifts[] = new int[metaData.length];
    int rightByteOffsets[] = new int[metaData.length];
    int rightBitShifts[] = new int[metaData.length];
    // There is one layout per fixed-part size, from startLevel up to endLevel bytes, with the same
    // field positions that loadHeader derives.
    for (int level = 0; level < metaData.length; level++) {
      // Each layout keeps its own 512-byte page buffer, so pages built with different slot widths
      // do not mix.
      metaData[level] = new byte[512];
      writeIndexHeader(metaData[level], dbmode, 0, 488, -1, -1, bitLen, startLevel + level);
      byte holder[] = metaData[level];
      ByteCodec.readIntLE(holder, 14, 4);
      int shift1 = ByteCodec.readIntBE(holder, 18, 1);
      int shift2 = ByteCodec.readIntBE(holder, 19, 1);
      int bitl = ByteCodec.readIntLE(holder, 20, 1);
      int bitv = ByteCodec.readIntLE(holder, 21, 1);
      int bite = ByteCodec.readIntLE(holder, 22, 1);
      int bytes = ByteCodec.readIntLE(holder, 23, 1);
      int leftByteOffset = bitl / 8;
      int leftBitShift = bitl % 8;
      byte leftBitMask[];
      if (leftBitShift + bitv > 8) {
        leftBitMask = new byte[2];
      } else {
        leftBitMask = new byte[1];
      }
      leftBitMask[0] = (byte) (shift1 << leftBitShift);
      if (leftBitMask.length == 2) {
        leftBitMask[1] = (byte) (shift1 >>> 8 - leftBitShift);
      }

      int rightByteOffset = (bitl + bitv) / 8;
      int rightBitShift = (bitl + bitv) % 8;
      byte rightBitMask[];
      if (rightBitShift + bite > 8) {
        rightBitMask = new byte[2];
      } else {
        rightBitMask = new byte[1];
      }
      rightBitMask[0] = (byte) (shift2 << rightBitShift);
      if (rightBitMask.length == 2) {
        rightBitMask[1] = (byte) (shift2 >>> 8 - rightBitShift);
      }
      valueMask[level] = leftBitMask;
      viceMask[level] = rightBitMask;
      pointerSizes[level] = bytes;
      bitLengths[level] = bitl;
      leftByteOffsets[level] = leftByteOffset;
      leftBitShifts[level] = leftBitShift;
      rightByteOffsets[level] = rightByteOffset;
      rightBitShifts[level] = rightBitShift;
    }
    // leftPage is the last written page (the next page's back link). rightPage is the number
    // reserved for the next page, so each page's forward link is known before it is written.
    int leftPage = -1;
    int rightPage = -1;

    byte prevKeys[] = new byte[valueLength];
    byte currKeys[] = new byte[valueLength];
    int lastRef = 0;
    int count = 0;
    int freeSpace = 488;
    int level = 0;
    // Slot width starts at the narrowest layout for each page and only grows while filling that
    // page.
    for (int refno = 0; refno < buf.capacity(); refno++) {
      buf.readHeader(refno, currKeys);
      buf.readPayload(refno, keyBuffer);
      int ref = ByteCodec.readIntBE(keyBuffer, 0, 4);
      int bitLen2 = bitsNeeded(ref);
      // The record number does not fit the current slot, so the layout moves up until it does:
      // record 70000 (17 bits) with key length 10 skips the 8- and 16-bit layouts and uses the
      // 4-byte one.
      if (bitLen2 > bitLengths[level]) {
        do {
          level++;
        } while (bitLengths[level] < bitLen2);
        freeSpace = 488;
        // Slots already packed are too narrow, so the page is cleared and filling restarts at its
        // first record in the wider layout.
        if (count > 0) {
          // restart the current page with the wider layout
          ByteCodec.clearRange(metaData[level], 24, 488);
          refno -= count;
          refno--;
          count = 0;
          continue;
        }
      }
      int trailing = trailingZeroBytes(currKeys);
      int prefix = count == 0 ? 0 : commonPrefixLength(prevKeys, currKeys, currKeys.length
          - trailing);
      // Stored bytes follow the same compression as insertEntry: no prefix for a page's first key,
      // shared prefix otherwise, trailing zeros dropped.
      int writeBytes = currKeys.length - prefix - trailing;
      if (freeSpace >= pointerSizes[level] + writeBytes) {
        packEntry(metaData[level], 24 + count * pointerSizes[level], ref, prefix, trailing,
            pointerSizes[level], valueMask[level], leftByteOffsets[level], leftBitShifts[level],
            viceMask[level], rightByteOffsets[level], rightBitShifts[level]);
        // Key bytes fill the page downward from byte 512, directly below those of the previous
        // entry.
        ByteCodec.copyBytes(currKeys, prefix, metaData[level], 24 + count * pointerSizes[level]
            + freeSpace - writeBytes, writeBytes);
        freeSpace -= pointerSizes[level] + writeBytes;
        count++;
        // The buffers are swapped instead of copied, so prevKeys holds the key just packed.
        byte swap[] = prevKeys;
        prevKeys = currKeys;
        currKeys = swap;
        lastRef = ref;
      } else {
        // page is full: write it and remember its last key for the upper level
        int page;
        // The first page needs a fresh number; later pages use the number reserved when the
        // previous page was written.
        if (rightPage == -1) {
          page = writer.table.readValue();
        } else {
          page = rightPage;
        }
        rightPage = writer.table.readValue();
        writeIndexHeader(metaData[level], dbmode, count, freeSpace, leftPage, rightPage, bitLen,
            pointerSizes[level]);
        writer.table.getFile().writeFully(page, metaData[level]);
        leftPage = page;
        ByteCodec.clearRange(metaData[level], 24, 488);
        // The upper-level entry stores the last key in transformKey's form, matching the MODE_ALT
        // form interior searches compare against.
        System.arraycopy(writer.transformKey(prevKeys), 0, keyBuffer, 0, valueLength);
        ByteCodec.writeIntBE(lastRef, keyBuffer, valueLength, 4);
        ByteCodec.writeIntBE(page, keyBuffer, valueLength + 4, 4);
        pbuf.write(keyBuffer);
        count = 0;
        freeSpace = 488;
        level = 0;
        // Level and counters are reset and refno is stepped back, so the record that did not fit
        // starts the next page.
        refno--;
      }
    }

    int lastPage;
    // A single leaf page becomes the root at writer.pageOffset; otherwise the last page takes its
    // reserved number and gets an upper-level entry.
    if (rightPage == -1) {
      lastPage = writer.pageOffset;
      dbmode |= 0x1;
    } else {
      lastPage = rightPage;
      rightPage = -1;
      System.arraycopy(writer.transformKey(prevKeys), 0, keyBuffer, 0, valueLength);
      ByteCodec.writeIntBE(lastRef, keyBuffer, valueLength, 4);
      ByteCodec.writeIntBE(lastPage, keyBuffer, valueLength + 4, 4);
      pbuf.write(keyBuffer);
    }
    writeIndexHeader(metaData[level], dbmode, count, freeSpace, leftPage, rightPage, bitLen,
        pointerSizes[level]);
    writer.table.getFile().writeFully(lastPage, metaData[level]);

    // build the upper levels from the collected last keys
    if (pbuf.getWriteCount() > 0) {
      int flags = 0;
      byte page[] = new byte[512];
      writeFieldSizes(page, flags, 0, -1, -1);
      // Entries per interior page: 500 / (valueLength + 8), so key length 10 gives 27.
      int maxCount = 500 / keyBuffer.length;
      int next;
      // Each pass turns the entries between base and next into one level of pages and appends that
      // level's entries to pbuf; a pass that appends nothing has written the root, which ends the
      // loop.
      for (int base = 0; (next = pbuf.getWriteCount()) > base; base = next) {
        int leftRef = -1;
        int rightRef = -1;
        count = 0;
        ByteCodec.clearRange(page, 12, 500);
        for (int i = base; i < next; i++) {
          pbuf.readRecord(i, keyBuffer);
          if (maxCount > count) {
            ByteCodec.copyBytes(keyBuffer, 0, page, 12 + count * keyBuffer.length, keyBuffer.length);
            count++;
          } else {
            // Page full: write it under a reserved number, then append an entry pointing at it.
            // The entry copies the page's last record with its page field replaced. The current
            // record is retried on the next page.
            int pageNo;
            if (rightRef == -1) {
              pageNo = writer.table.readValue();
            } else {
              pageNo = rightRef;
            }
            rightRef = writer.table.readValue();
            writeFieldSizes(page, flags, count, leftRef, rightRef);
            writer.table.getFile().writeFully(pageNo, page);
            leftRef = pageNo;
            ByteCodec.clearRange(page, 12, 500);
            pbuf.readRecord(i - 1, keyBuffer);
            ByteCodec.writeIntBE(pageNo, keyBuffer, valueLength + 4, 4);
            pbuf.write(keyBuffer);
            count = 0;
            i--;
          }
        }
        int lastRef2;
        // No page was written in this pass, so this page holds the whole level and becomes the
        // root; otherwise its last entry goes to the next level.
        if (rightRef == -1) {
          lastRef2 = writer.pageOffset;
          flags |= 0x1;
        } else {
          lastRef2 = rightRef;
          rightRef = -1;
          ByteCodec.writeIntBE(lastRef2, keyBuffer, valueLength + 4, 4);
          pbuf.write(keyBuffer);
        }
        writeFieldSizes(page, flags, count, leftRef, rightRef);
        writer.table.getFile().writeFully(lastRef2, page);
      }
    }
    pbuf.close();
  }

  /**
   * Inserts a key into the subtree. Leaves go to tryInsert. Interior nodes find the first entry
   * whose key meets the stop condition, descend into its child and flush that child when the
   * insert returns. A key past every entry first rewrites the last entries down the rightmost
   * path.
   */
  protected synchronized boolean insertKey(byte mixed[][], int record) throws SQLException {
    if ((flags & 0x2) != 0)
      return tryInsert(mixed, record);
    int condition = table.sqlType != 0 ? 0x19 : 0x17;
    int res = -1;
    int offset = 0;
    int prevRes = -1;
    int plusLen = table.length + 4 + pointerSize;
    int i;
    for (i = 0; i < count; i++) {
      res = ArrayUtil.compareRange(entries, offset, table.length, mixed[MODE_ALT]);
      if ((matchFlags(res, condition) & 1) != 0)
        break;
      offset += plusLen;
      prevRes = res;
    }
    // Empty interior node: a new leaf page holding just this key is created and linked from the
    // first entry.
    if (count == 0) {
      int child = writeNewPage(2, mixed[MODE_ALT], record, -1, -1);
      insertRecordAt(offset, mixed[MODE_NONE2], record, child);
      return true;
    }
    // Every entry was passed and the last one compares equal, so that entry takes the new record
    // and the insert goes into its child.
    if (i == count && res == 0) {
      i--;
      offset -= plusLen;
      ByteCodec.writeIntBE(record, entries, offset + table.length, 4);
      entriesDirty = true;
      flush();
    }
    IndexWriter writer;
    // Each interior level along the rightmost path gets the new key and record as its last entry,
    // since they will be the largest below it.
    if (i >= count) {
      // the new key is the greatest: update the last keys down to the leaf
      writer = this;
      do {
        int rowOffset = (writer.count - 1) * (table.length + 4 + writer.pointerSize);
        ByteCodec.copyBytesLimited(mixed[MODE_ALT], writer.entries, rowOffset,
            writer.table.length);
        ByteCodec.writeIntBE(record, writer.entries, rowOffset + table.length, 4);
        writer.entriesDirty = true;
        writer.flush();
        int page = ByteCodec.readIntBE(writer.entries, rowOffset + table.length + 4,
            writer.pointerSize);
        // Descend one level; the loop stops at the first leaf or empty node, which then receives
        // the key.
        writer = new IndexWriter(writer, page, rowOffset);
      } while (writer.count > 0 && (writer.flags & 0x2) == 0);
    } else {
      int page = ByteCodec.readIntBE(entries, offset + table.length + 4, pointerSize);
      writer = new IndexWriter(this, page, offset);
      // The previous entry equals the key and this child's first key is greater, so the key
      // belongs at the end of the previous child.
      if (res > 0 && prevRes == 0
          && ArrayUtil.compareRange(writer.entries, 0, table.length, mixed[MODE_ALT]) > 0) {
        int prevRow = offset - plusLen;
        int prevChild = ByteCodec.readIntBE(entries, prevRow + table.length + 4, pointerSize);
        writer = new IndexWriter(this, prevChild, prevRow);
      }
    }
    boolean result = writer.insertKey(mixed, record);
    writer.flush();
    return result;
  }

  /**
   * Finds the leaf entry with an equal key and the same record number and removes it. It returns
   * false once a greater key is reached or the page ends. The following entry is re-compressed
   * against the entry before the removed one, and an emptied non-root page is unlinked from its
   * siblings and parent.
   */
  private synchronized boolean deleteLeafKey(byte mixed[][], int record) throws SQLException {
    int condition = table.sqlType != 0 ? 0x19 : 0x17;
    int res = -1;
    byte prevKey[] = new byte[table.length];
    int lastRightBytes = 0;
    byte currKey[] = new byte[table.length];
    int prevOffset = -pointerSize;
    int currOffset = entries.length;
    int currBytes = 0;
    int leftBytes = 0;
    int rightBytes = 0;
    // Bytes holding the record number, as in writeRows.
    int pmask = bitLength / 8 + (bitLength % 8 == 0 ? 0 : 1);
    if (pmask > 4)
      pmask = 4;
    int i;
    for (i = 0; i < count; i++) {
      prevOffset += pointerSize;
      leftBytes = extractBits(leftBitMask, entries, prevOffset + leftByteOffset, leftBitShift);
      rightBytes = extractBits(rightBitMask, entries, prevOffset + rightByteOffset, rightBitShift);
      currBytes = table.length - leftBytes - rightBytes;
      currOffset -= currBytes;
      for (int j = 0; j < currBytes; j++) {
        currKey[leftBytes + j] = entries[currOffset + j];
      }
      for (int j = leftBytes + currBytes; j < currKey.length; j++) {
        currKey[j] = 0;
      }
      res = ArrayUtil.compare(currKey, mixed[MODE_NONE2]);
      if (res > 0) {
        return false;
      }
      if (res == 0 && (ByteCodec.readIntLE(entries, prevOffset, pmask) & keyMask) == record) {
        break;
      }
      for (int j = 0; j < currBytes; j++) {
        prevKey[leftBytes + j] = currKey[leftBytes + j];
      }
      for (int j = 0; j < rightBytes - lastRightBytes; j++) {
        prevKey[leftBytes + currBytes + j] = 0;
      }
      lastRightBytes = rightBytes;
    }
    if (i == count) {
      return false;
    }
    int removed = currBytes;
    // An entry follows, so its slot moves down and its key is decoded while the removed key is
    // still in currKey's prefix positions.
    if (i < count - 1) {
      // the following key must be re-compressed against the previous one
      int oldBytes = currBytes;
      int oldOffset = currOffset;
      ByteCodec.moveBytes(entries, prevOffset + pointerSize, prevOffset, (count - i - 1)
          * pointerSize);
      leftBytes = extractBits(leftBitMask, entries, prevOffset + leftByteOffset, leftBitShift);
      rightBytes = extractBits(rightBitMask, entries, prevOffset + rightByteOffset, rightBitShift);
      int nextBytes = table.length - leftBytes - rightBytes;
      int nextOffset = currOffset - nextBytes;
      for (int j = 0; j < nextBytes; j++) {
        currKey[leftBytes + j] = entries[nextOffset + j];
      }
      for (int j = leftBytes + nextBytes; j < currKey.length; j++) {
        currKey[j] = 0;
      }
      int prefix;
      if (i == 0) {
        prefix = 0;
      } else {
        // The following entry becomes the first when i is 0, so it must store its whole key.
        prefix = commonPrefixLength(prevKey, currKey, currKey.length - rightBytes);
      }
      // Bytes freed from the key area: removed key stored 5 and next stored 3; if the next key now
      // needs 6, removed = 8 - 6 = 2.
      int total = removed + nextBytes;
      int newBytes = table.length - prefix - rightBytes;
      removed = total - newBytes;
      // Key data below the next key moves up by removed, closing the gap.
      ByteCodec.moveBytes(entries, count * pointerSize, count * pointerSize + removed, nextOffset
          - count * pointerSize);
      // The next key's re-compressed bytes end where the removed key's bytes ended.
      ByteCodec.copyBytes(currKey, prefix, entries, oldOffset + oldBytes - newBytes, newBytes);
      writeKeyBits(entries, prevOffset, prefix, rightBytes);
    }
    // A slot and the freed key bytes return to freeSpace.
    int freed = removed + pointerSize;
    count--;
    ByteCodec.writeIntLE(count, header, 2, 2);
    freeSpace += freed;
    ByteCodec.writeIntLE(freeSpace, header, 12, 2);
    // Both neighbours are linked to each other so the chain skips this page; then the parent drops
    // its entry, possibly cascading upward.
    if (parent != null && count == 0) {
      // unlink the empty node and remove it from its parent
      writePointer(prevPage, nextPage, false);
      writePointer(nextPage, prevPage, true);
      int index = findChildOffset();
      table.seek(pageOffset);
      ((IndexWriter) parent).removeEntryAt(index);
      parent.flush();
    }
    headerDirty = true;
    entriesDirty = true;
    return true;
  }

  /**
   * Removes the interior entry at offset by shifting later entries down one stride. An emptied
   * non-root node is unlinked the same way as an empty leaf.
   */
  private synchronized void removeEntryAt(int offset) throws SQLException {
    count--;
    ByteCodec.writeIntLE(count, header, 2, 2);
    int plusLen = table.length + 4 + pointerSize;
    ByteCodec.moveBytes(entries, offset + plusLen, offset, count * plusLen - offset);
    if (parent != null && count == 0) {
      // unlink the empty node and remove it from its parent
      writePointer(prevPage, nextPage, false);
      writePointer(nextPage, prevPage, true);
      int newOffset = findChildOffset();
      table.seek(pageOffset);
      ((IndexWriter) parent).removeEntryAt(newOffset);
      parent.flush();
    }
    headerDirty = true;
    entriesDirty = true;
  }

  /**
   * Deletes the entry for this key and record; the record's big-endian bytes are also passed to
   * searchNode.
   */
  protected boolean deleteKey(byte mixed[][], int record) throws SQLException {
    return searchNode(mixed, ByteCodec.intToBytesBE(record), record);
  }

  /**
   * Locates the key to delete. Leaves go to deleteLeafKey; interior nodes try each child whose key
   * is not below the search key and stop after the first child whose key is strictly greater
   * fails.
   */
  private synchronized boolean searchNode(byte mixed[][], byte ref[], int record)
      throws SQLException {
    int offset = 0;
    boolean isLeaf = (flags & 2) != 0;
    if (isLeaf)
      return deleteLeafKey(mixed, record);
    int plusLen = table.length + 4 + pointerSize;
    for (int i = 0; i < count; i++) {
      int res = ArrayUtil.compareRange(entries, offset, mixed[MODE_ALT]);
      if (isLeaf) {
        if (res > 0)
          return false;
        else if (res == 0
            && ArrayUtil.compareRange(entries, offset + table.length + 4, ref) == 0) {
          removeEntryAt(offset);
          return true;
        }
      } else if (res >= 0) {
        // Equal keys may continue into the next child, so the search only stops after a strictly
        // greater entry's child fails.
        int page = ByteCodec.readIntBE(entries, offset + table.length + 4, pointerSize);
        IndexWriter writer = new IndexWriter(this, page, offset);
        if (writer.searchNode(mixed, ref, record)) {
          writer.flush();
          return true;
        } else if (res > 0)
          return false;
      }
      offset += plusLen;
    }
    return false;
  }

  /**
   * Maps a string key in place through the table for collation 3 to 12. Trailing spaces become
   * zero bytes so they count as dropped trailing zeros. Other collation numbers return the key
   * unchanged.
   */
  private static byte[] translateKey(byte key[], short collation) {
    byte tab[];
    switch (collation) {
      case 3:
        tab = collateTable3;
        break;
      case 4:
        tab = collateTable4;
        break;
      case 5:
        tab = collateTable5;
        break;
      case 6:
        tab = collateTable6;
        break;
      case 7:
        tab = collateTable7;
        break;
      case 8:
        tab = collateTable8;
        break;
      case 9:
        tab = collateTable9;
        break;
      case 10:
        tab = collateTable10;
        break;
      case 11:
        tab = collateTable11;
        break;
      case 12:
        tab = collateTable12;
        break;
      default:
        return key;
    }

    int i = key.length - 1;
    // trailing spaces become zeroes
    while (i >= 0 && key[i] == 32) {
      key[i] = 0;
      i--;
    }
    // Each remaining byte, read unsigned, is replaced by its table entry.
    while (i >= 0) {
      key[i] = tab[key[i] & 0xFF];
      i--;
    }
    return key;
  }

  /**
   * Encodes a value as a leaf-side key: toKeyBytes, then string keys are fitted to table.length,
   * with padAndTrim when the tag's cachedValue is a ColumnRef and padLeft otherwise.
   */
  protected byte[] encodeKey(Object key, String tnm) throws SQLException {
    byte mixed[] = toKeyBytes(table.getType(), key, table.length, tnm,
        ((CdxTag) table).collation);
    switch (table.getType()) {
      case Types.LONGVARCHAR:
      case Types.VARCHAR: {
        if (table.cachedValue instanceof ColumnRef) {
          mixed = padAndTrim(mixed, table.length, (byte) ' ', (byte) 0);
          break;
        }
        mixed = padLeft(mixed, table.length, (byte) ' ');
        break;
      }
      default:
    }
    return mixed;
  }

  /**
   * Fits a string key to table.length in the form used for interior entries; padAndTrim gets the
   * fill bytes in the opposite order from encodeKey. Other types pass through unchanged.
   */
  protected byte[] transformKey(byte mixed[]) throws SQLException {
    switch (table.getType()) {
      case Types.LONGVARCHAR:
      case Types.VARCHAR: {
        if (table.cachedValue instanceof ColumnRef) {
          mixed = padAndTrim(mixed, table.length, (byte) 0, (byte) ' ');
          break;
        }
        mixed = padLeft(mixed, table.length, (byte) ' ');
        break;
      }
      default:
    }
    return mixed;
  }

  /**
   * Returns both key forms for one decoded key: index 0 as encodeKey fits strings and index 1 as
   * transformKey does. Non-string keys share one array in both slots.
   */
  private byte[][] splitKeyRange(byte mixed[]) throws SQLException {
    byte rawKeys[][] = new byte[2][];
    switch (table.getType()) {
      case Types.LONGVARCHAR:
      case Types.VARCHAR: {
        if (table.cachedValue instanceof ColumnRef) {
          rawKeys[0] = padAndTrim(mixed, table.length, (byte) ' ', (byte) 0);
          rawKeys[1] = padAndTrim(mixed, table.length, (byte) 0, (byte) ' ');
          break;
        }
        rawKeys[0] = padLeft(mixed, table.length, (byte) ' ');
        rawKeys[1] = padLeft(mixed, table.length, (byte) ' ');
        break;
      }
      default: {
        rawKeys[0] = mixed;
        rawKeys[1] = rawKeys[0];
      }
    }
    return rawKeys;
  }

  /**
   * Turns a value into bytes ordered for the index column type. A null value gives keyLength zero
   * bytes, with 0x80 in the first byte for date and time types. Unsupported types, and strings
   * that ValueConverter.getBytes turns into null, throw.
   */
  private static final byte[] toKeyBytes(int fileColumnType, Object value, int keyLength, String tnm,
      short collation) throws SQLException {
    if (value == null) {
      byte[] dest = new byte[keyLength];
      switch (fileColumnType) {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          dest[0] = (byte) 0x80;
          break;
        default:
      }
      return dest;
    }

    switch (fileColumnType) {
      case Types.BIT: {
        byte[] dest = new byte[1];
        if (ValueConverter.getBoolean(value))
          dest[0] = 0x54;
        else
          dest[0] = 0x46;
        return dest;
      }
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT: {
        int num = ValueConverter.getInt(value, tnm);
        int intVal;
        // flip the sign bit so that byte order matches numeric order
        if (num >= 0)
          intVal = num | 0x80000000;
        else
          intVal = num & 0x7FFFFFFF;
        // 1 becomes 0x80000001 and -1 becomes 0x7FFFFFFF, so -1 sorts below 1 when the bytes are
        // compared as unsigned.
        return ByteCodec.intToBytesBE(intVal);
      }
      case Types.LONGVARCHAR:
      case Types.VARCHAR: {
        byte[] dest = ValueConverter.getBytes(value, tnm);
        if (dest != null) {
          return translateKey(dest, collation);
        }
        break;
      }
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE: {
        // Non-negative values get the sign bit set; negative values have every byte inverted, so
        // larger magnitudes sort lower.
        byte[] dest = ByteCodec.doubleToBytes(ValueConverter.getDouble(value, tnm));
        if ((dest[0] & 0x80) == 0) {
          dest[0] |= 0x80;
        } else {
          for (int k = 0; k < dest.length; k++) {
            dest[k] ^= 0xFF;
          }
        }
        return dest;
      }
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
        long time;
        // The time comes from DateConverter.millisWithOffset, converting non-Date values with
        // ValueConverter.getDate first.
        if (value instanceof Date)
          time = DateConverter.millisWithOffset((Date) value);
        else
          time = DateConverter.millisWithOffset((Date) ValueConverter.getDate(value));
        long value2;
        if (value instanceof Timestamp) {
          // Timestamps add a term from the seconds within the day. For time 90061000: day 1,
          // seconds 3661, scaled 426433280 / 86399 = 4935, last digit 5 gives rounded 493, and
          // 3661 * 24855 + 493 = 90994648 is added.
          long seconds = time % 86400000L / 1000L;
          long scaled = seconds * 116480L / 86399L;
          long rounded;
          if (scaled % 10L > 7L)
            rounded = scaled / 10L + 1L;
          else
            rounded = scaled / 10L;
          value2 = (time / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
        } else {
          value2 = (time / 86400000L << 31) + 4702495534168932352L;
        }
        long ordered;
        // Non-negative results get the top bit set; negative ones are bitwise inverted.
        if (value2 >= 0L) {
          ordered = value2 | 0x8000000000000000L;
        } else {
          ordered = ~value2;
        }
        return ByteCodec.longToBytesBE(ordered);
      }
      case 1112: {
        // Non-Money values are scaled by four decimal places and truncated: 12.34567 becomes
        // 123456.7 and then 123456.
        long num = value instanceof Money ? ((Money) value).getValue()
            : BigDecimal.valueOf(ValueConverter.getDouble(value, tnm)).movePointRight(4).longValue();
        long ordered;
        if (num >= 0L) {
          ordered = num | 0x8000000000000000L;
        } else {
          ordered = num & 0x7FFFFFFFFFFFFFFFL;
        }
        return ByteCodec.longToBytesBE(ordered);
      }
      default:
        break;
    }
    // Reached for unsupported column types and for string values with no bytes.
    throw SQLState.SQLException("Failed to transfer class " + value.getClass().getName()
        + ": " + value + " to byte[] because data type is " + fileColumnType + ".",
        139264);
  }
}

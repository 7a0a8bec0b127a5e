/*
 * Reads and changes one 512-byte index page, either a branch of fixed-size entries (key, 4-byte
 * big-endian record number, child page pointer) or a leaf whose fixed-size entry headers pack a
 * record number with prefix and suffix counts while the compressed key bytes grow down from the
 * page end. The root is opened from the header's root pointer. Child nodes are created on demand
 * from a parent entry and keep that parent and the entry's byte position, so removals and splits
 * can fix the parent. Insertion runs insert, then insertIntoLeaf, then splitAndInsert, and full
 * pages split into a new sibling page. A full root moves its contents to a new page and becomes a
 * two-entry branch. Removal runs findInNode, then removeKey or removeAt, and unlinks pages that
 * become empty; most page edits stay in countBytes and pageData behind dirty flags until flush
 * writes them.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;
import com.valsalia.sql.Money;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Node state mirrors the on-disk header: attribute bit 0x01 marks the root and bit 0x02 a leaf,
 * the entry count and sibling pointers are shared by both kinds, and the leaf-only fields describe
 * how each entry header divides its bytes into record number, prefix count and suffix count.
 */
class CDXNode extends Node {

  /**
   * Sibling pointer value that linkNode treats as no page, so nothing is written for it;
   * initAsRoot and newNodeBuffer callers store -1 at the ends of a level.
   */
  protected static final int NIL_VALUE = -1;
  protected static final int KIND_LEAF = 0;
  protected static final int KIND_ROOT = 1;
  protected static final int KIND_BRANCH = 2;
  

  private static final int POINTER_SIZE = 4;
  
  /**
   * Read from the first two little-endian header bytes; the traversal methods test bit 0x02 to
   * pick the leaf or branch layout, and splits clear bit 0x01 when the root page content moves
   * away.
   */
  private int attributes;
  /**
   * Page offsets of the left and right neighbours on the same level, from header bytes 4 and 8;
   * neighbours are rewritten on disk through linkNode when a page splits or empties.
   */
  private int prevNode;
  private int nextNode;
  /**
   * The node whose entry led here, or null for the root; removals and splits use it to update
   * separator entries, and its absence makes a split build a new root.
   */
  private CDXNode parent; // packed index node only
  private CDXNode firstChild; // packed index node only
  /**
   * Byte position in the parent's pageData of the entry pointing here; locateInParent tries it
   * first and rescans the parent when that entry no longer holds this node's page offset, as after
   * the parent shifted its entries.
   */
  private int slotOffset; // packed index node only
  
  /**
   * Bytes unused between the end of the leaf's entry headers and its lowest stored key byte, kept
   * in header bytes 12 and 13; every leaf insertion compares its space need against it.
   */
  private int freeSpace; // packed index node only
  /**
   * Low bitCount bits set, ANDed onto record-number reads so prefix and suffix bits sharing the
   * last byte are dropped; bitCount 16 gives 0xFFFF.
   */
  private int keyMask; // packed index node only

  /**
   * Number of low bits of each leaf entry header holding the record number (header byte 20); the
   * prefix count field starts right above them.
   */
  private int bitCount;
  /**
   * Width in bits of the prefix count field (header byte 21); with prefixBitShift it decides
   * whether prefixMask needs one or two bytes.
   */
  private int extraBits;
  /**
   * Width in bits of the suffix count field (header byte 22).
   */
  private int suffixBits;
  /**
   * Mask bytes for the prefix field, already shifted into place starting at prefixByteOffset of an
   * entry header; two bytes when the field crosses a byte boundary.
   */
  private byte[] prefixMask;
  /**
   * Same as prefixMask for the suffix field, starting at suffixByteOffset.
   */
  private byte[] suffixMask;
  /**
   * Bit position of the prefix field inside the byte at prefixByteOffset; bitCount 20 gives shift
   * 4 and byte offset 2.
   */
  private int prefixBitShift;
  private int prefixByteOffset;
  /**
   * bitCount + extraBits is split the same way for the suffix field: 20 + 5 = 25 gives byte 3,
   * shift 1.
   */
  private int suffixBitShift;
  private int suffixByteOffset;

  // collation tables for character keys, indexed by the unsigned byte value
  private static byte[] keyTableDefault;
  private static byte[] keyTableAlt1;
  private static byte[] keyTableAlt2;
  private static byte[] keyTableAlt3;
  private static byte[] keyTableAlt4;
  private static byte[] keyTableAlt5;
  private static byte[] keyTableAlt6;
  private static byte[] keyTableAlt7;
  private static byte[] keyTableAlt8;

  static {
    // Each table holds 256 entries so any unsigned byte value indexes it; mapBytes replaces every
    // key byte with the entry at that byte's value.
    keyTableDefault = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44,
        45, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 106,
        17, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 112, 114, 114, 114, 114, 114, 84, -127, 120, 120, 120, 120, 125, 119, 118,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 112, 114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 106 };
    keyTableAlt1 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44,
        45, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 125,
        32, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 112, 114, 114, 114, 114, 114, 84, -127, 120, 120, 120, 120, 125, 119, 118,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 112, 114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 125 };
    keyTableAlt2 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44,
        45, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 125,
        32, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 112, 114, 114, 114, 114, 114, 84, -127, 120, 120, 120, 120, 125, 119, 118,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 112, 114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 125 };
    keyTableAlt3 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 98, 99, 101, 103, 105, 106, 107, 108, 110, 111, 112, 114, 115, 117,
        119, 120, 121, 122, 123, 124, 126, 126, -127, -126, -124, 40, 41, 42, 43, 44,
        45, 96, 98, 99, 101, 103, 105, 106, 107, 108, 110, 111, 112, 114, 115, 117,
        119, 120, 121, 122, 123, 124, 126, 126, -127, -126, -124, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 122, 24, 117, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 122, 24, 117, 16, 16, -126,
        17, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 97, 96, 96, 96, 96, -122, 99, 103, 104, 103, 103, 108, 109, 108, 108,
        102, 115, 117, 118, 117, 117, -121, 84, 117, 124, 125, 124, 124, -125, -123, 122,
        96, 97, 96, 96, 96, 96, -122, 99, 103, 104, 103, 103, 108, 109, 108, 108,
        102, 115, 117, 118, 117, 117, -121, 85, 117, 124, 125, 124, 124, -125, -123, -126 };
    keyTableAlt4 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
        112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 40, 41, 42, 43, 44,
        45, 96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
        112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 115, 24, 111, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 115, 24, 111, 16, 16, 121,
        17, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 96, 96, 96, 124, 126, 124, 98, 101, 101, 101, 101, 105, 105, 105, 105,
        100, 110, 111, 111, 111, 111, 125, 84, 125, 117, 117, 117, 117, 121, 123, 115,
        96, 96, 96, 96, 124, 126, 124, 98, 101, 101, 101, 101, 105, 105, 105, 105,
        100, 110, 111, 111, 111, 111, 125, 85, 125, 117, 117, 117, 117, 121, 123, 121 };
    keyTableAlt5 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 40, 41, 42, 43, 44,
        45, 96, 97, 98, 100, 102, 103, 104, 105, 106, 107, 108, 109, 111, 112, 114,
        115, 116, 117, 118, 119, 120, 122, 123, 124, 125, 126, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 118, 24, 114, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 118, 24, 114, 16, 16, 125,
        17, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 113, 114, 114, 114, 114, 114, 84, -127, 120, 120, 120, 120, 125, 119, 118,
        96, 96, 96, 96, 96, 96, 96, 98, 102, 102, 102, 102, 106, 106, 106, 106,
        101, 113, 114, 114, 114, 114, 114, 85, -127, 120, 120, 120, 120, 125, 119, 125 };
    keyTableAlt6 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 33, 34, 35, 36, 37, 38,
        39, 96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
        112, 113, 114, 115, 116, 117, 118, 118, 120, 121, 122, 40, 41, 42, 43, 44,
        45, 96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
        112, 113, 114, 115, 116, 117, 118, 118, 120, 121, 122, 46, 47, 48, 49, 16,
        16, 16, 24, 50, 19, 51, 52, 53, 54, 55, 115, 24, 111, 16, 16, 16,
        16, 24, 24, 19, 19, 56, 30, 30, 57, 58, 115, 24, 111, 16, 16, 121,
        17, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 19, 69, 30, 70, 71,
        72, 73, 88, 89, 74, 75, 76, 77, 78, 87, 79, 19, 80, 81, 82, 83,
        96, 96, 96, 96, 125, 124, 96, 98, 101, 101, 101, 101, 105, 105, 105, 105,
        100, 110, 111, 111, 111, 111, 126, 84, 126, 117, 117, 117, 121, 121, 116, 115,
        96, 96, 96, 96, 125, 124, 96, 98, 101, 101, 101, 101, 105, 105, 105, 105,
        100, 110, 111, 111, 111, 111, 126, 85, 126, 117, 117, 117, 121, 121, 116, 121 };
    keyTableAlt7 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 19, 39, 40, 42, 44, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 49, 51, 53, 54, 55, 56, 17, 57, 58, 59, 60, 61, 18, 62, 63,
        106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 64, 65, 66, 67, 68, 69,
        70, 117, -124, -122, -118, -114, -104, -102, -100, -98, -88, -86, -84, -82, -80, -76,
        -61, -59, -57, -55, -51, -47, -37, -35, -33, -31, -25, 71, 72, 73, 74, 75,
        76, 116, -125, -123, -119, -115, -105, -103, -101, -99, -89, -87, -85, -83, -81, -77,
        -62, -60, -58, -56, -52, -48, -38, -36, -34, -32, -26, 77, 78, 79, 80, 16,
        16, 16, 20, 21, 22, 23, 24, 25, 26, 27, -53, 28, -76, 16, 16, 16,
        16, 29, 30, 31, 32, 33, 34, 35, 36, 37, -54, 38, -77, 16, 16, -27,
        48, 81, 82, 83, 84, 85, 86, 87, 88, 89, 118, 90, 91, 92, 93, 94,
        95, 96, 50, 52, 97, 98, 99, 100, 101, 47, -75, 102, 41, 43, 45, 103,
        122, 120, 124, -128, 126, -126, 117, -120, -110, -112, -108, -106, -94, -96, -92, -90,
        -116, -78, -71, -73, -69, -65, -67, 104, -63, -43, -45, -41, -39, -29, -52, -56,
        121, 119, 123, 127, 125, -127, 116, -121, -111, -113, -109, -107, -95, -97, -93, -91,
        -117, -79, -72, -74, -70, -66, -68, 105, -64, -44, -46, -42, -40, -30, -51, -28 };
    keyTableAlt8 = new byte[] {
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        0, 21, 22, 23, 24, 25, 26, 17, 27, 28, 29, 47, 30, 18, 31, 32,
        105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 33, 34, 49, 50, 51, 35,
        36, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, -128, -127, -125,
        -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, 37, 38, 39, 40, 41,
        42, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, -128, -127, -125,
        -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, 43, 44, 45, 46, 16,
        -113, -112, -111, -110, -109, -108, -105, -104, -103, -101, -100, -99, -98, -97, -96, -95,
        -94, -93, -92, -91, -89, -88, -87, -86, -85, -84, -83, -82, -81, -80, -79, -78,
        -113, -112, -111, -110, -109, -108, -105, -104, -103, -101, -100, -99, -98, -97, -96, -95,
        99, 100, 101, 56, 78, 79, 80, 64, 63, 81, 57, 65, 73, 72, 71, 62,
        66, 86, 82, 74, 54, 90, 75, 76, 69, 61, 89, 85, 77, 55, 93, 87,
        88, 83, 84, 68, 67, 59, 60, 92, 91, 70, 58, 98, 95, 96, 97, 94,
        -94, -93, -92, -91, -89, -88, -87, -86, -85, -84, -83, -82, -81, -80, -79, -78,
        -106, -106, -107, -107, -102, -102, -90, -90, 103, 48, 104, 52, -126, 102, 53, 20 };
  }

  /**
   * Builds a child reached from a parent entry: it shares the parent's header and block, remembers
   * the entry position for locateInParent, and reads its own page at the given offset. Leaf-only
   * fields start cleared and are set again by loadHeader only for leaf pages.
   */
  private CDXNode(CDXNode parent, int pointer, int slotOffset)
      throws SQLException {
    this.attributes = 0;
    this.prevNode = 0;
    this.nextNode = 0;
    this.parent = null;
    this.firstChild = null;
    this.freeSpace = 0;
    this.keyMask = 0x00;
    this.bitCount = 0;
    this.extraBits = 0;
    this.suffixBits = 0;
    this.prefixMask = null;
    this.suffixMask = null;

    this.cachedKey = null;
    // keyAt restarts decoding from the first entry whenever the requested index is below
    // cachedIndex, so this starting value makes the first lookup scan from the start for any index
    // below it.
    this.cachedIndex = 88888;

    this.parent = parent;
    // Sharing the parent's header gives this node the same block, key length, allocation and
    // free-page handling as the rest of the tree.
    header = parent.header;
    this.pointer = pointer;
    this.slotOffset = slotOffset;
    loadHeader();
  }

  //性能优化
  private transient byte[] cachedKey;
  /**
   * Index of the entry whose decoded key is in cachedKey, counted so that keyAt(1) is the first
   * entry; keyAt moves forward from it without decoding earlier keys again.
   */
  private transient int cachedIndex;
  /**
   * Start in pageData of the cached entry's stored key bytes; the next entry's bytes begin just
   * below it.
   */
  private transient int cachedOffset;
  /**
   * Offset in pageData of the cached entry's header, read by recordNumberAt for its record number.
   */
  private transient int cachedPosition;

  /**
   * Opens the root from the header's root pointer with no parent, so a split of this node builds a
   * new root in this same page.
   */
  protected CDXNode(CDXHeader header) throws SQLException {
    this.attributes = 0;
    this.prevNode = 0;
    this.nextNode = 0;
    this.parent = null;
    this.firstChild = null;
    this.freeSpace = 0;
    this.keyMask = 0x00;
    this.bitCount = 0;
    this.extraBits = 0;
    this.suffixBits = 0;
    this.prefixMask = null;
    this.suffixMask = null;

    this.cachedKey = null;
    this.cachedIndex = 88888;

    this.parent = null;
    this.header = header;
    pointer = this.header.rootNodePointer;
    loadHeader();
  }

  /**
   * Removes the index entry of the given record.
   */
  protected boolean insertEntry(byte[][] keys, int recNo) throws SQLException {
    // The record number in 4-byte big-endian form is what branch comparisons use; the removal
    // search then starts from this node.
    byte[] ptr = ByteUtils.intToBytesBE(recNo);
    int recno = recNo;
    return findInNode(keys, ptr, recno);
  }

  /**
   * Descends to the leaf that holds the key and record and removes that entry. A branch scans its
   * entries in order and searches the first child whose separator compares to keys[1] as zero or
   * positive; when that search fails and the comparison was positive, later children cannot hold
   * the key, so the scan stops. A successful child is flushed before returning, so its page is
   * written as the calls unwind.
   */
  private synchronized boolean findInNode(byte[][] keys, byte[] pointer2,
      int recordNo) throws SQLException {
    int position = 0;
    // Leaves go to removeKey, which decodes the compressed entries; the loop below reads only the
    // fixed branch layout.
    boolean isleafnode = (attributes & 0x02) != 0;
    if (isleafnode) {
      return removeKey(keys, recordNo);
    }

    // This local holds the byte size of one branch entry: key, 4-byte record number and child
    // pointer; keyLength 10 with pointerSize 4 gives 18.
    int entryCount = header.keyLength + 4 + this.pointerSize;
    int cmp;
    for (int i = 0; i < this.entryCount; i++) {
      cmp = ByteUtils.compareRawKeys(this.pageData, position, keys[1]);

      if (isleafnode) {
        // leaf node
        if (cmp > 0) return false;
        if (cmp == 0) {
          // compare recno
          if (ByteUtils.compareRawKeys(this.pageData, position + this.header.keyLength + 4, pointer2) == 0) {
            this.removeAt(position);
            return true;
          }
        }
      } else {
        // branch node
        if (cmp >= 0) {
          // The child pointer follows the key and the record number and is read big-endian over
          // pointerSize bytes.
          int childptr = ByteUtils.readIntBE(this.pageData, position + this.header.keyLength + 4, this.pointerSize);
          // Passing position lets the child find its parent entry quickly if it empties and must
          // be removed from this node.
          CDXNode child = new CDXNode(this, childptr, position);
          if (child.findInNode(keys, pointer2, recordNo)) {
            child.flush();
            return true;
          }
          if (cmp>0) return false;//\u6BD4\u7236\u8282\u70B9\u5927
        }
      }
      position += entryCount;
    }
    return false;
  }

  /**
   * Finds in this leaf the entry whose decoded key equals keys[0] and whose record number equals
   * recordNo, deletes its header and stored bytes, and re-encodes the following entry, whose
   * prefix was shared with the deleted key. Returns false when a decoded key passes keys[0] or the
   * entries run out. A leaf with a parent that becomes empty is unlinked from its siblings, its
   * page goes to setFreeNodePointer, and its parent entry is removed.
   */
  private synchronized boolean removeKey(byte[][] keys, int recordNo)
      throws SQLException {
    int status = header.indexType != 0 ? 20 : 18;
    int cmp;
    byte[] lastkey = new byte[header.keyLength];
    int prevSuffix = 0;
    byte[] key = new byte[header.keyLength];
    // Starting one header before the first makes the loop's first step land on offset 0; offset
    // starts at the page end because stored key bytes are read downward.
    int position = -this.pointerSize;
    int offset = this.pageData.length;
    int prefix = 0;
    int suffix = 0;
    int splitPosition = 0;
    int splitOffset = 0;

    // Number of bytes that carry record-number bits, capped at 4: bitCount 20 gives 3, bitCount 16
    // gives 2.
    int pointerSize = (this.bitCount / 8) + ((this.bitCount % 8 == 0) ? 0 : 1);
    if (pointerSize > 4) {
      pointerSize = 4;
    }

    int i;
    for (i = 0; i < entryCount; i++) {
      position += this.pointerSize;
      // The prefix count says how many leading bytes repeat the previous key already in key, the
      // suffix count how many trailing bytes are zero, and the rest is stored; keyLength 10,
      // prefix 3 and suffix 4 leave 3 stored bytes just below the previous entry's.
      prefix = maskedBits(this.prefixMask, this.pageData, position
          + this.prefixByteOffset, this.prefixBitShift);
      suffix = maskedBits(this.suffixMask, this.pageData, position
          + this.suffixByteOffset, this.suffixBitShift);
      splitPosition = this.header.keyLength - prefix - suffix;
      offset -= splitPosition;
      for (int j = 0; j < splitPosition; j++) {
        key[prefix + j] = this.pageData[offset + j];
      }
      // Zeroing the trimmed tail keeps bytes from a longer earlier key out of this one.
      for (int j = prefix + splitPosition; j < key.length; j++) {
        key[j] = (byte) 0;
      }

      // Entries are sorted, so a stored key beyond keys[0] means the record is not in this leaf.
      cmp = ByteUtils.compareBytes(key, 0, this.header.keyLength, keys[0], 0, keys[0].length);
      if (cmp > 0)
        return false;

      if (cmp == 0) {
        // Equal keys can repeat for different records, so only a matching record number ends the
        // search.
        int thisrecno = ByteUtils.readIntLE(this.pageData, position,
            pointerSize)
            & this.keyMask;
        if (thisrecno == recordNo)
          break;
      }

      // lastkey is rebuilt beside key so that, at the break, it holds the entry before the removed
      // one, which the following entry must be re-compressed against.
      for (int j = 0; j < splitPosition; j++) {
        lastkey[prefix + j] = key[prefix + j];
      }
      for (int j = 0; j < suffix - prevSuffix; j++) {
        lastkey[prefix + splitPosition + j] = (byte) 0;
      }
      prevSuffix = suffix;
    }

    // The loop ran out without a break, so no such record is here.
    if (i == entryCount)
      return false;

    // copy key and postion bytes
    int dlen = splitPosition;//\u5220\u9664\u7684\u7684\u957F\u5EA6
    // Removing the last entry needs no re-encoding; otherwise the next entry's prefix may point
    // into the removed key's bytes.
    if (i < this.entryCount - 1) {
      // The removed key's bytes start here; the re-encoded next key is written so it ends where
      // the removed key ended.
      splitOffset = offset;

      // Shifting every later header one slot left puts the following entry's header at position.
      ByteUtils.moveBytes(this.pageData, position + this.pointerSize, position,
          (this.entryCount - i - 1) * this.pointerSize);

      // The following entry is decoded with its unchanged header from the bytes just below the
      // removed key's.
      prefix = maskedBits(this.prefixMask, this.pageData, position
          + this.prefixByteOffset, this.prefixBitShift);
      suffix = maskedBits(this.suffixMask, this.pageData, position
          + this.suffixByteOffset, this.suffixBitShift);
      int len = this.header.keyLength - prefix - suffix;
      offset -= len;
      for (int k = 0; k < len; k++) {
        key[prefix + k] = this.pageData[offset + k];
      }
      for (int k = prefix + len; k < key.length; k++) {
        key[k] = (byte) 0;
      }
      // A key that becomes first has nothing to share, so its prefix is 0; otherwise it shares the
      // leading bytes that match lastkey outside its zero tail.
      if (i == 0) {
        prefix = 0;
      } else {
        prefix = commonPrefixLength(lastkey, key, key.length - suffix);
      }

      // \u4E0B\u4E00\u4E2Akey\u6839\u636E\u524D\u4E00\u4E2AKey\u91CD\u65B0\u5E73\u5747\u5206\u914D\u4E00\u4E0A\u964D\u7EA7\u5B58\u50A8byte\u6570
      dlen += len;
      len = this.header.keyLength - prefix - suffix;
      dlen -= len;// \u8BE5\u6B21\u5220\u9664\u4E4B\u540E\u5F97\u5230\u7684\u6574\u4E2AKey\u7684byte\u957F\u5EA6\u6240\u6C42\u4E0D\u540C

      // The block from the end of the headers up to the next key's old start slides right by dlen,
      // closing the gap.
      ByteUtils.moveBytes(this.pageData, this.entryCount * this.pointerSize,
          this.entryCount * this.pointerSize + dlen, offset
              - (this.entryCount * this.pointerSize));
      // The next key's stored bytes now start at its new prefix and end where the removed key's
      // bytes ended.
      ByteUtils.copyBytes(key, prefix, this.pageData, splitOffset + splitPosition - len, len);
      // The moved header gets the new prefix and its unchanged suffix count; its record-number
      // bits stay.
      writePrefixBits(this.pageData, position, prefix, suffix);
    }

    // One header slot is freed as well.
    dlen += this.pointerSize;
    this.entryCount--;

    // Count (bytes 2-3) and free space (bytes 12-13) are changed in countBytes and written by
    // flush.
    ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);
    this.freeSpace += dlen;
    ByteUtils.writeIntLE(this.freeSpace, this.countBytes, 12, 2);

    boolean storeLeaf = false;
    // Only nodes with a parent are dropped when empty, so the root leaf may stay empty.
    if (parent != null && this.entryCount == 0) {
      // The left neighbour's next pointer gets this node's next and the right neighbour's prev
      // pointer gets this node's prev; ends of -1 are skipped by linkNode.
      linkNode(prevNode, nextNode, storeLeaf);
      linkNode(nextNode, prevNode, !storeLeaf);
      int parentPosition = this.locateInParent();
      this.header.setFreeNodePointer(this.pointer);
      // Removing the parent entry may empty the parent too and cascade upward through removeAt.
      parent.removeAt(parentPosition);
      // \u77EB\u6B63\u7236\u8282\u70B9\u6709\u5220\u9664\u64CD\u4F5C
      parent.flush();
    }

    this.countDirty = true;
    this.pageDirty = true;
    return true;
  }

  /**
   * Deletes the branch entry at byte position by shifting later entries left, then drops the node
   * the same way removeKey does when it empties, which may recurse up the tree.
   */
  private synchronized void removeAt(int position) throws SQLException {
    this.entryCount--;
    ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);

    // As in findInNode, this local is the branch entry size in bytes.
    int entryCount = header.keyLength + 4 + this.pointerSize;
    ByteUtils.moveBytes(this.pageData, position + entryCount, position,
        this.entryCount * entryCount - position);

    boolean storeLeaf = false;
    if (parent != null && this.entryCount == 0) {
      linkNode(prevNode, nextNode, storeLeaf);
      linkNode(nextNode, prevNode, !storeLeaf);
      int parentPosition = this.locateInParent();

      this.header.setFreeNodePointer(this.pointer);
      parent.removeAt(parentPosition);
      // \u77EB\u6B63\u7236\u8282\u70B9\u6709\u5220\u9664\u64CD\u4F5C
      parent.flush();
    }

    this.countDirty = true;
    this.pageDirty = true;
  }

  /**
   * Grows every leaf entry header by n bytes so the record-number field gains 8n bits, as
   * splitAndInsert needs when a record number no longer fits. Headers are rewritten from last to
   * first, filling the widened area from its end backward, so each old header is read before any
   * widened copy can overwrite it. The prefix and suffix bits move n bytes higher while record
   * bits stay put. freeSpace must already cover entryCount * n bytes.
   */
  private synchronized void widenKeys(int n) {
    // keep prefix and suffix
    int i = (this.entryCount - 1) * (this.pointerSize + n)
        + ((n + this.pointerSize) - 1);
    // With the prefix field on a byte boundary, whole bytes from prefixByteOffset upward move n
    // bytes higher and n zero bytes go below them.
    if (this.prefixBitShift == 0) {
      for (int j = (this.entryCount - 1) * this.pointerSize; j >= 0; j -= this.pointerSize) {
        for (int k = this.pointerSize - 1; k >= this.prefixByteOffset; k--) {
          this.pageData[i--] = this.pageData[j + k];
        }
        for (int k = 0; k < n; k++) {
          this.pageData[i--] = (byte) 0;
        }
        for (int k = this.prefixByteOffset - 1; k >= 0; k--) {
          this.pageData[i--] = this.pageData[j + k];
        }
      }
    } else {
      // Otherwise the byte at prefixByteOffset holds record bits in its low prefixBitShift bits
      // and prefix bits above; it is split so the prefix part moves up with the higher bytes and
      // the record part stays, with n - 1 zero bytes between.
      byte mask = (byte) ((1 << this.prefixBitShift) - 1);
      byte mask2 = (byte) ~mask;
      for (int j = (this.entryCount - 1) * this.pointerSize; j >= 0; j -= this.pointerSize) {
        for (int k = this.pointerSize - 1; k > this.prefixByteOffset; k--) {
          this.pageData[i--] = this.pageData[j + k];
        }
        this.pageData[i--] = (byte) (this.pageData[j + this.prefixByteOffset] & mask2);
        for (int k = 0; k < n - 1; k++) {
          this.pageData[i--] = (byte) 0x00;
        }
        this.pageData[i--] = (byte) (this.pageData[j + this.prefixByteOffset] & mask);
        for (int k = this.prefixByteOffset - 1; k >= 0; k--) {
          this.pageData[i--] = this.pageData[j + k];
        }
      }
    }

    // Each header grew by n bytes, so the free gap shrinks by entryCount * n.
    this.freeSpace = this.freeSpace - (this.entryCount * n);
    ByteUtils.writeIntLE(this.freeSpace, this.countBytes, 12, 2);
    // Header bytes 20, 14-17 and 23 follow: bitCount 12 with n 1 becomes 20, keyMask 0xFFFFF, and
    // the prefix field moves to byte 2, shift 4.
    this.bitCount += n * 8;
    this.countBytes[20] = (byte) this.bitCount;
    this.keyMask = 0xFFFFFFFF >>> (this.bitCount >= 32 ? 0 : 32 - this.bitCount);
    ByteUtils.writeIntLE(this.keyMask, this.countBytes, 14, 4);
    this.pointerSize += n;
    this.countBytes[23] = (byte) this.pointerSize;
    // update the prefix and suffix masks
    int prefix = ByteUtils.readIntBE(this.countBytes, 18, 1);
    int suffix = ByteUtils.readIntBE(this.countBytes, 19, 1);
    this.prefixByteOffset = this.bitCount / 8;
    this.prefixBitShift = this.bitCount % 8;
    this.prefixMask = (this.prefixBitShift + this.extraBits > 8 ? new byte[2]
        : new byte[1]);
    this.prefixMask[0] = (byte) (prefix << this.prefixBitShift);
    if (this.prefixMask.length == 2) {
      this.prefixMask[1] = (byte) (prefix >>> (8 - this.prefixBitShift));
    }
    this.suffixByteOffset = (this.bitCount + this.extraBits) / 8;
    this.suffixBitShift = (this.bitCount + this.extraBits) % 8;
    this.suffixMask = (this.suffixBitShift + this.suffixBits > 8 ? new byte[2]
        : new byte[1]);
    this.suffixMask[0] = (byte) (suffix << this.suffixBitShift);
    if (this.suffixMask.length == 2) {
      this.suffixMask[1] = (byte) (suffix >>> (8 - this.suffixBitShift));
    }
  }

  /**
   * Returns every decoded leaf key below this node, in the order the leaves and their entries are
   * walked.
   */
  protected ObjectList collectEntries() throws SQLException {
    ObjectList entries = ObjectList.createList();
    collectInto(entries);
    return entries;
  }

  /**
   * Leaves decode keys the same way removeKey does and append each one; branches recurse into each
   * child in entry order.
   */
  private final synchronized void collectInto(ObjectList obl)
      throws SQLException {
    int position = 0;
    boolean isleafnode = (attributes & 0x02) != 0;
    
    if (isleafnode) {
      int prefix;
      int suffix;
      byte[] key = new byte[header.keyLength];
      int position2 = -this.pointerSize;
      int offset = this.pageData.length;

      int pointerSize = (this.bitCount / 8)
          + ((this.bitCount % 8 == 0) ? 0 : 1);
      if (pointerSize > 4) {
        pointerSize = 4;
      }
      for (int i = 0; i < entryCount; i++) {
        int splitPosition = 0;
        position2 += this.pointerSize;
        prefix = maskedBits(this.prefixMask, this.pageData, position2
            + this.prefixByteOffset, this.prefixBitShift);
        suffix = maskedBits(this.suffixMask, this.pageData, position2
            + this.suffixByteOffset, this.suffixBitShift);
        splitPosition = this.header.keyLength - prefix - suffix;
        // A negative stored length means prefix plus suffix exceed the key length, which a valid
        // page cannot hold, so the walk stops with an error that names the expression and page.
        if (splitPosition < 0) {
          throw new SQLException("Please reindex "+this.header.rawKeyExpression+": Found some corrupted information at:"+this.pointer, "Integrity constraint violation", 143360);
        }
        offset -= splitPosition;
        for (int j = 0; j < splitPosition; j++) {
          key[prefix + j] = this.pageData[offset + j];
        }
        for (int j = prefix + splitPosition; j < key.length; j++) {
          key[j] = (byte) 0;
        }
        obl.append(ByteUtils.copy(key));
      }
    } else {
      for (int i = 0; i < entryCount; i++) {
        int childptr = ByteUtils.readIntBE(this.pageData, position
            + this.header.keyLength + 4, this.pointerSize);
        // Each child is read fresh from its page with this node as parent.
        CDXNode child = new CDXNode(this, childptr, position);
        child.collectInto(obl);
        position += this.header.keyLength + 4 + this.pointerSize;
      }
    }
  }

  /**
   * Counts the bits needed for n by halving: 1000 gives 10, 4 gives 3, and 0 or any negative value
   * gives 0.
   */
  protected static final int bitLength(int n) {
    int to = 0;
    while (n > 0) {
      ++to;
      n /= 2;
    }
    return to;
  }

  /**
   * Reads 4 raw bytes at an absolute block offset without decoding them.
   */
  private synchronized byte[] readPointer(int pos)
      throws SQLException {
    byte[] pageBuffer = new byte[4];
    this.header.getBlock().readAt(pos, pageBuffer);
    return pageBuffer;
  }

  /**
   * Replaces each byte of key, in place, with its entry in the table chosen by collation; codes 3
   * to 11 pick a table and any other code returns the key untouched. The same array is returned,
   * so the caller's bytes change.
   */
  private static byte[] mapBytes(byte[] key, short collation) {
    byte[] ktable = null;
    switch (collation) {
    case 3:
      ktable = keyTableDefault;
      break;
    case 4:
      ktable = keyTableAlt1;
      break;
    case 5:
      ktable = keyTableAlt2;
      break;
    case 6:
      ktable = keyTableAlt3;
      break;
    case 7:
      ktable = keyTableAlt4;
      break;
    case 8:
      ktable = keyTableAlt5;
      break;
    case 9:
      ktable = keyTableAlt6;
      break;
    case 10:
      ktable = keyTableAlt7;
      break;
    case 11:
      ktable = keyTableAlt8;
      break;
    default:
      return key;
    }

    for (int j = 0; j < key.length; j++) {
      // Masking to 0-255 lets bytes above 127 index the upper half of the table instead of going
      // negative.
      int keyValue = key[j] & 0xff;
      key[j] = ktable[keyValue];
    }
    return key;
  }

  /**
   * Builds a whole 512-byte leaf page with one key and record number d; n is the count of trailing
   * zero bytes left unstored, mBits the width of the prefix and suffix fields, and kSize the entry
   * header size. The stored key bytes end at the page end, the single entry header sits at byte 24
   * after the leaf header, and free space is 488 minus header and stored bytes: key 10, n 4 and
   * kSize 3 give 479.
   */
  private static final byte[] buildPage(int i, final int nNodes, byte[] key,
      int d, int n, int mBits, int kSize) {
    byte[] rawData = newPageHeader(2, 1,
        488 - kSize - key.length
            + n, i, nNodes, mBits, kSize);
    ByteUtils.copyBytes(key, 0, rawData, 512 - key.length
        + n, key.length - n);

    int j = 0;
    // Record number goes in little-endian byte by byte from offset 24.
    while (d > 0) {
      rawData[24 + j] = (byte) (d & 0xff);
      d >>>= 8;
      ++j;
    }
    // The suffix field starts kSize * 8 - mBits bits into the header, after the record and prefix
    // bits; kSize 3 and mBits 4 give byte 2, shift 4, and the prefix stays 0 because a lone key
    // shares nothing.
    j = (kSize * 8 - mBits) / 8;
    i = (kSize * 8 - mBits) % 8;
    rawData[24 + j] |= (byte) ((n << i) & 0xff);
    // A field crossing into the next byte puts its high bits there.
    if (i + mBits > 8) {
      rawData[24 + j + 1] |= (byte) (n >>> (8 - i));
    }
    return rawData;
  }

  /**
   * Builds the 24-byte leaf header at the start of a 512-byte buffer with -1 siblings; keyLength
   * is the bit width of both the prefix and suffix fields and j the entry header size, so the
   * record field gets j * 8 - 2 * keyLength bits. j 3 and keyLength 4 give 16 record bits, keyMask
   * 0xFFFF and field masks 0x0F.
   */
  protected static final byte[] newPageHeader(int attributes, int entryCount, int freeSpace, int disOffset,
      int disOffset2, int keyLength, int j) {
    byte[] pageheader = newNodeBuffer(attributes, entryCount, -1, -1);
    ByteUtils.writeIntLE(freeSpace, pageheader, 12, 2);
    pageheader[20] = (byte) (j * 8 - (keyLength * 2));
    pageheader[21] = (byte) keyLength;
    pageheader[22] = pageheader[21];
    pageheader[23] = (byte) j;
    // Same mask rule as widenKeys; a width of 32 or more keeps all bits.
    final int keymask = 0xFFFFFFFF >>> (pageheader[20] >= 32 ? 0 : 32 - pageheader[20]);
    ByteUtils.writeIntLE(keymask, pageheader, 14, 4);
    int bitmask = bitMask(keyLength);
    pageheader[18] = (byte) bitmask;
    pageheader[19] = pageheader[18];
    return pageheader;
  }

  /**
   * Counts leading bytes where key1 and key2 agree, looking at most at keyLength bytes: ABCD and
   * ABXD give 2, and keyLength 0 gives 0. Callers pass the length minus the zero tail so trimmed
   * bytes are not counted as shared.
   */
  private static final int commonPrefixLength(byte[] key1, byte[] key2,
      int keyLength) {
    int status = 0;
    int i = 0;
    while (i < keyLength && key1[status] == key2[status]) {
      ++i;
      ++status;
    }
    return status;
  }

  /**
   * Extracts a packed header field: ANDs the mask bytes with the header bytes at entryOffset,
   * reads the result little-endian and shifts it down. Mask 0xF0, header byte 0x5A and shift 4
   * give 0x50 >>> 4 = 5.
   */
  private static final int maskedBits(byte[] bits, byte[] pageData0, int entryOffset,
      int maskBitShift) {
    byte[] pageData2 = new byte[bits.length];
    for (int i = 0; i < bits.length; i++) {
      pageData2[i] = (byte) (bits[i] & pageData0[entryOffset + i]);
    }
    return ByteUtils.readIntLE(pageData2, 0, pageData2.length) >>> maskBitShift;
  }

  /**
   * Turns a value into key bytes by SQL type; null becomes keySize zero bytes, and an unhandled
   * type, or a character value for which toBytes gives null, ends in an SQLException.
   */
  private static final byte[] encodeKey(int type, Object key, int keySize, String encoding, short collation) throws SQLException {
    if (key == null){
      return new byte[keySize];
    }
    double dvalue;
    switch (type) {
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.TINYINT:
    case Types.OTHER:
    case Types.BIGINT:
    {
      int intValue;
      if (key instanceof Number){
        if(key instanceof Money){
          // Money is divided by 100 before the int cast, so a getValue of 12345 becomes 123.
          intValue = (int) (((Money)key).getValue() /100);
        }else{
        intValue = ((Number) key).intValue();
        }
      }else{
        intValue = ValueOperations.toInt(key);
      }
      // Flipping the sign bit puts negatives below positives in big-endian bytes: 5 becomes
      // 0x80000005 and -1 becomes 0x7FFFFFFF.
      if (intValue >= 0)
        intValue = intValue | 0x80000000;
      else
        intValue = intValue & 0x7fffffff;
      return ByteUtils.intToBytesBE(intValue);
    }
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.DOUBLE:
    case Types.FLOAT:
    case Types.REAL:{
      dvalue = ValueOperations.toDouble(key);
      byte[] bytes = ByteUtils.doubleToBytesIEEE(dvalue);
      // Example: -2.0 and -1.0 both start with the sign bit set; after every byte is inverted the
      // larger magnitude gives the smaller bytes, so -2.0 still ranks below -1.0.
      if (dvalue >= 0.0D){
      //负数取反，正数高位反1：因为负数的实际数据部分位模式和排序顺序相反
        bytes[0] |= 0x80;//高位（符号位）取反
        return bytes;
      }
      for (int i = 0; i < bytes.length; i++){
        bytes[i] ^= 0xFF;
      }
      return bytes;
    }
    case Types.VARCHAR:
    case Types.CHAR:
    case Types.LONGVARCHAR:
      // Character values are encoded with the given charset and then remapped in place by the
      // collation table.
      byte[] bytes = ValueOperations.toBytes(key, encoding);
      if (bytes != null) {
        return mapBytes(bytes, collation);
      }
      break;
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP: {
      long ltime;
      if (key instanceof Date) {
        // Dates are taken as local milliseconds, and the whole-day count is shifted into the high
        // bits.
        ltime = DateUtil.toLocalMillis((Date) key);
      } else {
        ltime = DateUtil.toLocalMillis(ValueOperations.toDate(key));
      }
      long ij;
      // Timestamps also add the time of day, scaled from its milliseconds within the day; other
      // date values add only the day part.
      if (key instanceof Timestamp) {
        long millis = ltime % 86400000L; 
        long milliTicks = (long) (millis * 8.947847275E07 / 3.6E06);  
        ij = (ltime / 86400000L << 31) + (4702495534168932352L + milliTicks);
      } else {
        ij = (ltime / 86400000L << 31) + 4702495534168932352L;
      }
      // The same ordering step on 64 bits: non-negative values get the top bit set and negative
      // ones are inverted.
      if (ij >= 0) {
        ij = ij | 0x8000000000000000L;
      } else {
        ij = ~ij;
      }
      return ByteUtils.longToBytesBE(ij);
    } 
    case Types.BIT:{
      // Booleans become a single 'T' or 'F' byte.
      byte[] b = new byte[1];
      if(ValueOperations.toBoolean(key)){
        b[0]='T';
      }else{
        b[0]='F';
      }
      return b;
    }  
    }
    throw new SQLException(
        "Failed to transfer class " 
           + key.getClass().getName()+ 
          ": " + key + " to byte[] because data type is " + type + "." ,
          "Data exception", 139264);
        }

  /**
   * Encodes with the index's type code, key length and collation, then returns the pair from
   * padKeyPair: element 0 is compared with decoded leaf keys and element 1 with branch separators.
   */
  protected byte[][] encodeKey(Object key, String encoding) throws SQLException {
    byte[] key_byte = encodeKey(header.getKeyCode(), key, header.keyLength, encoding, ((CDXHeader)header).collation);
    return padKeyPair(key_byte);
  }

  /**
   * For type codes -1, 1 and 12, the java.sql.Types values LONGVARCHAR, CHAR and VARCHAR, padBytes
   * makes two keyLength versions with the bytes 32 and 0 passed in opposite order; other types use
   * the same array for both elements.
   */
  private byte[][] padKeyPair(byte[] key) throws SQLException {
    byte[][] ret = new byte[2][];
    switch (header.getKeyCode()) {
      case -1:
      case 1:
      case 12:
        ret[0] = padBytes(key, header.keyLength, (byte) 32, (byte) 0);
        ret[1] = padBytes(key, header.keyLength, (byte) 0, (byte) 32);
        break;
      default:
        ret[0] = key;
        ret[1] = ret[0];
    }
    return ret;
  }

  /**
   * Sets the low bitcount bits: 4 gives 0x0F, 0 gives 0, and 32 or more gives all ones.
   */
  private static final int bitMask(int bitcount) {
    int mask = 0;
    for (int i = 0; i < bitcount; i++) {
      mask <<= 1;
      mask++;
    }
    return mask;
  }

  /**
   * Allocates a page and writes a fresh 512-byte node with the given attributes and siblings; with
   * a key it holds one entry of key bytes at offset 12 followed by pointer2 in pointerSize
   * big-endian bytes, without one its count is 0. Returns the new page offset.
   */
  private synchronized int writeNewNode(int attributes, byte[] key, int pointer2, int prevNode, int nextNode)
      throws SQLException {
    byte[] pageData = newNodeBuffer(attributes, (key == null) ? 0 : 1, prevNode,
        nextNode);
    if (key != null) {
      int offset = 12;
      ByteUtils.copyIntoLimited(key, pageData, offset, header.keyLength);
      offset += header.keyLength;
      ByteUtils.writeIntBE(pointer2, pageData, offset, this.pointerSize);
    }
    int pageNo = this.header.allocateNode();
    header.getBlock().writeBytes(pageNo, pageData);
    return pageNo;
  }

  /**
   * Returns the byte position of this node's entry in the parent, checking the remembered
   * slotOffset before scanning; a missing parent or entry means the tree is inconsistent and
   * raises an error.
   */
  private final synchronized int locateInParent() throws SQLException {
    if (parent == null) {
      throw new SQLException("Please reindex "+this.header.rawKeyExpression+": Failed to find his parent node for a child index node at:"+this.pointer, "Integrity constraint violation", 143360);
    }
    // Child pointers are stored big-endian, so the comparison uses this form of the page offset.
    byte[] pointer = ByteUtils.intToBytesBE(this.pointer);
    if (ByteUtils.compareBytes(parent.pageData, this.slotOffset
        + this.header.keyLength + 4, this.parent.pointerSize, pointer, 0,
        pointer.length) == 0) {
      return this.slotOffset;
    }
    // The remembered position is stale, so the scan starts at the first entry and keeps the found
    // position for the next call.
    this.slotOffset = 0;
    int i = 0;
    while (i < parent.entryCount) {
      if (ByteUtils.compareBytes(parent.pageData, this.slotOffset
          + this.header.keyLength + 4, this.parent.pointerSize,
          pointer, 0, pointer.length) == 0) {
        return this.slotOffset;
      }
      ++i;
      this.slotOffset += this.header.keyLength + 4 + this.parent.pointerSize;
    }
    throw new SQLException("Please reindex "+this.header.rawKeyExpression+": Failed to find a child node at:"+ this.pointer+" in his parent node."
        , "Integrity constraint violation", 143360);
  }

  /**
   * Returns a new array with the decoded key of entry index, counted from 1. Going forward it
   * continues from the cached entry and decodes only the entries between; going backward it
   * restarts from the first entry, because each key is rebuilt from the one before it. Afterwards
   * cachedKey, cachedPosition and cachedOffset describe that entry.
   */
  private synchronized byte[] keyAt(int index) {
    int position2;
    if (this.cachedIndex != index) {
      int entries;
      if (index < this.cachedIndex) {
        entries = index;
        this.cachedPosition = -this.pointerSize;
        this.cachedOffset = this.pageData.length;
        if (this.cachedKey == null) {
          this.cachedKey = new byte[header.keyLength];
        }
      } else {
        // Cached at 3 and asked for 5: two more entries are decoded, starting from the header
        // after entry 3.
        entries = index - this.cachedIndex;
        this.cachedPosition = (this.cachedIndex - 1)
            * this.pointerSize;
      }
      for (int i = 0; i < entries; i++) {
        this.cachedPosition += this.pointerSize;
        int prefix = maskedBits(this.prefixMask, this.pageData, this.cachedPosition
            + this.prefixByteOffset, this.prefixBitShift);
        int postfix = maskedBits(this.suffixMask, this.pageData, this.cachedPosition
            + this.suffixByteOffset, this.suffixBitShift);
        position2 = this.header.keyLength - prefix - postfix;
        this.cachedOffset -= position2;
        for (int k = 0; k < position2; k++) {
          this.cachedKey[prefix + k] = this.pageData[this.cachedOffset + k];
        }
        for (int k = prefix + position2; k < this.cachedKey.length; k++) {
          this.cachedKey[k] = (byte) 0;
        }
      }
      this.cachedIndex = index;
    }
    // Handing out a separate array keeps callers from altering the cache.
    byte[] obl = new byte[this.cachedKey.length];
    for (position2 = 0; position2 < this.cachedKey.length; ++position2) {
      obl[position2] = this.cachedKey[position2];
    }
    return obl;
  }

  /**
   * Seeds the cache with a key known to be entry from, whose stored bytes start at p, then asks
   * keyAt for entry to; when the cache already lies between from and to, or the range does not
   * hold, keyAt works from the existing cache instead. cachedPosition is left as it was.
   */
  private synchronized byte[] cacheKeyAt(int to, byte[] key, int from, int p) {
    if (from <= this.entryCount && to >= from) {
      if (this.cachedIndex <= to && this.cachedIndex >= from)
        return this.keyAt(to);
      this.cachedIndex = from;
      this.cachedOffset = p;
      if (this.cachedKey == null) {
        this.cachedKey = new byte[this.header.keyLength];
      }
      int j = 0;
      while (j < this.cachedKey.length) {
        this.cachedKey[j] = key[j];
        ++j;
      }
    }
    return this.keyAt(to);
  }

  /**
   * Start of entry index's stored bytes, taken from the cache; splitAndInsert uses it to bound the
   * byte ranges it copies.
   */
  private synchronized int cachedOffsetAt(int index) {
    if (this.cachedIndex != index) {
      this.keyAt(index);
    }
    return this.cachedOffset;
  }

  /**
   * Record number of entry index, read from its header at cachedPosition over as many bytes as
   * bitCount needs, capped at 4, and masked with keyMask.
   */
  private synchronized int recordNumberAt(int index) {
    if (this.cachedIndex != index) {
      this.keyAt(index);
    }
    int pointerSize2 = this.bitCount / 8
        + ((this.bitCount % 8 == 0) ? 0 : 1);
    if (pointerSize2 > 4) {
      pointerSize2 = 4;
    }
    return this.keyMask & ByteUtils.readIntLE(this.pageData, this.cachedPosition, pointerSize2);
  }

  /**
   * Counts zero bytes at the end: {65, 66, 0, 0} gives 2, an all-zero array its full length, an
   * empty one 0.
   */
  private static final int trailingZeroBytes(final byte[] a) {
    int len = a.length - 1;
    while (len >= 0 && a[len] == 0) {
      --len;
    }
    return a.length - 1 - len;
  }

  /**
   * Fresh 512-byte page with attributes and count as 2-byte values and the sibling offsets as
   * 4-byte values, little-endian at 0, 2, 4 and 8; the rest is zero.
   */
  protected static final byte[] newNodeBuffer(final int attributes, final int entryCount, final int leftNodePage, final int rightNodePage) {
    final byte[] newNodeBuffer = new byte[512];
    ByteUtils.writeIntLE(attributes, newNodeBuffer, 0, 2);
    ByteUtils.writeIntLE(entryCount, newNodeBuffer, 2, 2);
    ByteUtils.writeIntLE(leftNodePage, newNodeBuffer, 4, 4);
    ByteUtils.writeIntLE(rightNodePage, newNodeBuffer, 8, 4);
    return newNodeBuffer;
  }

  /**
   * Reads the 2-byte attributes first because the leaf bit decides the layout: leaves have a
   * 24-byte header and 488 data bytes, branches 12 and 500, 512 in both cases. It then reads
   * header and data, sets the shared fields, and for leaves derives the field offsets and masks
   * the decoders use.
   */
  private synchronized void loadHeader() throws SQLException {
    byte[] flagbuf = new byte[2];
    header.getBlock().readAt(this.pointer, flagbuf);
    this.attributes = ByteUtils.readIntLE(flagbuf, 0, 2);
    boolean leaf = (attributes & (1 << 1)) != 0;

    if (leaf) {
      countBytes = new byte[24];
      pageData = new byte[488];
    } else {
      countBytes = new byte[12];
      pageData = new byte[500];
    }

    header.getBlock().readAt(pointer, countBytes);
    header.getBlock().readAt(pointer + countBytes.length, pageData);

    entryCount = ByteUtils.readIntLE(countBytes, 2, 2);
    prevNode = ByteUtils.readIntLE(countBytes, 4, 4);
    nextNode = ByteUtils.readIntLE(countBytes, 8, 4);

    if (!leaf)
      return;
    freeSpace = ByteUtils.readIntLE(countBytes, 12, 2);
    keyMask = ByteUtils.readIntLE(countBytes, 14, 4);
    // Bytes 18 and 19 are the prefix and suffix masks before shifting; they are moved into place
    // below.
    int prefix = ByteUtils.readIntBE(countBytes, 18, 1);
    int postfix = ByteUtils.readIntBE(countBytes, 19, 1);
    bitCount = ByteUtils.readIntLE(countBytes, 20, 1);
    extraBits = ByteUtils.readIntLE(countBytes, 21, 1);
    suffixBits = ByteUtils.readIntLE(countBytes, 22, 1);
    pointerSize = ByteUtils.readIntLE(countBytes, 23, 1);

    // bitCount 20 gives prefixByteOffset 2 and prefixBitShift 4.
    prefixByteOffset = bitCount / 8;
    prefixBitShift = bitCount % 8;
    // Two mask bytes are needed when the field crosses a byte: shift 4 with 5 bits reaches bit 9.
    prefixMask = (prefixBitShift + extraBits > 8 ? new byte[2] : new byte[1]);
    prefixMask[0] = (byte) (prefix << prefixBitShift);
    if (prefixMask.length == 2) {
      prefixMask[1] = (byte) (prefix >>> (8 - prefixBitShift));
    }
    suffixByteOffset = (bitCount + extraBits) / 8;
    suffixBitShift = (bitCount + extraBits) % 8;
    suffixMask = (suffixBitShift + suffixBits > 8 ? new byte[2] : new byte[1]);
    suffixMask[0] = (byte) (postfix << suffixBitShift);
    if (suffixMask.length == 2) {
      suffixMask[1] = (byte) (postfix >>> (8 - suffixBitShift));
    }
  }

  /**
   * Adds keys and recordNumber below this node: leaves go to insertIntoLeaf, and branches pick a
   * child by scanning separators, which hold each child's last key, then recurse and flush the
   * child. A key past every separator first replaces the last separator of each node on the way
   * down, so it stays the highest key. An empty branch gets a new one-key leaf built directly.
   */
  protected synchronized boolean insert(byte[][] keys, int recordNumber)
      throws SQLException {

    boolean nodeisleaf = (attributes & 0x02) != 0;
    if (nodeisleaf) {
      return insertIntoLeaf(keys, recordNumber);
    }

    // The flag passed to Node.compareFlags depends on whether the index has a nonzero indexType;
    // the scan stops at the first separator whose result has bit 1 set.
    int flag = (header.indexType != 0) ? 20 : 18;

    int cmp = -1;
    int position = 0;
    int cmpend = -1;
    int entrySize = header.keyLength + 4 + this.pointerSize;
    int pos;
    for (pos = 0; pos < entryCount; pos++) {
      cmp = ByteUtils.compareBytes(pageData, position, header.keyLength, keys[1], 0,
          keys[1].length);
      if ((Node.compareFlags(cmp, flag) & 1) != 0) {
        break;
      }
      position += entrySize;
      // cmpend keeps the comparison of the entry before the stopping one, used below to spot equal
      // keys spread over two children.
      cmpend = cmp;
    }

    if (entryCount == 0) {
      // keyLength 10 gives mBits 4; record 1000 needs 10 bits, so the header size is (10 + 8 + 7)
      // / 8 = 3 bytes.
      int mBits = bitLength(header.keyLength);
      byte[] leafPage = buildPage(0, 0, keys[0], recordNumber, trailingZeroBytes(keys[0]),
          mBits, (bitLength(recordNumber) + 2 * mBits + 7) / 8);
      int childPointer = this.header.allocateNode();
      header.getBlock().writeBytes(childPointer, leafPage);
      this.insertEntryAt(position, keys[1], recordNumber, childPointer);
      return true;
    }

    // adding to end
    if (pos == entryCount && cmp == 0) {
      // Every separator was passed with the last one equal: step back to the last entry and store
      // the new record number after its key.
      --pos;
      position -= entrySize;
      ByteUtils.writeIntBE(recordNumber, pageData, position
          + header.keyLength, 4);
      this.pageDirty = true;
      flush();
    }

    CDXNode node;
    
    if (pos >= entryCount) {
      // update the last key of every node down to the leaf level
      node = this;
      // Each level's last entry gets the new key and record and is written at once, then its child
      // is opened; the loop ends at a leaf or an empty node, which insert then handles.
      do {
        int offset = (node.entryCount - 1) * (this.header.keyLength + 4 + node.pointerSize);
        ByteUtils.copyIntoLimited(keys[1], node.pageData, offset, node.header.keyLength);
        ByteUtils.writeIntBE(recordNumber, node.pageData, offset + this.header.keyLength, 4);
        node.pageDirty = true;
        node.flush();
        int childptr = ByteUtils.readIntBE(node.pageData,
            offset + this.header.keyLength + 4, node.pointerSize);
        node = new CDXNode(node, childptr, offset);
      } while (node.entryCount > 0 && (node.attributes & 0x02) == 0);
    } else {
      int childptr = ByteUtils.readIntBE(this.pageData, position
          + header.keyLength + 4, this.pointerSize);
      node = new CDXNode(this, childptr, position);
      // This applies only when the key is past an equal separator and the chosen child's first
      // keyLength bytes compare above it.
      if (cmp > 0 && cmpend == 0
          && ByteUtils.compareBytes(node.pageData, 0, this.header.keyLength, keys[1], 0,
              keys[1].length) > 0) {
        // the key belongs to the previous child
        int prevPosition = position - entrySize;
        int prevChildptr = ByteUtils.readIntBE(this.pageData, prevPosition
            + header.keyLength + 4, this.pointerSize);
        node = new CDXNode(this, prevChildptr, prevPosition);
      }
    }
    // Recursion ends in insertIntoLeaf, which may split and update this node through the child's
    // parent link.
    boolean added = node.insert(keys, recordNumber);
    node.flush();
    return added;
  }
  
  /**
   * Places a new entry at entryposition in this leaf; lastKey is the key before it, and key,
   * offset, position2, length, prefix and suffix describe the entry now at that slot (all zero
   * past the end). With room, it widens headers if needed, re-compresses the following key and
   * writes the new one. Otherwise it splits the page between this node and a new page n5, keeping
   * here the half the key belongs to, updates the parent or builds a new root, and calls
   * insertIntoLeaf again.
   */
  private synchronized void splitAndInsert(int entryposition, byte[][] keys, int recordNumber,
      byte[] lastKey, byte[] key, int offset, int position2, int length,
      int prefix, int suffix) throws SQLException {
    // The new key is compressed against lastKey: trailing zeros and shared leading bytes are not
    // stored.
    int postfix2 = trailingZeroBytes(keys[0]);
    int prefix2 = (entryposition == 0) ? 0
        : commonPrefixLength(lastKey, keys[0], keys[0].length - postfix2);
    int splitPosition2 = keys[0].length - prefix2 - postfix2;
    
    if (splitPosition2 < 0){
        throw new SQLException("Please reindex "+this.header.rawKeyExpression+": Found some corrupted information at:"+this.pointer, "Integrity constraint violation", 143360);
    }
    
    // Space needed is one header plus the stored bytes.
    int keyLen = this.pointerSize + splitPosition2;
    int bitsNeeded = bitLength(recordNumber);
    int n2 = 0;
    // bitCount 16 with record 70000 (17 bits) needs one step, so keyLen grows by entryCount + 1.
    while (bitsNeeded > this.bitCount) {
      bitsNeeded -= 8;
      ++n2;
      // for every 8 bits added to the rec numbers,
      // one byte has to be added to every key
      keyLen += entryCount + 1;
    }
    int reducedPrefix = 0;
    if (entryposition < this.entryCount) {
      // The following key now comes after the new key instead of lastKey and can share the extra
      // leading bytes it has in common with the new key; those bytes leave the page, shrinking its
      // stored length and the space needed.
      reducedPrefix = commonPrefixLength(keys[0], key, key.length - suffix) - prefix;
      if (reducedPrefix != 0) {
        // can reduce the prefix
        prefix += reducedPrefix;
        length -= reducedPrefix;
        keyLen -= reducedPrefix;// size to be added to page for new key
      }
    }
    //存储位置足够，直接插入
    if (this.freeSpace >= keyLen) {
      // has free space
      if (n2 > 0) {
        // widenKeys already took entryCount * n2 from freeSpace, and each header before the slot
        // moved n2 bytes later.
        this.widenKeys(n2);
        position2 += entryposition * n2;
        keyLen -= this.entryCount * n2;
      }
      if (entryposition < this.entryCount) {
        if (reducedPrefix != 0) {
          // The following entry keeps its record bits and gets the larger prefix.
          writePrefixBits(this.pageData, position2, prefix, suffix);
        }
        // Shifting later headers one pointerSize right opens a header slot at position2.
        ByteUtils.moveBytes(this.pageData, position2, position2 + this.pointerSize,
            this.entryCount * this.pointerSize - position2);
        // newPos is the lowest used key byte; the block from there up to offset holds later keys'
        // bytes and moves down to make room for the new key's bytes minus what the following key
        // gave up.
        int newPos = this.freeSpace + (this.entryCount * this.pointerSize);
        ByteUtils.moveBytes(this.pageData, newPos, newPos + reducedPrefix
            - splitPosition2, offset - newPos);
        // The following key's remaining stored bytes are rewritten just below the new key's slot.
        ByteUtils.copyBytes(key, prefix, this.pageData, offset + reducedPrefix
            - splitPosition2, length);        
      }
      writeEntryHeader(this.pageData, position2, recordNumber, prefix2, postfix2);
      // The new key's bytes go right below the previous entry's bytes, ending where the following
      // key's bytes used to end.
      ByteUtils.copyBytes(keys[0], prefix2, this.pageData, offset + reducedPrefix
          - splitPosition2 + length, splitPosition2);
      ++this.entryCount;
      ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);
      this.freeSpace -= keyLen;
      ByteUtils.writeIntLE(this.freeSpace, this.countBytes, 12, 2);
    } else {
      //存储位置不足，需要分裂
      
      int splitPosition = entryposition;
      // Inserting at the start or end splits off one entry; otherwise the point is taken by
      // thirds. With 30 entries, position 25 splits at 20, 15 at 15 and 5 at 10.
      if (splitPosition == 0) {
        ++splitPosition;
      } else if (splitPosition == this.entryCount) {
        --splitPosition;
      } else if (splitPosition > this.entryCount * 2 / 3) {
        splitPosition = this.entryCount * 2 / 3;
      } else if (splitPosition > this.entryCount / 3) {
        splitPosition = this.entryCount / 2;
      } else {
        splitPosition = this.entryCount / 3;
      }
      int newEntries = this.entryCount - splitPosition;
      // True when the new key belongs among the lower entries, which this node keeps while n5
      // takes the upper ones; when false, n5 takes the lower entries and this node the upper.
      boolean insertRight = (entryposition < splitPosition);
      byte[] newPageData = new byte[this.pageData.length];
      // keyAt counts from 1, so this is the last lower key and splitPosition + 1 the first upper
      // key; their offsets bound the copies below.
      byte[][] leftMiddleKeys = padKeyPair(keyAt(splitPosition));
      int entryCount2 = recordNumberAt(splitPosition);
      int offset2 = cachedOffsetAt(splitPosition);
      byte[] key2 = keyAt(splitPosition + 1);
      int offset3 = cachedOffsetAt(splitPosition + 1);
      int postfix3 = trailingZeroBytes(key2);
      // need to reserve the last key
      byte[][] rightMiddleKeys = padKeyPair(keyAt(this.entryCount));
      position2 = cachedOffsetAt(this.entryCount);
      int entryCount3 = recordNumberAt(this.entryCount);
      // key cache is now invalid
      this.resetKeyCache();
      // The first upper key cannot keep a prefix from a key on another page, so its whole non-zero
      // part is written at the new page's end; prefix now holds that length.
      prefix = key2.length - postfix3;
      ByteUtils.copyBytes(key2, 0, newPageData, newPageData.length - prefix,
          prefix);
      
      // The upper headers go to the start of the new page, with the first one reset to prefix 0.
      ByteUtils.copyBytes(this.pageData, splitPosition * this.pointerSize, newPageData, 0,
          newEntries * this.pointerSize);
      writePrefixBits(newPageData, 0, 0, postfix3);
      
      // The other upper keys' bytes, from the last key's start up to the first upper key's start,
      // are copied unchanged just below it.
      int position3 = newPageData.length - prefix - (offset3 - position2);
      ByteUtils.copyBytes(this.pageData, position2, newPageData, position3, offset3
          - position2);
      
      // position3 becomes the new page's free space, and freeSpace2 the lower part's, from the end
      // of its headers to its last key's bytes.
      position3 -= newEntries * this.pointerSize;
      int freeSpace2 = offset2 - (splitPosition * this.pointerSize);

      int n5 = this.header.allocateNode();
      // Without a parent this node is the root; its page must stay the root, so its content moves
      // to a newly allocated page.
      int parentPage = (parent == null) ? this.header.allocateNode()
          : this.pointer;

      // update page headers
      final boolean isRoot = (this.attributes & 0x01) != 0;
      // The root bit goes to the new root built below; both halves stay plain leaves.
      if (isRoot) {
        this.attributes &= 0xFFFE;
        ByteUtils.writeIntLE(this.attributes, this.countBytes, 0, 2);
      }
      // n5 gets the upper headers and bytes with its previous sibling set to parentPage, the page
      // holding the lower half, while this node keeps the lower entries and points forward to n5.
      if (insertRight) {
        linkNode(this.nextNode, n5, true);
        ByteUtils.writeIntLE(newEntries, this.countBytes, 2, 2);
        ByteUtils.writeIntLE(parentPage, this.countBytes, 4, 4);
        ByteUtils.writeIntLE(position3, this.countBytes, 12, 2);
        this.header.getBlock().writeBuffers(n5, countBytes, newPageData);
        this.entryCount = splitPosition;
        ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);
        ByteUtils.writeIntLE(this.prevNode, this.countBytes, 4, 4);
        this.nextNode = n5;
        ByteUtils.writeIntLE(this.nextNode, this.countBytes, 8, 4);
        this.freeSpace = freeSpace2;
        ByteUtils.writeIntLE(this.freeSpace, this.countBytes, 12, 2);
      } else {
        // n5 gets the old page data with the lower count and its next sibling set to parentPage;
        // this node takes the new page data and points back to n5.
        this.linkNode(this.prevNode, n5, false);
        ByteUtils.writeIntLE(splitPosition, this.countBytes, 2, 2);
        ByteUtils.writeIntLE(parentPage, this.countBytes, 8, 4);
        ByteUtils.writeIntLE(freeSpace2, this.countBytes, 12, 2);
        this.header.getBlock().writeBuffers(n5, countBytes, pageData);
        this.entryCount = newEntries;
        ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);
        this.prevNode = n5;
        ByteUtils.writeIntLE(this.prevNode, this.countBytes, 4, 4);
        ByteUtils.writeIntLE(this.nextNode, this.countBytes, 8, 4);
        this.freeSpace = position3;
        ByteUtils.writeIntLE(this.freeSpace, this.countBytes, 12, 2);
        this.pageData = newPageData;
      }

      if (parent == null) {
        //根节点递归情况
        this.insertIntoLeaf(keys, recordNumber);
        this.header.getBlock().writeBuffers(parentPage, countBytes, pageData);
        // After the swap parentPage holds the lower half and n5 the upper, the order the new root
        // lists them in.
        if (!insertRight) {
          // swap pages
          int index = n5;
          n5 = parentPage;
          parentPage = index;
        }
        // A new key landing at the split point or at the very end becomes the matching separator.
        if (entryposition == splitPosition) {
          leftMiddleKeys = keys;
          entryCount2 = recordNumber;
        } else if (entryposition == splitPosition + newEntries) {
          rightMiddleKeys = keys;
          entryCount3 = recordNumber;
        }
        // The page turns into a two-entry branch root pointing at both halves.
        CDXNode.initAsRoot(this, leftMiddleKeys[1], 0, entryCount2,
            parentPage, rightMiddleKeys[1], 0, entryCount3, n5);
      } else {
        // This node's parent entry must carry the new last key of its half.
        int parentPosition = locateInParent();
        if (insertRight) {
          if (entryposition == splitPosition) {
            leftMiddleKeys = keys;
            entryCount2 = recordNumber;
          }
          // The lower half stayed here: this node's separator becomes the lower half's last key,
          // and n5's entry follows it with the old last key.
          ByteUtils.copyIntoLimited(leftMiddleKeys[1], parent.pageData, parentPosition,
              header.keyLength);
          ByteUtils.writeIntBE(entryCount2, parent.pageData, parentPosition
              + header.keyLength, 4);
          parent.insertEntryAt(parentPosition + header.keyLength + 4
              + parent.pointerSize, rightMiddleKeys[1], entryCount3,
              n5);
        } else {
          // The lower half moved to n5, so its entry goes before this node's, which keeps its last
          // key.
          parent.insertEntryAt(parentPosition, leftMiddleKeys[1],
              entryCount2, n5);
        }
        parent.flush();
        // Retrying now that this node has room; another split may follow.
        insertIntoLeaf(keys, recordNumber);
      }
    }
  }

  /**
   * Finds where keys[0] belongs in this leaf by decoding entries in order, keeping lastKey as the
   * key before that slot, handles duplicates for indexes with a nonzero indexType, then lets
   * splitAndInsert write the entry. Keys longer than keyLength are refused before any change.
   */
  private synchronized boolean insertIntoLeaf(byte[][] keys, int recordNumber)
      throws SQLException {
    if (keys[0].length > this.header.keyLength) {
      throw new SQLException("An unknown error when insert: keyLength is "+header.keyLength+" but the value length is "+keys[0].length, "Data exception", 139264);
    }
    int flag = (header.indexType != 0) ? 20 : 18;
    int cmp = -1;
    byte[] lastKey = new byte[header.keyLength];
    int prevSuffix = 0;
    byte[] key = new byte[header.keyLength];
    int position = -this.pointerSize;
    int offset = this.pageData.length;
    int prefix = 0;
    int besides = 0;
    int suffix = 0;
    int entryposition=0;
    for ( ; entryposition < this.entryCount; entryposition++) {
      position += this.pointerSize;
      prefix = maskedBits(this.prefixMask, this.pageData, position
          + this.prefixByteOffset, this.prefixBitShift);
      suffix = maskedBits(this.suffixMask, this.pageData, position
          + this.suffixByteOffset, this.suffixBitShift);
      besides = this.header.keyLength - prefix - suffix;
      if (besides < 0){
        throw new SQLException("Please reindex "+this.header.rawKeyExpression+": Found some corrupted information at:"+this.pointer, "Integrity constraint violation", 143360);
      }
      offset -= besides;
      for (int j = 0; j < besides; j++) {
        key[prefix + j] = this.pageData[offset + j];
      }
      for (int j = prefix + besides; j < key.length; j++) {
        key[j] = (byte) 0;
      }
      cmp = ByteUtils.compareBytes(key, 0, this.header.keyLength, keys[0], 0, keys[0].length);
      // compareFlags bit 0 clear means the stored key is still before the new one: remember it and
      // move on.
      if ((Node.compareFlags(cmp, flag) & 1) == 0) {
        for (int j = 0; j < besides; j++) {
          lastKey[prefix + j] = key[prefix + j];
        }
        for (int j = 0; j < suffix - prevSuffix; j++) {
          lastKey[prefix + besides + j] = (byte) 0;
        }
        prevSuffix = suffix;
      } else if ((this.header.indexType != 0)
          && (cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE)) {
        // indexType 1 skips a duplicate and returns false; any other nonzero indexType rejects it
        // with an error.
        if (this.header.indexType == 1) {
          return false;
        } else {
          throw new SQLException("Failed to insert a duplicate key of Record " + recordNumber, "Integrity constraint violation", 143360);
        }
      } else {
        break;
      }
    }

    // No later entry: the slot is past the last header and there is no following key to
    // re-compress.
    if (entryposition == this.entryCount) {
      position += this.pointerSize;
      besides = 0;
      suffix = 0;
      prefix = 0;
    }
    this.splitAndInsert(entryposition, keys, recordNumber, lastKey, key, offset, position, besides,
        prefix, suffix);
    this.countDirty = true;
    this.pageDirty = true;
    return true;
  }

  /**
   * Inserts a branch entry (key, record number, child page) at byte position, splitting when no
   * slot is free: the upper part goes to a new page n5, siblings are relinked, and either the
   * parent's separators are updated, which may split the parent too, or this page becomes a new
   * root over both halves.
   */
  private synchronized void insertEntryAt(int position, byte[] key, int pointer2, int childPointer)
      throws SQLException {
    int entryCount = header.keyLength + 4 + this.pointerSize;
    // keyLength 10 and pointerSize 4 give 18-byte entries and 500 / 18 = 27 slots.
    int maxEntries = this.pageData.length / entryCount;

    if (maxEntries > this.entryCount) {
      ByteUtils.moveBytes(this.pageData, position, position + entryCount, this.entryCount
          * entryCount - position);
      ByteUtils.copyIntoLimited(key, this.pageData, position, header.keyLength);
      ByteUtils.writeIntBE(pointer2, pageData, position + header.keyLength, 4);
      ByteUtils.writeIntBE(childPointer, this.pageData, position + header.keyLength
          + 4, this.pointerSize);
      ++this.entryCount;
      ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);
    } else {
      byte[] newPageData = new byte[this.pageData.length];
      // This is the insertion's entry index; with 27 entries and index 25 the split is at 18,
      // leaving 28 - 18 = 10 entries for n5.
      int splitPosition = position / entryCount;
      if (splitPosition == 0) {
        ++splitPosition;
      } else if (splitPosition == this.entryCount + 1) {
        --splitPosition;
      } else if (splitPosition > this.entryCount * 2 / 3) {
        splitPosition = this.entryCount * 2 / 3;
      } else if (splitPosition > this.entryCount / 3) {
        splitPosition = this.entryCount / 2;
      } else {
        splitPosition = this.entryCount / 3;
      }
      int newEntries = this.entryCount + 1 - splitPosition;
      // The new entry falls in the lower part: entries from splitPosition - 1 on go to the new
      // page, because the insertion pushes one lower entry over.
      if (position < splitPosition * entryCount) {
        int offset2 = (splitPosition - 1) * entryCount;
        ByteUtils.copyBytes(this.pageData, offset2, newPageData, 0, newEntries
            * entryCount);
        ByteUtils.moveBytes(this.pageData, position, position + entryCount, offset2
            - position);
        ByteUtils.copyIntoLimited(key, this.pageData, position, header.keyLength);
        ByteUtils.writeIntBE(pointer2, this.pageData, position + header.keyLength, 4);
        ByteUtils.writeIntBE(childPointer, this.pageData, position
            + header.keyLength + 4, this.pointerSize);
      } else {
        // The new entry falls in the upper part and is written into the new page between the
        // entries copied before and after it.
        int offset2 = splitPosition * entryCount;
        ByteUtils.copyBytes(this.pageData, offset2, newPageData, 0, position - offset2);
        ByteUtils.copyIntoLimited(key, newPageData, position - offset2,
            header.keyLength);
        ByteUtils.writeIntBE(pointer2, newPageData, position - offset2
            + header.keyLength, 4);
        ByteUtils.writeIntBE(childPointer, newPageData, position - offset2
            + header.keyLength + 4, this.pointerSize);
        ByteUtils.copyBytes(this.pageData, position, newPageData, position - offset2
            + entryCount, this.entryCount * entryCount - position);
      }
      boolean isRoot = (this.attributes & 0x01) != 0;
      if (isRoot) {
        attributes &= 0xFFFE;
        ByteUtils.writeIntLE(attributes, this.countBytes, 0, 2);
      }

      int n5 = this.header.allocateNode();
      // position is reused as the page that holds the lower half: this page, or a new one when
      // this node is the root.
      position = (parent == null) ? this.header.allocateNode() : this.pointer;

      ByteUtils.writeIntLE(newEntries, this.countBytes, 2, 2);
      ByteUtils.writeIntLE(position, this.countBytes, 4, 4);
      this.header.getBlock().writeBuffers(n5, countBytes, newPageData);

      // n5 is linked after the lower half: the old right neighbour points back to n5, and the
      // lower half's left neighbour points forward to position.
      this.linkNode(nextNode, n5, true);
      this.entryCount = splitPosition;
      ByteUtils.writeIntLE(this.entryCount, this.countBytes, 2, 2);
      ByteUtils.writeIntLE(prevNode, this.countBytes, 4, 4);
      this.nextNode = n5;
      ByteUtils.writeIntLE(this.nextNode, this.countBytes, 8, 4);

      linkNode(prevNode, position, false);

      if (parent == null) {
        // Root split: the lower half goes to its new page and this page becomes a root whose two
        // entries copy the last key and record of each half.
        this.header.getBlock().writeBuffers(position, countBytes, pageData);

        int entryCount2 = (splitPosition - 1) * entryCount;
        int entryCount3 = ByteUtils.readIntBE(pageData, entryCount2
            + header.keyLength, 4);
        int entryCount4 = (newEntries - 1) * entryCount;
        int entryCount5 = ByteUtils.readIntBE(newPageData, entryCount4
            + header.keyLength, 4);

        initAsRoot(this, pageData, entryCount2, entryCount3, position,
            newPageData, entryCount4, entryCount5, n5);
      } else {
        // Otherwise the parent's entry for this node takes the lower half's last key and record,
        // and an entry for n5 with the upper half's last key follows it.
        int entryCount2 = (splitPosition - 1) * entryCount;
        int entryCount3 = ByteUtils.readIntBE(this.pageData, entryCount2
            + header.keyLength, 4);
        int parentPosition = locateInParent();
        ByteUtils.copyBytes(this.pageData, entryCount2, parent.pageData, parentPosition,
            header.keyLength);
        ByteUtils.writeIntBE(entryCount3, parent.pageData, parentPosition
            + header.keyLength, 4);
        int entryCount4 = (newEntries - 1) * entryCount;
        int entryCount5 = ByteUtils.readIntBE(newPageData, entryCount4
            + header.keyLength, 4);
	        parent.insertEntryAt(parentPosition + header.keyLength + 4
	            + parent.pointerSize, ByteUtils.copyRange(newPageData, entryCount4,
	            header.keyLength), entryCount5, n5);
        parent.flush();
      }
    }
    this.countDirty = true;
    this.pageDirty = true;
  }

  /**
   * Restores the constructor value so the next keyAt decodes from the first entry; needed whenever
   * the leaf's headers or key bytes are rearranged.
   */
  private synchronized void resetKeyCache() {
    this.cachedIndex = 88888;
  }

  /**
   * Rewrites the prefix and suffix counts of the header at position in pageData2 but keeps the
   * record-number bits: the prefix bits of the shared byte and all higher header bytes are
   * cleared, then both values are ORed in at their shifts. prefixByteOffset 2, shift 4 and prefix
   * 3 put 0x30 into byte 2.
   */
  private synchronized void writePrefixBits(byte[] pageData2, int position,
      int leadValue, int endValue) {
    // clear prefix bite - no effect for aligned prefix (0)
    pageData2[position + this.prefixByteOffset] &= 0xFF ^ this.prefixMask[0];
    // clear bytes up to rec number - only efective if prefix > 1
    for (int i = this.prefixByteOffset + 1; i < this.pointerSize; ++i) {
      pageData2[position + i] = (byte) 0;
    }
    pageData2[position + this.prefixByteOffset] |= (byte) ((leadValue << this.prefixBitShift) & 0xff);
    if (this.prefixMask.length == 2) {
      pageData2[position + this.prefixByteOffset + 1] |= (byte) (leadValue >>> (8 - this.prefixBitShift));
    }
    pageData2[position + this.suffixByteOffset] |= (byte) ((endValue << this.suffixBitShift) & 0xff);
    if (this.suffixMask.length == 2) {
      pageData2[position + this.suffixByteOffset + 1] |= (byte) (endValue >>> (8 - this.suffixBitShift));
    }
  }

  /**
   * Writes a new header: the record number little-endian from byte 0, zeros up to pointerSize,
   * then the prefix and suffix counts ORed in at their bit positions. Record 0x1234 with
   * pointerSize 3 gives 34 12 00 before the counts are added.
   */
  private synchronized void writeEntryHeader(byte[] pageData, int position,
      int recordNumber, int prefix, int suffix) {
    int left = recordNumber;
    int i = 0;
    while (left > 0) {
      pageData[position + i] = (byte) (left & 0xff);
      left >>>= 8;
      ++i;
    }
    while (i < this.pointerSize) {
      pageData[position + i] = 0;
      ++i;
    }
    // write prefix data
    pageData[position + this.prefixByteOffset] |= (byte) ((prefix << this.prefixBitShift) & 0xff);
    if (this.prefixMask.length == 2) {
      pageData[position + this.prefixByteOffset + 1] |= (byte) (prefix >>> (8 - this.prefixBitShift));
    }
    // write suffix data
    pageData[position + this.suffixByteOffset] |= (byte) ((suffix << this.suffixBitShift) & 0xff);
    if (this.suffixMask.length == 2) {
      pageData[position + this.suffixByteOffset + 1] |= (byte) (suffix >>> (8 - this.suffixBitShift));
    }    
  }

  /**
   * Writes prev as a little-endian int into another page's header, at offset 4 (its previous
   * pointer) when isleft is true or at 8 (its next pointer) otherwise; a NIL_VALUE page is skipped
   * with false. The write goes straight to the block, not through an in-memory node.
   */
  private synchronized boolean linkNode(int node, int prev, boolean isleft)
      throws SQLException {
    if (node == NIL_VALUE)
      return false;
    this.header.getBlock().writeBytes(node + (isleft ? 4 : 8), ByteUtils.intToBytesLE(prev));
    return true;
  }

  /**
   * Rewrites node n in memory as a root branch (attributes 1, no siblings) with two entries, each
   * a key, a 4-byte big-endian record number and a child pointer. A node still in leaf layout,
   * seen by its 24-byte header, switches to a 12-byte header and 500 data bytes with its leaf
   * fields cleared. Nothing is written or marked dirty here; callers set their flags and flush
   * later.
   */
  private static final void initAsRoot(CDXNode n, byte[] firstKey, int firstKeyOffset, int firstRecord, int firstChild,
      byte[] secondKey, int secondKeyOffset, int secondRecord, int secondChild) {
    if (n.countBytes.length == 24) {
      // needs conversion
      n.countBytes = new byte[12];
      n.pageData = new byte[500];
      n.freeSpace = 0;
      n.keyMask = 0x00;
      n.bitCount = 0;
      n.extraBits = 0;
      n.suffixBits = 0;
      n.prefixByteOffset = 0;
      n.prefixBitShift = 0;
      n.suffixByteOffset = 0;
      n.suffixBitShift = 0;
      n.prefixMask = null;
      n.suffixMask = null;
      n.pointerSize = 4;
    }
    n.attributes = 1;
    ByteUtils.writeIntLE(n.attributes, n.countBytes, 0, 2);
    n.entryCount = 2;
    ByteUtils.writeIntLE(n.entryCount, n.countBytes, 2, 2);
    n.prevNode = -1;
    ByteUtils.writeIntLE(n.prevNode, n.countBytes, 4, 4);
    n.nextNode = -1;
    ByteUtils.writeIntLE(n.nextNode, n.countBytes, 8, 4);
    int offset = 0;
    ByteUtils.copyBytes(firstKey, firstKeyOffset, n.pageData, offset, n.header.keyLength);
    offset += n.header.keyLength;
    ByteUtils.writeIntBE(firstRecord, n.pageData, offset, 4);
    offset += 4;
    ByteUtils.writeIntBE(firstChild, n.pageData, offset, n.pointerSize);
    offset += n.pointerSize;
    ByteUtils.copyBytes(secondKey, secondKeyOffset, n.pageData, offset, n.header.keyLength);
    offset += n.header.keyLength;
    ByteUtils.writeIntBE(secondRecord, n.pageData, offset, 4);
    offset += 4;
    ByteUtils.writeIntBE(secondChild, n.pageData, offset, n.pointerSize);
  }

  /**
   * Saves the header first if needed, then writes whichever of countBytes and pageData changed,
   * the data right after the header. Returns true when it wrote anything itself, otherwise what
   * saveIfDirty returned.
   */
  protected synchronized boolean flush() throws SQLException {
    boolean init = header.saveIfDirty();
    if (!this.countDirty && !this.pageDirty) {
      return init;
    }

    if (this.countDirty) {
      this.header.getBlock().writeBytes(this.pointer, this.countBytes);
      this.countDirty = false;
    }
    if (this.pageDirty) {
      this.header.getBlock().writeBytes(this.pointer+this.countBytes.length, this.pageData);
      this.pageDirty = false;
    }
    return true;
  }

  /**
   * Collect all record numbers satisfying search criterea.
   * 
   * @param recnums
   *            list of matching record numbers
   * @param searchParam
   *            criterea
   * @param keys
   *            search value
   * @throws SQLException
   */
  protected synchronized void collectMatchesInto(IntList recnums, int searchParam, byte[][] keys) throws SQLException {
    int cmp;
    int i;
    int position = 0;
    // Leaves decode each key in order and test it against searchParam with Node.compareFlags: bit
    // 2 ends the scan and bit 1 adds the record number. Branches descend into children whose
    // result lacks bit 4 and stop after a child whose result has bit 2.
    final boolean isleafnode = (attributes & 0x02) != 0;
    if (isleafnode) {
      byte[] key = new byte[this.header.keyLength];
      int position2 = -this.pointerSize;
      int offset = this.pageData.length;
      int prefix = 0;
      int suffix = 0;
      int pointerSize = (this.bitCount / 8)
          + ((this.bitCount % 8 == 0) ? 0 : 1);
      if (pointerSize > 4) {
        pointerSize = 4;
      }
      for (i = 0; i < this.entryCount; i++) {
        position2 += this.pointerSize;
        prefix = maskedBits(this.prefixMask, this.pageData, position2
            + this.prefixByteOffset, this.prefixBitShift);
        suffix = maskedBits(this.suffixMask, this.pageData, position2
            + this.suffixByteOffset, this.suffixBitShift);
        int keysize = this.header.keyLength - prefix - suffix;
        offset -= keysize;
        for (int j = 0; j < keysize; j++) {
          key[prefix + j] = this.pageData[offset + j];
        }
        for (int j = prefix + keysize; j < key.length; j++) {
          key[j] = (byte) 0;
        }
        cmp = Node.compareFlags(ByteUtils.compareBytes(key, 0, this.header.keyLength, keys[0], 0,
            keys[0].length), searchParam);
        if ((cmp & 2) != 0) {
          break;
        } else if((cmp & 1) != 0x00) {         
          // The record number comes from the header bits, over as many bytes as bitCount needs,
          // masked with keyMask.
          int thisrecno = ByteUtils.readIntLE(this.pageData, position2,
              pointerSize)
              & this.keyMask;
          recnums.append(thisrecno);
        }
      }
    } else {
      for (i = 0; i < this.entryCount; i++) {
        cmp = Node.compareFlags(ByteUtils.compareBytes(this.pageData, position,
                this.header.keyLength, keys[1], 0, keys[1].length),
                searchParam);
        if ((cmp & 4) == 0x00) {
          int childptr = ByteUtils.readIntBE(this.pageData, position
              + this.header.keyLength + 4, this.pointerSize);
          // Each child is read fresh from its page with this node as parent.
          CDXNode child = new CDXNode(this, childptr, position);
          child.collectMatchesInto(recnums, searchParam, keys);
          if ((cmp & 2) != 0x00) {
            break;
          }
        }
        position += this.header.keyLength + 4 + this.pointerSize;
      }
    }
  }

  /**
   * Appends the record number of every leaf entry below this node in walk order; leaf headers are
   * read at pointerSize steps without decoding any key bytes.
   */
  protected final synchronized void collectAllInto(IntList record) throws SQLException {
    int i;
    int position = 0;
    final boolean isleafnode = (attributes & 0x02) != 0;
    if (isleafnode) {
      int pointerSize = (this.bitCount / 8)
          + ((this.bitCount % 8 == 0) ? 0 : 1);
      if (pointerSize > 4) {
        pointerSize = 4;
      }
      for (i = 0; i < this.entryCount; i++) {
        int thisrecno = ByteUtils.readIntLE(this.pageData, position,
            pointerSize)
            & this.keyMask;
        record.append(thisrecno);
        position += this.pointerSize;
      }
    } else {
      for (i = 0; i < this.entryCount; i++) {
        int ptr = ByteUtils.readIntBE(this.pageData, position
            + this.header.keyLength + 4, this.pointerSize);
        CDXNode child = new CDXNode(this, ptr, position);
        child.collectAllInto(record);
        position += this.header.keyLength + 4 + this.pointerSize;
      }
    }
  }
  
}

/*
 * Holds one 128-byte directory entry: a UTF-16 name, an entry type, a node colour, three links to
 * other entries by index, a 16-byte class id, state bits, two timestamps, a start sector and a
 * size. One constructor parses an entry from a ByteArrayBuilder at a given offset, one builds a
 * fresh unlinked entry, and one copies another entry. toBytes writes an entry back in the layout
 * the parsing constructor reads, with the name length after a 64-byte name area.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class DirectoryEntry {
  static final byte STREAM_TYPE = 1;
  static final byte STORAGE_TYPE = 2;
  static final byte ROOT_TYPE = 5;
  static final byte INVALID_TYPE = 0;
  static final byte COLOR_BLACK = 1;
  static final String ROOT_ENTRY_NAME = "Root Entry";
  static final String WORKBOOK_NAME = "Workbook";
  static final String BOOK_NAME = "Book";
  static final String SUMMARY_INFO_NAME = "\5SummaryInformation";
  static final String DOC_SUMMARY_INFO_NAME =
      "\5DocumentSummaryInformation";

  static final String[] STANDARD_NAMES = {ROOT_ENTRY_NAME, WORKBOOK_NAME,
      SUMMARY_INFO_NAME, DOC_SUMMARY_INFO_NAME};
  /**
   * Positions of the matching names in STANDARD_NAMES, so STANDARD_NAMES[WORKBOOK_INDEX] is
   * WORKBOOK_NAME.
   */
  static final int ROOT_INDEX = 0;
  static final int WORKBOOK_INDEX = 1;
  static final int SUMMARY_INDEX = 2;
  static final int DOC_SUMMARY_INDEX = 3;
  static final String COMP_OBJ_NAME = "\1CompObj";
  String name;
  byte type;
  byte nodeColor;
  /**
   * The links hold entry indexes; entries built by the four-argument constructor set all three to
   * -1.
   */
  int leftSibling;
  int rightSibling;
  int child;
  byte[] clsid = new byte[16];
  int stateBits;
  long creationTime;
  long modifiedTime;
  int startSector;
  int size;
  com.valsalia.concurrent.VirtualFile data;

  protected DirectoryEntry(com.valsalia.global.ByteArrayBuilder sectorData, int offset) throws SQLException {
    // The name length is a 2-byte value stored right after the 64-byte name area, so a length
    // above 64 cannot describe a name inside that area and is rejected.
    int filenameLength = sectorData.readInt(offset + 64, 2);
    if(filenameLength > 64 )throw SQLState.SQLException("An invalid directory entry name",
                            139264);
    // the stored length includes the terminating null character
    if ( filenameLength > 2) {
      // A stored length of 2 or less is passed on unchanged. Example: toBytes stores 2*(4+1) = 10
      // for "Book", and 8 remains after dropping the terminator.
      filenameLength -= 2;
    }
    this.name = BiffStrings.decodeUtf16String(sectorData.getBuffer(), offset ,filenameLength);
    this.type = sectorData.readByte(offset + 66);
    this.nodeColor = sectorData.readByte(offset + 67);
    this.leftSibling = sectorData.readInt(offset + 68, 4);
    this.rightSibling = sectorData.readInt(offset + 72, 4);
    this.child = sectorData.readInt(offset + 76, 4);
    // The 16 class-id bytes start at offset 80, and the remaining fields continue at 96.
    com.valsalia.global.ArrayUtil.copyBytes( sectorData.getBuffer(),offset +80, this.clsid, 0,clsid.length );
    this.stateBits = sectorData.readInt(offset + 96, 4);
    this.creationTime = sectorData.readLong(offset + 100, 8);
    this.modifiedTime = sectorData.readLong(offset + 108, 8);
    this.startSector = sectorData.readInt(offset + 116, 4);
    this.size = sectorData.readInt(offset + 120, 4);
  }

  /**
   * Builds an entry not yet linked to any other: child and both siblings start at -1 rather than
   * 0, since 0 is ROOT_INDEX. Class id, state bits, times and size keep their zero defaults.
   */
  protected DirectoryEntry(int startSector, String name, byte type, byte color) {
    this.startSector = startSector;
    this.name = name;
    this.type = type;
    this.nodeColor = color;
    this.child = -1;
    this.rightSibling = this.child;
    this.leftSibling = this.child;
  }

  /**
   * Copies every field except data; clsid stays this entry's own array and is filled from de's.
   */
  protected DirectoryEntry(DirectoryEntry de) {
    this.name = de.name;
    this.type = de.type;
    this.nodeColor = de.nodeColor;
    this.leftSibling = de.leftSibling;
    this.rightSibling = de.rightSibling;
    this.child = de.child;
    com.valsalia.global.ArrayUtil.copyInto(de.clsid,this.clsid,0);
    this.stateBits = de.stateBits;
    this.creationTime = de.creationTime;
    this.modifiedTime = de.modifiedTime;
    this.startSector = de.startSector;
    this.size = de.size;
  }

  protected byte[] toBytes(BiffContext ctx) {
     com.valsalia.global.ByteArrayBuilder data = new com.valsalia.global.ByteArrayBuilder( 128);
     String nameStr = this.name;
     // Outside BIFF8 the workbook stream is written under BOOK_NAME, so "Workbook" becomes "Book"
     // in the bytes while this.name stays unchanged.
     if( WORKBOOK_NAME.equals(nameStr) && (!ctx.isBiff8()) ){
         nameStr = BOOK_NAME;
     }

     // Names are cut to 31 characters, so the stored length, 2*(31+1) = 64, never exceeds the 64
     // that the parsing constructor accepts.
     if(nameStr.length()>31){
         nameStr = nameStr.substring(0,31);
     }
     BiffStrings.writeUtf16Chars(data,nameStr);
    // Padding to 64 puts the length at offset 64, where the parsing constructor looks for it; the
    // writes after it follow the order that constructor reads, ending with size at offset 120.
    data.padTo(64);
    data.writeShort( 2*( nameStr.length() +1 ) ); // includes the terminating null character
    data.writeByte(this.type);
    data.writeByte(this.nodeColor);
    data.writeInt(this.leftSibling);
    data.writeInt(this.rightSibling);
    data.writeInt(this.child);
    data.write(clsid);
    data.writeInt(this.stateBits);
    data.writeLong(this.creationTime);
    data.writeLong(this.modifiedTime);
    data.writeInt(this.startSector);
    data.writeInt(this.size);
    // Pads the entry to its full 128 bytes.
    data.padTo(128);
    return data.toByteArray();
  }
}

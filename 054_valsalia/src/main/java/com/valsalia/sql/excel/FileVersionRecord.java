/*
 * Reads and writes the file version record: four 2-byte fields, followed by two 4-byte fields in
 * the BIFF8 form only. A record is either parsed from a buffer or built from a version and a file
 * type, with fixed build values filled in.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

/**
 * The file version
 */
class FileVersionRecord extends WritableRecord {
	protected static final int FLAG_COMPRESSED_HEADER = 0x0500;

	protected static final int VERSION_BIFF8 = 0x600;
	protected static final int TYPE_WORKBOOK = 5;
	protected static final int TYPE_CHART = 6;
	protected static final int FLAG_SHARED = 0x10;
	protected static final int FLAG_PROTECTED = 0x20;
	protected static final int FLAG_HIDDEN = 0x40;
	protected static final int FLAG_ENCRYPTED = 0x100;
	
  protected int version;
  protected int fileType;
  private int buildId;
  private int buildYear;
  private int historyFlags;
  private int lowestVersion;

  protected FileVersionRecord(int id, ByteArrayBuffer ad) {
	  super(id);
	  
	  version = ad.getInt(0, 2);
	  fileType = ad.getInt(2, 2);
	  buildId = ad.getInt(4, 2);
	  buildYear = ad.getInt(6, 2);
	  // Only a version equal to VERSION_BIFF8 carries the 4-byte fields at offsets 8 and 12;
	  // otherwise historyFlags and lowestVersion stay 0.
	  if(version == VERSION_BIFF8) {
		  historyFlags = ad.getInt(8, 4);
		  lowestVersion = ad.getInt(12, 4);
	  }
  }

  protected FileVersionRecord(int version, int fileType) {
	  super(2057);
	  
	  this.version = version;
	  this.fileType = fileType;
	  buildId = 0x1917;
	  buildYear = 0x7cd;
	  if (version == VERSION_BIFF8) {
		  historyFlags = 0x40c9;
		  lowestVersion = 0x106;
	  } else {
		  historyFlags = 0x000000e1;
		  lowestVersion = 0x0002000c;
	  }
  }

  /**
   * Whether the two 4-byte fields are written follows the workbook's isBiff8, not this record's
   * version field; 16 bytes covers the largest form.
   */
  protected byte[] serialize(BiffWorkbook wc) {
	  ByteArrayBuffer ad = new ByteArrayBuffer(4 * 4);
	  
	  ad.writeShort(version);
	  ad.writeShort(fileType);
	  ad.writeShort(buildId);
	  ad.writeShort(buildYear);
	  if(wc.isBiff8()) {
		  ad.writeInt(historyFlags);
		  ad.writeInt(lowestVersion);
	  }
	  
	  return ad.toByteArray();
  }
}

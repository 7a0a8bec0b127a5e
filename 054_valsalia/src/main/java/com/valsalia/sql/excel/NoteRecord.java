/*
 * Parses and writes note records that hold a row, a column and text. In the BIFF8 form the text
 * follows an index and a length, and reading rejects a length over 1024. In the older form the
 * text is encoded with the workbook charset and split into pieces of at most MAX_SHORT_TEXT_LENGTH
 * bytes, and each follow-on record carries row NO_SHEET_INDEX. fillBody writes a placeholder
 * length into each 4-byte record header and patches it once that record's bytes are known.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrays;
import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The note record
 */
class NoteRecord extends RecordBody {
  protected int row;
  protected int column;
  private static final int MAX_SHORT_TEXT_LENGTH = 0x800;
  protected static final int NO_SHEET_INDEX = 0xFFFF;
  protected int xfIndex;
  /**
   * Holds either a String or an Object[] with the total length and this record's raw text bytes;
   * the Object[] form is used, in the older form only, for text longer than MAX_SHORT_TEXT_LENGTH
   * or for a follow-on record.
   */
  protected Object value;

  protected NoteRecord(int type, ByteArrayBuffer ad, BiffWorkbook wc) throws SQLException {
	  super(type);
	  
	  row = ad.getInt(0, 2);
	  column = ad.getInt(2, 2);
	  if(wc.isBiff8()) {
		  xfIndex = ad.getInt(6, 2);
		  int length = ad.getInt(8, 2);
		  if(length > 1024) {
			  throw SQLState.SQLException("It doesn't support too long note for Note record.", 0xA000);
		  }
		  value = ExcelStrings.bytesToStringRange(ad.getBuffer(), 10, length);
	  } else {
		  int length = ad.getInt(4, 2);
		  // A row of NO_SHEET_INDEX marks a follow-on piece, so it is kept raw in the same way as
		  // an over-long text.
		  if(length <= MAX_SHORT_TEXT_LENGTH && row != NO_SHEET_INDEX) {
			  value = CharsetCodec.decode(ad.getBuffer(), 6, length, wc.getCharset());
		  } else {
			  //Occupies multiple records; keep the total length and the raw bytes of this part
			  value = new Object[]{new Integer(length), ByteArrays.subarray(ad.getBuffer(), 6, ad.size() - 6)};
		  }
	  }
  }

  protected NoteRecord(int row, int column, String value, BiffWorkbook wc) {
	  super(28);
	  
	  this.row = row;
	  this.column = column;
	  xfIndex = wc.nextObjectId();
	  if(wc.isBiff8()) {
		  this.value = wc.getNoteAuthor();
	  } else {
		  this.value = value;
	  }
  }

  protected final void fillBody(ByteArrayBuffer bodyData, BiffWorkbook wc) {
	  bodyData.size();
	  // This is the offset of the current record's header; its length field at lengthPos + 2 is
	  // later set to the bytes written after the 4-byte header.
	  int lengthPos = bodyData.size();
	  
	  //Write entry record info and row/column
	  bodyData.writeShort(28);
	  bodyData.writeShort(8224); //Placeholder length, patched afterwards
	  bodyData.writeShort(row);
	  bodyData.writeShort(column);
	  
	  if(wc.isBiff8()) {
		  bodyData.writeShort(0);
		  
		  bodyData.writeShort(xfIndex);
		  
		  //Write value length and value
		  String string = (String)value;
		  bodyData.writeShort(string.length());
		  ExcelStrings.writeString(bodyData, string);

		  bodyData.writeByte((byte) 0x64);
		  
	  } else {
		  // Example: 5000 encoded bytes give a first record stating length 5000 and holding 2048
		  // bytes, then follow-on records holding 2048 and 904 bytes.
		  byte[] datum = CharsetCodec.encode((String) value, wc.getCharset());
		  int lastPos = 0;
		  int length = MAX_SHORT_TEXT_LENGTH;
		  
		  // Empty text still needs a zero length written, because the loop below writes nothing
		  // when there are no bytes.
		  if(datum.length == 0) {
			  bodyData.writeShort(0);
		  }
		  while(lastPos < datum.length) {
			  if(lastPos > 0) {
				  // Before a new header starts, the previous record is closed by patching its
				  // length.
				  bodyData.setShort(lengthPos + 2, bodyData.size() - lengthPos - 4);
				  //Write entry record info and row/column
				  lengthPos = bodyData.size();
				  bodyData.writeShort(28);
				  bodyData.writeShort(8224); //Placeholder length, patched afterwards
				  
				  bodyData.writeShort(NO_SHEET_INDEX); //Marks a continuation record
				  bodyData.writeShort(column);
			  }
			  
			  if(lastPos + length > datum.length) {
				  length = datum.length - lastPos;
			  }
			  if(lastPos > 0) {
				  bodyData.writeShort(length);
			  } else {
				  // The first record states the total encoded length; each follow-on record states
				  // only its own piece length.
				  bodyData.writeShort(datum.length);
			  }

			  bodyData.write(datum, lastPos, length);
			  lastPos += length;
		  }
	  }
	  
	  // Patches the length of the last record written.
	  if(bodyData.size() > lengthPos) {
		  bodyData.setShort(lengthPos + 2, bodyData.size() - lengthPos - 4);
	  }
  }
}

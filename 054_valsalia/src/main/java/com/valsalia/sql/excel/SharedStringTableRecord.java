/*
 * Reads and writes a shared string table record. The record is made of a fixed header, one text
 * spread over continuation pieces, and a list of bucket offset and count pairs. The reading
 * constructor walks the pieces in order, consuming character bytes until the declared text length
 * is reached, and then treats every remaining byte as bucket data. fillBody writes the header and
 * then writes the text behind a placeholder record header. Where the text exceeds one record it is
 * split, the lengths are patched, and the bucket records are appended.
 */
package com.valsalia.sql.excel;

import java.util.List;
import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The shared string table record
 */
class SharedStringTableRecord extends RecordBody {

  private int totalCount;
  protected String text;
  private int[] bucketOffsets;
  private int[] bucketCounts;

  protected SharedStringTableRecord(int id, byte[] b, List<byte[]> sipc) throws SQLException {
	  super(id);
	  
	  totalCount = LittleEndian.read(b, 0, 2);
	  int textLength = LittleEndian.read(b, 10, 2);
	  int offsetBytes = LittleEndian.read(b, 12, 2);
	  
	  // Bytes after the 18-byte header begin the text, so they are put at the front of sipc and
	  // read like any continuation piece; the caller's list is changed in place.
	  if(b.length > 18) {
		  byte[] remaining = ByteArrays.subarray(b, 18, b.length - 18);
		  sipc.add(0, remaining);
	  }
	  
	  StringBuilder sb = new StringBuilder(textLength);
	  int index; //Current continuation piece
	  for(index = 0; index < sipc.size(); index++) {
		  byte[] array = sipc.get(index);
		  // Each piece starts with an option byte: bit 0 set means two bytes per character, clear
		  // means one.
		  byte type = array[0];
		  int position = 1;
		  while(position < array.length &&
	              sb.length() < textLength) {
			  if((type & 0x1) != 0) {
				  try {
					  sb.append((char) LittleEndian.read(array, position, 2));
					  position += 2;
				  } catch(ArrayIndexOutOfBoundsException e) {
					  throw SQLState.SQLException("Failed to read enough data for string value in SST record.", 0x22000);
				  }
			  } else {
				  sb.append((char) (array[position++] & 0xFF));
			  }
		  }
		  
		  // Once the text is complete, the leftover bytes of this piece are inserted as the next
		  // piece and index moves onto them, so bucket reading starts exactly where the text
		  // ended.
		  if(sb.length() == textLength) {
			  if(position < array.length) {
				  byte[] remaining = ByteArrays.subarray(array, position, array.length - position);
				  sipc.add(index + 1, remaining);
			  }
			  index++;
			  break;
		  }
	  }
	  
	  text = sb.toString();
	  
	  // Each bucket takes 4 bytes, a 2-byte offset followed by a 2-byte count; for example,
	  // offsetBytes 8 gives two buckets.
	  bucketOffsets = new int[offsetBytes / 4];
	  bucketCounts = new int[offsetBytes / 4];
	  
	  if(offsetBytes > 0) {
		  ByteArrayBuffer ad = new ByteArrayBuffer(offsetBytes);
		  
		  for(; index < sipc.size(); index++) {
			  ad.write(sipc.get(index));
		  }
		  
		  int pos = 0;
		  for(int i = 0; i < offsetBytes / 4; i++) {
			  bucketOffsets[i] = ad.getInt(pos, 2);
			  pos += 2;
			  bucketCounts[i] = ad.getInt(pos, 2);
			  pos += 2;
		  }
	  }
  }

  protected SharedStringTableRecord(String s) {
	  super(438);

	  totalCount = 0x212;
	  text = s;
	  bucketOffsets = new int[0];
	  bucketCounts = new int[0];
  }

  protected final void fillBody(ByteArrayBuffer body, BiffWorkbook wc) {
	  body.writeShort(438);
	  body.writeShort(18); //Fixed length, really
	  body.writeShort(totalCount);
	  body.write(new byte[8]); //Junk
	  body.writeShort(text.length());
	  body.writeShort(bucketOffsets.length * 4);
	  body.write(new byte[4]); //Junk
	  
	  body.size();
	  int textStart = body.size();
	  
	  //Text
	  body.writeShort(60);
	  body.writeShort(8224);
	  int pos = body.size();
	  ExcelStrings.writeString(body, text);
	  
	  // More than 8228 bytes counted from textStart means the 4-byte header plus more than 8224
	  // bytes of text, so the text must be split.
	  if((body.size() - textStart) > 8228) {
		  //The text has to be split over continuation records
		  int hiddenLen = 0;
		  // The byte at pos + 2 is read as the option flags, and hiddenLen is the character width
		  // it implies, 1 or 2.
		  byte optionFlags = body.getByte(pos + 2);
		  if(optionFlags == 0) {
			  hiddenLen++;
		  } else {
			  hiddenLen += 2;
		  }
		  
		  int payloadLen;
		  // If not even the prefix and one character fit, the whole string moves to the next
		  // record. For option flags 1, an odd count is cut by one so that no character is split.
		  if((pos - textStart + hiddenLen) > 8228) {
			  payloadLen = 0;
		  } else {
			  payloadLen = 8228 - (pos - textStart);
			  
			  //Check if even chars fit
			  if(optionFlags == 1 &&
					  ((payloadLen - hiddenLen) % 2) != 0) {
				  payloadLen--;
			  }
		  }
		  body.setShort(textStart + 2, pos + payloadLen - textStart - 4);
		  textStart = pos + payloadLen;
		  
		  //Repeat the option flags at the start of the continuation
		  if(payloadLen != 0) {
			  // Each insert at the same offset pushes the earlier inserts forward, so the final
			  // order is 60, 8224, then the repeated flags; when payloadLen is 0 the string's own
			  // flags already follow.
			  body.insertByte(textStart, optionFlags);
		  }
		  body.insertShort(textStart, 8224);
		  body.insertShort(textStart, 60);
		  
		  // Each further record keeps 8228 bytes from its header onward, keeps its placeholder
		  // length, and a new header is inserted right behind it.
		  while((body.size() - textStart) > 8228) {
			  payloadLen = 8228;
			  if(optionFlags == 1 && ((payloadLen - hiddenLen) % 2) != 0) {
				  payloadLen--;
			  }
			  
			  textStart += payloadLen;
			  body.insertByte(textStart, optionFlags);
			  body.insertShort(textStart, 8224);
			  body.insertShort(textStart, 60);
		  }
	  }
	  
	  // Patches the length of the last text record.
	  if(body.size() > textStart) {
		  body.setShort(textStart + 2, body.size() - textStart - 4);
	  }
	  
	  // With no buckets, an empty record of type 60 still follows the text.
	  if(bucketOffsets.length == 0) {
		  body.writeShort(60);
		  body.writeShort(0);
	  } else {
		  //Write out the string buckets in their own records
		  int bytes;
		  for(int index = 0; index < bucketOffsets.length; index += bytes / 4) {
			  bytes = (bucketOffsets.length - index) * 4;
			  // Example: 3000 buckets need 12000 bytes, which are written as 8224 bytes (2056
			  // buckets) and then 3776 bytes (944 buckets).
			  if(bytes > 8224) {
				  bytes = 8224;
			  }
			  
			  body.writeShort(60);
			  body.writeShort(bytes);
			  
			  for(int i = 0; i < bytes / 4; i++) {
				  body.writeShort(bucketOffsets[index + i]);
				  body.writeShort(bucketCounts[index + i]);
			  }
		  }
	  }
	  
  }
}

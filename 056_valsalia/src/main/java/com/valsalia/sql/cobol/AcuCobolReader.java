package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
* Reads and writes the header and the records of an AcuCobol file.
*/
class AcuCobolReader {

/**
 * Block size unit.
 */
protected static final int BLOCK_SIZE_MAX = 0x200;

/**
 * The file header block(s).
 */
byte[] header = new byte[BLOCK_SIZE_MAX];

/**
 * Block type: BLOCK_DATA/BLOCK_FREE/BLOCK_INDEX.
 */
byte blockType;

/**
 * File type: TYPE_3/TYPE_4/TYPE_5.
 */
int fileType;

/**
 * End of the file, where new blocks are appended.
 */
int dataStart;

/**
 * First reusable block position.
 */
int indexStart;

/**
 * Current position for writing record data.
 */
int dataPosition;

/**
 * Free list head stored in the AcuCobol 3 header.
 */
int freeListHead;

/**
 * Head of the free record chain.
 */
int freeListOffset;

/**
 * Block size.
 */
int blockSize;

/**
 * Number of records in the file.
 */
int recordCount;

/**
 * Number of deleted record in the file.
 */
int deletedCount;

/**
 * Max record id of all records in the file.
 */
int lastRecordId;

/**
 * The id of next record.
 */
int nextId;

/**
 * Counter updated when a record is freed.
 */
int writeCount;

/**
 * The file type.
 */
protected static final int TYPE_3 = 0x03,
	TYPE_4 = 0x04,
	TYPE_5 = 0x05;

/**
 * The block type.
 */
protected static final byte BLOCK_DATA = 0x19,
	BLOCK_FREE = 0x18,
	BLOCK_INDEX = 0x16;

/**
 * Min and max record size.
 */
int minRecordSize,
	recordSize;

/**
 * The key descriptor offset.
 */
int keyOffset;

/**
 * Allocated and free record slot counts.
 */
int pendingCount,
	freeCount;

/**
 * Not used by this class.
 */
int spare;

/**
 * Key descriptors.
 */
AcuKeyDescriptor[] keys = null;

/**
 * Key flags.
 */
int keyFlags;

/**
 * Byte shift flags of AcuCobol 5 records.
 */
boolean compressedData,
	compressFlag;

/**
 * Whether has index, and whether records carry 8 trailing bytes instead of 4.
 */
boolean hasIndex,
	hasSpecialKey;

/**
 * Compression modes for cobol files.
 */
protected static final byte MODE_A = 0x01,
	MODE_B = 0x02,
	MODE_C = 0x03;
private static final byte MODE_DEFAULT = MODE_C + MODE_B;

/**
 * ByteWriter use for trans data.
 */
ByteWriter buffer;

/**
 * @return true if variable format.
 */
protected boolean isVariableFormat() {
	return fileType == TYPE_3 || fileType == TYPE_4;
}

/**
 * Write key descriptor.
 * @param desc AcuKeyDescriptor 
 * @param position long
 * @param table CobolTable
 * @throws SQLException
 */
protected void writeKey(AcuKeyDescriptor desc, long position, CobolTable table) throws SQLException {
	desc.rootPosition = (int)position;
	ByteUtil.putNumber(desc.rootPosition, header, desc.offset, 4);
	table.dataFile.writeInt(desc.offset, desc.rootPosition);
}

/**
 * Open the Acu cobol file. 
 * @param data PageCache 
 * @return AcuCobolReader
 * @throws SQLException
 */
protected static AcuCobolReader open(PageCache data) throws SQLException {
	AcuCobolReader cobol = new AcuCobolReader();
	return cobol.readHeader(data) ? cobol : null;
}

/**
 * Read header info from file, check whether it is an valid AcuCobol file.
 * @param data PageCache 
 * @return true if is an valid AcuCobol file, false else
 * @throws SQLException
 */
private boolean readHeader(PageCache data) throws SQLException {
	// Get the first block of the file
	if (data.readBlock(0L, header) != header.length)
		return false;

  // Check block type: BLOCK_DATA/BLOCK_FREE/BLOCK_INDEX
	switch (header[3]) {
	  case BLOCK_INDEX:
	  case BLOCK_FREE:
	  case BLOCK_DATA:
			blockType = header[3];
		  break;
		default:
			return false;
	}

	// Get file type infofmation
	switch (fileType = ByteUtil.getNumber(header, 4, 2)) {
	  case TYPE_3:
	  case TYPE_4:
	  case TYPE_5:
		  break;
		default:
			return false;
	}

	// Get block size information and make check
	if ((blockSize = ByteUtil.getNumber(header, 7, 1) * BLOCK_SIZE_MAX) != header.length) {
		if (blockSize < header.length || blockSize > BLOCK_SIZE_MAX * 0x10)
			return false;
		header = new byte [blockSize];
		if (data.readBlock(0L, header) != header.length)
			return false;
	}

	// Get data start information and make check
	switch (fileType) {
	  case TYPE_3:
			dataStart = ByteUtil.getNumber(header, 12, 4);
			indexStart = ByteUtil.getNumber(header, 16, 4);
			if (indexStart > dataStart || dataStart != data.length())
				return false;
		  break;
		case TYPE_4:{
  			dataStart = ByteUtil.getNumber(header, 12, 4);
  			indexStart = ByteUtil.getNumber(header, 18, 4);
  			if (indexStart > dataStart || dataStart != data.length())
  				return false;

			// Check header size information
			int headerSize = ByteUtil.getNumber(header, 30, 4);
			if (blockSize > headerSize || headerSize % blockSize != 0 || headerSize > dataStart) {
				if (headerSize != 0) {
					throw ErrorFactory.create("An invalid AcuCobol block size information", 147456);
				}
				ByteUtil.putNumber(blockSize, header, 30, 4);
			}

			// Read whole file header
  		if (blockSize < headerSize) {
  			header = new byte [headerSize];
  			data.readBlock(0L, header);
  		}
  			}
	 	  break;
	 	default:{
  			dataStart = ByteUtil.getNumber(header, 16, 4);
  			indexStart = ByteUtil.getNumber(header, 22, 4);
  			if (indexStart > dataStart || dataStart != data.length())
  				return false;

			// Check header size information
			int headerSize = ByteUtil.getNumber(header, 34, 4);
			if (blockSize > headerSize || headerSize % blockSize != 0 || headerSize > dataStart) {
				if (headerSize != 0) {
					throw ErrorFactory.create("An invalid AcuCobol block size information", 147456);
				}
				ByteUtil.putNumber(blockSize, header, 34, 4);
			}

			// Read whole file header
  		if (blockSize < headerSize) {
  			header = new byte [headerSize];
  			data.readBlock(0L, header);
  		}

			// Check the copy of the file size
  		headerSize = ByteUtil.getNumber(header, 126, 4);
			if (dataStart != headerSize)
				return false;
	 		}
	 	  break;
	}

	if (dataStart != data.length()) {
		throw ErrorFactory.create("An invalid AcuCobol size information", 147456);
	}

	// A chain head at the file end means an empty chain
	if (indexStart == dataStart) {
		indexStart = 0;
	}
	if (freeListOffset == dataStart) {
		freeListOffset = 0;
	}

	// Parse the header
	boolean modify = false;
	switch (fileType) {
	  case TYPE_3:{
  			dataPosition = ByteUtil.getNumber(header, 20, 4);
  			if (dataPosition == 0) {
  				data.setWriteMode(3);
  				// Allocate the first block
  				dataPosition = allocateBlockId(data);
  				data.writeByte(dataPosition, 2);
  				dataPosition++;
  				modify = true;
  			}
  			if (dataPosition > dataStart || dataPosition < blockSize) {
  				throw ErrorFactory.create("An invalid AcuCobol data position information", 147456);
  			}
    			freeListHead = ByteUtil.getNumber(header, 28, 4);
    			writeCount = ByteUtil.getNumber(header, 32, 4);
    			freeListOffset = ByteUtil.getNumber(header, 36, 4);
    			if (freeListOffset == dataStart) {
    				freeListOffset = 0;
    			}
    			recordCount = ByteUtil.getNumber(header, 40, 4);
    			deletedCount = ByteUtil.getNumber(header, 44, 4);
    			lastRecordId = ByteUtil.getNumber(header, 48, 4);
    			nextId = ByteUtil.getNumber(header, 52, 4);
  			if (nextId <= lastRecordId) {
  				throw ErrorFactory.create("An invalid AcuCobol next id information", 147456);
  			}
  			if (recordCount > lastRecordId) {
  				throw ErrorFactory.create("An invalid AcuCobol record count information", 147456);
  			}
    			keyOffset = ByteUtil.getNumber(header, 60, 4);
    			pendingCount = ByteUtil.getNumber(header, 68, 2);
    			freeCount = ByteUtil.getNumber(header, 70, 2);
    			hasSpecialKey = (header[73] & 0x08) != 0;
	 		}
	  	break;
		case TYPE_4:{
  			dataPosition = ByteUtil.getNumber(header, 24, 4);
  			if (dataPosition > dataStart || dataPosition < blockSize) {
  				throw ErrorFactory.create("An invalid AcuCobol data position information", 147456);
  			}
    			recordCount = ByteUtil.getNumber(header, 52, 4);
    			lastRecordId = ByteUtil.getNumber(header, 60, 4);
  			if (recordCount > lastRecordId) {
  				throw ErrorFactory.create("An invalid AcuCobol record count information", 147456);
  			}
    			nextId = ByteUtil.getNumber(header, 64, 4);
  			if (nextId <= lastRecordId) {
  				throw ErrorFactory.create("An invalid AcuCobol next id information", 147456);
  			}
    			keyOffset = ByteUtil.getNumber(header, 72, 4);
    			pendingCount = ByteUtil.getNumber(header, 80, 2);
    			freeCount = ByteUtil.getNumber(header, 82, 2);
    			hasSpecialKey = (header[85] & 0x08) != 0;
        }
      break;
	    default:{
	  			dataPosition = ByteUtil.getNumber(header, 28, 4);
	  			if (dataPosition == 0) {
	  				dataPosition = dataStart;
	  			}
	  			if (dataPosition > dataStart || dataPosition < blockSize) {
	  				throw ErrorFactory.create("An invalid AcuCobol data position information", 147456);
	  			}
	    			recordCount = ByteUtil.getNumber(header, 62, 4);
	    			lastRecordId = ByteUtil.getNumber(header, 74, 4);
	  			if (recordCount > lastRecordId) {
	  				throw ErrorFactory.create("An invalid AcuCobol record count information", 147456);
	  			}
	    			nextId = ByteUtil.getNumber(header, 78, 4);
	  			if (nextId <= lastRecordId) {
	  				throw ErrorFactory.create("An invalid AcuCobol next id information", 147456);
	  			}
	    			keyOffset = ByteUtil.getNumber(header, 88, 4);
	    			pendingCount = ByteUtil.getNumber(header, 96, 4);
	    			freeCount = ByteUtil.getNumber(header, 100, 4);
	 				}
  		break;
	}
	if (dataPosition == 0) {
		dataPosition = blockSize;
	}
	switch (fileType) {
	  case TYPE_3:
  			recordSize = ByteUtil.getNumber(header, 96, 2);
  			minRecordSize = ByteUtil.getNumber(header, 98, 2);
  		break;
		case TYPE_4:
  			recordSize = ByteUtil.getNumber(header, 116, 2);
  			minRecordSize = ByteUtil.getNumber(header, 118, 2);
      break;
	  default:
	   	recordSize = ByteUtil.getNumber(header, 149, 4);
	   	minRecordSize = ByteUtil.getNumber(header, 153, 4);
  		break;
	}
	if (recordSize < minRecordSize || minRecordSize < 0) {
		throw ErrorFactory.create("An invalid AcuCobol record size information", 147456);
	}

	// Parse all the key descriptors
	switch (fileType) {
	  case TYPE_3: {
  		int keyCount = ByteUtil.getNumber(header, 100, 1);
  		hasIndex = header[101] != 0;
  		keyFlags = ByteUtil.getNumber(header, 102, 2);
  		if (160 + keyCount * 32 > header.length) {
  			throw ErrorFactory.create("An invalid AcuCobol key information", 147456);
  		}
  		keys = new AcuKeyDescriptor [keyCount];
  
  		for (int i = 0; i < keyCount; i++)
  			keys[i] = new AcuKeyDescriptor(fileType, header, 160 + i * 32);
  		}
	 	  break;
	  case TYPE_4: {
  		int keyCount = ByteUtil.getNumber(header, 120, 1);
  		hasIndex = header[121] != 0;
  		keyFlags = ByteUtil.getNumber(header, 122, 2);
  		if (keyCount > 5 && 512 + (keyCount - 5) * 59 > header.length) {
  			throw ErrorFactory.create("An invalid AcuCobol key information", 147456);
  		}
  		keys = new AcuKeyDescriptor [keyCount];
  
  		for (int i = 0; i < keyCount; i++) {
  			if (i < 5) {
    			keys[i] = new AcuKeyDescriptor(fileType, header, 160 + i * 59);
  			} else {
    			keys[i] = new AcuKeyDescriptor(fileType, header, 512 + (i - 5) * 59);
  			}
  		}
  		}
      break;
	  default: {
  		int keyCount = ByteUtil.getNumber(header, 157, 1);
  		hasIndex = header[158] != 0;
  		compressedData = header[159] != 0;
  		compressFlag = header[107] != 0;
  		keyFlags = ByteUtil.getNumber(header, 159, 2);
  		keys = new AcuKeyDescriptor [keyCount];
  		int index = 160 + 34;

  		if (header.length < index + keyCount * 106) {
  			// Read whole header
  			header = new byte [(index + keyCount * 106 + blockSize - 1) / blockSize * blockSize];
  			data.readBlock(0L, header);
  		}

  		for (int i = 0; i < keyCount; i++, index += 106) {
  			// A descriptor crossing a block boundary starts at the next block
  			if (index > blockSize && index / blockSize != (index + 106) / blockSize) {
  				index = (index + 106) / blockSize * blockSize;
  			}
  			if (index + 106 > header.length) {
  				throw ErrorFactory.create("An invalid AcuCobol key information", 147456);
  			}
  			keys[i] = new AcuKeyDescriptor(fileType, header, index);
  		}
  		}
    	break;
	}

	// Update header if modified
	if (modify) {
		writeHeader(data, null);
	}

	buffer = new ByteWriter(recordSize);

	return true;
}

/**
 * Write new header.
 */
protected void writeHeader(PageCache data, TableInfo info) throws SQLException {
	switch (fileType) {
	  case TYPE_3:
  		ByteUtil.putNumber(dataStart, header, 12, 4);
  		ByteUtil.putNumber(indexStart == 0 ? dataStart : indexStart, header, 16, 4);
			ByteUtil.putNumber(dataPosition, header, 20, 4);
  		ByteUtil.putNumber(freeListHead, header, 28, 4);
  		ByteUtil.putNumber(writeCount, header, 32, 4);
  		ByteUtil.putNumber(freeListOffset, header, 36, 4);
  		ByteUtil.putNumber(recordCount, header, 40, 4);
  		ByteUtil.putNumber(deletedCount, header, 44, 4);
  		ByteUtil.putNumber(lastRecordId, header, 48, 4);
  		ByteUtil.putNumber(nextId, header, 52, 4);
			ByteUtil.putNumber(keyOffset, header, 60, 4);
			ByteUtil.putNumber(pendingCount, header, 68, 2);
			ByteUtil.putNumber(freeCount, header, 70, 2);
	  	break;
		case TYPE_4:
  		ByteUtil.putNumber(dataStart, header, 12, 4);
  		ByteUtil.putNumber(indexStart == 0 ? dataStart : indexStart, header, 18, 4);
			ByteUtil.putNumber(dataPosition, header, 24, 4);
  		ByteUtil.putNumber(recordCount, header, 52, 4);
  		ByteUtil.putNumber(lastRecordId, header, 60, 4);
  		ByteUtil.putNumber(nextId, header, 64, 4);
			ByteUtil.putNumber(keyOffset, header, 72, 4);
      break;
	  default:
  		ByteUtil.putNumber(dataStart, header, 16, 4);
  		ByteUtil.putNumber(indexStart == 0 ? dataStart : indexStart, header, 22, 4);
  		ByteUtil.putNumber(dataStart, header, 126, 4);
			ByteUtil.putNumber(dataPosition, header, 28, 4);
  		ByteUtil.putNumber(recordCount, header, 62, 4);
  		ByteUtil.putNumber(lastRecordId, header, 74, 4);
  		ByteUtil.putNumber(nextId, header, 78, 4);
			ByteUtil.putNumber(keyOffset, header, 88, 4);
  		break;
	}

	data.writeBlock(0L, header);

	if (info != null && (fileType == TYPE_4 || fileType == TYPE_5) && info.indexFiles[0].readInt(12L) != nextId) {
		info.indexFiles[0].writeInt(12L, nextId);
	}
}

/**
 * Add record position to free chain.
 */
protected void setRecordPosition(long position) throws SQLException {
	// Update free list
	freeListOffset = (int)position;

	// Update free count
	freeCount++;

	// Update pending count
	pendingCount--;
	writeCount++;
}

/**
 * Allocate data block.
 */
protected long allocateDataBlock(PageCache data) throws SQLException {
	int dataPos;

	if (blockType == BLOCK_DATA) {
		dataPos = data.readInt(8L);
		if (dataPos > data.length()) {
			// Align to the next block boundary at the end of file
			dataPos = (int)(data.length() + blockSize - 1L) / blockSize * blockSize;
		}
		dataStart = dataPos;
		data.writeInt(8L, dataStart + blockSize);
	}else {
  		dataPos = freeListOffset;
  		if (dataPos != 0) {
    		freeCount--;
    		freeListOffset = data.readInt(dataPos + 1);
  		}else {
    		dataPos = dataStart;
    		dataStart += blockSize;
    		data.writeByte(dataStart - 1, 0);
  		}
  		pendingCount++;
	}
	return dataPos;
}

/**
 * Allocate a block, reusing the chain at indexStart first.
 */
protected int allocateBlockId(PageCache data) throws SQLException {
	// Get first reusable position
	int listPos = indexStart;
	if (listPos != 0) {
		indexStart = data.readInt(listPos + 1);
	}else {
		listPos = dataStart;
		dataStart += blockSize;
		data.writeByte(dataStart - 1, 0);
	}
	return listPos;
}

/**
 * Write compressed data.
 * @param data PageCache 
 * @param datab byte[] 
 * @param off int 
 * @param len int 
 * @return the write start offset
 * @throws SQLException
 */
protected int writeCompressedData(PageCache data, byte[] datab, int off, int len) throws SQLException {
	if (len > 0) {
		int maxSize, chunkStart;
		if ((maxSize = blockSize - dataPosition % blockSize) - 4 >= len) {
			// We can write all data
			maxSize = len;
		}else {
			// Maxsize the number of free space
			maxSize -= 4;
		}
		if (maxSize <= 0) {
			// We need allocate next block
			dataPosition = allocateBlockId(data);
			data.writeByte(dataPosition, 2);
			dataPosition++;
			// Check find new chunk max size
			if ((maxSize = blockSize - dataPosition % blockSize) - 4 >= len) {
				// We can write all data
				maxSize = len;
			}else {
				// Maxsize the number of free space
				maxSize -= 4;
			}
		}
		chunkStart = dataPosition;
		// Copy data into current chunk
		data.write(chunkStart, datab, off, maxSize);
		off += maxSize;
		len -= maxSize;
		dataPosition += maxSize;
		// Write next chunk(s) if need.
		if (len > 0) {
			// Allocate one more chunk and link it
			dataPosition = allocateBlockId(data);
			data.writeInt(chunkStart + maxSize, dataPosition);
			data.writeByte(dataPosition, 2);
			dataPosition++;
			writeCompressedData(data, datab, off, len);
		}else if (dataPosition % blockSize + 4 == blockSize) {
			// Allocate one more chunk for following data
			dataPosition = allocateBlockId(data);
			data.writeByte(dataPosition, 2);
			dataPosition++;
		}
		return chunkStart;
	}
	return 0;
}

/**
 * Write record data over an existing chunk chain starting at pos, and append new chunks if needed.
 * @param data PageCache 
 * @param d_Length int 
 * @param pos int 
 * @param datab byte[] 
 * @param offdatab int 
 * @param len int 
 * @return the start position
 * @throws SQLException
 */
protected int writeRecordChain(PageCache data, int d_Length, int pos, byte[] datab, int offdatab, int len) throws SQLException {
	// Write data if there is chunk
	if (d_Length > 0 && len > 0) {
		int maxSize, temp;
		int chunkLen = len >= d_Length ? d_Length : len;
		if ((maxSize = blockSize - pos % blockSize) - 4 >= chunkLen) {
			// We can write all data
			maxSize = chunkLen;
		}else {
			// Maxsize the number of free space
			maxSize -= 4;
		}
		//Write chunk data
		data.write(pos, datab, offdatab, maxSize);
		// Update datab for next chunk
		offdatab += maxSize;
		len -= maxSize;
		if (len > 0) {
			// Write next chunks
			if ((temp = d_Length - maxSize) > 0) {
				writeRecordChain(data, temp, data.readInt(pos + maxSize) + 1, datab, offdatab, len);
			}else {
				data.writeInt(pos + maxSize, writeCompressedData(data, datab, offdatab, len) - 1);
			}
		}
		return pos;
	}
	return writeCompressedData(data, datab, offdatab, len);
}

/**
 * Read the raw record at pos into buf, following block links.
 * @return the number of bytes read
 */
protected int readRecordLength(PageCache data, int pos, byte[] buf) throws SQLException {
	int position = 0;

	// Read keys and length
	int num = 5;

	if (data.read(pos, buf, position, num) < num) {
		return position;
	}

	// Check whether all data in the same block
	if (pos % blockSize + num >= blockSize) {
		// Next block position
		pos = ByteUtil.getNumber(buf, position + 1, 4);

		// Trim the extra bytes(one byte)
		data.read(pos + 1, buf, position + 1, 1);
	}

	// Get whole data length
	int length = ByteUtil.getNumber(buf, position, 2);
	if (hasSpecialKey) {
		// Special key
		num = length + 8;
	}else {
		// Unique key
		num = length + 4;
	}

	if (num > buf.length) {
		return position;
	}

	// Skip length
	pos += 2;
	position += 2;

	// Get data and index bytes
	while (data.read(pos, buf, position, num - position) >= num - position) {
		if (pos % blockSize + num - position + 4 <= blockSize) {
			return position + (num - position);
		}
		// We need read more bytes from next block

		// Up to block all position,4 bytes
		position += blockSize - pos % blockSize - 4;
		// Next block position
		pos = ByteUtil.getNumber(buf, position, 4);
		// Trim the extra bytes, plus 1
		pos++;
	}

	// Cannot find enough number of bytes
	return position;
}

/**
 * Read a record from file.
 * The record in buf is decompressed in place.
 * @return the decompressed length
 */
protected int readRecord(long logiPosition, byte[] buf, int offbuf, int length, PageCache data) throws SQLException {
	synchronized(buffer) {
  	// Reset byte writer
  	buffer.setLength(0);
  
  	// Decompress data
  	switch (fileType) {
  	  case TYPE_3:
  	  	decompressRecord(buf, offbuf, length, buffer, data);
  		break;
  	  case TYPE_4:
  	  	decompressSimple(buf, offbuf, length, buffer, data);
  		break;
  	  case TYPE_5:
  			if (compressedData) {
  				unshiftBytes(buf, offbuf, length);
  			}
  	  	decompressSimple(buf, offbuf, length, buffer, data);
  		break;
  	  default:
  	  	decompressSimple(buf, offbuf, length, buffer, data);
  		break;
  	}
  
  	// Copy data to buffer
  	System.arraycopy(buffer.getBuffer(), 0, buf, offbuf, buffer.size());
  	// Update the record length
  	length = buffer.size();
	}
	return length;
}

/**
 * Shift the datab bytes.
 * @param datab_Location the location of compress mode bytes,(offset in array)
 */
private void decodeShiftedBytes(byte[] datab, int datab_Location, int length) {

	// Get shift value
	int shift = datab[datab_Location - 3] & 0xff;

	// Shift data
	for (int i = 0; i < length; i++, datab_Location++)
		datab[datab_Location] = (byte)((datab[datab_Location] & 0xff) + shiftValue(shift, i));
}

/**
 * @param shift int
 * @param pos int
 * @return int
 */
private static int shiftValue(
	int shift,
	int pos) {
	return (shift + (7 - shift)) * pos + shift;
}

/**
 * unshift bytes in datab
 * @param datab_Location the location of compress flag
 */
private void unshiftBytes(byte[] datab, int datab_Location, int length) {
	// Get shift value
	int shift,
		val;
	if (compressFlag) {
		shift = datab[datab_Location - 3] & 0xff;
	}else {
		shift = 0;
	}

	for (int i = 0; i < length; i++, datab_Location++) {
		if ((val = (datab[datab_Location] & 0xff) - shiftValue(shift, i)) < 0) {
			val += 256;
		}
		datab[datab_Location] = (byte)val;
	}
}

/**
 * Decompress mode C data.
 * strings will be store into buffer
 * @return the offset from datab start.
 */
private static int decompressRecord(byte[] datab, int datab_Location, int length, ByteWriter buffer, PageCache data) throws SQLException {
	
	int limit = datab_Location + length;
	
	int i = datab_Location, j;
	byte val;
	while (i < limit) {
		int tag = datab[i] & 0xff;
		if (tag == 0) {
			// Fill the last block byte 4 used for address
			if (i + 4 > limit) {
				ByteArrays.fill(datab, limit, i + 4 - limit, (byte) 0);
			}

			// Continue with the data of the next block
			data.read(ByteUtil.getNumber(datab, i, 4) + 1, datab, i, length - (i - datab_Location));
			tag = datab[i] & 0xff;
		}

		// Get compress tag
		switch (tag) {
		  case 0xFB:
		  case 0xFC:
		  case 0xFD:
		  case 0xFE:
		  	if (i + 1 < limit) {
		  		i++;
		  		switch (tag) {
		  		  case 0xFB:
		  		  	// Raw data, or one repeated byte when the count is 5
		  		  	j = datab[i] & 0xff;
		  		  	i++;
		  		  	if (j == 5) {
		  		  		if (i >= limit) {
		  		  			return i - datab_Location;
		  		  		}
		  		  		buffer.writeRepeated(j, datab[i]);
		  		  		i++;
		  		  		continue;
		  		  	}
		  		  	if (i + j <= limit) {
		  		  		// Write raw data to the record
		  		  		buffer.write(datab, i, j);
		  		  		i += j;
		  		  		continue;
		  		  	}
		  		  	return i - datab_Location;
		  		  case 0xFC:
		  		  	val = 0x30;
		  		  	break;
		  		  case 0xFD:
		  		  	val = 0x20;
		  		  	break;
		  		  case 0xFE:
		  		  	val = datab[i];
		  		  	if (i + 1 >= limit) {
		  		  		return i - datab_Location;
		  		  	}
		  		  	i++;
		  		  	break;
		  		  default:
		  		  	throw new Error("Unknown compress tag " + tag);
		  		}
		  		j = datab[i] & 0xff;
		  		if (j == 0) {
		  			// Fill the last block byte 4 used for address
		  			if (i + 4 > limit) {
		  				ByteArrays.fill(datab, limit, i + 4 - limit, (byte) 0);
		  			}

		  			// Continue with the data of the next block
		  			data.read(ByteUtil.getNumber(datab, i, 4) + 1, datab, i, length - (i - datab_Location));
		  			j = datab[i] & 0xff;
		  		}
		  		// Write repeated data to the record
		  		buffer.writeRepeated(j, val);
		  		break;
		  	}
		  	return i - datab_Location;
		  default:
		  	if (tag >= 240 && tag != 255) {
		  		throw new Error("Unknown compress tag " + tag);
		  	}
		  	// Save the data, maybe FF FF byte
		  	buffer.writeByte(datab[i]);
		  	break;
		}
		i++;
	}
	return i - datab_Location;
}

/**
 * Decompress mode A and B data.
 * Data will be stored into buffer
 * @return the offset from datab start.
 */
private static int decompressSimple(byte[] datab, int datab_Location, int length, ByteWriter buffer, PageCache data) throws SQLException {
	int limit = datab_Location + length;
	int i = datab_Location, j;
	while (i < limit) {
		switch (datab[i] & 0xff) {
		  case 0xFA:
		  	// copy one byte
		  	if (i + 1 < limit) {
		  		buffer.writeByte(datab[++i]);
		  	}else {
		  		return i - datab_Location;
		  	}
		  break;
		  case 0xFB:
		  case 0xFC:
		  case 0xFD:
		  case 0xFE:
		  	if (i + 1 < limit) {
		  		switch (datab[i] & 0xff) {
		  	  	case 0xFB:
		  	  		j = 0x00;
		  	  	break;
		  	  	case 0xFC:
		  	  		j = 0x30;
		  	  	break;
		  	  	case 0xFD:
		  	  		j = 0x20;
		  	  	break;
		  	  	case 0xFE:
		  	  		j = datab[i + 1] & 0xff;
		  	  		if (++i + 1 >= limit) {
		  	  			return i - datab_Location;
		  	  		}
		  	  	break;
		  	  	default:
		  	  		throw new Error("Unknown compress tag " + (datab[i] & 0xff));
		  	  }
		  	} else {
		  		return i - datab_Location;
		  	}
			// Write repeated data to the record
			  buffer.writeRepeated(datab[++i] & 0xff, (byte)j);
		  break;
		  default:
		  // Save the data
		  	buffer.writeByte(datab[i]);
		  break;
		}
		i++;
	}
	
	return i - datab_Location;
}

/**
 * Compress the record into buf.
 * @param buf ByteWriter
 * @param datab byte[] 
 * @param off int 
 * @param len int 
 */
protected void decodeRecord(ByteWriter buf, byte[] datab, int off, int len) {
	// Reset the writter
	buf.setLength(0);
	switch (fileType) {
	  case TYPE_3:
	  	compressRecord(datab, off, len, buf);
		break;
	  case TYPE_4:
	  	compressRecordAlt(datab, off, len, buf);
	  break;
	  case TYPE_5:
  		compressRecordAlt(datab, off, len, buf);
  		if (compressedData) {
  			decodeShiftedBytes(buf.getBuffer(), 0, buf.size());
  		}
	  break;
	  default:
	  	compressRecord(datab, off, len, buf);
	  break;
	}
}

/**
 * Compress record data.
 */
private static int compressRecord(byte[] datab, int datob, int length, ByteWriter writter) {
	int limit = datob + length;
	int val;
	int j;
	int i;
	for (i = datob; i < limit; i++) {
		j = 0;

		// Calculate number of repeated bytes; 0x00 and 0xF0-0xFE count as one group
		val = datab[i] & 0xff;
		while (i + j + 1 < limit
			&& (val == (datab[i + j + 1] & 0xff) || (val == 0 || val >= 240 && val < 255) && ((datab[i + j + 1] & 0xff) == 0 || (datab[i
				+ j
				+ 1] & 0xff) >= 240 && (datab[i + j + 1] & 0xff) < 255))) {
			if (++j >= 0xFE) {
				//Max repeat size
				break;
			}
		}

		if (val != 0 && (val < 240 || val >= 255)) {
			if (j > 0) {
				switch (val) {
				  case 0x00:
				  	writter.writeByte((byte)0xFD);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				  case 0x30:
				  	writter.writeByte((byte)0xFC);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				  default:
				  	writter.writeByte((byte)0xFE);
				  	writter.writeByte(datab[i]);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				}
				i += j;
			}else {
				// Copy the byte to buffer
				writter.writeByte(datab[i]);
			}
		}else {
			// Store tag-like bytes as a raw run
			if (j == 4) {
				// A count of five means one repeated byte, so store four bytes now
				j = 3;
			}
			writter.writeByte((byte)0xFB);
			writter.writeByte((byte)(1 + j));
			for (int k = 0; k < 1 + j; k++) {
				writter.writeByte(datab[i + k]);
			}
			i += j;
		}
	}
	return i - datob;
}

/**
 * @param datab
 * @param datob
 * @param length
 * @param writter
 * @return int
 */
private static int compressRecordAlt(byte[] datab, int datob, int length, ByteWriter writter) {
	int limit = datob + length;
	int val;
	int j;
	int i;
	for (i = datob; i < limit; i++) {
		j = 0;

		// Calculate number of repeated bytes; 0x00 and 0xF0-0xFE count as one group
		val = datab[i] & 0xff;
		while (i + j + 1 < limit
			&& (val == (datab[i + j + 1] & 0xff) || (val == 0 || val >= 240 && val < 255) && ((datab[i + j + 1] & 0xff) == 0 || (datab[i
				+ j
				+ 1] & 0xff) >= 240 && (datab[i + j + 1] & 0xff) < 255))) {
			if (++j >= 0xFE) {
				//Max repeat size
				break;
			}
		}

		if (val != 0 && (val < 240 || val >= 255)) {
			if (j > 0) {
				switch (val) {
				  case 0x00:
				  	writter.writeByte((byte)0xFB);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				  case 0x20:
				  	writter.writeByte((byte)0xFD);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				  case 0x30:
				  	writter.writeByte((byte)0xFC);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				  default:
				  	writter.writeByte((byte)0xFE);
				  	writter.writeByte(datab[i]);
				  	writter.writeByte((byte)(1 + j));
				  	break;
				}
				i += j;
			}else {
				// Copy the byte to buffer
				writter.writeByte(datab[i]);
			}
		}else {
			if (j == 0) {
				// Escape a single tag-like byte
				writter.writeByte((byte)0xFA);
				writter.writeByte(datab[i]);
			}else {
				// Escape each tag-like byte of the run
				for (int k = 0; k < 1 + j; k++) {
					writter.writeByte((byte)0xFA);
					writter.writeByte(datab[i + k]);
				}
			}
			i += j;
		}
	}
	return i - datob;
}
}

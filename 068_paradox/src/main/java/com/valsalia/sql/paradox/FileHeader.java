/*
 * Parses, validates and serializes the fixed header of a Paradox table file and the column
 * descriptors that follow it, and derives the sizes used for block I/O. A header is filled either
 * by readHeader from an existing file or by initialize for a new table, and both end in
 * computeDerived, which sets recordsPerBlock, capacity and keyLength. readHeader keeps the raw
 * first 88 or 120 bytes in headerBytes; updateHeader and writeBlock patch counters in that copy
 * and write it back, and loadHeaderFields refills it from disk, so updateHeader and
 * loadHeaderFields need readHeader to have run first. buildHeader, used by writeHeader, instead
 * lays out a complete fresh header up to dataOffset from the fields. Block helpers turn 1-based
 * block numbers into file offsets with blockOffset.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BytesUtil;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextUtil;
import com.valsalia.global.TimeUtil;
import com.valsalia.sql.FieldHint;

import java.sql.SQLException;

/** Paradox table file header.
 */
class FileHeader
{
	/**
	 * Table type codes stored at byte 4; readHeader rejects codes outside 0..8. The predicates
	 * below group them: FLAT and KEYED are plain, VARIABLE and the two SECONDARY codes are
	 * variable-or-secondary, and the MEMO and EXTENDED pairs are memo types.
	 */
	static final byte TYPE_FLAT = (byte) 0x00;
	static final byte TYPE_KEYED = (byte) 0x02;
	static final byte TYPE_VARIABLE = (byte) 0x01;
	static final byte TYPE_SECONDARY = (byte) 0x04;
	static final byte TYPE_SECONDARY_KEYED = (byte) 0x07;

	static final byte TYPE_MEMO = (byte) 0x03;
	static final byte TYPE_MEMO_KEYED = (byte) 0x05;
	static final byte TYPE_EXTENDED = (byte) 0x06;
	static final byte TYPE_EXTENDED_KEYED = (byte) 0x08;
	
	/** return whether the provided table type is a plain table type.
	 */
	protected static boolean isPlainType(byte type)
	{
		return type == TYPE_FLAT || type == TYPE_KEYED;
	}
	
	protected static boolean isVariableType(byte type)
	{
		return type == TYPE_VARIABLE;
	}
	
	/**
	 * True for FLAT, KEYED, MEMO, MEMO_KEYED, EXTENDED and EXTENDED_KEYED; these layouts carry a
	 * 4-byte entry per field after extraOffset, which readHeader skips and buildHeader writes.
	 */
	protected static boolean hasAuxFields(byte type)
	{
		return isPlainType(type) || isMemoType(type);
	}
	
	protected static boolean isVariableOrSecondary(byte type)
	{
		return isVariableType(type) || isSecondaryType(type);
	}
	
	protected static boolean isSecondaryType(byte type)
	{
		return type == TYPE_SECONDARY || type == TYPE_SECONDARY_KEYED;
	}
	
	/**
	 * Extended types count as memo types too, so every memo branch below also applies to
	 * TYPE_EXTENDED and TYPE_EXTENDED_KEYED.
	 */
	protected static boolean isMemoType(byte type)
	{
		return isMemoOnly(type) || isExtendedType(type);
	}
	
	private static boolean isMemoOnly(byte type)
	{
		return type == TYPE_MEMO || type == TYPE_MEMO_KEYED;
	}
	
	private static boolean isExtendedType(byte type)
	{
		return type == TYPE_EXTENDED ||	type == TYPE_EXTENDED_KEYED;
	}
	
	/**
	 * Places the type code in the third of four bytes, e.g. TYPE_KEYED gives {0, 0, 2, 0}.
	 */
	protected static byte[] typeWord(byte type)
	{
		return new byte[] {0x00, 0x00, type, 0x00};
	}
	
	/**
	 * Copies the header's second user byte into the first slot for variable or secondary types,
	 * into the last slot for memo types, and leaves all four bytes zero for plain types;
	 * header.userBytes must hold at least 2 bytes.
	 */
	protected static byte[] typeTail(FileHeader header, byte type)
	{
		byte[] typeTail = new byte[4];
		if (isVariableOrSecondary(type))
			typeTail[0] = header.userBytes[1];
		else if (isMemoType(type))
			typeTail[3] = header.userBytes[1];
		return typeTail;
	}
	
	// offset 0x0000
	int recordSize;


	// offset from the start of file.	
	int dataOffset;

	// from offset 0x0004, the table type or file type
	byte fileType;

	// from offset 0x0005, the block size
	int blockSize;
	
	// from fileoffset 0x0006
	int recordCount;

	// from file offset 0x000A
	int blockCount;

	// from file offset 0x000C
	int maxBlockNumber;

	// from fileoffset 0x000E
	int firstBlock;

	// from fileoffset 0x0010
	int	lastBlock;

	// from offset 0x0014
	byte flags;
  
	//from fileoffset 0x0015
	short sortOrder;

	//from fileoffset 0x0016
	int keyValue;

  // fileoffset 0x001E
	int rootBlock;

	// fileoffset 0x0020
 	short rootIndex;
	
	// from fileoffset 0x21 
	// the number of fields
	int fieldCount;

	// from fileoffset 0x23
	// the number of primary key field
	int primaryKeyCount;

	// from offset 0x25-0x28
	int tableId;
	
	//fileoffset 0x29, sort order code
	short sortOrderCode;
	
	//offset 0x2A, version byte
	byte versionByte;
	
	// fileoffset 0x2C-0x2F
	byte[] userBytes;

	int auxEnd;
	
	// fileoffset 0x34
	int auxOffset;

	// offset 0x38
	byte autoIncFlag;
	
	// offset 0x39, the version.
	byte version;

	// offset 0x3a	
	int lastBlockNumber;
	

	//offset 0x3D
	byte encryptionFlag;

	// offset 0x40
	int totalSize;
	
	// offset 0x44
	int dataSize;

	// offset 0x49
	int modifiedCount;

	// offset 0x4D, UInt16
	int freeBlock;

	// offset 0x4F
	byte tableFlag;
	
	// offset 0x51
	int headerEnd;
  
	// offset 0x55, table options.
	byte tableOptions;
	
	// offset 0x58-0x59
	short indexSeq;

	// offset 0x5a
	short memoIndex;

	// offset 0x5c
	int seedValue;
	
	// offset 0x60-0x63, table last modification time.
	int timestamp;
	
	// offset 0x64-0x65, UInt16
	int maxFieldIndex;
	
	// offset 0x66-67, UInt16
	int auxCount;
	
	// offset 0x68-69
	int extOffset;
	
	// offset 0x6A-0x6B, codePageID
	int codePageId;
	
	// offset 0x6E-0x6F
	int reserved110;
	
	// offset 0x70-0x73
	int modCounter;
	
	// offset 0x74-0x77
	int openCounter;

	/**
	 * One entry per field in declaration order; null until readHeader or initialize has run.
	 */
	ParadoxColumn[] columns = null;

	/**
	 * Code page name stored after the field indexes in 120-byte headers; read from the file in
	 * readHeader or chosen from the code page table in initialize.
	 */
	byte[] codePageName;

	/* for extended table*/	
	byte[] extraBytes;
	
	/**
	 * Four-byte value that follows the field type/size pairs; buildHeader also uses it as the base
	 * for the per-field aux offsets.
	 */
	int extraOffset;
	
	/**
	 * Bytes taken from the fixed-size name area that follows the aux entries; buildHeader writes
	 * them back into an area of nameAreaSize bytes.
	 */
	byte[] tableProps;
	
	/**
	 * These derived values are set by computeDerived and are not stored in the file.
	 */
	int recordsPerBlock;
	int capacity;
	int keyLength;
	boolean hasCodedField=false;
	boolean hasMemo;
	boolean hasIndex;
	// index keys sort descending
	boolean descending;
	
	/**
	 * Taken from tableId for 88-byte headers and from seedValue for 120-byte ones; readHeader
	 * throws for a nonzero value, and zero selects the direct block I/O paths.
	 */
	int encryptionKey;
	/**
	 * Raw copy of the first 88 or 120 header bytes made by readHeader; it stays null when only
	 * initialize has run.
	 */
	byte[] headerBytes;
	/**
	 * Scratch block used under this object's lock by the keyed block paths.
	 */
	byte[] blockBuffer;

	/**
		Read the header information.
	 */
	protected void readHeader(FileHandle handle)throws SQLException
	{
		// Reads the first 120 bytes into a 256-byte buffer; a file shorter than 120 bytes is
		// rejected even though variable and secondary headers use only 88.
		byte[] p=new byte[256];
		if (handle.readAt(0 , p , 0 , 120)< 120)
			throw SQLState.SQLException("An invalid Paradox file header: inner code 0x001",147456);
		
		recordSize	= BytesUtil.getInt(p , 0 , 2);
		dataOffset	= BytesUtil.getInt(p , 2 , 2) ;
		fileType	= p[4];
		// Byte 5 holds the block size in kilobytes, so a stored 4 gives blockSize 4096.
		blockSize	= 1024 * BytesUtil.unsignedByte(p[5]); // 5
		recordCount	= BytesUtil.getInt(p , 6 , 4);
		blockCount	= BytesUtil.getInt(p , 10 , 2);
		maxBlockNumber	= BytesUtil.getInt(p , 12 , 2);
		firstBlock	= BytesUtil.getInt(p , 14,  2);
		lastBlock	= BytesUtil.getInt(p , 16,  2);
		flags		= p[20];
		sortOrder = BytesUtil.unsignedByte(p[21]);
		keyValue = BytesUtil.getInt(p , 22 , 4);
		rootBlock = BytesUtil.getInt(p , 30 , 2); // 30
		rootIndex = BytesUtil.unsignedByte(p[32]);
		fieldCount = BytesUtil.getInt(p , 33 , 2); // 33, 34
		primaryKeyCount = BytesUtil.getInt(p , 35 , 2);
		tableId		= BytesUtil.getInt(p , 37 , 4); // 37-40
		sortOrderCode	= BytesUtil.unsignedByte(p[41]); //41 char
		versionByte = p[42];
		userBytes   = ArrayUtil.subArray(p , 44 , 4); // 44-47
		auxOffset	= BytesUtil.getInt(p , 52 , 4); // 52-55
		autoIncFlag	= p[56]; // 56-
		version		= p[57]; // 57 char
		lastBlockNumber	= BytesUtil.getInt(p , 58 ,2);
		encryptionFlag	= p[61]; 
		
		totalSize	= BytesUtil.getInt(p , 64 , 4);
		dataSize	= BytesUtil.getInt(p , 68 , 4);
		modifiedCount	= BytesUtil.getInt(p , 73 , 4);
		freeBlock	= BytesUtil.getInt(p , 77, 2);
		
		tableFlag	= p[79];
		headerEnd	= BytesUtil.getInt(p , 81, 2);
		tableOptions	= p[85]; // 85
		// fileType is a signed byte, so codes 0x80 to 0xFF arrive negative and fail the lower
		// bound; block sizes must be 1 to 32 KB and versions 3 to 12.
		if (fileType>8 || fileType<0)
			throw SQLState.SQLException("An unkown Paradox file type. Please email support@vendor.example a sample file for support.",786690);
		if (blockSize<1024 || blockSize>32768)
			throw SQLState.SQLException("An unkown Paradox block size. Please email support@vendor.example a sample file for support.",786690);
		if (version<3||version>12)
			throw SQLState.SQLException("An unkown Paradox file version. Please email support@vendor.example a sample file for support.",786690);
		// maxBlockNumber must equal lastBlockNumber, primary key fields cannot outnumber fields, and 1..255
		// fields are allowed.
		if (	recordSize==0 || 
			dataOffset==0 || 
			fieldCount<=0 || 
			fieldCount>=256 || 
			maxBlockNumber!=lastBlockNumber ||
			primaryKeyCount>fieldCount)
		{
			throw SQLState.SQLException("An invalid Paradox file header: inner code 0x002",147456);
		}
		int offset = 0;
		// Keeps 120 bytes for version 5+ tables that are neither variable nor secondary and 88
		// otherwise; only the 120-byte form has the fields at 88..119.
		headerBytes = ArrayUtil.subArray(p , 0 , headerSizeFor(fileType , version));
		if (headerBytes.length == 120){
			indexSeq = (short)BytesUtil.getInt(p , 88 , 2);
			memoIndex = (short)BytesUtil.getInt(p , 90 , 2);
			seedValue = BytesUtil.getInt(p , 92 , 4);
			timestamp = BytesUtil.getInt(p , 96 , 4);
			maxFieldIndex = BytesUtil.getInt(p , 100 , 2);
			auxCount = BytesUtil.getInt(p , 102 , 2);
			extOffset = BytesUtil.getInt(p , 104 , 2);
			codePageId = BytesUtil.getInt(p , 106 , 2);
			reserved110 = BytesUtil.getInt(p , 110 , 2);
			modCounter = BytesUtil.getInt(p , 112 , 4);
			openCounter = BytesUtil.getInt(p , 116 , 4);	
		
			// maxFieldIndex must exceed fieldCount, e.g. 5 fields need at least 6.
			if (maxFieldIndex<=fieldCount)
				throw SQLState.SQLException("An invalid Paradox file header: inner code 0x003",147456);
		}
		else codePageId = codePageFor(sortOrderCode);
		// Any nonzero key makes readHeader throw, so parsing continues only for unkeyed files.
		encryptionKey = (headerBytes.length == 88? tableId : seedValue);
		if (encryptionKey!=0) {
		
			throw SQLState.SQLException("You're using an evaluation package. Only commercial package supports encrypted Paradox table.",40960);
		}

		// Grows the buffer when the descriptor area up to dataOffset exceeds 256 bytes; the next
		// read starts at headerBytes.length, so index 0 of p now matches that file offset.
		if(p.length < dataOffset - headerBytes.length){
			p = new byte[dataOffset - headerBytes.length];
		}
		if (handle.readAt(headerBytes.length , p , 0 , dataOffset - headerBytes.length)< dataOffset - headerBytes.length)
			throw SQLState.SQLException("An invalid Paradox file header: inner code 0x004",147456);
		offset=0;
		// Each field has a 2-byte descriptor, type then size byte, and field i starts at the sum
		// of the earlier column sizes in the record.
		columns = new ParadoxColumn[fieldCount];
		int dataByteOffset = 0;
		for (int i=0; i< columns.length; i++){
			columns[i] = new ParadoxColumn(i, dataByteOffset);
			ColumnDefinition.initColumn(columns[i], p[offset], p[offset+1] & 0xFF, dataByteOffset);
			offset += 2;
			dataByteOffset += columns[i].getColumnSize();
		}

		// The summed column sizes must equal recordSize, except that variable and secondary
		// records may be 6 bytes longer; e.g. columns of 10 and 4 bytes allow recordSize 14, or 20
		// for those types.
		if (dataByteOffset != recordSize && (dataByteOffset != recordSize-6 || (!isVariableType(fileType) && !isSecondaryType(fileType) )))
			throw SQLState.SQLException("The record size is inconsistent with column information.",147456);
		extraOffset = BytesUtil.getInt(p , offset , 4);
		offset += 4;

		// Plain and memo types have one 4-byte aux entry per field here, which is skipped rather
		// than parsed.
		if (hasAuxFields(fileType))
		   offset += 4 * fieldCount;
		// The name area is 0x4F bytes before version 12 and 0x105 bytes from version 12 onward.
		tableProps = ArrayUtil.extractUntil(p , offset , nameAreaSize(version) , (byte)0);
		offset+=nameAreaSize(version);
		// Version 4+ plain and memo tables list zero-terminated column names next; each name must
		// be 1 to 261 bytes, and the offset moves past its terminator.
		if (version>= 4 && !isVariableType(fileType) && !isSecondaryType(fileType) ){
			for (int i =0;i<columns.length;i++){
				columns[i].data = ArrayUtil.extractUntil(p , offset ,  (p.length - offset), (byte)0x00);
				if (columns[i].data.length>261||columns[i].data.length==0)
					throw SQLState.SQLException("An invalid Paradox column name length",213249);
				offset +=columns[i].data.length +1 ;
			}
			if (encryptionKey!=0 && encryptionFlag!=0) {
				offset += 256 * ((encryptionFlag * (24 + fieldCount) - 1) / 256 + 1) + fieldCount;
			}
			// From version 5 the name list must end at file position 88 + auxCount, followed by a
			// 2-byte index per field. For non-memo types an index equal to maxFieldIndex raises it
			// by one and a larger one is rejected, e.g. maxFieldIndex 6 and an index of 6 leave it
			// at 7.
			if (version > 4) {
				if (headerBytes.length + offset != 88 + auxCount)
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x005",147456);
				for (int i = 0; i < fieldCount; i++) {
					columns[i].index = BytesUtil.getInt(p , offset, 2);
					if (columns[i].index >= maxFieldIndex && !isMemoType(fileType)) {
						if (columns[i].index != maxFieldIndex)
							throw SQLState.SQLException("An invalid Paradox file header: inner code 0x006",147456);
							maxFieldIndex = columns[i].index + 1;
					}
					offset += 2;
				}
			}
			int end;
			// 120-byte headers then carry the code page name, which must start at file position 88
			// + reserved110 and be non-empty.
			if (headerSizeFor(fileType, version) != 88) {
				if (headerBytes.length+offset != 88 + reserved110)
					throw SQLState.SQLException("An invalid Paradox file heade: inner code 0x007r",147456);
				end = ArrayUtil.indexOf(p , offset , p.length-offset , (byte)0);
				if (end<=offset)
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x007",147456);
				codePageName = ArrayUtil.extractUntil(p , offset , end - offset , (byte)0x00);
				offset += codePageName.length + 1;
			}
			
			// Extended types add one more non-empty string at file position 88 + extOffset, kept
			// in extraBytes.
			if (isExtendedType(fileType)) {
				if (headerBytes.length+offset != 88 + extOffset)
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x008",147456);
				end = ArrayUtil.indexOf(p , offset , p.length-offset , (byte)0);
				if (end<=offset)
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x009",147456);
				extraBytes = ArrayUtil.extractUntil(p , offset , end-offset , (byte) 0x00);
				offset += (extraBytes.length+1);
			}
			// All parsed header data must end at or before headerEnd.
			if (headerBytes.length+offset > headerEnd)
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x00A",147456);
		}
		// Derived sizes are computed only after every check above has passed.
		computeDerived();
		}
		

		/**
		 * Gives 0x78 (120) bytes for version 5+ tables that are neither variable nor secondary and
		 * 0x58 (88) otherwise, e.g. 120 for a version 7 keyed table and 88 for a version 4 one.
		 */
		private static int headerSizeFor(byte fileType, int version)
		{
			return version >= 5 && !isVariableType(fileType) && !isSecondaryType(fileType) ? 0x78 : 0x58;
		}

		private static int nameAreaSize(int version)
		{
			return version < 12 ? 0x4F : 0x105;
		}

		/**
		 * Maps a sort order code from an 88-byte header to a code page id, e.g. 84 gives 850 and
		 * 98 gives 1252; any code not listed throws an SQLException naming it.
		 */
		private static int codePageFor(short sortOrder)
		throws SQLException
		{
			switch(sortOrder)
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
			}
			throw SQLState.SQLException("Paradox has an unsupported sortOrder:"+sortOrder,139264);
		}

		/**
		 * Builds a new header in memory from column hints, a table type and a charset, computing
		 * the layout offsets that buildHeader later writes. Hints may be ParadoxColumn objects,
		 * which are copied, or FieldHint values, which are converted using the charset.
		 */
		protected void initialize(
		ObjectVector filedhints, 
		int primaryKeyCount, 
		byte fileType,
		byte version, 
		int blockSize, 
		byte[] userBytes, 
		byte[] tableProperties, 
		byte[] extraBytes, 
		String charset) 
		throws SQLException 
		{
			// fileType is reassigned before any predicate below runs, so a keyed request with key
			// fields gets the flat layout throughout.
			if (fileType==TYPE_KEYED && primaryKeyCount>0)
				fileType = TYPE_FLAT;
			this.fileType = fileType;
			this.version = version;
			this.blockSize = blockSize;
			this.userBytes = userBytes;
			this.tableProps = tableProperties;
			this.extraBytes = extraBytes;
			// The code page id picks the sort order code and code page name written to the header;
			// 0 and 437 share an entry, 620 and 1251 both use sort code 143, 865 depends on the
			// version, and unlisted ids throw.
			codePageId = com.valsalia.charset.CodePages.codePageId(charset);
	
			switch(codePageId){
				case 0: 
				case 437: {sortOrderCode=0; codePageName = "ascii".getBytes();}break;	
				case 592: {sortOrderCode=91;codePageName="il2czw".getBytes();}break;
				case 620: {sortOrderCode=143;codePageName="polish".getBytes();}break;
				case 737: {sortOrderCode=74;codePageName="grcp437".getBytes();}break;
				case 850: {sortOrderCode=84;codePageName="intl850".getBytes();}break;
				case 852: {sortOrderCode=13;codePageName="czech".getBytes();}break;
				case 857: {sortOrderCode=198;codePageName="turk".getBytes();}break;
				case 860: {sortOrderCode=248;codePageName="DB860PT0".getBytes();}break;
				case 861: {sortOrderCode=208;codePageName="iceland".getBytes();}break;
				case 862: {sortOrderCode=125;codePageName="hebrew".getBytes();}break;
				case 863: {sortOrderCode=225;codePageName="DB863CF1".getBytes();}break;
				case 865: {
						if (version<=4){
							sortOrderCode=130;codePageName="nordan".getBytes();
						}else {sortOrderCode=230;codePageName="nordan40".getBytes();}
					}break;
				case 866: {sortOrderCode=192;codePageName="cyrr".getBytes();}break;
				case 867: {sortOrderCode=226;codePageName="cskamen".getBytes();}break;	
				case 868: {sortOrderCode=71 ;codePageName="Bulgaria".getBytes();}break;
				case 874: {sortOrderCode=166;codePageName="thai".getBytes();}break;	
				case 895: {sortOrderCode=48;codePageName="czechw".getBytes();}break;		
				case 932: {sortOrderCode=10;codePageName="japan".getBytes();}break;
				case 936: {sortOrderCode=3 ;codePageName="china".getBytes();}break;
				case 949: {sortOrderCode=18;codePageName="korea".getBytes();}break;
				case 950: {sortOrderCode=132;codePageName="taiwan".getBytes();}break;

				case 1250:{sortOrderCode=94;codePageName="anpolish".getBytes();}break;
				case 1251:{sortOrderCode=143;codePageName="ancyrr".getBytes();}break;
				case 1252:{sortOrderCode=98;codePageName="ANSIINTL".getBytes();}break;
				case 1253:{sortOrderCode=14;codePageName="angreek1".getBytes();}break;	
				case 1254:{sortOrderCode=213;codePageName="ANTURK".getBytes();}break;	
				case 1255:{sortOrderCode=76;codePageName="ANHEBREW".getBytes();}break;
				case 1256:{sortOrderCode=63;codePageName="BLWINAR0".getBytes();}break;
				default: {throw SQLState.SQLException("Paradox doesn't support codePageID "+codePageId+". Please email support@vendor.example a paradox sample file and tell him what's your local charset for support.",786688);}
			}
	
			fieldCount = filedhints.size();
			// headerEnd accumulates the header length: base header, 2 bytes per descriptor, 4 for
			// extraOffset, 4 per field for aux types, then the name area. A version 7 keyed table
			// with 3 fields gives 120 + 6 + 4 + 12 + 79 = 221 before names.
			headerEnd = headerSizeFor(this.fileType, version) + 2 * fieldCount + 4;
			if (hasAuxFields(this.fileType))
				headerEnd += 4 * fieldCount;
			headerEnd += nameAreaSize(this.version);
		
			columns = new ParadoxColumn[fieldCount];
			ParadoxColumn c;
			int dataByteOffset;
			dataByteOffset = 0;
			for (int i =0;i<fieldCount;i++){
				Object o = filedhints.elementAt(i);
				c = new ParadoxColumn(i,dataByteOffset);
				if (o instanceof ParadoxColumn)
					c.copyFrom((ParadoxColumn)o);
				else
					ColumnDefinition.setupColumn(c ,(FieldHint)o, charset);
				// Plain and secondary tables number fields 1..n; other types keep a copied nonzero
				// index and use i+1 only when it is zero.
				if (isPlainType(this.fileType)|| isSecondaryType(this.fileType) || c.index==0)
				   c.index = i+1;
				// length is set to the column's starting byte offset within the record.
				c.length=dataByteOffset;
				dataByteOffset += c.getColumnSize();
				// Version 4+ plain and memo tables store each name plus a terminating zero, the
				// same condition readHeader uses for its name loop.
				if (this.version >=4 && !isVariableType(this.fileType) && !isSecondaryType(this.fileType)) //write name length
				   headerEnd += c.data.length + 1;
				columns[i]=c;
			}		
			recordSize=dataByteOffset;
			// Variable and secondary records get the 6 extra bytes that readHeader's size check
			// allows. For memo types the key columns set option bits: 0x20 for an alpha key and 1
			// for a large-type key, the bit computeDerived reads as hasIndex.
			if (isVariableOrSecondary(this.fileType)){
				recordSize += 6;
				this.modifiedCount = 1;
			}else if(isMemoType(this.fileType)){
				for (int i=0;i<primaryKeyCount;i++){
					if (columns[i].fieldType == ColumnDefinition.TYPE_ALPHA) tableOptions |= 0x20;
					if (ColumnDefinition.isLargeType(columns[i].fieldType)) tableOptions |= 1;
				}
			}
			if (isMemoType(this.fileType)){
				// Memo types keep the first column's index in sortOrder, cut to one byte.
				this.sortOrder = (short)(byte)columns[0].index;		
			}
			// auxCount records where the index list starts relative to 0x58, matching readHeader's
			// check against 88 + auxCount.
			this.auxCount = headerEnd - 0x58;
	
			if (this.version>4 )
				headerEnd += 2 * fieldCount;
	
			// reserved110 and extOffset likewise record the positions, relative to 0x58, of the
			// code page name and extra string that readHeader verifies.
			if (headerSizeFor(this.fileType, version)!=0x58){
				this.reserved110 = headerEnd - 0x58;
				headerEnd += codePageName.length+1;
			}
			
			if (isExtendedType(this.fileType))
			{
				this.extOffset = headerEnd - 0x58;
				headerEnd += this.extraBytes.length + 1;
			}
	
			// make file block size sane
			if (this.blockSize<1024){
				// A block size under 1024 is replaced by one chosen from the record size: under 32
				// bytes gives 2048, under 64 gives 4096, under 256 gives 16384, otherwise 32768.
				if (this.recordSize < 32)
					this.blockSize = 2048;
				else if (this.recordSize < 64)
					this.blockSize = 4096;
				else if (this.recordSize < 256)
					this.blockSize = 16384;
				else
					this.blockSize = 32768;
			}
			// dataOffset is the next multiple of 2048 strictly above headerEnd, e.g. headerEnd 221
			// gives 2048 and headerEnd 2048 gives 4096.
			this.dataOffset = (headerEnd/2048+1) * 2048;
			// With key fields the count and a fixed keyValue are stored; without them the count is
			// zeroed and keyValue is left as it was.
			if (primaryKeyCount>0)
			{
				this.primaryKeyCount = primaryKeyCount;
				this.keyValue = -2093605228;
			}else{
				this.primaryKeyCount = 0;
			}
	
			this.auxOffset = -2093591974;
			// extraOffset lies 4 + 6 bytes per field past auxOffset; buildHeader counts the aux
			// entries from it.
			this.extraOffset = this.auxOffset + 4 + 6 * fieldCount;
			// Only 120-byte headers get tableId, index and memo sequence words of 256 + version
			// (263 for version 7) and maxFieldIndex of fieldCount + 1, which passes readHeader's
			// check that it exceed fieldCount.
			if (headerSizeFor(this.fileType, version)==0x78){
				this.tableId = -16711936;
				indexSeq = this.memoIndex = (short)(256 + this.version);
				this.maxFieldIndex = this.fieldCount + 1;
			}
	
			computeDerived();
		}

		/**
		 * A block holds (blockSize - 6) / recordSize records, e.g. 2048-byte blocks and 30-byte
		 * records give 68, and capacity multiplies that by maxBlockNumber.
		 */
		private void computeDerived()
		{
			recordsPerBlock = (blockSize - 6) / recordSize;
			capacity = maxBlockNumber * recordsPerBlock;
			// In plain tables any column marked isKey sets hasCodedField, and the key length is
			// the sum of the leading primaryKeyCount column sizes, e.g. 4 + 10 = 14, or the whole
			// record when there is no key.
			if (isPlainType(fileType))
			{
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].isKey) {
						hasCodedField = true;
					}
				}
				if (primaryKeyCount > 0) {
					keyLength = 0;
					for (int i = 0; i < primaryKeyCount; i++) {
						keyLength += columns[i].getColumnSize();
					}
				}else{
					keyLength = recordSize;
				}
			}
			else
			{
				// Variable and secondary keys leave out the 6 trailing record bytes; memo types
				// leave out 2 and take hasMemo from option bit 0x10 and hasIndex from bit 1.
				hasCodedField = false;
				if (isVariableOrSecondary(fileType))
					keyLength = recordSize - 6;
				else
				{
					keyLength = recordSize - 2;
					hasMemo = (tableOptions & 0x10) != 0;
					hasIndex = (tableOptions & 1) != 0;
				}
			}
		}

		/**
		 * Blocks are numbered from 1, so block 3 with dataOffset 2048 and 4096-byte blocks starts
		 * at 2048 + 2 * 4096 = 10240; long arithmetic keeps large offsets from overflowing int.
		 */
		protected long blockOffset(int index){
		   return (long)dataOffset + (long)(index-1)*(long)blockSize;
		}

	/**
	 * Serializes the fields into a new zeroed array of dataOffset bytes, so the gap up to the data
	 * area stays zero; dataOffset must exceed headerEnd, as initialize ensures. Several fields are
	 * written only for the table types that use them, and the part after 0x58 follows the order
	 * readHeader parses.
	 */
	private final byte[] buildHeader()
	throws SQLException
	{
		byte[] arr = new byte[this.dataOffset];
		BytesUtil.putInt(this.recordSize, arr , 0 , 2);
		BytesUtil.putInt(this.dataOffset, arr , 2 , 2);
		arr[4] = fileType;
		// The block size is stored in kilobytes in one byte, the inverse of readHeader's multiply
		// by 1024.
		BytesUtil.putInt(this.blockSize/1024, arr , 5 , 1);
		BytesUtil.putInt(this.recordCount, arr , 6 , 4);
		BytesUtil.putInt(this.blockCount, arr , 10 , 2);
		BytesUtil.putInt(this.maxBlockNumber, arr , 12 , 2);
		BytesUtil.putInt(this.firstBlock, arr , 14 , 2);
		BytesUtil.putInt(this.lastBlock,arr , 16 , 2);
		arr[20] = flags;
		if (isMemoType(fileType))
		  BytesUtil.putInt((int)this.sortOrder, arr , 21 , 1);
		BytesUtil.putInt(this.keyValue, arr , 22 , 4);
		if (isVariableOrSecondary(fileType)){
			BytesUtil.putInt(this.rootBlock, arr , 30 , 2);
			BytesUtil.putInt((int)this.rootIndex, arr , 32 , 1);
		}
		BytesUtil.putInt(this.fieldCount, arr , 33 , 2);
		if(isMemoType(fileType) || fileType == TYPE_FLAT)
			BytesUtil.putInt(this.primaryKeyCount, arr , 35 , 2);
		BytesUtil.putInt(this.tableId,arr , 37 , 4);
		BytesUtil.putInt((int)this.sortOrderCode, arr , 41 , 1);
		ArrayUtil.putBytes(this.userBytes , arr , 44);//44-47
		// Byte 48 gets auxOffset plus 2 per field; readHeader reads auxOffset from byte 52 and
		// does not read byte 48 back.
		BytesUtil.putInt(this.auxOffset + this.fieldCount * 2, arr , 48 , 4);
		BytesUtil.putInt(this.auxOffset, arr , 52 , 4);
		arr[56] = this.autoIncFlag;
		arr[57] = this.version;
		BytesUtil.putInt(this.lastBlockNumber, arr , 58 , 2);
		arr[61] = this.encryptionFlag;
		if (hasAuxFields(fileType))
		{
			BytesUtil.putInt(3871,arr , 62 , 2);
		}
		BytesUtil.putInt(this.totalSize, arr , 64 , 4);
		BytesUtil.putInt(this.dataSize, arr , 68 , 4);
		BytesUtil.putInt(this.modifiedCount, arr , 73 , 4);
		BytesUtil.putInt(this.freeBlock, arr , 77 , 2);
		arr[79] = this.tableFlag;
		BytesUtil.putInt(this.headerEnd, arr , 81 , 2);
		arr[85] = this.tableOptions;
		if (isMemoType(fileType))
		{
		}
		if ((isPlainType(fileType) && version>=5) || isMemoType(fileType))
		{
			arr[86] = (byte) 32;
		}
		// offset is the write position; descriptors start right after the 88- or 120-byte fixed
		// part.
		int offset = 0x58;
		if (headerSizeFor(fileType, version)==0x78)
		{
			BytesUtil.putInt(indexSeq,arr,88,2);
			BytesUtil.putInt(memoIndex,arr,90,2);
			BytesUtil.putInt(seedValue,arr,92,4);
			timestamp=(int)(TimeUtil.currentTimeMillis()/1000);
			BytesUtil.putInt(timestamp,arr,96,4);
			BytesUtil.putInt(maxFieldIndex,arr,100,2);
			BytesUtil.putInt(auxCount,arr,102,2);
			BytesUtil.putInt(extOffset,arr,104,2);
			BytesUtil.putInt(codePageId,arr,106,2);
			BytesUtil.putInt(257,arr,108,2);
			BytesUtil.putInt(reserved110,arr,110,2);
			BytesUtil.putInt(modCounter,arr,112,4);
			BytesUtil.putInt(openCounter,arr,116,4);	
			offset = 0x78;
		}
		for (int i=0;i<columns.length;i++)
		{
			arr[offset++] = columns[i].fieldType;
			// Type 23 stores the scale in the size byte instead of the column size.
			arr[offset++] = (byte)(columns[i].fieldType == 23 ? columns[i].getScale() : columns[i].getColumnSize()); // column length
		}
		BytesUtil.putInt(extraOffset, arr , offset , 4); 
		offset += 4;
		// Aux entries are running offsets that start nameAreaSize past extraOffset and grow by
		// each name length plus 1, e.g. names of 2 and 5 bytes from base B give B and B + 3.
		if (hasAuxFields(fileType))
		{
			int aoffset = extraOffset + nameAreaSize(version);
			for (int i = 0; i < columns.length; i++) {
				BytesUtil.putInt(aoffset,arr , offset , 4);
				aoffset += columns[i].data.length + 1;
				offset += 4;
			}
		}
		// The name area has a fixed size, so bytes beyond tableProps stay zero from the new array.
		ArrayUtil.putBytes(tableProps , arr, offset);
		offset += nameAreaSize(version);
		// The tail mirrors readHeader: names whose terminators come from the zeroed array, indexes
		// from version 5, the code page name for 120-byte headers and extraBytes for extended
		// types.
		if (version>=4 && !isVariableType(this.fileType) && !isSecondaryType(this.fileType))
		{
			for (int i=0;i<columns.length;i++){
				ArrayUtil.putBytes(columns[i].data , arr , offset);
				offset += columns[i].data.length + 1;
			}
			if (version>4)
			  for (int i = 0; i < columns.length; i++)
			  {
				BytesUtil.putInt(columns[i].index,arr , offset , 2);
				offset += 2;
			  }
			if (headerSizeFor(fileType, version)!=0x58)
			{				
				ArrayUtil.putBytes(codePageName , arr , offset);
				offset += codePageName.length+1;
			}	
			if (isExtendedType(fileType))
			{
				ArrayUtil.putBytes(extraBytes , arr , offset);
				offset += extraBytes.length + 1;
			}
		}
		return arr;
	}
	
	/**
	 * Linear search comparing the raw name bytes with each column's data, so the first of
	 * duplicate names wins; the charset is used only to render the name in the error when nothing
	 * matches.
	 */
	protected static ParadoxColumn findColumn(FileHeader h , byte[] columnName , String charset)
	throws SQLException{
		ParadoxColumn[] c = h.columns;
		for (int i =0;i<c.length;i++){
			if (ArrayUtil.bytesEqual(columnName , c[i].data))
				return c[i];
		}
		throw SQLState.SQLException("Failed to find column "+ TextUtil.toText(columnName , charset),786692);
	}
	
	/** Write the header to file.
	 */
	protected void writeHeader(FileHandle handle)throws SQLException
	{
		// Writes the whole header, including the zero padding up to block 1.
		handle.write(0 , buildHeader());
	}
	
	/** 
	 * update the header on disk.
	 */
	protected void updateHeader(FileHandle handle)throws SQLException
	{
		// Patches only the counters and block pointers that change during use into headerBytes,
		// leaving the rest of the parsed layout untouched, then writes the 88 or 120 bytes back at
		// offset 0.
		BytesUtil.putInt( recordCount , headerBytes , 6 , 4 );
		BytesUtil.putInt( blockCount , headerBytes , 10 , 2 );
		BytesUtil.putInt( maxBlockNumber , headerBytes , 12 , 2 );
		BytesUtil.putInt( firstBlock , headerBytes , 14 , 2 );
		BytesUtil.putInt( lastBlock , headerBytes ,16 , 2 );
		headerBytes[20] = flags;
		if ( isVariableOrSecondary(fileType) ){
			BytesUtil.putInt( rootBlock , headerBytes , 30 , 2 );
			BytesUtil.putInt( (int)rootIndex , headerBytes , 32 , 1 );
		}
		BytesUtil.putInt(lastBlockNumber ,headerBytes , 58 , 2 );
		BytesUtil.putInt( this.modifiedCount , headerBytes , 73 , 4 );
		BytesUtil.putInt( freeBlock , headerBytes , 77 , 2 );
		// 120-byte headers also get the current time in seconds, and both counters are
		// pre-incremented, so each update raises them by one.
		if(headerBytes.length>0x58){
			timestamp=(int)(TimeUtil.currentTimeMillis()/1000);
			BytesUtil.putInt(timestamp , headerBytes, 0x60 , 4);
			BytesUtil.putInt(++modCounter , headerBytes , 0x70 , 4);
			BytesUtil.putInt(++openCounter , headerBytes , 0x74 , 4);
		}
		handle.write(0L , headerBytes);
	}
	
	/**
	 * Rereads headerBytes from disk, its length deciding how much is read, and refreshes the
	 * fields updateHeader writes plus the root pointers, user bytes and auto-increment flag.
	 */
	protected void loadHeaderFields(FileHandle handle)throws SQLException{
		handle.read(0L , headerBytes);
		recordCount = BytesUtil.getInt(headerBytes , 6 , 4);
		blockCount = BytesUtil.getInt(headerBytes , 10 , 2);
		maxBlockNumber = BytesUtil.getInt(headerBytes , 12 , 2);
		firstBlock = BytesUtil.getInt(headerBytes , 14 , 2);
		lastBlock = BytesUtil.getInt(headerBytes , 16 , 2);
		flags = headerBytes[20];
		rootBlock = BytesUtil.getInt(headerBytes , 30 , 2);
		rootIndex = BytesUtil.unsignedByte(headerBytes[32]);
		userBytes = ArrayUtil.subArray(headerBytes , 44 , 4); // 44-47
		autoIncFlag	= headerBytes[56]; // 56
		lastBlockNumber	= BytesUtil.getInt(headerBytes , 58 , 2);
		modifiedCount	= BytesUtil.getInt(headerBytes , 73 , 4);
		freeBlock	= BytesUtil.getInt(headerBytes , 77 , 2);
		if(headerBytes.length>0x58){
			timestamp = BytesUtil.getInt(headerBytes , 0x60 , 4);
			modCounter = BytesUtil.getInt(headerBytes , 0x70 , 4);
			openCounter = BytesUtil.getInt(headerBytes , 0x74 , 4);
		}
	}
	
	/**
	 * Reads the block at its file offset; with a nonzero key the bytes are passed through
	 * ParadoxBlockCipher in place using the block number. Returns the read call's result.
	 */
	protected int readBlock(int block , byte[] target , FileHandle h) throws SQLException{
		long blockOffset = blockOffset(block);
		if (encryptionKey==0) return h.read(blockOffset , target);
		int retval = h.read(blockOffset , target);
		ParadoxBlockCipher.transformBlocks(target , target , encryptionKey , blockSize , (short)block);
		return retval;
	}
	
	protected void writeBlockPart(int block , int partStart , byte[] partBytes , FileHandle h) throws SQLException{
		long blockOffset = blockOffset(block);
		if (encryptionKey==0)
			h.read(blockOffset+partStart , partBytes);
		else synchronized(this){
			readBlock(block , blockBuffer , h);
			ArrayUtil.copy(blockBuffer , partStart , partBytes , 0 ,  partBytes.length);
		}
	}
	
	/**
	 * Writes a whole block, transforming it into blockBuffer first when keyed, then rewrites byte
	 * 20 with the current flags and, for 120-byte headers, increments both counters at 0x70 and
	 * writes those 8 bytes.
	 */
	protected void writeBlock(int block , byte[] block0 , FileHandle h) throws SQLException{
		long blockOffset = blockOffset(block);
		if (encryptionKey==0)
			h.write( blockOffset , block0);
		else synchronized(this){
			ParadoxBlockCipher.inverseTransformBlocks(block0 , blockBuffer , encryptionKey , blockSize , (short)block);
			h.write(blockOffset , blockBuffer);
		}
		// headerBytes is null when the header came only from initialize, and then the header patch
		// is skipped.
		if (headerBytes!=null){
			headerBytes[20] = flags;
			h.writeByte(20 , headerBytes[20]);
			if (headerSizeFor(fileType, version) == 0x78)
			{
				BytesUtil.putInt(++modCounter , headerBytes, 0x70, 4);
				BytesUtil.putInt(++openCounter , headerBytes, 0x74, 4);
				h.writeAt( 0x70 , headerBytes, 0x70 , 8);
			}
		}
	}
	
	/**
	 * Writes length bytes of buf at start within the block. Unkeyed files are written in place;
	 * keyed ones reread the block, splice the range into blockBuffer and rewrite it through
	 * writeBlock, whose nested synchronized block reenters the lock already held.
	 */
	protected void writeBlockRange(int block , int start , byte[] buf , int offset , int length , FileHandle h) throws SQLException{
		long blockOffset = blockOffset(block);
		if (encryptionKey==0)
			h.writeAt(blockOffset + start , buf , offset , length);
		else synchronized(this){
			readBlock(block , blockBuffer , h);
			ArrayUtil.copy(buf , offset , blockBuffer , start , length);
			writeBlock(block , blockBuffer , h);
		}
	}
}

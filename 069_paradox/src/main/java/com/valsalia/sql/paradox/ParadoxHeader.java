/*
 * Parses the fixed part of a table file header (88 or 120 bytes) and the variable part after it,
 * checks both, and builds the column layout. It can also build a header from column definitions
 * and write the whole header out. Later, only the counters in the stored fixed bytes are updated
 * and rewritten. It maps 1-based block numbers to file offsets to read and write block data, and
 * takes a locked whole-block path through ParadoxCrypt when cryptoKey is nonzero. Call readHeader
 * or initFromSchema first, because the block methods and countRecordsLayout depend on the sizes
 * those set; the header-buffer methods need the buffer only readHeader creates.
 */
package com.valsalia.sql.paradox;

import com.valsalia.binary.ByteConvert;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Clock;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.sql.ColumnMeta;

import java.sql.SQLException;

/**
 * Header of a Paradox table file: reads, builds and writes it, and reads or writes the data blocks.
 */
class ParadoxHeader
{
	/**
	 * Types 0 and 2 count as fixed; countRecordsLayout gives only these the blob check and the
	 * key-column keyLength.
	 */
	protected static boolean isFixedType( byte fileType ) {
		return fileType == TYPE_FIXED || fileType == TYPE_KEYED_FIXED;
	}
	protected static boolean isDbType( byte fileType ) { return fileType == TYPE_DB; }
	/**
	 * Indexed types (fixed or secondary) store an extra 4-byte value per field after the data
	 * offset, which readHeader skips and serializeHeader writes.
	 */
	protected static boolean isIndexedType( byte fileType ) { return isFixedType( fileType ) || isSecondaryType( fileType ); }
	/**
	 * Data types (1, 4, 7) use the short 88-byte header and add 6 bytes to the record size.
	 */
	protected static boolean isDataType( byte fileType ) { return isDbType( fileType ) || isMemoType( fileType ); }
	protected static boolean isMemoType( byte fileType ) { return fileType == TYPE_MEMO || fileType == TYPE_INDEXED_MEMO; }
	protected static boolean isSecondaryType( byte fileType ) { return isSecondaryFixedType( fileType ) || isSecondaryKeyedType( fileType ); }
	/**
	 * Types 3 and 5; the other secondary pair (6 and 8) is tested below and alone carries the
	 * trailing auxData string.
	 */
	private static boolean isSecondaryFixedType( byte fileType ) { return fileType == TYPE_SECONDARY_FIXED || fileType == TYPE_SECONDARY_KEYED; }
	private static boolean isSecondaryKeyedType( byte fileType ) { return fileType == TYPE_LINK || fileType == TYPE_LINK_KEYED; }

	/**
	 * Codes stored at header offset 4; readHeader rejects any value outside 0..8.
	 */
	static final byte TYPE_FIXED=0x00;
	static final byte TYPE_KEYED_FIXED=0x02;
	static final byte TYPE_DB=0x01;
	static final byte TYPE_MEMO=0x04;
	static final byte TYPE_INDEXED_MEMO=0x07;

	static final byte TYPE_SECONDARY_FIXED=0x03;
	static final byte TYPE_SECONDARY_KEYED=0x05;
	static final byte TYPE_LINK=0x06;
	static final byte TYPE_LINK_KEYED=0x08;

	/**
	 * Length is 88 or 120, as chosen by headerSizeFor, and decides which extended fields the
	 * buffer methods touch.
	 */
	byte[] headerBuffer;		// the fixed header part as read, written back with updated counters

	int recordSize;				// offset 0x00 record size in bytes
	int headerSize;				// offset 0x02 total header size in bytes
	byte fileType;				// offset 0x04 file type
	/**
	 * Held in bytes in memory: readHeader multiplies the stored byte by 1024 and serializeHeader
	 * divides it back.
	 */
	int blockSize;				// offset 0x05 block size, stored in KB
	int recordCount;			// offset 0x06 number of data records
	int dataBlockCount;			// offset 0x0a
	int fileBlockCount;			// offset 0x0c
	int auxBlockCount;			// offset 0x0e
	int fileStatus;				// offset 0x10
	byte indexFlag;				// offset 0x14
	short sortOrderFlag;		// offset 0x15
	int keyValue;				// offset 0x16
	int autoIncrement;			// offset 0x1e
	short sortOrderId;			// offset 0x20
	int fieldCount;				// offset 0x21 number of fields
	int keyFieldCount;			// offset 0x23 number of key fields

	int encryptionHash;			// offset 0x25
	short sortOrderCode;		// offset 0x29 sort order code
	byte fieldFlags;			// offset 0x2a
	byte[] encryptionSeed;		// offset 0x2c
	int reservedField;
	int fieldBlockOffset;		// offset 0x34
	byte fileStatusFlags;		// offset 0x38
	byte fileVersion;			// offset 0x39 file version
	int updateCount;			// offset 0x3a
	byte tableFlags;			// offset 0x3d
	int primaryIndexBlock;		// offset 0x40
	int indexBlockOffset;		// offset 0x44
	int fileStatsOffset;		// offset 0x49
	int numFieldBlocks;			// offset 0x4d

	byte codePageFlag;			// offset 0x4f
	int headerLength;			// offset 0x51 used length of the header
	byte tableFlags2;			// offset 0x55

	short nullFlagsOffset;		// offset 0x58
	short longFieldCount;		// offset 0x5a
	int encryptionCheckSum;		// offset 0x5c
	int modifiedTime;			// offset 0x60 seconds since January 1st, 1970
	int maxColumnNumber;		// offset 0x64
	int headerExtraLength;		// offset 0x66
	int keyNamesOffset;			// offset 0x68

	int codePage;				// offset 0x6a
	int codePageNameOffset;		// offset 0x6e

	short tableNameOffset;

	ParadoxField[] columns=null;
	byte[] codePageName;
	byte[] auxData;

	int dataOffset;

	byte[] tableName;

	/**
	 * Set by countRecordsLayout from blockSize, recordSize and fileBlockCount; not persisted.
	 */
	int recordsPerBlock;
	int totalRecordCapacity;
	int keyLength;
	boolean hasBlobColumn=false;
	//extended flags
	boolean flagTableBit4;
	/**
	 * Set only for types that are neither fixed nor data, from bits 0x10 and 0x1 of tableFlags2.
	 */
	boolean flagTableBit0;

	/**
	 * Zero means blocks are plain on disk; nonzero routes every block read or write through
	 * ParadoxCrypt and the shared decryptBuffer.
	 */
	int cryptoKey;
	byte[] decryptBuffer;

	/**
	 * Four-byte seed with the given value in byte 2 and zeros elsewhere.
	 */
	protected static byte[] createSeed( byte value ) {
		return new byte[]{0, 0, value, 0};
	}

	/**
	 * Copies byte 1 of the table's seed to byte 0 for data types and to byte 3 for secondary
	 * types; fixed types get four zero bytes.
	 */
	protected static byte[] deriveSeed( ParadoxHeader table, byte fileType ) {
		if( isDataType( fileType ) ) {
			return new byte[]{table.encryptionSeed[1], 0, 0, 0};
		}
		if( isSecondaryType( fileType ) ) {
			return new byte[]{0, 0, 0, table.encryptionSeed[1]};
		}
		return new byte[]{0, 0, 0, 0};
	}

	/**
	 * The first read takes 0x78 (120) bytes, enough for either fixed header size; the variable
	 * part is read after the real fixed size is known.
	 */
	protected void readHeader(com.valsalia.concurrent.ConcurrentFile raf) throws java.sql.SQLException {
		byte[] header=new byte[256];
		if( raf.read(0L, header, 0, 0X78) < 0X78) {
			throw SQLState.SQLException("An invalid Paradox file header: inner code 0x001",147456);
		}

		recordSize=ByteConvert.readInt(header, 0, 2);
		headerSize=ByteConvert.readInt(header, 2, 2);
		fileType=header[4];
		// Example: a stored byte of 4 gives 4096; the check below accepts only 1..32 KB.
		blockSize=ByteConvert.unsignedByte(header[5])*1024;
		recordCount=ByteConvert.readInt(header, 6, 4);
		dataBlockCount=ByteConvert.readInt(header, 10, 2);
		fileBlockCount=ByteConvert.readInt(header, 12, 2);
		auxBlockCount=ByteConvert.readInt(header, 14, 2);
		fileStatus=ByteConvert.readInt(header, 16, 2);
		indexFlag=header[20];
		sortOrderFlag=ByteConvert.readShort(header, 21, 1);
		keyValue=ByteConvert.readInt(header, 22, 4);
		autoIncrement=ByteConvert.readInt(header, 30, 2);
		sortOrderId=ByteConvert.readShort(header, 32, 1);
		fieldCount=ByteConvert.readInt(header, 33, 2);
		keyFieldCount=ByteConvert.readInt(header, 35, 2);
		encryptionHash=ByteConvert.readInt(header, 37, 4);
		sortOrderCode=ByteConvert.unsignedByte(header[41]);
		fieldFlags=header[42];
		encryptionSeed=ArrayUtil.subArray(header, 44, 4);
		fieldBlockOffset=ByteConvert.readInt(header, 52, 4);
		fileStatusFlags=header[56];
		fileVersion=header[57];
		updateCount=ByteConvert.readInt(header, 58, 2);
		tableFlags=header[61];
		primaryIndexBlock=ByteConvert.readInt(header, 64, 4);
		indexBlockOffset=ByteConvert.readInt(header, 68, 4);
		fileStatsOffset=ByteConvert.readInt(header, 73, 4);
		numFieldBlocks=ByteConvert.readInt(header, 77, 2);
		codePageFlag=header[79];
		headerLength=ByteConvert.readInt(header, 81, 2);
		tableFlags2=header[85];

		// fileType is a signed byte, so stored values from 0x80 up are negative and also rejected.
		if(fileType<0 || fileType>8){
			throw SQLState.SQLException("An unkown Paradox file type. Please email support@vendor.example a sample file for support.",0XC0002);
		}

		if(blockSize<1024 || blockSize>32768) {
			throw SQLState.SQLException("An unkown Paradox block size. Please email support@vendor.example a sample file for support.",0XC0002);
		}
		if(fileVersion<3 || fileVersion>12 ){
			throw SQLState.SQLException("An unkown Paradox file version. Please email support@vendor.example a sample file for support.",0XC0002);
		}

		// Cross-checks independent counters: zero sizes, 0 or 256+ fields, more key fields than
		// fields, or fileBlockCount differing from updateCount all fail.
		boolean normal=recordSize!=0 && this.headerSize!=0 && fieldCount>0 && fieldCount<256 && fileBlockCount==updateCount &&keyFieldCount<=fieldCount;
		if( !normal) {
			throw SQLState.SQLException("An invalid Paradox file header: inner code 0x002",147456);
		}

		// Keeps only the fixed part; the 256-byte scratch array is reused below for the variable
		// part.
		headerBuffer=ArrayUtil.copyOf(header,headerSizeFor(fileType,fileVersion));

		// 120-byte headers carry the extended fields; a maxColumnNumber not above fieldCount is
		// rejected.
		if( headerBuffer.length==120) {
			nullFlagsOffset=ByteConvert.readShort( header, 88, 2);
			longFieldCount=ByteConvert.readShort( header, 90, 2);
			encryptionCheckSum=ByteConvert.readInt(header, 92, 4);
			modifiedTime=ByteConvert.readInt(header, 96, 4);
			maxColumnNumber=ByteConvert.readInt(header, 100, 2);
			headerExtraLength=ByteConvert.readInt(header, 102, 2);
			keyNamesOffset=ByteConvert.readInt(header, 104, 2);
			this.codePage=ByteConvert.readInt(header, 106, 2);
			codePageNameOffset=ByteConvert.readInt(header, 110, 2);
			if(this.maxColumnNumber>fieldCount) {
			}else {
				throw SQLState.SQLException("An invalid Paradox file header: inner code 0x003",147456);
			}

		}
		else {
			// 88-byte headers carry no code page, so it is derived from the sort order code; an
			// unlisted code throws.
			this.codePage=toCodePage(this.sortOrderCode);
		}
		// The key comes from offset 0x25 for short headers and 0x5c for long ones; any nonzero key
		// stops the read here.
		this.cryptoKey=headerBuffer.length==88?encryptionHash:encryptionCheckSum;
		if(this.cryptoKey!=0) {
			throw SQLState.SQLException("You're using an evaluation package. Only commercial package supports encrypted Paradox table.",0XA000);
		}
		// The variable part starts right after the fixed part on disk but at index 0 of this
		// array. Example: headerSize 2048 with a 120-byte fixed part reads 1928 bytes.
		if(header.length<headerSize-headerBuffer.length)  {
			header=new byte[headerSize-headerBuffer.length];
		}
		if( raf.read(headerBuffer.length, header, 0, headerSize-headerBuffer.length )< headerSize-headerBuffer.length) {
			throw SQLState.SQLException("An invalid Paradox file header: inner code 0x004",147456);
		}
		// Cursor into the variable part; adding headerBuffer.length gives the absolute header
		// offset used by the checks below.
		int client2Fix=0;

		columns=new ParadoxField[ this.fieldCount];
		int columnsSize=0;
		// Each field takes two bytes, type then length code, and its offset is the running sum.
		// Example: sizes 4 and 10 give offsets 0 and 4 and a total of 14.
		for( int i=0 ; i<columns.length; i++) {
			columns[ i]=new ParadoxField( i, columnsSize);
			ParadoxTypes.defineFromHeader(columns[ i], header[client2Fix++], (header[client2Fix++])&255,columnsSize);
			columnsSize+=columns[i].size();
		}

		// The sum must equal recordSize, except that data types may be exactly 6 bytes short.
		// Example: total 14, recordSize 20 and type 1 pass.
		if( columnsSize != recordSize && (columnsSize != recordSize - 6 || (!isDbType(this.fileType) && !isMemoType(this.fileType)))) {
			throw SQLState.SQLException("The record size is inconsistent with column information.",147456);
		}

		// A 4-byte value follows the field descriptors; indexed types then have 4 more bytes per
		// field, which are skipped.
		this.dataOffset=ByteConvert.readInt(header, client2Fix, 4);

		client2Fix+=4;
		if( isIndexedType(this.fileType)) {
			client2Fix+=(fieldCount*4);
		}
		// The table name ends at its first zero within a fixed block of 79 or 261 bytes; the
		// cursor always moves past the whole block.
		tableName=ArrayUtil.copyUntil(header, client2Fix, columnNameBlockSize(this.fileVersion),(byte)0);

		client2Fix+=columnNameBlockSize(this.fileVersion);
		// Non-data files from version 4 on list zero-terminated column names next, each 1..261
		// bytes long.
		if( this.fileVersion>= 4 &&  !isDbType(this.fileType) && !isMemoType(this.fileType)) {
			for( int i=0 ; i<columns.length; i ++) {
				columns[i].nameBytes=ArrayUtil.copyUntil(header, client2Fix, header.length-client2Fix,(byte)0);
				if(columns[i].nameBytes.length>261 || columns[i].nameBytes.length==0 ){
					throw SQLState.SQLException("An invalid Paradox column name length",0X34001);
				}
				client2Fix+=columns[i].nameBytes.length+1;
			}
			if( cryptoKey!=0 && tableFlags!=0) {
				client2Fix+=256*( ((24+fieldCount)*tableFlags-1)/256+1)+fieldCount;
			}
			// From version 5, the cursor's absolute position must equal 88 + headerExtraLength, so
			// the stored length must match the names just parsed.
			if( this.fileVersion > 4) {
				if(headerBuffer.length+client2Fix != 88+headerExtraLength) {
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x005",147456);
				}
				for( int i=0 ; i<fieldCount ; i ++) {
					columns[i].fieldNumber=ByteConvert.readInt(header, client2Fix, 2);
					// A field number at or above maxColumnNumber must equal it exactly and raises
					// it by one. Example: maximum 5 with number 5 gives 6; number 7 throws.
					if( columns[i].fieldNumber>=this.maxColumnNumber && !isSecondaryType(this.fileType)) {
						if(columns[i].fieldNumber!=this.maxColumnNumber) {
							throw SQLState.SQLException("An invalid Paradox file header: inner code 0x006",147456);
						}
						this.maxColumnNumber=columns[i].fieldNumber+1;
					}
					client2Fix+=2;
				}
			}
			// Long headers then hold a non-empty, zero-terminated code page name at absolute
			// offset 88 + codePageNameOffset.
			if(headerSizeFor(this.fileType, fileVersion)!=88){
				if(headerBuffer.length+client2Fix != 88+codePageNameOffset)
					throw SQLState.SQLException("An invalid Paradox file heade: inner code 0x007r",147456);
				int end=ArrayUtil.indexOfByte(header, client2Fix, header.length-client2Fix,(byte)0);
				if(end<=client2Fix )
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x007",147456);
				codePageName= ArrayUtil.copyUntil(header, client2Fix, end-client2Fix,(byte)0);
				client2Fix+=codePageName.length+1;
			}
			// Types 6 and 8 end with a non-empty, zero-terminated auxData string at 88 +
			// keyNamesOffset.
			if( this.isSecondaryKeyedType(fileType) ) {
				if( headerBuffer.length+client2Fix != 88+keyNamesOffset)
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x008",147456);
				int end=ArrayUtil.indexOfByte(header, client2Fix, header.length-client2Fix,(byte)0);
				if(end<=client2Fix )
					throw SQLState.SQLException("An invalid Paradox file header: inner code 0x009",147456);
				auxData= ArrayUtil.copyUntil(header, client2Fix, end-client2Fix,(byte)0);
				client2Fix+=auxData.length+1;
			}
			// Everything parsed must fit within the used length recorded at offset 0x51.
			if( headerBuffer.length+client2Fix > this.headerLength) {
				throw SQLState.SQLException("An invalid Paradox file header: inner code 0x00A",147456);
			}
		}
		// Derives per-block counts and key length from the fields set above.
		countRecordsLayout();
	}

	/**
	 * 120 bytes for version 5 and later except data types; otherwise 88. Example: type 0 version 7
	 * gives 120; type 1 version 7 gives 88.
	 */
	private static int headerSizeFor(byte fileType, int fileVersion) {
		return (fileVersion >= 5 && !isDbType(fileType) && !isMemoType(fileType)) ? 120 : 88;
	}

	/**
	 * Fixed width of the table-name block: 79 bytes before version 12, 261 from version 12.
	 */
	private static int columnNameBlockSize(int fileVersion) {
		return fileVersion < 12 ? 79 : 261;
	}

	// maps a sort order code to its code page
	private static int toCodePage( short sortOrderCode) throws SQLException {
		int result;
		// Many sort order codes share one code page; any code not listed throws with state
		// 0x22000.
		switch ( sortOrderCode) {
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
				result=437;
				break;
			case 3:
			case 233:
				result=936;
				break;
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
				result=1252;
				break;
			case 10:
			case 49:
			case 239:
				result=932;
				break;
			case 13:
			case 116:
			case 143:
			case 148:
			case 177:
			case 242:
			case 252:
				result=852;
				break;
			case 14:
			case 53:
			case 122:
				result=1253;
				break;
			case 18:
			case 246:
				result=949;
				break;
			case 27:
			case 39:
			case 84:
			case 131:
			case 235:
			case 243:
			case 247:
			case 251:
				result=850;
				break;
			case 35:
			case 125:
				result=862;
				break;
			case 42:
			case 83:
			case 94:
			case 111:
			case 225:
				result=1250;
				break;
			case 48:
				result=895;
				break;
			case 63:
				result=1256;
				break;
			case 71:
			case 181:
				result=868;
				break;
			case 74:
			case 109:
				result=737;
				break;
			case 76:
				result=1255;
				break;
			case 91:
				result=592;
				break;
			case 117:
			case 166:
				result=874;
				break;
			case 129:
			case 192:
				result=866;
				break;
			case 130:
			case 222:
			case 230:
				result=865;
				break;
			case 132:
			case 255:
				result=950;
				break;
			case 198:
				result=857;
				break;
			case 208:
				result=861;
				break;
			case 213:
				result=1254;
				break;
			case 226:
				result=867;
				break;
			case 248:
				result=860;
				break;
			default:
				throw SQLState.SQLException( "Paradox has an unsupported sortOrder:"+sortOrderCode , 0x22000 );
		}
		return result;
	}

	/**
	 * Builds a new header from the given column definitions and table settings.
	 */
	protected void initFromSchema( ObjectList fields, int keyFieldCount, byte fileType,
			byte fileVersion, int blockSize, byte[] encryptionSeed, byte[] tableName, byte[] auxData, String charsetName) throws SQLException {
		// A keyed fixed type that is given key fields is stored as plain type 0; serializeHeader
		// writes keyFieldCount only for type 0 and secondary types.
		if(fileType==TYPE_KEYED_FIXED && keyFieldCount > 0) fileType=TYPE_FIXED;

		this.fileType=fileType;
		this.fileVersion=fileVersion;
		this.blockSize=blockSize;
		this.encryptionSeed=encryptionSeed;

		this.tableName=tableName;

		this.auxData=auxData;

		// The code page picks the sort order code and the name stored in long headers. 865 depends
		// on file version, and any unlisted page throws.
		codePage=ParadoxTable.charsetToCodePageId(charsetName);

		switch( codePage) {
		case 0:
		case 437:
			sortOrderCode=0;
			codePageName="ascii".getBytes();
			break;
		case 592:
			sortOrderCode=91;
			codePageName="il2czw".getBytes();
			break;
		case 620:
			sortOrderCode=143;
			codePageName="polish".getBytes();
			break;
		case 737:
			sortOrderCode=74;
			codePageName="grcp437".getBytes();
			break;
		case 850:
			sortOrderCode=84;
			codePageName="intl850".getBytes();
			break;
		case 852:
			sortOrderCode=13;
			codePageName="czech".getBytes();
			break;
		case 857:
			sortOrderCode=198;
			codePageName="turk".getBytes();
			break;
		case 860:
			sortOrderCode=248;
			codePageName="DB860PT0".getBytes();
			break;
		case 861:
			sortOrderCode=208;
			codePageName="iceland".getBytes();
			break;
		case 862:
			sortOrderCode=125;
			codePageName="hebrew".getBytes();
			break;
		case 863:
			sortOrderCode=225;
			codePageName="DB863CF1".getBytes();
			break;
		case 865:
			if(fileVersion<=0x04) {
				sortOrderCode=130;
				codePageName="nordan".getBytes();
			}
			else {
				sortOrderCode=230;
				codePageName="nordan40".getBytes();
			}
			break;
		case 866:
			sortOrderCode=192;
			codePageName="cyrr".getBytes();
			break;
		case 867:
			sortOrderCode=226;
			codePageName="cskamen".getBytes();
			break;
		case 868:
			sortOrderCode=71;
			codePageName="Bulgaria".getBytes();
			break;
		case 874:
			sortOrderCode=166;
			codePageName="thai".getBytes();
			break;
		case 895:
			sortOrderCode=48;
			codePageName="czechw".getBytes();
			break;
		case 932:
			sortOrderCode=10;
			codePageName="japan".getBytes();
			break;
		case 936:
			sortOrderCode=3;
			codePageName="china".getBytes();
			break;
		case 949:
			sortOrderCode=18;
			codePageName="korea".getBytes();
			break;
		case 950:
			sortOrderCode=132;
			codePageName="taiwan".getBytes();
			break;
		case 1250:
			sortOrderCode=94;
			codePageName="anpolish".getBytes();
			break;
		case 1251:
			sortOrderCode=143;
			codePageName="ancyrr".getBytes();
			break;
		case 1252:
			sortOrderCode=98;
			codePageName="ANSIINTL".getBytes();
			break;
		case 1253:
			sortOrderCode=14;
			codePageName="angreek1".getBytes();
			break;
		case 1254:
			sortOrderCode=213;
			codePageName="ANTURK".getBytes();
			break;
		case 1255:
			sortOrderCode=76;
			codePageName="ANHEBREW".getBytes();
			break;
		case 1256:
			sortOrderCode=63;
			codePageName="BLWINAR0".getBytes();
			break;
		default:
			throw SQLState.SQLException(
					"Paradox doesn't support codePageID " +
					codePage +
					". Please email support@vendor.example a paradox sample file and tell him what's your local charset for support."
					, 786688);
		}

		// headerLength adds up the same layout readHeader parses: 2 bytes per field, fixed part
		// and 4-byte data offset. Example: type 0 version 7 with 3 fields gives 6 + 120 + 4 = 130.
		this.fieldCount=fields.size();
		int fieldStartPos=0;
		headerLength= this.fieldCount*2 +headerSizeFor(this.fileType, fileVersion )+4;

		// key information will also need a field information.
		if(isIndexedType(this.fileType)) {
			// Continuing the example: +12 for the per-field values, then +79 for the name block,
			// gives 221 before column names.
			headerLength+=(this.fieldCount*4);
		}

		headerLength+=columnNameBlockSize(this.fileVersion);

		columns=new ParadoxField[this.fieldCount];

		// Each entry is either an existing field, copied as is, or column metadata turned into a
		// field by ParadoxTypes.
		for(int i=0; i<fieldCount ; i++) {
			Object value=fields.get(i);
			ParadoxField field=new ParadoxField( i, fieldStartPos );

			if(value instanceof ParadoxField) {
				field.copyFrom( (ParadoxField) value );
			} else {
				ParadoxTypes.defineFromColumn(field, (ColumnMeta) value, charsetName);
			}

			//keep incremental.
			if(isFixedType(this.fileType) || isMemoType(this.fileType) || field.fieldNumber==0 ) {
				// Fixed and memo types are always renumbered 1..n, as is any field left without a
				// number; others keep the copied numbers.
				field.fieldNumber=i+1;
			}

			field.offset=fieldStartPos;
			fieldStartPos+=field.size();

			if( this.fileVersion>= 4 && !isDbType(this.fileType) && !isMemoType(this.fileType)) {
				headerLength+=field.nameBytes.length+1;
			}

			columns[i]=field;
		}

		// Data types add 6 bytes, matching the allowance readHeader accepts, and set
		// fileStatsOffset to 1.
		this.recordSize=fieldStartPos;

		if( isDataType(this.fileType ) ) {
			this.recordSize+=6;
			fileStatsOffset=1;
		} else {
			// For secondary types, key columns set flag bits in tableFlags2 that
			// countRecordsLayout reads back as flagTableBit0 and flagTableBit4.
			if(isSecondaryType(this.fileType)) {
				for( int i=0; i<keyFieldCount; i++ ) {
					if( columns[i].isSpecial() ) {
						tableFlags2|=0X20;
					}
					if(ParadoxTypes.needsNameFlag( columns[i].getFieldName()) ) {
						tableFlags2|=0X1;
					}
				}
			}
		}
		// Keeps the first column's field number cut to one byte; serializeHeader writes it at 0x15
		// only for secondary types.
		if(isSecondaryType(this.fileType)) sortOrderFlag=(short) (byte) columns[0].fieldNumber;

		// must be set before the following parts are added
		headerExtraLength=this.headerLength-88;

		// headerExtraLength was taken just before this, so it excludes field numbers, code page
		// name and auxData; readHeader checks its cursor against 88 + headerExtraLength at the
		// same point.
		if(this.fileVersion>4) {
			this.headerLength+=this.fieldCount*2;
		}
		// Both offsets are stored relative to byte 88, the point readHeader measures them from.
		if(headerSizeFor(this.fileType, fileVersion) != 88 ) {
			this.codePageNameOffset=this.headerLength-88;
			this.headerLength+=codePageName.length+1;
		}

		if(isSecondaryKeyedType(this.fileType)) {
			this.keyNamesOffset=this.headerLength-88;
			this.headerLength=(this.headerLength + this.auxData.length+1);
		}

		// A block size below 1024 asks for a default chosen by record size. Example: recordSize 40
		// gives 4096, and 300 gives 32768.
		if( this.blockSize<1024) {
			if(this.recordSize<32) {
				this.blockSize=2048;
			}
			else if(this.recordSize<64) {
				this.blockSize=4096;
			}
			else if(this.recordSize<256) {
				this.blockSize=16384;
			}
			else {
				this.blockSize=32768;
			}

		}
		// Rounds up to the next multiple of 2048 strictly above the used length. Example: 221
		// gives 2048, and exactly 2048 gives 4096.
		this.headerSize=(this.headerLength/2048+1)*2048;

		// With no key fields, keyValue keeps its previous value and only the count is cleared.
		if(keyFieldCount>0) {
			this.keyFieldCount=keyFieldCount;
			this.keyValue= -2093605228;
		} else {
			this.keyFieldCount=0;
		}

		this.fieldBlockOffset=-2093591974;
		// The data offset sits 4 bytes plus 6 per field past fieldBlockOffset.
		this.dataOffset=this.fieldBlockOffset+4+6*fieldCount;

		if(headerSizeFor(this.fileType, fileVersion)==120) {
			this.encryptionHash= -16711936;
			// Example: version 7 stores 0x107 in both fields.
			this.longFieldCount=nullFlagsOffset=(short) (0X100+this.fileVersion);

			// One past the field count, which satisfies readHeader's rule that maxColumnNumber
			// exceeds fieldCount.
			maxColumnNumber=fieldCount+1;
		}

		countRecordsLayout();
	}
	private void countRecordsLayout(){
		// Each block loses 6 bytes before records. Example: blockSize 4096 and recordSize 40 give
		// 102 records per block.
		this.recordsPerBlock=(blockSize-6)/recordSize;
		totalRecordCapacity=fileBlockCount*recordsPerBlock;

		// Fixed types check columns for blobs and take keyLength from the key columns, or the
		// whole record when there are none.
		if( isFixedType(fileType) ){

				for( int i=0 ; i<this.columns.length ; i++) {
					if( this.columns[i].blob) {
						this.hasBlobColumn=true;
					}
				}
				if(keyFieldCount>0) {
					keyLength=0;
					for( int i=0 ; i<keyFieldCount ; i++ ) {
						keyLength+=columns[ i].size();
					}
				}
				else {
					keyLength=recordSize;
				}
		}
		else {
			this.hasBlobColumn=false;
			// Data types drop their 6 extra record bytes from keyLength; the remaining types drop
			// 2.
			if(isDataType(fileType)) {
				keyLength=recordSize-6;
			}
			else {
				keyLength=recordSize-2;
				this.flagTableBit4=( this.tableFlags2 & 0X10)!=0;
				this.flagTableBit0=( this.tableFlags2 & 0X1)!=0;
			}
		}
	}
	/**
	 * Blocks are numbered from 1 and start right after the header. Example: headerSize 2048,
	 * blockSize 4096, block 3 gives 10240.
	 */
	protected long blockOffset( int blockNumber ) {
		return headerSize + ( blockSize * ( blockNumber -1 ) );
	}
	/**
	 * Builds a header of headerSize bytes from the fields; bytes never written stay zero, which
	 * gives the zero terminators after names.
	 */
	private final byte[] serializeHeader() throws SQLException {
		int startOfColumnInfo;
		byte[] header=new byte[headerSize];
		ByteConvert.writeInt(recordSize, header, 0, 2);
		ByteConvert.writeInt(headerSize,header,2,2);
		header[4]=this.fileType;
		ByteConvert.writeInt(blockSize/1024,header,5,1);
		ByteConvert.writeInt(recordCount,header,6,4);
		ByteConvert.writeInt(dataBlockCount,header,0XA,2);
		ByteConvert.writeInt(fileBlockCount,header,0XC,2);
		ByteConvert.writeInt(auxBlockCount,header,0XE,2);
		ByteConvert.writeInt(fileStatus,header,0X10,2);

		// Several fields are written only for the types that use them, so other types keep zeros
		// at those offsets.
		if(isSecondaryType(fileType)) {
			ByteConvert.writeInt(sortOrderFlag,header,0X15,0X1);
		}

		ByteConvert.writeInt(keyValue,header,0X16,4);

		if( isDataType( this.fileType) ) {
			ByteConvert.writeInt(autoIncrement,header,0X1E,2);
			ByteConvert.writeInt(sortOrderId,header,0X20,0X1);
		}

		ByteConvert.writeInt(fieldCount,header,0X21,2);

		if(isSecondaryType(fileType) || fileType==TYPE_FIXED) {
			ByteConvert.writeInt(keyFieldCount,header,0X23, 2);
		}
		ByteConvert.writeInt(encryptionHash,header,0X25,4);
		ByteConvert.writeInt(sortOrderCode,header,0X29,1);

		ArrayUtil.put(this.encryptionSeed, header, 0X2C);

		// Offset 0x30 holds fieldBlockOffset advanced by 2 bytes per field; readHeader does not
		// read it back.
		ByteConvert.writeInt(fieldBlockOffset+fieldCount*2,header,0X30,4);
		ByteConvert.writeInt(fieldBlockOffset,header,0X34,4);
		header[0X38]=fileStatusFlags;
		header[0X39]=fileVersion;

		ByteConvert.writeInt(updateCount,header,58,2);
		header[0X3D]=this.tableFlags;
		if(isIndexedType( fileType)) {
			ByteConvert.writeInt(3871,header,0X3E,2);
		}
		ByteConvert.writeInt(primaryIndexBlock,header,0X40,4);
		ByteConvert.writeInt(indexBlockOffset,header,0X44,4);

		ByteConvert.writeInt(fileStatsOffset,header, 73,4);
		ByteConvert.writeInt(numFieldBlocks,header,0X4D,2);
		header[0X4f]=codePageFlag;
		ByteConvert.writeInt(headerLength,header,0X51,2);
		header[0X55]=tableFlags2;

		if( isSecondaryType(fileType)) {
		}
		// Long-header fixed files and all secondary types get the value 0x20 at offset 0x56.
		if((isFixedType(fileType)&&fileVersion>=5) ||  isSecondaryType(fileType)) {
			header[0X56]=(byte) 0x20;
		}

		// Column descriptors follow the fixed part, so they start at 0x58 or 0x78 depending on the
		// header size.
		startOfColumnInfo=0X58;
		if(headerSizeFor(fileType, fileVersion)==120) {
			ByteConvert.writeInt(nullFlagsOffset,header,0X58,2);
			ByteConvert.writeInt(longFieldCount,header,0X5A,2);
			ByteConvert.writeInt(encryptionCheckSum,header,0X5C,4);
			// Each serialization stamps the current time in seconds, replacing any value read
			// earlier.
			modifiedTime=(int) ( Clock.currentTimeMillis() /1000L);	// Seconds since January 1st, 1970
			ByteConvert.writeInt( modifiedTime, header, 0X60, 4);
			ByteConvert.writeInt(maxColumnNumber,header,0X64,2);

			ByteConvert.writeInt(headerExtraLength,header,0X66,2);
			ByteConvert.writeInt(keyNamesOffset,header,0X68,2);
			ByteConvert.writeInt(codePage,header,0X6A,2);
			ByteConvert.writeInt(0X101,header,0X6C,2);
			ByteConvert.writeInt(codePageNameOffset,header,0X6E,2);
			startOfColumnInfo=0X78;
		}

		// Two bytes per column, the type and then its size, except that type 23 stores getLength
		// instead of size.
		for(int i=0; i<this.columns.length; i++) {
			header[startOfColumnInfo++]=this.columns[i].type;
			header[startOfColumnInfo++]=(byte) ( (this.columns[i].type==23)?this.columns[i].getLength(): this.columns[i].size());
		}
		ByteConvert.writeInt(dataOffset,header,startOfColumnInfo,4);
		startOfColumnInfo+=4;

		if(isIndexedType( fileType)) {
			// For indexed types, one value per column starts at dataOffset plus the name block
			// size and grows by each name's length plus one. Example: names of 2 and 4 bytes give
			// D+79 and D+82.
			for(int i=0, dataOffsetDelivered=dataOffset+columnNameBlockSize(this.fileVersion); i<this.columns.length; i++) {
				ByteConvert.writeInt(dataOffsetDelivered,header,startOfColumnInfo,4);
				dataOffsetDelivered+=this.columns[i].nameBytes.length+1;
				startOfColumnInfo+=4;
			}
		}

		// The table name goes at the start of its fixed block; the rest of the block stays zero.
		ArrayUtil.put(this.tableName,header,startOfColumnInfo);
		startOfColumnInfo+=columnNameBlockSize(this.fileVersion);

		// Names, field numbers, code page name and auxData follow in the order readHeader parses
		// them, each string followed by one zero byte.
		if( this.fileVersion>= 4 &&  !isDbType(fileType) && !isMemoType(fileType)) {
			for(int i=0; i<this.columns.length; i ++) {
				ArrayUtil.put(this.columns[i].nameBytes, header,startOfColumnInfo);
				startOfColumnInfo+=columns[i].nameBytes.length+1;
			}
			if( this.fileVersion>4) {
				for(int i=0; i<columns.length; i++) {
					ByteConvert.writeInt(columns[i].fieldNumber,header,startOfColumnInfo,2);
					startOfColumnInfo+=2;
				}
			}

			if(headerSizeFor(this.fileType, fileVersion )!=88 ) {
				ArrayUtil.put(this.codePageName,header,startOfColumnInfo);
				startOfColumnInfo+=codePageName.length+1;
			}

			if( this.isSecondaryKeyedType(this.fileType) ) {
				ArrayUtil.put(this.auxData,header,startOfColumnInfo);
				startOfColumnInfo+=auxData.length+1;
			}

		}
		return header;
	}
	/**
	 * indexes[0] lists original field positions in their new order, unlisted fields follow in
	 * their original order, and positions in indexes[1] are remapped in place to the new order.
	 */
	protected static void reorderFields(ObjectList fields, int[][] indexes) {
		// A missing list, or one already in identity order, leaves both inputs untouched.
		if(indexes==null || indexes[0]==null){
			return;
		}
		boolean needChanging=false;
		for(int i=0; i<indexes[0].length; i++) {
			if(indexes[0][i]!=i){
				needChanging=true;
				break;
			}
		}

		if(needChanging ){
			// Example: 4 fields with indexes[0]={2,0} give mapping {1,2,0,3}: field 1 is unlisted
			// and gets slot 2, and field 3 gets slot 3.
			int latestReorderIndex=indexes[0].length;
			int[] mapping=new int[fields.size()];
			for( int i=0; i<fields.size(); i++) {
				int columnIndex=ArrayUtil.indexOfInt(indexes[0], i);
				if( columnIndex<0) {// not listed, appended after the listed ones
					mapping[i]=latestReorderIndex;
					latestReorderIndex++;
				} else {
					mapping[i]=columnIndex;
				}
			}
			ObjectList fieldsCopy=new ObjectList(fields.size());
			fieldsCopy.addAll(fields);
			fields.clear();
			// Slot i takes the old field whose mapping is i, so the example above yields fields 2,
			// 0, 1, 3; indexes[1]={2} becomes {0}.
			for(int i=0; i<mapping.length; i++) {
				fields.add( fieldsCopy.get(ArrayUtil.indexOfInt(mapping,i)));
			}

			if(indexes[1]!=null){
				for(int i=0; i<indexes[1].length; i++) {
					indexes[1][i]=mapping[indexes[1][i]];
				}
			}
		}
	}
	/**
	 * Matches raw name bytes exactly against each column in order and returns the first hit; no
	 * match throws with the name decoded for the message.
	 */
	protected static ParadoxField findColumnByName( ParadoxHeader table, byte[] fieldNameBytes, String columnName) throws SQLException {
		ParadoxField[] columns=table.columns;
		for(int i=0; i<columns.length; i++) {
			if( ArrayUtil.compare(fieldNameBytes, columns[i].nameBytes)   == 0) {
				return columns[i];
			}
		}
		throw SQLState.SQLException( "Failed to find column "+TextCodec.decode(fieldNameBytes, columnName), 0XC0004);
	}
	/**
	 * Writes a freshly serialized full header at offset 0, unlike writeHeaderBuffer, which patches
	 * stored bytes.
	 */
	protected void writeHeader( com.valsalia.concurrent.ConcurrentFile raf) throws SQLException {
		raf.write( 0L, serializeHeader());
	}

	/**
	 * Writes the updated counters back into the original header bytes.
	 * @throws SQLException
	 */
	protected void writeHeaderBuffer(  com.valsalia.concurrent.ConcurrentFile raf) throws SQLException {
		ByteConvert.writeInt(recordCount,headerBuffer,6,4);
		ByteConvert.writeInt(dataBlockCount,headerBuffer,10,2);
		ByteConvert.writeInt(fileBlockCount,headerBuffer,12,2);
		ByteConvert.writeInt(auxBlockCount,headerBuffer, 14,2);
		ByteConvert.writeInt(fileStatus,headerBuffer,0X10,2);

		if( isDataType( this.fileType) ) {
			ByteConvert.writeInt(autoIncrement,headerBuffer,30,2);
			ByteConvert.writeInt(sortOrderId,headerBuffer,0X20,0X1);
		}
		ByteConvert.writeInt(updateCount,headerBuffer,58,2);
		ByteConvert.writeInt(fileStatsOffset,headerBuffer,73,4);
		ByteConvert.writeInt(numFieldBlocks,headerBuffer,0X4D,2);
		// Only long headers hold the modified time, so it is stamped only when the buffer is
		// longer than 88 bytes.
		if(headerBuffer.length>88) {
			modifiedTime=(int) ( Clock.currentTimeMillis() /1000L);	// Seconds since January 1st, 1970
			ByteConvert.writeInt( modifiedTime, headerBuffer, 0X60, 4);
		}
		raf.write( 0L, headerBuffer);
	}
	/**
	 * Refills the same-length buffer from disk and reloads the counters, picking up changes
	 * written by another handle of the same file.
	 */
	protected void readHeaderBuffer(  com.valsalia.concurrent.ConcurrentFile raf) throws SQLException {
		raf.readInto( 0L, headerBuffer);

		recordCount=ByteConvert.readInt(headerBuffer,6,4);
		dataBlockCount=ByteConvert.readInt(headerBuffer,10,2);
		fileBlockCount=ByteConvert.readInt(headerBuffer,12,2);
		auxBlockCount=ByteConvert.readInt(headerBuffer, 14,2);
		fileStatus=ByteConvert.readInt(headerBuffer,0X10,2);

		// Read for every type, although writeHeaderBuffer writes these only for data types.
		autoIncrement=ByteConvert.readInt(headerBuffer,30,2);
		sortOrderId=ByteConvert.readShort(headerBuffer,0X20,0X1);

		encryptionSeed=ArrayUtil.subArray(headerBuffer,44,4);
		fileStatusFlags=headerBuffer[56];
		updateCount=ByteConvert.readInt(headerBuffer,58,2);
		fileStatsOffset=ByteConvert.readInt(headerBuffer,73,4);
		numFieldBlocks=ByteConvert.readInt(headerBuffer,0X4D,2);

		if(headerBuffer.length>88) {
			modifiedTime=ByteConvert.readInt(headerBuffer,0X60,4);
		}
	}
	/**
	 * Reads as many bytes as the buffer holds; callers pass a block-sized buffer. With a key, the
	 * data is decrypted in place using the block number as a short.
	 */
	protected int readRecordBytes( int blockNumber, byte[] blockBuffer, com.valsalia.concurrent.ConcurrentFile eJ) throws SQLException {
		long offset=blockOffset(blockNumber);
		if( cryptoKey==0 ) {
			return eJ.readInto( offset,blockBuffer );
		}
		// The read count is returned unchanged even after decryption.
		int count=eJ.readInto( offset,blockBuffer );

		ParadoxCrypt.decrypt(blockBuffer, blockBuffer, cryptoKey, blockSize, (short) blockNumber);
		return count;
	}
	/**
	 * Plain files read the slice directly; encrypted files need the whole block decrypted first,
	 * then copy out the slice.
	 */
	protected  void readBytesInBlock( int blockNumber, int offsetInBlock, byte[] bytes, com.valsalia.concurrent.ConcurrentFile eJ) throws SQLException {
		long off=this.blockOffset( blockNumber);
		if( cryptoKey==0 ) {
			eJ.readInto( off + offsetInBlock, bytes);
		} else {
			// decryptBuffer is shared by every encrypted block call, so the lock on this keeps one
			// block in it at a time.
			synchronized( this) {
				readRecordBytes( blockNumber, decryptBuffer, eJ);
				ArrayUtil.copy(decryptBuffer, offsetInBlock, bytes, 0, bytes.length);
			}
		}
	}
	 /**
	  * Writes a whole block; with a key the ciphertext goes through decryptBuffer, so bytes must
	  * span one block.
	  */
	 protected void writeBlockData( int blockNumber, byte[] bytes, com.valsalia.concurrent.ConcurrentFile eJ) throws SQLException {
		long off=this.blockOffset( blockNumber);
		if( cryptoKey==0 ) {
			eJ.write( off, bytes);
		} else {
			synchronized( this) {
				ParadoxCrypt.encrypt(bytes,decryptBuffer,cryptoKey, blockSize, (short) blockNumber);
				eJ.write(off, decryptBuffer);
			}
		}
	}
	/**
	 * Plain files write just the range. Encrypted files read, decrypt, patch and re-encrypt the
	 * whole block.
	 */
	protected void writeRecordBytes( int blockNumber, int offsetInBlock, byte[] bytes, int offset, int length, com.valsalia.concurrent.ConcurrentFile eJ) throws SQLException {
		long off=this.blockOffset( blockNumber);
		if( cryptoKey==0 ) {
			eJ.writeRange( off+ offsetInBlock, bytes, offset, length);
		} else {
			// writeBlockData locks the same monitor again, which Java allows because monitors are
			// reentrant; this keeps the read-patch-write step atomic.
			synchronized( this) {
				readRecordBytes(blockNumber, decryptBuffer, eJ);
				ArrayUtil.copy(bytes, offset, decryptBuffer, offsetInBlock, length);
				writeBlockData( blockNumber, decryptBuffer, eJ);
			}
		}
	}
}

package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.DateCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.KeyIndex;
import com.dorlafen.global.BaseList;
import com.dorlafen.global.StringCodec;
import com.valsalia.a.CodePages;
import com.valsalia.a.NumberCodec;
import com.valsalia.b.TypedSource;
import com.valsalia.b.WhereClause;
import com.valsalia.concurrent.FileAccessor;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * Column of a DBF table whose header occupies a 512-byte block.
 */
class DbfColumn extends DbfTableBase2 {
	static final int NO_INDEX = -1;

	/*-------protect const------------------------*/
	protected static final int BLOCK_SIZE=512;

	protected static final int BUF_LIMIT = 500;

	protected static final int TRAILER_OFFSET = 0x1E8;

	/*-------protected static int const---------------------------------------*/
	protected static final short 
	   FLAG_HIGH=0x80,
	   FLAG_MID =0x40,
	   FLAG_LOW =0x20;

	/*---instance attributes---*/
	protected DbfTableBase2 delegate=null; // for cross reference
	protected short        flags2; // column's flag
	protected short        codePage = 0;

	protected Object       defaultValue;
	private boolean        nullFlag;

	/*---protected instance attributes---*/
	protected int          rawFlags = 0; // flag
	protected int          typeCode = 0; // type in dbf file
	private int            sqlType = -80298029; // not yet resolved

	protected byte      padByte;
	private byte      blankByte;

	private boolean      dirty = false;

	private int offset=0; // free block position kept in the header

	/*-----protected instance methods---------------*/

	/**
	 * Returns the largest valid value for the given unit type.
	 * 
	 * @param byteCount -- unit type
	 * @return the limit, or 0 for an unknown type
	 */
	@Override
	protected long maxValue(int byteCount) {

		switch (byteCount) {
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 2048:
			return 2147483646L;
		case 4:
		case 1024:
			return 1073741824L;
		case 8:
		case 16:
		case 256:
			return 999999999L;
		case 512:
			return 1073741822L;
		default:
			return 0L;
		}
	}

	/**
	 * Returns the unit size for the given unit type, cooperating with
	 * {@link #maxValue(int)}.
	 */
	@Override
	protected int unitSize(int byteCount) {

		switch (byteCount) {
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 512:
		case 2048:
			return 1;
		case 4:
		case 1024:
			return 1073741823;
		case 8:
		case 16:
		case 256:
			return 2;
		default:
			return 1024;
		}
	}

	@Override
	protected int getBlockSize(){
		return BLOCK_SIZE;
	}

	/*-------abstract getXX method-----------------------------*/
	/**
	 * Returns the column's SQL type, resolved on first use.
	 */
	@Override
	protected int getType() {
		if(sqlType==-80298029){
			sqlType=SqlTypes.toSqlType(typeSource);
			if(sqlType==Types.INTEGER&&"RECNO()".equalsIgnoreCase(expression))
				sqlType=Types.DOUBLE;
		}
		return sqlType;
	}  

	protected void adjustPadding(int _r){
		padByte=CodePages.padByteFor(codePage,getType(), true);
		blankByte=CodePages.padByteFor(codePage,getType(), false);
		if (_r == 2048) {
			blankByte = 0;
			padByte = 0;
			if (defaultValue instanceof byte[]) {
				byte[] bb = (byte[]) defaultValue;
				if (bb[32] == 17) {
					bb = ArrayOps.copy(bb);
					bb[32] = 0;
					defaultValue = bb;
				}
			} else if (defaultValue instanceof byte[][]) {
				byte[][] bb = (byte[][]) defaultValue;
				if (bb[32][0] == 17) {
					byte[][] bb2 = new byte[bb.length][];
					for (int counter = 0; counter < bb2.length; counter++) {
						bb2[counter] = bb[counter];
					}
					bb2[32] = ArrayOps.copy(bb2[32]);
					bb2[32][0] = 0;
					defaultValue = bb2;
				}
			}

		}
	}

	/**
	 * Returns a free block position, reusing the one recorded in the header
	 * when possible.
	 */
	@Override
	protected synchronized int getPosition() throws SQLException {
		if (delegate != null) {
			return delegate.getPosition();
		}
		int _pos;
		if (offset != NO_INDEX && !sharedFile) {
			_pos = offset;
			offset=NO_INDEX;
			ByteUtil.putInt(offset,rawData,4,4);
			dirty=true;
		}else{
			_pos=appendAligned(BLOCK_SIZE);
		}
		return _pos;

	}

	@Override
	protected synchronized void seek(int pos) throws SQLException {
		if (delegate == null) {
			if (offset != pos) {
				offset=pos;
				ByteUtil.putInt(offset,rawData,4,4);
				dirty=true;
			}
		} else {
			delegate.seek(pos);
		}
	}

	/**
	 * Writes the header block back when it has changed.
	 * @return whether a header was written
	 */
	@Override
	protected synchronized boolean moveTo(boolean forRead) throws SQLException {
		boolean isModified=false;
		if (delegate!=null){
			isModified=delegate.moveTo(forRead);
		}else if (sharedFile && forRead) {
			ByteUtil.writeInt(
					ByteUtil.readPacked(rawData, 8, 4) + 1, rawData, 8, 4);
			getFileHandle().writeAt(fileOffset + 8, rawData, 8, 4);
		}
		if (dirty) {
			getFileHandle().writeBlock(fileOffset,rawData);
			dirty = false;
			return true;
		} else {
			return isModified;
		}
	}

	/**
	 * Passes the clause on to the index tree.
	 * @param rawList
	 * @throws SQLException
	 */
	@Override
	protected void prepareWhere(WhereClause rawList) throws SQLException {
		IndexNode4 bTree=(IndexNode4)indexTree;
		bTree.rebuildFrom(rawList);
	}

	/*-----protected constructor----------------------------------*/
	protected DbfColumn(
			FileAccessor[] objects,
			int offset,
			int pos,
			DbfTableBase2 refResultSet,
			byte[] value,
			int outDenList,
			short codePage,
			String toIni,
			short fileVersion) throws SQLException {
		super(objects,offset,pos,value,outDenList,codePage,toIni,fileVersion);
		delegate = refResultSet;
		refresh(); // reads the column header
		if (value == null) {
			initFromExpression((Object) expression);
		}
	}


	@Override
	protected void refresh()throws SQLException{
		rawData = new byte[DbfColumn.BLOCK_SIZE];
		getFileHandle().readAt(fileOffset,rawData);
		position = ByteUtil.readInt(rawData, 0, 4);
		offset = ByteUtil.readInt(rawData, 4, 4);
		fieldLength = ByteUtil.readInt(rawData, 12, 2);
		rawFlags = rawData[14];
		if ((rawFlags & 4) != 0) {
			unitBytes = 4;
		} else if ((rawFlags & 1) != 0) {
			unitBytes = 2;
		} else {
			unitBytes = 1;
		}

		nullFlag = (rawFlags & 2) != 0;

		if ((rawFlags & FLAG_HIGH) != 0) {
			flags2 = FLAG_HIGH;
		} else if ((rawFlags & FLAG_MID) != 0) {
			flags2 = FLAG_MID;

		} else if ((rawFlags & FLAG_LOW) != 0) {
			flags2 = FLAG_LOW;
		}

		if (delegate == null && offset == 0) {
			offset=NO_INDEX;
		}
		typeCode = rawData[15];
		if (typeCode == 5 && unitBytes == 1) {
			unitBytes |= 8;
		}
		if ((flags2 & FLAG_HIGH) == 0) {
			if ((flags2 & FLAG_LOW) == 0 || (flags2 & FLAG_MID) != 0) {
				codePage=CodePages.readCodePage(rawData, 494, columnName);
				switch (codePage) {
				case 2:
					defaultValue = Boolean.TRUE;
					break;
				default:
					defaultValue = CodePages.codePageObject(codePage);
				}
			}
			dimensions = new boolean[] { (rawData[0x1F6] & 1) != 0 };
			dims = new int[] { fieldLength };
			int defaultLen = ByteUtil.readInt(rawData, 0x1FA, 2);
			int exprLen = ByteUtil.readInt(rawData, 0x1FE, 2);

			byte[] rawBuffer=new byte[DbfColumn.BLOCK_SIZE];

			getFileHandle().readAt(fileOffset+DbfColumn.BLOCK_SIZE, rawBuffer);
			if (exprLen > 1) {
				expression=StringCodec.decodeRange(rawBuffer, 0,exprLen - 1, columnName);
				if(defaultLen > 1){
					defaultExpr=StringCodec.decodeRange(rawBuffer, exprLen,defaultLen - 1, columnName);
				}
			}

			parseIndexExpressions(columnName, true);
		} else {
			sqlType = Types.VARCHAR;
			dimensions = new boolean[] { false };
			dims = new int[] { fieldLength };
		}

		if ((unitBytes & 8) != 0) {
			indexTree = new IndexNode5(this);
		} else {
			indexTree = new IndexNode4(this);
		}
	}



  /**
   * Creates the column objects stored in the given file.
   *  
   */
  protected static DbfTableBase2[] createColumns(FileAccessor[] objects, int outDenList,short codePage,String toIni, short fileVersion)throws SQLException {

		byte buffer = (byte) objects[outDenList].readAt(0);
		if(buffer==0x52||buffer==(byte)0x81){
		  DbfTableBase2[] resultSets = new DbfTableBase2[1];
		  resultSets[0]=new DbfIndexFile(objects,outDenList,0,null,1,codePage,toIni,fileVersion);
		  return resultSets;
		}
		
		int sysFlag = objects[outDenList].readAt(14); 

		if ((sysFlag & FLAG_HIGH)!=0) {
			DbfColumn ref = new DbfColumn(objects, outDenList,0, null, null,0,codePage, toIni,
					fileVersion);
			KeyIndex dbfIndex = ref.indexTree.buildKeyIndex();
			if (dbfIndex != null && dbfIndex.size() > 0) {
				
				DbfTableBase2[] resultSets = new DbfTableBase2[dbfIndex.size()];
				BaseList v=((IndexNode4)ref.indexTree).collectKeys();
				for (int counter = 0; counter < resultSets.length; counter++) {
					byte[] buff=(byte[])v.get(counter);
					buff=ArrayOps.copyRange(buff,0,buff.length,(byte)0);
					resultSets[counter] = new DbfColumn(objects, outDenList, 
							dbfIndex.get(counter), ref,buff, counter+1,codePage, toIni,fileVersion);
				}
				return resultSets;
			}
		}
		DbfTableBase2[] resultSets = new DbfTableBase2[1];
    switch (sysFlag & (FLAG_MID | FLAG_LOW)) {      
      case 0 :
      	resultSets[0]=new IdxIndex(objects,outDenList,0,null,1,codePage,toIni,fileVersion);
      	break;
      default:
      	resultSets[0]=new DbfColumn(objects,outDenList,0,null,null,1,codePage,toIni,fileVersion);
        }
        return resultSets;
        

  }


	@Override
	protected byte[] computeIndexValue(int unit,Object data ,int codepage,String source)throws SQLException{
		byte[] rawBuff=
			encodeData(unitBytes,getType(),data,unit,source,nullFlag,defaultValue,padByte);
		switch(getType()){
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:

			boolean rightAligned=false;
			if(typeSource instanceof TypedSource){
				rightAligned=((TypedSource)typeSource).getDecimalDigits()==61;
			}

			if(!nullFlag||rawBuff[0]!=0)
				rawBuff=ArrayOps.withTerminator(rawBuff,(byte)0);

			if(rightAligned){
				// pad left while right aligned
				rawBuff=padLeft(rawBuff,unit,(byte)0x20);
			}else{
				// pad right while left aligned
				rawBuff=padRight(rawBuff,unit,padByte);
			}
		}
		return rawBuff;
	}



	protected byte[] applyPad(byte[] value, boolean real)throws SQLException{
		if (
				(real) &&
				(padByte != blankByte) &&
				(value != null)) {
			switch(getType()){
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				boolean rightAligned=false;
				if(typeSource instanceof TypedSource){
					rightAligned=((TypedSource)typeSource).getDecimalDigits()==61;
				}
				if (rightAligned){ // pad left while right aligned
					value=padLeft(value,value.length, (byte) 0x20);
				}else{// pad right while left aligned
					value=padTo(value, value.length, padByte, blankByte);
				}
			}
		}
		return value;

	}

	protected static final byte[] padTo(byte[] raw,int size,byte word,byte fill){
		byte[] buff=new byte[size];
		int cb=(raw.length<=size)?raw.length:size;
		System.arraycopy(raw,0,buff,0,cb);
		if(fill!=0&&size>cb)
			ArrayOps.fill(buff,cb,size-cb,fill);
		for(int i=cb-1;i>=0;i--){
			if(buff[i]!=word)
				break;
			buff[i]=fill;
		}
		return buff;
	}

	private static final byte[] encodeData(int unit,
			int crossDate,
			Object value,int fieldSize,String cutList,boolean nullFlag,
			Object defaultValue,byte padByte)throws
			SQLException {
		byte[] buff;
		if (value == null) {
			buff=new byte[fieldSize];
			if(!nullFlag){
				switch (crossDate) {
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					if (defaultValue != Boolean.TRUE) {
						ArrayOps.fillAll(buff,padByte);
					}else{
						return new byte[] { '\u0007', '\u0002',
								'\u0001', '\u0001', '\u0001',
								'\u0001' };

					}

					break;
				case 93:
				case 91:
				case 92:
					buff[0] = (byte) 0x80;
				}
			}
			return buff;
		}
		switch (crossDate) {
		case Types.BIT:
			buff=new byte[fieldSize];
			int index=0;
			if (nullFlag) {
				buff[index++] = (byte) 0x80;
			}
			switch(unit){
			case 8:
				if (Coerce.toBoolean(value, cutList)) {
					buff[index]=0x01;
				}
				break;
			default:
				if (Coerce.toBoolean(value, cutList)) {
					buff[index]=0x54;
				}else{
					buff[index]=0x46;
				}
			}
			return buff;
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT: 
			int bs = Coerce.toInt(value, cutList);
			if (bs >= 0) {
				bs |= 0x80000000;
			} else {
				bs &= 0x7fffffff;
			}
			if (nullFlag) {
				buff = new byte[5];
				buff[0] = (byte) 0x80;
				ByteUtil.writeInt(bs, buff, 1, 4);
				return buff;
			} else {
				return ByteUtil.toBytes(bs);
			}
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			buff=NumberCodec.encode(Coerce.toDecimal(value, cutList, null));

			if ((buff[0] & 0x80) == 0) { 
				buff[0] |= 0x80;
			}else{
				for (int counter = 0; counter < buff.length; counter++) {
					buff[counter] ^= 0xFF;
				}
			}
			if (nullFlag) {
				byte[] _bb = new byte[9];
				_bb[0] = (byte) 0x80;
				ArrayOps.copyInto(buff,_bb,1);
				return _bb;
			} else {
				return buff;
			}
		case 1112:
			long _ll;
			if(value instanceof Money){
				_ll=((Money)value).getValue();
			}else{
				_ll = Coerce.toLong(value,cutList);
			}
			if (_ll >= 0) {
				_ll |= 0x8000000000000000L;
			} else {
				_ll &= 9223372036854775807L;
			}
			if (nullFlag) {
				buff = new byte[9];
				buff[0] = (byte) 0x80;
				ByteUtil.writeLong(_ll, buff, 1, 8);
				return buff;
			} else {
				return ByteUtil.toBytes(_ll);
			}

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:

			buff=Coerce.toBytes(value,cutList);
			if(buff==null){
				if(nullFlag){
					buff=new byte[1];
					return buff;
				}else{
					buff=JdbcTypes.emptyBytes;
				}
			}

			byte[] bb;
			buff = translate(buff,
					defaultValue,
					nullFlag ? fieldSize - 1 : fieldSize);
			if (nullFlag) {
				bb = new byte[buff.length + 1];
				bb[0] = (byte) 0x80;
				ArrayOps.copyInto
				(buff,bb, 1);
				return bb;
			} else {
				return buff;
			}

		case 93:
		case 92:
		case 91:
			long _ll2=DateCodec.toMillis((Date)Coerce.toTimestamp(value, cutList));

			if (_ll2 != 0) {
				if (crossDate == 93) { // timestamps also store the time of day
					long _ll3=((_ll2 % 86400000) / 1000);
					long _ll4=(_ll3*24855+4702495534168932352L + 
							(((_ll3*116480/86399)%10>7) ? (_ll3*116480/86399)/10+1 : (_ll3*116480/86399)/10));
					_ll2=((_ll2 / 86400000) << 31) + _ll4;
				
				}else{
					_ll2=((_ll2 / 86400000) << 31) + 4702495534168932352L;
				}
			}
			if (_ll2>= 0) {
				_ll2 |= 0x8000000000000000L;
			} else {
				_ll2 = ~_ll2;
			}
			if (nullFlag) {
				buff = new byte[9];
				buff[0] = (byte) 0x80;
				ByteUtil.writeLong(_ll2, buff,1, 8);
				return buff;
			} else {
				return ByteUtil.toBytes(_ll2);
			}
		default:
			throw ExceptionFactory.create("Failed to transfer class " + value.getClass().getName() + ": " + value
				 + " to byte[] because data type is " + crossDate + ".",139264);

		}
	}

	/**
	 * Maps the bytes through the given code table; trailing blanks are left
	 * as they are.
	 */
	private static byte[] translate(byte[] buff, Object refList, int space){

		if (refList == null) {
			return buff;
		}
		int buffpos = buff.length - 1;

		while (buffpos >= 0 && buff[buffpos] == 0x20) // skip trailing blanks
		{
			buffpos--;
		}
		byte[] refAry;
		if (refList instanceof byte[]) {
			refAry = (byte[]) refList;
			while (buffpos >= 0) {
				buff[buffpos] = refAry[0xFF & buff[buffpos]];
				buffpos--;
			}
			return buff;
		} else if (refList instanceof byte[][]) {
			byte[][] _ae = (byte[][]) refList;
			byte[] _bb2 = new byte[buff.length << 1];
			int _i = 0;
			for (int ix = 0; ix < buff.length; ix++) {
				_bb2[_i++] = _ae[(buff[ix] & 0xFF)][0];
			}
			for (int ix = 0; ix < buff.length; ix++) {
				_bb2[_i++] = _ae[(buff[ix] & 0xFF)][1];
			}
			return _bb2;
		}else{
			return CodeExpander.expandCodes(buff,space);
		}
	}

	/**
	 * Maps bytes back to their positions in the given code table.
	 */
	protected static byte[] toCodeIndex(byte[] buff,Object refList)
	{
		if(refList==null){
			return ArrayOps.withTerminator(buff,(byte)0);
		}

		byte[] refAry;
		if(refList instanceof byte[]){
			refAry=(byte[])refList;
			byte[] _b2=new byte[buff.length];
			for(int ix=0;ix<buff.length;ix++){
				for(int ix3=0;ix3<refAry.length;ix3++){
					if(buff[ix]==refAry[ix3]){
						_b2[ix]=(byte)ix3;
						break;
					}
				}
			}
			return ArrayOps.withTerminator(_b2,(byte)0);
		}else if(refList instanceof byte[][]){
			byte[][] _ae=(byte[][])refList;
			byte[] _bb2=new byte[buff.length<<1];
			int _i=0;
			for(int ix=0;ix<buff.length;ix++){
				_bb2[_i++]=_ae[(buff[ix]&0xFF)][0];
			}
			for(int ix=0;ix<buff.length;ix++){
				_bb2[_i++]=_ae[(buff[ix]&0xFF)][1];
			}
			return ArrayOps.withTerminator(_bb2,(byte)0);
		}
		return CodeExpander.expandCodes(buff);
	}

}

package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.FilterAccess;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.SQLState;
import com.valsalia.rowset.IntScope;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Presents a variable-length text file as fixed-size rows: a header of recordWidth bytes, then one
 * row of keyColumnIndex bytes per record. A side file maps each record number to its position,
 * length and slack flag in the data file.
 */
class VarLengthIndexTable extends FilterAccess {

	protected static final String VLI_FILE_NAME="VLI";
	/**
	 * Flag meaning the slot holds no data. Real slack counts are capped one below it, at 254, so
	 * they never collide with it.
	 */
	protected static final int MARK_NO_DATA=0xff;

	private static final byte[] HEADER=(
		"HXTT's Variable Length Index File\r\n"+
		"Please don't modify manually any byte, otherwise it's possible to lose data!\r\n").
		getBytes();

	/**
	 * Index entries start at this offset. Header fields sit from byte 128: start (4), last modify
	 * (8), read position (8), indexed count (8), size break (8), then record width (4, at 164).
	 */
	private static final int HEADER_SIZE=512;
	//Index file
	private FileAccessBase indexFile=null;
	private DbFile indexPath=null;
	//Index file format
	private int indexStart;//offset of the first index entry, 4 bytes
	private long dataEnd;//last modify of data file, 8 bytes
	private long readPos;//data position after the last indexed record, 8 bytes
	private int indexedCount;//count of indexed records, 8 bytes
	private int entrySizeBreak;//first record number with 12-byte entries, 8 bytes
	/**
	 * Also used as scratch for index entries, so header fields must be re-encoded before they are
	 * written back.
	 */
	private byte[] headerBuf=new byte[255];
	//Data file data
	private DbFile dataFile=null;
	private CsvTableInfo format=null;
	private LargeObjectFile decoder=null;
	private byte[] rowBuffer=null;
	//Private buffer
	private ExpandableByteStream writeBuf;
	private IntScope fieldMap;

	//Parameters to seek
	private int recordNo;
	private long currentPos;
	private int currentLen,currentFlag;

	/**
	 * Set the template row buffer. It is copied into each record read,
	 * and writing this very buffer marks the row as having no data.
	 * @param buf
	 */
	protected void setRowBuffer(byte[] buf){
		rowBuffer=buf;
	}

	protected DbFile getIndexPath(){
		return indexPath;
	}

	/**
	 * A new index has no entries, so the size break is Integer.MAX_VALUE and scanning begins at
	 * offset recordWidth.
	 */
	private static final byte[] createHeader(int recordWidth,long lastModify) throws SQLException{

		byte[] b=new byte[HEADER_SIZE];
		ArrayUtil.copyInto(HEADER,b,0);
		ByteUtil.writeInt(HEADER_SIZE, b, 128, 4);
		ByteUtil.writeLong(lastModify, b, 128+4, 8);
		ByteUtil.writeInt(recordWidth, b, 128+12, 8);
		ByteUtil.writeInt(0, b, 128+20, 8);
		ByteUtil.writeInt(Integer.MAX_VALUE, b, 128+28, 8);
		ByteUtil.writeInt(recordWidth, b, 128+36, 4);
		return b;
	}

	/**
	 * Opens the index file beside the data file, creating it if needed.
	 */
	protected VarLengthIndexTable(FileAccessBase access,DbFile filePath1,CsvTableInfo csv,LargeObjectFile dec,
		int wait,int timeout,ConnectionConfig cfg)
		throws SQLException{

		super(access);
		dataFile=filePath1;
		format=csv;
		decoder=dec;

		writeBuf=new ExpandableByteStream(1024);
		int fieldCount=csv.columns==null?25:csv.columns.length;
		fieldMap=new IntScope(fieldCount);

		// Taken before the index is opened; an index stamped older than this is rebuilt.
		long riq=filePath1.lastModified();
		indexPath=filePath1.resolveShort(VLI_FILE_NAME,false);
		if(DbFile.existsIn(indexPath,timeout)){
			if(!DbFile.isFileIn(indexPath,timeout)){
				throw SQLState.SQLException(
					"Failed to create Variable Length Index file "+indexPath+
					" because there is a directory with the same name.",213252);
			}
		}else{
			DbFile.writeAll(indexPath,createHeader(csv.recordWidth,riq),timeout,cfg);
		}
		indexFile=DbFile.openAccess(indexPath,3,timeout,cfg);

		byte[] header2=new byte[HEADER.length];
		try{
			indexFile.readInto(0,header2);
			if(ArrayUtil.compare(HEADER,0,header2)!=0){
				throw SQLState.SQLException(
					"Text driver doesn't know that kind Variable Length index file.",
					786689);
			}

			indexFile.readInto(128,headerBuf);
		}catch(SQLException e){
			try{
				indexFile.close();
			}catch(SQLException e2){
				e.setNextException(e2);
			}
			indexFile=null;
			throw e;
		}
		indexStart=ByteUtil.readInt(headerBuf,0,4);;
		dataEnd=ByteUtil.readLong(headerBuf,4,8);
		readPos=ByteUtil.readLong(headerBuf,12,8);
		indexedCount=ByteUtil.readInt(headerBuf,20,8);
		entrySizeBreak=ByteUtil.readInt(headerBuf,28,8);

		int recordWidth2=ByteUtil.readInt(headerBuf,36,4);
		// A data file modified after the index was closed, or a changed record width, invalidates
		// every entry.
		if(dataEnd<riq || recordWidth2!=csv.recordWidth){
			resetIndex();
			if(recordWidth2!=csv.recordWidth){
				// Only the width at byte 164 is rewritten now; the other header fields are saved
				// at close.
				ByteUtil.writeInt(format.recordWidth,headerBuf,0,4);
				indexFile.writeAtRange(164,headerBuf,0,4);
			}
		}
	}

	/**
	 * Scans unindexed data from readPos until wantedRecord entries exist or the data ends. Each
	 * entry written advances indexedCount and readPos, which moves the loop forward.
	 */
	private void extendIndex(int wantedRecord) throws SQLException{

		long posMax=lengthNative();
		if(readPos>=posMax){
			return;
		}

		int recLen,extra;
		while(readPos<posMax && indexedCount<wantedRecord){
			recLen=readRecordAt(readPos);
			// Zero means end of file or an incomplete last row, which stays unindexed.
			if(recLen<=0){
				break;
			}
			// Bytes trimmed from padded long fields, kept as the slack flag.
			extra=recLen-writeBuf.getCount();
			if(extra>=MARK_NO_DATA-1){
				extra=MARK_NO_DATA-1;
			}
			writeIndexEntry(indexedCount+1,readPos,recLen,extra);
		}
	}

	private int readRecordAt(long pos) throws SQLException{
		int allLen=0,fieldLen;

		writeBuf.reset();
		fieldMap.clear();
		CsvColumn[] cols = format.columns;
		for(int i=0; i<cols.length; i++){
			int start=writeBuf.getCount();
			inner.seek(pos);
			fieldLen=readField(inner,pos,writeBuf,fieldMap,cols,i);
			pos += fieldLen;
			allLen+=fieldLen;
			// A row cut short after its first field counts as incomplete, so nothing of it is
			// indexed.
			if(fieldLen==0){
				if(i==0){
					break;
				}else{
					allLen=0;
					break;
				}
			}
		}

		return allLen;
	}

	//Read one field at pos, returns the count of bytes consumed or 0
	private static int readField(FileAccessBase inner,long pos,
		ExpandableByteStream buf,IntScope fm,CsvColumn[] cols,int iCol)
		throws SQLException{

	   CsvColumn col=cols[iCol];
	   int start=buf.getCount();
	   // A long field ends at its delimiter, so it is read in windows of 250 bytes plus the
	   // delimiter length.
	   int maxLen=col.isLong?(250+col.defaultBytes.length):col.getScale();
	   byte[] b=buf.ensureCapacity(start+maxLen);

	   inner.seek(pos);
	   int byteCount=inner.read(b,start,maxLen);
	   if(byteCount<0){
	   	 return 0;//EOF
	   }

	   if(!col.isLong){
		 if(byteCount==maxLen){
		   buf.write(b,start,byteCount);
		   fm.add(start,start+byteCount-1);

		   return byteCount;
		}else{
		  return 0;
		}
	  }

	  //Now for long field, we must use delimiter to determine a long field.
	  //That is, we must read the common file before determining the field length.
	  if(byteCount<col.defaultBytes.length	// Length is less than delimiter
	    && iCol+1<cols.length){						// Can't be the last column
	  		throw SQLState.SQLException("Failed to read a full data row.",28678);
	  }
	  //Now we don't know count of bytes will be read, so we have to search until
	  //found the delimiter
	  int i0=start;
	  int idx;
	  while((idx=ArrayUtil.indexOf(b,start,byteCount,col.defaultBytes))<0){
		    // Each window overlaps the previous by the delimiter length minus one, so a delimiter
		    // split across two reads is still found.
		    int byteCount0=byteCount-(col.defaultBytes.length-1);//keep the last delimiter bytes
		    start+=byteCount0;
		    b=buf.ensureCapacity(start+maxLen);//new space
		    pos+=byteCount0;

	        inner.seek(pos);
	   		byteCount=inner.read(b,start,maxLen);
	   		if(byteCount>=col.defaultBytes.length){
	   			continue;
	   		}
	   		//We find end of file now, if not the last column,
	   		//this file has an incomplete line
	   		if(iCol+1<cols.length){
	   			throw SQLState.SQLException("Failed to read a full data row.",28678);
	  		}
	  		//Write the delimiter to terminate the last field
	  		inner.supportsMode(3);
	  		inner.write(col.defaultBytes,0,col.defaultBytes.length);
			idx=start+Math.max(byteCount,0);
			break;
	   }
	   //For text field, try to trim the spaces( \0 for longvarbinary)!
	   final int fLen=(idx-i0)+col.defaultBytes.length;
	   byte nilByte=(byte)((col.size()==Types.LONGVARBINARY ? 0 : ' '));

	   while(idx>1 && b[idx-1]==nilByte && --idx>i0){
	   }
	   if(idx>i0){
	   	buf.write(b,i0,idx-i0);	// remove delimiters.
	   }
	   buf.write(col.defaultBytes);// add the delimiter again.
	   fm.add(i0,idx-1);
	   return fLen;
	}
	//Write a record to index
	//Entry: position (4 bytes, 8 bytes from entrySizeBreak), length (3 bytes), flag (1 byte)
	private void writeIndexEntry(int recordNo,long posStart,int byteCount,int flag)
		throws SQLException{
		//cache if writing index in sequence
		if(indexedCount+1==recordNo){
				indexedCount++;
				// Appending keeps readPos at the end of the indexed data, so extendIndex does not
				// rescan this row.
				readPos += byteCount;
		}

		int entrySize=8;;
		// Entries before the break take 8 bytes, later ones 12. With indexStart 512 and break 10,
		// record 12 sits at 512+11*8+2*4=608.
		long pos=indexStart+(recordNo-1)*entrySize;

		//Test if need to change index entry size
		if(posStart>Integer.MAX_VALUE && recordNo<entrySizeBreak){
			entrySizeBreak=recordNo;
		}
		//Set size
		if(recordNo>=entrySizeBreak){
			pos += (recordNo-entrySizeBreak)*4;
			entrySize=12;
		}
		//Write position
		ByteUtil.writeLong(posStart,headerBuf,0,entrySize-4);
		//Write byte count
		ByteUtil.writeInt(byteCount,headerBuf,entrySize-4,3);
		//Write flag
		ByteUtil.writeInt(flag,headerBuf,entrySize-1,1);

		indexFile.writeAtRange(pos,headerBuf,0,entrySize);
	}
	//Reset index state
	private void resetIndex(){
			dataEnd=Long.MIN_VALUE;
			readPos=format.recordWidth;
			indexedCount=0;
			entrySizeBreak=Integer.MAX_VALUE;
	}

	public long length() throws SQLException{
		extendIndex(Integer.MAX_VALUE);
		// Header width plus one keyColumnIndex-sized row per indexed record; indexing everything
		// first makes the count complete.
		return format.recordWidth+indexedCount*format.keyColumnIndex;
	}

	protected void closeFile() throws SQLException{

		if(indexFile==null){
			return;
		}

		SQLException ex=null;
		try{
			super.closeFile();
			// Stamped after closing the data so the next open treats the index as current.
			dataEnd=dataFile.lastModified();
		}catch(SQLException ex1){
			ex=ex1;
		}finally{
			dataFile=null;
		}
		// All four fields are re-encoded because headerBuf was also used for entries.
		byte[] b=headerBuf;
		ByteUtil.writeLong(dataEnd,b,4,8);//Update last modify date
		ByteUtil.writeLong(readPos,b,12,8);//Update last position
		ByteUtil.writeInt(indexedCount,b,20,8);//Last indexed count
		ByteUtil.writeInt(entrySizeBreak,b,28,8);//Large entry index
		try{
			indexFile.writeAtRange(132,headerBuf,4,32);//one write for all values
			indexFile.close();
		}catch(SQLException ex1){
			if(ex==null){
				ex=ex1;
			}else{
				ex.setNextException(ex1);
			}
		}finally{
			indexFile=null;
			indexPath=null;
		}
		if(ex!=null){
			throw ex;
		}
	}

	protected void setLengthNative(long lenNative) throws SQLException{
		//Truncate index if data file is emptied
		if(lenNative==format.recordWidth){
			super.setLengthNative(lenNative);
			resetIndex();
			indexFile.setLength(indexStart);
		}
	}

	public void seek(long pos) throws SQLException{
		//Get the real pos

		pos-=format.recordWidth;
		// Example: recordWidth 100 and keyColumnIndex 50 map position 200 to record 3.
		recordNo=((int)pos)/format.keyColumnIndex+1;

		loadRecord(recordNo);
	}

	private boolean loadRecord(int recNo) throws SQLException{
		if(recNo<1){
			throw SQLState.SQLException("Record number is less than 1.",786693);
		}

		if(recNo>indexedCount){
				extendIndex(recNo);
		}
		//Record is past the indexed records
		if(recNo>=indexedCount+1){
				// The data length marks where an appended row would go.
				this.currentPos=lengthNative();
				currentLen=0;
				currentFlag=0;
				return false;
        }
		//Cursor position for this record
		int entrySize=8;
		long pos=indexStart+(recNo-1)*entrySize;

		if(recNo>=entrySizeBreak){
			pos+=(recNo-entrySizeBreak)*4;
			entrySize=12;
		}
		//Read current position+read length
		if(indexFile.readAt(pos,headerBuf,0,entrySize)==entrySize){
			currentPos=ByteUtil.readLong(headerBuf,0,entrySize-4);
			currentLen=ByteUtil.readInt(headerBuf,entrySize-4,3);
			currentFlag=ByteUtil.readInt(headerBuf,entrySize-1,1);
			return true;
		}else{
			throw SQLState.SQLException("Please delete corrupt Variable Length Index File.",
				786692);
		}
	}

	public int read(byte[] buf,int start,int size) throws SQLException{
		// A trailing partial row in size is not read.
		int recordCount=size/format.keyColumnIndex;
		int i=0;
		for(; i<recordCount ;){
			if(!loadRecord(recordNo)){
				break;//eof;
			}
			// Start from the template so rows flagged as having no data, and empty fields, keep
			// its bytes.
			System.arraycopy(rowBuffer,0,
				buf,start+i*format.keyColumnIndex,format.keyColumnIndex);
			//Parse the stored line unless the row has no data
			if(currentFlag!=MARK_NO_DATA){

				inner.seek(currentPos);
				inner.read(writeBuf.ensureCapacity(currentLen),0,currentLen);
				fieldMap.clear();

				// Field ranges are rebuilt from the stored line; a length mismatch means index and
				// data disagree.
				if(!matchFields(fieldMap,format,
					writeBuf.ensureCapacity(currentLen),0,currentLen)){
					throw SQLState.SQLException("Inner error when read data from "+currentPos+
						" to "+(currentPos+currentLen),393216);
				}

				fillRecord(buf,start+i*format.keyColumnIndex);
			}

			//Continually seek
			i++;
			recordNo++;
		}
		return i*format.keyColumnIndex;// read all records before Exception
	}

	/**
	 * Fixed fields take their declared length, long fields end at their delimiter with trailing
	 * padding trimmed. The fields must consume exactly byteCount bytes.
	 */
	private static boolean matchFields(IntScope field,CsvTableInfo format,byte[] rec,int start,int byteCount)
		throws SQLException{

		int delimitd;
		CsvColumn col;
		int i0=start;

		for(int i=0; i<format.columns.length; i++){
			col=format.columns[i];

			if(!col.isLong){
				field.add(start,start+col.getScale()-1);
				delimitd=col.getScale();
			}else{
				int idx=ArrayUtil.indexOf(rec,start,byteCount-start,col.defaultBytes);
				if(idx<0){
					return false;
				}
				delimitd=(idx-start)+col.defaultBytes.length;

				byte nilByte=(byte)((col.size()==Types.LONGVARBINARY ? 0 : ' '));
				while(idx>1
					&& rec[idx-1]==nilByte && --idx>start){
			 	}
				field.add(start,idx-1);
			}
			start+=delimitd;
		}

		if(start-i0!=byteCount){
			return false;
		}
		return true;

	}

	private void fillRecord(byte[] buf,int start) throws SQLException{

		int[] r;
		for(int i=0; i<format.columns.length; i++){
			r=fieldMap.get(i);
			if(r[0]<=r[1]){
				decodeField(
					buf,start,format.columns[i],
					writeBuf.ensureCapacity(0),r[0],r[1]-r[0]+1);
			}
		 }
	}

	private void decodeField(byte[] buf,int start,CsvColumn col,byte[] csvLine,int startService,int len2)
		throws SQLException{

		// col.width is used as the column's offset within the row.
		start += col.width;
		if(!col.isLong){//A fixed length
			CsvColumn.copyBytes(buf,start,col.getScale(),col,csvLine,startService,len2);
		}else{//Variable length field goes through the decoder
			byte[] b=ByteUtil.toBytes(decoder.writeRange(col.size(),csvLine,startService,len2,false,10000));
			System.arraycopy(b,0,buf,start,col.getScale());
		}
	}
	//Encode a field and append it to the write buffer
	private void appendField(byte[] buf,int start,int byteCount,CsvColumn col)
		throws SQLException{

		if(!col.isLong){
			writeBuf.write(buf,start,byteCount);
		}else{
			//Read the stored block and add the delimiter
			int lobIdx=ByteUtil.readInt(buf,start,byteCount);
			byte[] lobBuf=decoder.readBlock(lobIdx);
			if(lobBuf!=null){
				writeBuf.write(lobBuf);
			}
			writeBuf.write(col.defaultBytes);
		}
	}

	public void write(byte[] buf,int start,int byteCount) throws SQLException{

		int recordCount=byteCount/format.keyColumnIndex;
		int i=0;

		boolean update,newRec;
		int padType,padStart;
		byte b1;

		for(; i<recordCount; ){

			update=false;newRec=false;

			// Writing the template buffer itself only flags the current slot as having no data,
			// leaving the stored bytes in place.
			if(buf!=rowBuffer){
				int recStart=start+i*format.keyColumnIndex;
				//Create buffer
				writeBuf.reset();
				padType=-1;
				padStart=-1;
				for(int j=0; j<format.columns.length; j++){
					CsvColumn col=format.columns[j];
					appendField(buf,recStart+col.width,col.getScale(),col);
					if(col.isLong){
						if(padStart<0){
							padType=col.size();
							// Slack padding goes just before the first long field's delimiter,
							// where parsing trims it.
							padStart=writeBuf.getCount()-col.defaultBytes.length;
						}
					}
				}

				//Test if has this row.
				if(loadRecord(recordNo)){
					update=true;
					//flag = old length - new length
					currentFlag=currentLen-writeBuf.getCount();
					if(currentFlag<0){
						if(recordNo==indexedCount){
							//The last record can be extended in place
							readPos+=-currentFlag;
							currentLen=writeBuf.getCount();
							currentFlag=0;
						}else{
							//Mark the old place as without data and append the row
							currentFlag=MARK_NO_DATA;
							// The row then gets record number indexedCount+1 at the end of the
							// index.
							newRec=true;
						}
					}else if(currentFlag>0){
						//Pad spaces to the first variable length field to meet the old length
						b1=(byte)((padType==Types.LONGVARBINARY ? 0 : ' '));
						writeBuf.insertRepeated(padStart,b1,currentFlag);
						if(currentFlag>MARK_NO_DATA-1){
							currentFlag=MARK_NO_DATA-1;
						}
					}
				}else{
					newRec=true;
				}
			}else{
				currentFlag=MARK_NO_DATA;
				update=true;
			}

			if(update){
				//Rewrite at the old place
				inner.seek(currentPos);
				if(currentFlag!=MARK_NO_DATA){
					inner.write(writeBuf.ensureCapacity(currentLen),0,currentLen);
				}
				writeIndexEntry(recordNo,currentPos,currentLen,currentFlag);
			}
			if(newRec){//Append data
				currentPos = lengthNative();
				currentLen=writeBuf.getCount();
				currentFlag=0;
				//Write data first, then write index
				inner.seek(currentPos);
				inner.write(writeBuf.ensureCapacity(currentLen),0,currentLen);
				// Written after the data, so an entry never names bytes not yet written.
				writeIndexEntry(indexedCount+1,currentPos,currentLen,currentFlag);
			}

			//Continually write
			i++;recordNo++;

		}
	}
}

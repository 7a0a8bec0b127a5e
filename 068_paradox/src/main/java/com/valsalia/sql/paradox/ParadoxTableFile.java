/*
 * Stores and serves one Paradox-format table. Static helpers create, pack, reindex or drop a table
 * file, and instances opened through the shared tableCache read rows, decode and encode fields,
 * and write inserts, updates and deletes. An instance becomes usable in steps: openTable returns
 * the cached object, ensureInitialized opens the data file, its primary key child index and the
 * memo file and fills the record buffers, and ensureIndexFiles loads secondary indexes and
 * registers their names for query planning. Writes go to the data file first, then to the
 * transaction log and each secondary index, under a row lock mapped onto a file position. close
 * and clearIndexCache release handles so a later load starts again.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.TableCache;
import com.valsalia.concurrent.TableContext;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BytePacker;
import com.valsalia.global.Crypto;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntList;
import com.valsalia.global.LockKeys;
import com.valsalia.global.NameMap;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.DataColumn;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.Comparator;
import com.valsalia.sql.Condition;
import com.valsalia.sql.DatabaseConnection;
import com.valsalia.sql.TableStream;
import com.valsalia.sql.IndexResult;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.IndexedPredicate;
import com.valsalia.sql.KeyCondition;
import com.valsalia.sql.OperatorUtil;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.TransactionLog;
import com.valsalia.sql.TransactionRecord;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ColumnResolver;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.sql.common.ResultTable;
import com.valsalia.expression.ConditionNode;
import com.valsalia.expression.NamedExpression;
import com.valsalia.expression.ValueCast;
import com.valsalia.text.CharsetMap;
import com.valsalia.util.NumberCodec;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

class ParadoxTableFile extends AbstractTable { 
	
	/**
	 * One cache shared by every instance of this class, keyed by cacheKey of the file and
	 * isolation level. openTable opens entries through it, and the create methods reserve the same
	 * key and fail while it is taken.
	 */
	private static transient TableCache tableCache=new TableCache(new ParadoxValueFactory());
	/**
	 * Wraps the data file. Its header is the table's FileHeader, its child is the primary key
	 * index once loadFiles opens one, and it fills slot 0 of indexFiles. close and closeFiles set
	 * it to null.
	 */
	private ParadoxIndex dataFile = null;  
	/**
	 * Scratch copies of a row before and after an update, sized to recordSize by loadFiles.
	 * updateRow reuses them only when the transaction log is not keeping records.
	 */
	private byte[] oldRecord;
	private byte[] newRecord;
	/**
	 * Load state that ensureInitialized reads and closeFiles sets; it starts at 1, unloaded.
	 */
	private int loadState=1;
	/**
	 * Blank record in which loadFiles has cleared every field. copyRecordBuffer gives each insert
	 * its own copy, so columns that are not written keep their cleared bytes.
	 */
	private byte[] recordBuffer = null; 
	/**
	 * Position of the auto-increment INTEGER column, or -1 when the table has none. Its counter is
	 * header.modifiedCount.
	 */
	private int autoIncIndex = -1; 
	/**
	 * Open memo file. It is null when the header has no coded field, or when the memo file is
	 * missing and missingMemoMode is 1; readField then returns null for values stored outside the
	 * record.
	 */
	private BlobFile memoFile = null;
	/**
	 * Loaded indexes in slot order, with the data file first. It is null until ensureIndexFiles
	 * builds it and again after clearIndexCache. The slot number is the blockIndex that
	 * keyCondition, bindKeyCondition and indexSearch use.
	 */
	private ParadoxIndex[] indexFiles = null;    
	/**
	 * Secondary indexes alone, in the same order as indexFiles from slot 1. doInsert, doUpdate and
	 * doDelete keep each of them in step with the data file.
	 */
	private ParadoxIndex[] secondaryIndexFiles = null;
	
	@Override
	public DbFile getDataFile() {
		// Returns the file under the data wrapper, or null once the table has been closed.
		return dataFile!=null?dataFile.table:null;
	}
	@Override
	protected TableCache getTableCache() { return tableCache;} 
	/**
	 * Empties the cache that all tables of this class share.
	 */
	protected final static void clearTableCache() {
		tableCache.clear();
	}
	
	/**
	 * Tables are shared through tableCache per file and isolation level. A null result means the
	 * wait exceeded context.lockTimeout milliseconds.
	 */
	protected final static ParadoxTableFile openTable(int isolationLevel,DbFile tableFile,int fileMode,TableContext context) throws SQLException { 
		String key=cacheKey(tableFile,isolationLevel);
		Object table=tableCache.open(key,isolationLevel,tableFile,fileMode,context);
		if(table==null) throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+context.lockTimeout+" msecs to open a table of " + tableFile.getBaseName()+".",721152);
		return (ParadoxTableFile)table;
	}
	/**
     *关闭表
	 * @throws SQLException 
     */
	@Override
    public void close() throws SQLException {
    	try{
    		// dataFile and indexKeySlots are cleared even if closing fails, so later calls see the table as
    		// closed.
    		super.close();
    		closeFiles();
    	} finally{
    		dataFile = null;
    		indexKeySlots=null;
    	}
    }
    /**
     * Holds loadState at 4 while closing and resets it to 1 in finally, so a later
     * ensureInitialized loads the files again. An error closing the data file propagates after
     * dataFile is nulled, and the memo file and index cache are then not touched. Errors closing
     * the memo file are ignored.
     */
    private synchronized void closeFiles() throws SQLException{
    	try{
    		loadState=4;
    		if (dataFile != null) try {
				dataFile.close();
			} finally{
				dataFile=null;
			}
    		if (memoFile != null) try {
	        	memoFile.close();
		    } catch(Exception ignore) {} finally { 
		        memoFile = null;  
		    }
    		clearIndexCache();
    	} finally{
    		loadState=1;
    	}
    } 
    /**
     * Closes each secondary index and ignores its failures. Every slot and then the array are
     * nulled, so a second call returns at once.
     */
    private void closeSecondaryIndexes() { 
		if (secondaryIndexFiles == null) return; 
		try {
			for(int i=0; i<secondaryIndexFiles.length; i++) {
				if(secondaryIndexFiles[i]!=null) try {
					secondaryIndexFiles[i].close();
				} catch(Exception ignore) {} finally {
					secondaryIndexFiles[i]=null;
				}
			}
		} finally {
			secondaryIndexFiles = null; 
		}
	}
    
    protected ParadoxIndex getPrimaryFile() {
		return dataFile;
	}
    
	/**
	 * Header of the data file. Most size and column lookups in this class read through it.
	 */
	protected FileHeader getHeader(){
		return dataFile.header;
	}
	
	/**
	 * Builds a new table from fieldDefs: a header, the data file, a memo file when a coded field
	 * exists, and the primary and secondary index files. It returns how many files it created, or
	 * 0 when ifNotExists is set and the file exists. The cache key is reserved for the whole build
	 * and released in finally; while the table is open the reservation fails and an error is
	 * thrown.
	 */
	protected static final int createTableWithIndexes(boolean ifNotExists,DbFile tableFile, ObjectVector fieldDefs, ObjectVector[] indexInfo,byte tableLevel,int blockSize,int isolationLevel,TableContext context) throws SQLException{
        // An existing file may be replaced only when its name starts with "TMP" and length() is not
        // positive. A directory of the same name always fails, and ifNotExists returns 0.
        if(tableFile.exists()) {
        	if(!tableFile.isFile()) throw SQLState.SQLException("Failed to create table " + tableFile+" because there is a directory with the same name.",245760);
            else if(ifNotExists) return 0; 
            else if(!tableFile.getBaseName().startsWith("TMP") || tableFile.length()>0L) throw SQLState.SQLException("Failed to create table " + tableFile+" because it exists.",786710);
        }
        String key=cacheKey(tableFile,isolationLevel);
		try {
			if(!tableCache.reserve(key,context.lockTimeout)) throw SQLState.SQLException("Failed to create table " + tableFile+" because it's open.",4097);
			// protection level is read from the .val file when it exists
			byte protectionLevel=0; 
			// The file is opened in mode 6 only to read byte 0. Without it the level stays 0 and
			// is passed through FileHeader.typeWord.
			if(tableFile.withExtension("val").isFile()) {
				FileHandle stream=FileUtil.open(tableFile.withExtension("val"),6,isolationLevel,context);
				try{
					protectionLevel=(byte)stream.readByte(0L);
				}finally{
					stream.close();
				}
				stream=null;
			} 
			
			// move the key fields to the front of the field list
	    	int keyLength=0;		
			// The key columns are taken from the first definition in indexInfo[0] and placed
			// first, in key order. Example: keys [b,a] and fields [a,b,c]. At i=0, b is found at 1
			// and moved to the front, giving [b,a,c]; at i=1, a is already at 1. A key name found
			// below i, such as a repeated one, is removed from keyFieldNames and i steps back, so
			// keyLength counts only the columns that were placed.
			if(indexInfo!=null && indexInfo[0]!=null) {
				ObjectVector keyFieldNames = ((IndexDefinition) indexInfo[0].get(0)).columnNames; 
				for (int i = 0; i < keyFieldNames.size(); i++) {
					int index=IndexDefinition.findFieldDef(fieldDefs,(String)keyFieldNames.get(i));
					if(index!=i){
						if(index<i){
							keyFieldNames.remove(i);
							i--;
						}else{
							fieldDefs.add(i,fieldDefs.remove(index));
						}
					}
				}
				keyLength=keyFieldNames.size();
			}
			
			FileHeader header = new FileHeader();
		    // The header is built before any file is written because it fixes the record layout,
		    // hasCodedField and the column copies that the index definitions below use.
		    header.initialize(fieldDefs,keyLength,(byte)2,tableLevel,blockSize,FileHeader.typeWord(protectionLevel),Crypto.hashName(tableFile.getName(),context.encoding),null,context.encoding);

			// The file is created empty and then opened in mode 1 to write the header. That handle
			// is closed before the memo and index files are created.
			FileUtil.create(tableFile,null,isolationLevel,context);

		    FileHandle fileStream=FileUtil.open(tableFile,1,isolationLevel,context);
		    try {
		    	header.writeHeader(fileStream);
		    } finally {
		    	fileStream.close();
		    }
			fileStream=null;
		    // Counts the data file, plus the memo file when one is created.
		    int fileCount=1; 
		    
		    if(header.hasCodedField) {
				FileUtil.create(tableFile.withExtension("mb"),MemoFile.createHeader(),isolationLevel,context);
				fileCount++;
		    }
		    
		    // keyIndexes holds the first keyLength field definitions, which after the reordering
		    // above are the primary key columns. valIndexes holds one vector per secondary index
		    // of header column copies whose index is the 1-based field position; the third column
		    // gets 3.
		    ObjectVector keyIndexes=null,valIndexes=null;
			if(keyLength>0) {
				keyIndexes=new ObjectVector(keyLength);
				keyIndexes.addRange(fieldDefs,0,keyLength);
			}
			if(indexInfo!=null && indexInfo[1]!=null) {
				valIndexes=new ObjectVector();
				for(int i=0;i<indexInfo[1].size();i++) {
					IndexDefinition index=(IndexDefinition) indexInfo[1].get(i);
					ObjectVector defs=new ObjectVector(1);
					for(int j = 0; j < index.columnNames.size(); j++) { 
						int pos=IndexDefinition.findFieldDef(fieldDefs,(String)index.columnNames.get(j));
						ParadoxColumn field =new ParadoxColumn(header.columns[pos]);
						field.index=pos+1;
						defs.add(field);
					}
					valIndexes.add((Object)defs);
				}
			} 

			// Adds ArrayUtil.count over the array returned by buildIndexes to the data and memo
			// files already counted.
			return fileCount+ArrayUtil.count((IndexBuilder.buildIndexes(ifNotExists,tableFile,header,null,keyIndexes,valIndexes,null,blockSize,isolationLevel,context).toArray()));
		}finally{
			tableCache.release(key);
		}
	}
	
	/**
	 * Creates a table by copying the bytes of stream to offset 0 of a new file, with the same
	 * existence checks and cache reservation as createTableWithIndexes. It returns 1 on success,
	 * counting only the data file, since no memo or index file is written.
	 */
	protected final static int createTableFromStream(boolean ifNotExists,DbFile tableFile,InputStream stream,int isolationLevel,TableContext context) throws SQLException {
		if(tableFile.exists()) {
			if(!tableFile.isFile()) throw SQLState.SQLException("Failed to create table " + tableFile+" because there is a directory with the same name.",245760);
        	else if(ifNotExists) return 0;
        	else if(!tableFile.getBaseName().startsWith("TMP") || tableFile.length()>0L) throw SQLState.SQLException("Failed to create table " + tableFile+" because it exists.",786710);
		}
		
		String key=cacheKey(tableFile,isolationLevel);
		try{
			if(!tableCache.reserve(key,context.lockTimeout)) throw SQLState.SQLException("Failed to create table " + tableFile+" because it's open.",4097);
		    FileUtil.create(tableFile,null,isolationLevel,context);
		    FileHandle fileStream=FileUtil.open(tableFile,1,isolationLevel,context);
		    try{
		    	fileStream.write(0L,stream);
		    }finally{
			    fileStream.close();
		    	fileStream=null;
		    }
			return 1;
		}finally{
			tableCache.release(key);
		}
	} 

	@Override
	protected Object columnValue(Object data, ColumnMeta column,int dataFormat,String encoding) throws SQLException { 
		byte[] buf;
		if(data instanceof RowBuffer){
			RowBuffer adapter=(RowBuffer)data;
			buf=adapter.records[adapter.position];
		} else buf=(byte[])data;
		if(column instanceof ColumnDefinition) column=((ColumnDefinition)column).descriptor;
		return decodeField(buf,(ParadoxColumn)column,dataFormat,encoding);
	} 
	/**
	 * Columns with isKey set are read through the memo pointer path, and other columns through
	 * ParadoxIndex.readField with dataFormat. VARCHAR and LONGVARCHAR results are recoded with the
	 * table charset only when no encoding was passed in.
	 */
	private Object decodeField(byte[] recordBuf,ParadoxColumn payload,int dataFormat,String encoding) throws SQLException {
		checkOpen();
    	Object data;
		if(payload.isKey) data=decodeFieldValue(recordBuf,0,payload,true,encoding);
		else data =ParadoxIndex.readField(recordBuf,0,payload,dataFormat,encoding);
		
		switch(payload.getSqlType()){
		case Types.LONGVARCHAR:case Types.VARCHAR:
			if(charset!=null && encoding==null) data=StringCodec.recode(data,charset!=null?charset:encoding);
			break;
		}
		return data;
	}
	/**
	 * When needsObject is set, LONGVARBINARY and BLOB bytes go through StringCodec.deserialize,
	 * the reverse of the serialize call toFieldBytes makes for Serializable values.
	 */
	private final Object decodeFieldValue(byte[] data, int offset, ParadoxColumn column, boolean needsObject, String encoding) throws SQLException {
		Object  obj= readField(data, offset, column,encoding);
		if(needsObject) {
			switch(column.getSqlType()){
			case Types.LONGVARBINARY:case Types.BLOB:
				obj=StringCodec.deserialize(obj);
				break;
			}
		}
		return obj; 
	}
	private final Object readField(byte[] data,int offset,ParadoxColumn field,String encoding) throws SQLException {  
		// field.length serves as the field's start within the record, the same offset
		// writeMemoField writes at. A column narrower than 10 bytes has no room for a pointer and
		// is read as a plain string.
		offset+=field.length;
		int avgBytesLen = field.getColumnSize();  
		int dataType=field.getSqlType();  
		if(avgBytesLen < 10) return NumberCodec.readString(data, offset, avgBytesLen, (byte)0,32);
		BlobPointer mb = new BlobPointer(); 
		mb.readFrom(data, offset, avgBytesLen);
		if(mb.type == 255) ;
		// short values are stored inline, longer ones live in the memo file
		if(mb.size <= avgBytesLen-10) {
			// A 30-byte column keeps sizes up to 20 inside the record. A size of 0 means no value.
			if(mb.size == 0) return null;
			// Type 1113 values carry the 8-byte prefix that toFieldBytes writes. Skipping it
			// leaves the payload, and a stored size of 8 or less gives null.
			if(dataType==1113) {
				offset += 8; mb.size -= 8;
			}
			if(mb.size <= 0) return null;
			return ArrayUtil.subArray(data, offset, (int)mb.size);
		}
	    // Larger values need the memo file. When it was not opened, as with missingMemoMode 1,
	    // they read as null.
	    if(memoFile == null) return null;
	    return memoFile.readBlob(field, mb.type,  mb.offset, mb.size, encoding);
	} 
	/**
	 * Only wraps the table file in the data ParadoxIndex. No file is opened until
	 * ensureInitialized calls loadFiles.
	 */
	protected ParadoxTableFile(String canonicalName,DbFile tableFile,int protectionLevel,int accessMode,int modifyLevel,int loadingTables,int sortTables) throws SQLException {
		super(canonicalName,tableFile.getBaseName(),protectionLevel,accessMode,modifyLevel,loadingTables,sortTables);
		dataFile=new ParadoxIndex(tableFile);
	} 
	
	protected synchronized void ensureInitialized(TableContext context) throws SQLException{  
		checkOpen();
		int count=0;
		// loadState is 1 when unloaded, 2 while loading, 3 when loaded and 4 while closing. Any
		// other state is polled every 20 ms until more than context.lockTimeout milliseconds have
		// passed, and then a timeout is thrown.
		while (loadState!=3){
			if(loadState==1) {
				loadState=2;
				// If loadFiles throws, the finally below puts loadState back to 1, so the next
				// call tries the load again instead of waiting.
				try{
					loadFiles(context);
					loadState=3;
				}finally{
					if(loadState==2) loadState=1;
				}
				break;
			} else {
				try { Thread.sleep(20L); count+=20;}
				catch(InterruptedException ignore){}
				if(count>context.lockTimeout) throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+context.lockTimeout+" msecs to initialize a table of " + getTableName()+".",721152);
			}
		}
	}	
	@Override
	protected int getFetchSize() { 
		// Half the records per block. Example: 15 gives 7, and 0 or 1 gives 0, which becomes 8.
		int length=getHeader().recordsPerBlock/2;
		if(length<=0) length=8;
		return length;
	}
	@Override
	public synchronized boolean upgradeAccess(int accessMode) throws SQLException {
		try{
			if(fileAccessMode==accessMode) return true;
			checkOpen();
			if(dataFile.upgradeAccessMode(accessMode)){
				fileAccessMode=accessMode;
				if(memoFile!=null) memoFile.setAccessMode(accessMode);
				if(secondaryIndexFiles!=null) for(int i=0;i<secondaryIndexFiles.length;i++) secondaryIndexFiles[i].upgradeAccessMode(accessMode);
				return true;
			} else return false;
		}catch(SQLException e){
			SQLException wrapped=SQLState.SQLException("Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"",393216);
			wrapped.setNextException(e);
			throw wrapped;
		}
	}	
	
	@Override
	protected int getRecordLength() {
		return getHeader().recordSize;
	}
	
	@Override
	public int  countColumns() {  
		return getHeader().fieldCount;
	}

	/**
	 * The data file must be open before its primary key file is looked up. The index opened
	 * against dataFile becomes dataFile.child, which updateRow and reindexFiles test. The header
	 * read here then sizes the three record buffers. Any error is rethrown as one load failure
	 * with the cause chained.
	 */
	private void loadFiles(TableContext context) throws SQLException{ 
		try{
		    dataFile.open(null,this.fileAccessMode,this.lockScheme,context);
		    DbFile index= IndexBuilder.getPrimaryKeyFile(dataFile, this.lockScheme, context);
		    if(index!=null) new ParadoxIndex(index).open(dataFile, this.fileAccessMode,this.lockScheme, context);
		    // The charset comes from the header's code page and falls back to context.encoding when it
		    // is unmapped.
		    charset=CharsetMap.charsetFor(this.getHeader().codePageId);
		    if(charset==null) charset=context.encoding;
		    // All three buffers have exactly recordSize bytes, because updateRow copies whole
		    // records between them.
		    oldRecord = new byte[getHeader().recordSize]; 
		    newRecord = new byte[getHeader().recordSize]; 
		    recordBuffer = new byte[getHeader().recordSize]; 
		    this.autoIncIndex = -1;  
		    for(int i=0;i<this.getHeader().columns.length;i++) { 
		    	// clearField writes each column's empty value into the template used for inserts.
		    	ParadoxIndex.clearField(recordBuffer,0,this.getHeader().columns[i]);    	
		    	// The auto-increment column is the last INTEGER column with isAutoIncrement() set, because
		    	// later matches overwrite earlier ones.
		    	if(this.getHeader().columns[i].isAutoIncrement() && this.getHeader().columns[i].getSqlType()==Types.INTEGER){ 
		    		this.autoIncIndex=i;
		    	}  
		    } 
		    // hasCodedField is the same flag that makes createTableWithIndexes create a memo file.
		    // The file looked for is the sibling with extension "MB".
		    if(this.getHeader().hasCodedField) {
		    	DbFile mbFile=this.getPrimaryFile().table.withExtension("MB");
		    	if(!mbFile.isFile()){
			    	memoFile=null;
		    		// A missing memo file is handled by context.missingMemoMode. A value of 1 opens the table
		    		// without it, and 2 clears memo pointers in every row and creates an empty
		    		// memo file. Any other value fails.
		    		switch(context.missingMemoMode){
			    	case 1:	
			    		break;
			    	case 2:  
			    		// In repair mode every row is first stripped of pointers into the missing
			    		// file. An empty memo file with a fresh header is then created, and the
			    		// isFile check below opens it.
			    		compactMemoFields(context);
			    		FileUtil.create(mbFile,MemoFile.createHeader(),this.lockScheme,context);break;
			    	default:
			    		throw SQLState.SQLException("Failed to find or open the relative memo file for "+this.getPrimaryFile().table+" .",212992);
			    	}
		    	}
		    	// Runs for a file that already existed and for one the repair branch just created.
		    	// In mode 1 no file exists, so memoFile stays null.
		    	if(mbFile.isFile()) memoFile = new BlobFile(this.getHeader().encryptionKey,mbFile, this.fileAccessMode,this.lockScheme,context);
		    }
		  }catch(SQLException e){
			  SQLException wrapped=SQLState.SQLException("Failed to load table "+getTableName()+":"+e.getMessage(),393216);
			  wrapped.setNextException(e);
			  throw wrapped;
		  }
	}
	// clears the pointers of memo values that point into the missing memo file
	private void compactMemoFields(TableContext context) throws SQLException{
		// Access is upgraded before any row is rewritten in place.
		this.upgradeAccess(3);
		IntList  memoIndexVector=new IntList(this.getHeader().columns.length);
	    // Memo columns are those with isKey set, the same flag that writeColumn and decodeField
	    // use to choose the pointer path. A table without such columns returns at once.
	    for(int i=0;i<this.getHeader().columns.length;i++) if(this.getHeader().columns[i].isKey) memoIndexVector.add(i);
	    if(memoIndexVector.size()==0) return ;
	    int[] memoIndexes=memoIndexVector.toArray();
	    ParadoxIndex dataFile=this.dataFile;
	    byte[] key=ParadoxIndex.startMarker,buf=new byte[this.recordBuffer.length];
	    byte[][] bufs=new byte[][]{buf};
        BlobPointer bm = new BlobPointer();
	    // Walks the rows one at a time from the start marker. relativeRow gives the next key, and
	    // readKeys returning 0 or less ends the loop.
	    while(true){
	    	key=this.relativeRow(key,1);
	    	int recordCount=dataFile.readKeys(key,(byte[][])null,1,bufs,context.lockTimeout);
	    	if(recordCount<=0) break;
	    	boolean isMemoSeparated=false;
    		for(int cursor=0;cursor<memoIndexes.length;cursor++) {
    			ParadoxColumn column=this.getHeader().columns[memoIndexes[cursor]];
				int offset=column.length;
		        int avgBytesLen = column.getColumnSize();  
   	        	bm.readFrom(buf, offset, avgBytesLen);
		        // A value whose size fits in columnSize-10 is stored inside the record and stays.
		        // For a larger one the whole column area, pointer included, is zeroed.
		        if(bm.size <= avgBytesLen-10) continue;
		        isMemoSeparated=true;

	            ArrayUtil.clear(buf,column.length,column.getColumnSize());
	        }
    		// Only rows whose memo area changed are written back with updateKey.
    		if(isMemoSeparated) dataFile.updateKey(key,buf);
	    }
	}
	
	/**
	 * Takes the row count from rowCount without a refresh, then flushes the data file,
	 * reinitializes the memo file and flushes each secondary index, and returns that earlier
	 * count. Failures are rethrown wrapped, with the cause chained.
	 */
	protected int truncate() throws SQLException{
		checkOpen();
		try{
		    int c = rowCount(false,0); 
			dataFile.flush();
		    if(memoFile != null) memoFile.initialize(); 
		    if (secondaryIndexFiles != null) for (int i = 0; i < secondaryIndexFiles.length; i++) 
		    	secondaryIndexFiles[i].flush();   
		    return c;
		}catch(SQLException e){
			SQLException wrapped=SQLState.SQLException("Failed to truncate table "+getTableName()+":"+e.getMessage(),393216);
			wrapped.setNextException(e);
			throw wrapped;
		}
	}
	
	///////////////////// pack ///////////////////////////////////////////////////////////
	protected static int packTable(boolean ifExists,DbFile tableFile,int isolationLevel,TableContext context) throws SQLException{
		// A missing file returns 0 when ifExists is set and fails otherwise. A directory always
		// fails.
		if(!tableFile.exists()) {
			if(ifExists) return 0;
			else throw SQLState.SQLException("Failed to pack table " + tableFile+" because it doesn't exist.",212992);
		}
		if(!tableFile.isFile()) throw SQLState.SQLException("Failed to pack table " + tableFile+" because it is a directory, not a file.",212992);
		// Opens the table through the cache in mode 1, loads it and its indexes, then passes a
		// batch of 10 record slots to rebuildRows and returns its result. The table is released in
		// finally whether packing succeeds or not.
		ParadoxTableFile table=null;
		try{
			table=openTable(isolationLevel,tableFile,1,context); 
			table.ensureInitialized(context);
			table.ensureIndexFiles(true,context); 
			int max=10;
			Object[] recs=new Object[max];
			byte[][] lockOwners=new byte[max*table.getRecordLength()][max];
			return table.rebuildRows(tableFile.getBaseName(),recs, max,lockOwners,context);
		}finally{
	    	//清理cachTables的信息
	    	if(table!=null) table.release(1,-1);
	    	table=null;
		}
	} 
	
	protected int rebuildRows(String tableName,Object[] recs,int cursor,byte[][] lockOwners,TableContext context) throws SQLException{
		// In this class it does no work and returns 0, so packTable reports 0.
		return 0;
	}

	
	/**
	 * 修改表结构
	 */
	protected int alterTable(IntHashMap fields, int isolationLevel, int seconds, TableContext context) throws SQLException {
		// Every ALTER TABLE request fails with this error, whatever fields holds.
		throw SQLState.SQLException("HXTT Paradox doesn't support ALTER TABLE statement now. If you need that function, please let us know.",393216);
	}
	///////////////////// Reindex //////////////////////////////////
	protected final int reindex(String fileName,ObjectList indexFiles,int accessState,int isolationLevel,TableContext context,String encoding) throws SQLException{
		// Index handles are loaded on demand. A table that still has none returns 0 when no names
		// were given and fails when specific files were named.
		if (this.indexFiles == null || this.indexFiles.length==0) {
			ensureIndexFiles(true,context);
			if(this.indexFiles==null || this.indexFiles.length==0) {
				if(indexFiles==null) return 0;
				throw SQLState.SQLException("Failed to reindex " + fileName+" because it hasn't any index files.", 393216);
			}
		} 	
		int reindexNumber[]; DbFile[][] reindexedFiles;
		// With no names, every index is rebuilt. Otherwise each name is resolved beside each index
		// file and compared with that index file and with its child's file; a name matching slot
		// 2's child file selects slot 2. An unknown name fails before any state changes.
		if(indexFiles==null){
			reindexNumber=new int[this.indexFiles.length]; 
			reindexedFiles=new DbFile[reindexNumber.length][];
			for(int i=0;i<reindexNumber.length;i++) {
				reindexNumber[i]=i; 
				reindexedFiles[i]=new DbFile[]{this.indexFiles[i].table,this.indexFiles[i].child.table};
			} 
		} else {
			reindexNumber=new int[indexFiles.size()];  
			reindexedFiles=new DbFile[reindexNumber.length][];
			for(int i=0;i<indexFiles.size();i++){
				int j;
				for(j=0;j<this.indexFiles.length;j++) {
					DbFile realFile=this.indexFiles[j].table.resolveSibling((String)(indexFiles).get(i));
					if(this.indexFiles[j].table.equals(realFile) || this.indexFiles[j].child.table.equals(realFile)) {
						reindexNumber[i]=j;
						reindexedFiles[i]=new DbFile[]{this.indexFiles[j].table,this.indexFiles[j].child.table}; 
						break; 
					}
				}
				if(j>=this.indexFiles.length) throw SQLState.SQLException("Failed to reindex "+indexFiles.get(i)+" because it isn't an index file of "+fileName+".",393216);
			}
		}
		
		// The access state is switched to 1 and write access is taken before flushing. For the
		// data file slot only its child index is flushed. The earlier access state is restored
		// after reindexFiles returns.
		changeAccessState(accessState,1);
		this.upgradeAccess(1);
		
		for(int i=0;i<reindexNumber.length;i++) {
			ParadoxIndex index=this.indexFiles[reindexNumber[i]];
			if(index==this.dataFile) index.child.flush();
			else index.flush();
		}
		this.reindexFiles(reindexedFiles,isolationLevel,context);
		changeAccessState(1,accessState);
		return reindexNumber.length;
	}
	/**
	 * Drops all index handles first, then rebuilds each requested pair from the data file. A pair
	 * of one file, or one led by the data file, is the primary key index: it is opened as
	 * dataFile.child if none is loaded and kept afterwards. Any other pair is loaded by
	 * IndexBuilder and closed after its rebuild.
	 */
	protected void reindexFiles(DbFile[][] indexFiles,int isolationLevel,TableContext context) throws SQLException{
		checkOpen();
		try{
		    clearIndexCache();
		    for(int i=0;i<indexFiles.length;i++) {
		    	ParadoxIndex primaryIndexFile;
		    	if(indexFiles[i].length==1 || indexFiles[i][0]==this.dataFile.table) {
		    		if(this.dataFile.child==null)  
		    			 new ParadoxIndex(indexFiles[i].length==1?indexFiles[i][0]:indexFiles[i][1]).open(this.dataFile,1,isolationLevel,context);
		    		primaryIndexFile=this.dataFile.child;
		    	}else  primaryIndexFile=IndexBuilder.loadIndexPair(indexFiles[i],this.dataFile,1,isolationLevel,context);
				this.dataFile.rebuildFrom(primaryIndexFile,context);
				if(primaryIndexFile!=this.dataFile.child) primaryIndexFile.close();
		    }
		    // clearIndexCache() above dropped all index handles, so they are reloaded here.
		    this.ensureIndexFiles(true,context);
		}catch(SQLException e){
			SQLException wrapped=SQLState.SQLException("Failed to reindex table" + getTableName()+":"+e.getMessage(),393216);
			wrapped.setNextException(e);
			throw wrapped;
		}
	} 
	/////////////////////////select , update, insert, delete//////////////////////////////////
	protected static ParadoxColumn findField(NamedExpression expression,ParadoxTableFile table,ColumnResolver resolver) throws SQLException { 
		// Looks the name up first as given. If that fails and the name is qualified with this
		// table's name and a dot, compared ignoring case, it tries again with the prefix removed.
		// Example: table emp and name EMP.salary try EMP.salary, then salary. The shorter name is
		// written back into expression with setName. Both lookups use the table charset.
		String fieldFullName=expression.getFullName();
		String tableFullName=table.getTableName();
		//判断是否为当前数据表的字段名称
		ParadoxColumn ret=table.dataFile.findField(fieldFullName,table.charset);
		//判断是否为当前数据表的限定字段名称
    	if(ret==null && fieldFullName.length()>tableFullName.length()+1 && fieldFullName.charAt(tableFullName.length())=='.' && tableFullName.equalsIgnoreCase(fieldFullName.substring(0,tableFullName.length()))){
    		expression.setName(fieldFullName.substring(tableFullName.length()+1));
    		ret=table.dataFile.findField(expression.getFullName(),table.charset);
    	} 
		return ret; 
	}
	
	private byte[] copyRecordBuffer(){
		// Each insert works on its own copy, so the shared template stays cleared.
		byte[] recordCopy=new byte[recordBuffer.length];
		System.arraycopy(recordBuffer,0,recordCopy,0,recordBuffer.length);
		return recordCopy;
	}
	
	protected Object getAutoIncValue(String encoding) throws SQLException{
		// header.modifiedCount holds the last value insertRow handed out. The result is null when
		// there is no auto-increment column.
		if(autoIncIndex>=0) return StringCodec.toInteger(getHeader().modifiedCount);
		return null;
	}

	@Override
	protected synchronized byte[] insertRow(DatabaseConnection connection,int[] columnIndex,Object[] values,Object[] outParams,TableContext context,String encoding) throws SQLException {
		int dataFormat=context.lockTimeout;
		byte[] recordBuffer=copyRecordBuffer();

		// A given value above the counter raises the counter to it and is kept. Any other given
		// value is replaced by the next counter value. Example with counter 7: given 10, the
		// counter becomes 10; given 5, the value becomes 8 and the counter 8.
		if(autoIncIndex>=0) {
			int maxAutoInc=this.getHeader().modifiedCount;
			int index=ArrayUtil.indexOf(columnIndex,autoIncIndex);
			if(index>=0){
				int  givenValue=StringCodec.toInt(values[index],encoding);
				if(givenValue>this.getHeader().modifiedCount) this.getHeader().modifiedCount=givenValue;
				else values[index]=new Integer(++this.getHeader().modifiedCount);
			}else{
				// When the column is not given, both arrays are lengthened by one entry that holds
				// the next counter value.
				columnIndex=ArrayUtil.resize(columnIndex,0,columnIndex.length,columnIndex.length+1);
				columnIndex[columnIndex.length-1]=autoIncIndex;
				values=ArrayUtil.resize(values,0,values.length,values.length+1);
				values[values.length-1]=new Integer(++this.getHeader().modifiedCount);
			}
		}
		
		for(int i=0;i<columnIndex.length;i++) {
			writeColumn(recordBuffer,columnIndex[i],values[i],dataFormat,charset);
		}
		
		// Generated keys are reported when outParams is passed. Its first entry lists the
		// requested column positions; an empty list, or one that names the auto-increment column,
		// gets a one-row INTEGER result with the counter, which replaces outParams[0].
		if(autoIncIndex>=0 && outParams!=null){
			int[] ikIndexes=(int[])outParams[0];
			if(ikIndexes.length==0 ||ArrayUtil.indexOf(ikIndexes, autoIncIndex)>=0){
				ResultColumn[] results=new ResultColumn[]{
					new ResultColumn(null,0,this.getHeader().columns[autoIncIndex].decodeValue(encoding),Types.INTEGER,0,11,0,0,null)
				};
				ObjectVector rows=new ObjectVector(1);
				rows.add((Object)(new Object[]{StringCodec.toInteger(this.getHeader().modifiedCount)}));
				outParams[0]=new ResultTable(results,rows,null);
			}
		}
		return insertRecord(connection,recordBuffer, context,encoding);
	} 
	
	protected byte[] insertRecord(DatabaseConnection connection,byte[] recordBuffer,TableContext context,String encoding) throws SQLException { 
		// updateRow also calls this to place a row whose key changed.
		return doInsert(connection,recordBuffer,context.transactionIsolation,context.lockTimeout,encoding);
	}
	
	/**
	 * The data file stores the record and returns either the new rowid alone or an array with the
	 * rowid first. That rowid is logged for rollback, turned into a row number, and used with the
	 * same record to add an entry to each secondary index. rollbackChange calls this directly to
	 * restore a deleted row.
	 */
	private synchronized byte[] doInsert(DatabaseConnection connection,byte[] recordBuffer,int transactionIsolation,int lockTimeout,String encoding) throws SQLException{
		checkOpen();
		checkWritable(connection);

		TransactionLog logHandler=connection.getTransactionLog();
		Object newKeys;
		try{
			newKeys=dataFile.readRecord(recordBuffer,secondaryIndexFiles);
			ParadoxDatabase.applyNetDirectory(connection,this);
		}catch(SQLException e){
			SQLException wrapped=SQLState.SQLException("Failed to insert a new record into table " + getTableName()+":"+e.getMessage(),393216);
			wrapped.setNextException(e);
			throw wrapped;
		}
		byte[] blockKey=(byte[])(newKeys instanceof byte[]?newKeys:((Object[])newKeys)[0]);
		// Log entries are written only when logHandler.undoing is 0 and logging is 1. Code 71 marks an
		// insert.
		if(logHandler.undoing==0  && logHandler.logging==1) logHandler.add(new TransactionRecord(connection,71,blockKey,null,recordBuffer,transactionIsolation,lockTimeout,encoding));
		if(secondaryIndexFiles!=null) {
			try{
				KeyHeader[] headers=new KeyHeader[]{(KeyHeader)((Object[])newKeys)[1],(KeyHeader)((Object[])newKeys)[2]};
			    // Secondary index keys are built from the row number and the stored record's
			    // bytes. doUpdate and doDelete rebuild the same keys later to find these entries.
			    int cursor=toRowNumber(blockKey);
			    for(int i=0;i<secondaryIndexFiles.length;i++)  {
					byte[] indexKey=secondaryIndexFiles[i].buildRecord(cursor,recordBuffer,0); 
			    	secondaryIndexFiles[i].readRecord(indexKey,null);
			    }
			}catch(SQLException e) {
				SQLException wrapped=SQLState.SQLException("Failed to build index for a new inserted record because of duplicate key or corrupted index file:"+e.getMessage(),143360);
				wrapped.setNextException(e);
				throw wrapped;
			}
		}
		return blockKey; 
	}
	
	@Override
	public synchronized boolean prepareChange(TransactionRecord transactionItem) throws SQLException { 
			return true;
	}
	@Override
	public synchronized void commitChange(TransactionRecord transactionItem) throws SQLException {
	}
	@Override
	public synchronized void rollbackChange(TransactionRecord transactionItem,boolean isCommitting)  throws SQLException{
		try{
			switch(transactionItem.kind){
			case 71:
				if(!doDelete(transactionItem.connection,transactionItem.rowid,transactionItem.isolation,transactionItem.lockTimeout,transactionItem.encoding)) throw SQLState.SQLException("Failed to rollback inserted row " + rowPosition(transactionItem.rowid)+" of table "+getTableName()+" for that row has been modified by other transaction or process.",262144);
				break;
			case 74:
				if(doUpdate(transactionItem.connection,transactionItem.rowid,transactionItem.newRecord,transactionItem.oldRecord,transactionItem.isolation,transactionItem.lockTimeout,transactionItem.encoding)==null) throw SQLState.SQLException("Failed to rollback updated row " + rowPosition(transactionItem.rowid)+" of table "+getTableName()+" for that row has been modified by other transaction or process.",262144);
				break;
			case 75:
				doInsert(transactionItem.connection,transactionItem.oldRecord,transactionItem.isolation,transactionItem.lockTimeout,transactionItem.encoding);
				break;
			}
		}catch(SQLException e){
			SQLException wrapped=SQLState.SQLException("Failed to rollback Record " + transactionItem.rowid+" of table " + getTableName()+":"+e.getMessage(),262144);
			wrapped.setNextException(e);
			throw wrapped;
		}
	}
	@Override
	protected synchronized byte[] updateRow(DatabaseConnection connection, byte[] rowid,RowBuffer rows, int[] columnIndex,Object[] values,Object[] oldValues, int[] ikIndexes, boolean needsDelete, TableContext context,String encoding) throws SQLException {
		// Reads the stored row, applies the new column values and writes only when the bytes
		// differ. It returns the resulting rowid, or null when the row is gone.
		if(needsDelete && (!deleteRow(connection,rowid,false,context,encoding) || values.length==0)) return null;
		checkOpen();
	    byte[] oldRecord=null;
	    byte[] newRecord=null;
	    // When the transaction log keeps records, fresh arrays are used because the logged
	    // TransactionRecord holds on to oldRecord and newRecord. The shared buffers are reused
	    // only when logging is 0.
	    if(connection.getTransactionLog().logging==0) {
	    	oldRecord=this.oldRecord;
	    	newRecord=this.newRecord;
	    } else {
	    	oldRecord=new byte[this.oldRecord.length];
	    	newRecord=new byte[this.newRecord.length];
	    }
	    
		checkWritable(connection); 

		// Reading fewer than one record means the row no longer exists.
		if(dataFile.readKeys(rowid, (byte[][])null, 1, new byte[][]{newRecord},context.lockTimeout) < 1) return null;   
	    
		// oldRecord keeps the stored bytes for comparison and logging. The caller's RowBuffer
		// receives the same bytes at its current position, with state 1.
		System.arraycopy(newRecord,0,oldRecord,0,oldRecord.length);
	    System.arraycopy(newRecord,0,rows.records[rows.position],0,rows.recordLength);
	    rows.setState(rows.position,1);
	    //1,取值
	    if(ikIndexes!=null){
            // At the ikIndexes positions, values are replaced by the matching oldValues, converted
            // with ValueCast, before the column writes below.
            for(int i=0;i<ikIndexes.length;i++) values[ikIndexes[i]]=ValueCast.toColumnValue(oldValues[ikIndexes[i]],context.transactionIsolation,encoding);
        }
	    //2，写
    	for(int i=0;i<columnIndex.length;i++) writeColumn(newRecord,columnIndex[i],values[i],context.lockTimeout,encoding);  
	    
	    // a changed key field means the record has to be deleted and inserted again
	    if(ArrayUtil.bytesEqual(oldRecord,newRecord)) return rowid; 
	    else{
	    	// The first header.keyLength bytes hold the primary key. If they change and a primary child
	    	// index exists, the row is deleted and inserted again so it lands at its new key
	    	// position. A rowid cached in rows is then replaced by the new one.
	    	if(dataFile.child!=null && ArrayUtil.compare(oldRecord,0,dataFile.header.keyLength,newRecord,0,dataFile.header.keyLength)!=0){
		    	if(!deleteRow(connection,rowid,true,context,encoding)) return null;
				byte[] newKey=insertRecord(connection,newRecord, context,encoding);
				if(rows.rowids[rows.position]==rowid) rows.rowids[rows.position]=newKey;
				return newKey;
		    }else return doUpdate(connection,rowid,oldRecord,newRecord,context.transactionIsolation,context.lockTimeout,encoding);
	    }
	} 
	
	/**
	 * Holds the row lock for the whole change and releases it in finally, also when updateKey
	 * returns null because the row is gone. The log entry uses the rowid that the data file
	 * returns. A secondary index is touched only when its first keyLength bytes differ: the old
	 * entry is removed with lookupKey, the call doDelete uses to take a row out, and the new entry
	 * is added with readRecord.
	 */
	private synchronized byte[] doUpdate(DatabaseConnection connection,byte[] rowid,byte[] oldRecord,byte[] newRecord,int transactionIsolation, int lockTimeout,String encoding) throws SQLException{
		TransactionLog logHandler=connection.getTransactionLog();
		RegionLock lock=lockRow(logHandler,rowid,false,lockTimeout);

		try{
			byte[] newRowid=this.dataFile.updateKey(rowid, newRecord);
			ParadoxDatabase.applyNetDirectory(connection,this);
			if(newRowid==null) return null;
			if(logHandler.undoing==0 && logHandler.logging==1) logHandler.add(new TransactionRecord(connection,74,newRowid,oldRecord,newRecord,transactionIsolation,lockTimeout,encoding));
			if(secondaryIndexFiles!=null) { 
			    int cursor=toRowNumber(rowid);
			    for(int i=0;i<secondaryIndexFiles.length;i++)  {
					byte[] oldKey=secondaryIndexFiles[i].buildRecord(cursor,oldRecord,0);
					byte[] newKey=secondaryIndexFiles[i].buildRecord(cursor,newRecord,0);
			    	if(ArrayUtil.compare(oldKey,0,secondaryIndexFiles[i].header.keyLength,newKey,0,secondaryIndexFiles[i].header.keyLength)!=0){
			    		secondaryIndexFiles[i].lookupKey(oldKey);
			    		secondaryIndexFiles[i].readRecord(newKey,null);
			    	}
			    }
			}
			return newRowid; 
		}finally{
			releaseRowLock(rowid,lock);
		}
	}
	/////////////////// mark  delete///////////////////////////////
	@Override
	protected boolean deleteRow(DatabaseConnection connection,byte[] rowid,boolean needsTrace,TableContext context,String encoding) throws SQLException {
		// Deletes only when needsTrace is true. With false it returns false and the row stays.
		if(!needsTrace) return false;
		return doDelete(connection,rowid,context.transactionIsolation,context.lockTimeout,encoding);
	}
	/**
	 * Locks the row and removes it through lookupKey. When a record comes back, it is logged with
	 * code 75 so rollbackChange can reinsert it, and its entry is removed from each secondary
	 * index using a key rebuilt from the old bytes. When no record existed it returns false
	 * without logging. The lock is released in finally.
	 */
	private synchronized boolean doDelete(DatabaseConnection connection,byte[] rowid,int isolationLevel, int lockTimeout,String encoding) throws SQLException{
		checkOpen();
		checkWritable(connection); 
		byte[] oldData=null;
		TransactionLog logHandler=connection.getTransactionLog();
		RegionLock lock=lockRow(logHandler,rowid,false,lockTimeout);
		try{
			try{
				oldData=this.dataFile.lookupKey(rowid); 	
				ParadoxDatabase.applyNetDirectory(connection,this);
				if(oldData==null) return false;
				if(logHandler.undoing==0 && logHandler.logging==1) logHandler.add(new TransactionRecord(connection,75,rowid,oldData,null,isolationLevel,lockTimeout,encoding));
				if(secondaryIndexFiles!=null)  { 
					int cursor=toRowNumber(rowid);
					for(int i=0;i<secondaryIndexFiles.length;i++) {
						byte[] indexKey=secondaryIndexFiles[i].buildRecord(cursor,oldData,0); 
						secondaryIndexFiles[i].lookupKey(indexKey);
					}
				}
			}catch(SQLException e){
				SQLException wrapped=SQLState.SQLException("Failed to delete Record " + this.rowPosition(rowid)+" of table  "+this.getTableName()+":"+e.getMessage(),393216);
				wrapped.setNextException(e);
				throw wrapped;
			}
		}finally{
			releaseRowLock(rowid,lock);
		}
		return oldData!=null;
	} 
	
	///////////////////// main write /////////////////////////////////
	// stores a memo value inline when it fits, otherwise in the memo file
	private static void writeMemoField(byte[] record,BlobFile memoFile,ParadoxColumn field,byte[] newData,int dataFormat,String encoding) throws SQLException{      
		// Example with a 30-byte column. A 12-byte value is copied in, 8 bytes are zeroed and size
		// 12 is recorded. A 50-byte value is written to the memo file, its first 20 bytes are
		// copied in and size 50 is recorded. null records size 0 and zeroes the inline area.
		BlobPointer mb = new BlobPointer();
		mb.readFrom(record, field.length, field.getColumnSize());
		int writeLength=newData==null?0:newData.length;
		mb.size=writeLength;
		// The threshold matches readField: a value longer than getColumnSize()-10 bytes goes to the memo
		// file. The first getColumnSize()-10 bytes are still copied inline, the rest of the inline area is
		// zeroed, and the pointer fills the last 10 bytes.
		if(writeLength>field.getColumnSize()-10){
			if(memoFile==null) throw SQLState.SQLException("You should use \"repair\" value for missingMemoFile properity, otherwise you can't write memo value.", 139264); 
			// blockCount on the memo index is advanced here, so each value stored outside the
			// record gets the next record number.
			mb.recordIndex=memoFile.blobIndex.blockCount++;
			memoFile.writeRecordBlob(mb,newData,dataFormat);
			writeLength=field.getColumnSize()-10;
		}
		if(writeLength>0) System.arraycopy(newData, 0, record, field.length, writeLength);
		ArrayUtil.clear(record,field.length+writeLength,field.getColumnSize()-10-writeLength);
		mb.writeTo(record,field.length,field.getColumnSize());
	}
	private void writeColumn(byte[] record,int index,Object value,int dataFormat,String encoding) throws SQLException {  
		// Memo columns, those with isKey set, are turned into bytes by toFieldBytes and placed by
		// writeMemoField with this table's memo file. Other columns are encoded at their offset by
		// ParadoxIndex.writeField.
		if(getHeader().columns[index].isKey) writeMemoField(record,this.memoFile,dataFile.header.columns[index],toFieldBytes(value,dataFile.header.columns[index],encoding),dataFormat,encoding);
		else ParadoxIndex.writeField(record,0,getHeader().columns[index],value,encoding);
	} 
	/**
	 * A byte[] is used as it is. For LONGVARBINARY and BLOB, a Serializable that is not a String
	 * is serialized, and anything else is converted by StringCodec.toBytes; a failed conversion is
	 * reported as a value the column can't accept. null stays null and is stored as size 0.
	 */
	private final static byte[] toFieldBytes(Object value,ParadoxColumn column,String encoding) throws SQLException {
		byte[] bs=null;
		if(value!=null){
			if(value instanceof byte[]) bs=(byte[])value;
			else switch(column.getSqlType()) {
				case Types.LONGVARBINARY: case Types.BLOB: 
					if(value instanceof Serializable && !(value instanceof String)){
						bs=StringCodec.serialize((Serializable)value,0x0400);
					}else{
						try{
							bs=StringCodec.toBytes(value,encoding);
						}catch(SQLException e){}
					}
					if(bs==null) throw SQLState.SQLException(column.getValue()+" can't accept "+value.getClass().getName()+": "+value+" as value.", 139264);
					break;
				default:
					try{
						bs=StringCodec.toBytes(value,encoding);
					}catch(SQLException e){
						throw SQLState.SQLException(column.getValue()+" can't accept "+value.getClass().getName()+": "+value+" as value.", 139264);
					}
			}
		}
		// Example: a 5-byte value becomes 13 bytes, with bytes 0 and 3 set to 1, the length 5
		// packed into bytes 4 to 7 by BytePacker, and the value from byte 8. readField skips these
		// 8 bytes.
		if(column.getSqlType()==1113 && bs!=null && bs.length>0){
			byte[] newBs=new byte[bs.length+8];
			newBs[3]=1;
			newBs[0]=1;
			BytePacker.packInt(bs.length,newBs,4,4);
			System.arraycopy(bs,0,newBs,8,bs.length);
			bs=newBs;
		}
		return bs;
	}
	
	///////////////////// index///////////////////////////////////////////
	protected synchronized void ensureIndexFiles(boolean needsBuild,TableContext context) throws SQLException{ 
		// Returns at once when needsBuild is false, leaving indexKeySlots and indexFiles as they
		// are.
		if(!needsBuild) return ;
		// Created on first use. close sets indexKeySlots to null, so the first call after a reopen
		// creates both again.
		if(indexKeySlots==null){
			indexKeySlots=new NameMap(25, true);
			keyCache=new ObjectCache(200);
		}
		// Index files are built once, and only when header.fileType is 0. Slot 0 is always the data file,
		// and secondary indexes follow in load order. initKeys registers each slot number in indexKeySlots,
		// which is what do_ and applyIndexFilters look up.
		if(needsBuild && this.getHeader().fileType==0 && this.indexFiles==null){
			this.checkOpen(); 
			synchronized(indexKeySlots){
				indexKeySlots.clear();
				// Secondary indexes are loaded only when the data file exists as a file. Otherwise
				// indexFiles holds just the data file.
				if(this.getDataFile().isFile()) secondaryIndexFiles=IndexBuilder.loadIndexes(this.dataFile,this.fileAccessMode,this.lockScheme,context);
				indexFiles=new ParadoxIndex[1+((secondaryIndexFiles==null)?0:secondaryIndexFiles.length)];
				for(int i=0;i<indexFiles.length;i++){
					indexFiles[i]=(i==0)?(this.dataFile):secondaryIndexFiles[i-1];
					indexFiles[i].initKeys(indexKeySlots,i,charset);
				}
			}
		}
	}
	
	@Override
	protected void clearIndexCache(){
		// After the base class cleanup, closes the secondary indexes and the primary child index
		// and nulls indexFiles, so the next ensureIndexFiles rebuilds them. reindexFiles and
		// dropIndexFile call this to release index handles before they rebuild or drop index
		// files.
		super.clearIndexCache();
		
		this.closeSecondaryIndexes(); 
		if(dataFile!=null && dataFile.child!=null){
			dataFile.child.close();
			dataFile.child=null;
		}
		this.indexFiles=null;
	} 
	
	@Override
	protected int rateIndex(int operator,String varName,Object[] pvar) throws SQLException{
		// Scores an index for a condition on varName. A name registered for slot 0 scores 3.
		// Another registered slot, or an unregistered column found by indexOfField, scores 1.
		// Everything else scores 0, as does any call before the indexes and blocks are loaded.
		// Operators 93 and 96 score 0 on a registered slot that has a parent.
		checkOpen();  
		if(indexKeySlots==null || dataFile.blocks==null) return 0;
		int levelsIndex=indexKeySlots.get(varName);
		switch(operator){
		case 93:case 96:
			if(levelsIndex>=0 && indexFiles[levelsIndex].parent!=null) return 0;
			break;
		} 
		if(levelsIndex<0) return indexFiles!=null && indexOfField(varName)>=0?1:0;
		if(levelsIndex==0) return 3; 
		else return 1; 
	} 
	
	protected void applyIndexFilters(int operator,ObjectVector rowids,ObjectVector indexedFields,int resultSetType) throws SQLException{
		// Moves conditions that an index can serve out of rowids and indexedFields, which are
		// parallel lists of condition nodes and their IndexedPredicate, into indexInfos keyed by
		// target. It then binds them to one TableBlockView per index file and lets each view apply
		// them. Conditions that no index serves stay in the lists as plain filters.
		if(indexFiles==null || dataFile.blocks==null) return ; 
		//test each Condition
		IntHashMap indexInfos=new IntHashMap(rowids.size());
		// Removing an entry and stepping rpos back keeps the loop on the entry that slid into this
		// position.
		for(int rpos=0;rpos<rowids.size();rpos++) {
			IndexedPredicate indexVector=(IndexedPredicate)indexedFields.get(rpos); 
			if(indexVector.sides!=null){ 
				int tag=OperatorUtil.operatorOf(indexVector.operator);
				// When operatorOf gives a negative tag, a side counts only if its own operator
				// equals operator, and only as the first key column of some index. Registered
				// names are skipped, and a result not divisible by 1000 is marked unusable.
				// Example: 1000, file 1 position 0, is taken and 1002 is not. Integer.MIN_VALUE
				// for an unknown name leaves remainder -648 and is rejected too.
				if(tag<0){
					for(int i=0;i<indexVector.sides.length;i++){ 
						if(indexVector.usable[i]<=0) continue; 
						if(OperatorUtil.operatorOf(indexVector.sides[i])!=operator) continue;
						int fieldIndex=indexKeySlots.get(indexVector.columns[i]);
						if(fieldIndex>=0) continue;
						fieldIndex=indexOfField(indexVector.columns[i]);
						if(fieldIndex%1000!=0) {
							//暂时不能为此字段建索引
							indexVector.usable[i]=0;
							continue; 
						}   
						// A second condition on a target that is already taken stays a plain
						// filter. When the usable column was on the right (i==1), the node and the
						// predicate are both swapped so the column comes first.
						if(indexInfos.get(fieldIndex)!=null) {
								indexVector.usable[i]=0;	
						}else {
							if(i==1){
								((ConditionNode)rowids.get(rpos)).swapOperands();
								indexVector.swapSides();
							}
							indexInfos.put(fieldIndex,new Object[]{rowids.remove(rpos),indexedFields.remove(rpos)});
							rpos--; 
							break;
						}
					}
				}else if(tag==operator){
				    // When both sides end in the same element, sides is set to null and the
				    // predicate stays a plain filter.
				    if(indexVector.sides.length==2 && (indexVector.sides[0][indexVector.sides[0].length-1]==indexVector.sides[1][indexVector.sides[1].length-1])) indexVector.sides=(int[][])null; 
				    else{
						for(int i=0;i<indexVector.sides.length;i++) {
							if(indexVector.usable[i]<=0) continue; 
							if(OperatorUtil.operatorOf(indexVector.sides[i])!=operator) continue;   
							int fieldIndex=Integer.MIN_VALUE;
							int keyIndex=indexKeySlots.get(indexVector.columns[i]);
							// Names known to indexKeySlots are stored under negative slots, -keyIndex-1, so
							// slot 0 becomes -1 and slot 2 becomes -3. Field positions use
							// file*1000+position, so the two ranges cannot collide.
							if(keyIndex>=0) fieldIndex=-keyIndex-1;
							else fieldIndex=indexOfField(indexVector.columns[i]);
							// A side whose column maps nowhere moves the search to the next side.
							// The loop ends at the first side that maps, whether or not its target
							// was already taken.
							if(fieldIndex!=Integer.MIN_VALUE){
								if(indexInfos.get(fieldIndex)!=null){
									indexVector.usable[i]=0; 
								}else{
									if(i==1){
										((ConditionNode)rowids.get(rpos)).swapOperands();
										indexVector.swapSides();
									}
									indexInfos.put(fieldIndex,new Object[]{rowids.remove(rpos),indexedFields.remove(rpos)});
									rpos--;
								}
								break;
							}
						}
					}
				}
			}
		} 
		if(indexInfos.size()==0) return ; 
		
		TableBlockView dataView=null;
		ObjectVector childView=new ObjectVector(indexInfos.size());
		for(int index=0;index<indexFiles.length;index++) {
			Object[] indexObj= (Object[])indexInfos.remove(-index-1);
			// Conditions on later key positions are used only together with one on the first
			// position. When the whole-key condition from indexKeySlots exists, or the first position has
			// none, they go back to rowids and indexedFields as plain filters with their first
			// flag cleared.
			if(indexObj!=null || indexInfos.get(index*1000)==null) {  
				for(int is=0;is<indexFiles[index].primaryKeyCount;is++){
					Object[] keyBag=(Object[])indexInfos.remove(index*1000+is);
					if(keyBag!=null) {
						IndexedPredicate keys=(IndexedPredicate)keyBag[1];
						keys.usable[0]=0;
						rowids.add(keyBag[0]);
						indexedFields.add(keys);
					}
				}
			} 
			// A whole-key entry binds position 0 only. Otherwise each per-position entry is bound
			// at its own position, provided an entry for the first position exists.
			TableBlockView view=null;
			if(indexObj!=null) {
				view=new TableBlockView(indexFiles[index]);
				view.bind(0,indexObj[0],(IndexedPredicate)indexObj[1]);
			}else if(indexInfos.get(index*1000)!=null) {
				view=new TableBlockView(indexFiles[index]);
				for(int is=0;is<indexFiles[index].primaryKeyCount;is++){
					Object[] keyBag=(Object[])indexInfos.remove(index*1000+is);
					if(keyBag!=null) { 
						view.bind(is,keyBag[0],(IndexedPredicate)keyBag[1]);
					}
				}
			}
			// The data file's view, which has no parent, is kept apart, and child index views are
			// collected.
			if(view!=null) {
				if(indexFiles[index].parent==null) dataView=view;
				else childView.add(view);
			}
		}  
		if(indexInfos.size()>0) throw SQLState.SQLException("Inner error on optimize expression " + indexInfos.keys()[0],393216);
		// The data file view's bindings are copied into every child view; when there is no child
		// view it is applied alone.
		if(dataView!=null) {
			if(childView.size()>0) for(int i=0;i<childView.size();i++) ((TableBlockView)childView.get(i)).copyFrom(dataView);
			else childView.add(dataView);
			dataView=null;
		} 
		// For each view the bound positions are ordered by field index, and operators and lower
		// bounds are listed in that order for the Condition. Example: bound positions 0 and 2 with
		// field indexes 5 and 3 give blocks [3,5], taking operator and bound from position 2
		// first, then position 0.
		for (int view=0;view<childView.size();view++){
			TableBlockView indexView=(TableBlockView)childView.get(view);
			IntList  rc=new IntList(indexView.bound.length);
			IntList  block=new IntList(indexView.bound.length);
			for(int i=0;i<indexView.bound.length;i++) {
				if(indexView.bound[i]){
					 rc.add(i);
					 block.add(indexView.getFieldIndex(i));
				}
			}
			int[] blocks=block.toArray();
			ArrayUtil.sort(blocks);
			int[] cols=new int[blocks.length];
			Object[] keys=new Object[blocks.length];
			for(int i=0;i<blocks.length;i++){
				int col=block.indexOf(blocks[i]);
				cols[i]=indexView.operators[rc.get(col)];
				keys[i]=indexView.lowerBounds[rc.get(col)];
			}
			indexView.apply(2,new Condition(cols,blocks,keys),operator,rowids,indexedFields,resultSetType);
		}
	}

    
	@Override
	protected KeyCondition keyCondition(int blockIndex,Comparator indexExpression,String encoding) throws SQLException{
		// Builds a Condition over the first keySize fields of the index in slot blockIndex, all
		// with the same operator. Example: the value Object[]{1,"x"} on a three-field index uses
		// its first two fields, each converted with ValueCast. A key longer than the index has
		// fields fails.
		ParadoxIndex index=indexFiles[blockIndex];
		int keySize=indexExpression.value instanceof Object[]?((Object[])indexExpression.value).length:1;
		if(keySize>index.columnToField.length) throw SQLState.SQLException("Inner error on query optimization with index expression", 393216);
		int[] cols=new int[keySize];
		int[] operators=new int[cols.length];
		Object[] keys=new Object[cols.length];
		for(int i=0;i<cols.length;i++) {
			cols[i]=index.columnToField[i];
			operators[i]=indexExpression.operator;
			if(indexExpression.value instanceof Object[]) keys[i]=ValueCast.toColumnValue(((Object[])indexExpression.value)[i],1,encoding);
			else if(cols.length==1) keys[i]=ValueCast.toColumnValue(indexExpression.value, 1,encoding);
		} 
		return new Condition(operators,cols,keys);
	} 
	@Override
	protected boolean bindKeyCondition(int blockIndex,KeyCondition bindVector,String encoding) throws SQLException{
		// Both methods delegate to the index in slot blockIndex and expect the Condition that
		// keyCondition built for that slot.
		return indexFiles[blockIndex].bindParameters((Condition)bindVector,encoding);
	}
	@Override
	protected IndexResult indexSearch(int blockIndex,Comparator nextExpression,KeyCondition bindVector,String encoding,int resultSetType,String sql) throws SQLException{
		return indexFiles[blockIndex].openResultSet(nextExpression,(Condition)bindVector, encoding);
	}
	// returns indexFileNumber*1000+keyPosition of the best matching index, or a negative value
	private int indexOfField(String fieldName){
		int blockIndex=Integer.MIN_VALUE;
		int keyCount=Integer.MIN_VALUE;
		int parentBlockIndex=Integer.MIN_VALUE;
	   	// The lowest key position wins across files, and a tie goes to the file with more primary
	   	// key columns. Example: position 2 in file 1 and position 0 in file 2 give 2000. A match
	   	// in file 0 ends the search at once, so file 0 wins even over a lower position elsewhere;
	   	// position 1 there gives 1.
	   	for(int indexCursor=0;indexCursor<indexFiles.length;indexCursor++) { 
      		int fieldIndex=indexFiles[indexCursor].indexOfField(fieldName);
	    	if(fieldIndex>=0) {
	    		int tempKeyCount=indexFiles[indexCursor].primaryKeyCount;
	    		if(blockIndex<0 || fieldIndex<blockIndex || (fieldIndex==blockIndex && tempKeyCount>keyCount)) {
	    			blockIndex=fieldIndex;
	    			keyCount=tempKeyCount; 
	    			parentBlockIndex=indexCursor;
	    			if(indexCursor==0) break;
	    		}
	    	}
    	}  
	   	return blockIndex<0?blockIndex:parentBlockIndex*1000+blockIndex; 
	}

    protected ObjectVector getIndexEntries(int indexType,boolean created,String encoding)  throws SQLException {
    	// Index information comes from the primary child index and the secondary indexes; the data
    	// file itself is not passed.
    	return IndexBuilder.collectIndexInfo(this.dataFile.child,this.secondaryIndexFiles, indexType,created, encoding);
	}
	///////////////// TM //////////////////////////////////////
	@Override
	public synchronized int rowCount(boolean doRefresh,int transactionIsolation) throws SQLException{
		// Without doRefresh, the header's recordCount is returned as last read. With it,
		// dataFile.refresh runs first, under the table lock.
		if(doRefresh){
			checkOpen();
			RegionLock dbLock=null;
			// The table lock is taken only if it is not already held, and it is released in
			// finally. RegionLock.a gets null when nothing was taken.
			if(!this.isRowLocked(LockKeys.TABLE_LOCK)) dbLock=lockRow(null,LockKeys.TABLE_LOCK,true,transactionIsolation);
			try{
				dataFile.refresh();
			}finally{
				RegionLock.release(dbLock);
			}
		}
		return getHeader().recordCount; 
	}
	//COLUMN.
	@Override
	protected int findColumnIndex(ColumnRef expression,String encoding) throws SQLException {
		// Only the name of the expression is used, looked up as findColumn does.
		return this.findColumn(expression.getName());
	} 
	@Override
	protected DataColumn bindColumn(ColumnRef leftColumn,int resultSetType,String encoding) throws SQLException {
		return bindColumn(leftColumn,resultSetType,leftColumn,resultSetType,encoding);
	} 
	@Override
	protected ColumnMeta getColumnMeta(int index){
		return getHeader().columns[index];
	}
	@Override
	protected int findColumn(String expression){ 
		// Uses the table charset, as findField does.
		return dataFile.fieldIndex(expression,charset);
	}
	@Override
	protected DataColumn bindColumn(TableStream expression,int operand,ColumnResolver right,int index,String encoding) throws SQLException{
		checkOpen();
		// Wraps the header column in a ColumnDefinition, which columnValue later unwraps to its
		// descriptor.
		return new ColumnDefinition(expression,operand,right,getHeader().columns[index],encoding);
	}
	
	
	///////////////////////lock/////////////////////////////////////
	/**
	 * 将对某条记录的锁定默认为文件锁定
	 */
	@Override
	protected RegionLock lockRowInFile(Object connId,byte[] rowid,boolean exclusive, int seconds) throws SQLException{
		// The lock is shared when exclusive is false. Its position and type come from lockScheme,
		// so an unsupported scheme fails here.
		return this.getFileLock().lock(connId,getLockKey(rowid),getLockType(),!exclusive,seconds);
	}
	// lock position of a record, counted down from the end of the file range
	private long getLockKey(byte[] rowId) throws SQLException {
		int rowNumber=toRowNumber(rowId);
		switch(lockScheme) {
		case 4096:
			// Row locks map onto positions counted down from 2147483646, one below
			// Integer.MAX_VALUE, so row 0 locks position 2147483646 and row 5 locks 2147483641.
			// Only lock scheme 4096 is handled; any other value of lockScheme makes this and getLockType
			// throw.
			return 2147483646-rowNumber;
		}
		throw SQLState.SQLException("An unknown lock type:"+lockScheme, 393216);
	}
	private long getLockType() throws SQLException {
		switch(lockScheme) {
		case 4096:
			return 1L;
		}
		throw SQLState.SQLException("An unknown lock type:"+lockScheme, 393216);
	}
	private FileHandle getFileLock() throws SQLException {
		// Throws once the table is closed or the data file has no store, so lock calls fail with a
		// table-closed error.
		if(closed || dataFile==null || dataFile.store==null) throw SQLState.SQLException("Failed to access table "+getTableName()+" for it has been closed.", 393216);
		return dataFile.store;
	}
	/**
	 * 判断指定记录是否被锁定
	 */
	@Override
	protected boolean isRowLocked(byte[] rowid) throws SQLException {
		checkOpen();
		// In-process locks are checked first. Otherwise the file store is probed at the same
		// position and type that lockRowInFile uses.
		if(super.isRowLocked(rowid)) return true;
		return dataFile.store.isLocked(getLockKey(rowid),getLockType(),true);
	}
	
	///////////////////////// ResultSet ///////////////////////////////
	protected int getRecordCount(){ 
		// Counts keys in the data file, instead of reading header.recordCount as rowCount does.
		return dataFile.getKeySize();
	}
	@Override
	protected int toRowNumber(byte[] rowid){
		// Row numbers from here feed the secondary index keys and the lock positions.
		return dataFile.getBlockNumber(rowid);
	}
	@Override
	protected byte[] toRowId(int rowNumber){
		return dataFile.makeKey(rowNumber,0);
	}
	@Override
	protected int rowPosition(byte[] rowid) throws SQLException {
		return dataFile.countRecordsBefore(rowid);
	}
	@Override
	protected byte[] relativeRow(byte[] rowid,int direction) throws SQLException { 
		// compactMemoFields uses this to walk keys one at a time from startMarker.
		return dataFile.seekKey(rowid,direction);
	}
    
	@Override
	protected int readRows(TransactionLog logHandler,byte[] rowid,int direction,byte[][] rowids,RowBuffer rows,int reqNum) throws SQLException {
		// While the transaction log is active and the rows are not already locked, waitForRow is
		// called with 100 before reading. The count returned by readKeys is passed through, and
		// failures are wrapped with the rowid in hex.
		checkOpen();
		if(logHandler!=null && logHandler.logging!=0 && !rows.locked) waitForRow(logHandler,rowid,100);
		try{
			return dataFile.readKeys(rowid, rowids, direction,rows.records,reqNum);
		}catch(SQLException e){
			SQLException wrapped=SQLState.SQLException("Failed to go Rowid " + ArrayUtil.toHex(rowid)+" of table " + getTableName()+":"+e.getMessage(),393216);
			wrapped.setNextException(e);
			throw wrapped;
		}
	}
	@Override
	protected boolean isBeforeFirst(byte[] rowid) {
		return dataFile.isStartKey(rowid);
	}
	@Override
	protected boolean isAfterLast(byte[] rowid) {
		return dataFile.isEndKey(rowid);
	}
	@Override
	protected byte[] beforeFirstId() {
		// startMarker and endMarker stand before the first row and after the last; isBeforeFirst
		// and isAfterLast test for them.
		return ParadoxIndex.startMarker; 
	}
	@Override
	protected byte[] afterLastId() {
		return ParadoxIndex.endMarker; 
	}

	
	protected final static int dropIndexFile(DbFile tableFile,boolean isPrimaryKey,String keyName,ObjectVector keyFields,int isolationLevel,TableContext context) throws SQLException{
		// Opens the table through the cache, loads it, and closes every index handle with
		// clearIndexCache before IndexBuilder removes the index, so no open handle is left on the
		// files being dropped. The table is released in finally, and failures are rethrown with
		// the cause chained.
		ParadoxTableFile table=null;
		try{
			table=openTable(isolationLevel,tableFile,1,context);
			table.ensureInitialized(context);
			table.clearIndexCache();
			return IndexBuilder.dropIndex(isPrimaryKey,table.getPrimaryFile(),table.getTableName(),keyName,keyFields,isolationLevel,context);
		} catch(SQLException e) {
			SQLException wrapped=SQLState.SQLException("Failed to drop index file for "+e.getMessage(),393216);
			wrapped.setNextException(e);
			throw wrapped;
		} finally {
	    	//清理cachTables的信息
	    	if(table!=null) table.release(1,-1);
	    	table=null;
		}
	}

}

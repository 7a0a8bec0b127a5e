/*
 * Manages a table stored as fixed-length binary records behind a header, opening one shared handle
 * per file and mode through a keyed cache. ensureInitialized runs loadTable once. loadTable wraps
 * the data store, builds the blank-record template and the column maps, and recomputes the record
 * count from the file length. Inserts, updates, deletes and recalls check and update the indexes
 * and the temporary index, then write the data store, all under a record lock. Under isolation
 * levels 2, 4 and 8 with refreshMode 0, changes are staged in the RecordSet instead; updateRow
 * later commits them and deleteRow reverses them. packTable copies the live records into new
 * files, reloads the table and rebuilds the indexes.
 */
package com.valsalia.sql.text;

import com.valsalia.util.ByteStrings;
import com.valsalia.util.IntMap;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.DataRegion;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.KeyedObjectCache;
import com.valsalia.concurrent.FileAccessFactory;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.BitSet;
import com.valsalia.global.IntAppender;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.TemporaryIndex;
import com.valsalia.sql.BitmapCursor;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.Condition;
import com.valsalia.sql.EmptyRowSet;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.RecordSet;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.RecordCache;
import com.valsalia.sql.IntKey;
import com.valsalia.sql.BinaryLobValue;
import com.valsalia.sql.BTreeIndex;
import com.valsalia.sql.ColumnCursor;
import com.valsalia.sql.Database;
import com.valsalia.sql.TableScanStep;
import com.valsalia.sql.RowAccessor;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TableName;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Text Table implementation.
 */
class TextTableHandle extends AbstractTable {
	/** Shared pool of opened tables */
	private static transient KeyedObjectCache sharedPool=new KeyedObjectCache(new TextHandleFactory());
	/** Underlying file view of table */
	private LargeObjectAccess dataStore=null;
	/**
	 * Table layout shared by every method: stuffedColumnIndex is used as the record length in
	 * bytes, maxColumnWidth as the header size and so the byte offset of record 1, and each
	 * column's length as its byte offset inside a record.
	 */
	private TableDescriptor tableInfo=null;
	/**
	 * Row context for expression defaults; loadTable builds it again only when its buffer length
	 * differs from the current record length.
	 */
	private RecordCache recordCache=null;
	/** The transient buffers of record */
	private byte[] oldRecord,recordBuffer;
	/**
	 * Positions of non-LOB columns whose default is an expression rather than fixed bytes; stays
	 * null when there are none, so writeLobColumns returns at once.
	 */
	private int[] lobColumnIndexes=null;
	/**
	 * One flag per physical column, read and cleared by writeLobColumns.
	 */
	private boolean[] changedColumns=null;
	/** Mapping from column name to index */
	private NameIndexMap columnIndex=null;
	/**
	 * Maps a physical column position to its visible number, which skips the _StuffedColumn;
	 * filled by loadTable.
	 */
	private IntMap columnMap=null;
	/** Count of record */
	private int recordCount=0;
	/** 1 loaded, 2 initializing, 3 initialized, 4 closing */
	private int loadState=1;
	/** Storage of large data output */
	private LargeObjectFile lobFile=null;
	/** Indexes */
	private TextIndex indexSet=null;
	
	protected KeyedObjectCache getSharedPool(){return sharedPool;}
	protected static KeyedObjectCache getSharedPoolStatic(){return sharedPool;}
	/**
	 * Gives the descriptor when the table has no CSV format, or when its format is enabled;
	 * otherwise returns null, as it also does before a descriptor is set.
	 */
	public Object getLoadedTableInfo() {
		if(tableInfo!=null&&(tableInfo.csvFormat==null||tableInfo.csvFormat.enabled)) return tableInfo;
		return null;
	}
	
	/**
	 * To close shared locked pool
	 */
	final protected static void clearSharedPool(){sharedPool.clear();}

	/**
	 * The pool may return a table handle or a cursor, and both are passed back as they are. Any
	 * other non-null result is reported as a timeout. A null result means no structure is known
	 * for the file, so the caller must run CREATE TABLE first.
	 */
	final protected static Object openTable(int modeControl,AbstractFile df,CsvFormat csvFormat,TextDatabaseMetaData databaseMetaData,int type,OpenOptions lp) throws SQLException {
		String key=buildKeyPrefix(df, modeControl);
		Object o=sharedPool.load(key,modeControl,new Object[] {df,csvFormat,databaseMetaData},type,lp);
		if(o instanceof TextTableHandle) return (TextTableHandle)o;
		if(o instanceof TextFileCursor) return (TextFileCursor)o;
		if(o!=null) throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+lp.timeout+" msecs to open a table of "+df.getCanonicalPath()+".",721152);
		else throw SQLState.SQLException("The table structure of Text Table "+df+" is unknown. " +
			"Please use CREATE TABLE to define a table structure once.",212992);
	}

	/**
	 * Closes all the resources (data stores) used by this handle.
	 */
	public void closeCache() throws SQLException {
		// The finally block drops session, columnIndex and lock even when a close fails, so a
		// closed handle keeps no references to them.
		try{
			super.closeCache();
			closeResources();
		} finally { session=null; columnIndex=null;lock=null;}
	}

	/**
	 * Close temp media used by this object.
	 */
	private synchronized void closeResources() throws SQLException {
		try{
			// State 4 marks closing while resources are released; the finally block puts the state
			// back to 1, so a later ensureInitialized loads the table again.
			loadState=4;
			if(dataStore!=null) try{dataStore.close();} finally {dataStore=null;}
			if(lobFile!=null){
				try{
					AbstractFile df=lobFile.getOwner();lobFile.close();
					// The LOB file is deleted after closing when the table has a CSV format, or
					// when it has a stuffed column and the file extension is "VLL"; in any other
					// case it is kept. Any failure is swallowed so the indexes still get closed.
					if(tableInfo!=null&&(hasIndexes()||(tableInfo.hasStuffedColumn&&"VLL".equals(df.getExtension())) )) df.delete();
				} catch(Exception e){} finally{lobFile=null;}
			}
			closeIndexes();
		}
		finally{loadState=1;}
	}

	/**
	 * True only when the descriptor carries a CSV format; it chooses between CsvTable and
	 * IndexedTextTable and decides whether the stuffed column counts in the blank-record test.
	 */
	protected boolean hasIndexes(){return tableInfo.csvFormat!=null;}

	/**
	 * Writes the columns which have default expressions into the record.
	 * @param record byte[]
	 * @param rowNo int
	 * @param sqlText String
	 * @throws SQLException
	 */
	private void writeLobColumns(byte[] record,int rowNo,String sqlText) throws SQLException {
		// recordCache is reset to this row number and record inside its own lock before each
		// listed column is written. Because of this, the writes for a row cannot overlap with
		// another thread's use of the cache.
		if(lobColumnIndexes==null) return;
		synchronized(recordCache){
			recordCache.resetRecord(rowNo,record,0);
			for(int i=0;i<lobColumnIndexes.length;i++){
				int col=lobColumnIndexes[i];
				// A flagged column is left as the caller set it, and its flag is cleared so the
				// next record starts unflagged.
				if(changedColumns[col]){changedColumns[col]=false;continue;}
				ColumnCodec codec=tableInfo.columns[col];
				ColumnCodec.writeValueAt(record,codec.length,codec.getWidth(),codec,0,sqlText);
			}
		}
	}

	/**
	 * Maps a column name to its visible column number.
	 * @param sql String
	 * @return the mapped number, or a negative value if the name is unknown
	 */
	protected int executeUpdate(String sql) throws SQLException {
		// A negative lookup result is returned unchanged; a non-negative one is translated through
		// columnMap, which loadTable fills.
		int colIndex=columnIndex.indexOf(sql);
		if(colIndex>=0) return columnMap.getValue(colIndex);
		return colIndex;
	}

	/**
	 * To build key for outer join
	 * @param scanRequest TableScanStep
	 * @return ColumnInfo
	 * @throws SQLException
	 */
	protected ColumnInfo createColumn(TableScanStep scanRequest,int colIndex,String sqlText) throws SQLException {
		// Turns the visible number back into a physical key through columnMap before delegating to
		// the general overload.
		return createColumn(scanRequest,columnMap.getKey(colIndex), scanRequest, colIndex, sqlText);
	}

	/**
	 * Returns case insensitive column number
	 * @param colName String
	 * @return int
	 */
	protected int findColumn(String colName){return columnIndex.indexOf(colName);}

	/**
	 * Decodes a column value from the record bytes
	 * @param data byte[]
	 * @param type int
	 * @param sqlText String
	 * @throws SQLException
	 * @return Object
	 */
	protected Object decodeValue(byte[] data, int offset,Column colType, int type, String sqlText) throws SQLException {
		// An index entry holds its column definition, so it is unwrapped to the plain codec before
		// decoding.
		return readColumnValue(data,offset,colType instanceof TextIndexEntry?((TextIndexEntry)colType).definition:(ColumnCodec)colType,type,sqlText);
	}

	private Object readColumnValue(byte[] record,int offset,ColumnCodec column,int type,String sqlText) throws SQLException {
		// For a column whose offset is 40, the marker byte is at 40. A marker of 5 copies bytes 41
		// to 45. A negative marker reads an 8-byte file offset at 41 to 48 and a 3-byte size at 49
		// to 51 from the CsvTable. Any other marker reads a 4-byte LOB block reference at 41.
		ensureLoaded();
		offset+=column.length;
		if(column.isLong){
			byte[] b;
			//Marker byte: 0 null, 1..19 inline length, negative stored in the table file, otherwise a LOB reference
			int ft=record[offset];
			if(ft==0) b=null;
			else if(ft<20&&ft>0){b=ArrayUtils.copyByteRange(record, offset+1,ft);}
			else{
				if(ft<0){
					long fileOffset=NumberCodec.readLong(record, offset+1,8);
					int fileSize=NumberCodec.readInt(record, offset+9,3);
					b=((CsvTable)dataStore).readRawBytes(fileOffset,fileSize);
				}
				else {
					int bRef=NumberCodec.readInt(record, offset+1,4);
					b=lobFile.readBlock(bRef);
				}
			}
			// LONGVARBINARY and LONGVARCHAR return the raw bytes; every other long type is turned
			// into an object by ObjectUtils.toObject.
			switch(column.getSqlType()){
				case Types.LONGVARBINARY:case Types.LONGVARCHAR:return b;
			}
			return ObjectUtils.toObject(b);
		}
		else return ColumnCodec.readValue(record, offset,column.getWidth(),column,type,sqlText);
	}
	
	/**
	 * @param req String
	 * @param df AbstractFile
	 * @param info TableDescriptor
	 * @throws SQLException
	 */
	protected TextTableHandle(String req,AbstractFile df,TableDescriptor info,int mode,int psize,int type,int flags) throws SQLException {
		// Only stores the descriptor; no file is opened until loadTable runs through
		// ensureInitialized.
		super(req,df,mode,psize,type,flags);
		tableInfo=info;
	}

	/**
	 * Loads the table once, waiting while another thread is loading it.
	 * @throws SQLException
	 */
	protected synchronized void ensureInitialized(OpenOptions lockParams) throws SQLException {
		// In state 1 the caller loads the table itself. If loadTable throws, the finally block
		// resets the state to 1 so a later call retries; on success the state becomes 3. Other
		// states poll in 20 ms steps: with a 100 ms timeout the sixth sleep brings delayed to 120
		// and the wait fails. An interrupted sleep still counts its 20 ms.
		ensureLoaded();
		int delayed=0;
		while(loadState!=3) {
			if(loadState==1){
				loadState=2;
				try{loadTable(lockParams);}
				finally{if(loadState==2) loadState=1;}
				loadState=3;
				break;
			}
			try{Thread.sleep(20);delayed+=20;}catch(InterruptedException ie){}
			if(delayed>lockParams.timeout) throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+lockParams.timeout+" msecs to initialize a table of "+getTableName()+".",721152);
		}
	}

	/**
	 * Switches only when the mode differs and the data store reports a file for the new mode; the
	 * LOB file and indexes then follow the new mode. Any SQLException comes back wrapped with the
	 * original chained behind it.
	 */
	protected synchronized void setMode(int newMode) throws SQLException {
		try{
			if(mode!=newMode&&dataStore.exists(newMode)){
				ensureLoaded();
				mode=newMode;
				if(lobFile!=null) lobFile.truncate(newMode);
				if(indexSet!=null) indexSet.flushIndexes(newMode);
			}
		} catch(SQLException e){
			SQLException e1=SQLState.SQLException("Failed to upgrade the access mode of "+getTableName()+" table from \"r\" to \"rw\"",393216);
			e1.setNextException(e);
			throw e1;
		}
	}

	/** Returns exact record count by myself */
	public int getRowCount() {return recordCount;}
	/**
	 * Changes only the cached count; the file length is not consulted here.
	 */
	private void setRecordCount(int newCount){recordCount=newCount;}
	/**
	 * The value stuffedColumnIndex is the record length in bytes used by every offset computation.
	 */
	public int getRecordLength(){return tableInfo.stuffedColumnIndex;}
	/**
	 * Returns the visible column count that loadTable computes; the stuffed column is not counted.
	 */
	public int getFlags(){return tableInfo.columnCount;}

	/**
	 * Loads CSV table
	 * @throws SQLException
	 */
	private void loadTable(OpenOptions lockParams) throws SQLException {
		try{
			// A LOB file is opened only when the table has a header or a stuffed column.
			if(tableInfo.hasCsvHeader||tableInfo.hasStuffedColumn){
				// With a CSV format, or without a header, LOB data goes to a new temporary file
				// that starts with an empty header and is opened with mode 3. Otherwise the file
				// resolved as "LOB" beside the session's file is opened in the table's mode.
				if(hasIndexes()||!tableInfo.hasCsvHeader){
					//LOB data is kept in a temporary file
					File vllTempFile=DiskFile.createTempFile("HXTT","TMP",lockParams.getTempDirectory(),true);
					DiskFile lobTempStore=new DiskFile(vllTempFile);
					FileAccessFactory.initialize(lobTempStore,LargeObjectFile.createHeader(0),type,lockParams);
					lobFile=new LargeObjectFile(lobTempStore,3,type,lockParams);
				}
				else {
					AbstractFile vllFile=getSharedSession().resolveInParent("LOB");
					lobFile=new LargeObjectFile(vllFile,mode,type,lockParams);
				}
			}

			name=lockParams.charset;

			// The raw store is opened first; it is wrapped as a CsvTable when a CSV format exists,
			// as an IndexedTextTable when there is only a stuffed column, and used as it is
			// otherwise.
			dataStore=FileAccessFactory.open(session,mode,type,lockParams);
			
			if(hasIndexes()){
				dataStore=new CsvTable(dataStore,session,tableInfo,lobFile,mode,type,lockParams);
			}
			else if(tableInfo.hasStuffedColumn) {
				dataStore=new IndexedTextTable(dataStore,session,tableInfo,lobFile,mode,type,lockParams);
			}

			// Calculates maximum record count
			acquireLock(true,lockParams.timeout);
			
			// rowBuffer becomes the blank-record template. Fixed default bytes are copied into it
			// here. Inserts start from it, applyChange writes it over deleted records, and
			// deleteRow writes it back to undo inserts.
			rowBuffer=new byte[tableInfo.stuffedColumnIndex];
			if(recordCache==null||recordCache.buffer.length!=tableInfo.stuffedColumnIndex){
				recordCache=new RecordCache(this);
			}
			
			IntArrayList outgoLobCols=new IntArrayList(tableInfo.columns.length);
			TableName context=new TableName(getTableName());
			for(int i=0,stuffedOffset=0;i<tableInfo.columns.length;i++,stuffedOffset+=32){
				// LOB columns get neither a fixed default nor a default expression in the
				// template.
				if(tableInfo.columns[i].isLob) 
					continue;
				
				// A fixed default is written once into the template. An expression default is only
				// recorded in outgoLobCols and resolved against recordCache; writeLobColumns then
				// writes these columns on each insert.
				if(tableInfo.columns[i].defaultBytes!=null){
					ColumnCodec.copyPadded(rowBuffer,tableInfo.columns[i].length,tableInfo.columns[i].getWidth(),tableInfo.columns[i],tableInfo.columns[i].defaultBytes,0,tableInfo.columns[i].defaultBytes.length);
				}
				else if(tableInfo.columns[i].defaultValue!=null) {
					outgoLobCols.add(i);
					resolveDefaultExpression(tableInfo.columns[i].defaultValue,recordCache,this,context);
				}
			}
			if(outgoLobCols.size()>0) lobColumnIndexes=outgoLobCols.toArray();
			changedColumns=new boolean[tableInfo.columns.length];
			columnIndex=new NameIndexMap(tableInfo.columns.length,true);
			columnMap=new IntMap(tableInfo.columns.length);
			// The visible count restarts from zero, so loading again after a pack does not count
			// columns twice.
			tableInfo.columnCount=0;
			
			for(int i=0;i<tableInfo.columns.length;i++){
				// Spelling the name with this literal makes it the interned string. isDeleted and
				// writeBytes compare it with != by reference, so this assignment is what lets them
				// recognise the stuffed column.
				if("_StuffedColumn".equalsIgnoreCase(tableInfo.columns[i].columnName)){
					tableInfo.columns[i].columnName="_StuffedColumn";
				}
				else {columnIndex.put(tableInfo.columns[i].columnName, tableInfo.columns[i].precision);columnMap.put(i,tableInfo.columnCount);tableInfo.columnCount++;}
			}
			
			// Scratch buffers shared by calls at isolation level 0, where no record image outlives
			// the call.
			oldRecord=new byte[tableInfo.stuffedColumnIndex];
			recordBuffer=new byte[tableInfo.stuffedColumnIndex];
			// The wrapped store gets the template as its blank row; the raw unwrapped store
			// receives nothing.
			if(hasIndexes()){
				((CsvTable)dataStore).setRowTemplate(rowBuffer);
			}
			else if(tableInfo.hasStuffedColumn) {
				((IndexedTextTable)dataStore).setBlankRow(rowBuffer);
			}
		} catch(SQLException e){
			// Errors from any step are wrapped with the table name and code 393216, and the cause
			// is chained with setNextException.
			SQLException e1=SQLState.SQLException("Failed to load table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			e1.setNextException(e);
			throw e1;
		}
	}

	/**
	 * Empties the table and resets its index files
	 * @param where String
	 * @param whereSql String
	 * @throws SQLException
	 * @return the record count before emptying
	 */
	protected int lookupIndex(String where,String whereSql) throws SQLException {
		// Empties the table: acquireLock(false,0) returns the cached count without reading the
		// file, the data store is cut back to its header, the count is set to zero, and the LOB
		// file is reset.
		ensureLoaded();
		try{
			int recordCount=acquireLock(false,0);
			dataStore.truncate(tableInfo.maxColumnWidth);
			setRecordCount(0);
			if(lobFile!=null) lobFile.reset();
			// Every index is flushed with positions 0 to n-1, so no index keeps entries for
			// removed records.
			if(indexSet!=null) {
				int[] indexedColumns=new int[indexSet.assets.length];
				for(int i=0;i<indexedColumns.length;i++) indexedColumns[i]=i;
				indexSet.flushIndexes(where,indexedColumns,type,whereSql);
			}
			if(tempIndex!=null) tempIndex.reset();
			return recordCount;
		} catch(SQLException e){
			SQLException e1=SQLState.SQLException("Failed to zap table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			e1.setNextException(e);
			throw e1;
		}
	}

	/**
	 * Rewrites the table without deleted records. Kept records and the LOB data they reference are
	 * copied into temporary files, which replace the originals only when something was dropped or
	 * the LOB file shrank. The table is then reloaded and, if records were dropped, reindexed.
	 */
	protected int packTable(String where,int psize,RecordBuffer buf,OpenOptions lockParams) throws SQLException {
		ensureLoaded();
		AbstractFile lobDf=null;
		LargeObjectFile lobTempFile=null;
		AbstractFile ds=null;
		LargeObjectAccess tempFileories=null;
		try{
			int[] lobCols=null;
			if(lobFile!=null){
				// lobCols collects the long columns and is trimmed to their count; with five
				// columns where columns 1 and 3 are long, it becomes {1,3}.
				lobDf=lobFile.createTemplate(type,lockParams);lobTempFile=new LargeObjectFile(lobDf,mode,type,lockParams);
				lobCols=new int[tableInfo.columns.length];
				int count=0;
				for(int i=0;i<tableInfo.columns.length;i++) if(tableInfo.columns[i].isLong){lobCols[count]=i;count++;}
				if(lobCols.length!=count) lobCols=ArrayUtils.truncateInts(lobCols,count);
			}
			// The header, maxColumnWidth bytes from offset 0, is copied first, so packed records
			// start at the same offset as before.
			byte[] empty=new byte[tableInfo.maxColumnWidth];
			dataStore.readRange(0L,empty, 0, tableInfo.maxColumnWidth);
			long oldOffset=0;
			ds=session.createTempFile("TMPP","BIN");
			tempFileories=FileAccessFactory.open(ds,mode,type,lockParams);
			if(hasIndexes()){
				tempFileories=new CsvTable(tempFileories,ds,tableInfo,lobTempFile,mode,type,lockParams);
			}
			else if(tableInfo.hasStuffedColumn) {
				tempFileories=new IndexedTextTable(tempFileories,ds,tableInfo,lobTempFile,mode,type,lockParams);
			}
			tempFileories.writeAt(oldOffset,empty);oldOffset+=empty.length;
			
			int deletedCount=0;
			int keptCount=0;
			// Records are read in batches of psize from record 1. When a batch reaches past the
			// known count, the count is read again from the file length, so records appended
			// during the pack are still copied. With total 250 and psize 100 this happens at
			// i=201.
			int total=acquireLock(true,lockParams.timeout);
			byte[] bytes=buf.data;
			for(int i=1;i<=total;i+=psize){
				if(i+psize>total) total=acquireLock(true,lockParams.timeout);
				int read=readRecords(null,i,psize,buf,0);
				int dataPos=0,bs=0,realRead=0;
				// Deleted records are counted and skipped; kept ones are moved down inside the
				// buffer, so the first bs bytes hold only live records.
				for(int k=0;k<read;k++,dataPos+=tableInfo.stuffedColumnIndex){
					if(isDeleted(buf,k)){deletedCount++;continue;}
					ByteStrings.move(bytes,dataPos,bs,tableInfo.stuffedColumnIndex);realRead++;keptCount++;bs+=tableInfo.stuffedColumnIndex;
				}
				// For each kept record, each long column's block is read from the old LOB file
				// through the reference at the column's offset. The block is stored in the new LOB
				// file, and the returned reference overwrites the field. A null block leaves the
				// field unchanged.
				for(int sof=0,k=0;k<realRead&&lobCols!=null;k++,sof+=tableInfo.stuffedColumnIndex){//Copies long column data into the new LOB file
					for(int j=0;j<lobCols.length;j++){
						byte[] lobBytes=lobFile.readBlock(NumberCodec.readInt(bytes,sof+tableInfo.columns[lobCols[j]].length,tableInfo.columns[lobCols[j]].getWidth()));
						if(lobBytes!=null) System.arraycopy(NumberCodec.toBytes(lobTempFile.read(tableInfo.columns[lobCols[j]].getSqlType(),lobBytes,lockParams.timeout)), 0, bytes, sof+tableInfo.columns[lobCols[j]].length, tableInfo.columns[lobCols[j]].getWidth());
					}
				}
				// Only the bs bytes of kept records from this batch are appended.
				tempFileories.writeBytesAt(oldOffset, bytes, 0, bs);oldOffset+=bs;
			}
			
			tempFileories.close();tempFileories=null;
			dataStore.close();dataStore=null;
			// The packed data file replaces the original when records were dropped, or, as set
			// just below, when the old LOB file is longer than the packed one.
			boolean replace=deletedCount>0;
			if(lobFile!=null){
				AbstractFile lobTemp=lobFile.getOwner();lobFile.close();lobFile=null;
				lobTempFile.close();lobTempFile=null;
				if(!replace&&lobTemp.length()>lobDf.length()) replace=true;//The old LOB file holds unreferenced data
				AbstractFile packedLob=lobDf;lobDf=null;// handed over first, so a failed rename keeps it
				if(replace){lobTemp.delete();packedLob.renameTo(lobTemp);}
				else packedLob.delete();
			}
			// The data file is replaced when records were dropped or the LOB file was replaced,
			// since the copy holds the new LOB references; otherwise the copy is discarded.
			AbstractFile packed=ds;ds=null;
			// Replacing means deleting the session file and renaming the packed copy onto it;
			// otherwise the copy is deleted and the original stays.
			if(replace){
				session.delete();
				packed.renameTo(session);
			}
			else packed.delete();
			
			// Loading again recomputes the count from the new file and reopens the LOB file.
			loadTable(lockParams);//Reloads the packed table
			// Indexes are rebuilt only when records were dropped, because only then do the later
			// records move to new numbers.
			if(deletedCount>0){
				if(indexSet!=null) {
					int[] indexedColumns=new int[indexSet.assets.length];
					for(int i=0;i<indexedColumns.length;i++) indexedColumns[i]=i;
					indexSet.flushIndexes(where,indexedColumns,type,lockParams.charset);
					reindexTable(indexSet.assets,type,lockParams);
				}	
				if(tempIndex!=null) tempIndex.reset();
			}
			return deletedCount;
		} catch(SQLException e){
			SQLException e1=SQLState.SQLException("Failed to pack table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			e1.setNextException(e);
			throw e1;
		} finally{
			// Temporary files that were not handed over are closed and removed.
			if(tempFileories!=null) try{tempFileories.close();}catch(Exception ignored){}
			if(ds!=null) try{ds.delete();}catch(Exception ignored){}
			if(lobTempFile!=null) try{lobTempFile.close();}catch(Exception ignored){}
			if(lobDf!=null) try{lobDf.delete();}catch(Exception ignored){}
		}
	}

	/**
	 * Rebuilds the given index files from the table records.
	 * @param indexFiles AbstractFile[]
	 * @throws SQLException
	 */
	protected void reindexTable(AbstractFile[] indexFiles,int type,OpenOptions lockParams) throws SQLException {
		// Rebuilds each B-tree of the given index files from a sequential scan of the data store.
		// The current indexes are closed first and reopened by ensureIndexes at the end. Any
		// failure is wrapped, and the temporary TextIndex is closed in every case.
		ensureLoaded();
		closeIndexes();
		TextIndex lockFactoryIndex=null;
		try{
			lockFactoryIndex=new TextIndex(this,null,null,indexFiles,1,type,lockParams);
			int noRows=acquireLock(true,lockParams.timeout);
			byte[] readTemp=new byte[getRecordLength()];	
			for(int j=0;j<lockFactoryIndex.rows.length;j++){
				for(int c=0;c<lockFactoryIndex.rows[j].length;c++){
					BTreeIndex tDesc=lockFactoryIndex.rows[j][c];
					// Each tree rescans from the end of the header, so every pass reads records
					// from 1 upward.
					dataStore.seek(tableInfo.maxColumnWidth);

					int[] vacancies=ProtocolConstants.emptyInts;
					// With keyLength 10 each entry is 14 bytes: the key in bytes 0 to 9 and the
					// 4-byte row number in bytes 10 to 13.
					int minRequiredBlockSize=tDesc.keyLength+4;//Add 4 because we store row pointer (4 byte long)
					byte[] insertBuf=new byte[minRequiredBlockSize];
					ResultBuilder ib=new ResultBuilder(tDesc.kind ==1?'L':'R', minRequiredBlockSize, tDesc.keyLength, 4, vacancies, null,lockParams);
					for(int i=1;i<=noRows;i++){
						int size=dataStore.readBytes(readTemp,0,getRecordLength());
						// A short read ends the scan, and the count becomes the number of whole
						// records read.
						if(size<getRecordLength()){setRecordCount(i-1);break;}
						lockFactoryIndex.recordCache.resetRecord(i,readTemp,0);
						// Blank records, and records rejected by the tree's filter expression, are
						// left out of the index.
						if(writeBytes(readTemp,0)||(tDesc.filter!=null&&!ExpressionUtil.checkCondition(tDesc.filter,1,lockParams.charset))) continue;
						byte[] onekey=tDesc.serialize(ExpressionUtil.evaluate(tDesc.keyValue,1,lockParams.charset),lockParams.charset);
						System.arraycopy(onekey, 0, insertBuf, 0, onekey.length);
						NumberCodec.writeInt(i, insertBuf, onekey.length, 4);
						ib.addRow(insertBuf,1,lockParams.charset);
					}
					ib.finish(1,lockParams.charset);
					// The existing tree is cleared and reloaded even when no entry was built: an
					// empty load leaves an empty root, so no stale entry stays.
					tDesc.clear();
					tDesc.getTree().bulkLoad(ib);
					ib.close();
				}
			}
		} catch(SQLException e){
			SQLException e1=SQLState.SQLException("Failed to reindex table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			e1.setNextException(e);
			throw e1;
		}
		finally{
			if(lockFactoryIndex!=null) lockFactoryIndex.close();
		}
		//Reloads the indexes
		ensureIndexes(true, lockParams);
	}

	/**
	 * Appends a row.
	 * @param request ResultTable
	 * @param newData Object[]
	 * @throws SQLException
	 */
	protected synchronized int insertRecord(ResultTable request,int[] changingColumns,Object[] newData,Object[] columnValues,int tag,String sqlText) throws SQLException {
		ensureLoaded();
	    Database session=request.getDataSource();
		// At isolation 0 the record is never kept in an image or log entry, so the shared buffer
		// can be reused; other levels need a fresh buffer because it is stored in IntKey or
		// Row.
		byte[] buffer=(session.isolationLevel==0)?recordBuffer:new byte[recordBuffer.length];
		// Every insert starts from the blank template, so columns that are not given keep their
		// fixed defaults.
		copyBlankRow(buffer);

		for(int i=0;i<changingColumns.length;i++) setColumnValue(buffer,changingColumns[i],newData[i],tag,sqlText);
		//==========ready to insert a new record==========
		int recordNumber;DataRegion lh=null;
		// Under isolation 2, 4 or 8 with refreshMode 0, the record number is a stamp from the
		// RecordSet and no record lock is taken. All other cases use the next number after the
		// current file count and lock that record. For example, with three records on disk the new
		// record is 4.
		switch(session.isolationLevel){
			case 2:
			case 4:
			case 8: if(session.refreshMode==0){
					recordNumber=((RecordSet)request).takeStamp();
					break;
				}
			default:
				onFlush(request);
				recordNumber=acquireLock(true, tag)+1;setRecordCount(recordNumber);
				lh=lockRecord(session,recordNumber,false,tag);
				break;
		}
		try{
			try{
				writeLobColumns(buffer, recordNumber,sqlText);
				// Duplicate keys are checked before anything is written, so a duplicate fails with
				// the file and indexes unchanged.
				if(indexSet!=null) indexSet.checkDuplicates(request, recordNumber, null, buffer, tag,sqlText);
				// Only a positive record number is written to the indexes and the data store;
				// other numbers remain staged for a later updateRow.
				if(recordNumber>0) {
					if(indexSet!=null) try{
						// The index insert comes before the data write, so an index failure,
						// reported with code 143360, leaves the data file unchanged.
						indexSet.insertRecord(recordNumber, buffer, 0, tag, sqlText);
					} catch(SQLException e){
						SQLException e1=SQLState.SQLException("Failed to insert new record into table "+getTableName()+" because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().",143360);
						e1.setNextException(e);
						throw e1;
					}
					dataStore.writeAt(getRecordOffset(recordNumber), buffer);
					if(tempIndex!=null) tempIndex.addRecord(recordNumber, buffer, 0, sqlText);
				}
				// With refreshMode 0, level 1 only logs, levels 2, 4 and 8 also keep the new image
				// in the RecordSet, and any other level returns without logging. Log entries of
				// code 61 have no old image.
				if(session.refreshMode==0){
					switch(session.isolationLevel){
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							((RecordSet)request).putRecord(new IntKey(recordNumber,rowBuffer,buffer));
							break;
						default:
							return recordNumber;
					}
					session.log(new BinaryLobValue(request,61,recordNumber,null,buffer,tag,sqlText));
				}
				return recordNumber;
			} catch(SQLException e){
				SQLException e1=SQLState.SQLException("Failed to insert a new record into  table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
				e1.setNextException(e);
				throw e1;
			}
		}
		finally{unlockRecord(recordNumber,lh);}
	}

	/**
	 * With a 100-byte header and 50-byte records, record 1 starts at byte 100 and record 3 at byte
	 * 200.
	 */
	private long getRecordOffset(int recordNo){
		return tableInfo.maxColumnWidth+(recordNo-1)*tableInfo.stuffedColumnIndex;
	}

	/**
	 * Under isolation 2, 4 or 8, unless the buffer skips lock checks, each requested record is
	 * checked through waitForLock, and one locked record fails the whole read with code 270338.
	 */
	protected int readRecords(Database session,int start,int count, RecordBuffer recs, int lockType) throws SQLException {
		ensureLoaded();
		if(session!=null) 
		switch(session.isolationLevel){
			case 2:
			case 4:
			case 8: if(!recs.skipLockCheck) for(int i=0;i<count;i++) if(waitForLock(session,start+i,lockType)) throw SQLState.SQLException("Failed to read Record of "+(start+i)+" in "+getTableName()+" since it has been locked by another process",270338);
			default: ;
		}
		try{
			// Only whole records count: 170 bytes returned for 50-byte records gives 3. When none
			// is read, the count is cut to start-1, since the table ends before start.
			int count0=dataStore.readRange(getRecordOffset(start),recs.data,0,count*tableInfo.stuffedColumnIndex)/tableInfo.stuffedColumnIndex;
			if(count0<1) setRecordCount(start-1);
			return count0;
		} catch(SQLException e){
			SQLException e1=SQLState.SQLException("Failed to go Record "+start+" of table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
			e1.setNextException(e);
			throw e1;
		}
	}

	/**
	 * Returns the data store of an open table.
	 * @throws SQLException if the table has been closed
	 */
	protected LargeObjectAccess createLockFactory() throws SQLException {
		// Gives the data store only while the handle is open and loaded; otherwise it throws with
		// code 393216.
		if(!isClosed()&&dataStore!=null) return dataStore;
		throw SQLState.SQLException("Failed to access table "+getTableName()+" for it has been closed.",393216);
	}

	//========================row change implementation==========================

	/**
	 * Inserts a row
	 * @param row Row
	 * @throws SQLException
	 */
	public boolean insertRow(BinaryLobValue row) throws SQLException {
		// Only isolation 2, 4 and 8 do anything here. A staged insert (code 61) needs no lock yet.
		// Any other change locks its row and is added to the session's changes only when the lock
		// is obtained. Every path returns true.
		Database session=row.owner.getDataSource();
		switch(session.isolationLevel){
			case 2:
			case 4:
			case 8:
				ensureLoaded();
				int originalRowCount=row.rowLimit;
				if(row.column==61){
					return true;
				}
				if(lockRecord(row.owner.getDataSource(),row.rowLimit,false,row.lockTimeout)!=null) session.addChange(row);
				return true;
			default: return true;
		}
	}

	/**
	 * Updates a row
	 * @param row Row
	 * @throws SQLException
	 */
	public synchronized void updateRow(BinaryLobValue row) throws SQLException {
		// Commits a staged change under isolation 2, 4 or 8; other levels return at once. Codes
		// 61, 63, 64 and -64 are the insert, update, delete and non-delete entries written by
		// insertRecord, applyUpdate and applyChange.
		Database session=row.owner.getDataSource();
		switch(session.isolationLevel){
			case 2:
			case 4:
			case 8: break;
			default: return;
		}
		ensureLoaded();

		onFlush(row.owner);
		int originalRowCount=row.rowLimit;
		if(row.column==61){
			// A staged insert gets its real record number now: the file count plus one.
			row.rowLimit=acquireLock(true, row.lockTimeout)+1;setRecordCount(row.rowLimit);
		}
		DataRegion lh=lockRecord(row.owner.getDataSource(),row.rowLimit,false,row.lockTimeout);
		try{
			// For an existing row, the disk image must still equal the staged old image in
			// row.key. Any difference means another writer changed the row, and the commit fails
			// with code 262144.
			if(originalRowCount>0){
				writeRecord(row.owner, row.rowLimit, recordBuffer, true);//Reads from disk
				if(ArrayUtils.compareBytes(recordBuffer, row.key)!=0) throw SQLState.SQLException("Failed to commit Record "+row.rowLimit+" of table "+getTableName()+" for that row has been modified by other transaction or process.",262144);
			}
			if(indexSet!=null) try{
				// Deletes skip the duplicate check, as they add no key.
				if(row.column!=64) indexSet.checkDuplicates(row.owner, originalRowCount, row.key, row.value, row.lockTimeout, row.fieldName);
				switch(row.column){
					case -64:case 61: indexSet.insertRecord(row.rowLimit, row.value, 0, row.lockTimeout, row.fieldName); break;
					case 63: indexSet.updatePair(row.rowLimit, recordBuffer, 0, row.value, 0, row.lockTimeout, row.fieldName); break;
					case 64: indexSet.updateRecord(row.rowLimit, recordBuffer, 0, row.lockTimeout, row.fieldName); break;
					default: break;
				}
			} catch(SQLException e){
				SQLException e1=SQLState.SQLException("Failed to commit Record "+row.rowLimit+" of table "+getTableName()+" because of index issues. For more information, please use SQLException.getNextException().",262144);
				e1.setNextException(e);
				throw e1;
			}
			// The four known codes write the staged new image; a delete writes the image it
			// carries in row.value.
			switch(row.column){
				case -64:
				case 61:
				case 63:
				case 64: dataStore.writeBytesAt(getRecordOffset(row.rowLimit), row.value,0,tableInfo.stuffedColumnIndex);break;
				default: break;
			}
			if(tempIndex!=null){
				switch(row.column){
					case -64:case 61: tempIndex.addRecord(row.rowLimit,row.value,0,row.fieldName);break;
					case 63: tempIndex.updateRecord(row.rowLimit,recordBuffer,0,row.value,0,row.fieldName);break;
					case 64: tempIndex.removeRecord(row.rowLimit,recordBuffer,0,row.fieldName);break;
					default: break;
				}

			}
		} catch(SQLException e){
			// A failed insert gets its staged number back, so the change can be retried or
			// discarded under that number.
			if(row.column==61) row.rowLimit=originalRowCount;
			SQLException e1=SQLState.SQLException("Failed to commit Record "+row.rowLimit+" of table "+getTableName()+"! For more information, please use SQLException.getNextException().",262144);
			e1.setNextException(e);
			throw e1;
		}
		finally{
			// An insert that holds a non-negative number is handed to the session with its
			// original number instead of being unlocked here; every other change is unlocked.
			if(row.column==61&&row.rowLimit>=0) session.registerInsert(originalRowCount,row);
			else unlockRecord(originalRowCount,lh);
		}
	}

	
	/**
	 * Reverses a change. Under isolation 2, 4 or 8 without always, the RecordSet handles it and
	 * nothing on disk is touched. Otherwise the disk image must equal the change's new image in
	 * row.value, and the index, data and temporary index steps run backwards.
	 */
	public synchronized void deleteRow(BinaryLobValue row,boolean always) throws SQLException {
		switch(row.owner.getDataSource().isolationLevel){
			case 2:
			case 4:
			case 8: if(always) break;
			else {
				((RecordSet)row.owner).applyChange(row);
				return;
			}
			default: break;
		}
		ensureLoaded();
		onFlush(row.owner);
		
		DataRegion lh=lockRecord(row.owner.getDataSource(),row.rowLimit,false,row.lockTimeout);
		try{
			dataStore.readAt(getRecordOffset(row.rowLimit),recordBuffer);//Reads from disk
			if(ArrayUtils.compareBytes(recordBuffer, row.value)!=0) throw SQLState.SQLException("Failed to rollback Record "+row.rowLimit+" of table "+getTableName()+" for that row has been modified by other transaction or process.",262144);
			if(indexSet!=null) try{
				if(row.column!=61&&row.column!=-64) indexSet.checkDuplicates(row.owner, row.rowLimit, row.value, row.key, row.lockTimeout, row.fieldName);
				switch(row.column){
					case -64:
					// For inserts and recalls, the disk image's entries leave the index through
					// updateRecord.
					case 61: indexSet.updateRecord(row.rowLimit, recordBuffer, 0, row.lockTimeout, row.fieldName); break;
					case 63: indexSet.updatePair(row.rowLimit, recordBuffer, 0, row.key, 0, row.lockTimeout,row.fieldName); break;
					//beware of oldData, not newData!
					case 64: indexSet.insertRecord(row.rowLimit, row.key, 0, row.lockTimeout,row.fieldName); break;
					default: break;
				}
			} catch(SQLException e){
				SQLException e1=SQLState.SQLException("Failed to rollback Record "+row.rowLimit+" of table "+getTableName()+" because of index issues. For more information, please use SQLException.getNextException().",262144);
				e1.setNextException(e);
				throw e1;
			}
			switch(row.column){
				// Undoing an insert or recall writes the blank template back; undoing an update or
				// delete restores the old image in row.key.
				case -64:case 61:dataStore.writeBytesAt(getRecordOffset(row.rowLimit),rowBuffer,0,tableInfo.stuffedColumnIndex);break;
				case 63:case 64:dataStore.writeBytesAt(getRecordOffset(row.rowLimit),row.key,0,tableInfo.stuffedColumnIndex);break;
				default: break;
			}
			if(tempIndex!=null){
				switch(row.column){
					case -64: case 61:tempIndex.removeRecord(row.rowLimit,recordBuffer,0,row.fieldName);break;
					case 63: tempIndex.updateRecord(row.rowLimit,recordBuffer,0,row.key,0,row.fieldName);break;
					case 64: tempIndex.addRecord(row.rowLimit,row.key,0,row.fieldName);break;
					default: break;
				}
			}
		} catch(SQLException e){
			SQLException e1=SQLState.SQLException("Failed to rollback Record "+row.rowLimit+" of table "+getTableName()+"! For more information, please use SQLException.getNextException().",262144);
			e1.setNextException(e);
			throw e1;
		}
		finally{
			unlockRecord(row.rowLimit,lh);
		}
	}

	/**
	 * Update TextTable file
	 * @param request ResultTable
	 * @param rowNumber int
	 * @param updateResult RecordBuffer
	 * @param changingColumns int[]
	 * @param updateResultd Object[]
	 * @param oldValues Object[]
	 * @param functions int[]
	 * @param needed boolean
	 * @param appliedDeletions int
	 * @param threadId int
	 * @param sqlText String
	 * @throws SQLException
	 * @return boolean
	 */
	protected synchronized boolean applyUpdate(ResultTable request, int rowNumber, RecordBuffer updateResult, int[] changingColumns, Object[] updateResultd, Object[] oldValues, int[] functions, boolean needed, int appliedDeletions, int threadId, String sqlText) throws SQLException {
		// When needed, the row is first recalled through applyChange; with no values to set, that
		// result is returned directly.
		if(needed){
			boolean deleted=applyChange(request,rowNumber,false,threadId,sqlText);
			if(updateResultd.length==0) return deleted;
		}
		
		ensureLoaded();

		DataRegion lh=null;
		Database session=request.getDataSource();
		byte[] old=(session.isolationLevel==0)?oldRecord:new byte[oldRecord.length];
		byte[] nrs=(session.isolationLevel==0)?recordBuffer:new byte[recordBuffer.length];

		boolean found;
		switch(session.isolationLevel){
			case 2:
			case 4:
			case 8: if(session.refreshMode==0){
					found=false;
					break;
				}
			default:
				found=true;
				onFlush(request);
				break;
		}
		// Direct mode, meaning not staged, checks that the row number lies between 1 and the
		// cached count and locks the row before reading it.
		if(found){
			if(rowNumber<1||rowNumber>getRowCount()) throw SQLState.SQLException("Failed to update data because of an invalid record number: "+rowNumber+"!",393216);
			lh=lockRecord(session,rowNumber,false,threadId);
		}
		try{
			writeRecord(request,rowNumber,nrs,found);
			// The record as read is kept in old and copied into updateResult at
			// position×recordLength; this copy is the old image that index updates compare
			// against.
			System.arraycopy(nrs, 0, old, 0, old.length);//Backup old data
			System.arraycopy(nrs, 0, updateResult.data, updateResult.position*updateResult.recordLength, updateResult.recordLength);
			updateResult.prepare(updateResult.position,1);

			// Columns computed by expressions are evaluated against their old values before any
			// column is set.
			if(functions!=null) for(int i=0;i<functions.length;i++) updateResultd[functions[i]]=ExpressionUtil.evaluate(oldValues[functions[i]],appliedDeletions,sqlText);
			for(int i=0;i<changingColumns.length;i++) setColumnValue(nrs,changingColumns[i],updateResultd[i],threadId,sqlText);
			// When the new image equals the old one, nothing is written or logged and the call
			// still reports success.
			if(ArrayUtils.compareBytes(old, nrs)==0) return true;

			if(indexSet!=null) indexSet.checkDuplicates(request,rowNumber, old, nrs, threadId,sqlText);

			if(found){
				// The index update pairs the old image in updateResult with the new image before
				// the data write, so a failure leaves the record unchanged.
				if(indexSet!=null) indexSet.updatePairs(getIndexValues(changingColumns, true), rowNumber, updateResult.data, updateResult.position*updateResult.recordLength, nrs, 0, threadId,sqlText);
				dataStore.writeAt(getRecordOffset(rowNumber), nrs);//Writes record to disk
				if(tempIndex!=null) tempIndex.updateColumns(getIndexValues(changingColumns, false), rowNumber, updateResult.data, updateResult.position*updateResult.recordLength, nrs, 0,sqlText);
			}
			
			if(session.refreshMode==0){
				switch(session.isolationLevel){
					case 1:
						break;
					case 2:
					case 4:
					case 8:
						((RecordSet)request).putRecord(new IntKey(rowNumber,old,nrs));
						break;
					default:
						return true;
				}
				session.log(new BinaryLobValue(request,63,rowNumber,old,nrs,threadId,sqlText));
			}
			return true;
		}
		finally{
			unlockRecord(rowNumber,lh);
			// The update result is prepared again in the finally block, so it is restored even
			// when the update fails.
			updateResult.prepare(updateResult.position,1);
		}
	}

	/**
	 * Marks a record deleted by overwriting it with the blank template; a later blank test then
	 * treats it as deleted.
	 */
	protected synchronized boolean applyChange(ResultTable request,int rowNo,boolean delete,int tag,String sqlText) throws SQLException {
		ensureLoaded();
		DataRegion lh=null;
		Database session=request.getDataSource();
		byte[] buffer=(session.isolationLevel==0)?recordBuffer:new byte[recordBuffer.length];
		byte[] old=(session.isolationLevel==0)?rowBuffer:ArrayUtils.copyBytes(rowBuffer);

		boolean found;
		switch(session.isolationLevel){
			case 2:
			case 4:
			case 8: if(session.refreshMode==0){
					found=false;
					break;
				}
			default:
				found=true;
				onFlush(request);
				break;
		}
		if(found){
			if(rowNo<1||rowNo>getRowCount()) throw SQLState.SQLException("Failed to "+(delete?"delete":"recall")+" because of an invalid record number: "+rowNo+"!",393216);
			lh=lockRecord(session,rowNo,false,tag);
		}
		try{
			try{
				writeRecord(request,rowNo,buffer,found);
				// Anything other than a delete returns false at once, and so does a delete of a
				// record that is already blank; neither writes nor logs anything.
				if(!delete||writeBytes(buffer,0)) return delete;
				if(found) {
					if(indexSet!=null) try{indexSet.updateRecord(rowNo, buffer, 0, tag,sqlText);}
					catch(SQLException e) {
						SQLException e1=SQLState.SQLException("Failed to "+(delete?"delete":"recall")+" Record "+rowNo+" of table "+getTableName()+" because of index issues. For more information, please use SQLException.getNextException().",143360);
						e1.setNextException(e);
						throw e1;
					}
					// The template write comes after the index update, so an index failure,
					// reported with code 143360, leaves the record intact.
					dataStore.writeAt(getRecordOffset(rowNo), rowBuffer);
					if(tempIndex!=null) tempIndex.removeRecord(rowNo, buffer, 0,sqlText);
				}

				if(session.refreshMode==0){
					switch(session.isolationLevel){
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							((RecordSet)request).putRecord(new IntKey(rowNo,buffer,rowBuffer));
							break;
						default:
							return true;
					}
					// The log keeps the old record image and a copy of the template as the new
					// one, with code 64 for a delete and -64 otherwise.
					session.log(new BinaryLobValue(request,delete?64:-64,rowNo,buffer,old,tag,sqlText));
				}
				return true;
			} catch(SQLException e){
				SQLException e1=SQLState.SQLException("Failed to "+(delete?"delete":"recall")+" Record "+rowNo+" of table "+getTableName()+"! For more information, please use SQLException.getNextException().",393216);
				e1.setNextException(e);
				throw e1;
			}
		}
		finally{
			unlockRecord(rowNo,lh);
		}
	}

	/**
	 * Writes a long column value into the record, inline when shorter than 20 bytes, else as a LOB reference.
	 * @param oldNewColumns byte[]
	 * @param memoFile LargeObjectFile
	 * @param colType ColumnCodec
	 * @param longData byte[]
	 * @param type int
	 * @throws SQLException
	 */
	private static void writeColumnValue(byte[] oldNewColumns,LargeObjectFile memoFile,ColumnCodec colType,byte[] longData,int type,String sqlText) throws SQLException {
		// The marker at the column's offset is 0 for null. Under 20 bytes, the marker holds the
		// length and the bytes follow: 5 bytes give marker 5 and data in the next 5 bytes. Longer
		// data, such as 25 bytes, is stored in memoFile, with marker 20 and the 4-byte reference
		// after it.
		if(longData==null) oldNewColumns[colType.length]=0;//0 indicates null
		else if(longData.length<20) {
			oldNewColumns[colType.length]=(byte)longData.length;
			System.arraycopy(longData,0,oldNewColumns, colType.length+1,longData.length);
		}
		else {
			int vllRef=memoFile.read(colType.getSqlType(),longData,type);
			oldNewColumns[colType.length]=20;//20 indicates a LOB reference
			System.arraycopy(NumberCodec.toBytes(vllRef),0,oldNewColumns, colType.length+1,4);
		}
	}

	/**
	 * Modify column value
	 * @param record byte[]
	 * @param colIndex int
	 * @param columnValue Object
	 * @throws SQLException
	 */
	private void setColumnValue(byte[] record,int colIndex,Object columnValue,int type,String sqlText) throws SQLException {
		// Long columns are converted to bytes and stored inline or in lobFile; every other column
		// is encoded in place by its codec.
		if(tableInfo.columns[colIndex].isLong){
			writeColumnValue(record, lobFile, tableInfo.columns[colIndex], toColumnBytes(columnValue,tableInfo.columns[colIndex].columnName,tableInfo.columns[colIndex].getSqlType(),sqlText), type,sqlText);
		} 
		else {
			ColumnCodec col=tableInfo.columns[colIndex];
			ColumnCodec.writeValue(record,col.length,col.getWidth(),col,columnValue,sqlText);
		}
	}

	/**
	 * Converts a value to the bytes stored in a long column
	 * @param valueObj Object
	 * @throws SQLException
	 * @return byte[]
	 */
	private static final byte[] toColumnBytes(Object valueObj,String columnName,int sqlType,String sqlText) throws SQLException {
		// Null is accepted only for the five long types and stores a null marker. A byte array is
		// used as it is for any type.
		byte[] longData=null;
		if(valueObj==null){
			switch(sqlType){
				case Types.LONGVARBINARY:case Types.LONGVARCHAR:
				case Types.JAVA_OBJECT:case Types.BLOB:case Types.CLOB:
					break;
				default:
					throw SQLState.SQLException("column "+columnName+" can't accept "+valueObj+" as value because it has an unkown type '"+sqlType+"'.",139264);
			}
		}
		else if(valueObj instanceof byte[]) longData=(byte[])valueObj;
		else switch(sqlType){
			case Types.LONGVARBINARY:case Types.LONGVARCHAR:
				try{
					longData=ObjectUtils.toBytes(valueObj,sqlText);
				}catch(SQLException e){
					throw SQLState.SQLException("column "+columnName+" can't accept "+valueObj.getClass().getName()+": "+valueObj+" as value.",139264);
				}
				break;
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:{
				// Serializable values are serialized; anything else falls back to toBytes, whose
				// failure is ignored here, so a null result is what reports the error.
				if(valueObj instanceof Serializable) longData=ObjectUtils.serialize((Serializable)valueObj,1024);
				else {
				try{longData=ObjectUtils.toBytes(valueObj,sqlText);}catch(SQLException e){}
				}
				if(longData==null) throw SQLState.SQLException("column "+columnName+" can't accept "+valueObj.getClass().getName()+": "+valueObj+" as value.",139264);
				break;}
			default:
				throw SQLState.SQLException("column "+columnName+" can't accept "+valueObj+" as value because it has an unkown type '"+sqlType+"'.",139264);
		}
		return longData;
	}

	//==================indexes===================

	/**
	 * Opens the indexes and returns them
	 * @throws SQLException
	 */
	protected TextIndex openIndexSet(OpenOptions lockParams) throws SQLException {
		ensureIndexes(true,lockParams);
		return indexSet;
	}

	/**
	 * Indexes & lock factory is at first set together
	 */
	protected synchronized void ensureIndexes(boolean bufferedRead,OpenOptions lockParams) throws SQLException {
		// A false argument does nothing. The lock map is created once. The indexes are built only
		// while cachedIndexes is null, so closeIndexes is what forces a rebuild.
		if(!bufferedRead) return;

		if(lock==null){
			lock=new NameIndexMap(5);
			cache=new ObjectHashTable(200);
		}
		if(bufferedRead&&cachedIndexes==null){
			ensureLoaded();
			synchronized(lock){
				lock.clear();
				// Pseudo columns are registered before the index files, so they exist in the lock
				// map even when the table has no index.
				lock.put("RECNO()", -2);
				lock.put("_rowid_", -1);
				indexValues=null;
				
				ObjectArrayList indexFiles=new ObjectArrayList(5);
				// Files of the opened index set and the temporary indexes are collected in order
				// into cachedIndexes. executeCommand and getKeyRange use a number from the lock
				// map as a position in that array.
				indexSet=TextIndex.openIndexes(this,indexFiles,lock,mode,type,lockParams);
				createTemporaryIndexes(indexFiles,lockParams);
				cachedIndexes=indexFiles.toArray();
			}
		}
	}

	/**
	 * To close lock factories
	 */
	private void closeIndexes(){
		// Failures while closing the index set are swallowed. Clearing lock and cachedIndexes
		// makes the next ensureIndexes build both again.
		if(indexSet!=null) {
			try{indexSet.close();} catch(Exception e){} finally{indexSet=null;}
		}
		if(tempIndex!=null){tempIndex.close();tempIndex=null;}
		this.lock=null;
		cachedIndexes=null;
	}

	protected ObjectArrayList getIndexRecords(int colNo,boolean stringize) throws SQLException {
		// A table without an index set reports an empty list.
		return indexSet==null?new ObjectArrayList(1):indexSet.getIndexInfo(colNo,stringize);
	}

	/**
	 * Returns the record count, recomputing it from the file length when asked.
	 * @throws SQLException
	 * @return int
	 */
	public int acquireLock(boolean refreshCount,int tag) throws SQLException {
		// With a 1100-byte file, a 100-byte header and 50-byte records, the count is 20; a
		// trailing partial record is dropped. A file shorter than its header gives 0.
		if(refreshCount) {
			int rowCount=(int)(dataStore.length()-tableInfo.maxColumnWidth)/tableInfo.stuffedColumnIndex;
			if(rowCount<0) rowCount=0;
			setRecordCount(rowCount);
		}
		return getRowCount();
	}

	/**
	 * A buffered record counts as deleted only when no column has a pending non-null value and
	 * every column's bytes are blank. Without a CSV format, the stuffed column is ignored, which
	 * relies on the name normalised in loadTable.
	 */
	protected final boolean isDeleted(RecordBuffer buf,int k){
		byte[] bytes=buf.data;
		int offset=k*buf.recordLength;
		if(hasIndexes()){
			for(int j=0;j<tableInfo.columns.length;j++){
				ColumnCodec colType=tableInfo.columns[j];
				if(buf.flags[k][j]&&buf.values[k][j]!=null||
						!ColumnCodec.isBlank(bytes,offset+colType.length, colType.getWidth(),colType)) return false;
			}
			return true;
		}
		else{
			for(int j=0;j<tableInfo.columns.length;j++){
				ColumnCodec colType=tableInfo.columns[j];
				if(colType.columnName!="_StuffedColumn"
					&&(buf.flags[k][j]&&buf.values[k][j]!=null||
					!ColumnCodec.isBlank(bytes,offset+colType.length, colType.getWidth(),colType))) return false;
			}
			return true;
		}
	}

	/**
	 * Applies the same blank test to a raw record, without pending values; a null buffer counts as
	 * blank. reindexTable and applyChange use this to skip deleted records.
	 */
	protected boolean writeBytes(byte[] buffer, int i) throws SQLException {
		if(buffer==null) return true;

		if(hasIndexes()){
			for(int j=0;j<tableInfo.columns.length;j++){
				ColumnCodec colType=tableInfo.columns[j];
				if(!ColumnCodec.isBlank(buffer,i+colType.length, colType.getWidth(),colType)) 
					return false;
			}
			return true;
		}
		else {
			for(int j=0;j<tableInfo.columns.length;j++){
				ColumnCodec colType=tableInfo.columns[j];
				if(colType.columnName!="_StuffedColumn")
				if(!ColumnCodec.isBlank(buffer,i+colType.length, colType.getWidth(),colType)) 
					return false;
			}
			return true;
		}
	}

	protected Column getColumnType(int colIndex){return tableInfo.columns[colIndex];}

	protected ColumnInfo createColumn(QualifiedName columns,int columnIndex,RowAccessor cr,int tag,String sqlText) throws SQLException {
		ensureLoaded();
		// The column gets the data store only when it is a CsvTable, and every column is reported
		// as nullable.
		TextIndexEntry temp=new TextIndexEntry(dataStore instanceof CsvTable?(CsvTable)dataStore:null,cr,columns,tableInfo.columns[columnIndex],tag,sqlText);
		temp.setNullable(java.sql.DatabaseMetaData.columnNullable);
		return temp;
	}

	/**
	 * For lock type 1024, record n locks offset 1000000000+n with length 1, so record 7 locks
	 * 1000000007. Tag 0 locks from 1000000001 over a length of 1000000000. Any other lock type
	 * throws.
	 */
	protected long getLockOffset(int tag) throws SQLException {
		switch(type){
			case 1024:
				return tag==0?1000000001L:1000000000L+tag;
			default:throw SQLState.SQLException("An unknown lock type:"+type,393216);
		}
	}

	protected long getLockLength(int tag) throws SQLException {
		switch(type){
			case 1024: return tag==0?1000000000L:1L;
			default:throw SQLState.SQLException("An unknown lock type:"+type,393216);
		}
	}

	protected boolean isLocked(int recordNo) throws SQLException {
		ensureLoaded();
		if(super.isLocked(recordNo)) return true;
		// When the base class finds no lock, the answer comes from the data store's region check
		// on this record's lock range.
		return dataStore.isRegionFree(getLockOffset(recordNo),getLockLength(recordNo),true);
	}

	protected byte[][] getKeyRange(int indexNo,Object value,String sqlText) throws SQLException{
		if(cachedIndexes[indexNo] instanceof TemporaryIndex) return ((TemporaryIndex)cachedIndexes[indexNo]).encode(value,sqlText);
		return ((BTreeIndex)cachedIndexes[indexNo]).computeIndexKeys(value,sqlText);
	}
	protected ColumnCursor openIndexScan(int indexNo,Condition condition,byte[][] encodedParams,String tableName,int tag,boolean bitSet) throws SQLException {
		// Bitmap results are sized by the cached row count; list results start small and grow.
		IntAppender store=bitSet?(IntAppender)new BitSet(getRowCount()):new IntArrayList(5);
		int type=80;
		if(cachedIndexes[indexNo] instanceof TemporaryIndex){
			TemporaryIndex is=((TemporaryIndex)cachedIndexes[indexNo]);
			// A temporary index is searched only when the table's temporary index exists;
			// otherwise the scan comes back empty.
			if(tempIndex!=null) tempIndex.search(is,store,condition,encodedParams,tag);
		}
		else {
			BTreeIndex handle=((BTreeIndex)cachedIndexes[indexNo]);
			// Descending trees give result type 81 instead of 80, and the tree is read while its
			// index region is locked; the region is released in every case.
			if(handle.descending) type=81; 
			DataRegion lh=handle.getLockedIndex(true, tag);
			try{
				handle.getTree().loadSorted(store,condition,encodedParams);
			}finally{DataRegion.release(lh);}
		}
		return bitSet?(ColumnCursor)new BitmapCursor(tableName,(BitSet)store):(ColumnCursor)new EmptyRowSet(tableName,(IntArrayList)store,type);
	}

	/**
	 * Returns the index type for the given columns, creating the index if a description is given
	 */
	protected int executeCommand(int continuityCheck,String columns,Object[] indexDesc) throws SQLException {
		ensureLoaded();
		int tag=lock.indexOf(columns);
		// An unknown column list gets a temporary index when a description is supplied, and is
		// then looked up again.
		if(tag<0&&indexDesc!=null) {
			createTemporaryIndex(columns,indexDesc);
			tag=lock.indexOf(columns);
		}
		// When no index is found, -2 and -1 give 2 and any other negative gives 0.
		if(tag<0) return (tag==-2||tag==-1)?2:0;
		else {
			// A cached entry that is not a BTreeIndex is reported as index type 1.
			return cachedIndexes[tag] instanceof BTreeIndex?((BTreeIndex)cachedIndexes[tag]).kind:1;
		}
	}

	/**
	 * Reads a record either from disk or from the pending batch
	 */
	private void writeRecord(ResultTable request,int rowNo,byte[] buffer,boolean fromDisk) throws SQLException {
		// Despite its name, this reads a record. From disk, the record-changed notice fires only
		// when a whole record was read. A staged read first takes the disk image for positive row
		// numbers, then lets the RecordSet apply its staged version.
		if(fromDisk){
			if(dataStore.readAt(getRecordOffset(rowNo),buffer)==buffer.length) fireRecordChanged(rowNo,buffer);
		}
		else {
			if(rowNo>0) dataStore.readAt(getRecordOffset(rowNo),buffer);
			((RecordSet)request).readRecord(rowNo,buffer);
		}
	}
}

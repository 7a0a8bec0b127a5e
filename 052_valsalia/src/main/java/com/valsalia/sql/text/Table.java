/*
 * Wraps a text-file table engine (TextTable) as a row set and provides static helpers that create,
 * create-from-stream, drop, truncate and pack such tables on disk. Opening gets an engine from
 * TextTable.openTable, attaches it as the session of the row set's table, then runs initTable to
 * prepare indexes, the index-row array and the record cursor. The creating helpers register the
 * table's cache-key name in TextTable's pool for the duration of the file work and remove it in a
 * finally block, while drop, truncate and pack open the engine with mode 1 and release it through
 * setRange(1, -1). Dropping collects the table file, its sibling files and the index files named
 * in a list file before deleting them; addChildFiles reads such a list and writeFileNames appends
 * to one.
 */
package com.valsalia.sql.text;

import com.valsalia.global.ByteBuffer;
import com.valsalia.global.Charsets;
import com.valsalia.global.IndexedCursorList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.RecordNumberRowSet;
import com.valsalia.sql.AbstractTableStatement;
import com.valsalia.sql.ByteColumnBuffer;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.FileNameUtil;
import com.valsalia.sql.RecordBlock;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.StatementUtils;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LargeObjectFile;
import com.valsalia.storage.StorageFactory;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A text table backed by a {@link TextTable} engine.
 */
class Table extends RecordNumberRowSet {
	/**
	 * The answer comes from the engine's index-file check, not from reading any records.
	 */
	@Override
	protected boolean hasRows() throws SQLException{
		return getTableEngine().hasIndexFile();
	}
	/**
		 * Opens a table, or a cached table when the engine hands back a reader.
		 */
		protected static AbstractRowSet openTable(
			final TransactionManager database,
			final FilePath tableFile,
			final CharsetInfo   charset,
			final CsvFileDriver  driver,
			final QualifiedName   qualifiedName,
			final int     transactionLevel,
			final int     tableAccessMode,
			final DriverConfig    driverConfig,
			final int     headerEncoding,
			final boolean acceptCodePage
		)  throws SQLException{
			// The engine call returns either a BaseFileReader or a TextTable; the reader case
			// becomes a CachedTable using the configured encoding, and every later cast in this
			// method assumes the TextTable case.
			Object  result = TextTable.openTable(tableAccessMode,tableFile,charset,driver,transactionLevel,driverConfig);
			if(  result instanceof BaseFileReader   ){
				return new CachedTable(qualifiedName,(BaseFileReader )result,transactionLevel,driverConfig.encoding);
			}
			Table  tableObject;
			try{
				tableObject = new Table  (database,tableFile,charset,qualifiedName,transactionLevel,tableAccessMode,driverConfig,headerEncoding,acceptCodePage);
			}catch(SQLException  ex){
				( (TextTable )result).setRange(transactionLevel, -1);
				throw ex;
			}
			try{
				// The session must be set before initTable, because createCursor receives this
				// table's table and the cursor reaches the engine through it.
				tableObject.table.setSession((TextTable )result);
				initTable(tableObject,(TextTable )result,headerEncoding,transactionLevel,tableAccessMode,driverConfig,acceptCodePage);
			}catch(SQLException  ex){
				// Once the Table object exists, failures close it through
				// StatementUtils.closeTable instead of releasing the engine directly.
				StatementUtils.closeTable(tableObject,-1);
				throw ex;
			}
			return tableObject;
		}
		/**
		 * The cursor table is created by the CSV driver in the directory that holds the table
		 * file; the row set takes the unqualified name, and the alias is applied afterwards.
		 */
		private Table (
			final TransactionManager database, 
			final FilePath tableFile,
			final CharsetInfo   charset,
			final QualifiedName   qualifiedName,
			final int     transactionLevel,
			final int     tableAccessMode,
			final DriverConfig  driverConfig,
			final int     headerEncoding,
			final boolean acceptCodePage
		) throws SQLException{
			super(
				CsvFileDriver.createCursorTable(database,tableFile.getParent(),qualifiedName,transactionLevel,driverConfig),
				qualifiedName.getName()
			);
			setAlias(qualifiedName.getAlias());
		}
	/**
	 * Open a table
	 */
	protected Table(
		final ResultCursor    resultSet,
		final String  fileName,
		final int     transactionLevel,
		final int     tableAccessMode,
		final DriverConfig    driverConfig,
		final int     headerEncoding,
		final boolean acceptCodePage
	)  throws SQLException{
		super(resultSet, fileName);
		// The row set starts marked not open; initTable then fetches its engine from the session,
		// so resultSet's table must already carry a TextTable session.
		this.open = false;
		try{
			initTable(this,getTableEngine(),headerEncoding,transactionLevel,tableAccessMode,driverConfig,acceptCodePage);
		}catch(SQLException  ex){
			StatementUtils.closeTable(this,-1);
			throw ex;
		}
	}
	/**
	 * Order matters here: the engine is configured and given its level before indexes are ensured,
	 * and only then are the index-row array sized and the cursor obtained. indexRows gets exactly
	 * getRowLimit() slots, and the cursor is bound to the row set's table with the header
	 * encoding.
	 */
	private static final void initTable(
		final Table  tableObject,
		final TextTable   tableOwner,
		final int             headerEncoding,
		final int     transactionLevel,
		final int     tableAccessMode,
		final DriverConfig    driverConfig,
		final boolean         acceptCodePage
	)  throws SQLException{
		tableOwner.initialize(driverConfig);
		tableOwner.setLevel(transactionLevel);
		//Ensure index files exist
		tableOwner.ensureIndexes(
			acceptCodePage,
			driverConfig
		);
		tableObject.indexRows = new TextIndexRow [tableOwner.getRowLimit ()];
		tableObject.cursor = tableOwner.obtainRecordBuffer(tableObject.table, headerEncoding);
	}
	protected TextTable  getTableEngine() throws SQLException{
		// Every engine-level call in this class goes through this cast of the table's required
		// session to TextTable.
		return (TextTable )table.requireSession();
	}
	public boolean isEmpty() throws SQLException{
		// Delegates to the engine's validity check for the record at the cursor's current
		// position.
		return getTableEngine().isValidRecord(cursor, cursor.position );
	}
	protected int  loadRows  (final DriverConfig   driverConfig ) throws SQLException{
		final ByteColumnBuffer     b = ( ByteColumnBuffer    )getRecord();
		// beginLoad and endLoad bracket the pack, which writes into the load target using the
		// current record's byte buffer and its count.
		beginLoad();
		final int  result = getTableEngine()
		  .packTable(
				getLoadTarget(),
				b.count,
				b,
				driverConfig
			);
		endLoad();
		return result;
	}
	
	/**
	 * Returns 0 when the file already existed or was already registered, 1 after writing a new
	 * table file, and 2 when a LOB file was also written; delegate names return whatever the
	 * delegate returns. An existing directory of the same name is rejected with an error.
	 */
	protected static final int createTable(
		final boolean       acceptExisting,
		final FilePath table,
		final CharsetInfo   charset,
		final IndexedCursorList columnDefinitionStatement,
		final int           transactionLevel,
		final DriverConfig  driverConfig,
		final CsvFileDriver  driver
	)  throws SQLException{
		int result;
		int resultToReturn = 1;
		final StringBuffer header = new StringBuffer();
		if(table.isValid()){
			if(table.isPlainFile()){
				// An existing plain file is accepted, but it suppresses all file writing below, so
				// the result stays 0.
				resultToReturn = 0;
			}else{
				throw SQLState.
					SQLException(
						"Failed to create table " + table
							+ " because there is a directory with the same name.",
						245760
					);
			}
		}
		int  maxLongBytes = 0;
		// Builds the row layout: each column records its index in rawLength and its starting
		// offset in byteLength, while rowWidth accumulates the scales. For scales 10, 4 and 8 the
		// offsets are 0, 10 and 14 and rowWidth ends at 22.
		ReaderOptions charsetInfo = new ReaderOptions(charset);
		charsetInfo.columns = new ColumnValue [columnDefinitionStatement.getCount ()];
		for(int i= 0;i<columnDefinitionStatement.getCount();i++){
			ColumnInfo  column = (ColumnInfo )columnDefinitionStatement.get(i);
			if(
				(ColumnValue.isLongType(column.getSqlType())) 
				&&
				(column.getScale() > maxLongBytes) 
			){
				// maxLongBytes ends as the largest scale among long-type columns and later sizes
				// the LOB file header.
				maxLongBytes = column.getScale();
			}
			charsetInfo.columns[i] = new ColumnValue(column, driverConfig.encoding);
			charsetInfo.columns[i].rawLength = i;
			charsetInfo.columns[i].byteLength = charsetInfo.rowWidth;
			charsetInfo.rowWidth += charsetInfo.columns[i].getScale();
			// variableLength is set if any column is a LOB value; hasLongColumn is set only by
			// long-type columns that are not LOB values.
			charsetInfo.variableLength |= charsetInfo.columns[i].lobValue;
			if(!(charsetInfo.columns[i].lobValue)){
				charsetInfo.hasLongColumn |= charsetInfo.columns[i].longType;
			}
			if(charset != null){
				// The header line joins the type names with the format's separator byte, masked to
				// 0..255 as a char, and ends with CRLF after the last column; for two columns with
				// a comma separator it reads "T1,T2\r\n".
				if(charsetInfo.format.hasHeader){
					header.append(column.getTypeName());
					if(i != columnDefinitionStatement.getCount() - 1){
						header.append(
							(char )(charsetInfo.format.separator & 0xFF)
						);
					}
					else{
						header.append("\r\n");
					}
				}
			}
		}
		if(charset != null){
			// A charset table with no columns gets a null column array and hasLongColumn set, but
			// the LOB file is written only when charset is null, so no LOB file follows from this.
			if(charsetInfo.columns.length == 0){
				charsetInfo.columns = null;
				charsetInfo.hasLongColumn = true;
			}
		}
		// Delegate-named tables skip the pool registration and file writing entirely.
		if(FileNameUtil.isDelegateName(table.getName()) ){
			return driver.delegate
				.createTable(
					acceptExisting,table.getName(),
					charsetInfo
				);
		}else{
			final String    name = AbstractTableStatement.buildCacheKeyPrefix(table,transactionLevel);
			// The already-registered check runs before any lock is taken, so an existing
			// registration returns 0 without touching the disk.
			if(
				acceptExisting	//If the file exists
				&&
				TextTable.currentPool().contains(name)	//and the table is already registered
			){	//Assume that the new empty file has been created correctly
				return 0;
			}
			try{
				// The name is held in the pool while the files are written, waiting up to
				// lockTimeout; the finally below removes the name on every path once this try is
				// entered, including a failed acquire.
				if(
					! TextTable.currentPool().acquire(
						name,
						driverConfig.lockTimeout
					)
				){
					throw SQLState
						.SQLException(
							"Failed to define a table view "
								+ table
								+ " because its relative table is open.",
							245760
						);
				}
				result = 0;
				if(resultToReturn != 0){
					// The table file is first written empty and then reopened with mode 1 for the
					// prefix and header writes.
					StorageFactory.writeInitialData(table, null, transactionLevel, driverConfig);//Create the empty table file
					final  AbstractStorage  fileLoader = StorageFactory.openStorage(table, 1, transactionLevel, driverConfig);
					try{
					if(charset != null){
						int offset = 0;
						// A positive charsetId puts the charset name's bytes at offset 0, and the
						// header then starts right after them; without it the header starts at 0.
						if(charsetInfo.format.charsetId> 0){
							final byte [] data = Charsets.toBytes(
								charsetInfo.format.charsetName,
								driverConfig.encoding
							);
							fileLoader.writeAt (0, data);
							offset += data.length;
						}
						if(charsetInfo.format.hasHeader){
							fileLoader.writeAt (// For a CSV file, write the field name information
								offset, 
								Charsets.toBytes(
									header.toString(), 
									driverConfig.encoding
								)
							);
						}
					}
					}finally{
						// Closed in finally so the storage is released even if a write fails,
						// before the result is raised to 1.
						fileLoader. close ();
					}
					result = 1;
					if(charsetInfo.hasLongColumn){
						// Only non-charset tables with long columns get a sibling LOB file whose
						// header is built from maxLongBytes, raising the result to 2.
						if(charset == null){
							StorageFactory.writeInitialData(
								table.resolveSibling("LOB"),
								LargeObjectFile.createHeader(
									maxLongBytes
								), 
								transactionLevel, 
								driverConfig
							);
							result++;
						}
					}
				}
			}finally{
				TextTable.currentPool().remove(
					name
				);
			}
			return  result;
		}
	}
	/**
	 * Follows the same existence checks and pool locking as createTable, but fills a new file by
	 * copying the stream from offset 0 and returns 1, or 0 when the file already existed or was
	 * registered; no layout, header or LOB file is produced.
	 */
	protected static final int createTableFromStream(
		final boolean       acceptExisting,
		final FilePath table,
		final InputStream   inputStream,
		final int           transactionLevel,
		final DriverConfig  driverConfig,
		final CsvFileDriver  driver
	)  throws SQLException{
		int result;
		int resultToReturn = 1;
		final StringBuffer header = new StringBuffer();
		if(table.isValid()){
			if(table.isPlainFile()){
				resultToReturn = 0;
			}else{
				throw SQLState.
					SQLException(
						"Failed to create table " + table
							+ " because there is a directory with the same name.",
						245760
					);
			}
		}
		final String    name = AbstractTableStatement.buildCacheKeyPrefix(table,transactionLevel);
		if(
			acceptExisting	//If the file exists
			&&
			TextTable.currentPool().contains(name)	//and the table is already registered
		){	//Assume that the new empty file has been created correctly
			return 0;
		}
		try{
			if(
				! TextTable.currentPool().acquire(
					name,
					driverConfig.lockTimeout
				)
			){
				throw SQLState
					.SQLException(
						"Failed to define a table view "
							+ table
							+ " because its relative table is open.",
						245760
					);
			}
			result = 0;
			if(resultToReturn != 0){
				StorageFactory.writeInitialData(table, null, transactionLevel, driverConfig);	//Create the empty table file
				final  AbstractStorage  fileLoader = StorageFactory.openStorage(table, 1, transactionLevel, driverConfig);
				try{
					fileLoader.writeStreamAt(0, inputStream);
				}finally{
					fileLoader. close ();
				}
				result = 1;
				//Skip creation of associated LOB files.
			}
		}finally{
			TextTable.currentPool().remove(
				name
			);
		}
		return  result;
	}
	/**
		 * Delete the specified table and all files of the table.
		 *
	 * @param  ifExists boolean
	 * @param  tableFile FilePath
	 * @param  charsetInfo CharsetInfo
	 * @param  driver CsvFileDriver
	 * @param  transactionLevel int
	 * @param  driverConfig DriverConfig
	 * @throws SQLException
		 * @return int
		 */
		protected static final int dropTable(
		final boolean ifExists,
		final FilePath tableFile,
			final CharsetInfo   charsetInfo,
			final CsvFileDriver  driver,
			final int             transactionLevel,
			final DriverConfig  driverConfig
		)  throws SQLException{
			if(tableFile. isValid() ){
				if(tableFile. isPlainFile() ){
					TextTable  tableObject = null;
					final IndexedCursorList  files = new ObjectList    (5);//Dynamic array
					try{
						// The engine is opened only if the pool already holds this table's key,
						// and it is released in the finally before any file is deleted.
						final String  name = AbstractTableStatement.buildCacheKeyPrefix(tableFile,transactionLevel);
						if(TextTable.currentPool().contains(name) ){
							tableObject  = (TextTable )TextTable.openTable(
								transactionLevel,
								tableFile,
								charsetInfo,
								driver,
								1,
								driverConfig
							);
						}
						//Save the primitive file name
						final boolean isCSVFile = charsetInfo != null;
						files.add(tableFile);
						//BLOB database or CSV database
						final FilePath lob = tableFile.resolveSibling(isCSVFile ? "CSL" : "LOB");
						if(lob.isPlainFile()){
							files.add(lob);
						}
						if(isCSVFile){
							final  FilePath  lobManager = tableFile.resolveSibling("CSI");
							if(lobManager. isPlainFile() ){
								files.add(lobManager);
							}
						}
						//Save file name
						addTableFiles(
							files,
							tableFile,
							isCSVFile,
							transactionLevel,
							driverConfig,
							true
						);
					}finally{
						if(tableObject != null){
							tableObject.setRange(1, -1);
							tableObject = null;
						}
					}
					//Delete the collected table files
					for(int i = 0;i<files.getCount();i++){
						((FilePath )files.get(i)).delete();
					}
					// The count returned is the number of paths collected for deletion, with the
					// table file always counted first.
					return  files.getCount();
				}else{
					throw SQLState.
						SQLException(
							"Failed to drop table "
								+ tableFile + " because it is a directory, not a file.",
							212992
						);
				}
			}else{
				// A missing table is an error unless ifExists is set, in which case 0 is returned.
				if(!ifExists){
					throw SQLState.
						SQLException(
									 "Failed to drop table " + tableFile + " because it doesn't exist.",
									 212992
						);
				}
				return 0;
			}
		}
		
	/**
	 * Truncate the specified table.
	 *
	 * @param  ifExists boolean
	 * @param  tableFile FilePath
	 * @param  charsetInfo CharsetInfo
	 * @param  driver CsvFileDriver
	 * @param  transactionLevel int
	 * @param  driverConfig DriverConfig
	 * @param  tableName String
	 * @throws SQLException
	 * @return int
	 */
protected static final int truncateTable(
			final boolean ifExists,
			final FilePath tableFile,
			final CharsetInfo   charsetInfo,
			final CsvFileDriver  driver,
			final int             transactionLevel,
			final DriverConfig  driverConfig,
			final String  tableName
		)  throws SQLException{
			if(tableFile. isValid() ){
				if(tableFile. isPlainFile() ){
					TextTable  tableObject = null;
					try{
						final String  name = AbstractTableStatement.buildCacheKeyPrefix(tableFile,transactionLevel);
						// Only a table already registered in the pool is touched; otherwise 0 is
						// returned without opening anything.
						if(TextTable.currentPool().contains(name) ){
							tableObject  = (TextTable )TextTable.openTable(
								transactionLevel,
								tableFile,
								charsetInfo,
								driver,
								1,
								driverConfig
							);
						}else{
							return 0;
						}
						tableObject.initialize(driverConfig);
						//Ensure index files exist
						tableObject.ensureIndexes(
							true,
							driverConfig
						);
						// After the engine is configured and its indexes ensured, the result is
						// the table id the engine reports for the parent directory and name.
						return tableObject.getTableId(tableFile.getParent(), tableName);
					}finally{
						if(tableObject != null){
							tableObject.setRange(1, -1);
							tableObject = null;
						}
					}
				}else{
					throw SQLState.
						SQLException(
							"Failed to truncate table "
								+ tableFile + " because it is a directory, not a file.",
							212992
						);
				}
			}else{
				if(!ifExists){
					throw SQLState.
						SQLException(
									 "Failed to truncate table " + tableFile + " because it doesn't exist.",
									 212992
						);
				}
				return 0;
			}
		}
	protected static final int packTable( 
		final boolean ifExists,
		final FilePath tableFile,
		final CharsetInfo   charsetInfo,
		final CsvFileDriver  driver,
		final int             transactionLevel,
		final DriverConfig  driverConfig,
		final String  tableName
	)  throws SQLException{
		if(tableFile. isValid() ){
			if(tableFile. isPlainFile() ){
				TextTable  tableObject = null;
				final String  name = AbstractTableStatement.buildCacheKeyPrefix(tableFile,transactionLevel);
				// Unlike drop and truncate, the engine is opened whether or not the table is
				// registered in the pool.
				tableObject  = (TextTable )TextTable.openTable(
																transactionLevel,
																tableFile,
																charsetInfo,
																driver,
																1,
																driverConfig
															);
				try{
					tableObject.initialize(driverConfig);
					//Ensure index files exist
					tableObject.ensureIndexes(
						true,
						driverConfig
					);
					final int maxDeletedRows = 10;
					// The record block holds up to 10 deleted rows and is sized by the engine's
					// row limit and sector size; the same limit of 10 is passed to the pack.
					final RecordBlock  recordBlock = new RecordBlock (
						maxDeletedRows,
						tableObject.getRowLimit (),
						tableObject.getSectorSize()
					);
					return tableObject.packTable(tableFile.getParent(), maxDeletedRows, recordBlock, driverConfig);
				}finally{
					if(tableObject != null){
						tableObject.setRange(1, -1);
						tableObject = null;
					}
				}
			}else{
				throw SQLState.
						SQLException(
							"Failed to pack table "
								+ tableFile + " because it is a directory, not a file.",
							212992
						);
			}
		}else{
			if(!ifExists){
				throw SQLState.
					SQLException(
								 "Failed to pack table " + tableFile + " because it doesn't exist.",
								 212992
					);
			}
			return 0;
		}
	}
	protected static final void addTableFiles(
		final IndexedCursorList files,
		final FilePath corename,
		final boolean isCSVFile,
		final int transactionLevel,
		final DriverConfig  driverConfig,
		final boolean   addCSVFile
	)  throws SQLException{
		// Files named in the index list file are added first; when addCSVFile is set, the list
		// file itself is added too if it exists.
		final FilePath  indexFile = TextIndexSet.indexPrefix(corename,isCSVFile);
		final int ds = Table.addChildFiles(files,indexFile,transactionLevel,driverConfig.encoding);
		if(addCSVFile){
			if(indexFile.isPlainFile()){
				files.add(indexFile);
			}
		}
		// ds counts only files newly added from the list, so the fallback search also runs when
		// every listed file was already present; the path it finds is added only if not already in
		// the list.
		if(ds == 0){//Look for an index file when no listed files were found
			final  FilePath  indexF = TextIndexSet.findIndexFile(
				corename,
				isCSVFile,
				transactionLevel
			);
			if(indexF != null){
				if(!files.contains(indexF)){
					files.add(indexF);
				}
			}
		}
	}
	/**
	 * Adds the existing files named line by line in the given list file.
	 */
	protected static final int addChildFiles(
		final IndexedCursorList files,
		final FilePath indexFilePrefix,
		final int transactionLevel,
		final String    encoding
	)  throws SQLException{
		int fileCount = 0;
		if(indexFilePrefix.isPlainFile()){
			// Opened with mode 6 and a default DriverConfig; each pass reads one line starting at
			// offset, which then advances by the byte count read, and the loop stops when a read
			// returns 0 or less.
			final  AbstractStorage  dsFile = StorageFactory.openStorage(indexFilePrefix, 6, transactionLevel, new DriverConfig  (0,null,null,null));
			int  offset = 0;
			final ByteBuffer  buffer = new ByteBuffer  (100);
			int i;
			String  s;
			try{
			while( (i = dsFile.readLineInto(offset,buffer)) > 0 ){
				offset += i;
				s = buffer.getString(encoding);
				// The buffer is reset after each line so names do not run together.
				buffer.reset();
				if(s != null){
					if(s.length() != 0){
						// Each non-empty line is resolved as a child of the list file's path and
						// added only if it exists as a plain file and is not already in the list;
						// the return value counts those additions.
						final FilePath  file = indexFilePrefix.resolveChild(s);
						if(file.isPlainFile() ){
							if(!files.contains(file)){
								files.add(file);
								fileCount++;
							}
						}
					}
				}
			}
			}finally{
				dsFile. close ();
			}
		}
		return  fileCount;
	}
	
	/**
	 * Appends the names of the existing files to the given list file.
	 */
	protected static final int writeFileNames(
		final IndexedCursorList files,
		final FilePath indexFilePrefix,
		final int transactionLevel,
		final String    encoding
	)  throws SQLException{
		int fileCount = 0;
		int i;
		final ByteBuffer  buffer = new ByteBuffer  (100);
		for(i=0;i<files.getCount();i++){
			final FilePath  file = (FilePath )files.get(i);
			// Only existing plain files are written, each name in the given encoding followed by
			// CR and LF.
			if(file.isPlainFile() ){
				buffer.write(
					StringUtil.getBytes(file.getName(), encoding)
				);
				buffer.putByte((byte)13);
				buffer.putByte((byte)10);
			}
		}
		if(buffer.size() >0){
			// Opened with mode 3, the names are appended at the file's current length, and nothing
			// is opened when no name qualified.
			final  AbstractStorage  dsFile = StorageFactory.openStorage(indexFilePrefix, 3, transactionLevel, new DriverConfig  (0,null,null,null));
			final long	offset;
			try{
			offset = dsFile.getLength();	//Get location
			dsFile.writeRangeAt(
				offset,
				buffer.getBytes(),
				0,
				buffer.size()
			);
			}finally{
				dsFile. close ();
			}
			// The result is 1 only when the list file already had content before this write;
			// appending to an empty file returns 0.
			if(offset > 0){
				fileCount = 1;
			}
		}
		return  fileCount;
	}
	protected ObjectList getRowBuffer (int loadMode,boolean sortEngine,String cacheName)throws SQLException{
		// Returns the engine's index entries for the given load mode and sort flag; cacheName does
		// not reach the engine.
		return getTableEngine().getIndexEntries( loadMode, sortEngine );
	}
}

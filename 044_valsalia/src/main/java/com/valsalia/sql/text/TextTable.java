/*
 * Wraps delimited text tables as table cursors and carries out their file-level DDL work: create,
 * drop, truncate and pack, plus reading and appending the lists of index file names. The two
 * constructors both funnel into initColumns, which builds the column array and the
 * name-to-position map before the cursor block is sized. The static operations coordinate through
 * the shared pool of TextFileTable, keyed by TextFileTable.cacheKey(file, mode). Drop, truncate
 * and pack open the table with access mode 1 and release it in a finally block, so a failure never
 * leaves the table held.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.global.BaseList;
import com.valsalia.global.BytesDecoder;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.TableCursorResultSet;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * Rows are served through the TableCursorResultSet base, and the TextFileTable that does the file
 * work is reached through the statement's handle.
 */
class TextTable extends TableCursorResultSet{
	/**
	 * Builds a new statement for the file, opens the backing TextFileTable and installs it as the
	 * statement handle before the columns are read. initColumns depends on that order, because it
	 * reads the layout that was just opened.
	 */
	protected TextTable(TransactionManager tm, DbFile file, CsvFormat format, QualifiedName tableName, int accessMode, int openMode,
					 ConnectionConfig config, int blockFactor, boolean findBlobFields
					 ,boolean doNotOpenIndexes) throws SQLException{
		super(com.valsalia.sql.BaseConnection.newStatementFor(tm, file.getBaseName(), tableName,accessMode, config), tableName.getSchema());				

		try{
			TextFileTable back = TextFileTable.openTable(openMode, file,format, accessMode, config);				
			statement.setHandle(back);
			initColumns(this, back, tableName.getSchema(), blockFactor, accessMode, openMode, config ,findBlobFields,doNotOpenIndexes);
		}catch (SQLException e){
			// Releases whatever the super constructor and the open had already acquired before the
			// exception is rethrown.
			dispose(-1);
			throw e;
		}
	}

	/**
	 * Reuses a cursor that is already open, so no file is opened here. The layout comes from the
	 * statement that the super call set up.
	 */
	protected TextTable(TableCursor table, String schemaName, int accessMode, int openMode,
					 ConnectionConfig config, int blockFactor, boolean findBlobFields
					 ,boolean doNotOpenIndexes) throws SQLException{
		super(table, schemaName);
		try{
			initColumns(this, getLayout(), schemaName, blockFactor, accessMode, openMode, config, findBlobFields,
						doNotOpenIndexes);
		}catch (SQLException e){
			dispose(-1);
			throw e;
		}				
	}
	
	/**
	 * Does nothing when td is null. When findLobFields is false, only initialize runs, so the
	 * access mode, indexes, schema name, columns and cursor are all left as they were.
	 */
	private static final void initColumns(TextTable td, TextFileTable table, String schemaName, int blockFactor, int accessMode, int openMode,
					 ConnectionConfig config,boolean findLobFields
					 ,boolean doNotOpenIndexes) throws SQLException{
		if (td != null){			
			table.initialize(true, config);
			if(findLobFields){ 
				table.setAccessMode(accessMode);				
				table.ensureIndexes(doNotOpenIndexes, config);								
				td.statement.setSchemaName(schemaName);				
				td.rawData = table.getHeader();
				// The array is sized to the stored column count, but stuffed columns are skipped,
				// so it may not be filled to its end.
				td.columnInfos = new TextRow[table.getStoredColumnCount()];
				
				// Maps each column's type declaration to its visible position, for lookups by that
				// key.
				td.columnIndexes = new ObjectIntHashtable(td.columnInfos.length, true);
				
				// stuffed columns are skipped, so the stored index can run ahead of the visible one
				int prevIndex = 0;
				for(int index = 0; index < td.columnInfos.length; prevIndex++){
					TextRow c = table.newColumnReference(td, prevIndex, td, index, schemaName);							
					// A stuffed column advances only prevIndex. For example, if stored column 1 is
					// stuffed, stored columns 0 and 2 become visible positions 0 and 1.
					if("_StuffedColumn".equalsIgnoreCase(c.getTypeDeclaration()) )
						continue;				
					td.columnInfos[index] = c;							
					td.columnIndexes.put(c.getTypeDeclaration(), index);
					index++;
				}
				// A blockFactor of zero or below means the layout's own computed value is used
				// instead.
				td.initCursor(blockFactor > 0 ? blockFactor : table.computeBlockFactor(), td.columnInfos.length, table.getRecordSize());															
			}			
		}
	}		
	
	/**
	 * The statement's table is always the TextFileTable that was set as the handle, or the one
	 * inside the wrapped cursor.
	 */
	protected TextFileTable getLayout() throws SQLException{
		return (TextFileTable)statement.getTable();
	}
			
	public boolean isNull() throws SQLException {
		return getLayout().hasDuplicate(cursor.data, cursor.count * cursor.rowLength);
	}
	
	/**
	 * The cursor's row block is borrowed as scratch space, so its capacity sets how many records
	 * pack handles per batch.
	 */
	protected int countRows(ConnectionConfig config) throws SQLException{
		ByteBlock o = (ByteBlock)getRowGrid();
		lockRead();	
		// The table is packed under the read lock, with the cursor block as its record buffer;
		// the result is the count pack returns.
		try{
		DbFile file = getLayout().getDbFile();
		int cnt = getLayout().pack(file.getBaseName(), file.getExtension(), o.capacity, o.data, config);
		return cnt;
		}finally{
			unlockRead();
		}
	}
	
	/**
	 * Returns how many files were created: 0 if the table file already existed, 1 for a new table
	 * file, and 2 when a LOB file is also written.
	 */
	protected static final int createTable(boolean ifNotExists, DbFile file, CsvFormat format, BaseList table, int accessMode, ConnectionConfig config) throws SQLException{					
		int nDbfCreated = 1;
		CharBuilder builder = new CharBuilder();
		if (DbFile.existsIn(file, accessMode)){				
			if (!DbFile.isFileIn(file, accessMode))
				throw SQLState.SQLException("Failed to create table " + file + " because there is a directory with the same name.", 245760);
			else
				nDbfCreated = 0;	
		}		
		int nMaxMemoLen = 0;					
		
		CsvTableInfo ti = new CsvTableInfo(format);
	
		ti.columns = new CsvColumn[table.size()];			
	
		// Loops once over the column definitions, building each CsvColumn and, when the format
		// asks for a header, adding to the header line.
		for(int i=0; i<table.size(); i++){
			ColumnDefinition ca = (ColumnDefinition)table.get(i);
			if(CsvColumn.isLongSqlType(ca.size()))
				if(ca.getScale() > nMaxMemoLen)
					nMaxMemoLen = ca.getScale();
	
			ti.columns[i] = new CsvColumn(ca, config.charSet);
			ti.columns[i].columnIndex = i;
			// Sets width to the running sum of the scales of the columns before it. For example,
			// scales 10 and 5 give widths 0 and 10, and keyColumnIndex ends at 15.
			ti.columns[i].width = ti.keyColumnIndex;				
			ti.keyColumnIndex+=ti.columns[i].getScale();
			// A column with long data marks the table as having quoted fields. Only columns
			// without long data can set hasHeaderRow through isLong.
			ti.hasQuotedFields |= ti.columns[i].hasLongData;				
			if(!ti.columns[i].hasLongData)			
				ti.hasHeaderRow |= ti.columns[i].isLong;
			// Column names are joined by the format's separator, and the last one ends with CRLF.
			// Three columns give "A,B,C\r\n".
			if(format!=null)
				if(ti.format.hasHeader){
					builder.append(ca.getTypeDeclaration());
					if(i != table.size()-1){
						builder.appendChar((char)(ti.format.separator));				
					}else{
						builder.append("\r\n");
					}				
				}				
		}
		// With a format but no columns, the column array becomes null and hasHeaderRow is forced
		// to true.
		if(format!=null)
			if(ti.columns.length == 0){
				ti.columns = null;						
				ti.hasHeaderRow = true;				
			}
	
					
		// With ifNotExists, a path the pool already holds returns 0 before any lock is taken, and
		// the finally block below is not reached.
		String path = TextFileTable.cacheKey(file, accessMode);
		if(ifNotExists)
			if(TextFileTable.getSharedPool().isHeld(path))
				return 0;	
		
		try{
			// If the pool entry cannot be acquired within config.lockTimeout, creation fails with
			// an error.
			if(TextFileTable.getSharedPool().acquire(path, config.lockTimeout)){				
				// The file is written only when it did not exist before. An existing file is left
				// untouched, but its pool entry is still replaced in the finally block.
				if(nDbfCreated != 0){
					DbFile.writeAll(file, null, accessMode, config);						
					FileAccessBase dbf = DbFile.openAccess(file, 1, accessMode, config);											
					
					try{
					if(format!=null)
						if(ti.format.hasHeader){
							// write the header line
							byte[] nb2 = DateUtil.toBytes(builder.toString(), config.charSet);
							dbf.writeAt(0L, nb2);
						}
					}finally{
						dbf.close();
					}
					dbf = null;
					// a table without a format needs a LOB file for its long data
					if(ti.hasHeaderRow)
						if(format == null){							
							DbFile lf = file.resolveShort("LOB", false);							
							// The LOB header is sized from the largest scale among the long SQL
							// type columns, or 0 when there are none.
							byte[] memoTemplate = LargeObjectFile.createHeader(nMaxMemoLen);
							DbFile.writeAll(lf, memoTemplate, accessMode, config);
							nDbfCreated++;		
						}
						
				}				
			}else
				throw SQLState.SQLException("Failed to define a table view " +
						file + " because its relative table is open.", 245760);
		}finally{
			// Runs on success and on failure alike, so the table info built above is installed
			// only if this call owns the path.
			TextFileTable.getSharedPool().replaceIfOwned(path, ti);
		}		
		return nDbfCreated;
	}
	
	/**
	 * Returns the number of files deleted: the table file, its memo and CSI companions when they
	 * exist, and any index files found.
	 */
	protected static final int dropTable(boolean ifExists, DbFile file, CsvFormat format,
						  int openMode, ConnectionConfig config) throws SQLException{
		
		if (!DbFile.existsIn(file, openMode))
			if(ifExists)
				return 0;
			else
				throw SQLState.SQLException("Failed to drop table " + file + " because it doesn't exist.", 212992);		
		if(!DbFile.isFileIn(file, openMode))
			throw SQLState.SQLException("Failed to drop table " + file + " because it is a directory, not a file.", 212992);
		
		TextFileTable back = null;
		BaseList al = new ObjectList(5);
		try{
			String path = TextFileTable.cacheKey(file, openMode);		
			
			// A table the pool holds is opened and then released before deletion, so the files are
			// deleted only after that release.
			if(TextFileTable.getSharedPool().isHeld(path)){
				back =	TextFileTable.openTable(openMode, file, format,
										 1, config);
			}
				
			
			boolean memofound = format!=null;
			al.add(file);
			
			
			// Add the related memo file if there is one
			DbFile lfile = file.resolveShort(memofound ? "CSL" : "LOB", false);
			if (DbFile.isFileIn(lfile, openMode))
				al.add(lfile);
				
			// Add the related index file if there is one
			if(memofound){		    
				lfile = file.resolveShort("CSI", false);
				if (DbFile.isFileIn(lfile, openMode))
					al.add(lfile);		
			}
							
			// Passes true so that the index list file itself is also deleted.
			collectTableFiles(al, file, memofound, openMode, config, true);						
			
		}finally{
			if (back != null){
				back.release(1,  -1);
				back = null;
			}
		}
	
			
		// Deletion happens only after collection has finished. An exception while collecting
		// leaves every file in place.
		for (int i = 0; i < al.size(); i++)				  
			DbFile.deleteFile((DbFile)al.get(i));		
				
	
		return al.size();
	}	
	
	/**
	 * Returns 0 without touching the file when the pool does not hold the path. Otherwise it
	 * returns the result of zap.
	 */
	protected static final int truncateTable(boolean ifExists, DbFile file, CsvFormat format,
								 int accessMode,
								 ConnectionConfig config, String erf_encoding) throws SQLException{
		if (!DbFile.existsIn(file, accessMode))
			if(ifExists)
				return 0;
			else
				throw SQLState.SQLException("Failed to truncate table " + file + " because it doesn't exist.", 212992);
		if (!DbFile.isFileIn(file, accessMode))
			throw SQLState.SQLException("Failed to truncate table " + file + " because it is a directory, not a file.", 212992);
	
		TextFileTable back = null;
		
		try{
			String path = TextFileTable.cacheKey(file, accessMode);
			if (!TextFileTable.getSharedPool().isHeld(path))
				return 0;
			back = TextFileTable.openTable(accessMode, file, format, 1, config);		
			back.initialize(true, config);			
			back.ensureIndexes(true, config);
			// Indexes are ensured before zap so that they are open when the data is cleared.
			return back.zap(file.getBaseName(), erf_encoding);
		}finally{
			if(back!=null){
				back.release(1, -1);
				back = null;
			}
		}
	}	
	
	/**
	 * Follows the same checks and returns as truncateTable, but compacts the file instead of
	 * clearing it.
	 */
	protected static final int packTable(boolean ifExists, DbFile file, CsvFormat format,
							 int accessMode,
							 ConnectionConfig config, String erf_encoding)
		throws SQLException {
		if(!DbFile.existsIn(file, accessMode))
			if (ifExists)
				return 0;			
			else
				throw SQLState.SQLException("Failed to pack table " + file + " because it doesn't exist.",
								  212992);
		if(!DbFile.isFileIn(file, accessMode))
			throw SQLState.SQLException("Failed to pack table " + file + " because it is a directory, not a file.",
								  212992);
		TextFileTable back = null;
		try{
			String path = TextFileTable.cacheKey(file, accessMode);
			if (!TextFileTable.getSharedPool().isHeld(path))
				return 0;
			back = TextFileTable.openTable(accessMode, file, format, 1, config);			
			back.initialize(true, config);
			back.ensureIndexes(true, config);
			
			int blockCount = 10;	
			// The buffer holds 10 records. A record size of 120 gives 1200 bytes, processed 10
			// records per batch.
			byte[] recordBuf = new byte[blockCount * (back.getRecordSize())];
			return back.pack(file.getBaseName(),file.getExtension(),blockCount, recordBuf, config);
		}finally{
			if(back!=null){			
				back.release(1, -1);
				back = null;
			}
		}		
	}	
	
	

	/**
	 * The index files named in the list file come first, then the list file itself when
	 * getIndexFiles is set. The derived index file is added only when the list yielded none.
	 */
	protected static final void collectTableFiles(BaseList al, DbFile file, boolean memofound,
									int accessMode,									
									ConnectionConfig config,
									boolean getIndexFiles) throws SQLException {
		DbFile ifile = IndexTable.getPrefixedFile(file, memofound);
		// 1. Add the related index files when there are any
		int nCount = collectIndexFiles(al, ifile, accessMode, config.charSet);
		// 2. Add the list file if it exists
		if(getIndexFiles)
			if (DbFile.isFileIn(ifile, accessMode))
				al.add(ifile);
		// nCount does not include the list file itself, so the fallback still runs when only the
		// list file exists.
		if (nCount== 0 ) {
			// No listed index file was found; fall back to the one derived from the table file
			DbFile idxfile = IndexTable.findIndexFile(file,
		         memofound, accessMode);

			if (idxfile != null && !al.contains(idxfile))
				al.add(idxfile);
		}
	}

	
	
	/**
	 * Returns how many index files were added. A missing list file gives 0, and names that are
	 * already in al are not counted again.
	 */
	protected static final int collectIndexFiles(BaseList al, DbFile file, int accessMode,
								  String char_set) throws SQLException {

				int nCount = 0;
				// Read the list file if it exists
				if (DbFile.isFileIn(file, accessMode)) {
					FileAccessBase list = DbFile.openAccess(file, 6, accessMode, new ConnectionConfig(0,null,null,null));
									
					
					try{
					int offset = 0;
					ExpandableByteStream bb = new ExpandableByteStream(100);
					// copyLines returns the bytes it consumed, which advances the offset. A result
					// of 0 or less ends the loop.
					for (int n = 0; (n = list.copyLines(offset, bb)) > 0; ) {
						offset += n;
						String fname = bb.toString(char_set);
						bb.reset();
						if (fname != null && fname.length() != 0) {
							// Append extension when the name has none
							DbFile idxfile;							
							// Only a dot after the first character counts as an extension. "CUST"
							// becomes CUST.NTX, "CUST.IDX" is used as written, and ".X" gets the
							// NTX extension.
							if(fname.indexOf('.')>0)
								idxfile = file.resolveName(fname);
							else
								idxfile = file.resolveWith(fname, "NTX", true);
							// The name is added only if the file exists, so stale entries in the
							// list are skipped.
							if (DbFile.isFileIn(idxfile, accessMode) && !al.contains(idxfile)) {
								al.add(idxfile);
								nCount++;
							}
						}
					}
					}finally{
						list.close();
					}
									
					
					list = null;
				}
				return nCount;
	}
				
	/**
	 * Writes one line per existing file, in the form base name, an optional ".ext", then CRLF.
	 * Files that do not exist are left out.
	 */
	protected static final int writeTableList(BaseList al, DbFile file, int accessMode,
									String char_set) throws SQLException{								
		ExpandableByteStream bb = new ExpandableByteStream(100);	
		for (int i = 0; i < al.size(); i++) {
			DbFile idxfile = (DbFile)al.get(i);
			if(DbFile.isFileIn(idxfile, accessMode)){
				bb.write(BytesDecoder.encode(idxfile.getBaseName(), char_set));
				if (idxfile.getExtension() != null) {
					bb.writeByte( (byte) '.');
					bb.write(BytesDecoder.encode(idxfile.getExtension(), char_set));
				}
				// Write out cr and lf
				bb.writeByte( (byte) 13);
				bb.writeByte( (byte) 10);
			}
		}
		if(bb.getCount() > 0){
			// Append the whole collection to the end of the list file
			FileAccessBase list = DbFile.openAccess(file, 3, accessMode, new ConnectionConfig(0,null,null,null));			
			
			long fsize;
			try{
			// The new lines are appended after the current end of the file, so entries already in
			// it are kept.
			fsize = list.length();
			list.writeAtRange(fsize, bb.toByteArray(), 0, bb.getCount());						 
			}finally{
				list.close();
			}
			list = null;
			// Returns 1 only if the list file already had content. An empty or new file, or
			// nothing to write, gives 0.
			return fsize > 0 ? 1 : 0;
		}
		return 0;
	}
	
	/**
	 * Delegates to the layout's index listing for the given column order number and scan flag.
	 */
	protected ObjectList newRowIdResult(int col_order_no, boolean idxScan,String schemaName)
					throws SQLException {
		return getLayout().listIndexes(col_order_no, idxScan);
	}

	
	
}

/*
 * Exposes a text-backed table as a result set and provides static helpers that create, drop,
 * truncate and pack table files and read or append index list files. openCursor opens the table
 * through TextTable.open and returns a TextResultSet when a ViewSource comes back. Otherwise it
 * builds a TableManager, stores the TextTable in tableRef and calls initialize, which prepares the
 * table, sets its mode, sets up columns, sizes the field buffers and creates the cursor.
 * getFileHandle reads the table back from tableRef, so every instance method depends on that store
 * having happened. The create helpers guard file creation with a lock taken in TextTable's
 * registry and released in a finally block.
 */
package com.valsalia.sql.text;

import com.valsalia.archive.ArchiveSettings;
import com.valsalia.archive.FileBase;
import com.valsalia.archive.FileFactory;
import com.valsalia.archive.FileHandle;
import com.valsalia.archive.LobFileType;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.EntryList;
import com.valsalia.global.ExpressionCodec;
import com.valsalia.global.LineBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BaseResultSet;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.DatabaseConnection;
import com.valsalia.sql.MemoryTables;
import com.valsalia.sql.PackBuffer;
import com.valsalia.sql.ParameterRows;
import com.valsalia.sql.ResultContext;
import com.valsalia.sql.SelectPlanner;
import com.valsalia.sql.TableResultSet;
import com.valsalia.sql.common.QualifiedName;

import java.io.InputStream;
import java.sql.SQLException;

class TableManager extends TableResultSet {
	protected boolean isLockHeld() throws SQLException {
		return getFileHandle().holdsLock();
	}


	
	//open table
	protected static BaseResultSet openCursor(ResultContext fnJdbc, FileBase file,
			Journal journal, TextEngine lowLevelNativeInterfaces,
			QualifiedName name, int ifEmptyRecordSet, int opMode,
			ArchiveSettings settings, int colFlag, boolean xsToVarchr)
			throws SQLException {
		// The returned object is either a ViewSource or a TextTable, and the casts below rely on
		// that.
		Object osObj = TextTable.open(opMode, file, journal,lowLevelNativeInterfaces, ifEmptyRecordSet,
				settings);

		if (osObj instanceof ViewSource) {
			return new TextResultSet(name, (ViewSource) osObj,ifEmptyRecordSet, settings.charset);
		}

		TableManager t;
		try {
			// If the constructor fails, no result set owns the table yet, so it is closed directly
			// before the exception is rethrown.
			t = new TableManager(fnJdbc, file, journal,name, ifEmptyRecordSet, opMode, settings, colFlag, xsToVarchr); 
		} catch (SQLException s) {
			((TextTable) osObj).close(ifEmptyRecordSet, -1);
			throw s;
		}
		try {
			// Once the table is stored in t, a failure is cleaned up through SelectPlanner.release
			// on t rather than by closing the table here.
			t.tableRef.set((TextTable) osObj);
			
			// Arguments map by position: colFlag becomes info for the cursor, ifEmptyRecordSet
			// becomes the mode passed to setMode, and opMode fills the Exs slot.
			initialize(t, (TextTable) osObj, colFlag,ifEmptyRecordSet, opMode, settings, xsToVarchr);
			return t;
		} catch (SQLException s) {
			SelectPlanner.release(t, -1);
			throw s;
		}
	}
	
	private TableManager(ResultContext T,FileBase file,Journal  journal,
			QualifiedName name, int ifEmptyRecordSet, int opMode, 
			ArchiveSettings settings, int colFlag, boolean xsToVarchr)
			throws SQLException {
		// The connection comes from TextEngine.openConnection using the file stem, and the alias
		// of name becomes the result set's table name.
		super(TextEngine.openConnection(T, file.getStem(),name,  ifEmptyRecordSet, settings), name.getAlias());		
	}
	protected TableManager(DatabaseConnection conn,String tab_name,int mask,int sys_mask,ArchiveSettings settings,int type,boolean xsToVarchr) throws SQLException{
		super(conn,tab_name);
		keepOpen=false;
		try {
			// Here the table is taken from getFileHandle, so the superclass constructor must
			// already have filled tableRef. type is used for the cursor and mask for setMode.
			initialize(this, getFileHandle(), type,mask, sys_mask, settings, xsToVarchr);
		} catch (SQLException s) {
			SelectPlanner.release(this, -1);
			throw s;
		}		
	}
	private static final void initialize(TableManager t, TextTable osObj, int info,int fnWriteType, int Exs, ArchiveSettings settings, boolean xsToVarchr) throws SQLException {
		TextTable table = (TextTable) osObj;
		table.prepare(settings);
		table.setMode(fnWriteType);
		table.initColumns(xsToVarchr, settings);
		// Allocated only after initColumns has run, one buffer per column reported by the table.
		t.fieldBuffers = new FieldBuffer[table.getColumnCount()];
		{
			// The cursor keeps tableRef instead of the table itself.
			t.cursor = table.createCursor(t.tableRef, info);
		}
	}
	
	protected TextTable getFileHandle() throws SQLException{
		return (TextTable)tableRef.get();
	}
	
	@Override
	public boolean isAtEnd() throws SQLException {
		// The table decides the end condition from the cursor and its current position.
		return getFileHandle().isEnd(cursor, cursor.position);
	}
	
	protected int writeRows(ArchiveSettings Eh) throws SQLException{
		// The parameters must be ParameterRows, and their rowCount tells the table how many rows
		// to write.
		ParameterRows par=(ParameterRows)getParameters();
		// beginWrite and endWrite bracket the table write.
		beginWrite();
		int rc=((TextTable)getFileHandle()).writeRows(getContext(), par.rowCount, par,Eh);
		endWrite();
		return rc;
	}
	
	//create table
	protected static final int createTable(boolean If_not_exists, FileBase tab_file,
			Journal journal, ObjectList col_desc, int fnWriteType, ArchiveSettings settings,
			TextEngine lowLevelNativeInterfaces) throws SQLException {
		boolean is_new=true;
		StringBuffer buf=new StringBuffer();
		// An existing plain file is allowed and only suppresses creation below. A directory of the
		// same name is an error.
		if (tab_file.exists()) {
			if (!tab_file.isArchive())
			{
				throw SQLState.SQLException("Failed to create table "
						+ tab_file
						+ " because there is a directory with the same name.",
						245760);
			}
			is_new=false;
		}
		//create
		int LOB_MaxLen = 0;
		TableInfo tableInfo = new TableInfo(journal);
		tableInfo.columns = new ColumnInfo[col_desc.size()];
		
		// Columns are laid out back to back. With byte lengths 4 and 10, the offsets are 0 and 4
		// and rowLength ends at 14. LOB_MaxLen keeps the largest declared length among LOB
		// columns, which later picks the LOB file type.
		for(int i=0;i<col_desc.size();i++){
        	ColumnDefinition item=(ColumnDefinition)col_desc.get(i);
        	if(ColumnInfo.isLobType(item.getType())){
        		if(item.getLength()>LOB_MaxLen){
            		LOB_MaxLen=item.getLength();
            	}        		
        	}
			tableInfo.columns[i] = new ColumnInfo(item,settings.charset);
			tableInfo.columns[i].index=i;
			tableInfo.columns[i].offset=tableInfo.rowLength;//offset in row
			tableInfo.rowLength += tableInfo.columns[i].getByteLength();// row length so far
			tableInfo.hasInline |= tableInfo.columns[i].inline;
			if (!tableInfo.columns[i].inline) {
				// needsLob is gathered only from columns that are not stored inline.
				tableInfo.needsLob |= tableInfo.columns[i].needsLob;
			}
			
			// The header line joins column names with the low byte of the format's separator and
			// ends with CR LF. It is built only when a journal is present and the format writes a
			// header.
			if(journal!=null && tableInfo.format.writeHeader){
				buf.append(item.getName());
				if(i==col_desc.size()-1){
					buf.append("\r\n");
				}
				else{
					buf.append((char)(tableInfo.format.separator & 0xFF));
				}
			}
		}
		
		// With a journal and no columns, the column array is dropped and needsLob is forced on.
		if(journal!=null && tableInfo.columns.length==0){
			tableInfo.columns=null;
			tableInfo.needsLob=true;
		}
		
		// Memory tables skip the lock and file work and are created entirely in the engine's
		// memory table store.
		if(MemoryTables.isMemoryTable(tab_file.getName2()))
		{
			return lowLevelNativeInterfaces.memoryTables.create(If_not_exists,tab_file.getName2(),tableInfo);
		}
		else
		{
			String tso_name=TextTable.getLockName(tab_file,fnWriteType);

			if(If_not_exists){
				// With If_not_exists, a lock name already in the registry ends the call early and
				// returns 0 created files.
				if(TextTable.getRegistry().isRegistered(tso_name)){
					return 0;
				}
			}

			try{
				// A failed lock means the table is in use and raises an error. The finally block
				// unlocks in every case and passes tableInfo along.
				if(!TextTable.getRegistry().lock(tso_name,settings.owner)){
					throw SQLState.SQLException("Failed to define a table view "+tab_file+" because its relative table is open.",245760);
				}
				else{
					int created=0;
					if(is_new){
						FileFactory.createFile(tab_file,null,fnWriteType,settings);
						// The new file is reopened with mode 1 to write its preamble and header.
						// The handle is closed in the finally even when a write fails.
						FileHandle fhs=FileFactory.openFile(tab_file,1,fnWriteType,settings);//new file then open.
						try{
						if(journal!=null){
							int offset=0;
							if(tableInfo.format.preambleLength>0){
								byte[] bs = ByteCodec.getBytes(tableInfo.format.preamble,
										settings.charset);
								// The preamble goes at byte 0 and the header follows directly
								// after it, at the preamble's encoded length.
								fhs.writeBytes(0L, bs);
								offset += bs.length;
							}
							if(tableInfo.format.writeHeader){
								byte[] bs = ByteCodec.getBytes(buf.toString(),
										settings.charset);
								fhs.writeBytes(offset, bs);
							}
						}
						}finally{
							fhs.close();fhs=null;
						}
						created=1;
						
						// The LOB sibling is created only without a journal, so the result is 1
						// for the table file alone or 2 with a LOB file. Existing files give 0.
						if(tableInfo.needsLob&& journal==null){
							FileBase LOBfile=tab_file.getSibling("LOB");
							FileFactory.createFile(LOBfile, LobFileType.forLength(LOB_MaxLen),fnWriteType,settings);//create lob
							created++;
						}
					}
					return created;
				}
			}
			finally{
				TextTable.getRegistry().unlock(tso_name,tableInfo);
			}
		}
	}
	// create table from stream
	protected static final int createTableFromStream(boolean If_not_exists, FileBase tab_file,InputStream ins,
			int fnWriteType, ArchiveSettings settings,
			TextEngine lowLevelNativeInterfaces) throws SQLException{
		boolean is_new=true;
		new StringBuffer();
		if (tab_file.exists()) {
			if (!tab_file.isArchive())
			{
				throw SQLState.SQLException("Failed to create table "
						+ tab_file
						+ " because there is a directory with the same name.",
						245760);
			}
			is_new=false;
		}
		
		// Mirrors createTable's lock handling, but the new file's content is copied unchanged from
		// the stream starting at offset 0.
		String tso_name=TextTable.getLockName(tab_file,fnWriteType);
		if (If_not_exists) {
			if(TextTable.getRegistry().isRegistered(tso_name)){
				return 0;
			}
		
		}

		try {
			if (!TextTable.getRegistry().lock(tso_name,settings.owner)) {
				throw SQLState.SQLException(
						"Failed to define a table view " + tab_file
								+ " because its relative table is open.",
						245760);
			}
			if(is_new){
				FileFactory.createFile(tab_file,null,fnWriteType,settings);
				FileHandle fhs=FileFactory.openFile(tab_file,1,fnWriteType,settings);//new file then open.
				try{
					fhs.writeFrom(0L,ins);		
				}				
				finally{
					fhs.close();
				}
				return 1;
			}
			else return 0;
		} finally {
			TextTable.getRegistry().unlock(tso_name);
		}
	}
	// drop table
	/**
	 * 
	 * @param If_exists
	 * @param tab_file
	 * @param journal
	 * @param lowLevelNativeInterfaces
	 * @param fnWriteType
	 * @param settings
	 * @return the number of files collected for removal, or 0 if the table does not exist and If_exists is set
	 * @throws SQLException
	 */
	protected static final int dropTable(boolean If_exists, FileBase tab_file,
			Journal journal, TextEngine lowLevelNativeInterfaces, int fnWriteType, ArchiveSettings settings)
			throws SQLException {
		if (!tab_file.exists()) {
			if (If_exists) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to drop table "
						+ tab_file + " because it doesn't exist.",
						212992);
			}
		}
		if (!tab_file.isArchive()) {
			throw SQLState.SQLException(
					"Failed to drop table " + tab_file
							+ " because it is a directory, not a file.",
					212992);
		}
		TextTable table = null;
		ObjectList files = new EntryList(5);
		try{
			// A registered table is opened only so it can be closed in the finally block before
			// any file is deleted.
			if(TextTable.getRegistry().isRegistered(TextTable.getLockName(tab_file,fnWriteType)))
				table = (TextTable) TextTable.open(fnWriteType,tab_file, journal,lowLevelNativeInterfaces, 1,
						settings);
			// /// erase files /////////////////////////////
			boolean open4TX = journal != null;
			files.add(tab_file);
			// With a journal the companion files are CSL and CSI. Without one it is LOB. Each is
			// collected only if it exists as a file.
			FileBase sysFile = tab_file.getSibling(open4TX ? "CSL" : "LOB");
			if (sysFile.isArchive()) {
				files.add(sysFile);
			}
			
			if(open4TX){
				sysFile=tab_file.getSibling("CSI");
				if (sysFile.isArchive()) {
					files.add(sysFile);
				}
			}
			collectTableFiles(files, tab_file, open4TX, fnWriteType, settings,true);
		} finally {
			if (table != null) {
				table.close(1, -1);
			}
		}
		// Deletion runs after the finally block has closed the table. The count returned is the
		// number of collected files.
		for(int i=0;i<files.size();i++){
			FileBase file=(FileBase)files.get(i);
			file.delete();
		}
		return files.size();
	}
	// truncate table
	protected static final int truncateTable(boolean If_exists, FileBase tab_file,Journal journal, TextEngine Hs,int fhs, ArchiveSettings settings, String caption) throws SQLException{
		if (!tab_file.exists()) {
			if (If_exists) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to truncate table "
						+ tab_file + " because it doesn't exist.",
						212992);
			}
		}
		if (!tab_file.isArchive()) {
			throw SQLState.SQLException(
					"Failed to truncate table " + tab_file
							+ " because it is a directory, not a file.",
					212992);
		}
		TextTable table = null;
		try{
			String tso_name=TextTable.getLockName(tab_file,fhs);
			// An existing file that is not in the registry is treated as nothing to truncate, and
			// 0 is returned.
			if(!TextTable.getRegistry().isRegistered(tso_name)){
				return 0;
			}
			table=(TextTable)TextTable.open(fhs,tab_file,journal, Hs, 1, settings);
			table.prepare(settings);
			// Columns are set up with xsToVarchr true before truncate, which receives the file
			// stem and caption.
			table.initColumns(true, settings);
			return table.truncate(tab_file.getStem(), caption);
		}
		finally{
			if(table!=null)table.close(1,-1);
		}
	}
	
	// pack table
	protected static final int packTable(boolean If_exists, FileBase tab_file,Journal journal, TextEngine Hs,int fhs, ArchiveSettings settings, String caption) throws SQLException{
		if (!tab_file.exists()) {
			if (If_exists) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to pack table "
						+ tab_file + " because it doesn't exist.",
						212992);
			}
		}
		if (!tab_file.isArchive()) {
			throw SQLState.SQLException(
					"Failed to pack table " + tab_file
							+ " because it is a directory, not a file.",
					212992);
		}
		TextTable table = null;
		try{
			TextTable.getLockName(tab_file,fhs);
			table=(TextTable)TextTable.open(fhs,tab_file,journal, Hs, 1, settings);
			table.prepare(settings);
			table.initColumns(true, settings);
			int ft=10;
			// The same value 10 sizes the PackBuffer and is passed to pack, together with the
			// table's column count and row length.
			PackBuffer fms=new PackBuffer(ft,table.getColumnCount(),table.getRowLength());
			return table.pack(tab_file.getStem(), ft, fms, settings);
		}
		finally{
			if(table!=null)table.close(1,-1);
		}
	}

	/**
	  * Collects the index files that belong to a table.
	  * @param files
	  * @param tab_file  table file
	  * @param open4TX
	  * @param tab_handle
	  * @param settings 
	  * @param includeMainFile 
	  * @throws SQLException
	  */
	protected final static void collectTableFiles(ObjectList files, FileBase tab_file,
			boolean open4TX, int tab_handle, ArchiveSettings settings, boolean includeMainFile) throws SQLException {
		FileBase idx_files = IndexFiles.getIndexList(tab_file, open4TX);
		//collect the files named in the index list file
		int num_erased_by_list=collectDirectoryFiles(files, idx_files, tab_handle, settings.charset);
		// The list file itself joins the set only when includeMainFile is set and it exists.
		if(includeMainFile && idx_files.isArchive())
		{
			files.add(idx_files);
		}
		// When the list added nothing, the single index file for this handle is used instead,
		// skipping null and duplicates.
		if(num_erased_by_list==0)
		{
			idx_files = IndexFiles.getIndexFile(tab_file,open4TX,tab_handle);
			if(idx_files!=null && !files.contains(idx_files)){
				files.add(idx_files);							
			}				
		}
	}
	/**
	 * Adds the existing files named line by line in the list file to files.
	 * @param files
	 * @param tab_file
	 * @param db_file_handle
	 * @param charset
	 * @return the number of files added
	 * @throws SQLException
	 */
	protected final static int collectDirectoryFiles(ObjectList files, FileBase tab_file,int db_file_handle, String charset) throws SQLException{
		int count=0;
		if(tab_file.isArchive()){
			// The list is opened with mode 6 and default settings. A missing list file yields 0
			// without being opened.
			FileHandle xfhs=FileFactory.openFile(tab_file,6,db_file_handle,new ArchiveSettings(0,null,null,null));
			int rfpos=0;
			LineBuffer oneLine=new LineBuffer(100);
			int rbr;
			try{
			// Reading starts at position 0 and advances by the bytes each readLine returns. A
			// return of 0 or less ends the loop.
			while((rbr=xfhs.readLine(rfpos,oneLine))>0){
				rfpos+=rbr;
				String on=oneLine.getString(charset);
				// The buffer is cleared after each line so the next line does not append to it.
				oneLine.clear();
				if(on!=null && on.length()!=0){
					// Non-empty names resolve as children of the list file. Only existing files
					// not already in the set are added and counted.
					FileBase idxFile=tab_file.getChild(on);
					if(idxFile.isArchive() && !files.contains(idxFile)){
						files.add(idxFile);
						count++;
					}
				}
			}
			}finally{
			xfhs.close();
			xfhs=null;
			}
		}
		return count;
	}
			
	/**
	 * Appends the names of the existing files to the list file.
	 * @param files
	 * @param idx_dir_ex
	 * @param db_file_handle
	 * @param charset
	 * @return 1 if the list file already had content, else 0
	 * @throws SQLException
	 */
	protected static final int writeTableList(ObjectList files, FileBase idx_dir_ex, int db_file_handle, String charset) throws SQLException{
		LineBuffer oneLine = new LineBuffer(100);
		for (int i = 0; i < files.size(); i++) {
			FileBase idxFile = (FileBase) files.get(i);
			if(idxFile.isArchive()){
				// Each existing file contributes its encoded name followed by the bytes CR (13)
				// and LF (10). Missing files are skipped.
				oneLine.write(ExpressionCodec.encode(idxFile.getName2(),charset));
				oneLine.append((byte)13);
				oneLine.append((byte)10);
			}
		}
		int zero_len_idx_dir=0;
		if (oneLine.size()>0){
			// The list file is opened with mode 3 and the new lines are written at its current
			// length, so earlier entries are kept.
			FileHandle xfhs = FileFactory.openFile(idx_dir_ex,3, db_file_handle,new ArchiveSettings(0,null,null,null));
			long rfpos;
			try{
			rfpos=xfhs.length();
			xfhs.write(rfpos, oneLine.getBytes(oneLine.size()), 0, oneLine.size());
			}finally{
			xfhs.close();
			}
			// Returns 1 when the list file held bytes before this write. If there was nothing to
			// write, it is never opened and 0 is returned.
			if (rfpos>0L) zero_len_idx_dir = 1;
		}
		return zero_len_idx_dir;
	}

	protected EntryList getRowSet(int list_no, boolean open4Write, String relative_name) throws SQLException {
		// Delegates to the table with the list number and write flag.
		return getFileHandle().getRowSet(list_no, open4Write);
	}
}

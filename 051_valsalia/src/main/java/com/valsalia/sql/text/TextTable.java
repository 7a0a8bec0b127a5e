/*
 * Opens, creates, drops, truncates and packs text tables kept in files reached through DbFile. The
 * constructors attach a TextTable2 store to the record handle and call populate, which initializes
 * the store and can lock it, open its indexes and build the column cursors and name index. The
 * static helpers check the file on disk first, then consult the TextTable2 shared cache under the
 * key from buildPathKey. createTable stores the parsed layout in that cache, while the other
 * helpers open the cached table only for the operation and release it in a finally block.
 * collectTables and collectNamedTables gather companion and index files.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.CountedList;
import com.valsalia.global.FileList;
import com.valsalia.global.Listener;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextBuilder;
import com.valsalia.sql.BlockCursor;
import com.valsalia.sql.ColumnDeclaration;
import com.valsalia.sql.RecordWriter;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.SharedConnection;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.common.ObjectId;

import java.sql.SQLException;

/**
 * Represents an open text table backed by a <code>TextTable2</code> store.
 */
class TextTable extends TableBase
{
	/**
	 * Opens the handler for the file's base name, then the TextTable2 store, and sets the store on
	 * the handle so getStore can return it later. populate receives openMode in its accessMode
	 * position, which is the value handed to lockTable. On an SQLException the status is set to -1
	 * before rethrowing.
	 */
	protected TextTable(SharedConnection connection,DbFile file,CsvFormat client,ObjectId id,
		int openMode,int lockMode,OpenOptions options,int bufferRows,boolean findColumn,boolean indexed) throws SQLException {
		super(TextHandler.openHandler(connection,file.getBaseName(),id,openMode,options),id.getId());
		try{
			TextTable2 table=TextTable2.openTable(lockMode,file,client,openMode,options);
			handle.setTable(table);
			populate(this,table,options.encoding,bufferRows,openMode,lockMode,options,findColumn,indexed);
		}catch(SQLException e){
			setStatus(-1);
			throw e;
		}
	}

	/**
	 * Takes a handle whose store is already attached, so populate reads it through getStore
	 * instead of opening a file; failure marks status -1 as in the other constructor.
	 */
	protected TextTable(RecordWriter handle,String encoding,int openMode,int lockMode,
		OpenOptions options,int bufferRows,boolean findColumn,boolean indexed) throws SQLException {
		super(handle,encoding);
		try{
			populate(this,getStore(),options.encoding,bufferRows,openMode,
				lockMode,options,findColumn,indexed);
		}catch(SQLException e){
			setStatus(-1);
			throw e;
		}
	}

	/**
	* Checks the current record against the table store.
	*/
	public boolean isValid() throws SQLException {
		return getStore().checkRecord(record,record.rowId);
	}

	/**
	 * Writes the current record at its row id and slot inside the write section and returns the
	 * type code that writeRecord reports.
	 */
	protected int applyChanges(OpenOptions options) throws SQLException {
		RowBuffer record=(RowBuffer)currentRecord();
		beginWrite();
		int type;
		try{
			type=getStore().writeRecord(this.getRowId(),handle.getTableId(),record.slot,record,options);
		}finally{
			endWrite();
		}
		return type;
	}

	/**
	* Creates the table file if needed and stores its layout in the shared cache.
	*/
	protected static final int createTable(boolean exists,DbFile file,CsvFormat client,
		CountedList fields,int accessMode,OpenOptions caching) throws SQLException {
		// isNewTable stays true unless an existing regular file is found; a directory with that
		// name is rejected.
		boolean isNewTable=true;
		TextBuilder sb=new TextBuilder();
				if(DbFile.exists(file,accessMode))
				{
			if(!DbFile.isFile(file,accessMode)){
				throw SQLState.SQLException("Failed to create table "+file+" because there is a directory with the same name.",245760);
			}
			isNewTable=false;
		}
		// lobSize ends as the largest declared size among LOB-typed columns and is used only for
		// the LOB companion header.
		int lobSize=0;
		TableStructure namedFun=new TableStructure(client);
		namedFun.columns=new TableDef[fields.size()];
		for(int i=0;i<fields.size();i++)
		{
						ColumnDeclaration f=(ColumnDeclaration)fields.get(i);
						if(TableDef.isLobType(f.getType())&&(f.getSize()>lobSize)) lobSize=f.getSize();
			namedFun.columns[i]=new TableDef(f,caching.encoding);
			namedFun.columns[i].index=i;
			// Columns are laid out back to back: with sizes 10, 4 and 20 the offsets become 0, 10
			// and 14, and recordLength ends at 34.
			namedFun.columns[i].offset=namedFun.recordLength;
			namedFun.recordLength+=namedFun.columns[i].getSize();
			namedFun.variableLength|=namedFun.columns[i].variable;
			// Only fixed-width LOB columns set usesLobFile; variable ones only set variableLength.
			if(!namedFun.columns[i].variable) namedFun.usesLobFile|=namedFun.columns[i].isLob;

			// The header joins column names with the format separator and ends with CRLF, so
			// columns ID and NAME with a comma separator give ID,NAME followed by CRLF.
			if(client!=null&&namedFun.options.header){
				sb.append(f.getColumnName());
				if(i!=fields.size()-1) sb.append((char)namedFun.options.separator);
				else sb.append("\r\n");
			}
		}
		// With a format but no columns, the layout keeps no column array and is marked as using
		// the LOB file.
		if(client!=null&&namedFun.columns.length==0){
						namedFun.columns=null;
						namedFun.usesLobFile=true;
		}
		String cacheKey=TextTable2.buildPathKey(file,accessMode);
                // When exists is true and the layout is already cached, nothing is created and 0
                // is returned before the cache is written.
                if(exists&&TextTable2.getSharedCache().containsKey(cacheKey)) return 0;
		try{
			// putWithTimeout waits up to lockWaitTime for the key; if it fails, creation is
			// refused because the table is treated as open.
			if(!TextTable2.getSharedCache().putWithTimeout(cacheKey,caching.lockWaitTime)) throw SQLState.SQLException("Failed to define a table view "+file+" because its relative table is open.",245760);
			int actions=0;
			// Only a new file is written; an existing file keeps its contents and actions stays 0.
			if(isNewTable){
				// writeAll with null creates the file, and any header is then written at offset 0;
				// the handle is released even if that write fails.
				DbFile.writeAll(file,null,accessMode,caching);
				FileAccess output=DbFile.open(file,1,accessMode,caching);
				try{
                                if(client!=null&&namedFun.options.header){
                                        byte contents[]=ByteDecoder.encode(sb.toString(),caching.encoding);
                                        output.writeAt(0L,contents);
                                }
				}finally{
				output.release();
				}
                                output=null;
				actions++;
				// A LOB companion is created only for tables without a format, so a new table
				// returns 2 when it is written and 1 otherwise.
				if(namedFun.usesLobFile&&client==null){
					DbFile nname=file.withTag("LOB",false);
					DbFile.writeAll(nname,LargeObjectFile.createHeader(lobSize),accessMode,caching);
					actions++;
				}
			}
                        return actions;
		}finally{
			// Stores the computed layout under the key on every path after the cache check,
			// including when an exception is thrown.
			TextTable2.getSharedCache().replace(cacheKey,namedFun);
		}
	}

	/**
	* Deletes the table file together with its companion and index files.
	*/
	protected static final int dropTable(boolean exists,DbFile file,CsvFormat client,int accessMode,OpenOptions caching) throws SQLException {
		// When exists is true, a missing file returns 0 instead of raising an error.
		if(!DbFile.exists(file,accessMode)){
			if(exists) return 0;
			throw SQLState.SQLException("Failed to drop table "+file+" because it doesn't exist.",212992);
		}
		if(!DbFile.isFile(file,accessMode)){
			throw SQLState.SQLException("Failed to drop table "+file+" because it is a directory, not a file.",212992);
		}
		TextTable2 tab=null;
		CountedList filenames=new FileList(5);
		try{
			String cacheKey=TextTable2.buildPathKey(file,accessMode);
                        // The table is opened only if its layout is cached. It is held while the
                        // file list is gathered and released before anything is deleted.
                        if(TextTable2.getSharedCache().containsKey(cacheKey)){
                                tab=TextTable2.openTable(accessMode,file,client,1,caching);
                        }
			// A format marks a table whose companions carry the CSL and CSI tags; without one, the
			// companion is the LOB file.
			boolean isSql=client!=null;
			filenames.add(file);
			DbFile tx=file.withTag(isSql?"CSL":"LOB",false);
			if(DbFile.isFile(tx,accessMode)) filenames.add(tx);
			if(isSql){
				tx=file.withTag("CSI",false);
				if(DbFile.isFile(tx,accessMode)) filenames.add(tx);
			}
			// Also lists the index list file and the index files it names, skipping duplicates.
			collectTables(filenames,file,isSql,accessMode,caching,true);
		}finally{
			if(tab!=null){
				tab.release(1,-1);
				tab=null;
			}
		}
		// The return is the number of files listed, for example 3 for the table, its LOB file and
		// one index file.
		for(int i=0;i<filenames.size();i++) DbFile.deleteFile(((DbFile)filenames.get(i)));
		return filenames.size();
	}

	/**
	* Removes all records from a table.
	*/
	protected static final int truncateTable(boolean exists,DbFile file,CsvFormat client,int accessMode,
		OpenOptions caching,String sc) throws SQLException {
		if(!DbFile.exists(file,accessMode)){
			if(exists) return 0;
			throw SQLState.SQLException("Failed to truncate table "+file+" because it doesn't exist.",212992);
		}
		if(!DbFile.isFile(file,accessMode)){
			throw SQLState.SQLException("Failed to truncate table "+file+" because it is a directory, not a file.",212992);
		}
		TextTable2 tab=null;
		try{
			String cacheKey=TextTable2.buildPathKey(file,accessMode);
                        // A table whose layout is not cached is left alone and reported as 0.
                        if(!TextTable2.getSharedCache().containsKey(cacheKey)){
                                return 0;
                        }
                        tab=TextTable2.openTable(accessMode,file,client,1,caching);
			// The store is initialized and its indexes opened before lookupIndex, whose result
			// becomes the return value.
			tab.initialize(true,caching);
			tab.openIndexes(true,caching);
			return tab.lookupIndex(file.getBaseName(),sc);
		}finally{
			if(tab!=null){
				tab.release(1,-1);
				tab=null;
			}
		}
	}

	/**
	* Removes deleted records from a table.
	*/
	protected static final int packTable(boolean exists,DbFile file,CsvFormat client,int accessMode,
		OpenOptions caching,String sc) throws SQLException {
		if(!DbFile.exists(file,accessMode)){
			if(exists) return 0;
			throw SQLState.SQLException("Failed to pack table "+file+" because it doesn't exist.",212992);
		}
		if(!DbFile.isFile(file,accessMode)){
			throw SQLState.SQLException("Failed to pack table "+file+" because it is a directory, not a file.",212992);
		}
		TextTable2 tab=null;
		try{
			String cacheKey=TextTable2.buildPathKey(file,accessMode);
                        if(!TextTable2.getSharedCache().containsKey(cacheKey)){
                                return 0;
                        }
                        tab=TextTable2.openTable(accessMode,file,client,1,caching);
			tab.initialize(true,caching);
			tab.openIndexes(true,caching);
                	// Packing walks records in blocks of 10, with the cursor sized from the
                	// store's pending and entry counts.
                	int frBlockSize=10;
			BlockCursor blockCursor=new BlockCursor(frBlockSize,tab.getPendingCount(),tab.getEntryCount());
                        return tab.packTable(file.getBaseName(),file.getExtension(),frBlockSize,blockCursor,caching);
		}finally{
			if(tab!=null){
				tab.release(1,-1);
				tab=null;
			}
		}
	}

	/**
	 * prefix selects how openPrefixedFile derives the index list path; the files that list names
	 * are collected first.
	 */
	protected static final void collectTables(CountedList names,DbFile file,boolean prefix,int accessMode,
		OpenOptions caching,boolean includeIndexFile) throws SQLException {
		DbFile path=TextIndexes.openPrefixedFile(file,prefix);
		int count=collectNamedTables(names,path,accessMode,caching.encoding);
		// With includeIndexFile set, the list file itself is also added.
		if(includeIndexFile&&DbFile.isFile(path,accessMode)) names.add(path);
		// If the list added nothing new, one existing index file found by findExistingFile is
		// added instead, unless it is already present.
		if(count==0){
			DbFile tn=TextIndexes.findExistingFile(file,prefix,accessMode);
			if(tn!=null&&!names.contains(tn)) names.add(tn);
		}
	}

	/**
	* Adds the existing files listed line by line in the given list file.
	*/
	protected static final int collectNamedTables(CountedList names, DbFile superset,int accessMode,String encoding) throws SQLException{
		int count=0;
		if(DbFile.isFile(superset,accessMode)){
			FileAccess input=DbFile.open(superset,6,accessMode,new OpenOptions(0,null,null,null));
			try{
			int lastPosition = 0;
			ByteArrayBuilder buff=new ByteArrayBuilder(100);
			int bytesRead;
			// readLineTo returns the bytes consumed from lastPosition, and a result of 0 or less
			// ends the loop.
			while((bytesRead=input.readLineTo(lastPosition,buff))>0){
				lastPosition+=bytesRead;
				String line=buff.asString(encoding);
				// The builder is reset after each line so the next line does not append to it.
				buff.reset();
				if(line==null||line.length()==0) continue;
				DbFile subset;
				// A dot after the first character means the line holds a full file name.
				// Otherwise, as with INDEX or .tmp, the NTX extension is applied.
				if(line.indexOf('.')>0){
					subset=superset.child(line);
				}else{
					subset=superset.withExtension(line,"NTX",true);
				}
				// Only existing files not yet listed are added, so the count is the number of
				// newly added names.
				if(DbFile.isFile(subset,accessMode)&&!names.contains(subset)){
					names.add(subset);
					count++;
				}
			}
			}finally{
			input.release();
			}
			input=null;
		}
		return count;
	}

	/**
	 * Appends one name.ext line ending in CRLF for each listed file that exists, leaving out the
	 * dot when there is no extension.
	 */
	protected static final int writeTableList(CountedList names,DbFile list,int accessMode,String encoding)throws SQLException{
		ByteArrayBuilder buff=new ByteArrayBuilder(100);
		for(int i=0;i<names.size();i++){
			DbFile file=(DbFile)names.get(i);
			if(DbFile.isFile(file,accessMode)){
				buff.write(ByteDecoder.encode(file.getBaseName(),encoding));
				if(file.getExtension()!=null){
					buff.writeByte((byte)'.');
					buff.write(ByteDecoder.encode(file.getExtension(),encoding));
				}
				buff.writeByte((byte)'\r');
				buff.writeByte((byte)'\n');
			}
		}
		boolean isMod=false;
		// The list is opened only when at least one listed file exists, and the lines are appended
		// at its current end.
		if(buff.size()>0){
			FileAccess output=DbFile.open(list,3,accessMode,new OpenOptions(0,null,null,null));
			long pos;
			try{
			pos=output.size();
			output.writeAt(pos,buff.ensureCapacity(buff.size()),0,buff.size());
			}finally{
			output.release();
			}
                        // Returns 1 only when the list already had content before the append, and
                        // 0 when it was empty or nothing was written.
                        isMod=pos>0;
		}
		return isMod?1:0;
	}

	protected static final void populate(TextTable table,TextTable2 tab,String encoding,int buffRows,int accessMode,int openMode,
		OpenOptions caching,boolean findColumn,boolean indexed) throws SQLException {
		// A null table makes populate do nothing.
		if(table!=null){
                        tab.initialize(true,caching);
                        // Without findColumn the store is only initialized; no lock, indexes or
                        // column cursors are set up.
                        if(findColumn){
                                tab.lockTable(accessMode);
                                tab.openIndexes(indexed,caching);
				table.handle.setName(encoding);
                                table.rowBuffer=tab.getRowBuffer();
                                table.columns=new TextRecordSet[tab.getPendingCount()];
                                table.columnIndex=new Listener(table.columns.length,true);
				int col=0;
				int index=0;
				// padding columns named "_StuffedColumn" are skipped
				while(col<table.columns.length){
					// col counts filled slots and index counts store columns. With A,
					// _StuffedColumn, B and two slots, A gets slot 0 and store column 2, B, gets
					// slot 1; the loop ends only when every slot is filled.
					TextRecordSet recordSet=tab.createCursor(table,index,table,col,encoding);
					if(!"_StuffedColumn".equalsIgnoreCase(recordSet.getName())){
						table.columns[col]=recordSet;
						table.columnIndex.add(recordSet.getName(),col++);
					}
					index++;
				}
                                // A positive buffRows is used as given; otherwise the store
                                // computes the buffer row count.
                                table.initStorage(buffRows>0?buffRows:tab.calcBufferRows(),table.columns.length,tab.getEntryCount());
			}
		}
	}

	/**
	 * Returns the store attached to the handle, cast to TextTable2.
	 */
	protected TextTable2 getStore() throws SQLException {
		return (TextTable2)handle.getTable();
	}

	/**
	 * Gets the store's index cursor for indexNo, passing the reopen flag through.
	 */
	protected FileList openCursor(int indexNo,boolean reopen,String s) throws SQLException{
		return getStore().getIndexCursor(indexNo,reopen);
	}
}

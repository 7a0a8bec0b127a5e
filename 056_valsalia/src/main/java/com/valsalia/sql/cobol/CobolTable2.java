package com.valsalia.sql.cobol;

import com.valsalia.concurrent.FileSystem;
import com.valsalia.concurrent.PageCacheFactory;
import com.valsalia.concurrent.JawStream;
import com.valsalia.concurrent.PageCache;
import com.valsalia.concurrent.Environment;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ParseList;
import com.valsalia.msg.TableReference;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.NodeBase;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.TableDefinitionCache;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.TableHandler;
import com.valsalia.sql.TableResources;
import com.valsalia.sql.TableSource;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Description of an opened table.
 */
class CobolTable2 extends TableBase
{
	/**
	 * Return if the table's values and column setting can be changed.
	 */
	protected boolean isUpdatable()throws SQLException
	{
		// Read from the shared table definition, so every handle on the same table answers alike.
		return getTableSession().isUpdatable();
	}

	protected CobolTable2(TableHandler tfh,FileHandle uh,CobolConnection ce,
			TableReference parameter0,int parameter1,int parameter2,
			Environment parameter3,
			int nOpenMode,
			boolean bCreate
			)throws SQLException	
	{
		// The source is opened by the super call before the table itself, so the release below
		// must also cover an open source.
		super(CobolConnection.openSource(tfh,uh.getPath(),parameter0,parameter1,parameter3),parameter0.getName());
		
		bound=false;

		try
		{
			
			// The table is put into the holder before setup so that getTableSession() works while
			// the table is being loaded.
			CobolTable table0=CobolTable.openTable(parameter2,uh,ce,parameter1,parameter3);
			tableHolder.setTable(table0);
			ownTable=table0;
			ownOpenMode=parameter1;
					
			setupTable(this,table0,nOpenMode,
					parameter1,parameter2,parameter3,bCreate);
		}
		catch(SQLException e)
		{
			// Any failure releases what was opened so far; the exception is then rethrown
			// unchanged.
			TableResources.release(this,-1);
			throw e;
		}
	}
	
	
	protected CobolTable2(TableSource localConnection,String strFileName,
			int parameter1,
			int parameter2,
			Environment parameter3,
			int nOpenMode,
			boolean bCreate
			)throws SQLException
	{
		super(localConnection,strFileName);
		bound=false;
		
		try
		{
			// This constructor expects the holder to already carry a table, since
			// getTableSession() reads it from there.
			setupTable(this,getTableSession(),nOpenMode,
					parameter1,parameter2,parameter3,bCreate);
		}
		catch(SQLException e)
		{
			TableResources.release(this,-1);
			throw e;
		}
	}
	/**
	 * Shared process of both constructors.
	 */
	private final static void setupTable(CobolTable2 t2,CobolTable table,
			int nOpenMode,int parameter1,int parameter2,Environment parameter3,
			boolean bCreate)throws SQLException
	{
		// The table is loaded before access is upgraded and indexes are read, because both depend
		// on the loaded layout.
		table.loadTable(parameter1,parameter3);
		table.upgradeAccess(parameter1);
		
		table.loadIndexes(bCreate,parameter3);

		// Settings are copied only when the holder has none, so settings given by the caller are
		// never replaced.
		if(t2.tableHolder.getSettings()==null && table.getSettings()!=null)t2.tableHolder.setSettings(table.getSettings());
		
		// Only sized here; the entries stay null until filled elsewhere.
		t2.columns=new CobolColumn[table.getFieldCount()]; 
		
		t2.currentRecord=table.getRecord(nOpenMode);
	}
	
	protected CobolTable getTableSession()throws SQLException
	{
		return (CobolTable)tableHolder.getTable();
	}
	
	/**
	 * Builds the record layout of a new table from its column definitions.
	 */
	protected static CobolRecordLayout buildRecordLayout(NodeBase mr3,int parameter2,ObjectList columns,Environment ds)throws SQLException
	{
		// Columns are laid end to end with no gaps; scale2 keeps the column position and
		// precision2 its byte offset.
		CobolRecordLayout records=new CobolRecordLayout(mr3,parameter2);
	
		records.flatColumns=new CobolItem[columns.size()];
	
		for(int n=0;n<columns.size();n++)
		{
			ColumnInfo column=(ColumnInfo)columns.get(n);
			records.flatColumns[n]=new CobolItem(column,ds.encoding); 
			
			records.flatColumns[n].scale2=n;
			// For example, lengths 4, 10 and 2 give offsets 0, 4 and 14 and a record length of 16.
			records.flatColumns[n].precision2=records.recordLength;
			
			records.recordLength+=records.flatColumns[n].getLength(); // accumulate the record length.
			
		}
		
		records.topColumns=records.flatColumns;
		// Minimum equals maximum, so a new table always has fixed-length records.
		records.minRecordLength=records.recordLength;
		
		return records;
	}
	
	
	/**
	 * Do a DDL define table.
	 */
	protected static final int defineTable(boolean bIfNotExist,
			FileHandle uh,
			ObjectList columns,
			int parameter2,
			Environment parameter3,
			CobolConnection connection)throws SQLException
	{
		// An existing non-file is accepted only for a stream handle; an existing file is kept and
		// not recreated.
		boolean bTabExists=false;
		if(uh.exists())
		{
			if(!uh.isFile()&&
				!(uh instanceof JawStream))
				throw ErrorFactory.create("Failed to create table "+ uh  + " because there is a directory with the same name.",245760);
			bTabExists=true;
		}
		
		CobolRecordLayout records=CobolTable2.buildRecordLayout(connection.getConverter(),connection.dialect,columns,parameter3);
		
		// Virtual sources are only registered in the cache; no file is written for them.
		if(TableDefinitionCache.isVirtual(uh.getSourceName()))
		{
			return connection.tableInfoCache.define(bIfNotExist,uh.getSourceName(),records);
		}			

		String strMdxPath0=CobolTable.cacheKey(uh,parameter2);
		// With IF NOT EXISTS, a table already cached or open counts as existing and 0 is returned.
		if(bIfNotExist&&
			(connection.tableInfoCache.get(strMdxPath0)!=null||
			CobolTable.getSharedTableCache().contains(strMdxPath0)))
			return 0;
		
		try
		{
			// keeps others from opening the table while it is being created.
			if(!CobolTable.getSharedTableCache().acquire(strMdxPath0,parameter3.lockTimeout))
				throw ErrorFactory.create("Failed to define a table view " + uh  + " because its relative table is open.",245760);

			// Returns how many files were created: 0, 1 or 2, the data file and the file
			// description.
			int nCreatedFile=0;
			if(!bTabExists)
			{
				FileSystem.write(uh,null,parameter2,parameter3);
				
				nCreatedFile++;
			}
			
			// Stream handles get no file description sibling.
			if(!(uh instanceof JawStream))
			{
				// create the file description holding the fields.
				FileHandle fh0=uh.sibling(connection.fileDescriptionExtensions[0]);
				if(!fh0.exists())
				{
					FileSystem.write(fh0,records.buildHeader(),parameter2,parameter3);
					
					nCreatedFile++;
				}
			}
			
			// The layout is registered only once the table has been created.
			connection.tableInfoCache.register(bIfNotExist,strMdxPath0,records);
			return nCreatedFile;
		}
		finally
		{
			CobolTable.getSharedTableCache().release(strMdxPath0);
		}
	}

	
	/**
	 * Do a DDL create table whose content is read from a stream.
	 */
	protected static final int createTableFromStream(boolean bIfNotExist,
			FileHandle uh,InputStream is,
			int parameter2,
			Environment parameter3,
			CobolConnection connection)throws SQLException
	{
		boolean bTabExists=false;
		if(uh.exists())
		{
			if(!uh.isFile()&&
				!(uh instanceof JawStream))
				throw ErrorFactory.create("Failed to create table "+ uh  + " because there is a directory with the same name.",245760);
			bTabExists=true;
		}
	
		String strMdxPath0=CobolTable.cacheKey(uh,parameter2);
		if(bIfNotExist&&
			(connection.tableInfoCache.get(strMdxPath0)!=null||
			CobolTable.getSharedTableCache().contains(strMdxPath0)))
			return 0;
		
		try
		{
			// keeps others from opening the table while it is being created.
			if(!CobolTable.getSharedTableCache().acquire(strMdxPath0,parameter3.lockTimeout))
				throw ErrorFactory.create("Failed to define a table view " + uh  + " because its relative table is open.",245760);

			int nCreatedFile=0;
			// Content is copied only into a newly created file; an existing file is left untouched
			// and 0 is returned.
			if(!bTabExists)
			{
				FileSystem.write(uh,null,parameter2,parameter3);
				
				PageCache pool=PageCacheFactory.open(uh,0,parameter2,parameter3);
				try
				{
					pool.copyFrom(0L,is);
				}
				finally
				{
					pool.close();
				}
				
				nCreatedFile++;
			}

			return nCreatedFile;
		}
		finally
		{
			CobolTable.getSharedTableCache().release(strMdxPath0);
		}
	}
	
	/**
	 * Do a DDL drop table.
	 */
	protected static final int dropTable(boolean bIfExists,
			FileHandle uh,
			CobolConnection connection,int parameter1,
			Environment parameter3)throws SQLException	{

		if(!uh.exists()) // --- table does not exist
		{
			if(bIfExists)
				return 0;
			
			throw ErrorFactory.create("Failed to drop table " + uh + " because it doesn't exist.",212992);
		}
			
		if(!uh.isFile())
			throw ErrorFactory.create("Failed to drop table " +uh + " because it is a directory, not a file.",212992);
					
		CobolTable tv=null;
		
		// open the table to collect the files to drop.
		ObjectList dropFiles=new ParseList(5);
	
		// The same open mode is passed to both open and close.
		int parameter2=1;
		try
		{
			tv=CobolTable.openTable(parameter1,uh,connection,parameter2,parameter3);
	
			// Files are only collected while the table is open; deletion happens after it is
			// closed.
			dropFiles.add(uh);
			FileHandle fh0=uh.sibling(connection.fileDescriptionExtensions[0]);
			if(fh0.isFile())
				dropFiles.add(fh0);

			collectTableFiles(dropFiles,tv,parameter1,parameter3);
		}
		finally
		{
			if(tv!=null)
			{
				tv.close(parameter2,-1);
				tv=null;
			}
		}

		String strMdxPath0=CobolTable.cacheKey(uh,parameter1);
		// The cached definition is dropped before the files are deleted.
		connection.tableInfoCache.remove(strMdxPath0);

		for(int n=0;n<dropFiles.size();n++)
			((FileHandle)dropFiles.get(n)).delete();
		// Counts the table, its file description if present, and at most one index file.
		return dropFiles.size();
	}
	
	/**
	 * Do a DDL pack table.
	 */
	protected static final int packTable(
			boolean bIfNotExist,
			FileHandle uh,
			CobolConnection connection,
			int parameter2,
			Environment parameter3,
		String strPassword)throws SQLException
	{
		
		if(!uh.exists())
		{
			if(bIfNotExist)
				return 0;
			
			throw ErrorFactory.create("Failed to pack table " + uh + " because it doesn't exist.",212992);
		}
			
		if(!uh.isFile())
			throw ErrorFactory.create("Failed to pack table " +uh + " because it is a directory, not a file.",212992);
	
		CobolTable dt=null;
		
		int nOpenMode=1;
		try
		{

			String strMdxPath0=CobolTable.cacheKey(uh,parameter2);
			
			dt=CobolTable.openTable(parameter2,uh,connection,nOpenMode,parameter3);
			
			dt.loadTable(nOpenMode,parameter3);
			
			dt.loadIndexes(true,parameter3);
		
			// The same start position is passed to both getRecord and packTable.
			int lStartPos=10;
				
			RecordBuffer hActiveRecord=dt.getRecord(lStartPos);
		
			return dt.packTable(uh.getPath(),lStartPos,hActiveRecord,nOpenMode,parameter3);
		}
		finally
		{
			if(dt!=null)
			{
				dt.close(nOpenMode,-1);
				dt=null;
			}
		}
	}
		
	/** Get the index file of a table, or the first existing one of the known index suffixes.
	  */
	protected final static void collectTableFiles(ObjectList collection,CobolTable tv,int parameter1,Environment parameter4)throws SQLException
	{
		// Adds at most one index file: the one named by getIndexSuffix(), otherwise the first existing
		// file among INDEX_SUFFIXES; nothing is added when none exists, and a file already in the
		// list is not added twice.
		FileHandle fhIdx=tv.getHandle().sibling(tv.getIndexSuffix());
		if(!fhIdx.isFile())
		{
			for( int nIndex=0 ; nIndex < TableInfo.INDEX_SUFFIXES.length ; nIndex ++ )
			{
				FileHandle fh0=tv.getHandle().sibling(TableInfo.INDEX_SUFFIXES[nIndex]);
				if(fh0.isFile())
				{
					if(!collection.contains(fh0))
						collection.add(fh0);
					
					return;
				}
			}
			return;
		}
		if(!collection.contains(fhIdx))
			collection.add(fhIdx);
		
		return;
	}
	
	/** The table this cursor opened itself (not a statement's source's); closed with the cursor. */
	private CobolTable ownTable;

	/** The mode ownTable was opened with; the same mode is passed when it is closed. */
	private int ownOpenMode;

	public void close()throws SQLException
	{
		if(ownTable!=null)
			ownTable.close(ownOpenMode,-1);
		ownTable=null;
		super.close();
	}

	/** The records of the table, read once as the cursor first moves. */
	private ParseList rows;

	/**
	 * Walks an RM/COBOL table's records in file order, an AcuCobol table's in its primary key's
	 * order; a cursor on another data file stops before its first row (CobolTable.listRecords).
	 */
	protected boolean moveCursor(int direction)throws SQLException
	{
		CobolTable table=getTableSession();
		if(rows==null)
			rows=table.indexInfo!=null?table.indexInfo.listRows(table.dataFile):table.listRecords();
		cursor=Math.max(-1,Math.min(rows.size(),cursor+direction));
		currentRow=cursor>=0&&cursor<rows.size()?table.readRow((byte[])rows.get(cursor)):null;
		return currentRow!=null;
	}

	protected void moveBeforeFirst()throws SQLException
	{
		cursor=-1;
		currentRow=null;
	}

	protected void moveAfterLast()throws SQLException
	{
		moveCursor(0);
		cursor=rows.size();
		currentRow=null;
	}

	/** The records the table's AcuCobol or RM/COBOL header counts; other files stop as moveCursor does. */
	public int getRowCount(boolean willRequery)throws SQLException
	{
		CobolTable table=getTableSession();
		if(table.indexInfo!=null)
			return table.indexInfo.recordCount;
		if(table.appendState==null)
			throw ErrorFactory.create("Failed to count the rows of "+tableName+": this release holds no walk over a data file's records.",40960);
		return table.appendState.recordCount;
	}

	protected int getFormatCode()throws SQLException
	{
		return 8;
	}
	
	
	protected ParseList openRecordBuffer(int parameter0,boolean bDesignMode,String strTempTimeZoneUS)throws SQLException
	{
		return getTableSession().findIndexes(parameter0,bDesignMode);
	}

}

/*
 * Keeps one loaded spreadsheet store per file and permission in a shared ObjectCache and runs
 * table-level DDL against it. openDatabase looks up or creates the entry, and the constructor
 * loads the file at once through initialize, which uses loadState so that one load runs while
 * other callers poll. createTable, dropTable and alterTable change sheets in the store and call
 * flushStore, which only marks the store dirty; the file itself is written by releaseStore or
 * closeStore. createTable can also issue a CREATE INDEX statement on the connection for key
 * columns.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BaseCacheEntry;
import com.valsalia.concurrent.ByteStream;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.StreamFactory;
import com.valsalia.global.OptionMap;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.FieldDescriptor;
import com.valsalia.sql.common.QualifiedName;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

class Workbook extends BaseCacheEntry
{   
	/**
	 * The accessMode passed at open; loadDatabase sends it to StreamFactory alongside the
	 * inherited accessMode that upgradeAccess changes.
	 */
	private int openMode;
	
	/**
	 * Shared by every Workbook; openDatabase keys entries by path and permission.
	 */
	private static transient ObjectCache openCache = new ObjectCache(new RecordFactory());

	protected AbstractFile descriptor = null;

	protected ExcelXlsFile store;

	/* 1: not loaded, 2: loading, 3: ready, 4: closing */
	private int loadState = 1;

	protected String getKindName() { return "database"; }

	protected Workbook(String in, AbstractFile f, int permission, int accessMode, FileConfig global) throws SQLException
	{   
		super(in,f.getBaseName(), permission, global.lockTimeout, global.delayedCloseMillis);
		this.openMode = accessMode;
		this.descriptor = f;
		// The store is loaded before the constructor returns, unless initialize throws.
		initialize(global);
		// Cleared after loading, so the load itself does not count as a change.
		dirty = false;
	}

	/** Gets the global cache for this repository
	 * @return the global cache
	 */

	protected ObjectCache getCache() { return openCache; }

	/** Removes all database from global cache
	 */
	protected static final void clearCache() { openCache.clear(); }

	/** Opens a database through the global cache
	 */
	protected static final Workbook openDatabase(int permission, AbstractFile f, int accessMode, FileConfig global) throws SQLException
	{   
		// The permission is appended as a single char, so one file opened with two permissions
		// gets two separate cache entries.
		String key = new StringBuffer().append(f.getUpperPath()).append((char)permission).toString();
		Object object = openCache.acquireObject(key, permission, f, accessMode, global);
		// A null from the cache is reported as a timeout against lockTimeout.
		if (object == null)
		{   
			throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(global.lockTimeout).append(" msecs to open a database of ").append(f.getBaseName()).append(".").toString(),0xB0100);
		}
		return (Workbook) object;
	}

	/** Close the data store
	 */
	public void close() throws SQLException
	{
		closeStore();
	}

	/**
	 * loadState is 4 while closing and goes back to 1 afterwards, even on failure. release runs
	 * even if save throws, and a save error is only printed to the DriverManager log; store and
	 * descriptor are cleared in every case.
	 */
	private synchronized void closeStore() throws SQLException
	{   try
	{   loadState = 4;
	if (store != null)
	{   try {
		try { store.save(descriptor); } finally { store.release(); }
	} catch (SQLException e)
	{   DriverManager.println(e.getMessage());
	} finally 
	{   descriptor = null;
	store = null;
	}
	}
	} finally {
		loadState = 1;
	}
	}

	/**
	 * Marks the store dirty without writing; the bytes reach the file only in releaseStore or
	 * closeStore.
	 */
	protected synchronized void flushStore() throws SQLException
	{   if (store != null) store.markDirty();
	}

	protected synchronized void releaseStore() throws SQLException
	{   if (store != null) store.save(descriptor);
	}

	/** Initializes a database according to the global options
	 *
	 * @param global the global options
	 * @throws SQLException if it doesn't success before timeout, or
	 * there are some errors during this operation
	 */
	protected synchronized void initialize(FileConfig global) throws SQLException
	{   checkNotClosed();
		// A workbook in state 1 is loaded by this call; states 2 and 4 are polled every 20 ms.
		// Example: with lockTimeout 1000 the 51st poll reaches time 1020 and throws.
		int time = 0;
		while (loadState != 3)
		{   if (loadState == 1)
		{   loadState = 2;
		loadDatabase(global);
		loadState = 3;
		break;
		} else
		{   try { Thread.sleep(20); time += 20; } catch (InterruptedException e) { }
		if (time > global.lockTimeout)
		{   throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(global.lockTimeout).append(" msecs to initialize a database of ").append(getDisplayName()).append(".").toString(),0xB0100);
		}
		}
		}
	}

	public boolean canChangeMode(int accessMode) throws SQLException
	{   
		// True only when moving from mode 4, 5 or 6 to a mode from 0 to 3. The same mode, or any
		// other pair, gives false, because the inner switch falls through to default.
		if(this.accessMode == accessMode) return false;
		switch (this.accessMode)
		{
		case 4:
		case 5:
		case 6:  
			switch(accessMode)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				return true;
			}
		default:
			return false;
		}
	}

	/**
	 * Switches the store to the requested mode of access, if it differs
	 * from the current one and the store allows it
	 */
	public synchronized void upgradeAccess(int accessMode) throws SQLException
	{   
		checkNotClosed();
		try
		{     
			// The mode changes only when it differs and the store reports it available; a false
			// answer leaves it as it was without error, while an SQLException is wrapped with the
			// original chained.
			if (this.accessMode != accessMode && store.checkAvailable(accessMode)) 
				this.accessMode = accessMode;
		} catch (SQLException e)
		{   
			SQLException exception = SQLState.SQLException(new StringBuffer().append("Failed to upgrade the access mode of ").append(getDisplayName()).append(" table from \"r\" to \"rw\"").toString(),0x60000);
			exception.setNextException(e);
			throw exception;
		}
	}

	private void loadDatabase(FileConfig global) throws SQLException
	{   
		try
		{   
			// Opens the file stream and parses it; any SQLException is wrapped in a load failure
			// with the cause chained as the next exception.
			ByteStream buffer = StreamFactory.openStream(descriptor, accessMode, this.openMode, global, 4096);

			store = new ExcelXlsFile(); store.load(buffer, global.encoding);		      
		} catch (SQLException e)
		{   SQLException exception = SQLState.SQLException(new StringBuffer().append("Failed to load database ").append(getDisplayName()).append("! For more information, please use SQLException.getNextException().").toString(), 0x60000);
		exception.setNextException(e);
		throw exception;
		}
	}

	protected BiffContext getTableDirectory()
	{   return store.getWorkbook(); 
	}

	/**
	 * Unlike findSheet, which returns null, this throws when the sheet is missing.
	 */
	protected final SheetWriter findTable(String table, String encoding) throws SQLException
	{   SheetWriter entry = store.getWorkbook().findSheet(table, encoding);
	if (entry == null)
		throw SQLState.SQLException(new StringBuffer().append("Failed to find table ").append(table).append(" in database ").append(getDisplayName()).toString(),	0x34000);
	return entry;
	}


	protected int dropTable(boolean ifExists, QualifiedName name, int accessMode, FileConfig global, ExcelConnection connection) throws SQLException
	{   
		// A missing sheet gives 0 with ifExists and throws otherwise. A shared ExcelTable open on
		// the sheet gets setState(1, -1) before the sheet is removed and marked dirty; the method
		// returns 1.
		SheetWriter entry = store.getWorkbook().findSheet(name.getTable(), global.encoding);
		if (entry == null)
		{   if (ifExists) return 0;
		throw SQLState.SQLException(new StringBuffer().append("Failed to drop table ").append(name).append(" because it doesn't exists.").toString(), 0x34000);
		}
		Object sl = ExcelTable.openTableShared(accessMode, descriptor, name.getTable(), connection, 1, global);
		if (sl instanceof ExcelTable)    
		{   
			((ExcelTable)sl).setState(1, -1);
			sl = null;
		}
		store.getWorkbook().removeSheet(entry);
		flushStore();

		return 1;
	}

	protected int createTable(boolean ifNotExists, QualifiedName name, RecordList columns, int[][] partition, FileConfig global, ExcelConnection connection) throws SQLException
	{ 
		// An existing sheet gives 0 with ifNotExists and throws otherwise; else a new sheet is
		// created under the table name.
		SheetWriter entry = store.getWorkbook().findSheet(name.getTable(), global.encoding);
		if (entry != null)
		{   if (ifNotExists) return 0;
		throw SQLState.SQLException(new StringBuffer().append("Failed to create table ").append(name).append(" because it exists.").toString(), 0xC0116);
		} else entry = store.getWorkbook().createSheet(65536, name.getTable()); 


		SheetWriter table = (SheetWriter) entry;
		int i, col = 0;

		// Each column gets a fresh ExcelColumnValue built from its input entry, with sqlType2 set
		// to its position 0, 1, 2 and so on.
		ExcelColumnValue[] cds = new ExcelColumnValue[columns.size()];
		for (i = 0; i < columns.size(); i++) // enumerate entry fields
		{   Object c = columns.get(i);
		ExcelColumnValue cd = null;
		if (c instanceof ExcelColumnValue) cd = new ExcelColumnValue((ExcelColumnValue)c);
		else cd = new ExcelColumnValue((ColumnInfo)c);
		cd.sqlType2 = col++;
		cds[i] = cd;  // field of this row
		switch (cd.getSqlType())
		{   case Types.LONGVARCHAR:
		case Types.VARCHAR: 
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		{   int width = cd.getLength();
		if (width > 64) width = 64;
		if (width > 0) table.setColumnWidth(i, width);
		break;
		}
		default: break;
		}
		// With firstRowHasNames, row 0 holds each column's describe text.
		if (connection.firstRowHasNames)
			table.setCellValue(0, i, cd.describe(global.encoding));
		}

		flushStore();

		// Starts at 1 for the created sheet; the CREATE INDEX update count is added to it below.
		int deleted = 1;

		// likewise to execute CREATE INDEX statement
		RecordList CPK = null;
		// partition[0] lists the column positions that form one primary key, and partition[1]
		// lists positions that each become a separate unique key. The cast needs those entries to
		// be FieldDescriptor instances.
		if (partition != null && partition[0] != null)
		{           
			CPK = new RecordList(partition[0].length);
			for (i = 0; i < partition[0].length; i++)
			{             
				CPK.add(((FieldDescriptor)columns.get(partition[0][i]))    
						.toSqlString());
			}
		}

		RecordList CK = null;
		if (partition != null && partition[1] != null)
		{   CK = new RecordList(partition[1].length);
		for (i = 0; i < partition[1].length; i++)
		{   CK.add(((FieldDescriptor)columns.get(partition[1][i]))
				.toSqlString());
		}        
		}


		if (CPK != null || CK != null)
		{   RecordList objNames = new RecordList();
		RecordList objDefs = new RecordList();
		if (CPK != null) // process primary key directive 
		{           

			// Example: key columns A and B give the name "A_B" and the definition "A"+"B" PRIMARY
			// KEY.
			String a = ""; String b = "";
			for (i = 0; i < CPK.size(); i++)
			{   if (i > 0) 
			{   a += "_"; b += "+"; }
			a += CPK.get(i);
			b += new StringBuffer().append("\"").append(CPK.get(i)).append("\"").toString();
			}
			a = new StringBuffer().append("\"").append(a).append("\"").toString();
			b += " PRIMARY KEY";
			objNames.add(a);
			objDefs.add(b);
		}
		if (CK != null) // process unique key directive
		{   for (i = 0; i < CK.size(); i++)
		{   objNames.add(new StringBuffer().append("\"").append(CK.get(i)).append("\"").toString());
		objDefs.add(new StringBuffer().append("\"").append(CK.get(i)).append("\"").append(" UNIQUE").toString());
		}
		}
		if (objDefs.size() > 0)
		{   
			StringBuffer buffer = new StringBuffer();
			buffer.append("CREATE INDEX "); 
			for (i = 0; i < objNames.size(); i++)
			{   if (i > 0) buffer.append(',');
			buffer.append((String) objNames.get(i));
			}
			buffer.append(new StringBuffer().append(" of \"").append(name.getTable()).append("\"").toString());
			buffer.append(" ON "); String a = new StringBuffer().append("\"").append(name.getTable()).append("\"").toString();
			// The qualifier is the schema, the catalog, or catalog/schema when both are set.
			// Example: table T in schema S with key A, B and unique C gives CREATE INDEX "A_B","C"
			// of "T" ON "S"."T" ("A"+"B" PRIMARY KEY,"C" UNIQUE );.
			String q = name.getSchema();
			if (name.getCatalog() != null)
			{   if (q == null) q = name.getCatalog();
			else q = new StringBuffer().append(name.getCatalog()).append('/').append(q).toString();
			}
			if (q != null) a = new StringBuffer().append("\"").append(q).append("\".").append(a).toString();
			buffer.append(a); buffer.append(" (");
			for (i = 0; i < objDefs.size(); i++)
			{   if (i > 0) buffer.append(',');
			buffer.append((String) objDefs.get(i));
			}             
			buffer.append(" );");
			// Runs on the same connection, and the statement is closed even if the update throws.
			Statement statement = connection.createStatement();
			try { deleted += statement.executeUpdate(buffer.toString()); }
			finally { statement.close(); }
		}
		}
		return deleted;
	}

	protected int alterTable(QualifiedName name, OptionMap options, FileConfig global, ExcelConnection connection) throws SQLException
	{ 
		SheetWriter entry = store.getWorkbook().findSheet(name.getTable(), global.encoding);
		if (entry == null)
			throw SQLState.SQLException(new StringBuffer().append("Failed to alter table ").append(name).append(" because it doesn't exist.").toString(), 0x34000);

		// renaming table
		RecordList objects = (RecordList)options.get(77);
		// Only renaming is handled: option 77 holds a list whose last element is the new name. Any
		// other alteration reaches the unsupported-operation error.
		if (objects != null) 
		{   String n = (String)objects.get(objects.size() - 1);
		// Renaming onto an existing sheet name is refused before anything changes.
		if (store.getWorkbook().findSheet(n, global.encoding) !=null)
			throw SQLState.SQLException(new StringBuffer().append("Failed to rename table ").append(name).append(" to an existent table ").append(n).append(".").toString(), 0x3C000);

		// As in dropTable, a shared open table gets setState(1, -1), but this call passes openMode
		// where dropTable passes its accessMode argument.
		Object sl = ExcelTable.openTableShared(openMode, descriptor, name.getTable(), connection, 1, global);
		if (sl instanceof ExcelTable)
		{   ((ExcelTable)sl).setState(1,-1);
		sl = null;
		}
		// setStatus receives the new name; the change is then marked dirty and the method returns
		// 1.
		entry.setStatus(n);
		flushStore(); 
		return 1;                                
		}

		throw SQLState.SQLException("Now Acme Excel doesn't support alter table.", 0x60000);


	}


}

/*
 * Pooled handle on one XML database file. acquire looks it up in a static pool keyed by file and
 * open mode, and construction loads the file into a CachedFileSource whose root element,
 * formatter, holds the tables. dropTable, createTable, alterTable and truncateTable resolve a
 * table name to a path under that root and edit the element tree through Charsets helpers. Each
 * opens and releases an XmlTableStore where the table's store is involved, then finishes with
 * flush. A state field tracks unloaded, loading, loaded and closing, so initialize loads once and
 * closeDatabase lets a later initialize load again.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ResourcePool;
import com.valsalia.concurrent.SharedResource;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.global.ObjectList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.Constraint;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.TableName;
import com.valsalia.xml.CachedFileSource;
import com.valsalia.xml.Charsets;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;

import java.sql.DriverManager;
import java.sql.SQLException;

class SharedXmlDatabase extends SharedResource {
	private int openMode;
	/**
	 * One pool is shared by every instance: DatabaseFactory builds its entries, and releaseCache
	 * empties it.
	 */
	private static transient ResourcePool cache=new ResourcePool(new DatabaseFactory());

	/**
	 * Cleared together with database when the resource closes.
	 */
	protected DatabaseFile source = null;
	protected CachedFileSource database;
	// 1: unloaded, 2: loading, 3: loaded, 4: closing
	private int state=1;
	@Override
    protected String getResourceKind() {
	        return TableInfo.databaseTag;
	}
	/**
	 * The file is loaded through initialize before the constructor returns, so an instance either
	 * exists loaded or construction throws.
	 */
	protected SharedXmlDatabase(String handle,DatabaseFile source,int atm,  int bType, ExecutionContext ctx) throws
            SQLException {
		super(handle,source.getDatabaseName(), atm, ctx.timeout,ctx.lockWait) ;
		this.openMode=bType;
		this.source = source;
		initialize(atm, ctx);
		cacheable=false;
	}
	@Override
	protected ResourcePool getPool(){
		return cache;
	}
	protected final static void releaseCache(){
		cache.clear();
	}
	protected final static SharedXmlDatabase acquire(int bType,DatabaseFile fileContainer, int atm, ExecutionContext ctx) throws
	                SQLException {
		 // Appending the mode as one char keeps one file opened in different modes as separate
		 // pool entries: key K with mode b becomes K followed by char b.
		 String fileName = fileContainer.getKey()+(char)bType;
		 Object goo=cache.obtain(fileName,bType, fileContainer,atm, ctx);
		// The pool gives null when it could not supply an entry, and that is reported as exceeding
		// ctx.timeout.
		if (goo == null) {
			throw SQLState.SQLException(
			                "Timeout Interrupted Exception: beyond " +
			                ctx.timeout +
			                " msecs to open a database of " + fileContainer.getDatabaseName() +
			                ".",721152);
		}
		return (SharedXmlDatabase)goo;
	}
	@Override
    public void closeResource()throws SQLException {
		closeDatabase();
	}

	/**
	 * State is 4 during the close and goes back to 1 in the outer finally even if closing throws,
	 * so a later initialize loads the file again. Close errors are only written to the
	 * DriverManager log, and source and database are cleared in either case.
	 */
	private synchronized void closeDatabase()throws SQLException {
		try{
		state=4;
		if (database != null) {
			try {
				database.getStream(source);
				database.close();
			}
			catch (XmlException ex) {
				DriverManager.println(ex.getMessage());
			}
			catch (SQLException ex) {
				DriverManager.println(ex.getMessage());
			}finally{
				source = null;
				database = null;
			}
		}
		}finally{
			state=1;
		}
	}
	/**
	 * Updates data to storage.
	 * @throws java.sql.SQLException
	 */
	protected synchronized void flush() throws SQLException {
		// After close, database is null and nothing happens.
		if (database != null) {
			database.markReading();
		}
	}
	/**
	 * Initializes the database if there is no access opened to it.
	 */
	protected synchronized void initialize(int atm,ExecutionContext ctx) throws SQLException {
		checkOpen();
		int i=0;
		// Only state 1 starts a load. In any state other than 3 the method sleeps in 20 ms steps
		// and throws once the waited total exceeds ctx.timeout; with timeout 100 it throws after
		// the sixth sleep, at 120.
		while(state!=3){
			if(state==1){
				state=2;
				loadFile(atm, ctx);
				state=3;
				return;
			}else{
                try {
                    Thread.sleep(20L);
                    i+=20;
                }
                catch (InterruptedException ex) {
                }
                if (i > ctx.timeout) {
                    throw SQLState.SQLException(
                                    "Timeout Interrupted Exception: beyond " +
                                    ctx.timeout +
                                    " msecs to initialize a database of " +
                                    getDisplayName() + ".",721152);
                }
			}
		}
	}
	/**
	 * Locks the database.
	 * @param lockType the lock type.
	 * @throws java.sql.SQLException
	 */
	@Override
	public synchronized boolean lock(int lockType) throws SQLException {
		checkOpen();
		// checkOpen must pass first; the result is whatever the stream's lock attempt returns for
		// this lock type.
		return database.lockStream(lockType);
	}
	/**
	 * Gets the storage.
	 * @throws java.sql.SQLException
	 */
	private void loadFile(int atm,ExecutionContext ctx) throws SQLException {
		try {
		    WriteContext wc=FileFactory.openFiltered(source,atm,openMode, ctx, 4096);
			database = Charsets.load(source, wc,ctx);
		}
		catch (XmlException ex) {
			// An XmlException is wrapped with its cause. An SQLException is rewrapped with its
			// message appended and chained through setNextException, so callers can still reach
			// the original.
			throw SQLState.SQLException(
			                "Failed to load database " + getDisplayName(), ex,393216);
		}catch (SQLException ex) {
            SQLException ex1=SQLState.SQLException(
                    "Failed to load database " + getDisplayName()+":"+ex.getMessage(),393216);
			ex1.setNextException(ex);
			throw ex1;
        }
	}

	/**
	 * Only a one-segment name that differs from the root element's local part is checked. If it
	 * equals the database name, it is rewritten to the root tag, so with database "shop" and root
	 * "database", "shop" resolves to "database".
	 */
	private QualifiedName resolveTable(String tableName,boolean readOnly) {
		QualifiedName qn = new QualifiedName(tableName);
		if(qn.segments.length==1&&!Charsets.equalNames(qn.segments[0],database.formatter.localPart,readOnly)){
			if(Charsets.equalNames(qn.segments[0], source.getDatabaseName(), readOnly)){
				/*
				 * is the rootDatabaseName. replace the name with the real database tag name.
				 */
				qn.segments[0]=qn.path=database.formatter.localPart;
			}
		}
		return qn;
	}

	/**
	 * Throws instead of returning null when no element matches the resolved path.
	 */
	protected final XmlElement findTable(XmlDatabase db,String tableAlases) throws SQLException {
		QualifiedName fullTable = resolveTable(tableAlases, db.getScanOptions().readable);
		XmlElement ret= Charsets
		           .findElement(database.formatter, fullTable.segments,
		              db.getScanOptions().readable);
		if(ret==null)throw SQLState.SQLException("Failed to find table "+tableAlases+
		                                          " in database "+getDisplayName(),212992);
		return ret;
	}

	protected int dropTable(boolean dropIfExists,TableName tableName,
	                          TableInfo tableInfo,int otm,
	                          ExecutionContext ctx,XmlDatabase db) throws SQLException {
		QualifiedName fullTable = resolveTable(tableName.getFullName(), db.getScanOptions().readable);
		int i = 0;
		XmlElement xe = Charsets
		           .findElementAt(database.formatter, fullTable.segments,
		              db.getScanOptions().readable,0);
		// A missing table gives 0 when dropIfExists is set and an error otherwise.
		if (xe == null) {
			if (dropIfExists) {
				return i;
			}  else {
			throw SQLState.SQLException("Failed to drop table " +
			                                         tableName +
			                                         " because it doesn't exists.",
			                                 212992);
			}
		}
		// A table store for this name is opened in mode 1 and released at once, before its element
		// is removed.
		XmlTableStore table2 = XmlTableStore.openTable(otm, source, tableName.getFullName(), tableInfo, db,1, ctx);
		if(table2!=null){
			table2.releaseAccess(1,-1);
			table2=null;
		}
		// When the path resolves to the root element itself, the root is cleared in place rather
		// than removed from the tree.
		if(xe==database.formatter){
			database.formatter.clear();
		}else{
			Charsets.removeElement(database.formatter, fullTable, 0,db.getScanOptions().readable,1);
		}
		i++;
		flush();
		return i;
	}

	protected int createTable(boolean ifNotExists, TableName tableName,
	                            ObjectList columns, ObjectList[] constraints,
	                            ExecutionContext ctx,XmlDatabase db) throws SQLException {
		QualifiedName fullTable = resolveTable(tableName.getFullName(), db.getScanOptions().readable);
		int i = 0;
		XmlElement xe = Charsets.findElement(database.formatter,
                                                                                                                                 fullTable.segments,
        db.getScanOptions().readable);
		// An element that exists but is empty counts as absent, so creation goes on and fills it.
		if (xe != null &&!xe.isEmpty()) {
			if (ifNotExists) {
				return i;
			} else {
				throw SQLState.SQLException("Failed to create table " +
				                                         tableName +	" because it exists.",
                       786710);
			}
		}
		XmlElement parent;
		if (database.formatter.getContent() == null && TableInfo.databaseTag.equals(database.formatter.localPart)){
		    database.formatter.removeContent(fullTable.segments[0]);
		}
		// After resolution the first segment must name the root element. With root "database",
		// "database/items" passes but "other/items" throws.
		if(!Charsets.equalNames(fullTable.segments[0], database.formatter.localPart, db.getScanOptions().readable)){
		    throw SQLState.SQLException(
		        "Failed to create table " +fullTable.path+" since there is a root table "+database.formatter.localPart,
		        786710);
		}
		// A one-segment name makes the root the table. A longer path is first added under the
		// root, and the element it ends at becomes the parent.
		if(fullTable.segments.length==1){
			parent=database.formatter;
		}else{
            Charsets.addElement(database.formatter, fullTable, null, 0,db.getScanOptions().readable,1);
            parent=Charsets.findElementAt(database.formatter, fullTable.segments,
                                                db.getScanOptions().readable,0);
		}
		// The row element takes the scan options' name or, if that is null, the default row tag,
		// and gets one child element per column in column order.
		String rowName=db.getScanOptions().name;
		if(rowName==null) rowName=TableInfo.rowTag;
		Charsets.addElement(parent, new QualifiedName(rowName),null, 0,db.getScanOptions().readable,0);
		xe = Charsets.findChild(parent,rowName,db.getScanOptions().readable);
		for (i = 0; i < columns.size(); i++) {
	        Charsets.addElement(xe, new QualifiedName(( (ColumnInfo) columns.get(i)).
		        getName()),null, 0,db.getScanOptions().readable,0);
		}
		flush();
		// The count starts at 1 for the table and adds the update count of the index statement
		// built from the constraints, when there is one.
		i = 1;
		String sql = Constraint.createIndexSql(tableName, constraints);
		if (sql != null) {
		    java.sql.Statement st = db.createStatement();
		    try {
		        i += st.executeUpdate(sql);
		    } finally {
		        st.close();
		    }
		}
		return i;
	}

	protected int alterTable(TableName tableName, IntHashMap alterCmd,
	                           TableInfo tableInfo, ExecutionContext ctx,XmlDatabase db) throws
	    SQLException {
		int i = 0;XmlTableStore table2 = null;
		try{
		table2=XmlTableStore.openTable(openMode, source,
                                 tableName.getFullName(),
                                 tableInfo, db, 1, ctx);
		if (table2 == null) {
		    throw SQLState.SQLException("Failed to alter table " +
		                                  tableName +
		                                  " because it doesn't exist.",
		                                 212992);
		}
		i = table2.alterTable(alterCmd,db);
		// Key 81 of alterCmd holds a rename: the list's last entry is the new name, and it must
		// not already resolve to an element.
		ObjectList less = (ObjectList) alterCmd.get(81);
		if (less != null) {//For rename.
		    String newTableName = (String) less.get(less.size() - 1);
		    QualifiedName fullNewTableName = resolveTable(newTableName, db.getScanOptions().readable);
		    if (Charsets.findElement(database.formatter, fullNewTableName.segments,
		        db.getScanOptions().readable)!=null) {
		        throw SQLState.SQLException("Failed to rename table " +
		                                     tableName +" to an existent table " + newTableName + ".",
		                                     245760);
		    }
		    table2.rowData.rename(newTableName);
		    // A rename reports 1, replacing the count returned by the store's alterTable.
		    i = 1;
		}
		}finally{
			if(table2!=null){
				table2.releaseAccess(1,-1);
				table2=null;
			}
		}
		flush();
		return i;
	}
	/**
	 * Truncates a table.
	 */
	protected int truncateTable(boolean ifExists, TableName tableName,
	                              TableInfo tableInfo, int otm,
	                              ExecutionContext ctx,XmlDatabase db) throws SQLException {
		QualifiedName fullTable = resolveTable(tableName.getFullName(), db.getScanOptions().readable);
		XmlElement xe = Charsets
		           .findElementAt(database.formatter, fullTable.segments,
		              db.getScanOptions().readable,0);
		// A missing table gives 0 when ifExists is set and an error otherwise.
		if (xe == null) {
			if (ifExists) {
			    return 0;
			}  else {
			throw SQLState.SQLException("Failed to truncate table " +
			                                         tableName +
			                                         " because it doesn't exists.",
			                                 212992);
			}
		}
		XmlTableStore table2 = XmlTableStore.openTable(otm, source, tableName.getFullName(), tableInfo, db,1, ctx);
		// Every child of the table element is removed, then the open store's index is rebuilt
		// against the emptied element.
		xe.clearContent();
		if(table2!=null){
			table2.buildIndex();//update index
			table2.releaseAccess(1,-1);
			table2=null;
		}
		flush();
		// Returns 1 whatever number of rows was removed.
		return 1;
	}
}

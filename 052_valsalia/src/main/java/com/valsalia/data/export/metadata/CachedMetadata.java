/*
 * Caches schemas, the tables of each schema and the columns of each table in memory, filling each
 * on first request through abstract load hooks that subclasses implement. Loaders push their
 * results back through addSchema, addTable and addColumn, which append to the lists held in the
 * maps. getTables and getColumns put an empty list in the map before calling the loader, so the
 * loader's appends land in the list that is handed out and later calls reuse it. Table lookups
 * compare names through the subclass's matchName, while schema lookup compares names exactly.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.util2.FastList;
import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.TypeRegistry;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

//完全缓存所有的元数据信息
abstract class CachedMetadata extends MetadataBase {

	/**
	 * Owner qualifier to its list of tables; a key is found only if Qualifier equality and hashing
	 * match.
	 */
	protected HashMap tablesBySchema=new HashMap();
	/**
	 * Table to its list of column definitions, keyed the same way by Table equality.
	 */
	protected HashMap columnsByTable=new HashMap();
	/**
	 * Stays null until addSchema or getSchemas creates the list.
	 */
	protected List schemas=null;

	CachedMetadata(Connection conn,TypeRegistry mapper) {
		super(conn,mapper);
	}
	protected abstract void loadTables(Qualifier q) throws SQLException;

	/**
	 * The list is keyed by the table's own owner and created with its first table.
	 */
	protected void addTable(Table t){
		Qualifier q=t.getOwner();
		List tableList=(List)this.tablesBySchema.get(q);
		if (tableList==null){
			tableList=new FastList();
			this.tablesBySchema.put(q,tableList);
		}
		tableList.add(t);
	}
	
	protected void addColumn(Table t,ColumnDefinition c){
		List colList=(List)this.columnsByTable.get(t);
		if(colList==null){
			colList=new FastList();
			this.columnsByTable.put(t,colList);
		}
		colList.add(c);
	}
	
	protected abstract void loadColumns(Table table,TypeRegistry mapper) throws SQLException;
	
	protected abstract boolean matchName(String n1,String n2);
	
	protected abstract void loadSchemas() throws SQLException;


	
	/**
	 * Creates the list on first use, so a loader can add schemas before getSchemas has built it.
	 */
	public boolean addSchema(Qualifier schema){
		if(schemas==null) schemas=new FastList();
		return this.schemas.add(schema);
	}

	/**
	 * Calling getSchemas here may trigger loadSchemas; the name must match exactly, case included.
	 */
	public Qualifier findSchema(String name) throws SQLException{
		List schemas=getSchemas();
		for (Iterator iter=schemas.iterator();iter.hasNext();){
			Qualifier q=(Qualifier)iter.next();
			if(q.getName().equals(name)) return q;
		}
		return null;
	}
	
	public List getColumns(Table table) throws SQLException{
		List colList=(List)this.columnsByTable.get(table);
		if (colList==null){
			colList=new FastList();
			this.columnsByTable.put(table,colList);
			// The loader fills the list just stored, through addColumn; if it throws, the empty
			// list stays cached.
			this.loadColumns(table,this.typeMapper);
		}
		return Collections.unmodifiableList(colList);
	}
	public List getIndexes(Table table) {
		throw new UnsupportedOperationException();
	}

	public List getSchemas() throws SQLException{
		// Loading runs whenever the list is empty, so a source with no schemas is queried again on
		// each call; a list already holding schemas added through addSchema skips loading.
		if(schemas==null || schemas.size()==0){
			if(this.schemas==null) this.schemas=new FastList();
			this.loadSchemas();
		}
		return Collections.unmodifiableList(this.schemas);
	}
	
	public Table findTable(Qualifier schema,String name) throws SQLException{
		List tables=getTables(schema);
		for(Iterator it=tables.iterator();it.hasNext();){
			Table t=(Table) it.next();
			// The first table whose name matches wins.
			if(this.matchName(t.getName(),name)) return t;
		}
		return null;
	}

	/**
	 * Returns a copy, unlike the read-only views from getColumns and getSchemas. The empty list is
	 * cached first, so an unknown schema loads once and then stays empty; a load that throws is
	 * retried on the next call.
	 */
	public List getTables(Qualifier schema) throws SQLException{
		List tables=(List)this.tablesBySchema.get(schema);
		if(tables==null){
			tables=new FastList();
			this.tablesBySchema.put(schema,tables);
			try{
				this.loadTables(schema);
			}catch(SQLException e){
				this.tablesBySchema.remove(schema);
				throw e;
			}
		}
		return new ArrayList(tables);
	}
	
	public boolean hasTable(Qualifier schema,String tableName) throws SQLException {
		for(Iterator it=getTables(schema).iterator();it.hasNext();){
			if(this.matchName(((Table)it.next()).getName(),tableName))
				return true;
		}
		return false;
	}
	
	
}

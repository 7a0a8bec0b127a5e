/*
 * CREATE TABLE node of type 2 holding the table, the temporary flag, columns, indexes and creator.
 * writeTo appends one TABLE entry, then one COLUMN entry per column, each tagged with the node's
 * name, and then the base entries. indexes, ifNotExists and creator are not written there.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.parser.ParseNode;

class CreateTableDdl extends BaseDdl{
	protected ConnectionProperties table;
	protected boolean temporary;
	/**
	 * Boxed, so it may be null.
	 */
	protected Boolean ifNotExists;
	protected  ObjectArrayList columns;
	protected  ObjectArrayList indexes;
	protected  Object creator;
	protected CreateTableDdl(ParseNode temporary,Boolean ifNotExists,ConnectionProperties table,ObjectArrayList columns, ObjectArrayList indexes, Object creator){
		type = 2;
		// A nonzero kind marks the table temporary; the node must not be null.
		this.temporary = temporary.kind!=0;
		this.ifNotExists = ifNotExists;
		this.table = table;
		this.columns = columns;
		this.indexes = indexes;
		this.creator = creator;
	}
	protected void writeTo(ObjectArrayList entries) {
		entries.add(new Object[]{"CREATE TABLE","TABLE",table,name});
		// With a null column list only the TABLE entry is written.
		if(columns!=null){
			for(int i=0;i<columns.size();i++){
				Column col = (Column)columns.get(i);
				entries.add(new Object[]{"CREATE TABLE","COLUMN",col,name});
			}
		}
		super.writeTo(entries);

	}
}

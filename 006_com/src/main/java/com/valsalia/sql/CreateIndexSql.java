/*
 * Holds a CREATE INDEX statement and writes it out as Object-array rows. It writes a TABLE row, an
 * optional INDEX_FILE row and one INDEX row per index entry, each tagged with name, then adds
 * whatever BaseDdl writes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class CreateIndexSql
	extends BaseDdl {
 protected ConnectionProperties table;
 protected String indexFile;
 protected Boolean unique;
 protected Object condition;
 protected ObjectArrayList indexes;

 protected CreateIndexSql(Boolean unique,ConnectionProperties table, String indexFile,Object condition, ObjectArrayList indexes) {
	type=5;
	this.unique=unique;
	this.table=table;
	this.indexFile=indexFile;
	this.condition=condition;
	this.indexes=indexes;
 }

 protected
	 void writeTo(ObjectArrayList result) {
	 writeIndexes(result);
 }

 protected
	 void writeIndexes(ObjectArrayList result) {
	 result.add(new Object[]{"CREATE INDEX","TABLE",table,name});
	 // The INDEX_FILE row is added only when an index file was given.
	 if(indexFile!=null)
		 result.add(new Object[]{"CREATE INDEX","INDEX_FILE",indexFile,name});
	 for(int iRow=0;iRow<indexes.size();iRow++)
		 result.add(new Object[]{"CREATE INDEX","INDEX",indexes.get(iRow),name});
	 super.writeTo(result);
 }
}

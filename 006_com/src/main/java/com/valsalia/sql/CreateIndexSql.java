package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.config.ConnectionProperties;

class CreateIndexSql
	extends BaseDdl {
 protected ConnectionProperties table;
 protected String indexFile;
 protected Boolean unique;
 protected Object condition;
 protected ObjectArrayList indexes;

 protected CreateIndexSql(Boolean unique,ConnectionProperties table, String indexFile,Object condition, ObjectArrayList indexes) {
	// writeIndexes emits TABLE, then INDEX_FILE only when set, then one row per index, and finally
	// the base rows. indexes must not be null.
	kind=5;
	this.unique=unique;
	this.table=table;
	this.indexFile=indexFile;
	this.condition=condition;
	this.indexes=indexes;
 }

 protected
	 void writeIndexes(ObjectArrayList result) {
	 result.addRow(new Object[]{"CREATE INDEX","TABLE",table,mode});
	 if(indexFile!=null)
		 result.addRow(new Object[]{"CREATE INDEX","INDEX_FILE",indexFile,mode});
	 for(int iRow=0;iRow<indexes.size();iRow++)
		 result.addRow(new Object[]{"CREATE INDEX","INDEX",indexes.get(iRow),mode});
	 super.writeIndexes(result);
 }
}

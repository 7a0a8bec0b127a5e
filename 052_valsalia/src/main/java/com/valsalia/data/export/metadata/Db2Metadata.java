/*
 * Reads DB2 metadata from the system catalog in one query run by loadSchemas, and a RowReader
 * turns its rows into schemas, tables and columns stored through the cache's add methods. The
 * table and column hooks do nothing, so tables and columns appear only once getSchemas has loaded
 * schemas. Table names match exactly.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.jdbc.util.JdbcUtils;

import java.sql.Connection;
import java.sql.SQLException;

class Db2Metadata extends CachedMetadata {
	// Loads owners, tables and columns from the DB2 catalog in one query.
	private String db2ColumnQuery="select tb.creator username,   tb.name table_name,   col.name column_name,               case when col.codepage=0 AND col.typename IN ('CHAR','VARCHAR','LONGVAR') THEN col.typename||'FORBITDATA'                     ELSE col.typename END datatype,                 col.longlength alength,   col.longlength data_precision,                col.scale data_scale,  col.nulls NULLABLE,   colno+1 column_id,               col.default data_default,  col.codepage  character_set_name,                col.length char_col_decl_length,  col.length char_length,               'C' char_used,    CASE WHEN tb.TYPE='T' then 'TABLE' ELSE 'VIEW' end object_type        from  sysibm.syscolumns col,sysibm.systables tb        where col.tbname=tb.name and col.tbcreator=tb.creator and         tb.creator not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS')        and tb.type in ('T','V')        order by tb.creator, tb.name,col.colno";
	
	public Db2Metadata(Connection conn,TypeRegistry mapper){
		super(conn,mapper);
	}
	protected void loadTables(Qualifier schema){
		
	}
	protected void loadColumns(Table table,TypeRegistry mapper){

	}
	
	protected boolean matchName(String n1,String n2){
		return n1.equals(n2);
	}
	
	protected void loadSchemas() throws SQLException {
		// The query lists owner, table, column, type, length, length again as precision, scale,
		// nulls and colno+1 in the positions RowReader reads, ordered by creator, table and column
		// number. Character types with codepage 0 get FORBITDATA appended to the type name before
		// it reaches the type registry.
		JdbcUtils.query(this.connection, this.db2ColumnQuery, new RowReader(this,this.typeMapper));
	}
	
	
}

/*
 * Reads Oracle metadata with one query over ALL_USERS, ALL_TAB_COLUMNS and ALL_OBJECTS, and a
 * RowReader turns its rows into schemas, tables and columns in the cache. The table and column
 * hooks are empty, so all contents come from that schema load. Names match exactly.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.jdbc.util.JdbcUtils;

import java.sql.Connection;
import java.sql.SQLException;

//完全缓存所有的元数据信息
class OracleMetadata extends CachedMetadata {
	//查询oracle用户名，表名，列信息的sql。
	private static String oracleColumnQuery=" select u.username,a.table_name,a.column_name,a.datatype,   alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,   a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used , object_type  from all_users u,(  select a.owner,b.object_type,a.table_name,a.column_name,    decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION','FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,   decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,    a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used    from ALL_TAB_COLUMNS a,all_objects b    where    (b.object_type='TABLE' OR b.OBJECT_TYPE='VIEW') and    (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS'  and b.owner!='PUBLIC') and    a.owner=b.owner and a.table_name=b.object_name  and     a.table_name not like '%$%'  ) a where u.username=a.owner(+)    and u.username not in ('SYS','SYSTEM','MDSYS','PUBLIC')   order by a.owner,object_type, a.table_name,column_id ";

	public OracleMetadata(Connection conn,TypeRegistry mapper){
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
		// The outer join on owner keeps users with no tables or views as rows with a null table
		// name, which RowReader records as schemas without tables. Type names are rewritten from
		// type, precision and scale: FLOAT with precision 126 and no scale gives "FLOAT126",
		// mapped to DOUBLE PRECISION, and NUMBER with scale 0 and no precision gives "NUMBER0",
		// mapped to INTEGER. ROWID columns get length 20.
		JdbcUtils.query(this.connection, this.oracleColumnQuery, new RowReader(this,this.typeMapper));
	}

}

/*
 * Turns rows of an owner, table and column query into cache entries, remembering the previous
 * owner and table so that consecutive rows for one table add columns to the same Table. Columns 1
 * to 9 are read by position in the layout of the Oracle and DB2 queries, and object_type is read
 * by name.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.l.model.ObjectKind;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.jdbc.util.RowHandlerAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

class RowReader extends RowHandlerAdapter {
	private CachedMetadata cache;
	private TypeRegistry typeMapper;
	RowReader(CachedMetadata owner,TypeRegistry mapper){
		cache=owner;
		typeMapper=mapper;
	}
	/**
	 * State from the previous row; it is never reset, so it carries across every row the reader
	 * handles.
	 */
	private String lastSchemaName=null;
	private String lastTableName=null;
	private Qualifier currentSchema=null;
	private Table currentTable=null;
	
	private int rowCount=0;
	// Rows arrive ordered by owner and table; a new owner or table starts a new entry.
	public void onRow(ResultSet rs) throws SQLException {
		String owner=rs.getString(1);
		String tableName=rs.getString(2);
		String type=rs.getString("object_type");
		boolean newOwner=false;
		if(!owner.equals(lastSchemaName)){
			currentSchema=ObjectKind.createQualifier(null,owner);
			cache.addSchema(currentSchema);
			lastSchemaName=owner;
			newOwner=true;
		}
		// A row with no table name, such as an owner without objects, only registers the schema.
		if(tableName==null) return;
		// A new owner forces a new table even when the name repeats, so A.T followed by B.T gives
		// two tables.
		if(newOwner || !tableName.equals(lastTableName)){
			currentTable=ObjectKind.createTable(currentSchema,tableName, type.equals("TABLE"));
			cache.addTable(currentTable);
			lastTableName=tableName;
		}

		String colName=rs.getString(3);
		String dataType=rs.getString(4);
		ColumnType colType = typeMapper.getType(dataType);
		
		int length=rs.getInt(5);
		int precision=rs.getInt(6);
		int scale=rs.getInt(7);
		// A missing precision reads as 0 and is replaced by the length, so a VARCHAR2 of length 30
		// gets precision 30.
		if (precision==0) precision=length;
		// Only the exact value "Y" marks a column as nullable.
		boolean null_able="Y".equals(rs.getString(8));
		int col_id=rs.getInt(9);
		ColumnDefinition col = ObjectKind.createColumn(colName,colType,null_able,precision,scale,col_id);
		cache.addColumn(currentTable,col);
		
		
	}
	
}

/*
 * Loads metadata through the driver's DatabaseMetaData: loadSchemas collects catalogs and schemas
 * as qualifiers and then loads the tables of each, while loadColumns reads one table's columns
 * when they are first requested. The metadata handle is fetched in the constructor, so the
 * connection must be open when the object is built. Table names and types are uppercased before
 * the table is created.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.l.model.ObjectKind;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.jdbc.util.JdbcUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

abstract class JdbcMetadata extends CachedMetadata {
	public JdbcMetadata(Connection conn,TypeRegistry mapper){
		super(conn,mapper);
		initMetaData();
	}
	
	protected void loadTables(Qualifier schema) throws SQLException{
		ResultSet rs=null;
		try {
			// Catalog and schema come from the qualifier, "%" matches every table name, and only
			// tables and views are listed.
			rs=this.metaData.getTables(schema.getCatalogName(),schema.getSchemaName(),"%",new String[]{"TABLE","VIEW"});
			while(rs.next()){
				// Column 3 is TABLE_NAME and column 4 is TABLE_TYPE; the flag is true for TABLE
				// and false for VIEW.
				Table t=ObjectKind.createTable(schema,
						rs.getString(3).toUpperCase(),
						rs.getString(4).toUpperCase().equals("TABLE"));
				addTable(t);
			}
		} finally {
			JdbcUtils.closeResultSet(rs);
		}
	}
	
	protected void loadColumns(Table table,TypeRegistry mapper){
		ResultSet rs=null;
		try {
			Qualifier schema=table.getOwner();
			rs=this.metaData.getColumns(schema.getCatalogName(),schema.getSchemaName(),table.getName(),"%");
			while( rs.next() ){
				// Positions follow the JDBC getColumns layout: 4 name, 6 type name, 7 size, 9
				// decimal digits, 11 nullability, 17 ordinal position.
				String columnName=rs.getString(4);
				String dataType=rs.getString(6);
				ColumnType col = mapper.getType(dataType);
				int size=rs.getInt(7);	// 列的大小
				int decimalDigits = rs.getInt(9); // 小数位数
				// Only 1 (columnNullable) counts as nullable; 0 and 2 (unknown) both give false.
				boolean null_able=rs.getInt(11)==1;
				int col_id=rs.getInt(17);
				ColumnDefinition column=ObjectKind.createColumn(columnName,col,null_able,size,decimalDigits,col_id);
				addColumn(table,column);
			}

		} catch (SQLException e) {
			// The exception is printed and not rethrown, so the caller gets whatever columns were
			// added before it.
			e.printStackTrace();
		} finally {
			JdbcUtils.closeResultSet(rs);
		}
	}
	
	
	protected void loadSchemas() throws SQLException {
		checkOpen();
		ResultSet catalogs=null,schemas=null;
		try{
			catalogs=metaData.getCatalogs();
			schemas=metaData.getSchemas();
			while(catalogs.next()){
				// A catalog becomes a qualifier with no schema name.
				this.schemas.add(ObjectKind.createQualifier(catalogs.getString(1), null));
			}
	
			boolean isOracle=true;
			while(schemas.next()){
				// A second column carries the catalog of the schema.
				ResultSetMetaData md=schemas.getMetaData();
				// The column count is checked on every row; with two or more columns the catalog
				// comes from column 2 and the schema from column 1, otherwise the catalog is null.
				isOracle = (md.getColumnCount()<2? false:true);
				if(isOracle){
					this.schemas.add(ObjectKind.createQualifier(schemas.getString(2), schemas.getString(1)));
				}else{
					this.schemas.add(ObjectKind.createQualifier(null,schemas.getString(1)));
				}
			}
			
			// this.schemas is the cached list, while the bare name is the local result set. Tables
			// load eagerly for every qualifier; one with no tables gets no map entry, so getTables
			// will call loadTables again for it.
			for(int i=0;i<this.schemas.size();i++)
				loadTables((Qualifier)this.schemas.get(i));
			return;
		}finally{
			JdbcUtils.closeResultSet(catalogs);
			JdbcUtils.closeResultSet(schemas);
		}
	}


	
	
}

/*
 * Reads structure through standard JDBC DatabaseMetaData, turning catalogs and schemas into
 * namespaces. Tables are flagged as bulk, so refresh lists every namespace's tables during
 * construction. Columns are not, so each table's columns are read on its first getColumns call.
 * SQL errors are printed and whatever was read so far is kept.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.types.TypeSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 通用的从DatabaseMetadata获取数据库结构信息的类
 *
 */
@SuppressWarnings("unchecked")
public class JdbcMetadata extends AbstractMetadata{

	public JdbcMetadata(String databaseName, Connection connection) {
		super(databaseName, connection);
	}
	
	protected void loadTables(Namespace namespace)  {
		try {
			// Lists only objects of type TABLE, with any name; column 3 is TABLE_NAME. Each new
			// Table registers itself in the namespace, so the reference is not kept.
			ResultSet rs = metaData.getTables(namespace.catalog, namespace.schema, "%", new String[] { "TABLE" });
			while (rs.next()) {
				String table = rs.getString(3);
				new Table(namespace, table);
			}
			rs.close();
		}catch (SQLException e) {	
			e.printStackTrace();
		}
	}
	
	protected boolean fetchesTablesInBulk() {
		return true;
	}

	protected boolean fetchesColumnsInBulk() {
		return false;
	}
	
	protected void loadNamespaces(boolean fetchTables,boolean fetchColumns) {
		ResultSet namespaceRSet=null,schemaRSet=null;
		
		try {
			namespaceRSet=metaData.getCatalogs();
			schemaRSet=metaData.getSchemas();
			
			// Catalogs and schemas become separate namespaces; a schema of a listed catalog takes
			// the place of that catalog's namespace, so no table is listed twice.
			while(namespaceRSet.next()){
				namespaces.add(new Namespace(namespaceRSet.getString(1), null, this));
			}
			
			while(schemaRSet.next()){
				// With at least SCHEMA_DEPTH columns, column 1 is stored as the schema and column
				// 2 as the catalog; otherwise column 1 alone is the schema.
				boolean hasTwolevel=(schemaRSet.getMetaData().getColumnCount()>=SCHEMA_DEPTH);
				
				if(hasTwolevel){
					// Namespace equality compares catalog and schema, so this removes the
					// catalog-only entry added above for the same catalog.
					namespaces.remove(new Namespace(schemaRSet.getString(2), null, this));
					namespaces.add(new Namespace(schemaRSet.getString(2), schemaRSet.getString(1), this));
				}else
					namespaces.add(new Namespace(null,schemaRSet.getString(1),this));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Each result set is closed in its own try, so a failure closing one still lets the
			// other close.
			try {
				if(namespaceRSet!=null) namespaceRSet.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if(schemaRSet!=null) schemaRSet.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// This runs over whatever namespaces were collected, even when reading them stopped part
		// way.
		if(fetchTables){
			for(int i=0;i<namespaces.size();i++)
				loadTables((Namespace)namespaces.get(i));
		}
	}

	protected void loadColumns(Table table){
		try {
			TypeSet typeList=TypeSet.forProduct(databaseName,metaData);
		
			Namespace namespace=table.getNamespace();
			// Columns 4, 6, 7, 9, 11, 13 and 17 of the getColumns result are COLUMN_NAME,
			// TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS, NULLABLE, COLUMN_DEF and ORDINAL_POSITION.
			ResultSet columnList=metaData.getColumns(namespace.catalog,namespace.schema,table.getName(),"%");
			
			while(columnList.next()) {
				String name=columnList.getString(4);
				Column column=new Column(name);
				
				column.setDataType(typeList.findType(columnList.getString(6)));
				// getInt returns 0 for SQL NULL, so a missing size or scale becomes 0, not
				// Column's unset marker.
				column.setSize(columnList.getInt(7));
				column.setDecimalDigits(columnList.getInt(9));
				// Only columnNullable counts; columnNullableUnknown is stored as not nullable.
				column.setNullable(columnList.getInt(11)==DatabaseMetaData.columnNullable);
				column.setDefaultValue(columnList.getString(13));
				column.setPosition(columnList.getInt(17));
				
				table.addColumn(column);
			}
			columnList.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Namespace createNamespace(Connection connection, String name) {
		throw new UnsupportedOperationException();
	}
}

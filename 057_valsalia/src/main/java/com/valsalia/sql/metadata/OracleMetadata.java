/*
 * Reads an Oracle dictionary into namespaces, tables and columns with one query, because both bulk
 * flags are true. Each table owner becomes a schema-only namespace. Rows arrive sorted by owner,
 * table and column id. The reader starts a new namespace or table whenever the owner or table name
 * changes, so the grouping depends on that order.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.metadata2.JdbcUtil;
import com.valsalia.sql.metadata2.ResultSetReader;
import com.valsalia.sql.types.TypeSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleMetadata extends AbstractMetadata {
	private static String TABLES_QUERY="select b.owner,b.table_name \n"+
									   "from all_tables b\n"+
									   "where (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS') \n"+
									   "and  b.table_name not like '%$%'\n"+
									   "order by b.owner,b.table_name ";

	/**
	 * Takes owner and table name as its two parameters and selects one table's columns in the same
	 * shape as ALL_COLUMNS_QUERY, without the FLOAT and ROWID mappings.
	 */
	private static String COLUMNS_QUERY="select a.owner,a.table_name,a.column_name,"+
										"decode(a.data_type||DATA_PRECISION||data_scale,'NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,"+
										"decode(char_used,null,a.data_length,char_length),"+
										"a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,\n"+
										"a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used\n"+
										"from ALL_TAB_COLUMNS a where a.owner=? and a.table_name=?\n"+
										"order by a.owner,a.table_name,column_id";

	/**
	 * The type name is built by joining data type, precision and scale. NUMBER with no precision
	 * and scale 0 gives NUMBER0, which maps to INTEGER. FLOAT126 and FLOAT63 map to DOUBLE
	 * PRECISION and REAL, and other types get a CHAR suffix when char_used is C. Column 5 is 20
	 * for ROWID, otherwise data_length, or char_length under character semantics.
	 */
	private static String ALL_COLUMNS_QUERY="select a.owner,a.table_name,a.column_name,"+
											"decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION','FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,"+
											"decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)),"+
											"a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,\n"+
											"a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used\n"+
											"from ALL_TAB_COLUMNS a,all_tables b\n"+
											"where (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS') and a.owner=b.owner and a.table_name=b.table_name\n"+
											"and  b.table_name not like '%$%'\n"+
											" order by a.owner,a.table_name,column_id";

	public OracleMetadata(String databaseName, Connection connection) {
		super(databaseName, connection);
	}

	protected boolean fetchesTablesInBulk() {
		return true;
	}

	protected boolean fetchesColumnsInBulk() {
		return true;
	}

	// Namespaces, tables and columns are all read from a single query
	protected void loadNamespaces(boolean fetchTables, boolean fetchColumns) {
		try {
			TypeSet typeList=TypeSet.forProduct(databaseName,metaData);
			
			JdbcUtil.query(connection, ALL_COLUMNS_QUERY, new ResultSetReader() {
				private String lastOwner = null;

				private String lastTableName = null;

				private Namespace currentNamespace = null;

				private Table currentTable = null;

				private int rowCount = 0;

				public void read(ResultSet rs) throws SQLException {
					String newOwner = rs.getString(1);
					String newTableName = rs.getString(2);

					if(!newOwner.equals(lastOwner)){
						currentNamespace = new Namespace(null, newOwner, OracleMetadata.this);
						namespaces.add(currentNamespace);
						lastOwner = newOwner;
						// Resetting the last table name makes a table with the same name under the
						// next owner start a new Table.
						lastTableName = null;
					}

					if (!newTableName.equals(lastTableName)) {
						currentTable = new Table(currentNamespace, newTableName);
						lastTableName = newTableName;
					}

					String name = rs.getString(3);
					Column column = new Column(name);
					String dataTypeName=rs.getString(4);
					column.setDataType(typeList.findType(dataTypeName));
					
					// Column 5 is the length and column 6 the precision, and getInt reads NULL as
					// 0. So size is the precision when set and the length otherwise: VARCHAR2(30
					// CHAR) gives 30, and NUMBER(10,2) gives 10 with 2 digits.
					int precision=rs.getInt(5);
					int size=rs.getInt(6);
					column.setDecimalDigits(rs.getInt(7));
					column.setSize(size == 0 ? precision : size);
					
					// The dictionary marks nullable columns with Y.
					column.setNullable("Y".equals(rs.getString(8)));

					column.setPosition(rs.getInt(9));
					
					column.setDefaultValue(rs.getString(10));
					
					currentTable.addColumn(column);
				}
			});
		} catch (Throwable e) {
			// Any failure, checked or not, propagates unchanged, so a failed load also fails the
			// constructor.
			throw sneakyThrow(e);
		}
	}

	public Namespace createNamespace(Connection connection, String name) {
		throw new UnsupportedOperationException();
	}

	// Rethrows any exception, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

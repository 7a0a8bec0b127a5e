/*
 * Loads every Oracle user except SYS, SYSTEM and MDSYS, with their tables and columns, in one
 * data-dictionary query, treating each user as a schema namespace. Both global flags are true, so
 * reload always requests the full pass and getTables and getColumns never call the lazy loaders.
 * createSchema makes a user with a random password and unlimited quota on the given tablespace.
 */
package com.valsalia.sql.metadata;

import com.valsalia.sql.util.RowHandler;
import com.valsalia.sql.util.SqlExecutor;
import com.valsalia.sql.types.TypeRegistry;
import lombok.SneakyThrows;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleUserContainer extends AbstractContainer {

	/**
	 * Owner and table pairs, skipping the three system owners and names containing $.
	 */
	private static String TABLES_QUERY = "select b.owner,b.table_name \n"
			+ "from all_tables b\n"
			+ "where (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS') \n"
			+ "and  b.table_name not like '%$%'\n"
			+ "order by b.owner,b.table_name ";

	/**
	 * Per-table column query that binds owner and table name as parameters.
	 */
	private static String COLUMNS_QUERY = "select a.owner,a.table_name,a.column_name,"
			+ "decode(a.data_type||DATA_PRECISION||data_scale,"
			+ "'NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR','NVARCHAR2','NVARCHAR2',"
			+ "a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,"
			+ "decode(char_used,null,a.data_length,char_length),a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,\n"
			+ "a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used\n"
			+ "from ALL_TAB_COLUMNS a where a.owner=? and a.table_name=?\n"
			+ "order by a.owner,a.table_name,column_id";

	/**
	 * The outer join from all_users keeps users without tables as a single row with a null table
	 * name. The decode key joins type, precision and scale: NUMBER with null precision and scale 0
	 * gives NUMBER0, read as INTEGER. ROWID length is fixed at 20; other columns use data_length,
	 * or char_length when char_used is set. The handler relies on the ordering by owner, table and
	 * column_id.
	 */
	private static String ALL_COLUMNS_QUERY = " select u.username,"
			+ "a.table_name,a.column_name,a.datatype," + "  alength,"
			+ "a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,"
			+ "  a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used"
			+ "  from all_users u,"
			+ "( select a.owner,a.table_name,a.column_name,"
			+ "   decode(a.data_type||DATA_PRECISION||data_scale,"
			+ "'FLOAT126','DOUBLE PRECISION','FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR',"
			+ "'NVARCHAR2','NVARCHAR2',"
			+ "a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE, "
			+ " decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,"
			+ "   a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used"
			+ "   from ALL_TAB_COLUMNS a,all_tables b"
			+ "   where "
			+ "   (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS') and a.owner=b.owner and a.table_name=b.table_name"
			+ "   and  b.table_name not like '%$%' ) a where u.username=a.owner(+) "
			+ " and u.username!='SYS' and u.username!='SYSTEM' and u.username!='MDSYS'  "
			+ " order by a.owner,a.table_name,column_id";


	public OracleUserContainer(String name, Connection conn) {
		super(name, conn);
	}

	protected boolean listsTablesGlobally() {
		return true;
	}

	protected boolean listsColumnsGlobally() {
		return true;
	}

	@SneakyThrows
	protected void loadStructure(boolean loadTables, boolean loadCols) {
		// Looked up once and shared by every row.
		final TypeRegistry typeRegistry = TypeRegistry.forDatabase(this.name,
				this.metaData);

		SqlExecutor.executeQuery(this.connection, ALL_COLUMNS_QUERY, new RowHandler() {

			private String lastOwner = null;

			private String lastTableName = null;

			private Namespace currentNamespace = null;

			private SchemaName currentTable = null;

			private int rowCount = 0;

			// rows come ordered by owner and table, so a change of value starts a new namespace or table
			public void handleRow(ResultSet rs) throws SQLException {

				String owner = rs.getString(1);
				String tableName = rs.getString(2);

				if (!owner.equals(this.lastOwner)) {
					this.currentNamespace = new Namespace(null, owner,
							OracleUserContainer.this);
					OracleUserContainer.this.children
							.add(this.currentNamespace);

					this.lastOwner = owner;
					// Clearing the table name means a table with the same name under the next
					// owner starts a new SchemaName.
					this.lastTableName = null;

				}
				// A user without tables keeps its namespace but gets no table.
				if (tableName == null)
					return;

				if (!tableName.equals(this.lastTableName)) {
					this.currentTable = new SchemaName(this.currentNamespace,
							tableName);
					this.lastTableName = tableName;
				}
				String colName = rs.getString(3);

				ColumnInfo column = new ColumnInfo(colName);

				String oracleType = rs.getString(4);
				column.setDataType(typeRegistry.findType(oracleType));
				int size = rs.getInt(5);
				int presigion = rs.getInt(6);
				column.setScale(rs.getInt(7));
				// Precision wins over length: NUMBER(10,2) gives size 10, while VARCHAR2(20) has
				// null precision, read as 0, so its size is 20.
				if (presigion != 0) {
					column.setSize(presigion);
				} else
					column.setSize(size);
				// Oracle's nullable column holds Y or N.
				column.setNullable("Y".equals(rs.getString(8)));
				column.setPosition(rs.getInt(9));

				column.setDefaultValue(rs.getString(10));

				this.currentTable.addColumn(column);

			}

		});
	}


	public Namespace createSchema(Connection conn, String name,
			String tableSpace) {
		// Name and tablespace are upper-cased before quoting, to match Oracle's upper-case storage
		// of unquoted names; neither may be null.
		String user = quoteIdentifier(name.toUpperCase());
		String space = quoteIdentifier(tableSpace.toUpperCase());
		// A random password, so that no one logs in as the new user by guessing it.
		String password = quoteIdentifier(new BigInteger(130, new SecureRandom()).toString(32));
		String sql = "CREATE USER " + user
				+ " IDENTIFIED BY " + password
				+ " default tablespace " + space
				+ " QUOTA UNLIMITED ON " + space;

		int r = SqlExecutor.executeUpdate(conn, sql);
		// The result of the follow-up quota statement is ignored. The namespace has a null catalog
		// and the upper-cased name as schema, the same shape loadStructure builds.
		if (r >= 0) {
			String alterSql = " alter user " + user + " quota unlimited on "
					+ space;
			SqlExecutor.executeUpdate(conn, alterSql);
			Namespace n = new Namespace(null, name.toUpperCase(),
					this);
			this.getChildren().add(n);
			return n;
		}
		return null;
	}

	private static String quoteIdentifier(String identifier) {
		// Always uses double quotes and doubles embedded ones, so ab"c becomes "ab""c".
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

}

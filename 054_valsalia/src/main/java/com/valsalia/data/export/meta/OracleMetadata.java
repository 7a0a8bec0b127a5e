/*
 * Loads all users and their tables, views and columns from the ALL_USERS, ALL_TAB_COLUMNS and
 * ALL_OBJECTS dictionary views in a single query. Each row goes to a ColumnRowHandler that fills
 * the base class's caches. The base class's getSchemas triggers the load when its schema list is
 * empty. loadTables and loadColumns do nothing, so a schema or table missed by that query yields
 * an empty list. The useOuterJoin flag, set at construction, chooses between two queries that
 * differ only in how users are joined.
 */
package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.dialect2.JdbcUtils;
import com.valsalia.data.export.database.dialect2.RowHandler;
import com.valsalia.data.export.mapping3.TypeProvider;

import java.sql.Connection;
import java.sql.SQLException;

/** The type Oracle metadata. */
class OracleMetadata extends SchemaCachingMetadata {

	/**
	 * True selects the query with the (+) outer join, which keeps users owning no tables or views
	 * as rows with a null table name, so they still become schemas. False keeps only users that
	 * own objects.
	 */
	private boolean useOuterJoin;

	/** The Outer join sql. */
	private static String outerJoinSql = " select u.username,a.table_name,a.column_name,a.datatype,   "
			+ "alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,   "
			+ "a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used , object_type  "
			+ "from all_users u,(  select a.owner,b.object_type,a.table_name,a.column_name,    "
			+ "decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION',"
			+ "'FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR',"
			+ "'NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,   "
			+ "decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,"
			+ "a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,    "
			+ "a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used    "
			+ "from ALL_TAB_COLUMNS a,all_objects b    where    (b.object_type='TABLE' OR b.OBJECT_TYPE='VIEW') and   "
			+ " (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS'  "
			+ "and b.owner!='PUBLIC') and    a.owner=b.owner and a.table_name=b.object_name  "
			+ "and     a.table_name not like '%$%'  "
			+ ") a where u.username=a.owner(+)    and u.username not in ('SYS','SYSTEM','MDSYS','PUBLIC')  "
			+ " order by a.owner,object_type, a.table_name,column_id ";

	/** The Inner join sql. */
	private static String innerJoinSql = " select u.username,a.table_name,a.column_name,a.datatype,   "
			+ "alength,a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,  "
			+ " a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used , object_type  "
			+ "from all_users u,(  select a.owner,b.object_type,a.table_name,a.column_name,    "
			+ "decode(a.data_type||DATA_PRECISION||data_scale,'FLOAT126','DOUBLE PRECISION',"
			+ "'FLOAT63','REAL','NUMBER0','INTEGER','NCHAR','NCHAR','NVARCHAR','NVARCHAR',"
			+ "'NVARCHAR2','NVARCHAR2',a.data_type||decode(char_used,'C', 'CHAR','')) DATATYPE,   "
			+ "decode(a.data_type,'ROWID',20,decode(char_used,null,a.data_length,char_length)) alength,"
			+ "a.data_precision,a.data_scale,a.nullable,a.column_id,a.data_default,    "
			+ "a.character_set_name,a.char_col_decl_length,a.char_length,a.char_used    "
			+ "from ALL_TAB_COLUMNS a,all_objects b    where    (b.object_type='TABLE' OR b.OBJECT_TYPE='VIEW') "
			+ "and    (b.owner!='SYS' and b.owner!='SYSTEM' and b.owner!='MDSYS'  "
			+ "and b.owner!='PUBLIC') and    a.owner=b.owner and a.table_name=b.object_name  "
			+ "and     a.table_name not like '%$%'  "
			+ ") a where u.username=a.owner    and u.username not in ('SYS','SYSTEM','MDSYS','PUBLIC')  "
			+ " order by a.owner,object_type, a.table_name,column_id ";

	/**
	 * Instantiates a new Oracle metadata.
	 * @param con
	 *            the con
	 * @param typeReg
	 *            the type reg
	 * @param useJoin
	 *            the use join
	 */
	public OracleMetadata(Connection con, TypeProvider typeReg, boolean useJoin) {
		super(con, typeReg);
		useOuterJoin = useJoin;
	}

	/**
	 * Load tables.
	 * @param sch
	 *            the sch
	 */
	protected void loadTables(QualifiedName sch) {

	}

	/**
	 * Load columns.
	 * @param tab
	 *            the tab
	 * @param typeRegistry
	 *            the type registry
	 */
	protected void loadColumns(Table tab, TypeProvider typeRegistry) {

	}

	/**
	 * Names match boolean.
	 * @param name1
	 *            the name 1
	 * @param name2
	 *            the name 2
	 * @return the boolean
	 */
	protected boolean namesMatch(String name1, String name2) {
		// Exact, case-sensitive comparison, used by getTable and hasTable in the base class.
		return name1.equals(name2);
	}

	/**
	 * Load from catalogs.
	 * @throws SQLException
	 *             the sql exception
	 */
	protected void loadFromCatalogs() throws SQLException {
		// Both queries derive DATATYPE with decode over data_type, precision and scale
		// concatenated: a FLOAT with precision 126 gives 'FLOAT126', which maps to 'DOUBLE
		// PRECISION'. A NUMBER with scale 0 and no precision gives 'NUMBER0', which maps to
		// 'INTEGER'. Other types get 'CHAR' appended when char_used is 'C'. alength is 20 for
		// ROWID, otherwise data_length or char_length. They skip SYS, SYSTEM, MDSYS and PUBLIC,
		// and table names containing $. Rows are ordered by owner, object type, table and column
		// id, the grouping the handler depends on.
		String sqlToUse = useOuterJoin ? outerJoinSql : innerJoinSql;
		// Passing null as the catalog gives every schema built by the handler a null catalog name.
		RowHandler crh = new ColumnRowHandler(null, this, typeRegistry);
		// The query runs on every call, and getSchemas calls this again whenever its schema list
		// is still empty, for example when no user matched.
		JdbcUtils.forEachRow(connection, sqlToUse, crh);
	}
}

/*
 * Loads every user, table, view and column from the dbo system tables in one query per catalog,
 * instead of per schema or per table. The base class's getSchemas calls loadFromCatalogs when its
 * schema list is empty. That method switches the connection to each catalog and streams the
 * query's rows through a ColumnRowHandler, which fills the base class's caches. loadTables and
 * loadColumns do nothing, so every cached entry comes from that pass, and name lookups compare
 * case-sensitively.
 */
package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.dialect2.JdbcUtils;
import com.valsalia.data.export.database.dialect2.RowHandler;
import com.valsalia.data.export.mapping3.TypeProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class MssqlMetadata extends SchemaCachingMetadata {

	/**
	 * Set at construction; true picks commaJoinSql, and false picks leftJoinSql.
	 */
	private boolean useCommaJoin;

	/**
	 * This inner join lists only users that own tables or views. NULLABLE reads one bit of status:
	 * 8 / 8 % 2 is 1 and gives 'Y', while 0 gives 'N'. Types 'S' and 'U' become TABLE and 'V'
	 * becomes VIEW. Rows are sorted by user, object and column id, which is the grouping the
	 * handler needs.
	 */
	private String commaJoinSql = " select a.name username,b.name table_name, c.name column_name, d.name datatype, "
			+ " c.length alength, c.prec data_precision, c.scale data_scale,   case when c.status / 8 % 2 = 1 then 'Y' else 'N' end NULLABLE, "
			+ "c.colid column_id, c.cdefault data_default, null character_set_name, c.length char_col_decl_length,  "
			+ "   c.length char_length,    'C' char_used,    CASE WHEN b.type in ('S','U') then 'TABLE' ELSE 'VIEW' end object_type  "
			+ "   from dbo.sysusers a, dbo.sysobjects b,dbo.syscolumns c,dbo.systypes d  where "
			+ "a.uid=b.uid and b.id=c.id and c.usertype=d.usertype    and b.type in ('S','U','V')       order by a.uid,b.id,c.colid";

	/**
	 * The left joins keep users that own no objects; they come back with a null table name, which
	 * the handler records as an empty schema.
	 */
	private String leftJoinSql = " select a.name username,b.name table_name, c.name column_name, d.name datatype, \n"
			+ " c.length alength, c.prec data_precision, c.scale data_scale,  \n"
			+ " case when c.status / 8 % 2 = 1 then 'Y' else 'N' end NULLABLE,\n"
			+ " c.colid column_id, c.cdefault data_default, null character_set_name, c.length char_col_decl_length,   \n"
			+ "c.length char_length,  \n"
			+ " 'C' char_used,    CASE WHEN b.type in ('S','U') then 'TABLE' ELSE 'VIEW' end object_type "
			+ " \n from dbo.sysusers a\n" + "left join dbo.sysobjects b on "
			+ "(a.uid=b.uid and b.type in ('S','U','V'))\n" + "left join dbo.syscolumns c on "
			+ "(b.id=c.id )\n" + "left join dbo.systypes d   " + " on  (c.usertype=d.usertype)\n"
			+ "order by a.uid,b.id,c.colid";

	public MssqlMetadata(Connection con, TypeProvider typeReg, boolean useJoin) {
		super(con, typeReg);
		useCommaJoin = useJoin;

	}

	protected void loadTables(QualifiedName sch) {

	}

	protected void loadColumns(Table tab, TypeProvider typeRegistry) {

	}

	protected boolean namesMatch(String name1, String name2) {
		return name1.equals(name2);
	}

	protected void loadFromCatalogs() throws SQLException {

		// setCatalog changes the connection's current catalog, so the connection is left on the
		// last catalog listed.
		ResultSet rs = connection.getMetaData().getCatalogs();
		try {
		String catalog = null;
		while (rs.next()) {
			catalog = rs.getString(1);
			connection.setCatalog(catalog);
			String sqlToUse = useCommaJoin ? commaJoinSql : leftJoinSql;

			// A new handler for each catalog starts with empty last-owner and last-table state and
			// tags each schema with that catalog's name.
			RowHandler crh = new ColumnRowHandler(catalog, this, typeRegistry);
			JdbcUtils.forEachRow(connection, sqlToUse, crh);
		}
		} finally {
			rs.close();
		}
	}
}

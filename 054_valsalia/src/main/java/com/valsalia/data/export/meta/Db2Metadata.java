package com.valsalia.data.export.meta;

import com.valsalia.data.export.column.Column;
import com.valsalia.data.export.column.QualifiedName;
import com.valsalia.data.export.column.Table;
import com.valsalia.data.export.column.TableFactory;
import com.valsalia.data.export.dialect2.JdbcUtils;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.TypeProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The type Db 2 metadata. */
class Db2Metadata extends BaseMetadata {

	/**
	 * Instantiates a new Db 2 metadata.
	 * @param con
	 *            the con
	 * @param typeReg
	 *            the type reg
	 */
	public Db2Metadata(Connection con, TypeProvider typeReg) {
		super(con, typeReg);
	}

	/**
	 * Add schema boolean.
	 * @param s
	 *            the s
	 * @return the boolean
	 */
	public boolean addSchema(QualifiedName s) {

		// Always throws; schemas come only from SYSIBM.SYSSCHEMATA.
		throw new UnsupportedOperationException("Add schema is not supported by this class");
	}

	/**
	 * Gets schema.
	 * @param name
	 *            the name
	 * @return the schema
	 * @throws SQLException
	 *             the sql exception
	 */
	public QualifiedName getSchema(String name) throws SQLException {

		// System schemas are excluded, so asking for one of them returns null as if it did not
		// exist.
		String sql = " select NAME from  SYSIBM.SYSSCHEMATA where NAME not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS','SYSFUN','SYSPROC','NULLID','SQLJ') AND NAME=?";
		ResultSet rs = null;
		try {

			rs = JdbcUtils.executeQuery(connection, sql, new String[] { name });

			if (rs.next()) {
				String owner = rs.getString(1);
				return TableFactory.createSchema(null, owner);
			}
			return null;

		} finally {
			// Closed in finally so the result set is released also when reading a row throws.
			JdbcUtils.close(rs, true);
		}
	}

	/**
	 * Gets columns.
	 * @param table
	 *            the table
	 * @return the columns
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getColumns(Table table) throws SQLException {

		// Columns follow the same layout ColumnRowHandler reads, though only positions 3 to 9 are
		// used here. Character types with codepage 0 get a FORBITDATA suffix, e.g. VARCHAR becomes
		// VARCHARFORBITDATA. colno is zero-based, so colno+1 gives a one-based column id.
		String sql = "select tb.creator username,   tb.name table_name,   col.name column_name, "
				+ "              case when col.codepage=0 AND col.typename IN ('CHAR','VARCHAR','LONGVAR') THEN col.typename||'FORBITDATA' "
				+ "                    ELSE col.typename END datatype,                 "
				+ "col.longlength alength,   col.longlength data_precision,               "
				+ " col.scale data_scale,  col.nulls NULLABLE,   colno+1 column_id,              "
				+ " col.default data_default,  col.codepage  character_set_name,               "
				+ " col.length char_col_decl_length,  col.length char_length,              "
				+ " 'C' char_used,    CASE WHEN tb.TYPE='T' then 'TABLE' ELSE 'VIEW' end object_type       "
				+ " from  sysibm.syscolumns col,sysibm.systables tb      "
				+ "  where col.tbname=tb.name and col.tbcreator=tb.creator and      "
				+ "    tb.creator not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS')       "
				+ " and  tb.creator=? and tb.name=?    and tb.type in ('T','V')       "
				+ " order by tb.creator, tb.name,col.colno";

		ResultSet rs = null;
		List items = new ArrayList();
		try {

			rs = JdbcUtils.executeQuery(connection, sql,
					new String[] { table.getOwner().getName(), table.getName() });
			while (rs.next()) {

				String name = rs.getString(3);
				String typeStr = rs.getString(4);

				// The type is passed on as returned; ColumnRowHandler instead falls back to
				// varchar.
				DataType type = typeRegistry.getType(typeStr);

				int p0 = rs.getInt(5);
				int p1 = rs.getInt(6);
				int p2 = rs.getInt(7);
				// A zero precision falls back to the length, e.g. length 20 and precision 0 give
				// precision 20.
				if (p1 == 0)
					p1 = p0;

				String nullable = rs.getString(8);
				// Only the value "Y" makes the column nullable; any other value, including null,
				// gives false.
				Column column = TableFactory.createColumn(name, type, "Y".equals(nullable), p1, p2,
						rs.getInt(9));

				items.add(column);
			}

			return items;

		} finally {
			JdbcUtils.close(rs, true);
		}
	}

	/**
	 * Gets indexes.
	 * @param table
	 *            the table
	 * @return the indexes
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getIndexes(Table table) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets schemas.
	 * @return the schemas
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getSchemas() throws SQLException {
		// Every call queries the catalog again; nothing is cached.
		String sql = " select NAME from  SYSIBM.SYSSCHEMATA where NAME not in ('SYSIBM','SYSCAT','SYSSTAT','SYSIBMADM','SYSTOOLS','SYSFUN','SYSPROC','NULLID','SQLJ') ";
		List schemas = new ArrayList();
		ResultSet rs = null;
		try {

			rs = JdbcUtils.executeQuery(connection, sql);
			while (rs.next()) {
				String sch = rs.getString(1);
				schemas.add(TableFactory.createSchema(null, sch));
			}
			return schemas;

		} finally {
			JdbcUtils.close(rs, true);
		}
	}

	/**
	 * Gets table.
	 * @param schema
	 *            the schema
	 * @param name
	 *            the name
	 * @return the table
	 * @throws SQLException
	 *             the sql exception
	 */
	public Table getTable(QualifiedName schema, String name) throws SQLException {
		// TYPE 'T' maps to 0 and is created as a table; every other type maps to 1. Only the first
		// matching row is used.
		String sql = "select  CASE WHEN TYPE='T' then 0 ELSE 1 end object_type, name"
				+ " from sysibm.systables where creator=? and name=?";
		ResultSet rs = null;
		List items = new ArrayList();
		try {

			rs = JdbcUtils.executeQuery(connection, sql, new String[] { schema.getName(), name });
			while (rs.next()) {

				int objectType = rs.getInt(1);
				Table table = TableFactory.createTable(schema, rs.getString(2), objectType == 0);
				return table;
			}

		} finally {
			JdbcUtils.close(rs, true);
		}
		return null;
	}

	/**
	 * Gets tables.
	 * @param schema
	 *            the schema
	 * @return the tables
	 * @throws SQLException
	 *             the sql exception
	 */
	public List getTables(QualifiedName schema) throws SQLException {
		// Returns both tables and views of the schema. TYPE 'T' becomes a table.
		String sql = "select  CASE WHEN TYPE='T' then 0 ELSE 1 end object_type, name"
				+ " from sysibm.systables where creator=?";
		ResultSet rs = null;
		List items = new ArrayList();
		try {

			rs = JdbcUtils.executeQuery(connection, sql,
					new String[] { schema.getName() });
			while (rs.next()) {

				int objectType = rs.getInt(1);
				Table table = TableFactory.createTable(schema, rs.getString(2), objectType == 0);
				items.add(table);
			}

			return items;

		} finally {
			JdbcUtils.close(rs, true);
		}
	}

	/**
	 * Has table boolean.
	 * @param schema
	 *            the schema
	 * @param name
	 *            the name
	 * @return the boolean
	 * @throws SQLException
	 *             the sql exception
	 */
	public boolean hasTable(QualifiedName schema, String name) throws SQLException {
		// Only whether a row exists matters; the selected columns are not read.
		String sql = "select  CASE WHEN TYPE='T' then 0 ELSE 1 end object_type, name "
				+ "from sysibm.systables where creator=? and name=?";
		ResultSet rs = null;
		List items = new ArrayList();
		try {

			rs = JdbcUtils.executeQuery(connection, sql, new String[] { schema.getName(), name });
			if (rs.next()) {
				return true;
			}

		} finally {
			JdbcUtils.close(rs, true);
		}
		return false;
	}
}

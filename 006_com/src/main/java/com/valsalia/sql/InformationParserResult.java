/*
 * Exposes the parse of an SQL text as a read-only result set with seven VARCHAR columns. The WHERE
 * clause must bind SQL_COMMAND to a parameter. collectBindings captures that parameter, and
 * openResultSet reads its value, parses it through the connection and turns the rows each parsed
 * statement writes into result rows. The built result is reused while the same SQL text is
 * requested again. closeCursor drops the cached result together with the connection.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.DbValue;
import com.valsalia.data.Parameter;
import com.valsalia.data.RowSource;

import com.valsalia.sql.common.CachedResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class InformationParserResult extends AbstractRowSet {

	private AbstractConnection connection;

	private Parameter sqlCommandParam;
	private com.valsalia.sql.common.Column[] columns2;
	private CachedResultSet cachedResult;
	private String cachedSql = null;

	protected InformationParserResult(AbstractConnection connection, String sql,
			ConnectionConfig config) throws SQLException {
		super(sql, config);
		this.connection = connection;
		// The column order fixes the meaning of each slot in the seven-element rows built by
		// openResultSet.
		columns2 = new com.valsalia.sql.common.Column[] {
				new com.valsalia.sql.common.Column(null, 0, "SQL_TYPE", Types.VARCHAR, 1, 24, 0, 0, config.charSet),
				new com.valsalia.sql.common.Column(null, 1, "OBJECT_TYPE", Types.VARCHAR, 1, 16, 0, 0, config.charSet),
				new com.valsalia.sql.common.Column(null, 2, "OBJECT_NAME", Types.VARCHAR, 1, 16, 0, 0, config.charSet),
				new com.valsalia.sql.common.Column(null, 3, "SQL_COMMAND", Types.VARCHAR, 1, 128, 0, 0, config.charSet),
				new com.valsalia.sql.common.Column(null, 4, "OBJECT_ALIAS", Types.VARCHAR, 1, 16, 0, 0, config.charSet),
				new com.valsalia.sql.common.Column(null, 5, "TABLE_SCHEMA", Types.VARCHAR, 1, 16, 0, 0, config.charSet),
				new com.valsalia.sql.common.Column(null, 6, "REMARKS", Types.VARCHAR, 1, 128, 0, 0, config.charSet) };
		super.setColumns(columns2, false, config.charSet);
	}

	protected int matchIndex(int opcode, String value, Object[] update) throws SQLException {
		return 0;
	}

	protected void collectBindings(int connection, ObjectArrayList updateKeys, ObjectArrayList values,
			int updateCount, boolean countFlag, boolean clear)
			throws SQLException {

		// updateKeys and values are parallel lists, so the same index is removed from both to keep
		// them aligned. The search stops at the first operator-1036 condition that has SQL_COMMAND
		// on either side and a parameter on the other.
		for( int i = 0; i < updateKeys.size(); i++ ) {
			RowSource k = (RowSource) updateKeys.get(i);
			if( k.operator == 1036 ) {
				if( k.column instanceof DbValue
						&& ((DbValue) k.column).getSource().equalsIgnoreCase2("SQL_COMMAND")
						&& k.operand instanceof Parameter ) {
					updateKeys.removeAt(i);
					values.removeAt(i);
					sqlCommandParam = (Parameter) k.operand;
					break;
				} else if( k.operand instanceof DbValue
						&& ((DbValue) k.operand).getSource().equalsIgnoreCase2("SQL_COMMAND")
						&& k.column instanceof Parameter ) {
					updateKeys.removeAt(i);
					values.removeAt(i);
					sqlCommandParam = (Parameter) k.column;
					break;
				}
			}
		}

		// Once captured, the parameter stays in the field, so a later call that finds no match
		// does not throw.
		if( sqlCommandParam == null )
			throw ErrorFactory.create(
					"INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",
					270337);

	}

	protected ResultSet openResultSet() throws SQLException {
		String sql = (String) sqlCommandParam.readValue(96, null);
		// A changed SQL text discards the cached result so the new text is parsed; an equal text
		// reuses the result without parsing again.
		if( cachedSql != null && !cachedSql.equals(sql) ) {
			cachedSql = null;
			cachedResult = null;
		}

		if( cachedResult == null ) {
			ParsedQuery query = connection.parseView(sql);
			cachedSql = sql;
			ObjectArrayList cs = new ObjectArrayList();
			for( int i = 0; i < query.statements.size(); i++ ) {
				BaseDdl fi = (BaseDdl) query.statements.get(i);
				ObjectArrayList buf = new ObjectArrayList();
				fi.writeTo(buf);
				for( int j = 0; j < buf.size(); j++ ) {
					Object[] o = (Object[]) buf.get(j);
					// Each source row has four or five entries. Slots 0, 1 and 3 are copied as
					// they are, slot 2 is resolved by its type, and a fifth entry becomes REMARKS.
					// For example, a DROP SEQUENCE row gives SQL_TYPE "DROP SEQUENCE", OBJECT_TYPE
					// "TABLE", the table name as OBJECT_NAME and the statement name as
					// SQL_COMMAND.
					Object[] values = new Object[7];
					values[0] = o[0];
					values[1] = o[1];
					values[3] = o[3];
					if( o[2] instanceof ConnectionProperties ) { //table
						ConnectionProperties e = (ConnectionProperties) o[2];
						values[2] = e.getTableName();
						// The schema name goes to index 4 (OBJECT_ALIAS) and the catalog name to
						// index 5 (TABLE_SCHEMA).
						values[4] = e.getSchemaName();
						values[5] = e.getCatalogName();
					} else if( o[2] instanceof Column ) {
						values[2] = ((Column) o[2]).getStringValue();
					} else if( o[2] instanceof KeyDescriptor ) {
						KeyDescriptor def = (KeyDescriptor) o[2];
						values[2] = def.getName(null);
						values[6] = def.description;
					} else if( o[2] instanceof KeyWrapper ) {
						KeyWrapper p = (KeyWrapper) o[2];
						values[2] = p.asString();
					} else if( o[2] instanceof DbValue ) {
						DbValue c = (DbValue) o[2];
						values[2] = c.getSource().asString();
						values[4] = c.getLabel();
					} else if( o[2] instanceof TransactionOptions ) {
						String is="";
						switch( ((TransactionOptions) o[2]).isolation ) {
						case Connection.TRANSACTION_READ_COMMITTED:
							is = "READ_COMMITTED";
							break;
						case Connection.TRANSACTION_READ_UNCOMMITTED:
							is = "READ_UNCOMMITTED";
							break;
						case Connection.TRANSACTION_REPEATABLE_READ:
							is = "REPEATABLE_READ";
							break;
						case Connection.TRANSACTION_SERIALIZABLE:
							is = "SERIALIZABLE";
							break;
						// Any isolation level other than the four standard ones is reported as
						// NONE.
						default:
							is = "NONE";
							break;
						}
						values[2] = is;
					} else {
						values[2] = o[2];
					}

					// A fifth entry overwrites any description already set from a KeyDescriptor
					// above.
					if( o.length == 5 ) {
						values[6] = o[4];
					}
					cs.add(values);
				}
			}
			cachedResult = new CachedResultSet(columns2, cs, connection.getConfig().charSet);
		}
		return cachedResult;
	}

	protected void closeCursor(int reason) throws SQLException {
		super.closeCursor(reason);
		if( this.cachedResult != null ) {
			try {
				cachedResult.close();
			} catch(SQLException ex) {
				;
			} finally {
				cachedResult = null;
			}
			// The connection is dropped only when a cached result existed.
			connection = null;
		}
	}

}

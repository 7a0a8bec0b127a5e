/*
 * Serves the virtual tables TABLES, COLUMNS, SCHEMATA and DATABASES by turning the statement's
 * condition into arguments for the connection's JDBC DatabaseMetaData calls. The constructor
 * captures equality filters before setting the result columns. openResultSet then runs the
 * matching call once and keeps its ResultSet, and releaseIndex closes and clears it so the next
 * open queries again.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.MemoryResultSet;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataResultSet extends RowCursor{
	private int resultKind;

	private AbstractConnection connection;
	
	private ResultSet resultSet;

	private String catalog;
	
	private String schemaPattern;
	
	private String tableNamePattern;
	
	private String[] tableTypes;
	
	private String columnNamePattern;
	
	// result kinds: 1 schemas, 21 tables, 31 columns, 81 databases
	protected static MetaDataResultSet create(AbstractConnection connection, com.valsalia.sql.StatementInfo table) throws SQLException {
		// Names are matched ignoring case; any other name leaves kind at -1, and create returns
		// null.
		int kind=-1;
		if ("TABLES".equalsIgnoreCase(table.getName())) {
			kind=21;
		} else if ("COLUMNS".equalsIgnoreCase(table.getName())){
			kind=31;
		} else if ("SCHEMATA".equalsIgnoreCase(table.getName())){
			kind=1;
		} else if ("DATABASES".equalsIgnoreCase(table.getName())){
			kind=81;
		}
		return kind>0? new MetaDataResultSet(kind, connection, table): null;
	}
	
	public MetaDataResultSet (int kind, AbstractConnection connection, com.valsalia.sql.StatementInfo table) throws SQLException {
		super(table.getName(), connection.getConfig());
		this.resultKind=kind;
		this.connection=connection;
		acceptConditions(table.getCondition());
		super.setColumns(com.valsalia.sql.common.ColumnInfo.createMetaDataColumns(kind, connection.getConfig(), connection.getEncoding()), true, connection.getEncoding());
	}
	
	/** Takes, of CONDITION's AND terms, the filters that acceptCondition captures. */
	private void acceptConditions(Object condition) {
		com.dorlafen.global.ObjectArrayList terms = com.valsalia.aggregate.Operators.toList(condition, 1042);
		for (int i = 0; i < terms.size(); i++) {
			if (terms.getElement(i) instanceof com.valsalia.aggregate.ColumnSet) {
				acceptCondition((com.valsalia.aggregate.ColumnSet) terms.getElement(i));
			}
		}
	}

	/**
	 * Captures a filter only from a term of operator type 1036 that pairs a column reference with
	 * a String constant, on either side. The first constant seen for each column wins, and later
	 * ones return false: for TABLE_NAME = 'ORDERS' AND TABLE_NAME = 'X', tableNamePattern becomes
	 * "ORDERS". Returns true only when a value was captured.
	 */
	protected boolean acceptCondition(com.valsalia.aggregate.ColumnSet condition) {
		boolean addAsIndex=false;
		if (condition.opType == 1036) {
			com.dorlafen.global.ColumnRef ref=null;
			String constant=null;
			if ( condition.operand instanceof com.dorlafen.global.ColumnRef && condition.value instanceof String) {
				ref=(com.dorlafen.global.ColumnRef)condition.operand;
				constant=(String)condition.value;
			} else if (condition.value instanceof com.dorlafen.global.ColumnRef && condition.operand instanceof String) {
				ref=(com.dorlafen.global.ColumnRef)condition.value;
				constant=(String)condition.operand;
			}
			String column =null;
			if (ref != null) {
				if (ref.getValue() instanceof com.valsalia.sql.common.ColumnInfo) {
					com.valsalia.sql.common.ColumnInfo columnInfo=(com.valsalia.sql.common.ColumnInfo)ref.getValue();
					column =columnInfo.getColumnName();

				} else {					
					// Without a ColumnInfo the identifier's own name is used; a term with no
					// column reference leaves column null, which matches none of the names below.
					column=ref.getIdent().getName();
				}
			}
			if ("TABLE_CAT".equalsIgnoreCase(column) || "TABLE_CATALOG".equalsIgnoreCase(column)) {
				if (catalog==null) {
					addAsIndex=true;
					catalog=constant;
				}
			} else if ("TABLE_SCHEM".equalsIgnoreCase(column)) {
				if (schemaPattern==null) {
					addAsIndex=true;
					schemaPattern=constant;
				}
			} else if ("TABLE_NAME".equalsIgnoreCase(column)) {
				if (tableNamePattern==null) {
					addAsIndex=true;
					tableNamePattern=constant;
				}
			} else if ("COLUMN_NAME".equalsIgnoreCase(column)) {
				if (columnNamePattern==null){
					addAsIndex=true;
					columnNamePattern=constant;
				}
			} else if ("TABLE_TYPE".equalsIgnoreCase(column)) {
				if (tableTypes==null) {
					addAsIndex=true;
					// A TABLE_TYPE filter becomes a one-element type array, so only that single
					// type is requested.
					tableTypes=new String[] {constant};
				}
			}
		}
		return addAsIndex;
	}
	
	@Override
	protected ResultSet openResultSet() throws SQLException {
		// The metadata query runs at most once until releaseIndex clears resultSet; a filter that
		// was never captured is passed as null.
		if (resultSet==null) {
			DatabaseMetaData databaseMetaData=connection.getMetaData();
			switch(resultKind){
			case 1:
				resultSet=databaseMetaData.getSchemas(catalog, schemaPattern);
				break;
			case 21:
				resultSet=databaseMetaData.getTables(catalog, schemaPattern, tableNamePattern, tableTypes);
				break;
			case 31:
				resultSet=databaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
				break;
			case 81:
				// DATABASES rows come from the connection's own database list, wrapped in an
				// in-memory result set whose columns come from the same createMetaDataColumns call
				// the constructor makes.
				com.valsalia.sql.common.ColumnInfo[] columns=com.valsalia.sql.common.ColumnInfo.createMetaDataColumns(81, connection.getConfig(), connection.getEncoding());
				resultSet=new MemoryResultSet(columns, connection.getDatabaseEntries(catalog, schemaPattern, null), connection.getEncoding());
			}
		}
		return resultSet;
	}

	@Override
	protected void releaseIndex(int maxActive) throws SQLException {
		super.releaseIndex(maxActive);
		if (resultSet!=null) {
			// A failure to close is ignored, and resultSet is cleared either way, so the next
			// openResultSet issues a fresh query.
			try {
				resultSet.close();
			} catch (SQLException e) {}
			finally {
				resultSet =null;
			}
		}
	}
	
	@Override
	protected int resolveIndex(int limit, String orderBy, Object[] inList) throws SQLException {
		// With no catalog filter and no configured catalog, 0 is returned without calling the
		// superclass.
		if (catalog==null && connection.getConfig().catalog==null) {
			return 0;
		}
		return super.resolveIndex(limit, orderBy, inList);
	}
}

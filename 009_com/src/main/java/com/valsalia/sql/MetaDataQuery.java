/*
 * Answers queries on the names TABLES, COLUMNS, SCHEMATA and DATABASES as a virtual table whose
 * rows come from the connection's metadata. forMetaQuery maps the name to a type code, and the
 * constructor defines that type's columns. Equality filters that are offered to acceptFilterRow
 * are stored as catalog, schema, table, column and type arguments. openResult then builds the
 * result set once from them, and closeResult drops it so the next open builds it again.
 */
package com.valsalia.sql;

import com.dorlafen.global.TableReference;
import com.dorlafen.sql.MetaColumn;
import com.dorlafen.sql.MetaResultSet;
import com.valsalia.aggregate.ColumnReference;
import com.valsalia.aggregate.Expression;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataQuery extends VirtualTable {
	private int metaType;
	private ConnectionHandle connection;
	private ResultSet resultSet;
    private String catalogName;
	private String schemaName;
	private String tableName;
	private String[] tableTypes;
	private String columnName;
	
	protected static MetaDataQuery forMetaQuery(ConnectionHandle connection, TableReference query) throws SQLException {
		int metaType = -1;
		if("TABLES".equalsIgnoreCase(query.getName()))
			metaType = 21;
		else if("COLUMNS".equalsIgnoreCase(query.getName()))
			metaType = 31;
		else if("SCHEMATA".equalsIgnoreCase(query.getName()))
			metaType = 1;
		else if("DATABASES".equalsIgnoreCase(query.getName()))
			metaType = 81;
			
		// Any other table name yields null instead of a query.
		return metaType > 0 ? new MetaDataQuery(metaType, connection, query) : null;
	}
	
	public MetaDataQuery(int metaType, ConnectionHandle connection, TableReference query) throws SQLException {
		super(query.getName(), connection.getSettings());
		this.metaType = metaType;
		this.connection = connection;
		
		// define column information
		setAlias(query.getAlias());
		super.defineColumns(MetaColumn.createColumns(metaType, connection.getSettings(), connection.getOptions()), true, connection.getOptions());
	}

	/**
	 * Captures an equality filter (operator 1036) between a column and a string literal, on either
	 * side, as a metadata argument. Only the first filter for each argument is kept: it returns
	 * true when the filter was captured, and false for any other expression or a repeat.
	 */
	protected boolean acceptFilterRow(Expression expr) {
		boolean retVal;		
		retVal = false;
		
		if(expr.operator == 1036) {
			ColumnReference col = null;
			String value = null;
			if(expr.left instanceof ColumnReference && expr.right instanceof String) {
				col = (ColumnReference)expr.left;
				value = (String)expr.right;
			}
			else if(expr.right instanceof ColumnReference && expr.left instanceof String) {
				col = (ColumnReference)expr.right;
				value = (String)expr.left;
			}
			
			String colName = null;
			if(col != null) {
				// A MetaColumn supplies its own name; any other column uses the name held by the
				// reference.
				if(col.getColumn() instanceof MetaColumn) colName = ((MetaColumn)col.getColumn()).getName();
				else						 colName = col.getColumnName();
			}
			
			if("TABLE_CAT".equalsIgnoreCase(colName) || "TABLE_CATALOG".equalsIgnoreCase(colName)) {
					if(catalogName == null) {
						retVal = true;
						catalogName = value;
					}
			}
			else if("TABLE_SCHEM".equalsIgnoreCase(colName)) {
				if(schemaName == null) {
					retVal = true;
					schemaName = value;
				}
			}
			else if("TABLE_NAME".equalsIgnoreCase(colName)) {
				if(tableName == null) {
					retVal = true;
					tableName = value;
				}
			}
			else if("COLUMN_NAME".equalsIgnoreCase(colName)) {
				if(columnName == null) {
					retVal = true;
					columnName = value;
				}
			}					
			else if("TABLE_TYPE".equalsIgnoreCase(colName)) {
				// The single type value is wrapped in an array, as getTables takes a list of
				// types.
				if(tableTypes == null) {
					retVal = true;
					tableTypes = new String[] { value };
				}
			}
		}
		
		return retVal;
	}

	// results come from the connection's metadata
	@Override
	protected ResultSet openResult() throws SQLException {
		// Built only once and reused until closeResult, so filters have to be captured before the
		// first call.
		if(resultSet == null) {
			DatabaseMetaData dmd = connection.getMetaData();
			
			String catalogPattern = catalogName;
			String _catalog=connection.getCatalog();
			// A non-null connection catalog is joined with the filter when it does not already end
			// with it, ignoring case: catalog data with filter sales gives data/sales, while
			// filter DATA gives data.
			if(_catalog!=null){
				if(catalogPattern!=null&&!_catalog.toLowerCase().endsWith(catalogPattern.toLowerCase()))
					catalogPattern = _catalog+"/"+catalogPattern;
				else
					catalogPattern = _catalog;
			}
			// DATABASES is listed through the connection and wrapped in a MetaResultSet; the other
			// types call DatabaseMetaData directly.
			switch(metaType) {
			case 81:
				MetaColumn ce[] = MetaColumn.createColumns(81, connection.getSettings(), connection.getOptions());
				resultSet = new MetaResultSet(ce, connection.listCatalogs(catalogPattern, schemaName, connection.getOptions()), connection.getOptions());
				break;
			case 1:
				resultSet = dmd.getSchemas(catalogPattern, schemaName);
				break;
			case 21:
				resultSet = dmd.getTables(catalogPattern, schemaName, tableName, tableTypes);
				break;
			case 31:
				resultSet = dmd.getColumns(catalogPattern, schemaName, tableName, columnName);
				break;
			}
		}
		return resultSet;
	}

	@Override
	protected void closeResult(int cat) throws SQLException {
		super.closeResult(cat);
		// Close errors are ignored and the field is always cleared, so that a later openResult
		// builds a new result.
		if(resultSet != null) {
			try {
				resultSet.close();
			}
			catch(SQLException ignored) {
			}
			finally {
					resultSet = null;
			}
		}
	}

	@Override
	protected int checkCatalog(int p, String selectStr, Object[] whereOuter) throws SQLException{
		// With no catalog filter and no catalog path set, the catalog cannot vary, so 0 is
		// returned without calling the base check.
		if (catalogName == null && connection.getSettings().catalogPath == null) {
			// nothing to vary
			return 0;
		}
		return super.checkCatalog(p, selectStr, whereOuter);
	}
}

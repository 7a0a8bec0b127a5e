/*
 * Answers JDBC metadata queries for a connection by combining fixed answers, values read from the
 * AbstractConnection, and row lists that the connection builds. The connection and url are set
 * once at construction and shared by every method. Capability flags are either constants or read
 * from the connection, and size limits are picked by a switch on the config's connectionId. Each
 * result-set query first fixes a column layout, either built inline as a Column array or taken
 * from Column.createMetaDataColumns by a numeric code. It then pairs that layout with rows from
 * the connection, or an empty row list, in a CachedResultSet tagged with the url.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.global.DriverInfo;
import com.valsalia.sql.common.BaseConnection;
import com.valsalia.sql.common.BaseDatabaseMetaData;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Extends BaseDatabaseMetaData, which reaches the connection through getBaseConnection, so both
 * this class and its base read the same connection object.
 */
public class HxttDatabaseMetaData extends BaseDatabaseMetaData {
	/**
	 * Exposes the same AbstractConnection held in the field as a BaseConnection, so the base class
	 * and this subclass always see one connection.
	 */
	protected BaseConnection getBaseConnection() {
		return connection;
	}
	/**
	 * Starts as null and is assigned only in the constructor; every delegating method dereferences
	 * it, so constructing with a null connection fails with NullPointerException on the first such
	 * call.
	 */
	private AbstractConnection connection = null;
	/**
	 * Passed to every Column and CachedResultSet this class creates, so all result sets carry the
	 * url given at construction.
	 */
	private String url = null;
	/**
	 * Package-private, so only code in com.valsalia.sql can create this metadata; nothing is
	 * validated here.
	 */
	HxttDatabaseMetaData(AbstractConnection conn,String url1) { connection = conn; url = url1;}
		
	/**
	 * Fixed answer with no per-table check against the connection.
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}
	/**
	 * Read from the connection on each call rather than cached, so a later change to the
	 * connection's read-only state is reflected here.
	 */
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}	
	public String getDatabaseProductName() throws SQLException {
		// getVersionIndex() must be a valid row of DriverInfo.driverNames, or this throws
		// ArrayIndexOutOfBoundsException. Only the first entry of that row is used.
		return "HXTT " + DriverInfo.driverNames[connection.getVersionIndex()][0];
	}
	/**
	 * Built by calling getDatabaseProductName and appending a space and the operation name. For
	 * example, a product name "HXTT A" and an operation name "B" give "HXTT A B". The product
	 * name's array lookup runs first, so it can throw here too.
	 */
	public String getDatabaseProductVersion() throws SQLException {
		return getDatabaseProductName() + " " + connection.getOperationName();
	}
	public String getDriverName() throws SQLException {
		return connection.getDriverVersionString();
	}
	public String getDriverVersion() throws SQLException {
		return connection.getOperationName();
	}
	public int getDriverMajorVersion() {
		return connection.getMaxColumnNameLength();
	}
	public int getDriverMinorVersion() {
		return connection.getMaxTableNameLength();
	}
	/**
	 * usesLocalFiles and usesLocalFilePerTable test the same version index with == and !=, so for
	 * any index exactly one of the two returns true.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return connection.getVersionIndex() == 9;
	}
	public boolean usesLocalFilePerTable() throws SQLException {
		return connection.getVersionIndex() != 9;
	}
	/**
	 * Paired with storesMixedCaseIdentifiers on the same == / != test of version index 9, so
	 * exactly one of the two case answers is true for any connection.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return connection.getVersionIndex() == 9;
	}
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return connection.getVersionIndex() != 9;
	}
	/**
	 * Returns the very connection object passed to the constructor, not a copy.
	 */
	public java.sql.Connection getConnection() throws SQLException {
		return connection;
	}
	/**
	 * Limits in this group are chosen by connectionId from the connection's config, and any id
	 * without a case returns 0, which JDBC reads as no known limit. For example, id 8 gives 25, id
	 * 10 gives 64, and any unlisted id gives 0.
	 */
	public int getMaxColumnNameLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 2: return 11;
	        case 8: return 25;
	        case 10: return 64;
	        default:
	            return 0;
	    }
	}
	/**
	 * Only ids 8 and 10 report an index column limit (16 and 10). Every other id falls to 0.
	 */
	public int getMaxColumnsInIndex() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 8: return 16; //索引字段
	        case 10: return 10; //索引字段
	        default:
	            return 0;
	    }
	}
	/**
	 * Ids 2, 8 and 10 report 255 columns and id 12 reports 256. All others give 0.
	 */
	public int getMaxColumnsInTable() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 2: return 255;
	        case 8: return 255;
	        case 10: return 255;
	        case 12: return 256;
	        default:
	            return 0;
	    }
	}
	public int getMaxCursorNameLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 10: return 64;
	        default:
	            return 0;
	    }
	}
	public int getMaxIndexLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 2: return 100;
	        default:
	            return 0;
	    }
	}
	public int getMaxProcedureNameLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 10: return 64;
	        default:
	            return 0;
	    }
	}
	/**
	 * The row size limit differs widely by id: 8192 for id 2, 32750 for id 8 and 4000 for id 10,
	 * else 0.
	 */
	public int getMaxRowSize() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 2: return 8192;
	        case 8: return 32750;
	        case 10: return 4000;
	        default:
	            return 0;
	    }
	}
	/**
	 * Only id 10 reports a statement length limit (65536), so callers must treat 0 from other ids
	 * as unknown, not as zero length.
	 */
	public int getMaxStatementLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 10: return 65536;
	        default:
	            return 0;
	    }
	}
	public int getMaxTableNameLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 8: return 79;
	        case 10: return 64;
	        default:
	            return 0;
	    }
	}
	public int getMaxUserNameLength() throws SQLException {
	    switch (connection.getConfig().connectionId){
	        case 10: return 20;
	        default:
	            return 0;
	    }
	}
    /**
     * Reports no transaction isolation as the default, regardless of connectionId or version
     * index.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        return java.sql.Connection.TRANSACTION_NONE;
    }
	/**
	 * Together with the next method, this says DDL inside a transaction commits it rather than
	 * being ignored.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return true;
	}
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
	    return false;
	}



	/**
	 * Result sets in this class follow one pattern. A Column array fixes each column's index,
	 * name, SQL type, nullability and display size. The connection then supplies the row list, and
	 * CachedResultSet joins them. Every column index passed to Column equals its array slot.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
	    Column[] columns= new Column[8];
	    columns[0]=new Column(null, 0 ,"PROCEDURE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[1]=new Column(null, 1 ,"PROCEDURE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[2]=new Column(null, 2 ,"PROCEDURE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[3]=new Column(null, 3 ,"NUM_INPUT_PARAMS", java.sql.Types.SMALLINT, DatabaseMetaData.columnNullable, 6  , 0, 0,url);
	    columns[4]=new Column(null, 4 ,"NUM_OUTPUT_PARAMS", java.sql.Types.SMALLINT, DatabaseMetaData.columnNullable, 6 , 0, 0,url);
	    columns[5]=new Column(null, 5 ,"NUM_RESULT_SETS", java.sql.Types.SMALLINT, DatabaseMetaData.columnNullable, 6 , 0, 0,url);
	    columns[6]=new Column(null, 6 ,"REMARKS", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[7]=new Column(null, 7 ,"PROCEDURE_TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
		// Compares references, not text. The schema filter is dropped only when the caller passes
		// the same String object for both arguments. For example, two identical string literals
		// are one interned object, so getProcedures("db", "db", p) clears the schema, while new
		// String("db") for the schema keeps it.
		if (catalog == schemaPattern && schemaPattern != null) {
			schemaPattern = null;
		}
	    // The rows come from the connection as given. Their order and width must match the eight
	    // columns above, since CachedResultSet is given both as they are.
	    return new CachedResultSet(columns, connection.getProcedures(catalog ,schemaPattern ,procedureNamePattern),url);
	}


	/**
	 * Unlike getProcedures, this method passes catalog and schema through without the same-object
	 * check, so a shared String object here still filters by schema.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern,String procedureNamePattern, String columnNamePattern) throws SQLException {
	    Column[] columns= new Column[13];
	    columns[0]=new Column(null, 0 ,"PROCEDURE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[1]=new Column(null, 1 ,"PROCEDURE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[2]=new Column(null, 2 ,"PROCEDURE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[3]=new Column(null, 3 ,"COLUMN_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[4]=new Column(null, 4 ,"COLUMN_TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[5]=new Column(null, 5 ,"DATA_TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[6]=new Column(null, 6 ,"TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[7]=new Column(null, 7 ,"PRECISION", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[8]=new Column(null, 8 ,"LENGTH", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[9]=new Column(null, 9 ,"SCALE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls , 6  , 0, 0,url);
	    columns[10]=new Column(null, 10 ,"RADIX", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[11]=new Column(null, 11 ,"NULLABLE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[12]=new Column(null, 12 ,"REMARKS", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
		// Rows come from the connection's getProcedureColumnsWithType and must line up with the 13
		// columns declared above.
		return new CachedResultSet(columns, connection.getProcedureColumnsWithType(catalog, schemaPattern, procedureNamePattern, columnNamePattern),url);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String types[]) throws SQLException {
	    // The layout is not built inline but taken from Column.createMetaDataColumns by code 21,
	    // with the connection's config and url passed along.
	    Column[] columns=Column.createMetaDataColumns( 21, connection.getConfig() ,url);


		// Same reference-equality rule as getProcedures: only an identical non-null String object
		// in both arguments clears the schema filter before the table lookup.
		if (catalog == schemaPattern && schemaPattern != null) {
			schemaPattern = null;
		}
		return new CachedResultSet(columns, connection.getTablesResult(catalog, schemaPattern, tableNamePattern, types),url);
	}

	/**
	 * The no-argument form passes null for both catalog and schema and uses the same layout code 1
	 * as the two-argument overload, so both return the same column shape.
	 */
	public java.sql.ResultSet getSchemas() throws SQLException {
		return new CachedResultSet( Column.createMetaDataColumns(1,connection.getConfig(),url),connection.getSchemas(null, null),url);
	}

	/** The schemas of the catalog that match the pattern. */
	public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Arguments go to the connection unchanged. There is no same-object schema check here,
		// unlike getTables and getColumns.
		return new CachedResultSet( Column.createMetaDataColumns(1,connection.getConfig(),url),connection.getSchemas(catalog, schemaPattern),url);
	}

	/**
	 * A single nullable TABLE_CAT column. The connection's catalog rows must have exactly that one
	 * value each.
	 */
	public ResultSet getCatalogs() throws SQLException {
		Column[] columns=new Column[1];
		columns[0]=new Column(null, 0 ,"TABLE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128 , 0, 0,url);
		return new CachedResultSet(columns, connection.getCatalogs(),url);
	}

	/**
	 * TABLE_TYPE is declared non-null, so each row from getTableTypesRows is expected to carry a
	 * type name.
	 */
	public ResultSet getTableTypes() throws SQLException {
		Column[] columns=new Column[1];
		columns[0]=new Column(null, 0 ,"TABLE_TYPE", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128 , 0, 0,url);
		return new CachedResultSet(columns, connection.getTableTypesRows(),url);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		// The schema is cleared before the fetch, so the connection sees a null schema whenever
		// the caller passed one String object for both catalog and schema.
		if (catalog == schemaPattern && schemaPattern != null) {
			schemaPattern = null;
		}
        // Rows are fetched before the layout is built, so a SQLException from the connection
        // leaves no result set half-made.
        ObjectArrayList rows = connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        return new CachedResultSet(Column.createMetaDataColumns(31,connection.getConfig(),url),rows,url);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return new CachedResultSet(Column.createMetaDataColumns(32,connection.getConfig(),url), connection.getPrimaryKeys(catalog, schema, table, columnNamePattern),url);
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return new CachedResultSet( Column.createMetaDataColumns(22,connection.getConfig(),url),connection.getSuperTypes(catalog, schemaPattern, tableNamePattern),url);
	}

	/**
	 * Scope and nullable are passed to the connection unchanged, and the layout comes from code
	 * 41.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return new CachedResultSet(Column.createMetaDataColumns(41,connection.getConfig(),url), connection.getBestRowIdentifier(catalog, schema, table, scope, nullable),url);
	}
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		Column[] columns= new Column[8];
	    columns[0]=new Column(null, 0 ,"SCOPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNullable  , 6  , 0, 0,url);
	    columns[1]=new Column(null, 1 ,"COLUMN_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[2]=new Column(null, 2 ,"DATA_TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[3]=new Column(null, 3 ,"TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[4]=new Column(null, 4 ,"COLUMN_SIZE", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[5]=new Column(null, 5 ,"BUFFER_LENGTH", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[6]=new Column(null, 6 ,"DECIMAL_DIGITS", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls , 6  , 0, 0,url);
	    columns[7]=new Column(null, 7 ,"PSEUDO_COLUMN", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    
	    return new CachedResultSet(columns, connection.getFunctions(catalog,schema, table),url);

	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
	    Column[] columns= new Column[6];
	    columns[0]=new Column(null, 0 ,"TABLE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[1]=new Column(null, 1 ,"TABLE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[2]=new Column(null, 2 ,"TABLE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[3]=new Column(null, 3 ,"COLUMN_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[4]=new Column(null, 4 ,"KEY_SEQ", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls   , 6 , 0, 0,url);
	    columns[5]=new Column(null, 5 ,"PK_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
		if (catalog == schema && schema != null) {
			schema = null;
		}

		ObjectArrayList rows = connection.getVersionColumns(catalog, schema, table);

        return new CachedResultSet(columns, rows ,url);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		if (catalog == schema && schema != null) {
			schema = null;
		}
		ObjectArrayList rows = connection.getSuperTables(catalog, schema, table);

        return new CachedResultSet(createImportedKeyColumns(url), rows ,url);
	}

	/**
	 * Builds a new 14-column array on every call, so each result set that uses it gets its own
	 * Column objects. It is static and reads only the url argument, not the instance fields.
	 */
	private static Column[] createImportedKeyColumns(String url) throws SQLException {
	    Column[] columns= new Column[14];
	    columns[0]=new Column(null, 0 ,"PKTABLE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[1]=new Column(null, 1 ,"PKTABLE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[2]=new Column(null, 2 ,"PKTABLE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[3]=new Column(null, 3 ,"PKCOLUMN_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls  , 128 , 0, 0,url);
	    columns[4]=new Column(null, 4 ,"FKTABLE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[5]=new Column(null, 5 ,"FKTABLE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[6]=new Column(null, 6 ,"FKTABLE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[7]=new Column(null, 7 ,"FKCOLUMN_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[8]=new Column(null, 8 ,"KEY_SEQ", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[9]=new Column(null, 9 ,"UPDATE_RULE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[10]=new Column(null, 10 ,"DELETE_RULE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[11]=new Column(null, 11 ,"FK_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[12]=new Column(null, 12 ,"PK_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[13]=new Column(null, 13 ,"DEFERRABILITY", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    return columns;
	}

	/**
	 * Reuses the 14-column layout from createImportedKeyColumns. The arguments reach the
	 * connection without the same-object schema check.
	 */
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		ObjectArrayList rows = connection.getExportedKeys(catalog, schema, table);
        return new CachedResultSet(createImportedKeyColumns(url), rows,url);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		ObjectArrayList rows = connection.getAttributes(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
        return new CachedResultSet(createImportedKeyColumns(url), rows,url);
	}
	/**
	 * Fields that JDBC defines as booleans (CASE_SENSITIVE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE,
	 * AUTO_INCREMENT) are declared as BIT with display size 1. The rows come entirely from
	 * connection.getTypeInfo.
	 */
	public ResultSet getTypeInfo() throws SQLException {
        Column[] columns= new Column[18];
	    columns[0]=new Column(null, 0 ,"TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[1]=new Column(null, 1 ,"DATA_TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[2]=new Column(null, 2 ,"PRECISION", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
	    columns[3]=new Column(null, 3 ,"LITERAL_PREFIX", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[4]=new Column(null, 4 ,"LITERAL_SUFFIX", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[5]=new Column(null, 5 ,"CREATE_PARAMS", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[6]=new Column(null, 6 ,"NULLABLE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[7]=new Column(null, 7 ,"CASE_SENSITIVE", java.sql.Types.BIT, DatabaseMetaData.columnNoNulls, 1 , 0, 0,url);
	    columns[8]=new Column(null, 8 ,"SEARCHABLE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[9]=new Column(null, 9 ,"UNSIGNED_ATTRIBUTE", java.sql.Types.BIT, DatabaseMetaData.columnNullable, 1 , 0, 0,url);
	    columns[10]=new Column(null, 10 ,"FIXED_PREC_SCALE", java.sql.Types.BIT, DatabaseMetaData.columnNoNulls, 1 , 0, 0,url);
	    columns[11]=new Column(null, 11 ,"AUTO_INCREMENT", java.sql.Types.BIT, DatabaseMetaData.columnNullable, 1 , 0, 0,url);
	    columns[12]=new Column(null, 12 ,"LOCAL_TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[13]=new Column(null, 13 ,"MINIMUM_SCALE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls  , 6  , 0, 0,url);
	    columns[14]=new Column(null, 14 ,"MAXIMUM_SCALE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[15]=new Column(null, 15 ,"SQL_DATA_TYPE", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[16]=new Column(null, 16 ,"SQL_DATETIME_SUB", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[17]=new Column(null, 17 ,"NUM_PREC_RADIX", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
		return new CachedResultSet(columns, connection.getTypeInfo(),url);
	}
	/**
	 * The unique and approximate flags are passed straight to the connection, so any filtering or
	 * estimation is done there. NON_UNIQUE is declared BIT.
	 */
	public ResultSet getIndexInfo(String catalog,String schema, String table, boolean unique, boolean approximate) throws SQLException {
        Column[] columns= new Column[13];
	    columns[0]=new Column(null, 0 ,"TABLE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[1]=new Column(null, 1 ,"TABLE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[2]=new Column(null, 2 ,"TABLE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
	    columns[3]=new Column(null, 3 ,"NON_UNIQUE", java.sql.Types.BIT, DatabaseMetaData.columnNoNulls, 1 , 0, 0,url);
	    columns[4]=new Column(null, 4 ,"INDEX_QUALIFIER", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[5]=new Column(null, 5 ,"INDEX_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[6]=new Column(null, 6 ,"TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNoNulls, 6 , 0, 0,url);
	    columns[7]=new Column(null, 7 ,"ORDINAL_POSITION", java.sql.Types.SMALLINT, DatabaseMetaData.columnNullable, 6 , 0, 0,url);
	    columns[8]=new Column(null, 8 ,"COLUMN_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
	    columns[9]=new Column(null, 9 ,"ASC_OR_DESC", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 1  , 0, 0,url);
	    columns[10]=new Column(null, 10 ,"CARDINALITY", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[11]=new Column(null, 11 ,"PAGES", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
	    columns[12]=new Column(null, 12 ,"FILTER_CONDITION", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        ObjectArrayList rows = connection.getIndexInfo(catalog, schema, table, unique, approximate);
        return new CachedResultSet(columns, rows,url);
	}
	
    public ResultSet getUDTs(String catalog,
                             String schemaPattern,
                             String typeNamePattern,
                             int[] types) throws SQLException {
        Column[] columns=new Column[7];
        columns[0]=new Column(null, 0 ,"TYPE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[1]=new Column(null, 1 ,"TYPE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[2]=new Column(null, 2 ,"TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[3]=new Column(null, 3 ,"CLASS_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[4]=new Column(null, 4 ,"DATA_TYPE", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[5]=new Column(null, 5 ,"REMARKS", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[6]=new Column(null, 6 ,"BASE_TYPE", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        return new CachedResultSet(columns, connection.getUdts(catalog,schemaPattern,typeNamePattern),url);
    }


	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}
	public boolean supportsSavepoints() throws SQLException {
		return true;
	}
	public boolean supportsNamedParameters() throws SQLException {
		return true;
	}
	public boolean supportsMultipleOpenResults() throws SQLException {
		return true;
	}
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}
	
	/**
	 * The seven-column layout is declared in full, but the row list is always empty. Callers get a
	 * valid result set with no rows, and the arguments are not read.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException{
	    Column[] columns=new Column[6];
        columns[0]=new Column(null, 0 ,"TYPE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[1]=new Column(null, 1 ,"TYPE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[2]=new Column(null, 2 ,"TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[3]=new Column(null, 3 ,"SUPERTYPE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[4]=new Column(null, 4 ,"SUPERTYPE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[5]=new Column(null, 5 ,"SUPERTYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
		return new CachedResultSet(columns, new ObjectArrayList(0) ,url);

	}
	

	/**
	 * Same approach as getSuperTypes: four declared columns and an always-empty row list, whatever
	 * the arguments.
	 */
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException{
	    Column[] columns=new Column[4];
        columns[0]=new Column(null, 0 ,"TABLE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[1]=new Column(null, 1 ,"TABLE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[2]=new Column(null, 2 ,"TABLE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[3]=new Column(null, 3 ,"SUPERTABLE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
		return new CachedResultSet(columns, new ObjectArrayList(0) ,url);

	}
	
	/**
	 * Returns the 21-column attribute layout with an always-empty row list. None of the four
	 * arguments are read.
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException{
	    Column[] columns=new Column[21];
        columns[0]=new Column(null, 0 ,"TYPE_CAT", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[1]=new Column(null, 1 ,"TYPE_SCHEM", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[2]=new Column(null, 2 ,"TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[3]=new Column(null, 3 ,"ATTR_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[4]=new Column(null, 4 ,"DATA_TYPE", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[5]=new Column(null, 5 ,"ATTR_TYPE_NAME", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[6]=new Column(null, 6 ,"ATTR_SIZE", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[7]=new Column(null, 7 ,"DECIMAL_DIGITS", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[8]=new Column(null, 8 ,"NUM_PREC_RADIX", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[9]=new Column(null, 9 ,"NULLABLE", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[10]=new Column(null, 10 ,"REMARKS", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[11]=new Column(null, 11 ,"ATTR_DEF", java.sql.Types.INTEGER, DatabaseMetaData.columnNullable, 11, 0, 0,url);
        columns[12]=new Column(null, 12 ,"SQL_DATA_TYPE", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[13]=new Column(null, 13 ,"SQL_DATETIME_SUB", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[14]=new Column(null, 14 ,"CHAR_OCTET_LENGTH", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 11, 0, 0,url);
        columns[15]=new Column(null, 15 ,"ORDINAL_POSITION", java.sql.Types.INTEGER, DatabaseMetaData.columnNoNulls, 1 , 0, 0,url);
        columns[16]=new Column(null, 16 ,"IS_NULLABLE", java.sql.Types.VARCHAR, DatabaseMetaData.columnNoNulls, 128, 0, 0,url);
        columns[17]=new Column(null, 17 ,"SCOPE_CATALOG", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[18]=new Column(null, 18 ,"SCOPE_SCHEMA", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[19]=new Column(null, 19 ,"SCOPE_TABLE", java.sql.Types.VARCHAR, DatabaseMetaData.columnNullable, 128, 0, 0,url);
        columns[20]=new Column(null, 20 ,"SOURCE_DATA_TYPE", java.sql.Types.SMALLINT, DatabaseMetaData.columnNullable, 6  , 0, 0,url);
		return new CachedResultSet(columns, new ObjectArrayList(0) ,url);
	}
	
	
	/**
	 * Both standard holdability values report true. Any other int falls to the default and returns
	 * false.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException{
	    switch (holdability){
		 case ResultSet.HOLD_CURSORS_OVER_COMMIT : return true;
		 case ResultSet.CLOSE_CURSORS_AT_COMMIT : return true;
		 default:
		 		return false;
	      }
	}
	/**
	 * Although both holdabilities are reported as supported, the default reported is
	 * close-at-commit.
	 */
	public int getResultSetHoldability() throws SQLException{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}
	public int getDatabaseMajorVersion() throws SQLException{
		return connection.getMaxUserNameLength();
	}
	public int getDatabaseMinorVersion() throws SQLException{
		return connection.getMaxIndexNameLength();
	}
	/**
	 * Together with getJDBCMinorVersion, this reports JDBC 4.1 as fixed constants.
	 */
	public int getJDBCMajorVersion() throws SQLException{
		return 4;
	}
	public int getJDBCMinorVersion() throws SQLException{
		return 1;
	}
	
	/**
	 * These values match the DatabaseMetaData constants of the same names. They are non-final,
	 * package-private instance fields, so code in this package could change what getSQLStateType
	 * reports for this instance.
	 */
	int sqlStateXOpen = 1;
	int sqlStateSQL99 = 2;
	
	/**
	 * Reads the field rather than a constant, so it returns 1 unless code in this package has
	 * reassigned sqlStateXOpen on this instance.
	 */
	public int getSQLStateType() throws SQLException{
	    return sqlStateXOpen;
	}
	/**
	 * A fixed answer: updates to LOB locators are not reported as acting on a copy.
	 */
	public boolean locatorsUpdateCopy() throws SQLException{
		return false;
	}
	public boolean supportsStatementPooling() throws SQLException{
		return true;
	}
	
	
}

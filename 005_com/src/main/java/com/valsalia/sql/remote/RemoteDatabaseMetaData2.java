/*
 * Adapts a RemoteConnection2 to the JDBC DatabaseMetaData calls for one database, identified by
 * databaseName. Each method that returns a ResultSet builds a fixed header of ColumnInfo entries.
 * It then asks conn for the row list and wraps both in a SerializableRowSet tagged with
 * databaseName. Several of these methods first drop the schema filter when the catalog and schema
 * arguments are the same object. The supertype, supertable and attribute queries return a header
 * with no rows. The remaining methods answer capability and version questions with constants, with
 * values from JdbcDrivers.EMPTY_TABLE, or by delegating to conn.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectList;
import com.dorlafen.sql.DorlafenConnectionBase;
import com.dorlafen.sql.DorlafenDatabaseMetaDataBase;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.JdbcDrivers;
import com.dorlafen.sql.SerializableRowSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 远程客户端数据库信息类。
 */
public class RemoteDatabaseMetaData2
extends DorlafenDatabaseMetaDataBase
{
 /**
  * Backs every row query and each delegated capability call, and is returned by both getConn and
  * getConnection. It stays null until the constructor sets it.
  */
 private RemoteConnection2 conn=null;
 /**
  * Passed as the last argument to every ColumnInfo and every SerializableRowSet built here, so
  * each header column and each result set carries the same database name.
  */
 private String databaseName=null;

 /**
  * Hands the base class the same connection object that getConnection returns. The assignment
  * compiles, so RemoteConnection2 is a DorlafenConnectionBase.
  */
 protected DorlafenConnectionBase getConn()
 {
	 return conn;
 }

 /**
  * Package-private, so only classes in com.valsalia.sql.remote can create one. Neither argument is
  * checked, and a null conn makes nearly every method below throw NullPointerException.
  */
 RemoteDatabaseMetaData2(RemoteConnection2 conn,String databaseName)
 {
   this.conn=conn;
   this.databaseName=databaseName;
 }

  /**
   * Asks conn on each call rather than caching the flag, so the answer follows the connection's
   * current state.
   */
  public boolean isReadOnly() throws SQLException {
    return conn.isReadOnly();
  }
  /**
   * The product name is the package of conn's runtime class with its first and last segments cut
   * off. For "com.valsalia.sql.remote.RemoteConnection2", beg is 4 and end is 19, which gives
   * "HXTT.SQL.REMOTE".
   */
  public String getDatabaseProductName() throws SQLException {
    // Uses the runtime class, so a subclass of RemoteConnection2 in another package yields that
    // package's name instead.
    String ret=conn.getClass().getName();
    int beg=ret.indexOf('.')+1;
    int end=ret.lastIndexOf('.');
    // A class name with no dot at all is returned whole, uppercased.
    if(end<0)
      return ret.toUpperCase();
    // With exactly one dot at index i, beg becomes i+1 and end stays i. For example, "a.B" gives
    // beg 2 and end 1, so beg is reset to 0 and the result is "A".
    if(beg>end)
      beg=0;
    return ret.substring(beg,end).toUpperCase();
  }
  /**
   * Joins the product name from above, one space and conn.getProductName(). That last string is
   * also what getDriverVersion returns.
   */
  public String getDatabaseProductVersion() throws SQLException {
    return new StringBuffer()
    .append(getDatabaseProductName())
    .append(" ")
    .append(conn.getProductName())
    .toString();
  }
  /**
   * The driver name comes from conn.getProductVersion(), while the driver version just below comes
   * from conn.getProductName().
   */
  public String getDriverName() throws SQLException {
    return conn.getProductVersion();
  }
  public String getDriverVersion() throws SQLException {
    return conn.getProductName();
  }
  /**
   * The driver major and minor versions are read from the first row of JdbcDrivers.EMPTY_TABLE,
   * and so are the database versions further down, so changing that row changes all four. The row
   * must hold at least two entries, or these calls throw ArrayIndexOutOfBoundsException.
   */
  public int getDriverMajorVersion() {
    return JdbcDrivers.EMPTY_TABLE[0][0];
  }
  public int getDriverMinorVersion() {
    return JdbcDrivers.EMPTY_TABLE[0][1];
  }
  /**
   * Both local-file answers are fixed at true and never consult conn.
   */
  public boolean usesLocalFiles() throws SQLException {
    return true;
  }
  public boolean usesLocalFilePerTable() throws SQLException {
    return true;
  }
  public Connection getConnection() throws SQLException {
    return conn;
  }
  /**
   * Constant, so it does not reflect any isolation level set on conn.
   */
  public int getDefaultTransactionIsolation() throws SQLException {
    return Connection.TRANSACTION_READ_UNCOMMITTED;
  }
  /**
   * Reports that DDL inside a transaction commits it, and the next method reports that DDL is not
   * ignored there; callers read the two answers as a pair.
   */
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return true;
  }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }
  /**
   * The type codes are java.sql.Types values: 12 is VARCHAR and 5 is SMALLINT. PROCEDURE_TYPE is
   * the only SMALLINT column among the eight.
   */
  public ResultSet getProcedures(String catalog, String schemaPattern,
                                 String procedureNamePattern) throws
      SQLException {
    ColumnInfo[] ls=new ColumnInfo[8];
    ls[0]=new ColumnInfo(null,0,"PROCEDURE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"PROCEDURE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"PROCEDURE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"reserved for future use",12,1,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"reserved for future use",12,1,128,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"reserved for future use",12,1,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"REMARKS",12,0,128,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"PROCEDURE_TYPE",5,0,6,0,0,databaseName);
    // The check uses reference equality, so the schema filter is dropped only when the caller
    // passes the very same String object as both catalog and schema. Equal but distinct strings
    // keep the filter, and a null schema is left as it is.
    if(catalog==schemaPattern&&schemaPattern!=null)
      schemaPattern=null;
    // The rows come from conn.getSuperTypesByPattern. Each row's values must be in the same order
    // as the eight header entries.
    return new SerializableRowSet(ls,
                                   conn.getSuperTypesByPattern(catalog,schemaPattern,procedureNamePattern),databaseName);
  }
  public ResultSet getProcedureColumns(String catalog,String schemaPattern,
                                       String procedureNamePattern,
                                       String columnNamePattern) throws
      SQLException {
    // Type 4 is java.sql.Types.INTEGER, used here for PRECISION and LENGTH.
    ColumnInfo[] ls=new ColumnInfo[13];
    ls[0]=new ColumnInfo(null,0,"PROCEDURE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"PROCEDURE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"PROCEDURE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"COLUMN_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"COLUMN_TYPE",5,0,6,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"DATA_TYPE",5,0,6,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"PRECISION",4,1,11,0,0,databaseName);
    ls[8]=new ColumnInfo(null,8,"LENGTH",4,1,11,0,0,databaseName);
    ls[9]=new ColumnInfo(null,9,"SCALE",5,0,6,0,0,databaseName);
    ls[10]=new ColumnInfo(null,10,"RADIX",5,0,6,0,0,databaseName);
    ls[11]=new ColumnInfo(null,11,"NULLABLE",5,0,6,0,0,databaseName);
    ls[12]=new ColumnInfo(null,12,"REMARKS",12,0,128,0,0,databaseName);
    // The rows come from conn.getExportedKeys with all four arguments unchanged. No catalog and
    // schema collapse is applied in this method.
    return new SerializableRowSet(ls,
                                   conn.getExportedKeys(catalog,schemaPattern,procedureNamePattern,
                                                        columnNamePattern),databaseName);
  }
  public ResultSet getTables(String catalog, String schemaPattern,
                             String tableNamePattern, String[] types) throws
      SQLException {
    // The header is not built here. It comes from ColumnInfo.forMetadata and depends on the
    // connection's table options, so the column set can differ between connections.
    ColumnInfo[] ls=ColumnInfo.forMetadata(21,conn.getConfig(),databaseName);
    // Uses the same identity test as getProcedures, so a schema pattern that is the same object as
    // the catalog is ignored.
    if(catalog==schemaPattern&&schemaPattern!=null)
      schemaPattern=null;
    // The rows come from conn.getProcedureColumnsByArray. The types array is passed through
    // untouched, including when it is null.
    return new SerializableRowSet(ls,
                                   conn.getProcedureColumnsByArray(catalog,schemaPattern,tableNamePattern,types),databaseName);
  }
  /**
   * The rows come from conn.getSchemasByCatalog, with both arguments passed unchanged.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[2];
    ls[0]=new ColumnInfo(null,0,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_CATALOG",12,1,128,0,0,databaseName);
    return new SerializableRowSet(ls,conn.getSchemasByCatalog(catalog,schemaPattern),databaseName);
  }
  /**
   * Takes no filters. The single-column header is paired with the rows from conn.getTypeInfo().
   */
  public ResultSet getCatalogs() throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[1];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    return new SerializableRowSet(ls,conn.getTypeInfo(),databaseName);
  }
  /**
   * The rows come from conn.getSuperTypes() with no arguments.
   */
  public ResultSet getTableTypes() throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[1];
    ls[0]=new ColumnInfo(null,0,"TABLE_TYPE",12,0,128,0,0,databaseName);
    return new SerializableRowSet(ls,conn.getSuperTypes(),databaseName);
  }
  /**
   * Eighteen columns. REMARKS is the only one declared 254 wide; the other VARCHAR columns use
   * 128.
   */
  public ResultSet getColumns(String catalog, String schemaPattern,
                              String tableNamePattern,
                              String columnNamePattern) throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[18];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"COLUMN_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"DATA_TYPE",5,0,6,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"COLUMN_SIZE",4,1,11,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"BUFFER_LENGTH",4,1,11,0,0,databaseName);
    ls[8]=new ColumnInfo(null,8,"DECIMAL_DIGITS",5,1,6,0,0,databaseName);
    ls[9]=new ColumnInfo(null,9,"NUM_PREC_RADIX",5,1,6,0,0,databaseName);
    ls[10]=new ColumnInfo(null,10,"NULLABLE",5,0,6,0,0,databaseName);
    ls[11]=new ColumnInfo(null,11,"REMARKS",12,1,254,0,0,databaseName);
    ls[12]=new ColumnInfo(null,12,"COLUMN_DEF",12,1,128,0,0,databaseName);
    ls[13]=new ColumnInfo(null,13,"SQL_DATA_TYPE",5,0,6,0,0,databaseName);
    ls[14]=new ColumnInfo(null,14,"SQL_DATETIME_SUB",5,1,6,0,0,databaseName);
    ls[15]=new ColumnInfo(null,15,"CHAR_OCTET_LENGTH",4,1,11,0,0,databaseName);
    ls[16]=new ColumnInfo(null,16,"ORDINAL_POSITION",4,0,11,0,0,databaseName);
    ls[17]=new ColumnInfo(null,17,"IS_NULLABLE",12,1,128,0,0,databaseName);
    // Applies the same catalog and schema identity collapse before the rows are fetched.
    if(catalog==schemaPattern&&schemaPattern!=null)
      schemaPattern=null;
    // The rows come from conn.getColumnPrivileges, using the possibly nulled schema pattern.
    ObjectList rows=conn.getColumnPrivileges(catalog,schemaPattern,
                                               tableNamePattern,columnNamePattern);
    return new SerializableRowSet(ls,rows,databaseName);
  }
  public ResultSet getColumnPrivileges(String catalog, String schemaPattern,
                                       String tableNamePattern,
                                       String columnNamePattern) throws
      SQLException {
    // The GRANTOR, GRANTEE and PRIVILEGE widths are 64 and IS_GRANTABLE is 3. These differ from
    // the 128 and 254 widths in getTablePrivileges.
    ColumnInfo[] ls=new ColumnInfo[8];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"COLUMN_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"GRANTOR",12,1,64,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"GRANTEE",12,0,64,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"PRIVILEGE",12,0,64,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"IS_GRANTABLE",12,1,3,0,0,databaseName);
    // The rows come from conn.getTablePrivileges, with all four arguments unchanged.
    return new SerializableRowSet(ls,conn.getTablePrivileges(catalog,schemaPattern,
        tableNamePattern,columnNamePattern),databaseName);
  }
  public ResultSet getTablePrivileges(String catalog, String schemaPattern,
                                      String tableNamePattern) throws
      SQLException {
    // Seven columns. The rows come from conn.getSuperTables with the three filters passed
    // unchanged.
    ColumnInfo[] ls=new ColumnInfo[7];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"GRANTOR",12,1,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"GRANTEE",12,0,254,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"PRIVILEGE",12,0,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"IS_GRANTABLE",12,1,128,0,0,databaseName);
    return new SerializableRowSet(ls,conn.getSuperTables(catalog,schemaPattern,
        tableNamePattern),databaseName);
  }
  public ResultSet getBestRowIdentifier(String catalog, String schema,
                                        String table, int scope,
                                        boolean nullable) throws SQLException {
    // This header is identical to the one in getVersionColumns. Both begin with a SCOPE column
    // rather than table identifiers.
    ColumnInfo[] ls=new ColumnInfo[8];
    ls[0]=new ColumnInfo(null,0,"SCOPE",5,1,6,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"COLUMN_NAME",12,0,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"DATA_TYPE",5,0,6,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"COLUMN_SIZE",4,1,11,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"BUFFER_LENGTH",4,1,11,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"DECIMAL_DIGITS",5,0,6,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"PSEUDO_COLUMN",5,0,6,0,0,databaseName);
    // The scope and nullable arguments are forwarded to conn.getIndexInfoUnique together with the
    // names.
    return new SerializableRowSet(ls,
                                   conn.getIndexInfoUnique(catalog,schema,table,scope,nullable),databaseName);
  }
  public ResultSet getVersionColumns(String catalog, String schema,
                                     String table) throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[8];
    ls[0]=new ColumnInfo(null,0,"SCOPE",5,1,6,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"COLUMN_NAME",12,0,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"DATA_TYPE",5,0,6,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"COLUMN_SIZE",4,1,11,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"BUFFER_LENGTH",4,1,11,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"DECIMAL_DIGITS",5,0,6,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"PSEUDO_COLUMN",5,0,6,0,0,databaseName);
    // The rows come from conn.getPrimaryKeys, and no catalog and schema collapse is applied here.
    return new SerializableRowSet(ls,conn.getPrimaryKeys(catalog,schema,table),databaseName);
  }
  public ResultSet getPrimaryKeys(String catalog, String schema, String table)
      throws SQLException {
    // Six columns. KEY_SEQ is the only SMALLINT column.
    ColumnInfo[] ls=new ColumnInfo[6];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"COLUMN_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"KEY_SEQ",5,0,6,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"PK_NAME",12,1,128,0,0,databaseName);
    // Here the identity collapse applies to the plain schema argument rather than to a pattern.
    if(catalog==schema&&schema!=null)
      schema=null;
    // The rows come from conn.getAttributes, using the possibly nulled schema.
    ObjectList rows=conn.getAttributes(catalog,schema,table);
    return new SerializableRowSet(ls,rows,databaseName);
  }
  public ResultSet getImportedKeys(String catalog, String schema, String table)
      throws SQLException {
    // Applies the same collapse before asking conn.getFunctionColumns for the rows.
    if(catalog==schema&&schema!=null)
      schema=null;
    ObjectList rows=conn.getFunctionColumns(catalog,schema,table);
    return new SerializableRowSet(
        importedKeyColumns(databaseName),rows,databaseName);
  }
  /**
   * Builds the 14-column key header shared by getImportedKeys, getExportedKeys and
   * getCrossReference. It is static, so databaseName must be passed in, and it returns a new array
   * on each call, so no two result sets share header objects.
   */
  private static ColumnInfo[] importedKeyColumns(String databaseName) throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[14];
    ls[0]=new ColumnInfo(null,0,"PKTABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"PKTABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"PKTABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"PKCOLUMN_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"FKTABLE_CAT",12,1,128,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"FKTABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"FKTABLE_NAME",12,0,128,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"FKCOLUMN_NAME",12,0,128,0,0,databaseName);
    ls[8]=new ColumnInfo(null,8,"KEY_SEQ",5,0,6,0,0,databaseName);
    ls[9]=new ColumnInfo(null,9,"UPDATE_RULE",5,0,6,0,0,databaseName);
    ls[10]=new ColumnInfo(null,10,"DELETE_RULE",5,0,6,0,0,databaseName);
    ls[11]=new ColumnInfo(null,11,"PK_NAME",12,1,128,0,0,databaseName);
    ls[12]=new ColumnInfo(null,12,"FK_NAME",12,1,128,0,0,databaseName);
    ls[13]=new ColumnInfo(null,13,"DEFERRABILITY",5,0,6,0,0,databaseName);
    return ls;
  }
  public ResultSet getExportedKeys(String catalog, String schema, String table)
      throws SQLException {
    // Unlike getImportedKeys, this method passes the schema through without the identity collapse.
    ObjectList rows=conn.getExportedKeyRows(catalog,schema,table);
    return new SerializableRowSet(
        importedKeyColumns(databaseName),rows,databaseName);
  }
  public ResultSet getCrossReference(String parentCatalog,
                                     String parentSchema, String parentTable,
                                     String foreignCatalog,
                                     String foreignSchema, String foreignTable) throws
      SQLException {
    // All six parent and foreign arguments are forwarded to conn unchanged, in the same order.
    ObjectList rows=conn.getCrossReference(parentCatalog,parentSchema,parentTable,foreignCatalog,
                                             foreignSchema,foreignTable);
    return new SerializableRowSet(importedKeyColumns(databaseName),
                                   rows,databaseName);
  }
  public ResultSet getTypeInfo() throws SQLException {
    // Type -7 is java.sql.Types.BIT, used for the four boolean flag columns. Their width is 1.
    ColumnInfo[] ls=new ColumnInfo[18];
    ls[0]=new ColumnInfo(null,0,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"DATA_TYPE",5,0,6,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"PRECISION",4,0,11,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"LITERAL_PREFIX",12,1,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"LITERAL_SUFFIX",12,1,128,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"CREATE_PARAMS",12,1,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"NULLABLE",5,0,6,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"CASE_SENSITIVE",-7,0,1,0,0,databaseName);
    ls[8]=new ColumnInfo(null,8,"SEARCHABLE",5,0,6,0,0,databaseName);
    ls[9]=new ColumnInfo(null,9,"UNSIGNED_ATTRIBUTE",-7,1,1,0,0,databaseName);
    ls[10]=new ColumnInfo(null,10,"FIXED_PREC_SCALE",-7,0,1,0,0,databaseName);
    ls[11]=new ColumnInfo(null,11,"AUTO_INCREMENT",-7,1,1,0,0,databaseName);
    ls[12]=new ColumnInfo(null,12,"LOCAL_TYPE_NAME",12,1,128,0,0,databaseName);
    ls[13]=new ColumnInfo(null,13,"MINIMUM_SCALE",5,0,6,0,0,databaseName);
    ls[14]=new ColumnInfo(null,14,"MAXIMUM_SCALE",5,0,6,0,0,databaseName);
    ls[15]=new ColumnInfo(null,15,"SQL_DATA_TYPE",4,1,11,0,0,databaseName);
    ls[16]=new ColumnInfo(null,16,"SQL_DATETIME_SUB",4,1,11,0,0,databaseName);
    ls[17]=new ColumnInfo(null,17,"NUM_PREC_RADIX",4,1,11,0,0,databaseName);
    // The rows come from conn.getUDTs() with no arguments.
    return new SerializableRowSet(ls,conn.getUDTs(),databaseName);
  }
  public ResultSet getIndexInfo(String catalog, String schema, String table,
                                boolean unique, boolean approximate) throws
      SQLException {
    ColumnInfo[] ls=new ColumnInfo[13];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"NON_UNIQUE",-7,0,1,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"INDEX_QUALIFIER",12,1,128,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"INDEX_NAME",12,1,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"TYPE",5,0,6,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"ORDINAL_POSITION",5,1,6,0,0,databaseName);
    ls[8]=new ColumnInfo(null,8,"COLUMN_NAME",12,1,128,0,0,databaseName);
    ls[9]=new ColumnInfo(null,9,"ASC_OR_DESC",12,1,1,0,0,databaseName);
    ls[10]=new ColumnInfo(null,10,"CARDINALITY",4,1,11,0,0,databaseName);
    ls[11]=new ColumnInfo(null,11,"PAGES",4,1,11,0,0,databaseName);
    ls[12]=new ColumnInfo(null,12,"FILTER_CONDITION",12,1,128,0,0,databaseName);
    // The unique and approximate flags are forwarded to conn.getIndexInfo unchanged.
    ObjectList rows=conn.getIndexInfo(catalog,schema,table,unique,approximate);
    return new SerializableRowSet(ls,rows,databaseName);
  }
  public ResultSet getUDTs(String catalog, String schemaPattern,
                           String typeNamePattern, int[] types) throws
      SQLException {
    ColumnInfo[] ls=new ColumnInfo[7];
    ls[0]=new ColumnInfo(null,0,"TYPE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TYPE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"CLASS_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"DATA_TYPE",12,0,128,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"REMARKS",12,0,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"BASE_TYPE",12,0,128,0,0,databaseName);
    // The rows come from conn.getVersionColumns, and the types array is passed through as given.
    return new SerializableRowSet(ls,conn.getVersionColumns(catalog,schemaPattern,
        typeNamePattern,types),databaseName);
  }
  /**
   * These capability answers are constants; none of them consults conn.
   */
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
   * The supertype query always yields zero rows: the header is paired with an empty ObjectList,
   * and all three arguments are ignored.
   */
  public ResultSet getSuperTypes(String catalog, String schemaPattern,
                                 String typeNamePattern) throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[6];
    ls[0]=new ColumnInfo(null,0,"TYPE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TYPE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"SUPERTYPE_CAT",12,1,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"SUPERTYPE_SCHEM",12,1,128,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"SUPERTYPE_NAME",12,0,128,0,0,databaseName);
    return new SerializableRowSet(ls,new ObjectList(0),databaseName);
  }
  /**
   * Like getSuperTypes, this returns only a four-column header with no rows, whatever the
   * arguments are.
   */
  public ResultSet getSuperTables(String catalog, String schemaPattern,
                                  String tableNamePattern) throws SQLException {
    ColumnInfo[] ls=new ColumnInfo[4];
    ls[0]=new ColumnInfo(null,0,"TABLE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TABLE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TABLE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"SUPERTABLE_NAME",12,0,128,0,0,databaseName);
    return new SerializableRowSet(ls,new ObjectList(0),databaseName);
  }
  /**
   * Returns the full 21-column attribute header with no rows, so callers can read the column
   * layout but never get data.
   */
  public ResultSet getAttributes(String catalog, String schemaPattern,
                                 String typeNamePattern,
                                 String attributeNamePattern) throws
      SQLException {
    ColumnInfo[] ls=new ColumnInfo[21];
    ls[0]=new ColumnInfo(null,0,"TYPE_CAT",12,1,128,0,0,databaseName);
    ls[1]=new ColumnInfo(null,1,"TYPE_SCHEM",12,1,128,0,0,databaseName);
    ls[2]=new ColumnInfo(null,2,"TYPE_NAME",12,0,128,0,0,databaseName);
    ls[3]=new ColumnInfo(null,3,"ATTR_NAME",12,0,128,0,0,databaseName);
    ls[4]=new ColumnInfo(null,4,"DATA_TYPE",4,0,11,0,0,databaseName);
    ls[5]=new ColumnInfo(null,5,"ATTR_TYPE_NAME",12,0,128,0,0,databaseName);
    ls[6]=new ColumnInfo(null,6,"ATTR_SIZE",4,0,11,0,0,databaseName);
    ls[7]=new ColumnInfo(null,7,"DECIMAL_DIGITS",4,0,11,0,0,databaseName);
    ls[8]=new ColumnInfo(null,8,"NUM_PREC_RADIX",4,0,11,0,0,databaseName);
    ls[9]=new ColumnInfo(null,9,"NULLABLE",4,0,11,0,0,databaseName);
    ls[10]=new ColumnInfo(null,10,"REMARKS",12,1,128,0,0,databaseName);
    ls[11]=new ColumnInfo(null,11,"ATTR_DEF",4,1,11,0,0,databaseName);
    ls[12]=new ColumnInfo(null,12,"SQL_DATA_TYPE",12,0,128,0,0,databaseName);
    ls[13]=new ColumnInfo(null,13,"SQL_DATETIME_SUB",4,0,11,0,0,databaseName);
    ls[14]=new ColumnInfo(null,14,"CHAR_OCTET_LENGTH",4,0,11,0,0,databaseName);
    ls[15]=new ColumnInfo(null,15,"ORDINAL_POSITION",4,0,1,0,0,databaseName);
    ls[16]=new ColumnInfo(null,16,"IS_NULLABLE",12,0,128,0,0,databaseName);
    ls[17]=new ColumnInfo(null,17,"SCOPE_CATALOG",12,1,128,0,0,databaseName);
    ls[18]=new ColumnInfo(null,18,"SCOPE_SCHEMA",12,1,128,0,0,databaseName);
    ls[19]=new ColumnInfo(null,19,"SCOPE_TABLE",12,1,128,0,0,databaseName);
    ls[20]=new ColumnInfo(null,20,"SOURCE_DATA_TYPE",5,1,6,0,0,databaseName);
    return new SerializableRowSet(ls,new ObjectList(0),databaseName);
  }
  /**
   * Returns true for the two standard holdability constants. Any other int falls through to false.
   */
  public boolean supportsResultSetHoldability(int holdability) throws
      SQLException {
    switch(holdability)
    {
     case ResultSet.HOLD_CURSORS_OVER_COMMIT:
     case ResultSet.CLOSE_CURSORS_AT_COMMIT:
     return true;
    }
    return false;
  }
  /**
   * Although both holdabilities are accepted above, the default reported is closing cursors at
   * commit.
   */
  public int getResultSetHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }
  public int getDatabaseMajorVersion() throws SQLException {
    return JdbcDrivers.EMPTY_TABLE[0][0];
  }
  public int getDatabaseMinorVersion() throws SQLException {
    return JdbcDrivers.EMPTY_TABLE[0][1];
  }
  /**
   * Together with the minor version below, this reports JDBC 4.1 as a constant.
   */
  public int getJDBCMajorVersion() throws SQLException {
    return 4;
  }
  public int getJDBCMinorVersion() throws SQLException {
    return 1;
  }
  /**
   * The value 1 equals DatabaseMetaData.sqlStateXOpen, so SQLSTATE codes are declared as X/Open
   * style.
   */
  public int getSQLStateType() throws SQLException {
    return 1;
  }
  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }
  /**
   * Constant true, with no check against conn.
   */
  public boolean supportsStatementPooling() throws SQLException {
    return true;
  }
}

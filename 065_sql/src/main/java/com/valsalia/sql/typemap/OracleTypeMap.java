package com.valsalia.sql.typemap;

import com.valsalia.sql.types.DbfTypes;
import com.valsalia.sql.types.OracleTypes;
import com.valsalia.sql.types.TypeKind;

/**
 * Maps each DBF type to an ordered list of Oracle types. The first entry is what getFirstType
 * returns, and the rest are alternatives in order of preference.
 */
public class OracleTypeMap extends TypeMap {
  /**
   * Private: the only way to get an instance is getInstance.
   */
  private OracleTypeMap() {
    putTypes(DbfTypes.BINARY, new TypeKind[] {
             OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(DbfTypes.BIT, new TypeKind[] {OracleTypes.INTEGER, OracleTypes.CHAR});
    putTypes(DbfTypes.BLOB, new TypeKind[] {OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(DbfTypes.BOOLEAN, new TypeKind[] {OracleTypes.INTEGER, OracleTypes.CHAR});
    putTypes(DbfTypes.CHAR, new TypeKind[] {
             OracleTypes.CHAR_CHAR, OracleTypes.CHAR, OracleTypes.NCHAR, OracleTypes.CHAR});
    putTypes(DbfTypes.CLOB, new TypeKind[] {
             OracleTypes.CLOB, OracleTypes.NCLOB, OracleTypes.LONG});
    putTypes(DbfTypes.DATE, new TypeKind[] {OracleTypes.DATE});
    putTypes(DbfTypes.DECIMAL,
             new TypeKind[] {
             OracleTypes.NUMBER});
    putTypes(DbfTypes.DOUBLE,
             new TypeKind[] {OracleTypes.DOUBLE_PRECISION});
    putTypes(DbfTypes.FLOAT, new TypeKind[] {OracleTypes.FLOAT});
    putTypes(DbfTypes.INTEGER, new TypeKind[] {OracleTypes.INTEGER});
    putTypes(DbfTypes.JAVA_OBJECT_TYPE,
             new TypeKind[] {OracleTypes.BLOB});
    putTypes(DbfTypes.LONGVARBINARY,
             new TypeKind[] {OracleTypes.LONG_RAW, OracleTypes.BLOB});
    putTypes(DbfTypes.LONGVARCHAR,
             new TypeKind[] {
             OracleTypes.LONG, OracleTypes.CLOB, OracleTypes.NCLOB});
    putTypes(DbfTypes.NUMERIC, new TypeKind[] {OracleTypes.NUMBER});
    putTypes(DbfTypes.OTHER_CURRENCY,
             new TypeKind[] {OracleTypes.NUMBER, OracleTypes.DOUBLE_PRECISION});
    putTypes(DbfTypes.OTHER_GRAPHICS,
             new TypeKind[] {OracleTypes.BLOB, OracleTypes.LONG_RAW});
    // TIMESTAMP is preferred. Plain DATE comes next, before the time-zone variants.
    putTypes(DbfTypes.TIMESTAMP,
             new TypeKind[] {OracleTypes.TIMESTAMP, OracleTypes.DATE, OracleTypes.TIMESTAMP_WITH_LOCAL_TIME_ZONE, OracleTypes.TIMESTAMP_WITH_TIME_ZONE});
    putTypes(DbfTypes.VARBINARY,
             new TypeKind[] {OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(DbfTypes.VARCHAR,
             new TypeKind[] {
             OracleTypes.VARCHAR2_CHAR, OracleTypes.VARCHAR2});
  }

  private static TypeMap instance = null;
  protected static TypeMap getInstance(){
    // Built lazily on first use, with no locking around the null check.
    if (instance == null) instance = new OracleTypeMap();
    return instance;
  }
}

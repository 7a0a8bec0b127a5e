/*
 * Maps each HxttDbfTypes kind to an ordered list of OracleTypes candidates and hands out one
 * shared instance. getFirstType returns the first candidate of a list, so VARCHAR gives
 * VARCHAR2_CHAR and TIMESTAMP gives TIMESTAMP; getTypes returns the whole list. No positions are
 * registered, so getPosition answers -1 for every kind here.
 */
package com.valsalia.sql.typemap;

import com.valsalia.sql.types.HxttDbfTypes;
import com.valsalia.sql.types.OracleTypes;
import com.valsalia.sql.types.TypeKind;

public class OracleTypeMap extends TypeMap {
  /**
   * Private, so the only instance is the one made by getInstance.
   */
  private OracleTypeMap() {
    putTypes(HxttDbfTypes.BINARY, new TypeKind[] {
             OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(HxttDbfTypes.BIT, new TypeKind[] {OracleTypes.INTEGER, OracleTypes.CHAR});
    putTypes(HxttDbfTypes.BLOB, new TypeKind[] {OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(HxttDbfTypes.BOOLEAN, new TypeKind[] {OracleTypes.INTEGER, OracleTypes.CHAR});
    putTypes(HxttDbfTypes.CHAR, new TypeKind[] {
             OracleTypes.CHAR_CHAR, OracleTypes.CHAR, OracleTypes.NCHAR, OracleTypes.CHAR});
    putTypes(HxttDbfTypes.CLOB, new TypeKind[] {
             OracleTypes.CLOB, OracleTypes.NCLOB, OracleTypes.LONG});
    putTypes(HxttDbfTypes.DATE, new TypeKind[] {OracleTypes.DATE});
    putTypes(HxttDbfTypes.DECIMAL,
             new TypeKind[] {
             OracleTypes.NUMBER});
    putTypes(HxttDbfTypes.DOUBLE,
             new TypeKind[] {OracleTypes.DOUBLE_PRECISION});
    putTypes(HxttDbfTypes.FLOAT, new TypeKind[] {OracleTypes.FLOAT});
    putTypes(HxttDbfTypes.INTEGER, new TypeKind[] {OracleTypes.INTEGER});
    putTypes(HxttDbfTypes.JAVA_OBJECT_TYPE,
             new TypeKind[] {OracleTypes.BLOB});
    putTypes(HxttDbfTypes.LONGVARBINARY,
             new TypeKind[] {OracleTypes.LONG_RAW, OracleTypes.BLOB});
    putTypes(HxttDbfTypes.LONGVARCHAR,
             new TypeKind[] {
             OracleTypes.LONG, OracleTypes.CLOB, OracleTypes.NCLOB});
    putTypes(HxttDbfTypes.NUMERIC, new TypeKind[] {OracleTypes.NUMBER});
    putTypes(HxttDbfTypes.OTHER_CURRENCY,
             new TypeKind[] {OracleTypes.NUMBER, OracleTypes.DOUBLE_PRECISION});
    putTypes(HxttDbfTypes.OTHER_GRAPHICS,
             new TypeKind[] {OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(HxttDbfTypes.TIMESTAMP,
             new TypeKind[] {OracleTypes.TIMESTAMP, OracleTypes.DATE, OracleTypes.TIMESTAMP_WITH_LOCAL_TIME_ZONE, OracleTypes.TIMESTAMP_WITH_TIME_ZONE});
    putTypes(HxttDbfTypes.VARBINARY,
             new TypeKind[] {OracleTypes.BLOB, OracleTypes.LONG_RAW});
    putTypes(HxttDbfTypes.VARCHAR,
             new TypeKind[] {
             OracleTypes.VARCHAR2_CHAR, OracleTypes.VARCHAR2});
  }

  private static TypeMap instance = null;
  protected static TypeMap getInstance(){
    // The map is built on the first call and returned unchanged on every later call.
    if (instance == null) instance = new OracleTypeMap();
    return instance;
  }
}

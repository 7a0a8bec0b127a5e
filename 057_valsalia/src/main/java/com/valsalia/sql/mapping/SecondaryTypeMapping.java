/*
 * Builds a shared lookup from the Oracle column type constants to ordered lists of TypeRegistry
 * types, with fixed lengths for the interval, rowid and varchar2-char keys. The private
 * constructor fills the inherited maps once, and getInstance creates the object on the first call
 * and returns that same object after. The inherited lookups read these entries, taking element 0
 * of each array as the primary type.
 */
package com.valsalia.sql.mapping;

import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.SqlType;
import com.valsalia.sql.types.TypeRegistry;

public class SecondaryTypeMapping
    extends SqlTypeMapping {
  /**
   * Null until getInstance first runs; after that it holds the single table.
   */
  private static SqlTypeMapping instance = null;

  private SecondaryTypeMapping() {
    putTypes(OracleTypeSet.bfileType, new SqlType[] {TypeRegistry.blobType});
    putTypes(OracleTypeSet.blobType, new SqlType[] {TypeRegistry.blobType,
             TypeRegistry.longVarbinaryType});
    // CHAR falls back to clobType rather than a varchar type.
    putTypes(OracleTypeSet.charType, new SqlType[] {
             TypeRegistry.charType, TypeRegistry.clobType});
    putTypes(OracleTypeSet.charWithCharType, new SqlType[] {
             TypeRegistry.charType, TypeRegistry.clobType});
    putTypes(OracleTypeSet.clobType, new SqlType[] {TypeRegistry.clobType,
             TypeRegistry.longVarcharType});
    // DATE prefers dateType and lists dateType2 as its alternative.
    putTypes(OracleTypeSet.dateType, new SqlType[] {TypeRegistry.dateType,
             TypeRegistry.dateType2});
    putTypes(OracleTypeSet.doublePrecisionType, new SqlType[] {
             TypeRegistry.doubleType});
    putTypes(OracleTypeSet.floatType, new SqlType[] {TypeRegistry.floatType,
             TypeRegistry.doubleType, TypeRegistry.decimalType,
             TypeRegistry.numericType});
    putTypes(OracleTypeSet.integerType, new SqlType[] {
             TypeRegistry.integerType});
    putTypes(OracleTypeSet.intervalDaySecondType, new SqlType[] {
             TypeRegistry.varcharType});
    putTypes(OracleTypeSet.intervalYearMonthType, new SqlType[] {
             TypeRegistry.varcharType});
    // getLength returns 30 for both interval keys.
    putLength(OracleTypeSet.intervalDaySecondType, 30);
    putLength(OracleTypeSet.intervalYearMonthType, 30);
    putTypes(OracleTypeSet.longType, new SqlType[] {TypeRegistry.clobType,
             TypeRegistry.longVarcharType});
    putTypes(OracleTypeSet.longRawType, new SqlType[] {TypeRegistry.blobType,
             TypeRegistry.longVarbinaryType});
    // MLSLABEL gets no putLength call here, so getLength returns -1 for it.
    putTypes(OracleTypeSet.mlslabelType, new SqlType[] {TypeRegistry.charType});
    putTypes(OracleTypeSet.ncharType, new SqlType[] {TypeRegistry.charType});
    putTypes(OracleTypeSet.nclobType, new SqlType[] {TypeRegistry.clobType,
             TypeRegistry.longVarcharType});
    putTypes(OracleTypeSet.numberType, new SqlType[] {
             TypeRegistry.numericType, TypeRegistry.decimalType});
    putTypes(OracleTypeSet.nvarchar2Type, new SqlType[] {TypeRegistry.varcharType,
             TypeRegistry.longVarcharType});
    // REAL lists floatType then doubleType, so getPrimaryType gives floatType.
    putTypes(OracleTypeSet.realType, new SqlType[] {TypeRegistry.floatType,
             TypeRegistry.doubleType});
    putTypes(OracleTypeSet.rawType, new SqlType[] {TypeRegistry.blobType,
             TypeRegistry.longVarbinaryType});
    putTypes(OracleTypeSet.rowidType, new SqlType[] {TypeRegistry.varcharType,
                                          TypeRegistry.charType});
    putLength(OracleTypeSet.rowidType, 20);
    // The timestamp keys put dateType2 first, the reverse of DATE, so their primary type is
    // dateType2.
    putTypes(OracleTypeSet.timestampType, new SqlType[] {
             TypeRegistry.dateType2, TypeRegistry.dateType});
    putTypes(OracleTypeSet.timestampWithLocalTimeZoneType, new SqlType[] {
             TypeRegistry.dateType2, TypeRegistry.dateType});
    putTypes(OracleTypeSet.timestampWithTimeZoneType, new SqlType[] {
             TypeRegistry.dateType2, TypeRegistry.dateType});
    putTypes(OracleTypeSet.varchar2CharType, new SqlType[] {TypeRegistry.varcharType,
                                             TypeRegistry.charType});
    putLength(OracleTypeSet.varchar2CharType, 20);
    putTypes(OracleTypeSet.varchar2Type, new SqlType[] {
             TypeRegistry.varcharType, TypeRegistry.longVarcharType});
    putTypes(OracleTypeSet.urowidType, new SqlType[] {TypeRegistry.varcharType,
             TypeRegistry.longVarcharType});
  }

  public static SqlTypeMapping getInstance() {
    // The constructor runs only on the first call; later calls return the stored object.
    if (instance == null) {
      instance = new SecondaryTypeMapping();
    }
    return instance;
  }

}

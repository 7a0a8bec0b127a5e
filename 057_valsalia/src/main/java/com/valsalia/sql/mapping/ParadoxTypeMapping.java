/*
 * Builds a shared lookup from the Oracle column type constants to ordered lists of
 * AltStandardTypeSet types, with fixed lengths for the interval, label, rowid and varchar2-char
 * keys. SqlTypeMapping.forDatabase returns this instance when the product name contains ORACLE and
 * the driver name contains HXTTPARADOX. The constructor fills the inherited maps once, and
 * getInstance creates the object on the first call and returns the same object later. The
 * inherited lookups then read from it, taking the first array element as the primary type.
 */
package com.valsalia.sql.mapping;

import com.valsalia.sql.types.AltStandardTypeSet;
import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.SqlType;

public class ParadoxTypeMapping
    extends SqlTypeMapping {
  /**
   * Null until getInstance first runs; after that it is the only instance of this class.
   */
  private static SqlTypeMapping instance = null;

  /**
   * The keys come from OracleTypeSet while every target comes from AltStandardTypeSet, so lookups
   * must pass the Oracle constants. A repeated key would overwrite its earlier array.
   */
  private ParadoxTypeMapping() {
    putTypes(OracleTypeSet.bfileType, new SqlType[] {
             AltStandardTypeSet.blobType});
    putTypes(OracleTypeSet.blobType, new SqlType[] {AltStandardTypeSet.blobType,
             AltStandardTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.charType, new SqlType[] {AltStandardTypeSet.charType,
             AltStandardTypeSet.varcharType});
    putTypes(OracleTypeSet.charWithCharType, new SqlType[] {
             AltStandardTypeSet.charType, AltStandardTypeSet.varcharType});
    putTypes(OracleTypeSet.clobType, new SqlType[] {AltStandardTypeSet.clobType,
             AltStandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.dateType, new SqlType[] {AltStandardTypeSet.dateType,
             AltStandardTypeSet.timestampType});
    putTypes(OracleTypeSet.doublePrecisionType, new SqlType[] {
             AltStandardTypeSet.doubleType});
    // getPrimaryType(OracleTypeSet.floatType) yields AltStandardTypeSet.floatType; the other three
    // entries are reached only through getAllTypes.
    putTypes(OracleTypeSet.floatType, new SqlType[] {
             AltStandardTypeSet.floatType, AltStandardTypeSet.doubleType,
             AltStandardTypeSet.decimalType, AltStandardTypeSet.numericType});
    putTypes(OracleTypeSet.integerType, new SqlType[] {
             AltStandardTypeSet.integerType});
    putTypes(OracleTypeSet.intervalDaySecondType, new SqlType[] {
             AltStandardTypeSet.varcharType});
    putTypes(OracleTypeSet.intervalYearMonthType, new SqlType[] {
             AltStandardTypeSet.varcharType});
    // These lengths live in a separate map from the type arrays; getLength returns 30 for either
    // interval key and -1 for keys never given a length.
    putLength(OracleTypeSet.intervalDaySecondType, 30);
    putLength(OracleTypeSet.intervalYearMonthType, 30);
    putTypes(OracleTypeSet.longType, new SqlType[] {
             AltStandardTypeSet.clobType, AltStandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.longRawType, new SqlType[] {
             AltStandardTypeSet.blobType, AltStandardTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.mlslabelType, new SqlType[] {
             AltStandardTypeSet.charType});
    putLength(OracleTypeSet.mlslabelType, 20);
    putTypes(OracleTypeSet.ncharType, new SqlType[] {AltStandardTypeSet.charType});
    putTypes(OracleTypeSet.nclobType, new SqlType[] {AltStandardTypeSet.clobType,
             AltStandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.numberType, new SqlType[] {
             AltStandardTypeSet.numericType, AltStandardTypeSet.decimalType});
    putTypes(OracleTypeSet.nvarchar2Type, new SqlType[] {AltStandardTypeSet.varcharType,
             AltStandardTypeSet.longvarcharType});
    // REAL lists floatType and then doubleType, so its primary type is floatType.
    putTypes(OracleTypeSet.realType, new SqlType[] {
             AltStandardTypeSet.floatType, AltStandardTypeSet.doubleType});
    putTypes(OracleTypeSet.rawType, new SqlType[] {AltStandardTypeSet.blobType,
             AltStandardTypeSet.longvarbinaryType});
    // ROWID prefers varchar over char, and the next line gives it a length of 20.
    putTypes(OracleTypeSet.rowidType, new SqlType[] {AltStandardTypeSet.varcharType,
                                          AltStandardTypeSet.charType});
    putLength(OracleTypeSet.rowidType, 20);
    putTypes(OracleTypeSet.timestampType, new SqlType[] {
             AltStandardTypeSet.timestampType, AltStandardTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithLocalTimeZoneType, new SqlType[] {
             AltStandardTypeSet.timestampType, AltStandardTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithTimeZoneType, new SqlType[] {
             AltStandardTypeSet.timestampType, AltStandardTypeSet.dateType});
    putTypes(OracleTypeSet.varchar2CharType, new SqlType[] {AltStandardTypeSet.varcharType,
                                             AltStandardTypeSet.charType});
    putLength(OracleTypeSet.varchar2CharType, 20);
    putTypes(OracleTypeSet.varchar2Type, new SqlType[] {
             AltStandardTypeSet.varcharType, AltStandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.urowidType, new SqlType[] {AltStandardTypeSet.varcharType,
             AltStandardTypeSet.longvarcharType});
  }

  public static SqlTypeMapping getInstance() {
    // The first call runs the constructor and fills both maps; later calls skip it and return the
    // stored object.
    if (instance == null) {
      instance = new ParadoxTypeMapping();
    }
    return instance;
  }
}

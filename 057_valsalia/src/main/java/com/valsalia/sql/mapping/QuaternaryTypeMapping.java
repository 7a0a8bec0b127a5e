/*
 * Builds a shared lookup from the Oracle column type constants to ordered lists of ReducedTypeSet
 * types, and records fixed lengths for the interval, mlslabel, rowid and varchar2-char keys. The
 * private constructor registers every entry once through the inherited putTypes and putLength.
 * getInstance creates the object on the first call and returns it afterwards. Callers then use the
 * inherited methods, where getPrimaryType takes element 0 of the stored array and getAllTypes
 * returns the whole array.
 */
package com.valsalia.sql.mapping;

import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.ReducedTypeSet;
import com.valsalia.sql.types.SqlType;

public class QuaternaryTypeMapping
    extends SqlTypeMapping {
  /**
   * Stays null until the first getInstance call builds the table.
   */
  private static SqlTypeMapping instance = null;

  /**
   * The order inside each array matters because only the first element is reported as the primary
   * type.
   */
  private QuaternaryTypeMapping() {
    putTypes(OracleTypeSet.bfileType, new SqlType[] {ReducedTypeSet.blobType});
    putTypes(OracleTypeSet.blobType, new SqlType[] {ReducedTypeSet.blobType,
             ReducedTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.charType, new SqlType[] {ReducedTypeSet.charType,
             ReducedTypeSet.varcharType});
    putTypes(OracleTypeSet.charWithCharType, new SqlType[] {
             ReducedTypeSet.charType, ReducedTypeSet.varcharType});
    putTypes(OracleTypeSet.clobType, new SqlType[] {ReducedTypeSet.clobType,
             ReducedTypeSet.longvarcharType});
    putTypes(OracleTypeSet.dateType, new SqlType[] {ReducedTypeSet.dateType,
             ReducedTypeSet.timestampType});
    putTypes(OracleTypeSet.doublePrecisionType, new SqlType[] {
             ReducedTypeSet.doubleType});
    // FLOAT has four candidates: floatType is primary, and doubleType, decimalType and numericType
    // follow as alternatives.
    putTypes(OracleTypeSet.floatType, new SqlType[] {ReducedTypeSet.floatType,
             ReducedTypeSet.doubleType, ReducedTypeSet.decimalType,
             ReducedTypeSet.numericType});
    putTypes(OracleTypeSet.integerType, new SqlType[] {
             ReducedTypeSet.integerType});
    putTypes(OracleTypeSet.intervalDaySecondType, new SqlType[] {
             ReducedTypeSet.varcharType});
    putTypes(OracleTypeSet.intervalYearMonthType, new SqlType[] {
             ReducedTypeSet.varcharType});
    // The interval keys store varchar, and getLength returns 30 for them; keys without a putLength
    // call give -1.
    putLength(OracleTypeSet.intervalDaySecondType, 30);
    putLength(OracleTypeSet.intervalYearMonthType, 30);
    putTypes(OracleTypeSet.longType, new SqlType[] {ReducedTypeSet.clobType,
             ReducedTypeSet.longvarcharType});
    putTypes(OracleTypeSet.longRawType, new SqlType[] {ReducedTypeSet.blobType,
             ReducedTypeSet.longvarbinaryType});
    // MLSLABEL maps to char alone, and the next line gives it a length of 20.
    putTypes(OracleTypeSet.mlslabelType, new SqlType[] {ReducedTypeSet.charType});
    putLength(OracleTypeSet.mlslabelType, 20);
    putTypes(OracleTypeSet.ncharType, new SqlType[] {ReducedTypeSet.charType});
    putTypes(OracleTypeSet.nclobType, new SqlType[] {ReducedTypeSet.clobType,
             ReducedTypeSet.longvarcharType});
    putTypes(OracleTypeSet.numberType, new SqlType[] {
             ReducedTypeSet.numericType, ReducedTypeSet.decimalType});
    putTypes(OracleTypeSet.nvarchar2Type, new SqlType[] {ReducedTypeSet.varcharType,
             ReducedTypeSet.longvarcharType});
    // REAL keeps realType first and then widens to floatType and doubleType.
    putTypes(OracleTypeSet.realType, new SqlType[] {ReducedTypeSet.realType,
             ReducedTypeSet.floatType, ReducedTypeSet.doubleType});
    putTypes(OracleTypeSet.rawType, new SqlType[] {ReducedTypeSet.blobType,
             ReducedTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.rowidType, new SqlType[] {ReducedTypeSet.varcharType,
                                          ReducedTypeSet.charType});
    putLength(OracleTypeSet.rowidType, 20);
    // The timestamp keys prefer timestampType, while DATE above prefers dateType.
    putTypes(OracleTypeSet.timestampType, new SqlType[] {
             ReducedTypeSet.timestampType, ReducedTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithLocalTimeZoneType, new SqlType[] {
             ReducedTypeSet.timestampType, ReducedTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithTimeZoneType, new SqlType[] {
             ReducedTypeSet.timestampType, ReducedTypeSet.dateType});
    putTypes(OracleTypeSet.varchar2CharType, new SqlType[] {ReducedTypeSet.varcharType,
                                             ReducedTypeSet.charType});
    putLength(OracleTypeSet.varchar2CharType, 20);
    putTypes(OracleTypeSet.varchar2Type, new SqlType[] {
             ReducedTypeSet.varcharType, ReducedTypeSet.longvarcharType});
    putTypes(OracleTypeSet.urowidType, new SqlType[] {ReducedTypeSet.varcharType,
             ReducedTypeSet.longvarcharType});
  }

  public static SqlTypeMapping getInstance() {
    // Creates the table only while none exists, so the constructor's entries are registered once.
    if (instance == null) {
      instance = new QuaternaryTypeMapping();
    }
    return instance;
  }
}

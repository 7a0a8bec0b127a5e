/*
 * Builds a shared lookup from the Oracle column type constants to ordered lists of MinimalTypeSet
 * types, with fixed lengths for some keys. Several Oracle types collapse onto fewer targets here:
 * large binary keys go to otherOleType, and every date and timestamp key goes to dateType alone.
 * The private constructor fills the inherited maps once, and getInstance creates the object on the
 * first call and returns it afterwards. The inherited lookups take element 0 of each array as the
 * primary type.
 */
package com.valsalia.sql.mapping;

import com.valsalia.sql.types.MinimalTypeSet;
import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.SqlType;

public class TertiaryTypeMapping
    extends SqlTypeMapping {
  /**
   * Null until getInstance first runs; after that it is the only instance.
   */
  private static SqlTypeMapping instance = null;

  private TertiaryTypeMapping() {
    // BFILE maps only to otherOleType, which is also the primary type for BLOB, LONG RAW and RAW.
    putTypes(OracleTypeSet.bfileType, new SqlType[] {
             MinimalTypeSet.otherOleType});
    putTypes(OracleTypeSet.blobType, new SqlType[] {MinimalTypeSet.otherOleType,
             MinimalTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.charType, new SqlType[] {MinimalTypeSet.charType,
             MinimalTypeSet.varcharType});
    putTypes(OracleTypeSet.charWithCharType, new SqlType[] {
             MinimalTypeSet.charType, MinimalTypeSet.varcharType});
    // CLOB has a single entry, so getAllTypes offers no alternative to longvarcharType.
    putTypes(OracleTypeSet.clobType, new SqlType[] {
             MinimalTypeSet.longvarcharType});
    putTypes(OracleTypeSet.dateType, new SqlType[] {MinimalTypeSet.dateType});
    putTypes(OracleTypeSet.doublePrecisionType, new SqlType[] {
             MinimalTypeSet.doubleType});
    // FLOAT prefers realType here, not a float type, and falls back to doubleType, decimalType and
    // numericType.
    putTypes(OracleTypeSet.floatType, new SqlType[] {MinimalTypeSet.realType,
             MinimalTypeSet.doubleType,
             MinimalTypeSet.decimalType, MinimalTypeSet.numericType});
    // INTEGER lists smallintType as its fallback.
    putTypes(OracleTypeSet.integerType, new SqlType[] {
             MinimalTypeSet.integerType, MinimalTypeSet.smallintType});
    putTypes(OracleTypeSet.intervalDaySecondType, new SqlType[] {
             MinimalTypeSet.varcharType});
    putTypes(OracleTypeSet.intervalYearMonthType, new SqlType[] {
             MinimalTypeSet.varcharType});
    // Both interval keys get a length of 30.
    putLength(OracleTypeSet.intervalDaySecondType, 30);
    putLength(OracleTypeSet.intervalYearMonthType, 30);
    putTypes(OracleTypeSet.longType, new SqlType[] {
             MinimalTypeSet.longvarcharType});
    putTypes(OracleTypeSet.longRawType, new SqlType[] {
             MinimalTypeSet.otherOleType,
             MinimalTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.mlslabelType, new SqlType[] {
             MinimalTypeSet.charType, MinimalTypeSet.varcharType});
    // MLSLABEL maps to char or varchar with length 10, half the 20 used for rowid and
    // varchar2-char.
    putLength(OracleTypeSet.mlslabelType, 10);
    putTypes(OracleTypeSet.ncharType, new SqlType[] {MinimalTypeSet.charType});
    putTypes(OracleTypeSet.nclobType, new SqlType[] {
             MinimalTypeSet.longvarcharType});
    putTypes(OracleTypeSet.numberType, new SqlType[] {
             MinimalTypeSet.numericType, MinimalTypeSet.decimalType});
    putTypes(OracleTypeSet.nvarchar2Type, new SqlType[] {
             MinimalTypeSet.varcharType, MinimalTypeSet.longvarcharType});
    putTypes(OracleTypeSet.realType, new SqlType[] {
             MinimalTypeSet.realType, MinimalTypeSet.doubleType});
    putTypes(OracleTypeSet.rawType, new SqlType[] {MinimalTypeSet.otherOleType,
             MinimalTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.rowidType, new SqlType[] {MinimalTypeSet.varcharType,
                                          MinimalTypeSet.charType});
    putLength(OracleTypeSet.rowidType, 20);
    // All three timestamp keys map only to dateType, so getAllTypes returns one element for each.
    putTypes(OracleTypeSet.timestampType, new SqlType[] {
             MinimalTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithLocalTimeZoneType, new SqlType[] {
             MinimalTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithTimeZoneType, new SqlType[] {
             MinimalTypeSet.dateType});
    putTypes(OracleTypeSet.varchar2CharType, new SqlType[] {MinimalTypeSet.varcharType,
                                             MinimalTypeSet.charType});
    putLength(OracleTypeSet.varchar2CharType, 20);
    putTypes(OracleTypeSet.varchar2Type, new SqlType[] {
             MinimalTypeSet.varcharType, MinimalTypeSet.longvarcharType});
    putTypes(OracleTypeSet.urowidType, new SqlType[] {MinimalTypeSet.varcharType,
             MinimalTypeSet.longvarcharType});
  }

  public static SqlTypeMapping getInstance() {
    // The constructor runs only while no instance exists; later calls return the same object.
    if (instance == null) {
      instance = new TertiaryTypeMapping();
    }
    return instance;
  }

}

/*
 * Builds one shared table that turns each Oracle column type constant into an ordered list of
 * StandardTypeSet types, plus a fixed length for a few keys. The constructor fills the maps
 * inherited from SqlTypeMapping, and getInstance creates the object on its first call and returns
 * that same object afterwards. Callers read the table through the inherited getPrimaryType,
 * getAllTypes and getLength, and the first element of each array counts as the primary type.
 */
package com.valsalia.sql.mapping;

import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.SqlType;
import com.valsalia.sql.types.StandardTypeSet;

public class OracleTypeMapping
    extends SqlTypeMapping {
  /**
   * Null until getInstance first runs; after that it holds the one table.
   */
  private static SqlTypeMapping instance = null;

  /**
   * The constructor is private, so the table is only built through getInstance. Each putTypes call
   * stores its array under the Oracle key, and because the store is a HashMap, registering the
   * same key again would replace the earlier array.
   */
  private OracleTypeMapping() {
    putTypes(OracleTypeSet.bfileType, new SqlType[] {
             StandardTypeSet.blobType});
    putTypes(OracleTypeSet.blobType, new SqlType[] {
             StandardTypeSet.blobType, StandardTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.charType, new SqlType[] {
             StandardTypeSet.charType, StandardTypeSet.varcharType});
    putTypes(OracleTypeSet.charWithCharType, new SqlType[] {
             StandardTypeSet.charType, StandardTypeSet.varcharType});
    putTypes(OracleTypeSet.clobType, new SqlType[] {
             StandardTypeSet.clobType, StandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.dateType, new SqlType[] {
             StandardTypeSet.dateType, StandardTypeSet.timestampType});
    putTypes(OracleTypeSet.doublePrecisionType, new SqlType[] {
             StandardTypeSet.doubleType});
    // The four candidates are in order of preference: getPrimaryType gives floatType, while
    // getAllTypes returns all four.
    putTypes(OracleTypeSet.floatType, new SqlType[] {
             StandardTypeSet.floatType, StandardTypeSet.doubleType,
             StandardTypeSet.decimalType, StandardTypeSet.numericType});
    putTypes(OracleTypeSet.integerType, new SqlType[] {
             StandardTypeSet.integerType});
    putTypes(OracleTypeSet.intervalDaySecondType, new SqlType[] {
             StandardTypeSet.varcharType});
    putTypes(OracleTypeSet.intervalYearMonthType, new SqlType[] {
             StandardTypeSet.varcharType});
    // Interval keys map to varchar, so a length is recorded for them. getLength gives 30 here, and
    // -1 for any key with no putLength call, such as dateType.
    putLength(OracleTypeSet.intervalDaySecondType, 30);
    putLength(OracleTypeSet.intervalYearMonthType, 30);
    putTypes(OracleTypeSet.longType, new SqlType[] {
             StandardTypeSet.clobType, StandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.longRawType, new SqlType[] {StandardTypeSet.blobType,
             StandardTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.mlslabelType, new SqlType[] {
             StandardTypeSet.charType});
    putLength(OracleTypeSet.mlslabelType, 20);
    putTypes(OracleTypeSet.ncharType, new SqlType[] {StandardTypeSet.charType});
    putTypes(OracleTypeSet.nclobType, new SqlType[] {
             StandardTypeSet.clobType, StandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.numberType, new SqlType[] {
             StandardTypeSet.numericType, StandardTypeSet.decimalType});
    putTypes(OracleTypeSet.nvarchar2Type, new SqlType[] {
             StandardTypeSet.varcharType, StandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.realType, new SqlType[] {StandardTypeSet.realType,
             StandardTypeSet.floatType, StandardTypeSet.doubleType});
    putTypes(OracleTypeSet.rawType, new SqlType[] {StandardTypeSet.blobType,
             StandardTypeSet.longvarbinaryType});
    putTypes(OracleTypeSet.rowidType, new SqlType[] {
             StandardTypeSet.varcharType, StandardTypeSet.charType});
    putLength(OracleTypeSet.rowidType, 20);
    // The timestamp keys list timestampType before dateType, the reverse of the DATE entry, so
    // their primary types differ.
    putTypes(OracleTypeSet.timestampType, new SqlType[] {
             StandardTypeSet.timestampType, StandardTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithLocalTimeZoneType, new SqlType[] {
             StandardTypeSet.timestampType, StandardTypeSet.dateType});
    putTypes(OracleTypeSet.timestampWithTimeZoneType, new SqlType[] {
             StandardTypeSet.timestampType, StandardTypeSet.dateType});
    putTypes(OracleTypeSet.varchar2CharType, new SqlType[] {
             StandardTypeSet.varcharType, StandardTypeSet.charType});
    putLength(OracleTypeSet.varchar2CharType, 20);
    putTypes(OracleTypeSet.varchar2Type, new SqlType[] {
             StandardTypeSet.varcharType, StandardTypeSet.longvarcharType});
    putTypes(OracleTypeSet.urowidType, new SqlType[] {
             StandardTypeSet.varcharType, StandardTypeSet.longvarcharType});
  }

  public static SqlTypeMapping getInstance() {
    // The constructor runs only while no instance exists yet.
    if (instance == null) {
      instance = new OracleTypeMapping();
    }
    return instance;
  }

}

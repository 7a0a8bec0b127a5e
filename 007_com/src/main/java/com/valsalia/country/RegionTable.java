/*
 * Translates values through lazily built per-column, per-region maps that are derived from JSON
 * table data parsed once in the static initializer. Callers resolve a column name to its position
 * with columnIndex, then call lookup with that position. lookup falls back to translating
 * ';'-separated parts, and toSqlType maps a column name to a fixed integer code.
 */
package com.valsalia.country;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.ResourceUtil;
import com.dorlafen.global.StringUtil;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.parse.JsonParser;

import java.sql.SQLException;

public class RegionTable {
   private static JsonNode countryData;
   private static final String[] columnNames;
   protected static final int NAME_COLUMN = 0;
   protected static final int NAME_CN_COLUMN = 1;
   protected static final int ABBREVIATION_COLUMN = 2;
   protected static final int CAPITAL_COLUMN = 3;
   protected static final int CAPITAL_CN_COLUMN = 4;
   protected static final int COUNTRY_COLUMN = 5;
   /**
    * One slot per column, each an array of maps indexed by region code; a slot stays null until
    * the first lookup on that column builds it.
    */
   private static ObjectMap[][] columnCache;

   protected static int columnIndex(String columnName) {
      int index = -1;
      if (columnName != null) {
         index = ArgumentUtil.indexOf((Object[]) columnNames, (Object) columnName, true);
      }

      // Unknown or missing column names fall back to the abbreviation column.
      return index < 0 ? 2 : index;
   }

   /**
    * Translates a value through the cached index of the given column.
    * Values separated by ';' are translated one by one when no direct match exists;
    * an untranslatable value is returned unchanged.
    */
   protected static String lookup(String value, int column, String region) {
      // The index is rechecked under the lock so that concurrent first lookups build each column's
      // index once; the outer check skips locking after that.
      if(columnCache[column]==null) {
         synchronized(countryData) {
            if(columnCache[column]==null) {
               columnCache[column] = RegionIndex.buildIndex((com.dorlafen.json.JsonArray) countryData, columnNames, 5, 4, column);
            }
         }
      }
      int regionIndex = RegionIndex.regionCode(region);
      String result = null;
      // A negative region code scans every region's map, and the first non-null hit wins, so
      // earlier regions take precedence.
      if(regionIndex < 0) {
         // Search all
         for(int i=0; i<columnCache[column].length; i++) {
            result = (String)columnCache[column][i].get(value);
            if(result != null) {
               break;
            }
         }
      } else {
         result = (String)columnCache[column][regionIndex].get(value);
      }
      if(result == null) {
         // Splitting is tried only after the whole value misses; "A; B; A" becomes "tA;tB", with
         // parts trimmed, blanks skipped and repeated results dropped.
         if(value.indexOf(';') > 0) {
            String[] parts = StringUtil.split(value, ';');
            ExprList translated = new ExprList();

            for(int i = 0; i < parts.length; ++i) {
               String part = parts[i].trim();
               if(part.length() != 0) {
                  String partResult = lookup(part, column, region);
                  if(!translated.contains(partResult)) {
                     translated.add(partResult);
                  }
               }
            }
            return translated.join(';');
         }
         result = value;
      }

      return result;
   }

   /**
    * An unknown name resolves to the abbreviation column and gets its code; the name and country
    * columns share the default.
    */
   protected static final int toSqlType(String columnName) throws SQLException {
      switch(columnIndex(columnName)) {
         case 1:
            return 28;
         case 2:
            return 5;
         case 3:
            return 14;
         case 4:
            return 27;
         default:
            return 49;
      }
   }

   static {
      try {
         countryData = (JsonNode)JsonParser.parse(ResourceUtil.load("")[0], false, true);
      } catch (Exception e) {
         System.err.println(e);
      }

      // Names must stay in the order of the *_COLUMN constants, and columnCache is sized from this
      // array.
      columnNames = new String[]{"name", "name_cn", "abbreviation", "capital", "captial_cn", "country"};
      columnCache = new ObjectMap[columnNames.length][];
   }
}

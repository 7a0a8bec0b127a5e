/*
 * Keeps named entries in a BucketTable, and every instance method is synchronized on the registry.
 * The findEntry method treats each stored name as a pattern and tests it against the requested
 * name with a LIKE expression.
 */
package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableRegistry {

   private com.valsalia.global.BucketTable entries = new com.valsalia.global.BucketTable(2, true);

   /** inserts a new entry. */
   public synchronized int addEntry(boolean ignore_duplicated, String name, Object r) throws SQLException {
      // Without ignore_duplicated, an existing entry is replaced and 1 is still returned.
      if( entries.get(name) != null && ignore_duplicated ) {
         return 0;
      }
      entries.put(name, r);
      return 1;
   }

   /**
    * Returns 1 when an entry is removed; a missing name returns 0 or throws, depending on the
    * flag.
    */
   public synchronized int removeEntry(boolean ignore_non_existent, String catalog_name_for_result_set) throws SQLException {
      if( entries.remove(catalog_name_for_result_set) == null ) {
         if( ignore_non_existent ) {
            return 0;
         }
         throw SQLState.SQLException("Failed to drop table " + catalog_name_for_result_set + " because it doesn't exist.", 212992);
      } else {
         return 1;
      }
   }

   public synchronized Object findEntry(String catalog_name_for_result_set) throws SQLException {
      Object result = null;
      if( entries.size() > 0 ) {
         Object [] ts = entries.keys();
         // Returns the first stored pattern that matches, in the order keys() yields, so when
         // several patterns match, that order decides the result.
         for( int i = 0; i < ts.length; i++ ) {
            if( matchesLike(catalog_name_for_result_set, (String)ts[i]) ) {
               result = entries.get(ts[i]);
               return result;
            }
         }
      }
      return result;
   }

   public final static boolean hasWildcard(String f) {
     return f.indexOf('*') >= 0 || f.indexOf('?') >= 0;
   }

   /**
    * Literal '%' and '_' are escaped before '*' and '?' become '%' and '_', so the generated
    * wildcards stay unescaped. For example, stored "a_*" becomes "a\_%" and matches "a_b" but not
    * "axb".
    */
   private final static boolean matchesLike(String left, String right) throws SQLException {
      Character escape = null;
      if( right.indexOf('%') >= 0 ) {
         escape = new Character('\\');
         right = com.valsalia.bytes.StringUtil.replace(right, "%", "\\%");
      }
      if( right.indexOf('_') >= 0 ) {
         if( escape == null ) {
            escape = new Character('\\');
         }
         right = com.valsalia.bytes.StringUtil.replace(right, "_", "\\_");
      }
      if( right.indexOf('*') >= 0 ) {
         right = com.valsalia.bytes.StringUtil.replace(right, "*", "%");
      }
      if( right.indexOf('?') >= 0 ) {
         right = com.valsalia.bytes.StringUtil.replace(right, "?", "_");
      }
      return BinaryExpr.like(left,
        right, escape, null).evaluate(0,null) == Boolean.TRUE;
   }
}

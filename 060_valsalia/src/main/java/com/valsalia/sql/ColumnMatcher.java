package com.valsalia.sql;

import com.valsalia.encoder.ExpressionOperators;

import java.sql.SQLException;

/**
 * class to check whether the selected values of a row evaluate to true<p>
 */
class ColumnMatcher {

   /**
    * when set, matchesAll always fails
    */
    protected boolean done=false;

   /**
    * values to check
    */
    protected Object values[]=null;

   /**
    * positions in values checked by matchesAll
    */
    protected int columnIndexes[]=null;

    protected int indexMap[][][]=null;

    /**
     * positions in values checked by matchesIndex
     */
    protected int indexLists[][][]=null;

   /**
    * check all selected columns, AND only.
    */
    boolean matchesAll(int idmode, String identifier) throws SQLException {
        // done short-circuits to false before any value is evaluated.
        if (done) {
           return false;
        }
        return matchesColumns(values, columnIndexes, idmode, identifier);
    }

    /**
     * check the columns listed for an index
     */
    protected boolean matchesIndex(
        int index, int facility, int idmode, String identifier) throws SQLException {
        // indexLists[index][facility] may be null, which counts as a match.
        return matchesColumns(values, indexLists[index][facility], idmode, identifier);
    }


    /**
	 * check that every listed column evaluates to true
     */
    final private static boolean matchesColumns(
	Object recordFE[], int columns[], int idmode, String identifier) throws SQLException {

	    // A null or empty column list matches; otherwise the first false value stops the scan.
	    if (columns==null) {
	       return true;
         }
          for ( int i=0 ; i< columns.length; i++) {
               if (ExpressionOperators.toBooleanValue(
				recordFE[columns[i]], idmode, identifier)) {
                   continue;
              }
                return false;
           }
       return true;
    }

}

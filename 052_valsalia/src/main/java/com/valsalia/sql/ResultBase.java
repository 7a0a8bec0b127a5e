/*
 * Base holding the return values and bind values of a result.
 */
package com.valsalia.sql;

abstract class ResultBase extends KeyRangeBase {

    public Object[] returnValues;

    public Object[] bindValues;

}

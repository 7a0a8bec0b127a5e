package com.valsalia.sql;

/**
 * The parameter values of a call by row: the values given in (values), the values the call gives
 * back (metas), and the row being run.
 */
class ParameterTable {

	Object[][] values;

	Object[][] metas;

	int currentRow;
}

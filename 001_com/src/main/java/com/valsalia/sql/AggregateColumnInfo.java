package com.valsalia.sql;

/**
 * One column of a query with aggregates: the aggregate's function type (see FunctionCall), its
 * argument, and the scale its values are summed at. A column that isn't an aggregate keeps type
 * -1, so the query takes its value as it is.
 */
class AggregateColumnInfo {
  int functionType = -1;
  Object argument;
  int scale;
}

package com.valsalia.sql;

/**
 * The first slot of a query's parameter metadata: the columns it returns (its handle, a
 * QueryColumns) and whether their names are told apart by case.
 */
class ResultParameterMeta extends ParameterMeta {

	boolean resultSource;
}

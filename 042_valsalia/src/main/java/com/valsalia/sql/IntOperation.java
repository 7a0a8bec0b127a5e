package com.valsalia.sql;

/**
 * An index operation that carries an int value, which value lists add as it is. Written from its
 * caller (IntValueList.addOperation).
 */
abstract class IntOperation extends OperationBase {
	protected int value;
}

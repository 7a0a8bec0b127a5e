package com.valsalia.sql;

/**
 * An index operation that carries its value as bytes, which value lists decode. Written from its
 * caller (IntValueList.addOperation).
 */
abstract class BytesOperation extends OperationBase {
	protected byte[] bytes;
}

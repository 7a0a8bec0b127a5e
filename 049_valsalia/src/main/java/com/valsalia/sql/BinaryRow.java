/*
 * Abstract value handler that carries a row's bytes and its key bytes as public fields.
 */
package com.valsalia.sql;

abstract class BinaryRow extends ValueHandler
{
	public byte[] rowBytes;
	
	public byte[] rowKey;
}

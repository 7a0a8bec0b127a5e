/*
 * Entry holding a row as separate key bytes and value bytes.
 */
package com.valsalia.sql;

abstract class BinaryKeyRow extends AbstractEntry {
	/**
	 * 主键信息
	 */
	public byte[] keyBytes;

	/**
	 * 非主键信息
	 */
	public byte[] valueBytes;

}

package com.valsalia.sql;

/**
 * A structure (or data bean) to store header index information.
 */
public class HeaderInfo {

	/** Duplicates can exist for entries in an index.*/
	public static final int COMMON_INDEX = 0;

	/** A unique index.*/
	public static final int UNIQUE_INDEX = 1;

	/** Primary index.*/
	public static final int PRIMARY_KEY_INDEX = 4;


	/**
	 * Index name.
	 */
	public byte[] indexName;

	/**
	 * Type of the index.
	 * <p> COMMON_INDEX / UNIQUE_INDEX / PRIMARY_KEY_INDEX.
	 */
	public int indexType;

	/**
	 * Index expression in raw mode.
	 */
	public String rawKeyExpression;

	/**
	 * For/where expression qualifying this index.
	 */
	public String rawForExpression = null;

	/**
	 * Whether the index is sorted in descending order.
	 */
	public boolean descendingFlag;

	/**
	 * Index key expression.
	 */
	public Object keyExpression;

	/**
	 * For/where expression qualifying this index.
	 */
	public Object forExpression = null;

	/**
	 * Key length.
	 */
	public int keyLength;

	/**
	 * Cache buffer.
	 */
	public byte[] cache;
	
	/**
	 * Position of the header.
	 */
	public int position = 0;

	/**
	 * Root node position.
	 */
	public int rootNodePointer = 0;
	
	/**
	 * Ordinal position of the index.
	 */
	public int ordinalPosition = 0;

}

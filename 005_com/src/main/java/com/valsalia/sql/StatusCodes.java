package com.valsalia.sql;

/**
 * Codes of the status of a transaction.
 * 
 * <p>
 * This class defines (final static) int values for describing the several
 * states/status of a transaction.
 * </p>
 */

public class StatusCodes {

	/**
	 * status of the transaction is 'new'.
	 */
	public final static int STATUS_NEW = 0;

	/**
	 * Status of the transaction is 'committed'.
	 */
	public final static int STATUS_COMMITTED = 1;

	/**
	 * Status of the transaction is 'active'.
	 */
	public final static int STATUS_ACTIVE = 2;

	/**
	 * Status of the transaction is 'rolled back'.
	 */
	public final static int STATUS_ROLLED_BACK = 3;

	/**
	 * Status of the transaction is 'suspended'.
	 */
	public final static int STATUS_SUSPENDED = 4;

	/**
	 * Status of the transaction is 'prepared'.
	 */
	public final static int STATUS_PREPARED = 5;

	/**
	 * Status of the transaction is 'ended'.
	 */
	public final static int STATUS_ENDED = 6;

	/**
	 * Status of the transaction is 'failed'.
	 */
	public final static int STATUS_FAILED = 7;

}

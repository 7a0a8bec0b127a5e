package com.valsalia.sql.common;

/**
 * Callback that performs work in a transaction.
 */
public interface TransactionCallback {
	public static final int ERR_MAX_POSITIVE = 9999;

	public static final int ERR_MAX_NEGATIVE = -9999;

	public static final int ERR_RETRY = +100;

	public static final int ERR_RETRY_NEGATIVE = -100;

	public static final int ERR_RETRY_ONCE = +101;

	public static final int ERR_RETRY_ONCE_NEGATIVE = -101;

	public static final int ERR_ABORT = +102;

	public static final int ERR_ABORT_NEGATIVE = -102;

	public static final int ERR_SKIP = +103;

	public static final int ERR_SKIP_NEGATIVE = -103;

	public static final int ERR_CONFLICT = +200;

	public static final int ERR_CONFLICT_NEGATIVE = -200;

	public static final int ERR_CONFLICT_ONCE = +201;

	public static final int ERR_CONFLICT_ONCE_NEGATIVE = -201;

	public static final int ERR_LOCKED = +202;

	public static final int ERR_LOCKED_NEGATIVE = -202;

	public static final int ERR_TIMEOUT = +203;

	public static final int ERR_TIMEOUT_NEGATIVE = -203;

	public static final int ERR_IO = +300;

	public static final int ERR_IO_NEGATIVE = -300;

	public static final int ERR_IO_RETRY = +301;

	public static final int ERR_IO_RETRY_NEGATIVE = -301;

	/**
	 * Runs the transaction work.
	 * 
	 * @param state
	 *            state code passed by the caller
	 * @param with
	 *            the carrier to use for the operation
	 */
	public abstract void doTransaction(int state, Carrier with)
			throws java.sql.SQLException;
}

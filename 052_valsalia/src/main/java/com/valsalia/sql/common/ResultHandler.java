/*
 * A callback contract: handleEvent receives an int event code with a PoolEvent and may fail with
 * SQLException. The constants come in positive and negative pairs, grouped by hundreds (100 to
 * 103, 200 to 203, 300 and 301), plus 9999 and -9999.
 */
package com.valsalia.sql.common;

import java.sql.SQLException;

public interface ResultHandler {

	public static final int CODE_9999 = 9999;

	public static final int CODE_NEGATIVE_9999 = -9999;

	public static final int CODE_100 = 100;

	public static final int CODE_NEGATIVE_100 = -100;

	public static final int CODE_101 = 101;

	public static final int CODE_NEGATIVE_101 = -101;

	public static final int CODE_102 = 102;

	public static final int CODE_NEGATIVE_102 = -102;

	public static final int CODE_103 = 103;

	public static final int CODE_NEGATIVE_103 = -103;

	public static final int CODE_200 = 200;

	public static final int CODE_NEGATIVE_200 = -200;

	public static final int CODE_201 = 201;

	public static final int CODE_NEGATIVE_201 = -201;

	public static final int CODE_202 = 202;

	public static final int CODE_NEGATIVE_202 = -202;

	public static final int CODE_203 = 203;

	public static final int CODE_NEGATIVE_203 = -203;

	public static final int CODE_300 = 300;

	public static final int CODE_NEGATIVE_300 = -300;

	public static final int CODE_301 = 301;

	public static final int CODE_NEGATIVE_301 = -301;

	/**
	 * An SQLException thrown here passes up to the caller that raised the event.
	 */
	public abstract void handleEvent(int code, PoolEvent data)
			throws SQLException;

}

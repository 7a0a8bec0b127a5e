/*
 * Declares a callback that receives an int code and a Transaction. The constants come in pairs of
 * a positive code and its negation: 100 to 103, 200 to 203, 300 and 301, plus 9999.
 */
package com.valsalia.sql.common;

import java.sql.SQLException;

public interface TransactionCallback {
	public static final int CODE_9999 = 9999;
	public static final int CODE_NEG_9999 = -9999;
	public static final int CODE_100 = 100;
	public static final int CODE_NEG_100 = -100;
	public static final int CODE_101 = 101;
	public static final int CODE_NEG_101 = -101;
	
	public static final int CODE_102 = 102;
	public static final int CODE_NEG_102 = -102;
	
	public static final int CODE_103 = 103;
	public static final int CODE_NEG_103 = -103;
	
	public static final int CODE_200 = 200;
	public static final int CODE_NEG_200 = -200;
	
	public static final int CODE_201 = 201;
	public static final int CODE_NEG_201 = -201;
	
	public static final int CODE_202 = 202;
	public static final int CODE_NEG_202 = -202;
	
	public static final int CODE_203 = 203;
	public static final int CODE_NEG_203 = -203;
	
	public static final int CODE_300 = 300;
	public static final int CODE_NEG_300 = -300;
	
	public static final int CODE_301 = 301;
	public static final int CODE_NEG_301 = -301;
	
	/**
	 * Implementations report failure by throwing SQLException; the interface itself puts no limit
	 * on which codes may be passed.
	 */
	public abstract void doTransaction(int code, Transaction cargo) throws SQLException;
}

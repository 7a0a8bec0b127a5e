/*
 * Declares the event callback that ClientSession and ServiceInstance chain to their parents, with
 * an integer code for each event.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface TransactionListener {
	/**
	 * Each UNDO code is the negation of its action code, for example TX_ADD_SESSION 200 and
	 * TX_UNDO_ADD_SESSION -200. Codes group by hundreds: 1xx for the service lifecycle, 2xx for
	 * sessions and items, and 3xx for statements.
	 */
	public static final int CODE_FATAL = 999;
	public static final int CODE_UNDO_FATAL = 0 - CODE_FATAL;
	public static final int TX_START = 100;
	public static final int TX_UNDO_START = 0 - TX_START;
	public static final int TX_CLEAR = 101;
	public static final int TX_UNDO_CLEAR = 0 - TX_CLEAR;
	public static final int TX_STOP = 102;
	public static final int TX_UNDO_STOP = 0 - TX_STOP;
	public static final int TX_RESTART = 103;
	public static final int TX_UNDO_RESTART = 0 - TX_RESTART;
	public static final int TX_REMOVE_ALL = 104;
	public static final int TX_UNDO_REMOVE_ALL = 0 - TX_REMOVE_ALL;
	public static final int TX_ADD_SESSION = 200;
	public static final int TX_UNDO_ADD_SESSION = 0 - TX_ADD_SESSION;
	public static final int TX_REMOVE_SESSION = 201;
	public static final int TX_UNDO_REMOVE_SESSION = 0 - TX_REMOVE_SESSION;
	public static final int TX_ADD_ITEM = 202;
	public static final int TX_UNDO_ADD_ITEM = 0 - TX_ADD_ITEM;
	public static final int TX_REMOVE_ITEM = 203;
	public static final int TX_UNDO_REMOVE_ITEM = 0 - TX_REMOVE_ITEM;
	public static final int TX_ADD_STATEMENT = 300;
	public static final int TX_UNDO_ADD_STATEMENT = 0 - TX_ADD_STATEMENT;
	public static final int TX_REMOVE_STATEMENT = 301;
	public static final int TX_UNDO_REMOVE_STATEMENT = 0 - TX_REMOVE_STATEMENT;

    /**
     * child is the endpoint the event concerns. The implementations shown update their own lists
     * for it, then pass the same pair on to their parent.
     */
    void doTransaction(int transactionIndex, Endpoint child)
            throws SQLException;
}

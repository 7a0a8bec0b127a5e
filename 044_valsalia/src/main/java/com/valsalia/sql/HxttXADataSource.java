package com.valsalia.sql;

import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SyncHashTable;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * This class is use to implement XA style transaction. You can use
 * it with a
 * TransactionManager.
 */
public class HxttXADataSource extends HxttDataSource implements XADataSource {
    /**
     * Stores all currently active connections, use Xid as the key.
     */
    private SyncHashTable activeBranches;

	/**
	 * Copy of the active branches taken when a connection setting changes.
	 */
	private SyncHashTable pendingBranches;

    /**
     * Used by setter and getter of TransactionTimeout.
     */
    private int transactionTimeout;

	/**
	 * Setted by getter and setter of MaxConnectionNumber.
	 */
	private long dummyPlaceholderNeverUsed;
}

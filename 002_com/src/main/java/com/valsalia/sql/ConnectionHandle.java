package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;
import com.valsalia.concurrent.FileNode;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * this class handle all connection states through a connection life
 * it will cache operations, statements and savepoints data for commit and rollback
 * @see BinaryBase
 * @see StatementBase
 * @see SavepointMark
 */
public class ConnectionHandle
{
	//constants for transaction mode
	public static final int MODE_NONE = 0;
	/**
	 * MODE_NONE or any value the switch in commit() does not list skips both committing and
	 * resource release. commit() then only evicts statements and clears operations and savepoints.
	 */
	public static final int MODE_ROLLBACK = 1;
	public static final int MODE_COMMIT = 2;

	//source protocol connection handle
	protected com.valsalia.msg.ConnectionHandle protocol;

	//is auto commit,always true by default
	public boolean autoCommit = true;
	//read only flag, false by default
	public boolean readOnly = false;
	//transaction mode
	public int transactionMode = MODE_NONE;
	public int nextSeq = 1;

	//1 while committing, 2 while rolling back, otherwise 0
	public int busyState;

	//statements in the session
	private ObjectList statementCache = new ObjectList();
	//operations in the session
	protected ObjectList operations = new ObjectList();
	//savepoints in the session
	private ObjectList savepoints = new ObjectList();
	//callbacks to run after a commit
	private ObjectList pendingCallbacks = new ObjectList();
	//procedures
	private RowCache procedureCache = new RowCache(50,true);

	public ConnectionHandle(com.valsalia.msg.ConnectionHandle protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Cached statements still get released when the handle is garbage collected without an
	 * explicit close.
	 */
	protected void finalize()
	{
		releaseResources();
	}

	/**
	 * Statements are destroyed and released from last to first. A failed session release is
	 * ignored so the remaining statements are still released.
	 */
	public void releaseResources()
	{
		if(statementCache.size() > 0) {
			for(int i = statementCache.size() - 1; i >= 0; i--) {
				StatementBase s = (StatementBase)statementCache.elementAt(i);
				s.destroy();
				try {
					s.releaseSession(0);
				}
				catch(SQLException e) { }
			}
		}
		statementCache.clear();
		operations.clear();
		savepoints.clear();
		procedureCache.clear();
	}

	/**
	 * Operations are kept in arrival order. commit() applies them first to last, and rollback
	 * undoes them last to first.
	 */
	public void addOperation(BinaryBase op) throws SQLException
	{
		operations.add(op);
	}

	//put statement into the statement cache
	protected void cacheStatement(StatementBase stmt)
	{
		// Access is synchronized on the cache itself, the same lock the lookup and eviction
		// methods use.
		synchronized(statementCache) { statementCache.add(stmt); }
	}

	//look up a cached statement by transaction mode, table and filter
	protected StatementBase findCachedStatement(ColumnDef tableDef, FileNode filter)
	{
		synchronized(statementCache) {
			// The lookup key combines the current transactionMode with the table definition and
			// the filter.
			int tm = statementCache.indexOf(new Object[] {
				new Integer(transactionMode), tableDef, filter
			});
			return (tm < 0) ? null : (StatementBase)statementCache.get(tm);
		}
	}

	//remove statements from cache when they are not used by other connections.
	private void evictUnused()
	{
		// Iterating backwards keeps indexes of unvisited entries valid while entries are removed.
		synchronized(statementCache) {
			for(int i = statementCache.size() - 1; i >= 0; i--) {
				StatementBase s = (StatementBase)statementCache.get(i);
				s.release();
				// A count of one or less is taken to mean only this connection still uses the
				// statement, so it leaves the cache and its session is released.
				if(s.getReferenceCount() <= 1) {
					statementCache.remove(i);
					try {
						s.releaseSession(0);
					}
					catch(SQLException e) { }
				}
			}
		}
	}

	//remove statements from cache when they are not used by other connections.
	//@param fromIndex:the start index to delete.
	private void evictFrom(int fromIndex)
	{
		// Only entries at fromIndex or later are touched. Statements cached before that point,
		// such as before a savepoint, stay cached.
		synchronized(statementCache) {
			for(int i = statementCache.size() - 1; i >= fromIndex; i--) {
				StatementBase s = (StatementBase)statementCache.get(i);
				s.destroy();
				if(s.getReferenceCount() <= 1) {
					statementCache.remove(i);
					try {
						s.releaseSession(0);
					}
					catch(SQLException e) { }
				}
			}
		}
	}

	//commit database operations
	//@exception if an operation fails, the operations committed before it are rolled back
	public void commit() throws SQLException
	{
		// While busyState is 1, commit is in progress. The finally block resets it and runs the
		// queued callbacks even when commit fails.
		busyState = 1;
		try {
			int index = 0, i, j;
			byte[] buf = null;
			// There is no break here. After every operation has committed, control falls into the
			// MODE_ROLLBACK case so the same resource release runs.
			switch(transactionMode) {
				case MODE_COMMIT:
				case 4:
				case 8:
					for(j = 0; j < operations.size(); j++) {
						BinaryBase op = (BinaryBase)operations.get(j);
						// For type 73 the record index or lob key is read before commit(), because
						// commit() can give the operation a new one.
						if(op.opType == 73) {
							if(op instanceof RecordChange) {//if the op is record change
								index = ((RecordChange)op).index;
							}
							else {
								if(op instanceof BinaryLob) {//lob
									buf = ( (BinaryLob)op).data;
								}
								else {//result
									index = ( (PendingFetch)op).index;
								}
							}
						}
						try {
							op.commit();
							if(op.opType == 73) {
								if(op instanceof RecordChange) {//if the op is record change
									RecordChange ic = (RecordChange)op;
									((BufferedRecordSet)ic.owner).removeRecord(index, ic);
									// Later operations on the same owner that still point at the
									// old index are repointed to the index assigned by this
									// commit.
									for(i = j + 1; i < operations.size(); i++) {
										if(!(operations.get(i) instanceof RecordChange)) continue;
										RecordChange tmp = (RecordChange)operations.get(i);
										if(tmp.index == index && tmp.owner == ic.owner) {
											tmp.index = ic.index;
										}
									}
								}
								else {
									if(op instanceof BinaryLob) {//lob
										BinaryLob bl = (BinaryLob)op;
										( (RecordCache)bl.owner).removeRecord(buf, bl);
										for(i = j + 1; i < operations.size(); i++) {
											if(!(operations.get(i) instanceof BinaryLob)) continue;
											BinaryLob tmp = (BinaryLob)operations.get(i);
											// Keys are compared by content, and the owning
											// connection by identity.
											if(ArrayOps.bytesEqual(tmp.data, buf) &&
											   tmp.owner == bl.owner) {
												tmp.data = bl.data;
											}
										}
									}
									else {//result
										PendingFetch pr = (PendingFetch)op;
										((RowCursor)pr.owner).removeRecord(index, pr);
										for(i = j + 1; i < operations.size(); i++) {
											if(!(operations.get(i) instanceof PendingFetch)) continue;
											PendingFetch tmp = (PendingFetch)operations.get(i);
											if(tmp.index == index && tmp.owner == pr.owner) {
												tmp.index = pr.index;
											}
										}
									}
								}
							}
						}
						catch(SQLException e) {
							// Only operations before the failing one are undone, newest first.
							// Each rollback failure is chained in front of the previous one, so
							// the newest error leads the chain.
							SQLException se = e;
							//error encountered, rollback all changes
							for(i = j - 1; i >= 0; i--) {
								BinaryBase tmp = (BinaryBase)operations.get(i);
								try {
									tmp.rollback(true);
								}
								catch(SQLException ex) {
									ex.setNextException(se);
									se = ex;
								}
							}
							// The original failure and any rollback failures hang off this
							// wrapper. Because it is thrown, the operations and savepoints are not
							// cleared.
							SQLException ex = ErrorFactory.create(new StringBuffer().append("commit failed:")
								.append(se.getMessage()).toString(),
								262144);
							ex.setNextException(se);
							throw ex;
						}
					}
				// This case is reached directly or by fall-through from a successful commit.
				// Resources are released newest first, and release errors are ignored.
				case MODE_ROLLBACK:
					for(i = operations.size() - 1; i >= 0; i--) {
						BinaryBase op = (BinaryBase)operations.get(i);
						if(op.handle != null) {
							try {
								op.release();
							}
							catch(SQLException e) { }
						}
					}
			}
			// Clearing happens only on the success path. A thrown commit error leaves operations
			// and savepoints in place.
			evictUnused();
			operations.clear();
			savepoints.clear();
		}
		finally {
			busyState = 0;
			// Callbacks run after busyState is back to 0, whether commit succeeded or not.
			runCallbacks();
		}
	}

	//create a savepoint and return its ID
	public SavepointMark createSavepoint(String name) throws
		SQLException
	{
		// Any existing entry matching this name is removed first, so the new savepoint takes its
		// place.
		if(name != null) {
			savepoints.removeElement(name);
		}
		// The mark records the current operation count and cache size. For example, with 3
		// operations and 2 cached statements the mark is (3, 2). Rolling back to it undoes
		// operations from index 3 on and evicts statements from index 2 on.
		SavepointMark sp = new SavepointMark(name, operations.size(),
											 statementCache.size());
		savepoints.add(sp);
		return sp;
	}

	//fails if no savepoint has the given name
	public void checkSavepoint(String name) throws SQLException
	{
		// A savepoint that is found is also removed from the list.
		if(!savepoints.removeElement(name)) {
			throw ErrorFactory.create(new StringBuffer().append("savepoint ").append(name).append(" not found")
									.toString(), 262144);
		}
	}

	//rollback all operations since the connection was created
	public void rollbackAll() throws SQLException
	{
		// With no operations endNdx is -1, so nothing is undone. Savepoints are still cleared and
		// every cached statement is evicted.
		rollbackRange(0, operations.size() - 1, 0, 0);
	}

	//rollback to a certain savepoint
	public void rollbackToSavepoint(String name) throws SQLException
	{
		int sp = savepoints.indexOf(name);
		if(sp >= 0) {
			SavepointMark sm = (SavepointMark)savepoints.get(sp);
			// Operations are undone from the savepoint's recorded operation index to the newest
			// one.
			rollbackRange(sm.operationIndex, operations.size() - 1, sp, sm.statementIndex);
		}
		else {
			throw ErrorFactory.create(new StringBuffer().append("savepoint ").append(name).append(" not found")
									.toString(), 262144);
		}
	}

	//rollback operations from a savepoint
	private void rollbackRange(int beginNdx, int endNdx,
							   int savepointNdx, int cacheNdx) throws SQLException
	{
		// While busyState is 2, a rollback is in progress. It is reset in finally.
		busyState = 2;
		SQLException se = null;
		try {
			for(int i = endNdx; i >= beginNdx; i--) {
				BinaryBase op = (BinaryBase)operations.elementAt(i);
				try {
					// A failing operation does not stop the rollback. Its error is chained and the
					// remaining operations are still undone.
					op.rollback(false);
				}
				catch(SQLException e) {
					e.setNextException(se);
					se = e;
				}
			}
			// The undone operations leave the list, so a later commit or rollback doesn't take
			// them again.
			while(operations.size() > beginNdx) {
				operations.remove(operations.size() - 1);
			}
			// The target savepoint and all later ones are dropped. For example, rolling back to b
			// in [a, b, c] (index 1) leaves [a].
			if(savepointNdx == 0) savepoints.clear();
			else {
				while(savepoints.size() > savepointNdx) {
					savepoints.remove(savepoints.size() - 1);
				}
			}
			// Statements cached after the mark are evicted before any collected error is thrown.
			evictFrom(cacheNdx); //remove the cached statements
			if(se != null) {
				SQLException e = ErrorFactory.create(new StringBuffer().append(
					"rollback failed:").append(se.getMessage()).toString(),
					262144);
				e.setNextException(se);
				throw e;
			}
		}
		finally {
			busyState = 0;
		}
	}

	//add a callback to execute after a commit
	public void queueCallback(StatementBase rp, Object p, byte[] c) throws SQLException
	{
		// The callback is held as a RecordLock, and its unlock() runs once commit() finishes.
		RecordLock lock = new RecordLock(rp, p, c);
		synchronized(pendingCallbacks) { pendingCallbacks.add(lock); }
	}

	//execute all pending callbacks
	private void runCallbacks()
	{
		// The size is checked without the lock. Unlocks then run newest first under the lock, and
		// errors are ignored so every lock is attempted.
		if(pendingCallbacks.size() > 0) {
			synchronized(pendingCallbacks) {
				for(int i = pendingCallbacks.size() - 1; i >= 0; i--) {
					try {
						( (RecordLock)pendingCallbacks.elementAt(i)).unlock();
					}
					catch(SQLException e) {}
				}
				pendingCallbacks.clear();
			}
		}
	}

	//register a stored procedure
	public void cacheProcedure(NamedValue sp) throws SQLException
	{
		// Procedures are keyed by their own name, and getCachedProcedure looks them up by that
		// name.
		procedureCache.put(sp.getName(),sp);
	}

	//get a procedure by its name
	protected NamedValue getCachedProcedure(String name)
	{
		return (NamedValue)
			procedureCache.get (name);
	}

}

/*
 * Holds the parsed statements of one SQL text together with their lazily created cursors, named
 * parameters and procedure handles. Callers build cursors on demand with getCursor and resolve
 * parameter names to 1-based indexes. release frees all of this once and keeps only a weak link to
 * the connection. A modification counter lets a stale-tracking owner release the statement when
 * nothing has changed since a recorded count.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.StaleAware;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.Parameter;
import com.valsalia.data.ParameterBuffer;
import com.valsalia.expr.ResultHolder;

import java.lang.ref.WeakReference;
import java.sql.ResultSet;
import java.sql.SQLException;

class StatementBase implements StaleAware {

	private String sb;

	protected transient AbstractConnection connection;

	protected ConnectionConfig config;

	protected ParsedQuery query;

	/**
	 * Holds one entry per parsed statement, in query order; release sets it to null, which also
	 * marks the statement as released.
	 */
	protected BaseDdl[] columns;

	/**
	 * Parallel to columns; a slot stays null until getCursor builds it.
	 */
	protected ParamDef[] cursors;

	protected transient boolean flagged = false;

	/** The parameter values of the statement's executions, made by the first prepared statement. */
	protected ParameterBuffer buffer;

	/** Names the statement's procedure calls resolve, made for callable statements. */
	protected ObjectHashtable cache;

	protected ResultHolder resultHolder;

	protected ObjectHashtable procedures;
	private ObjectHashtable namedParams;

	// lets isConnectionClosed reach the connection after release
	private transient WeakReference connectionRef;

	protected String getSqlText() {
		return sb;
	}

	protected String getColumnName(int column) {
		if( this.columns != null && column < this.columns.length ) {
			return this.columns[column].name;
		}
		// Outside the statement range, the SQL text is returned instead of a name.
		return sb;
	}

	protected StatementBase(AbstractConnection conn, ParsedQuery query, String sql)
			throws SQLException {
		this.connection = conn;
		this.config = conn.getConfig();
		this.query = query;
		this.sb = sql;
		columns = new BaseDdl[query.statements.size()];
		query.statements.toArray(columns);
		cursors = new ParamDef[columns.length];

		// A read-only connection accepts the text only if every statement has type 65; the first
		// statement of another type throws.
		if( conn.isReadOnly() ) {
			for( int i = 0; i < columns.length; i++ ) {
				if( columns[i].type == 65 ) {
					continue;
				}
				throw ErrorFactory
						.create(
								"Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
								147456);
			}
		}

	}
	
	/**
	 * Releases the statement's resources when it is garbage collected.
	 */
	protected void finalize() {
		this.release(-1);
	}

	/**
	 * Returns the cursor of the i-th statement, creating it on first use.
	 */
	protected final synchronized ParamDef getCursor(int i, JdbcStatement statement) throws SQLException {
		if( cursors[i] == null ) {
			ResourceHolder lock;
			// Types 3, 65 and 66 get a QueryState because their plans come from buildSelectPlan,
			// which takes that type; other types get a plain ResourceHolder.
			switch( columns[i].type ) {
			case 3:
			case 65:
			case 66:
				lock = new QueryState(this);
				break;
			default:
				lock = new ResourceHolder(this);
			}
			try {
				switch( columns[i].type ) {
				case 64:
					final ParamDef cursor = ColumnKeys.prepareInsert(flagged, (InsertStatement) columns[i],
							lock, statement.getFetchSize(), config);
					cursors[i] = cursor;
					break;
				case 67:
					cursors[i] = ColumnKeys.prepareBatchUpdate((UpdateStatement) columns[i], lock, statement
							.getFetchSize(), config);
					break;
				case 68:
					cursors[i] = ColumnKeys.prepareQuery((DeleteStatement) columns[i], lock, statement
							.getFetchSize(), config);
					break;
				case 3:
					cursors[i] = ColumnKeys.buildSelectPlan(0, null, ((CreateViewCommand) columns[i])
							.viewOptions, (QueryState) lock, statement.getFetchSize(), statement
							.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE, config);
					break;
				case 65:
				case 66:
					cursors[i] = ColumnKeys.buildSelectPlan(0, null, (SelectBuilder) columns[i],
							(QueryState) lock, statement.getFetchSize(), statement
									.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE, config);
					break;

				// For any other type the slot stays null, so null is returned and the next call
				// tries again.
				default:
				}
			} catch(java.sql.SQLException ex) {
				// The new holder is released before rethrowing, since no cursor keeps it.
				lock.release(-1);
				throw ex;
			}
		}

		return cursors[i];
	}

	protected void release(int reason) {
		// columns is cleared first, so a second call, including the one from finalize, does
		// nothing.
		if( columns != null ) {
			columns = null;
			if( cursors != null ) {
				for( int i = 0; i < cursors.length; i++ ) {
					if( cursors[i] != null ) {
						cursors[i].release(reason);
						cursors[i] = null;
					}
				}
				cursors = null;
			}
			if( resultHolder != null ) {
				resultHolder.close();
				resultHolder = null;
			}
			if( procedures != null ) {
				// The values are taken and the table is cleared before each handle is closed.
				Object[] values = procedures.values();
				procedures.clear();
				procedures = null;
				for( int i = 0; i < values.length; i++ ) {
					ProcedureHandle proc = (ProcedureHandle) values[i];
					proc.close();
				}
			}
			if( namedParams != null ) {
				namedParams.clear();
				namedParams = null;
			}
			// Keeps a weak link so isConnectionClosed can still ask the connection while it is
			// reachable, without keeping it alive.
			connectionRef=new WeakReference(connection);
			connection = null;
		}
	}

	protected int getParamIndex(String name) throws SQLException {
		if( namedParams != null ) {
			Parameter param = (Parameter) namedParams.get(name);
			if( param != null )
				return param.getPosition() + 1;
		}

		Object[] callList = procedures != null ? procedures.keys() : new Object[0];
		for( int i = 0; i < callList.length; i++ ) {
			CallProcedure call = (CallProcedure) callList[i];
			// A name inside a called procedure is offset by the position of the call's first
			// argument: a first argument at 2 and an inner position of 1 give 2 + 1 + 1 = 4.
			int pos = ((Parameter) call.arguments[0]).getPosition();
			ProcedureHandle obj = (ProcedureHandle) procedures.get(callList[i]);
			if( obj.statement.cacheEntry.namedParams != null ) {
				Parameter param = (Parameter) obj.statement.cacheEntry.namedParams.get(name);
				if( param != null )
					return pos + param.getPosition() + 1;
			}
		}

		throw ErrorFactory.create("An invalid parameter name " + name, 139299);
	}

	/**
	 * The same name always yields the same Parameter. New ones take the query's next id, so ids
	 * follow the order of first appearance.
	 */
	protected Parameter findOrCreateParam(KeyWrapper name) {
		if( namedParams == null )
			namedParams = new ObjectHashtable(100, true);

		Parameter param = (Parameter) namedParams.get(name);
		if( param == null ) {
			param = new Parameter(query.parameterCount++);
			param.setKey(name);
			namedParams.put(name, param);
		}
		return param;
	}

	// modification counter
	private int modCount;

	protected synchronized int getModCount(){
		return modCount;
	}
	
	protected synchronized void incModCount() {
		modCount++;
	}

	public synchronized boolean isModifiedSince(int aModCount) {
		return modCount != aModCount;
	}

	public boolean isConnectionClosed(int modCount) {
		AbstractConnection con=connection;
		if(con==null&&connectionRef!=null){
			con=(AbstractConnection)connectionRef.get();
		}
		// When no connection is reachable, either directly or through the weak link, the result is
		// false.
		if(con!=null)
			return con.isClosed();
		
		return false;
	}
	
	public synchronized void closeIfStale(int modCount) {
		// Releases only when the counter still equals the recorded value, meaning nothing was
		// modified since that value was read.
		if( !isModifiedSince(modCount) ){
			release(-1);
		}
	}
}

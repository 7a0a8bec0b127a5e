package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.EventHandler;
import com.dorlafen.msg.ServiceSession;
import com.valsalia.concurrent.ConnectionConfig;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Vector;

/**
 * A connection as a session of the message service: its settings, the handler told of its events,
 * whether it is closed, and the statements it created.
 */
public abstract class BaseConnection extends ServiceSession {
	/**
	 * The statements of this connection: the statements themselves when the settings keep strong
	 * references, else WeakReferences to them.
	 */
	protected Vector statementRefs = new Vector();

	protected volatile boolean closed = false;

	protected BaseConnection(ConnectionConfig config, EventHandler handler) {
		super(config, handler);
	}

	public void checkOpen() throws SQLException {
		if (closed) {
			throw ErrorFactory.create("Try to use a closed connection.", 32768);
		}
	}

	protected void addStatement(Statement statement) {
		if (((ConnectionConfig) config).strongRefs) {
			statementRefs.add(statement);
		} else {
			statementRefs.add(new WeakReference(statement));
		}
	}

	/** Stops tracking a closed statement: its entry, or the WeakReference to it (cleared ones go too). */
	public void removeStatement(Statement statement) {
		synchronized (statementRefs) {
			for (int i = statementRefs.size() - 1; i >= 0; --i) {
				Object o = statementRefs.get(i);
				if (o instanceof WeakReference) {
					o = ((WeakReference) o).get();
				}
				if (o == null || o == statement) {
					statementRefs.remove(i);
				}
			}
		}
	}

	/**
	 * The JDBC savepoint handed to the caller for a savepoint of this connection's transaction:
	 * an unnamed one answers its id, a named one its name.
	 */
	protected Savepoint wrapSavepoint(final int id, final String name) {
		return new Savepoint() {
			public int getSavepointId() throws SQLException {
				if (name != null) {
					throw ErrorFactory.create("This is a named savepoint.", 139299);
				}
				return id;
			}

			public String getSavepointName() throws SQLException {
				if (name == null) {
					throw ErrorFactory.create("This is an unnamed savepoint.", 139299);
				}
				return name;
			}
		};
	}
}

/*
 * Represents one client session in a chain of TransactionListener nodes. Each session takes an id
 * from a shared wrapping counter and keeps a Vector of its pooled statements. It forwards every
 * transaction event to its parent, which is normally the ServiceInstance that tracks its sessions.
 * register sends TX_ADD_SESSION through this chain, which stamps the session's start and activity
 * times, and getStatusText reads those times back. Subclasses supply closing and the full
 * statement collection.
 */
package com.dorlafen.msg;

import com.dorlafen.global.SeedSource;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class ClientSession implements TransactionListener, Endpoint {
	/**
	 * Runs under idLock, so concurrent sessions never receive the same id. When the counter
	 * reaches Integer.MAX_VALUE it restarts at 0, so the next id is 1 and ids stay positive.
	 */
	private static int nextSessionId() {
		synchronized (idLock) {
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			return ++idCounter;
		}
	}

	/**
	 * The long thread id is cast to int, so ids above Integer.MAX_VALUE are truncated. The short
	 * constructor stores this value as the session kind.
	 */
	public static int currentThreadId() {
        return (int) Thread.currentThread().getId();
	}

	@Override
	public int getPortNumber() {
		return sessionId;
	}

	@Override
	public ServiceInstance getChannel() {
		return parent instanceof ServiceInstance ? (ServiceInstance) parent : null;
	}

	public void setService(ServiceInstance parent) {
		this.parent = parent;
	}

	/**
	 * Walks backwards so that removing an expired entry does not shift entries not yet visited.
	 * Expired statements are pruned as a side effect, and the match nearest the end wins; returns
	 * null when no live statement has the id.
	 */
	public PooledStatement findStatement(int id) {
		synchronized (statements) {
			for (int i = statements.size() - 1; i >= 0; i--) {
				PooledStatement stat = (PooledStatement) statements.elementAt(i);
				if (stat.isExpired())
					statements.removeElementAt(i);
				else if (stat.getPortNumber() == id)
					return stat;
			}
			return null;
		}
	}

	@Override
	public void doTransaction(int index, Endpoint child) throws java.sql.SQLException {
		// Without a parent the event is neither applied locally nor forwarded.
		if (parent != null) {
			switch (index) {
			case TransactionListener.TX_ADD_SESSION:
				setTimestamp(SeedSource.now());
				break;
			case TransactionListener.TX_ADD_STATEMENT:
				statements.addElement(child);
				break;
			case TransactionListener.TX_REMOVE_SESSION:
				statements.removeAllElements();
				break;
			case TransactionListener.TX_REMOVE_STATEMENT:
				statements.removeElement(child);
				break;
			}
			// Every index, including ones with no local case, is passed on with the same child,
			// after this session has updated itself.
			parent.doTransaction(index, child);
		}
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	public Calendar getCalendar() {
		return settings.calendar;
	}

	protected ClientSession(ConnectionSettings settings, TransactionListener parent) {
    	this(nextSessionId(), currentThreadId(), settings, parent);
	}

	protected ClientSession(int sessionId, int kind, ConnectionSettings settings, TransactionListener parent) {
        this.sessionId = sessionId;
        setKind(kind);
    	this.settings = settings;
		this.parent = parent;
	}

	@Override
	public String toString() {
		return getUrl();
	}

	public String getUrl() {
		String host = getHost();
		// Example: host "srv" with no port property gives "//srv:8029/db" through getPort's
		// default, while an empty host yields the bare database name.
		if (host != null && host.length() != 0)
			return "//" + host + ":" + getPort() + "/" + getDatabaseName();
		return getDatabaseName();
	}

	public String getOriginalUrl() {
		return settings.originalUrl;
	}

	public String getDatabaseName() {
		return settings.databaseName;
	}

	public String getHost() {
		return settings.host == null ? "" : settings.host;
	}

	public String getSchema() {
		return "";
	}

	public String getPort() {
		String portNumber = null;
		if (settings.host != null)
			portNumber = settings.port == null ? "8029" : settings.port;
		return portNumber;
	}

	public abstract boolean isClosed() throws java.sql.SQLException;

	public abstract void close() throws java.sql.SQLException;

	/**
	 * Also resets lastActivityTime, so a freshly registered session counts as just active.
	 */
	public void setTimestamp(long value) {
		timestamp = value;
		lastActivityTime = value;
	}

	public Date getTimestamp() {
		return new Date(timestamp);
	}

	public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

	public void touch() {
		lastActivityTime = SeedSource.now();
	}

	protected long getLastActivityTime() {
		return lastActivityTime;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String value) {
		description = value;
	}

	public Vector getStatements() {
		Vector<PooledStatement> result = new Vector<PooledStatement>();
		copyStatementsTo(result);
		return result;
	}

	public void copyStatementsTo(Vector target) {
		synchronized (statements) {
			for (int i = 0; i < statements.size(); i++)
				target.addElement(statements.elementAt(i));
		}
	}

	public Vector getAllStatements() {
		Vector<PooledStatement> result = new Vector<PooledStatement>();
		collectStatements(result);
		return result;
	}

	public abstract void collectStatements(Vector target);

	public String getStatusText() throws SQLException {
		String txt = "unknown";
		if (isClosed()) {
			txt = "closed";
        } else if (!settings.remote) {
			txt = "running";
		} else {
			// Whole seconds elapsed since the last activity. Example: 90 gives "idle 90 seconds",
			// 300 gives "idle 5 minutes", and 2 or fewer still reads "running".
			long secondsLeft = (SeedSource.now() - lastActivityTime) / 1000;
			if (secondsLeft <= 2)
				txt = "running";
			else if (secondsLeft < 120)
				txt = "idle " + secondsLeft + " seconds";
			else
				txt = "idle " + (secondsLeft / 60) + " minutes";
		}
		return txt;
	}

	protected boolean isInUse() {
        return inUse;
    }

    protected void setInUse(boolean flag) {
        inUse = flag;
    }

	private int sessionId;
	/**
	 * Seeded from the clock and masked to a non-negative int; it is read and changed only under
	 * idLock.
	 */
	private static transient int idCounter = (int) SeedSource.now() & 0x7FFFFFFF;
	private static final transient Object idLock = new Object();
	protected TransactionListener parent;
	/**
	 * Holds PooledStatement entries; readers lock on the Vector itself while iterating.
	 */
	protected Vector statements = new Vector();
	protected ConnectionSettings settings;
	private long timestamp;
	private long lastActivityTime;
	private String description;
	private int kind = -1;
	private boolean inUse;

	@Override
	public final boolean equals(Object obj) {
		// Equality is by session id alone, and a Number with the same intValue also matches. As a
		// result, Vector lookups such as indexOf and removeElement match any session with the same
		// id.
		if (obj instanceof ClientSession)
			return sessionId == ((ClientSession) obj).sessionId;
		else if (obj instanceof Number)
			return sessionId == ((Number) obj).intValue();
		else
			return false;
	}

	public void register() throws SQLException {
		if (parent != null)
			doTransaction(TransactionListener.TX_ADD_SESSION, this);
    }
}

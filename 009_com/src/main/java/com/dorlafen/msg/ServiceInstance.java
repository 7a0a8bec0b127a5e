/*
 * Runs one configured service as a node between its client sessions and a parent
 * TransactionListener. Sessions register through doTransaction, which keeps the sessions Vector
 * current and then forwards each event upward. start, stop and closeIdleSessions change the state
 * and close sessions taken from that list. An embedded instance, as set in its ConnectionSettings,
 * starts out running and ignores start and stop.
 */
package com.dorlafen.msg;

import com.dorlafen.global.SeedSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * 服务实例
 */
public class ServiceInstance extends ServiceSpec implements TransactionListener, Endpoint {
    /**
     * Only RUNNING and SLEEPING count as active, so NEW reads as "STOPPED" in getStateName.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SLEEPING = 2;
    public static final int STATE_STOPPED = 3;

    private int serviceId;

	@Override
	public int getPortNumber() {
		return serviceId;
	}

	public void setServiceId(int id) {
		// The id is kept both in the JSON map and in the field returned by getPortNumber.
		put("id", id);
		this.serviceId = id;
	}

	public TransactionListener getParent() {
		return parent;
	}

	@Override
	public ServiceInstance getChannel() {
		return this;
	}

	public Throwable getLastError() {
		return lastError;
	}

	public void setLastError(Throwable value) {
		lastError = value;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * 服务实例。包含若干个会话
	 */
	public ServiceInstance(int id2, int kind, int state, ConnectionSettings settings, TransactionListener childParent,
			String name, boolean isStarted, boolean log, String logName) {
		super(name, isStarted, log, logName);
		this.serviceId = id2;
		setKind(kind);
		this.state = state;
		this.settings = settings;
		parent = childParent;
		// Embedded instances begin running, and their autoStart is cleared when isStarted was
		// given.
		if (isEmbedded()) {
			this.state = STATE_RUNNING;
			if (isStarted)
				setAutoStart(false);
		}
	}

	@Override
    public void doTransaction(int index, Endpoint child) throws java.sql.SQLException {
		if (parent != null) {
			switch (index) {
			case TransactionListener.TX_ADD_SESSION:
				ClientSession s = (ClientSession) child;
				// A session not in use is appended even when an equal one is already present. A
				// session in use is added only if no entry with its id exists, since indexOf
				// compares through ClientSession.equals.
				if (!s.isInUse() || sessions.indexOf(child) < 0)
					sessions.addElement(child);
				break;
			case TransactionListener.TX_START:
				setTimestamp(SeedSource.now());
				break;
			case TransactionListener.TX_REMOVE_SESSION:
				// A session still in use stays in the list.
				if (!((ClientSession) child).isInUse())
					sessions.removeElement(child);
				break;
			case TransactionListener.TX_CLEAR:
				sessions.removeAllElements();
				break;
			}
			// Forwarding happens after the local update; with no parent, nothing happens at all.
			parent.doTransaction(index, child);
		}
	}

	@Override
    public String getUrl() {
        return settings.serverUrl;
    }

    /**
     * Both host checks return false for any ip.
     */
    public boolean isAllowedHost(String ip) {
        return false;
    }

    public boolean isDeniedHost(String ip) {
        return false;
    }

    public String getConnectionUrl() {
        return settings.connectionUrl;
	}

	protected int getServerType() {
		return settings.serverType;
	}

	@Override
	public String toString() {
		return getConnectionUrl();
	}

	public boolean isEmbedded() {
        return settings.embedded;
    }

	public boolean isActive() throws SQLException {
		return state == STATE_RUNNING || state == STATE_SLEEPING;
	}

	public void start() throws SQLException {
		if (!isEmbedded()) {
			state = STATE_RUNNING;
			if (parent != null)
				parent.doTransaction(TransactionListener.TX_START, this);
		}
	}

	protected void closeIdleSessions() throws SQLException {
		// Only TCP services prune sessions, each measured against its own settings.maxIdleTime in
		// milliseconds. Example: with the 30-minute default, a session last active 31 minutes ago
		// is closed. Closed sessions are not removed from the list here.
		if (settings.serverType == ProtocolConstants.SERVER_TYPE_TCP) {
			SQLException sse = null;
			synchronized (sessions) {
				for (int i = sessions.size() - 1; i >= 0; i--) {
					ClientSession s = (ClientSession) sessions.elementAt(i);
					try {
						if (SeedSource.now() - s.getLastActivityTime() > s.settings.maxIdleTime)
							s.close();
					} catch (SQLException ex) {
						// Every failure is gathered into one chain and thrown after the loop, so
						// one failing close does not stop the others.
						if (sse == null)
							sse = ex;
						else
							sse.setNextException(ex);
					}
				}
			}
			if (sse != null)
				throw sse;
		}
	}

	public void stop() throws SQLException {
		if (!isEmbedded()) {
			state = STATE_STOPPED;
			SQLException sse = null;
			synchronized (sessions) {
				try {
					for (int i = sessions.size() - 1; i >= 0; i--) {
						ClientSession s = (ClientSession) sessions.elementAt(i);
						try {
							s.close();
						} catch (SQLException ex) {
							if (sse == null)
								sse = ex;
							else
								sse.setNextException(ex);
						}
					}
				} finally {
					// The list is emptied even when a close throws something other than
					// SQLException.
					sessions.removeAllElements();
				}
			}
			// After any close failure, the TX_CLEAR notice to the parent is skipped.
			if (sse != null)
				throw sse;
			if (parent != null)
				doTransaction(TransactionListener.TX_CLEAR, this);
		}
	}

	public void setTimestamp(long value) {
		timestamp = value;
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

	public int getState() {
		return state;
	}

	public String getStateName() throws SQLException {
		String stateName = "UNKNOWN";
		if (!isActive())
			stateName = "STOPPED";
		else {
			switch (state) {
			case STATE_RUNNING:
				stateName = "RUNNING";
				break;
			case STATE_SLEEPING:
				stateName = "SLEEPING";
				break;
			}
		}
		return stateName;
	}

	public void setState(int value) {
		state = value;
	}

	public Vector getSessions() {
		Vector<ClientSession> result = new Vector<ClientSession>();
		copySessionsTo(result);
		return result;
	}

	public void copySessionsTo(Vector target) {
		synchronized (sessions) {
			for (int i = 0; i < sessions.size(); i++)
				target.addElement(sessions.elementAt(i));
		}
	}

	public synchronized int[] getSessionIds() {
		synchronized (sessions) {
			int[] result = new int[sessions.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = ((ClientSession) sessions.get(i)).getPortNumber();
			return result;
		}
	}

	public ClientSession findSession(int id) {
		synchronized (sessions) {
			// Scans from the end, so the most recently added session with a matching id is
			// returned; returns null when none matches.
			for (int i = sessions.size() - 1; i >= 0; i--) {
				ClientSession s = (ClientSession) sessions.elementAt(i);
				if (s.getPortNumber() == id)
					return s;
			}
			return null;
		}
	}

	public Vector getAllStatements() {
		Vector<Endpoint> result = new Vector<Endpoint>();
		collectAllStatements(result);
		return result;
	}

	public void collectAllStatements(Vector target) {
		synchronized (sessions) {
			for (int i = 0; i < sessions.size(); i++)
				((ClientSession) sessions.elementAt(i)).collectStatements(target);
		}
	}

	protected TransactionListener parent;

	private Throwable lastError;

	private Vector sessions = new Vector();

	protected ConnectionSettings settings;

	private long timestamp;

	private int kind = -1;

	protected int state = STATE_NEW;
}

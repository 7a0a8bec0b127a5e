/*
 * Tracks the sessions of one connection configuration, keeping them in a Vector as sessions report
 * EVENT_ADD and EVENT_REMOVE through handleEvent and forwarding every event up to the parent
 * handler. Name, auto-start and logging settings live in the inherited entry map, while id,
 * priority, state and config are plain fields. start and stop move the state and raise EVENT_START
 * or EVENT_STOP through the same path; a local configuration is put in STATE_RUNNING at
 * construction and both calls then do nothing. stop and checkIdle close sessions and gather their
 * SQLExceptions into one chain.
 */
package com.dorlafen.msg;

import com.dorlafen.global.TimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * The Service is the base class for a service that manages the sessions 
 * opened for a given URL.
 */
public class Service extends AbstractServiceEntry implements EventHandler, ServiceMember {
	private int id;
	public int getId() {
		return id;
	}

	public void setId(int value) {
		// Also stores the id in the entry map; the constructor sets only the field.
		this.put("id", new Integer(value));
		id = value;
	}

	public EventHandler getParent() {
		return parent;
	}
	
	public Service getService() {
		return this;
	}

	private Exception exception;
	public Exception getException() {
		return exception;
	}

	public void setException(Exception value) {
		exception = value;
	}

	/**
	 * Iterated only inside synchronized blocks on the Vector itself.
	 */
	private Vector sessions = new Vector();
	protected EventHandler parent;
	protected ConnectionConfig config;
	public ConnectionConfig getConfig(){
	  return config;
	}
	private long lastUsedMillis;
	/**
	 * Stays -1 until the constructor sets it.
	 */
	private int priority = -1;

	public static final int STATE_NEW = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_SLEEPING = 2;
	public static final int STATE_STOPPED = 3;
	protected int state = STATE_NEW;
	
	/**
	 * Constructs a new Service
	 */
	public Service(int id, 
		int priority, 
		int state, 
		ConnectionConfig config, 
		EventHandler parent,
		String name, boolean autoStart, boolean logMessage, String logName
	) {
		super(name, autoStart, logMessage, logName);
		this.id = id;
		setPriority(priority);
		this.state = state;
		this.config = config;
		this.parent = parent;
		// Auto-start is cleared for local services because they run from construction and start()
		// ignores them.
		if (isLocal()) {
			this.state =  STATE_RUNNING;
			if (autoStart) {
				setAutoStart(false);
			}
		}
	}

	/**
	 * The handleEvent method handles an event raised by a child session.
	 * 
	 * @param  event the type of event being raised
	 * @param  data the data being handled by the Event
	 *
	 */
	public void handleEvent(int event, ServiceMember data) throws SQLException {
		// Without a parent nothing is recorded or forwarded, so a detached service ignores all
		// events.
		if (parent != null) {
			switch (event) {
				case EVENT_START:
					setLastUsed(TimeUtil.currentTimeMillis());
					break;
				case EVENT_STOP:
					sessions.removeAllElements();
					break;
				case EVENT_ADD:
					// A locked session already in the list is not added twice; an unlocked one is
					// appended again even if present.
					if (
						((ServiceSession)data).isLocked() 
						&& sessions.indexOf(data) >= 0
					) {
						break;
					}
					sessions.addElement(data);
					break;
				case EVENT_REMOVE:
					// Locked sessions stay listed on EVENT_REMOVE, though the event is still
					// forwarded.
					if (!((ServiceSession)data).isLocked()) {
						sessions.removeElement(data);
					}
					break;
			}
			parent.handleEvent(event, data);
		}
	}
	
	public String getUrl() {
		return config.baseUrl;
	}
	
	public boolean canHandle(String data) {
		return false;
	}
	
	public boolean canRetry(String data) {
		return false;
	}
    
	public String getFullUrl() {
  		return config.fullUrl;
	}
	
  	protected int getServerType(){
  		return config.serverType;
  	}
  
  	/**
  	 * toString method returns a string representation of a Service instance
  	 *
  	 * @return 	a string representation of a Service instance
  	 */
  	public String toString() {
  		return getFullUrl();
  	}

	public boolean isLocal() {
		return config.local;
	}

	public boolean isRunning() throws SQLException {
		// Sleeping counts as running; STATE_NEW and STATE_STOPPED do not.
		return state == STATE_RUNNING || state == STATE_SLEEPING;
	}
	
	public void start() throws SQLException {
		if (!isLocal()) {
			state = STATE_RUNNING;
			if (parent != null) {
				handleEvent(EVENT_START, this);
			}
		}
	}
	
	protected void checkIdle() throws SQLException {
		// Acts only for serverType 1; other types never close idle sessions here.
		if (config.serverType == 1) {
			SQLException first = null;
			synchronized (sessions) {
				ServiceSession session;
				// Walking from the end keeps indexes valid if a closed session leaves the list
				// during the loop.
				for (int i=(sessions.size() - 1); i>=0; i--) {
					session = (ServiceSession)sessions.elementAt(i);
					try {
						// Each session is measured against its own config: with maxIdleMillis
						// 1,800,000, a session last active 31 minutes ago is closed.
						if ((TimeUtil.currentTime(2) - 
							session.getLastActivityMillis()) > session.config.maxIdleMillis
						) {
							session.close();
						}
					} catch (SQLException ex) {
						// Every close is attempted; later failures are chained onto the first,
						// which is thrown after the lock is released.
						if (first == null) {
							first = ex;
						} else {
							first.setNextException(ex);
						}
					}
				}
			}
			if (first != null) {
				throw first;
			}
		}
	}
	
	public void stop() throws SQLException {
		if (!isLocal()) {
			// The state turns STOPPED before any close, even if closes then fail.
			state = STATE_STOPPED;
			SQLException first = null;
			synchronized (sessions) {
				try {
					ServiceSession session;
					for (int i=(sessions.size() - 1); i>=0; i--) {
						session = (ServiceSession)sessions.elementAt(i);
						try {
							session.close();
						} catch (SQLException ex) {
							if (first == null) {
								first = ex;
							} else {
								first.setNextException(ex);
							}
						}
					}
				} finally {
					// The list is emptied even if a close throws an unchecked exception.
					sessions.removeAllElements();
				}
			}
			// A failed close ends stop here, so EVENT_STOP is not sent to the parent in that case.
			if (first != null) {
				throw first;
			}
			if (parent != null) {
				handleEvent(EVENT_STOP, this);
			}
		}
	}
	
	public void setLastUsed(long lastUsedMillis) {
		this.lastUsedMillis = lastUsedMillis;
	}
	
	public Date getLastUsedDate() {
		return new Date(lastUsedMillis);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getState() {
		return state;
	}
	
	public String getStateName() throws SQLException {
		String stateName = "UNKNOWN";
		// Anything not running, including STATE_NEW, reports STOPPED.
		if (!isRunning()) {
			stateName = "STOPPED";
		} else {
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

	public void setState(int state) {
		this.state = state;
	}
	
	public Vector getSessionsCopy() {
		Vector list = new Vector();
		// Copies under the lock so callers can iterate the result without holding it.
		copySessionsInto(list);
		return list;
	}
	
	public void copySessionsInto(Vector list) {
		synchronized (sessions) {
			for (int i=0; i < sessions.size(); i++) {
				list.addElement(sessions.elementAt(i));		
			}
		}
	}
	
	/**
	 * The getSessionIds method returns all of the ids for sessions connected 
	 * to the service.
	 * 
	 */
	public synchronized int[] getSessionIds() {
		int[] result;
		// Holds both this service's monitor and the list's while building the array.
		synchronized (sessions) {
			result = new int[sessions.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ((ServiceSession)sessions.get(i)).getId();
			}
		}
		return result;
	}
		
	public ServiceSession findSession(int id) {
		synchronized (sessions) {
			ServiceSession session;
			// Searches newest first and returns null when no session has the id.
			for (int i=(sessions.size() - 1); i>=0; i--) {
				session = (ServiceSession)sessions.elementAt(i);
				if (session.getId() == id) {
					return session;
				}
			}
		}
		return null;
	}

	public Vector getAllSessions() {
		Vector list = new Vector();
		collectAllInto(list);
		return list;
	}
	
	public void collectAllInto(Vector list) {
		synchronized (sessions) {
			// Each session adds its own members to the shared list through collectInto while the
			// lock is held.
			for (int i=0; i < sessions.size(); i++) {
				((ServiceSession)sessions.elementAt(i)).collectInto(list);
			}
		}
	}
	
}

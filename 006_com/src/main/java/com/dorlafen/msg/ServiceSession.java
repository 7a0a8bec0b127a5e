package com.dorlafen.msg;

import com.dorlafen.global.TimeUtil;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * The ServiceSession class is the base class for a session opened through a 
 * service.
 */
public abstract class ServiceSession implements EventHandler, ServiceMember {
	final private static transient Object LOCK = new Object();
	/**
	 * Seeded from the clock and masked to non-negative, so ids differ between runs.
	 */
	private static transient int idCounter = ((int)TimeUtil.currentTimeMillis())&0x7fffffff;
	private static int nextId() {
        synchronized (LOCK) {
            // Resets before the increment, so ids wrap to 1 and stay positive.
            if (idCounter == Integer.MAX_VALUE) {
				idCounter = 0;
			}
            return ++idCounter;
        }
	}

	public static int currentThreadId() {
		// The thread hash code is folded to non-negative. It serves as the default priority.
		int currentThreadId = Thread.currentThread().hashCode();
		if (currentThreadId < 0) {
			currentThreadId = -currentThreadId;
		}
		return currentThreadId;
	}

	private int id;
	public int getId() {
		return id;
	}
	
	/**
	 * The getService method returns the parent service of the session.
	 *
	 * @return  the service owning the ServiceSession
	 */
	public Service getService() {
		return (parent instanceof Service) ? (Service)parent : null;
	}
	
	/**
	 * The setService method sets the parent service of the session.
	 *
	 * @param  service the Service that will own the session
	 *
	 */
	public void setService(Service service) {
		this.parent = service;
	}
	
	/**
	 * The findChildById method finds a handle to a session object.
	 * 
	 * @param  id the id of the session being searched for 
	 * @return  the session handle for a particular client if it still exists
	 */
	public SessionHandle findChildById(int id) {
		synchronized (children) {
			SessionHandle sessionHandle;
			// The scan runs backwards so removals do not skip entries. It stops at the first
			// match, so only closed handles after that match are pruned.
			for (int i=(children.size() - 1); i>=0; i--) {
				sessionHandle = (SessionHandle)children.elementAt(i);
				if (sessionHandle.isClosed()) {
					// cleanup closed sessions
					children.removeElementAt(i);
				} else if (sessionHandle.getId() == id) {
					return sessionHandle;
				}
			}
		}
		return null;
	}

	/**
	 * The handleEvent method handles an event raised by a child session.
	 * 
	 * @param  event the type of event being raised
	 * @param  data the data being handled by the Event
	 *
	 */
	public void handleEvent(int event, ServiceMember data) throws SQLException {
		// Without a parent the event is ignored entirely, including child-list changes. Otherwise
		// the local update happens before the event is forwarded.
		if (parent != null) {
			switch (event) {
				case EVENT_ADD:
					setLastUsed(TimeUtil.currentTimeMillis());
					break;
				case EVENT_REMOVE:
					// REMOVE clears every child, not just data.
					children.removeAllElements();
					break;
				case EVENT_ATTACH:
					children.addElement(data);
					break;
				case EVENT_DETACH:
					children.removeElement(data);
					break;
			}
			parent.handleEvent(event, data);
		}
	}

	protected ConnectionConfig config;
	public ConnectionConfig getConfig() {
		return config;
	}
	
	private long lastUsedMillis;
	private int priority = -1;

	private long lastActivityMillis;
	private String label;

	protected Vector children = new Vector();
	protected EventHandler parent;
	
	/**
	 * Locked sessions are kept by Service on REMOVE and are not added to it twice.
	 */
	protected boolean isLocked() {
		return locked;
	}

	protected void setLocked(boolean locked) {
		this.locked = locked;
	}

	private boolean locked;

	public Calendar getCalendar() {
		return config.calendar;
	}
	
	/**
	 * Constructs a new ServiceSession
	 */
	protected ServiceSession(ConnectionConfig config, 
		EventHandler parent
	) {
		// The default priority is the creating thread's folded hash code.
		this(nextId(), currentThreadId(), config, parent);
	}

	/**
	 * Constructs a new ServiceSession
	 */
	protected ServiceSession(int id, int priority, ConnectionConfig config, 
		EventHandler parent
	) {
		this.id = id;
		setPriority(priority);
		this.config = config;
		this.parent = parent;
	}
	
	/**
	 * toString method returns a string representing the file Session.
	 *
	 * @return  a string representing the Session
	 */
	public String toString() {
		return getFullUrl();
	}
	
	public String getFullUrl() {
		String host = getHost();
		// getHost returns "" rather than null when no host is set, so the path alone is returned.
		// With host h and no port the result is "//h:8029/" + path.
		if (host == null || host.length() == 0) {
			return getPath();
		} else {
			return "//" + host + ":" + getPort() + "/" + getPath();
		}
	}
	
	public String getRawUrl() {
		return config.rawUrl;
	}

	public String getPath() {
		return config.path;
	}

	public String getHost() {
		return config.host == null ? "" : config.host;
	}

	public String getExtra() {
		return "";
	}

	public String getPort() {
		String port = null;
		if (config.host != null) {
			port = config.port == null ? "8029" : config.port;
		}
		return port;
	}
	
	/**
	 * The isClosed method returns whether the session is closed.
	 *
	 * @return  if the session is closed
	 * @exception       SQLException any database access error
	 * @see ServiceSession::close
	 */
	abstract public boolean isClosed() throws SQLException;
	
	/**
	 * The close method closes the session.
	 *
	 * @exception       SQLException any database access error
	 * @see ServiceSession::isClosed
	 */
	abstract public void close() throws SQLException;
	
	/**
	 * The setLastUsed method sets the lastUsedMillis and lastActivityMillis
	 * fields to a new timestamp.
	 *
	 */
	public void setLastUsed(long lastUsedMillis) {
		this.lastUsedMillis = lastUsedMillis;
		this.lastActivityMillis = lastUsedMillis; 
	}
	
	/**
	 * The getLastUsedDate method returns the lastUsedMillis field as a Date.
	 *
	 */
	public Date getLastUsedDate() {
		return new Date(lastUsedMillis);
	}

	/**
	 * The getPriority method returns the priority for the ServiceSession with the 
	 * service.
	 *
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * The setPriority method sets the priority for the ServiceSession with the 
	 * service.
	 *
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * The touch method updates the lastActivityMillis field of the Session.
	 *
	 */
	public void touch() {
		// This clock is the one getStatus and Service.checkIdle compare against. setLastUsed uses
		// currentTimeMillis instead.
		lastActivityMillis = TimeUtil.currentTime(2);
	}
	
	protected long getLastActivityMillis() {
		return lastActivityMillis;
	}

	/**
	 * The getLabel method returns the label of the session.
	 */
	public String getLabel() {
		return label == null ? "" : label;
	}

	/**
	 * The setLabel method sets the label of the session.
	 *
	 * @param label a friendly name for the session
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public Vector getChildrenCopy() {
		Vector list = new Vector();
		copyChildrenInto(list);
		return list;
	}

	public void copyChildrenInto(Vector list) {
		synchronized (children) {
			for (int i=0; i<children.size(); i++) {
				list.addElement(children.elementAt(i));		
			}
		}	
	}
	
	public Vector collectAll() {
		Vector list = new Vector();
		collectInto(list);
		return list;
	}
	
	abstract public void collectInto(Vector list);
	
	public String getStatus() throws SQLException {
		String status = "unknown";
		
		if (isClosed()) {
			status = "closed";
		} else if (config.proxied) {
			// Only proxied sessions report idle time. For example, 1 s gives "running", 90 s gives
			// "idle 90 seconds", and 150 s gives "idle 2 minutes".
			long timeDifferenceSeconds = (TimeUtil.currentTime(2) - 
				lastActivityMillis) / 1000 ;
			if (timeDifferenceSeconds <= 2) {
				status = "running";
			} else if (timeDifferenceSeconds < 120) {
				status = "idle " + timeDifferenceSeconds + " seconds";
			} else {
				status = "idle " + (timeDifferenceSeconds / 60) + " minutes";
			}
		} else {
			status = "running";
		}
			
		return status;
	}
	
	/**
	 * The equals method compares two ServiceSession objects for equality.
	 *
	 * @return  if the ServiceSession objects are equal
	 */
	public final boolean equals(Object object) {
		// Identity is the id alone. A Number with the same int value is also equal.
		if (object instanceof ServiceSession) {
			return id == ((ServiceSession)object).id;
		} else if (object instanceof Number) {
			return id == ((Number)object).intValue();
		}
		return false;
	}
	
	/**
	 * The event is routed through this object's handleEvent, so lastUsed is stamped before the
	 * parent sees the ADD.
	 */
	public void register() throws SQLException {
		if (parent != null) {
			handleEvent(EVENT_ADD, this);
		}
	}		
}

/*
 * Base for sessions that sit under a parent listener, usually a ServiceTask, and forward events to
 * it. Each session takes a wrapping id from a shared counter and records the creating thread.
 * register() then announces the session to its parent. Start and last-use times feed getStatus,
 * and equality rests on the id alone.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateTimeUtil;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class BaseSession implements MessageListener, Message {
  private static final transient Object LOCK = new Object();

  /**
   * Seeded from the clock with the sign bit masked off, so the first ids are non-negative; all
   * sessions share it under LOCK.
   */
  private static transient int idCounter = (int) DateTimeUtil.currentMillis() &
      0x7fffffff;

  private int id;

  protected MessageListener parent;

  protected Vector children = new Vector();

  protected SessionConfig config;

  private long startTime;

  private int threadId = -1;

  private long lastUsed;

  private String label;

  private boolean inUse;

  /**
   * Once the counter has reached Integer.MAX_VALUE it restarts at 0, so the next id is 1 rather
   * than a negative number.
   */
  private static int nextId() {
    synchronized (LOCK) {
      if (idCounter == Integer.MAX_VALUE) {
        idCounter = 0;
      }
      return ++idCounter;
    }
  }

  public static int currentThreadId() {
    return (int) Thread.currentThread().getId();
  }

  @Override
  public int getId2() {
    return id;
  }

  @Override
  public ServiceTask getJob() {
    return parent instanceof ServiceTask ? (ServiceTask) parent : null;
  }

  public void setJob(ServiceTask job) {
    parent = job;
  }

  /**
   * Scans from the end so that removing finished entries does not shift indexes still to be
   * visited. Done children are dropped even when the id is never found. Every element must be a
   * ServiceMessage, or the cast fails.
   */
  public ServiceMessage findChildById(int id) {
    synchronized (this.children) {
      for (int i = this.children.size() - 1; i >= 0; i--) {
        ServiceMessage session = (ServiceMessage) this.children.elementAt(i);
        if (session.isDone()) {
          this.children.removeElementAt(i);
        }
        else {
          if (session.getId2() == id) {
            return session;
          }
        }
      }
    }
    return null;
  }

  /**
   * Events are acted on and passed up only when a parent exists; with no parent the call does
   * nothing. Codes not listed go straight to the parent.
   */
  @Override
  public void handleEvent(int event, Message message) throws SQLException {
    if (parent != null) {
      switch (event) {
        case EVENT_ADD_CHILD: //200
          setStartTime(DateTimeUtil.currentMillis());
          break;
        case EVENT_REMOVE_CHILD: //201
          children.removeAllElements();
          break;
        case EVENT_ADD_LISTENER: //300
          children.addElement(message);
          break;
        case EVENT_REMOVE_LISTENER: //301
          children.removeElement(message);
          break;
      }
      parent.handleEvent(event, message);
    }
  }

  public SessionConfig getConfig() {
    return config;
  }

  public Calendar getCalendar() {
    return config.calendar;
  }

  /**
   * Allocates a fresh id and records the calling thread as the owner.
   */
  protected BaseSession(SessionConfig config, MessageListener parent) {
    this(nextId(), currentThreadId(), config, parent);
  }

  protected BaseSession(int id, int threadId, SessionConfig config,
                        MessageListener parent) {
    this.id = id;
    setThreadId(threadId);
    this.config = config;
    this.parent = parent;
  }

  @Override
  public String toString() {
    return describe();
  }

  /**
   * With remote host h and no port set, this yields //h:8029/location; without a host it yields
   * just the location.
   */
  public String describe() {
    String remoteAddress = getRemoteAddress();
    if (remoteAddress == null || remoteAddress.length() == 0) {
      return getLocation();
    }
    else {
      return "//" + remoteAddress + ":" + getRemotePort() + "/" + getLocation();
    }
  }

  public String getServer() {
    return config.server;
  }

  public String getLocation() {
    return config.location;
  }

  public String getRemoteAddress() {
    return config.remoteHost == null ? "" : config.remoteHost;
  }

  public String getDetail() {
    return "";
  }

  /**
   * Returns null when no remote host is set; otherwise it returns the configured port, or 8029 by
   * default.
   */
  public String getRemotePort() {
    String remotePort = null;
    if (config.remoteHost != null) {
      remotePort = config.remotePort == null ? "8029" : config.remotePort;
    }
    return remotePort;
  }

  public abstract boolean isClosed() throws SQLException;

  public abstract void close() throws SQLException;

  public void setStartTime(long startTime) {
    this.startTime = startTime;
    this.lastUsed = startTime;
  }

  public Date getStartDate() {
    return new Date(startTime);
  }

  public int getThreadId() {
    return threadId;
  }

  public void setThreadId(int threadId) {
    this.threadId = threadId;
  }

  public void touch() {
    lastUsed = DateTimeUtil.millisForCall(2);
  }

  protected long getLastUsed() {
    return lastUsed;
  }

  public String getLabel() {
    return label == null ? "" : label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Vector getChildren() {
    Vector temp = new Vector();
    copyChildrenInto(temp);
    return temp;
  }

  public void copyChildrenInto(Vector v) {
    synchronized (children) {
      for (int i = 0; i < children.size(); i++) {
        v.addElement(children.elementAt(i));
      }
    }
  }

  public Vector getAllChildren() {
    Vector temp = new Vector();
    collectChildren(temp);
    return temp;
  }

  public abstract void collectChildren(Vector temp);

  /**
   * With idle tracking on, whole seconds since last use are bucketed: up to 2 reads running, 3 to
   * 119 are shown in seconds, and 120 or more in whole minutes, so 150 seconds gives idle 2
   * minutes.
   */
  public String getStatus() throws SQLException {
    String status = "unknown";
    if (isClosed()) {
      status = "closed";
    }
    else if (config.trackIdle) {
      long idle = (DateTimeUtil.millisForCall(2) - lastUsed) / 1000L;
      if (idle <= 2) {
        status = "running";
      }
      else if (idle < 120) {
        status = "idle " + idle + " seconds";
      }
      else {
        status = "idle " + idle / 60 + " minutes";
      }
    }
    else {
      status = "running";
    }
    return status;
  }

  protected boolean isInUse() {
    return inUse;
  }

  protected void setInUse(boolean inUse) {
    this.inUse = inUse;
  }

  /**
   * Matches another session with the same id, or any Number whose intValue equals the id.
   */
  @Override
  public final boolean equals(Object other) {
    if (other instanceof BaseSession) {
      return id == ( (BaseSession) other).id;
    }
    else if (other instanceof Number) {
      return id == ( (Number) other).intValue();
    }
    return false;
  }

  /**
   * Sends EVENT_ADD_CHILD through this session's own handleEvent, which stamps the start time
   * before the parent sees the event.
   */
  public void register() throws SQLException {
    if (parent != null) {
      handleEvent(MessageListener.EVENT_ADD_CHILD, this);
    }
  }
}

/*
 * Runs a task that is both a JSON-backed server configuration and the parent of its sessions.
 * Sessions report events through handleEvent, which keeps the child list current and passes each
 * event up to this task's own parent. start and stop change the state and announce it the same
 * way. For fixed tasks, start and stop do nothing, so those tasks stay running. checkIdle closes
 * idle sessions only when config.mode is 1.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateTimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class ServiceTask extends AbstractServerConfig implements
    MessageListener, Message {
  private int id;

  protected MessageListener parent;

  private Throwable error;

  private Vector children = new Vector();

  protected SessionConfig config;

  private long startTime;

  private int threadId = -1;

  /**
   * Holds one of the STATE_ constants below; isActive counts RUNNING and SLEEPING as active.
   */
  protected int state = STATE_STOPPED;

  public static final int STATE_STOPPED = 0;

  public static final int STATE_RUNNING = 1;

  public static final int STATE_SLEEPING = 2;

  public static final int STATE_CLOSED = 3;

  @Override
  public int getId2() {
    return id;
  }

  /**
   * Stores the id both in the JSON content under id and in the field read by getId2.
   */
  public void setId(int id) {
    put("id", id);
    this.id = id;
  }

  public MessageListener getParent() {
    return parent;
  }

  @Override
  public ServiceTask getJob() {
    return this;
  }

  public Throwable getError() {
    return error;
  }

  public void setError(Throwable error) {
    this.error = error;
  }

  public SessionConfig getConfig() {
    return config;
  }

  /**
   * A fixed task starts in STATE_RUNNING whatever state was passed, and its autoStart flag is
   * cleared. config must be non-null here because isFixed reads it.
   */
  public ServiceTask(int id, int threadId, int state, SessionConfig config,
                     MessageListener parent, String name, boolean autoStart,
                     boolean logMessage, String logName) {
    super(name, autoStart, logMessage, logName);
    this.id = id;
    setThreadId(threadId);
    this.state = state;
    this.config = config;
    this.parent = parent;
    if (isFixed()) {
      this.state = STATE_RUNNING;
      if (autoStart) {
        setAutoStart(false);
      }
    }
  }

  /**
   * With no parent the event is ignored entirely. EVENT_ADD_CHILD appends the session unless it is
   * marked in use and already listed, and EVENT_REMOVE_CHILD removes it only when it is not in
   * use. Both casts require a BaseSession.
   */
  @Override
  public void handleEvent(int event, Message message) throws SQLException {
    if (parent != null) {
      switch (event) {
        case EVENT_START: //100
          setStartTime(DateTimeUtil.currentMillis());
          break;
        case EVENT_CLEAR: //101
          children.removeAllElements();
          break;
        case EVENT_ADD_CHILD: //200
          if (!((BaseSession) message).isInUse() ||
              children.indexOf(message) < 0) {
            children.addElement(message);
          }
          break;
        case EVENT_REMOVE_CHILD: //201
          if (!( (BaseSession) message).isInUse()) {
            children.removeElement(message);
          }
          break;
      }
      parent.handleEvent(event, message);
    }
  }

  /**
   * Reads the url from config rather than from the JSON url entry that ServerConfig.getUrl
   * returns.
   */
  @Override
  public String getUrl() {
    return config.url;
  }

  public boolean isSupported(String protocol) {
    return false;
  }

  public boolean canRun(String server) {
    return false;
  }

  public String getTaskName() {
    return config.name;
  }

  protected int getMaxSessions() {
    return config.mode;
  }

  @Override
  public String toString() {
    return getTaskName();
  }

  public boolean isFixed() {
    return config.fixed;
  }

  public boolean isActive() throws SQLException {
    return state == STATE_RUNNING || state == STATE_SLEEPING;
  }

  /**
   * Announces EVENT_START through handleEvent, which records the start time and forwards the event
   * to the parent.
   */
  public void start() throws SQLException {
    if (!isFixed()) {
      state = STATE_RUNNING;
      if (parent != null) {
        handleEvent(EVENT_START, this);
      }
    }
  }

  /**
   * Runs only for mode 1: children whose time since last use exceeds their own idleTimeout are
   * closed but left in the list. Every child is tried, and the first SQLException is thrown at the
   * end with later ones chained to it.
   */
  protected void checkIdle() throws SQLException {
    if (config.mode == 1) {
      SQLException firstException = null;
      synchronized (children) {
        for (int i = children.size() - 1; i >= 0; i--) {
          BaseSession child = (BaseSession) children.elementAt(i);
          try {
            if (DateTimeUtil.millisForCall(2) - child.getLastUsed() >
                child.config.idleTimeout) {
              child.close();
            }
          }
          catch (SQLException e) {
            if (firstException == null) {
              firstException = e;
            }
            else {
              firstException.setNextException(e);
            }
          }
        }
      }
      if (firstException != null) {
        throw firstException;
      }
    }
  }

  /**
   * Closes children from last to first and empties the list even if a close fails. A failure is
   * rethrown after the list is cleared, so EVENT_CLEAR is not sent in that case; the state is
   * already STATE_CLOSED either way.
   */
  public void stop() throws SQLException {
    if (!isFixed()) {
      state = STATE_CLOSED;
      SQLException firstException = null;

      synchronized (children) {
        try {
          for (int i = children.size() - 1; i >= 0; i--) {
            BaseSession child = (BaseSession) children.elementAt(i);

            try {
              child.close();
            }
            catch (SQLException e) {
              if (firstException == null) {
                firstException = e;
              }
              else {
                firstException.setNextException(e);
              }
            }
          }
        }
        finally {
          children.removeAllElements();
        }
      }

      if (firstException != null) {
        throw firstException;
      }

      if (parent != null) {
        handleEvent(EVENT_CLEAR, this);
      }
    }
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public Date getStartTime() {
    return new Date(startTime);
  }

  public int getThreadId() {
    return threadId;
  }

  public void setThreadId(int threadId) {
    this.threadId = threadId;
  }

  public int getState() {
    return state;
  }

  /**
   * STOPPED covers both STATE_STOPPED and STATE_CLOSED, since neither counts as active.
   */
  public String getStateName() throws SQLException {
    String stateName = "UNKNOWN";
    if (! (isActive())) {
      stateName = "STOPPED";
    }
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

  public void setState(int state) {
    this.state = state;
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

  /**
   * Sizes and fills the array under the list lock, so both come from one snapshot.
   */
  public synchronized int[] getChildIds() {
    int[] ids;

    synchronized (children) {
      ids = new int[children.size()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = ( (BaseSession) children.get(i)).getId2();

      }
    }
    return ids;
  }

  /**
   * Searches newest first and returns null when no child has the id; unlike
   * BaseSession.findChildById, it removes nothing.
   */
  public BaseSession findChild(int id) {
    synchronized (children) {
      for (int i = children.size() - 1; i >= 0; i--) {
        BaseSession child = (BaseSession) children.elementAt(i);
        if (child.getId2() == id) {
          return child;
        }
      }
    }

    return null;
  }

  public Vector getAllChildren() {
    Vector temp = new Vector();
    collectChildren(temp);
    return temp;
  }

  /**
   * Asks each direct child to add its own descendants, so whether the children themselves are
   * included depends on each session's collectChildren.
   */
  public void collectChildren(Vector temp) {
    synchronized (children) {
      for (int i = 0; i < children.size(); i++) {
        ( (BaseSession) children.elementAt(i)).collectChildren(temp);
      }
    }
  }
}

/*
 * Groups connections under one config and mirrors their lifecycle through events: connections
 * dispatch EVENT_ADD and the other codes up to the pool, whose dispatch updates its connection
 * list and forwards the event to its own parent. A pool moves through the STATE_ constants. A
 * local pool, one whose config has no host, is forced to running and disabled at construction, and
 * start and close then do nothing for it. The connection list is guarded by its own monitor, and
 * the close paths collect every SQLException so one failing connection does not stop the rest.
 */
package com.valsalia.sql.common;

import com.valsalia.global.TimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class ConnectionPool extends NamedElement implements EventTarget,Notifiable
{
	private int id;
	public int getId() { return this.id; }
	public void setId(int id) { this.id=id; }
	protected EventTarget parent;
	public EventTarget getParent() { return this.parent; }
	public ConnectionPool getPool() { return this; }

	private SQLException lastError;
	public SQLException getLastError() { return lastError; }
	public void setLastError(SQLException error) { this.lastError=error; }

	private Vector connections=new Vector();

	protected com.valsalia.global.ConnectionConfig config;
	public com.valsalia.global.ConnectionConfig getConfig() { return config; }

	private long lastTime;
	private int maxSize=-1;

	public ConnectionPool(int id,int maxSize,int state,com.valsalia.global.ConnectionConfig config,EventTarget parent,String name,boolean enabled,boolean withExpression,String expression)
	{
		super(name,enabled,withExpression,expression);
		this.id=id;
		setMaxSize(maxSize);
		this.state=state;
		this.config=config;
		this.parent=parent;
		// Such a pool ends up running and disabled whatever state and enabled flag were passed in.
		if(isLocal())
		{
			this.state=STATE_RUNNING;
			if(enabled) setEnabled(false);
		}
	}

	public void dispatch(int event,Notifiable target) throws SQLException
	{
		// List changes happen only when a parent exists; EVENT_REMOVE_ALL here removes just the
		// given target.
		if(parent!=null)
		{
			switch(event)
			{
			case EVENT_START:
				setLastTime(TimeUtil.currentTimeMillis());
				break;
			case EVENT_CLEAR:
				connections.removeAllElements();
				break;
			case EVENT_ADD:
				connections.addElement(target);
				break;
			case EVENT_REMOVE_ALL:
				connections.removeElement(target);
				break;
			}
			parent.dispatch(event,target);
		}
	}

	public String getDescription() { return config.description; }
	public String getUrl() { return config.url; }
	protected int getMode() { return config.mode; }

	public String toString() { return getUrl(); }
	
	public boolean isLocal() { return (config.host==null); }

	protected int state=STATE_INITIAL;
	public static final int STATE_INITIAL=0;
	public static final int STATE_RUNNING=1;
	public static final int STATE_SLEEPING=2;
	public static final int STATE_CLOSED=3;

	public boolean isActive() throws SQLException { return state==STATE_RUNNING||state==STATE_SLEEPING; }
	public void start() throws SQLException
	{
		if(!isLocal())
		{
			state=STATE_RUNNING;
			if(parent!=null) parent.dispatch(EVENT_START,this);
		}
	}
	protected void closeIdleConnections() throws SQLException
	{
		// Only pools in mode 1 close idle connections; closed ones stay in the list until
		// findConnection prunes them.
		if(config.mode==1)
		{
			SQLException error=null;
			synchronized(connections)
			{
				for(int i=connections.size()-1;i>=0;--i)
				{
					ConnectionBase conn=(ConnectionBase)connections.elementAt(i);
					try
					{
						long idle=TimeUtil.currentTime(2)-conn.getLastUsed();
						// Each connection is judged against its own config's idleTimeout.
						if(idle>conn.config.idleTimeout) conn.close();
					}
					catch(SQLException ex)
					{
						// Later failures are chained onto the first with setNextException, and the
						// first is thrown once every connection has been tried.
						if(error==null) error=ex;
						else error.setNextException(ex);
					}
				}
			}
			if(error!=null) throw error;
		}
	}
	public void close() throws SQLException
	{
		if(!isLocal())
		{
			// State is set before closing, so the pool reads as inactive even if some close fails.
			state=STATE_CLOSED;
			SQLException error=null;
			synchronized(connections)
			{
				try
				{
					for(int i=connections.size()-1;i>=0;--i)
					{
						ConnectionBase conn=(ConnectionBase)connections.elementAt(i);
						try { conn.close(); }
						catch(SQLException ex)
						{
							if(error==null) error=ex;
							else error.setNextException(ex);
						}
					}
				}
				finally
				{
					// Runs even if a close throws an unchecked exception, so the list always ends
					// empty.
					connections.removeAllElements();
				}
			}
			if(error!=null) throw error;
			// Reached only when every connection closed without error; the pool's own dispatch
			// clears the already empty list again and forwards EVENT_CLEAR.
			if(parent!=null) dispatch(EVENT_CLEAR,this);
		}
	}

	public void setLastTime(long milliseconds) { this.lastTime=milliseconds; }
	public Date getLastTime() { return new Date(lastTime); }

	public int getMaxSize() { return maxSize; }
	public void setMaxSize(int maxSize) { this.maxSize=maxSize; }

	public int getState() { return state; }
	public String getStateName() throws SQLException
	{
		String name="UNKNOWN";
		// Initial, closed and any unlisted state all read as STOPPED.
		if(!isActive()) name="STOPPED";
		else switch(state)
		{
		case STATE_RUNNING:
			name="RUNNING";
			break;
		case STATE_SLEEPING:
			name="SLEEPING";
			break;
		}
		return name;
	}
	public void setState(int state) { this.state=state; }

	public Vector getConnections()
	{
		Vector clients=new Vector();
		addConnectionsTo(clients);
		return clients;
	}
	public void addConnectionsTo(Vector clients)
	{
		synchronized(connections)
		{
			for(int i=0;i<connections.size();++i) clients.addElement(connections.elementAt(i));
		}
	}
	public synchronized int[] getConnectionIds()
	{
		synchronized(connections)
		{
			int[] ret=new int[connections.size()];
			for(int i=0;i<ret.length;++i) ret[i]=((ConnectionBase)connections.get(i)).getId();
			return ret;
		}
	}
	public ConnectionBase findConnection(int id)
	{
		synchronized(connections)
		{
			for(int i=connections.size()-1;i>=0;--i)
			{
				ConnectionBase conn=(ConnectionBase)connections.elementAt(i);
				try
				{
					if(conn.isClosed())
					{
						connections.removeElementAt(i);
						continue;
					}
				}
				catch(SQLException ignored) {}
				// If isClosed failed, the connection is kept and still matched by id.
				if(conn.getId()==id) return conn;
			}
			return null;
		}
	}
	public Vector getAllConnections()
	{
		Vector stmts=new Vector();
		collectConnections(stmts);
		return stmts;
	}
	public void collectConnections(Vector vector)
	{
		synchronized(connections)
		{
			// Fills the vector with statements, not connections: each connection adds its own
			// through collectStatements.
			for(int i=0;i<connections.size();++i) ((ConnectionBase)connections.elementAt(i)).collectStatements(vector);
		}
	}
}

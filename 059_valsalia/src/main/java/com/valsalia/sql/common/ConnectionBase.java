/*
 * Base for connections that take a process-wide id, read host, port and database from a shared
 * config, and track the statements opened on them. Events go through dispatch, which first updates
 * the local statement list or start time and then forwards the event to the parent, usually the
 * pool. State changes therefore travel from statement to connection to pool. Idle time comes from
 * lastUsed, which touch and setStartTime refresh, and getStatus reports it.
 */
package com.valsalia.sql.common;

import com.valsalia.global.TimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public abstract class ConnectionBase implements EventTarget, Notifiable
{
	private static final transient Object idLock=new Object();
	private static transient int idCounter;
	static
	{
		// Seeds the counter from the low 31 bits of the clock, so it starts non-negative.
		int id=(int)(TimeUtil.currentTimeMillis()&0x7fffffff);
		idCounter=id;
	}

	static private int nextId()
	{
		synchronized(idLock)
		{
			// Wraps at the int maximum; incrementing after the reset keeps every returned id
			// between 1 and 0x7fffffff.
			if(idCounter==0x7fffffff) idCounter=0;
			++idCounter;
			return idCounter;
		}
	}

	private int id;
	public int getId() { return id; }

	protected EventTarget parent;
	public ConnectionPool getPool() { return (parent instanceof ConnectionPool) ? (ConnectionPool)parent : null; }
	public void setParent(ConnectionPool pool) { this.parent=pool; }

	protected Vector statements=new Vector();

	public SqlStatement findStatement(int id)
	{
		synchronized(statements)
		{
			// Walks backwards so that removing a closed statement does not shift entries still to
			// be visited; closed statements are pruned as they are met, and the most recently
			// added match wins.
			for(int i=statements.size()-1;i>=0;--i)
			{
				SqlStatement stmt=(SqlStatement)statements.elementAt(i);
				if(stmt.isClosed())
				{
					statements.removeElementAt(i);
					continue;
				}
				if(stmt.getId()==id) return stmt;
			}
			return null;
		}
	}

	public void dispatch(int event,Notifiable target) throws SQLException
	{
		// With no parent nothing happens at all, not even the local bookkeeping in the switch.
		if(parent!=null)
		{
			switch(event)
			{
			case EVENT_ADD:
				setStartTime(TimeUtil.currentTimeMillis());
				break;
			case EVENT_REMOVE_ALL:
				statements.removeAllElements();
				break;
			case EVENT_ATTACH:
				statements.addElement(target);
				break;
			case EVENT_DETACH:
				statements.removeElement(target);
				break;
			}
			parent.dispatch(event,target);
		}
	}

	protected com.valsalia.global.ConnectionConfig config;

	protected ConnectionBase(com.valsalia.global.ConnectionConfig config,EventTarget parent)
	{
		this(nextId(),ConnectionDefaults.getTimeout(),config,parent);
	}
	protected ConnectionBase(int id,int timeout,com.valsalia.global.ConnectionConfig config,EventTarget parent)
	{
		this.id=id;
		setTimeout(timeout);
		this.config=config;
		this.parent=parent;
	}

	public String toString() { return getUrl(); }

	public String getUrl()
	{
		String host=getHost();
		// A null or empty host yields just the database; with host "db", port 0 and database
		// "sales" the result is "//db:8029/sales", since getPort replaces a zero port with 8029.
		if(host==null || host.length()==0) return getDatabase();
		return new StringBuffer().append("//").append(host).append(":").append(getPort()).append("/").append(getDatabase()).toString();
	}

	public String getProtocol() { return config.protocol; }
	public String getDatabase() { return config.database; }
	public String getHost() { return (config.host==null) ? "" : config.host; }
	public int getPort() { return (config.host==null) ? 0 : (config.port==0) ? 8029 : config.port; }

	public abstract boolean isClosed() throws SQLException;
	public abstract void close() throws SQLException;

	private long startTime;
	/**
	 * Also resets lastUsed, so a newly added connection counts as freshly used.
	 */
	public void setStartTime(long milliseconds) { this.startTime=milliseconds; this.lastUsed=milliseconds; }
	public Date getStartTime() { return new Date(startTime); }

	private int timeout=-1;
	public int getTimeout() { return this.timeout; }
	public void setTimeout(int seconds) { this.timeout=seconds; }

	private long lastUsed;
	public void touch() { lastUsed=TimeUtil.currentTime(2); }
	protected long getLastUsed() { return lastUsed; }

	public String getStatus() throws SQLException
	{
		String status="unknown";
		if(isClosed()) status="closed";
		else if(!config.monitorIdle) status="running";
		else
		{
			// Example: 90 seconds idle gives "idle 90 seconds", 300 gives "idle 5 minutes"; up to
			// 2 seconds still counts as running.
			long idle=(TimeUtil.currentTime(2)-lastUsed)/1000;
			if(idle<=2) status="running";
			else if(idle<120) status="idle "+idle+" seconds";
			else status="idle "+(idle/60)+" minutes";
		}
		return status;
	}

	private String tag;
	public String getTag() { return (tag==null) ? "" : tag; }
	protected void setTag(String tag) { this.tag=tag; }
	public Vector getStatements()
	{
		Vector stmts=new Vector();
		addStatementsTo(stmts);
		return stmts;
	}
	public void addStatementsTo(Vector stmts)
	{
		// Copies under the list's lock, so the caller's vector does not change with later attach
		// or detach events.
		synchronized(statements)
		{
			for(int i=0;i<statements.size();++i) stmts.addElement(statements.elementAt(i));
		}
	}

	public Vector getAllStatements()
	{
		Vector stmts=new Vector();
		collectStatements(stmts);
		return stmts;
	}
	public abstract void collectStatements(Vector vector);
}

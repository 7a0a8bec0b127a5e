/*
 * Connection pool that binds itself to a ChannelDaemon for its configured host and port and prunes
 * idle connections on a background loop. start acquires that daemon, registers the pool with it
 * and schedules run; stop deregisters it. start, stop and isActive all hold the same lock. While
 * state is 0, isActive derives the status from whether the daemon is open.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;

import java.sql.SQLException;

public class ConnectionPoller extends ConnectionPool implements Runnable{
	private ServiceHost server;
	private ChannelDaemon channel;
	
    /**
     * Guards channel and state across start, stop and isActive.
     */
    private Object lock = new Object();

    public ConnectionPoller(ServiceHost owner, int id, int maxConns, int idleTime,
    		ConnectionProperties config, EventTarget sink, String label,
			boolean serverSide, boolean autoConnect, String driverList) {
        super( id, maxConns, idleTime, config, sink, label, serverSide, autoConnect, driverList);      
        server = owner;
    }
	public void run() {
		while (true) {
		    try {
				// Closes idle connections every 30 seconds until the pool reports inactive. An
				// SQLException waits 30 seconds and restarts the loop; an interrupt restores the
				// flag and ends the thread.
				while (isActive()) {
				    try {
						Thread.sleep(30*1000L);
				    } catch (InterruptedException ex) {
				        Thread.currentThread().interrupt();
				        return;
				    }

				    closeIdle();
				}
		        return;
			 } catch (SQLException e) {
			    try {
			        Thread.sleep(30*1000L);
			    } catch (InterruptedException ex) {
			        Thread.currentThread().interrupt();
			        return;
			    }
			}
		}		
	}
	public void start() throws SQLException {
	    synchronized (lock){
	    switch (getConfig().serverType)
	    {
		    default:
		        // Only an inactive pool acquires a daemon, registers itself and schedules run;
		        // super.start runs in either case.
		        if (!isActive()){
			        channel = server.acquireRemote(getConfig().host,getConfig().port);
			        channel.addConnection(this);
			        server.runAsync(this);
		        }
		        super.start();
	    }
	    }
	}

	public void stop() throws SQLException{
	    synchronized (lock){
	    switch (getConfig().serverType)
	    {
		    default:
		        if (isActive()){
		        	// Removing the last pool from a daemon that is not kept alive closes that
		        	// daemon.
		        	if(channel!=null)
		        		channel.removeConnection(this);
		        	channel = null;
		        }
		        super.stop();
	    }
	    }
	}	
	public boolean isActive() throws SQLException{
	    synchronized (lock){
    	if (state == 0)
    	{
	    switch (getConfig().serverType)
	    {
		    default:
		        // State 0 is resolved from the daemon: open gives STATUS_READY, while missing or
		        // closed gives STATUS_CLOSED. The result is stored in state.
		        boolean tmp = channel==null? false: !channel.isClosed();
	            state = tmp ? EventListener.STATUS_READY : EventListener.STATUS_CLOSED;
	            return tmp;	        	
	    }    		
    	}
    	else
    		return super.isActive();
    	}
	}
}

/*
 * Runs a service whose activity depends on a remote channel daemon, which the owning
 * ServiceManager shares per host and domain. start attaches the task to that daemon and posts the
 * task itself to the manager's thread pool, where run calls checkIdle every 30 seconds until the
 * task stops being active. stop detaches the task again. isActive works out activity from the
 * daemon and caches it. All of these share stateLock and the monitorPosted flag, so attaching and
 * posting cannot interleave.
 */
package com.dorlafen.msg.server;

import java.sql.SQLException;

public class RemoteServiceTask extends com.dorlafen.msg.ServiceTask implements Runnable {
    private ServiceManager server;
    private AbstractChannelDaemon remoteHandle;
    private Object stateLock = new Object();
    /**
     * True while a monitor run is posted or running; run clears it on exit, so start never posts a
     * second monitor for the same task.
     */
    private boolean monitorPosted;

    public RemoteServiceTask(ServiceManager server, int id, int threadId, int flag, com.dorlafen.msg.SessionConfig info, com.dorlafen.msg.MessageListener listener, String name, boolean autoStart, boolean logMessage, String logName) {
        super(id, threadId, flag, info, listener, name, autoStart, logMessage, logName);
        this.server = server;
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (this.stateLock) {
                    if (!isActive()) {
                        this.monitorPosted = false;
                        return;
                    }
                }
                // Interrupts and SQLExceptions from checkIdle are ignored, so the loop ends only
                // through the activity check above.
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                }
                checkIdle();
            } catch (SQLException e2) {
            }
        }
    }

    @Override
    public void start() throws SQLException {
        synchronized (this.stateLock) {
            switch (getConfig().type) {
                default:
                    // Only an inactive task attaches: it fetches or creates the daemon for its
                    // config's host and domain, then registers with it.
                    if (!isActive()) {
                        this.remoteHandle = this.server.getOrStartRemote(getConfig().host, getConfig().domain);
                        this.remoteHandle.addConnection(this);
                        if (!this.monitorPosted) {
                            this.monitorPosted = true;
                            this.server.post(this);
                        }
                    }
                    super.start();
                    break;
            }
        }
    }

    @Override
    public void stop() throws SQLException {
        synchronized (this.stateLock) {
            switch (getConfig().type) {
                default:
                    if (isActive()) {
                        if (this.remoteHandle != null) {
                            this.remoteHandle.removeConnection(this);
                        }
                        this.remoteHandle = null;
                    }
                    super.stop();
                    break;
            }
        }
    }

    @Override
    public boolean isActive() throws SQLException {
        synchronized (this.stateLock) {
            // State 0 means unknown, so activity is read from the daemon and cached as 1 (active)
            // or 3 (inactive); later calls defer to the superclass.
            if (this.state == 0) {
                switch (getConfig().type) {
                    default:
                        boolean is_active = this.remoteHandle != null && !this.remoteHandle.isStopped();
                        this.state = is_active ? (byte) 1 : (byte) 3;
                        return is_active;
                }
            } else {
                return super.isActive();
            }
        }
    }
}

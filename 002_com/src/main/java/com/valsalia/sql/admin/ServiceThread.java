package com.valsalia.sql.admin;

import com.valsalia.msg.channel.ServiceRegistry;

/**
 * Keeps the server service's process alive: it starts the services set to run on start and then
 * waits until it is terminated.
 */
public class ServiceThread extends Thread {
    private volatile boolean terminated;

    public ServiceThread() {
        super("HxttService");
    }

    public void run() {
        ServiceRegistry.reconcileServices(ServiceRegistry.getRegistered());
        synchronized (this) {
            while (!terminated) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public synchronized void terminate() {
        terminated = true;
        notifyAll();
    }
}

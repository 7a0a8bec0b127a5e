/*
 * Buffers (type, message) pairs from enqueue and delivers one per iterate call to the handler's
 * notifyListeners, in arrival order. When the queue is empty each call sleeps 20 ms and adds that
 * to the idle time, which a delivered message resets to zero.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BackgroundTask;
import com.dorlafen.msg.Message;

import java.util.Vector;

class RequestQueue extends BackgroundTask {
    private ServiceManager handler;
    private Vector queue = new Vector();
    /**
     * Milliseconds slept since the last delivered message, counted in 20 ms steps.
     */
    private int idleTime = 0;

    protected RequestQueue(ServiceManager handler) {
        this.handler = handler;
    }

    @Override
    protected boolean iterate() {
        Object[] entry = null;
        synchronized(this.queue) {
            if (this.queue.size() > 0) {
                entry = (Object[])this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
        }

        if (entry == null) {
            // after more than 8 seconds without work, stop waiting once the queue is empty
            if (this.idleTime > 8000) {
                // Rechecked under the lock; after 401 empty passes, 8020 ms, an empty queue
                // returns at once and skips the 20 ms sleep.
                synchronized(this.queue) {
                    if (this.queue.size() == 0) {
                        return false;
                    }
                }
            }

            try {
                Thread.sleep(20L);
                this.idleTime += 20;
            } catch (InterruptedException e) {
            }
        } else {
            this.idleTime = 0;
            this.handler.notifyListeners((Integer)entry[0], (Message)entry[1]);
        }

        return false;
    }

    void enqueue(int type, Message message) {
        synchronized(this.queue) {
            this.queue.addElement(new Object[]{new Integer(type), message});
        }
    }
}

/*
 * Buffers (type, endpoint) pairs from enqueue and delivers them in FIFO order to the host's
 * notifyListeners on the thread driving step. When idle it polls every 20 ms, and after more than
 * 8 s without work, with the queue still empty, step returns false.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.LoopWorker;
import com.dorlafen.msg.Endpoint;

import java.util.Vector;

class QueuedDispatcher extends LoopWorker {

	private ServiceHost handler;

	private Vector queue = new Vector();

	private int idleMillis = 0;

	protected QueuedDispatcher(ServiceHost handler) {
		this.handler = handler;
	}

	@Override
	protected boolean step() {
		Object[] os = null;
		synchronized (queue) {
			if (queue.size() > 0) {
				// Each element is the two-slot array enqueue builds: the boxed type, then the
				// endpoint.
				os = (Object[]) queue.elementAt(0);
				queue.removeElementAt(0);
			}
		}
		if (os == null) {
			// after more than 8 s without work, stop while the queue stays empty
			if (idleMillis > 8000) {
				synchronized (queue) {
					if (queue.size() == 0)
						return false;
				}
			}
			try {
				Thread.sleep(20L);
				idleMillis += 20;
			} catch (InterruptedException e) {
			}
		} else {
			idleMillis = 0;
			handler.notifyListeners(((Integer) os[0]).intValue(),
					(Endpoint) os[1]);
		}
		return true;
	}

	void enqueue(int type, Endpoint endpoint) {
		synchronized (queue) {
			queue
					.addElement(new Object[] { new Integer(type), endpoint });
		}
	}
}

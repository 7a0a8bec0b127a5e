package com.dorlafen.msg.server;

import com.dorlafen.msg.Service;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server's services, the connection handlers of the hosts it serves, and the threads its
 * dispatchers and requests run on.
 */
public class ServiceEntry {
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger pending = new AtomicInteger();
	protected final Vector services = new Vector();
	private final Vector handlers = new Vector();

	/**
	 * Runs the task on a thread of the server; getPendingCount counts it until it ends.
	 */
	public void submit(final Runnable task) {
		pending.incrementAndGet();
		executor.execute(() -> {
			try {
				task.run();
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	public int getPendingCount() {
		return pending.get();
	}

	public void add(Service service) {
		services.addElement(service);
	}

	public Service findService(int id) {
		synchronized (services) {
			for (int i = 0; i < services.size(); i++) {
				Service service = (Service) services.elementAt(i);
				if (service.getId() == id) {
					return service;
				}
			}
		}
		return null;
	}

	public void remove(Service service) {
		services.removeElement(service);
	}

	/**
	 * Removes the services of the given names.
	 */
	public void removeAll(Object[] names) {
		synchronized (services) {
			for (int i = services.size() - 1; i >= 0; i--) {
				Service service = (Service) services.elementAt(i);
				for (int j = 0; j < names.length; j++) {
					if (service.equals(names[j])) {
						services.removeElementAt(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Sets the service's settings from name and value pairs.
	 */
	public void update(Service service, Object[] values) {
		for (int i = 0; i + 1 < values.length; i += 2) {
			service.put((String) values[i], values[i + 1]);
		}
	}

	/**
	 * Registers the handler that serves host and port.
	 */
	public void addHandler(String host, String port, EventHandler handler) {
		handlers.addElement(new Object[] { host + ":" + port, handler });
	}

	/**
	 * The handler serving host and port, or null.
	 */
	public EventHandler lookupHandler(String host, String port) {
		String key = host + ":" + port;
		synchronized (handlers) {
			for (int i = 0; i < handlers.size(); i++) {
				Object[] entry = (Object[]) handlers.elementAt(i);
				if (key.equalsIgnoreCase((String) entry[0])) {
					return (EventHandler) entry[1];
				}
			}
		}
		return null;
	}
}

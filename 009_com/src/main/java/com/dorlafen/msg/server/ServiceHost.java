package com.dorlafen.msg.server;

import com.dorlafen.global.ThreadPool;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.TransactionListener;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server that hosts the services: it finds them by id, runs the connections' and requests'
 * tasks on its thread pool, and, as the services' parent, hands their events on in order to its
 * listeners through a QueuedDispatcher.
 */
public class ServiceHost implements TransactionListener {
    private final ServerApi api;
    private final Properties properties;
    private final Vector<ServiceInstance> services = new Vector<>();
    private final Vector<TransactionListener> listeners = new Vector<>();
    private final ThreadPool pool = new ThreadPool(2, 0);
    private final AtomicInteger pendingTasks = new AtomicInteger();
    private final QueuedDispatcher dispatcher = new QueuedDispatcher(this);

    public ServiceHost(ServerApi api, Properties properties) {
        this.api = api;
        this.properties = properties;
        if (api != null)
            api.bindServer(this);
    }

    public ServerApi getServiceFactory() {
        return api;
    }

    public Properties getProperties() {
        return properties;
    }

    public void addService(ServiceInstance service) {
        services.addElement(service);
    }

    public void addListener(TransactionListener listener) {
        listeners.addElement(listener);
    }

    public Object[] getServices() {
        return services.toArray();
    }

    public ServiceInstance getServiceById(int id) {
        synchronized (services) {
            for (ServiceInstance s : services)
                if (s.getPortNumber() == id)
                    return s;
        }
        return null;
    }

    /** The service itself while it runs or sleeps, else null. */
    public ServiceInstance getRunningService(ServiceInstance service) throws SQLException {
        return service != null && service.isActive() ? service : null;
    }

    /** Puts the name/value pairs of a service definition into the service. */
    public void applyServiceState(ServiceInstance service, Object[] pairs) {
        if (service != null && pairs != null)
            for (int i = 0; i + 1 < pairs.length; i += 2)
                service.put(String.valueOf(pairs[i]), pairs[i + 1]);
    }

    /** Puts a service definition's name/value pairs into the service of the same name. */
    public void restoreService(Object[] pairs) {
        if (pairs == null)
            return;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if ("name".equals(pairs[i])) {
                synchronized (services) {
                    for (ServiceInstance s : services)
                        if (s.equals(pairs[i + 1]))
                            applyServiceState(s, pairs);
                }
                return;
            }
        }
    }

    /** Runs the task on the pool, counting it until it ends. */
    public void runTask(Runnable task) {
        pendingTasks.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                pendingTasks.decrementAndGet();
            }
        });
    }

    public int getPendingTaskCount() {
        return pendingTasks.get();
    }

    /** The services' events go to the listeners in the order they come, on the dispatcher's thread. */
    @Override
    public void doTransaction(int type, Endpoint child) throws SQLException {
        dispatcher.enqueue(type, child);
        dispatcher.ensureRunning(Thread.NORM_PRIORITY, true);
    }

    void notifyListeners(int type, Endpoint endpoint) {
        Object[] all = listeners.toArray();
        for (Object listener : all) {
            try {
                ((TransactionListener) listener).doTransaction(type, endpoint);
            } catch (SQLException e) {
                System.err.println(e);
            }
        }
    }

    public void shutdown() {
        dispatcher.stop();
        pool.shutdown();
    }
}

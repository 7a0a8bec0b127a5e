package com.valsalia.sql.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.LinkedDeque;
import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The services a server offers: one handle per database, each named and opened by its JDBC URL,
 * with the threads and buffers the server's sessions share. Settings hold one service a line,
 * its name mapped to its URL.
 */
public class ServerHandlePool extends AbstractObjectList {

    /** The threads of the sessions, the listener and the worker; all are daemons. */
    public static class Workers extends ThreadGroup {
        Workers() {
            super("remote access");
        }

        public void start(Runnable task) {
            Thread thread = new Thread(this, task);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public final Workers workers = new Workers();
    public final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(workers, task);
        thread.setDaemon(true);
        return thread;
    });

    /** Told of every handle's events. */
    protected TransactionCallback listener;
    protected String host;
    protected int port;
    private final LinkedDeque buffers = new LinkedDeque();
    private int nextId = 1;

    public ServerHandlePool(TransactionCallback listener, String host, int port) {
        this.listener = listener;
        this.host = host;
        this.port = port;
    }

    protected ConnectionEntry newHandle(int index, int protocol, int level, ConnectionConfig info, String host,
            boolean maskBlob, boolean reuse, String charset) throws SQLException {
        return new ConnectionEntry(index, protocol, level, info, listener, host, maskBlob, reuse, charset);
    }

    /** Adds a handle for each service of the settings whose URL a driver accepts. */
    public void loadProperties(Properties settings) {
        for (Enumeration names = settings.propertyNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            try {
                addService(name, settings.getProperty(name));
            } catch (SQLException e) {
                System.err.println(e);
            }
        }
    }

    public synchronized ConnectionEntry addService(String name, String url) throws SQLException {
        ConnectionConfig info = HxttDriver.getConnectionInfo(url);
        if (info == null) {
            throw SQLState.SQLException("No suitable driver for service " + name + ": " + url, 393216);
        }
        ConnectionEntry handle = newHandle(nextId++, -1, ConnectionEntry.STATE_IDLE, info, name, true, false, null);
        add(handle, true);
        return handle;
    }

    /** The services as settings: each name mapped to its URL. */
    public synchronized Properties getProperties() {
        Properties settings = new Properties();
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            ConnectionEntry handle = (ConnectionEntry) handles[i];
            settings.setProperty(handle.getName(), urlOf(handle));
        }
        return settings;
    }

    private static String urlOf(ConnectionEntry handle) {
        return handle.getInfo().properties.getProperty(SQLState.OLD_JDBC_URL);
    }

    public synchronized void add(NamedElement handle, boolean access) {
        super.add(handle, access);
    }

    public synchronized ConnectionEntry removeHandle(ConnectionEntry handle) throws SQLException {
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            if (handles[i] == handle) {
                return (ConnectionEntry) getByPosition(i);
            }
        }
        return null;
    }

    public Object[] getHandles() {
        return toArray();
    }

    public SocketListener getListener(String host, int port) throws SQLException {
        return new SocketListener(this, host, port);
    }

    public synchronized int[] getHandleIds() {
        Object[] handles = getHandles();
        int[] ids = new int[handles.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((ConnectionEntry) handles[i]).getStatus();
        }
        return ids;
    }

    public synchronized ConnectionEntry findById(int id) {
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            if (((ConnectionEntry) handles[i]).getStatus() == id) {
                return (ConnectionEntry) handles[i];
            }
        }
        return null;
    }

    public ConnectionEntry getConnection(int id) {
        return findById(id);
    }

    /** The service whose database URL is url, ignoring case. */
    public synchronized ConnectionEntry getConnectionByUrl(String url) {
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            ConnectionEntry handle = (ConnectionEntry) handles[i];
            if (url.equalsIgnoreCase(urlOf(handle)) || url.equalsIgnoreCase(handle.getLongName())) {
                return handle;
            }
        }
        return null;
    }

    public synchronized ConnectionEntry findByNameIgnoreCase(String name) {
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            if (((ConnectionEntry) handles[i]).getName().equalsIgnoreCase(name)) {
                return (ConnectionEntry) handles[i];
            }
        }
        return null;
    }

    /** The service of the driver row driverIndex whose database is database, ignoring case. */
    public synchronized ConnectionEntry findByPortAndHost(int driverIndex, String database) {
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            ConnectionEntry handle = (ConnectionEntry) handles[i];
            if (handle.getInfo().driverIndex == driverIndex && handle.getLongName() != null
                    && handle.getLongName().equalsIgnoreCase(database)) {
                return handle;
            }
        }
        return null;
    }

    /** A handle as a row that restoreHandle rebuilds: id, timeout, state, name, URL, comment. */
    public static Object[] saveHandle(ConnectionEntry handle) {
        return new Object[] {new int[] {handle.getStatus(), handle.getTimeout(), handle.getState()},
                handle.getName(), urlOf(handle), handle.getComment()};
    }

    public synchronized Object[][] getHandleRows() {
        Object[] handles = getHandles();
        Object[][] rows = new Object[handles.length][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = saveHandle((ConnectionEntry) handles[i]);
        }
        return rows;
    }

    public synchronized ConnectionEntry restoreHandle(Object[] row) throws SQLException {
        int[] numbers = (int[]) row[0];
        ConnectionConfig info = HxttDriver.getConnectionInfo((String) row[2]);
        if (info == null) {
            throw SQLState.SQLException("No suitable driver for service " + row[1] + ": " + row[2], 393216);
        }
        ConnectionEntry handle = newHandle(numbers[0], numbers[1], numbers[2], info, (String) row[1], true,
                row[3] != null, (String) row[3]);
        nextId = Math.max(nextId, numbers[0] + 1);
        super.add(handle, false);
        return handle;
    }

    public void restoreHandles(Object[][] rows) throws SQLException {
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                restoreHandle(rows[i]);
            }
        }
    }

    /** Closes every service's statements. */
    public void closeAll() {
        Object[] handles = getHandles();
        for (int i = 0; i < handles.length; i++) {
            try {
                ((ConnectionEntry) handles[i]).closeAll();
            } catch (SQLException e) {
                System.err.println(e);
            }
        }
        executor.shutdown();
    }

    /** Closes the services named in ids. */
    public void closePooledConnection(Object[] ids) throws SQLException {
        for (int i = 0; ids != null && i < ids.length; i++) {
            ConnectionEntry handle = findById(((Number) ids[i]).intValue());
            if (handle != null) {
                handle.closeAll();
            }
        }
    }

    /** Closes a service's statements and starts it again. */
    public void recycle(ConnectionEntry handle) throws SQLException {
        if (handle != null) {
            handle.closeAll();
            handle.start();
        }
    }

    public static void startAutorunHandles(ServerHandlePool pool) throws SQLException {
        Object[] handles = pool.getHandles();
        for (int i = 0; i < handles.length; i++) {
            ((ConnectionEntry) handles[i]).start();
        }
    }

    /** Closes the services that have no statement open. */
    public static void stopIdleHandles(ServerHandlePool pool) throws SQLException {
        Object[] handles = pool.getHandles();
        for (int i = 0; i < handles.length; i++) {
            ConnectionEntry handle = (ConnectionEntry) handles[i];
            if (handle.getStatements().isEmpty()) {
                handle.closeAll();
            }
        }
    }

    public ExpandableByteStream borrowBuffer() {
        synchronized (buffers) {
            if (buffers.size() > 0) {
                return (ExpandableByteStream) buffers.removeFirst();
            }
        }
        return new ExpandableByteStream(1024);
    }

    public void releaseBuffer(ExpandableByteStream buffer) {
        buffer.reset();
        synchronized (buffers) {
            buffers.offerLast(buffer);
        }
    }
}

package com.dorlafen.msg.server;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Context;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.MapJsonObject2;
import com.dorlafen.json.PairJsonObject;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Profile;
import com.dorlafen.msg.ProtocolCodes;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.Session;
import com.dorlafen.msg.admin.RemoteDispatcher;
import com.dorlafen.security.ByteSource;
import com.dorlafen.security.SecureCipher;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hosts the services of a server and the windows and caches that watch them. Services are kept
 * in order of their names and are saved into the host's properties as NAME_url, NAME_autoStart,
 * NAME_logMessage and NAME_logName, which is why a name holds neither '_' nor '='. The host runs
 * its channels, dispatchers and services' loops as tasks, answers the consoles that log on to its
 * admin channel, and, as the host of a console of a remote server, mirrors that server's services
 * and sends it the console's actions.
 */
public abstract class ServiceHost implements MessageListener, ServerContext
{
    /** The port of the host's own admin channel, or null before it has one. */
    public String machineId;

    /** The address and port of the server this host's console watches. */
    protected final String address;
    protected final String port;

    /** The key of the console handshake, and the filter of the console's SQL. */
    protected final byte[] cyphers;
    protected final String filter;

    protected final ServerFactory factory;

    /** The dispatcher of the remote server this host mirrors, or null for a local host. */
    protected RemoteDispatcher remoteDispatcher;

    private final ObjectArrayList services = new ObjectArrayList();
    private int lastServiceId;
    private final Vector listeners = new Vector();
    private final Vector pendingListeners = new Vector();
    private final Vector cacheListeners = new Vector();
    private ServiceListenerRegistry configListener;
    private ValueCache dataStore;
    private final EncodingMap channels = new EncodingMap();
    private final ObjectArrayList connections = new ObjectArrayList();
    private ServerChannel remoteHandle;
    private final Properties properties = new Properties();
    private final AtomicInteger taskCount = new AtomicInteger();
    private final ExecutorService tasks = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "service host task");
        t.setDaemon(true);
        return t;
    });
    private boolean closed;

    public ServiceHost(String address, String port, byte[] cyphers, String filter, ServerFactory factory)
    {
        this.address = address;
        this.port = port;
        this.cyphers = cyphers;
        this.filter = filter;
        this.factory = factory;
    }

    /** The channel that serves the consoles and remote clients on HOST and PORT. */
    public abstract ServerChannel createChannel(ServiceHost host, String name, String address, String port, int timeout, String socketType) throws SQLException;

    /** The settings of the driver that KEY names. */
    public abstract MessageContext getMessageContext(String key);

    /** A session that a client of type CLIENTTYPE opened on CONNECTION with PARAMS. */
    public abstract Session createSession(int clientType, Object params, MessageConnection connection);

    public ServerFactory getFactory()
    {
        return factory;
    }

    // ---------------------------------------------------------------- tasks

    public void postTask(Runnable task)
    {
        taskCount.incrementAndGet();
        tasks.execute(() -> {
            try
            {
                task.run();
            }
            finally
            {
                taskCount.decrementAndGet();
            }
        });
    }

    public int getTaskCount()
    {
        return taskCount.get();
    }

    // ---------------------------------------------------------------- services

    @Override
    public synchronized int size()
    {
        return services.getSize();
    }

    @Override
    public synchronized Profile getHandler(int index)
    {
        return (Profile) services.get(index);
    }

    /** The service named KEY. */
    @Override
    public synchronized Profile lookupHandler(String key)
    {
        for (int i = 0; i < services.getSize(); i++)
        {
            if (services.get(i).equals(key))
            {
                return (Profile) services.get(i);
            }
        }
        return null;
    }

    /** The service of URL. */
    @Override
    public synchronized Profile lookupHandlerByName(String url)
    {
        for (int i = 0; i < services.getSize(); i++)
        {
            Profile p = (Profile) services.get(i);
            if (url != null && url.equalsIgnoreCase(p.getUrl()))
            {
                return p;
            }
        }
        return null;
    }

    @Override
    public Properties getProperties()
    {
        return properties;
    }

    public synchronized Object[] getServices()
    {
        return services.toArray();
    }

    public synchronized int[] getServiceIds()
    {
        int[] ids = new int[services.getSize()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = ((Server) services.get(i)).getId2();
        }
        return ids;
    }

    public synchronized Server findServiceById(int id)
    {
        for (int i = 0; i < services.getSize(); i++)
        {
            if (((Server) services.get(i)).getId2() == id)
            {
                return (Server) services.get(i);
            }
        }
        return null;
    }

    /** The service that connection CHILDID belongs to. */
    public synchronized Server findServiceWithChild(int childId)
    {
        for (int i = 0; i < services.getSize(); i++)
        {
            Server s = (Server) services.get(i);
            if (s.findChild(childId) != null)
            {
                return s;
            }
        }
        return null;
    }

    /** The service whose URL is URL. */
    public Server findServiceByDisplayName(String url)
    {
        return (Server) lookupHandlerByName(url);
    }

    /** The service for the databases of driver type DBTYPE that serves DATABASE. */
    public synchronized Server findServiceByTypeAndName(int dbType, String database)
    {
        for (int i = 0; i < services.getSize(); i++)
        {
            Server s = (Server) services.get(i);
            MessageContext c = s.getConfig();
            if (c != null && c.id == dbType && database != null && database.equalsIgnoreCase(c.database))
            {
                return s;
            }
        }
        return null;
    }

    /** Where a service named NAME stands, or would stand, among the services. */
    public synchronized int indexOfService(String name)
    {
        int i = 0;
        while (i < services.getSize() && ((Profile) services.get(i)).compareTo(name) < 0)
        {
            i++;
        }
        return i;
    }

    public boolean isServiceRunning(Profile profile)
    {
        try
        {
            return profile instanceof Server && ((Server) profile).isActive();
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    /** The service PROFILE describes. */
    public Server getServiceOf(Profile profile)
    {
        return profile instanceof Server ? (Server) profile : (Server) lookupHandler(profile.getName());
    }

    private synchronized void insertService(Server s)
    {
        services.insert(indexOfService(s.getName()), s);
    }

    /**
     * Adds the service NAME for URL; an ID of 0 takes the next free one. The watchers hear of it,
     * it starts when it starts by itself, and the services are saved.
     */
    public Server createService(int id, int timeout, int state, String name, String url, boolean autoStart, boolean logMessage, String logName) throws SQLException
    {
        MessageContext config = factory != null ? factory.parseUrl(url) : getMessageContext(url);
        if (config == null)
        {
            throw ErrorFactory.create(url + " is not a valid service url", 32771);
        }
        if (config.url == null)
        {
            config.url = url;
        }
        Server s;
        synchronized (this)
        {
            if (id <= 0)
            {
                id = ++lastServiceId;
            }
            else if (id > lastServiceId)
            {
                lastServiceId = id;
            }
            s = factory != null ? factory.createConnection(this, id, timeout, state, config, this, name, autoStart, logMessage, logName)
                : new ConnectionTask(this, id, timeout, state, config, this, name, autoStart, logMessage, logName);
            s.setId(id);
            insertService(s);
        }
        fireServerChanged(1, s);
        dispatch(102, s);
        if (autoStart && !isRemoteConnected())
        {
            s.start();
        }
        saveServices();
        return s;
    }

    /** Renames SERVICE and sets its start and logging settings, URL staying the same. */
    public void updateService(Server service, String name, String url, boolean autoStart, boolean logMessage, String logName) throws SQLException
    {
        synchronized (this)
        {
            services.removeObject(service);
            service.setName(name);
            service.setAutoStart(autoStart);
            service.setLogMessage(logMessage);
            if (logName != null)
            {
                service.setLogName(logName);
            }
            insertService(service);
        }
        dispatch(104, service);
        saveServices();
    }

    /** Removes SERVICE from the host; the watchers hear that it went. */
    public Server refreshService(Server service) throws SQLException
    {
        if (service == null)
        {
            return null;
        }
        synchronized (this)
        {
            if (!services.removeObject(service))
            {
                return null;
            }
        }
        fireServerChanged(2, service);
        dispatch(103, service);
        return service;
    }

    /** The settings of SERVICE as a console receives them: ids, name, URL, flags and log name. */
    public static Object[] snapshotService(Server service)
    {
        return new Object[] {new int[] {service.getId2(), service.getTimeout(), service.getState()}, service.getName(), service.getUrl(),
            new boolean[] {service.isAutoStart(), service.isLogMessage()}, service.getLogName()};
    }

    /** Adds the service a snapshot describes. */
    public Server restoreService(Object[] snapshot) throws SQLException
    {
        int[] ids = (int[]) snapshot[0];
        boolean[] flags = (boolean[]) snapshot[3];
        Server s = findServiceById(ids[0]);
        if (s != null && ids[0] != 0)
        {
            restoreFromSnapshot(s, snapshot);
            return s;
        }
        return createService(ids[0], ids[1], ids[2], (String) snapshot[1], (String) snapshot[2], flags[0], flags[1], (String) snapshot[4]);
    }

    public void restoreFromSnapshot(Server service, Object[] snapshot) throws SQLException
    {
        if (service != null)
        {
            boolean[] flags = (boolean[]) snapshot[3];
            updateService(service, (String) snapshot[1], (String) snapshot[2], flags[0], flags[1], (String) snapshot[4]);
        }
    }

    /** Adds the services of the rows a remote server listed. */
    public void restoreTable(Object[][] rows) throws SQLException
    {
        if (rows != null)
        {
            for (int i = 0; i < rows.length; i++)
            {
                restoreService(rows[i]);
            }
        }
    }

    /** Starts SERVICE when it is stopped and stops it when ACTIVE; a mirror asks its server to. */
    public void applyServiceState(Server service, boolean active) throws SQLException
    {
        if (isRemoteConnected())
        {
            sendRequest(active ? 101 : 100, new int[] {service.getId2()});
        }
        else if (active)
        {
            service.stop();
        }
        else
        {
            service.start();
        }
    }

    /** Passes the action CODE that a remote server reported for SERVICE on to the watchers. */
    public void applyAction(int code, Server service) throws SQLException
    {
        dispatch(code, service);
    }

    // ---------------------------------------------------------------- settings

    /** Adds the services the properties list. */
    public void loadProperties(Properties prop)
    {
        properties.putAll(prop);
        for (Enumeration e = prop.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            if (key.endsWith("_url"))
            {
                String name = key.substring(0, key.length() - 4);
                try
                {
                    createService(0, -1, 0, name, prop.getProperty(key), "true".equalsIgnoreCase(prop.getProperty(name + "_autoStart")),
                        "true".equalsIgnoreCase(prop.getProperty(name + "_logMessage")), prop.getProperty(name + "_logName"));
                }
                catch (SQLException ex)
                {
                    System.err.println(ex);
                }
            }
        }
    }

    /** Adds the services the JSON nodes describe. */
    public void loadFromJson(JsonArray nodes)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            Object node = nodes.get(i);
            Profile p = node instanceof PairJsonObject ? new Profile((PairJsonObject) node) : new Profile((MapJsonObject2) node);
            try
            {
                createService(0, -1, 0, p.getName(), p.getUrl(), p.isAutoStart(), p.isLogMessage(), p.getLogName());
            }
            catch (SQLException ex)
            {
                System.err.println(ex);
            }
        }
    }

    /** Writes the services into the properties, which the factory keeps. */
    protected void saveServices()
    {
        synchronized (this)
        {
            for (Enumeration e = properties.propertyNames(); e.hasMoreElements();)
            {
                String key = (String) e.nextElement();
                if (key.endsWith("_url") || key.endsWith("_autoStart") || key.endsWith("_logMessage") || key.endsWith("_logName"))
                {
                    properties.remove(key);
                }
            }
            for (int i = 0; i < services.getSize(); i++)
            {
                Server s = (Server) services.get(i);
                properties.setProperty(s.getName() + "_url", s.getUrl());
                properties.setProperty(s.getName() + "_autoStart", String.valueOf(s.isAutoStart()));
                properties.setProperty(s.getName() + "_logMessage", String.valueOf(s.isLogMessage()));
                if (s.getLogName() != null)
                {
                    properties.setProperty(s.getName() + "_logName", s.getLogName());
                }
            }
        }
        if (factory != null && !isRemoteConnected())
        {
            factory.saveProperties(this);
        }
    }

    // ---------------------------------------------------------------- watchers

    public void addListener(MessageListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
        if (configListener == null && listener instanceof ServiceListenerRegistry)
        {
            configListener = (ServiceListenerRegistry) listener;
        }
    }

    public void removeListener(MessageListener listener)
    {
        listeners.removeElement(listener);
    }

    /** The open windows of the host. */
    public Vector getPendingListeners()
    {
        return pendingListeners;
    }

    /** The window that tells the other windows of services added and removed. */
    public ServiceListenerRegistry getConfigListener()
    {
        return configListener;
    }

    public void clearConfigListener()
    {
        configListener = null;
    }

    /** Makes STORE hear of the services' events. */
    public void setDataStore(ValueCache store)
    {
        this.dataStore = store;
        addListener(store);
    }

    /** Makes STORE hear of the services added and removed. */
    public void registerDataStore(ValueCache store)
    {
        if (!cacheListeners.contains(store))
        {
            cacheListeners.addElement(store);
        }
    }

    public ValueCache getDataStore()
    {
        return dataStore;
    }

    private void fireServerChanged(int type, Profile service)
    {
        Object[] l = cacheListeners.toArray();
        for (int i = 0; i < l.length; i++)
        {
            ((ServiceListener) l[i]).serverChanged(type, service);
        }
    }

    /** Passes an event of a service or connection on to every watcher. */
    @Override
    public void dispatch(int type, Event event) throws SQLException
    {
        Object[] l = listeners.toArray();
        for (int i = 0; i < l.length; i++)
        {
            try
            {
                ((MessageListener) l[i]).dispatch(type, event);
            }
            catch (SQLException e)
            {
                System.err.println(e);
            }
        }
    }

    // ---------------------------------------------------------------- channels

    /** The channel on ADDRESS and PORT, opened when there is none yet. */
    public ServerChannel connect(String address, String port) throws SQLException
    {
        String key = address + ":" + port;
        synchronized (channels)
        {
            ServerChannel ch = (ServerChannel) channels.get(key);
            if (ch == null || ch.isStopped())
            {
                ch = createChannel(this, key, address, port, 3000, null);
                channels.put(key, ch);
            }
            return ch;
        }
    }

    /** Forgets CHANNEL, which has shut down. */
    public void cacheHandle(ServerChannel channel)
    {
        synchronized (channels)
        {
            channels.remove(channel.host + ":" + channel.port);
        }
    }

    /** Makes CHANNEL tell its consoles of the services' events. */
    public void registerChannel(ServerChannel channel)
    {
        addListener(channel);
    }

    /** Makes CHANNEL the host's admin channel. */
    public void setRemoteHandle(ServerChannel channel)
    {
        this.remoteHandle = channel;
        this.machineId = channel.port;
    }

    public void registerConnection(ClientConnection connection)
    {
        synchronized (connections)
        {
            connections.add(connection);
        }
    }

    // ---------------------------------------------------------------- consoles

    private byte[] key()
    {
        return cyphers == null ? ProtocolCodes.DEFAULT_KEY : cyphers;
    }

    /**
     * Answers the handshake of a console: its challenge, decrypted with the host's key, must hold
     * a time and that time less 80298029; the answer is the list of services, encrypted.
     */
    public byte[] encryptRemoteCall(int type, SerialBuffer buffer, Context ctx) throws SQLException
    {
        byte[] challenge = (byte[]) buffer.readObject();
        SecureCipher cipher = new SecureCipher(new ByteSource(key(), 0, key().length, false));
        byte[] plain = cipher.decrypt(challenge, 0, challenge.length);
        if (plain.length < 8 || ByteUtil.getInt(plain, 0, 4) - 80298029 != ByteUtil.getInt(plain, 4, 4))
        {
            throw ErrorFactory.create("Invalid key for the console of " + address, 163840);
        }
        Object[] services = getServices();
        Object[][] rows = new Object[services.length][];
        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = snapshotService((Server) services[i]);
        }
        SerialBuffer out = new SerialBuffer(256);
        out.serialize(rows, ctx);
        return cipher.encrypt(out.getBuffer(), 0, out.size());
    }

    /**
     * Answers a console's request TYPE: 16777218 the services gone and added against the ids it
     * has, 16777219 the connections of a service gone and added; the console's log messages
     * (16777233 to 16777235) are taken without an answer.
     */
    public Object invokeRemote(int type, SerialBuffer buffer, Context ctx) throws SQLException
    {
        Object arg = buffer.readObject();
        switch (type)
        {
        case 16777218:
        {
            int[] exist = (int[]) arg;
            ObjectArrayList removals = new ObjectArrayList();
            ObjectArrayList added = new ObjectArrayList();
            for (int i = 0; i < exist.length; i++)
            {
                if (findServiceById(exist[i]) == null)
                {
                    removals.add(exist[i]);
                }
            }
            Object[] services = getServices();
            for (int i = 0; i < services.length; i++)
            {
                if (indexOf(exist, ((Server) services[i]).getId2()) < 0)
                {
                    added.add(snapshotService((Server) services[i]));
                }
            }
            return new Object[] {toInts(removals), added.toArray()};
        }
        case 16777219:
        {
            int[][] a = (int[][]) arg;
            Server s = findServiceById(a[0][0]);
            if (s == null)
            {
                return null;
            }
            int[] exist = a[1];
            ObjectArrayList removals = new ObjectArrayList();
            ObjectArrayList added = new ObjectArrayList();
            for (int i = 0; i < exist.length; i++)
            {
                if (s.findChild(exist[i]) == null)
                {
                    removals.add(exist[i]);
                }
            }
            Object[] sessions = s.getSessions().toArray();
            for (int i = 0; i < sessions.length; i++)
            {
                MessageConnection c = (MessageConnection) sessions[i];
                if (indexOf(exist, c.getId2()) < 0)
                {
                    added.add(new Object[] {new int[] {s.getId2(), c.getId2(), c.getThreadId()}, c.getHostName()});
                }
            }
            return new Object[] {toInts(removals), added.toArray()};
        }
        case 16777233:
        case 16777234:
        case 16777235:
            return null;
        default:
            throw ErrorFactory.create("Unknown console request " + type, 393216);
        }
    }

    private static int indexOf(int[] a, int v)
    {
        for (int i = 0; i < a.length; i++)
        {
            if (a[i] == v)
            {
                return i;
            }
        }
        return -1;
    }

    private static int[] toInts(ObjectArrayList l)
    {
        int[] r = new int[l.getSize()];
        for (int i = 0; i < r.length; i++)
        {
            r[i] = ((Number) l.get(i)).intValue();
        }
        return r;
    }

    /** Whether the host mirrors a remote server. */
    public boolean isRemoteConnected()
    {
        return remoteDispatcher != null;
    }

    /** The address and port of the server the host's console watches. */
    public String getRemoteAddress()
    {
        return address;
    }

    public String getRemoteName()
    {
        return port;
    }

    /** Asks the remote server for action CODE on the services IDS name. */
    public void sendRequest(int code, int[] ids) throws SQLException
    {
        if (remoteDispatcher == null)
        {
            throw ErrorFactory.create("No remote server is connected", 393216);
        }
        remoteDispatcher.sendAction(code, ids);
    }

    /** Asks the remote server for action CODE with a service's settings. */
    public void sendRequestWith(int code, Object target, Object[] snapshot) throws SQLException
    {
        if (remoteDispatcher == null)
        {
            throw ErrorFactory.create("No remote server is connected", 393216);
        }
        remoteDispatcher.sendAction(code, new Object[] {target, snapshot});
    }

    // ---------------------------------------------------------------- end

    /** Stops the services and closes the channels and the connection to a remote server. */
    public void close()
    {
        if (closed)
        {
            return;
        }
        closed = true;
        Object[] services = getServices();
        for (int i = 0; i < services.length; i++)
        {
            try
            {
                Server s = (Server) services[i];
                if (s.isActive())
                {
                    s.stop();
                }
            }
            catch (SQLException e)
            {
                System.err.println(e);
            }
        }
        Object[] chs;
        synchronized (channels)
        {
            chs = channels.toArray();
        }
        for (int i = 0; i < chs.length; i++)
        {
            if (chs[i] != null)
            {
                ((ServerChannel) chs[i]).shutdown();
            }
        }
        if (remoteDispatcher != null)
        {
            remoteDispatcher.stop();
        }
        tasks.shutdown();
    }
}

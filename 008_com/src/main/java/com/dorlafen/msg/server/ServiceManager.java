/*
 * Keeps the table of service tasks hosted by one server and finds them by id, name, url, config,
 * key or child session. Tasks come from a ServiceFactory and are added one at a time, from
 * Properties or JSON, or from snapshot arrays. Remote callers can diff their service and child ids
 * against this table, drive the handle registry, or fetch an encrypted snapshot of all services
 * after presenting a DES token. Remote channel daemons are built once per host and domain and
 * cached. Events are either routed directly to a named service or queued onto the AWT event
 * thread. shutdown stops the pool, daemons, services, registry, connection and proxy, in that
 * order.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.DefaultKeys;
import com.dorlafen.msg.ServerConfig;
import com.dorlafen.msg.SessionConfig;
import com.dorlafen.msg.ServiceMessage;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.ArrayPayload;
import com.dorlafen.msg.remote.RemoteObject;
import com.dorlafen.security.DesKey;
import com.dorlafen.security.SingleDesCipher;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject2;

import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public abstract class ServiceManager extends AbstractHandlerTable implements MessageListener, ServiceHost {
    /**
     * Static, so nextId and the shutdown of every manager synchronise on one monitor across all
     * instances.
     */
    private static final transient Object lock = new Object();
    /**
     * Seeded from the current time and masked to a non-negative int; only nextId advances it.
     */
    private static transient int sequence = ((int) DateTimeUtil.currentMillis() & 2147483647);
    protected String host;
    protected String domain;
    protected String token = null;
    private ThreadPool executor = null;
    protected AbstractChannelDaemon remoteProxy = null;
    protected RemoteObject connection = null;
    /**
     * DES key bytes checked by invokeSecured; when null, the default key is used instead.
     */
    protected byte[] key = null;
    private ServiceFactory serviceFactory = null;
    /**
     * Maps "host:domain" to its channel daemon, or to this manager as a placeholder while that
     * daemon is still being created.
     */
    private ObjectHashMap remoteCache = new ObjectHashMap(10, true);
    private static final String AUTORUN_SUFFIX = "_autorun";
    private static final String LOG_SUFFIX = "_log";
    private static final String LOGFILE_SUFFIX = "_logfile";
    private RequestQueue eventTask = null;
    private ObjectArrayList listeners = new ObjectArrayList();
    private HandleRegistry serverConfig = null;
    /**
     * Holds PendingService objects, which are replayed to a config listener when one is set.
     */
    private Vector pendingServices = new Vector();
    private ServerConfigListener configListener = null;

    public abstract SessionConfig findInfo(String url);

    public abstract ServiceMessage createPacket(int type, Object data, BaseSession session);

    public abstract AbstractChannelDaemon createRemote(ServiceManager serviceManager, String name, String host, String domain, int capacity, String token) throws SQLException;

    /**
     * Returns a positive id. The counter wraps from Integer.MAX_VALUE to 0 before it is
     * incremented, so the first id after a wrap is 1, and 0 or a negative value is never returned.
     */
    private static int nextId() {
        int i;
        synchronized (lock) {
            if (sequence == Integer.MAX_VALUE) {
                sequence = 0;
            }
            sequence++;
            i = sequence;
        }
        return i;
    }

    /**
     * Matches each task name against the config's key rather than comparing identity; a null
     * config finds nothing.
     */
    public ServiceTask findServiceByInfo(SessionConfig info) {
        if (info == null) {
            return null;
        }
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.getTaskName().equals(info.key)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * One id per registered task, in the order of the handler table.
     */
    public synchronized int[] getServiceIds() {
        int[] datas;
        datas = new int[size()];
        for (int i = 0; i < datas.length; i++) {
            datas[i] = ((ServiceTask) getHandlerAt(i)).getId2();
        }
        return datas;
    }

    public ServiceTask findById(int id) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.getId2() == id) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first task that owns a child session with this id, or null once every task has
     * been scanned.
     */
    public ServiceTask findByChildId(int id) {
        ServiceTask item = null;
        synchronized (this) {
            int i = 0;
            while (true) {
                if (i >= size()) {
                    item = null;
                    break;
                }
                item = (ServiceTask) getHandlerAt(i);
                if (item.findChild(id) != null) {
                    break;
                }
                i++;
            }
        }
        return item;
    }

    public ServiceTask findByName(String name) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.getName().equals(name)) {
                    return item;
                }
            }
            return null;
        }
    }

    @Override
    public ServerConfig lookupHandler(String name) {
        return findByName(name);
    }

    public int indexOfName(String name) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.getName().equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public ServerConfig findConfig(String key) {
        SessionConfig info = findInfo(key);
        if (info != null) {
            return findServiceByInfo(info);
        }
        return null;
    }

    public ServiceTask findByTitle(String url) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.getUrl().equalsIgnoreCase(url)) {
                    return item;
                }
            }
            return null;
        }
    }

    public ServiceTask findByKey(String key) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.isSupported(key)) {
                    return item;
                }
            }
            return null;
        }
    }

    public ServiceTask findByCode(String code) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                if (item.canRun(code)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Only tasks whose config has a non-null host are candidates, and the service name is compared
     * ignoring case.
     */
    public ServiceTask findByInfoIdAndName(int infoId, String name) {
        synchronized (this) {
            for (int i = 0; i < size(); i++) {
                ServiceTask item = (ServiceTask) getHandlerAt(i);
                SessionConfig info = item.getConfig();
                if (info.host != null && info.infoId == infoId && info.serviceName.equalsIgnoreCase(name)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Expects the layout built by snapshot; the three ints in pack[0] are passed on as id, type
     * and flag.
     */
    public ServiceTask createFromSnapshot(Object[] pack) throws SQLException {
        return addService(((int[]) pack[0])[0], ((int[]) pack[0])[1], ((int[]) pack[0])[2], (String) pack[1], (String) pack[2], ((boolean[]) pack[3])[0], ((boolean[]) pack[3])[1], (String) pack[4]);
    }

    /**
     * Packs a task as [int{id, threadId, state}, name, url, boolean{autoStart, logMessage},
     * logName]. This form is sent to remote callers and read back by createFromSnapshot and
     * applySnapshot.
     */
    public static Object[] snapshot(ServiceTask service) {
        return new Object[]{new int[]{service.getId2(), service.getThreadId(), service.getState()}, service.getName(), service.getUrl(), new boolean[]{service.isAutoStart(), service.isLogMessage()}, service.getLogName()};
    }

    /**
     * Reads only name, url, the two flags and the log name; the int triple in pack[0] is ignored.
     */
    public void applySnapshot(ServiceTask service, Object[] pack) throws SQLException {
        updateService(service, (String) pack[1], (String) pack[2], ((boolean[]) pack[3])[0], ((boolean[]) pack[3])[1], (String) pack[4]);
    }

    /**
     * A null task is ignored. Otherwise the task is changed in place, event 104 is raised, and
     * then the factory is told that the table changed.
     */
    public void updateService(ServiceTask service, String name, String url, boolean autoRun, boolean logMessage, String logName) throws SQLException {
        if (service == null) {
            return;
        }
        service.setName(name);
        service.setAutoStart(autoRun);
        service.setLogMessage(logMessage);
        service.setLogName(logName);
        handleEvent(104, service);
        onHandlersChanged();
    }

    public ServiceTask addService(int id, int type, int flag, String name, String url, boolean autoStart, boolean logMessage, String logName) throws SQLException {
        return addService(id, type, flag, name, url, autoStart, logMessage, logName, true);
    }

    /**
     * A task is created when a positive id is not yet registered, or when no task holds the
     * looked-up config. For example, id 0 with a url that is already registered returns null and
     * raises no event. Event 102 is raised outside the lock, and only for a new task.
     */
    public ServiceTask addService(int id, int type, int flag, String name, String url, boolean autoStart, boolean logMessage, String logName, boolean dispose) throws SQLException {
        SessionConfig info = getServiceFactory().lookupInfo(url);
        ServiceTask item = null;
        synchronized (this) {
            if (id > 0 && findById(id) == null || findServiceByInfo(info) == null) {
                item = newService(id, type, flag, info, name, autoStart, logMessage, logName);
                addHandler(item, dispose);
            }
        }
        if (item != null) {
            handleEvent(102, item);
        }
        return item;
    }

    /**
     * Swaps the argument for the table entry with the same id, if there is one. Event 103 is still
     * raised for the original argument when no entry matches.
     */
    public ServiceTask refreshService(ServiceTask item) throws SQLException {
        if (item != null) {
            int id = item.getId2();
            synchronized (this) {
                for (int i = 0; i < size(); i++) {
                    if (((ServiceTask) getHandlerAt(i)).getId2() == id) {
                        item = (ServiceTask) getHandler(i);
                        break;
                    }
                }
            }
        }
        if (item != null) {
            handleEvent(103, item);
        }
        return item;
    }

    /**
     * A non-positive id gets a fresh one from nextId. The task is tied to the calling thread's id
     * and to this manager as both owner and listener.
     */
    private ServiceTask newService(int id, int type, int flag, SessionConfig info, String name, boolean autoStart, boolean logMessage, String logName) throws SQLException {
        int id2 = id > 0 ? id : nextId();
        int threadId = BaseSession.currentThreadId();
        return getServiceFactory().create(this, id2, threadId, flag, info, this, name, autoStart, logMessage, logName);
    }

    /**
     * Runs the command on the manager's thread pool; RemoteServiceTask posts its idle monitor
     * here.
     */
    public void post(Runnable command) {
        this.executor.execute(command);
    }

    /**
     * Reports the pool's idle count.
     */
    public int getPendingCount() {
        return this.executor.getIdleCount();
    }

    public void setRemoteProxy(AbstractChannelDaemon proxy) {
        this.remoteProxy = proxy;
    }

    public boolean isConnected() {
        return this.connection != null;
    }

    /**
     * Both remote accessors dereference connection, so they need isConnected to be true.
     */
    public String getRemoteAddress() {
        return this.connection.getHost();
    }

    public String getRemoteId() {
        return this.connection.getPort();
    }

    public ServiceFactory getServiceFactory() {
        return this.serviceFactory;
    }

    /**
     * The service factory is told about every change to the handler table.
     */
    @Override
    protected void onHandlersChanged() {
        this.serviceFactory.notifyChanged(this);
    }

    public ServiceManager(String host, String domain, byte[] key, String token, ServiceFactory serviceFactory) {
        this.host = host;
        this.domain = domain;
        this.key = key;
        this.token = token;
        this.serviceFactory = serviceFactory;
        this.executor = new ThreadPool(0, 1500);
    }

    @Override // java.lang.Object
    protected void finalize() throws SQLException {
        shutdown();
        this.remoteCache = null;
        this.executor = null;
    }

    /**
     * Holds the static lock throughout, so shutdowns of different managers run one at a time.
     * Cache placeholders that are not daemons are skipped, and a task that fails to stop does not
     * keep the others from stopping.
     */
    public void shutdown() {
        synchronized (lock) {
            this.executor.shutdown();
            synchronized (this.remoteCache) {
                Object[] remotes = this.remoteCache.values();
                for (int i = 0; i < remotes.length; i++) {
                    if (remotes[i] instanceof AbstractChannelDaemon) {
                        ((AbstractChannelDaemon) remotes[i]).stop();
                    }
                }
            }
            Object[] services = snapshotHandlers();
            for (int i2 = 0; i2 < services.length; i2++) {
                try {
                    ((ServiceTask) services[i2]).stop();
                } catch (SQLException e) {
                }
            }
            if (this.serverConfig != null) {
                this.serverConfig.releaseAll();
                this.serverConfig = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
            if (this.remoteProxy != null) {
                this.remoteProxy.stop();
                this.remoteProxy = null;
            }
        }
    }

    /**
     * Brings each task in line with its auto-start flag: auto-start tasks are started, and any
     * other active task is stopped unless it is fixed. Per-task failures are ignored, and a null
     * manager does nothing.
     */
    public static void stopServices(ServiceManager server) {
        if (server == null) {
            return;
        }
        Object[] services = server.snapshotHandlers();
        for (int i = 0; i < services.length; i++) {
            try {
                ServiceTask item = (ServiceTask) services[i];
                if (item.isAutoStart()) {
                    item.start();
                } else if (item.isActive() && !item.isFixed()) {
                    item.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops every active task that is not fixed, ignoring per-task failures; a null manager does
     * nothing.
     */
    public static void closeRunningServices(ServiceManager server) {
        if (server == null) {
            return;
        }
        Object[] services = server.snapshotHandlers();
        for (int i = 0; i < services.length; i++) {
            try {
                ServiceTask item = (ServiceTask) services[i];
                if (item.isActive() && !item.isFixed()) {
                    item.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void removeRemote(AbstractChannelDaemon remote) {
        this.remoteCache.remove(remote.name);
    }

    public AbstractChannelDaemon getOrStartRemote(String host, String domain) throws SQLException {
        // When this manager runs on "localhost" and the domain matches, the caller's host is
        // replaced by this.host, so local requests share one cache entry.
        if (ValueConverter.stringEquals(this.domain, domain, true) && "localhost".equalsIgnoreCase(this.host)) {
            host = this.host;
        }
        String name = host + ":" + domain;
        int timeout = 30000;
        // The first caller to claim the key builds the daemon, and the finally replaces the
        // placeholder with whatever createRemote produced. Other callers poll every 5 ms until a
        // daemon appears and give up after 30000 ms, which is about 6000 polls.
        do {
            // this manager is cached as a placeholder while another caller creates the remote
            Object o = this.remoteCache.putIfAbsent(name, this);
            if (o == null) {
                AbstractChannelDaemon remote = null;
                try {
                    remote = createRemote(this, name, host, domain, 50, this.token);
                    return remote;
                } finally {
                    this.remoteCache.put(name, remote);
                }
            }
            if (o instanceof AbstractChannelDaemon) {
                return (AbstractChannelDaemon) o;
            }
            if (timeout > 0) {
                try {
                    Thread.sleep(5L);
                    timeout -= 5;
                } catch (InterruptedException e) {
                }
            }
        } while (timeout > 0);
        throw SqlErrors.create("Failed to start remote service in 30s.", 721152);
    }

    /**
     * Writes four keys per task: the name mapped to the url, name_autorun and name_log as "true"
     * or "false", and name_logfile only when logging is on. loadProperties reads the same form
     * back.
     */
    @Override
    public synchronized Properties getProperties() {
        Properties properties = new Properties();
        for (int i = 0; i < size(); i++) {
            ServerConfig item = getHandlerAt(i);
            properties.put(item.getName(), item.getUrl());
            properties.put(item.getName() + AUTORUN_SUFFIX, item.isAutoStart() + "");
            properties.put(item.getName() + LOG_SUFFIX, item.isLogMessage() + "");
            if (item.isLogMessage()) {
                properties.put(item.getName() + LOGFILE_SUFFIX, item.getLogName());
            }
        }
        return properties;
    }

    protected synchronized void loadProperties(Properties properties) {
        Enumeration<Object> enumeration = properties.keys();
        while (enumeration.hasMoreElements()) {
            String key = enumeration.nextElement().toString();
            // Only keys without an underscore name a service, and suffixed keys are read through
            // their base name, so a service whose name contains "_" is never restored.
            if (key.indexOf("_") < 0) {
                String name = key;
                String url = properties.getProperty(name);
                boolean autoStart = false;
                boolean logMessage = false;
                String logFile = "";
                String autoStartValue = properties.getProperty(name + AUTORUN_SUFFIX);
                // Only the exact string "true" turns a flag on; any other value, including "TRUE",
                // leaves it false.
                if (autoStartValue != null && autoStartValue.equals("true")) {
                    autoStart = true;
                }
                String logMessageValue = properties.getProperty(name + LOG_SUFFIX);
                if (logMessageValue != null && logMessageValue.equals("true")) {
                    logMessage = true;
                }
                // If logging is on but there is no logfile key, the log name becomes null instead
                // of the empty default.
                if (logMessage) {
                    logFile = properties.getProperty(name + LOGFILE_SUFFIX);
                }
                // Unknown urls and configs that are already registered are skipped. Ids come from
                // nextId, no 102 event is raised, and errors are only printed.
                try {
                    SessionConfig info = findInfo(url);
                    if (info != null && findServiceByInfo(info) == null) {
                        ServiceTask item = newService(0, 0, 0, info, name, autoStart, logMessage, logFile);
                        addHandler(item, false);
                    }
                } catch (SQLException e) {
                    System.err.println(e);
                }
            }
        }
    }

    /**
     * Entries may be JSON objects or lists. Entries with no name or url, an unknown url, or a
     * config that is already registered are skipped, and errors are only printed.
     */
    protected synchronized void loadFromJson(JsonArray array) {
        for (int i = 0; i < array.size(); i++) {
            Object obj = array.getValue(i);
            ServerConfig item = null;
            if (obj instanceof JsonObject2) {
                item = new ServerConfig((JsonObject2) obj);
            } else if (obj instanceof JsonList) {
                item = new ServerConfig((JsonList) obj);
            }
            if (item != null && item.getName().length() != 0 && item.getUrl() != null) {
                try {
                    SessionConfig info = findInfo(item.getUrl());
                    if (info != null && findServiceByInfo(info) == null) {
                        ServiceTask task = newService(0, 0, 0, info, item.getName(), item.isAutoStart(), item.isLogMessage(), item.getLogName());
                        addHandler(task, false);
                    }
                } catch (SQLException e) {
                    System.err.println(e);
                }
            }
        }
    }

    /**
     * One snapshot per registered task, in table order.
     */
    public Object[][] snapshotAll() {
        Object[] services = snapshotHandlers();
        Object[][] datas = new Object[services.length][];
        for (int i = 0; i < datas.length; i++) {
            datas[i] = snapshot((ServiceTask) services[i]);
        }
        return datas;
    }

    /**
     * Each entry goes through createFromSnapshot; a failing entry is printed and the remaining
     * entries still load.
     */
    public synchronized void restoreAll(Object[][] db) {
        for (int i = 0; i < db.length; i++) {
            try {
                createFromSnapshot(db[i]);
            } catch (SQLException e) {
                System.err.println(e);
            }
        }
    }

    public Object invoke(int type, BinaryBuffer decoder, CustomCodec instance) throws SQLException {
        return invokeRemote(this, type, decoder, instance);
    }

    public static Object invokeRemote(ServiceManager server, int type, BinaryBuffer decoder, CustomCodec instance) throws SQLException {
        switch (type) {
            // Syncs service ids: the caller sends the ids it knows. The reply holds the ids the
            // caller has that this server lacks, plus snapshots of the services the caller lacks.
            // For example, caller {1, 2} against server {2, 3} gives {[1], [snapshot of 3]}, and
            // null means both sides match.
            case 16777218:
                int[] rids = (int[]) ValueCodec.readValue(decoder, instance);
                int[] serviceIds = server.getServiceIds();
                IntList adds = null;
                for (int i = 0; i < rids.length; i++) {
                    if (ArrayUtil.indexOfInt(serviceIds, rids[i]) < 0) {
                        if (adds == null) {
                            adds = new IntList();
                        }
                        adds.addInt(rids[i]);
                    }
                }
                ObjectArrayList fmts = null;
                for (int i2 = 0; i2 < serviceIds.length; i2++) {
                    if (ArrayUtil.indexOfInt(rids, serviceIds[i2]) < 0) {
                        if (fmts == null) {
                            fmts = new ObjectArrayList(10);
                        }
                        ServiceTask service = server.findById(serviceIds[i2]);
                        if (service != null) {
                            fmts.append(snapshot(service));
                        }
                    }
                }
                if (adds != null || fmts != null) {
                    return new Object[]{adds == null ? null : adds.toIntArray(), fmts == null ? null : fmts.toArray()};
                }
                return null;
            // The same diff for one service's child sessions: pack[0][0] is the service id and
            // pack[1] holds the caller's child ids. Each missing child is sent as {serviceId,
            // childId, threadId} plus its getServer value. An unknown service id yields null.
            case 16777219:
                Object pack = ValueCodec.readValue(decoder, instance);
                ServiceTask service2 = server.findById(((int[][]) pack)[0][0]);
                if (service2 != null) {
                    int[] childIds = ((int[][]) pack)[1];
                    int[] serverChildIds = service2.getChildIds();
                    IntList add = null;
                    for (int i3 = 0; i3 < childIds.length; i3++) {
                        if (ArrayUtil.indexOfInt(serverChildIds, childIds[i3]) < 0) {
                            if (add == null) {
                                add = new IntList();
                            }
                            add.addInt(childIds[i3]);
                        }
                    }
                    ObjectArrayList fmt = null;
                    for (int i4 = 0; i4 < serverChildIds.length; i4++) {
                        if (ArrayUtil.indexOfInt(childIds, serverChildIds[i4]) < 0) {
                            if (fmt == null) {
                                fmt = new ObjectArrayList(10);
                            }
                            BaseSession child = service2.findChild(serverChildIds[i4]);
                            if (child != null) {
                                fmt.append(new Object[]{new int[]{service2.getId2(), child.getId2(), child.getThreadId()}, child.getServer()});
                            }
                        }
                    }
                    if (add != null || fmt != null) {
                        return new Object[]{add == null ? null : add.toIntArray(), fmt == null ? null : fmt.toArray()};
                    }
                    return null;
                }
                return null;
            // The registry cases need setServerConfig to have been called first. 16777234 binds
            // the entry found under pack2[0] to the name in pack2[1], and 16777235 disposes the
            // entry found under the given key.
            case 16777233:
                ServerConfig serverConfig = server.findConfig((String) ValueCodec.readValue(decoder, instance));
                server.getServerConfig().createEntry(serverConfig);
                return null;
            case 16777234:
                Object[] pack2 = (Object[]) ValueCodec.readValue(decoder, instance);
                String remoteKey = (String) pack2[0];
                Object obj = server.getServerConfig().lookup(remoteKey);
                server.getServerConfig().bindEntry(obj, (String) pack2[1]);
                return null;
            case 16777235:
                String remoteKey2 = (String) ValueCodec.readValue(decoder, instance);
                Object obj2 = server.getServerConfig().lookup(remoteKey2);
                server.getServerConfig().disposeEntry(obj2);
                return null;
            // An unknown code produces an error object as the return value; it is not thrown here.
            default:
                return SqlErrors.create("Inner Error for call function " + type, 393216);
        }
    }

    /**
     * Any failure, including a url with no matching task, is reported as not running.
     */
    public boolean isRunning(ServerConfig serviceInfo) {
        try {
            ServiceTask info = findServiceByHandler(serviceInfo);
            if (info == null) {
                return false;
            }
            return info.isActive();
        } catch (Exception e) {
            return false;
        }
    }

    public final ServiceTask findServiceByHandler(ServerConfig serviceInfo) throws SQLException {
        return getServiceOrThrow(serviceInfo.getUrl());
    }

    /**
     * Resolves the key to a config and then to its task, and throws with code 32771 when either
     * step finds nothing.
     */
    public final ServiceTask getServiceOrThrow(String key) throws SQLException {
        ServiceTask service = (ServiceTask) findConfig(key);
        if (service == null) {
            throw SqlErrors.create("Failed to find service " + key, 32771);
        }
        return service;
    }

    @Override
    public void handleEvent(int type, Message stream) throws SQLException {
        dispatchEvent(type, stream);
    }

    /**
     * Only a type 200 session that has no job is handled synchronously on the calling thread.
     * Every other event is wrapped in a new RequestQueue and run later on the AWT event thread, so
     * it is handled after this call returns.
     */
    private void dispatchEvent(int type, Message obj) throws SQLException {
        if (type != 200 || ((BaseSession) obj).getJob() != null) {
            RequestQueue task = new RequestQueue(this);
            task.enqueue(type, obj);
            EventQueue.invokeLater(task);
            return;
        }
        // a session without a job is bound to the service it names
        BaseSession packet = (BaseSession) obj;
        // Throws if the named service is not registered, and the session is then left without a
        // job.
        ServiceTask service = getServiceOrThrow(packet.getServer());
        packet.setJob(service);
        service.handleEvent(type, obj);
    }

    @Override
    public void addListener(MessageListener listener) {
        synchronized (this.listeners) {
            this.listeners.append(listener);
        }
    }

    @Override
    public void removeListener(MessageListener listener) {
        synchronized (this.listeners) {
            this.listeners.indexOf(listener);
        }
    }

    /**
     * A listener that throws is skipped, so the rest still get the event. The list stays locked
     * for the whole pass, so addListener waits until the pass ends.
     */
    protected void notifyListeners(int eventCode, Message obj) {
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                try {
                    MessageListener listener = (MessageListener) this.listeners.get(i);
                    listener.handleEvent(eventCode, obj);
                } catch (Exception e) {
                }
            }
        }
    }

    public byte[] invokeSecured(int type, BinaryBuffer decoder, CustomCodec instance) throws SQLException {
        return invokeSecuredWith(this, type, decoder, instance);
    }

    /**
     * The caller must present an 8-byte token encrypted under this manager's key. Any other
     * length, a missing token, or having no key at all is refused with code 270338. On success,
     * every task's snapshot is serialised and returned encrypted with the same cipher.
     */
    private static byte[] invokeSecuredWith(ServiceManager server, int type, BinaryBuffer decoder, CustomCodec instance) throws SQLException {
        byte[] key = (byte[]) ValueCodec.readValue(decoder, instance);
        byte[] keyData = server.key;
        if (keyData == null) {
            keyData = DefaultKeys.defaultKey;
        }
        SingleDesCipher cipher = keyData == null ? null : new SingleDesCipher(new DesKey(keyData, 0, keyData.length, false));
        boolean authenticated = false;
        if (cipher != null && key != null && key.length == 8) {
            // the decrypted token holds two ints that differ by a fixed offset
            byte[] encBytes = cipher.decrypt(key, 0, key.length);
            authenticated = ByteCodec.readInt(encBytes, 0, 4) - 80298029 == ByteCodec.readInt(encBytes, 4, 4);
        }
        if (!authenticated) {
            throw SqlErrors.create("No right to use remote control", 270338);
        }
        Object[][] snapshots = server.snapshotAll();
        BinaryBuffer buf = new BinaryBuffer();
        ValueCodec.writeValue(buf, snapshots, instance);
        byte[] bytes = buf.toByteArray();
        return cipher.encrypt(bytes, 0, bytes.length);
    }

    public void sendRequest(int method, int[] args) throws SQLException {
        sendRequest(method, args, (Object) null);
    }

    /**
     * Needs a connection; sends the method, args and optional payload as one ArrayPayload command.
     */
    public void sendRequest(int method, int[] args, Object bytes) throws SQLException {
        this.connection.sendCommand(new ArrayPayload(method, args, bytes));
    }

    /**
     * Null and fixed tasks are left alone. With a connection, the change is requested remotely by
     * service id: 101 when running is true, 100 otherwise.
     */
    public void setServiceRunning(ServiceTask service, boolean running) throws SQLException {
        if (service == null || service.isFixed()) {
            return;
        }
        if (isConnected()) {
            if (running) {
                sendRequest(101, new int[]{service.getId2()});
            } else {
                sendRequest(100, new int[]{service.getId2()});
            }
        } else if (running) {
            service.stop();
        } else {
            service.start();
        }
    }

    public HandleRegistry getServerConfig() {
        return this.serverConfig;
    }

    /**
     * The registry used by the registry cases in invokeRemote; shutdown releases it and clears the
     * field.
     */
    public void setServerConfig(HandleRegistry serverConfig) {
        this.serverConfig = serverConfig;
    }

    public Vector getPendingServices() {
        return this.pendingServices;
    }

    public ServerConfigListener getConfigListener() {
        return this.configListener;
    }

    /**
     * Only one listener can be set at a time, and passing null clears the current one. A new
     * listener is told first about every pending service and then about the registry, if there is
     * one, so it starts in sync.
     */
    public void setConfigListener(ServerConfigListener listener) throws Exception {
        if (listener == null) {
            clearConfigListener();
            return;
        }
        if (this.configListener != null) {
            throw new Exception("Have set ServerConfigChangeListener object,can redo call this method,please first call clearServerConfigChangeListener method");
        }
        this.configListener = listener;
        for (int i = 0; i < this.pendingServices.size(); i++) {
            this.configListener.onServiceAdded((PendingService) this.pendingServices.elementAt(i));
        }
        if (getServerConfig() != null) {
            this.configListener.onServerConfigAdded(getServerConfig());
        }
    }

    /**
     * Before the listener is dropped, it is told that each pending service and the registry have
     * been removed, mirroring setConfigListener.
     */
    public void clearConfigListener() {
        if (this.configListener == null) {
            return;
        }
        for (int i = 0; i < this.pendingServices.size(); i++) {
            this.configListener.onServiceRemoved((PendingService) this.pendingServices.elementAt(i));
        }
        if (getServerConfig() != null) {
            this.configListener.onServerConfigRemoved(getServerConfig());
        }
        this.configListener = null;
    }
}

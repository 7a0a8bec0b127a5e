/*
 * Shares one connection pool to a remote server among the agents that use it. open returns the
 * cached proxy for a given type, host, port and timeout, or builds one. Agents register on it and
 * send framed requests through pooled ProxySessions, with at most 20 open. They then wait in
 * awaitResponse while session threads hand replies to dispatchResponse, which routes replies with
 * a negative sequence to the registered agent as pushes. When the last agent unregisters, the
 * proxy is scheduled with a shared idle reaper, and destroy closes it and drops it from the cache
 * if it is still unused.
 */
package com.dorlafen.msg.remote;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IdleReaper;
import com.dorlafen.global.NodeList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Options;
import com.dorlafen.global.Owner;
import com.dorlafen.global.Response;
import com.dorlafen.global.ResponseKey;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.ValueMap;
import com.dorlafen.msg.Channel;
import com.dorlafen.msg.Connector;
import com.dorlafen.msg.PlainChannel;
import com.dorlafen.msg.Session;
import com.dorlafen.msg.SslChannel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/*** 与单个远程服务器之间连接的管理。 ***/
public class RemoteProxy implements Connector, Owner
{
    /**
     * Empty until it is set, either by setSessionKey or by an agent's first reply to command 769.
     */
    byte[] sessionKey = new byte[0];

    /**
     * Agents registered through Agent.setId; this list is also the lock for registration and for
     * isInUse.
     */
    NodeList agents = new NodeList();

    /**
     * Holds only agents whose acceptPush is true, keyed by agent id, for routing pushed data.
     */
    ValueMap pushRegistry = new ValueMap();

    protected static final int VERSION = 1;

    /**
     * Created on first need and shared by all proxies.
     */
    private static transient IdleReaper idleReaper = null;

    private transient final static Object countLock = new Object();
    /**
     * Request ids are shared by every proxy and every agent, and guarded by countLock.
     */
    private static int requestCounter = 0;

    @Override
    public byte[] getSessionKey()
    {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    protected void registerAgent(Agent agent)
    {
        synchronized (agents)
        {
            agents.add(agent);
            if (agent.acceptPush())
            {
                pushRegistry.put(agent.getId(), agent);
            }
        }
    }

    protected void unregisterAgent(Agent agent)
    {
        synchronized (agents)
        {
            agents.remove(agent);
            if (agent.acceptPush())
            {
                pushRegistry.remove(agent.getId());
            }
        }
        // The size is read outside the lock. destroy rechecks isInUse before closing, so an agent
        // that registers in between keeps the proxy open.
        if (agents.size() < 1)
        {
            // 已无代理时，延迟 1200 毫秒后检查是否可以关闭。
            int delay = 1200;
            synchronized (agents)
            {
                if (idleReaper == null)
                {
                    idleReaper = new IdleReaper();
                }
            }
            idleReaper.schedule(this, 1, delay, true);
        }
    }

    @Override
    public boolean isPermanent(int poolType)
    {
        return false;
    }

    /*** 判断是否仍有代理在使用。 ***/
    @Override
    public boolean isInUse(int poolType)
    {
        // Only pool type 1 is tracked; for any other type the proxy reports idle and destroy does
        // nothing.
        if (poolType == 1)
        {
            boolean result;
            synchronized (agents)
            {
                result = agents.size() > 0;
            }
            return result;
        }
        return false;
    }

    @Override
    public void destroy(int poolType)
    {
        // A proxy with agents stays open. The recheck under the cache lock catches agents
        // registered meanwhile; for an idle one the cache entry is removed before closing.
        if (poolType == 1)
        {
            if (!isInUse(poolType))
            {
                synchronized (RemoteProxy.connectionCache)
                {
                    // 仍有代理在用时不关闭。
                    if (isInUse(poolType))
                    {
                        return;
                    }
                    connectionCache.remove(key);
                }
            }
            else
            {
                return;
            }
            try
            {
                closeConnections();
            }
            catch (SQLException ignore)
            {}
        }
    }

    /**
     * Ids run from 1 to Integer.MAX_VALUE and then restart at 1, so a valid id is never zero or
     * negative.
     */
    protected static int nextRequestId()
    {
        synchronized (countLock)
        {
          if (requestCounter == Integer.MAX_VALUE)
          {
              requestCounter = 0;
          }
          requestCounter++;
          return requestCounter;
        }
    }

    /**
     * Pooled request buffers. Callers return each one with releaseBuffer, and closeConnections
     * clears the pool.
     */
    private BufferPool bufferPool = new BufferPool();
    protected SerialBuffer acquireBuffer()
    {
        return bufferPool.acquire();
    }

    public void releaseBuffer(SerialBuffer buffer)
    {
        bufferPool.release(buffer);
    }

    /**
     * 服务器返回的数据都在这里分发，序号为负的是推送数据。
     */
    protected void dispatchResponse(Response response)
    {
        // Negative sequences are pushes: the sequence is made positive again and the response goes
        // to the agent registered under its id. With no such agent the response is not delivered.
        if (response.sequence < 0)
        {
            Agent agent = (Agent) pushRegistry.get(response.getAgentId());
            if (agent != null)
            {
                response.sequence = - response.sequence;
                agent.processPushData(response);
            }
        }
        else
        {
            synchronized (responses)
            {
                // notify wakes one waiting caller; any other waiter finds its reply on its next 10
                // ms poll.
                responses.add(response);
                responses.notify();
            }
        }
    }

    /**
     * Replies waiting to be claimed; findResponse removes one by agent id, request id and command
     * id.
     */
    private ValueMap responses = new ValueMap(3000);
    /**
     * FIFO of outgoing buffers, filled by ProxySession.enqueueBuffer and drained oldest first by
     * pollBuffer, which returns null when it is empty.
     */
    private NodeList bufferQueue = new NodeList();
    /*** 按顺序放入缓冲区队列。 ***/
    protected void queueBuffer(SerialBuffer buffer)
    {
        synchronized (bufferQueue)
        {
            bufferQueue.addLast(buffer);
        }
    }

    public SerialBuffer pollBuffer()
    {
        SerialBuffer buffer;
        synchronized (bufferQueue)
        {
            if (bufferQueue.size() > 0)
            {
                buffer = (SerialBuffer) bufferQueue.removeFirst();
            }
            else
            {
                buffer = null;
            }
        }
        return buffer;
    }

    protected Response findResponse(ResponseKey responseKey)
    {
        return (Response) responses.remove(responseKey);
    }

    protected Response awaitResponse(Agent agent,
            int seq,
            int cmdId)
        throws SQLException
    {
        // Polls every 10 ms and counts the proxy timeout down by the time actually waited. With a
        // timeout of 0 or less there is one lookup, then the error.
        int waitTime = timeout;
        // Example: with timeout 3000 the deadline is three seconds ahead. Each 10 ms wait
        // recomputes the remaining time from the clock, so early wakeups do not shorten the total.
        long deadline = System.currentTimeMillis() + timeout;
        ResponseKey responseKey = new ResponseKey(agent.getId(), seq, cmdId);
        do
        {
            Response response = findResponse(responseKey);
            if (response != null)
            {
                return response;
            }
            if (waitTime > 0)
            {
                synchronized (responses)
                {
                    try
                    {
                        responses.wait(10);
                        waitTime = (int) (deadline - System.currentTimeMillis());
                    }
                    catch (InterruptedException ex)
                    {
                        // Restores the interrupt flag before turning the interruption into an
                        // SQLException.
                        Thread.currentThread().interrupt();
                        throw ExceptionFactory.create(ex, 721152);
                    }
                }
            }
        }
        while ( (waitTime) > 0);

        throw ExceptionFactory.create(
                "Timeout Interrupted Exception: beyond " + timeout +
                " msecs to get result for a remote request, but that request should have been executed by remote server.",
                721152);
    }

    /**
     * Maps a connection key either to the key string itself, as a placeholder while a proxy is
     * built, or to a WeakReference to the proxy, so a proxy that no agent holds can still be
     * collected.
     */
    private static final ValueMap connectionCache = new ValueMap(10, true);
    public static RemoteProxy open(ConnectionFactory customize,
            int dbType,
            String host,
            String port,
            String custom,
            int timeout,
            Options option)
            throws SQLException
    {
        switch (dbType)
        {
            case -1:
            case 1:
            {
                // Example key: dbType 1, host h, port 9000 and timeout 5000 give 1@h:9000&5000, so
                // a different timeout gets its own proxy.
                String key = dbType + "@" + host + ":" + port + "&" + timeout;
                Object cache;
                RemoteProxy proxy;
                // timeout is counted down while waiting below; seconds keeps the original value,
                // in milliseconds, for the new proxy and for the error text.
                int seconds = timeout;

                do
                {
                    // 先以键本身占位，防止并发重复创建。
                    cache = connectionCache.putIfAbsent(key, key);

                    if (cache == null)
                    {
                        proxy = new RemoteProxy(customize, key, dbType, host, port, custom, seconds, option);
                        WeakReference softly = new WeakReference<RemoteProxy>(proxy);
                        // Replaces the placeholder with the weak reference. The constructor opens
                        // no connection, so other callers wait only briefly.
                        connectionCache.put(key, softly);
                        return proxy;
                    }
                    else if (cache instanceof String)
                    {
                        // Another caller holds the placeholder, so this caller waits in 5 ms
                        // steps, each taken off timeout. With a timeout of 0 or less there is no
                        // wait, and the loop ends after this single pass.
                        if (timeout > 0)
                        {
                            try
                            {
                                Thread.sleep(5);
                                timeout -= 5;
                            }
                            catch (InterruptedException ignore)
                            {}
                        }
                    }
                    else
                    {
                        proxy = (RemoteProxy) ( (WeakReference) cache).get();

                        if (proxy != null  &&
                            !proxy.isClosed())
                        {
                            return proxy;
                        }
                        else
                        {
                            // A collected or closed proxy is dropped from the cache so the next
                            // pass can build a new one; timeout is not reduced on this path.
                            connectionCache.remove(key);
                        }
                    }
                }
                while (timeout > 0);

                throw ExceptionFactory.create(
                    "Timeout Interrupted Exception: beyond " + seconds +
                    " msecs to open remote connection at " + host + ":" +
                    port + ".", 721152);
            }
            default:
            {
                // Only types -1 and 1 are handled.
                throw ExceptionFactory.create(
                        "Unsupported remote connection server type:" +
                        dbType + ".", 393216);
            }
        }
    }

    private int type;
    private String key;
    private String host;

    protected String getHost()
    {
        return host;
    }

    private String port;

    protected String getPort()
    {
        return port;
    }

    private String connectionType;
    private Options options;

    @Override
    public Options getOptions()
    {
        return options;
    }

    private ConnectionFactory factory;

    protected int timeout;
    /**
     * Stores settings only; no connection is made until acquireSession or send needs a session.
     */
    private RemoteProxy(ConnectionFactory customize,
            String key,
            int dbType,
            String host,
            String port,
            String custom,
            int timeout,
            Options option)
    {
        factory = customize;
        this.key = key;
        this.type = dbType;
        this.host = host;
        this.port = port;
        connectionType = custom;
        this.timeout = timeout;
        this.options = option;
    }

    public boolean isClosed()
    {
        return sessions == null;
    }

    // 可复用的会话，关闭后为 null。
    private ObjectList sessions = new ObjectList();

    /**
     * Counts sessions opened and not yet released, whether pooled or in use. createSession keeps
     * it at no more than 20, and releaseSlot lowers it.
     */
    private int openCount = 0;

    @Override
    protected void finalize()
        throws SQLException
    {
        // Closes pooled sessions when the proxy is collected; with only a weak reference in the
        // cache, this can happen once no agent holds the proxy.
        closeConnections();
    }

    public void closeConnections()
        throws SQLException
    {
        if (!isClosed())
        {
            // Each pooled session is closed, and the pool is emptied even if a close throws. Only
            // then is the buffer pool cleared and the field set to null, which marks the proxy
            // closed.
            synchronized (sessions)
            {
                if (sessions != null)
                {
                    try
                    {
                        for (int counter = 0; counter < sessions.size();
                                     counter++)
                        {
                            ( (ProxySession) sessions.get(counter)).close();
                        }
                    }
                    finally
                    {
                        sessions.clear();
                    }
                }
            }
            bufferPool.clear();
            sessions = null;
        }
    }

    @Override
    public Session acquireSession()
        throws SQLException
    {
        ProxySession session = null;

        do
        {
            // Reads the pool once, so a concurrent close cannot set it to null between the check
            // and the lock.
            ObjectList pool = sessions;
            if (pool == null)
            {
                throw new SQLException("Remote connection is closed.");
            }
            synchronized (pool)
            {
                while (pool.size() > 0)
                {
                    // Takes the oldest pooled session. A closed one frees its slot; one that is
                    // open but no longer alive is closed and frees its slot; the first live one is
                    // used.
                    session = (ProxySession) pool.removeAt(0);
                    if (session.isClosed())
                    {
                        session = null;
                        releaseSlot();
                    }
                    else if (session.isAlive())
                    {
                        break;
                    }
                    else
                    {
                        releaseSlot();
                        session.close();
                        session = null;
                    }
                }
            }
            // A new session is made only while fewer than 20 are open. Otherwise the loop sleeps 5
            // ms and checks the pool again, so a caller can block until another thread returns a
            // session.
            if (session == null && openCount < 20)
            {
                session = createSession();
            }
            else
            {
                try
                {
                    Thread.sleep(5);
                }
                catch (InterruptedException ignore)
                {}
            }
        }
        while (session == null);
        return session;
    }

    @Override
    public void returnSession(Session session)
    {
        ObjectList pool = sessions;
        if (pool == null)
        {
            // The proxy is closed, so the session is closed instead of pooled.
            try
            {
                session.close();
            }
            catch (Exception ignore)
            {}
            return;
        }
        synchronized (pool)
        {
            // A closed session is not pooled; its slot is released instead.
            if (!session.isClosed())
            {
                pool.add(session);
            }
            else
            {
                releaseSlot();
            }
        }
    }

    @Override
    public void send(byte flag, int group, int key,
            byte[] pck, int start, int len)
            throws SQLException
    {
                // On failure there is one retry: the failed session is closed and returned, which
                // releases its slot, and a brand-new session is made. If none can be made, because
                // 20 are already open or a connect failed while others were open, the first error
                // is thrown.
                Session session = acquireSession();
                try
                {
                    session.send(flag, group, key, pck, start, len);
                }
                catch (SQLException ex)
                {
                    // 发送失败时关闭该会话，换一个新会话重试一次。
                    session.close();
                    returnSession(session);
                    session = createSession();
                    if (session == null)
                    {
                        throw ex;
                    }
                    else
                    {
                        try
                        {
                            session.send(flag, group, key, pck, start, len);
                        }
                        catch (SQLException retryEx)
                        {
                            session.close();
                            returnSession(session);
                            throw retryEx;
                        }
                    }
                }
                returnSession(session);
    }

    protected void sendData(byte[] pck, int len)
            throws SQLException
    {
        // Agent frames always go out as flag 1 with group and key 0.
        send((byte) 1, 0, 0, pck, 0, len);
    }

    private ProxySession createSession()
        throws SQLException
    {
        boolean counted = false;
        try
        {
            // Counted under the lock before connecting, and only while fewer than 20 are open, so
            // that concurrent callers see the slot as taken; undone on any failure.
            synchronized (this)
            {
                if (openCount >= 20)
                {
                    return null;
                }
                openCount++;
            }
            counted = true;
            Channel conn = null;
            if (factory != null)
            {
                // A factory that returns null leaves the choice to the connection type below.
                conn = factory.connect(host, port, connectionType, timeout, getOptions());
            }
            if (conn == null)
            {
                // No type, an empty one or the text null gives a plain channel, and ssl gives an
                // SSL channel. Any other value is taken as the name of a Channel class with a
                // (String, int) constructor.
                if (connectionType == null || connectionType.length() == 0 ||
                    "null".equalsIgnoreCase(connectionType))
                {
                    conn = new PlainChannel(host, Integer.parseInt(port));
                }
                else if ("ssl".equalsIgnoreCase(connectionType))
                {
                    conn = new SslChannel(host, Integer.parseInt(port));
                }
                else
                {
                    // 把类名中的 "ServerSocket" 换成 "Socket"。
                    int pos = connectionType.lastIndexOf("ServerSocket");
                    if (pos >= 0)
                    {
                        // Cuts the 6 letters Server out of the last ServerSocket:
                        // a.b.SslServerSocket becomes a.b.SslSocket, and a leading ServerSocketX
                        // becomes SocketX. The field itself is rewritten, so later sessions use
                        // the new name.
                        pos = connectionType.lastIndexOf("ServerSocket");
                        if (pos == 0)
                        {
                            connectionType = connectionType.substring(6);
                        }
                        if (pos > 0)
                        {
                            connectionType = connectionType.substring(0, pos) +
                                             connectionType.substring(pos + 6);
                        }
                    }
                    try
                    {
                        conn = (Channel)Class.forName(
                                connectionType).getConstructor(new Class[]
                                                          {String.class,
                                                          Integer.TYPE}).
                                newInstance(new Object[]
                                            {
                                            host, new Integer(port)});
                    }
                    catch (InvocationTargetException ex)
                    {
                        // Reports the exception thrown by the constructor itself, not only the
                        // reflection wrapper.
                        throw ExceptionFactory.create(ex.
                                toString()
                                + ":" + ex.
                                getTargetException(), 393216);
                    }
                    catch (Exception ex)
                    {
                        throw ExceptionFactory.create(ex, 393216);
                    }
                }
            }
            ProxySession session = new ProxySession(this, conn);
            // From here the session owns the slot, so finally must not release it.
            counted = false;
            return session;
        }
        catch (IOException e)
        {
            // A connect failure gives the slot back. It is an error only when no other session is
            // open; otherwise null is returned and acquireSession keeps trying.
            counted = false;
            releaseSlot();
            if (openCount < 1)
            {
                throw ExceptionFactory.create(
                        "Failed to get response from  remote server: " + e
                        ,
                        655616);
            }
            return null;
        }
        finally
        {
            // Any other failure after counting, such as a bad port number or an SQL error while
            // building the channel or session, frees the slot here.
            if (counted)
            {
                releaseSlot();
            }
        }
    }

    private void releaseSlot()
    {
        synchronized (this)
        {
            openCount--;
        }
    }

    protected void discardSession(ProxySession session)
    {
        ObjectList pool = sessions;
        if (pool == null)
        {
            return; // the proxy is closed and holds no pool
        }
        synchronized (pool)
        {
            // Releases the slot only if the session was still in the pool, so a session already
            // taken out, whose slot acquireSession or returnSession handles, is not counted down
            // twice.
            if (pool.remove(session))
            {
                releaseSlot();
            }
        }
    }
}

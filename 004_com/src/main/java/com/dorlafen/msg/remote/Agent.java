/*
 * Client-side handle that talks to a remote server through a shared RemoteProxy. getResult frames
 * a command with this agent's id and a fresh request id, sends it, then blocks in the proxy until
 * the matching reply arrives and decodes it; broadcastTask sends without waiting. setId registers
 * the agent with the proxy. stop asks the server to drop its side before unregistering, after
 * which the proxy is detached.
 */
package com.dorlafen.msg.remote;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.Response;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.FlaggedObjectMap;

import java.sql.SQLException;

/*** Application agent to remote server. ***/
public class Agent
{
    /**
     * Empty until setId is called; it goes into every request frame and is the key for push
     * registration.
     */
    private byte[] agentId = JdbcTypes.emptyBytes;

    protected RemoteProxy proxy;

    // Serialises ping so the saved and restored proxy timeout is never the temporary one.
    private static final Object PING_LOCK = new Object();

    /**
     * Subclasses returning true are entered by setId in the proxy's push registry under their id,
     * and then receive server-pushed data through processPushData.
     */
    public boolean acceptPush()
    {
        return false;
    }

    /*** 服务器推送的数据通过本方法处理，并由它来接管缓冲区释放工作。 ***/
    public void processPushData(Response resp)
    {
        proxy.releaseBuffer(resp.buffer);
    }

    public byte[] getId()
    {
        return agentId;
    }

    public void setId(byte[] agentId)
    {
        this.agentId = agentId;
        // The id must be set before registering, because the push registry is keyed by getId.
        proxy.registerAgent(this);
    }

    public RemoteProxy getProxy()
    {
        return proxy;
    }

    protected Agent(RemoteProxy proxy)
    {
        this.proxy = proxy;
    }

    public String getHost()
    {
        return proxy == null ? null : proxy.getHost();
    }

    public String getPort()
    {
        return proxy == null ? null : proxy.getPort();
    }

    public int getTimeout()
    {
        // Returns 0 once stop has detached the proxy.
        return proxy == null ? 0 : proxy.timeout;
    }

    /*** 以 15 秒超时向远程服务器发送 257 号请求；尚无会话密钥时不发送。 ***/
    public void ping()
    {
        synchronized (PING_LOCK)
        {
            if (proxy.sessionKey.length > 0)
            {
                // The shared proxy timeout is saved here and restored in finally, so even a failed
                // ping leaves it as it was; failures are swallowed.
                int timeout = proxy.timeout;
                proxy.timeout = 15000;
                try
                {
                    this.getResult(257);
                }
                catch (SQLException ignore)
                { // 此处不抛出异常

                }
                finally
                {
                    proxy.timeout = timeout;
                }
            }
        }
    }

    /*** 向远程服务器发送请求并等待结果。 ***/
    public final Object getResult(int cmdId)
        throws SQLException
    {
        // Frame layout: a 4-byte total length that is filled in last, then a one-byte id length,
        // the id, the request id and the command id. With a 3-byte id the frame is 4+1+3+4+4 = 16
        // bytes, and 16 is written at offset 0.
        SerialBuffer buffer = proxy.acquireBuffer();
        buffer.reset();
        buffer.skip( 4);
        buffer.writeRawByte((byte) agentId.length);
        buffer.write(agentId);
        int seq = RemoteProxy.nextRequestId();
        buffer.writeRawInt(seq);
        buffer.writeRawInt(cmdId);
        buffer.writeRawIntAt( 0, buffer.length());
        try
        {
            proxy.sendData(buffer.getBuffer(), buffer.length());
        }
        finally
        {
            // The request buffer goes back to the pool before waiting, even when sending throws.
            proxy.releaseBuffer(buffer);
        }
        Response resp = proxy.awaitResponse(this, seq, cmdId);

        try
        {
            Object prop = resp.buffer.readObjectWith(proxy.getOptions());
            // For command 1025 a returned SQLException is handed back as a value; for any other
            // command it is thrown.
            if (cmdId == 1025)
            {
                return prop;
            }
            else
            {
                if (prop instanceof SQLException)
                {
                    throw (SQLException) prop;
                }
                else
                {
                    return prop;
                }
            }
        }
        finally
        {
            proxy.releaseBuffer(resp.buffer);
        }
    }

    /*** 向远程服务器发送带参数的请求数据并等待结果。 ***/
    public final Object getResult(int cmdId, Object param)
        throws SQLException
    {
        SerialBuffer buffer = proxy.acquireBuffer();
        buffer.reset();
        buffer.skip( 4);
        buffer.writeRawByte((byte) agentId.length);
        buffer.write(agentId);
        int seq = RemoteProxy.nextRequestId();
        buffer.writeRawInt(seq);
        buffer.writeRawInt(cmdId);
        // The parameter is serialized after the command id and before the length is written, so
        // the length covers it.
        buffer.writeObjectWith(param, proxy.getOptions());
        buffer.writeRawIntAt( 0, buffer.length());
        try
        {
            proxy.sendData(buffer.getBuffer(), buffer.length());
        }
        finally
        {
            proxy.releaseBuffer(buffer);
        }
        Response resp = proxy.awaitResponse(this, seq, cmdId);

        try
        {
            Object prop = resp.buffer.readObjectWith(proxy.getOptions());
            if (cmdId == 1025)
            {
                return prop;
            }
            else
            {
                if (prop instanceof SQLException)
                {
                    throw (SQLException) prop;
                }
                else
                {
                    // The first reply to command 769 on a proxy with no session key supplies the
                    // key: the first 4 bytes of the result are copied in.
                    if (cmdId == 769 && proxy.sessionKey.length == 0)
                    {
                        proxy.sessionKey = new byte[4];
                        System.arraycopy(prop, 0, proxy.sessionKey, 0, 4);
                    }
                    return prop;
                }
            }
        }
        finally
        {
            proxy.releaseBuffer(resp.buffer);
        }
    }

    @Override
    protected void finalize()
    {
        stop();
    }

    /*** 把远程服务器上对应的代理处理单元销毁。 ***/
    public void stop()
    {
        if (proxy != null)
        {
            try
            {
                this.getResult(1027);
            }
            catch (SQLException ignore)
            {}
            finally
            {
                // Detaching the proxy makes a second stop, such as the one from finalize, do
                // nothing.
                if (proxy != null)
                {
                    proxy.unregisterAgent(this);
                    proxy = null;
                }
            }
        }
    }

    /*** 转发任务数据。 ***/
    public void broadcastTask(FlaggedObjectMap task)
        throws SQLException
    {
        SerialBuffer buffer = proxy.acquireBuffer();
        try
        {
            // No request id is allocated here and no reply is awaited.
            FlaggedObjectMap.write(buffer, proxy.getOptions(), task.type,
                    task.target, task.data);
            proxy.sendData(buffer.getBuffer(), buffer.length());
        }
        finally
        {
            proxy.releaseBuffer(buffer);
        }
    }
}

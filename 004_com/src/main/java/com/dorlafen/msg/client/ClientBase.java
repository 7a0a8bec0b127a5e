/*
 * Client base that keeps a list of its session groups and pushes outgoing messages through a
 * single SendWorker thread. The worker is created and started by the first submit or
 * attachConnection, and every later call reuses it. findSession searches the groups by request id.
 * The list holds either the groups themselves or weak references to them, depending on
 * RuntimeFlags.keepStrongReferences.
 */
package com.dorlafen.msg.client;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Options;
import com.dorlafen.msg.ClientConfig;
import com.dorlafen.msg.Connector;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageHandler;
import com.dorlafen.msg.ServiceClient;

import java.lang.ref.WeakReference;

public abstract class ClientBase extends ServiceClient
{
    // 按配置保存会话群组本身或其弱引用。
    protected ObjectList sessions = new ObjectList(100);
    /**
     * Volatile so that the unlocked first check in startWorker sees a worker fully built by
     * another thread.
     */
    private volatile SendWorker worker;


    public ClientBase(ClientConfig c4cfg,
            MessageHandler handler)
    {
        super(c4cfg, handler);
    }

    public ClientBase(int mCannnection,
            int maxRetain,
            ClientConfig c4cfg,
            MessageHandler handler)
    {
        super(mCannnection, maxRetain, c4cfg, handler);
    }

    protected Options getBufferPool()
    {
        // SendWorker passes this to Message.encode; here it is null unless a subclass overrides
        // it.
        return null;
    }

    protected void addSession(SessionGroup session)
    {
        if (RuntimeFlags.keepStrongReferences)
        {
            synchronized (sessions)
            {
                sessions.add(session);
            }
        }
        else
        {
            // In weak mode a group can be collected once nothing else holds it; its cleared
            // reference stays in the list and findSession skips it.
            WeakReference<SessionGroup> weakly = new WeakReference<SessionGroup>(session);
            synchronized (sessions)
            {
                sessions.add(weakly);
            }
        }
    }

    public void removeSession(SessionGroup session)
    {
        synchronized (sessions)
        {
            sessions.remove(session);
        }
    }

    /*** 根据 requestId 查找客户端会话。 ***/
    public SessionGroup findSession(int requestId)
    {
        synchronized (sessions)
        {
            SessionGroup found = null;

            // Walks from the newest entry back, so the most recently added group with the id wins.
            // The flag is read for each entry, so it must not change while entries of the other
            // kind are stored, or the cast fails.
            for (int counter = sessions.size() - 1; counter >= 0; counter--)
            {
                if (RuntimeFlags.keepStrongReferences)
                {
                    found = (SessionGroup) sessions.get(counter);
                }
                else
                {
                    WeakReference<SessionGroup> tmp = (WeakReference<SessionGroup>) sessions.get(counter);
                    found = (SessionGroup) tmp.get();
                }
                if (found != null && found.getId() == requestId)
                {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * 给当前的SendWorker重新设置一个连接conector
     * @param newConnecor
     */
    public void attachConnection(Connector newConnecor){
        // Starts the worker first so the new connector has a worker to receive it; the worker
        // holds off sending while it has no connector.
        startWorker();
        if(worker!=null){
          worker.setConnection(newConnecor) ;
        }
    }

    /**
     * 如果一个worker未建立，就建立了
     */
    private void startWorker(){
        if (worker == null)
        {
            synchronized (this)
            {
                if (worker == null)
                {
                    worker = new SendWorker(this);
                    new Thread(worker).start();
                }
            }
        }
    }

    /**
     * 发送信息
     * @param newMsg
     */
    public void submit(Message newMsg){
        startWorker();
        worker.enqueue(newMsg);
    }

    public void setWaitMillis(int wm){
        if(worker!=null){
            worker.setWaitMillis(wm);
        }
    }
}

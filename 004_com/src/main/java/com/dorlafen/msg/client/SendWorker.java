/*
 * Background sender for one ClientBase. enqueue puts flag-1 messages in an urgent FIFO and every
 * other message in a per-(group, key) slot, where a newer message replaces the unsent older one.
 * Each pass of run sends all urgent messages first, then pending normal keys newest first,
 * batching posts into one Session that flush commits and returns. Sending pauses while no
 * connector is set, or while more than LAG_WINDOW requests have gone out since the last
 * setConnection. The loop ends once the owner reports closed or that check throws.
 */
package com.dorlafen.msg.client;

import com.dorlafen.global.NodeList;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.ValueMap;
import com.dorlafen.msg.Connector;
import com.dorlafen.msg.Message;
import com.dorlafen.msg.Session;
import com.dorlafen.msg.StringCodec;

import java.sql.SQLException;

public class SendWorker implements Runnable
{
    private volatile Connector connection;

    public static final int LAG_WINDOW   = 500; // 自上次设置连接后发出的请求数超过这个值时，
                                                    // 暂停数据发送。

    private int seq;
    /**
     * seq counts requests sent. Sending stops once seq runs more than LAG_WINDOW past lastSeen,
     * for example lastSeen 100 and seq 601, until setConnection catches lastSeen up.
     */
    private int lastSeen; // 设置连接时的 seq.

    private NodeList    urgentQueue = new NodeList(); // 紧急数据发送队列,
                                                         // 此类数据将被立即发送，不会被抛弃或延迟发送。
    private NodeList    normalQueue = new NodeList(); // 普通数据发送队列,
                                                         // 此类数据有可能被延迟，在延迟期内，新数据会覆盖旧数据。
    private ValueMap waitQueue   = new ValueMap();   // 按键保存待发送的普通数据，
                                                         // 同一键的新数据覆盖旧数据。

    private SerialBuffer buffer = new SerialBuffer(1024);
    private int          waitMillis = 800;

    private transient ClientBase owner; // 所属客户端。

    public SendWorker(ClientBase owner)
    {
        this.owner = owner;
    }

    public void setConnection(Connector connection)
    {
        this.connection = connection;
        this.lastSeen = this.seq;
    }

    /**
     * Runs from 1 to Integer.MAX_VALUE and then wraps back to 1; only the run thread calls it,
     * through sendRequest.
     */
    protected int nextSeq()
    {
        if (seq == Integer.MAX_VALUE)
        {
            seq = 0;
        }
        seq++;
        // 这里不做同步，到达最大值后从 1 重新开始。
        return seq;
    }

    public void enqueue(Message msg)
    {
        if (msg.flag == 1)
        {
            // 尝试阻止 ConcurrentModificationException
            synchronized (urgentQueue)
            {
                urgentQueue.add(msg);
            }
        }
        else
        {
            // Every enqueue adds a key entry to normalQueue even if that key is already pending,
            // while waitQueue keeps only the newest message. Later duplicate entries find no
            // message in run and are skipped.
            Object chkey = new StringCodec(msg.group, msg.key);
            synchronized (waitQueue)
            {
                synchronized (normalQueue)
                {
                    normalQueue.add(chkey);
                }
                if (waitQueue.containsKey(chkey))
                {
                    System.out.println("Haha, discard data:)");
                }
                waitQueue.put(chkey, msg); // 用新数据覆盖旧数据。
            }
        }
        // Wakes the run thread from its idle wait or its same-key wait, so new data is seen
        // without waiting out the timeout.
        synchronized (waitQueue)
        {
            waitQueue.notify();
        }
    }

    /**
     * Ends a batch: posts a message carrying the number of entries still queued, commits, and
     * returns the session to the connector. Returns null so the next send acquires a fresh
     * session. A null list does nothing, and SQL errors are dropped.
     */
    private Session flush(Connector cnn, Session list)
    {
        if (list != null)
        {
            try
            {
                sendRequest(list, new Message(264, Integer.valueOf(urgentQueue.size()
                        + normalQueue.size())));
                list.commit();
            }
            catch (SQLException ignore)
            {}
            cnn.returnSession(list);
            list = null;
        }
        return list;
    }

    /**
     * Encodes into the one shared buffer, which only the run thread touches, and acquires a
     * session lazily on the first post of a batch. On an SQL error the message is dropped and the
     * list is returned as it was.
     */
    private Session sendRequest(Session list, Message msg)
    {
        try
        {
            Message.encode(connection.getSessionKey(), -nextSeq(), msg.key,
                    msg.value, buffer, owner.getBufferPool());
            if (list == null)
            {
                list = connection.acquireSession();
            }
            list.post(msg.flag, msg.group, msg.key, buffer
                    .getBuffer(), 0, buffer.length());
        }
        catch (SQLException ignore)
        {}
        return list;
    }

    public void setWaitMillis(int wm)
    {
        // Caps the same-key wait at 300000 ms and ignores 0; for example, 500000 becomes 300000,
        // while 0 keeps the current value.
        if (wm > 300000)
        {
            wm = 300000;
        }
        if (wm != 0)
        {
            waitMillis = wm;
        }
    }

    @Override
    public void run()
    {
        Object chkey = null;
        while (true)
        {
            try
            {
                if (owner.isClosed())
                {
                    break;
                }
            }
            catch (SQLException ignore)
            {
                break;
            }
            Connector cnn = this.connection;
            // Polls every 300 ms instead of blocking, so a connector set later or a closed owner
            // is noticed within that time.
            if (cnn == null  ||  lastSeen < seq - LAG_WINDOW)
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException ignore)
                {}
                continue; // 尚未连接时不必浪费CPU.
            }
            Session list = null;
            Message msg;
            while (urgentQueue.size() > 0)
            {
                msg = null;
                synchronized (urgentQueue)
                {
                    if (urgentQueue.size() > 0)
                    {
                        msg = (Message) urgentQueue.removeFirst();
                    }
                }
                if (msg != null)
                {
                    list = sendRequest(list, msg);
                }
            }
            // 如果紧急数据发送队列里已经有东西要发，就不再处理普通数据，
            // 以避免紧急数据没有机会被及时发送。
            while (normalQueue.size() > 0 &&  urgentQueue.size() == 0)
            {
                Object newkey = null;
                synchronized (normalQueue)
                {
                    if (normalQueue.size() > 0)
                    {
                        // removeLast takes the newest key first. chkey keeps the key sent last,
                        // across passes, so the same key arriving again triggers the wait below.
                        newkey = normalQueue.removeLast();
                    }
                }
                if (newkey != null  &&  newkey.equals(chkey)  &&  waitQueue.get(newkey) != null)
                {
                    // 同一键连续提交时，先发出已有数据，再等待该键的更新停止或等待超时。
                    list = flush(cnn, list);
                    int counter = 0;
                    Object lastKey;
                    do
                    {
                        // counter adds 100 per wait whether or not a notify cut the wait short.
                        // With the default 800 there are at most eight waits, but the real time
                        // can be shorter.
                        if (counter >= waitMillis)
                        {
                            break;
                        }
                        synchronized (waitQueue)
                        {
                            try
                            {
                                waitQueue.wait(100);
                                counter += 100;
                            }
                            catch (InterruptedException ignore)
                            {}
                        }
                        // Keeps waiting only while the newest queued key is this key again;
                        // another key at the end, or an empty queue, ends the wait.
                        lastKey = null;
                        synchronized (normalQueue)
                        {
                            if (normalQueue.size() > 0)
                            {
                                lastKey = normalQueue.get(normalQueue.size() - 1);
                            }
                        }
                    }
                    while (newkey.equals(lastKey));
                }
                if (newkey != null)
                {
                    synchronized (waitQueue)
                    {
                        // Takes the newest message for the key; it is null when an earlier
                        // duplicate entry has already sent it.
                        msg = (Message) waitQueue.remove(newkey);
                    }
                    if (msg != null)
                    {
                        list = sendRequest(list, msg);
                        chkey = newkey;
                    }
                }
            }
            // Sends whatever batch is still open before idling, so nothing already posted waits
            // for the next pass.
            flush(cnn, list);
            if (urgentQueue.size() == 0  &&  normalQueue.size() == 0)
            {
                synchronized (waitQueue)
                {
                    try
                    {
                        // 等待新的数据提交通知，最多等待2秒后再次开始主循环。
                        waitQueue.wait(2000);
                    }
                    catch (InterruptedException ignore)
                    {}
                }
            }
        } // while (true)
    }
}

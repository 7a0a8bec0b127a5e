/*
 * Base for the sessions of one client connection. findById scans the list from newest to oldest
 * under its lock, skips entries that are not Requests, and returns the first Request with the
 * given id, or null if there is none.
 */
package com.dorlafen.msg.client;

import com.dorlafen.global.ObjectList;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ServiceClient;

/*** 单个客户端连接上所有会话的管理。 ***/
public abstract class SessionGroup extends Endpoint
{

    protected ObjectList sessions = new ObjectList(10);

    public abstract ServiceClient getHandler();

    public Request findById(int requestId)
    {
        Request result = null;
        synchronized (sessions)
        {
            for (int counter = sessions.size() - 1; counter >= 0; counter--)
            {
                Object tmp = sessions.get(counter);
                if (tmp instanceof Request  &&
                        ( (Request) tmp).getId() == requestId)
                {
                    result = (Request) tmp;
                    break;
                }
            }
        }
        return result;
    }
}

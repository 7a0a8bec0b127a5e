package com.dorlafen.msg.admin;

import com.dorlafen.json.JsonArray;
import com.dorlafen.msg.server.ServerFactory;

/**
 * The host of a console that administers a remote server: it loads no services of its own, but
 * mirrors those the server reports, and sends its actions to the server.
 */
public abstract class LocalAdminService extends AdminService implements RemoteAdmin
{
    public LocalAdminService(String id, String key, byte[] cyphers, String salt, ServerFactory options)
    {
        super(id, key, cyphers, salt, (JsonArray) null, options);
    }

    @Override
    public void setDispatcher(RemoteDispatcher dispatcher)
    {
        this.remoteDispatcher = dispatcher;
    }
}

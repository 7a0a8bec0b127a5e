package com.valsalia.msg.channel;

import com.valsalia.msg.ServerInfo;

import java.util.Vector;

/**
 * Hands each change of the server list (1 a server added, 2 removed) on to the handlers signed on
 * with it.
 */
public class ServerConfigNotifier {
    private final Vector handles = new Vector();

    public void addServerConfigChangeHandle(ServiceConfigHandler handle) {
        if (!handles.contains(handle))
            handles.add(handle);
    }

    public void removeServerConfigChangeHandle(ServiceConfigHandler handle) {
        handles.remove(handle);
    }

    public void fireServiceEvent(int eventKind, ServerInfo service) {
        Object[] hs = handles.toArray();
        for (int i = 0; i < hs.length; i++)
            ((ServiceConfigHandler) hs[i]).onServiceEvent(eventKind, service);
    }
}

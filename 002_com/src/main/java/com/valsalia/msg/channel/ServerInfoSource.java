package com.valsalia.msg.channel;

import com.valsalia.msg.ServerInfo;

/** A list of servers. */
public interface ServerInfoSource {
    int getServerCount();

    ServerInfo getServer(int index);

    ServerInfo findServer(String name);
}

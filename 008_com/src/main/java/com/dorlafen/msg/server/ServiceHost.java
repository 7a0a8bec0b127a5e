package com.dorlafen.msg.server;

import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.ServerConfig;

/**
 * Where services live: their configuration by key, and the listeners told of their events.
 */
public interface ServiceHost {
    ServerConfig findConfig(String key);

    void addListener(MessageListener listener);

    void removeListener(MessageListener listener);
}

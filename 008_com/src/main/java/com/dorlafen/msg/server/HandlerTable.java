package com.dorlafen.msg.server;

import com.dorlafen.msg.ServerConfig;

import java.util.Properties;

/**
 * Read access to configured handlers, by position or by name.
 */
public interface HandlerTable {
    int size();
    ServerConfig getHandlerAt(int idx);
    ServerConfig findHandler(String configName);
    ServerConfig lookupHandler(String name);
    Properties getProperties();
}

package com.dorlafen.msg.server;

import com.dorlafen.msg.ServerConfig;

/**
 * Told when a service is added (type 1) or removed (type 2).
 */
public interface ServiceListener {
    void handleEvent(int type, ServerConfig config);
}

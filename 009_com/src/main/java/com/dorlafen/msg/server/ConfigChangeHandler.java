package com.dorlafen.msg.server;

import com.dorlafen.msg.ServiceDefinition;

/**
 * Told when a service's definition is added (type 1) or removed (type 2).
 */
public interface ConfigChangeHandler {
    void handleChange(int type, ServiceDefinition definition);
}

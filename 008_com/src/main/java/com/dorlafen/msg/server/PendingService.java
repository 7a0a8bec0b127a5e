package com.dorlafen.msg.server;

/**
 * A service that a ServiceManager keeps waiting for its configuration listener.
 */
public interface PendingService {
}

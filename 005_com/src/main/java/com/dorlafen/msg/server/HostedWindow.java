package com.dorlafen.msg.server;

/**
 * What a service host lists beside its services and hands to its configuration listener: the
 * admin windows open on it and its handler.
 */
public interface HostedWindow {
}

package com.dorlafen.msg;

/**
 * What a service hands its events to, and what a host tells its listeners about: the endpoint a
 * service's sessions are served through.
 */
public interface MessageHandler extends EventHandler {
}

package com.dorlafen.msg.server;

import com.dorlafen.msg.Profile;

/**
 * Hears that a service was added (1) to a host or removed (2) from it.
 */
public interface ServiceListener
{
    void serverChanged(int type, Profile service);
}

/*
 * Declares read access to an indexed set of Profile handlers, with lookups by key or name, plus a
 * Properties object.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.Profile;

import java.util.Properties;

public abstract interface ServerContext
{
    public abstract int size();

    public abstract Profile getHandler(int index);

    public abstract Profile lookupHandler(String key);

    public abstract Profile lookupHandlerByName(String name);

    public abstract Properties getProperties();
}

package com.valsalia.msg.server;

import com.valsalia.msg.RemoteSession;

import java.util.Properties;

/**
 * Sessions of one server, looked up by numeric id, name or alias, plus its properties.
 */
public interface ServerInfo {
   int getServerId();

   RemoteSession getSession(int id);

   RemoteSession findByName(String name);

   RemoteSession findByAlias(String alias);

   Properties getProperties();
}

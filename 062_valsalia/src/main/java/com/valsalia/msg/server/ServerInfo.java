/*
 * Exposes a server's id and properties, and finds its services by id, name or alias.
 */
package com.valsalia.msg.server;

import com.valsalia.msg.Service;

import java.util.Properties;

public interface ServerInfo {
   int getServerId();

   Service getSession(int id);

   Service findByName(String name);

   Service findByAlias(String alias);

   Properties getProperties();
}

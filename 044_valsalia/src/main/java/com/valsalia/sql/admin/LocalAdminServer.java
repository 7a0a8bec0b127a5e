package com.valsalia.sql.admin;

import com.valsalia.sql.common.TransactionCallback;

/**
 * The service pool of a server run on this machine, its services kept in the settings file.
 */
class LocalAdminServer extends PropertiesBackedServer {

  LocalAdminServer(TransactionCallback watcher, String host, int port, String configPath) {
    super(watcher, host, port, configPath);
  }
}

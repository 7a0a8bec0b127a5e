package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.server.ServerHandlePool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A server handle pool that persists its settings in a java.util.Properties file.
 *
 */

public class PropertiesBackedServer extends ServerHandlePool {
  private String configPath = null;

  /**
   * A missing file is created empty before loading. Any error is printed, and an empty or partly
   * loaded Properties is returned, never null.
   */
  protected static Properties loadProperties(String filterName) {
    File file = new File(filterName);
    Properties properties = new Properties();
    try {
      if (file.exists() == false) {
        file.createNewFile();
      }
      try (FileInputStream in = new FileInputStream(filterName)) {
        properties.load(in);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    return properties;
  }

  public PropertiesBackedServer(TransactionCallback watcher, String url_name,
                                           int daemonPort, String configPath) {
    super(watcher, url_name, daemonPort);
    // A null path defaults to urlconfig.properties in the user's home directory.
    if (configPath == null) {
      configPath = System.getProperty("user.home") + File.separator +
          "urlconfig.properties";
    }
    this.configPath = configPath;
    System.out.println("Load service setting from " + configPath);
    Properties filter = loadProperties(configPath);
    this.loadProperties(filter);
  }

  public synchronized void add(NamedElement stats, boolean access) {
    super.add(stats, access);
    // Only additions with access set to true are persisted.
    if (access == true) {
      saveConfig();
    }
  }

  public synchronized ConnectionEntry removeHandle(ConnectionEntry stats) throws SQLException {
    if (stats != null) {
      // Active handles are closed before removal. The config is saved only when super returns a
      // removed handle. Null input returns null.
      if (stats.isActive()) {
        stats.closeAll();
      }
      stats = super.removeHandle(stats);
      if (stats != null) {
        saveConfig();
      }
    }
    return stats;
  }

  private void saveConfig() {
    try {
      // Save failures are ignored, so add and remove still succeed without persisting.
      try (FileOutputStream out = new FileOutputStream(configPath)) {
        getProperties().store(out, "");
      }
    }
    catch (Exception ex) {
    }
  }

}

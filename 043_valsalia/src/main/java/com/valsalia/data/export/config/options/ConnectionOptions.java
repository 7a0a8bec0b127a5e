package com.valsalia.data.export.config.options;

import java.util.Properties;

/**
 * The options a user gives for one connection: its URL and its driver properties.
 */
public class ConnectionOptions {
  private final String url;
  private final Properties properties;

  public ConnectionOptions(String url, Properties properties) {
    this.url = url;
    this.properties = properties;
  }

  public String getUrl() {
    return url;
  }

  public Properties getProperties() {
    return properties;
  }
}

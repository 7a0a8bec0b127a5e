package com.valsalia.sql;

/**
 * Entry points that the drivers offer outside JDBC; each driver adds its own in a subclass.
 */
public class OpenAPI {
  protected OpenAPI() {
  }
}

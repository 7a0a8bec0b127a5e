package com.valsalia.sql;

/**
 * Base of the drivers' OpenAPI classes: static helpers for external programs, never instantiated.
 */
public class OpenAPI {
  protected OpenAPI() {
  }
}

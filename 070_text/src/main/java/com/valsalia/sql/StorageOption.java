package com.valsalia.sql;

/**
 * One option of a statement's storage clause, such as a file or block size given with ANALYZE.
 */
public class StorageOption {
  private final String name;
  private final String value;

  public StorageOption(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}

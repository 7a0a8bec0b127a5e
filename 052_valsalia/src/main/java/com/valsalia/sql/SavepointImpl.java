package com.valsalia.sql;

import java.sql.SQLException;

class SavepointImpl {
  private static final transient Object idLock = new Object();

  private static transient int counter = 0;
  /**
   * savepoint id, generate automatically.
   */
  int id = nextId();
  /**
   * savepoint name, pass in or generate automatically.
   */
  String name;
  int index;
  int depth;

  /**
   * generates automatically incremented savepoint id.
   */
  private static int nextId() {
    synchronized (idLock) {
      // Wraps before incrementing, so ids stay within 1..Integer.MAX_VALUE and repeat after a
      // wrap.
      if (counter == Integer.MAX_VALUE) {
        counter = 0;
      }
      return ++counter;
    }
  }

  /**
   * creates a savepoint object with name, index and depth attributes
   * set.<br>
   * A null name becomes <code>_HXTT_SVPTn</code>, where n is the id.
   * @param name savepoint name, can be null.
   */
  protected SavepointImpl(String name, int index, int depth) {
    this.name = name == null ? "_HXTT_SVPT" + id
        : name;
    this.index = index;
    this.depth = depth;
  }

  public  int getId()throws SQLException {
    return id;
  }

  public  String getName()throws SQLException {
    return name;
  }

  public String toString() {
    return "Savepoint [name=" + name +
        "]";
  }

  public int hashCode() {
    // Upper-casing keeps this consistent with equals, which compares a String argument to the name
    // ignoring case; other objects match only by identity.
    return name.toUpperCase().hashCode();
  }

  public boolean equals(Object o) {
    if (o instanceof String) {
      return ( (String) o).equalsIgnoreCase(name);
    }
    return this == o;
  }
}

package com.valsalia.sql.admin;

/**
 * Registers handlers for server configuration changes.
 *
 */
public interface ConfigChangeHandlers {
  /**
   * Option values inherited by all implementers; neither method below takes them.
   */
  public static final int OPTION_ONE = 1;
  public static final int OPTION_TWO = 2;
  /**
   * add ServerEventHandler
   * @param handler ServerEventHandler
   */
  public abstract void addServerConfigChangeHandle(ServerEventHandler handler);

  /**
   * remove ServerEventHandler
   * @param handler ServerEventHandler
   */
  public abstract void removeServerConfigChangeHandle(ServerEventHandler handler);
}

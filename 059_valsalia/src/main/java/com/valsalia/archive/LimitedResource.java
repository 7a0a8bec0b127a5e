/*
 * Adds a limit field on top of ScheduledResource, initialised to the starting count; each subclass
 * decides how setLimit changes it.
 */
package com.valsalia.archive;

import java.sql.SQLException;

public abstract class LimitedResource
    extends ScheduledResource {

  protected int limit;

  protected LimitedResource(String path, String id, int count, int maxCount) throws
      SQLException {
    super(path, id, count, maxCount);
    this.limit = count;
  }

  public abstract void setLimit(int newLimit) throws SQLException;
}

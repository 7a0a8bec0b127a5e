package com.valsalia.sql.common;

/**
 * Describes a named item. Its default value means something only when hasDefault() is true.
 */
public interface ItemDescriptor {

  public abstract String getName();
  public abstract String getKey();
  public abstract boolean isRequired();
  public abstract boolean hasDefault();
  public abstract String getDefaultValue();
}

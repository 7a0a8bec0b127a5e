package com.valsalia.sql.common;

public abstract class AbstractItem
    implements ItemDescriptor {

  private String name = null;
  private boolean required = false;
  private boolean hasDefault = false;
  private String defaultValue = null;

  /**
   * When hasDefault is false, the defaultValue argument is ignored and getDefaultValue returns
   * null.
   */
  public AbstractItem(String name, boolean required, boolean hasDefault,
                      String defaultValue) {
    this.name = name;
    this.required = required;
    if (hasDefault) {
      this.hasDefault = hasDefault;
      this.defaultValue = defaultValue;
    }
  }

  public final String getName() {
    return name;
  }

  public final boolean isRequired() {
    return required;
  }

  public final void setRequired(boolean required) {
    this.required = required;
  }

  public final String getDefaultValue() {
    return defaultValue;
  }

  public final boolean hasDefault() {
    return hasDefault;
  }

  /**
   * Matches another item by name, or a plain String equal to the name.
   */
  public final boolean equals(Object other) {
    if (other instanceof AbstractItem) {
      return name.equals( ( ( (AbstractItem) other).name));
    }
    else if (other instanceof String) {
      return name.equals( ( (String) other));
    }
    return false;
  }

  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }
}

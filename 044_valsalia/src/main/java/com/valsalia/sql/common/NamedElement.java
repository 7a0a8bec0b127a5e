package com.valsalia.sql.common;

/**
 * Common view of schema objects with a name, a visibility flag and an optional comment.
 */
public interface NamedElement {
  /**
   * Returns the short name.
   */
  public String getName();

  /**
   * Returns the long name.
   */
  public String getLongName();

  /**
   * Returns whether this element is visible.
   */
  public boolean isVisible();

  /**
   * Returns whether this object has a comment.
   */
  public boolean hasComment();

  /**
   * Returns the comment string.
   */
  public String getComment();

  public boolean isActive();
}

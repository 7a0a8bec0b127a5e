/*
 * Base for named elements that stores a name, a visibility flag and an optional comment. Equality
 * depends on the name alone and accepts either another NamedObject or a plain String.
 */
package com.valsalia.sql.common;

/**
 * A named element that can carry a comment.
 */
public abstract class NamedObject implements NamedElement {
  private String name = null;
  private boolean visible = false, commentPresent = false;
  private String comment = null;

  public NamedObject(String name, boolean visible, boolean commentPresent, String comment) {
    this.name = name;
    this.visible = visible;
    // The comment is stored only when commentPresent is true; otherwise getComment returns null
    // even if a string was passed.
    if (commentPresent) {
      this.commentPresent = commentPresent;
      this.comment = comment;
    }
  }

  public final String getName() {
    return name;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final String getComment() {
    return comment;
  }

  public final boolean hasComment() {
    return commentPresent;
  }

  public final boolean equals(Object o) {
    // name must be non-null or this throws NullPointerException; an object named "orders" equals
    // the string "orders".
    if (o instanceof NamedObject) {
      return name.equals(((NamedObject) o).name);
    } else if (o instanceof String) {
      return name.equals((String) o);
    } else {
      return false;
    }
  }
}

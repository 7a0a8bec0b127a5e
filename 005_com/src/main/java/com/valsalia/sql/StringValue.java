/*
 * Command of a caller-chosen type whose target is a fixed text string.
 */
package com.valsalia.sql;

class StringValue extends SqlCommand {
  protected final String text;

  protected final Object getTarget() {
    return text;
  }

  public StringValue(int commandType, String text1) {
    this.commandType = commandType;
    this.text = text1;
  }
}

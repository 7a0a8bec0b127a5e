package com.valsalia.sql;

/**
 * Represent a named boolean flag.
 */
class NamedFlagOption extends Clause {
protected String text;
protected Boolean enabled;
protected NamedFlagOption(String name, Boolean flag) {
  // Clause kind 5; enabled is a Boolean, so it may be null.
  kind= 5;
  text = name;
  enabled = flag;
}
}

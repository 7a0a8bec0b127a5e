package com.valsalia.json;

/**
 * A JSON value holding named members, as JsonBinder.bindFrom reads its source.
 */
public interface JsonContainer {
   /** The member's value, or null; with ignoreCase the name's case is not compared. */
   Object lookup(String name, boolean ignoreCase);

   /** Whether the member is present (its value may be null). */
   boolean containsKey(String name, boolean ignoreCase);
}

package com.valsalia.json;

/**
 * A JSON value holding named members, as JsonBinder.bindFrom reads its source; a variable's
 * value whose members the connection reads (an ObjectValue).
 */
public interface JsonContainer extends com.valsalia.global.ObjectValue {

   /** Whether the member is present (its value may be null). */
   boolean containsKey(String name, boolean ignoreCase);
}

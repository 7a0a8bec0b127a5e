/*
 * Command of type 161 whose target is an ObjectList, kept with an extra context object.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

class LiteralValue extends SqlCommand {
  protected ObjectList source;

  protected Object context;

  protected final Object getTarget() {
    return source;
  }

  protected LiteralValue(ObjectList source,
      Object context) {
    super();
    this.commandType = 161;
    this.source = source;
    this.context = context;
  }
}

package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * a command that queues a RELEASE SAVEPOINT / SAVEPOINT pair
 */
class SavepointCommand extends AbstractWriter {
  String name;

  protected SavepointCommand(String name) {
    this.commandType = 147;
    this.name = name;
  }

  protected void appendTo(ObjectArrayList buffer) {
    // One entry carries both statements, the savepoint name and the context, and is queued ahead
    // of whatever super.send adds.
    buffer.add((Object)new Object[]{"RELEASE SAVEPOINT", "SAVEPOINT", name, text});
    super.appendTo(buffer);
  }
}

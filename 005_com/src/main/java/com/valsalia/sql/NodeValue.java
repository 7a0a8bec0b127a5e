/*
 * Command of a caller-chosen type whose target is a fixed qualified name.
 */
package com.valsalia.sql;

import com.dorlafen.global.QualifiedName;

class NodeValue extends SqlCommand {

  protected final QualifiedName node;

  protected final Object getTarget() {
    return node;
  }

  public NodeValue(int commandType, QualifiedName node) {
    this.commandType = commandType;
    this.node = node;
  }

}

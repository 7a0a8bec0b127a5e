/*
 * Record that carries a source name, an index name, a row list and a unique flag; its constructor
 * sets the inherited typeCode to 4 before storing them.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

class IndexSpec
    extends RecordBase {
  protected QualifiedName source;
  protected String name;
  protected ObjectList rows;
  /**
   * A boxed Boolean, so it can be null as well as true or false.
   */
  protected Boolean unique;

  protected IndexSpec(QualifiedName source, String name, ObjectList rows,
                      Boolean unique) {
    typeCode = 4;
    this.source = source;
    this.name = name;
    this.rows = rows;
    this.unique = unique;
  }
}

/*
 * Boolean node that also records a source. The constructor's sourceName argument goes to the
 * parent, while this class's own sourceName field holds dataOffset. collectRows reports that field
 * in one extra row.
 */
package com.valsalia.sql;

class SourcedRow
    extends BooleanNode {
  com.dorlafen.global.QualifiedName sourceName;

  protected SourcedRow(int type,
                       Boolean rownumPseudo,
                       com.dorlafen.global.QualifiedName sourceName,
                       com.dorlafen.global.QualifiedName dataOffset) {
    super(type, rownumPseudo, sourceName);
    this.sourceName = dataOffset;
  }

  protected void collectRows(com.dorlafen.global.ObjectList result) {
    super.collectRows(result);
    // The extra row has the form [command name, "SOURCE_" + object type, stored name, flag].
    result.add(new Object[] {
               commandName(),
               "SOURCE_" + objectType(),
               sourceName,
               flag
    });
  }
}

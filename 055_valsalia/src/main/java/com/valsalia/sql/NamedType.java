/*
 * Builds a clause that holds a savepoint name and sets its clause kind on construction.
 */
package com.valsalia.sql;

class NamedType extends Clause {
   String savepointName;
   protected NamedType(String savepointName) {
      kind = 169;
      this.savepointName = savepointName;
   }
}

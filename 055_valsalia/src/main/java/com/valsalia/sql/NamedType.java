package com.valsalia.sql;

class NamedType extends Clause {
   String name4;
   protected NamedType(String name4) {
      // kind is fixed for every instance, and the name is stored as given.
      kind = 169;
      this.name4 = name4;
   }
}

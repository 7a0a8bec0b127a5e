package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Node;

/**
 * What the parser builds for a named query definition (action 344): its flag, body, name and
 * column list.
 */
class DefinedQuery {
   protected final Boolean flag;
   protected final Node body;
   protected final String name;
   protected final ExprList columns;

   protected DefinedQuery(Boolean flag, Node body, String name, ExprList columns) {
      this.flag = flag;
      this.body = body;
      this.name = name;
      this.columns = columns;
   }
}

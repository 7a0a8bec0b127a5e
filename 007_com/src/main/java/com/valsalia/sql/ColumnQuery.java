package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Node;

/**
 * What the parser builds for a query body with its column list (action 351).
 */
class ColumnQuery {
   protected final Node body;
   protected final ExprList columns;

   protected ColumnQuery(Node body, ExprList columns) {
      this.body = body;
      this.columns = columns;
   }
}

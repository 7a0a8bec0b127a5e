/*
 * Holds the parsed parts of a view-creation statement: the column list, the query node it reads
 * from, and two flags taken from the parse node.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.parser.ParseNode;

class CreateViewCommand extends NodeValue {
   protected boolean unique;

   protected boolean hasCondition;

   protected ObjectList columns;

   protected QueryNode table;

   protected CreateViewCommand(ParseNode source, QualifiedName condition, ObjectList update, QueryNode scan) {
      super(3, condition);
      // unique is set only when the parse rule id is exactly 4, and hasCondition whenever any bit
      // of the node's flags is set.
      unique = source.ruleId == 4;
      hasCondition = source.flags != 0;
      columns = update;
      table = scan;
   }
}

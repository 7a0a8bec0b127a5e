/*
 * Builds the semantic values of an LR SQL parser. Each method handles one block of rule numbers:
 * it reads the right-hand-side values at fixed offsets below the stack top, where top - 0 is the
 * last symbol of the rule, and returns a new ParseNode tagged with the left-hand symbol number.
 * Repeated items are collected left-recursively: the first item creates an ObjectArrayList,
 * IntKeyHashMap or array, and each later reduction appends to that same object in place and passes
 * it up. Subqueries share state through parseContext: currentState is the nesting depth, and
 * tokenStack and valueStack hold one list per depth. Finished subqueries are appended to these
 * lists, and enclosing queries later remove and take them over. Checks that the grammar table
 * cannot express are reported through SqlErrors.create, and a rule number outside a method's block
 * raises a plain Exception.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expression.ColumnAssignment;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.InsertSource;
import com.valsalia.expr.Expression;
import com.valsalia.expr.NamedValue;
import com.dorlafen.global.LiteralData;
import com.valsalia.expr.ConstantExpression;
import com.valsalia.expr.ExpressionFactory;
import com.valsalia.expr.FunctionExpression;
import com.valsalia.expr.PredicateExpression;
import com.valsalia.expr.NameExpression;

/*
 * Parser reduce actions that build statement, sequence and option nodes from the parse stack.
 */
class NodeFactory extends ParseActions {

  /**
   * Handles rules 60 to 89: column assignments, comment and assignment lists, query assembly with
   * FOR UPDATE and set-operation chains, insert targets, and CREATE and ALTER SEQUENCE together
   * with their option maps. Every value comes from stack entries at top minus a fixed offset or
   * from parseContext, and each case either returns a fresh ParseNode or throws.
   */
  protected ParseNode reduceActions60To89(int action, LRParser lrParser, ObjectStack stack, int top)
      throws Exception
      {

        // Scratch references for operator nodes that some cases read whole, because the operator
        // code sits in the node's intValue rather than in its value.
        ParseNode psParseNode1, psParseNode2;
        psParseNode1 = psParseNode2 =
            null;
        switch(action)
        {

        // Builds one column assignment from a compound column name at top - 2, an operator node at
        // top - 1 and the right-hand text at top - 0.
        case 60:
        {
          ColumnAssignment assignExpr;
          CompoundName cName;
          cName = ( (CompoundName) ( (ParseNode) stack.
              get(top - 2)).value);
          ParseNode assignExprNode = (ParseNode) stack.get(top -1);
          String rightExpr = (String) ( (ParseNode) stack.get(top - 0)).value;
          // Only the operator codes 1101 and 1105 are accepted. Both branches build the same
          // ColumnAssignment and store that code in it, so the two forms differ only in the code
          // they carry.
          if(assignExprNode.intValue == 1101){
            assignExpr = new ColumnAssignment(assignExprNode.intValue, new ColumnReference(cName), rightExpr);
          }else if(assignExprNode.intValue == 1105){
            assignExpr = new ColumnAssignment(assignExprNode.intValue, new ColumnReference(cName), rightExpr);
          }else{
            // Any other operator code is rejected with code 270336. Most syntax checks in this
            // class use that code; only the foreign-key list check in case 403 uses 270337.
            throw SqlErrors.create(
                "Syntax Error: Only #> can be used for set value for column in SQL.",
                270336);
          }
          return new ParseNode(57,assignExpr);
        }
        // Starts a comment list with one entry. Case 62 then appends each further comment to this
        // same object, so for three comments the list created here ends as [c1, c2, c3].
        case 61:
        {
          String comment;
          ObjectArrayList commentList;
          comment = (String) ( (ParseNode) stack.get(top - 0)).value;
          commentList = new ObjectArrayList(10);
          commentList.append(comment);
          return new ParseNode(54, commentList);

        }

        case 62:
        {
          String comment;
          ObjectArrayList commentList;
          // The list built so far is at top - 2 and the new comment at top - 0. The symbol between
          // them is not read.
          commentList = (ObjectArrayList) ( (ParseNode) stack.
                                                      get(top - 2)).value;
          comment = (String) ( (ParseNode) stack.get(top - 0)).value;
          commentList.append(comment);
          return new ParseNode(54, commentList);

        }
        // Starts an assignment list. Each item is kept as the Object[] its own rule produced, and
        // case 64 appends later items to this same list.
        case 63:
        {
          Object[] assignExpr;
          ObjectArrayList assignExprList;
          assignExpr = (Object[]) ( (ParseNode) stack.get(top - 0)).value;
          assignExprList = new ObjectArrayList(10);
          assignExprList.append(assignExpr);
          return new ParseNode(52, assignExprList);
        }

        // Appends to the list created by case 63, skipping the symbol at top - 1, and returns the
        // same list object under symbol 52 again.
        case 64:
        {
          Object[] assignExpr;
          ObjectArrayList assignExprList;
          assignExprList = (ObjectArrayList) ( (ParseNode) stack.
              get(top - 2)).value;
          assignExpr = (Object[]) ((ParseNode) stack.get(top - 0)).value;
          assignExprList.append(assignExpr);
          return new ParseNode(52, assignExprList);
        }
        // Finishes a single-table query. The SelectQuery at top - 3 is mutated in place: it
        // receives the comment list and the row values, and the same instance is returned under
        // symbol 12.
        case 65:
        {
          SelectQuery from;
          Object[] row;
          Boolean forUpdate;
          ObjectArrayList comments;
          SelectQuery q;
          from = (SelectQuery) ( (ParseNode) stack.get(top - 3)).value;
          comments = (ObjectArrayList) ( (ParseNode) stack.get(top - 2)).value;
          row = (Object[]) ( (ParseNode) stack.get(top - 1)).value;
          forUpdate = (Boolean) ( (ParseNode) stack.get(top - 0)).value;
          q = from;
          q.extra = comments;
          q.params = row;
          // A non-null flag means the locking form was parsed. It is refused when the query
          // already has a clause or lists more than one table; otherwise lockMode is set to 70.
          if(forUpdate!=null)
          {
            if(q.clause!=null || q.tables.size()>1)
              throw SqlErrors.create(
                  "Syntax Error: FOR UPDATE can only be used for one table.",
                  270336);
            q.lockMode = 70;
          }
          // attach the nodes and expressions pending for the current parse state
          if(parseContext.tokenStack.
             size() == parseContext.currentState + 1)
          {
            // The size test holds only when the list for the current depth is the topmost entry,
            // for example currentState 0 with exactly one list. removeAndGet takes that list off
            // the stack, so a later reduction at the same depth starts without these children.
            q.children = TreeNode.appendChildren(q.children, (ObjectArrayList)parseContext.tokenStack.removeAndGet
                        (parseContext.currentState));
            // The value list at the same index is removed together with the token list, so
            // tokenStack and valueStack keep equal lengths. Its contents are combined with the
            // expression the query already had.
            q.expr = ExprNode.combine(q.expr, (ObjectArrayList)parseContext.valueStack.removeAndGet
                             (parseContext.currentState));
          }
          return new ParseNode(12, q);
        }
        // A plain query passes through unchanged under symbol 13. Case 67 instead wraps a
        // set-operation chain in a new SelectQuery under the same symbol, so symbol 13 always
        // carries a SelectQuery.
        case 66:
        {
          SelectQuery q;
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          return new ParseNode(13, q);
        }
        case 67:
        {
          SetOperationChain chain;
          SelectQuery q;
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 0)).value;
          q = new SelectQuery(chain);
          return new ParseNode(13, q);
        }
        // Starts a chain from two queries. The operator node at top - 1 is read whole because its
        // intValue, not its value, carries the set-operation type.
        case 68:
        {
          int setopType;
          SetOperationChain chain;
          SelectQuery firstOperand;
          SelectQuery q;
          firstOperand = (SelectQuery) ( (ParseNode) stack.get(top - 2)).value;
          psParseNode1 = (ParseNode) stack.get(top - 1);
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          setopType = psParseNode1.intValue;
          chain = new SetOperationChain(firstOperand, setopType, q);
          return new ParseNode(14, chain);
        }
        // Extends an existing chain in place with one more operand. For three queries joined by
        // two operators, case 68 builds the chain and this case adds the third query to that same
        // object.
        case 69:
        {
          int setopType;
          SetOperationChain chain;
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 2)).value;
          psParseNode1 = (ParseNode) stack.get(top - 1);
          SelectQuery operand2 = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          setopType = psParseNode1.intValue;
          chain.addOperand(setopType,operand2);
          return new ParseNode(14, chain);
        }
        // Here the left operand is a chain at top - 3, and the symbol at top - 2 is not read. A
        // new chain is built with the old chain as its first operand instead of extending it, so
        // the earlier chain ends up nested inside the new one.
        case 70:
        {
          int setopType;
          SetOperationChain chain;
          SelectQuery q;
          SetOperationChain op1 = (SetOperationChain) ( (ParseNode) stack.get(top - 3)).value;
          psParseNode1 = (ParseNode) stack.get(top - 1);
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          setopType = psParseNode1.intValue;
          chain = new SetOperationChain(op1,setopType, q);
          return new ParseNode(14, chain);
        }
        case 71:
        {
          int setopType;
          SetOperationChain chain;
          SetOperationChain chain2;
          // Offsets top - 2 and top - 0 are skipped. The inner chain is added to the outer chain
          // in place, and the outer chain is what gets returned.
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 4)).value;
          psParseNode2 = (ParseNode) stack.get(top - 3);
          chain2 = (SetOperationChain) ( (ParseNode) stack.get(top - 1)).value;
          setopType = psParseNode2.intValue;
          chain.addOperand(setopType, chain2);
          return new ParseNode(14, chain);
        }
        // Unlike case 71, both chains become operands of a new chain. The operator node is at top
        // - 3, and the symbols at top - 4, top - 2 and top - 0 are not read.
        case 72:
        {
          int setopType;
          SetOperationChain chain;
          SetOperationChain chain2;
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 5)).value;
          psParseNode2 = (ParseNode) stack.get(top - 3);
          chain2 = (SetOperationChain) ( (ParseNode) stack.get(top - 1)).value;
          setopType = psParseNode2.intValue;
          chain = new SetOperationChain(chain,setopType, chain2);
          return new ParseNode(14, chain);
        }
        // Passes a query through unchanged under symbol 11, the same symbol that case 74 produces.
        case 73:
        {
          SelectQuery q;
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          return new ParseNode(11, q);
        }
        // Assembles a full query through from1.configure. The arguments are the comments at top -
        // 5, the raw value of the node at top - 4, the row values, the group-by list, the locking
        // flag and the having part; the symbol at top - 6 is not read.
        case 74:
        {
          SelectQuery from1;
          ObjectArrayList comments;
          Object[] row;
          Boolean forUpdate;
          from1 = (SelectQuery) ( (ParseNode) stack.get(top - 7)).value;

          comments = (ObjectArrayList) ( (ParseNode) stack.get(top - 5)).value;
          psParseNode1 = (ParseNode) stack.get(top - 4);
          row = (Object[]) ( (ParseNode) stack.get(top - 3)).value;
          ObjectArrayList groupby = (ObjectArrayList)((ParseNode)stack.get(top-2)).value;
          forUpdate = (Boolean) ( (ParseNode) stack.get(top - 1)).value;
          Object haveClauseArr = ((ParseNode)stack.get(top-0)).value;
          SelectQuery selectQuery = from1.configure(comments,psParseNode1.value,row,groupby, forUpdate, haveClauseArr);
          // take over the nodes and expressions pending for the current parse state
          if(parseContext.tokenStack.size()
             == parseContext.currentState + 1)
          {
            // Unlike case 65, the removed lists are converted with readChildren and fromList and
            // replace children and expr outright, instead of being passed together with the
            // existing values.
            selectQuery.children = TreeNode.readChildren((ObjectArrayList)parseContext.tokenStack.removeAndGet
                                     (parseContext.currentState));
            selectQuery.expr = ExprNode.fromList((ObjectArrayList)parseContext.valueStack.removeAndGet(parseContext.currentState));
          }
          return new ParseNode(11, selectQuery);
        }
        // Builds a new SelectQuery for the FROM part from four values: the natural flag at top -
        // 3, the join condition at top - 2, the table list at top - 1 and the join option at top -
        // 0.
        case 75:
        {
          Object cond;
          Object naturalOrNotNatural;
          ObjectArrayList table2;
          Object joinOption;
          SelectQuery q;
          table2 = null;
          psParseNode1 = (ParseNode) stack.get(top - 4);
          naturalOrNotNatural = ((ParseNode)stack.get(top - 3)).value;
          cond = ((ParseNode)stack.get(top - 2)).value;
          table2 = (ObjectArrayList) ( (ParseNode) stack.get(top - 1)).value;
          joinOption = ( (ParseNode) stack.get(top - 0)).value;
          q = new SelectQuery(naturalOrNotNatural, cond, table2, joinOption);
          return new ParseNode(10, q);
        }
        case 76:
        {
          QualifiedName tableName;
          Object columnAlias;
          ColumnInsertNode insertNode;
          tableName = (QualifiedName) (((ParseNode)stack.get(top-1)).value);
          columnAlias = ((ParseNode)stack.get(top - 0)).value;
          // Insert target with no column list: null is passed for the column names, and the alias
          // comes from top - 0.
          insertNode = new ColumnInsertNode(tableName,null,columnAlias);
          return new ParseNode(6, insertNode);

        }
        case 77:
        {
          QualifiedName tableName;
          ObjectArrayList columnNames;
          Object columnAlias;
          ColumnInsertNode insertNode;
          tableName = (QualifiedName) (((ParseNode)stack.get(top-4)).value);
          columnNames = (ObjectArrayList) ((ParseNode)stack.get(top-2)).value;
          columnAlias = ((ParseNode)stack.get(top - 0)).value;
          // Same as case 76, but the column name list read at top - 2 is passed on. The symbols at
          // top - 3 and top - 1 are not read.
          insertNode = new ColumnInsertNode(tableName,columnNames,columnAlias);
          return new ParseNode(6, insertNode);
        }
        // Cases 78, 79 and 80 all reduce to symbol 44 with their value unchanged, so code that
        // reads symbol 44 may receive an ObjectArrayList, a SelectQuery or an InsertSource.
        case 78:
        {
          ObjectArrayList sqlList;
          sqlList = (ObjectArrayList) ( (ParseNode) stack.get(top - 0)).value;
          return new ParseNode(44, sqlList);
        }

        case 79:
        {

          SelectQuery q;
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          return new ParseNode(44, q);

        }
        case 80:
        {
          InsertSource q;
          q = (InsertSource) ( (ParseNode) stack.get(top - 0)).value;
          return new ParseNode(44, q);
        }
        // Builds a sequence definition from the if-not-exists flag at top - 2, the name at top - 1
        // and the option map at top - 0.
        case 81:
            {
              Boolean ifNotExists;
              QualifiedName name;
              IntKeyHashMap options;
              SequenceDef sequence;
              ifNotExists = (Boolean)((ParseNode)stack.get(top-2)).value;
              name = (QualifiedName)((ParseNode)stack.get(top-1)).value;
              options = (IntKeyHashMap)((ParseNode)stack.get(top-0)).value;
              // The option map is null when case 83 supplied it. A map that holds key 135 is
              // refused, and the error message names RESTART.
              if(options!=null && options.containsKey(135))
                  throw SqlErrors.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
              sequence = new SequenceDef(ifNotExists, name, options);
              return new ParseNode(20, sequence);
            }

           case 82:
           {
               AlterSequence alter;
               QualifiedName name = (QualifiedName) ((ParseNode) stack.get(top - 1)).value;
               IntKeyHashMap options = (IntKeyHashMap) ((ParseNode) stack.get(top - 0)).value;
               // The ALTER form applies the mirror-image check: key 133 is refused here, while key
               // 135 is accepted.
               if (options != null &&
                   options.containsKey(133))
                   throw SqlErrors.
                       create("Syntax Error: START properity can't be used in ALTER SEQUENCE.",
                              270336);
               alter = new AlterSequence(name, options);
               return new ParseNode(21, alter);
           }

           // Symbol 128 carries either null from this case or the map from case 84, which is why
           // cases 81 and 82 test for null before calling containsKey.
           case 83:
               return new ParseNode(128, null);

           case 84:
           {
            IntKeyHashMap options = (IntKeyHashMap)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(128, options);
           }

           // Path of one sequence option: an option rule from cases 95 to 106 stores the parsed
           // number in its keyword node, and cases 87 to 94 wrap that node under symbol 127. Here
           // the node's intValue becomes the key and its value the entry, through
           // SequenceOptions.setOption on a new map.
           case 85:
           {
            IntKeyHashMap options = new IntKeyHashMap();
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            SequenceOptions.setOption(options, psParseNode1.intValue, psParseNode1.value);
            return new ParseNode(129, options);
           }

           // Adds one more option to the map from case 85 in place. The map is at top - 1 and the
           // option at top - 0, with no symbol between them.
           case 86:
           {
            IntKeyHashMap options = (IntKeyHashMap)((ParseNode)stack.get(top-1)).value;
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            SequenceOptions.setOption(options, psParseNode1.intValue, psParseNode1.value);
            return new ParseNode(129, options);
           }


           // Cases 87, 88 and 89 unwrap one level: the value at top - 0 is itself a ParseNode, and
           // that inner node becomes the value of the new symbol-127 node.
           case 87:
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(127, psParseNode1);

           case 88:
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(127, psParseNode1);

           case 89:
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(127, psParseNode1);


        // Reached only when the caller passes a number outside 60 to 89 to this method.
        default:
          throw new Exception("Invalid action number found in internal parse table");

        }
      }

/**
 * Handles rules 90 to 119: the remaining wrappers that feed sequence options, the rules that each
 * write one option's number into a keyword node, null type and default entries, and the option
 * maps passed to ExpressionBuilder.
 */
protected ParseNode reduceActions90To119(int action, LRParser lrParser, ObjectStack stack, int top)
      throws Exception
      {

        ParseNode psParseNode1;
        psParseNode1 =
            null;
        switch(action)
        {

        // Cases 90 to 94 unwrap one level in the same way as cases 87 to 89, so every option ends
        // up as a carrier node under symbol 127.
        case 90:
        {
          return new ParseNode(127,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }
        case 91:
        {
          return new ParseNode(127,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }
        case 92:
        {
          return new ParseNode(127,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }
        case 93:
        {
          return new ParseNode(127,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }
        case 94:
        {
          return new ParseNode(127,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }


        // The keyword node at top - 1 becomes the option carrier. Its value is replaced by the
        // type code found for the type name at top - 0.
        case 95:
        {
          ParseNode colNode;
          String typeName;
          int[] arr;
          colNode = (ParseNode) stack.get(top - 1);
          typeName = (String) ((ParseNode) stack.get(top - 0)).value;
          arr = SqlType.lookup(typeName);
          // lookup must return an array whose first entry is 1 and whose second entry is 5, -6, 4
          // or -5. A null array or any other pair raises the error that names the four allowed
          // integer types.
          if(arr == null || arr[0]!=1 || (arr[1]!=5&&arr[1]!=-6&&arr[1]!=4 && arr[1]!=-5))
              throw SqlErrors.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
          colNode.value = new Integer(arr[1]);
          return new ParseNode(119, colNode);
        }
        // The keyword node at top - 1 is reused as the carrier: its intValue keeps naming the
        // option, and its value is overwritten with the number at top - 0. Case 97 does the same
        // under symbol 125.
        case 96:
        {
          ParseNode colNode;
          Number startNode;
          colNode = (ParseNode) stack.get(top - 1);
          startNode = (Number) ((ParseNode) stack.get(top - 0)).value;
          colNode.value = startNode;
          return new ParseNode(120, colNode);
        }
        case 97:
        {
          ParseNode colNode;
          Number startNode;
          colNode = (ParseNode) stack.get(top - 1);
          startNode = (Number) ((ParseNode) stack.get(top - 0)).value;
          colNode.value = startNode;
          return new ParseNode(125, colNode);
        }
        // Stores the number from top - 0 in the carrier under symbol 121, in the same way as cases
        // 96 and 97.
        case 98:
        {
          ParseNode colNode;
          Number minNode;
          colNode = (ParseNode) stack.get(top - 1);
          minNode = (Number)((ParseNode) stack.get(top - 0)).value;
          colNode.value =  minNode;
          return new ParseNode(121, colNode);
        }
        // The one-symbol form clears the carrier's value to null. Cases 101, 103 and 105 do the
        // same for their symbols, while the two-symbol forms 100, 102 and 104 store the number at
        // top - 0 instead.
        case 99:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          minNode.value = null;
          return new ParseNode(122, minNode);

        }
        case 100:
        {
          ParseNode minNode;
          Number num;
          minNode = ((ParseNode) stack.get(top - 1));
          num = (Number) ((ParseNode) stack.get(top - 0)).value;
          minNode.value = num;
          return new ParseNode(122, minNode);

        }
        case 101:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          minNode.value = null;
          return new ParseNode(123, minNode);

        }
        case 102:
        {
          ParseNode minNode;
          Number num;
          minNode = ((ParseNode) stack.get(top - 1));
          num = (Number) ((ParseNode) stack.get(top - 0)).value;
          minNode.value = num;
          return new ParseNode(123, minNode);

        }
        case 103:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          minNode.value = null;
          return new ParseNode(124, minNode);

        }
        case 104:
        {
          ParseNode minNode;
          Number num;
          minNode = ((ParseNode) stack.get(top - 1));
          num = (Number) ((ParseNode) stack.get(top - 0)).value;
          minNode.value = num;
          return new ParseNode(124, minNode);

        }
        case 105:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          minNode.value = null;
          return new ParseNode(126, minNode);

        }
        // Unlike case 105, the keyword node's value is left unchanged before it is wrapped under
        // symbol 126.
        case 106:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          return new ParseNode(126, minNode);

        }
        // Produces a fresh NullType and reads nothing from the stack.
        case 107:
         {
          NullType nt = new NullType();
          return new ParseNode(24, nt);
        }

        // With no default text the NamedItem is built with null; case 109 passes the String found
        // at top - 0 instead. Both use the same first argument, 152.
        case 108:
        {
          NamedItem item;
          item = new NamedItem(152, null);
          return new ParseNode(25, item);
        }


        case 109:
        {
          NamedItem item;
          String defaultExpr;
          defaultExpr = (String) ( (ParseNode) stack.get(top - 0)).value;
          item = new NamedItem(152, defaultExpr);
          return new ParseNode(25, item);
        }
        // Builds the expression from the option map at top - 0 through
        // ExpressionBuilder.fromOptions. Case 111 differs only in the first argument, 142 instead
        // of 141, and in the wrapper class it returns.
        case 110:
        {
          IntKeyHashMap ops;
          ValueExpression expr;
          ops = (IntKeyHashMap) ( (ParseNode) stack.get(top - 0)).value;
          expr = new ValueExpression(ExpressionBuilder.fromOptions(
              141, ops));
          return new ParseNode(22, expr);
        }
        case 111:
        {
          IntKeyHashMap ops;
          BuilderExpression expr;
          ops = (IntKeyHashMap) ( (ParseNode) stack.get(top - 0)).value;
          expr = new BuilderExpression(
              ExpressionBuilder.fromOptions(142, ops));
          return new ParseNode(23, expr);
        }
        case 112:
        {
          BuilderExpression expr;
          // No options give a BuilderExpression wrapping null, not a null node.
          expr = new BuilderExpression(null);
          return new ParseNode(23, expr);
        }
        // Options for ExpressionBuilder use the same carrier scheme as sequence options: the value
        // at top - 0 is a ParseNode whose intValue is the key and whose value is the entry.
        case 113:
        {
          psParseNode1 = (ParseNode) ( (ParseNode) stack.get(top - 0)).value;
          IntKeyHashMap map = new IntKeyHashMap();
          ExpressionBuilder.setOption(map, psParseNode1.intValue, psParseNode1.value);
          return new ParseNode(130, map);
        }
        case 114:
        {
          psParseNode1 = (ParseNode) ( (ParseNode) stack.get(top - 0)).value;
          // The map built by case 113 is at top - 2, past an unread symbol at top - 1. It is
          // updated in place and returned under symbol 130 again.
          IntKeyHashMap map = (IntKeyHashMap) ( (ParseNode) stack.get(top - 2)).value;
          ExpressionBuilder.setOption(map, psParseNode1.intValue, psParseNode1.value);
          return new ParseNode(130, map);
        }
        // Cases 115 and 116 unwrap the inner carrier node under symbol 131, in the same way as the
        // sequence option wrappers.
        case 115:
           {
             return new ParseNode(131,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
           }
        case 116:
        {
          return new ParseNode(131,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }
        // Cases 117 to 120 build a fresh node whose first constructor argument is 143 and whose
        // value is one of 1, 2, 4 or 8, one value per alternative, and return it under symbol 132.
        case 117:
        {
          psParseNode1 = new ParseNode(143, new Integer(1));
          return new ParseNode(132, psParseNode1);

        }
        case 118:
        {
          psParseNode1 = new ParseNode(143, new Integer(2));
          return new ParseNode(132, psParseNode1);

        }
        case 119:
        {
          psParseNode1 = new ParseNode(143, new Integer(4));
          return new ParseNode(132, psParseNode1);


        }

        default:
          throw new Exception("Invalid action number found in internal parse table");

        }
      }


    /**
     * Handles rules 120 to 149: the last keyword alternative, boolean option carriers, array
     * parts, CREATE TABLE assembly from a two-slot pair of column and constraint lists, column
     * definitions, and keyword alternatives that pass their token node on whole.
     */
    protected ParseNode reduceActions120To149(final int aiRuleNum, final LRParser lRParser,
			final ObjectStack oStack, int iTopIndex) throws Exception {

		switch (aiRuleNum) {
		case 120: {
			ParseNode PR0 = new ParseNode(143, new Integer(8));
			return new ParseNode(132, PR0);
		}

		// Cases 121 and 122 build a carrier with first argument 150 holding TRUE or FALSE, so the
		// choice reaches the option map as a Boolean value.
		case 121: {
			ParseNode PR0 = new ParseNode(150, Boolean.TRUE);
			return new ParseNode(133, PR0);
		}

		case 122: {
			ParseNode PR0 = new ParseNode(150, Boolean.FALSE);
			return new ParseNode(133, PR0);
		}

		// First array part: the parent is null, the text comes from top - 2 and the list from top
		// - 1, and the symbol at top - 0 is not read.
		case 123: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			ObjectArrayList ObjectArrayList_2 = (ObjectArrayList) ((ParseNode) oStack.get(iTopIndex - 1)).value;
			ArrayPart column = new ArrayPart(null, clause_1, ObjectArrayList_2);
			return new ParseNode(26, column);
		}

		// Chained array part: the Expression at top - 5 becomes the parent, so each later part
		// points at the one before it.
		case 124: {
			Expression parent = (Expression) (((ParseNode) oStack.get(iTopIndex - 5)).value);
			String clause_2 = (String) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			ArrayPart column = new ArrayPart(parent, clause_2, list);
			return new ParseNode(26, column);
		}

		// Cases 125 and 126 yield null for symbol 115, and case 127 takes the list from top - 1
		// while skipping the symbol at top - 0.
		case 125: {
			return new ParseNode(115, null);
		}

		case 126: {
			return new ParseNode(115, null);
		}

		case 127: {
			ObjectArrayList list = (ObjectArrayList) ((ParseNode) oStack.get(iTopIndex - 1)).value;
			return new ParseNode(115, list);
		}

		// Starts an Expression list under symbol 114. Case 129 appends later expressions to the
		// same list, reading it from top - 2.
		case 128: {
			Expression value = (Expression) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.append(value);
			return new ParseNode(114, list);
		}

		case 129: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Expression value = (Expression) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			list.append(value);
			return new ParseNode(114, list);
		}

		// The node at top - 3 is passed to CreateTableCommand as a ParseNode, not as its value.
		// Column and constraint lists are null, and the body comes from top - 0.
		case 130: {
			ParseNode action = (ParseNode) (oStack.get(iTopIndex - 3));
			Boolean avgCase = (Boolean) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			QualifiedName name = (QualifiedName) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			Object columnBody = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			CreateTableCommand statement = new CreateTableCommand(action, avgCase,
					name, null, null, columnBody);
			return new ParseNode(4, statement);
		}

		// pair[0] holds the column types and pair[1] holds the conditions, or null when no
		// condition was added (see cases 133 and 135).
		case 131: {
			ParseNode action = (ParseNode) (oStack.get(iTopIndex - 5));
			Boolean avgCase = (Boolean) (((ParseNode) oStack.get(iTopIndex - 4)).value);
			QualifiedName name = (QualifiedName) (((ParseNode) oStack.get(iTopIndex - 3)).value);
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			CreateTableCommand statement = new CreateTableCommand(action, avgCase,
					name, pair[0], pair[1], null);
			return new ParseNode(4, statement);
		}

		// The column pair and a trailing body are both given. The body is at top - 0, and the
		// symbol at top - 1 is not read.
		case 132: {
			ParseNode action = (ParseNode) (oStack.get(iTopIndex - 6));
			Boolean avgCase = (Boolean) (((ParseNode) oStack.get(iTopIndex - 5)).value);
			QualifiedName name = (QualifiedName) (((ParseNode) oStack.get(iTopIndex - 4)).value);
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Object body = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			CreateTableCommand statement = new CreateTableCommand(action, avgCase,
					name, pair[0], pair[1], body);
			return new ParseNode(4, statement);
		}

		case 133: {
			CompoundName clause_1 = (CompoundName) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			SqlType type = (SqlType) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// A type whose size() equals -80298029 is refused. The message says more definition
			// information is needed when SqlType.lookup finds the type name, and that the type is
			// incorrect when it does not.
			if (type.size() == -80298029)
				throw SqlErrors.create("Syntax Error: type "
						+ type.getTypeName()
						+ ((SqlType.lookup(type.getTypeName()) != null) ? " need more definition information"
								: " is incorrect"), 270336);
			// The pair always has two slots. The condition slot starts null and is created only by
			// case 135, so a table with no conditions passes null to CreateTableCommand.
			ObjectArrayList pair[] = { new ObjectArrayList(10), null };
			// The column name is joined from the compound name and stored on the type object
			// itself, which then serves as the column's definition in pair[0].
			type.setName(clause_1.joinAll());
			pair[0].append(type);
			return new ParseNode(77, pair);
		}

		// Applies the same size check as case 133, then appends to the column list of the existing
		// pair from top - 3. The symbol at top - 2 is not read.
		case 134: {
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 3)).value);
			CompoundName clause_1 = (CompoundName) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			SqlType type = (SqlType) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			if (type.size() == -80298029)
				throw SqlErrors.create("Syntax Error: type "
						+ type.getTypeName()
						+ ((SqlType.lookup(type.getTypeName()) != null) ? " need more definition information"
								: " is incorrect"), 270336);
			type.setName(clause_1.joinAll());
			pair[0].append(type);
			return new ParseNode(77, pair);
		}

		case 135: {
			ObjectArrayList pair[] = (ObjectArrayList[]) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Condition Condition_1 = (Condition) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// The condition list is created lazily on the first condition, so a pair that only
			// ever went through cases 133 and 134 keeps null in slot 1.
			if (pair[1] == null)
				pair[1] = new ObjectArrayList();
			pair[1].append(Condition_1);
			return new ParseNode(77, pair);
		}

		// Symbol 61 carries either a SelectQuery (case 136) or an Expression (case 137),
		// unchanged.
		case 136: {
			SelectQuery query = (SelectQuery) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(61, query);
		}

		case 137: {
			Expression expr = (Expression) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(61, expr);
		}

		// Cases 138 to 154 wrap the whole token node at top - 0, not its value, as the value of a
		// symbol-34 node, so the token's intValue remains available.
		case 138: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 139: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 140: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 141: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 142: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 143: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 144: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 145: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 146: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 147: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 148: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 149: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}

	/**
	 * Handles rules 150 to 179: the remaining keyword alternatives, identifiers and named
	 * parameters, compound and qualified names, string and value lists, and optional limit forms.
	 */
	protected ParseNode reduceActions150To179(final int aiRuleNum, final LRParser lRParser,
			final ObjectStack oStack, int iTopIndex) throws Exception {

		switch (aiRuleNum) {
		case 150: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 151: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 152: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 153: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		case 154: {
			ParseNode clause_1 = (ParseNode) (oStack.get(iTopIndex - 0));
			return new ParseNode(34, clause_1);
		}

		// An identifier's String passes through under symbol 35. Case 156 instead unwraps a nested
		// ParseNode and takes its String value.
		case 155: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(35, clause_1);
		}

		case 156: {
			ParseNode PR0 = (ParseNode) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			String clause_1 = (String) (PR0.value);
			return new ParseNode(35, clause_1);
		}

		case 157: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(36, clause_1);
		}

		// A column name may also come from a parameter. Only a NamedValue is accepted, and its
		// getName() result becomes the name; any other value raises the syntax error.
		case 158: {
			Object pameter = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			if (pameter instanceof NamedValue) {
				String lastKey = ((NamedValue) pameter).getName();
				return new ParseNode(36, lastKey);
			}
			throw SqlErrors.create(
					"Syntax Error: {v 'columnName'} should be used as column name",
					270336);
		}

		// Starts a compound name from one part. Case 160 adds each further part to the same
		// object, so the parts a, b and c end up as one CompoundName holding three parts.
		case 159: {
			String subPart1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			CompoundName path = new CompoundName(subPart1);
			return new ParseNode(37, path);
		}

		case 160: {
			CompoundName path = (CompoundName) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			path.add(clause_1);
			return new ParseNode(37, path);
		}

		// Starts a String list under symbol 73. Case 162 appends to it in place, reading the list
		// from top - 2.
		case 161: {
			String value = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			ObjectArrayList list = new ObjectArrayList(10);
			list.append(value);
			return new ParseNode(73, list);
		}

		case 162: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			String value = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			list.append(value);
			return new ParseNode(73, list);
		}

		// Symbol 62 carries a raw value (case 163), a NamedValue built by wrapNamed (cases 164 and
		// 165), or a String array of length 0 (case 166) or 1 (case 167).
		case 163: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			return new ParseNode(62, clause_1);
		}

		case 164: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 1)).value;
			String clause_2 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			// The name sits directly after the value here. Case 165 reads the value from top - 2,
			// one symbol further back.
			NamedValue parameter = wrapNamed(clause_1, clause_2);
			return new ParseNode(62, parameter);
		}

		case 165: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 2)).value;
			String clause_2 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			NamedValue parameter = wrapNamed(clause_1, clause_2);
			return new ParseNode(62, parameter);
		}

		case 166: {
			String strs2[] = new String[0];
			return new ParseNode(62, strs2);
		}

		case 167: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			String strs2[] = { clause_1 };
			return new ParseNode(62, strs2);
		}

		// Symbol 80 is a Boolean from top - 0, a list from top - 1, or FALSE when the rule has no
		// symbols to read.
		case 168: {
			Boolean rs = (Boolean) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(80, rs);
		}

		case 169: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			return new ParseNode(80, list);
		}

		case 170: {
			Boolean rs = Boolean.FALSE;
			return new ParseNode(80, rs);
		}

		// Cases 171 and 172 give null or TRUE, so code that reads symbol 38 tests for null rather
		// than for FALSE.
		case 171: {
			return new ParseNode(38, null);
		}

		case 172: {
			Boolean rs = Boolean.TRUE;
			return new ParseNode(38, rs);
		}

		// Symbol 81 is null when no limit is given, the bare Number for a plain limit (case 174),
		// or a one-element Object[] for the percent form (case 175).
		case 173: {
			return new ParseNode(81, null);
		}

		case 174: {
			Number limit = (Number) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			return new ParseNode(81, limit);
		}

		case 175: {
			Number limit = (Number) (((ParseNode) oStack.get(iTopIndex - 1)).value);
			// The check uses intValue, so 100 passes, 150 fails and -1 fails, and a fractional
			// 12.7 is truncated to 12 and passes.
			if (limit.intValue() < 0 || limit.intValue() > 100)
				throw SqlErrors.create(
						"Syntax Error: n of 'top n percent' should between 0~100.",
						270336);
			Object rs[] = { limit };
			return new ParseNode(81, rs);
		}

		// Starts an Object list under symbol 74. Case 177 appends to it in place, reading the list
		// from top - 2.
		case 176: {
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			ObjectArrayList list = new ObjectArrayList(10);
			list.append(clause_1);
			return new ParseNode(74, list);
		}

		case 177: {
			ObjectArrayList list = (ObjectArrayList) (((ParseNode) oStack.get(iTopIndex - 2)).value);
			Object clause_1 = ((ParseNode) oStack.get(iTopIndex - 0)).value;
			list.append(clause_1);
			return new ParseNode(74, list);
		}

		// Cases 178 and 179 build a single-part QualifiedName from the String at top - 0.
		case 178: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			QualifiedName Q1 = new QualifiedName(clause_1);
			return new ParseNode(67, Q1);
		}

		case 179: {
			String clause_1 = (String) (((ParseNode) oStack.get(iTopIndex - 0)).value);
			QualifiedName Q1 = new QualifiedName(clause_1);
			return new ParseNode(67, Q1);
		}

		default:
			throw new Exception(
					"Invalid action number found in internal parse table");

		}
	}


    /**
     * Handles rules 180 to 209: three-part names, table references including functions and derived
     * tables, aliases, index and constraint definitions, joins, and several lists. Each case sets
     * result, and the node is returned after the switch.
     */
    protected ParseNode reduceActions180To209(int action, LRParser parser, ObjectStack stack, int top)
            throws Exception {
        ParseNode result = null;
        Object value = null;
        Object obj1 = null;
        Object obj2 = null;
        Object obj3 = null;
        Object obj4 = null;
        Object obj5 = null;
        Object obj6 = null;
        ParseNode parseNode1 = null;

        switch (action) {
        
        // For three parts x, y and z, the strings fill the first three name slots and the fourth
        // slot is null. A first part equal to _CURRENT_ in any letter case is replaced by null.
        case 180:
            obj1 = ((ParseNode)stack.get(top - 4)).value;
            obj2 = ((ParseNode)stack.get(top - 2)).value;
            obj3 = ((ParseNode)stack.get(top - 0)).value;

            if ( ((String)obj1).equalsIgnoreCase("_CURRENT_") )
                obj1 = null;

            value = new QualifiedName((String)obj1,(String)obj2,(String)obj3,null);
            result = new ParseNode(67,value);
            break;
        // Two-part form: the first name slot is null, and a first part equal to _CURRENT_ in any
        // letter case becomes null as well.
        case 181:
            obj2 = ((ParseNode)stack.get(top - 2)).value;
            obj3 = ((ParseNode)stack.get(top - 0)).value;

            if ( ((String)obj2).equalsIgnoreCase("_CURRENT_") )
                obj2 = null;

            value = new QualifiedName(null,(String)obj2,(String)obj3,null);
            result = new ParseNode(67,value);
            break;
        case 182:

            obj1 = (QualifiedName)((ParseNode)stack.get(top - 0)).value;

            result = new ParseNode(69, obj1);

            break;
        // ExpressionFactory.createFunction receives the function name from top - 3 and the
        // argument list from top - 1 as an array, and the result is wrapped in a FunctionCall.
        case 183:

            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            value = new FunctionCall( ExpressionFactory.createFunction((String)obj2,
                ((ObjectArrayList)obj3).toArray() ) );
            result = new ParseNode(69, value);

            break;
        case 184:

            // refers to the last entry of the current list
            ObjectArrayList list = (ObjectArrayList) parseContext.tokenStack.get3(parseContext.currentState);
            // The list must already hold an entry at the current depth, which case 390 appends
            // when a subquery closes. For a list of three entries, last is 2.
            int last = list.size()-1;

            value = new Reference(last, (TreeNode)list.get3(last),
                parseContext.getConfig() );
            result = new ParseNode(69, value);

            break;
        // The JoinTable at top - 1 is flagged as correlated in place, and the same object is
        // returned.
        case 185:

                obj1 = ((ParseNode)stack.get(top - 1)).value;

                value = obj1;

                ((JoinTable)value).correlated = true;
                result = new ParseNode(69, value);

                break;
        // Builds a derived table from the name at top - 3, the list at top - 1 and the list at top
        // - 6, together with the parse configuration and default name from parseContext.
        case 186:

            obj1 = ((ParseNode)stack.get(top - 6)).value;
            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            value = new DerivedTable((String)obj2,(ObjectArrayList)obj3, (ObjectArrayList)obj1, 
                parseContext.getConfig(),parseContext.getDefaultName());
            result = new ParseNode(69,value);

            break;
        // Cases 187, 188 and 189 give symbol 64 either null or a String from top - 0.
        case 187:

            result = new ParseNode(64, null);

            break;
        case 188:

            obj1 = (String)((ParseNode)stack.get(top - 0)).value;

            result = new ParseNode(64,obj1);

            break;
        case 189:

            obj2 = (String)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(64,obj2);
            break;
        // The alias is applied only when one was given. The QualifiedName itself is returned,
        // changed in place by setAlias.
        case 190:

            obj1 = (QualifiedName)((ParseNode)stack.get(top - 1)).value;
            obj2 = (String)((ParseNode)stack.get(top - 0)).value;

            value = obj1;

            if (obj2!=null) setAlias(obj1,(String)obj2);
            result = new ParseNode(68, value);

            break;
        // Both slots start as the same value, so a single item x gives [x, x]. Cases 192 and 193
        // then overwrite slot 1, so x with y gives [x, y].
        case 191:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            obj2 = new Object[]{obj1,obj1};
            result = new ParseNode(65, obj2);

            break;
        // Overwrites slot 1 of the array created by case 191 in place. Case 193 does the same but
        // reads the array from top - 2.
        case 192:

            obj1 = ((ParseNode)stack.get(top - 1)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((Object[])obj1);
            ((Object[])value)[1] = obj2;
            result = new ParseNode(65, value);

            break;
        case 193:

            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((Object[])obj1);
            ((Object[])value)[1] = obj2;
            result = new ParseNode(65, value);

            break;
        // Starts a list of two-slot arrays under symbol 66. Case 195 appends later arrays to the
        // same list.
        case 194:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = new ObjectArrayList(10);

        ((ObjectArrayList)value).append(((Object[])obj1));
            result = new ParseNode(66, value);

            break;
        case 195:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(((Object[])obj2));
            result = new ParseNode(66, value);

            break;
        // Same alias rule as case 190, but applied to any value and returned under symbol 70.
        case 196:

            obj1 = ((ParseNode)stack.get(top - 1)).value;
            obj2 = (String)((ParseNode)stack.get(top - 0)).value;
            value = obj1;
            if (obj2!=null) setAlias(obj1,(String)obj2);
            result = new ParseNode(70, value);
            break;
        // Reads six values at offsets 14, 11, 9, 6, 3 and 0, reaching fifteen symbols back; the
        // symbols in between are not read.
        case 197:

            obj1 = ((ParseNode)stack.get(top - 14)).value;
            obj2 = ((ParseNode)stack.get(top - 11)).value;
            obj3 = ((ParseNode)stack.get(top - 9)).value;
            obj4 = ((ParseNode)stack.get(top - 6)).value;
            obj5 = ((ParseNode)stack.get(top - 3)).value;
            obj6 = ((ParseNode)stack.get(top - 0)).value;
            value = new IndexDef(obj1,(String)obj2,obj3,(CompoundName)obj4,
            (ObjectArrayList)obj5,(String)obj6,parseContext.getConfig());
            result = new ParseNode(70, value);
            break;
        // Reads five values at offsets 11, 8, 6, 3 and 0 for a ConstraintDef; the symbols in
        // between are not read.
        case 198:
            obj1 = ((ParseNode)stack.get(top - 11)).value;
            obj2 = ((ParseNode)stack.get(top - 8)).value;
            obj3 = ((ParseNode)stack.get(top - 6)).value;
            obj4 = ((ParseNode)stack.get(top - 3)).value;
            obj5 = ((ParseNode)stack.get(top - 0)).value;
            value = new ConstraintDef(obj1,(CompoundName)obj2,
            (CompoundName)obj3,(ObjectArrayList)obj4,(String)obj5,parseContext.getConfig());
            result = new ParseNode(70, value);
            break;
        // The join node at top - 2 supplies the join type in its intValue and a flag in its value.
        // The flag passed on is true only when that value is the Boolean.TRUE instance.
        case 199:

            obj1 = ((ParseNode)stack.get(top - 3)).value;
            parseNode1 = (ParseNode)stack.get(top - 2);
            obj3 = ((ParseNode)stack.get(top - 1)).value;
            obj4 = ((ParseNode)stack.get(top - 0)).value;
            value = new JoinTable(obj1,obj3,parseNode1.intValue, parseNode1.value==Boolean.TRUE,obj4,
            parseContext.getConfig());

            result = new ParseNode(51, value);
            break;
        // Same as case 199, except that the left side must already be a JoinTable, so a chain of
        // joins nests to the left.
        case 200:
            obj1 = ((ParseNode)stack.get(top - 3)).value;
            parseNode1 = (ParseNode)stack.get(top - 2);
            obj3 = ((ParseNode)stack.get(top - 1)).value;
            obj4 = ((ParseNode)stack.get(top - 0)).value;
            value = new JoinTable((JoinTable)obj1,obj3,parseNode1.intValue, parseNode1.value==Boolean.TRUE,obj4,
            parseContext.getConfig());

            result = new ParseNode(51, value);
            break;
        // Symbol 50 is null, a value checked by checkBoolean against the default mode and name
        // (case 202), or a list from top - 1 (case 203).
        case 201:

            result = new ParseNode(50, null);
            break;
        case 202:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = checkBoolean(obj1,
                (parseContext.getDefaultMode()),
                (parseContext.getDefaultName()));
            result = new ParseNode(50,value);

            break;
        case 203:

            obj1 = (ObjectArrayList)((ParseNode)stack.get(top - 1)).value;
            result = new ParseNode(50,obj1);
            break;
        // Cases 204 and 205 pass a table reference through under symbol 71, and case 205 requires
        // a JoinTable.
        case 204:
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(71, obj2);
            break;
        case 205:
            obj1 = (JoinTable)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(71, obj1);
            break;
        // Cases 206 and 207 build the symbol-76 list, and cases 208 and 209 build the symbol-86
        // list, in the same create-then-append way.
        case 206:
            obj1 = ((ParseNode)stack.get(top - 0)).value;
            value = new ObjectArrayList(10);
        ((ObjectArrayList)value).append(obj1);
            result = new ParseNode(76, value);
            break;
        case 207:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(obj2);
            result = new ParseNode(76, value);
            break;
        case 208:

            obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = new ObjectArrayList(10);
        ((ObjectArrayList)value).append(obj1);
            result = new ParseNode(86, value);

            break;
        case 209:

            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(obj2);
            result = new ParseNode(86, value);

            break;

        default:
            throw new Exception("Invalid action number found in internal parse table");
        }
        return result;
    }
    /**
     * Handles rules 210 to 239: expression conversion, column type modifiers and array dimensions,
     * type declarations with size, precision or literal arguments, and several optional clauses
     * and name lists.
     */
    protected ParseNode reduceActions210To239(int action, LRParser parser, ObjectStack stack, int top)
            throws Exception {
        ParseNode result = null;
        Object value = null;
        Object obj1 = null;
        Object obj2 = null;
        Object obj3 = null;

        switch (action) {
        
        // The value is converted by ExpressionFactory.convert using the default mode and name from
        // parseContext.
        case 210:
            obj1 = ((ParseNode)stack.get(top - 0)).value;
            value = ExpressionFactory.convert(obj1,
                (parseContext.getDefaultMode()),
                (parseContext.getDefaultName()));
            result = new ParseNode(85,value);

            break;

        case 211:
            obj1 = (SqlType)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(58, obj1);
            break;
        // Each modifier rule mutates the SqlType on its left and returns the same instance, so
        // several modifiers written in a row accumulate on one object.
        case 212:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setAutoIncrement(true);
            result = new ParseNode(58, obj1);
            break;
        case 213:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setUnsigned(true);
            result = new ParseNode(58, obj1);
            break;
        case 214:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setArray(true);
            result = new ParseNode(58, obj1);
            break;
        // The default value at top - 0 is stored as read, with no conversion.
        case 215:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            ((SqlType)obj1).setDefaultValue(obj2);
            result = new ParseNode(58, obj1);
            break;
        // setNullable receives 1 here and 0 in case 217, which reads the type from top - 2 because
        // its rule is one symbol longer.
        case 216:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setNullable(1);
            result = new ParseNode(58, obj1);
            break;
        case 217:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            ((SqlType)obj1).setNullable(0);
            result = new ParseNode(58, obj1);
            break;
        case 218:
            obj1 = ((ParseNode)stack.get(top - 1)).value;
            ((SqlType)obj1).setPrimaryKey(true);
            result = new ParseNode(58, obj1);
            break;
        case 219:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = ((ParseNode)stack.get(top - 0)).value;
            ((SqlType)obj1).setRemarks((String)obj2);
            result = new ParseNode(58, obj1);
            break;
        // Symbol 60 starts with the plain type. Cases 221 and 222 then add array dimensions to
        // that same object.
        case 220:
            obj1 = (SqlType)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(60, obj1);
            break;
        // The form written without a number records the dimension as -1.
        case 221:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            ((SqlType)obj1).addArrayDimension(-1);
            result = new ParseNode(60, obj1);
            break;
        case 222:
            obj1 = (SqlType)((ParseNode)stack.get(top - 3)).value;
            obj2 = ((ParseNode)stack.get(top - 1)).value;
            // The dimension must be positive: 0 or -3 fails, and 4 adds a dimension of 4. intValue
            // truncates first, so 0.5 becomes 0 and fails.
            if ( ((Number)obj2).intValue() <=0 )
                throw SqlErrors.create("The dimension of array "+
                "can not be "+obj2+".", 270336);

            ((SqlType)obj1).addArrayDimension( ((Number)obj2).intValue() );
            result = new ParseNode(60, obj1);
            break;
        // Type with no arguments: SqlType.defaultFor builds it from the compound name alone.
        case 223:
            obj1 = ((ParseNode)stack.get(top - 0)).value;
            value = SqlType.defaultFor((CompoundName)obj1);
            result = new ParseNode(59, value);

            break;
        // One numeric argument: the size at top - 1 is turned into an int and passed to
        // SqlType.forSize.
        case 224:

        int size;
        obj1 = ((ParseNode)stack.get(top - 3)).value;

            obj2 = ((ParseNode)stack.get(top - 1)).value;

            size = ((Number)obj2).intValue();

            value = SqlType.forSize((CompoundName)obj1, size);

            result = new ParseNode(59, value);

            break;
        // Two numeric arguments: precision from top - 3 and scale from top - 1, both turned into
        // int values.
        case 225:

            int precision;
            obj1 = ((ParseNode)stack.get(top - 5)).value;
            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            precision = ((Number)obj2).intValue();
            int scale = ((Number)obj3).intValue();

            value = SqlType.forPrecision((CompoundName)obj1, precision, scale);
            result = new ParseNode(59, value);

            break;
        // A literal argument; the final flag passed to forLiteral is false here and true in case
        // 227.
        case 226:

            obj1 = ((ParseNode)stack.get(top - 3)).value;
            obj2 = ((ParseNode)stack.get(top - 1)).value;

            String literal = (String)obj2;

            value = SqlType.forLiteral((CompoundName)obj1, literal, false);

            result = new ParseNode(59, value);

            break;
        case 227:

            obj1 = ((ParseNode)stack.get(top - 3)).value;
            obj2 = ((ParseNode)stack.get(top - 1)).value;

            literal = (String)obj2;

            value = SqlType.forLiteral((CompoundName)obj1, literal, true);

            result = new ParseNode(59, value);

            break;
        // Text and number arguments: the String at top - 3 and the int value of the number at top
        // - 1 go to forTextLength.
        case 228:

            obj1 = ((ParseNode)stack.get(top - 5)).value;
            obj2 = ((ParseNode)stack.get(top - 3)).value;
            obj3 = ((ParseNode)stack.get(top - 1)).value;

            value = SqlType.forTextLength((CompoundName)obj1,
                (String)obj2,
                ((Number)obj3).intValue());

            result = new ParseNode(59, value);

            break;
        // Symbol 45 is null or the result of checkBoolean, the same check that cases 202 and 242
        // use.
        case 229:

            result = new ParseNode(45, null);

            break;
        case 230:

        obj1 = ((ParseNode)stack.get(top - 0)).value;

            value = checkBoolean(obj1,
                (parseContext.getDefaultMode()),
                (parseContext.getDefaultName()));
            result = new ParseNode(45,value);

            break;
        // Symbol 41 is null, a list (case 232) or a single String (case 233).
        case 231:

            result = new ParseNode(41, null);
            break;
        case 232:
            obj2 = (ObjectArrayList)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(41, obj2);
            break;
        case 233:
            obj1 = (String)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(41, obj1);
            break;
        // Cases 234 and 235 build a String list under symbol 42, appending in place.
        case 234:
            obj1 = (String)((ParseNode)stack.get(top - 0)).value;
            value = new ObjectArrayList(10);
        ((ObjectArrayList)value).append(obj1);
            result = new ParseNode(42, value);
            break;
        case 235:
            obj1 = ((ParseNode)stack.get(top - 2)).value;
            obj2 = (String)((ParseNode)stack.get(top - 0)).value;
            value = ((ObjectArrayList)obj1);
        ((ObjectArrayList)value).append(obj2);
            result = new ParseNode(42, value);
            break;
        // Cases 236 to 239 give null or a list for symbol 39, and null or TRUE for symbol 47.
        case 236:

            result = new ParseNode(39, null);

            break;
        case 237:
            obj1 = (ObjectArrayList)((ParseNode)stack.get(top - 0)).value;
            result = new ParseNode(39, obj1);
            break;
        case 238:

            result = new ParseNode(47, null);

            break;
        case 239:

            value = Boolean.TRUE;
            result = new ParseNode(47, value);

            break;


        default:
            throw new Exception("Invalid action number found in internal parse table");
        }
        return result;
    }




    // Reduce actions 240 to 269 of the generated parse table.
    protected ParseNode reduceActions240To269(int reduceActionId, LRParser parser,
                           ObjectStack stack, int top)
            throws Exception {
        // Handles rules 240 to 269: optional flags and checks, five-slot option arrays, number and
        // expression pairs, attribute lists, and primary values.
        switch (reduceActionId) {

        // Together with case 239, symbol 47 is null, TRUE or FALSE depending on the rule.
        case 240:
        {

            Boolean result = Boolean.FALSE;
            return new ParseNode(47, result);
            }
        case 241:
        {

            return new ParseNode(46, null);
        }
        // Same checkBoolean call as cases 202 and 230, with the result under symbol 46.
        case 242:
        {

            Object resultObj = checkBoolean(((ParseNode) stack.get(top - 0)).
                               value, parseContext.getDefaultMode(),
                    parseContext.getDefaultName());
            return new ParseNode(46, resultObj);
        }
        case 243:
        {

            return new ParseNode(43, null);
            }
        // Builds a five-slot array: the first value, TRUE when the node at top - 4 has a non-zero
        // intValue and null otherwise, TRUE for this form, the second value and the third value.
        case 244:
        {

            Object first = ((ParseNode) stack.get(top - 5)).value;
            ParseNode typeNode = ((ParseNode) stack.get(top - 4));
            Object second = ((ParseNode) stack.get(top - 2)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            Object thisVariable = new Object[] {
                                  first, (typeNode.intValue != 0) ? Boolean.TRUE : null, Boolean.TRUE,
                                  second, third};
            return new ParseNode(43, thisVariable);
        }
        // Same layout as case 244 but with FALSE in slot 2, and the second value is read from top
        // - 3 instead of top - 2.
        case 245:
        {


            Object first = ((ParseNode) stack.get(top - 5)).value;
            ParseNode typeNode = ((ParseNode) stack.get(top - 4));
            Object second = ((ParseNode) stack.get(top - 3)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            Object thisVariable = new Object[] {
                                  first, (typeNode.intValue != 0) ? Boolean.TRUE : null, Boolean.FALSE,
                                  second, third};
            return new ParseNode(43, thisVariable);
        }
        // As case 244 with slot 0 null; case 247 is the same with FALSE in slot 2 and the second
        // value from top - 3.
        case 246:
        {

            ParseNode typeNode = ((ParseNode) stack.get(top - 4));

            Object second = ((ParseNode) stack.get(top - 2)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            Object thisVariable = new Object[] {
                                  null, (typeNode.intValue != 0) ? Boolean.TRUE :
                                  null, Boolean.TRUE, second, third};
            return new ParseNode(43, thisVariable);
        }
        case 247:
        {

            ParseNode typeNode = ((ParseNode) stack.get(top - 4));

            Object second = ((ParseNode) stack.get(top - 3)).value;
            Object third = ((ParseNode) stack.get(top - 0)).value;
            Object thisVariable = new Object[] {
                                  null, (typeNode.intValue != 0) ? Boolean.TRUE :
                                  null, Boolean.FALSE, second, third};
            return new ParseNode(43, thisVariable);
        }
        // Symbol 40 is null or the list from top - 0.
        case 248:
        {

            return new ParseNode(40, null);
            }
        case 249:
        {


            ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.get(
                    top - 0)).value;

            return new ParseNode(40, list);
            }
        // Symbol 48 is null or a two-slot array. With one value v the array is [null, v]; with two
        // values a and b it is [a, b].
        case 250:
        {

            return new ParseNode(48, null);
            }
        case 251:
        {


            Number data1D = (Number) ((ParseNode) stack.get(top - 0)).value;
            Object[] item = new Object[] {
                            null, data1D};
            return new ParseNode(48, item);
            }
        case 252:
        {


            Number ret = (Number) ((ParseNode) stack.get(top - 2)).value;
            Number data1D = (Number) ((ParseNode) stack.get(top - 0)).value;
            Object[] item = new Object[] {
                            ret, data1D};
            return new ParseNode(48, item);
            }
        // Cases 253 and 254 use the same two-slot layout for Expression values.
        case 253:
        {

            Expression data1D = (Expression) ((ParseNode) stack.get(top - 0)).value;
            Object[] item = new Object[] {
                            null, data1D};
            return new ParseNode(48, item);
            }
        case 254:
        {


            Expression ret = (Expression) ((ParseNode) stack.get(top - 2)).value;
            Expression data1D = (Expression) ((ParseNode) stack.get(top - 0)).value;

            Object[] item = new Object[] {
                            ret, data1D};
            return new ParseNode(48, item);
            }
        // Symbol 49 is null or TRUE.
        case 255:
        {

            return new ParseNode(49, null);
            }
        case 256:
        {

            Boolean result = Boolean.TRUE;
            return new ParseNode(49, result);
            }
        // Starts the symbol-88 list, and case 258 appends later elements in place.
        case 257:
        {

            Object element = ( (ParseNode) (stack.get(top - 0))).value;
            ObjectArrayList list = new ObjectArrayList(10);
            list.append(element);
            return new ParseNode(88, list);
            }
        case 258:
        {

            ObjectArrayList list = (ObjectArrayList) ( (ParseNode) (stack.get(top - 2))).value;
            Object element = ( (ParseNode) (stack.get(top - 0))).value;
            list.append(element);
            return new ParseNode(88, list);
        }
        // Symbol 87 is a value from top - 0, a value from top - 1, or, in case 261, a one-element
        // Object[] wrapping the value at top - 1.
        case 259:
        {


            Object result = ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(87, result);
            }
        case 260:
        {


            Object attribute = ( (ParseNode) (stack.get(top - 1))).value;

            return new ParseNode(87, attribute);
            }
        case 261:
        {
            Object inner = ( (ParseNode) (stack.get(top - 1))).value;

            Object[] wrapped = new Object [] {inner};
            return new ParseNode(87, wrapped);
            }
        // Cases 262 to 268 pass a primary value through under symbol 89, except that case 264
        // wraps LiteralData in a ConstantExpression and case 266 yields null.
        case 262:
        {

            Number result = (Number) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, result);
            }
        case 263:
        {

            String result = (String) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, result);
            }
        case 264:
        {

            LiteralData literal = (LiteralData)
                                  ( (ParseNode) (stack.get(top - 0))).value;

            ConstantExpression constant = new ConstantExpression(literal);
            return new ParseNode(89, constant);
            }
        case 265:
        {

            Object result = ( (ParseNode) (stack.get(top - 0))).value;
            return new ParseNode(89, result);
            }
        case 266:
        {

            return new ParseNode(89, null);
            }
        case 267:
        {

            Object result = ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, result);
            }
        case 268:
        {


            Expression attribute = (Expression) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, attribute);
            }
        case 269:
        {

            // The list comes from top - 1, so the symbols at top - 2 and top - 0 are not read.
            ObjectArrayList list
                                  = (ObjectArrayList) ( (ParseNode) (stack.
                    get(top - 1))).value;

            // a single element stands for itself, several become an array
            Object o = (list.size() == 1) ? list.get3(0) : list.toArray();

            return new ParseNode(89, o);
        }
        default:
            throw new Exception("Invalid action number found in " +
                                "internal parse table");
        }
    }

    // Reduce actions 270 to 299 of the generated parse table.
    protected ParseNode reduceActions270To299(int reduceActionId, LRParser parser,
                           ObjectStack stack, int top)
            throws Exception {
        // Handles rules 270 to 299: list functions, binary operators folded through evalBinary,
        // unary operators built by ExpressionFactory.createUnary, and predicates for IN, pattern
        // matching, BETWEEN and subquery links.
        switch (reduceActionId) {

        case 270:
        {


            ObjectArrayList params = (ObjectArrayList) ( (ParseNode) (stack.get(
                    top - 0))).value;
            // The whole list becomes the argument array of a FunctionExpression with code -2; case
            // 416 does the same for symbol 90.
            FunctionExpression function = new FunctionExpression(-2, params.toArray());
            return new ParseNode(89, function);
            }
        // Cases 271 to 277 and 279 pass a fixed operator code to evalBinary, together with the
        // operands at top - 2 and top - 0.
        case 271:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1051, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 272:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1061, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 273:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1062, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 274:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1052, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 275:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1053, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 276:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1054, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 277:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).
                            value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                            value;
            Object result = evalBinary(1055, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 278:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;

            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;

            // This operator is built as a FunctionExpression with code 17 and two arguments,
            // instead of going through evalBinary.
            FunctionExpression func = new FunctionExpression(17, new Object[] {lValue, rValue});

            return new ParseNode(89, func);
            }
        case 279:
        {
            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(1036, lValue, rValue);

            return new ParseNode(89, result);
            }
        // In cases 280 to 282 the operator code is taken from the intValue of the middle node, so
        // one rule covers every operator that node can carry.
        case 280:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            ParseNode filter = ( (ParseNode) (stack.get(top - 1)));
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(filter.intValue, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 281:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            ParseNode filter = ( (ParseNode) (stack.get(top - 1)));
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(filter.intValue, lValue, rValue);
            return new ParseNode(89, result);
            }
        case 282:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            ParseNode filter = ( (ParseNode) (stack.get(top - 1)));
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(filter.intValue, lValue, rValue);
            return new ParseNode(89, result);

            }
        case 283:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = evalBinary(1042, lValue, rValue);
            return new ParseNode(89, result);

            }
        case 284:
        {

            Object lValue = ( (ParseNode) (stack.get(top - 2))).value;
            Object rValue = ( (ParseNode) (stack.get(top - 0))).
                    value;

            Object result = evalBinary(1043, lValue, rValue);


            return new ParseNode(89, result);
            }
        // Cases 285, 286 and 288 wrap the operand at top - 0 with a fixed unary code, and case 287
        // passes it through unchanged.
        case 285:
        {

            Object arg = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = ExpressionFactory.createUnary(1041, arg);
            return new ParseNode(89, result);
            }
        case 286:
        {

            Object arg = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = ExpressionFactory.createUnary(1026, arg);
            return new ParseNode(89, result);
            }
        case 287:
        {

            Object u = ( (ParseNode) (stack.get(top - 0))).value;
            return new ParseNode(89, u);
            }
        case 288:
        {
            Object arg = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = ExpressionFactory.createUnary(1058, arg);
            return new ParseNode(89, result);
            }
        case 289:
        {

            Object u = ( (ParseNode) (stack.get(top - 2))).value;
            // The Boolean at top - 1 picks the code: null gives 1077 and any non-null value gives
            // 1076.
            Object result = ExpressionFactory.createUnary(
                    (Boolean) ( (ParseNode) (stack.get(top - 1))).value == null ? 1077 : 1076,
                    u);
            return new ParseNode(89, result);
            }
        case 290:
        {

            Object u = ( (ParseNode) (stack.get(top - 2))).value;
            Boolean s = (Boolean) ( (ParseNode) (stack.get(top - 1))).
                        value;
            Object v = ( (ParseNode) (stack.get(top - 0))).value;
            // The left side must reduce to a single value after unwrapSingle; an Object[] left
            // side is a syntax error.
            Object data1 = unwrapSingle(u);
            if (data1 instanceof Object[]) {
                throw SqlErrors.create("Syntax Error on IN expression.",
                                                  270336);
            }
            Object data2 = unwrapSingle(v);
            // A subquery on the right gets linkType 1081 before the predicate is built.
            if (data2 instanceof SubQuery) {
                ((SubQuery) data2).linkType = 1081;

            }

            PredicateExpression result = PredicateExpression.
                                                 createIn(data1, s, data2);

            return new ParseNode(89, result);
            }
        // Applies the same left-side check as case 290, then yields only a Boolean: FALSE when the
        // flag at top - 2 is null and TRUE otherwise.
        case 291:
        {

            Object u = ( (ParseNode) (stack.get(top - 3))).value;
            Boolean s = (Boolean) ( (ParseNode) (stack.get(top - 2))).
                        value;

            if (unwrapSingle(u) instanceof Object[]) {
                throw SqlErrors.create("Syntax Error on IN expression.",
                                                  270336);
            }

            Boolean result
                                   = (s == null) ? Boolean.FALSE : Boolean.TRUE;

            return new ParseNode(89, result);
            }
        // The operator node at top - 2 supplies both the match code in its intValue and a Boolean
        // in its value; the escape Character comes from top - 0.
        case 292:
        {

            Object u = ( (ParseNode) (stack.get(top - 3))).value;
            ParseNode operatorNode = ( (ParseNode) (stack.get(top - 2)));
            Object pattern = ( (ParseNode) (stack.get(top - 1))).value;
            Character escape = (Character) ( (ParseNode) (stack.get(top - 0))).value;
            PredicateExpression result = PredicateExpression.createMatch(operatorNode.intValue, u,
                    pattern, escape, (Boolean) operatorNode.value);

            return new ParseNode(89, result);
            }
        case 293:
        {
            Object u = ( (ParseNode) (stack.get(top - 0))).value;
            return new ParseNode(89, u);
            }
        // The operands are read from every second symbol, top - 5, top - 3 and top - 1, with the
        // flag at top - 7. The final argument is TRUE here and null in case 295.
        case 294:
        {
            Boolean v1 = (Boolean) ( (ParseNode) (stack.get(top - 7))).value;
            Object result = PredicateExpression.createBetween(
                    ( (ParseNode) (stack.get(top - 5))).value, v1,
                    ( (ParseNode) (stack.get(top - 3))).value,
                    ( (ParseNode) (stack.get(top - 1))).value, Boolean.TRUE);

            return new ParseNode(89, result);
            }
        case 295:
        {

            Object u = ( (ParseNode) (stack.get(top - 4))).value;
            Boolean v1 = (Boolean) ( (ParseNode) (stack.get(top - 3))).
                         value;
            Object w = ( (ParseNode) (stack.get(top - 2))).value;

            Object z = ( (ParseNode) (stack.get(top - 0))).value;
            Object result = PredicateExpression.createBetween(u, v1, w, z, null);

            return new ParseNode(89, result);
            }
        // Cases 296 to 299 return a SubQuery, setting linkType to 1082, 1083 or 1084 for the three
        // marked forms; case 297 also wraps it in a PredicateExpression with code 1082.
        case 296:
        {

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;

            return new ParseNode(89, arg);
            }
        case 297:
        {

            Boolean s = (Boolean) ( (ParseNode) (stack.get(top - 1))).
                        value;

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;
            arg.linkType = 1082;

            PredicateExpression result = new PredicateExpression(1082, s, arg);

            return new ParseNode(89, result);
            }
        case 298:
        {

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;
            arg.linkType = 1083;

            return new ParseNode(89, arg);
            }
        case 299:
        {

            SubQuery arg = (SubQuery) ( (ParseNode) (stack.get(top - 0))).value;
            arg.linkType = 1084;

            return new ParseNode(89, arg);
            }
        default:
            throw new Exception("Invalid action number found in " +
                                "internal parse table");
        }
    }



    // Semantic actions run by the LR parser on each reduction; the result is wrapped in a ParseNode keyed by the rule's symbol.
    protected ParseNode reduceActions360To389(int action, LRParser parser, ObjectStack stack, int yyvsp) throws Exception {
        // Handles rules 360 to 389: optional keyword flags, typed names, slash-joined paths,
        // selections, insert specifications, column entries tagged by kind, and the step that
        // opens a subquery level. There is no default label; any other number falls through to the
        // throw after the switch.
        switch(action) {
            // Symbols 107, 108, 109, 82 and 83 are flags: the empty form yields null and the
            // keyword form yields a fixed Boolean.
            case 360: {
                final Object yyval = null;
                return new ParseNode(107, yyval);
            }
            case 361: {
                final Object yyval = null;
                return new ParseNode(107, yyval);
            }
            case 362: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(107, yyn1util0);
            }
            case 363: {
                final Object yyval = null;
                return new ParseNode(108, yyval);
            }
            case 364: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(108, yyn1util0);
            }
            case 365: {
                final Object yyval = null;
                return new ParseNode(109, yyval);
            }
            case 366: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(109, yyn1util0);
            }
            case 367: {
                final Object yyval = null;
                return new ParseNode(110, yyval);
            }
            // Symbol 110 is null or the value at top - 0, passed through unchanged.
            case 368: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                return new ParseNode(110, yyn1util0);
            }
            // Builds a TypedName from the flag at top - 1 and the name at top - 0.
            case 369: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                yyn3util0 = new TypedName((Boolean) yyn1util0, (String) yyn2util0);
                return new ParseNode(18, yyn3util0);
            }
            case 370: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = (String) yyn1util0;
                return new ParseNode(72, yyn2util0);
            }
            case 371: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                // Joins two path pieces with exactly one added slash when neither side has one: a
                // with b gives a/b, and a/ with b gives a/b. If both sides have one, they are
                // concatenated as they are, so a/ with /b gives a//b.
                if (!((String) yyn1util0).endsWith("/") && !((String) yyn2util0).startsWith("/")) {
                    yyn3util0 = (String) yyn1util0 + '/'+ (String) yyn2util0;
                }
                else {
                    yyn3util0 = (String) yyn1util0 + ((String) yyn2util0);
                }
                return new ParseNode(72, yyn3util0);
            }
            // Selection with no expression; case 373 passes the Expression at top - 0 as the third
            // argument.
            case 372: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                yyn3util0 = new Selection((Boolean) yyn1util0, (QualifiedName) yyn2util0, null);
                return new ParseNode(19, yyn3util0);
            }
            case 373: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn4util0;
                yyn4util0 = new Selection((Boolean) yyn1util0, (QualifiedName) yyn2util0, (Expression) yyn3util0);
                return new ParseNode(19, yyn4util0);
            }
            // Builds an InsertSpec from the flag, the target name and the column map collected by
            // cases 376 and 377.
            case 374: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn4util0;
                yyn4util0 = new InsertSpec((Boolean) yyn1util0,(QualifiedName) yyn2util0,(IntKeyHashMap) yyn3util0);
                return new ParseNode(5, yyn4util0);
            }
            case 375: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                IntKeyHashMap columnValues;
                // The short form builds the map itself: one key, 15, holding a list with the
                // single String from top - 0, and the flag fixed to FALSE.
                ObjectArrayList cv = new ObjectArrayList(10);
                cv.append((String) yyn2util0);
                (columnValues = new IntKeyHashMap()).put(15, cv);
                yyn3util0 = new InsertSpec(Boolean.FALSE, (QualifiedName) yyn1util0, (IntKeyHashMap) columnValues);
                return new ParseNode(5, yyn3util0);
            }
            // The map groups values by the carrier's intValue: each key holds a list, so a key
            // given once maps to a one-element list.
            case 376: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                IntKeyHashMap columns;
                final ParseNode pn = (ParseNode) yyn1util0;
                ObjectArrayList cv = new ObjectArrayList(10);
                cv.append(pn.value);
                (columns = new IntKeyHashMap()).put(pn.intValue, cv);
                yyn2util0 = columns;
                return new ParseNode(78, yyn2util0);
            }
            case 377: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                IntKeyHashMap columns = (IntKeyHashMap) yyn1util0;
                final ParseNode pn = (ParseNode) yyn2util0;
                ObjectArrayList cv = (ObjectArrayList) columns.get(pn.intValue);
                // A repeated key does not replace the earlier entry. Two entries with key k and
                // values x and y give k -> [x, y].
                if (cv == null) {
                    cv = new ObjectArrayList(10);
                    columns.put(pn.intValue, cv);
                }
                cv.append(pn.value);
                yyn3util0 = columns;
                return new ParseNode(78, yyn3util0);
            }
            case 378: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                ((Column) yyn2util0).setLabel((String) yyn1util0);
                // Cases 378 to 380 label the Column at top - 0 with the String at top - 1, then
                // tag it with an inner node whose first argument is 99 or 102.
                yyn3util0 = new ParseNode(99, yyn2util0);
                return new ParseNode(79, yyn3util0);
            }
            case 379: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                ((Column) yyn2util0).setLabel((String) yyn1util0);
                yyn3util0 = new ParseNode(102, yyn2util0);
                return new ParseNode(79, yyn3util0);
            }
            case 380: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                ((Column) yyn2util0).setLabel((String) yyn1util0);
                yyn3util0 = new ParseNode(102, yyn2util0);
                return new ParseNode(79, yyn3util0);
            }
            // Cases 381 to 384 wrap their value in an inner node tagged 73, 100, 15 or 165
            // according to its kind, and return it under symbol 79.
            case 381: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = new ParseNode(73, (String) yyn1util0);
                return new ParseNode(79, yyn2util0);
            }
            case 382: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
                final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn3util0;
                yyn3util0 = new ParseNode(100, new String[] {(String) yyn1util0, (String) yyn2util0} );
                return new ParseNode(79, yyn3util0);
            }
            case 383: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = new ParseNode(15, (String) yyn1util0);
                return new ParseNode(79, yyn2util0);
            }
            case 384: {
                final Object yyval = null;
                final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
                Object yyn2util0;
                yyn2util0 = new ParseNode(165, (Condition) yyn1util0);
                return new ParseNode(79, yyn2util0);
            }
            case 385: {
                final Object yyval = null;
                return new ParseNode(82, yyval);
            }
            case 386: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.TRUE;
                return new ParseNode(82, yyn1util0);
            }
            case 387: {
                final Object yyval = null;
                return new ParseNode(83, yyval);
            }
            case 388: {
                final Object yyval = null;
                final Object yyn1util0 = Boolean.FALSE;
                return new ParseNode(83, yyn1util0);
            }
            case 389: {
                final Object yyval = null;
                final ParseNode yyn1util0 = (ParseNode) stack.get(yyvsp - 0);
                // Opens a nesting level for a subquery. This must run before the subquery's own
                // reductions so that its entries collect at the new depth; case 390 decrements the
                // depth again when the subquery closes.
                this.parseContext.currentState ++;
                return new ParseNode(136, yyval);
            }
        }
        throw new Exception("Invalid action number found in internal parse table");
    }//action:389

    /**
     * Handles rules 390 to 419: closing a subquery level, named references to that subquery,
     * reference lists, column and table conditions, index scan definitions, and primary values for
     * symbol 90.
     */
    protected ParseNode reduceActions390To419(int action, LRParser parser, ObjectStack stack, int yyvsp) throws Exception {
        switch(action) {
            case 390: {
            final Object yyval = null;
            final Object yyn1util0 = (((ParseNode)stack.get(yyvsp - 2)).value);
            final ExprNode expr1 = (ExprNode) (yyn1util0 != null ?  ((ExprNode) (((ParseNode)stack.get(yyvsp - 2)).value)) : null);
            final Object yyn2util0 = (((ParseNode)stack.get(yyvsp - 3)).value);
            final ParseNode  statOff = (ParseNode) ((ParseNode)stack.get(yyvsp - 3));
            final Object yyn3util0 = (((ParseNode)stack.get(yyvsp - 1)).value);
            final SelectQuery query = (SelectQuery) yyn3util0;
            final Object yyn4util0 = (((ParseNode)stack.get(yyvsp - 0)).value);
            final ParseNode  stat2off = (ParseNode) ((ParseNode)stack.get(yyvsp - 0));
            // The subquery's source text is cut from the SQL between the left position of the node
            // at top - 3 and the right position of the node at top - 0. For left 14 and right 40
            // it is the 26 characters at indices 14 to 39.
            query.sourceText = this.parseContext.sql.substring((int)statOff.left, (int)stat2off.right);
            final TreeNode selectNode = new TreeNode(query);
            final ExprNode expr2 = new ExprNode(query.sourceText);
            // When no list exists for the current depth, the subquery keeps no children and expr2
            // gets no expression.
            if (parseContext.tokenStack.size() <= parseContext.currentState) {
            }
            else {
                // the children collected at this nesting level move into the finished query
                selectNode.children = query.children = TreeNode.readChildren((ObjectArrayList) parseContext.tokenStack.removeAndGet(parseContext.currentState));
                query.where = ExprNode.of((ObjectArrayList) parseContext.valueStack.removeAndGet(parseContext.currentState));
                expr2.expr = query.where;
            }
                // Pads both stacks up to currentState entries, so that after the decrement the
                // list of the enclosing depth exists. For example, with currentState 1 and no
                // lists at all, one empty list is added to each stack, and the depth drops to 0.
                for (; parseContext.tokenStack.size() < parseContext.currentState; ) {
                    parseContext.tokenStack.append(new ObjectArrayList(5));
                    parseContext.valueStack.append(new ObjectArrayList(5));
                }
            this.parseContext.currentState --;
            // The finished subquery becomes the last entry of the enclosing depth's lists, which
            // is where cases 184, 391 and 392 look for it.
            final ObjectArrayList stack3 = (ObjectArrayList) this.parseContext.tokenStack.get3(this.parseContext.currentState);
            stack3.append(selectNode);
            final ObjectArrayList valueStack3 = (ObjectArrayList) this.parseContext.valueStack.get3(this.parseContext.currentState);
            valueStack3.append(expr2);
            return new ParseNode(30, expr2);
        }
        // Marks the subquery expression at top - 0 as resolved and makes a Reference to the last
        // entry of the current depth's list. That entry is the subquery case 390 just appended,
        // and the reference is named with the String at top - 2.
        case 391: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            ((ExprNode)yyn3util0).setResolved(true);
            Object yyn4util0;
            final ObjectArrayList stack3 = (ObjectArrayList) this.parseContext.tokenStack.get3(this.parseContext.currentState);
            final int n = stack3.size() - 1;
            final Reference r = new Reference(n, (TreeNode) stack3.get3(n),parseContext.getConfig());
            r.setName((String) yyn1util0);
            yyn4util0 = r;
            return new ParseNode(31, yyn4util0);
        }
        case 392: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 5)).value;
            final Object     yyn2util0 = ((ParseNode) stack.get(yyvsp - 3)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            ((ExprNode)yyn4util0).setResolved(true);
            Object yyn5util0;
            final ObjectArrayList stack4 = (ObjectArrayList) this.parseContext.tokenStack.get3(this.parseContext.currentState);
            final int n = stack4.size() - 1;
            final Reference r = new Reference(n, (TreeNode) stack4.get3(n),parseContext.getConfig());
            r.setName((String) yyn1util0);
            // The long form also attaches the column list from top - 3 as the reference's extra
            // columns.
            r.extraColumns = (ObjectArrayList) yyn2util0;
            yyn5util0 = r;
            return new ParseNode(31, yyn5util0);
        }
        // Cases 393 and 394 build the Reference list under symbol 32, appending in place; symbol
        // 33 is null or that list.
        case 393: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            final ObjectArrayList refs = new ObjectArrayList(10);
            refs.append((Reference)yyn1util0);
            yyn2util0 = refs;
            return new ParseNode(32, yyn2util0);
        }
        case 394: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            final ObjectArrayList refs = (ObjectArrayList) yyn1util0;
            refs.append((Reference)yyn2util0);
            yyn3util0 = refs;
            return new ParseNode(32, yyn3util0);
        }
        case 395: {
            final Object yyval = null;
            return new ParseNode(33, yyval);
        }
        case 396: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = (ObjectArrayList) yyn1util0;
            return new ParseNode(33, yyn2util0);
        }
        // Cases 397 to 400 build Conditions with kind 116 or 94. The named forms take the name
        // from top - 4, and the unnamed forms pass null; the column list comes from top - 1 in
        // both.
        case 397: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn3util0;
            final Condition cond = new Condition(116, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            yyn3util0 = cond;
            return new ParseNode(134, yyn3util0);
        }
        case 398: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn2util0;
            final Condition cond = new Condition(116, null, (ObjectArrayList) yyn1util0);
            yyn2util0 = cond;
            return new ParseNode(134, yyn2util0);
        }
        case 399: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn3util0;
            final Condition cond = new Condition(94, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            yyn3util0 = cond;
            return new ParseNode(134, yyn3util0);
        }
        case 400: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn2util0;
            final Condition cond = new Condition(94, null, (ObjectArrayList) yyn1util0);
            yyn2util0 = cond;
            return new ParseNode(134, yyn2util0);
        }
        // A kind-113 condition with no column list; its value comes from top - 1 and is set
        // directly on the object.
        case 401: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 5)).value;
            final String yyn2util0 = (String) ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn5util0;
            final Condition cond = new Condition(113, (String) yyn1util0, null);
            cond.value = yyn3util0;
            yyn5util0 = cond;
            return new ParseNode(134, yyn5util0);
        }
        // Foreign-key style condition: columns from top - 7, referenced table and columns from top
        // - 4 and top - 2, and the option code from the intValue of the node at top - 0.
        case 402: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 10)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 7)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final ParseNode onUpdateClause = (ParseNode) stack.get(yyvsp - 0);
            Object yyn6util0;
            final Condition cond = new Condition(166, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            cond.refTable = (String) yyn3util0;
            cond.refColumns = (ObjectArrayList) yyn4util0;
            cond.option = onUpdateClause.intValue;
            yyn6util0 = cond;
            return new ParseNode(134, yyn6util0);
        }
        case 403: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 9)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 6)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 3)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            Object yyn5util0;
            final Condition cond = new Condition(166, (String) yyn1util0, (ObjectArrayList) yyn2util0);
            cond.refTable = (String) yyn3util0;
            cond.refColumns = (ObjectArrayList) yyn4util0;
            // Both column lists must have the same length: two columns against two referenced
            // columns pass, two against three raise the error with code 270337.
            if(cond.columns.size() != cond.refColumns.size()) {
                throw SqlErrors.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list",270337);
            }
            yyn5util0 = cond;
            return new ParseNode(134, yyn5util0);
        }
        // Cases 404 to 407 pass the node at top - 2 or top - 5 whole, as a ParseNode, to
        // IndexScanBase. The column list is null in the short forms and read from top - 2 in the
        // long forms.
        case 404: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 2);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn4util0;
            yyn4util0 = new IndexScanBase(pcuOff, (QualifiedName) yyn2util0, null, (SelectQuery) yyn3util0);
            return new ParseNode(29, yyn4util0);
        }
        case 405: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 5);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn5util0;
            yyn5util0 = new IndexScanBase(pcuOff,(QualifiedName) yyn2util0, (ObjectArrayList) yyn3util0, (SelectQuery) yyn4util0);
            return new ParseNode(29, yyn5util0);
        }
        case 406: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 2);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 1)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn4util0;
            yyn4util0 = new IndexScanBase(pcuOff, (QualifiedName) yyn2util0, null, (SelectQuery) yyn3util0);
            return new ParseNode(29, yyn4util0);
        }
        case 407: {
            final Object yyval = null;
            final ParseNode pcuOff = (ParseNode) stack.get(yyvsp - 5);
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 4)).value;
            final Object yyn3util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn4util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn5util0;
            yyn5util0 = new IndexScanBase(pcuOff, (QualifiedName) yyn2util0,  (ObjectArrayList) yyn3util0, (SelectQuery) yyn4util0);
            return new ParseNode(29, yyn5util0);
        }
        case 408: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            final Number n = (Number) yyn1util0;
            yyn2util0 = n;
            return new ParseNode(90, yyn2util0);
        }
        // Cases 408 to 414 pass a primary value to symbol 90. Case 410 wraps a compound name in a
        // NameExpression, and case 412 yields null.
        case 409: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = (String) yyn1util0;
            return new ParseNode(90, yyn2util0);
        }
        case 410: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            final NameExpression s = new NameExpression((CompoundName) yyn1util0);
            yyn2util0 = s;
            return new ParseNode(90, yyn2util0);
        }
        case 411: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = yyn1util0;
            return new ParseNode(90, yyn2util0);
        }
        case 412: {
            final Object yyval = null;
            return new ParseNode(90, yyval);
        }
        case 413: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = (yyn1util0);
            return new ParseNode(90, yyn2util0);
        }
        case 414: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn2util0;
            yyn2util0 = ((Expression) yyn1util0);
            return new ParseNode(90, yyn2util0);
        }
        case 415: {
            final Object yyval = null;
            final ObjectArrayList expr_list = (ObjectArrayList) ((ParseNode)stack.get(yyvsp - 1)).value;
            Object yyn2util0;
            // As in case 269, a one-element list yields its element and a longer list becomes an
            // array: (a) gives a, and (a, b) gives [a, b].
            if (expr_list.size() == 1) {
                yyn2util0 = expr_list.get3(0);
            }
            else {
                yyn2util0 = expr_list.toArray();
            }
            return new ParseNode(90, yyn2util0);
        }
        case 416: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            final ObjectArrayList expr_list = (ObjectArrayList) yyn1util0;
            Object yyn2util0;
            yyn2util0 = new FunctionExpression(-2, expr_list.toArray());
            return new ParseNode(90, yyn2util0);
        }
        // Cases 417 to 419 fold their operands with the same fixed codes as cases 271 to 273, but
        // produce symbol 90.
        case 417: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            yyn3util0 = (evalBinary(1051, yyn1util0, yyn2util0));
            return new ParseNode(90, yyn3util0);
        }
        case 418: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            yyn3util0 = (evalBinary(1061, yyn1util0, yyn2util0));
            return new ParseNode(90, yyn3util0);
        }
        case 419: {
            final Object yyval = null;
            final Object yyn1util0 = ((ParseNode) stack.get(yyvsp - 2)).value;
            final Object yyn2util0 = ((ParseNode) stack.get(yyvsp - 0)).value;
            Object yyn3util0;
            yyn3util0 = (evalBinary(1062, yyn1util0, yyn2util0));
            return new ParseNode(90, yyn3util0);
        }
    }
        // No default label exists, so any number outside 390 to 419 falls through to this throw.
        throw new Exception("Invalid action number found in internal parse table");
    }//action:419
}

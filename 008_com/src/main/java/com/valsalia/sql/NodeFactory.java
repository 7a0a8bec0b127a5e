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

/*
 * Parser reduce actions that build statement, sequence and option nodes from the parse stack.
 */
class NodeFactory {
  /**
   * Dereferenced without a null check in cases 65 and 74, so it must be set before those
   * reductions run.
   */
  SelectParser parseContext;
  /**
   * Builds the node for one reduction of a statement, sequence or option production. In stack, top
   * - 0 is the last right-hand-side symbol and top - n lies n symbols earlier; skipped offsets are
   * symbols whose values are not read. Every non-default branch returns, so no case falls through.
   */
  private ParseNode reduceStatement(int action, LRParser lrParser, ObjectStack stack, int top)
      throws Exception
      {

        ParseNode psParseNode1, psParseNode2;
        psParseNode1 = psParseNode2 =
            null;
        switch(action)
        {

        case 60:
        {
          ColumnAssignment assignExpr;
          CompoundName cName;
          cName = ( (CompoundName) ( (ParseNode) stack.
              get(top - 2)).value);
          ParseNode assignExprNode = (ParseNode) stack.get(top -1);
          String rightExpr = (String) ( (ParseNode) stack.get(top - 0)).value;
          // Only assignment kinds 1101 and 1105 are accepted. Both give the same ColumnAssignment,
          // with the kind kept on it; any other kind is a syntax error.
          if(assignExprNode.kind == 1101){
            assignExpr = new ColumnAssignment(assignExprNode.kind, new ColumnReference(cName), rightExpr);
          }else if(assignExprNode.kind == 1105){
            assignExpr = new ColumnAssignment(assignExprNode.kind, new ColumnReference(cName), rightExpr);
          }else{
            throw SqlErrors.create(
                "Syntax Error: Only #> can be used for set value for column in SQL.",
                270336);
          }
          return new ParseNode(57,assignExpr);
        }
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
          // Same in-place growth as case 62, for the assignment list.
          ObjectArrayList commentList;
          commentList = (ObjectArrayList) ( (ParseNode) stack.
                                                      get(top - 2)).value;
          comment = (String) ( (ParseNode) stack.get(top - 0)).value;
          commentList.append(comment);
          return new ParseNode(54, commentList);

        }
        case 63:
        {
          Object[] assignExpr;
          ObjectArrayList assignExprList;
          assignExpr = (Object[]) ( (ParseNode) stack.get(top - 0)).value;
          assignExprList = new ObjectArrayList(10);
          assignExprList.append(assignExpr);
          return new ParseNode(52, assignExprList);
        }

        case 64:
        {
          Object[] assignExpr;
          // The element's value is itself a ParseNode carrying option and value, so it is
          // unwrapped one level before being stored. The first option of a list starts a new map.
          ObjectArrayList assignExprList;
          // Grows the map from case 85 in place, with no separator between options. Repeated
          // options are handled by SequenceOptions.setOption.
          assignExprList = (ObjectArrayList) ( (ParseNode) stack.
              get(top - 2)).value;
          assignExpr = (Object[]) ((ParseNode) stack.get(top - 0)).value;
          assignExprList.append(assignExpr);
          return new ParseNode(52, assignExprList);
        }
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
          // The query from the stack is changed in place, so this node and the one below it share
          // one SelectQuery.
          q.extra = comments;
          q.params = row;
          if(forUpdate!=null)
          {
            // A locking read is accepted only with no clause and at most one table. The check runs
            // only when a FOR UPDATE value is present, because a null Boolean means the option was
            // absent.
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
            q.nodes = TreeNode.appendChildren(q.nodes, (ObjectArrayList)parseContext.tokenStack.removeAndGet
                        (parseContext.currentState));
            q.expr = ExprNode.combine(q.expr, (ObjectArrayList)parseContext.valueStack.removeAndGet
                             (parseContext.currentState));
          }
          return new ParseNode(12, q);
        }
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
          // Wraps a set-operation chain in a SelectQuery so both alternatives reduce to kind 13.
          q = new SelectQuery(chain);
          return new ParseNode(13, q);
        }
        case 68:
        {
          int setopType;
          SetOperationChain chain;
          SelectQuery firstOperand;
          SelectQuery q;
          firstOperand = (SelectQuery) ( (ParseNode) stack.get(top - 2)).value;
          psParseNode1 = (ParseNode) stack.get(top - 1);
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          // The set-operation type is the kind of the operator token, not its value.
          setopType = psParseNode1.kind;
          chain = new SetOperationChain(firstOperand, setopType, q);
          return new ParseNode(14, chain);
        }
        case 69:
        {
          int setopType;
          SetOperationChain chain;
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 2)).value;
          psParseNode1 = (ParseNode) stack.get(top - 1);
          SelectQuery operand2 = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          setopType = psParseNode1.kind;
          chain.addOperand(setopType,operand2);
          return new ParseNode(14, chain);
        }
        case 70:
        {
          int setopType;
          SetOperationChain chain;
          SelectQuery q;
          // top - 2 is skipped, so the operator is the token just before the right operand. This
          // builds a new chain with the existing chain as its first operand.
          SetOperationChain op1 = (SetOperationChain) ( (ParseNode) stack.get(top - 3)).value;
          psParseNode1 = (ParseNode) stack.get(top - 1);
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          setopType = psParseNode1.kind;
          chain = new SetOperationChain(op1,setopType, q);
          return new ParseNode(14, chain);
        }
        case 71:
        {
          int setopType;
          SetOperationChain chain;
          SetOperationChain chain2;
          // Offsets top - 2 and top - 0 are skipped. The inner chain is added to the outer chain
          // in place, and the inner chain is what gets returned.
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 4)).value;
          psParseNode2 = (ParseNode) stack.get(top - 3);
          chain2 = (SetOperationChain) ( (ParseNode) stack.get(top - 1)).value;
          setopType = psParseNode2.kind;
          chain.addOperand(setopType, chain2);
          return new ParseNode(14, chain2);
        }
        case 72:
        {
          int setopType;
          SetOperationChain chain;
          SetOperationChain chain2;
          // Like case 71 but with one more leading symbol. The two chains are combined into a new
          // chain instead of one being changed.
          chain = (SetOperationChain) ( (ParseNode) stack.get(top - 5)).value;
          psParseNode2 = (ParseNode) stack.get(top - 3);
          chain2 = (SetOperationChain) ( (ParseNode) stack.get(top - 1)).value;
          setopType = psParseNode2.kind;
          chain = new SetOperationChain(chain,setopType, chain2);
          return new ParseNode(14, chain);
        }
        case 73:
        {
          SelectQuery q;
          q = (SelectQuery) ( (ParseNode) stack.get(top - 0)).value;
          return new ParseNode(11, q);
        }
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
            selectQuery.nodes = TreeNode.readChildren((ObjectArrayList)parseContext.tokenStack.removeAndGet
                                     (parseContext.currentState));
            selectQuery.expr = ExprNode.fromList((ObjectArrayList)parseContext.valueStack.removeAndGet(parseContext.currentState));
          }
          return new ParseNode(11, selectQuery);
        }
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
          // table2 was first set to null, but it is always replaced from top - 1 before use.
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
          // Without a column list the column names are null rather than an empty list. Case 77
          // passes the parsed list.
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
          insertNode = new ColumnInsertNode(tableName,columnNames,columnAlias);
          return new ParseNode(6, insertNode);
        }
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
        case 81:
            {
              Boolean ifNotExists;
              QualifiedName name;
              IntKeyHashMap options;
              ColumnSpec2 sequence;
              ifNotExists = (Boolean)((ParseNode)stack.get(top-2)).value;
              name = (QualifiedName)((ParseNode)stack.get(top-1)).value;
              options = (IntKeyHashMap)((ParseNode)stack.get(top-0)).value;
              // An options map holding key 135 is rejected here but allowed in ALTER SEQUENCE.
              // Case 82 rejects key 133 the opposite way.
              if(options!=null && options.containsKey(135))
                  throw SqlErrors.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
              sequence = new ColumnSpec2(ifNotExists, name, options);
              return new ParseNode(20, sequence);
            }

           case 82:
           {
               AlterSequence alter;
               QualifiedName name = (QualifiedName) ((ParseNode) stack.get(top - 1)).value;
               IntKeyHashMap options = (IntKeyHashMap) ((ParseNode) stack.get(top - 0)).value;
               // Key 133 is valid only in CREATE SEQUENCE, see case 81.
               if (options != null &&
                   options.containsKey(133))
                   throw SqlErrors.
                       create("Syntax Error: START properity can't be used in ALTER SEQUENCE.",
                              270336);
               alter = new AlterSequence(name, options);
               return new ParseNode(21, alter);
           }

           case 83:
               return new ParseNode(128, null);

           case 84:
           {
            IntKeyHashMap options = (IntKeyHashMap)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(128, options);
           }

           case 85:
           {
            IntKeyHashMap options = new IntKeyHashMap();
            // Unwraps the option node that cases 87 to 94 wrap as kind 127.
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            SequenceOptions.setOption(options, psParseNode1.option, psParseNode1.value);
            return new ParseNode(129, options);
           }

           case 86:
           {
            IntKeyHashMap options = (IntKeyHashMap)((ParseNode)stack.get(top-1)).value;
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            SequenceOptions.setOption(options, psParseNode1.option, psParseNode1.value);
            return new ParseNode(129, options);
           }


           case 87:
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(127, psParseNode1);

           case 88:
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(127, psParseNode1);

           case 89:
            psParseNode1 = (ParseNode)((ParseNode)stack.get(top-0)).value;
            return new ParseNode(127, psParseNode1);


        default:
          throw new Exception("Invalid action number found in internal parse table");

        }
      }

/**
 * Builds option and expression nodes with the same stack convention as reduceStatement. Several
 * branches change and return a node already on the stack instead of making a new one.
 */
private ParseNode reduceOption(int action, LRParser lrParser, ObjectStack stack, int top)
      throws Exception
      {

        ParseNode psParseNode1;
        psParseNode1 =
            null;
        switch(action)
        {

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


        case 95:
        {
          ParseNode colNode;
          String typeName;
          int[] arr;
          colNode = (ParseNode) stack.get(top - 1);
          typeName = (String) ((ParseNode) stack.get(top - 0)).value;
          arr = SqlType.lookup(typeName);
          // Accepts only lookup results with arr[0] == 1 and arr[1] among 5, -6, 4 and -5, the
          // four types the message names. An unknown type name gives null and is rejected the same
          // way. The keyword node is reused, and its value becomes the type code.
          if(arr == null || arr[0]!=1 || (arr[1]!=5&&arr[1]!=-6&&arr[1]!=4 && arr[1]!=-5))
              throw SqlErrors.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
          colNode.value = new Integer(arr[1]);
          return new ParseNode(119, colNode);
        }
        case 96:
        {
          ParseNode colNode;
          Number startNode;
          colNode = (ParseNode) stack.get(top - 1);
          startNode = (Number) ((ParseNode) stack.get(top - 0)).value;
          // Reuses the keyword token's node as the option carrier and overwrites its value with
          // the number. Cases 97 and 98 do the same under kinds 125 and 121.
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
        case 98:
        {
          ParseNode colNode;
          Number minNode;
          colNode = (ParseNode) stack.get(top - 1);
          minNode = (Number)((ParseNode) stack.get(top - 0)).value;
          colNode.value =  minNode;
          return new ParseNode(121, colNode);
        }
        case 99:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          // The keyword written without a number keeps null as its value. Case 100 stores the
          // number under the same kind 122, so null marks the bare form.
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
          // Bare form of kind 123, paired with case 102.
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
          // Bare form of kind 124, paired with case 104.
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
          // Clears the value to null for kind 126. Case 106 keeps the token's own value under the
          // same kind.
          minNode.value = null;
          return new ParseNode(126, minNode);

        }
        case 106:
        {
          ParseNode minNode;
          minNode = ((ParseNode) stack.get(top - 0));
          return new ParseNode(126, minNode);

        }
        case 107:
         {
          NullType nt = new NullType();
          return new ParseNode(24, nt);
        }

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
        case 110:
        {
          IntKeyHashMap ops;
          ValueExpression expr;
          ops = (IntKeyHashMap) ( (ParseNode) stack.get(top - 0)).value;
          expr = new ValueExpression(ExpressionBuilder.build(
              141, ops));
          return new ParseNode(22, expr);
        }
        case 111:
        {
          IntKeyHashMap ops;
          WhereExpression expr;
          ops = (IntKeyHashMap) ( (ParseNode) stack.get(top - 0)).value;
          expr = new WhereExpression(
              ExpressionBuilder.build(142, ops));
          return new ParseNode(23, expr);
        }
        case 112:
        {
          WhereExpression expr;
          // An absent condition gives a WhereExpression wrapping null, not a null node.
          expr = new WhereExpression(null);
          return new ParseNode(23, expr);
        }
        case 113:
        {
          psParseNode1 = (ParseNode) ( (ParseNode) stack.get(top - 0)).value;
          IntKeyHashMap map = new IntKeyHashMap();
          ExpressionBuilder.setOption(map, psParseNode1.option, psParseNode1.value);
          return new ParseNode(130, map);
        }
        case 114:
        {
          psParseNode1 = (ParseNode) ( (ParseNode) stack.get(top - 0)).value;
          IntKeyHashMap map = (IntKeyHashMap) ( (ParseNode) stack.get(top - 2)).value;
          ExpressionBuilder.setOption(map, psParseNode1.option, psParseNode1.value);
          return new ParseNode(130, map);
        }
        case 115:
           {
             return new ParseNode(131,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
           }
        case 116:
        {
          return new ParseNode(131,(ParseNode)( (ParseNode) stack.get(top - 0)).value);
        }
        case 117:
        {
          // Fixed option values 1, 2 and 4 under kind 143. Each keyword production yields one of
          // them inside an option node of kind 132.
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
}

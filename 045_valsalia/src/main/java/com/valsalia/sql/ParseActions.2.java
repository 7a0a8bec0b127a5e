package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.ObjectVector;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.json.parse.JsonParser;
import com.dorlafen.parser.Parser;
import com.dorlafen.parser.Symbol;
import com.valsalia.ast.Expression;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.ParseNode;

/**
 * Class to encapsulate the action bodies of the parser.
 */

class ParseActions {
  /**
   * The parser state to which these actions belong.
   */
  ParserState parser;

  /**
   * Perform a specified parsing action.
   * @param productionNumber the production to use for the reduction.
   * @param tokenFactory not used by these actions.
   * @param attributes the stack of symbols of the production being reduced.
   * @param top the index in the <code>attributes</code> stack of the top
   *    of the stack.
   * @return the symbol produced by the reduction.
   */
  private Symbol buildAction(int productionNumber,
                                Parser tokenFactory,
                                ObjectStack attributes, int top)
      throws Exception {
      Symbol retVal ;
    // Each case reads its right-hand symbols at offsets from top, where top - 0 is the rightmost
    // symbol. The first Symbol argument is the number of the nonterminal produced, so it must
    // match the parse table.
    switch (productionNumber) {
      case 30 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      CursorNode cn = (CursorNode) tokenRHS0.value;

        retVal = new Symbol(3,cn);
      break;
      }
      case 31 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      EmptyStatement es = (EmptyStatement) tokenRHS0.value;

        retVal = new Symbol(3,es);
      break;
      }
      case 32 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      TextNode fs = (TextNode) tokenRHS0.value;

        retVal = new Symbol(3,fs);
      break;
      }
      case 33 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      String elseClause = (String) tokenRHS0.value;

        // Else and elsif text become TextNodes tagged 155 and 156, so later code can tell the two
        // apart.
        TextNode node = new TextNode(155,elseClause);
        retVal = new Symbol(3,node);
      break;
      }
      case 34 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      String elsifClause = (String) tokenRHS0.value;

        TextNode node = new TextNode(156,elsifClause);
        retVal = new Symbol(3,node);
      break;
      }
      case 35 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      Comment4SqlExpr cmt = (Comment4SqlExpr) tokenRHS0.value;

        retVal = new Symbol(3,cmt);
      break;
      }
      case 36 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      FunctionCall fc = (FunctionCall) tokenRHS0.value;

        retVal = new Symbol(3,fc);
      break;
      }
      case 37 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      ParamListNode pln = (ParamListNode) tokenRHS0.value;

        retVal = new Symbol(3,pln);
      break;
      }
      case 38 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      ExprListNode el = (ExprListNode) tokenRHS0.value;

        retVal = new Symbol(3,el);
      break;
      }
      case 39 : {
      Symbol tokenRHS0;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      SubqueryNode sqn = (SubqueryNode) tokenRHS0.value;

        retVal = new Symbol(3,sqn);
      break;
      }
      case 40 : {
      Symbol tokenNONB_LIT3or4;
      Symbol tokenNONB_LIT1or2;
      Boolean maybeExists;
      Expression sqn;

      // The Boolean at top - 1 is stored with the expression at top - 0 in a kind 25 node.
      tokenNONB_LIT3or4 = (Symbol) ( attributes.get((top - 1)));
      maybeExists = (Boolean) tokenNONB_LIT3or4.value;

      tokenNONB_LIT1or2 = (Symbol) ( attributes.get((top - 0)));
      sqn = (Expression) tokenNONB_LIT1or2.value;

       BinaryNode where_bin_node = new BinaryNode(25,maybeExists,sqn);
      retVal = new Symbol(3,
               where_bin_node);
      break;
      }
      case 41 : {
      Symbol tokenNONB_LIT3or4;
      Symbol tokenNONB_LIT2or2;
      Symbol tokenNONB_LIT1or2;
      Boolean negated;
      Expression lhs;
      Expression rhs;

      // Get the negated bit.
      tokenNONB_LIT3or4 = (Symbol) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT3or4.value;

      // Get the LHS expr
      tokenNONB_LIT2or2 = (Symbol) ( attributes.get((top - 2)));
      lhs = (Expression) tokenNONB_LIT2or2.value;

      // Get the RHS expr
      tokenNONB_LIT1or2 = (Symbol) ( attributes.get((top - 0)));
      // The symbol at top - 1 is never read, so this right-hand side has at least four symbols.
      // Cases 42 to 44 use the same layout and differ only in the node kind.
      rhs = (Expression) tokenNONB_LIT1or2.value;

       TernaryNode tern_node = new TernaryNode(10,negated,lhs,rhs);
      retVal = new Symbol(3,
               tern_node);
      break;
      }
      case 42 : {
      Symbol tokenNONB_LIT2or1;
      Symbol tokenNONB_LIT2or2;
      Symbol tokenNONB_LIT1or2;
      Boolean negated;
      Expression sqn;
      Expression rhs;

      // Get the negated bit.
      tokenNONB_LIT2or1 = (Symbol) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT2or1.value;

      // Get the LHS expr
      tokenNONB_LIT2or2 = (Symbol) ( attributes.get((top - 2)));
      sqn = (Expression) tokenNONB_LIT2or2.value;

      // Get the RHS expr
      tokenNONB_LIT1or2 = (Symbol) ( attributes.get((top - 0)));
      rhs = (Expression) tokenNONB_LIT1or2.value;

       ComparisonNode comp_node = new ComparisonNode(9,negated,sqn,rhs);
      retVal = new Symbol(3,
               comp_node);
      break;
      }
      case 43 : {
      Symbol tokenNONB_LIT3or4;
      Symbol tokenNONB_LIT2or2;
      Symbol tokenNONB_LIT1or2;
      Boolean negated;
      Expression lhs;
      Expression rhs;


      // Get the negated bit.
      tokenNONB_LIT3or4 = (Symbol) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT3or4.value;

      // Get LHS
      tokenNONB_LIT2or2 = (Symbol) ( attributes.get((top - 2)));
      lhs = (Expression) tokenNONB_LIT2or2.value;

      // Get RHS
      tokenNONB_LIT1or2 = (Symbol) ( attributes.get((top - 0)));
      rhs = (Expression) tokenNONB_LIT1or2.value;

       TernaryNode tern_node = new TernaryNode(12,negated,lhs,rhs);
      retVal = new Symbol(3,
               tern_node);
      break;
      }
      case 44 : {
      Symbol tokenNONB_LIT2or1;
      Symbol tokenNONB_LIT2or2;
      Symbol tokenNONB_LIT1or2;
      Boolean negated;
      Expression lhs;
      Expression rhs;

      // Get negated
      tokenNONB_LIT2or1 = (Symbol) ( attributes.get((top - 3)));
      negated = (Boolean) tokenNONB_LIT2or1.value;

      // Get LHS
      tokenNONB_LIT2or2 = (Symbol) ( attributes.get((top - 2)));
      lhs = (Expression) tokenNONB_LIT2or2.value;

      // Get RHS
      tokenNONB_LIT1or2 = (Symbol) ( attributes.get((top - 0)));
      rhs = (Expression) tokenNONB_LIT1or2.value;

       ComparisonNode comp_node = new ComparisonNode(11,negated,lhs,rhs);
      retVal = new Symbol(3,
               comp_node);
      break;
      }
      case 45 : {
      // This production takes nothing from the stack, so top is not used.
      Comment4SqlExpr ce =
              new Comment4SqlExpr();

      retVal = new Symbol(9,
               ce);
      break;
      }
      case 46 : {
      Symbol tokenRHS1;
      Symbol tokenRHS3;
      Expression afs = null;
      Object elr = null;

      tokenRHS1 = (Symbol) ( attributes.get((top - 1)));
      afs = (Expression) tokenRHS1.value;


      tokenRHS3 = (Symbol) ( attributes.get((top - 0)));
      elr = tokenRHS3.value;

          retVal = new Symbol(7,
                 (Object)(new ObjectListRows(afs,elr)));
      break;
      }
      case 47 : {
      Symbol tokenRHS1;
      Symbol tokenRHS3;
      Symbol tokenRHS1or1;
      ObjectVector rs = null;
      tokenRHS1 = (Symbol) ( attributes.get((top - 3)));
      rs = (ObjectVector) tokenRHS1.value;

      tokenRHS3 = (Symbol) ( attributes.get((top - 1)));
      ObjectVector cn = (ObjectVector) tokenRHS3.value;
      // The symbol at top - 2 is skipped, and the optional clause at top - 0 is passed on as a
      // plain Object.
      tokenRHS1or1 = (Symbol) ( attributes.get((top - 0)));
      Object wc = (Object) tokenRHS1or1.value;

          retVal = new Symbol(8,
                 (new UpdateSql(rs,cn,wc)));
      break;
      }
      case 48 : {
      Symbol tokenRHS1;
      ObjectVector rs = null;
      tokenRHS1 = (Symbol) ( attributes.get((top - 0)));
      rs = (ObjectVector) tokenRHS1.value;

          retVal = new Symbol(27,
                 new ParamListNode(rs));
      break;
      }
      case 49 : {
      Symbol tokenRHS1;
      Symbol tokenRHS2;
      ObjectVector cn;
      DataType dt;

      // Get names
      tokenRHS1 = (Symbol) ( attributes.get((top - 1)));
      cn = (ObjectVector) tokenRHS1.value;

      tokenRHS2 = (Symbol) ( attributes.get((top - 0)));
      dt = (DataType) tokenRHS2.value;

          retVal = new Symbol(28,
                 (new ColumnNode(cn,dt)));
      break;
      }
      case 50 : {
      Symbol tokenRHS1;
      Symbol tokenRHS2;
      ObjectVector cn;
      String ln;

      // Get names
      tokenRHS1 = (Symbol) ( attributes.get((top - 1)));
      cn = (ObjectVector) tokenRHS1.value;

      tokenRHS2 = (Symbol) ( attributes.get((top - 0)));
      // The literal is parsed as JSON while this rule is reduced, so bad JSON text stops the parse
      // here.
      ln = (String) tokenRHS2.value;

          // Flag 8 of the parser state is passed on as the last argument
          retVal = new Symbol(28,
                 (new ColumnNode(cn,JsonParser.parse(ln,false,(parser.getFlags() & 8) != 0))));
      break;
      }
      case 51 : {
      Symbol tokenRHS0;
      Object[] asp = null;
      ObjectVector retVect = null;

      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      asp = (Object[]) tokenRHS0.value;
      // This starts a list holding its first item. Case 52 appends to the same object and returns
      // it again.
      retVect = new ObjectVector(10);
      retVect.add(asp);
      retVal = new Symbol(50,
               (Object)retVect);
      break;
      }
      case 52 : {
      Symbol tokenRHS0;
      Symbol tokenRHS2;
      Object[] asp = null;
      ObjectVector csp = null;

      // The list is at top - 2 and the new item is at top - 0; the separator at top - 1 is not
      // read.
      tokenRHS0 = (Symbol) ( attributes.get((top - 2)));
      csp = (ObjectVector) tokenRHS0.value;

      tokenRHS2 = (Symbol) ( attributes.get((top - 0)));
      asp = (Object[]) tokenRHS2.value;

      csp.add(asp);

      retVal = new Symbol(50,
               csp);
      break;
      }
      case 53 : {
      Symbol tokenRHS0;
      Object[] asp = null;
      Object[] retVect = null;
      ObjectVector retVector = null;

      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      asp = (Object[]) tokenRHS0.value;

      // The incoming pair's first element is wrapped in a one-item vector, and its second element
      // is kept, giving {vector, value}.
      retVector = new ObjectVector(1);
      retVector.add(asp[0]);
      retVect = new Object[2];
      retVect[0] = retVector;
      retVect[1] = asp[1];

      retVal = new Symbol(53,
               (Object)retVect);
      break;
      }
      case 54 : {
      Symbol tokenRHS0;
      Symbol tokenRHS2;
      ObjectVector retVector = null;
      Object asp = null;
      Object[] retVect = null;
      // The list at top - 3 is paired with the value at top - 0; the symbols between them are not
      // read.
      tokenRHS0 = (Symbol) ( attributes.get((top - 3)));
      retVector = (ObjectVector) tokenRHS0.value;

      tokenRHS2 = (Symbol) ( attributes.get((top - 0)));
      asp = tokenRHS2.value;

      retVect = new Object[2];
      retVect[0] = retVector;
      retVect[1] = asp;

      retVal = new Symbol(53,
               (Object)retVect);
      break;
      }
      case 55 : {
      Symbol tokenRHS0;
      Object nonCol = null, colV = null;
      Object[] retVect = null;

      // The target is at top - 2 and the value is at top - 0; the symbol between them is not read.
      tokenRHS0 = (Symbol) ( attributes.get((top - 2)));
      nonCol = (Object) tokenRHS0.value;

      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      colV = (Object) tokenRHS0.value;

      // A compound target is folded into the value expression and
      // replaced by the identifier of its column.
      if (nonCol instanceof ParseNode) {
        ParseNode nc_pn = (ParseNode) nonCol;
        switch (nc_pn.kind) {
          case 1101:
            // Kind 1101 turns the target and value into a 244 node whose middle argument is the
            // path wrapped in braces, e.g. args "a,b" becomes "{a,b}".
            colV = new ExprNode( 244,new Object[]{ nc_pn.target,
                          new StringBuffer().append("{").append(nc_pn.args).append("}").toString(), colV });
            // This cast relies on cases 57 and 58, which always build the target as a ColumnRef;
            // the row then holds the plain column identifier.
            nonCol = ((ColumnRef)nc_pn.target).getIdentifier();
            break;

          case 1105:
            // Kind 1105 builds the same 244 node but passes its path arguments through unchanged.
            colV = new ExprNode( 244,new Object[]{ nc_pn.target,
                          nc_pn.args, colV });
            nonCol = ((ColumnRef)nc_pn.target).getIdentifier();
            break;

          case 1201:
            // Kind 1201 keeps the whole subscript node as the first argument, so every collected
            // index stays with the value.
            colV = new ExprNode( 246, new Object[]{nonCol, colV} );
            nonCol = ((ColumnRef)nc_pn.target).getIdentifier();
            break;

          default:
        }
      }

      // Other kinds, and plain names, leave the target and value as read; the pair is always
      // {target, value}.
      retVect = new Object[2];

      retVect[0] = nonCol;
      retVect[1] = colV;
      retVal = new Symbol(52,
               (Object)retVect);
      break;
      }
      case 56 : {
      Symbol tokenRHS0;
      QualifiedName nci = null;
      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      nci = (QualifiedName) tokenRHS0.value;

          retVal = new Symbol(54,
                 (Object)nci);
      break;
      }
      case 57 : {
      Symbol tokenRHS0;
      Symbol tokenRHS2;
      Object nci = null;
      Number index = null;
      Object target;
      Object[] args;

      tokenRHS0 = (Symbol) ( attributes.get((top - 3)));
      nci = tokenRHS0.value;

      tokenRHS2 = (Symbol) ( attributes.get((top - 1)));
      index = (Number) tokenRHS2.value;

      // Append to an existing 1201 node, or start a new one on the column
      if (nci instanceof ParseNode && ((ParseNode) nci).kind == 1201) {
        ParseNode nc_pn = (ParseNode) nci;
        target = nc_pn.target;
        args = ArrayUtil.append((Object[]) nc_pn.args, index);
      } else {
        // The first subscript must follow a plain QualifiedName, since anything other than a 1201
        // node is cast to one here.
        target = new ColumnRef((QualifiedName) nci);
        args = new Object[]{index};
      }

          ParseNode node = new ParseNode(1201, target, args);
          retVal = new Symbol(54,
                 (Object)node);
      break;
      }
      case 58 : {
      Symbol tokenRHS2;
      Symbol tokenCOLUMNEXPRTAIL;
      Symbol tokenRHS0;
      QualifiedName nci = null;
      String ct = null;
      tokenRHS0 = (Symbol) ( attributes.get((top - 2)));
      nci = (QualifiedName) tokenRHS0.value;

      tokenCOLUMNEXPRTAIL = (Symbol) ( attributes.get((top - 1)));

      tokenRHS2 = (Symbol) ( attributes.get((top - 0)));
      ct = (String) tokenRHS2.value;

          ParseNode lhs;
          // The operator is known only from the middle symbol's type: 1101 and 1105 are accepted,
          // and anything else aborts the parse with code 270336.
          if(tokenCOLUMNEXPRTAIL.type != 1101){
            if(tokenCOLUMNEXPRTAIL.type == 1105){
               lhs = new ParseNode(tokenCOLUMNEXPRTAIL.type,new ColumnRef(nci),ct);
            }else{
               throw ExceptionFactory.create( "Syntax Error: Only #> can be used for set value for column in SQL.", 270336);
            }
          }else{
            lhs = new ParseNode(tokenCOLUMNEXPRTAIL.type,new ColumnRef(nci),ct);
          }

          retVal = new Symbol(54,
                 (Object)lhs);
      break;
      }
      case 59 : {
      Symbol tokenRHS0;
      String asp = null;
      ObjectVector retVect = null;

      tokenRHS0 = (Symbol) ( attributes.get((top - 0)));
      asp = (String) tokenRHS0.value;
      // This starts a list of names holding the first name only.
      retVect = new ObjectVector(10);
      retVect.add(asp);
      retVal = new Symbol(51,
               (Object)retVect);
      break;
      }
      default:{
        // Reaching this means the parse table named a production that has no action here.
        throw new Exception(  "Invalid action number found in internal parse table");}
    } /* switch */
    return retVal;
  }
} /* ParseActions */

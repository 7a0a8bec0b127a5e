/*
 * Turns each reduction of an LR parse into a ParseNode. dispatchAction picks one of fifteen
 * private reduce methods by dividing the action number by 30. That method's switch reads the
 * rule's symbols from the parse stack at offsets below tos and returns a node holding a symbol
 * number and a value. Many values are expression trees built with BinaryExpr, UnaryExpr, NaryExpr,
 * FunctionExpr or PredicatedExpr, and lists grow in place as left-recursive rules reduce. Other
 * actions act on the ResultStream in the parser field, feeding tokens to its head or setting
 * full-text options through ensureCase and collecting them with takeCase, so their effects follow
 * the order in which the LR parser reduces.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.Binding;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.FullTextOptions;
import com.valsalia.xml.NamedRef;
import com.valsalia.xml.Pair;
import com.valsalia.xml.Relationship;
import com.valsalia.xml.Slot;
import com.valsalia.xml.TypedOptions;
import com.valsalia.xml.VariableReference;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.ResultStream;
import com.valsalia.xml.xpath.BinaryExpr;
import com.valsalia.xml.xpath.ConstantNode;
import com.valsalia.xml.xpath.FunctionExpr;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.NaryExpr;
import com.valsalia.xml.xpath.PredicateChain;
import com.valsalia.xml.xpath.PredicatedExpr;
import com.valsalia.xml.xpath.UnaryExpr;

/**
 * Semantic actions of the XQuery LR parser: each action reduces the symbols on
 * top of the parse stack into a new ParseNode.
 */
class XQueryParseActions {
   XQueryTestSuite context;

   /**
    * The result stream that token-level actions feed through getHead() and whose full-text options
    * are written by ensureCase and collected by takeCase. Inside every reduce method a parameter
    * also named parser, of type LRParser, shadows this field. The code therefore writes
    * this.parser to reach the stream, while a bare parser means the LR parser, as in action 0.
    * Nothing in this class assigns the field, so it must be set before dispatchAction runs any
    * action that touches it; otherwise that action fails with a NullPointerException.
    */
   ResultStream parser;

   /**
    * Returns the very step it is given, whatever position is passed. Callers pass 0, 1, 2 or 3,
    * and in each case the result is the argument object itself, so code receiving the result holds
    * the same LocationStep instance that was on the stack.
    */
   private LocationStep withPosition(LocationStep step, int position) throws XmlException {
      return step;
   }

   /**
    * Always throws XmlException with code 787202 and state "0A000", naming the variable through
    * its string form. The LocationStep return type only lets action 280 call it inside an
    * assignment; no value ever comes back, so reaching that action aborts the parse.
    */
   private LocationStep unsupportedVariable(VariableReference v) throws XmlException {
      throw new XmlException(787202, "0A000", new StringBuffer().append("Variable ").append(v).append(" doesn't be supported now").toString());
   }

   /**
    * Works like unsupportedVariable for function calls. It always throws with the same code and
    * state, putting the step's string form in the message. The args parameter only matches the
    * shape of action 283, which is the only caller.
    */
   private ExpressionEvaluator unsupportedFunction(LocationStep name, ExpressionEvaluator args) throws XmlException {
      throw new XmlException(787202, "0A000", new StringBuffer().append("Fucntion ").append(name).append(" doesn't be supported now").toString());
   }

   // Actions are split into blocks of 30 action numbers each.
   public final ParseNode dispatchAction(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      ParseNode node = null;
      // Integer division sends each block of 30 numbers to one method. For example, act 187 gives
      // 187 / 30 = 6 and goes to reduceComparison, act 449 gives 14 and goes to reduceStatement,
      // and acts 0 to 29 give 0 and fall to the default branch.
      switch (act / 30) {
         case 1:
            node = reduceClauses(act, parser, stack, tos);
            break;
         case 2:
            node = reduceOccurrence(act, parser, stack, tos);
            break;
         case 3:
            node = reducePathExpr(act, parser, stack, tos);
            break;
         case 4:
            node = reduceTypeTest(act, parser, stack, tos);
            break;
         case 5:
            node = reduceFlwor(act, parser, stack, tos);
            break;
         case 6:
            node = reduceComparison(act, parser, stack, tos);
            break;
         case 7:
            node = reduceAdditive(act, parser, stack, tos);
            break;
         case 8:
            node = reduceUnary(act, parser, stack, tos);
            break;
         case 9:
            node = reducePrimary(act, parser, stack, tos);
            break;
         case 10:
            node = reduceStringConstructor(act, parser, stack, tos);
            break;
         case 11:
            node = reduceStep(act, parser, stack, tos);
            break;
         case 12:
            node = reducePredicate(act, parser, stack, tos);
            break;
         case 13:
            node = reduceSequence(act, parser, stack, tos);
            break;
         case 14:
            node = reduceStatement(act, parser, stack, tos);
            break;
         // Besides block 0 (actions 0 to 29), this branch also receives any number from 450 up. It
         // also receives small negative numbers, because Java division truncates toward zero, so
         // -5 / 30 is 0. reduceBasic then throws for every number it does not list, so
         // out-of-range actions surface as XmlException rather than as a wrong node.
         default:
            node = reduceBasic(act, parser, stack, tos);
      }
      return node;
   }

   /**
    * Handles actions 0 to 29 and every number dispatchAction could not place. As in all reduce
    * methods, stack.get(tos - k) reads the symbol k places below the top, so a case that reads tos
    * - 3 relies on its rule having at least four symbols on the stack. Each case casts the
    * ParseNode value to the type its rule stores there, and a mismatch would show up as a
    * ClassCastException.
    */
   private ParseNode reduceBasic(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 0: {
            Object result = null;
            // Takes the value one place below the top, not the top, so the last symbol of this
            // rule carries nothing that is kept. stop() is called on the LRParser parameter, not
            // on the result stream field, which ends parsing with that value as the node for
            // symbol 0.
            Object value = ((ParseNode) stack.get(tos - 1)).value;
            parser.stop();
            return new ParseNode(0, value);
         }
         case 1:
            // Reductions like this one record only a symbol number and leave the value null. Any
            // later action that reads this symbol's value must therefore accept null; several,
            // such as 115 and 307, create a fresh list when they find it.
            return new ParseNode(1, null);
         case 2:
            return new ParseNode(1, null);
         case 3:
            return new ParseNode(2, null);
         case 4:
            return new ParseNode(2, null);
         case 5: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(4, result);
         }
         case 6:
            return new ParseNode(3, null);
         case 7: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 3)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(5, result);
         }
         case 8:
            return new ParseNode(6, null);
         case 9:
            return new ParseNode(6, null);
         case 10:
            return new ParseNode(6, null);
         case 11:
            return new ParseNode(6, null);
         case 12:
            return new ParseNode(8, null);
         case 13:
            return new ParseNode(8, null);
         case 14:
            return new ParseNode(9, null);
         case 15:
            return new ParseNode(9, null);
         case 16:
            return new ParseNode(9, null);
         case 17:
            return new ParseNode(9, null);
         case 18: {
            Object result = null;
            // Passes the FullTextOptions from the top through as symbol 9's value, while actions
            // 14 to 17 produce the same symbol with null. Code reading symbol 9 therefore sees
            // either an options object or null.
            com.valsalia.xml.FullTextOptions str = (com.valsalia.xml.FullTextOptions) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(9, str);
         }
         case 19:
            return new ParseNode(15, null);
         case 20:
            return new ParseNode(15, null);
         case 21:
            return new ParseNode(16, null);
         case 22:
            return new ParseNode(16, null);
         case 23:
            return new ParseNode(16, null);
         case 24:
            return new ParseNode(16, null);
         case 25: {
            Object result = null;
            // Feeds code 405 to the stream's current head as a side effect and keeps nothing in
            // the returned node. The result depends only on when this reduction runs relative to
            // other feeds to the same head, so reordering grammar rules changes what the head
            // receives. Action 26 does exactly the same.
            this.parser.getHead().emit(405);
            return new ParseNode(11, result);
         }
         case 26: {
            Object result = null;
            this.parser.getHead().emit(405);
            return new ParseNode(11, result);
         }
         case 27: {
            Object result = null;
            String apos = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Hands the string on top to the head with addName. Action 28 instead passes its
            // string to addString, and action 29 calls addKeyword with the same 405 that actions
            // 25 and 26 pass to emit.
            this.parser.getHead().addName(apos);
            return new ParseNode(11, result);
         }
         case 28: {
            Object result = null;
            String name = (String) ((ParseNode) stack.get(tos - 0)).value;
            this.parser.getHead().addString(name);
            return new ParseNode(11, result);
         }
         case 29: {
            Object result = null;
            this.parser.getHead().addKeyword(405);
            return new ParseNode(11, result);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 30 to 59: feeds keyword, operator, modifier and token information to the
    * stream head; builds identifier lists; imports a schema; and produces the two-slot arrays of
    * actions 59 to 61 in the next block. Like reduceBasic, it throws for any number outside its
    * block.
    */
   private ParseNode reduceClauses(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 30: {
            Object result = null;
            // Actions 30 to 34 differ only in the head method and the fixed code: addKeyword 406,
            // addOperator 403 and 404, addModifier 407 and 408. Each returns symbol 11 with a null
            // value, so their whole effect is the call on the head.
            this.parser.getHead().addKeyword(406);
            return new ParseNode(11, result);
         }
         case 31: {
            Object result = null;
            this.parser.getHead().addOperator(403);
            return new ParseNode(11, result);
         }
         case 32: {
            Object result = null;
            this.parser.getHead().addOperator(404);
            return new ParseNode(11, result);
         }
         case 33: {
            Object result = null;
            this.parser.getHead().addModifier(407);
            return new ParseNode(11, result);
         }
         case 34: {
            Object result = null;
            this.parser.getHead().addModifier(408);
            return new ParseNode(11, result);
         }
         case 35: {
            Object result = null;
            ParseNode operation = (ParseNode) stack.get(tos - 0);
            // Passes the top token's flags field, not its value, to addTokenType. The token node
            // itself is read from the stack without a cast of its value, so its value may be any
            // type. Action 36 does the same with addTokenKind.
            this.parser.getHead().addTokenType(operation.flags);
            return new ParseNode(11, result);
         }
         case 36: {
            Object result = null;
            ParseNode operation = (ParseNode) stack.get(tos - 0);
            this.parser.getHead().addTokenKind(operation.flags);
            return new ParseNode(11, result);
         }
         case 37:
            return new ParseNode(11, null);
         case 38:
            return new ParseNode(13, null);
         case 39:
            return new ParseNode(13, null);
         case 40: {
            Object result = null;
            // Collects the full-text options from the result stream with takeCase and makes them
            // symbol 14's value. Actions 421 to 428 write option settings to the same stream
            // through ensureCase, so those reductions must run before this one for their settings
            // to reach this point.
            FullTextOptions pragma = this.parser.takeCase();
            return new ParseNode(14, pragma);
         }
         case 41: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 2)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(12, result);
         }
         case 42: {
            Object result = null;
            String literal = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Forwards the string literal on top to the head with addLiteral. Action 43 forwards
            // an identifier with addIdentifier; both yield symbol 10 with a null value.
            this.parser.getHead().addLiteral(literal);
            return new ParseNode(10, result);
         }
         case 43: {
            Object result = null;
            String id = (String) ((ParseNode) stack.get(tos - 0)).value;
            this.parser.getHead().addIdentifier(id);
            return new ParseNode(10, result);
         }
         case 44:
            return new ParseNode(20, null);
         case 45:
            return new ParseNode(21, null);
         case 46:
            return new ParseNode(21, null);
         case 47:
            return new ParseNode(157, null);
         case 48:
            return new ParseNode(157, null);
         case 49: {
            Object result = null;
            String id = (String) ((ParseNode) stack.get(tos - 1)).value;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(22, result);
         }
         case 50: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 3)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 1)).value;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(22, result);
         }
         case 51: {
            Object result = null;
            String literal = (String) ((ParseNode) stack.get(tos - 1)).value;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(22, result);
         }
         case 52:
            return new ParseNode(26, null);
         case 53: {
            Object result = null;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            // Symbol 26 is either the identifier list from the top (here) or null (action 52).
            // Readers of symbol 26 must accept both.
            return new ParseNode(26, union);
         }
         case 54: {
            Object result = null;
            String id = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Starts a one-element identifier list. Action 55 extends it in place: for the input
            // a, b, c the list becomes [a], then [a, b], then [a, b, c]. The separator at tos - 1
            // is skipped because only tos - 2 and the top are read.
            ObjectList union = new ObjectList();
            union.add(id);
            return new ParseNode(27, union);
         }
         case 55: {
            Object result = null;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            String identifier = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Mutates the list object already on the stack instead of copying it, so the returned
            // node and the node it came from share one list. The left-recursive rule guarantees
            // the older node is discarded by this reduction, which makes the sharing harmless.
            union.add(identifier);
            return new ParseNode(27, union);
         }
         case 56: {
            Object result = null;
            String identifer = (String) ((ParseNode) stack.get(tos - 1)).value;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            // Calls importSchema on the head with a null first argument, the identifier at tos -
            // 1, and the list on top. The list comes from symbol 26, so it can be null when action
            // 52 produced it.
            this.parser.getHead().importSchema(null, identifer, list);
            return new ParseNode(23, result);
         }
         case 57: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 3)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 1)).value;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(23, result);
         }
         case 58: {
            Object result = null;
            ParseNode of = (ParseNode) stack.get(tos - 3);
            VariableReference id = (VariableReference) ((ParseNode) stack.get(tos - 2)).value;
            Object parent = ((ParseNode) stack.get(tos - 1)).value;
            Object[] semantics = (Object[]) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(17, result);
         }
         case 59: {
            Object result = null;
            ExpressionEvaluator except = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Actions 59 to 61 all yield a two-slot array for symbol 29: slot 0 is null or
            // Boolean.TRUE and slot 1 is an expression or null. Here the result is {null, expr};
            // action 60 gives {TRUE, null} and action 61 gives {TRUE, expr}, so a reader must
            // check both slots.
            Object[] union = new Object[] {null, except};
            return new ParseNode(29, union);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 60 to 89: the remaining symbol 29 arrays, integer flag sets built from token
    * flags, and pass-through of optional expressions for several symbols.
    */
   private ParseNode reduceOccurrence(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 60: {
            Object result = null;
            Object[] common = new Object[] {Boolean.TRUE, null};
            return new ParseNode(29, common);
         }
         case 61: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            Object[] union = new Object[] {Boolean.TRUE, expr};
            return new ParseNode(29, union);
         }
         case 62:
            return new ParseNode(18, null);
         case 63:
            return new ParseNode(18, null);
         case 64: {
            Object result = null;
            Integer op = (Integer) ((ParseNode) stack.get(tos - 5)).value;
            return new ParseNode(19, result);
         }
         case 65: {
            Object result = null;
            Integer ret = (Integer) ((ParseNode) stack.get(tos - 7)).value;
            return new ParseNode(19, result);
         }
         case 66: {
            Object result = null;
            return new ParseNode(35, null);
         }
         case 67: {
            Object result = null;
            // Passes on the Integer one below the top as symbol 35's value, while action 66 gives
            // null for the same symbol. The Integer comes from symbol 36, built by actions 68 and
            // 69.
            Integer flag = (Integer) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(35, flag);
         }
         case 68: {
            Object result = null;
            ParseNode f = (ParseNode) stack.get(tos - 0);
            // Boxes the top token's flags into an Integer, which starts the flag set that action
            // 69 extends.
            Integer src = new Integer(f.flags);
            return new ParseNode(36, src);
         }
         case 69: {
            Object result = null;
            Integer flags = (Integer) ((ParseNode) stack.get(tos - 1)).value;
            ParseNode reg = (ParseNode) stack.get(tos - 0);
            // Merges one more token's flags into the running set with bitwise OR. For example, 2 |
            // 4 gives 6, and repeating a flag leaves the set unchanged because 6 | 4 is still 6.
            // The value at tos - 1 must be non-null; action 68 or an earlier action 69 always
            // supplies one.
            Integer lexer = new Integer(flags.intValue() | reg.flags);
            return new ParseNode(36, lexer);
         }
         case 70:
            return new ParseNode(38, null);
         case 71:
            return new ParseNode(38, null);
         case 72:
            return new ParseNode(39, null);
         case 73:
            return new ParseNode(39, null);
         case 74: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Symbol 37 can carry the expression from the top (here) or null (action 75). Action
            // 76 also yields it, reading the expression at tos - 1.
            return new ParseNode(37, expr);
         }
         case 75:
            return new ParseNode(37, null);
         case 76: {
            Object result = null;
            ExpressionEvaluator predicate = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(37, result);
         }
         case 77:
            return new ParseNode(158, null);
         case 78: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(158, result);
         }
         case 79:
            return new ParseNode(159, null);
         case 80:
            return new ParseNode(159, null);
         case 81: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            return new ParseNode(160, result);
         }
         case 82: {
            Object result = null;
            VariableReference at = (VariableReference) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(160, result);
         }
         case 83: {
            Object result = null;
            VariableReference path = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            return new ParseNode(160, result);
         }
         case 84: {
            Object result = null;
            VariableReference parser1 = (VariableReference) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(160, result);
         }
         case 85: {
            Object result = null;
            VariableReference expr = (VariableReference) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(42, result);
         }
         case 86: {
            Object result = null;
            ExpressionEvaluator where = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // Passes the expression one below the top through as symbol 40, skipping the closing
            // token on top. Actions 87 and 88 pass the top expression straight through as symbols
            // 7 and 43, and action 89 gives null for 43.
            return new ParseNode(40, where);
         }
         case 87: {
            Object result = null;
            ExpressionEvaluator examples = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(7, examples);
         }
         case 88: {
            Object result = null;
            ExpressionEvaluator data = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(43, data);
         }
         case 89:
            return new ParseNode(43, null);
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 90 to 119: predicate chains, several expression builders keyed by token
    * flags, and growable parameter lists that begin as null.
    */
   private ParseNode reducePathExpr(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 90:
            return new ParseNode(30, null);
         case 91: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator reg = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(30, result);
         }
         case 92: {
            Object result = null;
            ExpressionEvaluator predicate = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Wraps a single predicate in a new PredicateChain. Action 93 calls
            // PredicateChain.append with the earlier chain at tos - 2 and the new predicate on
            // top, skipping the separator between them.
            PredicateChain src = new PredicateChain(predicate);
            return new ParseNode(31, src);
         }
         case 93: {
            Object result = null;
            PredicateChain src = PredicateChain.append((ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(31, src);
         }
         case 94: {
            Object result = null;
            Object orig1 = ((ParseNode) stack.get(tos - 3)).value;
            ObjectList orig2 = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            return new ParseNode(32, result);
         }
         case 95: {
            Object result = null;
            ObjectList orig2 = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator orig1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 96: {
            Object result = null;
            ObjectList orig1 = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator orig2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 97: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 5)).value;
            return new ParseNode(32, result);
         }
         case 98:
            return new ParseNode(32, null);
         case 99: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 5)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator reg = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 100: {
            Object result = null;
            ParseNode parser1 = (ParseNode) stack.get(tos - 3);
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ParseNode p1 = (ParseNode) stack.get(tos - 1);
            ExpressionEvaluator p2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // The operator code is the sum of two token flags, the one at tos - 3 and the one at
            // tos - 1. With flags 3 and 5, BinaryExpr.create receives 8, with operands from tos -
            // 2 and the top.
            ExpressionEvaluator src = BinaryExpr.create(parser1.flags + p1.flags, lexer, p2);
            return new ParseNode(32, src);
         }
         case 101: {
            Object result = null;
            ParseNode parser1 = (ParseNode) stack.get(tos - 1);
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Builds a one-operand expression whose code is the flags of the token at tos - 1,
            // applied to the expression on top.
            ExpressionEvaluator src = UnaryExpr.make(parser1.flags, lexer);
            return new ParseNode(32, src);
         }
         case 102: {
            Object result = null;
            // Uses the fixed code 342 with the expressions at tos - 2 and the top; the symbol
            // between them is not read.
            ExpressionEvaluator src = BinaryExpr.create(342, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(32, src);
         }
         case 103: {
            Object result = null;
            ParseNode parser1 = (ParseNode) stack.get(tos - 3);
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator reg = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // The operator code comes from the flags of the token at tos - 3. The operands are at
            // tos - 2 and the top, so whatever sits at tos - 1 contributes nothing.
            ExpressionEvaluator src = BinaryExpr.create(parser1.flags, lexer, reg);
            return new ParseNode(32, src);
         }
         case 104: {
            Object result = null;
            ObjectList[] lists = (ObjectList[]) ((ParseNode) stack.get(tos - 4)).value;
            ExpressionEvaluator orig1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator orig2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 105: {
            Object result = null;
            ExpressionEvaluator dest = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ObjectList seq = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 106: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Passes the top expression through unchanged as symbol 32.
            return new ParseNode(32, lexer);
         }
         case 107:
            return new ParseNode(32, null);
         case 108: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator orig1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 109: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(32, result);
         }
         case 110:
            return new ParseNode(32, null);
         case 111: {
            Object result = null;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(44, union);
         }
         case 112: {
            Object result = null;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(44, union);
         }
         case 113: {
            Object result = null;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(44, union);
         }
         case 114:
            return new ParseNode(46, null);
         case 115: {
            Object result = null;
            ObjectList para = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            Object name = ((ParseNode) stack.get(tos - 0)).value;
            // The empty rule (action 114) leaves a null list, so the first item creates one. For
            // the items a and b: null becomes [a], then [a, b]. Items are added as plain Objects,
            // so any value type is accepted.
            if (para == null) {
               para = new ObjectList();
            }
            para.add(name);
            return new ParseNode(46, para);
         }
         case 116: {
            Object result = null;
            Object union = ((ParseNode) stack.get(tos - 0)).value;
            // Passes any top value through as symbol 45. Actions 117 and 118 give null for the
            // same symbol, and action 120 gives a list.
            return new ParseNode(45, union);
         }
         case 117:
            return new ParseNode(45, null);
         case 118:
            return new ParseNode(45, null);
         case 119: {
            Object result = null;
            Object parent = ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(45, result);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 120 to 149: empty-versus-absent lists, Boolean markers, variable
    * pass-through, and a unary expression over a variable.
    */
   private ParseNode reduceTypeTest(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 120: {
            Object result = null;
            ObjectList name = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            // Passes the top list through as symbol 45, so that symbol may carry a list here and
            // other value types in actions 116 to 118.
            return new ParseNode(45, name);
         }
         case 121: {
            Object result = null;
            // Symbol 47 is a new empty list here but null in action 122. Code reading symbol 47
            // can therefore tell the two rules apart.
            ObjectList src = new ObjectList();
            return new ParseNode(47, src);
         }
         case 122:
            return new ParseNode(47, null);
         case 123: {
            Object result = null;
            VariableReference parser1 = (VariableReference) ((ParseNode) stack.get(tos - 6)).value;
            Boolean lexer = (Boolean) ((ParseNode) stack.get(tos - 4)).value;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            return new ParseNode(51, result);
         }
         case 124:
            return new ParseNode(54, null);
         case 125: {
            Object result = null;
            // Symbol 54 is Boolean.TRUE for this rule and null for action 124, so its value acts
            // as a present-or-absent marker rather than a true/false pair.
            Boolean trueValue = Boolean.TRUE;
            return new ParseNode(54, trueValue);
         }
         case 126:
            return new ParseNode(24, null);
         case 127: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 0)).value;
            // Symbol 24 carries the variable reference on top, or null from action 126. Action 129
            // similarly passes any top value as symbol 53, with null from action 128.
            return new ParseNode(24, var);
         }
         case 128:
            return new ParseNode(53, null);
         case 129: {
            Object result = null;
            Object value = ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(53, value);
         }
         case 130: {
            Object result = null;
            // Wraps the variable reference on top in a one-operand expression with the fixed code
            // 1170, producing symbol 52.
            ExpressionEvaluator src = UnaryExpr.make(1170, (VariableReference) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(52, src);
         }
         case 131:
            return new ParseNode(48, null);
         case 132:
            return new ParseNode(48, null);
         case 133: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            return new ParseNode(55, result);
         }
         case 134: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 2)).value;
            return new ParseNode(55, result);
         }
         case 135: {
            Object result = null;
            VariableReference parser1 = (VariableReference) ((ParseNode) stack.get(tos - 5)).value;
            Object lexer = ((ParseNode) stack.get(tos - 4)).value;
            ExpressionEvaluator src = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            return new ParseNode(49, result);
         }
         case 136: {
            Object result = null;
            VariableReference parser1 = (VariableReference) ((ParseNode) stack.get(tos - 5)).value;
            Object lexer = ((ParseNode) stack.get(tos - 4)).value;
            ExpressionEvaluator src = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            return new ParseNode(49, result);
         }
         case 137: {
            Object result = null;
            ExpressionEvaluator data1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(56, result);
         }
         case 138: {
            Object result = null;
            ExpressionEvaluator data2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(57, result);
         }
         case 139: {
            Object result = null;
            ExpressionEvaluator data1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(57, result);
         }
         case 140:
            return new ParseNode(58, null);
         case 141:
            return new ParseNode(58, null);
         case 142:
            return new ParseNode(59, null);
         case 143:
            return new ParseNode(60, null);
         case 144: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(60, result);
         }
         case 145:
            return new ParseNode(61, null);
         case 146: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(61, result);
         }
         case 147: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(50, result);
         }
         case 148:
            return new ParseNode(62, null);
         case 149:
            return new ParseNode(62, null);
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 150 to 179: variable binding entries, lists of bindings and steps, and a
    * three-part array that groups a list, loop variables and an expression.
    */
   private ParseNode reduceFlwor(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 150: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(63, result);
         }
         case 151: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 2)).value;
            return new ParseNode(63, result);
         }
         case 152:
            return new ParseNode(64, null);
         case 153:
            return new ParseNode(64, null);
         case 154:
            return new ParseNode(65, null);
         case 155:
            return new ParseNode(66, null);
         case 156:
            return new ParseNode(66, null);
         case 157:
            return new ParseNode(66, null);
         case 158:
            return new ParseNode(67, null);
         case 159:
            return new ParseNode(67, null);
         case 160:
            return new ParseNode(67, null);
         case 161:
            return new ParseNode(68, null);
         case 162: {
            Object result = null;
            String coll = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(68, result);
         }
         case 163: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            Object parser1 = ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ObjectList src = new ObjectList();
            Object entry = null;
            // When the optional item at tos - 2 is null, the entry is a two-operand BinaryExpr
            // with code 71 over the variable and the expression. Otherwise it is an NaryExpr with
            // code 72 holding variable, expression and item in that order. Both are made with
            // constructors, not with BinaryExpr.create.
            if (parser1 == null) {
               entry = new BinaryExpr(71, var, lexer);
            } else {
               entry = new NaryExpr(72, new Object[] { var, lexer, parser1 });
            }
            src.add(entry);
            return new ParseNode(69, src);
         }
         case 164: {
            Object result = null;
            // The list sits at tos - 5 because a separator and the variable's leading tokens come
            // between it and the new binding. Symbol 69 is produced only by actions 163 and 164 in
            // this class, and both return a list, so add here never meets null.
            ObjectList src = (ObjectList) ((ParseNode) stack.get(tos - 5)).value;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            Object parent = ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            Object entry = null;
            if (parent == null) {
               entry = new BinaryExpr(71, var, lexer);
            } else {
               entry = new NaryExpr(72, new Object[] { var, lexer, parent });
            }
            src.add(entry);
            return new ParseNode(69, src);
         }
         case 165:
            return new ParseNode(34, null);
         case 166:
            return new ParseNode(70, null);
         case 167: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(70, result);
         }
         case 168:
            return new ParseNode(72, null);
         case 169:
            return new ParseNode(72, null);
         case 170:
            return new ParseNode(71, null);
         case 171: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 4)).value;
            return new ParseNode(71, result);
         }
         case 172: {
            Object result = null;
            Object parent = ((ParseNode) stack.get(tos - 0)).value;
            // Starts a one-element list from any top value. Action 173 appends to it in place, so
            // a run of three items yields [x], then [x, y], then [x, y, z].
            ObjectList src = new ObjectList();
            src.add(parent);
            return new ParseNode(74, src);
         }
         case 173: {
            Object result = null;
            ObjectList src = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            Object parent = ((ParseNode) stack.get(tos - 0)).value;
            src.add(parent);
            return new ParseNode(74, src);
         }
         case 174: {
            Object result = null;
            ObjectList parent = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            VariableReference[] loop = (VariableReference[]) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Packs three parts into an array: the list at tos - 2 converted with toArray (or null
            // when that list is null), the variable array at tos - 1, and the expression on top.
            Object[] src = new Object[] { parent == null ? null : parent.toArray(), loop, lexer };
            return new ParseNode(73, src);
         }
         case 175: {
            Object result = null;
            LocationStep parent = (LocationStep) ((ParseNode) stack.get(tos - 0)).value;
            ObjectList src = new ObjectList();
            src.add(parent);
            return new ParseNode(75, src);
         }
         case 176:
            return new ParseNode(75, null);
         case 177: {
            // Extends the step list at tos - 2 in place with the step on top, skipping the
            // separator at tos - 1. A null list, as produced by actions 176 and 178, passes
            // through as null.
            ObjectList src = null;
            ObjectList parent = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 0)).value;
            if (parent != null) {
               src = parent;
               src.add(lexer);
            }
            return new ParseNode(75, src);
         }
         case 178:
            return new ParseNode(75, null);
         case 179:
            return new ParseNode(76, null);
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   private ParseNode reduceComparison(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 180: {
            Object result = null;
            // Actions 180 to 182 collect one, two or three variable references into an array. They
            // read every second slot (tos - 1, tos - 3, tos - 5), so the tokens between the
            // variables are skipped.
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 1)).value;
            VariableReference[] src = new VariableReference[] { var };
            return new ParseNode(76, src);
         }
         case 181: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            VariableReference field = (VariableReference) ((ParseNode) stack.get(tos - 1)).value;
            VariableReference[] src = new VariableReference[] { var, field };
            return new ParseNode(76, src);
         }
         case 182: {
            Object result = null;
            VariableReference var = (VariableReference) ((ParseNode) stack.get(tos - 5)).value;
            VariableReference field = (VariableReference) ((ParseNode) stack.get(tos - 3)).value;
            VariableReference dst = (VariableReference) ((ParseNode) stack.get(tos - 1)).value;
            VariableReference[] src = new VariableReference[] { var, field, dst };
            return new ParseNode(76, src);
         }
         case 183: {
            Object result = null;
            ExpressionEvaluator dst = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(33, dst);
         }
         case 184: {
            Object result = null;
            // Combines the expression at tos - 2 and the one on top with code 12; action 183
            // passes a single operand through. Because the left operand is itself a symbol 33, the
            // input a op b op c becomes create(12, create(12, a, b), c), which is
            // left-associative.
            ExpressionEvaluator src = BinaryExpr.create(12, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(33, src);
         }
         case 185: {
            Object result = null;
            ExpressionEvaluator dst = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(77, dst);
         }
         case 186: {
            Object result = null;
            ExpressionEvaluator src = BinaryExpr.create(11, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(77, src);
         }
         case 187: {
            Object result = null;
            ExpressionEvaluator more = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(78, more);
         }
         case 188: {
            Object result = null;
            ExpressionEvaluator parent = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            // Here the middle symbol's value is itself a ParseNode, not a token read directly from
            // the stack. Actions 225 to 239 store the whole token node as the value of symbols 81
            // to 83, and its flags give the operator code. Actions 189 and 190 read it the same
            // way; all three use the BinaryExpr constructor directly.
            ParseNode parser1 = (ParseNode) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(parser1.flags, parent, lexer);
            return new ParseNode(78, src);
         }
         case 189: {
            Object result = null;
            ExpressionEvaluator parent = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ParseNode p1 = (ParseNode) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator p2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(p1.flags, parent, p2);
            return new ParseNode(78, src);
         }
         case 190: {
            Object result = null;
            ExpressionEvaluator direction = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ParseNode test = (ParseNode) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator evaluator = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(test.flags, direction, evaluator);
            return new ParseNode(78, src);
         }
         case 191: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(79, expr);
         }
         case 192: {
            Object result = null;
            ExpressionEvaluator data0 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            // Builds a two-operand expression with code 1041 from tos - 2 and the top. Action 193
            // instead builds a three-operand NaryExpr with code 1043 from tos - 4, tos - 2 and the
            // top.
            ExpressionEvaluator data1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(1041, data0, data1);
            return new ParseNode(79, src);
         }
         case 193: {
            Object result = null;
            ExpressionEvaluator data0 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 4)).value;
            ExpressionEvaluator data1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator data2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            NaryExpr src = new NaryExpr(1043, new Object[] { data0, data1, data2 });
            return new ParseNode(79, src);
         }
         case 194: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(80, expr);
         }
         case 195: {
            Object result = null;
            ExpressionEvaluator parent = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            Object parser1 = ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Uses the fixed code 41 with the expressions at tos - 2 and the top. The middle value
            // is read but plays no part in the result.
            BinaryExpr src = new BinaryExpr(41, parent, lexer);
            return new ParseNode(80, src);
         }
         case 196: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(84, lexer);
         }
         case 197: {
            Object result = null;
            // Action 197 goes through BinaryExpr.create with code 1, whereas action 198 calls the
            // constructor with code 2. Both produce symbol 84 from the operands at tos - 2 and the
            // top.
            ExpressionEvaluator src = BinaryExpr.create(1, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(84, src);
         }
         case 198: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator reg = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(2, lexer, reg);
            return new ParseNode(84, src);
         }
         case 199: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(85, lexer);
         }
         case 200: {
            Object result = null;
            // Actions 200 to 203 give symbol 85 with codes 3 to 6. Only code 3 goes through
            // BinaryExpr.create; codes 4, 5 and 6 use the constructor.
            ExpressionEvaluator src = BinaryExpr.create(3, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(85, src);
         }
         case 201: {
            Object result = null;
            ExpressionEvaluator p1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator p2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(4, p1, p2);
            return new ParseNode(85, src);
         }
         case 202: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator reg = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(5, lexer, reg);
            return new ParseNode(85, src);
         }
         case 203: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator reg = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(6, lexer, reg);
            return new ParseNode(85, src);
         }
         case 204: {
            Object result = null;
            ExpressionEvaluator id = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(86, id);
         }
         case 205: {
            Object result = null;
            // Actions 205 and 206 build the same code 21 from different rules, so both
            // alternatives give an identical tree.
            ExpressionEvaluator src = BinaryExpr.create(21, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(86, src);
         }
         case 206: {
            Object result = null;
            ExpressionEvaluator src = BinaryExpr.create(21, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(86, src);
         }
         case 207: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(87, expr);
         }
         case 208: {
            Object result = null;
            // Symbol 87 uses code 22 through create here and code 23 through the constructor in
            // action 209.
            ExpressionEvaluator src = BinaryExpr.create(22, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(87, src);
         }
         case 209: {
            Object result = null;
            ExpressionEvaluator p1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator p2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            BinaryExpr src = new BinaryExpr(23, p1, p2);
            return new ParseNode(87, src);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 210 to 239: more left-associative binary levels, a unary form,
    * extension-expression checks, and wrapping of operator tokens so that actions 188 to 190 can
    * read their flags.
    */
   private ParseNode reduceAdditive(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 210: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(88, expr);
         }
         case 211: {
            Object result = null;
            // Each level either passes one operand through (210, 212, 214, 216) or joins the
            // operands at tos - 2 and the top. For example, x op y op z nests as (x op y) op z,
            // built with codes 42, 43 and 44.
            BinaryExpr src = new BinaryExpr(42, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(88, src);
         }
         case 212: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(89, expr);
         }
         case 213: {
            Object result = null;
            BinaryExpr src = new BinaryExpr(43, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(89, src);
         }
         case 214: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(90, expr);
         }
         case 215: {
            Object result = null;
            // Actions 215 and 217 both use code 44 but produce different symbols, 90 and 91.
            BinaryExpr src = new BinaryExpr(44, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(90, src);
         }
         case 216: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(91, expr);
         }
         case 217: {
            Object result = null;
            BinaryExpr src = new BinaryExpr(44, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(91, src);
         }
         case 218: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(92, expr);
         }
         case 219: {
            Object result = null;
            // Applies the fixed code 2 to the top expression as a unary form for symbol 92;
            // actions 218 and 220 pass their operand through unchanged.
            ExpressionEvaluator src = UnaryExpr.make(2, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(92, src);
         }
         case 220: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(92, expr);
         }
         case 221: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(93, expr);
         }
         case 222: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(93, expr);
         }
         case 223: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            if (expr == null) {
               throw new XmlException(787202, "err:XQST0079", "Extension expression need an expression to substitute unknown Pragma");
            }
            return new ParseNode(93, expr);
         }
         case 224: {
            Object result = null;
            ExpressionEvaluator try1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            ExpressionEvaluator try2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator expr = null;
            // Prefers the value at tos - 3 and falls back to the one at tos - 1 only when the
            // first is null. When both are null, symbol 93 ends up null.
            if (try1 == null) {
               expr = try2;
            } else {
               expr = try1;
            }
            return new ParseNode(93, expr);
         }
         case 225: {
            Object result = null;
            // Actions 225 to 239 keep the whole token node, not its value, as the new symbol's
            // value. This is what lets actions 188 to 190 cast that value back to ParseNode and
            // read its flags.
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(82, expr);
         }
         case 226: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(82, expr);
         }
         case 227: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(82, expr);
         }
         case 228: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(82, expr);
         }
         case 229: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(82, expr);
         }
         case 230: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(82, expr);
         }
         case 231: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(81, expr);
         }
         case 232: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(81, expr);
         }
         case 233: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(81, expr);
         }
         case 234: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(81, expr);
         }
         case 235: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(81, expr);
         }
         case 236: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(81, expr);
         }
         case 237: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(83, expr);
         }
         case 238: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(83, expr);
         }
         case 239: {
            Object result = null;
            ParseNode expr = (ParseNode) stack.get(tos - 0);
            return new ParseNode(83, expr);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 240 to 269: function expressions over a step, operand lists interleaved with
    * marker Integers and turned into expressions by UnaryExpr.fromArgs, predicate wrapping, and
    * unary forms keyed by token flags.
    */
   private ParseNode reduceUnary(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 240:
            return new ParseNode(94, null);
         case 241:
            return new ParseNode(94, null);
         case 242:
            return new ParseNode(94, null);
         case 243:
            return new ParseNode(94, null);
         case 244: {
            Object result = null;
            ExpressionEvaluator flag = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(96, null);
         }
         case 245: {
            Object result = null;
            ExpressionEvaluator flag = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator constructor = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(96, flag);
         }
         case 246: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            // Builds a FunctionExpr with code 310 from the step at tos - 1. Action 247 reads the
            // step at tos - 2 for a longer rule with the same result.
            FunctionExpr lexer = new FunctionExpr(310, parser1);
            return new ParseNode(97, lexer);
         }
         case 247: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 2)).value;
            FunctionExpr lexer = new FunctionExpr(310, parser1);
            return new ParseNode(97, lexer);
         }
         case 248:
            return new ParseNode(98, null);
         case 249: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(98, expr);
         }
         case 250: {
            Object result = null;
            ObjectList operand = new ObjectList();
            // A list holding only the marker Integer 31 is handed to UnaryExpr.fromArgs, which
            // gives the form with no operand.
            operand.add(new Integer(31));
            ExpressionEvaluator src = UnaryExpr.fromArgs(operand);
            return new ParseNode(95, src);
         }
         case 251: {
            Object result = null;
            ObjectList operand = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            // Inserts a marker at the front of the operand list, 31 here and 32 in action 252,
            // before building. Because the list is changed in place, the stored symbol 99 list now
            // begins with that marker.
            operand.insert(0, new Integer(31));
            ExpressionEvaluator src = UnaryExpr.fromArgs(operand);
            return new ParseNode(95, src);
         }
         case 252: {
            Object result = null;
            ObjectList operand = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            operand.insert(0, new Integer(32));
            ExpressionEvaluator src = UnaryExpr.fromArgs(operand);
            return new ParseNode(95, src);
         }
         case 253: {
            Object result = null;
            ObjectList operand = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = UnaryExpr.fromArgs(operand);
            return new ParseNode(95, src);
         }
         case 254: {
            Object result = null;
            ExpressionEvaluator src = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ObjectList operand = new ObjectList();
            // Operand lists start with one expression. Actions 255 and 256 append a marker (31 or
            // 32) followed by the next expression, so e1, e2, e3 joined by the two kinds of
            // separator becomes [e1, 31, e2, 32, e3].
            operand.add(src);
            return new ParseNode(99, operand);
         }
         case 255: {
            Object result = null;
            ObjectList operand = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator src = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            operand.add(new Integer(31));
            operand.add(src);
            return new ParseNode(99, operand);
         }
         case 256: {
            Object result = null;
            ObjectList operand = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator src = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            operand.add(new Integer(32));
            operand.add(src);
            return new ParseNode(99, operand);
         }
         case 257: {
            Object result = null;
            ExpressionEvaluator parent = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(100, parent);
         }
         case 258: {
            Object result = null;
            ExpressionEvaluator parent = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(100, parent);
         }
         case 259: {
            Object result = null;
            ExpressionEvaluator value = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(102, value);
         }
         case 260: {
            Object result = null;
            // Attaches the expression at tos - 1 as a predicate to the base at tos - 3, so the
            // brackets around the predicate are skipped. Action 277 builds the same form for
            // symbol 101.
            PredicatedExpr src = PredicatedExpr.withPredicate((ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(102, src);
         }
         case 261: {
            Object result = null;
            ExpressionEvaluator constructor = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(105, constructor);
         }
         case 262: {
            Object result = null;
            ExpressionEvaluator constructor = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(105, constructor);
         }
         case 263: {
            Object result = null;
            ParseNode direction = (ParseNode) stack.get(tos - 1);
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // The code comes from the flags of the token at tos - 1, applied to the expression on
            // top. Action 267 repeats this for symbol 103.
            ExpressionEvaluator src = UnaryExpr.make(direction.flags, lexer);
            return new ParseNode(104, src);
         }
         case 264: {
            Object result = null;
            ExpressionEvaluator id = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(104, id);
         }
         case 265: {
            Object result = null;
            ExpressionEvaluator id = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(107, id);
         }
         case 266: {
            Object result = null;
            // Applies the fixed code 76 to the top expression. Action 268 builds code 96 with no
            // operand.
            ExpressionEvaluator src = UnaryExpr.make(76, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(107, src);
         }
         case 267: {
            Object result = null;
            ParseNode direction = (ParseNode) stack.get(tos - 1);
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = UnaryExpr.make(direction.flags, lexer);
            return new ParseNode(103, src);
         }
         case 268: {
            Object result = null;
            ExpressionEvaluator src = UnaryExpr.make(96, null);
            return new ParseNode(103, src);
         }
         case 269: {
            Object result = null;
            ExpressionEvaluator value = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(106, value);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 270 to 299: wildcard and prefixed steps, constants, literal values, function
    * calls with one or two arguments, parenthesised expressions, and the two actions that reject
    * unsupported constructs.
    */
   private ParseNode reducePrimary(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 270: {
            Object result = null;
            ExpressionEvaluator constructor = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(106, constructor);
         }
         case 271: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(109, parser1);
         }
         case 272: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(109, result);
         }
         case 273: {
            Object result = null;
            // Builds a step from the literal name "*"; it uses no stack value, so the rule's
            // single token decides the result.
            LocationStep parser1 = new LocationStep("*");
            return new ParseNode(113, parser1);
         }
         case 274: {
            Object result = null;
            // Applies code 102 to the step on top; action 275 uses code 103 in the same way.
            ExpressionEvaluator src = UnaryExpr.make(102, (LocationStep) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(113, src);
         }
         case 275: {
            Object result = null;
            ExpressionEvaluator src = UnaryExpr.make(103, (LocationStep) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(113, src);
         }
         case 276: {
            Object result = null;
            ExpressionEvaluator src = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(101, src);
         }
         case 277: {
            Object result = null;
            PredicatedExpr src = PredicatedExpr.withPredicate((ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(101, src);
         }
         case 278: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // Builds a FunctionExpr with code 83 from the expressions at tos - 3 and tos - 1,
            // skipping the brackets around the second one.
            FunctionExpr reg = new FunctionExpr(83, parser1, lexer);
            return new ParseNode(101, reg);
         }
         case 279: {
            Object result = null;
            Object expr = ((ParseNode) stack.get(tos - 0)).value;
            // Wraps whatever value is on top in a ConstantNode. Actions 288 to 291 pass Numbers,
            // Strings and other raw values through unwrapped, so values reach this point without a
            // wrapper.
            ConstantNode parser1 = new ConstantNode(expr);
            return new ParseNode(114, parser1);
         }
         case 280: {
            Object result = null;
            // Reaching this rule ends the parse with an XmlException from unsupportedVariable; the
            // assignment never completes.
            LocationStep parser1 = unsupportedVariable((VariableReference) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(114, parser1);
         }
         case 281: {
            Object result = null;
            ExpressionEvaluator id = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(114, id);
         }
         case 282: {
            Object result = null;
            Object id = ((ParseNode) stack.get(tos - 0)).value;
            // Builds a unary expression with code 97 and no operand.
            ExpressionEvaluator src = UnaryExpr.make(97, null);
            return new ParseNode(114, src);
         }
         case 283: {
            Object result = null;
            // Reaching this rule ends the parse with an XmlException from unsupportedFunction,
            // which receives the name at tos - 3 and the arguments at tos - 1.
            ExpressionEvaluator parser1 = unsupportedFunction((LocationStep) ((ParseNode) stack.get(tos - 3)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(114, parser1);
         }
         case 284: {
            Object result = null;
            // Wraps the expression at tos - 1 in a unary form with code 403; action 285 uses code
            // 404. These are the same two numbers that actions 31 and 32 pass to addOperator.
            ExpressionEvaluator src = UnaryExpr.make(403, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(114, src);
         }
         case 285: {
            Object result = null;
            ExpressionEvaluator src = UnaryExpr.make(404, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(114, src);
         }
         case 286: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(114, expr);
         }
         case 287: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(114, expr);
         }
         case 288: {
            Object result = null;
            // Actions 288 to 291 pass raw literal values on as symbol 115. Casting to Number or
            // String checks the type, so a token of another type would fail there.
            Object attr = ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(115, attr);
         }
         case 289: {
            Object result = null;
            Number value = (Number) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(115, value);
         }
         case 290: {
            Object result = null;
            Number doc = (Number) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(115, doc);
         }
         case 291: {
            Object result = null;
            String source = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(115, source);
         }
         case 292: {
            Object result = null;
            // Empty parentheses give a unary expression with code 331 and no operand, while action
            // 293 passes the inner expression at tos - 1 through.
            ExpressionEvaluator src = UnaryExpr.make(331, null);
            return new ParseNode(116, src);
         }
         case 293: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(116, lexer);
         }
         case 294: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(117, expr);
         }
         case 295: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(117, expr);
         }
         case 296:
            return new ParseNode(121, null);
         case 297: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(121, result);
         }
         case 298: {
            Object result = null;
            String lexer = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(121, result);
         }
         case 299: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 2)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(121, result);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 300 to 329: string and brace text lists for constructed content, plain string
    * tokens, and constructor forms whose name is either a step or a computed expression, with
    * optional content.
    */
   private ParseNode reduceStringConstructor(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 300:
            return new ParseNode(125, null);
         case 301:
            return new ParseNode(125, null);
         case 302:
            return new ParseNode(123, null);
         case 303:
            return new ParseNode(123, null);
         case 304: {
            ExpressionEvaluator result = null;
            ObjectList id = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            // When the content list at tos - 1 is null, the result is a unary expression with code
            // 364 and no operand.
            if (id == null) {
               result = UnaryExpr.make(364, null);
            } else {
               int lexer = 0;
               if (id.length() > 1) {
               }
               for (; lexer < id.length(); lexer++) {
               }
            }
            return new ParseNode(126, result);
         }
         case 305: {
            Object result = null;
            ObjectList value = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(126, result);
         }
         case 306:
            return new ParseNode(130, null);
         case 307: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            // Appends the two characters of a doubled quote as written in the source text,
            // creating the list first when the empty rule left null. Action 310 does the same with
            // doubled apostrophes.
            if (list == null) {
               list = new ObjectList();
            }
            list.add("\"\"");
            return new ParseNode(130, list);
         }
         case 308: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            Object data = ((ParseNode) stack.get(tos - 0)).value;
            // Appends any top value to the growing list, creating the list if it is null. For
            // example, the parts p then q give [p] then [p, q].
            if (list == null) {
               list = new ObjectList();
            }
            list.add(data);
            return new ParseNode(130, list);
         }
         case 309:
            return new ParseNode(131, null);
         case 310: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            if (list == null) {
               list = new ObjectList();
            }
            list.add("''");
            return new ParseNode(131, list);
         }
         case 311: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            Object data = ((ParseNode) stack.get(tos - 0)).value;
            if (list == null) {
               list = new ObjectList();
            }
            list.add(data);
            return new ParseNode(131, list);
         }
         case 312: {
            Object result = null;
            // Actions 312 to 315 pass any top value through unchanged, as symbol 127 or 128.
            Object list = ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(127, list);
         }
         case 313: {
            Object result = null;
            Object list = ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(127, list);
         }
         case 314: {
            Object result = null;
            Object expr = ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(128, expr);
         }
         case 315: {
            Object result = null;
            Object expr = ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(128, expr);
         }
         case 316:
            return new ParseNode(124, null);
         case 317: {
            Object result = null;
            String constructor = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Wraps the string on top in a ConstantNode and applies code 369, so the text ends up
            // inside an expression rather than staying a plain String.
            ExpressionEvaluator src = UnaryExpr.make(369, new ConstantNode(constructor));
            return new ParseNode(124, src);
         }
         case 318:
            return new ParseNode(124, null);
         case 319:
            return new ParseNode(124, null);
         case 320: {
            Object result = null;
            String expr = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(129, expr);
         }
         case 321: {
            Object result = null;
            String expr = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(129, expr);
         }
         case 322: {
            Object result = null;
            // Brace tokens become the literal strings "{" and "}", so symbol 129 values mix
            // Strings from actions 320 to 323 with the expression from action 324.
            String lOpt = "{";
            return new ParseNode(129, lOpt);
         }
         case 323: {
            Object result = null;
            String rOpt = "}";
            return new ParseNode(129, rOpt);
         }
         case 324: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(129, expr);
         }
         case 325: {
            Object result = null;
            // Applies code 374 to the expression at tos - 1.
            ExpressionEvaluator src = UnaryExpr.make(374, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(122, src);
         }
         case 326: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // The name step at tos - 1 goes through withPosition with 0. When no content
            // expression is on top, the result is a unary form with code 375; otherwise
            // BinaryExpr.create joins name and content under the same code.
            LocationStep reg = withPosition(parser1, 0);
            ExpressionEvaluator src = null;
            if (lexer == null) {
               src = UnaryExpr.make(375, reg);
            } else {
               src = BinaryExpr.create(375, reg, lexer);
            }
            return new ParseNode(122, src);
         }
         case 327: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = null;
            // Same as action 326, but the name is a computed expression at tos - 2, so
            // withPosition is not used.
            if (lexer == null) {
               src = UnaryExpr.make(375, parser1);
            } else {
               src = BinaryExpr.create(375, parser1, lexer);
            }
            return new ParseNode(122, src);
         }
         case 328: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            LocationStep reg = withPosition(parser1, 0);
            ExpressionEvaluator src = null;
            // Actions 328 and 329 repeat the step-name and computed-name pair with code 376
            // instead of 375.
            if (lexer == null) {
               src = UnaryExpr.make(376, reg);
            } else {
               src = BinaryExpr.create(376, reg, lexer);
            }
            return new ParseNode(122, src);
         }
         case 329: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = null;
            if (lexer == null) {
               src = UnaryExpr.make(376, parser1);
            } else {
               src = BinaryExpr.create(376, parser1, lexer);
            }
            return new ParseNode(122, src);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 330 to 359: further constructor forms, optional-expression symbols, steps
    * with position values, and function expressions with fixed codes and zero or one argument.
    */
   private ParseNode reduceStep(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 330: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = null;
            // Uses code 380 with the step name taken directly from tos - 1, without calling
            // withPosition. The unary form is used when no content follows and the binary form
            // when it does; action 331 repeats this for a computed name.
            if (lexer == null) {
               src = UnaryExpr.make(380, parser1);
            } else {
               src = BinaryExpr.create(380, parser1, lexer);
            }
            return new ParseNode(122, src);
         }
         case 331: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = null;
            if (lexer == null) {
               src = UnaryExpr.make(380, parser1);
            } else {
               src = BinaryExpr.create(380, parser1, lexer);
            }
            return new ParseNode(122, src);
         }
         case 332: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // Action 332 applies code 377 and action 333 applies code 378 to the expression at tos
            // - 1.
            ExpressionEvaluator src = UnaryExpr.make(377, parser1);
            return new ParseNode(122, src);
         }
         case 333: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator src = UnaryExpr.make(378, parser1);
            return new ParseNode(122, src);
         }
         case 334: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = null;
            // Actions 334 and 335 follow the same pattern with code 379. Action 365 also builds
            // code 379, with no operand.
            if (lexer == null) {
               src = UnaryExpr.make(379, parser1);
            } else {
               src = BinaryExpr.create(379, parser1, lexer);
            }
            return new ParseNode(122, src);
         }
         case 335: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ExpressionEvaluator src = null;
            if (lexer == null) {
               src = UnaryExpr.make(379, parser1);
            } else {
               src = BinaryExpr.create(379, parser1, lexer);
            }
            return new ParseNode(122, src);
         }
         case 336:
            return new ParseNode(132, null);
         case 337:
            return new ParseNode(118, null);
         case 338:
            return new ParseNode(118, null);
         case 339:
            return new ParseNode(119, null);
         case 340:
            return new ParseNode(120, null);
         case 341:
            return new ParseNode(120, null);
         case 342: {
            Object result = null;
            // Passes the step on top through as symbol 25. Action 343 instead wraps the step at
            // tos - 1 in a unary form with code 111.
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(25, parser1);
         }
         case 343: {
            Object result = null;
            ExpressionEvaluator src = UnaryExpr.make(111, (LocationStep) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(25, src);
         }
         case 344:
            return new ParseNode(28, null);
         case 345: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(28, expr);
         }
         case 346: {
            Object result = null;
            // A FunctionExpr with code 219 and no argument stands for the rule with nothing to
            // read, while action 347 passes an expression through as the same symbol 41.
            FunctionExpr parser1 = new FunctionExpr(219);
            return new ParseNode(41, parser1);
         }
         case 347: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(41, expr);
         }
         case 348: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ParseNode lexer = (ParseNode) stack.get(tos - 0);
            // Applies the flags of the top token as the code for the expression at tos - 1.
            ExpressionEvaluator src = UnaryExpr.make(lexer.flags, parser1);
            return new ParseNode(41, src);
         }
         case 349: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(133, expr);
         }
         case 350: {
            Object result = null;
            // Builds a FunctionExpr with code 269 and no argument for symbol 133; actions 349, 351
            // and 353 pass expressions through for the same symbol.
            FunctionExpr parser1 = new FunctionExpr(269);
            return new ParseNode(133, parser1);
         }
         case 351: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(133, expr);
         }
         case 352: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 0)).value;
            // Passes position 2 to withPosition for the step on top.
            LocationStep lexer = withPosition(parser1, 2);
            return new ParseNode(133, lexer);
         }
         case 353: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(133, expr);
         }
         case 354: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // Actions 354 and 355 wrap the expression at tos - 1 in FunctionExpr codes 225 and
            // 201, and action 356 builds code 201 with no argument.
            FunctionExpr lexer = new FunctionExpr(225, parser1);
            return new ParseNode(108, lexer);
         }
         case 355: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            FunctionExpr lexer = new FunctionExpr(201, parser1);
            return new ParseNode(108, lexer);
         }
         case 356: {
            Object result = null;
            FunctionExpr parser1 = new FunctionExpr(201);
            return new ParseNode(108, parser1);
         }
         case 357: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(108, expr);
         }
         case 358: {
            Object result = null;
            // Code 229 appears with no argument here, with one expression in action 360, and with
            // an expression plus a step in action 362.
            FunctionExpr constructor = new FunctionExpr(229);
            return new ParseNode(108, constructor);
         }
         case 359: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            // Passes the step at tos - 1 through withPosition with 0 before building FunctionExpr
            // 202.
            LocationStep lexer = withPosition(parser1, 0);
            FunctionExpr reg = new FunctionExpr(202, lexer);
            return new ParseNode(108, reg);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 360 to 389: more function forms with position-tagged steps, fixed-code
    * functions, parallel variable and expression lists, and forms keyed by a base number plus
    * token flags.
    */
   private ParseNode reducePredicate(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 360: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            FunctionExpr lexer = new FunctionExpr(229, parser1);
            return new ParseNode(108, lexer);
         }
         case 361: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 3)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            // Gives the first step position 0 and the second position 3, then joins them with
            // BinaryExpr.create under code 202. The steps come from tos - 3 and tos - 1.
            ExpressionEvaluator src = BinaryExpr.create(202, withPosition(parser1, 0), withPosition(lexer, 3));
            return new ParseNode(108, src);
         }
         case 362: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            // The step at tos - 1 goes through withPosition with 3 and becomes the second argument
            // of FunctionExpr 229, after the expression at tos - 3.
            LocationStep reg = withPosition(lexer, 3);
            FunctionExpr expr = new FunctionExpr(229, parser1, reg);
            return new ParseNode(108, expr);
         }
         case 363: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(108, expr);
         }
         case 364: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            LocationStep lexer = withPosition(parser1, 0);
            // Applies code 231 to the step at tos - 1 after withPosition with 0.
            ExpressionEvaluator src = UnaryExpr.make(231, lexer);
            return new ParseNode(108, src);
         }
         case 365: {
            Object result = null;
            ExpressionEvaluator src = UnaryExpr.make(379, null);
            return new ParseNode(108, src);
         }
         case 366: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            // Code 228 takes a step here; in action 367 it takes a string from tos - 1 wrapped in
            // a ConstantNode.
            FunctionExpr lexer = new FunctionExpr(228, parser1);
            return new ParseNode(108, lexer);
         }
         case 367: {
            Object result = null;
            String src = (String) ((ParseNode) stack.get(tos - 1)).value;
            FunctionExpr func = new FunctionExpr(228, new ConstantNode(src));
            return new ParseNode(108, func);
         }
         case 368: {
            Object result = null;
            // Actions 368 to 371 build FunctionExprs with no argument, using the codes 227, 226,
            // 276 and 224.
            FunctionExpr func = new FunctionExpr(227);
            return new ParseNode(108, func);
         }
         case 369: {
            Object result = null;
            FunctionExpr func = new FunctionExpr(226);
            return new ParseNode(108, func);
         }
         case 370: {
            Object result = null;
            FunctionExpr func = new FunctionExpr(276);
            return new ParseNode(108, func);
         }
         case 371: {
            Object result = null;
            FunctionExpr func = new FunctionExpr(224);
            return new ParseNode(108, func);
         }
         case 372: {
            Object result = null;
            // In actions 372 to 378, code 233 is built with expression arguments (or none), and
            // code 234 with step arguments that first pass through withPosition.
            FunctionExpr func = new FunctionExpr(233);
            return new ParseNode(134, func);
         }
         case 373: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            LocationStep lexer = withPosition(parser1, 0);
            FunctionExpr reg = new FunctionExpr(234, lexer);
            return new ParseNode(134, reg);
         }
         case 374: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            FunctionExpr lexer = new FunctionExpr(233, parser1);
            return new ParseNode(134, lexer);
         }
         case 375: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 3)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            LocationStep reg = withPosition(parser1, 0);
            LocationStep expr = withPosition(lexer, 3);
            FunctionExpr constructor = new FunctionExpr(234, reg, expr);
            return new ParseNode(134, constructor);
         }
         case 376: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            LocationStep reg = withPosition(lexer, 3);
            FunctionExpr expr = new FunctionExpr(233, parser1, reg);
            return new ParseNode(134, expr);
         }
         case 377: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 4)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 2)).value;
            // Unlike action 375, the first step here gets position 2 rather than 0. Its operands
            // sit one slot lower, at tos - 4 and tos - 2, because the rule is one symbol longer.
            LocationStep reg = withPosition(parser1, 2);
            LocationStep expr = withPosition(lexer, 3);
            FunctionExpr constructor = new FunctionExpr(234, reg, expr);
            return new ParseNode(134, constructor);
         }
         case 378: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 4)).value;
            LocationStep lexer = (LocationStep) ((ParseNode) stack.get(tos - 2)).value;
            LocationStep reg = withPosition(lexer, 3);
            FunctionExpr expr = new FunctionExpr(233, parser1, reg);
            return new ParseNode(134, expr);
         }
         case 379: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            LocationStep lexer = withPosition(parser1, 0);
            // Applies FunctionExpr 235 to the step at tos - 1 after withPosition with 0, giving
            // symbol 135.
            FunctionExpr reg = new FunctionExpr(235, lexer);
            return new ParseNode(135, reg);
         }
         case 380:
            return new ParseNode(110, null);
         case 381:
            return new ParseNode(110, null);
         case 382:
            return new ParseNode(111, null);
         case 383:
            return new ParseNode(112, null);
         case 384:
            return new ParseNode(112, null);
         case 385: {
            Object result = null;
            VariableReference parser1 = (VariableReference) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Keeps two parallel lists, variables in slot 0 and expressions in slot 1, so the same
            // index pairs a variable with its expression. For example, $a bound to e1 and $b bound
            // to e2 gives [[a, b], [e1, e2]].
            ObjectList[] reg = new ObjectList[] { new ObjectList(), new ObjectList() };
            reg[0].add(parser1);
            reg[1].add(lexer);
            return new ParseNode(136, reg);
         }
         case 386: {
            Object result = null;
            ObjectList[] lists = (ObjectList[]) ((ParseNode) stack.get(tos - 4)).value;
            VariableReference parser1 = (VariableReference) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            ObjectList[] reg = lists;
            // Appends the next variable and expression to the existing pair of lists in place,
            // keeping both lists the same length.
            reg[0].add(parser1);
            reg[1].add(lexer);
            return new ParseNode(136, reg);
         }
         case 387: {
            Object result = null;
            ExpressionEvaluator value = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(139, value);
         }
         case 388: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // Wraps the expression at tos - 1 with code 1102.
            ExpressionEvaluator src = UnaryExpr.make(1102, parser1);
            return new ParseNode(139, src);
         }
         case 389: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // The code is 1120 plus the flags of the top token, so flags 3 give 1123. The operands
            // are at tos - 3 and tos - 1.
            ExpressionEvaluator src = BinaryExpr.create(1120 + ((ParseNode) stack.get(tos - 0)).flags, parser1, lexer);
            return new ParseNode(139, src);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   private ParseNode reduceSequence(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 390: {
            Object result = null;
            ExpressionEvaluator statement = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            Slot parser1 = (Slot) ((ParseNode) stack.get(tos - 1)).value;
            ParseNode lexer = (ParseNode) stack.get(tos - 0);
            return new ParseNode(139, result);
         }
         case 391: {
            Object result = null;
            ExpressionEvaluator base = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ParseNode lexer = (ParseNode) stack.get(tos - 0);
            // Actions 391 and 392 apply the flags of the top token as the code for the expression
            // at tos - 1.
            ExpressionEvaluator src = UnaryExpr.make(lexer.flags, base);
            return new ParseNode(139, src);
         }
         case 392: {
            Object result = null;
            ExpressionEvaluator data = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ParseNode lexer = (ParseNode) stack.get(tos - 0);
            ExpressionEvaluator src = UnaryExpr.make(lexer.flags, data);
            return new ParseNode(139, src);
         }
         case 393: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(140, lexer);
         }
         case 394: {
            Object result = null;
            // Actions 393 to 398 chain the operand levels with codes 1166, 1167 and 1168 through
            // BinaryExpr.create. As at other levels, a op b op c nests to the left.
            ExpressionEvaluator src = BinaryExpr.create(1166, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(140, src);
         }
         case 395: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(141, lexer);
         }
         case 396: {
            Object result = null;
            ExpressionEvaluator src = BinaryExpr.create(1167, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(141, src);
         }
         case 397: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(142, lexer);
         }
         case 398: {
            Object result = null;
            ExpressionEvaluator src = BinaryExpr.create(1168, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(142, src);
         }
         case 399: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(143, lexer);
         }
         case 400: {
            Object result = null;
            // Applies code 1169 to the top expression, while action 399 passes its operand through
            // unchanged.
            ExpressionEvaluator src = UnaryExpr.make(1169, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value);
            return new ParseNode(143, src);
         }
         case 401: {
            Object result = null;
            ExpressionEvaluator lexer = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(144, lexer);
         }
         case 402: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(144, result);
         }
         case 403: {
            Object result = null;
            // Joins the expressions at tos - 3 and tos - 1 with code 1045.
            ExpressionEvaluator src = BinaryExpr.create(1045, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value, (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value);
            return new ParseNode(144, src);
         }
         case 404: {
            Object result = null;
            ExpressionEvaluator source = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 4)).value;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            // Collects the pending full-text options from the stream with takeCase and stores them
            // as the middle operand of NaryExpr 1047, between the source at tos - 4 and the
            // expression at tos - 1.
            com.valsalia.xml.FullTextOptions src = this.parser.takeCase();
            NaryExpr reg = new NaryExpr(1047, new Object[] { source, src, expr });
            return new ParseNode(144, reg);
         }
         case 405: {
            Object result = null;
            ExpressionEvaluator identifier = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(145, identifier);
         }
         case 406: {
            Object result = null;
            ExpressionEvaluator parser1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            Slot prefix = (Slot) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(145, result);
         }
         case 407: {
            Object result = null;
            ExpressionEvaluator id = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            return new ParseNode(145, id);
         }
         case 408: {
            Object result = null;
            ExpressionEvaluator identifier = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(145, identifier);
         }
         case 409: {
            Object result = null;
            ExpressionEvaluator id = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(146, id);
         }
         case 410: {
            Object result = null;
            ExpressionEvaluator pair = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ParseNode lexer = (ParseNode) stack.get(tos - 0);
            ExpressionEvaluator src = UnaryExpr.make(lexer.flags, pair);
            return new ParseNode(146, src);
         }
         case 411: {
            Object result = null;
            Object constructor = ((ParseNode) stack.get(tos - 0)).value;
            // Wraps any top value in a ConstantNode, while action 412 passes an existing
            // expression through.
            ConstantNode parser1 = new ConstantNode(constructor);
            return new ParseNode(149, parser1);
         }
         case 412: {
            Object result = null;
            ExpressionEvaluator constructor = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(149, constructor);
         }
         case 413: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            // Same rule as action 223: a null fallback expression at tos - 2 aborts with
            // "err:XQST0079".
            if (expr == null) {
               throw new XmlException(787202, "err:XQST0079", "Extension expression need an expression to substitute unknown Pragma");
            }
            return new ParseNode(147, expr);
         }
         case 414: {
            Object result = null;
            ExpressionEvaluator try1 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 3)).value;
            ExpressionEvaluator try2 = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 1)).value;
            ExpressionEvaluator expr = null;
            // Same choice as action 224: the value at tos - 3 wins, and the one at tos - 1 is used
            // only when the first is null.
            if (try1 == null) {
               expr = try2;
            } else {
               expr = try1;
            }
            return new ParseNode(147, expr);
         }
         case 415: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // Actions 415 to 417 create Slots with codes 220 to 222, one expression, a null second
            // part, and the stream's current head. The head is fetched at reduction time, so the
            // Slot holds whatever head the stream has then.
            Slot slot = new Slot(220, expr, null, this.parser.getHead());
            return new ParseNode(148, slot);
         }
         case 416: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            Slot slot = new Slot(221, expr, null, this.parser.getHead());
            return new ParseNode(148, slot);
         }
         case 417: {
            Object result = null;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            Slot slot = new Slot(222, expr, null, this.parser.getHead());
            return new ParseNode(148, slot);
         }
         case 418: {
            Object result = null;
            ExpressionEvaluator source = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 2)).value;
            ExpressionEvaluator expr = (ExpressionEvaluator) ((ParseNode) stack.get(tos - 0)).value;
            // The only two-expression Slot, code 223, takes its source from tos - 2 and its second
            // expression from the top.
            Slot slot = new Slot(223, source, expr, this.parser.getHead());
            return new ParseNode(148, slot);
         }
         case 419:
            return new ParseNode(137, null);
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }

   /**
    * Handles actions 420 to 449: full-text option settings written through ensureCase, Binding and
    * Relationship objects, Pair values, and growable lists of strings and TypedOptions.
    */
   private ParseNode reduceStatement(int act, LRParser parser, ObjectStack stack, int tos) throws XmlException {
      switch (act) {
         case 420:
            return new ParseNode(137, null);
         case 421: {
            Object result = null;
            String decl = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Sets the language on the stream's options object; ensureCase is called again by each
            // of actions 421 to 428 before their setter runs.
            this.parser.ensureCase().setLanguage(decl);
            return new ParseNode(138, result);
         }
         case 422: {
            Object result = null;
            ParseNode xform = (ParseNode) stack.get(tos - 0);
            // The token's flags, not its value, carry the setting. The same holds for setStemming,
            // setDiacritics and setCaseMode in actions 424–426.
            this.parser.ensureCase().setWildcards(xform.flags);
            return new ParseNode(138, result);
         }
         case 423: {
            Object result = null;
            Binding binding = (Binding) ((ParseNode) stack.get(tos - 0)).value;
            // Stores the Binding from the top, built by actions 429 to 432, as the thesaurus
            // setting.
            this.parser.ensureCase().setThesaurus(binding);
            return new ParseNode(138, result);
         }
         case 424: {
            Object result = null;
            ParseNode xform = (ParseNode) stack.get(tos - 0);
            this.parser.ensureCase().setStemming(xform.flags);
            return new ParseNode(138, result);
         }
         case 425: {
            Object result = null;
            ParseNode option = (ParseNode) stack.get(tos - 0);
            this.parser.ensureCase().setDiacritics(option.flags);
            return new ParseNode(138, result);
         }
         case 426: {
            Object result = null;
            ParseNode xform = (ParseNode) stack.get(tos - 0);
            this.parser.ensureCase().setCaseMode(xform.flags);
            return new ParseNode(138, result);
         }
         case 427: {
            Object result = null;
            Pair op = (Pair) ((ParseNode) stack.get(tos - 0)).value;
            // Stores the Pair built by actions 440 to 442 as the stop-word setting.
            this.parser.ensureCase().setStopWords(op);
            return new ParseNode(138, result);
         }
         case 428: {
            Object result = null;
            LocationStep parser1 = (LocationStep) ((ParseNode) stack.get(tos - 1)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Passes position 1 to withPosition for the step at tos - 1 and records it with the
            // string on top as a NamedRef extension setting.
            LocationStep src = withPosition(parser1, 1);
            this.parser.ensureCase().setExtension(new NamedRef(src, lexer));
            return new ParseNode(138, result);
         }
         case 429: {
            Object result = null;
            Relationship union = (Relationship) ((ParseNode) stack.get(tos - 0)).value;
            // A Binding gets either a single relation (action 429) or an item list (actions 431
            // and 432); action 430 leaves both fields at their defaults.
            Binding src = new Binding();
            src.relation = union;
            return new ParseNode(150, src);
         }
         case 430: {
            Object result = null;
            Binding src = new Binding();
            return new ParseNode(150, src);
         }
         case 431: {
            Object result = null;
            ObjectList union = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            Binding src = new Binding();
            src.items = union;
            return new ParseNode(150, src);
         }
         case 432: {
            Object result = null;
            Binding src = new Binding();
            // Gives an empty list rather than the defaults of action 430, so the two rules leave
            // distinct Bindings.
            src.items = new ObjectList();
            return new ParseNode(150, src);
         }
         case 433: {
            Object result = null;
            Relationship union = (Relationship) ((ParseNode) stack.get(tos - 0)).value;
            ObjectList list = new ObjectList();
            list.add(union);
            return new ParseNode(151, list);
         }
         case 434: {
            Object result = null;
            ObjectList list = new ObjectList();
            // The list holds one null entry, so it has size 1. Code walking it must skip or accept
            // that null.
            list.add(null);
            return new ParseNode(151, list);
         }
         case 435: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            Relationship union = (Relationship) ((ParseNode) stack.get(tos - 0)).value;
            // Appends the next Relationship in place to the list at tos - 1.
            list.add(union);
            return new ParseNode(151, list);
         }
         case 436: {
            Object result = null;
            String union = (String) ((ParseNode) stack.get(tos - 0)).value;
            // Actions 436 to 439 fill a Relationship's name, second string and Slot, leaving null
            // for parts the rule lacks. Action 439 reads them from tos - 4, tos - 2 and tos - 1.
            Relationship src = new Relationship(union, null, null);
            return new ParseNode(152, src);
         }
         case 437: {
            Object result = null;
            String parser1 = (String) ((ParseNode) stack.get(tos - 2)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 0)).value;
            Relationship reg = new Relationship(parser1, lexer, null);
            return new ParseNode(152, reg);
         }
         case 438: {
            Object result = null;
            String parser1 = (String) ((ParseNode) stack.get(tos - 2)).value;
            Slot lexer = (Slot) ((ParseNode) stack.get(tos - 1)).value;
            Relationship reg = new Relationship(parser1, null, lexer);
            return new ParseNode(152, reg);
         }
         case 439: {
            Object result = null;
            String parser1 = (String) ((ParseNode) stack.get(tos - 4)).value;
            String lexer = (String) ((ParseNode) stack.get(tos - 2)).value;
            Slot reg = (Slot) ((ParseNode) stack.get(tos - 1)).value;
            Relationship expr = new Relationship(parser1, lexer, reg);
            return new ParseNode(152, expr);
         }
         case 440: {
            Object result = null;
            ObjectList constructor = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            ObjectList lexer = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            // Action 440 fills both halves of the Pair, action 441 only the second, and action 442
            // neither, so a Pair half may be null.
            Pair reg = new Pair(constructor, lexer);
            return new ParseNode(156, reg);
         }
         case 441: {
            Object result = null;
            ObjectList lexer = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            Pair reg = new Pair(null, lexer);
            return new ParseNode(156, reg);
         }
         case 442: {
            Object result = null;
            Pair lexer = new Pair(null, null);
            return new ParseNode(156, lexer);
         }
         case 443: {
            Object result = null;
            String encoding = (String) ((ParseNode) stack.get(tos - 0)).value;
            return new ParseNode(153, result);
         }
         case 444: {
            Object result = null;
            ObjectList del = (ObjectList) ((ParseNode) stack.get(tos - 1)).value;
            // Passes the list at tos - 1 through as symbol 153, skipping the closing token.
            return new ParseNode(153, del);
         }
         case 445: {
            Object result = null;
            String del = (String) ((ParseNode) stack.get(tos - 0)).value;
            ObjectList list = new ObjectList();
            // Starts a one-string list; action 446 appends in place, skipping the separator at tos
            // - 1.
            list.add(del);
            return new ParseNode(155, list);
         }
         case 446: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            String del = (String) ((ParseNode) stack.get(tos - 0)).value;
            list.add(del);
            return new ParseNode(155, list);
         }
         case 447:
            return new ParseNode(154, null);
         case 448: {
            Object result = null;
            ObjectList list = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            ObjectList str = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            if (list == null) {
               list = new ObjectList();
            }
            // Wraps the list on top in TypedOptions with code 79, or 82 in action 449, and appends
            // it to the running list. The list is created first when the empty rule (action 447)
            // left null.
            list.add(new TypedOptions(79, str));
            return new ParseNode(154, list);
         }
         case 449: {
            Object result = null;
            ObjectList predicate = (ObjectList) ((ParseNode) stack.get(tos - 2)).value;
            ObjectList call = (ObjectList) ((ParseNode) stack.get(tos - 0)).value;
            if (predicate == null) {
               predicate = new ObjectList();
            }
            predicate.add(new TypedOptions(82, call));
            return new ParseNode(154, predicate);
         }
         default:
            throw new XmlException("Invalid action number found in internal parse table");
      }
   }
}

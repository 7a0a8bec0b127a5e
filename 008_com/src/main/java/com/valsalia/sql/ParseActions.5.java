package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expression.Condition;
import com.valsalia.expression.ExpressionFactory;
import com.valsalia.expression.SqlFunction;

// Reduces parser stack entries into expression, condition and function nodes
// for SQL parsing.
class ParseActions {
    // Reduce actions 420-449: operators, conditions, expression lists,
    // escape characters and function calls.
    private ParseNode reduceExpressions(int action, LRParser parser, ObjectStack stack, int top)
      throws Exception {

      switch (action) {

      case 420:
      {
        Object unused = null;
        Object $$;


                // In these binary rules top-2 is the left operand and top-0 the right one. The
                // operator token at top-1 is skipped because the rule fixes the code.
                $$ = evalBinary(1052,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 421:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1053,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 422:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1054,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 423:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1055,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 424:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1036,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 425:
      {
        Object unused = null;
        Object $$;
        int oper; Object v1 ;

                v1 = ((ParseNode) stack.get(top - 2)).value;
                // The operator is the token type of the middle symbol, not its value. The
                // grammar's token numbers must therefore match the codes evalBinary understands.
                oper = ((ParseNode) stack.get(top - 1)).type;
                v1 = evalBinary(oper, v1, ((ParseNode) stack.get(top - 0)).value);
            
                $$ = v1;
            
                return new ParseNode(90, $$);
      }


      case 426:
      {
        Object unused = null;
        Object $$;
        int oper; Object v1 ;

                v1 = ((ParseNode) stack.get(top - 2)).value;
                oper = ((ParseNode) stack.get(top - 1)).type;
                v1 = evalBinary(oper, v1, ((ParseNode) stack.get(top - 0)).value);
            
                $$ = v1;
            
                return new ParseNode(90, $$);
      }


      case 427:
      {
        Object unused = null;
        Object $$;
        int oper; Object v1 ;

                v1 = ((ParseNode) stack.get(top - 2)).value;
                oper = ((ParseNode) stack.get(top - 1)).type;
                v1 = evalBinary(oper, v1, ((ParseNode) stack.get(top - 0)).value);
            
                $$ = v1;
            
                return new ParseNode(90, $$);
      }


      case 428:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1042,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 429:
      {
        Object unused = null;
        Object $$;


                $$ = evalBinary(1043,
                                ((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 430:
      {
        Object unused = null;
        Object $$;


                $$ = ExpressionFactory.unary(1041, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 431:
      {
        Object unused = null;
        Object $$;


                $$ = ExpressionFactory.unary(1026, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 432:
      {
        Object unused = null;
        Object $$;


                // Pass-through rule: the operand's value is reused unchanged under result type 90.
                $$ = ((ParseNode) stack.get(top - 0)).value;
            
                return new ParseNode(90, $$);
      }


      case 433:
      {
        Object unused = null;
        Object $$;


                $$ = ExpressionFactory.unary(1058, ((ParseNode) stack.get(top - 0)).value);
            
                return new ParseNode(90, $$);
      }


      case 434:
      {
        Object unused = null;
        Object $$;
        Object e = ((ParseNode) stack.get(top - 2)).value;
        // A missing NOT comes through as a null value, so i is true exactly when NOT is absent.
        // That picks 1077 without NOT and 1076 with it.
        boolean i = (Boolean) ((ParseNode) stack.get(top - 1)).value == null;
                $$ = ExpressionFactory.unary(i? 1077: 1076, e);
            
                return new ParseNode(90, $$);
      }


      case 435:
      {
        Object unused = null;
        Object $$;
        Object e; Boolean not; Object list;

                e = ((ParseNode) stack.get(top - 2)).value;
                not = (Boolean) ((ParseNode) stack.get(top - 1)).value;
                list = ((ParseNode) stack.get(top - 0)).value;
                // A parenthesised single value is unwrapped before the check below. The list is
                // unwrapped too before the condition is built.
                e = unwrapSingle(e);
            
                // A left side that is still an array after unwrapping holds more than one value.
                // IN accepts only a single left operand, so it is rejected as a syntax error.
                if (e instanceof Object[])
                    throw SqlErrors.create("Syntax Error on IN expression.", 270336);
                
                $$ = Condition.create(e, not, unwrapSingle(list));
            
                return new ParseNode(90, $$);
      }


      case 436:
      {
        Object unused = null;
        Object $$;
        Boolean not;

                Object e = ((ParseNode) stack.get(top - 3)).value;
                not = (Boolean) ((ParseNode) stack.get(top - 2)).value;
                if (unwrapSingle(e) instanceof Object[])
                    throw SqlErrors.create("Syntax Error on IN expression.", 270336);
            
                $$ = not == null ? Boolean.FALSE : Boolean.TRUE;
            
                return new ParseNode(90, $$);
      }


      case 437:
      {
        Object unused = null;
        Object $$;
        Object e = ((ParseNode) stack.get(top - 3)).value;
        // The LIKE operator node carries two things: its token type is the operator passed first,
        // and its value is passed as the last Boolean argument.
        ParseNode likeop = (ParseNode) stack.get(top - 2);
        Object pattern = ((ParseNode) stack.get(top - 1)).value;
        Character escape = (Character) ((ParseNode) stack.get(top - 0)).value;

                $$ = Condition.create(likeop.type, e,
                        pattern,
                        escape,
                        (Boolean)likeop.value
                );
            
                return new ParseNode(90, $$);
      }


      case 438:
      {
        Object unused = null;
        Object $$;


                $$ = ((ParseNode) stack.get(top - 0)).value;
            
                return new ParseNode(90, $$);
      }


      case 439:
      {
        Object unused = null;
        Object $$;
        // This rule has eight symbols. The NOT flag is at top-7 and the three operands at top-5,
        // top-3 and top-1. The last argument is always Boolean.TRUE.
        Boolean not = (Boolean) ((ParseNode) stack.get(top - 7)).value;

                $$ = Condition.create(((ParseNode) stack.get(top - 5)).value, not, ((ParseNode) stack.get(top - 3)).value, ((ParseNode) stack.get(top - 1)).value, Boolean.TRUE);
            
                return new ParseNode(90, $$);
      }


      case 440:
      {
        Object unused = null;
        Object likeop;
        Object $$;

                likeop = ((ParseNode) stack.get(top - 4)).value;
                // The first argument is the operator node's value, not its type. The last argument
                // is null here, where the eight-symbol rule passes TRUE.
                $$ = Condition.create(likeop, (Boolean) ((ParseNode) stack.get(top - 3)).value,
                                 ((ParseNode) stack.get(top - 2)).value,
                                 ((ParseNode) stack.get(top - 0)).value, null);
            
                return new ParseNode(90, $$);
      }


      case 441:
      {
        Object unused = null;
        Object $$;
        ObjectArrayList list;
        Object e = ((ParseNode) stack.get(top - 0)).value;

                // A one-item list starts a new list. Later items are appended by the next rule
                // without creating a new one.
                list = new ObjectArrayList(10);
                list.append(e);
                $$ = list;
                
                return new ParseNode(113, $$);
            
      }


      case 442:
      {
        Object unused = null;
        Object $$;
        ObjectArrayList list;

                // The list from the left-recursive rule is extended in place and passed up again.
                // Items stay in source order, and one instance is shared by the whole list.
                list = (ObjectArrayList)((ParseNode) stack.get(top - 2)).value;
                list.append(((ParseNode) stack.get(top - 0)).value);
                $$ = list;

                return new ParseNode(113, $$);
            
      }


      case 443:
      {
        Object unused = null;
        Object $$;


                // With no ESCAPE clause the escape character is a backslash, so LIKE always
                // receives a non-null Character.
                $$ = new Character('\\');
                
                return new ParseNode(96, $$);
            
      }


      case 444:
      {
        Object unused = null;
        Object $$;
        Object o = ((ParseNode) stack.get(top - 0)).value;

                // An ESCAPE value that did not parse as one character is rejected here. This keeps
                // the Character cast in the LIKE rule from failing.
                if (o instanceof Character) {
                    $$ = (Character)o;
                }
                else
                    throw SqlErrors.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            
                return new ParseNode(96, $$);
            
      }


      case 445:
      {
        Object unused = null;
        Object $$;


                $$ = SqlFunction.scalar((String)((ParseNode) stack.get(top - 2)).value, ((ParseNode) stack.get(top - 1)).value);
            
                return new ParseNode(92, $$);
      }


      case 446:
      {
        Object unused = null;
        Object $$;
        String s;
                s = (String)((ParseNode) stack.get(top - 2)).value;
                $$ = ExpressionFactory.call(s);
            
                return new ParseNode(98, $$);
      }


      case 447:
      {
        Object unused = null;
        Object $$;
                String afilter = (String)((ParseNode) stack.get(top - 5)).value;
                // A null distinct means no DISTINCT was written. The rule below passes
                // Boolean.TRUE instead.
                Boolean  distinct = null;
                ObjectArrayList prms = (ObjectArrayList)((ParseNode) stack.get(top - 3)).value;
                ObjectArrayList group = (ObjectArrayList)((ParseNode) stack.get(top - 2)).value;
                String strOP  = (String)((ParseNode) stack.get(top - 1)).value;
                $$ = ExpressionFactory.call(afilter, distinct, prms, group, strOP);
            
                return new ParseNode(98, $$);
      }


      case 448:
      {
        Object unused = null;
        Object $$;
                // The offsets differ from the non-DISTINCT rule by one at the name (top-6 against
                // top-5), because the DISTINCT keyword is an extra symbol. The parameters, group
                // and strOP keep the same offsets.
                String afilter = (String)((ParseNode) stack.get(top - 6)).value;
                Boolean  distinct = Boolean.TRUE;
                ObjectArrayList prms = (ObjectArrayList)((ParseNode) stack.get(top - 3)).value;
                ObjectArrayList group = (ObjectArrayList)((ParseNode) stack.get(top - 2)).value;
                String strOP  = (String)((ParseNode) stack.get(top - 1)).value;
                $$ = ExpressionFactory.call(afilter, distinct, prms, group, strOP);
            
                return new ParseNode(98, $$);
      }


      case 449:
      {
        Object unused = null;
        Object $$;
                // Only the left operand is checked here. The result is a Boolean flag, not a
                // condition: TRUE when NOT was present, FALSE when it was null. The symbols at
                // top-1 and top-0 are not read.
                String afilter = (String)((ParseNode) stack.get(top - 3)).value;
                // Only COUNT may take * as its argument, matched without regard to case. Any other
                // name with * is a syntax error.
                if (afilter.equalsIgnoreCase("COUNT"))  
                    $$ = ExpressionFactory.call(afilter, new Object[1]);   // [0] = null
                else
                    throw SqlErrors.create("Syntax Error: COUNT(*) is only the aggregate function "
                                           + "which could use * as parameter.", 270336);
                
                
            
                return new ParseNode(98, $$);
      }


      }
      // Reached only when the parse table yields an action outside 420-449. This signals that the
      // table and these cases no longer match.
      throw new Exception("Invalid action number found in internal parse table");
    }


    // Reduce actions 450-459: function nodes such as timestamp and trim calls.
    private ParseNode reduceFunctions(int action, LRParser parser, ObjectStack stack, int top)
      throws Exception {

      switch (action) {

      case 450:
      {
        Object unused = null;
        Object $$;
                String afilter;
                Object value;
                Object strOP;
                String tostr;

                afilter = (String)((ParseNode) stack.get(top - 6)).value;
                strOP = ((ParseNode) stack.get(top - 4)).value;
                value = ((ParseNode) stack.get(top - 2)).value;
                tostr = (String)((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.create(afilter, strOP, value, tostr);
            
                return new ParseNode(98, $$);
      }


      case 451:
      {
        Object unused = null;
        Object $$;
                String afilter;
                Object value1;
                Object strOP;
                Object value2;

                afilter = (String)((ParseNode) stack.get(top - 7)).value;
                strOP = ((ParseNode) stack.get(top - 5)).value;
                value1 = ((ParseNode) stack.get(top - 3)).value;
                value2 = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.create(afilter, strOP, value1, value2);
            
                return new ParseNode(98, $$);
      }


      case 452:
      {
        Object unused = null;
        Object $$;
                String afilter = (String)((ParseNode) stack.get(top - 5)).value;
                Object value1 = ((ParseNode) stack.get(top - 3)).value;
                Object value2 = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.create(afilter, value1, value2);
            
                return new ParseNode(98, $$);
      }


      case 453:
      {
        Object unused = null;
        Object $$;
                String strOP;
                Object afilter;
                afilter = ((ParseNode) stack.get(top - 3)).value;
                strOP = (String)((ParseNode) stack.get(top - 1)).value;
                // With no numbers written, both integer arguments default to 0.
                int daoshu = 0;
                int icurr = 0;
                $$ = SqlFunction.create(afilter, strOP, daoshu, icurr);
            
                return new ParseNode(98, $$);
      }


      case 454:
      {
        Object unused = null;
        Object $$;
                String strOP;
                int daoshu;
                Object afilter;

                afilter = ((ParseNode) stack.get(top - 6)).value;
                strOP = (String)((ParseNode) stack.get(top - 4)).value;
                // The value may be any Number and is truncated by intValue, so 2.9 becomes 2. The
                // second integer defaults to 0.
                daoshu = ((Number)((ParseNode) stack.get(top - 2)).value).intValue();
                $$ = SqlFunction.create(afilter, strOP, daoshu, 0);
            
                return new ParseNode(98, $$);
      }


      case 455:
      {
        Object unused = null;
        Object $$;
                String strOP;
                Object afilter;
                int daoshu_1;
                int daoshu_2;

                afilter = ((ParseNode) stack.get(top - 8)).value;
                strOP = (String)((ParseNode) stack.get(top - 6)).value;
                // Both integers come from Number values, truncated the same way, for example 3.7
                // gives 3.
                daoshu_1 = ((Number)((ParseNode) stack.get(top - 4)).value).intValue();
                daoshu_2 = ((Number)((ParseNode) stack.get(top - 2)).value).intValue();
                $$ = SqlFunction.create(afilter, strOP, daoshu_1, daoshu_2);
            
                return new ParseNode(98, $$);
      }


      case 456:
      {
        Object unused = null;
        Object $$;
                Object afilter = ((ParseNode) stack.get(top - 1)).value;
                $$ = new SqlFunction(103, new Object[]{afilter});
            
                return new ParseNode(98, $$);
      }


      case 457:
      {
        Object unused = null;
        Object $$;
        Object obj;
                // Only the trim characters are given, so both ends are trimmed.
                String myTrim = (String)((ParseNode) stack.get(top - 3)).value;
                obj = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.trim(obj, myTrim, "BOTH");
                
            
                return new ParseNode(98, $$);
      }


      case 458:
      {
        Object unused = null;
        Object $$;
        Object obj;

                // No trim character was written, so a single space is trimmed. The mode (tp) comes
                // from the token at top-3.
                String myTrim = " ";
                String tp = (String)((ParseNode) stack.get(top - 3)).value;
                obj = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.trim(obj, myTrim, tp);
                
            
                return new ParseNode(98, $$);
      }


      case 459:
      {
        Object unused = null;
        Object $$;
        Object obj;

                // Both the mode and the trim characters are written. The mode is at top-4, ahead
                // of the trim string at top-3.
                String tp = (String)((ParseNode) stack.get(top - 4)).value;
                String trim = (String)((ParseNode) stack.get(top - 3)).value;
                obj = ((ParseNode) stack.get(top - 1)).value;
                $$ = SqlFunction.trim(obj, trim, tp);
                
            
                return new ParseNode(98, $$);
      }


      }
      // Reached only for actions outside 450-459, meaning the parse table and this switch
      // disagree.
      throw new Exception("Invalid action number found in internal parse table");
    }



 

}

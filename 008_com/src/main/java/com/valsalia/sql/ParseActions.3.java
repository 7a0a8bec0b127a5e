package com.valsalia.sql;

import com.dorlafen.global.ArrayUtils;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expr.BuiltinFunction;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.ValueExpr;

/**
 * Semantic actions for the LR parser: each production number maps to code that builds the reduced
 * nonterminal's value from the symbols on the stack.
 */
class ParseActions
{
    /**
     * reduce
     * 
     * @param i production number to reduce by
     * @param par the parser
     * @param lRStack stack of the symbols in the current production
     * @param MIMA index of the top of the stack
     * @return the symbol representing current production
     * @throws Exception if the production number is not a known action
     */
    private ParseNode reduce(
        int i,
        LRParser par,
        ObjectStack lRStack,
        int MIMA)
        throws Exception
    {
        
        ParseNode rval;
        {
            // Each case reads its symbols at MIMA - k, with k counting back from the production's
            // last symbol (k = 0). It returns a new ParseNode tagged with the nonterminal number.
            // This method only reads the stack with get.
            switch(i)
            {
                case 300 :
                {
                    Object xx = null;
                    
                    Object lvalue = ((ParseNode)lRStack.get(MIMA - 3)).value;
                    Object rvalue = ((ParseNode)lRStack.get(MIMA - 1)).value;
                    Object[] prms;
                    // extend an existing 1201 node instead of nesting a new one
                    if ((lvalue instanceof ExprNode) && ((ExprNode)lvalue).opCode == (1201))
                    {
                        // If the left value was built as ExprNode(1201, a, [b]), a following right
                        // value c gives ExprNode(1201, a, [b, c]) and not a nested ExprNode(1201,
                        // ExprNode(...), [c]). So a stays the single operand and the right-hand
                        // values keep source order.
                        ExprNode v = (ExprNode)lvalue;
                        lvalue = v.operand;
                        prms = (Object[])ArrayUtils.appendElement((Object[])v.params, rvalue);
                    }
                    else
                        prms = new Object[] {rvalue};
                    ExprNode v = new ExprNode(1201,lvalue,prms);
                    // create the nonterminal pointer - N89
                    rval = new ParseNode(89,v);
                    return rval;
                }
                
                case 301 :
                {
                    Object xx = null;
                    
                    // Only the name is read; the other symbols of this production carry no value
                    // used here.
                    Object p300 = FunctionCall.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 302 :
                {
                    Object xx = null;
                    
                    // The null second argument is the flag that case 303 sets to Boolean.TRUE.
                    Object p300 = FunctionCall.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 5))
                                .value
                            ,
                            null
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 303 :
                {
                    Object xx = null;
                    
                    // This production is one symbol longer than in case 302, so the name sits one
                    // slot further down. The extra symbol is not read and shows only as
                    // Boolean.TRUE where case 302 passes null.
                    Object p300 = FunctionCall.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                            ,
                            Boolean.TRUE
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 304 :
                {
                    Object xx = null;
                    
                    String X =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    // only COUNT accepts * as its argument
                    Object p300;
                    if (X.equalsIgnoreCase("COUNT"))
                        p300 = FunctionCall.create(X, new Object[1]);
                    else
                        throw SqlErrors.create
                            (
                                "Syntax Error: COUNT(*) is only the aggregate"
                                + " function which could use * as parameter."
                                , 270336
                            );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p300);
                    return rval;
                }
                
                case 305 :
                {
                    Object xx = null;
                    
                    // Cases 305 to 307 differ in arity. Case 305 passes a name, two values and a
                    // trailing String, case 306 a name and three values, and case 307 a name and
                    // two values.
                    Object p316 = BuiltinFunction.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 4))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 306 :
                {
                    Object xx = null;
                    
                    Object p316 = BuiltinFunction.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 7))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 5))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 307 :
                {
                    Object xx = null;
                    
                    Object p316 = BuiltinFunction.create
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 5))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 308 :
                {
                    Object xx = null;
                    
                    // Case 308 passes 0 for both integer arguments, case 309 fills only the first
                    // and case 310 supplies both.
                    Object p316 = BuiltinFunction.create
                        (
                            (Object)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            , 0, 0
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 309 :
                {
                    Object xx = null;
                    
                    Object p316 = BuiltinFunction.create
                        (
                            (Object)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                            ,
                            (String)((ParseNode)lRStack.get(MIMA - 4))
                                .value
                            ,
                            ((Number)((ParseNode)lRStack.get(MIMA - 2))
                                .value).intValue()
                            , 0
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 310 :
                {
                    Object xx = null;
                    
                    Object lvalue = ((ParseNode)lRStack.get(MIMA - 8))
                                .value;
                    
                    String str =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 6))
                                .value
                        );
                    // Both bounds must be Number values and are narrowed with intValue before the
                    // call.
                    Number i1 =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 4))
                                .value
                        );
                    Number i2 =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    
                    Object p316 = BuiltinFunction.create
                        (
                            lvalue, str, i1.intValue(), i2.intValue()
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 311 :
                {
                    Object xx = null;
                    
                    Object lvalue = ((ParseNode)lRStack.get(MIMA - 1))
                                .value;
                    
                    // Built directly with operation code 103 and a one-element operand array
                    // rather than through BuiltinFunction.create.
                    Object p316 =
                        new BuiltinFunction(103, new Object[] {lvalue}
                    );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 312 :
                {
                    Object xx = null;
                    
                    String for_ =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    // The string read here is passed as the characters argument of trim, and the
                    // mode is fixed to "BOTH".
                    Object p316 = BuiltinFunction.trim
                        (((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            ,
                            for_
                            ,
                            "BOTH"
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 313 :
                {
                    Object xx = null;
                    
                    String from =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    // With no characters given, a single space is trimmed, using the mode read
                    // from MIMA - 3.
                    Object p316 = BuiltinFunction.trim
                        (((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            ,
                            " "
                            ,
                            from
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 314 :
                {
                    Object xx = null;
                    
                    String from =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 4))
                                .value
                        );
                    String charStr =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    
                    // Argument order is value, characters, mode, as in cases 312 and 313.
                    Object p316 = BuiltinFunction.trim
                        (
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                            ,
                            charStr
                            ,
                            from
                        );
                    // create the nonterminal pointer - N97
                    rval = new ParseNode(97,p316);
                    return rval;
                }
                
                case 315 :
                {
                    // create the terminal pointer
                    rval = new ParseNode(99,null);
                    return rval;
                }
                
                case 316 :
                {
                    Object xx = null;
                    
                    String val =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the terminal pointer - V99
                    rval = new ParseNode(99,val);
                    return rval;
                }
                
                case 317 :
                {
                    Object xx = null;
                    
                    Object e66 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    // Starts a new list holding the first element; case 318 extends it.
                    ObjectArrayList ol = new ObjectArrayList(10);
                    ol.append(e66);
                    // create the nonterminal pointer - O111
                    rval = new ParseNode(111,ol);
                    return rval;
                }
                
                case 318 :
                {
                    Object xx = null;
                    
                    // The list from the left symbol is appended to in place and passed on as the
                    // new node's value. One list object therefore grows across the whole sequence
                    // and keeps element order.
                    ObjectArrayList o110 =
                        (
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    
                    Object e66 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    ObjectArrayList ol = o110;
                    ol.append(e66);
                    // create the nonterminal pointer - O111
                    rval = new ParseNode(111,ol);
                    return rval;
                }
                
                case 319 :
                {
                    Object xx = null;
                    
                    Object e65 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    // Starts a new list holding the first element; case 320 extends it.
                    ObjectArrayList ol = new ObjectArrayList(10);
                    ol.append(e65);
                    // create the nonterminal pointer - O112
                    rval = new ParseNode(112,ol);
                    return rval;
                }
                
                case 320 :
                {
                    Object xx = null;
                    
                    // Same in-place growth as case 318, for lists tagged 112.
                    ObjectArrayList o111 =
                        (
                            (ObjectArrayList)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                        );
                    
                    Object e65 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    ObjectArrayList ol = o111;
                    ol.append(e65);
                    // create the nonterminal pointer - O112
                    rval = new ParseNode(112,ol);
                    return rval;
                }
                
                case 321 :
                {
                    Object xx = null;
                    
                    Object e65 = ((ParseNode)lRStack.get(MIMA - 1))
                                .value;
                    String N81 =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // A null suffix means none was given, and the expression passes through
                    // unchanged. Otherwise it is wrapped by BuiltinFunction.qualify.
                    Object inp =
                          N81 != null
                        ? (Object)BuiltinFunction.qualify(e65, N81)
                        : e65;
                    // create the nonterminal pointer - N116
                    rval = new ParseNode(116,inp);
                    return rval;
                }
                
                case 322 :
                {
                    Object xx = null;
                    
                    Number num =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the nonterminal pointer - E84
                    rval = new ParseNode(84,num);
                    return rval;
                }
                
                case 323 :
                {
                    Object xx = null;
                    
                    // Same action as case 322; both productions yield an E84 holding the Number.
                    Number num =
                        (
                            (Number)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the nonterminal pointer - E84
                    rval = new ParseNode(84,num);
                    return rval;
                }
                
                case 324 :
                {
                    Object xx = null;
                    
                    // default escape character
                    Character esc = new Character('\\');
                    
                    // create the nonterminal pointer - G95
                    rval = new ParseNode(95,esc);
                    return rval;
                }
                
                case 325 :
                {
                    Object xx = null;
                    
                    Object esc =
                    ((ParseNode)lRStack.get(MIMA - 0)).value;
                    
                    // Only a single character is accepted as the escape. Anything else, including
                    // null, raises error 270336.
                    if(  (! (esc instanceof Character))  )
                        throw SqlErrors.create
                            (
                             "Syntax Error: {escape 'escape-character'}"
                             + " should be used in SQL LIKE/ILIKE clause"
                             , 270336
                            );
                    
                    // create the nonterminal pointer - G95
                    rval = new ParseNode(95,(Character)esc);
                    return rval;
                }
                
                case 326 :
                {
                    Object xx = null;
                    
                    // The operator string sits two below the top and the operand one below.
                    Object E65 = BuiltinFunction.unary
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 2))
                                .value
                            ,
                            ((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    // create the nonterminal pointer - E91
                    rval = new ParseNode(91,E65);
                    return rval;
                }
                
                case 327 :
                {
                    Object xx = null;
                    
                    Object e68 = ((ParseNode)lRStack.get(MIMA - 0))
                                .value;
                    
                    // create the nonterminal pointer - E93
                    rval = new ParseNode(93,e68);
                    return rval;
                }
                
                case 328 :
                {
                    Object xx = null;
                    
                    // The cast fails with ClassCastException if the symbol's value is not a
                    // ValueExpr.
                    ValueExpr eiz =
                        (
                            (ValueExpr)((ParseNode)lRStack.get(MIMA - 0))
                                .value
                        );
                    
                    // create the nonterminal pointer - E93
                    rval = new ParseNode(93,eiz);
                    return rval;
                }
                
                case 329 :
                {
                    Object xx = null;
                    
                    String string =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 3))
                                .value
                        );
                    String value =
                        (
                            (String)((ParseNode)lRStack.get(MIMA - 1))
                                .value
                        );
                    
                    // The function is built from the name at MIMA - 3 with the string at MIMA - 1
                    // as its only argument.
                    Object e68 = FunctionCall.create
                        (string, new Object[] {value}
                    );
                    // create the nonterminal pointer - E93
                    rval = new ParseNode(93,e68);
                    return rval;
                }
                
                
                default :
                    // Reached only for a production number with no action in this switch, so the
                    // parse table and these cases do not match.
                    throw new Exception
                        ("Invalid action number found in internal parse table")
                    ;
                    
            }
        }
    }
}

/*
 * Builds JSON values for each reduction of the JSON grammar. Each case reads values from the parse
 * stack relative to top and returns a ParseNode tagged with the rule's left-hand symbol. Scalars
 * pass through as String, Boolean, Number or null. Member lists and element lists grow in place in
 * one ObjectArrayList each and become JsonObject2 or JsonList objects, or JsonArray arrays. Cases
 * that build objects, pairs or arrays use the JsonNodeParser field to read useSpecialList and
 * ordered and to call emitResult, so pending extra values attach to the node just completed.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.json.AbstractJsonNode;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.JsonScalarNode;
import com.dorlafen.json.KeyedValue;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

class ObjectActions
{
    /**
     * JsonNodeParser.beforeParse sets this before any reduction. Cases 9, 14 and 15 dereference
     * it, while the method parameter of the same name is used only for skip.
     */
    JsonNodeParser parser;

    /**
     * top is the stack index of the rule's rightmost symbol, so in a three-symbol rule the first
     * symbol's value is at top-2 and the last one's is at top.
     */
    public final ParseNode executeAction(int actionNumber,
                    LRParser parser,
                    ObjectStack stack,
                    int top) throws Exception
    {
        switch (actionNumber)
        {
            // Start rule: returns the value one slot below top as symbol 0, after calling skip on
            // the parser.
            case 0:
            {
            Object RESULT = null;
                Object j = ((ParseNode)stack.get(top-1)).value;
                parser.skip();
                RESULT = j;
            return new ParseNode(0, RESULT);
          }

            case 1:
            {
            String RESULT = null;
                String ob = (String)((ParseNode)stack.get(top-0)).value;
                RESULT = ob;
            return new ParseNode(6, RESULT);
          }

            // The literals true, false and null (cases 3 and 4) carry no token value, so constants
            // are produced directly. null becomes a null pair value or a null array element.
            case 2:
            {
            Object RESULT = null;
                  RESULT = Boolean.TRUE;
            return new ParseNode(6, RESULT);
          }

            case 3:
            {
            Object RESULT = null;
                  RESULT = Boolean.FALSE;
            return new ParseNode(6, RESULT);
          }

            case 4:
            {
            Object RESULT = null;
                  RESULT = null;
            return new ParseNode(6, RESULT);
          }

            // Both number reductions, this one and case 6, pass the lexer's Number through
            // unchanged.
            case 5:
            {
            Number RESULT = null;
                Number ib = (Number)((ParseNode)stack.get(top-0)).value;
                RESULT = ib;

            return new ParseNode(6, RESULT);
          }

            case 6:
            {
            Number RESULT = null;
                Number ib1 = (Number)((ParseNode)stack.get(top-0)).value;
                RESULT = ib1;
            return new ParseNode(6, RESULT);
          }

            case 7:
            {
            Object RESULT = null;
                AbstractJsonNode iob = (AbstractJsonNode)((ParseNode)stack.get(top-0)).value;
                            RESULT = iob;
            return new ParseNode(6, RESULT);
          }

            case 8:
            {
            Object RESULT = null;
                JsonArray iarr = (JsonArray)((ParseNode)stack.get(top-0)).value;
                            RESULT = iarr;
            return new ParseNode(6, RESULT);
          }

            // An empty member list arrives as null from case 10 and becomes an empty list.
            // useSpecialList selects JsonObject2, which also receives ordered; otherwise a
            // JsonList is built.
            case 9:
            {
            Object RESULT = null;
                ObjectArrayList pairs = (ObjectArrayList)((ParseNode)stack.get(top-1)).value;
                if (pairs == null)
                {
                    pairs = new ObjectArrayList(0);
                }
                JsonObject obj;
                if (this.parser.useSpecialList)
                {
                    obj = new JsonObject2(pairs, this.parser.ordered);
                }
                else
                {
                    obj = new JsonList(pairs);
                }
                this.parser.emitResult(obj);
                RESULT = obj;
            return new ParseNode(1, RESULT);
          }

            // An empty member list gives null rather than an empty list, and case 9 handles that
            // null.
            case 10:
            {
            ObjectArrayList RESULT = null;
                  RESULT = null;
            return new ParseNode(3, RESULT);
          }

            case 11:
            {
            ObjectArrayList RESULT = null;
                ObjectArrayList VLi = (ObjectArrayList)((ParseNode)stack.get(top-0)).value;
                                RESULT = VLi;

            return new ParseNode(3, RESULT);
          }

            case 12:
            {
            ObjectArrayList RESULT = null;
                JsonScalarNode ik = (JsonScalarNode)((ParseNode)stack.get(top-0)).value;
                                ObjectArrayList listRet = new ObjectArrayList();
                listRet.append(ik);
                RESULT =listRet;

            return new ParseNode(4, RESULT);
          }

            // Appends to the list two slots below top in place, so each further member costs one
            // append.
            case 13:
            {
            ObjectArrayList RESULT = null;
                ObjectArrayList lst = (ObjectArrayList)((ParseNode)stack.get(top-2)).value;
                JsonScalarNode ik = (JsonScalarNode)((ParseNode)stack.get(top-0)).value;

                lst.append(ik);

                RESULT = lst;

            return new ParseNode(4, RESULT);
          }

            // The pair takes its key from two slots below top and its value from top. emitResult
            // runs here before the enclosing object is built, so pending extra values attach to
            // the innermost completed node.
            case 14:
            {
            Object RESULT = null;
                String ix = (String)((ParseNode)stack.get(top-2)).value;
                Object iy = ((ParseNode)stack.get(top-0)).value;

                KeyedValue pr = new KeyedValue(ix, iy);
                this.parser.emitResult(pr);
                RESULT = pr;

            return new ParseNode(5, RESULT);
          }

            // A null element list from case 16 becomes an empty list before it is wrapped in
            // JsonArray and given any pending extra values.
            case 15:
            {
            Object RESULT = null;
                ObjectArrayList ilst = (ObjectArrayList)((ParseNode)stack.get(top-1)).value;
                if (ilst == null)
                {
                    ilst = new ObjectArrayList(0);
                }
                JsonArray arr = new JsonArray(ilst);
                this.parser.emitResult(arr);

                RESULT = arr;
            return new ParseNode(2, RESULT);
          }

            case 16:
            {
            ObjectArrayList RESULT = null;
                  RESULT = null;
            return new ParseNode(8, RESULT);
          }

            case 17:
            {
            ObjectArrayList RESULT = null;
                ObjectArrayList ilst = (ObjectArrayList)((ParseNode)stack.get(top-0)).value;
                                RESULT = ilst;

            return new ParseNode(8, RESULT);
          }

            // Values are stored as produced, so the null literal is appended as a null element.
            case 18:
            {
            ObjectArrayList RESULT = null;
                Object ivalueMt = ((ParseNode)stack.get(top-0)).value;

                ObjectArrayList listRet = new ObjectArrayList();
                listRet.append(ivalueMt);

                RESULT = listRet;

            return new ParseNode(9, RESULT);
          }

            case 19:
            {
            ObjectArrayList RESULT = null;
                // Extends the list two slots below top in place rather than copying it.
                ObjectArrayList ilst = (ObjectArrayList)((ParseNode)stack.get(top-2)).value;
                Object ivalueMt = ((ParseNode)stack.get(top-0)).value;
                ilst.append(ivalueMt);
                RESULT =ilst;

            return new ParseNode(9, RESULT);
          }

            case 20:
            {
            Object RESULT = null;
                Object iobb = ((ParseNode)stack.get(top-0)).value;
                                RESULT = iobb;
            return new ParseNode(7, RESULT);
          }

            case 21:
            {
            Object RESULT = null;
                JsonScalarNode ik = (JsonScalarNode)((ParseNode)stack.get(top-0)).value;
                 RESULT = ik;

            return new ParseNode(7, RESULT);
          }

          default:
          throw new Exception("Invalid action number found in internal parse table");

        }
    }
}

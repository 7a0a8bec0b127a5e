/*
 * Builds semantic values for the reductions of a grammar for flat arrays whose elements are
 * numbers or strings. Each case reads values from the parse stack at offsets below top and returns
 * a ParseNode tagged with the rule's left-hand symbol. Elements gather in a single
 * ObjectArrayList, and the outermost rule converts that list into an Object array.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

class ArrayActions
{
    JsonParser parser;

    public final ParseNode executeAction(int actionNumber,
                    LRParser parser,
                    ObjectStack stack,
                    int top) throws Exception
    {
        switch (actionNumber)
        {
            // Start rule: the array value sits one slot below top, so the symbol at top
            // contributes nothing, and skip is called on the parser before the array is returned
            // as symbol 0.
            case 0:
            {
            Object RESULT = null;
                Object[] j = (Object[])((ParseNode)stack.get(top-1)).value;
                parser.skip();
                RESULT = j;
            return new ParseNode(0, RESULT);
          }

            case 1:
            {
            Object RESULT = null;
                ObjectArrayList il = (ObjectArrayList)((ParseNode)stack.get(top-1)).value;


                Object [] obs = il.toArray();
                RESULT = obs;

            return new ParseNode(1, RESULT);
          }

            // A number and a string (case 3) each start a new list, and both produce symbol 2.
            case 2:
            {
            ObjectArrayList RESULT = null;
                Number ii = (Number)((ParseNode)stack.get(top-0)).value;

                ObjectArrayList il = new ObjectArrayList();
                il.append(ii);

                RESULT = il;

            return new ParseNode(2, RESULT);
          }

            case 3:
            {
            ObjectArrayList RESULT = null;
                String is = (String)((ParseNode)stack.get(top-0)).value;
                ObjectArrayList il = new ObjectArrayList();
                il.append(is);
                RESULT = il;

            return new ParseNode(2, RESULT);
          }

            // This case reuses the list found two slots below top and appends in place, so a list
            // of n elements costs one append per element and is never copied.
            case 4:
            {
            ObjectArrayList RESULT = null;
                ObjectArrayList ila = (ObjectArrayList)((ParseNode)stack.get(top-2)).value;
                Number ii = (Number)((ParseNode)stack.get(top-0)).value;
                ObjectArrayList il = ila;
                il.append(ii);
                RESULT = il;

            return new ParseNode(2, RESULT);
          }

            case 5:
            {
            ObjectArrayList RESULT = null;
                ObjectArrayList ils = (ObjectArrayList)((ParseNode)stack.get(top-2)).value;
                String iss = (String)((ParseNode)stack.get(top-0)).value;
                ils.append(iss);
                RESULT = ils;

            return new ParseNode(2, RESULT);
          }

          default:
          throw new Exception("Invalid action number found in internal parse table");

        }
    }
}

/*
 * Runs the reduce actions of an LR grammar that reads a flat array of numbers and strings. The
 * parser calls reduce with a production number, and each case reads symbol values from the parse
 * stack, where stack.get(top) is the most recently pushed symbol, then returns a new ParseNode
 * holding the reduced value. Items are gathered into one ObjectList that cases 4 and 5 keep
 * extending. Case 1 turns that list into an Object[], and case 0 stops the parser with that array
 * as the result.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

class ArrayParseActions {

    JsonParserBase parser;

    /**
     * Each case depends on the stack layout of its production. A value of an unexpected type makes
     * a cast throw ClassCastException, and an act_num outside 0 to 5 reaches the default and
     * throws.
     */
    public final ParseNode reduce(
            int act_num,
            LRParser parser,
            ObjectStack stack,
            int top)
            throws Exception {

        /* select the action based on the action number */
        switch(act_num) {
            case 0: // accepts the parsed array
            {
                Object RESULT1 = null;

                // Reads the symbol one below the top; the top symbol itself is not used here.
                Object[] al = (Object[])((ParseNode)stack.get(top-1)).value;

                /* accept the input */
                parser.stop();

                ParseNode CUP___JsonArrayParser_result =
                        new ParseNode(0, al);

                return CUP___JsonArrayParser_result;
            }

            case 1: // list converted to an array
            {
                Object RESULT1 = null;

                ObjectList jl = (ObjectList)((ParseNode)stack.get(top-1)).value;
                // The gathered list moves up as an Object[] under symbol 1, which is what case 0
                // expects to find.
                Object[] al = jl.toArray();
                ParseNode CUP___JsonArrayParser_result =
                        new ParseNode(1, al);

                return CUP___JsonArrayParser_result;
            }

            case 2: // first item: number
            {
                Object RESULT1 = null;

                Number _data = (Number)((ParseNode)stack.get(top-0)).value;
                // Each of cases 2 and 3 starts a new list holding one item, under symbol 2, for
                // cases 4 and 5 to extend.
                ObjectList l = new ObjectList();
                l.add(_data);
                ParseNode CUP___JsonArrayParser_result =
                        new ParseNode(2, l);

                return CUP___JsonArrayParser_result;
            }

            case 3: // first item: string
            {
                Object RESULT1 = null;

                String _data = (String)((ParseNode)stack.get(top-0)).value;
                ObjectList l = new ObjectList();
                l.add(_data);
                ParseNode CUP___JsonArrayParser_result =
                        new ParseNode(2, l);

                return CUP___JsonArrayParser_result;
            }

            case 4: // number appended to the list
            {
                Object RESULT1 = null;

                // The list sits two below the top and the new item is on top. The same list object
                // is extended and passed on again, so no new list is built per item.
                ObjectList jl = (ObjectList)((ParseNode)stack.get(top-2)).value;
                Number _data = (Number)((ParseNode)stack.get(top-0)).value;
                jl.add(_data);
                ParseNode CUP___JsonArrayParser_result =
                        new ParseNode(2, jl);

                return CUP___JsonArrayParser_result;
            }

            case 5: // string appended to the list
            {
                Object RESULT1 = null;

                ObjectList jl = (ObjectList)((ParseNode)stack.get(top-2)).value;
                String _data = (String)((ParseNode)stack.get(top-0)).value;
                jl.add(_data);
                ParseNode CUP___JsonArrayParser_result =
                        new ParseNode(2, jl);

                return CUP___JsonArrayParser_result;
            }

            default:
                throw new Exception("Invalid action number found in internal parse table");

        }
    }
}

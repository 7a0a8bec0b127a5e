/*
 * Builds parse results for each grammar rule that the parser reduces. popTop indexes the topmost
 * symbol of the stack, so popTop - 0 is the last symbol of the rule. Each case returns a ParseNode
 * carrying the nonterminal number and the built value.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

class ReduceActions {
    ExpressionParser parser;

    public final ParseNode reduce(int reductionNumber, LRParser parser, ObjectStack symbolStack, int popTop) throws Exception {
        Object result = null;
        ObjectArrayList list;
        switch (reductionNumber) {
            // Returns the list one slot below the top, and calls skip on the parser before
            // producing symbol 0.
            case 0:
                list = (ObjectArrayList) ((ParseNode) symbolStack.get(popTop - 1)).value;
                parser.skip();
                result = list;
                return new ParseNode(0, result);
            case 1:
                list = (ObjectArrayList) ((ParseNode) symbolStack.get(popTop - 1)).value;
                result = list;
                return new ParseNode(2, result);
            case 2:
                // The empty rule yields null instead of an empty list.
                return new ParseNode(3, null);
            case 3:
                list = (ObjectArrayList) ((ParseNode) symbolStack.get(popTop - 0)).value;
                result = list;
                return new ParseNode(3, result);
            case 4:
                // Starts a new list holding the single value on top.
                Object value = ((ParseNode) symbolStack.get(popTop - 0)).value;
                ObjectArrayList argList = new ObjectArrayList();
                argList.append(value);
                result = argList;
                return new ParseNode(4, result);
            case 5:
                // Appends the top value to the list two slots down, skipping the symbol between
                // them; that same list object is passed on, changed in place.
                list = (ObjectArrayList) ((ParseNode) symbolStack.get(popTop - 2)).value;
                list.append(((ParseNode) symbolStack.get(popTop - 0)).value);
                result = list;
                return new ParseNode(4, result);
            case 6:
                // Cases 6 to 12 pass a single token's value through as symbol 1; cases 7, 8 and 9
                // ignore the stack and yield TRUE, FALSE and null.
                String token = (String) ((ParseNode) symbolStack.get(popTop - 0)).value;
                result = token;
                return new ParseNode(1, result);
            case 7:
                Boolean trueValue = Boolean.TRUE;
                result = trueValue;
                return new ParseNode(1, result);
            case 8:
                Boolean falseValue = Boolean.FALSE;
                result = falseValue;
                return new ParseNode(1, result);
            case 9:
                result = null;
                return new ParseNode(1, result);
            case 10:
                Number sizeIn = (Number) ((ParseNode) symbolStack.get(popTop - 0)).value;
                result = sizeIn;
                return new ParseNode(1, result);
            case 11:
                Number sizeOut = (Number) ((ParseNode) symbolStack.get(popTop - 0)).value;
                result = sizeOut;
                return new ParseNode(1, result);
            case 12:
                list = (ObjectArrayList) ((ParseNode) symbolStack.get(popTop - 0)).value;
                result = list;
                return new ParseNode(1, result);
            default:
                // Any rule number outside 0 to 12 aborts the parse.
                throw new Exception("Invalid action number found in internal parse table");
        }
    }
}

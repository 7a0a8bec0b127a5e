/*
 * Runs the reduce actions of the JSON grammar used by JsonParser2, which calls reduce with a
 * production number and its parse stack; stack.get(top) is the most recently pushed symbol.
 * Scalars pass up as plain Java values. Properties and values grow in one ObjectList per object or
 * array. Closing an object or array turns its list into a JsonObject2, ListJsonObject or
 * JsonArray. Each completed property, object and array receives, through parser.attachStack,
 * whatever values JsonParser2 set aside from id-14 tokens since the previous attachment. Case 0
 * stops the parser with the root value as its result.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.JsonValue;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.StringValue;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

class ParseActions {

    /**
     * Set to the owning JsonParser2 in its onStart. Cases 9, 14 and 15 read its flags and call
     * attachStack through it, so those cases must not run before onStart.
     */
    JsonParser2 parser;

    /**
     * Each case depends on the stack layout of its production. An unexpected value type makes a
     * cast throw ClassCastException, and an act_num outside 0 to 21 reaches the default and
     * throws.
     */
    public final ParseNode reduce(
            int act_num,
            LRParser lrParser,
            ObjectStack stack,
            int top)
            throws Exception {

        /* select the action based on the action number */
        switch(act_num) {
            case 0: // accepts the parsed root value
            {
                Object RESULT1 = null;

                // The root value is one below the top; the top symbol is not used.
                Object o = ((ParseNode)stack.get(top-1)).value;

                /* accept the input */
                lrParser.stop();

                ParseNode CUP___JsonParser_result =
                        new ParseNode(0, o);

                return CUP___JsonParser_result;
            }

            case 1: // string value
            {
                Object RESULT1 = null;

                String _string = (String)((ParseNode)stack.get(top-0)).value;
                // Scalar cases 1 to 8 all yield symbol 6 holding the bare value. A root such as
                // "x" therefore stays a String until JsonParser wraps it in JsonScalar.
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, _string);

                return CUP___JsonParser_result;
            }

            case 2: // true
            {
                Object RESULT1 = null;


                Boolean _boolean = Boolean.TRUE;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, _boolean);

                return CUP___JsonParser_result;
            }

            case 3: // false
            {
                Object RESULT1 = null;


                Boolean _boolean = Boolean.FALSE;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, _boolean);

                return CUP___JsonParser_result;
            }

            case 4: // null
            {
                Object RESULT1 = null;

                // JSON null becomes a null value, which the value list and property cases store as
                // it is.
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, null);

                return CUP___JsonParser_result;
            }

            case 5: // number
            {
                Object RESULT1 = null;

                Number _number = (Number)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, _number);

                return CUP___JsonParser_result;
            }

            case 6: // number
            {
                Object RESULT1 = null;

                // Same reduction as case 5, reached from a different number production.
                Number _number = (Number)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, _number);

                return CUP___JsonParser_result;
            }

            case 7: // nested value
            {
                Object RESULT1 = null;

                JsonValue eval = (JsonValue)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, eval);

                return CUP___JsonParser_result;
            }

            case 8: // array value
            {
                Object RESULT1 = null;

                JsonArray eval = (JsonArray)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(6, eval);

                return CUP___JsonParser_result;
            }

            case 9: // object built from its property list
            {
                Object RESULT1 = null;

                // The property list sits one below the top. Case 10 makes it null for an empty
                // object such as {}, which the next check handles.
                ObjectList props = (ObjectList)((ParseNode)stack.get(top-1)).value;

                // an object without properties gets an empty list
                if (props == null)
                    props = new ObjectList(0);

                JsonNode jobj;
                // With preserveOrder set, the object also takes the key case flag. The
                // ListJsonObject path takes only the list, so preserveKeyCase has no effect there.
                if (parser.preserveOrder) {
                    jobj = new JsonObject2(props, parser.preserveKeyCase);
                } else {
                    jobj = new ListJsonObject(props);
                }
                // Runs when the object closes, after each property has already taken its own
                // attachments in case 14. The object gets only what was set aside after the last
                // of those calls.
                parser.attachStack(jobj);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(1, jobj);

                return CUP___JsonParser_result;
            }

            case 10: // no properties
                return new ParseNode(3, null);

            case 11: // properties
            {
                Object RESULT1 = null;

                ObjectList _propertyList = (ObjectList)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(3, _propertyList);

                return CUP___JsonParser_result;
            }

            case 12: // first property of a list
            {
                Object RESULT1 = null;

                // Starts a new list under symbol 4 with the object's first property; case 13 adds
                // the later properties.
                JsonNode _property = (JsonNode)((ParseNode)stack.get(top-0)).value;
                ObjectList l = new ObjectList();
                l.add(_property);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(4, l);

                return CUP___JsonParser_result;
            }

            case 13: // property appended to the list
            {
                Object RESULT1 = null;

                // The list sits two below the top and the new property is on top; the one list is
                // extended in place.
                ObjectList l = (ObjectList)((ParseNode)stack.get(top-2)).value;
                l.add((JsonNode)((ParseNode)stack.get(top-0)).value);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(4, l);

                return CUP___JsonParser_result;
            }

            case 14: // key and value of a property
            {
                Object RESULT1 = null;

                // The key is two below the top and the value is on top. The value may be any
                // result of the scalar cases, including null or a nested JsonValue.
                String _key = (String)((ParseNode)stack.get(top-2)).value;
                Object _jsonValue = ((ParseNode)stack.get(top-0)).value;

                // Each property becomes a StringValue that pairs key and value. Repeated keys are
                // not checked here; each one becomes its own entry in the list.
                StringValue pval = new StringValue(_key, _jsonValue);
                parser.attachStack(pval);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(5, pval);

                return CUP___JsonParser_result;
            }

            case 15: // array built from its value list
            {
                Object RESULT1 = null;

                // Case 16 leaves this null for an empty array such as [], which the next check
                // handles.
                ObjectList vals = (ObjectList)((ParseNode)stack.get(top-1)).value;

                // an array without values gets an empty list
                if (vals == null)
                    vals = new ObjectList(0);

                JsonArray arr = new JsonArray(vals);
                parser.attachStack(arr);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(2, arr);

                return CUP___JsonParser_result;
            }

            case 16: // no values
                return new ParseNode(8, null);

            case 17: // values
            {
                Object RESULT1 = null;

                ObjectList _vals = (ObjectList)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(8, _vals);

                return CUP___JsonParser_result;
            }

            case 18: // first value of a list
            {
                Object RESULT1 = null;

                // Starts the array's value list under symbol 9. A null element from case 4 is
                // stored as an entry too.
                Object _val = ((ParseNode)stack.get(top-0)).value;
                ObjectList jl = new ObjectList();
                jl.add(_val);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(9, jl);

                return CUP___JsonParser_result;
            }

            case 19: // value appended to the list
            {
                Object RESULT1 = null;

                // Extended in place, like the property list in case 13.
                ObjectList jl = (ObjectList)((ParseNode)stack.get(top-2)).value;
                jl.add(((ParseNode)stack.get(top-0)).value);
                ParseNode CUP___JsonParser_result =
                        new ParseNode(9, jl);

                return CUP___JsonParser_result;
            }

            case 20: // passes the value on
            {
                Object RESULT1 = null;

                // Cases 20 and 21 pass a value up unchanged under symbol 7; case 21 requires it to
                // be a JsonNode.
                Object val = ((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(7, val);

                return CUP___JsonParser_result;
            }

            case 21: // passes the node on
            {
                Object RESULT1 = null;

                JsonNode val = (JsonNode)((ParseNode)stack.get(top-0)).value;
                ParseNode CUP___JsonParser_result =
                        new ParseNode(7, val);

                return CUP___JsonParser_result;
            }

            default:
                throw new Exception("Invalid action number found in internal parse table");

        }
    }
}

/*
 * Builds the values of a JSON parse. GrammarParser.doAction passes each production number here,
 * and the matching case reads the right-hand symbols from the parser stack and returns a
 * ParseSymbol whose index is that production's left-hand symbol. Member and element lists grow in
 * place across repeated reductions, and a finished object or array wraps its list. The parser link
 * decides which object class is built.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.JsonElement;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.json.DefaultJsonEntry;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonEntry;
import com.dorlafen.json.JsonObjectBase;
import com.dorlafen.json.MapJsonObject2;
import com.dorlafen.json.PairJsonObject;
import com.dorlafen.parsing.LrParser;
import com.dorlafen.parsing.ParseSymbol;

/**
 * This class is used to execute parser actions.
 *
 */
class ParseActions 
{
    /**
     * Set by GrammarParser.userInit; case 9 reads its useMap and caseInsensitive flags.
     */
    GrammarParser parser;
    
    /**
     * The stack top holds the last right-hand symbol, so stack.get(top-k) is k places left of it:
     * for field ::= STRING COLON value, top-2 is the name and top is the value.
     */
    public final ParseSymbol reduce(int act_num, LrParser p, ObjectStack stack, int top) throws Exception
        {
          switch (act_num)
            {               
              case 0: // start ::= value EOF
                {
                    Object RESULT_ = null;
                    final Object val = ((ParseSymbol)stack.get(top-1)).value;
                    // Tells the parser to stop; the value is at top-1 because EOF sits on top.
                    p.doneParsing();
                    return new ParseSymbol(0, val);             
                }
              case 1: // value ::= string 
                {
                    Object RESULT_ = null;
                    final String val = (String)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(6,val);
                }
              case 2: // value ::= true 
                {
                    Object RESULT_ = null;
                    final Boolean val = Boolean.TRUE;
                    return new ParseSymbol(6, val);
                }
              case 3: // value ::= false 
                {
                    Object RESULT_ = null;
                    final Boolean val = Boolean.FALSE;
                    return new ParseSymbol(6, val);
                }
              case 4: // value ::= null 
                {
                    Object RESULT_ = null;
                    // JSON null travels as a null value, and JsonParser wraps it in JsonValue when
                    // it is the top-level result.
                    return new ParseSymbol(6, null);
                }
              case 5: // value ::= number 
                {
                    Object RESULT_ = null;
                    final Number val = (Number)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(6, val);
                }
              case 6: // value ::= number 
                {
                    Object RESULT_ = null;
                    final Number  val = (Number)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(6, val);
                }
              case 7: // value ::= object 
                {
                    Object RESULT_ = null;
                    final JsonElement val = (JsonElement)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(6, val);
                }
              case 8: // value ::= array 
                {
                    Object RESULT_ = null;
                    final JsonArray val = (JsonArray)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(6, val);
                }
              case 9: // object ::= LBRACE fields RBRACE 
                {
                    Object RESULT_ = null;
                    // The fields list sits between the braces at top-1 and is null for {}, since
                    // case 10 returns no list.
                    final ObjectArrayList val = (ObjectArrayList)((ParseSymbol)stack.get(top-1)).value;
                    JsonObjectBase obj;
                    if(parser.useMap) {
                        // caseInsensitive reaches MapJsonObject2 as its isString argument.
                        obj = new MapJsonObject2(val, parser.caseInsensitive);
                    }
                    else
                        obj = new PairJsonObject(val);
                    // Symbol 1 is object, matching row {1, 3} of the production table.
                    return new ParseSymbol(1, obj);             
                }
              case 10: // fields ::= (empty) 
                // An empty member list is represented by a null value, not by an empty list.
                return new ParseSymbol(3, null);
              case 11: // fields ::= fieldlist 
                {
                    Object RESULT_ = null;
                    final ObjectArrayList val = (ObjectArrayList)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(3, val);
                }
              case 12: // fieldlist ::= field 
                {
                    Object RESULT_ = null;
                    final JsonEntry val = (JsonEntry)((ParseSymbol)stack.get(top-0)).value;
                    ObjectArrayList list = new ObjectArrayList();
                    list.add(val);
                    return new ParseSymbol(4, list);      
                }
              case 13: // fieldlist ::= fieldlist COMMA field 
                {
                    Object RESULT_ = null;
                    final ObjectArrayList f1 = (ObjectArrayList)(((ParseSymbol)stack.get(top-2)).value);
                    final JsonEntry f2 = (JsonEntry)(((ParseSymbol)stack.get(top-0)).value);
                    // Left recursion reuses the list made for the first member, so a three-member
                    // object extends one list twice instead of copying it.
                    f1.add(f2);
                    return new ParseSymbol(4, f1);
                }
              case 14: // field ::= STRING COLON value 
                {
                    Object RESULT_ = null;
                    final String fname = (String)((ParseSymbol)stack.get(top-2)).value;
                    final Object val = ((ParseSymbol)stack.get(top-0)).value;
                    // Pairs the name with its value; duplicate names become separate entries in
                    // the list.
                    DefaultJsonEntry entry = new DefaultJsonEntry(fname, val);
                    return new ParseSymbol(5, entry);      
                }
              case 15: // array ::= LBRACKET elements RBRACKET 
                {
                    Object RESULT_ = null;
                    ObjectArrayList vlist = (ObjectArrayList)((ParseSymbol)stack.get(top-1)).value;
                    // An empty array arrives here as null from case 16, so an empty list is put in
                    // its place before wrapping.
                    if(vlist == null)
                        vlist = new ObjectArrayList(0);
                    JsonArray ary = new JsonArray(vlist);
                    return new ParseSymbol(2, ary);
                }
              case 16: // elements ::= (empty) 
                // As with fields, no elements gives a null value.
                return new ParseSymbol(7, null);
              case 17: // elements ::= elemlist 
                {
                    Object RESULT_ = null;
                    final ObjectArrayList vlist = (ObjectArrayList)((ParseSymbol)stack.get(top-0)).value;
                    return new ParseSymbol(7, vlist);
                }
              case 18: // elemlist ::= value 
                {
                    Object RESULT_ = null;
                    final Object val = ((ParseSymbol)stack.get(top-0)).value;
                    ObjectArrayList list = new ObjectArrayList();
                    list.add(val);
                    return new ParseSymbol(8, list);
                }
              case 19: // elemlist ::= elemlist COMMA value 
                {
                    Object RESULT_ = null;
                    final ObjectArrayList list = (ObjectArrayList)((ParseSymbol)stack.get(top-2)).value;
                    final Object val = ((ParseSymbol)stack.get(top-0)).value;
                    // Appends to the same list, so [1, 2, 3] is built by one add in case 18 and
                    // two adds here.
                    list.add(val);
                    return new ParseSymbol(8, list);      
                }
              default:
                // Reached only if the tables name a production with no case above.
                throw new Exception("Invalid action number found in internal parse table");
                
            }
        }
}

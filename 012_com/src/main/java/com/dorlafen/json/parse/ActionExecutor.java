/*
 * Turns grammar reductions into values. One or more numbers or strings are gathered into an
 * ObjectList, which is converted to an array, and the final value is handed back when the parser
 * finishes. The caller passes the symbol stack and the index of its top entry. Each case reads the
 * values of the rule's right-hand side at fixed offsets below top. It then returns a new
 * ParseSymbol tagged 0, 1 or 2.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;

class ActionExecutor {
  ParseTable table;

  // Runs the reduce action for the given action number and returns the resulting symbol.
  public final com.dorlafen.parser.ParseSymbol execute(int action_number, com.dorlafen.parser.Parser parser, ObjectStack stack, int top) throws Exception {
    switch (action_number) {
      case 0: {
          Object temp_vobj = null;
          // The cast requires the value one slot below top to be an Object array, otherwise a
          // ClassCastException ends the parse.
          temp_vobj = ((com.dorlafen.parser.ParseSymbol)stack.get(top-1)).value;
          Object obj = (Object[]) temp_vobj;
          // Reduction 0 is the only one that calls parser.finish().
          parser.finish();
          return new com.dorlafen.parser.ParseSymbol(0, obj);
        }

      case 1: {
          Object temp_vobj = null;
          temp_vobj = ((com.dorlafen.parser.ParseSymbol)stack.get(top-1)).value;
          // The accumulated list is read from top-1, so one more symbol lies above it on the
          // stack; its contents are returned as an array.
          Object obj = (((ObjectList) temp_vobj).toArray());
          return new com.dorlafen.parser.ParseSymbol(1, obj);
        }

      case 2: {
          Object temp_vNumber = null;
          temp_vNumber = ((com.dorlafen.parser.ParseSymbol)stack.get(top-0)).value;
          Number number = (((Number) temp_vNumber));
          // A single element starts a fresh list. Cases 2 and 3 both yield tag 2, so one list may
          // mix numbers and strings.
          ObjectList rec = new ObjectList();
          rec.add(number);
          return new com.dorlafen.parser.ParseSymbol(2, rec);
        }

      case 3: {
          Object  temp_vString = null;
          temp_vString = ((com.dorlafen.parser.ParseSymbol)stack.get(top-0)).value;
          String string = ( (String)temp_vString);
          ObjectList rec = new ObjectList();
          rec.add(string);
          return new com.dorlafen.parser.ParseSymbol(2, rec);
        }

      case 4: {
          Object temp_vlist = null;
          // The rule has three symbols: the list at top-2, a middle symbol whose value is ignored,
          // and the new element at top. The same list object is appended to and returned.
          temp_vlist = ((com.dorlafen.parser.ParseSymbol)stack.get(top-2)).value;
          ObjectList list = (ObjectList ) temp_vlist;
          Object temp_vNumber = null;
          temp_vNumber = ((com.dorlafen.parser.ParseSymbol)stack.get(top-0)).value;
          Number number = (((Number) temp_vNumber));
          list.add((Number)number);
          return new com.dorlafen.parser.ParseSymbol(2, list);
        }

      case 5: {
          Object temp_vlist = null;
          temp_vlist = ((com.dorlafen.parser.ParseSymbol)stack.get(top-2)).value;
          ObjectList list = (ObjectList  ) temp_vlist;
          Object temp_vString = null;
          temp_vString = ((com.dorlafen.parser.ParseSymbol)stack.get(top-0)).value;
          String string = ( (String)temp_vString);
          list.add(string);
          return new com.dorlafen.parser.ParseSymbol(2, list);
        }

      default:
        // Any action number outside 0 to 5 means the parse table and this switch disagree.
        throw new Exception("Invalid action number found in internal parse table");

    }
  }
}

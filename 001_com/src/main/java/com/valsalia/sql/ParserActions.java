/*
 * Turns each reduction of an LR parser into a value or a side effect. doAction receives a
 * reduction number, the parser, the symbol stack and the index of the top symbol. It reads the
 * reduced symbols' values at fixed offsets below the top and returns a ParseSymbol holding a
 * symbol number, two states and a computed value. Lower reductions build lists, field and column
 * descriptors, literals, function calls and evaluated expressions, and pass them upward through
 * symbol values. Clause reductions copy results into the shared attributes table under Integer
 * keys. Statement reductions call addAction, which snapshots that table with a statement kind into
 * actionList and then empties attributes and columnList for the next statement.
 */
package com.valsalia.sql;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.CloneableValue;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.ValueUtils;
import com.valsalia.parse.LRParser;
import com.valsalia.parse.ParseSymbol;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

// Semantic actions run by the parser on each reduction; every finished statement
// is stored as a table of attributes in actionList.
class ParserActions {
   /**
    * Parameter cells of the statement being reduced, where position n sits at index n-1. Case 132
    * grows and fills it, statement reductions store a copy under key 109, and addAction clears it.
    * Gaps created by padding hold the Integer number of the parameter that caused the padding, so
    * a consumer can tell a real cell from a gap only by the element's type.
    */
   ArrayList columnList;

   /**
    * Finished statements in reduction order. addAction appends one Hashtable per statement, and
    * case 9 also appends a raw symbol value. getActions hands out this same object, so entries
    * added later are visible to anyone already holding it.
    */
   ArrayList actionList = new ArrayList();

   /**
    * Clause results for the statement in progress, keyed by Integer codes: 102 for the table name
    * array, 109 for the parameter list, 113 for a join record, and others. The start-of-statement
    * reductions and addAction clear it, so each snapshot holds only what was stored since the last
    * clear.
    */
   Hashtable attributes = new Hashtable();

   /**
    * Handed to ValueUtils.resolveValue and CloneableValue.evaluate whenever an expression is
    * resolved or combined. It starts as null and this class never assigns it, so any other value
    * has to be set from elsewhere in the package before the reductions run.
    */
   String schemaName = (String) null;

   /**
    * Returns the live actionList, not a copy. Statements recorded after this call appear in the
    * returned list, and any change the caller makes is seen by later readers.
    */
   public ArrayList getActions() {
      return actionList;
   }

   /**
    * Records one finished statement. The clone is taken before anything is cleared, so the stored
    * Hashtable keeps this statement's entries while the shared table is reused. The clone is
    * shallow: arrays such as the String[] table name or the Object[] join record are shared with
    * whoever built them. The kind goes only into the copy, and aList receives the copy.
    */
   public void addAction(ArrayList aList, int actionname) {
      Hashtable attr2 = (Hashtable) attributes.clone();
      // key 101 holds the kind of statement
      attr2.put(new Integer(101), new Integer(actionname));
      aList.add(attr2);
      // This clear is harmless to the stored statement only because putAttribute stored a clone of
      // columnList under 109. If the list object itself were stored, this line would empty the
      // saved parameter list as well.
      columnList.clear();
      attributes.clear();
   }

   /**
    * Stores a value under an Integer key following three rules. A non-empty ArrayList is stored as
    * a clone. Any other non-null value is stored as it is. Null and empty lists are ignored, which
    * leaves any earlier entry under the same key in place instead of removing it. Arrays are not
    * ArrayLists, so a String[] or Object[] is stored uncloned, even when it has length zero.
    */
   private void putAttribute(Object value, int code) {
      if (value instanceof ArrayList) {
         if (((ArrayList) value).size() > 0) {
            // Cloning decouples the stored list from the live one, so later appends to the same
            // list, or a clear of columnList, do not change what was recorded.
            attributes.put(new Integer(code), ((ArrayList) value).clone());
         }
      } else if (value != null)
         attributes.put(new Integer(code), value);

   }

   /**
    * Creates the parameter list. addAction calls clear on it, so it has to exist before the first
    * statement reduction, even if no parameter was ever seen.
    */
   public ParserActions() {
      columnList = new ArrayList();
   }

   /**
    * Returns an Integer when the text parses as an int, otherwise a BigDecimal. For example "42"
    * gives Integer 42. "3000000000" overflows int and "1.5" is not an integer text, so both become
    * BigDecimal. Text that BigDecimal also rejects throws NumberFormatException, which doAction
    * does not catch, so it reaches doAction's caller.
    */
   private static final Object parseNumber(String s) {
      try {
         return new Integer(s);
      } catch (NumberFormatException e) {
      }

      // Reached only after the Integer attempt failed, so out-of-range integers and decimal or
      // exponent forms all end up here as BigDecimal values.
      return new BigDecimal(s);
   }

   /**
    * Runs the semantic action for one reduction and returns the symbol that replaces the reduced
    * entries. actionNumber selects the rule. TOS is the index of the top ParseSymbol, so TOS + -k
    * reads the k-th entry below it, and a rule of n entries reads offsets 0 to n-1. In most cases
    * the result takes prevState from the leftmost reduced entry and state from the top entry.
    * Rules that cover no entries take the top entry's state for both. Reductions that store
    * attributes or call addAction change this object's shared state as well as returning a value.
    */
   public final ParseSymbol doAction(int actionNumber, LRParser parser, Stack tempStack, int TOS) throws Exception {
      Object anyValue;
      int tempPrevState;
      int tempState;
      int tempPrevState1;
      int tempState1;
      int tempPrevState2;
      int tempState2;
      int tempPrevState3;
      int tempState3;
      String[] paraStrings;
      ArrayList inloopList;
      Boolean paraBoolean;
      // Every offset read in a case has to match the length of that rule in the parse table.
      // Reading one slot too deep would take a value from an unrelated symbol further down the
      // stack, and the casts below would then fail or silently accept the wrong value.
      switch (actionNumber) {

         // Yields symbol 1 with a null value over the top entry alone. Cases 2 to 8 build exactly
         // the same result, so none of those rules passes a value upward.
         case 0:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         // Reduces two entries to symbol 0 and carries up the Integer held by the lower one. The
         // result symbol is built before parser.finish() is called. Its states therefore come from
         // the stack as it stood on entry, whatever finish changes in the parser.
         case 1: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            ParseSymbol tmpSymbol1 =
               new ParseSymbol(0, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
            parser.finish();
            return tmpSymbol1;
         }

         case 2:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 3:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 4:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 5:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 6:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 7:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 8:
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         // Appends the top entry's value straight to actionList, without the Hashtable wrapping,
         // kind key and clearing that addAction performs, and yields a null symbol 1 over both
         // entries. The Integer read from the lower entry is not passed on.
         case 9: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object statement = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            actionList.add(statement);
            return new ParseSymbol(1, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Starts collecting a statement's attributes. The clear comes before the table name array
         // from the top entry is stored under 102, so entries left by earlier reductions cannot
         // leak into this statement. columnList is not cleared here. The returned symbol 59 takes
         // the top entry's state for both positions.
         case 10: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] tableName = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            attributes.clear();
            putAttribute(tableName, 102);
            return new ParseSymbol(59, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Closes a statement of kind 4. The Integer one below the top is passed up only when
         // non-null. The collected parameters go under 109 and addAction snapshots attributes.
         // Symbol 6 spans five entries, from TOS-4 to the top.
         case 11: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -1)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            putAttribute(columnList, 109);
            this.addAction(actionList, 4);
            return new ParseSymbol(6, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Same start-of-statement step as case 10: the clear, then the table name under 102,
         // returning symbol 60 instead of 59.
         case 12: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] tableName = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            attributes.clear();
            putAttribute(tableName, 102);
            return new ParseSymbol(60, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Stores the list from the top entry under key 110. Through putAttribute, an empty or
         // null list leaves the key unset, so consumers have to treat a missing 110 as an empty
         // list. Symbol 61 uses the top entry's state for both positions.
         case 13: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 110);
            return new ParseSymbol(61, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // The nearer of the two optional slots wins: a non-null value at TOS-1 overwrites the one
         // from TOS-4. For example, 5 at TOS-4 with null at TOS-1 passes 5. The values 5 and 7
         // pass 7. Two nulls pass null. The parameters then go under 109 and the statement is
         // recorded with kind 3 as symbol 5, spanning seven entries.
         case 14: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -4)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -1)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            inloopList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            putAttribute(columnList, 109);
            this.addAction(actionList, 3);
            return new ParseSymbol(5, ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Only clears attributes and stores nothing, so a statement begun here starts from an
         // empty table. columnList keeps whatever it already holds.
         case 15: {
            Object result = null;
            attributes.clear();
            return new ParseSymbol(62, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Stores the Boolean from the top entry under 111. A null value is skipped by
         // putAttribute, so key 111 is either absent or holds a non-null Boolean from this rule.
         case 16: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((Boolean) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 111);
            return new ParseSymbol(63, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Stores the list from the top entry under 105. The Boolean two entries lower is cast,
         // which fails with ClassCastException for any other type, but it is not recorded.
         case 17: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            paraBoolean = (Boolean) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 105);
            return new ParseSymbol(64, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Stores nothing in attributes and returns a null symbol 65. Cases 19 and 20 do the same
         // for longer rules, returning symbols 66 and 67. Their casts still require a Boolean and
         // an ArrayList at the slots they read.
         case 18: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            paraBoolean = (Boolean) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            inloopList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            return new ParseSymbol(65, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         case 19: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -6)).state;
            paraBoolean = (Boolean) ((ParseSymbol) tempStack.elementAt(TOS + -6)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            inloopList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            return new ParseSymbol(66, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         case 20: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -8)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -8)).state;
            paraBoolean = (Boolean) ((ParseSymbol) tempStack.elementAt(TOS + -8)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -6)).state;
            inloopList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -6)).value;
            return new ParseSymbol(67, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Six optional slots are checked from the deepest to the nearest, and each non-null value
         // replaces the previous one. The Integer passed up is therefore the one nearest the top.
         // For example, non-null values at only TOS-11 and TOS-5 give the TOS-5 value. The
         // statement is then recorded with kind 1 and its parameters under 109. Symbol 7 spans
         // thirteen entries, from TOS-12 to the top.
         case 21: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -11)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -11)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -9)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -9)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -7)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -7)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -5)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -3)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -1)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -10)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -10)).state;
            paraBoolean = (Boolean) ((ParseSymbol) tempStack.elementAt(TOS + -10)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -8)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -8)).state;
            inloopList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -8)).value;
            putAttribute(columnList, 109);
            this.addAction(actionList, 1);
            return new ParseSymbol(7, ((ParseSymbol) tempStack.elementAt(TOS + -12)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Start-of-statement step like case 10, returning symbol 68.
         case 22: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] tableName = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            attributes.clear();
            putAttribute(tableName, 102);
            return new ParseSymbol(68, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Stores the list one below the top under 105, the key case 17 also fills. If both run in
         // one statement with non-empty lists, the later reduction decides the stored value.
         case 23: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value, 105);
            return new ParseSymbol(69, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Takes the Integer from TOS-4 when present, otherwise the one from TOS-8. It stores the
         // list one below the top under 106 and the parameters under 109, then records kind 2.
         // Both stores must come before addAction, which snapshots attributes and then clears
         // them. Symbol 2 spans twelve entries from TOS-11.
         case 24: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -8)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -8)).value;
            }
            if (((ParseSymbol) tempStack.elementAt(TOS + -4)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -9)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -9)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -9)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -6)).state;
            inloopList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -6)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value, 106);
            putAttribute(columnList, 109);
            this.addAction(actionList, 2);
            return new ParseSymbol(2, ((ParseSymbol) tempStack.elementAt(TOS + -11)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Start-of-statement step like case 10, returning symbol 70.
         case 25: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] tableName = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            attributes.clear();
            putAttribute(tableName, 102);
            return new ParseSymbol(70, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Shorter rule recorded with the same kind 2 and symbol 2 as case 24. It has one optional
         // Integer at TOS-4 and the list under 106, and its symbol spans eight entries, from TOS-7
         // to the top.
         case 26: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -4)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value, 106);
            putAttribute(columnList, 109);
            this.addAction(actionList, 2);
            return new ParseSymbol(2, ((ParseSymbol) tempStack.elementAt(TOS + -7)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Completes a statement in one reduction. Clearing attributes first drops anything
         // gathered earlier, and then only the table name and parameters are stored before kind 6
         // is recorded. columnList is not cleared beforehand, so parameters collected by earlier
         // reductions and not yet recorded go into this statement.
         case 27: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] tableName = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            attributes.clear();
            putAttribute(tableName, 102);
            putAttribute(columnList, 109);
            this.addAction(actionList, 6);
            return new ParseSymbol(4, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Start-of-statement step like case 10, returning symbol 71.
         case 28: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] tableName = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            attributes.clear();
            putAttribute(tableName, 102);
            return new ParseSymbol(71, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Records kind 5 with the list one below the top under 107 and the parameters under 109.
         // The Integer at TOS-3, when non-null, becomes the value of symbol 3, which spans seven
         // entries from TOS-6.
         case 29: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -3)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            paraStrings = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value, 107);
            putAttribute(columnList, 109);
            this.addAction(actionList, 5);
            return new ParseSymbol(3, ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Cases 30 to 40 each pass a fixed number through SQLID.toJdbcType and yield the
         // resulting Integer as symbol 10. They differ only in that argument, so the mapping
         // itself lives in SQLID, not here.
         case 30: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(71);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 31: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(70);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 32: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(56);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 33: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(60);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 34: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(62);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 35: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(63);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 36: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(64);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 37: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(65);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 38: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(66);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 39: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(67);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 40: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(69);
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Yields symbol 10 from an Integer already held by the lower entry rather than from
         // SQLID, so a symbol 10 value can come from either source.
         case 41: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(10, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Cases 42 to 45 do the same SQLID mapping for symbol 11, and cases 46 and 47 do it for
         // symbol 12. Case 48 instead passes an Integer from the lower entry through as symbol 12.
         case 42: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(58);
            return new ParseSymbol(11, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 43: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(61);
            return new ParseSymbol(11, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 44: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(55);
            return new ParseSymbol(11, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 45: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(59);
            return new ParseSymbol(11, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 46: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(54);
            return new ParseSymbol(12, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 47: {
            anyValue = null;
            Integer prmInteger = SQLID.toJdbcType(57);
            return new ParseSymbol(12, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 48: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(12, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Cases 49 to 51 pass the top entry's String up as symbol 13. Cases 52 to 59 yield a
         // fixed upper-case type name instead. Every reduction to symbol 13 in this switch
         // therefore produces a String.
         case 49: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 50: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 51: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 52:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "FLOAT");

         case 53:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "NUMERIC");

         case 54:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "REAL");

         case 55:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "DOUBLE");

         case 56:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "BOOLEAN");

         case 57:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "DATE");

         case 58:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "TIME");

         case 59:
            anyValue = null;
            return new ParseSymbol(13, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, "TIMESTAMP");

         // Cases 60 to 62 pass the top entry's String up unchanged as symbol 14.
         case 60: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(14, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 61: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(14, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 62: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(14, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         // Starts a name list with its first element. Case 64 then appends to that same ArrayList
         // object, with no copy between steps. For three names the reductions give [a], then [a,
         // b], then [a, b, c], so any earlier holder of the list sees it grow.
         case 63: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(anyString);
            return new ParseSymbol(29, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Appends at the end, so element order matches reduction order. The rule spans three
         // entries, and the middle entry's value is not read.
         case 64: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(anyString);
            return new ParseSymbol(29, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Passes the item up unchanged as symbol 25.
         case 65: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(25, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // A star argument is accepted only for COUNT, compared ignoring case, so "count" and
         // "COUNT" both build a FunctionCall with null arguments. Any other name, such as SUM,
         // throws a syntax error Exception, which leaves doAction without returning a symbol.
         case 66: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String functionName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            if (functionName.equalsIgnoreCase("COUNT")) {
               FunctionCall anyCallList = new FunctionCall(functionName, null);
               return new ParseSymbol(25, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                     ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
            }
            throw new Exception("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.");
         }

         case 67: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(26, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Attaches an alias. An existing CellValue is renamed in place, so the object a lower
         // reduction produced now carries the alias itself. Any other item is wrapped in a new
         // CellValue whose source is the original item. Case 69 does the same for a rule with one
         // more entry between the item and the alias.
         case 68: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            CellValue alisCell;
            if (item instanceof CellValue) {
               alisCell = (CellValue) item;
            } else {
               // The wrapper is built from the item and its source is also set to the item, so
               // later code can reach the original unwrapped value through the source.
               alisCell = new CellValue(item);
               alisCell.setSource(item);
            }
            alisCell.setAlias(stringAlias);
            return new ParseSymbol(26, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, alisCell);
         }

         case 69: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            CellValue alisCell1;
            if (item instanceof CellValue) {
               alisCell1 = (CellValue) item;
            } else {
               alisCell1 = new CellValue(item);
               alisCell1.setSource(item);
            }
            alisCell1.setAlias(stringAlias);
            return new ParseSymbol(26, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, alisCell1);
         }

         // The array length separates the two forms that share symbol 26. Case 70 yields an empty
         // String[] with no qualifier, while case 71 yields one element holding the name read at
         // TOS-2. A symbol 26 value can therefore be a String[], a CellValue or an untouched item
         // from case 67.
         case 70: {
            anyValue = null;
            String[] allStar = new String[0];
            return new ParseSymbol(26, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, allStar);
         }

         case 71: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            String[] tableDotStar = new String[1];
            tableDotStar[0] = anyString;
            return new ParseSymbol(26, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, tableDotStar);
         }

         // Symbol 33 is null when cases 72 or 74 apply and Boolean true when case 73 applies. Case
         // 72 covers no entries and uses the top entry's state twice, while case 74 consumes the
         // top entry.
         case 72:
            return new ParseSymbol(33, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 73: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(true);
            return new ParseSymbol(33, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         case 74:
            return new ParseSymbol(33, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 75: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(item);
            return new ParseSymbol(30, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 76: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(item);
            return new ParseSymbol(30, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Field definitions are String[4]: slot 0 holds the suffix, slot 1 the field name, slot 2
         // the type name and slot 3 a comment added later by cases 82 or 83. Slots a rule does not
         // supply stay null. Here only the type name is known, so slots 0, 1 and 3 are null.
         case 77: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String typeName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            String[] fieldDef = new String[4];
            fieldDef[2] = typeName;
            return new ParseSymbol(27, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef);
         }

         // Fills slot 0 from the top entry, slot 1 from TOS-4 and slot 2 from TOS-2. The array
         // order differs from the stack order, so the field name, reduced first, is read from slot
         // 1.
         case 78: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            String fieldName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String typeName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String suffix = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            String[] fieldDef2 = new String[4];
            fieldDef2[0] = suffix;
            fieldDef2[1] = fieldName;
            fieldDef2[2] = typeName;
            return new ParseSymbol(27, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef2);
         }

         // Has a type and a suffix but no field name, so slot 1 stays null.
         case 79: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String typeName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String suffix = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            String[] fieldDef3 = new String[4];
            fieldDef3[0] = suffix;
            fieldDef3[2] = typeName;
            return new ParseSymbol(27, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef3);
         }

         // Has a field name and a type but no suffix, so slot 0 stays null.
         case 80: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String fieldName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String typeName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            String[] fieldDef4 = new String[4];
            fieldDef4[1] = fieldName;
            fieldDef4[2] = typeName;
            return new ParseSymbol(27, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef4);
         }

         // Passes a field definition up as symbol 28 without adding a comment, so its slot 3 stays
         // null.
         case 81: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] fieldDef = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(28, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef);
         }

         // Writes the comment into slot 3 of the array built earlier, changing that array in place
         // rather than copying it. Case 83 does the same with one more entry between the
         // definition and the comment.
         case 82: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String[] fieldDef = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String comment = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            fieldDef[3] = comment;
            return new ParseSymbol(28, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef);
         }

         case 83: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String[] fieldDef = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String comment1 = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            fieldDef[3] = comment1;
            return new ParseSymbol(28, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fieldDef);
         }

         // Cases 84 and 85 build the symbol 31 list of field definitions in reduction order,
         // appending to one ArrayList the way case 64 does.
         case 84: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] item = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(item);
            return new ParseSymbol(31, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 85: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] item = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(item);
            return new ParseSymbol(31, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Cases 86 and 87 collect items into a symbol 35 list in reduction order.
         case 86: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(item);
            return new ParseSymbol(35, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 87: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(item);
            return new ParseSymbol(35, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Resolves the raw value through ValueUtils.resolveValue with the current schemaName
         // before it becomes symbol 34, so rules above see the resolved object rather than the raw
         // one.
         case 88: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cellnumber = ValueUtils.resolveValue(((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(34, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellnumber);
         }

         // Cases 89 and 90 collect Object[] column descriptors from cases 91 to 98 into a symbol
         // 32 list.
         case 89: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object[] item = (Object[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(item);
            return new ParseSymbol(32, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 90: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object[] cellValue = (Object[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(cellValue);
            return new ParseSymbol(32, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Fills slot 4 of a five-slot descriptor from cases 93 to 98 with the top entry's value,
         // changing that array in place. A descriptor that never passes through this rule keeps
         // null in slot 4.
         case 91: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object[] cellValue = (Object[]) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            cellValue[4] = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(22, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         // Builds a Hashtable only when at least one of the three parts is present, and yields
         // null when all three are null. Keys are 150 for element 0 of the head array, 151 for op
         // and 152 for sub, and an absent part gets no key. For example, a head of {"x"} with op
         // and sub null gives a table that only maps 150 to "x".
         case 92: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object head = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object op = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object sub = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Hashtable uperstat;
            if (head == null && op == null && sub == null) {
               uperstat = null;
            } else {
               uperstat = new Hashtable(10);
               // Only element 0 of the head array is kept. A head that is not an Object[] fails
               // this cast with ClassCastException.
               if (head != null)uperstat.put(new Integer(150), ((Object[]) head)[0]);
               if (op != null)uperstat.put(new Integer(151), op);
               if (sub != null)uperstat.put(new Integer(152), sub);
            }
            return new ParseSymbol(24, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, uperstat);
         }

         // Descriptor layout for symbol 23: slot 0 the name, slot 1 an Integer type code, slots 2
         // and 3 optional numbers, and slot 4 filled later by case 91. This form has no numbers,
         // so slots 2 and 3 are null.
         case 93: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object[] cellValue = new Object[5];
            cellValue[0] = anyString;
            cellValue[1] = prmInteger;
            cellValue[2] = null;
            cellValue[3] = null;
            return new ParseSymbol(23, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         // Has one size argument. Slot 2 goes through parseNumber, so "20" becomes Integer 20
         // while "9999999999" becomes a BigDecimal. Slot 3 stays null.
         case 94: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String uperstart = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] cellValue = new Object[5];
            cellValue[0] = anyString;
            cellValue[1] = prmInteger;
            cellValue[2] = parseNumber(uperstart);
            cellValue[3] = null;
            return new ParseSymbol(23, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         // Two numeric texts are parsed: the one at TOS-3 goes to slot 2 and the one at TOS-1 to
         // slot 3. Slot 1 is the fixed code 3 rather than a value from the stack. For example,
         // "10" and "2" give Integer 10 and Integer 2. Case 96 is identical except that it uses
         // code 2.
         case 95: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -6)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -6)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String uperstart1 = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] cellValue = new Object[5];
            cellValue[0] = anyString;
            cellValue[1] = new Integer(3);
            cellValue[2] = parseNumber(stringAlias);
            cellValue[3] = parseNumber(uperstart1);
            return new ParseSymbol(23, ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         case 96: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -6)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -6)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String uperstart2 = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] cellValue = new Object[5];
            cellValue[0] = anyString;
            cellValue[1] = new Integer(2);
            cellValue[2] = parseNumber(stringAlias);
            cellValue[3] = parseNumber(uperstart2);
            return new ParseSymbol(23, ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         // Slot 1 is the fixed code 1111, and slot 2 keeps the raw String from TOS-1 without going
         // through parseNumber. Case 98 does the same with code 2000. A consumer therefore finds a
         // String in slot 2 for these two forms, but a number or null for cases 93 to 96.
         case 97: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String uperstart3 = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] cellValue = new Object[5];
            cellValue[0] = anyString;
            cellValue[1] = new Integer(1111);
            cellValue[2] = uperstart3;
            cellValue[3] = null;
            return new ParseSymbol(23, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         case 98: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String uperstart4 = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] cellValue = new Object[5];
            cellValue[0] = anyString;
            cellValue[1] = new Integer(2000);
            cellValue[2] = uperstart4;
            cellValue[3] = null;
            return new ParseSymbol(23, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue);
         }

         // Stores the list from the top entry under 103. Symbol 15 spans two entries, and the
         // lower entry's value is not read.
         case 99: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 103);
            return new ParseSymbol(15, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Builds a four-slot join record: slot 0 the join code, slots 1 and 2 the two table name
         // arrays, and slot 3 the condition from the top entry. For code 26 the record is {26,
         // left, right, condition}. For code 28 it becomes {27, right, left, condition}.
         case 100: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            String[] leftTable = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            Integer joinType = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String[] rightTable = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState3 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState3 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object condition = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object[] join = new Object[4];
            // type 28 is stored as type 27 with both tables swapped
            if (joinType.intValue() == 28) {
               join[0] = new Integer(27);
               join[1] = rightTable;
               join[2] = leftTable;
            } else {
               join[0] = joinType;
               join[1] = leftTable;
               join[2] = rightTable;
            }
            join[3] = condition;
            // The record is an Object[], so putAttribute stores it without cloning or a size
            // check. A second join reduced in the same statement replaces this one under key 113.
            putAttribute(join, 113);
            return new ParseSymbol(15, ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Cases 101 to 107 yield the join code that case 100 reads. Codes 27, 28 and 29 each come
         // from a one-entry rule and from a two-entry rule, and each pair differs only in where
         // prevState is taken.
         case 101: {
            anyValue = null;
            Integer prmInteger = new Integer(26);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 102: {
            anyValue = null;
            Integer prmInteger = new Integer(27);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 103: {
            anyValue = null;
            Integer prmInteger = new Integer(27);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 104: {
            anyValue = null;
            Integer prmInteger = new Integer(28);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 105: {
            anyValue = null;
            Integer prmInteger = new Integer(28);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 106: {
            anyValue = null;
            Integer prmInteger = new Integer(29);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         case 107: {
            anyValue = null;
            Integer prmInteger = new Integer(29);
            return new ParseSymbol(19, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Symbol 20 is null when absent. Otherwise case 109 yields the resolved, type-checked
         // expression.
         case 108:
            return new ParseSymbol(20, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         // Resolves the expression first and checks the SQL type of the resolved value, then
         // returns that resolved value, not the raw one. The error message shows the raw
         // expression. Throwing here leaves attributes unchanged.
         case 109: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object expression = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object cell1 = ValueUtils.resolveValue(expression, schemaName);
            int columnId = ValueUtils.sqlTypeOf(cell1);
            // only BIT (-7) and LONGVARCHAR (-1) are accepted as boolean expressions
            if (columnId != -7 && columnId != -1)throw new Exception("Syntax Error: " + "Can't confirm whether " + expression + " is a boolean expression.");
            return new ParseSymbol(20, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell1);
         }

         // Symbol 16 is null in both forms. Case 111 stores its resolved condition under 104
         // instead of passing it up.
         case 110:
            return new ParseSymbol(16, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 111: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell2 = ValueUtils.resolveValue(((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            int columnId1 = ValueUtils.sqlTypeOf(cell2);
            // Same type check as case 109, but the message shows the resolved value. Only a value
            // that passed the check reaches putAttribute, so this path stores under 104 only
            // values of those two types.
            if (columnId1 != -7 && columnId1 != -1)throw new Exception("Syntax Error: " + "Can't confirm whether " + cell2 + " is a boolean expression.");
            putAttribute(cell2, 104);
            return new ParseSymbol(16, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Symbol 17 carries no value in either form. Case 113 stores the list from the top entry
         // under 112 and spans three entries from TOS-2.
         case 112:
            return new ParseSymbol(17, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 113: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 112);
            return new ParseSymbol(17, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Symbol 18 works like symbol 17, with case 115 storing its list under 108.
         case 114:
            return new ParseSymbol(18, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 115: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 108);
            return new ParseSymbol(18, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Cases 116 and 117 build a symbol 37 list in reduction order, appending to the list from
         // TOS-2.
         case 116: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(item);
            return new ParseSymbol(37, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 117: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cl = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(cl);
            return new ParseSymbol(37, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Cases 118 and 119 pass an item up as symbol 36. Case 119 reads the item one below the
         // top and does not read the top entry.
         case 118: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(36, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         case 119: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            return new ParseSymbol(36, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Wraps the item in a one-element Object[], so a consumer can tell this form from cases
         // 118 and 119 by the array type alone, even when the wrapped item is null.
         case 120: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] cellValue1 = new Object[1];
            cellValue1[0] = item;
            return new ParseSymbol(36, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellValue1);
         }

         // Each pair is an Object[2] with the name in slot 0 and the value in slot 1. Case 121
         // starts the list and case 122 appends to the same list read at TOS-4. Two pairs give
         // [{a, x}, {b, y}] in reduction order. Nothing here compares names, so the same name can
         // appear twice.
         case 121: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cv = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object[] kv = new Object[2];
            kv[0] = anyString;
            kv[1] = cv;
            ArrayList list = new ArrayList();
            list.add(kv);
            return new ParseSymbol(21, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 122: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object val = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object[] kv1 = new Object[2];
            kv1[0] = anyString;
            kv1[1] = val;
            list.add(kv1);
            return new ParseSymbol(21, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Symbol 39 is the operand level. Cases 123 and 124 pass a value or String through, while
         // cases 125 and 126 wrap a String in a CellValue. The same text can therefore arrive as a
         // plain String or as a CellValue depending on the rule that matched.
         case 123: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         case 124: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 125: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            CellValue cellStr = new CellValue(anyString);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellStr);
         }

         case 126: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            CellValue cellStr2 = new CellValue(anyString);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellStr2);
         }

         // Joins the two names with a dot into one CellValue: "t" and "c" become "t.c". The middle
         // entry's value is not read.
         case 127: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String prodition = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            CellValue cellID = new CellValue(stringAlias + "." + prodition);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellID);
         }

         // Cases 128 and 129 yield Boolean true and Boolean false. Case 130 yields null, so a null
         // value on symbol 39 can come from a matched rule and not only from an absent part.
         case 128: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(true);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         case 129: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(false);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         case 130:
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         // Passes a lower value through unchanged as symbol 39.
         case 131: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Parameter numbers start at 1, and position n goes to index n-1. With an empty list and
         // parameter 3, indexes 0 and 1 are padded with Integer 3 and index 2 gets the new cell. A
         // later parameter 2 finds the size already 3, so it only replaces index 1. A number of 0
         // or less makes set throw IndexOutOfBoundsException.
         case 132: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Integer prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            CellValue cellProfield = new CellValue(prmInteger);
            int column = prmInteger;
            // pad the parameter list up to this position, then store the cell there
            for (int i = columnList.size(); i < column; i++) {
               columnList.add(prmInteger);
            }
            // The same CellValue object is stored in columnList and returned upward, so both the
            // expression tree and the parameter list refer to one instance.
            columnList.set(column - 1, cellProfield);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cellProfield);
         }

         // Passes the middle entry's value up. The two outer entries are spanned, but their values
         // are not read.
         case 133: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Builds a named FunctionCall with the argument list read at TOS-1. Case 135 uses the
         // one-argument constructor for a form without arguments, and case 136 repeats this case
         // for another rule.
         case 134: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            ArrayList args = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            FunctionCall fc = new FunctionCall(stringAlias, args);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fc);
         }

         case 135: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            FunctionCall fc = new FunctionCall(stringAlias);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fc);
         }

         case 136: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            ArrayList args = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            FunctionCall fc = new FunctionCall(stringAlias, args);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fc);
         }

         // Uses the fixed name INSERT rather than a name from the stack. The arguments are read at
         // TOS-1, and the symbol spans four entries starting at TOS-3.
         case 137: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            ArrayList args = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            FunctionCall fc = new FunctionCall("INSERT", args);
            return new ParseSymbol(39, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, fc);
         }

         // Passes a lower value up unchanged as symbol 38.
         case 138: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Cases 139 to 152 share one shape. CloneableValue.evaluate receives an operator code,
         // the left value from TOS-2, the right value from the top entry and schemaName, and its
         // result becomes symbol 38. Only the code differs between these cases, so exchanging two
         // codes would swap two operations without any error at this level.
         case 139: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(9, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 140: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(10, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 141: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(7, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 142: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(11, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 143: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(12, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 144: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(15, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 145: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(16, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 146: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(17, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 147: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(18, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 148: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(19, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 149: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(21, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 150: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(20, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 151: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(31, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 152: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object left = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(32, left, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         // Reuses code 21 from case 149 with Boolean false as a fixed right operand, so a
         // one-operand form is evaluated through the two-operand path.
         case 153: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object cell = CloneableValue.evaluate(21, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, new Boolean(false), schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         // Reuses code 10 from case 140 with Integer 0 as the left operand. For an operand of 5,
         // this evaluates code 10 on 0 and 5.
         case 154: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object cell = CloneableValue.evaluate(10, new Integer(0), operand, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         // Passes the top value through while spanning the entry below it.
         case 155: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Codes 501 and 502 take one operand and receive null as the second argument. Case 156
         // reads its operand at TOS-2 over three entries, and case 157 reads it at TOS-3 over
         // four.
         case 156: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object cell = CloneableValue.evaluate(501, ((ParseSymbol) tempStack.elementAt(TOS + -2)).value, null, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         case 157: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            Object cell = CloneableValue.evaluate(502, ((ParseSymbol) tempStack.elementAt(TOS + -3)).value, null, schemaName);
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         // Cases 158 to 160 pass nested values up to symbol 38 unchanged.
         case 158: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         case 159: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         case 160: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(38, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Cases 161 to 164 build symbol 58 lists with an initial capacity of 3. The capacity only
         // sizes the first allocation and does not limit how many items case 162 or 164 can
         // append.
         case 161: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList(3);
            list.add(item);
            return new ParseSymbol(58, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 162: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(item);
            return new ParseSymbol(58, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 163: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList(3);
            list.add(item);
            return new ParseSymbol(58, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 164: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(item);
            return new ParseSymbol(58, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Converts a number literal with parseNumber: "7" becomes Integer 7, while text beyond
         // int range or with a decimal point becomes BigDecimal. Case 166 does the same with the
         // text one below the top.
         case 165: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object number = parseNumber((String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value);
            return new ParseSymbol(40, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, number);
         }

         case 166: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object number = parseNumber((String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value);
            return new ParseSymbol(40, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, number);
         }

         // Joins the integer part and the fraction as text before building the BigDecimal, so "12"
         // and "05" give 12.05 with scale 2. Leading zeros of the fraction survive, which they
         // would not if the two parts were parsed as numbers first.
         case 167: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            BigDecimal anyNumber = new BigDecimal(stringAlias + "." + anyString);
            return new ParseSymbol(40, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyNumber);
         }

         // FunctionCall.create builds the value from the name at TOS-2 and the argument at TOS-1.
         // The symbol spans four entries from TOS-3, so the entry before the name is consumed too.
         case 168: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String functionName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object cell = FunctionCall.create(functionName, ((ParseSymbol) tempStack.elementAt(TOS + -1)).value);
            return new ParseSymbol(41, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, cell);
         }

         // Cases 169 to 172 build the call through FunctionCall.createLike, passing the operand,
         // the pattern text, an escape Character or null, and a flag. The flag is null in cases
         // 169 and 171 and Boolean true in cases 170 and 172, which each span one more entry.
         case 169: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            FunctionCall anyCallList = FunctionCall.createLike(operand, (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, null, null);
            return new ParseSymbol(42, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
         }

         case 170: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            FunctionCall anyCallList = FunctionCall.createLike(operand, (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, null, new Boolean(true));
            return new ParseSymbol(42, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
         }

         // The escape value must be a Character. Any other value, including null, throws a syntax
         // error Exception instead of building the call.
         case 171: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object exp = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            if (exp instanceof Character) {
               FunctionCall anyCallList = FunctionCall.createLike(operand, stringAlias, (Character) exp, null);
               return new ParseSymbol(42, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                     ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
            }
            throw new Exception("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause");
         }

         case 172: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object exp1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            if (exp1 instanceof Character) {
               FunctionCall anyCallList = FunctionCall.createLike(operand, stringAlias, (Character) exp1, new Boolean(true));
               return new ParseSymbol(42, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                     ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
            }
            throw new Exception("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause");
         }

         // Cases 173 and 174 hand the operand, a null or true flag, and the value list at TOS-1 to
         // ValueUtils.makeCallList.
         case 173: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            FunctionCall anyCallList = ValueUtils.makeCallList(operand, null, (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value);
            return new ParseSymbol(43, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
         }

         case 174: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            ArrayList vec = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            FunctionCall anyCallList = ValueUtils.makeCallList(operand, new Boolean(true), vec);
            return new ParseSymbol(43, ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
         }

         // Cases 175 and 176 hand the operand, a null or true flag, the lower bound at TOS-2 and
         // the upper bound at the top entry to ValueUtils.makeCall4.
         case 175: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -4)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object lower = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            FunctionCall anyCallList = ValueUtils.makeCall4(operand, null, lower, ((ParseSymbol) tempStack.elementAt(TOS + -0)).value);
            return new ParseSymbol(44, ((ParseSymbol) tempStack.elementAt(TOS + -4)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
         }

         case 176: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).state;
            Object operand = ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object lower = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object upper = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            FunctionCall anyCallList = ValueUtils.makeCall4(operand, new Boolean(true), lower, upper);
            return new ParseSymbol(44, ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyCallList);
         }

         // Clears attributes to start a statement. Unlike case 10 nothing is stored yet, and
         // columnList keeps what it holds.
         case 177: {
            Object result = null;
            attributes.clear();
            return new ParseSymbol(72, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Records kind 8. The name at TOS-2 goes under 402 only when it is non-null, and the
         // table array goes under 102. Attributes are not cleared here, so anything stored since
         // the last clear, such as a list from case 180, becomes part of the same snapshot. Symbol
         // 9 spans seven entries from TOS-6.
         case 178: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -4)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -4)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String stringAlias = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String[] qtable = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            if (stringAlias != null)putAttribute(stringAlias, 402);
            putAttribute(qtable, 102);
            addAction(actionList, 8);
            return new ParseSymbol(9, ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Symbol 47 carries no value in either form. Case 180 stores its list under 401 instead,
         // and an empty list leaves that key unset.
         case 179:
            return new ParseSymbol(47, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 180: {
            Object result = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            putAttribute((ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value, 401);
            return new ParseSymbol(47, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Cases 181 and 182 build symbol 46 name lists in reduction order.
         case 181: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(anyString);
            return new ParseSymbol(46, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 182: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(anyString);
            return new ParseSymbol(46, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Symbol 45 lists can hold two element types. Cases 183 and 184 add plain Strings, while
         // cases 185 and 186 add Object[2] pairs of a name and a parsed number. Case 186 appends
         // to whatever list was read at TOS-5, which may have been started by case 183, so
         // consumers must check each element's type.
         case 183: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(anyString);
            return new ParseSymbol(45, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 184: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(anyString);
            return new ParseSymbol(45, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // The number goes through parseNumber, so a name with "10" gives the pair {name, Integer
         // 10}, and oversized or decimal text gives a BigDecimal.
         case 185: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String taga = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] stra = new Object[2];
            stra[0] = anyString;
            stra[1] = parseNumber(taga);
            ArrayList list = new ArrayList();
            list.add(stra);
            return new ParseSymbol(45, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 186: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -5)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            String taga = (String) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            Object[] strb = new Object[2];
            strb[0] = anyString;
            strb[1] = parseNumber(taga);
            list.add(strb);
            return new ParseSymbol(45, ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Symbol 52 is null, a single name, or a dotted name. Case 188 consumes one entry before
         // the name, and case 189 joins two parts into "a.b" over four entries from TOS-3.
         case 187:
            return new ParseSymbol(52, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 188: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(52, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyString);
         }

         case 189: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            String anyString = (String) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            String taga2 = (String) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            String qualifiedName = anyString + "." + taga2;
            return new ParseSymbol(52, ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, qualifiedName);
         }

         // Symbol 49 is null when absent and Boolean true when present.
         case 190:
            return new ParseSymbol(49, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 191: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(true);
            return new ParseSymbol(49, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         // Clears attributes and stores nothing, like case 177, and leaves columnList as it is.
         case 192: {
            Object result = null;
            attributes.clear();
            return new ParseSymbol(73, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, result);
         }

         // Records kind 7. The modifier under 404 and the name under 402 are stored only when
         // non-null. The column list under 401 and the option list under 403 pass through
         // putAttribute, which skips empty lists. The table array goes under 102. Symbol 8 spans
         // eleven entries from TOS-10, and its value is the Integer from TOS-9 when non-null.
         case 193: {
            Integer prmInteger = null;
            if (((ParseSymbol) tempStack.elementAt(TOS + -9)).value != null) {
               prmInteger = (Integer) ((ParseSymbol) tempStack.elementAt(TOS + -9)).value;
            }
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -8)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -8)).state;
            Object modifier = ((ParseSymbol) tempStack.elementAt(TOS + -8)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -6)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -6)).state;
            ArrayList indexColumns = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -6)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -5)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -5)).state;
            String indexName = (String) ((ParseSymbol) tempStack.elementAt(TOS + -5)).value;
            tempPrevState3 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).prevState;
            tempState3 = ((ParseSymbol) tempStack.elementAt(TOS + -3)).state;
            String[] qtable = (String[]) ((ParseSymbol) tempStack.elementAt(TOS + -3)).value;
            int tempPrevState4 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            int tempState4 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            ArrayList optionList = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            if (modifier != null)putAttribute(modifier, 404);
            putAttribute(indexColumns, 401);
            if (indexName != null)putAttribute(indexName, 402);
            putAttribute(qtable, 102);
            putAttribute(optionList, 403);
            addAction(actionList, 7);
            return new ParseSymbol(8, ((ParseSymbol) tempStack.elementAt(TOS + -10)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, prmInteger);
         }

         // Cases 194 and 195 collect Object[] definitions into a symbol 48 list in reduction
         // order.
         case 194: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object[] item = (Object[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            ArrayList list = new ArrayList();
            list.add(item);
            return new ParseSymbol(48, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         case 195: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            ArrayList list = (ArrayList) ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object[] item = (Object[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            list.add(item);
            return new ParseSymbol(48, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, list);
         }

         // Puts the value at TOS-1 into slot 0 of the definition from case 197, changing that
         // array in place. A definition that skips this rule keeps null in slot 0.
         case 196: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object paras = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object[] definition = (Object[]) ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            definition[0] = paras;
            return new ParseSymbol(50, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, definition);
         }

         // Definitions are Object[4]. Slot 0 is left for case 196, and slots 1 to 3 take the three
         // entries read here in stack order.
         case 197: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -2)).state;
            Object first = ((ParseSymbol) tempStack.elementAt(TOS + -2)).value;
            tempPrevState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState;
            tempState1 = ((ParseSymbol) tempStack.elementAt(TOS + -1)).state;
            Object second = ((ParseSymbol) tempStack.elementAt(TOS + -1)).value;
            tempPrevState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState2 = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object third = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object[] definition = new Object[4];
            definition[1] = first;
            definition[2] = second;
            definition[3] = third;
            return new ParseSymbol(51, ((ParseSymbol) tempStack.elementAt(TOS + -2)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, definition);
         }

         // The optional flags for symbols 53, 54 and 56 follow one pattern: null when absent,
         // Boolean true for one form, and Boolean false for a two-entry form. Case 199 also yields
         // null but consumes the top entry.
         case 198:
            return new ParseSymbol(53, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 199:
            return new ParseSymbol(53, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 200: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(true);
            return new ParseSymbol(53, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         case 201:
            return new ParseSymbol(54, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 202: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(true);
            return new ParseSymbol(54, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         case 203: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(false);
            return new ParseSymbol(54, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         // Symbol 55 is null when absent, or the top value after one leading entry.
         case 204:
            return new ParseSymbol(55, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 205: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            return new ParseSymbol(55, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, item);
         }

         // Symbol 57 is null when absent, or a one-element Object[] holding the top value.
         // Presence can therefore be told from the array even when the held value is null.
         case 206:
            return new ParseSymbol(57, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 207: {
            anyValue = null;
            tempPrevState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState;
            tempState = ((ParseSymbol) tempStack.elementAt(TOS + -0)).state;
            Object item = ((ParseSymbol) tempStack.elementAt(TOS + -0)).value;
            Object[] anyObjs = new Object[1];
            anyObjs[0] = item;
            return new ParseSymbol(57, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyObjs);
         }

         case 208:
            return new ParseSymbol(56, ((ParseSymbol) tempStack.elementAt(TOS + -0)).state,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, null);

         case 209: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(true);
            return new ParseSymbol(56, ((ParseSymbol) tempStack.elementAt(TOS + -0)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         case 210: {
            anyValue = null;
            Boolean anyBoolean = new Boolean(false);
            return new ParseSymbol(56, ((ParseSymbol) tempStack.elementAt(TOS + -1)).prevState,
                  ((ParseSymbol) tempStack.elementAt(TOS + -0)).state, anyBoolean);
         }

         // Any action number without a case ends the reduction with an Exception instead of
         // returning a symbol, so an entry in the parse table that names an unknown action stops
         // here.
         default:
            throw new Exception("Invalid action number found in internal parse table");
      }
   }
}

/*
 * Semantic actions for an LR parser of SQL statements. doAction gets a reduction number, reads the
 * values of the reduced symbols from the parser's symbol stack and returns a new Token with the
 * resulting symbol and value, so names, lists, expressions and column or index descriptions are
 * built bottom-up. Statement-level results go through shared state: an opening reduction clears
 * the values map and records the target name, inner reductions add entries under integer keys
 * through recordValue, and a closing reduction calls addAction, which stamps the command number
 * and appends the map to the actions list. Argument references collected along the way wait in
 * nodeStack until the closing reduction records them, so the opening reduction must come before
 * inner ones record anything, since its clear would drop their entries.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ArgumentRef;
import com.valsalia.aggregate.ColumnReference;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.FunctionExpression;
import com.valsalia.aggregate.ValueOperations;
import com.valsalia.parser.LRParser;
import com.valsalia.parser.Token;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.ObjectStack;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Each instance keeps its statement list, the in-progress map and the argument slots between
 * calls, so every reduction for one input has to go through the same instance in parse order.
 */
class ParserActions {
  /**
   * Output of the parse: receives each finished statement map from addAction and, in case 12, a
   * statement value appended as is, so it can hold both kinds of element.
   */
  ObjectList    actions     = ObjectList.createList(10);

  /**
   * Entries for the statement now being parsed, keyed by integer codes; it is cleared by opening
   * reductions and replaced by a new map after every addAction.
   */
  IntObjectMap values = new IntObjectMap(20);
  /**
   * Only read in this class, where it is passed along to the simplify, binaryOp and unaryOp calls
   * that build and check expressions.
   */
  String        schemaName = null;
  /**
   * Argument references of the current statement, placed by index in case 109; it is recorded
   * under key 109 by closing reductions and emptied by addAction.
   */
  ObjectList      nodeStack = ObjectList.createList(5);

  /**
   * Closes the current statement: the command number goes in under key 101, the whole map is
   * appended to the list, and the argument slots are emptied for the next statement.
   */
  public void addAction(ObjectList actions, int sqlCommand) {
    values.put(101, new Integer(sqlCommand));
    actions.append(values);
    nodeStack.clear();
    // A new map is made instead of clearing the old one, because the old map object now sits in
    // the list and clearing it would wipe the stored statement; the new map is sized to the old
    // entry count.
    values = new IntObjectMap(values.size());
  }

  // lists are stored as copies and only when not empty; null values are skipped
  private void recordValue(Object node, int mnemonics) {
    // An empty list is neither stored nor removed, so that key keeps whatever an earlier call put
    // there, and a null node likewise changes nothing.
    if(node instanceof ObjectList) {
      if(((ObjectList)node).size()>0)
        values.put(mnemonics, ((ObjectList)node).clone());
    } else if(node!=null) {
      values.put(mnemonics, node);
    }
  }

  /**
   * Runs the semantic action of a reduced production and returns the
   * resulting symbol.
   */
  public final Token doAction(int node, LRParser parser,
    ObjectStack symStack, int i)
    throws SQLException {

    // The stack index i points at the rightmost symbol of the reduced production and i - k reaches
    // k symbols to its left; for example, in case 53 the list sits at i - 2, the new identifier at
    // i, and whatever lies at i - 1 is not read.
    switch (node) {
      case 0:
        return (new Token(1, null));
      // Calls parser.stop() so no further reductions run, and passes the Integer from the
      // second-to-last symbol up as the value of symbol 0.
      case 1:
      {
        Integer rtn = (Integer)((Token)symStack.get(i - 1)).value;
        parser.stop();
        return (new Token(0, rtn));
      }
      case 2:
        return (new Token(1, null));
      case 3:
        return (new Token(1, null));
      case 4:
        return (new Token(1, null));
      case 5:
        return (new Token(1, null));
      case 6:
        return (new Token(1, null));
      case 7:
        return (new Token(1, null));
      case 8:
        return (new Token(1, null));
      case 9:
        return (new Token(1, null));
      case 10:
        return (new Token(1, null));
      case 11:
        return (new Token(1, null));
      // Appends the statement's value straight to actions, without going through the values map or
      // addAction.
      case 12:
      {
        Object statement = ((Token)symStack.get(i)).value;
        actions.append(statement);
        return (new Token(1, null));
      }
      case 13:
      {
        // Opening reduction of a statement: clearing first keeps entries from the previous
        // statement or a failed attempt out of this one, then the name array is recorded under key
        // 102.
        String[] linkName= (String[])((Token)symStack.get(i)).value;
        values.clear();
        recordValue(linkName, 102);
        return (new Token(71, null));
      }
      case 14:
      {
        Integer ifNotExists = ((Token)symStack.get(i -1)).value != null ?
                                (Integer)((Token)symStack.get(i -1)).value : null;
        String[] linkName = (String[])((Token)symStack.get(i - 2)).value;
        // Closing reduction: records the argument slots and ends the statement with command 4; the
        // returned token carries the Integer from i - 1, or null when that symbol has no value.
        recordValue(nodeStack, 109);
        addAction(actions, 4);
        return (new Token(6, ifNotExists)); 
      }
      case 15:
      {
        String[] linkName= (String[])((Token)symStack.get(i)).value;
        values.clear();
        recordValue(linkName, 102);
        return (new Token(72, null));
      }
      case 16:
      { 
        // Records the list at i under key 110 into the map that the opening reduction of case 15
        // cleared; nothing is cleared here, so earlier entries of the statement stay.
        String[] linkName = (String[])((Token)symStack.get(i - 3)).value;
        recordValue((ObjectList)((Token)symStack.get(i)).value, 110);
        return (new Token(73, null)); 
      }
      case 17:
      {
        // The flag from i - 4 is the default and a non-null value at i - 1 replaces it; for
        // example, i - 4 holding 1 and i - 1 holding 2 gives 2, while a null at i - 1 keeps 1.
        Integer ifExists = ((Token)symStack.get(i -4)).value != null ?
                           (Integer)((Token)symStack.get(i -4)).value : null;
        if (((Token)symStack.get(i -1)).value != null)
          ifExists = (Integer)((Token)symStack.get(i -1)).value;
        String[] linkName = (String[])((Token)symStack.get(i -5)).value;
        ObjectList dropMode = (ObjectList)((Token)symStack.get(i -2)).value;
        // Ends the statement with command 3; the drop mode read above is not written into the map
        // here.
        recordValue(nodeStack, 109);
        addAction(actions, 3);
        return (new Token(5, ifExists));
      }
      case 18:
      {
        // Opening reduction that records no name, so the statement map starts empty.
        this.values.clear();
        return (new Token(74, null)); 
      }
      case 19:
      {
        Integer ifExists = (((Token)symStack.get(i - 1)).value != null)? 
                       (Integer)((Token)symStack.get(i - 1)).value : null;
        // Closes with command 1 after recording the argument slots; the returned value is the
        // Integer at i - 1, or null.
        recordValue(nodeStack, 109);
        addAction(actions, 1);
        return (new Token(7, ifExists)); 
      }
      case 20:
      {
        // A null Boolean records nothing, so key 111 is present only when the symbol carried a
        // value.
        recordValue((Boolean)((Token)symStack.get(i)).value, 111);
        return (new Token(75, null));
      }
      case 21:
      {
        Boolean unique = (Boolean)((Token)symStack.get(i - 2)).value;
        // Records the list at i under key 114; an empty list is skipped by recordValue.
        recordValue((ObjectList)((Token)symStack.get(i)).value, 114);
        return (new Token(76, null));
      }
      case 22:
      {
        Boolean uniq = (Boolean)((Token)symStack.get(i -5)).value;
        ObjectList linkName = (ObjectList)((Token)symStack.get(i -3)).value;
        Object ifNotExists = ((Token)symStack.get(i)).value;
        // A list value is turned into a String[][] holding one String[] per element and stored
        // under key 103; any other value goes under key 113 instead, so only one of the two keys
        // is set per reduction.
        if(ifNotExists instanceof ObjectList){
          ObjectList iNE = ((ObjectList)ifNotExists);
          String[][] notExists = new String[iNE.size()][];
          for(int j=0;j<iNE.size();j++)
            notExists[j]=(String[])iNE.get(j);
          // The array is not a list, so recordValue stores it even when it has zero rows.
          recordValue(notExists,103);
        }else{
          recordValue(ifNotExists, 113);
        }
        return (new Token(77, null));
      }
      case 23:
      {
        // Cases 23 and 24 read their symbols but record nothing and close no statement; they only
        // return their marker symbol.
        Boolean uniq = (Boolean)((Token)symStack.get(i -7)).value;
        ObjectList linkName = (ObjectList)((Token)symStack.get(i -5)).value;
        Object ifNotExists = ((Token)symStack.get(i - 2)).value;
        return (new Token(78, null));
      }
      case 24:
      {
        Boolean uniq = (Boolean)((Token)symStack.get(i -9)).value;
        ObjectList linkName = (ObjectList)((Token)symStack.get(i -7)).value;
        Object ifNotExists= ((Token)symStack.get(i - 4)).value;
        return (new Token(79, null));
      }
      case 25:
      { 
        // the last non-null of these values wins
        Integer ifNotExists= (((Token)symStack.get(i -10)).value != null)?
                            (Integer)((Token)symStack.get(i -10)).value : null;
        // Trace: with i - 10 = 1, i - 8 null, i - 5 = 2 and i - 3 and i - 1 null, the Integer
        // carried up is 2.
        if (((Token)symStack.get(i -8)).value != null)
          ifNotExists = (Integer)((Token)symStack.get(i -8)).value;
        if (((Token)symStack.get(i -5)).value != null)
          ifNotExists = (Integer)((Token)symStack.get(i -5)).value;
        if (((Token)symStack.get(i -3)).value != null)
          ifNotExists = (Integer)((Token)symStack.get(i -3)).value;
        if (((Token)symStack.get(i -1)).value != null)
          ifNotExists = (Integer)((Token)symStack.get(i -1)).value;
        Boolean uniq = (Boolean)((Token)symStack.get(i -11)).value;
        ObjectList linkName = (ObjectList)((Token)symStack.get(i -9)).value;
        Object create_indexClause=((Token)symStack.get(i -6)).value;
        return (new Token(13, ifNotExists)); 
      }
      case 26:
      {
        // Opening reduction: clears the map and records the name array under key 102 before the
        // inner clauses add their entries.
        String[] linkName = (String[])((Token)symStack.get(i)).value;
        values.clear();
        recordValue(linkName, 102);
        return (new Token(80, null)); 
      }
      case 27:
      {
        // The Integer at i - 2 rides on the returned token; the statement closes with command 2
        // after the argument slots are recorded.
        Integer count    = (((Token)symStack.get(i - 2)).value != null)? 
                           (Integer)((Token)symStack.get(i - 2)).value : null;
        String[] linkName = (String[])((Token)symStack.get(i - 3)).value;
        recordValue(nodeStack, 109);
        addAction(actions, 2);
        return (new Token(2, count)); 
      }
      case 28:
        return (new Token(14, null)); 
      case 29:
        // Only the list at i - 1 is recorded, under key 115; cases 28 and 31 record nothing.
        recordValue((ObjectList)((Token)symStack.get(i - 1)).value, 115);
        return (new Token(14, null)); 
      case 30:
        recordValue((ObjectList)((Token)symStack.get(i - 1)).value, 106);
        return (new Token(15, null)); 
      case 31:
        return (new Token(15, null)); 
      case 32:
      {
        // Opening and closing happen in one reduction: the map is cleared, the name and argument
        // slots are recorded, and command 6 is issued at once.
        String[] linkName= (String[])((Token)symStack.get(i)).value;
        values.clear();
        recordValue(linkName, 102);
        recordValue(nodeStack, 109);
        addAction(actions, 6);
        return (new Token(4, null)); 
      }
      case 33:
      {
        String[] linkName= (String[])((Token)symStack.get(i)).value;
        values.clear();
        recordValue(linkName, 102);
        return (new Token(81, null)); 
      }
      case 34:
      {
        // Records the list at i - 1 under key 107 and the argument slots under 109, then closes
        // with command 5, passing up the Integer at i - 3.
        Integer count = (((Token)symStack.get(i - 3)).value != null)?
                           (Integer)((Token)symStack.get(i - 3)).value : null;
        String[] linkName = (String[])((Token)symStack.get(i - 4)).value;
        recordValue((ObjectList)((Token)symStack.get(i - 1)).value, 107);
        recordValue(nodeStack, 109);
        addAction(actions, 5);
        return (new Token(3, count)); 
      }
      case 35:
      {
        // Rewraps the incoming token so the new token's first argument is the old token's length
        // field, keeping its value; the wrapper goes up as symbol 16.
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(t.length, t.value);
        return (new Token(16, myToken));
      }
      case 36:
      { 
        Token t = (Token)symStack.get(i);
        // Cases 36 to 38 rewrap with fixed first arguments 91, 92 and 2000 instead of the length
        // field.
        Token myToken = new Token(91, t.value);
        return (new Token(16, myToken));
      }
      case 37:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(92, t.value);
        return (new Token(16, myToken));
      }
      case 38:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(2000, t.value);
        return (new Token(16, myToken));
      }
      case 39:
      {
        // Passes the token nested inside the symbol's value, not the symbol itself.
        Token value = (Token)((Token)symStack.get(i)).value;
        return (new Token(16, value));
      }
      case 40:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(t.length, t.value);
        return (new Token(17, myToken));
      }
      case 41:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(3, t.value);
        return (new Token(17, myToken));
      }
      case 42:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(2, t.value);
        return (new Token(17, myToken));
      }
      case 43:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(1, t.value);
        return (new Token(18, myToken));
      }
      case 44:
      {
        Token t = (Token)symStack.get(i);
        Token myToken = new Token(t.length, t.value);
        return (new Token(18, myToken));
      }
      case 45:
      {
        Token val = (Token)((Token)symStack.get(i)).value;
        return (new Token(18, val));
      }
      case 46:
      {
        Token identifier = (Token)symStack.get(i);
        return (new Token(19,  identifier));
      }
      case 47:
      {
        Token str_identifier = (Token)symStack.get(i);
        return (new Token(19,  str_identifier));
      }
      case 48:
      {
        Token token = (Token)symStack.get(i);
        return (new Token(19, token  ));
      }
      case 49:
      { 
        String identifier = (String)((Token)symStack.get(i)).value;
        return (new Token(20, identifier));
      }
      case 50:
      {
        String identifier= (String)((Token)symStack.get(i)).value;
        return (new Token(20, identifier));
      }
      case 51:
      {
        // Two levels of unwrapping: the symbol's value is a Token whose own value is the
        // identifier string.
        String identifier = (String)((Token)((Token)symStack.get(i)).value).value;
        return (new Token(20, identifier));
      }
      case 52:
      {
        String identifier = (String)((Token)symStack.get(i)).value;
        // Starts a list with one identifier; later reductions of case 53 append to this same
        // object, so the list grows in place without copying.
        ObjectList ids = ObjectList.createList(10);
        ids.append(identifier);
        return (new Token(37, ids));
      }
      case 53:
      {
        ObjectList ids = (ObjectList)((Token)symStack.get(i -2)).value;
        String identifier= (String)((Token)symStack.get(i)).value;
        // Appends to the list produced by earlier reductions and passes that same list up.
        ids.append(identifier);
        return (new Token(37, ids));
      }
      case 54:
      {
        Object retCol = ((Token)symStack.get(i)).value;
        return (new Token(31, retCol));
      }
      case 55:
      {
        // The name is compared case-insensitively, so count and Count also pass.
        String linkName = (String)((Token)symStack.get(i -3)).value;
        // only COUNT accepts * as its argument
        if(linkName.equalsIgnoreCase("COUNT")){
           // The one-element argument array holds only null in its single slot.
           Object func = ValueOperations.buildFunction(linkName,new Object[1]);
           return (new Token(31, func));
        }else{
           throw new SQLException(
              "Syntax Error: COUNT(*) is only the aggregate function"
             +" which could use * as parameter.",
             "Invalid parameter value",
               139299);
        }
      }
      case 56:
      {
        Object retCol = ((Token)symStack.get(i)).value;
        return (new Token(33,  retCol));
      }
      case 57:
      {
        Object exp = ((Token)symStack.get(i - 1)).value;
        String alias = (String)((Token)symStack.get(i)).value;
        Expression expr;
        // A value that is already an Expression takes the alias directly; anything else is wrapped
        // in a ColumnReference named by its toString text with the value attached.
        if(exp instanceof Expression)
          expr = (Expression)exp;
        else {
          ColumnReference col = new ColumnReference(exp.toString());
          col.setValue(exp);
          expr=col;
        }
        expr.setAlias(alias);
        return (new Token(33,  expr));
      }
      case 58:
      {
        // Same as case 57, except that one symbol separates the expression at i - 2 from the alias
        // at i.
        Object exp = ((Token)symStack.get(i - 2)).value;
        String alias = (String)((Token)symStack.get(i)).value;
        Expression expr;
        if(exp instanceof Expression)
          expr = (Expression)exp;
        else {
          ColumnReference col = new ColumnReference(exp.toString());
          col.setValue(exp);
          expr=col;
        }
        expr.setAlias(alias);
        return (new Token(33,  expr));
      }
      case 59:
      {
        // An empty name array goes up when no table is named; case 60 gives a one-element array
        // holding the table name from i - 2.
        String[] result = new String[0];
        return (new Token(33, result));
      }
      case 60:
      {
        String tableName = (String)((Token)symStack.get(i -2)).value;
        String[] result = new String[] { tableName };
        return (new Token(33, result));
      }
      case 61:
        return (new Token(44, null));
      case 62:
      {
        // The value is Boolean true when this form is used; cases 61 and 63 give null.
        Boolean alias = new Boolean(true);
        return (new Token(44, alias));
      }
      case 63:
        return (new Token(44, null));
      case 64:
      {
        Object value = ((Token)symStack.get(i)).value;
        ObjectList list = ObjectList.createList(10);
        list.append(value);
        return (new Token(38, list));
      }
      case 65:
      {
        ObjectList list = (ObjectList)((Token)symStack.get(i -2)).value;
        Object value = ((Token)symStack.get(i)).value;
        list.append(value);
        return (new Token(38, list));
      }
      case 66:
      {
        String val = (String)((Token)symStack.get(i)).value;
        // Names are kept in a four-slot array; a single identifier fills slot 2 and leaves slots
        // 0, 1 and 3 null.
        String[] name = new String[4];
        name[2]=val;
        return (new Token(35, name));
      }
      case 67:
      {
        String first = (String)((Token)symStack.get(i -4)).value;
        String second = (String)((Token)symStack.get(i -2)).value;
        String third = (String)((Token)symStack.get(i)).value;
        // Trace: first = x, second = y, third = z yields {z, x, y, null}, since the last part goes
        // to slot 0.
        String[] name = new String[4];
        name[0] = third;
        name[1] = first;
        name[2] = second;
        return (new Token(35, name));
      }
      case 68:
      {
        String first = (String)((Token)symStack.get(i -2)).value;
        String second = (String)((Token)symStack.get(i)).value;
        // Trace: first = x, second = y yields {y, null, x, null}.
        String[] name = new String[4];
        name[0] = second;
        name[2] = first;
        return (new Token(35, name));
      }
      case 69:
      {
        String first = (String)((Token)symStack.get(i -2)).value;
        String second = (String)((Token)symStack.get(i)).value;
        // Trace: first = x, second = y yields {null, x, y, null}, unlike case 68 which uses slots
        // 2 and 0.
        String[] name = new String[4];
        name[1] = first;
        name[2] = second;
        return (new Token(35, name));
      }
      case 70:
      {
        String[] name = (String[])((Token)symStack.get(i)).value;
        return (new Token(36, name));
      }
      case 71:
      {
        String[] name = (String[])((Token)symStack.get(i -1)).value;
        String pe = (String)((Token)symStack.get(i)).value;
        // Writes slot 3 of the array built by cases 66 to 69 in place and passes the same array
        // up; case 72 does the same with the value two symbols to the right.
        name[3] = pe;
        return (new Token(36, name));
      }
      case 72:
      {
        String[] name = (String[])((Token)symStack.get(i -2)).value;
        String pe = (String)((Token)symStack.get(i)).value;
        name[3] = pe;
        return (new Token(36, name));
      }
      case 73:
      {
        String[] cr1 =(String[]) ((Token)symStack.get(i )).value;
        ObjectList list = ObjectList.createList(10);
        list.append(cr1);
        return (new Token(40, list));
      }
      case 74:
      {
        ObjectList list = (ObjectList)((Token)symStack.get(i -2)).value;
        String[] cr1 =(String[]) ((Token)symStack.get(i)).value;
        list.append(cr1);
        return (new Token(40, list));
      }
      case 75:
      {
        Object obj = ((Token)symStack.get(i)).value;
        ObjectList list = ObjectList.createList(10);
        list.append(obj);
        return (new Token(46, list));
      }
      case 76:
      {
        ObjectList list = (ObjectList)((Token)symStack.get(i-2)).value;
        Object obj = ((Token)symStack.get(i)).value;
        list.append(obj);
        return (new Token(46, list));
      }
      case 77:
      {
        // The expression is simplified against schemaName before it is passed up.
        Object sExp = ValueOperations.simplify(((Token)symStack.get(i)).value, schemaName);
        return (new Token(45, sExp));
      }
      case 78:
      {
        ColumnDefinitionInfo cdi=(ColumnDefinitionInfo)(((Token)symStack.get(i)).value);
        ObjectList list = ObjectList.createList(10);
        list.append(cdi);
        return (new Token(41, list));
      }
      case 79:
      {
        ObjectList list = (ObjectList)((Token)symStack.get(i-2)).value;
        ColumnDefinitionInfo cdi=(ColumnDefinitionInfo)(((Token)symStack.get(i)).value);
        list.append(cdi);
        return (new Token(41, list));
      }
      case 80:
      { 
        ColumnDefinitionInfo cdi = (ColumnDefinitionInfo)((Token)symStack.get(i - 3)).value;
        Object[] default4= (Object[])((Token)symStack.get(i-2)).value;
        Boolean notnull=(Boolean)((Token)symStack.get(i-1)).value;
        Boolean unique =(Boolean)((Token)symStack.get(i)).value;

        // Only the first element of the default array is used; a null array leaves the default
        // unset.
        if(default4!=null)
          cdi.setDefaultvalue(default4[0]);

        // Null flags leave the values the constructor set; a non-null Boolean at i - 1 is stored
        // in nullable as is.
        if(notnull!=null)cdi.nullable=notnull;         
        if(unique!=null) cdi.uniqueInfo=unique;

        return (new Token(29, cdi)); 
      }
      case 81:
      {
        String colName = (String)((Token)symStack.get(i -1)).value;
        Token typeId = (Token)(((Token)symStack.get(i)).value);
        // The type comes from the symbolId of the token carried by the type symbol; size and
        // decimal digits are 0 and the last argument is null.
        ColumnDefinitionInfo cdi = new ColumnDefinitionInfo(colName, typeId.symbolId, 0, 0, null);
        return (new Token(30, cdi  ));
      }
      case 82:
      {
        String colName = (String)((Token)symStack.get(i -4)).value;
        Token typeId= (Token)(((Token)symStack.get(i -3)).value);
        Number size  =(Number)((Token)symStack.get(i -1)).value;
        // intValue truncates a non-integral number, so a size of 10.7 becomes 10.
        ColumnDefinitionInfo cdi  = new ColumnDefinitionInfo(
                                        colName,
                                        typeId.symbolId,
                                        size.intValue(),
                                        0,
                                        null 
                                       );

        return (new Token(30, cdi  ));
      }
      case 83:
      {
        String colName = (String)((Token)symStack.get(i -6)).value;
        Number size = (Number)(((Token)symStack.get(i -3)).value);
        Number decimalDigits  =(Number)((Token)symStack.get(i -1)).value;
        // Cases 83 and 84 set the type from java.sql.Types (DECIMAL or NUMERIC) instead of a type
        // token, with size from i - 3 and decimal digits from i - 1.
        ColumnDefinitionInfo cdi  =  new ColumnDefinitionInfo(
                                        colName,
                                        Types.DECIMAL,
                                        size.intValue(),
                                        decimalDigits.intValue(),
                                        null 
                                       );

        return (new Token(30, cdi  ));
      }
      case 84:
      {
        String colName = (String)((Token)symStack.get(i -6)).value;
        Number size = (Number)(((Token)symStack.get(i -3)).value);
        Number decimalDigits  =(Number)((Token)symStack.get(i -1)).value;

        ColumnDefinitionInfo cdi  = new ColumnDefinitionInfo(
                                        colName,
                                        Types.NUMERIC,
                                        size.intValue(),
                                        decimalDigits.intValue(),
                                        null 
                                       );

        return (new Token(30, cdi  ));
      }
      case 85:
      {
        String colName = (String)((Token)symStack.get(i -4)).value;
        String enums= (String)((Token)symStack.get(i -1)).value;
        // Cases 85 to 87 use fixed type codes and pass the string from i - 1 as the fifth
        // constructor argument, with size and digits 0.
        ColumnDefinitionInfo cdi  = new ColumnDefinitionInfo(
                                        colName,
                                        Types.OTHER,
                                        0,
                                        0,
                                        enums 
                                       );
        return (new Token(30, cdi  ));
      }
      case 86:
      {
        String colName = (String)((Token)symStack.get(i -4)).value;
        String pass= (String)((Token)symStack.get(i -1)).value;

        ColumnDefinitionInfo cdi  = new ColumnDefinitionInfo(
                                        colName,
                                        2000, 
                                        0,
                                        0,
                                        pass 
                                       );
        return (new Token(30, cdi  ));
      }
      case 87:
      {
        String colName = (String)((Token)symStack.get(i -4)).value;
        Token typeId = (Token)symStack.get(i -3);
        String mp= (String)((Token)symStack.get(i -1)).value;
        ColumnDefinitionInfo cdi  = new ColumnDefinitionInfo(
                                        colName,
                                        91,
                                        0,
                                        0,
                                        mp 
                                       );
        return (new Token(30, cdi  ));
      }
      case 88:
      {
        ObjectList colDef = (ObjectList)((Token)symStack.get(i)).value;
        return (new Token(22, colDef));
      }
      case 89:
      {
        String[] uk  = (String[])((Token)symStack.get(i -4)).value;
        Integer pk   = (Integer)((Token)symStack.get(i -3)).value;
        String[] ref = (String[])((Token)symStack.get(i -1)).value;
        Object fk  = ((Token)symStack.get(i)).value;

        Object[] colRef=new Object[4];
        // Trace: when pk is 30 (the value from case 92), slot 0 becomes 29 and the two name arrays
        // swap, ref into slot 1 and uk into slot 2; any other pk keeps its value and the order uk,
        // ref. Slot 3 always holds the value from i.
        if(pk.intValue()==30){
          colRef[0]=new Integer(29);
          colRef[1]=ref;
          colRef[2]=uk;
        }else{
          colRef[0]=pk;
          colRef[1]=uk;
          colRef[2]=ref;
        }
        colRef[3]=fk;
        return (new Token(22, colRef));
      }
      case 90:
        // Cases 90 to 93 produce the Integers 28, 29, 30 and 31.
        return (new Token(26, new Integer(28)));
      case 91:
        return (new Token(26, new Integer(29))); 
      case 92:
        return (new Token(26, new Integer(30))); 
      case 93:
        return (new Token(26, new Integer(31))); 
      case 94:
        return (new Token(27, null));
      case 95:
      {
        Object val = ((Token)symStack.get(i)).value;
        Object nullable = ValueOperations.simplify(val,schemaName);
        int type = ValueOperations.typeOf(nullable);
        // After simplification only two type codes pass; anything else, as well as a value whose
        // type cannot be settled, raises with vendor code 270336.
        if(type!=-7 &&
           type!=-19720829)
             throw new SQLException(
               "Syntax Error: Can't confirm whether "+val
               +" is a boolean expression.",
               "Syntax error or access violation",
               270336);
        return (new Token(27, nullable));
      }
      case 96:
        return (new Token(23, null));
      case 97:
      {
        // Same check as case 95, but the message shows the simplified value and the result is also
        // recorded under key 104.
        Object nullable = ValueOperations.simplify(((Token)symStack.get(i)).value,schemaName);
        int type = ValueOperations.typeOf(nullable);
        if(type!=-7 &&
           type!=-19720829)
             throw new SQLException(
               "Syntax Error: Can't confirm whether "+nullable
               +" is a boolean expression.",
               "Syntax error or access violation",
               270336);
        recordValue(nullable,104);
        return (new Token(23, null));
      }
      case 98:
        return (new Token(24, null));
      case 99:
      {
        ObjectList defaultValue = (ObjectList)
                          ((Token)symStack.get(i)).value;
        // Records the list at i under key 112; case 101 records its list under key 108 the same
        // way.
        recordValue(defaultValue,112);    
        return (new Token(24,  null));
      }
      case 100:
        return (new Token(25, null));
      case 101:
      {
        ObjectList aliasInfo = (ObjectList)((Token)symStack.get(i)).value;
        recordValue(aliasInfo,108);    
        return (new Token(25, null));
      }
      case 102:
      {
        Object sexp = ((Token)symStack.get(i)).value;
        ObjectList sexpList =ObjectList.createList(10);
        sexpList.append(sexp);
        return (new Token(48, sexpList));
      }
      case 103:
      {
        ObjectList sexpList=(ObjectList)((Token)symStack.get(i-2)).value;
        Object sexp = ((Token)symStack.get(i)).value;
        sexpList.append(sexp);
        return (new Token(48, sexpList));
      }
      case 104:
      {
        Object sexps = ((Token)symStack.get(i)).value;
        return (new Token(47, sexps));
      }
      case 105:
      {
        // Takes the inner symbol of a three-symbol production, skipping the ones at i - 2 and i.
        Object sexps = ((Token)symStack.get(i - 1)).value;
        return (new Token(47, sexps));
      }
      case 106:
      {
        Object sexps = ((Token)symStack.get(i - 1)).value;
        // Same inner symbol as case 105, but wrapped in a one-element Object[] so callers can tell
        // this form apart.
        Object[] nu=new Object[]{sexps};
        return (new Token(47, nu));
      }
      case 107:
      {
        String value1=(String)((Token)symStack.get(i-2)).value;
        Object value2=((Token)symStack.get(i)).value;

        // Each pair is a two-element Object[] of name and value; case 108 appends further pairs to
        // the same list.
        Object[] assign = new Object[]{value1, value2};
        ObjectList al=ObjectList.createList(10);
        al.append(assign);
        return (new Token(28, al));
      }
      case 108:
      {
        ObjectList al=(ObjectList)((Token)symStack.get(i-4)).value;
        String value1=(String)((Token)symStack.get(i-2)).value;
        Object value2=((Token)symStack.get(i)).value;
        Object[] assign = new Object[]{value1, value2};
        al.append(assign);
        return (new Token(28, al));
      }
      case 109:
      {
        ArgumentRef argRef = (ArgumentRef)((Token)symStack.get(i)).value;
        ArgumentRef fget = argRef;
        // grow the stack up to the argument's index, then place it there
        for(int j = nodeStack.size();
            j<=argRef.getIndex(); j++)
           nodeStack.append(argRef);
        // Trace: with nodeStack empty and index 2, the loop appends three times (j = 0, 1, 2),
        // then slot 2 is set; a later ref with index 0 skips the loop and replaces slot 0, while
        // slots no ref has claimed keep the ref appended while growing.
        nodeStack.set(argRef.getIndex(), fget);
        return (new Token(32, fget)); 
      }
      case 110:
      {
        Object identifier = ((Token)symStack.get(i)).value;
        return (new Token(50, identifier));
      }
      case 111:
      {
        String str_identifier =(String)((Token)symStack.get(i)).value;
        return (new Token(50, str_identifier));
      }
      case 112:
      {
        String str_identifier = (String)((Token)symStack.get(i)).value;
        ColumnReference colRef = new ColumnReference(str_identifier);
        return (new Token(50, colRef));
      }
      case 113:
      {
        Token t = (Token)((Token)symStack.get(i)).value;
        // The name comes from the value of the token nested in the symbol, and is cast to String.
        ColumnReference colRef = new ColumnReference((String)t.value);
        return (new Token(50, colRef));
      }
      case 114:
      {
        String tableName = (String)((Token)symStack.get(i -2)).value;
        String str_identifier = (String)((Token)symStack.get(i)).value;
        // Table and column are joined with a dot, so t and c give the name t.c.
        ColumnReference colRef=new ColumnReference(tableName+"."+str_identifier);
        return (new Token(50, colRef));
      }
      case 115:
      {
        Boolean boolVal = (Boolean)((Token)symStack.get(i)).value;
        return (new Token(50, boolVal));
      }
      case 116:
        // The value is null here, which is also what cases 115 to 119 pass up when their symbol
        // carries null.
        return (new Token(50, null));
      case 117:
      {
        Object constant = ((Token)symStack.get(i)).value;
        return (new Token(50, constant));
      }
      case 118:
      {
        Object constant = ((Token)symStack.get(i)).value;
        return (new Token(50, constant));
      }
      case 119:
      {
        Object constant = ((Token)symStack.get(i -1)).value;
        return (new Token(50, constant));
      }
      case 120:
      {
        String systemFuncName = (String)((Token)symStack.get(i - 2)).value;
        // Resolves a function by name only, with no argument list; case 122 does the same with the
        // name nested one token deeper.
        Object funcObj=ValueOperations.resolveFunction(systemFuncName);
        return (new Token(50, funcObj));
      }
      case 121:
      {
        String userDefinedFuncName = (String)((Token)symStack.get(i - 3)).value;
        ObjectList argL = (ObjectList)((Token)symStack.get(i - 1)).value;
        // The collected argument list is turned into an array for the call; case 123 does the same
        // with the name taken from a nested token.
        Object funcObj=ValueOperations.buildFunction(userDefinedFuncName,argL.toArray());
        return (new Token(50, funcObj));
      }
      case 122:
      {
        String systemFuncName = (String)((Token)((Token)symStack.get(i - 2)).value).value;
        Object funcObj=ValueOperations.resolveFunction(systemFuncName);
        return (new Token(50, funcObj));
      }
      case 123:
      {
        Token systemFuncName = (Token)((Token)symStack.get(i - 3)).value;
        ObjectList argL = (ObjectList)((Token)symStack.get(i - 1)).value;
        Object funcObj=ValueOperations.buildFunction((String)systemFuncName.value,
                                  argL.toArray());
        return (new Token(50, funcObj));
      }
      case 124:
      {
        Object trimName = ((Token)symStack.get(i -3)).value;
        // Without a trim character or side, a space and BOTH are used; the operand is always the
        // symbol at i - 1.
        FunctionExpression trimFuncObj=
          FunctionExpression.createTrim(((Token)symStack.get(i -1)).value," ","BOTH");
        return (new Token(50, trimFuncObj));
      }
      case 125:
      {
        Object trimName = ((Token)symStack.get(i -4)).value;
        FunctionExpression trimFuncObj=
          FunctionExpression.createTrim(((Token)symStack.get(i -1)).value," ","BOTH");
        return (new Token(50, trimFuncObj));
      }
      case 126:
      {
        Object trimName = ((Token)symStack.get(i -5)).value;
        String trimChar = (String)((Token)symStack.get(i -3)).value;
        FunctionExpression trimFuncObj=
          FunctionExpression.createTrim(((Token)symStack.get(i -1)).value, trimChar, "BOTH");
        return (new Token(50, trimFuncObj));
      }
      case 127:
      {
        Object trimName = ((Token)symStack.get(i -5)).value;
        String trimArg = (String)((Token)symStack.get(i -3)).value;
        // Only the side varies here, taken from i - 3, while the trim character stays a space.
        FunctionExpression trimFuncObj=
          FunctionExpression.createTrim(((Token)symStack.get(i -1)).value, " ", trimArg);
        return (new Token(50, trimFuncObj));
      }
      case 128:
      {
        Object trimName = ((Token)symStack.get(i -6)).value;
        String ltb = (String)((Token)symStack.get(i -4)).value;
        String trimChar = (String)((Token)symStack.get(i -3)).value;
        // Side from i - 4 and character from i - 3, both read from the statement.
        FunctionExpression trimFuncObj=
          FunctionExpression.createTrim(((Token)symStack.get(i -1)).value,trimChar,ltb);
        return (new Token(50, trimFuncObj));
      }
      case 129:
      {
        // Cases 129 to 135 pass the whole operator token, not its value, so later reductions can
        // read its fields.
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 130:
      {
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 131:
      {
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 132:
      {
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 133:
      {
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 134:
      {
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 135:
      {
        Token side =(Token)symStack.get(i);
        return (new Token(21, side));
      }
      case 136:
      { 
        Object sexp = ((Token)symStack.get(i)).value;
        return (new Token(49, sexp));
      }
      case 137:
      {
        // Cases 137 to 142 combine the operands at i - 2 and i with fixed operation codes; the
        // middle symbol is not read.
        Object func = ValueOperations.binaryOp(9,((Token)symStack.get(i -2)).value,
                                             ((Token)symStack.get(i)).value,
                                             schemaName);
        return (new Token(49, func));
      }
      case 138:
      {
        Object func = ValueOperations.binaryOp(10,((Token)symStack.get(i -2)).value,
                                             ((Token)symStack.get(i)).value,
                                             schemaName);
        return (new Token(49, func));
      }
      case 139:
      {
        Object func = ValueOperations.binaryOp(7,((Token)symStack.get(i -2)).value,
                                             ((Token)symStack.get(i)).value,
                                             schemaName);
        return (new Token(49, func));
      }
      case 140:
      {
        Object func = ValueOperations.binaryOp(11,((Token)symStack.get(i -2)).value,
                                             ((Token)symStack.get(i)).value,
                                             schemaName);
        return (new Token(49, func));
      }
      case 141:
      {
        Object func = ValueOperations.binaryOp(12,((Token)symStack.get(i -2)).value,
                                             ((Token)symStack.get(i)).value,
                                             schemaName);
        return (new Token(49, func));
      }
      case 142:
      {
        Object func = ValueOperations.binaryOp(16,((Token)symStack.get(i -2)).value,
                                             ((Token)symStack.get(i)).value,
                                             schemaName);
        return (new Token(49, func));
      }
      case 143:
      {
        Object obj1=((Token)symStack.get(i -2)).value;
        Token op=((Token)symStack.get(i -1));
        Object obj2=((Token)symStack.get(i)).value;
        // The operation code is read from the length field of the operator token at i - 1.
        Object func= ValueOperations.binaryOp(
                                            op.length,
                                            obj1,
                                            obj2,
                                            schemaName
                                            );
        return (new Token(49, func));
      }
      case 144:
      {
        Object func = ValueOperations.binaryOp(
                                            33,
                                            ((Token)symStack.get(i -2)).value,
                                            ((Token)symStack.get(i)).value,
                                            schemaName
                                            );
        return (new Token(49, func));
      }
      case 145:
      {
        Object func = ValueOperations.binaryOp(
                                            34,
                                            ((Token)symStack.get(i -2)).value,
                                            ((Token)symStack.get(i)).value,
                                            schemaName
                                            );
        return (new Token(49, func));
      }
      case 146:
      {
        Object func = ValueOperations.unaryOp(
                                       35,            
                                       ((Token)symStack.get(i)).value,
                                       schemaName
                                      );
        return (new Token(49, func));
      }
      case 147:
      {
        Token operand = (Token)symStack.get(i -1);
        Object tExp   = ((Token)symStack.get(i )).value;
        // When the operator token's length field is 14 the operand goes up unchanged; any other
        // value is used as the unary operation code.
        Object val    = ( operand.length == 14 ) ? tExp : 
                         ValueOperations.unaryOp(
                                                 operand.length,
                                                 tExp,
                                                 schemaName
                                                );
        return (new Token(49, val));
      }
      case 148:
      { 
        // Cases 148 and 149 apply codes 501 and 502 to the operand at i - 2 or i - 3, ignoring the
        // symbols after it.
        Object tobj1 = ValueOperations.unaryOp(
                                                     501,
                                                     ((Token)symStack.get(i -2)).value,
                                                     schemaName
                                                     );
        return (new Token(49, tobj1));
      }
      case 149:
      {
        Object tobj1=ValueOperations.unaryOp(502,
                                    ((Token)symStack.get(i -3)).value,
                                    schemaName);
        return (new Token(49, tobj1));
      }
      case 150:
      {
        Object sexp = ((Token)symStack.get(i)).value;
        return (new Token(49, sexp));
      }
      case 151:
      {
        Object sexp = ((Token)symStack.get(i)).value;
        return (new Token(49, sexp));
      }
      case 152:
      {
        Object sexp = ((Token)symStack.get(i)).value;
        return (new Token(49, sexp));
      }
      case 153:
      {
        Object identifier= ((Token)symStack.get(i)).value;
        ObjectList ids=ObjectList.createList(10);
        ids.append(identifier);
        return (new Token(70, ids));
      }
      case 154:
      {
        ObjectList ids=(ObjectList)((Token)symStack.get(i-2)).value;
        Object identifier= ((Token)symStack.get(i)).value;
        ids.append(identifier);
        return (new Token(70, ids));
      }
      case 155:
      {
        Object identifier= ((Token)symStack.get(i)).value;
        ObjectList cids=ObjectList.createList(3);
        cids.append(identifier);
        return (new Token(70, cids));
      }
      case 156:
      {
        ObjectList cids=(ObjectList)((Token)symStack.get(i-2)).value;
        Object identifier= ((Token)symStack.get(i)).value;
        cids.append(identifier);
        return (new Token(70, cids));
      }
      case 157:
      {
        Number num=(Number)((Token)symStack.get(i)).value;
        return (new Token(51, num));
      }
      case 158:
      {
        Number num=(Number)((Token)symStack.get(i-1)).value;
        return (new Token(51, num));
      }
      case 159:
      {
        Number n =
          (Number)((Token)symStack.get(i-2)).value;
        Number ni=
          (Number)((Token)symStack.get(i)).value;
        // The two numbers are joined as text with a dot and parsed; for example, 12 and 5 give the
        // string 12.5 and BigDecimal 12.5.
        BigDecimal decimal = new BigDecimal(n+"."+ni);
        return (new Token(51, decimal));
      }
      case 160:
      {
        String pattern=(String)((Token)symStack.get(i-2)).value;
        Object obesc=((Token)symStack.get(i-1)).value;
        // The pattern at i - 2 and the value at i - 1 are handed to buildEscape together; the
        // symbol at i is not read.
        Object escaped = FunctionExpression.buildEscape(pattern,obesc);
        return (new Token(52, escaped));
      }
      case 161:
      {
        String defChar =(String)((Token)symStack.get(i)).value;
        return (new Token(54, defChar));
      }
      case 162:
      {
        Object str = ((Token)symStack.get(i)).value;
        return (new Token(54, str));
      }
      case 163:
      {  // exp LIKE pattern
        Object pattern=((Token)symStack.get(i -2)).value;
        Object exp=((Token)symStack.get(i)).value;
        // The left-hand symbol at i - 2 is passed first and the right-hand one at i second; no
        // escape character is given and the negation argument is null.
        FunctionExpression fex=
          FunctionExpression.createLike(pattern,exp,null,null);
        return (new Token(53, fex));
      }
      case 164:
      {  // exp NOT LIKE pattern
        Object pattern=((Token)symStack.get(i -3)).value;
        Object exp=((Token)symStack.get(i)).value;
        // Two symbols separate the operands here; Boolean true as the fourth argument marks the
        // negated form.
        FunctionExpression fex=
          FunctionExpression.createLike(pattern,exp,null,new Boolean(true));
        return (new Token(53, fex));
      }
      case 165:
      { // LIKE with an escape character
        Object exp = ((Token)symStack.get(i -3)).value;
        Object pattern=((Token)symStack.get(i -1)).value;
        Object escChar = ((Token)symStack.get(i )).value;
        // The escape part must reduce to a Character; any other value, null included, fails with
        // vendor code 270336.
        if(escChar instanceof Character){
          FunctionExpression fex=
            FunctionExpression.createLike(exp,pattern,(Character)escChar,null);
          return (new Token(53, fex));
        }else{
          throw new SQLException(
          "Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
               "Syntax error or access violation",
               270336);
        }
      }
      case 166:
      { // NOT LIKE with an escape character
        Object exp = ((Token)symStack.get(i -4)).value;
        Object pattern =((Token)symStack.get(i -1)).value;
        Object escChar = ((Token)symStack.get(i )).value;
        if(escChar instanceof Character){
          FunctionExpression fex=
            FunctionExpression.createLike(exp,pattern,(Character)escChar, new Boolean(true));
          return (new Token(53, fex));
        }else{
          throw new SQLException(
          "Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause",
               "Syntax error or access violation",
               270336);
        }
      }
      case 167:
      {
        Object identifier=((Token)symStack.get(i -4)).value;
        ObjectList argL=(ObjectList)((Token)symStack.get(i -1)).value;
        // The name at i - 4 and argument list at i - 1 go to makeCallList; case 168 passes Boolean
        // true in the second slot instead of null.
        FunctionExpression funcObj= ValueOperations.makeCallList(identifier,null,argL);
        return (new Token(55, funcObj));
      }
      case 168:
      {
        Object tfName=((Token)symStack.get(i -5)).value;
        ObjectList targL=(ObjectList)((Token)symStack.get(i -1)).value;
        FunctionExpression funcObj= ValueOperations.makeCallList(tfName,new Boolean(true),targL);
        return (new Token(55, funcObj));
      }
      case 169:
      {
        Object stfName=((Token)symStack.get(i -4)).value;
        Object sexp  =((Token)symStack.get(i -2)).value;
        Object num   =((Token)symStack.get(i)).value;
        // Cases 169 and 170 pass the name, an optional Boolean true, the expression at i - 2 and
        // the number at i to makeCall.
        FunctionExpression funcObj=ValueOperations.makeCall(stfName,null,sexp,num);
        return (new Token(56, funcObj));
      }
      case 170:
      {
        Object stfName=((Token)symStack.get(i -5)).value;
        Object sexp  =((Token)symStack.get(i -2)).value;
        Object num   =((Token)symStack.get(i)).value;
        FunctionExpression funcObj=ValueOperations.makeCall(stfName,new Boolean(true),sexp,num);
        return (new Token(56, funcObj));
      }
      case 171:
      {
        values.clear();
        return (new Token(82, null));
      }
      case 172:
      {
        Integer ifExists = (((Token)symStack.get(i -4)).value!=null)? 
                           (Integer)((Token)symStack.get(i -4)).value : null;
        ObjectList alter_clauses=(ObjectList)((Token)symStack.get(i -3)).value;
        String linkName    =(String)((Token)symStack.get(i -2)).value;
        String[] newname=(String[])((Token)symStack.get(i)).value;
        // Records the clause list under 401, the optional name under 402 and the new name under
        // 102, then closes with command 8 and passes up the Integer at i - 4.
        recordValue(alter_clauses,401);
        if(linkName!=null)
          recordValue(linkName,402);
        recordValue(newname,102);
        addAction(actions,8);
        return (new Token(9, ifExists));
      }
      case 173:
        return (new Token(58, null));
      case 174:
      {
        ObjectList Name=(ObjectList)((Token)symStack.get(i)).value;
        return (new Token(58, Name));
      }
      case 175:
      {
        String alterClause =(String)((Token)symStack.get(i)).value;
        ObjectList alterClauses = ObjectList.createList(10);
        alterClauses.append(alterClause);
        return (new Token(57, alterClauses));
      }
      case 176:
      {
        ObjectList alterClauses = (ObjectList)((Token)symStack.get(i -2)).value;
        String alterClause=(String)((Token)symStack.get(i)).value;
        alterClauses.append(alterClause);
        return (new Token(57, alterClauses));
      }
      case 177:
      {
        String alterClause2 =(String)((Token)symStack.get(i -3)).value;
        Number originalLen  =(Number)((Token)symStack.get(i -1)).value; 
        ObjectList alterClauses = ObjectList.createList(10);
        // Each entry is a two-element Object[] of clause name and number, in contrast to the bare
        // strings added by cases 175 and 176.
        alterClauses.append(new Object[]{alterClause2,originalLen});
        return (new Token(57, alterClauses));
      }
      case 178:
      {
        ObjectList alterClauses=(ObjectList)((Token)symStack.get(i -5)).value;
        String alterClause2 =(String)((Token)symStack.get(i -3)).value;
        Number originalLen  =(Number)((Token)symStack.get(i -1)).value; 
        alterClauses.append(new Object[]{alterClause2,originalLen});
        return (new Token(57, alterClauses));
      }
      case 179:
      {
        values.clear();
        return (new Token(83, null));
      }
      case 180:
      {
        Integer level = (((Token)symStack.get(i -3)).value!=null)? 
            (Integer)((Token)symStack.get(i -3)).value : null;
        ObjectList alterClauses=(ObjectList)((Token)symStack.get(i -2)).value;
        String[] sfName=(String[])((Token)symStack.get(i)).value;

        // Records the clauses under 405 and the name array under 102, then closes with command 9.
        recordValue(alterClauses,405);
        recordValue(sfName,102);
        addAction(actions,9);
        return (new Token(10, level));
      }
      case 181:
        return (new Token(59, null));
      case 182:
      {
        ObjectList sf =(ObjectList)((Token)symStack.get(i)).value;
        return (new Token(59, sf));
      }
      case 183:
      {
        String identifier=(String)((Token)symStack.get(i)).value;
        return (new Token(34, identifier));
      }
      case 184:
      {
        String identifier = (String)((Token)symStack.get(i -2)).value;
        String t=(String)((Token)symStack.get(i)).value;
        // The two parts are joined with a dot, so a and b give a.b.
        String name = identifier+"."+t;
        return (new Token(34, name));
      }
      case 185:
      {
        String identifier=(String)((Token)symStack.get(i)).value;
        ObjectList lsf=ObjectList.createList(10);
        lsf.append(identifier);
        return (new Token(39, lsf));
      }
      case 186:
      {
        ObjectList lsf=(ObjectList)((Token)symStack.get(i -2)).value;
        String t=(String)((Token)symStack.get(i)).value;
        lsf.append(t);
        return (new Token(39, lsf));
      }
      case 187:
        return (new Token(64, null));
      case 188:
      {
        String alias = (String)((Token)symStack.get(i)).value;
        return (new Token(64, alias));
      }
      case 189:
        return (new Token(61, null));
      case 190:
      {
        Boolean hasAs = new Boolean(true);  
        return (new Token(61, hasAs));
      }
      case 191:
      {
        this.values.clear();
        return (new Token(84, null));
      }
      case 192:
      {
        Integer ifExists = (((Token)symStack.get(i -9)).value!=null)? 
                           (Integer)((Token)symStack.get(i -9)).value : null;
        Object dbmsTypeMap=        ((Token)symStack.get(i -8)).value;
        ObjectList typeNames=(ObjectList)  ((Token)symStack.get(i -6)).value;
        String attributes   =(String)  ((Token)symStack.get(i -5)).value;
        String[] tableName  =(String[])((Token)symStack.get(i -3)).value;
        ObjectList linkClause =(ObjectList)((Token)symStack.get(i -1)).value;

        // every index name needs a matching index expression
        if ( typeNames.size() != linkClause.size() ) {
          // Trace: three names and two expressions raise the first error reporting 1 missed index
          // expression; two names and three expressions raise the second, reporting 1 missed
          // indexName.
          if( typeNames.size() > linkClause.size())
          throw new SQLException(
            "Create Index Grammar Error: indexName list must correspond to index expression list"
             + ", but you had missed "+(typeNames.size()-linkClause.size())+" index expression.",
                   "Data exception",
                   139264
           );
           if( typeNames.size() < linkClause.size())
            throw new SQLException(
              "Create Index Grammar Error: indexName list must correspond to index expression list"
             + ", but you had missed "+(linkClause.size()-typeNames.size())+" indexName.",
                   "Data exception",
                   139264
           );
        }

        // The array is sized to the expression list, which the check above made equal to the name
        // list, so the loop pairs array slot si with name entry si by position.
        HeaderInfo[] columnInfos = new HeaderInfo[linkClause.size()];
        linkClause.copyTo(columnInfos);

        for(int si=0;si<columnInfos.length;si++){
          Object term=typeNames.get(si);
          // An Object[] entry carries the name in slot 0 and the key length in slot 1; a plain
          // String entry gets key length 0.
          if( term instanceof Object[]){
              columnInfos[si].indexName = ((String)((Object[])term)[0]).getBytes();
              columnInfos[si].keyLength = (Integer)((Object[])term)[1];
          }else{
              // getBytes uses the platform's default charset to turn the name into bytes.
              columnInfos[si].indexName = ((String)term).getBytes();
              columnInfos[si].keyLength = 0;
          }
        }

        // Optional parts are recorded only when present, then the table name, the HeaderInfo array
        // and command 7 close the statement.
        if( dbmsTypeMap != null ) recordValue(dbmsTypeMap, 404);
        if( attributes  != null ) recordValue(attributes  , 402);
        recordValue(tableName     , 102);
        recordValue(columnInfos   , 403);
        addAction( actions , 7 );

        return (new Token(8, ifExists));
      }
      case 193:
      {
        HeaderInfo createClause = (HeaderInfo)((Token)symStack.get(i)).value;
        ObjectList infos=ObjectList.createList(10);
        infos.append(createClause);
        return (new Token(60, infos));
      }
      case 194:
      {
        ObjectList infos = (ObjectList)((Token)symStack.get(i -2)).value;
        HeaderInfo createClause =  (HeaderInfo)((Token)symStack.get(i)).value;
        infos.append(createClause);
        return (new Token(60, infos));
      }
      case 195:
      {
        Object expression = ((Token)symStack.get(i-1)).value;
        HeaderInfo outInfo= (HeaderInfo)((Token)symStack.get(i)).value;
        // The expression is stored both as its toString text and as the object itself on the
        // HeaderInfo from i.
        outInfo.rawKeyExpression = expression.toString();
        outInfo.keyExpression = expression;
        return (new Token(62 , outInfo));
      }
      case 196:
      {
        Boolean  unique          = (Boolean)((Token)symStack.get(i-2)).value;
        Boolean  descendingFlag  = (Boolean)((Token)symStack.get(i-1)).value;
        Object expression = ((Token)symStack.get(i)).value;
        HeaderInfo generatedInfo= new HeaderInfo();
        // Trace: a null flag gives type 0, Boolean true gives 1 and Boolean false gives 4.
        generatedInfo.indexType = 
          ( unique == null
                ? 0
                : ( unique.booleanValue()) ? 1 : 4);

        // Any non-null value, Boolean false included, sets the descending flag.
        generatedInfo.descendingFlag = descendingFlag != null;
        if (expression != null ){
           generatedInfo.rawForExpression = expression.toString();
           generatedInfo.forExpression=expression;
        }
        return (new Token(63 ,  generatedInfo));
      }
      case 197:
        return (new Token(65 , null));
      case 198:
        return (new Token(65 , null));
      case 199:
        return (new Token(65 , new Boolean(true)));
      case 200:
        return (new Token(66   , null));
      case 201:
        return (new Token(66   , new Boolean(true)));
      case 202:
        return (new Token(66   , new Boolean(false)));
      case 203:
        return (new Token(67 , null));
      case 204:
      {
        Object forExps = ((Token)symStack.get(i)).value;
        return (new Token(67 , forExps));
      }
      case 205:
        return (new Token(69, null));
      case 206:
      {
        Object sortmodifiers = ((Token)symStack.get(i)).value;
        // Wraps the modifiers in a one-element Object[]; case 205 gives null when there are none.
        return (new Token(69 , new Object[]{sortmodifiers}));
      } 
      case 207:
        return (new Token(68, null));
      case 208:
        return (new Token(68, new Boolean(true)));
      case 209:
        return (new Token(68, null));
      case 210:
      {
        String report = (String)((Token)symStack.get(i)).value;
        // Clears the map, records the string under key 451 and closes with command 10 in the same
        // reduction.
        values.clear();
        recordValue(report, 451);
        addAction(actions, 10);
        return (new Token(11, null));
      }
      case 211:
      {
        String[] linkName1 = (String[])((Token)symStack.get(i)).value;
        values.clear();
        recordValue(linkName1, 102);
        return (new Token(85, null));
      }
      case 212:
      {
        Integer ifExists = (((Token)symStack.get(i -1)).value!=null)? 
                           (Integer)((Token)symStack.get(i -1)).value : null;
        String[] name=(String[])((Token)symStack.get(i -2)).value;
        IntObjectMap hdefaultValues = (IntObjectMap)((Token)symStack.get(i)).value;
        // Records the map of grouped values under 116 and the argument slots under 109, then
        // closes with command 11.
        recordValue(hdefaultValues, 116);
        recordValue(nodeStack, 109);
        addAction(actions, 11 );
        return (new Token(12, ifExists));
      }
      case 213:
      {
        Token val = (Token)((Token)symStack.get(i)).value;
        IntObjectMap defaultValues = new IntObjectMap(5);
        ObjectList  valList = ObjectList.createList(10);
        valList.append(val.value);
        // Starts a map from the nested token's symbolId to a list holding its value.
        defaultValues.put(val.symbolId,valList);
        return (new Token(42, defaultValues));
      }
      case 214:
      {
        IntObjectMap defaultValues = (IntObjectMap )((Token)symStack.get(i -2)).value;
        Token token = (Token)((Token)symStack.get(i)).value;
        
        // Values sharing a symbolId collect in one list in parse order; for example, a map holding
        // {5: [a]} and a token with symbolId 5 and value b becomes {5: [a, b]}, while symbolId 7
        // starts a new list.
        ObjectList valList = (ObjectList)defaultValues.lookup(token.symbolId);
        if (valList==null){
          valList=ObjectList.createList(10);
          defaultValues.put(token.symbolId, valList);
        }
        valList.append(token.value);
        return (new Token(42, defaultValues));
      }
      case 215:
      {
        ColumnDefinitionInfo cdi = (ColumnDefinitionInfo)((Token)symStack.get(i)).value;
        // Cases 215 to 219 wrap their value in a carrier token built with a distinct first
        // argument (69, 73, 42, 71, 44) and pass it up as symbol 43.
        Token carrier = new Token( 69,cdi );
        return (new Token( 43 ,  carrier  ));
      }
      case 216:
      {
        ColumnDefinitionInfo cdi = (ColumnDefinitionInfo)((Token)symStack.get(i)).value;
        Token carrier=new Token(73, cdi);
        return (new Token(43, carrier));
      }
      case 217:
      {
        String dlName=(String)((Token)symStack.get(i)).value;
        Token carrier=new Token( 42, dlName );
        return (new Token(43, carrier));
      }
      case 218:
      {
        String file  =(String)((Token)symStack.get(i -2)).value;
        String lockfile=(String)((Token)symStack.get(i)).value;

        // The file and lock-file names travel together as a two-element String array.
        Token carrier=new Token( 
                           71, 
                           new String[]{file,lockfile} 
                        );
        return (new Token(43, carrier));
      }
      case 219:
      {
        String lockfile = (String)((Token)symStack.get(i)).value;
        Token carrier  =new Token(44, lockfile);
        return (new Token(43, carrier));
      }
      default:
        // Reached for any reduction number the switch does not handle.
        throw new SQLException("Invalid action number found in internal parse table");
    }

  }
  
  /**
   * Returns the field itself, so the caller sees the same list the reductions append to.
   */
  public ObjectList getActions() {
    return actions;
  }
}

package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Expression;
import com.valsalia.expr.Expressions;

class ParseActions
{
  // Reduce actions for grammar rules 330 to 359: function calls, name lists,
  // index definitions and the statements built from them.
  private ParseNode reduceRules330To359(int actionNumber, LRParser parser, ObjectStack stack, int top)
    throws Exception
  {
    // Each case reduces one grammar rule. stack.elementAt(top - k) is the symbol k places left of
    // the rule's last symbol, and the returned node's number is the nonterminal the rule reduces
    // to.
    switch (actionNumber)
    {
    case 330:
      {
        Object result = null;
        // The argument sits two symbols after the function name, and the function is created with
        // exactly that one argument.
        String functionName = (String) ((ParseNode) stack.elementAt(top - 3)).value;
        Expression argument = (Expression) ((ParseNode) stack.elementAt(top - 1)).value;
        Object function = Expressions.createFunction(functionName, new Object[] { argument });
        return new ParseNode(93, function);
      }
    case 331:
      {
        Object result = null;
        Object inner = ((ParseNode) stack.elementAt(top - 1)).value;
        return new ParseNode(93, inner);
      }
    case 332:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(94, name);
      }
    case 333:
      {
        Object result = null;
        Object combined = evalBinary(1061, ((ParseNode) stack.elementAt(top - 2)).value,
            (String) ((ParseNode) stack.elementAt(top - 0)).value);
        return new ParseNode(94, combined);
      }
    case 334:
      {
        Object result = null;
        ObjectArrayList list = new ObjectArrayList(10);
        // The new list holds a single null entry rather than being empty, and later items are
        // appended after it.
        list.add(null);
        return new ParseNode(118, list);
      }
    case 335:
      {
        Object result = null;
        Object item = ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(item);
        return new ParseNode(118, list);
      }
    case 336:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 4)).value;
        Object first = ((ParseNode) stack.elementAt(top - 2)).value;
        Object second = ((ParseNode) stack.elementAt(top - 0)).value;
        // The earlier list is extended in place rather than copied, two items per reduction, so it
        // grows by pairs. Rules 338, 343, 345, 352 and 357 extend their lists in place the same
        // way.
        ObjectArrayList list = previous;
        list.add(first);
        list.add(second);
        return new ParseNode(118, list);
      }
    case 337:
      {
        Object result = null;
        ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 1)).value;
        return new ParseNode(117, list);
      }
    case 338:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 3)).value;
        Object item = ((ParseNode) stack.elementAt(top - 1)).value;
        ObjectArrayList list = previous;
        list.add(item);
        return new ParseNode(117, list);
      }
    case 339:
      {
        Object result = null;
        Boolean option = (Boolean) ((ParseNode) stack.elementAt(top - 4)).value;
        ObjectArrayList items = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 3)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 2)).value;
        QualifiedName tableName = (QualifiedName) ((ParseNode) stack.elementAt(top - 0)).value;
        CreateStatement statement = new CreateStatement(option, tableName, name, items);
        return new ParseNode(16, statement);
      }
    case 340:
      // An absent optional list is null, not an empty list. Rules 347 and 353 do the same.
      return new ParseNode(101, null);
    case 341:
      {
        Object result = null;
        ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(101, list);
      }
    case 342:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(name);
        return new ParseNode(100, list);
      }
    case 343:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = previous;
        list.add(name);
        return new ParseNode(100, list);
      }
    case 344:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 3)).value;
        Number length = (Number) ((ParseNode) stack.elementAt(top - 1)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        // Each entry pairs a name with a length. Rule 355 reads these as element 0 and element 1.
        list.add(new Object[] { name, length });
        return new ParseNode(100, list);
      }
    case 345:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 5)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 3)).value;
        Number length = (Number) ((ParseNode) stack.elementAt(top - 1)).value;
        ObjectArrayList list = previous;
        list.add(new Object[] { name, length });
        return new ParseNode(100, list);
      }
    case 346:
      {
        Object result = null;
        ObjectArrayList names = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        QualifiedName tableName = (QualifiedName) ((ParseNode) stack.elementAt(top - 0)).value;
        DropStatement statement = new DropStatement(tableName, names);
        return new ParseNode(17, statement);
      }
    case 347:
      return new ParseNode(102, null);
    case 348:
      {
        Object result = null;
        ObjectArrayList list = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(102, list);
      }
    case 349:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(63, name);
      }
    case 350:
      {
        Object result = null;
        String qualifier = (String) ((ParseNode) stack.elementAt(top - 2)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        // Example: qualifier "s" and name "t" give "s.t".
        String fullName = qualifier + "." + name;
        return new ParseNode(63, fullName);
      }
    case 351:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(name);
        return new ParseNode(75, list);
      }
    case 352:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = previous;
        list.add(name);
        return new ParseNode(75, list);
      }
    case 353:
      return new ParseNode(106, null);
    case 354:
      {
        Object result = null;
        String name = (String) ((ParseNode) stack.elementAt(top - 0)).value;
        return new ParseNode(106, name);
      }
    case 355:
      {
        Object result = null;
        ParseNode uniqueNode = (ParseNode) stack.elementAt(top - 8);
        Boolean option = (Boolean) ((ParseNode) stack.elementAt(top - 7)).value;
        ObjectArrayList indexNames = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 6)).value;
        String name = (String) ((ParseNode) stack.elementAt(top - 5)).value;
        QualifiedName tableName = (QualifiedName) ((ParseNode) stack.elementAt(top - 3)).value;
        ObjectArrayList indexKeys = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 1)).value;
        // Index names and key expressions are paired by position, so their counts must match. The
        // one allowed mismatch is a single name over several keys, which is merged below.
        if (indexNames.size() != indexKeys.size()) {
          if (indexNames.size() > indexKeys.size()) {
            // Example: three names with two expressions report "missed 1 index expression".
            throw SqlErrors.newException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                + (indexNames.size() - indexKeys.size()) + " index expression.", 270336);
          }
          if (indexNames.size() < indexKeys.size()) {
            // This stays 1 unless every key merges into one compound key, and only that merge
            // clears the error.
            int mismatch = 1;
            // A single index name over several plain columns becomes one compound key.
            if (indexNames.size() == 1) {
              IndexKey compoundKey = new IndexKey();
              ColumnRef[] columns = new ColumnRef[indexKeys.size()];
              boolean[] descending = new boolean[columns.length];
              int index = 0;
              Object unusedEntry = null;
              for (; index < columns.length; index++) {
                IndexKey key = (IndexKey) indexKeys.get(index);
                // A filtered key or a key over a computed expression cannot join a compound key.
                // Breaking leaves index short of the size, so the error below is thrown.
                if (key.getFilter() != null || !(key.getExpression() instanceof ColumnRef)) {
                  break;
                }
                if (index == 0) {
                  key = (IndexKey) indexKeys.get(index);
                  compoundKey.copyFrom(key);
                } else if (compoundKey.getFlags() != key.getFlags()) {
                  break;
                }
                columns[index] = (ColumnRef) key.getExpression();
                // Keys built by rule 359 hold a one-element descending array, so element 0 is that
                // column's order.
                descending[index] = key.descending[0];
              }
              // Only a full pass replaces the list with the single compound key. The naming loop
              // then sees one name and one key.
              if (index == indexKeys.size()) {
                indexKeys.clear();
                indexKeys.add(compoundKey);
                compoundKey.setExpression(columns);
                compoundKey.descending = descending;
                compoundKey.expressionText = Expressions.joinNames(columns);
                mismatch = 0;
              }
            }
            if (mismatch != 0) {
              throw SqlErrors.newException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                  + (indexKeys.size() - indexNames.size()) + " indexName.", 270336);
            }
          }
        }
        // The counts are equal by this point, so indexNames.get(i) is in range for every key.
        for (int i = 0; i < indexKeys.size(); i++) {
          Object indexName = indexNames.get(i);
          IndexKey key = (IndexKey) indexKeys.get(i);
          // Entries from rules 344 and 345 are {name, length} pairs. A plain name gets a key
          // length of 0.
          if (indexName instanceof Object[]) {
            key.a(((Object[]) (Object[]) indexName)[0]);
            key.keyLength = ((Number) ((Object[]) (Object[]) indexName)[1]).intValue();
          } else {
            key.a(indexName);
            key.keyLength = 0;
          }
        }
        // Unique is TRUE only when the symbol eight places back has kind 1; otherwise it is null,
        // not FALSE.
        CreateIndexStatement statement = new CreateIndexStatement(option, tableName, name, uniqueNode.kind == 1 ? Boolean.TRUE : null, indexKeys);
        return new ParseNode(15, statement);
      }
    case 356:
      {
        Object result = null;
        IndexKey key = (IndexKey) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = new ObjectArrayList(10);
        list.add(key);
        return new ParseNode(103, list);
      }
    case 357:
      {
        Object result = null;
        ObjectArrayList previous = (ObjectArrayList) ((ParseNode) stack.elementAt(top - 2)).value;
        IndexKey key = (IndexKey) ((ParseNode) stack.elementAt(top - 0)).value;
        ObjectArrayList list = previous;
        list.add(key);
        return new ParseNode(103, list);
      }
    case 358:
      {
        Object result = null;
        Object expression = ((ParseNode) stack.elementAt(top - 1)).value;
        IndexKey key = (IndexKey) ((ParseNode) stack.elementAt(top - 0)).value;
        // The key comes from rule 359 and receives its expression text and expression here.
        key.expressionText = expression.toString();
        key.setExpression(expression);
        return new ParseNode(104, key);
      }
    case 359:
      {
        Object result = null;
        Boolean firstOption = (Boolean) ((ParseNode) stack.elementAt(top - 3)).value;
        Boolean secondOption = (Boolean) ((ParseNode) stack.elementAt(top - 2)).value;
        Boolean descendingOption = (Boolean) ((ParseNode) stack.elementAt(top - 1)).value;
        Object filter = ((ParseNode) stack.elementAt(top - 0)).value;
        IndexKey key = new IndexKey();
        key.a(1);
        if (firstOption != null) {
          key.a(2);
        }
        if (secondOption != null) {
          key.a(4);
        }
        // This is a one-element array, and a present option marks the key descending.
        key.descending = new boolean[] { descendingOption != null };
        // The filter text and filter are set only when a filter was parsed.
        if (filter != null) {
          key.filterText = filter.toString();
          key.setFilter(filter);
        }
        return new ParseNode(105, key);
      }
    default:
      // A number outside 330 to 359 means the parse table and this method disagree.
      throw new Exception("Invalid action number found in internal parse table");
    }
  }
}

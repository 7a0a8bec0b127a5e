package com.valsalia.sql;

import com.dorlafen.c.ParseSymbol;
import com.dorlafen.c.ParseValue;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueStack;
import com.valsalia.a.Operand;
import com.valsalia.c.ColumnRef;
import com.valsalia.c.SqlValue;

/**
 * Each method maps one reduction to the value pushed for its left-hand side. Offsets like topIndex
 * - 2 count back from the rightmost symbol of the production, so they must match its right-hand
 * side exactly.
 */
class ParseActions {
    // Semantic actions for grammar productions 120-149.
    private ParseValue reduceExpression3(
            int actionID,
            ParseSymbol symbol,
            ValueStack valueStack,
            int topIndex
    ) throws Exception {
        ParseValue result = null;
        switch (actionID) {
            case 120: {

                ParseValue expression = null;


                // The result wraps a second ParseValue rather than a bare Boolean, so consumers
                // must unwrap two levels.
                expression = new ParseValue(151, Boolean.FALSE);


                result = new ParseValue(
                        127, expression);
                return result;
            }

            case 121: {

                // The symbol at topIndex - 0 is matched but not read; only the name and argument
                // list carry data.
                String name = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                ObjectList argList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                // A null owner marks an unqualified call; case 122 passes the owner found five
                // symbols back.
                FunctionCall fn = new FunctionCall(null, name, argList);


                result = new ParseValue(
                        26, fn);
                return result;
            }

            case 122: {

                SqlValue ownerOfFunc = (SqlValue) ((ParseValue) valueStack.get(topIndex - 5)).value;
                String name = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                ObjectList argList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                FunctionCall fn = new FunctionCall(ownerOfFunc, name, argList);


                result = new ParseValue(
                        26, fn);
                return result;
            }

            case 123: {

                // Both this case and case 124 push a null list under 109, so consumers cannot tell
                // the two forms apart. Only case 125 carries real columns.
                ObjectList distinctArgs = null;


                result = new ParseValue(
                        109, distinctArgs);
                return result;
            }

            case 124: {

                ObjectList allArgs = null;


                result = new ParseValue(
                        109, allArgs);
                return result;
            }

            case 125: {

                ObjectList columnRefList = null;

                columnRefList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                result = new ParseValue(
                        109, columnRefList);
                return result;
            }

            case 126: {

                ObjectList columnRefList = null;

                SqlValue columnRef = (SqlValue) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Starts a new list with initial capacity 10; case 127 then appends to this same
                // object as the left-recursive rule repeats.
                columnRefList = new ObjectList(10);
                columnRefList.add(columnRef);


                result = new ParseValue(
                        108, columnRefList);
                return result;
            }

            case 127: {

                ObjectList columnRefList = null;

                columnRefList = (ObjectList) ((ParseValue) valueStack.get(topIndex - 2)).value;
                SqlValue columnRef = (SqlValue) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Appends in place and passes the same list upward, so every reduction in one
                // chain shares a single ObjectList.
                columnRefList.add(columnRef);

                result = new ParseValue(
                        108, columnRefList);
                return result;
            }

            case 128: {

                CreateTableSql create = null;

                // The whole ParseValue is passed as the table name, not its value, unlike the
                // other arguments.
                ParseValue tableName = (ParseValue) valueStack.get(topIndex - 3);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.get(topIndex - 2)).value;
                Operand tableDef = (Operand) ((ParseValue) valueStack.get(topIndex - 1)).value;
                Object columnClause = ((ParseValue) valueStack.get(topIndex - 0)).value;


                // With no reference section, both reference lists are null and only the column
                // clause is set.
                create = new CreateTableSql(
                        tableName,
                        ifNotExists,
                        tableDef,
                        null,
                        null,
                        columnClause);


                result = new ParseValue(
                        4, create);

                return result;
            }

            case 129: {

                CreateTableSql create = null;

                ParseValue tableName = (ParseValue) valueStack.get(topIndex - 5);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.get(topIndex - 4)).value;
                Operand tableDef = (Operand) ((ParseValue) valueStack.get(topIndex - 3)).value;
                ObjectList[] refTables = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 1)).value;


                // refTables is always a two-slot array built by case 131. Slot 1 may still be null
                // here if case 133 never ran.
                create = new CreateTableSql(
                        tableName,
                        ifNotExists,
                        tableDef,
                        refTables[0],
                        refTables[1],
                        null);


                result = new ParseValue(
                        4, create);

                return result;
            }

            case 130: {

                CreateTableSql create = null;

                ParseValue tableName = (ParseValue) valueStack.get(topIndex - 6);
                Boolean ifNotExists = (Boolean) ((ParseValue) valueStack.get(topIndex - 5)).value;
                Operand tableDef = (Operand) ((ParseValue) valueStack.get(topIndex - 4)).value;
                ObjectList[] refTables = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 2)).value;
                Object columnClause = ((ParseValue) valueStack.get(topIndex - 0)).value;


                create = new CreateTableSql(
                        tableName,
                        ifNotExists,
                        tableDef,
                        refTables[0],
                        refTables[1],
                        columnClause
                );


                result = new ParseValue(
                        4, create);

                return result;
            }

            case 131: {

                // Slot 0 collects data types and slot 1 collects clauses. Slot 1 stays null until
                // case 133 first needs it.
                ObjectList[] refTables = {null, null};

                Identifier type = (Identifier) ((ParseValue) valueStack.get(topIndex - 1)).value;
                DataType dataType = (DataType) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // the type could not be resolved
                if (dataType.getTypeCode() == -80298029) {
                    String typeName = dataType.getName();
                    String msg = (DataType.findDefinition(typeName) != null)
                            ? " need more definition information" : " is incorrect";
                    throw SqlException.create(
                            "Syntax Error: type " + typeName + msg,
                            270336);
                }

                refTables[0] = new ObjectList(10);
                // The definition text is set before the type is stored, so later readers of slot 0
                // see it filled.
                dataType.setDefinition(type.getText());
                refTables[0].add(dataType);


                result = new ParseValue(
                        71,
                        refTables);
                return result;
            }

            case 132: {

                ObjectList[] refTables = null;

                refTables = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 3)).value;
                Identifier type = (Identifier) ((ParseValue) valueStack.get(topIndex - 1)).value;
                DataType dataType = (DataType) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Appends to slot 0 of the array carried up from an earlier reduction; that array
                // must already have slot 0 set.
                dataType.setDefinition(type.getText());
                refTables[0].add(dataType);


                result = new ParseValue(
                        71,
                        refTables);
                return result;
            }

            case 133: {

                ObjectList[] fkList = null;

                fkList = (ObjectList[]) ((ParseValue) valueStack.get(topIndex - 2)).value;
                ClauseItem clause = (ClauseItem) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Slot 1 is created lazily on the first clause, so an array with no clauses keeps
                // a null there.
                if (fkList[1] == null) fkList[1] = new ObjectList();
                fkList[1].add(clause);


                result = new ParseValue(
                        71, fkList);
                return result;
            }

            case 134: {

                ExpressionNode expression = null;

                // Cases 134 and 135 both push 58, one with an ExpressionNode and one with a
                // SqlValue, so consumers must check the type.
                expression = (ExpressionNode) ((ParseValue) valueStack.get(topIndex - 0)).value;


                result = new ParseValue(
                        58, expression);
                return result;
            }

            case 135: {

                SqlValue expression = null;

                expression = (SqlValue) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        58, expression);
                return result;
            }

            case 136: {

                // Cases 136 to 152 push the entire ParseValue, symbol id included, as the value,
                // not just its payload.
                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 137: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 138: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 139: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 140: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 141: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 142: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 143: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 144: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 145: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 146: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 147: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 148: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 149: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            default:
                break;
        }

        // An action id outside 120 to 149 reaches this line, because every listed case returns
        // early.
        throw new Exception("Invalid action number found in internal parse table");
    }

    // Semantic actions for grammar productions 150-179.
    private ParseValue reduceTerm(
            int actionID,
            ParseSymbol symbol,
            ValueStack valueStack,
            int topIndex
    ) throws Exception {
        ParseValue result = null;
        switch (actionID) {
            case 150: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 151: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 152: {

                ParseValue value = (ParseValue) valueStack.get(topIndex - 0);

                result = new ParseValue(
                        31,
                        value);
                return result;
            }

            case 153: {

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        32, title);
                return result;
            }

            case 154: {

                String title = null;

                // Unwraps two levels: the top entry's value is itself a ParseValue holding the
                // String. This is the nesting the cases returning 31 build.
                title = (String) ((ParseValue) ((ParseValue) valueStack.get(topIndex - 0)).value).value;

                result = new ParseValue(
                        32, title);
                return result;
            }

            case 155: {

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        33, title);
                return result;
            }

            case 156: {

                String title = null;

                Object cr = ((ParseValue) valueStack.get(topIndex - 0)).value;
                // Only a column reference can supply a column name here; any other value is a
                // syntax error with code 270336.
                if (cr instanceof ColumnRef) {
                    ColumnRef columnRef = (ColumnRef) cr;
                    title = columnRef.getIdentifier().getText();
                } else {
                    throw SqlException.create(
                            "Syntax Error: {v 'columnName'} should be used as column name",
                            270336);
                }

                result = new ParseValue(
                        33, title);
                return result;
            }

            case 157: {

                Identifier identifier = null;

                String columnTitle = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                identifier = new Identifier(columnTitle);


                result = new ParseValue(
                        34, identifier);
                return result;
            }

            case 158: {

                Identifier identifier = null;

                identifier = (Identifier) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String as = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Sets the alias on the same Identifier object that was pushed by an earlier
                // reduction, instead of on a copy.
                identifier.setAlias(as);


                result = new ParseValue(
                        34, identifier);
                return result;
            }

            case 159: {

                ObjectList columnNames = null;

                String nextColumnName = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                columnNames = new ObjectList(10);
                columnNames.add(nextColumnName);

                result = new ParseValue(
                        67, columnNames);
                return result;
            }

            case 160: {

                ObjectList columnNames = null;

                // Reuses and extends the list from case 159, so all names in one list share a
                // single ObjectList.
                columnNames = (ObjectList) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String nextColumnName = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                columnNames.add(nextColumnName);

                result = new ParseValue(
                        67, columnNames);
                return result;
            }

            case 161: {

                // Symbol 59 carries different types depending on the rule: any Object, a
                // ColumnRef, or a String array of length 0 or 1. Consumers must check the type.
                Object value = ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        59, value);
                return result;
            }

            case 162: {

                ColumnRef columnRef = null;

                // Owner and column are adjacent here, at offsets 1 and 0; case 163 reads them at 2
                // and 0, with a separator between.
                columnRef = createColumnRef(((ParseValue) valueStack.get(topIndex - 1)).value,
                        (String) ((ParseValue) valueStack.get(topIndex - 0)).value);


                result = new ParseValue(59, columnRef);
                return result;
            }

            case 163: {

                ColumnRef columnRef = null;

                Object owner = ((ParseValue) valueStack.get(topIndex - 2)).value;
                String columnLabel = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                columnRef = createColumnRef(owner, columnLabel);


                result = new ParseValue(59, columnRef);
                return result;
            }

            case 164: {

                String[] cols = null;

                // An empty array, as opposed to a one-element array or null, marks a form that
                // names no column.
                cols = new String[0];

                result = new ParseValue(
                        59, cols);
                return result;
            }

            case 165: {

                String[] cols = null;

                String columnName = (String) ((ParseValue) valueStack.get(topIndex - 1)).value;

                cols = new String[1];
                cols[0] = columnName;

                result = new ParseValue(
                        59, cols);
                return result;
            }

            case 166: {

                Boolean direction = (Boolean) ((ParseValue) valueStack.get(topIndex - 0)).value;

                result = new ParseValue(
                        74,
                        direction);
                return result;
            }

            case 167: {

                // Symbol 74 carries either a Boolean or an ObjectList; case 168 defaults it to
                // FALSE.
                ObjectList direction = (ObjectList) ((ParseValue) valueStack.get(topIndex - 1)).value;

                result = new ParseValue(
                        74,
                        direction);
                return result;
            }

            case 168: {

                Boolean direction = Boolean.FALSE;

                result = new ParseValue(
                        74,
                        direction);
                return result;
            }

            case 169: {

                // Null, not FALSE, means the option was absent; case 170 pushes TRUE when it is
                // present.
                Boolean hasDuplicated = null;


                result = new ParseValue(
                        35, hasDuplicated);
                return result;
            }

            case 170: {

                Boolean hasDuplicated = null;

                hasDuplicated = Boolean.TRUE;

                result = new ParseValue(
                        35, hasDuplicated);
                return result;
            }

            case 171: {

                // Null means no TOP clause. Case 172 pushes a Number and case 173 a one-element
                // Object array, and the array is what marks the value as a percentage.
                Number aTop = null;


                result = new ParseValue(
                        75, aTop);
                return result;
            }

            case 172: {

                // TOP n: number of rows
                Number aTop = null;

                aTop = (Number) ((ParseValue) valueStack.get(topIndex - 0)).value;
                result = new ParseValue(
                        75, aTop);
                return result;
            }

            case 173: {

                // TOP n PERCENT
                Object[] aTop = null;

                Number TOPnPercent = null;
                TOPnPercent = (Number) (((ParseValue) valueStack.get(topIndex - 1)).value);
                // The bounds are checked on intValue(), so fractions are truncated first: 100.7
                // becomes 100 and passes, and -0.5 becomes 0 and passes.
                if ((TOPnPercent.intValue() >= 0) && (TOPnPercent.intValue() <= 100)) {
                    aTop = new Object[1];
                    aTop[0] = TOPnPercent;
                } else {
                    throw SqlException.create(
                            "Syntax Error: n of 'top n percent' should between 0~100.",
                            270336);
                }

                result = new ParseValue(
                        75, aTop);
                return result;
            }

            case 174: {

                ObjectList functionArgs = null;

                functionArgs = new ObjectList(10);
                Object expression = ((ParseValue) valueStack.get(topIndex - 0)).value;
                functionArgs.add(expression);

                result = new ParseValue(
                        68, functionArgs);
                return result;
            }

            case 175: {

                ObjectList functionArgs = null;

                functionArgs = (ObjectList) ((ParseValue) valueStack.get(topIndex - 2)).value;
                Object expression = ((ParseValue) valueStack.get(topIndex - 0)).value;
                functionArgs.add(expression);

                result = new ParseValue(
                        68, functionArgs);
                return result;
            }

            case 176: {

                Operand relation = null;

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                relation = new Operand(title);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            case 177: {

                Operand relation = null;

                String title = null;

                title = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                relation = new Operand(title);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            case 178: {

                Operand relation = null;

                String outerSchema = (String) ((ParseValue) valueStack.get(topIndex - 4)).value;
                String schema = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String alias = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // A schema written as _CURRENT_, in any letter case, becomes null, which the
                // Operand receives in place of an explicit name.
                if (outerSchema.equalsIgnoreCase("_CURRENT_")) outerSchema = null;

                // The three names sit at offsets 4, 2 and 0, with separators between them, and the
                // last one goes in the third argument slot.
                relation = new Operand(outerSchema, schema, alias, null);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            case 179: {

                Operand relation = null;

                String schema = (String) ((ParseValue) valueStack.get(topIndex - 2)).value;
                String tableTitle = (String) ((ParseValue) valueStack.get(topIndex - 0)).value;

                // Same _CURRENT_ mapping as case 178, applied to the single schema before the
                // table name.
                if (schema.equalsIgnoreCase("_CURRENT_")) schema = null;

                relation = new Operand(null, schema, tableTitle, null);


                result = new ParseValue(
                        61, relation);
                return result;
            }

            default:
                break;
        }

        // An action id outside 150 to 179 reaches this line; case 179 and all earlier cases return
        // before it.
        throw new Exception("Invalid action number found in internal parse table");
    }

}

/*
 * Runs the semantic action for each rule an LR parser reduces while reading SQL text. reduce
 * receives a rule number, the parser, its value stack and the stack index of the rule's last
 * symbol, and reads the rule's symbols with stack.peek(offset - k). From them it builds a
 * statement, expression, list, option or flag, and returns it in a new ParseValue tagged with a
 * number that all alternatives of the same rule share. Values climb from names and literals
 * through expressions, clauses and query bodies to one Command per statement, and then to a
 * CommandBatch that action 0 hands back after calling finishParsing. The shared SqlParser context
 * supplies the SQL text, parse mode, session, parameter count, and two parallel per-depth lists of
 * subquery plans and expressions indexed by context.counter. Actions 390 and 391 raise and lower
 * that counter around each nested query, and the actions that close a statement or query take the
 * lists left for the current depth.
 */
package com.valsalia.sql;

import com.dorlafen.parser.ParseValue;

import java.sql.SQLException;

class ParseActions {
    /**
     * Parser state read and changed by the actions: sqlText, paramCount, counter, subqueryPlans,
     * subqueryExprs, getMode(), getSourceText() and getSession(). It must be set before reduce
     * runs any action that uses it. counter is the current subquery depth. subqueryPlans and
     * subqueryExprs hold one inner list per depth, kept at equal sizes because every action that
     * adds to or removes from one does the same to the other at the same index.
     */
    SqlParser context;

    /**
     * Turns a select-list value and its alias into a ColumnRef that carries the alias. A ColumnRef
     * with no table is reused and changed in place. null becomes a ColumnRef named "null" with the
     * string "null" as its value and a null data type. Any other value, including a
     * table-qualified ColumnRef, gets a new ColumnRef named by its toString() that holds the value
     * itself. For example, a literal 5 with alias five yields ColumnRef("5") holding 5 and aliased
     * five.
     */
    private static final com.valsalia.expression.ColumnRef wrapNamed(Object value, String name) {
        com.valsalia.expression.ColumnRef named;
        // Only a reference with a null table is reused, so a qualified reference is wrapped as a
        // value rather than renamed.
        if (value instanceof com.valsalia.expression.ColumnRef && ((com.valsalia.expression.ColumnRef) value).getTable() == null) {
            named = (com.valsalia.expression.ColumnRef) value;
        } else if (value == null) {
            named = new com.valsalia.expression.ColumnRef("null");
            named.setValue("null");
            named.setDataType(null);
        } else {
            named = new com.valsalia.expression.ColumnRef(value.toString());
            named.setValue(value);
        }
        // The alias is set in all three branches, so a reused reference loses whatever alias it
        // had before.
        named.setAlias(name);
        return named;
    }

    /**
     * Checks that a condition is boolean. The value is first resolved through Expressions.resolve
     * with the mode and source text, and TypeUtil.typeOf then gives its type code. The resolved
     * value, not the original, is returned when that code is one of the two accepted ones, so
     * callers keep the resolved form. Any other code raises a syntax error quoting the unresolved
     * input. Cases 194, 222 and 234 run their condition symbols through here.
     */
    private static final Object checkBooleanExpr(Object value, int mode, String block) throws SQLException {
        Object result = com.valsalia.expression.Expressions.resolve(value, mode, block);
        int type = com.valsalia.sql.common.TypeUtil.typeOf(result);
        if (type == -7 || type == -80298029) {
            return result;
        }
        // The message quotes the original value rather than the resolved one, and it uses the same
        // error code as the other syntax errors in this class.
        throw com.dorlafen.global.SqlErrors.create(new StringBuffer().append("Syntax Error: Can't confirm whether ").append(value)
                .append(" is a boolean expression.").toString(), 270336);
    }

    /**
     * Applies an alias only to an AliasedSource or a TableInfo. Any other object, including null,
     * is left as it is with no error, so an alias rule over some other kind of source drops the
     * name quietly.
     */
    private static final void setAlias(Object target, String alias) throws SQLException {
        if (target instanceof AliasedSource) {
            ((AliasedSource) target).setAlias(alias);
        } else if (target instanceof com.valsalia.table.TableInfo) {
            ((com.valsalia.table.TableInfo) target).setAlias(alias);
        }
    }

    /**
     * Builds a binary expression for an operator code through Expressions.binary, with the parse
     * mode and source text. Both operands pass through unwrapSingle first, so a one-item
     * parenthesized value such as (a) acts as a, while a row of two or more items stays an array.
     */
    private Object evalBinary(int operator, Object left, Object right) throws SQLException {
        return com.valsalia.expression.Expressions.binary(operator, unwrapSingle(left), unwrapSingle(right), context.getMode(), context.getSourceText());
    }

    /**
     * Returns the only element of a one-element Object[]. Every other value comes back unchanged:
     * an empty array, a longer array, or a non-array. For example, {x} becomes x, {x, y} stays {x,
     * y} and "x" stays "x".
     */
    private static final Object unwrapSingle(Object value) {
        if (value instanceof Object[]) {
            Object[] pair = (Object[]) value;
            if (pair.length == 1) {
                return pair[0];
            }
        }
        return value;
    }

    /**
     * Runs the action for the numbered rule and returns its left-hand value. The right-hand
     * symbols sit on the stack with the last one at peek(offset) and the one k places earlier at
     * peek(offset - k); a five-symbol rule reads offset-4 through offset. Symbols at skipped
     * offsets are keywords or punctuation whose values are not needed. Many actions change and
     * return the object found on the stack instead of copying it, so list and map builders grow
     * one shared instance. A rule number with no case throws a plain Exception.
     */
    public final ParseValue reduce(int actionNumber, com.dorlafen.parser.LrParser parser, com.dorlafen.global.ObjectStack stack, int offset) throws Exception {
        ParseValue lastToken;
        switch (actionNumber) {
        // Top rule. The batch is the second-to-last symbol. The parser is told to finish before
        // the batch is returned under tag 0.
        case 0: {
            CommandBatch query = ((CommandBatch) ((ParseValue) stack.peek(offset - 1)).value);
            parser.finishParsing();
            return new ParseValue(0, query);
        }
        // First command of a batch. The new CommandBatch copies context.paramCount as it stands
        // when this rule is reduced, and case 2 appends later commands without touching that
        // count.
        case 1: {
            Command command = ((Command) ((ParseValue) stack.peek(offset - 0)).value);
            CommandBatch query = new CommandBatch();
            query.paramCount = context.paramCount;
            query.commands.add(command);
            return new ParseValue(1, query);
        }
        // Left-recursive list: each further command is appended to the same batch object, which is
        // returned again under the same tag.
        case 2: {
            CommandBatch query = ((CommandBatch) ((ParseValue) stack.peek(offset - 1)).value);
            Command command = ((Command) ((ParseValue) stack.peek(offset - 0)).value);
            query.commands.add(command);
            return new ParseValue(1, query);
        }
        // Ends one statement. The command is the second-to-last symbol, and the terminator token
        // on top gives both its value string and the span used for the stored SQL text.
        case 3: {
            Command command = ((Command) ((ParseValue) stack.peek(offset - 1)).value);
            ParseValue semicolon = (ParseValue) stack.peek(offset - 0);
            command.terminator = (String) semicolon.value;
            // When the terminator token has no positive end position, the command's sql is the
            // full sqlText with ';' appended, and no slice is taken.
            if (semicolon.end <= 0L) {
                command.sql = new StringBuffer().append(context.sqlText).append(";").toString();
            } else {
                // Otherwise the slice starts one character before the terminator's start, or at 0
                // when start is 0, and ends at its end. With start 10 and end 11 this is
                // substring(9, 11), two characters. Both bounds are narrowed from long to int.
                command.sql = context.sqlText.substring((int) (semicolon.start > 0L ? semicolon.start - 1L : semicolon.start), (int) semicolon.end);
            }
            // Plans exist for the current depth only when the list size is exactly counter + 1. In
            // that case that depth's plans and expressions are removed, at the same index so the
            // two lists stay parallel, and attached to this command. The lists are then left
            // without that entry for the next statement.
            if (context.subqueryPlans.size() == context.counter + 1) {
                command.subqueryPlans = SubqueryPlan.fromList((com.dorlafen.global.ObjectArrayList) context.subqueryPlans.removeAt(context.counter));
                command.subqueryExprs = SubqueryExpr.fromList((com.dorlafen.global.ObjectArrayList) context.subqueryExprs.removeAt(context.counter));
            }
            return new ParseValue(2, command);
        }
        // Cases 4 to 38 each lift one kind of statement object, unchanged, to the generic
        // statement tag 3. The cast only checks the class the rule promises, and a mismatch throws
        // ClassCastException.
        case 4: {
            SelectQuery statement = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 5: {
            InsertStatement statement = ((InsertStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 6: {
            CreateTableStatement statement = ((CreateTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 7: {
            DropTableStatement statement = ((DropTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 8: {
            UpdateStatement statement = ((UpdateStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 9: {
            DeleteStatement statement = ((DeleteStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 10: {
            CreateIndexStatement statement = ((CreateIndexStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 11: {
            TableFileStatement statement = ((TableFileStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 12: {
            TableColumnListStatement statement = ((TableColumnListStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 13: {
            CreateDatabaseStatement statement = ((CreateDatabaseStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 14: {
            DropDatabaseStatement statement = ((DropDatabaseStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 15: {
            CreateSchemaStatement statement = ((CreateSchemaStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 16: {
            DropSchemaStatement statement = ((DropSchemaStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 17: {
            CreateCatalogStatement statement = ((CreateCatalogStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 18: {
            DropCatalogStatement statement = ((DropCatalogStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 19: {
            AlterTableStatement statement = ((AlterTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 20: {
            TruncateTableStatement statement = ((TruncateTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 21: {
            ReindexTableStatement statement = ((ReindexTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 22: {
            PackTableStatement statement = ((PackTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 23: {
            ZapTableStatement statement = ((ZapTableStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 24: {
            CreateSequenceStatement statement = ((CreateSequenceStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 25: {
            DropSequenceStatement statement = ((DropSequenceStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 26: {
            AlterSequenceStatement statement = ((AlterSequenceStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 27: {
            SetTransactionStatement statement = ((SetTransactionStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 28: {
            StartTransactionStatement statement = ((StartTransactionStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 29: {
            BeginTransaction statement = ((BeginTransaction) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 30: {
            RollbackToSavepoint statement = ((RollbackToSavepoint) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 31: {
            ReleaseSavepoint statement = ((ReleaseSavepoint) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 32: {
            SavepointStatement statement = ((SavepointStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 33: {
            NoOpStatement statement = ((NoOpStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 34: {
            CallStatement statement = ((CallStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 35: {
            SetStatement statement = ((SetStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 36: {
            // Any Command subclass is accepted here, not only the named statement types of the
            // cases around it.
            Command statement = ((Command) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 37: {
            CreateViewStatement statement = ((CreateViewStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        case 38: {
            DropViewStatement statement = ((DropViewStatement) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(3, statement);
        }
        // An empty statement yields a fresh NoOpStatement under tag 14, which case 33 then lifts
        // to a statement.
        case 39: {
            NoOpStatement statement = new NoOpStatement();
            return new ParseValue(14, statement);
        }
        // The table is second-to-last and the condition is on top. Whatever the condition symbol
        // holds, null included, goes to DeleteStatement unchanged.
        case 40: {
            com.valsalia.table.TableInfo tableName = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            Object condition = ((ParseValue) stack.peek(offset - 0)).value;
            DeleteStatement delete = new DeleteStatement(tableName, condition);
            return new ParseValue(12, delete);
        }
        // Table at offset-3, assignment list at offset-1, condition on top. The symbol at offset-2
        // is not read. The assignment list is the one case 45 starts and case 46 grows.
        case 41: {
            com.valsalia.table.TableInfo tableName = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.ObjectArrayList assignments = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            Object condition = ((ParseValue) stack.peek(offset - 0)).value;
            UpdateStatement update = new UpdateStatement(tableName, assignments, condition);
            return new ParseValue(13, update);
        }
        // Wraps the whole assignment list in one SetStatement.
        case 42: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifier = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            SetStatement set = new SetStatement(saveListOfIdentifier);
            return new ParseValue(39, set);
        }
        // Pairs a target list with a ColumnDefinition value in one SetAssignment under tag 40.
        case 43: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            SetAssignment assignment = new SetAssignment(saveListOfIdentifierTerm, saveIdentifier);
            return new ParseValue(40, assignment);
        }
        // The value here is a string that JsonReader.parse turns into a parsed value before the
        // assignment is built. The last parse argument is true only when the parse mode has the 8
        // bit set, so the same text can parse differently under different modes.
        case 44: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            String saveUTParam = ((String) ((ParseValue) stack.peek(offset - 0)).value);
            SetAssignment assignment = new SetAssignment(saveListOfIdentifierTerm, com.dorlafen.json.parse.JsonReader.parse(saveUTParam, false, ((context.getMode() & 8) != 0)));
            return new ParseValue(40, assignment);
        }
        // Starts a list, with room for 10, of Object[] terms, each built by case 47 or 48. Case 46
        // appends to it.
        case 45: {
            Object[] saveTerm = (Object[]) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfTerm = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfTerm.add(saveTerm);
            return new ParseValue(63, saveListOfTerm);
        }
        // Appends one more term to the list from offset-2, skipping the separator at offset-1, and
        // returns the same list instance.
        case 46: {
            com.dorlafen.global.ObjectArrayList saveListOfTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object[] saveTerm = (Object[]) ((ParseValue) stack.peek(offset - 0)).value;
            saveListOfTerm.add(saveTerm);
            return new ParseValue(63, saveListOfTerm);
        }
        // Turns a term from case 49, {target, value}, into {list holding the one target, value}.
        // This is the same shape case 48 gives a multi-target term, so case 45 and 46 lists hold
        // one uniform kind. For example, {a, 1} becomes {[a], 1}.
        case 47: {
            Object[] saveTerm = (Object[]) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfTerm = new com.dorlafen.global.ObjectArrayList(1);
            saveListOfTerm.add(saveTerm[0]);
            Object[] preState = new Object[]{
                saveListOfTerm, saveTerm[1]
            };
            return new ParseValue(66, preState);
        }
        // Several targets: the target list at offset-3 and the value on top form {list, value}.
        // The two symbols between them are not read.
        case 48: {
            com.dorlafen.global.ObjectArrayList saveListOfTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value);
            Object saveTerm = ((ParseValue) stack.peek(offset - 0)).value;
            Object[] preState = new Object[]{
                saveListOfTerm, saveTerm
            };
            return new ParseValue(66, preState);
        }
        // Builds one {target, value} pair, where the target may be a Predicate from case 51 or 52
        // rather than a plain name. The left side of such a predicate is cast to ColumnRef, so
        // targets built elsewhere with another left side would throw ClassCastException here. Any
        // other target, a plain String for example, passes through with its value untouched.
        case 49: {
            Object saveISPredicate = ((ParseValue) stack.peek(offset - 2)).value;
            Object saveConstValueTemp = ((ParseValue) stack.peek(offset - 0)).value;
            if (saveISPredicate instanceof com.valsalia.expression.Predicate) {
                switch (((com.valsalia.expression.Predicate) saveISPredicate).operator) {
                // For operator 1101 the predicate's right side is rendered as "{" + right + "}"
                // before it goes into FunctionCall 244 with the column and the new value; a right
                // side of a,b becomes "{a,b}".
                case 1101: {
                    saveConstValueTemp = new com.valsalia.expression.FunctionCall(244, new Object[]{
                        (((com.valsalia.expression.Predicate) saveISPredicate).left), new StringBuffer().append("{").append(((com.valsalia.expression.Predicate) saveISPredicate).right).append("}").toString(), saveConstValueTemp
                    });
                    // The target shrinks to the column's bare name, so the assignment still names
                    // a column while the path logic moves into the value expression.
                    saveISPredicate = ((com.valsalia.expression.ColumnRef) ((com.valsalia.expression.Predicate) saveISPredicate).left).getQualifiedName().getName();
                }
                break;
                // Operator 1105 builds the same FunctionCall 244 but passes the right side as it
                // stands, without braces.
                case 1105: {
                    saveConstValueTemp = new com.valsalia.expression.FunctionCall(244, new Object[]{
                        (((com.valsalia.expression.Predicate) saveISPredicate).left), (((com.valsalia.expression.Predicate) saveISPredicate).right), saveConstValueTemp
                    });
                    saveISPredicate = ((com.valsalia.expression.ColumnRef) ((com.valsalia.expression.Predicate) saveISPredicate).left).getQualifiedName().getName();
                }
                break;
                // Operator 1201, built by case 51, wraps the whole predicate and the new value in
                // FunctionCall 246. The target is again reduced to the base column's name.
                case 1201: {
                    saveConstValueTemp = new com.valsalia.expression.FunctionCall(246, new Object[]{
                        saveISPredicate, saveConstValueTemp
                    });
                    saveISPredicate = ((com.valsalia.expression.ColumnRef) ((com.valsalia.expression.Predicate) saveISPredicate).left).getQualifiedName().getName();
                }
                break;
                }
            }
            // Packs the final target and value into a two-element array under tag 65, the shape
            // cases 47 and 48 take apart.
            Object[] preState = new Object[]{
                saveISPredicate, saveConstValueTemp
            };
            return new ParseValue(65, preState);
        }
        // A plain name target is passed on as its String.
        case 50: {
            String qname = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(67, qname);
        }
        // A numeric index target. Successive indexes chain onto one 1201 predicate.
        case 51: {
            Object saveUTParam = ((ParseValue) stack.peek(offset - 3)).value;
            Number saveOSParam = ((Number) ((ParseValue) stack.peek(offset - 1)).value);
            Object orig;
            Object[] params;
            // When the base is already a 1201 predicate, its base expression is kept, and its
            // parameter array goes through ArraySearch.append with the new number. So a second
            // index adds to the first instead of nesting predicates.
            if ((saveUTParam instanceof com.valsalia.expression.Predicate) && ((com.valsalia.expression.Predicate) saveUTParam).operator == 1201) {
                com.valsalia.expression.Predicate existing = (com.valsalia.expression.Predicate) saveUTParam;
                orig = existing.left;
                params = com.dorlafen.global.ArraySearch.append((Object[]) existing.right, saveOSParam);
            } else {
                // The first index wraps the name in a new ColumnRef and starts a one-element
                // parameter array. For column a and index 1 this gives Predicate(1201, ColumnRef
                // a, {1}).
                orig = new com.valsalia.expression.ColumnRef((String) saveUTParam);
                params = new Object[]{
                    saveOSParam
                };
            }
            com.valsalia.expression.Predicate expr = new com.valsalia.expression.Predicate(1201, orig, params);
            return new ParseValue(67, expr);
        }
        // Name, operator token and path string. The operator token's kind decides the predicate
        // kind, and only two kinds are accepted.
        case 52: {
            String saveUTParam = (String) ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue saveOP = (ParseValue) stack.peek(offset - 1);
            String saveOSParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.valsalia.expression.Predicate expr;
            // Kinds 1101 and 1105 both build a predicate of that kind over a ColumnRef for the
            // name and the raw path string. Case 49 later tells the two apart.
            if (saveOP.kind == 1101) {
                expr = new com.valsalia.expression.Predicate(saveOP.kind, new com.valsalia.expression.ColumnRef(saveUTParam), saveOSParam);
            } else if (saveOP.kind == 1105) {
                expr = new com.valsalia.expression.Predicate(saveOP.kind, new com.valsalia.expression.ColumnRef(saveUTParam), saveOSParam);
            } else {
                // Every other operator token is rejected with a syntax error, so only the two
                // accepted kinds reach case 49.
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: Only #> can be used for set value for column in SQL.", 270336);
            }
            return new ParseValue(67, expr);
        }
        // Starts a String list, with room for 10. Case 54 appends each later name after skipping
        // its separator.
        case 53: {
            String saveUTParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList terms = new com.dorlafen.global.ObjectArrayList(10);
            terms.add(saveUTParam);
            return new ParseValue(64, terms);
        }
        case 54: {
            com.dorlafen.global.ObjectArrayList terms = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String saveUS = (String) ((ParseValue) stack.peek(offset - 0)).value;
            terms.add(saveUS);
            return new ParseValue(64, terms);
        }
        // Starts an Object[] list, with room for 10. Case 56 grows it, and case 57 stores the
        // result as the query's order items.
        case 55: {
            Object[] saveJTRule = (Object[]) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveJTRules = new com.dorlafen.global.ObjectArrayList(10);
            saveJTRules.add(saveJTRule);
            return new ParseValue(62, saveJTRules);
        }
        case 56: {
            com.dorlafen.global.ObjectArrayList saveJTRules = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object[] saveJTRule = (Object[]) ((ParseValue) stack.peek(offset - 0)).value;
            saveJTRules.add(saveJTRule);
            return new ParseValue(62, saveJTRules);
        }
        // Finishes a whole query. The query at offset-3 receives the list from offset-2 as
        // orderItems and the pair from offset-1 as limit; cases 242 to 246 build that pair, null
        // when absent. The flag on top is null when absent, and any non-null Boolean asks for a
        // lock.
        case 57: {
            SelectQuery saveQuery = ((SelectQuery) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.ObjectArrayList saveJTRules = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object[] saveLimit = (Object[]) ((ParseValue) stack.peek(offset - 1)).value;
            Boolean saveForUpdate = (Boolean) ((ParseValue) stack.peek(offset - 0)).value;
            saveQuery.orderItems = saveJTRules;
            saveQuery.limit = saveLimit;
            if (saveForUpdate != null) {
                // Locking is refused for a query linked to another query or one that reads more
                // than one table. A single-table query without a link gets lockMode 64.
                if (saveQuery.linkedQuery != null || saveQuery.tables.size() > 1) {
                    throw com.dorlafen.global.SqlErrors.create("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
                }
                saveQuery.lockMode = 64;
            }
            // Unlike cases 3 and 66, this uses appendList, so the plans case 66 already put on the
            // query are kept and the ones pending at this depth are added after them.
            if (context.subqueryPlans.size() == context.counter + 1) {
                saveQuery.subqueryPlans = SubqueryPlan.appendList(saveQuery.subqueryPlans, (com.dorlafen.global.ObjectArrayList) context.subqueryPlans.removeAt(context.counter));
                saveQuery.subqueryExprs = SubqueryExpr.appendList(saveQuery.subqueryExprs, (com.dorlafen.global.ObjectArrayList) context.subqueryExprs.removeAt(context.counter));
            }
            return new ParseValue(17, saveQuery);
        }
        // A simple query passes up as tag 18.
        case 58: {
            SelectQuery saveCondition = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(18, saveCondition);
        }
        // A compound query is wrapped in a new SelectQuery, so later actions that expect a
        // SelectQuery, such as case 57, can handle both forms.
        case 59: {
            CompoundQuery saveJoinRule = ((CompoundQuery) ((ParseValue) stack.peek(offset - 0)).value);
            SelectQuery saveRules = new SelectQuery(saveJoinRule);
            return new ParseValue(18, saveRules);
        }
        // Combines two simple queries. The operator token's kind is the combining operator, and
        // the result is a new CompoundQuery under tag 19.
        case 60: {
            SelectQuery saveLeft = ((SelectQuery) ((ParseValue) stack.peek(offset - 2)).value);
            ParseValue saveRefOperator = (ParseValue) stack.peek(offset - 1);
            SelectQuery saveRight = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            CompoundQuery saveJoinRule = new CompoundQuery(saveLeft, saveRefOperator.kind, saveRight);
            return new ParseValue(19, saveJoinRule);
        }
        // Extends the existing compound in place with one more query and the operator kind between
        // them, so A op B op C stays one flat node.
        case 61: {
            CompoundQuery saveJoinRule = ((CompoundQuery) ((ParseValue) stack.peek(offset - 2)).value);
            ParseValue saveRefOperator = (ParseValue) stack.peek(offset - 1);
            SelectQuery saveRight = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            saveJoinRule.addQuery(saveRefOperator.kind, saveRight);
            return new ParseValue(19, saveJoinRule);
        }
        // The compound is at offset-3 and the operator at offset-1, with one extra symbol between
        // them. Here the old compound is nested as the left side of a new node instead of being
        // extended as in case 61.
        case 62: {
            CompoundQuery saveJoinRule = ((CompoundQuery) ((ParseValue) stack.peek(offset - 3)).value);
            ParseValue saveRefOperator = (ParseValue) stack.peek(offset - 1);
            SelectQuery saveRight = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            CompoundQuery saveLeft = new CompoundQuery(saveJoinRule, saveRefOperator.kind, saveRight);
            return new ParseValue(19, saveLeft);
        }
        // A right side that is itself a compound, read from offset-1 between surrounding tokens,
        // is merged into the left compound with addCompound. The operator sits at offset-3.
        case 63: {
            CompoundQuery saveJoinRule = ((CompoundQuery) ((ParseValue) stack.peek(offset - 4)).value);
            ParseValue saveRefOperator = (ParseValue) stack.peek(offset - 3);
            CompoundQuery saveRight = ((CompoundQuery) ((ParseValue) stack.peek(offset - 1)).value);
            saveJoinRule.addCompound(saveRefOperator.kind, saveRight);
            return new ParseValue(19, saveJoinRule);
        }
        // Both sides are compounds: left at offset-5, operator at offset-3, right at offset-1.
        // They are joined into a new node rather than merged.
        case 64: {
            CompoundQuery saveLeft = ((CompoundQuery) ((ParseValue) stack.peek(offset - 5)).value);
            ParseValue saveRefOperator = (ParseValue) stack.peek(offset - 3);
            CompoundQuery saveRight = ((CompoundQuery) ((ParseValue) stack.peek(offset - 1)).value);
            CompoundQuery saveJoinRule = new CompoundQuery(saveLeft, saveRefOperator.kind, saveRight);
            return new ParseValue(19, saveJoinRule);
        }
        // A query body with no trailing clauses passes up unchanged.
        case 65: {
            SelectQuery saveClause = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(16, saveClause);
        }

        // Applies six trailing clause values, read in order from offset-5 to offset, to the body
        // at offset-7 through withClauses. The symbol at offset-6 is not read. The returned object
        // replaces the local reference, so the result may be a different instance from the body on
        // the stack.
        case 66: {
            SelectQuery saveClause = ((SelectQuery) ((ParseValue) stack.peek(offset - 7)).value);
            saveClause = saveClause.withClauses(((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 5)).value),
                                       ((ParseValue) stack.peek(offset - 4)).value,
                                       ((Object[]) ((ParseValue) stack.peek(offset - 3)).value),
                                       ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value),
                                       ((Boolean) ((ParseValue) stack.peek(offset - 1)).value),
                                       ((ParseValue) stack.peek(offset - 0)).value);
            // Pending plans for this depth replace any the query held, since fromList is used and
            // not appendList; case 57 later appends on top of them.
            if (context.subqueryPlans.size() == context.counter + 1) {
                saveClause.subqueryPlans = SubqueryPlan.fromList((com.dorlafen.global.ObjectArrayList) context.subqueryPlans.removeAt(context.counter));
                saveClause.subqueryExprs = SubqueryExpr.fromList((com.dorlafen.global.ObjectArrayList) context.subqueryExprs.removeAt(context.counter));
            }
            return new ParseValue(16, saveClause);
        }
        // Four values from offset-3 to offset go, in order, to the SelectQuery constructor. The
        // leading token at offset-4 is only stored in lastToken.
        case 67: {
            lastToken = (ParseValue) stack.peek(offset - 4);
            Object saveSelectList = ((ParseValue) stack.peek(offset - 3)).value;
            Object saveExpr = ((ParseValue) stack.peek(offset - 2)).value;
            com.dorlafen.global.ObjectArrayList saveExprs = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            Object saveCondition = ((ParseValue) stack.peek(offset - 0)).value;
            SelectQuery saveClause = new SelectQuery(saveSelectList, saveExpr, saveExprs, saveCondition);
            return new ParseValue(15, saveClause);
        }
        // An INSERT without a column list passes null columns. The last symbol is the row source
        // from cases 70 to 72.
        case 68: {
            com.valsalia.table.TableInfo tableName = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            Object saveCondition = ((ParseValue) stack.peek(offset - 0)).value;
            InsertStatement saveClause = new InsertStatement(tableName, null, saveCondition);
            return new ParseValue(11, saveClause);
        }
        // An INSERT with a column list from offset-2. The table is at offset-4, with bracket
        // tokens around the list not read.
        case 69: {
            com.valsalia.table.TableInfo tableName = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 4)).value);
            com.dorlafen.global.ObjectArrayList columns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveCondition = ((ParseValue) stack.peek(offset - 0)).value;
            InsertStatement saveClause = new InsertStatement(tableName, columns, saveCondition);
            return new ParseValue(11, saveClause);
        }
        // Cases 70 to 72 accept three forms of row source under one tag: a value list, a query or
        // a Parameter. InsertStatement receives whichever object came up.
        case 70: {
            com.dorlafen.global.ObjectArrayList values = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(54, values);
        }
        case 71: {
            SelectQuery values = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(54, values);
        }
        case 72: {
            com.valsalia.expression.Parameter subquery = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(54, subquery);
        }
        // The Boolean at offset-1 may be null when the optional word before the name is absent. It
        // is passed to the statement as it is.
        case 73: {
            Boolean saveOnlyUsed = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            com.valsalia.table.TableInfo saveTablenameList = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            DropSequenceStatement dropSequence = new DropSequenceStatement(saveOnlyUsed, saveTablenameList);
            return new ParseValue(30, dropSequence);
        }
        // The option map on top is null when no options were written. That comes from case 76, and
        // a null map skips the check below.
        case 74: {
            Boolean saveOnlyUsed = ((Boolean) ((ParseValue) stack.peek(offset - 2)).value);
            com.valsalia.table.TableInfo saveTablenameList = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            com.dorlafen.global.IntKeyMap copyDefaultParam = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 0)).value);
            // Key 130 is not allowed in this statement and raises a syntax error before any
            // statement object is built.
            if (copyDefaultParam != null && copyDefaultParam.containsKey(130)) {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
            }
            CreateSequenceStatement createSequence = new CreateSequenceStatement(saveOnlyUsed, saveTablenameList, copyDefaultParam);
            return new ParseValue(29, createSequence);
        }
        // The same options grammar as CREATE SEQUENCE, but key 128 is the one refused here.
        case 75: {
            com.valsalia.table.TableInfo saveTablenameList = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            com.dorlafen.global.IntKeyMap otherParams = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 0)).value);
            if (otherParams != null && otherParams.containsKey(128)) {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
            }
            AlterSequenceStatement alterSequence = new AlterSequenceStatement(saveTablenameList, otherParams);
            return new ParseValue(31, alterSequence);
        }
        // No options yields null rather than an empty map; cases 74 and 75 test for null before
        // looking up keys.
        case 76: {
            Object nullValue = null;
            return new ParseValue(135, nullValue);
        }
        case 77: {
            com.dorlafen.global.IntKeyMap setTopic = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(135, setTopic);
        }
        // The first option creates the map, and SequenceOptions.putOption stores the option's
        // value under its key. Each option arrives as a ParseValue wrapped in the top symbol's
        // value, so the code takes the value twice.
        case 78: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.IntKeyMap dest = new com.dorlafen.global.IntKeyMap();
            SequenceOptions.putOption(dest, assign.key, assign.value);
            return new ParseValue(136, dest);
        }
        // Each further option is stored in the same map. How a key given twice is handled is up to
        // putOption.
        case 79: {
            com.dorlafen.global.IntKeyMap dest = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 1)).value);
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            SequenceOptions.putOption(dest, assign.key, assign.value);
            return new ParseValue(136, dest);
        }
        // Cases 80 to 87 lift each single option, a ParseValue with key and value, unchanged to
        // tag 134.
        case 80: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 81: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 82: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 83: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 84: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 85: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 86: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        case 87: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(134, assign);
        }
        // A type option. lookupType must return a pair whose first entry is 1 and whose second is
        // one of four codes; the error text names them as the supported integer types. Anything
        // else, an unknown name included, is a syntax error.
        case 88: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            String saveDataTypeName = ((String) ((ParseValue) stack.peek(offset - 0)).value);
            int[] key_value_Pair = ColumnDefinition.lookupType(saveDataTypeName);
            if (key_value_Pair != null && key_value_Pair[0] == 1 && (key_value_Pair[1] == 5 || key_value_Pair[1] == -6 || key_value_Pair[1] == 4 || key_value_Pair[1] == -5)) {
                // The type code replaces the keyword token's value, and that token itself becomes
                // the option object. The token on the stack is therefore changed in place.
                savedTok.value = new Integer(key_value_Pair[1]);
                return new ParseValue(126, savedTok);
            }
            throw com.dorlafen.global.SqlErrors.create("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
        }
        // Cases 89 to 97 reuse the keyword token at offset-1, overwrite its value with the number
        // on top, and return the token under the option's own tag.
        case 89: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            savedTok.value = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(127, savedTok);
        }
        case 90: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            savedTok.value = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(132, savedTok);
        }
        case 91: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            savedTok.value = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(128, savedTok);
        }
        // Single-token forms (92, 94, 96, 98) set the token's value to null instead of a number,
        // telling them apart from the numeric form with the same tag.
        case 92: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 0);
            savedTok.value = null;
            return new ParseValue(129, savedTok);
        }
        case 93: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            savedTok.value = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(129, savedTok);
        }
        case 94: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 0);
            savedTok.value = null;
            return new ParseValue(130, savedTok);
        }
        case 95: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            savedTok.value = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(130, savedTok);
        }
        case 96: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 0);
            savedTok.value = null;
            return new ParseValue(131, savedTok);
        }
        case 97: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 1);
            savedTok.value = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(131, savedTok);
        }
        case 98: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 0);
            savedTok.value = null;
            return new ParseValue(133, savedTok);
        }
        // Keeps the token's own value unchanged, unlike case 98 under the same tag, which clears
        // it.
        case 99: {
            ParseValue savedTok = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(133, savedTok);
        }
        // Cases 100 to 104 build transaction control statements. The savepoint name is the top
        // String where one is written.
        case 100: {
            BeginTransaction begintransaction = new BeginTransaction();
            return new ParseValue(34, begintransaction);
        }
        // No name is given here, so the rollback is built with a null savepoint; case 102 passes
        // the written name.
        case 101: {
            RollbackToSavepoint rollback = new RollbackToSavepoint(null);
            return new ParseValue(35, rollback);
        }
        case 102: {
            String saveIOParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            RollbackToSavepoint rollback = new RollbackToSavepoint(saveIOParam);
            return new ParseValue(35, rollback);
        }
        case 103: {
            String saveIOParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            ReleaseSavepoint release_savepoint = new ReleaseSavepoint(saveIOParam);
            return new ParseValue(36, release_savepoint);
        }
        case 104: {
            String saveIOParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            SavepointStatement savepoint = new SavepointStatement(saveIOParam);
            return new ParseValue(37, savepoint);
        }
        // Converts the option map with TransactionOptions.toOptions. This rule passes 136, case
        // 106 passes 137, and case 107 passes null options without calling it. A null map from an
        // empty list goes to toOptions as it is.
        case 105: {
            com.dorlafen.global.IntKeyMap copyDefaultParam = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 0)).value);
            SetTransactionStatement setTransaction = new SetTransactionStatement(TransactionOptions.toOptions(136, copyDefaultParam));
            return new ParseValue(32, setTransaction);
        }
        case 106: {
            com.dorlafen.global.IntKeyMap copyDefaultParam = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 0)).value);
            StartTransactionStatement startTransaction = new StartTransactionStatement(TransactionOptions.toOptions(137, copyDefaultParam));
            return new ParseValue(33, startTransaction);
        }
        case 107: {
            StartTransactionStatement startTransaction = new StartTransactionStatement(null);
            return new ParseValue(33, startTransaction);
        }
        // The first transaction option creates a map and stores the value under its key with
        // TransactionOptions.putOption.
        case 108: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.IntKeyMap dest = new com.dorlafen.global.IntKeyMap();
            TransactionOptions.putOption(dest, assign.key, assign.value);
            return new ParseValue(137, dest);
        }
        // Later options are added to the map at offset-2, skipping the separator at offset-1.
        case 109: {
            com.dorlafen.global.IntKeyMap dest = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 2)).value);
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            TransactionOptions.putOption(dest, assign.key, assign.value);
            return new ParseValue(137, dest);
        }
        case 110: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(138, assign);
        }
        case 111: {
            ParseValue assign = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(138, assign);
        }
        // Cases 112 to 115 give fixed values 1, 2, 4 and 8 wrapped in a ParseValue tagged 138.
        // These powers of two do not overlap as bits.
        case 112: {
            ParseValue assign = new ParseValue(138, new Integer(1));
            return new ParseValue(139, assign);
        }
        case 113: {
            ParseValue assign = new ParseValue(138, new Integer(2));
            return new ParseValue(139, assign);
        }
        case 114: {
            ParseValue assign = new ParseValue(138, new Integer(4));
            return new ParseValue(139, assign);
        }
        case 115: {
            ParseValue assign = new ParseValue(138, new Integer(8));
            return new ParseValue(139, assign);
        }
        // Cases 116 and 117 give TRUE and FALSE wrapped under tag 145.
        case 116: {
            ParseValue assign = new ParseValue(145, Boolean.TRUE);
            return new ParseValue(140, assign);
        }
        case 117: {
            ParseValue assign = new ParseValue(145, Boolean.FALSE);
            return new ParseValue(140, assign);
        }
        // Name at offset-2 and argument list at offset-1. The list is null when cases 120 or 121
        // matched, and the result parameter is null in this form.
        case 118: {
            String savedTableName = ((String) ((ParseValue) stack.peek(offset - 2)).value);
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            CallStatement call = new CallStatement(null, savedTableName, saveListOfIdentifierTerm);
            return new ParseValue(38, call);
        }
        // The same call with a Parameter at offset-5 before the name, passed as the first
        // constructor argument.
        case 119: {
            com.valsalia.expression.Parameter clause = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 5)).value);
            String savedTableName = ((String) ((ParseValue) stack.peek(offset - 2)).value);
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            CallStatement call = new CallStatement(clause, savedTableName, saveListOfIdentifierTerm);
            return new ParseValue(38, call);
        }
        // Cases 120 and 121 give null for an absent or empty argument list. Case 122 takes the
        // list from between its brackets.
        case 120: {
            Object nullValue = null;
            return new ParseValue(122, nullValue);
        }
        case 121: {
            Object nullValue = null;
            return new ParseValue(122, nullValue);
        }
        case 122: {
            com.dorlafen.global.ObjectArrayList clause = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(122, clause);
        }

        // Starts a Parameter list, with room for 10. Case 124 appends each further Parameter after
        // a separator.
        case 123: {
            com.valsalia.expression.Parameter clause = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(clause);
            return new ParseValue(121, callSet);
        }
        case 124: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            com.valsalia.expression.Parameter clause = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            callSet.add(clause);
            return new ParseValue(121, callSet);
        }
        // The Boolean at offset-1 is the optional word's flag, null when absent. The table comes
        // last.
        case 125: {
            Boolean saveQueryPrimary = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            DropTableStatement dropTable = new DropTableStatement(saveQueryPrimary, saveTable);
            return new ParseValue(5, dropTable);
        }
        // A table built from a source with no column definitions. Columns and constraints are both
        // null, and the creating token at offset-3 is passed whole.
        case 126: {
            ParseValue savedToken = (ParseValue) stack.peek(offset - 3);
            Boolean saveQueryPrimary = ((Boolean) ((ParseValue) stack.peek(offset - 2)).value);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            Object condition = ((ParseValue) stack.peek(offset - 0)).value;
            CreateTableStatement saveQueryObject = new CreateTableStatement(savedToken, saveQueryPrimary, saveTable, null, null, condition);
            return new ParseValue(4, saveQueryObject);
        }
        // A column-definition pair from cases 129 to 131: pair[0] holds the columns and pair[1]
        // the constraints, null when none were declared. There is no source here.
        case 127: {
            ParseValue savedToken = (ParseValue) stack.peek(offset - 5);
            Boolean saveQueryPrimary = ((Boolean) ((ParseValue) stack.peek(offset - 4)).value);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.ObjectArrayList[] pair = (com.dorlafen.global.ObjectArrayList[]) ((ParseValue) stack.peek(offset - 1)).value;
            CreateTableStatement saveQueryObject = new CreateTableStatement(savedToken, saveQueryPrimary, saveTable, pair[0], pair[1], null);
            return new ParseValue(4, saveQueryObject);
        }
        // Both a column-definition pair and a trailing source. The pair is at offset-2 and the
        // source on top.
        case 128: {
            ParseValue savedToken = (ParseValue) stack.peek(offset - 6);
            Boolean saveQueryPrimary = ((Boolean) ((ParseValue) stack.peek(offset - 5)).value);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 4)).value);
            com.dorlafen.global.ObjectArrayList[] pair = (com.dorlafen.global.ObjectArrayList[]) ((ParseValue) stack.peek(offset - 2)).value;
            Object condition = ((ParseValue) stack.peek(offset - 0)).value;
            CreateTableStatement saveQueryObject = new CreateTableStatement(savedToken, saveQueryPrimary, saveTable, pair[0], pair[1], condition);
            return new ParseValue(4, saveQueryObject);
        }
        // The first column definition. The name at offset-1 is a QualifiedName, and the definition
        // comes from cases 203 to 214.
        case 129: {
            com.dorlafen.global.QualifiedName columnName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 1)).value);
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            // A definition whose SQL type equals -80298029 is refused. The message says the type
            // needs more definition information when lookupType knows the name, and that it is
            // incorrect when it does not.
            if (saveIdentifier.getSqlType() == -80298029) {
                throw com.dorlafen.global.SqlErrors.create(new StringBuffer().append("Syntax Error: type ").append(saveIdentifier.getTypeName()).append(ColumnDefinition.lookupType(saveIdentifier.getTypeName()) != null ? " need more definition information" : " is incorrect").toString(), 270336);
            }
            // Starts the {columns, constraints} pair used by cases 127 and 128. The constraint
            // slot stays null until case 131 sees a constraint.
            com.dorlafen.global.ObjectArrayList[] saveTableDef = new com.dorlafen.global.ObjectArrayList[]{
                new com.dorlafen.global.ObjectArrayList(10), null
            };
            // The definition takes columnName.getName(), so only what getName gives is kept from
            // the QualifiedName.
            saveIdentifier.setName(columnName.getName());
            saveTableDef[0].add(saveIdentifier);
            return new ParseValue(84, saveTableDef);
        }
        // Each further column gets the same check and is added to the pair at offset-3. A later
        // constraint can come between columns, since case 131 shares this tag.
        case 130: {
            com.dorlafen.global.ObjectArrayList[] saveTableDef = ((com.dorlafen.global.ObjectArrayList[]) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.QualifiedName columnName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 1)).value);
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            if (saveIdentifier.getSqlType() == -80298029) {
                throw com.dorlafen.global.SqlErrors.create(new StringBuffer().append("Syntax Error: type ").append(saveIdentifier.getTypeName()).append(ColumnDefinition.lookupType(saveIdentifier.getTypeName()) != null ? " need more definition information" : " is incorrect").toString(), 270336);
            }
            saveIdentifier.setName(columnName.getName());
            saveTableDef[0].add(saveIdentifier);
            return new ParseValue(84, saveTableDef);
        }
        // A constraint goes into pair[1].
        case 131: {
            com.dorlafen.global.ObjectArrayList[] saveTableDef = ((com.dorlafen.global.ObjectArrayList[]) ((ParseValue) stack.peek(offset - 2)).value);
            TableConstraint definition = ((TableConstraint) ((ParseValue) stack.peek(offset - 0)).value);
            // The constraint list is created only on the first constraint, so tables without any
            // keep null there.
            if (saveTableDef[1] == null) {
                saveTableDef[1] = new com.dorlafen.global.ObjectArrayList();
            }
            saveTableDef[1].add(definition);
            return new ParseValue(84, saveTableDef);
        }
        // Cases 132 and 133 let either a query or a Parameter stand as the same source symbol.
        case 132: {
            SelectQuery saveQueryObject = (SelectQuery) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(71, saveQueryObject);
        }
        case 133: {
            com.valsalia.expression.Parameter saveQueryObject = (com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(71, saveQueryObject);
        }
        // Cases 134 to 149 lift the whole token, not its value, so later actions can read both its
        // kind and value.
        case 134: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 135: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 136: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 137: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 138: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 139: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 140: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 141: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 142: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 143: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 144: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 145: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 146: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 147: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 148: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 149: {
            ParseValue objectA = (ParseValue) stack.peek(offset - 0);
            return new ParseValue(44, objectA);
        }
        case 150: {
            String userName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(45, userName);
        }
        // The top symbol's value is itself a ParseValue, and the name is that inner token's value.
        case 151: {
            String roleName = (String) ((ParseValue) ((ParseValue) stack.peek(offset - 0)).value).value;
            return new ParseValue(45, roleName);
        }
        case 152: {
            String userName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(46, userName);
        }
        // Only a ColumnRef is accepted, and its name becomes the value. Any other expression
        // raises a syntax error.
        case 153: {
            Object defender = ((ParseValue) stack.peek(offset - 0)).value;
            if (defender instanceof com.valsalia.expression.ColumnRef) {
                String columnName = ((com.valsalia.expression.ColumnRef) defender).getQualifiedName().getName();
                return new ParseValue(46, columnName);
            } else {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: {v 'columnName'} should be used as column name", 270336);
            }
        }
        // Starts a QualifiedName from one part.
        case 154: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.QualifiedName derivativeObject = new com.dorlafen.global.QualifiedName(columnName);
            return new ParseValue(47, derivativeObject);
        }
        // Adds the part on top to the QualifiedName at offset-2, in place, skipping the separator
        // at offset-1.
        case 155: {
            com.dorlafen.global.QualifiedName derivativeObject = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 2)).value);
            String derivativeName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            derivativeObject.append(derivativeName);
            return new ParseValue(47, derivativeObject);
        }
        // Starts a String list, with room for 10, that case 157 grows.
        case 156: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(columnName);
            return new ParseValue(80, callSet);
        }
        case 157: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            callSet.add(columnName);
            return new ParseValue(80, callSet);
        }
        // A select item without an alias passes on unchanged.
        case 158: {
            Object saveIdentifier = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(72, saveIdentifier);
        }
        // Alias directly after the value. wrapNamed turns the pair into one aliased ColumnRef.
        case 159: {
            Object saveConstValue = ((ParseValue) stack.peek(offset - 1)).value;
            com.valsalia.expression.ColumnRef named = wrapNamed(saveConstValue, ((String) ((ParseValue) stack.peek(offset - 0)).value));
            return new ParseValue(72, named);
        }
        // Alias after an extra word at offset-1. It is the same as case 159 with the value two
        // below the top.
        case 160: {
            Object saveConstValue = ((ParseValue) stack.peek(offset - 2)).value;
            com.valsalia.expression.ColumnRef named = wrapNamed(saveConstValue, ((String) ((ParseValue) stack.peek(offset - 0)).value));
            return new ParseValue(72, named);
        }
        // Cases 161 and 162 give a String array under the same tag as select items: empty here,
        // one name in case 162. The array type sets them apart from the ColumnRef values of cases
        // 159 and 160.
        case 161: {
            String[] createColumnDef = new String[]{};
            return new ParseValue(72, createColumnDef);
        }
        case 162: {
            String saveLIParam = (String) ((ParseValue) stack.peek(offset - 1)).value;
            String[] createColumnDef = new String[]{saveLIParam};
            return new ParseValue(72, createColumnDef);
        }
        // Cases 163 to 165 fill tag 87 with a Boolean flag or a list; FALSE when nothing is
        // written.
        case 163: {
            Boolean saveForUpdate = ((Boolean) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(87, saveForUpdate);
        }
        case 164: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifier = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(87, saveListOfIdentifier);
        }
        case 165: {
            Boolean saveForUpdate = Boolean.FALSE;
            return new ParseValue(87, saveForUpdate);
        }
        // Cases 166 and 167 give null or TRUE, with no FALSE state.
        case 166: {
            return new ParseValue(48, null);
        }
        case 167: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(48, saveForUpdate);
        }
        case 168: {
            return new ParseValue(88, null);
        }
        // A plain Number is passed on as it stands.
        case 169: {
            Number saveOSParam = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(88, saveOSParam);
        }
        // The Number at offset-1 must be from 0 to 100 inclusive, with the check made on
        // intValue(). It is then wrapped in a one-element array, so later code gets an Object[]
        // here and a plain Number from case 169.
        case 170: {
            Number n = ((Number) ((ParseValue) stack.peek(offset - 1)).value);
            // For example, 50 gives {50}; 101 and -1 throw. A value such as 100.5 passes, because
            // intValue truncates it to 100, and the stored Number keeps its fraction.
            if (n.intValue() >= 0 && n.intValue() <= 100) {
                Object[] retParams = new Object[]{
                    n
                };
                return new ParseValue(88, retParams);
            } else {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
            }
        }
        // Starts a list, with room for 10, of arbitrary values that case 172 grows in place.
        case 171: {
            Object saveITestParam = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveITestParams = new com.dorlafen.global.ObjectArrayList(10);
            saveITestParams.add(saveITestParam);
            return new ParseValue(81, saveITestParams);
        }
        case 172: {
            com.dorlafen.global.ObjectArrayList saveITestParams = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveITestParam = ((ParseValue) stack.peek(offset - 0)).value;
            saveITestParams.add(saveITestParam);
            return new ParseValue(81, saveITestParams);
        }
        // Cases 173 and 174 build a TableInfo from a single name.
        case 173: {
            String tableName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.valsalia.table.TableInfo saveTable = new com.valsalia.table.TableInfo(tableName);
            return new ParseValue(74, saveTable);
        }
        case 174: {
            String tableName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.valsalia.table.TableInfo saveTable = new com.valsalia.table.TableInfo(tableName);
            return new ParseValue(74, saveTable);
        }
        // A three-part name with parts at offset-4, offset-2 and offset. They go to TableInfo as
        // the first three constructor arguments, with null as the fourth.
        case 175: {
            String loginName = (String) ((ParseValue) stack.peek(offset - 4)).value;
            String databaseName = (String) ((ParseValue) stack.peek(offset - 2)).value;
            String tableName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            // A first part equal to _CURRENT_, in any letter case, becomes null, so TableInfo
            // receives no value for that slot.
            if (loginName.equalsIgnoreCase("_CURRENT_")) {
                loginName = null;
            }
            com.valsalia.table.TableInfo saveTable = new com.valsalia.table.TableInfo(loginName, databaseName, tableName, null);
            return new ParseValue(74, saveTable);
        }
        // A two-part name. The first part goes into the second constructor slot, and _CURRENT_ is
        // turned into null the same way as in case 175.
        case 176: {
            String databaseName = (String) ((ParseValue) stack.peek(offset - 2)).value;
            String tableName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            if (databaseName.equalsIgnoreCase("_CURRENT_")) {
                databaseName = null;
            }
            com.valsalia.table.TableInfo saveTable = new com.valsalia.table.TableInfo(null, databaseName, tableName, null);
            return new ParseValue(74, saveTable);
        }
        case 177: {
            com.valsalia.table.TableInfo tableName = (com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(76, tableName);
        }
        // A derived table in a source list. Case 391 has just added its plan to the end of this
        // depth's list, so the index is that list's size minus 1; the third subquery at this depth
        // gets index 2. elementAt(counter) exists because case 391 pads the lists before adding.
        case 178: {
            DerivedTableRef derivedTable = new DerivedTableRef(((com.dorlafen.global.ObjectArrayList) context.subqueryPlans.elementAt(context.counter)).size() - 1, context.getSession());
            return new ParseValue(76, derivedTable);
        }
        // A chain comparison in brackets is marked as such and returned as a source.
        case 179: {
            ChainedComparison saveMiscCls = (ChainedComparison) ((ParseValue) stack.peek(offset - 1)).value;
            saveMiscCls.parenthesized = true;
            return new ParseValue(76, saveMiscCls);
        }
        // A table function. Its alias string is at offset-3, the body list at offset-1 and the
        // list of operations at offset-6. The session and source text are passed into the new
        // TableFunctionRef.
        case 180: {
            com.dorlafen.global.ObjectArrayList saveDmlOperations = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 6)).value);
            String tablenameAlias = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.dorlafen.global.ObjectArrayList saveFBody = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            TableFunctionRef tableFunction = new TableFunctionRef(tablenameAlias, saveFBody, saveDmlOperations, context.getSession(), context.getSourceText());
            return new ParseValue(76, tableFunction);
        }
        // Cases 181 to 183 are table references with an optional alias. setAlias changes the
        // TableInfo in place.
        case 181: {
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(75, saveTable);
        }
        case 182: {
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            String alias = (String) ((ParseValue) stack.peek(offset - 0)).value;
            setAlias(saveTable, alias);
            return new ParseValue(75, saveTable);
        }
        // The same as case 182 with an extra word at offset-1 between table and alias.
        case 183: {
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 2)).value);
            String alias = (String) ((ParseValue) stack.peek(offset - 0)).value;
            setAlias(saveTable, alias);
            return new ParseValue(75, saveTable);
        }
        // Cases 184 to 186 give any source an optional alias. setAlias ignores sources that are
        // not aliasable, and the source is returned either way.
        case 184: {
            Object saveRelPost = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(77, saveRelPost);
        }
        case 185: {
            Object saveRelPost = ((ParseValue) stack.peek(offset - 1)).value;
            String alias = (String) ((ParseValue) stack.peek(offset - 0)).value;
            setAlias(saveRelPost, alias);
            return new ParseValue(77, saveRelPost);
        }
        case 186: {
            Object saveRelPost = ((ParseValue) stack.peek(offset - 2)).value;
            String alias = (String) ((ParseValue) stack.peek(offset - 0)).value;
            setAlias(saveRelPost, alias);
            return new ParseValue(77, saveRelPost);
        }
        // A join over twelve symbols: left at offset-11, join type string at offset-8, right at
        // offset-6, condition at offset-3 and a trailing string on top. The rest are keywords and
        // brackets.
        case 187: {
            Object saveLPrimary = ((ParseValue) stack.peek(offset - 11)).value;
            String joinType = (String) ((ParseValue) stack.peek(offset - 8)).value;
            Object saveRPrimary = ((ParseValue) stack.peek(offset - 6)).value;
            Object joinCondition = ((ParseValue) stack.peek(offset - 3)).value;
            String temp = (String) ((ParseValue) stack.peek(offset - 0)).value;
            JoinedTable concatenatedTable = new JoinedTable(saveLPrimary, joinType, saveRPrimary, joinCondition, temp, context.getSession());
            return new ParseValue(77, concatenatedTable);
        }
        // The same join with one fewer symbol between the condition and the trailing string, so
        // every offset except the top moves down by one.
        case 188: {
            Object saveLPrimary = ((ParseValue) stack.peek(offset - 10)).value;
            String joinType = (String) ((ParseValue) stack.peek(offset - 7)).value;
            Object saveRPrimary = ((ParseValue) stack.peek(offset - 5)).value;
            Object joinCondition = ((ParseValue) stack.peek(offset - 2)).value;
            String temp = (String) ((ParseValue) stack.peek(offset - 0)).value;
            JoinedTable concatenatedTable = new JoinedTable(saveLPrimary, joinType, saveRPrimary, joinCondition, temp, context.getSession());
            return new ParseValue(77, concatenatedTable);
        }
        // A lateral source: the left side at offset-12 and two QualifiedNames at offset-9 and
        // offset-7. The name list at offset-4 and the trailing string on top go to LateralTable
        // with the session.
        case 189: {
            Object saveLPrimary = ((ParseValue) stack.peek(offset - 12)).value;
            com.dorlafen.global.QualifiedName aliasName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 9)).value);
            com.dorlafen.global.QualifiedName columnName1 = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 7)).value);
            com.dorlafen.global.ObjectArrayList columnName2 = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 4)).value);
            String temp = (String) ((ParseValue) stack.peek(offset - 0)).value;
            LateralTable concatenatedTable = new LateralTable(saveLPrimary, aliasName, columnName1, columnName2, temp, context.getSession());
            return new ParseValue(77, concatenatedTable);
        }
        // The same lateral form one symbol shorter. The offsets shift as between cases 187 and
        // 188.
        case 190: {
            Object saveLPrimary = ((ParseValue) stack.peek(offset - 11)).value;
            com.dorlafen.global.QualifiedName aliasName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 8)).value);
            com.dorlafen.global.QualifiedName columnName1 = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 6)).value);
            com.dorlafen.global.ObjectArrayList columnName2 = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value);
            String temp = (String) ((ParseValue) stack.peek(offset - 0)).value;
            LateralTable concatenatedTable = new LateralTable(saveLPrimary, aliasName, columnName1, columnName2, temp, context.getSession());
            return new ParseValue(77, concatenatedTable);
        }
        // The first link of a comparison chain: two expressions, the operator token's kind, and
        // the last symbol.
        case 191: {
            Object saveNumericValueExpression1 = ((ParseValue) stack.peek(offset - 3)).value;
            ParseValue saveComparisonOp = (ParseValue) stack.peek(offset - 2);
            Object saveNumericValueExpression2 = ((ParseValue) stack.peek(offset - 1)).value;
            Object saveStatementList = ((ParseValue) stack.peek(offset - 0)).value;
            // The flag is true only when the operator token's value is the Boolean.TRUE object
            // itself; the == compares references, so any other Boolean instance counts as false.
            ChainedComparison saveMiscCls = new ChainedComparison(saveNumericValueExpression1, saveNumericValueExpression2, saveComparisonOp.kind, saveComparisonOp.value == Boolean.TRUE, saveStatementList);
            return new ParseValue(61, saveMiscCls);
        }
        // A further link wraps the chain built so far as its left side. For a < b < c, the chain
        // (a<b) becomes the left of a new node with c.
        case 192: {
            ChainedComparison saveMiscCls = (ChainedComparison) ((ParseValue) stack.peek(offset - 3)).value;
            ParseValue saveComparisonOp = (ParseValue) stack.peek(offset - 2);
            Object saveNumericValueExpression2 = ((ParseValue) stack.peek(offset - 1)).value;
            Object saveStatementList = ((ParseValue) stack.peek(offset - 0)).value;
            saveMiscCls = new ChainedComparison(saveMiscCls, saveNumericValueExpression2, saveComparisonOp.kind, saveComparisonOp.value == Boolean.TRUE, saveStatementList);
            return new ParseValue(61, saveMiscCls);
        }
        // Cases 193 to 195 fill one condition symbol: null when absent, a boolean-checked value in
        // case 194, or a list from between brackets in case 195.
        case 193: {
            return new ParseValue(60, null);
        }
        // checkBooleanExpr both validates and resolves, so the stored condition is the resolved
        // value.
        case 194: {
            Object saveQueryPrimary = ((ParseValue) stack.peek(offset - 0)).value;
            Object condition = checkBooleanExpr(saveQueryPrimary, context.getMode(), context.getSourceText());
            return new ParseValue(60, condition);
        }
        case 195: {
            com.dorlafen.global.ObjectArrayList saveTriggerBody = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(60, saveTriggerBody);
        }
        case 196: {
            Object saveQueryPrimary = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(78, saveQueryPrimary);
        }
        case 197: {
            ChainedComparison saveMiscCls = (ChainedComparison) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(78, saveMiscCls);
        }
        // Cases 198 and 199 build a list, with room for 10, one item per element; case 199 adds to
        // the list at offset-2.
        case 198: {
            Object saveStatementList = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierStatementList = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfIdentifierStatementList.add(saveStatementList);
            return new ParseValue(83, saveListOfIdentifierStatementList);
        }
        case 199: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierStatementList = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveStatementList = ((ParseValue) stack.peek(offset - 0)).value;
            saveListOfIdentifierStatementList.add(saveStatementList);
            return new ParseValue(83, saveListOfIdentifierStatementList);
        }
        case 200: {
            Object saveNValue = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfValue = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfValue.add(saveNValue);
            return new ParseValue(93, saveListOfValue);
        }
        case 201: {
            com.dorlafen.global.ObjectArrayList saveListOfValue = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveOI = ((ParseValue) stack.peek(offset - 0)).value;
            saveListOfValue.add(saveOI);
            return new ParseValue(93, saveListOfValue);
        }
        // The value is resolved with the mode and source text before it takes tag 92, so every
        // value carrying that tag is already resolved.
        case 202: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            clause = com.valsalia.expression.Expressions.resolve(clause, context.getMode(), context.getSourceText());
            return new ParseValue(92, clause);
        }
        // Cases 203 to 211 apply column modifiers. Each sets one property on the ColumnDefinition
        // below it and returns the same object, so several modifiers build up on one definition in
        // source order.
        case 203: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(68, saveIdentifier);
        }
        case 204: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 1)).value);
            saveIdentifier.setPrimaryKey(true);
            return new ParseValue(68, saveIdentifier);
        }
        case 205: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 1)).value);
            saveIdentifier.setUnique(true);
            return new ParseValue(68, saveIdentifier);
        }
        case 206: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 1)).value);
            saveIdentifier.setAutoIncrement(true);
            return new ParseValue(68, saveIdentifier);
        }
        case 207: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 2)).value);
            saveIdentifier.setDefault(((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(68, saveIdentifier);
        }
        // A one-word modifier sets nullable to 1. Case 209's two-word modifier sets it to 0.
        case 208: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 1)).value);
            saveIdentifier.setNullable(1);
            return new ParseValue(68, saveIdentifier);
        }
        case 209: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 2)).value);
            saveIdentifier.setNullable(0);
            return new ParseValue(68, saveIdentifier);
        }
        case 210: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 1)).value);
            saveIdentifier.setIdentity(true);
            return new ParseValue(68, saveIdentifier);
        }
        // The comment text is on top; the definition is two below, with a keyword between.
        case 211: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 2)).value);
            saveIdentifier.setComment((String) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(68, saveIdentifier);
        }
        // Cases 212 to 214 add array dimensions to a type.
        case 212: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(70, saveIdentifier);
        }
        // No size is written, so the dimension is set to -1.
        case 213: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 2)).value);
            saveIdentifier.setArrayDimension(-1);
            return new ParseValue(70, saveIdentifier);
        }
        // A written size must be positive after intValue(). 3 sets 3, while 0, -2 or 0.5, which
        // truncates to 0, throw with the value in the message.
        case 214: {
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 3)).value);
            Number n = ((Number) ((ParseValue) stack.peek(offset - 1)).value);
            if (n.intValue() <= 0) {
                throw com.dorlafen.global.SqlErrors.create(new StringBuffer().append("The dimension of array can not be ").append(n).append(".").toString(), 270336);
            }
            saveIdentifier.setArrayDimension(n.intValue());
            return new ParseValue(70, saveIdentifier);
        }
        // Cases 215 to 220 build a ColumnDefinition from a type name, optionally with a length, a
        // precision and scale, or an option string. The Numbers are narrowed with intValue().
        case 215: {
            ColumnDefinition saveIdentifier = ColumnDefinition.fromTypeName((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(69, saveIdentifier);
        }
        case 216: {
            ColumnDefinition saveIdentifier = ColumnDefinition.withLength((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 3)).value, (((Number) ((ParseValue) stack.peek(offset - 1)).value).intValue()));
            return new ParseValue(69, saveIdentifier);
        }
        // Type name at offset-5, precision at offset-3, scale at offset-1, with brackets and a
        // comma between them.
        case 217: {
            com.dorlafen.global.QualifiedName typeName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 5)).value);
            Number precision = ((Number) ((ParseValue) stack.peek(offset - 3)).value);
            Number scale = ((Number) ((ParseValue) stack.peek(offset - 1)).value);
            ColumnDefinition saveIdentifier = ColumnDefinition.withPrecisionAndScale(typeName, precision.intValue(), scale.intValue());
            return new ParseValue(69, saveIdentifier);
        }
        // Cases 218 and 219 differ only in the final Boolean passed to withTypeOption: false here,
        // true there.
        case 218: {
            ColumnDefinition saveIdentifier = ColumnDefinition.withTypeOption((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 3)).value, ((String) ((ParseValue) stack.peek(offset - 1)).value), false);
            return new ParseValue(69, saveIdentifier);
        }
        case 219: {
            ColumnDefinition saveIdentifier = ColumnDefinition.withTypeOption((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 3)).value, ((String) ((ParseValue) stack.peek(offset - 1)).value), true);
            return new ParseValue(69, saveIdentifier);
        }
        case 220: {
            ColumnDefinition saveIdentifier = ColumnDefinition.withTypeOptionAndLength((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 5)).value, ((String) ((ParseValue) stack.peek(offset - 3)).value), (((Number) ((ParseValue) stack.peek(offset - 1)).value).intValue()));
            return new ParseValue(69, saveIdentifier);
        }
        // Cases 221 and 222 fill tag 55 with null, or with a condition checked to be boolean and
        // resolved.
        case 221: {
            return new ParseValue(55, null);
        }
        case 222: {
            Object saveQueryPrimary = ((ParseValue) stack.peek(offset - 0)).value;
            Object condition = checkBooleanExpr(saveQueryPrimary, context.getMode(), context.getSourceText());
            return new ParseValue(55, condition);
        }
        // Cases 223 to 225 let tag 51 hold null, a String list or a single String, so its
        // consumers must accept all three.
        case 223: {
            return new ParseValue(51, null);
        }
        case 224: {
            com.dorlafen.global.ObjectArrayList saveUTParam = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(51, saveUTParam);
        }
        case 225: {
            String saveUTParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(51, saveUTParam);
        }
        // Starts a String list, with room for 10, that case 227 grows after a separator.
        case 226: {
            String saveUTParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList terms = new com.dorlafen.global.ObjectArrayList(10);
            terms.add(saveUTParam);
            return new ParseValue(52, terms);
        }
        case 227: {
            com.dorlafen.global.ObjectArrayList terms = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String saveUS = (String) ((ParseValue) stack.peek(offset - 0)).value;
            terms.add(saveUS);
            return new ParseValue(52, terms);
        }
        // Cases 228 and 229 give null or the list on top.
        case 228: {
            return new ParseValue(49, null);
        }
        case 229: {
            com.dorlafen.global.ObjectArrayList saveUTRule = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(49, saveUTRule);
        }
        // Cases 230 to 232 give a three-state flag: null when absent, otherwise TRUE or FALSE.
        case 230: {
            return new ParseValue(57, null);
        }
        case 231: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(57, saveForUpdate);
        }
        case 232: {
            Boolean saveForUpdate = Boolean.FALSE;
            return new ParseValue(57, saveForUpdate);
        }
        // Cases 233 and 234 give null, or a condition checked to be boolean and resolved.
        case 233: {
            return new ParseValue(56, null);
        }
        case 234: {
            Object saveQueryPrimary = ((ParseValue) stack.peek(offset - 0)).value;
            Object condition = checkBooleanExpr(saveQueryPrimary, context.getMode(), context.getSourceText());
            return new ParseValue(56, condition);
        }
        // Cases 235 to 239 give null or a five-slot spec {partition, flag, TRUE/FALSE, order
        // items, last symbol}.
        case 235: {
            return new ParseValue(53, null);
        }
        // Slot 1 is TRUE when the token at offset-4 has a non-zero kind and null otherwise. Slot 2
        // is TRUE in this rule and in case 238.
        case 236: {
            Object partition = ((ParseValue) stack.peek(offset - 5)).value;
            ParseValue quantifierToken = (ParseValue) stack.peek(offset - 4);
            Object orderItems = ((ParseValue) stack.peek(offset - 2)).value;
            Object frame = ((ParseValue) stack.peek(offset - 0)).value;
            Object spec[] = new Object[]{
                partition, (quantifierToken.kind != 0 ? Boolean.TRUE : null), Boolean.TRUE, orderItems, frame
            };
            return new ParseValue(53, spec);
        }

        // The same spec with FALSE in slot 2. Its order items are one place lower, at offset-3,
        // because the rule's symbols sit in a different order.
        case 237: {
            Object partition = ((ParseValue) stack.peek(offset - 5)).value;
            ParseValue quantifierToken = (ParseValue) stack.peek(offset - 4);
            Object orderItems = ((ParseValue) stack.peek(offset - 3)).value;
            Object frame = ((ParseValue) stack.peek(offset - 0)).value;
            Object spec[] = new Object[]{
                partition, (quantifierToken.kind != 0 ? Boolean.TRUE : null), Boolean.FALSE, orderItems, frame
            };
            return new ParseValue(53, spec);
        }

        // No partition, so slot 0 is null. The other slots are read as in case 236.
        case 238: {
            ParseValue quantifierToken = (ParseValue) stack.peek(offset - 4);
            Object orderItems = ((ParseValue) stack.peek(offset - 2)).value;
            Object frame = ((ParseValue) stack.peek(offset - 0)).value;
            Object spec[] = new Object[]{
                null, (quantifierToken.kind != 0 ? Boolean.TRUE : null), Boolean.TRUE, orderItems, frame
            };
            return new ParseValue(53, spec);
        }

        // No partition and FALSE in slot 2, with order items at offset-3 as in case 237.
        case 239: {
            ParseValue quantifierToken = (ParseValue) stack.peek(offset - 4);
            Object orderItems = ((ParseValue) stack.peek(offset - 3)).value;
            Object frame = ((ParseValue) stack.peek(offset - 0)).value;
            Object spec[] = new Object[]{
                null, (quantifierToken.kind != 0 ? Boolean.TRUE : null), Boolean.FALSE, orderItems, frame
            };
            return new ParseValue(53, spec);
        }

        case 240: {
            return new ParseValue(50, null);
        }
        case 241: {
            com.dorlafen.global.ObjectArrayList saveUTRule = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(50, saveUTRule);
        }
        // Cases 242 to 246 give the pair that case 57 stores as the limit, or null when absent.
        case 242: {
            return new ParseValue(58, null);
        }
        // One value leaves slot 0 null, so 10 gives {null, 10}.
        case 243: {
            Number saveOSParam = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            Object[] limitPair = new Object[]{
                null, saveOSParam
            };
            return new ParseValue(58, limitPair);
        }
        // Two values fill both slots in written order: 5 and 10 give {5, 10}.
        case 244: {
            Number saveOSParam0 = (Number) ((ParseValue) stack.peek(offset - 2)).value;
            Number saveOSParam1 = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            Object[] limitPair = new Object[]{
                saveOSParam0, saveOSParam1
            };
            return new ParseValue(58, limitPair);
        }
        // Cases 245 and 246 use the same shapes with Parameters in place of numbers.
        case 245: {
            com.valsalia.expression.Parameter subquery = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            Object[] limitPair = new Object[]{
                null, subquery
            };
            return new ParseValue(58, limitPair);
        }
        case 246: {
            com.valsalia.expression.Parameter subquery0 = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 2)).value);
            com.valsalia.expression.Parameter subquery1 = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            Object[] limitPair = new Object[]{
                subquery0, subquery1
            };
            return new ParseValue(58, limitPair);
        }
        // Cases 247 and 248 give null or TRUE.
        case 247: {
            return new ParseValue(59, null);
        }
        case 248: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(59, saveForUpdate);
        }
        // Cases 249 and 250 build a list, with room for 10, under tag 95.
        case 249: {
            Object saveStatementList = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierStatementList = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfIdentifierStatementList.add(saveStatementList);
            return new ParseValue(95, saveListOfIdentifierStatementList);
        }
        case 250: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierStatementList = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveStatementList = ((ParseValue) stack.peek(offset - 0)).value;
            saveListOfIdentifierStatementList.add(saveStatementList);
            return new ParseValue(95, saveListOfIdentifierStatementList);
        }
        case 251: {
            Object saveOI = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(94, saveOI);
        }
        // A value in brackets passes on bare.
        case 252: {
            Object objectA = ((ParseValue) stack.peek(offset - 1)).value;
            return new ParseValue(94, objectA);
        }
        // Here the bracketed value is wrapped in a one-element array. unwrapSingle later removes
        // that layer again before binary operators and IN are built.
        case 253: {
            Object objectA = ((ParseValue) stack.peek(offset - 1)).value;
            Object[] wrapped = new Object[]{
                objectA
            };
            return new ParseValue(94, wrapped);
        }
        // Cases 254 to 291 build the main expression symbol, tag 96, from literals, names, lists,
        // operators and predicates.
        case 254: {
            Number n = ((Number) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, n);
        }
        case 255: {
            String s = ((String) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, s);
        }
        // A QualifiedName becomes a ColumnRef. Other leaf values pass as they are, null included
        // in case 258.
        case 256: {
            com.dorlafen.global.QualifiedName columnName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 0)).value);
            Object objectA = new com.valsalia.expression.ColumnRef(columnName);
            return new ParseValue(96, objectA);
        }
        case 257: {
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(96, saveNumericValueExpression);
        }
        case 258: {
            return new ParseValue(96, null);
        }

        case 259: {
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(96, saveNumericValueExpression);
        }

        case 260: {
            com.valsalia.expression.Parameter subquery = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, subquery);
        }
        // A bracketed list. A single item is returned bare, and two or more become an Object[]
        // row. (a) gives a, and (a, b) gives {a, b}.
        case 261: {
            com.dorlafen.global.ObjectArrayList clause = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            if (clause.size() == 1) {
                Object clause0 = clause.elementAt(0);
                return new ParseValue(96, clause0);
            }
            // An empty list would give an empty array here, which unwrapSingle leaves unchanged.
            Object[] clause0 = clause.toArray();
            return new ParseValue(96, clause0);
        }
        // The list elements become the arguments of FunctionCall -2, in list order.
        case 262: {
            com.dorlafen.global.ObjectArrayList clause = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            com.valsalia.expression.FunctionCall clause0 = new com.valsalia.expression.FunctionCall(-2, clause.toArray());
            return new ParseValue(96, clause0);
        }
        // Cases 263 to 275 build binary expressions through evalBinary. Most use a fixed operator
        // code, so both operands are unwrapped first.
        case 263: {
            Object clause = evalBinary(1051, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 264: {
            Object clause = evalBinary(1061, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 265: {
            Object clause = evalBinary(1062, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 266: {
            Object clause = evalBinary(1052, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 267: {
            Object clause = evalBinary(1053, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 268: {
            Object clause = evalBinary(1054, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 269: {
            Object clause = evalBinary(1055, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 270: {
            Object clause = evalBinary(1036, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        // Cases 271 to 273 take the operator code from the middle token's kind, so one rule serves
        // several operators.
        case 271: {
            Object left = ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue operator = (ParseValue) stack.peek(offset - 1);
            Object right = ((ParseValue) stack.peek(offset - 0)).value;
            Object clause = evalBinary(operator.kind, left, right);
            return new ParseValue(96, clause);
        }
        case 272: {
            Object left = ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue operator = (ParseValue) stack.peek(offset - 1);
            Object right = ((ParseValue) stack.peek(offset - 0)).value;
            Object clause = evalBinary(operator.kind, left, right);
            return new ParseValue(96, clause);
        }
        case 273: {
            Object left = ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue operator = (ParseValue) stack.peek(offset - 1);
            Object right = ((ParseValue) stack.peek(offset - 0)).value;
            Object clause = evalBinary(operator.kind, left, right);
            return new ParseValue(96, clause);
        }
        case 274: {
            Object clause = evalBinary(1042, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 275: {
            Object clause = evalBinary(1043, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        // Cases 276, 277 and 279 build unary expressions with fixed codes. Case 278 passes its
        // operand through with no node.
        case 276: {
            Object clause = com.valsalia.expression.Expressions.unary(1041, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 277: {
            Object clause = com.valsalia.expression.Expressions.unary(1026, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        case 278: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(96, clause);
        }
        case 279: {
            Object clause = com.valsalia.expression.Expressions.unary(1058, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }

        // The middle symbol picks the code: 1077 when its value is null, 1076 when it holds any
        // Boolean.
        case 280: {
            Object clause = ((ParseValue) stack.peek(offset - 2)).value;
            Boolean nullWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            clause = com.valsalia.expression.Expressions.unary((nullWord == null ? 1077 : 1076), clause);
            return new ParseValue(96, clause);
        }
        // An IN test. The left operand must be a single value after unwrapSingle, and a row of two
        // or more is a syntax error.
        case 281: {
            Object clause = ((ParseValue) stack.peek(offset - 2)).value;
            Boolean notWord = (Boolean) ((ParseValue) stack.peek(offset - 1)).value;
            Object setExpr = ((ParseValue) stack.peek(offset - 0)).value;
            clause = unwrapSingle(clause);
            if (clause instanceof Object[]) {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error on IN expression.", 270336);
            }
            // A one-element right side is unwrapped too, so a single bracketed subquery reaches
            // the check below as a SubqueryExpr.
            setExpr = unwrapSingle(setExpr);
            if (setExpr instanceof SubqueryExpr) {
                ((SubqueryExpr) setExpr).operator = 1081;
            }
            // The optional flag goes to Predicate.inList unchanged, null when the word is absent.
            com.valsalia.expression.Predicate clause0 = com.valsalia.expression.Predicate.inList(clause, notWord, setExpr);
            return new ParseValue(96, clause0);
        }
        // Applies the same single-value check to the operand at offset-3. The result is only a
        // Boolean: FALSE when the middle symbol is null, TRUE otherwise.
        case 282: {
            Object operand = ((ParseValue) stack.peek(offset - 3)).value;
            Boolean notWord = (Boolean) ((ParseValue) stack.peek(offset - 2)).value;
            if (unwrapSingle(operand) instanceof Object[]) {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error on IN expression.", 270336);
            }
            notWord = notWord == null ? Boolean.FALSE : Boolean.TRUE;
            return new ParseValue(96, notWord);
        }
        // The operand is at offset-3, the match token at offset-2, the pattern at offset-1 and the
        // escape on top. The token gives both the kind and a Boolean flag to Predicate.like.
        case 283: {
            Object clause = ((ParseValue) stack.peek(offset - 3)).value;
            ParseValue likeWord = (ParseValue) stack.peek(offset - 2);
            Object clause0 = ((ParseValue) stack.peek(offset - 1)).value;
            Character escape = ((Character) ((ParseValue) stack.peek(offset - 0)).value);
            clause = com.valsalia.expression.Predicate.like(likeWord.kind, clause, clause0, escape, ((Boolean) likeWord.value));
            return new ParseValue(96, clause);
        }
        case 284: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(96, clause);
        }
        // Eight symbols: the flag at offset-7, the operand at offset-5, the bounds at offset-3 and
        // offset-1. The last argument is Boolean.TRUE here and null in case 286.
        case 285: {
            Boolean notWord = ((Boolean) ((ParseValue) stack.peek(offset - 7)).value);
            Object clause = com.valsalia.expression.Predicate.between(((ParseValue) stack.peek(offset - 5)).value, notWord, ((ParseValue) stack.peek(offset - 3)).value, ((ParseValue) stack.peek(offset - 1)).value, Boolean.TRUE);
            return new ParseValue(96, clause);
        }
        case 286: {
            Object clause = com.valsalia.expression.Predicate.between(((ParseValue) stack.peek(offset - 4)).value, ((Boolean) ((ParseValue) stack.peek(offset - 3)).value), ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value, null);
            return new ParseValue(96, clause);
        }
        case 287: {
            SubqueryExpr clause = ((SubqueryExpr) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(96, clause);
        }
        // The subquery is tagged 1082 and then wrapped in a Predicate of the same code with the
        // optional flag.
        case 288: {
            Boolean notWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            Object clause = ((SubqueryExpr) ((ParseValue) stack.peek(offset - 0)).value);
            ((SubqueryExpr) clause).operator = 1082;
            com.valsalia.expression.Predicate clause0 = new com.valsalia.expression.Predicate(1082, notWord, clause);
            return new ParseValue(96, clause0);
        }
        // Cases 289 and 290 tag the subquery with 1083 or 1084 and return it without a wrapper.
        case 289: {
            Object clause = ((SubqueryExpr) ((ParseValue) stack.peek(offset - 0)).value);
            ((SubqueryExpr) clause).operator = 1083;
            return new ParseValue(96, clause);
        }
        case 290: {
            Object clause = ((SubqueryExpr) ((ParseValue) stack.peek(offset - 0)).value);
            ((SubqueryExpr) clause).operator = 1084;
            return new ParseValue(96, clause);
        }
        // The same index chaining as case 51, applied to any expression. A base that is already a
        // 1201 predicate gets its parameter array extended through ArraySearch.append.
        case 291: {
            Object clause = ((ParseValue) stack.peek(offset - 3)).value;
            Object param = ((ParseValue) stack.peek(offset - 1)).value;
            Object[] filterClause;
            // Any other base starts a one-element parameter array, so a single index on expression
            // e gives Predicate(1201, e, {param}).
            if ((clause instanceof com.valsalia.expression.Predicate) && ((com.valsalia.expression.Predicate) clause).operator == 1201) {
                com.valsalia.expression.Predicate existing = (com.valsalia.expression.Predicate) clause;
                clause = existing.left;
                filterClause = com.dorlafen.global.ArraySearch.append((Object[]) existing.right, param);
            } else {
                filterClause = new Object[]{
                    param
                };
            }
            com.valsalia.expression.Predicate clause0 = new com.valsalia.expression.Predicate(1201, clause, filterClause);
            return new ParseValue(96, clause0);
        }

        // Cases 292 to 305 build function calls under tag 104. Here the name at offset-2 is given
        // to Expressions.function with no arguments.
        case 292: {
            Object clause = com.valsalia.expression.Expressions.function(((String) ((ParseValue) stack.peek(offset - 2)).value));
            return new ParseValue(104, clause);
        }

        // An aggregate with null as the second argument. The lists at offset-3 and offset-2 and
        // the string at offset-1 go in order.
        case 293: {
            Object clause = com.valsalia.expression.Expressions.aggregate(((String) ((ParseValue) stack.peek(offset - 5)).value), null, ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value), ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value), ((String) ((ParseValue) stack.peek(offset - 1)).value));
            return new ParseValue(104, clause);
        }
        // The same aggregate with Boolean.TRUE as the second argument. The name is one symbol
        // lower, at offset-6, because of the extra word.
        case 294: {
            String funcName = (String) ((ParseValue) stack.peek(offset - 6)).value;
            com.dorlafen.global.ObjectArrayList saveNumericValueExpressions = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.ObjectArrayList saveFilters = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String subSqlClause = ((String) ((ParseValue) stack.peek(offset - 1)).value);
            Object clause = com.valsalia.expression.Expressions.aggregate(funcName, Boolean.TRUE, saveNumericValueExpressions, saveFilters, subSqlClause);
            return new ParseValue(104, clause);
        }
        // The star form is allowed only for COUNT, in any letter case, and passes a one-element
        // array holding null as its argument list. Any other name is a syntax error.
        case 295: {
            String funcName = (String) ((ParseValue) stack.peek(offset - 3)).value;
            if (funcName.equalsIgnoreCase("COUNT")) {
                Object clause = com.valsalia.expression.Expressions.functionWithArgs(funcName, new Object[1]);
                return new ParseValue(104, clause);
            } else {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
            }

        }

        case 296: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.callWithMode(((String) ((ParseValue) stack.peek(offset - 6)).value), ((ParseValue) stack.peek(offset - 4)).value, ((ParseValue) stack.peek(offset - 2)).value, ((String) ((ParseValue) stack.peek(offset - 1)).value));
            return new ParseValue(104, clause);
        }

        case 297: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.callWithThreeArguments(((String) ((ParseValue) stack.peek(offset - 7)).value), ((ParseValue) stack.peek(offset - 5)).value, ((ParseValue) stack.peek(offset - 3)).value, ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(104, clause);
        }
        case 298: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.callWithTwoArguments(((String) ((ParseValue) stack.peek(offset - 5)).value), ((ParseValue) stack.peek(offset - 3)).value, ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(104, clause);
        }
        // Cases 299 to 301 build a cast. Precision and scale default to 0 when not written and are
        // narrowed with intValue().
        case 299: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.cast(((ParseValue) stack.peek(offset - 3)).value, ((String) ((ParseValue) stack.peek(offset - 1)).value), 0, 0);
            return new ParseValue(104, clause);
        }
        case 300: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.cast(((ParseValue) stack.peek(offset - 6)).value, ((String) ((ParseValue) stack.peek(offset - 4)).value), (((Number) ((ParseValue) stack.peek(offset - 2)).value).intValue()), 0);
            return new ParseValue(104, clause);
        }
        case 301: {
            Object x = ((ParseValue) stack.peek(offset - 8)).value;
            String typeName = (String) ((ParseValue) stack.peek(offset - 6)).value;
            Number precision = (Number) ((ParseValue) stack.peek(offset - 4)).value;
            Number scale = (Number) ((ParseValue) stack.peek(offset - 2)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.cast(x, typeName, (precision.intValue()), (scale.intValue()));
            return new ParseValue(104, clause);
        }
        // The bracketed operand becomes the one argument of FunctionCall 103.
        case 302: {
            Object numeric = ((ParseValue) stack.peek(offset - 1)).value;
            com.valsalia.expression.FunctionCall clause = new com.valsalia.expression.FunctionCall(103, new Object[]{
                numeric
            });
            return new ParseValue(104, clause);
        }
        // Cases 303 to 305 build trim calls. This rule passes the string at offset-3 as the second
        // argument and fixes the third to "BOTH".
        case 303: {
            String type = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.trim(((ParseValue) stack.peek(offset - 1)).value, type, "BOTH");
            return new ParseValue(104, clause);
        }
        // Fixes the second argument to a single space and passes the string at offset-3 as the
        // third.
        case 304: {
            String type = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.trim(((ParseValue) stack.peek(offset - 1)).value, " ", type);
            return new ParseValue(104, clause);
        }
        // Passes both strings: the one at offset-3 as the second argument and the one at offset-4
        // as the third.
        case 305: {
            String type1 = (String) ((ParseValue) stack.peek(offset - 4)).value;
            String type2 = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.trim(((ParseValue) stack.peek(offset - 1)).value, type2, type1);
            return new ParseValue(104, clause);
        }
        // Cases 306 and 307 give null or the quantifier String.
        case 306: {
            Object nullValue = null;
            return new ParseValue(106, nullValue);
        }
        case 307: {
            String setQuantifier = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(106, setQuantifier);
        }
        // Cases 308 to 311 build two kinds of list, each with room for 10, grown in place after a
        // separator.
        case 308: {
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfNumericValueExpression = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfNumericValueExpression.add(saveNumericValueExpression);
            return new ParseValue(118, saveListOfNumericValueExpression);
        }
        case 309: {
            com.dorlafen.global.ObjectArrayList saveListOfNumericValueExpression = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            saveListOfNumericValueExpression.add(saveNumericValueExpression);
            return new ParseValue(118, saveListOfNumericValueExpression);
        }
        case 310: {
            Object saveUTV = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList saveListOfUTV = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfUTV.add(saveUTV);
            return new ParseValue(119, saveListOfUTV);
        }
        case 311: {
            com.dorlafen.global.ObjectArrayList saveListOfUTV = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object saveUTV = ((ParseValue) stack.peek(offset - 0)).value;
            saveListOfUTV.add(saveUTV);
            return new ParseValue(119, saveListOfUTV);
        }
        case 312: {
            Object saveSS = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(123, saveSS);
        }
        // Cases 313 and 314 wrap the value in a collate call with the name on top. Case 314 skips
        // one more symbol between them.
        case 313: {
            Object clause = com.valsalia.expression.FunctionCall.collate(((ParseValue) stack.peek(offset - 1)).value, ((String) ((ParseValue) stack.peek(offset - 0)).value));
            return new ParseValue(123, clause);
        }
        case 314: {
            Object clause = com.valsalia.expression.FunctionCall.collate(((ParseValue) stack.peek(offset - 2)).value, ((String) ((ParseValue) stack.peek(offset - 0)).value));
            return new ParseValue(123, clause);
        }

        case 315: {
            Number n = ((Number) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(91, n);
        }

        case 316: {
            Number n = ((Number) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(91, n);
        }

        // A backslash is the escape character when none is written.
        case 317: {
            Character escape = new Character('\\');
            return new ParseValue(102, escape);
        }
        // A written escape must reach this action as a Character, and any other literal, a longer
        // string for example, is a syntax error.
        case 318: {
            Object ch = ((ParseValue) stack.peek(offset - 0)).value;
            if (ch instanceof Character) {
                Character escape = (Character) ch;
                return new ParseValue(102, escape);
            } else {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            }
        }
        // The type word at offset-2 and the literal at offset-1 become one typed literal through
        // FunctionCall.typedLiteral.
        case 319: {
            String typeWord = (String) ((ParseValue) stack.peek(offset - 2)).value;
            Object literal = ((ParseValue) stack.peek(offset - 1)).value;
            Object clause = com.valsalia.expression.FunctionCall.typedLiteral(typeWord, literal);
            return new ParseValue(98, clause);
        }
        case 320: {
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(100, saveNumericValueExpression);
        }
        case 321: {
            com.valsalia.expression.Parameter subquery = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(100, subquery);
        }
        // The quantifier string becomes the single argument of the named function.
        case 322: {
            String functionName = (String) ((ParseValue) stack.peek(offset - 3)).value;
            String setQuantifier = (String) ((ParseValue) stack.peek(offset - 1)).value;
            Object clause = com.valsalia.expression.Expressions.functionWithArgs(functionName, new Object[]{
                setQuantifier
            });
            return new ParseValue(100, clause);
        }
        case 323: {
            String functionName = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.Parameter parameter = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 1)).value);
            Object clause = com.valsalia.expression.Expressions.functionWithArgs(functionName, new Object[]{
                parameter
            });
            return new ParseValue(100, clause);
        }
        case 324: {
            Object objectA = ((ParseValue) stack.peek(offset - 1)).value;
            return new ParseValue(100, objectA);
        }
        case 325: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(101, columnName);
        }
        // Builds binary 1061 over the value at offset-2 and the name string on top. Both pass
        // through unwrapSingle.
        case 326: {
            Object clause = evalBinary(1061, ((ParseValue) stack.peek(offset - 2)).value, (String) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(101, clause);
        }
        // Starts a list holding a single null, with room for 10.
        case 327: {
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(null);
            return new ParseValue(125, callSet);
        }
        // Starts a list holding the value on top.
        case 328: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(clause);
            return new ParseValue(125, callSet);
        }
        // Adds two items at once, the value at offset-2 and then the one on top, so the list grows
        // by pairs after its first entry.
        case 329: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 4)).value);
            Object clause = ((ParseValue) stack.peek(offset - 2)).value;
            Object callName = ((ParseValue) stack.peek(offset - 0)).value;
            callSet.add(clause);
            callSet.add(callName);
            return new ParseValue(125, callSet);
        }
        case 330: {
            com.dorlafen.global.ObjectArrayList callSet = (com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value;
            return new ParseValue(124, callSet);
        }
        // Adds the value at offset-1 to the list at offset-3.
        case 331: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value);
            Object objectA = ((ParseValue) stack.peek(offset - 1)).value;
            callSet.add(objectA);
            return new ParseValue(124, callSet);
        }
        // The flag at offset-4, the column list at offset-3 and the string at offset-2 go to
        // TableFileStatement with the table on top. The column list is null when case 333 matched.
        case 332: {
            Boolean distinct = ((Boolean) ((ParseValue) stack.peek(offset - 4)).value);
            com.dorlafen.global.ObjectArrayList columns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value);
            String saveMFN = (String) ((ParseValue) stack.peek(offset - 2)).value;
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            TableFileStatement tableFile = new TableFileStatement(distinct, table, saveMFN, columns);
            return new ParseValue(21, tableFile);
        }
        case 333: {
            return new ParseValue(108, null);
        }
        case 334: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(108, callSet);
        }
        // Starts a list, with room for 10, of column names.
        case 335: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(columnName);
            return new ParseValue(107, callSet);
        }
        case 336: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            callSet.add(columnName);
            return new ParseValue(107, callSet);
        }
        // A name with a length is stored as a {name, length} array in the same list as plain
        // names. Case 348 reads that shape, setting the name from slot 0 and prefixLength from the
        // Number in slot 1.
        case 337: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 3)).value;
            Number length = (Number) ((ParseValue) stack.peek(offset - 1)).value;
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(new Object[]{
                columnName, length
            });
            return new ParseValue(107, callSet);
        }
        // Adds a {name, length} array to the list at offset-5.
        case 338: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 5)).value);
            String columnName = (String) ((ParseValue) stack.peek(offset - 3)).value;
            Number length = (Number) ((ParseValue) stack.peek(offset - 1)).value;
            callSet.add(new Object[]{
                columnName, length
            });
            return new ParseValue(107, callSet);
        }
        // The column list at offset-2 goes with the table on top into TableColumnListStatement.
        case 339: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            TableColumnListStatement columnList = new TableColumnListStatement(table, callSet);
            return new ParseValue(22, columnList);
        }
        case 340: {
            return new ParseValue(109, null);
        }
        case 341: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(109, callSet);
        }
        case 342: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(73, columnName);
        }
        // Joins the two names with a dot into one String, so t and c give "t.c".
        case 343: {
            String tablename = (String) ((ParseValue) stack.peek(offset - 2)).value;
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            Object callName = tablename + "." + columnName;
            return new ParseValue(73, callName);
        }
        // Starts a String list, with room for 10, that case 345 grows.
        case 344: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(columnName);
            return new ParseValue(82, callSet);
        }
        case 345: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            callSet.add(columnName);
            return new ParseValue(82, callSet);
        }
        case 346: {
            Object nullValue = null;
            return new ParseValue(113, nullValue);
        }
        case 347: {
            String saveUS = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(113, saveUS);
        }
        // CREATE INDEX. The names list at offset-6 and the column list at offset-1 are matched by
        // position, after the two lengths are brought to agree. A creating token of kind 1 passes
        // Boolean.TRUE to the statement, and any other kind passes null.
        case 348: {
            ParseValue createToken = (ParseValue) stack.peek(offset - 8);
            Boolean isUnique = ((Boolean) ((ParseValue) stack.peek(offset - 7)).value);
            com.dorlafen.global.ObjectArrayList indexNameList = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 6)).value);
            String aIndexName = (String) ((ParseValue) stack.peek(offset - 5)).value;
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierTerm = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            if (indexNameList.size() != saveListOfIdentifierTerm.size()) {
                // More names than columns always fails, and the message gives how many expressions
                // are missing: 3 names and 1 column reports 2.
                if (indexNameList.size() > saveListOfIdentifierTerm.size()) {
                    throw com.dorlafen.global.SqlErrors.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (indexNameList.size() - saveListOfIdentifierTerm.size()) + " index expression.", 270336);
                }
                if (indexNameList.size() < saveListOfIdentifierTerm.size()) {
                    boolean fail = true;
                    // Fewer names than columns is accepted only with exactly one name, and only
                    // when every column merges into a single key. In all other cases the error
                    // gives how many names are missing.
                    if (indexNameList.size() == 1) {
                        //eg. CREATE INDEX t1_i2 ON t1(c1, c2)
                        //merge plain column expressions of the same kind into one composite index key
                        IndexColumn col = new IndexColumn();
                        com.valsalia.expression.ColumnRef[] cols = new com.valsalia.expression.ColumnRef[saveListOfIdentifierTerm.size()];
                        boolean[] descending = new boolean[cols.length];
                        int i = 0;
                        // The loop stops at the first column that has an option, whose expression
                        // is not a ColumnRef, or whose indexType differs from the first column's.
                        // i then stays below the list size, and the merge is skipped.
                        for (; i < cols.length; i++) {
                            IndexColumn current = (IndexColumn) saveListOfIdentifierTerm.elementAt(i);
                            if (current.option != null || !(current.expression instanceof com.valsalia.expression.ColumnRef)) {
                                break;
                            }
                            if (i == 0) {
                                current = (IndexColumn) saveListOfIdentifierTerm.elementAt(i);
                                col.copyFrom(current);
                            } else if (col.indexType != current.indexType) {
                                break;
                            }
                            cols[i] = (com.valsalia.expression.ColumnRef) current.expression;
                            // Only the first entry of each column's descending array is used. Case
                            // 352 always creates that array with one element.
                            descending[i] = current.descending[0];
                        }
                        // The merge happens only when every column qualified. The list is then
                        // replaced by the single merged column, which holds the ColumnRef array,
                        // one descending flag per column, and a joined text. Name i1 over plain
                        // columns c1 and c2 of the same type gives one IndexColumn over {c1, c2}.
                        if (i == saveListOfIdentifierTerm.size()) {
                            saveListOfIdentifierTerm.clear();
                            saveListOfIdentifierTerm.add(col);
                            col.expression = cols;
                            col.descending = descending;
                            col.expressionText = com.valsalia.expression.Expressions.joinNames(cols);
                            fail = false;
                        }
                    }
                    if (fail) {
                        throw com.dorlafen.global.SqlErrors.create("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed " + (saveListOfIdentifierTerm.size() - indexNameList.size()) + " indexName.", 270336);
                    }
                }
            }
            // The two lists now have equal length, so each column gets the name at its own index.
            IndexColumn[] indexDefinition = new IndexColumn[saveListOfIdentifierTerm.size()];
            saveListOfIdentifierTerm.copyTo(indexDefinition);
            for (int i = 0; i < indexDefinition.length; i++) {
                Object name = indexNameList.elementAt(i);
                // A {name, length} entry sets the name and a prefixLength narrowed with
                // intValue(). A plain entry sets the name with prefixLength 0.
                if (name instanceof Object[]) {
                    indexDefinition[i].setName(((Object[]) name)[0]);
                    indexDefinition[i].prefixLength = (((Number) ((Object[]) name)[1]).intValue());
                } else {
                    indexDefinition[i].setName(name);
                    indexDefinition[i].prefixLength = 0;
                }
            }
            CreateIndexStatement createIndex = new CreateIndexStatement(isUnique, saveTable, aIndexName, (createToken.kind == 1 ? Boolean.TRUE : null), indexDefinition);
            return new ParseValue(20, createIndex);
        }
        // Cases 349 and 350 build the list, with room for 10, that case 348 reads from offset-1.
        case 349: {
            IndexColumn definition = ((IndexColumn) ((ParseValue) stack.peek(offset - 0)).value);
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierDefinition = new com.dorlafen.global.ObjectArrayList(10);
            saveListOfIdentifierDefinition.add(definition);
            return new ParseValue(110, saveListOfIdentifierDefinition);
        }
        case 350: {
            com.dorlafen.global.ObjectArrayList saveListOfIdentifierDefinition = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            IndexColumn saveIdentifierDefinition = ((IndexColumn) ((ParseValue) stack.peek(offset - 0)).value);
            saveListOfIdentifierDefinition.add(saveIdentifierDefinition);
            return new ParseValue(110, saveListOfIdentifierDefinition);
        }
        // Sets the expression at offset-1, and its toString text, on the IndexColumn built by case
        // 352.
        case 351: {
            Object order = ((ParseValue) stack.peek(offset - 1)).value;
            IndexColumn columnName = ((IndexColumn) ((ParseValue) stack.peek(offset - 0)).value);
            columnName.expressionText = order.toString();
            columnName.expression = order;
            return new ParseValue(111, columnName);
        }
        // Builds the settings for one index column from three optional flags and an optional
        // option object.
        case 352: {
            Boolean saveOnlyUsed = ((Boolean) ((ParseValue) stack.peek(offset - 3)).value);
            Boolean isLocal = ((Boolean) ((ParseValue) stack.peek(offset - 2)).value);
            Boolean isDescending = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            Object order = ((ParseValue) stack.peek(offset - 0)).value;
            IndexColumn columnName = new IndexColumn();
            // indexType starts at 1. A non-null first flag makes it 2 and a non-null second flag
            // makes it 4. The second check runs last, so when both flags are present the type is
            // 4.
            columnName.indexType = 1;
            if (saveOnlyUsed != null) {
                columnName.indexType = 2;
            }
            if (isLocal != null) {
                columnName.indexType = 4;
            }
            // A non-null third flag makes descending true; null gives false.
            columnName.descending = new boolean[]{isDescending == null ? false : true};
            // The option and its toString text are stored only when present. That presence is what
            // case 348 checks before merging columns.
            if (order != null) {
                columnName.optionText = order.toString();
                columnName.option = order;
            }
            return new ParseValue(112, columnName);
        }
        // Cases 353 to 361 give flags under tags 114 to 117: null when absent, otherwise TRUE, or
        // any value for tag 117.
        case 353: {
            return new ParseValue(114, null);
        }
        case 354: {
            return new ParseValue(114, null);
        }
        case 355: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(114, saveForUpdate);
        }
        case 356: {
            return new ParseValue(115, null);
        }
        case 357: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(115, saveForUpdate);
        }
        case 358: {
            return new ParseValue(116, null);
        }
        case 359: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(116, saveForUpdate);
        }
        case 360: {
            return new ParseValue(117, null);
        }
        case 361: {
            Object type = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(117, type);
        }
        case 362: {
            Boolean saveQueryPrimary = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            String databaseName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            CreateDatabaseStatement createDatabase = new CreateDatabaseStatement(saveQueryPrimary, databaseName);
            return new ParseValue(23, createDatabase);
        }
        case 363: {
            String columnName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(79, columnName);
        }
        // Joins two path parts with exactly one '/' added when neither side has one. "a" and "b"
        // give "a/b". The parts are only concatenated when the parent ends with '/' or the child
        // starts with one, so "a/" and "/b" give "a//b".
        case 364: {
            String parentPath = (String) ((ParseValue) stack.peek(offset - 2)).value;
            String savePSName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            Object columnName;
            if (parentPath.endsWith("/") || savePSName.startsWith("/")) {
                columnName = parentPath + savePSName;
            }
            else {
                columnName = parentPath + "/" + savePSName;
            }
            return new ParseValue(79, columnName);
        }
        // Cases 365 and 366 build the statement with a null or written Parameter as its third
        // argument.
        case 365: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            String saveOS = (String) ((ParseValue) stack.peek(offset - 0)).value;
            DropDatabaseStatement dropDatabase = new DropDatabaseStatement(successfulWord, saveOS, null);
            return new ParseValue(24, dropDatabase);
        }
        case 366: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 2)).value);
            String saveOS = (String) ((ParseValue) stack.peek(offset - 1)).value;
            com.valsalia.expression.Parameter inentTestParam = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            DropDatabaseStatement dropDatabase = new DropDatabaseStatement(successfulWord, saveOS, inentTestParam);
            return new ParseValue(24, dropDatabase);
        }
        case 367: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            String saveOSParam = (String) ((ParseValue) stack.peek(offset - 0)).value;
            CreateSchemaStatement createSchema = new CreateSchemaStatement(successfulWord, saveOSParam);
            return new ParseValue(25, createSchema);
        }
        case 368: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            String saveOS = (String) ((ParseValue) stack.peek(offset - 0)).value;
            DropSchemaStatement dropSchema = new DropSchemaStatement(successfulWord, saveOS);
            return new ParseValue(26, dropSchema);
        }
        case 369: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            String catalogName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            CreateCatalogStatement createCatalog = new CreateCatalogStatement(successfulWord, catalogName);
            return new ParseValue(27, createCatalog);
        }
        case 370: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            String catalogName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            DropCatalogStatement dropCatalog = new DropCatalogStatement(successfulWord, catalogName);
            return new ParseValue(28, dropCatalog);
        }
        case 371: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            TruncateTableStatement truncate = new TruncateTableStatement(successfulWord, table);
            return new ParseValue(7, truncate);
        }
        case 372: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            ReindexTableStatement reindex = new ReindexTableStatement(successfulWord, table);
            return new ParseValue(8, reindex);
        }
        case 373: {
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            PackTableStatement pack = new PackTableStatement(table);
            return new ParseValue(9, pack);
        }
        case 374: {
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            ZapTableStatement zap = new ZapTableStatement(table);
            return new ParseValue(10, zap);
        }
        // A general table alteration: the optional flag, the table, and the grouped item map from
        // cases 377 and 378.
        case 375: {
            Boolean successfulWord = ((Boolean) ((ParseValue) stack.peek(offset - 2)).value);
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            com.dorlafen.global.IntKeyMap param = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 0)).value);
            AlterTableStatement alterTable = new AlterTableStatement(successfulWord, table, param);
            return new ParseValue(6, alterTable);
        }
        // A one-item alteration: the map is built here with key 11 holding a one-item list with
        // the name, and FALSE is passed as the flag.
        case 376: {
            com.valsalia.table.TableInfo table = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 2)).value);
            String param = (String) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.IntKeyMap prms = new com.dorlafen.global.IntKeyMap();
            com.dorlafen.global.ObjectArrayList al = new com.dorlafen.global.ObjectArrayList(10);
            al.add(param);
            prms.put(11, al);
            AlterTableStatement alterTable = new AlterTableStatement(Boolean.FALSE, table, prms);
            return new ParseValue(6, alterTable);
        }
        // The first alteration item starts a map in which each key holds a list of values.
        case 377: {
            ParseValue pair = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.IntKeyMap result = new com.dorlafen.global.IntKeyMap();
            com.dorlafen.global.ObjectArrayList al = new com.dorlafen.global.ObjectArrayList(10);
            al.add(pair.value);
            result.put(pair.key, al);
            return new ParseValue(85, result);
        }
        // Items with a key already present are added to that key's list, so repeated items of one
        // kind build up in source order instead of replacing each other. Two items with key k give
        // {k: [first, second]}.
        case 378: {
            com.dorlafen.global.IntKeyMap result = ((com.dorlafen.global.IntKeyMap) ((ParseValue) stack.peek(offset - 2)).value);
            ParseValue pair = (ParseValue) ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList al = (com.dorlafen.global.ObjectArrayList) result.get(pair.key);
            if (al == null) {
                al = new com.dorlafen.global.ObjectArrayList(10);
                result.put(pair.key, al);
            }
            al.add(pair.value);
            return new ParseValue(85, result);
        }
        // Cases 379 to 385 wrap each alteration item as a ParseValue with its own fixed number and
        // a value. For 379 to 381 the value is a ColumnDefinition that takes the name at offset-1.
        case 379: {
            String fun = (String) ((ParseValue) stack.peek(offset - 1)).value;
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            saveIdentifier.setName(fun);
            ParseValue savedToken = new ParseValue(93, saveIdentifier);
            return new ParseValue(86, savedToken);
        }
        case 380: {
            String fun = (String) ((ParseValue) stack.peek(offset - 1)).value;
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            saveIdentifier.setName(fun);
            ParseValue savedToken = new ParseValue(96, saveIdentifier);
            return new ParseValue(86, savedToken);
        }
        case 381: {
            String fun = (String) ((ParseValue) stack.peek(offset - 1)).value;
            ColumnDefinition saveIdentifier = ((ColumnDefinition) ((ParseValue) stack.peek(offset - 0)).value);
            saveIdentifier.setName(fun);
            ParseValue savedToken = new ParseValue(96, saveIdentifier);
            return new ParseValue(86, savedToken);
        }
        case 382: {
            String brief = (String) ((ParseValue) stack.peek(offset - 0)).value;
            ParseValue tok = new ParseValue(67, brief);
            return new ParseValue(86, tok);
        }
        // A pair of names becomes a two-element String array, with the name at offset-2 first.
        case 383: {
            String oldName = (String) ((ParseValue) stack.peek(offset - 2)).value;
            String savePSName = (String) ((ParseValue) stack.peek(offset - 0)).value;
            ParseValue tok = new ParseValue(94, new String[]{
                oldName, savePSName
            });
            return new ParseValue(86, tok);
        }
        case 384: {
            String mfn = (String) ((ParseValue) stack.peek(offset - 0)).value;
            ParseValue tok = new ParseValue(11, mfn);
            return new ParseValue(86, tok);
        }
        case 385: {
            TableConstraint tDefinition = ((TableConstraint) ((ParseValue) stack.peek(offset - 0)).value);
            ParseValue tok = new ParseValue(158, tDefinition);
            return new ParseValue(86, tok);
        }
        // Cases 386 to 389 give null or a fixed Boolean.
        case 386: {
            return new ParseValue(89, null);
        }
        case 387: {
            Boolean saveForUpdate = Boolean.TRUE;
            return new ParseValue(89, saveForUpdate);
        }
        case 388: {
            return new ParseValue(90, null);
        }
        case 389: {
            Boolean saveForUpdate = Boolean.FALSE;
            return new ParseValue(90, saveForUpdate);
        }
        case 390: {
            // entering a nested subquery
            Object arg = null;
            lastToken = (ParseValue) stack.peek(offset - 0);
            // Items of the nested query are now collected at index counter + 1 of the lists, and
            // case 391 lowers the counter again.
            context.counter += 1;
            return new ParseValue(142, arg);
        }
        case 391: {
            // leaving a nested subquery: record its plan and expression one level up
            Object enclosing = (((ParseValue) stack.peek(offset - 2)).value != null ? ((SubqueryExpr) ((ParseValue) stack.peek(offset - 2)).value) : null);
            // The opening token at offset-3 and the closing token on top mark the nested query's
            // span in sqlText.
            ParseValue open = (ParseValue) stack.peek(offset - 3);
            SelectQuery subquery = ((SelectQuery) ((ParseValue) stack.peek(offset - 1)).value);
            ParseValue close = (ParseValue) stack.peek(offset - 0);
            // The stored text runs from the opening token's start to the closing token's end, so
            // both tokens are included. Start 14 and end 30 give characters 14 through 29.
            subquery.sql = context.sqlText.substring((int) open.start, (int) close.end);
            SubqueryPlan plan = new SubqueryPlan(subquery);
            SubqueryExpr subqueryExpr = new SubqueryExpr(subquery.sql);
            // Plans gathered inside this query, at index counter, move onto both the new plan and
            // the query. Both lists are removed at the same index so they stay parallel.
            if (context.subqueryPlans.size() > context.counter) {
                plan.subqueryPlans = subquery.subqueryPlans = SubqueryPlan.fromList((com.dorlafen.global.ObjectArrayList) context.subqueryPlans.removeAt(context.counter));
                subqueryExpr.subqueryExprs = subquery.subqueryExprs = SubqueryExpr.fromList((com.dorlafen.global.ObjectArrayList) context.subqueryExprs.removeAt(context.counter));
            }
            // Pads both lists with empty lists, with room for 5, until each has counter entries,
            // so index counter - 1 exists after the decrement. With counter 2 and one entry, one
            // empty list is added, and the plan goes into element 1.
            while (context.subqueryPlans.size() < context.counter) {
                context.subqueryPlans.add(new com.dorlafen.global.ObjectArrayList(5));
                context.subqueryExprs.add(new com.dorlafen.global.ObjectArrayList(5));
            }
            // Back at the enclosing depth, the plan and its expression are added at the same
            // position in their two lists. Cases 178, 3, 57 and 66 later read or take that
            // position.
            context.counter -= 1;
            ((com.dorlafen.global.ObjectArrayList) context.subqueryPlans.elementAt(context.counter)).add(plan);
            ((com.dorlafen.global.ObjectArrayList) context.subqueryExprs.elementAt(context.counter)).add(subqueryExpr);
            return new ParseValue(43, subqueryExpr);
        }
        // Cases 392 to 398 build table constraints. Each gets a kind code, an optional name that
        // is null in the unnamed forms, and a column list.
        case 392: {
            String constraintName = (String) ((ParseValue) stack.peek(offset - 4)).value;
            com.dorlafen.global.ObjectArrayList columns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            TableConstraint constraint = new TableConstraint(111, constraintName, columns);
            return new ParseValue(141, constraint);
        }
        case 393: {
            com.dorlafen.global.ObjectArrayList columns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            TableConstraint constraint = new TableConstraint(111, null, columns);
            return new ParseValue(141, constraint);
        }
        case 394: {
            String constraintName = (String) ((ParseValue) stack.peek(offset - 4)).value;
            com.dorlafen.global.ObjectArrayList columns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            TableConstraint constraint = new TableConstraint(88, constraintName, columns);
            return new ParseValue(141, constraint);
        }
        case 395: {
            com.dorlafen.global.ObjectArrayList columns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            TableConstraint constraint = new TableConstraint(88, null, columns);
            return new ParseValue(141, constraint);
        }
        // The check constraint has kind 108 and no columns, and its expression from offset-1 is
        // stored separately.
        case 396: {
            String constraintName = (String) ((ParseValue) stack.peek(offset - 5)).value;
            String checkText = (String) ((ParseValue) stack.peek(offset - 2)).value;
            Object checkExpression = ((ParseValue) stack.peek(offset - 1)).value;
            TableConstraint constraint = new TableConstraint(108, constraintName, null);
            constraint.checkExpression = (checkExpression);
            return new ParseValue(141, constraint);
        }
        // A reference constraint of kind 159. The local columns are at offset-7, the referenced
        // table at offset-4 and its columns at offset-2, and the option token's kind is stored as
        // the referential action.
        case 397: {
            String constraintName = (String) ((ParseValue) stack.peek(offset - 10)).value;
            com.dorlafen.global.ObjectArrayList localColumns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 7)).value);
            String referencedTable = (String) ((ParseValue) stack.peek(offset - 4)).value;
            com.dorlafen.global.ObjectArrayList referencedColumns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            ParseValue option = (ParseValue) stack.peek(offset - 0);
            TableConstraint constraint = new TableConstraint(159, constraintName, localColumns);
            constraint.referencedTable = referencedTable;
            constraint.referencedColumns = referencedColumns;
            constraint.referentialAction = option.kind;
            return new ParseValue(141, constraint);
        }
        // The same constraint with no option token. The two column lists must have the same
        // length, and a mismatch raises code 270337.
        case 398: {
            String constraintName = (String) ((ParseValue) stack.peek(offset - 9)).value;
            com.dorlafen.global.ObjectArrayList localColumns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 6)).value);
            String referencedTable = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.dorlafen.global.ObjectArrayList referencedColumns = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            TableConstraint constraint = new TableConstraint(159, constraintName, localColumns);
            constraint.referencedTable = referencedTable;
            constraint.referencedColumns = referencedColumns;
            if (constraint.columns.size() != (constraint.referencedColumns.size())) {
                throw com.dorlafen.global.SqlErrors.create("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list", 270337);
            }
            return new ParseValue(141, constraint);
        }
        case 399: {
            Boolean saveQueryPrimary = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 0)).value);
            DropViewStatement dropView = new DropViewStatement(saveQueryPrimary, saveTable);
            return new ParseValue(42, dropView);
        }
        // Cases 400 to 403 build views from a creating token, a table and a query. A column list
        // at offset-2 is present in cases 401 and 403 and null in the others.
        case 400: {
            ParseValue createToken = (ParseValue) stack.peek(offset - 2);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            SelectQuery saveClause = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            CreateViewStatement createView = new CreateViewStatement(createToken, saveTable, null, saveClause);
            return new ParseValue(41, createView);
        }
        case 401: {
            ParseValue createToken = (ParseValue) stack.peek(offset - 5);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 4)).value);
            com.dorlafen.global.ObjectArrayList columnandtype = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            SelectQuery saveClause = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            CreateViewStatement createView = new CreateViewStatement(createToken, saveTable, columnandtype, saveClause);
            return new ParseValue(41, createView);
        }
        case 402: {
            ParseValue createToken = (ParseValue) stack.peek(offset - 2);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 1)).value);
            SelectQuery saveClause = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            CreateViewStatement createView = new CreateViewStatement(createToken, saveTable, null, saveClause);
            return new ParseValue(41, createView);
        }
        case 403: {
            ParseValue createToken = (ParseValue) stack.peek(offset - 5);
            com.valsalia.table.TableInfo saveTable = ((com.valsalia.table.TableInfo) ((ParseValue) stack.peek(offset - 4)).value);
            com.dorlafen.global.ObjectArrayList columnandtype = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            SelectQuery saveClause = ((SelectQuery) ((ParseValue) stack.peek(offset - 0)).value);
            CreateViewStatement createView = new CreateViewStatement(createToken, saveTable, columnandtype, saveClause);
            return new ParseValue(41, createView);
        }
        // Cases 404 to 436 repeat cases 254 to 286 for a second expression symbol, tag 97, with
        // the same operand unwrapping. This symbol has no subquery cases like 287 to 291.
        case 404: {
            Number intValue = (Number) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(97, intValue);
        }
        case 405: {
            String intValue = (String) ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(97, intValue);
        }
        case 406: {
            com.dorlafen.global.QualifiedName columnName = ((com.dorlafen.global.QualifiedName) ((ParseValue) stack.peek(offset - 0)).value);
            Object objectA = new com.valsalia.expression.ColumnRef(columnName);
            return new ParseValue(97, objectA);
        }
        case 407: {
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(97, saveNumericValueExpression);
        }
		case 408: {
				return new ParseValue(97, null);
		}

        case 409: {
            Object saveNumericValueExpression = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(97, saveNumericValueExpression);
        }

        case 410: {
            com.valsalia.expression.Parameter subquery = ((com.valsalia.expression.Parameter) ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, subquery);
        }
        // A single bracketed item passes on bare, and two or more become an Object[] row, as in
        // case 261.
        case 411: {
            com.dorlafen.global.ObjectArrayList clause = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 1)).value);
            if (clause.size() == 1) {
                Object clause0 = clause.elementAt(0);
                return new ParseValue(97, clause0);
            }
            Object[] clause0 = clause.toArray();
            return new ParseValue(97, clause0);
        }
        case 412: {
            com.dorlafen.global.ObjectArrayList clause = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 0)).value);
            com.valsalia.expression.FunctionCall clause0 = new com.valsalia.expression.FunctionCall(-2, clause.toArray());
            return new ParseValue(97, clause0);
        }
        case 413: {
            Object clause = evalBinary(1051, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 414: {
            Object clause = evalBinary(1061, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 415: {
            Object clause = evalBinary(1062, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 416: {
            Object clause = evalBinary(1052, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 417: {
            Object clause = evalBinary(1053, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 418: {
            Object clause = evalBinary(1054, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 419: {
            Object clause = evalBinary(1055, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 420: {
            Object clause = evalBinary(1036, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 421: {
            Object left = ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue operator = (ParseValue) stack.peek(offset - 1);
            Object right = ((ParseValue) stack.peek(offset - 0)).value;
            Object clause = evalBinary(operator.kind, left, right);
            return new ParseValue(97, clause);
        }
        case 422: {
            Object left = ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue operator = (ParseValue) stack.peek(offset - 1);
            Object right = ((ParseValue) stack.peek(offset - 0)).value;
            Object clause = evalBinary(operator.kind, left, right);
            return new ParseValue(97, clause);
        }
        case 423: {
            Object left = ((ParseValue) stack.peek(offset - 2)).value;
            ParseValue operator = (ParseValue) stack.peek(offset - 1);
            Object right = ((ParseValue) stack.peek(offset - 0)).value;
            Object clause = evalBinary(operator.kind, left, right);
            return new ParseValue(97, clause);
        }
        case 424: {
            Object clause = evalBinary(1042, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 425: {
            Object clause = evalBinary(1043, ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 426: {
            Object clause = com.valsalia.expression.Expressions.unary(1041, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 427: {
            Object clause = com.valsalia.expression.Expressions.unary(1026, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }
        case 428: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(97, clause);
        }
        case 429: {
            Object clause = com.valsalia.expression.Expressions.unary(1058, ((ParseValue) stack.peek(offset - 0)).value);
            return new ParseValue(97, clause);
        }

        case 430: {
            Object clause = ((ParseValue) stack.peek(offset - 2)).value;
            Boolean nullWord = ((Boolean) ((ParseValue) stack.peek(offset - 1)).value);
            clause = com.valsalia.expression.Expressions.unary((nullWord == null ? 1077 : 1076), clause);
            return new ParseValue(97, clause);
        }
        // Unlike case 281, a SubqueryExpr on the right is not given an operator code before
        // Predicate.inList.
        case 431: {
            Object clause = ((ParseValue) stack.peek(offset - 2)).value;
            Boolean notWord = (Boolean) ((ParseValue) stack.peek(offset - 1)).value;
            Object setExpr = ((ParseValue) stack.peek(offset - 0)).value;
            clause = unwrapSingle(clause);
            if (clause instanceof Object[]) {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error on IN expression.", 270336);
            }
            setExpr = unwrapSingle(setExpr);
            com.valsalia.expression.Predicate clause0 = com.valsalia.expression.Predicate.inList(clause, notWord, setExpr);
            return new ParseValue(97, clause0);
        }
        // Returns only a Boolean after the single-value check, as case 282 does.
        case 432: {
            Object operand = ((ParseValue) stack.peek(offset - 3)).value;
            Boolean notWord = (Boolean) ((ParseValue) stack.peek(offset - 2)).value;
            if (unwrapSingle(operand) instanceof Object[]) {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error on IN expression.", 270336);
            }
            notWord = (notWord == null ? Boolean.FALSE : Boolean.TRUE);
            return new ParseValue(97, notWord);
        }
        case 433: {
            Object clause = ((ParseValue) stack.peek(offset - 3)).value;
            ParseValue likeWord = (ParseValue) stack.peek(offset - 2);
            Object clause0 = ((ParseValue) stack.peek(offset - 1)).value;
            Character escape = ((Character) ((ParseValue) stack.peek(offset - 0)).value);
            clause = com.valsalia.expression.Predicate.like(likeWord.kind, clause, clause0, escape, ((Boolean) likeWord.value));
            return new ParseValue(97, clause);
        }
        case 434: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            return new ParseValue(97, clause);
        }
        case 435: {
            Boolean notWord = ((Boolean) ((ParseValue) stack.peek(offset - 7)).value);
            Object clause = com.valsalia.expression.Predicate.between(((ParseValue) stack.peek(offset - 5)).value, notWord, ((ParseValue) stack.peek(offset - 3)).value, ((ParseValue) stack.peek(offset - 1)).value, Boolean.TRUE);
            return new ParseValue(97, clause);
        }
        case 436: {
            Object clause = com.valsalia.expression.Predicate.between(((ParseValue) stack.peek(offset - 4)).value, ((Boolean) ((ParseValue) stack.peek(offset - 3)).value), ((ParseValue) stack.peek(offset - 2)).value, ((ParseValue) stack.peek(offset - 0)).value, null);
            return new ParseValue(97, clause);
        }

        // Cases 437 to 455 repeat the list, escape, typed literal and function rules for the
        // second expression symbol, under tags 120, 103, 99 and 105.
        case 437: {
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            com.dorlafen.global.ObjectArrayList callSet = new com.dorlafen.global.ObjectArrayList(10);
            callSet.add(clause);
            return new ParseValue(120, callSet);
        }
        case 438: {
            com.dorlafen.global.ObjectArrayList callSet = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            Object clause = ((ParseValue) stack.peek(offset - 0)).value;
            callSet.add(clause);
            return new ParseValue(120, callSet);
        }
        case 439: {
            Character escape = new Character('\\');
            return new ParseValue(103, escape);
        }
        case 440: {
            Object ch = ((ParseValue) stack.peek(offset - 0)).value;
            if (ch instanceof Character) {
                Character escape = (Character) ch;
                return new ParseValue(103, escape);
            } else {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            }
        }
        case 441: {
            String typeWord = (String) ((ParseValue) stack.peek(offset - 2)).value;
            Object literal = ((ParseValue) stack.peek(offset - 1)).value;
            Object clause = com.valsalia.expression.FunctionCall.typedLiteral(typeWord, literal);
            return new ParseValue(99, clause);
        }
        case 442: {
            Object procedureName = com.valsalia.expression.Expressions.function((String) ((ParseValue) stack.peek(offset - 2)).value);
            return new ParseValue(105, procedureName);
        }
        case 443: {
            Object clause = com.valsalia.expression.Expressions.aggregate(((String) ((ParseValue) stack.peek(offset - 5)).value), null, ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value), ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value), ((String) ((ParseValue) stack.peek(offset - 1)).value));
            return new ParseValue(105, clause);
        }
        case 444: {
            String funcName = (String) ((ParseValue) stack.peek(offset - 6)).value;
            com.dorlafen.global.ObjectArrayList saveNumericValueExpressions = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 3)).value);
            com.dorlafen.global.ObjectArrayList saveFilters = ((com.dorlafen.global.ObjectArrayList) ((ParseValue) stack.peek(offset - 2)).value);
            String subSqlClause = ((String) ((ParseValue) stack.peek(offset - 1)).value);
            Object clause = com.valsalia.expression.Expressions.aggregate(funcName, Boolean.TRUE, saveNumericValueExpressions, saveFilters, subSqlClause);
            return new ParseValue(105, clause);
        }
        // COUNT is the only name allowed with the star argument here too, in any letter case.
        case 445: {
            String funcName = (String) ((ParseValue) stack.peek(offset - 3)).value;
            if (funcName.equalsIgnoreCase("COUNT")) {
                Object clause = com.valsalia.expression.Expressions.functionWithArgs(funcName, new Object[1]);
                return new ParseValue(105, clause);
            } else {
                throw com.dorlafen.global.SqlErrors.create("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
            }

        }

        case 446: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.callWithMode(((String) ((ParseValue) stack.peek(offset - 6)).value), ((ParseValue) stack.peek(offset - 4)).value, ((ParseValue) stack.peek(offset - 2)).value, ((String) ((ParseValue) stack.peek(offset - 1)).value));
            return new ParseValue(105, clause);
        }

        case 447: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.callWithThreeArguments(((String) ((ParseValue) stack.peek(offset - 7)).value), ((ParseValue) stack.peek(offset - 5)).value, ((ParseValue) stack.peek(offset - 3)).value, ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(105, clause);
        }
        case 448: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.callWithTwoArguments(((String) ((ParseValue) stack.peek(offset - 5)).value), ((ParseValue) stack.peek(offset - 3)).value, ((ParseValue) stack.peek(offset - 1)).value);
            return new ParseValue(105, clause);
        }
        case 449: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.cast(((ParseValue) stack.peek(offset - 3)).value, ((String) ((ParseValue) stack.peek(offset - 1)).value), 0, 0);
            return new ParseValue(105, clause);
        }
        case 450: {
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.cast(((ParseValue) stack.peek(offset - 6)).value, ((String) ((ParseValue) stack.peek(offset - 4)).value), (((Number) ((ParseValue) stack.peek(offset - 2)).value).intValue()), 0);
            return new ParseValue(105, clause);
        }
        case 451: {
            Object x = ((ParseValue) stack.peek(offset - 8)).value;
            String typeName = (String) ((ParseValue) stack.peek(offset - 6)).value;
            Number precision = (Number) ((ParseValue) stack.peek(offset - 4)).value;
            Number scale = (Number) ((ParseValue) stack.peek(offset - 2)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.cast(x, typeName, (precision.intValue()), (scale.intValue()));
            return new ParseValue(105, clause);
        }
        case 452: {
            Object numeric = ((ParseValue) stack.peek(offset - 1)).value;
            com.valsalia.expression.FunctionCall clause = new com.valsalia.expression.FunctionCall(103, new Object[]{
                numeric
            });
            return new ParseValue(105, clause);
        }
        case 453: {
            String type = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.trim(((ParseValue) stack.peek(offset - 1)).value, type, "BOTH");
            return new ParseValue(105, clause);
        }
        case 454: {
            String type = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.trim(((ParseValue) stack.peek(offset - 1)).value, " ", type);
            return new ParseValue(105, clause);
        }
        case 455: {
            String type1 = (String) ((ParseValue) stack.peek(offset - 4)).value;
            String type2 = (String) ((ParseValue) stack.peek(offset - 3)).value;
            com.valsalia.expression.FunctionCall clause = com.valsalia.expression.FunctionCall.trim(((ParseValue) stack.peek(offset - 1)).value, type2, type1);
            return new ParseValue(105, clause);
        }

        // Any rule number without a case here, negative numbers included, throws a checked
        // Exception rather than returning a value.
        default:
            throw new Exception("Invalid action number found in internal parse table");

        }
    }
}

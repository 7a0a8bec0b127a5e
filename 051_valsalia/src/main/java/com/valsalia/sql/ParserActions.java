/*
 * Turns each grammar reduction of the SQL parser into a value: reduce receives a production number
 * and reads that production's symbols from the value stack, with offset len - 0 holding the last
 * symbol and larger offsets holding earlier ones. It then builds or updates statement, option,
 * column and expression objects and returns them wrapped in a new ParseItem whose first argument
 * tags the result. Two pieces of state are shared across calls. stringContext is handed to every
 * coercion and operator call. depth, tableStack and aliasStack track nested sub-queries: the
 * action that opens a sub-query raises depth, and the action that closes it gathers that level's
 * builders and lowers depth again. The top-level SELECT and command actions take the gathered
 * lists only while tableStack holds exactly one level. The caller must set up tableStack and
 * aliasStack before the first reduce, because several actions read them without a null check.
 */
package com.valsalia.sql;

import com.valsalia.expression.ColumnKeyBuilder;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.Literal;
import com.valsalia.expression.ParsedValue;
import com.valsalia.expression.ValueUtil;
import com.valsalia.global.FileList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueStack;
import com.valsalia.parser.ParseItem;
import com.valsalia.parser.ParseStack;
import com.valsalia.sql.common.ObjectId;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Semantic actions run by the SQL parser when a grammar production is reduced.
 */
class ParserActions {
    /**
     * Passed as the context argument to ValueUtil.coerce, binaryOp and typedOp. Nothing in this
     * class assigns it, so it stays null unless the caller sets it before parsing.
     */
    String stringContext = null;

    /**
     * sourceType is stamped onto each QueryBlock created in case 1. depth is the current sub-query
     * nesting level and indexes tableStack and aliasStack; case 329 raises it and case 330 lowers
     * it.
     */
    int sourceType, depth;

    // One list per nesting level of sub-queries
    FileList tableStack, aliasStack;

    /**
     * Gives a value a name in three ways. A ParsedValue whose getValue() is null is reused and
     * renamed in place, so anyone else holding it sees the new name. A null source becomes a new
     * ParsedValue with text "null", source "null" and a null value; null fails the instanceof
     * test, so it always reaches this branch. Any other object becomes a ParsedValue built from
     * its toString, with the object kept as the source. Example: source Integer 5 and name "n"
     * give text "5", source 5 and name "n".
     */
    private static final ParsedValue makeNamedValue(Object source, String name) {
        ParsedValue ret;
        if (source instanceof ParsedValue && ((ParsedValue) source).getValue() == null) {
            ret = (ParsedValue) source;
        } else if (source == null) {
            ret = new ParsedValue("null");
            ret.setSource("null");
            ret.setValue(null);
        } else {
            ret = new ParsedValue(source.toString());
            ret.setSource(source);
        }
        ret.setName(name);
        return ret;
    }

    /**
     * Coerces x using the given context, then asks ValueUtil for the type code of the coerced
     * result. On success it returns that coerced result, not the original x. The error message
     * quotes the original x, so the user sees the expression as written. Cases 148, 181 and 187
     * route optional clause values through this check.
     */
    private static final Object requireBoolean(Object x, String context) throws SQLException {
        Object result = ValueUtil.coerce(x, context);
        int type = ValueUtil.typeOf(result);
        // only the two boolean type codes are accepted
        if (type != -7 && type != -19720829) {
            throw SQLState.SQLException("Syntax Error: Can't confirm whether " + x + " is a boolean expression.", 270336);
        }
        return result;
    }

    /**
     * Sets the alias of a row source or an object id.
     */
    private static final void applyAlias(Object result, String alias) throws SQLException {
        // Any other kind of result is returned unchanged with no error. The alias is passed on as
        // given, including null.
        if (result instanceof RowSource)
            ((RowSource) result).setAlias(alias);
        else if (result instanceof ObjectId)
            ((ObjectId) result).setAlias(alias);
    }

    /**
     * Both operands are unwrapped before the call, so a one-element array on either side is
     * treated as its single element. The fourth argument is fixed at 0. Example: x = [a] and y = b
     * reach binaryOp as a and b.
     */
    private Object evaluateBinary(int op, Object x, Object y) throws SQLException {
        return ValueUtil.binaryOp(op, unwrapSingle(x), unwrapSingle(y), 0, stringContext);
    }

    /**
     * Unwraps only arrays of length exactly 1, and only one level deep. An empty array or an array
     * of two or more comes back unchanged, and [[a]] becomes [a], not a.
     */
    private static final Object unwrapSingle(Object x) {
        if ((x instanceof Object[]) && ((Object[]) x).length == 1) {
            x = ((Object[]) x)[0];
        }
        return x;
    }

    /**
     * Each case handles one production. Symbols at offsets it never reads are not consulted at
     * all. Several cases mutate an object taken from the stack (a list, a token item or a builder)
     * and return it again rather than copying it. A wrong object type from the grammar shows up as
     * a ClassCastException at the cast. An index with no case ends in the default SQLException.
     */
    public final ParseItem reduce(int index, ParseStack stack, ValueStack values, int len) throws SQLException {

        switch (index) {

        // The only action that calls stack.discard(). It returns the finished QueryBlock read from
        // offset len - 1, so the symbol at len - 0 is dropped.
        case 0: {
            QueryBlock block = (QueryBlock) ((ParseItem) values.fromTop(len - 1)).value;
            stack.discard();
            return new ParseItem(0, block);
        }

        // Starts a QueryBlock holding the first command. The block's type is copied from
        // sourceType at this moment, and later commands appended by case 2 do not change it.
        case 1: {
            SqlCommand command = (SqlCommand) ((ParseItem) values.fromTop(len - 0)).value;
            QueryBlock block = new QueryBlock();
            block.type = this.sourceType;
            block.tables.add(command);
            return new ParseItem(1, block);
        }

        // Appends the next command to the block created in case 1 and returns the same block.
        // Because it carries the same tag 1, a run of commands builds up left to right in one
        // object.
        case 2: {
            QueryBlock block = (QueryBlock) ((ParseItem) values.fromTop(len - 1)).value;
            SqlCommand command = (SqlCommand) ((ParseItem) values.fromTop(len - 0)).value;
            block.tables.add(command);
            return new ParseItem(1, block);
        }

        // A non-null alias longer than one character is kept; anything else becomes "", so
        // command.alias is never null here. Example: "t1" is kept, while "x" and null both give
        // "". The builders are attached only while tableStack holds a single level, that is, when
        // no enclosing sub-query level is open.
        case 3: {
            SqlCommand command = (SqlCommand) ((ParseItem) values.fromTop(len - 1)).value;
            String alias = (String) ((ParseItem) values.fromTop(len - 0)).value;
            command.alias = (alias != null && alias.length() > 1) ? alias : "";
            if (tableStack.size() == 1) {
                command.keyBuilder = KeyBuilder.build((FileList) tableStack.take(depth));
                command.valueBuilder = ValueBuilder.buildValues((FileList) aliasStack.take(depth));
            }
            return new ParseItem(2, command);
        }

        // Cases 4 through 28 each cast the single symbol to one specific command type and retag it
        // as 3 without copying. The cast is the only check that the grammar delivered the expected
        // type.
        case 4: {
            SelectStatement command = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 5: {
            ColumnSetOp command = (ColumnSetOp) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 6: {
            ConditionOp command = (ConditionOp) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 7: {
            Assignment command = (Assignment) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 8: {
            RangeOp command = (RangeOp) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 9: {
            ColumnValueOp command = (ColumnValueOp) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 10: {
            CreateIndexCommand command = (CreateIndexCommand) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 11: {
            Constraint command = (Constraint) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 12: {
            FieldRef command = (FieldRef) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 13: {
            NamedFlag command = (NamedFlag) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 14: {
            NamedCommand command = (NamedCommand) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 15: {
            ColumnSpec command = (ColumnSpec) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 16: {
            Negation command = (Negation) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 17: {
            Inversion command = (Inversion) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 18: {
            Wrapper command = (Wrapper) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 19: {
            SequenceCommand command = (SequenceCommand) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 20: {
            NotOp command = (NotOp) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 21: {
            AlterSequence command = (AlterSequence) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 22: {
            OptionHolder command = (OptionHolder) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 23: {
            OptionCommand command = (OptionCommand) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 24: {
            EmptyList command = (EmptyList) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 25: {
            StringValue command = (StringValue) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 26: {
            ParamValue command = (ParamValue) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 27: {
            NamedRef command = (NamedRef) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        case 28: {
            EmptyStatement command = (EmptyStatement) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(3, command);
        }

        // Builds a new EmptyStatement without reading any symbol, so it works for a production
        // with an empty right-hand side.
        case 29: {
            EmptyStatement command = new EmptyStatement();
            return new ParseItem(13, command);
        }

        // Pairs the identifier from len - 1 with the value from len - 0. The value is stored as
        // is, whatever its type.
        case 30: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ColumnValueOp ret = new ColumnValueOp(id, value);
            return new ParseItem(10, ret);
        }

        // Reads the identifier at len - 3, the list at len - 1 and the value at len - 0. The
        // symbol at len - 2 is not consulted.
        case 31: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 3)).value;
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            RangeOp ret = new RangeOp(id, list, value);
            return new ParseItem(11, ret);
        }

        // Starts a list of name/value pairs, each stored as a two-element Object array with the
        // name first. The name comes from len - 2 and the value from len - 0.
        case 32: {
            String name = (String) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add((Object) new Object[] { name, value });
            return new ParseItem(47, ret);
        }

        // Appends another name/value pair to the list read from len - 4 and returns that same
        // list. The growing list is mutated in place.
        case 33: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 4)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add((Object) new Object[] { name, value });
            return new ParseItem(47, ret);
        }

        // orderBy is always overwritten, even with null, but forUpdate is only touched when a flag
        // was parsed. The single-table rule is checked after assignment, so TRUE together with any
        // join or with more than one table throws. Example: FOR UPDATE over two tables fails,
        // while an explicit FALSE passes any table count. At the outermost level the new lists are
        // merged into the statement's existing builders, unlike case 42, which builds fresh ones.
        case 34: {
            SelectStatement ret = (SelectStatement) ((ParseItem) values.fromTop(len - 2)).value;
            FileList orderBy = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            Boolean forUpdate = (Boolean) ((ParseItem) values.fromTop(len - 0)).value;
            ret.orderBy = orderBy;
            if (forUpdate != null) {
                ret.forUpdate = forUpdate;
                if (ret.forUpdate && (ret.joins != null || ret.tables.size() > 1)) {
                    throw SQLState.SQLException("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
                }
            }
            if (tableStack.size() == 1) {
                ret.keyBuilder = KeyBuilder.build(ret.keyBuilder, (FileList) tableStack.take(depth));
                ret.valueBuilder = ValueBuilder.build(ret.valueBuilder, (FileList) aliasStack.take(depth));
            }
            return new ParseItem(15, ret);
        }

        // Retags a plain SELECT as 16 without changing it.
        case 35: {
            SelectStatement select = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(16, select);
        }

        // Wraps a set-operation chain in a SelectStatement, so both shapes share tag 16.
        case 36: {
            IndexedValues union = (IndexedValues) ((ParseItem) values.fromTop(len - 0)).value;
            SelectStatement ret = new SelectStatement(union);
            return new ParseItem(16, ret);
        }

        // The operator token's ParseItem is read whole, and its type field, not its value, becomes
        // the operator code of a new IndexedValues joining two SELECTs.
        case 37: {
            SelectStatement left = (SelectStatement) ((ParseItem) values.fromTop(len - 2)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 1);
            SelectStatement right = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            IndexedValues ret = new IndexedValues(left, op.type, right);
            return new ParseItem(17, ret);
        }

        // Extends an existing chain in place with one more operator and SELECT. Left-recursive
        // input therefore grows a single IndexedValues object.
        case 38: {
            IndexedValues left = (IndexedValues) ((ParseItem) values.fromTop(len - 2)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 1);
            SelectStatement right = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            left.addValue(op.type, right);
            return new ParseItem(17, left);
        }

        // Nests the existing chain as the left side of a new IndexedValues. This differs from case
        // 38, which appends to it. Offset len - 2 is not read.
        case 39: {
            IndexedValues left = (IndexedValues) ((ParseItem) values.fromTop(len - 3)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 1);
            SelectStatement right = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            IndexedValues ret = new IndexedValues(left, op.type, right);
            return new ParseItem(17, ret);
        }

        // Appends a whole IndexedValues, read from len - 1, as the right operand of the existing
        // chain, with the operator taken from len - 3.
        case 40: {
            IndexedValues left = (IndexedValues) ((ParseItem) values.fromTop(len - 4)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 3);
            IndexedValues right = (IndexedValues) ((ParseItem) values.fromTop(len - 1)).value;
            left.addValue(op.type, right);
            return new ParseItem(17, left);
        }

        // Like case 39 but with an IndexedValues on the right. The operator is at len - 3 and the
        // operands are at len - 5 and len - 1.
        case 41: {
            IndexedValues left = (IndexedValues) ((ParseItem) values.fromTop(len - 5)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 3);
            IndexedValues right = (IndexedValues) ((ParseItem) values.fromTop(len - 1)).value;
            IndexedValues ret = new IndexedValues(left, op.type, right);
            return new ParseItem(17, ret);
        }

        // Gathers the eight clause values by fixed offset (len - 5 is not read) and passes them
        // straight to the constructor. Absent optional clauses arrive as null from their empty
        // productions. The builders are replaced, not merged, and only at the outermost level.
        case 42: {
            Object distinct = ((ParseItem) values.fromTop(len - 8)).value;
            Object top = ((ParseItem) values.fromTop(len - 7)).value;
            FileList columns = (FileList) ((ParseItem) values.fromTop(len - 6)).value;
            FileList from = (FileList) ((ParseItem) values.fromTop(len - 4)).value;
            Object where = ((ParseItem) values.fromTop(len - 3)).value;
            Object[] grouping = (Object[]) ((ParseItem) values.fromTop(len - 2)).value;
            FileList ordering = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            Object options = ((ParseItem) values.fromTop(len - 0)).value;
            SelectStatement ret = new SelectStatement(from, distinct, top, columns, where, grouping, ordering, options);
            if (tableStack.size() == 1) {
                ret.keyBuilder = KeyBuilder.build((FileList) tableStack.take(depth));
                ret.valueBuilder = ValueBuilder.buildValues((FileList) aliasStack.take(depth));
            }
            return new ParseItem(14, ret);
        }

        // Builds a ColumnSetOp with no column list. Case 44 supplies the list read from len - 2.
        case 43: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ColumnSetOp ret = new ColumnSetOp(id, null, value);
            return new ParseItem(9, ret);
        }

        case 44: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 4)).value;
            FileList columns = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ColumnSetOp ret = new ColumnSetOp(id, columns, value);
            return new ParseItem(9, ret);
        }

        // Cases 45 to 47 all share tag 41 but carry a FileList, a SelectStatement or a Literal.
        // Whatever consumes tag 41 has to tell them apart by type.
        case 45: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            return new ParseItem(41, list);
        }

        case 46: {
            SelectStatement select = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(41, select);
        }

        case 47: {
            Literal literal = (Literal) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(41, literal);
        }

        // Builds a NotOp from the optional flag at len - 1 and the identifier at len - 0. The flag
        // may be null when the optional word is absent.
        case 48: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            NotOp ret = new NotOp(id, flag);
            return new ParseItem(24, ret);
        }

        // Rejects an options map that has key 152, which the error message calls RESTART. A null
        // map, produced by case 51 when no options are given, skips the check.
        case 49: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            IntHashMap options = (IntHashMap) ((ParseItem) values.fromTop(len - 0)).value;
            if (options != null && options.containsKey(152)) {
                throw SQLState.SQLException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
            }
            SequenceCommand ret = new SequenceCommand(id, flag, options);
            return new ParseItem(23, ret);
        }

        // Mirrors case 49 for the ALTER form. Here key 150, which the message calls START, is the
        // one refused, and a null map passes.
        case 50: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            IntHashMap options = (IntHashMap) ((ParseItem) values.fromTop(len - 0)).value;
            if (options != null && options.containsKey(150)) {
                throw SQLState.SQLException("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
            }
            AlterSequence ret = new AlterSequence(id, options);
            return new ParseItem(25, ret);
        }

        // An absent option list is represented as null, not as an empty map. Cases 49, 50, 81 and
        // 82 must accept that.
        case 51:
            return new ParseItem(104, null);

        case 52: {
            IntHashMap options = (IntHashMap) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(104, options);
        }

        // Starts a new option map and stores the first option through SequenceSpec.setOption,
        // using the inner item's option and value fields. Case 54 adds to the same map.
        case 53: {
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            IntHashMap ret = new IntHashMap();
            SequenceSpec.setOption(ret, option.option, option.value);
            return new ParseItem(105, ret);
        }

        // Reads the map at len - 1 and the next option at len - 0. No separator symbol is expected
        // between them. The map is mutated and returned.
        case 54: {
            IntHashMap ret = (IntHashMap) ((ParseItem) values.fromTop(len - 1)).value;
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            SequenceSpec.setOption(ret, option.option, option.value);
            return new ParseItem(105, ret);
        }

        // Cases 55 to 62 pass the inner option ParseItem through unchanged. Only the outer tag
        // changes.
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62: {
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(103, option);
        }

        // The empty then-branch means any of the four integer JDBC types is accepted. Every other
        // token type throws. Example: a token typed Types.DECIMAL fails. The token item itself is
        // returned, not its value.
        case 63: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            if (item.type == Types.SMALLINT || item.type == Types.TINYINT || item.type == Types.INTEGER || item.type == Types.BIGINT) {
            } else {
                throw SQLState.SQLException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
            }
            return new ParseItem(95, item);
        }

        // Reuses the token item at len - 1 and overwrites its value with the number read at len -
        // 0. A non-Number value fails the cast. Cases 65, 66, 68, 70 and 72 do the same under
        // other tags.
        case 64: {
            ParseItem item = (ParseItem) values.fromTop(len - 1);
            item.value = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(96, item);
        }

        case 65: {
            ParseItem item = (ParseItem) values.fromTop(len - 1);
            item.value = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(101, item);
        }

        case 66: {
            ParseItem item = (ParseItem) values.fromTop(len - 1);
            item.value = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(97, item);
        }

        // Clears the token's value, which is how the form without a number is marked. Case 68
        // fills in a number under the same tag 98, so consumers tell the two apart by null.
        case 67: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            item.value = null;
            return new ParseItem(98, item);
        }

        case 68: {
            ParseItem item = (ParseItem) values.fromTop(len - 1);
            item.value = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(98, item);
        }

        // Same null-versus-number pairing as cases 67 and 68, under tag 99.
        case 69: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            item.value = null;
            return new ParseItem(99, item);
        }

        case 70: {
            ParseItem item = (ParseItem) values.fromTop(len - 1);
            item.value = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(99, item);
        }

        // Same null-versus-number pairing, under tag 100.
        case 71: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            item.value = null;
            return new ParseItem(100, item);
        }

        case 72: {
            ParseItem item = (ParseItem) values.fromTop(len - 1);
            item.value = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(100, item);
        }

        // Case 73 clears the value, while case 74 keeps the token's own value as it is.
        case 73: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            item.value = null;
            return new ParseItem(102, item);
        }

        case 74: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            return new ParseItem(102, item);
        }

        // Builds an EmptyList without reading any symbol.
        case 75: {
            EmptyList ret = new EmptyList();
            return new ParseItem(28, ret);
        }

        // Wraps the text in a StringValue.
        case 76: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            StringValue ret = new StringValue(text);
            return new ParseItem(29, ret);
        }

        // Case 77 gives null for the absent form, and case 78 gives the text.
        case 77:
            return new ParseItem(110, null);

        case 78: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(110, text);
        }

        // Wraps the text in a ParamValue.
        case 79: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ParamValue ret = new ParamValue(text);
            return new ParseItem(30, ret);
        }

        // Wraps the text in a NamedRef.
        case 80: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            NamedRef ret = new NamedRef(text);
            return new ParseItem(31, ret);
        }

        // Converts the option map through SequenceOptions.fromMap before wrapping it. A null map
        // from the empty production is handed to fromMap unchanged.
        case 81: {
            IntHashMap options = (IntHashMap) ((ParseItem) values.fromTop(len - 0)).value;
            OptionHolder ret = new OptionHolder(SequenceOptions.fromMap(options));
            return new ParseItem(26, ret);
        }

        // Same conversion as case 81 but wrapped in an OptionCommand. Case 83 builds one with null
        // and skips fromMap entirely.
        case 82: {
            IntHashMap options = (IntHashMap) ((ParseItem) values.fromTop(len - 0)).value;
            OptionCommand ret = new OptionCommand(SequenceOptions.fromMap(options));
            return new ParseItem(27, ret);
        }

        case 83: {
            OptionCommand ret = new OptionCommand(null);
            return new ParseItem(27, ret);
        }

        // Builds option maps through SequenceOptions.applyOption, unlike cases 53 and 54, which
        // use SequenceSpec.setOption. Case 85 reads the existing map at len - 2, one symbol
        // further back than case 54 does.
        case 84: {
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            IntHashMap ret = new IntHashMap();
            SequenceOptions.applyOption(ret, option.option, option.value);
            return new ParseItem(106, ret);
        }

        case 85: {
            IntHashMap ret = (IntHashMap) ((ParseItem) values.fromTop(len - 2)).value;
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            SequenceOptions.applyOption(ret, option.option, option.value);
            return new ParseItem(106, ret);
        }

        // Cases 86 and 87 pass the inner option item through under tag 107.
        case 86:
        case 87: {
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(107, option);
        }

        // Cases 88 to 91 give option code 159 the values 1, 2, 4 and 8. Each is a distinct single
        // bit.
        case 88: {
            ParseItem option = new ParseItem(159, new Integer(1));
            return new ParseItem(108, option);
        }

        case 89: {
            ParseItem option = new ParseItem(159, new Integer(2));
            return new ParseItem(108, option);
        }

        case 90: {
            ParseItem option = new ParseItem(159, new Integer(4));
            return new ParseItem(108, option);
        }

        case 91: {
            ParseItem option = new ParseItem(159, new Integer(8));
            return new ParseItem(108, option);
        }

        // Cases 92 and 93 give option code 168 a Boolean TRUE or FALSE.
        case 92: {
            ParseItem option = new ParseItem(168, Boolean.TRUE);
            return new ParseItem(109, option);
        }

        case 93: {
            ParseItem option = new ParseItem(168, Boolean.FALSE);
            return new ParseItem(109, option);
        }

        // Pairs the optional flag at len - 1 with the identifier at len - 0.
        case 94: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            Assignment ret = new Assignment(id, flag);
            return new ParseItem(5, ret);
        }

        // Case 95 puts the value in the fourth constructor slot, case 96 puts it in the third, and
        // case 97 fills both. The unused slot is passed as null.
        case 95: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ConditionOp ret = new ConditionOp(id, flag, null, value);
            return new ParseItem(4, ret);
        }

        case 96: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ConditionOp ret = new ConditionOp(id, flag, value, null);
            return new ParseItem(4, ret);
        }

        case 97: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 3)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 2)).value;
            Object first = ((ParseItem) values.fromTop(len - 1)).value;
            Object second = ((ParseItem) values.fromTop(len - 0)).value;
            ConditionOp ret = new ConditionOp(id, flag, first, second);
            return new ParseItem(4, ret);
        }

        // Tag 62 carries either a single FileList (case 98) or a two-element array of lists read
        // from len - 6 and len - 2 (case 99). Consumers must handle both shapes.
        case 98: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            return new ParseItem(62, list);
        }

        case 99: {
            FileList first = (FileList) ((ParseItem) values.fromTop(len - 6)).value;
            FileList second = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object[] ret = { first, second };
            return new ParseItem(62, ret);
        }

        // Cases 100 and 101 both use tag 50 but carry a SelectStatement or a Literal.
        case 100: {
            SelectStatement select = (SelectStatement) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(50, select);
        }

        case 101: {
            Literal literal = (Literal) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(50, literal);
        }

        // Cases 102 to 116 return the whole token item, not its value, wrapped under tag 33. Both
        // its type and its value stay available to later actions, which read op.type.
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            return new ParseItem(33, item);
        }

        // Case 117 takes the text directly. Case 118 digs one level deeper, because its symbol's
        // value is itself a ParseItem whose value holds the text.
        case 117: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(34, text);
        }

        case 118: {
            String text = (String) ((ParseItem) ((ParseItem) values.fromTop(len - 0)).value).value;
            return new ParseItem(34, text);
        }

        // Case 119 takes a plain name, while case 120 accepts only a ParsedValue and uses its
        // text. Any other literal, such as a number, throws with the message below.
        case 119: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(36, text);
        }

        case 120: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            if (value instanceof ParsedValue) {
                String text = ((ParsedValue) value).getText();
                return new ParseItem(36, text);
            }
            throw SQLState.SQLException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
        }

        // Cases 121 and 122 build a list of names, one per reduction, skipping the separator at
        // len - 1.
        case 121: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(text);
            return new ParseItem(57, ret);
        }

        case 122: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(text);
            return new ParseItem(57, ret);
        }

        // Tag 51 carries four shapes: a raw value, a named ParsedValue, an empty String array, or
        // a one-element String array holding the text from len - 2. Consumers must tell them apart
        // by type.
        case 123: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(51, value);
        }

        case 124: {
            ParsedValue ret = makeNamedValue(((ParseItem) values.fromTop(len - 1)).value,
                    (String) ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(51, ret);
        }

        case 125: {
            String[] ret = new String[0];
            return new ParseItem(51, ret);
        }

        case 126: {
            String text = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String[] ret = { text };
            return new ParseItem(51, ret);
        }

        // Cases 127 to 129 encode a three-way option. Null means absent, FALSE comes from case
        // 129, and case 128 gives TRUE when its list is null or the list itself otherwise.
        // Example: no list gives TRUE, and a list of two columns gives that list.
        case 127:
            return new ParseItem(65, null);

        case 128: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 0)).value;
            Object ret;
            if (list == null) {
                ret = Boolean.TRUE;
            } else {
                ret = list;
            }
            return new ParseItem(65, ret);
        }

        case 129:
            return new ParseItem(65, Boolean.FALSE);

        // Case 130 gives null when absent, and case 131 gives the plain count.
        case 130:
            return new ParseItem(66, null);

        case 131: {
            Number count = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(66, count);
        }

        // The range test uses intValue(), so fractions are truncated before the check. Example:
        // 100.7 becomes 100 and passes, -0.5 becomes 0 and passes, and 101 throws. The percent is
        // wrapped in a one-element array so it can be told apart from the bare Number returned by
        // case 131.
        case 132: {
            Number percent = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            if (percent.intValue() >= 0 && percent.intValue() <= 100) {
                Object[] ret = { percent };
                return new ParseItem(66, ret);
            }
            throw SQLState.SQLException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
        }

        // Cases 133 and 134 build a list of values under tag 58. The existing list is mutated.
        case 133: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(value);
            return new ParseItem(58, ret);
        }

        case 134: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(value);
            return new ParseItem(58, ret);
        }

        // Cases 135 and 136 build an identifier from the name alone.
        case 135:
        case 136: {
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ObjectId ret = new ObjectId(name);
            return new ParseItem(53, ret);
        }

        // Three-part identifier: the last part becomes the name, and the two leading parts fill
        // the second and third constructor arguments in order.
        case 137: {
            String first = (String) ((ParseItem) values.fromTop(len - 4)).value;
            String second = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ObjectId ret = new ObjectId(name, first, second, null);
            return new ParseItem(53, ret);
        }

        // Two-part form: the qualifier goes in the third argument and the second is left null.
        case 138: {
            String qualifier = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ObjectId ret = new ObjectId(name, null, qualifier, null);
            return new ParseItem(53, ret);
        }

        // Here the name is null and the two parts fill the second and third arguments. The same
        // constructor therefore carries a different layout than in case 138.
        case 139: {
            String first = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String second = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ObjectId ret = new ObjectId(null, first, second, null);
            return new ParseItem(53, ret);
        }

        case 140: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(54, id);
        }

        // The index is the size of the current level's table list minus one, so it points at the
        // entry most recently registered at this depth, for example by case 330. An empty list
        // gives -1. tableStack must already hold a list at index depth, or get fails.
        case 141: {
            ParamRef ret = new ParamRef(((FileList) tableStack.get(depth)).size() - 1);
            return new ParseItem(54, ret);
        }

        // Sets distinct on the CaseWhen read from len - 1 in place and returns the same object.
        case 142: {
            CaseWhen ret = (CaseWhen) ((ParseItem) values.fromTop(len - 1)).value;
            ret.distinct = true;
            return new ParseItem(54, ret);
        }

        case 143: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(55, value);
        }

        // Applies the alias through applyAlias. Results that are neither a RowSource nor an
        // ObjectId pass through with the alias ignored.
        case 144: {
            Object ret = ((ParseItem) values.fromTop(len - 1)).value;
            String alias = (String) ((ParseItem) values.fromTop(len - 0)).value;
            applyAlias(ret, alias);
            return new ParseItem(55, ret);
        }

        // The operator token supplies both the kind (its type) and a boolean flag (whether its
        // value is non-null). Case 146 builds the same way but takes an existing CaseWhen as the
        // left side, so joins nest to the left.
        case 145: {
            Object left = ((ParseItem) values.fromTop(len - 3)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 2);
            Object right = ((ParseItem) values.fromTop(len - 1)).value;
            Object condition = ((ParseItem) values.fromTop(len - 0)).value;
            CaseWhen ret = new CaseWhen(left, right, op.type, op.value != null, condition);
            return new ParseItem(46, ret);
        }

        case 146: {
            CaseWhen left = (CaseWhen) ((ParseItem) values.fromTop(len - 3)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 2);
            Object right = ((ParseItem) values.fromTop(len - 1)).value;
            Object condition = ((ParseItem) values.fromTop(len - 0)).value;
            CaseWhen ret = new CaseWhen(left, right, op.type, op.value != null, condition);
            return new ParseItem(46, ret);
        }

        // Case 147 gives null for an absent clause. Case 148 coerces the value and checks that it
        // is boolean. Case 149 passes a list from len - 1 without any check.
        case 147:
            return new ParseItem(45, null);

        case 148: {
            Object ret = requireBoolean(((ParseItem) values.fromTop(len - 0)).value, stringContext);
            return new ParseItem(45, ret);
        }

        case 149: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            return new ParseItem(45, list);
        }

        case 150: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(56, value);
        }

        // Cases 150 and 151 share tag 56. The CaseWhen in case 151 is passed through without
        // change.
        case 151: {
            CaseWhen join = (CaseWhen) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(56, join);
        }

        // Cases 152 and 153 grow a value list under tag 60, reading the existing list two symbols
        // back.
        case 152: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(value);
            return new ParseItem(60, ret);
        }

        case 153: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(value);
            return new ParseItem(60, ret);
        }

        // Same list-building pattern as cases 152 and 153, under tag 71.
        case 154: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(value);
            return new ParseItem(71, ret);
        }

        case 155: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(value);
            return new ParseItem(71, ret);
        }

        // Coerces the value with the shared stringContext. No boolean check is made here.
        case 156: {
            Object ret = ValueUtil.coerce(((ParseItem) values.fromTop(len - 0)).value, stringContext);
            return new ParseItem(70, ret);
        }

        // Cases 157 and 158 build the column definition list.
        case 157: {
            ColumnMeta column = (ColumnMeta) ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(column);
            return new ParseItem(61, ret);
        }

        case 158: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            ColumnMeta column = (ColumnMeta) ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(column);
            return new ParseItem(61, ret);
        }

        // Only kind uses the Boolean's actual value (TRUE gives 1, FALSE gives 0). optional and
        // flag are set to true whenever a Boolean is present, even FALSE. A non-null value array
        // contributes only its first element. Null inputs leave the column untouched.
        case 159: {
            ColumnMeta column = (ColumnMeta) ((ParseItem) values.fromTop(len - 4)).value;
            Boolean kind = (Boolean) ((ParseItem) values.fromTop(len - 3)).value;
            Boolean optional = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            Object[] value = (Object[]) ((ParseItem) values.fromTop(len - 1)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 0)).value;
            if (kind != null) {
                column.setKind(kind.booleanValue() ? 1 : 0);
            }
            if (optional != null) {
                column.setOptional(true);
            }
            if (value != null) {
                column.setValue(value[0]);
            }
            if (flag != null) {
                column.setFlag(true);
            }
            return new ParseItem(48, column);
        }

        // The column type comes from the token item's type field, with size and scale 0. Cases
        // 161, 163 and 165 add a size from len - 1, and case 166 adds a scale as well. A null size
        // fails on intValue().
        case 160:
        case 162:
        case 164: {
            String name = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ParseItem type = (ParseItem) values.fromTop(len - 0);
            ColumnMeta ret = new ColumnMeta(name, type.type, 0, 0, null);
            return new ParseItem(49, ret);
        }

        case 161:
        case 163:
        case 165: {
            String name = (String) ((ParseItem) values.fromTop(len - 4)).value;
            ParseItem type = (ParseItem) values.fromTop(len - 3);
            Number size = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, type.type, size.intValue(), 0, null);
            return new ParseItem(49, ret);
        }

        case 166: {
            String name = (String) ((ParseItem) values.fromTop(len - 6)).value;
            ParseItem type = (ParseItem) values.fromTop(len - 5);
            Number size = (Number) ((ParseItem) values.fromTop(len - 3)).value;
            Number scale = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, type.type, size.intValue(), scale.intValue(), null);
            return new ParseItem(49, ret);
        }

        // Cases 167 to 179 use a fixed type code chosen by the production rather than by the
        // token. Some of them carry a detail string instead of, or in addition to, a size.
        case 167: {
            String name = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 4, 0, 0, null);
            return new ParseItem(49, ret);
        }

        case 168:
        case 170: {
            String name = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 1115, 0, 0, null);
            return new ParseItem(49, ret);
        }

        case 169:
        case 171: {
            String name = (String) ((ParseItem) values.fromTop(len - 4)).value;
            Number size = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 1, size.intValue(), 0, null);
            return new ParseItem(49, ret);
        }

        // The detail text comes from len - 1 and the size stays 0. Case 173 reads both the detail
        // and a size.
        case 172: {
            String name = (String) ((ParseItem) values.fromTop(len - 4)).value;
            String detail = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 1111, 0, 0, detail);
            return new ParseItem(49, ret);
        }

        case 173: {
            String name = (String) ((ParseItem) values.fromTop(len - 6)).value;
            String detail = (String) ((ParseItem) values.fromTop(len - 3)).value;
            Number size = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 1111, size.intValue(), 0, detail);
            return new ParseItem(49, ret);
        }

        case 174: {
            String name = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 91, 0, 0, null);
            return new ParseItem(49, ret);
        }

        case 175: {
            String name = (String) ((ParseItem) values.fromTop(len - 4)).value;
            String detail = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 91, 0, 0, detail);
            return new ParseItem(49, ret);
        }

        case 176: {
            String name = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 92, 0, 0, null);
            return new ParseItem(49, ret);
        }

        case 177: {
            String name = (String) ((ParseItem) values.fromTop(len - 4)).value;
            String detail = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 92, 0, 0, detail);
            return new ParseItem(49, ret);
        }

        case 178: {
            String name = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 93, 0, 0, null);
            return new ParseItem(49, ret);
        }

        case 179: {
            String name = (String) ((ParseItem) values.fromTop(len - 4)).value;
            String detail = (String) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnMeta ret = new ColumnMeta(name, 93, 0, 0, detail);
            return new ParseItem(49, ret);
        }

        // Case 180 gives null when the clause is absent. Case 181 requires the value to be
        // boolean.
        case 180:
            return new ParseItem(42, null);

        case 181: {
            Object ret = requireBoolean(((ParseItem) values.fromTop(len - 0)).value, stringContext);
            return new ParseItem(42, ret);
        }

        // Cases 182 to 191 are optional clauses. The empty production returns null, and the other
        // returns the parsed list or value.
        case 182:
            return new ParseItem(37, null);

        case 183: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            return new ParseItem(37, list);
        }

        case 184:
            return new ParseItem(38, null);

        case 185: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(38, list);
        }

        // Like case 181, the non-empty form goes through requireBoolean, so a non-boolean
        // expression is rejected here at parse time.
        case 186:
            return new ParseItem(43, null);

        case 187: {
            Object ret = requireBoolean(((ParseItem) values.fromTop(len - 0)).value, stringContext);
            return new ParseItem(43, ret);
        }

        case 188:
            return new ParseItem(40, null);

        // Pairs the values from len - 3 and len - 0 into a two-element array.
        case 189: {
            Object first = ((ParseItem) values.fromTop(len - 3)).value;
            Object second = ((ParseItem) values.fromTop(len - 0)).value;
            Object[] ret = { first, second };
            return new ParseItem(40, ret);
        }

        case 190:
            return new ParseItem(39, null);

        case 191: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(39, list);
        }

        // Presence flag: null when absent, TRUE when present.
        case 192:
            return new ParseItem(44, null);

        case 193:
            return new ParseItem(44, Boolean.TRUE);

        // Cases 194 and 195 build the list consumed as tag 73.
        case 194: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(value);
            return new ParseItem(73, ret);
        }

        case 195: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(value);
            return new ParseItem(73, ret);
        }

        // Case 197 unwraps a bracketed value, while case 198 wraps it in a one-element array.
        // unwrapSingle later turns such an array back into its element inside evaluateBinary and
        // case 246.
        case 196: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(72, value);
        }

        case 197: {
            Object value = ((ParseItem) values.fromTop(len - 1)).value;
            return new ParseItem(72, value);
        }

        case 198: {
            Object value = ((ParseItem) values.fromTop(len - 1)).value;
            Object[] ret = { value };
            return new ParseItem(72, ret);
        }

        // Cases 199 to 209 pass the whole token item on under tag 35.
        case 199:
        case 200:
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 207:
        case 208:
        case 209: {
            ParseItem item = (ParseItem) values.fromTop(len - 0);
            return new ParseItem(35, item);
        }

        // Cases 210 to 218 produce primary values under tag 74. Number, String, ParsedValue,
        // Literal, null and other objects all share that tag.
        case 210: {
            Number number = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, number);
        }

        case 211: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, text);
        }

        case 212: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ParsedValue ret = new ParsedValue(text);
            return new ParseItem(74, ret);
        }

        // The name text sits one level down, inside the symbol's inner ParseItem.
        case 213: {
            ParseItem inner = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            ParsedValue ret = new ParsedValue((String) inner.value);
            return new ParseItem(74, ret);
        }

        // Joins the two parts with a dot into a single ParsedValue. Example: "t" and "c" give
        // "t.c".
        case 214: {
            String qualifier = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ParsedValue ret = new ParsedValue(qualifier + "." + name);
            return new ParseItem(74, ret);
        }

        case 215: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, value);
        }

        case 216:
            return new ParseItem(74, null);

        case 217: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, value);
        }

        case 218: {
            Literal literal = (Literal) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, literal);
        }

        // A list of one element collapses to that element. Any other size becomes an array.
        // Example: (a) gives a, (a, b, c) gives an array of three, and an empty list gives an
        // empty array.
        case 219: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            Object ret = list.size() == 1 ? list.get(0) : list.toArray();
            return new ParseItem(74, ret);
        }

        case 220: {
            // A ValueBuilder, such as one returned by case 330, is passed through as a value.
            ValueBuilder builder = (ValueBuilder) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, builder);
        }

        // The function name is at len - 2 and no arguments are passed. Case 222 passes the
        // argument list from len - 1 as an array.
        case 221: {
            Object ret = ValueUtil.callFunction((String) ((ParseItem) values.fromTop(len - 2)).value);
            return new ParseItem(74, ret);
        }

        case 222: {
            Object ret = ValueUtil.callFunctionArgs((String) ((ParseItem) values.fromTop(len - 3)).value,
                    ((FileList) ((ParseItem) values.fromTop(len - 1)).value).toArray());
            return new ParseItem(74, ret);
        }

        // The name check ignores case, so "count" is accepted too. The argument is a one-element
        // array holding null. Any other function name used with this form throws.
        case 223: {
            String name = (String) ((ParseItem) values.fromTop(len - 3)).value;
            if (name.equalsIgnoreCase("COUNT")) {
                Object ret = ValueUtil.callFunctionArgs(name, new Object[1]);
                return new ParseItem(74, ret);
            }
            throw SQLState.SQLException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
        }

        // Cases 224 and 225 take the function name from a nested ParseItem's value.
        case 224: {
            Object ret = ValueUtil.callFunction((String) ((ParseItem) ((ParseItem) values.fromTop(len - 2)).value).value);
            return new ParseItem(74, ret);
        }

        case 225: {
            ParseItem inner = (ParseItem) ((ParseItem) values.fromTop(len - 3)).value;
            FileList args = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            Object ret = ValueUtil.callFunctionArgs((String) inner.value, args.toArray());
            return new ParseItem(74, ret);
        }

        // Cases 226 to 229 call different FunctionCall.of overloads. Case 226 casts its last
        // argument to String, while case 227 passes it as a plain Object.
        case 226: {
            FunctionCall ret = FunctionCall.of((String) ((ParseItem) values.fromTop(len - 6)).value,
                    ((ParseItem) values.fromTop(len - 4)).value, ((ParseItem) values.fromTop(len - 2)).value,
                    (String) ((ParseItem) values.fromTop(len - 1)).value);
            return new ParseItem(74, ret);
        }

        case 227: {
            FunctionCall ret = FunctionCall.of((String) ((ParseItem) values.fromTop(len - 7)).value,
                    ((ParseItem) values.fromTop(len - 5)).value, ((ParseItem) values.fromTop(len - 3)).value,
                    ((ParseItem) values.fromTop(len - 1)).value);
            return new ParseItem(74, ret);
        }

        case 228: {
            FunctionCall ret = FunctionCall.of((String) ((ParseItem) values.fromTop(len - 5)).value,
                    ((ParseItem) values.fromTop(len - 3)).value, ((ParseItem) values.fromTop(len - 1)).value);
            return new ParseItem(74, ret);
        }

        case 229: {
            FunctionCall ret = FunctionCall.of(((ParseItem) values.fromTop(len - 2)).value,
                    (String) ((ParseItem) values.fromTop(len - 1)).value);
            return new ParseItem(74, ret);
        }

        // Builds a FunctionCall with code -1, using the list's elements as arguments.
        case 230: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 0)).value;
            FunctionCall ret = new FunctionCall(-1, list.toArray());
            return new ParseItem(74, ret);
        }

        // Cases 231 to 238 apply binaryOp with a fixed operator code per production. Case 239
        // takes the code from the operator token's type. The operands are at len - 2 and len - 0.
        case 231: {
            Object ret = evaluateBinary(17, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 232: {
            Object ret = evaluateBinary(21, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 233: {
            Object ret = evaluateBinary(22, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 234: {
            Object ret = evaluateBinary(18, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 235: {
            Object ret = evaluateBinary(15, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 236: {
            Object ret = evaluateBinary(19, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 237: {
            Object ret = evaluateBinary(20, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 238: {
            Object ret = evaluateBinary(25, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 239: {
            Object left = ((ParseItem) values.fromTop(len - 2)).value;
            ParseItem op = (ParseItem) values.fromTop(len - 1);
            Object right = ((ParseItem) values.fromTop(len - 0)).value;
            Object ret = evaluateBinary(op.type, left, right);
            return new ParseItem(74, ret);
        }

        // Same binary pattern with two more fixed codes.
        case 240: {
            Object ret = evaluateBinary(58, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        case 241: {
            Object ret = evaluateBinary(59, ((ParseItem) values.fromTop(len - 2)).value, ((ParseItem) values.fromTop(len - 0)).value);
            return new ParseItem(74, ret);
        }

        // Unary operation applied through typedOp with the shared context.
        case 242: {
            Object ret = ValueUtil.typedOp(60, ((ParseItem) values.fromTop(len - 0)).value, stringContext);
            return new ParseItem(74, ret);
        }

        // Passes the operand through unchanged.
        case 243: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, value);
        }

        // A Number goes straight to numberOp without context. Any other value goes through typedOp
        // with stringContext.
        case 244: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            Object ret;
            if (value instanceof Number) {
                ret = ValueUtil.numberOp(24, (Number) value);
            } else {
                ret = ValueUtil.typedOp(24, value, stringContext);
            }
            return new ParseItem(74, ret);
        }

        // The code depends only on whether the Boolean at len - 1 is null: null gives 142, and
        // both TRUE and FALSE give 143.
        case 245: {
            Object value = ((ParseItem) values.fromTop(len - 2)).value;
            Object ret = ValueUtil.typedOp((Boolean) ((ParseItem) values.fromTop(len - 1)).value == null ? 142 : 143, value,
                    stringContext);
            return new ParseItem(74, ret);
        }

        // The left side is unwrapped once. If it is still an array, meaning it held zero or two or
        // more elements, the IN form is rejected. Example: [a] becomes a and is accepted, while
        // [a, b] throws.
        case 246: {
            Object left = ((ParseItem) values.fromTop(len - 2)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            Object right = ((ParseItem) values.fromTop(len - 0)).value;
            Object single = unwrapSingle(left);
            if (single instanceof Object[]) {
                throw SQLState.SQLException("Syntax Error on IN expression.", 270336);
            }
            ColumnKeyBuilder ret = ColumnKeyBuilder.inList(single, flag, unwrapSingle(right));
            return new ParseItem(74, ret);
        }

        // Builds a key builder with fixed code 38 from the optional flag and the ValueBuilder
        // operand.
        case 247: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ValueBuilder builder = (ValueBuilder) ((ParseItem) values.fromTop(len - 0)).value;
            ColumnKeyBuilder ret = new ColumnKeyBuilder(38, flag, builder);
            return new ParseItem(74, ret);
        }

        // Cases 248 and 249 set mode on the ValueBuilder in place. Any other holder of the same
        // object, such as the enclosing level's alias list filled in case 330, sees the change.
        case 248: {
            ValueBuilder ret = (ValueBuilder) ((ParseItem) values.fromTop(len - 0)).value;
            ret.mode = 127;
            return new ParseItem(74, ret);
        }

        case 249: {
            ValueBuilder ret = (ValueBuilder) ((ParseItem) values.fromTop(len - 0)).value;
            ret.mode = 128;
            return new ParseItem(74, ret);
        }

        // The short LIKE form uses a backslash as the escape character.
        case 250: {
            Object value = ((ParseItem) values.fromTop(len - 2)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnKeyBuilder ret = ColumnKeyBuilder.likeOp(value, ((ParseItem) values.fromTop(len - 0)).value,
                    new Character('\\'), flag);
            return new ParseItem(74, ret);
        }

        // An explicit escape must already be a Character. Any other value, such as a String or
        // null, throws rather than being converted.
        case 251: {
            Object value = ((ParseItem) values.fromTop(len - 3)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            Object pattern = ((ParseItem) values.fromTop(len - 1)).value;
            Object escape = ((ParseItem) values.fromTop(len - 0)).value;
            if (escape instanceof Character) {
                ColumnKeyBuilder ret = ColumnKeyBuilder.likeOp(value, pattern, (Character) escape, flag);
                return new ParseItem(74, ret);
            }
            throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE clause", 270336);
        }

        // ILIKE counterpart of case 250, also escaping with a backslash.
        case 252: {
            Object value = ((ParseItem) values.fromTop(len - 2)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ColumnKeyBuilder ret = ColumnKeyBuilder.ilikeOp(value, ((ParseItem) values.fromTop(len - 0)).value,
                    new Character('\\'), flag);
            return new ParseItem(74, ret);
        }

        // ILIKE counterpart of case 251, with the same Character requirement.
        case 253: {
            Object value = ((ParseItem) values.fromTop(len - 3)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            Object pattern = ((ParseItem) values.fromTop(len - 1)).value;
            Object escape = ((ParseItem) values.fromTop(len - 0)).value;
            if (escape instanceof Character) {
                ColumnKeyBuilder ret = ColumnKeyBuilder.ilikeOp(value, pattern, (Character) escape, flag);
                return new ParseItem(74, ret);
            }
            throw SQLState.SQLException("Syntax Error: {escape 'escape-character'} should be used in SQL ILIKE clause", 270336);
        }

        // Passes the value through unchanged.
        case 254: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(74, value);
        }

        // Case 255 passes null as the last argument to between, and case 256 passes TRUE. The
        // offsets also differ because the two productions have different lengths.
        case 255: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 7)).value;
            Object ret = ColumnKeyBuilder.between(((ParseItem) values.fromTop(len - 5)).value, flag,
                    ((ParseItem) values.fromTop(len - 3)).value, ((ParseItem) values.fromTop(len - 1)).value, null);
            return new ParseItem(74, ret);
        }

        case 256: {
            Object ret = ColumnKeyBuilder.between(((ParseItem) values.fromTop(len - 4)).value,
                    (Boolean) ((ParseItem) values.fromTop(len - 3)).value, ((ParseItem) values.fromTop(len - 2)).value,
                    ((ParseItem) values.fromTop(len - 0)).value, Boolean.TRUE);
            return new ParseItem(74, ret);
        }

        // Cases 257 to 260 default the trim characters to a single space and the trim spec to
        // "BOTH" wherever the production leaves them out.
        case 257: {
            FunctionCall ret = FunctionCall.trim(((ParseItem) values.fromTop(len - 1)).value, " ", "BOTH");
            return new ParseItem(76, ret);
        }

        case 258: {
            String chars = (String) ((ParseItem) values.fromTop(len - 3)).value;
            FunctionCall ret = FunctionCall.trim(((ParseItem) values.fromTop(len - 1)).value, chars, "BOTH");
            return new ParseItem(76, ret);
        }

        case 259: {
            String spec = (String) ((ParseItem) values.fromTop(len - 3)).value;
            FunctionCall ret = FunctionCall.trim(((ParseItem) values.fromTop(len - 1)).value, " ", spec);
            return new ParseItem(76, ret);
        }

        case 260: {
            String spec = (String) ((ParseItem) values.fromTop(len - 4)).value;
            String chars = (String) ((ParseItem) values.fromTop(len - 3)).value;
            FunctionCall ret = FunctionCall.trim(((ParseItem) values.fromTop(len - 1)).value, chars, spec);
            return new ParseItem(76, ret);
        }

        // Cases 261 and 262 build the list consumed as tag 92.
        case 261: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(value);
            return new ParseItem(92, ret);
        }

        case 262: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(value);
            return new ParseItem(92, ret);
        }

        // Cases 263 and 264 pass a Number through.
        case 263:
        case 264: {
            Number number = (Number) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(69, number);
        }

        // Builds a FunctionCall from the name at len - 2 and the operand at len - 1.
        case 265: {
            Object ret = FunctionCall.of((String) ((ParseItem) values.fromTop(len - 2)).value,
                    ((ParseItem) values.fromTop(len - 1)).value);
            return new ParseItem(75, ret);
        }

        // Cases 266 and 267 share tag 77 with a String or a Literal.
        case 266: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(77, text);
        }

        case 267: {
            Literal literal = (Literal) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(77, literal);
        }

        // Slots 0 and 1 are reserved as nulls, and pairs follow from index 2. Case 269 appends
        // more pairs, and cases 271 to 273 fill the reserved slots with set. Example: after 268
        // and one 269 the list is [null, null, a, b, c, d], and case 272 then replaces index 0.
        case 268: {
            Object first = ((ParseItem) values.fromTop(len - 2)).value;
            Object second = ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add((Object) null);
            ret.add((Object) null);
            ret.add(first);
            ret.add(second);
            return new ParseItem(94, ret);
        }

        case 269: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 4)).value;
            Object first = ((ParseItem) values.fromTop(len - 2)).value;
            Object second = ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(first);
            ret.add(second);
            return new ParseItem(94, ret);
        }

        case 270: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            return new ParseItem(93, list);
        }

        // Fills reserved slot 1 from the value at len - 1.
        case 271: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 3)).value;
            Object value = ((ParseItem) values.fromTop(len - 1)).value;
            ret.set(1, value);
            return new ParseItem(93, ret);
        }

        // Fills reserved slot 0 from the value at len - 2.
        case 272: {
            Object value = ((ParseItem) values.fromTop(len - 2)).value;
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            ret.set(0, value);
            return new ParseItem(93, ret);
        }

        // Fills both reserved slots.
        case 273: {
            Object first = ((ParseItem) values.fromTop(len - 4)).value;
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 3)).value;
            Object second = ((ParseItem) values.fromTop(len - 1)).value;
            ret.set(0, first);
            ret.set(1, second);
            return new ParseItem(93, ret);
        }

        // Builds a Constraint from four symbols. The symbol at len - 1 is not read.
        case 274: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 4)).value;
            FileList columns = (FileList) ((ParseItem) values.fromTop(len - 3)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 2)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            Constraint ret = new Constraint(id, name, columns, flag);
            return new ParseItem(19, ret);
        }

        case 275:
            return new ParseItem(79, null);

        case 276: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(79, list);
        }

        // Cases 277 to 280 share tag 78. Entries are either plain names or {name, number} arrays,
        // and case 292 handles both.
        case 277: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(text);
            return new ParseItem(78, ret);
        }

        case 278: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(text);
            return new ParseItem(78, ret);
        }

        case 279: {
            String text = (String) ((ParseItem) values.fromTop(len - 3)).value;
            Number number = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            FileList ret = new FileList(10);
            ret.add((Object) new Object[] { text, number });
            return new ParseItem(78, ret);
        }

        case 280: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 5)).value;
            String text = (String) ((ParseItem) values.fromTop(len - 3)).value;
            Number number = (Number) ((ParseItem) values.fromTop(len - 1)).value;
            ret.add((Object) new Object[] { text, number });
            return new ParseItem(78, ret);
        }

        case 281: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            FieldRef ret = new FieldRef(id, list);
            return new ParseItem(20, ret);
        }

        case 282:
            return new ParseItem(80, null);

        case 283: {
            FileList list = (FileList) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(80, list);
        }

        case 284: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(52, text);
        }

        // Joins the qualifier and name with a dot into one String.
        case 285: {
            String qualifier = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            String ret = qualifier + "." + name;
            return new ParseItem(52, ret);
        }

        // Cases 286 and 287 build a plain name list.
        case 286: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(text);
            return new ParseItem(59, ret);
        }

        case 287: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(text);
            return new ParseItem(59, ret);
        }

        // Cases 288 to 291 are optional items: null when absent, otherwise text or TRUE.
        case 288:
            return new ParseItem(85, null);

        case 289: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(85, text);
        }

        case 290:
            return new ParseItem(82, null);

        case 291:
            return new ParseItem(82, Boolean.TRUE);

        // The two lists must be the same length. The message reports how many entries one side is
        // short. Example: three names and two expressions give "missed 1 index expression".
        case 292: {
            Object source = ((ParseItem) values.fromTop(len - 9)).value;
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 7)).value;
            FileList names = (FileList) ((ParseItem) values.fromTop(len - 6)).value;
            String indexName = (String) ((ParseItem) values.fromTop(len - 5)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 3)).value;
            FileList expressions = (FileList) ((ParseItem) values.fromTop(len - 1)).value;
            if (names.size() != expressions.size()) {
                if (names.size() > expressions.size()) {
                    throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                            + (names.size() - expressions.size()) + " index expression.", 139264);
                }
                if (names.size() < expressions.size()) {
                    throw SQLState.SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
                            + (expressions.size() - names.size()) + " indexName.", 139264);
                }
            }
            // The expression list is copied into an IndexInfo array, so each element must be an
            // IndexInfo.
            IndexInfo[] infos = new IndexInfo[expressions.size()];
            expressions.copyInto(infos);
            // A {name, number} pair sets both the name and the position from the number. A plain
            // entry sets the name with position 0. Example: {"k", 2} gives name "k" and position
            // 2.
            for (int i = 0; i < infos.length; i++) {
                Object name = names.get(i);
                if (name instanceof Object[]) {
                    infos[i].setName(((Object[]) name)[0]);
                    infos[i].position = ((Number) ((Object[]) name)[1]).intValue();
                } else {
                    infos[i].setName(name);
                    infos[i].position = 0;
                }
            }
            CreateIndexCommand ret = new CreateIndexCommand(id, indexName, flag, source, infos);
            return new ParseItem(18, ret);
        }

        // Cases 293 and 294 collect the IndexInfo entries used in case 292.
        case 293: {
            IndexInfo info = (IndexInfo) ((ParseItem) values.fromTop(len - 0)).value;
            FileList ret = new FileList(10);
            ret.add(info);
            return new ParseItem(81, ret);
        }

        case 294: {
            FileList ret = (FileList) ((ParseItem) values.fromTop(len - 2)).value;
            IndexInfo info = (IndexInfo) ((ParseItem) values.fromTop(len - 0)).value;
            ret.add(info);
            return new ParseItem(81, ret);
        }

        // Mutates the IndexInfo from len - 0. It stores the column's toString as tableName and
        // keeps the column object itself in columnRef. A null column fails on toString.
        case 295: {
            Object column = ((ParseItem) values.fromTop(len - 1)).value;
            IndexInfo info = (IndexInfo) ((ParseItem) values.fromTop(len - 0)).value;
            info.tableName = column.toString();
            info.columnRef = column;
            return new ParseItem(83, info);
        }

        // indexType starts at 1. It becomes 2 if the second flag is present and 3 if the third is,
        // with the third winning when both are present. unique is true whenever that flag is
        // present. Example: both flags present give type 3.
        case 296: {
            Boolean second = (Boolean) ((ParseItem) values.fromTop(len - 3)).value;
            Boolean third = (Boolean) ((ParseItem) values.fromTop(len - 2)).value;
            Boolean unique = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            Object expression = ((ParseItem) values.fromTop(len - 0)).value;
            IndexInfo ret = new IndexInfo();
            ret.indexType = 1;
            if (second != null) {
                ret.indexType = 2;
            }
            if (third != null) {
                ret.indexType = 3;
            }
            ret.unique = unique != null;
            if (expression != null) {
                ret.schemaName = expression.toString();
                ret.expression = expression;
            }
            return new ParseItem(84, ret);
        }

        // Cases 297 to 309 are presence flags that give null or TRUE.
        case 297:
        case 298:
            return new ParseItem(86, null);

        case 299:
            return new ParseItem(86, Boolean.TRUE);

        case 300:
            return new ParseItem(87, null);

        case 301:
            return new ParseItem(87, Boolean.TRUE);

        case 302:
            return new ParseItem(88, null);

        case 303:
            return new ParseItem(88, Boolean.TRUE);

        case 304:
            return new ParseItem(89, null);

        // Passes the optional value through, or null when it is absent.
        case 305: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            return new ParseItem(89, value);
        }

        case 306:
            return new ParseItem(91, null);

        // Wraps the value in a one-element array, so a present null value can be told apart from
        // an absent clause.
        case 307: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            Object[] ret = { value };
            return new ParseItem(91, ret);
        }

        case 308:
            return new ParseItem(90, null);

        case 309:
            return new ParseItem(90, Boolean.TRUE);

        // Produces null like case 308, so the two forms cannot be told apart afterwards.
        case 310:
            return new ParseItem(90, null);

        // Builds a NamedFlag from the optional flag and the name.
        case 311: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            NamedFlag ret = new NamedFlag(name, flag);
            return new ParseItem(21, ret);
        }

        // Builds a NamedCommand from the optional flag and the name.
        case 312: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            String name = (String) ((ParseItem) values.fromTop(len - 0)).value;
            NamedCommand ret = new NamedCommand(name, flag);
            return new ParseItem(22, ret);
        }

        // Wraps the value in a Wrapper.
        case 313: {
            Object value = ((ParseItem) values.fromTop(len - 0)).value;
            Wrapper ret = new Wrapper(value);
            return new ParseItem(12, ret);
        }

        // Builds a Negation from the optional flag and the identifier.
        case 314: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            Negation ret = new Negation(id, flag);
            return new ParseItem(7, ret);
        }

        // Builds an Inversion from the optional flag and the identifier.
        case 315: {
            Boolean flag = (Boolean) ((ParseItem) values.fromTop(len - 1)).value;
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 0)).value;
            Inversion ret = new Inversion(id, flag);
            return new ParseItem(8, ret);
        }

        // Builds a ColumnSpec from the identifier and the option map.
        case 316: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 1)).value;
            IntHashMap options = (IntHashMap) ((ParseItem) values.fromTop(len - 0)).value;
            ColumnSpec ret = new ColumnSpec(id, options);
            return new ParseItem(6, ret);
        }

        // Builds the same map shape as cases 318 and 319: key 70 mapped to a list holding one
        // text. ColumnSpec therefore receives a uniform structure.
        case 317: {
            ObjectId id = (ObjectId) ((ParseItem) values.fromTop(len - 2)).value;
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            IntHashMap options = new IntHashMap();
            FileList list = new FileList(10);
            list.add(text);
            options.put(70, list);
            ColumnSpec ret = new ColumnSpec(id, options);
            return new ParseItem(6, ret);
        }

        // Each option code maps to a list of values. The first occurrence creates the list.
        case 318: {
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            IntHashMap ret = new IntHashMap();
            FileList list = new FileList(10);
            list.add(option.value);
            ret.put(option.option, list);
            return new ParseItem(63, ret);
        }

        // A repeated code appends to its existing list rather than replacing it, so duplicates are
        // kept in order. Example: two options with the same code produce a list of two values.
        case 319: {
            IntHashMap ret = (IntHashMap) ((ParseItem) values.fromTop(len - 2)).value;
            ParseItem option = (ParseItem) ((ParseItem) values.fromTop(len - 0)).value;
            FileList list = (FileList) ret.get(option.option);
            if (list == null) {
                list = new FileList(10);
                ret.put(option.option, list);
            }
            list.add(option.value);
            return new ParseItem(63, ret);
        }

        // Cases 320 to 324 turn a parsed item into an option item with a fixed code. Case 324 uses
        // the same code 70 as case 317.
        case 320: {
            ColumnMeta column = (ColumnMeta) ((ParseItem) values.fromTop(len - 0)).value;
            ParseItem option = new ParseItem(107, column);
            return new ParseItem(64, option);
        }

        case 321: {
            ColumnMeta column = (ColumnMeta) ((ParseItem) values.fromTop(len - 0)).value;
            ParseItem option = new ParseItem(111, column);
            return new ParseItem(64, option);
        }

        case 322: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ParseItem option = new ParseItem(66, text);
            return new ParseItem(64, option);
        }

        case 323: {
            String first = (String) ((ParseItem) values.fromTop(len - 2)).value;
            String second = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ParseItem option = new ParseItem(109, new String[] { first, second });
            return new ParseItem(64, option);
        }

        case 324: {
            String text = (String) ((ParseItem) values.fromTop(len - 0)).value;
            ParseItem option = new ParseItem(70, text);
            return new ParseItem(64, option);
        }

        // Cases 325 to 328 are optional markers: null when absent, otherwise TRUE or FALSE.
        case 325:
            return new ParseItem(67, null);

        case 326:
            return new ParseItem(67, Boolean.TRUE);

        case 327:
            return new ParseItem(68, null);

        case 328:
            return new ParseItem(68, Boolean.FALSE);

        // depth must be raised before the sub-query's body is reduced. Anything the body
        // registers, and the ParamRef index in case 141, then refers to the inner level.
        case 329: {
            // entering a sub-query
            Object ret = null;
            depth++;
            return new ParseItem(111, ret);
        }

        // If the stacks reach past the current depth, the inner level's lists become the select's
        // builders and are shared with the new key and value builders. The stacks are then padded
        // until they hold depth levels. This makes the get(depth) calls after the decrement safe.
        // Example: entering at depth 2 with one level pads to two, depth drops to 1, and both
        // builders are registered at level 1, where case 141 can index them.
        case 330: {
            if (((ParseItem) values.fromTop(len - 2)).value != null) {
                // only checks the type of the optional item
                ValueBuilder checked = (ValueBuilder) ((ParseItem) values.fromTop(len - 2)).value;
            }
            SelectStatement select = (SelectStatement) ((ParseItem) values.fromTop(len - 1)).value;
            KeyBuilder keyBuilder = new KeyBuilder(select);
            ValueBuilder ret = new ValueBuilder();
            if (tableStack.size() > depth) {
                keyBuilder.keys = select.keyBuilder = KeyBuilder.build((FileList) tableStack.take(depth));
                ret.target = select.valueBuilder = ValueBuilder.buildValues((FileList) aliasStack.take(depth));
            }
            while (tableStack.size() < depth) {
                tableStack.add((Object) new FileList(5));
                aliasStack.add((Object) new FileList(5));
            }
            // leaving the sub-query: register it at the enclosing level
            depth--;
            ((FileList) tableStack.get(depth)).add(keyBuilder);
            ((FileList) aliasStack.get(depth)).add(ret);
            return new ParseItem(32, ret);
        }

        // Reached only when the index has no action, for example when the parse table and this
        // switch disagree.
        default:
            throw new SQLException("Invalid action number found in internal parse table");
        }
    }
}

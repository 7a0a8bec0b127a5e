package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueStack;
import com.dorlafen.parser.ParseSymbol;
import com.dorlafen.parser.ParseValue;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprNode;
import com.valsalia.expr.Expression;
import com.valsalia.expr.SqlUtil;
import com.valsalia.model.Operand;

/**
 * Reduction actions selected by the action number from the parse table; an unknown number throws.
 */
class ParseActions {

    /**
     * Builds the semantic value for reduction actions 300 to 329. i2 is the stack index of the
     * rightmost symbol of the production, so elementAt(i2 - k) is the symbol k places to its left.
     * The first ParseValue argument is the symbol number from the parse table.
     */
    private ParseValue reduceExpression(int i, ParseSymbol parseSymbol, ValueStack valueStack, int i2) throws Exception {
        switch (i) {
            case 300:
                return new ParseValue(91, ExprNode.createQualifiedFunction((String) ((ParseValue) valueStack.elementAt(i2 - 6)).value, ((ParseValue) valueStack.elementAt(i2 - 4)).value, ((ParseValue) valueStack.elementAt(i2 - 2)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 1)).value));
            case 301:
                return new ParseValue(91, ExprNode.createTernaryFunction((String) ((ParseValue) valueStack.elementAt(i2 - 7)).value, ((ParseValue) valueStack.elementAt(i2 - 5)).value, ((ParseValue) valueStack.elementAt(i2 - 3)).value, ((ParseValue) valueStack.elementAt(i2 - 1)).value));
            case 302:
                return new ParseValue(91, ExprNode.createBinaryFunction((String) ((ParseValue) valueStack.elementAt(i2 - 5)).value, ((ParseValue) valueStack.elementAt(i2 - 3)).value, ((ParseValue) valueStack.elementAt(i2 - 1)).value));
            case 303:
                return new ParseValue(91, ExprNode.createCast(((ParseValue) valueStack.elementAt(i2 - 3)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 1)).value, 0, 0));
            case 304:
                return new ParseValue(91, ExprNode.createCast(((ParseValue) valueStack.elementAt(i2 - 6)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 4)).value, ((Number) ((ParseValue) valueStack.elementAt(i2 - 2)).value).intValue(), 0));
            case 305:
                return new ParseValue(91, ExprNode.createCast(((ParseValue) valueStack.elementAt(i2 - 8)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 6)).value, ((Number) ((ParseValue) valueStack.elementAt(i2 - 4)).value).intValue(), ((Number) ((ParseValue) valueStack.elementAt(i2 - 2)).value).intValue()));
            case 306:
                return new ParseValue(91, new ExprNode(103, new Object[]{((ParseValue) valueStack.elementAt(i2 - 1)).value}));
            case 307:
                return new ParseValue(91, ExprNode.createTrim(((ParseValue) valueStack.elementAt(i2 - 1)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 3)).value, "BOTH"));
            case 308:
                return new ParseValue(91, ExprNode.createTrim(((ParseValue) valueStack.elementAt(i2 - 1)).value, " ", (String) ((ParseValue) valueStack.elementAt(i2 - 3)).value));
            case 309:
                return new ParseValue(91, ExprNode.createTrim(((ParseValue) valueStack.elementAt(i2 - 1)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 3)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 4)).value));
            case 310:
                return new ParseValue(93, null);
            case 311:
                return new ParseValue(93, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 312:
                ObjectList objectList = new ObjectList(10);
                objectList.add(((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(105, objectList);
            case 313:
                ObjectList objectList2 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 2)).value;
                objectList2.add(((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(105, objectList2);
            case 314:
                ObjectList objectList3 = new ObjectList(10);
                objectList3.add(((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(106, objectList3);
            case 315:
                ObjectList objectList4 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 2)).value;
                objectList4.add(((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(106, objectList4);
            case 316:
                return new ParseValue(110, ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 317:
                return new ParseValue(110, ExprNode.createAlias(((ParseValue) valueStack.elementAt(i2 - 1)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value));
            case 318:
                return new ParseValue(110, ExprNode.createAlias(((ParseValue) valueStack.elementAt(i2 - 2)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value));
            case 319:
                return new ParseValue(78, (Number) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 320:
                return new ParseValue(78, (Number) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 321:
                return new ParseValue(89, new Character('\\'));
            case 322:
                Object obj = ((ParseValue) valueStack.elementAt(i2 - 0)).value;
                if (obj instanceof Character) {
                    return new ParseValue(89, (Character) obj);
                }
                throw SqlException.create("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
            case 323:
                return new ParseValue(85, ExprNode.createNamedValue((String) ((ParseValue) valueStack.elementAt(i2 - 2)).value, ((ParseValue) valueStack.elementAt(i2 - 1)).value));
            case 324:
                return new ParseValue(87, ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 325:
                return new ParseValue(87, (Expression) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 326:
                return new ParseValue(87, SqlUtil.createFunctionCall((String) ((ParseValue) valueStack.elementAt(i2 - 3)).value, new Object[]{(String) ((ParseValue) valueStack.elementAt(i2 - 1)).value}));
            case 327:
                return new ParseValue(87, SqlUtil.createFunctionCall((String) ((ParseValue) valueStack.elementAt(i2 - 3)).value, new Object[]{(Expression) ((ParseValue) valueStack.elementAt(i2 - 1)).value}));
            case 328:
                return new ParseValue(87, ((ParseValue) valueStack.elementAt(i2 - 1)).value);
            case 329:
                return new ParseValue(88, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }

    /**
     * Builds the semantic value for reduction actions 330 to 359, using the same stack offset
     * rule. These include the CREATE TABLE and CREATE INDEX statements.
     */
    private ParseValue reduceDefinition(int i, ParseSymbol parseSymbol, ValueStack valueStack, int i2) throws Exception {
        switch (i) {
            case 330:
                return new ParseValue(88, evaluateOperator(1061, ((ParseValue) valueStack.elementAt(i2 - 2)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value));
            case 331:
                ObjectList objectList5 = new ObjectList(10);
                objectList5.add(null);
                return new ParseValue(112, objectList5);
            case 332:
                ObjectList objectList6 = new ObjectList(10);
                objectList6.add(((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(112, objectList6);
            case 333:
                ObjectList objectList7 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 4)).value;
                objectList7.add(((ParseValue) valueStack.elementAt(i2 - 2)).value);
                objectList7.add(((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(112, objectList7);
            case 334:
                return new ParseValue(111, (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 1)).value);
            case 335:
                ObjectList objectList8 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 3)).value;
                objectList8.add(((ParseValue) valueStack.elementAt(i2 - 1)).value);
                return new ParseValue(111, objectList8);
            case 336:
                return new ParseValue(16, new CreateTableStatement((Boolean) ((ParseValue) valueStack.elementAt(i2 - 4)).value, (Operand) ((ParseValue) valueStack.elementAt(i2 - 0)).value, (String) ((ParseValue) valueStack.elementAt(i2 - 2)).value, (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 3)).value));
            case 337:
                return new ParseValue(95, null);
            case 338:
                return new ParseValue(95, (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 339:
                ObjectList objectList9 = new ObjectList(10);
                objectList9.add((String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(94, objectList9);
            case 340:
                ObjectList objectList10 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 2)).value;
                objectList10.add((String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(94, objectList10);
            case 341:
                ObjectList objectList11 = new ObjectList(10);
                objectList11.add(new Object[]{(String) ((ParseValue) valueStack.elementAt(i2 - 3)).value, (Number) ((ParseValue) valueStack.elementAt(i2 - 1)).value});
                return new ParseValue(94, objectList11);
            case 342:
                ObjectList objectList12 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 5)).value;
                objectList12.add(new Object[]{(String) ((ParseValue) valueStack.elementAt(i2 - 3)).value, (Number) ((ParseValue) valueStack.elementAt(i2 - 1)).value});
                return new ParseValue(94, objectList12);
            case 343:
                return new ParseValue(17, new IndexDefinition((Operand) ((ParseValue) valueStack.elementAt(i2 - 0)).value, (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 2)).value));
            case 344:
                return new ParseValue(96, null);
            case 345:
                return new ParseValue(96, (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 346:
                return new ParseValue(60, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 347:
                return new ParseValue(60, new StringBuffer().append((String) ((ParseValue) valueStack.elementAt(i2 - 2)).value).append(".").append((String) ((ParseValue) valueStack.elementAt(i2 - 0)).value).toString());
            case 348:
                ObjectList objectList13 = new ObjectList(10);
                objectList13.add((String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(69, objectList13);
            case 349:
                ObjectList objectList14 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 2)).value;
                objectList14.add((String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(69, objectList14);
            case 350:
                return new ParseValue(100, null);
            case 351:
                return new ParseValue(100, (String) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
            case 352:
                ParseValue parseValue2 = (ParseValue) valueStack.elementAt(i2 - 8);
                Boolean bool = (Boolean) ((ParseValue) valueStack.elementAt(i2 - 7)).value;
                ObjectList objectList15 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 6)).value;
                String str = (String) ((ParseValue) valueStack.elementAt(i2 - 5)).value;
                Operand operand = (Operand) ((ParseValue) valueStack.elementAt(i2 - 3)).value;
                ObjectList objectList16 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 1)).value;
                // When the name and expression counts differ, the only accepted case is one name
                // over several plain columns; every other mismatch throws.
                if (objectList15.size() != objectList16.size()) {
                    // Having more names than expressions is never repaired; the count of missing
                    // expressions is reported.
                    if (objectList15.size() > objectList16.size()) {
                        throw SqlException.create(new StringBuffer().append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ").append(objectList15.size() - objectList16.size()).append(" index expression.").toString(), 270336);
                    }
                    if (objectList15.size() < objectList16.size()) {
                        boolean z = true;
                        // One index name over several plain columns of the same owner becomes a single compound index column.
                        if (objectList15.size() == 1) {
                            IndexColumn mergedColumn = new IndexColumn();
                            ColumnRef[] refArr = new ColumnRef[objectList16.size()];
                            boolean[] zArr = new boolean[refArr.length];
                            int i3 = 0;
                            while (true) {
                                if (i3 >= refArr.length) {
                                    break;
                                }
                                IndexColumn indexColumn = (IndexColumn) objectList16.get(i3);
                                // A column with a modifier, or with an expression other than a
                                // plain column reference, cannot be folded into a compound column,
                                // so merging stops here.
                                if (indexColumn.getModifier() != null || !(indexColumn.getExpression() instanceof ColumnRef)) {
                                    break;
                                }
                                // The first column's settings are copied into the merged column.
                                // Every later column must have the very same owner object, because
                                // the check compares references, not contents.
                                if (i3 == 0) {
                                    indexColumn = (IndexColumn) objectList16.get(i3);
                                    mergedColumn.copyFrom(indexColumn);
                                } else if (mergedColumn.getOwner() != indexColumn.getOwner()) {
                                    break;
                                }
                                refArr[i3] = (ColumnRef) indexColumn.getExpression();
                                // Each column built by action 356 has a one-element descending
                                // array, so element 0 is its own sort direction. The merged column
                                // ends up with one flag per referenced column.
                                zArr[i3] = indexColumn.descending[0];
                                i3++;
                            }
                            // The merge is applied only when every expression passed the checks.
                            // An early break leaves i3 below the list size, so the expressions
                            // stay as written and the missing-name error below is raised.
                            if (i3 == objectList16.size()) {
                                // The list is emptied and refilled with the merged column, so its
                                // size becomes 1 and matches the single name. For example, one
                                // name over columns a, b, c yields one entry with three references
                                // and three direction flags.
                                objectList16.clear();
                                objectList16.add(mergedColumn);
                                mergedColumn.setExpression(refArr);
                                mergedColumn.descending = zArr;
                                mergedColumn.expressionText = SqlUtil.describeColumns(refArr);
                                z = false;
                            }
                        }
                        // z is still true when there is more than one name or the merge was
                        // abandoned. The reported count is the number of expressions minus the
                        // number of names.
                        if (z) {
                            throw SqlException.create(new StringBuffer().append("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed ").append(objectList16.size() - objectList15.size()).append(" indexName.").toString(), 270336);
                        }
                    }
                }
                // Each index name entry is either a name or a {name, length} pair.
                for (int i4 = 0; i4 < objectList16.size(); i4++) {
                    // Both lists have the same size here. Either they matched from the start, or
                    // the merge reduced the expressions to one entry for the single name.
                    Object nameEntry = objectList15.get(i4);
                    IndexColumn indexColumn2 = (IndexColumn) objectList16.get(i4);
                    if (nameEntry instanceof Object[]) {
                        indexColumn2.setName(((Object[]) nameEntry)[0]);
                        // {name, length} pairs come from actions 341 and 342; a plain name gets
                        // length 0.
                        indexColumn2.nameLength = ((Number) ((Object[]) nameEntry)[1]).intValue();
                    } else {
                        indexColumn2.setName(nameEntry);
                        indexColumn2.nameLength = 0;
                    }
                }
                // Only a first symbol of kind 1 turns into Boolean.TRUE; any other kind passes
                // null.
                return new ParseValue(15, new CreateIndexStatement(bool, operand, str, parseValue2.kind == 1 ? Boolean.TRUE : null, objectList16));
            case 353:
                ObjectList objectList17 = new ObjectList(10);
                objectList17.add((IndexColumn) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(97, objectList17);
            case 354:
                ObjectList objectList18 = (ObjectList) ((ParseValue) valueStack.elementAt(i2 - 2)).value;
                objectList18.add((IndexColumn) ((ParseValue) valueStack.elementAt(i2 - 0)).value);
                return new ParseValue(97, objectList18);
            case 355:
                Object obj2 = ((ParseValue) valueStack.elementAt(i2 - 1)).value;
                IndexColumn indexColumn3 = (IndexColumn) ((ParseValue) valueStack.elementAt(i2 - 0)).value;
                // The text is taken from the parsed value's toString before that value becomes the
                // expression.
                indexColumn3.expressionText = obj2.toString();
                indexColumn3.setExpression(obj2);
                return new ParseValue(98, indexColumn3);
            case 356:
                Boolean bool2 = (Boolean) ((ParseValue) valueStack.elementAt(i2 - 3)).value;
                Boolean bool3 = (Boolean) ((ParseValue) valueStack.elementAt(i2 - 2)).value;
                Boolean bool4 = (Boolean) ((ParseValue) valueStack.elementAt(i2 - 1)).value;
                Object obj3 = ((ParseValue) valueStack.elementAt(i2 - 0)).value;
                IndexColumn indexColumn4 = new IndexColumn();
                // Flag 1 is always set. Flags 2 and 4 are added only when the optional symbols are
                // present, which arrive as a non-null Boolean.
                indexColumn4.addFlag(1);
                if (bool2 != null) {
                    indexColumn4.addFlag(2);
                }
                if (bool3 != null) {
                    indexColumn4.addFlag(4);
                }
                // Kept as a one-element array so that action 352 can join several columns'
                // directions into one compound column.
                indexColumn4.descending = new boolean[]{bool4 != null};
                if (obj3 != null) {
                    // A modifier is optional; when absent, both modifierText and the modifier stay
                    // unset.
                    indexColumn4.modifierText = obj3.toString();
                    indexColumn4.setModifier(obj3);
                }
                return new ParseValue(99, indexColumn4);
            case 357:
                return new ParseValue(101, null);
            case 358:
                return new ParseValue(101, null);
            case 359:
                return new ParseValue(101, Boolean.TRUE);
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }
}

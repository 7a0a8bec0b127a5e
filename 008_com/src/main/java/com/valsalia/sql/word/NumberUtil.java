package com.valsalia.sql.word;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.Column;
import com.valsalia.sql.TypedValue;

import java.sql.SQLException;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Packs and unpacks document positions and moves cursors over document nodes.
 */
public class NumberUtil {
    public static final int NONE = 0; // There is no row.

    /**
     * The rows of a table has this upper bound.
     */
    public static final int MAX_ROW = (1 << 23) - 1;

    /**
     * One slot per type number from 0 to CellPosition.OBJECT_TYPE_NAMES.length, so lowBound and highBound
     * index by type directly; any other type throws ArrayIndexOutOfBoundsException.
     */
    private static final long lowBounds[] = new long[CellPosition.OBJECT_TYPE_NAMES.length + 1];
    private static final long highBounds[] = new long[lowBounds.length + 1];

    static {
        // Types 1, 9, 10 and 11 address a child inside a node and get cell bounds with a child
        // index. All other types get plain row bounds. Low bounds sit at row 0, high bounds at
        // MAX_ROW.
        for (int i = 0; i < lowBounds.length; i++) {
            switch (i) {
                case 1:
                case 9:
                case 10:
                case 11:
                    lowBounds[i] = packCell(i, NONE, NONE, +1);
                    highBounds[i] = packCell(i, MAX_ROW, MAX_ROW, +1);
                    break;
                default:
                    lowBounds[i] = packPosition(i, NONE);
                    highBounds[i] = packPosition(i, MAX_ROW);
                    break;
            }
        }
    }

    /**
     * Applies a value to one of the current settings named by the typed value.
     *
     * @param context the context holding the current settings.
     * @param tv the named value.
     * @param open .
     * @param tbl .
     * @return whether a setting was changed.
     * @throws SQLException .
     */
    public static boolean applyCurrentSetting(SqlContext context, TypedValue tv, int open, String tbl) throws SQLException {
        boolean ret = false;
        String name = tv.getNode().joinAll();

        // Names match case-insensitively. Each branch evaluates the value once, assigns it, then
        // points the typed value at the setting object so the caller sees the current setting.
        if (name.equalsIgnoreCase("CURRENT_Page")) {
            ret |= context.currentPage.loadFrom(tv.evaluate(open, tbl), tbl);
            tv.setValue(context.currentPage);
        } else if (name.equalsIgnoreCase("CURRENT_Paragraph")) {
            ret |= context.currentParagraph.loadFrom(tv.evaluate(open, tbl), tbl);
            tv.setValue(context.currentParagraph);
        } else if (name.equalsIgnoreCase("CURRENT_Font")) {
            ret |= context.currentFont.loadFrom(tv.evaluate(open, tbl), tbl);
            tv.setValue(context.currentFont);
        } else if (name.equalsIgnoreCase("CURRENT_TextFormat")) {
            ret |= context.currentTextFormat.loadFrom(tv.evaluate(open, tbl), tbl);
            tv.setValue(context.currentTextFormat);
        } else if (name.equalsIgnoreCase("CURRENT_Password")) {
            // The password is set but never counted in the return value, and the typed value is
            // left unchanged.
            context.setPassword(tv.evaluate(open, tbl));
        }

        return ret;
    }

    /**
     * Return all properties about current page, paragraph, font, textformat and password.
     *
     * @return all properties about current page, paragraph, font, textformat .
     */
    public static ObjectArrayList currentVariables(SqlContext ctx) throws SQLException {
        ObjectArrayList ret = new ObjectArrayList();
        ret.append(new TypedValue(new CompoundName("CURRENT_Page"), 1133, ctx.currentPage));
        ret.append(new TypedValue(new CompoundName("CURRENT_Paragraph"), 1133, ctx.currentParagraph));
        ret.append(new TypedValue(new CompoundName("CURRENT_Font"), 1133, ctx.currentFont));
        ret.append(new TypedValue(new CompoundName("CURRENT_TextFormat"), 1133, ctx.currentTextFormat));
        ret.append(new TypedValue(new CompoundName("CURRENT_Password"), 1133, ctx.currentTextFormat));
        return ret;
    }

    /**
     * Creates a new instance of the root word processing node.
     *
     * @param file the syntax tree node for the word processing file
     * @param env the context
     * @return the new instance of the root word processing node
     * @throws SQLException .
     */
    public static AbstractDocumentNode createDocxNode(ArchiveNode file,
            SqlContext env)
            throws SQLException {
        return new DocxNode(file, env);
    }

    /**
     * Creates a new instance of the root word processing node with a cell selected.
     *
     * @param file the syntax tree node for the word processing file
     * @param rowIndex The row index of the active cell.
     * @param colIndex The column index of the active cell.
     * @param env the context
     * @throws SQLException .
     */
    public static AbstractDocumentNode createDocxNodeAt(ArchiveNode file,
            int rowIndex, int colIndex,
            SqlContext env)
            throws SQLException {
        AbstractDocumentNode tree = createDocxNode(file, env);
        // The tree is opened on the given cell before it is returned.
        tree.open(rowIndex, colIndex);
        return tree;
    }

    /**
     * Constructs a packed cell position indicating
     * the start of the document.
     *
     * @param type the type specified by {@link CellPosition}
     * @return a packed cell position
     */
    public static final long lowBound(final int type) {
        // The type must lie between 0 and CellPosition.OBJECT_TYPE_NAMES.length.
        return lowBounds[type];
    }

    /**
     * Constructs a packed cell position indicating
     * the end of the document.
     *
     * @param type the type specified by {@link CellPosition}
     * @return a packed cell position
     */
    public static final long highBound(final int type) {
        return highBounds[type];
    }

    /**
     * Packs a type and an integer into a {@code long} bit by bit.
     *
     * @param type the first element of the pair.
     * @param value the second element of the pair.
     * @return a encoded cell position
     */
    public static long packPosition(int type, int value) {
        // Flag 0 gives a low byte of 1 and index 0, so a plain position carries only row and type,
        // and hasFlag is true for it.
        return packCell(type, value, 0, 0);
    }

    /**
     *
     * @param type the first element of the pair.
     * @param tc .
     * @param index the offset in an expandable array list.
     * @param flag a negative flag sets the low byte to FEh, otherwise to 1.
     * @return a packed cell position.
     */
    public static long packCell(final int type,
            final int tc,
            final int index,
            final int flag) {
        // Layout from high to low bits: row in bits 40-63, type in bits 32-39, index in bits 8-31,
        // flag byte in bits 0-7. A negative row is stored as MAX_ROW - row, e.g. -1 as 8388608,
        // which unpackRow maps back. Example: packCell(1, 3, 5, 1) is 0x30100000501; rowOfPacked
        // gives 3, columnOfPacked 1, rowIndexOf 5. The type must fit in 8 bits and the index in 24
        // bits, or they overwrite the neighbouring fields.
        long ret = type;
        // row, type, index and a flag byte from the high bits to the low bits
        ret = (((long) ((tc < 0) ? (MAX_ROW - tc) : tc) << 8 | ret) << 24 | index)
                << 8;
        // Only a negative flag clears bit 0 (0xFE), so hasFlag is false just for cells packed with
        // a negative flag.
        return (flag < 0) ? (ret | 0xFE) : (ret | 1);
    }

    /**
     * @param type .
     * @param tc .
     * @return the encoded packed integer.
     */
    public static int packIndex(int type, int tc) {
        // Same row encoding as packCell, laid out like its high word: type in the low byte, row
        // above it. For example, packIndex(2, 5) is 0x502, which unpackRow and unpackColumn read
        // back.
        if (tc < 0) {
            tc = MAX_ROW - tc;
        }

        return type | (tc) << 8;
    }

    /**
     * Returns the high order 32 bits as an {@code int}.
     * This method returns the value as if the expression
     * {@code (int) (this >>> 32)} were evaluated.
     *
     * @param packed a packed cell position.
     * @return the high order 32 bits as an {@code int}.
     */
    public static int highWord(long packed) {
        return (int) (packed >>> 32);
    }

    /**
     *
     * @param packedCell a packed cell position.
     * @return the row number identified by the packed cell position.
     */
    public static int rowOf(Number packedCell) {
        return rowOfPacked(packedCell.longValue());
    }


    /**
     *
     * @param packedCell a packed cell position.
     * @return the row number identified by the packed cell position.
     */
    public static int rowOfPacked(long packedCell) {
        // The high word holds the row above the type byte.
        return unpackRow(highWord(packedCell));
    }

    /**
     *
     * @param packedCell a packed cell position.
     * @return the column number identified by the packed cell position.
     */
    public static int columnOf(Number packedCell) {
        return columnOfPacked(packedCell.longValue());
    }

    public static int columnOfPacked(long packedCell) {
        // This reads bits 32-39, which packCell fills with the type; insertRow and markRow use it
        // as the table index.
        return (int) (packedCell >>> 32) & 0xff;
    }

    public static int unpackRow(final int rowWithFlag) {
        int ret = rowWithFlag >>> 8;
        // Values above MAX_ROW are negative rows that packCell stored as MAX_ROW - row.
        return ret > MAX_ROW ? (MAX_ROW - ret) : ret;
    }

    public static int unpackColumn(final int columnWithFlag) {
        return columnWithFlag & 0xff;
    }

    public static int rowIndexOf(long packedCell) {
        // The int cast keeps the low 32 bits, so after dropping the flag byte this yields the
        // child index from bits 8-31.
        int i = (int) (packedCell & ~0xffL) >>> 8;
        return i > MAX_ROW ? (MAX_ROW - i) : i;
    }

    public static boolean hasFlag(long packedCell) {
        return (packedCell & 1L) != 0;
    }

    /**
     * Cell types count the children of the node holding the cell. getNodeAt takes 1-based rows,
     * hence index + 1. Other types count rows of the type.
     */
    public static int extent(AbstractDocumentNode d, CellPosition cellPosition) throws SQLException {
        if (cellPosition.index < NONE) {
        }

        switch (cellPosition.type) {
            case 1:
            case 9:
            case 10:
            case 11:
                return d.getNodeAt(cellPosition.type, cellPosition.index + 1).getChildCount();
            default:
                return d.countOf(cellPosition.type);
        }
    }

    /**
     * Returns the extent reached by the bound.
     *
     * @param d .
     * @return the extent reached by the bound.
     */
    protected static int extentOf(AbstractDocumentNode d, ColumnSet cs, final long bound) throws SQLException {
        // Cell bounds report the 0-based child index plus one; row bounds report the 1-based row,
        // which equals the number of rows up to it.
        switch (cs.getType()) {
            case 1:
            case 9:
            case 10:
            case 11:
                return rowIndexOf(bound) + 1;
            default:
                return rowOfPacked(bound);
        }
    }

    /**
     * Move a cursor starting with offset.
     *
     * @param d a core of the document.
     * @param cs the column set giving the type.
     * @param ci .
     * @param packed the packed start position.
     * @param offset the offset
     * @return the cursor.
     * @throws SQLException .
     */
    public static long moveCursor(AbstractDocumentNode d, ColumnSet cs, int ci,
            final long packed,
            final long offset) throws SQLException {
        // A cursor at or before row 0 can only move forward, and one at or past MAX_ROW only
        // backward. Moving further out returns the matching bound. An offset of 0 on an inside row
        // goes through seekForward.
        final int row = rowOfPacked(packed);

        if (row <= NONE) {
            if (offset <= 0) {
                return lowBound(cs.getType());
            }
            return seekForward(d, cs, ci, NONE, packed, offset);
        } else if (row >= MAX_ROW) {
            if (offset >= 0) {
                return highBound(cs.getType());
            }
            return seekBackward(d, cs, ci, MAX_ROW, packed, offset);
        }

        return (offset >= 0) ? seekForward(d, cs, ci, row, packed, offset) : seekBackward(d, cs, ci, row, packed, offset);

    }

    /**
     * Moves forward from the given row by offset.
     */
    private static long seekForward(AbstractDocumentNode d, ColumnSet cs, int rpos,
            int row,
            long packed,
            long offset) throws SQLException {
        // For type 8 with a packed type byte of 0, the walk starts at type 2 and runs up to 8,
        // carrying leftover steps into the next type.
        int type = cs.getType();
        final int last = type;

        if ((type == 8) && (columnOfPacked(packed) == 0)) {
            type = 2;
        }

        for (; type <= last; type++) {
            // From before the start the first step lands on row 1, so row 0 with offset 3 ends on
            // row 3.
            if (rpos < 0) { //starting in the root node.
                if (row <= 0) {
                    ++row;

                    if (offset > 0) {
                        row += offset - 1;
                    } else {
                        row += offset;
                    }
                } else {
                    row += offset;
                }

                // Steps past this type's rows carry into the next type from its start. With 5
                // rows, row 4 plus 3 leaves offset 2 and lands on row 2 of the next type.
                if (row <= d.countOf(type)) {
                    break;
                } else if (type >= last) {
                    return highBound(type);
                } else {
                    offset = row - d.countOf(type);
                    row = NONE;
                }
            } else {
                // Inside a node (rpos >= 0) only one type is walked. A start before the first row
                // lands on row rpos + 1 and uses up one step.
                if (row <= 0) {
                    row = rpos + 1;

                    if (offset > 0) {
                        offset--;
                    }
                }

                switch (type) {
                    case 1:
                    case 9:
                    case 10:
                    case 11:
                        if (row > d.getNodeList(type).size()) {
                            return highBound(type);
                        }

                        // Cell types move the child index, which must stay below the node's child
                        // count or the high bound is returned.
                        int t = (int) (rowIndexOf(packed) + offset);

                        if (t < d.getNodeAt(type, row).getChildCount()) {
                            return packCell(type, row, t, rpos);
                        }

                        return highBound(type);
                    default:
                        // Other types may reach only row rpos + 1, and no further than the type's
                        // row count.
                        row = (int) (row + offset);

                        if (row <= rpos + 1) {
                            if (row <= d.countOf(type)) {
                                break;
                            }
                        }

                        return highBound(type);
                }

                break;
            }
        }

        return packPosition(type, row);
    }

    /**
     * Moves backward from the given row by offset.
     */
    private static long seekBackward(AbstractDocumentNode d, ColumnSet cs, int rpos,
            int row,
            final long packed,
            long offset) throws SQLException {
        int type = cs.getType();
        int last = type;

        // For type 8 with a packed type byte of 0, the walk runs down from 8 to 2.
        if ((type == 8) && (columnOfPacked(packed) == 0)) {
            last = 2;
        }

        for (; type >= last; type--) {
            if (rpos < 0) {
                //starting in the root node.
                if (row >= MAX_ROW) {
                    row = d.countOf(type);

                    if (offset < 0) {
                        row += offset + 1;
                    } else {
                        row = (int) (d.countOf(type) + offset);
                    }
                } else if (row > d.countOf(type)) {
                    row = d.countOf(type);

                    if (offset < 0) {
                        row += offset + 1;
                    } else {
                        row += offset;
                    }
                } else {
                    row = (int) (row + offset);
                }

                if (row > NONE) {
                    break;
                } else if (type <= last) {
                    return lowBound(type);
                } else {
                    // Example of the carry: row 2 with offset -2 becomes 0, so offset becomes -1
                    // and the previous type starts from past its end.
                    offset = -row - 1;
                    row = MAX_ROW;
                }
            } else {
                switch (type) {
                    case 1:
                    case 9:
                    case 10:
                    case 11:
                        int t = rowIndexOf(packed);

                        // Starting past the end, the child index starts at the child count, so
                        // offset -1 lands on the last child.
                        if (row >= MAX_ROW) {
                            row = rpos + 1;
                            t = d.getNodeAt(type, row).getChildCount();
                        }

                        t = (int) (t + offset);

                        if (t >= 0) {
                            return packCell(type, row, t, rpos);
                        }

                        return lowBound(type);
                    default:

                        // From past the end the first step lands on row rpos + 1, and the result
                        // must not fall below it.
                        if (row >= MAX_ROW) {
                            row = rpos + 1;

                            if (offset < 0) {
                                offset++;
                            }
                        }

                        row = (int) (row + offset);

                        if (row >= rpos + 1) {
                            break;
                        }

                        return lowBound(type);
                }

                break;
            }
        }

        return packPosition(type, row);
    }

    /**
     * Fills the buffer with positions and rows starting at the bound.
     *
     * @param result the buffer to fill.
     * @param maxCount the maximum number of rows to fill.
     * @return the number of rows filled.
     */
    public static int fetchRange(AbstractDocumentNode d, ColumnSet cs, int rpos,
            final long bound,
            final com.valsalia.sql.ColumnSet result,
            final int maxCount, int reserved) throws SQLException {
        int last;

        int type = cs.getType();
        last = type;

        // For type 8 with a packed type byte of 0, rows are filled from type 2 through 8.
        if ((type == 8) && (columnOfPacked(bound) == 0)) {
            type = 2;
        }

        int row = rowOfPacked(bound);

        // A bound outside the rows only records itself as cursor 0 and returns no rows.
        if (row <= NONE) {
            result.setLongValue(NONE, lowBound(type));

            return NONE;
        } else if (row >= MAX_ROW) {
            result.setLongValue(NONE, highBound(type));

            return NONE;
        }

        // Start rows above 50 return 0 without writing any cursor.
        if (row > 50) {
            return 0;
        }

        int count = 0;
        // The child index from the bound applies only to the first row; it is reset to 0
        // afterwards.
        int column = rowIndexOf(bound);

        // Start populating the list.
        for (; type <= last; type++) {
            int end;

            if (rpos < 0) {
                end = d.countOf(type);

                // Only the last type ends the fill on a start beyond its rows, leaving the high
                // bound after the filled rows.
                if ((type == last) && (row > end)) {
                    result.setLongValue(count, highBound(type));

                    return count;
                }
            } else {
                // Inside a node only row rpos + 1 can be read.
                if ((row > rpos + 1) || (row > d.countOf(type))) {
                    result.setLongValue(NONE, highBound(type));

                    return NONE;
                }

                end = rpos + 1;
            }

            if (rpos < 0) {
                for (int i = row; i <= end; i++) {
                    result.setLongValue(count, packPosition(type, i));
                    result.setRawValue(count, fetchValue(d, type, i, result.getLongValue(count)));

                    // A row is written before maxCount is checked, so a maxCount of 0 or less
                    // still yields one row.
                    if (++count >= maxCount) {
                        return count;
                    }
                }
            } else {
                for (int i = row; i <= end; i++) {
                    CellValue node = d.getNodeAt(type, i);

                    switch (type) {
                        case 1:
                        case 9:
                        case 10:
                        case 11:
                            for (int j = column; j < node.getChildCount(); j++) {
                                CellValue cv = node.getChild(j);
                                result.setLongValue(count, packCell(type, i, j, rpos));
                                result.setRawValue(count, new RowValues(Long.valueOf(result.getLongValue(count)), cv));

                                if (++count >= maxCount) {
                                    return count;
                                }
                            }

                            column = 0;
                            break;
                    }
                }
            }

            // Later types are read from their first row.
            row = 1;
        }

        return count;
    }

    /**
     * Returns the row at the given position.
     *
     * @param d .
     * @param target .
     * @param i .
     * @return .
     * @throws SQLException .
     */
    public static RowValues fetchValue(AbstractDocumentNode d,
            int target,
            int i, long cursor) throws SQLException {
        switch (target) {
            // Type 12 yields the document properties keyed by position 0..n-1; other types wrap
            // the node at row i with the cursor.
            case 12:
                Object[] props = d.getValues();
                int[] keys = new int[props.length];

                for (int j = 0; j < props.length; j++) {
                    keys[j] = j;
                }

                return new RowValues(keys, props);
            default:
                CellValue pgraph = d.getNodeAt(target, i);
                return new RowValues(Long.valueOf(cursor), pgraph);
        }
    }

    private static String describeTarget(AbstractDocumentNode d, CellPosition cellPosition) {
        if (cellPosition.type == 8) {
            return d.getFileName();
        }

        return cellPosition.toString();
    }

    /**
     * Inserts the values from the given parameters into a new row.
     *
     * @param columns .
     * @param values .
     * @return the packed position of the new row, or {@code NONE} if nothing was inserted.
     * @throws SQLException .
     */
    public static long insertRow(ColumnSet columnSet, AbstractDocumentNode d, CellPosition cellPosition, Column[] columns,
            Object[] values, SqlContext context, String fn) throws SQLException {
        int rowNumber = 0;

        int tableIndex = 0;

        // A value for column index 10001 is read as a packed position. Its row may run from 1 to
        // one past the last row of the type in its type byte, so appending is accepted.
        for (int k = 0; k < columns.length; k++) {
            switch (columns[k].getColumnIndex()) {
                case 10001: {
                    long v = ValueConverter.toLong(values[k], fn);
                    rowNumber = rowOfPacked(v);
                    tableIndex = columnOfPacked(v);

                    boolean valid = (rowNumber > NONE) && (rowNumber <= (d.countOf(tableIndex) + 1));

                    if (!valid) {
                        throw SqlErrors.create(v + " is not an invalid rowId for " + describeTarget(d, cellPosition), 139264);
                    }

                    break;
                }
            }
        }

        // The column set's type always wins; the type byte of a given position only picks the row
        // count used in the check above.
        if (tableIndex != columnSet.getType()) {
            tableIndex = columnSet.getType();
        }

        // Without a position value, the row comes from the cell position's 0-based index, or else
        // goes after the last row.
        if (rowNumber == NONE) { //没有rowId参数

            if (cellPosition.index >= NONE) {
                rowNumber = cellPosition.index + 1;
            } else {
                rowNumber = d.countOf(tableIndex);
                rowNumber++;
            }
        }

        RowFilter filters = new RowFilter(columnSet, columns, values);
        int i = d.operateOn(68, tableIndex, rowNumber, filters, context, fn);

        return (i > 0) ? packPosition(tableIndex, rowNumber) : NONE;
    }

    /**
     * Marks the row at the packed position when it exists in the document.
     *
     * @throws SQLException .
     */
    public static void markRow(AbstractDocumentNode d, final long packedCell, boolean semiManage, SqlContext context, String tn) throws SQLException {
        int tableIndex = columnOfPacked(packedCell);
        int rowNumber = rowOfPacked(packedCell);

        // Rows outside 1..count are skipped without error.
        if ((rowNumber > NONE) && (rowNumber <= d.countOf(tableIndex))) {
            int opt = semiManage ? 27 : 21;
            d.operateOn(opt, tableIndex, rowNumber, null, context, tn);
        }
    }

    /**
     * Updates the row at the packed position with the given values.
     * Columns of other kinds are not changed.
     *
     * @param values .
     */
    public static void updateCells(AbstractDocumentNode d, final long packedCell, RowValues values, SqlContext context, String tn) throws SQLException {
        int tableIndex = columnOfPacked(packedCell);
        int rowNumber = rowOfPacked(packedCell);

        // Rows outside 1..count leave the document unchanged.
        if ((rowNumber <= NONE) || (rowNumber > d.countOf(tableIndex))) {
            return;
        }

        Object value = null;

        // Each matching entry is written by its own operateOn call, in index map order.
        for (int i = 0; i < values.indexMap.length; i++) {
            switch (values.indexMap[i]) {
                case 10002:
                case 10003:
                case 10013: {
                    value = values.values[i];
                    d.operateOn(71, tableIndex, rowNumber, value, context, tn);
                    break;
                }
            }
        }
    }

    /**
     * Converts the given 2-delimited number string to an array
     * of integers.
     *
     * @param dimensions The string to be parsed
     * @return An array of two integers
     */
    public static int[] parseDimensions(String dimensions) {
        // 'x' takes precedence over ',', and only its first occurrence splits. A separator at the
        // first or last character gives null, as does a part that is not an int. "3x4" and " 3 , 4
        // " give {3, 4}; "2x3x4" gives null. Uppercase 'X' is not a separator, and a null string
        // throws NullPointerException.
        int pos = dimensions.indexOf('x');

        if (pos < 0) {
            pos = dimensions.indexOf(',');
        }

        if ((pos <= 0) || (pos >= (dimensions.length() - 1))) {
            return null;
        }

        String rows = dimensions.substring(0, pos).trim();
        String cols = dimensions.substring(pos + 1).trim();

        try {
            return new int[] { Integer.parseInt(rows), Integer.parseInt(cols) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Gets attribute of an node in xml.
     *
     * @param node .
     * @param attribute .
     * @return .
     */
    public static String getAttribute(XmlObject node, String attribute) {
        // A null node, a node without attributes or a missing attribute all give null.
        if (node != null) {
            NamedNodeMap nnm = node.getDomNode().getAttributes();

            if (nnm != null) {
                Node attr = nnm.getNamedItem(attribute);

                if (attr != null) {
                    return attr.getNodeValue();
                }
            }
        }

        return null;
    }
}

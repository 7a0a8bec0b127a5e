/*
 * Presents a POI XWPFTable as a node list with several shapes, chosen by the flags set in the
 * constructor. A root view owns the item list and three lazily built caches. Views built with a
 * parent share these, because ChildNode and the private range accessors walk up to the root.
 * getItems and applyTo build each shape from the current rows and cells, while notifyChange and
 * clearCaches drop caches that a change makes stale. createChild, deleteAt and mergeValue edit the
 * XWPFTable itself.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJcTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJcTable;

// View flags: 1 = rows, 9 = rows after the first one,
// 10 = columns after the first one, 11 = single cells.
public class WordTable extends ChildNode {
    /**
     * Cache for view 9; only the root's field is used, see getMergedRange.
     */
    private transient ObjectArrayList mergedRange;

    private transient ObjectArrayList columnRange;

    private transient ObjectArrayList cellRange;

    TableContext document;

    /**
     * Child views copy this reference from their parent, so every view of one table edits the same
     * XWPFTable.
     */
    XWPFTable table;

    XWPFTableRow currentRow = null;

    /**
     * Recurses through getParent until it reaches a node with no parent, so a nested view still
     * reads the root's cache; each setter below walks the same chain.
     */
    private ObjectArrayList getMergedRange() {
        if (getParent() == null)
            return mergedRange;
        return getParent().getMergedRange();
    }

    private void setMergedRange(ObjectArrayList value) {
        if (getParent() == null)
            mergedRange = value;
        else
            getParent().setMergedRange(value);
    }

    private ObjectArrayList getColumnRange() {
        if (getParent() == null)
            return columnRange;
        return getParent().getColumnRange();
    }

    private void setColumnRange(ObjectArrayList value) {
        if (getParent() == null)
            columnRange = value;
        else
            getParent().setColumnRange(value);
    }

    private ObjectArrayList getCellRange() {
        if (getParent() == null)
            return cellRange;
        return getParent().getCellRange();
    }

    private void setCellRange(ObjectArrayList value) {
        if (getParent() == null)
            cellRange = value;
        else
            getParent().setCellRange(value);
    }

    @Override
    protected Object getWrapped() {
        return table;
    }

    public void setCurrentRow(XWPFTableRow currentRow) {
        this.currentRow = currentRow;
    }

    public WordTable(TableContext document, XWPFTable table) {
        super(null);
        this.document = document;
        setFlags(1);
        this.table = table;
    }

    /**
     * Dereferences parent at once, so a view needs a non-null parent. It shares the parent's table
     * and, through ChildNode, the parent's items.
     */
    public WordTable(TableContext document, int flags, WordTable parent) {
        super(parent);
        this.document = document;
        setFlags(flags);
        table = parent.table;
    }

    /**
     * Joins the children's JSON strings with a carriage return before every entry but the first. A
     * null child adds no text but still gets its separator.
     */
    @Override
    public String getText() {
        switch (getFlags()) {
        default:
        {
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < size(); ++i) {
                if (i > 0)
                    result.append('\r');
                NodeBase child = (NodeBase) get(i);
                if (child != null)
                    result.append(child.toJson().toString());
            }
            return result.toString();
        }
        }
    }
        /**
         * On the root this drops the item list and every range cache except the one for the root's
         * own flag. On a view it clears the parent instead, so an edit seen through any view
         * resets the caches all views share.
         */
        protected void clearCaches() {
            if (this.getParent() == null) {
                super.setItems((AbstractObjectList)null);
                if (this.getFlags() != 9) {
                    this.setMergedRange((ObjectArrayList)null);
                }

                if (this.getFlags() != 10) {
                    this.setColumnRange((ObjectArrayList)null);
                }

                if (this.getFlags() != 11) {
                    this.setCellRange((ObjectArrayList)null);
                }
            } else {
                this.getParent().clearCaches();
            }

        }
    /**
     * View 9 patches its cached list and the parent's full list in place, and views 10 and 11 drop
     * the other caches. After a row change the column and cell caches are dropped, since both are
     * built from rows.
     */
    @Override
    protected void notifyChange(int index, int operation, Object value) {
        switch (getFlags()) {
        case 9:
            dispatchChange(getMergedRange(), index, operation, value);
            dispatchChange((AbstractObjectList) getParent().getItems(), index, operation + 1, value);
            this.setColumnRange((ObjectArrayList) null);
            this.setCellRange((ObjectArrayList) null);
            break;
        case 10:
            super.setItems((AbstractObjectList) null);
            this.setMergedRange((ObjectArrayList) null);
            this.setCellRange((ObjectArrayList) null);
            break;
        case 11:
            super.setItems((AbstractObjectList) null);
            this.setMergedRange((ObjectArrayList) null);
            this.setColumnRange((ObjectArrayList) null);
            break;
        default:
            super.notifyChange(index, operation, value);
            if (getMergedRange() != null)
                dispatchChange(getMergedRange(), index, operation - 1, value);
            this.setColumnRange((ObjectArrayList) null);
            this.setCellRange((ObjectArrayList) null);
            break;
        }
    }

    /**
     * Builds a view's list only when its cache is empty. For view 9 it copies the parent's items
     * from position 1, so a 4-row parent passes 1 and 3 to addRange. Views 10 and 11 store the
     * empty list first, so applyTo fills the very object that is returned.
     */
    @Override
    public Object getItems() {
        switch (getFlags()) {
        case 9:
            if (getMergedRange() == null) {
                ObjectArrayList result = new ObjectArrayList();
                result.addRange((ObjectArrayList)getParent().getItems(), 1,
                        getParent().size() - 1);
                setMergedRange(result);
            }
            return getMergedRange();
        case 10:
            if (getColumnRange() == null) {
                setColumnRange(new ObjectArrayList());
                applyTo(getColumnRange());
            }
            return getColumnRange();
        case 11:
            if (getCellRange() == null) {
                setCellRange(new ObjectArrayList());
                applyTo(getCellRange());
            }
            return getCellRange();
        }
        return super.getItems();
    }

    @Override
    public void applyTo(AbstractObjectList range) {
        switch (getFlags()) {
        case 10:
        {
            List<XWPFTableRow> rows = table.getRows();
            // The column count is the widest row. With rows of 3 and 2 cells, columns 1 and 2 are
            // built, and column 2 holds one cell and one null, keeping one entry per row.
            int columnCount = 0;
            for (XWPFTableRow row : rows) {
                List<XWPFTableCell> cells = row.getTableCells();
                if (columnCount < cells.size())
                    columnCount = cells.size();
            }
            for (int colIndex = 1; colIndex < columnCount; ++colIndex) {
                List<XWPFTableCell> colCells = new Vector<XWPFTableCell>();
                for (XWPFTableRow row : rows) {
                    List<XWPFTableCell> cells = row.getTableCells();
                    if (colIndex < cells.size())
                        colCells.add(cells.get(colIndex));
                    else
                        colCells.add(null);
                }
                range.add(new TableCellsNode(document, colCells));
            }
        }
        break;
        case 11:
        {
            // Items are added row by row, each carrying its column and row position, so in a 2x2
            // table the third item is column 0 of row 1.
            int rowIndex = 0;
            for (XWPFTableRow row : table.getRows()) {
                int colIndex = 0;
                for (XWPFTableCell cell : row.getTableCells())
                    range.add(new TableCellItem(document, colIndex++,
                            rowIndex, cell));
                ++rowIndex;
            }
        }
        break;
        default:
            for (XWPFTableRow row : table.getRows())
                range.add(new RowNode(document, row));
            break;
        }
    }

    @Override
    public com.dorlafen.json.AbstractJsonObject toJson() {
        com.dorlafen.json.ListJsonObject result = new com.dorlafen.json.ListJsonObject();
        result.put("text", getText());
        return result;
    }

    @Override
    public int write(RenderContext context) throws SQLException {
        return 0;
    }

    @Override
    protected boolean isList() {
        return true;
    }

    /**
     * View 9 counts the table's rows minus the first, views 10 and 11 count their cached lists,
     * and any other flag counts all rows.
     */
    @Override
    public int countChildren() {
        switch (getFlags()) {
        case 9:
            return table.getRows().size() - 1;
        case 10:
        case 11:
            return size();
        }
        return table.getRows().size();
    }

    /**
     * View 9 shifts the index past the first row and then removes a whole row. Views 10 and 11
     * remove cells: each is first tried by position, used only if the cell found there is the same
     * object, and otherwise searched for across the table.
     */
    @Override
    protected void deleteAt(int index) throws SQLException {
        switch (getFlags()) {
        case 9:
            ++index;
            break;
        case 11:
        {
            TableCellItem cell = (TableCellItem) getChild(index);
            synchronized (table) {
                if (cell.colIndex < table.getRows().size()) {
                    XWPFTableRow row = getOrCreateRow(table, cell.colIndex);
                    if (cell.rowIndex < row.getTableCells().size()) {
                        if (cell.cell == RowNode.getCellAt(row, cell.rowIndex)) {
                            row.removeCell(cell.rowIndex);
                            return;
                        }
                    }
                }
                // The positional lookup did not match, so every row is searched for this cell
                // object and the caches are cleared afterwards.
                removeCell(table, cell.cell);
                clearCaches();
            }
        }
            return;
        case 10:
        {
            NodeBase row = getChild(index);
            // Set when any cell needed the table-wide search, so the caches are cleared once after
            // the loop rather than once per cell.
            boolean updated = false;
            synchronized (table) {
                for (int i = 0; i < row.getChildCount(); ++i) {
                    TableCellItem cell = (TableCellItem) row.getChild(i);
                    boolean deleted = false;
                    if (cell.colIndex < table.getRows().size()) {
                        XWPFTableRow r = getOrCreateRow(table, i);
                        if (cell.rowIndex < r.getTableCells().size()) {
                            if (cell.cell == RowNode.getCellAt(r,
                                    cell.rowIndex)) {
                                r.removeCell(cell.rowIndex);
                                deleted = true;
                                break;
                            }
                        }
                    }
                    if (!deleted) {
                        removeCell(table, cell.cell);
                        updated = true;
                    }
                }
                if (updated)
                    clearCaches();
            }
        }
            return;
        default:
            break;
        }
        synchronized (table) {
            table.removeRow(index);
        }
    }

    /**
     * Scans rows in order, removes the first cell that is the same object and returns true. It
     * returns false when no row holds that cell, leaving the table unchanged.
     */
    private static boolean removeCell(XWPFTable table, XWPFTableCell cell) {
        List<XWPFTableRow> rows = table.getRows();
        for (XWPFTableRow row : rows) {
            int i = 0;
            for (XWPFTableCell current : row.getTableCells()) {
                if (cell == current) {
                    row.removeCell(i);
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    /**
     * An index past the end appends rows until it exists: with 2 rows and index 4, the loop adds
     * rows 2 and 3 and the final createRow adds row 4. An in-range index whose row is null has its
     * slot replaced by a newly inserted row.
     */
    protected static XWPFTableRow getOrCreateRow(XWPFTable table, int index) {
        XWPFTableRow row = table.getRow(index);
        if (row != null)
            return row;
        if (index < table.getRows().size()) {
            table.removeRow(index);
            row = table.insertNewTableRow(index);
        } else {
            for (int i = table.getRows().size(); i < index; ++i)
                table.createRow();
            row = table.createRow();
        }
        return row;
    }

    /**
     * When this table and the source table are both row views (flags 1 or 9), the source's style,
     * properties and grid are copied first, and its width if this table has none. Children of any
     * source table are then merged through mergeChildren. Any other node replaces the content
     * through the first child.
     */
    @Override
    public int mergeValue(Object value, RenderContext context, String field)
            throws SQLException {
        if (value instanceof NodeBase) {
            if (value instanceof WordTable) {
                WordTable srcTable = (WordTable) value;
                if ((getFlags() == 1 || getFlags() == 9)
                        && (srcTable.getFlags() == 1 || srcTable
                                .getFlags() == 9)) {
                    // Merge table
                    String farStyle = srcTable.table.getStyleID();
                    if (farStyle != null) {
                        // The source style id goes to copyReference with kind 109, the styles
                        // part, and whatever id it returns is set on this table.
                        String newStyle = (String) document.copyReference(
                                srcTable.document, 109, farStyle);
                        table.setStyleID(newStyle);
                    }
                    copyProperties(srcTable.table, table);
                    copyGrid(srcTable.table, table);
                    if (table.getWidth() == 0) {
                        table.setWidthType(srcTable.table.getWidthType());
                        table.setWidth(srcTable.table.getWidth());
                    }

                }
                return mergeChildren(7, this, srcTable, context, field);
            }
            if (getChildCount() == 0)
                createChildAt(0, value, context, field);
            else {
                getChild(0).mergeValue(value, context, field);
                // Removing from the last index down keeps lower indices valid, leaving only the
                // merged first child.
                for (int i = getChildCount() - 1; i > 0; --i)
                    removeAt(i);
            }
            return 1;
        }
        return super.mergeValue(value, context, field);
    }

    /**
     * Without a source grid nothing changes. A destination without a grid gets one column per
     * source column with the same widths; an existing grid is replaced by the source's grid.
     */
    protected static void copyGrid(XWPFTable srcTable, XWPFTable dstTable) {
        if (srcTable.getCTTbl().getTblGrid() == null)
            return;
        CTTblGrid srcGrid = srcTable.getCTTbl().getTblGrid();
        if (dstTable.getCTTbl().getTblGrid() == null) {
            CTTblGrid dstGrid = dstTable.getCTTbl().addNewTblGrid();
            for (CTTblGridCol srcCol : srcGrid.getGridColList()) {
                CTTblGridCol dstCol = dstGrid.addNewGridCol();
                dstCol.setW(srcCol.getW());
            }
        } else
            dstTable.getCTTbl().setTblGrid(srcGrid);
    }

    /**
     * Inside borders are copied only when the source sets an inside horizontal border type, and
     * then both the horizontal and vertical ones are copied. tblPr and tblGrid are then replaced
     * by the source's, and applyBorders runs even when srcTable is null.
     */
    protected static void copyProperties(XWPFTable srcTable, XWPFTable dstTable) {
        if (srcTable != null && srcTable.getCTTbl().getTblPr() != null) {
            if (srcTable.getInsideHBorderType() != null) {
                dstTable.setInsideHBorder(srcTable.getInsideHBorderType(),
                        srcTable.getInsideHBorderSize(),
                        srcTable.getInsideHBorderSpace(),
                        srcTable.getInsideHBorderColor());
                dstTable.setInsideVBorder(srcTable.getInsideVBorderType(),
                        srcTable.getInsideVBorderSize(),
                        srcTable.getInsideVBorderSpace(),
                        srcTable.getInsideVBorderColor());
            }
            dstTable.getCTTbl().setTblPr(srcTable.getCTTbl().getTblPr());
            dstTable.getCTTbl().setTblGrid(srcTable.getCTTbl().getTblGrid());
        }
        applyBorders(dstTable);
    }

    /**
     * Adds single-line top, bottom, left, right and inside borders only when the table properties
     * have no borders element; existing borders, even partial ones, stay as they are.
     */
    protected static void applyBorders(XWPFTable table) {
        CTTblPr oTblPr = table.getCTTbl().getTblPr();
        if (oTblPr == null)
            oTblPr = table.getCTTbl().addNewTblPr();
        if (oTblPr.getTblBorders() == null) {
            CTTblBorders borders = oTblPr.addNewTblBorders();
            borders.addNewBottom().setVal(STBorder.SINGLE);
            borders.addNewLeft().setVal(STBorder.SINGLE);
            borders.addNewRight().setVal(STBorder.SINGLE);
            borders.addNewTop().setVal(STBorder.SINGLE);
            borders.addNewInsideH().setVal(STBorder.SINGLE);
            borders.addNewInsideV().setVal(STBorder.SINGLE);
        }
    }

    /**
     * Views 10 and 11 read from their cached lists, and view 9 shifts the index past the first
     * row. The others wrap a fresh RowNode around the row, creating rows when the index is past
     * the end.
     */
    @Override
    public NodeBase childAt(int index) {
        switch (getFlags()) {
        case 9:
            ++index;
            break;
        case 10:
            return (NodeBase) get(index);
        case 11:
            return (NodeBase) get(index);
        }
        return new RowNode(document, getOrCreateRow(table, index));
    }

    /**
     * View 9 delegates to the parent one position later. View 10 ignores index and adds a new last
     * column by appending a cell to every row. View 11 reuses empty cells or adds one cell. The
     * default inserts or appends a row.
     */
    @Override
    protected NodeBase createChild(int index, Object value,
            RenderContext context, String field) throws SQLException {
        switch (getFlags()) {
        case 9:
            return getParent().createChild(index + 1, value, context, field);
        case 10: {
            TableCellsNode result;
            synchronized (table) {
                clearCaches();
                List<XWPFTableCell> cellList = new Vector<XWPFTableCell>();
                for (XWPFTableRow row : table.getRows())
                    cellList.add(row.createCell());
                result = new TableCellsNode(document, cellList);
                result.mergeValue(value, context, field);
            }
            return result;
        }
        case 11:{
                synchronized (this.table) {
                    // rowCount is the index of the last row. The loop below walks its cells from
                    // the last one down, with rowIndex holding the cell position, and counts the
                    // cells whose text is empty.
                    int rowCount = this.table.getRows().size() - 1;

                    XWPFTableRow row = getOrCreateRow(this.table,rowCount);
                    int cellCount = row.getTableCells().size();
                    int emptyCellCount = 0;
                    int rowIndex = cellCount - 1;

                    // The loop leaves only by return, so this case never falls through into
                    // default.
                    while (true) {
                        if (rowIndex < 0) {
                            // If the last row has empty cells, the value goes to an existing item
                            // instead: with index 5 and 2 empty cells, updateChild gets index 3
                            // and null is returned.
                            if (emptyCellCount > 0) {
                                this.updateChild(index - emptyCellCount, value, context, field);
                                return null;
                            }

                            cellCount = getOrCreateRow(this.table,rowCount).getTableCells().size();
                            XWPFTableCell cell;
                            // A new row starts once the last row is as wide as the first. With a
                            // 3-cell first row and 3 filled cells in the last row, the item is
                            // cell 0 of a new row; with 2 cells, a third cell is appended and the
                            // item gets column 2.
                            if (cellCount >= getOrCreateRow(this.table,0).getTableCells().size()) {
                                row = this.table.createRow();
                                ++rowCount;
                                cellCount = 0;
                                cell = row.getCell(0);

                                for (rowIndex = row.getTableCells().size() - 1; rowIndex > 0; --rowIndex) {
                                    new TableCellItem(this.document, row.getCell(rowIndex));
                                }
                            } else {
                                cell = getOrCreateRow(this.table,rowCount).createCell();
                            }

                            TableCellItem tci = new TableCellItem(this.document, cellCount, rowCount, cell);
                            tci.mergeValue(value, context, field);
                            this.clearCaches();
                            return tci;
                        }

                        if ("".equals(row.getCell(rowIndex).getText())) {
                            ++emptyCellCount;
                        }

                        --rowIndex;
                    }
                }

        }
        default: {
            RowNode result;
            synchronized (table) {
                XWPFTableRow row = null;
                // A table that holds one row with one empty cell is treated as empty, and that row
                // is reused for the first value instead of adding another.
                if (table.getRows().size() == 1) {
                    XWPFTableRow topRow = getOrCreateRow(table, 0);
                    if (topRow.getTableCells().size() == 1) {
                        if ("".equals(topRow.getCell(0).getText()))
                            row = topRow;
                    }
                }
                if (row == null) {
                    if (index < table.getRows().size())
                        row = table.insertNewTableRow(index);
                    else
                        row = table.createRow();
                }
                result = new RowNode(document, row);
                result.mergeValue(value, context, field);
            }
            return result;
        }
        }
    }

    /**
     * Passes both strings unchanged to TableCellItem.applyCellAlignment for every cell of every
     * row.
     */
    static public void replaceText(XWPFTable table, String parameter,
            String parameter2) {
        Iterator<XWPFTableRow> iterRows = table.getRows().iterator();
        while (iterRows.hasNext()) {
            XWPFTableRow row = iterRows.next();
            Iterator<XWPFTableCell> iterCells = row.getTableCells().iterator();
            while (iterCells.hasNext()) {
                XWPFTableCell cell = iterCells.next();
                TableCellItem.applyCellAlignment(cell, parameter, parameter2);
            }
        }
    }

    /**
     * Only center, left, right and both are accepted, in any letter case; other values leave the
     * table untouched. Lower-casing with Locale.ROOT lets STJcTable.Enum.forString find the value
     * under any default locale.
     */
    static public void setAlignment(XWPFTable table, String alignment) {
        if ("center".equalsIgnoreCase(alignment)
                || "left".equalsIgnoreCase(alignment)
                || "right".equalsIgnoreCase(alignment)
                || "both".equalsIgnoreCase(alignment)) {
            CTTbl ctTbl = table.getCTTbl();
            CTTblPr ctTblPr = ctTbl.getTblPr() == null ? ctTbl.addNewTblPr()
                    : ctTbl.getTblPr();
            CTJcTable ctJc = ctTblPr.addNewJc();
            ctJc.setVal(STJcTable.Enum.forString(alignment.toLowerCase(Locale.ROOT)));
        }
    }
}

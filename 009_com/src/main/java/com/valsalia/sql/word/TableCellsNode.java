/*
 * Wraps a list of table cells as a list node whose children are TableCellItem views of those
 * cells. Null entries are tolerated in the text, where they add nothing between separators, and in
 * emitCells, where they become null JSON entries. Merging only writes into existing cells: this
 * node cannot create cells, so surplus own cells are cleared and surplus source cells are ignored.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;
import com.dorlafen.json.JsonValue;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

public class TableCellsNode extends NodeBase {

    TableContext owner;
    /**
     * Held as given rather than copied, so deleteAt removes from the list the caller passed in.
     */
    List cells;

    @Override
    protected Object getWrapped() {
        return this.cells;
    }

    public TableCellsNode(TableContext owner, List cells) {
        this.setFlags(1);
        this.owner = owner;
        this.cells = cells;
    }

    @Override
    public String getText() {
        StringBuffer buffer = new StringBuffer();

        for(int i = 0; i < this.cells.size(); ++i) {
            // A null cell still takes a separator, so [a, null, b] gives "a  b" with two spaces.
            if (i > 0) {
                buffer.append(' ');
            }

            XWPFTableCell cell = (XWPFTableCell)this.cells.get(i);
            if (cell != null) {
                buffer.append(cell.getText());
            }
        }

        return buffer.toString();
    }

    /**
     * Appends one JSON entry per cell to the given list, in list order.
     */
    public void emitCells(ObjectArrayList list) {
        Iterator iterator = this.cells.iterator();

        while(iterator.hasNext()) {
            XWPFTableCell cell = (XWPFTableCell)iterator.next();
            list.add(cellToJson(cell));
        }
    }

    private static JsonValue cellToJson(XWPFTableCell cell) {
        if (cell != null) {
            ListJsonObject json = new ListJsonObject();
            String text = cell.getText();
            json.put("text", text);
            // A color is added only when the cell has both text and a color.
            if (text != null && cell.getColor() != null) {
                json.put("color", cell.getColor());
            }
            return json;
        } else {
            return null;
        }
    }

    @Override
    public AbstractJsonObject toJson() {
        ListJsonObject json = new ListJsonObject();
        json.put("text", this.getText());
        return json;
    }

    @Override
    public int write(RenderContext context) throws SQLException {
        return 0;
    }




    @Override
    protected boolean isList() {
        return true;
    }

    @Override
    public int countChildren() {
        return this.cells.size();
    }

    @Override
    protected void deleteAt(int index) throws SQLException {
        this.cells.remove(index);
    }

    @Override
    public NodeBase childAt(int index) {
        return new TableCellItem(this.owner, (XWPFTableCell)this.cells.get(index));
    }

    @Override
    protected NodeBase createChild(int index, Object value, RenderContext context, String format) throws SQLException {
        // Every attempt to create a cell throws, so any merge path that would insert a child, such
        // as an array value, fails with a SQLException.
        throw ErrorFactory.create("Inner errror in createChild for cells", 393216);
    }

    @Override
    public int mergeValue(Object value, RenderContext context, String format) throws SQLException {
        if (value instanceof NodeBase) {
            if (value instanceof RowNode || value instanceof TableCellsNode) {
                mergeChildren(1 | 8, this, (NodeBase)value, context, format);
                return 1;
            }

            if (value instanceof TableCellItem) {
                // A single cell goes into the first cell, and every later cell is cleared, last
                // one first.
                for(int i = this.getChildCount() - 1; i > 0; --i) {
                    this.getChild(i).mergeValue((Object)null, context, format);
                }

                this.getChild(0).mergeValue(value, context, format);
                return 1;
            }

            if (value instanceof XWPFTable) {
                return this.getChild(0).mergeValue(value, context, format);
            }
        }

        return super.mergeValue(value, context, format);
    }
}

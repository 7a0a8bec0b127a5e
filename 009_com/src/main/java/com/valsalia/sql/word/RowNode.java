/*
 * Wraps one table row as a list node whose children are its cells, each exposed as a
 * TableCellItem. Reading a child past the end adds cells to reach it. Merging another row, a cell
 * group, a single cell or null rewrites the cells in place. The row's text joins the cell texts
 * with single spaces, so cells "a" and "b" give "a b".
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.AbstractJsonObject;

import java.sql.SQLException;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class RowNode extends NodeBase {
    TableContext owner;
    XWPFTableRow row;

    @Override
    protected Object getWrapped() {
        return this.row;
    }

    public RowNode(TableContext owner, XWPFTableRow row) {
        this.setFlags(1);
        this.owner = owner;
        this.row = row;
    }

    @Override
    public String getText() {
        StringBuffer buffer = new StringBuffer();
        List tableCells = this.row.getTableCells();

        for (int i = 0; i < tableCells.size(); ++i) {
            if (i > 0) {
                buffer.append(' ');
            }
            buffer.append(this.row.getCell(i).getText());
        }

        return buffer.toString();
    }

    @Override
    public void applyTo(AbstractObjectList list) {
        for (XWPFTableCell cell : this.row.getTableCells()) {
            list.add(new TableCellItem(this.owner, cell));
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
        return this.row.getTableCells().size();
    }

    @Override
    protected void deleteAt(int index) throws SQLException {
        this.row.removeCell(index);
    }

    protected static XWPFTableCell getCellAt(XWPFTableRow row, int index) {
        return row.getCell(index);
    }

    /**
     * When the index is past the end, createCell is called until the row holds index cells and
     * once more for the cell itself. For a row of 2 cells and index 4, cells 2 and 3 are padded in
     * and cell 4 is returned.
     */
    protected static XWPFTableCell getOrCreateCell(XWPFTableRow row, int index) {
        XWPFTableCell cell = row.getCell(index);
        if (cell == null) {
            for (int size = row.getTableCells().size(); size < index; ++size) {
                row.createCell();
            }
            cell = row.createCell();
        }

        return cell;
    }

    @Override
    public NodeBase childAt(int index) {
        // Reading a child can therefore add cells to the row.
        return new TableCellItem(this.owner, getOrCreateCell(this.row, index));
    }

    @Override
    protected NodeBase createChild(int index, Object value, RenderContext context, String format) throws SQLException {
        XWPFTableCell cell;
        if (index>=getChildCount()) {
            cell = row.addNewTableCell();
            String color = context.cellSettings.getColor();
            if (color != null) {
                cell.setColor(color);
            }
        } else {
            cell = row.getCell(index);
        }
        NodeBase child = new TableCellItem(this.owner, cell);
        child.mergeValue(value, context, format);
        return child;
    }

    @Override
    public int mergeValue(Object value, RenderContext context, String format) throws SQLException {
        if (value instanceof NodeBase) {
            // A source row also gives its row properties and height. Cells are then merged
            // pairwise, extra source cells are appended, and extra own cells are cleared but kept.
            if (value instanceof RowNode || value instanceof TableCellsNode) {
                if (value instanceof RowNode) {
                    XWPFTableRow row = ((RowNode) value).row;
                    this.row.getCtRow().setTrPr(row.getCtRow().getTrPr());
                    this.row.setHeight(row.getHeight());
                }
                mergeChildren(1 | 2 | 8, this, (NodeBase) value, context, format);
                return 1;
            }

            if (value instanceof TableCellItem) {
                // A single cell fills the first cell while the other cells are cleared from the
                // end down; an empty row gets a new cell instead.
                if (this.getChildCount() == 0) {
                    this.createChildAt(0, value, context, format);
                } else {
                    for (int i = this.getChildCount() - 1; i > 0; --i) {
                        this.getChild(i).mergeValue((Object) null, context, format);
                    }

                    this.getChild(0).mergeValue(value, context, format);
                }
                return 1;
            }

            if (value instanceof XWPFTable) {
            }
        } else if(value==null){
            // Null clears every cell but keeps it in the row.
            for(int i = this.getChildCount()-1;i>=0;i--){
                getChild(i).mergeValue(null, context,format);
            }
            return 1;
        }

        // Other values, such as arrays and JSON lists, fall back to the generic list merge.
        return super.mergeValue(value, context, format);
    }
}

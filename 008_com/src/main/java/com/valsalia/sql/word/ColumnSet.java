/*
 * Builds the column schema a SQL view exposes over one part of a word-processing document, chosen
 * by a CellPosition's type and index. For types 9 and 10, build reads the column names from header
 * text in the document. Type 12 gets a fixed list of seven columns. Every other case gets a
 * generic list: row id, text, an optional type-specific column and bookkeeping columns. Named data
 * columns carry their position (0, 1, 2…) as their column number, while built-in columns carry a
 * TYPE_ constant from the 10001 range, which nameOf turns back into its key. getColumn serves
 * array positions directly and makes child columns for numbers from TYPE_CHILD_BASE up.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.sql.Column;
import com.valsalia.sql.ColumnIndexes;

import java.sql.SQLException;
import java.sql.Types;

public class ColumnSet {
    /**
     * Names of the built-in columns; nameOf maps each TYPE_ constant below to one of these.
     * KEY_CHILD is the exception: build and getColumn use it as a prefix followed by a 1-based
     * number.
     */
    protected static final String KEY_ROW_ID = "__rowId__";
    protected static final String KEY_TEXT = "text";
    protected static final String KEY_CHILDREN = "__children__";
    protected static final String KEY_SELF = "__self__";
    protected static final String KEY_OBJECT_NO = "ObjectNo";
    protected static final String KEY_OBJECT_TYPE = "ObjectType";
    protected static final String KEY_COLUMN_NO = "ColumnNo";
    protected static final String KEY_ROW_NO = "RowNo";
    protected static final String KEY_URL = "url";
    protected static final String KEY_AUTHOR = "author";
    protected static final String KEY_FILE_NAME = "fileName";
    protected static final String KEY_ID = "id";
    protected static final String KEY_CHILD = "__child__";

    /**
     * Column numbers of the built-in columns, in the 10001 range. They are apart from the
     * positional numbers 0..n-1 that build gives to named data columns, and from the
     * TYPE_CHILD_BASE range.
     */
    public static final int TYPE_ROW_ID = 10001;
    public static final int TYPE_TEXT = 10002;
    public static final int TYPE_CHILDREN = 10003;
    public static final int TYPE_OBJECT_NO = 10004;
    public static final int TYPE_OBJECT_TYPE = 10005;
    public static final int TYPE_COLUMN_NO = 10006;
    public static final int TYPE_ROW_NO = 10007;
    public static final int TYPE_URL = 10008;
    public static final int TYPE_AUTHOR = 10009;
    public static final int TYPE_ID = 10010;
    public static final int TYPE_FILE_NAME = 10012;
    public static final int TYPE_SELF = 10013;

    /**
     * Start of the child-column range: getColumn turns 11000 into "__child__1", 11004 into
     * "__child__5", and so on.
     */
    public static final int TYPE_CHILD_BASE = 11000;

    /**
     * Holds cellPosition.type exactly as passed to build, not the value resolveType would pack
     * with the index.
     */
    private int type;

    /**
     * The array handed to the constructor, kept without copying; getColumn and getColumnCount read
     * it by array position.
     */
    protected final Column[] columns;


    /**
     * Looks a column up by name through Column.indexOf; the result for an unknown name is decided
     * there.
     */
    protected int findColumn(String name) {
        return Column.indexOf(columns, name);
    }

    /**
     * Delegates to ColumnIndexes.lookup with the whole array, passing the extended column number
     * unchanged.
     */
    protected int columnIndexOf(int extendedColumn) {
        return ColumnIndexes.lookup(this.columns, extendedColumn);
    }

    /**
     * Returns the key for a built-in TYPE_ constant. Positional numbers, numbers from
     * TYPE_CHILD_BASE up and any unlisted value give null.
     */
    protected static String nameOf(int type) {
        switch(type) {
            case TYPE_ROW_ID:
                return KEY_ROW_ID;
            case TYPE_TEXT:
                return KEY_TEXT;
            case TYPE_CHILDREN:
                return KEY_CHILDREN;
            case TYPE_OBJECT_NO:
                return KEY_OBJECT_NO;
            case TYPE_OBJECT_TYPE:
                return KEY_OBJECT_TYPE;
            case TYPE_COLUMN_NO:
                return KEY_COLUMN_NO;
            case TYPE_ROW_NO:
                return KEY_ROW_NO;
            case TYPE_URL:
                return KEY_URL;
            case TYPE_AUTHOR:
                return KEY_AUTHOR;
            case TYPE_FILE_NAME:
                return KEY_FILE_NAME;
            case TYPE_ID:
                return KEY_ID;
            case TYPE_SELF:
                return KEY_SELF;
            default:
                return null;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * For types 1, 9, 10 and 11, NumberUtil.packIndex receives both type and index. For every
     * other type the index is dropped, e.g. type 4 with index 7 returns 4.
     */
    public static  int resolveType(CellPosition cellPosition) {
        switch (cellPosition.type) {
            case 1:
            case 9:
            case 10:
            case 11:
                return NumberUtil.packIndex(cellPosition.type, cellPosition.index);
            default:
                return cellPosition.type;
        }
    }

    /**
     * Works in two stages: the switch fills columns only for type 9 or 10 with a non-negative
     * index, and for type 12. Whenever columns is still null afterwards, the generic list below is
     * built, so type 9 or 10 with index -1 also ends up with the generic columns.
     */
    public static ColumnSet build(AbstractDocumentNode doc, CellPosition cellPosition, WordDatabase db) throws SQLException {
        Column[] columns = null;
        int extendedType = cellPosition.type;
        int index = cellPosition.index;
        switch (extendedType) {
            case 9: // cells.
                if (index >= 0) {
                    // The node at (1, index + 1) is read as a table whose first child row supplies
                    // the column names. The array gets five extra slots for the built-in columns
                    // appended after the loop.
                    CellValue colNode = doc.getNodeAt(1, index + 1);
                    CellValue firstRow = colNode.getChild(0);
                    columns = new Column[firstRow.getChildCount() + 5];
                    int u = 0;
                    for (int i = 0; i < firstRow.getChildCount(); i++) {
                        String name = firstRow.getChild(i).getText();
                        // A blank header falls back to a 1-based placeholder, e.g. a blank header
                        // at i = 2 becomes "__child__3".
                        if (name.length() == 0) {
                            name = KEY_CHILD + (i + 1);
                        }
                        // columns[u] is evaluated before u++, so the column stored at slot u
                        // receives number u; headers get 0, 1, 2 in order.
                        columns[u] = new WordTypeNode(name, Types.VARCHAR, u++, db.getExtensionRegistry());
                    }
                    Column rowId = new WordTypeNode(KEY_ROW_ID, Types.BIGINT, TYPE_ROW_ID, db.getExtensionRegistry());
                    rowId.setHidden(true);
                    columns[u++] = rowId;
                    Column self = new WordTypeNode(KEY_SELF, 1132, TYPE_SELF, db.getExtensionRegistry());
                    columns[u++] = self;
                    Column children = new WordTypeNode(KEY_CHILDREN, 1132, TYPE_CHILDREN, db.getExtensionRegistry());
                    columns[u++] = children;
                    Column objectNo = new WordTypeNode(KEY_OBJECT_NO, Types.INTEGER, TYPE_OBJECT_NO, db.getExtensionRegistry());
                    objectNo.setHidden(true);
                    columns[u++] = objectNo;
                    Column objectType = new WordTypeNode(KEY_OBJECT_TYPE, Types.TINYINT, TYPE_OBJECT_TYPE, db.getExtensionRegistry());
                    objectType.setHidden(true);
                    columns[u++] = objectType;
                    // Only the four columns after the row id are read-only; the row id and the
                    // header columns stay writable.
                    self.setReadOnly(true);
                    children.setReadOnly(true);
                    objectNo.setReadOnly(true);
                    objectType.setReadOnly(true);
                }
                break;
            case 10:// cells.
                if (index >= 0) {
                    // Here the node at (1, index + 1) is a single row: each cell's first child
                    // gives a name. Only three built-in columns follow, with no ObjectNo or
                    // ObjectType.
                    CellValue row = doc.getNodeAt(1, index + 1);
                    columns = new Column[row.getChildCount() + 3];
                    int u = 0;
                    for (int i = 0; i < row.getChildCount(); i++) {
                        CellValue cell = row.getChild(i);
                        String name = cell.getChild(0).getText();
                        if (name.length() == 0) {
                            name = KEY_CHILD + (i + 1);
                        }
                        columns[u] = new WordTypeNode(name, Types.VARCHAR, u++, db.getExtensionRegistry());
                    }
                    Column rowId = new WordTypeNode(KEY_ROW_ID, Types.BIGINT, TYPE_ROW_ID, db.getExtensionRegistry());
                    rowId.setHidden(true);
                    columns[u++] = rowId;
                    Column self = new WordTypeNode(KEY_SELF, 1132, TYPE_SELF, db.getExtensionRegistry());
                    columns[u++] = self;
                    Column children = new WordTypeNode(KEY_CHILDREN, 1132, TYPE_CHILDREN, db.getExtensionRegistry());
                    columns[u++] = children;
                    self.setReadOnly(true);
                    children.setReadOnly(true);
                }
                break;
            case 12:
                // Seven fixed columns numbered 0 to 6, independent of the document and index; the
                // loop below hides all of them.
                columns = new Column[]{
                    new WordTypeNode("Category", Types.LONGVARCHAR, 0, db.getExtensionRegistry()),
                    new WordTypeNode("Creator", Types.LONGVARCHAR, 1, db.getExtensionRegistry()),
                    new WordTypeNode("Created", Types.TIMESTAMP, 2, db.getExtensionRegistry()),
                    new WordTypeNode("Title", Types.LONGVARCHAR, 3, db.getExtensionRegistry()),
                    new WordTypeNode("Keywords", Types.LONGVARCHAR, 4, db.getExtensionRegistry()),
                    new WordTypeNode("Subject", Types.LONGVARCHAR, 5, db.getExtensionRegistry()),
                    new WordTypeNode("Description", Types.LONGVARCHAR, 6, db.getExtensionRegistry()),
                };
                for (int i = 0; i < columns.length; i++) {
                    columns[i].setHidden(true);
                }
                break;
        }
        // Generic list, e.g. type 4 yields seven columns: __rowId__, text, author, __self__,
        // __children__, ObjectNo, ObjectType. Type 11 with index >= 0 adds hidden RowNo and
        // ColumnNo in that slot instead, giving eight.
        if (columns == null) {
            ObjectArrayList cols = new ObjectArrayList();
            Column rowId = new WordTypeNode(KEY_ROW_ID, Types.BIGINT, TYPE_ROW_ID, db.getExtensionRegistry());
            rowId.setHidden(true);
            cols.append(rowId);
            cols.append(new WordTypeNode(KEY_TEXT, Types.VARCHAR, TYPE_TEXT, db.getExtensionRegistry()));
            switch (extendedType) {
                case 4:
                    cols.append(new WordTypeNode(KEY_AUTHOR, Types.VARCHAR, TYPE_AUTHOR, db.getExtensionRegistry()));
                    break;
                case 5:
                    cols.append(new WordTypeNode(KEY_FILE_NAME, Types.VARCHAR, TYPE_FILE_NAME, db.getExtensionRegistry()));
                    break;
                case 6:
                    cols.append(new WordTypeNode(KEY_URL, Types.VARCHAR, TYPE_URL, db.getExtensionRegistry()));
                    break;
                case 11:
                    // With a negative index, type 11 gets neither position column.
                    if (index >= 0) {
                        Column rowNo = new WordTypeNode(KEY_ROW_NO, Types.INTEGER, TYPE_ROW_NO, db.getExtensionRegistry());
                        rowNo.setHidden(true);
                        cols.append(rowNo);
                        Column colNo = new WordTypeNode(KEY_COLUMN_NO, Types.TINYINT, TYPE_COLUMN_NO, db.getExtensionRegistry());
                        colNo.setHidden(true);
                        cols.append(colNo);
                    }
                    break;
            }
            Column self = new WordTypeNode(KEY_SELF, 1132, TYPE_SELF, db.getExtensionRegistry());
            cols.append(self);
            Column children = new WordTypeNode(KEY_CHILDREN, 1132, TYPE_CHILDREN, db.getExtensionRegistry());
            cols.append(children);
            Column objectNo = new WordTypeNode(KEY_OBJECT_NO, Types.INTEGER, TYPE_OBJECT_NO, db.getExtensionRegistry());
            objectNo.setHidden(true);
            cols.append(objectNo);
            Column objectType = new WordTypeNode(KEY_OBJECT_TYPE, Types.TINYINT, TYPE_OBJECT_TYPE, db.getExtensionRegistry());
            objectType.setHidden(true);
            cols.append(objectType);
            self.setReadOnly(true);
            children.setReadOnly(true);
            objectNo.setReadOnly(true);
            objectType.setReadOnly(true);
            columns = new Column[cols.size()];
            cols.fillArray(columns);
        }
        return new ColumnSet(extendedType, columns);
    }

    public int getColumnCount(){
        return this.columns.length;
    }

    /**
     * Numbers below the array length are array positions, not column numbers. Numbers from
     * TYPE_CHILD_BASE up get a new column with a null registry on every call. Numbers from
     * getColumnCount() to 10999 give null.
     */
    public Column getColumn(int column) throws SQLException {
        if (column < this.columns.length) {
            return this.columns[column];
        }
        if (column >= TYPE_CHILD_BASE) {
            return new WordTypeNode(KEY_CHILD + (column - TYPE_CHILD_BASE + 1), 1132, column, null);
        }
        return null;
    }

    public ColumnSet(int type, Column[] columns){
        this.type = type;
        this.columns = columns;
    }
}

package com.valsalia.sql.excel;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntPairs;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.sql.ColumnDefinition;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Date;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.Clock;
import com.valsalia.sql.FormatSettings;
import com.valsalia.xml.ComplexTypeDef;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.FileSource;
import com.valsalia.xml.parse.XmlParser;
import java.sql.Time;
import java.sql.Types;
import java.text.ParseException;
import static com.valsalia.global.ValueConverter.asString;
import static com.valsalia.global.ValueConverter.boxNumber;
import static com.valsalia.global.ValueConverter.parseLenient;

/**
 * <p>A sheet of Excel Workbook</p>
 */
class XlsxSheet extends SheetBase implements Runnable {

    /**
     * The source of this document.
     */
    protected FileSource fileSource;

    /**
     * Row and column counts plus the dimension element. The element is null when the counts come
     * from the rows that were read, and writeRows then leaves the ref attribute alone.
     */
    private SheetDimension dimension;
    /**
     * Parsed col ranges. This may be null when the sheet has none, until setColumnWidth creates
     * the list.
     */
    private AbstractArrayList columnInfos;

    /**
     * The sheetData element inside the Sheet.
     */
    protected XmlElement sheetData;

    /**
     * Indices into StringUtil.CELL_TYPES as writeRows uses them for the t attribute: 0 number, 1
     * shared string, 2 inline string, 3 boolean.
     */
    protected static final int VALUE_TYPE_NUMBER = 0;
    protected static final int VALUE_TYPE_SHARED = 1;
    protected static final int VALUE_TYPE_INLINE = 2;
    protected static final int VALUE_TYPE_BOOLEAN = 3;

    /**
     * The number of columns that a SpreadsheetML worksheet can hold (A to XFD).
     */
    private static final int MAX_COLUMNS = 16384;


    /**
     * Gets the document of this sheet.
     */
    protected ComplexTypeDef getDocument() {
        return fileSource.getDocument();
    }

    /**
     * Gets the max row count of the sheet.
     */
    protected int getRowCount() {
        return dimension.rowCount;
    }

    /**
     * Gets the column count of the sheet.
     */
    protected int getColumnCount() {
        return dimension.columnCount;
    }

    /**
     * Sets the row count of the sheet.
     */
    protected void setRowCount(int rowCount) {
        dimension.rowCount = rowCount;
    }

    /**
     * Sets the column count of the sheet.
     */
    protected void setColumnCount(int columnCount) {
        dimension.columnCount = columnCount;
    }

    /**
     * Writes the in-memory rows back into sheetData. Each rows entry is {child position of the
     * row element, or -1 for a new row, span start, span end}, and an entry longer than three
     * marks a deleted row. Null entries are empty rows and get no element.
     */
    /** A row whose spans entry is longer than its three slots is deleted: writeRows drops it. */
    protected boolean isDeleted(int row) {
        Object spans = row >= 0 && row < rows.size() ? rows.getElement(row) : null;
        return spans != null && ((int[]) spans).length > 3;
    }

    /** The row takes an entry where it has none, and one marked deleted loses its mark. */
    protected void setRow(int row, Object[] values) throws SQLException {
        int[] spans = getRowInfo(row, true);
        if (spans.length > 3)
            rows.set(row, new int[] {spans[0], spans[1], spans[2]});
        for (int i = 0; i < values.length; i++)
            setCell(row, i, values[i]);
    }

    /** A deleted row's entry takes a fourth slot, the mark, so writeRows drops the row. */
    protected void setDeleted(int row, boolean mark) {
        int[] spans = row < rows.size() ? (int[]) rows.getElement(row) : null;
        if (spans != null && spans.length == 3)
            rows.set(row, new int[] {spans[0], spans[1], spans[2], mark ? 1 : 0});
    }

    protected void writeRows(boolean writeCalc) throws SQLException {
        if (dimension.element != null) {
            // The ref runs from A1 to the last used cell. toLetters takes a zero-based column, so
            // 3 columns and 5 rows give "A1:C5", and a single cell stays "A1".
            String ref = "A1";
            if (dimension.rowCount > 1 || dimension.columnCount > 1) {
                ref = ref + ":" +
                        CellReferences.columnLetters(dimension.columnCount - 1) +
                        dimension.rowCount;
            }
            dimension.element.setAttribute("ref", ref);
        }

        int addedRows = 0;
        int removedRows = 0;
        int deletedRows = 0;
        int emptyRows = 0;
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            int[] spans = (int[])rows.get(rowIndex);
            if (spans == null) { //Only output the none-empty rows.
                emptyRows++;
                continue;
            }

            XmlElement rowElement = null;
            if (spans[0] >= 0) {
                // spans[0] is the position read at load time. Rows inserted and removed earlier in
                // this pass shift it, so both counts are applied.
                rowElement = (XmlElement)sheetData.getChild(spans[0] + addedRows - removedRows);
                if (spans.length > 3) {    //Row deleted
                    sheetData.removeValue(rowElement);
                    removedRows++;
                    spans[0] = -1;
                }
            }
            if (spans.length > 3) {
                deletedRows++;
                continue;
            }
            if (rowElement == null) {
                rowElement = new XmlElement("row");
                // The earlier non-empty rows, minus the removed ones, equal the number of row
                // elements before this one, which is the insert position.
                sheetData.insertChild(rowIndex - deletedRows - emptyRows, rowElement);
                addedRows++;
            }
            // From here on the entry holds the child position of the row element.
            spans[0] = rowIndex - deletedRows - emptyRows;

            // r is one-based and moves up by the rows deleted above it, e.g. rowIndex 4 with one
            // removed row writes r="4".
            rowElement.setAttribute("r", (rowIndex + 1 - deletedRows) + "");
            if (spans[1] > 0) {
                rowElement.setAttribute("spans", spans[1] + ":" + spans[2]);
            }
            AbstractArrayList rowCells = (AbstractArrayList)cells.get(rowIndex);
            if (rowCells != null) {
                // Cells are collected into a new list and swapped in only after the loop, so the
                // childIndex lookups below still see the original children.
                AbstractArrayList newCells = new ObjectArrayList();
                for (int colIndex = 0; colIndex < rowCells.size(); colIndex++) {
                    CellValue cell = (CellValue)rowCells.get(colIndex);
                    XmlElement cellElement = null;
                    // Only date cells take their stored style. Others start unstyled and may get
                    // one below.
                    int styleIndex = DateCell.isLabelCompatible(cell) ? getStyleIndex(cell) : -1;
                    // A cell read from the file that keeps its childIndex reuses its original
                    // element unchanged.
                    if (cell instanceof CellValue2 && ((CellValue2)cell).rowIndex >= 0) {
                        cellElement = (XmlElement)rowElement.getChild(((CellValue2)cell).rowIndex);
                    } else {
                        if (cell == null) {
                            continue;
                        }
                        Object value = cell.getValue();
                        if (value == null) {
                            // A blank cell keeps an empty c element. Any other null value drops
                            // the cell from the row.
                            if (cell instanceof CellRecord) {
                                cellElement = new XmlElement("c");
                            } else {
                                continue;
                            }
                        } else {
                            // A Date with no style gets one created from a format id chosen by its
                            // class: java.sql.Date, Time, or any other Date.
                            if (styleIndex <= 0 && value instanceof Date) {
                                int typeId = value instanceof java.sql.Date ? 14 : (value instanceof Time ? 21 : 22);
                                styleIndex = ((XlsxWorkbook)owner).getOrCreateStyle(typeId);
                            }
                            if (styleIndex > 0) {
                                NumberFormatRecord format = (NumberFormatRecord)((XlsxWorkbook)owner).getStyleValue(3, styleIndex);
                                // Date formats store the date as the number from toNumber. Text is
                                // parsed with the format's own DateFormat first, then with
                                // Clock.parseDate. If neither parses, the style is dropped and the
                                // value is written as it is.
                                if (format.isDate()) {
                                    Date date = null;
                                    if (value instanceof Date) {
                                        date = (Date)value;
                                    } else {
                                        String text;
                                        try {
                                            text = asString(value, getSheetName());
                                        } catch (SQLException ex2) {
                                            text = value.toString();
                                        }
                                        try {
                                            date = format.getDateFormat().parse(text);
                                        } catch (ParseException ex1) {
                                            try {
                                                date = Clock.parseDate(text);
                                            } catch (SQLException ex) {
                                            }
                                        }
                                    }
                                    if (date == null) {
                                        styleIndex = -1;
                                    } else {
                                        value = boxNumber(((XlsxWorkbook)owner).toNumber(date));
                                    }
                                } else if (format.isNumber()) {
                                    // Number formats likewise need a Number. The format's
                                    // NumberFormat is tried first, then parseLenient, and a null
                                    // result drops the style.
                                    Number number;
                                    if (value instanceof Number) {
                                        number = (Number)value;
                                    } else {
                                        String text;
                                        try {
                                            text = asString(value, getSheetName());
                                        } catch (SQLException ex2) {
                                            text = value.toString();
                                        }
                                        try {
                                            number = format.getNumberFormat().parse(text);
                                        } catch (ParseException ex1) {
                                            number = parseLenient(text);
                                        }
                                    }
                                    if (number == null) {
                                        styleIndex = -1;
                                    } else {
                                        value = number;
                                    }
                                }
                            }
                            // Byte and char arrays become a String, using the value from
                            // getSheetName, so they are written as text.
                            if (value instanceof byte[] || value instanceof char[]) {
                                value = asString(value, getSheetName());
                            }
                            if (value instanceof String) {
                                // Strings already in the shared table are written by index. Others
                                // are written inline in an is/t element.
                                int sharedIdx = ((XlsxWorkbook)owner).indexOfSharedString((String)value);
                                if (sharedIdx >= 0) {
                                    XmlElement valueEl = new XmlElement("v", sharedIdx + "");
                                    cellElement = new XmlElement("c", valueEl);
                                    cellElement.setAttribute("t", StringUtil.CELL_TYPES[1]);
                                } else {
                                    XmlElement valueEl = new XmlElement("t", value);
                                    XmlElement isEl = new XmlElement("is", valueEl);
                                    cellElement = new XmlElement("c", isEl);
                                    cellElement.setAttribute("t", StringUtil.CELL_TYPES[2]);
                                }
                            } else if (value instanceof Number) {
                                XmlElement valueEl = new XmlElement("v", value);
                                cellElement = new XmlElement("c", valueEl);
                                cellElement.setAttribute("t", StringUtil.CELL_TYPES[0]);
                            } else if (value instanceof Boolean) {
                                XmlElement valueEl = new XmlElement("v", ((Boolean)value).booleanValue() ? "1" : "0");
                                cellElement = new XmlElement("c", valueEl);
                                cellElement.setAttribute("t", StringUtil.CELL_TYPES[3]);
                            } else if (value instanceof CellError) {
                                XmlElement valueEl = new XmlElement("v", value.toString());
                                cellElement = new XmlElement("c", valueEl);
                                cellElement.setAttribute("t", StringUtil.CELL_TYPES[5]);
                            } else {
                                // Any other value type stops the write with an error.
                                throw ErrorFactory.createError("Unknown " + value, 40960);
                            }
                        }
                    }
                    if (cellElement != null) {
                        // The reference is rebuilt from the list position, so reused elements get
                        // a reference matching the row's new number.
                        cellElement.setAttribute("r", CellReferences.columnLetters(colIndex) + (rowIndex + 1 - deletedRows));
                        newCells.add(cellElement);
                        // s is written only for a positive style index. 0 and -1 leave the
                        // attribute off.
                        if (styleIndex > 0) {
                            cellElement.setAttribute("s", styleIndex + "");
                        }
                    }
                }
                // Replaces all old children. A row with no cell list loses its cells but keeps its
                // element.
                rowElement.setContent(newCells);
            } else {
                rowElement.clearChildren();
            }
        }
        // Added only when asked for and absent, so repeated writes don't add a second sheetCalcPr.
        // fullCalcOnLoad asks the spreadsheet application to recalculate formulas on open.
        if (writeCalc && XmlParser.getChild(getDocument().complexContent, "sheetCalcPr") == null) {
            XmlElement calcElement = new XmlElement("sheetCalcPr");
            calcElement.setAttribute("fullCalcOnLoad", "true");
            getDocument().complexContent.replaceValue(calcElement, sheetData);
        }
    }

    /**
     * Loads the sheet, or creates a new one.
     */
    protected XlsxSheet(XlsxWorkbook workbook, VirtualFile file) throws SQLException {
        super(workbook, workbook.connectionInfo);
        try {
            if (file.isArchive()) {
                //Reads data later.
                fileSource = workbook.xmlParser.parse(file, null, true);
                // Only a worksheet root is accepted here.
                if (!getDocument().complexContent.getName().equals("worksheet")) {
                    throw ErrorFactory.createError("Failed to find worksheet information.", 139264);
                }
                XmlElement dimensionEl = XmlParser.getChildByAttr(getDocument().complexContent, "dimension", "sheetData");
                if (dimensionEl != null) {
                    dimension = new SheetDimension(dimensionEl);
                    // A declared dimension is kept only for 10 or more rows. Smaller sheets are
                    // read at once below and get their counts from the rows, and writeRows then
                    // leaves ref untouched.
                    if (dimension.rowCount < 10) {
                        dimension.element = null;
                    }
                } else {
                    dimension = new SheetDimension(null);
                }
                columnInfos = StyleLoader.createColumnList(15, getDocument().complexContent, "sheetData", null);
                sheetData = XmlParser.getChild(getDocument().complexContent, "sheetData");
                if (sheetData == null) {
                    throw ErrorFactory.createError("Failed to find sheet data information.", 139264);
                }
                // With a dimension kept, rows are read in the background by run(). loading stays
                // true until run() ends, and register waits on it.
                if (dimension.element != null) {
                    loading = true;
                    workbook.zipWriter.register(this);
                } else {
                    //Reads data right now
                    Object value;
                    // getChild returns null past the last child, which ends the loop.
                    for (int rowIndex = 0; (value = sheetData.getChild(rowIndex)) != null; rowIndex++) {
                        readRow(rowIndex, (XmlElement)value);
                    }
                }
            } else {
                // A new part gets a minimal worksheet with its children in the order SpreadsheetML
                // requires: dimension, sheetViews, sheetFormatPr, sheetData, pageMargins.
                fileSource = XmlParser.createParseResult(file, null, workbook.connectionInfo, "UTF-8");
                getDocument().prefix.encoding = "UTF-8";
                getDocument().prefix.standalone = Boolean.TRUE;
                //create a sheet
                getDocument().complexContent = new XmlElement("worksheet");
                getDocument().complexContent.setAttribute("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
                getDocument().complexContent.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
                XmlElement dimensionEl = new XmlElement("dimension");
                dimensionEl.setAttribute("ref", "A1");
                getDocument().complexContent.addChild(dimensionEl);
                dimension = new SheetDimension(dimensionEl);
                XmlElement sheetViewsEl = new XmlElement("sheetViews");
                getDocument().complexContent.addChild(sheetViewsEl);
                XmlElement sheetViewEl = new XmlElement("sheetView");
                sheetViewEl.setAttribute("workbookViewId", "0");
                sheetViewsEl.addChild(sheetViewEl);
                XmlElement formatPrEl = new XmlElement("sheetFormatPr");
                formatPrEl.setAttribute("defaultRowHeight", "15");
                getDocument().complexContent.addChild(formatPrEl);
                sheetData = new XmlElement("sheetData");
                getDocument().complexContent.addChild(sheetData);
                XmlElement marginsEl = new XmlElement("pageMargins");
                marginsEl.setAttribute("left", "0.7");
                marginsEl.setAttribute("right", "0.7");
                marginsEl.setAttribute("top", "0.75");
                marginsEl.setAttribute("bottom", "0.75");
                marginsEl.setAttribute("header", "0.3");
                marginsEl.setAttribute("footer", "0.3");
                getDocument().complexContent.addChild(marginsEl);
            }
        } catch (SchemaException ex) {
            throw ErrorFactory.createError("Failed to load sheet names", ex, 393216);
        }
    }

    /**
     * Background reader registered with zipWriter. It stops when the workbook closes, and the
     * first failing row ends the read, so later rows stay unloaded. If the workbook is already
     * closed at that point, the source is closed and nothing is printed.
     */
    public void run() {
        try {
            XlsxWorkbook book = (XlsxWorkbook)owner;
            int rowIndex = 0;
            Object value;
            while (!book.isClosed() && (value = sheetData.getChild(rowIndex)) != null) {
                try {
                    // rowIndex counts row elements. The row number itself comes from the r
                    // attribute.
                    readRow(rowIndex, (XmlElement)value);
                } catch (SQLException ex) {
                    if (book.isClosed()) {
                        try { fileSource.close(); } catch (SchemaException ex2) {}
                    } else {
                        System.err.println("Failed Row " + (rowIndex + 1) + ":" + ex.getMessage());
                        ex.printStackTrace();
                    }
                    return;
                } catch (Throwable ex) {
                    if (book.isClosed()) {
                        try { fileSource.close(); } catch (SchemaException ex2) {}
                    } else {
                        System.err.println("Failed Row " + (rowIndex + 1) + ":" + ex.getMessage());
                        ex.printStackTrace();
                    }
                    return;
                }
                rowIndex++;
            }
        } finally {
            // Always cleared, even on failure, so waiters in register stop.
            loading = false;
        }
    }

    /**
     * Reads one row element into cells and rows. A row without r, or with r below 1, is
     * skipped, and r above getMaxRows() fails. Cells whose reference names another row, or has no
     * column letters, are ignored.
     */
    private void readRow(int rowIndex, XmlElement rowElement) throws SQLException {
        if (rowElement.getName().equals("row")) {
            String ref = XmlParser.getText(rowElement, "r");
            if (ref != null) {
                // r is one-based: r="1" is list index 0.
                int expectedRow = Integer.parseInt(ref);
                expectedRow--;
                if (expectedRow >= getMaxRows()) {
                    throw ErrorFactory.createError("A sheet can't have more than " + getMaxRows() + " rows.", 139264);
                }
                if (expectedRow >= 0) {
                    int[] spans = parseSpans(rowElement, rowIndex);
                    ObjectArrayList cells = ObjectArrayList.ofSize(getColumnCount());
                    Object value;
                    for (int childIndex = 0; (value = rowElement.getChild(childIndex)) != null; childIndex++) {
                        XmlElement cellElement = (XmlElement)value;
                        if (cellElement != null) {
                            ref = XmlParser.getText(cellElement, "r");
                            if (ref != null) {
                                // digitStart is where the row number begins, e.g. 2 for "AB12",
                                // giving letters "AB" and row 12.
                                int digitStart = CellReferences.findCellPartStart(ref);
                                if (digitStart > 0) {
                                    int colIdx = CellReferences.parseColumnIndex(ref.substring(0, digitStart));
                                    if (colIdx >= MAX_COLUMNS) {
                                        throw ErrorFactory.createError("A sheet can't have more than " + MAX_COLUMNS + " columns.", 139264);
                                    }
                                    if (colIdx >= 0 && expectedRow == (Integer.parseInt(ref.substring(digitStart)) - 1)) {
                                        // Pads with nulls so that colIdx exists. With 2 cells and
                                        // colIdx 4, three nulls are added and the cell takes index
                                        // 4.
                                        cells.addRepeated(colIdx + 1 - cells.size(), null);
                                        // childIndex lets writeRows reuse this element.
                                        cells.set(colIdx, CellValue2.parse((XlsxWorkbook)owner, cellElement, childIndex));
                                    }
                                }
                            }
                        }
                    }
                    setRow(expectedRow, spans, cells);
                    if (dimension.element == null) { //The dimension information is missing.
                        if (expectedRow >= dimension.rowCount) {
                            dimension.rowCount = expectedRow + 1;
                        }
                        if (cells.size() > dimension.columnCount) {
                            dimension.columnCount = cells.size();
                        }
                    }
                }
            }
        } else {
            throw ErrorFactory.createError("A unknown row element " + rowElement + " at row " + (rowIndex + 1), 40960);
        }
    }

    /**
     * cells and rows are parallel lists kept at equal length. Missing rows are padded with
     * nulls, then the entry is stored at rowIndex, e.g. size 2 and rowIndex 5 pads indices 2 to
     * 4. An existing entry is replaced, so in-order reads append. Synchronized because the
     * background reader and callers can both add rows.
     */
    protected final synchronized void setRow(int rowIndex, Object value, ObjectArrayList cells) {
        while (this.cells.size() < rowIndex) {
            rows.add(null);
            this.cells.add(null);
        }
        if (rowIndex < this.cells.size()) {
            rows.set(rowIndex, value);
            this.cells.set(rowIndex, cells);
        } else {
            rows.insert(rowIndex, value);
            this.cells.insert(rowIndex, cells);
        }
    }

    /**
     * Hooks that do nothing in this class.
     */
    protected void onRowStart(int rowIndex) {
    }

    protected void onRowEnd(int rowIndex) {
    }

    protected void onRowSaved(int rowIndex) {
    }

    protected void onCellChanged(int rowIndex) {
    }

    protected void onRowsWritten(int startRow, int endRow, AbstractArrayList values) throws SQLException {
    }

    /**
     * Picks SQL type, length and scale for a column. A type cached on the matching col element
     * wins. Otherwise cells from row startRow - 1 up to endRow are sampled. An endRow below 0
     * skips sampling, and 0 means scan up to 1048576 rows.
     */
    protected void register(ExcelColumn column, int endRow, int startRow, FormatSettings formatSettings) throws SQLException {
        int desiredType;
        int scale;
        int length;

        ColumnInfo info = getColumnInfo(column.length);
        desiredType = -80298029; //Marks a type not detected yet
        length = 0;
        scale = 0;
        if (info != null) {
            desiredType = info.tag;
            switch (desiredType) {
                case Types.NUMERIC:
                    scale = info.scale;
                    break;
                case Types.VARCHAR:
                    length = info.length;
                    break;
            }
        }
        if (desiredType == -80298029 && endRow >= 0) {
            if (endRow == 0) {
                endRow = 1048576;
            }
            // Waits 1 ms at a time until the background reader has loaded past endRow or has
            // finished.
            while (loading && cells.size() <= endRow) {
                try { Thread.sleep(1); } catch (InterruptedException ex) {}
            }
            IntArrayList typesFound = new IntArrayList(); //The detected cell types
            IntArrayList fallbackTypes = new IntArrayList(); //All fallback types
            for (int rowIdx = startRow > 0 ? startRow - 1 : 0; rowIdx < endRow && rowIdx < getRowTotal(); rowIdx++) {
                CellValue cell = getCell(rowIdx, column.length);
                if (cell == null) {
                    if (fallbackTypes.indexOf(Types.NULL) < 0) {
                        fallbackTypes.add(Types.NULL);
                    }
                } else {
                    int cellType = cell.getRecordType();
                    // Any OTHER cell leaves the column untouched.
                    if (cellType == Types.OTHER) {
                        return;
                    }
                    if(cellType == Types.VARCHAR) {
                        // A text cell in row startRow - 1 is skipped entirely: it neither widens
                        // the length nor adds VARCHAR.
                        if (rowIdx == startRow - 1) {
                            continue;
                        }
                        Object value = cell.getValue();
                        if (value instanceof String && ((String)value).length() > length) {
                            length = ((String)value).length();
                        }
                    } else if (cellType == Types.DOUBLE && cell instanceof CellValue2) {
                        Object value = cell.getValue();
                        // A DOUBLE cell holding an Integer, Long or null is counted as INTEGER,
                        // BIGINT or NULL.
                        if (!(value instanceof Double)) {
                            if (value instanceof Integer) {
                                cellType = Types.INTEGER;
                            } else if (value instanceof Long) {
                                cellType = Types.BIGINT;
                            } else if (value == null) {
                                cellType = Types.NULL;
                            }
                        }
                    }
                    // NULL, DOUBLE and TIMESTAMP are counted only for cells DateCell.isDateCell
                    // accepts, after their style format has had the chance to change the type.
                    if (cellType != Types.NULL && cellType != Types.DOUBLE && cellType != Types.TIMESTAMP) {
                        if (typesFound.indexOf(cellType) < 0) {
                            typesFound.add(cellType);
                        }
                    } else if (DateCell.isLabelCompatible(cell)) {
                        int styleId = getStyleIndex(cell);
                        if (styleId > 0) {
                            NumberFormatRecord format = (NumberFormatRecord)((XlsxWorkbook)owner).getStyleValue(3, styleId);
                            if (format != null) {
                                cellType = NumberFormatRecord.resolveType(format, cellType);
                                if (cellType == Types.NUMERIC) {
                                    NumberFormat numberFormat = format.getNumberFormat();
                                    if (scale < numberFormat.getMaximumFractionDigits()) {
                                        scale = numberFormat.getMaximumFractionDigits();
                                    }
                                    // Width is 1 + integer digits + 1 + fraction digits, e.g. 3
                                    // and 2 give 7. The sum can only be negative through int
                                    // overflow, and then the pattern length is used.
                                    int width = 1 + numberFormat.getMaximumIntegerDigits() + 1 + numberFormat.getMaximumFractionDigits();
                                    if (width > length) {
                                        length = width;
                                    } else if (width < 0) {
                                        length = format.formatCode.length();
                                    }
                                }
                            }
                        }
                        if (cellType == Types.NULL) {
                            if (fallbackTypes.indexOf(cellType) < 0) {
                                fallbackTypes.add(cellType);
                            }
                        } else if (typesFound.indexOf(cellType) < 0) {
                            typesFound.add(cellType);
                        }
                    }
                }
            }
            // With no concrete type found, the fallback is NULL if any cell was missing. Otherwise
            // it comes from formats on row styles from startRow, and failing that from the col
            // element's format.
            if (typesFound.getSize() == 0) {
                if (fallbackTypes.getSize() == 0) {
                    for (int rowIdx = startRow; rowIdx < endRow && rowIdx < getRowTotal(); rowIdx++) {
                        try {
                            int[] spans = getRowInfo(rowIdx, false);
                            if (spans != null) {
                                // spans[0] is the row element's position in sheetData.
                                XmlElement rowEl = (XmlElement)sheetData.getChild(spans[0]);
                                if (rowEl != null) {
                                    int styleAttr = XmlParser.getTextAsInt(rowEl, "s");
                                    if (styleAttr > 0) {
                                        NumberFormatRecord format = (NumberFormatRecord)((XlsxWorkbook)owner).getStyleValue(3, styleAttr);
                                        if (format != null) {
                                            int type2 = NumberFormatRecord.resolveType(format, desiredType); //It's still unknown
                                            if (type2 == Types.NUMERIC) {
                                                NumberFormat numberFormat = format.getNumberFormat();
                                                if (scale < numberFormat.getMaximumFractionDigits()) {
                                                    scale = numberFormat.getMaximumFractionDigits();
                                                }
                                                // Same width rule as for cells above.
                                                int width = 1 + numberFormat.getMaximumIntegerDigits() + 1 + numberFormat.getMaximumFractionDigits();
                                                if (width > length) {
                                                    length = width;
                                                } else if (width < 0) {
                                                    length = format.formatCode.length();
                                                }
                                            }
                                            if (fallbackTypes.indexOf(type2) < 0) {
                                                fallbackTypes.add(type2);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (SQLException ex) {
                            //Ignorable.
                        }
                    }
                }
                if (fallbackTypes.getSize() == 0 && info != null && info.style > 0) {
                    fallbackTypes.add(NumberFormatRecord.resolveType((NumberFormatRecord)((XlsxWorkbook) owner).getStyleValue(3, info.style), desiredType));
                }
                if (fallbackTypes.getSize() == 0) {
                }
                typesFound = fallbackTypes;
            }
            // Mixed types: DATE with TIMESTAMP gives TIMESTAMP, and INTEGER with BIGINT gives
            // BIGINT. Whole numbers with DOUBLE give DOUBLE, and with one other type give that
            // type, e.g. INTEGER and VARCHAR give VARCHAR. DOUBLE with NUMERIC gives DOUBLE. Dates
            // with anything else, or other mixes, leave the type undecided.
            if (typesFound.getSize() == 1) {
                desiredType = typesFound.get(0);
            } else if (typesFound.getSize() > 1) {
                int count = typesFound.getSize();
                typesFound.removeValue(Types.DATE);
                typesFound.removeValue(Types.TIMESTAMP);
                if (typesFound.getSize() == 0) {
                    desiredType = Types.TIMESTAMP;
                } else if (count == typesFound.getSize()) {
                    typesFound.removeValue(Types.INTEGER);
                    typesFound.removeValue(Types.BIGINT);
                    if (typesFound.getSize() == 0) {
                        desiredType = Types.BIGINT;
                    } else if (1 == typesFound.getSize()) {
                        typesFound.removeValue(Types.DOUBLE);
                        if (typesFound.getSize() == 0) {
                            desiredType = Types.DOUBLE;
                        } else if (typesFound.getSize() == 1) {
                            desiredType = typesFound.get(0);
                        }
                    } else if (2 == typesFound.getSize()) {
                        typesFound.removeValue(Types.DOUBLE);
                        typesFound.removeValue(Types.NUMERIC);
                        if (typesFound.getSize() == 0) {
                            desiredType = Types.DOUBLE;
                        }
                    }
                }
            }
        }
        //fix the length and scale
        if (desiredType != -80298029) {
            column.setSqlType(desiredType);
            switch (desiredType) {
                case Types.VARCHAR:
                    // Length is double the longest string. Above 255 the type becomes LONGVARCHAR
                    // but keeps the length, e.g. 130 characters give 260. With no text seen, 20 is
                    // used.
                    length = length << 1;
                    if (length > 255) {
                        column.setSqlType(Types.LONGVARCHAR);
                    }
                    column.setWidth(length > 0 ? length : 20);
                    break;
                case Types.NUMERIC:
                    column.setWidth(length);
                    column.setPrecision(length);
                    column.setScale(scale);
                    break;
                // A column of only missing cells is reported as VARCHAR(16).
                case Types.NULL:
                    column.setSqlType(Types.VARCHAR);
                    column.setWidth(16);
                    break;
                case Types.DATE:
                case Types.TIMESTAMP:
                    column.setWidth(8);
                    ColumnDefinition.setupDateTime(column, column.size(), null, formatSettings);
                    break;
                case Types.BIGINT:
                    column.setWidth(8);
                    break;
                case Types.INTEGER:
                    column.setWidth(4);
                    break;
                case Types.DOUBLE:
                    column.setWidth(8);
                    break;
            }
            // The result is cached only on a col element covering this one column, so a shared
            // range is not fixed to one column's type.
            if (info != null && info.min == info.max) {
                info.tag = column.size();
                switch (info.tag) {
                    case Types.NUMERIC:
                        info.length = column.getWidth();
                        info.scale = column.getScale();
                        break;
                    case Types.VARCHAR:
                        info.length = column.getWidth();
                        break;
                }
            }
        } else if (getRowTotal() == 0 || getRowTotal() <= startRow) {
            // An undecided type with no rows to sample defaults to VARCHAR(20). Otherwise the
            // column is left as it was.
            column.setSqlType(Types.VARCHAR);
            column.setWidth(20);
        }
    }

    /**
     * col ranges are one-based and inclusive, hence columnIndex + 1. The first matching range is
     * returned.
     */
    private ColumnInfo getColumnInfo(int columnIndex) {
        if (columnInfos != null) {
            for (int i = 0; i < columnInfos.size(); i++) {
                ColumnInfo info = (ColumnInfo)columnInfos.get(i);
                if (info.min <= columnIndex + 1 && info.max >= columnIndex + 1) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Gives the zero-based column a col element of its own, taking it off a wider range if needed,
     * and sets its width.
     */
    protected void setColumnWidth(int columnIndex, int width) throws SQLException {
        ColumnInfo info = null;
        XmlElement colsEl;
        if (columnInfos == null) {
            colsEl = new XmlElement("cols");
            getDocument().complexContent.replaceChild(colsEl, sheetData);
            columnInfos = new ObjectArrayList();
        } else {
            colsEl = XmlParser.getChildByAttr(getDocument().complexContent, "cols", sheetData.getName());
            ColumnInfo prev = getColumnInfo(columnIndex);
            if (prev != null) {
                if (prev.min == prev.max) { //The correct column
                    info = prev;
                } else {
                    // At either end of a wider range, the range shrinks by one and a single-column
                    // element copying its attributes is added below.
                    if (prev.min == columnIndex + 1) {
                        prev.min++;
                        prev.sourceXml.setAttribute("min", prev.min + "");
                    } else if (prev.max == columnIndex + 1) {
                        prev.max--;
                        prev.sourceXml.setAttribute("max", prev.max + "");
                    } else {
                        //break into two parts
                        XmlElement colEl = new XmlElement("col");
                        colEl.copyAttributes(prev.sourceXml);
                        colEl.setAttribute("min", (columnIndex + 2) + "");
                        colEl.setAttribute("max", prev.max + "");
                        colsEl.addChild(colEl);
                        columnInfos.add(new ColumnInfo(colEl));
                        prev.max = columnIndex;
                        prev.sourceXml.setAttribute("max", prev.max + "");
                    }
                    if (info == null) {
                        XmlElement colEl = new XmlElement("col");
                        colEl.copyAttributes(prev.sourceXml);
                        colEl.setAttribute("min", (columnIndex + 1) + "");
                        colEl.setAttribute("max", (columnIndex + 1) + "");
                        colsEl.addChild(colEl);
                        info = new ColumnInfo(colEl);
                        columnInfos.add(info);
                    }
                }
            }
        }
        if (info == null) {
            XmlElement colEl = new XmlElement("col");
            colEl.setAttribute("min", (columnIndex + 1) + "");
            colEl.setAttribute("max", (columnIndex + 1) + "");
            colsEl.addChild(colEl);
            info = new ColumnInfo(colEl);
            columnInfos.add(info);
        }
        // info.width is kept in eighths and the attribute gets the width back, e.g. 12 stores 96
        // and writes "12.0".
        info.width = width * 8;
        info.sourceXml.setAttribute("width", (info.width * 0.125) + "");
        // customWidth marks the width as set explicitly.
        info.sourceXml.setAttribute("customWidth", "1");
    }

    /**
     * The initialization has finished: the part is written with the workbook (ExcelTable saves
     * a changed row through it).
     */
    protected void save() {
        fileSource.setOpened(true);
    }

    /** The style a cell was read with: an .xlsx cell's s attribute, an indexed value's index; -1 for none. */
    protected int getStyleIndex(CellValue cell) {
        if (cell instanceof CellValue2)
            return ((CellValue2) cell).styleIndex;
        return cell instanceof IndexedObject ? ((IndexedObject) cell).index : -1;
    }

    protected String getSheetName() {
        return ((XlsxWorkbook)owner).getEncoding();
    }

    /**
     * Reads the spans attribute into {rowIndex, start, end}. An absent attribute gives {rowIndex,
     * 0, 0}, which writeRows does not write back. "2:7" gives start 2 and end 7. With two
     * space-separated ranges, the number before each colon is used, e.g. "1:3 5:9" gives 1 and 5.
     */
    protected int[] parseSpans(XmlElement rowElement, int rowIndex) {
        int[] spans = {rowIndex, 0, 0};
        String text = XmlParser.getText(rowElement, "spans");
        if (text != null) {
            int spaceIndex = text.indexOf(' ');
            if (spaceIndex > 0) {
                String first = text.substring(0, spaceIndex);
                int colonIndex = first.indexOf(':');
                if (colonIndex > 0) {
                    spans[1] = Integer.parseInt(first.substring(0, colonIndex));
                } else {
                    spans[1] = Integer.parseInt(first);
                }
                String second = text.substring(spaceIndex + 1);
                int colonIndex2 = second.indexOf(':');
                if (colonIndex2 > 0) {
                    spans[2] = Integer.parseInt(second.substring(0, colonIndex2));
                } else {
                    spans[2] = Integer.parseInt(second);
                }
            } else {
                //such as "2:7"
                int colonIndex = text.indexOf(':');
                spans[1] = Integer.parseInt(text.substring(0, colonIndex));
                spans[2] = Integer.parseInt(text.substring(colonIndex + 1));
            }
        }
        return spans;
    }

    /**
     * Returns the row's spans entry, or null for an empty row unless create is set. With create, a
     * {-1, 0, 0} entry is stored, and the -1 makes writeRows insert a new row element. Indices at
     * or above getMaxRows() fail either way.
     */
    protected int[] getRowInfo(int rowIndex, boolean create) throws SQLException {
        if (rowIndex >= getMaxRows()) {
            throw ErrorFactory.createError("A sheet can't have more than " + getMaxRows() + " rows.", 139264);
        }
        int[] spans = null;
        if (rowIndex < rows.size()) {
            spans = (int[])rows.get(rowIndex);
        }
        if (spans == null && create) {
            spans = new int[] {-1, 0, 0};
            setRow(rowIndex, spans, null);
        }
        return spans;
    }
}

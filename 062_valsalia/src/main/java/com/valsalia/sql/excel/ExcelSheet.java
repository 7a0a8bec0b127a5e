/*
 * Models one worksheet of a binary workbook. It keeps the sheet's settings records, notes, merged
 * ranges, hyperlinks, data validations and drawing blocks beside the cell grid inherited from
 * SheetBase, and writeSheet serializes all of them into a SerialBuffer. Records are handed in
 * through the set and add methods; writeSheet emits them in a fixed order and supplies defaults
 * for many settings left null. Cell styling calls share one path: getXfIndex finds the current XF,
 * a copy of that CellFormat is changed and registered with the WriteContext when new, and the
 * index is passed to putCell. Row and column edits shift notes, hyperlinks, merged ranges, page
 * breaks and column infos together, and register infers a column's SQL type and width from its
 * cells and formats.
 */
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

class ExcelSheet extends SheetBase implements CellFormatTable, SheetContext {
    /**
     * Workbook-level state shared by the sheet. The XF table, fonts, shared strings, charset and
     * the BIFF8 switch all come from here, and every record is written against it.
     */
    private WriteContext workbook;
    /**
     * Its flags value sets the shape of writeSheet: 32 writes only the drawing blocks, and any
     * other value writes the full record sequence. The record itself is the first one written in
     * that full sequence.
     */
    private BofRecord settings;
    /**
     * Holds this sheet's name; encodeText, isStreaming and setSheetName all delegate to it.
     */
    private BoundSheetRecord   context;
    private ObjectArrayList columnInfos;         // List of ColumnInfo entries
    private ObjectArrayList cellStates;          // List of NoteRecord entries
    private ObjectArrayList mergedCells;          // List of CellRangeAddress entries
    private RawRecord sheetView;
    private PasswordRecord passwordRecord;
    /**
     * Only the boolean of the record passed to setFormulaFlag is kept, so writeSheet builds its
     * records from this value rather than from the record that was read.
     */
    private boolean hasFormulas;
    /**
     * Compact number cells of the current run in writeRow, each queued as {position, cell,
     * Integer}; flushPending empties it.
     */
    private ObjectArrayList pendingStrings = new ObjectArrayList(1);
    /**
     * One-slot array handed to CompactNumberCell.canCompact for each cell. writeRow copies the
     * slot into the third element of the queued entry, and flushPending passes that number to the
     * CompactNumberCell it builds for a lone cell.
     */
    private int[]                           pendingIndex = new int[1];
    /**
     * Blank cells of the current run in writeRow, each queued as {position, cell}. At most one of
     * the two pending lists holds entries at a time, because writeRow flushes both whenever the
     * cell kind changes.
     */
    private ObjectArrayList pendingValues = new ObjectArrayList(1);
    /**
     * Starts at 0 rows by 0 columns. Its row count is what getDefaultRowHeight returns, and
     * addCellRange compares new ranges against both counts.
     */
    private DimensionRecord    dimensionRecord;
    private ObjectArrayList filters;             // List of SharedFormulaRecord entries
    private FlagRecord horizontalCenter;
    private FlagRecord verticalCenter;
    private DoubleRecord   leftMargin;
    private DoubleRecord   rightMargin;
    private DoubleRecord   topMargin;
    private DoubleRecord   bottomMargin;
    private RawRecord printSetup;
    private ZoomRecord zoom;
    private FlagRecord printHeaders;
    FlagRecord printGridlines;
    FlagRecord gridSet;
    private ShortRecord   calcMode;
    private ShortRecord   calcCount;
    private ShortRecord   refMode;
    private FlagRecord iteration;
    private DoubleRecord   iterationDelta;
    private FlagRecord saveRecalc;
    private WindowProtectRecord windowProtection;
    private ExtendedRecord    calcSettings;
    ShortRecord    defaultColumnWidth;
    protected IndexPairRecord  defaultRowHeight;
    private PageBreakRecord    horizontalPageBreaks;
    private PageBreakRecord             verticalPageBreaks;
    StringRecord          headerRecord;
    StringRecord          footerRecord;
    private SheetWindowRecord            window2Record;
    PaneRecord            paneRecord       = null;
    private PageSetupRecord   pageSetup;
    private PhoneticRecord  phoneticRecord;
    private ObjectArrayList hyperlinks;           // List of HyperlinkRecord entries
    private ObjectArrayList rowBlocks;           // List of DataRecordList entries
    private ObjectArrayList dataValidationHeaders;             // List of DataValidationsRecord entries
    private ObjectArrayList dataValidations;            // List of DataValidationRecord entries
    static private final int FLAG_ONE = 1;                        // Collect blank cells.
    static private final int FLAG_TWO = 2;                        // Collect compact number cells.
    /**
     * Any other cell, written on its own through writeCell as soon as it is met. This is also the
     * starting mode of writeRow, so a row that opens with such a cell flushes nothing first.
     */
    static private final int FLAG_ZERO      = 0;
    
    /**
     * Marks the owning workbook file modified. workbook.file must be an XlsFile, or the cast
     * throws ClassCastException.
     */
    protected void save() {
        ((XlsFile) workbook.file).markModified();
    }

    /**
     * The workbook's charset name. writeCell passes it to asString when it turns a value that is
     * neither a number, a date nor a boolean into label text.
     */
    protected String getEncoding() {
        return workbook.getCharsetName();
    }
    
    protected String encodeText(String sheetName) {
        return context.getString(sheetName);
    }

    protected boolean isStreaming() {
        return context.isStreamed();
    }

    /**
     * The name is stored in the BoundSheetRecord before save runs, so if setString throws, the
     * file is left unmarked.
     */
    protected void setSheetName(final String name) throws SQLException {
        context.setString(name);
        save();
    }

    /**
     * Appends without merging or checking for overlap. findColumnInfo returns the first entry that
     * covers a column, so an earlier entry hides a later one on the same column.
     */
    protected void addColumnInfo(final ColumnInfo colInfo) {
        columnInfos.add(colInfo);
    }

    private void removeColumnInfo(final ColumnInfo colInfo) {
        columnInfos.remove(colInfo);
    }

    /**
     * Linear search with inclusive bounds: an entry with min 2 and max 6 matches columns 2 through
     * 6. Returns null when no entry covers the column.
     */
    private ColumnInfo findColumnInfo(final int col) {
        for (int i = 0; i < columnInfos.size(); ++i) {
            final ColumnInfo ci = (ColumnInfo) columnInfos.getElement(i);
            if (ci.min <= col && ci.max >= col)
                return ci;
        }
        return null;
    }

    protected void setSheetView(final RawRecord sv) throws SQLException {
        sheetView = sv;
    }

    protected void setPasswordRecord(final PasswordRecord dv) throws SQLException {
        passwordRecord = dv;
    }

    protected void setFormulaFlag(final FlagRecord fn) throws SQLException {
        hasFormulas = fn.flag;
    }
    
    /**
     * Every list except filters is created here; filters is created by the first addFilter. The
     * settings records stay null until they are set, and writeSheet supplies defaults for the ones
     * it always writes.
     */
    protected ExcelSheet(final WriteContext context,final BoundSheetRecord boundSheet,final BofRecord workbookInfo) {
        super(context,context.file.connectionInfo);
        workbook = context;
        this.context                     = boundSheet;
        settings = workbookInfo;
        dimensionRecord             = new DimensionRecord(0, 0);
        columnInfos               = new ObjectArrayList();
        cellStates                = new ObjectArrayList();
        rowBlocks                 = new ObjectArrayList();
        mergedCells                 = new ObjectArrayList();
        hyperlinks                 = new ObjectArrayList();
        dataValidationHeaders                   = new ObjectArrayList();
        dataValidations                  = new ObjectArrayList();
    }

    /**
     * Returns the row count held in dimensionRecord; addCellRange compares range.lastRow against
     * this value.
     */
    protected int getDefaultRowHeight() {
        return dimensionRecord.rowCount;
    }

    protected int getColumnCount() {
        return dimensionRecord.colCount;
    }

    protected void setRowCount(final int rowCount) {
        dimensionRecord.rowCount = rowCount;
    }

    protected void setColumnCount(final int columnCount) {
        dimensionRecord.colCount = columnCount;
    }

    /**
     * The values are copied into the existing DimensionRecord, so later changes to rhi do not affect
     * this sheet.
     */
    protected void setDimensionRecord(final DimensionRecord rhi) {
        dimensionRecord.rowCount = rhi.rowCount;
        dimensionRecord.colCount = rhi.colCount;
    }

    /**
     * Type code 131 fills horizontalCenter and 132 fills verticalCenter, and a record with any
     * other code is dropped. writeSheet writes FlagRecord defaults with the same two codes when
     * neither was set.
     */
    protected void setCentering(final FlagRecord value) {
        switch (value.typeCode) {
            case    131: horizontalCenter = value; break;

            case    132: verticalCenter = value;  break;

            default:
                break;
        }
    }

    /**
     * Codes 38 to 41 select the left, right, top and bottom margin in that order, and any other
     * code is ignored. Setting a margin to its default value has the same written result as never
     * setting it.
     */
    protected void setMargin(final DoubleRecord value) {
        switch (value.typeCode) {
            case      38:
                leftMargin = value;
                break;

            case      39:
                rightMargin = value;
                break;

            case      40:
                topMargin = value;
                break;

            case      41:
                bottomMargin = value;
                break;

            default:
                break;
        }
    }

    protected void setPrintSetup(final RawRecord value) {
    	printSetup = value;
    }
    
    /**
     * Stored as given; writeSheet emits it only when its percentage differs from 100.
     */
    protected void setZoom(final ZoomRecord regions) {
        zoom = regions;
    }

    protected void setPrintHeaders(final FlagRecord value) {
        printHeaders = value;
    }

    protected void setPrintGridlines(final FlagRecord value) {
        printGridlines = value;
    }

    protected void setGridSet(final FlagRecord value) {
        gridSet = value;
    }

    protected void setCalcMode(final ShortRecord value) {
        calcMode = value;
    }

    protected void setCalcCount(final ShortRecord value) {
        calcCount = value;
    }

    protected void setRefMode(final ShortRecord value) {
        refMode = value;
    }

    protected void setIteration(final FlagRecord value) {
        iteration = value;
    }

    protected void setIterationDelta(final DoubleRecord value) {
        iterationDelta = value;
    }

    protected void setSaveRecalc(final FlagRecord value) {
        saveRecalc = value;
    }

    protected void setWindowProtection(final WindowProtectRecord value) {
        windowProtection = value;
    }

    protected void setCalcSettings(final ExtendedRecord value) {
        calcSettings = value;
    }

    protected void setDefaultColumnWidth(final ShortRecord value) {
        defaultColumnWidth = value;
    }

    /**
     * A table with count 0 is ignored, so writeSheet falls back to its own IndexPairRecord(285).
     */
    protected void setDefaultRowHeight(final IndexPairRecord value) {
        if (value.secondValue != 0)
            defaultRowHeight = value;
    }

    protected void setHorizontalPageBreaks(final PageBreakRecord value) {
        horizontalPageBreaks = value;
    }

    protected void setVerticalPageBreaks(final PageBreakRecord value) {
        verticalPageBreaks = value;
    }

    protected void setHeaderRecord(final StringRecord value) {
        headerRecord = value;
    }

    protected void setFooterRecord(final StringRecord value) {
        footerRecord = value;
    }

    protected void setWindow2Record(final SheetWindowRecord value) {
        window2Record = value;
    }

    /**
     * Creates a default SheetWindowRecord from the workbook on first use and keeps it, so repeated
     * calls and repeated writeSheet runs return the same instance. writeSheet always writes this
     * record right after the notes.
     */
    protected SheetWindowRecord getPageSetup() {
    	if (window2Record == null)
    		window2Record = new SheetWindowRecord(workbook);
    	
    	return window2Record;
    }
    
    protected void setPaneRecord(final PaneRecord value) {
        paneRecord = value;
    }

    protected void setPageSetup(final PageSetupRecord value) {
        pageSetup = value;
    }

    protected void setPhoneticRecord(final PhoneticRecord value) {
        phoneticRecord = value;
    }

    protected void addHyperlink(final HyperlinkRecord link) {
        hyperlinks.add(link);
    }

    /**
     * Blocks are kept in arrival order. applyFormulaResult attaches results to the last one,
     * setCellString keeps note text in the first one, and writeRowBlocks writes all of them.
     */
    protected void addFormulaBlock(final DataRecordList fb) {
        rowBlocks.add(fb);
    }

    /**
     * results must be laid out as [ObjectRecord, DataRecordList, TextObjectRecord]. results[0]
     * finds the matching record in the most recently added block, and the whole array becomes that
     * record's values. With no blocks, or no match in the last block, the results are discarded.
     */
    protected void applyFormulaResult(final Object[] results) throws SQLException {
        if (rowBlocks.size() > 0) {
            final EscherRecord fre = ((DataRecordList) rowBlocks
                             .getElement(rowBlocks.size() - 1)).findRecordFor((ObjectRecord) results[0]);
            if (fre != null)
                fre.values = results;
        }
    }

    protected void addDataValidationsRecord(final DataValidationsRecord rr) {
        if (rr.firstCol == -1 && rowBlocks.size() > 1) {}
        // Every header is kept, but writeComments writes only the first one. addDataValidation
        // fills empty cells only once at least one header is here.
        dataValidationHeaders.add(rr);
    }

    protected void addDataValidation(final DataValidationRecord value) {
        // writeComments later writes the validations in the order they are added here.
        dataValidations.add(value);

        // Cells in each range of the comment are given empty ValueCells where none exists. This
        // happens only once dataValidationHeaders holds at least one record.
        if (dataValidationHeaders.size() > 0) {
            /* Make sure a range has defined cell records.
             */
            final CellRangeAddress[] ranges = value.getRanges();
            for (int i = 0; i < ranges.length; ++i)
                fillEmptyCells(ranges[i].firstCol, ranges[i].firstRow,
                               ranges[i].lastCol, ranges[i].lastRow,
                               value);
        }
    }

    /**
     * Walks the inclusive rectangle row by row and leaves existing cells alone. Each empty
     * position goes through this class's setCell, so its row gains a RowFormatRecord whose
     * lastIndex reaches that column, and writeRow then visits the new cell. A range from column 1,
     * row 0 to column 2, row 1 covers four positions.
     */
    private void fillEmptyCells(final int fromColumn,
                                        final int fromRow,
                                        final int toColumn,
                                        final int toRow,final DataValidationRecord prv) {
        for (int row = fromRow; row <= toRow; ++row)
            for (int col = fromColumn; col <= toColumn; ++col)
                if (   getCell(row, col) == null) {
                    setCell(row, col, new ValueCell(null));
                }
    }

    /**
     * Returns the first note at exactly this row and column, or null. Notes are not indexed, so
     * each lookup scans the whole list.
     */
    private NoteRecord findCellState(final int row,
                                       final int column) {
        for (int i = 0; i < cellStates.size(); ++i) {
            final NoteRecord state = (NoteRecord) cellStates.getElement(i);
            if (state.row == row &&
                state.column == column)
                return state;
        }

        return null;
    }

    protected void addCellState(final NoteRecord state) {
        cellStates.add(state);
    }

    /**
     * The XF index a cell is written with: a record's own, a styled cell's, a format not yet in
     * the workbook's XF table once it is registered there, else the workbook's default for the
     * value's type.
     */
    public int indexOfValue(final CellValue cell) {
        if (cell instanceof NumberRecordBase)
            return ((NumberRecordBase) cell).flags;
        if (cell instanceof StyledCell)
            return ((StyledCell) cell).formatIndex;
        if (cell instanceof FormatCell) {
            final CellFormat format = ((FormatCell) cell).format;
            // The index is looked up again after addFormat, so the returned value is the position
            // the workbook gave the newly added format.
            if (workbook.indexOfFormat(format) < 0)
                workbook.addFormat(format);
            return workbook.indexOfFormat(format);
        }
        // Cells with no format of their own, including plain ValueCells, get the workbook's
        // default index chosen from their value.
        return workbook.defaultFormatIndex(cell.getValue());
    }

    /**
     * Returns the same index as indexOfValue; no separate shared lookup is made.
     */
    public int sharedIndexOf(final CellValue cell) {
        return indexOfValue(cell);
    }

    protected void addFilter(final SharedFormulaRecord filter) {
        // The list is created with the first filter, so filters stays null on a sheet that never
        // receives one, and applyFilters and flushFilters then do nothing.
        if (filters == null)
            filters = new ObjectArrayList();
        else {
            SharedFormulaRecord last = (SharedFormulaRecord) filters.getElement(filters.size() - 1);
        }

        filters.add(filter);
    }

    protected void applyFilters(final FormulaCellRecord cell) {
        if (   filters != null && cell.isShared()) {
            Object filter = null;
            for (int i = 0; i < filters.size()
                    && !((SharedFormulaRecord) filters.getElement(i)).accepts(cell); ++i) {}
        }
    }

    protected void flushFilters() {
        if (filters != null)
            for (int i = 0; i < filters.size(); ++i) {
                SharedFormulaRecord filter = (SharedFormulaRecord) filters.getElement(i);
            }
    }

    /**
     * All ranges of the record are appended as they are. Ranges contained in others are pruned
     * only when writeSheet calls compactDirtyCells.
     */
    protected void addMergedCells(final CellRangeListRecord modifier) {
        mergedCells.addAll(modifier.ranges);
    }

    private void shiftCellsRow(final int row) {
        for (int i = 0; i < mergedCells.size(); ++i)
            ((CellRangeAddress) mergedCells.getElement(i)).writeByte(row);
    }

    private void removeCellsInRow(final int row) {
        for (int i = 0; i < mergedCells.size(); ++i) {
            CellRangeAddress range = (CellRangeAddress) mergedCells.getElement(i);

            if (   range.firstRow == row &&
                range.lastRow == row)
                mergedCells.deleteAt(i);
            else
                range.writeLong(row);
        }
    }

    private CellRangeAddress[] toArray() {
        final CellRangeAddress[] result = new CellRangeAddress[mergedCells.size()];

        mergedCells.copyInto(result);
        return result;
    }

    /**
     * Keeps a range only when no range kept before it includes it, so list order matters. A 2x2
     * range at rows 0-1, columns 0-1 followed by the single cell at row 0, column 0 drops the
     * single cell, but in the reverse order both survive. Surviving ranges keep their order, and
     * mergedCells is replaced by the new list.
     */
    private void compactDirtyCells() {
        final ObjectArrayList newValues =
            new ObjectArrayList(mergedCells.size());

        for (int i = 0; i < mergedCells.size(); ++i) {
            CellRangeAddress newRange =
                (CellRangeAddress) mergedCells.getElement(i);

            boolean found = false;
            for (int j = 0; j < newValues.size(); ++j) {
                CellRangeAddress range =
                    (CellRangeAddress) newValues.getElement(j);
                if (range.includes(newRange)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                newValues.add(newRange);
        }

        mergedCells = newValues;
    }

    // Keeps only the first non-empty cell of each merged range.
    private void clearDuplicateBorders() {
        for (int i = 0; i < mergedCells.size(); ++i) {
            final CellRangeAddress range =
                (CellRangeAddress) mergedCells.getElement(i);

            boolean switchBorder = false;
            // Columns form the outer loop, so the kept cell is the first one with a non-zero
            // record type going down the leftmost column, then the next column. Cells whose record
            // type is 0 are neither counted nor replaced; every later counted cell becomes an
            // empty ValueCell through setCell.
            for (int col = range.firstCol; col <= range.lastCol; ++col)
                for (int row = range.firstRow;
                     row <= range.lastRow; ++row) {
                    final CellValue cell =
                          getCell(row, col);
                    if (    cell == null)
                        continue;

                    if (cell.getRecordType() != 0) {
                        if (   switchBorder == false) {
                            switchBorder = true;
                        } else {
                            final ValueCell cs =
                                    new ValueCell(null);
                            setCell(row, col, cs);
                        }
                    }
                }
        }
    }

    /**
     * Each merged range with a bordered top-left format is given per-cell formats. Every cell
     * keeps only the border sides that face the outside of the range. Side 6 is always set to
     * style 0 with colour 32767. Ranges whose first cell has no format, no borders or a format
     * not copied here (one read from the file keeps its own cells' borders) are skipped.
     */
    protected void splitBorderCells() {
        // Formats built during this call are pooled here by equality, so identical edge formats of
        // different ranges end up as one CellFormat instance.
        final ObjectArrayList xfCache = new ObjectArrayList();

        for (int i = 0; i < mergedCells.size(); ++i) {
            final CellRangeAddress range =
                (CellRangeAddress) mergedCells.getElement(i);

            // Get the format of the first cell.
            final CellValue startCell = getCell(range.firstRow, range.firstCol);

            CellFormat rangeXfData = null;
            // The range's format comes from its top-left cell only. An XF index from a number
            // record or styled cell is resolved through the workbook, a FormatCell carries its
            // format directly, and any other cell leaves the format null, so the range is skipped.
            if (startCell instanceof NumberRecordBase)
                rangeXfData =
                    workbook.getFormat(((NumberRecordBase) startCell).flags);
            else if (startCell instanceof StyledCell)
                rangeXfData =
                        workbook.getFormat(((StyledCell) startCell).formatIndex);
            else if (startCell instanceof FormatCell)
                rangeXfData = ((FormatCell) startCell).format;
            if (rangeXfData == null)
                continue;
            if (!     rangeXfData.hasBorders())
                continue;
            if (!     rangeXfData.copied)
                continue;

            // Top Left: Copy the format and set its borders.
            CellFormat xfData =
                    new CellFormat(
                		rangeXfData);
            // Top-left keeps sides 2 and 0 from the range format. It also keeps side 1 when the
            // range is one row tall, and side 3 when it is one column wide.
            // rotation holds the parent style XF index (bits 4-15 of the flags word).
            xfData.rotation = 0;
            xfData.setBorder(6, 0, 32767);
            xfData.setBorder(2,
                             rangeXfData.getBorderStyle(2),
                             rangeXfData.getBorderColor(2));
            xfData.setBorder(0,
                             rangeXfData.getBorderStyle(0),
                             rangeXfData.getBorderColor(0));

            if (range.firstRow == range.lastRow)
                xfData.setBorder(1,
                                 rangeXfData.getBorderStyle(1),
                                 rangeXfData.getBorderColor(1));

            if (range.firstCol == range.lastCol)
                xfData.setBorder(3,
                                 rangeXfData.getBorderStyle(3),
                                 rangeXfData.getBorderColor(3));
            // Reuses an equal format built earlier in this call in place of the new copy; every
            // later edge step repeats this lookup.
            int xfIndex = xfCache.indexOf(xfData);
            if (xfIndex != -1)
                xfData = (CellFormat) xfCache.getElement(xfIndex);
            else
                xfCache.add(xfData);
            // Only a FormatCell at the top-left is changed. If the new format is not yet in the
            // workbook, it replaces the cell's format in place; otherwise the cell becomes a
            // StyledCell with the existing index and keeps its value. A number record or styled
            // cell at the top-left keeps its original XF.
            if (startCell instanceof FormatCell) {
                if (workbook.indexOfFormat(xfData) < 0)
                    ((FormatCell) startCell).format = xfData;
                else {
                    StyledCell replaced = new StyledCell(
                                startCell.getValue(),
                                workbook.indexOfFormat(xfData));
                    setCell(range.firstRow, range.firstCol, replaced);
                }
            }

            getCell(range.lastRow, range.lastCol);

            // Bottom left and left edge.
            if (range.firstRow < range.lastRow) {
	            // This block runs only for ranges taller than one row. The bottom-left corner is
	            // written only when the range is also wider than one column, because a one-column
	            // range gets its bottom cell from the bottom-right step. In a 3x3 range at rows
	            // 0-2, columns 0-2, this writes (2,0) with sides 2 and 1, and the loop below
	            // writes (1,0) with side 2.
	            if (range.firstCol != range.lastCol) {
	            	xfData = new CellFormat(
		                        rangeXfData);
	            	xfData.setBorder(6, 0, 32767);
	                xfData.setBorder(2,
	                                 rangeXfData.getBorderStyle(2),
	                                 rangeXfData.getBorderColor(2));
	                xfData.setBorder(1,
	                                 rangeXfData.getBorderStyle(1),
	                                 rangeXfData.getBorderColor(1));
		            xfIndex = xfCache.indexOf(xfData);
		            if (xfIndex != -1)
		                xfData = (CellFormat) xfCache.getElement(xfIndex);
		            else
		                xfCache.add(xfData);
	
		            // A format the workbook does not hold yet is carried by a FormatCell, so
		            // indexOfValue registers it at write time; a known format is referenced by
		            // index through a StyledCell. The cell is created with a null value, so any
		            // value already at that position is replaced.
		            ValueCell changed;
		            if (workbook.indexOfFormat(xfData) < 0)
		                changed = new FormatCell(
		                            null,
		                            xfData);
		            else
		                changed = new StyledCell(
		                            null,
		                            workbook.indexOfFormat(xfData));
		            setCell(range.lastRow, range.firstCol, changed);
	            }

	            // Covers the rows strictly between the first and last row, so none for a two-row
	            // range. A one-column range also keeps side 3 here, because these cells then lie
	            // on both outer edges.
	            for (int row = range.firstRow + 1; row < range.lastRow; ++row) {
		            xfData = new CellFormat(rangeXfData);
		            xfData.setBorder(6, 0, 32767);
		            xfData.setBorder(2,
		                             rangeXfData.getBorderStyle(2),
		                             rangeXfData.getBorderColor(2));
		
		            if (range.firstCol == range.lastCol)
		                xfData.setBorder(3,
		                                 rangeXfData.getBorderStyle(3),
		                                 rangeXfData.getBorderColor(3));
		            xfIndex = xfCache.indexOf(xfData);
		            if (xfIndex != -1)
		                xfData = (CellFormat) xfCache.getElement(xfIndex);
		            else
		                xfCache.add(xfData);
	
		            ValueCell changed;
		            if (workbook.indexOfFormat(xfData) < 0)
		                changed = new FormatCell(
		                            null,
		                            xfData);
		            else
		                changed = new StyledCell(
		                            null,
		                            workbook.indexOfFormat(xfData));
		            setCell(row, range.firstCol, changed);
	            }
            }

            // Top right, right edge and top edge.
            if (range.firstCol < range.lastCol) {
	            // This block runs only for ranges wider than one column. The top-right corner,
	            // with sides 3 and 0, is written here only for ranges taller than one row; a
	            // one-row range gets its last cell from the bottom-right step.
	            if (range.firstRow != range.lastRow) {
		            xfData = new CellFormat(
		                        rangeXfData);
		            xfData.setBorder(6, 0, 32767);
		            xfData.setBorder(3,
		                             rangeXfData.getBorderStyle(3),
		                             rangeXfData.getBorderColor(3));
		            xfData.setBorder(0,
		                             rangeXfData.getBorderStyle(0),
		                             rangeXfData.getBorderColor(0));
		            xfIndex = xfCache.indexOf(xfData);
		            if (xfIndex != -1)
		                xfData = (CellFormat) xfCache.getElement(xfIndex);
		            else
		                xfCache.add(xfData);
	
		            ValueCell changed;
		            if (workbook.indexOfFormat(xfData) < 0)
		                changed = new FormatCell(
		                            null,
		                            xfData);
		            else
		                changed = new StyledCell(
		                            null,
		                            workbook.indexOfFormat(xfData));
		            setCell(range.firstRow, range.lastCol, changed);
	            }

	            // Interior rows of the last column keep side 3 only. Side 2 is never added here,
	            // because a range that reaches this block has more than one column.
	            for (int row = range.firstRow + 1;
	            		row < range.lastRow; ++row) {
		            xfData = new CellFormat(
		                        rangeXfData);
		            xfData.setBorder(6, 0, 32767);
		            xfData.setBorder(3,
		                             rangeXfData.getBorderStyle(3),
		                             rangeXfData.getBorderColor(3));
		            xfIndex = xfCache.indexOf(xfData);
		            if (xfIndex != -1)
		                xfData = (CellFormat) xfCache.getElement(xfIndex);
		            else
		                xfCache.add(xfData);
	
		            ValueCell changed;
		            if (workbook.indexOfFormat(xfData) < 0)
		                changed = new FormatCell(
		                            null,
		                            xfData);
		            else
		                changed = new StyledCell(
		                            null,
		                            workbook.indexOfFormat(xfData));
		            setCell(row, range.lastCol, changed);
	            }

	            // Interior columns of the first row keep side 0, plus side 1 when the range is one
	            // row tall. In that one-row case the bottom-edge loop below writes the same cells
	            // again with sides 1 and 0, and its cell is the one that remains.
	            for (int col = range.firstCol + 1;
	            		col < range.lastCol; ++col) {
		            xfData = new CellFormat(
		                        rangeXfData);
		            xfData.setBorder(6, 0, 32767);
		            xfData.setBorder(0,
		                             rangeXfData.getBorderStyle(0),
		                             rangeXfData.getBorderColor(0));
		
		            if (range.firstRow == range.lastRow)
		                xfData.setBorder(1,
		                                 rangeXfData.getBorderStyle(1),
		                                 rangeXfData.getBorderColor(1));
		            xfIndex = xfCache.indexOf(xfData);
		            if (xfIndex != -1)
		                xfData = (CellFormat) xfCache.getElement(xfIndex);
		            else
		                xfCache.add(xfData);
	
		            ValueCell changed;
		            if (workbook.indexOfFormat(xfData) < 0)
		                changed = new FormatCell(
		                            null,
		                            xfData);
		            else
		                changed = new StyledCell(
		                            null,
		                            workbook.indexOfFormat(xfData));
		            setCell(range.firstRow, col, changed);
	            }
            }

            // Bottom right and bottom edge.
            if (range.firstCol < range.lastCol ||
                range.firstRow < range.lastRow) {
	            // Reached by every range except a single cell, which gets only the top-left
	            // treatment. The bottom-right keeps sides 3 and 1, plus 0 for a one-row range and
	            // 2 for a one-column range, so a range at row 0, columns 0-2 gives (0,2) sides 3,
	            // 1 and 0.
	            xfData = new CellFormat(
		                        rangeXfData);
	            xfData.setBorder(6, 0, 32767);
	            xfData.setBorder(3,
	                             rangeXfData.getBorderStyle(3),
	                             rangeXfData.getBorderColor(3));
	            xfData.setBorder(1,
	                             rangeXfData.getBorderStyle(1),
	                             rangeXfData.getBorderColor(1));
	
	            if (range.firstRow == range.lastRow)
	                xfData.setBorder(0,
	                                 rangeXfData.getBorderStyle(0),
	                                 rangeXfData.getBorderColor(0));
	
	            if (range.firstCol == range.lastCol)
	                xfData.setBorder(2,
	                                 rangeXfData.getBorderStyle(2),
	                                 rangeXfData.getBorderColor(2));
	            xfIndex = xfCache.indexOf(xfData);
	            if (xfIndex != -1)
	                xfData = (CellFormat) xfCache.getElement(xfIndex);
	            else
	                xfCache.add(xfData);
	
	            ValueCell changed;
	            if (workbook.indexOfFormat(xfData) < 0)
	                changed = new FormatCell(
	                            null,
	                            xfData);
	            else
	                changed = new StyledCell(
	                            null,
	                            workbook.indexOfFormat(xfData));
	            setCell(range.lastRow, range.lastCol, changed);
	
	            // Interior columns of the last row keep side 1, plus side 0 when the range is one
	            // row tall. Centre cells of a range, such as (1,1) in a 3x3 range, are never
	            // touched.
	            for (int col = range.firstCol + 1;
	            		col < range.lastCol; ++col) {
	            	CellFormat xfdata = new CellFormat(
	                        rangeXfData);
	            	xfdata.setBorder(6, 0, 32767);
	            	xfdata.setBorder(1,
		                             rangeXfData.getBorderStyle(1),
		                             rangeXfData.getBorderColor(1));
		
		            if (range.firstRow == range.lastRow)
		                xfdata.setBorder(0,
		                                 rangeXfData.getBorderStyle(0),
		                                 rangeXfData.getBorderColor(0));
		            int cachedIndex = xfCache.indexOf(xfdata);
		            if (cachedIndex != -1)
		            	xfdata = (CellFormat) xfCache.getElement(cachedIndex);
		            else
		                xfCache.add(xfdata);
	
		            ValueCell csss;
		            if (workbook.indexOfFormat(xfdata) < 0)
		            	csss = new FormatCell(
		                            null,
		                            xfdata);
		            else
		                csss = new StyledCell(
		                            null,
		                            workbook.indexOfFormat(xfdata));
		            setCell(range.lastRow, col, csss);
	            }
            }
        }
    }

    /**
     * Rewrites XF indexes through cellXfs: each ColumnInfo style, each non-null row's xfIndex, and
     * the flags or formatIndex of number records and styled cells from column 0 up to each row's
     * lastIndex. FormatCells carry a CellFormat rather than an index, so they are left as they
     * are.
     */
    protected void remapXfIndexes(final IntPairs cellXfs,
                                          final IntPairs colXfs,
                                          final  IntPairs rowXfs) {
        for (int i = 0; i < columnInfos.size(); ++i) {
            final ColumnInfo ci =
                (ColumnInfo) columnInfos.getElement(i);
            ci.style =
                cellXfs.map(ci.style);
        }

        if (    rows != null)
            for (int i = 0; i < rows.size(); ++i) {
                final RowFormatRecord block =
                    (RowFormatRecord) rows.getElement(i);
                if (block == null)
                    continue;
                block.xfIndex =
                    cellXfs.map(block.xfIndex);
                for (int j = 0;
                     j < block.lastIndex; ++j) {
                    CellValue rawCell = getCell(block.firstIndex, j);
                    if (rawCell instanceof NumberRecordBase) {
                        NumberRecordBase record =
                            (NumberRecordBase) rawCell;
                        record.flags =
                            cellXfs.map(record.flags);
                    } else if (rawCell instanceof StyledCell) {
                        StyledCell styled =
                            (StyledCell) rawCell;
                        styled.formatIndex =
                            cellXfs.map(styled.formatIndex);
                    } else if (rawCell instanceof FormatCell) {}
                }
            }
    }
    
    /**
     * The records this method always writes get a default when still null, and that default stays
     * in its field, so a later call writes the same record again without rebuilding it.
     */
    protected void writeSheet(final SerialBuffer buffer) {
    	// Sheets of kind 32 write only their drawing blocks. All other sheets write the full
    	// record sequence below, ending with the EOF record BlankRecord(10).
    	if (settings.flags != 32) {
	        settings.write(buffer,
	                workbook);

	        // Rows are written in blocks of 32.
	        int defaultBlocks =
	            getRowCount() / 32;
	        // Rounds up: 70 rows give 2 full blocks plus 1 for the remaining 6 rows, so 3 blocks.
	        if (getRowCount() % 32 != 0)
	            ++defaultBlocks;

	        // The row index record is written once here, and its start position is kept in
	        // columnCount. After the row blocks, setFlag and extra fill in its offsets, and it is
	        // serialized again and copied over this first copy.
	        final BitmaskRecord biff = new BitmaskRecord(getRowCount());
	        biff.columnCount = buffer.size();

	        biff.write(buffer,
	                workbook);

	        if (    calcMode == null)
	            calcMode =
	                new ShortRecord(13, (short) 1);
	        calcMode.write(buffer,
	                workbook);

	        if (    calcCount == null)
	            calcCount =
	                new ShortRecord(12, (short) 100);
	        calcCount.write(buffer,
	                workbook);

	        if (    refMode == null)
	            refMode =
	                new ShortRecord(15, (short) 1);
	        refMode.write(buffer,
	                workbook);

	        if (    iteration == null)
	            iteration = new FlagRecord(17, false);
	        iteration.write(buffer,
	                workbook);

	        if (    iterationDelta == null)
	            iterationDelta = new DoubleRecord(16, 0.001d);
	        iterationDelta.write(buffer,
	                workbook);

	        if (    saveRecalc == null)
	            saveRecalc = new FlagRecord(95, true);
	        saveRecalc.write(buffer,
	                workbook);

	        if (    printHeaders == null)
	            printHeaders = new FlagRecord(42, false);
	        printHeaders.write(buffer,
	                workbook);

	        if (    printGridlines == null)
	            printGridlines = new FlagRecord(43, false);
	        printGridlines.write(buffer,
	                        workbook);

	        if (    gridSet == null)
	            gridSet = new FlagRecord(130, true);
	        gridSet.write(buffer,
	                         workbook);

	        if (    windowProtection == null)
	        	windowProtection = new WindowProtectRecord();
	        windowProtection.write(buffer,
	                       workbook);

	        if (    defaultRowHeight == null)
	            defaultRowHeight = new IndexPairRecord(285);
	        defaultRowHeight.write(buffer,
	                        workbook);

	        if (    calcSettings == null)
	            calcSettings = new ExtendedRecord();
	        calcSettings.write(buffer,
	                         workbook);

	        // A page break record is written only when it holds at least one break, so an empty
	        // list produces no record at all.
	        if (horizontalPageBreaks != null && horizontalPageBreaks.rowList.getSize() > 0)
	            horizontalPageBreaks.write(buffer,
	                    workbook);

	        if (verticalPageBreaks != null && verticalPageBreaks.rowList.getSize() > 0)
	            verticalPageBreaks.write(buffer,
	                    workbook);

	        if (headerRecord == null)
	            headerRecord =
	                new StringRecord(20, null);
	        headerRecord.write(buffer, workbook);

	        if (footerRecord == null)
	            footerRecord =
	                new StringRecord(21, null);
	        footerRecord.write(buffer, workbook);

	        if (horizontalCenter == null)
	            horizontalCenter = new FlagRecord(131, false);
	        horizontalCenter.write(buffer, workbook);

	        if (verticalCenter == null)
	            verticalCenter = new FlagRecord(132, false);
	        verticalCenter.write(buffer, workbook);

	        // A margin is written only when it was set and differs from its default, which is 0.75
	        // for left and right and 1.0 for top and bottom. A margin set to exactly its default
	        // is left out.
	        if (    leftMargin != null &&
	            leftMargin.value != 0.75d)
	            leftMargin.write(buffer, workbook);
	        if (    rightMargin != null &&
	            rightMargin.value != 0.75d)
	            rightMargin.write(buffer, workbook);
	        if (    topMargin != null &&
	            topMargin.value != 1.0d)
	            topMargin.write(buffer, workbook);
	        if (    bottomMargin != null &&
	            bottomMargin.value != 1.0d)
	            bottomMargin.write(buffer, workbook);

	        if (    sheetView != null)
	            sheetView.write(buffer,
	                workbook);

	        if (    pageSetup == null)
	        	pageSetup = new PageSetupRecord(workbook);
	        pageSetup.write(buffer,
	                workbook);

	        // Records 18, 221 and 99 and the PASSWORD record are written only when the
	        // formula flag is set.
	        if (hasFormulas) {
	            new FlagRecord(18, hasFormulas).write(buffer,
	                                                        workbook);
	            new FlagRecord(221, hasFormulas).write(buffer,
	            												workbook);
	            new FlagRecord(99, hasFormulas).write(buffer,
	            												workbook);
	            if (    passwordRecord != null)
	            	passwordRecord.write(buffer, workbook);
	        }

	        // extra marks where the column, dimension and row data begins, after all the
	        // header-style records above.
	        biff.extra = buffer.size();

	        if (    defaultColumnWidth == null)
	            defaultColumnWidth = new ShortRecord(85, (short) 8);
	        defaultColumnWidth.write(buffer,
	                        workbook);

	        /* Send column information records. */
	        for (int i = 0; i < columnInfos.size(); ++i) {
	            final ColumnInfo ci =
	                (ColumnInfo) columnInfos.getElement(i);
	            // Counts entries, not column numbers: if getMaxColumns returned 256 and 300
	            // entries existed, the last 44 would be left out of the output but stay in
	            // columnInfos.
	            if (    i >= getMaxColumns())
	                break;
	            ci.write(buffer,
	                            workbook);
	        }

	        // The dimension record follows the column infos and comes before the first ROW record.
	        dimensionRecord.write(buffer,
	                                    workbook);

	        /* Send row and cell records. */
	        for (int block = 0, row = 0; block < defaultBlocks;
	              ++block, row += 32) {
	            // row is always block * 32, the first row of the current block. The last block is
	            // shortened: with 70 rows, block 2 starts at row 64 and covers 6 rows.
	            int rowCount = 32;
	            if ((row + rowCount) > getRowCount())
	                rowCount = getRowCount() - row;

	            // dbcellOffset marks the block's start, before its ROW records. cellOffset stays
	            // -1 when every row of the block is null. Both go to the IndexDeltaRecord written
	            // after the block.
	            final int dbcellOffset = buffer.size();
	            int cellOffset = -1;
	            // Null entries in rows are rows that were never created; they produce neither a
	            // ROW record nor cells.
	            for (int i = 0; i < rowCount; ++i) {
	                RowFormatRecord rowBlock =
	                    (RowFormatRecord) rows.getElement(row + i);
	                if (rowBlock == null)
	                    continue;

	                rowBlock.write(buffer,
	                                       workbook);
	                /*
	                 * Keep the offset following the first written row.
	                 */
	                if (cellOffset < 0)
	                    cellOffset = buffer.size();

	            }

	            /* Write the cell records for each row */
	            final IntArrayList dbcells =
	                new IntArrayList();
	            for (int i = 0; i < rowCount; ++i) {
	                RowFormatRecord rowBlock =
	                    (RowFormatRecord) rows.getElement(row + i);
	                if (rowBlock == null)
	                    continue;

	                // Records where each written row's cells start, in row order, for the
	                // IndexDeltaRecord.
	                dbcells.add(buffer.size());
	                writeRow(rowBlock, buffer);
	            }

	            // The offset given to the row index record for this block is where its
	            // IndexDeltaRecord is about to be written.
	            biff.setFlag(row / 32, buffer.size());

	            new IndexDeltaRecord(buffer.size(),
	                                  dbcellOffset, cellOffset,
	                                  dbcells)
	                .write(buffer,
	                    workbook);
	        }

	        /* Patch the row index record with the collected offsets. */
	        {
	        	final byte[] dest =
	                        biff.serialize(workbook);
	        	
	            // The copy lands at the record's offset (columnCount) + 4, so the first 4 bytes written for the row
	            // index record stay as they were. Only the bytes after them are replaced with the
	            // patched offsets.
	            ArrayUtil.copy(dest,
	                           buffer.getBuffer(),
	                           biff.columnCount + 4);
	        }

	        // The drawing blocks, which in BIFF8 carry the TXO text built by setCellString, are
	        // written before the notes in cellStates.
	        writeRowBlocks(buffer);

	        if (cellStates.size() > 0) {
	            for (int i = 0; i < cellStates.size(); ++i) {
	                final NoteRecord note =
	                    (NoteRecord) cellStates.getElement(i);
	                note.writeNote(buffer, workbook);
	            }
	        }

	        getPageSetup().write(buffer,
	                                        workbook);

	        // Panes are written only when a split exists. RangeListRecord kind 3 is always
	        // written, then kind 1 for a horizontal split, kind 2 for a vertical one and kind 0
	        // when both exist. With horizontalSplit 5 and verticalSplit 0, kinds 3 and 1 are
	        // written, and kind 1 carries 5 as its third argument.
	        if (    paneRecord != null &&
	            (paneRecord.horizontalSplit != 0 ||
	                paneRecord.verticalSplit != 0)) {
	            paneRecord.write(buffer,
	                                            workbook);
	            new RangeListRecord((byte) 3,
	                                0, 0)
	                .write(buffer, workbook);

	            if (paneRecord.horizontalSplit != 0) {
	                new RangeListRecord((byte) 1,
	                                    0, paneRecord.horizontalSplit)
	                    .write(buffer, workbook);
	            }

	            if (paneRecord.verticalSplit != 0) {
	                new RangeListRecord((byte) 2,
	                                    paneRecord.verticalSplit, 0)
	                    .write(buffer, workbook);

	                if (paneRecord.horizontalSplit != 0) {
	                    new RangeListRecord((byte) 0,
	                                        paneRecord.verticalSplit,
	                                        paneRecord.horizontalSplit)
	                        .write(buffer, workbook);
	                }
	            }
	        } else {
	            // Without a split, only the kind 3 RangeListRecord is written, at position 0, 0.
	            new RangeListRecord((byte) 3,
	                                0, 0)
	                .write(buffer, workbook);
	        }

	        // The phonetic record, the hyperlinks and the data validations are written only for BIFF8.
	        if (workbook.isBiff8()) {
	            if (    phoneticRecord == null)
	                phoneticRecord = new PhoneticRecord();
	            phoneticRecord.write(buffer,
	                                 workbook);
	        }

	        if (zoom != null && zoom.getZoomPercent() != 100)
	            zoom.write(buffer,
	                                          workbook);

	        // Before writing, contained ranges are dropped, and inside each range every cell after
	        // the first with a non-zero record type is emptied; both changes stay in the sheet.
	        // Ranges go out in records of at most 1027 each, so 2100 ranges give 1027, 1027 and
	        // 46. In files that are not BIFF8 the cleanup still runs but no record is written.
	        if (mergedCells.size() > 0) {
	            compactDirtyCells();

	            clearDuplicateBorders();

	            for (int i = 0; i < mergedCells.size();
	                 i += 1027) {
	                int rangesToWrite = 1027;
	                if ((i + rangesToWrite) > mergedCells.size())
	                    rangesToWrite = mergedCells.size() - i;
	                final CellRangeListRecord modifiers =
	                    new CellRangeListRecord(mergedCells, i, rangesToWrite);
	                if (    workbook.isBiff8())
	                	modifiers.write(buffer,
	                                            workbook);
	            }
	        }

	        if (workbook.isBiff8()) {
	            for (int i = 0; i < hyperlinks.size(); ++i) {
	                final HyperlinkRecord link =
	                    (HyperlinkRecord) hyperlinks.getElement(i);
	                link.write(buffer,
	                                        workbook);
	            }
	        }

	        // The print setup record is written as it was read, and only if one was set.
	        if (printSetup != null)
	        	printSetup.write(buffer, workbook);

	        // Write data validations.
	        if (workbook.isBiff8())
	            writeComments(buffer);

	        new BlankRecord(10)
	            .write(buffer, workbook);
	    } else
	        writeRowBlocks(buffer);
    }

    private void writeRowBlocks(final SerialBuffer buffer) {
        // Two passes over rowBlocks. The first writes every block and its attachments and measures
        // dataLength. The second writes those lengths back into the bytes already emitted, at
        // baseOffset + dataOffset + 4. baseOffset must be taken before the block is written, because the
        // patch position is relative to it.
        for (int cl = 0; cl < rowBlocks.size(); ++cl) {
            final DataRecordList formulaBlock =
                (DataRecordList) rowBlocks.getElement(cl);
            formulaBlock.baseOffset = buffer.size();
            formulaBlock.write(buffer, workbook);

            for (int i = 0; i < formulaBlock.size(); ++i) {
                final EscherRecord result =
                    formulaBlock.recordAt(i);
                if (    result.values == null)
                    continue;

                // dataLength spans from the record's data offset inside the block to the current
                // end of the buffer, just before this record's own attachments. With baseOffset
                // 1000, dataOffset 20 and the block ending at 1200, the first record with values
                // gets 180. A later record's length also includes the attachments already written
                // for earlier records.
                result.dataLength = buffer.size() - (formulaBlock.baseOffset + result.dataOffset);
                // values is read as [ObjectRecord, DataRecordList, TextObjectRecord (TXO)].
                // setCellString and applyFormulaResult must build the array in this order. Any of
                // the three may be null and is then skipped.
                final ObjectRecord expression =
                        (ObjectRecord) result.values[0];
                final DataRecordList shared =
                        (DataRecordList) result.values[1];
                final TextObjectRecord nameTable =
                        (TextObjectRecord) result.values[2];
                if (    expression != null)
                	expression.write(buffer,
                                                    workbook);
                if (    shared != null)
                	shared.write(buffer,
                                                    workbook);
                if (    nameTable != null)
                    nameTable.writeBody(buffer, workbook);
            }
        }

        for (int cl = 0; cl < rowBlocks.size(); ++cl) {
            final DataRecordList formulaBlock =
                (DataRecordList) rowBlocks.getElement(cl);

            for (int i = 0; i < formulaBlock.size(); ++i) {
                final EscherRecord result =
                    formulaBlock.recordAt(i);
                if (    result.values == null)
                    continue;
                buffer.putInt(formulaBlock.baseOffset + result.dataOffset + 4,
                                   result.dataLength);
            }
        }
    }

    /**
     * Writes nothing when there are no validations, even if headers were read. Otherwise the count
     * in the first header is overwritten with the current number of validations, so the written
     * count follows additions and removals.
     */
    private void writeComments(final SerialBuffer buffer) {
        if (dataValidations.size() > 0) {
            DataValidationsRecord dvalRecord;
            // The object count record (DVAL, a DataValidationsRecord with the count in lastCol) is the first entry of dataValidationHeaders, set to the number of
            // dataValidations. If dataValidationHeaders is empty, a new one with kind -1 is created and kept, so the
            // next write reuses it.
            if (dataValidationHeaders.size() == 0) {
                dvalRecord = new DataValidationsRecord(
                                    -1,
                                    dataValidations.size());
                dataValidationHeaders.add(dvalRecord);
            } else {
                dvalRecord = (DataValidationsRecord) dataValidationHeaders
                                         .getElement(0);
                dvalRecord.lastCol = dataValidations.size();
            }
            dvalRecord.write(buffer, workbook);

            for (int i = 0; i < dataValidations.size(); ++i)
                ((DataValidationRecord) dataValidations.getElement(i)).write(buffer,
                                                             workbook);
        }
    }

    /**
     * Groups consecutive cells of the same kind: a run of blanks or compact numbers is queued and
     * flushed when the kind changes and at the end of the row. For columns [blank, blank, compact
     * number, text], the two blanks leave as one IndexListRecord, the number as a single
     * CompactNumberCell, and then the text is written directly. Only columns below lastIndex are
     * visited.
     */
    private void writeRow(final RowFormatRecord block,
                                   final SerialBuffer buffer) {
        pendingStrings.clear();

        int stringMode = FLAG_ZERO;
        for (int j = 0; j < block.lastIndex; ++j) {
            final CellValue cell =
                getCell(block.firstIndex, j);

            int type;
            // The blank test comes first, so a cell that passes both tests is queued as a blank.
            if (    CellRecord.isBlankCell(cell))
                type = FLAG_ONE;
            else if (    CompactNumberCell.canCompact(pendingIndex,
                                                       cell,
                                                       workbook))
                type = FLAG_TWO;
            else
                type = FLAG_ZERO;

            // Flushing before the switch keeps the output in column order: the queued cells of the
            // earlier run are written before the cell that ends it.
            if (stringMode != type) {
                flushPending(buffer);
                stringMode = type;
            }

            // A cell that already knows its position is used as is. Any other cell is given a
            // IntPair from the row index and column j.
            final CellAddress pos =
                cell instanceof CellAddress
                ? (CellAddress) cell
                : new IntPair(block.firstIndex, j);

            switch (type) {
                case FLAG_ONE:
                    pendingValues.add((Object) new Object[]
                    {
                        pos, cell
                    });
                    break;

                case FLAG_TWO:
                    pendingStrings.add((Object) new Object[]
                    {
                    	pos, cell, 
                        new Integer(pendingIndex[0])
                    });
                    break;

                default:
                    writeCell(pos, cell, buffer);
                    break;
            }
        }
        flushPending(buffer);
    }

    private void writeCell(final CellAddress pos,
                                    final CellValue cell,
                                    final SerialBuffer buffer) {
        // A null cell writes nothing. A ValueCell with a null value writes nothing unless it has
        // an explicit format, in which case it becomes a blank CellRecord carrying that format.
        if (             cell != null) {
            // A NumberRecordBase cell writes itself. A FormulaCellRecord of record type 12 whose
            // value is a String is followed by a StringRecord(519) holding that string.
            if (cell instanceof NumberRecordBase) {
                ((NumberRecordBase) cell).write(buffer, workbook);
                if (cell instanceof FormulaCellRecord && ((FormulaCellRecord) cell).getRecordType() == 12
                        && cell.getValue() instanceof String)
                    new StringRecord(519, (String) cell.getValue())
                        .write(buffer, workbook);
            } else if (cell instanceof ValueCell) {
                final Object value = cell.getValue();
                if (    value != null || ValueCell.hasExplicitFormat(cell)) {
                    final int xfIndex = indexOfValue(cell);
                    NumberRecordBase newCell;
                    // A null value reaches here only with an explicit format and becomes a blank
                    // CellRecord. Number and Date values become NumberCell, Boolean becomes
                    // BooleanCell, and any other value becomes label text.
                    if (value == null)
	                    newCell = new CellRecord(
	                            pos,
	                            xfIndex);
                    else if (value instanceof Number
                    		|| value instanceof Date) {
                        newCell =
                            new NumberCell(
                                pos,
                                cell,
                                xfIndex);
                    } else if (value instanceof Boolean) {
                        newCell =
                            new BooleanCell(
                                pos,
                                cell,
                                xfIndex);
                    } else {
                        String string = null;
                        // Conversion uses the sheet's charset. If asString throws SQLException,
                        // the value's toString is used instead, so a label is still written.
                        try {
                            string =
                                asString(
                                    value,
                                    getEncoding());
                        } catch (final SQLException sqle) {
                            string =
                                value.toString();
                        }
                        // In BIFF8, a string already in the shared string table is written by
                        // index as a LabelSstRecord. A string not found there, and every string in
                        // other formats, is written inline as a LabelRecord.
                        if (    workbook.isBiff8()) {
                            final int index =
                                workbook.getSharedStrings().indexOfString(
                                    string);
                            if (     index >= 0)
                                newCell = new LabelSstRecord(
                                        pos, xfIndex,
                                        index, workbook);
                            else
                                newCell = new LabelRecord(
                                        pos, xfIndex,
                                        string);
                        } else {
                            newCell = new LabelRecord(
                                              pos,
                                              xfIndex,
                                              string);
                        }
                    }
                    newCell.write(buffer,
                                 workbook);
                }
            }

        }
    }

    /**
     * Two or more queued compact numbers become one ColumnRangeRecord, built with this sheet as
     * its format table. A single one is written alone as a CompactNumberCell, created from its
     * queued number unless the cell already is one.
     */
    private void flushPending(final SerialBuffer buffer) {
        if (     pendingStrings.size() > 0) {
            if (     pendingStrings.size() >= 2) {
                new ColumnRangeRecord(pendingStrings, this)
                        .write(buffer, workbook);
            } else
                for (int i = 0; i < pendingStrings.size(); ++i) {
                    final Object[] merged =
                        (Object[]) pendingStrings.getElement(i);
                    final CellAddress position =
                        (CellAddress) merged[0];
                    final CellValue cell =
                        (CellValue) merged[1];

                    final CompactNumberCell record;
                    if (cell instanceof CompactNumberCell)
                        record = (CompactNumberCell) cell;
                    else
                        record = new CompactNumberCell(
                                position,
                                cell,
                                indexOfValue(cell),
                                ((Number) merged[2]).intValue());
                    writeCell(position,
                               record,
                               buffer);
                }
            pendingStrings.clear();
        }

        if (     pendingValues.size() > 0) {
            // Same rule as above for blank cells: two or more become one IndexListRecord (MULBLANK), and a single
            // one becomes a blank CellRecord.
            if (     pendingValues.size() >= 2) {
            	IndexListRecord mn =
                	new IndexListRecord(pendingValues, this);
                mn.write(buffer, workbook);
            } else
                for (int i = 0; i < pendingValues.size();
                     ++i) {
                    final Object[] value =
                        (Object[]) pendingValues.getElement(i);
                    final CellAddress position =
                        (CellAddress) value[0];
                    final CellValue cell =
                        (CellValue) value[1];

                    final CellRecord record;
                    // A lone blank that is already a CellRecord is written as it is; otherwise a
                    // CellRecord is built with the XF index from indexOfValue.
                    if (cell instanceof CellRecord)
                        record = (CellRecord) cell;
                    else
                    	record =
                            new CellRecord(
                                position,
                                indexOfValue(cell));
                    writeCell(position,
                               record,
                               buffer);
                }
            pendingValues.clear();
        }
    }

    /**
     * Columns at or beyond getMaxColumns are rejected with error code 139264. An uncovered column
     * gets its own ColumnInfo, with width 8 when the requested width is 0 or negative. A covered
     * column changes only for a positive, different width. A one-column entry is updated in place;
     * a wider one is split, so entry 2..6 at width 10 with column 4 set to 15 gives 2..3 and 5..6
     * at width 10 plus 4..4 at width 15, all appended at the end.
     */
    protected void setColumnWidth(final int column,
                                          int columnWidth) throws SQLException {
        if (    column >= getMaxColumns())
            throw ErrorFactory
                .create(
                    "A sheet can't have more than "
                        + getMaxColumns() +
                        " columns.",
                    139264);

        final ColumnInfo info = findColumnInfo(column);
        if (info == null) {
            if (columnWidth <= 0)
                columnWidth = 8;

            addColumnInfo(
                new ColumnInfo(column, columnWidth,
                                         workbook));
        } else if (columnWidth != info.width &&
            columnWidth > 0) {
            if (info.min == info.max)
                info.width = columnWidth;
            else {
                removeColumnInfo(info);

                if (info.min < column)
                    addColumnInfo(new ColumnInfo(
                                                 info,
                                                 info.min,
                                                 column - 1));

                if (info.max > column)
                    addColumnInfo(new ColumnInfo(
                                                 info,
                                                 column + 1,
                                                 info.max));

                final ColumnInfo single =
                    new ColumnInfo(info,
                                             column,
                                             column);
                single.width = columnWidth;
                addColumnInfo(single);
            }
        }
    }

    /**
     * getRow with create true makes the row when it is missing and throws for rows at or beyond
     * getMaxRows, so this call can also create the row.
     */
    protected void setRowHeight(final int row,
                                        final int rowHeight) throws SQLException {
        getRow(row, true).setOptions(rowHeight);
    }

    /**
     * Creates the row when missing, as setRowHeight does, before changing its collapsed flag.
     */
    protected void setRowHidden(final int row,
                                        final boolean hidden) throws SQLException {
        getRow(row, true).setCollapsed(hidden);
    }

    /**
     * Precedence runs from the cell's own explicit format to the row's XF, then the column's
     * style, then the workbook default for the cell's value. A row XF wins even when a ColumnInfo
     * also covers the column, and a column style below 0 falls through to the default. getRow is
     * called with create false, so this never adds rows.
     */
    private int getXfIndex(final int row,
                                   final int column) throws SQLException {

        // Try cell format first
        int xfIndex = -1;
        final CellValue cell = getCell(row, column);
        if (             cell != null && ValueCell.hasExplicitFormat(cell)) {
            xfIndex = indexOfValue(cell);
        } else {
            // Try row format
            final RowFormatRecord rowBlock = getRow(row, false);
            if (        rowBlock != null && rowBlock.hasXfIndex())
                xfIndex = rowBlock.xfIndex;
            else {
                // Try column format
                final ColumnInfo colInfo = findColumnInfo(column);
                if (colInfo != null)
                    xfIndex = colInfo.style;
            }
        }

        // Try default format for data type
        if (         xfIndex < 0) {
            Object value = null;
            if (          cell != null)
                value = cell.getValue();
            xfIndex = workbook.defaultFormatIndex(value);
        }

        return xfIndex;
    }

    /**
     * Each cell-style setter works on a copy of the cell's current format, so the shared XF entry
     * is never changed in place. The copy is looked up in the workbook, added when new, and its
     * index is handed to putCell for the cell. Here nothing happens when the alignment bits
     * already match.
     */
    protected void setCellAlignmentBits(final int row,
                                                 final int column,
                                                 final byte value) throws SQLException {
        final int oldXF = getXfIndex(row, column);
        CellFormat data =
                new CellFormat(
                		workbook.getFormat(oldXF));
        if (data.getAlignmentBits() != value) {
            data.setAlignmentBits(value);
            int newXF = workbook.indexOfFormat(data);
            if (            newXF < 0) {
                workbook.addFormat(data);
                newXF = workbook.indexOfFormat(data);
            }
            putCell(row, column, StringUtil.PLACEHOLDER,
                    newXF);
        }
    }

    /**
     * Same copy, lookup and putCell steps as setCellAlignmentBits; nothing happens when the indent
     * bits already match.
     */
    protected void setCellIndentBits(final int row,
                                              final int column,
                                              final byte value) throws SQLException {
        final int oldXF = getXfIndex(row, column);
        CellFormat data =
                new CellFormat(
                		workbook.getFormat(oldXF));
        if (data.getIndentBits() != value) {
            data.setIndentBits(value);
            int newXF = workbook.indexOfFormat(data);
            if (            newXF < 0) {
                workbook.addFormat(data);
                newXF = workbook.indexOfFormat(data);
            }
            putCell(row, column, StringUtil.PLACEHOLDER,
                    newXF);
        }
    }

    /**
     * Same steps for the fill pattern; nothing happens when the pattern already matches.
     */
    protected void setCellFillPattern(final int row,
                                               final int column,
                                               final int value) throws SQLException {
        final int oldXF = getXfIndex(row, column);
        CellFormat data =
                new CellFormat(
                		workbook.getFormat(oldXF));
        if (data.getFillPattern() != value) {
            data.setFillPattern(value);
            int newXF = workbook.indexOfFormat(data);
            if (            newXF < 0) {
                workbook.addFormat(data);
                newXF = workbook.indexOfFormat(data);
            }
            putCell(row, column, StringUtil.PLACEHOLDER,
                    newXF);
        }
    }

    /**
     * limit, byteType and bestColor are passed to setBorder as side, style and colour. Unlike the
     * alignment, indent and fill setters, this one does not compare first, so putCell runs even
     * when the border already matched.
     */
    protected void setCellLimits(final int row,
                                          final int column, final int limit,
                                          final int byteType,
                                          final int bestColor) throws SQLException {
        final int oldXF = getXfIndex(row, column);
        CellFormat data =
                new CellFormat(
                		workbook.getFormat(oldXF));
        data.setBorder(limit, byteType, bestColor);
        int newXF = workbook.indexOfFormat(data);
        if (        newXF < 0) {
            workbook.addFormat(data);
            newXF = workbook.indexOfFormat(data);
        }
        putCell(row, column, StringUtil.PLACEHOLDER, newXF);
    }

    /**
     * Also calls putCell without comparing first; setLocked receives the value as given.
     */
    protected void setCellProtected(final int row,
                                             final int column,
                                             final boolean value) throws SQLException {
        final int oldXF = getXfIndex(row, column);
        CellFormat data =
                new CellFormat(
                		workbook.getFormat(oldXF));
        data.setLocked(value);
        int newXF = workbook.indexOfFormat(data);
        if (        newXF < 0) {
            workbook.addFormat(data);
            newXF = workbook.indexOfFormat(data);
        }
        putCell(row, column, StringUtil.PLACEHOLDER, newXF);
    }

    /**
     * Adds a hyperlink record for the range and puts the display text into its top-left cell: text
     * when given, otherwise the link's toString. The cell's format comes from addFont and
     * addCellFormat with fixed arguments, and both are called again on every call.
     */
    protected void setCellValue(final CellRangeAddress cellRange,
                                         final Object value,
                                         final String text) throws SQLException {
        final HyperlinkRecord link = new HyperlinkRecord(
                                cellRange, value, text);
        addHyperlink(link);

        final int faceID = workbook.addFont("Arial", 12,
                                                   false, 12, 0, 1,
                                                   400,
                                                   (byte) 0);
        final int xfIndex = workbook.addCellFormat(faceID, 0, 1, false,
                                                  (byte) 0,
                                                  (byte) 0,
                                                  64);
        putCell(cellRange.firstRow, cellRange.firstCol,
                (text != null) ? text : link.toString(), xfIndex);
    }

    /**
     * When the range reaches past the dimension's column or row count, a placeholder is set at its
     * bottom-right cell through setCell. That creates the row's RowFormatRecord and extends its
     * lastIndex to the last column. The range is then appended without any check for duplicates or
     * overlaps.
     */
    protected void addCellRange(final CellRangeAddress range) throws SQLException {
        // Make sure the range lies inside the sheet dimensions
        if ( ( range.lastCol >= getColumnCount())
            ||     ( range.lastRow >= getDefaultRowHeight())
            )
            setCell(range.lastRow, range.lastCol, StringUtil.PLACEHOLDER);

        // Merge range
        mergedCells.add(range);
    }

    protected void removeCellRange(final CellRangeAddress range) {
        mergedCells.remove(range);
    }

    /**
     * The cell is first marked through putCell with index -999, and then the note for that
     * position is created or updated. A new note takes the value directly; an existing note is
     * changed as described below.
     */
    protected void setCellString(final int row,
                                          final int column,
                                          final String value) throws SQLException {
        putCell(row, column, StringUtil.PLACEHOLDER,
                -999);

        NoteRecord overflow =
            findCellState(row, column);
        if (            overflow == null) {
            overflow =
                new NoteRecord(
                                            row, column, value,
                                            workbook);
            addCellState(overflow);
        } else if (            workbook.isBiff8()) {
            // For an existing note in BIFF8 the note's own text is reset to the workbook default,
            // and the new value goes into the attached TextObjectRecord (TXO) below. Other formats store the
            // value on the note directly.
            overflow.text = workbook.getNoteDefaults().defaultText;
        } else
            overflow.text = value;

        // In BIFF8 the note text lives in the TextObjectRecord (TXO) attached to the drawing child found by
        // the note's objectId. rowBlocks[0] is created on first use and serves as the shared
        // container for every note.
        if (            workbook.isBiff8()) {
            if (    rowBlocks.size() == 0)
                addFormulaBlock(new DataRecordList());

            final DataRecordList shared =
                (DataRecordList) rowBlocks.getElement(0);
            // The drawing child is found by the note's objectId. When none exists, a new record of
            // kind 61442 is created and added to the shared block.
            EscherRecord sf = shared.findRecordByIndex(overflow.objectId);
            if (    sf == null) {
                sf = EscherRecord.create(61442);
                shared.addRecord(sf);
            }

            // Existing attachments are reused, so repeated calls only replace the text. Any
            // missing attachment is created: an ObjectRecord of kind 25 with the note's objectId,
            // a DataRecordList holding one default Escher record, and a TextObjectRecord with the
            // value.
            final Object[] reference = sf.values;
            ObjectRecord expression = null;
            DataRecordList block = null;
            TextObjectRecord table = null;
            if (reference != null) {
                expression = (ObjectRecord)
                                 reference[0];
                block = (DataRecordList)
                            reference[1];
                table = (TextObjectRecord)
                            reference[2];
            }
            if (expression == null)
                expression = new ObjectRecord(
                               25, overflow.objectId);
            if (block == null) {
                block = new DataRecordList();
                block.addRecord(EscherRecord.createDefault());
            }
            if (table == null)
                table = new TextObjectRecord(value);
            else
                table.value = value;

            sf.values = new Object[]
                                          {
                                            expression, block, table
                                          };
        }
    }

    /**
     * Each deleteAt is followed by a step back of the counter, so the next pass reads the element
     * that moved into that slot and adjacent matches are not skipped. Notes on the removed row are
     * deleted and notes below it move up one. Page breaks work the same way: breaks at rows [3, 5,
     * 8] with row 5 removed become [3, 7]. In BIFF8, hyperlinks confined to the row are deleted;
     * every other hyperlink and every merged range gets writeLong(row).
     */
    protected void removeRow(final int row) {
        // Remove notes of the row and move the following ones up
        int counter;
        for (counter = 0; counter < cellStates.size(); ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.getElement(counter);
            if (    overflow.row == row) {
                cellStates.deleteAt(counter);
                --counter;
            } else if (    overflow.row > row) {
                --overflow.row;
            }
        }

        // Remove data ranges
        if (        workbook.isBiff8()) {
            for (counter = 0; counter < hyperlinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) hyperlinks.getElement(counter);
                if (    link.range.firstRow == row &&
                    link.range.lastRow == row) {
                    hyperlinks.deleteAt(counter);
                    --counter;
                } else
                    link.writeLong(row);
            }
        }

        for (counter = 0; counter < dataValidations.size();
            ++counter) {
            final DataValidationRecord range =
                (DataValidationRecord) dataValidations.getElement(counter);
        }

        for (counter = 0; counter < mergedCells.size(); ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) mergedCells.getElement(counter);
            range.writeLong(row);
        }

        // Remove row break entries
        if (         horizontalPageBreaks != null) {
            for (counter =
                        0; counter < horizontalPageBreaks.rowList.getSize(); ++counter) {
                if (            horizontalPageBreaks.rowList
                                 .get(counter) > row)
                	horizontalPageBreaks.rowList.set(
                        counter, horizontalPageBreaks.rowList
                                     .get(counter) - 1);
                else if (            horizontalPageBreaks.rowList
                                      .get(counter) ==
                    row) {
                	horizontalPageBreaks.rowList.removeAt(counter);
                    --counter;
                }
            }
        }
    }

    /**
     * Notes and row page breaks at or after the inserted row move down by one, so breaks [3, 5]
     * with a row inserted at 5 become [3, 6]. Each merged range, and in BIFF8 each hyperlink, gets
     * writeByte(row). Nothing is deleted here.
     */
    protected void insertRow(final int row) {
        // Move following notes down
        for (int counter = 0; counter < cellStates.size();
            ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.getElement(counter);
            if (    overflow.row >= row)
                ++overflow.row;
        }

        // Insert data ranges
        if (        workbook.isBiff8()) {
            for (int counter =
                        0; counter < hyperlinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) hyperlinks.getElement(counter);
                link.writeByte(row);
            }
        }

        for (int counter = 0; counter < dataValidations.size();
            ++counter) {
            final DataValidationRecord range =
                (DataValidationRecord) dataValidations.getElement(counter);
        }

        for (int counter = 0; counter < mergedCells.size();
            ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) mergedCells.getElement(counter);
            range.writeByte(row);
        }

        // Move following row breaks down
        if (         horizontalPageBreaks != null) {
            for (int counter =
                        0; counter < horizontalPageBreaks.rowList.getSize(); ++counter) {
                if (            horizontalPageBreaks.rowList
                                 .get(counter) >= row)
                	horizontalPageBreaks.rowList.set(
                        counter, horizontalPageBreaks.rowList
                                     .get(counter) + 1);
            }
        }
    }

    /**
     * Follows removeRow for columns, with two differences. Merged ranges exactly one column wide
     * at the removed column are deleted, and vertical page breaks, held in rowList, are adjusted
     * by column number, so breaks [2, 4, 7] with column 4 removed become [2, 6].
     */
    protected void removeColumn(final int column) {
        // Remove notes of the column and move the following ones left
        int counter;
        for (counter = 0; counter < cellStates.size(); ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.getElement(counter);
            if (     overflow.column == column) {
                cellStates.deleteAt(counter);
                --counter;
            } else if (    overflow.column > column) {
                --overflow.column;
            }
        }

        // Remove data ranges
        if (        workbook.isBiff8()) {
            for (counter = 0; counter < hyperlinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) hyperlinks.getElement(counter);
                if (    link.range.firstCol == column &&
                    link.range.lastCol == column) {
                    hyperlinks.deleteAt(counter);
                    --counter;
                } else
                    link.writeShort(column);
            }
        }

        for (counter = 0; counter < dataValidations.size();
            ++counter) {
            final DataValidationRecord range =
                (DataValidationRecord) dataValidations.getElement(counter);
        }

        for (counter = 0; counter < mergedCells.size(); ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) mergedCells.getElement(counter);
            if (      range.firstCol == column && range.lastCol == column) {
                mergedCells.deleteAt(counter);
                --counter;
            } else
                range.writeShort(column);
        }

        // Remove column break entries
        if (         verticalPageBreaks != null) {
            for (counter = 0; counter < verticalPageBreaks.rowList.getSize();
                ++counter) {
                if (            verticalPageBreaks.rowList.get(counter)
                    > column)
                	verticalPageBreaks.rowList.set(counter,
                       verticalPageBreaks.rowList.get(counter) - 1);
                else if (            verticalPageBreaks.rowList.get(counter)
                    == column) {
                	verticalPageBreaks.rowList.removeAt(counter);
                    --counter;
                }
            }
        }

        // Split column information that covers the removed column
        for (counter = 0; counter < columnInfos.size(); ++counter) {
            final ColumnInfo ci =
                (ColumnInfo) columnInfos.getElement(counter);
            // A covering entry is replaced in place by up to two entries inserted at its old
            // position: 2..6 with column 4 removed becomes 2..3 and 4..5, and an entry covering
            // only column 4 disappears. The counter steps past each insert, so the new entries are
            // not visited again. Entries wholly to the right move left, so 7..9 becomes 6..8.
            if (    ci.min <= column && ci.max >= column) {
                columnInfos.deleteAt(counter);
                --counter;

                if (    ci.min < column) {
                    columnInfos
                        .insert(counter + 1, new ColumnInfo(
                                    ci,
                                    ci.min,
                                    column - 1));
                    ++counter;
                }

                if (    ci.max > column) {
                    columnInfos
                        .insert(counter + 1, new ColumnInfo(
                                    ci,
                                    column,
                                    ci.max - 1));
                    ++counter;
                }
            } else {
                if (    ci.min > column) {
                    --ci.min;
                    --ci.max;
                }
            }
        }
    }

    /**
     * Notes, column infos and vertical page breaks at or after the inserted column move right by
     * one. Hyperlinks (BIFF8 only) and merged ranges get writeInt(column). Nothing is deleted.
     */
    protected void insertColumn(final int column) {
        // Move following notes right
        for (int counter = 0; counter < cellStates.size();
            ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.getElement(counter);
            if (    overflow.column >= column)
                ++overflow.column;
        }

        // Insert data ranges
        if (        workbook.isBiff8()) {
            for (int counter =
                        0; counter < hyperlinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) hyperlinks.getElement(counter);
                link.writeInt(column);
            }
        }

        // min and max move independently, so an entry that straddles the column widens: 2..6 with
        // a column inserted at 4 becomes 2..7, 4..6 becomes 5..7, and 1..3 stays as it is.
        for (int counter = 0; counter < columnInfos.size();
            ++counter) {
            final ColumnInfo ci =
                (ColumnInfo) columnInfos.getElement(counter);
            if (     ci.min >= column) ++ci.min;

            if (     ci.max >= column) ++ci.max;
        }

        for (int counter = 0; counter < dataValidations.size();
            ++counter) {
            final DataValidationRecord range =
                (DataValidationRecord) dataValidations.getElement(counter);
        }

        for (int counter = 0; counter < mergedCells.size();
            ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) mergedCells.getElement(counter);
            range.writeInt(column);
        }

        // Move following column breaks right
        if (         verticalPageBreaks != null) {
            for (int counter = 0; counter < verticalPageBreaks.rowList.getSize();
                ++counter) {
                if (            verticalPageBreaks.rowList.get(counter)
                    >= column)
                	verticalPageBreaks.rowList.set(counter,
                       verticalPageBreaks.rowList.get(counter) + 1);
            }
        }
    }

    /**
     * Infers the SQL type and size of the column whose index is entry.length. A type already
     * cached on the covering ColumnInfo wins. Otherwise the cells from row startRow - 1 up to
     * endRow are scanned, capped at getRowCount; a negative endRow skips the scan, and 0 means up
     * to 65536. A settled type is set on entry together with a width.
     */
    protected void register(
                                               final ExcelColumn entry,
                                               int    endRow,
                                               final int startRow,
                                               final FormatSettings environment) throws SQLException {
        final ColumnInfo info =
            findColumnInfo(entry.length);
        // -80298029 marks a type that is not known yet
        int type = -80298029;
        int length = 0;
        int decimals = 0;
        // The cached tag also restores its size: the scale for type 2 and the length for type 12,
        // as stored at the end of an earlier call.
        if (info != null) {
            type = info.tag;
            switch (type) {
                case 2:
                    decimals = info.scale;
                    break;

                case 12:
                    length = info.length;
                    break;

                default:
                    break;
            }
        }
        if (type == -80298029 && endRow >= 0) {
            if (     endRow == 0) endRow = 65536;

            IntArrayList members
                = new IntArrayList();
            final IntArrayList empty
                = new IntArrayList();

            // The scan starts one row above startRow, so the header row is read too. It is skipped
            // for text cells by the check below, but for every other type it counts.
            for (int i = startRow > 0 ? startRow - 1 : 0;
                 i < endRow && i < getRowCount(); ++i) {
                final CellValue ssBase =
                        getCell(i, entry.length);
                // An empty cell only adds type 0 to empty, and empty is used only when no cell
                // yields a type.
                if (    ssBase == null) {
                    if (    empty.indexOf(0) < 0)
                        empty.add(0);
                } else {
                    int sqlType = ssBase.getRecordType();
                    // A cell of record type 1111 ends the method at once and leaves entry
                    // unchanged.
                    if (    sqlType == 1111)
                        return;
                    if (    sqlType == 12) {
                        // The header row does not count.
                        if (    i == startRow - 1) continue;
                        final Object text = ssBase.getValue();
                        if (    text instanceof String && ((String) text).length() > length)
                            length = ((String) text).length();
                    } else if (    sqlType == 8 && ssBase instanceof CompactNumberCell) {
                        final Object value =
                            ssBase.getValue();
                        // A type-8 compact number is narrowed by its Java value: Integer gives 4,
                        // Long gives -5 and null gives 0. A Double, or any other value, keeps 8.
                        if (    !     (value instanceof Double)) {
                            if (    value instanceof Integer)
                                sqlType = 4;
                            else if (    value instanceof Long)
                                sqlType = -5;
                            else if (    value == null)
                                sqlType = 0;
                        }
                    }

                    // Types other than 0, 8 and 93 are taken as they are. Those three are resolved
                    // through the cell's number format when the cell carries one (number record,
                    // styled cell or format cell); a cell of these types without one is not
                    // counted.
                    if (    sqlType != 0 &&
                        sqlType != 8 &&
                        sqlType != 93) {
                        if (    members.indexOf(sqlType) < 0)
                            members.add(sqlType);
                    } else if (    ssBase instanceof NumberRecordBase ||
                        ssBase instanceof StyledCell ||
                        ssBase instanceof FormatCell) {

                        CellFormat cellXF;
                        if (    ssBase instanceof NumberRecordBase)
                            cellXF = workbook
                                .getFormat(((NumberRecordBase) ssBase).flags);
                        else if (    ssBase instanceof StyledCell)
                            cellXF = workbook
                                .getFormat(((StyledCell) ssBase).formatIndex);
                        else
                            cellXF = ((FormatCell) ssBase).format;

                        if (    cellXF != null) {
                            sqlType = FormatPattern.sqlTypeOf(cellXF.numberFormat, sqlType);

                            if (    sqlType == 2) {
                                final NumberFormat nf =
                                        cellXF.numberFormat.getNumberFormat();

                                if (    decimals < nf.getMaximumFractionDigits()) decimals = nf
                                                   .getMaximumFractionDigits();

                                // Length is 1 + maximum integer digits + 1 + maximum fraction
                                // digits, so 5 integer and 2 fraction digits give 9, and the
                                // widest format wins. If the sum overflows and turns negative, the
                                // length of the format pattern is used instead.
                                final int li = 1 + nf.getMaximumIntegerDigits() + 1 +
                                    nf.getMaximumFractionDigits();

                                if (    li > length) length = li;
                                else if (    li < 0) length =
                                    cellXF.numberFormat.pattern.length();
                            }
                        }

                        // A format that still maps to 0 counts as empty rather than as a type.
                        if (    sqlType == 0) {
                            if (    empty.indexOf(sqlType) < 0)
                                empty.add(sqlType);
                        } else if (    members.indexOf(sqlType) < 0)
                            members.add(sqlType);
                    }
                }
            }

            // With no typed cells, empty holds 0 when blank or untyped cells were seen. Only if it
            // is also empty are the row formats of rows startRow to endRow tried, then the column
            // style, then workbook format 15; the first source that yields anything becomes the
            // candidate list.
            if (    members.getSize() == 0) {
                if (    empty.getSize() == 0) {
                    // Attempt to discover type by row formatting
                    for (int i = startRow; i < endRow && i < getRowCount(); ++i) {
                        // getRow throws for rows at or beyond getMaxRows; such a row is passed
                        // over by the catch below, and the loop goes on.
                        try {
                            final RowFormatRecord rd =
                                getRow(i, false);
                            if (    rd != null && rd.hasXfIndex()) {
                                final CellFormat rowXF = workbook.getFormat(
                                            rd.xfIndex);
                                if (    rowXF != null) {
                                    final int cd =
                                        FormatPattern.sqlTypeOf(rowXF.numberFormat, type);
                                    if (    cd == 2) {

                                        final NumberFormat nf =
                                                rowXF.numberFormat.getNumberFormat();
                                        if (    decimals <
                                            nf.getMaximumFractionDigits()) {
                                            decimals = nf
                                                           .getMaximumFractionDigits();
                                        }

                                        final int li = 1 + nf.getMaximumIntegerDigits() + 1 +
                                            nf.getMaximumFractionDigits();
                                        if (    li > length) {
                                            length = li;
                                        } else if (    li < 0) {
                                            length =
                                                rowXF.numberFormat
                                                .pattern.length();
                                        }
                                    }

                                    if (    empty.indexOf(cd) < 0) {
                                        empty.add(cd);
                                    }
                                }
                            }
                        } catch (final SQLException e) {}
                    }
                }

                // Fall back to the column format
                if (    empty.getSize() == 0 && info != null) {
                    empty.add(FormatPattern.sqlTypeOf(workbook
                                      .getFormat(info.style)
                                      .numberFormat, type));
                }

                if (    empty.getSize() == 0) {
                    empty.add(FormatPattern.sqlTypeOf(workbook
                                                       .getFormat(15)
                                                       .numberFormat,
                                                   type));
                }

                members = empty;
            }

            // One candidate is taken as it is. With several, all 91 or 93 gives 93, and 91 or 93
            // mixed with other types gives no type. Otherwise 4 and -5 are dropped: {4, -5} gives
            // -5, {4, 8} gives 8, {4, 12} gives 12, and {2, 8} or {4, 2, 8} gives 8. Any other mix
            // leaves the type unknown.
            if (    members.getSize() == 1) {
                type = members.get(0);
            } else if (    members.getSize() > 1) {
                int size = members.getSize();
                members.removeValue(91);
                members.removeValue(93);

                if (    members.getSize() == 0) type =
                        93;
                else if (    size == members
                         .getSize()) {
                    members.removeValue(4);
                    members.removeValue(-5);

                    if (    members.getSize() == 0) type =
                    		-5;
                    else if (    1 == members.getSize()) {
                        members.removeValue(8);

                        if (    members.getSize() == 0) type =
                                8;
                        else if (    members
                                           .getSize() == 1) type =
                                                   members.get(0);
                    } else if (    2 == members.getSize()) {
                        members.removeValue(8);
                        members.removeValue(2);

                        if (    members.getSize() == 0)
                            type = 8;
                    }
                }
            }
        }

        if (     type != -80298029) {// A type was discovered
            entry.setSqlType(type);

            switch (type) {
                case -5:
                    entry.setWidth(8);
                    break;

                case 0:
                    entry.setSqlType(12);
                    entry.setWidth(16);
                    break;

                case 2:
                    entry.setWidth(length);
                    entry.setPrecision(length);
                    entry.setScale(decimals);
                    break;

                case 4:
                    entry.setWidth(4);
                    break;

                case 8:
                    entry.setWidth(8);
                    break;

                case 12: {
                    // Width is twice the longest text, so 40 characters give 80. Above 255 the
                    // type becomes -1 while the width stays doubled, so 200 characters give 400.
                    // With no text at all the width is 20.
                    int vl = (length << 1);
                    if (    vl > 255)
                        entry.setSqlType(-1);
                    entry.setWidth((vl > 0) ? vl : 20);
                    break;
                }

                case 91:
                case 93:
                    entry.setWidth(8);
                    ColumnDefinition.setupDateTime(entry, entry.size(), null, environment);
                    break;

                default:
                    break;
            }

            // Only a ColumnInfo that covers exactly this one column caches the result, keyed by
            // entry.size(), so the next call for that column skips the scan. An entry spanning
            // several columns is never tagged.
            if (    info != null && info.min == info.max) {
                info.tag = entry.size();

                switch (entry.size()) {
                    case 2:
                        info.length = entry.getWidth();
                        info.scale = entry.getScale();
                        break;

                    case 12:
                        info.length = entry.getWidth();
                        break;

                    default:
                        break;
                }
            }
        } else if (    getRowCount() <= 1) {
            // When no type was settled, a sheet with at most one row still gets type 12 with width
            // 20; on larger sheets entry is left unchanged.
            entry.setSqlType(12);
            entry.setWidth(20);
        }
    }

    /**
     * entries holds String pairs of name and value. Border and rotation changes are applied to one
     * copy of the cell's format and registered once. Row height and row collapse settings go
     * through setRowHeight and setRowHidden, which create the row when it is missing.
     */
    protected void applyCellFormatting(final int row,
                                               final int column,
                                               final AbstractArrayList entries) throws SQLException {
        final ObjectHashtable settings =
            new ObjectHashtable(
                entries.size() * 2, true);
        for (int i = 0; i < entries.size(); ++i) {
            String[] parameters = (String[])
                                         entries.getElement(
                                                       i);
            settings.put(parameters[0],
                             parameters[1]);
        }

        final int oldXF = getXfIndex(row, column);
        CellFormat data =
                new CellFormat(
                		workbook.getFormat(oldXF));
        boolean changed = false;

        final String borderType = (String) settings
                                               .get("borderType");
        String line = (String) settings
                                         .get("borderLineStyle");
        String colorName = (String) settings
                                                .get("borderColour");
        if (     (borderType != null) ||
            (line != null) ||
            (colorName != null)) {
            final int side = ArrayUtil
                                              .indexOfName(
                                                      BorderSide.SIDE_NAMES,
                                                      borderType);
            // An unknown or missing borderType skips the whole border change, even when a style or
            // colour was given. A missing or unknown style or colour keeps the side's current one.
            // The colour name is upper-cased before lookup, so red is looked up as RED.
            if (    side >= 0) {
                int style = -1;
                if (    line != null) {
                    style = ArrayUtil
                                                       .indexOfName(
                                                           BorderConstants.BORDER_STYLE_NAMES,
                                                           line);
                }
                if (    style < 0) {
                    style = data.getBorderStyle(side);
                }

                int color = -1;
                if (    colorName != null)
                    color = Palette.COLORS
                                 .colorIndex(
                                     colorName.toUpperCase());
                if (    color < 0) color = data.getBorderColor(side);

                data.setBorder(side, style, color);
                changed = true;
            }
        }

        final String fontName = (String) settings
                                             .get(
                                                 "cellFontName");

        final String rotation = (String) settings
                                               .get(
                                                   "rotationAngle");
        if (     rotation != null) {
            final int angle = Rotations.parse(
                                         rotation);
            // A negative result from Rotations.parse means the text was not accepted, and the
            // rotation is left alone.
            if (    angle >= 0) {
                data.setFormat((byte) angle, workbook);
                changed = true;
            }
        }

        // The format is registered and put once for border and rotation changes together; if
        // neither applied, the cell keeps its XF.
        if (        changed) {
            int newXF = workbook.indexOfFormat(data);
            if (            newXF < 0) {
                workbook.addFormat(data);
                newXF = workbook.indexOfFormat(data);
            }
            putCell(row, column, StringUtil.PLACEHOLDER,
                    newXF);
        }

        final String heightStr = (String) settings
                                              .get(
                                                  "rowHeight");
        final String hiddenStr = (String) settings
                                              .get(
                                                  "rowCollapsed");
        if (     heightStr != null) {
            int height = -1;
            // "default" in any case selects RowFormatRecord.DEFAULT_OPTIONS. Otherwise the value is in
            // points, so 15.75 becomes 315. Unparsable text or a height <= 0 leaves the row
            // unchanged.
            if (    heightStr.equalsIgnoreCase(
                 "default")) {
                height = RowFormatRecord.DEFAULT_OPTIONS;
            } else {
                try {
                    final double points =
                        Double.parseDouble(
                            heightStr);

                    // Row heights are stored in twentieths of a point.
                    height =
                        (int) (points *
                            20.0);
                } catch (final NumberFormatException e) {}
            }
            if (    height > 0) setRowHeight(row, height);
        }
        // Any value other than true, in any case, makes the row visible, and the row is created if
        // missing.
        if (     hiddenStr != null) {
            setRowHidden(row,
                                    hiddenStr.
                 equalsIgnoreCase("true"));
        }
    }

    /**
     * A cell is written with its row: the row takes its ROW record where it has none, and the
     * record reaches past the cell's column (writeRow writes the cells up to it).
     */
    protected void setCell(int row, int column, Object cell) {
        super.setCell(row, column, cell);
        // rows may be shorter than row, so an index past its end counts as a missing ROW record.
        RowFormatRecord entry = row < rows.size() ? (RowFormatRecord) rows.getElement(row) : null;
        if (entry == null) {
            // A new row gets DEFAULT_OPTIONS and false, the same values getRow uses when it
            // creates one.
            entry = new RowFormatRecord(row, RowFormatRecord.DEFAULT_OPTIONS, false);
            if (row < rows.size())
                rows.set(row, entry);
            else
                setRowAt(row, entry);
        }
        // lastIndex is an exclusive bound. Setting column 5 in a row whose lastIndex is 3 raises
        // it to 6, and a cell left of lastIndex leaves it unchanged.
        if (entry.lastIndex <= column)
            entry.lastIndex = column + 1;
    }

    /**
     * Rows at or beyond getMaxRows are rejected with error code 139264. A missing row is returned
     * as null unless create is true; in that case a default RowFormatRecord is made and stored at
     * its index.
     */
    protected RowFormatRecord getRow(final int rowIndex,
                                      final boolean create) throws SQLException {
        if (        rowIndex >= getMaxRows())
            throw ErrorFactory
                .create(
                    "A sheet can't have more than "
                        + getMaxRows() +
                        " rows.",
                    139264);

        RowFormatRecord rowDef = null;
        if (    rowIndex < rows.size())
            rowDef = (RowFormatRecord) rows.getElement(
                                                   rowIndex);

        if (    rowDef == null && create) {
            rowDef = new RowFormatRecord(
                                                    rowIndex,
                                                    RowFormatRecord.DEFAULT_OPTIONS, false);
            if (rowIndex < rows.size())
                rows.set(rowIndex, rowDef);
            else
                setRowAt(rowDef.firstIndex, rowDef);
        }

        return rowDef;
    }

    /**
     * cells is padded with nulls up to and including rowIndex, and rows up to rowIndex, before def
     * is inserted at rowIndex. Callers in this class use it only when rowIndex is at or past the
     * end of rows, so the insert lands at the end: with 3 rows and rowIndex 6, positions 3 to 5
     * become null and def sits at 6.
     */
    protected final synchronized void setRowAt(
                                                int rowIndex,
                                                final RowFormatRecord def) {
        while (cells.size() <= rowIndex) cells.add((Object) null);

        while (rows.size() < rowIndex) {
            rows.add((Object) null);
        }
        rows.insert(rowIndex, def);
    }
}

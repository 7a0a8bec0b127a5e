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
 * Holds the records of one worksheet and writes them in order. Cells stay in SheetBase. This class
 * keeps the notes, merged ranges, column entries, drawing blocks and header records that have to
 * move with row and column edits.
 */
class ExcelSheet extends SheetBase implements CellFormatTable, SheetContext {
    private WriteContext workbook;
    private FormatRecord2 settings;
    private LabelRecord   context;
    private ObjectArrayList columnInfos;         // List of ColumnInfo entries
    private ObjectArrayList cellStates;          // List of NoteRecord entries
    private ObjectArrayList dirtyCells;          // List of CellRangeAddress entries
    private RawRecord sheetView;
    private PasswordRecord dataValidation;
    private boolean hasFormulas;
    /**
     * Each entry is an Object[] {position, cell, Integer}, holding cells grouped as FLAG_TWO
     * within one row.
     */
    private ObjectArrayList pendingStrings = new ObjectArrayList(1);
    /**
     * A one-element array filled by CompactNumberCell.canCompact for the cell being tested.
     */
    private int[]                           pendingIndex = new int[1];
    /**
     * Each entry is an Object[] {position, cell}, holding blank cells grouped as FLAG_ONE within
     * one row.
     */
    private ObjectArrayList pendingValues = new ObjectArrayList(1);
    private DimensionRecord    rowHeightInfo;
    private ObjectArrayList filters;             // List of SharedFormulaRecord entries
    private FlagRecord recordTag131;
    private FlagRecord recordTag132;
    private DoubleRecord   leftMargin;
    private DoubleRecord   rightMargin;
    private DoubleRecord   topMargin;
    private DoubleRecord   bottomMargin;
    private RawRecord printSetup;
    private ZoomRecord mergedRegions;
    private FlagRecord recordTag42;
    FlagRecord recordTag43;
    FlagRecord recordTag130;
    private ShortRecord   recordTag13;
    private ShortRecord   recordTag12;
    private ShortRecord   recordTag15;
    private FlagRecord recordTag17;
    private DoubleRecord   recordTag16;
    private FlagRecord recordTag95;
    private WindowProtectRecord windowProtection;
    private ExtendedRecord    calcSettings;
    ShortRecord    recordTag85;
    protected IndexPairRecord  fontTable;
    private IndexListRecord2    formatRecords;
    private IndexListRecord2             pageBreaks;
    StringRecord          headerRecord;
    StringRecord          footerRecord;
    private SheetWindowRecord            pageSetup;
    PaneRecord            mergeSettings       = null;
    private ViewSettingsRecord   printDefaults;
    private SelectionRecord  protectionRecord;
    private ObjectArrayList dataLinks;           // List of HyperlinkRecord entries
    private ObjectArrayList rowBlocks;           // List of DataRecordList entries
    private ObjectArrayList rowDefs;             // List of CellRangeRecord entries
    private ObjectArrayList comments;            // List of CommentRecord entries
    static private final int FLAG_ONE = 1;                        // Collect blank cells.
    static private final int FLAG_TWO = 2;                        // Collect compact number cells.
    static private final int FLAG_ZERO      = 0;
    
    /**
     * This only marks the workbook file as modified. Nothing is written here.
     */
    protected void flushBuffer() {
        ((XlsFile) workbook.file).markModified();
    }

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
     * The rename happens before the file is marked modified, so a failing rename leaves the
     * modified flag as it was.
     */
    protected void setSheetName(final String name) throws SQLException {
        context.setString(name);
        flushBuffer();
    }

    protected void addColumnInfo(final ColumnInfo colInfo) {
        columnInfos.add(colInfo);
    }

    private void removeColumnInfo(final ColumnInfo colInfo) {
        columnInfos.remove(colInfo);
    }

    /**
     * Returns the first entry whose column range covers col, or null when none does.
     */
    private ColumnInfo findColumnInfo(final int col) {
        for (int i = 0; i < columnInfos.size(); ++i) {
            final ColumnInfo ci = (ColumnInfo) columnInfos.get2(i);
            if (ci.min <= col && ci.max >= col)
                return ci;
        }
        return null;
    }

    protected void setSheetView(final RawRecord sv) throws SQLException {
        sheetView = sv;
    }

    protected void setDataValidation(final PasswordRecord dv) throws SQLException {
        dataValidation = dv;
    }

    protected void setFormulaFlag(final FlagRecord fn) throws SQLException {
        hasFormulas = fn.flag;
    }
    
    protected ExcelSheet(final WriteContext context,final LabelRecord boundSheet,final FormatRecord2 workbookInfo) {
        super(context,context.file.connectionInfo);
        workbook = context;
        this.context                     = boundSheet;
        settings = workbookInfo;
        rowHeightInfo             = new DimensionRecord(0, 0);
        columnInfos               = new ObjectArrayList();
        cellStates                = new ObjectArrayList();
        rowBlocks                 = new ObjectArrayList();
        dirtyCells                 = new ObjectArrayList();
        dataLinks                 = new ObjectArrayList();
        rowDefs                   = new ObjectArrayList();
        comments                  = new ObjectArrayList();
    }

    protected int getDefaultRowHeight() {
        return rowHeightInfo.rowCount;
    }

    protected int getDefaultColumnWidth() {
        return rowHeightInfo.colCount;
    }

    protected void setDefaultRowHeight(final int height) {
        rowHeightInfo.rowCount = height;
    }

    protected void setDefaultColumnWidth(final int width) {
        rowHeightInfo.colCount = width;
    }

    /**
     * The values are copied into the existing DimensionRecord, so later changes to rhi do not affect
     * this sheet.
     */
    protected void setRowHeightInfo(final DimensionRecord rhi) {
        rowHeightInfo.rowCount = rhi.rowCount;
        rowHeightInfo.colCount = rhi.colCount;
    }

    /**
     * Only ids 131 and 132 are stored. Other ids are ignored.
     */
    protected void setRecordTag(final FlagRecord value) {
        switch (value.typeCode) {
            case    131: recordTag131 = value; break;

            case    132: recordTag132 = value;  break;

            default:
                break;
        }
    }

    /**
     * Only ids 38 to 41 are stored, one per margin. Other ids are ignored.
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
    
    protected void setMergedRegions(final ZoomRecord regions) {
        mergedRegions = regions;
    }

    protected void setRecordTag42(final FlagRecord value) {
        recordTag42 = value;
    }

    protected void setRecordTag43(final FlagRecord value) {
        recordTag43 = value;
    }

    protected void setRecordTag130(final FlagRecord value) {
        recordTag130 = value;
    }

    protected void setRecordTag13(final ShortRecord value) {
        recordTag13 = value;
    }

    protected void setRecordTag12(final ShortRecord value) {
        recordTag12 = value;
    }

    protected void setRecordTag15(final ShortRecord value) {
        recordTag15 = value;
    }

    protected void setRecordTag17(final FlagRecord value) {
        recordTag17 = value;
    }

    protected void setRecordTag16(final DoubleRecord value) {
        recordTag16 = value;
    }

    protected void setRecordTag95(final FlagRecord value) {
        recordTag95 = value;
    }

    protected void setWindowProtection(final WindowProtectRecord value) {
        windowProtection = value;
    }

    protected void setCalcSettings(final ExtendedRecord value) {
        calcSettings = value;
    }

    protected void setRecordTag85(final ShortRecord value) {
        recordTag85 = value;
    }

    /**
     * A table with count 0 is ignored, so writeSheet falls back to its own IndexPairRecord(285).
     */
    protected void setFontTable(final IndexPairRecord value) {
        if (value.secondValue != 0)
            fontTable = value;
    }

    protected void setFormatRecords(final IndexListRecord2 value) {
        formatRecords = value;
    }

    protected void setPageBreaks(final IndexListRecord2 value) {
        pageBreaks = value;
    }

    protected void setHeaderRecord(final StringRecord value) {
        headerRecord = value;
    }

    protected void setFooterRecord(final StringRecord value) {
        footerRecord = value;
    }

    protected void setPageSetup(final SheetWindowRecord value) {
        pageSetup = value;
    }

    /**
     * The page setup is created on first request and kept.
     */
    protected SheetWindowRecord getPageSetup() {
    	if (pageSetup == null)
    		pageSetup = new SheetWindowRecord(workbook);
    	
    	return pageSetup;
    }
    
    protected void setMergeSettings(final PaneRecord value) {
        mergeSettings = value;
    }

    protected void setPrintDefaults(final ViewSettingsRecord value) {
        printDefaults = value;
    }

    protected void setProtectionRecord(final SelectionRecord value) {
        protectionRecord = value;
    }

    protected void addDataLink(final HyperlinkRecord link) {
        dataLinks.add(link);
    }

    protected void addFormulaBlock(final DataRecordList fb) {
        rowBlocks.add(fb);
    }

    /**
     * results[0] selects the child of the last container in rowBlocks, and the whole array becomes
     * that child's attachments. Nothing happens if there is no container or no matching child.
     */
    protected void applyFormulaResult(final Object[] results) throws SQLException {
        if (rowBlocks.size() > 0) {
            final EscherRecord fre = ((DataRecordList) rowBlocks
                             .get2(rowBlocks.size() - 1)).findRecordFor((ObjectRecord) results[0]);
            if (fre != null)
                fre.values = results;
        }
    }

    protected void addRangeRecord(final CellRangeRecord rr) {
        if (rr.firstCol == -1 && rowBlocks.size() > 1) {}
        rowDefs.add(rr);
    }

    protected void addPendingValue(final CommentRecord value) {
        comments.add(value);

        // Cells in each range of the comment are given empty ValueCells where none exists. This
        // happens only once rowDefs holds at least one record.
        if (rowDefs.size() > 0) {
            /* Make sure a range has defined cell records.
             */
            final CellRangeAddress[] ranges = value.getRanges();
            for (int i = 0; i < ranges.length; ++i)
                fillEmptyCells(ranges[i].firstCol, ranges[i].firstRow,
                               ranges[i].lastCol, ranges[i].lastRow,
                               value);
        }
    }

    private void fillEmptyCells(final int fromColumn,
                                        final int fromRow,
                                        final int toColumn,
                                        final int toRow,final CommentRecord prv) {
        // Existing cells are left as they are. Only null positions get a new empty ValueCell.
        for (int row = fromRow; row <= toRow; ++row)
            for (int col = fromColumn; col <= toColumn; ++col)
                if (   getCell(row, col) == null) {
                    setCell(row, col, new ValueCell(null));
                }
    }

    /**
     * Linear search. Returns null when the cell has no note.
     */
    private NoteRecord findCellState(final int row,
                                       final int column) {
        for (int i = 0; i < cellStates.size(); ++i) {
            final NoteRecord state = (NoteRecord) cellStates.get2(i);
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
            if (workbook.indexOfFormat(format) < 0)
                workbook.addFormat(format);
            return workbook.indexOfFormat(format);
        }
        return workbook.defaultFormatIndex(cell.getValue());
    }

    public int sharedIndexOf(final CellValue cell) {
        return indexOfValue(cell);
    }

    protected void addFilter(final SharedFormulaRecord filter) {
        // The list is created on the first filter.
        if (filters == null)
            filters = new ObjectArrayList();
        else {
            SharedFormulaRecord last = (SharedFormulaRecord) filters.get2(filters.size() - 1);
        }

        filters.add(filter);
    }

    protected void applyFilters(final FormulaCellRecord cell) {
        if (   filters != null && cell.isShared()) {
            Object filter = null;
            for (int i = 0; i < filters.size()
                    && !((SharedFormulaRecord) filters.get2(i)).accepts(cell); ++i) {}
        }
    }

    protected void flushFilters() {
        if (filters != null)
            for (int i = 0; i < filters.size(); ++i) {
                SharedFormulaRecord filter = (SharedFormulaRecord) filters.get2(i);
            }
    }

    protected void addDirtyCells(final CellRangeListRecord modifier) {
        dirtyCells.addAll(modifier.ranges);
    }

    private void shiftCellsRow(final int row) {
        for (int i = 0; i < dirtyCells.size(); ++i)
            ((CellRangeAddress) dirtyCells.get2(i)).writeByte(row);
    }

    private void removeCellsInRow(final int row) {
        for (int i = 0; i < dirtyCells.size(); ++i) {
            CellRangeAddress range = (CellRangeAddress) dirtyCells.get2(i);

            if (   range.firstRow == row &&
                range.lastRow == row)
                dirtyCells.deleteAt(i);
            else
                range.writeLong(row);
        }
    }

    private CellRangeAddress[] toArray() {
        final CellRangeAddress[] result = new CellRangeAddress[dirtyCells.size()];

        dirtyCells.copyInto(result);
        return result;
    }

    /**
     * A range is dropped when an earlier kept range includes it. Only earlier ranges are checked,
     * so a small range listed before a larger one that covers it is kept. Kept ranges stay in
     * their original order.
     */
    private void compactDirtyCells() {
        final ObjectArrayList newValues =
            new ObjectArrayList(dirtyCells.size());

        for (int i = 0; i < dirtyCells.size(); ++i) {
            CellRangeAddress newRange =
                (CellRangeAddress) dirtyCells.get2(i);

            boolean found = false;
            for (int j = 0; j < newValues.size(); ++j) {
                CellRangeAddress range =
                    (CellRangeAddress) newValues.get2(j);
                if (range.includes(newRange)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                newValues.add(newRange);
        }

        dirtyCells = newValues;
    }

    // Keeps only the first non-empty cell of each merged range.
    private void clearDuplicateBorders() {
        // Cells are scanned column by column, top to bottom. The first cell with a non-zero SQL
        // type keeps its value, and every later one in the range is replaced by an empty
        // ValueCell.
        for (int i = 0; i < dirtyCells.size(); ++i) {
            final CellRangeAddress range =
                (CellRangeAddress) dirtyCells.get2(i);

            boolean switchBorder = false;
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
        final ObjectArrayList xfCache = new ObjectArrayList();

        for (int i = 0; i < dirtyCells.size(); ++i) {
            final CellRangeAddress range =
                (CellRangeAddress) dirtyCells.get2(i);

            // Get the format of the first cell.
            final CellValue startCell = getCell(range.firstRow, range.firstCol);

            CellFormat rangeXfData = null;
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
            // Equal formats built for different cells share one cached instance, so identical edge
            // cells reuse the same object.
            int xfIndex = xfCache.indexOf(xfData);
            if (xfIndex != -1)
                xfData = (CellFormat) xfCache.get2(xfIndex);
            else
                xfCache.add(xfData);
            // A top-left FormatCell keeps its own format object while the new format is not
            // registered in the workbook. Once it is registered, the cell is replaced by a
            // StyledCell holding its index and keeping its value.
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
		                xfData = (CellFormat) xfCache.get2(xfIndex);
		            else
		                xfCache.add(xfData);
	
		            // Every other edge cell is replaced by a value-less cell. It is a FormatCell
		            // while the format is unregistered, and a StyledCell with the workbook index
		            // once it is. Values of those cells are dropped.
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
		                xfData = (CellFormat) xfCache.get2(xfIndex);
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
		                xfData = (CellFormat) xfCache.get2(xfIndex);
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
		                xfData = (CellFormat) xfCache.get2(xfIndex);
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
		                xfData = (CellFormat) xfCache.get2(xfIndex);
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
	                xfData = (CellFormat) xfCache.get2(xfIndex);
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
		            	xfdata = (CellFormat) xfCache.get2(cachedIndex);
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
     * Column, row and cell format indexes are all mapped through cellXfs. Null rows are skipped.
     * FormatCell holds its format object and has no index to map.
     */
    protected void remapXfIndexes(final IntPairs cellXfs,
                                          final IntPairs colXfs,
                                          final  IntPairs rowXfs) {
        for (int i = 0; i < columnInfos.size(); ++i) {
            final ColumnInfo ci =
                (ColumnInfo) columnInfos.get2(i);
            ci.style =
                cellXfs.map(ci.style);
        }

        if (    rows != null)
            for (int i = 0; i < rows.size(); ++i) {
                final RowFormatRecord block =
                    (RowFormatRecord) rows.get2(i);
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
    
    protected void writeSheet(final SerialBuffer buffer) {
    	// Sheets of kind 32 write only their drawing blocks. All other sheets write the full
    	// record sequence below, ending with the EOF record BlankRecord(10).
    	if (settings.flags != 32) {
	        settings.write(buffer,
	                workbook);

	        // Rows are written in blocks of 32.
	        int defaultBlocks =
	            getRowCount() / 32;
	        if (getRowCount() % 32 != 0)
	            ++defaultBlocks;

	        // The row index record is written here with the offsets it has so far. It is
	        // serialized again after every block has set its offset, and copied back over the same
	        // bytes. Both serializations must be the same size, or the copy would overwrite the
	        // records that follow it.
	        final BitmaskRecord biff = new BitmaskRecord(getRowCount());
	        biff.columnCount = buffer.size();

	        biff.write(buffer,
	                workbook);

	        // Missing header records are created with fixed values and stored in their fields, so
	        // later writes reuse the same objects.
	        if (    recordTag13 == null)
	            recordTag13 =
	                new ShortRecord(13, (short) 1);
	        recordTag13.write(buffer,
	                workbook);

	        if (    recordTag12 == null)
	            recordTag12 =
	                new ShortRecord(12, (short) 100);
	        recordTag12.write(buffer,
	                workbook);

	        if (    recordTag15 == null)
	            recordTag15 =
	                new ShortRecord(15, (short) 1);
	        recordTag15.write(buffer,
	                workbook);

	        if (    recordTag17 == null)
	            recordTag17 = new FlagRecord(17, false);
	        recordTag17.write(buffer,
	                workbook);

	        if (    recordTag16 == null)
	            recordTag16 = new DoubleRecord(16, 0.001d);
	        recordTag16.write(buffer,
	                workbook);

	        if (    recordTag95 == null)
	            recordTag95 = new FlagRecord(95, true);
	        recordTag95.write(buffer,
	                workbook);

	        if (    recordTag42 == null)
	            recordTag42 = new FlagRecord(42, false);
	        recordTag42.write(buffer,
	                workbook);

	        if (    recordTag43 == null)
	            recordTag43 = new FlagRecord(43, false);
	        recordTag43.write(buffer,
	                        workbook);

	        if (    recordTag130 == null)
	            recordTag130 = new FlagRecord(130, true);
	        recordTag130.write(buffer,
	                         workbook);

	        if (    windowProtection == null)
	        	windowProtection = new WindowProtectRecord();
	        windowProtection.write(buffer,
	                       workbook);

	        if (    fontTable == null)
	            fontTable = new IndexPairRecord(285);
	        fontTable.write(buffer,
	                        workbook);

	        if (    calcSettings == null)
	            calcSettings = new ExtendedRecord();
	        calcSettings.write(buffer,
	                         workbook);

	        if (formatRecords != null && formatRecords.rowList.getSize() > 0)
	            formatRecords.write(buffer,
	                    workbook);

	        if (pageBreaks != null && pageBreaks.rowList.getSize() > 0)
	            pageBreaks.write(buffer,
	                    workbook);

	        if (headerRecord == null)
	            headerRecord =
	                new StringRecord(20, null);
	        headerRecord.write(buffer, workbook);

	        if (footerRecord == null)
	            footerRecord =
	                new StringRecord(21, null);
	        footerRecord.write(buffer, workbook);

	        if (recordTag131 == null)
	            recordTag131 = new FlagRecord(131, false);
	        recordTag131.write(buffer, workbook);

	        if (recordTag132 == null)
	            recordTag132 = new FlagRecord(132, false);
	        recordTag132.write(buffer, workbook);

	        // Margins are written only when set and different from 0.75 (left and right) or 1.0
	        // (top and bottom).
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

	        if (    printDefaults == null)
	        	printDefaults = new ViewSettingsRecord(workbook);
	        printDefaults.write(buffer,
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
	            if (    dataValidation != null)
	            	dataValidation.write(buffer, workbook);
	        }

	        // extra marks where the column, dimension and row data begins, after all the
	        // header-style records above.
	        biff.extra = buffer.size();

	        if (    recordTag85 == null)
	            recordTag85 = new ShortRecord(85, (short) 8);
	        recordTag85.write(buffer,
	                        workbook);

	        /* Send column information records. */
	        for (int i = 0; i < columnInfos.size(); ++i) {
	            final ColumnInfo ci =
	                (ColumnInfo) columnInfos.get2(i);
	            // The limit counts list entries, not column numbers, so at most getMaxColumns()
	            // ColumnInfo records are written.
	            if (    i >= getMaxColumns())
	                break;
	            ci.write(buffer,
	                            workbook);
	        }

	        rowHeightInfo.write(buffer,
	                                    workbook);

	        /* Send row and cell records. */
	        for (int block = 0, row = 0; block < defaultBlocks;
	              ++block, row += 32) {
	            // Only the last block can be short. For 70 rows the third block starts at row 64
	            // and gets 70 - 64 = 6 rows. Null row entries are skipped, not counted.
	            int rowCount = 32;
	            if ((row + rowCount) > getRowCount())
	                rowCount = getRowCount() - row;

	            // dbcellOffset is taken before any row record of the block is written. cellOffset
	            // is taken just after the first non-null row record. If every row in the block is
	            // null, cellOffset stays -1 and dbcells stays empty.
	            final int dbcellOffset = buffer.size();
	            int cellOffset = -1;
	            for (int i = 0; i < rowCount; ++i) {
	                RowFormatRecord rowBlock =
	                    (RowFormatRecord) rows.get2(row + i);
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
	            // All row records of a block are written first, then all their cells. dbcells
	            // records where each row's cells begin, in the same order as the rows, for the
	            // block index record written below.
	            for (int i = 0; i < rowCount; ++i) {
	                RowFormatRecord rowBlock =
	                    (RowFormatRecord) rows.get2(row + i);
	                if (rowBlock == null)
	                    continue;

	                dbcells.add(buffer.size());
	                writeRow(rowBlock, buffer);
	            }

	            // The block's slot is row / 32, so block 0 covers rows 0..31 and block 2 covers
	            // rows 64..95. The stored offset is the position where the block index record for
	            // this block is about to be written.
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

	        writeRowBlocks(buffer);

	        if (cellStates.size() > 0) {
	            for (int i = 0; i < cellStates.size(); ++i) {
	                final NoteRecord note =
	                    (NoteRecord) cellStates.get2(i);
	                note.writeNote(buffer, workbook);
	            }
	        }

	        getPageSetup().write(buffer,
	                                        workbook);

	        // With a split pane, selection records follow for pane 3, for pane 1 if
	        // horizontalSplit is set, for pane 2 if verticalSplit is set, and for pane 0 if both
	        // are set. Without a split, only pane 3 is written.
	        if (    mergeSettings != null &&
	            (mergeSettings.horizontalSplit != 0 ||
	                mergeSettings.verticalSplit != 0)) {
	            mergeSettings.write(buffer,
	                                            workbook);
	            new RangeListRecord((byte) 3,
	                                0, 0)
	                .write(buffer, workbook);

	            if (mergeSettings.horizontalSplit != 0) {
	                new RangeListRecord((byte) 1,
	                                    0, mergeSettings.horizontalSplit)
	                    .write(buffer, workbook);
	            }

	            if (mergeSettings.verticalSplit != 0) {
	                new RangeListRecord((byte) 2,
	                                    mergeSettings.verticalSplit, 0)
	                    .write(buffer, workbook);

	                if (mergeSettings.horizontalSplit != 0) {
	                    new RangeListRecord((byte) 0,
	                                        mergeSettings.verticalSplit,
	                                        mergeSettings.horizontalSplit)
	                        .write(buffer, workbook);
	                }
	            }
	        } else {
	            new RangeListRecord((byte) 3,
	                                0, 0)
	                .write(buffer, workbook);
	        }

	        // The protection record, the data links and the comments are written only for BIFF8.
	        if (workbook.isBiff8()) {
	            if (    protectionRecord == null)
	                protectionRecord = new SelectionRecord();
	            protectionRecord.write(buffer,
	                                 workbook);
	        }

	        // The scale record is written only when its scale differs from 100.
	        if (mergedRegions != null && mergedRegions.getZoomPercent() != 100)
	            mergedRegions.write(buffer,
	                                          workbook);

	        // Merged ranges are compacted and cleared before writing, and split into records of at
	        // most 1027 ranges. 2500 ranges become records of 1027, 1027 and 446. When the
	        // workbook skips merged cells, no record is written, but the compaction and clearing
	        // still change the sheet.
	        if (dirtyCells.size() > 0) {
	            compactDirtyCells();

	            clearDuplicateBorders();

	            for (int i = 0; i < dirtyCells.size();
	                 i += 1027) {
	                int rangesToWrite = 1027;
	                if ((i + rangesToWrite) > dirtyCells.size())
	                    rangesToWrite = dirtyCells.size() - i;
	                final CellRangeListRecord modifiers =
	                    new CellRangeListRecord(dirtyCells, i, rangesToWrite);
	                if (    workbook.isBiff8())
	                	modifiers.write(buffer,
	                                            workbook);
	            }
	        }

	        if (workbook.isBiff8()) {
	            for (int i = 0; i < dataLinks.size(); ++i) {
	                final HyperlinkRecord link =
	                    (HyperlinkRecord) dataLinks.get2(i);
	                link.write(buffer,
	                                        workbook);
	            }
	        }

	        if (printSetup != null)
	        	printSetup.write(buffer, workbook);

	        // Write comments.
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
                (DataRecordList) rowBlocks.get2(cl);
            formulaBlock.baseOffset = buffer.size();
            formulaBlock.write(buffer, workbook);

            for (int i = 0; i < formulaBlock.size(); ++i) {
                final EscherRecord result =
                    formulaBlock.recordAt(i);
                if (    result.values == null)
                    continue;

                // dataLength is measured before this child's attachments are written. It counts
                // the bytes from the child's data start up to the current end of the buffer.
                result.dataLength = buffer.size() - (formulaBlock.baseOffset + result.dataOffset);
                // values is read as [ObjectRecord, DataRecordList, SharedStringTable2 (TXO)].
                // setCellString and applyFormulaResult must build the array in this order. Any of
                // the three may be null and is then skipped.
                final ObjectRecord expression =
                        (ObjectRecord) result.values[0];
                final DataRecordList shared =
                        (DataRecordList) result.values[1];
                final SharedStringTable2 nameTable =
                        (SharedStringTable2) result.values[2];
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
                (DataRecordList) rowBlocks.get2(cl);

            for (int i = 0; i < formulaBlock.size(); ++i) {
                final EscherRecord result =
                    formulaBlock.recordAt(i);
                if (    result.values == null)
                    continue;
                // Only children with attachments were measured in the first pass, so only they are
                // patched here.
                buffer.putInt(formulaBlock.baseOffset + result.dataOffset + 4,
                                   result.dataLength);
            }
        }
    }

    private void writeComments(final SerialBuffer buffer) {
        if (comments.size() > 0) {
            CellRangeRecord gutRecord;
            // The object count record (DVAL, a CellRangeRecord with the count in lastCol) is the first entry of rowDefs, set to the number of
            // comments. If rowDefs is empty, a new one with kind -1 is created and kept, so the
            // next write reuses it.
            if (rowDefs.size() == 0) {
                gutRecord = new CellRangeRecord(
                                    -1,
                                    comments.size());
                rowDefs.add(gutRecord);
            } else {
                gutRecord = (CellRangeRecord) rowDefs
                                         .get2(0);
                gutRecord.lastCol = comments.size();
            }
            gutRecord.write(buffer, workbook);

            for (int i = 0; i < comments.size(); ++i)
                ((CommentRecord) comments.get2(i)).write(buffer,
                                                             workbook);
        }
    }

    private void writeRow(final RowFormatRecord block,
                                   final SerialBuffer buffer) {
        pendingStrings.clear();

        int stringMode = FLAG_ZERO;
        for (int j = 0; j < block.lastIndex; ++j) {
            final CellValue cell =
                getCell(block.firstIndex, j);

            int type;
            // canCompact also stores a value in pendingIndex[0]. It is captured as an Integer
            // below, because the array is overwritten for the next cell.
            if (    CellRecord.isBlankCell(cell))
                type = FLAG_ONE;
            else if (    CompactNumberCell.canCompact(pendingIndex,
                                                       cell,
                                                       workbook))
                type = FLAG_TWO;
            else
                type = FLAG_ZERO;

            // stringMode starts at FLAG_ZERO, so the first cell of a row only flushes if it
            // belongs to a group. Flushing when nothing is pending writes nothing.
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
            if (cell instanceof NumberRecordBase) {
                ((NumberRecordBase) cell).write(buffer, workbook);
                // For a formula cell with SQL type 12 and a String value, a StringRecord with id
                // 519 follows immediately after the formula record.
                if (cell instanceof FormulaCellRecord && ((FormulaCellRecord) cell).getRecordType() == 12
                        && cell.getValue() instanceof String)
                    new StringRecord(519, (String) cell.getValue())
                        .write(buffer, workbook);
            } else if (cell instanceof ValueCell) {
                final Object value = cell.getValue();
                if (    value != null || ValueCell.hasExplicitFormat(cell)) {
                    final int xfIndex = indexOfValue(cell);
                    NumberRecordBase newCell;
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
                        try {
                            // If the value cannot be converted with the sheet encoding, toString()
                            // is used instead, so the cell is still written.
                            string =
                                KeyEquality.toText(
                                    value,
                                    getEncoding());
                        } catch (final SQLException sqle) {
                            string =
                                value.toString();
                        }
                        // In BIFF8 a string already in the shared string table is written as a
                        // reference to it. Otherwise it is written as an inline label. Other
                        // formats always write inline labels.
                        if (    workbook.isBiff8()) {
                            final int index =
                                workbook.getSharedStrings().indexOfString(
                                    string);
                            if (     index >= 0)
                                newCell = new LabelSstRecord(
                                        pos, xfIndex,
                                        index, workbook);
                            else
                                newCell = new LabelRecord2(
                                        pos, xfIndex,
                                        string);
                        } else {
                            newCell = new LabelRecord2(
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

    private void flushPending(final SerialBuffer buffer) {
        if (     pendingStrings.size() > 0) {
            // Two or more pending cells go out as one run record. A single cell is written as its
            // own CompactNumberCell, reusing the cell if it already is one. The list is cleared
            // afterwards either way.
            if (     pendingStrings.size() >= 2) {
                new ColumnRangeRecord(pendingStrings, this)
                        .write(buffer, workbook);
            } else
                for (int i = 0; i < pendingStrings.size(); ++i) {
                    final Object[] merged =
                        (Object[]) pendingStrings.get2(i);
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
                        (Object[]) pendingValues.get2(i);
                    final CellAddress position =
                        (CellAddress) value[0];
                    final CellValue cell =
                        (CellValue) value[1];

                    final CellRecord record;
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

    protected void setColumnWidth(final int column,
                                          int columnWidth) throws SQLException {
        // Column numbers from getMaxColumns() upward are rejected before any entry is created.
        if (    column >= getMaxColumns())
            throw ErrorFactory
                .create(
                    "A sheet can't have more than "
                        + getMaxColumns() +
                        " columns.",
                    139264);

        final ColumnInfo info = findColumnInfo(column);
        if (info == null) {
            // A new entry with width <= 0 gets 8. For an existing entry, a width <= 0 or one equal
            // to the current width changes nothing.
            if (columnWidth <= 0)
                columnWidth = 8;

            addColumnInfo(
                new ColumnInfo(column, columnWidth,
                                         workbook));
        } else if (columnWidth != info.width &&
            columnWidth > 0) {
            // A ColumnInfo covering several columns is split so that only the target column
            // changes. For 2..6 with column 4, the result is 2..3 and 5..6 with the old width, and
            // 4..4 with the new width.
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

    protected void setRowHeight(final int row,
                                        final int rowHeight) throws SQLException {
        getRow(row, true).setOptions(rowHeight);
    }

    protected void setRowHidden(final int row,
                                        final boolean hidden) throws SQLException {
        getRow(row, true).setCollapsed(hidden);
    }

    /**
     * The format is resolved in this order. An explicit cell format comes first, then the row
     * format, then the column format that covers the column. If none of these gives one, the
     * workbook default for the cell's value type is used, or for null when there is no cell.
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

    protected void setCellAlignmentBits(final int row,
                                                 final int column,
                                                 final byte value) throws SQLException {
        // The cell's effective format is copied, so shared formats are never changed in place. An
        // equal registered format is reused, or the copy is added. The cell is written only when
        // the alignment actually differs.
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

    protected void setCellIndentBits(final int row,
                                              final int column,
                                              final byte value) throws SQLException {
        // Same rule as alignment: the cell is written only when the indent changes.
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

    protected void setCellFillPattern(final int row,
                                               final int column,
                                               final int value) throws SQLException {
        // Same rule as alignment: the cell is written only when the fill pattern changes.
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

    protected void setCellLimits(final int row,
                                          final int column, final int limit,
                                          final int byteType,
                                          final int bestColor) throws SQLException {
        // Unlike alignment, indent and fill, the border and lock setters always write the cell,
        // even when the format is unchanged.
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

    protected void setCellValue(final CellRangeAddress cellRange,
                                         final Object value,
                                         final String text) throws SQLException {
        final HyperlinkRecord link = new HyperlinkRecord(
                                cellRange, value, text);
        addDataLink(link);

        final int faceID = workbook.addFont("Arial", 12,
                                                   false, 12, 0, 1,
                                                   400,
                                                   (byte) 0);
        final int xfIndex = workbook.addCellFormat(faceID, 0, 1, false,
                                                  (byte) 0,
                                                  (byte) 0,
                                                  64);
        // The link's text goes to the top-left cell of the range, or link.toString() when text is
        // null. Each call adds a font and a cell format through the workbook.
        putCell(cellRange.firstRow, cellRange.firstCol,
                (text != null) ? text : link.toString(), xfIndex);
    }

    protected void addCellRange(final CellRangeAddress range) throws SQLException {
        // Make sure the range lies inside the sheet dimensions
        if ( ( range.lastCol >= getDefaultColumnWidth())
            ||     ( range.lastRow >= getDefaultRowHeight())
            )
            setCell(range.lastRow, range.lastCol, StringUtil.PLACEHOLDER);

        // Merge range
        dirtyCells.add(range);
    }

    protected void removeCellRange(final CellRangeAddress range) {
        dirtyCells.remove(range);
    }

    protected void setCellString(final int row,
                                          final int column,
                                          final String value) throws SQLException {
        // The cell gets a placeholder value with format index -999, and the text is kept in a
        // NoteRecord for the same row and column. At most one note exists per cell, because an
        // existing one is looked up and updated.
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
            // and the new value goes into the attached SharedStringTable2 (TXO) below. Other formats store the
            // value on the note directly.
            overflow.text = workbook.getNoteDefaults().defaultText;
        } else
            overflow.text = value;

        // In BIFF8 the note text lives in the SharedStringTable2 (TXO) attached to the drawing child found by
        // the note's objectId. rowBlocks[0] is created on first use and serves as the shared
        // container for every note.
        if (            workbook.isBiff8()) {
            if (    rowBlocks.size() == 0)
                addFormulaBlock(new DataRecordList());

            final DataRecordList shared =
                (DataRecordList) rowBlocks.get2(0);
            EscherRecord sf = shared.findRecordByIndex(overflow.objectId);
            if (    sf == null) {
                sf = EscherRecord.create(61442);
                shared.addRecord(sf);
            }

            final Object[] reference = sf.values;
            ObjectRecord expression = null;
            DataRecordList block = null;
            SharedStringTable2 table = null;
            if (reference != null) {
                expression = (ObjectRecord)
                                 reference[0];
                block = (DataRecordList)
                            reference[1];
                table = (SharedStringTable2)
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
                table = new SharedStringTable2(value);
            else
                table.value = value;

            // This keeps the [expression, block, table] order that writeRowBlocks reads by index.
            // Any parts already attached are reused, so only the text content changes on repeated
            // calls.
            sf.values = new Object[]
                                          {
                                            expression, block, table
                                          };
        }
    }

    protected void removeRow(final int row) {
        // Remove notes of the row and move the following ones up
        int counter;
        // Deleting at counter is followed by --counter, so the element shifted into that slot is
        // still checked. Notes below the removed row move up by one.
        for (counter = 0; counter < cellStates.size(); ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.get2(counter);
            if (    overflow.row == row) {
                cellStates.deleteAt(counter);
                --counter;
            } else if (    overflow.row > row) {
                --overflow.row;
            }
        }

        // Remove data ranges
        if (        workbook.isBiff8()) {
            for (counter = 0; counter < dataLinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) dataLinks.get2(counter);
                // A data link lying entirely in the removed row is deleted. Any other link adjusts
                // itself to the deleted row.
                if (    link.range.firstRow == row &&
                    link.range.lastRow == row) {
                    dataLinks.deleteAt(counter);
                    --counter;
                } else
                    link.writeLong(row);
            }
        }

        for (counter = 0; counter < comments.size();
            ++counter) {
            final CommentRecord range =
                (CommentRecord) comments.get2(counter);
        }

        for (counter = 0; counter < dirtyCells.size(); ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) dirtyCells.get2(counter);
            range.writeLong(row);
        }

        // Remove row break entries
        if (         formatRecords != null) {
            // Row breaks above the removed row stay. A break on it is removed, and breaks below it
            // move up by one. The same --counter step keeps the loop in step after a removal.
            for (counter =
                        0; counter < formatRecords.rowList.getSize(); ++counter) {
                if (            formatRecords.rowList
                                 .get(counter) > row)
                	formatRecords.rowList.set(
                        counter, formatRecords.rowList
                                     .get(counter) - 1);
                else if (            formatRecords.rowList
                                      .get(counter) ==
                    row) {
                	formatRecords.rowList.removeAt(counter);
                    --counter;
                }
            }
        }
    }

    protected void insertRow(final int row) {
        // Move following notes down
        for (int counter = 0; counter < cellStates.size();
            ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.get2(counter);
            // Notes, row breaks and ranges at or after the inserted row all move down by one, so
            // an item exactly at that row moves too.
            if (    overflow.row >= row)
                ++overflow.row;
        }

        // Insert data ranges
        if (        workbook.isBiff8()) {
            for (int counter =
                        0; counter < dataLinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) dataLinks.get2(counter);
                link.writeByte(row);
            }
        }

        for (int counter = 0; counter < comments.size();
            ++counter) {
            final CommentRecord range =
                (CommentRecord) comments.get2(counter);
        }

        for (int counter = 0; counter < dirtyCells.size();
            ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) dirtyCells.get2(counter);
            range.writeByte(row);
        }

        // Move following row breaks down
        if (         formatRecords != null) {
            for (int counter =
                        0; counter < formatRecords.rowList.getSize(); ++counter) {
                if (            formatRecords.rowList
                                 .get(counter) >= row)
                	formatRecords.rowList.set(
                        counter, formatRecords.rowList
                                     .get(counter) + 1);
            }
        }
    }

    protected void removeColumn(final int column) {
        // Remove notes of the column and move the following ones left
        int counter;
        for (counter = 0; counter < cellStates.size(); ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.get2(counter);
            if (     overflow.column == column) {
                cellStates.deleteAt(counter);
                --counter;
            } else if (    overflow.column > column) {
                --overflow.column;
            }
        }

        // Remove data ranges
        if (        workbook.isBiff8()) {
            for (counter = 0; counter < dataLinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) dataLinks.get2(counter);
                if (    link.range.firstCol == column &&
                    link.range.lastCol == column) {
                    dataLinks.deleteAt(counter);
                    --counter;
                } else
                    link.writeShort(column);
            }
        }

        for (counter = 0; counter < comments.size();
            ++counter) {
            final CommentRecord range =
                (CommentRecord) comments.get2(counter);
        }

        for (counter = 0; counter < dirtyCells.size(); ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) dirtyCells.get2(counter);
            // A merged range lying only in the removed column is deleted. Others shrink or move
            // through deleteColumn.
            if (      range.firstCol == column && range.lastCol == column) {
                dirtyCells.deleteAt(counter);
                --counter;
            } else
                range.writeShort(column);
        }

        // Remove column break entries
        if (         pageBreaks != null) {
            // The same rule as for row breaks: breaks on the column are removed, and breaks after
            // it move left.
            for (counter = 0; counter < pageBreaks.rowList.getSize();
                ++counter) {
                if (            pageBreaks.rowList.get(counter)
                    > column)
                	pageBreaks.rowList.set(counter,
                       pageBreaks.rowList.get(counter) - 1);
                else if (            pageBreaks.rowList.get(counter)
                    == column) {
                	pageBreaks.rowList.removeAt(counter);
                    --counter;
                }
            }
        }

        // Split column information that covers the removed column
        for (counter = 0; counter < columnInfos.size(); ++counter) {
            final ColumnInfo ci =
                (ColumnInfo) columnInfos.get2(counter);
            if (    ci.min <= column && ci.max >= column) {
                columnInfos.deleteAt(counter);
                --counter;

                if (    ci.min < column) {
                    columnInfos
                        .insert(counter, new ColumnInfo(
                                    ci,
                                    ci.min,
                                    column - 1));
                    ++counter;
                }

                if (    ci.max > column) {
                    columnInfos
                        .insert(counter, new ColumnInfo(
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

    protected void insertColumn(final int column) {
        // Move following notes right
        for (int counter = 0; counter < cellStates.size();
            ++counter) {
            final NoteRecord overflow =
                (NoteRecord) cellStates.get2(counter);
            if (    overflow.column >= column)
                ++overflow.column;
        }

        // Insert data ranges
        if (        workbook.isBiff8()) {
            for (int counter =
                        0; counter < dataLinks.size(); ++counter) {
                final HyperlinkRecord link = (HyperlinkRecord) dataLinks.get2(counter);
                link.writeInt(column);
            }
        }

        // Entries at or after the inserted column move right at both ends, and an entry spanning
        // it grows. For 2..6, an insert at 4 gives 2..7 and an insert at 2 gives 3..7.
        for (int counter = 0; counter < columnInfos.size();
            ++counter) {
            final ColumnInfo ci =
                (ColumnInfo) columnInfos.get2(counter);
            if (     ci.min >= column) ++ci.min;

            if (     ci.max >= column) ++ci.max;
        }

        for (int counter = 0; counter < comments.size();
            ++counter) {
            final CommentRecord range =
                (CommentRecord) comments.get2(counter);
        }

        for (int counter = 0; counter < dirtyCells.size();
            ++counter) {
            final CellRangeAddress range =
                (CellRangeAddress) dirtyCells.get2(counter);
            range.writeInt(column);
        }

        // Move following column breaks right
        if (         pageBreaks != null) {
            for (int counter = 0; counter < pageBreaks.rowList.getSize();
                ++counter) {
                if (            pageBreaks.rowList.get(counter)
                    >= column)
                	pageBreaks.rowList.set(counter,
                       pageBreaks.rowList.get(counter) + 1);
            }
        }
    }

    protected void resolveColumnFormat(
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
        // Scanning only happens when no column type is cached and endRow >= 0. A negative endRow
        // leaves the type unresolved. An endRow of 0 means "up to row 65536", always capped by
        // getRowCount().
        if (type == -80298029 && endRow >= 0) {
            if (     endRow == 0) endRow = 65536;

            IntArrayList members
                = new IntArrayList();
            final IntArrayList empty
                = new IntArrayList();

            // Scanning starts one row before startRow, so the header row is seen too. Only its
            // length is ignored for type 12. A header cell of any other type still adds to
            // members.
            for (int i = startRow > 0 ? startRow - 1 : 0;
                 i < endRow && i < getRowCount(); ++i) {
                final CellValue ssBase =
                        getCell(i, entry.length);
                if (    ssBase == null) {
                    if (    empty.indexOf(0) < 0)
                        empty.add(0);
                } else {
                    int sqlType = ssBase.getRecordType();
                    // A single cell of type 1111 ends the whole method with the entry left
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
                        if (    !     (value instanceof Double)) {
                            if (    value instanceof Integer)
                                sqlType = 4;
                            else if (    value instanceof Long)
                                sqlType = -5;
                            else if (    value == null)
                                sqlType = 0;
                        }
                    }

                    // Types other than 0, 8 and 93 are taken as they are. Cells of those three
                    // types, and only formatted ones, are resolved again through their number
                    // format.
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
                            sqlType = CellFormat3.sqlTypeOf(cellXF.numberFormat, sqlType);

                            if (    sqlType == 2) {
                                final NumberFormat nf =
                                        cellXF.numberFormat.getNumberFormat();

                                if (    decimals < nf.getMaximumFractionDigits()) decimals = nf
                                                   .getMaximumFractionDigits();

                                // The length is sign + integer digits + point + fraction digits.
                                // For example, 5 integer and 2 fraction digits give 1 + 5 + 1 + 2
                                // = 9. The sum goes negative when the int addition overflows, for
                                // instance with Integer.MAX_VALUE integer digits. In that case the
                                // pattern length is used instead.
                                final int li = 1 + nf.getMaximumIntegerDigits() + 1 +
                                    nf.getMaximumFractionDigits();

                                if (    li > length) length = li;
                                else if (    li < 0) length =
                                    cellXF.numberFormat.pattern.length();
                            }
                        }

                        if (    sqlType == 0) {
                            if (    empty.indexOf(sqlType) < 0)
                                empty.add(sqlType);
                        } else if (    members.indexOf(sqlType) < 0)
                            members.add(sqlType);
                    }
                }
            }

            // With no typed cells, the empty list decides. It holds 0 if any cell was missing or
            // untyped. Row formats are tried only when not even that was found, then the column
            // format, then format 15. members then becomes that list.
            if (    members.getSize() == 0) {
                if (    empty.getSize() == 0) {
                    // Attempt to discover type by row formatting
                    for (int i = startRow; i < endRow && i < getRowCount(); ++i) {
                        try {
                            final RowFormatRecord rd =
                                getRow(i, false);
                            if (    rd != null && rd.hasXfIndex()) {
                                final CellFormat rowXF = workbook.getFormat(
                                            rd.xfIndex);
                                if (    rowXF != null) {
                                    final int cd =
                                        CellFormat3.sqlTypeOf(rowXF.numberFormat, type);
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
                    empty.add(CellFormat3.sqlTypeOf(workbook
                                      .getFormat(info.style)
                                      .numberFormat, type));
                }

                if (    empty.getSize() == 0) {
                    empty.add(CellFormat3.sqlTypeOf(workbook
                                                       .getFormat(15)
                                                       .numberFormat,
                                                   type));
                }

                members = empty;
            }

            // How several types are merged. Dropping 91 and 93 leaves nothing, giving 93. If
            // neither was present, 4 and -5 are dropped: nothing left gives -5. One left has 8
            // dropped: nothing gives 8, else the remaining type. Two left have 8 and 2 dropped:
            // nothing gives 8. Examples: {4,-5} gives -5, {4,8} gives 8, {4,2,8} gives 8, {12,4}
            // gives 12. {91,12} matches no branch and stays unresolved.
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

        // This compares with the same marker used to initialise type above.
        if (     type != -80298029) {// A type was discovered
            entry.setSqlType(type);

            switch (type) {
                case -5:
                    entry.setWidth(8);
                    break;

                // A column of only empty or untyped cells becomes type 12 with length 16.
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
                    // The stored length is twice the longest text. Length 40 gives 80. Length 130
                    // gives 260, which is over 255 and switches the type to -1. Length 0 gives the
                    // fallback 20.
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

            // The discovered type is cached only when the ColumnInfo covers exactly this one
            // column, because a wider info is shared by its other columns. The next call then
            // takes the cached branch at the top.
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
            entry.setSqlType(12);
            entry.setWidth(20);
        }
    }

    protected void applyCellFormatting(final int row,
                                               final int column,
                                               final AbstractArrayList entries) throws SQLException {
        final ObjectHashtable settings =
            new ObjectHashtable(
                entries.size() * 2, true);
        // Each entry is a pair {name, value}. The names read below are borderType,
        // borderLineStyle, borderColour, rotationAngle, rowHeight and rowCollapsed.
        for (int i = 0; i < entries.size(); ++i) {
            String[] parameters = (String[])
                                         entries.get2(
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
        // A border is applied only when borderType names a known side. A style or colour that is
        // missing or unknown keeps the side's current value. Colour names are upper-cased before
        // lookup.
        if (     (borderType != null) ||
            (line != null) ||
            (colorName != null)) {
            final int side = ArrayUtil
                                              .indexOfName(
                                                      BorderSide.SIDE_NAMES,
                                                      borderType);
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
            // A negative result from Rotations.parse means the angle is ignored.
            if (    angle >= 0) {
                data.setFormat((byte) angle, workbook);
                changed = true;
            }
        }

        // A new format is registered only if no equal one exists. The cell is rewritten only when
        // a border or rotation was changed.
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
        // Any value other than "true" (in any case) makes the row visible.
        if (     hiddenStr != null) {
            setRowHidden(row,
                                    hiddenStr.
                 equalsIgnoreCase("true"));
        }
    }

    protected RowFormatRecord getRow(final int rowIndex,
                                      final boolean create) throws SQLException {
        // Rows from getMaxRows() upward are rejected even when only reading. With create false, a
        // missing row yields null.
        if (        rowIndex >= getMaxRows())
            throw ErrorFactory
                .create(
                    "A sheet can't have more than "
                        + getMaxRows() +
                        " rows.",
                    139264);

        RowFormatRecord rowDef = null;
        if (    rowIndex < rows.size())
            rowDef = (RowFormatRecord) rows.get2(
                                                   rowIndex);

        if (    rowDef == null && create) {
            rowDef = new RowFormatRecord(
                                                    rowIndex,
                                                    RowFormatRecord.DEFAULT_OPTIONS, false);
            setRowAt(rowDef.firstIndex, rowDef);
        }

        return rowDef;
    }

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
                    continue;
                }
            }
            if (rowElement == null) {
                rowElement = new XmlElement("row");
                // The earlier non-empty rows, minus the removed ones, equal the number of row
                // elements before this one, which is the insert position.
                sheetData.insertChild(rowIndex - removedRows - emptyRows, rowElement);
                addedRows++;
            }
            // From here on the entry holds the list index of the row.
            spans[0] = rowIndex;

            // r is one-based and moves up by the rows deleted above it, e.g. rowIndex 4 with one
            // removed row writes r="4".
            rowElement.setAttribute("r", (rowIndex + 1 - removedRows) + "");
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
                                NumberFormatRecord format = (NumberFormatRecord)((XlsxWorkbook)owner).getStyleValue(4, styleIndex);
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
                                XmlElement valueEl = new XmlElement("v", value == Boolean.TRUE ? "1" : "0");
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
                        cellElement.setAttribute("r", CellReferences.columnLetters(colIndex) + (rowIndex + 1 - removedRows));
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
                // true until run() ends, and fillMetaData waits on it.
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
            // Always cleared, even on failure, so waiters in fillMetaData stop.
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
     * nulls, then the entry is inserted at rowIndex, e.g. size 2 and rowIndex 5 pads indices 2 to
     * 4. Inserting shifts later entries, so in-order reads append. Synchronized because the
     * background reader and callers can both add rows.
     */
    protected final synchronized void setRow(int rowIndex, Object value, ObjectArrayList cells) {
        while (this.cells.size() < rowIndex) {
            rows.add(null);
            this.cells.add(null);
        }
        rows.insert(rowIndex, value);
        this.cells.insert(rowIndex, cells);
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
    protected void fillMetaData(ExcelColumn column, int endRow, int startRow, FormatSettings formatSettings) throws SQLException {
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
                            NumberFormatRecord format = (NumberFormatRecord)((XlsxWorkbook)owner).getStyleValue(4, styleId);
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
                                        NumberFormatRecord format = (NumberFormatRecord)((XlsxWorkbook)owner).getStyleValue(4, styleAttr);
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
                    fallbackTypes.add(NumberFormatRecord.resolveType((NumberFormatRecord)((XlsxWorkbook) owner).getStyleValue(4, info.style), desiredType));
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
                        info = new ColumnInfo(colEl);
                        columnInfos.add(info);
                        prev.min++;
                        prev.sourceXml.setAttribute("min", prev.min + "");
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
     * The initialization has finished.
     */
    protected void finish() {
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

/*
 * Holds one worksheet in memory and serializes it as Excel BIFF records. Rows live in rowList,
 * with a parallel cellValues list holding each row's cells. Column spans live in columnList, and
 * notes, hyperlinks, merged ranges, data validations, drawing blocks and page breaks each have
 * their own list. The setters and the cell, row and column edit methods change these lists and
 * keep row indexes, per-row cell counts and the sheetSize extents in step. A format change copies
 * the cell's current ExtendedFormatRecord, alters the copy, finds or adds it in the shared
 * BiffContext format table, and stores the resulting index back on the cell. writeRecords emits
 * the sheet records, supplying a default for any record that was never set, writes the rows in
 * back-patched blocks of 32, and then appends drawings, notes, window, merge, hyperlink and
 * validation records; resolveColumnType samples a column's cells to choose a SQL type for it.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntSet;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableCache;
import com.valsalia.global.ValueConverter;
import com.valsalia.mapping.IndexMapper;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Date;

/**
 * The coordinate fields are read here against their names. A CellRange's firstColumn..lastColumn
 * bound sheet rows and its firstRow..lastRow bound columns. A CellInfo's getColumn() is its row
 * and getRow() is its column. A CellFormatRecord's fontIndex is its row index and its formatIndex
 * is its cell count. A PositionRecord's row..column is a span of columns, with the width in
 * outlineLevel, the format index in index and a cached SQL type in signature.
 */
class SheetWriter {
    /**
     * Shared workbook state: the format table, shared strings, fonts, and the isBiff8 switch that
     * decides which records are built and written.
     */
    private BiffContext context;
    private ViewSettingsRecord options;
    /**
     * lookupName, isReady and setStatus delegate to this record and nothing else.
     */
    private BoundSheetRecord session;
    /**
     * PositionRecord spans kept in insertion order. findColumn returns the first span that covers
     * a column, and writeRecords writes at most 256 of them.
     */
    private RecordList columnList;
    /**
     * Parallel to rowList: entry i is the RecordList of CellInfo for row i, or null while that row
     * has no cells. putRow, insertRow, deleteRow and clearRow change both lists together, so their
     * sizes stay equal and one index addresses both.
     */
    private RecordList cellValues;
    private RecordList hyperlinks;
    /**
     * Drawing blocks, each a CellRecordList of EscherRecord shapes. setCellComment uses the first
     * block and setFormatArgs uses the last one.
     */
    private RecordList formatBlocks;
    /**
     * DataValidationsRecord headers. Once any header is present, addDataValidation fills the empty
     * cells of each new region, and writeDataValidations writes only the header at index 0.
     */
    private RecordList dataValidationHeaders;
    private RecordList dataValidations;
    private RecordList notes;
    /**
     * Remains null until the first addSharedFormula, so applyFilter can skip all work for sheets
     * without shared formulas.
     */
    private RecordList sharedFormulas;
    /**
     * CellRange objects from addMergeBlock and addMergeArea. Overlaps are allowed while the sheet
     * is being built and are removed only in writeRecords.
     */
    private RecordList mergeRanges;
    private ShortRecord calcMode;
    private ShortRecord calcCount;
    private ShortRecord refMode;
    private BooleanRecord iteration;
    private DoubleRecord leftMargin;
    private DoubleRecord rightMargin;
    private DoubleRecord topMargin;
    private DoubleRecord bottomMargin;
    private DoubleRecord iterationDelta;
    private BooleanRecord saveRecalc;
    private BooleanRecord horizontalCenter;
    private BooleanRecord verticalCenter;
    private BooleanRecord printHeaders;
    BooleanRecord printGridlines;
    BooleanRecord gridSet;
    private ByteRecord codeName;
    private ZoomRecord zoom;
    /**
     * firstRow holds the row count and lastRow holds the column count. setCellValueWithStyle,
     * insertRow and insertColumn raise them, deleteRow and deleteColumn lower them by one, and
     * setSize overwrites both.
     */
    private DimensionsRecord sheetSize;
    private GutsRecord gutsRecord;
    private WindowFlagsRecord sheetProperties;
    private HorizontalPageBreaksRecord horizontalPageBreaks;
    private VerticalPageBreaksRecord verticalPageBreaks;
    TextRecord headerRecord;
    private WindowRecord window2Record;
    /**
     * The run of RK-encodable cells that writeRowCells is collecting, each stored as {cell,
     * Integer encoding}. flushPendingCells empties it.
     */
    private RecordList pendingCells = new RecordList(1);
    /**
     * Out-parameter for RkNumber.encodeInto; slot 0 holds the encoding of the last cell that call
     * accepted, and it is copied into pendingCells straight away.
     */
    private int[] flagBuffer = new int[1];
    PaneRecord paneRecord = null;
    /**
     * The run of blank cells that writeRowCells is collecting. Two or more become one
     * MulBlankRecord, and a single one becomes a BlankRecord.
     */
    private RecordList pendingValues = new RecordList(1);
    private PageSetupRecord pageSetup;
    private PhoneticRecord phoneticRecord;
    /**
     * Row records indexed by row number, with null for rows that were never created or were
     * cleared. Its size is the sheet's row count.
     */
    private RecordList rowList;
    ShortRecord defaultColumnWidth;
    private PasswordRecord passwordRecord;
    protected IndexPairRecord defaultRowHeight;
    /**
     * Set only through setFormulaFlag. When true, writeRecords writes three extra BooleanRecords
     * and the password record.
     */
    private boolean useFormula;
    TextRecord footerRecord;

    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_NONE = 0;

    /**
     * Sentinel format argument meaning no explicit format index. setCellValueWithStyle then reuses
     * the existing cell's format or stores a CellToken without one.
     */
    protected static final int NO_VALUE = -999;

    /**
     * Written after the margins in writeRecords, and only when it is not null.
     */
    private GenericRecord dataFormat;

    // Marker value: keep the cell's current value and only change its format.
    protected static final transient Object KEEP_VALUE = new Object();

    /**
     * All three session methods delegate directly to the BoundSheetRecord passed to the
     * constructor.
     */
    protected String lookupName(String name) {
        return this.session.getString(name);
    }

    protected boolean isReady() {
        return this.session.isFlag();
    }

    protected void setStatus(String status) {
        this.session.setString(status);
    }

    /**
     * The row's fontIndex is its position. Both lists are padded with nulls up to that index so
     * their sizes stay equal. For example, with 3 rows, putting a row with index 5 adds slots 3, 4
     * and 5 and then stores the row at 5, replacing any row already there. The cell list of an
     * existing slot is left alone.
     */
    protected void putRow(CellFormatRecord row) throws SQLException {
        while(this.rowList.size() <= row.fontIndex) {
            this.rowList.add((Object)null);
            this.cellValues.add((Object)null);
        }

        this.rowList.set(row.fontIndex, row);
    }

    protected void addColumnInfo(PositionRecord columnInfo) {
        this.columnList.add(columnInfo);
    }

    protected void removeColumnInfo(PositionRecord columnInfo) {
        this.columnList.removeElement(columnInfo);
    }

    /**
     * Linear scan that returns the first span whose row..column range contains the column, or
     * null. When spans overlap, list order decides which one wins.
     */
    protected PositionRecord findColumn(int column) {
        for(int index = 0; index < this.columnList.size(); ++index) {
            PositionRecord columnInfo = (PositionRecord)this.columnList.get(index);
            if (columnInfo.row <= column && columnInfo.column >= column) {
                return columnInfo;
            }
        }

        return null;
    }

    protected void setDataFormat(GenericRecord record) throws SQLException {
        this.dataFormat = record;
    }

    protected void setPasswordRecord(PasswordRecord record) throws SQLException {
        this.passwordRecord = record;
    }

    /**
     * Only record.flag is kept; the record itself is not stored.
     */
    protected void setFormulaFlag(BooleanRecord record) throws SQLException {
        this.useFormula = record.flag;
    }

    /**
     * The sheet starts with zero rows and columns. sharedFormulas stays null until the first addSharedFormula,
     * and the single records stay null until set or defaulted in writeRecords.
     */
    protected SheetWriter(BiffContext context, BoundSheetRecord session, ViewSettingsRecord options) {
        // The sheet starts with no rows and a zero column count. Every list the edit methods touch
        // is created here, except sharedFormulas and the pending buffers initialised in their
        // field declarations.
        this.context = context;
        this.session = session;
        this.options = options;
        this.sheetSize = new DimensionsRecord(0, 0);
        this.columnList = new RecordList();
        this.rowList = new RecordList();
        this.cellValues = new RecordList();
        this.notes = new RecordList();
        this.hyperlinks = new RecordList();
        this.dataValidations = new RecordList();
        this.formatBlocks = new RecordList();
        this.dataValidationHeaders = new RecordList();
        this.mergeRanges = new RecordList();
    }

    /**
     * Copies only the two extents into the existing DimensionsRecord; the record passed in is not
     * kept.
     */
    protected void setSize(DimensionsRecord size) {
        this.sheetSize.firstRow = size.firstRow;
        this.sheetSize.lastRow = size.lastRow;
    }

    /**
     * The column count is sheetSize.lastRow, which setCellValueWithStyle raises to the widest
     * row's cell count.
     */
    protected int getColumnCount() {
        return this.sheetSize.lastRow;
    }

    /**
     * Counts row slots, null ones included, so it equals the highest created row index plus one.
     */
    protected int getRowCount() {
        return this.rowList.size();
    }

    /**
     * A null row slot makes the cast-and-field read throw a NullPointerException. That exception
     * is caught, so such rows fall back to the sheet-wide column count.
     */
    private int getRowCellCount(int row) {
        try {
            return ((CellFormatRecord)this.rowList.get(row)).formatIndex;
        } catch (NullPointerException e) {
            return this.getColumnCount();
        }
    }

    /**
     * Returns null for rows past the end, for rows with no cell list and for columns past the end
     * of that list. It never creates a row or a list.
     */
    protected CellInfo getCell(int row, int column) {
        if (row >= this.getRowCount()) {
            return null;
        } else {
            RecordList cells = (RecordList)this.cellValues.get(row);
            if (cells != null && cells.size() > column) {
                return (CellInfo)cells.get(column);
            } else {
                return null;
            }
        }
    }

    /**
     * Cells whose row is past rowList, or whose column is at or past the row's cell count, are
     * dropped without notice, so callers must create and widen the row first. For example, in a
     * row that allows 4 cells, putting column 2 into a row with no list creates the list, pads it
     * to [null, null] and stores the cell at index 2.
     */
    protected void putCell(CellInfo cell) {
        int row = cell.getColumn();
        if (row < this.getRowCount()) {
            int cellCount = this.getRowCellCount(row);
            int column = cell.getRow();
            if (column >= cellCount) {
                return;
            }

            RecordList cells = (RecordList)this.cellValues.get(row);
            if (cells == null) {
                cells = new RecordList(cellCount);
                this.cellValues.set(row, cells);
            }

            // Pads the list with nulls so set() has a slot; the list may be shorter than the row's
            // cell count.
            while(cells.size() <= column) {
                cells.add((Object)null);
            }

            cells.set(column, cell);
        }
    }

    /**
     * Opcode 131 goes to horizontalCenter and 132 to verticalCenter. Records with any other opcode
     * are ignored.
     */
    protected void setCentering(BooleanRecord record) {
        switch(record.opcode) {
            case 131:
                this.horizontalCenter = record;
                break;
            case 132:
                this.verticalCenter = record;
        }

    }

    /**
     * Each opcode selects one of the four margins and any other opcode is ignored. writeRecords
     * later skips a margin whose value equals its default.
     */
    protected void setMargin(DoubleRecord record) {
        switch(record.opcode) {
            case 38:
                this.leftMargin = record;
                break;
            case 39:
                this.rightMargin = record;
                break;
            case 40:
                this.topMargin = record;
                break;
            case 41:
                this.bottomMargin = record;
        }

    }

    protected void setCodeName(ByteRecord record) {
        this.codeName = record;
    }

    protected void setZoom(ZoomRecord record) {
        this.zoom = record;
    }

    protected void setPrintHeaders(BooleanRecord record) {
        this.printHeaders = record;
    }

    protected void setPrintGridlines(BooleanRecord record) {
        this.printGridlines = record;
    }

    protected void setGridSet(BooleanRecord record) {
        this.gridSet = record;
    }

    protected void setCalcMode(ShortRecord record) {
        this.calcMode = record;
    }

    protected void setCalcCount(ShortRecord record) {
        this.calcCount = record;
    }

    protected void setRefMode(ShortRecord record) {
        this.refMode = record;
    }

    protected void setIteration(BooleanRecord record) {
        this.iteration = record;
    }

    protected void setIterationDelta(DoubleRecord record) {
        this.iterationDelta = record;
    }

    protected void setSaveRecalc(BooleanRecord record) {
        this.saveRecalc = record;
    }

    protected void setGutsRecord(GutsRecord record) {
        this.gutsRecord = record;
    }

    protected void setSheetProperties(WindowFlagsRecord record) {
        this.sheetProperties = record;
    }

    protected void setDefaultColumnWidth(ShortRecord record) {
        this.defaultColumnWidth = record;
    }

    /**
     * Records whose secondIndex is 0 are ignored, so writeRecords falls back to
     * IndexPairRecord(285) unless a nonzero one was set.
     */
    protected void setDefaultRowHeight(IndexPairRecord record) {
        if (record.secondIndex != 0) {
            this.defaultRowHeight = record;
        }

    }

    protected void setHorizontalPageBreaks(HorizontalPageBreaksRecord record) {
        this.horizontalPageBreaks = record;
    }

    protected void setVerticalPageBreaks(VerticalPageBreaksRecord record) {
        this.verticalPageBreaks = record;
    }

    protected void setHeaderRecord(TextRecord record) {
        this.headerRecord = record;
    }

    protected void setFooterRecord(TextRecord record) {
        this.footerRecord = record;
    }

    protected void setWindow2Record(WindowRecord record) {
        this.window2Record = record;
    }

    /**
     * Creates a default window record from the context on first use. writeRecords calls this, so a
     * window record is always written.
     */
    protected WindowRecord ensureWindow2Record() {
        if (this.window2Record == null) {
            this.window2Record = new WindowRecord(this.context);
        }

        return this.window2Record;
    }

    protected void setPaneRecord(PaneRecord record) {
        this.paneRecord = record;
    }

    protected void setPageSetup(PageSetupRecord record) {
        this.pageSetup = record;
    }

    protected void setPhoneticRecord(PhoneticRecord record) {
        this.phoneticRecord = record;
    }

    /**
     * Hyperlinks are written, and shifted by the row and column edit methods, only in BIFF8.
     */
    protected void addHyperlink(HyperlinkRecord link) {
        this.hyperlinks.add(link);
    }

    protected void addFormatBlock(CellRecordList block) {
        this.formatBlocks.add(block);
    }

    /**
     * args[0] must be a ChartRecord; it is used to find a shape in the most recent drawing block.
     * The whole array becomes that shape's values, which writeFormatBlocks reads as object record,
     * text box and text record. Nothing happens when there is no block or no shape matches.
     */
    protected void setFormatArgs(Object[] args) throws SQLException {
        if (this.formatBlocks.size() > 0) {
            EscherRecord shape = ((CellRecordList)this.formatBlocks.get(this.formatBlocks.size() - 1)).findCell((ChartRecord)args[0]);
            if (shape != null) {
                shape.values = args;
            }
        }

    }

    /**
     * Every header is appended; only the one at index 0 is written by writeDataValidations.
     */
    protected void addDataValidationsRecord(DataValidationsRecord record) {
        if (record.firstIndex == -1 && this.formatBlocks.size() > 1) {
        }

        this.dataValidationHeaders.add(record);
    }

    /**
     * When a header exists, every empty cell in the validation's regions gets a null-value
     * CellToken, so the cell is present in its row.
     */
    protected void addDataValidation(DataValidationRecord block) {
        this.dataValidations.add(block);
        if (this.dataValidationHeaders.size() > 0) {
            CellRange[] regions = block.getRegions();

            for(int index = 0; index < regions.length; ++index) {
                this.fillEmptyCells(regions[index].firstRow, regions[index].firstColumn, regions[index].lastRow, regions[index].lastColumn, block);
            }
        }

    }

    /**
     * The loops take rows from the region's firstColumn..lastColumn and columns from its
     * firstRow..lastRow, matching how this class reads CellRange. Existing cells are kept, and
     * putCell drops positions outside existing rows or row widths.
     */
    private void fillEmptyCells(int firstColumn, int firstRow, int lastColumn, int lastRow, DataValidationRecord block) {
        for(int row = firstRow; row <= lastRow; ++row) {
            for(int column = firstColumn; column <= lastColumn; ++column) {
                if (this.getCell(row, column) == null) {
                    this.putCell(new CellToken(row, column, (Object)null));
                }
            }
        }

    }

    /**
     * Returns the first note at exactly this row and column, or null. setCellComment uses it to
     * update a note in place rather than add a second one.
     */
    private NoteRecord findHyperlink(int row, int column) {
        for(int index = 0; index < this.notes.size(); ++index) {
            NoteRecord note = (NoteRecord)this.notes.get(index);
            if (note.row == row && note.column == column) {
                return note;
            }
        }

        return null;
    }

    protected void addNote(NoteRecord note) {
        this.notes.add(note);
    }

    /**
     * The list is created on the first call.
     */
    protected void addSharedFormula(SharedFormulaRecord sharedFormula) {
        if (this.sharedFormulas == null) {
            this.sharedFormulas = new RecordList();
        } else {
            SharedFormulaRecord last = (SharedFormulaRecord)this.sharedFormulas.get(this.sharedFormulas.size() - 1);
        }

        this.sharedFormulas.add(sharedFormula);
    }

    /**
     * Only shared formula cells are considered, and each is given to the first shared formula range that
     * accepts it.
     */
    protected void applyFilter(FormulaCellRecord cell) {
        // A cell that no range accepts is left as it is.
        if (this.sharedFormulas != null && cell.isShared()) {
            Object found = null;

            for(int index = 0; index < this.sharedFormulas.size(); ++index) {
                SharedFormulaRecord sharedFormula = (SharedFormulaRecord)this.sharedFormulas.get(index);
                if (sharedFormula.addCellIfInRange(cell)) {
                    break;
                }
            }
        }

    }

    protected void walkFilters() {
        if (this.sharedFormulas != null) {
            for(int index = 0; index < this.sharedFormulas.size(); ++index) {
                SharedFormulaRecord sharedFormula = (SharedFormulaRecord)this.sharedFormulas.get(index);
            }
        }

    }

    /**
     * Appends the ranges themselves, not copies. Overlapping ranges are resolved only at write
     * time by dedupMerges.
     */
    protected void addMergeBlock(MergedCellsRecord block) {
        this.mergeRanges.addAll(block.ranges);
    }

    private void applyRowToMerges(int row) {
        for(int index = 0; index < this.mergeRanges.size(); ++index) {
            ((CellRange)this.mergeRanges.get(index)).visitFormat(row);
        }

    }

    private void removeMergeRow(int row) {
        for(int index = 0; index < this.mergeRanges.size(); ++index) {
            CellRange range = (CellRange)this.mergeRanges.get(index);
            if (range.firstColumn == row && range.lastColumn == row) {
                this.mergeRanges.removeAt(index);
            } else {
                range.visitCell(row);
            }
        }

    }

    private CellRange[] toMergeArray() {
        CellRange[] ranges = new CellRange[this.mergeRanges.size()];
        this.mergeRanges.copyInto(ranges);
        return ranges;
    }

    /**
     * Keeps ranges in list order and drops any range that intersects one already kept. For
     * example, with A covering rows 0–1 and columns 0–1, B covering rows 1–2 and columns 1–2, and
     * C disjoint from both, B is dropped and A and C remain. The field is replaced by the new
     * list.
     */
    private void dedupMerges() {
        RecordList kept = new RecordList(this.mergeRanges.size());

        for(int index = 0; index < this.mergeRanges.size(); ++index) {
            CellRange range = (CellRange)this.mergeRanges.get(index);
            boolean overlaps = false;

            for(int keptIndex = 0; keptIndex < kept.size(); ++keptIndex) {
                if (((CellRange)kept.get(keptIndex)).intersects(range)) {
                    overlaps = true;
                    break;
                }
            }

            if (!overlaps) {
                kept.add(range);
            }
        }

        this.mergeRanges = kept;
    }

    /**
     * Scans each merged area column by column, from firstRow to lastRow, and within a column from
     * row firstColumn to lastColumn. The first cell with a nonzero type keeps its value, and every
     * later valued cell is replaced by an empty CellToken. Ranges are not removed here.
     */
    private void splitOverlappingMerges() {
        for(int index = 0; index < this.mergeRanges.size(); ++index) {
            CellRange range = (CellRange)this.mergeRanges.get(index);
            boolean hasValue = false;

            for(int column = range.firstRow; column <= range.lastRow; ++column) {
                for(int row = range.firstColumn; row <= range.lastColumn; ++row) {
                    CellInfo cell = this.getCell(row, column);
                    if (cell != null && cell.getType() != 0) {
                        if (!hasValue) {
                            hasValue = true;
                        } else {
                            // only the first valued cell of a merged area is kept
                            this.putCell(new CellToken(row, column, (Object)null));
                        }
                    }
                }
            }
        }

    }

    /**
     * Spreads the border of a merged area's top-left format onto the cells along the area's edges.
     * Each derived format keeps only the base's border sides for the edges that cell lies on.
     * Example for rows 0–1 and columns 0–2: (0,0) keeps sides 4 and 2, (1,0) sides 4 and 3, (0,2)
     * sides 5 and 2, (0,1) side 2, (1,2) sides 5 and 3, and (1,1) side 3. Cells that are not on an
     * edge are untouched, and edge cells other than the top-left are replaced by cells with a null
     * value.
     */
    void splitBorderCells() {
        RecordList formats = new RecordList();

        for(int index = 0; index < this.mergeRanges.size(); ++index) {
            CellRange range = (CellRange)this.mergeRanges.get(index);
            CellInfo firstCell = this.getCell(range.firstColumn, range.firstRow);
            ExtendedFormatRecord baseFormat = null;
            if (firstCell instanceof RangeRecord) {
                baseFormat = this.context.getFormat(((RangeRecord)firstCell).attribute);
            } else if (firstCell instanceof IndexedToken) {
                baseFormat = this.context.getFormat(((IndexedToken)firstCell).tokenIndex);
            } else if (firstCell instanceof StyledAttribute) {
                baseFormat = ((StyledAttribute)firstCell).format;
            }

            // A range is skipped unless the top-left cell's format exists, has a border and has
            // its copied flag set. A top-left cell of any other class leaves baseFormat null, so
            // its range is skipped too.
            if (baseFormat == null || !baseFormat.hasBorder() || !baseFormat.copied) {
                continue;
            }

            // Every derived format starts as a copy of the base with side 1 set to style 0 and
            // colour 32767. The top-left copy also clears styleFlag and keeps sides 4 and 2. It
            // keeps side 3 only when the range is a single row and side 5 only when it is a single
            // column.
            ExtendedFormatRecord format = new ExtendedFormatRecord(baseFormat);
            format.styleFlag = 0;
            format.setBorder(1, 0, 32767);
            format.setBorder(4, baseFormat.getBorderStyle(4), baseFormat.getBorderColor(4));
            format.setBorder(2, baseFormat.getBorderStyle(2), baseFormat.getBorderColor(2));
            if (range.firstColumn == range.lastColumn) {
                format.setBorder(3, baseFormat.getBorderStyle(3), baseFormat.getBorderColor(3));
            }

            if (range.firstRow == range.lastRow) {
                format.setBorder(5, baseFormat.getBorderStyle(5), baseFormat.getBorderColor(5));
            }

            // Looks for an equal format already derived in this call; when one is found it is
            // reused, so cells with the same edges share one ExtendedFormatRecord object.
            int found = formats.indexOf(format);
            if (found != -1) {
                format = (ExtendedFormatRecord)formats.get(found);
            } else {
                formats.add(format);
            }

            CellToken cell;
            // A top-left StyledAttribute whose derived format is not registered in the context is
            // changed in place. When the format is registered, the cell is replaced by an
            // IndexedToken that keeps its value. Top-left cells of other classes are not
            // rewritten.
            if (firstCell instanceof StyledAttribute) {
                if (this.context.indexOfFormat(format) < 0) {
                    ((StyledAttribute)firstCell).format = format;
                } else {
                    cell = new IndexedToken(range.firstColumn, range.firstRow, firstCell.getValue(), this.context.indexOfFormat(format));
                    this.putCell(cell);
                }
            }

            this.getCell(range.lastColumn, range.lastRow);
            // Runs only when the range has more than one row. With several columns, the
            // bottom-left cell gets sides 4 and 3. The loop below gives each middle row of the
            // first column side 4, and also side 5 when the range is one column wide.
            if (range.firstColumn < range.lastColumn) {
                int row;
                if (range.firstRow != range.lastRow) {
                    format = new ExtendedFormatRecord(baseFormat);
                    format.setBorder(1, 0, 32767);
                    format.setBorder(4, baseFormat.getBorderStyle(4), baseFormat.getBorderColor(4));
                    format.setBorder(3, baseFormat.getBorderStyle(3), baseFormat.getBorderColor(3));
                    found = formats.indexOf(format);
                    if (found != -1) {
                        format = (ExtendedFormatRecord)formats.get(found);
                    } else {
                        formats.add(format);
                    }

                    // Registered formats are referenced by index through IndexedToken.
                    // Unregistered ones stay as objects inside StyledAttribute until written.
                    if (this.context.indexOfFormat(format) < 0) {
                        cell = new StyledAttribute(range.lastColumn, range.firstRow, (Object)null, format);
                    } else {
                        cell = new IndexedToken(range.lastColumn, range.firstRow, (Object)null, this.context.indexOfFormat(format));
                    }

                    this.putCell(cell);
                }

                // Middle rows only; the first and last rows of the first column are handled by the
                // corner cells.
                for(row = range.firstColumn + 1; row < range.lastColumn; ++row) {
                    format = new ExtendedFormatRecord(baseFormat);
                    format.setBorder(1, 0, 32767);
                    format.setBorder(4, baseFormat.getBorderStyle(4), baseFormat.getBorderColor(4));
                    if (range.firstRow == range.lastRow) {
                        format.setBorder(5, baseFormat.getBorderStyle(5), baseFormat.getBorderColor(5));
                    }

                    found = formats.indexOf(format);
                    if (found != -1) {
                        format = (ExtendedFormatRecord)formats.get(found);
                    } else {
                        formats.add(format);
                    }

                    if (this.context.indexOfFormat(format) < 0) {
                        cell = new StyledAttribute(row, range.firstRow, (Object)null, format);
                    } else {
                        cell = new IndexedToken(row, range.firstRow, (Object)null, this.context.indexOfFormat(format));
                    }

                    this.putCell(cell);
                }
            }

            // Runs only when the range has more than one column. With several rows, the top-right
            // cell gets sides 5 and 2, and middle rows of the last column get side 5. Middle
            // columns of the first row get side 2, and also side 3 when the range is one row high.
            if (range.firstRow < range.lastRow) {
                int position;
                if (range.firstColumn != range.lastColumn) {
                    format = new ExtendedFormatRecord(baseFormat);
                    format.setBorder(1, 0, 32767);
                    format.setBorder(5, baseFormat.getBorderStyle(5), baseFormat.getBorderColor(5));
                    format.setBorder(2, baseFormat.getBorderStyle(2), baseFormat.getBorderColor(2));
                    found = formats.indexOf(format);
                    if (found != -1) {
                        format = (ExtendedFormatRecord)formats.get(found);
                    } else {
                        formats.add(format);
                    }

                    if (this.context.indexOfFormat(format) < 0) {
                        cell = new StyledAttribute(range.firstColumn, range.lastRow, (Object)null, format);
                    } else {
                        cell = new IndexedToken(range.firstColumn, range.lastRow, (Object)null, this.context.indexOfFormat(format));
                    }

                    this.putCell(cell);
                }

                for(position = range.firstColumn + 1; position < range.lastColumn; ++position) {
                    format = new ExtendedFormatRecord(baseFormat);
                    format.setBorder(1, 0, 32767);
                    format.setBorder(5, baseFormat.getBorderStyle(5), baseFormat.getBorderColor(5));
                    found = formats.indexOf(format);
                    if (found != -1) {
                        format = (ExtendedFormatRecord)formats.get(found);
                    } else {
                        formats.add(format);
                    }

                    if (this.context.indexOfFormat(format) < 0) {
                        cell = new StyledAttribute(position, range.lastRow, (Object)null, format);
                    } else {
                        cell = new IndexedToken(position, range.lastRow, (Object)null, this.context.indexOfFormat(format));
                    }

                    this.putCell(cell);
                }

                // Top edge, between the first and last column.
                for(position = range.firstRow + 1; position < range.lastRow; ++position) {
                    format = new ExtendedFormatRecord(baseFormat);
                    format.setBorder(1, 0, 32767);
                    format.setBorder(2, baseFormat.getBorderStyle(2), baseFormat.getBorderColor(2));
                    if (range.firstColumn == range.lastColumn) {
                        format.setBorder(3, baseFormat.getBorderStyle(3), baseFormat.getBorderColor(3));
                    }

                    found = formats.indexOf(format);
                    if (found != -1) {
                        format = (ExtendedFormatRecord)formats.get(found);
                    } else {
                        formats.add(format);
                    }

                    if (this.context.indexOfFormat(format) < 0) {
                        cell = new StyledAttribute(range.firstColumn, position, (Object)null, format);
                    } else {
                        cell = new IndexedToken(range.firstColumn, position, (Object)null, this.context.indexOfFormat(format));
                    }

                    this.putCell(cell);
                }
            }

            // Any range larger than one cell. The bottom-right cell gets sides 5 and 3, plus side
            // 2 for a single row and side 4 for a single column. The loop then gives the middle
            // columns of the last row side 3, plus side 2 when the range is one row high.
            if (range.firstRow < range.lastRow || range.firstColumn < range.lastColumn) {
                format = new ExtendedFormatRecord(baseFormat);
                format.setBorder(1, 0, 32767);
                format.setBorder(5, baseFormat.getBorderStyle(5), baseFormat.getBorderColor(5));
                format.setBorder(3, baseFormat.getBorderStyle(3), baseFormat.getBorderColor(3));
                if (range.firstColumn == range.lastColumn) {
                    format.setBorder(2, baseFormat.getBorderStyle(2), baseFormat.getBorderColor(2));
                }

                if (range.firstRow == range.lastRow) {
                    format.setBorder(4, baseFormat.getBorderStyle(4), baseFormat.getBorderColor(4));
                }

                found = formats.indexOf(format);
                if (found != -1) {
                    format = (ExtendedFormatRecord)formats.get(found);
                } else {
                    formats.add(format);
                }

                if (this.context.indexOfFormat(format) < 0) {
                    cell = new StyledAttribute(range.lastColumn, range.lastRow, (Object)null, format);
                } else {
                    cell = new IndexedToken(range.lastColumn, range.lastRow, (Object)null, this.context.indexOfFormat(format));
                }

                this.putCell(cell);

                for(int position = range.firstRow + 1; position < range.lastRow; ++position) {
                    ExtendedFormatRecord sideFormat = new ExtendedFormatRecord(baseFormat);
                    sideFormat.setBorder(1, 0, 32767);
                    sideFormat.setBorder(3, baseFormat.getBorderStyle(3), baseFormat.getBorderColor(3));
                    if (range.firstColumn == range.lastColumn) {
                        sideFormat.setBorder(2, baseFormat.getBorderStyle(2), baseFormat.getBorderColor(2));
                    }

                    int sideFound = formats.indexOf(sideFormat);
                    if (sideFound != -1) {
                        sideFormat = (ExtendedFormatRecord)formats.get(sideFound);
                    } else {
                        formats.add(sideFormat);
                    }

                    CellToken sideCell;
                    if (this.context.indexOfFormat(sideFormat) < 0) {
                        sideCell = new StyledAttribute(range.lastColumn, position, (Object)null, sideFormat);
                    } else {
                        sideCell = new IndexedToken(range.lastColumn, position, (Object)null, this.context.indexOfFormat(sideFormat));
                    }

                    this.putCell(sideCell);
                }
            }
        }

    }

    /**
     * Rewrites every stored format index after the format table is renumbered: column info, row
     * parent styles, and cells below each row's formatIndex. StyledAttribute holds a format object
     * rather than an index.
     */
    void remapStyleIndices(IndexMapper xfMapper, IndexMapper secondMapper, IndexMapper thirdMapper) {
        // Column format indexes are remapped first. Row parent styles and cell indexes follow.
        int index;
        PositionRecord columnInfo;
        for(index = 0; index < this.columnList.size(); ++index) {
            columnInfo = (PositionRecord)this.columnList.get(index);
            columnInfo.index = xfMapper.remap(columnInfo.index);
        }

        // Cells are fetched by each row's fontIndex and only up to its cell count; null row slots
        // are skipped.
        if (this.rowList != null) {
            for(index = 0; index < this.rowList.size(); ++index) {
                CellFormatRecord row = (CellFormatRecord)this.rowList.get(index);
                if (row != null) {
                    row.parentStyle = xfMapper.remap(row.parentStyle);

                    // RangeRecord and IndexedToken cells carry indexes and are remapped. A
                    // StyledAttribute keeps its format object, which is resolved to an index only
                    // when it is written.
                    for(int column = 0; column < row.formatIndex; ++column) {
                        CellInfo cell = this.getCell(row.fontIndex, column);
                        if (cell instanceof RangeRecord) {
                            RangeRecord record = (RangeRecord)cell;
                            record.attribute = xfMapper.remap(record.attribute);
                        } else if (cell instanceof IndexedToken) {
                            IndexedToken token = (IndexedToken)cell;
                            token.tokenIndex = xfMapper.remap(token.tokenIndex);
                        } else if (cell instanceof StyledAttribute) {
                        }
                    }
                }
            }
        }

    }

    /**
     * When options.scope is 32, only the drawing blocks are written. Otherwise the full sheet
     * stream is written: settings records, column records, rows, drawings, notes, window and the
     * trailing records.
     */
    protected void writeRecords(ByteArrayBuilder out) throws SQLException {
        if (this.options.scope != 32) {
            this.options.writeRecord(out, this.context);
            // Rounds the row count up to whole blocks of 32. For example, 70 rows give 2 blocks,
            // and the remainder of 6 adds a third.
            int blockCount = this.getRowCount() / 32;
            if (this.getRowCount() % 32 != 0) {
                ++blockCount;
            }

            // The offset table is written once as a placeholder. Its position is kept in reserved,
            // so the finished table can be copied over it once every block position is known.
            OffsetTableRecord offsets = new OffsetTableRecord(this.getRowCount());
            offsets.reserved = out.position();
            offsets.writeRecord(out, this.context);
            // Each record that was never set gets a default, which is stored back into its field,
            // so a second writeRecords reuses the same objects.
            if (this.calcMode == null) {
                this.calcMode = new ShortRecord(13, (short)1);
            }

            this.calcMode.writeRecord(out, this.context);
            if (this.calcCount == null) {
                this.calcCount = new ShortRecord(12, (short)100);
            }

            this.calcCount.writeRecord(out, this.context);
            if (this.refMode == null) {
                this.refMode = new ShortRecord(15, (short)1);
            }

            this.refMode.writeRecord(out, this.context);
            if (this.iteration == null) {
                this.iteration = new BooleanRecord(17, false);
            }

            this.iteration.writeRecord(out, this.context);
            if (this.iterationDelta == null) {
                this.iterationDelta = new DoubleRecord(16, 1.0E-3D);
            }

            this.iterationDelta.writeRecord(out, this.context);
            if (this.saveRecalc == null) {
                this.saveRecalc = new BooleanRecord(95, true);
            }

            this.saveRecalc.writeRecord(out, this.context);
            if (this.printHeaders == null) {
                this.printHeaders = new BooleanRecord(42, false);
            }

            this.printHeaders.writeRecord(out, this.context);
            if (this.printGridlines == null) {
                this.printGridlines = new BooleanRecord(43, false);
            }

            this.printGridlines.writeRecord(out, this.context);
            if (this.gridSet == null) {
                this.gridSet = new BooleanRecord(130, true);
            }

            this.gridSet.writeRecord(out, this.context);
            if (this.gutsRecord == null) {
                this.gutsRecord = new GutsRecord();
            }

            this.gutsRecord.writeRecord(out, this.context);
            if (this.defaultRowHeight == null) {
                this.defaultRowHeight = new IndexPairRecord(285);
            }

            this.defaultRowHeight.writeRecord(out, this.context);
            if (this.sheetProperties == null) {
                this.sheetProperties = new WindowFlagsRecord();
            }

            this.sheetProperties.writeRecord(out, this.context);
            // Page break records are written only when they hold at least one break.
            if (this.horizontalPageBreaks != null && this.horizontalPageBreaks.values.size() > 0) {
                this.horizontalPageBreaks.writeRecord(out, this.context);
            }

            if (this.verticalPageBreaks != null && this.verticalPageBreaks.ruleIndexes.size() > 0) {
                this.verticalPageBreaks.writeRecord(out, this.context);
            }

            if (this.headerRecord == null) {
                this.headerRecord = new TextRecord(20, (String)null);
            }

            this.headerRecord.writeRecord(out, this.context);
            if (this.footerRecord == null) {
                this.footerRecord = new TextRecord(21, (String)null);
            }

            this.footerRecord.writeRecord(out, this.context);
            if (this.horizontalCenter == null) {
                this.horizontalCenter = new BooleanRecord(131, false);
            }

            this.horizontalCenter.writeRecord(out, this.context);
            if (this.verticalCenter == null) {
                this.verticalCenter = new BooleanRecord(132, false);
            }

            this.verticalCenter.writeRecord(out, this.context);
            // A margin is written only when it was set and differs from its default: 0.75 for left
            // and right, 1.0 for top and bottom.
            if (this.leftMargin != null && this.leftMargin.value != 0.75D) {
                this.leftMargin.writeRecord(out, this.context);
            }

            if (this.rightMargin != null && this.rightMargin.value != 0.75D) {
                this.rightMargin.writeRecord(out, this.context);
            }

            if (this.topMargin != null && this.topMargin.value != 1.0D) {
                this.topMargin.writeRecord(out, this.context);
            }

            if (this.bottomMargin != null && this.bottomMargin.value != 1.0D) {
                this.bottomMargin.writeRecord(out, this.context);
            }

            if (this.dataFormat != null) {
                this.dataFormat.writeRecord(out, this.context);
            }

            if (this.pageSetup == null) {
                this.pageSetup = new PageSetupRecord(this.context);
            }

            this.pageSetup.writeRecord(out, this.context);
            // The three records with opcodes 18, 221 and 99, and passwordRecord, are written only when
            // the formula flag was set.
            if (this.useFormula) {
                BooleanRecord firstRecord = new BooleanRecord(18, this.useFormula);
                firstRecord.writeRecord(out, this.context);
                BooleanRecord record = new BooleanRecord(221, this.useFormula);
                record.writeRecord(out, this.context);
                record = new BooleanRecord(99, this.useFormula);
                record.writeRecord(out, this.context);
                if (this.passwordRecord != null) {
                    this.passwordRecord.writeRecord(out, this.context);
                }
            }

            // Marks where the column section starts; it is stored in the offset table before that
            // table is patched.
            offsets.flags = out.position();
            if (this.defaultColumnWidth == null) {
                this.defaultColumnWidth = new ShortRecord(85, (short)8);
            }

            this.defaultColumnWidth.writeRecord(out, this.context);

            for(int index = 0; index < this.columnList.size(); ++index) {
                PositionRecord columnInfo = (PositionRecord)this.columnList.get(index);
                // At most 256 column info records are written; any spans beyond that stay in the
                // list but are not output.
                if (index >= 256) {
                    break;
                }

                columnInfo.writeRecord(out, this.context);
            }

            this.sheetSize.writeRecord(out, this.context);

            int firstRow = 0;

            // rows are written in blocks of 32, each block followed by its cell offset record
            for(int block = 0; block < blockCount; ++block) {
                int rowsInBlock = 32;
                if (firstRow + rowsInBlock > this.getRowCount()) {
                    rowsInBlock = this.getRowCount() - firstRow;
                }

                int blockStart = out.position();
                int firstCellsOffset = -1;

                int rowIndex;
                CellFormatRecord row;
                // All row records of the block come first. firstCellsOffset is the position just
                // after the first non-null row record, or stays -1 when every row in the block is
                // null.
                for(rowIndex = 0; rowIndex < rowsInBlock; ++rowIndex) {
                    row = (CellFormatRecord)this.rowList.get(firstRow + rowIndex);
                    if (row != null) {
                        row.writeRecord(out, this.context);
                        if (firstCellsOffset < 0) {
                            firstCellsOffset = out.position();
                        }
                    }
                }

                IntSet cellOffsets = new IntSet();

                // Then the cells of each non-null row follow, in the same order, and the starting
                // position of each row's cells goes into cellOffsets.
                for(rowIndex = 0; rowIndex < rowsInBlock; ++rowIndex) {
                    row = (CellFormatRecord)this.rowList.get(firstRow + rowIndex);
                    if (row != null) {
                        cellOffsets.add(out.position());
                        this.writeRowCells(row, out);
                    }
                }

                // The table entry for this block is the position of its DbCellRecord. That record
                // receives its own position, the block start, the first cells offset and the
                // per-row cell positions.
                offsets.setEntry(firstRow / 32, out.position());
                (new DbCellRecord(out.position(), blockStart, firstCellsOffset, cellOffsets)).writeRecord(out, this.context);
                firstRow += 32;
            }

            // The offset table is now complete. Its bytes are copied into the buffer starting four
            // bytes past the placeholder position, overwriting the values written earlier.
            byte[] offsetBytes = offsets.serialize(this.context);
            ArrayUtil.copyBytes(offsetBytes, out.getBuffer(), offsets.reserved + 4);
            this.writeFormatBlocks(out);
            int index;
            if (this.notes.size() > 0) {
                for(index = 0; index < this.notes.size(); ++index) {
                    ((NoteRecord)this.notes.get(index)).writeBody(out, this.context);
                }
            }

            this.ensureWindow2Record().writeRecord(out, this.context);
            // A pane record is written only when minIndex or maxIndex is nonzero. Selection
            // records follow for pane 3, pane 1 when minIndex is set, pane 2 when maxIndex is set,
            // and pane 0 when both are set. Without a split, only the pane 3 selection is written.
            if (this.paneRecord != null && (this.paneRecord.minIndex != 0 || this.paneRecord.maxIndex != 0)) {
                this.paneRecord.writeRecord(out, this.context);
                (new SelectionRecord((byte)3, 0, 0)).writeRecord(out, this.context);
                if (this.paneRecord.minIndex != 0) {
                    (new SelectionRecord((byte)1, 0, this.paneRecord.minIndex)).writeRecord(out, this.context);
                }

                if (this.paneRecord.maxIndex != 0) {
                    (new SelectionRecord((byte)2, this.paneRecord.maxIndex, 0)).writeRecord(out, this.context);
                    if (this.paneRecord.minIndex != 0) {
                        (new SelectionRecord((byte)0, this.paneRecord.maxIndex, this.paneRecord.minIndex)).writeRecord(out, this.context);
                    }
                }
            } else {
                (new SelectionRecord((byte)3, 0, 0)).writeRecord(out, this.context);
            }

            // BIFF8 always gets a phonetic record, defaulted when none was set.
            if (this.context.isBiff8()) {
                if (this.phoneticRecord == null) {
                    this.phoneticRecord = new PhoneticRecord();
                }

                this.phoneticRecord.writeRecord(out, this.context);
            }

            // A zoom record is written only when it was set to a value other than 100 percent.
            if (this.zoom != null && this.zoom.getPercent() != 100) {
                this.zoom.writeRecord(out, this.context);
            }

            // merged ranges are written at most 1027 per record
            int chunkSize = 1027;
            int start;
            MergedCellsRecord mergeBlock;
            // dedupMerges and splitOverlappingMerges change the stored sheet itself, not only the
            // output. Surviving ranges are chunked, so 2100 ranges give records of 1027, 1027 and
            // 46 ranges.
            if (this.mergeRanges.size() > 0) {
                this.dedupMerges();
                this.splitOverlappingMerges();
                start = 0;

                while(true) {
                    if (start >= this.mergeRanges.size()) {
                        break;
                    }

                    int count = chunkSize;
                    if (start + chunkSize > this.mergeRanges.size()) {
                        count = this.mergeRanges.size() - start;
                    }

                    mergeBlock = new MergedCellsRecord(this.mergeRanges, start, count);
                    // A MergedCellsRecord is built for every chunk but written only in BIFF8.
                    if (this.context.isBiff8()) {
                        mergeBlock.writeRecord(out, this.context);
                    }

                    start += chunkSize;
                }
            }

            if (this.context.isBiff8()) {
                for(index = 0; index < this.hyperlinks.size(); ++index) {
                    ((HyperlinkRecord)this.hyperlinks.get(index)).writeRecord(out, this.context);
                }
            }

            if (this.codeName != null) {
                this.codeName.writeRecord(out, this.context);
            }

            // Data validations are written only in BIFF8, and the stream then ends with a
            // PlaceholderRecord of opcode 10.
            if (this.context.isBiff8()) {
                this.writeDataValidations(out);
            }

            (new PlaceholderRecord(10)).writeRecord(out, this.context);
        } else {
            // Scope 32 skips every sheet and cell record and emits only the drawing blocks.
            this.writeFormatBlocks(out);
        }
    }

    /**
     * Two passes. The first writes each block, records block.offset, and for each shape with
     * values records its dataLength as the bytes written since the block's start minus the shape's
     * headerLength, measured before that shape's object, text box and text records. The second
     * pass writes each dataLength into the buffer at block.offset + headerLength + 4, so the
     * blocks must already be in the buffer.
     */
    private void writeFormatBlocks(ByteArrayBuilder out) throws SQLException {
        int index;
        for(index = 0; index < this.formatBlocks.size(); ++index) {
            CellRecordList block = (CellRecordList)this.formatBlocks.get(index);
            block.offset = out.position();
            block.writeRecord(out, this.context);

            for(int cellIndex = 0; cellIndex < block.size(); ++cellIndex) {
                EscherRecord shape = block.getCell(cellIndex);
                if (shape.values != null) {
                    shape.dataLength = out.position() - block.offset - shape.headerLength;
                    ChartRecord objectRecord = (ChartRecord)shape.values[0];
                    CellRecordList textBox = (CellRecordList)shape.values[1];
                    SSTRecord textRecord = (SSTRecord)shape.values[2];
                    if (objectRecord != null) {
                        objectRecord.writeRecord(out, this.context);
                    }

                    if (textBox != null) {
                        textBox.writeRecord(out, this.context);
                    }

                    if (textRecord != null) {
                        textRecord.writeBody(out, this.context);
                    }
                }
            }
        }

        // patch the data lengths written above
        for(index = 0; index < this.formatBlocks.size(); ++index) {
            CellRecordList block = (CellRecordList)this.formatBlocks.get(index);

            for(int cellIndex = 0; cellIndex < block.size(); ++cellIndex) {
                EscherRecord shape = block.getCell(cellIndex);
                if (shape.values != null) {
                    out.putInt(block.offset + shape.headerLength + 4, shape.dataLength);
                }
            }
        }

    }

    /**
     * The header counts the data validations. It is created once with firstIndex -1 and kept in dataValidationHeaders,
     * so later calls reuse it and refresh lastIndex. Only that first header is written.
     */
    private void writeDataValidations(ByteArrayBuilder out) throws SQLException {
        // Nothing is written when there are no validations, even if headers were added.
        if (this.dataValidations.size() > 0) {
            DataValidationsRecord header;
            if (this.dataValidationHeaders.size() == 0) {
                header = new DataValidationsRecord(-1, this.dataValidations.size());
                this.dataValidationHeaders.add(header);
            } else {
                header = (DataValidationsRecord)this.dataValidationHeaders.get(0);
                header.lastIndex = this.dataValidations.size();
            }

            header.writeRecord(out, this.context);

            for(int index = 0; index < this.dataValidations.size(); ++index) {
                ((DataValidationRecord)this.dataValidations.get(index)).writeRecord(out, this.context);
            }
        }

    }

    /**
     * Consecutive cells of the same kind are batched. For example, for cells [RK, RK, blank,
     * text], the first change of kind flushes nothing and the two RK cells are queued. The blank
     * flushes them as one MultiCellRecord and is queued itself. The text flushes the blank as a
     * single BlankRecord and is written at once. The final flush writes anything still queued.
     */
    private void writeRowCells(CellFormatRecord row, ByteArrayBuilder out) {
        this.pendingCells.clear();
        int currentKind = 0;

        for(int column = 0; column < row.formatIndex; ++column) {
            CellInfo cell = this.getCell(row.fontIndex, column);
            // 1: blank cell, 2: cell encodable as RK number, 0: any other cell
            int kind;
            if (BlankRecord.isBlank(cell)) {
                kind = 1;
            } else if (RkNumber.encodeInto(this.flagBuffer, cell, this.context)) {
                kind = 2;
            } else {
                kind = 0;
            }

            // A change of kind flushes the previous run before this cell is handled, so runs never
            // mix kinds and cell order is kept.
            if (currentKind != kind) {
                this.flushPendingCells(out);
                currentKind = kind;
            }

            switch(kind) {
                case 1:
                    this.pendingValues.add(cell);
                    break;
                case 2:
                    // The RK encoding is copied out of flagBuffer at once, because the next
                    // encodeInto call overwrites it.
                    this.pendingCells.add((Object)new Object[]{cell, new Integer(this.flagBuffer[0])});
                    break;
                default:
                    this.writeCell(cell, out);
            }
        }

        this.flushPendingCells(out);
    }

    /**
     * RangeRecord cells write themselves. A CellToken is turned into a record chosen by the class
     * of its value, using the format from getCellFormat. A null cell writes nothing.
     */
    private void writeCell(CellInfo cell, ByteArrayBuilder out) {
        if (cell != null) {
            if (cell instanceof RangeRecord) {
                ((RangeRecord)cell).writeRecord(out, this.context);
                // A formula cell of type 12 with a String value is followed by a TextRecord of
                // opcode 519 carrying that string.
                if (cell instanceof FormulaCellRecord && ((FormulaCellRecord)cell).getType() == 12 && cell.getValue() instanceof String) {
                    TextRecord stringRecord = new TextRecord(519, (String)cell.getValue());
                    stringRecord.writeRecord(out, this.context);
                }
            } else if (cell instanceof CellToken) {
                Object value = cell.getValue();
                // A CellToken with a null value is written only when isReferenceOperand accepts
                // it, and then as a BlankRecord that keeps its format.
                if (value != null || CellToken.isReferenceOperand(cell)) {
                    int format = this.getCellFormat(cell);
                    RangeRecord record;
                    if (value == null) {
                        record = new BlankRecord(cell, format);
                    } else if (value instanceof Number || value instanceof Date) {
                        record = new NumberRecord(cell, format);
                    } else if (value instanceof Boolean) {
                        record = new BoolErrRecord(cell, format);
                    } else {
                        String text;
                        try {
                            // When conversion with the context's encoding throws, the exception's
                            // text is written as the label.
                            text = ValueConverter.asString(value, this.context.getEncoding());
                        } catch (SQLException e) {
                            text = e.toString();
                        }

                        if (this.context.isBiff8()) {
                            // In BIFF8 a string found in the shared string table becomes a
                            // SharedStringRecord. A string not found there, and every string in
                            // other versions, becomes a LabelRecord.
                            int stringIndex = this.context.sharedStringIndex(text);
                            if (stringIndex >= 0) {
                                record = new SharedStringRecord(cell, format, stringIndex, this.context);
                            } else {
                                record = new LabelRecord(cell, format, text);
                            }
                        } else {
                            record = new LabelRecord(cell, format, text);
                        }
                    }

                    record.writeRecord(out, this.context);
                }
            }
        }

    }

    /**
     * The cell must not be null. An explicit index wins. A StyledAttribute is looked up by format
     * object. A negative result falls back to the default the context picks for the value.
     */
    protected int getCellFormat(CellInfo cell) {
        int format = -1;
        if (cell instanceof RangeRecord) {
            format = ((RangeRecord)cell).attribute;
        } else if (cell instanceof IndexedToken) {
            format = ((IndexedToken)cell).tokenIndex;
        } else if (cell instanceof StyledAttribute) {
            format = this.context.indexOfFormat(((StyledAttribute)cell).format);
        }

        if (format < 0) {
            format = this.context.valueIndex(cell.getValue());
        }

        return format;
    }

    /**
     * Both pending runs are emptied. Two or more entries are combined into one record, and a
     * single entry is written as its own RkNumber or BlankRecord. setCellValueWithStyle adds
     * strings to the shared string table before they reach this point.
     */
    private void flushPendingCells(ByteArrayBuilder out) {
        int index;
        if (this.pendingCells.size() > 0) {
            if (this.pendingCells.size() >= 2) {
                (new MultiCellRecord(this.pendingCells, this)).writeRecord(out, this.context);
            } else {
                for(index = 0; index < this.pendingCells.size(); ++index) {
                    Object[] entry = (Object[])this.pendingCells.get(index);
                    CellInfo cell = (CellInfo)entry[0];

                    RkNumber number;
                    if (cell instanceof RkNumber) {
                        number = (RkNumber)cell;
                    } else {
                        // A lone RK cell is rebuilt as an RkNumber with the encoding saved in
                        // writeRowCells, unless it already is one.
                        number = new RkNumber(cell, this.getCellFormat(cell), ((Number)entry[1]).intValue());
                    }

                    this.writeCell(number, out);
                }
            }

            this.pendingCells.clear();
        }

        if (this.pendingValues.size() > 0) {
            if (this.pendingValues.size() >= 2) {
                (new MulBlankRecord(this.pendingValues, this)).writeRecord(out, this.context);
            } else {
                for(index = 0; index < this.pendingValues.size(); ++index) {
                    CellInfo cell = (CellInfo)this.pendingValues.get(index);

                    BlankRecord blank;
                    if (cell instanceof BlankRecord) {
                        blank = (BlankRecord)cell;
                    } else {
                        blank = new BlankRecord(cell, this.getCellFormat(cell));
                    }

                    this.writeCell(blank, out);
                }
            }

            this.pendingValues.clear();
        }

    }

    /**
     * Columns at or above 256 throw. A column without a span gets a new single-column span, and a
     * width of zero or less becomes 8. A single-column span just takes the new width. A wider span
     * is split: for span 2..6, setting column 4 to width 20 leaves spans 2..3, 5..6 and a new 4..4
     * with width 20. A width equal to the current one, or zero or less, changes nothing for an
     * existing span.
     */
    protected void setColumnWidth(int column, int width) throws SQLException {
        if (column >= 256) {
            throw SQLState.SQLException("A sheet can't have more than 256 columns.", 139264);
        } else {
            PositionRecord columnInfo = this.findColumn(column);
            if (columnInfo == null) {
                if (width <= 0) {
                    width = 8;
                }

                this.addColumnInfo(new PositionRecord(column, width, this.context));
            } else if (width != columnInfo.outlineLevel && width > 0) {
                if (columnInfo.row == columnInfo.column) {
                    columnInfo.outlineLevel = width;
                } else {
                    this.removeColumnInfo(columnInfo);
                    if (columnInfo.row < column) {
                        this.addColumnInfo(new PositionRecord(columnInfo, columnInfo.row, column - 1));
                    }

                    if (columnInfo.column > column) {
                        this.addColumnInfo(new PositionRecord(columnInfo, column + 1, columnInfo.column));
                    }

                    PositionRecord widthInfo = new PositionRecord(columnInfo, column, column);
                    widthInfo.outlineLevel = width;
                    this.addColumnInfo(widthInfo);
                }
            }

        }
    }

    /**
     * Rows at or above 65536 throw. A missing row is created with NO_STYLE and stored by putRow,
     * which extends both parallel lists.
     */
    private CellFormatRecord getOrCreateRow(int rowIndex) throws SQLException {
        if (rowIndex >= 65536) {
            throw SQLState.SQLException("A sheet can't have more than 65536 rows.", 139264);
        } else {
            CellFormatRecord row = null;
            if (rowIndex < this.rowList.size()) {
                row = (CellFormatRecord)this.rowList.get(rowIndex);
            }

            if (row == null) {
                row = new CellFormatRecord(rowIndex, CellFormatRecord.NO_STYLE, false);
                this.putRow(row);
            }

            return row;
        }
    }

    /**
     * Creates the row when missing and passes the value to setStyleIndex unchanged. applyBorders
     * supplies twips.
     */
    protected void setRowHeight(int row, int height) throws SQLException {
        this.getOrCreateRow(row).setStyleIndex(height);
    }

    protected void setRowHidden(int row, boolean hidden) throws SQLException {
        this.getOrCreateRow(row).setHidden(hidden);
    }

    /**
     * Stores the value without an explicit format; see the NO_VALUE handling in
     * setCellValueWithStyle.
     */
    protected void setCellValue(int row, int column, Object value) throws SQLException {
        this.setCellValueWithStyle(row, column, value, NO_VALUE);
    }

    /**
     * The order matters here. The row is created and widened before putCell, because putCell drops
     * cells beyond the row's formatIndex. Borders from a StyledValue are applied only after
     * the cell is stored, because applyBorders reads that cell's current format.
     */
    protected void setCellValueWithStyle(int row, int column, Object value, int format) throws SQLException {
        // Columns at or above 256 throw before anything is created.
        if (column >= 256) {
            throw SQLState.SQLException("A sheet can't have more than 256 columns.", 139264);
        } else {
            CellFormatRecord rowRecord = this.getOrCreateRow(row);
            if (column >= rowRecord.formatIndex) {
                rowRecord.formatIndex = column + 1;
            }

            // The row count extent follows rowList's size, and the column count extent follows the
            // widest row, so both only grow here.
            if (this.sheetSize.firstRow < this.rowList.size()) {
                this.sheetSize.firstRow = this.rowList.size();
            }

            if (this.sheetSize.lastRow < rowRecord.formatIndex) {
                this.sheetSize.lastRow = rowRecord.formatIndex;
            }

            RecordList properties = null;
            // A StyledValue is unwrapped. Its styles are kept aside for applyBorders after the
            // plain value is stored.
            if (value instanceof StyledValue) {
                StyledValue holder = (StyledValue)value;
                value = holder.value;
                properties = holder.styles;
            }

            // In BIFF8 every non-empty string is added to the shared string table before the cell
            // is stored, and an empty string becomes a null value.
            if (this.context.isBiff8() && value instanceof String) {
                String text = (String)value;
                if (text.length() > 0) {
                    this.context.addSharedString(text);
                } else {
                    value = null;
                }
            }

            CellToken cell;
            // An explicit format with a real value gives an IndexedToken directly. Every other
            // case looks at the existing cell first.
            if (format != NO_VALUE && value != KEEP_VALUE) {
                cell = new IndexedToken(row, column, value, format);
            } else {
                CellInfo existing = this.getCell(row, column);
                // KEEP_VALUE takes the existing cell's value, or null when there is no cell. For
                // example, setCellHorizontalAlign passes KEEP_VALUE with a new index and gets an
                // IndexedToken that keeps the old value with the new format.
                if (value == KEEP_VALUE) {
                    if (existing == null) {
                        value = null;
                    } else {
                        value = existing.getValue();
                    }
                }

                // Without an explicit format, an existing cell that isReferenceOperand accepts
                // passes its format to the new cell, so rewriting its value does not lose styling.
                if (format == NO_VALUE && existing != null && CellToken.isReferenceOperand(existing)) {
                    format = this.getCellFormat(existing);
                }

                if (format == NO_VALUE) {
                    cell = new CellToken(row, column, value);
                } else {
                    cell = new IndexedToken(row, column, value, format);
                }
            }

            this.putCell(cell);
            if (properties != null) {
                this.applyBorders(row, column, properties);
            }

        }
    }

    /**
     * Format lookup order: a cell accepted by isReferenceOperand, then the row's parent style,
     * then the covering column span, then the context's default for the cell's value. The row is
     * created as a side effect, which is why rows at or above 65536 throw.
     */
    private int getCellFormatIndex(int row, int column) throws SQLException {
        int format = -1;
        CellInfo cell = this.getCell(row, column);
        if (cell != null && CellToken.isReferenceOperand(cell)) {
            format = this.getCellFormat(cell);
        } else {
            CellFormatRecord rowRecord = this.getOrCreateRow(row);
            if (rowRecord.hasParentStyle()) {
                format = rowRecord.parentStyle;
            } else {
                PositionRecord columnInfo = this.findColumn(column);
                if (columnInfo != null) {
                    format = columnInfo.index;
                }
            }
        }

        if (format < 0) {
            Object value = null;
            if (cell != null) {
                value = cell.getValue();
            }

            format = this.context.valueIndex(value);
        }

        return format;
    }

    /**
     * The format is copied, so the shared format stays unchanged. Only when the alignment differs
     * is the copy found or added in the context and stored on the cell through KEEP_VALUE.
     */
    protected void setCellHorizontalAlign(int row, int column, byte alignment) throws SQLException {
        int formatIndex = this.getCellFormatIndex(row, column);
        ExtendedFormatRecord format = new ExtendedFormatRecord(this.context.getFormat(formatIndex));
        if (format.getAlignment() != alignment) {
            format.setAlignment(alignment);
            int newIndex = this.context.indexOfFormat(format);
            if (newIndex < 0) {
                this.context.addFormat(format);
                newIndex = this.context.indexOfFormat(format);
            }

            this.setCellValueWithStyle(row, column, KEEP_VALUE, newIndex);
        }
    }

    /**
     * The value is stored through setParentFlag, and the cell is rewritten only when it differs
     * from the current one.
     */
    protected void setCellVerticalAlign(int row, int column, byte alignment) throws SQLException {
        int formatIndex = this.getCellFormatIndex(row, column);
        ExtendedFormatRecord format = new ExtendedFormatRecord(this.context.getFormat(formatIndex));
        if (format.getParentFlag() != alignment) {
            format.setParentFlag(alignment);
            int newIndex = this.context.indexOfFormat(format);
            if (newIndex < 0) {
                this.context.addFormat(format);
                newIndex = this.context.indexOfFormat(format);
            }

            this.setCellValueWithStyle(row, column, KEEP_VALUE, newIndex);
        }
    }

    /**
     * Sets the background colour of a copy of the cell's format, and rewrites the cell only when
     * the colour changes.
     */
    protected void setCellFormatIndex(int row, int column, int color) throws SQLException {
        int formatIndex = this.getCellFormatIndex(row, column);
        ExtendedFormatRecord format = new ExtendedFormatRecord(this.context.getFormat(formatIndex));
        if (format.getBackgroundColor() != color) {
            format.setBackgroundColor(color);
            int newIndex = this.context.indexOfFormat(format);
            if (newIndex < 0) {
                this.context.addFormat(format);
                newIndex = this.context.indexOfFormat(format);
            }

            this.setCellValueWithStyle(row, column, KEEP_VALUE, newIndex);
        }
    }

    /**
     * Unlike the alignment setters, the cell is always rewritten, even when the border already
     * matched.
     */
    protected void setCellBorder(int row, int column, int side, int style, int color) throws SQLException {
        int formatIndex = this.getCellFormatIndex(row, column);
        ExtendedFormatRecord format = new ExtendedFormatRecord(this.context.getFormat(formatIndex));
        format.setBorder(side, style, color);
        int newIndex = this.context.indexOfFormat(format);
        if (newIndex < 0) {
            this.context.addFormat(format);
            newIndex = this.context.indexOfFormat(format);
        }

        this.setCellValueWithStyle(row, column, KEEP_VALUE, newIndex);
    }

    /**
     * Applies setJustifyLast to a copy of the cell's format and always rewrites the cell with the
     * found or added index.
     */
    protected void setCellFlag(int row, int column, boolean flag) throws SQLException {
        int formatIndex = this.getCellFormatIndex(row, column);
        ExtendedFormatRecord format = new ExtendedFormatRecord(this.context.getFormat(formatIndex));
        format.setJustifyLast(flag);
        int newIndex = this.context.indexOfFormat(format);
        if (newIndex < 0) {
            this.context.addFormat(format);
            newIndex = this.context.indexOfFormat(format);
        }

        this.setCellValueWithStyle(row, column, KEEP_VALUE, newIndex);
    }

    /**
     * Records the link, then adds a font and an XF to the context, and writes the label, or
     * link.toString() when the label is null, into the range's top-left cell with that XF.
     */
    protected void setCellLink(CellRange range, Object target, String label) throws SQLException {
        HyperlinkRecord link = new HyperlinkRecord(range, target, label);
        this.addHyperlink(link);
        int font = this.context.addFont("Arial", 12, false, 12, 0, 1, 400, (byte)0);
        int xf = this.context.addXf(font, 0, 1, false, (byte)0, (byte)0, 64);
        this.setCellValueWithStyle(range.firstColumn, range.firstRow, label != null ? label : link.toString(), xf);
    }

    /**
     * A range that reaches to or past the current column or row count gets its bottom-right cell
     * written with KEEP_VALUE, so the row and column extents grow to cover it before it is stored.
     */
    protected void addMergeArea(CellRange range) throws SQLException {
        if (range.lastRow >= this.sheetSize.lastRow || range.lastColumn >= this.sheetSize.firstRow) {
            this.setCellValue(range.lastColumn, range.lastRow, KEEP_VALUE);
        }

        this.mergeRanges.add(range);
    }

    protected void removeMergeArea(CellRange range) {
        this.mergeRanges.removeElement(range);
    }

    /**
     * Ensures the cell exists while keeping its value and format, then creates a note or updates
     * the one already at that position.
     */
    protected void setCellComment(int row, int column, String text) throws SQLException {
        this.setCellValueWithStyle(row, column, KEEP_VALUE, NO_VALUE);
        NoteRecord note = this.findHyperlink(row, column);
        if (note == null) {
            note = new NoteRecord(row, column, text, this.context);
            this.addNote(note);
        } else if (this.context.isBiff8()) {
            // In BIFF8 an existing note's text becomes the context's author, and the comment text
            // goes into the drawing's text record below. In other versions the note text itself is
            // replaced.
            note.text = this.context.getAuthor();
        } else {
            note.text = text;
        }

        if (this.context.isBiff8()) {
            // BIFF8 comments live in the first drawing block, created when none exists. The shape
            // is found by the note's shapeId or created as a new container.
            if (this.formatBlocks.size() == 0) {
                this.addFormatBlock(new CellRecordList());
            }

            CellRecordList drawing = (CellRecordList)this.formatBlocks.get(0);
            EscherRecord shape = drawing.findCellByKey(note.shapeId);
            if (shape == null) {
                shape = EscherRecord.createContainer(61442);
                drawing.addCell(shape);
            }

            Object[] parts = shape.values;
            ChartRecord objectRecord = null;
            CellRecordList textBox = null;
            SSTRecord textRecord = null;
            if (parts != null) {
                objectRecord = (ChartRecord)parts[0];
                textBox = (CellRecordList)parts[1];
                textRecord = (SSTRecord)parts[2];
            }

            // Parts that already exist are reused, and only the text is replaced.
            // writeFormatBlocks writes the three parts after the shape, in this order.
            if (objectRecord == null) {
                objectRecord = new ChartRecord(25, note.shapeId);
            }

            if (textBox == null) {
                textBox = new CellRecordList();
                textBox.addCell(EscherRecord.createEmpty());
            }

            if (textRecord == null) {
                textRecord = new SSTRecord(text);
            } else {
                textRecord.text = text;
            }

            shape.values = new Object[]{objectRecord, textBox, textRecord};
        }

    }

    /**
     * Negative columns are ignored. A column at or above 256, or a sheet already 256 columns wide,
     * throws. Everything at or right of the column moves one to the right: cells, notes,
     * hyperlinks, column spans, merged ranges and vertical page breaks.
     */
    protected void insertColumn(int column) throws SQLException {
        if (column >= 0) {
            if (column >= 256 || this.sheetSize.lastRow >= 256) {
                throw SQLState.SQLException("A sheet can't have more than 256 columns.", 139264);
            }

            if (column >= this.sheetSize.lastRow) {
                this.sheetSize.lastRow = column + 1;
            }

            int index;
            for(index = 0; index < this.rowList.size(); ++index) {
                CellFormatRecord row = (CellFormatRecord)this.rowList.get(index);
                // Only rows whose cell count reaches the column and is below 256 grow. For
                // example, in a row with 3 cells, inserting at 1 raises the count to 4, inserts
                // null at 1 and tells the cells now at 2 and 3 through visitRow(1).
                if (row != null && column <= row.formatIndex && row.formatIndex < 256) {
                    ++row.formatIndex;
                    RecordList cells = (RecordList)this.cellValues.get(index);
                    if (cells != null && cells.size() >= column) {
                        cells.insert(column, (Object)null);
                        for(int cellIndex = column + 1; cellIndex < cells.size(); ++cellIndex) {
                            CellInfo cell = (CellInfo)cells.get(cellIndex);
                            if (cell != null) {
                                cell.visitRow(column);
                            }
                        }
                    }
                }
            }

            NoteRecord note;
            for(index = 0; index < this.notes.size(); ++index) {
                note = (NoteRecord)this.notes.get(index);
                if (note.column >= column) {
                    ++note.column;
                }
            }

            if (this.context.isBiff8()) {
                for(index = 0; index < this.hyperlinks.size(); ++index) {
                    ((HyperlinkRecord)this.hyperlinks.get(index)).visitRow(column);
                }
            }

            // Both ends of a span are shifted separately, so a span that straddles the column
            // widens by one and a span entirely to the right moves.
            for(index = 0; index < this.columnList.size(); ++index) {
                PositionRecord columnInfo = (PositionRecord)this.columnList.get(index);
                if (columnInfo.row >= column) {
                    ++columnInfo.row;
                }

                if (columnInfo.column >= column) {
                    ++columnInfo.column;
                }
            }

            for(index = 0; index < this.dataValidations.size(); ++index) {
                DataValidationRecord block = (DataValidationRecord)this.dataValidations.get(index);
            }

            for(index = 0; index < this.mergeRanges.size(); ++index) {
                ((CellRange)this.mergeRanges.get(index)).visitRow(column);
            }

            if (this.verticalPageBreaks != null) {
                for(index = 0; index < this.verticalPageBreaks.ruleIndexes.size(); ++index) {
                    if (this.verticalPageBreaks.ruleIndexes.get(index) >= column) {
                        this.verticalPageBreaks.ruleIndexes.set(index, this.verticalPageBreaks.ruleIndexes.get(index) + 1);
                    }
                }
            }
        }

    }

    /**
     * Columns outside 0..255 are ignored. Items lying entirely in the deleted column are removed,
     * and everything to its right moves one to the left.
     */
    protected void deleteColumn(int column) {
        if (column >= 0 && column < 256) {
            int index;
            if (column < this.sheetSize.lastRow) {
                --this.sheetSize.lastRow;
            }

            for(index = 0; index < this.rowList.size(); ++index) {
                CellFormatRecord row = (CellFormatRecord)this.rowList.get(index);
                // Only rows that actually reach the column lose a cell; the cells that move left
                // are told through visitSheet.
                if (row != null && column < row.formatIndex) {
                    --row.formatIndex;
                    RecordList cells = (RecordList)this.cellValues.get(index);
                    if (cells != null && cells.size() > column) {
                        cells.removeAt(column);

                        for(int cellIndex = column; cellIndex < cells.size(); ++cellIndex) {
                            CellInfo cell = (CellInfo)cells.get(cellIndex);
                            if (cell != null) {
                                cell.visitSheet(column);
                            }
                        }
                    }
                }
            }

            NoteRecord note;
            // After removeAt, index is stepped back so the element that moved into the slot is
            // checked next.
            for(index = 0; index < this.notes.size(); ++index) {
                note = (NoteRecord)this.notes.get(index);
                if (note.column == column) {
                    this.notes.removeAt(index);
                    --index;
                } else if (note.column > column) {
                    --note.column;
                }
            }

            if (this.context.isBiff8()) {
                for(index = 0; index < this.hyperlinks.size(); ++index) {
                    HyperlinkRecord link = (HyperlinkRecord)this.hyperlinks.get(index);
                    if (link.range.firstRow == column && link.range.lastRow == column) {
                        this.hyperlinks.removeAt(index);
                        --index;
                    } else {
                        link.visitSheet(column);
                    }
                }
            }

            for(index = 0; index < this.dataValidations.size(); ++index) {
                DataValidationRecord block = (DataValidationRecord)this.dataValidations.get(index);
            }

            for(index = 0; index < this.mergeRanges.size(); ++index) {
                CellRange range = (CellRange)this.mergeRanges.get(index);
                if (range.firstRow == column && range.lastRow == column) {
                    this.mergeRanges.removeAt(index);
                    --index;
                } else {
                    range.visitSheet(column);
                }
            }

            if (this.verticalPageBreaks != null) {
                for(index = 0; index < this.verticalPageBreaks.ruleIndexes.size(); ++index) {
                    if (this.verticalPageBreaks.ruleIndexes.get(index) > column) {
                        this.verticalPageBreaks.ruleIndexes.set(index, this.verticalPageBreaks.ruleIndexes.get(index) - 1);
                    } else if (this.verticalPageBreaks.ruleIndexes.get(index) == column) {
                        this.verticalPageBreaks.ruleIndexes.removeAt(index);
                        --index;
                    }
                }
            }

            // A span containing the column is replaced by the parts around it, with the right part
            // moved left. For example, deleting 4 from span 2..6 gives 2..3 and 4..5, and span
            // 4..4 vanishes. The index steps leave the loop just past the inserted parts. Spans
            // entirely to the right shift both ends down.
            for(index = 0; index < this.columnList.size(); ++index) {
                PositionRecord columnInfo = (PositionRecord)this.columnList.get(index);
                if (columnInfo.row <= column && columnInfo.column >= column) {
                    // split the column range around the deleted column
                    this.columnList.removeAt(index);
                    if (columnInfo.row < column) {
                        this.columnList.insert(index, new PositionRecord(columnInfo, columnInfo.row, column - 1));
                        ++index;
                    }

                    if (columnInfo.column > column) {
                        this.columnList.insert(index, new PositionRecord(columnInfo, column, columnInfo.column - 1));
                        ++index;
                    }

                    --index;
                } else if (columnInfo.row > column) {
                    --columnInfo.row;
                    --columnInfo.column;
                }
            }

        }
    }

    /**
     * Negative rows are ignored. A row at or above 65536, or a sheet already 65536 rows tall,
     * throws. Everything at or below the row moves down one.
     */
    protected void insertRow(int row) throws SQLException {
        if (row >= 0) {
            if (row >= 65536 || this.sheetSize.firstRow >= 65536) {
                throw SQLState.SQLException("A sheet can't have more than 65536 rows.", 139264);
            }

            if (row >= this.sheetSize.firstRow) {
                this.sheetSize.firstRow = row + 1;
            }

            // A slot is inserted only when the row lies within the existing rows; past the end
            // there is nothing to shift.
            if (this.rowList.size() > row) {
                this.rowList.insert(row, (Object)null);
                this.cellValues.insert(row, (Object)null);
            }

            int index;
            // Starts after the new null slot. Each row record's stored index and each of its cells
            // follow the shift.
            for(index = row + 1; index < this.rowList.size(); ++index) {
                CellFormatRecord rowRecord = (CellFormatRecord)this.rowList.get(index);
                if (rowRecord != null) {
                    ++rowRecord.fontIndex;
                    RecordList cells = (RecordList)this.cellValues.get(index);
                    if (cells != null) {
                        for(int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
                            CellInfo cell = (CellInfo)cells.get(cellIndex);
                            if (cell != null) {
                                cell.visitFormat(row);
                            }
                        }
                    }
                }
            }

            NoteRecord note;
            for(index = 0; index < this.notes.size(); ++index) {
                note = (NoteRecord)this.notes.get(index);
                if (note.row >= row) {
                    ++note.row;
                }
            }

            if (this.context.isBiff8()) {
                for(index = 0; index < this.hyperlinks.size(); ++index) {
                    ((HyperlinkRecord)this.hyperlinks.get(index)).visitFormat(row);
                }
            }

            for(index = 0; index < this.dataValidations.size(); ++index) {
                DataValidationRecord block = (DataValidationRecord)this.dataValidations.get(index);
            }

            for(index = 0; index < this.mergeRanges.size(); ++index) {
                ((CellRange)this.mergeRanges.get(index)).visitFormat(row);
            }

            // Horizontal page breaks at or below the row move down with it.
            if (this.horizontalPageBreaks != null) {
                for(index = 0; index < this.horizontalPageBreaks.values.size(); ++index) {
                    if (this.horizontalPageBreaks.values.get(index) >= row) {
                        this.horizontalPageBreaks.values.set(index, this.horizontalPageBreaks.values.get(index) + 1);
                    }
                }
            }
        }

    }

    /**
     * Rows outside 0..65535 are ignored. The row's record and cells are removed, and everything
     * below moves up one.
     */
    protected void deleteRow(int row) {
        if (row >= 0 && row < 65536) {
            if (row < this.sheetSize.firstRow) {
                --this.sheetSize.firstRow;
            }

            if (this.rowList.size() > row) {
                this.rowList.removeAt(row);
                this.cellValues.removeAt(row);
            }

            int index;
            // The rows that moved up sit from row onward, so their stored index is lowered and
            // each cell is told through visitCell.
            for(index = row; index < this.rowList.size(); ++index) {
                CellFormatRecord rowRecord = (CellFormatRecord)this.rowList.get(index);
                if (rowRecord != null) {
                    --rowRecord.fontIndex;
                    RecordList cells = (RecordList)this.cellValues.get(index);
                    if (cells != null) {
                        for(int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
                            CellInfo cell = (CellInfo)cells.get(cellIndex);
                            if (cell != null) {
                                cell.visitCell(row);
                            }
                        }
                    }
                }
            }

            NoteRecord note;
            // Notes on the deleted row are removed; notes below it move up.
            for(index = 0; index < this.notes.size(); ++index) {
                note = (NoteRecord)this.notes.get(index);
                if (note.row == row) {
                    this.notes.removeAt(index);
                    --index;
                } else if (note.row > row) {
                    --note.row;
                }
            }

            if (this.context.isBiff8()) {
                for(index = 0; index < this.hyperlinks.size(); ++index) {
                    HyperlinkRecord link = (HyperlinkRecord)this.hyperlinks.get(index);
                    if (link.range.firstColumn == row && link.range.lastColumn == row) {
                        this.hyperlinks.removeAt(index);
                        --index;
                    } else {
                        link.visitCell(row);
                    }
                }
            }

            for(index = 0; index < this.dataValidations.size(); ++index) {
                DataValidationRecord block = (DataValidationRecord)this.dataValidations.get(index);
            }

            for(index = 0; index < this.mergeRanges.size(); ++index) {
                ((CellRange)this.mergeRanges.get(index)).visitCell(row);
            }

            if (this.horizontalPageBreaks != null) {
                for(index = 0; index < this.horizontalPageBreaks.values.size(); ++index) {
                    if (this.horizontalPageBreaks.values.get(index) > row) {
                        this.horizontalPageBreaks.values.set(index, this.horizontalPageBreaks.values.get(index) - 1);
                    } else if (this.horizontalPageBreaks.values.get(index) == row) {
                        this.horizontalPageBreaks.values.removeAt(index);
                        --index;
                    }
                }
            }

        }
    }

    /**
     * Returns the row's cell values, sized to its stored cell list, with null for missing cells.
     * It returns null for a row without a list and throws for a row past the row count.
     */
    protected Object[] getRowValues(int row) throws SQLException {
        if (row < this.getRowCount()) {
            RecordList cells = (RecordList)this.cellValues.get(row);
            if (cells != null) {
                Object[] values = new Object[cells.size()];

                for(int index = 0; index < values.length; ++index) {
                    CellInfo cell = (CellInfo)cells.get(index);
                    if (cell != null) {
                        values[index] = cell.getValue();
                    }
                }

                return values;
            } else {
                return null;
            }
        } else {
            // The message reports the requested row counted from one.
            throw SQLState.SQLException(new StringBuffer().append("There're only row ").append(this.getRowCount()).append(" but you wish to get row ").append(row + 1).append(".").toString(), 139264);
        }
    }

    /**
     * Each element goes through setCellValue, so StyledValue and KEEP_VALUE are handled as usual;
     * a null array does nothing.
     */
    protected void setRowValues(int row, Object[] values) throws SQLException {
        if (values != null) {
            for(int column = 0; column < values.length; ++column) {
                this.setCellValue(row, column, values[column]);
            }

        }
    }

    /**
     * Appends the values as a new row and returns the new row count. For example, with 5 rows,
     * values go into row 5 and 6 is returned. With a null or empty array no row is created, and
     * the result stays 5.
     */
    protected byte[] toBytes(Object[] values) throws SQLException {
        this.setRowValues(this.getRowCount(), values);
        return ByteUtil.toBytes(this.getRowCount());
    }

    /**
     * With delete the row is removed and the rows below shift up. Otherwise the slot is emptied
     * and the row count stays the same.
     */
    protected void clearRow(int row, boolean delete) {
        if (row >= 0 && row < 65536) {
            if (delete) {
                this.deleteRow(row);
            } else if (this.rowList.size() > row) {
                this.rowList.set(row, (Object)null);
                this.cellValues.set(row, (Object)null);
            }

        }
    }

    /**
     * Uses columnValue.sqlType2 as the column index. A type cached in a matching column span's
     * signature is used without sampling, and a negative sampleRows skips sampling.
     */
    protected void resolveColumnType(ExcelColumnValue columnValue, int sampleRows) {
        PositionRecord columnInfo = this.findColumn(columnValue.sqlType2);
        // -80298029 marks a column type that is not resolved yet
        int sqlType = columnInfo == null ? -80298029 : columnInfo.signature;
        if (sqlType == -80298029 && sampleRows >= 0) {
            // Zero means sample up to 32767 rows.
            if (sampleRows == 0) {
                sampleRows = 32767;
            }

            IntSet valueTypes = new IntSet();
            IntSet formatTypes = new IntSet();

            int row;
            for(row = 0; row < sampleRows && row < this.getRowCount(); ++row) {
                CellInfo cell = this.getCell(row, columnValue.sqlType2);
                if (cell != null) {
                    int cellType = cell.getType();
                    // A cell of type 1111 stops resolution at once, leaving the column's type as
                    // it was.
                    if (cellType == 1111) {
                        return;
                    }

                    // a text cell in the first row is treated as a header
                    if (row != 0 || cellType != 12) {
                        // Types other than 0, 8 and 93 are collected as they are. Cells of those
                        // three types are classified by their format, so a numeric cell's format
                        // decides the type.
                        if (cellType != 0 && cellType != 8 && cellType != 93) {
                            if (valueTypes.indexOf(cellType) < 0) {
                                valueTypes.add(cellType);
                            }
                        } else if (cell instanceof RangeRecord || cell instanceof IndexedToken || cell instanceof StyledAttribute) {
                            ExtendedFormatRecord format;
                            if (cell instanceof RangeRecord) {
                                format = this.context.getFormat(((RangeRecord)cell).attribute);
                            } else if (cell instanceof IndexedToken) {
                                format = this.context.getFormat(((IndexedToken)cell).tokenIndex);
                            } else {
                                format = ((StyledAttribute)cell).format;
                            }

                            int formatType = classifyType(format, cellType);
                            if (formatTypes.indexOf(formatType) < 0) {
                                formatTypes.add(formatType);
                            }
                        }
                    }
                }
            }

            // With no direct types, format types are used. When there are none, the parent styles
            // of rows from 1 are tried, then the column span's format, then context format 15.
            if (valueTypes.size() == 0) {
                if (formatTypes.size() == 0) {
                    for(row = 1; row < sampleRows && row < this.getRowCount(); ++row) {
                        try {
                            CellFormatRecord rowRecord = this.getOrCreateRow(row);
                            if (rowRecord != null && rowRecord.hasParentStyle()) {
                                int formatType = classifyType(this.context.getFormat(rowRecord.parentStyle), sqlType);
                                if (formatTypes.indexOf(formatType) < 0) {
                                    formatTypes.add(formatType);
                                }
                            }
                        } catch (SQLException e) {
                        }
                    }
                }

                if (formatTypes.size() == 0 && columnInfo != null) {
                    formatTypes.add(classifyType(this.context.getFormat(columnInfo.index), sqlType));
                }

                if (formatTypes.size() == 0) {
                    formatTypes.add(classifyType(this.context.getFormat(15), sqlType));
                }

                valueTypes = formatTypes;
            }

            // A single type wins. With several, removing 91 and 93 leaves 93 when nothing else
            // remains. When neither was present, 4 and 8 are removed and 8 is chosen if nothing
            // remains. For example, {4, 8} gives 8 and {91, 93} gives 93, while {4, 93} or {12, 4}
            // stay unresolved.
            if (valueTypes.size() == 1) {
                sqlType = valueTypes.get(0);
            } else if (valueTypes.size() > 1) {
                int typeCount = valueTypes.size();
                valueTypes.removeValue(91);
                valueTypes.removeValue(93);
                if (valueTypes.size() == 0) {
                    sqlType = 93;
                } else if (typeCount == valueTypes.size()) {
                    valueTypes.removeValue(4);
                    valueTypes.removeValue(8);
                    if (valueTypes.size() == 0) {
                        sqlType = 8;
                    }
                }
            }
        }

        // The column's length is set from the chosen type; types not listed keep their length.
        if (sqlType != -80298029) {
            columnValue.setSqlType(sqlType);
            switch(sqlType) {
                case 4:
                    columnValue.setLength(4);
                    break;
                case 8:
                case 91:
                case 93:
                    columnValue.setLength(8);
                    break;
                case 12:
                    columnValue.setLength(255);
            }
        }

        // Only a single-column span caches the result, and it caches the column's current type
        // even when nothing was resolved here.
        if (columnInfo != null && columnInfo.row == columnInfo.column) {
            columnInfo.signature = columnValue.getSqlType();
        }

    }

    /**
     * A null format returns the passed type unchanged. Formats for which isDateFormat is true give
     * 93, or 91 for format indexes 14–17 and 92 for 18–21 and 45–47. A number format without
     * fraction digits gives 4, with fraction digits 8, and any other format 12.
     */
    private static final int classifyType(ExtendedFormatRecord format, int sqlType) {
        if (format != null) {
            if (format.isDateFormat()) {
                sqlType = 93;
                switch(format.formatIndex) {
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        sqlType = 91;
                        break;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 45:
                    case 46:
                    case 47:
                        sqlType = 92;
                    default:
                        break;
                }

                return sqlType;
            }

            if (format.isNumberFormat()) {
                NumberFormat numberFormat = format.getNumberFormat();
                if (numberFormat.getMaximumFractionDigits() == 0 && numberFormat.getMinimumFractionDigits() == 0) {
                    sqlType = 4;
                } else {
                    sqlType = 8;
                }
            } else {
                sqlType = 12;
            }
        }

        return sqlType;
    }

    /**
     * Properties are name/value string pairs in a TableCache. Border and rotation changes are
     * combined into one new format for the cell, and then row height and hidden state are applied
     * to the cell's row.
     */
    private void applyBorders(int row, int column, RecordList properties) throws SQLException {
        TableCache settings = new TableCache(properties.size() * 2, true);

        int index;
        for(index = 0; index < properties.size(); ++index) {
            String[] pair = (String[])properties.get(index);
            settings.put(pair[0], pair[1]);
        }

        index = this.getCellFormatIndex(row, column);
        ExtendedFormatRecord format = new ExtendedFormatRecord(this.context.getFormat(index));
        boolean changed = false;
        String borderType = (String)settings.get("borderType");
        String lineStyle = (String)settings.get("borderLineStyle");
        String colourName = (String)settings.get("borderColour");
        int value;
        if (borderType != null || lineStyle != null || colourName != null) {
            // Nothing changes unless borderType names a side. A missing or unknown line style or
            // colour keeps the side's current value.
            int side = ArrayUtil.indexOf(BorderSide.SIDE_NAMES, borderType);
            if (side >= 0) {
                value = -1;
                if (lineStyle != null) {
                    value = ArrayUtil.indexOf(BorderStyles.BORDER_STYLE_NAMES, lineStyle);
                }

                if (value < 0) {
                    value = format.getBorderStyle(side);
                }

                int colour = -1;
                if (colourName != null) {
                    colour = PaletteColors.NAME_TO_INDEX.get(colourName.toUpperCase());
                }

                if (colour < 0) {
                    colour = format.getBorderColor(side);
                }

                format.setBorder(side, value, colour);
                changed = true;
            }
        }

        String fontName = (String)settings.get("cellFontName");
        String rotation = (String)settings.get("rotationAngle");
        // A rotation is applied only when parseRotation gives zero or more.
        if (rotation != null) {
            value = TextRotation.parseRotation(rotation);
            if (value >= 0) {
                format.setTextRotation((byte)value, this.context);
                changed = true;
            }
        }

        // The changed format is found or added in the context and stored on the cell.
        if (changed) {
            value = this.context.indexOfFormat(format);
            if (value < 0) {
                this.context.addFormat(format);
                value = this.context.indexOfFormat(format);
            }

            // This call passes KEEP_VALUE rather than a StyledValue, so applyBorders is not
            // entered again.
            this.setCellValueWithStyle(row, column, KEEP_VALUE, value);
        }

        String rowHeight = (String)settings.get("rowHeight");
        String rowCollapsed = (String)settings.get("rowCollapsed");
        // "default" selects NO_STYLE, and any other text is read as points, so "15.5" becomes 310.
        // An unparseable value stays -1, and only heights above zero are applied.
        if (rowHeight != null) {
            int height = -1;
            if (rowHeight.equalsIgnoreCase("default")) {
                height = CellFormatRecord.NO_STYLE;
            } else {
                try {
                    // points to twips
                    height = (int)(Double.parseDouble(rowHeight) * 20.0D);
                } catch (NumberFormatException e) {
                }
            }

            if (height > 0) {
                this.setRowHeight(row, height);
            }
        }

        // "true", in any case, hides the row, and any other value makes it visible.
        if (rowCollapsed != null) {
            this.setRowHidden(row, rowCollapsed.equalsIgnoreCase("true"));
        }

    }
}

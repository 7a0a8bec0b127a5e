/*
 * Holds one worksheet in memory and writes it out as a sequence of records into a ByteArrayBuffer.
 * Row records live in rows and their cells in cellRows, two lists indexed by row number that the
 * code grows, shrinks and nulls together; dimension tracks the row bound (firstIndex) and column
 * bound (lastIndex). Callers change the sheet through setCell/setCellWithStyle, through style
 * setters that clone a format from book and register the result, and through insert/remove of rows
 * and columns, which shift every structure holding coordinates. write() then emits the settings
 * records, filling in defaults for any never set, and then the rows in blocks of 32, patching the
 * index record back into the buffer once the block offsets are known. After the rows it writes
 * formulas, hyperlinks, the sheet view, merged areas, comments and validations.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.IntBytes;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueText;
import com.valsalia.util.IndexMap;

import java.sql.SQLException;
import java.util.Date;

 /**
  * Created through the protected constructor with the owning workbook, the record whose text is
  * the sheet name, and the sheet's FileVersionRecord; most settings fields stay null until a
  * setter or write() fills them.
  */
 class SheetWriter {
 	
 /**
  * Workbook used to resolve and register format indexes, fonts and shared strings; it is also
  * passed to every writeTo call.
  */
 private BiffWorkbook book;
 private FileVersionRecord fileVersion;
 /**
  * Record whose text is the sheet name; rename, addString and indexOfString all go through it.
  */
 private LabelRecord strings;
 /**
  * One CellRecord per row index, with null in slots for rows never created; its size is what
  * getRowCount reports.
  */
 private ObjectList rows;
 private ObjectList columns;
 private RawDataRecord handler;
 private PasswordRecord sheetInfo;
 private boolean hidden;
 /**
  * firstIndex is used as the row bound (one past the last row in use) and lastIndex as the column
  * bound; both start at 0 and are written just before the row blocks.
  */
 private IndexPairRecord2 dimension;
 /**
  * Parallel to rows: slot i holds an ObjectList of IndexedValue indexed by column, or null when
  * the row has no cells yet.
  */
 private ObjectList cellRows;
 private BoolRecord horizontalCenter;
 private BoolRecord verticalCenter;
 /**
  * The four margin records are written only when their value differs from the default that write()
  * compares against.
  */
 private DoubleRecord topMargin;
 private DoubleRecord bottomMargin;
 private DoubleRecord leftMargin;
 private DoubleRecord rightMargin;
 private RawRecord colInfo;
 private ScaleRecord printSetup;
 private BoolRecord printHeaders;
 BoolRecord printGridOpt;
 BoolRecord gridSet;
 private ShortRecord calcMode;
 private ShortRecord calcCount;
 private ShortRecord refMode;
 private BoolRecord protectFlag;
 private DoubleRecord iterationDelta;
 private BoolRecord saveRecalc;
 private DimensionRecord workbookGlobals;
 private WindowRecord stringTable;
 ShortRecord defaultColRecord;
 protected DefaultRowHeightRecord defaultRowHeight;
 private ColumnInfoRecord2 hyperlinkTable;
 private RangeListRecord mergeTable;
 StringRecord headerRecord;
 StringRecord footerRecord;
 private CellFormat sheetView;
 private PageSetupRecord sheetProps;
 private RangeListRecord2 extRecord;
 private ObjectList comments;
 /**
  * EntryListRecord groups; setHyperlink uses the first one, setLastFormulaResult the last, and
  * writeFormulas serializes all of them and back-patches entry lengths.
  */
 private ObjectList formulaGroups;
 /**
  * writeValidations uses the first PageSetupRecord2 here as the header written before the
  * validations, creating one if the list is empty.
  */
 private ObjectList dimensionRecords;
 private ObjectList validations;
 private ObjectList hyperlinks;
 private ObjectList filters;
 /**
  * Merged CellRanges; write() removes overlapping ones and splits them into MergeCellsRecords.
  */
 private ObjectList areas;
 /**
  * Run buffer for writeRow: each entry is {cell, Integer RK value} for consecutive cells that
  * RkRecord.encodeRk accepted; flushPending empties it.
  */
 private ObjectList pendingFormats = new ObjectList(1);
 /**
  * One-slot output parameter for RkRecord.encodeRk; its value is read immediately after a
  * successful encode and copied into pendingFormats.
  */
 private int[] tempIndex = new int[1];
 /**
  * Run buffer for writeRow holding consecutive cells that SharedRecord.isEmptyCell accepted;
  * flushPending empties it.
  */
 private ObjectList pendingNumbers = new ObjectList(1);
 private static final int MODE_A = 1;
 private static final int MODE_B = 2;
 private static final int MODE_NONE = 0;
 /**
  * Sentinel format index meaning "no explicit format"; setCellWithStyle then reuses the old cell's
  * format when there is one.
  */
 protected static final int NO_VALUE = -999;
 // passed as a cell value to keep the cell's current content
 protected static final transient Object EMPTY_MARKER = new Object();

	protected String indexOfString(String s)
	{
		return this.strings.getText(s);
	}
	
 protected boolean hasStrings() {
  return this.strings.isHidden();
 }
 
 protected void addString(String s) {
  this.strings.setText(s);
 }

 /** The sheet's name is its BOUNDSHEET record's text. */
 protected void rename(String newName) {
  this.addString(newName);
 }
 
 /**
  * Pads rows and cellRows with nulls in step, so both lists keep the same length, up to
  * cr.rowIndex; then stores cr. For example, with 2 rows and rowIndex 4, slots 2, 3 and 4 are
  * added and slot 4 is set. An existing row record at that index is replaced while its cell list
  * is kept.
  */
 protected void addRow(CellRecord cr) throws SQLException {
  while (this.rows.size() <= cr.rowIndex) {
   this.rows.add((Object)null);
   this.cellRows.add((Object)null);
  }
  this.rows.set(cr.rowIndex, (Object)cr);
 }
 
 /**
  * Appends without merging, so several records can cover one column; columnInfoAt then returns the
  * earliest.
  */
 protected void addColumnInfo(ColumnInfoRecord cir) {
  this.columns.add((Object)cir);
 }
 
 protected void removeColumnInfo(ColumnInfoRecord cir) {
  this.columns.remove((Object)cir);
 }
 
 /**
  * Linear scan returning the first record whose inclusive range firstColumn..lastColumn contains
  * column, or null when none does.
  */
 protected ColumnInfoRecord columnInfoAt(int column) {
  for (int i = 0; i < this.columns.size(); i++) {
   ColumnInfoRecord cir = (ColumnInfoRecord)this.columns.get(i);
   if (cir.firstColumn <= column && cir.lastColumn >= column) return cir;
  }
  return null;
 }
 
 protected void setHandler(RawDataRecord mir) throws SQLException {
  this.handler = mir;
 }
 
 protected void setSheetInfo(PasswordRecord mir) throws SQLException {
  this.sheetInfo = mir;
 }
 
 /**
  * Only the flag value is kept; the record itself is not stored.
  */
 protected void setHiddenFlag(BoolRecord bv) throws SQLException {
  this.hidden = bv.flagValue;
 }
 
 /**
  * Every collection except filters is created here; filters stays null until the first addFilter
  * call. dimension starts at 0 rows and 0 columns.
  */
 protected SheetWriter(BiffWorkbook book, LabelRecord strings,FileVersionRecord fileVersion) {
  this.book = book;
  this.strings = strings;
  this.fileVersion = fileVersion;
  this.dimension = new IndexPairRecord2(0, 0);
  this.columns = new ObjectList();
  this.rows = new ObjectList();
  this.cellRows = new ObjectList();
  this.hyperlinks = new ObjectList();
  this.formulaGroups = new ObjectList();
  this.areas = new ObjectList();
  this.comments = new ObjectList();
  this.dimensionRecords = new ObjectList();
  this.validations = new ObjectList();
 }
 
 /**
  * Copies both bounds into the sheet's own dimension object instead of keeping source, so later
  * changes to source do not affect this sheet.
  */
 protected void setDimension(IndexPairRecord2 source) {
  this.dimension.firstIndex = source.firstIndex;
  this.dimension.lastIndex = source.lastIndex;
 }
 
 protected int getMaxColumn() {
  return this.dimension.lastIndex;
 }
 
 /**
  * Counts slots up to the highest row index used, null slots included.
  */
 protected int getRowCount() {
  return this.rows.size();
 }
 
 /**
  * Returns the row's colIndex, which is one past its last column. A null slot in rows makes the
  * cast call throw NullPointerException, and the catch then falls back to the sheet's column
  * bound.
  */
 private int rowLength(int rowIndex) {
  try {
   return ((CellRecord)this.rows.get(rowIndex)).colIndex;
  } catch (NullPointerException ex) {
   return this.getMaxColumn();
  }
 }
 
 /**
  * Returns null when the row is past the end, has no cell list, or the column is beyond the list's
  * current length.
  */
 protected IndexedValue getCell(int rowIndex, int colIndex) {
	 if(rowIndex<this.getRowCount())
	 {
		 ObjectList r = (ObjectList)this.cellRows.get(rowIndex);
	  return r!= null && r.size() > colIndex ? (IndexedValue)r.get(colIndex) : null;
	 }
	 else
	 {
		 return null;
	 }
  
 }
 
 /**
  * Row and column come from getSize() and getCapacity(). The cell is dropped silently when its row
  * does not exist or its column is not below the row's colIndex, so setCellWithStyle creates the
  * row and widens colIndex first. For example, a row with colIndex 3 ignores a cell at column 5.
  */
 protected void putCell(IndexedValue cell) {
  int rowIndex = cell.getSize();
  if (rowIndex < this.getRowCount()) {
   int max = this.rowLength(rowIndex);
   int colIndex = cell.getCapacity();
   if (colIndex < max) {
    ObjectList cellsOnRow = (ObjectList)this.cellRows.get(rowIndex);
    if (cellsOnRow == null) {
     // The list is created lazily with capacity equal to the row length, then padded with nulls up
     // to colIndex so set() has a slot to replace.
     cellsOnRow = new ObjectList(max);
     this.cellRows.set(rowIndex, (Object)cellsOnRow);
    }
    while (cellsOnRow.size() <= colIndex) cellsOnRow.add((Object)null);
    cellsOnRow.set(colIndex, (Object)cell);
   }
  }
 }
 
 /**
  * Routes by record type: 131 goes to horizontalCenter, 132 to verticalCenter, and any other type
  * is ignored.
  */
 protected void setWindowOpt(BoolRecord ev) {
  switch (ev.recordType) {
   default:
   break;
   case 131:
    this.horizontalCenter = ev;
   break;
   case 132:
    this.verticalCenter = ev;
   break;
  }
 }
 
 /**
  * Routes by record type, 38 to 41, into the four margin fields; any other type is ignored.
  */
 protected void setMargin(DoubleRecord ev) {
  switch (ev.recordType) {
   default:
   break;
   case 38:
    this.topMargin = ev;
   break;
   case 39:
    this.bottomMargin = ev;
   break;
   case 40:
    this.leftMargin = ev;
   break;
   case 41:
    this.rightMargin = ev;
   break;
  }
 }
 
 protected void setColInfo(RawRecord ev) {
  this.colInfo = ev;
 }
 
 protected void setPrintSetup(ScaleRecord ev) {
  this.printSetup = ev;
 }
 
 protected void setPrintHeaders(BoolRecord ev) {
  this.printHeaders = ev;
 }
 
 protected void setGridOpt(BoolRecord ev) {
  this.printGridOpt = ev;
 }
 
 protected void setGridSet(BoolRecord ev) {
  this.gridSet = ev;
 }
 
 protected void setCalcMode(ShortRecord s) {
  this.calcMode = s;
 }
 
 protected void setCalcCount(ShortRecord s) {
  this.calcCount = s;
 }
 
 protected void setRefMode(ShortRecord s) {
  this.refMode = s;
 }
 
 protected void setProtectFlag(BoolRecord s) {
  this.protectFlag = s;
 }
 
 protected void setIterationDelta(DoubleRecord d) {
  this.iterationDelta = d;
 }
 
 protected void setSaveRecalc(BoolRecord s) {
  this.saveRecalc = s;
 }
 
 protected void setWorkbookGlobals(DimensionRecord r) {
  this.workbookGlobals = r;
 }
 
 protected void setStringTable(WindowRecord r) {
  this.stringTable = r;
 }
 
 protected void setDefaultColRecord(ShortRecord r) {
  this.defaultColRecord = r;
 }
 
 /**
  * A zero height is ignored, leaving any earlier record or the default that write() creates.
  */
 protected void setExtSst(DefaultRowHeightRecord r) {
  if (r.height != 0) this.defaultRowHeight = r;
 }
 
 protected void setHyperlinkTable(ColumnInfoRecord2 table) {
  this.hyperlinkTable = table;
 }
 
 protected void setMergeTable(RangeListRecord table) {
  this.mergeTable = table;
 }
 
 protected void setHeaderRecord(StringRecord s) {
  this.headerRecord = s;
 }
 
 protected void setFooterRecord(StringRecord s) {
  this.footerRecord = s;
 }
 
 protected void setSheetView(CellFormat v) {
  this.sheetView = v;
 }
 
 /**
  * Creates the view lazily on first access; write() calls this as well, so a sheet always has a
  * view when it is written.
  */
 protected CellFormat getSheetView() {
  if (this.sheetView == null) this.sheetView = new CellFormat(this.book);
  return this.sheetView;
 }
 
 /**
  * Has no effect until a sheet view exists; it does not create one.
  */
 protected void applySelection(IndexPairRecord selection) {
  if (this.sheetView != null) this.sheetView.inherit(selection);
 }
 
 protected void setSheetProps(PageSetupRecord r) {
  this.sheetProps = r;
 }
 
 protected void setExtRecord(RangeListRecord2 r) {
  this.extRecord = r;
 }
 
 protected void addComment(HyperlinkRecord cmt) {
  this.comments.add((Object)cmt);
 }
 
 protected void addFormulaGroup(EntryListRecord record) {
  this.formulaGroups.add((Object)record);
 }
 
 /**
  * result[0] must be a BlankKey. It finds the matching entry in the last formula group and
  * replaces that entry's values with the whole array, which writeFormulas reads as key,
  * EntryListRecord and SharedStringTableRecord in slots 0 to 2. Nothing happens when there are no
  * groups or no entry matches.
  */
 protected void setLastFormulaResult(final Object[] result) throws SQLException {
  if (this.formulaGroups.size() > 0) {
   EntryListRecord lastShared = (EntryListRecord)this.formulaGroups.get(this.formulaGroups.size() - 1);
   final BlankKey key = (BlankKey)result[0];
   ObjectRecord mir = lastShared.findEntry(key);
   if (mir != null) mir.values = result;
  }
 }
 
 protected void addDimensionRecord(PageSetupRecord2 record) {
  if (record.horizontalMargin == -1 && this.formulaGroups.size() > 1) {
  }
  // Appended in call order; only the first record is used by writeValidations.
  this.dimensionRecords.add((Object)record);
 }
 
 /**
  * The validation is always kept. When a header record exists, every empty cell in its ranges also
  * gets a value-less IndexedReference so the cell is present; putCell ignores cells outside
  * existing rows or beyond a row's colIndex.
  */
 protected void addValidation(ExcelHeaderRecord validation) {
  this.validations.add((Object)validation);
  if (this.dimensionRecords.size() > 0) {
   CellRange[] ranges = validation.getEntries();
   for (int i = 0; i < ranges.length; ++i) this.fillCells(ranges[i].firstColumn, ranges[i].firstRow, ranges[i].lastColumn, ranges[i].lastRow, validation);
  }
 }
 
 /**
  * Fills both bounds inclusively and never overwrites an existing cell.
  */
 private void fillCells(int left, int top, int right, int bottom, final ExcelHeaderRecord dh) {
  for (int row = top; row <= bottom; ++row) for (int col = left; col <= right; ++col) {
   IndexedValue cell = this.getCell(row, col);
   if (cell == null) this.putCell(new IndexedReference(row, col, null));
  }
 }
 
 /**
  * Linear search by exact row and column; returns the first match or null.
  */
 private NoteRecord findHyperlink(int rowIndex, int colIndex) {
  for (int i = 0; i < this.hyperlinks.size(); ++i) {
   NoteRecord vr = (NoteRecord)this.hyperlinks.get(i);
   if (vr.row == rowIndex && vr.column == colIndex) return vr;
  }
  return null;
 }
 
 protected void addHyperlink(NoteRecord link) {
  this.hyperlinks.add((Object)link);
 }
 
 /**
  * The list is created on the first call, and records are appended in call order.
  */
 protected void addFilter(SharedRangeRecord record) {
  if (this.filters == null) {
   this.filters = new ObjectList();
  } else {
   SharedRangeRecord prev = (SharedRangeRecord)this.filters.get(this.filters.size() - 1);
  }
  this.filters.add((Object)record);
 }
 
 /**
  * Only shared formula records are considered; each filter is offered the record in list order,
  * and the loop stops at the first addIfInRange that accepts it.
  */
 protected void applyFilters(FormulaRecord cr) {
  if (this.filters != null && cr.isShared()) {
   Object range = null;
   for (int i = 0; i < this.filters.size(); ++i) {
    SharedRangeRecord fr = (SharedRangeRecord)this.filters.get(i);
    if (fr.addIfInRange(cr)) break;
   }
  }
 }
 
 protected void touchFilters() {
  if (this.filters != null) for (int i = 0; i < this.filters.size(); ++i) {
   SharedRangeRecord fr = (SharedRangeRecord)this.filters.get(i);
  }
 }
 
 /**
  * Appends all ranges of the block, with no check for duplicates.
  */
 protected void addBlock(MergeCellsRecord block) {
  this.areas.addAll(block.areas);
 }
 
 /**
  * Passes pos to each area's visitRow.
  */
 private void shiftAreaRows(int pos) {
  for (int i = 0; i < this.areas.size(); ++i) {
   CellRange r = (CellRange)this.areas.get(i);
   r.visitRow(pos);
  }
 }
 
 private void removeRowFromAreas(int pos) {
  for (int i = 0; i < this.areas.size(); ++i) {
   CellRange r = (CellRange)this.areas.get(i);
   if (r.firstRow == pos && r.lastRow == pos) {
    this.areas.removeAt(i);
   } else {
    r.visitColumn(pos);
   }
  }
 }
 
 /**
  * Copies the areas into a typed array of the same size.
  */
 private CellRange[] toAreaArray() {
  CellRange[] ranges = new CellRange[this.areas.size()];
  this.areas.toArray((Object[])ranges);
  return ranges;
 }
 
 /**
  * Keeps an area only if it overlaps none of the areas already kept, so the earlier area in list
  * order wins. For example, areas 0-1x0-1 and 1-2x1-2 share cell (1,1), so the second is dropped.
  * The result replaces areas.
  */
 private void compactAreas() {
  ObjectList compact = new ObjectList(this.areas.size());
  for (int i = 0; i < this.areas.size(); ++i) {
   CellRange topLeft = (CellRange)this.areas.get(i);
   boolean isSub = false;
   for (int j = 0; j < compact.size(); ++j) {
    CellRange topLeft2 = (CellRange)compact.get(j);
    if (topLeft2.overlaps(topLeft)) {
     isSub = true;
     break;
    }
   }
   if (!isSub) compact.add((Object)topLeft);
  }
  this.areas = compact;
 }
 
 /**
  * Scans each area column by column. The first cell with a value (getType() not 0) is kept, and
  * every later one is replaced by a value-less IndexedReference, so only one value survives in
  * each merged area.
  */
 private void splitAreaCells() {
  for (int i = 0; i < this.areas.size(); ++i) {
   CellRange topLeft = (CellRange)this.areas.get(i);
   boolean leftTopCell = false;
   for (int c = topLeft.firstColumn; c <= topLeft.lastColumn; ++c) for (int r = topLeft.firstRow; r <= topLeft.lastRow; ++r) {
    IndexedValue cell = this.getCell(r, c);
    if (cell != null && cell.getType() != 0) if (!leftTopCell) leftTopCell = true; else this.putCell(new IndexedReference(r, c, null));
   }
  }
 }
 
 /**
  * For each merged area whose top-left cell format has a border and its copied flag set, it builds
  * per-position copies of that format. Border slot 1 is reset in each copy, and only the slots the
  * code copies for that position keep the top-left values; the copies are then put on the area's
  * edge cells. Example for rows 0-2 and columns 0-3: bottom-left (2,0), left middle (1,0),
  * top-right (0,3), right middle (1,3), top middle (0,1) and (0,2), bottom-right (2,3), and bottom
  * middle (2,1) and (2,2).
  */
 void buildFormats() {
  ObjectList xfList = new ObjectList();
  for (int i = 0; i < this.areas.size(); ++i) {
   CellRange area = (CellRange)this.areas.get(i);
   IndexedValue topLeft = this.getCell(area.firstRow, area.firstColumn);
   ExtendedFormatRecord fromTopLeft = null;
   // The format is found through the index on CountedRecord or TaggedReference cells, or directly
   // on ReferenceRecord cells; any other cell type, or no cell, leaves it null and the area is
   // skipped.
   if (topLeft instanceof CountedRecord) fromTopLeft = this.book.getExtendedFormat(((CountedRecord)topLeft).extraValue); else if (topLeft instanceof TaggedReference) fromTopLeft = this.book.getExtendedFormat(((TaggedReference)topLeft).tag); else if (topLeft instanceof ReferenceRecord) fromTopLeft = ((ReferenceRecord)topLeft).reference;
   if (fromTopLeft != null && fromTopLeft.hasAnyBorder() && fromTopLeft.copied) {
    ExtendedFormatRecord fromTopLeftNoBorder = new ExtendedFormatRecord(fromTopLeft);
    fromTopLeftNoBorder.parentStyleFlag = 0;
    fromTopLeftNoBorder.setBorder(1, 0, Short.MAX_VALUE);
    fromTopLeftNoBorder.setBorder(4, fromTopLeft.getBorderStyle(4), fromTopLeft.getBorderColor(4));
    fromTopLeftNoBorder.setBorder(2, fromTopLeft.getBorderStyle(2), fromTopLeft.getBorderColor(2));
    if (area.firstRow == area.lastRow) {
     fromTopLeftNoBorder.setBorder(3, fromTopLeft.getBorderStyle(3), fromTopLeft.getBorderColor(3));
    }
    if (area.firstColumn == area.lastColumn) fromTopLeftNoBorder.setBorder(5, fromTopLeft.getBorderStyle(5), fromTopLeft.getBorderColor(5));
    // xfList deduplicates equal format copies within this call, so identical edges share one
    // object.
    int found = xfList.indexOf((Object)fromTopLeftNoBorder);
    if (found != -1) {
     fromTopLeftNoBorder = (ExtendedFormatRecord)xfList.get(found);
    } else {
     xfList.add((Object)fromTopLeftNoBorder);
    }
    // When the book does not know the format yet, the top-left ReferenceRecord takes the format
    // object directly. Otherwise the cell is replaced by a TaggedReference with the same value and
    // the book's index.
    if (topLeft instanceof ReferenceRecord) {
     if (this.book.indexOfFormat(fromTopLeftNoBorder) < 0) {
      ((ReferenceRecord)topLeft).reference = fromTopLeftNoBorder;
     } else {
      this.putCell((IndexedValue)(new TaggedReference(area.firstRow, area.firstColumn, topLeft.getValue(), this.book.indexOfFormat(fromTopLeftNoBorder))));
     }
    }
    IndexedValue bottomRight = this.getCell(area.lastRow, area.lastColumn);
    // Areas taller than one row get a bottom-left cell (only when wider than one column) and a
    // cell on every middle row of the left column.
    if (area.firstRow < area.lastRow) {
     IndexedValue cell;
     ExtendedFormatRecord fromBottomLeft;
     ExtendedFormatRecord leftEdgeFormat;
     if (area.firstColumn != area.lastColumn) {
      fromBottomLeft = new ExtendedFormatRecord(fromTopLeft);
      fromBottomLeft.setBorder(1, 0, Short.MAX_VALUE);
      fromBottomLeft.setBorder(4, fromTopLeft.getBorderStyle(4), fromTopLeft.getBorderColor(4));
      fromBottomLeft.setBorder(3, fromTopLeft.getBorderStyle(3), fromTopLeft.getBorderColor(3));
      found = xfList.indexOf((Object)fromBottomLeft);
      if (found != -1) {
       fromBottomLeft = (ExtendedFormatRecord)xfList.get(found);
      } else {
       xfList.add((Object)fromBottomLeft);
      }
      // This choice repeats for every edge cell: a ReferenceRecord holding the format object when
      // the book lacks it, otherwise a TaggedReference with its index. Both carry a null value, so
      // any value on that edge cell is replaced.
      if (this.book.indexOfFormat(fromBottomLeft) < 0) cell = (IndexedValue)(new ReferenceRecord(area.lastRow, area.firstColumn, null, fromBottomLeft)); else cell = (IndexedValue)(new TaggedReference(area.lastRow, area.firstColumn, null, this.book.indexOfFormat(fromBottomLeft)));
      this.putCell(cell);
     }
     for (int row = area.firstRow + 1; row < area.lastRow; ++row) {
      leftEdgeFormat = new ExtendedFormatRecord(fromTopLeft);
      leftEdgeFormat.setBorder(1, 0, Short.MAX_VALUE);
      leftEdgeFormat.setBorder(4, fromTopLeft.getBorderStyle(4), fromTopLeft.getBorderColor(4));
      if (area.firstColumn == area.lastColumn) leftEdgeFormat.setBorder(5, fromTopLeft.getBorderStyle(5), fromTopLeft.getBorderColor(5));
      found = xfList.indexOf((Object)leftEdgeFormat);
      if (found != -1) {
       leftEdgeFormat = (ExtendedFormatRecord)xfList.get(found);
      } else {
       xfList.add((Object)leftEdgeFormat);
      }
      if (this.book.indexOfFormat(leftEdgeFormat) < 0) cell = (IndexedValue)(new ReferenceRecord(row, area.firstColumn, null, leftEdgeFormat)); else cell = (IndexedValue)(new TaggedReference(row, area.firstColumn, null, this.book.indexOfFormat(leftEdgeFormat)));
      this.putCell(cell);
     }
    }
    // Areas wider than one column get a top-right cell (only when taller than one row), the middle
    // rows of the right column, and the middle columns of the top row.
    if (area.firstColumn < area.lastColumn) {
     IndexedValue cell;
     ExtendedFormatRecord fromTopRight;
     ExtendedFormatRecord rightTopEdgeFormat;
     if (area.firstRow != area.lastRow) {
      fromTopRight = new ExtendedFormatRecord(fromTopLeft);
      fromTopRight.setBorder(1, 0, Short.MAX_VALUE);
      fromTopRight.setBorder(5, fromTopLeft.getBorderStyle(5), fromTopLeft.getBorderColor(5));
      fromTopRight.setBorder(2, fromTopLeft.getBorderStyle(2), fromTopLeft.getBorderColor(2));
      found = xfList.indexOf((Object)fromTopRight);
      if (found != -1) {
       fromTopRight = (ExtendedFormatRecord)xfList.get(found);
      } else {
       xfList.add((Object)fromTopRight);
      }
      if (this.book.indexOfFormat(fromTopRight) < 0) cell = (IndexedValue)(new ReferenceRecord(area.firstRow, area.lastColumn, null, fromTopRight)); else cell = (IndexedValue)(new TaggedReference(area.firstRow, area.lastColumn, null, this.book.indexOfFormat(fromTopRight)));
      this.putCell(cell);
     }
     for (int row = area.firstRow + 1; row < area.lastRow; ++row) {
      rightTopEdgeFormat = new ExtendedFormatRecord(fromTopLeft);
      rightTopEdgeFormat.setBorder(1, 0, Short.MAX_VALUE);
      rightTopEdgeFormat.setBorder(5, fromTopLeft.getBorderStyle(5), fromTopLeft.getBorderColor(5));
      found = xfList.indexOf((Object)rightTopEdgeFormat);
      if (found != -1) {
       rightTopEdgeFormat = (ExtendedFormatRecord)xfList.get(found);
      } else {
       xfList.add((Object)rightTopEdgeFormat);
      }
      if (this.book.indexOfFormat(rightTopEdgeFormat) < 0) cell = (IndexedValue)(new ReferenceRecord(row, area.lastColumn, null, rightTopEdgeFormat)); else cell = (IndexedValue)(new TaggedReference(row, area.lastColumn, null, this.book.indexOfFormat(rightTopEdgeFormat)));
      this.putCell(cell);
     }
     for (int column = area.firstColumn + 1; column < area.lastColumn; ++column) {
      rightTopEdgeFormat = new ExtendedFormatRecord(fromTopLeft);
      rightTopEdgeFormat.setBorder(1, 0, Short.MAX_VALUE);
      rightTopEdgeFormat.setBorder(2, fromTopLeft.getBorderStyle(2), fromTopLeft.getBorderColor(2));
      if (area.firstRow == area.lastRow) rightTopEdgeFormat.setBorder(3, fromTopLeft.getBorderStyle(3), fromTopLeft.getBorderColor(3));
      found = xfList.indexOf((Object)rightTopEdgeFormat);
      if (found != -1) {
       rightTopEdgeFormat = (ExtendedFormatRecord)xfList.get(found);
      } else {
       xfList.add((Object)rightTopEdgeFormat);
      }
      if (this.book.indexOfFormat(rightTopEdgeFormat) < 0) cell = (IndexedValue)(new ReferenceRecord(area.firstRow, column, null, rightTopEdgeFormat)); else cell = (IndexedValue)(new TaggedReference(area.firstRow, column, null, this.book.indexOfFormat(rightTopEdgeFormat)));
      this.putCell(cell);
     }
    }
    // Any area larger than one cell gets a bottom-right cell and cells on the middle columns of
    // the bottom row.
    if (area.firstColumn < area.lastColumn || area.firstRow < area.lastRow) {
     IndexedValue cell;
     ExtendedFormatRecord fromBottomRight;
     ExtendedFormatRecord bottomEdgeFormat;
     fromBottomRight = new ExtendedFormatRecord(fromTopLeft);
     fromBottomRight.setBorder(1, 0, Short.MAX_VALUE);
     fromBottomRight.setBorder(5, fromTopLeft.getBorderStyle(5), fromTopLeft.getBorderColor(5));
     fromBottomRight.setBorder(3, fromTopLeft.getBorderStyle(3), fromTopLeft.getBorderColor(3));
     if (area.firstRow == area.lastRow) fromBottomRight.setBorder(2, fromTopLeft.getBorderStyle(2), fromTopLeft.getBorderColor(2));
     if (area.firstColumn == area.lastColumn) fromBottomRight.setBorder(4, fromTopLeft.getBorderStyle(4), fromTopLeft.getBorderColor(4));
     found = xfList.indexOf((Object)fromBottomRight);
     if (found != -1) {
      fromBottomRight = (ExtendedFormatRecord)xfList.get(found);
     } else {
      xfList.add((Object)fromBottomRight);
     }
     if (this.book.indexOfFormat(fromBottomRight) < 0) cell = (IndexedValue)(new ReferenceRecord(area.lastRow, area.lastColumn, null, fromBottomRight)); else cell = (IndexedValue)(new TaggedReference(area.lastRow, area.lastColumn, null, this.book.indexOfFormat(fromBottomRight)));
     this.putCell(cell);
     for (int column = area.firstColumn + 1; column < area.lastColumn; ++column) {
      bottomEdgeFormat = new ExtendedFormatRecord(fromTopLeft);
      bottomEdgeFormat.setBorder(1, 0, Short.MAX_VALUE);
      bottomEdgeFormat.setBorder(3, fromTopLeft.getBorderStyle(3), fromTopLeft.getBorderColor(3));
      if (area.firstRow == area.lastRow) bottomEdgeFormat.setBorder(2, fromTopLeft.getBorderStyle(2), fromTopLeft.getBorderColor(2));
      found = xfList.indexOf((Object)bottomEdgeFormat);
      if (found != -1) {
       bottomEdgeFormat = (ExtendedFormatRecord)xfList.get(found);
      } else {
       xfList.add((Object)bottomEdgeFormat);
      }
      if (this.book.indexOfFormat(bottomEdgeFormat) < 0) cell = (IndexedValue)(new ReferenceRecord(area.lastRow, column, null, bottomEdgeFormat)); else cell = (IndexedValue)(new TaggedReference(area.lastRow, column, null, this.book.indexOfFormat(bottomEdgeFormat)));
      this.putCell(cell);
     }
    }
   }
  }
 }
 
 /**
  * Rewrites stored format indexes through fontMap.map: each column record's xfIndex, each row's
  * formatIndex, and the index held by CountedRecord and TaggedReference cells up to the row's
  * colIndex. ReferenceRecord cells hold a format object rather than an index and are left as they
  * are.
  */
 void remapCodes(IndexMap fontMap, IndexMap cellXFMap, IndexMap numberXFMap) {
  for (int i = 0; i < this.columns.size(); ++i) {
   ColumnInfoRecord columnInfo = (ColumnInfoRecord)this.columns.get(i);
   columnInfo.xfIndex = fontMap.map(columnInfo.xfIndex);
  }
  if (this.rows != null) for (int i = 0; i < this.rows.size(); ++i) {
   CellRecord cr = (CellRecord)this.rows.get(i);
   if (cr != null) {
    cr.formatIndex = fontMap.map(cr.formatIndex);
    for (int j = 0; j < cr.colIndex; ++j) {
     IndexedValue vr = this.getCell(cr.rowIndex, j);
     if (vr instanceof CountedRecord) {
      CountedRecord counted = (CountedRecord)vr;
      counted.extraValue = fontMap.map(counted.extraValue);
     } else if (vr instanceof TaggedReference) {
      TaggedReference tagged = (TaggedReference)vr;
      tagged.tag = fontMap.map(tagged.tag);
     } else if (vr instanceof ReferenceRecord) {
     }
    }
   }
  }
 }
 
 /**
  * When the file type is 32, only the formula groups are written. Otherwise records are written in
  * a fixed order; some are recorded as offsets in the index record, so reordering them would break
  * the offsets that are patched back in.
  */
 protected void write(ByteArrayBuffer ds) {
  if (this.fileVersion.fileType != 32) {
   this.fileVersion.writeTo(ds, this.book);
   // Rounds up to whole blocks of 32 rows: 70 rows gives 2 full blocks plus 1 partial block, 3 in
   // all.
   int blockCount = this.getRowCount() / 32;
   if (this.getRowCount() % 32 != 0) ++blockCount;
   IndexRecord ir = new IndexRecord(this.getRowCount());
   // Remembers where the index record starts; once the block offsets are known, its serialized
   // bytes are copied back over it from four bytes in.
   ir.reserved = ds.position();
   ir.writeTo(ds, this.book);
   // Each settings record missing at this point is created with a default and stored in its field,
   // so later writes reuse the same object.
   if (this.calcMode == null) this.calcMode = new ShortRecord(13, (short) 1);
   this.calcMode.writeTo(ds, this.book);
   if (this.calcCount == null) this.calcCount = new ShortRecord(12, (short) 100);
   this.calcCount.writeTo(ds, this.book);
   if (this.refMode == null) this.refMode = new ShortRecord(15, (short) 1);
   this.refMode.writeTo(ds, this.book);
   if (this.protectFlag == null) this.protectFlag = new BoolRecord(17, false);
   this.protectFlag.writeTo(ds, this.book);
   if (this.iterationDelta == null) this.iterationDelta = new DoubleRecord(16, 0.001D);
   this.iterationDelta.writeTo(ds, this.book);
   if (this.saveRecalc == null) this.saveRecalc = new BoolRecord(95, true);
   this.saveRecalc.writeTo(ds, this.book);
   if (this.printHeaders == null) this.printHeaders = new BoolRecord(42, false);
   this.printHeaders.writeTo(ds, this.book);
   if (this.printGridOpt == null) this.printGridOpt = new BoolRecord(43, false);
   this.printGridOpt.writeTo(ds, this.book);
   if (this.gridSet == null) this.gridSet = new BoolRecord(130, true);
   this.gridSet.writeTo(ds, this.book);
   if (this.workbookGlobals == null) this.workbookGlobals = new DimensionRecord();
   this.workbookGlobals.writeTo(ds, this.book);
   if (this.defaultRowHeight == null) this.defaultRowHeight = new DefaultRowHeightRecord(285);
   this.defaultRowHeight.writeTo(ds, this.book);
   if (this.stringTable == null) this.stringTable = new WindowRecord();
   this.stringTable.writeTo(ds, this.book);
   // These two tables are written only when they hold at least one entry.
   if (this.hyperlinkTable != null && this.hyperlinkTable.firstValues.size() > 0) this.hyperlinkTable.writeTo(ds, this.book);
   if (this.mergeTable != null && this.mergeTable.firstIndexes.size() > 0) this.mergeTable.writeTo(ds, this.book);
   if (this.headerRecord == null) this.headerRecord = new StringRecord(20, null);
   this.headerRecord.writeTo(ds, this.book);
   if (this.footerRecord == null) this.footerRecord = new StringRecord(21, null);
   this.footerRecord.writeTo(ds, this.book);
   if (this.horizontalCenter == null) this.horizontalCenter = new BoolRecord(131, false);
   this.horizontalCenter.writeTo(ds, this.book);
   if (this.verticalCenter == null) this.verticalCenter = new BoolRecord(132, false);
   this.verticalCenter.writeTo(ds, this.book);
   // Margins at the compared defaults are skipped: a top margin of 0.75 is not written, while 0.5
   // is.
   if (this.topMargin != null && this.topMargin.value != 0.75D) this.topMargin.writeTo(ds, this.book);
   if (this.bottomMargin != null && this.bottomMargin.value != 0.75D) this.bottomMargin.writeTo(ds, this.book);
   if (this.leftMargin != null && this.leftMargin.value != 1.0D) this.leftMargin.writeTo(ds, this.book);
   if (this.rightMargin != null && this.rightMargin.value != 1.0D) this.rightMargin.writeTo(ds, this.book);
   if (this.handler != null) this.handler.writeTo(ds, this.book);
   if (this.sheetProps == null) this.sheetProps = new PageSetupRecord(this.book);
   this.sheetProps.writeTo(ds, this.book);
   // A hidden sheet gets three extra BoolRecords (types 18, 221 and 99) carrying the flag, then
   // sheetInfo if it was set.
   if (this.hidden) {
    (new BoolRecord(18, this.hidden)).writeTo(ds, this.book);
    BoolRecord ev = new BoolRecord(221, this.hidden);
    ev.writeTo(ds, this.book);
    ev = new BoolRecord(99, this.hidden);
    ev.writeTo(ds, this.book);
    if (this.sheetInfo != null) this.sheetInfo.writeTo(ds, this.book);
   }
   // Stores the position where the column records begin.
   ir.dbCellOffset = ds.position();
   if (this.defaultColRecord == null) this.defaultColRecord = new ShortRecord(85, (short) 8);
   this.defaultColRecord.writeTo(ds, this.book);
   for (int i = 0; i < this.columns.size(); ++i) {
    ColumnInfoRecord cir2 = (ColumnInfoRecord)this.columns.get(i);
    // At most 256 column records are written; any beyond that are dropped from the output.
    if (i >= 256) break;
    cir2.writeTo(ds, this.book);
   }
   this.dimension.writeTo(ds, this.book);
   // rows are written in blocks of 32, each followed by its offset record
   int cellOffset = 0;
   // The last block may be short: with 70 rows the third block starts at offset 64 and holds 6
   // rows.
   for (int k = 0; k < blockCount; ++k) {
    int len = 32;
    if (cellOffset + len > this.getRowCount()) len = this.getRowCount() - cellOffset;
    int rowPositions = ds.position();
    // Holds the position just after the block's first non-null row record, or -1 when the block
    // has no rows.
    int uninitializedFlag = -1;
    for (int i = 0; i < len; ++i) {
     CellRecord cr = (CellRecord)this.rows.get(cellOffset + i);
     if (cr != null) {
      cr.writeTo(ds, this.book);
      if (uninitializedFlag < 0) {
       uninitializedFlag = ds.position();
      }
     }
    }
    // A second pass writes each row's cells and records where each non-null row's cells start; the
    // DbCellRecord is built from these positions.
    IntList dbOffset = new IntList();
    for (int i = 0; i < len; ++i) {
     CellRecord cr2 = (CellRecord)this.rows.get(cellOffset + i);
     if (cr2 != null) {
      dbOffset.add(ds.position());
      this.writeRow(cr2, ds);
     }
    }
    // The offset stored for block k is where its DbCellRecord begins.
    ir.setBlockOffset(k, ds.position());
    DbCellRecord dbr = new DbCellRecord(ds.position(), rowPositions, uninitializedFlag, dbOffset);
    dbr.writeTo(ds, this.book);
    cellOffset += 32;
   }
   // Overwrites the placeholder index record with the version that now carries the block offsets.
   ByteArrays.copy(ir.serialize(this.book), ds.buffer(), ir.reserved + 4);
   this.writeFormulas(ds);
   if (this.hyperlinks.size() > 0) for (int i = 0; i < this.hyperlinks.size(); ++i) {
    NoteRecord link = (NoteRecord)this.hyperlinks.get(i);
    link.fillBody(ds, this.book);
   }
   this.getSheetView().writeTo(ds, this.book);
   // With font and style index both 0, only one MergedRangeRecord is written. Otherwise an
   // IndexPairRecord comes first, then MergedRangeRecords chosen by which of the two indexes are
   // non-zero.
   if (this.getSheetView().fontIndex == 0 && this.getSheetView().styleIndex == 0) {
    (new MergedRangeRecord((byte)3, 0, 0)).writeTo(ds, this.book);
   } else {
    (new IndexPairRecord(this.getSheetView().fontIndex, this.getSheetView().styleIndex)).writeTo(ds, this.book);
    (new MergedRangeRecord((byte)3, 0, 0)).writeTo(ds, this.book);
    if (this.getSheetView().fontIndex != 0) (new MergedRangeRecord((byte)1, 0, this.getSheetView().fontIndex)).writeTo(ds, this.book);
    if (this.getSheetView().styleIndex != 0) {
     (new MergedRangeRecord((byte)2, this.getSheetView().styleIndex, 0)).writeTo(ds, this.book);
     if (this.getSheetView().fontIndex != 0) (new MergedRangeRecord((byte)0, this.getSheetView().styleIndex, this.getSheetView().fontIndex)).writeTo(ds, this.book);
    }
   }
   // extRecord, comments and validations are only written when book.isBiff8() is true.
   if (this.book.isBiff8()) {
    if (this.extRecord == null) this.extRecord = new RangeListRecord2();
    this.extRecord.writeTo(ds, this.book);
   }
   // Page scaling is written only when its percentage differs from 100.
   if (this.printSetup != null && this.printSetup.getPercent() != 100) {
    this.printSetup.writeTo(ds, this.book);
   }
   // Overlapping areas are removed and extra values inside areas are blanked, which changes the
   // sheet state. The ranges are then written in chunks of at most 1027 per record: 2100 areas
   // give 1027, 1027 and 46.
   if (this.areas.size() > 0) {
    this.compactAreas();
    this.splitAreaCells();
    for (int i = 0; i < this.areas.size(); i += 1027) {
     int cnt = 1027;
     if (i + cnt > this.areas.size()) cnt = this.areas.size() - i;
     MergeCellsRecord mcr = new MergeCellsRecord(this.areas, i, cnt);
     // When the book skips merged cells, the records are built but never written.
     if (!this.book.skipsMergedCells()) mcr.writeTo(ds, this.book);
    }
   }
   if (this.book.isBiff8()) for (int i = 0; i < this.comments.size(); ++i) {
    HyperlinkRecord note = (HyperlinkRecord)this.comments.get(i);
    note.writeTo(ds, this.book);
   }
   if (this.colInfo != null) {
    this.colInfo.writeTo(ds, this.book);
   }
   if (this.book.isBiff8()) this.writeValidations(ds);
   (new EmptyRecord(10)).writeTo(ds, this.book);
  } else {
   this.writeFormulas(ds);
  }
 }
 
 /**
  * The first pass writes each group, stores its start in baseOffset, and for entries holding
  * values computes dataLength as the distance from the entry's start to the current position
  * before writing key, record and text. The second pass stores each length as an int four bytes
  * into the entry. Example: base 1000, start 8, position 1200 gives 192 written at 1012.
  */
 private void writeFormulas(ByteArrayBuffer out) {
  for (int i = 0; i < this.formulaGroups.size(); ++i) {
   EntryListRecord ftr = (EntryListRecord)this.formulaGroups.get(i);
   ftr.baseOffset = out.position();
   ftr.writeTo(out, this.book);
   for (int j = 0; j < ftr.getEntryCount(); ++j) {
    ObjectRecord entry = ftr.getEntry(j);
    // Entries without values are neither extended nor patched.
    if (entry.values != null) {
     entry.dataLength = out.position() - ftr.baseOffset - entry.startOffset;
     BlankKey key = (BlankKey)entry.values[0];
     EntryListRecord record = (EntryListRecord)entry.values[1];
     SharedStringTableRecord text = (SharedStringTableRecord)entry.values[2];
     if (key != null) key.writeTo(out, this.book);
     if (record != null) record.writeTo(out, this.book);
     if (text != null) text.fillBody(out, this.book);
    }
   }
  }
  for (int i = 0; i < this.formulaGroups.size(); ++i) {
   EntryListRecord ftr = (EntryListRecord)this.formulaGroups.get(i);
   for (int j = 0; j < ftr.getEntryCount(); ++j) {
    ObjectRecord entry = ftr.getEntry(j);
    if (entry.values != null) out.putInt(ftr.baseOffset + entry.startOffset + 4, entry.dataLength);
   }
  }
 }
 
 /**
  * Does nothing without validations. Otherwise the header record carries the validation count,
  * either in a new PageSetupRecord2(-1, count) kept for later writes or in the first existing
  * record's verticalMargin, and it is written before every validation.
  */
 private void writeValidations(final ByteArrayBuffer ds) {
  if (this.validations.size() > 0) {
   PageSetupRecord2 sh;
   if (this.dimensionRecords.size() == 0) {
    sh = new PageSetupRecord2(-1, this.validations.size());
    this.dimensionRecords.add((Object)sh);
   } else {
    sh = (PageSetupRecord2)this.dimensionRecords.get(0);
    sh.verticalMargin = this.validations.size();
   }
   sh.writeTo(ds, this.book);
   for (int i = 0; i < this.validations.size(); ++i) {
    ExcelHeaderRecord dv = (ExcelHeaderRecord)this.validations.get(i);
    dv.writeTo(ds, this.book);
   }
  }
 }
 
 /**
  * Classifies each column from 0 to colIndex-1 as empty (mode 1), RK-encodable (mode 2) or other
  * (mode 0). Other cells are written directly; the rest are buffered and flushed whenever the mode
  * changes and at the end. For [blank, blank, 5, 6, "x"], if 5 and 6 encode, the two blanks become
  * one multi-blank record and the two numbers one multi-RK record.
  */
 private void writeRow(final CellRecord rEC, final ByteArrayBuffer ds) {
  this.pendingFormats.clear();
  int pendingMode = 0;
  for (int j = 0; j < rEC.colIndex; ++j) {
   IndexedValue vr = this.getCell(rEC.rowIndex, j);
   int mode;
   if (SharedRecord.isEmptyCell(vr)) {
    mode = 1;
   } else if (RkRecord.encodeRk(this.tempIndex, vr, this.book)) {
    mode = 2;
   } else {
    mode = 0;
   }
   if (pendingMode != mode) {
    this.flushPending(ds);
    pendingMode = mode;
   }
   switch (mode) {
    case 0:
     this.writeCell(vr, ds);
    break;
    case 1:
     this.pendingNumbers.add((Object)vr);
    break;
    case 2:
     // tempIndex[0] is copied now because the next encodeRk call overwrites it.
     this.pendingFormats.add((Object)(new Object[]{vr, new Integer(this.tempIndex[0])}));
    break;
   }
  }
  this.flushPending(ds);
 }
 
 /**
  * A null cell writes nothing. CountedRecord cells are written as they are, and a formula of type
  * 12 with a String value is followed by a StringRecord (type 519) with the text. IndexedReference
  * cells are converted by value type: null becomes a blank with a format, Boolean a ValueRecord,
  * Number or Date a NumberRecord, and anything else text.
  */
 private void writeCell(IndexedValue vr, final ByteArrayBuffer ds) {
  if (vr != null) if (vr instanceof CountedRecord) {
   CountedRecord lr = (CountedRecord)vr;
   lr.writeTo(ds, this.book);
   if (lr instanceof FormulaRecord && ((FormulaRecord)lr).getType() == 12 && lr.getValue() instanceof String) {
    StringRecord fr = new StringRecord(519, (String)lr.getValue());
    fr.writeTo(ds, this.book);
   }
  } else if (vr instanceof IndexedReference) {
   Object value = vr.getValue();
   // A value-less IndexedReference is written only when isReferenceType accepts it; otherwise the
   // cell produces no record.
   if (value != null || IndexedReference.isReferenceType(vr)) {
	CountedRecord r;
    int xf = this.getCellFormatIndex(vr);
    if (value == null) {
     r = new SharedRecord(vr, xf);
    } else if (!(value instanceof Number) && !(value instanceof Date)) {
     if (value instanceof Boolean) {
      r = new ValueRecord(vr,xf);
     } else {
      String strValue;
      try {
       // If text conversion fails, the exception's text is written as the cell value, so the write
       // still completes.
       strValue = ValueText.toText(value, this.book.getCharset());
      } catch (SQLException ex) {
	   strValue = ex.toString();
      }
      // When book.isBiff8() is true, a string already in the shared table is written as a lookup
      // by index; any other string is written inline.
      if (this.book.isBiff8()) {
       int lbIndex = this.book.indexOfSharedString(strValue);
       if (lbIndex >= 0) {
        r = new LookupStringRecord(vr, xf, lbIndex, this.book);
       } else {
        r = new LabelRecord2(vr, xf, strValue);
       }
      } else {
       r = new LabelRecord2(vr, xf, strValue);
      }
     }
    } else {
     r = new NumberRecord(vr, xf);
    }
    r.writeTo(ds, this.book);
   }
  }
 }
 
 /**
  * Takes the index from CountedRecord or TaggedReference, or looks up a ReferenceRecord's format
  * in the book. Any negative result, including a format not yet registered or another cell type,
  * falls back to the book's default for the cell's value.
  */
 protected int getCellFormatIndex(IndexedValue vr) {
  int xf = -1;
  if (vr instanceof CountedRecord) {
   xf = ((CountedRecord)vr).extraValue;
  } else if (vr instanceof TaggedReference) {
   xf = ((TaggedReference)vr).tag;
  } else if (vr instanceof ReferenceRecord) {
   xf = this.book.indexOfFormat(((ReferenceRecord)vr).reference);
  }
  if (xf < 0) xf = this.book.defaultFormatIndex(vr.getValue());
  return xf;
 }
 
 /**
  * A run of two or more cells becomes one multi-cell record. A single cell is wrapped as an
  * RkRecord or SharedRecord unless it already is one, and written through writeCell. Because
  * writeRow flushes on every mode change, at most one of the two buffers is non-empty here.
  */
 private void flushPending(final ByteArrayBuffer ds) {
  if (this.pendingFormats.size() > 0) {
   if (this.pendingFormats.size() >= 2) {
    (new MulRkRecord(this.pendingFormats, this)).writeTo(ds, this.book);
   } else for (int i = 0; i < this.pendingFormats.size(); ++i) {
    Object[] os = (Object[])this.pendingFormats.get(i);
    IndexedValue vr = (IndexedValue)os[0];
    if (vr instanceof RkRecord) {
    } else {
     vr = new RkRecord(vr, this.getCellFormatIndex(vr), ((Number)os[1]).intValue());
    }
    this.writeCell(vr, ds);
   }
   this.pendingFormats.clear();
  }
  if (this.pendingNumbers.size() > 0) {
   if (this.pendingNumbers.size() >= 2) {
    (new IndexListRecord(this.pendingNumbers, this)).writeTo(ds, this.book);
   } else for (int i = 0; i < this.pendingNumbers.size(); ++i) {
    IndexedValue vr = (IndexedValue)this.pendingNumbers.get(i);
    SharedRecord blank;
    if (vr instanceof SharedRecord) {
     blank = (SharedRecord)vr;
    } else {
     blank = new SharedRecord(vr, this.getCellFormatIndex(vr));
    }
    this.writeCell(blank, ds);
   }
   this.pendingNumbers.clear();
  }
 }
 
 /**
  * Throws for column 256 or above. With no covering record, a new one is added, and a width of 0
  * or less becomes 8. A covering range record is split when the width changes: setting column 4 in
  * range 2-6 leaves 2-3, 5-6 and a single-column 4-4 with the new width. An equal or non-positive
  * width leaves an existing record unchanged.
  */
 protected void setColumnWidth(int column, int widthInChars) throws SQLException {
  if (column >= 256) {
   throw SQLState.SQLException("A sheet can't have more than 256 columns.", 139264);
  } else {
   ColumnInfoRecord columnInfo = this.columnInfoAt(column);
   if (columnInfo == null) {
    if (widthInChars <= 0) widthInChars = 8;
    this.addColumnInfo(new ColumnInfoRecord(column, widthInChars, this.book));
   } else if (widthInChars != columnInfo.width && widthInChars > 0) {
    if (columnInfo.firstColumn != columnInfo.lastColumn) {
     this.removeColumnInfo(columnInfo);
     if (columnInfo.firstColumn < column) {
      this.addColumnInfo(new ColumnInfoRecord(columnInfo, columnInfo.firstColumn, column - 1));
     }
     if (columnInfo.lastColumn > column) {
      this.addColumnInfo(new ColumnInfoRecord(columnInfo, column + 1, columnInfo.lastColumn));
     }
     ColumnInfoRecord single = new ColumnInfoRecord(columnInfo, column, column);
     single.width = widthInChars;
     this.addColumnInfo(single);
    } else {
     columnInfo.width = widthInChars;
    }
   }
  }
 }
 
 /**
  * Throws for row 65536 or above; otherwise returns the existing row or creates one with
  * CellRecord.NO_INDEX and registers it through addRow, which pads both row lists.
  */
 private CellRecord getOrCreateRow(int row) throws SQLException {
  if (row >= 65536) {
   throw SQLState.SQLException("A sheet can't have more than 65536 rows.", 139264);
  } else {
   CellRecord r = null;
   if (row < this.rows.size()) r = (CellRecord)this.rows.get(row);
   if (r == null) {
    r = new CellRecord(row, CellRecord.NO_INDEX, false);
    this.addRow(r);
   }
   return r;
  }
 }
 
 protected void setRowHeight(int row, int height) throws SQLException {
  this.getOrCreateRow(row).setRawFlags(height);
 }
 
 protected void setRowHidden(int row, boolean flag) throws SQLException {
  this.getOrCreateRow(row).setSelected(flag);
 }
 
 /**
  * Passing NO_VALUE keeps the format of an existing reference-type cell.
  */
 protected void setCell(int row, int column, Object value) throws SQLException {
  this.setCellWithStyle(row, column, value,NO_VALUE);
 }
 
 /**
  * Creates the row, widens its colIndex so putCell accepts the column, grows both bounds, then
  * replaces the cell. Throws for column 256 or above.
  */
 protected void setCellWithStyle(final int row, final int column, Object value, int formatIndex) throws SQLException {
  if (column >= 256) {
   throw SQLState.SQLException("A sheet can't have more than 256 columns.", 139264);
  } else {
   CellRecord r = this.getOrCreateRow(row);
   if (column >= r.colIndex) {
    r.colIndex = column + 1;
   }
   // The row bound becomes rows.size(), so writing row 9 of a 3-row sheet raises it to 10.
   if (this.dimension.firstIndex < this.rows.size()) {
    this.dimension.firstIndex = this.rows.size();
   }
   if (this.dimension.lastIndex < r.colIndex) {
    this.dimension.lastIndex = r.colIndex;
   }
   // When book.isBiff8() is true, non-empty strings are registered in the shared string table and
   // empty strings become null, which is written as a blank cell.
   if (this.book.isBiff8() && value instanceof String) {
    String str = (String)value;
    if (str.length() > 0) {
     this.book.addSharedString(str);
    } else {
     value = null;
    }
   }
   IndexedReference cr;
   // EMPTY_MARKER keeps the old value, or null when there is no old cell; NO_VALUE keeps the old
   // format. For example, setAlignment passes EMPTY_MARKER with a new index, so the value stays
   // and only the format changes.
   if (formatIndex == NO_VALUE || value == EMPTY_MARKER) {
    IndexedValue oldCell = this.getCell(row, column);
    if (value == EMPTY_MARKER) {
     if (oldCell == null) {
      value = null;
     } else {
      value = oldCell.getValue();
     }
    }
    if (formatIndex == NO_VALUE && oldCell != null && IndexedReference.isReferenceType(oldCell)) {
     formatIndex = this.getCellFormatIndex(oldCell);
    }
    if (formatIndex == NO_VALUE) {
     cr = new IndexedReference(row, column, value);
    } else {
     cr = new TaggedReference(row, column, value, formatIndex);
    }
   } else {
    // An explicit format index, together with a real value, always produces a TaggedReference.
    cr = new TaggedReference(row, column, value, formatIndex);
   }
   this.putCell(cr);
  }
 }
 
 /**
  * Priority: format of an existing reference-type cell, then the row's format if it has one, then
  * the covering column record's index, then the book default for the cell's value. May create the
  * row as a side effect, and throws for row 65536 or above.
  */
 private int getStyleIndex(final int row, final int column) throws SQLException {
  int i = -1;
  IndexedValue ov = this.getCell(row, column);
  if (ov != null && IndexedReference.isReferenceType(ov)) {
   i = this.getCellFormatIndex(ov);
  } else {
   CellRecord r = this.getOrCreateRow(row);
   if (r.hasExtendedFormat()) {
    i = r.formatIndex;
   } else {
    ColumnInfoRecord c = this.columnInfoAt(column);
    if (c != null) i = c.xfIndex;
   }
  }
  if (i < 0) {
   Object value = null;
   if (ov != null) value = ov.getValue();
   i = this.book.defaultFormatIndex(value);
  }
  return i;
 }
 
 /**
  * Copy-on-write: clones the current format, changes the horizontal alignment, reuses an equal
  * format from the book or registers the clone, then reapplies the cell with EMPTY_MARKER so its
  * value survives. Nothing changes when the alignment already matches.
  */
 protected void setAlignment(int row, int column, byte alignment) throws SQLException {
  int i = this.getStyleIndex(row, column);
  ExtendedFormatRecord cell_xf = new ExtendedFormatRecord(this.book.getExtendedFormat(i));
  if (cell_xf.getHorizontalAlignment() != alignment) {
   cell_xf.setHorizontalAlignment(alignment);
   i = this.book.indexOfFormat(cell_xf);
   if (i < 0) {
    this.book.addFormat(cell_xf);
    i = this.book.indexOfFormat(cell_xf);
   }
   this.setCellWithStyle(row, column, EMPTY_MARKER, i);
  }
 }
 
 /**
  * Same copy-on-write steps as setAlignment, applied to the vertical alignment of the cell's
  * format.
  */
 protected void setFontStyle(final int row, final int column, final byte style) throws SQLException {
  int i = this.getStyleIndex(row, column);
  ExtendedFormatRecord cell_xf = new ExtendedFormatRecord(this.book.getExtendedFormat(i));
  if (cell_xf.getVerticalAlignment() != style) {
   cell_xf.setVerticalAlignment(style);
   i = this.book.indexOfFormat(cell_xf);
   if (i < 0) {
    this.book.addFormat(cell_xf);
    i = this.book.indexOfFormat(cell_xf);
   }
   this.setCellWithStyle(row, column, EMPTY_MARKER, i);
  }
 }
 
 /**
  * Same copy-on-write steps, applied to the format's fill color; a matching color leaves the cell
  * untouched.
  */
 protected void setBorder(int row, int column, final  int borderColor) throws SQLException {
  int i = this.getStyleIndex(row, column);
  ExtendedFormatRecord cell_xf = new ExtendedFormatRecord(this.book.getExtendedFormat(i));
  if (cell_xf.getFillColor() != borderColor) {
   cell_xf.setFillColor(borderColor);
   i = this.book.indexOfFormat(cell_xf);
   if (i < 0) {
    this.book.addFormat(cell_xf);
    i = this.book.indexOfFormat(cell_xf);
   }
   this.setCellWithStyle(row, column, EMPTY_MARKER, i);
  }
 }
 
 /**
  * Sets border slot styleIndex on a cloned format. Unlike the setters above, it rewrites the cell
  * even when nothing changed.
  */
 protected void setStyle(int row, int column, int styleIndex, int borderStyle, final int borderColor) throws SQLException {
  int i = this.getStyleIndex(row, column);
  ExtendedFormatRecord cell_xf = new ExtendedFormatRecord(this.book.getExtendedFormat(i));
  cell_xf.setBorder(styleIndex, borderStyle, borderColor);
  i = this.book.indexOfFormat(cell_xf);
  if (i < 0) {
   this.book.addFormat(cell_xf);
   i = this.book.indexOfFormat(cell_xf);
  }
  this.setCellWithStyle(row, column, EMPTY_MARKER, i);
 }
 
 /**
  * Same copy-on-write steps through setStyleCell, with the cell always rewritten.
  */
 protected void setWrap(int row, int column, boolean flag) throws SQLException {
  int i = this.getStyleIndex(row, column);
  ExtendedFormatRecord cell_xf = new ExtendedFormatRecord(this.book.getExtendedFormat(i));
  cell_xf.setStyleCell(flag);
  i = this.book.indexOfFormat(cell_xf);
  if (i < 0) {
   this.book.addFormat(cell_xf);
   i = this.book.indexOfFormat(cell_xf);
  }
  this.setCellWithStyle(row, column, EMPTY_MARKER, i);
 }
 
 /**
  * Records the comment, finds or adds a font and a cell format with fixed parameters, and writes
  * the display text (or the comment record's toString()) into the range's top-left cell using that
  * format.
  */
 protected void setAreaComment(final CellRange range, Object comment, final String display) throws SQLException {
  HyperlinkRecord cr = new HyperlinkRecord(range, comment, display);
  this.addComment(cr);
  int fontIndex = this.book.findOrAddFont("Arial", 12, false,12, 0, 1, 400, (byte) 0);
  int cellXFIndex = this.book.findOrAddCellFormat(fontIndex, 0, 1, false,(byte) 0, (byte) 0, 64);
  this.setCellWithStyle(range.firstRow, range.firstColumn, display != null ? display : cr.toString(), cellXFIndex);
 }
 
 /**
  * When the area reaches the column bound or the row bound, its bottom-right cell is touched with
  * EMPTY_MARKER, which creates the row and widens colIndex without changing any value. Overlapping
  * areas are accepted here and dropped at write time.
  */
 protected void addArea(final CellRange area) throws SQLException {
  if (area.lastColumn >= this.dimension.lastIndex || area.lastRow >= this.dimension.firstIndex) {
   this.setCell(area.lastRow, area.lastColumn, SheetWriter.EMPTY_MARKER);
  }
  this.areas.add((Object)area);
 }
 
 protected void addAreaAt(final CellRange area) {
  // Removes the first stored area equal to area.
  this.areas.remove((Object)area);
 }
 
 /**
  * Makes sure the cell exists, then adds a NoteRecord or updates an existing one; when
  * book.isBiff8() is true, an existing record takes the book's note author instead of the url. In
  * that case the url is also stored in the first formula group, whose matching entry is created if
  * needed.
  */
 protected void setHyperlink(final int row, final int column, final String url) throws SQLException {
  this.setCellWithStyle(row, column, SheetWriter.EMPTY_MARKER,NO_VALUE);
  NoteRecord vr = this.findHyperlink(row, column);
  if (vr == null) {
   vr = new NoteRecord(row, column, url, this.book);
   this.addHyperlink(vr);
  } else {
   if (this.book.isBiff8()) vr.value = this.book.getNoteAuthor(); else vr.value = url;
  }
  if (this.book.isBiff8()) {
   if (this.formulaGroups.size() == 0) this.addFormulaGroup(new EntryListRecord());
   EntryListRecord firstShared = (EntryListRecord)this.formulaGroups.get(0);
   ObjectRecord mir = firstShared.findEntryByKey(vr.xfIndex);
   if (mir == null) {
    mir = ObjectRecord.createContainer(0xf002);
    firstShared.addEntry(mir);
   }
   Object[] os = mir.values;
   BlankKey key = null;
   EntryListRecord record = null;
   SharedStringTableRecord str = null;
   // Missing slots are filled, reusing any present ones; the array order key, record, text matches
   // the order writeFormulas reads.
   if (os != null) {
    key = (BlankKey)os[0];
    record = (EntryListRecord)os[1];
    str = (SharedStringTableRecord)os[2];
   }
   if (key == null) key = new BlankKey(25, vr.xfIndex);
   if (record == null) {
    record = new EntryListRecord();
    record.addEntry(ObjectRecord.createEmpty());
   }
   if (str == null) str = new SharedStringTableRecord(url); else str.text = url;
   mir.values = new Object[]{key,record,str};
  }
 }
 
 /**
  * Negative positions are ignored; a position or column bound of 256 or more throws. Each row
  * whose colIndex is at least position grows by one and gets a null cell at position; later cells,
  * hyperlinks, comments, areas and merge table indexes shift right by one.
  */
 protected void insertColumn(int position) throws SQLException {
  if (position < 0) {
   return;
  } else if (position < 256 && this.dimension.lastIndex < 256) {
   if (position >= this.dimension.lastIndex) this.dimension.lastIndex = position + 1;
   for (int i = 0; i < this.rows.size(); ++i) {
    CellRecord cr = (CellRecord)this.rows.get(i);
    if (cr != null && position <= cr.colIndex && cr.colIndex < 256) {
     ++cr.colIndex;
     ObjectList cells = (ObjectList)this.cellRows.get(i);
     // Only lists long enough to reach position get the inserted slot.
     if (cells != null && cells.size() >= position) {
      cells.insert(position, (Object)null);
      for (int j = position + 1; j < cells.size(); ++j) {
       IndexedValue vr = (IndexedValue)cells.get(j);
       if (vr != null) vr.visitCell(position);
      }
     }
    }
   }
   for (int i = 0; i < this.hyperlinks.size(); ++i) {
    NoteRecord hr = (NoteRecord)this.hyperlinks.get(i);
    if (hr.column >= position) ++hr.column;
   }
   if (this.book.isBiff8()) for (int i = 0; i < this.comments.size(); ++i) ((HyperlinkRecord)this.comments.get(i)).visitCell(position);
   // Bounds shift independently, so a range spanning the insert grows: 2-5 with an insert at 3
   // becomes 2-6.
   for (int i = 0; i < this.columns.size(); ++i) {
    ColumnInfoRecord si = (ColumnInfoRecord)this.columns.get(i);
    if (si.firstColumn >= position) ++si.firstColumn;
    if (si.lastColumn >= position) ++si.lastColumn;
   }
   for (int i = 0; i < this.validations.size(); ++i) {
    ExcelHeaderRecord dv = (ExcelHeaderRecord)this.validations.get(i);
   }
   for (int i = 0; i < this.areas.size(); ++i) {
    CellRange r = (CellRange)this.areas.get(i);
    r.visitCell(position);
   }
   if (this.mergeTable != null) for (int i = 0; i < this.mergeTable.firstIndexes.size(); ++i) if (this.mergeTable.firstIndexes.get(i) >= position) this.mergeTable.firstIndexes.set(i, this.mergeTable.firstIndexes.get(i) + 1);
  } else {
   throw SQLState.SQLException("A sheet can't have more than 256 columns.", 139264);
  }
 }
 
 /**
  * Positions outside 0-255 are ignored without error. Cells to the right shift left by one.
  * Hyperlinks in that column, and comments and areas covering only that column, are removed; merge
  * table entries at position are removed and later ones decremented.
  */
 protected void removeColumn(int position) {
  if (position < 0 || position >= 256) return;
  if (position < this.dimension.lastIndex) --this.dimension.lastIndex;
  for (int i = 0; i < this.rows.size(); ++i) {
   CellRecord cRD = (CellRecord)this.rows.get(i);
   if (cRD != null && position < cRD.colIndex) {
    --cRD.colIndex;
    ObjectList cells = (ObjectList)this.cellRows.get(i);
    if (cells != null && cells.size() > position) {
     cells.removeAt(position);
     for (int j = position; j < cells.size(); ++j) {
      IndexedValue vr = (IndexedValue)cells.get(j);
      if (vr != null) {
       vr.visitEnd(position);
      }
     }
    }
   }
  }
  for (int i = 0; i < this.hyperlinks.size(); ++i) {
   NoteRecord hr = (NoteRecord)this.hyperlinks.get(i);
   if (hr.column == position) {
    this.hyperlinks.removeAt(i);
    --i;
   } else if (hr.column > position) {
    --hr.column;
   }
  }
  if (this.book.isBiff8()) {
   for (int i = 0; i < this.comments.size(); ++i) {
    HyperlinkRecord cr = (HyperlinkRecord)this.comments.get(i);
    if (cr.linkInfo.firstColumn == position && cr.linkInfo.lastColumn == position) {
     this.comments.removeAt(i);
     --i;
    } else {
     cr.visitEnd(position);
    }
   }
  }
  for (int i = 0; i < this.validations.size(); ++i) {
   ExcelHeaderRecord dv = (ExcelHeaderRecord)this.validations.get(i);
  }
  for (int i = 0; i < this.areas.size(); ++i) {
   CellRange r = (CellRange)this.areas.get(i);
   if (r.firstColumn == position && r.lastColumn == position) {
    this.areas.removeAt(i);
    --i;
   } else {
    r.visitEnd(position);
   }
  }
  if (this.mergeTable != null) {
   for (int i = 0; i < this.mergeTable.firstIndexes.size(); ++i) {
    if (this.mergeTable.firstIndexes.get(i) > position) {
     this.mergeTable.firstIndexes.set(i, this.mergeTable.firstIndexes.get(i) - 1);
    } else if (this.mergeTable.firstIndexes.get(i) == position) {
     this.mergeTable.firstIndexes.removeAt(i);
     --i;
    }
   }
  }
  for (int i = 0; i < this.columns.size(); ++i) {
   ColumnInfoRecord columnInfo = (ColumnInfoRecord)this.columns.get(i);
   // A covering column record is replaced by its parts on either side: 2-6 with column 4 removed
   // becomes 2-3 and 4-5, and 4-4 disappears. The ++i and --i steps leave the loop on the record
   // after the replacements.
   if (columnInfo.firstColumn <= position && columnInfo.lastColumn >= position) {
    this.columns.removeAt(i);
    if (columnInfo.firstColumn < position) {
     this.columns.insert(i, new ColumnInfoRecord(columnInfo, columnInfo.firstColumn, position - 1));
     ++i;
    }
    if (columnInfo.lastColumn > position) {
     this.columns.insert(i, new ColumnInfoRecord(columnInfo, position, columnInfo.lastColumn - 1));
     ++i;
    }
    --i;
   } else if (columnInfo.firstColumn > position) {
    --columnInfo.firstColumn;
    --columnInfo.lastColumn;
   }
  }
 }
 
 /**
  * Negative positions are ignored; a position or row bound of 65536 or more throws. A null row is
  * inserted only when rows already extend past position. Later rows, their cells, hyperlinks,
  * comments, areas and hyperlinkTable entries move down by one.
  */
 protected void insertRow(int position) throws SQLException {
  if (position < 0) {
   return;
  } else if (position < 65536 && this.dimension.firstIndex < 65536) {
   if (position >= this.dimension.firstIndex) this.dimension.firstIndex = position + 1;
   if (this.rows.size() > position) {
    this.rows.insert(position, (Object)null);
    this.cellRows.insert(position, (Object)null);
   }
   // The loop starts at position + 1 because the row that was at position now sits there.
   for (int i = position + 1; i < this.rows.size(); ++i) {
    CellRecord rEC = (CellRecord)this.rows.get(i);
    if (rEC != null) {
     ++rEC.rowIndex;
     ObjectList cells = (ObjectList)this.cellRows.get(i);
     if (cells != null) {
      for (int j = 0; j < cells.size(); ++j) {
       IndexedValue vr = (IndexedValue)cells.get(j);
       if (vr != null) {
        vr.visitRow(position);
       }
      }
     }
    }
   }
   for (int i = 0; i < this.hyperlinks.size(); ++i) {
    NoteRecord hr = (NoteRecord)this.hyperlinks.get(i);
    if (hr.row >= position) {
     ++hr.row;
    }
   }
   if (this.book.isBiff8()) for (int i = 0; i < this.comments.size(); ++i) ((HyperlinkRecord)this.comments.get(i)).visitRow(position);
   for (int i = 0; i < this.validations.size(); ++i) {
    ExcelHeaderRecord dv = (ExcelHeaderRecord)this.validations.get(i);
   }
   for (int i = 0; i < this.areas.size(); ++i) {
    CellRange r = (CellRange)this.areas.get(i);
    r.visitRow(position);
   }
   if (this.hyperlinkTable != null) {
    for (int i = 0; i < this.hyperlinkTable.firstValues.size(); ++i) if (this.hyperlinkTable.firstValues.get(i) >= position) this.hyperlinkTable.firstValues.set(i, this.hyperlinkTable.firstValues.get(i) + 1);
   }
  } else {
   throw SQLState.SQLException("A sheet can't have more than 65536 rows.", 139264);
  }
 }
 
 /**
  * Positions outside 0-65535 are ignored without error. Both row lists lose the slot, later rows
  * and their cells move up, and hyperlinks on that row, comments covering only that row, and
  * matching hyperlinkTable entries are removed.
  */
 protected void removeRow(int position) {
  if (position < 0 || position >= 65536) {
   return;
  }
  if (position < this.dimension.firstIndex) {
   this.dimension.firstIndex--;
  }
  if (this.rows.size() > position) {
   this.rows.removeAt(position);
   this.cellRows.removeAt(position);
  }
  for (int i = position; i < this.rows.size(); i++) {
   CellRecord cr = (CellRecord)this.rows.get(i);
   if (cr == null) {
   } else {
    cr.rowIndex--;
    ObjectList cells = (ObjectList)this.cellRows.get(i);
    if (cells != null) for (int j = 0; j < cells.size(); ++j) {
     IndexedValue vr = (IndexedValue)cells.get(j);
     if (vr != null) vr.visitColumn(position);
    }
   }
  }
  for (int i = 0; i < this.hyperlinks.size(); ++i) {
   NoteRecord hr = (NoteRecord)this.hyperlinks.get(i);
   if (hr.row == position) {
    this.hyperlinks.removeAt(i);
    --i;
   } else if (hr.row > position) {
    --hr.row;
   }
  }
  if (this.book.isBiff8()) {
   for (int i = 0; i < this.comments.size(); ++i) {
    HyperlinkRecord cr = (HyperlinkRecord)this.comments.get(i);
    if (cr.linkInfo.firstRow == position && cr.linkInfo.lastRow == position) {
     this.comments.removeAt(i);
     --i;
    } else {
     cr.visitColumn(position);
    }
   }
  }
  for (int j = 0; j < this.validations.size(); ++j) {
   ExcelHeaderRecord dv = (ExcelHeaderRecord)this.validations.get(j);
  }
  for (int j = 0; j < this.areas.size(); ++j) {
   CellRange range = (CellRange)this.areas.get(j);
   range.visitColumn(position);
  }
  if (this.hyperlinkTable != null) for (int j = 0; j < this.hyperlinkTable.firstValues.size(); ++j) {
   if (this.hyperlinkTable.firstValues.get(j) > position) {
    this.hyperlinkTable.firstValues.set(j, this.hyperlinkTable.firstValues.get(j) - 1);
   } else if (this.hyperlinkTable.firstValues.get(j) == position) {
    this.hyperlinkTable.firstValues.removeAt(j);
    --j;
   }
  }
 }
 
 /**
  * Throws when row is not below getRowCount(). Returns null for a row without cells; otherwise the
  * array has one slot per stored column, with null where no cell exists.
  */
 protected Object[] getRowValues(int row) throws SQLException {
  if (row >= this.getRowCount()) throw SQLState.SQLException(new StringBuffer().append("There're only row ").append(this.getRowCount()).append(" but you wish to get row ").append(row + 1).append(".").toString(), 139264);
  ObjectList bv = (ObjectList)this.cellRows.get(row);
  if (bv == null) return null; else {
   Object[] values = new Object[bv.size()];
   for (int j = 0; j < values.length; ++j) {
    IndexedValue vr = (IndexedValue)bv.get(j);
    if (vr == null) continue;
    values[j] = vr.getValue();
   }
   return values;
  }
 }
 
 /**
  * References are 1-based: a reference holding 1 means row 0.
  */
 private static int parseRowRef(byte[] ref) {
  return IntBytes.toInt(ref) - 1;
 }
 
 protected void setRowValues(byte[] ref, Object[] values) throws SQLException {
  this.setRowValuesAt(parseRowRef(ref), values);
 }
 
 /**
  * A null array is ignored; values go to columns 0 to n-1 through setCell, so a column of 256 or
  * more throws after the earlier columns are already set.
  */
 private void setRowValuesAt(int row, Object[] values) throws SQLException {
  if (values != null) {
   for (int i = 0; i < values.length; i++) {
    this.setCell(row, i, values[i]);
   }
  }
 }
 
/**
 * Appends at row n = getRowCount(); once the row exists the count is n + 1, which is returned and
 * maps back to row n through parseRowRef.
 */
protected byte[] encodeRow(Object[] values) throws SQLException {
  this.setRowValuesAt(this.getRowCount(), values);
  return IntBytes.fromInt(this.getRowCount());
 }
 
 /**
  * Nulls both slots instead of removing them, so later rows keep their indexes and getRowCount()
  * is unchanged. The row bound drops by one only when the cleared row is both the last slot and
  * the last row within the bound.
  */
 protected void clearRow(byte[] ref) {
  int row = parseRowRef(ref);
  if (row < 0 || row >= 65536) {
   return;
  }
  if (row == this.dimension.firstIndex - 1 && row == this.rows.size() - 1) {
   this.dimension.firstIndex--;
  }
  if (this.rows.size() > row) {
   this.rows.set(row, null);
   this.cellRows.set(row, null);
  }
 }
 
 /**
  * When the column has no recorded type, infers a SQL type for column acd.columnIndex by scanning up
  * to rowScanLimit rows; 0 means 32767 and a negative limit skips the scan. The result is stored
  * in the column record.
  */
 protected void fitColumn(ColumnKey acd, int rowScanLimit) {
  final ColumnInfoRecord  columnInfo = this.columnInfoAt(acd.columnIndex);
  // -80298029 marks a column whose type is not known yet
  int srcTypeCode = columnInfo == null ? -80298029 : columnInfo.SIGNATURE;
  if (srcTypeCode == -80298029 && rowScanLimit >= 0) {
   if (rowScanLimit == 0) rowScanLimit = 32767;
   int rowIndex;
   IndexedValue vr;
   IntList foundValueTypes = new IntList();
   IntList foundXFTypes = new IntList();
   // Collects distinct value types from the column's cells. A type of OTHER ends the method
   // without changing acd or the column record, and a VARCHAR in row 0 is skipped.
   for (rowIndex = 0; rowIndex < rowScanLimit; ++rowIndex) {
	if (rowIndex >= this.getRowCount()) break;
	vr = this.getCell(rowIndex, acd.columnIndex);
	if (vr == null) continue;
	int foundType = vr.getType();
	if (foundType == java.sql.Types.OTHER) return;
	if (rowIndex == 0 && foundType == java.sql.Types.VARCHAR) continue;
	// NULL-typed cells contribute the type implied by their format instead of a value type.
	if (foundType == java.sql.Types.NULL) {
	 if (vr instanceof CountedRecord || vr instanceof TaggedReference || vr instanceof ReferenceRecord) {
	  ExtendedFormatRecord format;
	  if (vr instanceof CountedRecord) {
	   format = this.book.getExtendedFormat(((CountedRecord)vr).extraValue);
	  } else if (vr instanceof TaggedReference) {
	   format = this.book.getExtendedFormat(((TaggedReference)vr).tag);
	  } else {
	   format = ((ReferenceRecord)vr).reference;
	  }
	  int logicalValueType = SheetWriter.styleCodeFor(format,foundType);
	  if (foundXFTypes.indexOf(logicalValueType) < 0) {
	   foundXFTypes.add(logicalValueType);
	  }
	 }
	} else {
	 if (foundValueTypes.indexOf(foundType) < 0) {
	  foundValueTypes.add(foundType);
	 }
	}
   }
   // With no value types found, it falls back to format types: row formats from row 1 on, then the
   // column's format, then book format 15.
   if (foundValueTypes.size() == 0) {
	if (foundXFTypes.size() == 0) {
	 for (rowIndex = 1; rowIndex < rowScanLimit && rowIndex < this.getRowCount(); ++rowIndex) {
	  try {
	   CellRecord r = this.getOrCreateRow(rowIndex);
	   if (r == null || !r.hasExtendedFormat()) continue;
	   int logicalValueType = SheetWriter.styleCodeFor(this.book.getExtendedFormat(r.formatIndex),srcTypeCode);
	   if (foundXFTypes.indexOf(logicalValueType) < 0) {
		foundXFTypes.add(logicalValueType);
	   }
	  } catch (SQLException ex) {
	  }
	 }
	}
	if (foundXFTypes.size() == 0 && columnInfo != null) {
	 int logicalValueType = SheetWriter.styleCodeFor(this.book.getExtendedFormat(columnInfo.xfIndex),srcTypeCode);
	 foundXFTypes.add(logicalValueType);
	}
	if (foundXFTypes.size() == 0) {
	 int logicalValueType = SheetWriter.styleCodeFor(this.book.getExtendedFormat(15),srcTypeCode);
	 foundXFTypes.add(logicalValueType);
	}
	foundValueTypes = foundXFTypes;
   }
   // One type is taken as it is. With several, date types are removed, and if only date types were
   // present the result is TIMESTAMP. If none were removed, INTEGER and DOUBLE are removed and a
   // set made only of those gives DOUBLE. {INTEGER, DOUBLE} gives DOUBLE; {INTEGER, VARCHAR}
   // leaves the type unknown.
   if (foundValueTypes.size() == 1) {
	srcTypeCode = foundValueTypes.get(0);
   } else if (foundValueTypes.size() > 1) {
	int s = foundValueTypes.size()
	 ;
	foundValueTypes.removeValue(java.sql.Types.DATE);
	foundValueTypes.removeValue(java.sql.Types.TIMESTAMP);
	if (foundValueTypes.size() == 0) {
	 srcTypeCode = java.sql.Types.TIMESTAMP;
	} else {
	 if (s == foundValueTypes.size()) {
	  foundValueTypes.removeValue(java.sql.Types.INTEGER);
	  foundValueTypes.removeValue(java.sql.Types.DOUBLE);
	  if (foundValueTypes.size() == 0) {
	   srcTypeCode = java.sql.Types.DOUBLE;
	  }
	 }
	}
   }
  }
  if (srcTypeCode != -80298029) {
   acd.setType(srcTypeCode);
  }
  // Whenever a column record exists, it stores acd's final type, even when the scan found nothing.
  if (columnInfo != null) {
   columnInfo.SIGNATURE = acd.getType();
  }
 }
 
 /**
  * A null format returns dbCode unchanged. Date formats give TIMESTAMP, or DATE for format indexes
  * 14-17, or TIME for 18-21 and 45-47. Number formats give DOUBLE, or INTEGER for indexes 1 and 3.
  * Any other format gives VARCHAR.
  */
 private static final int styleCodeFor(ExtendedFormatRecord xf,int dbCode) {
  if (xf != null) {
   if (xf.isDateFormat()) {
	dbCode = java.sql.Types.TIMESTAMP;
	switch (xf.formatIndex) {
	 case 15: case 14:
	 case 16: case 17:
	  dbCode = java.sql.Types.DATE;
	 break;
	 case 18: case 19: case 20:
	 case 21: case 45: case 46:
	 case 47:
	  dbCode = java.sql.Types.TIME;
	 break;
	}
   } else if (xf.isNumberFormat()) {
	dbCode = java.sql.Types.DOUBLE;
	switch (xf.formatIndex) {
	 case 3: case 1:
	  dbCode = java.sql.Types.INTEGER;
	 break;
	}
   } else {
	dbCode = java.sql.Types.VARCHAR;
   }
  }
  return dbCode;
 }
 
}

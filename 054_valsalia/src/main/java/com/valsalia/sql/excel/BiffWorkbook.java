package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The workbook state that records read and write against: the BIFF version, the charset of
 * its byte strings, its sheets, its cell formats (XF records) and its shared strings.
 */
class BiffWorkbook {

    private static final int BOF = 0x809, EOF = 0x0A, BOUNDSHEET = 0x85, CONTINUE = 0x3C,
            CODEPAGE = 0x42, XF = 0xE0, SST = 0xFC, DIMENSION = 0x200, ROW = 0x208, LABELSST = 0xFD,
            LABEL = 0x204, NUMBER = 0x203, RK = 0x27E, MULRK = 0xBD, BOOLERR = 0x205, BLANK = 0x201,
            FORMULA = 0x06, STRING = 0x207, COLINFO = 0x7D, MULBLANK = 0xBE;
    private static final int GLOBALS = 0x5, WORKSHEET = 0x10;

    /** Cells take the first XF record after the 15 style XFs unless they name another. */
    private static final int DEFAULT_CELL_XF = 15;
    /** Serial number of 1970-01-01 in the 1900 date system. */
    private static final int EPOCH_SERIAL = 25569;
    private static final long DAY_MILLIS = 86400000L;

    protected int biffVersion = 8;
    protected String charset;
    protected final ObjectList formats = new ObjectList();
    protected SharedStringTable sharedStrings = new SharedStringTable();
    /** The BOUNDSHEET record of each sheet, in workbook order. */
    protected final ObjectList sheets = new ObjectList();
    /** The SheetWriter of each sheet, in the order of sheets. */
    protected final ObjectList sheetWriters = new ObjectList();
    protected final String fileName;
    private int lastObjectId;
    protected final ObjectList fonts = new ObjectList();

    protected BiffWorkbook(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads the workbook globals from the Workbook stream of file: the BIFF version from the
     * first BOF, then up to the globals' EOF the code page, the XF records, the shared strings
     * (SST and its CONTINUE records) and one BOUNDSHEET record per sheet.
     */
    protected void load(XlsFile file, SegmentList stream) throws SQLException {
        int size = stream.getSize();
        int offset = 0;
        int[] next = new int[1];
        byte[] body = readRecord(file, stream, offset, size, next);
        if (body == null || (next[0] & 0xff) != 0x09) {
            throw SQLState.SQLException("An invalid Excel XLS file", 786689);
        }
        int version = body.length >= 2 ? (body[0] & 0xff) | (body[1] & 0xff) << 8 : 0;
        biffVersion = version == 0x600 ? 8 : version == 0x500 ? 5 : biffVersion;
        offset += 4 + body.length;
        while ((body = readRecord(file, stream, offset, size, next)) != null) {
            int type = next[0];
            offset += 4 + body.length;
            if (type == EOF) {
                for (int i = 0; i < sheets.size(); i++) {
                    sheetWriters.add(loadSheet(file, stream, getSheet(i)));
                }
                return;
            }
            ByteArrayBuffer data = new ByteArrayBuffer(body.length);
            data.write(body);
            if (type == BOUNDSHEET) {
                sheets.add(new LabelRecord(type, data, this));
            } else if (type == CODEPAGE) {
                charset = CodePageTable.getCharsetName((short) data.getInt(0, 2));
            } else if (type == XF) {
                formats.add(new ExtendedFormatRecord(type, data, this));
            } else if (type == SST) {
                List<byte[]> continuation = new ArrayList<>();
                byte[] part;
                while ((part = readRecord(file, stream, offset, size, next)) != null && next[0] == CONTINUE) {
                    continuation.add(part);
                    offset += 4 + part.length;
                }
                sharedStrings = new SharedStringTable(type, body, continuation);
            }
        }
    }

    /**
     * Reads a sheet's substream, from the BOF at its BOUNDSHEET's position up to its EOF, into a
     * SheetWriter: the dimensions, column widths, the row records and the cells (shared and
     * inline strings, numbers, RK and MULRK numbers, booleans, blanks and MULBLANK runs, and
     * formulas with their last result, a text result from the STRING record after them), and the
     * sheet settings the writer writes back (calculation, print and page setup, margins, header
     * and footer, window and pane, protection, merged cells, links and data validations).
     * Drawings, notes and the other records are dropped.
     */
    private SheetWriter loadSheet(XlsFile file, SegmentList stream, LabelRecord sheet) throws SQLException {
        int size = stream.getSize();
        int offset = sheet.xfIndex;
        int[] next = new int[1];
        byte[] body = readRecord(file, stream, offset, size, next);
        if (body == null || next[0] != BOF) {
            throw SQLState.SQLException("An invalid Excel XLS file", 786689);
        }
        SheetWriter writer = new SheetWriter(this, sheet, new FileVersionRecord(BOF, buffer(body)));
        offset += 4 + body.length;
        FormulaRecord formula = null;
        while ((body = readRecord(file, stream, offset, size, next)) != null && next[0] != EOF) {
            offset += 4 + body.length;
            ByteArrayBuffer data = buffer(body);
            switch (next[0]) {
                case DIMENSION:
                    writer.setDimension(new IndexPairRecord2(next[0], data));
                    break;
                case ROW:
                    writer.addRow(new CellRecord(next[0], data));
                    break;
                case LABELSST:
                    writer.putCell(new LookupStringRecord(next[0], data, this));
                    break;
                case LABEL:
                    writer.putCell(new LabelRecord2(next[0], data, this));
                    break;
                case NUMBER:
                    writer.putCell(new NumberRecord(next[0], data, this));
                    break;
                case RK:
                    writer.putCell(new RkRecord(next[0], data, this));
                    break;
                case MULRK:
                    for (IndexedValue cell : new MulRkRecord(next[0], data).getCells(this)) {
                        writer.putCell(cell);
                    }
                    break;
                case BOOLERR:
                    writer.putCell(new ValueRecord(next[0], data));
                    break;
                case BLANK:
                    writer.putCell(new SharedRecord(next[0], data));
                    break;
                case FORMULA:
                    formula = new FormulaRecord(next[0], data, this);
                    writer.putCell(formula);
                    break;
                case STRING:
                    if (formula != null && formula.getType() == java.sql.Types.VARCHAR) {
                        formula.setValue(new StringRecord(next[0], data, this).text);
                    }
                    break;
                case COLINFO:
                    writer.addColumnInfo(new ColumnInfoRecord(next[0], data));
                    break;
                case MULBLANK:
                    IndexListRecord blanks = new IndexListRecord(next[0], data);
                    for (int i = 0; i < blanks.getEntryCount(); i++) {
                        writer.putCell(new SharedRecord(new IndexedReference(blanks.getSheetIndex(), blanks.getFirstIndex() + i, null),
                                blanks.getEntry(i)));
                    }
                    break;
                default:
                    loadSetting(writer, next[0], data);
                    break;
            }
        }
        return writer;
    }

    /** The sheet setting records, each handed to the SheetWriter setter that writes it back. */
    private void loadSetting(SheetWriter writer, int type, ByteArrayBuffer data) throws SQLException {
        switch (type) {
            case 0x0C:
                writer.setCalcCount(new ShortRecord(type, data));
                break;
            case 0x0D:
                writer.setCalcMode(new ShortRecord(type, data));
                break;
            case 0x0F:
                writer.setRefMode(new ShortRecord(type, data));
                break;
            case 0x55:
                writer.setDefaultColRecord(new ShortRecord(type, data));
                break;
            case 0x10:
                writer.setIterationDelta(new DoubleRecord(type, data));
                break;
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29:
                writer.setMargin(new DoubleRecord(type, data));
                break;
            case 0x11:
                writer.setProtectFlag(new BoolRecord(type, data));
                break;
            case 0x12:
                writer.setHiddenFlag(new BoolRecord(type, data));
                break;
            case 0x13:
                writer.setSheetInfo(new PasswordRecord(type, data));
                break;
            case 0x5F:
                writer.setSaveRecalc(new BoolRecord(type, data));
                break;
            case 0x2A:
                writer.setPrintHeaders(new BoolRecord(type, data));
                break;
            case 0x2B:
                writer.setGridOpt(new BoolRecord(type, data));
                break;
            case 0x82:
                writer.setGridSet(new BoolRecord(type, data));
                break;
            case 0x83:
            case 0x84:
                writer.setWindowOpt(new BoolRecord(type, data));
                break;
            case 0x80:
                writer.setWorkbookGlobals(new DimensionRecord(type, data));
                break;
            case 0x81:
                writer.setStringTable(new WindowRecord(type, data));
                break;
            case 0x225:
                writer.setExtSst(new DefaultRowHeightRecord(type, data));
                break;
            case 0x14:
                writer.setHeaderRecord(new StringRecord(type, data, this));
                break;
            case 0x15:
                writer.setFooterRecord(new StringRecord(type, data, this));
                break;
            case 0xA1:
                writer.setSheetProps(new PageSetupRecord(type, data, this));
                break;
            case 0xA0:
                writer.setPrintSetup(new ScaleRecord(type, data));
                break;
            case 0x23E:
                writer.setSheetView(new CellFormat(type, data, this));
                break;
            case 0x41:
                writer.applySelection(new IndexPairRecord(type, data));
                break;
            case 0xEF:
                writer.setExtRecord(new RangeListRecord2(type, data));
                break;
            case 0xE5:
                writer.addBlock(new MergeCellsRecord(type, data));
                break;
            case 0x1B8:
                writer.addComment(new HyperlinkRecord(type, data, this));
                break;
            case 0x1B2:
                writer.addDimensionRecord(new PageSetupRecord2(type, data, this));
                break;
            case 0x1BE:
                writer.addValidation(new ExcelHeaderRecord(type, data, this));
                break;
            default:
                break;
        }
    }

    private static ByteArrayBuffer buffer(byte[] body) {
        ByteArrayBuffer data = new ByteArrayBuffer(body.length);
        data.write(body);
        return data;
    }

    /**
     * The body of the record at offset, its type put in type[0]; null at the stream's end. A
     * record running past the end is corrupt.
     */
    private static byte[] readRecord(XlsFile file, SegmentList stream, int offset, int size, int[] type) throws SQLException {
        if (offset + 4 > size) {
            return null;
        }
        byte[] header = new byte[4];
        file.readStream(offset, header, 0, 4, stream);
        type[0] = (header[0] & 0xff) | (header[1] & 0xff) << 8;
        int length = (header[2] & 0xff) | (header[3] & 0xff) << 8;
        if (offset + 4 + length > size) {
            throw SQLState.SQLException("A corrupted data", 139264);
        }
        byte[] body = new byte[length];
        file.readStream(offset + 4, body, 0, length, stream);
        return body;
    }

    /** Names a new workbook's sheets Sheet1 ... SheetN, as visible worksheets. */
    protected void createSheets(int count) {
        for (int i = 1; i <= count; i++) {
            createSheet(65536, "Sheet" + i);
        }
    }

    /**
     * Writes the workbook stream: the globals (BOF, one BOUNDSHEET per sheet pointing at its
     * substream, in BIFF8 the shared strings, EOF), then each sheet's BOF and EOF.
     */
    protected void writeTo(ByteArrayBuffer out) throws SQLException {
        int start = out.size();
        writeBof(out, GLOBALS);
        int first = out.size();
        for (int i = 0; i < sheets.size(); i++) {
            getSheet(i).writeTo(out, this);
        }
        if (isBiff8()) {
            sharedStrings.fillBody(out, this);
        }
        writeRecord(out, EOF);
        for (int i = 0, offset = first; i < sheets.size(); i++) {
            // the BOUNDSHEET's first four bytes hold its sheet's BOF position in the stream
            out.putInt(offset + 4, out.size() - start);
            offset += 4 + out.getInt(offset + 2, 2);
            ((SheetWriter) sheetWriters.get(i)).write(out);
        }
    }

    private void writeBof(ByteArrayBuffer out, int kind) {
        out.writeShort(BOF);
        out.writeShort(16);
        out.writeShort(isBiff8() ? 0x600 : 0x500);
        out.writeShort(kind);
        out.writeInt(0);
        out.writeLong(0);
    }

    private static void writeRecord(ByteArrayBuffer out, int type) {
        out.writeShort(type);
        out.writeShort(0);
    }

    /** The id of the next drawing object (a cell note's OBJ record), which its NOTE record names. */
    protected int nextObjectId() {
        return ++lastObjectId;
    }

    /** The author a BIFF8 NOTE record carries; the driver names none. */
    protected String getNoteAuthor() {
        return "";
    }

    /**
     * The index of the font with these settings, added when the book has none yet; as in the
     * FONT table, index 4 is never given.
     */
    protected int findOrAddFont(String name, int height, boolean italic, int color, int escapement, int family,
            int weight, byte underline) {
        Object font = Arrays.asList(name, height, italic, color, escapement, family, weight, underline);
        int index = fonts.indexOf(font);
        if (index < 0) {
            index = fonts.size();
            fonts.add(font);
        }
        return index < 4 ? index : index + 1;
    }

    protected boolean isBiff8() {
        return biffVersion == 8;
    }

    protected boolean isBiff5() {
        return biffVersion == 5;
    }

    protected int getDefaultXfIndex() {
        return DEFAULT_CELL_XF;
    }

    protected String getCharset() {
        return charset;
    }

    protected ExtendedFormatRecord getExtendedFormat(int index) {
        return index >= 0 && index < formats.size() ? (ExtendedFormatRecord) formats.get(index) : null;
    }

    /** The index of the XF record equal to format, or -1 when the workbook has none. */
    protected int indexOfFormat(ExtendedFormatRecord format) {
        return formats.indexOf(format);
    }

    protected void addFormat(ExtendedFormatRecord format) {
        formats.add(format);
    }

    /**
     * The index of the cell XF with these settings (the arguments of the XF constructor), added
     * when the workbook has none equal to it.
     */
    protected int findOrAddCellFormat(int fontIndex, int formatIndex, int flags, boolean wrapText, byte borderStyle,
            byte borderFlags, int fillColor) {
        ExtendedFormatRecord format = new ExtendedFormatRecord(fontIndex, formatIndex, flags, wrapText, borderStyle,
                borderFlags, fillColor, this);
        int index = indexOfFormat(format);
        if (index < 0) {
            addFormat(format);
            index = formats.size() - 1;
        }
        return index;
    }

    /**
     * The XF of a cell that names none: for a Date the first XF with a date format, else (or
     * when the workbook has no such XF) the default cell XF.
     */
    protected int defaultFormatIndex(Object value) {
        if (value instanceof java.util.Date) {
            for (int i = 0; i < formats.size(); i++) {
                if (getExtendedFormat(i).isDateFormat()) {
                    return i;
                }
            }
        }
        return getDefaultXfIndex();
    }

    /** MERGEDCELLS records exist from BIFF8 on; older workbooks leave them out. */
    protected boolean skipsMergedCells() {
        return !isBiff8();
    }

    /**
     * The Format of a built-in number format index: the date and time indexes (14-22, 45-47)
     * give a date format, the numeric ones a number format, General, text and indexes of the
     * workbook's own formats none.
     */
    protected Format getFormat(int formatIndex) {
        if ((formatIndex >= 14 && formatIndex <= 17) || formatIndex == 22) {
            return new SimpleDateFormat(formatIndex == 22 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        }
        if ((formatIndex >= 18 && formatIndex <= 21) || (formatIndex >= 45 && formatIndex <= 47)) {
            return new SimpleDateFormat("HH:mm:ss");
        }
        if ((formatIndex >= 1 && formatIndex <= 13) || (formatIndex >= 37 && formatIndex <= 44) || formatIndex == 48) {
            return new DecimalFormat("0.##########");
        }
        return null;
    }

    /** Adds a visible worksheet named name, with an empty SheetWriter, after the others. */
    protected SheetWriter createSheet(int maxRows, String name) {
        LabelRecord sheet = new LabelRecord(LabelRecord.KIND_ZERO, false, name);
        SheetWriter writer = new SheetWriter(this, sheet, new FileVersionRecord(isBiff8() ? 0x600 : 0x500, WORKSHEET));
        sheets.add(sheet);
        sheetWriters.add(writer);
        return writer;
    }

    /** The SheetWriter of the sheet named name (names decoded in charset, case ignored), or null. */
    protected SheetWriter findSheet(String name, String charset) {
        String[] names = getSheetNames(charset);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return (SheetWriter) sheetWriters.get(i);
            }
        }
        return null;
    }

    protected void removeSheet(SheetWriter sheet) {
        int index = sheetWriters.indexOf(sheet);
        if (index >= 0) {
            sheetWriters.remove(index);
            sheets.remove(index);
        }
    }

    protected LabelRecord getSheet(int index) {
        return (LabelRecord) sheets.get(index);
    }

    /** The sheets' names in workbook order, byte strings decoded in charset. */
    protected String[] getSheetNames(String charset) {
        String[] names = new String[sheets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getSheet(i).getText(charset);
        }
        return names;
    }

    protected String lookupString(int index) {
        return sharedStrings.getString(index);
    }

    protected int indexOfSharedString(String value) {
        return sharedStrings.indexOf(value);
    }

    protected void addSharedString(String value) {
        sharedStrings.addString(value);
    }

    /** A serial day number, in local time, as a Date. */
    protected static Date toDate(double serial, BiffWorkbook context) {
        long local = Math.round((serial - EPOCH_SERIAL) * DAY_MILLIS);
        return new Date(local - TimeZone.getDefault().getOffset(local));
    }

    /** A Date as a serial day number in local time. */
    protected static double toSerial(Date date, BiffWorkbook context) {
        long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        return (double) local / DAY_MILLIS + EPOCH_SERIAL;
    }
}

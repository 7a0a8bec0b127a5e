package com.valsalia.sql.excel;

import com.valsalia.concurrent.SectorMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

import java.sql.SQLException;
import java.util.Date;

/**
 * The workbook-wide state of an .xls file that its records are read and written with: the BIFF
 * version, the code page's charset, the date system and the record size limits.
 *
 * load reads the workbook stream's global records (fonts, formats, cell formats, sheets, shared
 * strings) and each sheet's rows and cells; writeTo writes them back in that order.
 */
class WriteContext {

    /** The .xls file this workbook is read from and written to. */
    protected StorageEngine file;

    protected WriteContext(StorageEngine file) {
        this.file = file;
    }

    /**
     * The most data bytes one record holds: 8224 in BIFF8, 2080 in BIFF5.
     */
    int maxLength;

    /**
     * The data length of a full CONTINUE record.
     */
    int recordLimit;

    /**
     * The most bytes of one record with its four-byte header.
     */
    int chunkLimit;

    /**
     * The workbook's sheets, one BOUNDSHEET record (a BoundSheetRecord) each, in workbook order.
     */
    protected ObjectArrayList sheets = new ObjectArrayList();

    /**
     * The workbook's FONT records (FontRecord) and FORMAT records (FormatRecord), in file order.
     */
    protected ObjectArrayList fonts = new ObjectArrayList();
    protected ObjectArrayList formats = new ObjectArrayList();

    /**
     * The workbook's cell format (XF) records, CellFormat, by the index cells name them with.
     */
    protected ObjectArrayList cellFormats = new ObjectArrayList();

    /** The workbook's shared strings (SST), as LABELSST cells name them. */
    protected final SharedStringList sharedStrings = new SharedStringList();

    /** What a note's NOTE record keeps once its text is in the note's TXO. */
    private final NoteDefaults noteDefaults = new NoteDefaults();

    private boolean biff8;
    private String encoding;

    /**
     * 0: dates count from 1900; 1: from 1904.
     */
    private int dateSystem;

    /**
     * Sets the BIFF version and the limits that go with it.
     */
    protected void setBiff8(boolean biff8) {
        this.biff8 = biff8;
        maxLength = biff8 ? 8224 : 2080;
        recordLimit = maxLength;
        chunkLimit = maxLength + 4;
    }

    protected boolean isBiff8() {
        return biff8;
    }

    /**
     * BIFF8 stores text as Unicode strings with an option byte; older versions in the code page.
     */
    protected boolean isUnicode() {
        return biff8;
    }

    protected void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * The Java charset name of the workbook's code page.
     */
    protected String getEncoding() {
        return encoding;
    }

    protected String getCharset() {
        return encoding;
    }

    protected String getCharsetName() {
        return encoding;
    }

    /** The names of the workbook's sheets, from their BOUNDSHEET records in file order. */
    protected String[] listNames(String namespace) {
        String[] names = new String[sheets.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = getSheet(i).getString(encoding);
        return names;
    }

    protected SharedStringList getSharedStrings() {
        return sharedStrings;
    }

    protected NoteDefaults getNoteDefaults() {
        return noteDefaults;
    }

    /**
     * In BIFF8 a NOTE record keeps the note's author; a note whose text is moved to its TXO keeps
     * the workbook's default one, defaultText: none.
     */
    static class NoteDefaults {
        String defaultText = "";
    }

    protected BoundSheetRecord getSheet(int index) {
        return (BoundSheetRecord) sheets.get(index);
    }

    /**
     * Sets a cell format's font and format records from its indexes. Font index 4 is never
     * written, so the fonts from index 5 on stand one place lower in the table; an index with no
     * record leaves null.
     */
    protected void resolve(FormatHeader header) {
        int font = header.fontIndex > 4 ? header.fontIndex - 1 : header.fontIndex;
        header.fontRecord = font < fonts.size() ? (FontRecord) fonts.get(font) : null;
        header.formatRecord = null;
        for (int i = 0; i < formats.size(); i++) {
            FormatRecord f = (FormatRecord) formats.get(i);
            if (f.formatIndex == header.formatIndex)
                header.formatRecord = f;
        }
    }

    /**
     * Whether the cell format of that index shows its number as a date or time: its FORMAT
     * record's pattern is one, or with no record it names a built-in date or time format (14 to
     * 22, 45 to 47).
     */
    protected boolean isDateFormat(int xfIndex) {
        if (xfIndex < 0 || xfIndex >= cellFormats.size())
            return false;
        FormatHeader h = getFormat(xfIndex).header;
        if (h.formatRecord != null)
            return h.formatRecord.formatText.isDate;
        return (h.formatIndex >= 14 && h.formatIndex <= 22) || (h.formatIndex >= 45 && h.formatIndex <= 47);
    }

    /**
     * The cell format a value is written with where its cell, row and column name none: for a
     * date the first cell format (from 15 on) that shows a date, else 15, the default cell format.
     */
    protected int defaultFormatIndex(Object value) {
        if (value instanceof Date)
            for (int i = 15; i < cellFormats.size(); i++)
                if (isDateFormat(i))
                    return i;
        return 15;
    }

    /**
     * The index of the workbook's cell format equal to format, -1 where none is registered.
     */
    protected int indexOfFormat(CellFormat format) {
        return cellFormats.indexOf(format);
    }

    /** Registers a cell format at the end of the XF table; cells name it by its index there. */
    protected void addFormat(CellFormat format) {
        cellFormats.add(format);
    }

    /**
     * Adds a font and gives the index cells name it by (the indexes skip 4, which is never
     * written): a link's font, as ExcelSheet adds one for each linked range.
     */
    protected int addFont(String name, int pointSize, boolean italic, int colorIdx, int escapement, int underline, int weight, byte charset) {
        int index = fonts.size() >= 4 ? fonts.size() + 1 : fonts.size();
        fonts.add(new FontRecord(name, pointSize, italic, false, weight, escapement, underline, colorIdx, (byte) 0, charset));
        return index;
    }

    /** Adds a cell format of that font and number format and gives its XF index. */
    protected int addCellFormat(int fontIndex, int formatIndex, int flags, boolean blank, byte attrs, byte border, int fillStyle) {
        addFormat(new CellFormat(fontIndex, formatIndex, flags, blank, attrs, border, fillStyle, this));
        return cellFormats.size() - 1;
    }

    protected CellFormat getFormat(int xfIndex) {
        return (CellFormat) cellFormats.get(xfIndex);
    }

    protected Date toDate(double d) {
        return StringUtil.toDate(d, dateSystem);
    }

    protected void setDateSystem(int dateSystem) {
        this.dateSystem = dateSystem;
    }

    protected double toNumber(Date d) {
        return StringUtil.toNumber(d, dateSystem);
    }

    /**
     * The workbook's BOF record, and the global records it keeps as read: before its fonts, after
     * its cell formats, and after its BOUNDSHEET records.
     */
    private BofRecord bof;
    private final ObjectArrayList before = new ObjectArrayList();
    private final ObjectArrayList after = new ObjectArrayList();
    private final ObjectArrayList trailing = new ObjectArrayList();

    /** The ExcelSheet of each BOUNDSHEET record in sheets, at the same index. */
    protected final ObjectArrayList tables = new ObjectArrayList();

    /**
     * Reads the workbook stream: its global records up to the first EOF, then each sheet's records
     * from the offset its BOUNDSHEET record gives. A global record this class doesn't read is kept
     * as it is, with its CONTINUE records; EXTSST is left out, as its offsets change on writing.
     */
    protected void load(XlsFile xls, SectorMap stream) throws SQLException {
        byte[] data = new byte[stream.getLength()];
        xls.readStream(0, data, 0, data.length, stream);
        int pos = 0;
        ObjectArrayList kept = before;
        while (pos + 4 <= data.length) {
            int sid = u16(data, pos), len = u16(data, pos + 2);
            int next = pos + 4 + len;
            if (sid == 10)
                break;
            if (sid == 252) {
                pos = readSharedStrings(data, pos);
                continue;
            }
            SerialBuffer body = body(data, pos);
            switch (sid) {
                case 0x809:
                    bof = new BofRecord(sid, body);
                    setBiff8(bof.kind == BofRecord.TYPE_CHART);
                    if (encoding == null)
                        setEncoding(CodePage.charsetName(biff8 ? (short) 1200 : (short) 1252));
                    break;
                case 66:
                    setEncoding(CodePage.charsetName((short) u16(data, pos + 4)));
                    kept.add(new RawRecord(sid, body));
                    break;
                case 34:
                    setDateSystem(u16(data, pos + 4));
                    kept.add(new RawRecord(sid, body));
                    break;
                case 49:
                    fonts.add(new FontRecord(sid, body, this));
                    kept = after;
                    break;
                case 1054:
                    formats.add(new FormatRecord(sid, body, this));
                    break;
                case 224:
                    addFormat(new CellFormat(sid, body, this));
                    break;
                case 133:
                    sheets.add(new BoundSheetRecord(sid, body, this));
                    kept = trailing;
                    break;
                case 255:
                    break;
                default:
                    kept.add(new RawRecord(sid, body));
            }
            pos = next;
        }
        for (int i = 0; i < sheets.size(); i++)
            tables.add(readSheet(data, getSheet(i)));
    }

    /**
     * The SST record at pos and its CONTINUE records: a string split between two of them goes on
     * after a new option byte (compressed or UTF-16). Gives the position past the last CONTINUE.
     */
    private int readSharedStrings(byte[] data, int pos) {
        int end = pos + 4 + u16(data, pos + 2);
        int count = u32(data, pos + 8);
        int p = pos + 12;
        for (int n = 0; n < count; n++) {
            if (p >= end) {
                p = end + 4;
                end = p + u16(data, end + 2);
            }
            int chars = u16(data, p);
            int opt = data[p + 2];
            p += 3;
            int runs = (opt & 8) != 0 ? u16(data, (p += 2) - 2) : 0;
            int ext = (opt & 4) != 0 ? u32(data, (p += 4) - 4) : 0;
            StringBuilder sb = new StringBuilder(chars);
            while (sb.length() < chars) {
                if (p >= end) {
                    opt = data[end + 4];
                    p = end + 5;
                    end = end + 4 + u16(data, end + 2);
                }
                if ((opt & 1) != 0) {
                    sb.append((char) u16(data, p));
                    p += 2;
                } else
                    sb.append((char) (data[p++] & 0xFF));
            }
            for (int skip = runs * 4 + ext; skip > 0; ) {
                if (p >= end) {
                    p = end + 4;
                    end = p + u16(data, end + 2);
                }
                int take = Math.min(skip, end - p);
                p += take;
                skip -= take;
            }
            sharedStrings.add(sb.toString());
        }
        while (end + 4 <= data.length && u16(data, end) == 60)
            end += 4 + u16(data, end + 2);
        return end;
    }

    private ExcelSheet readSheet(byte[] data, BoundSheetRecord bound) throws SQLException {
        int pos = bound.rowIndex;
        ExcelSheet sheet = new ExcelSheet(this, bound, new BofRecord(0x809, body(data, pos)));
        sheet.loading = true;
        FormulaCellRecord formula = null;
        for (pos += 4 + u16(data, pos + 2); pos + 4 <= data.length; pos += 4 + u16(data, pos + 2)) {
            int sid = u16(data, pos);
            if (sid == 10)
                break;
            SerialBuffer body = body(data, pos);
            NumberRecordBase cell = null;
            switch (sid) {
                case 520:
                    RowFormatRecord row = new RowFormatRecord(sid, body);
                    sheet.setRowAt(row.firstIndex, row);
                    break;
                case 515: cell = new NumberCell(sid, body, this); break;
                case 253: cell = new LabelSstRecord(sid, body, this); break;
                case 516: cell = new LabelRecord(sid, body, this); break;
                case 513: cell = new CellRecord(sid, body); break;
                case 517: cell = new BooleanCell(sid, body); break;
                case 6: cell = formula = new FormulaCellRecord(sid, body, this); break;
                case 519:
                    if (formula != null)
                        formula.setValue(readText(data, pos + 4));
                    break;
                case 638:
                    putNumber(sheet, u16(data, pos + 4), u16(data, pos + 6), u16(data, pos + 8), u32(data, pos + 10));
                    break;
                case 189:
                case 190: {
                    int r = u16(data, pos + 4), c = u16(data, pos + 6), step = sid == 189 ? 6 : 2;
                    for (int p = pos + 8; p + step <= pos + 4 + u16(data, pos + 2) - 2; p += step, c++) {
                        if (sid == 189)
                            putNumber(sheet, r, c, u16(data, p), u32(data, p + 2));
                        else
                            sheet.setCell(r, c, new CellRecord(new IntPair(r, c), u16(data, p)));
                    }
                    break;
                }
                case 12: sheet.setCalcCount(new ShortRecord(sid, body)); break;
                case 13: sheet.setCalcMode(new ShortRecord(sid, body)); break;
                case 15: sheet.setRefMode(new ShortRecord(sid, body)); break;
                case 85: sheet.setDefaultColumnWidth(new ShortRecord(sid, body)); break;
                case 17: sheet.setIteration(new FlagRecord(sid, body)); break;
                case 95: sheet.setSaveRecalc(new FlagRecord(sid, body)); break;
                case 42: sheet.setPrintHeaders(new FlagRecord(sid, body)); break;
                case 43: sheet.setPrintGridlines(new FlagRecord(sid, body)); break;
                case 130: sheet.setGridSet(new FlagRecord(sid, body)); break;
                case 131:
                case 132: sheet.setCentering(new FlagRecord(sid, body)); break;
                case 18: sheet.setFormulaFlag(new FlagRecord(sid, body)); break;
                case 19: sheet.setPasswordRecord(new PasswordRecord(sid, body)); break;
                case 16:
                case 38:
                case 39:
                case 40:
                case 41: {
                    DoubleRecord d = new DoubleRecord(sid, Double.longBitsToDouble(body.readUnsignedLong(0, 8)));
                    if (sid == 16)
                        sheet.setIterationDelta(d);
                    else
                        sheet.setMargin(d);
                    break;
                }
                case 20:
                case 21: {
                    String value = len(data, pos) == 0 ? null : biff8 ? readText(data, pos + 4)
                        : new String(data, pos + 5, data[pos + 4] & 0xFF, java.nio.charset.Charset.forName(encoding));
                    StringRecord text = new StringRecord(sid, value);
                    if (sid == 20)
                        sheet.setHeaderRecord(text);
                    else
                        sheet.setFooterRecord(text);
                    break;
                }
                case 26: sheet.setVerticalPageBreaks(new PageBreakRecord(sid, body, this)); break;
                case 27: sheet.setHorizontalPageBreaks(new PageBreakRecord(sid, body, this)); break;
                case 77: sheet.setSheetView(new RawRecord(sid, body)); break;
                case 129: sheet.setCalcSettings(new ExtendedRecord(sid, body)); break;
                case 161: sheet.setPageSetup(new PageSetupRecord(sid, body, this)); break;
                case 512: sheet.setDimensionRecord(new DimensionRecord(sid, body)); break;
                case 549: sheet.setDefaultRowHeight(new IndexPairRecord(sid, body)); break;
                case 574: sheet.setWindow2Record(new SheetWindowRecord(sid, body, this)); break;
                case 65: sheet.setPaneRecord(new PaneRecord(sid, body)); break;
                case 160: sheet.setZoom(new ZoomRecord(sid, body)); break;
                case 239: sheet.setPhoneticRecord(new PhoneticRecord(sid, body)); break;
                case 229: sheet.addMergedCells(new CellRangeListRecord(sid, body)); break;
                case 440: sheet.addHyperlink(new HyperlinkRecord(sid, body, this)); break;
                case 434: sheet.addDataValidationsRecord(new DataValidationsRecord(sid, body, this)); break;
                case 446: sheet.addDataValidation(new DataValidationRecord(sid, body)); break;
                case 1212: sheet.addFilter(new SharedFormulaRecord(sid, body)); break;
                case 125: sheet.addColumnInfo(new ColumnInfo(body)); break;
                default:
            }
            if (cell != null)
                sheet.setCell(cell.getRowIndex(), cell.getColIndex(), cell);
        }
        sheet.loading = false;
        return sheet;
    }

    /** An RK number: a 30-bit integer or the high bits of a double, divided by 100 where bit 0 says so. */
    private void putNumber(ExcelSheet sheet, int row, int col, int xf, int rk) {
        double d = (rk & 2) != 0 ? (rk >> 2) : Double.longBitsToDouble(((long) (rk & 0xFFFFFFFC)) << 32);
        if ((rk & 1) != 0)
            d /= 100;
        Object value = StringUtil.resolveContextNumber(new Double(d), xf, this);
        sheet.setCell(row, col, new NumberCell(new IntPair(row, col), new ValueCell(value), xf));
    }

    private String readText(byte[] data, int p) {
        int chars = u16(data, p);
        if (!biff8)
            return new String(data, p + 2, chars, java.nio.charset.Charset.forName(encoding));
        return (data[p + 2] & 1) != 0 ? new String(data, p + 3, chars * 2, java.nio.charset.StandardCharsets.UTF_16LE)
            : new String(data, p + 3, chars, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static SerialBuffer body(byte[] data, int pos) {
        byte[] b = new byte[u16(data, pos + 2)];
        System.arraycopy(data, pos + 4, b, 0, b.length);
        return new SerialBuffer(b);
    }

    private static int len(byte[] b, int pos) {
        return u16(b, pos + 2);
    }

    private static int u16(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
    }

    private static int u32(byte[] b, int p) {
        return u16(b, p) | u16(b, p + 2) << 16;
    }

    /**
     * A new workbook of the BIFF version mode (1536, 0x600: BIFF8 in UTF-16; 1280, 0x500: BIFF7 in
     * code page 1252): four fonts, the fifteen style cell formats and the default cell format 15,
     * and no sheets.
     */
    protected void init(int mode) {
        setBiff8(mode == BofRecord.TYPE_CHART);
        short codePage = biff8 ? CodePage.CODEPAGE_UTF16 : (short) 1252;
        setEncoding(CodePage.charsetName(codePage));
        bof = new BofRecord(mode, 5);
        before.add(new RawRecord(66, new byte[] {(byte) codePage, (byte) (codePage >> 8)}));
        for (int i = 0; i < 4; i++)
            fonts.add(new FontRecord("Arial", 200, (byte) 0, (byte) 0));
        for (int i = 0; i < 16; i++)
            addCellFormat(0, 0, i < 15 ? 0xFFF5 : 1, false, (byte) 0, (byte) 0, 0x20C0);
    }

    /** Writes the workbook stream: its global records, the sheets' BOUNDSHEET records with their offsets, the shared strings, then each sheet. */
    protected void writeTo(SerialBuffer out) throws SQLException {
        bof.write(out, this);
        writeAll(before, out);
        writeAll(fonts, out);
        writeAll(formats, out);
        writeAll(cellFormats, out);
        writeAll(after, out);
        int[] at = new int[sheets.size()];
        for (int i = 0; i < at.length; i++) {
            at[i] = out.size();
            getSheet(i).write(out, this);
        }
        writeAll(trailing, out);
        writeSharedStrings(out);
        out.appendShortLittleEndian(10);
        out.appendShortLittleEndian(0);
        for (int i = 0; i < at.length; i++) {
            int offset = out.size();
            byte[] b = {(byte) offset, (byte) (offset >> 8), (byte) (offset >> 16), (byte) (offset >> 24)};
            out.writeAt(at[i] + 4, b, 0, 4);
            getSheet(i).rowIndex = offset;
            ((ExcelSheet) tables.get(i)).writeSheet(out);
        }
    }

    private void writeAll(ObjectArrayList records, SerialBuffer out) {
        for (int i = 0; i < records.size(); i++)
            ((StringRecordBase) records.get(i)).write(out, this);
    }

    /** The SST record: its strings in order, a CONTINUE record begun before a string that doesn't fit. */
    private void writeSharedStrings(SerialBuffer out) {
        if (!biff8)
            return;
        SerialBuffer rec = new SerialBuffer(1024);
        rec.writeIntLittleEndian(sharedStrings.size());
        rec.writeIntLittleEndian(sharedStrings.size());
        int sid = 252;
        for (int i = 0; i < sharedStrings.size(); i++) {
            SerialBuffer s = new SerialBuffer(64);
            String text = (String) sharedStrings.get(i);
            s.appendShortLittleEndian(text.length());
            StringUtil.writeStringWithFlag(s, text);
            if (rec.size() + s.size() > maxLength && rec.size() > 0) {
                out.appendShortLittleEndian(sid);
                out.appendShortLittleEndian(rec.size());
                out.appendBuffer(rec);
                rec = new SerialBuffer(1024);
                sid = 60;
            }
            rec.appendBuffer(s);
        }
        out.appendShortLittleEndian(sid);
        out.appendShortLittleEndian(rec.size());
        out.appendBuffer(rec);
    }

    /** The sheet of that name, case aside; null where none has it. */
    protected SheetBase getRecordByName(String name, String namespace) {
        for (int i = 0; i < sheets.size(); i++)
            if (getSheet(i).getString(encoding).equalsIgnoreCase(name))
                return (SheetBase) tables.get(i);
        return null;
    }

    /** The sheet at that place in the workbook, null past the end. */
    protected SheetBase getRecordById(int id, String namespace) {
        return id >= 0 && id < tables.size() ? (SheetBase) tables.get(id) : null;
    }

    /** Adds an empty worksheet of that name at index (at the end where index is out of range). */
    protected SheetBase createTable(int index, String name) {
        if (index < 0 || index > sheets.size())
            index = sheets.size();
        BoundSheetRecord bound = new BoundSheetRecord(BoundSheetRecord.KIND_PLAIN, false, name);
        ExcelSheet sheet = new ExcelSheet(this, bound, new BofRecord(bof.kind, 0x10));
        sheets.insert(index, bound);
        tables.insert(index, sheet);
        return sheet;
    }

    protected void removeRecord(SheetBase sheet) {
        int i = tables.indexOf(sheet);
        if (i >= 0) {
            tables.removeAt(i);
            sheets.removeAt(i);
        }
    }
}

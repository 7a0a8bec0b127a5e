package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;

import java.util.Date;

/**
 * The workbook-wide state of an .xls file that its records are read and written with: the BIFF
 * version, the code page's charset, the date system and the record size limits.
 *
 * Still to be written from XlsFile and ExcelSheet, its other callers: the constructor from the
 * XlsFile, load (which fills the sheet, font, format, cell format and shared string tables), init,
 * writeTo and the defined name table.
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
     * The workbook's sheets, one BOUNDSHEET record (a LabelRecord) each, in workbook order.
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

    protected LabelRecord getSheet(int index) {
        return (LabelRecord) sheets.get(index);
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
}

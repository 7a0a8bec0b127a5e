package com.valsalia.sql.excel;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.TableCache;
import com.valsalia.util.ByteArrayList;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The workbook stream of an .xls file: its global records (fonts, formats, XFs, shared strings,
 * the sheet list) and its sheets, read from the stream record by record and written back. BIFF8
 * (Excel 97 and later) and BIFF5/7 workbooks are read; the BIFF version decides how each record
 * lays out its body.
 */
class BiffContext {
    private static final int BIFF8 = 0x0600;
    private static final int BIFF7 = 0x0500;

    /** Markers in the list of global records for what is kept apart and written in their place. */
    private static final Object FONTS = "FONTS";
    private static final Object XFS = "XFS";
    private static final Object SHEETS = "SHEETS";
    private static final Object SST = "SST";
    private static final Object TABID = "TABID";

    /** The charset asked for; when null, the workbook's CODEPAGE decides. */
    private final String requestedEncoding;
    private String encoding;
    private int version = BIFF8;
    private boolean date1904;

    private RecordList globals = new RecordList();
    private RecordList fonts = new RecordList();
    private RecordList xfs = new RecordList();
    /** FORMAT index (Integer) to its java.text.Format; built-in indexes aren't in it. */
    private TableCache formats = new TableCache(50);
    private SharedStringTable strings;
    private ApplicationNameRecord writeAccess;
    private RecordList sheets = new RecordList();
    private RecordList sheetLabels = new RecordList();
    private int nextShapeId = 1024;

    protected BiffContext(String encoding) {
        this.requestedEncoding = encoding;
        this.encoding = encoding != null ? encoding : "Cp1252";
    }

    // ---- what the records ask

    protected boolean isBiff8() {
        return version >= BIFF8;
    }

    protected String getEncoding() {
        return encoding;
    }

    /** The XF record of an index, or null for an index the workbook doesn't have. */
    protected ExtendedFormatRecord getFormat(int xfIndex) {
        return xfIndex >= 0 && xfIndex < xfs.size() ? (ExtendedFormatRecord) xfs.get(xfIndex) : null;
    }

    protected int indexOfFormat(ExtendedFormatRecord xf) {
        return xfs.indexOf(xf);
    }

    protected void addFormat(ExtendedFormatRecord xf) {
        xfs.add(xf);
    }

    /** The XF new columns get: the default cell XF. */
    protected int getDefaultIndex() {
        return xfs.size() > 15 ? 15 : 0;
    }

    /** The XF a value without one is written with: a date format for dates, else the default. */
    protected int valueIndex(Object value) {
        if (value instanceof Date) {
            for (int i = 15; i < xfs.size(); i++) {
                ExtendedFormatRecord xf = (ExtendedFormatRecord) xfs.get(i);
                if (xf.styleFlag == ExtendedFormatRecord.TYPE_CELL && xf.isDateFormat()) {
                    return i;
                }
            }
            // m/d/yy h:mm
            return addXf(0, 22, 1, false, (byte) 0, (byte) 2, 64);
        }
        return getDefaultIndex();
    }

    /** Adds a font and gives its index (there is no font 4). */
    protected int addFont(String name, int height, boolean italic, int color, int escapement, int underline,
            int weight, byte family) {
        fonts.add(new FontRecord(name, height, italic, false, color, escapement, underline, weight, family, (byte) 0));
        int index = fonts.size() - 1;
        return index >= 4 ? index + 1 : index;
    }

    /** Adds a cell XF and gives its index. */
    protected int addXf(int font, int format, int attributes, boolean wrapped, byte rotation, byte verticalAlign,
            int background) {
        xfs.add(new ExtendedFormatRecord(font, format, attributes, wrapped, rotation, verticalAlign, background, this));
        return xfs.size() - 1;
    }

    /** The id of the next drawing object. */
    protected int getShapeId() {
        return nextShapeId++;
    }

    /** Who writes the workbook (its WRITEACCESS name), the author of new comments. */
    protected String getAuthor() {
        if (writeAccess == null) {
            writeAccess = new ApplicationNameRecord();
        }
        return writeAccess.applicationName.trim();
    }

    protected String getSharedString(int index) {
        return strings == null ? null : strings.getString(index);
    }

    protected int sharedStringIndex(String text) {
        return strings == null ? -1 : strings.findString(text);
    }

    protected int addSharedString(String text) {
        if (strings == null) {
            strings = new SharedStringTable();
        }
        return strings.addString(text);
    }

    /** The number or date format of a FORMAT index; null for General text and unknown indexes. */
    protected Format getNumberFormat(int index) {
        Object custom = formats.get(new Integer(index));
        if (custom != null) {
            return custom instanceof Format ? (Format) custom : null;
        }
        return toFormat(builtInFormat(index));
    }

    private static String builtInFormat(int index) {
        switch (index) {
            case 0: return "General";
            case 1: return "0";
            case 2: return "0.00";
            case 3: return "#,##0";
            case 4: return "#,##0.00";
            case 5: return "\"$\"#,##0_);(\"$\"#,##0)";
            case 6: return "\"$\"#,##0_);[Red](\"$\"#,##0)";
            case 7: return "\"$\"#,##0.00_);(\"$\"#,##0.00)";
            case 8: return "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)";
            case 9: return "0%";
            case 10: return "0.00%";
            case 11: return "0.00E+00";
            case 12: return "# ?/?";
            case 13: return "# ??/??";
            case 14: return "m/d/yy";
            case 15: return "d-mmm-yy";
            case 16: return "d-mmm";
            case 17: return "mmm-yy";
            case 18: return "h:mm AM/PM";
            case 19: return "h:mm:ss AM/PM";
            case 20: return "h:mm";
            case 21: return "h:mm:ss";
            case 22: return "m/d/yy h:mm";
            case 37: return "#,##0 ;(#,##0)";
            case 38: return "#,##0 ;[Red](#,##0)";
            case 39: return "#,##0.00;(#,##0.00)";
            case 40: return "#,##0.00;[Red](#,##0.00)";
            case 41: return "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
            case 42: return "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)";
            case 43: return "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)";
            case 44: return "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)";
            case 45: return "mm:ss";
            case 46: return "[h]:mm:ss";
            case 47: return "mm:ss.0";
            case 48: return "##0.0E+0";
            case 49: return "@";
            default: return null;
        }
    }

    /**
     * A number format string as a java.text.Format: a date format when its first section holds
     * date or time codes, null for text (@), else a decimal format with as many fraction digits as
     * the section has.
     */
    static Format toFormat(String pattern) {
        if (pattern == null) {
            return null;
        }
        if (pattern.equalsIgnoreCase("General")) {
            return new DecimalFormat("0.##########");
        }
        // the first section, without quoted text, escapes, fill and padding codes, and [...] parts
        StringBuffer plain = new StringBuffer();
        boolean elapsed = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == ';') {
                break;
            } else if (c == '"') {
                int end = pattern.indexOf('"', i + 1);
                i = end < 0 ? pattern.length() : end;
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '[') {
                int end = pattern.indexOf(']', i + 1);
                String inner = end < 0 ? "" : pattern.substring(i + 1, end).toLowerCase();
                boolean time = inner.equals("h") || inner.equals("hh") || inner.equals("m") || inner.equals("mm")
                        || inner.equals("s") || inner.equals("ss");
                elapsed |= time;
                if (time) {
                    plain.append(inner);
                }
                i = end < 0 ? pattern.length() : end;
            } else {
                plain.append(c);
            }
        }
        String p = plain.toString();
        String lower = p.toLowerCase();
        if (lower.indexOf('@') >= 0) {
            return null;
        }
        if (elapsed || lower.matches(".*[ydhs].*") || (lower.indexOf('m') >= 0 && lower.indexOf('0') < 0
                && lower.indexOf('#') < 0)) {
            return new SimpleDateFormat(toDatePattern(lower));
        }
        int point = p.indexOf('.');
        int digits = 0;
        for (int i = point + 1; point >= 0 && i < p.length() && "0#?".indexOf(p.charAt(i)) >= 0; i++) {
            digits++;
        }
        DecimalFormat f = new DecimalFormat(p.indexOf(',') >= 0 ? "#,##0" : "0");
        f.setMinimumFractionDigits(digits);
        f.setMaximumFractionDigits(digits);
        if (p.indexOf('%') >= 0) {
            f.setMultiplier(100);
        }
        return f;
    }

    /** An Excel date code as a SimpleDateFormat pattern (m after h or before s means minutes). */
    private static String toDatePattern(String code) {
        StringBuffer sb = new StringBuffer();
        boolean hour = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            int n = 1;
            while (i + n < code.length() && code.charAt(i + n) == c) {
                n++;
            }
            String run = code.substring(i, i + n);
            switch (c) {
                case 'y': sb.append(n <= 2 ? "yy" : "yyyy"); break;
                case 'd': sb.append(n >= 4 ? "EEEE" : n == 3 ? "EEE" : run); break;
                case 'h': sb.append(code.indexOf("am/pm") >= 0 ? run : run.replace('h', 'H')); hour = true; break;
                case 's': sb.append(run); break;
                case 'm':
                    String rest = code.substring(i + n).trim();
                    boolean minutes = n <= 2 && (hour || rest.startsWith(":s") || rest.startsWith("s"));
                    sb.append(minutes ? run : run.toUpperCase());
                    break;
                case 'a':
                    if (code.startsWith("am/pm", i)) {
                        sb.append('a');
                        n = 5;
                        break;
                    }
                    sb.append("'a'");
                    break;
                default:
                    if (Character.isLetter(c)) {
                        sb.append('\'').append(run).append('\'');
                    } else {
                        sb.append(run);
                    }
            }
            i += n - 1;
        }
        return sb.toString();
    }

    // ---- dates as serial numbers (days since 1900, or since 1904 for a 1904 workbook)

    private static Calendar base(BiffContext ctx) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        if (ctx != null && ctx.date1904) {
            cal.set(1904, Calendar.JANUARY, 1);
        } else {
            cal.set(1899, Calendar.DECEMBER, 30);
        }
        return cal;
    }

    /** The local date and time of a serial number. */
    protected static Timestamp dateFromSerial(double serial, BiffContext ctx) {
        boolean in1900 = ctx == null || !ctx.date1904;
        // the 1900 system counts a 29 February 1900 that never was
        if (in1900 && serial < 61) {
            serial += 1;
        }
        Calendar cal = base(ctx);
        int days = (int) Math.floor(serial);
        long ms = Math.round((serial - days) * 86400000d);
        cal.add(Calendar.DATE, days);
        cal.add(Calendar.MILLISECOND, (int) ms);
        return new Timestamp(cal.getTimeInMillis());
    }

    protected static double serialFromDate(Date date, BiffContext ctx) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        long msOfDay = ((day.get(Calendar.HOUR_OF_DAY) * 60L + day.get(Calendar.MINUTE)) * 60L
                + day.get(Calendar.SECOND)) * 1000L + day.get(Calendar.MILLISECOND);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar cal = base(ctx);
        // whole days between the two local midnights, whatever daylight saving time does between
        long days = Math.round((day.getTimeInMillis() - cal.getTimeInMillis()
                + day.get(Calendar.DST_OFFSET) - cal.get(Calendar.DST_OFFSET)
                + day.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.ZONE_OFFSET)) / 86400000d);
        double serial = days + msOfDay / 86400000d;
        if ((ctx == null || !ctx.date1904) && serial < 61) {
            serial -= 1;
        }
        return serial;
    }

    // ---- sheets

    /** The names of the worksheets (charts and macro sheets aside), in workbook order. */
    protected String[] listTables(String collation) {
        RecordList names = new RecordList(sheets.size());
        for (int i = 0; i < sheets.size(); i++) {
            BoundSheetRecord label = (BoundSheetRecord) sheetLabels.get(i);
            if (label.isKindEmpty()) {
                names.add(label.getString(encoding));
            }
        }
        String[] result = new String[names.size()];
        names.toArray(result);
        return result;
    }

    protected SheetWriter findSheet(String name, String encoding) {
        for (int i = 0; i < sheets.size(); i++) {
            SheetWriter sheet = (SheetWriter) sheets.get(i);
            if (name.equalsIgnoreCase(sheet.lookupName(encoding != null ? encoding : this.encoding))) {
                return sheet;
            }
        }
        return null;
    }

    /** Adds an empty worksheet (maxRows is the BIFF limit, which the sheet itself enforces). */
    protected SheetWriter createSheet(int maxRows, String name) {
        BoundSheetRecord label = new BoundSheetRecord(BoundSheetRecord.KIND_EMPTY, false, name);
        SheetWriter sheet = new SheetWriter(this, label, new ViewSettingsRecord(version, 16));
        sheets.add(sheet);
        sheetLabels.add(label);
        return sheet;
    }

    protected void removeSheet(SheetWriter sheet) {
        int i = sheets.indexOf(sheet);
        if (i >= 0) {
            sheets.remove(i);
            sheetLabels.remove(i);
        }
    }

    // ---- a new workbook

    /** Starts an empty workbook of the given BIFF version (0x0500 BIFF7, 0x0600 BIFF8). */
    protected void create(int version) {
        this.version = version == BIFF7 ? BIFF7 : BIFF8;
        if (requestedEncoding == null) {
            encoding = "Cp1252";
        }
        globals = new RecordList();
        globals.add(new ViewSettingsRecord(this.version, 5));
        globals.add(new BytePairRecord(0, 0));
        writeAccess = new ApplicationNameRecord();
        globals.add(writeAccess);
        globals.add(new ShortRecord(66, (short) (isBiff8() ? 1200 : 1252)));
        if (isBiff8()) {
            globals.add(TABID);
        }
        globals.add(new Window1Record());
        globals.add(new BooleanRecord(64, false));
        globals.add(new BooleanRecord(34, false));
        globals.add(new BooleanRecord(14, true));
        globals.add(FONTS);
        globals.add(XFS);
        globals.add(new TextCell(0, (byte) 0));
        globals.add(SHEETS);
        globals.add(new IndexRangeRecord(1, 1));
        if (isBiff8()) {
            globals.add(SST);
            strings = new SharedStringTable();
        }
        fonts = new RecordList();
        for (int i = 0; i < 4; i++) {
            fonts.add(new FontRecord("Arial", 10, (byte) 0, (byte) 0));
        }
        xfs = new RecordList();
        // 15 style XFs (Normal first), then the default cell XF
        for (int i = 0; i < 15; i++) {
            xfs.add(new ExtendedFormatRecord(0, 0, 0xFFF5, false, (byte) 0, (byte) 2, 64, this));
        }
        xfs.add(new ExtendedFormatRecord(0, 0, 0x0001, false, (byte) 0, (byte) 2, 64, this));
        sheets = new RecordList();
        sheetLabels = new RecordList();
    }

    // ---- reading

    /** One record: opcode, where its header stood in the stream, and its body. */
    private static final class Raw {
        int opcode;
        int position;
        ByteArrayBuilder body;
        ByteArrayList continuations = new ByteArrayList();
    }

    /** Reads the workbook stream of file. */
    protected void load(ExcelXlsFile file, VirtualFile stream) throws SQLException {
        int length = (int) stream.length();
        byte[] data = new byte[length];
        for (int done = 0; done < length;) {
            int n = file.readStream(done, data, done, length - done, stream);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        RecordList records = split(data);
        globals = new RecordList();
        fonts = new RecordList();
        xfs = new RecordList();
        sheets = new RecordList();
        sheetLabels = new RecordList();
        int i = 0;
        // the globals, up to their EOF
        for (; i < records.size(); i++) {
            Raw r = (Raw) records.get(i);
            if (r.opcode == 10) {
                i++;
                break;
            }
            readGlobal(r);
        }
        // then each sheet: BOF ... EOF, in the order of the sheet list
        while (i < records.size()) {
            Raw bof = (Raw) records.get(i);
            if ((bof.opcode & 0xff) != 0x09) {
                i++;
                continue;
            }
            int sheetNo = sheetAt(bof.position);
            ViewSettingsRecord options = new ViewSettingsRecord(0x809, bof.body);
            SheetWriter sheet = null;
            if (sheetNo >= 0) {
                sheet = new SheetWriter(this, (BoundSheetRecord) sheetLabels.get(sheetNo), options);
                sheets.set(sheetNo, sheet);
            }
            for (i++; i < records.size(); i++) {
                Raw r = (Raw) records.get(i);
                if (r.opcode == 10) {
                    i++;
                    break;
                }
                if (sheet != null) {
                    readSheetRecord(sheet, r, records, i);
                }
            }
        }
        // a sheet the stream didn't hold stays, empty
        for (int s = 0; s < sheets.size(); s++) {
            if (sheets.get(s) instanceof Integer) {
                BoundSheetRecord label = (BoundSheetRecord) sheetLabels.get(s);
                sheets.set(s, new SheetWriter(this, label, new ViewSettingsRecord(version, 16)));
            }
        }
    }

    /** The sheet whose BOUNDSHEET points at a stream position; -1 when none does. */
    private int sheetAt(int position) {
        for (int s = 0; s < sheetLabels.size(); s++) {
            if (((BoundSheetRecord) sheetLabels.get(s)).xfIndex == position) {
                return s;
            }
        }
        return -1;
    }

    /** Cuts the stream into records, the bodies of CONTINUE records kept with the record before. */
    private static RecordList split(byte[] data) {
        RecordList records = new RecordList(256);
        Raw last = null;
        int pos = 0;
        while (pos + 4 <= data.length) {
            int opcode = ByteUtil.getInt(data, pos, 2);
            int len = ByteUtil.getInt(data, pos + 2, 2);
            if (opcode == 0 && len == 0) {
                break;
            }
            int end = Math.min(pos + 4 + len, data.length);
            byte[] body = new byte[end - pos - 4];
            System.arraycopy(data, pos + 4, body, 0, body.length);
            if (opcode == 0x3C && last != null) {
                last.continuations.add(body);
            } else {
                last = new Raw();
                last.opcode = opcode;
                last.position = pos;
                last.body = new ByteArrayBuilder(body.length + 1);
                last.body.write(body);
                records.add(last);
            }
            pos = end;
        }
        return records;
    }

    /** The body with its CONTINUE parts appended. */
    private static ByteArrayBuilder joined(Raw r) {
        if (r.continuations.count() == 0) {
            return r.body;
        }
        ByteArrayBuilder all = new ByteArrayBuilder(r.body.size() + 8224);
        all.write(r.body.getBuffer(), 0, r.body.size());
        for (int i = 0; i < r.continuations.count(); i++) {
            all.write(r.continuations.getArray(i));
        }
        return all;
    }

    private void readGlobal(Raw r) throws SQLException {
        ByteArrayBuilder body = joined(r);
        switch (r.opcode) {
            case 0x809:
            case 0x409:
            case 0x209:
            case 0x009: {
                ViewSettingsRecord bof = new ViewSettingsRecord(0x809, body);
                version = bof.kind >= BIFF8 ? BIFF8 : BIFF7;
                globals.add(bof);
                break;
            }
            case 0x42: {
                ShortRecord codePage = new ShortRecord(0x42, body);
                int cp = codePage.xfIndex & 0xffff;
                if (requestedEncoding == null && cp != 1200 && cp != 0) {
                    encoding = cp == 32768 ? "MacRoman" : "Cp" + cp;
                }
                globals.add(codePage);
                break;
            }
            case 0x22: {
                BooleanRecord mode = new BooleanRecord(0x22, body);
                date1904 = mode.flag;
                globals.add(mode);
                break;
            }
            case 0x5C:
                writeAccess = new ApplicationNameRecord(0x5C, body, this);
                globals.add(writeAccess);
                break;
            case 0x31:
            case 0x231:
                if (fonts.size() == 0) {
                    globals.add(FONTS);
                }
                fonts.add(new FontRecord(0x31, body, this));
                break;
            case 0x41E:
            case 0x1E: {
                int index = body.getInt(0, 2);
                String pattern = isBiff8() ? BiffStrings.readString(body.getBuffer(), 4, body.getInt(2, 2))
                        : CharsetUtil.decode(body.getBuffer(), 3, body.getByteAsInt(2), encoding);
                Format f = toFormat(pattern);
                formats.put(new Integer(index), f != null ? (Object) f : pattern);
                globals.add(new GenericRecord(r.opcode, body));
                break;
            }
            case 0xE0:
            case 0x243:
            case 0x443:
                if (xfs.size() == 0) {
                    globals.add(XFS);
                }
                xfs.add(new ExtendedFormatRecord(0xE0, body, this));
                break;
            case 0x85: {
                if (sheetLabels.size() == 0) {
                    globals.add(SHEETS);
                }
                sheetLabels.add(new BoundSheetRecord(0x85, body, this));
                // the sheet itself comes later in the stream
                sheets.add(new Integer(sheetLabels.size() - 1));
                break;
            }
            case 0xFC:
                strings = new SharedStringTable(0xFC, r.body.toByteArray(), r.continuations);
                globals.add(SST);
                break;
            case 0xFF:
                // EXTSST: written again with the strings
                break;
            case 0x13D:
                globals.add(TABID);
                break;
            case 0x92:
                globals.add(new PaletteRecord(0x92, body));
                break;
            case 0x3D:
                globals.add(new Window1Record(0x3D, body));
                break;
            case 0x293:
                globals.add(new TextCell(0x293, body, this));
                break;
            default:
                globals.add(new GenericRecord(r.opcode, body));
        }
    }

    /** Hands one record of a sheet to the sheet. */
    private void readSheetRecord(SheetWriter sheet, Raw r, RecordList records, int index) throws SQLException {
        ByteArrayBuilder body = joined(r);
        switch (r.opcode) {
            case 0x0C: sheet.setCalcCount(new ShortRecord(r.opcode, body)); break;
            case 0x0D: sheet.setCalcMode(new ShortRecord(r.opcode, body)); break;
            case 0x0F: sheet.setRefMode(new ShortRecord(r.opcode, body)); break;
            case 0x10: sheet.setIterationDelta(new DoubleRecord(r.opcode, body)); break;
            case 0x11: sheet.setIteration(new BooleanRecord(r.opcode, body)); break;
            case 0x12: sheet.setFormulaFlag(new BooleanRecord(r.opcode, body)); break;
            case 0x13: sheet.setPasswordRecord(new PasswordRecord(r.opcode, body)); break;
            case 0x14: sheet.setHeaderRecord(new TextRecord(r.opcode, body, this)); break;
            case 0x15: sheet.setFooterRecord(new TextRecord(r.opcode, body, this)); break;
            case 0x1A: sheet.setVerticalPageBreaks(new VerticalPageBreaksRecord(r.opcode, body, this)); break;
            case 0x1B: sheet.setHorizontalPageBreaks(new HorizontalPageBreaksRecord(r.opcode, body, this)); break;
            case 0x1C: sheet.addNote(new NoteRecord(r.opcode, body, this)); break;
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29: sheet.setMargin(new DoubleRecord(r.opcode, body)); break;
            case 0x2A: sheet.setPrintHeaders(new BooleanRecord(r.opcode, body)); break;
            case 0x2B: sheet.setPrintGridlines(new BooleanRecord(r.opcode, body)); break;
            case 0x41: sheet.setPaneRecord(new PaneRecord(r.opcode, body)); break;
            case 0x4D: sheet.setDataFormat(new GenericRecord(r.opcode, body)); break;
            case 0x55: sheet.setDefaultColumnWidth(new ShortRecord(r.opcode, body)); break;
            case 0x5D: {
                ChartRecord object = new ChartRecord(r.opcode, body);
                object.flags = r.position;
                CellRecordList textBox = null;
                SSTRecord text = null;
                // a comment's object is followed by its text box drawing and its text
                for (int j = index + 1; j < records.size() && j <= index + 2; j++) {
                    Raw next = (Raw) records.get(j);
                    if (next.opcode == 0xEC && textBox == null && text == null) {
                        textBox = new CellRecordList(next.opcode, joined(next));
                    } else if (next.opcode == 0x1B6) {
                        text = new SSTRecord(next.opcode, next.body.toByteArray(), next.continuations);
                        break;
                    } else {
                        break;
                    }
                }
                sheet.setFormatArgs(new Object[] {object, textBox, text});
                break;
            }
            case 0x7D: sheet.addColumnInfo(new PositionRecord(r.opcode, body)); break;
            case 0x80: sheet.setGutsRecord(new GutsRecord(r.opcode, body)); break;
            case 0x81: sheet.setSheetProperties(new WindowFlagsRecord(r.opcode, body)); break;
            case 0x82: sheet.setGridSet(new BooleanRecord(r.opcode, body)); break;
            case 0x83:
            case 0x84: sheet.setCentering(new BooleanRecord(r.opcode, body)); break;
            case 0xA0: sheet.setZoom(new ZoomRecord(r.opcode, body)); break;
            case 0xA1: sheet.setPageSetup(new PageSetupRecord(r.opcode, body, this)); break;
            case 0xE5: sheet.addMergeBlock(new MergedCellsRecord(r.opcode, body)); break;
            case 0xEC: {
                // a drawing that isn't a comment's text box
                Raw before = index > 0 ? (Raw) records.get(index - 1) : null;
                if (before == null || before.opcode != 0x5D) {
                    CellRecordList block = new CellRecordList(r.opcode, body);
                    block.offset = r.position;
                    sheet.addFormatBlock(block);
                }
                break;
            }
            case 0xEF: sheet.setPhoneticRecord(new PhoneticRecord(r.opcode, body)); break;
            case 0x1B2: sheet.addDataValidationsRecord(new DataValidationsRecord(r.opcode, body, this)); break;
            case 0x1B8: sheet.addHyperlink(new HyperlinkRecord(r.opcode, body, this)); break;
            case 0x1BA: sheet.setCodeName(new ByteRecord(r.opcode, body)); break;
            case 0x1BE: sheet.addDataValidation(new DataValidationRecord(r.opcode, body, this)); break;
            case 0x200: sheet.setSize(new DimensionsRecord(r.opcode, body)); break;
            case 0x208: sheet.putRow(new CellFormatRecord(r.opcode, body)); break;
            case 0x225: sheet.setDefaultRowHeight(new IndexPairRecord(r.opcode, body)); break;
            case 0x23E: sheet.setWindow2Record(new WindowRecord(r.opcode, body, this)); break;
            case 0x4BC: sheet.addSharedFormula(new SharedFormulaRecord(r.opcode, body, this)); break;
            // cells
            case 0x201: putCell(sheet, new BlankRecord(r.opcode, body)); break;
            case 0x203: putCell(sheet, new NumberRecord(r.opcode, body, this)); break;
            case 0x204: putCell(sheet, new LabelRecord(r.opcode, body, this)); break;
            case 0x205: putCell(sheet, new BoolErrRecord(r.opcode, body)); break;
            case 0x27E: putCell(sheet, new RkNumber(r.opcode, body, this)); break;
            case 0xFD: putCell(sheet, new SharedStringRecord(r.opcode, body, this)); break;
            case 0x06:
            case 0x206:
            case 0x406: {
                FormulaCellRecord formula = new FormulaCellRecord(0x06, body, this);
                // a text result comes in the STRING record that follows
                if (formula.getType() == 12 && index + 1 < records.size()
                        && ((Raw) records.get(index + 1)).opcode == 0x207) {
                    Raw string = (Raw) records.get(index + 1);
                    formula.setValue(new TextRecord(0x207, joined(string), this).text);
                }
                putCell(sheet, formula);
                sheet.applyFilter(formula);
                break;
            }
            case 0xBD: {
                MultiCellRecord run = new MultiCellRecord(r.opcode, body);
                for (int c = 0; c < run.size(); c++) {
                    ByteArrayBuilder one = new ByteArrayBuilder(10);
                    one.writeShort(run.xfIndex);
                    one.writeShort(run.firstIndex + c);
                    one.writeShort(run.getXfIndex(c));
                    one.writeInt(run.getValue(c));
                    putCell(sheet, new RkNumber(0x27E, one, this));
                }
                break;
            }
            case 0xBE: {
                MulBlankRecord run = new MulBlankRecord(r.opcode, body);
                for (int c = 0; c < run.getCount(); c++) {
                    ByteArrayBuilder one = new ByteArrayBuilder(6);
                    one.writeShort(run.getRow());
                    one.writeShort(run.getFirstColumn() + c);
                    one.writeShort(run.getXfIndex(c));
                    putCell(sheet, new BlankRecord(0x201, one));
                }
                break;
            }
            default:
                // INDEX, DBCELL, SELECTION, STRING and the records this release doesn't keep are
                // made again when the sheet is written
                break;
        }
    }

    /** Stores a cell, making its row first when the stream had no ROW record for it. */
    private static void putCell(SheetWriter sheet, CellInfo cell) throws SQLException {
        sheet.setCellValueWithStyle(cell.getColumn(), cell.getRow(), SheetWriter.KEEP_VALUE, SheetWriter.NO_VALUE);
        sheet.putCell(cell);
    }

    // ---- writing

    /** Writes the workbook stream: the globals, then each sheet, whose position the sheet list gets. */
    protected void write(ByteArrayBuilder out) throws SQLException {
        int[] labelPositions = new int[sheets.size()];
        for (int i = 0; i < globals.size(); i++) {
            Object record = globals.get(i);
            if (record == FONTS) {
                for (int f = 0; f < fonts.size(); f++) {
                    ((FontRecord) fonts.get(f)).writeRecord(out, this);
                }
            } else if (record == XFS) {
                for (int x = 0; x < xfs.size(); x++) {
                    ((ExtendedFormatRecord) xfs.get(x)).writeRecord(out, this);
                }
            } else if (record == SHEETS) {
                for (int s = 0; s < sheetLabels.size(); s++) {
                    labelPositions[s] = out.position();
                    ((BoundSheetRecord) sheetLabels.get(s)).writeRecord(out, this);
                }
            } else if (record == TABID) {
                new IndexArrayRecord(sheets.size()).writeRecord(out, this);
            } else if (record == SST) {
                if (strings != null) {
                    strings.writeBody(out, this);
                }
            } else if (record instanceof ContinuableRecord) {
                ((ContinuableRecord) record).writeRecord(out, this);
            } else if (record instanceof AbstractDataRecord) {
                ((AbstractDataRecord) record).writeBody(out, this);
            }
        }
        new PlaceholderRecord(10).writeRecord(out, this);
        for (int s = 0; s < sheets.size(); s++) {
            int start = out.position();
            BoundSheetRecord label = (BoundSheetRecord) sheetLabels.get(s);
            label.xfIndex = start;
            // the sheet's position, in the body of its BOUNDSHEET record
            out.setInt(labelPositions[s] + 4, start);
            ((SheetWriter) sheets.get(s)).writeRecords(out);
        }
    }
}

package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the garberex DICOM toolkit's dictionary base (that toolkit is served nowhere):
 * the value representation codes that the callers switch on, and the lookup of the data
 * dictionary shipped as dictionary.txt beside this class.
 */
public class DDictBase {

    /** Ambiguous "US or SS": read as a decimal string. */
    public static final int US_SS = 0;
    public static final int SL = 1;
    public static final int AE = 2;
    public static final int US = 3;
    public static final int AS = 4;
    public static final int CS = 5;
    public static final int LO = 6;
    public static final int LT = 7;
    public static final int OB = 8;
    public static final int UI = 9;
    public static final int SQ = 10;
    public static final int DA = 11;
    public static final int TM = 12;
    public static final int SH = 13;
    public static final int PN = 14;
    public static final int SS = 15;
    public static final int DS = 16;
    public static final int ST = 17;
    public static final int AT = 18;
    public static final int UL = 19;
    public static final int FD = 20;
    public static final int UT = 21;
    public static final int OD = 22;
    public static final int IS = 23;
    public static final int OW = 24;
    public static final int OL = 25;
    public static final int FL = 26;
    public static final int UN = 27;
    public static final int DT = 28;
    public static final int OF = 29;
    public static final int UC = 30;
    public static final int UR = 31;
    public static final int SV = 32;
    public static final int UV = 33;
    public static final int OV = 34;

    private static final String[] NAMES = {"US", "SL", "AE", "US", "AS", "CS", "LO", "LT", "OB", "UI",
            "SQ", "DA", "TM", "SH", "PN", "SS", "DS", "ST", "AT", "UL", "FD", "UT", "OD", "IS", "OW", "OL",
            "FL", "UN", "DT", "OF", "UC", "UR", "SV", "UV", "OV"};

    private static final Map<Integer, DDictEntry> ENTRIES = new HashMap<>();
    /** Entries whose tag has a repeating group (60xx): keyed with the low byte of the group cleared. */
    private static final Map<Integer, DDictEntry> MASKED = new HashMap<>();
    private static final Map<String, DDictEntry> BY_KEYWORD = new HashMap<>();

    static {
        try (InputStream in = DDictBase.class.getResourceAsStream("dictionary.txt");
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split(" ", 5);
                boolean masked = p[0].contains("xx");
                int tag = (int) Long.parseLong(p[0].replace("xx", "00"), 16);
                int code = "xs".equals(p[1]) ? US_SS : getTypeCode(p[1]);
                DDictEntry e = new DDictEntry(tag >>> 16, tag & 0xFFFF, code, p[2], p[3], p[4]);
                (masked ? MASKED : ENTRIES).put(tag, e);
                BY_KEYWORD.put(p[3], e);
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected DDictBase() {
    }

    /** Code of a two-letter VR name, or -1 for a name that is no VR. */
    public static int getTypeCode(String name) {
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Two-letter name of a VR code; the ambiguous "US or SS" is named US. */
    public static String getTypeName(int typeCode) {
        return typeCode >= 0 && typeCode < NAMES.length ? NAMES[typeCode] : "UN";
    }

    /** Dictionary entry of a tag, or null for a tag the dictionary doesn't hold. */
    public static DDictEntry getEntry(int tag) {
        DDictEntry e = ENTRIES.get(tag);
        if (e == null && (tag >>> 24) == 0x60) {
            e = MASKED.get(tag & 0xFF00FFFF);
        }
        return e;
    }

    /** Dictionary entry of a keyword such as "PatientName", or null. */
    public static DDictEntry getEntry(String keyword) {
        return BY_KEYWORD.get(keyword);
    }

    /** VR code of an attribute; UN for one the dictionary doesn't hold, UL for group lengths. */
    public static int getTypeCode(int group, int element) {
        DDictEntry e = getEntry((group << 16) | element);
        if (e != null) {
            return e.getTypeCode();
        }
        return element == 0 ? UL : UN;
    }

    static boolean isBinary(int code) {
        return code == OB || code == OW || code == OD || code == OF || code == OL || code == OV || code == UN;
    }

    static boolean isString(int code) {
        return code == AE || code == AS || code == CS || code == LO || code == LT || code == UI || code == DA
                || code == TM || code == SH || code == PN || code == DS || code == ST || code == IS || code == UT
                || code == DT || code == UC || code == UR;
    }

    /** VRs whose explicit-VR header has the 2 reserved bytes and a 32-bit length. */
    static boolean hasLongLength(int code) {
        return isBinary(code) || code == SQ || code == UT || code == UC || code == UR || code == SV || code == UV;
    }
}

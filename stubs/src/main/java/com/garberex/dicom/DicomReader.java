package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the garberex DICOM toolkit's reader (that toolkit is served nowhere): parses DICOM
 * files (preamble, file meta information) and bare data sets in implicit and explicit VR little
 * endian, explicit VR big endian and deflated explicit VR little endian, with sequences, defined
 * and undefined lengths and encapsulated pixel data. Listeners see each element's header before
 * its value is read and may have the value skipped.
 */
public class DicomReader {
    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_DELIMITATION = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    private static final int PIXEL_DATA = 0x7FE00010;
    private static final long UNDEFINED = 0xFFFFFFFFL;

    private final List<TagReadListener> listeners = new ArrayList<>();
    private final Map<Integer, List<TagReadListener>> tagListeners = new HashMap<>();

    public DicomReader() {
    }

    public void addTagReadListener(TagReadListener listener) {
        listeners.add(listener);
    }

    /** A listener called only for elements with this tag. */
    public void addTagReadListener(TagReadListener listener, int tag) {
        tagListeners.computeIfAbsent(tag, t -> new ArrayList<>()).add(listener);
    }

    /** Reads a file (with or without preamble and file meta information) with its pixel data. */
    public DicomObject read(InputStream in) throws IOException, DicomException {
        return read(in, true);
    }

    /**
     * Reads a file. The transfer syntax comes from the file meta information; without one, the
     * data set is taken as explicit VR little endian when its first element says a VR, else as
     * implicit VR little endian. Without readPixels the pixel data element is kept with no value.
     */
    public DicomObject read(InputStream in, boolean readpixels) throws IOException, DicomException {
        MultiVRInputStream s = new MultiVRInputStream(in);
        DicomObject dicom = new DicomObject();
        byte[] head = new byte[132];
        int n = readUpTo(s, head);
        boolean preamble = n == 132 && head[128] == 'D' && head[129] == 'I' && head[130] == 'C' && head[131] == 'M';
        if (!preamble) {
            s.unread(head, 0, n);
        }
        TransferSyntaxUID ts = null;
        DicomObject meta = readMetaInformation(s);
        if (meta != null) {
            dicom.setFileMetaInformation(meta);
            String tsUid = meta.getString(0x00020010, 0);
            if (tsUid == null) {
                throw new DicomException("file meta information without transfer syntax");
            }
            UIDEntry e = UID.getUIDEntry(tsUid);
            if (!(e instanceof TransferSyntaxUID)) {
                throw new DicomException("not a transfer syntax: " + tsUid);
            }
            ts = (TransferSyntaxUID) e;
        } else if (preamble) {
            throw new DicomException("DICM prefix without file meta information");
        }
        if (ts == null) {
            ts = UID.transferSyntax(guessExplicit(s) ? UID.ExplicitVRLittleEndian : UID.ImplicitVRLittleEndian);
        }
        if (ts.isDeflated()) {
            s = new MultiVRInputStream(new InflaterInputStream(s, new Inflater(true)));
        }
        readInto(dicom, s, ts, readpixels);
        return dicom;
    }

    /** Reads a bare data set (no preamble, no file meta information) in the given transfer syntax. */
    public DicomObject read(InputStream in, int transfersyntax, boolean readpixels) throws IOException, DicomException {
        DicomObject dicom = new DicomObject();
        readInto(dicom, new MultiVRInputStream(in), UID.transferSyntax(transfersyntax), readpixels);
        return dicom;
    }

    /** Reads one sequence item (item tag, length and its data set). */
    public DicomObject readSequenceItem(InputStream in, int transferSyntax) throws IOException, DicomException {
        TransferSyntaxUID ts = UID.transferSyntax(transferSyntax);
        MultiVRInputStream s = new MultiVRInputStream(in);
        s.setBigEndian(ts.isBigEndian());
        int tag = s.readTag();
        if (tag != ITEM) {
            throw new DicomException(String.format("item expected, found (%04X,%04X)", tag >>> 16, tag & 0xFFFF));
        }
        long length = s.readUInt32();
        DicomObject item = new DicomObject();
        new Context(item, s, ts.isExplicitVR(), true).readDataSet(item, length == UNDEFINED ? -1 : length);
        return item;
    }

    void readInto(DicomObject target, MultiVRInputStream s, TransferSyntaxUID ts, boolean readPixels)
            throws IOException, DicomException {
        s.setBigEndian(ts.isBigEndian());
        new Context(target, s, ts.isExplicitVR(), readPixels).readDataSet(target, -1);
    }

    private static int readUpTo(MultiVRInputStream s, byte[] b) throws IOException {
        int done = 0;
        while (done < b.length) {
            int r = s.read(b, done, b.length - done);
            if (r < 0) {
                break;
            }
            done += r;
        }
        return done;
    }

    /** Group 0002 elements at the stream's start (always explicit VR little endian), or null. */
    private DicomObject readMetaInformation(MultiVRInputStream s) throws IOException, DicomException {
        byte[] b = new byte[2];
        DicomObject meta = null;
        Context c = new Context(null, s, true, true);
        while (true) {
            int n = readUpTo(s, b);
            if (n > 0) {
                s.unread(b, 0, n);
            }
            if (n < 2 || (b[0] != 2 || b[1] != 0)) {
                return meta;
            }
            if (meta == null) {
                meta = new DicomObject();
                c.top = meta;
            }
            if (!c.readElement(meta)) {
                return meta;
            }
        }
    }

    private static boolean guessExplicit(MultiVRInputStream s) throws IOException {
        byte[] b = new byte[6];
        int n = readUpTo(s, b);
        s.unread(b, 0, n);
        return n == 6 && DDictBase.getTypeCode(new String(b, 4, 2, java.nio.charset.StandardCharsets.US_ASCII)) > 0;
    }

    /** The state of one read: the stream, its VR encoding and the top level data set. */
    private final class Context {
        DicomObject top;
        final MultiVRInputStream s;
        final boolean explicit;
        final boolean readPixels;

        Context(DicomObject top, MultiVRInputStream s, boolean explicit, boolean readPixels) {
            this.top = top;
            this.s = s;
            this.explicit = explicit;
            this.readPixels = readPixels;
        }

        /** Reads elements into target until length bytes are read, an item delimiter, or the end of the stream. */
        void readDataSet(DicomObject target, long length) throws IOException, DicomException {
            long end = length < 0 ? Long.MAX_VALUE : s.getOffset() + length;
            while (s.getOffset() < end) {
                if (!readElement(target)) {
                    return;
                }
            }
        }

        /** Reads one element into target; false at the end of the stream or of an undefined length item. */
        boolean readElement(DicomObject target) throws IOException, DicomException {
            int first = s.read();
            if (first < 0) {
                return false;
            }
            s.unread(new byte[]{(byte) first}, 0, 1);
            int tag = s.readTag();
            if (tag == ITEM_DELIMITATION || tag == SEQUENCE_DELIMITATION) {
                s.readUInt32();
                return false;
            }
            boolean meta = (tag >>> 16) == 2;
            boolean bigEndian = s.isBigEndian();
            int vr;
            long length;
            if (explicit || meta) {
                byte[] v = new byte[2];
                s.readFully(v);
                String name = new String(v, java.nio.charset.StandardCharsets.US_ASCII);
                vr = DDictBase.getTypeCode(name);
                if (vr < 0) {
                    throw new DicomException(String.format("bad VR '%s' at (%04X,%04X), offset %d", name,
                            tag >>> 16, tag & 0xFFFF, s.getOffset()));
                }
                if (DDictBase.hasLongLength(vr)) {
                    s.readUInt16();
                    length = s.readUInt32();
                } else {
                    length = s.readUInt16();
                }
                if (vr == DDictBase.UN) {
                    int dict = DicomObject.vrOf(tag);
                    if (dict != DDictBase.UN && dict != DDictBase.SQ) {
                        vr = dict;
                    }
                }
            } else {
                vr = DicomObject.vrOf(tag);
                length = s.readUInt32();
            }
            DataElement e = new DataElement(tag, vr);
            long valueStart = s.getOffset();
            if (fire(e, length)) {
                // the element stays, without its value
                skipRest(e, length, valueStart);
                if (length == UNDEFINED && e.items == null) {
                    e.fragments = new ArrayList<>();
                }
                target.add(e);
                return true;
            }
            if (length == UNDEFINED) {
                if (tag == PIXEL_DATA && vr != DDictBase.SQ && vr != DDictBase.UN) {
                    readFragments(e);
                } else {
                    if (e.items == null) {
                        e = new DataElement(tag, DDictBase.SQ);
                    }
                    // a sequence of unknown VR is encoded implicit VR little endian
                    Context inner = vr == DDictBase.UN && explicit ? new Context(top, s, false, readPixels) : this;
                    boolean was = s.isBigEndian();
                    if (inner != this) {
                        s.setBigEndian(false);
                    }
                    inner.readItems(e, -1);
                    s.setBigEndian(was);
                }
            } else if (e.items != null) {
                readItems(e, length);
            } else if (tag == PIXEL_DATA && !readPixels) {
                s.skip(length);
            } else {
                if (length > Integer.MAX_VALUE) {
                    throw new DicomException("value too long: " + length);
                }
                byte[] value = new byte[(int) length];
                s.readFully(value);
                if (bigEndian && !meta) {
                    swap(value, swapWidth(vr));
                }
                e.value = value;
            }
            target.add(e);
            return true;
        }

        /** Calls the listeners; true when one of them asks to skip the value. */
        private boolean fire(DataElement e, long length) {
            List<TagReadListener> forTag = tagListeners.get(e.rawTag());
            if (listeners.isEmpty() && forTag == null) {
                return false;
            }
            TagReadEvent event = new TagReadEvent(top, e, length == UNDEFINED ? -1 : length, s);
            for (TagReadListener l : listeners) {
                l.afterHeader(event);
            }
            if (forTag != null) {
                for (TagReadListener l : forTag) {
                    l.afterHeader(event);
                }
            }
            return event.getDataReadStatus() == TagReadEvent.SKIP;
        }

        private void skipRest(DataElement e, long length, long valueStart) throws IOException, DicomException {
            if (length != UNDEFINED) {
                s.skip(Math.max(0, valueStart + length - s.getOffset()));
            } else if (e.items != null || e.getVR() == DDictBase.UN) {
                readItems(new DataElement(e.rawTag(), DDictBase.SQ), -1);
            } else {
                while (true) {
                    int tag = s.readTag();
                    long len = s.readUInt32();
                    if (tag == SEQUENCE_DELIMITATION) {
                        return;
                    }
                    s.skip(len);
                }
            }
        }

        void readItems(DataElement sq, long length) throws IOException, DicomException {
            long end = length < 0 ? Long.MAX_VALUE : s.getOffset() + length;
            while (s.getOffset() < end) {
                int tag = s.readTag();
                long itemLength = s.readUInt32();
                if (tag == SEQUENCE_DELIMITATION) {
                    return;
                }
                if (tag != ITEM) {
                    throw new DicomException(String.format("item expected in %s, found (%04X,%04X)", sq,
                            tag >>> 16, tag & 0xFFFF));
                }
                DicomObject item = new DicomObject();
                readDataSet(item, itemLength == UNDEFINED ? -1 : itemLength);
                sq.items.add(item);
            }
        }

        private void readFragments(DataElement e) throws IOException, DicomException {
            e.fragments = new ArrayList<>();
            while (true) {
                int tag = s.readTag();
                long len = s.readUInt32();
                if (tag == SEQUENCE_DELIMITATION) {
                    return;
                }
                if (tag != ITEM) {
                    throw new DicomException(String.format("fragment expected, found (%04X,%04X)", tag >>> 16, tag & 0xFFFF));
                }
                if (!readPixels) {
                    s.skip(len);
                    continue;
                }
                byte[] f = new byte[(int) len];
                s.readFully(f);
                e.fragments.add(f);
            }
        }
    }

    /** Width of the numbers a VR's value holds, for byte swapping; 1 when none. */
    static int swapWidth(int vr) {
        switch (vr) {
            case DDictBase.US: case DDictBase.SS: case DDictBase.US_SS: case DDictBase.OW: case DDictBase.AT:
                return 2;
            case DDictBase.UL: case DDictBase.SL: case DDictBase.FL: case DDictBase.OF: case DDictBase.OL:
                return 4;
            case DDictBase.FD: case DDictBase.OD: case DDictBase.SV: case DDictBase.UV: case DDictBase.OV:
                return 8;
            default:
                return 1;
        }
    }

    static void swap(byte[] b, int width) {
        if (width < 2) {
            return;
        }
        for (int i = 0; i + width <= b.length; i += width) {
            for (int k = 0; k < width / 2; k++) {
                byte t = b[i + k];
                b[i + k] = b[i + width - 1 - k];
                b[i + width - 1 - k] = t;
            }
        }
    }
}

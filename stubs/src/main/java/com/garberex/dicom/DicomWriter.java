package com.garberex.dicom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in for the garberex DICOM toolkit (that toolkit is served nowhere): encodes a
 * DicomObject as a DICOM file or bare data set in a transfer syntax.
 */
class DicomWriter {
    static final String IMPLEMENTATION_CLASS_UID = "2.25.8509837577527905759334553722357499893";
    static final String IMPLEMENTATION_VERSION_NAME = "STUBS_1_0";

    private final boolean undefinedLengths;

    DicomWriter(boolean undefinedLengths) {
        this.undefinedLengths = undefinedLengths;
    }

    void write(DicomObject dicom, OutputStream out, boolean fileFormat, TransferSyntaxUID ts,
               boolean createMetaInformation) throws IOException, DicomException {
        if (fileFormat) {
            DicomObject meta = dicom.getFileMetaInformation();
            if (meta == null && !createMetaInformation) {
                throw new DicomException("no file meta information to write");
            }
            out.write(new byte[128]);
            out.write("DICM".getBytes(StandardCharsets.US_ASCII));
            out.write(encodeMeta(dicom, meta, ts));
        }
        OutputStream target = out;
        DeflaterOutputStream deflater = null;
        if (ts.isDeflated()) {
            deflater = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
            target = deflater;
        }
        target.write(encode(dicom, ts.isExplicitVR(), ts.isBigEndian(), ts.isEncapsulated()));
        if (deflater != null) {
            deflater.finish();
        }
        out.flush();
    }

    private byte[] encodeMeta(DicomObject dicom, DicomObject meta, TransferSyntaxUID ts) throws IOException, DicomException {
        DicomObject m = new DicomObject();
        if (meta != null) {
            for (Enumeration en = meta.enumerateVRs(false); en.hasMoreElements(); ) {
                m.add(copy((DataElement) en.nextElement()));
            }
        }
        m.remove(0x00020000);
        if (m.getDataElement(0x00020001) == null) {
            m.set(0x00020001, new byte[]{0, 1});
        }
        setIfAbsent(m, 0x00020002, dicom.getString(0x00080016, 0));
        setIfAbsent(m, 0x00020003, dicom.getString(0x00080018, 0));
        m.set(0x00020010, ts.getValue());
        setIfAbsent(m, 0x00020012, IMPLEMENTATION_CLASS_UID);
        setIfAbsent(m, 0x00020013, IMPLEMENTATION_VERSION_NAME);
        byte[] body = encode(m, true, false, false);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        header(b, 0x00020000, DDictBase.UL, 4, true, false);
        writeInt(b, body.length, false);
        b.write(body);
        return b.toByteArray();
    }

    private static DataElement copy(DataElement e) {
        DataElement c = new DataElement(e.rawTag(), e.getVR());
        c.value = e.value;
        return c;
    }

    private static void setIfAbsent(DicomObject m, int tag, String value) throws DicomException {
        if (m.getDataElement(tag) == null && value != null) {
            m.set(tag, value);
        }
    }

    byte[] encode(DicomObject dicom, boolean explicit, boolean bigEndian, boolean encapsulated)
            throws IOException, DicomException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Enumeration en = dicom.enumerateVRs(false); en.hasMoreElements(); ) {
            DataElement e = (DataElement) en.nextElement();
            if (e.getElement() == 0 && e.getGroup() != 2) {
                continue; // group lengths are left out; they would go stale
            }
            writeElement(out, e, explicit, bigEndian, encapsulated);
        }
        return out.toByteArray();
    }

    private void writeElement(ByteArrayOutputStream out, DataElement e, boolean explicit, boolean bigEndian,
                              boolean encapsulated) throws IOException, DicomException {
        int tag = e.rawTag();
        int vr = e.getVR();
        if (e.items != null) {
            ByteArrayOutputStream items = new ByteArrayOutputStream();
            for (DicomObject item : e.items) {
                byte[] body = encode(item, explicit, bigEndian, encapsulated);
                writeInt(items, 0xFFFEE000, bigEndian, true);
                writeInt(items, undefinedLengths ? -1 : body.length, bigEndian);
                items.write(body);
                if (undefinedLengths) {
                    writeInt(items, 0xFFFEE00D, bigEndian, true);
                    writeInt(items, 0, bigEndian);
                }
            }
            header(out, tag, DDictBase.SQ, undefinedLengths ? -1 : items.size(), explicit, bigEndian);
            items.writeTo(out);
            if (undefinedLengths) {
                writeInt(out, 0xFFFEE0DD, bigEndian, true);
                writeInt(out, 0, bigEndian);
            }
            return;
        }
        if (e.fragments != null) {
            if (!encapsulated) {
                throw new DicomException("compressed pixel data can't be written in a native transfer syntax");
            }
            header(out, tag, vr == DDictBase.OW ? DDictBase.OW : DDictBase.OB, -1, explicit, bigEndian);
            for (byte[] f : e.fragments) {
                writeInt(out, 0xFFFEE000, bigEndian, true);
                int len = f.length + (f.length & 1);
                writeInt(out, len, bigEndian);
                out.write(f);
                if ((f.length & 1) != 0) {
                    out.write(0);
                }
            }
            writeInt(out, 0xFFFEE0DD, bigEndian, true);
            writeInt(out, 0, bigEndian);
            return;
        }
        byte[] value = e.value;
        if ((value.length & 1) != 0) {
            byte[] padded = new byte[value.length + 1];
            System.arraycopy(value, 0, padded, 0, value.length);
            padded[value.length] = (byte) (DDictBase.isString(vr) && vr != DDictBase.UI ? ' ' : 0);
            value = padded;
        }
        if (bigEndian) {
            value = value.clone();
            DicomReader.swap(value, DicomReader.swapWidth(vr));
        }
        header(out, tag, vr, value.length, explicit, bigEndian);
        out.write(value);
    }

    private static void header(ByteArrayOutputStream out, int tag, int vr, int length, boolean explicit,
                               boolean bigEndian) {
        writeInt(out, tag, bigEndian, true);
        if (!explicit) {
            writeInt(out, length, bigEndian);
            return;
        }
        out.write(DDictBase.getTypeName(vr).getBytes(StandardCharsets.US_ASCII), 0, 2);
        if (DDictBase.hasLongLength(vr)) {
            out.write(0);
            out.write(0);
            writeInt(out, length, bigEndian);
        } else {
            writeShort(out, length, bigEndian);
        }
    }

    /** Writes a tag as two 16 bit numbers. */
    private static void writeInt(ByteArrayOutputStream out, int tag, boolean bigEndian, boolean asTag) {
        writeShort(out, tag >>> 16, bigEndian);
        writeShort(out, tag & 0xFFFF, bigEndian);
    }

    static void writeInt(ByteArrayOutputStream out, int v, boolean bigEndian) {
        if (bigEndian) {
            writeShort(out, v >>> 16, true);
            writeShort(out, v & 0xFFFF, true);
        } else {
            writeShort(out, v & 0xFFFF, false);
            writeShort(out, v >>> 16, false);
        }
    }

    static void writeShort(ByteArrayOutputStream out, int v, boolean bigEndian) {
        if (bigEndian) {
            out.write((v >>> 8) & 0xFF);
            out.write(v & 0xFF);
        } else {
            out.write(v & 0xFF);
            out.write((v >>> 8) & 0xFF);
        }
    }
}

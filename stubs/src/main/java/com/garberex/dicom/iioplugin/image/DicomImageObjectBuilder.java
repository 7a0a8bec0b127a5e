package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;

/**
 * Stand-in for the garberex DICOM toolkit's image object builder (that toolkit is served
 * nowhere): reads the image pixel, modality LUT, VOI LUT, palette and overlay attributes of a
 * data set.
 */
public class DicomImageObjectBuilder {

    public DicomImageObject buildDicomImageObject(DicomObject dicom) {
        DicomImageObject o = new DicomImageObject(dicom);
        try {
            DicomObject meta = dicom.getFileMetaInformation();
            String ts = meta != null ? meta.getString(0x00020010, 0) : null;
            if (ts != null) {
                UIDEntry entry = UID.getUIDEntry(ts);
                o.transferSyntax = entry.getConstant();
            } else {
                DataElement pixels = dicom.getDataElement(0x7FE00010);
                o.transferSyntax = pixels != null && pixels.isEncapsulated() ? UID.JPEGBaseline : UID.ExplicitVRLittleEndian;
            }
            o.rows = intOf(dicom, 0x00280010, 0);
            o.columns = intOf(dicom, 0x00280011, 0);
            o.samplesPerPixel = intOf(dicom, 0x00280002, 1);
            o.photometricInterpretation = PhotometricInterpretation.get(dicom.getString(0x00280004, 0));
            o.bitsAllocated = intOf(dicom, 0x00280100, 8);
            o.bitsStored = intOf(dicom, 0x00280101, o.bitsAllocated);
            o.pixelRepresentation = PixelRepresentation.get(intOf(dicom, 0x00280103, 0));
            o.planarConfiguration = intOf(dicom, 0x00280006, 0);
            o.numberOfFrames = Math.max(1, intOf(dicom, 0x00280008, 1));
            o.rescaleSlope = doubleOf(dicom, 0x00281053, 1);
            o.rescaleIntercept = doubleOf(dicom, 0x00281052, 0);
            if (dicom.getString(0x00281050, 0) != null && dicom.getString(0x00281051, 0) != null) {
                o.windowCenter = doubleOf(dicom, 0x00281050, 0);
                o.windowWidth = doubleOf(dicom, 0x00281051, 0);
            }
            if (o.photometricInterpretation == PhotometricInterpretation.PALETTE_COLOR) {
                o.redPaletteColorLUT = lut(dicom, 0x00281101, 0x00281201);
                o.greenPaletteColorLUT = lut(dicom, 0x00281102, 0x00281202);
                o.bluePaletteColorLUT = lut(dicom, 0x00281103, 0x00281203);
            }
            for (int g = 0x6000; g <= 0x601E; g += 2) {
                DataElement data = dicom.getDataElement((g << 16) | 0x3000);
                if (data == null) {
                    continue;
                }
                int base = g << 16;
                o.overlays.add(new DicomImageObject.Overlay(g, intOf(dicom, base | 0x10, 0), intOf(dicom, base | 0x11, 0),
                        intOf(dicom, base | 0x50, 1), dicom.getSize(base | 0x50) > 1 ? dicom.getInteger(base | 0x50, 1) : 1,
                        intOf(dicom, base | 0x15, 1), data.getBytes(0)));
            }
        } catch (DicomException e) {
            throw new IllegalArgumentException("unreadable image attributes: " + e.getMessage(), e);
        }
        return o;
    }

    private static int intOf(DicomObject dicom, int tag, int absent) throws DicomException {
        Integer v = dicom.getInteger(tag, 0);
        return v == null ? absent : v;
    }

    private static double doubleOf(DicomObject dicom, int tag, double absent) throws DicomException {
        DataElement e = dicom.getDataElement(tag);
        return e == null || e.size() == 0 ? absent : e.getDouble(0);
    }

    private static DicomImageObject.PaletteLUT lut(DicomObject dicom, int descriptorTag, int dataTag) throws DicomException {
        DataElement descriptor = dicom.getDataElement(descriptorTag);
        DataElement data = dicom.getDataElement(dataTag);
        if (descriptor == null || data == null || descriptor.size() < 3) {
            return null;
        }
        int entries = descriptor.getInteger(0) == 0 ? 65536 : descriptor.getInteger(0);
        int bits = descriptor.getInteger(2);
        byte[] raw = data.getBytes(0);
        boolean words = raw.length >= entries * 2;
        int[] values = new int[Math.min(entries, words ? raw.length / 2 : raw.length)];
        for (int i = 0; i < values.length; i++) {
            values[i] = words ? (raw[2 * i] & 0xFF) | (raw[2 * i + 1] & 0xFF) << 8 : raw[i] & 0xFF;
        }
        return new DicomImageObject.PaletteLUT(descriptor.getInteger(1), bits, values);
    }
}

package com.garberex.dicom.iioplugin.pixel;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.UID;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.pixel.impl.BaselineJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.ExtendedBaselineJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.Jpeg2000PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.JpegLsPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.LosslessJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.PaletteColorPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RgbPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RlePixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.YbrPixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's pixel reader factory (that toolkit is served
 * nowhere): picks the reader of the photometric interpretation and bit depth, wrapped in the
 * decoder of the transfer syntax.
 */
public class PixelReaderFactory {

    public PixelReader createPixelReader(DicomImageObject image) throws DicomException {
        PhotometricInterpretation pmi = image.getPhotometricInterpretation();
        PixelReader reader = null;
        if (pmi == PhotometricInterpretation.MONOCHROME1 || pmi == PhotometricInterpretation.MONOCHROME2) {
            boolean signed = image.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT;
            if (image.getBitsAllocated() == 8) {
                reader = signed ? new SingleByteSignedGrayscalePixelReader() : new SingleByteUnsignedGrayscalePixelReader();
            } else if (image.getBitsAllocated() == 16) {
                reader = signed ? new TwoByteSignedGrayscalePixelReader(image.getBitsStored())
                        : new TwoByteUnsignedGrayscalePixelReader(image.getBitsStored());
            }
        } else if (pmi == PhotometricInterpretation.PALETTE_COLOR) {
            reader = new PaletteColorPixelReader(image.getRedPaletteColorLUT(), image.getGreenPaletteColorLUT(),
                    image.getBluePaletteColorLUT(), image.getBitsAllocated(), image.getBitsStored());
        } else if (pmi == PhotometricInterpretation.RGB) {
            reader = new RgbPixelReader(image.getPlanarConfiguration());
        } else if (pmi != null && pmi.isYbr()) {
            reader = new YbrPixelReader(image.getPlanarConfiguration(), pmi);
        }
        int ts = image.getTransferSyntax();
        switch (ts) {
            case UID.JPEGBaseline:
                return new BaselineJpegPixelDecoder();
            case UID.JPEGExtended:
            case UID.JPEGLosslessNonHierarchical:
                return new ExtendedBaselineJpegPixelDecoder();
            case UID.JPEGLSLossless:
            case UID.JPEGLSLossyNearLossless:
                return new JpegLsPixelDecoder();
            default:
                break;
        }
        if (reader == null) {
            throw new DicomException("No appropriate PixelReader found for photometric interpretation: " + pmi);
        }
        switch (ts) {
            case UID.JPEGLossless:
                return new LosslessJpegPixelDecoder(reader);
            case UID.RLELossless:
                return new RlePixelDecoder(reader);
            case UID.JPEG2000:
            case UID.JPEG2000Lossless:
                return new Jpeg2000PixelDecoder(reader);
            case UID.ImplicitVRLittleEndian:
            case UID.ExplicitVRLittleEndian:
            case UID.ExplicitVRBigEndian:
            case UID.DeflatedExplicitVRLittleEndian:
                return reader;
            default:
                throw new DicomException("unknown transfer syntax: " + ts);
        }
    }
}

/*
 * Chooses the PixelReader for an image in two steps. First a default reader is picked from the
 * photometric interpretation, and for monochrome images also from bits allocated and pixel
 * representation. Then the transfer syntax decides the rest. Baseline, extended and JPEG-LS
 * replace the default outright with a decoder, preferring an OpenCV-based one when its native
 * library is loaded. Lossless JPEG, RLE and JPEG 2000 wrap the default reader in a decoder, and
 * the four listed uncompressed values keep it unchanged. jpegPrecision affects only the baseline
 * and lossless JPEG choices.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.BaselineJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.ExtendedBaselineJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.Jpeg2000PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.Jpeg2000PixelDecoderNative;
import com.garberex.dicom.iioplugin.pixel.impl.JpegLsPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.PaletteColorPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RetryingPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RgbPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.YbrPixelReader;
import com.garberex.log.JdtLogger;
import com.ellerel.toolkit.jdt.decoder.CustomLosslessJpegPixelDecoder;
import com.ellerel.toolkit.jdt.decoder.CustomRlePixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvPixelDecoder;
import com.ellerel.toolkit.jdt.utils.OpenCvLibrary;

/**
 * Creates the PixelReader for a DICOM image based on its photometric interpretation and transfer syntax.
 * The CustomRlePixelDecoder is used for RLE compressed images.
 */
public class CustomPixelReaderFactory {
	
	/** The logger of this class. */
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(CustomPixelReaderFactory.class);
    
	/**
     * Create default PixelReader based on PhotometricInterpretation. PixelReader
     * can be modified for other transfer syntaxes.
     * 
     * @return default PixelReader
     * @throws DicomException
     *             if no appropriate PixelReader is found
     */
	public PixelReader createPixelReader(DicomImageObject dicomImageObject, Integer jpegPrecision) throws DicomException {
		// Stays null for combinations the branches below do not handle, for example MONOCHROME2
		// with 12 bits allocated. With baseline JPEG that null is then replaced; with RLE it leads
		// to the DicomException further down.
		PixelReader pixelReader = null;
        PhotometricInterpretation photometricInterpretation = dicomImageObject.getPhotometricInterpretation();
        // A missing interpretation is only logged. No branch below matches null, so the default
        // reader stays null.
        if (photometricInterpretation == null) { // no photometric interpretation found !
            log.warn("Photometric Interpretation not found in Dicom image");
        }
        log.debug("Using photometric interpretation: " +
                  photometricInterpretation);
        if (photometricInterpretation == PhotometricInterpretation.MONOCHROME1 ||
            photometricInterpretation == PhotometricInterpretation.MONOCHROME2) {
            // 8 or 16 bits allocated, each with unsigned or two's complement representation, are
            // the only monochrome cases handled. The 16-bit readers also receive bits stored.
            if (dicomImageObject.getBitsAllocated() == 8) {
                if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER)
                    pixelReader = new SingleByteUnsignedGrayscalePixelReader();
                else if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT)
                    pixelReader = new SingleByteSignedGrayscalePixelReader();
            }
            else if (dicomImageObject.getBitsAllocated() == 16) {
                if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER)
                    pixelReader = new TwoByteUnsignedGrayscalePixelReader(dicomImageObject.getBitsStored());
                else if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT)
                    pixelReader = new TwoByteSignedGrayscalePixelReader(dicomImageObject.getBitsStored());
            }
        }
        else if (photometricInterpretation == PhotometricInterpretation.PALETTE_COLOR) {
            // Palette images are expanded through the three colour lookup tables, with bit depths
            // taken from the image.
            pixelReader = new PaletteColorPixelReader(dicomImageObject.getRedPaletteColorLUT(),
                    dicomImageObject.getGreenPaletteColorLUT(),
                    dicomImageObject.getBluePaletteColorLUT(),
                    dicomImageObject.getBitsAllocated(),
                    dicomImageObject.getBitsStored());
        }
        else if (photometricInterpretation == PhotometricInterpretation.RGB) {
            pixelReader = new RgbPixelReader(dicomImageObject.getPlanarConfiguration());
        }
        else if (photometricInterpretation == PhotometricInterpretation.YBR_FULL ||
                 photometricInterpretation == PhotometricInterpretation.YBR_FULL_422 ||
                 photometricInterpretation == PhotometricInterpretation.YBR_ICT ||
                 photometricInterpretation == PhotometricInterpretation.
                     YBR_PARTIAL_420 ||
                 photometricInterpretation == PhotometricInterpretation.
                     YBR_PARTIAL_422 ||
                 photometricInterpretation == PhotometricInterpretation.YBR_RCT) {
            pixelReader = new YbrPixelReader(dicomImageObject.getPlanarConfiguration(),
                                             photometricInterpretation);
        }

        int transferSyntax = dicomImageObject.getTransferSyntax();
        log.debug("Using transferSyntax " + toLongString(transferSyntax));
        // baseline JPEG
        if (transferSyntax == 8196) {
            // Example: precision 12 with OpenCV loaded uses the dispatching decoder. Precision 8,
            // an unknown (null) precision, or OpenCV not loaded all fall back to the library's
            // baseline decoder.
            if(jpegPrecision != null && jpegPrecision != 8 && OpenCvLibrary.isOpencvLibraryLoaded) {
            	pixelReader = new OpenCvDispatchingPixelDecoder(dicomImageObject);
            }
            else {
            	pixelReader = new BaselineJpegPixelDecoder();
            }
        }
        // extended JPEG
        else if (transferSyntax == 8199 ||
                 transferSyntax == 8205) {
        	// Extended JPEG ignores jpegPrecision: the OpenCV decoder is used whenever its library
        	// is loaded.
        	if (OpenCvLibrary.isOpencvLibraryLoaded) {
        		pixelReader = new OpenCvDispatchingPixelDecoder(dicomImageObject);   	
        	}
        	else {
        		pixelReader = new ExtendedBaselineJpegPixelDecoder();
        	}
        }
        // JPEG-LS
        else if (transferSyntax == 8216 ||
                transferSyntax == 8217) { 
	       if (OpenCvLibrary.isOpencvLibraryLoaded) {
	       		pixelReader = new OpenCvDispatchingPixelDecoder(dicomImageObject);   	
	       	}
	       	else {
	       		pixelReader = new JpegLsPixelDecoder();
	       	}
       }
        else {
            // Only the wrapping and pass-through cases below depend on the default reader, so the
            // null check comes here rather than before the transfer syntax branches.
            if (pixelReader == null) {
                throw new DicomException(
                        "No appropriate PixelReader found for photometric interpretation: " +
                        photometricInterpretation);
            }
            // lossless JPEG
            if(transferSyntax == 8197) {
            	// Unlike the dispatching decoder used for baseline JPEG, OpenCvPixelDecoder wraps
            	// the default reader.
            	if(jpegPrecision != null && jpegPrecision != 8 && OpenCvLibrary.isOpencvLibraryLoaded) {
                	pixelReader = new OpenCvPixelDecoder(pixelReader, dicomImageObject);
                }
                else {
                	pixelReader = new CustomLosslessJpegPixelDecoder(pixelReader);
                }
                
            // RLE
            }else if(transferSyntax == 8198) {
            	// The RLE decoder wraps the default reader chosen from the photometric
            	// interpretation.
            	pixelReader = new CustomRlePixelDecoder(pixelReader);
            // JPEG 2000
            }else if ( transferSyntax == 8225 ||
                     transferSyntax == 8224 )
            {

                // Candidate decoders are given by class name. The first is written as a string
                // rather than a class literal, so this code compiles without that class present.
                pixelReader = new RetryingPixelReader(pixelReader, new String[] {
                        "com.garberex.dicom.iioplugin.pixel.impl.luratech.Jp2PixelDecoder", // check if LuraJP2 available
                        Jpeg2000PixelDecoderNative.class.getName(), // check if native available
                        Jpeg2000PixelDecoder.class.getName()
                });
            }
            // uncompressed syntaxes keep the default reader
            else if ( transferSyntax != 8195 &&
            		transferSyntax != 8194 &&
            		transferSyntax != 8193 &&
            		transferSyntax != 8227 )
            {
                // Any transfer syntax not matched above and not one of the four pass-through
                // values ends up here, even when a default reader was found.
                throw new DicomException("unknown transfer syntax: " +toLongString(transferSyntax));
            }
        }
        return pixelReader;
	}
	
	/**
	 * Used only for log and exception text. An unknown value gives the number followed by ":
	 * unknown" instead of letting IllegalValueException escape.
	 */
	private String toLongString(int transferSyntax) {
        try {
            UIDEntry ue = UID.getUIDEntry(transferSyntax);
            return ue.toLongString();
        } catch (IllegalValueException e) {
            return transferSyntax + ": unknown";
        }
    }
}

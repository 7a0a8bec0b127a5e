/*
 * Decides whether a DICOM object carries pixel data or an MPEG transfer syntax, and writes a
 * CustomDicomImage's samples to a stream as headerless bytes. Stored pixel bytes are written
 * unchanged. Otherwise the raw image's data buffer is shifted in place by subtractMinValueIfNeed,
 * using getOffset and the stored minimum, and then written; 16-bit samples go through
 * writeBytesToOutputStream in little-endian order. The raw image is released after each save, so a
 * save uses it up.
 */
package com.ellerel.toolkit.jdt.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.utils.FileUtils;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class RawPixelsUtils {
    /**
     * Write chunk size in bytes: 1,048,576 bytes hold 524,288 shorts per write.
     */
    private static int BUFFER_SIZE = 1024 * 1024;
    /**
     * SOP Class UIDs accepted by containsPixelData, read once by FileUtils from
     * pixels_sop_classes.csv when the class is initialized.
     */
    public static final Set<String> IMAGE_SOP_CLASSES = FileUtils.fileContentToSet("pixels_sop_classes.csv");
    public static final Set<String> MPEG_TRANSFER_SYNTAX;

    static {
        MPEG_TRANSFER_SYNTAX = new HashSet<>(4);
        MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.100");
        MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.101");
        MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.102");
        MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.103");
    }

    /**
     * Both conditions must hold: a SOP class outside IMAGE_SOP_CLASSES gives false even when a
     * (7FE0,0010) element is present.
     */
    public static boolean containsPixelData(DicomObject dicomObject) throws DicomException {
        // (0008,0016) SOP Class UID
        String sopClassUid = dicomObject.getString(0x00080016, 0);
        // (7FE0,0010) Pixel Data
        return IMAGE_SOP_CLASSES.contains(sopClassUid) && dicomObject.get(0x7FE00010) != null;
    }

    public static boolean containsMpeg(String transferSyntaxUID) {
        return MPEG_TRANSFER_SYNTAX.contains(transferSyntaxUID);
    }

    public static boolean containsMpeg(DicomObject dicomObject) {
        boolean ret = false;

        // Any exception thrown while reading the meta information is swallowed, so the method
        // returns false instead of failing.
        try {
            // (0002,0010) Transfer Syntax UID
            String transferSyntaxUID = dicomObject.getFileMetaInformation().getString(0x00020010, 0);
            ret = MPEG_TRANSFER_SYNTAX.contains(transferSyntaxUID);
        } catch (Exception e) {}

        return ret;
    }

    /**
     * Stored pixel bytes take precedence over the raw image and are written without any shift.
     */
    public static void save(CustomDicomImage customDicomImage, OutputStream outputStream) throws Exception {
        try {
            if (customDicomImage.getPixelData() != null) {
                outputStream.write(customDicomImage.getPixelData());
            } else {
                DataBuffer dataBuffer = customDicomImage.getRawImage().getRaster().getDataBuffer();
                if (dataBuffer instanceof DataBufferByte) {
                    subtractMinValueIfNeed(customDicomImage, dataBuffer);

                    outputStream.write(((DataBufferByte) dataBuffer).getData());
                } else if (dataBuffer instanceof DataBufferShort
                        || dataBuffer instanceof DataBufferUShort) {

                    subtractMinValueIfNeed(customDicomImage, dataBuffer);

                    short[] shorts;
                    if (dataBuffer instanceof DataBufferShort) {
                        shorts = ((DataBufferShort)dataBuffer).getData();
                    } else {
                        shorts = ((DataBufferUShort) dataBuffer).getData();
                    }

                    writeBytesToOutputStream(outputStream, shorts, BUFFER_SIZE);
                } else {
                    throw new RuntimeException(ImageUtils.class.getName() + ".storeToCache unimplemented type " + dataBuffer.getClass().getName());
                }
            }
        } finally {
            // Runs on success and on failure; afterwards getRawImage returns null, so a second
            // save of the same image without pixel bytes has no raster to read.
            customDicomImage.releaseRawImage();
        }
    }

    /**
     * Writes bufferSize bytes per call, two per sample; callers pass a positive even size. Example
     * with three shorts and bufferSize 4: the first pass writes 4 bytes, and the second fills 2
     * bytes, reaches the end of the array and writes only those 2. An empty array writes nothing.
     */
    public static void writeBytesToOutputStream(OutputStream outputStream, short[] shorts, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int idx = 0;
        if (bufferSize % 2 != 0) {
            throw new RuntimeException("bufferSize must be odd");
        }

        while (idx < shorts.length) {
            int i;
            for (i = 0; i < buffer.length; i += 2) {
                if (idx == shorts.length) {
                    break;
                } else {
                    short s = shorts[idx++];
                    // Low byte first: 0x1234 becomes 0x34 then 0x12, and -2 (0xFFFE) becomes 0xFE
                    // then 0xFF.
                    buffer[i] = (byte) (s & 0xFF);
                    buffer[i + 1] = (byte) ((s >> 8) & 0xFF);
                }
            }

            outputStream.write(buffer, 0, i);
        }
    }

    public static boolean isSubtractionRequired(CustomDicomImage customDicomImage) {
        return isSuitableForSubtraction(customDicomImage) && customDicomImage.isSignedData() && customDicomImage.getMinPixelValue() != null;
    }

    /**
     * Requires exactly one sample per pixel and MONOCHROME1 or MONOCHROME2; a null sample count
     * gives false rather than an exception.
     */
    public static boolean isSuitableForSubtraction(CustomDicomImage customDicomImage) {
        return customDicomImage.getSamplesPerPixel() != null && customDicomImage.getSamplesPerPixel().intValue() == 1
                && ("MONOCHROME1".equals(customDicomImage.getPhotometricInterpretation())
                || "MONOCHROME2".equals(customDicomImage.getPhotometricInterpretation())
        );
    }

    /**
     * Changes the buffer in place. A minimum that was never computed counts as zero. The full
     * shift subtracts the offset and the minimum; signed data that doesn't qualify is shifted by
     * the offset only.
     */
    private static void subtractMinValueIfNeed(CustomDicomImage customDicomImage, DataBuffer dataBuffer) {
        int offset = getOffset(customDicomImage);
        int minValue = customDicomImage.getMinPixelValue() != null ? customDicomImage.getMinPixelValue() : 0;
        // Nothing changes unless the minimum is nonzero or the pixels came through
        // TwoByteSignedGrayscalePixelReader, so other readers' signed data with a zero or missing
        // minimum stays as decoded.
        if (minValue != 0 || TwoByteSignedGrayscalePixelReader.class.equals(customDicomImage.getPixelReaderClass())) {
            if (isSubtractionRequired(customDicomImage)) {
                for (int i = 0; i < dataBuffer.getSize(); i++) {
                    // Example: with 12 bits stored, offset 2048 and minimum -1000, an element of
                    // 3000 becomes 3000 - 2048 + 1000 = 1952; setElem narrows the int to the
                    // buffer's element width.
                    int element = dataBuffer.getElem(i) - offset - minValue;
                    dataBuffer.setElem(i, element);
                }
            } else if (customDicomImage.isSignedData()) {
                for (int i = 0; i < dataBuffer.getSize(); i++) {
                    dataBuffer.setElem(i, dataBuffer.getElem(i) - offset);
                }
            }
        }
    }

    /**
     * The offset applies to 16-bit two's complement data, or when the OpenCV dispatching decoder
     * reported a negative minimum; otherwise it is 0. bitsAllocated must be set, because it is
     * unboxed first.
     */
    public static int getOffset(CustomDicomImage dicomImage) {
        int ret = 0;
        boolean twoByteSignedGrayscalePixelReaderUsed = dicomImage.getBitsAllocated().intValue() == 16 && dicomImage.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT;
        if (twoByteSignedGrayscalePixelReaderUsed || (OpenCvDispatchingPixelDecoder.class.equals(dicomImage.getPixelReaderClass()) && dicomImage.getMinPixelValue() != null && dicomImage.getMinPixelValue().intValue()<0)) {
            return getOffset(dicomImage.getBitsStored().intValue());
        }

        return ret;
    }

    public static int getOffset(int bitsStored) {
        // Subtraction binds tighter than the shift, so this is 1 << (bitsStored - 1): 12 bits give
        // 2048 and 16 give 32768, while 8 bits give 0 through the special case.
        return bitsStored == 8? 0: 1 << bitsStored - 1;
    }
}

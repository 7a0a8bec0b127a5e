/*
 * Decodes JPEG-compressed pixel data through the shared
 * OpenCvDispatchingPixelDecoder.getBufferedImage helper. It then repacks the decoded 16-bit
 * samples as little-endian bytes and passes them to the wrapped pixel reader as a new PixelData.
 * The decoded image and its byte form are cached on the first call, so later calls only re-run the
 * pixel reader on the same bytes. dispose clears the cache and the image object.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.ellerel.toolkit.jdt.reader.OpenCvImageReader;
import com.ellerel.toolkit.jdt.reader.OpenCvJpegImageReaderSpi;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageReader;

public class OpenCvPixelDecoder extends PixelDecoder implements CustomPixelDecoder {

    protected DicomImageObject dicomImageObject;
    private BufferedImage bufferedImage;
    private ByteBuffer byteBuffer;
    /**
     * A separate OpenCV reader per instance, used for every decode that goes through the
     * synchronized helper.
     */
    protected ImageReader imageReader;

    public OpenCvPixelDecoder(PixelReader pixelReader, final DicomImageObject dicomImageObject) {
        super(pixelReader);
        this.dicomImageObject = dicomImageObject;
        imageReader = new OpenCvImageReader(new OpenCvJpegImageReaderSpi(), false);
    }

    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        try {
            if (bufferedImage == null) {
                bufferedImage = OpenCvDispatchingPixelDecoder.getBufferedImage(pixelData.getPixelBytes(), dicomImageObject, imageReader);

                // Assumes an unsigned-short data buffer; any other type raises ClassCastException,
                // which the IOException handler below does not catch.
                short[] shorts = ((DataBufferUShort) bufferedImage.getData().getDataBuffer()).getData();
                // Two bytes per sample, so a 512x512 single-sample frame gives 262144 shorts and
                // 524288 bytes.
                byteBuffer = ByteBuffer.allocate(shorts.length * 2);
                // Byte order has to be set before asShortBuffer, because the view takes its order
                // when it is created.
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Writing through the view fills the backing array but leaves the byte buffer's
                // position at 0 and its limit at capacity, so limit() below equals the full byte
                // length.
                byteBuffer.asShortBuffer().put(shorts);
            }

            // The pixel reader receives the whole repacked array, from offset 0 to limit(), with
            // the caller's colour-conversion flags carried over.
            return pixelReader.readPixels(new PixelData(false, pixelData.isConvertRGBtoColorByPixel(), pixelData.isConvertSampleModelToRGB(), byteBuffer.array(), 0, byteBuffer.limit()), width, height);
        } catch (IOException e) {
            throw new DicomImageException("unable to decode lossless jpeg pixel data", e);
        }
    }

    public void dispose() {
        super.dispose();

        this.dicomImageObject = null;
        this.bufferedImage = null;
        this.byteBuffer = null;
    }

    public Class getPixelReaderClass() {
        return pixelReader.getClass();
    }
}

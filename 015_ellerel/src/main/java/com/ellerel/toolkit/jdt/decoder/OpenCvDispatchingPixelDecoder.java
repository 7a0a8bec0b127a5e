/*
 * Decodes JPEG-compressed pixel data with an OpenCV-backed image reader in place of the reader the
 * dispatching base would otherwise use. The first readPixels call decodes the frame, caches the
 * image, and for unsigned 16-bit rasters records the minimum and maximum samples and shifts each
 * sample by an offset derived from bits stored. Later calls reuse the cached image. The static
 * getBufferedImage helper is shared with OpenCvPixelDecoder and is synchronized on the class, so
 * decodes run one at a time across all instances.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.impl.DispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;
import com.ellerel.toolkit.jdt.reader.OpenCvImageReader;
import com.ellerel.toolkit.jdt.reader.OpenCvJpegImageReaderSpi;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.io.IOException;

import javax.imageio.ImageReader;

public class OpenCvDispatchingPixelDecoder extends DispatchingPixelDecoder implements OpenCvDecoder {

    protected DicomImageObject dicomImageObject;
    private BufferedImage bufferedImage;
    /**
     * Start at Integer.MAX_VALUE and Integer.MIN_VALUE so the first sample replaces both; they
     * keep these values if the image is not TYPE_USHORT.
     */
    private int minValue = 2_147_483_647;
    private int maxValue = -2_147_483_647 - 1;

    public OpenCvDispatchingPixelDecoder(DicomImageObject dicomImageObject) {
        super("image/jpeg", OpenCvJpegImageReaderSpi.class.getName());
        // Overwrites the reader field set up by the base constructor so decoding always goes
        // through OpenCvImageReader.
        imageReader = new OpenCvImageReader(new OpenCvJpegImageReaderSpi(), false);
        this.dicomImageObject = dicomImageObject;
    }

    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        try {
            // The decode and the sample shift happen only once per instance; repeated calls would
            // otherwise add the offset again.
            if (bufferedImage == null) {
                bufferedImage = getBufferedImage(pixelData.getPixelBytes(), dicomImageObject, imageReader);

                if (bufferedImage.getData().getDataBuffer().getDataType() == DataBuffer.TYPE_USHORT) {
                    Raster raster = bufferedImage.getData();
                    // Java shorts are signed, so the min/max comparisons below treat samples above
                    // 32767 as negative numbers.
                    short[] shorts = ((DataBufferUShort) raster.getDataBuffer()).getData();

                    for (int i = 0; i < shorts.length; i++) {
                        if (shorts[i] < minValue) {
                            minValue = shorts[i];
                        }
                        if (shorts[i] > maxValue) {
                            maxValue = shorts[i];
                        }
                        // The offset is added with wrap-around short arithmetic to this raster's
                        // array, which is a copy of the image data returned by getData().
                        shorts[i] += RawPixelsUtils.getOffset(dicomImageObject.getBitsStored());
                    }

                    // The shifted copy is written back into the image only when some sample was
                    // negative; otherwise the cached image keeps the unshifted samples.
                    if (minValue < 0) {
                        bufferedImage.setData(raster);
                    }
                }
            }

            return BufferedImageTools.toRenderableImage(bufferedImage, pixelData.isConvertSampleModelToRGB());
        } catch (Exception e) {
            throw new DicomImageException("error decompressing pixel data", e);
        }
    }

    public void dispose() {
        super.dispose();

        // After dispose the reference is null, so a later uncached readPixels fails inside
        // getBufferedImage and is rethrown as a DicomImageException.
        this.dicomImageObject = null;
        this.bufferedImage = null;
    }

    /**
     * Binds the raw bytes and the image object to the reader's input and decodes image index 0; a
     * null image object is rejected before the reader is touched.
     */
    public static synchronized BufferedImage getBufferedImage(byte[] pixelData, DicomImageObject dicomImageObject, ImageReader imageReader) throws IOException, DicomImageException {
        if (dicomImageObject == null) {
            throw new DicomImageException("Propert 'dicomImageObject' not set");
        }

        BytesWithCustomDicomImage pixelDataImageInputStream = new BytesWithCustomDicomImage(pixelData, dicomImageObject);
        imageReader.setInput(pixelDataImageInputStream);

        return imageReader.read(0);
    }

    public DicomImageObject getDicomImageObject() {
        return dicomImageObject;
    }

    public ImageReader getImageReader() {
        return imageReader;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }
}

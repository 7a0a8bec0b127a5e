/*
 * Reads DICOM images through the ImageIO reader it extends and produces renderable images, taking
 * an OpenCV-based decoding path when the OpenCV library is loaded. setInput must run first: it
 * builds the DICOM image object and picks the pixel reader, and both rendering methods depend on
 * these two fields. getRenderableImage decodes one frame with the pixel reader and then attaches
 * grayscale and overlay transformations. getThumbnailRenderableImage decodes through OpenCV into a
 * BufferedImage when the OpenCV dispatching decoder is active, and otherwise falls back to
 * getRenderableImage. dispose releases the pixel reader and clears all of this state.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.DicomImageReader;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.PixelReaderFactory;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformationFactory;
import com.garberex.dicom.iioplugin.transform.OverlayTransformationFactory;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.utils.BufferedImageUtils;
import com.ellerel.toolkit.jdt.utils.OpenCvLibrary;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;

import javax.imageio.spi.ImageReaderSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomImageReader extends DicomImageReader {
    private final static Logger LOGGER = LoggerFactory.getLogger(CustomImageReader.class);

    static {
        // Runs once, when the class is loaded, before any reader instance exists.
        JdtConfig.setup();
    }

    public static final boolean CONVERT_SAMPLE_MODEL_TO_RGB = true;

    /**
     * Built from the input in setInput; null before the first setInput and after dispose.
     */
    private DicomImageObject dicomImageObject;

    private PixelReader pixelReader;

    /**
     * Set only by the two-argument setInput; the one-argument setInput reuses whatever value was
     * stored last.
     */
    private Integer jpegPrecision;

    /**
     * CustomImageReader constructor.
     *
     * @param originatingProvider ImageReaderSpi
     */
    public CustomImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    /**
     * Reads a RenderableImage which may contain overlays if the DicomImageReadParam is configured for this purpose.
     *
     * @param imageIndex int
     * @param param      DicomImageReadParam
     * @return RenderableImage
     * @throws com.garberex.dicom.DicomException                in case of a dicom exception
     * @throws com.garberex.dicom.iioplugin.DicomImageException in case of a dicom image exception
     */
    public RenderableImage getRenderableImage(int imageIndex, DicomImageReadParam param)
            throws DicomException, DicomImageException {
        // Relies on setInput having run, since both fields read here are otherwise null.
        RenderableImage image = pixelReader.readPixels(
                dicomImageObject.getPixels(
                        param.isCopyPixelData(),
                        param.isConvertRGBtoColorByPixel(),
                        param.isConvertSampleModelToRGB(),
                        imageIndex
                ),
                dicomImageObject.getColumns(),
                dicomImageObject.getRows());

        // Transformations are attached only after the pixels are read, grayscale first and then
        // overlays for this frame.
        GrayscaleTransformationFactory.addTransformations(image, dicomImageObject);
        OverlayTransformationFactory.addTransformations(image, dicomImageObject, imageIndex, param.getOverlayMask());

        return image;
    }

    /**
     * When the pixel reader is the OpenCV dispatching decoder, decodes the frame's pixel bytes
     * into a BufferedImage and wraps it as a renderable image; any other reader goes through
     * getRenderableImage.
     */
    public RenderableImage getThumbnailRenderableImage(int imageIndex, DicomImageReadParam param) throws DicomException, DicomImageException {
        RenderableImage image;
        if (pixelReader instanceof OpenCvDispatchingPixelDecoder) { // decode the pixels through OpenCV directly
            PixelData pixelData = dicomImageObject.getPixels(
                    param.isCopyPixelData(),
                    param.isConvertRGBtoColorByPixel(),
                    param.isConvertSampleModelToRGB(),
                    imageIndex
            );
            BufferedImage bufferedImage = BufferedImageUtils.getBufferedImage(pixelData.getPixelBytes(), (OpenCvDispatchingPixelDecoder) pixelReader);

            if (PixelRepresentation.TWOS_COMPLEMENT == dicomImageObject.getPixelRepresentation()) {
                // shift signed values by the bits-stored offset and render them as unsigned grayscale
                Raster raster = bufferedImage.getRaster();
                int dataType = raster.getDataBuffer().getDataType();
                // The array comes straight from the raster's buffer, so the loop below changes the
                // decoded image in place.
                short[] pixelData2bytes;
                if (dataType == DataBuffer.TYPE_SHORT) {
                    pixelData2bytes = ((DataBufferShort) raster.getDataBuffer()).getData();
                } else if (dataType == DataBuffer.TYPE_USHORT) {
                    pixelData2bytes = ((DataBufferUShort) raster.getDataBuffer()).getData();
                } else {
                    // Any other buffer type, such as bytes, cannot be shifted here and fails the
                    // call.
                    throw new RuntimeException("Unsupported data buffer type " + dataType);
                }

                // The compound addition narrows back to short, so sums wrap within 16 bits; with
                // an offset of 2048, a sample of -1 becomes 2047.
                for (int i = 0; i < pixelData2bytes.length; i++) {
                    pixelData2bytes[i] += RawPixelsUtils.getOffset(dicomImageObject.getBitsStored());
                }

                // A signed short buffer goes through the library conversion, while an unsigned
                // short buffer gets its own single-band model and a grayscale index carrying the
                // same offset.
                if (dataType == DataBuffer.TYPE_SHORT) {
                    image = BufferedImageTools.toRenderableImage(bufferedImage, pixelData.isConvertSampleModelToRGB());
                } else {
                    // The sample model holds one band with pixel stride 1 and a scanline stride
                    // equal to the column count; bits stored of 12 give a 16-bit index, and 8 give
                    // an 8-bit index.
                    image = new RenderableImage(
                            raster.getDataBuffer(),
                            new PixelInterleavedSampleModel(
                                    bufferedImage.getData().getDataBuffer().getDataType(),
                                    dicomImageObject.getColumns(),
                                    dicomImageObject.getRows(),
                                    1,
                                    dicomImageObject.getColumns(),
                                    new int[]{0}
                            ),
                            new GrayscaleIndex(dicomImageObject.getBitsStored(),
                                    dicomImageObject.getBitsStored() > 8 ? 16 : 8, // 8 or 16 bit pixel value for the grayscale index
                                    RawPixelsUtils.getOffset(dicomImageObject.getBitsStored()))
                    );
                }
            } else {
                image = BufferedImageTools.toRenderableImage(bufferedImage, pixelData.isConvertSampleModelToRGB());
            }

            // Same transformations, in the same order, as the non-OpenCV path.
            GrayscaleTransformationFactory.addTransformations(image, dicomImageObject);
            OverlayTransformationFactory.addTransformations(image, dicomImageObject, imageIndex, param.getOverlayMask());
        } else {
            image = getRenderableImage(imageIndex, param);
        }
        return image;
    }

    /**
     * Like setInput(Object), with the JPEG precision read from the pixel data, or null.
     */
    public void setInput(Object o, Integer jpegPrecision) {
        this.jpegPrecision = jpegPrecision;
        // The precision is stored before setInput because setInput reads it when it creates the
        // pixel reader.
        setInput(o);
    }

    @Override
    public void setInput(Object o) {
        // The base reader stores the input first, and only then is the image object derived from
        // it.
        super.setInput(o);

        dicomImageObject = getDicomImageObject(o);
        try {
            // Without OpenCV the library factory is used and the JPEG precision is ignored; with
            // OpenCV the custom factory receives it.
            if (!OpenCvLibrary.isOpencvLibraryLoaded) {
                LOGGER.warn("OpenCv not used.");
                pixelReader = new PixelReaderFactory().createPixelReader(dicomImageObject);
            } else {
                pixelReader = new CustomPixelReaderFactory().createPixelReader(dicomImageObject, jpegPrecision);
            }
        } catch (DicomException e) {
            // The overridden setInput cannot declare checked exceptions, so the DICOM failure is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Guards against dispose being called before any input was set.
        if (pixelReader != null) {
            pixelReader.dispose();
        }
        // Clearing these fields makes later rendering calls fail on null until a new input is set.
        this.input = null;
        this.dicomImageObject = null;
        this.pixelReader = null;
    }

    /**
     * Constructs DicomImageObject for the given DICOM object.
     *
     * @param o DICOM object
     * @return DicomImageObject
     */
    public DicomImageObject getDicomImageObject(Object o) {
        DicomImageObjectBuilder dicomImageObjectBuilder = new DicomImageObjectBuilder();
        // Any input that is not a DicomObject fails this cast with a ClassCastException.
        return dicomImageObjectBuilder.buildDicomImageObject((DicomObject) o);
    }

    /**
     * Returns null before setInput and after dispose.
     */
    public PixelReader getPixelReader() {
        return pixelReader;
    }
}

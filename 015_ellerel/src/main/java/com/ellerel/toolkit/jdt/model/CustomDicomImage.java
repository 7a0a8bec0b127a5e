/*
 * Holds one frame's DICOM attributes along with its decoded images or encoded pixel bytes, and is
 * assembled only through the nested Builder because the constructor is private.
 * withCustomImageReader decodes the frame twice: a window-levelled thumbnail for frame 0 only, and
 * an unwindowed raw DicomBufferedImage for every frame. It also records the reader class and the
 * pixel range. build then draws overlays onto the raw image. RawPixelsUtils and ThumbnailUtils
 * read the fields, then call the release methods to drop the large buffers once written.
 */
package com.ellerel.toolkit.jdt.model;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.DicomBufferedImage;
import com.garberex.dicom.iioplugin.DicomBufferedImageFactory;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.ellerel.toolkit.jdt.decoder.CustomPixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.reader.CustomImageReader;

import java.awt.image.BufferedImage;

public class CustomDicomImage {
    //attributes to create thumbnail
    private String transferSyntax;
    private Integer rows;
    private Integer columns;

    //attributes to create file for output
    private String studyUid;
    private String seriesUid;
    private String instanceUid;
    //attributes to convert color depth and - save modified dicom file
    private Integer samplesPerPixel;
    private String photometricInterpretation;
    private PixelRepresentation pixelRepresentation;
    private Integer bitsAllocated;
    private Integer bitsStored;
    /**
     * withCustomImageReader overwrites this with the raw image's minimum or the OpenCV decoder's
     * negative minimum; null means unknown, which RawPixelsUtils treats as 0 when shifting.
     */
    private Integer minPixelValue;
    private Integer maxPixelValue;
    //raw pixel-(s)
    private DicomBufferedImage rawImage;
    /**
     * Window-levelled image built only for frame 0; other frames leave it null.
     */
    private BufferedImage thumbnail;
    private int frameId;
    /**
     * Encoded pixel bytes; when set, both save paths use them instead of the decoded images.
     */
    private byte[] pixelData;

    /**
     * Class of the reader that produced the pixels, or the class a CustomPixelDecoder reports;
     * RawPixelsUtils compares it with specific reader classes to choose the shift.
     */
    private Class pixelReaderClass;

    private CustomDicomImage() {
    }

    /**
     * Afterwards getRawImage, getThumbnail and getPixelData all return null, while the header
     * attributes remain.
     */
    public void releaseImageData() {
        releaseRawImage();
        releaseThumbnail();
        pixelData = null;
    }

    public void releaseRawImage() {
        rawImage = null;
    }

    public void releaseThumbnail() {
        thumbnail = null;
    }

    public String getTransferSyntax() {
        return transferSyntax;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getInstanceUid() {
        return instanceUid;
    }

    public Integer getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public String getPhotometricInterpretation() {
        return photometricInterpretation;
    }

    public PixelRepresentation getPixelRepresentation() {
        return pixelRepresentation;
    }

    public Integer getBitsAllocated() {
        return bitsAllocated;
    }

    public Integer getBitsStored() {
        return bitsStored;
    }

    public Integer getMinPixelValue() {
        return minPixelValue;
    }

    public Integer getMaxPixelValue() {
        return maxPixelValue;
    }

    public int getFrameId() {
        return frameId;
    }

    public byte[] getPixelData() {
        return pixelData;
    }

    /**
     * True only for TWOS_COMPLEMENT; a null representation counts as unsigned.
     */
    public boolean isSignedData() {
        return PixelRepresentation.TWOS_COMPLEMENT == getPixelRepresentation();
    }

    public DicomBufferedImage getRawImage() {
        return rawImage;
    }

    public BufferedImage getThumbnail() {
        return thumbnail;
    }

    public Integer getRows() {
        return rows;
    }

    public Integer getColumns() {
        return columns;
    }

    public Class getPixelReaderClass() {
        return pixelReaderClass;
    }

    public static class Builder {
        private CustomDicomImage customDicomImage;

        public Builder() {
            customDicomImage = new CustomDicomImage();
        }

        public Builder withTransferSyntax(String transferSyntax) {
            customDicomImage.transferSyntax = transferSyntax;
            return this;
        }

        public Builder withStudyUid(String studyUid) {
            // UIDs are stored trimmed; a null argument throws NullPointerException.
            customDicomImage.studyUid = studyUid.trim();
            return this;
        }

        public Builder withSeriesUid(String seriesUid) {
            customDicomImage.seriesUid = seriesUid.trim();
            return this;
        }

        public Builder withInstanceUid(String instanceUid) {
            customDicomImage.instanceUid = instanceUid.trim();
            return this;
        }

        public Builder withSamplesPerPixel(Integer samplesPerPixel) {
            customDicomImage.samplesPerPixel = samplesPerPixel;
            return this;
        }

        public Builder withPhotometricInterpretation(String photometricInterpretation) {
            customDicomImage.photometricInterpretation = photometricInterpretation;
            return this;
        }

        public Builder withPixelRepresentation(PixelRepresentation pixelRepresentation) {
            customDicomImage.pixelRepresentation = pixelRepresentation;
            return this;
        }

        public Builder withBitsAllocated(Integer bitsAllocated) {
            customDicomImage.bitsAllocated = bitsAllocated;
            return this;
        }

        public Builder withBitsStored(Integer bitsStored) {
            customDicomImage.bitsStored = bitsStored;
            return this;
        }

        public Builder withMinPixelValue(Integer minPixelValue) {
            customDicomImage.minPixelValue = minPixelValue;
            return this;
        }

        public Builder withMaxPixelValue(Integer maxPixelValue) {
            customDicomImage.maxPixelValue = maxPixelValue;
            return this;
        }

        public Builder withFrameId(Integer frameId) {
            customDicomImage.frameId = frameId;
            return this;
        }

        /**
         * The reader is disposed in the finally block, so it cannot be used after this call, even
         * when decoding fails. Min and max are reassigned here, so earlier withMinPixelValue and
         * withMaxPixelValue calls are lost and only later ones take effect.
         */
        public Builder withCustomImageReader(CustomImageReader customImageReader, int frameId) throws DicomImageException, DicomException {
            try {
                DicomImageReadParam param = CustomDicomImageBuilder.getDicomImageReadParam();

                // One param object serves both reads, so the thumbnail settings are applied and
                // used before being switched for the raw read below.
                if (frameId == 0) {
                    param.setAutoWindowLevel(true);
                    param.setCreateDicomBufferedImage(false);

                    RenderableImage thumbnailRenderableImage = customImageReader.getRenderableImage(frameId, param);
                    customDicomImage.thumbnail = DicomBufferedImageFactory.createDicomBufferedImage(thumbnailRenderableImage, param);
                }

                param.setAutoWindowLevel(false);
                param.setCreateDicomBufferedImage(true);

                RenderableImage rawRenderableImage = customImageReader.getRenderableImage(frameId, param);
                // The modality LUT transformation is cleared before the raw image is created,
                // unlike in the thumbnail read.
                rawRenderableImage.setModalityLutTransformation(null);

                customDicomImage.rawImage = (DicomBufferedImage) DicomBufferedImageFactory.createDicomBufferedImage(rawRenderableImage, param);

                // A CustomPixelDecoder supplies the class to record; any other reader records its
                // own class.
                if(customImageReader.getPixelReader() instanceof CustomPixelDecoder) {
                    customDicomImage.pixelReaderClass = ((CustomPixelDecoder) customImageReader.getPixelReader()).getPixelReaderClass();
                } else {
                    customDicomImage.pixelReaderClass = customImageReader.getPixelReader().getClass();
                }

                customDicomImage.minPixelValue = customDicomImage.rawImage.getMinimumPixelValue();
                customDicomImage.maxPixelValue = customDicomImage.rawImage.getMaximumPixelValue();

                // A negative minimum from the OpenCV dispatching decoder replaces both the minimum
                // and the maximum taken from the raw image, and later makes
                // RawPixelsUtils.getOffset apply the half-range offset.
                if(customImageReader.getPixelReader() instanceof OpenCvDispatchingPixelDecoder && ((OpenCvDispatchingPixelDecoder)customImageReader.getPixelReader()).getMinValue() < 0) {
                    customDicomImage.minPixelValue = ((OpenCvDispatchingPixelDecoder)customImageReader.getPixelReader()).getMinValue();
                    customDicomImage.maxPixelValue = ((OpenCvDispatchingPixelDecoder)customImageReader.getPixelReader()).getMaxValue();
                }

                return this;
            } finally {
                customImageReader.dispose();
            }
        }

        public Builder withPixelData(PixelData pixelData) {
            customDicomImage.pixelData = pixelData.getPixelBytes();

            return this;
        }

        public Builder withRows(Integer rows) {
            customDicomImage.rows = rows;
            return this;
        }

        public Builder withColumns(Integer columns) {
            customDicomImage.columns = columns;
            return this;
        }

        /**
         * Overlays are drawn with the raw image's maximum when it is positive, otherwise with the
         * largest stored value: 12 bits stored give 2^12 - 1 = 4095. In that fallback bitsStored
         * must be set, because it is unboxed. Without a raw image the object is returned
         * unchanged.
         */
        public CustomDicomImage build() {
            if(customDicomImage.rawImage != null) {
                int overlayGrayScaleValue = customDicomImage.rawImage.getMaximumPixelValue() > 0 ?
                        customDicomImage.rawImage.getMaximumPixelValue() : (int)Math.pow(2, customDicomImage.bitsStored) - 1;

                customDicomImage.rawImage.applyOverlays(overlayGrayScaleValue);
            }
            return customDicomImage;
        }
    }
}

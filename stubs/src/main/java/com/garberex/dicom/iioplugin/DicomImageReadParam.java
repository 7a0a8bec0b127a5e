package com.garberex.dicom.iioplugin;

import javax.imageio.ImageReadParam;

/**
 * Stand-in for the garberex DICOM toolkit's image read settings (that toolkit is served
 * nowhere): what a frame is decoded and rendered with.
 */
public class DicomImageReadParam extends ImageReadParam {
    private boolean copyPixelData;
    private boolean convertRGBtoColorByPixel;
    private boolean convertSampleModelToRGB;
    private boolean paletteColorAsRGB = true;
    private boolean ybrAsRGB = true;
    private boolean overlaysOnDicomBufferedImage;
    private boolean createDicomBufferedImage;
    private boolean autoWindowLevel;
    private int overlayMask = 0xFFFF;
    private Float windowCenter;
    private Float windowWidth;

    public boolean isCopyPixelData() {
        return copyPixelData;
    }

    public void setCopyPixelData(boolean copyPixelData) {
        this.copyPixelData = copyPixelData;
    }

    public boolean isConvertRGBtoColorByPixel() {
        return convertRGBtoColorByPixel;
    }

    public void setConvertRGBtoColorByPixel(boolean convertRGBtoColorByPixel) {
        this.convertRGBtoColorByPixel = convertRGBtoColorByPixel;
    }

    public boolean isConvertSampleModelToRGB() {
        return convertSampleModelToRGB;
    }

    public void setConvertSampleModelToRGB(boolean convertSampleModelToRGB) {
        this.convertSampleModelToRGB = convertSampleModelToRGB;
    }

    public boolean isPaletteColorAsRGB() {
        return paletteColorAsRGB;
    }

    public void setPaletteColorAsRGB(boolean paletteColorAsRGB) {
        this.paletteColorAsRGB = paletteColorAsRGB;
    }

    public boolean isYBRAsRGB() {
        return ybrAsRGB;
    }

    public void setYBRAsRGB(boolean ybrAsRGB) {
        this.ybrAsRGB = ybrAsRGB;
    }

    public boolean isOverlaysOnDicomBufferedImage() {
        return overlaysOnDicomBufferedImage;
    }

    public void setOverlaysOnDicomBufferedImage(boolean overlaysOnDicomBufferedImage) {
        this.overlaysOnDicomBufferedImage = overlaysOnDicomBufferedImage;
    }

    /** True: the raw samples as a DicomBufferedImage; false: an 8 bit rendering. */
    public boolean isCreateDicomBufferedImage() {
        return createDicomBufferedImage;
    }

    public void setCreateDicomBufferedImage(boolean createDicomBufferedImage) {
        this.createDicomBufferedImage = createDicomBufferedImage;
    }

    /** True: the window spans the frame's values rather than the data set's window. */
    public boolean isAutoWindowLevel() {
        return autoWindowLevel;
    }

    public void setAutoWindowLevel(boolean autoWindowLevel) {
        this.autoWindowLevel = autoWindowLevel;
    }

    /** Overlay planes to show: bit 0 for group 6000, bit 1 for 6002, ... */
    public int getOverlayMask() {
        return overlayMask;
    }

    public void setOverlayMask(int overlayMask) {
        this.overlayMask = overlayMask;
    }

    /** A VOI window that replaces the data set's; a null part is taken from the data set. */
    public void setWindow(Float windowCenter, Float windowWidth) {
        this.windowCenter = windowCenter;
        this.windowWidth = windowWidth;
    }

    public Float getWindowCenter() {
        return windowCenter;
    }

    public Float getWindowWidth() {
        return windowWidth;
    }
}

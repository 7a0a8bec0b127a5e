package org.dcm4che3.imageio.plugins.dcm;

import javax.imageio.ImageReadParam;

/**
 * Stand-in for the dcm4che3 toolkit's DICOM read settings (not served by the registries here):
 * the VOI window to render with; none set keeps the data set's own or one spanning the frame.
 */
public class DicomImageReadParam extends ImageReadParam {
    private Float windowCenter;
    private Float windowWidth;

    public Float getWindowCenter() {
        return windowCenter;
    }

    public void setWindowCenter(float windowCenter) {
        this.windowCenter = windowCenter;
    }

    public Float getWindowWidth() {
        return windowWidth;
    }

    public void setWindowWidth(float windowWidth) {
        this.windowWidth = windowWidth;
    }
}

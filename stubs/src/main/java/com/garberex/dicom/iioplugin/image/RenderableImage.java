package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;
import com.garberex.dicom.iioplugin.transform.OverlayTransformation;

import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's renderable image (that toolkit is served nowhere):
 * the decoded samples of one frame (grayscale with their GrayscaleIndex, or 8 bit RGB when the
 * index is null) and the transformations to apply when it is rendered: modality LUT, VOI window
 * and overlays.
 */
public class RenderableImage {
    private final DataBuffer dataBuffer;
    private final SampleModel sampleModel;
    private final GrayscaleIndex grayscaleIndex;
    private GrayscaleTransformation modalityLutTransformation;
    private GrayscaleTransformation voiLutTransformation;
    private boolean inverted;
    private final List<OverlayTransformation> overlays = new ArrayList<>();

    public RenderableImage(DataBuffer dataBuffer, SampleModel sampleModel, GrayscaleIndex grayscaleIndex) {
        this.dataBuffer = dataBuffer;
        this.sampleModel = sampleModel;
        this.grayscaleIndex = grayscaleIndex;
    }

    public DataBuffer getDataBuffer() {
        return dataBuffer;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    /** The grayscale index, null for a color image. */
    public GrayscaleIndex getGrayscaleIndex() {
        return grayscaleIndex;
    }

    public boolean isGrayscale() {
        return grayscaleIndex != null;
    }

    public int getWidth() {
        return sampleModel.getWidth();
    }

    public int getHeight() {
        return sampleModel.getHeight();
    }

    public GrayscaleTransformation getModalityLutTransformation() {
        return modalityLutTransformation;
    }

    /** Sets the rescale to apply, or null to keep the stored values. */
    public void setModalityLutTransformation(GrayscaleTransformation modalityLutTransformation) {
        this.modalityLutTransformation = modalityLutTransformation;
    }

    public GrayscaleTransformation getVoiLutTransformation() {
        return voiLutTransformation;
    }

    public void setVoiLutTransformation(GrayscaleTransformation voiLutTransformation) {
        this.voiLutTransformation = voiLutTransformation;
    }

    /** MONOCHROME1: low values render bright. */
    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public List<OverlayTransformation> getOverlays() {
        return overlays;
    }

    /** The stored value of a grayscale pixel. */
    public int getStoredValue(int x, int y) {
        int s = sampleModel.getSample(x, y, 0, dataBuffer);
        return grayscaleIndex.toStoredValue(s);
    }
}

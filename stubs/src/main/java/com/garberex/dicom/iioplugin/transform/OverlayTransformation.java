package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.iioplugin.image.DicomImageObject;

/**
 * Part of the stand-in for the garberex DICOM toolkit (that toolkit is served nowhere): one
 * overlay plane to burn into a frame when it is rendered.
 */
public class OverlayTransformation {
    private final DicomImageObject.Overlay overlay;
    private final int frame;

    public OverlayTransformation(DicomImageObject.Overlay overlay, int frame) {
        this.overlay = overlay;
        this.frame = frame;
    }

    public boolean isSet(int x, int y) {
        return overlay.isSet(frame, x, y);
    }
}

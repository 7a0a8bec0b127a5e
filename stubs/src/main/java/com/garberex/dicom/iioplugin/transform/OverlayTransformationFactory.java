package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;

/**
 * Stand-in for the garberex DICOM toolkit's overlay transformation factory (that toolkit is
 * served nowhere): adds the overlay planes (60xx,3000) whose bit is set in the mask, bit 0 for
 * group 6000, bit 1 for 6002 and so on.
 */
public final class OverlayTransformationFactory {

    private OverlayTransformationFactory() {
    }

    public static void addTransformations(RenderableImage image, DicomImageObject dicomImageObject, int frame,
                                          int overlayMask) {
        for (DicomImageObject.Overlay overlay : dicomImageObject.getOverlays()) {
            int bit = (overlay.getGroup() - 0x6000) / 2;
            if ((overlayMask & (1 << bit)) != 0) {
                image.getOverlays().add(new OverlayTransformation(overlay, frame));
            }
        }
    }
}

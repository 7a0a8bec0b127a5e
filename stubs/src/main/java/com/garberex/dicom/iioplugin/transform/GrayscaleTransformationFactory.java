package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;

/**
 * Stand-in for the garberex DICOM toolkit's grayscale transformation factory (that toolkit is
 * served nowhere): gives a grayscale image its modality rescale, its VOI window from the data set
 * and the MONOCHROME1 inversion.
 */
public final class GrayscaleTransformationFactory {

    private GrayscaleTransformationFactory() {
    }

    public static void addTransformations(RenderableImage image, DicomImageObject dicomImageObject) {
        if (!image.isGrayscale()) {
            return;
        }
        image.setModalityLutTransformation(GrayscaleTransformation.rescale(dicomImageObject.getRescaleSlope(),
                dicomImageObject.getRescaleIntercept()));
        if (dicomImageObject.getWindowCenter() != null) {
            image.setVoiLutTransformation(GrayscaleTransformation.window(dicomImageObject.getWindowCenter(),
                    dicomImageObject.getWindowWidth()));
        }
        image.setInverted(dicomImageObject.getPhotometricInterpretation() == PhotometricInterpretation.MONOCHROME1);
    }
}

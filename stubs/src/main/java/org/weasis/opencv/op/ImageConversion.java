package org.weasis.opencv.op;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.weasis.opencv.data.PlanarImage;

/**
 * Stand-in for Weasis' OpenCV image conversions (weasis-core-img, served by no registry here):
 * an 8-bit gray or BGR, or a 16-bit gray matrix copied into a BufferedImage.
 */
public final class ImageConversion {

    private ImageConversion() {
    }

    public static BufferedImage toBufferedImage(PlanarImage image) {
        Mat mat = (Mat) image;
        int type = mat.type();
        BufferedImage result;
        if (type == CvType.CV_8UC1 || type == CvType.CV_8UC3) {
            result = new BufferedImage(mat.cols(), mat.rows(),
                    type == CvType.CV_8UC1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
            mat.get(0, 0, ((DataBufferByte) result.getRaster().getDataBuffer()).getData());
        } else if (type == CvType.CV_16UC1 || type == CvType.CV_16SC1) {
            result = new BufferedImage(mat.cols(), mat.rows(), BufferedImage.TYPE_USHORT_GRAY);
            mat.get(0, 0, ((DataBufferUShort) result.getRaster().getDataBuffer()).getData());
        } else {
            throw new UnsupportedOperationException("OpenCV matrix type " + CvType.typeToString(type));
        }
        return result;
    }
}

package com.garberex.dicom.iioplugin.transform;

/**
 * Part of the stand-in for the garberex DICOM toolkit (that toolkit is served nowhere): a linear
 * grayscale step, the modality rescale (slope, intercept) or the VOI window (center, width).
 */
public class GrayscaleTransformation {
    private final double a;
    private final double b;

    private GrayscaleTransformation(double a, double b) {
        this.a = a;
        this.b = b;
    }

    public static GrayscaleTransformation rescale(double slope, double intercept) {
        return new GrayscaleTransformation(slope, intercept);
    }

    public static GrayscaleTransformation window(double center, double width) {
        return new GrayscaleTransformation(center, Math.max(1, width));
    }

    /** Modality rescale of a stored value. */
    public double rescale(double value) {
        return value * a + b;
    }

    public double getCenter() {
        return a;
    }

    public double getWidth() {
        return b;
    }

    /** Linear VOI window (PS3.3 C.11.2.1.2) to 0..255. */
    public int window8(double value) {
        double c = a - 0.5;
        double w = b - 1;
        if (value <= c - w / 2) {
            return 0;
        }
        if (value > c + w / 2) {
            return 255;
        }
        return (int) Math.round(((value - c) / Math.max(w, 1e-9) + 0.5) * 255);
    }
}

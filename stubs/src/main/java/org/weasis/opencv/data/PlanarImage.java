package org.weasis.opencv.data;

/**
 * Stand-in for Weasis' OpenCV image type (weasis-core-img, served by no registry here): an
 * image held in native OpenCV memory, released by its owner.
 */
public interface PlanarImage {

    void release();
}

/*
 * Holds a list of CustomDicomImage entries that starts empty rather than null; the setter swaps in
 * the given list and the getter returns it directly.
 */
package com.ellerel.toolkit.jdt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO - shouldn't contain any logic
 */
public class DicomImages {

    private List<CustomDicomImage> customDicomImages = new ArrayList<>();

    public List<CustomDicomImage> getCustomDicomImages() {
        return customDicomImages;
    }

    public void setCustomDicomImages(List<CustomDicomImage> customDicomImages) {
        this.customDicomImages = customDicomImages;
    }
}

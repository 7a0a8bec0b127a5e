/*
 * Sorts images into ascending instance-number order by subtracting the two values; both must carry
 * that attribute as a non-null Integer, or compare throws.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

import com.ellerel.pacs.gateway.sdk.model.Image;

import java.io.Serializable;
import java.util.Comparator;

@SuppressWarnings("serial")
public class SortByImageNumber implements Comparator<Image>, Serializable {
    @Override
    public int compare(Image a, Image b) {
        // 2097171 = DICOM tag (0020,0013) Instance Number
        return (Integer) a.getAttribute(2097171) - (Integer) b.getAttribute(2097171);
    }
}

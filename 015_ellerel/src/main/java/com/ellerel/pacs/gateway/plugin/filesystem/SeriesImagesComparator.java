/*
 * Each integer key is read as a string attribute and parsed again on every comparison, so a
 * non-numeric value makes compare throw NumberFormatException. The final UID tiebreak uses
 * StringUtils.compare, which sorts a null UID before any non-null one, the reverse of the rule for
 * the numeric keys.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.pacs.gateway.sdk.model.Image;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * Compares images by instance number first, then by acquisition number, then by SOP instance UID.
 * Missing instance and acquisition numbers come last, i.e. after values.
 */
public class SeriesImagesComparator implements Comparator<Image>, Serializable {
    private static final long serialVersionUID = 1L;
    // (0020,0013) Instance Number
    private Comparator<Image> byInstanceNumber = createIntegerComparator(2097171);
    // (0020,0012) Acquisition Number
    private Comparator<Image> byAcquisitionNumber = createIntegerComparator(2097170);
    // (0008,0018) SOP Instance UID
    private Comparator<Image> bySOPInstanceUID = Comparator.comparing(img -> img.getAttribute(524312, String.class), StringUtils::compare);

    SeriesImagesComparator() {
    }

    private static int compareIntegers(Integer int1, Integer int2) {
        if (int1 == null) {
            // With int1 null and int2 equal to 5 the result is 1, so the image without a number
            // sorts after the one that has it; two nulls count as equal.
            return int2 == null ? 0 : 1;
        } else if (int2 == null) {
            return -1;
        } else {
            return int1.compareTo(int2);
        }
    }

    private static Integer getIntegerOrNull(String stringNumber) {
        // For example "12" becomes 12, while text such as "12.0" or a blank string throws instead
        // of being treated as missing.
        return stringNumber == null ? null : Integer.parseInt(stringNumber);
    }

    private static Comparator<Image> createIntegerComparator(final int tag) {
        return Comparator.comparing(
                img -> getIntegerOrNull(img.getAttribute(tag, String.class)),
                SeriesImagesComparator::compareIntegers);
    }

    @Override
    public int compare(Image img1, Image img2) {
        // The chain is rebuilt on every call, and a later key is consulted only on a tie. For
        // example, two images with instance number 3 and acquisition numbers 1 and 2 put the first
        // one earlier.
        return byInstanceNumber.thenComparing(byAcquisitionNumber)
                .thenComparing(bySOPInstanceUID)
                .compare(img1, img2);
    }
}

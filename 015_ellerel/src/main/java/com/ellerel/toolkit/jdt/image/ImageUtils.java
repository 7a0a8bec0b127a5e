/*
 * Reads per-image minimum and maximum pixel values from one of two sources: a nested calculated
 * tag holding [min, max] pairs indexed by image, or the CustomDicomImage list of a DicomImages.
 * Minimum lookups on a DicomImages apply only when RawPixelsUtils.isSubtractionRequired holds for
 * the first image. Maximum lookups apply only when isSuitableForSubtraction holds for it. The
 * window-level variants reduce across all images to the smallest minimum or the largest maximum.
 * They need at least two images.
 */
package com.ellerel.toolkit.jdt.image;

import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.List;
import java.util.Map;

public class ImageUtils {
  /**
   * Each entry of the min/max list is a pair whose index 0 is the minimum, and imageId picks the
   * entry, so an out-of-range id makes get throw. Returns null when either the outer or the nested
   * tag is absent or empty.
   */
  public static Integer getMinPixelValue(Map<String, DicomTag> dicomTags, int imageId) {
    if (TagUtils.containsNotEmptyTag(dicomTags, "TAG-CODE-CALCULATED")) {
      DicomTag calculated = dicomTags.get("TAG-CODE-CALCULATED");
      Map<String, DicomTag> map = TagUtils.toMap(calculated);
      if (TagUtils.containsNotEmptyTag(map, "TAG_CODE_MIN_MAX_VALUES")) {
        List<List<Integer>> values = map.get("TAG_CODE_MIN_MAX_VALUES").getValues();
        return values.get(imageId).get(0);
      }
    }
    return null;
  }

  public static Integer getMaxPixelValue(Map<String, DicomTag> dicomTags, int imageId) {
    if (TagUtils.containsNotEmptyTag(dicomTags, "TAG-CODE-CALCULATED")) {
      DicomTag calculated = dicomTags.get("TAG-CODE-CALCULATED");
      Map<String, DicomTag> map = TagUtils.toMap(calculated);
      if (TagUtils.containsNotEmptyTag(map, "TAG_CODE_MIN_MAX_VALUES")) {
        List<List<Integer>> values = map.get("TAG_CODE_MIN_MAX_VALUES").getValues();
        // Index 1 of the pair holds the maximum.
        return values.get(imageId).get(1);
      }
    }
    return null;
  }

  public static Integer getMinPixelValue(DicomImages dicomImages) {
    return getMinPixelValue(dicomImages, 0);
  }

  public static Integer getMinPixelValue(DicomImages dicomImages, int imageId) {
    Integer ret = null;
    // A null or empty image list returns null at once; an unmet subtraction check leaves ret null
    // as well.
    if (dicomImages != null && dicomImages.getCustomDicomImages().size() != 0) {
      if (isMinValuesRequired(dicomImages)) {
        ret = dicomImages.getCustomDicomImages().get(imageId).getMinPixelValue();
      }
    } else {
      return null;
    }
    return ret;
  }

  public static Integer getMaxPixelValue(DicomImages dicomImages) {
    return getMaxPixelValue(dicomImages, 0);
  }

  public static Integer getMaxPixelValue(DicomImages dicomImages, int imageId) {
    Integer ret = null;
    if (dicomImages != null && dicomImages.getCustomDicomImages().size() != 0) {
      if (isMaxValuesRequired(dicomImages)) {
        ret = dicomImages.getCustomDicomImages().get(imageId).getMaxPixelValue();
        // A stored maximum of 0 is replaced by the full range of the bit depth, e.g. 12 bits
        // allocated gives 2^12 - 1 = 4095. Bit depth is always read from image 0, whatever imageId
        // is.
        if (ret != null && ret == 0) {
          CustomDicomImage customDicomImage = dicomImages.getCustomDicomImages().get(0);
          if (customDicomImage.getBitsAllocated() != null) {
            ret = (int) Math.pow(2, customDicomImage.getBitsAllocated()) - 1;
          }
        }
      }
    } else {
      return null;
    }
    return ret;
  }

  public static Integer getWlMinPixelValue(DicomImages dicomImages) {
    Integer ret = null;
    // Starts from image 0's minimum and lowers it to the smallest across all images, e.g. minima
    // 5, 2, 9 give 2. Any image with a null minimum makes the whole result null.
    if (isWlMinValuesRequired(dicomImages)) {
      ret = getMinPixelValue(dicomImages);
      if (ret != null) {
        for (CustomDicomImage customDicomImage : dicomImages.getCustomDicomImages()) {
          if (customDicomImage.getMinPixelValue() == null) {
            ret = null;
            break;
          }
          if (ret.compareTo(customDicomImage.getMinPixelValue()) > 0) {
            ret = customDicomImage.getMinPixelValue();
          }
        }
      }
    }
    return ret;
  }

  public static Integer getWlMaxPixelValue(DicomImages dicomImages) {
    Integer ret = null;
    if (isWlMaxValuesRequired(dicomImages)) {
      // The starting value may already be the bit-depth maximum substituted for a stored 0, and
      // each image's raw stored maximum is then compared against it.
      ret = getMaxPixelValue(dicomImages);
      if (ret != null) {
        for (CustomDicomImage customDicomImage : dicomImages.getCustomDicomImages()) {
          if (customDicomImage.getMaxPixelValue() == null) {
            ret = null;
            break;
          }
          if (ret.compareTo(customDicomImage.getMaxPixelValue()) < 0) {
            ret = customDicomImage.getMaxPixelValue();
          }
        }
      }
    }
    return ret;
  }

  private static boolean isMinValuesRequired(DicomImages dicomImages) {
    boolean ret = false;
    if (dicomImages != null && dicomImages.getCustomDicomImages().size() > 0) {
      ret = RawPixelsUtils.isSubtractionRequired(dicomImages.getCustomDicomImages().get(0));
    }
    return ret;
  }

  private static boolean isMaxValuesRequired(DicomImages dicomImages) {
    boolean ret = false;
    if (dicomImages != null && dicomImages.getCustomDicomImages().size() > 0) {
      ret = RawPixelsUtils.isSuitableForSubtraction(dicomImages.getCustomDicomImages().get(0));
    }
    return ret;
  }

  private static boolean isWlMinValuesRequired(DicomImages dicomImages) {
    // With one image this is false, so the window-level minimum stays null even when a per-image
    // minimum exists.
    return isMinValuesRequired(dicomImages) && dicomImages.getCustomDicomImages().size() > 1;
  }

  private static boolean isWlMaxValuesRequired(DicomImages dicomImages) {
    return isMaxValuesRequired(dicomImages) && dicomImages.getCustomDicomImages().size() > 1;
  }
}

/*
 * Turns lists of label templates into text for the left and right sides of a viewport by replacing
 * each parenthesised tag code with that tag's value from a map. A fresh Builder sets both sides to
 * five empty strings; withLeft and withRight each replace one side with the resolved rows, keeping
 * one output row per template row. Values are formatted according to the type code the DICOM
 * dictionary gives for the tag, and any lookup failure is logged and yields an empty string.
 */
package com.ellerel.meddream.result;

import com.garberex.dicom.DDictBase;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewPortLabels {

    private final static Logger LOGGER = LoggerFactory.getLogger(ViewPortLabels.class);

    List<String> left;
    List<String> right;

    private ViewPortLabels() {
    }

    public List<String> getLeft() {
        return left;
    }

    public List<String> getRight() {
        return right;
    }

    public static final class Builder {

        final ViewPortLabels viewPortLabels;

        public Builder() {
            viewPortLabels = new ViewPortLabels();
            // Arrays.asList gives fixed-size lists, so these defaults can be read or set but not
            // grown; the with methods swap in resizable ArrayLists.
            viewPortLabels.left = Arrays.asList("", "", "", "", "");
            viewPortLabels.right = Arrays.asList("", "", "", "", "");
        }

        public Builder withRight(List<String> right, Map<String, DicomTag> tags) {
            viewPortLabels.right = new ArrayList<>();
            viewPortLabels.right.addAll(getRows(right, tags));
            return this;
        }

        public Builder withLeft(List<String> left, Map<String, DicomTag> tags) {
            viewPortLabels.left = new ArrayList<>();
            viewPortLabels.left.addAll(getRows(left, tags));
            return this;
        }

        /**
         * Example: the row "Pos: (1234,5678) mm" yields the code "1234,5678", and a tag value v
         * gives "Pos: v mm". A row with no parenthesised code, plain text included, becomes "" so
         * the row count stays equal to the template count; a code used twice is replaced
         * everywhere on its first pass.
         */
        private List<String> getRows(List<String> rows, Map<String, DicomTag> tags) {
            List<String> ret = new ArrayList<>();
            for (String row : rows) {
                String[] codes = StringUtils.substringsBetween(row, "(", ")");
                if (codes != null && codes.length > 0) {
                    String tmp = row;
                    for (String code : codes) {
                        // quoteReplacement keeps a "$" or "\" in the tag value as literal text
                        // instead of a group reference.
                        tmp = tmp.replaceAll("\\(" + code + "\\)", Matcher.quoteReplacement(getTagValueAsString(code, tags)));
                    }
                    ret.add(tmp);
                } else {
                    ret.add("");
                }
            }
            return ret;
        }
        
        private String getTagValueAsString(String code, Map<String, DicomTag> tags){
            String ret = "";
            try {
                // The comma is removed before the lookup, so "1234,5678" is looked up as
                // "12345678".
                String tmp = code.replace(",", "");
                if (TagUtils.containsNotEmptyTag(tags, tmp)) {
                    Object o = TagUtils.getObject(tags.get(tmp));
                    if (o instanceof String) {
                        if (isDateTag(tags.get(tmp))) {
                            ret = TagUtils.getDateAsString(tags.get(tmp));
                        } else if (isTimeTag(tags.get(tmp))) {
                            ret = TagUtils.getTimeAsString(tags.get(tmp));
                        } else if (isDateTimeTag(tags.get(tmp))){
                            ret = TagUtils.getDateTimeAsString(tags.get(tmp));
                        } else {
                            ret = (String) o;
                        }
                    } else {
                        // Non-string values are rendered with their own toString.
                        ret = o.toString();
                    }
                }

            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            return ret;
        }
        
        private boolean isDateTag(DicomTag dicomTag) {
        	// The first four characters are parsed as the hex group and the rest as the element,
        	// for the dictionary lookup.
        	int group = Integer.parseInt(dicomTag.getTagCode().substring(0, 4), 16);
        	int element = Integer.parseInt(dicomTag.getTagCode().substring(4), 16);
        	return 11 == DDictBase.getTypeCode(group, element);
        }

        private boolean isTimeTag(DicomTag dicomTag) {
        	int group = Integer.parseInt(dicomTag.getTagCode().substring(0, 4), 16);
        	int element = Integer.parseInt(dicomTag.getTagCode().substring(4), 16);
        	return 12 == DDictBase.getTypeCode(group, element);
        }

        private boolean isDateTimeTag(DicomTag dicomTag) {
        	int group = Integer.parseInt(dicomTag.getTagCode().substring(0, 4), 16);
        	int element = Integer.parseInt(dicomTag.getTagCode().substring(4), 16);
        	return 28 == DDictBase.getTypeCode(group, element);
        }
        
        public ViewPortLabels build() {
            return viewPortLabels;
        }
    }
}

/*
 * Reads values from a map of attribute elements keyed by tag strings, turning numeric tag ids into
 * those keys through the tag utility. It offers string and integer reads and a patient name
 * formatter that copes with absent or differently shaped values.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Map;

public final class AttributesUtils {

    private AttributesUtils() {
    }

    public static String getElementValueAsString(Map<String, AttributeElement> attributesWithTags, int tagId) {
        return getElementValueAsString(attributesWithTags, TagUtils.getTagAsString(tagId));
    }

    public static String getElementValueAsString(Map<String, AttributeElement> attributesWithTags, String tagId) {
        AttributeElement element = attributesWithTags.get(tagId);
        if (element == null) {
            return null;
        }
        return element.getValuesAsString();
    }

    /**
     * Returns 0 rather than null for an absent, empty or non-integer value, so a stored 0 looks
     * the same as a missing one; "12" gives 12, while "12.5" gives 0.
     */
    public static Integer getElementValueAsInteger(Map<String, AttributeElement> attributesWithTags, int tagId) {
        String value = getElementValueAsString(attributesWithTags, TagUtils.getTagAsString(tagId));
        int ret;
        try {
            if (value == null || value.isEmpty()) {
                ret = 0;
            } else {
                ret = Integer.valueOf(value);
            }
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

    public static String getParsePatientName(Map<String, AttributeElement> attributesWithTags) {
        String fullAlphabeticName;
        AttributeElement patientName = attributesWithTags.get(TagUtils.getTagAsString(Tags.PATIENT_NAME));
        if (patientName == null) {
            return "";
        }

        Object patientNameObject = patientName.getValueAsObject();
        // A map-shaped value supplies its "Alphabetic" entry, and any other value falls back to
        // the element's string form.
        if (patientNameObject instanceof Map) {
            fullAlphabeticName = (String) ((Map) patientNameObject).get("Alphabetic");
        } else {
            fullAlphabeticName = patientName.getValuesAsString();
        }
        // An absent value or an absent alphabetic entry becomes an empty string, which the split
        // below returns unchanged.
        if (fullAlphabeticName == null || patientNameObject == null) {
            fullAlphabeticName = "";
        }

        // Name components are separated by '^' and only the first two are kept, joined by a space,
        // so "Doe^John^M" gives "Doe John" and "Doe" gives "Doe".
        String[] allNames = fullAlphabeticName.split("\\^");
        if (allNames.length == 1) {
            return allNames[0];
        } else {
            return allNames[0] + " " + allNames[1];
        }
    }

}

package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * DICOM JSON Model element.
 * <p>
 * The "vr" is value representation.
 * <p>
 * The "Value" is array (list) of zero or more objects, or null value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AttributeElement {
    private String vr;
    /**
     * The JSON key is the capitalised "Value" of the DICOM JSON Model; without this annotation
     * Jackson would bind a lowercase "value" key instead.
     */
    @JsonProperty("Value")
    private Object value;

    public AttributeElement() {
    }

    public AttributeElement(String vr, Object value) {
        this.vr = vr;
        this.value = value;
    }

    /**
     * Semantic sugar for getting list of values.
     * If the "value" field has type of a List<Object>, then maps each element to a string, joins them with comma to obtain a single string, and returns that string.
     * The implicit assumption is that any DICOM attribute supported on this Gateway (including multi-valued ones) consists of at most a single level.
     * <p>
     * For other types and nulls returns an empty string.
     *
     * @return the join of all values into a single string.
     */
    public String getValuesAsString() {
        if (value instanceof List<?>) {
            // Objects::toString turns a null entry into the text "null", so ["A", null, 3] becomes
            // "A, null, 3". The separator is a comma plus a space, and an empty list gives "".
            List<String> stringList = ((List<?>) value).stream()
                    .map(Objects::toString)
                    .collect(Collectors.toList());
            return String.join(", ", stringList);
        }
        return "";
    }

    /**
     * Semantic sugar for getting a single object.
     * Returns the first list's element if the "value" field has type of a List<Object>, and null otherwise.
     * The implicit assumption is that any DICOM attribute supported on this Gateway (including multi-valued ones) consists of at most a single level.
     * <p>
     * For other types and nulls returns a null.
     *
     * @return the first list's element of "value" field, or null.
     */
    public Object getValueAsObject() {
        if (value instanceof List<?>) {
            // An empty list yields null, the same result as a non-list or absent value.
            return ((List<?>)value).stream().findFirst().orElse(null);
        }
        return null;
    }
}

/*
 * Collects query parameters and renders them as name=value pairs joined by "&". Values are
 * URL-encoded, by default as UTF-8, and names are used as given. A repeated name yields one pair
 * per value.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryParamsBuilder {

    private final String defaultEncoding;
    
    /**
     * The LinkedHashMap keeps names in first-insertion order, and each list keeps its values in
     * insertion order.
     */
    private Map<String, List<String>> queryParams;

    public QueryParamsBuilder() {
        this(StandardCharsets.UTF_8.name());
    }

    QueryParamsBuilder(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
        this.queryParams = new LinkedHashMap<>();
    }

    /**
     * Wraps the value in "*", so "smith" becomes "*smith*". URLEncoder leaves "*" unchanged. A
     * null value adds nothing.
     */
    public QueryParamsBuilder addParamFieldWithNotStrictValue(String parameterName, String value) {
        if (value != null) {
            addParamField(parameterName, "*" + value + "*");
        }
        return this;
    }

    /**
     * A null value is ignored, while an empty string is kept and renders as "name=".
     */
    public QueryParamsBuilder addParamField(String parameterName, String value) {
        if (value != null) {
            if (queryParams.containsKey(parameterName)) {
                queryParams.get(parameterName).add(value);
            } else {
                List<String> tmp = new LinkedList<>();
                tmp.add(value);
                queryParams.put(parameterName, tmp);
            }
        }
        return this;
    }

    /**
     * Example: a=x, b=y, a=z renders "a=x&a=z&b=y". An empty builder yields "".
     */
    public String build() {
        List<String> result = new LinkedList<>();
        queryParams.forEach((key, list) -> list.forEach(value -> result.add(getParamAndValue(key, value))));
        return String.join("&", result);
    }


    private String getParamAndValue(String parameterName, String value) {
        try {
            // Form encoding turns spaces into "+". An unknown encoding name raises
            // UnsupportedEncodingException, which is wrapped.
            return parameterName + "=" + URLEncoder.encode(value, defaultEncoding);
        } catch (Exception e) {
            throw new DicomWebPluginQueryParamsBuilderException(e);
        }
    }

    static final class DicomWebPluginQueryParamsBuilderException extends DicomWebPluginException {

        private DicomWebPluginQueryParamsBuilderException(Throwable cause) {
            super(cause);
        }

    }

}

package com.ellerel.medcad.controllers.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Reads the JSON body of a plugin request and writes the JSON result of a plugin call.
 */
public final class HttpServletHelper {

    private HttpServletHelper() {
    }

    /**
     * @return the whole request body, decoded with the request's encoding or UTF-8
     */
    public static String getRequestObject(HttpServletRequest request) throws IOException {
        String encoding = request.getCharacterEncoding();
        return IOUtils.toString(request.getInputStream(), encoding == null ? StandardCharsets.UTF_8.name() : encoding);
    }

    public static void setResponseResult(HttpServletResponse response, String result) throws IOException {
        response.setContentType("application/json");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.getWriter().write(result);
    }
}

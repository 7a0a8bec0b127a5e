/*
 * Answers a GET with the plugin descriptor array serialized as JSON. The array is fixed at
 * construction, so every request returns the same set.
 */
package com.ellerel.medcad.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.definitions.BaseDescriptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

class PluginsController extends AbstractController {
    private final BaseDescriptor[] plugins;
    private static final ObjectMapper mapper = new ObjectMapper();

    PluginsController(BaseDescriptor[] plugins) {
        this.plugins = plugins;
    }

    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The response is written directly, and null means no view is rendered.
        HttpServletHelper.setResponseResult(response, mapper.writeValueAsString(plugins));
        return null;
    }
}

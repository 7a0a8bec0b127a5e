/*
 * Builds the three kinds of plugin controllers and restricts the HTTP methods each accepts. The
 * listing accepts only GET, while the submit and form controllers accept only POST. The submit and
 * form controllers share the one attribute tree builder held here.
 */
package com.ellerel.medcad.controllers;

import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;

import org.springframework.web.servlet.mvc.AbstractController;

public class ControllerFactory {

    private final DicomAttributeTreeBuilder dicomAttributeTreeBuilder;

    public ControllerFactory(DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this.dicomAttributeTreeBuilder = dicomAttributeTreeBuilder;
    }

    /**
     * The listing controller only reads and returns descriptors, so GET is its sole allowed
     * method.
     */
    public AbstractController create(BaseDescriptor[] plugins) {
        AbstractController result = new PluginsController(plugins);
        result.setSupportedMethods(new String[] { "GET" });
        return result;
    }

    /**
     * Submission carries a multipart body with uploaded files, hence POST only.
     */
    public AbstractController create(PluginSubmit submitInstanceObj) {
        AbstractController result = new PluginSubmitController(submitInstanceObj, dicomAttributeTreeBuilder);
        result.setSupportedMethods(new String[] { "POST" });
        return result;
    }

    /**
     * Form requests also send a JSON body with measurements, so POST is required here as well.
     */
    public AbstractController create(GetForm getInstanceFormObj) {
        AbstractController result = new GetFormController(getInstanceFormObj, dicomAttributeTreeBuilder);
        result.setSupportedMethods(new String[] { "POST" });
        return result;
    }
}

/*
 * Handles a POST that asks a plugin for its form structure. The JSON request body is parsed into a
 * RequestObject. Its identifiers and measurement map are packed into a SubmitInformation. The
 * plugin's getForm result is written back as JSON.
 */
package com.ellerel.medcad.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.controllers.common.RequestObject;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.SubmitInformationBuilder;
import com.ellerel.medcad.definitions.behavior.GetForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

class GetFormController extends AbstractController {

    /**
     * Shared across requests; Jackson's ObjectMapper can be reused concurrently once configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private final GetForm getInstanceFormObj;
    private final DicomAttributeTreeBuilder dicomAttributeTreeBuilder;

    GetFormController(GetForm getInstanceFormObj, DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this.getInstanceFormObj = getInstanceFormObj;
        this.dicomAttributeTreeBuilder = dicomAttributeTreeBuilder;
    }

    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The whole body is read as a string by the helper and must match RequestObject's public
        // fields.
        RequestObject reqObject = mapper.readValue(HttpServletHelper.getRequestObject(request), RequestObject.class);

        // Unlike a submit, no form groups are set, because the client has not filled a form yet.
        SubmitInformation submitInformation = new SubmitInformationBuilder()
                .setStorageId(reqObject.storageId)
                .setStudyUid(reqObject.studyUid)
                .setSeriesUid(reqObject.seriesUid)
                .setInstanceUid(reqObject.imageUid)
                .setMeasurementAttributes(dicomAttributeTreeBuilder.getDicomAttributeResources(reqObject.measurementsDicom))
                .build();

        // Returning null tells Spring MVC the response was written directly and no view is
        // rendered.
        HttpServletHelper.setResponseResult(response, mapper.writeValueAsString(getInstanceFormObj.getForm(submitInformation)));
        return null;
    }
}

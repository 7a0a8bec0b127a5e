/*
 * Holds the JSON request body shared by the form and submit controllers; Jackson fills the public
 * fields by matching JSON keys to their names.
 */
package com.ellerel.medcad.controllers.common;

import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.Map;

public class RequestObject {
    public String storageId;
    public String studyUid;
    public String seriesUid;
    public String imageUid;
    public Map<String, Object> measurementsDicom;
    public FormGroup[] modalSubmitContent;
}

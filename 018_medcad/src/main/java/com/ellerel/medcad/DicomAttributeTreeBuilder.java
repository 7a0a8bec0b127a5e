/*
 * Declares three ways to build a map of named DICOM attribute resources: from a stream that may
 * fail with an IOException, from a dcm4che Attributes object, or from a plain map.
 */
package com.ellerel.medcad;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public interface DicomAttributeTreeBuilder {
    Map<String, DicomAttributeResource> getDicomAttributeResources(InputStream inputStream) throws IOException;
    Map<String, DicomAttributeResource> getDicomAttributeResources(Attributes attributes);
    Map<String, DicomAttributeResource> getDicomAttributeResources(Map<String, Object> attributes);
}

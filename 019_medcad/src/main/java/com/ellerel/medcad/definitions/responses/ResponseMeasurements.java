/*
 * Response tagged SHOW_MEASUREMENTS that carries DICOM attribute resources keyed by string; the
 * given map is stored as is, not copied.
 */
package com.ellerel.medcad.definitions.responses;

import com.ellerel.medcad.DicomAttributeResource;

import java.util.Map;

public class ResponseMeasurements extends PluginResponse {

	public final Map<String, DicomAttributeResource> measurements;
	public ResponseMeasurements(Map<String, DicomAttributeResource> measurements) {
		super(ResponseType.SHOW_MEASUREMENTS);
		this.measurements = measurements;
	}
}

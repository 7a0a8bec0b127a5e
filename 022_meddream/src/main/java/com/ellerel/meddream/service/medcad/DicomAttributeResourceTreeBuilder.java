/*
 * Builds a map of DICOM attribute resources keyed by string from a stream, a dcm4che Attributes
 * object or a plain map. Each input goes into an AttributeTreeBuilder constructed with true, and
 * the map produced by build() is then copied so its values are typed as DicomAttributeResource.
 */
package com.ellerel.meddream.service.medcad;

import com.garberex.dicom.DicomException;
import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.meddream.api.resource.AttributeResource;
import com.ellerel.meddream.dcm.AttributeTreeBuilder;
import com.ellerel.meddream.util.DicomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;

public class DicomAttributeResourceTreeBuilder implements DicomAttributeTreeBuilder {
    @Override
    public Map<String, DicomAttributeResource> getDicomAttributeResources(InputStream in) throws IOException {
        try {
            return getResources(new AttributeTreeBuilder(true)
                    .withInputStream(in)
                    .build());
        } catch (DicomException e) {
            // Only the checked DicomException is wrapped as unchecked here, while an IOException
            // from the stream passes through as the interface method declares.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Map<String, DicomAttributeResource> getDicomAttributeResources(Attributes attributes) {
        try {
            return getResources(new AttributeTreeBuilder(true)
                    .withAttributes(attributes)
                    .build());
        } catch (IOException | DicomException e) {
            // This overload declares no checked exceptions, so IOException is also wrapped in a
            // RuntimeException that keeps the original message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Map<String, DicomAttributeResource> getDicomAttributeResources(Map<String, Object> dicom) {
        // The raw map is first converted to dcm4che Attributes by DicomUtil.collectAttributes,
        // then handled as in the Attributes overload.
        return getDicomAttributeResources(DicomUtil.collectAttributes(dicom));
    }

    private Map<String, DicomAttributeResource> getResources(Map<String, AttributeResource> current) {
        // Copies the map entry by entry into a new map; the copy widens the value type, since a
        // Map of AttributeResource cannot be returned as a Map of DicomAttributeResource directly.
        return current.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}

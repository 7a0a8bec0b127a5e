/*
 * Serves one DICOM instance to the medcad library in three forms, all read from the PACS gateway:
 * encoded JPEG bytes, the raw DICOM stream, or a map of parsed attributes. Each method finds the
 * instance by the storage id and the study, series and instance UIDs carried in the Image, so the
 * Image must have all four set.
 */
package com.ellerel.meddream.service.medcad;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.definitions.Image;
import com.ellerel.medcad.services.InstanceService;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.util.DicomUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MedcadInstanceService implements InstanceService {

    private final DicomAttributeTreeBuilder dicomAttributeResourceTreeBuilder;
    private final PacsGatewayWrapper pacsGatewayWrapper;

    public MedcadInstanceService(final PacsGatewayWrapper pacsGatewayWrapper,
                                 final DicomAttributeTreeBuilder dicomAttributeResourceTreeBuilder) {
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.dicomAttributeResourceTreeBuilder = dicomAttributeResourceTreeBuilder;
    }

    @Override
    public byte[] getJpegImage(Image image) throws IOException {
        // Try-with-resources closes the gateway stream once the JPEG bytes are built, so the
        // returned array no longer depends on it.
        try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(image.getStorageId(),
                image.getStudyUid(), image.getSeriesUid(), image.getInstanceUid())) {
            return DicomUtil.extractImage(inputStream, null, null, null, null,
                    null, 0, "JPG");
        }
    }

    @Override
    public InputStream getDicom(Image image) throws IOException {
        // The stream is returned open; the caller owns it and must close it.
        return pacsGatewayWrapper.getImageInputStream(image.getStorageId(),
                image.getStudyUid(), image.getSeriesUid(), image.getInstanceUid());
    }

    @Override
    public Map<String, DicomAttributeResource> getAttributes(Image image) throws IOException {
        try (InputStream in = pacsGatewayWrapper.getImageInputStream(image.getStorageId(),
                image.getStudyUid(), image.getSeriesUid(), image.getInstanceUid())) {
            // The attribute map is built completely before the stream closes at the end of the try
            // block.
            return dicomAttributeResourceTreeBuilder.getDicomAttributeResources(in);
        }
    }

}

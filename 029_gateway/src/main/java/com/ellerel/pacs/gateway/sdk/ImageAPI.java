package com.ellerel.pacs.gateway.sdk;

import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayMethodNotImplementedException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Image retrieval of a PACS plugin. The forms with extra parameters fall back to the plain ones.
 */
public interface ImageAPI
{
    InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid) throws IOException;

    default InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException
    {
        return getImageInputStream(studyUid, seriesUid, imageUid);
    }

    default Path getImagePath(String studyUid, String seriesUid, String imageUid)
    {
        throw new PacsGatewayMethodNotImplementedException("getImagePath not implemented");
    }

    default Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters)
    {
        return getImagePath(studyUid, seriesUid, imageUid);
    }

    default BasicFileAttributes getImageAttributes(String studyUid, String seriesUid, String imageUid) throws IOException
    {
        throw new PacsGatewayMethodNotImplementedException("getImageAttributes not implemented");
    }

    default BasicFileAttributes getImageAttributes(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException
    {
        return getImageAttributes(studyUid, seriesUid, imageUid);
    }
}

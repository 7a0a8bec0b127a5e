package com.ellerel.pacs.gateway.sdk;

import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.InputStream;

/**
 * Storing DICOM images into a PACS through its plugin.
 */
public interface StorageAPI
{
    void store(InputStream imageInputStream);

    default void store(InputStream imageInputStream, ExtraParameters extraParameters)
    {
        store(imageInputStream);
    }
}

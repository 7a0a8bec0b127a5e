/*
 * Pairs a MIME type with bytes, cloning the array on construction and on every read so callers
 * never share it.
 */
package com.ellerel.report.dto;

public class AttachmentContent {
    private String mimeType;
    private byte[] data;

    public AttachmentContent(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data.clone();
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data.clone();
    }
}

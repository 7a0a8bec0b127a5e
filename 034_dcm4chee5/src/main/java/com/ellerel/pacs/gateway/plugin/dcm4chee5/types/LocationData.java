package com.ellerel.pacs.gateway.plugin.dcm4chee5.types;

/**
 * Where an instance's file lies: the storage id and the path relative to that storage. Both are
 * empty until a location row is read.
 */
public class LocationData {

    private String storageId = "";
    private String path = "";

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "{storageId='" + storageId + "', path='" + path + "'}";
    }
}

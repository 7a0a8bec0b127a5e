package com.ellerel.meddream.api.resource.export;

/**
 * A study named in an export or archive request: its UID and the storage that holds it.
 */
public class ExportStudyResource {
    private String uid;
    private String storageId;

    public ExportStudyResource() {
    }

    public ExportStudyResource(String uid, String storageId) {
        this.uid = uid;
        this.storageId = storageId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    @Override
    public String toString() {
        return "ExportStudyResource{uid='" + uid + "', storageId='" + storageId + "'}";
    }
}

/*
 * Holds one status message for the client, with a code, a type, a description and the storage it
 * concerns.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MessageResource {
    /**
     * Left out of the JSON, so storageId stays readable through getStorageId in Java but is not
     * sent to the client.
     */
    @JsonIgnore
    private String storageId;
    private String code;
    private MessageType type;
    private String description;

    /**
     * The constants are lowercase, so Jackson writes them as error, success, warning and info.
     */
    public enum MessageType {
        error, success, warning, info
    }

    public MessageResource(String storageId, String code, MessageType type, String description) {
        this.storageId = storageId;
        this.code = code;
        this.type = type;
        this.description = description;
    }

    public String getStorageId() {
        return storageId;
    }

    public String getCode() {
        return code;
    }

    public MessageType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Holds one export message for the API: an optional code, a type stored as its lowercase enum
 * name, and a description.
 */
package com.ellerel.meddream.api.resource.export;

@SuppressWarnings("unused")
public class ExportMessageResource {

    public enum MessageType {
        ERROR, SUCCESS, WARNING, INFO
    }
    
    private String code;
    private String type;
    private String description;

    public ExportMessageResource(String code, MessageType type, String description) {
        this.code = code;
        this.type = type.toString().toLowerCase();
        this.description = description;
    }

    /**
     * Leaves code null; type must be non-null or toString throws, as in the three-argument
     * constructor.
     */
    public ExportMessageResource(MessageType type, String description) {
        this.type = type.toString().toLowerCase();
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

}

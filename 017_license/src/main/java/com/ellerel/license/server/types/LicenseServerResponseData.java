package com.ellerel.license.server.types;

/**
 * Status and body of a license server response; the body starts as "".
 */
public class LicenseServerResponseData {
    private int status;
    private String body = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "{" +
                "status=" + status +
                ", body='" + body + '\'' +
                '}';
    }
}

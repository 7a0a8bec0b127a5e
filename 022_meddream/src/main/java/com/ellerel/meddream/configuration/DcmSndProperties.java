package com.ellerel.meddream.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The local side of outgoing C-STORE associations.
 */
@ConfigurationProperties("com.ellerel.meddream.dcmsnd")
public class DcmSndProperties {

    /**
     * Calling AE title used when this server sends studies.
     */
    private String bind;

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}

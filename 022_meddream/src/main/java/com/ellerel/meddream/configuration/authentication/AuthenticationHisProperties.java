/*
 * Holds settings bound from the authentication.his prefix. Each field has a default that applies
 * when its property is absent: an empty parameter list, both flags off, an object limit of one and
 * a fixed user name. Spring's binder fills the fields through the setters.
 */
package com.ellerel.meddream.configuration.authentication;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "authentication.his")
public class AuthenticationHisProperties {

    String tokenServiceAddress;
    /**
     * Starts as an empty mutable list, so readers see an empty list rather than null unless a
     * setter passes null.
     */
    List<String> validHisParams = new ArrayList<>();
    boolean allowOnePatientViewOnly = false;
    /**
     * Stays 1 when no value is configured for this property.
     */
    int maxObjects = 1;
    boolean useSameSession = false;
    String username = "his-user";

    public String getTokenServiceAddress() {
        return tokenServiceAddress;
    }

    public void setTokenServiceAddress(String tokenServiceAddress) {
        this.tokenServiceAddress = tokenServiceAddress;
    }

    public List<String> getValidHisParams() {
        return validHisParams;
    }

    public void setValidHisParams(List<String> validHisParams) {
        this.validHisParams = validHisParams;
    }

    public boolean isAllowOnePatientViewOnly() {
        return allowOnePatientViewOnly;
    }

    public void setAllowOnePatientViewOnly(boolean allowOnePatientViewOnly) {
        this.allowOnePatientViewOnly = allowOnePatientViewOnly;
    }

    public int getMaxObjects() {
        return maxObjects;
    }

    public void setMaxObjects(int maxObjects) {
        this.maxObjects = maxObjects;
    }

    public boolean isUseSameSession() {
        return useSameSession;
    }

    public void setUseSameSession(boolean useSameSession) {
        this.useSameSession = useSameSession;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}

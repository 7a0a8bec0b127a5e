/*
 * Holds HTTP security-header and window.postMessage settings bound from properties under the
 * security prefix. Every field has a default except the Content Security Policy, which stays null
 * unless it is set.
 */
package com.ellerel.meddream.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "security")
public class RemotingSecurityProperties {

    /**
     * sets X-Frame-Options header
     * DENY / SAMEORIGIN / ALLOW-FROM / ALLOWALL
     * <p>
     * allowall - disables X-Frame-Options header
     */
    String frameOptionsPolicy = "SAMEORIGIN";

    /**
     * in case of ALLOW-FROM sets allowed domains
     */
    List<String> frameOptionsWhitelist = new ArrayList<>();

    /**
     * sets Content Security Policy (CSP) header
     */
    String contentSecurityPolicy;

    /**
     * true - disables X-XSS-Protection header
     */
    boolean xssProtectionDisabled = false;

    /**
     * true - disables X-Content-Type-Options header
     */
    boolean contentTypeOptionsDisable = false;

    /**
     * sets allowed domains for window.postMessage().
     * empty - no limit for domains
     *
     * window.postMessage(message, origin)
     */
    List<String> postMessageWhitelist = new ArrayList<>();

    /**
     * Returns the value as configured; nothing here checks that it is one of the listed policies
     * or changes its case.
     */
    public String getFrameOptionsPolicy() {
        return frameOptionsPolicy;
    }

    public void setFrameOptionsPolicy(String frameOptionsPolicy) {
        this.frameOptionsPolicy = frameOptionsPolicy;
    }

    /**
     * Returns the stored list itself, so a caller that changes the list changes the setting.
     */
    public List<String> getFrameOptionsWhitelist() {
        return frameOptionsWhitelist;
    }

    public void setFrameOptionsWhitelist(List<String> frameOptionsWhitelist) {
        this.frameOptionsWhitelist = frameOptionsWhitelist;
    }

    public String getContentSecurityPolicy() {
        return contentSecurityPolicy;
    }

    public void setContentSecurityPolicy(String contentSecurityPolicy) {
        this.contentSecurityPolicy = contentSecurityPolicy;
    }

    /**
     * Bound from security.xss-protection-disabled; false by default, which keeps the header.
     */
    public boolean isXssProtectionDisabled() {
        return xssProtectionDisabled;
    }

    public void setXssProtectionDisabled(boolean xssProtectionDisabled) {
        this.xssProtectionDisabled = xssProtectionDisabled;
    }

    /**
     * The property name ends in disable, not disabled: security.content-type-options-disable.
     */
    public boolean isContentTypeOptionsDisable() {
        return contentTypeOptionsDisable;
    }

    public void setContentTypeOptionsDisable(boolean contentTypeOptionsDisable) {
        this.contentTypeOptionsDisable = contentTypeOptionsDisable;
    }

    /**
     * Like the other list getter, this returns the stored list itself, which is empty by default.
     */
    public List<String> getPostMessageWhitelist() {
        return postMessageWhitelist;
    }

    /**
     * A null passed here replaces the empty default list.
     */
    public void setPostMessageWhitelist(List<String> postMessageWhitelist) {
        this.postMessageWhitelist = postMessageWhitelist;
    }
}

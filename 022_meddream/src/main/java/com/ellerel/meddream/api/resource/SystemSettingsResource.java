/*
 * A settings payload that joins the file-based settings of its parent with runtime values such as
 * the session timeout, attachment size limits and a post-message whitelist. The copy constructor
 * pulls chosen parent values into a new instance. The overrides below exist only to add
 * JsonIgnore, which hides those inherited properties from JSON in this type. Null fields are left
 * out of the output, and equality includes the parent's fields.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SystemSettingsResource extends SystemFileSettingsResource {

    /**
     * This list starts empty rather than null, so the NON_NULL rule never drops it and it is
     * always serialized, at least as an empty list.
     */
    public List<String> storages = new ArrayList<>();

    @Getter
    @Setter
    private String coreVersion;
    @Getter
    @Setter
    private long serverSessionTimeout;
    @Getter
    @Setter
    private long attachmentUploadSizeLimit;
    @Getter
    @Setter
    private long attachmentRequestSizeLimit;

    @Getter
    @Setter
    private String googleAnalyticsId;

    @Getter
    @Setter
    private List<String> postMessageWhitelist;

    public SystemSettingsResource() {
    }

    /**
     * Only these six parent settings are carried over, so blacklisted SOP classes, forward PACS
     * and languages are not copied from the source object.
     */
    public SystemSettingsResource(SystemFileSettingsResource fileSettingsResource) {
        this.dicomLibraryConfiguration = fileSettingsResource.dicomLibraryConfiguration;
        this.disableMultiFrameVideoAutoLoad = fileSettingsResource.disableMultiFrameVideoAutoLoad;
        // Features are copied through the setter even though getFeatures is JSON-ignored in this
        // class.
        setFeatures(fileSettingsResource.getFeatures());
        this.threeDimensionServiceIntegration = fileSettingsResource.threeDimensionServiceIntegration;
        this.asynchronousStudyLoading = fileSettingsResource.asynchronousStudyLoading;
        this.formatIntegrationLinkInViewer = fileSettingsResource.formatIntegrationLinkInViewer;
    }

    /**
     * Each override calls straight through to the parent, so behaviour in Java is unchanged and
     * only JSON handling differs.
     */
    @JsonIgnore
    @Override
    public void setBlackListedSopClasses(List<String> blackListedSopClasses) {
        super.setBlackListedSopClasses(blackListedSopClasses);
    }

    @JsonIgnore
    @Override
    public List<String> getBlackListedSopClasses() {
        return super.getBlackListedSopClasses();
    }

    @JsonIgnore
    @Override
    public void setForwardPacs(List<ForwardPacs> forwardPacs) {
        super.setForwardPacs(forwardPacs);
    }

    @JsonIgnore
    @Override
    public List<ForwardPacs> getForwardPacs() {
        return super.getForwardPacs();
    }

    @JsonIgnore
    @Override
    public Features getFeatures() {
        return super.getFeatures();
    }

    @JsonIgnore
    @Override
    public List<String> getLanguages() {
        return super.getLanguages();
    }
}

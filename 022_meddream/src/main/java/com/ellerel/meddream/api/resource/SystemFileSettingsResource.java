/*
 * Holds system-wide viewer settings as a JSON-bound object, with nested groups for feature
 * switches, PACS forwarding targets, 3D service integration and DICOM library sending. Unknown
 * JSON properties are ignored, and each top-level field starts with a default value. Equality
 * compares all fields by value through Lombok.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemFileSettingsResource {
    @NoArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class ForwardPacs {

        @Valid
        @NotNull
        private String storeScpIp;
        @Valid
        @NotNull
        private int storeScpPort;
        @Valid
        @NotNull
        private String storeScpAet;
        private String description;

        /**
         * Sets all four fields; Jackson can also fill them through the no-argument constructor and
         * field access.
         */
        public ForwardPacs(String storeScpIp, int storeScpPort, String storeScpAet, String description) {
            this.storeScpIp = storeScpIp;
            this.storeScpPort = storeScpPort;
            this.storeScpAet = storeScpAet;
            this.description = description;
        }

        @Override
        public String toString() {
            // Only the AE title is returned, so any text display of a target shows just that
            // value.
            return storeScpAet;
        }
    }

    /**
     * Boxed flags with defaults: patientHistory and reports start off, and every other feature
     * starts on.
     */
    @EqualsAndHashCode
    public static class Features {
        @NotNull
        public Boolean patientHistory = false;
        @NotNull
        public Boolean keyObjectAndPresentationStateQuickSave = true;
        @NotNull
        public Boolean keyObjects = true;
        @NotNull
        public Boolean presentationState = true;
        @NotNull
        public Boolean searchSettings = true;
        @NotNull
        public Boolean viewerSettings = true;
        @NotNull
        public Boolean reportSettings = true;
        @NotNull
        public Boolean hangingProtocolsSettings = true;
        @NotNull
        public Boolean export = true;
        @NotNull
        public Boolean archive = true;
        @NotNull
        public Boolean search = true;
        @NotNull
        public Boolean reports = false;
    }

    @EqualsAndHashCode
    public static class ThreeDimensionServiceIntegration {
        @Valid
        public String serverIP;
        /**
         * The port is kept as text, unlike the integer port in ForwardPacs.
         */
        @Valid
        public String port;
        @Valid
        public String protocol;
        @Valid
        public String pathPrefix;
        @Valid
        public String pathPrefixReplaceTo;
    }

    @Valid
    public boolean disableMultiFrameVideoAutoLoad = false;
    @Valid
    @NotNull
    public ThreeDimensionServiceIntegration threeDimensionServiceIntegration = new ThreeDimensionServiceIntegration();
    @Valid
    @NotNull @Getter @Setter private Features features = new Features();
    /**
     * Starts as an empty mutable list rather than null, so callers can iterate or add without a
     * null check.
     */
    @Getter @Setter private List<String> blackListedSopClasses = new ArrayList<>();
    @Getter @Setter private List<ForwardPacs> forwardPacs = new ArrayList<>();
    @Valid
    @NotNull @Getter @Setter public List<String> languages = Collections.singletonList("en");

    @EqualsAndHashCode
    public static class DlConfiguration {
        public String dicomLibrarySender;
        public String dicomLibrarySubject;
    }
    public DlConfiguration dicomLibraryConfiguration = new DlConfiguration();
    public boolean asynchronousStudyLoading = false;
    public boolean formatIntegrationLinkInViewer = false;
}

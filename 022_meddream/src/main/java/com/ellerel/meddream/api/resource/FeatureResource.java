/*
 * Carries a set of on/off feature switches plus the state of the DICOM upload library, and can
 * only be built through its nested Builder because the constructor is private. The Builder creates
 * one instance up front; each with-method sets one field on it and returns the Builder, so calls
 * chain in any order. build returns that same instance, not a copy, so a with-call made after
 * build still changes the object already returned. Switches never set stay false, and the library
 * stays null.
 */
package com.ellerel.meddream.api.resource;

public class FeatureResource {

    private boolean showLimitedUserMessage;
    private boolean exportARCH;
    private boolean exportISO;
    private boolean forward;
    /**
     * Set to false explicitly, the same value the other switches get by default.
     */
    private boolean reportEdit = false;
    private boolean reportView = false;
    /**
     * The only field that is not a yes/no switch; null until withDicomLibrary is called.
     */
    private UploadDicomLibrary dicomLibrary;
    private boolean mpr;
    private boolean patientHistory;
    private boolean keyObjects;
    private boolean presentationState;
    private boolean keyObjectAndPresentationStateQuickSave;
    private boolean settings;
    private boolean registerLicense;
    private boolean reportSettings;
    private boolean searchSettings;
    private boolean viewerSettings;
    private boolean hangingProtocolsSettings;
    private boolean searchWindow;

    /**
     * Private, so instances come only from Builder.
     */
    private FeatureResource() {
    }

    public boolean isShowLimitedUserMessage() {
        return showLimitedUserMessage;
    }

    public boolean isExportARCH() {
        return exportARCH;
    }

    public boolean isExportISO() {
        return exportISO;
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isReportEdit() {
        return reportEdit;
    }

    public boolean isReportView() {
        return reportView;
    }

    public UploadDicomLibrary getDicomLibrary() {
        return dicomLibrary;
    }

    public boolean isMpr() {
        return mpr;
    }

    public boolean isPatientHistory() {
        return patientHistory;
    }

    public boolean isKeyObjects() {
        return keyObjects;
    }

    public boolean isPresentationState() {
        return presentationState;
    }

    public boolean isKeyObjectAndPresentationStateQuickSave() {
        return keyObjectAndPresentationStateQuickSave;
    }

    public boolean isSettings() {
        return settings;
    }

    public boolean isRegisterLicense() {
        return registerLicense;
    }

    public boolean isReportSettings() {
        return reportSettings;
    }

    public boolean isSearchSettings() {
        return searchSettings;
    }

    public boolean isViewerSettings() {
        return viewerSettings;
    }

    public boolean isHangingProtocolsSettings() {
        return hangingProtocolsSettings;
    }

    public boolean isSearchWindow() {
        return searchWindow;
    }

    public static class Builder {
        /**
         * Created with the Builder and never replaced, so each Builder fills exactly one resource.
         */
        private FeatureResource resource = new FeatureResource();

        public Builder withShowLimitedUserMessage(boolean b) {
            resource.showLimitedUserMessage = b;
            return this;
        }

        public Builder withExportARCH(boolean b) {
            resource.exportARCH = b;
            return this;
        }

        public Builder withExportISO(boolean b) {
            resource.exportISO = b;
            return this;
        }

        public Builder withForward(boolean b) {
            resource.forward = b;
            return this;
        }

        public Builder withReportEdit(boolean b) {
            resource.reportEdit = b;
            return this;
        }

        public Builder withReportView(boolean b) {
            resource.reportView = b;
            return this;
        }

        /**
         * A null argument is stored as given.
         */
        public Builder withDicomLibrary(UploadDicomLibrary b) {
            resource.dicomLibrary = b;
            return this;
        }

        public Builder withMpr(boolean b) {
            resource.mpr = b;
            return this;
        }

        public Builder withPatientHistory(boolean b) {
            resource.patientHistory = b;
            return this;
        }

        public Builder withKeyObjects(boolean b) {
            resource.keyObjects = b;
            return this;
        }

        /**
         * Sets keyObjectAndPresentationStateQuickSave, which is read back through
         * isKeyObjectAndPresentationStateQuickSave.
         */
        public Builder withKeyObjectsAndPresentationStateQuickSave(boolean b) {
            resource.keyObjectAndPresentationStateQuickSave = b;
            return this;
        }

        public Builder withPresentationState(boolean b) {
            resource.presentationState = b;
            return this;
        }

        public Builder withSettings(boolean b) {
            resource.settings = b;
            return this;
        }

        public Builder withRegisterLicense(boolean b) {
            resource.registerLicense = b;
            return this;
        }

        public Builder withReportSettings(boolean b) {
            resource.reportSettings = b;
            return this;
        }

        public Builder withSearchSettings(boolean b) {
            resource.searchSettings = b;
            return this;
        }

        public Builder withViewerSettings(boolean b) {
            resource.viewerSettings = b;
            return this;
        }

        public Builder withHangingProtocolsSettings(boolean b) {
            resource.hangingProtocolsSettings = b;
            return this;
        }

        public Builder withSearchWindow(boolean b) {
            resource.searchWindow = b;
            return this;
        }

        /**
         * Repeated calls return the same object, so two builds from one Builder share every
         * setting and every later change.
         */
        public FeatureResource build() {
            return resource;
        }
    }

    /**
     * Reported through getDicomLibrary; its four names carry no further data.
     */
    public enum UploadDicomLibrary {
        YES,
        NO_UPDATES,
        NOT_CONFIGURED,
        NOT_ALLOWED
    }
}

/*
 * Defines the authority names the application works with, both as plain string constants and as
 * the AppRole enum, which pairs each short permission name (for example "SEARCH") with its Spring
 * authority string ("ROLE_SEARCH"). The nested Factory resolves a short name to its enum constant
 * and throws when no branch matches. Because AppRole.toString returns the Spring form,
 * concatenating or logging an AppRole yields the "ROLE_"-prefixed string rather than the constant
 * name.
 */
package com.ellerel.meddream.md.auth;

import com.ellerel.meddream.api.exception.UncheckedException;

public class Roles {

    public static final String TAG_VALUE_PREFIX = "TAG_VALUE_";
    /**
     * Being compile-time constants, these strings can be used where an enum getter cannot, such as
     * annotation attributes; each equals the springRole of an AppRole constant, with
     * ROLE_ANONYMOUS_VIEW corresponding to the enum constant ROLE_ANONYMIZE.
     */
    public static final String ROLE_SEARCH = "ROLE_SEARCH";
    public static final String ROLE_EXPORT_ISO = "ROLE_EXPORT_ISO";
    public static final String ROLE_EXPORT_ARCH = "ROLE_EXPORT_ARCH";
    public static final String ROLE_FORWARD = "ROLE_FORWARD";
    public static final String ROLE_REPORT_VIEW = "ROLE_REPORT_VIEW";
    public static final String ROLE_REPORT_UPLOAD = "ROLE_REPORT_UPLOAD";
    public static final String ROLE_PATIENT_HISTORY = "ROLE_PATIENT_HISTORY";
    public static final String ROLE_3D_RENDERING = "ROLE_3D_RENDERING";
    public static final String ROLE_ADMIN = "ROLE_ADMIN";
    public static final String ROLE_USER = "ROLE_USER";
    public static final String ROLE_HIS_USER = "ROLE_HIS_USER";
    public static final String ROLE_VIEW_PRIVATE = "ROLE_VIEW_PRIVATE";
    public static final String ROLE_UPLOAD_DICOM_LIBRARY = "ROLE_UPLOAD_DICOM_LIBRARY";
    public static final String ROLE_ANONYMOUS_VIEW = "ROLE_ANONYMOUS_VIEW";
    public static final String ROLE_DOCUMENT_VIEW = "ROLE_DOCUMENT_VIEW";
    public static final String ROLE_MANAGER = "ROLE_MANAGER";

    /**
     * role holds the short name without the "ROLE_" prefix and springRole holds the prefixed
     * authority; the constant name matches springRole for every entry except ROLE_ANONYMIZE, whose
     * strings are "ANONYMOUS_VIEW" and "ROLE_ANONYMOUS_VIEW".
     */
    public enum AppRole {
        ROLE_SEARCH("SEARCH", "ROLE_SEARCH"),
        ROLE_EXPORT_ISO("EXPORT_ISO", "ROLE_EXPORT_ISO"),
        ROLE_EXPORT_ARCH("EXPORT_ARCH", "ROLE_EXPORT_ARCH"),
        ROLE_FORWARD("FORWARD", "ROLE_FORWARD"),
        ROLE_REPORT_VIEW("REPORT_VIEW", "ROLE_REPORT_VIEW"),
        ROLE_REPORT_UPLOAD("REPORT_UPLOAD", "ROLE_REPORT_UPLOAD"),
        ROLE_PATIENT_HISTORY("PATIENT_HISTORY", "ROLE_PATIENT_HISTORY"),
        ROLE_3D_RENDERING("3D_RENDERING", "ROLE_3D_RENDERING"),
        ROLE_ADMIN("ADMIN", "ROLE_ADMIN"),
        ROLE_USER("USER", "ROLE_USER"),
        ROLE_HIS_USER("HIS_USER", "ROLE_HIS_USER"),
        ROLE_VIEW_PRIVATE("VIEW_PRIVATE", "ROLE_VIEW_PRIVATE"),
        ROLE_UPLOAD_DICOM_LIBRARY("UPLOAD_DICOM_LIBRARY", "ROLE_UPLOAD_DICOM_LIBRARY"),
        ROLE_ANONYMIZE("ANONYMOUS_VIEW", "ROLE_ANONYMOUS_VIEW"),
        ROLE_DOCUMENT_VIEW("DOCUMENT_VIEW", "ROLE_DOCUMENT_VIEW"),
        ROLE_MANAGER("MANAGER", "ROLE_MANAGER");

        private String role;
        private String springRole;

        AppRole(String role, String springRole) {
            this.role = role;
            this.springRole = springRole;
        }

        public String getRole() {
            return role;
        }

        public final String getSpringRole() {
            return springRole;
        }

        /**
         * name() and toString() therefore give different results only for ROLE_ANONYMIZE:
         * "ROLE_ANONYMIZE" versus "ROLE_ANONYMOUS_VIEW"; AppRole.valueOf looks up by name(), not
         * by this value.
         */
        @Override
        public String toString() {
            return springRole;
        }
    }

    /**
     * Holds only the static lookup; the private constructor blocks instantiation.
     */
    public static class Factory {

        private Factory() {

        }

        /**
         * Compares the argument with each constant's short role, calling equals on the constant's
         * side, so a null argument reaches the exception instead of failing with a
         * NullPointerException. Matching is exact and case-sensitive: "SEARCH" gives ROLE_SEARCH,
         * while "search" or the Spring form "ROLE_SEARCH" throws. An AppRole can be resolved here
         * only if it has its own branch in this chain.
         */
        public static AppRole getRole(String role) {
            AppRole appRole;

            if (AppRole.ROLE_SEARCH.getRole().equals(role)) {
                appRole = AppRole.ROLE_SEARCH;
            } else if (AppRole.ROLE_EXPORT_ISO.getRole().equals(role)) {
                appRole = AppRole.ROLE_EXPORT_ISO;
            } else if (AppRole.ROLE_EXPORT_ARCH.getRole().equals(role)) {
                appRole = AppRole.ROLE_EXPORT_ARCH;
            } else if (AppRole.ROLE_FORWARD.getRole().equals(role)) {
                appRole = AppRole.ROLE_FORWARD;
            } else if (AppRole.ROLE_REPORT_VIEW.getRole().equals(role)) {
                appRole = AppRole.ROLE_REPORT_VIEW;
            } else if (AppRole.ROLE_REPORT_UPLOAD.getRole().equals(role)) {
                appRole = AppRole.ROLE_REPORT_UPLOAD;
            } else if (AppRole.ROLE_PATIENT_HISTORY.getRole().equals(role)) {
                appRole = AppRole.ROLE_PATIENT_HISTORY;
            } else if (AppRole.ROLE_3D_RENDERING.getRole().equals(role)) {
                appRole = AppRole.ROLE_3D_RENDERING;
            } else if (AppRole.ROLE_ADMIN.getRole().equals(role)) {
                appRole = AppRole.ROLE_ADMIN;
            } else if (AppRole.ROLE_USER.getRole().equals(role)) {
                appRole = AppRole.ROLE_USER;
            } else if (AppRole.ROLE_HIS_USER.getRole().equals(role)) {
                appRole = AppRole.ROLE_HIS_USER;
            } else if (AppRole.ROLE_VIEW_PRIVATE.getRole().equals(role)) {
                appRole = AppRole.ROLE_VIEW_PRIVATE;
            } else if (AppRole.ROLE_UPLOAD_DICOM_LIBRARY.getRole().equals(role)) {
                appRole = AppRole.ROLE_UPLOAD_DICOM_LIBRARY;
            } else if (AppRole.ROLE_ANONYMIZE.getRole().equals(role)) {
                appRole = AppRole.ROLE_ANONYMIZE;
            } else if (AppRole.ROLE_DOCUMENT_VIEW.getRole().equals(role)) {
                appRole = AppRole.ROLE_DOCUMENT_VIEW;
            } else {
                // The raw input is embedded in the message, so a null argument reads as 'null'.
                throw new UncheckedException("Unrecognized role '" + role + "'");
            }

            return appRole;
        }
    }
}

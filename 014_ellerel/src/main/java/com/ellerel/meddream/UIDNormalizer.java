/*
 * Turns compound UIDs into plain ones and back. The first UID given to normalizeUID decides, for
 * the life of the instance, whether normalization is on. When it is on, normalizeUID cuts each UID
 * short and the denormalizeUID overloads join image, series and study UIDs with '*'.
 */
package com.ellerel.meddream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UIDNormalizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(UIDNormalizer.class);
    /**
     * Null until the first normalizeUID call, then fixed to whether that first UID contained '*';
     * later UIDs never change it.
     */
    private Boolean normalize = null;

    String normalizeUID(String uid) {
        // Example: if the first UID is "1.2", normalization stays off for good, so a later "1.2*3"
        // comes back as is; a null first uid throws NullPointerException from contains.
        if (normalize == null) {
            this.normalize = uid.contains("*");
            if (LOGGER.isInfoEnabled() && Boolean.TRUE.equals(this.normalize)) {
                LOGGER.info("Enabling UID normalization");
            }
        }
        if (Boolean.TRUE.equals(this.normalize)) {
            // The cut point is found with indexOf(42); when it is absent, the UID is returned
            // unchanged even with normalization on.
            int pos = uid.indexOf(42);
            if (pos != -1) {
                String normalizedUID = uid.substring(0, pos);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Normalizing [{}] UID to [{}]", uid, normalizedUID);
                }

                return normalizedUID;
            }
        }

        return uid;
    }

    String denormalizeUID(String studyUID, String seriesUID, String imageUid) {
        String uid = imageUid;
        if (this.normalize != null && Boolean.TRUE.equals(this.normalize)) {
            // Example: image "9", series "5" and study "1" give "9*5*1", because the series
            // overload appends the study UID in turn.
            uid = imageUid + '*' + this.denormalizeUID(studyUID, seriesUID);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Denormalyzing [{},{},{}] UIDs to [{}]", new Object[]{studyUID, seriesUID, imageUid, uid});
            }
        }

        return uid;
    }

    String denormalizeUID(String studyUID, String seriesUID) {
        String uid = seriesUID;
        if (this.normalize != null && Boolean.TRUE.equals(this.normalize)) {
            uid = seriesUID + '*' + this.denormalizeUID(studyUID);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Denormalyzing [{},{}] UIDs to [{}]", new Object[]{studyUID, seriesUID, uid});
            }
        }

        return uid;
    }

    String denormalizeUID(String studyUID) {
        return studyUID;
    }

}

/*
 * Blocks marked methods before they run unless the DICOM library upload status is YES, and throws
 * AccessDeniedException otherwise. The status comes from a static method that takes the
 * LicensingService as an argument, so it can be evaluated without this aspect. It combines the
 * current session, the upload role, the licence's demo flag and its update-to date.
 */
package com.ellerel.meddream.md.auth.aspect;

import com.ellerel.meddream.api.resource.FeatureResource;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.util.RoleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class UploadDicomLibraryAccessControlAspect extends BaseControlAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadDicomLibraryAccessControlAspect.class);

    @Autowired
    private LicensingService licensingService;

    @Before(value = "@annotation(uploadDicomLibraryAccessControl)")
    public void uploadDicomLibrary(UploadDicomLibraryAccessControl uploadDicomLibraryAccessControl) {
        if (!FeatureResource.UploadDicomLibrary.YES.equals(isUploadDicomLibraryAllowed(licensingService))) {
            throwAccessDeniedException("Access denied.");
        }
    }

    /**
     * Checks run in order: without the role the status is NOT_ALLOWED, a demo licence gives
     * NO_UPDATES, and then the update-to date decides. YES survives only if every check passes.
     */
    public static FeatureResource.UploadDicomLibrary isUploadDicomLibraryAllowed(LicensingService licensingService) {
        FeatureResource.UploadDicomLibrary ret = FeatureResource.UploadDicomLibrary.YES;
        try {
            // The session ID is read before the role check, so missing session details end in the
            // catch and yield NO_UPDATES even for users who lack the role.
            String sessionId = ((SessionDetails) SecurityContextHolder.getContext()
                    .getAuthentication()
                    .getDetails())
                    .getHttpSession()
                    .getId();
            if (!RoleUtils.hasRole(Roles.AppRole.ROLE_UPLOAD_DICOM_LIBRARY)) {
                ret = FeatureResource.UploadDicomLibrary.NOT_ALLOWED;
            } else if (licensingService.isDemo()) {
                ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = licensingService.getLicense(sessionId).getUpdateTo();
                // An empty update-to value counts as no updates.
                if (date.isEmpty()) {
                    ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
                } else {
                    final Date updateTo = format.parse(date);
                    // The comparison is by calendar day only, so an update-to date of today still
                    // gives YES; only a date before today gives NO_UPDATES.
                    if (DateUtils.truncatedCompareTo(updateTo, new Date(), Calendar.DATE) < 0) {
                        ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            ret = FeatureResource.UploadDicomLibrary.NO_UPDATES;
        }
        return ret;
    }
}

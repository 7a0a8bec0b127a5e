/*
 * Refuses an HIS user before a marked method runs unless the user's HisAction grants the study
 * that method targets. The study UID and storage ID are taken from the call's arguments at the
 * positions given on the annotation, either as two String arguments or as one StudyId. Other users
 * pass straight through, and a refusal throws AccessDeniedException so the method body never runs.
 */
package com.ellerel.meddream.md.auth.aspect;

import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.util.RoleUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Aspect
@Component
public class StudyUidAccessControlAspect extends BaseControlAspect {

    @Before(value = "@annotation(studyUidAccessControl)")
    public void beforeStudyUidValidation(JoinPoint joinPoint, StudyUidAccessControl studyUidAccessControl) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            int studyUidParameterIndex = studyUidAccessControl.studyUidParameterIndex();
            int storageIdParameterIndex = studyUidAccessControl.storageIdParameterIndex();
            int studyIdParameterIndex = studyUidAccessControl.studyIdParameterIndex();
            String studyUid;
            String storageId;
            // With no StudyId index, both separate indexes must be set; for example,
            // studyUidParameterIndex 0 and storageIdParameterIndex 1 read args[0] and args[1]. A
            // missing index fails Spring's Assert with IllegalArgumentException, and an argument
            // that is not a String fails the cast.
            if (studyIdParameterIndex == -1) {
                Assert.isTrue(studyUidParameterIndex > -1, "Incorrect configuration: studyUidParameterIndex == -1");
                Assert.isTrue(storageIdParameterIndex > -1, "Incorrect configuration: storageIdParameterIndex == -1");
                studyUid = (String) joinPoint.getArgs()[studyUidParameterIndex];
                storageId = (String) joinPoint.getArgs()[storageIdParameterIndex];
            } else {
                // In StudyId mode the separate indexes must stay at -1, so one annotation cannot
                // mix both ways of addressing the study.
                Assert.isTrue(studyUidParameterIndex == -1, "Incorrect configuration: studyUidParameterIndex != -1");
                Assert.isTrue(storageIdParameterIndex == -1, "Incorrect configuration: storageIdParameterIndex != -1");
                studyUid = ((StudyId) joinPoint.getArgs()[studyIdParameterIndex]).getStudyUid();
                storageId = ((StudyId) joinPoint.getArgs()[studyIdParameterIndex]).getStorageId();
            }
            HisAction hisAction = ((HisAuthenticationToken) authentication).getHisAction();
            if (!hisAction.isGrantedStudy(studyUid, storageId)) {
                super.throwAccessDeniedException(studyUid, storageId);
            }
        }
    }
}

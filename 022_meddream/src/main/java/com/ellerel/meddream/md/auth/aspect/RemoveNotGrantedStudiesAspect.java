/*
 * Filters search results after a marked method returns, for HIS users only. A study stays if the
 * current HisAction grants its UID and storage pair or its patient ID; other users get results
 * unchanged.
 */
package com.ellerel.meddream.md.auth.aspect;

import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyResource;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.util.RoleUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class RemoveNotGrantedStudiesAspect {

    @AfterReturning(value = "@annotation(removeNotGrantedStudies)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void storeStudyUid(RemoveNotGrantedStudies removeNotGrantedStudies, SearchResource retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            HisAction hisAction = ((HisAuthenticationToken) SecurityContextHolder.getContext().getAuthentication()).getHisAction();
            // Either grant is enough: a study on an ungranted storage is still kept if its patient
            // ID is granted.
            List<StudyResource> studyResources = retValue.getStudies().stream().filter(
                    studyResource -> hisAction.isGrantedStudy(studyResource.getUid(), studyResource.getStorageId())
                            || hisAction.isGrantedPatientId(studyResource.getPatientId())
            ).collect(Collectors.toList());
            // Clearing and refilling the same list edits the returned resource in place, so the
            // caller's object carries only the filtered studies. For this, getStudies() must
            // return a mutable list.
            retValue.getStudies().clear();
            retValue.getStudies().addAll(studyResources);
        }
    }
}

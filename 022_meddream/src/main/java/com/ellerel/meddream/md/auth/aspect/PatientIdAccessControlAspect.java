/*
 * Rejects HIS users after a marked method returns a study structure, when the HisAction in their
 * HisAuthenticationToken does not grant that structure's patient ID. Users without the HIS role
 * get the result unchanged, and the cast to HisAuthenticationToken is reached only for that role.
 */
package com.ellerel.meddream.md.auth.aspect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.util.RoleUtils;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class PatientIdAccessControlAspect extends BaseControlAspect {

    private static final Logger log = LoggerFactory.getLogger(PatientIdAccessControlAspect.class);

    @AfterReturning(value = "@annotation(PatientIdAccessControl)",
            returning = "retValue")
    @SuppressWarnings("ignore")
    public void patientIdValidation(StudyStructureResource retValue) {
        if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
            HisAction hisAction = ((HisAuthenticationToken) SecurityContextHolder.getContext().getAuthentication()).getHisAction();
            if (!hisAction.isGrantedPatientId(retValue.getPatientID())) {
                if (log.isDebugEnabled()) {
                    // The grant is serialized for the debug line only when debug logging is on. A
                    // serialization failure is logged, and the denial still follows.
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        log.debug("patient id: '{}', his action: {}", retValue.getPatientID(), objectMapper.writeValueAsString(hisAction));
                    } catch (JsonProcessingException e) {
                        log.error(e.getMessage(), e);
                    }
                }
                // Throwing after the method has returned replaces its result with an
                // AccessDeniedException naming the study UID and storage ID.
                super.throwAccessDeniedException(retValue.getStudyInstanceUID(), retValue.getStorageId());
            }
        }
    }
}

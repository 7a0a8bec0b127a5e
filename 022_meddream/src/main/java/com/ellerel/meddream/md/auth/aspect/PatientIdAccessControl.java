/*
 * Runtime method marker whose returned study structure PatientIdAccessControlAspect checks against
 * the HIS user's granted patient IDs.
 */
package com.ellerel.meddream.md.auth.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PatientIdAccessControl {

    int studyUidParameterIndex() default -1;
}

/*
 * Method marker naming the argument positions for the study check: both the study UID and storage
 * ID indexes, or one StudyId index. A value of -1 means unset.
 */
package com.ellerel.meddream.md.auth.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StudyUidAccessControl {

    int studyUidParameterIndex() default -1;

    int storageIdParameterIndex() default -1;

    int studyIdParameterIndex() default -1;
}

/*
 * Runtime marker on methods whose returned results AnonymizeAspect strips of patient data for
 * anonymize-role users.
 */
package com.ellerel.meddream.md.auth.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Anonymize {
}

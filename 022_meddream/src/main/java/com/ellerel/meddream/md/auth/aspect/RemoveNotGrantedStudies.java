/*
 * Runtime method marker whose returned search results are filtered down to the studies the HIS
 * user is granted.
 */
package com.ellerel.meddream.md.auth.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoveNotGrantedStudies {
}

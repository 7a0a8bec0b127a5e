/*
 * Runtime method marker whose calls are refused unless the DICOM library upload status check
 * returns YES.
 */
package com.ellerel.meddream.md.auth.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UploadDicomLibraryAccessControl {
}

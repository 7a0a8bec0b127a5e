/*
 * Shared helpers for access-control aspects that abort the intercepted call with Spring Security's
 * AccessDeniedException, carrying either a given message or a study UID and storage ID.
 */
package com.ellerel.meddream.md.auth.aspect;

import org.springframework.security.access.AccessDeniedException;

public abstract class BaseControlAspect {
    protected void throwAccessDeniedException(String studyUid, String storageId) {
        throw new AccessDeniedException(String.format("Access denied for study:%s, storage:%s", studyUid, storageId));
    }

    protected void throwAccessDeniedException(String message) {
        throw new AccessDeniedException(message);
    }
}

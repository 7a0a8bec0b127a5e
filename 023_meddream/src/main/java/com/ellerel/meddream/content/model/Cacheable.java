/*
 * A minimal contract exposing a study UID and a storage id.
 */
package com.ellerel.meddream.content.model;

public interface Cacheable {
    String getStudyUid();

    String getStorageId();
}

/*
 * Immutable key of study, series and image UIDs; Lombok equality and hashing let it index cached
 * image file paths.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class ComposedImageUid {

    public final String studyId;
    public final String seriesId;
    public final String imageId;
}

/*
 * Immutable description of one presentation state: where it sits (study, series and its own UID),
 * its label and description, its creation date, time and creator as raw strings, and the series it
 * applies to. Each referenced series is an Item that pairs a series UID with the instance UIDs
 * inside it, so the client can tell which images the state covers. Lists are stored as passed, not
 * copied.
 */
package com.ellerel.meddream.api.resource;

import java.util.List;

public class PresentationStateResource {
    private final String studyUid;
    private final String seriesUid;
    private final String uid;
    private final String label;
    private final String description;
    /**
     * Date and time are two separate unparsed strings; no format is checked here.
     */
    private final String creationDate;
    private final String creationTime;
    private final String creatorName;
    private final List<Item> referencedSeries;

    public PresentationStateResource(String studyUid, String seriesUid, String uid, String label, String description, String creationDate, String creationTime, String creatorName, List<Item> referencedSeries) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.uid = uid;
        this.label = label;
        this.description = description;
        this.creationDate = creationDate;
        this.creationTime = creationTime;
        this.creatorName = creatorName;
        this.referencedSeries = referencedSeries;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getUid() {
        return uid;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<Item> getReferencedSeries() {
        return referencedSeries;
    }

    /**
     * A referenced series: uid is the series UID and instancesUid lists the referenced instances
     * within that series.
     */
    public static final class Item {
        private final String uid;
        private final List<String> instancesUid;

        public Item(String uid, List<String> instancesUid) {
            this.uid = uid;
            this.instancesUid = instancesUid;
        }

        public String getUid() {
            return uid;
        }

        public List<String> getInstancesUid() {
            return instancesUid;
        }
    }
}

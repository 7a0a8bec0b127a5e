/*
 * Immutable response shape for a key object: a title and id over a tree of studies, each holding
 * series, each holding plain instance UID strings. The constructors store the list references they
 * receive without copying, so a caller that later changes those lists changes what the getters
 * return.
 */
package com.ellerel.meddream.api.resource;

import java.util.List;

public class KeyObjectResource {
    private final String title;
    private final String id;
    private final List<KeyObjectStudy> studies;

    public KeyObjectResource(String title, String id, List<KeyObjectStudy> studies) {
        this.title = title;
        this.id = id;
        this.studies = studies;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public List<KeyObjectStudy> getStudies() {
        return studies;
    }


    public static class KeyObjectStudy {
        private final String uid;
        private final List<KeyObjectSeries> series;

        public KeyObjectStudy(String uid, List<KeyObjectSeries> series) {
            this.uid = uid;
            this.series = series;
        }

        public String getUid() {
            return uid;
        }

        public List<KeyObjectSeries> getSeries() {
            return series;
        }
    }

    /**
     * Leaf level of the tree: instances are bare UID strings, so no other per-instance data
     * travels with a series.
     */
    public static class KeyObjectSeries {
        private final String uid;
        private final List<String> instances;

        public KeyObjectSeries(String uid, List<String> instances) {
            this.uid = uid;
            this.instances = instances;
        }

        public String getUid() {
            return uid;
        }

        public List<String> getInstances() {
            return instances;
        }

    }

}

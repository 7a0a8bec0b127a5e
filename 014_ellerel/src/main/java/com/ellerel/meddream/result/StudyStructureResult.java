/*
 * Holds the result of a study structure query: patient and study details as strings, two report
 * flags, and a tree of series that each hold instances. Outside this package, instances are made
 * through the nested Builder, which creates the object up front and fills its fields in place;
 * build() hands back that same object. Iterating a result walks its series, and iterating a series
 * walks its instances, both directly over the collections given to the constructors. Equality
 * compares every field, including the nested collections, while hash codes leave those collections
 * out.
 */
package com.ellerel.meddream.result;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public class StudyStructureResult implements Iterable<StudyStructureResult.Series> {

    protected final String uid;
    protected String patientId;
    protected String firstName;
    protected String lastName;
    protected String birthDate;
    protected String sex;
    protected String sourceAE;
    protected String studyDate;
    protected String studyTime;
    /**
     * Neither report flag has a Builder method, so a result made through the Builder keeps both
     * false unless code in this package or a subclass sets them.
     */
    protected boolean hasReport;
    protected boolean reportIsAvailable;
    
    /**
     * Stored as the caller's collection without copying; iterator() reads it directly, so a null
     * collection makes iteration throw NullPointerException.
     */
    protected final Collection<Series> series;

    /**
     * Package-private, so outside this package the Builder is the way in; every field except uid
     * and series starts null or false.
     */
    StudyStructureResult(String uid, Collection<Series> series) {
        this.uid = uid;
        this.series = series;
    }

    public String getUid() {
        return uid;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPatientBirthDate() {
        return birthDate;
    }

    public String getPatientSex() {
        return sex;
    }

    public String getSourceAE() {
        return sourceAE;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public String getStudyTime() {
        return studyTime;
    }
    
    public boolean hasReport()
    {
    	return hasReport;
    }
    
    public boolean reportIsAvailable()
    {
    	return reportIsAvailable;
    }

    @Override
    public Iterator<Series> iterator() {
        return series.iterator();
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, patientId, firstName, lastName, birthDate, sex, sourceAE, studyDate, studyTime,
                hasReport, reportIsAvailable);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() rather than instanceof means a subclass instance never equals a plain
        // StudyStructureResult, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StudyStructureResult that = (StudyStructureResult) o;
        return hasReport == that.hasReport && reportIsAvailable == that.reportIsAvailable && Objects.equals(uid, that.uid) && Objects.equals(patientId, that.patientId) && Objects.equals(firstName, that.firstName) && Objects.equals(lastName, that.lastName) && Objects.equals(birthDate, that.birthDate) && Objects.equals(sex, that.sex) && Objects.equals(sourceAE, that.sourceAE) && Objects.equals(studyDate, that.studyDate) && Objects.equals(studyTime, that.studyTime) && Objects.equals(series, that.series);
    }

    public static final class Builder {

        /**
         * Created once per Builder; every with method writes straight into this object.
         */
        private final StudyStructureResult result;

        public Builder(String uid, Collection<Series> series) {
            this.result = new StudyStructureResult(uid, series);
        }

        public Builder withPatientid(String patientid) {
            this.result.patientId = patientid;
            return this;
        }

        public Builder withFirstname(String firstname) {
            this.result.firstName = firstname;
            return this;
        }

        public Builder withLastname(String lastname) {
            this.result.lastName = lastname;
            return this;
        }

        public Builder withPatientBirthDate(String patientBirthDate) {
            this.result.birthDate = patientBirthDate;
            return this;
        }

        public Builder withPatientSex(String patientSex) {
            this.result.sex = patientSex;
            return this;
        }

        public Builder withSourceae(String sourceae) {
            this.result.sourceAE = sourceae;
            return this;
        }

        public Builder withStudydate(String studydate) {
            this.result.studyDate = studydate;
            return this;
        }

        public Builder withStudytime(String studytime) {
            this.result.studyTime = studytime;
            return this;
        }

        /**
         * Returns the same object on each call without any checks, so a with call made after
         * build() still changes the result already handed out.
         */
        public StudyStructureResult build() {
            return this.result;
        }

    }

    /**
     * One series of the study; its instances are reachable only by iterating, as no getter exposes
     * the collection.
     */
    public static class Series implements Iterable<Series.Instance> {

        private final String uid;
        private final String sopclass;
        private final String modality;
        private final String description;

        private final Collection<Instance> instances;

        public Series(String uid, String sopclass, String modality, String description, Collection<Instance> instances) {
            super();
            this.uid = uid;
            this.sopclass = sopclass;
            this.modality = modality;
            this.description = description;
            this.instances = instances;
        }

        public String getUid() {
            return uid;
        }

        public String getSopclass() {
            return sopclass;
        }

        public String getModality() {
            return modality;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public Iterator<Instance> iterator() {
            return instances.iterator();
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid, sopclass, modality, description);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Series that = (Series) o;
            return Objects.equals(uid, that.uid) && Objects.equals(sopclass, that.sopclass) && Objects.equals(modality, that.modality) && Objects.equals(description, that.description) && Objects.equals(instances, that.instances);
        }

        /**
         * Leaf of the tree; every field, the frame count included, is kept as the string it was
         * given, with no parsing.
         */
        public static class Instance {

            private final String id;
            private final String xfersyntax;
            private final String sopclass;
            private final String numframes;

            public Instance(String id, String xfersyntax, String sopclass, String numframes) {
                super();
                this.id = id;
                this.xfersyntax = xfersyntax;
                this.sopclass = sopclass;
                this.numframes = numframes;
            }

            public String getId() {
                return id;
            }

            public String getXfersyntax() {
                return xfersyntax;
            }

            public String getSopclass() {
                return sopclass;
            }

            public String getNumframes() {
                return numframes;
            }

            @Override
            public int hashCode() {
                return Objects.hash(id, xfersyntax, sopclass, numframes);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                Instance that = (Instance) o;
                return Objects.equals(id, that.id) && Objects.equals(xfersyntax, that.xfersyntax) && Objects.equals(sopclass, that.sopclass) && Objects.equals(numframes, that.numframes);
            }

        }

    }

}

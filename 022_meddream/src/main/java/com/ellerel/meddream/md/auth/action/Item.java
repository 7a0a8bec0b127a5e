/*
 * Holds one item of a token request: a Studies record and a History list, and both types expose
 * the same five string fields through QueryFields. JsonTokenRequest.Builder fills only the Studies
 * side, through the all-argument constructor, and leaves history null. Studies and History each
 * have a small builder that sets only study and storage, and build() hands back the very instance
 * the builder has been changing.
 */
package com.ellerel.meddream.md.auth.action;

import java.io.Serializable;
import java.util.List;

public class Item {

    /**
     * Set on every item made by JsonTokenRequest.Builder, where it is read in build() and so must
     * not be null there.
     */
    Studies studies;
    /**
     * Stays null unless set explicitly, in which case toString prints "history=null".
     */
    List<History> history;

    public Studies getStudies() {
        return studies;
    }

    public void setStudies(Studies studies) {
        this.studies = studies;
    }

    public List<History> getHistory() {
        return history;
    }

    public void setHistory(List<History> history) {
        this.history = history;
    }

    @Override
    public String toString() {
        return "Item{" +
                "studies=" + studies +
                ", history=" + history +
                '}';
    }

    /**
     * Read-only view shared by Studies and History, so code can read the five fields of either
     * type the same way.
     */
    public interface QueryFields {

        String getAccnum();

        String getPatient();

        String getStudy();

        String getStorage();

        String getFile();

    }

    public static class Studies implements QueryFields {

        String accnum;
        String patient;
        String study;
        String storage;
        String file;

        /**
         * Leaves all five fields null; Builder starts from this state.
         */
        public Studies() {

        }

        /**
         * Argument order is accnum, patient, study, storage, file;
         * JsonTokenRequest.Builder.createStudies passes its map values in this order, with null
         * for any key that map lacks.
         */
        public Studies(String accnum, String patient, String study, String storage, String file) {
            this.accnum = accnum;
            this.patient = patient;
            this.study = study;
            this.storage = storage;
            this.file = file;
        }

        @Override
        public String getAccnum() {
            return accnum;
        }

        public void setAccnum(String accnum) {
            this.accnum = accnum;
        }

        @Override
        public String getPatient() {
            return patient;
        }

        public void setPatient(String patient) {
            this.patient = patient;
        }

        @Override
        public String getStudy() {
            return study;
        }

        public void setStudy(String study) {
            this.study = study;
        }

        @Override
        public String getStorage() {
            return storage;
        }

        public void setStorage(String storage) {
            this.storage = storage;
        }

        @Override
        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        @Override
        public String toString() {
            return "Studies{" +
                    "accnum='" + accnum + '\'' +
                    ", patient='" + patient + '\'' +
                    ", study='" + study + '\'' +
                    ", storage='" + storage + '\'' +
                    ", file='" + file + '\'' +
                    '}';
        }

        /**
         * Sets only study and storage, so the other three fields stay null; build() returns the
         * same object, so with-calls made after build() still change it.
         */
        public static class Builder {

            private Studies studies = new Studies();

            public Builder withStudy(String study) {
                studies.setStudy(study);
                return this;
            }

            public Builder withStorage(String storage) {
                studies.setStorage(storage);
                return this;
            }

            public Studies build() {
                return studies;
            }

        }

    }

    /**
     * Same five fields as Studies, but Serializable and with no all-argument constructor, so
     * instances are filled via setters or the Builder.
     */
    public static class History implements QueryFields, Serializable {

        String accnum;
        String patient;
        String study;
        String storage;
        String file;

        @Override
        public String getAccnum() {
            return accnum;
        }

        public void setAccnum(String accnum) {
            this.accnum = accnum;
        }

        @Override
        public String getPatient() {
            return patient;
        }

        public void setPatient(String patient) {
            this.patient = patient;
        }

        @Override
        public String getStudy() {
            return study;
        }

        public void setStudy(String study) {
            this.study = study;
        }

        @Override
        public String getStorage() {
            return storage;
        }

        public void setStorage(String storage) {
            this.storage = storage;
        }

        @Override
        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        @Override
        public String toString() {
            return "History{" +
                    "accnum='" + accnum + '\'' +
                    ", patient='" + patient + '\'' +
                    ", study='" + study + '\'' +
                    ", storage='" + storage + '\'' +
                    ", file='" + file + '\'' +
                    '}';
        }

        /**
         * Works like Studies.Builder: one History is created with the builder and returned by
         * every build() call.
         */
        public static class Builder {

            private History history = new History();

            public Builder withStudy(String study) {
                history.setStudy(study);
                return this;
            }

            public Builder withStorage(String storage) {
                history.setStorage(storage);
                return this;
            }

            public History build() {
                return history;
            }

        }

    }

}

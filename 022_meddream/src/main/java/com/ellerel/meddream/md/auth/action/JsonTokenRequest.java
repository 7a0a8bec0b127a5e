/*
 * Turns a map of request parameters into a list of items, validates them and compares requests by
 * permissions and restrictions. The expected call order is new Builder(hisProperties), then
 * withRequestParams one or more times, then build(); each call adds to the same JsonTokenRequest.
 * Study and file values are split on commas into one item per value, each patient value becomes an
 * item that can carry the single accnum value, and accnum values become their own items only when
 * the first configured HIS parameter is "accnum". build() caps the item count from the properties,
 * checks each field's format and length, and allows at most one patient item and one accnum item.
 * Restrictions turns a patient list into ExtraParameters.
 */
package com.ellerel.meddream.md.auth.action;

import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

public class JsonTokenRequest {

    List<Item> items;
    List<String> permissions;
    Restrictions restrictions;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    /**
     * Uses order-sensitive List.equals; true when both lists are null, false when only this one is
     * null, and the argument itself must not be null.
     */
    public boolean isRolesEqual(JsonTokenRequest request) {
        if (permissions != null) {
            return permissions.equals(request.getPermissions());
        } else if (request.getPermissions() == null) {
            return true;
        }
        return false;
    }

    /**
     * Compares through Restrictions.equals, which looks only at the patient list; when this side
     * is null the result is true only if the other side is null too.
     */
    public boolean isRestrictionEqual(JsonTokenRequest request) {
        if (restrictions != null) {
            return restrictions.equals(request.getRestrictions());
        }
        return restrictions == request.getRestrictions();
    }

    @Override
    public String toString() {
        return "JsonTokenRequest{" +
                "items=" + items +
                ", permissions=" + permissions +
                ", restrictions=" + restrictions +
                '}';
    }

    public static class Restrictions {

        List<String> patient;

        public List<String> getPatient() {
            return patient;
        }

        public void setPatient(List<String> patient) {
            this.patient = patient;
        }

        /**
         * Returns null, not an empty ExtraParameters, when restrictions or its patient list is
         * null; an empty but non-null list still produces a parameter.
         */
        public static ExtraParameters toExtraParameters(Restrictions restrictions) {
            ExtraParameters ret = null;
            if (restrictions != null && restrictions.getPatient() != null) {
                ret = new ExtraParameters();
                ret.addParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS, restrictions.getPatient());
            }
            return ret;
        }

        public static class Builder {

            private Restrictions restrictions = new Restrictions();

            /**
             * Creates the list on first use, so a builder never called leaves patient null, which
             * toExtraParameters treats as no restriction; every call appends, duplicates included.
             */
            public Builder withPatient(String patient) {
                if (restrictions.getPatient() == null) {
                    restrictions.setPatient(new ArrayList<>());
                }
                restrictions.getPatient().add(patient);
                return this;
            }

            public Restrictions build() {
                return restrictions;
            }

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Restrictions)) return false;
            Restrictions that = (Restrictions) o;
            return Objects.equals(patient, that.patient);
        }

        @Override
        public int hashCode() {
            return Objects.hash(patient);
        }

        @Override
        public String toString() {
            return "Restrictions{" +
                    "patient=" + patient +
                    '}';
        }
    }

    public static class Builder {

        /**
         * Keys looked up in the incoming params map and also used as keys in the per-item map fed
         * to createStudies.
         */
        private static final String STORAGE_PARAM = "storage";
        private static final String STUDY_PARAM = "study";
        private static final String FILE_PARAM = "file";
        private static final String PATIENT_PARAM = "patient";

        public static final String ACCNUM_PARAM = "accnum";

        private final AuthenticationHisProperties hisProperties;
        /**
         * Changed in place by every with-call; build() returns this same instance rather than a
         * copy.
         */
        JsonTokenRequest jsonTokenRequest = new JsonTokenRequest();

        public Builder(AuthenticationHisProperties hisProperties) {
            this.hisProperties = hisProperties;
        }

        /**
         * Spring's Assert throws IllegalArgumentException for a null or empty map. Example:
         * {study:["1.2,1.3"], patient:["P1"], accnum:["A1"]} with "accnum" as first HIS param
         * gives study 1.2, study 1.3, patient P1 with accnum A1, then accnum A1, four items in
         * that order.
         */
        Builder withRequestParams(Map<String, List<String>> params, String storageId) {
            Assert.notNull(params, "Request params are null");
            Assert.notEmpty(params, "Request params are empty");
            // Created only once, so repeated calls append to the same list instead of replacing
            // it.
            if (jsonTokenRequest.getItems() == null) {
                jsonTokenRequest.setItems(new ArrayList<>());
            }
            addIfPresent(STUDY_PARAM, params, storageId);
            addIfPresent(FILE_PARAM, params, storageId);
            addPatientIfPresent(params, storageId);
            addAccnumIfPresent(params, storageId);
            return this;
        }

        /**
         * Each value is split on commas, so "1.2,1.3" yields two items; String.split drops
         * trailing empty strings, so "1.2," yields only one.
         */
        private void addIfPresent(String paramName, Map<String, List<String>> params, String storageId) {
            if (params.containsKey(paramName)) {
                List<String> paramValues = params.get(paramName);
                validateParameterValue(paramValues, paramName);
                for (String paramValue : paramValues) {
                    String[] strings = paramValue.split(",");
                    for (String s : strings) {
                        Item item = new Item();
                        Map<String, String> map = createParam4CreateStudies(paramName, s, storageId);
                        item.setStudies(createStudies(map));
                        jsonTokenRequest.items.add(item);
                    }
                }
            }
        }

        /**
         * The resulting map always has storage plus the one given key; every other field ends up
         * null in createStudies.
         */
        private Map<String, String> createParam4CreateStudies(String param, String paramValue, String storage) {
            Map<String, String> ret = new HashMap<>();
            ret.put(param, paramValue);
            ret.put(STORAGE_PARAM, storage);
            return ret;
        }

        private Item.Studies createStudies(Map<String, String> map) {
            return new Item.Studies(
                    map.get(ACCNUM_PARAM),
                    map.get(PATIENT_PARAM),
                    map.get(STUDY_PARAM),
                    map.get(STORAGE_PARAM),
                    map.get(FILE_PARAM)
            );
        }

        /**
         * Rejects an empty list, null elements and empty strings; a whitespace-only value such as
         * " " passes hasLength.
         */
        private void validateParameterValue(List<String> list, String parameterName) {
            Assert.notEmpty(list, parameterName + " parameter is empty");
            Assert.noNullElements(list.toArray(), parameterName + " parameter contains null values");
            for (String s : list) {
                Assert.hasLength(s, parameterName + " parameter contains empty values");
            }
        }

        /**
         * Unlike study and file, patient values are not split on commas, and each patient item
         * also gets the first accnum value when accnum is present.
         */
        private void addPatientIfPresent(Map<String, List<String>> params, String storageId) {
            if (params.containsKey(PATIENT_PARAM)) {
                List<String> paramValues = params.get(PATIENT_PARAM);
                validateParameterValue(paramValues, PATIENT_PARAM);
                for (String paramValue : paramValues) {
                    Item item = new Item();
                    Map<String, String> map = createParam4CreateStudies(PATIENT_PARAM, paramValue, storageId);
                    if (params.containsKey(ACCNUM_PARAM)) {
                        // Evaluated once per patient value; two or more accnum values fail here
                        // before any patient item is added.
                        Assert.isTrue(params.get(ACCNUM_PARAM).size() <= 1, String.format("Too much (%d) accnum", params.get(ACCNUM_PARAM).size()));
                        map.put(ACCNUM_PARAM, params.get(ACCNUM_PARAM).get(0));
                    }
                    item.setStudies(createStudies(map));
                    jsonTokenRequest.items.add(item);
                }
            }
        }

        /**
         * Reads the first entry of getValidHisParams(), so that list is expected to be non-empty;
         * when its first entry isn't "accnum", accnum values only ride along on patient items.
         */
        private void addAccnumIfPresent(Map<String, List<String>> params, String storageId) {
            if (params.containsKey(ACCNUM_PARAM)
                    && ACCNUM_PARAM.equals(hisProperties.getValidHisParams().get(0))) {
                List<String> paramValues = params.get(ACCNUM_PARAM);
                validateParameterValue(paramValues, ACCNUM_PARAM);
                for (String paramValue : paramValues) {
                    Item item = new Item();
                    Map<String, String> map = createParam4CreateStudies(ACCNUM_PARAM, paramValue, storageId);
                    item.setStudies(createStudies(map));
                    jsonTokenRequest.items.add(item);
                }
            }
        }

        /**
         * Example: with getMaxObjects() returning 3, the four items from the withRequestParams
         * example fail the size check before any field is validated.
         */
        public JsonTokenRequest build() {
            Assert.notEmpty(jsonTokenRequest.items, "Empty json token items");
            Assert.isTrue(jsonTokenRequest.items.size() <= hisProperties.getMaxObjects(), String.format("Too much (%d) parameters", jsonTokenRequest.items.size()));
            int patientCount = 0;
            int accnumCount = 0;
            for (Item item : jsonTokenRequest.items) {
                validateStudyIfPresent(item);
                validateFileIfPresent(item);
                validatePatientIfPresent(item);
                validateAccnumIfPresent(item);
                // An item with both patient and accnum counts only as a patient, so the P1+A1 item
                // plus a separate A1 item gives patientCount 1 and accnumCount 1.
                if (item.studies.getPatient() != null) {
                    patientCount++;
                } else if (item.studies.getAccnum() != null) {
                    accnumCount++;
                }
            }
            // Since calls accumulate, two withRequestParams calls that each carry a patient fail
            // here with count 2.
            Assert.isTrue(patientCount <= 1, String.format("Too much (%d) patients", patientCount));
            Assert.isTrue(accnumCount <= 1, String.format("Too much (%d) accnums", accnumCount));
            return jsonTokenRequest;
        }

        private void validateStudyIfPresent(Item item) {
            // matches() needs the whole UID to be digits and dots, and the length check allows at
            // most 65 characters.
            Pattern pattern = Pattern.compile("[0-9\\.]+");
            if (item.studies.getStudy() != null) {
                Assert.isTrue(
                        item.getStudies().getStudy().length() < 66,
                        "Study uid is too long '" + item.getStudies().getStudy() + "'");
                Assert.isTrue(
                        pattern.matcher(item.getStudies().getStudy()).matches(),
                        "Study uid '" + item.getStudies().getStudy() + "' not matches pattern '" + pattern.pattern() + "'");
            }
        }

        /**
         * A file value is rejected if it contains <, >, or any ".." path segment, or if it is longer
         * than 256 characters.
         */
        private void validateFileIfPresent(Item item) {
            if (item.studies.getFile() != null) {
                Assert.isTrue(
                        !item.getStudies().getFile().contains("<") &&
                                !item.getStudies().getFile().contains(">") &&
                                !item.getStudies().getFile().contains("/../") &&
                                !item.getStudies().getFile().contains("\\..\\") &&
                                !hasParentSegment(item.getStudies().getFile()),
                        "File is invalid: '" + item.getStudies().getFile() + "'");
                Assert.isTrue(
                        item.getStudies().getFile().length() <= 256,
                        "File name is too long '" + item.getStudies().getFile().length() + "'");
            }
        }

        /**
         * Splits on both / and \ and flags only a segment equal to "..", so "a/../b" and "..\\x"
         * are rejected while "a..b" or a "..." segment are not.
         */
        private static boolean hasParentSegment(String file) {
            for (String segment : file.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Patient values may not contain < or > and are limited to 64 characters.
         */
        private void validatePatientIfPresent(Item item) {
            if (item.studies.getPatient() != null) {
                Assert.isTrue(
                        !item.getStudies().getPatient().contains("<") &&
                                !item.getStudies().getPatient().contains(">"),
                        "Patient is invalid: '" + item.getStudies().getPatient() + "'");
                Assert.isTrue(
                        item.getStudies().getPatient().length() <= 64,
                        "Patient is too long '" + item.getStudies().getPatient().length() + "'");
            }
        }

        /**
         * Same angle-bracket rule as patient, with a limit of 30 characters.
         */
        private void validateAccnumIfPresent(Item item) {
            if (item.studies.getAccnum() != null) {
                Assert.isTrue(
                        !item.getStudies().getAccnum().contains("<") &&
                                !item.getStudies().getAccnum().contains(">"),
                        "Accnum is invalid: '" + item.getStudies().getAccnum() + "'");
                Assert.isTrue(
                        item.getStudies().getAccnum().length() <= 30,
                        "Accnum is too long '" + item.getStudies().getAccnum().length() + "'");
            }
        }

    }

}

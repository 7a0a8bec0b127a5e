/*
 * Collects search criteria as query WHERE fragments with named parameters over the aliases s, sr
 * and p. Each setter ignores null or empty input; otherwise it appends one fragment to filters and
 * puts its value under the placeholder name in parameters. build joins the fragments with AND, and
 * getParameters supplies the values to bind. needPatient and neeSeries record that some fragment
 * refers to p or sr, so the query that uses the fragment can include those entities. The strict
 * flags are read when setPatientID and setAccessionNumber run, and clear resets everything, strict
 * flags included.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterBuilder {

    /**
     * Fragments in the order the setters were called; each binds to a name in parameters.
     */
    private List<String> filters;
    private Map<String, Object> parameters;
    private boolean needPatient;
    private boolean neeSeries;
    private boolean useStrictPatientID;
    private boolean useStrictAccessionNumber;

    public FilterBuilder() {
        filters = new LinkedList<>();
        parameters = new LinkedHashMap<>();
    }

    public void setUseStrictPatientID(boolean useStrictPatientID) {
        this.useStrictPatientID = useStrictPatientID;
    }

    public void setUseStrictAccessionNumber(boolean useStrictAccessionNumber) {
        this.useStrictAccessionNumber = useStrictAccessionNumber;
    }

    public boolean isNeeSeries() {
        return neeSeries;
    }

    public boolean isNeedPatient() {
        return needPatient;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Takes a range "from-to" split on '-'. "20200101-20201231" bounds both ends. "20200101-"
     * gives only a lower bound, because split drops the trailing empty part. "-20201231" gives
     * only an upper bound. Dates are compared as given text, with no parsing.
     */
    public void setDate(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        String dateFrom = "";
        String dateTo = "";
        String[] dates = value.split("-");
        if (dates.length > 0 && !dates[0].isEmpty()) {
            dateFrom = dates[0];
        }
        if (dates.length > 1 && !dates[1].isEmpty()) {
            dateTo = dates[1];
        }

        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            filters.add("(s.studyDate>=:dateFrom AND s.studyDate<=:dateTo)");
            parameters.put("dateFrom", dateFrom);
            parameters.put("dateTo", dateTo);
        } else if (!dateFrom.isEmpty()) {
            filters.add("(s.studyDate>=:dateFrom)");
            parameters.put("dateFrom", dateFrom);
        } else {
            filters.add("(s.studyDate<=:dateTo)");
            parameters.put("dateTo", dateTo);
        }

    }

    public void setModality(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // A backslash-separated list such as "CT\MR" becomes the list [CT, MR] for an IN clause,
        // while a single value uses equality; both bind to the same name "modalities".
        if (value.contains("\\")) {
            filters.add("(sr.modality IN (:modalities))");
            // The regex "\\\\" matches one literal backslash.
            parameters.put("modalities", Arrays.asList(value.split("\\\\")));
        } else {
            filters.add("(sr.modality = :modalities)");
            parameters.put("modalities", value);
        }
        neeSeries = true;
    }

    public void setPatientName(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(lower(p.patientName) LIKE :patName)");
        // The value is lowercased with the default locale and wrapped in '%' for a
        // case-insensitive substring match, so "Smi" becomes "%smi%".
        parameters.put("patName", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        needPatient = true;
    }

    public void setPatientID(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // The flag is read at call time, so setUseStrictPatientID must be called first. Strict
        // mode compares exactly, with no lowercasing or wildcards.
        if (useStrictPatientID) {
            filters.add("(p.patientID = :patientID)");
            parameters.put("patientID", value);
        } else {
            filters.add("(lower(p.patientID) LIKE :patientID)");
            parameters.put("patientID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        needPatient = true;

    }

    public void setSeriesDescription(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(lower(sr.seriesDescription) LIKE :seriesDescription)");
        parameters.put("seriesDescription", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        neeSeries = true;
    }

    public void setStudyDescription(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(lower(s.studyDescription) LIKE :studyDescription)");
        parameters.put("studyDescription", "%" + value.toLowerCase(Locale.getDefault()) + "%");
    }

    public void setSourceAETitle(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(lower(sr.sourceAET) LIKE :sourceAE)");
        parameters.put("sourceAE", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        neeSeries = true;
    }

    public void setAccessionNumber(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // Same rule as patient ID: useStrictAccessionNumber is read here, not in build.
        if (useStrictAccessionNumber) {
            filters.add("(s.accessionNumber = :accessionNumber)");
            parameters.put("accessionNumber", value);
        } else {
            filters.add("(lower(s.accessionNumber) LIKE :accessionNumber)");
            parameters.put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }

    }

    public void setSeriesInstanceUID(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // UIDs are matched exactly, with no case change or wildcards.
        filters.add("(sr.seriesUID = :seriesUID)");
        parameters.put("seriesUID", value);
        neeSeries = true;
    }

    public void setStudyInstanceUID(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(s.studyUID = :studyUID)");
        parameters.put("studyUID", value);
    }

    public void setStudyID(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(s.studyID = :studyID)");
        parameters.put("studyID", value);
    }

    public void setReferringPhysician(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(lower(s.referringPhysiciansName) LIKE :referringPhysician)");
        parameters.put("referringPhysician", "%" + value.toLowerCase(Locale.getDefault()) + "%");
    }

    public void setSeriesStudyGUID(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        filters.add("(sr.studyGUID=:studyGUID)");
        parameters.put("studyGUID", value);
    }

    /**
     * Returns an empty string when no setter added a fragment. The result carries no leading WHERE
     * or AND, so the caller adds its own.
     */
    public String build() {
        if (filters.isEmpty()) {
            return "";
        }
        return String.join(" AND ", filters);
    }

    public void clear() {
        filters.clear();
        parameters.clear();
        needPatient = false;
        neeSeries = false;
        // The strict flags are reset too, so they must be set again before the next patient ID or
        // accession filter.
        useStrictPatientID = false;
        useStrictAccessionNumber = false;
    }

}

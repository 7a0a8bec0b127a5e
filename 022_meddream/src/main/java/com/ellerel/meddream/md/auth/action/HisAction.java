/*
 * Holds the studies and permissions granted to one HIS or token-integration session and answers
 * access checks against them. The nested Builder fills it in one of three ways:
 * withJsonTokenRequest queries the PACS gateway for each requested item and its history, withMap
 * first converts request parameters into a JsonTokenRequest and then does the same, and
 * withStudyResponses wraps responses that were already fetched. Each study is wrapped in a
 * StudyWithHistory carrying the session token and stored as a single-entry map keyed by study UID.
 * The jsonTokenIntegration flag, set by whichever builder path ran last, decides which patient
 * check isGrantedPatientId applies, and merge folds in another session's studies unless its token
 * is already present.
 */
package com.ellerel.meddream.md.auth.action;

import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class HisAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(HisAction.class);

    /**
     * Filled from the request permissions by Builder.setRoles, keeping their order and any
     * duplicates.
     */
    private List<String> roles = new ArrayList<>();
    /**
     * Every element is a one-entry map from study UID to its study; list order is insertion order,
     * and every lookup scans the list linearly.
     */
    private List<Map<String, StudyWithHistory>> studies = new ArrayList<>();
    private JsonTokenRequest jsonTokenRequest;
    /**
     * True only when withJsonTokenRequest was the last builder step; withMap and
     * withStudyResponses set it back to false.
     */
    private boolean jsonTokenIntegration = false;
    String dateFrom;
    String dateTo;

    /**
     * Package-private, so instances are obtained through Builder.
     */
    HisAction() {

    }

    /**
     * Scans all stored maps for the UID and returns false without changing anything when it is
     * already present; otherwise it appends a new single-entry map and returns true.
     */
    public boolean addStudy(StudyWithHistory studyWithHistory) {
        boolean ret = true;
        String studyUid = studyWithHistory.getStudyResource().getUid();

        for (Map<String, StudyWithHistory> map : studies) {
            if (map.containsKey(studyUid)) {
                ret = false;
                break;
            }
        }
        if (ret) {
            Map<String, StudyWithHistory> map = new HashMap<>();
            map.put(studyWithHistory.getStudyResource().getUid(), studyWithHistory);
            studies.add(map);
        }
        return ret;
    }

    /**
     * Reads the token of the incoming action's first study and compares it with the first study
     * token of each stored entry; the whole incoming list is appended only when that token is new.
     * Example: stored tokens [A], incoming token B appends, incoming token A does nothing. The
     * incoming action needs at least one study, or get(0) throws IndexOutOfBoundsException.
     * Appended entries are not checked against stored UIDs, so for a repeated UID
     * getStudyByStudyUid returns the earlier entry.
     */
    public void merge(HisAction hisAction) {
        String newToken = hisAction.studies.get(0).values().stream().findFirst().get().getToken();

        List<String> alreadyMergedTokens = studies.stream()
                .map(map -> map.values().stream().findFirst().get().getToken())
                .collect(Collectors.toList());

        if (!alreadyMergedTokens.contains(newToken)) {
            studies.addAll(hisAction.getStudies());
        }
    }

    /**
     * True when any stored study reports the UID and storage pair as granted; break leaves only
     * the inner loop, which does not change the result.
     */
    public boolean isGrantedStudy(String studyUid, String storageId) {
        boolean ret = false;

        for (Map<String, StudyWithHistory> map : studies) {
            for (StudyWithHistory study : map.values()) {
                if (study.isGrantedStudy(studyUid, storageId)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public boolean isGrantedPatientId(String patientId) {
        boolean ret;

        if (!jsonTokenIntegration) {
            ret = isGrantedPatientIdWhenJsonTokenNotUsed(patientId);
        } else {
            ret = isGrantedPatientIdWhenJsonTokenUsed(patientId);
        }

        return ret;
    }

    /**
     * A null patient id is treated as granted; otherwise the id must match, ignoring case, the
     * patient id of some stored study.
     */
    private boolean isGrantedPatientIdWhenJsonTokenNotUsed(String patientId) {
        if (patientId == null) {
            return true;
        }

        for (Map<String, StudyWithHistory> map : studies) {
            for (StudyWithHistory study : map.values()) {
                if (patientId.equalsIgnoreCase(study.getPatientId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires jsonTokenRequest, which withJsonTokenRequest sets whenever the flag is true. A
     * restrictions.patient list, when present, alone decides, using a case-sensitive contains.
     * Otherwise, if the permissions include both "PATIENT_HISTORY" and "SEARCH", the id must
     * belong to one of the stored studies. In every other case the result is true; for example,
     * permissions ["SEARCH"] with no restrictions grant any patient id.
     */
    private boolean isGrantedPatientIdWhenJsonTokenUsed(String patientId) {
        boolean ret = true;
        if (jsonTokenRequest.restrictions != null && jsonTokenRequest.restrictions.patient != null) {
            ret = jsonTokenRequest.restrictions.patient.contains(patientId);
        } else if (jsonTokenRequest.permissions != null
                && jsonTokenRequest.permissions.contains(Roles.AppRole.ROLE_PATIENT_HISTORY.getRole())
                && jsonTokenRequest.permissions.contains(Roles.AppRole.ROLE_SEARCH.getRole())
        ) {
            List<String> validPatientId = new ArrayList<>();
            for (Map<String, StudyWithHistory> map : studies) {
                map.values().stream().forEach(history -> validPatientId.add(history.getPatientId()));
            }
            ret = validPatientId.contains(patientId);
        }

        return ret;
    }

    public List<String> getRoles() {
        return roles;
    }

    public List<Map<String, StudyWithHistory>> getStudies() {
        return studies;
    }

    public JsonTokenRequest getJsonTokenRequest() {
        return jsonTokenRequest;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public boolean isJsonTokenIntegration() {
        return jsonTokenIntegration;
    }

    /**
     * Returns the study from the first map that holds the UID, or null when none does.
     */
    public StudyWithHistory getStudyByStudyUid(String studyUid) {
        for (Map<String, StudyWithHistory> study : studies) {
            if (study.containsKey(studyUid)) {
                return study.get(studyUid);
            }
        }

        return null;
    }

    /**
     * Searches the history list of every stored study and returns the first parent whose history
     * contains the UID, or null. studyUid must be non-null because equals is called on it.
     */
    public StudyWithHistory getParentStudyByHistoryStudyUid(String studyUid) {
        for (Map<String, StudyWithHistory> study : studies) {
            for (StudyWithHistory studyWithHistory : study.values()) {
                if (studyWithHistory.getHistory() != null) {
                    for (StudyWithHistory history : studyWithHistory.getHistory()) {
                        if (studyUid.equals(history.getStudyUid())) {
                            return studyWithHistory;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Each Builder owns a single HisAction, and build returns that same instance, so builder calls
     * made after build still change it.
     */
    public static class Builder {

        private PacsGatewayWrapper pacsGatewayWrapper;
        private HisAction hisAction;
        /**
         * Passed to every gateway findStudies call made by this builder.
         */
        Collection<? extends GrantedAuthority> authorities;

        public Builder(PacsGatewayWrapper pacsGatewayWrapper, Collection<? extends GrantedAuthority> authorities) {
            this.pacsGatewayWrapper = pacsGatewayWrapper;
            this.hisAction = new HisAction();
            this.authorities = authorities;
        }

        /**
         * Restrictions are converted to ExtraParameters once and reused for every item and history
         * query. Assert.isTrue throws IllegalArgumentException when no study was found; since the
         * flag is set only after that check, a failed build leaves it false. Roles are copied only
         * after the studies have been fetched.
         */
        public Builder withJsonTokenRequest(JsonTokenRequest request, String token) {
            ExtraParameters extraParameters = JsonTokenRequest.Restrictions.toExtraParameters(
                    request.getRestrictions()
            );
            hisAction.jsonTokenRequest = request;

            for (Item item : request.items) {
                addStudy(item, extraParameters, token);
            }

            Assert.isTrue(!hisAction.studies.isEmpty(), "No studies fetched by filter 'items.studies'.");
            setRoles(request);
            hisAction.jsonTokenIntegration = true;

            return this;
        }

        /**
         * Each response to item.studies becomes a StudyWithHistory. Each history query's responses
         * are then attached to every one of those studies; for example, 2 main studies and a
         * history query returning 3 studies give each main study 3 history entries. An empty
         * history result calls initHistoryIfNeed on each study instead. When the main query finds
         * nothing, the history queries are skipped and nothing is added. Duplicate UIDs are logged
         * and dropped.
         */
        private void addStudy(Item item, ExtraParameters extraParameters, String token) {
            List<StudyWithHistory> studyWithHistories = new ArrayList<>();

            Iterator<StudyResponse> studyResponses = getStudyResponses(item.studies, extraParameters).iterator();

            if (studyResponses.hasNext()) {
                while (studyResponses.hasNext()) {
                    studyWithHistories.add(new StudyWithHistory(studyResponses.next(), token));
                }

                if (item.getHistory() != null) {
                    for (Item.History history : item.getHistory()) {
                        Collection<StudyResponse> responses = getStudyResponses(history, extraParameters);

                        if (responses.isEmpty()) {
                            studyWithHistories.stream().forEach(StudyWithHistory::initHistoryIfNeed);
                            continue;
                        }

                        responses.stream()
                                .forEach(v -> studyWithHistories
                                        .stream()
                                        .forEach(studyWithHistory -> studyWithHistory.addHistoryStudy(v))
                                );
                    }
                }

                for (StudyWithHistory studyWithHistory: studyWithHistories) {
                    if (!hisAction.addStudy(studyWithHistory)) {
                        LOGGER.info("Duplicate studyUID '{}' not added to session, study request data: {}",
                                studyWithHistory.getStudyUid(), item.studies);
                    }
                }
            }
        }

        /**
         * Always requests the same seven fields and adds a filter only for each non-empty value.
         * The accession number and patient id filters are each paired with their strict variant,
         * while study UID and file path are filtered without one. item.getStorage selects the
         * storage that is queried.
         */
        private Collection<StudyResponse> getStudyResponses(Item.QueryFields item, ExtraParameters extraParameters) {
            SearchAPI.Query query = new SearchAPI.Query();
            query.addField(Tags.STUDY_INSTANCE_UID);
            query.addField(Tags.MODALITY);
            query.addField(Tags.PATIENT_ID);
            query.addField(Tags.PATIENT_NAME);
            query.addField(Tags.STUDY_DESCRIPTION);
            query.addField(Tags.STUDY_DATE);
            query.addField(Tags.STUDY_TIME);

            // Add Int search filters
            if (!StringUtils.isEmpty(item.getAccnum())) {
                query.addFilter(Tags.ACCESSION_NUMBER, item.getAccnum());
                query.addFilter(Tags.STRICT_ACCESSION_NUMBER, item.getAccnum());
            }
            if (!StringUtils.isEmpty(item.getPatient())) {
                query.addFilter(Tags.PATIENT_ID, item.getPatient());
                query.addFilter(Tags.STRICT_PATIENT_ID, item.getPatient());
            }
            if (!StringUtils.isEmpty(item.getStudy())) {
                query.addFilter(Tags.STUDY_INSTANCE_UID, item.getStudy());
            }
            if (!StringUtils.isEmpty(item.getFile())) {
                query.addFilter(Tags.PATH_TO_STUDY, item.getFile());
            }

            return pacsGatewayWrapper.findStudies(item.getStorage(), query, extraParameters, this.authorities);
        }

        /**
         * Copies the permission strings as given; null permissions leave the roles empty.
         */
        private void setRoles(JsonTokenRequest request) {
            if (request.getPermissions() != null) {
                for (String role : request.getPermissions()) {
                    hisAction.getRoles().add(role);
                }
            }
        }

        /**
         * Builds a JsonTokenRequest from the parameters and runs the full token path, then resets
         * the flag so that patient checks match against the stored studies' patient ids.
         */
        public Builder withMap(Map<String, List<String>> map,
                               String defaultPacsId,
                               AuthenticationHisProperties hisProperties,
                               String token) {

            withJsonTokenRequest(
                    new JsonTokenRequest.Builder(hisProperties)
                        .withRequestParams(map, defaultPacsId)
                        .build(),
                    token
            );
            hisAction.jsonTokenIntegration = false;

            return this;
        }

        /**
         * Adds the responses without any gateway query; because the result of addStudy is ignored,
         * duplicate UIDs are skipped silently.
         */
        public Builder withStudyResponses(Collection<StudyResponse> studyResponses, String token) {
            Iterator<StudyResponse> iterator = studyResponses.iterator();
            while (iterator.hasNext()) {
                hisAction.addStudy(new StudyWithHistory(iterator.next(), token));
            }
            hisAction.jsonTokenIntegration = false;

            return this;
        }

        public Builder withDateFrom(String dateFrom) {
            hisAction.dateFrom = dateFrom;
            return this;
        }

        public Builder withDateTo(String dateTo) {
            hisAction.dateTo = dateTo;
            return this;
        }

        public HisAction build() {
            return hisAction;
        }
    }

}

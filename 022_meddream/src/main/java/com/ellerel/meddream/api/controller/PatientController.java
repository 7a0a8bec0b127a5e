/*
 * Returns a patient's prior studies for a given study, either as a count or as a list sorted by
 * study date and time. Both endpoints go through getStudies, which first looks for a history list
 * held by the HisAction of a HisAuthenticationToken. A non-empty list is returned from memory, an
 * empty list triggers a search by study UID, and no list at all triggers a search by patient ID
 * through SearchService. The patient-ID search also passes each found study to addHistoryStudy on
 * the matching HisAction entry, when there is one.
 */
package com.ellerel.meddream.api.controller;

import com.ellerel.meddream.api.resource.MessageResource;
import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyResource;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.action.StudyWithHistory;
import com.ellerel.meddream.md.auth.aspect.Anonymize;
import com.ellerel.meddream.md.auth.aspect.StudyUidAccessControl;
import com.ellerel.meddream.md.auth.condition.PatientControllerCondition;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.service.SearchService;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.DatatypeConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/patients")
@Conditional(PatientControllerCondition.class)
public class PatientController {

    private static final Logger log = LoggerFactory.getLogger(PatientController.class);
    /**
     * Strips dashes and colons from DICOM-style values, so "2020-01-31" becomes "20200131" and
     * "12:30:45.123" becomes "123045.123" before the fraction is cut off.
     */
    private static final Pattern DATE_TIME_REPLACE = Pattern.compile("[-:]");

    private final MedDreamProperties medDreamProperties;
    private final SearchService searchService;

    public PatientController(final MedDreamProperties medDreamProperties, SearchService searchService) {
        this.medDreamProperties = medDreamProperties;
        this.searchService = searchService;
    }

    /**
     * The access-control indexes 0 and 3 point to the studyUid and storageId parameters by
     * position, so reordering the parameters means updating them. The result is 0 when the count
     * feature is disabled or nothing is found.
     */
    @Secured("ROLE_PATIENT_HISTORY")
    @GetMapping("/studies/count")
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 3)
    public int getStudyCount(
            @RequestParam("studyUid") String studyUid,
            @RequestParam("patientId") String patientId,
            @RequestParam(value = "modality", required = false) String modality,
            @RequestParam("storageId") String storageId,
            HttpServletRequest request) throws DatatypeConfigurationException {

        int ret = 0;
        if (medDreamProperties.isPatientStudyCountEnabled()) {

            // A new builder is needed per call because fetchDefaultHistory adds a patient filter
            // to it.
            Query.Builder queryBuilder = new Query.Builder();

            List<StudyResource> studyResources = getStudies(studyUid, patientId, storageId, request, queryBuilder).getStudies();

            if (!studyResources.isEmpty()) {
                if (modality != null) {
                    // Matching is by substring, so modality "CT" also counts a study whose
                    // modality value is "PT CT". Studies with an empty modality are never counted.
                    ret = studyResources.stream()
                            .filter(studyResource -> !StringUtils.isEmpty(studyResource.getModality()) && studyResource.getModality().contains(modality))
                            .collect(Collectors.toList()).size();
                } else {
                    ret = studyResources.size();
                }
            }
        }
        return ret;
    }

    /**
     * Here storageId is parameter index 2. An empty patientId returns a single warning message and
     * no studies, before any HIS or search lookup.
     */
    @Anonymize
    @Secured("ROLE_PATIENT_HISTORY")
    @GetMapping(value = "/history", produces = "application/json")
    @StudyUidAccessControl(studyUidParameterIndex = 0, storageIdParameterIndex = 2)
    public SearchResource patientHistory(
            @RequestParam("studyUid") String studyUid,
            @RequestParam(required = false) String patientId,
            @RequestParam(required = false) String storageId,
            HttpServletRequest request) throws DatatypeConfigurationException {

        if (StringUtils.isEmpty(patientId)) {
            SearchResource searchResource = new SearchResource();
            searchResource.getMessages().add(new MessageResource(storageId, null, MessageResource.MessageType.warning, "Patient history functionality is not supported for unspecified Patient ID"));
            return searchResource;
        }

        return getStudies(studyUid, patientId, storageId, request, new Query.Builder());
    }

    /**
     * The queryBuilder is changed in place on the patient-ID path. The HIS list takes precedence:
     * first the entry for studyUid itself, then the entry whose history contains studyUid. The
     * search service is used only when neither yields a list.
     */
    public SearchResource getStudies(String studyUid, String patientId, String storageId, HttpServletRequest request, Query.Builder queryBuilder) throws DatatypeConfigurationException {
        List<StudyWithHistory> studies = null;
        StudyWithHistory parentStudyWithHistory = null;

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication instanceof HisAuthenticationToken) {
            HisAction hisAction = ((HisAuthenticationToken) authentication).getHisAction();
            StudyWithHistory studyWithHistory = hisAction.getStudyByStudyUid(studyUid);
            if (studyWithHistory != null) {
                studies = studyWithHistory.getHistory();
            } else {
                parentStudyWithHistory = hisAction.getParentStudyByHistoryStudyUid(studyUid);
                if (parentStudyWithHistory != null) {
                    studies = parentStudyWithHistory.getHistory();
                }
            }
        }


        SearchResource ret;
        // A null list means the HIS data gave nothing for this UID, or the user is not
        // HIS-authenticated.
        if (studies == null) {
            ret = fetchDefaultHistory(studyUid, patientId, storageId, request, queryBuilder);
        } else {
            if (studies.isEmpty()) {
                ret = fetchHistoryByStudyUid(studyUid, storageId, request, queryBuilder);
            } else {
                // studies can only be non-null inside the HisAuthenticationToken branch, so the
                // cast matches the earlier check.
                ret = fetchHistoryFromHiaAction(studyUid, studies, parentStudyWithHistory, (HisAuthenticationToken) authentication);
            }
        }
        // Sorting happens on every path, and sort tolerates a null result from the search service.
        sort(ret);

        return ret;
    }

    /**
     * Builds the list from memory with no search. The requested study comes first if HisAction
     * knows it. The parent comes next if it was found through the history lookup, then each
     * history entry not already present. The message list is always empty. The final order is set
     * later by sort.
     */
    private static SearchResource fetchHistoryFromHiaAction(String studyUid, List<StudyWithHistory> studies, StudyWithHistory parentStudyWithHistory, HisAuthenticationToken authentication) {
        HisAction hisAction = authentication.getHisAction();
        List<StudyResource> studyResources = new ArrayList<>();
        List<MessageResource> messageResources = new ArrayList<>();

        StudyWithHistory selfStudyWithHistory = hisAction.getStudyByStudyUid(studyUid);
        if (selfStudyWithHistory != null) {
            studyResources.add(selfStudyWithHistory.getStudyResource());
        }

        if (parentStudyWithHistory != null) {
            studyResources.add(parentStudyWithHistory.getStudyResource());
        }

        for (StudyWithHistory studyWithHistory : studies) {
            // Duplicates are detected with StudyResource equality, so a history entry equal to the
            // self or parent study is added only once.
            if (!studyResources.contains(studyWithHistory.getStudyResource())) {
                studyResources.add(studyWithHistory.getStudyResource());
            }
        }

        return new SearchResource(studyResources, messageResources);
    }

    private SearchResource fetchDefaultHistory(
            String studyUid, String patientId, String storageId,
            HttpServletRequest request, Query.Builder queryBuilder) throws DatatypeConfigurationException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        // The patient ID is sent both as a strict query filter and as the "patient" entry in the
        // filter map handed to buildResponse.
        queryBuilder.withFilter(Tags.STRICT_PATIENT_ID, patientId);

        Map<String, Object> filters = new HashMap<>();
        filters.put("patient", patientId);

        SearchResource ret = searchService.buildResponse(1000L, storageId, request, queryBuilder, filters);

        if (authentication instanceof HisAuthenticationToken) {
            StudyWithHistory studyWithHistory = ((HisAuthenticationToken) authentication).getHisAction().getStudyByStudyUid(studyUid);
            // ret may be null here, so the append step is skipped rather than iterating a missing
            // result.
            if (studyWithHistory != null && ret != null) {
                for (StudyResource studyResource : ret.getStudies()) {
                    studyWithHistory.addHistoryStudy(studyResource);
                }
            }
        }
        return ret;
    }

    /**
     * Used when HIS supplied an empty history. It searches by the "study" filter only, with no
     * patient filter added to the builder.
     */
    private SearchResource fetchHistoryByStudyUid(String studyUid, String storageId, HttpServletRequest request, Query.Builder queryBuilder) throws DatatypeConfigurationException {
        Map<String, Object> filters = new HashMap<>();
        filters.put("study", studyUid);
        return searchService.buildResponse(1000L, storageId, request, queryBuilder, filters);
    }

    private static void sort(SearchResource searchResource) {
        if (searchResource != null) {
            // The sort is ascending, with the oldest study first. getDateTime is evaluated again
            // for each comparison, so a missing date is read as the current day each time.
            searchResource.getStudies().sort(Comparator.comparing(PatientController::getDateTime));
        }
    }

    /**
     * Builds a sort key. A missing time becomes midnight and a missing date becomes today. Any
     * parse failure yields midnight two days from today, so such studies sort after everything
     * dated today or earlier. Example: date "2020-01-31", time "12:30:45.123" gives "20200131
     * 123045", while a time "1230" fails the six-digit pattern and takes the fallback.
     */
    private static LocalDateTime getDateTime(StudyResource studyResource) {
        try {
            String time = studyResource.getTime();
            if (StringUtils.isEmpty(time)) {
                time = "000000";
            } else {
                time = DATE_TIME_REPLACE.matcher(time).replaceAll("");
                time = time.split("\\.")[0];
            }

            String date = studyResource.getDate();
            if (StringUtils.isEmpty(date)) {
                date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            } else {
                date = DATE_TIME_REPLACE.matcher(date).replaceAll("");
            }
            // The date must reduce to exactly eight digits and the time to exactly six. Anything
            // else throws and is caught below.
            return LocalDateTime.parse(date + " " + time, DateTimeFormatter.ofPattern("yyyyMMdd HHmmss"));
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            return LocalDateTime.now().truncatedTo(ChronoUnit.DAYS).plusDays(2);
        }
    }

}

/*
 * Implements the gateway search API against an Orthanc server's REST interface. findStudies turns
 * the query's filter map into a /tools/find request through SearchBuilder, then fetches each
 * matched study's shared tags in parallel and maps them to Study objects. getStudy resolves one
 * study UID to a server-side study ID with the same endpoint, downloads the tags of all its
 * instances and assembles a Study of series and images in series and instance number order. All
 * requests go through one RequestBuilder, either injected or created lazily from the URL and
 * credentials.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.AttributeElement;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.DicomElement;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.Request;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestMethod;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchImp implements SearchAPI {
    private static final Logger log = LoggerFactory.getLogger(SearchImp.class);

    /**
     * Jackson targets for the find endpoint's list of study IDs, the per-instance tag map
     * (LinkedHashMap keeps response order) and the shared-tags attribute map.
     */
    private static final TypeReference<List<String>> typeRef = new TypeReference<List<String>>() {};
    private static final TypeReference<LinkedHashMap<String, DicomElement>> dicomTypeRef = new TypeReference<LinkedHashMap<String, DicomElement>>() {};
    private static final TypeReference<Map<String, AttributeElement>> attributeTypeRef = new TypeReference<Map<String, AttributeElement>>() {};

    private String baseUrl;
    private String username;
    private String password;
    private String id;
    private RequestBuilder requestBuilder;
    /**
     * Passed to SearchBuilder.setStrict; null lets each search derive strictness from the strict
     * filter tags.
     */
    private Boolean strictSearchIsEnabled;

    public SearchImp() {
    }

    public SearchImp(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    public SearchImp(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /**
     * Built on first use from the URL and credentials when none was injected; findStudies calls
     * this before its parallel stream starts, so the workers reuse the stored instance.
     */
    protected RequestBuilder getRequestBuilder() {
        if (requestBuilder == null) {
            requestBuilder = new RequestBuilder(this.baseUrl, this.username, this.password);
        }
        return requestBuilder;
    }

    /**
     * ExtraParameters are ignored here and in the other overloads that take them; each delegates
     * to the plain version.
     */
    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        return findStudies(query);
    }

    @Override
    public Collection<Study> findStudies(Query query) {
        Map<Integer, Object> filters = query.getFilters();
        List<Integer> fields = query.getFields();
        if (log.isDebugEnabled()) {
            log.debug("Find studies in storageID '{}' with filters {} and fields {}", id,
                    CommonUtils.filtersToHex(filters),
                    CommonUtils.fieldsToHex(fields));
        }

        // Null means a filter tag is unsupported, and the method then returns an empty result
        // instead of failing.
        StudiesSearchParams params = getStudiesRequest(filters);

        if (params != null) {
            Instant startTime = Instant.now();

            try (Request studyListRequest = getRequestBuilder().buildRequest("/tools/find", RequestMethod.POST, params)) {
                List<String> studyList = studyListRequest.getSuccessResponse(typeRef);
                log.debug("findStudies: {} initial result(s) in {} ms", studyList.size(), Duration.between(startTime, Instant.now()).toMillis());

                if (studyList.isEmpty()) {
                    return Collections.emptyList();
                }

                // One shared-tags request per study ID runs on the common fork-join pool. A
                // failure in any of them propagates out of collect and is wrapped by the catch
                // below, so the whole search fails instead of returning a partial list.
                Collection<Study> result = studyList.parallelStream().map(studyId -> getStudies(studyId, fields)).collect(Collectors.toList());
                log.debug("findStudies: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
                return result;
            } catch (Exception e) {
                log.error("Failed to find studies in storageID '{}' with filters {} and fields {}", id,
                        CommonUtils.filtersToHex(filters),
                        CommonUtils.fieldsToHex(fields));
                throw new OrthancPluginException("Failed to find studies", e);

            }
        }

        return Collections.emptyList();
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        return findStudy(query);
    }

    @Override
    public Optional<Study> findStudy(Query query) {
        // Stays empty when the filter map has no study UID entry; only the first matching entry is
        // used.
        String uid = "";
        Map<Integer, Object> filters = query.getFilters();
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            if (item.getKey() == Tags.STUDY_INSTANCE_UID) {
                uid = item.getValue().toString();
                break;
            }
        }

        // ofNullable covers the null that getStudy yields when the study has no instances.
        return Optional.ofNullable(getStudy(uid, query.getFields()));
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return findStudy(uid, fields);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields) {
        return Optional.ofNullable(getStudy(uid, fields));
    }

    /**
     * Validation must run before setStrict and the add calls, and setFilters must precede both
     * because they read the map.
     */
    private StudiesSearchParams getStudiesRequest(Map<Integer, Object> filters) {
        SearchBuilder builder = new SearchBuilder();
        builder.setFilters(filters);
        if (builder.hasNotImplemented()) {
            return null;
        }

        return builder
                .setStrict(this.strictSearchIsEnabled)
                .addUID()
                .addDate()
                .addPatientID()
                .addPatientName()
                .addAccessionNumber()
                .addModality()
                .addDescription()
                .build();
    }

    /**
     * Returns only when the response body is non-null; a null body falls through to the exception,
     * which names the study ID.
     */
    private Study getStudies(String studyId, Collection<Integer> fields) {
        Instant startTime = Instant.now();

        try (Request studyRequest = getRequestBuilder().buildRequest("/studies/" + studyId + "/shared-tags", RequestMethod.GET)) {

            log.debug("shared-tags for {} finished in {} ms", studyId, Duration.between(startTime, Instant.now()).toMillis());

            Map<String, AttributeElement> studyEntry = studyRequest.getSuccessResponse(attributeTypeRef);

            if (studyEntry != null) {
                return ResultBuilder.buildStudySearchResult(studyEntry, fields);
            }
        }

        throw new OrthancPluginException("Failed load study id=" + studyId);
    }

    /**
     * Throws on a missing UID or when the find request matches no study; a study with no instances
     * yields null from the assembly step.
     */
    @Override
    public Study getStudy(String studyUID, Collection<Integer> fields){
        // First resolves the study ID via /tools/find, then loads the tags of all instances of that study.

        if (CommonUtils.isEmpty(studyUID)) {
            log.debug("Missing data storageID:{}, studyUID:{}", id, studyUID);
            throw new OrthancPluginException("Missing study UID");
        }
        String studyId = "";
        Instant startTime = Instant.now();
        // The lookup query carries only the UID and no filter map, so no strict or wildcard
        // handling applies.
        StudiesSearchParams params = new SearchBuilder().setUID(studyUID).build();

        try (Request studySearchRequest = getRequestBuilder().buildRequest("/tools/find", RequestMethod.POST, params)) {
            List<String> ids = studySearchRequest.getSuccessResponse(typeRef);
            if (ids != null) {
                log.debug("getStudy: found {} study ID(s) in {} ms", ids.size(), Duration.between(startTime, Instant.now()).toMillis());
                // If several server IDs match the UID, only the first is used; an empty list
                // leaves studyId empty and triggers the error below.
                studyId =  ids.stream().findFirst().orElse("");
            }
        }

        if(studyId.isEmpty()){
            log.error("Failed to find storageID:{} studyUID:{}", id, studyUID);
            throw new OrthancPluginException("Failed to find study");
        }

        Study study = getStudyStructure(studyId, fields);

        log.debug("getStudy: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
        return study;
    }

    /**
     * The response maps each instance ID to its tags; only the values are used.
     */
    private Study getStudyStructure(String studyId, Collection<Integer> fields){
        Instant startTime = Instant.now();
        Map<String, DicomElement> instances;
        try (Request studyListRequest = getRequestBuilder().buildRequest("/studies/" + studyId + "/instances-tags?simplify", RequestMethod.GET)) {
            instances = studyListRequest.getSuccessResponse(dicomTypeRef);
            log.debug("instances-tags finished in {} ms", Duration.between(startTime, Instant.now()).toMillis());
        }

        if (instances != null) {
            return formatStudyFromInstances(instances.values(), fields);
        } else {
            log.error("Failed to load instances-tags from storageID:{}, study id:{} ", id, studyId);
            throw new OrthancPluginException("Failed to load instances-tags");
        }

    }

    /**
     * Sorting by series number and then instance number fixes both the order of series in the
     * study and of images within each series. For example, instances (2,1), (1,3) and (1,1) are
     * processed as (1,1), (1,3), (2,1). An empty collection returns null.
     */
    private static Study formatStudyFromInstances(Collection<DicomElement> instances, Collection<Integer> fields){
        List<DicomElement> sortedInstances = instances.stream()
                .sorted(Comparator.comparing(SearchImp::getSeriesNumber)
                        .thenComparing(SearchImp::getImageNumber))
                .collect(Collectors.toList());

        Study result = null;

        for(DicomElement instance: sortedInstances){
            Image image = ResultBuilder.formatImage(instance, fields);
            String seriesUid = instance.getSeriesInstanceUID();

            // Study-level attributes come from the first instance after sorting.
            if(result == null){
                result = ResultBuilder.formatStudy(instance, fields);
            }

            // A series is created from the first of its instances seen, and later instances with
            // the same series UID are appended to it.
            if(result.hasSeries(seriesUid)){
                result.getSeries(seriesUid).addImage(image);
            }else{
                Series series = ResultBuilder.formatSeries(instance, fields);
                series.addImage(image);
                result.addSeries(series);
            }
        }

        return result;
    }


    /**
     * Comparator keys; the element's number values go through CommonUtils.getInt before natural
     * Integer comparison.
     */
    private static Integer getSeriesNumber(DicomElement element) {
        return CommonUtils.getInt(element.getSeriesNumber());
    }

    private static Integer getImageNumber(DicomElement element) {
        return CommonUtils.getInt(element.getInstanceNumber());
    }
}

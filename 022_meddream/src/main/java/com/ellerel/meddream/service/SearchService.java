/*
 * Runs a study search through the PACS gateway and turns the result into a SearchResource. Request
 * filter keys are translated to DICOM tag numbers through ACTION_FILTERS. A fixed set of tag
 * fields is then requested, and the search targets one storage or, when none is given, the gateway
 * at large. Each study response becomes a StudyResource, with the list cut to the requested size,
 * and each gateway message becomes an error MessageResource. An audit event describing the search
 * is published before the resource is returned.
 */
package com.ellerel.meddream.service;

import com.ellerel.meddream.api.resource.MessageResource;
import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.api.resource.StudyResource;
import com.ellerel.meddream.audit.AuditMessageFactory;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.model.SearchResult;
import com.ellerel.meddream.md.auth.aspect.RemoveNotGrantedStudies;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.EventPublisherUtil;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.DatatypeConfigurationException;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class SearchService
{

    public static final String PATIENT_ACTION_FILTER = "patient";
    public static final String STUDY_ACTION_FILTER = "study";
    public static final String SERIES_ACTION_FILTER = "series";
    public static final String IMAGE_ACTION_FILTER = "image";
    public static final String MODALITY_ACTION_FILTER = "modality";

    /**
     * Keys are the filter names a request may use, some from the constants above and some literal
     * such as "studyDate"; the map is unmodifiable, so callers cannot add keys at run time.
     */
    public static final Map<String, Integer> ACTION_FILTERS;

    // Values are DICOM tag numbers, (group << 16) | element.
    static {
        Map<String, Integer> filters = new HashMap<>();
        filters.put(PATIENT_ACTION_FILTER, 1048608);
        filters.put(STUDY_ACTION_FILTER, 2097165);
        filters.put("studyDate", 524320);
        filters.put(MODALITY_ACTION_FILTER, 524384);
        filters.put("accessionNumber", 524368);
        filters.put("patientName", 1048592);
        filters.put("studyDescription", 528432);
        filters.put("sourceAE", Tags.SOURCE_AE_TITLE);
        filters.put(SERIES_ACTION_FILTER, 2097166);
        filters.put(IMAGE_ACTION_FILTER, 524312);
        ACTION_FILTERS = Collections.unmodifiableMap(filters);
    }

    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final AuditMessageFactory auditMessageFactory;
    private final ApplicationEventPublisher publisher;

    public SearchService(PacsGatewayWrapper pacsGatewayWrapper, AuditMessageFactory auditMessageFactory, ApplicationEventPublisher publisher)
    {
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.auditMessageFactory = auditMessageFactory;
        this.publisher = publisher;
    }

    @RemoveNotGrantedStudies
    public SearchResource buildResponse(long size, String storageId, HttpServletRequest request, SearchAPI.Query.Builder queryBuilder, Map<String, Object> filters) throws DatatypeConfigurationException
    {
        // Keys missing from ACTION_FILTERS are skipped without error, and values are passed to the
        // builder as-is; the caller's queryBuilder is changed in place.
        filters.forEach((tag, value) -> {
            if (ACTION_FILTERS.containsKey(tag)) {
                queryBuilder.withFilter(ACTION_FILTERS.get(tag), value);
            }
        });

        // These are the same tags that buildStudyResource reads back, so a tag added to the
        // resource should be added here as well.
        SearchAPI.Query query = queryBuilder.withField(2097165)
                .withField(1048608)
                .withField(1048592)
                .withField(524384)
                .withField(524320)
                .withField(524336)
                .withField(528432)
                .withField(524368)
                .withField(Tags.STUDY_RECEIVED_DATE)
                .withField(Tags.SOURCE_AE_TITLE)
                .build();

        SearchResult searchResult;

        // A null storageId selects the overload that takes no storage id.
        if (storageId != null) {
            searchResult = pacsGatewayWrapper.searchStudies(storageId, query);
        } else {
            searchResult = pacsGatewayWrapper.searchStudies(query);
        }

        // Stream.limit keeps the first size studies, and because the stream is lazy only those are
        // mapped; for example, 50 responses with size 10 give 10 resources. A negative size makes
        // limit throw IllegalArgumentException. Messages are not limited, and each is typed as an
        // error with a null second field.
        final SearchResource ret = new SearchResource(
            searchResult.getStudyResponses()
                .stream()
                .map(this::buildStudyResource)
                .limit(size)
                .collect(Collectors.toList()),
            searchResult.getMessages()
                .stream()
                .map(m -> new MessageResource(m.getPacsId(), null, MessageResource.MessageType.error, m.getMessage()))
                .collect(Collectors.toList())
        );

        // The audit message is built from the final resource, the built query and the current
        // session details; if the search throws, nothing is published.
        EventPublisherUtil.publishAuditEvent(
            publisher, this,
            auditMessageFactory.createSearchMessage(ret,
                query,
                AuthenticationTokenUtils.getSessionDetails())
        );
        return ret;
    }

    /**
     * The first tag goes to the Builder constructor; the others map one to one onto builder calls,
     * and the storage id comes from the response rather than from the study attributes.
     */
    private StudyResource buildStudyResource(StudyResponse response)
    {
        Study study = response.getStudy();
        return new StudyResource.Builder(getString(study, 2097165))
            .withPatientId(getString(study, 1048608))
            .withPatientName(getString(study, 1048592))
            .withModality(getString(study, 524384))
            .withDate(getString(study, 524320))
            .withTime(getString(study, 524336))
            .withDescription(getString(study, 528432))
            .withAccessionNumber(getString(study, 524368))
            .withSourceAET(getString(study, Tags.SOURCE_AE_TITLE))
            .withReceivedDate(getString(study, Tags.STUDY_RECEIVED_DATE))
            .withStorageId(response.getPacsId())
            .build();
    }

    /**
     * Returns string study field or empty string if value is null
     */
    public static String getString(Study study, Integer tag)
    {
        // A missing attribute gives an empty string, so resource fields are never null; a study
        // with no description yields "".
        Object attribute = study.getAttribute(tag);
        return attribute == null ? "" : attribute.toString();
    }
}

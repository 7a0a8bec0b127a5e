package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellerel.meddream.api.resource.SearchResource;
import com.ellerel.meddream.md.auth.aspect.Anonymize;
import com.ellerel.meddream.md.auth.condition.SearchControllerCondition;
import com.ellerel.meddream.service.SearchService;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.DatatypeConfigurationException;

import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The study search, present when features.search in system.json is true. The request parameters
 * are the search service's filter map (patient, patientName, modality, studyDate, ...); a storage
 * id limits the search to that PACS, else every PACS is searched. At most 1000 studies are
 * returned, as for the patient history.
 */
@RestController
@RequestMapping("/search")
@Conditional(SearchControllerCondition.class)
public class SearchController {

    private final SearchService searchService;

    public SearchController(SearchService searchService) {
        this.searchService = searchService;
    }

    @Anonymize
    @Secured("ROLE_SEARCH")
    @GetMapping(produces = APPLICATION_JSON_VALUE)
    public SearchResource search(
            @RequestParam(required = false) String storageId,
            @RequestParam Map<String, Object> filters,
            HttpServletRequest request) throws DatatypeConfigurationException {
        return searchService.buildResponse(1000L, storageId, request, new Query.Builder(), filters);
    }
}

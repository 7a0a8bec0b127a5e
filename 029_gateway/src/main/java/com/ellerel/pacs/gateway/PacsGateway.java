/*
 * Declares the gateway contract: per-id search, image and storage calls, plus default methods
 * built on top of them. The id-less findStudies overloads send a query to every id from
 * getAvailablePacsIds and tag each study with its id, and the id-less findStudy overloads take the
 * first of those results. Lookups of one study by UID turn the UID and field list into a Query for
 * findStudies unless an implementation overrides them. Path, attribute and store defaults throw
 * PacsGatewayMethodNotImplementedException, so an implementation that offers only search and image
 * streams need not provide them.
 */
package com.ellerel.pacs.gateway;

import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

public interface PacsGateway
{
    Collection<String> getAvailablePacsIds();

    PacsMetadata getPacsMetadata(String id);

    default Collection<StudyResponse> findStudies(Query query)
    {
        // Queries each id in turn and flattens the per-id lists into one; an exception for any
        // single id, such as a missing search API in DefaultPacsGateway, propagates and no partial
        // result is returned.
        return this.getAvailablePacsIds().stream()
                .map(pacsId -> this.findStudies(pacsId, query).stream()
                        .map(study -> new StudyResponse(pacsId, study))
                        .collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    default Collection<StudyResponse> findStudies(Query query, ExtraParameters extraParameters)
    {
        return this.getAvailablePacsIds().stream()
                .map(pacsId -> this.findStudies(pacsId, query, extraParameters).stream()
                        .map(study -> new StudyResponse(pacsId, study))
                        .collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    Collection<Study> findStudies(String id, Query query);

    Collection<Study> findStudies(String id, Query query, ExtraParameters extraParameters);

    default Optional<StudyResponse> findStudy(Query query)
    {
        // Every PACS is queried and collected before the first element is taken, and which PACS
        // supplies it depends on the iteration order of the id collection.
        return this.findStudies(query).stream().findFirst();
    }

    default Optional<StudyResponse> findStudy(Query query, ExtraParameters extraParameters)
    {
        return this.findStudies(query, extraParameters).stream().findFirst();
    }

    default Optional<Study> findStudy(String id, String studyUid)
    {
        // Passes an empty field list, so the default three-argument form builds a query that
        // carries only the study UID filter.
        return this.findStudy(id, studyUid, Collections.emptyList());
    }

    default Optional<Study> findStudy(String id, String studyUid, ExtraParameters extraParameters)
    {
        return this.findStudy(id, studyUid, Collections.emptyList(), extraParameters);
    }

    default Optional<Study> findStudy(String id, String studyUid, Collection<Integer> fields)
    {
        // Starts from a builder already filtered on Tags.STUDY_INSTANCE_UID and calls withField
        // once per entry, so two fields give a query with the UID filter plus those two fields;
        // withField's return value is discarded, which relies on it adding to that same builder.
        return this.findStudies(id, fields.stream()
                .collect(() -> new Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, studyUid), Query.Builder::withField, (left, right) -> {}) // sequential stream, combiner is never used
                .build()).stream().findFirst();
    }

    default Optional<Study> findStudy(String id, String studyUid, Collection<Integer> fields, ExtraParameters extraParameters)
    {
        return this.findStudies(id, fields.stream()
                .collect(() -> new Query.Builder().withFilter(Tags.STUDY_INSTANCE_UID, studyUid), Query.Builder::withField, (left, right) -> {}) // sequential stream, combiner is never used
                .build(), extraParameters).stream().findFirst();
    }

    InputStream getImageInputStream(String id, String studyUid, String seriesUid, String imageUid) throws IOException;

    InputStream getImageInputStream(String id, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException;

    default Path getImagePath(String id, String studyUid, String seriesUid, String imageUid)
    {
        throw new PacsGatewayMethodNotImplementedException("getImagePath not implemented");
    }

    default Path getImagePath(String id, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters)
    {
        throw new PacsGatewayMethodNotImplementedException("getImagePath with extra parameters not implemented");
    }

    default BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid, String imageUid) throws IOException
    {
        throw new PacsGatewayMethodNotImplementedException("getImageAttributes not implemented");
    }

    default BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) throws IOException
    {
        throw new PacsGatewayMethodNotImplementedException("getImageAttributes with extra parameters not implemented");
    }

    default void store(String id, InputStream imageInputStream)
    {
        throw new PacsGatewayMethodNotImplementedException("store not implemented");
    }

    default void store(String id, InputStream imageInputStream, ExtraParameters extraParameters)
    {
        throw new PacsGatewayMethodNotImplementedException("store with extra parameters not implemented");
    }
}

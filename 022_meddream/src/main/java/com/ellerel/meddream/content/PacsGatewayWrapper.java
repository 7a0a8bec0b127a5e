/*
 * Sits in front of PacsGateway. Each lookup gets the current thread's extra parameters, and found
 * studies are passed through ContentFilter before they are returned. Gateway studies are wrapped
 * as StudyResponse tagged with their storage id. Single-study lookups reuse the same filter on a
 * one-element list, so a rejected study comes back empty. searchStudies sends a query to every
 * configured PACS, or to one, and collects both results and per-PACS error messages. send forwards
 * DICOM data to the store SCP configured for a plugin id.
 */
package com.ellerel.meddream.content;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.DcmSndProperties;
import com.ellerel.meddream.configuration.PacsGatewayProperties;
import com.ellerel.meddream.content.model.SearchResult;
import com.ellerel.meddream.dcm.DicomFileSender;
import com.ellerel.meddream.md.auth.token.ExtraParametersHolder;
import com.ellerel.meddream.util.DicomUtil;
import com.ellerel.pacs.gateway.PacsGateway;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service("pacsGatewayWrapper")
public class PacsGatewayWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(PacsGatewayWrapper.class);

    final PacsGatewayProperties pacsGatewayProperties;
    final DcmSndProperties dcmSndProperties;
    final PacsGateway pacsGateway;
    final ContentFilter contentFilter;

    @Autowired
    public PacsGatewayWrapper(final PacsGatewayProperties pacsGatewayProperties,
                              final DcmSndProperties dcmSndProperties,
                              final PacsGateway pacsGateway, final ContentFilter contentFilter) {
        this.pacsGatewayProperties = pacsGatewayProperties;
        this.dcmSndProperties = dcmSndProperties;
        this.pacsGateway = pacsGateway;
        this.contentFilter = contentFilter;
    }

    public Collection<String> getAvailablePacsIds() {
        return pacsGateway.getAvailablePacsIds();
    }

    @DebugLog
    public Collection<StudyResponse> findStudies(final String storageId, final SearchAPI.Query query) {
        final ExtraParameters extraParameters = getExtraParameters();

        final Collection<StudyResponse> studies = pacsGateway.findStudies(storageId, query, extraParameters).stream()
                .map((study) -> new StudyResponse(storageId, study))
                .collect(Collectors.toList());
        return contentFilter.filterFindStudiesResultByRoles(studies);
    }

    /**
     * Null when the thread's user has no extra parameters: a basic-authenticated preparation
     * request, or a job thread (Quartz restarts, the storage watcher) that has no user.
     */
    ExtraParameters getExtraParameters() {
        // instanceof is false for a null authentication, so null is returned without a separate
        // check.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication instanceof ExtraParametersHolder ? ((ExtraParametersHolder) authentication).getExtraParameters() : null;
    }

    /**
     * Extra parameters are supplied by the caller, while authorities still come from the security
     * context.
     */
    public Collection<StudyResponse> findStudies(final String storageId, final SearchAPI.Query query, final ExtraParameters extraParameters) {
        return contentFilter.filterFindStudiesResultByRoles(pacsGateway.findStudies(storageId, query, extraParameters).stream()
                .map((study) -> new StudyResponse(storageId, study))
                .collect(Collectors.toList()));
    }

    /**
     * Both extra parameters and authorities are explicit here, so filtering does not depend on the
     * calling thread having an authentication.
     */
    @DebugLog
    public Collection<StudyResponse> findStudies(final String storageId, final SearchAPI.Query query,
                                                 final ExtraParameters extraParameters, final Collection<? extends GrantedAuthority> authorities) {
        return contentFilter.filterFindStudiesResultByRoles(pacsGateway.findStudies(storageId, query, extraParameters).stream()
                .map((study) -> new StudyResponse(storageId, study))
                .collect(Collectors.toList()), authorities);
    }

    @DebugLog
    public Collection<StudyResponse> findStudies(SearchAPI.Query query) {
        final ExtraParameters extraParameters = getExtraParameters();

        return contentFilter.filterFindStudiesResultByRoles(pacsGateway.findStudies(query, extraParameters));
    }

    @DebugLog
    public Collection<StudyResponse> findStudies(SearchAPI.Query query, final ExtraParameters extraParameters) {
        return contentFilter.filterFindStudiesResultByRoles(pacsGateway.findStudies(query, extraParameters));
    }

    /**
     * Passes straight to the gateway with the thread's extra parameters.
     */
    public InputStream getImageInputStream(String storageId, String studyUid, String seriesUid, String instanceUid)
            throws IOException {
        final ExtraParameters extraParameters = getExtraParameters();

        return pacsGateway.getImageInputStream(storageId, studyUid, seriesUid, instanceUid, extraParameters);
    }

    @DebugLog
    public SearchResult searchStudies(final SearchAPI.Query query) {
        // A null storageId counts as empty in searchStudies, so every available PACS is searched.
        return searchStudies(null, query);
    }

    public SearchResult searchStudies(final String storageId,  final SearchAPI.Query query) {
        // Extra parameters are read once here and reused for every PACS in the loop.
        final ExtraParameters extraParameters = getExtraParameters();

        final SearchResult searchResult = new SearchResult();
        for (final String pacsId : getAvailablePacsIds()) {
            // A non-empty storageId limits the loop to that one PACS. Null or empty means all of
            // them.
            if (!StringUtils.isEmpty(storageId) && !storageId.equals(pacsId)) {
                continue;
            }
            // Each PACS is searched independently. A failure is logged and recorded as an
            // ErrorMessage, and the other PACS results are still returned.
            try {
                searchResult.getStudyResponses().addAll(findStudies(pacsId, query, extraParameters));
            } catch (final Exception e) {
                final String message = "PACS with id='" + pacsId + "' failed to load studies. Please contact system administrator.";
                LOGGER.error(message, e);
                searchResult.getMessages().add(new ErrorMessage(pacsId, message));
            }
        }
        return searchResult;
    }

    @DebugLog
    public Optional<StudyResponse> findStudy(SearchAPI.Query query) {
        final ExtraParameters extraParameters = getExtraParameters();
        return filterStudyByRoles(pacsGateway.findStudy(query, extraParameters));
    }

    /**
     * An empty Optional skips filtering. A present study that the filter rejects becomes empty.
     */
    private Optional<StudyResponse> filterStudyByRoles(final Optional<StudyResponse> study) {
        if (!study.isPresent()) {
            return study;
        }
        return contentFilter.filterFindStudiesResultByRoles(Collections.singletonList(study.get())).stream().findFirst();
    }

    @DebugLog
    public Optional<StudyResponse> findStudy(final String storageId, final String studyUid) {
        final ExtraParameters extraParameters = getExtraParameters();
        final Optional<Study> optionalStudy = pacsGateway.findStudy(storageId, studyUid, extraParameters);
        // The gateway's Study is wrapped with its storage id so the filter and callers receive a
        // StudyResponse.
        return filterStudyByRoles(optionalStudy.isPresent() ? Optional.of(new StudyResponse(storageId, optionalStudy.get()))
                : Optional.empty());
    }

    @DebugLog
    public Optional<StudyResponse> findStudy(final String storageId, final String studyUid, final Collection<Integer> fields) {
        final ExtraParameters extraParameters = getExtraParameters();
        final Optional<Study> optionalStudy = pacsGateway.findStudy(storageId, studyUid, fields, extraParameters);
        return filterStudyByRoles(optionalStudy.isPresent() ? Optional.of(new StudyResponse(storageId, optionalStudy.get()))
                : Optional.empty());
    }

    public Path getImagePath(String id, String studyUid, String seriesUid, String imageUid) {
        final ExtraParameters extraParameters = getExtraParameters();

        return pacsGateway.getImagePath(id, studyUid, seriesUid, imageUid, extraParameters);
    }


    public BasicFileAttributes getImageAttributes(String id, String studyUid, String seriesUid, String imageUid)
            throws IOException {
        final ExtraParameters extraParameters = getExtraParameters();

        return pacsGateway.getImageAttributes(id, studyUid, seriesUid, imageUid, extraParameters);
    }

    public void send(final Attributes dicom, final String sopInstanceUid, final String sopClassUid, final String storeId) throws IOException {
        // The DICOM data is written to a temporary file first, because the sender works from a
        // file path. The finally block deletes that file whether or not the send succeeds.
        final File file = DicomUtil.saveDicomTempFile(dicom, sopInstanceUid, sopClassUid);
        try {
            send(storeId, file);
        } finally {
            Files.delete(file.toPath());
        }
    }

    /**
     * Every configuration whose id equals storeId receives the file. If no id matches, nothing is
     * sent and no error is raised.
     */
    public void send(String storeId, File file) {
        try {
            for (final PacsGatewayProperties.PacsProperties properties : pacsGatewayProperties.getConfigurations()) {
                final String pluginId = properties.getId();
                if (storeId.equals(pluginId)) {
                    final String aet = properties.getStoreScpAet();
                    final String storeScpIp = properties.getStoreScpIp();
                    final int port = properties.getStoreScpPort();

                    // An empty AET, an empty IP or a port of 0 means forwarding is not configured
                    // for that plugin, so it is skipped with a warning.
                    if (StringUtils.isEmpty(aet) || StringUtils.isEmpty(storeScpIp) || port == 0) {
                        LOGGER.warn("Forward functionality not configured for plugin '{}', " +
                                "check parameters storeScpIp, storeScpPort, storeScpAet", pluginId);
                        continue;
                    }

                    final DicomFileSender sender = new DicomFileSender();
                    sender.send(storeScpIp, port, dcmSndProperties.getBind(), aet, file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new MedDreamException(e.getMessage());
        }
    }

    /**
     * Returns true when the configured type is FileSystem, PacsOne, Dcm4chee2 or Dcm4chee5. The
     * get() calls throw NoSuchElementException if storageId matches no configuration.
     */
    public boolean isDirectIntegrationUsed(String storageId) {
        final Optional<PacsGatewayProperties.PacsProperties> pacsProperties = pacsGatewayProperties.getConfigurations().stream()
                .filter((p)-> storageId.equals(p.getId()))
                .findFirst();

        return "FileSystem".equals(pacsProperties.get().getType()) ||
                "PacsOne".equals(pacsProperties.get().getType()) ||
                "Dcm4chee2".equals(pacsProperties.get().getType()) ||
                "Dcm4chee5".equals(pacsProperties.get().getType());
    }

    /**
     * Pairs the id of a PACS whose search failed with the message added to SearchResult.
     */
    public static class ErrorMessage {
        String pacsId;
        String message;

        public ErrorMessage(final String pacsId, final String message) {
            this.pacsId = pacsId;
            this.message = message;
        }

        public String getPacsId() {
            return pacsId;
        }

        public String getMessage() {
            return message;
        }
    }
}

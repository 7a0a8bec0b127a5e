/*
 * Answers study searches from either a Study Instance UID filter or a path-to-study filter. It
 * delegates the lookup to a FileSystemDicomParser and passes each hit through a StudyBuilder,
 * which keeps only the fields the query asks for. The UID filter takes precedence over the path
 * filter, and a query with neither filter finds nothing. The parser is created on the first search
 * from rootDirectory and maxDepth and is reused after that. A missing root directory or a negative
 * depth therefore fails at that first search, not at construction.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a search by study UID or path from {@link Query}.
 * Also lazily instantiates the {@link FileSystemDicomParser}, which parses the DICOM files on search.
 */
public class FileSystemSearchAPI implements SearchAPI {
    private static final Logger log
            = LoggerFactory.getLogger(FileSystemSearchAPI.class);
    private String rootDirectory;
    private int maxDepth;

    /**
     * This stays null until getFileSystemDicomParser first runs, and that synchronized method is
     * the only place that assigns it.
     */
    private FileSystemDicomParser fileSystemDicomParser;

    public FileSystemSearchAPI(String rootDirectory, int maxDepth) {
        this.rootDirectory = rootDirectory;
        this.maxDepth = maxDepth;
    }

    public FileSystemSearchAPI() {
    }

    /**
     * Null becomes the empty string so callers can test for a missing filter with isEmpty; an
     * explicitly empty filter value is treated the same as no filter.
     */
    private static String getString(Object o) {
        if (o == null) {
            return "";
        } else {
            return o.toString();
        }
    }

    @Override
    public Collection<Study> findStudies(com.ellerel.pacs.gateway.sdk.SearchAPI.Query query) {
        return findStudies(query, (ExtraParameters) null);
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        String studyUid = getString(query.getFilters().get(Tags.STUDY_INSTANCE_UID));
        if (!studyUid.isEmpty()) {
            // findStudy checks the filter again and uses it only when the value is a String; any
            // other object falls through to its path-filter branch.
            Optional<Study> study = findStudy(query);
            // A UID search gives at most one study, returned as a singleton list, or an empty list
            // when nothing matches.
            return study.map(Collections::singletonList)
                    .orElse(Collections.emptyList());
        }
        String pathToStudy = getString(query.getFilters().get(Tags.PATH_TO_STUDY));
        if (!pathToStudy.isEmpty()) {
            try {
                // Every study under the path is mapped, and a fresh StudyBuilder is created for
                // each study from the query's fields.
                return getFileSystemDicomParser().getStudiesBy(pathToStudy).stream()
                        .map(study -> new StudyBuilder(query.getFields()).buildFrom(study))
                        .collect(Collectors.toList());
            } catch (ExecutionException e) {
                log.error("Interrupted parsing for {}", pathToStudy);
                // The checked ExecutionException from the parser is rethrown as PluginException,
                // with the original kept as the cause.
                throw new PluginException("Interrupted parsing of study", e);
            }
        }
        // Both branches return an empty list and differ only in log level: an empty filter map
        // gets a warning, while unknown filters get an info message.
        if (query.getFilters().isEmpty()) {
            log.warn("Search without filters is not supported. Use HIS integration to view studies or individual images.");
        } else {
            log.info("Unrecognized filter(s): '{}', will find nothing.", query.getFilters());
        }
        return Collections.emptyList();
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields) {
        return findStudy(uid, fields, null);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Optional<Study> foundStudy = getFileSystemDicomParser().getByUid(uid);
        // Field filtering runs only when the parser found a study; an unknown UID stays
        // Optional.empty.
        return foundStudy.map(study -> new StudyBuilder(fields).buildFrom(study));
    }

    @Override
    public Optional<Study> findStudy(Query query) {
        return findStudy(query, (ExtraParameters) null);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Object studyUid = query.getFilters().get(Tags.STUDY_INSTANCE_UID);
        // The instanceof check also rejects a null or non-String value, which sends the query on
        // to the path filter.
        if (studyUid instanceof String) {
            return findStudy((String) studyUid, query.getFields());
        }

        Object pathToStudy = query.getFilters().get(Tags.PATH_TO_STUDY);
        if (pathToStudy instanceof String) {
            String studyPathDecoded = (String) pathToStudy;
            try {
                List<Study> foundStudies = getFileSystemDicomParser().getStudiesBy(studyPathDecoded);
                // Only the first study in the parser's list order is returned, even when several
                // studies live under the path.
                return foundStudies.stream().findFirst()
                        .map(study -> new StudyBuilder(query.getFields()).buildFrom(study));
            } catch (ExecutionException e) {
                log.error("Interrupted parsing for {}", studyPathDecoded);
                throw new PluginException("Interrupted parsing of study", e);
            }
        }
        log.info("Unrecognized filter(s): '{}', will find nothing.", query.getFilters());
        return Optional.empty();
    }

    /**
     * Synchronizing this method makes concurrent first searches create just one parser. Validation
     * runs only while no parser exists, so a maxDepth of 0 is accepted and -1 throws on every call
     * until a valid value is set.
     */
    synchronized FileSystemDicomParser getFileSystemDicomParser() {
        if (fileSystemDicomParser == null) {
            if (rootDirectory == null) {
                throw new PluginException("'rootDirectory' is not specified in plugin configuration");
            }
            if (maxDepth < 0) {
                throw new PluginException("'maxDepth' in plugin configuration must be >= 0");
            }
            fileSystemDicomParser = new FileSystemDicomParser(Paths.get(rootDirectory), maxDepth);
        }
        return fileSystemDicomParser;
    }
}

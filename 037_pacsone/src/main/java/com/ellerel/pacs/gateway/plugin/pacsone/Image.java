/*
 * Resolves a DICOM instance, given its study, series and SOP instance UIDs, to a file on disk and
 * opens it, applying a study access check along the way. The public getImage methods feed getPath,
 * which calls getPathString. getPathString runs findInstance's Hibernate query for the stored path
 * and then rewrites the path's prefix through mappedPaths, after which getPath requires the file
 * to exist. Connection fields are copied once into a lazily built Config, which is validated on
 * each use and supplies the session factory and the study entity name. Failures surface as
 * PacsOnePluginException, and a missing row and denied access carry the same not-found message.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image implements ImageAPI {
    private static final Logger log = LoggerFactory.getLogger(Image.class);
    private String id;
    private String url;
    private String username;
    private String password;
    private String encoding;
    private String encodingTo;
    private Boolean useModalityAggregation;
    private Boolean strictSearchIsEnabled;
    private String mappedStorageLocation;
    private Config cfg;
    /**
     * The map keeps insertion order, so prefixes are tried in the order they were parsed, and the
     * first matching prefix wins in getPathString.
     */
    private Map<String, String> mappedPaths = new LinkedHashMap<>();
    private static final String INSTANCE_NOT_FOUND = "SOP instance not found";

    public Image() {
    }

    public Image(String id, String url, String username, String password) {
        this.id = id;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        return getInputStream(studyUID, seriesUID, instanceUID, CommonUtil.getParameters(extraParameters));
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID) {
        // Passing null means findInstance hands null to CommonUtil.allowView, which decides
        // whether the study-privacy query is used.
        return getInputStream(studyUID, seriesUID, instanceUID, null);
    }

    @Override
    public Path getImagePath(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        return getPath(studyUID, seriesUID, instanceUID, CommonUtil.getParameters(extraParameters));
    }

    @Override
    public Path getImagePath(String studyUID, String seriesUID, String instanceUID) {
        return getPath(studyUID, seriesUID, instanceUID, null);
    }

    /**
     * cfg is built only on the first call, so changes made afterwards to the connection fields
     * never reach it. validate still runs on every call, so missing values throw on each lookup.
     * Building cfg also re-parses mappedStorageLocation into mappedPaths.
     */
    private Config getConfig() {
        if (cfg == null) {
            cfg = new Config(id, url, username, password, encoding, encodingTo, strictSearchIsEnabled);
            cfg.setUseModalityAggregation(useModalityAggregation);
            log.debug("Loaded config {}", cfg);
            setMappedStorageLocation(mappedStorageLocation);
        }
        cfg.validate();
        return cfg;
    }

    private SessionFactory getSessionFactory() {
        // Called for its side effect of creating and validating cfg before cfg's fields are read.
        getConfig();
        return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(), cfg.getUserName(), cfg.getPassword());
    }


    private InputStream getInputStream(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        Path path = getPath(studyUID, seriesUID, instanceUID, extraParameters);
        // Only the opening of the stream is wrapped here; a not-found thrown by getPath propagates
        // unchanged with its own message.
        try {
            return Files.newInputStream(path);
        } catch (Exception e) {
            log.error("Failed to get stream of storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}, path:{}",
                    id, studyUID, seriesUID, instanceUID, extraParameters, path);
            throw new PacsOnePluginException("Failed to get stream", e);
        }
    }

    private Path getPath(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        String path = getPathString(studyUID, seriesUID, instanceUID, extraParameters);
        // An empty path and a path whose file does not exist on this host both end in the same
        // not-found exception, logged with the path that was tried.
        if (!path.isEmpty()) {
            Path filePath = Paths.get(path);
            if (filePath.toFile().exists()) {
                return filePath;
            }
        }
        log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, extra:{}, path:{}",
                id, studyUID, seriesUID, instanceUID, extraParameters, path);
        throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
    }

    /**
     * Example: with mappedPaths holding '/data' -> '/mnt/pacs', a stored path '/data/s1/a.dcm'
     * becomes '/mnt/pacs/s1/a.dcm'. The key's length is cut off and the value is prepended with no
     * separator added, so keys and values must agree on trailing slashes. A path that matches no
     * prefix is returned unchanged after a warning.
     */
    public String getPathString(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        String path = findInstance(studyUID, seriesUID, instanceUID, extraParameters);
        if (!path.isEmpty() && !mappedPaths.isEmpty()) {
            for (Map.Entry<String, String> loc : mappedPaths.entrySet()) {
                if (path.startsWith(loc.getKey())) {
                    return loc.getValue() + path.substring(loc.getKey().length());
                }
            }
            log.warn("Failed to remap:'{}' doesn't match configured prefixes {}", path, mappedPaths);
        }
        return path;
    }

    /**
     * Each call replaces all mappings, because the map is cleared before parsing; an empty value
     * leaves no remapping at all.
     */
    public void setMappedStorageLocation(String mappedStorageLocation) {
        this.mappedStorageLocation = mappedStorageLocation;
        mappedPaths.clear();
        if (CommonUtil.isEmpty(mappedStorageLocation)) {
            return;
        }
        // 'A|B' splits into two entries, each parsed separately. A string without '|' gives one
        // element and is parsed whole. String.split drops trailing empty pieces, so 'A|' also
        // yields one element, and the unsplit 'A|' is what gets passed on.
        String[] locations = mappedStorageLocation.split("\\|");
        if (locations.length > 1) {// try to parse locations delimited with '|'
            for (String location : locations) {
                CommonUtil.parseLocation(location, mappedPaths);
            }
        } else {
            CommonUtil.parseLocation(mappedStorageLocation, mappedPaths);
        }
        log.debug("Loaded mapped location:{}", mappedPaths);
    }

    /**
     * The path starts empty and allowAccessStudy starts as the allowView result. So when no row
     * matches and viewing is not allowed, the permission check fails before the empty-path check;
     * callers see the same not-found message either way.
     */
    private String findInstance(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        String filePath = "";
        boolean allowAccessStudy;
        // Any exception inside the session, including query and CommonUtil errors, is rethrown as
        // 'Failed to get SOP instance'.
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            String sql;
            final boolean allowView = CommonUtil.allowView(extraParameters);
            allowAccessStudy = allowView;
            // Without view permission the study entity is joined to fetch the privacy and
            // physician columns that allow needs. Its entity name comes from Config, so it is the
            // class that validate picked for the url.
            if (!allowView) {
                sql = "SELECT instance.path, study.isPrivate, study.referringPhysician, study.readingPhysician " +
                        "FROM " + getConfig().getStudyClass().getSimpleName() + " as study, SeriesEntity as series, InstanceEntity as instance " +
                        "WHERE series.studyUID = :studyUID AND study.studyUID = series.studyUID  AND series.seriesInstanceUID = :seriesUID " +
                        "AND instance.seriesUID = series.seriesInstanceUID AND instance.sopInstanceUID = :instanceUID";
            } else {
                // With view permission no study fields are needed, so only the series and instance
                // entities are joined.
                sql = "SELECT instance.path " +
                        "FROM SeriesEntity as series, InstanceEntity as instance " +
                        "WHERE series.studyUID = :studyUID AND series.seriesInstanceUID = :seriesUID " +
                        "AND instance.seriesUID = series.seriesInstanceUID AND instance.sopInstanceUID = :instanceUID ";
            }
            log.debug("Created query: {}", sql);
            // Only the first matching row is read; any further matches are ignored.
            try (ScrollableResults queryResults = session.createQuery(sql)
                    .setParameter("studyUID", studyUID)
                    .setParameter("seriesUID", seriesUID)
                    .setParameter("instanceUID", instanceUID)
                    .setReadOnly(true)
                    .setMaxResults(1)
                    .scroll(ScrollMode.FORWARD_ONLY)
            ) {
                if (queryResults.next()) {
                    filePath = CommonUtil.getData(queryResults, 0);
                    // Replaces the earlier allowView result with the decision based on this row.
                    allowAccessStudy = allow(allowView, queryResults, extraParameters, getConfig());
                }
            }
            session.getTransaction().commit();
        } catch (Exception e) {
            log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}"
                    , id, studyUID, seriesUID, instanceUID, extraParameters);
            throw new PacsOnePluginException("Failed to get SOP instance", e);
        }
        if (!allowAccessStudy) {
            log.error("Do not have permission to access SOP instance storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}",
                    id, studyUID, seriesUID, instanceUID, extraParameters);
            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
        if (filePath.isEmpty()) {
            log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}"
                    , id, studyUID, seriesUID, instanceUID, extraParameters);
            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
        return filePath;
    }

    /**
     * Column indexes 1 to 3 follow the select order isPrivate, referringPhysician,
     * readingPhysician. They exist only in the query used without view permission, which is why
     * the allowView case returns before any of them is read.
     */
    private static boolean allow(boolean allowView, ScrollableResults queryResults, PluginExtraParameters extraParameters, Config cfg) {
        if (allowView) { // check if view private study
            return true;
        }
        String encode = cfg.getEncoding();
        String encodeTo = cfg.getEncodingTo();
        // Boolean.parseBoolean gives true only for 'true' in any letter case; any other text,
        // including '1' or null, counts as not private.
        boolean isPrivate = Boolean.parseBoolean(CommonUtil.getData(queryResults, 1));
        // Physician names are converted with the configured encodings before CommonUtil.allowStudy
        // compares them.
        String referringPhysician = CommonUtil.getEncoded(CommonUtil.getData(queryResults, 2), encode, encodeTo);
        String readingPhysician = CommonUtil.getEncoded(CommonUtil.getData(queryResults, 3), encode, encodeTo);
        return CommonUtil.allowStudy(isPrivate, referringPhysician, readingPhysician, extraParameters);
    }

}

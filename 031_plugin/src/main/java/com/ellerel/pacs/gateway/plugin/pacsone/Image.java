/*
 * Finds the file behind one image instance, named by its study, series and SOP instance UIDs, and
 * returns it as a path or an open stream once the caller is allowed to see the study.
 * getImageInputStream and getImagePath pass through getPath, then getPathString, then
 * findInstance, which reads the stored path through a Hibernate session; getPathString then
 * rewrites the path's prefix using mappedPaths. Config is built from the fields on first use and
 * validated on every use, and that first build also reloads mappedPaths from
 * mappedStorageLocation. Query errors, denied access, an empty path and an absent file are all
 * reported as PacsOnePluginException.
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

import lombok.extern.slf4j.Slf4j;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

@Slf4j
public class Image implements ImageAPI {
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
     * LinkedHashMap keeps insertion order, and getPathString applies the first prefix that matches
     * in that order, so the order of entries in mappedStorageLocation decides which mapping wins
     * when prefixes overlap.
     */
    private Map<String, String> mappedPaths = new LinkedHashMap<>();
    /**
     * The same message is used for a denied study and for a missing instance, so a caller sees
     * both cases the same way; only the log lines differ.
     */
    private static final String INSTANCE_NOT_FOUND = "SOP instance not found";

    public Image() {
    }

    /**
     * The remaining settings, such as encodings and mappedStorageLocation, stay null here and are
     * passed to Config as they are.
     */
    public Image(String id, String url, String username, String password) {
        this.id = id;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        // The converted parameters are only used for the view and study access checks in
        // findInstance.
        return getInputStream(studyUID, seriesUID, instanceUID, CommonUtil.getParameters(extraParameters));
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID) {
        // Passing null leaves the access decision to what CommonUtil.allowView and allowStudy
        // return for null parameters.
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
     * cfg is built once from the current field values, but validate runs on every call. The first
     * build also calls setMappedStorageLocation, which clears and reparses mappedPaths, so any
     * mapping set before then is rebuilt from the field.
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
        // Called for its side effect: it fills cfg, which the next line reads, and without it cfg
        // could still be null.
        getConfig();
        return HibernateUtil.getSessionFactory(cfg.getId(), cfg.getUrl(), cfg.getUserName(), cfg.getPassword());
    }

    /**
     * The caller owns the returned stream and must close it. Exceptions thrown by getPath are
     * raised outside the try, so they pass through unwrapped; only failures to open the file are
     * wrapped here.
     */
    private InputStream getInputStream(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        Path path = getPath(studyUID, seriesUID, instanceUID, extraParameters);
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
        // An empty path skips Paths.get. Both an empty path and a file missing from disk end in
        // the same INSTANCE_NOT_FOUND error below.
        if (!path.isEmpty()) {
            Path filePath = Paths.get(path);
            if (filePath.toFile().exists()) {
                return filePath;
            }
        }
        log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, " +
                        "SOPInstanceUID:{}, extra:{}, path:{}",
                id, studyUID, seriesUID, instanceUID, extraParameters, path);
        throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
    }

    /**
     * Only the first matching prefix is applied, and only at the start of the path. For example, the
     * mapping "/data" to "/mnt/data" turns "/data/a/1.dcm" into "/mnt/data/a/1.dcm". If nothing
     * matches, the path is returned unchanged with a warning.
     */
    public String getPathString(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        String path = findInstance(studyUID, seriesUID, instanceUID, extraParameters);
        // Remapping is skipped when findInstance returned nothing or when no mappings are
        // configured.
        if (!path.isEmpty() && !mappedPaths.isEmpty()) {
            for (Map.Entry<String, String> loc : mappedPaths.entrySet()) {
                // This is a plain string prefix test, not a test on path segments: with the key
                // "/data", the path "/database/x" becomes "/mnt/database/x".
                if (path.startsWith(loc.getKey())) {
                    return loc.getValue() + path.substring(loc.getKey().length());
                }
            }
            log.warn("Failed to remap:'{}' doesn't match configured prefixes {}", path, mappedPaths);
        }
        return path;
    }

    public void setMappedStorageLocation(String mappedStorageLocation) {
        this.mappedStorageLocation = mappedStorageLocation;
        // Clearing first means a new value replaces the old mappings instead of adding to them; a
        // null or empty value leaves no mappings at all.
        mappedPaths.clear();
        if (mappedStorageLocation == null || mappedStorageLocation.isEmpty()) {
            return;
        }
        // The pipe is escaped because split takes a regex. A value with a single entry, including
        // one with a trailing pipe such as "a|", splits to one element because split drops
        // trailing empty strings, so the else branch parses the whole string as given.
        String[] locations = mappedStorageLocation.split("\\|");
        if (locations.length > 1) {
            for (String location : locations) {
                CommonUtil.parseLocation(location, mappedPaths);
            }
        } else {
            CommonUtil.parseLocation(mappedStorageLocation, mappedPaths);
        }
        log.debug("Loaded mapped location:{}", mappedPaths);
    }

    /**
     * Returns the stored path of the first matching row, or throws. When viewing is not generally
     * allowed, the query also selects the study's private flag and physicians so allow can decide
     * access per study. The permission and empty-path checks run after the session has closed.
     */
    private String findInstance(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters) {
        String filePath = "";
        boolean allowAccessStudy;
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            boolean allowView = CommonUtil.allowView(extraParameters);
            // Starting from allowView means that if no row matches and viewing is not allowed, the
            // denial branch fires before the empty-path branch. Both end in INSTANCE_NOT_FOUND.
            allowAccessStudy = allowView;
            String sql;
            if (!allowView) {
                sql = "SELECT instance.path, study.isPrivate, study.referringPhysician, " +
                        "study.readingPhysician FROM StudyEntity as study, SeriesEntity as series, " +
                        "InstanceEntity as instance WHERE series.studyUID = :studyUID AND study.studyUID = series.studyUID " +
                        " AND series.seriesInstanceUID = :seriesUID AND " +
                        "instance.seriesUID = series.seriesInstanceUID AND instance.sopInstanceUID = :instanceUID";
            } else {
                sql = "SELECT instance.path FROM SeriesEntity as series, InstanceEntity as " +
                        "instance WHERE series.studyUID = :studyUID AND " +
                        "series.seriesInstanceUID = :seriesUID AND instance.seriesUID = series.seriesInstanceUID " +
                        "AND instance.sopInstanceUID = :instanceUID ";

            }
            log.debug("Created query: {}", sql);
            try (ScrollableResults queryResults = session.createQuery(sql)
                    .setParameter("studyUID", studyUID)
                    .setParameter("seriesUID", seriesUID)
                    .setParameter("instanceUID", instanceUID)
                    .setReadOnly(true)
                    .setMaxResults(1)
                    .scroll(ScrollMode.FORWARD_ONLY)) {
                if (queryResults.next()) {
                    // Column 0 is instance.path in both queries. Columns 1 to 3 exist only in the
                    // restricted query and are read only inside allow.
                    filePath = CommonUtil.getData(queryResults, 0);
                    allowAccessStudy = allow(allowView, queryResults, extraParameters, getConfig());
                }
            }
            session.getTransaction().commit();
        } catch (Exception e) {
            log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}",
                    id, studyUID, seriesUID, instanceUID, extraParameters);
            throw new PacsOnePluginException("Failed to get SOP instance", e);
        }
        if (!allowAccessStudy) {
            log.error("Do not have permission to access SOP instance storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}",
                    id, studyUID, seriesUID, instanceUID, extraParameters);
            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
        if (filePath.isEmpty()) {
            log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}",
                    id, studyUID, seriesUID, instanceUID, extraParameters);
            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
        return filePath;
    }

    /**
     * Returns early when allowView is true, so columns 1 to 3, which the open query does not
     * select, are never read.
     */
    private static boolean allow(boolean allowView, ScrollableResults queryResults, PluginExtraParameters extraParameters, Config cfg) {
        if (allowView) {
            return true;
        }
        String encode = cfg.getEncoding();
        String encodeTo = cfg.getEncodingTo();
        // Boolean.parseBoolean treats only "true", in any case, as true; null or any other text
        // counts as not private.
        boolean isPrivate = Boolean.parseBoolean(CommonUtil.getData(queryResults, 1));
        // Physician names are converted from the configured encoding to encodingTo before
        // CommonUtil.allowStudy compares them with the caller's parameters.
        String referringPhysician = CommonUtil.getEncoded(CommonUtil.getData(queryResults, 2), encode, encodeTo);
        String readingPhysician = CommonUtil.getEncoded(CommonUtil.getData(queryResults, 3), encode, encodeTo);
        return CommonUtil.allowStudy(isPrivate, referringPhysician, readingPhysician, extraParameters);
    }
}

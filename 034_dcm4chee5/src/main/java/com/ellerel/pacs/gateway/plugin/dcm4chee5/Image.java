/*
 * Resolves an image instance, given by study, series and instance UIDs, to a file on disk, and can
 * open it as a stream. getImagePath first builds the Config from this object's fields. It then
 * asks the database, through Hibernate, for the instance's storage ID and relative path. It maps
 * that storage ID to a base directory parsed from the config's storage string, joins and
 * URL-decodes the two, and checks that the file exists. The storage map is parsed once and cached
 * on this object. Errors along the path are thrown as Dcm4chee5PluginException after logging.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.types.LocationData;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.internal.util.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image extends BaseAPI implements ImageAPI {

    private static final Logger log = LoggerFactory.getLogger(Image.class);

    /**
     * Raw settings that initConfig copies into the Config on first use; id is also written into
     * the log messages.
     */
    private String pacsVersion;
    private String id;
    private String url;
    private String username;
    private String password;
    private String storage;
    private String encoding;
    private String encodingTo;
    private Boolean aggregateDataByDatabase;
    /**
     * Maps storage ID to base directory and is filled from the config's storage string on the
     * first lookup; LinkedHashMap keeps the configured order.
     */
    private final Map<String, String> storageList = new LinkedHashMap<>();

    /**
     * Config is built from the fields only when absent, but validate runs on every call, so each
     * request rechecks the settings.
     */
    private void initConfig() {
        if (getConfigData() == null) {
            setConfig(pacsVersion, id, url, username, password, storage);
            setConfig(encoding, encodingTo, aggregateDataByDatabase);
            log.debug("Loaded config:{}", getConfigData());
        }
        getConfigData().validate();
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        return getImageInputStream(studyUID, seriesUID, instanceUID);
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID) {
        // getImagePath has already checked that the file exists, yet the open can still fail, for
        // example if the file is removed in between; any such exception is wrapped.
        Path filePath = getImagePath(studyUID, seriesUID, instanceUID);
        try {
            return Files.newInputStream(filePath);
        } catch (Exception e) {
            log.error(
                "Failed to open stream for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
                id, studyUID, seriesUID, instanceUID, filePath
            );
            throw new Dcm4chee5PluginException("Failed to access file", e);
        }
    }

    @Override
    public Path getImagePath(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        return getImagePath(studyUID, seriesUID, instanceUID);
    }

    @Override
    public Path getImagePath(String studyUID, String seriesUID, String instanceUID) {
        // The Config must exist before getLocation, which needs it to obtain the session factory.
        initConfig();
        LocationData location = getLocation(studyUID, seriesUID, instanceUID);
        String storagePath = getStorage(location.getStorageId());
        // Path.resolve joins the database path onto the storage root, e.g. root /data/fs1 and path
        // aa/bb/img give /data/fs1/aa/bb/img; an absolute database path would replace the root.
        String path = Paths.get(storagePath).resolve(location.getPath()).toString();
        Path filePath = null;
        try {
            // Decoding runs after joining, so escapes in either the root or the stored path become
            // literal characters: %20 becomes a space, and '+' also becomes a space. UTF-8 is
            // always supported by the JVM, so the catch only satisfies the checked exception.
            filePath = Paths.get(URLDecoder.decode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error(
                "Failed to decode storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
                id, studyUID, seriesUID, instanceUID, path
            );
            throw new Dcm4chee5PluginException("Failed to decode file path", e);
        }
        if (!filePath.toFile().exists()) {
            log.error(
                "File not found for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
                id, studyUID, seriesUID, instanceUID, filePath
            );
            throw new Dcm4chee5PluginException("File not found");
        }
        log.debug(
            "Founded SOP Instance storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}",
            id, studyUID, seriesUID, instanceUID, filePath
        );
        return filePath;
    }

    /**
     * Finds the storage ID and relative path by joining study, series, instance and location on
     * their keys.
     */
    private LocationData getLocation(String studyUID, String seriesUID, String instanceUID) {
        studyUID = CommonUtil.getStringVal(studyUID);
        seriesUID = CommonUtil.getStringVal(seriesUID);
        instanceUID = CommonUtil.getStringVal(instanceUID);
        // All three UIDs must be non-empty after getStringVal; otherwise no query runs.
        if (studyUID.isEmpty() || seriesUID.isEmpty() || instanceUID.isEmpty()) {
            log.error(
                "Missing data for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}",
                id, studyUID, seriesUID, instanceUID
            );
            throw new Dcm4chee5PluginException("SOP Instance UID not found");
        }

        // Stays unfilled when no row matches; the path check after the session handles that case.
        LocationData location = new LocationData();
        try (Session session = DBConnect.getSessionFactory(getConfigData()).openSession()) {
            session.getTransaction().begin();
            String sql = "SELECT location.storageId, location.path " +
                "FROM StudyEntity as study, SeriesEntity as series, InstanceEntity as instance, LocationEntity as location " +
                "WHERE study.studyUID = :studyUID " +
                "AND series.studyFk = study.pk " +
                "AND series.seriesInstanceUID = :seriesUID " +
                "AND instance.seriesFk = series.pk " +
                "AND instance.sopInstanceUID = :instanceUID " +
                "AND location.instanceFk = instance.pk";
            // setMaxResults(1) with no ORDER BY means an instance stored in several locations
            // returns whichever row the database yields first.
            try (ScrollableResults results =
                session.createQuery(sql)
                .setParameter("studyUID", studyUID)
                .setParameter("seriesUID", seriesUID)
                .setParameter("instanceUID", instanceUID)
                .setMaxResults(1)
                .scroll(ScrollMode.FORWARD_ONLY)
            ) {
                if (results.next()) {
                    location.setStorageId(CommonUtil.getData(results, 0));
                    location.setPath(CommonUtil.getData(results, 1));
                }
            }
            session.getTransaction().commit();

        } catch (Exception e) {
            log.error(
                "Failed to find SOP instance for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}",
                id, studyUID, seriesUID, instanceUID
            );
            throw new Dcm4chee5PluginException("Failed to find SOP instance", e);
        }
        if (location.getPath().isEmpty()) {
            log.error(
                "Failed to find SOP instance for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}",
                id, studyUID, seriesUID, instanceUID
            );
            throw new Dcm4chee5PluginException("SOP Instance UID not found");
        }
        log.debug(
            "Founded SOP Instance storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, location:{}",
            id, studyUID, seriesUID, instanceUID, location
        );
        return location;
    }

    private String getStorage(String storageId) {
        // Parsing runs only while the map is empty; a successful parse always adds at least one
        // entry, so it happens once.
        if (storageList.isEmpty()) {
            parseStorage();
        }
        // A null or empty ID, or one missing from the map, is an error; there is no fallback
        // storage.
        if (!StringHelper.isEmpty(storageId) && storageList.containsKey(storageId)) {
            return storageList.get(storageId);
        }
        log.debug("Storage item not found: {}", storageId);
        throw new Dcm4chee5PluginException("Storage item not found " + storageId);
    }

    /**
     * Expects id=path pairs separated by ';', e.g. "fs1=/data/a;fs2=/data/b" gives fs1→/data/a and
     * fs2→/data/b.
     */
    private void parseStorage() {
        storageList.clear();
        String storageData = getConfigData().getStorage();
        // An empty storage string splits into one empty item, which fails the pair check below;
        // trailing ';' characters are dropped by split.
        String[] items = storageData.split(";");
        for (String item : items) {
            String[] pair = item.split("=");
            // A path containing '=' splits into more than two parts and is rejected, and so is an
            // empty item from ';;'.
            if (pair.length != 2 || pair[0].isEmpty() || pair[1].isEmpty()) {
                throw new Dcm4chee5PluginException("Invalid storage item " + item);
            }
            // A repeated ID keeps its first position in the map but takes the later path.
            storageList.put(pair[0], pair[1]);
        }
    }
}

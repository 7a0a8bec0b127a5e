/*
 * Maps a study, series and instance UID triple to a DICOM file on disk and opens or returns that
 * file. getImageInputStream and getImagePath both go through getInstancePath. getInstancePath
 * first checks a five-minute cache. On a miss it reads the dicom.ini lines, which are kept per
 * configuration id. It then queries the database for every image in the whole study and caches a
 * file path for each one before looking the triple up again. As a result, one miss fills the cache
 * for all later requests in that study until the entries expire.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;
import com.ellerel.pacs.gateway.plugin.conquest.utils.HibernateUtil;

import jakarta.persistence.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    private static final String IMAGE_NOT_FOUND = "Image not found";

    /**
     * Lines of dicom.ini, keyed by configuration id; entries are never removed, so a file change
     * needs a new Image object.
     */
    private final Map<String, List<String>> iniData = new HashMap<>();
    private final PluginConfiguration pluginConfiguration;
    /**
     * Keys come from makePathKey and values are full file paths as strings; each entry expires
     * five minutes after it was written, not after it was last read.
     */
    private final Cache<String, String> instancePaths;

    public Image(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        this.instancePaths = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build();
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        // No existence check here, so a missing file surfaces from Files.newInputStream as an
        // IOException and is rethrown as ConquestPluginException.
        Path filePath = getInstancePath(studyUid, seriesUid, instanceUid);

        try {
            LOG.debug("Retrieving image: {}", filePath);
            return Files.newInputStream(filePath);
        } catch (IOException e) {
            LOG.error("Could not get InputStream for:{}/{}/{} for path: {}", studyUid, seriesUid, instanceUid, filePath, e);
            throw new ConquestPluginException("Could not get InputStream");
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        Path filePath = getInstancePath(studyUid, seriesUid, instanceUid);
        // getInstancePath only proves a database row exists, so this checks the file itself before
        // handing the path out.
        if (!filePath.toFile().exists()) {
            LOG.error("File do not exist:{}/{}/{} path:{}", studyUid, seriesUid, instanceUid, filePath);
            throw new ConquestPluginException(IMAGE_NOT_FOUND);
        }

        return filePath;
    }

    public Path getInstancePath(String studyUid, String seriesUid, String instanceUid) {
        // UIDs are checked before any lookup, and they also become parts of the cache key.
        if (CommonUtils.isBadUid(studyUid) || CommonUtils.isBadUid(seriesUid) || CommonUtils.isBadUid(instanceUid)) {
            LOG.error("Invalid UID in study, series, instance for storageID: {} by study UID: {}, series UID: {}, instance UID: {}", pluginConfiguration.getId(), studyUid, seriesUid, instanceUid);
            throw new ConquestPluginException("Invalid UID");
        }

        String path;
        // The cache monitor serializes every miss across all studies; a second thread asking for
        // the same study waits here and then finds the entries the first thread stored.
        synchronized (instancePaths) {
            path = instancePaths.getIfPresent(makePathKey(studyUid, seriesUid, instanceUid));
            if (CommonUtils.isEmpty(path)) {
                if (CommonUtils.isEmpty(pluginConfiguration.getPathToDicomIni())) {
                    LOG.error("pathToDicomIni variable not set");
                    throw new ConquestPluginException("pathToDicomIni variable not set");
                }

                // Read only on a miss, so a missing pathToDicomIni is reported only when the cache
                // cannot answer.
                List<String> iniAttributes = getIniData(pluginConfiguration.getId(), pluginConfiguration.getPathToDicomIni());

                // For a DBF database, only the per-series load runs; any other database uses the
                // joined-query load.
                if (pluginConfiguration.getUrl().contains("jdbc:dbf")) {
                    cacheDBFPaths(studyUid, iniAttributes);
                } else {
                    cachePaths(studyUid, iniAttributes);
                }

                // A second lookup after the study load; rows skipped for empty fields, or
                // instances not in the study, still end in IMAGE_NOT_FOUND.
                path = instancePaths.getIfPresent(makePathKey(studyUid, seriesUid, instanceUid));
                if (CommonUtils.isEmpty(path)) {
                    LOG.error("Image not found:{}/{}/{}", studyUid, seriesUid, instanceUid);
                    throw new ConquestPluginException(IMAGE_NOT_FOUND);
                }
            }
        }
        Path filePath = Paths.get(path);
        LOG.debug("Instance:{}/{}/{}, path:{}", studyUid, seriesUid, instanceUid, filePath);
        return filePath;
    }

    public void cacheDBFPaths(String studyUid, List<String> iniData) {

        // getCurrentSession returns the session bound to this thread (see the thread-local context
        // in HibernateUtil), and try-with-resources closes it on every path.
        try (Session session = HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(), pluginConfiguration.getUsername(),
                pluginConfiguration.getPassword()).getCurrentSession()) {
            session.getTransaction().begin();

            // Series UIDs are gathered and the first cursor is closed before the per-series
            // queries start, so only one cursor is open at a time.
            List<String> series = new ArrayList<>();

            Query<Tuple> seriesQuery = session.createNativeQuery("SELECT series.SeriesInst FROM DICOMSeries series WHERE series.StudyInsta = :studyUid", Tuple.class)
                    .setParameter("studyUid", studyUid);
            try (ScrollableResults<Tuple> queryResults = seriesQuery.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                while (queryResults.next()) {
                    String uid = CommonUtils.getData(queryResults.get(), 0);
                    if (!CommonUtils.isEmpty(uid)) {
                        series.add(uid);
                    }
                }
            }

            for (String uid : series) {
                Query<Tuple> query = session.createNativeQuery("SELECT image.ObjectFile, image.DeviceName, image.SOPInstanc FROM DICOMImages image WHERE image.SeriesInst = :seriesUid", Tuple.class)
                        .setParameter("seriesUid", uid);
                try (ScrollableResults<Tuple> queryResults = query.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                    while (queryResults.next()) {
                        Tuple data = queryResults.get();
                        String imageName = CommonUtils.getData(data, 0);
                        String deviceName = CommonUtils.getData(data, 1);
                        String imageUid = CommonUtils.getData(data, 2);
                        if (CommonUtils.isEmpty(uid) || CommonUtils.isEmpty(deviceName) || CommonUtils.isEmpty(imageName) || CommonUtils.isEmpty(imageUid)) {
                            continue;
                        }
                        // A missing storage device or bad name in cachePath aborts the whole study
                        // load, not just this image.
                        cachePath(deviceName, imageName, studyUid, uid, imageUid, iniData);
                    }
                }
            }
            session.getTransaction().commit();
        } catch (ConquestPluginException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to cache study: {}", studyUid, e);
            throw new ConquestPluginException("Failed to get instance");
        }
    }

    public void cachePaths(String studyUid, List<String> iniData) {

        try (Session session = HibernateUtil.getSessionFactory(pluginConfiguration.getId(), pluginConfiguration.getUrl(), pluginConfiguration.getUsername(),
                pluginConfiguration.getPassword()).getCurrentSession()) {
            session.getTransaction().begin();

            // One joined query returns every image of the study together with its series UID, so
            // no per-series round trips are needed.
            Query<Tuple> query = session.createNativeQuery("SELECT image.ObjectFile, image.DeviceName, image.SOPInstanc, series.SeriesInst FROM DICOMStudies study    JOIN DICOMSeries series ON series.StudyInsta = study.StudyInsta    JOIN DICOMImages image ON image.SeriesInst = series.SeriesInst WHERE study.StudyInsta = :studyUid", Tuple.class)
                    .setParameter("studyUid", studyUid);
            try (ScrollableResults<Tuple> queryResults = query.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                while (queryResults.next()) {
                    Tuple data = queryResults.get();
                    String imageName = CommonUtils.getData(data, 0);
                    String deviceName = CommonUtils.getData(data, 1);
                    String imageUid = CommonUtils.getData(data, 2);
                    String seriesUid = CommonUtils.getData(data, 3);
                    if (CommonUtils.isEmpty(seriesUid) || CommonUtils.isEmpty(deviceName) || CommonUtils.isEmpty(imageName) || CommonUtils.isEmpty(imageUid)) {
                        continue;
                    }
                    cachePath(deviceName, imageName, studyUid, seriesUid, imageUid, iniData);
                }
            }
            session.getTransaction().commit();
        } catch (ConquestPluginException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to cache study: {}", studyUid, e);
            throw new ConquestPluginException("Failed to get instance");
        }
    }

    private void cachePath(String deviceName, String imageName, String studyUid, String seriesUid, String instanceUid, List<String> iniData) {
        Path filePath = getStoragePath(deviceName, iniData);

        // Runs before any re-encoding, on the name exactly as read from the database.
        CommonUtils.testEncoding(pluginConfiguration.getEncodingFTest(), filePath, imageName);

        // Re-encoding from encodingF to encodingFTo happens only when a target encoding is
        // configured.
        if (!CommonUtils.isEmpty(pluginConfiguration.getEncodingFTo())) {
            imageName = CommonUtils.getEncoded(imageName, pluginConfiguration.getEncodingF(), pluginConfiguration.getEncodingFTo());
        }
        // The image name is resolved against the device directory from dicom.ini, which gives the
        // full path that is stored.
        instancePaths.put(makePathKey(studyUid, seriesUid, instanceUid), filePath.resolve(CommonUtils.updatePathSeparators(imageName)).toString());
    }

    private Path getStoragePath(String deviceName, List<String> iniData) {
        // Inserts "Device" after the first three characters, so "MAG0" becomes "MAGDevice0"; a
        // name shorter than three characters throws here, and the catch in the calling load wraps
        // it.
        String deviceItem = deviceName.substring(0, 3) + "Device" + deviceName.substring(3);
        LOG.debug("Parsed storage device name: {}", deviceItem);

        // The first ini line containing the built name wins, and the value is everything after its
        // first '='.
        for (String line : iniData) {
            if (line.contains(deviceItem)) {
                return Paths.get(CommonUtils.updatePathSeparators(line.substring(line.indexOf('=') + 1))).normalize();
            }
        }
        LOG.error("Could not find storage device: {} in {}", deviceItem, pluginConfiguration.getPathToDicomIni());
        throw new ConquestPluginException("Could not find storage device");
    }

    /**
     * Synchronized on the instance so that two threads cannot both read and store the file for the
     * same id.
     */
    public synchronized List<String> getIniData(String pacsId, String pathToDicomIni) {
        List<String> result = iniData.get(pacsId);

        if (result != null) {
            return result;
        }

        result = new ArrayList<>();

        try (BufferedReader br = Files.newBufferedReader(Paths.get(pathToDicomIni))) {
            String line;
            while ((line = br.readLine()) != null) {
                result.add(line);
            }
        } catch (IOException e) {
            LOG.error("Could not read: {}", pathToDicomIni, e);
            throw new ConquestPluginException("Could not read dicom.ini file");
        }

        iniData.put(pacsId, result);
        return result;
    }

    private static String makePathKey(String studyUid, String seriesUid, String instanceUid) {
        // For example "1.2", "3.4", "5.6" gives "1.2_3.4_5.6".
        return studyUid + "_" + seriesUid + "_" + instanceUid;
    }
}

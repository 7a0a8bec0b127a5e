/*
 * Resolves a DICOM instance, given by study, series and instance UIDs, to a file on disk and opens
 * it for reading. The database URL picks the lookup: a URL containing jdbc:dbf uses two
 * single-entity queries, and any other URL uses one joined query. Both return a file name and
 * device name through a Hibernate session. The device name is mapped to a storage root read from
 * the ini file at pathToDicomIni, whose lines are cached per plugin id in a static map shared by
 * all instances. The file name, optionally re-encoded, is then resolved against that root, and
 * failures surface as ConquestPluginException.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;
import com.ellerel.pacs.gateway.plugin.conquest.utils.HibernateUtil;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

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

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ImageAPI.getImageInputStream method
 */
public class Image implements ImageAPI {
    
    private static final Logger log = LoggerFactory.getLogger(Image.class);
    private static final String SERIES_UID = "seriesUid";
    /**
     * The same message is used for a missing database row and for a missing file, so callers
     * cannot tell the two apart by message.
     */
    private static final String IMAGE_NOT_FOUND = "Image not found";
    /**
     * plugin id
     */
    private String id;
    /**
     * database connection address parameter.
     */
    private String url;
    /**
     * database connection user name.
     */
    private String username;
    /**
     * database connection user password.
     */
    private String password;
    /**
     * source encoding of file names
     */
    private String encodingF;
    /**
     * encoding to convert file names to
     */
    private String encodingFTo;
    /**
     * whether the file name encoding is tested
     */
    private Boolean encodingFTest;


    private String pathToDicomIni;
    

    /**
     * Cache of ini file lines keyed by plugin id; it is static, so it outlives instances, and it
     * is read and written only inside the synchronized getIniData.
     */
    private static final Map<String, List<String>> iniData = new HashMap<>();

    public Image() {
    }

    /**
     * Leaves encodingF, encodingFTo and encodingFTest null; they are not set by either
     * constructor.
     */
    public Image(String id, String url, String username, String password, String pathToDicomIni) {
        this.id = id;
        this.url = url;
        this.username = username;
        this.password = password;
        this.pathToDicomIni = pathToDicomIni;
    }

    /**
     * ExtraParameters is ignored; the call behaves exactly like the three-argument form.
     */
    public InputStream getImageInputStream(
        String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters
    ) {
        return getImageInputStream(studyUid, seriesUid, imageUid);
    }

    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid) {
        Path imagePath = getImagePath(studyUid, seriesUid, imageUid);
        try {
            log.debug("Retrieving image: {}", imagePath);
            // The opened stream is handed to the caller, who owns it and must close it.
            return Files.newInputStream(imagePath);
        } catch (IOException error) {
            log.error("Could not get InputStream for:{}/{}/{} for path: {}", studyUid, seriesUid, imageUid, imagePath,
                error);
            throw new ConquestPluginException("Could not get InputStream");
        }
    }

    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return getImagePath(studyUid, seriesUid, imageUid);
    }

    public Path getImagePath(String studyUid, String seriesUid, String imageUid) {
        if (url.contains("jdbc:dbf")) {
            return getDBFPath(studyUid, seriesUid, imageUid);
        } else {
            return getPath(studyUid, seriesUid, imageUid);
        }
    }

    /**
     * DBF
     */
    public Path getDBFPath(String studyUid, String seriesUid, String imageUid) {
        String imageName = "";
        String deviceName = "";
        String seriesUID = "";
        try (
            Session session = HibernateUtil.getSessionFactory(id, url, username, password).getCurrentSession()
        ) {
            session.getTransaction().begin();
            // The first query only confirms that the series belongs to the given study; its single
            // selected value is tested for emptiness later.
            Query<?> query = session.createQuery(
                "select series.seriesUID from SeriesEntity as series " +
                    "where series.seriesUID = :seriesUid AND series.studyUID = :studyUid ")
                .setParameter("studyUid", studyUid)
                .setParameter(SERIES_UID, seriesUid);
            try (
                ScrollableResults results = query.setReadOnly(true).setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY);
            ) {
                // With setMaxResults(1) and a single next(), only the first matching row is read;
                // when there is no row, the values keep their empty-string starting values.
                if (results.next()) {
                    seriesUID = CommonUtils.getData(results, 0);
                }
            }
            // The image row is matched by series and instance only; the study link depends on the
            // first query having returned a row.
            query = session.createQuery(
                "select image.filename, image.deviceName from ImageEntity as image " +
                    "where image.seriesUID = :seriesUid AND image.instanceUID = :imageUid ")
                .setParameter(SERIES_UID, seriesUid)
                .setParameter("imageUid", imageUid);
            try (
                ScrollableResults results = query.setReadOnly(true).setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY);
            ) {
                if (results.next()) {
                    imageName = CommonUtils.getData(results, 0);
                    deviceName = CommonUtils.getData(results, 1);
                }
            }
            session.getTransaction().commit();
        } catch (Exception error) {
            log.error("Failed to get instance path: {}/{}/{}, {}, {}", studyUid, seriesUid, imageUid, deviceName, imageName,
                error);
            throw new ConquestPluginException("Failed to get instance");
        }
        
        log.debug("ImageEntity: {}/{}/{}, {}, {}", studyUid, seriesUid, imageUid, deviceName, imageName);
        // This check sits after the try block so that its not-found exception is not caught and
        // rewrapped as "Failed to get instance".
        if (CommonUtils.isEmpty(seriesUID) || CommonUtils.isEmpty(deviceName) || CommonUtils.isEmpty(imageName)) {
            log.error("Image not found:{}/{}/{} with deviceName:{}, imageName:{}", studyUid, seriesUid, imageUid, deviceName, imageName);
            throw new ConquestPluginException(IMAGE_NOT_FOUND);
        }
        
        return getPath(deviceName, imageName, studyUid, seriesUid, imageUid);
    }

    /**
     * Looks up the image with a joined study, series and image query
     */
    public Path getPath(String studyUid, String seriesUid, String imageUid) {
        String imageName = "";
        String deviceName = "";
        try (
            Session session = HibernateUtil.getSessionFactory(id, url, username, password).getCurrentSession()
        ) {
            session.getTransaction().begin();
            // Joining the three entities on the UIDs means a row comes back only when study,
            // series and image all match together.
            Query<?> query = session.createQuery(
                "select image.filename, image.deviceName from StudyEntity as study, SeriesEntity as series, ImageEntity as image " +
                    "where study.studyUID = :studyUid AND series.studyUID = :studyUid AND series.seriesUID = :seriesUid " +
                    "AND image.seriesUID = :seriesUid AND image.instanceUID = :imageUid ")
                .setParameter("studyUid", studyUid)
                .setParameter(SERIES_UID, seriesUid)
                .setParameter("imageUid", imageUid);
            try (
                ScrollableResults results = query.setReadOnly(true).setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY);
            ) {
                if (results.next()) {
                    imageName = CommonUtils.getData(results, 0);
                    deviceName = CommonUtils.getData(results, 1);
                }
            }
            session.getTransaction().commit();
        } catch (Exception error) {
            // Any exception from the session factory, transaction or queries is logged with its
            // cause and replaced by ConquestPluginException.
            log.error("Failed to get instance path: {}/{}/{}", studyUid, seriesUid, imageUid, error);
            throw new ConquestPluginException("Failed to get instance");
        }
        
        if (CommonUtils.isEmpty(deviceName) || CommonUtils.isEmpty(imageName)) {
            log.error("Image not found:{}/{}/{} with deviceName:{}, imageName:{}", studyUid, seriesUid, imageUid, deviceName, imageName);
            throw new ConquestPluginException(IMAGE_NOT_FOUND);
        }
    
        return getPath(deviceName, imageName, studyUid, seriesUid, imageUid);
    }
    
    /**
     * Returns: Base storage device path + Image file name. Has logic to handle UNICODE file names.
     */
    private Path getPath(String deviceName, String imageName, String studyUid, String seriesUid, String imageUid) {
        Path filePath = getStoragePath(deviceName);
        // testEncoding receives the name exactly as stored in the database, before any conversion
        // below.
        CommonUtils.testEncoding(encodingFTest, filePath, imageName);
        // Converts from encodingF to encodingFTo, and only when a target encoding is configured;
        // the converted name is what gets resolved and logged.
        if (!CommonUtils.isEmpty(encodingFTo)) { // convert the file name encoding
            imageName = CommonUtils.getEncoded(imageName, encodingF, encodingFTo);
        }
        filePath = filePath.resolve(CommonUtils.updatePathSeparators(imageName));
        
        // Checking existence here turns a database row pointing at a deleted file into
        // IMAGE_NOT_FOUND, rather than an IOException later in Files.newInputStream.
        if (!filePath.toFile().exists()) {
            log.error("File do not exist:{}/{}/{} with deviceName:{}, imageName:{}, path:{}", studyUid, seriesUid, imageUid, deviceName, imageName, filePath);
            throw new ConquestPluginException(IMAGE_NOT_FOUND);
        }
        
        log.debug("Image:{}/{}/{}, deviceName:{}, imageName:{}, path:{}", studyUid, seriesUid, imageUid, deviceName, imageName, filePath);
        return filePath;
    }

    /**
     * Returns: Base storage device path parsed from ini file
     */
    private Path getStoragePath(String deviceName) {
        // Inserts Device after the first three characters, e.g. MAG0 becomes MAGDevice0. A name
        // shorter than three characters makes substring throw StringIndexOutOfBoundsException.
        String deviceItem =  deviceName.substring(0, 3) + "Device" + deviceName.substring(3);
        log.debug("Parsed storage device name: {}", deviceItem);
        
        if (CommonUtils.isEmpty(pathToDicomIni)) {
            log.error("pathToDicomIni variable not set");
            throw new ConquestPluginException("pathToDicomIni variable not set");
        }
        
        // Lines come from the per-id cache, which is never cleared here, so later edits to the ini
        // file are not picked up.
        List<String> data = getIniData(id, pathToDicomIni);
        for (String line: data) {
            // The first line containing the device item anywhere wins, and the text after the
            // first '=' is the root, e.g. MAGDevice0=C:/data/ gives C:/data/. A line without '='
            // yields the whole line, since indexOf returns -1 and -1 + 1 is 0.
            if (line.contains(deviceItem)) {
                return Paths.get(CommonUtils.updatePathSeparators(line.substring(line.indexOf('=') + 1))).normalize();
            }
        }
        
        log.error("Could not find storage device: {} in {}", deviceItem, pathToDicomIni);
        throw new ConquestPluginException("Could not find storage device");
    }

    /**
     * Synchronized on the class so that concurrent first calls read the file only once. The key is
     * pacsId alone, so a later call with the same id but another path returns the first file's
     * lines. A read failure throws before put, so nothing is cached and the next call retries.
     */
    public static synchronized List<String> getIniData(String pacsId, String pathToDicomIni) {
        List<String> result = iniData.get(pacsId);
        if (result != null) {
            return result;
        }
        
        result = new ArrayList<>();
        try (
            BufferedReader br = Files.newBufferedReader(Paths.get(pathToDicomIni));
        ) {
            String line;
            while ((line = br.readLine()) != null) {
                result.add(line);
            }
        } catch (IOException error) {
            log.error("Could not read: {}", pathToDicomIni, error);
            throw new ConquestPluginException("Could not read dicom.ini file");
        }
        
        iniData.put(pacsId, result);
        return result;
    }
}

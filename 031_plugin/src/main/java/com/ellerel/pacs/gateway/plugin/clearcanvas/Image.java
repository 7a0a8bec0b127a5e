/*
 * Locates and opens a DICOM image file for a study, series and instance UID by reading storage
 * folders from a database through a Hibernate session. getConfig turns the constructor's settings
 * into a Config on first use and validates them; HibernateUtils then builds the session factory
 * from that Config. getImagePath queries the filesystem, partition and study folders and joins
 * them with the UIDs into a file path. It then checks that the path stays in the series folder,
 * remaps its prefix through Config and confirms the file exists. getImageInputStream opens that
 * path.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.pacs.gateway.plugin.clearcanvas.util.CommonUtil;
import com.ellerel.pacs.gateway.plugin.clearcanvas.util.HibernateUtils;
import com.ellerel.pacs.gateway.sdk.ImageAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
    private String mappedStorageLocation;
    /**
     * Not assigned by either constructor; it is passed to Config as it stands when getConfig first
     * runs.
     */
    private Boolean strictSearchIsEnabled;
    /**
     * Built once by getConfig and reused. getImagePath reads it directly and relies on the earlier
     * getSessionFactory call having set it.
     */
    private Config configData;

    /**
     * Standard constructor
     */
    public Image() {
    }

    /**
     * Configuration constructor
     *
     * @param storageId storage identifier
     * @param url   database connection address
     * @param userName database connection user name
     * @param password database connection user password
     * @param mappedStorageLocation file path prefix remapping as "from=to" pairs separated by '|'
     */
    public Image(String storageId, String url, String userName, String password, String mappedStorageLocation) {
        this.id = storageId;
        this.url = url;
        this.username = userName;
        this.password = password;
        this.mappedStorageLocation = mappedStorageLocation;
    }

    private Config getConfig() {
        // Built on the first call from the fields' current values; later changes to those fields
        // are not seen.
        if (configData == null) {
            configData = new Config(id, url, username, password, mappedStorageLocation, strictSearchIsEnabled);
            log.debug("Loaded config {}", configData);
            configData.validate();
        }
        return configData;
    }

    private SessionFactory getSessionFactory() {
        return HibernateUtils.getSessionFactory(getConfig());
    }


    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID) {
        Path filePath = getImagePath(studyUID, seriesUID, instanceUID);
        try {
            // The caller owns the returned stream and must close it.
            return Files.newInputStream(filePath);
        } catch (IOException e) {
            log.error("Failed to open stream for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}", id, studyUID, seriesUID, instanceUID, filePath);
            throw new ClearCanvasPluginException("Failed to open stream", e);
        }
    }

    @Override
    public Path getImagePath(String studyUID, String seriesUID, String instanceUID) {
        // All three UIDs are required, and an empty one fails before any database work.
        if (CommonUtil.isEmpty(studyUID)  || CommonUtil.isEmpty(seriesUID) || CommonUtil.isEmpty(instanceUID)) {
            log.error("Invalid parameter(s) studyUID:{}, seriesUID:{}, instanceUID:{} for storageID:{}", studyUID, seriesUID, instanceUID, id);
            throw new ClearCanvasPluginException("Invalid parameter(s)");
        }
        Path filePath = null;
        // The session is closed by try-with-resources even when the query or the checks throw.
        try (Session session = getSessionFactory().openSession()) {
            session.getTransaction().begin();
            String sql = "SELECT fs.filesystemPath, sp.partitionFolder, fss.studyFolder " +
                         "FROM StudyEntity s, SeriesEntity sr, StudyStorageEntity ss, ServerPartitionEntity sp, FileSystemStudyStorageEntity fss, FilesystemEntity fs " +
                         "WHERE s.studyUID=:studyUID AND sr.studyGUID=s.guid AND sr.seriesUID=:seriesUID AND ss.guid=s.studyStorageGUID AND sp.guid=ss.serverPartitionGUID " +
                         "AND fss.studyStorageGUID=ss.guid AND fs.guid=fss.filesystemGUID";

            // The query reads at most one read-only, forward-only row. The series condition only
            // ties the series to the study, since every selected folder comes from study storage.
            try (ScrollableResults sr = session.createQuery(sql)
                    .setParameter("studyUID", studyUID)
                    .setParameter("seriesUID", seriesUID)
                    .setReadOnly(true)
                    .setMaxResults(1)
                    .scroll(ScrollMode.FORWARD_ONLY)) {

                String filesystemPath = "";
                String partitionFolder = "";
                String studyFolder = "";

                // With no row the three strings stay empty and filePath stays null, so the method
                // ends with "SOP instance not found".
                if (sr.next()) {
                    filesystemPath = CommonUtil.getData(sr, 0);
                    partitionFolder = CommonUtil.getData(sr, 1);
                    studyFolder = CommonUtil.getData(sr, 2);
                }
                session.getTransaction().commit();

                if (!CommonUtil.isEmpty(filesystemPath) && !CommonUtil.isEmpty(partitionFolder) && !CommonUtil.isEmpty(studyFolder)) {
                    // Backslashes stored in the database become the platform separator before
                    // joining, so "D:\fs" on Unix becomes "D:/fs".
                    filesystemPath = filesystemPath.replace("\\", File.separator);
                    // Yields filesystemPath/partitionFolder/studyFolder/studyUID/seriesUID, and
                    // the file is instanceUID + ".dcm" inside it.
                    Path seriesFolder = Paths.get(filesystemPath, partitionFolder, studyFolder, studyUID, seriesUID).normalize();
                    filePath = seriesFolder.resolve(instanceUID + ".dcm").normalize();
                    // After normalize, an instanceUID such as "../x" or one holding a separator
                    // puts the file outside the series folder itself, so the parent comparison
                    // rejects it.
                    if (!seriesFolder.equals(filePath.getParent())) {
                        log.error("Invalid parameter instanceUID:{} for storageID:{}, studyUID:{}, seriesUID:{}", instanceUID, id, studyUID, seriesUID);
                        throw new ClearCanvasPluginException("Invalid parameter(s)");
                    }
                    // Remapping happens after the folder check, so the prefix swap can move the
                    // file to another root.
                    filePath = configData.resolveImagePath(filePath);
                }
            }
        } catch (Exception e) {
            // This catch also wraps the exceptions thrown above, so callers see "Failed to get SOP
            // instance" with the original exception as the cause.
            log.error("Failed to get SOP instance storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}", id, studyUID, seriesUID, instanceUID);
            throw new ClearCanvasPluginException("Failed to get SOP instance", e);
        }
        // The existence check runs after remapping, so a file missing under the mapped root also
        // ends here.
        if (filePath == null || !filePath.toFile().exists()) {
            log.error("SOP instance not found storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}", id, studyUID, seriesUID, instanceUID, filePath);
            throw new ClearCanvasPluginException("SOP instance not found");
        }
        log.debug("SOP instance storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, path:{}", id, studyUID, seriesUID, instanceUID, filePath);
        return filePath;
    }
}

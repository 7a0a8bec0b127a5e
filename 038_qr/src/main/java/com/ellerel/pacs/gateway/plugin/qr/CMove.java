/*
 * Serves DICOM image files from a local cache directory. On a cache miss it asks a remote PACS to
 * C-MOVE the whole study to the local AE title, then polls until the requested file appears. Each
 * getPath call can first run a C-FIND on the study, series and instance UIDs to check that the
 * instance's patient is in the restricted patient list; an empty list skips this check. The
 * studiesInProgress set, changed only by two synchronized methods, lets only one caller per study
 * start a move, while other callers for that study just poll. Settings come from getCfgData or,
 * when that returns null, from this instance's own fields.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CMoveSCUFactory;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.garberex.dicom.scu.SCUException;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che2.data.Tag;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image file fetcher from external pacs.
 */
public class CMove extends CBasic implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);
    public static final String FAILED_TO_GET_FILE = "Failed to get file";

    // configuration
    private String id;
    private String remoteAET;
    private String localAET;
    private String remoteHost;
    private int remotePort;
    private String cacheDir;
    // Retry parameters configuration
    private int retryDelay = 1_000;
    /**
     * Milliseconds that getPath keeps polling after a miss, counted from when any fetch returns.
     * With retryDelay at 1,000 ms between checks, the defaults give roughly ten checks. getEndTime
     * turns a non-positive value into Integer.MAX_VALUE ms.
     */
    private int timeout = 10_000;


    /**
     * UIDs of studies whose move is currently running from this instance; read and changed only
     * inside the synchronized startStudyLoding and stopStudyLoading.
     */
    private Set<String> studiesInProgress = new HashSet<>();


    public CMove() {
        setLogger();
    }


    /**
     * Returns getCfgData when set. Otherwise it builds a Config from this instance's fields and
     * validates it, which throws QRPluginException on a blank AE title or host, or on a port
     * outside 1 to 65535. The built Config is not stored, so this repeats on every call.
     */
    private Config getConfig() {
        Config cfgData = getCfgData();
        if (cfgData == null) {
            cfgData = new Config(id, localAET, remoteAET, remoteHost, remotePort);
            cfgData.setCacheDir(cacheDir);
            LOG.debug("Loaded config: {}", cfgData);
            cfgData.validate();
        }
        return cfgData;
    }

    /**
     * Claims a study for fetching. True means the caller now owns the move and must call
     * stopStudyLoading; false means another thread is already moving that study.
     */
    private synchronized boolean startStudyLoding(String studyUid) {
        if (!studiesInProgress.contains(studyUid)) {
            studiesInProgress.add(studyUid);
            return true;
        }
        return false;
    }

    /**
     * Releases the claim. It is called from a finally block, so a failed move does not leave the
     * study blocked from later fetches.
     */
    private synchronized void stopStudyLoading(String studyUid) {
        if (studiesInProgress.contains(studyUid)) {
            studiesInProgress.remove(studyUid);
            LOG.debug("Study loading finished: {}", studyUid);
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // The patient restriction list comes from the extra parameters and is checked against the
        // remote PACS before any file access.
        return getPath(studyUid, seriesUid, imageUid, getRestrictedPatientIds(extraParameters));
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid) {
        // An empty list makes checkAvailableStudy return at once, so no patient check is made.
        return getPath(studyUid, seriesUid, imageUid, new ArrayList<>());
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid,
                                           ExtraParameters extraParameters) {
        return getStream(studyUid, seriesUid, imageUid, getRestrictedPatientIds(extraParameters));
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid) {
        return getStream(studyUid, seriesUid, imageUid, new ArrayList<>());
    }

    /**
     * The stream is opened on the cached file and the caller must close it. An open failure, such
     * as the file vanishing after getPath returned, becomes QRPluginException.
     */
    public InputStream getStream(String studyUid, String seriesUid, String imageUid, List<String> patientIds) {
        Path expectedFile = getPath(studyUid, seriesUid, imageUid, patientIds);
        try {
            return new FileInputStream(expectedFile.toFile());
        } catch (IOException e) {
            LOG.error("Failed to open stream for file: {}", expectedFile);
            throw new QRPluginException(FAILED_TO_GET_FILE, e);
        }
    }

    public static Path getFilePath(String id, String studyUid, String seriesUid, String imageUid, String cacheDirectory) {
        Path directory;
        try {
            directory = Paths.get(new URL(cacheDirectory).toURI());
        } catch (MalformedURLException | URISyntaxException e) {
            LOG.info("Consider using file:// format in cacheDir={} of plugin instance {}", cacheDirectory, id, e);
            directory = Paths.get(cacheDirectory);
        }
        Path baseDirectory = directory.toAbsolutePath().normalize();
        Path file = baseDirectory.resolve(studyUid).resolve(seriesUid)
                .resolve(imageUid + ".dcm")
                .normalize();
        // Normalizing before this check catches UIDs that are path segments: study ".." with
        // series "s" and image "i" yields <parent of cache>/s/i.dcm, which fails startsWith and is
        // rejected.
        if (!file.startsWith(baseDirectory)) {
            LOG.error("Requested file is outside of cacheDir={} of plugin instance {}", cacheDirectory, id);
            throw new QRPluginException(FAILED_TO_GET_FILE);
        }
        return file;
    }

    public Path getPath(String studyUid, String seriesUid, String imageUid, List<String> patientIds) {
        // The access check runs before the cache is read, so a cached file is still refused when a
        // non-empty restriction list excludes its patient.
        checkAvailableStudy(studyUid, seriesUid, imageUid, patientIds);
        Config cfg = getConfig();
        Path expectedFile = getFilePath(id, studyUid, seriesUid, imageUid, cfg.getCacheDir());
        if (expectedFile.toFile().exists()) {
            LOG.debug("Found file: {}", expectedFile);
            return expectedFile;
        }
        try {
            LOG.debug("File not found path: {}", expectedFile);
            // Only the first thread for a study runs fetch; the others skip straight to polling
            // the same path.
            if (startStudyLoding(studyUid)) {
                try {
                    LOG.debug("Started, fetching study: {}", studyUid);
                    // The file may not be present yet when fetch returns, hence the poll that
                    // follows.
                    fetch(studyUid, cfg);
                } finally {
                    stopStudyLoading(studyUid);
                }
            }
            // Wait until the file appears or the timeout passes
            long finish = CommonUtil.getEndTime(timeout);
            // The do-while checks once before sleeping, so a file already delivered by the move is
            // returned without waiting retryDelay.
            do {
                if (expectedFile.toFile().exists()) {
                    return expectedFile;
                }
                Thread.sleep(retryDelay);

            } while (finish > System.currentTimeMillis());


        } catch (Exception e) {
            // Any failure here, including an interrupted sleep or a QRPluginException from fetch,
            // is wrapped again with FAILED_TO_GET_FILE.
            LOG.error("Failed to get file: {}, config:{}", expectedFile, cfg);
            throw new QRPluginException(FAILED_TO_GET_FILE, e);
        }
        // Reached only when polling ends without the file appearing.
        LOG.error("PACS query timed out for file: {}, config:{}", expectedFile, cfg);
        throw new QRPluginException("PACS query timed out");
    }


    /**
     * IOException and SCUException are not caught here; they reach getPath, which wraps them.
     */
    private static void fetch(String studyInstanceUid, Config cfg) throws IOException, SCUException {
        LOG.debug("Starting fetch study: {}, config:{}", studyInstanceUid, cfg);
        String localAe = cfg.getLocalAET();
        MultiCMoveSCU scu = CMoveSCUFactory.createMultiCMoveSCU(
                cfg.getRemoteHost(),
                cfg.getRemotePort(),
                cfg.getRemoteAET(),
                localAe,
                localAe,
                SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);

        try {
            scu.addSCUProgressListener(event -> LOG.trace("Performing CMove :: {}", event.getMessage()));

            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();

            // The move is sent only over an accepted association; a rejection throws before
            // executeMove, and the finally block still releases.
            if (!associationResult.isAccepted()) {
                LOG.error("Association not accepted for study: {}, config:{}", studyInstanceUid, cfg);
                throw new QRPluginException("Association not accepted");
            }

            DicomObject identifier = new DicomObject();
            // The identifier carries only the STUDY level and the study UID, so every instance of
            // the study is requested, not just the one asked for.
            identifier.setString(Tag.QueryRetrieveLevel, "STUDY", 0);
            identifier.setString(Tag.StudyInstanceUID, studyInstanceUid, 0);
            scu.executeMove(identifier);
        } catch (DicomException e) {
            LOG.error("Failed fetch study: {}, config:{}", studyInstanceUid, cfg);
            throw new QRPluginException("Failed fetch study", e);
        } finally {
            scu.release();
        }
    }

    /**
     * Skips everything for an empty restriction list. Otherwise a null or empty study, series or
     * instance UID is refused before any query is sent.
     */
    private void checkAvailableStudy(String studyUid, String seriesUid, String imageUid, List<String> patientIds) {
        if (patientIds.isEmpty()) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Check study, series, instance for storageID: {} by study UID: {}, " +
                            "series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}",
                    this.id, studyUid, seriesUid, imageUid, patientIds);
        }
        if (CommonUtil.isEmpty(studyUid) || CommonUtil.isEmpty(seriesUid) || CommonUtil.isEmpty(imageUid)) {
            LOG.error("Not valid UID to check study, series, instance for storageID: {} by study UID: {}, " +
                            "series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}",
                    this.id, studyUid, seriesUid, imageUid, patientIds);
            throw new QRPluginException("Failed to check study");
        }

        checkAllowStudy(studyUid, seriesUid, imageUid, patientIds);
    }

    private void checkAllowStudy(String studyUid, String seriesUid, String imageUid, List<String> patientIds) {
        // The query returns PatientID and matches on all three UIDs of the single requested
        // instance.
        DcmQR qr = getImageQR(getConfig(), new ArrayList<>());
        qr.addReturnKey(toPath(Tag.PatientID));
        qr.addMatchingKey(toPath(Tag.StudyInstanceUID), studyUid);
        qr.addMatchingKey(toPath(Tag.SeriesInstanceUID), seriesUid);
        qr.addMatchingKey(toPath(Tag.SOPInstanceUID), imageUid);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Check query keys:{}", qr.getKeys());
        }
        boolean allow = false;
        String patientId = "";

        try {
            qr.open();
            List<org.dcm4che2.data.DicomObject> items = qr.query();
            LOG.debug("Check QR query results: {} ", items.size());
            // Only the first result is used. Access is allowed when its UIDs equal the requested
            // ones and allowStudy accepts its patient ID against the list; an empty result leaves
            // allow false.
            if (!items.isEmpty()) {
                org.dcm4che2.data.DicomObject item = items.get(0);
                patientId = AttributeResolver.resolve(Tag.PatientID, item).toString();
                allow = studyUid.equals(AttributeResolver.resolve(Tag.StudyInstanceUID, item)) &&
                        seriesUid.equals(AttributeResolver.resolve(Tag.SeriesInstanceUID, item)) &&
                        imageUid.equals(AttributeResolver.resolve(Tag.SOPInstanceUID, item)) &&
                        allowStudy(patientIds, patientId);
            }
        } catch (Exception e) {
            LOG.error("Failed to check study, series, instance for storageID: {} by study UID: {}, " +
                            "series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}",
                    this.id, studyUid, seriesUid, imageUid, patientIds);
            throw new QRPluginException("Failed to check study", e);
        } finally {
            // Runs whether the query succeeded or threw, so the query connection is closed on both
            // paths.
            closeQr(qr);
        }

        // A denial uses the same generic FAILED_TO_GET_FILE message as other failures; the detail
        // goes only to the log.
        if (!allow) {
            LOG.error("Do not have permission to access SOP instance patient ID: {} for storageID: {}, " +
                            "study UID: {}, series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}",
                    patientId, this.id, studyUid, seriesUid, imageUid, patientIds);
            throw new QRPluginException(FAILED_TO_GET_FILE);
        }
    }
}

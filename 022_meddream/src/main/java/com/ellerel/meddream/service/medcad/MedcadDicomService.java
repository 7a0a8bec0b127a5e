/*
 * Stores a JPEG as a DICOM instance in a new study. It generates new study, series and instance
 * UIDs, converts the JPEG into a temporary .dcm file under the configured temp directory, sends
 * that file to the named storage through PacsGatewayWrapper and deletes the file. On success it
 * returns an Image that carries the storage id and the three UIDs. Any failure is logged and
 * rethrown as a MedCadException.
 */
package com.ellerel.meddream.service.medcad;

import com.ellerel.medcad.MedCadException;
import com.ellerel.medcad.definitions.Image;
import com.ellerel.medcad.services.DicomService;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.uid.Product;
import com.ellerel.uid.UIDGeneratorUtil;
import com.ellerel.uid.UIDLevel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MedcadDicomService implements DicomService {
    private static final Logger LOGGER = LoggerFactory.getLogger(MedcadDicomService.class);

    private final String medDreamVersion;

    private final PacsGatewayWrapper pacsGatewayWrapper;

    private final Path tempDir;

    public MedcadDicomService(String medDreamVersion, PacsGatewayWrapper pacsGatewayWrapper, MedDreamProperties medDreamProperties) {
        this.medDreamVersion = medDreamVersion;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        // The temp directory is read once, at construction, and each later call creates its files
        // there.
        this.tempDir = medDreamProperties.getTempDir();
    }

    public Image sendJpgToStorageAsNewStudy(String storage, File jpgFile) {
        //Generate new UIDs
        final String studyUid = UIDGeneratorUtil.generateStudyUID(Product.MEDDREAM_WEB_DICOM_VIEWER, medDreamVersion);
        // The series and instance UIDs are generated on each call, like the study UID, so each
        // image goes into a study of its own.
        final String seriesUid = UIDGeneratorUtil.generateUID(Product.MEDDREAM_WEB_DICOM_VIEWER, medDreamVersion, UIDLevel.SERIES, 1);
        final String instanceUid = UIDGeneratorUtil.generateUID(Product.MEDDREAM_WEB_DICOM_VIEWER, medDreamVersion, UIDLevel.IMAGE, 1);

        try {
            // The temp file is deleted whether the conversion and send succeed or fail.
            final File tempDicomFile = File.createTempFile("dicom-", ".dcm", tempDir.toFile());

            try {
                new JpgToDicomBuilder(studyUid, seriesUid, instanceUid).convert(jpgFile, tempDicomFile);
                pacsGatewayWrapper.send(storage, tempDicomFile);
            } finally {
                // Files.delete throws if the file cannot be removed, and an exception thrown here
                // in the finally block replaces any exception from the conversion or the send.
                Files.delete(tempDicomFile.toPath());
            }
        } catch (Exception ex) {
            String message = "Medcad jpg2dcm created dicom sending to PACS failed";
            LOGGER.error(message, ex);

            // The caught exception's message is appended to the fixed text, and the exception is
            // kept as the cause, so the log and the caller both see the underlying failure.
            throw new MedCadException(message + ". " + ex.getMessage(), ex);
        }

        // This point is reached only after the send succeeded and the temporary file was deleted.
        return new Image(storage, studyUid, seriesUid, instanceUid);
    }
}

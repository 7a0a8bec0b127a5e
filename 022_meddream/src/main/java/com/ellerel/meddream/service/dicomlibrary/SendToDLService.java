/*
 * Turns a request to send PACS images to DICOM Library into one upload task per image, and the
 * caller runs the tasks. createUploadTasks validates the request, groups the images by study and
 * gives each study a random id that all its tasks send as dirIdent, along with the study's image
 * count. Each task fetches its image from the PACS gateway, optionally writes it to a temp file
 * and anonymizes it, then reads it fully and passes it with the mail, message and license fields
 * to the ImageToDLUploader. The tasks share a map from real to generated study and series UIDs, so
 * images of one study or series keep matching new UIDs. They also share a flag that, once any task
 * fails, makes tasks started later return without uploading.
 */
package com.ellerel.meddream.service.dicomlibrary;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.configuration.SendToDLServiceProperties;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.pacs.gateway.PacsGateway;
import com.ellerel.uid.Product;
import com.ellerel.uid.UIDGeneratorUtil;
import com.ellerel.uid.UIDLevel;
import com.ellerel.util.IOUtils;

import melratec.Anonymizer;
import melratec.AnonymizerConfig;
import melratec.AnonymizingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;
import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;

@Service
public class SendToDLService {

    private static final Logger log = LoggerFactory.getLogger(SendToDLService.class);

    /**
     * Form field names sent with every part of every upload; FILE_IDENT is also read back by the
     * uploader as the part's filename.
     */
    final static String DIR_IDENT = "dirIdent";
    final static String FILE_IDENT = "fileIdent";
    final static String TOTAL_SIZE = "totalSize";
    final static String TOTAL_COUNT = "totalCount";
    final static String MAILFROM = "mailfrom";
    final static String MAILTO = "mailto";
    final static String MESSAGE = "message";
    final static String SUBJECT = "subject";
    final static String SERIAL = "serial";

    private final LicensingService licensingService;
    private final SendToDLServiceProperties serviceConfig;
    private final PacsGateway pacsGateway;
    private final ImageToDLUploader uploader;
    private final Validator validator;
    private final BuildProperties buildProperties;
    private final Path tempDir;

    @Autowired
    public SendToDLService(SendToDLServiceProperties serviceConfig, PacsGateway pacsGateway, ImageToDLUploader uploader,
                           Validator validator, BuildProperties buildProperties, LicensingService licensingService,
                           MedDreamProperties medDreamProperties) {
        this.serviceConfig = serviceConfig;
        this.pacsGateway = pacsGateway;
        this.uploader = uploader;
        this.validator = validator;
        this.buildProperties = buildProperties;
        this.licensingService = licensingService;
        this.tempDir = medDreamProperties.getTempDir();
    }

    private void validateSettings(ImagesToSend imagesToSend) {
        Set<ConstraintViolation<ImagesToSend>> errorsFound = validator.validate(imagesToSend);
        if (!errorsFound.isEmpty()) {
            throw new MedDreamException("Invalid params",
                    new ConstraintViolationException(errorsFound.stream().map(e -> e.getPropertyPath().toString() + " "
                            + e.getMessage()).collect(Collectors.joining(", ")), errorsFound));
        }
    }

    /**
     * @param imagesToSend Images to send to Dicom Library
     * @return list of callables for every dicom instance in <code>imagesToSend</code>
     */
    public List<Callable<ImageInstanceId>> createUploadTasks(ImagesToSend imagesToSend) {
        // Validation runs before any task is built, so an invalid request yields no tasks at all.
        validateSettings(imagesToSend);

        // Concurrent because tasks may run on several threads at once and all write to this map
        // through computeIfAbsent.
        Map<String, String> anonymizedUIDs = new ConcurrentHashMap<>();
        // Images with the same study UID land in one list; the order of studies, and so the order
        // of the returned tasks across studies, is not fixed.
        Map<String, List<ImageInstanceId>> imagesByStudy = imagesToSend.images.stream().collect(
                Collectors.groupingBy(ImageInstanceId::getStudyUid)
        );

        List<Callable<ImageInstanceId>> uploadTasks = new ArrayList<>(imagesToSend.images.size());
        // One flag for all tasks of all studies in this request.
        AtomicBoolean breakJobs = new AtomicBoolean(false);
        for (Map.Entry<String, List<ImageInstanceId>> study : imagesByStudy.entrySet()) {
            // One random id per study, so every image of the study is uploaded under the same
            // dirIdent.
            String clientId = UUID.randomUUID().toString();
            // Sent as totalCount; for example, a study with 5 selected images makes each of its 5
            // uploads report 5.
            int fileCount = study.getValue().size();
            log.debug("Send studyUID {}, files :{}", study.getKey(), fileCount);
            for (ImageInstanceId image : study.getValue()) {
                uploadTasks.add(() -> {
                    // A task that starts after another has failed returns its id without fetching
                    // or uploading, so a skipped task completes normally.
                    if (breakJobs.get()) {
                        return image;
                    }
                    // Stays null unless anonymization ran, and is handed to deletePath in the
                    // finally block either way.
                    Path anonymizedDicomFile = null;
                    try {
                        InputStream imageAsStream = pacsGateway.getImageInputStream(image.getStorageId(),
                                image.getStudyUid(), image.getSeriesUid(), image.getInstanceUid());
                        if (imagesToSend.anonymize) {
                            anonymizedDicomFile = anonymizeDicomFile(anonymizedUIDs, image, imageAsStream);
                            // By this point anonymizeDicomFile has closed the original PACS
                            // stream, and the upload reads the anonymized file instead.
                            imageAsStream = Files.newInputStream(anonymizedDicomFile);
                        }
                        uploadToDicomLibrary(imageAsStream, imagesToSend, fileCount, clientId);
                    } catch (Exception e) {
                        // Set before rethrowing, so tasks not yet started skip their work; tasks
                        // already running still finish.
                        breakJobs.set(true);
                        log.error("Failed to upload dicom file {}, skipp other files jobs", image, e);
                        throw new RuntimeException("Failed to upload dicom file for " + image, e);
                    } finally {
                        // The anonymized file is removed after uploadToDicomLibrary has read it
                        // fully and closed its stream.
                        PathUtils.deletePath(anonymizedDicomFile);
                    }
                    return image;
                });
            }
        }

        return uploadTasks;
    }

    /**
     * Copies the original image to a temp file, runs the anonymizer on that path, and returns the
     * path of the anonymized copy, which the caller must delete. The temp file goes in the
     * configured service temp dir, created if missing, or else in the application temp dir; for a
     * temp file x.dicom the result is x.dicom_anonym. Whether anonymizing succeeds or fails, the
     * original stream is closed and the original temp file deleted.
     */
    Path anonymizeDicomFile(Map<String, String> anonymizedUIDs, ImageInstanceId imageId, InputStream originalDicomStream)
            throws IOException, AnonymizingException {
        AnonymizerConfig config = new AnonymizerConfig();

        String tempFileSuffix = ".dicom";
        Path origDicomFile = null;

        try {
            if (serviceConfig.getTempDir() != null) {
                Files.createDirectories(serviceConfig.getTempDir());
                origDicomFile = Files.createTempFile(serviceConfig.getTempDir(), null, tempFileSuffix);
            } else {
                origDicomFile = Files.createTempFile(tempDir, null, tempFileSuffix);
            }

            // copy original dicom into temp folder, the anonymizer takes a file path as input
            Files.copy(originalDicomStream, origDicomFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            // On a failed copy, the stream is closed quietly so a close error cannot hide the
            // original exception, which is rethrown.
            IOUtils.closeQuietly(originalDicomStream);
            if (origDicomFile != null) {
                Files.deleteIfExists(origDicomFile);
            }
            throw e;
        }
        config.setPath(origDicomFile.toString());

        String anonymizedFilePath = origDicomFile.toString() + "_anonym";

        config.setSave(anonymizedFilePath);
        // Study and series UIDs go through the shared map, so every image of one study or series
        // in this batch gets the same new UID; the image UID is new for each file.
        config.setStudyUID(anonymizeUid(imageId.getStudyUid(), anonymizedUIDs, UIDLevel.STUDY));
        config.setSeriesUID(anonymizeUid(imageId.getSeriesUid(), anonymizedUIDs, UIDLevel.SERIES));
        config.setImageUID(UIDGeneratorUtil.generateUID(Product.MEDDREAM_WEB_DICOM_VIEWER,
                buildProperties.getVersion(),
                UIDLevel.IMAGE, 1));
        // Anonymizer debug output follows this class's logger level.
        config.debug = log.isDebugEnabled();

        try {
            log.debug("Anonymize: {} with config: {}", imageId, config);
            new Anonymizer().anonymize(config);
        } finally {
            // Closed here as well as on a failed copy, so the stream is closed once anonymizing
            // ends.
            originalDicomStream.close();
            Files.deleteIfExists(origDicomFile);
        }

        return Paths.get(anonymizedFilePath);
    }

    /**
     * Returns the generated UID already stored for realUid, or generates one and stores it
     * atomically, so concurrent tasks for the same study or series agree on it. Study UIDs come
     * from the study generator, and other levels use the general generator with the given level.
     * The map is keyed by the real UID alone, not by level.
     */
    private String anonymizeUid(String realUid, Map<String, String> anonymizedUIDs, UIDLevel uidLevel) {
        return anonymizedUIDs.computeIfAbsent(realUid, key -> {
            String uid;
            if (uidLevel == UIDLevel.STUDY) {
                uid = UIDGeneratorUtil.generateStudyUID(Product.MEDDREAM_WEB_DICOM_VIEWER, buildProperties.getVersion());
            } else {
                uid = UIDGeneratorUtil.generateUID(Product.MEDDREAM_WEB_DICOM_VIEWER, buildProperties.getVersion(),
                        uidLevel, 1);
            }
            return uid;
        });
    }

    /**
     * Builds the form fields for one file and passes its bytes to the uploader; every part of the
     * file shares dirIdent, the study's client id, and a fresh random fileIdent. Any failure from
     * reading, licensing or uploading is rethrown as a RuntimeException, and the input stream is
     * closed in every case.
     */
    private void uploadToDicomLibrary(InputStream imageStream, ImagesToSend toSend, int fileCount, String clientId) {
        try {
            Map<String, Object> postData = new HashMap<>(8);

            postData.put(DIR_IDENT, clientId);
            postData.put(FILE_IDENT, UUID.randomUUID().toString());
            // The total size is the whole image's length; the image is read before the upload.
            byte[] image = IOUtils.readBytes(imageStream);
            postData.put(TOTAL_SIZE, image.length);
            postData.put(TOTAL_COUNT, fileCount);
            postData.put(MAILFROM, toSend.mailReplyTo);
            postData.put(MAILTO, toSend.mailSendTo);
            postData.put(MESSAGE, toSend.message);
            postData.put(SUBJECT, toSend.subject);
            // The license serial is looked up again for each file.
            postData.put(SERIAL, licensingService.getLicense().getSerial());

            uploader.uploadImageToDicomLibrary(new ByteArrayInputStream(image), postData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(imageStream);
        }
    }

    /**
     * Contains parameters for dicom images sending to dicom library.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @NoArgsConstructor
    public static class ImagesToSend {
        @NotEmpty
        Set<ImageInstanceId> images;

        @NotEmpty
        String mailSendTo;

        @NotEmpty
        String mailReplyTo;

        String message;
        String subject;
        /**
         * Defaults to true, so images are anonymized unless the flag is cleared.
         */
        boolean anonymize = true;

        /**
         * Leaves message and subject null and anonymize at its default of true.
         */
        public ImagesToSend(Set<ImageInstanceId> images, String mailSendTo, String mailReplyTo) {
            this.images = images;
            this.mailReplyTo = mailReplyTo;
            this.mailSendTo = mailSendTo;
        }
    }

    @Data
    @NoArgsConstructor
    public static class ImageInstanceId {
        @NotEmpty
        String studyUid;
        @NotEmpty
        String seriesUid;
        @NotEmpty
        String instanceUid;
        @NotEmpty
        String storageId;

        /**
         * Gives study and series the same empty UID, so all ids built this way fall into one study
         * group in createUploadTasks.
         */
        public ImageInstanceId(String instanceUid, String storageId) {
            this("", "", instanceUid, storageId);
        }

        public ImageInstanceId(String studyUid, String seriesUid, String instanceUid, String storageId) {
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.instanceUid = instanceUid;
            this.storageId = storageId;
        }
    }

    @Setter
    @NoArgsConstructor
    static class DicomLibraryResponse {
        static final int SUCCESS = 0;
        static final int ERROR = 1;

        int status = -1;
        String message;

        public DicomLibraryResponse(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Used when the body is logged and when it is put into failure messages.
            return "status: " + status + ", message: " + message;
        }
    }
}

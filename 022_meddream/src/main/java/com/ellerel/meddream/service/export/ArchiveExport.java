/*
 * Exports studies, a single series or a single instance, fetched through the PACS gateway wrapper,
 * into files under a per-job output directory, then records the produced file as the only volume
 * of the shared job result. Study and series exports write each instance as an image-NNNNN file
 * into a unique temp directory, zip that directory into a sibling .zip and delete the unzipped
 * copy. For each instance, checkFormat may replace the requested format with PDF, MPEG or MP4
 * based on the SOP class and transfer syntax. An image without renderable pixels falls back to the
 * raw DICOM bytes. The job result is polled for cancellation between instances and between zip
 * entries.
 */
package com.ellerel.meddream.service.export;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.exception.NoPixelsFoundException;
import com.ellerel.meddream.api.exception.NoSuchStudyException;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.api.resource.StudyStructureResource.Instance;
import com.ellerel.meddream.api.resource.StudyStructureResource.Series;
import com.ellerel.meddream.api.resource.archive.Format;
import com.ellerel.meddream.api.resource.archive.ImageParser;
import com.ellerel.meddream.api.resource.archive.StreamResourceDescriptor;
import com.ellerel.meddream.api.resource.export.ExportStudyResource;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.dcm.VideoTransferSyntaxUID;
import com.ellerel.meddream.result.InstanceMetaDataResult;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.ISOVol;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.model.Tags;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to process archive exports from pacs.
 */
public class ArchiveExport {

    private static final Logger LOG = LoggerFactory.getLogger(ArchiveExport.class);
    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final MedDreamProperties medDreamProperties;
    private final InstanceMetadataProvider instanceMetadataProvider;
    /**
     * Shared job state: polled through needExit() for cancellation, and given the final volume
     * list and completion mark by setResult.
     */
    private final ExportResult jobResult;
    /**
     * Per-job directory that holds the temp export directories, the zips and the single-instance
     * output files; clean() removes it.
     */
    private final Path outputDir;
    /**
     * Transfer syntaxes that checkFormat maps to Format.MPEG, whatever format was requested.
     */
    private static final List<String> mpegTransferSyntaxUidList = Arrays.asList(VideoTransferSyntaxUID.MPEG2.getUid(),
            VideoTransferSyntaxUID.MPEG2_HIGH.getUid());

    /**
     * Transfer syntaxes that checkFormat maps to Format.MP4; it checks them only after the MPEG
     * list and the PDF SOP class.
     */
    private static final List<String> mp4TransferSyntaxUidList = Arrays.asList(VideoTransferSyntaxUID.MPEG4_HIGH.getUid(),
            VideoTransferSyntaxUID.MPEG4_HIGH_BD.getUid(),
            VideoTransferSyntaxUID.MPEG4_HIGH_2D.getUid());
    /**
     * Subdirectory of the configured temp directory used as scratch space for rendered images and
     * extracted PDFs, separate from outputDir.
     */
    private static final String ARCHIVE_TMP = "archive_tmp";
    /**
     * Characters stripped from patient names before they become file names: space, underscore and
     * common punctuation. Letters, digits, hyphens and '=' survive, so "A^B C.D" becomes "ABCD".
     */
    private static final Pattern SYMBOLS = Pattern.compile("[ `~!@#$%^&*()_+\\[\\]\\\\;',./{}|:\"<>?]");

    public ArchiveExport(PacsGatewayWrapper pacsGatewayWrapper, MedDreamProperties medDreamProperties,
                         InstanceMetadataProvider instanceMetadataProvider, ExportResult jobResult, Path outputDir) {
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.medDreamProperties = medDreamProperties;
        this.instanceMetadataProvider = instanceMetadataProvider;
        this.jobResult = jobResult;
        this.outputDir = outputDir;
    }

    /**
     * Exports every study into one zip and publishes it as the job result. The studies list must
     * be non-empty, because its first element names the files. Unchecked exceptions from saveStudy
     * or archive propagate unchanged.
     */
    public void exportStudies(List<StudyStructureResource> studies, Format format) {
        try {
            touchArchiveDirectories();
            // An AtomicInteger lets the forEach lambda number the studies 0, 1, 2, ..., since a
            // plain local int could not be modified inside it.
            AtomicInteger studyCounter = new AtomicInteger();
            // The temp directory prefix uses the real study count, so with more than one study it
            // is always "Exported" plus the date.
            String fileName = getFileName(studies.get(0), studies.size());
            // createTempDirectory appends a random suffix to the prefix, so concurrent jobs with
            // the same patient and date get different directories and zip names.
            Path pathToFile = Files.createTempDirectory(outputDir, fileName);
            // The zip is written next to the temp directory, not inside it, so Files.walk in
            // archive does not pick up the zip itself.
            Path pathToZip = Paths.get(pathToFile + ".zip");
            LOG.debug("pathToZip: {}", pathToZip);
            studies.forEach(studyStructureResource -> saveStudy(studyStructureResource, studyCounter.getAndIncrement(),
                    pathToFile, studies.size(), format));
            archive(pathToFile, pathToZip);
            // The result name is computed with a count of 0, so it follows the first study's
            // patient name even when several studies were exported.
            setResult(pathToZip, getFileName(studies.get(0), 0), format, true);
        } catch (FileNotFoundException e) {
            LOG.error("Study archive failed. ", e);
            throw new MedDreamException("Study archive failed.");
        } catch (IOException e) {
            LOG.error("Temp files not found. ", e);
            throw new MedDreamException("Temp files not found.");
        }
    }

    /**
     * Same pipeline as exportStudies, but only the instances of one series are written, flat into
     * the temp directory with no study or series folders.
     */
    public void exportSeries(String storageId, String studyUid, String seriesUid, Format format) {
        try {
            touchArchiveDirectories();
            StudyStructureResource study = getStudyStructureResource(new ExportStudyResource(studyUid, storageId));
            String fileName = getFileName(study, 0);
            Path pathToFile = Files.createTempDirectory(outputDir, fileName);
            Path pathToZip = Paths.get(pathToFile + ".zip");
            LOG.debug("pathToZip: {}", pathToZip);
            // getMatchingSeriesInstances throws if the series is absent or empty, so a missing
            // series fails before any instance is downloaded.
            saveInstances(getMatchingSeriesInstances(studyUid, seriesUid, study), studyUid, seriesUid, storageId,
                    pathToFile, format);
            archive(pathToFile, pathToZip);
            setResult(pathToZip, getFileName(study, 0), format, true);
        } catch (FileNotFoundException e) {
            LOG.error("Could not find archive. ", e);
            throw new MedDreamException("Could not find archive.");
        } catch (IOException e) {
            LOG.error("Series archive failed. ", e);
            throw new MedDreamException("Series archive failed.");
        }
    }

    /**
     * Writes one instance directly into outputDir in the requested format, without zipping. The
     * caller is expected to pass a format already resolved by pickFormatToApply.
     */
    public void exportInstance(String storageId, String studyUid, String seriesUid, String imageUid, Format format) {
        // The study lookup runs before the try, so an unknown study throws NoSuchStudyException
        // before any directory is created.
        StudyStructureResource relatedStudy = getStudyStructureResource(new ExportStudyResource(studyUid, storageId));
        Path result;
        try {
            touchArchiveDirectories();
            switch (format) {
                case JPEG:
                case TIFF:
                case BMP:
                case PNG:
                    result = exportImageAsFile(storageId, studyUid, seriesUid, imageUid, format);
                    break;
                case MPEG:
                case MP4:
                    result = exportVideoAsFile(storageId, studyUid, seriesUid, imageUid);
                    break;
                case PDF:
                    result = exportPdfAsFile(storageId, studyUid, seriesUid, imageUid);
                    break;
                // DCM, and any other format not listed above, is copied byte for byte from the
                // gateway stream.
                default:
                    result = exportRawFileAsFile(storageId, studyUid, seriesUid, imageUid);
            }
        } catch (NoPixelsFoundException e) {
            LOG.warn(e.getMessage(), e);
            format = Format.DCM;
            result = exportRawFileAsFile(storageId, studyUid, seriesUid, imageUid);
        }
        setResult(result, getFileName(relatedStudy, 0), format, false);
    }

    /**
     * Resolves each requested study in order. The first study that cannot be found throws
     * NoSuchStudyException, and nothing is returned.
     */
    public List<StudyStructureResource> getStudies(List<ExportStudyResource> exportStudyResourceList) {
        List<StudyStructureResource> studyList = new ArrayList<>();
        for (ExportStudyResource exportStudyResource : exportStudyResourceList) {
            studyList.add(getStudyStructureResource(exportStudyResource));
        }

        return studyList;
    }

    public void clean() {
        PathUtils.deleteDirectory(outputDir, true);
    }

    /**
     * Turns the format string into a Format and, unless it is DCM, lets the instance's metadata
     * override it. Format.get returning null means the string is not a supported format.
     */
    public Format pickFormatToApply(String formatStr, String storageId, String studyUid,
                                    String seriesUid, String imageUid) {
        Format format = Format.get(formatStr);
        if (format == null){
            LOG.error("Specified format ({}) not supported. ", formatStr);
            throw new MedDreamException("Specified format not supported.");
        }
        // Passing empty UIDs forces checkFormat to load the instance metadata, because no
        // structure listing is available here.
        format = checkFormat(storageId, studyUid, seriesUid, imageUid, format, "", "");

        return format;
    }

    /**
     * Replaces the job's volumes with a single volume labelled "1" and marks the job processed.
     * With fileName "X", an archive is named "X.zip" and a PNG instance "X." followed by the
     * lowercased format name.
     */
    private void setResult(Path outputFile, String fileName, Format format, boolean archived){
        List<ISOVol> volumes = new ArrayList<>();
        ISOVol singleVolume = new ISOVol("1", outputFile);
        if (archived) {
            singleVolume.setName(String.format("%s.zip", fileName));
        } else {
            singleVolume.setName(String.format("%s.%s", fileName, format.toString().toLowerCase()));
        }
        volumes.add(singleVolume);
        jobResult.setVolumes(volumes);
        jobResult.completeProcessed();
    }

    /**
     * Creates the shared scratch directory and outputDir if they are missing. Every export entry
     * point calls it first. A failure to create the scratch directory is ignored here, but a
     * failure on outputDir aborts the export.
     */
    private void touchArchiveDirectories() {
        Path rootArchivePath = medDreamProperties.getTempDir().resolve(ARCHIVE_TMP);
        if (!rootArchivePath.toFile().exists()) {
            rootArchivePath.toFile().mkdirs();
        }

        if (Files.notExists(outputDir)) {
            try {
                Files.createDirectories(outputDir);
            } catch (IOException e) {
                LOG.error("Failed to create archive-specific directory {}.", outputDir);
                throw new MedDreamException("Failed to create archive-specific directory.");
            }
        }
    }

    /**
     * Returns the instances of the first series whose UID equals seriesUid, which must be
     * non-null. A study with no series, no matching series, or a matching series with a null or
     * empty instance list all throw the same exception.
     */
    private static List<StudyStructureResource.Instance> getMatchingSeriesInstances(String studyUid, String seriesUid,
                                                                                   StudyStructureResource study) {
        List<Series> seriesList = study.getSeries();
        List<Instance> instances = null;
        if (!seriesList.isEmpty()) {
            for (StudyStructureResource.Series series : seriesList) {
                if (seriesUid.equals(series.getSeriesInstanceUID())) {
                    instances = series.getInstances();
                    LOG.debug("Series {} instances found", series.getSeriesInstanceUID());
                    break;
                }
            }
        }
        if (instances == null || instances.isEmpty()) {
            LOG.error("Series {} instances not found in Study {}", seriesUid, studyUid);
            throw new MedDreamException("Series instances not found.");
        }
        return instances;
    }

    /**
     * Stream counterpart of exportInstance, used inside archives. The descriptor carries the
     * format actually produced, so the caller can choose the file extension after a possible DCM
     * fallback.
     */
    private StreamResourceDescriptor exportInstanceAsStream(String storageId, String studyUid, String seriesUid,
                                                            String imageUid, Format format) {
        InputStream inputStream;
        try {
            switch (format) {
                case JPEG:
                case TIFF:
                case BMP:
                case PNG:
                    inputStream = exportImageAsStream(storageId, studyUid, seriesUid, imageUid, format);
                    break;
                case MPEG:
                case MP4:
                    inputStream = exportVideoAsStream(storageId, studyUid, seriesUid, imageUid);
                    break;
                case PDF:
                    inputStream = exportPdfAsStream(storageId, studyUid, seriesUid, imageUid);
                    break;
                default:
                    inputStream = exportRawFileAsStream(storageId, studyUid, seriesUid, imageUid);
            }
        } catch (NoPixelsFoundException e) {
            LOG.warn(e.getMessage(), e);
            format = Format.DCM;
            inputStream = exportRawFileAsStream(storageId, studyUid, seriesUid, imageUid);
        }
        return new StreamResourceDescriptor(inputStream, "", format);
    }

    /**
     * Writes each instance of one series into path as image-00000, image-00001, ... with an
     * extension taken from the format finally produced. Cancellation and I/O errors both end as
     * the same unchecked exception, and files already written stay in place.
     */
    private void saveInstances(List<Instance> instances, String studyUid, String seriesUid,
                               String storageId, Path path, Format format) {
        try {
            int instanceCounter = 0;
            for (Instance instance : instances){
                // Cancellation is checked before each instance, so a cancelled job stops after at
                // most the instance in progress.
                if (jobResult.needExit()) {
                    throw new IOException("A request to cancel was received.");
                }
                String transferSyntaxUID = instance.getTransferSyntaxUID();
                String sopClassUID = instance.getSopClassUID();
                // The instance's own transfer syntax and SOP class are passed in, so the metadata
                // lookup in checkFormat is skipped unless the structure lacks one of them.
                Format instanceFormat = checkFormat(storageId, studyUid, seriesUid,
                        instance.getSopInstanceUID(), format, transferSyntaxUID, sopClassUID);
                StreamResourceDescriptor streamResourceDescriptor = exportInstanceAsStream(storageId, studyUid,
                        seriesUid, instance.getSopInstanceUID(), instanceFormat);
                // Example: the fourth instance exported as PNG gets "image-00003." followed by
                // Format.PNG's getString() value.
                String instanceName = String.format("image-%05d", instanceCounter) + "."
                        + streamResourceDescriptor.getFormat().getString();
                // createDirectories is idempotent. Calling it per instance ensures the nested
                // study/series folders exist before the first write.
                Files.createDirectories(path);
                LOG.debug("Attempting to save temp file to: {}", path.resolve(instanceName));
                FileUtils.copyInputStreamToFile(streamResourceDescriptor.getInputStream(),
                        path.resolve(instanceName).toFile());
                // The counter advances only after a successful write, so names stay consecutive
                // within a series directory.
                instanceCounter++;
            }
        } catch (IOException e) {
            LOG.error("Temp files not found. ", e);
            throw new MedDreamException("Temp files not found.");
        }
    }

    /**
     * Renders the DICOM pixels into the requested image format inside the scratch directory. It
     * returns a stream that deletes the rendered file when the caller closes it, while the gateway
     * stream is closed on return.
     */
    private InputStream exportImageAsStream(String storageId, String studyUid, String seriesUid,
                                            String imageUid, Format format) {
        try (InputStream dicomInputStream = pacsGatewayWrapper.getImageInputStream(storageId,
                studyUid, seriesUid, imageUid)){
            if (LOG.isDebugEnabled()) {
                LOG.debug("Format: {}", format.getString());
            }

            Path rootArchivePath = medDreamProperties.getTempDir().resolve(ARCHIVE_TMP);
            return Files.newInputStream(ImageParser.saveDicomImage(format, dicomInputStream,
                    rootArchivePath), StandardOpenOption.DELETE_ON_CLOSE);
        } catch (IllegalStateException e){
            LOG.warn("Could not find pixel data in image {}/{}/{} using storage - {}, returning dicom.",
                    studyUid, seriesUid, imageUid, storageId, e);
            throw new NoPixelsFoundException("Could not find pixel data, returning dicom.");
        } catch (Exception e) {
            logException("Image", imageUid, e);
            throw new MedDreamException("Image could not be extracted.");
        }
    }

    /**
     * File counterpart of exportImageAsStream: renders in scratch space, then moves the result
     * into outputDir. Missing pixels are reported the same way, so exportInstance can fall back to
     * the raw file.
     */
    private Path exportImageAsFile(String storageId, String studyUid, String seriesUid,
                                            String imageUid, Format format) {
        try (InputStream dicomInputStream = pacsGatewayWrapper.getImageInputStream(storageId,
                studyUid, seriesUid, imageUid)){
            if (LOG.isDebugEnabled()) {
                LOG.debug("Format: {}", format.getString());
            }

            Path tempPath = medDreamProperties.getTempDir().resolve(ARCHIVE_TMP);
            Path tempFile = ImageParser.saveDicomImage(format, dicomInputStream, tempPath);
            // The destination keeps the scratch file's name and adds the format's toString() as a
            // further extension.
            Path dest = outputDir.resolve(String.format("%s.%s", tempFile.getFileName().toString(), format.toString()));
            // REPLACE_EXISTING lets a repeated export of the same rendered name overwrite the
            // earlier file instead of throwing FileAlreadyExistsException.
            Files.move(tempFile, dest, StandardCopyOption.REPLACE_EXISTING);
            return dest;
        } catch (IllegalStateException e){
            LOG.warn("Could not find pixel data in image {}/{}/{} using storage - {}, returning dicom.",
                    studyUid, seriesUid, imageUid, storageId, e);
            throw new NoPixelsFoundException("Could not find pixel data, returning dicom.");
        } catch (Exception e) {
            logException("Image", imageUid, e);
            throw new MedDreamException("Image could not be extracted.");
        }
    }

    /**
     * Lets CustomDicomReader write the instance's video payload to its own temp file, then returns
     * a stream over that file. The gateway stream closes on return, but the returned stream is
     * independent of it.
     */
    private FileInputStream exportVideoAsStream(String storageId, String studyUid, String seriesUid,
                                                String imageUid) {
        try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId, studyUid,
                seriesUid, imageUid)){
            CustomDicomReader customDicomReader = new CustomDicomReader();
            CustomDicomObject dcm = customDicomReader.customRead(inputStream, true);
            return new FileInputStream(dcm.getTempFile().toFile());
        } catch (Exception e) {
            logException("Video", imageUid, e);
            throw new MedDreamException("Video could not be extracted. ");
        }
    }

    /**
     * Same extraction as exportVideoAsStream, but the reader's temp file is moved into outputDir
     * under its own file name and the path is returned.
     */
    private Path exportVideoAsFile(String storageId, String studyUid, String seriesUid,
                                                String imageUid) {
        try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId, studyUid,
                seriesUid, imageUid)){
            CustomDicomReader customDicomReader = new CustomDicomReader();
            CustomDicomObject dcm = customDicomReader.customRead(inputStream, true);
            Path dest = outputDir.resolve(dcm.getTempFile().getFileName());
            Files.move(dcm.getTempFile(), dest, StandardCopyOption.REPLACE_EXISTING);
            return dest;
        } catch (Exception e) {
            logException("Video", imageUid, e);
            throw new MedDreamException("Video could not be extracted. ");
        }
    }

    /**
     * Returns the gateway stream itself, so the caller owns it and must close it. IOException is
     * logged separately from any other failure, but both raise the same unchecked exception type.
     */
    private InputStream exportRawFileAsStream(String storageId, String studyUid, String seriesUid, String imageUid){
        try {
            return pacsGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid);
        } catch (IOException e) {
            LOG.error("Failed to extract raw file from instance {} using pacs {}", imageUid, storageId, e);
            throw new MedDreamException("Failed to extract raw file. ");
        } catch (Exception e) {
            LOG.error("Could not retrieve ImageInputStream from {}/{}/{} using storage {}",
                    studyUid, seriesUid, imageUid, storageId, e);
            throw new MedDreamException("Could not retrieve ImageInputStream from pacs.");
        }
    }

    /**
     * Copies the instance's bytes unchanged into a new "raw-*.raw" file in outputDir.
     */
    private  Path exportRawFileAsFile(String storageId, String studyUid, String seriesUid, String imageUid){
        try (InputStream in = pacsGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid)){
            Path rawFile = Files.createTempFile(outputDir, "raw-", ".raw");
            // createTempFile has already created an empty file at rawFile, so without
            // REPLACE_EXISTING Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, rawFile, StandardCopyOption.REPLACE_EXISTING);
            return rawFile;
        } catch (IOException e) {
            LOG.error("Failed to extract raw file from instance {} using pacs {}", imageUid, storageId, e);
            throw new MedDreamException("Failed to extract raw file. ");
        } catch (Exception e) {
            LOG.error("Could not retrieve ImageInputStream from {}/{}/{} using storage {}",
                    studyUid, seriesUid, imageUid, storageId, e);
            throw new MedDreamException("Could not retrieve ImageInputStream from pacs.");
        }
    }

    /**
     * Extracts the document bytes named by the tag in the comment below into a scratch file and
     * returns a stream that deletes that file when closed.
     */
    private InputStream exportPdfAsStream(String storageId, String studyUid, String seriesUid,
                                          String imageUid) {
        try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId, studyUid,
                seriesUid, imageUid)){
            Path rootArchivePath = medDreamProperties.getTempDir().resolve(ARCHIVE_TMP);
            Files.createDirectories(rootArchivePath);
            // A fresh "pdf"-prefixed directory per call keeps the fixed file name below from
            // colliding between instances or concurrent jobs.
            Path pathToFileDir = Files.createTempDirectory(rootArchivePath, "pdf");

            LOG.debug("Created temp directory: {}", pathToFileDir);
            DicomReader dicomReader = new DicomReader();
            DicomObject dcm = dicomReader.read(inputStream);
            File file = new File(pathToFileDir.resolve("filteredPdfStream").toUri());
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)){
                // Encapsulated Document (0042,0011)
                fileOutputStream.write(dcm.getBytes(4325393, 0));
            }

            // DELETE_ON_CLOSE removes the extracted file once the archive step has copied and
            // closed the stream.
            return Files.newInputStream(file.toPath(), StandardOpenOption.DELETE_ON_CLOSE);
        } catch (Exception e) {
            logException("PDF", imageUid, e);
            throw new MedDreamException("PDF could not be extracted. ");
        }
    }

    /**
     * Writes the document bytes of one instance into a new "filtered-*.pdf" file in outputDir and
     * returns its path.
     */
    private Path exportPdfAsFile(String storageId, String studyUid, String seriesUid,
                                          String imageUid) {
        try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId, studyUid,
                seriesUid, imageUid)){
            Path pdfFile = Files.createTempFile(outputDir, "filtered-", ".pdf");
            DicomReader dicomReader = new DicomReader();
            DicomObject dcm = dicomReader.read(inputStream);
            try (FileOutputStream fileOutputStream = new FileOutputStream(pdfFile.toFile())){
                // Encapsulated Document (0042,0011)
                fileOutputStream.write(dcm.getBytes(4325393, 0));
                // Returning inside the inner try still closes the output stream first, so the file
                // is complete when the caller sees the path.
                return pdfFile;
            }
        } catch (Exception e) {
            logException("PDF", imageUid, e);
            throw new MedDreamException("PDF could not be extracted. ");
        }
    }

    /**
     * Zips every regular file under sourceDirPath into zipFilePath, with entry names relative to
     * the source directory such as "series-00000/image-00000.png". The source directory is deleted
     * only after the zip stream has been closed without error.
     */
    private void archive(Path sourceDirPath, Path zipFilePath) throws IOException {
        // createFile throws if the zip already exists. The zip path comes from a unique temp
        // directory name, so this only happens when that name is reused.
        Path p = Files.createFile(zipFilePath);
        try(ZipOutputStream zs = new ZipOutputStream(Files.newOutputStream(p));
            Stream<Path> paths = Files.walk(sourceDirPath)) {
            paths
                    .filter(path -> !path.toFile().isDirectory())
                    .forEach(path -> {
                        ZipEntry zipEntry = new ZipEntry(sourceDirPath.relativize(path).toString());
                        try {
                            // Cancellation is checked per file. The IOException is converted into
                            // the unchecked exception, because the forEach lambda cannot throw
                            // checked exceptions.
                            if (jobResult.needExit()) {
                                throw new IOException("A request to cancel the job was received!");
                            }
                            zs.putNextEntry(zipEntry);
                            Files.copy(path, zs);
                            zs.closeEntry();
                        } catch (IOException ex ) {
                            LOG.error("Failed to compress file. ", ex);
                            throw new MedDreamException("Failed to compress file.");
                        }
                    });
        }

        // Reached only when every entry was written, so a failed or cancelled job leaves the temp
        // directory in place.
        FileUtils.deleteDirectory(sourceDirPath.toFile());
    }

    /**
     * Writes each series of a study into its own series-NNNNN folder, numbered by list position,
     * under an optional study-NNNNN folder.
     */
    private void saveStudy(StudyStructureResource study, int studyCounter, Path pathToFile,
                           int studiesSize, Format format){
        List<Series> studySeries = study.getSeries();
        for(int seriesCounter = 0; seriesCounter < studySeries.size(); seriesCounter++){
            Series series = studySeries.get(seriesCounter);
            // Example: the third series of the second study among several lands in
            // pathToFile/study-00001/series-00002. With a single study, the empty study path
            // leaves it at pathToFile/series-00002.
            saveInstances(series.getInstances(), study.getStudyInstanceUID(), series.getSeriesInstanceUID(),
                    study.getStorageId(), pathToFile.resolve(getStudyPath(studyCounter, studiesSize))
                    .resolve(String.format("series-%05d", seriesCounter)), format);
        }
    }

    /**
     * Builds a file-name stem: the patient name stripped of SYMBOLS, followed by today's date as
     * yyyyMMdd. An empty or missing name becomes "Exported" with a warning.
     */
    private String getFileName(StudyStructureResource study, int studiesSize) {
        String patientName;
        if (!StringUtils.isEmpty(study.getPatientName())) {
            patientName = study.getPatientName();
        } else {
            patientName = "Exported";
            LOG.warn("Could not parse patient name from studyStructureResource, using Exported.");
        }
        // More than one study, or a name containing "Anonym", also yields the neutral "Exported"
        // stem, so no single patient name labels the file.
        if (studiesSize > 1 || patientName == null || patientName.isEmpty()
                || patientName.contains("Anonym")) {
            return "Exported" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        }
        patientName = SYMBOLS.matcher(patientName).replaceAll("");
        return patientName + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    /**
     * Returns an empty segment for a single study, so Path.resolve leaves the parent path
     * unchanged. Otherwise it returns a zero-padded name, e.g. counter 4 gives "study-00004".
     */
    private String getStudyPath(int studyCounter, int studySize){
        if (studySize == 1){
            return "";
        }else{
            return String.format("study-%05d", studyCounter);
        }
    }
    /**
     * Decides the format actually applied to one instance. DCM is kept as requested. Otherwise the
     * SOP class and transfer syntax, loaded from metadata when either is blank, may switch it to
     * PDF, MPEG or MP4, and if they don't, the requested format is kept.
     */
    private Format checkFormat(String storageId, String studyUid, String seriesUid, String imageUid, Format format,
                               String transferSyntaxUID, String sopClassUID) {
        if (format == Format.DCM) {
            return format;
        } else {
            // Both UIDs must be present to skip the lookup. If either is blank, both are replaced
            // from the metadata, and both must come back non-empty or the export fails.
            if (StringUtils.isBlank(transferSyntaxUID) || StringUtils.isBlank(sopClassUID)){
                ObjectMapper objectMapper = new ObjectMapper();
                InstanceMetaDataResult instanceMetadata;
                try {
                    // The provider's content is parsed as JSON into InstanceMetaDataResult. Any
                    // failure, whether in fetching or parsing, becomes one logged unchecked
                    // exception.
                    instanceMetadata = objectMapper.readValue(instanceMetadataProvider.getContent(new InstanceId(
                            studyUid, seriesUid, imageUid, storageId)), InstanceMetaDataResult.class);
                } catch (Exception e) {
                    LOG.error("Failed to extract MetaData from /{}/{}/{}  using storage - {} ",
                            studyUid, seriesUid, imageUid, storageId, e);
                    throw new MedDreamException("Failed to extract MetaData.");
                }
                sopClassUID = instanceMetadata.getSopClassUID();
                if (StringUtils.isEmpty(sopClassUID)) {
                    LOG.error("Failed to extract SOPClassUID from {}/{}/{} using storage - {}",
                            studyUid, seriesUid, imageUid, storageId);
                    throw new MedDreamException("Failed to extract SOPClassUID.");
                }
                transferSyntaxUID = instanceMetadata.getTransferSyntaxUID();
                LOG.debug("TransferSyntaxUid received {} , SopClassUid received {}", transferSyntaxUID, sopClassUID);
                if (StringUtils.isEmpty(transferSyntaxUID)) {
                    LOG.error("Failed to extract Transfer Syntax UID from /{}/{}/{}  using storage - {}  ", studyUid, seriesUid, imageUid, storageId);
                    throw new MedDreamException("Failed to check format of instance.");
                }
            }

            // Encapsulated PDF Storage SOP class
            if ("1.2.840.10008.5.1.4.1.1.104.1".equals(sopClassUID)) {
                LOG.debug("{} type=PDF detected.", imageUid);
                return Format.PDF;
            } else if (mpegTransferSyntaxUidList.contains(transferSyntaxUID)){
                LOG.debug("{} type=MPEG detected.", imageUid);
                return Format.MPEG;
            } else if (mp4TransferSyntaxUidList.contains(transferSyntaxUID)){
                LOG.debug("{} type=MP4 detected.", imageUid);
                return Format.MP4;
            }
        }
        return format;
    }

    /**
     * Looks up one study in the gateway with only the six tags needed for names, the
     * series/instance tree and format checks, and builds the structure resource from the response.
     */
    private StudyStructureResource getStudyStructureResource(ExportStudyResource exportStudyResource) {
        List<Integer> fields = new ArrayList<>();
        fields.add(Tags.STUDY_INSTANCE_UID);
        fields.add(Tags.SERIES_INSTANCE_UID);
        fields.add(Tags.SOP_INSTANCE_UID);
        fields.add(Tags.PATIENT_NAME);
        fields.add(Tags.TRANSFER_SYNTAX_UID);
        fields.add(Tags.SOP_CLASS_UID);
        LOG.debug("Searching for study {}.", exportStudyResource.getUid());
        // findStudy returns an Optional. An empty result becomes NoSuchStudyException carrying the
        // storage id and study UID.
        StudyResponse studyResponse = pacsGatewayWrapper.findStudy(exportStudyResource
                .getStorageId(), exportStudyResource.getUid(), fields).orElseThrow(
                () -> new NoSuchStudyException(exportStudyResource.getStorageId(), exportStudyResource.getUid())
        );
        LOG.debug("Found study {}", studyResponse.getStudy().getAttribute(Tags.STUDY_INSTANCE_UID));
        return new StudyStructureResource.Builder()
                .withStudyResponse(studyResponse)
                .build();
    }

    /**
     * The first argument is placed before the uid as a label. For example, "Image" and uid "U" log
     * "Image U could not be extracted.", and SLF4J attaches e as the stack trace because it has no
     * placeholder.
     */
    private void logException(String logLevel, String uid, Exception e){
        LOG.error("{} {} could not be extracted. ", logLevel, uid, e);
    }
}

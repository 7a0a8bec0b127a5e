/*
 * Packs DICOM studies into ISO disk images, optionally split into volumes of a capped size.
 * Callers configure an instance through the validating setters and then call export(), which loads
 * each study's structure from the metadata provider and asks the PACS gateway for every image's
 * size. It then checks disk space, fills VOLn/PATn/STUn/SERn/IMAn directories with copied images
 * volume by volume, and turns each volume into a DICOMDIR-indexed ISO whose directory is then
 * deleted. The shared ExportResult carries progress counters and the exit flag that every loop
 * polls to stop early.
 */
package com.ellerel.meddream.service.export;

import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.api.resource.export.ExportStudyResource;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProvider;
import com.ellerel.meddream.service.export.types.ExportResult;
import com.ellerel.meddream.service.export.types.ISOVol;
import com.ellerel.meddream.util.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Create ISO volumes for studies
 *
 * Copy DICOM files of the studies into VOLn/PATn/STUn/SERn/IMAn directories inside the temporary directory,
 * create DICOMDIR for each volume, make ISO from the volume directory and delete it
 */
public class Export {
    private static final Logger log = LoggerFactory.getLogger(Export.class);

    /**
     * Name of the index file written at the root of each volume directory before it is packed into
     * an ISO.
     */
    public static final String EXPORT_ISO_DICOMDIR = "DICOMDIR";
    private StudyMetadataProvider studyMetadataProvider;
    private PacsGatewayWrapper pacsGatewayWrapper;

    /**
     * Product version passed to DICOMDIR; clean() resets it to this same default.
     */
    private String version = "1";
    /**
     * Working root for the VOLn directories and the finished VOLn.iso files; clean() deletes the
     * whole tree.
     */
    private Path tempDir; // Directory to write ISO file
    /**
     * Progress and outcome holder; its needExit flag is polled throughout to abort the export.
     */
    private ExportResult result = new ExportResult();
    /**
     * Extra files or directories copied into every volume, so their combined size is reserved in
     * each ISO.
     */
    private List<Path> additionalPaths = new ArrayList<>();
    /**
     * Sum of the sizes of all additionalPaths, subtracted from every volume's capacity.
     */
    private long additionalSize;
    /**
     * Volume cap in bytes; zero means a single unlimited volume.
     */
    private long isoSize;
    private List<ExportStudyResource> studies = new ArrayList<>();

    public Export() {
    }

    /**
     * The given object is used as the result, so progress written here is visible to whoever holds
     * that reference.
     */
    public Export(ExportResult resultStructure) {
        result = resultStructure;
    }

    public void setVersion(String newVersion) {
        if ((newVersion == null) || (newVersion.isEmpty())) {
            throw new IllegalArgumentException("Missing product version");
        }
        this.version = newVersion;
    }

    public void setStudyMetadataProvider(StudyMetadataProvider studyMetadataProvider) {
        if (studyMetadataProvider == null) {
            throw new IllegalArgumentException("Missing StudyMetadataProvider");
        }
        this.studyMetadataProvider = studyMetadataProvider;
    }

    public void setPacsGatewayWrapper(PacsGatewayWrapper pacsGatewayWrapper) {
        if (pacsGatewayWrapper == null) {
            throw new IllegalArgumentException("Missing PacsGatewayWrapper");
        }
        this.pacsGatewayWrapper = pacsGatewayWrapper;
    }

    public void setIsoSize(long isoSize) {
        if (isoSize < 0) {
            throw new IllegalArgumentException("Invalid ISO size");
        }
        this.isoSize = isoSize;
    }

    /**
     * The list is stored, not copied, so clean() empties the caller's list too.
     */
    public void setStudies(List<ExportStudyResource> studies) {
        if ((studies == null) || (studies.isEmpty())) {
            throw new IllegalArgumentException("Missing studies");
        }
        this.studies = studies;
    }

    /**
     * A null or empty list is ignored; each entry goes through the single-path overload, which
     * skips paths that do not exist.
     */
    public void addAdditionalPath(List<Path> additionalDirectories) {
        if ((additionalDirectories == null) || (additionalDirectories.isEmpty())) {
            return;
        }
        for (Path additionalPath : additionalDirectories) {
            addAdditionalPath(additionalPath);
        }
    }

    /**
     * Nonexistent paths are silently dropped; a path added twice is counted twice in
     * additionalSize and copied twice into each volume.
     */
    public void addAdditionalPath(Path additionalPath) {
        if (! PathUtils.existPath(additionalPath)) {
            return;
        }
        long fileSize = PathUtils.getFileSize(additionalPath);

        this.additionalSize = this.additionalSize + fileSize;
        this.additionalPaths.add(additionalPath);
    }

    /**
     * Also records the directory in the result so the temporary location can be found from outside
     * this class.
     */
    public void setDirectory(Path tempDir) {
        if (PathUtils.isEmpty(tempDir)) {
            log.error("Missing export directory:{}", tempDir);
            throw new IllegalArgumentException("Missing export directory");
        }
        this.tempDir = tempDir;
        result.setTempDir(tempDir.toString());
    }

    public ExportResult getResult() {
        return this.result;
    }

    /**
     * Delegates to the shared result; every long loop below checks this and returns or breaks when
     * it is true.
     */
    public boolean needExit() {
        return result.needExit();
    }

    /*
     * Clean temporary data
     */
    public void clean() {
        // Deletes the working tree and resets the inputs to defaults, but leaves the result object
        // untouched.
        PathUtils.deleteDirectory(tempDir, true);
        additionalPaths.clear();
        studies.clear();
        isoSize = 0;
        version = "1";
        additionalSize = 0;
    }

    /**
     * Wraps each ISO path in an ISOVol numbered from 1 in list order, e.g. [VOL1.iso, VOL2.iso]
     * becomes volumes "1" and "2". The result is only marked complete when at least one ISO
     * exists.
     */
    private List<Path> setResult(List<Path> isoFiles) {
        List<ISOVol> volumes = new ArrayList<>();

        if (! isoFiles.isEmpty()) {
            int k = 0;
            for (Path item : isoFiles) {
                k = k + 1;
                volumes.add(new ISOVol(Integer.toString(k), item));
            }
            result.completeProcessed();
            result.setVolumes(volumes);
        }

        return isoFiles;
    }

    /**
     * Uses the values previously set through the setters; tempDir, studies and the collaborators
     * must be set first or the validation inside makeExport throws IllegalArgumentException.
     */
    public List<Path> export() {
        return setResult(makeExport(this.tempDir, this.isoSize, this.studies));
    }

    /*
     * Create export ISO volumes
     * Returned items are located in the temporary directory
     *
     * @param tempDir - temporary directory to place files
     * @param version - product version
     * @param isoSizeMB - ISO size. If value is set to zero (0), then size will be unlimited
     * @param studies - studies to export
     * @return Location of created ISOs
     * @throws IllegalArgumentException Bad arguments
     * @throws ExportException Execution failed
     */
    public List<Path> export(Path tempDir, String version, long isoSizeMB, List<StudyStructureResource> studies) {
        // Runs the validating setters again so missing collaborators, a blank version or an empty
        // directory fail with IllegalArgumentException before any file is touched.
        setStudyMetadataProvider(studyMetadataProvider);
        setPacsGatewayWrapper(pacsGatewayWrapper);
        setVersion(version);
        setIsoSize(isoSize);
        setDirectory(tempDir);

        // Skips the metadata lookup and goes straight to sizing and packing the already-resolved
        // study structures.
        return setResult(makeExport(tempDir, version, isoSizeMB, studies));
    }

    /*
     * Make ISOs from studies by cumulate studies size into one volume
     */
    private List<Path> makeExport(
            Path tempDir,
            long isoSize,
            List<ExportStudyResource> studies) {
        // Validates the settings, then turns each requested study into its full series and
        // instance structure before handing off to the packing overload.
        log.debug("Make ISO of {} to {}, size {} (0=unlimited)",
                studies, tempDir, isoSize);

        // Setters are reused as validators here; a null provider or gateway, empty studies or an
        // empty directory throw IllegalArgumentException.
        setStudyMetadataProvider(studyMetadataProvider);
        setPacsGatewayWrapper(pacsGatewayWrapper);
        setVersion(version);
        setIsoSize(isoSize);
        setStudies(studies);
        setDirectory(tempDir);

        List<StudyStructureResource> studiesStructures = new ArrayList<>();
        // Studies are resolved in request order; a blank UID or storage ID aborts the whole export
        // rather than skipping the study.
        for (ExportStudyResource studyItem : studies) {
            if (needExit()) {
                break;
            }
            String studyUID = studyItem.getUid();
            if ((studyUID == null) || (studyUID.isEmpty())) {
                throw new IllegalArgumentException("Missing study UID");
            }
            String storageId = studyItem.getStorageId();
            if ((storageId == null) || (storageId.isEmpty())) {
                log.error("Missing storage Id for study UID {}", studyUID);
                throw new IllegalArgumentException("Missing storage ID");
            }
            try {
                // Collect files
                studiesStructures.add(studyMetadataProvider.getContent(new StudyId(studyUID, storageId), true));
            } catch (Exception e) {
                // Any failure to load a study is logged with its cause and turned into an
                // ExportException, stopping the export.
                log.error("Failed to collect study {} from storage {}", studyUID, storageId, e);
                throw new ExportException("Failed to collect study");
            }
        }
        // An abort during collection yields an empty list, which setResult leaves without volumes.
        if (needExit()) {
            return new ArrayList<>();
        }
        if (studies.isEmpty()) {
            throw new ExportException("No studies collected");
        }

        return makeExport(tempDir, version, isoSize, studiesStructures);
    }

    /*
     * Make ISOs from patient studies
     */
    private List<Path> makeExport(
            Path tempDir,
            String version,
            long isoSize,
            List<StudyStructureResource> studies) {
        // Sizes every image, checks disk space, builds the volume directories and converts each
        // one into an ISO, cleaning up tempDir on failure or abort.
        if (needExit()) {
            return new ArrayList<>();
        }

        // With a cap, the space for images is the cap minus the additional files copied into every
        // volume; e.g. a cap of 700 with 50 of extras leaves 650 for any single image.
        long isoSizeAvailable = isoSize;
        if (isoSize > 0) {
            // Limit is set
            isoSizeAvailable = isoSizeAvailable - additionalSize;
        }

        // Images with no readable size are left out of the map here and are therefore never
        // copied.
        Map<String, Long> fileSizes = collectInstanceData(studies, isoSizeAvailable);
        if (fileSizes.isEmpty()) {
            throw new ExportException("No files found");
        }
        // Measured before tempDir is created, so getFreeSpace may fall back to the parent
        // directory.
        long freeSpace = getFreeSpace(tempDir);
        int isoCount = getIsoCount(freeSpace, isoSizeAvailable, fileSizes, isoSize);

        // Set process size
        result.setProcessed(0);
        // Total steps = one per image copied, one per DICOMDIR and one per ISO, matching the
        // incrementProcessed calls made as each happens.
        result.setTotal(fileSizes.size() + isoCount + isoCount); // Copied files + ISO directories + ISOs

        // Failure to create the working root stops the export before any copying.
        if (! PathUtils.createDirectory(tempDir)) {
            log.error("Failed to create ISO temp directory {}", tempDir);
            throw new ExportException("Failed to create ISO temp directory");
        }

        // Any exception from here on removes the whole working tree before it is rethrown, so no
        // partial volumes remain.
        List<Path> isoFiles = new ArrayList<>();
        try {
            // Create ISO volumes
            List<Path> directories = createDirectories(isoSize, tempDir, studies, fileSizes, additionalSize);
            if (directories.isEmpty()) {
                return isoFiles;
            }
            log.debug("Created directories {}", directories);

            // Create DICOMDIR & copy files
            try (DICOMDIR dicomDir = new DICOMDIR()) {
                // One DICOMDIR instance and one MakeISO are reused for all volumes; the DICOMDIR
                // is closed by the try-with-resources when the loop ends.
                dicomDir.setProductVersion(version);
                MakeISO iso = new MakeISO();

                for (Path directory : directories) {
                    // On abort the whole working tree, including ISOs already made, is deleted.
                    if (needExit()) {
                        PathUtils.deleteDirectory(tempDir, true);
                        break;
                    }
                    // The directory name (VOL1, VOL2, …) is used both as the DICOMDIR volume label
                    // and as the ISO file name.
                    Path fileName = directory.getFileName();
                    Assert.notNull(fileName, "getFileName() failed on " + directory);
                    String name = fileName.toString(); // Format is VOL1, VOL2,  etc

                    // Create DICOMDIR
                    dicomDir.make(directory, directory.resolve(EXPORT_ISO_DICOMDIR), name);
                    // Counts the DICOMDIR step and carries any messages from it into the result.
                    result.incrementProcessed();
                    result.addMessage(dicomDir.getMessages());

                    // Extras are copied into the volume after its DICOMDIR is written and before
                    // it is packed.
                    copyAdditionalPaths(additionalPaths, directory);

                    Path parentDir = directory.getParent();
                    Assert.notNull(parentDir, "getParent() failed on " + directory);
                    // The ISO is placed next to the volume directory, e.g. tempDir/VOL1 becomes
                    // tempDir/VOL1.iso, which survives the directory's deletion.
                    Path destination = parentDir.resolve(name + ".iso");

                    // Make ISO from path
                    iso.makeISO(directory, destination);
                    isoFiles.add(destination);

                    // The source directory is removed once its ISO exists, so at most one unpacked
                    // volume stays on disk.
                    PathUtils.deleteDirectory(directory, true);
                    result.incrementProcessed(); // Count ISO
                }
            }
        } catch (Exception e) {
            PathUtils.deleteDirectory(tempDir, true);
            throw e;
        }
        // A late abort also discards the finished ISOs.
        if (needExit()) {
            PathUtils.deleteDirectory(tempDir, true);
        }
        result.completeProcessed();

        return isoFiles;
    }

    /**
     * If tempDir does not exist yet, the free space of its parent is measured instead; a
     * non-positive figure aborts with ExportException.
     */
    private static long getFreeSpace(Path tempDir) {
        Path testPlace = tempDir;
        if (! PathUtils.existPath(tempDir)) {
            testPlace = tempDir.getParent();
        }
        long freePace = PathUtils.getFreeSpace(testPlace);
        if (freePace <= 0) {
            throw new ExportException("Low disc space");
        }
        return freePace;
    }

    /**
     * Counts how many volumes the images need by filling them in map iteration order, then checks
     * the disk holds all images plus one copy of the extras per volume.
     */
    private int getIsoCount(long freeSpace, long isoSizeAvailable, Map<String, Long> fileSizes, long isoSize) {
        // With a cap smaller than the extras alone, no volume could ever hold an image, so the
        // export fails immediately.
        if ((isoSize > 0) && (isoSize < additionalSize)) {
            log.error("Additional files size is too big for this format: max ISO size {}, but files size {}",
                    isoSize, additionalSize);
            throw new ExportException("Additional files do not fit into ISO - select another ISO size");
        }
        int isoCount = 1;
        // Each volume starts out holding the extras.
        long singleIsoSize = additionalSize;
        long totalSize = 0;

        // Required size for ISOs
        for (Map.Entry<String, Long> item : fileSizes.entrySet()) {
            if (needExit()) {
                break;
            }
            long size = item.getValue(); // Original image size
            totalSize = totalSize + size;
            if (isoSize > 0) {
                // Limit is set
                singleIsoSize += size;
                // Check free space for new ISO
                if (isoSize < singleIsoSize) {
                    // Overflow opens a new volume that holds the extras plus the image that did
                    // not fit; e.g. cap 100, extras 20, images 50, 40, 30: 20→70→110 overflows,
                    // giving 2 volumes and a second one at 60→90.
                    isoCount++;
                    singleIsoSize = additionalSize + size;
                }
            }
        }
        // Without a cap the loop never increments, so the count is always one.
        isoCount = Math.max(isoCount, 1);
        // Continuing the example: images 120 plus 2×20 extras requires 160 bytes free.
        totalSize = totalSize + (isoCount * additionalSize);

        if (freeSpace < totalSize) {
            log.error("Low disk space: required {}, free space {}", totalSize, freeSpace);
            throw new ExportException("Low disk space");
        }
        return isoCount;
    }

    /**
     * Builds a map from "storageId/studyUID/seriesUID/sopInstanceUID" to file size for every
     * instance with a positive size; an abort returns an empty map, which the caller treats as "No
     * files found".
     */
    public Map<String, Long> collectInstanceData(Iterable<StudyStructureResource> studies, long isoSizeAvailable) {
        Map<String, Long> instances = new HashMap<>();

        for (StudyStructureResource study : studies) {
            for (StudyStructureResource.Series series : study.getSeries()) {
                for (StudyStructureResource.Instance instance : series.getInstances()) {
                    if (needExit()) {
                        instances.clear();
                        return instances;
                    }
                    addSize(study, series, instance, isoSizeAvailable, instances);
                }
            }
        }
        return instances;
    }

    private void addSize(
            StudyStructureResource study,
            StudyStructureResource.Series series,
            StudyStructureResource.Instance instance,
            long isoSizeAvailable,
            Map<String, Long> instances) {
        String studyUID = study.getStudyInstanceUID();
        String storageId = study.getStorageId();
        String sopInstanceUID = instance.getSopInstanceUID();
        String seriesUID = series.getSeriesInstanceUID();
        // This key format must match the one rebuilt in getVolumeDirectory, or images would never
        // be found there.
        String id = storageId + '/' + studyUID + '/' + seriesUID + '/' + sopInstanceUID;

        long size = 0;
        try {
            // A null attribute result or an IOException leaves the size at zero, so the image is
            // logged and dropped rather than failing the export.
            BasicFileAttributes file = pacsGatewayWrapper.getImageAttributes(storageId, studyUID, seriesUID, sopInstanceUID);
            if (file != null) {
                size = file.size();
            }
        } catch (IOException e) {
            log.error("Failed to get file attributes for {}", id, e);
        }

        if (size > 0) {
            // A single image larger than a volume's usable space can never be placed, so the whole
            // export is rejected.
            if ((isoSizeAvailable > 0) && (isoSizeAvailable < size)) {
                // If check size and file size is more than maximum ISO available
                log.error("File {} do not fit into ISO: available ISO space {}, but file {}",
                        id, isoSizeAvailable, size);
                throw new ExportException("Some files do not fit into ISO - select another ISO size");
            }
            instances.put(id, size);
        }
    }

    /*
     * Create directories inside 'tempDir' directory, copy dicom files and create ISO file working path
     */
    public List<Path> createDirectories(long isoSizeAvailable, Path tempDir, List<StudyStructureResource> studies,
                                        Map<String, Long> fileSizes, long sumSize) {
        // Produces one directory per volume by repeatedly scanning all studies for images not yet
        // placed; throws ExportException if no volume was produced.
        List<Path> directories = new ArrayList<>();
        int volIndex = 1;
        List<String> usedImages = new ArrayList<>();

        // Ends when every sized image has been placed; a pass that places nothing returns null and
        // also ends the loop.
        while (usedImages.size() < fileSizes.size()) {
            // sumSize is passed by value, so every volume starts again from the size of the
            // extras.
            Path volume = getVolumeDirectory(volIndex++, isoSizeAvailable, sumSize, tempDir, studies, fileSizes, usedImages);
            if ((volume == null) || (needExit())) {
                break;
            }
            directories.add(volume);
        }
        if (directories.isEmpty()) {
            throw new ExportException("Nothing to export");
        }
        return directories;
    }

    /**
     * Copies every unplaced image that still fits into volume volIndex, in study, series and
     * instance order, and returns the VOL directory or null when nothing was placed.
     */
    private Path getVolumeDirectory(int volIndex, long isoSizeAvailable, long sumSize, Path tempDir,
                                    List<StudyStructureResource> studies, Map<String, Long> fileSizes, List<String> usedImages) {
        Path volDir = null;
        int patIndex = 1;
        int stuIndex = 1;
        Map<String, Integer> indexs = new HashMap<>();

        for (StudyStructureResource study : studies) {
            // Keys include the volume index, so patient, study and series numbering restarts at 1
            // in each volume.
            String patientKey = volIndex + study.getPatientID() + study.getPatientName();
            String studyUID = study.getStudyInstanceUID();
            String studyKey = volIndex + studyUID;
            // Series numbers restart per study and image numbers per series, while patient and
            // study numbers run across the whole volume.
            int serIndex = 1;
            String storageId = study.getStorageId();

            for (StudyStructureResource.Series series : study.getSeries()) {
                String seriesUID = series.getSeriesInstanceUID();
                String seriesKey = studyKey + seriesUID;
                int imaIndex = 1;

                for (StudyStructureResource.Instance instance : series.getInstances()) {
                    if (needExit()) {
                        return volDir;
                    }
                    String sopInstanceUID = instance.getSopInstanceUID();
                    String sizeId = storageId + "/" + studyUID + "/" + seriesUID + "/" + sopInstanceUID;
                    Long dataSize = fileSizes.get(sizeId);

                    // Images that do not fit are skipped, not ending the pass, so smaller later
                    // images can still fill the volume; skipped ones go into the next volume.
                    if ((! usedImages.contains(sizeId)) && (allowAdd(isoSizeAvailable, sumSize, dataSize))) {
                        // If does not exist
                        sumSize += dataSize;
                        usedImages.add(sizeId);

                        // appendIndex only assigns a number the first time a key is seen, so
                        // images of the same patient, study or series share one directory.
                        patIndex = appendIndex(indexs, patientKey, patIndex);
                        stuIndex = appendIndex(indexs, studyKey, stuIndex);
                        serIndex = appendIndex(indexs, seriesKey, serIndex);
                        imaIndex = appendIndex(indexs, sizeId, imaIndex);

                        volDir = getDirectory(tempDir, "VOL", volIndex);
                        Path patDir = getDirectory(volDir, "PAT", indexs.get(patientKey));
                        Path stuDir = getDirectory(patDir, "STU", indexs.get(studyKey));
                        Path serDir = getDirectory(stuDir, "SER", indexs.get(seriesKey));
                        // Images become files IMA1, IMA2, … inside their series directory.
                        Path newPath = serDir.resolve("IMA" + indexs.get(sizeId));

                        // Counting files
                        result.incrementProcessed();
                        copyInputStream(storageId, studyUID, seriesUID, sopInstanceUID, sizeId, newPath);
                    }
                }
            }
        }
        return volDir;
    }

    /**
     * A null size means the image was not collected and is never placed; with a cap, e.g. 100
     * available, 70 used and a 40-byte image, 110 exceeds the cap and the image waits for the next
     * volume.
     */
    private static boolean allowAdd(long isoSizeAvailable, long sumSize, Long dataSize) {
        // Files without known size were not collected
        if (dataSize == null) {
            return false;
        }
        if (isoSizeAvailable > 0) {
            return (isoSizeAvailable >= (sumSize + dataSize));
        }
        return true;
    }

    /**
     * Returns the next free counter value, advanced only when the key was new.
     */
    private static int appendIndex(Map<String, Integer> indexs, String key, int index) {
        if (! indexs.containsKey(key)) {
            indexs.put(key, index);
            index = index + 1;
        }
        return index;
    }

    /**
     * Creates the directory if needed and throws ExportException when that fails.
     */
    private static Path getDirectory(Path rootDir, String dirName, int index) {
        Path newDir = rootDir.resolve(dirName + index);
        createDirectory(newDir);

        return newDir;
    }

    private static void createDirectory(Path rootDir) {
        if (! PathUtils.createDirectory(rootDir)) {
            log.error("Failed to create export ISO directory {}", rootDir);
            throw new ExportException("Failed to create export ISO directory");
        }
    }

    /**
     * Streams one image from the PACS gateway to newPath, closing the stream on both success and
     * failure.
     */
    private void copyInputStream(String storageId, String studyUID, String seriesUID, String sopInstanceUID, String sizeId,
                                 Path newPath) {
        InputStream fileStream = null;
        try {
            fileStream = pacsGatewayWrapper.getImageInputStream(storageId, studyUID, seriesUID, sopInstanceUID);
            // Files.copy without options fails if newPath already exists; that and any other error
            // become an ExportException carrying the cause.
            Files.copy(fileStream, newPath);
            fileStream.close();
        } catch (Exception e) {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ignore) {
                    log.warn(ignore.getMessage(), ignore);
                }
            }
            log.error("Failed to copy from {} to {}", sizeId, newPath);
            throw new ExportException("Failed to copy files", e);
        }
    }

    /**
     * Directories have their contents merged into the volume root, while files are copied under
     * their own name; any failed copy aborts the export.
     */
    private static void copyAdditionalPaths(List<Path> additionalPaths, Path directory) {
        if (additionalPaths.isEmpty()) {
            return;
        }
        for (Path sourcePath : additionalPaths) {
            if (sourcePath.toFile().isDirectory()) {
                if (! PathUtils.copyDirectory1ContentToDirectory2(sourcePath, directory)) {
                    log.error("Failed copy additional directory {}", sourcePath);
                    throw new ExportException("Failed copy additional directory");
                }
            } else {
                if (! PathUtils.copyPath(sourcePath, directory.resolve(sourcePath.getFileName()))) {
                    log.error("Failed copy additional file {}", sourcePath);
                    throw new ExportException("Failed copy additional file");
                }
            }
        }
    }
}

/*
 * Converts DICOM video instances to MP4 by launching an external script in the background, and
 * reports progress by looking at files in the converted-videos directory. Callers start a job with
 * convertVideoToMpeg4 and then poll getMpeg4ConversionStatus. The status comes from a ".tmp"
 * marker file, which means in progress while it was recently modified and failed once it goes
 * stale, and from the final output file. When a job is done, the output is stored in Mp4Storage
 * and the tool log and the cached source video are deleted. The source bytes come from the gateway
 * image path with an offset and length read from a JSON tag file, or from the whole cached video
 * file.
 */
package com.ellerel.meddream.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.VideoProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.InstanceMetadataStorage;
import com.ellerel.meddream.content.cache.filesystem.Mp4Storage;
import com.ellerel.meddream.content.cache.filesystem.VideoStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.VideoStreamProvider;
import com.ellerel.meddream.dcm.VideoTransferSyntaxUID;
import com.ellerel.meddream.result.InstanceMetaDataResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SystemUtils;
import org.awaitility.Awaitility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class VideoConverter {

    private static final Logger log = LoggerFactory.getLogger(VideoConverter.class);
    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Shape of the JSON tag file used with direct integration, which holds the "offset" and
     * "length" keys of the video bytes inside the source file.
     */
    private final static TypeReference<HashMap<String, Long>> TYPE_REFERENCE = new TypeReference<HashMap<String, Long>>() {};

    /**
     * Shared by every instance: the marker, the output and the ".out" log are all named imageUid +
     * storageId, so each instance and storage pair gets its own set of files.
     */
    private final Path convertedVideosTempDir;
    private Path pathToLocalShellScript;
    /**
     * Base directory that getMpeg4ConvertedVideoFileWithoutTemp makes output paths relative to.
     */
    private Path configRootDir;
    /**
     * Transfer syntaxes that convertVideo accepts; any other syntax throws
     * IllegalArgumentException before any file is created.
     */
    private static final List<String> SUPPORTED_TRANSFER_TYPES = Arrays.asList(
            VideoTransferSyntaxUID.MPEG2.getUid(),
            VideoTransferSyntaxUID.MPEG2_HIGH.getUid(),
            VideoTransferSyntaxUID.MPEG4_HIGH.getUid(),
            VideoTransferSyntaxUID.MPEG4_HIGH_BD.getUid(),
            VideoTransferSyntaxUID.MPEG4_HIGH_2D.getUid());

    private VideoStorage videoStorage;
    private Mp4Storage mp4Storage;
    private InstanceMetadataStorage instanceMetadataStorage;
    private PacsGatewayWrapper pacsGatewayWrapper;
    VideoStreamProvider videoStreamProvider;

    /**
     * The extension names the marker and output files. The ffmpeg options are passed to the script
     * as one argument.
     */
    public enum OutputType {
        MPEG4("mp4", "-y -vcodec libx264 -preset medium -movflags faststart");

        private String fileExtension;
        private String ffmpegOptions;

        OutputType(String fileExtension, String ffmpegOptions) {
            this.fileExtension = fileExtension;
            this.ffmpegOptions = ffmpegOptions;
        }

        String getFileExtension() {
            return fileExtension;
        }

        String getFfmpegOptions() {
            return ffmpegOptions;
        }
    }

    /**
     * A missing script directory or script is only logged, so the bean is still built and the
     * problem shows up later when a conversion starts.
     */
    public VideoConverter(VideoProperties converterProperties,
                          VideoStorage videoStorage,
                          Mp4Storage mp4Storage,
                          InstanceMetadataStorage instanceMetadataStorage,
                          PacsGatewayWrapper pacsGatewayWrapper,
                          VideoStreamProvider videoStreamProvider) {

        convertedVideosTempDir = converterProperties.getConvertedDir();
        configRootDir = converterProperties.getMedDreamProperties().getConfigRoot();
        this.videoStorage = videoStorage;
        this.mp4Storage = mp4Storage;
        this.instanceMetadataStorage = instanceMetadataStorage;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.videoStreamProvider = videoStreamProvider;
        Path shellScriptsDir = converterProperties.getShellScriptsDir();
        if (!shellScriptsDir.toFile().exists()) {
            log.error("Video conversion shell script directory " + shellScriptsDir.toAbsolutePath().toString() + " does not exist");
        }
        String shellScriptFilename = SystemUtils.IS_OS_WINDOWS ? "flv.bat" : "flv.sh";
        pathToLocalShellScript = converterProperties.getShellScriptsDir().resolve(shellScriptFilename);
        if (!pathToLocalShellScript.toFile().exists()) {
            log.error("Video conversion shell script " + pathToLocalShellScript.toAbsolutePath().toString() + " not found.");
        } else {
            makeShellScriptExecutable();
        }
    }
    
    /**
     * setExecutable(true, false) grants execute permission to all users. The result is checked
     * again with Files.isExecutable instead of relying on the return value, and a failure is only
     * logged.
     */
    private void makeShellScriptExecutable(){
        if (!Files.isExecutable(pathToLocalShellScript)) {
            log.warn("{} is not executable, making it executable...", pathToLocalShellScript.toString());
            pathToLocalShellScript.toFile().setExecutable(true, false);
            if (!Files.isExecutable(pathToLocalShellScript)) {
                log.error("Not able to make video conversion shell script executable : " + pathToLocalShellScript.toString());
            }
        }
    }

    /**
     * Asks videoStreamProvider to prepare the instance's content before the cached MP4's age is
     * compared.
     */
    private void waitCacheComplete(String studyUid, String seriesUid, String imageUid, String storageId) throws Exception {

        videoStreamProvider.prepareContent(new InstanceId(studyUid, seriesUid, imageUid, storageId));
    }

    /**
     * Reports DONE straight away when Mp4Storage holds an MP4 that is not older than the instance
     * metadata file. Otherwise the status comes from the temp directory. On DONE the output is
     * stored first and then the log and cached source are removed, so later calls take the cached
     * branch.
     */
    public VideoConvertStatus getMpeg4ConversionStatus(InstanceMetaDataResult instanceMetadata, String storageId) throws Exception {

        String studyUid = instanceMetadata.getStudyInstanceUID();
        String seriesUid = instanceMetadata.getSeriesInstanceUID();
        String imageUid = instanceMetadata.getSopInstanceUID();

        CacheFile cacheFile = new CacheFile(studyUid, seriesUid, imageUid, storageId);
        boolean cashed = mp4Storage.isCached(cacheFile);

        if (cashed) {
            waitCacheComplete(studyUid, seriesUid, imageUid, storageId);
        }

        VideoConvertStatus ret;

        // Example: metadata rewritten at t=200 ms and the MP4 written at t=100 ms gives a stale
        // cache, so the status falls back to the file-based check.
        if (cashed && upToDateCachedFile(cacheFile)) {
            ret = VideoConvertStatus.DONE;
        } else {
            ret = getConversionStatus(imageUid, storageId, OutputType.MPEG4);

            if (ret == VideoConvertStatus.DONE) {
                storeToMp4Storage(studyUid, seriesUid, imageUid, storageId);
                File toolOut = getToolOut(imageUid, storageId).toFile();
                deleteFile(toolOut);
                // Removes the cached source video from videoStorage after the MP4 has been stored.
                deleteIfExists(videoStorage.getCacheFile(cacheFile).toPath());
            }
        }

        log.debug("Status:{}", ret.name());

        return ret;
    }

    /**
     * Hands the finished output file in the converted-videos directory to mp4Storage, keyed by the
     * full instance id.
     */
    private void storeToMp4Storage(String studyUid, String seriesUid, String imageUid, String storageId) throws Exception {

        Path convertedVideoFile = getConvertedVideoFile(convertedVideosTempDir, imageUid, storageId, OutputType.MPEG4.getFileExtension());

        mp4Storage.storeToCache(new Mp4Storage.Mp4StorageParam(convertedVideoFile.toFile()),
                new InstanceId(studyUid, seriesUid, imageUid, storageId));
    }

    /**
     * Decision order: if the marker exists, the job is IN_PROGRESS when the marker is fresh and
     * FAILED when it is stale. If only the output exists, it is DONE. If neither exists, it is
     * NOT_STARTED.
     */
    private VideoConvertStatus getConversionStatus(String imageUid, String storageId, OutputType outputType) {
        Path outputVideoDir = convertedVideosTempDir;
        Path convertedVideoTempFile = getConvertedVideoTempFile(outputVideoDir, imageUid, storageId, outputType.getFileExtension());
        Path convertedVideoFile = getConvertedVideoFile(outputVideoDir, imageUid, storageId, outputType.getFileExtension());

        try {
            if (convertedVideoTempFile.toFile().exists()) {
                // The marker's modification time is the liveness signal. Example: a marker last
                // modified 200 seconds ago is outside the 120-second window, so the job is treated
                // as failed.
                if (fileIsModifiedDuringLastSeconds(convertedVideoTempFile, 120)) {
                    return VideoConvertStatus.IN_PROGRESS;
                } else {
                    // Removing the marker, the partial output and the log makes the next check
                    // return NOT_STARTED, so convertVideo can start a fresh job.
                    deleteIfExists(convertedVideoTempFile);
                    deleteIfExists(convertedVideoFile);
                    File toolOut = getToolOut(imageUid, storageId).toFile();
                    deleteFile(toolOut);
                    return VideoConvertStatus.FAILED;
                }
            } else if (convertedVideoFile.toFile().exists()) {
                return VideoConvertStatus.DONE;
            } else {
                return VideoConvertStatus.NOT_STARTED;
            }
        } catch (NoSuchFileException e) {
            // The script renamed the temp file to the output between the two checks above.
            return getConversionStatus(imageUid, storageId, outputType);
        } catch (Exception e) {
            // Other errors are logged and reported as FAILED without removing any files.
            log.error("Failed to obtain conversion status for imageUid " + imageUid, e);
            return VideoConvertStatus.FAILED;
        }
    }

    /**
     * A delete failure is logged and swallowed, so cleanup never interrupts the status flow.
     */
    private void deleteFile(final File toolOut) {
        if (toolOut.exists()) {
            try {
                Files.delete(toolOut.toPath());
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * True only when the last-modified time is strictly after now minus the given number of
     * seconds.
     */
    private boolean fileIsModifiedDuringLastSeconds(Path convertedVideoTempFile, long seconds) throws IOException {
        return Files.getLastModifiedTime(convertedVideoTempFile)
                .toInstant()
                .isAfter(Instant.now().minusSeconds(seconds));
    }

    /**
     * Returns once the external process has been launched, without waiting for it to finish;
     * progress is then read through getMpeg4ConversionStatus.
     */
    public void convertVideoToMpeg4(InstanceMetaDataResult instanceMetadata, String storageId) throws Exception {
        convertVideo(instanceMetadata, OutputType.MPEG4, storageId);
    }

    /**
     * Works out the source file and byte range, then creates the marker and launches the script
     * under a class-wide lock. This only happens when the status read earlier was NOT_STARTED; in
     * any other state the call returns without doing anything.
     */
    private void convertVideo(InstanceMetaDataResult instanceMetadata, OutputType outputType, String storageId) throws Exception {

        if (!SUPPORTED_TRANSFER_TYPES.contains(instanceMetadata.getTransferSyntaxUID())) {
            throw new IllegalArgumentException("Not supported transfer syntax UID " + instanceMetadata.getTransferSyntaxUID());
        }

        String studyUid = instanceMetadata.getStudyInstanceUID();
        String seriesUid = instanceMetadata.getSeriesInstanceUID();
        String imageUid = instanceMetadata.getSopInstanceUID();

        Path srcMpegFile;
        Path studySeriesDir = convertedVideosTempDir;
        Path convertedMpegFile;
        Path convertedFile;

        createDirectoriesForConvertedVideo(studySeriesDir);

        Path toolOut = getToolOut(imageUid, storageId);
        Path conversionTempFile = getConvertedVideoTempFile(studySeriesDir, imageUid, storageId, outputType.getFileExtension());

        // Read once, before the lock is taken. It decides both whether prepareContent runs and
        // whether a job is launched.
        boolean conversionNotStarted = getConversionStatus(imageUid, storageId, outputType) == VideoConvertStatus.NOT_STARTED;

        long offset, length;

        // Direct integration reads the video from the gateway's image file. The cached tag file
        // only supplies the byte range within that file.
        if (pacsGatewayWrapper.isDirectIntegrationUsed(storageId)) {

            try {
                
                // Polls for up to one minute. On timeout, Awaitility throws
                // ConditionTimeoutException.
                waitWhileCaching(new CacheFile(studyUid, seriesUid, imageUid, storageId));

                Path videoTagFile = videoStorage.getCacheFile(new CacheFile(studyUid, seriesUid, imageUid, storageId)).toPath();

                srcMpegFile = pacsGatewayWrapper.getImagePath(storageId, studyUid, seriesUid, imageUid);
                convertedMpegFile = videoTagFile.getParent().resolve(imageUid + storageId + "." + outputType.getFileExtension());
                convertedFile = getConvertedVideoFile(studySeriesDir, imageUid, storageId, outputType.getFileExtension());

                Map<String, Long> map = OBJECT_MAPPER.readValue(videoTagFile.toFile(), TYPE_REFERENCE);

                // The map values are boxed Longs, so a missing key throws NullPointerException
                // when unboxed.
                offset = map.get("offset");
                length = map.get("length");

            } catch (IOException e) {
                // I/O errors while resolving paths or reading the tag file are rethrown unchecked.
                throw new RuntimeException(e.getMessage(), e);
            }
        } else {

            // Without direct integration, the cached video file itself is the source and the whole
            // file is converted.
            srcMpegFile = videoStorage.getCacheFile(new CacheFile(studyUid, seriesUid, imageUid, storageId)).toPath();

            if (conversionNotStarted) {
                // Preparation is only requested when no conversion is recorded for this instance.
                videoStreamProvider.prepareContent(new InstanceId(studyUid, seriesUid, imageUid, storageId));
            }

            // This path sits beside the source file and is passed to the script as its fourth
            // argument. It is deleted before each launch.
            convertedMpegFile = srcMpegFile.getParent().resolve(imageUid + storageId + "." + outputType.getFileExtension());
            convertedFile = getConvertedVideoFile(studySeriesDir, imageUid, storageId, outputType.getFileExtension());

            offset = 0L;
            // File.length returns 0 for a missing file; that case is rejected below by the exists
            // check.
            length = srcMpegFile.toFile().length();
        }

        // The lock is on the class, so marker creation and launch are serialized across all
        // VideoConverter objects in this JVM, though not across processes.
        synchronized (VideoConverter.class) {
            if (conversionNotStarted) {

                if (srcMpegFile.toFile().exists()) {
                    boolean markerCreated = false;

                    try {

                        // Files.createFile fails with FileAlreadyExistsException if another job
                        // created the marker after the status was read. That exception reaches the
                        // catch below with markerCreated still false.
                        Files.createFile(conversionTempFile);
                        markerCreated = true;
                        // ffmpeg subfile input: reads only the video byte range of the source file
                        String srcInput = "subfile,,start," + offset + ",end," + (offset + length) + ",,:" + srcMpegFile.toString();

                        deleteIfExists(convertedMpegFile);
                        // The process runs on its own; the marker is left in place for
                        // getConversionStatus to track.
                        executeConvertBatch(srcInput, toolOut, conversionTempFile, convertedMpegFile, convertedFile, outputType.getFfmpegOptions());
                    } catch (IOException e) {

                        // Only a marker created by this call is removed, so a marker that belongs
                        // to another running job survives.
                        if (markerCreated) {
                            deleteIfExists(conversionTempFile);
                        }
                        throw new MedDreamException("Video conversion failed", e);
                    }
                } else {
                    log.error("Missing cached mpeg storageId:{} studyUid:{}, seriesUid:{}, imageUid:{}, filePath:{}", storageId, studyUid, seriesUid, imageUid, srcMpegFile);
                    throw new MedDreamException("Video conversion failed");
                }
            }
        }
    }

    /**
     * Checks every 50 ms until videoStorage's cache file for the instance exists and is readable.
     */
    public void waitWhileCaching(CacheFile cacheFile){
        
        Awaitility.await(getClass().getName() + ".waitWhileCaching")
                .atMost(1, TimeUnit.MINUTES)
                .pollInterval(50, TimeUnit.MILLISECONDS)
                .until(() -> {

                    File file = videoStorage.getCacheFile(cacheFile);
                    
                    return (file.exists() && file.canRead());
                });
    }
    
    /**
     * Log file that receives the script's merged stdout and stderr.
     */
    private Path getToolOut(String imageUid, String storageId) {
        return convertedVideosTempDir.resolve(imageUid + storageId + ".out");
    }

    private void deleteIfExists(Path filePath) {
        if (filePath.toFile().exists()) {
            try {
                Files.delete(filePath);
            } catch (IOException e) {
                log.error("Failed to delete file: {}", filePath, e);
            }
        }
    }

    private void createDirectoriesForConvertedVideo(Path studySeriesDir) {
        try {
            Files.createDirectories(studySeriesDir);
        } catch (IOException e) {
            throw new MedDreamException("Failed to create study series dir for converted video output: " +
                    studySeriesDir.toString(), e);
        }
    }

    /**
     * Returns false when the metadata file is missing or when reading either modification time
     * fails. For example, a missing MP4 cache file raises NoSuchFileException, which is logged as
     * a warning.
     */
    private boolean upToDateCachedFile(CacheFile cacheFile) {

        try {
            Path tmpFilePath = instanceMetadataStorage.getCacheFile(cacheFile).toPath();

            if (!tmpFilePath.toFile().exists()) {
                return false;
            }

            long mp4TmpModifiedAt = Files.getLastModifiedTime(mp4Storage.getCacheFile(cacheFile).toPath()).toMillis();

            return (mp4TmpModifiedAt >= Files.getLastModifiedTime(tmpFilePath).toMillis());

        } catch (IOException e) {
            log.warn("Failed to obtain last modified time of converted and scr dicom file", e);
        }

        return false;
    }

    /**
     * Example: imageUid "1.2.3" and storageId "S1" give "1.2.3S1.mp4".
     */
    private Path getConvertedVideoFile(Path studySeriesDir, String imageUid, String storageId, String fileExtension) {
        return studySeriesDir.resolve(imageUid + storageId + "." + fileExtension);
    }

    /**
     * With the same example the marker is "1.2.3S1.tmp.mp4", which differs from the output only by
     * the ".tmp" infix.
     */
    private Path getConvertedVideoTempFile(Path imageSeriesDir, String imageUid, String storageId, String fileExtension) {
        return imageSeriesDir.resolve(imageUid + storageId + ".tmp." + fileExtension);
    }

    /**
     * Script arguments in order: the ffmpeg input spec, the temp marker, the final output (flv),
     * the file beside the source, and the ffmpeg options. On Windows the command goes through "cmd
     * /c". The first argument opens with an extra quote and the last one closes it, and only the
     * output's bare file name is passed.
     */
    private void executeConvertBatch(String videoSource, Path toolOut, Path convertedTempFile, Path convertedDicomFile, Path flv, String ffmpegOptions) throws IOException {

        List<String> params = new ArrayList<>();

        if (SystemUtils.IS_OS_WINDOWS) {
            params.add("\"\"" + pathToLocalShellScript.toString() + "\"");
            params.add("\"" + checkQuotedCmdArgument(videoSource) + "\"");
            params.add("\"" + checkQuotedCmdArgument(convertedTempFile.toString()) + "\"");
            params.add(checkUnquotedCmdArgument(flv.getFileName().toString()));
            params.add("\"" + checkQuotedCmdArgument(convertedDicomFile.toString()) + "\"");
            params.add(ffmpegOptions + "\"");
        } else {
            // On other systems each value is a separate process argument, so no quoting is needed
            // and the output is passed as a full path.
            params.add(pathToLocalShellScript.toString());
            params.add(videoSource);
            params.add(convertedTempFile.toString());
            params.add(flv.toString());
            params.add(convertedDicomFile.toString());
            params.add(ffmpegOptions);
        }

        ProcessBuilder pb = new ProcessBuilder();
        List<String> osDependentCommand = new ArrayList<>();

        if (SystemUtils.IS_OS_WINDOWS) {
            osDependentCommand.add("cmd");
            osDependentCommand.add("/c");
            osDependentCommand.addAll(params);
        } else {
            osDependentCommand.addAll(params);
        }

        if (log.isDebugEnabled()) {
            log.debug("Executing video conversion using command: " + String.join(" ", osDependentCommand));
        }

        pb.command(osDependentCommand);
        // Errors and output go to the toolOut file. The started Process is not kept or awaited.
        pb.redirectErrorStream(true);
        pb.redirectOutput(toolOut.toFile());
        pb.start();
    }

    /**
     * Rejects double quotes and control characters, which could break out of a quoted cmd
     * argument. The IOException makes convertVideo delete its marker and throw MedDreamException.
     */
    private static String checkQuotedCmdArgument(String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || Character.isISOControl(c)) {
                throw new IOException("Invalid character in video conversion argument: " + value);
            }
        }
        return value;
    }

    /**
     * Stricter check for an argument passed without quotes: cmd metacharacters, quotes, whitespace
     * and control characters are all rejected.
     */
    private static String checkUnquotedCmdArgument(String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ("\"&|<>^".indexOf(c) >= 0 || Character.isWhitespace(c) || Character.isISOControl(c)) {
                throw new IOException("Invalid character in video conversion argument: " + value);
            }
        }
        return value;
    }

    /**
     * Example: config root /opt/md and converted dir /opt/md/video give "video/1.2.3S1.mp4". The
     * file's existence is not checked.
     */
    public String getMpeg4ConvertedVideoFileWithoutTemp(InstanceMetaDataResult instanceMetadata, String storageId) {
        String imageUid = instanceMetadata.getSopInstanceUID();
        Path convertedFile = convertedVideosTempDir.resolve(imageUid + storageId + "." + OutputType.MPEG4.getFileExtension());
        Path rootRelativePath = configRootDir.relativize(convertedFile);
        return rootRelativePath.toString();
    }

    /**
     * Same output path as the conversion writes, resolved without checking whether the file exists
     * yet.
     */
    public Path getMpeg4ConvertedVideoFile(InstanceMetaDataResult instanceMetadata, String storageId) {
        String imageUid = instanceMetadata.getSopInstanceUID();
        return convertedVideosTempDir.resolve(imageUid + storageId + "." + OutputType.MPEG4.getFileExtension());
    }

    /**
     * States derived by getConversionStatus. DONE from getMpeg4ConversionStatus also covers an
     * up-to-date MP4 already in storage.
     */
    public enum VideoConvertStatus {
        NOT_STARTED,
        IN_PROGRESS,
        FAILED,
        DONE
    }

    public Path getConvertedVideosTempDir() {
        return convertedVideosTempDir;
    }
}

/*
 * Serves the DICOM file of one instance, identified by study, series and SOP instance UIDs, from a
 * remote server reached through RequestBuilder requests. Each fetch first POSTs the three UIDs to
 * /tools/find and takes the first returned instance ID, then GETs /instances/{id}/file. With no
 * cache directory configured, the whole file is read into memory and returned as a byte stream.
 * With one, the file is written once to <cache>/<studyUid>/<seriesUid>/<imageUid>.dcm and served
 * from disk on later calls; getImagePath works only in this mode. Every cache path built from the
 * UIDs is checked to stay inside the cache directory.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.Request;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestMethod;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.InstanceSearchParams;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayMethodNotImplementedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageImp implements ImageAPI {

    private static final Logger log = LoggerFactory.getLogger(ImageImp.class);
    private static final String FAILED_TO_GET_STREAM = "Failed to get stream";

    private String baseUrl;
    private String username;
    private String password;
    /**
     * Null turns off the file cache; otherwise either a file: URL or a plain filesystem path, as
     * resolved by getCacheDirectory.
     */
    private String dicomCacheDirectory;

    /**
     * Only used in log messages and exception text here.
     */
    private String id;
    /**
     * Set directly by the two-argument constructor; otherwise getRequestBuilder creates it on
     * first use from baseUrl and the credentials.
     */
    protected RequestBuilder requestBuilder;

    /**
     * Leaves every field null, so image streams are fetched remotely and never cached.
     */
    public ImageImp() {
    }

    public ImageImp(String baseUrl, String username, String password, String dicomCacheDirectory) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.dicomCacheDirectory = dicomCacheDirectory;
    }

    public ImageImp(RequestBuilder requestBuilder, String dicomCacheDirectory) {
        this.requestBuilder = requestBuilder;
        this.dicomCacheDirectory = dicomCacheDirectory;
    }

    /**
     * Builds the builder once and reuses it on later calls; an injected builder is returned as is,
     * and baseUrl and the credentials are not read.
     */
    protected RequestBuilder getRequestBuilder() {
        if (requestBuilder == null) {
            requestBuilder = new RequestBuilder(baseUrl, username, password);
        }
        return requestBuilder;
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // The extra parameters are ignored; both overloads behave the same.
        return getImageInputStream(studyUid, seriesUid, imageUid);
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid) {
        Instant startTime = Instant.now();
        InputStream is;

        // The cache setting alone picks the source: null means an in-memory copy of the remote
        // file, anything else means a cached file on disk.
        if (dicomCacheDirectory == null) {
            is = getRemoteStream(studyUid, seriesUid, imageUid);
        } else {
            is = getStreamFromFileCache(studyUid, seriesUid, imageUid);
        }

        log.debug("getImageInputStream: total time {} ms", Duration.between(startTime, Instant.now()).toMillis());
        return is;
    }

    /**
     * Find instance ID by studyUID, seriesUID, SOPInstance UID
     *
     * @param studyUid studyUID
     * @param seriesUid seriesUID
     * @param imageUid SOPInstance UID
     * @return instance ID
     */
    public String getInstanceId(String studyUid, String seriesUid, String imageUid) {
        Instant startTime = Instant.now();
        String instanceId = "";
        // The request is closed by try-with-resources once the ID list has been read.
        try (Request request = getRequestBuilder().buildRequest("/tools/find", RequestMethod.POST,
                new InstanceSearchParams(studyUid, seriesUid, imageUid))) {
            TypeReference<List<String>> typeRef = new TypeReference<>() {
            };

            List<String> ids = request.getSuccessResponse(typeRef);
            // numResults stays null when no list was returned and is used only for the debug log.
            Integer numResults = null;
            if (ids != null) {
                numResults = ids.size();
            }
            log.debug("getInstanceId: {} result(s) in {} ms", numResults, Duration.between(startTime, Instant.now()).toMillis());
            if (ids != null) {
                // When several instances match, the first ID is used; a null or empty list leaves
                // instanceId as "", which triggers the exception below.
                instanceId = ids.stream()
                        .findFirst()
                        .orElse("");
            }
        }
        if (instanceId.isEmpty()) {
            log.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}", id, studyUid, seriesUid, imageUid);
            throw new OrthancPluginException("SOP instance not found");
        }
        log.debug("Found SOP instance storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, image id:{}", id, studyUid, seriesUid, imageUid, instanceId);
        return instanceId;
    }

    private InputStream getRemoteStream(String studyUid, String seriesUid, String imageUid) {
        // The ID lookup sits outside the try block, so its "not found" exception reaches the
        // caller without being wrapped again.
        String instanceId = getInstanceId(studyUid, seriesUid, imageUid);

        Instant startTime = Instant.now();
        try (Request request = getRequestBuilder().buildRequest("/instances/" + instanceId + "/file", RequestMethod.GET);
             InputStream is = request.getSuccessInputStream()) {
            log.debug("getRemoteStream: {} in {} ms", is != null, Duration.between(startTime, Instant.now()).toMillis());
            if (is != null) {
                // The body is copied into memory because the request and its stream are closed
                // when the try block exits; the returned ByteArrayInputStream stays readable after
                // that.
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    IOUtils.copy(is, out);
                    return new ByteArrayInputStream(out.toByteArray());
                }
            } else {
                log.error("Failed to open stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, image id:{}", id, studyUid, seriesUid, imageUid, instanceId);
                throw new OrthancPluginException(FAILED_TO_GET_STREAM);
            }
        } catch (Exception e) {
            log.error("Failed to open stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, image id:{}", id, studyUid, seriesUid, imageUid, instanceId);
            throw new OrthancPluginException(FAILED_TO_GET_STREAM, e);
        }
    }

    private InputStream getStreamFromFileCache(String studyUid, String seriesUid, String imageUid) {
        var file = downloadImageDICOM(studyUid, seriesUid, imageUid);
        try {
            // The caller receives an open file stream and is responsible for closing it.
            return new FileInputStream(file);
        } catch (IOException e) {
            log.error("Failed to open stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, path:{}", id, studyUid, seriesUid, imageUid, file);
            throw new OrthancPluginException(FAILED_TO_GET_STREAM, e);
        }
    }

    private File downloadImageDICOM(String studyUid, String seriesUid, String imageUid) {
        var dicomFile = getFormattedPathToImage(studyUid, seriesUid, imageUid).toFile();
        // An existing file is treated as a complete cache hit, and no server request is made.
        if (dicomFile.exists()) {
            return dicomFile;
        }

        var cacheDirectory = getFormattedPathToImageDirectory(studyUid, seriesUid).toFile();
        // mkdirs creates the study and series levels together; an error is raised only when the
        // directory is still missing afterwards.
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            log.error("Failed to create cache directory={}", cacheDirectory);
            throw new OrthancPluginException(FAILED_TO_GET_STREAM);
        }

        // The instance ID is looked up only on a cache miss, after the target directory exists.
        var instanceId = getInstanceId(studyUid, seriesUid, imageUid);
        Instant startTime = Instant.now();
        try (Request request = getRequestBuilder().buildRequest("/instances/" + instanceId + "/file", RequestMethod.GET);
             InputStream is = request.getSuccessInputStream()) {
            log.debug("downloadImageDICOM: {} in {} ms", is != null, Duration.between(startTime, Instant.now()).toMillis());
            if (is != null) {
                // The download is streamed straight into the cache file, so the whole file is
                // never held in memory.
                try (OutputStream out = new FileOutputStream(dicomFile)) {
                    IOUtils.copy(is, out);
                } catch (IOException e) {
                    // An incomplete file is removed so later calls download it again.
                    dicomFile.delete();
                    throw e;
                }
            } else {
                log.error("Failed to get SOP instance stream for storageId:{}, image id:{}, dicomCacheDirectory={}", id, instanceId, dicomCacheDirectory);
                throw new OrthancPluginException(FAILED_TO_GET_STREAM);
            }
        } catch (Exception e) {
            log.error("Failed to get SOP instance stream for storageId:{}, image id:{}, dicomCacheDirectory={}", id, instanceId, dicomCacheDirectory);
            throw new OrthancPluginException(FAILED_TO_GET_STREAM, e);
        }

        return dicomFile;
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return getImagePath(studyUid, seriesUid, imageUid);
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid) {
        // Paths exist only for cached files, so this call needs the cache directory to be
        // configured.
        if (dicomCacheDirectory == null) {
            log.error("Parameter dicomCacheDirectory is not configured for storageId:{}", id);
            throw new PacsGatewayMethodNotImplementedException("getImagePath not supported when plugin cache not configured. Please finish config for storage=" + id);
        }

        // Downloads on the first call; later calls for the same UIDs return the existing file.
        File file = downloadImageDICOM(studyUid, seriesUid, imageUid);
        return file.toPath();
    }

    private Path getFormattedPathToImage(String studyUid, String seriesUid, String imageUid) {
        Path directory = getFormattedPathToImageDirectory(studyUid, seriesUid);
        return requireInside(directory, directory.resolve(imageUid + ".dcm"));
    }

    private Path getFormattedPathToImageDirectory(String studyUid, String seriesUid) {
        Path directory = getCacheDirectory();
        // The UIDs are joined to the cache path unchanged, so this check is the only limit on
        // where the path can point.
        return requireInside(directory, directory.resolve(studyUid).resolve(seriesUid));
    }

    /**
     * Both paths are made absolute and normalized before comparing, so '..' segments are resolved
     * first: directory /data/cache/1.2/1.2.3 with imageUid "../../x" normalizes to
     * /data/cache/x.dcm and is rejected. Path.startsWith compares whole name elements, so
     * /data/cache2 is not inside /data/cache. The target is returned without normalizing.
     */
    private Path requireInside(Path base, Path target) {
        Path normalizedBase = base.toAbsolutePath().normalize();
        Path normalizedTarget = target.toAbsolutePath().normalize();
        if (!normalizedTarget.startsWith(normalizedBase)) {
            log.error("Resolved path {} is outside of directory {} for storageId:{}", target, base, id);
            throw new OrthancPluginException(FAILED_TO_GET_STREAM);
        }
        return target;
    }

    private Path getCacheDirectory() {
        Path directory;
        try {
            directory = Paths.get(new URL(dicomCacheDirectory).toURI());
        } catch (MalformedURLException | URISyntaxException e) {
            log.info("Consider using file:/// format in cacheDir={} of plugin instance {}", dicomCacheDirectory, id, e);
            directory = Paths.get(dicomCacheDirectory);
        }

        return directory;
    }
}

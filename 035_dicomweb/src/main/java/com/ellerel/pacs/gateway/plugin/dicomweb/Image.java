/*
 * Serves DICOM instances fetched from a WADO-URI server, either straight into memory or through an
 * on-disk cache laid out as cacheDir/studyUid/seriesUid/imageUid.dcm. Both public entry points
 * resolve the cache directory first: getImagePath fails without it, while getImageInputStream
 * falls back to an in-memory download. Cached downloads are written to a temporary file in the
 * target directory and then moved into place, so the final name appears only once the file is
 * complete. The request builder and its connection are created once, on first use, from the
 * connection fields, so those fields must hold their final values before the first download.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.AuthenticationFactory;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

public class Image implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    private String id;
    private String wadoUriUrl;
    private String loginUrl;
    private String loginCookie = "suid";
    private String username = "";
    private String password = "";
    private String dicomCacheDirectory;
    /**
     * Boxed, and only ever read through Boolean.TRUE.equals, so a null here behaves like false.
     */
    private Boolean acceptInvalidSslCertificates = false;
    /**
     * Created lazily by getRequestBuilder and then reused for every request of this instance.
     */
    private RequestBuilder requestBuilder;

    public Image() {
    }

    public Image(String storageId, String dicomCacheDirectory) {
        this.id = storageId;
        this.dicomCacheDirectory = dicomCacheDirectory;
    }

    /**
     * Synchronized so that concurrent first calls create a single builder. One ConnectionWrapper
     * is shared by the authentication and the builder, so both use the same certificate setting.
     * Once built, later changes to the URL, credentials or SSL flag have no effect.
     */
    synchronized RequestBuilder getRequestBuilder() {
        if (requestBuilder == null) {
            if (Boolean.TRUE.equals(acceptInvalidSslCertificates)) {
                LOG.error("Configuring to accept invalid hostnames and self-signed certificates. USE FOR TESTING ONLY");
            }
            ConnectionWrapper connectionWrapper = new ConnectionWrapper(Boolean.TRUE.equals(acceptInvalidSslCertificates));
            requestBuilder = new RequestBuilder(wadoUriUrl,
                    "application/octet-stream",
                    AuthenticationFactory.getAuthentication(id, username, password, loginUrl, loginCookie, connectionWrapper),
                    connectionWrapper);
        }
        return requestBuilder;
    }

    /**
     * A failure to create the directory is rethrown as DicomWebPluginException, which aborts the
     * download before any temporary file exists.
     */
    private static void createDirectory(Path dir) {
        boolean exists = dir.toFile().exists();
        if (!exists) {
            try {
                Files.createDirectories(dir);
            } catch (Exception cause) {
                LOG.error("Failed to create directory {}", CommonUtils.getDump(dir.toString()), cause);
                throw new DicomWebPluginException("Failed to create directory");
            }
        }
    }

    /**
     * Failures are only logged and never thrown, so cleanup after a failed download cannot replace
     * the original error.
     */
    private static void removeFile(Path filePath) {
        boolean exists = filePath.toFile().exists();
        if (exists) {
            try {
                Files.delete(filePath);
            } catch (Exception cause) {
                LOG.error("Failed to remove file {}", CommonUtils.getDump(filePath.toString()), cause);
            }
        }
    }

    /**
     * Checks if a DICOM instance is cached already on disk in configured directory under subdirectory
     * identified by studyUid/seriesUid and named imageUid.dcm
     * for a plugin instance identified by storageId.
     * <p>
     * Downloads the file from a remote WADO-URI server if unavailable.
     *
     * @param startTime may be an approximate timestamp for reporting processing time
     * @param cacheDir  an existing cache directory
     * @return the file name of an existing DICOM file, never null.
     */
    private Path getFilePath(final Instant startTime, Path cacheDir, String studyUid, String seriesUid, String imageUid) {
        // For example, cacheDir /cache with study 1.2, series 3.4 and image 5.6 gives
        // /cache/1.2/3.4/5.6.dcm.
        Path dicomPath = cacheDir.resolve(studyUid).resolve(seriesUid).resolve(imageUid + ".dcm");
        // Both paths are normalized before the prefix test, so identifiers such as "../x" or an
        // absolute path, which would resolve outside cacheDir, are rejected before any file is
        // read or written.
        if (!dicomPath.toAbsolutePath().normalize().startsWith(cacheDir.toAbsolutePath().normalize())) {
            LOG.error("Cache file path for storageId={}, studyUid={}, seriesUid={}, imageUid={} is outside of cache directory", getDump(id), getDump(studyUid), getDump(seriesUid), getDump(imageUid));
            throw new DicomWebPluginException("Invalid DICOM identifiers");
        }
        LOG.debug("getFilePath for storageId={}, studyUid={}, seriesUid={}, imageUid={}: {}", getDump(id), studyUid, seriesUid, imageUid, dicomPath);

        // An existing file is returned whatever its age; the age is computed only for the debug
        // log and is -1 when the attributes cannot be read.
        boolean exists = dicomPath.toFile().exists();
        if (exists) {
            long fileAge;
            try {
                BasicFileAttributes attr = Files.readAttributes(dicomPath, BasicFileAttributes.class);
                Instant modificationTime = attr.lastModifiedTime().toInstant();
                // For example, a file modified at 10:00:00 with startTime 10:00:30 has an age of
                // 30 seconds.
                fileAge = Duration.between(modificationTime, startTime).getSeconds();
            } catch (IOException e) {
                LOG.warn("File exists but attributes unreadable: {}", dicomPath, e);
                fileAge = -1;
            }
            LOG.debug("Already cached: {}, age {} second(s)", dicomPath, fileAge);
            return dicomPath;
        }

        LOG.debug("Not cached: {}", dicomPath);

        // The study and series subdirectories must exist before Files.createTempFile can create
        // the file.
        createDirectory(dicomPath.getParent());

        Path tempPath = null;
        // Only failures after the request is built are caught by the inner catch. The Request is
        // closed after the response stream, on both success and failure.
        try (Request req = getImageFromWadoRequest(studyUid, seriesUid, imageUid)) {
            try (InputStream is = req.getSuccessResponseInputStream()) {
                // The temporary file sits in the same directory as the target, so the atomic move
                // below stays within one file system. Its name starts with imageUid so it can be
                // told apart from the finished .dcm file.
                tempPath = Files.createTempFile(dicomPath.getParent(), imageUid, ".tmp");
                try (OutputStream out = Files.newOutputStream(tempPath)) {
                    int numBytes = IOUtils.copy(is, out);
                    LOG.debug("Downloaded {} byte(s) of storageId={} imageUid={} into file {}, done in {} ms", numBytes, getDump(id), imageUid, dicomPath, Duration.between(startTime, Instant.now()).toMillis());
                }
                // REPLACE_EXISTING lets a concurrent download of the same instance that finished
                // first be overwritten instead of failing. Readers never see a partly written .dcm
                // file.
                Files.move(tempPath, dicomPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception cause) {
                LOG.error("Failed to cache file {} for storageId={}, studyUid={}, seriesUid={}, imageUid={} in {} ms", dicomPath, getDump(id), studyUid, seriesUid, imageUid, Duration.between(startTime, Instant.now()).toMillis(), cause);
                // The partly written temporary file is deleted. A failed delete is only logged.
                if (tempPath != null) {
                    removeFile(tempPath);
                }
                throw new DicomWebPluginException("Failed to cache a DICOM file");
            }
        }
        return dicomPath;
    }

    /**
     * dicomCacheDirectory may be of form "/path" or "file:///path"; a value that is not a valid URL is used as a plain path.
     * A missing directory is created.
     *
     * @return existing directory, or null if is not configured or can't be created
     */
    private Path getCacheDirectoryIfExists() {
        // A null or empty setting disables the cache rather than failing.
        if (dicomCacheDirectory == null || dicomCacheDirectory.isEmpty()) {
            return null;
        }

        Path cacheDir;
        try {
            URL url = new URL(dicomCacheDirectory);
            cacheDir = Paths.get(url.toURI());
        } catch (MalformedURLException | URISyntaxException e) {
            LOG.info("Consider using file:// format in dicomCacheDirectory={} of plugin instance {}", getDump(dicomCacheDirectory), getDump(id), e);
            cacheDir = Paths.get(dicomCacheDirectory);
        }

        boolean exists = cacheDir.toFile().exists();
        if (exists) {
            return cacheDir;
        }

        // mkdirs also creates missing parent directories; when it returns false the cache is
        // treated as disabled for this call.
        boolean created = cacheDir.toFile().mkdirs();
        if (created) {
            return cacheDir;
        }

        LOG.warn("Cache disabled: can not create a missing directory dicomCacheDirectory={} for storageId={}", getDump(dicomCacheDirectory), getDump(id));
        return null;
    }

    @Override
    public Path getImagePath(final String studyUid, final String seriesUid, final String instanceUID) {
        // Delegates with null extra parameters.
        return getImagePath(studyUid, seriesUid, instanceUID, null);
    }

    @Override
    public Path getImagePath(final String studyUid, final String seriesUid, final String instanceUID, final ExtraParameters extraParameters) {
        // The cache is mandatory here because the caller receives a file path, not a stream.
        Path cacheDir = getCacheDirectoryIfExists();
        if (cacheDir == null) {
            LOG.error("getImagePath for plugin instance {} requires an existing directory in dicomCacheDirectory={}", getDump(id), getDump(dicomCacheDirectory));
            throw new DicomWebPluginException("Setting dicomCacheDirectory does not point to an existing directory");
        }
        // The time taken here is the start for both the cached-file age and the download duration
        // in the logs.
        return getFilePath(Instant.now(), cacheDir, studyUid, seriesUid, instanceUID);
    }

    @Override
    public InputStream getImageInputStream(final String studyUid, final String seriesUid, final String instanceUid) {
        return getImageInputStream(studyUid, seriesUid, instanceUid, null);
    }

    @Override
    public InputStream getImageInputStream(final String studyUid, final String seriesUid, final String instanceUid, final ExtraParameters extraParameters) {
        Path cacheDir = getCacheDirectoryIfExists();
        if (cacheDir == null) {
            // Without a cache, every call downloads the instance again.
            return getImageInputStreamFromWadoResponse(studyUid, seriesUid, instanceUid);
        }
        Path filePath = getFilePath(Instant.now(), cacheDir, studyUid, seriesUid, instanceUid);

        try {
            // The caller owns the returned stream and must close it to release the file handle.
            return Files.newInputStream(filePath);
        } catch (IOException cause) {
            LOG.error("Failed to open stream from {} for storageId={}, studyUid={}, seriesUid={}, instanceUid={}", filePath, getDump(id), studyUid, seriesUid, instanceUid, cause);
            throw new DicomWebPluginException("Failed to open stream");
        }
    }

    /**
     * The whole response is buffered in memory so that the request and its response stream can be
     * closed before returning. Memory use therefore grows with image size.
     */
    private InputStream getImageInputStreamFromWadoResponse(String studyUID, String seriesUID, String imageUID) {
        final Instant startTime = Instant.now();
        LOG.debug("Downloading from WADO-URI: storageId={}, studyUid={}, seriesUid={}, imageUid={}", getDump(id), studyUID, seriesUID, imageUID);
        try (Request req = getImageFromWadoRequest(studyUID, seriesUID, imageUID)) {
            try (InputStream is = req.getSuccessResponseInputStream()) {
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    int numBytes = IOUtils.copy(is, out);
                    LOG.debug("Downloaded {} byte(s) of storageId={} imageUid={} into memory, done in {} ms", numBytes, getDump(id), imageUID, Duration.between(startTime, Instant.now()).toMillis());
                    // The returned stream holds only the copied bytes, so closing it releases no
                    // network resources.
                    return new ByteArrayInputStream(out.toByteArray());
                }
            } catch (Exception cause) {
                LOG.error("Failed to download file for storageId={}, studyUID={}, seriesUID={}, instanceUID={}, in {} ms", getDump(id), studyUID, seriesUID, imageUID, Duration.between(startTime, Instant.now()).toMillis(), cause);
                throw new DicomWebPluginException("Failed to download a DICOM file");
            }
        }
    }

    /**
     * Each call builds a new Request through the shared builder; callers close it with
     * try-with-resources.
     */
    private Request getImageFromWadoRequest(String studyUID, String seriesUID, String imageUID) {
        return getRequestBuilder().buildRequest("", getQueryParamsForRequest(studyUID, seriesUID, imageUID));
    }

    /**
     * Builds the WADO-URI query: requestType=WADO with the study, series and object UIDs, and
     * contentType=application/dicom to ask for the instance as a DICOM file rather than a rendered
     * image.
     */
    private static String getQueryParamsForRequest(String studyUID, String seriesUID, String imageUID) {
        return new QueryParamsBuilder()
                .addParamField("requestType", "WADO")
                .addParamField("studyUID", studyUID)
                .addParamField("seriesUID", seriesUID)
                .addParamField("objectUID", imageUID)
                .addParamField("contentType", "application/dicom")
                .build();
    }
}

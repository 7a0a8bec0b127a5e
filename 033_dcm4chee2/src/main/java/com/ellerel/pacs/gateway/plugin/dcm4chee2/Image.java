/*
 * Resolves a SOP instance, identified by study, series and instance UIDs, to a file on local disk
 * and returns it as a Path or as an opened stream. Both entry points go through getPath, which
 * asks the PacsDao for the instance, checks its file copies' MD5 values, builds a path from the
 * first file's directory and relative path, maps it to a local location and URL-decodes it.
 * Settings come either from a Config passed to the constructor or from the private fields, which
 * createContext turns into a Config on first use.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image retrieval API.
 */
public class Image extends BaseAPI implements ImageAPI {
    private final static Logger LOG = LoggerFactory.getLogger(Image.class);

    /**
     * These settings are read only by createContext, so they matter only when no Config was passed
     * to the constructor.
     */
    private String id;
    private String url;
    private String username;
    private String password;
    private String defaultStoragePath;
    private String charset;
    private boolean enableStatistics;
    private String mappedStorageLocations;
    private Integer idleConnectionTestPeriod;


    public Image() {
    }

    /**
     * Passing a Config fills context up front, so createContext and the fields above are never
     * consulted.
     */
    public Image(Config config) {
        context = new Context(config);
    }


    @Override
    protected Context createContext() {
        return new Context(
                new Config.Builder()
                        .setStorageId(id)
                        .setUrl(url)
                        .setUsername(username)
                        .setPassword(password)
                        .setDefaultStoragePath(defaultStoragePath)
                        .setCharset(charset)
                        .setEnableStatistics(enableStatistics)
                        .setMappedStorageLocations(mappedStorageLocations)
                        .setIdleConnectionTestPeriod(idleConnectionTestPeriod)
                        .build()
        );
    }


    @Override
    public InputStream getImageInputStream(final String studyUID, final String seriesUID, final String sopInstanceUID) {
        return getImageInputStream(studyUID, seriesUID, sopInstanceUID, null);
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String sopInstanceUID, ExtraParameters extraParameters) {
        // The caller owns the returned stream and must close it; a missing file has already been
        // reported by getPath, so this catch covers a file that exists but still cannot be opened,
        // for example one that is unreadable or was removed after the check.
        try {
            return new FileInputStream(getPath(studyUID, seriesUID, sopInstanceUID, extraParameters).toFile());
        } catch (FileNotFoundException | SecurityException e) {
            LOG.error("Failed to read file content. storageId: {}, studyUID: {}, seriesUID: {}, instanceUID: {}, extraParams: {}",
                    getConfig().getStorageId(), studyUID, seriesUID, sopInstanceUID, DataUtil.extraParamsToReadableMap(extraParameters));
            throw new Dcm4chee2PluginException("Failed to read SOP instance file content", e);
        }
    }

    @Override
    public Path getImagePath(String studyInstanceUID, String seriesInstanceUID, String sopInstanceUID, ExtraParameters extraParameters) {
        return getPath(studyInstanceUID, seriesInstanceUID, sopInstanceUID, extraParameters);
    }

    @Override
    public Path getImagePath(String studyInstanceUID, String seriesInstanceUID, String sopInstanceUID) {
        return getImagePath(studyInstanceUID, seriesInstanceUID, sopInstanceUID, null);
    }

    private Path getPath(String studyUID, String seriesUID, String sopInstanceUID, ExtraParameters extraParameters) {
        InstanceEntity instance = getPacsDao().findInstance(studyUID, seriesUID, sopInstanceUID);
        List<FileEntity> files = instance.getFiles();

        // Only the first file copy is used below; the MD5 check just logs a mismatch between
        // copies and does not choose between them.
        checkMultipleFilesMd5(files, studyUID, seriesUID, sopInstanceUID);

        // The default storage path is handed to DataUtil along with the file system directory and
        // relative path; the resulting string is then translated by the storage mapper to a local
        // path and URL-decoded as UTF-8.
        String filepath = DataUtil.buildPathString(files.get(0).getFileSystem().getDirPath(), files.get(0).getFilePath(),
                getConfig().getDefaultStoragePath());
        String localFilepath = DataUtil.decodeURL(getContext().getStorageMapper().toLocal(filepath), "UTF-8");

        Path path = Paths.get(localFilepath);
        // Checking existence here makes getImagePath and getImageInputStream both fail with the
        // same plugin exception and a log entry that carries all UIDs, the extra parameters and
        // the resolved path.
        if (!Files.exists(path)) {
            LOG.error("SOP instance file not found. storageId: {}, studyUID: {}, seriesUID: {}, instanceUID: {}, extraParams: {}, path: {}",
                    getConfig().getStorageId(), studyUID, seriesUID, sopInstanceUID, DataUtil.extraParamsToReadableMap(extraParameters), path);
            throw new Dcm4chee2PluginException("SOP instance file not found");
        }

        return path;
    }
}

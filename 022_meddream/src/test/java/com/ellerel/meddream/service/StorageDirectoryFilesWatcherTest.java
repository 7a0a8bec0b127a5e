package com.ellerel.meddream.service;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.api.controller.TestStudy;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.util.FileSystemUtils;

/**
 * A file written into a watched storage folder starts its preparation. The filesystem PACS knows
 * the file once a HIS link has opened the folder; a preparation that comes earlier fails and is
 * restarted. A file with an ignored extension is not prepared.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authentication.his.valid-his-params=file",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings",
        "com.ellerel.preparation.cacheFirstSeriesInstances=0",
        "com.ellerel.preparation.failedJobRestartIntervalSeconds=1",
        "com.ellerel.preparation.watchingStorages[0].storageId=filesystem",
        "com.ellerel.preparation.watchingStorages[0].dir=run/pacs/watched",
        "com.ellerel.preparation.watchingStorages[0].maxDepth=2",
        "com.ellerel.preparation.watchingStorages[0].ignoredFileExtensions=.part"})
class StorageDirectoryFilesWatcherTest {
    static final Path WATCHED = Paths.get("run/pacs/watched");

    @Autowired
    TestRestTemplate http;
    @Autowired
    InstanceMetadataProvider metadata;

    @BeforeAll
    static void emptyWatchedFolder() throws Exception {
        TestStudy.write();
        FileSystemUtils.deleteRecursively(WATCHED);
        Files.createDirectories(WATCHED);
    }

    @Test
    void aNewFileIsPreparedAndAnIgnoredOneIsNot() throws Exception {
        Path study = Paths.get("run/pacs", FOLDER);
        Files.copy(study.resolve("mr2.dcm"), WATCHED.resolve("mr2.dcm.part"));
        Files.copy(study.resolve("mr1.dcm"), WATCHED.resolve("mr1.dcm"));
        openByHisLink(http, "file=watched");

        for (int i = 0; i < 100 && !cached(MR_SERIES + ".1"); i++) {
            Thread.sleep(200);
        }
        assertTrue(cached(MR_SERIES + ".1"));
        assertFalse(cached(MR_2));
    }

    @Test
    void aStorageWithoutIgnoredExtensionsIsWatched() throws Exception {
        StorageDirectoryFilesWatcher.WatchedStorage storage = new StorageDirectoryFilesWatcher.WatchedStorage();
        storage.setStorageId(STORAGE);
        storage.setDir(Files.createTempDirectory("watched"));
        storage.setMaxDepth(1);
        CachePreparationProperties properties = new CachePreparationProperties();
        properties.setWatchingStorages(List.of(storage));
        assertEquals(1, new StorageDirectoryFilesWatcher(properties).getRegisteredDirs().size());
    }

    private boolean cached(String instance) throws Exception {
        return metadata.getStorage().isCached(new CacheFile(STUDY, MR_SERIES, instance, STORAGE));
    }
}

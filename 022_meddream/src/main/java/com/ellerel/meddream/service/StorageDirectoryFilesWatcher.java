/*
 * Watches configured storage directory trees and passes file create, modify and delete events to
 * registered PathListener objects as StorageFileEvent values. The constructor registers each
 * storage's directories with a WatchService, going down through directories that hold no regular
 * files, up to a depth limit. startWatching then starts two daemon threads: the first takes
 * signalled watch keys, registers newly created subdirectories and queues file events, and the
 * second drains that queue and calls every listener. The registeredDirs map links each WatchKey to
 * its storage settings, and eventsQueue is the hand-off between the two threads. stopWatching
 * clears the flag, interrupts both threads and closes the watch service.
 */
package com.ellerel.meddream.service;

import com.ellerel.meddream.configuration.CachePreparationProperties;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StorageDirectoryFilesWatcher {

    private static final Logger log = LoggerFactory.getLogger(StorageDirectoryFilesWatcher.class);

    /**
     * Because this is a HashSet, a listener added twice is notified once per event, and listeners
     * are called in no fixed order.
     */
    private Set<PathListener> listeners = new HashSet<>();
    private WatchService watcher;
    /**
     * Both thread loops test this flag; startWatching sets it and stopWatching clears it.
     */
    private boolean watching;
    /**
     * Each entry stores the remaining depth for its directory, so a subdirectory created later
     * knows how many more levels below it may be registered.
     */
    private Map<WatchKey, WatchedStorage> registeredDirs = new HashMap<>();
    private Thread watcherThread;
    /**
     * The queue is unbounded, so add never blocks the watcher thread; the notifier thread blocks
     * on take while it is empty.
     */
    private BlockingQueue<StorageFileEvent> eventsQueue = new LinkedBlockingQueue<>();
    private Thread notifierThread;

    /**
     * With no watching storages configured, no WatchService is created and nothing is registered,
     * so startWatching throws IllegalStateException.
     */
    public StorageDirectoryFilesWatcher(CachePreparationProperties properties) throws IOException {
        if (properties.getWatchingStorages() != null && !properties.getWatchingStorages().isEmpty()) {
            this.watcher = FileSystems.getDefault().newWatchService();
            for (WatchedStorage watchedStoragePath : properties.getWatchingStorages()) {
                registerAll(watchedStoragePath);
            }
        }
    }

    /**
     * Watches dir for create, delete and modify events and stores the key with a new
     * WatchedStorage that carries the given remaining depth.
     */
    private void register(Path dir, String storageId, int maxDepth, List<String> ignoredFileExtensions) throws IOException {
        WatchedStorage watchedStoragePath = new WatchedStorage(storageId, dir, maxDepth, ignoredFileExtensions);
        WatchKey watchKey = watchedStoragePath.dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
        log.debug("Registered for watching: {}", watchedStoragePath.dir);
        this.registeredDirs.put(watchKey, watchedStoragePath);
    }

    /**
     * After sorting by name count, the storage root comes first, because a non-empty result always
     * contains the start directory and nothing shallower. Each directory then gets the storage
     * depth minus its own depth. For example, with root /data, maxDepth 3 and subdirectory
     * /data/a/b, the depth is 3 - 1 = 2, so that directory is registered with 1.
     */
    private void registerAll(WatchedStorage watchedStoragePath) throws IOException {
        log.debug("Begin registering {} with depth {}", watchedStoragePath.dir, watchedStoragePath.maxDepth);
        List<Path> watchedDirWithSubDirs = dirsWithoutFiles(watchedStoragePath.dir, 0, watchedStoragePath.maxDepth).stream()
                .sorted(Comparator.comparing(Path::getNameCount)).collect(Collectors.toList());
        log.debug("Filtered {} with depth {}, directories total: {}", watchedStoragePath.dir, watchedStoragePath.maxDepth,
                watchedDirWithSubDirs.size());
        if (!watchedDirWithSubDirs.isEmpty()) {

            int rootDirPathLength = watchedDirWithSubDirs.get(0).getNameCount();
            for (Path subDir : watchedDirWithSubDirs) {
                int subDirDepth = subDir.getNameCount() - rootDirPathLength;
                int maxDepthWatched = watchedStoragePath.maxDepth - subDirDepth;
                register(subDir, watchedStoragePath.storageId, maxDepthWatched, watchedStoragePath.ignoredFileExtensions);
            }
        }
    }

    /**
     * Lists startDir. If none of its entries is a regular file, it returns startDir plus those
     * entries and, while currentDepth + 1 < maxDepth, the results of the same call on each of
     * them. A directory that holds a file returns an empty set, so its parent still includes it
     * but nothing beneath it is collected. For example, with maxDepth 1 the result is the root and
     * its direct entries, and those entries are registered with depth 0.
     */
    private Set<Path> dirsWithoutFiles(Path startDir, int currentDepth, int maxDepth) {
        Set<Path> visitedPaths = new HashSet<>();
        visitedPaths.add(startDir);
        boolean fileFoundInDir = false;

        log.debug("Collecting subdirectories of {}", startDir);

        try (Stream<Path> paths = Files.list(startDir)) {
            // anyMatch stops at the first regular file, so peek records only the entries seen up
            // to that point. That partial set is discarded in the file-found case. A listing that
            // throws is logged and treated as holding no files.
            fileFoundInDir = paths
                    .peek(visitedPaths::add)
                    .anyMatch(path -> Files.isRegularFile(path));
        } catch (IOException e) {
            log.error("Failed to iterate over directories/files", e);
        }

        if (!fileFoundInDir) {
            //we can descend deeper
            Set<Path> dirsFound = new HashSet<>(visitedPaths);
            if (currentDepth + 1 < maxDepth) {
                visitedPaths.forEach(dir -> dirsFound.addAll(dirsWithoutFiles(dir, currentDepth + 1, maxDepth)));
            }
            return dirsFound;
        } else {
            log.warn("Found some files, won't descend deeper: {}", startDir);
            return Collections.emptySet();
        }
    }

    /**
     * Requires at least one registered directory and no watch already running. The latch makes
     * this method return only after both threads have entered their run bodies.
     */
    public void startWatching() {
        if (registeredDirs.isEmpty()) {
            throw new IllegalStateException("No watching directories provided.");
        }
        if (watching) {
            throw new IllegalStateException("Already watching.");
        }

        // we wait until both watching threads are started to return from startWatching() method

        watching = true;

        CountDownLatch threadsStartRequired = new CountDownLatch(2);

        this.watcherThread = new Thread(() -> {
            try {
                threadsStartRequired.countDown();
                while (watching) {
                    // Blocks until a registered directory signals. An interrupt from stopWatching
                    // raises InterruptedException, which ends the loop.
                    WatchKey watchKey = watcher.take();

                    Set<WatchEvent<?>> events = new LinkedHashSet<>(watchKey.pollEvents());
                    for (WatchEvent event : events) {
                        WatchedStorage storageDir = registeredDirs.get(watchKey);
                        // An OVERFLOW event means events were lost and carries no usable path, so
                        // nothing is queued for it.
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                            log.error("Skip failed event: {} for: {} at storage: {}", event.kind().name(), event.context(), storageDir);
                            continue;
                        }

                        log.trace("Event received: {} for: {} at storage: {}", event.kind().name(), event.context(), storageDir);
                        // The event context is a name relative to the watched directory, so
                        // resolving it against dir gives the full path.
                        Path fullPathToFile = storageDir.dir.resolve((Path) event.context());
                        List<String> ignoredFileExtensions = storageDir.ignoredFileExtensions;
                        boolean isDir = false;
                        boolean isFile = false;
                        try {
                            // Attributes are read when the event is handled, not when it happened.
                            // If the path has already gone, both flags stay false and the event
                            // falls to the last branch, where only ENTRY_DELETE is forwarded.
                            BasicFileAttributes attributes = Files.readAttributes(fullPathToFile, BasicFileAttributes.class);
                            isDir = attributes.isDirectory();
                            isFile = attributes.isRegularFile();
                        } catch (IOException e) {
                            // may occur on delete event for example
                        }

                        // Directories produce no listener events. A new directory is only
                        // registered, and it gets one level less than its parent so the depth
                        // limit still applies below it.
                        if (isDir) {
                            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                                if (storageDir.maxDepth > 0) {
                                    try {
                                        register(fullPathToFile, storageDir.storageId, storageDir.maxDepth - 1, ignoredFileExtensions);
                                    } catch (IOException e) {
                                        log.error("failed to register new created dir: " + fullPathToFile, e);
                                    }
                                }
                            }

                        } else if (isFile) {
                            // Create, modify and delete events for an existing regular file are
                            // queued with their original kind unless the name matches an ignored
                            // extension.
                            if (notIgnored(fullPathToFile, ignoredFileExtensions)) {
                                StorageFileEvent storageFileEvent = new StorageFileEvent(storageDir.storageId, fullPathToFile, event.kind());
                                eventsQueue.add(storageFileEvent);
                            }

                        } else {
                            //we don't know what is the deleted path - so we use deleted event instead of delete-dir event
                            if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                                // A path that no longer exists may have been a file or a
                                // directory, so it is still reported as a file deletion.
                                if (notIgnored(fullPathToFile, ignoredFileExtensions)) {
                                    StorageFileEvent storageFileEvent = new StorageFileEvent(storageDir.storageId,
                                            fullPathToFile, StandardWatchEventKinds.ENTRY_DELETE);
                                    eventsQueue.add(storageFileEvent);
                                }
                            }
                        }
                    }

                    // A key must be reset before it can report further events. A false result
                    // means the directory can no longer be watched, so its entry is dropped. This
                    // thread exits once none remain, although the watching flag is still true.
                    boolean valid = watchKey.reset();
                    if (!valid) {
                        registeredDirs.remove(watchKey);
                        if (registeredDirs.isEmpty()) {
                            log.error("Dir watching is stopped - no dirs to watch");
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                log.info("Dir watching is stopped", e);
                Thread.currentThread().interrupt();
            }
        }, this.getClass().getSimpleName() + "Thread");
        // Daemon threads, so they do not keep the JVM alive on their own.
        this.watcherThread.setDaemon(true);
        this.watcherThread.start();

        this.notifierThread = new Thread(() -> {
            try {
                threadsStartRequired.countDown();
                // take blocks when the queue is empty, so the loop usually ends through an
                // interrupt from stopWatching rather than through this condition.
                while (watching || !eventsQueue.isEmpty()) {
                    StorageFileEvent storageFileEvent = eventsQueue.take();
                    // Listeners run one after another on this thread. An exception from one is
                    // logged and does not stop the others or the loop, but a slow listener delays
                    // every later event.
                    listeners.forEach(listener -> {
                        try {
                            listener.notify(storageFileEvent);
                        } catch (Exception e) {
                            log.warn("Fail to notify listener: " + listener.getClass().getSimpleName(), e);
                        }
                    });
                }
            } catch (InterruptedException e) {
                log.info(Thread.currentThread().getName() + " is stopped");
                Thread.currentThread().interrupt();
            }
        }, this.getClass().getSimpleName() + "NotifierThread");
        this.notifierThread.setDaemon(true);
        this.notifierThread.start();

        waitTillWatchingThreadsStart(threadsStartRequired);
    }

    /**
     * If the caller is interrupted while waiting, its interrupt flag is restored and startWatching
     * may return before both threads have counted down.
     */
    private void waitTillWatchingThreadsStart(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            log.warn("Failed to wait watching threads to start");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Checks whether the lower-cased file name ends with any listed entry, so an entry must be
     * lower case to match. For example, the entry ".part" hides "scan.DCM.PART". A null or empty
     * list ignores nothing.
     */
    private boolean notIgnored(Path fullPathToFile, List<String> ignoredFileExtensions) {
        if (ignoredFileExtensions != null && !ignoredFileExtensions.isEmpty()) {
            String fileNameLowerCased = fullPathToFile.getFileName().toString().toLowerCase();
            return ignoredFileExtensions.stream().noneMatch(fileNameLowerCased::endsWith);
        } else {
            return true;
        }
    }

    /**
     * The flag is cleared first so neither loop goes on. Each thread is interrupted only if it is
     * alive and not already interrupted. Closing the service then ends any take still blocked on
     * it.
     */
    public void stopWatching() {
        this.watching = false;
        if (watcherThread != null && watcherThread.isAlive() && !watcherThread.isInterrupted()) {
            watcherThread.interrupt();
        }
        if (this.notifierThread != null && this.notifierThread.isAlive() && !notifierThread.isInterrupted()) {
            this.notifierThread.interrupt();
        }
        try {
            this.watcher.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addListener(PathListener pathListener) {
        listeners.add(pathListener);
    }

    /**
     * A read-only view of the live map, which the watcher thread keeps changing while it runs.
     */
    public Map<WatchKey, WatchedStorage> getRegisteredDirs() {
        return Collections.unmodifiableMap(registeredDirs);
    }

    /**
     * Settings for one watched directory. maxDepth is how many more directory levels below dir may
     * still be registered.
     */
    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    public static class WatchedStorage {
        String storageId;
        Path dir;
        int maxDepth;
        List<String> ignoredFileExtensions;

        /**
         * Delegates the other fields, including lower-casing the extensions, and then sets the
         * depth.
         */
        public WatchedStorage(String storageId, Path dir, int maxDepth, List<String> ignoredFileExtensions) {
            this(storageId, dir, ignoredFileExtensions);
            this.maxDepth = maxDepth;
        }

        public WatchedStorage(String storageId, Path dir, List<String> ignoredFileExtensions) {
            this.storageId = storageId;
            this.dir = dir;
            // Lower-cased so notIgnored can compare them with lower-cased file names. A null list
            // stays null.
            this.ignoredFileExtensions = ignoredFileExtensions == null ? null
                    : ignoredFileExtensions.stream().map(String::toLowerCase).collect(Collectors.toList());
        }
    }

    /**
     * One queued change to a regular file. eventKind is ENTRY_CREATE, ENTRY_MODIFY or
     * ENTRY_DELETE, and filePath is the event name resolved against the watched directory.
     */
    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    public static class StorageFileEvent {
        String storageId;
        Path filePath;
        WatchEvent.Kind<Path> eventKind;

        StorageFileEvent(String storageId, Path filePath, WatchEvent.Kind<Path> eventKind) {
            this.storageId = storageId;
            this.filePath = filePath;
            this.eventKind = eventKind;
        }
    }

    /**
     * Called on the notifier thread, one event at a time. An exception thrown here is logged and
     * does not affect other listeners.
     */
    public interface PathListener {
        void notify(StorageFileEvent event);
    }
}

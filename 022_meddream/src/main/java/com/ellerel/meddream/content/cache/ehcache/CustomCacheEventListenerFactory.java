/*
 * Supplies an Ehcache listener that deletes the `File` held as an entry's value when the entry is
 * removed, expires or is evicted. After deleting the file, it also deletes each parent directory
 * left empty. The listener mirrors put and updated elements in its own synchronized map. This lets
 * a remove-all still reach every file after the cache itself has been cleared. Deletion failures
 * are logged, never thrown, so cache operations are not interrupted by file errors.
 */
package com.ellerel.meddream.content.cache.ehcache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomCacheEventListenerFactory extends CacheEventListenerFactory {
    /**
     * Package-visible, so the nested listener and other classes in the package share it.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(CustomCacheEventListenerFactory.class);

    @Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        // The properties are ignored; each call returns a new listener with its own empty tracking
        // map.
        return new CustomCacheEventListener();
    }

    public static class CustomCacheEventListener implements CacheEventListener {

        // Entries currently in the cache, kept so that remove-all can still find their files.
        private final Map<Object, Element> elements = Collections.synchronizedMap(new HashMap<Object, Element>());

        @Override
        public void notifyElementRemoved(Ehcache cache, Element element) {
            elements.remove(element.getObjectKey());
            removeFile(element);
        }

        @Override
        public void notifyElementPut(Ehcache cache, Element element) {
            elements.put(element.getObjectKey(), element);
        }

        @Override
        public void notifyElementUpdated(Ehcache cache, Element element) {
            // An update only replaces the tracked element; the file of the previous value is not
            // deleted.
            elements.put(element.getObjectKey(), element);
        }

        @Override
        public void notifyElementExpired(Ehcache cache, Element element) {
            elements.remove(element.getObjectKey());
            removeFile(element);
        }

        @Override
        public void notifyElementEvicted(Ehcache cache, Element element) {
            elements.remove(element.getObjectKey());
            removeFile(element);
        }

        @Override
        public void notifyRemoveAll(Ehcache cache) {
            // Deletes the file of every entry the cache still returns and of every tracked entry.
            List<String> keys = cache.getKeys();
            // A file found both here and in the tracked map is handled twice; the second pass
            // skips it because `exists()` is then false.
            Map<Object, Element> elementMap = cache.getAll(keys);
            for (Element element : elementMap.values()) {
                removeFile(element);
            }
            List<Element> tracked;
            // Copying and clearing under the map's lock stops concurrent puts from breaking the
            // iteration. The slow deletions then run outside the lock.
            synchronized (elements) {
                tracked = new ArrayList<Element>(elements.values());
                elements.clear();
            }
            for (Element element : tracked) {
                removeFile(element);
            }
        }

        @Override
        public void dispose() {

        }

        @Override
        public Object clone() {
            // A fresh instance starts with no tracked entries, as suits a listener for another cache.
            return new CustomCacheEventListener();
        }

        // Deletes the file, then walks up and deletes parent directories until a non-empty one is found
        private void removeFile(Element element) {
            File file = (File) element.getObjectValue();
            // Values are cast to `File`, so this listener suits only caches whose values are
            // files; `null` or already-missing values are skipped.
            if (file != null && file.exists()) {
                Path path = file.toPath();
                // For example, deleting `/c/a/b/f.dcm` deletes the file, then `/c/a/b` if empty,
                // then `/c/a` if empty. The climb stops at the first non-empty directory or after
                // the root.
                while (path != null) {
                    file = path.toFile();
                    if (file.isDirectory()) {
                        if (file.listFiles().length != 0) {
                            break;
                        }
                        delete(file);
                    } else {
                        // If deleting the file fails, the loop still climbs. Its parent still
                        // holds the file, so the walk stops there.
                        delete(file);
                    }
                    path = path.getParent();
                }
            }
        }

        private void delete(File file) {
            try {
                Files.delete(file.toPath());
                LOGGER.debug("Removed from cache: {}", file);
            } catch (IOException e) {
                // Logged at info with the exception and swallowed, so the listener callback
                // completes normally.
                LOGGER.info("Can't delete file '{}'", file, e);
            }
        }
    }
}

/*
 * Holds connection settings for a storage database and remaps image file paths by prefix. validate
 * checks the connection fields. storage is a string of "from=to" pairs separated by '|'.
 * getMappedStorageLocations parses it into an ordered map the first time resolveImagePath needs
 * it, and setStorage empties that map so the next resolve parses the new value. toString reports
 * only whether a password is set, not its text.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.pacs.gateway.plugin.clearcanvas.util.CommonUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

    private static final Logger log = LoggerFactory.getLogger(Config.class);

    private String id;
    private String url;
    private String userName;
    private String password;
    private String storage;
    private Boolean strictSearchIsEnabled;

    /**
     * Parsed prefix pairs in configured order. The map is empty until the first resolve and is
     * filled from storage only while it is empty.
     */
    private Map<String, String> mappedPaths = new LinkedHashMap<>();

    public Config() {

    }

    public Config(String id, String url, String userName, String password, String mappedStorageLocation, Boolean strictSearchIsEnabled) {
        this.id = id;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.storage = mappedStorageLocation;
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }

    /**
     * Checks url, then userName, then password, so the first missing one in that order names the
     * exception. id and storage are not checked.
     */
    public void validate() {
        if (CommonUtil.getStringVal(url).isEmpty()) {
            throw new ClearCanvasPluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtil.getStringVal(userName).isEmpty()) {
            throw new ClearCanvasPluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtil.getStringVal(password).isEmpty()) {
            throw new ClearCanvasPluginException("Missing database connection user password parameter 'password'");
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        if (id == null) {
            id = "";
        }
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
        // Drops the pairs parsed from the old value; without this, resolveImagePath would keep
        // remapping with them.
        mappedPaths.clear();
    }

    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled) {
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }

    /**
     * remaps file path if mappedStorages has pairs
     *
     * @param filePath path to the image file
     * @return returns remapped file path if it matches configured prefixes , in other case return original path
     */
    public Path resolveImagePath(Path filePath) {
        Map<String, String> mappedPath = getMappedStorageLocations();
        if (!mappedPath.isEmpty()) {
            String filepathStr = filePath.toString();
            // Entries are tried in insertion order and the first matching prefix wins. For
            // example, with "/data=/a|/data/x=/b" the path "/data/x/f" matches "/data" first and
            // becomes "/a" + "/x/f" = "/a/x/f".
            for (Map.Entry<String, String> loc : mappedPath.entrySet()) {
                // Matches the key only at the start of the path and replaces that prefix, e.g.
                // "/data=/mnt/pacs" turns "/data/p1/a.dcm" into "/mnt/pacs/p1/a.dcm".
                if (filepathStr.startsWith(loc.getKey())) {
                    return Paths.get(loc.getValue() + filepathStr.substring(loc.getKey().length()));
                }
            }
            // Reached only when pairs exist but none matches; the path is then returned unchanged.
            log.warn("Failed to remap:'{}' doesn't match configured prefixes {}", filepathStr, mappedPath);
        }
        return filePath;
    }

    private static void parseLocation(String location, Map<String, String> mappedPaths) {
        if (location == null || location.isEmpty()) {
            return;
        }
        // Only the text before the first '=' and the text up to the next '=' are used. "a=b=c"
        // maps a to b, and an entry with no '=' or nothing after it, such as "a=", yields one part
        // and is ignored.
        String[] parts = location.split("=");
        if (parts.length > 1) {
            mappedPaths.put(parts[0], parts[1]);
        }
    }

    private Map<String, String> getMappedStorageLocations() {
        // Parsing runs only while the map is empty, so a storage value that yields no valid pair
        // is parsed again on each call.
        if (mappedPaths.isEmpty() && storage != null && !storage.isEmpty()) {
            String[] locations = storage.split("\\|");
            // A value with no '|' splits into one element and is parsed as a single pair;
            // "/d=/m|/e=/n" gives two entries in that order.
            if (locations.length > 1) {
                for (String location : locations) {
                    parseLocation(location, mappedPaths);
                }
            } else {
                parseLocation(storage, mappedPaths);
            }
            log.debug("Loaded mapped location:{}", mappedPaths);
            return mappedPaths;
        }
        return mappedPaths;
    }

    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", userName='" + userName + '\'' +
                ", password=" + (password != null && !password.isEmpty()) +
                ", storage='" + storage + '\'' +
                ", strictSearchIsEnabled=" + strictSearchIsEnabled +
                '}';
    }
}

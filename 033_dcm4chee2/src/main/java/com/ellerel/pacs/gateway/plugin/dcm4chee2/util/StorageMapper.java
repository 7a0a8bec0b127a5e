package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a file path as the archive stored it into the path under which this machine reaches the
 * file. The mapping lists "stored=local" prefixes separated by ';', for example
 * "/archive=/mnt/archive;D:\pacs=/mnt/pacs". The first stored prefix that a path starts with is
 * replaced; a path that starts with none is kept.
 */
public class StorageMapper {

    private final Map<String, String> locations = new LinkedHashMap<>();

    public StorageMapper(String mappedStorageLocations) {
        if (mappedStorageLocations != null) {
            for (String item : mappedStorageLocations.split(";")) {
                String[] pair = item.split("=", 2);
                if (pair.length == 2 && !pair[0].trim().isEmpty()) {
                    locations.put(pair[0].trim(), pair[1].trim());
                }
            }
        }
    }

    public String toLocal(String path) {
        for (Map.Entry<String, String> location : locations.entrySet()) {
            if (path.startsWith(location.getKey())) {
                return location.getValue() + path.substring(location.getKey().length());
            }
        }
        return path;
    }
}

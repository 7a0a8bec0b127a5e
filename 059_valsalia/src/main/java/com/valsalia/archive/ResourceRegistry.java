package com.valsalia.archive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps released resources by path, so the next user of the same path can take one again.
 */
public class ResourceRegistry {

    private final Map byPath = new HashMap();

    public synchronized void add(String path, ManagedResource resource) {
        List list = (List) byPath.get(path);
        if (list == null) {
            list = new ArrayList();
            byPath.put(path, list);
        }
        if (!list.contains(resource)) list.add(resource);
    }

    public synchronized void remove(ManagedResource resource) {
        for (Iterator i = byPath.values().iterator(); i.hasNext();) {
            List list = (List) i.next();
            list.remove(resource);
            if (list.isEmpty()) i.remove();
        }
    }
}

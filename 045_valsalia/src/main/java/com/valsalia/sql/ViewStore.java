package com.valsalia.sql;

import com.dorlafen.global.HashTableBase;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.DbFile;

import java.util.HashMap;

/**
 * The views of one catalog: the CREATE VIEW statements kept in its views file (one a line), where
 * each view's statement stands by name, and the temporary views, held only by the connection.
 */
class ViewStore {
    /** The views file. */
    DbFile file;
    /** The file's time when it was last read. */
    long lastModified;
    /** The persistent views' statements, in file order; a dropped view leaves null. */
    final ObjectList definitions = new ObjectList();
    /** Each persistent view's place in definitions. */
    final NameIndex index = new NameIndex();
    /** Temporary views' statements by name. */
    final HashTableBase temporaryViews = new HashTableBase();

    /** Names to places in definitions; -1 for a name not there. */
    static final class NameIndex {
        private final HashMap<String, Integer> places = new HashMap<>();

        int get(String name) {
            Integer place = places.get(name);
            return place == null ? -1 : place.intValue();
        }

        void put(String name, int place) {
            places.put(name, Integer.valueOf(place));
        }

        int remove(String name) {
            Integer place = places.remove(name);
            return place == null ? -1 : place.intValue();
        }

        void clear() {
            places.clear();
        }
    }
}

/*
 * Keeps an array of QualifiedName keys and two lookup trees that map paths back to array
 * positions: one for attribute keys and one for all other keys. Each tree holds the full path and
 * every path prefix at its top level. Nested resolvers, one per prefix, map each segment name to
 * its child resolver or, for the last segment, to the key's position. Keys can be replaced in
 * place, appended at the end, or removed by a full rebuild that renumbers positions.
 */
package com.valsalia.xml;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.ObjectList;

/**
 * Index of qualified-name keys, kept separately for attribute and other paths.
 */
public class KeyIndex {
    public String name;

    /**
     * A key's index in this array is the Integer that the resolvers store for it.
     */
    public QualifiedName[] keys;

    public IndexResolver unqualifiedIndex, qualifiedIndex;

    /**
     * Passed to every resolver this index creates, including nested ones.
     */
    public boolean ignoreCase;

    protected KeyIndex(String uqname, ObjectList listKeys,
                            boolean ignoreCase) {
        this.name = uqname;

        this.ignoreCase = ignoreCase;
        buildIndex(listKeys);
    }

    /**
     * Creates fresh resolvers each time it runs, so a rebuild discards all earlier entries.
     */
    private void buildIndex(ObjectList listKeys) {
        keys = new QualifiedName[listKeys.size()];
        listKeys.copyInto(keys);

        // Building Index for the resolver
        unqualifiedIndex = new IndexResolver(32, ignoreCase);
        qualifiedIndex = new IndexResolver(32, ignoreCase);
        for (int i = 0; i < keys.length; i++) {
            // Attribute keys go to qualifiedIndex; all other keys go to unqualifiedIndex.
            IndexResolver mapIndex = keys[i].attribute ? qualifiedIndex : unqualifiedIndex;
            addKeyPath(mapIndex, mapIndex, keys[i], i, 0, ignoreCase);
        }
    }

    /**
     * Worked example for segments [a, b, c] at position 5: the top map gets the full path mapped
     * to 5. The prefix for a gets a new node N1. The prefix for a, b gets N2, stored in the top
     * map and in N1 under b. N2 then maps c to 5.
     */
    private static void addKeyPath(IndexResolver qnameIndex, IndexResolver nameIndex,
                                     QualifiedName key, int index, int pos,
                                     boolean ignoreCase) {
        // Only the first call registers the full path, so recursion does not repeat it.
        if (pos == 0)
            qnameIndex.put(key.path, IntegerCache.valueOf(index));

        if (pos == key.segments.length - 1) {
            nameIndex.put(key.segments[pos], IntegerCache.valueOf(index));
        } else {
            IndexResolver nodeRef;
            String prefix = QualifiedName.joinPathPrefix(key.segments, pos + 1, null, key.attribute);
            Object keyStartWithPrefix = qnameIndex.get(prefix);
            if (keyStartWithPrefix == null) {
                qnameIndex.put(prefix, nodeRef = new IndexResolver(16, ignoreCase));
                // At the top level both maps are the same resolver, so the segment is not stored
                // there. Only nested nodes are keyed by segment name.
                if (qnameIndex != nameIndex)
                    nameIndex.put(key.segments[pos], nodeRef);
            } else
                nodeRef = (IndexResolver) keyStartWithPrefix;

            // Recursion walks one segment deeper, with the prefix node now acting as the name map.
            addKeyPath(qnameIndex, nodeRef, key, index, pos + 1, ignoreCase);
        }
    }

    /**
     * Mirrors addKeyPath. After the deeper entries are removed, a prefix node that became empty is
     * dropped from the top map and from its parent.
     */
    private static void removeKeyPath(IndexResolver qnameIndex, IndexResolver nameIndex,
                                        QualifiedName key, int pos) {
        if (pos == 0) {
            qnameIndex.remove(key.path);
        }

        if (pos == key.segments.length - 1) {
            nameIndex.remove(key.segments[pos]);
        } else {
            String prefix = QualifiedName.joinPathPrefix(key.segments, pos + 1, null, key.attribute);
            Object keyStartWithPrefix = qnameIndex.get(prefix);
            if (keyStartWithPrefix != null) { // should exist

                IndexResolver childNode = (IndexResolver) keyStartWithPrefix;
                removeKeyPath(qnameIndex, childNode, key, pos + 1);

                // A node that other keys still use keeps its entries and stays in place.
                if (childNode.size() == 0) {
                    qnameIndex.remove(prefix);

                    if (qnameIndex != nameIndex)
                        nameIndex.remove(key.segments[pos]);
                }
            }
        }
    }

    /**
     * Replaces the keys at the given positions with new qualified names.
     */
    public void replaceKeys(int[] keyIndex, String[] keyQNames) {

        // keyIndex and keyQNames are parallel arrays, so keyQNames needs at least keyIndex.length
        // entries. Each replaced key keeps its position number.
        for (int i = 0; i < keyIndex.length; i++) {
            // Remove QualifiedName path from key index
            IndexResolver mapIndex = keys[keyIndex[i]].attribute ? qualifiedIndex
                    : unqualifiedIndex;
            removeKeyPath(mapIndex, mapIndex, keys[keyIndex[i]], 0);
            // then delete it.
            if (keys[keyIndex[i]].attribute)
                qualifiedIndex.remove(keys[keyIndex[i]].path);
            else
                unqualifiedIndex.remove(keys[keyIndex[i]].path);

            // Add modified QualifiedName path to key index.
            QualifiedName newKey = new QualifiedName(keyQNames[i]);
            keys[keyIndex[i]] = newKey;
            // The new name may switch trees, for example from a non-attribute key to an attribute
            // key.
            mapIndex = newKey.attribute ? qualifiedIndex : unqualifiedIndex;
            addKeyPath(mapIndex, mapIndex, newKey, keyIndex[i], 0, ignoreCase);
        }

    }

    /**
     * A true flag drops the key at that position. The rebuild numbers the remaining keys in order,
     * so positions held elsewhere shift.
     */
    public void removeKeys(boolean[] keyIndex) {
        // Build new keyPath collection.
        ObjectList temp = new ObjectList();
        for (int i = 0; i < keyIndex.length; i++) {
            if (!keyIndex[i])
                temp.add(keys[i]);
        }
        buildIndex(temp); // Delete key index and rebuild index.
    }

    public QualifiedName appendKey(String QName) {
        int count = keys.length;
        // The array grows by one, so the new key takes position count, which is the old length.
        keys = (QualifiedName[]) BinarySearch.resize(keys, 0, count, count + 1);

        QualifiedName key = new QualifiedName(QName);
        keys[count] = key;
        IndexResolver mapIndex = key.attribute ? qualifiedIndex : unqualifiedIndex;
        addKeyPath(mapIndex, mapIndex, key, count, 0, ignoreCase);
        return key;
    }
}

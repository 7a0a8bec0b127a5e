/*
 * Keeps one HeaderMapper per distinct row layout, indexed by creation order and grouped by segment
 * count so that a lookup only compares rows of equal length. It also holds the shared spans, the
 * header row index and the per-row mapper indexes that HeaderMapper fills and reads.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectArrayList;

public class MapperCache {
    public int getMaxRows() {
        return this.maxRows;
    }

    public HeaderMapper getMapper(int index) {
        return (HeaderMapper) this.mappers.get(index);
    }

    /**
     * Reuses the first mapper of the same count that matchesAll accepts with rowIndex 2. Otherwise
     * it adds a new mapper and raises maxRows if needed.
     */
    public int findOrAdd(ObjectArrayList segs) {
        ObjectArrayList mapperList = (ObjectArrayList) this.byCount.get(segs.size());
        if (mapperList == null) {
            mapperList = new ObjectArrayList();
            this.byCount.put(segs.size(), mapperList);
        }

        for (int i = 0; i < mapperList.size(); ++i) {
            HeaderMapper mapper = (HeaderMapper) mapperList.get(i);
            if (mapper.matchesAll(2, segs)) {
                return mapper.index;
            }
        }

        HeaderMapper newMapper = new HeaderMapper(this.mappers.size(), segs);
        this.mappers.append(newMapper);
        if (this.maxRows < segs.size()) {
            this.maxRows = segs.size();
        }

        mapperList.append(newMapper);
        return newMapper.index;
    }

    IntKeyHashMap byCount = new IntKeyHashMap();
    ObjectArrayList mappers = new ObjectArrayList();
    int[] rowIndexes;
    int maxRows = 0;
    int headerRow;
    ObjectArrayList keys = new ObjectArrayList();
    ObjectArrayList cells = new ObjectArrayList();
}

/*
 * A long-keyed hash map that counts hits per entry and trims itself on insert once it holds more
 * than maxSize entries. get bumps the found node's hit count and a running total; put either
 * empties the map when total hits are below maxSize or evicts entries at or below the average hits
 * per allowed slot and lowers the survivors' counts. remove and clear keep the total in step.
 * Nodes created by put are IndexedNode, and get, remove and eviction cast every node to it; every
 * method locks on the cache instance.
 */
package com.dorlafen.global;

public class SizeLimitedLongCache extends LongHashMap {
    int maxSize;
    private int accessTotal = 0; // 访问统计的总次数

    public SizeLimitedLongCache(int initialCapacity, int maxSize) {
        super(initialCapacity);
        // Limits below 100 are raised to 100.
        if (maxSize < 100) {
            maxSize = 100;
        }
        this.maxSize = maxSize;
    }

    @Override
    public synchronized Object get(long key) {
        int index = indexFor(key);
        LongKeyNode entry = table[index];
        while (entry != null) {
            if (entry.key == key) {
                // 统计访问次数
                ((IndexedNode) entry).index += 1;
                accessTotal += 1;  // 增加总访问次数
                return entry.value;  // 返回节点的value
            }
            entry = entry.next;
        }
        return null;
    }

    @Override
    public synchronized Object put(long key, Object value) {
        // 如果条目数量超过maxSize，则进行清理
        if (getCount() > maxSize) {
            // 总访问次数如果小于maxSize，则直接清空
            if (accessTotal < maxSize) {
                // With fewer total hits than maxSize the whole map is cleared and the total reset.
                // Otherwise, with maxSize 100 and accessTotal 350, the threshold is 3: entries hit
                // 3 times or fewer are evicted and the rest lose 3 hits.
                clear();
            } else {
                // 否则，清除使用次数较少的节点
                evictLeastUsed(accessTotal / maxSize);
            }
        }

        // 查找是否已有相同key的条目
        int index = indexFor(key);
        // The trim above runs before this lookup, so updating an existing key can also evict
        // entries; an update keeps the node and its hit count.
        LongKeyNode entry = table[index];
        while (entry != null) {
            if (entry.key == key) {
                Object prev = entry.value;
                entry.value = value;  // 更新值
                return prev;
            }
            entry = entry.next;
        }

        // 如果条目数量达到阈值，则进行rehash
        if (count >= threshold) {
            rehash();  // 调用父类的rehash方法
            // rehash resizes table, so the bucket index must be recomputed before linking the new
            // node.
            index = indexFor(key);
        }

        // 创建新的条目并将其添加到桶中
        IndexedNode newNode = new IndexedNode(key, value, table[index]);
        table[index] = newNode;
        count++;  // 增加计数
        return null;  // 没有之前的值
    }

    @Override
    public synchronized Object remove(long key) {
        if (count > 0) {
            int index = indexFor(key);
            LongKeyNode entry = table[index];
            LongKeyNode prev = null;
            while (entry != null) {
                if (entry.key == key) {
                    // 删除该条目
                    if (prev != null) {
                        prev.next = entry.next;
                    } else {
                        table[index] = entry.next;
                    }
                    // The removed node's hits are taken out of accessTotal so the total keeps
                    // matching the live counts.
                    count--;  // 减少计数
                    Object oldValue = entry.value;
                    entry.value = null;

                    // 更新访问次数统计
                    accessTotal -= ((IndexedNode) entry).index;

                    return oldValue;
                }
                prev = entry;
                entry = entry.next;
            }
        }
        return null;  // 如果未找到，返回null
    }

    @Override
    public synchronized void clear() {
        super.clear();
        accessTotal = 0;  // 清空总访问统计
    }

    /**
     * Walks every chain, unlinking nodes whose hit count is at most removeThreshold and lowering
     * each survivor's count and accessTotal by removeThreshold; prev always points at the last
     * kept node, so removed nodes drop out when the chain is relinked.
     */
    private void evictLeastUsed(int removeThreshold) {
        for (int i = 0; i < table.length; i++) {
            LongKeyNode entry = table[i];
            LongKeyNode prev = null;
            while (entry != null) {
                IndexedNode currentEntry = (IndexedNode) entry;

                // 如果访问计数小于等于删除阈值，删除该条目
                if (currentEntry.index <= removeThreshold) {
                    // 删除条目
                    if (prev == null) {
                        table[i] = entry.next;  // 删除头节点
                    } else {
                        prev.next = entry.next;  // 跳过当前节点
                    }
                    count--;  // 减少计数
                    accessTotal -= currentEntry.index;  // 更新访问次数
                } else {
                    // 不删除，更新当前访问计数
                    currentEntry.index -= removeThreshold;  // 更新条目的访问次数
                    accessTotal -= removeThreshold;  // 更新总访问次数
                    // 链接到前一个节点
                    if (prev == null) {
                        prev = entry;
                        table[i] = prev;  // 更新表中指向
                    } else {
                        prev.next = entry;
                        prev = entry;  // 继续移动
                    }
                }
                entry = entry.next;  // 移动到下一个节点
            }
        }
    }

}

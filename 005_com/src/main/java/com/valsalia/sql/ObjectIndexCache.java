/*
 * Indexes DbValue items by name and by position. Large-object items go in a variable list and
 * other non-default items in a fixed list, each with a reverse index by cached hash. Positions
 * number the fixed items first and the variable ones after them. init must run before items are
 * added, because the maps stay null until then.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.IntIntHashMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.DbValue;
import com.dorlafen.text.NameTrimmer;
import com.valsalia.concurrent.StorageConfig;

public class ObjectIndexCache {
    private volatile ObjectHashMap nameMap=null;

    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    private int fixed;

    public int getFixed() {
        return fixed;
    }
    private volatile IntHashMap fixedList=null;
    private volatile IntIntHashMap fixedIndex=null;
    private int varCount;
    private volatile IntHashMap varList=null;
    private volatile IntIntHashMap varIndex=null;

    /**
     * When the exact lookup fails and a separator is configured, two scans over the keys follow.
     * The first accepts a key whose part before the separator equals the name, ignoring case.
     * Unless the separator is a space, the second accepts a key containing spaces that matches
     * once its spaces are removed and it is trimmed. The first match in key order wins.
     */
    public DbValue findByName(String name,StorageConfig tst) {
        DbValue vo = (DbValue) nameMap.get(name);
        if (vo == null && tst != null) {
            String separator = ColumnWrapper.getHyphenInColumnName(tst);
            if (separator != null) {
                Object[] keys = nameMap.keys();
                String keyStr;
                for (int i = 0; i < keys.length; i++) {
                    keyStr = keys[i].toString();
                    String prefix = NameTrimmer.trimSuffix(keyStr, separator);
                    // The reference comparison treats any returned object other than keyStr itself
                    // as a trimmed key.
                    if (prefix != keyStr && prefix.equalsIgnoreCase(name))
                        return (DbValue) nameMap.get(keys[i]);
                }
                if (!separator.equals(" ")) {
                    for (int i = 0; i < keys.length; i++) {
                        keyStr = keys[i].toString();
                        int index = keyStr.indexOf(' ');
                        if (index >= 0 && NameTrimmer.trimSuffix(StringUtil.replace(keyStr,
                                " ", ""), separator).equalsIgnoreCase(
                                        name))
                            return (DbValue) nameMap.get(keys[i]);
                    }
                }
            }
        }
        return vo;
    }

    public DbValue getAt(int i) {
        // Example: with 3 fixed items, position 4 reads variable item 1.
        if (i < fixed)
            return (DbValue) fixedList.get(i);
        return (DbValue) varList.get(i - fixed);
    }

    public int indexOf(DbValue item) {
        if (item.isLob())
            return fixed + varIndex.get(item.getCachedHash());
        return fixedIndex.get(item.getCachedHash());
    }

    public void clear() {
        if (nameMap != null) {
            nameMap.clear();
            fixed = 0;
            count = 0;
            fixedList.clear();
            fixedIndex.clear();
            varCount = 0;
            varList.clear();
            varIndex.clear();
        }
    }

    public void init(int maxRecords) {
        if (nameMap == null) {
            // Later calls do nothing; the name map gets four times maxRecords as its capacity.
            nameMap = new ObjectHashMap((maxRecords << 2), true);

            fixed = 0;
            count = 0;
            fixedList = new IntHashMap(maxRecords);
            fixedIndex = new IntIntHashMap(maxRecords);

            varCount = 0;
            varList = new IntHashMap(maxRecords);
            varIndex = new IntIntHashMap(maxRecords);
        }
    }

    public void initAndAdd(DbValue[] items,String prefix) {
        if (items != null) {
            init(items.length);
            addAll(items,prefix);
        }
    }

    public void addAll(DbValue[] items,String alias) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                addOne(items[i],alias);
            }
        }
    }

    public void addOne(DbValue item,String alias) {
        // Default non-lob items are not stored, yet count rises for every item passed in.
        if (item.isLob()) {
            item.writeValue(nameMap,alias);
            varList.put(varCount,item);
            varIndex.put(item.getCachedHash(),varCount);
            varCount++;
        } else if (!item.isDefault()) {
            item.writeValue(nameMap,alias);
            fixedList.put(fixed,item);
            fixedIndex.put(item.getCachedHash(),fixed);
            fixed++;
        }
        count++;
    }

    public void putByName(String key,DbValue value) {
        // The entry is stored under the value's own string, which may differ from key.
        nameMap.remove(key);
        nameMap.put(value.getString(),value);
    }

}

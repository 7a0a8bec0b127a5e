package com.valsalia.concurrent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A database folder or file kept in memory ("_memory_/name"). Its bytes live as long as the VM
 * and are found again by path.
 */
public class MemoryPath extends DatabaseFile {
    private static final Map<String, MemoryBlock> MEMORY = new HashMap<String, MemoryBlock>();
    private static int tempCount;

    public MemoryPath(File file) {
        super(file);
    }

    /**
     * named: the path given (or the memory root when name is null); else a new temporary file
     * name + number + "." + suffix.
     */
    public static MemoryPath create(boolean named, String name, String suffix, ExecutionContext e) {
        if (!named) {
            synchronized (MEMORY) {
                name = name + (++tempCount) + (suffix == null ? "" : "." + suffix);
            }
        }
        return new MemoryPath(new File("_memory_", name == null ? "" : name));
    }

    public MemoryBlock getMemory() {
        synchronized (MEMORY) {
            MemoryBlock block = MEMORY.get(getPath());
            if (block == null)
                MEMORY.put(getPath(), block = new MemoryBlock());
            return block;
        }
    }

    @Override
    public boolean exists() {
        synchronized (MEMORY) {
            return MEMORY.containsKey(getPath());
        }
    }

    @Override
    public boolean isFile() {
        return exists();
    }

    @Override
    public boolean isInaccessible() {
        return !exists();
    }

    @Override
    public long length() {
        return exists() ? getMemory().length() : 0;
    }

    @Override
    public DatabaseFile getChild(String name) {
        return new MemoryPath(new File(file, name));
    }
}

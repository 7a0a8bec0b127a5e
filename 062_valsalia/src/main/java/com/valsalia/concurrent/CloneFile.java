/*
 * Wraps a DiskFile so that its type comes from a TypeAccessor for that file rather than from the
 * disk. Cloning builds another CloneFile that shares the same accessor.
 */
package com.valsalia.concurrent;

import com.valsalia.global.CloneInterface;

import java.sql.SQLException;

public class CloneFile extends DiskFile implements CloneInterface {
    TypeAccessor accessor;

    public CloneFile(DiskFile source, TypeAccessor accessor) {
        super(source.file, source.getOptions());
        this.accessor = accessor;
    }

    protected int getType() throws SQLException {
        return accessor.getType(file);
    }

    public Object clone() {
        return new CloneFile(this, accessor);
    }
}

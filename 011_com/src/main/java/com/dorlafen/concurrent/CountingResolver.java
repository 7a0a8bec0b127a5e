/*
 * A FileSource over the same file and config that answers page counts through a ValueResolver.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.PageCountProvider;
import java.sql.SQLException;

public class CountingResolver extends FileSource implements PageCountProvider {
    ValueResolver resolver;

    public CountingResolver(FileSource src, ValueResolver vr) {
        super(src.file, src.getConfig());
        this.resolver = vr;
    }

    public int getPageCount() throws SQLException {
        // An empty file counts as one page without asking the resolver.
        if (isEmptyFile()) {
            return 1;
        }
        return this.resolver.resolve(this.file);
    }

    public Object clone() {
        return new CountingResolver(this, this.resolver);
    }
}

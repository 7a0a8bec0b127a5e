package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileFactory;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.LocalFile;
import java.io.File;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexRootTest {
    @TempDir
    Path dir;

    /**
     * An index header whose expression lengths at 504 and 510 differ opens, keeping the empty
     * expression that the length at 510 gives.
     */
    @Test
    void opensHeaderWithDifferingLengths() throws Exception {
        ConnectOptions options = new ConnectOptions(0, null, new Properties(), null);
        FileHandle handle = FileFactory.create(new LocalFile(new File(dir.toFile(), "t.idx"), "idx", options),
                0, 512, options, 4096);
        IndexDefinition tag = new IndexDefinition();
        tag.expression = "";
        tag.keyLength = 10;
        tag.ascending = new boolean[] {false};
        IndexRoot.writeNode(0, 0L, handle, 1024L, false, tag, false, 512, 1, null);
        handle.write(504L, new byte[] {2, 0});
        ColumnMeta[] tags = IndexRoot.loadChildren(new FileHandle[] {handle}, 0, (short) 48, options, null);
        assertEquals(1, tags.length);
        assertNull(tags[0].expression);
        handle.close();
    }
}

package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.data.export.dialect.DialectRegistry;
import org.junit.jupiter.api.Test;

class MainTest {

    /** The command line's export: Main with a saved export config. */
    @Test
    void savedConfigOpensBothSidesBeforeTheTables() {
        assertEquals("This export type is not supported by this program",
                assertThrows(IllegalArgumentException.class,
                        () -> Main.doExportAccordContent("EXPORTTYPE=no such export")).getMessage());

        String config = "EXPORTTYPE=" + DialectRegistry.defaultDialect.getTypes().get(0) + "\n";
        assertEquals("There are no assigned database driver config",
                assertThrows(IllegalArgumentException.class, () -> Main.doExportAccordContent(config)).getMessage());

        String connected = config
                + "SOURCEDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nSOURCECONNURL=jdbc:h2:mem:exportSource\n"
                + "TARGETDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nTARGETCONNURL=jdbc:h2:mem:exportTarget\n";
        // Both connections open and the type is known; the table count is then required.
        assertEquals("Doesn't assigned the export table count",
                assertThrows(IllegalArgumentException.class, () -> Main.doExportAccordContent(connected)).getMessage());
    }
}

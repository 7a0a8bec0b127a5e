package com.valsalia.data.export.mapping2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.data.export.dialect.DialectRegistry;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class ExportFactoryTest {

    /** The command line's export (Main with a settings file) loads its job through ExportFactory.create. */
    @Test
    void savedSettingsOpenBothSidesBeforeTheTables() {
        Properties p = new Properties();
        p.setProperty("EXPORTTYPE", "no such export");
        assertEquals("This export type is not supported by this program",
                assertThrows(IllegalArgumentException.class, () -> ExportFactory.create(p)).getMessage());

        p.setProperty("EXPORTTYPE", DialectRegistry.defaultDialect.getTypes().get(0).toString());
        assertEquals("There are no assigned database driver config",
                assertThrows(IllegalArgumentException.class, () -> ExportFactory.create(p)).getMessage());

        p.setProperty("SOURCEDBDRIVERCONFIGCLASSNAME", "org.h2.Driver");
        p.setProperty("SOURCECONNURL", "jdbc:h2:mem:exportSource");
        p.setProperty("TARGETDBDRIVERCONFIGCLASSNAME", "org.h2.Driver");
        p.setProperty("TARGETCONNURL", "jdbc:h2:mem:exportTarget");
        // Both connections open and the type is known; the table count is then required.
        assertEquals("Doesn't assigned the export table count",
                assertThrows(IllegalArgumentException.class, () -> ExportFactory.create(p)).getMessage());
    }
}

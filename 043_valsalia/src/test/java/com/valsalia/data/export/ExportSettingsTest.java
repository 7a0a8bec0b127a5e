package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.data.export.branding.ProductInfo;
import com.valsalia.data.export.connection.ConnectionInfo;
import com.valsalia.data.export.connection.ConversionRegistry;
import com.valsalia.data.export.model.database.DatabaseKind;
import com.valsalia.data.export.settings.SettingsRegistry;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ExportSettingsTest {

  @Test
  void productOffersParadoxToDb2WithItsDriversAndSettings() {
    ProductInfo info = ProductInfo.getInstance();
    assertEquals(1, info.getEntries().size());
    ConversionRegistry pair = (ConversionRegistry) info.getEntries().get(0);
    assertEquals(DatabaseKind.PARADOX, pair.getSource().getDatabaseType());
    assertEquals(DatabaseKind.DB2, pair.getTarget().getDatabaseType());
    assertEquals("com.valsalia.sql.paradox.ParadoxDriver,com.ibm.db2.jcc.DB2Driver,COM.ibm.db2.jdbc.app.DB2Driver",
        info.getConfigItems());

    // Paradox is allowed only as the source, DB2 on both sides: one link.
    assertEquals(1, pair.getPairs().size());
    ConnectionInfo link = ConversionRegistry.find(pair.getPairs().get(0).toString());
    assertSame(pair.getSource(), link.getSourceDatabase());
    assertSame(pair.getTarget(), link.getTargetDatabase());
    assertNull(ConversionRegistry.find(null));
    assertNull(ConversionRegistry.find("none"));

    assertTrue(SettingsRegistry.getSettings(DatabaseKind.PARADOX).getUrlExample(null).contains("jdbc:paradox:/"));
    assertTrue(Arrays.asList(SettingsRegistry.getSettings(DatabaseKind.DB2).getPropertyNames(null)).contains("currentSchema"));
    assertThrows(UnsupportedOperationException.class, () -> SettingsRegistry.getSettings(null));
  }
}

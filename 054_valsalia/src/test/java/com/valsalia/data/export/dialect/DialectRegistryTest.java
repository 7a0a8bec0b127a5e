package com.valsalia.data.export.dialect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.data.export.mapping3.DB2Types;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.SybaseTypes;
import java.util.List;
import org.junit.jupiter.api.Test;

class DialectRegistryTest {

    @Test
    void savedExportTypeFindsItsLinkAndTypeMapping() {
        List links = DialectRegistry.defaultDialect.getTypes();
        assertFalse(links.isEmpty());
        LinkInfo link = (LinkInfo) links.get(0);
        // ExportConfigLoader saves the export type as the link's text and loads it back by name.
        assertSame(link, DialectRegistry.findByName(link.toString()));
        assertNull(DialectRegistry.findByName("no such export"));
        assertSame(DB2Types.OTHER_CURRENCY, link.getData().mapType(SybaseTypes.MONEY));
        assertArrayEquals(new DataType[]{DB2Types.VARCHAR, DB2Types.LONGVARCHAR},
                link.getData().compatibleTypes(SybaseTypes.VARCHAR));
        assertSame(DataType.UNKNOWN, link.getData().mapType(DataType.UNKNOWN));
    }

    @Test
    void onlySybaseToExcelHasAMapping() {
        ExportLink back = new ExportLink(null, ExcelDialect.getInstance(), SybaseDialect.getInstance(), null, null);
        assertThrows(UnsupportedOperationException.class, back::getData);
    }
}

package com.valsalia.xml.xquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.concurrent.ConnectOptions;
import com.valsalia.xml.XQueryException;
import org.junit.jupiter.api.Test;

class XQueryParserTest {
    /** A designator with a namespace, axes and abbreviations parses; a step without a name fails. */
    @Test
    void parsesDesignators() throws Exception {
        XQueryParser parser = new XQueryParser(new ConnectOptions(0, null, null, null));
        parser.parseExpression("po.xsd#xmlns(p=http://example.com/po)xscd(/~p:Address/model::sequence/@country)");
        assertEquals("po.xsd", parser.schemaUri);
        assertThrows(XQueryException.class, () -> parser.parseExpression("po.xsd#xscd(/type::)"));
    }
}

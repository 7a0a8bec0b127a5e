package com.valsalia.xml;

/**
 * The names behind the codes of a schema: a schema node's code names its element (facets have no
 * prefix), an attribute's code names the attribute.
 */
final class SchemaNodeTypes {
    private static final String[] ELEMENT_NAMES = { null, "xs:attribute", "xs:element", "xs:complexType",
            "xs:simpleContent", "xs:extension", "xs:complexContent", "xs:openContent", "xs:attributeGroup",
            "xs:group", "xs:all", "xs:choice", "xs:sequence", "xs:any", "xs:anyAttribute", "xs:unique", "xs:key",
            "xs:keyref", "xs:selector", "xs:field", "xs:alternative", "xs:assert", "xs:notation", "xs:annotation",
            "xs:appinfo", "xs:documentation", "xs:simpleType", "xs:restriction", "xs:list", "xs:union",
            "xs:schema", "xs:defaultOpenContent", "xs:include", "xs:redefine", "xs:override", "xs:import",
            "minExclusive", "minInclusive", "maxExclusive", "maxInclusive", "totalDigits", "fractionDigits",
            "maxScale", "minScale", "length", "minLength", "maxLength", "enumeration", "whiteSpace", "pattern",
            "assertion", "explicitTimezone" };

    private static final String[] ATTRIBUTE_NAMES = { null, "default", "id", "fixed", "form", "name", "ref",
            "targetNamespace", "type", "use", "inheritable", "abstract", "block", "final", "mixed",
            "defaultAttributesApply", "base", "mode", "maxOccurs", "minOccurs", "namespace", "notNamespace",
            "notQName", "processContents", "refer", "xpath", "xpathDefaultNamespace", "test", "public", "system",
            "source", "xml:lang", "itemType", "memberTypes", "attributeFormDefault", "blockDefault",
            "defaultAttributes", "elementFormDefault", "finalDefault", "version", "appliesToEmpty", "value",
            "nillable", "substitutionGroup", "schemaLocation" };

    private SchemaNodeTypes() {
    }

    /** The element name of a schema node's code, 1 to 51. */
    static String nodeTypeOf(int typeCode) {
        return ELEMENT_NAMES[typeCode];
    }

    /** The name of an attribute's code, 1 to 44. */
    static String nameOf(int attributeCode) {
        return ATTRIBUTE_NAMES[attributeCode];
    }
}

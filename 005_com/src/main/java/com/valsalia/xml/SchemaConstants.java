/*
 * Defines integer codes for schema components (1 to 51) and for attributes (1 to 44). Each code
 * equals the index of its name in a private array, so elementName and attributeName map a code to
 * its name by direct indexing. Bit masks and flag constants are also defined here. createComponent
 * turns a component code into the SchemaNode subclass built for it. The node classes switch on
 * these same codes in setStringAttribute and addChild, and cast children to the classes chosen
 * here, so the codes, the name arrays and the factory must change together.
 */
package com.valsalia.xml;

// Schema constants and static factory for schema components.
class SchemaConstants
{
    // ====================================================================
    // Component type codes (1-based, matching names array index).
    // ====================================================================

    private static final String[] ELEMENT_NAMES = {
        /* 0  */ null,
        /* 1  */ "xs:attribute",
        /* 2  */ "xs:element",
        /* 3  */ "xs:complexType",
        /* 4  */ "xs:simpleContent",
        /* 5  */ "xs:extension",
        /* 6  */ "xs:complexContent",
        /* 7  */ "xs:openContent",
        /* 8  */ "xs:attributeGroup",
        /* 9  */ "xs:group",
        /* 10 */ "xs:all",
        /* 11 */ "xs:choice",
        /* 12 */ "xs:sequence",
        /* 13 */ "xs:any",
        /* 14 */ "xs:anyAttribute",
        /* 15 */ "xs:unique",
        /* 16 */ "xs:key",
        /* 17 */ "xs:keyref",
        /* 18 */ "xs:selector",
        /* 19 */ "xs:field",
        /* 20 */ "xs:alternative",
        /* 21 */ "xs:assert",
        /* 22 */ "xs:notation",
        /* 23 */ "xs:annotation",
        /* 24 */ "xs:appinfo",
        /* 25 */ "xs:documentation",
        /* 26 */ "xs:simpleType",
        /* 27 */ "xs:restriction",
        /* 28 */ "xs:list",
        /* 29 */ "xs:union",
        /* 30 */ "xs:schema",
        /* 31 */ "xs:defaultOpenContent",
        /* 32 */ "xs:include",
        /* 33 */ "xs:redefine",
        /* 34 */ "xs:override",
        /* 35 */ "xs:import",
        /* 36 */ "minExclusive",
        /* 37 */ "minInclusive",
        /* 38 */ "maxExclusive",
        /* 39 */ "maxInclusive",
        /* 40 */ "totalDigits",
        /* 41 */ "fractionDigits",
        /* 42 */ "maxScale",
        /* 43 */ "minScale",
        /* 44 */ "length",
        /* 45 */ "minLength",
        /* 46 */ "maxLength",
        /* 47 */ "enumeration",
        /* 48 */ "whiteSpace",
        /* 49 */ "pattern",
        /* 50 */ "assertion",
        /* 51 */ "explicitTimezone"
    };


    /**
     * Codes start at 1 and must equal the position of the name in ELEMENT_NAMES, whose slot 0 is
     * null; for example ALTERNATIVE 20 maps to "xs:alternative". A new component needs both an
     * appended name and a matching code.
     */
    protected static final int ATTRIBUTE = 1;
    protected static final int ELEMENT = 2;
    protected static final int COMPLEX_TYPE = 3;
    protected static final int SIMPLE_CONTENT = 4;
    protected static final int EXTENSION = 5;
    protected static final int COMPLEX_CONTENT = 6;
    protected static final int OPEN_CONTENT = 7;
    protected static final int ATTRIBUTE_GROUP = 8;
    protected static final int GROUP = 9;
    protected static final int ALL = 10;
    protected static final int CHOICE = 11;
    protected static final int SEQUENCE = 12;
    protected static final int ANY = 13;
    protected static final int ANY_ATTRIBUTE = 14;
    protected static final int UNIQUE = 15;
    protected static final int KEY = 16;
    protected static final int KEYREF = 17;
    protected static final int SELECTOR = 18;
    protected static final int FIELD = 19;
    protected static final int ALTERNATIVE = 20;
    protected static final int ASSERT = 21;
    protected static final int NOTATION = 22;
    protected static final int ANNOTATION = 23;
    protected static final int APPINFO = 24;
    protected static final int DOCUMENTATION = 25;
    protected static final int SIMPLE_TYPE = 26;
    protected static final int RESTRICTION = 27;
    protected static final int LIST = 28;
    protected static final int UNION = 29;
    protected static final int SCHEMA = 30;
    protected static final int DEFAULT_OPEN_CONTENT = 31;
    protected static final int INCLUDE = 32;
    protected static final int REDEFINE = 33;
    protected static final int OVERRIDE = 34;
    protected static final int IMPORT = 35;
    /**
     * Codes 36 to 51 have names without the "xs:" prefix. In createComponent only ASSERTION among
     * them has its own case, and the rest fall to the default branch.
     */
    protected static final int MIN_EXCLUSIVE = 36;
    protected static final int MIN_INCLUSIVE = 37;
    protected static final int MAX_EXCLUSIVE = 38;
    protected static final int MAX_INCLUSIVE = 39;
    protected static final int TOTAL_DIGITS = 40;
    protected static final int FRACTION_DIGITS = 41;
    protected static final int MAX_SCALE = 42;
    protected static final int MIN_SCALE = 43;
    protected static final int LENGTH = 44;
    protected static final int MIN_LENGTH = 45;
    protected static final int MAX_LENGTH = 46;
    protected static final int ENUMERATION = 47;
    protected static final int WHITE_SPACE = 48;
    protected static final int PATTERN = 49;
    protected static final int ASSERTION = 50;
    protected static final int EXPLICIT_TIMEZONE = 51;

    // ====================================================================
    // Flag bit constants.
    // ====================================================================

    protected static final int FLAG_BIT1 = 0x01;
    /**
     * Each is a distinct power of two, so they combine with | and test with &; for example
     * FLAG_BIT2 | FLAG_BIT8 is 0x0A, and 0x0A & FLAG_BIT4 is 0.
     */
    protected static final int FLAG_BIT2 = 0x02;
    protected static final int FLAG_BIT4 = 0x04;
    protected static final int FLAG_BIT8 = 0x08;
    protected static final int FLAG_BIT16 = 0x10;

    /**
     * Keeps the low three bits, giving 0 to 7; for example 0x1D & TYPE_MASK is 5.
     */
    protected static final int TYPE_MASK = 0x7;

    /**
     * Both hold the same value as RESTRICTION, so a comparison against either matches the
     * xs:restriction code.
     */
    protected static final int RESTRICTION_CODE = 27;
    protected static final int RESTRICTION_CODE_ALT = 27;
    /**
     * Keeps the low two bits, giving 0 to 3; for example 0x0E & ORDER_MASK is 2.
     */
    protected static final int ORDER_MASK = 0x3;

    /**
     * The groups reuse the same values, for example every BIT1 is 0x1, so bits are distinct only
     * within one group. Flags from two groups held in one int cannot be told apart.
     */
    protected static final int FLAG_GROUP1_BIT1 = 0x1;
    protected static final int FLAG_GROUP1_BIT2 = 0x2;
    protected static final int FLAG_GROUP1_BIT4 = 0x4;
    protected static final int FLAG_GROUP2_BIT1 = 0x1;
    protected static final int FLAG_GROUP2_BIT2 = 0x2;
    protected static final int FLAG_GROUP3_BIT1 = 0x1;
    protected static final int FLAG_GROUP3_BIT2 = 0x2;
    protected static final int FLAG_GROUP3_BIT4 = 0x4;
    protected static final int FLAG_GROUP4_BIT1 = 0x1;
    protected static final int FLAG_GROUP4_BIT2 = 0x2;
    protected static final int FLAG_GROUP4_BIT4 = 0x4;

    // ====================================================================
    // Attribute name dictionary.
    // ====================================================================
    private static final String[] ATTRIBUTE_NAMES = {
        /* 0  */ null,
        "default", "id", "fixed", "form", "name", "ref",
        "targetNamespace", "type", "use", "inheritable",
        "abstract", "block", "final", "mixed",
        "defaultAttributesApply", "base", "mode", "maxOccurs",
        "minOccurs", "namespace", "notNamespace", "notQName",
        "processContents", "refer", "xpath",
        "xpathDefaultNamespace", "test", "public", "system",
        "source", "xml:lang", "itemType", "memberTypes",
        "attributeFormDefault", "blockDefault", "defaultAttributes",
        "elementFormDefault", "finalDefault", "version",
        "appliesToEmpty", "value", "nillable",
        "substitutionGroup", "schemaLocation"
    };


    /**
     * Attribute codes index ATTRIBUTE_NAMES the same way: ATTR_ID 2 gives "id", and
     * ATTR_SCHEMA_LOCATION 44 gives "schemaLocation".
     */
    protected static final int ATTR_DEFAULT = 1;
    protected static final int ATTR_ID = 2;
    protected static final int ATTR_FIXED = 3;
    protected static final int ATTR_FORM = 4;
    protected static final int ATTR_NAME = 5;
    protected static final int ATTR_REF = 6;
    protected static final int ATTR_TARGET_NAMESPACE = 7;
    protected static final int ATTR_TYPE = 8;
    protected static final int ATTR_USE = 9;
    protected static final int ATTR_INHERITABLE = 10;
    protected static final int ATTR_ABSTRACT = 11;
    protected static final int ATTR_BLOCK = 12;
    protected static final int ATTR_FINAL = 13;
    protected static final int ATTR_MIXED = 14;
    protected static final int ATTR_DEFAULT_ATTRIBUTES_APPLY = 15;
    protected static final int ATTR_BASE = 16;
    protected static final int ATTR_MODE = 17;
    /**
     * maxOccurs and minOccurs are turned into ints by the choice and sequence nodes, and
     * "unbounded" becomes -1.
     */
    protected static final int ATTR_MAX_OCCURS = 18;
    protected static final int ATTR_MIN_OCCURS = 19;
    protected static final int ATTR_NAMESPACE = 20;
    protected static final int ATTR_NOT_NAMESPACE = 21;
    protected static final int ATTR_NOT_QNAME = 22;
    protected static final int ATTR_PROCESS_CONTENTS = 23;
    protected static final int ATTR_REFER = 24;
    protected static final int ATTR_XPATH = 25;
    protected static final int ATTR_XPATH_DEFAULT_NAMESPACE = 26;
    protected static final int ATTR_TEST = 27;
    protected static final int ATTR_PUBLIC = 28;
    protected static final int ATTR_SYSTEM = 29;
    protected static final int ATTR_SOURCE = 30;
    protected static final int ATTR_XML_LANG = 31;
    protected static final int ATTR_ITEM_TYPE = 32;
    protected static final int ATTR_MEMBER_TYPES = 33;
    protected static final int ATTR_ATTRIBUTE_FORM_DEFAULT = 34;
    protected static final int ATTR_BLOCK_DEFAULT = 35;
    protected static final int ATTR_DEFAULT_ATTRIBUTES = 36;
    protected static final int ATTR_ELEMENT_FORM_DEFAULT = 37;
    protected static final int ATTR_FINAL_DEFAULT = 38;
    protected static final int ATTR_VERSION = 39;
    protected static final int ATTR_APPLIES_TO_EMPTY = 40;
    protected static final int ATTR_VALUE = 41;
    protected static final int ATTR_NILLABLE = 42;
    protected static final int ATTR_SUBSTITUTION_GROUP = 43;
    protected static final int ATTR_SCHEMA_LOCATION = 44;

    // ====================================================================
    // Static factories.
    // ====================================================================

    protected static final SchemaNode createComponent(
            SchemaAttribute parent, int kind, String location)
            throws XmlException
    {
        // Every call builds a new node attached to parent, and XmlException from a constructor
        // propagates. The addChild casts depend on these choices: ANNOTATION gives DeclGroup,
        // SIMPLE_TYPE gives ElementDecl, COMPLEX_TYPE gives Particle and ANY_ATTRIBUTE gives
        // EntityDecl. Changing one of them makes those casts throw ClassCastException.
        switch (kind)
        {
        case ATTRIBUTE:
            return new SchemaParticle2(parent);
        case ELEMENT:
            return new SchemaElement2(parent);
        case COMPLEX_TYPE:
            return new Particle(parent);
        case SIMPLE_CONTENT:
            return new ComplexTypeBase(parent);
        case EXTENSION:
            return new DocDeclaration(parent);
        case COMPLEX_CONTENT:
            return new ComplexTypeNode(parent);
        case OPEN_CONTENT:
            return new ComplexElement(parent);
        case ATTRIBUTE_GROUP:
            // The attribute group, choice, sequence and alternative cases build the declaration
            // classes that keep their own parsed state and serialize it by hand.
            return new AttributeGroupDecl(parent);
        case GROUP:
            return new SchemaElement(parent);
        case ALL:
            return new ElementNode(parent);
        case CHOICE:
            return new ChoiceDecl2(parent);
        case SEQUENCE:
            return new SequenceDecl(parent);
        case ANY:
            return new SchemaParticle(parent);
        case ANY_ATTRIBUTE:
            return new EntityDecl(parent);
        case UNIQUE:
            return new AttributeGroupElement(parent);
        case KEY:
            return new SchemaGroup(parent);
        case KEYREF:
            return new ViewTag(parent);
        case SELECTOR:
            return new AnnotatedNode(parent);
        case FIELD:
            return new LabeledTag(parent);
        case ALTERNATIVE:
            return new AlternativeDecl(parent);
        case ASSERT:
            return new TitledTag(parent);
        case NOTATION:
            return new SchemaAttributeGroup(parent);
        case ANNOTATION:
            return new DeclGroup(parent);
        case APPINFO:
            return new ValueElement(parent);
        case DOCUMENTATION:
            return new EnumerationElement(parent);
        case SIMPLE_TYPE:
            return new ElementDecl(parent);
        case RESTRICTION:
            return new ComplexTag(parent);
        case LIST:
            return new ChoiceDecl(parent);
        case UNION:
            return new XmlElement2(parent);
        case SCHEMA:
            return new SchemaAttribute(parent);
        case DEFAULT_OPEN_CONTENT:
            return new ListElement(parent);
        case INCLUDE:
            return new NamedNode(parent);
        case REDEFINE:
            return new XmlTextNode(parent);
        case OVERRIDE:
            return new DoctypeNode(parent);
        case IMPORT:
            return new NotationElement(parent);
        case ASSERTION:
            return new SelectorElement(parent);
        default:
            // Reached by codes with no case, namely 36 to 49 and 51, and by any out-of-range
            // value. FlaggedTag is the only constructor here that receives the kind, so it can
            // tell those codes apart.
            return new FlaggedTag(parent, kind);
        }
    }

    // Get canonical name for a given component type.
    protected static final String elementName(int kind) {
        // Direct array lookup without a range check: kind 0 returns null, and a negative kind or
        // one above 51 throws ArrayIndexOutOfBoundsException.
        return ELEMENT_NAMES[kind];
    }

    // Get canonical name for a given attribute type.
    protected static final String attributeName(int attr) {
        // Same lookup for attributes: code 0 returns null, valid codes run from 1 to 44, and
        // anything else throws ArrayIndexOutOfBoundsException.
        return ATTRIBUTE_NAMES[attr];
    }
}

/*
 * Maps schema tag and attribute codes to their names and to the component classes that parse them.
 * Each code is an index: getNodeName and getAttributeName read the matching table, and createNode
 * turns a tag code into a new component bound to the given context. Tag codes run from 1 to 35,
 * facet codes from 36 to 51 and attribute codes from 1 to 44. The remaining constants are bit
 * flags and modes, kept in separate sets that reuse the same small values.
 */
package com.valsalia.xml;

/**
 * Namespace aware schema node names definition
 */
class SchemaNames {

  /**
   * Indexed by tag or facet code, so the entry at position n must stay the name of the constant
   * equal to n; slot 0 is null because no code is 0. Tag names carry the xs: prefix and facet
   * names do not. Adding a code means appending its name here and adding a constant with the next
   * number.
   */
  private static final String[] NODE_NAMES = {
    null,
    "xs:attribute",
    "xs:element",
    "xs:complexType",
    "xs:simpleContent",
    "xs:extension",
    "xs:complexContent",
    "xs:openContent",
    "xs:attributeGroup",
    "xs:group",
    "xs:all",
    "xs:choice",
    "xs:sequence",
    "xs:any",
    "xs:anyAttribute",
    "xs:unique",
    "xs:key",
    "xs:keyref",
    "xs:selector",
    "xs:field",
    "xs:alternative",
    "xs:assert",
    "xs:notation",
    "xs:annotation",
    "xs:appinfo",
    "xs:documentation",
    "xs:simpleType",
    "xs:restriction",
    "xs:list",
    "xs:union",
    "xs:schema",
    "xs:defaultOpenContent",
    "xs:include",
    "xs:redefine",
    "xs:override",
    "xs:import",
    "minExclusive",
    "minInclusive",
    "maxExclusive",
    "maxInclusive",
    "totalDigits",
    "fractionDigits",
    "maxScale",
    "minScale",
    "length",
    "minLength",
    "maxLength",
    "enumeration",
    "whiteSpace",
    "pattern",
    "assertion",
    "explicitTimezone"
  };
  
  /**
   * Each value is the index of its name in NODE_NAMES; for example, SEQUENCE_TAG 12 picks
   * "xs:sequence".
   */
  protected static final int ATTRIBUTE_TAG = 1;
  protected static final int ELEMENT_TAG = 2;
  protected static final int COMPLEX_TYPE_TAG = 3;
  protected static final int SIMPLE_CONTENT_TAG = 4;
  protected static final int EXTENSION_TAG = 5;
  protected static final int COMPLEX_CONTENT_TAG = 6;
  protected static final int OPEN_CONTENT_TAG = 7;
  protected static final int ATTRIBUTE_GROUP_TAG = 8;
  protected static final int GROUP_TAG = 9;
  protected static final int ALL_TAG = 10;
  protected static final int CHOICE_TAG = 11;
  protected static final int SEQUENCE_TAG = 12;
  protected static final int ANY_TAG = 13;
  protected static final int ANY_ATTRIBUTE_TAG = 14;
  protected static final int UNIQUE_TAG = 15;
  protected static final int KEY_TAG = 16;
  protected static final int KEYREF_TAG = 17;
  protected static final int SELECTOR_TAG = 18;
  protected static final int FIELD_TAG = 19;
  protected static final int ALTERNATIVE_TAG = 20;
  protected static final int ASSERT_TAG = 21;
  protected static final int NOTATION_TAG = 22;
  protected static final int ANNOTATION_TAG = 23;
  protected static final int APP_INFO_TAG = 24;
  protected static final int DOCUMENTATION_TAG = 25;
  protected static final int SIMPLE_TYPE_TAG = 26;
  protected static final int RESTRICTION_TAG = 27;
  protected static final int LIST_TAG = 28;
  protected static final int UNION_TAG = 29;
  protected static final int SCHEMA_TAG = 30;
  protected static final int DEFAULT_OPEN_CONTENT_TAG = 31;
  protected static final int INCLUDE_TAG = 32;
  protected static final int REDEFINE_TAG = 33;
  protected static final int OVERRIDE_TAG = 34;
  protected static final int IMPORT_TAG = 35;

  /**
   * Facet codes continue the tag numbering, so both share NODE_NAMES: 36 picks "minExclusive" and
   * 51 picks "explicitTimezone".
   */
  protected static final int MIN_EXCLUSIVE_FACET = 36;
  protected static final int MIN_INCLUSIVE_FACET = 37;
  protected static final int MAX_EXCLUSIVE_FACET = 38;
  protected static final int MAX_INCLUSIVE_FACET = 39;
  protected static final int TOTAL_DIGITS_FACET = 40;
  protected static final int FRACTION_DIGITS_FACET = 41;
  protected static final int MAX_SCALE_FACET = 42;
  protected static final int MIN_SCALE_FACET = 43;
  protected static final int LENGTH_FACET = 44;
  protected static final int MIN_LENGTH_FACET = 45;
  protected static final int MAX_LENGTH_FACET = 46;
  protected static final int ENUMERATION_FACET = 47;
  protected static final int WHITE_SPACE_FACET = 48;
  protected static final int PATTERN_FACET = 49;
  protected static final int ASSERTION_FACET = 50;
  protected static final int EXPLICIT_TIMEZONE_FACET = 51;
  
  /**
   * Distinct bits, so several can be combined in one int and tested with a mask.
   */
  protected static final int WHITE_SPACE_PRESERVE = 1;
  protected static final int WHITE_SPACE_REPLACE = 2;
  protected static final int WHITE_SPACE_COLLAPSE = 4;

  /**
   * These bits do not overlap 1, 2 or 4, and DEFAULT_FLAGS 7 equals 1|2|4.
   */
  protected static final int DERIVATION_RESTRICTION_FLAG = 8;
  protected static final int DERIVATION_EXTENSION_FLAG = 16;
  protected static final int DEFAULT_FLAGS = 7;

  /**
   * Both aliases equal RESTRICTION_TAG, 27, so a test against either one matches an xs:restriction
   * code.
   */
  protected static final int NODE_TYPE_RESTRICTION = SchemaNames.RESTRICTION_TAG;

  protected static final int RESTRICTION_TAG_INDEX = SchemaNames.RESTRICTION_TAG;

  protected static final int SCHEMA_LAX_MODE = 3;

  /**
   * Separate bits that can be combined; for example, nillable and fixed together give 5.
   */
  protected static final int FLAG_NILLABLE = 1;
  protected static final int FLAG_ABSTRACT = 2;
  protected static final int FLAG_FIXED = 4;

  /**
   * These repeat the values of WHITE_SPACE_PRESERVE and WHITE_SPACE_REPLACE, so the two sets
   * compare equal.
   */
  protected static final int MODE_PRESERVE = 1;
  protected static final int MODE_REPLACE = 2;

  /**
   * The local and global sets reuse the values 1, 2 and 4, so a flag word must be read with the
   * set it was built from.
   */
  protected static final int LOCAL_ATTRIBUTE_FLAG = 1;
  protected static final int LOCAL_ELEMENT_FLAG = 2;
  protected static final int LOCAL_TYPE_FLAG = 4;
  
  protected static final int GLOBAL_ATTRIBUTE_FLAG = 1;
  protected static final int GLOBAL_ELEMENT_FLAG = 2;
  protected static final int GLOBAL_TYPE_FLAG = 4;
  
  /**
   * Indexed by attribute code: entry n is the name of the _ATTR constant equal to n, and slot 0 is
   * null. Names are unprefixed except xml:lang.
   */
  private static final String[] ATTRIBUTE_NAMES = {
    null,
    "default",
    "id",
    "fixed",
    "form",
    "name",
    "ref",
    "targetNamespace",
    "type",
    "use",
    "inheritable",
    "abstract",
    "block",
    "final",
    "mixed",
    "defaultAttributesApply",
    "base",
    "mode",
    "maxOccurs",
    "minOccurs",
    "namespace",
    "notNamespace",    
    "notQName",
    "processContents",
    "refer",
    "xpath",
    "xpathDefaultNamespace",
    "test",
    "public",
    "system",
    "source",
    "xml:lang",
    "itemType",
    "memberTypes",
    "attributeFormDefault",
    "blockDefault",
    "defaultAttributes",
    "elementFormDefault",
    "finalDefault",
    "version",
    "appliesToEmpty",
    "value",
    "nillable",
    "substitutionGroup",
    "schemaLocation"
  };
  
  /**
   * Each value indexes ATTRIBUTE_NAMES; for example, TYPE_ATTR 8 gives "type" and
   * SCHEMA_LOCATION_ATTR 44 gives "schemaLocation".
   */
  protected static final int DEFAULT_ATTR = 1;
  protected static final int ID_ATTR = 2;
  protected static final int FIXED_ATTR = 3;
  protected static final int FORM_ATTR = 4;
  protected static final int NAME_ATTR = 5;
  protected static final int REF_ATTR = 6;
  protected static final int TARGET_NAMESPACE_ATTR = 7;
  protected static final int TYPE_ATTR = 8;
  protected static final int USE_ATTR = 9;
  protected static final int INHERITABLE_ATTR = 10;
  
  protected static final int ABSTRACT_ATTR = 11;
  protected static final int BLOCK_ATTR = 12;    
  protected static final int FINAL_ATTR = 13;
  protected static final int MIXED_ATTR = 14;
  protected static final int DEFAULT_ATTRIBUTES_APPLY_ATTR = 15;

  protected static final int BASE_ATTR = 16;   

  protected static final int MODE_ATTR = 17;  
  protected static final int MAX_OCCURS_ATTR = 18;
  protected static final int MIN_OCCURS_ATTR = 19;    
  protected static final int NAMESPACE_ATTR = 20;
  protected static final int NOT_NAMESPACE_ATTR = 21;
  protected static final int NOT_QNAME_ATTR = 22;
  protected static final int PROCESS_CONTENTS_ATTR = 23;
  
  protected static final int REFER_ATTR = 24;
  protected static final int XPATH_ATTR = 25;
  protected static final int XPATH_DEFAULT_NAMESPACE_ATTR = 26;

  protected static final int TEST_ATTR = 27;
  protected static final int PUBLIC_ATTR = 28;
  protected static final int SYSTEM_ATTR = 29;

  protected static final int SOURCE_ATTR = 30;
  protected static final int XML_LANG_ATTR = 31;
  protected static final int ITEM_TYPE_ATTR = 32;
  protected static final int MEMBER_TYPES_ATTR = 33;
  protected static final int ATTRIBUTE_FORM_DEFAULT_ATTR = 34;
  protected static final int BLOCK_DEFAULT_ATTR = 35;
  protected static final int DEFAULT_ATTRIBUTES_ATTR = 36;
  protected static final int ELEMENT_FORM_DEFAULT_ATTR = 37;
  protected static final int FINAL_DEFAULT_ATTR = 38;
  protected static final int VERSION_ATTR = 39;
  protected static final int APPLIES_TO_EMPTY_ATTR = 40;
  protected static final int VALUE_ATTR = 41;
  protected static final int NILLABLE_ATTR = 42;
  protected static final int SUBSTITUTION_GROUP_ATTR = 43;
  protected static final int SCHEMA_LOCATION_ATTR = 44;
  
  /**
   * 用于创建Schema结点树
   */
  protected static final SchemaComponent createNode(Context context, int code, 
			   String name) throws XmlException
  {
    // Each tag code gets the component class whose constructor fixes that code. Every other code
    // (anyAttribute, list and the facets) becomes an XsdAttributeDecl that keeps the code.
    switch(code)
    {
    case ATTRIBUTE_TAG:
      return new SchemaElementNode(context);
    case ELEMENT_TAG:
      return new ElementDecl2(context);
    case COMPLEX_TYPE_TAG:
      return new StepNode(context);
    case SIMPLE_CONTENT_TAG:
      return new ComplexTypeComponent(context);
    case EXTENSION_TAG:
      return new DeclarationNode(context);
    case COMPLEX_CONTENT_TAG:
      return new FunctionNameNode(context);
    case OPEN_CONTENT_TAG:
      return new ClauseNode(context);
    case ATTRIBUTE_GROUP_TAG:
      return new AttributeGroupNode(context);
    case GROUP_TAG:
      return new XsdParticle(context);
    case ALL_TAG:
      return new AttlistDecl(context);
    case CHOICE_TAG:
      return new ChoiceNode(context);
    case SEQUENCE_TAG:
      return new SequenceNode(context);
    case ANY_TAG:
      return new SimpleComponent(context);
    case UNIQUE_TAG:
      return new AttributeDecl2(context);
    case KEY_TAG:
      return new ElementNode(context);
    case KEYREF_TAG:
      return new XsdElementDecl(context);
    case SELECTOR_TAG:
      return new NotationDecl(context);
    case FIELD_TAG:
      return new AttributeNode(context);
    case ALTERNATIVE_TAG:
      return new AlternativeNode(context);
    case ASSERT_TAG:
      return new XsdNotation(context);
    case NOTATION_TAG:
      return new NamespaceNode(context);
    case ANNOTATION_TAG:
      return new Annotation(context);
    case APP_INFO_TAG:
      return new StringValueNode(context);
    case DOCUMENTATION_TAG:
      return new SimpleElement(context);
    case SIMPLE_TYPE_TAG:
      return new ComplexTypeBase(context);
    case RESTRICTION_TAG:
      return new ComplexType(context);
    case UNION_TAG:
      return new ComplexTypeDecl(context);
    // A nested xs:schema becomes a new Context, constructed with the current context as its
    // argument.
    case SCHEMA_TAG:
      return new Context(context);
    case DEFAULT_OPEN_CONTENT_TAG:
      return new AttributeDecl(context);
    case INCLUDE_TAG:
      return new EntityDecl(context);
    case REDEFINE_TAG:
      return new NotationNode(context);
    case OVERRIDE_TAG:
      return new AnnotationDecl(context);
    case IMPORT_TAG:
      return new NamedNode(context);
    // Unknown numbers, including 0 or negative ones, also reach this branch; nothing here rejects
    // them.
    default:
      return new XsdAttributeDecl(context, code);
    }
  }
  
  /**
   * There is no bounds check: codes 0 to 51 are valid, 0 returns null, and anything outside the
   * table throws ArrayIndexOutOfBoundsException.
   */
  protected static final String getNodeName(int code){
    return NODE_NAMES[code];
  }
  
  /**
   * Same rule with ATTRIBUTE_NAMES: codes 1 to 44 give a name, 0 gives null, and any other code
   * throws ArrayIndexOutOfBoundsException.
   */
  protected static final String getAttributeName(int code){
    return ATTRIBUTE_NAMES[code];
  }
  
}

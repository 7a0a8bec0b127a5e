/*
 * Defines integer codes for schema element kinds and attribute names, the flag values used with
 * them, and two lookup tables whose indexes equal those codes. createComponent turns an element
 * kind into the AstNode subclass that holds it, while elementName and attributeName turn a code
 * back into its tag or attribute text. Each node class passes its kind code to the AstNode
 * constructor and switches on attribute codes in setAttribute, so the constants, the tables and
 * those switches must stay in step.
 */
package com.valsalia.xml;

/**
 * Shared constants and element/attribute names used when assembling the schema AST.
 */
class SchemaConstants {
   /**
    * Indexed by element kind; slot 0 is null so the codes begin at 1, and the table ends at 51,
    * EXPLICIT_TIMEZONE. Entries from 36 on carry no xs: prefix.
    */
   private static final String[] elementNames;
   /**
    * Element kind codes, each equal to its index in elementNames; for example ALTERNATIVE is 20,
    * elementNames[20] is xs:alternative, and Alternative passes 20 to its AstNode constructor.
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
   /**
    * Single-bit values; several groups below reuse the same numbers (FLAG_LIST, OPTION_A and
    * FLAG_1 are all 1), so a stored number alone does not tell which group it belongs to.
    */
   protected static final int FLAG_1 = 1;
   protected static final int FLAG_2 = 2;
   protected static final int FLAG_4 = 4;
   protected static final int FLAG_8 = 8;
   protected static final int FLAG_16 = 16;
   /**
    * FLAG_MASK is 7, the OR of bits 1, 2 and 4.
    */
   protected static final int FLAG_MASK = 7;
   /**
    * 27 is binary 11011, the OR of 16, 8, 2 and 1, so it leaves out bit 4; ATTRIBUTE_MASK has the
    * same value.
    */
   protected static final int PARTICLE_MASK = 27;
   protected static final int ATTRIBUTE_MASK = 27;
   /**
    * FLAG_BOTH is 3, equal to FLAG_LIST | FLAG_UNION.
    */
   protected static final int FLAG_BOTH = 3;
   protected static final int FLAG_LIST = 1;
   protected static final int FLAG_UNION = 2;
   protected static final int FLAG_RESTRICTION = 4;
   protected static final int OPTION_ONE = 1;
   protected static final int OPTION_TWO = 2;
   protected static final int OPTION_A = 1;
   protected static final int OPTION_B = 2;
   protected static final int OPTION_C = 4;
   protected static final int FLAG_REQUIRED = 1;
   protected static final int FLAG_OPTIONAL = 2;
   protected static final int FLAG_FIXED = 4;
   /**
    * Indexed by attribute code, with null in slot 0; it runs to 44, SCHEMA_LOCATION.
    */
   private static final String[] attributeNames;
   /**
    * Attribute codes, each equal to its index in attributeNames; for example MAX_OCCURS is 18 and
    * attributeNames[18] is maxOccurs, the code ChoiceGroup and SequenceGroup switch on.
    */
   protected static final int DEFAULT = 1;
   protected static final int ID = 2;
   protected static final int FIXED = 3;
   protected static final int FORM = 4;
   protected static final int NAME = 5;
   protected static final int REF = 6;
   protected static final int TARGET_NAMESPACE = 7;
   protected static final int TYPE = 8;
   protected static final int USE = 9;
   protected static final int INHERITABLE = 10;
   protected static final int ABSTRACT = 11;
   protected static final int BLOCK = 12;
   protected static final int FINAL = 13;
   protected static final int MIXED = 14;
   protected static final int DEFAULT_ATTRIBUTES_APPLY = 15;
   protected static final int BASE = 16;
   protected static final int MODE = 17;
   protected static final int MAX_OCCURS = 18;
   protected static final int MIN_OCCURS = 19;
   protected static final int NAMESPACE = 20;
   protected static final int NOT_NAMESPACE = 21;
   protected static final int NOT_QNAME = 22;
   protected static final int PROCESS_CONTENTS = 23;
   protected static final int REFER = 24;
   protected static final int XPATH = 25;
   protected static final int XPATH_DEFAULT_NAMESPACE = 26;
   protected static final int TEST = 27;
   protected static final int PUBLIC = 28;
   protected static final int SYSTEM = 29;
   protected static final int SOURCE = 30;
   protected static final int XML_LANG = 31;
   protected static final int ITEM_TYPE = 32;
   protected static final int MEMBER_TYPES = 33;
   protected static final int ATTRIBUTE_FORM_DEFAULT = 34;
   protected static final int BLOCK_DEFAULT = 35;
   protected static final int DEFAULT_ATTRIBUTES = 36;
   protected static final int ELEMENT_FORM_DEFAULT = 37;
   protected static final int FINAL_DEFAULT = 38;
   protected static final int VERSION = 39;
   protected static final int APPLIES_TO_EMPTY = 40;
   protected static final int VALUE = 41;
   protected static final int NILLABLE = 42;
   protected static final int SUBSTITUTION_GROUP = 43;
   protected static final int SCHEMA_LOCATION = 44;

   /**
    * Returns a new node for kind, each built with the given schema. Kinds 1 to 35 and kind 50 map
    * to dedicated classes, so 20 gives an Alternative and 32 an IncludeDirective. Any other kind,
    * such as 36 to 49 or 51, gets a GenericNode that keeps the kind. The class chosen here decides
    * the casts in the parents' addChild; for example, a kind 26 child is cast to
    * SchemaComplexTypeNode.
    */
   protected static final AstNode createComponent(SchemaDecl schema, int kind, String name) throws XmlException {
      switch(kind) {
      case 1:
         return new NamedNode(schema);
      case 2:
         return new SequenceNode(schema);
      case 3:
         return new ElementNode(schema);
      case 4:
         return new SchemaGroupNode(schema);
      case 5:
         return new SchemaImportNode(schema);
      case 6:
         return new FunctionDeclNode(schema);
      case 7:
         return new ComplexNode(schema);
      case 8:
         return new AttributeGroup(schema);
      case 9:
         return new BTreeNode(schema);
      case 10:
         return new ForClauseNode(schema);
      case 11:
         return new ChoiceGroup(schema);
      case 12:
         return new SequenceGroup(schema);
      case 13:
         return new SchemaParticleNode(schema);
      case 14:
         return new SchemaElementNode(schema);
      case 15:
         return new UniqueNode(schema);
      case 16:
         return new ElementDecl(schema);
      case 17:
         return new ItemNode(schema);
      case 18:
         return new SchemaNotationNode(schema);
      case 19:
         return new FooterNode(schema);
      case 20:
         return new Alternative(schema);
      case 21:
         return new HeaderNode(schema);
      case 22:
         return new AttributeGroupDecl(schema);
      case 23:
         return new ListNode(schema);
      case 24:
         return new TextNode(schema);
      case 25:
         return new IdentityNode(schema);
      case 26:
         return new SchemaComplexTypeNode(schema);
      case 27:
         return new GroupNode(schema);
      case 28:
         return new SchemaSimpleTypeNode(schema);
      case 29:
         return new ValuesDecl(schema);
      case 30:
         return new SchemaDecl(schema);
      case 31:
         return new ElementDecl2(schema);
      case 32:
         return new IncludeDirective(schema);
      case 33:
         return new ElementTestNode(schema);
      case 34:
         return new GroupDecl(schema);
      case 35:
         return new AttributeGroupNode(schema);
      case 50:
         return new SchemaAttributeNode(schema);
      // Also reached by 0 and by negative kinds; GenericNode receives the value unchanged.
      default:
         return new GenericNode(schema, kind);
      }
   }

   /**
    * Looks the kind up directly with no range check: 0 gives null, and any kind above 51 or below
    * 0 throws ArrayIndexOutOfBoundsException. For example, elementName(12) returns xs:sequence.
    */
   protected static final String elementName(int kind) {
      return elementNames[kind];
   }

   /**
    * Uses the same direct lookup for attributes: attributeName(44) returns schemaLocation, 0 gives
    * null, and 45 or more throws ArrayIndexOutOfBoundsException.
    */
   protected static final String attributeName(int attribute) {
      return attributeNames[attribute];
   }

   static {
      // Both tables are filled in the static initializer, which runs when the class is first
      // initialized, so callers in other classes cannot reach the lookups before the tables are
      // set.
      elementNames = new String[]{null, "xs:attribute", "xs:element", "xs:complexType", "xs:simpleContent", "xs:extension", "xs:complexContent", "xs:openContent", "xs:attributeGroup", "xs:group", "xs:all", "xs:choice", "xs:sequence", "xs:any", "xs:anyAttribute", "xs:unique", "xs:key", "xs:keyref", "xs:selector", "xs:field", "xs:alternative", "xs:assert", "xs:notation", "xs:annotation", "xs:appinfo", "xs:documentation", "xs:simpleType", "xs:restriction", "xs:list", "xs:union", "xs:schema", "xs:defaultOpenContent", "xs:include", "xs:redefine", "xs:override", "xs:import", "minExclusive", "minInclusive", "maxExclusive", "maxInclusive", "totalDigits", "fractionDigits", "maxScale", "minScale", "length", "minLength", "maxLength", "enumeration", "whiteSpace", "pattern", "assertion", "explicitTimezone"};
      // The order here must match the attribute code constants, because inserting a name would
      // shift every later code.
      attributeNames = new String[]{null, "default", "id", "fixed", "form", "name", "ref", "targetNamespace", "type", "use", "inheritable", "abstract", "block", "final", "mixed", "defaultAttributesApply", "base", "mode", "maxOccurs", "minOccurs", "namespace", "notNamespace", "notQName", "processContents", "refer", "xpath", "xpathDefaultNamespace", "test", "public", "system", "source", "xml:lang", "itemType", "memberTypes", "attributeFormDefault", "blockDefault", "defaultAttributes", "elementFormDefault", "finalDefault", "version", "appliesToEmpty", "value", "nillable", "substitutionGroup", "schemaLocation"};
   }
}

/*
 * Parse-tree node for a complex type. It collects name and base type from string attributes and
 * block flags from one int attribute. It then accepts children: at most one annotation, plus at
 * most one content child chosen from three mutually exclusive kinds. Those kinds are 27
 * (GroupNode), 29 (ValuesDecl) and 28 (SchemaSimpleTypeNode). Each addChild call checks the new
 * child against what was stored before, so the rule holds whatever order children arrive in. A
 * rejected child leaves the stored fields untouched.
 */
package com.valsalia.xml;

class SchemaComplexTypeNode extends AstNode {

   /**
    * Set only through setIntAttribute with kind 13. Any other int kind is ignored.
    */
   protected int blockFlags;
   protected String name;    
   protected String baseType;
   protected ListNode annotation;
   protected GroupNode modelGroup;
   /**
    * Typed as SchemaSimpleTypeNode, which can in turn hold a SchemaComplexTypeNode, so the two
    * node types nest inside each other.
    */
   protected SchemaSimpleTypeNode simpleContent;
   protected ValuesDecl wildcard;
    
   protected SchemaComplexTypeNode(SchemaDecl context) throws XmlException {
      super(context, 26);
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      switch(kind) {
         case 2:
            name = value;
            break;
         case 5:
            baseType = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void setIntAttribute(int kind, int value) throws XmlException {
      switch(kind) {
         case 13:
            blockFlags = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      // Each content case checks for a duplicate of its own kind first and then for either rival.
      // A second group therefore reports "more than one", while a group after a simple content
      // reports coexistence and names the stored node.
      switch(node.kind) {
         case 23:
            if (annotation != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            annotation = (ListNode) node;
            break;   
         case 27:
            // Once any one of modelGroup, wildcard or simpleContent is set, every later content
            // child of a different kind fails with code "1".
            if (this.modelGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            if (this.simpleContent != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.simpleContent.nodeName);
            }
            if (this.wildcard != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + wildcard.nodeName);
            }
            modelGroup = (GroupNode) node;
            break;
         case 29:
            if (this.wildcard != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            if (this.modelGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.modelGroup.nodeName);
            }
            if (this.simpleContent != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.simpleContent.nodeName);
            }
            wildcard = (ValuesDecl) node;
            break;
         case 28:
            if (this.simpleContent != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            if (this.modelGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.modelGroup.nodeName);
            }
            if (this.wildcard != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.wildcard.nodeName);
            }
            this.simpleContent = (SchemaSimpleTypeNode) node;
            break;
         // Children of any other kind fail with code "3", including a second kind-26 complex type.
         default: 
            throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);
      }
   }

}

/*
 * Parse-tree node for an element particle with occurrence bounds. String attributes set the name,
 * the default value and both bounds; bounds are parsed through BooleanParser.parseNonNegativeInt.
 * Block flags come from int kind 23. Annotation is the only child allowed.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class SchemaParticleNode extends AstNode {

   protected String name;    
   /**
    * Both bounds default to 1 when the attribute is absent. -1 in maxOccurs stands for
    * "unbounded".
    */
   protected int maxOccurs = 1;
   protected int minOccurs = 1;
   protected Object defaultValue;
   protected ObjectList minOccursRef;
   protected ObjectList maxOccursRef;
   protected int blockFlags;
   protected ListNode annotation;

   protected SchemaParticleNode(SchemaDecl context) throws XmlException {
      super(context, 13);
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      switch(kind) {
         case 2:
            name = value;
            break;
         case 18:
            // The match is exact and untrimmed, so " unbounded" goes to the integer parser and
            // fails with err:FOAR0002. "5" gives 5.
            if (value.equals("unbounded")) {
               maxOccurs = -1;
            }
            else {
               maxOccurs = BooleanParser.parseNonNegativeInt(value);
            }
            break;
         case 19:
            // Accepts only values of 0 or more. "-1" or "x" throws err:FOAR0002. Nothing here
            // compares minOccurs with maxOccurs.
            minOccurs = BooleanParser.parseNonNegativeInt(value);
            break;
         case 20:
            this.defaultValue = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void setIntAttribute(int kind, int value) throws XmlException {
      switch(kind) {
         case 23:
            blockFlags = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      // A second annotation fails with code "1"; any other child kind fails with code "3".
      switch(node.kind) {
         case 23:
            if (annotation != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            annotation = (ListNode) node;
            break;   
         default: 
            throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);
      }
   }

}

/*
 * Collects an element declaration parsed from a schema. String attributes set the namespace, the
 * default value and three flags parsed by BooleanParser, while integer attributes set the minimum
 * and maximum occurrence counts. addChild sorts children by kind: the annotation, simple-type,
 * complex-type and wildcard slots each take one node and throw on a second. Identity constraints
 * and substitution-group entries may repeat and are appended in arrival order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ElementNode extends AstNode {
    protected boolean nillable;

    protected int minOccurs;

    protected int maxOccurs;

    protected String targetNamespace;

    protected boolean abstractFlag;

    protected String defaultValue;
    /**
     * Starts as true, so the element counts as required unless attribute id 15 parses to false.
     */
    protected boolean required = true;

    protected ListNode annotation;

    protected AstNode complexType;
    protected AstNode simpleType;

    protected ObjectList identityConstraints;
    protected SchemaElementNode wildcard;

    protected ObjectList substitutionGroup;

    protected ElementNode(SchemaDecl schema) throws XmlException {
        super(schema, 3);
    }

    @Override
    protected void setAttribute(int id, String value) throws XmlException {
        switch (id) {
            case 2:
                targetNamespace = value;
                break;
            case 5:
                defaultValue = (value);
                break;
            case 11:
                nillable = BooleanParser.parseBoolean(value);
                break;
            case 14:
                abstractFlag = BooleanParser.parseBoolean(value);
                break;
            case 15:
                required = BooleanParser.parseBoolean(value);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setIntAttribute(int id, int value) throws XmlException {
        switch (id) {
            case 12:
                minOccurs = value;
                break;
            case 13:
                maxOccurs = value;
                break;
            default:
                break;

        }
    }

    @Override
    protected void addChild(AstNode anode) throws XmlException {
        switch (anode.kind) {
            case 23:
                if (null != annotation) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                annotation = (ListNode) anode;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                // Kinds 9 to 12 share one simple-type slot, so a kind 9 child followed by a kind
                // 11 child still throws even though the kinds differ.
                if (null != simpleType) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                simpleType = anode;
                break;
            case 4:
            case 6:
            case 7:
                // Kinds 4, 6 and 7 share the complex-type slot in the same way.
                if (null != complexType) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                complexType = anode;
                break;
            case 1:
            case 8:
                // The list is created on the first kind 1 or 8 child, so identityConstraints stays
                // null when there are none, and readers must allow for that.
                if (null == identityConstraints) {
                    identityConstraints = new ObjectList();
                }
                identityConstraints.add(anode);
                break;
            case 14:
                if (null != wildcard) {
                    throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + anode.nodeName);
                }
                // The cast expects every kind 14 node to be a SchemaElementNode; any other class
                // raises ClassCastException here.
                wildcard = (SchemaElementNode) anode;
                break;

            case 21:
                // Created on the first kind 21 child in the same way; null means there are no
                // entries.
                if (null == substitutionGroup) {
                    substitutionGroup = new ObjectList();
                }
                substitutionGroup.add(anode);
                break;


            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + anode.nodeName);
        }
    }

}

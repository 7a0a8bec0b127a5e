/*
 * Collects a sequence-style schema node. setAttribute turns numeric ids into strings, booleans and
 * non-negative counts through BooleanParser and filterText, and setIntAttribute fills counts that
 * are already numeric. addChild keeps one annotation and appends kinds 3, 15, 16, 17, 20 and 26 to
 * an ordered particle list. Both lists are created only when their first entry arrives, so they
 * are null until then.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class SequenceNode extends AstNode {
    protected boolean nillable;
    protected int minOccurs2;

    protected String memberName;

    protected int position;

    protected String type;

    protected int minOccurs;

    protected String id;

    protected int maxOccurs;

    protected int minOccurs3;

    protected String namespace;

    protected boolean mixed;

    protected String defaultValue;

    protected ObjectList annotations;

    protected String fixedValue;
    protected String form;
    protected ListNode annotation;
    protected ObjectList particles;

    protected SequenceNode(SchemaDecl schema) throws XmlException {
        super(schema, 2);
    }


    @Override
    protected void setAttribute(int id, String value) throws XmlException {
        switch (id) {
            // Id 43 may repeat: each value is filtered and appended in arrival order instead of
            // overwriting as the other ids do.
            case 43:
                if (null == annotations) {
                    annotations = new ObjectList();
                }
                annotations.add((Object) filterText(value));
                break;

            case 19:
                minOccurs3 = BooleanParser.parseNonNegativeInt(value);
                break;

            case 18:
                // -1 stands for an unbounded maximum
                if (value.equals("unbounded")) {
                    maxOccurs = -1;
                } else {
                    // Only the exact string "unbounded" is matched above, so "Unbounded" in
                    // another case falls through to parseNonNegativeInt; a value such as "3" gives
                    // 3.
                    maxOccurs = BooleanParser.parseNonNegativeInt(value);
                }
                break;
            case 1:
                memberName = value;
                break;

            case 2:
                this.id = value;
                break;
            case 3:
                type = value;
                break;
            case 5:
                namespace = value;
                break;

            case 42:
                mixed = BooleanParser.parseBoolean(value);
                break;

            case 11:
                nillable = BooleanParser.parseBoolean(value);
                break;

            // Among the single-valued strings, only form and defaultValue pass through filterText;
            // fixedValue and the rest are stored as received.
            case 8:
                form = filterText(value);
                break;
            case 6:
                this.defaultValue = filterText(value);
                break;
            case 7:
                this.fixedValue = value;
                break;

            default:
                break;
        }
    }

    /**
     * minOccurs, position and minOccurs2 come from this integer path, while minOccurs3 and
     * maxOccurs come from parsed strings in setAttribute.
     */
    @Override
    protected void setIntAttribute(int id, int value) throws XmlException {
        switch (id) {
            case 4:
                minOccurs = value;
                break;
            case 13:
                position = value;
                break;
            case 12:
                minOccurs2 = value;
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
            case 3:
            case 15:
            case 16:
            case 17:
            case 20:
            case 26:
                // All accepted kinds share one list, so their order in the document is kept and
                // repeats are allowed.
                if (null == particles) {
                    particles = new ObjectList();
                }
                particles.add(anode);
                break;
            default:
                throw new XmlException(2, "3", nodeName + " doesn't allow sub " + anode.nodeName);
        }
    }

}

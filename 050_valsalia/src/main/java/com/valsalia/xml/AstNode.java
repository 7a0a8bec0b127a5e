package com.valsalia.xml;

/**
 * Base of the schema nodes; subclasses take attribute values and child nodes.
 */
class AstNode extends XmlElement {

    protected SchemaDecl context;

    protected int kind;

    /** The element name of the node, as its error messages name it. */
    protected String nodeName;

    protected boolean enabled = true;

    /**
     * code is both the node's kind and the key for its element name.
     */
    AstNode(SchemaDecl ctx, int code) throws XmlException {

        super(QName.parse(SchemaConstants.elementName(code)));

        context = ctx;

        kind = code;

        nodeName = SchemaConstants.elementName(code);
    }

    /**
     * The default hooks ignore everything, so a subclass that does not override addChild accepts
     * any child silently.
     */
    protected void setAttribute(int anameCode, String qn) throws XmlException {
    }

    protected void setIntAttribute(int anameCode, int value) throws XmlException {
    }

    protected void addChild(AstNode node) throws XmlException {
    }

    public String filterText(String text) throws XmlException {
        return text;
    }

}

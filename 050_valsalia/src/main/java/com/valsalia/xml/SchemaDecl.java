/*
 * Root or nested schema-tree node of kind 30 that stores string attributes by code and maps four
 * int attributes to its defaults. It checks its default-namespace attribute (code 7) against the
 * enclosing context's default namespace. Thirteen child kinds are collected in children, and any
 * other kind is rejected.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class SchemaDecl extends AstNode
{
    protected boolean elementFormDefault;
    protected int blockDefault;
    protected String targetNamespace;
    protected String version;
    protected boolean attributeFormDefault;
    protected int finalDefault;
    protected String id;
    boolean nilValue;
    protected String lang;
    protected String xmlns;

    protected ObjectList children;

    /**
     * Read by nested nodes through context, which compare their own code-7 value against it.
     */
    private String defaultNamespace;

    protected SchemaDecl(SchemaDecl parent) throws XmlException{

        super(parent, 30);
    }

    @Override
    protected void setAttribute(int attr, String text)
        throws XmlException
    {
        switch(attr){
        case 39/*LANG*/:
            this.lang = text;
            break;
        case 31:
            xmlns = text;
            break;
        case 26/*VERSION*/:
            this.version = text;
            break;
        case 2/*ID*/:
            this.id = text;
            break;
        case 7:
            if(context != null){// not for root schema nodes
                // A nested node accepts null, empty text, or its context's value: with a context
                // value of "urn:a", the text "urn:a" is stored, "" is stored, and "urn:b" throws
                // err:XQST0058.
                if(text == null){
                    // A nested node with no value records null and flags nilValue instead.
                    nilValue = true;
                }else if(
                         text.length() > 0 &&
                         !text.equals(context.defaultNamespace))
                {
                    throw new XmlException(
                                           2,
                                           "err:XQST0058",
                                           "value should be " + context.defaultNamespace +
                                           ", but met " +
                                           text);
                }
            }else{
                // At the root, a missing value becomes the empty string, so the root's
                // defaultNamespace is never null.
                if(text == null){
                    text = "";
                }
            }
            this.defaultNamespace = text;
            break;
        case 36/*TARGET_NAMESPACE*/:
            this.targetNamespace = filterText(text);
            break;
        default:
        }
    }
    @Override
    protected void setIntAttribute(int attr, int value)
        throws XmlException
    {
        switch(attr){
        case 38/*FINAL_DEFAULT*/:
            this.finalDefault = value;
            break;
        case 37/*ATTRIBUTE_FORM_DEFAULT*/:
            // Only the value 1 counts as true; any other int stores false.
            this.attributeFormDefault = (value == 1);
            break;
        case 35/*BLOCK_DEFAULT*/:
            this.blockDefault = value;
            break;
        case 34/*ELEMENT_FORM_DEFAULT*/:
            this.elementFormDefault = (value == 1);
            break;
        default:
        }
    }
    @Override
    protected void addChild(AstNode child)
        throws XmlException
    {
        // The accepted kinds share one list, created on first use; other kinds are rejected with
        // code "3".
        switch(child.kind){
        case 1:
        case 2:
        case 3:
        case 8:
        case 9:
        case 22:
        case 23:
        case 26:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
            if(this.children == null){
                this.children = new ObjectList();
            }
            this.children.add(child);
            break;
        default:
            throw new XmlException(
                                   2,
                                   "3",
                                   nodeName + 
                                   " doesn't allow sub " +
                                   child.nodeName);
        }
    }
}

/*
 * Schema AST node of kind 29. It takes a name from attribute code 2, collects every code-33
 * attribute value after filterText into an ordered list, and accepts one child of kind 23 plus any
 * number of children of kind 26.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ValuesDecl extends AstNode {
    protected String name;
    protected ObjectList values;
    protected ListNode child;
    protected ObjectList children;

    protected ValuesDecl(SchemaDecl schemaDecl) throws XmlException {
        super(schemaDecl, 29);
    }

    @Override
    protected void setAttribute(int name, String value)
            throws XmlException {
        switch (name) {
        case 2:
            this.name = value;
            break;
        // Code 33 may repeat. Each occurrence is appended, so values keep their arrival order and
        // duplicates are kept.
        case 33:
            if (values == null)
                values = new ObjectList();
            values.add(filterText(value));
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(AstNode child) throws XmlException {
        switch (child.kind) {
        // Only one kind-23 child is allowed; a second throws code "1".
        case 23:
            if (this.child != null)
                throw new XmlException(2,
                        "1", nodeName + " doesn't allow more than one " + child.nodeName);
            else
                this.child = (ListNode) child;
            break;
        // Kind-26 children accumulate in a list that is created on first use and stays null if
        // none arrive.
        case 26:
            if (children == null)
                children = new ObjectList();
            children.add(child);
            break;
        default:
            // Any other kind throws code "3".
            throw new XmlException(2,
                    "3", nodeName + " doesn't allow sub " + child.nodeName);
        }
    }

}

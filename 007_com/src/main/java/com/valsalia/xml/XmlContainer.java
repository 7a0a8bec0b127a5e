/*
 * Holds a name text, a value text and an ordered list of nested schema components for a component
 * created with type code 33. A parser fills it through setTextField and addSubNode. All three
 * fields are transient and are carried only by the private writeFields and readFields pair.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlContainer extends SchemaComponent {

    protected transient String nameText;
    protected transient String valueText;
    protected transient ExprList subNodes;

    protected XmlContainer(ParseContext cx) throws XQueryException {
        super(cx, 33);
    }

    /**
     * State 2 sets nameText and state 44 sets valueText. Any other state is ignored without error,
     * and a repeated state overwrites the earlier text.
     */
    protected void setTextField(int state, String value)
            throws XQueryException {
        switch (state) {
            case 2:
                nameText = value;
                break;
            case 44:
                valueText = value;
                break;
        }
    }


    protected void addSubNode(SchemaComponent comp) throws XQueryException {
        // only a fixed set of component kinds may be nested here
        switch (comp.componentType) {
            case 3:
            case 8:
            case 9:
            case 23:
            case 26:
                // The list is created on the first accepted child, so subNodes stays null for a
                // container with none.
                if (subNodes == null) {
                    subNodes = new ExprList();
                }
                subNodes.add(comp);
                return;
            default:
                throw new XQueryException(787202, "3",
                        this.getComponentName() +
                                " doesn't allow sub " + comp.getComponentName());
        }
    }


    /**
     * Both strings go through XmlUtils with null markers, then the list as one object; readFields
     * must read them back in this same order.
     */
    private synchronized void writeFields(ObjectOutputStream os)
            throws IOException {
        XmlUtils.writeNullableString(os, nameText);
        XmlUtils.writeNullableString(os, valueText);
        os.writeObject(subNodes);
    }

    private synchronized void readFields(ObjectInputStream is)
            throws IOException, ClassNotFoundException {
        nameText = XmlUtils.readNullableString(is);
        valueText = XmlUtils.readNullableString(is);
        subNodes = (ExprList) is.readObject();
    }
}

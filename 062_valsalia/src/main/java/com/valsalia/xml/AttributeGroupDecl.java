/*
 * Holds a group-level schema node that collects scalar settings from the parser and keeps an
 * ordered list of accepted child nodes; the other declaration nodes here take such a node as their
 * parent. setStringValue and setIntValue map integer tokens to fields, and token 7 enforces that a
 * nested node reuses its parent's namespace. addChild appends any of a fixed set of child kinds to
 * childList and rejects the rest. Every field is transient and is written and read explicitly in
 * matching order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeGroupDecl
    extends ParseNode {

  protected transient boolean isMixed;
  protected transient int maxLength;
  protected transient String baseType;
  protected transient String memberTypes;
  protected transient boolean isAbstract;
  protected transient int blockValue;
  protected transient String localName;
  /**
   * Set only when a nested node receives a null namespace for token 7. It stays false otherwise,
   * including when the namespace is an empty string.
   */
  transient boolean hasEmptyNamespace;

  private transient String namespaceUri;
  protected transient String substitutionGroup;
  protected transient String documentation;

  // Children elements of this node
  protected transient com.valsalia.global.ObjectArrayList childList;

  protected AttributeGroupDecl(AttributeGroupDecl parent) throws SchemaException {
    super(parent, 30);
  }

  /**
   * Tokens not listed are ignored, and baseType is the only value passed through resolveName.
   */
  protected void setStringValue(int token, String v) throws SchemaException {
    switch (token) {
      case 26:
        memberTypes = v;
        break;
      case 7:
        // For a nested node, null sets hasEmptyNamespace and is stored as null, and an empty
        // string is stored without a check. Any other value must equal the parent's namespaceUri
        // or a SchemaException is thrown; for example, a parent with urn:a accepts urn:a but
        // rejects urn:b.
        if (parentGroup != null) {
          // A nested node must use the namespace of its parent.
          if (v == null) {
            hasEmptyNamespace = true;
          }
          else if (v.length() > 0 && !v.equals(parentGroup.namespaceUri)) {
            throw new SchemaException(2,
                                      "err:XQST0058",
                                      "value should be " + parentGroup.namespaceUri +
                                      ", but met " + v);
          }
        }
        else {
          // A top-level node never keeps a null namespace, because null becomes the empty string
          // before it is stored.
          if (v == null) {
            v = "";
          }
        }
        namespaceUri = v;
        break;
      case 36:
        baseType = resolveName(v);
        break;
      case 2:
        localName = v;
        break;
      case 39:
        substitutionGroup = v;
        break;
      case 31:
        documentation = v;
        break;
    }
  }

  protected void setIntValue(int token, int v) throws SchemaException {
    switch (token) {
      case 34:
        // Both boolean flags become true only for the exact value 1; 0, 2 or -1 all give false.
        isMixed = (v == 1);
        break;
      case 35:
        maxLength = v;
        break;
      case 37:
        isAbstract = (v == 1);
        break;
      case 38:
        blockValue = v;
        break;
    }
  }

  protected void addChild(ParseNode child) throws SchemaException {
    switch (child.kind) {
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
        // The list is created on the first accepted child, so childList stays null for a node with
        // no children. Children keep the order in which they were added, and duplicates are not
        // checked.
        if (childList == null) {
          childList = new com.valsalia.global.ObjectArrayList();
        }
        childList.add(child);
        break;
      default:
        throw new SchemaException(2,
                                  "3",
                                  getNodeName() + " doesn't allow sub " +
                                  child.getNodeName());
    }
  }

  /**
   * The field order here is the stream format and must match readState, which reads
   * hasEmptyNamespace before namespaceUri just as it is written.
   */
  private synchronized void writeState(ObjectOutputStream out) throws IOException {
    out.writeBoolean(this.isMixed);
    out.writeInt(this.maxLength);
    XmlUtils.writeOptionalString(out, this.baseType);
    XmlUtils.writeOptionalString(out, this.memberTypes);
    out.writeBoolean(this.isAbstract);
    out.writeInt(this.blockValue);
    XmlUtils.writeOptionalString(out, this.localName);
    out.writeBoolean(this.hasEmptyNamespace);
    XmlUtils.writeOptionalString(out, this.namespaceUri);
    XmlUtils.writeOptionalString(out, this.substitutionGroup);
    XmlUtils.writeOptionalString(out, this.documentation);
    out.writeObject(this.childList);
  }

  private synchronized void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    this.isMixed = in.readBoolean();
    this.maxLength = in.readInt();
    this.baseType = XmlUtils.readOptionalString(in);
    this.memberTypes = XmlUtils.readOptionalString(in);
    this.isAbstract = in.readBoolean();
    this.blockValue = in.readInt();
    this.localName = XmlUtils.readOptionalString(in);
    this.hasEmptyNamespace = in.readBoolean();
    this.namespaceUri = XmlUtils.readOptionalString(in);
    this.substitutionGroup = XmlUtils.readOptionalString(in);
    this.documentation = XmlUtils.readOptionalString(in);
    this.childList = (com.valsalia.global.ObjectArrayList) in.readObject();
  }
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }
}

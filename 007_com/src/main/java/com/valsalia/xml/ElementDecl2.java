/*
 * Models a schema component of type 27 that collects its content from many child kinds.
 * setStringValue fills name and a normalized namespace. addChild sorts each child by componentType
 * either into a single-slot field (simpleType, content, wildcard, particle, all), each allowed
 * once, or into a lazily created list (sequenceItems, attributeGroups, attributes). writeFields
 * and readFields stream the two strings and then the eight child fields in one order that both
 * must share.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>Description: 声明元素</p>
 */
class ElementDecl2 extends SchemaComponent {
    protected transient String namespace;
    protected transient String name;
    /**
     * Holds whichever child of type 9, 10, 11 or 12 arrives first. The four types share this one
     * slot, so any second child from that group fails.
     */
    protected transient SchemaComponent content;
    protected transient EntityDeclNode simpleType;
    protected transient ContentModel all;
    protected transient ContentGroup particle;
    protected transient ExprList sequenceItems;
    protected transient ExprList attributes;
    protected transient EntityDecl wildcard;
    /**
     * Collects type-21 children, the code ExternalIdNode passes to its superclass constructor, in
     * arrival order.
     */
    protected transient ExprList attributeGroups;
    protected ElementDecl2(ParseContext ctx) throws
        XQueryException {
      super(ctx, 27);
    }

    /**
     * 设置字符串属性
     * @param code int
     * @param name String
     */
    protected void setStringValue(int code, String name) throws
        XQueryException {
      // The parameter name shadows the field, hence this.name. Only namespace is normalized, and
      // other codes are ignored.
      switch (code) {
        case 2:
          this.name = name;
          break;
        case 16:
          namespace = normalizeValue(name);
          break;
      }
    }

    /**
     * 添加子元素
     * @param child SchemaComponent
     */
    protected void addChild(SchemaComponent child) throws
        XQueryException {


      // Types 1 and 8 share the sequenceItems list, which is created on first use.
      switch (child.componentType) {
        case 1:
        case 8:
          if (sequenceItems == null) {
            sequenceItems = new ExprList();
          }
          sequenceItems.add(child);
          break;
        case 7:
          if (simpleType != null) {
            throw new XQueryException(787202, "1",
                                      new StringBuffer().append(getComponentName()).append(
                " doesn't allow more than one ").append(child.getComponentName()).toString());
          }
          simpleType = (EntityDeclNode) child;
          break;
        case 9:
        case 10:
        case 11:
        case 12:
          // One check covers all four content types, so, for example, a type-9 child after a
          // type-11 child is rejected.
          if (content != null) {
            throw new XQueryException(787202, "1",
                                      new StringBuffer().append(getComponentName()).append(
                " doesn't allow more than one ").append(child.getComponentName()).toString());
          }
          content = child;
          break;
        case 14:
          if (wildcard != null) {
            throw new XQueryException(787202, "1",
                                      new StringBuffer().append(getComponentName()).append(
                " doesn't allow more than one ").append(child.getComponentName()).toString());
          }
          wildcard = (EntityDecl) child;
          break;
        case 21:
          if (attributeGroups == null) {
            attributeGroups = new ExprList();
          }
          attributeGroups.add(child);
          break;
        case 23:
          // A second type-23 child fails, so particle keeps the first group seen.
          if (particle != null) {
            throw new XQueryException(787202, "1",
                                      new StringBuffer().append(getComponentName()).append(
                " doesn't allow more than one ").append(child.getComponentName()).toString());
          }
          particle = (ContentGroup) child;
          break;
        case 26:
          if (all != null) {
            throw new XQueryException(787202, "1",
                                      new StringBuffer().append(getComponentName()).append(
                " doesn't allow more than one ").append(child.getComponentName()).toString());
          }
          all = (ContentModel) child;
          break;
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:

        case 44:
        case 45:
        case 46:

        case 47:
        case 48:
        case 49:
        case 50:
        case 51:

          // Types 36 through 51 all fall through to here and are appended to attributes in arrival
          // order. The blank lines between the case labels do not break the fall-through.
          if (attributes == null) {
            attributes = new ExprList();
          }
          attributes.add(child);
          break;
        default:
          // Any componentType not listed above, for example 2 or 13, is rejected with the "3"
          // variant of the error.
          throw new XQueryException(787202, "3",
                                    new StringBuffer().append(getComponentName()).
                                    append(" doesn't allow sub ").append(
              child.getComponentName()).toString());
      }
    }

    /**
     * 实现序列化
     * @param stream ObjectOutputStream
     */
    private synchronized void writeFields(ObjectOutputStream stream) throws
        IOException {
      // The write order differs from the field declaration order. readFields follows this write
      // order, not the declarations, and must keep doing so when a field is added.
      XmlUtils.writeNullableString(stream, namespace);
      XmlUtils.writeNullableString(stream, name);
      stream.writeObject(particle);
      stream.writeObject(all);
      stream.writeObject(attributes);
      stream.writeObject(sequenceItems);
      stream.writeObject(wildcard);
      stream.writeObject(attributeGroups);
      stream.writeObject(simpleType);
      stream.writeObject(content);
    }

    /**
     * 实现反序列化
     * @param stream ObjectInputStream
     */
    private synchronized void readFields(ObjectInputStream stream) throws
        IOException, ClassNotFoundException {
      namespace = XmlUtils.readNullableString(stream);
      name = XmlUtils.readNullableString(stream);
      particle = (ContentGroup) stream.readObject();
      all = (ContentModel) stream.readObject();
      attributes = (ExprList) stream.readObject();

      sequenceItems = (ExprList) stream.readObject();
      wildcard = (EntityDecl) stream.readObject();
      attributeGroups = (ExprList) stream.readObject();
      simpleType = (EntityDeclNode) stream.readObject();
      // Cast only to SchemaComponent, because any of four child kinds may fill this slot.
      content = (SchemaComponent) stream.readObject();
    }
  }

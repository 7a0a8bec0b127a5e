/*
 * A parse node of kind 23 that stores a location property and collects child nodes of kinds 24 and
 * 25. It rejects any other child with a SchemaException. Its transient fields are saved and
 * restored through custom serialization in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectArrayList;

class ModuleDeclNode extends ParseNode {

    protected transient String location;
    transient ObjectArrayList childNodes;

    protected ModuleDeclNode(AttributeGroupDecl decl) throws SchemaException {
      super(decl, 23);
    }

    /**
     * Only property id 2 is stored, as location. Any other id is ignored without an error.
     */
    protected void setProperty(int id, String value) throws SchemaException {
      switch (id) {
        case 2:
          location = value;
          break;
      }

    }

    /**
     * The list is created on the first accepted child, so childNodes stays null for a node with no
     * children.
     */
    protected void addChild(ParseNode child) throws SchemaException {
      switch(child.kind){
        case 24:
        case 25:
          if(childNodes==null) childNodes = new ObjectArrayList();
          childNodes.add(child);
          return;
      }

      throw new SchemaException(2,"3",getNodeName()+" doesn't allow sub "+child.getNodeName());
    }

    /**
     * Location is written before childNodes, and readFields reads them in that same order.
     */
    private synchronized void writeFields(ObjectOutputStream out) throws
            IOException {
      XmlUtils.writeOptionalString(out, location);
      out.writeObject(childNodes);
    }

    private synchronized void readFields(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
      location = XmlUtils.readOptionalString(in);
      childNodes = (ObjectArrayList) in.readObject();
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
      writeFields(out);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      readFields(in);
    }

}

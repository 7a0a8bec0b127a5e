/*
 * Models a tree of drawing-object records. Each record has a 16-bit options word, a 16-bit type
 * and a 32-bit length. In the options word the low 4 bits are the version and the upper 12 bits
 * are the instance. A version of 15 marks a container whose body is a sequence of child records;
 * other records carry a raw data array. The parsing constructor reads a header at an offset,
 * checks the type against a fixed table and parses children recursively, while getSize and write
 * walk the same tree. Static factories build specific records for output.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.bytes.LittleEndian;

import java.sql.SQLException;

class ObjectRecord{
  // OfficeArt record types
  protected static final int TYPE_NONE=0;
  protected static final int TYPE_ROOT=0xF000;
  protected static final int TYPE_SHAPE=0xF001;
  protected static final int TYPE_CONNECTOR=0xF002;
  protected static final int TYPE_DRAWING=0xF003;
  protected static final int TYPE_BLIP=0xF004;
  protected static final int TYPE_CHILD_ANCHOR=0xF006;
  protected static final int TYPE_F007=0xF007;
  protected static final int TYPE_DRAWING_INFO=0xF008;
  protected static final int TYPE_GROUP=0xF009;
  protected static final int TYPE_SHAPE_INFO=0xF00A;
  protected static final int TYPE_OPT=0xF00B;
  protected static final int TYPE_CLIENT_ANCHOR=0xF010;
  protected static final int TYPE_CLIENT_DATA=0xF011;
  protected static final int TYPE_CELL_STYLE=0xF00D;
  protected static final int TYPE_SPLIT_MENU=0xF11E;
  protected static final int TYPE_F016=0xF016;
  protected static final int TYPE_F11A=0xF11A;
  protected static final int TYPE_ARRAY=0xF118;
  protected static final int TYPE_F120=0xF120;
  protected static final int TYPE_TEXT_BOX=0xF00C;
  protected static final int TYPE_COMBO=0xF00E;
  protected static final int TYPE_SCROLLBAR=0xF00F;
  protected static final int TYPE_F11F=0xF11F;
  protected static final int TYPE_HYPERLINK=0xF005;
  protected static final int TYPE_SPINNER=0xF012;
  protected static final int TYPE_LABEL=0xF013;
  protected static final int TYPE_RADIO=0xF014;
  protected static final int TYPE_DIALOG=0xF015;
  protected static final int TYPE_EDIT=0xF017;
  protected static final int TYPE_GROUP_BOX=0xF019;
  protected static final int TYPE_EMBED=0xF122;
  // Fields:
  private int options;
  /**
   * Taken from the header when parsing; for containers, write recomputes it from the children.
   */
  int dataLength;
  byte[] data;
  private ObjectList children;
  /**
   * startOffset is the header offset plus 4, the position of the length field.
   */
  int typeCode, startOffset;
  protected Object[] values;

  private int getInstance(){
    return (options&0xFFF0)>>4;
  }

  protected void setInstance(int instance){
    // Keeps the current version bits. Example: version 2 with instance 5 gives options 0x52.
    options=(instance<<4)|getVersion();
  }

  private int getVersion(){
    return options&0x0F;
  }

  protected void setVersion(int version){
    // Keeps the instance and masks the version to 4 bits, so setVersion(0x12) stores 2.
    options=(getInstance()<<4)|(version&0x0F);
  }

  protected boolean isContainer(){
    return getVersion()==15;
  }

  protected void setContainer(boolean container){
    // Setting ORs 15 into the version bits and clearing zeroes them, so any earlier version is
    // lost either way.
    if(container) options|=15;
    else options&=0xFFF0;
  }

  protected void addChild(ObjectRecord child){
    if(children==null) children=new ObjectList();
    children.add(child);
  }

  /**
   * The size is 8 header bytes plus the data length, or plus the children's sizes when there is no
   * data. A record with neither data nor children reports 8.
   */
  protected int getSize(){
    int size=8;// header size
    if(data!=null) size+=data.length;
    else if(children!=null) for(int i=0;i<children.size();i++) size+=((ObjectRecord)children.get(i)).getSize();
    return size;
  }
  protected ObjectRecord(int type){
    this.typeCode=type;
  }
  /**
   * Create an object from the header at the given offset.
   * @throws SQLException
   */
  protected ObjectRecord(ByteArrayBuffer r,int offset)throws SQLException{
    startOffset=offset+4;
    options=r.readInt(offset,2);
    typeCode=r.readInt(offset+2,2);
    dataLength=r.readInt(offset+4,4);
    int extraLength=0;
    // Only five types are accepted as containers; any other container type raises an SQLException.
    if(isContainer()){
      // Extra data contained in children. Test the container record.
      switch(typeCode){
        case TYPE_SHAPE:
          break;
        case TYPE_CONNECTOR:
          break;
        case TYPE_DRAWING:
          break;
        case TYPE_BLIP:
          break;
        case TYPE_HYPERLINK:
          break;
        default:
          throw SQLState.SQLException("A unknown object type "+typeCode+".",40960);
      }
    }else{
      // Extra data not in Children.
      switch(typeCode){
        case TYPE_SHAPE:
          extraLength=8;
          break;
        case TYPE_CONNECTOR:
          extraLength=8;
          break;
        case TYPE_DRAWING:
          extraLength=0x0030;
          break;
        case TYPE_BLIP:
          extraLength=8;
          break;
        case TYPE_DRAWING_INFO:
          extraLength=8;
          break;
        case TYPE_SHAPE_INFO:
          extraLength=8;
          break;
        case TYPE_EDIT:
          extraLength=8;
          break;
        case TYPE_GROUP:
          extraLength=0x10;
          break;
        case TYPE_SCROLLBAR:
          extraLength=0x10;
          break;
        case TYPE_SPLIT_MENU:
          extraLength=0x10;
          break;
        case TYPE_OPT:
          // For this type the whole declared length is taken as data.
          extraLength=dataLength;// variable size
          break;
        case TYPE_CELL_STYLE:
          extraLength=0;
          break;
        case TYPE_CLIENT_DATA:
          extraLength=0;
          break;
        case TYPE_CLIENT_ANCHOR:
          extraLength=0x12;
          break;
        case TYPE_ARRAY:
          extraLength=4;
          break;
        case TYPE_EMBED:
          extraLength=6;
          break;
        default:
          throw SQLState.SQLException("A unknown object type "+typeCode+".",40960);
      }
    }
    // above check the header, below check data overflow.
    offset+=8;
    // Containers always have extraLength 0, so for them this check only tests the header against
    // the buffer size.
    if(offset+extraLength>r.size()) throw SQLState.SQLException("A sheet can't have more than 256 columns.",139264);

    if(isContainer()){
      // Check and read children records.
      if(dataLength<=(r.size()-offset)){
        children=new ObjectList();
        int recordLength=0;
        int end=offset+dataLength;
        ObjectRecord child;
        // Children are parsed one after another until their sizes add up to the declared length.
        // Example: dataLength 24 with a child of 8 data bytes (size 16) and a header-only child
        // (size 8) gives 16+8 = 24.
        while(recordLength<dataLength){
          // Raises an error when fewer than 8 bytes remain before the container's end, so no child
          // header starts past that end.
          if(offset+8>end) throw SQLState.SQLException("Invalid object record length "+dataLength+".",40960);
          child=new ObjectRecord(r,offset);
          children.add(child);
          recordLength+=child.getSize();
          offset+=child.getSize();
        }
      }
    }else{
      // Check and read extra data.
      if(extraLength>0) data=ByteArrays.subarray(r.getBuffer(),offset,extraLength);
    }
  }

  protected void write(ByteArrayBuffer w){
    w.writeShort(options);
    w.writeShort(typeCode);
    // Before the header is written, a container with children sets dataLength to the sum of its
    // children's sizes; a non-container uses its data length, or 0 with no data.
    if(isContainer()){// cascaded update .
      if(children!=null){
        dataLength=0;
        for(int i=0;i<children.size();i++){
          ObjectRecord child=(ObjectRecord)children.get(i);
          dataLength+=child.getSize();
        }
      }
    }else dataLength=data==null ? 0 : data.length;
    w.writeInt(dataLength);
    // Children are written depth-first after the header, so each nested length matches getSize.
    if(children!=null) for(int i=0;i<children.size();i++) ((ObjectRecord)children.get(i)).write(w);
    else w.write(data);
  }

  protected static ObjectRecord createContainer(int type){
    ObjectRecord container=new ObjectRecord(type);
    container.setContainer(true);
    return container;
  }

  /**
   * An empty object with only a header.
   */
  protected static ObjectRecord createEmpty(){
    // TYPE_CELL_STYLE is parsed with no extra data, so this record is just the 8-byte header.
    ObjectRecord r=new ObjectRecord(TYPE_CELL_STYLE);// only header, no child.
    r.setContainer(false);
    return r;
  }

  /**
   * Record with instance 1 whose data holds firstOff+1 and firstOff+1026.
   */
  protected static ObjectRecord createOptionsRecord(int firstOff){
    // Example: firstOff 9 stores 10 and then 1024+10+1 = 1035.
    firstOff+=1;
    int secondOff=1024+firstOff+1;
    byte[] data=new byte[8];
    LittleEndian.write(firstOff,data,0,4);
    LittleEndian.write(secondOff,data,4,4);
    ObjectRecord record=new ObjectRecord(ObjectRecord.TYPE_DRAWING_INFO);
    record.setContainer(false);// not container
    record.setInstance(1);
    record.data=data;
    return record;
  }

  /**
   * Record with version 1 and 16 zero bytes of data.
   */
  protected static ObjectRecord createDefaultData(){
    // Sixteen bytes match the extra length that parsing expects for TYPE_GROUP.
    byte[] data=new byte[16];
    ObjectRecord record=new ObjectRecord(ObjectRecord.TYPE_GROUP);
    record.setContainer(false);// not container
    record.setVersion(0x01);// constant 1
    record.data=data;
    return record;
  }

  /**
   * Create a Shape.
   */
  protected static ObjectRecord createShapeRecord(int instance){
    ObjectRecord record=new ObjectRecord(ObjectRecord.TYPE_SHAPE);
    // A shape container starts without children; its length comes from children added later
    // through addChild.
    record.setContainer(true);
    record.setInstance(instance);
    return record;
  }

  /**
   * Record with version 2 whose data holds two 32-bit values.
   */
  protected static ObjectRecord createCellRefRecord(int verfy,int firstRow,int firstCol){
    // Eight data bytes match the extra length that parsing expects for TYPE_SHAPE_INFO.
    byte[] data=new byte[8];
    LittleEndian.write(firstRow,data,0,4);
    LittleEndian.write(firstCol,data,4,4);
    ObjectRecord record=new ObjectRecord(ObjectRecord.TYPE_SHAPE_INFO);
    record.setContainer(false);
    record.setVersion(2);
    // Set after the version, because setInstance keeps the low 4 bits that setVersion stored.
    record.setInstance(verfy);
    record.data=data;
    return record;
  }
}

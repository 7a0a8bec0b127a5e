package melratec;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * One element read from the file; getValue reads the value from the last vl bytes of array.
 */
public class DicomTag
{
    ByteArray  array=new ByteArray();    // array contains tag data

    int pos=0;          // tag possiton in bytes
    int len=0;      	// tag data and header length
    int group=0;        // tag group
    int element=0;      // tag element
    String vr="";       // tag value reaprezentan
    int vl=0;           // value leng
    int position=0;     // value position in array
    List<DicomTag> items=new ArrayList<>();//there will be saved SQ tag items. each iytem has header
    boolean updated=false; //if tag value was changed then it must be true
    ByteOrder endian= ByteOrder.LITTLE_ENDIAN; //tag reads data with LITTLE endian 
    private AnonymizerConfig config;

    DicomTag(AnonymizerConfig config)
    {
    	this.config=config;
    	array.setEndian(endian);
    }

    public void setEndian(ByteOrder endian)
    {
        array.setEndian(endian);
    }

    public ByteOrder getEndian()
    {
        return array.getEndian();
    }

    /**
     * dump tag data
     * @return
     */
    public String getDump()
    {
        String dump="pos:"+this.pos+
                ";len:"+this.len+
                ";group:"+formatTag(Integer.toHexString(this.group))+
                ";element:"+formatTag(Integer.toHexString(this.element))+
                ";vr:"+this.vr+
                ";vl:"+this.vl+
                ";value:"+value();
        return dump;
    }

    String getShortDump()
    {
    	return getShortDump(false);
    }
    
    String getShortDump(Boolean remove)
    {
        String dump="["+formatTag(Integer.toHexString(this.group))+"]["+formatTag(Integer.toHexString(this.element))+"] "+this.vr+" "+this.vl;
        if(remove==false) dump+=" \""+value()+"\"";
        return dump;
    }

    /**
     * Pads to four digits and upper-cases, so 12 becomes 0012.
     */
    private String formatTag(String hex)
    {
        while(hex.length()!=4)
        	hex="0"+hex;
        return hex.toUpperCase();
    }
 
    /**
     * simple getvalue version to view dump
     * @return value as string (only for some tag typs)
     */
    private String value()
    {
       // Dumps show no value for element 0, for items in group 0xFFFE, or for values over 200
       // bytes.
       if(element==0) return "";
       if(group==0xFFFE) return ""; //tag item
       if(vl>200) return "";
       return getValue();
    }

    void clear()
    {
       // After clear, array and items are null, so the tag must not be used again.
       if(array!=null)array.clear();
       array=null;
       pos=0;
       len=0;
       group=0;
       element=0;
       vr="";
       vl=0;
       position=0;
       items=null;
    }
    
    public int getLength()
    {
        return array.length();
    }
        
    /**
     * Read tag value as string
     * @return value as string (only for some tag typs)
     */
    String getValue()
    {
        String value="";
        // A missing VR is looked up in the dictionary and stored in vr, so later calls skip the
        // lookup.
        if(vr.equals("")) vr=config.library.vr(group, element);
        if(vr.equals("")) return value;
        if(vr.equals("OW")||vr.equals("SQ")||vr.equals("UN")) return value;

        // Each read below advances the position from here.
        array.setPosition(array.length()-vl);
        if(array.bytesAvaliable()==false) return "";

        if(vr.equals("UT")) value=array.readUTFBytes(vl);
        if(vr.equals("DS")) value=array.readUTFBytes(vl);
        if(vr.equals("DA")) value=array.readUTFBytes(vl);
        if(vr.equals("IS")) value=array.readUTFBytes(vl);
        if(vr.equals("UI")) value=array.readUTFBytes(vl);
        if(vr.equals("CS")) value=array.readUTFBytes(vl);
        if(vr.equals("LO")) value=array.readUTFBytes(vl);
        if(vr.equals("PN")) value=array.readUTFBytes(vl);
        if(vr.equals("SH")) value=array.readUTFBytes(vl);
        if(vr.equals("SL")) value=array.readIntString();
        if(vr.equals("TM")) value=array.readUTFBytes(vl);
        if(vr.equals("OB")) value=array.readUTFBytes(vl);
        if(vr.equals("OF")) value=array.readUTFBytes(vl);
        if(vr.equals("UL")) value=array.readUnsignedIntString();
        if(vr.equals("FD")) value=array.readDoubleString();
        if(vr.equals("SS"))
        {
            // SS and US values longer than 2 bytes are read as 2-byte values joined by backslash,
            // so vl 6 gives three values such as 1\2\3.
            if(vl<=2)
                value=array.readShortString();
            else
            {
                for(int j=0;j<vl;j+=2)
                {
                    if(j>0) value+="\\";
                    value+=array.readShortString();
                }
            }
        }

        if(vr.equals("US"))
        {
            if(vl<=2)
                value=array.readUnsignedShortString();
            else
            {
                for(int i=0;i<vl;i+=2)
                {
                    if(i>0) value+="\\";
                    value+=array.readUnsignedShortString();
                }
            }
        }

        // Rewinds to 0 after reading; any VR not listed above yields an empty string.
        array.setPosition(0);
        return value;
    }
}

/*
 * Represents an XML processing instruction that renders itself as <?text data?>, using the
 * inherited text and an optional data part. toString and invoke share one rendering path. Java
 * serialization writes the transient data explicitly after the default fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class ProcessingInstruction extends CharData implements com.dorlafen.global.SqlCallback{
    
    transient String data;

    public ProcessingInstruction(String target, String data){
        super(target);
        this.data = data;
    }
    
    public String toString(){
        com.dorlafen.global.CharBuilder sb = new com.dorlafen.global.CharBuilder();
        try{
            // No error handler or location is passed here, and any SQLException from the flush is
            // rethrown as an Error that keeps only its message.
            invoke(null, sb, null);
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
        
        return sb.toString();
    }
    
    public void invoke(com.dorlafen.global.SqlErrorHandler host, 
            com.dorlafen.global.CharBuilder dstStringBuilder, 
            String where) throws SQLException {
        dstStringBuilder.appendString("<?");
        if (text != null) {
            dstStringBuilder.appendString(text);
        }
        // The separating space is added only when there is data, so text "a" with data "b" renders
        // as "<?a b?>", while null data gives "<?a?>".
        if (data != null) {
            dstStringBuilder.appendChar(' ');
            dstStringBuilder.appendString(data);
        }
        dstStringBuilder.appendString("?>");
        
        com.dorlafen.global.CharBuilder.flushTo(host, dstStringBuilder, where);
    }

    private synchronized void writeData(ObjectOutputStream out) throws IOException{
        XmlUtils.writeNullableString(out, data);
    }

    private synchronized void readData(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        data = XmlUtils.readNullableString(in);
    }     

    private void writeObject(ObjectOutputStream out) throws IOException{
        out.defaultWriteObject();
        writeData(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        readData(in);
    }

}

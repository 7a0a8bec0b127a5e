/*
 * A DateCell that also carries an int index, which the two private helpers write to and read from
 * object streams as one int.
 */
package com.valsalia.sql.excel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class IndexedObject extends DateCell {
    
    protected IndexedObject( Object v, int i )
    {
        super( v );
        index = i;
    }
    
    private synchronized void writeIndex( ObjectOutputStream oos ) throws IOException
    {
        oos.writeInt( index );
        return; 
    }
    
    private synchronized void readIndex( ObjectInputStream ois ) throws IOException, ClassNotFoundException
    {
        index = ois.readInt();
        return;
    }
    
    protected int index;
}

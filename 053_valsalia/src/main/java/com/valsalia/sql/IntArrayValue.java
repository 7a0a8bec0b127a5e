/*
 * Holds a list of ints for query execution, using copy-on-write sharing. While the shared flag is
 * set, each mutating method first replaces values with a fresh copy and clears the flag, so a list
 * handed in by another owner is not changed. Rows arrive through append, setBytes, handleItem or
 * addFrom. Flush sorts the list, after which executeStep searches it for the node's current row.
 * The static helpers combine two sources into a new, unshared value.
 */
package com.valsalia.sql;

import com.valsalia.global.DataLimit;
import java.sql.SQLException;

public class IntArrayValue extends AbstractExecution {

    protected transient com.valsalia.global.DataLimit values;

    public IntArrayValue(DataLimit otherbox, boolean shared , int indexType) {
        super( shared , indexType );
        values = otherbox;
    }

    public IntArrayValue(BinaryValue variable) {
        super( false, variable.indexType );
        // Locks the source while reading so its size and entries stay consistent during the copy;
        // the resulting list is never marked shared.
        synchronized ( variable ) {
            values = new DataLimit( variable.getSize() );
            for ( int i = 0; i < variable.getSize(); i ++ ) {
                values.add( variable.getValue( i ) );
            }
        }
    }

    @Override
    public int getSize() {
        return values.size ();
    }

    @Override
    public void setBytes(byte[] data) {
        // Decodes the bytes to one int with ByteConverter and appends it, so the value also passes
        // through the copy-on-write check.
        append( com.valsalia.global.ByteConverter.toInt( data ) );
    }

    @Override
    public synchronized void append(int number) {
        if ( shared ) {
            values = new DataLimit( values );
            shared = false;
        }
        values.add( number );
    }

    @Override
    public synchronized void appendCase(int number) {
        if ( shared ) {
            values = new DataLimit( values );
            shared = false;
        }
        values.removeAt( number );
    }

    @Override
    public synchronized void setValue(int offset, byte[] array) {
        if ( shared ) {
            values = new DataLimit( values );
            shared = false;
        }
        values.set( offset, com.valsalia.global.ByteConverter.toInt( array ) );
    }

    @Override
    protected int getValue(int offset) {
        return values.get( offset );
    }

    protected static final DataSet concat(IntArrayValue dv1, IntArrayValue dv2) {
        return new IntArrayValue( DataLimit.concat( dv1.values , dv2.values ) , false , dv1.indexType );
    }

    protected static final DataSet concatWithAt(IntArrayValue subject, RangeSet key) {
        return new IntArrayValue( DataLimit.concat( subject.values , key.range.toDataLimit() ) , false , subject.indexType );
    }

    protected static final DataSet mergeWith(IntArrayValue subject, MapSet subscribe) {
        return new IntArrayValue( SetOperations.merge( subject.values , subscribe.keys ) , false , subject.indexType );
    }

    protected static final DataSet mergeFrom(MapSet subscribe, IntArrayValue object) {
        return new IntArrayValue( SetOperations.merge( subscribe.keys , object.values ) , false , subscribe.indexType );
    }
    
    @Override
    protected void handleItem(Counter item) {
        try {
            // If the cast or the append throws, the item is handled as a SortCursor instead, and
            // its raw bytes are decoded through setBytes.
            append( ( ( RowCounter ) item ).count );
        } catch ( Exception t1 ) {
            setBytes( ( ( SortCursor ) item ).data );
        }
    }

    @Override
    protected void addFrom(QueryNode node) throws SQLException {
        append( node.currentRow() );
    }

    @Override
    protected void flush() {
        if ( shared ) {
            values = new DataLimit( values );
            shared = false;
        }
        // Sorting also changes the list, so the copy-on-write check runs first.
        values.sort();
    }

    @Override
    protected int executeStep(int stepSize, QueryNode node) throws SQLException {
        return values.search( node.currentRow() , 0 , stepSize );
    }

}

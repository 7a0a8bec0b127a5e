/*
 * Serializes JSON nodes to and from bytes using a one-byte tag per node, and, when a key index is
 * set, converts field names to numeric indexes. createValue and tryWrite store a name with a known
 * index as an IndexedValue tied to this handler and otherwise keep it as a KeyedValue, rejecting
 * unknown names once an index is set. tryRead maps each tag to an empty node of the matching type
 * and lets that node read the remaining bytes with this handler as its context. The shared
 * instance registers itself under id 1 when the class initializes.
 */
package com.dorlafen.sql;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerializerRegistry;
import com.dorlafen.json.IndexedValue;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.JsonScalarNode;
import com.dorlafen.json.JsonTypedNode;
import com.dorlafen.json.JsonKeyIndex;
import com.dorlafen.json.KeyedValue;
import com.dorlafen.json.StringTable;

import java.sql.SQLException;

public class JsonHandler implements CustomCodec, StringTable {
    /**
     * Initialized before the static block that registers it, because static initializers run in
     * source order, so getInstance never returns null there.
     */
    private static JsonHandler INSTANCE = new JsonHandler();
    private JsonKeyIndex delegate;

    public static JsonHandler getInstance() {
        return INSTANCE;
    }

    public JsonHandler() {
    }

    public void setDelegate( JsonKeyIndex sth ) {
        delegate = sth;
    }

    @Override
    public boolean isAvailable() {
        return delegate != null;
    }

    @Override
    public int indexOfName( String name ) {
        if ( isAvailable() ) {
            return delegate.getIndex( name );
        }
        return -1;
    }

    /**
     * Without a key index every name becomes a KeyedValue; with one, a name missing from the index
     * is an SQLException with code 213249 instead of a fallback.
     */
    @Override
    public JsonScalarNode createValue( String name, Object value ) throws SQLException {
        int idx = indexOfName( name );
        if ( idx < 0 ) {
            if ( isAvailable() ) {
                throw com.dorlafen.global.SqlErrors.create( "JSON doesn't accept " + name, 213249 );
            }
            return new KeyedValue( name, value );
        } else {
            return new IndexedValue( this, idx, value );
        }
    }

    @Override
    public String getTypeName( int index ) {
        // Requires a key index to be set, since the lookup goes straight to the delegate.
        return delegate.getKey( index );
    }

    @Override
    public boolean tryWrite( BinaryBuffer buffer, Object[] holder, Object value ) throws SQLException {
        if ( value instanceof BinaryValue ) {
            BinaryValue binValue = ( (BinaryValue) value );
            BinaryValue bin = binValue;
            // Re-bind keyed and indexed values to this handler's key index before writing
            switch ( bin.nextByte() ) {
                case 36: {
                    IndexedValue indexed = (IndexedValue) bin;
                    // An indexed value from another handler is rebuilt by name against this
                    // handler's index, which throws if this index does not know that name.
                    if ( indexed.getContainer() != this ) {
                        bin = createValue( indexed.getName(), indexed.getContent() );
                    }
                    break;
                }
                case 35: {
                    KeyedValue named = (KeyedValue) bin;
                    // A keyed value is turned into an indexed one only when this handler has an
                    // index that contains its name; otherwise it is written as it is.
                    if ( isAvailable() ) {
                        int idx = indexOfName( named.getName() );
                        if ( idx >= 0 ) {
                            bin = new IndexedValue( this, idx, named.getContent() );
                        }
                    }
                    break;
                }
                case 32: {
                    if ( isAvailable() ) {
                    }
                    break;
                }
            }

            buffer.putByte( bin.nextByte() );
            bin.load( buffer, this );
            return true;
        }
        return false;
    }

    @Override
    public Object tryRead( byte[] data, MutableInt startContext ) throws SQLException {
        BinaryValue r;
        switch ( data[startContext.getAndIncrement()] ) {
            case 36:
                r = new IndexedValue( this, -1, null );
                break;
            case 35:
                r = new KeyedValue( null, null );
                break;
            case 34:
                r = new JsonTypedNode( null );
                break;
            case 33:
                r = new JsonArray( (ObjectArrayList) null );
                break;
            case 32:
                JsonObject2 par = new JsonObject2( null );
                // Object and list nodes get this handler as delegate so their nested names use the
                // same key index.
                par.setDelegate( this );
                r = par;
                break;
            case 31:
                JsonList list = new JsonList( null );
                list.setDelegate( this );
                r = list;
                break;
            default:
                // An unknown tag is un-read by moving the position back, and BinaryBuffer.lock is
                // returned instead of a value.
                startContext.decrement();
                return BinaryBuffer.lock;
        }

        return r.fromBytes( data, startContext, this );
    }

    static {
        SerializerRegistry.register( 1, JsonHandler.getInstance() );
    }
}

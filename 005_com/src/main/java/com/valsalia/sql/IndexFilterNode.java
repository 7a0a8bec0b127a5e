/*
 * Abstract filter nodes that walk an index by comparing stored key bytes against encoded parameter
 * values. The static helpers score a key column by column: evaluateColumns walks the columns,
 * evaluateSegment caps each segment's length, and binarySearchMatch compares that segment with the
 * encoded values for one operator. Subclasses supply encoding, fetching and decoding. createBuffer
 * collects their row numbers, and flushPending writes buffered prefix and suffix bytes through the
 * owner's current index.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.valsalia.value.ExprNode;
import java.sql.SQLException;

public abstract class IndexFilterNode extends IndexExprNode {


    /**
     * A root node uses the owner's row count as its position and starts from the owner's initial
     * state; a child copies its parent's state.
     */
    protected IndexFilterNode( IndexedCommand owner ) throws SQLException {
        super( owner,null,owner.rowCount );
        setState( owner.getInitialState() );
    }

    protected IndexFilterNode( IndexFilterNode parent,long position ) throws SQLException {
        super( parent.owner,parent,position );
        setState( parent.getState() );
    }

    protected abstract void reset() throws SQLException;

    public int compareKey( byte[] key ) throws SQLException {
        return 0;
    }

    protected static int evaluateRow( IndexedCommand command,byte[] key,int keyOffset,ParamEncoder encoder,KeyLayout info,boolean secondTime ) throws SQLException {
        return evaluateColumns( command,key,keyOffset,encoder.types,encoder.keys,encoder.encoded,encoder.values,info,secondTime );
    }

    protected static int evaluateRowMulti( IndexedCommand command,byte[] key,int keyOffset,ParamEncoder encoder,KeyLayout info,byte[][][] encodeds2,boolean secondTime ) throws SQLException {
        // On the second pass the caller's encodeds2 replace the encoder's own encoded values;
        // types, keys and values stay the same.
        return evaluateColumns( command,key,keyOffset,encoder.types,encoder.keys,secondTime ? encodeds2 : encoder.encoded,encoder.values,info,secondTime );
    }

    private static int evaluateColumns( IndexedCommand command,byte[] key,int keyOffset,int[] types,int[] keys,byte[][][] encodeds,Object[] values,KeyLayout info,boolean secondTime ) throws SQLException {
        // code starts with bit 0x01 set; only a column whose type equals the owner's first index
        // type ORs its result in, so its other bits reach the caller.
        int code = 1,subCode;
        for ( int i = 0; i < types.length; i++ ) {
            subCode = evaluateSegment( command,key,keyOffset + info.types[ types[ i ] ],info.sizes[ types[ i ] ],encodeds[ i ],keys[ i ],values[ i ],secondTime );
            if ( ( types[ i ] == command.getIndexType( 0 ) ) )
                code |= subCode;
            // A result without 0x01 clears that bit and stops; code-- runs only while the bit is
            // set, so it drops exactly that bit. A result with 0x02 also stops. Example: 0x01 then
            // 0x00 on non-matching types returns 0.
            if ( ( subCode & 0x01 ) == 0 ) {
                if ( ( code & 0x01 ) != 0 )
                    code--;
                break;
            } else if ( ( subCode & 0x02 ) != 0 )
                break;
        }
        return code;
    }

    protected final static int evaluateSegment( IndexedCommand command,byte[] key,int offset,int size,byte[][] bytes,int s,Object o,boolean reverse ) throws SQLException {
        switch ( s ) {
            case 1071:
            case 1078:
            case 1081:
            case 1091:
            case 1093:
                break;
            default:
                // For other operators the compared length is capped at the first encoded value's
                // length, so only that many key bytes take part.
                if ( size > bytes[ 0 ].length )
                    size = bytes[ 0 ].length;
        }
        // The search starts at the middle entry, (bytes.length - 1) / 2, over the full range; the
        // secondTime flag arrives here as reverse.
        return binarySearchMatch( command,key,offset,size,bytes,s,o,( bytes.length - 1 ) / 2,0,bytes.length - 1,reverse );
    }

    private static final int binarySearchMatch( IndexedCommand command,byte[] key,int offset,int length,byte[][] encoded,int op,Object o,int mid,int minMid,int maxMid,boolean reverse ) throws SQLException {
        if ( op == 1093 )
            return 0x01;
        // Operator 1091 keeps the last segment seen in encoded[mid]. The first call stores a copy,
        // a repeat of the stored bytes gives 0x00, and a different segment overwrites them and
        // gives 0x01. On the reverse pass it always gives 0x01.
        if ( op == 1091 ) {
            if ( reverse )
                return 0x01;
            if ( encoded[ mid ] == null ) {
                encoded[ mid ] = ArrayUtil.copyRange( key,offset,length );
                return 0x01;
            } else if ( command.compareRange( key,offset,length,encoded[ mid ] ) == 0 )
                return 0x00;
            else
                ArrayUtil.copy( key,offset,encoded[ mid ],0,length );
            return 0x01;
        }
        int passCode = command.compareRange( key,offset,length,encoded[ mid ] );
        // In the operator branches below, a descending index swaps the 0x02 and 0x04 results.
        boolean descending = command.isDescending();
        switch ( op ) {
            case 1071: {
                // An equal segment whose length equals the owner's position matches outright. An
                // unequal comparison other than Integer.MAX_VALUE returns a direction without
                // pattern matching.
                if ( passCode == 0 && length == command.position )
                    return 0x01;
                if ( passCode != 0 && passCode != Integer.MAX_VALUE ) {
                    if ( passCode > 0 )
                        return descending ? 0x04 : 0x02;
                    return descending ? 0x02 : 0x04;
                }
                // match the key text, without its trailing padding, against the pattern
                byte[] text = ArrayUtil.copyRange( key,offset,length );
                // The trimmed pad byte is 0 when the last byte is 0 and a space otherwise.
                if ( text.length > 0 )
                    text = ArrayUtil.trimTrailing( text,text[ text.length - 1 ] == 0 ? ( byte ) 0 : ( byte ) 32 );
                Boolean matched;
                if ( command instanceof TableNode ) {
                    TableNode converting = ( TableNode ) command;
                    // Stored types 0 to 2 are mapped with the table's default value before
                    // matching; any other stored type gives 0x01 without matching. A null
                    // matchLike result counts as no match.
                    switch ( converting.storedType ) {
                        case 0:
                        case 1:
                        case 2:
                            matched = ExprNode.matchLike( TableNode.mapKeyBytes( text,converting.defaultValue ),( Object[] ) o,96,null );
                            break;
                        default:
                            return 0x01;
                    }
                } else {
                    matched = ExprNode.matchLike( text,( Object[] ) o,96,null );
                }
                if ( matched != null && matched.booleanValue() )
                    return 0x01;
                return 0x00;
            }
            case 1078:
                // Operator 1078 steps forward one entry per call while the key is greater. An
                // equal entry, or Integer.MAX_VALUE, gives 0x01, and a smaller entry gives a
                // direction. At the last entry a smaller key gives 0x01 and a greater one a
                // direction.
                if ( passCode != 0 && passCode != Integer.MAX_VALUE ) {
                    if ( mid < maxMid ) {
                        if ( passCode >= 0 )
                            return binarySearchMatch( command,key,offset,length,encoded,op,o,mid + 1,minMid,maxMid,reverse );
                        return descending ? 0x02 : 0x04;
                    }
                    if ( passCode <= 0 )
                        return 0x01;
                    return descending ? 0x04 : 0x02;
                }
                return 0x01;
            case 1081:
                // Operator 1081 is a binary search. Example with three entries, starting at 1: a
                // key above entries 1 and 2 makes minMid 3, and the range empties at mid 2, the
                // last entry. The result is 0x02 ascending or 0x04 descending. Running out inside
                // the array gives 0x00.
                if ( passCode != 0 && passCode != Integer.MAX_VALUE ) {
                    if ( passCode > 0 )
                        minMid = mid + 1;
                    else
                        maxMid = mid - 1;
                    int nextMid = ( minMid + maxMid ) / 2;
                    if ( minMid <= maxMid && nextMid != mid )
                        return binarySearchMatch( command,key,offset,length,encoded,op,o,nextMid,minMid,maxMid,reverse );
                    if ( passCode > 0 ) {
                        if ( mid >= encoded.length - 1 )
                            return descending ? 0x04 : 0x02;
                        return 0x00;
                    }
                    if ( mid <= 0 )
                        return descending ? 0x02 : 0x04;
                    return 0x00;
                }
                return 0x01;
            default:
                if ( descending ) {
                    // Other operators turn the raw comparison into a result through Condition,
                    // using the reverse mapping for descending indexes.
                    passCode = Condition.reverseComparisonCode( passCode,op );
                } else {
                    passCode = Condition.comparisonCode( passCode,op );
                }
                return passCode;
        }
    }

    protected final LongList createBuffer() throws SQLException {
        // Rows are sorted only when the owner's first flag is set and the index is ascending;
        // otherwise they keep encodeInto's order.
        LongList targetBuffer = new LongList( 20L );
        encodeInto( targetBuffer );
        if ( owner.flagArray[ 0 ] && !owner.isDescending() )
            targetBuffer.sort();
        return targetBuffer;
    }

    public abstract void encodeInto( LongList bufferOfNode ) throws SQLException;

    public abstract void fetchRow( LongSink sinkOfTargetBuffer,byte[][] compiledPartials,int onceIndex,Object paramValues,int operatorCode ) throws SQLException;

    public abstract void fetchRowWith( LongSink sinkOfTargetBuffer,ParamEncoder encoder,KeyLayout info ) throws SQLException;

    protected abstract boolean decodeForward( byte[] fetchBuffer,long generation ) throws SQLException;

    protected abstract boolean decodeBackward( byte[] fetchBuffer,long generation ) throws SQLException;

    private int state;

    public int getState() {
        return state;
    }

    public void setState( int newState ) {
        this.state = newState;
    }

    public int position2 = 0;

    public byte[] prefix;

    public byte[] suffix;
    public boolean prefixPending = false;
    public boolean suffixPending = false;

    public final boolean flushPending() throws SQLException {
        // result first takes setOption's answer for whether anything is pending; any write below
        // forces it to true.
        boolean result = ( ( IndexedCommand ) owner ).setOption(prefixPending || suffixPending);

        // Both parts go in one pair write at position. A lone suffix is written after the prefix,
        // so prefix must be set even when only the suffix is pending.
        if (prefixPending && suffixPending) {
            owner.getCurrentIndex().writePairAt(position, prefix, suffix);
            prefixPending = false;
            suffixPending = false;
            result = true;
        }
        else if (prefixPending) {
            owner.getCurrentIndex().writeFully(position, prefix);
            prefixPending = false;
            result = true;
        }
        else if (suffixPending) {
            owner.getCurrentIndex().writeFully(position + prefix.length, suffix);
            suffixPending = false;
            result = true;
        }
        return result;
    }
}

/*
 * Maps a key in one geographic field, such as a name, abbreviation or capital, to a value, using
 * per-field lookup tables built lazily from parsed JSON data. The static block parses the data and
 * sizes the table cache. lookup builds a field's tables on first use and then searches them for
 * the key, either within one country or across all of them. fieldIndex maps a field name to its
 * column, defaulting to the abbreviation column, and getColumnSize derives a fixed column size
 * from that column.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.TextUtils;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.parse.JsonParser;

import java.sql.SQLException;

public class GeoNameLookup
{
    private static JsonArray geoData;
    private static final String[] fieldNames;
    protected static final int    NAME         = 0;
    protected static final int    NAME_CN      = 1;
    protected static final int    ABBREVIATION = 2;
    protected static final int    CAPITAL      = 3;
    protected static final int    CAPITAL_CN   = 4;
    protected static final int    COUNTRY      = 5;
    /**
     * Holds one array of maps per field index, filled on the first lookup of that field; null
     * means the field's tables are not built yet.
     */
    private static ObjectHashMap[][]  tables;
    static
    {
        try {
            geoData = (JsonArray)JsonParser.parse(ByteCodec.stringArrayFromString("")[0], false, true);
        }
        catch( Exception e ) {
            System.err.println(e);
        }
        fieldNames = new String[] { "name", "name_cn", "abbreviation", "capital", "captial_cn", "country" };
        tables = new ObjectHashMap[fieldNames.length][];
    }
    
    /**
     * Matching ignores case, and a null or unknown name yields ABBREVIATION, so "Capital" gives 3
     * and "zip" gives 2.
     */
    protected static int fieldIndex( String name )
    {
        int index = -1;
        if( name != null )
            index = ArrayUtil.indexOf( fieldNames, name.toLowerCase() );
        return ( index < 0 ) ? ABBREVIATION : index;
    }
    
    
    protected static String lookup( String key, int index, String countryName )
    {
        // The check is repeated inside the lock so that concurrent first calls build a field's
        // tables only once.
        if( tables[index] == null )
        {
            synchronized( geoData )
            {
                if( tables[index] == null )
                    tables[index] = CountryCodes2.buildTables( geoData, fieldNames, COUNTRY, CAPITAL_CN, index );
            }
        }
        
        int countryIdx = CountryCodes2.countryIndex( countryName );
        String result = null;
        // A negative country index searches every table in order, and the first hit wins.
        if( countryIdx < 0 )
        {
            for( int j = 0; j < tables[index].length; j++ ) {
                result = (String)tables[index][j].get( key );
                if( result != null )
                    break;
            }
        } else
            result = (String)tables[index][countryIdx].get( key );
        if( result == null )
        {
            // Not found as a whole: look up each ';'-separated part and join the distinct results
            if( key.indexOf( ';' ) > 0 )
            {
                String[] ss = TextUtils.splitToArray( key, ';' );
                ObjectList results = new ObjectList();
                for( int j = 0; j < ss.length; j++ )
                {
                    String s3 = ss[j].trim();
                    if( s3.length() != 0 )
                    {
                        String s4 = lookup( s3, index, countryName );
                        if( !results.contains( s4 ) )
                            results.add( s4 );
                    }
                }
                return results.joinWith( ';' );
            }
            // An unmatched key with no usable ';' is returned unchanged rather than null.
            result = key;
        }
        return result;
    }

    protected static final int getColumnSize( String name ) throws SQLException
    {
        // An unknown name falls to ABBREVIATION and gives 5, while NAME and COUNTRY give 49.
        switch( fieldIndex( name ) )
        {
            case 2: 
                return 5;
            case 3: 
                return 14;
            case 4: 
                return 27;
            case 1: 
                return 28;
        }
        return 49;
    }
}

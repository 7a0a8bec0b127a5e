/*
 * Lets a cell slot hold a value together with style name/value pairs. putValue keeps a plain value
 * until a "_style_;" string arrives. It then wraps the slot in a StyledValue, whose styles list
 * grows with each later style string.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.RecordList;

import java.util.StringTokenizer;

public class StyledValue
{

    private StyledValue(Object value, RecordList styles)
    {
        this.value = value;
        this.styles = styles;
    }

    protected static void putValue(Object data[], int index, Object value)
    {
        RecordList newStyles;
        newStyles = null;
        if(value instanceof String)
            newStyles = parseStyleTokens((String)value);
        // A plain value into a plain slot replaces it. A plain value into a wrapped slot replaces
        // only its value. A style string adds to an existing wrapper or wraps the current value,
        // so "x" followed by "_style_;bold=1" leaves StyledValue("x", [bold, 1]).
        if(newStyles == null && !(data[index] instanceof StyledValue))
        {
            data[index] = value;
        } else
        if(data[index] instanceof StyledValue)
        {
            if(newStyles == null)
                ((StyledValue)data[index]).value = value;
            else
                ((StyledValue)data[index]).styles.addAll(newStyles);
        } else
        {
            data[index] = new StyledValue(data[index], newStyles);
        }
    }

    // parses "_style_;name=value;..." into name/value pairs, null for other strings
    private static RecordList parseStyleTokens(String value)
    {
        if(value.length() >= 8 && value.charAt(0) == '_' && value.charAt(7) == ';' && "_style_".equalsIgnoreCase(value.substring(0, 7)))
        {
            // The leading "_style_" token has no "=" and is skipped. Pairs with an empty name or
            // value are dropped, so "_STYLE_;font=Arial;=x" gives one pair.
            StringTokenizer tok = new StringTokenizer(value, ";");
            RecordList result = new RecordList();
            while(tok.hasMoreTokens())
            {
                String pair = tok.nextToken();
                int eqIdx = pair.indexOf("=");
                if(eqIdx > -1)
                {
                    String t = pair.substring(0, eqIdx);
                    String val = pair.substring(eqIdx + 1);
                    if(t.length() > 0 && val.length() > 0)
                        result.add(new String[] {
                            t, val
                        });
                }
            }

            return result;
        } else
        {
            return null;
        }
    }

    protected Object value;
    protected RecordList styles;
}

/*
 * Static helpers that turn attribute text into booleans and non-negative ints.
 */
package com.valsalia.xml;

class ParseUtil
{
    /**
     * Converts text value to boolean.
     */
    public static boolean parseBoolean(String text) throws XmlException
    {
    	if (text==null) return false;
    	text = text.trim();
        // Matching is exact after trimming, so " 1 " gives true, while "TRUE" or "yes" give false.
        return text.equals("true") || text.equals("1");
    }

    public static int parseNonNegativeInt(String string) throws XmlException
    {
        // A missing value gives 1, not 0.
        if (string == null)
            return 1;

        string = string.trim();

        try
        {
            int val = Integer.parseInt(string);
            if ( val<0 )
            {
                throw new XmlException(787202,"err:FOAR0002","Need a NonNegativeInteger, but met "+string);
            }
            return val;
        }
        catch (Exception e)
        {
            // This also catches the negative-value exception above, so "-3", "abc" and "" all end
            // as err:FOAR0002 with the caught message.
            throw new XmlException(787202,"err:FOAR0002", e.getMessage());
        }
    }

}

package com.valsalia.data.export.metadata;

import com.valsalia.data.export.util.Preconditions;
import com.valsalia.data.export.model.QuoteStyle;
import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;

/**
 * Meta reader factory in order to adapt all special
 * quota style metadata reader.
 */
public class MetaReaderFactory
{

    private MetaReaderFactory()
    {
    }

    /**
     * Creates specify meta data reader according to the connection
     * and quoting style
     *
     * @param cnn            is connection to db database.
     * @param quoteStyle     is one of the quote style enumerates
     * @param quoteRegistry  type registry, initialized with the connection
     * @param isLowerhump    when true no reader is created
     * @param isIncludeViews passed to the DB2 reader
     * @return a specify meta data reader
     */
    public static MetaReader createReader(Connection cnn,
            QuoteStyle quoteStyle,
            TypeRegistry quoteRegistry, boolean isLowerhump, boolean isIncludeViews
            )
    {
        // The registry is initialised before the style is checked, even on paths that return null.
        quoteRegistry.init(cnn);

        MetaReader result = null;

        // TEXT gets the case-insensitive loader and DB2 gets Db2ColumnReader. Any other style
        // reaches the check with false.
        if (quoteStyle != QuoteStyle.TEXT)
        {
            // With isLowerhump set, no reader is created on either branch, so callers must handle
            // null.
            if(isLowerhump) return null;
            
            if (quoteStyle == QuoteStyle.DB2)
            {
                // isIncludeViews is used only on this path.
                result = new Db2ColumnReader(cnn, quoteRegistry,isIncludeViews);
            }

            if (result == null)
            {
                Preconditions.check(false, "Unsupport database ");
            }

            return result;
        }
        else
        {
            if(isLowerhump) return null;
            
            return new CaseInsensitiveMetaLoader(cnn,
                    quoteRegistry);
        }
    }
}

/*
 * Parses JSON text or streams into AbstractJsonNode trees, or into a plain Object array, and
 * reports every failure as an SQLException with code 270336. The static methods delegate to one
 * shared instance, which lends JsonNodeParser objects from a synchronized pool. A call takes a
 * parser, gives it the input and the useSpecialList and ordered flags, parses, and wraps a bare
 * scalar result in JsonTypedNode. It then attaches any pending extra values to the root and
 * returns the parser to the pool in a finally block.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.json.AbstractJsonNode;
import com.dorlafen.json.JsonTypedNode;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

public class JsonFacade
    {
            /**
             * The static parse and parseStream methods run through this instance, so every caller
             * shares one parser pool.
             */
            private static JsonFacade INSTANCE = new JsonFacade();
            /**
             * Idle parsers kept for reuse. Each access synchronizes on the list itself, so acquire
             * and release may run from several threads.
             */
            private LinkedObjectList parserPool = new LinkedObjectList();
            /**
             * Each call builds a new JsonParser and does not use the pool. Any Throwable, runtime
             * errors included, comes back as an SQLException with code 270336.
             */
            public static Object [] parseToArray(String txt)
            throws SQLException
           {
                   JsonParser parser = new JsonParser();
                   parser.setInput(txt);
                   try
                   {
                           return (Object [])parser.parse().value;
                   }
                   catch (Throwable e) {
                           throw SqlErrors.wrap(e, 270336);
                   }
          }
          public static AbstractJsonNode parse(String txt,boolean useSpecialList,boolean ordered)
           throws SQLException
          {
                   return INSTANCE.parseText(txt,useSpecialList, ordered);
          }

          public static AbstractJsonNode parseStream(InputStream txt,boolean useSpecialList,boolean ordered) throws SQLException
          {
                   return INSTANCE.parseInputStream(txt,useSpecialList, ordered);
          }
          /**
           * The finally blocks of parseReader and parseInputStream call this, so a parser is
           * offered back whether parsing succeeded or failed.
           */
          protected void releaseParser(JsonNodeParser parser)
          {
                  LinkedObjectList ref = parserPool;
                  if (ref != null)
                  {
                        synchronized (ref)
                       {
                          // keep at most 30 idle parsers
                          if (ref.size() < 30)
                          {
                             ref.append(parser);
                          }
                        }
                 }
         }
         /**
          * Takes the first pooled parser when one exists, otherwise constructs a new one. Callers
          * must set input through setInput or setInputStream before calling parse.
          */
         private JsonNodeParser acquireParser()
         {
              JsonNodeParser r = null;

              LinkedObjectList ref = parserPool;
               if (ref != null)
              {
                 synchronized (ref)
                {
                if (ref.size() > 0)
                {
                       r = (JsonNodeParser)ref.removeFirst();
                       return r;
                 }
               }
           }

            return new JsonNodeParser();
         }
         /**
          * The source text is cached on the returned node only when useSpecialList is false, which
          * is when objects are built as JsonList.
          */
         public AbstractJsonNode parseText(String txt,boolean useSpecialList,boolean ordered)
              throws SQLException
         {
             AbstractJsonNode node = parseReader(new StringReader(txt),useSpecialList, ordered);
                  if (!useSpecialList) {
                                          node.setCachedString(txt);
                  }
                  return node;
         }
         /**
          * The flags are stored on the parser, and ObjectActions reads them when it reduces an
          * object.
          */
         public AbstractJsonNode parseReader(Reader reader,boolean useSpecialList,boolean ordered)
            throws SQLException
          {
                  JsonNodeParser parser = acquireParser();
                 parser.setInput(reader,useSpecialList, ordered);
                  AbstractJsonNode astNode;
                 try
                   {
                      Object obj = parser.parse().value;
                     // A top-level scalar such as 42 or a JSON null arrives as a raw Number or
                     // null, and JsonTypedNode wraps it so the caller receives an AbstractJsonNode
                     // in both branches.
                     if ((obj instanceof AbstractJsonNode)) {
                             astNode = (AbstractJsonNode)obj;
                     }else{
                              astNode = new JsonTypedNode(obj);
                     }
                      // Extra values that the lexer collected after the last inner node was built
                      // end up on the root node.
                      parser.emitResult(astNode);
                      return astNode;
                      }
            catch (Throwable e)
                   {
                       throw SqlErrors.wrap(e, 270336);
                    }
                     finally
                   {
                      if(parser != null){
                             releaseParser(parser);
                     }
                   }
        }
        /**
         * Follows the same steps as parseReader, but setInputStream decodes the stream as UTF-8.
         * No cached string is set here.
         */
        public AbstractJsonNode parseInputStream(InputStream reader,boolean useSpecialList,boolean ordered) throws SQLException
        {
                    JsonNodeParser parser = acquireParser();
                    parser.setInputStream(reader,useSpecialList, ordered);
                    AbstractJsonNode astNode;
                    try
                    {
                            Object obj = parser.parse().value;
                              if ((obj instanceof AbstractJsonNode)) {
                                      astNode = (AbstractJsonNode)obj;
                               }else{
                                      astNode = new JsonTypedNode(obj);
                               }
                               parser.emitResult(astNode);
                               return astNode;
                        }
                         catch (Throwable e)
                        {
                           throw SqlErrors.wrap(e, 270336);
                        }
                        finally
                        {
                           if(parser != null){
                                  releaseParser(parser);
                           }
                        }
        }
}

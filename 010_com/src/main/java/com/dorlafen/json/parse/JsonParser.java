/*
 * Turns JSON text from a string, Reader or InputStream into a JsonElement. A shared instance keeps
 * a pool of reusable GrammarParser objects: each parse acquires one, prepares its input, runs it
 * and returns it to the pool. Every failure surfaces as an SQLException with code 270336 carrying
 * the original message. Arrays alone can be parsed by a fresh ArrayParser, which bypasses the
 * pool.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.JsonElement;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.json.JsonValue;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

public class JsonParser  {
    /**
     * Set in the constructor; its own monitor guards each add and remove.
     */
    private LinkedObjectList parserPool;
    
    /**
     * Shared by the static parse methods, so all their calls draw on one pool.
     */
    private static JsonParser INSTANCE = new JsonParser();
    
    public static Object[] parseArray(String jsonStr) throws SQLException
    {
       ArrayParser rawparser = new ArrayParser();
       rawparser.setInput(jsonStr);
       try {
           // Each call builds its own ArrayParser, and any Throwable, errors included, becomes an
           // SQLException.
           return (Object[])rawparser.runParser().value;
       }
       catch(Throwable  e) {
    	   throw ErrorFactory.create(e.getMessage(), 270336);
       }
    }
    
    public static JsonElement parse(String json, boolean useMap, boolean caseInsensitive) throws SQLException
    {
    	return INSTANCE.parseString(json, useMap, caseInsensitive);
    }
    
    public static JsonElement parse(InputStream in, boolean useMap, boolean caseInsensitive) throws SQLException
    {
        return INSTANCE.parseStream(in, useMap, caseInsensitive);
    }

    protected void release(GrammarParser p)
    {
        LinkedObjectList parserPool_ = parserPool;
        if(parserPool_ != null) {
            synchronized(parserPool_) {
            	// Caps the pool at 30; a parser released while 30 are already held is simply
            	// dropped.
            	if(parserPool_.getSize() < 30) {
            		parserPool_.add(p);
            	}
            }
        }
    }
    
    private GrammarParser acquire()
    {
        LinkedObjectList parserPool_ = parserPool;
        if(parserPool_ != null) {
              synchronized(parserPool_) {
            	  if(parserPool_.getSize() > 0) {
            		  // Removal happens under the lock, so each pooled parser goes to one caller;
            		  // an empty pool yields a new parser.
            		  return (GrammarParser)parserPool_.removeFirst();
            	  }
              }
            
        }
      return new GrammarParser();
    }
    
    public JsonElement parseString(String json, boolean useMap, boolean caseInsensitive) throws SQLException
    {
        StringReader buffer =  new StringReader(json);
        JsonElement io = parseReader(buffer, useMap, caseInsensitive);
        // With useMap false the input text is stored on the result, scalar wrappers included.
        if(!useMap)
        	io.setSourceText(json);
                    
        return io;
    }

    public JsonElement parseReader(Reader buffer, boolean useMap, boolean caseInsensitive) throws SQLException
    {
        GrammarParser p = acquire();
        GrammarParser rawparser = p;
        rawparser.parse(buffer, useMap, caseInsensitive);
        
        try {
            Object res = rawparser.runParser().value;
            // Scalars, including JSON null, are wrapped in JsonValue, so callers always receive a
            // JsonElement.
            if(res instanceof JsonElement)
                return (JsonElement)res;
            else
                return new JsonValue(res);
        }  catch(Throwable e) {
        	throw ErrorFactory.create(e.getMessage(), 270336);
         }
         finally {
        	 if(rawparser != null) {
        		 // Runs on success and failure alike, so a parser that threw is pooled again; the
        		 // next parse reinitializes its lexer.
        		 release(rawparser);
        	 }
         }
    }
    
    public JsonElement parseStream(InputStream in, boolean useMap, boolean caseInsensitive) throws SQLException
    {
        
        GrammarParser p = acquire();
        GrammarParser rawparser = p;
        rawparser.parse(in, useMap, caseInsensitive);
        
        try {
            Object res = rawparser.runParser().value;
            if(res instanceof JsonElement)
                return (JsonElement)res;
            else
                return new JsonValue(res);
        }  catch(Throwable e) {
           throw ErrorFactory.create(e.getMessage(), 270336);
         }
         finally {
           if(rawparser != null) {
                    release(rawparser);
           }
         }
    }
    
    public JsonParser()
    {
    	parserPool = new LinkedObjectList();
    }
}

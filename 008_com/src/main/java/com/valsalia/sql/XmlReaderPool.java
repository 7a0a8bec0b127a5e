/*
 * Keeps two lists of idle XML stream parsers, one for reading and one for the other kind, and
 * hands them out and takes them back. borrowParser takes the first idle parser, or builds a new
 * one when the list is empty or released. returnParser keeps at most 30 parsers per list and drops
 * the rest. lookup borrows a parser and always returns it, while parseWith and readRange borrow a
 * parser and do not return it themselves. release clears both lists and the settings, and after
 * that every borrow builds a new parser.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BoundedLobStream;
import com.dorlafen.io.ByteStore;
import com.dorlafen.io.CharsetReader;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.parser.LRParser;
import com.valsalia.xml.ParserPool;
import com.valsalia.xml.ValueWrapper;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.DocumentParser;
import com.valsalia.xml.parse.ResultSource;
import com.valsalia.xml.parse.XmlStreamParser;

/**
 * Pools XML stream parsers, one pool for reading and one for writing.
 */
public class XmlReaderPool implements ParserPool {

	private ThreadPool options; 
	private ConnectionSettings handler; 
	 
	private LinkedObjectList readerPool = new LinkedObjectList();

	private LinkedObjectList writerPool = new LinkedObjectList();
	
	public CharsetReader createReader(boolean forRead, ByteStore input,
			boolean fgCheck, String charset) throws SQLException{
		// Readers used for reading check XML characters; writers get a plain CharsetReader.
		if(forRead){
			// Only readers used for reading pass the caller's check flag through; writer readers
			// always get false for both flags.
			return new CharsetReader(input, fgCheck, true, charset);
		}else{
			return new CharsetReader(input, false, false, charset);
		}
	}

	protected XmlStreamParser createContext(boolean forRead, ConnectionSettings handler) {
		if (forRead) {
			// The read kind is a DocumentParser and the other kind an XmlParser; both receive this
			// pool and the settings.
			return new DocumentParser(this, handler);
		} else {
			return new XmlParser(this, handler);
		}
	}
	
	
	public ResultSource parse(ArchiveNode que, AbstractLobStream input, boolean lazy) throws SQLException{
		// parse draws from the non-read list and parseLazy from the read list; lazy goes to
		// openNode either way.
		return parseWith(false, que, input, lazy);
	}

	public ResultSource parseLazy(ArchiveNode que, AbstractLobStream input, boolean lazy) throws SQLException{
		return parseWith(true, que, input, lazy);
	}
	

	private ResultSource parseWith(boolean read, ArchiveNode que, AbstractLobStream input, boolean lazy) throws SQLException{
		XmlStreamParser reader = (XmlStreamParser) borrowParser(read);
		return reader.openNode(que, input, lazy);
	};
	
	
	/**
	 * Borrows a parser to resolve an entity name and returns it to the pool.
	 */
	protected ValueWrapper lookup(boolean decodeOnly, String entityName) throws SQLException{
		XmlStreamParser reader = (XmlStreamParser) borrowParser(decodeOnly);
		try {
			return reader.resolveEntity(entityName);
		} finally {
			// Returned in finally, so the parser goes back to its list even when resolving the
			// entity throws.
			returnParser(decodeOnly, reader);
		}
	}
	
	/**
	 * Parses a range of the stream into a new node.
	 */
	public XmlNode readRange(AbstractLobStream lobStream, String lob, long position, long endPosition, String charset) throws SQLException{
		XmlNode node = new XmlNode(lob);
		boolean decodeOnly = true;
		// The bounded stream limits reading to the bytes between position and endPosition.
		CharsetReader r = new CharsetReader(new BoundedLobStream(lobStream, position, endPosition), false, false, charset);
		XmlStreamParser parser = (XmlStreamParser) borrowParser(decodeOnly);
		// The length given to the parser is the byte span, so positions 100 to 350 give 250. The
		// cast keeps only the low int bits of a larger span.
		parser.parseChunk(node, new ObjectHashMap(), 1, r, 0L, (int)(endPosition-position));
		return node;
	}
	

	@Override
	protected void finalize(){
		release();
	}
	
	public boolean isReleased(){
		return readerPool == null && writerPool == null; 
	}
	
	public synchronized void release(){
		if (readerPool != null) {
			// Nulling the lists is what isReleased checks, and it makes later returns do nothing.
			readerPool.clear();
			readerPool = null;
		}
		if (writerPool != null) {
			writerPool.clear();
			writerPool = null;
		}
		this.options = null;
		this.handler = null;
	}

	public ThreadPool getOptions() {
		return options;
	}

	public XmlReaderPool(ThreadPool connectionParas, ConnectionSettings handler) {
		this.handler = handler;
		this.options = connectionParas;
	}

	@Override
	public void returnParser(boolean forRead, LRParser b) {
		LinkedObjectList pool = forRead ? readerPool :writerPool;
		if (pool != null) {
			synchronized (pool) {
				// Once a list holds 30 parsers, a returned parser is dropped without notice.
				if (pool.size() < 30) {
					pool.append(b);
				}
			}
		}
	}

	@Override
	public LRParser borrowParser(boolean forRead) {
		LinkedObjectList pool = forRead ? readerPool :writerPool;
		if (pool != null) {
			synchronized (pool) {
				if (pool.size() <= 0) {
					// empty pool, a new parser is created below
				} else {
					// Parsers leave from the head and are appended at the tail, so idle ones are
					// reused in the order they came back.
					return (XmlStreamParser) pool.removeFirst();
				}
			}
		}
		// Reached for an empty list or after release; the new parser joins a list only when it is
		// returned.
		return createContext(forRead, handler);
	}

}

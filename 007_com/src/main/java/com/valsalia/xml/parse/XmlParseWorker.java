/*
 * Base for parse workers that callers borrow from a pool; subclasses open readers, parse a
 * LazyNode's region into it, build commands and load nodes. appendValue gathers values into a
 * node's content and switches from a single value to a list once a second value arrives.
 * newBuilder decides whether that list is a plain ExprList or a CachedBuffer. The ItemCache holds
 * per-use state that release resets before the worker is handed back.
 */
package com.valsalia.xml.parse;

import com.dorlafen.concurrent.CachedBuffer;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.DataHandle;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ParseContext;
import com.dorlafen.global.ParseStack;
import com.dorlafen.json.JsonValue;
import com.dorlafen.parser.ParseState;
import com.valsalia.sql.ParserPool;
import com.valsalia.xml.DelegatingSequence;
import com.valsalia.xml.ItemCache;
import com.valsalia.xml.ValueParser;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

public abstract class XmlParseWorker extends ParseState implements Runnable {
	public ConnectOptions context;
	public ParserPool connection;
	public ParseStack pool = new ParseStack(20);
	
	/**
	 * The first value is stored directly. When a second one arrives, the content becomes a
	 * list holding the old value and the node type, and later values are added to it.
	 */
	public final void appendValue(XmlNode parent, Object obj) {
		JsonValue content = parent.ensureContent();
		if(content.getValue()==null)
			content.assign(obj);
		else 
		if(content.getValue() instanceof ExprList) {
			content.appendItem(obj);
		}
		else {
			// Turn the single value into a buffer holding the old value and the node type
			CachedBuffer root = null;
			// For a LazyNode whose parent's content is already a CachedBuffer, the new list is
			// built on that buffer.
			if(parent instanceof LazyNode) {
				Object r = ((ParseNode)parent).parent.ensureContent().getValue();
				if(r instanceof CachedBuffer)
					root = (CachedBuffer)r;
			}
			ExprList buffer = newBuilder(root);
			buffer.add(content.getValue());
			buffer.setType(parent.getNodeType());
			content.assign(buffer);
			content.appendItem(obj);
		}
	}
		
	protected boolean cacheEnabled;
	protected int baseDepth;
	protected final ExprList newBuilder(CachedBuffer r) {
		if(cacheEnabled) {
			// Once the stack size plus baseDepth reaches 4, a plain list is used: 3 stacked
			// entries at baseDepth 1 give 4, so no cache.
			if(pool.size()+baseDepth>= 4) return new ExprList();
			else if(r==null) {
				// Without a root buffer, a fresh CachedBuffer is made from the options' cache size
				// and the connection owner, or with a null owner when there is no connection.
				return new CachedBuffer(
					this.context.cacheSize,
					(this.connection==null? null:this.connection.getOwner()),
					this.context,
					ValueParser.getInstance());
			}
			else return new CachedBuffer(r,this.context.cacheSize);
		}
		else
			return new ExprList();
	}
	
	public XmlParseWorker(ParserPool connection,ConnectOptions context) {
		this.connection = connection;
		this.context = context;
	}

	public abstract FileSource openReader(FileObject streamProvider, FileHandle factory, boolean cache) throws SQLException;
	protected abstract void parseInto(LazyNode node) throws SQLException;
	public abstract DelegatingSequence createCommand(String expression) throws SQLException;
	public abstract void executeLoad(XmlNode node, ParseContext source, int type, DataHandle handle, long start, long length) throws SQLException;
	
	private ItemCache state = new ItemCache();
	
	public void resetState() {
		state.reset();
	}
	public ItemCache getState() {
		return state;
	}
	
	/**
	 * LazyNode.runLoad calls this before returning the worker to its pool, so the next user starts
	 * with a cleared ItemCache.
	 */
	public void release() {
		resetState();
	}
}

/*
 * LR-parser driver that reads tokens from an XmlDriver and builds a node tree into a ValueWrapper
 * document. openNode, resolveEntity and parseStream each reset the shared state (node pool,
 * current node, pending count), install a new document and a handler on the driver, then parse.
 * openNode can instead hand parsing to a daemon thread or to the connection's executor, then wait
 * for a root element to appear. Reductions go to a JsonParseActions object. createElement builds
 * plain XmlNode, ChildNode or LazyNode objects depending on sync, depth and streaming. Text from
 * skipped tokens is buffered and attached to the next node that is made.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.SubReader;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.ChildNode;
import com.valsalia.xml.parse.LazyNode;

import java.io.InputStream;
import java.sql.SQLException;

public class XmlParser extends com.valsalia.xml.parse.XmlStreamParser
{

	/**
	 * These three tables are returned by current, createActionTable and createGotoTable for the
	 * inherited parser.
	 */
	protected final static short[][] START_TABLE =
			{
			{0, 2},
			{1, 1},
			{1, 1},
			{1, 2},
			{1, 2},
			{1, 2},
			{1, 2},
			{1, 2},};

	//ACTION_TABLE
	protected final static short[][] PARSE_TABLE =
			{
			{2, 2, 6, 3, -1, 0},
			{-1, -3},
			{-1, -2},
			{0, 10, 2, 6, 3, 7, 4, 9, 5, 5, 6, 8, -1, 0},
			{-1, -6},
			{-1, -4},
			{-1, -5},
			{-1, -8},
			{-1, -7},
			{-1, -1},};

	//GOTO_TABLE
	protected final static short[][] ACCEPT_TABLE =
			{
			{1, 3, -1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},
			{-1, -1},};

	/**
	 * Created in setUp, and receives every reduction. beforeParse points it at this parser and the
	 * current document.
	 */
	protected JsonParseActions lexer;

	XmlDriver driver;
	com.valsalia.xml.ValueWrapper document;
	com.valsalia.xml.parse.ResultSource handler;
	boolean finished;
	boolean aborted;

	String encoding = null;

	@Override
	public short[][] current()
	{
		return START_TABLE;
	}

	@Override
	public short[][] createActionTable()
	{
		return PARSE_TABLE;
	}

	@Override
	public short[][] createGotoTable()
	{
		return ACCEPT_TABLE;
	}

	@Override
	protected void setUp()
	{
		lexer = new JsonParseActions();
	}

	@Override
	public com.dorlafen.parser.ParseNode reduce(int code, com.dorlafen.parser.LRParser p, com.dorlafen.global.ObjectStack reduceStack, int start) throws Exception
	{
		return lexer.applyAction(code, p, reduceStack, start);
	}

	@Override
	public int getEofSymbol()
	{
		return 0;
	}

	@Override
	public int getStartProduction()
	{
		return 0;
	}

	@Override
	public int getEofToken()
	{
		return 0;
	}

	@Override
	public int getStartState()
	{
		return 1;
	}

	@Override
	public void beforeParse() throws Exception
	{
		// Runs before each parse, so actions write into the document installed by the most recent
		// open call.
		lexer.builder = this;
		lexer.stack = document;
	}

	@Override
	public com.dorlafen.parser.ParseNode readToken() throws Exception
	{
		com.dorlafen.parser.ParseNode args = driver.next();

		// A token with code 7 is never returned. Its value is buffered and the next token is read
		// instead, so attachPending hands the text to the next node created.
		if (args.intValue == 7)//buffered for the next node, then skipped
		{
			pendingText.append(args.value);

			return readToken();
		}

		return args;
	}

	protected boolean isParserDone()
	{
		// parseAll rethrows an SQLException only when this is true.
		return handler != null && handler.isOpened();
	}

	protected XmlParser(XmlReaderPool reader, com.dorlafen.io.ConnectionSettings session)
	{
		super(reader, session);
		driver = new XmlDriver(this);
	}

	/**
	 * Clears the node pool, the current node and the pending depth, so no state from an earlier
	 * parse carries over.
	 */
	private void resetNodePool()
	{
		if (currentNode == null)
		{
		}

		nodePool.clear();
		currentNode = null;
		pendingCount = 0;
	}

	@Override
	public com.valsalia.xml.parse.LobSource openNode(com.dorlafen.io.ArchiveNode input, com.dorlafen.io.AbstractLobStream stream, boolean sync) throws SQLException
	{
		try
		{
			resetNodePool();

			// Every call installs a new document, so documents returned earlier are not refilled.
			this.document = new com.valsalia.xml.ValueWrapper();
			this.handler = null;

			handler = new com.valsalia.xml.parse.LobSource(document, input, stream, this.session, encoding);
			
			driver.setHandler(handler);

			// When temporary data is not kept in memory, streaming is on, and createElement then
			// makes LazyNode objects for deeper levels.
			streaming = !session.isTempInMemory();
			
			long len = input.getLength();

			// An input of length 0 is not parsed, and the handler is returned with an empty
			// document.
			if (len != 0)
			{
				if (this.connection == null)
				{
					// Without a connection, non-sync input or input of length up to 8388608 is
					// parsed on this thread. Larger sync input is parsed by a daemon thread
					// running run().
					if (!sync || (len <= 8388608)) //8m
					{
						parseAll();
					}
					else
					{
						Thread thread = new Thread(this);
						thread.setDaemon(true);
						thread.start();

						// Polls about every millisecond until the root is set and fails after 5000
						// polls. An interrupt stops the wait, and the handler is returned as it
						// is.
						int count = 0;

						while (document.getDelegate() == null)
						{
							try
							{
								Thread.sleep(1);
								count++;
							}
							catch (InterruptedException e)
							{
								break;
							}

							if (count > 5000)
							{
								throw SqlErrors.create("Failed to get a root element in 5 seconds", 270336);
							}
						}
					}
				}
				else
				{
					if (sync)
					{
						// With a connection, sync parsing is handed to the connection's executor.
						// The wait works the same way but also stops once the connection is
						// released.
						connection.getOptions().execute(this);

						int count = 0;

						while (document.getDelegate() == null)
						{
							if (connection.isReleased())
							{
								break;
							}

							try
							{
								Thread.sleep(1);
								count++;
							}
							catch (InterruptedException e)
							{
								break;
							}

							if (count > 5000)
							{
								throw SqlErrors.create("Failed to get a root element in 5 seconds", 270336);
							}
						}
					}
					else
					{
						parseAll();
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Throwable err)
		{
			throw SqlErrors.create(err.getMessage(), 270336);
		}

		return (com.valsalia.xml.parse.LobSource) handler;
	}

	@Override
	public com.valsalia.xml.ValueWrapper resolveEntity(String locator) throws SQLException
	{
		try
		{
			resetNodePool();

			this.document = new com.valsalia.xml.ValueWrapper();

			// Parses the given string completely on this thread, with streaming off, and returns
			// the filled document.
			handler = new com.valsalia.xml.parse.StringSource(locator, false);
			driver.setHandler(handler);

			streaming = false;

			parseAll();
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Throwable err)
		{
			throw SqlErrors.create(err.getMessage(), 270336);
		}

		return this.document;
	}

	protected com.valsalia.xml.ValueWrapper parseStream(InputStream xmlInputStream) throws SQLException
	{
		try
		{
			resetNodePool();

			this.document = new com.valsalia.xml.ValueWrapper();

			// Same steps as resolveEntity, but reads from the given stream.
			handler = new com.valsalia.xml.parse.StreamSource(xmlInputStream, false);
			
			driver.setHandler(handler);

			streaming = false;

			parseAll();
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Throwable err)
		{
			throw SqlErrors.create(err.getMessage(), 270336);
		}

		return this.document;
	}

	/**
	 * True only while run() is executing. createNode passes it as sync when a connection is set, so
	 * only that path builds ChildNode and LazyNode trees.
	 */
	private boolean running;

	@Override
	public void run()
	{
		// Used by the background thread and the connection executor. Errors are printed, not
		// rethrown, and running is cleared on every exit.
		try
		{
			running = true;
			parseAll();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}
		catch (Throwable err)
		{
			err.printStackTrace();
		}
		finally
		{
			running = false;
		}
	}

	private void parseAll() throws Throwable
	{
		try
		{
			parse();
			clearState();

			// If the root ChildNode is still loading after a full parse, the input ended before
			// that element closed, and an error is thrown. Otherwise any text still buffered goes
			// to the root.
			if (document != null && (document.getDelegate() instanceof ChildNode)
					&& ((ChildNode) document.getDelegate()).isLoading())
			{
				throw SqlErrors.create(document.getDelegate().getName() + " is not closed.", 270336);
			}

			attachPending(document.getDelegate());
		}
		catch (SQLException e)
		{
			// On failure, loading ChildNodes get length 0 first. An SQLException is dropped when
			// the connection is released or the handler is not open. Any other throwable is
			// dropped only when the connection is released.
			finishElements(null);

			if ((connection == null || !connection.isReleased()) && isParserDone())
			{
				throw e;
			}
		}
		catch (Throwable err)
		{
			finishElements(null);

			if ((connection == null) || !connection.isReleased())
			{
				throw err;
			}
		}
	}

	protected void finishElements(XmlNode retval)
	{
		if (retval != null)
		{
			if (retval instanceof ChildNode)
			{
				ChildNode node = (ChildNode) retval;

				if (node.isLoading())
				{
					node.setLength(0);
				}
			}
		}

		// Walks the pool from the start and stops at the first entry that is not a ChildNode. Each
		// loading entry before that point gets length 0.
		for (int i = 0; i < nodePool.getSize(); i++)
		{
			XmlNode target = (XmlNode) nodePool.get(i);

			if (!(target instanceof ChildNode))
			{
				break;
			}

			ChildNode child = (ChildNode) target;

			if (child.isLoading())
			{
				child.setLength(0);
			}
		}
	}

	protected XmlNode createNode(ParseNode e)
	{
		// ChildNode and LazyNode trees are built only while run() is active and a connection is
		// set.
		return createElement(e, running && connection != null);
	}

	protected XmlNode createElement(ParseNode prefix, boolean sync)
	{
		byte namespaceType;

		// Codes 31 and 33 are kept as the node type, and every other code maps to 34.
		switch (prefix.intValue)
		{
				case 31:
				case 33:
					namespaceType = (byte) prefix.intValue;
					break;

			default:
				namespaceType = 34;
		}

		int count = nodePool.getSize();
		XmlNode newSize;

		// With an empty pool and a current node set by parseChunk, that existing node is returned
		// instead of a new one.
		if (count == 0 && currentNode != null)
		{
			newSize = currentNode;
		}
		else
		{
			if (sync)
			{
				// The parent is the current node when the pool is empty, and otherwise the last
				// entry in the pool.
				ChildNode source = (ChildNode) ((count == 0) ? (currentNode)
								   : nodePool.get(nodePool
										   .getSize() - 1));

				// count + pendingCount works as the depth. The first two levels, or every level
				// when not streaming, become full ChildNodes, and deeper levels become LazyNodes.
				// For example, a pool of 1 with pendingCount 0 gives a ChildNode, while a pool of
				// 2 with streaming on gives a LazyNode.
				if ((count + pendingCount < 2) || !streaming)
				{
					newSize = new ChildNode(source, null, prefix);
					newSize.setNodeType(namespaceType);

					// Only a node created at depth 0 becomes the document root.
					if ((count + pendingCount == 0) && document != null)
					{
						document.setDelegate(newSize);
					}

					attachPending(newSize);
				}
				else
				{
					newSize = new LazyNode(source, null, prefix, connection, false, null);
					newSize.setNodeType(namespaceType);
					attachPending(newSize);
				}

				// Relies on connection being set. createNode passes sync as true only in that
				// case.
				newSize.bind(handler, connection.getOptions());
				newSize.setBufferSize(1000);

				// The parent is compacted whenever its child count modulo maxSize + 1 equals
				// maxSize. With maxSize 3, that happens at 3, 7, 11 and so on.
				if (source != null && (source.getChildCount() % (source.getMaxSize() + 1) == source.getMaxSize()))
				{
					source.compact();
				}
			}
			else
			{
				// Without sync, the tree is made of plain XmlNode objects.
				newSize = new XmlNode(namespaceType);

				if ((count + pendingCount == 0) && document != null)
				{
					document.setDelegate(newSize);
				}

				attachPending(newSize);
			}
		}

		return newSize;
	}

	@Override
	protected void parseNode(LazyNode retval) throws SQLException
	{
		// A LazyNode is filled later by reparsing only its own slice of the buffer, starting at
		// its recorded depth.
		parseChunk(retval, null, retval.getDepth(),
				   retval.getBufferRef(), retval.getOffset(),
				   retval.getLength());
	}

	@Override
	public void parseChunk(XmlNode node, ObjectHashMap map, int count, com.dorlafen.global.CharStream sequence, long startPos,
			long offset) throws SQLException
	{
		// Seeds the state so that createElement returns node for the first element and counts
		// depth from count.
		resetNodePool();
		currentNode = node;
		pendingCount = count;

		try
		{
			com.dorlafen.global.CharStream reader;

			// Slices the source by its concrete type. Array and string sources take int positions.
			// Any other type is cast to SubReader, and a failed cast is wrapped by the catch
			// below.
			if (sequence instanceof com.dorlafen.io.CharsetReader)
			{
				reader = new SubReader((com.dorlafen.io.CharsetReader) sequence,
						startPos, offset);
			}
			else if (sequence instanceof com.dorlafen.io.CharArrayStream)
			{
				reader = ((com.dorlafen.io.CharArrayStream) sequence).slice((int) startPos, (int) offset);
			}
			else if (sequence instanceof com.dorlafen.io.StringCharReader)
			{
				reader = ((com.dorlafen.io.StringCharReader) sequence)
						 .subSequence((int) startPos, (int) offset);
			}
			else if (sequence instanceof com.dorlafen.io.CharArrayStream)
			{
				reader = ((com.dorlafen.io.CharArrayStream) sequence).slice((int) startPos, (int) offset);
			}
			else
			{
				reader = new SubReader((SubReader) sequence, startPos, offset);
			}

			driver.setInput(reader);
			parse();
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Exception err)
		{
			throw SqlErrors.wrap(err, 270336);
		}
	}

	/**
	 * Takes in a key's node, made from a key and its value outside createElement, as createElement takes in each node
	 * it makes: the text read before it goes with it. The node is added to its container with the next token, as the
	 * value it replaces would be.
	 */
	protected void addTopNode(XmlNode node)
	{
		attachPending(node);
	}

	/**
	 * Holds text from code 7 tokens until attachPending gives it to a node. A new empty list then
	 * takes its place.
	 */
	private com.dorlafen.global.ObjectArrayList pendingText = new com.dorlafen.global.ObjectArrayList(1);
	protected XmlNode currentNode;

	protected void attachPending(XmlNode retval)
	{
		// Nothing is attached when no text is pending.
		if (pendingText.size() > 0)
		{
			retval.addExtraData(pendingText);
			pendingText = new com.dorlafen.global.ObjectArrayList(1);
		}
	}

}

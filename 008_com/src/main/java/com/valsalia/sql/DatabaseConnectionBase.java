/*
 * Keeps a database as a parsed XML document and maps SQL tables onto nodes that are found by
 * XPath-style paths. resolveTable compiles a table path and evaluates it against the root node.
 * The instance methods reach it through getFunctionTable, passing the connection's file and a
 * reader pool that is created on first use. createTable builds the table node and its column
 * schema, flags the document as modified and may run an index statement. close saves and closes
 * the parser, then shuts down the pools. Methods that use getRootNode need xmlParser to be
 * non-null.
 */
package com.valsalia.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.BaseOpenFile;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.KeyedValue;
import com.valsalia.xml.QName2;
import com.valsalia.xml.ExprNode;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.XmlDocument;
import com.valsalia.xml.xpath.EvalContext;
import com.valsalia.xml.xpath.FunctionTable;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.NameNode;
import com.valsalia.xml.xpath.OpExpr;
import com.valsalia.xml.xpath.XPathUtils;

public abstract class DatabaseConnectionBase extends BaseOpenFile{
	/**
	 * Created only together with readerPool and shut down in closeResources.
	 */
	private ThreadPool threadPool;
	private XmlReaderPool readerPool;

	protected XmlDocument xmlParser;
	@Override
	protected String getDescription() {
		return "database";
	}

	protected XmlReaderPool getReaderPool() {
		// Both pools are created on first use with up to 16 threads and set to null on close, so a
		// call after close creates new ones.
		if (readerPool == null) {
			ConnectionSettings cs = getFile()
				.getConfig();
			threadPool = new ThreadPool(0, 16);
			readerPool = new XmlReaderPool(threadPool, cs);
		}
		return readerPool;
	}
	protected DatabaseConnectionBase(
			String url,
			ArchiveNode in,
			int flags,
			int od,
			ConnectionSettings cs)
			throws SQLException {
		// The delayed-close time from the settings goes to the base class. initialize runs before
		// poolShared is set to false.
		super(url, in, flags, od, cs, cs.delayedCloseMillis);
		initialize(flags, cs);
		poolShared=false;
	}

	@Override
	public void close() throws SQLException {
		closeResources();
	}

	private synchronized void closeResources() throws SQLException {
		try {
			// The state stays 4 during cleanup and is set to 1 in the finally block, even when
			// cleanup throws.
			state = 4; // closing
			if (xmlParser != null)
				try {
					try {
						// The document is saved before the parser closes. An SQLException from
						// either step is only logged through DriverManager.println, and file and
						// xmlParser are cleared in every case.
						xmlParser.save(file);
					} finally {
						xmlParser.close();
					}
				} catch (SQLException x) {
					DriverManager.println(x.getMessage());
				} finally {
					file = null;
					xmlParser = null;
				}
			if (threadPool != null) {
				threadPool.shutdown();
				threadPool = null;
			}
			if (readerPool != null) {
				readerPool.release();
				readerPool = null;
			}
		} finally {
			state = 1;
		}
	}

	protected XmlNode getRootNode() {
		return xmlParser.getRoot();
	}

	protected  synchronized void markDirty() throws SQLException {
		// Does nothing when no parser is present.
		if (xmlParser != null) xmlParser.setModified(true);
	}

	@Override
	public synchronized void setTimeout(int seconds) throws SQLException {
		// checkOpen runs before the parser gets the timeout.
		checkOpen();
		if (xmlParser != null) xmlParser.setTimeout(seconds);
	}

	protected int createTable(
			boolean dropExisting,
			QualifiedName tableName,
			ObjectArrayList columnNames,
			ObjectArrayList[] pks, // type pks name
			ConnectionSettings cs,
			XmlTableManager xm)
			throws SQLException {
			// The count is 1 for the created table plus the row count the index statement reports;
			// an existing table with dropExisting set returns 0 and nothing changes.
			int count=0;
		FunctionTable table =getFunctionTable(tableName.getName(), xm.getEvalContext());
		if (table.getNode() != null&&table.getNode().size() != 0) {
			// Without dropExisting, an existing non-empty table node is an error.
			if (!dropExisting)
				throw SqlErrors.create(
					"Failed to create table " + tableName + " because it exists.",
					786710);
			else { return 0;}
		}
			boolean rootHasOnlyThis = false;
			// A root with no content can become the table itself: a root named "database" is
			// renamed to the first path's name, and a root with an empty name is used as it
			// stands.
			if (getRootNode().getContent()
				== null) {
				String tag = getRootNode().getName();
				if ("database".equals(tag)) {
					getRootNode().setName(
						new QName2(FunctionTable.nameOf(table.paths[0])));
					rootHasOnlyThis = true;
				} else if (tag.length() == 0) {
					rootHasOnlyThis = true;
				}
			}
			// When the root already has content and matches the first path, the new table would
			// clash with the root table.
			if (!rootHasOnlyThis
				&& XPathUtils.matchesPredicate(
					getRootNode(),
					table.paths[0],
					table.context))
				throw SqlErrors.create(
					"Failed to create table "
						+ FunctionTable.pathOf(table.paths,table.paths.length)
						+ " since there is a root table "
						+ getRootNode().getName(),
					786710); //root has a table , and this new comer's name matches with root

			XmlNode cols = null;
			// The next byte of the table node, or of the root when there is no table node, decides
			// the schema layout: for -94 cols stays null, otherwise a new node is made for the
			// column list.
			switch ((table.getNode() != null ? table.getNode() : getRootNode()).nextByte()) {
				case -94 :

					break;
				default :
					{
						cols = new XmlNode((byte) 33);
						break;
					}
			}
			// For a nested table path, the missing location steps are created first.

			if (table.paths.length == 1)
				table.setNode(getRootNode());
			else {
				XPathUtils.setPath(
					getRootNode(),
					new LocationStep(table.paths),
					cols,
					xm.getEvalContext(),
						table.paths.length -1);
				// The path is evaluated again to get the node that setPath has just built.
				table.setNode(
					XPathUtils.evaluatePath(
						getRootNode(),
						table.paths,
						xm.getEvalContext(), getReaderPool(),false));
			}
			// In the -94 layout, column entries go directly on the table node. Otherwise the table
			// node gets a __columns__ entry and an empty __rows__ entry.
			if (cols == null)
				cols = table.getNode(); // set cols to the table node .
			else {
				table.getNode().append(
					new KeyedValue("__columns__", cols));
				XmlNode rowList = new XmlNode((byte) 33);
				table.getNode().append(
					new KeyedValue("__rows__", rowList));
			}
			CharStringBuilder nonString = new CharStringBuilder();

			for (int i=0;i<columnNames.size();i++){
				// Each element of columnNames is read as an SqlType.
				SqlType col = (SqlType) columnNames.get3(i);
				switch (table.getNode().nextByte()) {
					case -94 :
						{
							nonString.setLength(0);
							// The entry text is size, display size and scale joined by commas; for
							// example, size 12, display size 20 and scale 0 give "12,20,0".
							nonString.appendString(col.size()+",");//type
							nonString.appendString(col.getDisplaySize()+",");//display_size
							nonString.appendString(col.getScale()+"");//scale
							cols.addChild(col.getName(), nonString.toString(), xm.getEvalContext());
							break;
						}
					default : { //Create a JsonList to store the schema into __columns__ field of each table node
							JsonList c = new JsonList();
							c.put("name", col.getName());
							// The "type" key holds col.size(), the same value the -94 layout
							// writes first.
							c.put("type",new Integer(col.size()));
							c.put("display_size",new Integer(col.getDisplaySize()));
							c.put("scale",new Integer(col.getScale()));
							cols.addValue(c);
						}
				}
			}

			markDirty();
			count++;
			// The index SQL comes from the key lists. If it is not null, its update count is
			// added; an update count of 0 leaves the result at 1.
			String createIndexSql = Condition.createIndexSql(tableName, pks);
			if (createIndexSql != null) {
				Statement s=xm.createStatement();
				try {
					count+=s.executeUpdate(createIndexSql);
				} finally {
					s.close();
				}
			}
			return count;
	}

	public final XmlNode getTableNode(XmlTableManager xm, String rpath) throws SQLException{
		FunctionTable table = getFunctionTable(rpath,xm.getEvalContext()
                );
		// Unlike getFunctionTable, this method turns a path with no matching node into an
		// SQLException.
		if (table.getNode()==null){
			throw SqlErrors.create("Failed to find table "+rpath+" in database "+getDatabaseName(),212992);
		}
		return table.getNode();
	}


	public FunctionTable getFunctionTable(String rpath, final EvalContext context)
			throws SQLException {
		// This overload passes true for emptyIfNoXpath.
		return getFunctionTable(rpath, context, true);
	}
	public FunctionTable getFunctionTable(
			String rpath,
			final EvalContext context, boolean emptyIfNoXpath)
			throws SQLException {
			return resolveTable(file, getRootNode(), rpath, context, getReaderPool(), emptyIfNoXpath);
	}

	// Resolves a table path against the root node.
	public static FunctionTable resolveTable(ArchiveNode file, XmlNode root, String rpath,  final EvalContext context, XmlReaderPool readerPool
			, boolean emptyIfNoXpath)
			throws SQLException {
		// Only the first compiled path is examined for the root match, but all the paths are
		// evaluated.
		ExprNode[] paths = XPathUtils.compile(rpath);
		ExprNode path0 = paths[0];
		ExprNode table = path0;
		// A NameNode and then an OpExpr are unwrapped to reach a LocationStep.
		if (table instanceof NameNode)
			table = ((NameNode)table).getOperand();
		if (table instanceof OpExpr)
			table=((OpExpr)table).operand;
		Object f = null;
		if (table instanceof LocationStep) {
			LocationStep ls = (LocationStep) table;
			// If the first step names the root node, or names the file's base name (ignoring case
			// when context.ignoreCase is set), the step is switched to match mode 100001.
			if (root.hasName(
				ls.getStepName(0),context)
				|| (file!=null
				&&DateUtil.equalsMaybeIgnoreCase(file.getBaseName(),
				ls.getStepName(0), context.ignoreCase))) {
				ls.setMatchMode(100001);
			} else {
				switch (root.nextByte()) {
					case -94 :
					case 35 :
						break;
					default :
						break;
				}
			}
		}
		XmlNode subNode= XPathUtils.evaluatePath(
					root,
					paths,
					context, readerPool,emptyIfNoXpath);

		return new FunctionTable(paths, subNode, context);
	}
}

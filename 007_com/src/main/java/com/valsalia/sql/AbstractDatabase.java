package com.valsalia.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.dorlafen.concurrent.BaseResource;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.NameMatcher;
import com.dorlafen.global.ObjectStore;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonPair;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.DocumentSession;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.FilterExpression;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.SingleOpExpr;
import com.valsalia.xml.xpath.TableContext;
import com.valsalia.xml.xpath.XPathUtils;

/**
 * A database backed by one XML document. Tables are resolved as XPath paths against that document,
 * with a lazily built parser cache.
 */
public abstract class AbstractDatabase extends BaseResource implements com.dorlafen.concurrent.DatabaseLock {

   private ObjectStore cacheStore ;
   private ParserPool lazyCache ;
   /** False once the database is initialized; the constructor sets it. */
   protected boolean enabled;

   /**
    * Returns the default root table name.
    */
   protected String getRootTableName() {
      return "database" ;
   }

   protected DocumentSession docSession ;

   /**
    * Get lazy cachestore
    * @return lazy cachestore
    */
   protected ParserPool getCache() {
     
      // Built on first use, from the options the database was opened with.
      if ( lazyCache == null ) {
         ConnectOptions co = options;
         cacheStore = new ObjectStore(0, 16);
         lazyCache = new ParserPool(cacheStore,co);
      }
      
      return lazyCache ;
   }
   
   /**
    * The database stays disabled after initialization.
    */
   protected AbstractDatabase(String user, FileObject file, int wrapMode, int option, ConnectOptions co) throws SQLException{
      super(user, file, wrapMode, option, co, co.baseOption);
      initialize(wrapMode, co);
      this.enabled = false;
   }

   public void close() throws SQLException{
      closeResources();
   }

   /**
    * state is 4 while closing and always returns to 1, even on failure. target and docSession
    * are cleared even if release or close throws; those errors are logged, not rethrown.
    */
   private synchronized void closeResources() throws SQLException{
      try{
         state = 4;

         if ( docSession != null ) {
            try {
               try {
                  docSession.release(target);
               } finally {
                  docSession.close();
               }
            } catch (SQLException ignored) {
               DriverManager.println(ignored.getMessage());
            } finally {
               target = null ;
               docSession = null ;
            }
         }

         if ( cacheStore != null ) {
            cacheStore.clear();
            cacheStore = null;
         }
         
         if ( lazyCache != null ) {
            lazyCache.close();
            lazyCache = null ;
         }
         
      }finally{
         state = 1;
      }
   }

   protected XmlNode getDocument() {
      return docSession.getDocument();
   }

   /**
    * Save document-body of data source.
    * @throws SQLException
    */
   protected synchronized void saveDocument() throws SQLException {
      if ( docSession != null )
         docSession.save(true);
   }

   /** The access mode a table over this database uses it in (DbfTable), set through setPosition. */
   public void setMode(int mode) throws SQLException {
      setPosition(mode);
   }

   /** The pages a table over this database caches (DbfTable's cache size). */
   public abstract int getPageCount();

   /**
    * The user that holds this database at level from holds it at the level to instead, as
    * TableIndexer.changeLockMode moves a table's hold.
    */
   public void setMode(int from, int to) throws SQLException {
      retain();
      release(from, -1);
   }

   /**
    * Set the level of document-body of data source.  
    * @param level
    * @throws SQLException
    */
   public synchronized void setLevel(int level) throws SQLException{
      checkOpen();
      if ( docSession != null )
         docSession.setLevel(level);
   }

   /**
    * Returns 0 when the table exists and bCreateIfNotExist is set, and throws when it exists
    * without that flag. Otherwise it returns 1 plus the index statement's update count; for
    * example, an index statement reporting 2 gives 3.
    */
   protected int createTable(boolean bCreateIfNotExist, 
         Expression tableName, ExprList ecolumns, ExprList[] keys, ConnectOptions co, TableDdlHandler handler) throws SQLException{
      
      TableContext path = findTable(tableName.getText(), handler.getScanOptions());
      if ( path.getRow() == null || path.getRow().isEmptyValue() ) {
         boolean rootNamed = false ;
         // An empty document whose root still has the default name "database" is renamed to the
         // first path step, so the new table becomes the root. An unnamed root is also treated as
         // free.
         if ( getDocument().getContent() == null ) {
            String tname = getDocument().getNameText();
            if ( "database".equals(tname) ) {
               getDocument().setName(
                     new QualifiedName(TableContext
                           .toPath(path.expressions[0])));
               rootNamed = true ;
            } else if ( tname.length() == 0 ) {
               rootNamed = true ;
            }
         }
         
         if ( rootNamed == false ) {
            // A named root that already matches the first step means a root table is in the way.
            if ( XPathUtils.matchesPredicate((Object)getDocument(), (Object)path.expressions[0], path.context) ) {
               throw ExceptionFactory.create("Failed to create table " + TableContext.buildPath(path.expressions, path.expressions.length) + " since there is a root table " + getDocument().getNameText() ,786710);
            }
         }
         
         XmlNode columnValues = null ;
         // Rows of node type -94 hold column definitions directly. Other types get a __columns__
         // child and an empty __rows__ child.
         switch((path.getRow() != null ? path.getRow() : getDocument()).getNodeType()) {
         	case -94 :
         		break ;
         	default :
               columnValues = new XmlNode((byte) 33);
         }

         // With a single-step name the document itself is the table. Otherwise a node is created
         // at the path and the path is evaluated again to find it.
         if ( path.expressions.length == 1 ) {
            path.setRow(getDocument());
         } else {
            XPathUtils.setNodeValue(getDocument(), new LocationStep(path.expressions), 
                  columnValues, handler.getScanOptions(), path.expressions.length - 1);
            path.setRow(XPathUtils.evaluateNodes(getDocument(), path.expressions, handler.getScanOptions(), getCache(), false));
         }
         
         if ( columnValues == null ) {
            columnValues = path.getRow();
         } else {
            path.getRow().appendValue(new JsonPair("__columns__", columnValues));
            XmlNode rowsNode = new XmlNode((byte) 33);
            path.getRow().appendValue(new JsonPair("__rows__", rowsNode));
         }
         
         TextBuffer map = new TextBuffer();

         for ( int j = 0; j < ecolumns.size(); j++ ) {

            ColumnSpec column = (ColumnSpec)ecolumns.get(j);
            switch(path.getRow().getNodeType()) {
            	case -94 :
            		// Each column is stored as "type,displaySize,scale", for example "4,10,0".
            		map.setLength(0);
                  map.append(column.getSqlType() + ",");
                  map.append(column.getDisplaySize() + ",");
                  map.append(column.getScale() + "");
                  columnValues.setAttributeByName(column.getColumnName(), map.toString(), handler.getScanOptions());
                  break ;
            	default : 
            	   JsonObject o = new JsonObject();
                  o.put("name", column.getColumnName());
                  o.put("type", new Integer(column.getSqlType()));
                  o.put("display_size", new Integer(column.getDisplaySize()));
                  o.put("scale", new Integer(column.getScale()));
                  columnValues.appendValue(o);
            }

         }
         
         // The document is saved before any index statement runs.
         saveDocument();

         int u = 1 ;
         String indexSQL = ConstraintDefinition.createIndexSql(tableName, keys);
         if ( indexSQL != null ) {
            Statement s = handler.createStatement();
            try {
               u += s.executeUpdate(indexSQL);
            } finally {
               s.close();
            }
         }

         return u ;
         
      } else if ( bCreateIfNotExist ) {
         return 0 ;
      } else {
         throw ExceptionFactory.create("Failed to create table " + tableName + " because it exists.", 786710);
      }
   }

   /**
    * Finds a table whose name is specified by <tt>tname</tt>.
    * 
    * @param tname The name of the table to be found.
    * @return The table with the specified name.
    * @throws SQLException If there are any errors.
    */

   public final XmlNode findTable(TableDdlHandler handler,String tname) throws SQLException{
      TableContext path = findTable(tname, handler.getScanOptions());

      // Unlike findTable(String, XPathOptions), a missing table is an error here.
      if ( path.getRow() == null ) {
         throw ExceptionFactory.create("Failed to find table " + tname
               + " in database " + getDisplayName(), 212992);
      }

      return path.getRow();
   }

   /**
    * Finds a table whose name is specified by <tt>tname</tt>.
    * @param tname The name of the table to be found.
    * @param ec2 The eval context.
    * @return The table found.
    * @throws SQLException If there are any errors.
    */
   public TableContext findTable(String tname, XPathOptions ec2) throws SQLException{
      return findTable(tname, ec2, true);
   }

   public TableContext findTable(String tname, XPathOptions ec2, boolean strict) throws SQLException{
      return resolveTable(this.target, this.getDocument(), tname, ec2, getCache(), strict);
   }
   
   /**
    * Filter and single-operand wrappers are stripped from the first step. That step is re-kinded
    * when it matches the root node's name or, failing that, the file name, using the context's
    * case option.
    */
   public static TableContext resolveTable(FileObject file, XmlNode node , String tname, XPathOptions ec2, ParserPool cache, boolean strict) throws SQLException{
      com.valsalia.xml.Expression[] p = XPathUtils.compile(tname) ;
      com.valsalia.xml.Expression step1 = p[0] ;
      
      if(step1 instanceof FilterExpression){
         step1 = ((FilterExpression)step1).getExpr() ;
      }
      
      if(step1 instanceof SingleOpExpr) {
         step1 = ((SingleOpExpr)step1).operand;
      }
      
      if(step1 instanceof LocationStep){
         
         LocationStep ls = (LocationStep)step1 ;
         XmlNode root = node ;
         
         if(root.matchesName(ls.getName(), ec2)) {
            ls.setKind(100001);
         } else if( file != null && 
                 NameMatcher.matches(file.getFileName(),ls.getName(),ec2.ignoreCase)) {
            ls.setKind(100001);
         } else {
            switch (root.getNodeType()) {
            case -94:
            case 35:
               break;
            default:
               break;
            }
         }
      }
      
      XmlNode tnode = XPathUtils.evaluateNodes(node,p,ec2,cache, strict);
      return new TableContext(p, tnode, ec2);
   }
}

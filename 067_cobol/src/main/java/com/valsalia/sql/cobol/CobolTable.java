/*
 * Parses a Cobol source file into an ObjectList of declarations with a table-driven LR parser. The
 * three unpacked short tables drive the base parser, CobolScanner supplies tokens through scan,
 * and each reduction goes to the CobolParseActions instance created in initActions. parseFile must
 * open the scanner on a path before parse runs, since scan reads from that scanner.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.BinaryUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.LrParser;
import com.valsalia.parser.ParseSymbol;

import java.sql.SQLException;

public class CobolTable extends LrParser{
  protected static final short[][] PRODUCTION_TABLE=BinaryUtil.unpackTable("");
  protected static final short[][] ACTION_TABLE=BinaryUtil.unpackTable("");
  protected static final short[][] REDUCE_TABLE=BinaryUtil.unpackTable("");

  protected CobolParseActions tableParser;
  @Override
  public short[][] productionTable(){
    return PRODUCTION_TABLE;
  }
  @Override
  public short[][] actionTable(){
    return ACTION_TABLE;
  }

  @Override
  public short[][] reduceTable() {
    return REDUCE_TABLE;
  }

  @Override
  protected void initActions() {
    tableParser=new CobolParseActions();
  }

  @Override
  public ParseSymbol doAction(int act,LrParser context,ObjectStack token,int semId) throws SQLException{
    return tableParser.performAction(act,context,token,semId);
  }

  @Override
  public int startState(){return 0;}
  @Override
  public int startProduction(){return  0;}
  @Override
  public int eofSymbol(){return 0;}
  @Override
  public int errorSymbol(){return 1;}

  ConnectionInfo file;
  CobolScanner reader;
  @Override
  public ParseSymbol scan() throws SQLException{
    try{
      return reader.nextToken();
    }catch(SQLException sqe){
      throw sqe;
    }catch(Exception e){
      throw SQLState.SQLException("Failed to parse Cobol file :"+ e.getMessage(),270336);
    }
  }
  String fileName=null;
  public CobolTable(ConnectionInfo file){
    super();
    this.file=file;
    reader=new CobolScanner(this);
  }
  protected ObjectList parseFile(StorageFile path,int vsamProcessor,int blankWhenZero) throws SQLException {
    try{
      reader.open(path,file,vsamProcessor,blankWhenZero);
      ParseSymbol tree=parse();
      // A null tree yields null rather than an empty list; any exception here, SQLException
      // included, is rewrapped with the path in its message.
      if(tree==null)return null;
      return (ObjectList)tree.value;
    }catch(Exception e){
      throw SQLState.SQLException("Failed to parse Cobol file " + path.toString()+""+e.getMessage(),270336);
    }
  }
}

/*
 * Turns a result set whose first column holds lists of cells into a JSON array of row objects
 * keyed by column names. The constructor keeps the positioned JSON cells that lie within minX to
 * maxX, or else splits plain text into cells. analyze groups rows by mapper in a MapperCache and
 * derives the column names when none were given. buildResult calls analyze and builds one object
 * per row, carrying or merging values from the object built before it.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.DateUtil;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetParser {

	String[] headerNames;
	String[] columnNames;
	boolean hasHeaders;
	boolean keepEmpty;
	boolean trimCells;
	boolean ignoreDirtyRows;
	int offset;
	ObjectArrayList rows;
	
	public ResultSetParser(ResultSet rs, String[] headerNames, String[] columnNames, boolean hasHeaders, boolean keepEmpty,
			boolean trimCells, boolean ignoreDirtyRows) throws SQLException {
		this(rs,headerNames,columnNames,hasHeaders,keepEmpty,trimCells,ignoreDirtyRows,0,Integer.MAX_VALUE);
	}
	
	
	public ResultSetParser(ResultSet rs,String[] headerNames,String[] columnNames,boolean hasHeaders,boolean keepEmpty,boolean trimCells,
			boolean ignoreDirtyRows,int minX,int maxX) throws SQLException {
		// headerNames doubles as columnNames when none are given, so the check below fails only
		// when both are null and the table has no header row.
		if(columnNames==null)
			columnNames = headerNames;
		this.headerNames = headerNames;
		this.columnNames = columnNames;
		this.hasHeaders = hasHeaders;
		
		if(this.columnNames==null && !hasHeaders)
			throw SqlErrors.create("You shoud define column names", 139264);
		this.keepEmpty = keepEmpty;
		this.trimCells = trimCells;
		this.ignoreDirtyRows = ignoreDirtyRows;
		
		
		rs.beforeFirst();
		rows = new ObjectArrayList();
		while(rs.next()) {
			ObjectList row = (ObjectList)rs.getObject(1);
			if(row!=null) {
				int index;
				ObjectArrayList curRow = null;
				Object cell;
				StringBuffer text = null;
				
				// Cells are read until get2 returns the JdbcTypes.LOCK sentinel; any cell that is
				// neither a JsonObject nor text aborts the whole parse.
				for(index=0;(cell=row.get2(index))!=JdbcTypes.LOCK;index++) {
					if(cell instanceof JsonObject) {
						JsonObject cc = (JsonObject)cell;
						float x = cc.getFloatOr("x", 0f);
						float width = cc.getFloatOr("width", 0f);
						// A cell is kept only if it lies wholly inside the range: with minX 0 and
						// maxX 100, x 90 and width 20 ends at 110, so the cell is dropped.
						if(x>=minX && (x+width)<=maxX) {
							if(curRow==null)
								curRow = new ObjectArrayList();
							curRow.append(cell);
						}
					}
					else if(cell instanceof String || cell instanceof StringBuffer) {
						if(text==null)
							text = new StringBuffer();
						else
							text.append(' ');
						
						text.append(cell);
					}
					else
						throw SqlErrors.create("Don't know how to process "+cell, 139264);
				}
				
				// Text is used only when the row kept no positioned cell; the strings, joined with
				// single spaces, are split again on spaces.
				if(text!=null && curRow==null && text.length()>0) {
					String[] values = DateUtil.split(ByteFormatter.replace(text.toString(), "  ", " "), ' ');
					curRow = new ObjectArrayList();
					int max;
					text = new StringBuffer();
					// With at least as many tokens as columns, the leading tokens merge into the
					// first cell so the last n-1 fill the rest: tokens a b c d e with 3 columns
					// give max 3, so cells a b c, d and e.
					if(this.columnNames!=null && values.length>=this.columnNames.length) {
						max = values.length-this.columnNames.length+1;
					}
					else
						max = values.length;
					
					for(index=0;index<max;index++) {
						if(index>0)
							text.append(' ');
						text.append(values[index]);
					}
					curRow.append(text);
					
					if(this.columnNames!=null && values.length>=this.columnNames.length) {
						for(index=values.length-this.columnNames.length+1;index<values.length;index++) {
							curRow.append(values[index]);
						}
					}
				}
				

				if(curRow!=null) {
					rows.append(curRow);
				}
			}
		}
	}
	
	
	
	public JsonArray buildResult() throws SQLException {
		MapperCache cache = analyze();
		JsonArray re = new JsonArray(new ObjectArrayList(this.rows.size()));
		
		JsonObject ob=null;
		
		int[] ms=null;
		// ob and ms hold the object built just before and its mapper's columnValues for this key;
		// they stay set from one key to the next.
		for(int i=0;i<cache.keys.size();i++) {
			for(int m=cache.headerRow;m<this.rows.size();m++) {
				HeaderMapper mapper = cache.getMapper(cache.rowIndexes[m]);
				if(mapper.columns[i]==null)
					continue;
				ObjectArrayList row = (ObjectArrayList)this.rows.get(m);
				JsonObject nn;
				if(mapper.cellIndexes[i]==null && ms==null) {
					nn = new JsonList();
				}
				else
					nn = new JsonObject2();
				
				
				for(int j=0;j<mapper.columns[i].size();j++) {
					
					// x[0] indexes columnNames and x[1..] index cells of the row; two or more
					// cells are joined with spaces, and JSON cells give their text.
					int[] x = mapper.columns[i].getRow(j);
					Object value;
					if(x.length==2) {
						value=row.get(x[1]);
						if(value instanceof JsonObject){
							value = ((JsonObject)value).getString("text");
						}
					}
					else {
						StringBuffer v = new StringBuffer();
						for(int p=1;p<x.length;p++) {
							if(p>1)
								v.append(' ');
							Object thiscell = row.get(x[p]);
							if(thiscell instanceof JsonObject) {
								thiscell = ((JsonObject)thiscell).getString("text");
							}
							v.append(thiscell);
						}
						
						value = v;
					}
					
					nn.putObject(this.columnNames[x[0]], value);
				}
				
				// Columns listed in cellIndexes take the value the previous object had for them.
				if(mapper.cellIndexes[i]!=null && ob!=null) {
					for(int j=0;j<mapper.cellIndexes[i].length;j++) {
						nn.putObject(this.columnNames[mapper.cellIndexes[i][j]], ob.getRaw(this.columnNames[mapper.cellIndexes[i][j]]));
					}
				}
				
				// For columns named by the previous mapper's columnValues, the previous value
				// comes first and the current one, if any, follows after a space: previous "New"
				// and current "York" give "New York".
				if(ms!=null) {
					for(int p=0;p<ms.length;p++) {
						
						StringBuffer buf = new StringBuffer();
						buf.append(ob.getRaw(this.columnNames[ms[p]]));
						Object last = nn.getRaw(this.columnNames[ms[p]]);
						if(last!=null) {
							buf.append(' ');
							buf.append(last);
						}
						nn.putObject(this.columnNames[ms[p]], buf);
					}
				}
				
				re.append(nn);
				ob = nn;
				ms = mapper.columnValues[i];
			}
		}
				
		return re;
	}
	
	
	public MapperCache analyze() throws SQLException {
		String[] lowNames=null;
		if(this.headerNames!=null) {
			lowNames = new String[this.headerNames.length];
			for(int i=0;i<this.headerNames.length;i++) {
				if(this.headerNames[i]!=null)
					lowNames[i] = this.headerNames[i].toLowerCase();
			}
		}
		
		
		MapperCache cache = new MapperCache();
		cache.rowIndexes = new int[this.rows.size()];
		for(int i=0;i<this.rows.size();i++) {
			cache.rowIndexes[i] =cache.findOrAdd((ObjectArrayList)this.rows.get(i));
		}
		
		int off = 0;
		// Neither header nor column names were given, so the cell texts of the first row become
		// the column names.
		if(lowNames==null && this.columnNames==null) {
			if(this.rows.size()<=off) {
				throw SqlErrors.create("Met an empty table with table header "+ValueConverter.toStringValue(this.headerNames, null), 139264);
			}
			ObjectArrayList curRow = (ObjectArrayList)this.rows.get(off);
			// A second row wider than the first marks the first as dirty: it is skipped only when
			// ignoreDirtyRows is set, and otherwise parsing fails.
			if(this.rows.size()>off+1) {
				ObjectArrayList nextRow = (ObjectArrayList)this.rows.get(off+1);
				if(curRow.size()<nextRow.size()) {
					if(!this.ignoreDirtyRows){
						throw SqlErrors.create("The dirty data rows has to be ignore before row "+nextRow, 139264);
					}
					off+=1;
					curRow = nextRow;
				}
			}
			
			this.columnNames = new String[curRow.size()];
			this.headerNames = this.columnNames;
			curRow = (ObjectArrayList)this.rows.get(off);
			for(int i=0;i<curRow.size();i++) {
				JsonObject cell = (JsonObject)curRow.get(i);
				this.columnNames[i] = cell.getString("text");
				if(this.headerNames[i]!=null) {
					if(lowNames==null)
						lowNames = new String[this.columnNames.length];
					lowNames[i] = this.headerNames[i].toLowerCase();
				}
			}
		}
		
		
		HeaderMapper headerMapper = new HeaderMapper(this.rows,cache,this.columnNames,lowNames,off,this.offset,this.hasHeaders,
				this.ignoreDirtyRows);
		if(this.rows.size()-cache.headerRow<1) {
			throw SqlErrors.create("Met an empty table with table header "+ValueConverter.toStringValue(this.headerNames, null), 139264);
		}
		
		
		IntKeyHashMap finished = new IntKeyHashMap();
		// mapColumns runs once for each distinct mapper, met through the rows in order, and the
		// loop stops once every mapper in the cache is done.
		for(int i=cache.headerRow;i<this.rows.size();i++) {
			HeaderMapper mapper = cache.getMapper(cache.rowIndexes[i]);
			if(finished.containsKey(mapper.index))
				continue;
			mapper.mapColumns(cache,headerMapper,lowNames,this.keepEmpty,this.trimCells);
			finished.put(mapper.index, mapper);
			if(finished.size()==cache.mappers.size())
				break;
		}
		

		
		
		return cache;
	}
	
	
	
	
	
	
	
}

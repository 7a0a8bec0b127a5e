/*
 * Finds where header fields sit among positioned cells and lays the table out as row bands crossed
 * by columns. The long constructor picks the header rows and collects header cells per field.
 * fillColumn then places those cells into the MappingSet's parallel lists rowOffsets (bands) and
 * cellOffsets (a Cell array per band), and table and columnRows are flattened from them. build
 * later assigns another matcher's cells to those bands and columns. matchIndex is the text test
 * used throughout, in an exact mode or a containment mode.
 */
package com.dorlafen.table;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.StringCodec;
import com.dorlafen.json.AbstractJsonObject;

import java.sql.SQLException;

public class ColumnMatcher
{
	/**
	 * When created through MappingSet.register, this equals the matcher's position in that set's
	 * matchers list.
	 */
	int columnCount;
	public int size(){
		return table.size();
	}
	private ObjectArrayList table;
	IntRowList[] columnRows;
	int[][] columnValues;
	int[][] columnIndexes;
	/**
	 * The table is sorted first so the band search can resume at the last band found instead of at
	 * 0. A cell fits a band when the band contains it, or overlaps it with the cell's midpoint
	 * strictly inside: offset 10 and length 6 give 13, which fits a band from 12 to 20.
	 * patternMatcher only sizes the arrays, so its columnRows must already exist.
	 */
	void build(MappingSet mappingSet,ColumnMatcher patternMatcher
			,String[] pattern
			,boolean forBlob,boolean enableValue) throws SQLException
	{
		this.columnRows=new IntRowList[patternMatcher.columnRows.length];
		columnValues=new int[patternMatcher.columnRows.length][];
		columnIndexes=new int[patternMatcher.columnRows.length][];
		table.sort();
		int cellIndex;
		int columnIndex=0;
		for (int i=0;i<table.size();i++)
		{
			Cell cell=(Cell)table.get(i);
			for (int j=columnIndex;j<mappingSet.rowOffsets.size();j++)
			{
				Cell columnOffset=(Cell)mappingSet.rowOffsets.get(j);
				if(columnOffset.contains(cell)||(columnOffset.overlaps(cell)
							&&(cell.offset+((float)cell.length)/2>columnOffset.offset
									&&cell.offset+((float)cell.length)/2<columnOffset.offset+columnOffset.length)))
				{
					Cell[] cellRow=(Cell[])mappingSet.cellOffsets.get(j);
					cellIndex=cell.indexIn(cellRow);
					if (cellIndex>=0)
					{
						columnIndex=j;
						if (this.columnRows[columnIndex]==null){
							this.columnRows[columnIndex]=new IntRowList(3);
						}
						addToRow(this.columnRows[columnIndex],cellIndex,i);
						break;
					}
					cell.indexIn(cellRow);
					throw ErrorFactory.create("Failed to locate column "+cell,139264);
				}
			}
		}
		// Bands lacking some pattern columns list the missing ones: with four pattern fields and
		// rows keyed 0 and 2, columnIndexes gets {1, 3}.
		if(forBlob){
			for(int i=0;i<columnRows.length;i++){
				if (this.columnRows[i]!=null && this.columnRows[i].size()<pattern.length)
				{
					this.columnIndexes[i]=new int[pattern.length-columnRows[i].size()];
					cellIndex=0;
					for(int k=0;k<pattern.length;k++){
						if(findRowIndex(columnRows[i],k)<0){
							this.columnIndexes[i][cellIndex]=k;
							cellIndex++;
						}
					}
				}
			}
		}
		if(enableValue){
			for(int i=0;i<columnRows.length;i++){
				if (columnRows[i]!=null && columnRows[i].size()==1){
					columnValues[i]=new int[] {columnRows[i].getRow(0)[0]};
				}
			}
		}
	}
	/**
	 * Only the last row is checked, so (2,5),(2,7),(3,1),(2,9) gives [2,5,7], [3,1] and [2,9].
	 */
	public static void addToRow(IntRowList row,int a,int b){
		if(row.size()>0){
			int[] lastRow=row.getRow(row.size()-1);
			if(lastRow[0]==a){
				row.setRow(row.size()-1,ArrayUtil.appendInt(lastRow,b));
				return;
			}
		}
		row.addPair(a,b);
	}
	public static int findRowIndex(IntRowList row,int value){
		for(int i=0;i<row.size();i++){
			if(row.getRow(i)[0]==value){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Every element of the row is cast to AbstractJsonObject; a cell counts once however many
	 * keywords it matches.
	 */
	protected static int countMatches(int gWordsMode,String[] keywords,ObjectArrayList row3){
		int matches=0;
		for (int i=0;i<row3.size();i++){
			AbstractJsonObject sCell3=(AbstractJsonObject)row3.get(i);
			if(matchIndex(gWordsMode,keywords,sCell3)>=0){
				matches++;
			}
		}
		return matches;
	}
	protected static int matchIndex(int gWordsMode,String[] keywords,AbstractJsonObject sCell3){
		String sCellText=sCell3.getString("text");
		return matchIndex(gWordsMode,keywords,sCellText);
	}
	protected static int matchIndex(int gWordsMode,String[] keywords,int i, AbstractJsonObject sCell3){
		String sCellText=sCell3.getString("text");
		return matchIndex(gWordsMode,keywords,i,sCellText);
	}
	protected static int matchIndex(int gWordsMode,String[] keywords,String sCellText){
		return matchIndex(gWordsMode,keywords,0,sCellText);
	}
	/**
	 * Null or empty text never matches. The text is lowercased and stripped of ®, but keywords are
	 * used as given. Modes 1036 and 1037 need the whole text to equal a keyword ignoring case. Any
	 * other mode accepts a keyword that contains the text, so "date" matches "start date". The
	 * search starts at i, which lets callers step through every match.
	 */
	protected static int matchIndex(int gWordsMode,String[] keywords,int i,String sCellText){
		if(sCellText!=null&&sCellText.length()>0){
			sCellText=sCellText.toLowerCase();
			sCellText=StringCodec.replace(sCellText, "\u00ae", "");
			for (;i< keywords.length;i++)
			{
				switch (gWordsMode){
				case 1036:
				case 1037:
					if (keywords[i].equalsIgnoreCase(sCellText))
					{
						return i;
					}
					break;
				default:
					if (keywords[i].indexOf(sCellText)>=0)
					{
						return i;
					}
					break;
				}
			}
		}
		return -1;
	}
	
	
	
	
	
	public Cell getCell(int i){
		return (Cell)table.get(i);
	}
	public Cell findCell(AbstractJsonObject criteria){
		return findCellIn(table,criteria);
	}
	public static  Cell findCellIn(ObjectArrayList table,AbstractJsonObject criteria){
		if(table!=null){
			for(int i=0;i<table.size();i++){
				Cell cell=(Cell) table.get(i);
				if(cell.matches(criteria)){
					return cell;
				}
			}
		}
		return null;
	}
	/**
	 * Non-JSON values become cells at offset i with length 1 and keep the raw value, so their
	 * position serves as their layout.
	 */
	ColumnMatcher(int colCount,ObjectArrayList row){
		columnCount=colCount;
		table =new ObjectArrayList(row.size());
		for(int i=0;i<row.size();i++){
			Object rowValue=row.get(i);
			Cell cell;
			if(rowValue instanceof AbstractJsonObject){
				cell=new Cell((AbstractJsonObject)rowValue);
			}else{
				cell=new Cell(i,1.0f);
				cell.value=rowValue;
			}
			table.add(cell);
		}
	}
	ColumnMatcher(ObjectArrayList rows,MappingSet mappingSet,String[] columns,String[] pattern,int rowFrom,int rowTo,boolean forBlob,boolean ignoreDirty)throws SQLException{
		if (rowTo<=0){
			rowTo =rows.size();
		}
		// With a pattern and forBlob, the header starts at the first row holding a cell contained
		// in some pattern field.
		if(pattern!=null&&forBlob){
			for(;rowFrom<rowTo;rowFrom++){
				if(countMatches(1081,pattern,(ObjectArrayList)rows.get(rowFrom))>0){
					break;
				}
			}
			if(rowFrom==rowTo){
				throw ErrorFactory.create("Failed to find table header "+Equality.join(pattern, null),139264);
			}
			if(rowFrom>0){
				if(ignoreDirty){
					rows.removeRange(0,rowFrom);
					// Shifting lengths by the same count keeps lengths[i] naming the matcher of
					// rows[i].
					System.arraycopy(mappingSet.lengths,rowFrom,mappingSet.lengths,0,mappingSet.lengths.length-rowFrom);
					rowTo-=rowFrom;
					rowFrom=0;
				}else{
					throw ErrorFactory.create("The dirty data rows has to be ignore before row "+(rowFrom+1),139264);
				}
			}
		}
		IntHashMap recordMatched=new IntHashMap();
		ObjectArrayList valueMatched=new ObjectArrayList();
		IntHashMap valueUnmatched=new IntHashMap();
		int headerLast=rowTo;
		int maxMatched=0;
		int maxMatchedLast=rowFrom;
		// Without a pattern each row is judged alone, since its records are cleared, and the row
		// with the most matches is remembered. If the row that ends the scan matched fewer cells
		// than that best row, the loop reruns just the best row by setting rowTo one past it. For
		// example, with three columns, two recorded fields plus one pending make 3, a whole
		// multiple.
		for(int i=rowFrom;i<rowTo;i++){
			ColumnMatcher columnMatcher=
				mappingSet.getMatcher(mappingSet.lengths[i]);
			int matches=collect(recordMatched,valueMatched,valueUnmatched
				,(ObjectArrayList)rows.get(i)
				,columnMatcher,pattern);
			// the header ends at a row where matched and pending fields fill whole column sets
			if((matches!=0&&(pattern!=null||recordMatched.size()<maxMatched)&&i!=rowTo-1)
					||recordMatched.size()<=0
					||(recordMatched.size()+valueUnmatched.size())%columns.length!=0){
				if(pattern==null){
					recordMatched.clear();
					valueUnmatched.clear();
					if(maxMatched<matches){
						maxMatched=matches;
						maxMatchedLast=i;
					}
				}
			}else{
				if(pattern!=null||matches>=maxMatched){
					headerLast=i;
					break;
				}
				i=maxMatchedLast-1;
				rowTo =i+2;
			}
		}
		// Without a pattern the header end is reported as rowFrom, whichever row the scan stopped
		// at.
		if(pattern==null){
			headerLast=rowFrom;
		}
		mappingSet.headerEnd=headerLast;
		if(recordMatched.size()>0){
			int[] keys=recordMatched.keys();
			for(int i=0;i<keys.length;i++){
				ObjectArrayList valueRecords=
					(ObjectArrayList)recordMatched.get(keys[i]);
				valueRecords.sort();
				// Keys are field indexes, or cell positions when there is no pattern, and the
				// modulo folds them into the column range.
				int columnIndex=keys[i]%columns.length;

				fillColumn(mappingSet.rowOffsets,mappingSet.cellOffsets,columnIndex,valueRecords,columns.length,false);
			}
		}

		if(valueUnmatched.size()>0){
			int[] keys;
			// keys is taken before the passes below clear valueUnmatched, so the final loop covers
			// every field pending after the first scan.
			keys=valueUnmatched.keys();
			int matchedLen=0;
			// Each pass masks already recorded fields with a placeholder name and rereads the
			// header rows from last to first. Passes stop once at most one field is pending or a
			// pass records nothing new.
			while(valueUnmatched.size()>1 && matchedLen<recordMatched.size()){
				matchedLen=recordMatched.size();
				valueUnmatched.clear();
				String[] fields=(String[])ArrayUtil.copyArray(pattern);
				// mask the fields already matched before matching the header rows again
				resetFields:{
					int[] matchedKeys=recordMatched.keys();
					for(int i=0;i<matchedKeys.length;i++){
						fields[matchedKeys[i]]="__X_";
					}
				}
				for(int i=headerLast-1;i>=rowFrom;i--){
					collect(recordMatched,valueMatched,valueUnmatched
						,(ObjectArrayList)rows.get(i)
						,mappingSet.getMatcher(mappingSet.lengths[i])
						,fields);
				}
			}
			for(int i=0;i<keys.length;i++){
				ObjectArrayList valueRecords=
					(ObjectArrayList)recordMatched.get(keys[i]);
				// A field still unrecorded falls back to its pending cells. allWanted is set for
				// the first key and whenever more fields are recorded than were pending.
				if(valueRecords==null){
					valueRecords=(ObjectArrayList)
						valueUnmatched.get(keys[i]);
				}
				valueRecords.sort();
				int columnIndex=keys[i];
				fillColumn(mappingSet.rowOffsets
					,mappingSet.cellOffsets
					,columnIndex,valueRecords
					,pattern.length
					,recordMatched.size()-keys.length>0||i==0);
			}
		}
		table=new ObjectArrayList();

		table =new ObjectArrayList(mappingSet.rowOffsets.size()*columns.length);
		columnRows=new IntRowList[mappingSet.rowOffsets.size()];
		// For every filled slot, each band's IntRowList gets a pair of the cell's table index and
		// its column; empty slots are skipped.
		for(int i=0;i<mappingSet.rowOffsets.size();i++){
			columnRows[i]=new IntRowList(columns.length);
			Cell[] rowColumnValueCell=
				(Cell[])mappingSet.cellOffsets.get(i);
			for(int j=0;j<rowColumnValueCell.length;j++){
				if(rowColumnValueCell[j]!=null){
					columnRows[i].addPair(table.size(),j);
					table.add(rowColumnValueCell[j]);
				}
			}
		}
	}
	/**
	 * rows and cells are kept in step, one band per Cell array, and range is the column to fill.
	 * Records should be sorted, since each search resumes at the band of the previous placement.
	 * The first record creates one very long band starting at zero, or at its own offset if that
	 * is negative.
	 */
	public void fillColumn(ObjectArrayList rows,ObjectArrayList cells
			,int range,ObjectArrayList records,int columnCount,boolean allWanted){
		int startRow=0;
		for(int i=0;i<records.size();i++){
			Cell cell2=(Cell)records.get(i);
			if(rows.size()==0){
				rows.add(new Cell(cell2.offset<0.0f?cell2.offset:0.0f,3.2767E08f));
				cells.add(new Cell[columnCount]);
			}
			for(int j =startRow;j<rows.size();j++){
				Cell rowRange=(Cell)rows.get(j);
				if(rowRange.contains(cell2)){
					Cell[] cellRow=(Cell[])cells.get(j);
					// Without allWanted, an overlapping newcomer replaces the present cell unless
					// it is shorter. A non-overlapping newcomer splits the band at its offset: a
					// band at 0 of length 100 with a newcomer at 40 becomes [0,40) and [40,100),
					// and the newcomer goes into the new band's empty array.
					if(cellRow[range]!=null){
						if(allWanted){
							// keep the present cell unless either cell crosses into a neighbouring column
							if((range>0&&cell2.offset<cellRow[range-1].offset+cellRow[range-1].length-0.0001f)
									||(range<columnCount-1&&cell2.offset+cell2.length>=cellRow[range+1].offset+0.0001f)
									||((range<=0||!(cellRow[range].offset<cellRow[range-1].offset+cellRow[range-1].length-0.0001f))
										&&(range>=columnCount-1||!(cellRow[range].offset+cellRow[range].length>=cellRow[range+1].offset+0.0001f))
										&&cell2.length<cellRow[range].length)){
								// A newcomer that crosses a neighbouring column's cell is dropped.
								// Otherwise it replaces a present cell that crosses one, or one no
								// longer than itself. The 0.0001 tolerance keeps edges that merely
								// touch from counting as crossing.
								continue;
							}
						}else if(cellRow[range].overlaps(cell2)){
							if(cell2.length<cellRow[range].length){
								continue;
							}
						}else{
							int indexReplica=j+1;
							rows.insert(indexReplica,
								new Cell(cell2.offset,
									rowRange.offset+rowRange.length-cell2.offset));
							cellRow=new Cell[columnCount];
							cells.insert(indexReplica, cellRow);
							rowRange.length=cell2.offset-rowRange.offset;
							j=indexReplica;
						}
					}
					cellRow[range]=cell2;
					startRow=j;
					break;
				}
			}
		}
	}
	/**
	 * Returns how many cells of the row matched some field. With no fields, position j is the
	 * field. Otherwise an exact match records the cell under its field. Failing that, each
	 * unrecorded field whose name contains the text gets the cell as pending, and a cell fitting
	 * exactly one field is recorded for it. With {"start date","amount"} a "date" cell is recorded
	 * under 0; with {"start date","end date"} it stays pending for both.
	 */
	public int collect(IntHashMap recordFields,ObjectArrayList valueRecordsToFill
			, IntHashMap pendingFieldsToRevise
			, ObjectArrayList rowRecords ,ColumnMatcher columnMatcher
			, String[] fields){
		int matched=0;
		for (int j=0;j<rowRecords.size();j++){
			Object record3=rowRecords.get(j);
			int indexFieldOfSameName;
			if(fields==null){
				indexFieldOfSameName=j;
			}else{
				indexFieldOfSameName=matchIndex(1037,fields
					,(AbstractJsonObject)record3);
			}
			if(indexFieldOfSameName>=0)
			{
				ObjectArrayList valueRecords;
				matched++;
				if((valueRecords= (ObjectArrayList) 
						recordFields.get(indexFieldOfSameName))==null
							){
					valueRecords=new ObjectArrayList();
					recordFields.put(indexFieldOfSameName, valueRecords);
				}
				if(record3 instanceof AbstractJsonObject){
					attach(valueRecords, (AbstractJsonObject) record3, false);
					markRows(pendingFieldsToRevise, (AbstractJsonObject)record3);
				}else{
					Cell cell=new Cell(indexFieldOfSameName,1.0f);
					cell.value=record3;
					valueRecords.add(cell);
				}
			}else{
				AbstractJsonObject record=(AbstractJsonObject)record3;
				int matchedFields=0;
				int xStart=-1;
				// a record that fits exactly one field is taken for that field
				for(int indexInTemplate=0;(indexInTemplate = matchIndex(
					1081,fields,indexInTemplate ,record))>= 0;indexInTemplate++){
					matchedFields++;
					if(matchedFields==1){
						xStart =indexInTemplate;
						matched++;
					}
					if(
						recordFields.get(indexInTemplate)==null){
						ObjectArrayList unmatchedColumnRecords;
						if((unmatchedColumnRecords=
							(ObjectArrayList)pendingFieldsToRevise.get(
										indexInTemplate))==null){
							unmatchedColumnRecords=new ObjectArrayList();
							pendingFieldsToRevise.put(
									indexInTemplate,unmatchedColumnRecords);
						}
						attach(unmatchedColumnRecords, record
								, false);	
					}
				}
				if(matchedFields==1){
					// The field's own pending list is dropped because the cell now settles that
					// field. markRows then removes the cell from the other fields' pending lists.
					pendingFieldsToRevise.remove(xStart);

					ObjectArrayList valueRecords=
						((ObjectArrayList)recordFields.get(xStart));
					if(valueRecords==null){
						valueRecords=new ObjectArrayList();
						recordFields.put(xStart, valueRecords);
					}
					attach(valueRecords, record, false);
					markRows(pendingFieldsToRevise, record);
				}
			}
		}
		return matched;
	}
	
	private static void markRows(IntHashMap valueUnmatched,AbstractJsonObject criteria)
	{
		int[] keys=valueUnmatched.keys();
		for(int l=0;l<keys.length;l++){
			attach((ObjectArrayList)valueUnmatched.get(keys[l]),criteria,true);
		}
	}
	/**
	 * Without delWhenMatches, a cell that Cell.find reports in mode 2 gains the criteria's text,
	 * turning its value into a list of texts, and if none is found a new Cell is added. With
	 * delWhenMatches, the cell found in mode 16 is removed and nothing is added.
	 */
	private static void attach(ObjectArrayList valueRecords,AbstractJsonObject criteria
			,boolean delWhenMatches){
		
		Cell cell=Cell.find(
			(delWhenMatches?16:2)
			,valueRecords,criteria);
		if(cell!=null){
			if(delWhenMatches){
				valueRecords.removeObject(cell);
			}else{
				ObjectArrayList mergedRecord;
				if(cell.value instanceof ObjectArrayList){
					mergedRecord=(ObjectArrayList)cell.value;
				}else{
					mergedRecord=new ObjectArrayList();
					mergedRecord.add(cell.value);
					cell.value=mergedRecord;
				}
				mergedRecord.add(criteria.getString("text"));
			}
		}else if(!(delWhenMatches)
				){
			valueRecords.add(new Cell(criteria));
		}
	}
	/**
	 * Sizes must be equal. Each JSON element must match the cell at its index in the given mode,
	 * while any other element is accepted as it is.
	 */
	public boolean matches(int mode,ObjectArrayList udf){
		if(size()==udf.size()){
			int matches=0;
			for(int i=0;i<udf.size();i++){
				Object obj3=udf.get(i);
				if(obj3 instanceof AbstractJsonObject){
					if(!getCell(i).matchesInMode(mode,(AbstractJsonObject)obj3)){
						return false;
					}
					matches++;
				}else{
					matches++;
				}
			}
			return matches==udf.size();
		}
		return false;
	}
}

/*
 * Turns result-set rows, each holding a list of positioned text items or plain strings in column
 * 1, into cell lists and then into a JSON array of row values keyed by header names. The
 * constructor filters and tokenizes each row; prepareTable settles the headers and builds a
 * TableLayout of RowState entries that map cells to headers; buildJson walks that layout and
 * carries values over from the previous row where the layout asks for it.
 */
package com.dorlafen.table;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IndexMap;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonArray2;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.JsonObject3;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetTable
{
  ObjectArrayList rows;
  String[] columns;
  String[] headers;
  boolean allowEmptyHeader, trimValues, mergeCells, ignoreDirtyRows;
  int minX;

  public ResultSetTable (ResultSet resultSet, String[] columns, String[] headers, boolean allowEmptyHeader,
    boolean trimValues, boolean mergeCells, boolean ignoreDirtyRows) throws SQLException
  {
    this (resultSet, columns, headers, allowEmptyHeader, trimValues, mergeCells, ignoreDirtyRows, 0, Integer.MAX_VALUE);
  }

  public ResultSetTable (ResultSet resultSet, String[] columns, String[] headers, boolean allowEmptyHeader,
    boolean trimValues, boolean mergeCells, boolean ignoreDirtyRows, int minX, int maxX) throws SQLException
  {
    // Headers fall back to column names; with neither, only allowEmptyHeader lets construction go
    // on.
    if (headers == null)
      headers = columns;
    this.columns = columns;
    this.headers = headers;
    this.allowEmptyHeader = allowEmptyHeader;
    if (this.headers == null && !allowEmptyHeader)
      throw ErrorUtil.create ("You shoud define column names", 139264);
    this.trimValues = trimValues;
    this.mergeCells = mergeCells;
    this.ignoreDirtyRows = ignoreDirtyRows;
    this.minX = minX;
    // beforeFirst needs a scrollable result set; every row is read from the start.
    resultSet.beforeFirst ();
    rows = new ObjectArrayList ();
    while (resultSet.next ())
    {
      IndexedList row = (IndexedList) resultSet.getObject (1);
      if (row != null)
      {
        Object v;
        ObjectArrayList chars = null;
        StringBuffer sLine = null;
        for (int i = 0; (v = row.getLong (i)) != Sentinels.END; i++)
          if (v instanceof JsonObject2)
          {
            JsonObject2 item = (JsonObject2) v;
            float x = item.getFloatOr ("x", 0);
            float w = item.getFloatOr ("width", 0);
            // Keeps an item only if its whole span lies within [minX, maxX], with missing x or
            // width counted as 0; e.g. minX 10, maxX 200, x 190 and width 20 end at 210, so the
            // item is dropped.
            if (x >= minX && x + w <= maxX)
            {
              if (chars == null)
                chars = new ObjectArrayList ();
              chars.add (v);
            }
          }
          else if (v instanceof String || v instanceof StringBuffer)
          {
            if (sLine == null)
              sLine = new StringBuffer ();
            else
              sLine.append (' ');
            sLine.append (v);
          }
          else
            throw ErrorUtil.create ("Don't know how to process " + v, 139264);
        // The space-joined text line is used only when no positioned item was kept; an empty line
        // yields no cells.
        if (sLine != null && chars == null)
        {
          if (sLine.length () > 0)
          {
            String[] tokens = StringUtil.split(Strings.replaceAll (sLine.toString (), "  ", " "), ' ');
            chars = new ObjectArrayList ();
            StringBuffer fName = new StringBuffer ();
            int end = tokens.length;
            // With n headers, the last n-1 tokens become their own cells and all earlier tokens
            // join into the first cell, e.g. 3 headers and tokens John Smith 42 NY give "John
            // Smith", "42", "NY"; with fewer tokens than headers, the whole line is one cell.
            if (this.headers != null && tokens.length >= this.headers.length)
              end -= this.headers.length - 1;
            for (int i = 0; i < end; i++)
            {
              if (i > 0)
                fName.append (' ');
              fName.append (tokens[i]);
            }
            chars.add (fName);
            if (this.headers != null && tokens.length >= this.headers.length)
              for (int i = tokens.length - this.headers.length + 1; i < tokens.length; i++)
                chars.add (tokens[i]);
          }
        }
        if (chars != null)
          rows.add (chars);
      }
    }
  }

  public JsonArray2 buildJson () throws SQLException
  {
    TableLayout layout = prepareTable ();

    JsonArray2 result = new JsonArray2 (new ObjectArrayList (rows.size ()));
    JsonObject2 prev = null;
    int[] pHeaderNums = null;
    // i indexes the per-layout arrays of every RowState; for each i, the data rows from
    // layout.firstRow are visited in order, and prev and pHeaderNums carry over between
    // consecutive emitted objects.
    for (int i = 0; i < layout.rows.size (); i++)
      for (int r = layout.firstRow; r < rows.size (); r++)
      {
        RowState rs = layout.stateAt (layout.rowOrder[r]);
        // A row whose state has no cell sources for i emits nothing and leaves prev unchanged.
        if (rs.cellSources[i] == null)
          continue;
        ObjectArrayList row = (ObjectArrayList) rows.getChecked (r);
        JsonObject2 obj = null;
        // A JsonArray is used when no extra columns are set for i and the previous row left no
        // columns to prefix; otherwise a JsonObject3 is used.
        if (rs.extraColumns[i] == null && pHeaderNums == null)
          obj = new JsonArray ();
        else
          obj = new JsonObject3 ();
        for (int j = 0; j < rs.cellSources[i].size (); j++)
        {
          // info[0] is the header index and the rest are cell indexes, joined with spaces when
          // more than one, e.g. {2, 3, 4} puts cells 3 and 4 under headers[2].
          int[] info = rs.cellSources[i].getRange (j);
          Object text;
          if (info.length == 2)
          {
            text = row.getChecked (info[1]);
            if (text instanceof JsonObject2)
              text = ((JsonObject2) text).getString ("text");
          }
          else
          {
            StringBuffer sb = new StringBuffer ();
            for (int k = 1; k < info.length; k++)
            {
              if (k > 1)
                sb.append (' ');
              Object x = row.getChecked (info[k]);
              if (x instanceof JsonObject2)
                x = ((JsonObject2) x).getString ("text");
              sb.append (x);
            }
            text = sb;
          }
          obj.putJsonValue (headers[info[0]], text);
        }
        // Extra columns copy the previous object's value for the same header.
        if (rs.extraColumns[i] != null && prev != null)
          for (int c = 0; c < rs.extraColumns[i].length; c++)
            obj.putJsonValue (headers[rs.extraColumns[i][c]],
              prev.getRawValue (headers[rs.extraColumns[i][c]]));

        // pHeaderNums is set only together with prev, so prev is non-null here; each listed column
        // becomes the previous value, then a space and this row's value when present.
        if (pHeaderNums != null)
        {
          for (int j = 0; j < pHeaderNums.length; j++)
          {
            StringBuffer sb = new StringBuffer ();
            sb.append (prev.getRawValue (headers[pHeaderNums[j]]));
            Object v = obj.getRawValue (headers[pHeaderNums[j]]);
            if (v != null)
            {
              sb.append (' ');
              sb.append (v);
            }
            obj.putJsonValue (headers[pHeaderNums[j]], sb);
          }
        }
        result.add (obj);
        prev = obj;
        pHeaderNums = rs.columnIndexes[i];

      }
    return result;
  }

  public TableLayout prepareTable () throws SQLException
  {
    String[] lowcaseColmns = null;
    if (columns != null)
    {
      lowcaseColmns = new String[columns.length];
      for (int i = 0; i < columns.length; i++)
        if (columns[i] != null)
          lowcaseColmns[i] = columns[i].toLowerCase ();
    }
    TableLayout layout = new TableLayout ();
    layout.rowOrder = new int[rows.size ()];
    // rowOrder maps each data row to the index addRow returned for its state.
    for (int i = 0; i < rows.size (); i++)
      layout.rowOrder[i] = layout.addRow ((ObjectArrayList) rows.getChecked (i));

    int firstRow = 0;
    // Without column names, headers come from the "text" of the first row; if the second row has
    // more cells, the first row is treated as dirty, skipped when ignoreDirtyRows is set and an
    // error otherwise.
    if (lowcaseColmns == null && this.headers == null)
    {
      if (rows.size () <= firstRow)
        throw ErrorUtil.create ("Met an empty table with table header " +
          ValueConverter.toStringValue (this.headers, null), 139264);
      ObjectArrayList firstLine = (ObjectArrayList) rows.getChecked (firstRow);
      if (rows.size () > firstRow + 1)
      {
        ObjectArrayList secondLine = (ObjectArrayList) rows.getChecked (firstRow + 1);
        if (firstLine.size () < secondLine.size ())
        {
          if (!ignoreDirtyRows)
            throw ErrorUtil.create ("The dirty data rows has to be ignore before row " + secondLine,
              139264);
          firstRow++;
          firstLine = secondLine;
        }
      }
      this.headers = new String[firstLine.size ()];
      this.columns = this.headers;
      lowcaseColmns = new String[this.columns.length];
      ObjectArrayList row = (ObjectArrayList) rows.getChecked (firstRow);
      for (int i = 0; i < row.size (); i++)
      {
        JsonObject2 item = (JsonObject2) row.getChecked (i);
        this.headers[i] = item.getString ("text");
        // columns now refers to the headers array, so the lowercase names come from header text.
        if (columns[i] != null)
          lowcaseColmns[i] = columns[i].toLowerCase ();
      }
    }
    RowState firstRowValue = new RowState (rows, layout, headers, lowcaseColmns, firstRow, minX, allowEmptyHeader,
      ignoreDirtyRows);
    if (rows.size () - layout.firstRow < 1)
      throw ErrorUtil.create ("Met an empty table with table header " +
        ValueConverter.join (this.columns, null), 139264);

    IndexMap visitedRows = new IndexMap ();
    for (int r = layout.firstRow; r < rows.size (); r++)
    {
      RowState rs = layout.stateAt (layout.rowOrder[r]);
      // Each distinct rowKey is resolved once against the header-row state; the scan stops as soon
      // as the number of resolved keys equals the layout's header-row count.
      if (visitedRows.containsKey (rs.rowKey))
        continue;
      rs.resolve (layout, firstRowValue, lowcaseColmns, trimValues, mergeCells);
      visitedRows.put (rs.rowKey, rs);
      if (visitedRows.size () == layout.headerRows.size ())
        break;
    }
    return layout;

  }
}

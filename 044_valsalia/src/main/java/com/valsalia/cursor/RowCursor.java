/*
 * Serves row numbers from a source stack, top entry first: each entry's state is pushed onto a
 * pending stack, and reset pops it and loads the next entry only once pending is empty.
 */
package com.valsalia.cursor;

import com.valsalia.global.IntStack;
import com.valsalia.global.ObjectStack;

/**
 * <p>行访问器：从源栈中由后向前逐个取出行号，仅当待处理栈为空时才装入下一行</p>
 */
public final class RowCursor
{
  private ObjectStack source;
  private IntStack pending;
  private int position;

  public RowCursor(ObjectStack source)
  {
    this.source = source;
    pending = new IntStack();
    // Starts at the last index and counts down to 0.
    position = source.size() - 1;
    loadNext();
  }

  private void loadNext()
  {
    if (hasMore() && position >= 0)
    {
      ParseResult entry = (ParseResult)source.get(position--);
      addRow(entry.state);
    }
  }

  public void addRow(int row)
  {
    pending.push(row);
  }

  public boolean hasMore()
  {
    return pending.isEmpty();
  }

  public int size()
  {
    return pending.peek();
  }

  public void reset()
  {
    pending.pop();
    loadNext();
  }
}

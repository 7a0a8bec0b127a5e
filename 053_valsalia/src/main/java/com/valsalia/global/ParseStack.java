package com.valsalia.global;

/**
 * The LR parser's stack of grammar symbols (parser.ParseItem), bottom first: the parser pushes
 * and pops, and the rule actions (SqlActionMapper) read the items of a rule by their index.
 */
public class ParseStack {

  private final ObjectList items = new ObjectList();

  public void push(Object item) {
    items.add(item);
  }

  public Object pop() {
    return items.removeAt(items.size() - 1);
  }

  /** The item at index, 0 the bottom one. */
  public Object get(int index) {
    return items.get(index);
  }

  public int size() {
    return items.size();
  }
}

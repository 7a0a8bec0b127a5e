/*
 * Base of the nodes that present document parts as JSON lists. Each node builds a cached list of
 * its children lazily, and edits made through insertChild, updateChild and removeChild are
 * mirrored into that cache only once it exists. Subclasses supply the wrapped object and the child
 * operations countChildren, childAt, createChild and deleteAt; the defaults describe a node with
 * no children. mergeValue and mergeList reconcile a node's children against an incoming value, and
 * mergeChildren copies children between two nodes under bit flags.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SeedSource;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.AbstractJsonObject;
import com.dorlafen.json.JsonValue;

import java.sql.SQLException;

public abstract class NodeBase extends JsonList {
    /**
     * Free flag bits set by subclasses; the row and cell-group nodes both set bit 1.
     */
    private int flags;

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Guards idCounter so that two threads constructing nodes at once do not read the same counter
     * value.
     */
    private static final transient Object LOCK = new Object();
    // ids start from a non-negative seed
    private static transient int idCounter = (int) SeedSource.now() & 0x7fffffff;

    /**
     * Resets to 0 at Integer.MAX_VALUE before incrementing, so ids stay in 1..Integer.MAX_VALUE
     * and never go negative, but ids issued after the reset can repeat earlier ones.
     */
    public static int nextId() {
        synchronized (LOCK) {
            if (idCounter == Integer.MAX_VALUE) {
                idCounter = 0;
            }

            return ++idCounter;
        }
    }

    /**
     * Taken once per instance from the shared counter during construction.
     */
    private int id = nextId();

    /**
     * Bits for the mode of mergeChildren, which tests them as the literals 1, 2, 4 and 8.
     */
    protected static final int MERGE_EXISTING = 1;
    protected static final int APPEND_EXTRA = 2;
    protected static final int REMOVE_EXTRA = 4;
    protected static final int CLEAR_EXTRA = 8;

    public int getId() {
        return this.id;
    }

    protected abstract Object getWrapped();

    public NodeBase() {
        // Starts with no item list so that getItems can build it on first use.
        super((ObjectArrayList) null);
    }

    @Override
    public Object getItems() {
        // The first call creates the list and lets applyTo fill it from the wrapped object; later
        // calls return the same cached list, which notifyChange keeps in step.
        if (super.getItems() == null) {
            this.setItems(new ObjectArrayList());
            this.applyTo((AbstractObjectList) this.getItems());
        }

        return super.getItems();
    }

    /**
     * Hook for subclasses to seed the cached list; the base node adds nothing.
     */
    public void applyTo(AbstractObjectList list) {
    }

    protected void notifyChange(int event, int index, Object value) {
        // Uses super.getItems so the check does not itself build the cache; an unbuilt cache is
        // later filled fresh from the wrapped object.
        if (super.getItems() != null) {
            dispatchChange((AbstractObjectList) this.getItems(), event, index, value);
        }

    }

    // 68 inserts, 71 replaces and 72 removes the cached item at the index
    protected static void dispatchChange(AbstractObjectList list, int event, int index, Object value) {
        if (list != null) {
            switch (event) {
                case 68:
                    list.insert(index, value);
                    break;
                case 71:
                    // For a replace, value is the parent node, and the refreshed child at the
                    // index is fetched from it rather than stored directly.
                    list.set(index, ((NodeBase) value).getChild(index));
                    break;
                case 72:
                    list.removeAt(index);
            }
        }

    }

    /**
     * Returns the new child, or null when the subclass creates none; only a non-null child is
     * mirrored into the cache.
     */
    public JsonValue insertChild(int index, Object value, RenderContext context, String format) throws SQLException {
        NodeBase child = this.createChildAt(index, value, context, format);
        if (child != null) {
            this.notifyChange(68, index, child);
        }

        return child;
    }

    /**
     * A missing child is created and always counted as one change; an existing child is merged,
     * and its cache slot is replaced only when the merge reports changes.
     */
    public int updateChild(int index, Object value, RenderContext context, String format) throws SQLException {
        NodeBase child = this.getChild(index);
        if (child == null) {
            NodeBase created = this.createChildAt(index, value, context, format);
            if (created != null) {
                this.notifyChange(68, index, created);
            }

            return 1;
        } else {
            int changed = child.mergeValue(value, context, format);
            if (changed > 0) {
                this.notifyChange(71, index, this);
            }

            return changed;
        }
    }

    /**
     * Removes from the wrapped object first, then drops the same index from the cache.
     */
    public void removeChild(int index) throws SQLException {
        this.removeAt(index);
        this.notifyChange(72, index, this);
    }

    /**
     * A wrapping node is unwrapped and merged by its underlying object. Only list nodes react: a
     * JsonList goes to mergeList, an array has createChildAt called for each element at its own
     * index and reports 1, and a MultiValueNode with more than one child takes a non-JSON scalar
     * coerced by format. Every other case reports 0.
     */
    public int mergeValue(Object value, RenderContext context, String format) throws SQLException {
        if (value instanceof NodeBase) {
            return this.mergeValue(((NodeBase) value).getWrapped(), context, format);
        } else {
            int result = 0;
            if (this.isList()) {
                if (value instanceof JsonList) {
                    return this.mergeList((JsonList) value, context, format);
                }

                if (value instanceof Object[]) {
                    Object[] values = (Object[]) value;

                    for (int i = 0; i < values.length; ++i) {
                        this.createChildAt(i, values[i], context, format);
                    }

                    return 1;
                }

                if (this instanceof MultiValueNode && this.getChildCount() > 1 && value != null && !(value instanceof AbstractJsonObject)) {
                    return ((MultiValueNode) this).mergeScalar(Equality.coerce(value, format), context, format);
                }
            }

            return result;
        }
    }

    /**
     * Walks target and source together, resyncing on one-item differences by looking one step
     * ahead. Example with children [A, B, C] against [A, X, B, C]: A matches and is skipped; at B,
     * the next child C matches neither X nor B, but B equals the next source item, so X is
     * inserted at index 1 and both X and B are consumed; C is then updated in place. Returns the
     * summed change count.
     */
    private int mergeList(JsonList list, RenderContext context, String format) throws SQLException {
        int changed = 0;
        int source = 0;

        int target;
        for (target = 0; target < this.getChildCount() && source < list.size(); ++target) {
            boolean update = false;
            // When the sizes already match, or at the last child, the pair is simply updated in
            // place.
            if (target != this.getChildCount() - 1 && this.getChildCount() != list.size()) {
                NodeBase current = this.getChild(target);
                if (current.equals(list.get(source))) {
                    ++source;
                } else {
                    NodeBase next = this.getChild(target + 1);
                    // The next child matches the next item, so the current pair is treated as an
                    // in-place change.
                    if (source + 1 < list.size() && next.equals(list.get(source + 1))) {
                        update = true;
                    } else if (next.equals(list.get(source))) {
                        this.removeChild(target);
                        ++source;
                    } else if (source + 1 < list.size() && current.equals(list.get(source + 1))) {
                        this.insertChild(target, list.get(source), context, format);
                        ++target;
                        source += 2;
                        ++changed;
                    } else {
                        update = true;
                    }
                }
            } else {
                update = true;
            }

            if (update) {
                changed += this.updateChild(target, list.get(source), context, format);
                ++source;
            }
        }

        // Children left over past the source are kept but merged with null, not removed.
        while (target < this.getChildCount()) {
            changed += this.updateChild(target, null, context, format);
            ++target;
        }

        // Source items left over are appended after the last child, each counted as one change.
        while (source < list.size()) {
            this.insertChild(target, list.get(source), context, format);
            ++target;
            ++changed;
            ++source;
        }

        return changed;
    }

    public abstract AbstractJsonObject toJson();

    public abstract int write(RenderContext context) throws SQLException;

    public abstract String getText();

    /**
     * Returns an empty string when there is no child at the index.
     */
    protected String childText(int index) {
        NodeBase child = this.getChild(index);
        return child == null ? "" : child.getText();
    }

    /**
     * List nodes override this to true; otherwise mergeValue ignores JsonList and array input.
     */
    protected boolean isList() {
        return false;
    }

    /**
     * getChildCount, getChild, createChildAt and removeAt are what the merge code calls; they
     * delegate to the overridable countChildren, childAt, createChild and deleteAt.
     */
    public int getChildCount() {
        return this.countChildren();
    }

    public NodeBase getChild(int index) {
        return this.childAt(index);
    }

    protected NodeBase createChildAt(int index, Object value, RenderContext context, String format) throws SQLException {
        return this.createChild(index, value, context, format);
    }

    protected void removeAt(int index) throws SQLException {
        this.deleteAt(index);
    }

    public int countChildren() {
        return 0;
    }

    public NodeBase childAt(int index) {
        return null;
    }

    protected NodeBase createChild(int index, Object value, RenderContext context, String format) throws SQLException {
        return null;
    }

    protected void deleteAt(int index) throws SQLException {
    }

    // copies the children of source into target as selected by the merge flags
    protected static int mergeChildren(int mode, NodeBase target, NodeBase source, RenderContext context, String format) throws SQLException {
        int targetCount = target.getChildCount();
        int sourceCount = source.getChildCount();
        int offset = 0;
        int merged = 0;
        if ((mode & 1) != 0) {
            merged = sourceCount > targetCount ? targetCount : sourceCount;

            for (int i = 0; i < merged; ++i) {
                target.getChild(i).mergeValue((Object) source.getChild(i), context, format);
            }
        } else {
            offset = targetCount;
        }

        int i;
        if (merged < sourceCount) {
            if ((mode & 2) != 0) {
                for (i = merged; i < sourceCount; ++i) {
                    target.createChildAt(offset + i, source.getChild(i), context, format);
                }
            }
        } else {
            // Equal counts leave nothing extra on either side.
            if (merged == targetCount) {
                return sourceCount;
            }

            if ((mode & 4) != 0) {
                for (i = targetCount - 1; i >= merged; --i) {
                    target.removeAt(i);
                }
            } else if ((mode & 8) != 0) {
                for (i = targetCount - 1; i >= merged; --i) {
                    target.getChild(i).mergeValue((Object) null, context, format);
                }
            }
        }

        return sourceCount;
    }
}

/*
 * A list that keeps its early elements as plain objects. Once its size exceeds slotCount, it wraps
 * each newly stored Serializable element in a CachedHandle backed by an ObjectStore. The refs
 * array registers at most slotCount handles, indexed by position modulo slotCount. When another
 * handle takes a slot, the previous one is released, so only a bounded set stays registered. Reads
 * unwrap handles. removeObject and removeRange release the handles they drop, and release closes
 * the store only when this list created it. A memory-only configuration turns wrapping off.
 */
package com.valsalia.storage;

import com.dorlafen.global.WorkerPool;
import com.dorlafen.global.Context;
import com.dorlafen.global.Copyable;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.ArrayUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class WeakRefList extends ObjectListBase implements Copyable, Serializable
{
    private static final long SERIAL_VERSION = 1L;
    protected transient Object[] elements; //plain objects or Handles
    protected transient Handle[] refs; //Handle
    private transient StorageConfig config;

    /**
     * Elements are stored plain until size exceeds this count; it is also the cap on refs length
     * and the modulus for its slots.
     */
    private transient int slotCount;
    private transient WorkerPool context;
    private transient ObjectStore holder;
    /**
     * True only when the constructor created holder itself, so release closes only a store this
     * list owns; copies share the holder without owning it.
     */
    private transient boolean ownsHolder;

    @Override
    protected void finalize()
    {
        release();
    }

    /**
     * Also reached from finalize, so it may run after an explicit call; the second pass finds
     * holder null and closes nothing.
     */
    public void release()
    {
        config = null;
        if (elements != null)
        {
            elements = null;
        }
        refs = null;
        if (ownsHolder && holder != null) holder.close();
        holder = null;
        context = null;
    }

    public WeakRefList(int slotCount, WorkerPool context, StorageConfig cfg, Context codec)
    {
        this(slotCount, context, cfg, null, codec);
    }

    public WeakRefList(WorkerPool context, StorageConfig cfg,Context codec)
    {
        this(cfg.maxCacheEntries, context, cfg, null, codec);
    }

    public WeakRefList(WeakRefList s)
    {
        // Copies only settings and shares the source's store without owning it; no elements are
        // copied.
        this(s.config.maxCacheEntries, s.context, s.config, s.holder, s.holder == null?null:s.holder.codec);
    }

    private WeakRefList(int contentCount, WorkerPool context, StorageConfig config , ObjectStore store, Context codec)
    {
        slotCount = contentCount;
        elements = new Object[5];
        refs = new Handle[5];
        this.context = context;
        this.config = config;
        holder = store;

        if (holder == null)
        {
            if (config.isMemoryOnly())
            {
                // With no store nothing can be wrapped, so slotCount becomes Integer.MAX_VALUE and
                // size > slotCount can never hold.
                slotCount = Integer.MAX_VALUE;
            }
            else
            {
                holder = new ObjectStore(context,config,false, codec);
                ownsHolder = true;
            }
        }
    }

    @Override
    public int indexOf(Object obj)
    {
        for (int i = 0; i < size; i++)
        {
            // getElement already unwraps Handles; this check also unwraps an element that is
            // itself a WeakReference before comparing.
            if (ObjectUtil.areEqual(getElement(i) instanceof WeakReference?((WeakReference)getElement(i)).get():getElement(i), obj, false)) return i;
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object obj)
    {
        for (int i = size - 1; i >= 0; i--)
        {
            if (ObjectUtil.areEqual(obj, getElement(i) instanceof WeakReference?((WeakReference)getElement(i)).get():getElement(i), false)) return i;
        }
        return -1;
    }

    @Override
    public Object clone()
    {
        Context codec = holder==null?null:holder.codec;
        // The copy gets its own store and re-adds unwrapped values, so wrapping is redone under
        // the copy's rules and no handle is shared.
        WeakRefList list = new WeakRefList(slotCount, context, config, codec);
        for (int i = 0; i < size; i++)
        {
            list.add(getElement(i));
        }
        return list;
    }

    //Returns an array containing all of the elements in this list in proper sequence (from first to last element).
    @Override
    public Object[] toArray()
    {
        Object[] objs = new Object[size];
        copyInto(objs);
        return objs;
    }

    //objs.length >= size
    @Override
    public void copyInto(Object[] objs)  //内部使用
    {
        for (int i = 0; i < size; i++)
        {
            objs[i] = getElement(i);
        }
    }

    //函数名: getElement
    //功能描述: 根据index获取对象
    //参数:
    //index - int 要获取的对象索引
    //返回:
    //Object - 索引对应的对象
    @Override
    public Object getElement(int index)
    {
        checkIndex(index);
        Object ret = elements[index];
        if (ret instanceof Handle)
        {
            // Reading a handle re-registers it in slot index % slotCount and releases any
            // different handle already there. With slotCount 3, reading index 7 takes slot 1, for
            // example from index 4's handle.
            int ix = index % slotCount;
            if (refs[ix] != ret)
            {
                if (refs[ix] != null) refs[ix].release();
                refs[ix] = (Handle)ret;
            }
            ret = ((Handle)ret).get();
        }
        return ret;
    }

    private boolean isWeakable(Object obj)
    {
        // With slotCount 3, the first four adds see size 0 to 3 and stay plain; the fifth sees
        // size 4 and is wrapped if Serializable. Objects that are not Serializable are never
        // wrapped.
        return size > slotCount && obj instanceof Serializable;
    }

    // obj may be a plain object or a Handle
    // Replaces the element at index and returns the previous value
    @Override
    public Object replace(int index, Object obj)
    {
        checkIndex(index);
        Object element = elements[index];
        if (isWeakable(obj))
        {
            Handle h = null;
            if (obj instanceof Handle) h = (Handle)obj;
            else
            {
                h = new CachedHandle(obj, holder);
                obj = h;
            }
            int ix = index % slotCount;
            // The slot's previous handle is released unless it is the element being replaced or
            // the incoming handle itself.
            if (refs[ix] != null && refs[ix] != element && refs[ix] != h) refs[ix].release();
            refs[ix] = h;
        }
        elements[index] = obj;
        // The caller gets the unwrapped previous value; the replaced handle itself is not released
        // here.
        if (element instanceof Handle)
        {
            element = ((Handle)element).get();
        }
        return element;
    }

    // obj may be a plain object or a Handle
    // Replaces the element at index
    @Override
    public void set(int index, Object obj)
    {
        checkIndex(index);
        Object element = elements[index];
        if (isWeakable(obj))
        {
            Handle h = null;
            if (obj instanceof Handle) h = (Handle)obj;
            else
            {
                h = new CachedHandle(obj, holder);
                obj = h;
            }
            int ix = index % slotCount;
            if (refs[ix] != null && refs[ix] != element && refs[ix] != h) refs[ix].release();
            refs[ix] = h;
        }
        elements[index] = obj;
    }

    // obj may be a plain object or a Handle
    //函数名: add
    //功能描述: 添加对象
    //参数:
    //obj - Object 要添加的对象
    @Override
    public void add(Object obj)
    {
        ensureCapacity(size + 1);
        if (isWeakable(obj))
        {
            Handle h = null;
            if (obj instanceof Handle) h = (Handle)obj;
            else
            {
                h = new CachedHandle(obj, holder);
                obj = h;
            }
            // The new element sits at position size, so this slot matches the one getElement will
            // compute for it.
            int ix = size % slotCount;
            if (refs[ix] != null && refs[ix] != h) refs[ix].release();
            refs[ix] = h;
        }
        elements[size] = obj;
        size++;
    }

    protected void ensureCapacity(int minCapacity)
    {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity)
        {
            // elements grows by half plus one (5, 8, 13, 20), or straight to minCapacity if that
            // is larger.
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) newCapacity = minCapacity;
            elements = ArrayUtil.resize(elements, 0, size, newCapacity);
        }
        // refs grows the same way but never past slotCount, so every index % slotCount slot exists
        // once wrapping starts at size > slotCount.
        if (minCapacity > refs.length && refs.length < slotCount)
        {
            int newCapacity = refs.length * 3 / 2 + 1;
            if (newCapacity < minCapacity) newCapacity = minCapacity;
            if (newCapacity > slotCount) newCapacity = slotCount;
            refs = (Handle[])ArrayUtil.resizeArray(refs, 0, refs.length, newCapacity);
        }
    }

    // obj may be a plain object or a Handle
    //函数名: insert
    //功能描述: 将对象插入到指定索引位置
    //参数:
    //index - int 要添加索引的参数
    //obj - Object 要插入的对象
    @Override
    public void insert(int index, Object obj)
    {
        if (index > size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        ensureCapacity(size + 1);
        // Runs after ensureCapacity so the right shift has room; index may equal size, which
        // appends.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        if (isWeakable(obj))
        {
            Handle h = null;
            if (obj instanceof Handle) h = (Handle)obj;
            else
            {
                h = new CachedHandle(obj, holder);
                obj = h;
            }
            // The slot comes from size, not index; getElement moves the handle to slot index %
            // slotCount the next time it is read.
            int ix = size % slotCount;
            if (refs[ix] != null && refs[ix] != h) refs[ix].release();
            refs[ix] = h;
        }

        elements[index] = obj;
        size++;
    }

    //函数名: removeIndex
    //功能描述: 删除指定索引位置对象
    //参数:
    //index - int 指定索引
    //返回:
    //Object - 指定索引位置对象
    @Override
    public Object removeIndex(int index)
    {
        checkIndex(index);
        Object old = elements[index];

        int delTail = size - index - 1;
        if (delTail > 0)
        {
            System.arraycopy(elements, index + 1, elements, index, delTail);
        }
        // A removed handle is unwrapped but not released, and any refs slot still holding it stays
        // in place.
        elements[--size] = null; // Let gc do its work

        if (old instanceof Handle)
        {
            old = ((Handle)old).get();
        }
        return old;
    }

    @Override
    public void deleteIndex(int index)
    {
        checkIndex(index);
        int delTail = size - index - 1;
        if (delTail > 0)
        {
            System.arraycopy(elements, index + 1, elements, index, delTail);
        }
        elements[--size] = null; // Let gc do its work
    }

    @Override
    public boolean removeObject(Object obj)
    {
        // indexOf compares unwrapped values, so obj matches by value, not by handle identity.
        int index = indexOf(obj);
        if (index < 0) return false;
        Object old = elements[index];
        int delTail = size - index - 1;
        if (delTail > 0)
        {
            System.arraycopy(elements, index + 1, elements, index, delTail);
        }
        elements[--size] = null; // Let gc do its work

        if (old instanceof Handle)
        {
            ((Handle)old).release();
        }
        return true;
    }

    //checks that index is within size
    //Throws:
    //IndexOutOfBoundsException - when the index is out of range
    private void checkIndex(int index)
    {
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }

    //writes the slot count to the stream
    private synchronized void writeState(ObjectOutputStream out) throws IOException
    {
        // elements, refs and config are transient and are not written, so only slotCount is
        // carried.
        out.writeInt(slotCount);
    }

    //reads the slot count back and recreates a default configuration
    private synchronized void readState(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        slotCount = in.readInt();
        try
        {
            // If this constructor throws SQLException, the exception is discarded and config stays
            // null.
            config = new StorageConfig(0, null, null, null);
        }
        catch (SQLException e)
        {

        }
    }

    //Inserts each current element whose search in the appended tail fails, then drops the original range.
    public void removeMatching(CancelToken ct, String match)
            throws SQLException
    {
        // start marks the end of the original elements; each search covers only the tail [start,
        // size), which grows as the loop inserts.
        int start = size;
        for (int i = 0; i < start; i++)
        {
            int index = ArrayUtil.search(this, start, size - start, getElement(i), match);
            // A negative result is read as -1 - position, so -6 inserts at 5; a non-negative
            // result means a match, and the element is skipped.
            if (index < 0) insert(-1 - index, getElement(i));
            // If this throws, removeRange is never reached and the original elements stay in
            // place.
            ct.checkState();
        }
        removeRange(0, start);
    }

    @Override
    public void clear()
    {
        // Entries are nulled without releasing their handles.
        int len = size;
        size = 0;
        for (int i = 0; i < len; i++)
        {
            elements[i] = null;
            if (i < refs.length) refs[i] = null;
        }
    }

    public void removeRange(int from, int to)
    {
        // from is inclusive and to is exclusive. With size 10, from 0 and to 4, handles in 0..3
        // are released, six entries move to 0..5, and 6..9 are nulled.
        int count = size - to;
        for (int i = 0; i < to - from; i++)
        {
            if (elements[from + i] instanceof Handle)
            {
                ((Handle)elements[from + i]).release();
            }
        }
        System.arraycopy(elements, to, elements, from, count);
        int newSize = size - (to - from);
        while (size != newSize)
        {
            elements[--size] = null;
        }
    }
}

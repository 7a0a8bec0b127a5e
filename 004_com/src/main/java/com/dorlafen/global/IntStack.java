/*
 * Array-backed stack of primitive ints where top indexes the last pushed slot and -1 means empty,
 * so size is top + 1. push doubles the array when it is full, pop and peek throw
 * ArrayIndexOutOfBoundsException when the stack is empty, and resize can also shrink the array,
 * dropping the topmost values.
 */
package com.dorlafen.global;

public final class IntStack {
    private int[] items;

    private int top;

    public IntStack() {
        this(10);
    }

    public IntStack(final int capacity) {
        items = new int[capacity];
        top = -1;
    }

    /** 从栈顶弹出一个值；如果栈为空，抛出数组越界异常。 */
    public int pop() {
        if (top >= 0) {
            return items[top--];
        }
        throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

    /** get the top value in this stack. */
    public int peek() {
        if (top >= 0) {
            return items[top];
        }
        throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

    public boolean isEmpty() {
        return top < 0;
    }

    /** 向栈顶压入一个新值；如果容量不足，则自动翻倍扩容。 */
    public void push(final int value) {
        if (top + 1 < items.length) {
            items[++top] = value;
        } else {
            // Math.max keeps growth going from a zero-capacity stack: 0 * 2 is still 0, so the
            // first push grows the array to 1, then 2, then 4.
            resize(Math.max(1, items.length * 2));
            items[++top] = value;
        }
    }

    /**
     * 将内部数组调整到指定容量，仅拷贝新旧容量中较小长度的内容。容量未变化时不做任何操作。
     */
    public void resize(final int newSize) {
        if (newSize != items.length) {
            final int[] newArr = new int[newSize];
            System.arraycopy(items, 0, newArr, 0, Math.min(items.length, newSize));
            items = newArr;
            // Shrinking below the current size drops the top values: top 4 with newSize 3 becomes
            // top 2.
            if (top >= newSize)
                top = newSize - 1;
        }
    }

    /** 清空栈中的元素。 */
    public void clear() {
        top = -1;
    }

    /** 返回此栈当前存在的元素个数。 */
    public int size() {
        return top + 1;
    }
}

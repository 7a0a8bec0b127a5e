/*
 * Holds ints in an array where top indexes the last pushed element, so -1 means empty and size()
 * is top + 1. push grows the array through ensureCapacity only when the next slot would fall past
 * its end, while pop and peek read at top and throw ArrayIndexOutOfBoundsException on an empty
 * stack.
 */
package com.dorlafen.global;

/**
 * 整数栈类，提供简单的栈操作功能。
 *
 * 该类实现了基本的栈数据结构，支持整数类型的数据存储和操作。
 * 栈的特点是后进先出（LIFO），提供了添加元素、移除元素等基本操作。
 * 当栈空间不足时，会自动扩展容量，以适应数据量的增长。
 *
 * 此类的方法都是线程不安全的。如果需要在多线程环境中使用栈，
 * 使用者需要自行处理同步问题。
 * 
 */
public final class IntStack {
    private int[] elements;
    /**
     * Index of the current top element, one less than the element count; starts at -1.
     */
    private int top;

    /**
     * 使用默认初始容量（10）构造一个空栈。
     *
     * @see IntStack#IntStack(int)
     */
    public IntStack() {
        this(10);
    }

    /**
     * 用自定义的初始容量构建一个新的空栈。
     * 
     */
    public IntStack(int capacity) {
        elements = new int[capacity];
        top = -1;
    }

    /**
     * 从栈中移除并返回栈顶的元素。
     *
     */
    public int pop() {
        if (top >= 0) {
            // The post-decrement returns the old top slot and then moves top down; the value stays
            // in the array until a later push overwrites it.
            return elements[top--];
        }
        throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

    /**
     * 获取并返回栈顶的元素。
     *
     */
    public int peek() {
        if (top >= 0) {
            return elements[top];
        }
        throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

    /**
     * 检查这个栈是否为空。
     *
     */
    public boolean isEmpty() {
        return top < 0;
    }

    /**
     * 将元素压入栈顶。
     * 如果栈空间不足，会自动扩容为当前容量的两倍。
     *
     * @param element 要压入栈中的整数元素
     */
    public void push(int element) {
        if (top + 1 < elements.length) {
            elements[++top] = element;
        } else {
            // Math.max covers a stack built with capacity 0, where doubling would give 0 again and
            // the write below would fail; capacity then grows 0, 1, 2, 4 and so on.
            ensureCapacity(Math.max(elements.length * 2, 1));
            elements[++top] = element;
        }
    }

    /**
     * 将底层数组调整为指定容量。
     * 如果传入的容量与当前容量不同，则创建新数组并复制能容纳的原有元素。
     *
     * @param newCapacity 新的栈容量大小
     */
    public void ensureCapacity(int newCapacity) {
        if (newCapacity != elements.length) {
            int[] temp = new int[newCapacity];
            System.arraycopy(elements, 0, temp, 0, Math.min(elements.length, newCapacity));
            elements = temp;
        }
    }

    /**
     * 清空栈中所有元素。
     * 将栈顶指针重置为初始位置（-1），但不改变底层数组的大小。
     */
    public void clear() {
        top = -1;
    }

    /**
     * 返回栈中元素的数量。
     * 通过栈顶指针的位置计算得出，因为top从-1开始索引，所以需要加1。
     *
     * @return 栈中元素的个数
     */
    public int size() {
        return top + 1;
    }
}

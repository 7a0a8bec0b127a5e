package com.valsalia.storage;

/**
 * 当获取不到准必进号时,当前线程被放入此类队列中。
 */
class WaiterNode extends WaitSignal
{

    /** 下一个节点引用 */
    WaiterNode next = null;

}

/*
 * Holds the buffers, counts and flags of one index node. The copy constructor shares the source's
 * nodeBuffer and entries arrays rather than copying them, while fileOffset, pageOffset, nodeLevel
 * and level keep their defaults.
 */
package com.valsalia.sql.dbf;

/**
 * 储存节点的状态
 */
class NtxNodeState {
  byte[] nodeBuffer = null;
  byte[] entries = null;
  int slotCount = 2;
  int nodeLevel;
  int count = 0;
  int pageOffset;
  int fileOffset;

  int unique;
  int keyType;
  char entryCount;
  boolean active;
  int level;
  boolean headerDirty;
  boolean deleted;

  protected NtxNodeState(int fileOffset, int pageOffset) {
    this.fileOffset = fileOffset;
    this.pageOffset = pageOffset;
  }

  protected NtxNodeState(NtxNodeState node) {
    this.nodeBuffer = node.nodeBuffer;
    this.entries = node.entries;
    this.slotCount = node.slotCount;
    this.count = node.count;
    this.unique = node.unique;
    this.keyType = node.keyType;
    this.entryCount = node.entryCount;
    this.active = node.active;
    this.entryCount = node.entryCount;
    this.headerDirty = node.headerDirty;
    this.deleted = node.deleted;
  }
}
